package net.zenvotro.component.protocol.datamodle;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.json.Json;
import net.zenvotro.winbase.json.JsonColumn;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity of protocol 376, as saved to the system calendar. Dates are yyyyMMddHHmmss,
 * acvtAlertBefore is the reminder lead in minutes. eventId and remindId are the calendar ids once
 * saved (0 = not saved). Keys are the field names.
 */
public class Result376Acvt {

    @JsonColumn(opt = true)
    private String acvtCode;
    @JsonColumn(opt = true)
    private String acvtStartDate;
    @JsonColumn(opt = true)
    private String acvtEndDate;
    @JsonColumn(opt = true)
    private String acvtTheme;
    @JsonColumn(opt = true)
    private String acvtContent;
    @JsonColumn(opt = true)
    private String acvtSite;
    @JsonColumn(opt = true)
    private int    acvtAlertBefore;
    @JsonColumn(opt = true)
    private long   eventId;
    @JsonColumn(opt = true)
    private long   remindId;

    /**
     * Reads {"items":[...]}. Returns the activities read before any error, empty when there are
     * none.
     */
    public static List<Result376Acvt> newInstance(String json) {
        List<Result376Acvt> list = new ArrayList<Result376Acvt>();
        try {
            JSONArray items = new JSONObject(json).optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                list.add(Json.from(items.getJSONObject(i).toString(), Result376Acvt.class));
            }
        } catch (Exception e) {
            WinLog.e(e);
        }
        return list;
    }

    public String getAcvtCode() {
        return acvtCode;
    }

    public String getAcvtStartDate() {
        return acvtStartDate;
    }

    public String getAcvtEndDate() {
        return acvtEndDate;
    }

    public String getAcvtTheme() {
        return acvtTheme;
    }

    public String getAcvtContent() {
        return acvtContent;
    }

    public String getAcvtSite() {
        return acvtSite;
    }

    public int getAcvtAlertBefore() {
        return acvtAlertBefore;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getRemindId() {
        return remindId;
    }

    public void setRemindId(long remindId) {
        this.remindId = remindId;
    }
}
