/*
 * Builds a POST request that sends a JSON array of customer data together with one file's bytes
 * and that file's name. Each constructor stores the core fields and reads the message channel from
 * the WinProperty parameter MSG_CHANNEL. addProperties can add university, college, major and
 * entry year before the request is built. getRequestInfo turns the fields into one JSON object,
 * and getPostFile hands over the raw bytes for the same request.
 */
package net.zenvotro.component.protocol.p4xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class WinProtocol412 extends WinProtocolBase {

    public static final String CUSTOMER = "customer";    // 数据
    private static final String UPLOADFILE = "uploadFile";// 文件名，该文件是键值
    private static final String CHANNEL = "channel";//操作来源
    private static final String COUNTERQUANTITY = "counterQuantity";//柜台号码

    private static final String UNIVERSITY = "custUniversity";//大学
    private static final String COLLEGE = "custCollege";//学院
    private static final String MAJORS = "custMajors";//专业
    private static final String ENTERYEAR = "custEnterYear";//入学年份
    private static final String MSGCHANNEL = "msgchl";//消息推送的通道
    private JSONArray mCustom;// 数据
    private byte[] mFileByte = null;
    private String mUploadFileName = null;

    private String mCustUniversity;//大学
    private String mCustCollege;//学院
    private String mCustMajors; //专业
    private String mCustEnterYear;//入学年份
    private String mMsgChannel;
    private String mChannel;//操作来源
    private String mCounterQuantity;//柜台号码

    /**
     * Leaves channel and counter number unset, so getRequestInfo omits them, because org.json
     * drops a key whose value is null.
     */
    public WinProtocol412(Context context, JSONArray customer, byte[] fileByte, String uploadFileName) {
        super(context);
        PROTOCOL_ID = 412;
        mCustom = customer;
        mFileByte = fileByte;
        mUploadFileName = uploadFileName;
        mMsgChannel = WinProperty.getInstance().getParameter("MSG_CHANNEL");

    }

    public WinProtocol412(Context context, JSONArray customer, byte[] fileByte, String uploadFileName, String channel, String CounterQuantity) {
        super(context);
        PROTOCOL_ID = 412;
        mCustom = customer;
        mFileByte = fileByte;
        mUploadFileName = uploadFileName;
        mChannel = channel;
        mCounterQuantity = CounterQuantity;
        mMsgChannel = WinProperty.getInstance().getParameter("MSG_CHANNEL");

    }

    /**
     * Optional, but it must run before getRequestInfo for these four values to appear; otherwise
     * their keys are left out.
     */
    public void addProperties(String custUniversity, String custCollege, String custMajors, String custEnterYear) {
        mCustUniversity = custUniversity;
        mCustCollege = custCollege;
        mCustMajors = custMajors;
        mCustEnterYear = custEnterYear;
    }

    @Override
    public void onResult(int type, Response response, String message) {

    }

    @Override
    public String getRequestInfo() {
        // Any field that is still null is not written, so the server sees only the keys that were
        // set. An exception while building is logged, and the partly filled object is still
        // returned.
        JSONObject obj = new JSONObject();
        try {
            obj.put(CUSTOMER, mCustom);
            // Only the name travels in the JSON; the bytes go separately through getPostFile.
            obj.put(UPLOADFILE, mUploadFileName);
            obj.put(UNIVERSITY, mCustUniversity);
            obj.put(COLLEGE, mCustCollege);
            obj.put(MAJORS, mCustMajors);
            obj.put(ENTERYEAR, mCustEnterYear);
            obj.put(CHANNEL, mChannel);
            obj.put(COUNTERQUANTITY, mCounterQuantity);
            obj.put(MSGCHANNEL, mMsgChannel);
        } catch (Exception e) {
            WinLog.e(e);
        }

        return obj.toString();
    }

    @Override
    public byte[] getPostFile() {

        return mFileByte;
    }

    public int getProtocalType() {

        return POST;
    }

    /**
     * Replaces the bytes given to the constructor. Call it before the request is sent, or the old
     * bytes are posted.
     */
    public void setFileByte(byte[] mFileByte) {
        this.mFileByte = mFileByte;
    }


}
