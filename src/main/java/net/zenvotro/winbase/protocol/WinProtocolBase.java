/*
 * Base of every request. A subclass supplies the protocol id, the request JSON and the GET or POST
 * choice, and this class hands them to ParserManager under a request code taken once per instance.
 * ParserManager reports back through mParserListener, which unregisters the code, lets the
 * subclass parse the reply in onResult and then calls the optional onResultCallback. The listener
 * removes itself on each result, so every send registers it again. Subclasses share mEvents to
 * carry stat events into their request.
 */
package net.zenvotro.winbase.protocol;

import android.content.Context;
import android.os.Build;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.utils.UtilsApplication;
import net.zenvotro.winbase.utils.UtilsCrypto;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 协议基类: 子类在构造中设置PROTOCOL_ID, getRequestInfo()生成请求JSON, onResult解析结果,
 * getProtocalType()返回GET或POST. 结果在ParserManager的工作线程中先交给onResult, 再交给回调.
 */
public abstract class WinProtocolBase {
    protected static final String TAG = WinProtocolBase.class.getSimpleName();

    public static final int GET = 0;
    public static final int POST = 1;

    protected static final String MANUFACTURER = "manufacturer";
    protected static final String PHONETYPE = "phonetype";
    protected static final String OSVER = "osver";

    /**
     * Set by each subclass constructor and passed to ParserManager as the protocol number on every
     * send.
     */
    protected int PROTOCOL_ID;
    protected Context mContext;
    protected ParserManager mParserManager;
    protected NaviHelper mNaviHelper;
    /**
     * Taken once in the constructor, so every send from this instance goes out and is answered
     * under the same code.
     */
    protected int mReqCode;

    /** 统计协议待上报的事件 */
    protected List<Object> mEvents = new ArrayList<Object>();
    protected String manufacturer;
    protected String phonetype;
    protected String osver;

    private onResultCallback mCallback;

    private final IParserListener mParserListener = new IParserListener() {
        @Override
        public void onResult(int type, int reqCode, Response response, String errInfo) {
            // The listener unregisters itself on the first result; sendRequest and sendPostRequest
            // register it again before each send.
            mParserManager.removeListener(mReqCode);
            WinProtocolBase.this.onResult(type, response, errInfo);
            // onResult has already run, so the callback sees the subclass's parsed state; the
            // callback itself is optional.
            if (mCallback != null) {
                mCallback.onProtocolResult(type, response, errInfo);
            }
        }
    };

    /**
     * 协议结果回调, type为协议号, response不为null
     */
    public interface onResultCallback {
        void onProtocolResult(int type, Response response, String msg);
    }

    public WinProtocolBase(Context context) {
        mContext = context;
        mParserManager = ParserManager.getInstance(context);
        mNaviHelper = NaviHelper.getInstance(context);
        mReqCode = ParserManager.getReqCode();
        mParserManager.addListener(mReqCode, mParserListener);
    }

    /**
     * 不带Context的协议使用应用Context
     */
    public WinProtocolBase() {
        this(WinBase.getApplication());
    }

    public abstract String getRequestInfo();

    public abstract void onResult(int type, Response response, String msg);

    /**
     * @return GET 或 POST
     */
    public abstract int getProtocalType();

    /**
     * @return POST时随请求上传的文件内容, 默认没有
     */
    public byte[] getPostFile() {
        return null;
    }

    public void setCallback(onResultCallback callback) {
        mCallback = callback;
    }

    /**
     * @param needAccount 为true时没有有效账户则不发送, 直接返回错误
     */
    public void sendRequest(boolean needAccount) {
        // POST goes to the upload url through sendPostRequest; any other type, GET included, goes
        // to the query url with no file.
        if (getProtocalType() == POST) {
            sendPostRequest(needAccount);
        } else {
            mParserManager.addListener(mReqCode, mParserListener);
            mParserManager.getInfo(mReqCode, PROTOCOL_ID, mNaviHelper.getQueryUrl(), getRequestInfo(), needAccount);
        }
    }

    /**
     * Defaults to requiring a valid account.
     */
    public void sendRequest() {
        sendRequest(true);
    }

    /**
     * 不论getProtocalType(), 以POST发送
     */
    public void sendPostRequest(boolean needAccount) {
        mParserManager.addListener(mReqCode, mParserListener);
        // getPostFile is called only on this path, so a GET-typed protocol sent here uploads
        // whatever that method returns, null by default.
        mParserManager.postInfo(mReqCode, PROTOCOL_ID, mNaviHelper.getUploadUrl(), getRequestInfo(), getPostFile(),
                needAccount);
    }

    /**
     * 填充manufacturer, phonetype, osver
     */
    protected void getBaseContent() {
        // These fields stay null until a subclass calls this before it builds its request.
        manufacturer = Build.MANUFACTURER;
        phonetype = Build.MODEL;
        osver = Build.VERSION.RELEASE;
    }

    protected String getAppVersion() {
        return UtilsApplication.getApplicationVersion(mContext);
    }

    /**
     * @return MD5, 32位小写十六进制
     */
    public static String hashString(String s) {
        return UtilsCrypto.hashString(s);
    }

    /**
     * @return SHA-1, 40位小写十六进制
     */
    public static String sha1String(String s) {
        StringBuilder sb = new StringBuilder(40);
        try {
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
                // Masking with 0xFF stops sign extension, so byte -1 prints as "ff" rather than a
                // negative value.
                sb.append(String.format("%02x", b & 0xFF));
            }
        } catch (Exception e) {
            WinLog.e(e);
        }
        return sb.toString();
    }
}
