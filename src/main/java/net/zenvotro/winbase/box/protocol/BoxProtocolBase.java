package net.zenvotro.winbase.box.protocol;

import android.content.Context;

/**
 * A request to the box CGI. BoxUtils.send puts getType() and getRequestInfo() on the query and
 * hands the reply to onResult.
 */
public abstract class BoxProtocolBase {

    protected Context mContext;

    public BoxProtocolBase(Context context) {
        mContext = context;
    }

    /** Forgets what earlier replies set. */
    public abstract void clearData();

    /** The box request type, e.g. 11301. */
    public abstract int getType();

    /** The request JSON, or null for none. */
    public abstract String getRequestInfo();

    /** 0 for a plain query, the only kind the box protocols use. */
    public abstract int getRequestType();

    /** A file to upload, or null. */
    public abstract byte[] getFile();

    /**
     * @param type   the request type
     * @param error  0 on success, -1 when the box could not be reached
     * @param result the reply text, null on failure
     */
    public abstract void onResult(int type, int error, String result);

    /** Receives a box reply on a worker thread. */
    public interface IResultListener {
        void onResult(int type, int error, String result);
    }
}
