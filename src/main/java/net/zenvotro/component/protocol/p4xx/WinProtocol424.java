/*
 * Builds a POST request that adds a post: user id, nickname, content, title, tag, head picture and
 * the name of an attached file go into JSON, and getPostFile returns the file bytes separately.
 * The three constructors chain down to the one-argument form, which alone sets PROTOCOL_ID.
 * Setters let each field be filled or changed before the request is built.
 */
package net.zenvotro.component.protocol.p4xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class WinProtocol424 extends WinProtocolBase                                   //添加帖子协议
{
    private static final String USERID = "userid";        //用户ID
    private static final String USERNAME = "username";    //用户昵称
    private static final String CONTENT = "content";    //帖子内容
    private static final String UPLOADFILENAME = "uploadFileName";        //上传文件名
    private static final String TITLE = "title";
    private static final String TAG = "tag";


    private String mUserid;// 用户ID
    private String mUsername;// 用户昵称
    private String mContent;// 谈论内容
    private String mUploadFileName;// 文件名，该文件是键值
    private String mTitle;//帖子标题
    private String mTag;//标签
    private byte[] mUpLoadFileByte = null;// 图片

    private static final String HEADPIC = "headpic";//头像图片地址文件

    private String mHeadpic;

    public WinProtocol424(Context context) {
        super(context);
        PROTOCOL_ID = 424;
    }

    /**
     * Fills the five common fields through the six-argument constructor first, then sets title,
     * tag and head picture.
     */
    public  WinProtocol424 (Context context, String user_id, String user_name, String content
            , String upLoadFileName, byte[] upLoadFileByte, String title, String tag, String headpic) {
        this(context, user_id, user_name, content, upLoadFileName, upLoadFileByte);
        mTitle = title;
        mTag = tag;
        mHeadpic = headpic;
    }
    /**
     * Leaves title, tag and head picture null, so their keys are missing from the JSON unless the
     * setters fill them.
     */
    public WinProtocol424(Context context, String user_id, String user_name, String content
            , String upLoadFileName, byte[] upLoadFileByte) {
        this(context);
        mUserid = user_id;
        mUsername = user_name;
        mContent = content;
        mUploadFileName = upLoadFileName;
        mUpLoadFileByte = upLoadFileByte;
    }

    @Override
    public void onResult(int type, Response response, String message) {

    }

    @Override
    public String getRequestInfo() {
        // Each field is read when this runs, so setter calls made before it are reflected, and
        // null fields are left out.
        JSONObject obj = new JSONObject();

        try
        {
            obj.put(USERID, mUserid);
            obj.put(USERNAME, mUsername);
            obj.put(CONTENT, mContent);
            // The key here is uploadFileName, and the bytes themselves are not in the JSON.
            obj.put(UPLOADFILENAME, mUploadFileName);
            obj.put(TITLE, mTitle);
            obj.put(TAG, mTag);
            obj.put(HEADPIC, mHeadpic);
        }
        catch(Exception e)
        {
            WinLog.e(e);
        }

        return obj.toString();
    }

    public int getProtocalType()
    {

        return POST;
    }

    @Override
    public byte[] getPostFile() {

        return mUpLoadFileByte;
    }

    public void setUserid(String mUserid) {
        this.mUserid = mUserid;
    }

    public void setUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public void setUploadFileName(String mUploadFileName) {
        this.mUploadFileName = mUploadFileName;
    }

    /**
     * Replaces the bytes that getPostFile returns; passing null makes getPostFile return null.
     */
    public void setmUpLoadFileByte(byte[] mUpLoadFileByte) {
        this.mUpLoadFileByte = mUpLoadFileByte;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public void setHeadpic(String headpic) {
        this.mHeadpic = headpic;
    }
}
