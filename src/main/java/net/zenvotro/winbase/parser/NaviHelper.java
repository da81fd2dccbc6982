package net.zenvotro.winbase.parser;

import android.content.Context;

import java.util.List;

import net.zenvotro.winbase.parser.db.NaviDBOperator;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导航(navi)信息: 服务器下发的盐值、各接口地址和登录方式. 明文格式:
 * {"url":"..","salt":"..","queryUrl":"..","uploadUrl":"..","loginUrl":"..","loginType":0,"syncPeriod":0}
 */
public class NaviHelper {
    private static final String TAG = NaviHelper.class.getSimpleName();

    private static NaviHelper sNaviHelper;
    private final NaviDBOperator mNaviDBOperator;
    private volatile NaviModel mNaviModel;

    private NaviHelper(Context context) {
        mNaviDBOperator = NaviDBOperator.getInstance(context);
        mNaviModel = new NaviModel();
        String content = mNaviDBOperator.getLastContent();
        if (content != null) {
            try {
                mNaviModel = new NaviModel(new JSONObject(content));
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }
    }

    public static synchronized NaviHelper getInstance(Context context) {
        if (sNaviHelper == null) {
            sNaviHelper = new NaviHelper(context.getApplicationContext());
        }
        return sNaviHelper;
    }

    /**
     * 保存navi明文, 为null或不是JSON时不保存
     */
    public void saveNaviModel(String plain) {
        if (plain == null) {
            WinLog.t(TAG, "navi content is null");
            return;
        }
        try {
            NaviModel model = new NaviModel(new JSONObject(plain));
            mNaviDBOperator.save(model.mUrl, plain);
            mNaviModel = model;
        } catch (JSONException e) {
            WinLog.e(e);
        }
    }

    public NaviModel getNaviModel() {
        return mNaviModel;
    }

    /**
     * @return 已保存navi的服务器地址, 最近的在前
     */
    public List<String> getAllNaviAddrs() {
        return mNaviDBOperator.getAllUrls();
    }

    /**
     * @return 盐值, 尚未取得navi时为null
     */
    public String getSalt() {
        return mNaviModel.mSalt;
    }

    public String getQueryUrl() {
        return mNaviModel.mQueryUrl;
    }

    public String getUploadUrl() {
        return mNaviModel.mUploadUrl;
    }

    public String getLoginUrl() {
        return mNaviModel.mLoginUrl;
    }

    /**
     * @return 0~4, 见启动登录流程
     */
    public int getLoginType() {
        return mNaviModel.mLoginType;
    }

    public long getSyncPeriod() {
        return mNaviModel.mSyncPeriod;
    }

    /**
     * 一份navi信息
     */
    public static class NaviModel {
        public String mUrl;
        public String mSalt;
        public String mQueryUrl;
        public String mUploadUrl;
        public String mLoginUrl;
        public int mLoginType;
        public long mSyncPeriod;

        NaviModel() {
        }

        NaviModel(JSONObject json) {
            mUrl = json.optString("url");
            mSalt = json.optString("salt", null);
            mQueryUrl = json.optString("queryUrl", null);
            mUploadUrl = json.optString("uploadUrl", null);
            mLoginUrl = json.optString("loginUrl", null);
            mLoginType = json.optInt("loginType");
            mSyncPeriod = json.optLong("syncPeriod");
        }
    }
}
