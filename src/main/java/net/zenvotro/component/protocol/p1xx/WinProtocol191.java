/*
 * Builds the protocol 191 request for a paged list of likes on a target. page, pagesize,
 * targettype, targetid and votetype are put on every build, and org.json drops any whose value is
 * null. The page size starts at "20". setPagesize keeps the current size when given null or "",
 * but the six-argument constructor assigns its pagesize directly.
 */
package net.zenvotro.component.protocol.p1xx;

import android.content.Context;
import android.text.TextUtils;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 *@file WinProtocol191.java
 *@brief 点赞列表查询请求类
 */
public class WinProtocol191 extends WinProtocolBase {
    /**
     * Its string form, "20", is the starting value of mPagesize.
     */
    public static final int DEFAULTPAGESIZE = 20;
    
    /**
     * int 1 第几页
     */
    private String mPage;

    /**
     * int 20 每页多少条
     */
    private String mPagesize = DEFAULTPAGESIZE + "";
    /**
     * int 0 0 资讯,1 帖子,2 互动活动，3商城,4标签,5圈子，6文章
     */
    private String mTargetType;

    /**
     * int 0 目标id
     */
    private String mTargetId;
    /**
     * int 1 1：查看赞客列表，2：查看点赞列表，3查看普普通通列表(圈子帖子)
     */
    private String mVoteType;
    
    public static final String PAGE = "page";
    
    public static final String PAGESIZE = "pagesize";
    
    public static final String TARGETTYPE = "targettype";
    
    public static final String TARGETID = "targetid";

    public static final String VOTETYPE = "votetype";
    
    /**
     * 点赞列表查询请求类的构造函数
     * @param context      : context
     */
    public WinProtocol191(Context context) {
        super(context);
        PROTOCOL_ID = 191;
    }
    
    /**
     * 点赞列表查询请求类的构造函数
     * @param context      : context
     * @param page         : 页码
     * @param pagesize     : 每页多少条数据
     * @param targetType   : 0 资讯,1 帖子,2 互动活动，3商城,4标签,5圈子，6文章
     * @param targetId     : 目标id
     * @param voteType     : 1：查看赞客列表，2：查看点赞列表，3查看普普通通列表(圈子帖子)
     */
    public WinProtocol191(Context context, String page, String pagesize, String targetType, 
                            String targetId, String voteType) {
        // Every field is assigned as passed, including pagesize. A null pagesize here therefore
        // removes the key instead of keeping "20".
        this(context);
        mPage = page;
        mPagesize = pagesize;
        mTargetType = targetType;
        mTargetId = targetId;
        mVoteType = voteType;
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    @Override
    public String getRequestInfo() {
        JSONObject jsRoot = new JSONObject();
        try {
            // For example, page "1", target type "6", target id "9" and vote type "2" with the
            // default size give all five keys, with pagesize "20". A null target id drops only
            // that key.
            jsRoot.put(PAGE, mPage);
            jsRoot.put(PAGESIZE, mPagesize);
            jsRoot.put(TARGETTYPE, mTargetType);
            jsRoot.put(TARGETID, mTargetId);
            jsRoot.put(VOTETYPE, mVoteType);
        } catch (Exception e) {
            // A put failure is logged, and the partially built object is still returned.
            WinLog.e(e);
        }
        return jsRoot.toString();
    }
    
    public void setPage(String page) {
        mPage = page;
    }
    
    public void setPagesize(String pagesize) {
        // null and "" are ignored, so the previous size, for example the default "20", stays in
        // effect. The other setters have no such check and store null as given.
        if (!TextUtils.isEmpty(pagesize)) {
            mPagesize = pagesize;
        }
    }
    
    public void setTargetType(String targetType) {
        mTargetType = targetType;
    }
    
    public void setTargetId(String targetId) {
        mTargetId = targetId;
    }
    
    public void setVoteType(String voteType) {
        mVoteType = voteType;
    }

    @Override
    public void onResult(int protocalNo, Response response, String extra) {
        
    }

}
