/*
 * Sends typed requests to the server and hands decoded replies back to listeners registered under
 * a request code. Requests other than the navi type (-1) need a salt from NaviHelper, since the
 * per-request key is derived from it. The blocking methods return a Response directly. The others
 * queue work and later call dispatchCallBack, which decodes with Response and calls the listener.
 * When the multithread setting is on, each request runs on its own new Thread; otherwise a single
 * HandlerThread handles network calls one at a time, and each callback still runs on a new Thread.
 */
package net.zenvotro.winbase.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.security.SecureRandom;

import net.zenvotro.winbase.WinBaseRes;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.winbase.utils.UtilsCrypto;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.utils.UtilsFile;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.winlog.WinLog;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 数据框架总出口
 */

public class ParserManager {
    /**
     * Also used as the name of the background HandlerThread created in the constructor.
     */
    private static final String TAG = ParserManager.class.getSimpleName();
    // 数据解析器
    private ParserHandler mParserHandler;

    // 定义解析监听
    private final SparseArray<IParserListener> mListeners = new SparseArray<IParserListener>();
    /**
     * Holds the application context passed from getInstance, so the singleton does not keep an
     * Activity alive.
     */
    private Context sContext;
    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static ParserManager sParser;
    /**
     * Seed used for the next request code; each successful getReqCode replaces it with a value
     * drawn from the generator.
     */
    private static long sSeed = 1234L;
    /**
     * Created on the first getReqCode call and reused after that.
     */
    private static SecureRandom sRand;
    private final NaviHelper mNaviHelper;
    private final AccountHelper mAccountHelper;
    private final UtilsNetwork mNwUtils;

    /**
     * @Title: getInstance
     * @Description: 获得本类实例
     * @param context
     * @return ParserManager
     */
    public static synchronized ParserManager getInstance(Context context) {
        // The first caller's context decides the application context stored for the lifetime of
        // the process.
        if (sParser == null) {
            sParser = new ParserManager(context.getApplicationContext());
        }
        return sParser;
    }

    /**
     * Returns a non-negative request code for pairing addListener with later callbacks. It reseeds
     * the shared generator with the stored seed, draws the id, then draws a long that becomes the
     * next seed. Returns -1 if the generator cannot be created or used.
     */
    @SuppressLint("TrulyRandom")
    public static synchronized int getReqCode() {
        // -1 is the failure value, because nextInt(Integer.MAX_VALUE) only yields 0 to
        // Integer.MAX_VALUE - 1.
        int id = -1;
        long seed = sSeed;
        try {
            if (sRand == null) {
                sRand = SecureRandom.getInstance("SHA1PRNG");
            }
            sRand.setSeed(seed);
            // keep the seed for next time.
            id = sRand.nextInt(Integer.MAX_VALUE);
            seed = sRand.nextLong();
        } catch (Exception e) {
            WinLog.e(e);
        }
        // If an exception left id at -1, the old seed is kept, so the next call tries again from
        // the same state.
        if (-1 != id) {
            // Only update the seed if the id was valid.
            sSeed = seed;
        }
        return id;
    }

    /**
     * @Title: addListener
     * @Description: 添加监听
     * @param reqCode
     * @param listener
     */
    public void addListener(int reqCode, IParserListener listener) {
        synchronized (mListeners) {
            // The first listener registered for a code wins; a second addListener with the same
            // code is ignored until removeListener is called.
            if (mListeners.get(reqCode) == null) {
                mListeners.put(reqCode, listener);
            }
        }
    }

    /**
     * @param reqCode
     * @Title: removeListener
     * @Description: 移除监听
     */
    public void removeListener(int reqCode) {
        // Listeners are not removed after a callback, so callers must remove them here; otherwise
        // they stay registered and are reachable for every later reply with the same code.
        synchronized (mListeners) {
            if (mListeners.get(reqCode) != null) {
                mListeners.remove(reqCode);
            }
        }
    }

    /**
     * 阻塞式获取网络信息
     * @param type
     *            获取数据的类型
     * @param reqCode
     *            回调值
     * @param url
     *            请求的url地址
     * @param info
     *            上传的文本
     * @return
     */
    public Response blockGetInfo(final int reqCode, final int type, String url, String info) {
        byte[] input = null;
        Response response = new Response(mNaviHelper);
        String errorInfo = null;
        // Runs on the caller's thread and checks the salt even for type -1, unlike getInfo;
        // without a salt no request is sent and the result has mError -1.
        if (mNaviHelper.getSalt() == null) {
            errorInfo = sContext.getString(WinBaseRes.string.sdk_need_navi_first());
        } else {
            // Builds url?type=T&info=ENC, where ENC is the public info encrypted with the
            // salt-derived key and then Base64 encoded; with null info the bare url is requested.
            StringBuilder sb = new StringBuilder();
            sb.append(url);
            if (info != null) {
                sb.append("?type=");
                sb.append(type);
                sb.append("&info=");
                byte[] key = ParserUtils.getInfoKey(mNaviHelper.getSalt());
                String plainInfo = ParserUtils.setPublicInfo(sContext, type, info, mAccountHelper.getAccountToken());
                WinLog.t("type: " + type + " info: " + plainInfo);
                // Appends a timestamped outgoing-request line for this type to log.txt in the
                // default directory.
                UtilsFile.writeToSDCardAsc(UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis()) + ":" + type + "==>"
                        + "\r\n", DirConstants.DEFAULT_DIR, "log.txt", true);
                String base64String = ParserUtils.encryptWithBase64(plainInfo, key);
                sb.append(base64String);
            }
            // Blocks until the network call ends; input may be null on failure.
            input = mNwUtils.getDataByGet(sContext, sb.toString());
        }

        if (errorInfo == null) {
            try {
                // Type -1 is the navi reply, which is decrypted whole with the navi key instead of
                // being parsed as a framed reply.
                if (-1 == type) {
                    response.doParseringNavi(input);
                } else {
                    response.doParsering(input, type);
                }
                WinLog.t("Response: " + response.toString());
                UtilsFile.writeToSDCardAsc(UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis()) + ":" + type
                        + "<==" + response.mContent + "\r\n", DirConstants.DEFAULT_DIR, "log.txt", true);
            } catch (Exception e) {
                WinLog.e(e);
                // A null input makes doParsering throw when it reads the length; that lands here
                // and the response is returned as far as it was filled.
                handleException(e, reqCode);
            }
        } else {
            // -1 marks a failure before any reply was parsed, which is different from the 1 that
            // Response sets for a bad reply.
            response.mError = -1;
        }
        return response;
    }

    /**
     * @Title: getInfo
     * @Description: 获取数据信息
     * @param type
     * @param reqCode
     * @param info
     *            json string
     */
    public void getInfo(final int reqCode, final int type, final String url, final String info,
            final boolean needAccount) {
        // Navi requests (type -1) may run before any salt exists; every other type fails here, and
        // the error still reaches the listener asynchronously through proxy.
        if (type != -1 && mNaviHelper.getSalt() == null) {
            proxy(new Runnable() {
                @Override
                public void run() {
                    final String errorInfo = sContext.getString(WinBaseRes.string.sdk_need_navi_first());
                    dispatchCallBack(type, reqCode, null, errorInfo);
                }
            });
        } else if (!mAccountHelper.accountIsValid() && needAccount) {
            // Reached only when the salt check passed; accounts are checked only when needAccount
            // is true.
            proxy(new Runnable() {
                @Override
                public void run() {
                    final String errorInfo = sContext.getString(WinBaseRes.string.sdk_no_active_network());
                    dispatchCallBack(type, reqCode, null, errorInfo);
                }
            });
        } else {
            // The URL is built and encrypted on the caller's thread in both branches; only the
            // network call and the dispatch are moved off it.
            if (UtilsConfigProperties.isParserManagerUseMultithread()) {
                final StringBuilder sb = new StringBuilder();
                sb.append(url);
                if (info != null) {
                    sb.append("?type=");
                    sb.append(type);
                    sb.append("&info=");
                    byte[] key = ParserUtils.getInfoKey(mNaviHelper.getSalt());
                    String plainInfo = ParserUtils.setPublicInfo(sContext, type, info,
                            mAccountHelper.getAccountToken());
                    WinLog.t("type: " + type + " info: " + plainInfo);
                    UtilsFile.writeToSDCardAsc(UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis()) + ":" + type
                            + "==>" + "\r\n", DirConstants.DEFAULT_DIR, "log.txt", true);

                    String base64String = ParserUtils.encryptWithBase64(plainInfo, key);
                    sb.append(base64String);
                }
                // One new Thread per request; a null reply becomes a network-failure error for the
                // listener.
                proxy(new Runnable() {
                    public void run() {
                        byte[] output = mNwUtils.getDataByGet(sContext, sb.toString());
                        if (output != null) {
                            dispatchCallBack(type, reqCode, output, null);
                        } else {
                            String error = sContext.getString(WinBaseRes.string.sdk_network_fail());
                            dispatchCallBack(type, reqCode, output, error);
                        }
                    }
                });

            } else {
                // reqCode and type travel in arg1 and arg2, and the finished URL in obj, matching
                // how ParserHandler.GET_INFO reads them.
                Message message = mParserHandler.obtainMessage(ParserHandler.GET_INFO);
                message.arg1 = reqCode;
                message.arg2 = type;

                final StringBuilder sb = new StringBuilder();
                sb.append(url);
                if (info != null) {
                    sb.append("?type=");
                    sb.append(type);
                    sb.append("&info=");
                    byte[] key = ParserUtils.getInfoKey(mNaviHelper.getSalt());
                    String plainInfo = ParserUtils.setPublicInfo(sContext, type, info,
                            mAccountHelper.getAccountToken());
                    WinLog.t("type: " + type + " info: " + plainInfo);
                    UtilsFile.writeToSDCardAsc(UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis()) + ":" + type
                            + "==>" + "\r\n", DirConstants.DEFAULT_DIR, "log.txt", true);

                    String base64String = ParserUtils.encryptWithBase64(plainInfo, key);
                    sb.append(base64String);
                }

                message.obj = sb.toString();

                // Messages are handled in order on the single HandlerThread, so requests in this
                // mode reach the network one after another.
                mParserHandler.sendMessage(message);
            }
        }
    }

    /**
     * @Title: getInfo
     * @Description: 获取数据信息
     * @param type
     * @param reqCode
     * @param info
     *            json string
     */
    public void getInfo(final int reqCode, final int type, final String url, final String info) {
        // 默认情况下需要也账户信息
        getInfo(reqCode, type, url, info, true);
    }

    /**
     * 阻塞式上传网络信息
     * @param type
     *            获取数据的类型
     * @param reqCode
     *            回调值
     * @param url
     *            请求的url地址
     * @param info
     *            上传的文本
     * @return
     */
    public Response blockPostInfo(final int reqCode, final int type, String url, String info, byte[] file) {
        byte[] input = null;
        Response response = new Response(mNaviHelper);
        String errorInfo = null;
        // As in blockGetInfo, the salt is required for every type, including -1.
        if (mNaviHelper.getSalt() == null) {
            errorInfo = sContext.getString(WinBaseRes.string.sdk_need_navi_first());
        } else {
            byte[] key = ParserUtils.getInfoKey(mNaviHelper.getSalt());
            // Body layout: 2-byte type, 4-byte content length, encrypted content, then an optional
            // 4-byte file length and encrypted file. For example, 48 content bytes and no file
            // give 2 + 4 + 48 = 54 bytes.
            ByteArrayBuffer bBuffer = new ByteArrayBuffer(0);
            // The type is narrowed to a short, so only its low 16 bits are sent.
            bBuffer.append(UtilsCrypto.shorToBytes((short) type), 0, 2);

            byte[] content = null;
            try {
                String plainInfo = ParserUtils.setPublicInfo(sContext, type, info, mAccountHelper.getAccountToken());
                WinLog.t("type: " + type + " info: " + plainInfo);
                // The content is encrypted raw, without Base64, because it goes into a binary body
                // rather than a URL.
                content = ParserUtils.encryptWithoutBase64(plainInfo, key);
            } catch (Exception e) {
                WinLog.e(e);
            }

            if (content != null) {
                bBuffer.append(UtilsCrypto.intToBytes(content.length), 0, 4);
                bBuffer.append(content, 0, content.length);

                // The file is encrypted separately with the same key and its encrypted length is
                // written, not the original length.
                if (file != null) {
                    byte[] cryto = UtilsCrypto.encrypt(file, key);
                    bBuffer.append(UtilsCrypto.intToBytes(cryto.length), 0, 4);
                    bBuffer.append(cryto, 0, cryto.length);
                }
                input = mNwUtils.sendDataByPost(sContext, url, bBuffer.toByteArray());
            } else {
                // Encryption failure means nothing is sent; the returned response then has mError
                // -1.
                errorInfo = sContext.getString(WinBaseRes.string.sdk_network_fail());
            }
        }

        if (errorInfo == null) {
            try {
                if (-1 == type) {
                    response.doParseringNavi(input);
                } else {
                    response.doParsering(input, type);
                }
                WinLog.t("Response: " + response.toString());
                UtilsFile.writeToSDCardAsc(UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis()) + ":" + type
                        + "<==" + response.mContent + "\r\n", DirConstants.DEFAULT_DIR, "log.txt", true);
            } catch (Exception e) {
                WinLog.e(e);
                handleException(e, reqCode);
            }
        } else {
            response.mError = -1;
        }
        return response;
    }

    /**
     * Builds the same framed body as postInfo but sends the info text and file unencrypted, and
     * skips the salt and account checks. If building the content fails, nothing is sent and no
     * callback is made.
     */
    public void postUnEcryptInfo(final int reqCode, final int type, final String url, String info, byte[] file) {
        if (UtilsConfigProperties.isParserManagerUseMultithread()) {
            final Bundle bundle = new Bundle();
            bundle.putString("url", url);
            ByteArrayBuffer bBuffer = new ByteArrayBuffer(0);
            bBuffer.append(UtilsCrypto.shorToBytes((short) type), 0, 2);

            byte[] content = null;
            try {
                String plainInfo = ParserUtils.setPublicInfo(sContext, type, info, mAccountHelper.getAccountToken());
                WinLog.t("type: " + type + " info: " + plainInfo);
                // The text is encoded with the platform default charset, unlike the encrypted
                // paths.
                content = plainInfo.getBytes();
            } catch (Exception e) {
                WinLog.e(e);
            }
            if (content != null) {
                bBuffer.append(UtilsCrypto.intToBytes(content.length), 0, 4);
                bBuffer.append(content, 0, content.length);
                if (file != null) {
                    // The file length written is the raw file size, since the file is not
                    // encrypted here.
                    bBuffer.append(UtilsCrypto.intToBytes(file.length), 0, 4);
                    bBuffer.append(file, 0, file.length);
                }

                final String path = bundle.getString("path");
                final byte[] info1 = bBuffer.toByteArray();
                // Sends the body on a new Thread and reports the reply or a network failure to the
                // listener for reqCode.
                proxy(new Runnable() {
                    public void run() {
                        byte[] output = mNwUtils.sendDataByPost(sContext, url, info1, path);
                        if (output != null) {
                            dispatchCallBack(type, reqCode, output, null);
                        } else {
                            final String error = sContext.getString(WinBaseRes.string.sdk_network_fail());
                            dispatchCallBack(type, reqCode, output, error);
                        }
                    }
                });

            }

        } else {
            // The URL goes into the message Bundle and the body into obj, which is where
            // ParserHandler.POST_INFO reads them.
            Message message = mParserHandler.obtainMessage(ParserHandler.POST_INFO);
            message.arg1 = reqCode;
            message.arg2 = type;

            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            message.setData(bundle);

            ByteArrayBuffer bBuffer = new ByteArrayBuffer(0);
            bBuffer.append(UtilsCrypto.shorToBytes((short) type), 0, 2);

            byte[] content = null;
            try {
                String plainInfo = ParserUtils.setPublicInfo(sContext, type, info, mAccountHelper.getAccountToken());
                WinLog.t("type: " + type + " info: " + plainInfo);
                content = plainInfo.getBytes();
            } catch (Exception e) {
                WinLog.e(e);
            }
            if (content != null) {
                bBuffer.append(UtilsCrypto.intToBytes(content.length), 0, 4);
                bBuffer.append(content, 0, content.length);
                if (file != null) {
                    bBuffer.append(UtilsCrypto.intToBytes(file.length), 0, 4);
                    bBuffer.append(file, 0, file.length);
                }

                message.obj = bBuffer.toByteArray();
                mParserHandler.sendMessage(message);
            }
        }
    }

    /**
     * @Title: postInfo
     * @Description: 上传数据信息
     * @param type
     * @param reqCode
     * @param url
     * @param info
     * @param file
     */
    public void postInfo(final int reqCode, final int type, final String url, String info, byte[] file,
            final boolean needAccount) {
        // Same checks and ordering as getInfo: salt first, except for navi type -1, then the
        // account check when needAccount is set.
        if (type != -1 && mNaviHelper.getSalt() == null) {
            proxy(new Runnable() {
                @Override
                public void run() {
                    final String errorInfo = sContext.getString(WinBaseRes.string.sdk_need_navi_first());
                    dispatchCallBack(type, reqCode, null, errorInfo);
                }
            });
        } else if (!mAccountHelper.accountIsValid() && needAccount) {
            proxy(new Runnable() {
                @Override
                public void run() {
                    final String errorInfo = sContext.getString(WinBaseRes.string.sdk_no_active_network());
                    dispatchCallBack(type, reqCode, null, errorInfo);
                }
            });
        } else {
            if (UtilsConfigProperties.isParserManagerUseMultithread()) {
                final Bundle bundle = new Bundle();
                bundle.putString("url", url);

                // The key is derived from the salt checked above and encrypts both the content and
                // the file.
                byte[] key = ParserUtils.getInfoKey(mNaviHelper.getSalt());
                ByteArrayBuffer bBuffer = new ByteArrayBuffer(0);
                bBuffer.append(UtilsCrypto.shorToBytes((short) type), 0, 2);

                byte[] content = null;
                try {
                    String plainInfo = ParserUtils.setPublicInfo(sContext, type, info,
                            mAccountHelper.getAccountToken());
                    WinLog.t("type: " + type + " info: " + plainInfo);
                    UtilsFile.writeToSDCardAsc(UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis()) + ":" + type
                            + "==>" + "\r\n", DirConstants.DEFAULT_DIR, "log.txt", true);

                    content = ParserUtils.encryptWithoutBase64(plainInfo, key);
                } catch (Exception e) {
                    WinLog.e(e);
                    // The failure is reported to the listener, and content stays null, so the send
                    // below is skipped and only this one callback occurs.
                    proxy(new Runnable() {
                        @Override
                        public void run() {
                            final String errorInfo = sContext.getString(WinBaseRes.string.sdk_network_fail());
                            dispatchCallBack(type, reqCode, null, errorInfo);
                        }
                    });
                }

                // Frame is type, content length, encrypted content and an optional encrypted file
                // block, laid out as in blockPostInfo.
                if (content != null) {
                    bBuffer.append(UtilsCrypto.intToBytes(content.length), 0, 4);
                    bBuffer.append(content, 0, content.length);
                    if (file != null) {
                        byte[] cryto = UtilsCrypto.encrypt(file, key);
                        bBuffer.append(UtilsCrypto.intToBytes(cryto.length), 0, 4);
                        bBuffer.append(cryto, 0, cryto.length);
                    }

                    final String path = bundle.getString("path");
                    final byte[] info1 = bBuffer.toByteArray();

                    proxy(new Runnable() {
                        public void run() {
                            byte[] output = mNwUtils.sendDataByPost(sContext, url, info1, path);
                            if (output != null) {
                                dispatchCallBack(type, reqCode, output, null);
                            } else {
                                String error = sContext.getString(WinBaseRes.string.sdk_network_fail());
                                dispatchCallBack(type, reqCode, output, error);
                            }
                        }
                    });
                }
            } else {
                // Same body as the multithread branch, but sent through the HandlerThread queue.
                Message message = mParserHandler.obtainMessage(ParserHandler.POST_INFO);
                message.arg1 = reqCode;
                message.arg2 = type;

                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                message.setData(bundle);

                byte[] key = ParserUtils.getInfoKey(mNaviHelper.getSalt());
                ByteArrayBuffer bBuffer = new ByteArrayBuffer(0);
                bBuffer.append(UtilsCrypto.shorToBytes((short) type), 0, 2);

                byte[] content = null;
                try {
                    String plainInfo = ParserUtils.setPublicInfo(sContext, type, info,
                            mAccountHelper.getAccountToken());
                    WinLog.t("type: " + type + " info: " + plainInfo);
                    UtilsFile.writeToSDCardAsc(UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis()) + ":" + type
                            + "==>" + "\r\n", DirConstants.DEFAULT_DIR, "log.txt", true);

                    content = ParserUtils.encryptWithoutBase64(plainInfo, key);
                } catch (Exception e) {
                    WinLog.e(e);
                    proxy(new Runnable() {
                        @Override
                        public void run() {
                            final String errorInfo = sContext.getString(WinBaseRes.string.sdk_network_fail());
                            dispatchCallBack(type, reqCode, null, errorInfo);
                        }
                    });
                }

                // If encryption failed, no message is queued; the error callback posted in the
                // catch is the only result.
                if (content != null) {
                    bBuffer.append(UtilsCrypto.intToBytes(content.length), 0, 4);
                    bBuffer.append(content, 0, content.length);
                    if (file != null) {
                        byte[] cryto = UtilsCrypto.encrypt(file, key);
                        bBuffer.append(UtilsCrypto.intToBytes(cryto.length), 0, 4);
                        bBuffer.append(cryto, 0, cryto.length);
                    }

                    message.obj = bBuffer.toByteArray();
                    mParserHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * @Title: postInfo
     * @Description: 上传数据信息
     * @param type
     * @param reqCode
     * @param url
     * @param info
     * @param file
     */
    public void postInfo(final int reqCode, final int type, final String url, String info, byte[] file) {
        // 默认需要账户信息
        postInfo(reqCode, type, url, info, file, true);
    }

    /**
     * Reads NaviHelper and AccountHelper once; their later state changes are seen because only the
     * helper references are stored.
     */
    private ParserManager(Context context) {
        sContext = context;
        mNaviHelper = NaviHelper.getInstance(sContext);
        mAccountHelper = AccountHelper.getInstance(sContext);
        mNwUtils = new UtilsNetwork();

        // The HandlerThread is started only when the multithread setting is off and is never
        // stopped, so it runs for as long as the process does.
        if (!UtilsConfigProperties.isParserManagerUseMultithread()) {
            HandlerThread mParserThread = new HandlerThread(TAG, android.os.Process.THREAD_PRIORITY_BACKGROUND);
            mParserThread.start();
            Looper mParserLooper = mParserThread.getLooper();
            mParserHandler = new ParserHandler(mParserLooper);
        }
    }

    /**
     * 在新线程中执行任务
     * @param runnable
     */
    private void proxy(final Runnable runnable){
        // An unpooled Thread per call; ordering between callbacks started this way is not
        // guaranteed.
        final Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * 服务端返回数据统一处理
     * @param type
     * @param reqCode
     * @param input
     * @param errorInfo
     */
    private void dispatchCallBack(int type, int reqCode, byte[] input, String errorInfo) {
        // Parsing and the listener call both run while holding the lock, so a slow listener blocks
        // addListener, removeListener and other dispatches.
        synchronized (mListeners) {
            IParserListener listener = mListeners.get(reqCode);
            // A reply for a code with no listener, such as one removed earlier, is dropped without
            // parsing.
            if (listener != null) {
                if (errorInfo == null) {
                    try {
                        Response response = new Response(mNaviHelper);
                        if (-1 == type) {
                            response.doParseringNavi(input);
                        } else {
                            response.doParsering(input, type);
                        }
                        String resp = response.toString();
                        // Logs long replies in 2000-character pieces; for example, 4500 characters
                        // are logged as 2000, 2000 and 500.
                        if(resp.length() >= 2000){
                            WinLog.t("Response: ");
                            while(resp != null && resp.length() > 0) {
                                if(resp.length() <= 2000){
                                    WinLog.t(resp);
                                    break;
                                } else {
                                    WinLog.t(resp.substring(0,2000));
                                }
                                resp = resp.substring(2000);
                            } 
                        }else{
                            WinLog.t("Response: " + resp);
                        }
                        
                        UtilsFile.writeToSDCardAsc(UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis()) + ":"
                                + type + "<==" + response.mContent + "\r\n", DirConstants.DEFAULT_DIR, "log.txt",
                                true);
                        // For type 302 a timestamp is stored under the shared key "302" before the
                        // listener is called.
                        if(type == 302) {
                            WinBaseShared.setShared(sContext, "302", UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis()));
                        }
                        // The listener gets the parsed response with a null error even when the
                        // reply itself set mError, so callers must check response.mError.
                        listener.onResult(type, reqCode, response, null);
                    } catch (Exception e) {
                        WinLog.e(e);
                        handleException(e, reqCode);
                    }
                } else {
                    // Request-side errors reach the listener as an empty response with mError -1
                    // plus the message text.
                    Response response = new Response(mNaviHelper);
                    response.mError = -1;
                    listener.onResult(type, reqCode, response, errorInfo);
                }
            }
        }
    }
    /**
     * A DeadObjectException drops the listener for that code; other exceptions are only logged and
     * the listener stays registered.
     */
    private void handleException(Throwable e, int reqCode) {
        if (e instanceof DeadObjectException) {
            WinLog.t("the listener owner is destroyed, remove now" + e);
            mListeners.remove(reqCode);
        } else {
            WinLog.t("Exception" + ", listener: " + mListeners.get(reqCode) + e);
        }
    }

    /**
     * Handles the queue of the single background thread: it does the network call there, then
     * hands dispatch to a new Thread so that listener work does not hold up the next queued
     * request.
     */
    private class ParserHandler extends Handler {
        public static final int GET_INFO = 0;
        public static final int POST_INFO = 1;

        public ParserHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_INFO: {
                    final int reqCode = msg.arg1;
                    final int type = msg.arg2;
                    String info = (String) msg.obj;
                    // obj holds the full URL already built and encrypted by getInfo.
                    final byte[] input = mNwUtils.getDataByGet(sContext, info);
                    if (input != null) {
                        // input is final so the runnable can capture it; a null result is sent
                        // with the network-failure message instead.
                        proxy(new Runnable() {
                            public void run() {
                                dispatchCallBack(type, reqCode, input, null);
                            }
                        });
                    } else {
                        proxy(new Runnable() {
                            @Override
                            public void run() {
                                String error = sContext.getString(WinBaseRes.string.sdk_network_fail());
                                dispatchCallBack(type, reqCode, input, error);
                            }
                        });
                    }
                    break;
                }
                case POST_INFO: {
                    final int reqCode = msg.arg1;
                    final int type = msg.arg2;

                    Bundle bundle = msg.getData();
                    String url = bundle.getString("url");
                    String path = bundle.getString("path");
                    byte[] info = (byte[]) msg.obj;

                    // The body in obj is sent as built; url and path come from the message Bundle.
                    final byte[] input = mNwUtils.sendDataByPost(sContext, url, info, path);
                    if (input != null) {
                        proxy(new Runnable() {
                            public void run() {
                                dispatchCallBack(type, reqCode, input, null);
                            }
                        });
                    } else {
                        proxy(new Runnable() {
                            @Override
                            public void run() {
                                String error = sContext.getString(WinBaseRes.string.sdk_network_fail());
                                dispatchCallBack(type, reqCode, input, error);
                            }
                        });
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
