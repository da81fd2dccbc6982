/*
 * Builds the protocol 186 request for a list filtered by product main category. The category can
 * be given at construction or through setMainCategory. It is sent only when non-empty, so
 * otherwise the request is "{}" and no category filter is sent.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;
import android.text.TextUtils;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@file WinProtocol186.java
 *@brief 根据产品主类别获取“我要找美丽”列表请求类
 */
public class WinProtocol186 extends WinProtocolBase{
    private static final String MAINCATEGORY = "mainCategory";

    private String mMainCategory;
    
    /**
     * 获取列表的请求类的构造函数（不限主类别）
     * @param context      : context
     */
    public WinProtocol186(Context context) {
        super(context);
        PROTOCOL_ID = 186;
    }
    
    /**
     * 获取列表的请求类的构造函数
     * @param context      : context
     * @param mainCategory : 产品主类别
     */
    public WinProtocol186(Context context, String mainCategory){
        // Chaining to the one-argument constructor keeps the protocol id assignment in one place.
        this(context);
        mMainCategory = mainCategory;
    }
    
    /**
     * Replaces the category for the next getRequestInfo call. Passing null or "" removes the
     * filter.
     */
    public void setMainCategory(String minCategory) {
        mMainCategory = minCategory;
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    @Override
    public String getRequestInfo() {
        JSONObject jsRoot = new JSONObject();
        try {
            // Empty and null are treated alike, so a blank category never reaches the server as a
            // filter value.
            if (!TextUtils.isEmpty(mMainCategory)){
                jsRoot.put(MAINCATEGORY, mMainCategory);
            }
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return jsRoot.toString();
    }

    @Override
    public void onResult(int protocalNo, Response response, String extra) {
        
    }

}
