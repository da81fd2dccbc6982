/*
 * Builds the protocol 170 request from an employee record held in an M171Response and an operation
 * code. The operation decides which id is sent: the acting user id for an add, the employee's own
 * id for anything else.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;

import net.zenvotro.component.protocol.datamodle.M171Response;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 员工信息增删改请求
 */
public class WinProtocol170 extends WinProtocolBase {
    
    /**
     * Operation codes passed as opt and sent as the string form of the number under operflag.
     */
    public static final int OPT_ADD = 1;
    
    public static final int OPT_UPD = 2;
    
    public static final int OPT_DEL = 3;
    
    private M171Response mEmployer;
    
    private String mUserId;
    
    private int mOpt;
    
    public WinProtocol170(Context context, M171Response employer, String userId, int opt) {
        super(context);
        this.PROTOCOL_ID = 170;
        this.mEmployer = employer;
        this.mUserId = userId;
        this.mOpt = opt;
    }
    
    @Override
    public String getRequestInfo() {
        JSONObject obj = new JSONObject();
        try {
            // putOpt skips null values, so a missing employee field leaves its key out; a null
            // mEmployer throws NullPointerException, which is logged and yields "{}".
            obj.putOpt("address", mEmployer.getAddress());
            obj.putOpt("identity", mEmployer.getIdentity());
            obj.putOpt("mobile", mEmployer.getMobile());
            obj.putOpt("nickname", mEmployer.getNickname());
            // For example, OPT_UPD becomes "operflag":"2".
            obj.putOpt("operflag", Integer.toString(mOpt));
            obj.putOpt("address", mEmployer.getAddress());
            // Only OPT_ADD takes this branch; 2, 3 or any other int sends the employee id instead.
            if (mOpt == OPT_ADD) {
                obj.putOpt("insteadcustomerid", mUserId);
            } else {
                obj.putOpt("customerid", mEmployer.getId());
            }
        } catch (Exception e) {
            WinLog.e(e);
        }
        return obj.toString();
    }
    
    @Override
    public void onResult(int id, Response response, String result) {
        
    }
    
    @Override
    public int getProtocalType() {
        return GET;
    }
}
