/*
 * Keeps a local table of error-code descriptions, plus the request entry that describes that data
 * source. It fills the table from a bundled asset on first run and refreshes it from the server
 * whenever a "GET_NAVI_COMPLETE" local broadcast arrives. init must run before the other instance
 * methods, because it sets the context and the database object they all use. The asset path and
 * the server path both end in parseAndSave, which stores the parsed descriptions and then copies
 * the payload's "updated" value onto the stored source entry. getErrorCodeDesc reads from the same
 * table, and distory drops the singleton and unregisters the receiver.
 */
package net.zenvotro.winbase.datasrc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.datasrc.db.DataSrcDBOperation;
import net.zenvotro.winbase.datasrc.entity.DataSrcEntity;
import net.zenvotro.winbase.datasrc.entity.ErrorCodeEntity;
import net.zenvotro.winbase.datasrc.protocol.WinProtocol399;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.task.BackTask;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the protocol callback so that WinProtocol399 results sent by checkErrorCode come back
 * to onProtocolResult.
 */
public class DataSrcManager implements WinProtocolBase.onResultCallback{

	private DataSrcDBOperation mDataSrcDbOperation;

    private Context mContext;

    /**
     * Created lazily by getInstance and reset to null by distory, so the next getInstance builds a
     * fresh object that needs init again.
     */
    public static DataSrcManager instance = null;

    /**
     * Path inside the app's assets folder, opened by loadLocalErrorCode through the AssetManager.
     */
    private static final String FILE_ERROR_CODE_DESC = "datasrc/CRM_ERROR_CODE_DESC";

	private DataSrcManager() {
    }

	public static DataSrcManager getInstance() {
		if(instance == null) {
			instance = new DataSrcManager();
		}
		return instance;
	}

    /**
     * The context and the database object are assigned before initErrorCode, which reads both.
     * Registering with LocalBroadcastManager means only broadcasts sent inside this app reach the
     * receiver.
     */
    public void init(Context context) {
        this.mContext = context;
        mDataSrcDbOperation = DataSrcDBOperation.getInstance(context);
        initErrorCode();

        IntentFilter ifr = new IntentFilter("GET_NAVI_COMPLETE");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, ifr);
    }

	/**
	 * Acts only when no CRM_ERROR_CODE entry is stored yet. When an entry already exists nothing
	 * happens, so the bundled asset is read only on a first start or after the entry is gone.
	 */
	public void initErrorCode() {
        DataSrcEntity dataSrc = mDataSrcDbOperation.getDataSrc(DataSrcEntity.SRC_ERROR_CODE);
        if(dataSrc == null) {
            dataSrc = DataSrcEntity.creatErrorCodeSrc();
            mDataSrcDbOperation.saveDataSrc(dataSrc);
            // The entry has to be saved before this load, because parseAndSave later looks it up
            // by name to set its "updated" value.
            loadLocalErrorCode();
        }
	}

	private void loadLocalErrorCode() {
		// Reading the asset and writing the database run on a BackTask, off the caller's thread;
		// IO or JSON failures are only logged, and then nothing is stored.
		new BackTask() {
			@Override
			public void onBack() {
                AssetManager assets = mContext.getAssets();
                try {
                    InputStream is = assets.open(FILE_ERROR_CODE_DESC);
                    String text = inputStream2String(is);
                    is.close();
                    JSONObject obj = new JSONObject(text);
                    parseAndSave(obj);
                } catch (IOException e) {
                    WinLog.e(e);
                } catch (JSONException e) {
                    WinLog.e(e);
                }

			}
		}.start();
	}

    /**
     * Reads the whole stream into memory in 4096-byte chunks and decodes it as UTF-8. A null
     * stream yields "", and a read error keeps the bytes gathered so far and decodes those.
     */
    public static String inputStream2String(InputStream is) {
        String str="";
        if(is!=null){
            ByteArrayOutputStream content=new ByteArrayOutputStream();
            byte[] b=new byte[4096];
            int n;
            try {
                while((n=is.read(b))!=-1){
                    content.write(b, 0, n);
                }
            } catch (NullPointerException e) {
                WinLog.e(e);
            } catch (IOException e) {
                WinLog.e(e);
            }
            try {
                str=new String(content.toByteArray(),"UTF-8");
            } catch (UnsupportedEncodingException e) {
                WinLog.e(e);
            }
        }
        return str;
    }

    /**
     * Compares the stored language with the current locale. For example, a stored "en_US" while
     * the device is now in Chinese ("zh_CN") replaces the entry with a fresh one that has no
     * "updated" value. The entry is then sent as a WinProtocol399 request, and the reply arrives
     * in onProtocolResult.
     */
    public void checkErrorCode() {
        DataSrcEntity dataSrc = mDataSrcDbOperation.getDataSrc(DataSrcEntity.SRC_ERROR_CODE);
        if(!DataSrcEntity.getLocaleLanguage().equals(dataSrc.getValue(DataSrcEntity.KEY_LANG))) {
            dataSrc = DataSrcEntity.creatErrorCodeSrc();
            mDataSrcDbOperation.saveDataSrc(dataSrc);
        }
    	
        WinProtocol399 winProtocol = new WinProtocol399(mContext,dataSrc);
        winProtocol.setCallback(this);
        winProtocol.sendRequest(false);
    }

    /**
     * Acts only on a payload whose "datasrc" equals CRM_ERROR_CODE. "updated" is written only
     * after the descriptions were saved successfully, so a failed or empty save leaves the
     * previous value in place.
     */
    private void parseAndSave(JSONObject jsonObject) {
        String dataSrc = jsonObject.optString(DataSrcEntity.KEY_DATASRC, null);
        boolean success = false;
        if(DataSrcEntity.SRC_ERROR_CODE.equals(dataSrc)) {
            List<ErrorCodeEntity> errorCodeEntityList = parseErrorCode(jsonObject);
            if(errorCodeEntityList != null && !errorCodeEntityList.isEmpty()) {
                success = mDataSrcDbOperation.saveErrorCodes(errorCodeEntityList);
            }
        }
        if(success) {
            String updated = jsonObject.optString(DataSrcEntity.KEY_UPDATED);
            if(!TextUtils.isEmpty(updated)) {
                // Depends on initErrorCode having stored this entry; the lookup is by the name
                // taken from the payload.
                DataSrcEntity dataSrcEntity = mDataSrcDbOperation.getDataSrc(dataSrc);
                dataSrcEntity.setUpdated(updated);
                mDataSrcDbOperation.saveDataSrc(dataSrcEntity);
            }
        }
    }

    /**
     * A missing "list" gives an empty list. A malformed item ends the loop there, and the items
     * parsed before it are still returned.
     */
    public List<ErrorCodeEntity> parseErrorCode(JSONObject jsonObject) {
        JSONArray jsonList = jsonObject.optJSONArray(DataSrcEntity.KEY_LIST);

        List<ErrorCodeEntity> errorCodeEntityList = new ArrayList<ErrorCodeEntity>();

        try {
            for(int i = 0; jsonList != null && i < jsonList.length(); i ++) {
                JSONObject jsonItem = jsonList.getJSONObject(i);
                ErrorCodeEntity entityItem = ErrorCodeEntity.creatByJson(jsonItem);
                errorCodeEntityList.add(entityItem);
            }
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return errorCodeEntityList;
    }

    @Override
    public void onProtocolResult(int type, Response response, String message) {
        // After distory has cleared the database object, late responses are ignored.
        if(mDataSrcDbOperation == null) {
            return;
        }
        if(response.mError != -1 && response.mError == 0) {
            if(response.mError == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response.mContent);
                    parseAndSave(jsonObject);
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            } else {
                WinLog.t(ErrorInfoConstants.getErrMsg(response.mError));
            }
        }
    }

    /**
     * Looks up the description by numeric code; returns null and logs when the table has no row
     * for it.
     */
    public String getErrorCodeDesc(int errorCode) {
        ErrorCodeEntity errorCodeEntity = mDataSrcDbOperation.getErrorCode(errorCode);
        if(errorCodeEntity == null) {
            WinLog.t("no error code desc about "+errorCode);
            return  null;
        }
        return errorCodeEntity.mErrorDesc;
    }

	/**
	 * mContext is left set because the unregister call below still needs it.
	 */
	public void distory() {
		instance = null;
        mDataSrcDbOperation = null;
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
	}

    /**
     * Reacts only to the "GET_NAVI_COMPLETE" action and runs checkErrorCode on the thread that
     * delivers the broadcast.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                if(TextUtils.equals(intent.getAction(), "GET_NAVI_COMPLETE")) {
                    checkErrorCode();
                }
            }
        }
    };

}
