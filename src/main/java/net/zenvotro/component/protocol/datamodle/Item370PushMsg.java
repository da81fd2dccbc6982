package net.zenvotro.component.protocol.datamodle;

import net.zenvotro.winbase.json.Json;
import net.zenvotro.winbase.json.JsonColumn;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * One pushed message of protocol 370. Keys are the field names. msgSubType: 1 system, 2
 * material, 3 activity notice; pagetype "0" web content, "3" order; readed 0 unread, 1 read.
 */
public class Item370PushMsg {

    @JsonColumn(opt = true)
    private String msgid;
    @JsonColumn(opt = true)
    private String message;
    @JsonColumn(opt = true)
    private String alertTime;
    @JsonColumn(opt = true)
    private int    msgSubType;
    @JsonColumn(opt = true)
    private String pagetype;
    @JsonColumn(opt = true)
    private String treedCode;
    @JsonColumn(opt = true)
    private int    readed;

    /**
     * Malformed JSON is logged; fields read before the error keep their values.
     */
    public Item370PushMsg(String json) {
        try {
            Json.from(json, this);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    public String getMessage() {
        return message;
    }

    public String getAlertTime() {
        return alertTime;
    }

    public int getMsgSubType() {
        return msgSubType;
    }

    public String getPagetype() {
        return pagetype;
    }

    public String getTreedCode() {
        return treedCode;
    }

    public int isReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }
}
