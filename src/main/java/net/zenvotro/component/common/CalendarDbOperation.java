package net.zenvotro.component.common;

import java.util.Collections;

import net.zenvotro.component.protocol.datamodle.Result376Acvt;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.json.Json;
import net.zenvotro.winbase.sql.KvDb;
import net.zenvotro.winbase.sql.Table;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 已加入系统日历的活动(376): 按活动编号保存活动内容和日历事件, 提醒的 id
 */
public class CalendarDbOperation {

    private static final String DB_NAME = "calendar.db";
    private static final String TABLE = "acvt";

    private static CalendarDbOperation sInstance;

    private Table mTable;

    private CalendarDbOperation() {
        mTable = new KvDb(WinBase.getApplication(), DB_NAME).tab(TABLE);
    }

    public static synchronized CalendarDbOperation getInstance() {
        if (sInstance == null) {
            sInstance = new CalendarDbOperation();
        }
        return sInstance;
    }

    public synchronized void saveAcvtInfo(Result376Acvt acvt) {
        try {
            mTable.put(acvt.getAcvtCode(), Json.to(Collections.singletonList(acvt)).getJSONObject(0).toString());
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    /**
     * @return 没有保存过时返回 null
     */
    public synchronized Result376Acvt getAcvtInfo(String acvtCode) {
        String json = mTable.get(acvtCode);
        if (json == null) {
            return null;
        }
        try {
            return Json.from(json, Result376Acvt.class);
        } catch (Exception e) {
            WinLog.e(e);
        }
        return null;
    }

    public synchronized void updAcvtEvent(String acvtCode, long eventId, long remindId) {
        Result376Acvt acvt = getAcvtInfo(acvtCode);
        if (acvt != null) {
            acvt.setEventId(eventId);
            acvt.setRemindId(remindId);
            saveAcvtInfo(acvt);
        }
    }
}
