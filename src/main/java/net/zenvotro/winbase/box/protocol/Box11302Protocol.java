/*
 * Builds the JSON body of box request 11302 from the phone model, a persisted request counter and
 * a background flag. On a successful reply it raises the counter and saves it as "box_count". It
 * also reads the box time. For the groups listed in sNeedReLoginProjects, it saves a changed
 * orgcode and starts an anonymous login. clearData resets only the time; the counter, the flag and
 * the position value survive it.
 */
package net.zenvotro.winbase.box.protocol;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.anonymous.Anonymous;
import net.zenvotro.winbase.box.BoxConstants;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get box info.
 */
public class Box11302Protocol extends BoxProtocolBase {
    
    private static final String TAG = Box11302Protocol.class.getSimpleName();
    public static final String MOBILEMODEL = "mobileModel";
    public static final String COUNT = "count";
    public static final String BG = "bg";
    public static final String ORGCODE = "orgcode";
    /**
     * Read once when the class loads and shared by all instances; each later check compares
     * against this value.
     */
    private static String sGrp = WinBase.getGroupString();//当前项目分组
    private static String[] sNeedReLoginProjects = new String[]{ //需要在Orgcode发生变化时重新登录的项目数组
            "rfdszytiga",
            "rfdspatient",
            "rfdsshxl"
    };

    private int mCount = 1;
    private int mBg = 1;
    
    public static final String STIME ="time";
    private long mTime = BoxConstants.UNLIMITED_TIMEOUT;
    private String mPoi;

    /**
     * Constructor
     * @param context
     */
    public Box11302Protocol(Context context, int exkey) {
        super(context);
        // A stored -1 is treated as no count and replaced by 1; for example, a stored 4 is sent as
        // count 4, and after a successful reply 5 is stored.
        this.mCount = WinBaseShared.getIntShared(mContext, "box_count");
        if (-1 == this.mCount) {
            this.mCount = 1;
        }
        // The two-argument form stores exkey directly as the "bg" value, and the one-argument form
        // passes 1.
        this.mBg = exkey;
    }

    /**
     * Constructor
     * @param context
     */
    public Box11302Protocol(Context context) {
        this(context, 1);
    }
    
    /**
     * if caller is not in background, set exkey 0
     * @param exkey
     */
    public void setBg(int exkey) {
        this.mBg = exkey;
    }

    @Override
    public void clearData() {
    	mTime = BoxConstants.UNLIMITED_TIMEOUT;
    }
    
    public long getTime(){
    	return mTime;
    }
    
    /**
     * 本企业所在的地理位置。
     * @return
     */
    public String getPoi(){
    	return mPoi;
    }
    
    @Override
    public int getType() {
        return 11302;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        // If a put fails, the exception is logged and whatever fields were added so far are still
        // returned as the body.
        try {
            json.put(MOBILEMODEL, android.os.Build.MODEL);
            json.put(COUNT, this.mCount);
            json.put(BG, this.mBg);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return json.toString();
    }

    @Override
    public int getRequestType() {
        return 0;
    }

    @Override
    public byte[] getFile() {
        return null;
    }

    @Override
    public void onResult(int responseCode, int errorCode, String result) {
        if (result != null && errorCode == 0) {
            // The counter advances before parsing, so a reply that then fails JSON parsing still
            // moves it on.
            this.mCount++;
            WinBaseShared.setShared(mContext, "box_count", this.mCount);
            try {
                JSONObject json = new JSONObject(result);
                if (json.has(STIME)) {
                	// optLong falls back to UNLIMITED_TIMEOUT when "time" is not convertible; when
                	// the key is absent, the previous value stays.
                	mTime = json.optLong(STIME, BoxConstants.UNLIMITED_TIMEOUT);
                }
                //当前环境需要处理orgcode时，在orgcode发生变更时才重新获取orgcode,并保存起来
                if (!json.isNull(ORGCODE) && isReGetOrgCodeAndLogin()) {
                    // mPoi takes the value even when it is empty, so getPoi can return "".
                    mPoi = json.optString(ORGCODE,"");
                    String old_orgcode = WinBaseShared.getShared(mContext,"key_org_code");
                    // The comparison ignores case, so "ABC" against a stored "abc" neither saves
                    // nor logs in again; an empty code never triggers either.
                    if (!TextUtils.isEmpty(mPoi) && !mPoi.equalsIgnoreCase(old_orgcode)) {
                        WinBaseShared.setShared(mContext, "key_org_code", mPoi);
                        //重新获取orgcode时重新登录
                        new Anonymous(mContext,null).anonymousLogin();
                    }
                }
                
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }
    }

    /**
     * 判断当前项目是否在需要在点亮盒子时处理orgcode的项目数组中
     * @return true表示在数组中； false表示不在数组中
     */
    private boolean isReGetOrgCodeAndLogin() {
        try {
            // Linear search over the list of group names; if the group string is null, equals
            // throws, and the catch returns false.
            int count = sNeedReLoginProjects.length;
            for (int i=0;i<count;i++) {
                if (sGrp.equals(sNeedReLoginProjects[i])) {
                    return true;
                }
            }
        } catch (Exception e) {
            WinLog.e(e);
            return false;
        }
        return false;
    }
}
