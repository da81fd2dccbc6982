/*
 * Copies nine getters of an M152Request into the protocol 152 JSON body, requested with GET. The
 * request object is held by reference, so its values are read when getRequestInfo runs, not at
 * construction.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.component.protocol.datamodle.M152Request;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol152 extends WinProtocolBase {

    private M152Request mRequest;

    public WinProtocol152(Context context, M152Request m152Request) {
        super(context);
        PROTOCOL_ID = 152;
        this.mRequest = m152Request;
    }

    @Override
    public String getRequestInfo() {
        JSONObject obj = new JSONObject();
        try {
            // If mRequest is null the first getter throws NullPointerException, which the catch
            // below logs, and "{}" is returned.
            obj.put("userid", mRequest.getUserId());
            obj.put("opType", mRequest.getOpType());
            obj.put("addressId", mRequest.getAddressId());
            obj.put("areaSysNo", mRequest.getAreaSysNo());
            obj.put("name", mRequest.getName());
            obj.put("phone", mRequest.getPhone());
            obj.put("mobile", mRequest.getMobile());
            obj.put("address", mRequest.getAddress());
            obj.put("zipCode", mRequest.getZipCode());
        } catch (Exception e) {
            WinLog.e(e);
        }
        return obj.toString();
    }

    @Override
    public void onResult(int arg0, Response arg1, String arg2) {
    }

    @Override
    public int getProtocalType() {
        return GET;
    }
}
