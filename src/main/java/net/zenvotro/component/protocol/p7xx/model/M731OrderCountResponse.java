/*
 * Parses an order count reply into two count strings and a display status, and carries them
 * between components as a Parcelable. The JSON constructor maps the numeric status to one of three
 * status constants. The Parcel constructor reads the three fields back in the order writeToParcel
 * writes them, so both must change together.
 */
package net.zenvotro.component.protocol.p7xx.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class M731OrderCountResponse implements Parcelable {
    public String orderTotalCount;
    public String orderNewCount;
    public String orderStatus;

    public static final String SHOW_ORDER_STATUS_UNCHECKED="order_check";
    public static final String SHOW_ORDER_STATUS_CHECKED="order_checked";
    public static final String SHOW_ORDER_STATUS_FINISHED="order_finish";

    public M731OrderCountResponse(JSONObject obj) throws JSONException {
        // optString yields an empty string, not null, when a count is absent.
        orderNewCount = obj.optString("cntnew");
        orderTotalCount = obj.optString("cnt");
        String status = obj.optString("status");
        if(!TextUtils.isEmpty(status)){

            // A non-numeric status throws NumberFormatException, which is unchecked and escapes
            // the constructor. Codes other than 7, 6 and 1 leave orderStatus null: "3" gives null,
            // while "6" gives order_checked.
            int sta = Integer.valueOf(status);
            if(sta == 7){
                orderStatus = SHOW_ORDER_STATUS_FINISHED;
            }else if(sta == 6){
                orderStatus = SHOW_ORDER_STATUS_CHECKED;
            }else if(sta == 1){
                orderStatus = SHOW_ORDER_STATUS_UNCHECKED;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderNewCount);
        dest.writeString(orderTotalCount);
        dest.writeString(orderStatus);
    }

    public static final Creator<M731OrderCountResponse> CREATOR = new Creator<M731OrderCountResponse>() {

        @Override
        public M731OrderCountResponse createFromParcel(Parcel source) {
            return new M731OrderCountResponse(source);
        }

        @Override
        public M731OrderCountResponse[] newArray(int size) {
            return new M731OrderCountResponse[size];
        }
    };

    public M731OrderCountResponse(Parcel p) {
        // read in the same order as writeToParcel
        orderNewCount = p.readString();
        orderTotalCount = p.readString();
        orderStatus = p.readString();
    }

}
