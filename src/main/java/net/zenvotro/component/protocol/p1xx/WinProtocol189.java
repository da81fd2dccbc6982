/*
 * Builds the protocol 189 request for a paged tag list. page and pagesize are always put, and the
 * page size defaults to "20". tagType is added only when it has been set to a non-empty value
 * through setTagType, since neither constructor takes one. Values are read when getRequestInfo
 * runs, so setters take effect on the next build.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;
import android.text.TextUtils;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 *@file WinProtocol189.java
 *@brief 标签信息列表查询
 */
public class WinProtocol189 extends WinProtocolBase{
    //标签类型
    private String mTagType;
    //页码
    private String mPage;
    //每页查询多少条，默认20
    private String mPagesize = 20 + "";
    /**
     * Request keys. PAGESIZE and PAGE are public, while TAGTYPE is private.
     */
    public static final String PAGESIZE = "pagesize";
    public static final String PAGE = "page";
    private static final String TAGTYPE = "tagType";
    /**
     * 标签信息列表查询请求类的构造函数
     * @param context      : context
     */
    public WinProtocol189(Context context) {
        super(context);
        PROTOCOL_ID = 189;
    }
    
    /**
     * 标签信息列表查询请求类的构造函数
     * @param context      : context
     * @param page         : 页码
     * @param pagesize     : 每页查询多少条
     */
    public WinProtocol189(Context context, String page, String pagesize){
        // Sets the protocol id through the one-argument constructor, then replaces the default
        // size. A null pagesize removes the key rather than restoring "20".
        this(context);
        mPage = page;
        mPagesize = pagesize;
    }
 
    @Override
    public int getProtocalType() {
        return GET;
    }

    @Override
    public String getRequestInfo() {
        JSONObject jsRoot = new JSONObject();
        try {
            // A null page adds no key, because org.json drops null values. With only the
            // one-argument constructor, the request is {"pagesize":"20"}.
            jsRoot.put(PAGE, mPage);
            jsRoot.put(PAGESIZE, mPagesize);
            // For example, setTagType("2") with page "1" gives
            // {"page":"1","pagesize":"20","tagType":"2"}.
            if (!TextUtils.isEmpty(mTagType)) {
                jsRoot.put(TAGTYPE, mTagType);
            }
        } catch (Exception e) {
            WinLog.e(e);
        }
        return jsRoot.toString();
    }
    
    public void setTagType(String tagType) {
        mTagType = tagType;
    }
    
    public void setPage(String page) {
        mPage = page;
    }
    
    public void setPagesize(String pagesize) {
        mPagesize = pagesize;
    }

    @Override
    public void onResult(int protocalNo, Response response, String extra) {
        
    }

}
