package net.zenvotro.component.protocol.datamodle;

import android.text.TextUtils;

import net.zenvotro.winbase.json.JsonColumn;

/**
 * One uploaded code in the protocol 429 reply. status "0" points given, "1" already taken;
 * score/addPoint are the points this code gave, totalPoint the user's total afterwards.
 */
public class M429ResponseItem {

    @JsonColumn(opt = true)
    public String actid;
    @JsonColumn(opt = true)
    public String itemid;
    @JsonColumn(opt = true)
    public String status;
    @JsonColumn(opt = true)
    public String userid;
    @JsonColumn(opt = true)
    public String score;
    @JsonColumn(opt = true)
    public String addPoint;
    @JsonColumn(opt = true)
    public String totalPoint;

    /**
     * Equal when actid, itemid, status and userid all match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof M429ResponseItem)) {
            return false;
        }
        M429ResponseItem other = (M429ResponseItem) o;
        return TextUtils.equals(actid, other.actid) && TextUtils.equals(itemid, other.itemid)
                && TextUtils.equals(status, other.status) && TextUtils.equals(userid, other.userid);
    }

    @Override
    public int hashCode() {
        return itemid != null ? itemid.hashCode() : 0;
    }
}
