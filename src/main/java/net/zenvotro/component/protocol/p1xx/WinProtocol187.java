/*
 * Builds the protocol 187 request for a paged article list. Its fields come from the five-argument
 * constructor and the setters, and getRequestInfo reads them only when called. mainCategory and wd
 * are added only when non-empty. article_type, page, pagesize and userid are always put, and
 * org.json drops any that are null. grp is filled from WinBase.getGroupString() on each build.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;
import android.text.TextUtils;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol187 extends WinProtocolBase {

    private String mMainCategory;
    
    private String mWd;
    
    /**
     * 文章 0:主站，1当前用户
     */
    private String mType;
    
    private String mPage;
    
    /**
     * Starts as "20", from the compile-time constant DEFAULTPAGESIZE, so a request built with the
     * one-argument constructor still carries a page size.
     */
    private String mPagesize = DEFAULTPAGESIZE + "";
    
    private String mUserid;
    
    public static final String WD = "wd";
    
    public static final String MAINCATEGORY = "mainCategory";
    
    public static final String ARTICLE_TYPE = "article_type";
    
    public static final String PAGE = "page";
    
    public static final String PAGESIZE = "pagesize";
    
    public static final String USERID = "userid";

    public static final String GRP = "grp";
    
    public static final int DEFAULTPAGESIZE = 20;
    
    
    public WinProtocol187(Context context) {
        super(context);
        PROTOCOL_ID = 187;
    }
    
    
    
    /**
     * Overwrites the default page size with whatever is passed. A null pagesize here removes the
     * key from the request instead of falling back to "20".
     */
    public WinProtocol187(Context context, String article_type, String page,
                                String pagesize, String userid) {
        this(context);
        mType = article_type;
        mPage = page;
        mPagesize = pagesize;
        mUserid = userid;
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    @Override
    public String getRequestInfo() {
        JSONObject jsRoot = new JSONObject();
        try {
            // Both optional filters use TextUtils.isEmpty, so "" is treated like null.
            if (!TextUtils.isEmpty(mMainCategory)) {
                jsRoot.put(MAINCATEGORY, mMainCategory);
            }
            if (!TextUtils.isEmpty(mWd)) {
                jsRoot.put(WD, mWd);
            }
            // For example, type "0", page "1", default size and a null userid give article_type
            // "0", page "1", pagesize "20" and grp, with no userid key.
            jsRoot.put(ARTICLE_TYPE, mType);
            jsRoot.put(PAGE, mPage);
            jsRoot.put(PAGESIZE, mPagesize);
            jsRoot.put(USERID, mUserid);
            // Read at build time, so a group change after construction is reflected in the next
            // request.
            jsRoot.put(GRP, WinBase.getGroupString());
        } catch (Exception e) {
            WinLog.e(e);
        }
        return jsRoot.toString();
    }
    
    public void setWd(String wd) {
        mWd = wd;
    }
    
    public void setMainCategory(String mainCategory) {
        mMainCategory = mainCategory;
    }
    
    public void setType(String type) {
        mType = type;
    }
    
    public void setPage(String page) {
        mPage = page;
    }
    
    /**
     * Assigns without a check, unlike the constructor default. Passing null here drops pagesize
     * from later requests.
     */
    public void setPagesize(String pagesize) {
        mPagesize = pagesize;
    }
    
    public void setmUserid(String userid) {
        mUserid = userid;
    }

    @Override
    public void onResult(int protocalNo, Response response, String extra) {
        
    }
    
}
