/*
 * Sends two kinds of server requests through ParserManager and caches their JSON in two
 * SharedPreferences stores keyed by activity code. One request fetches a form template; the other
 * uploads a filled-in form result with an optional file. Each request stores a DocumentFormReqInfo
 * in a SparseArray under its request type, and responses return through the one listener
 * registered under mReqCode, which routes by type to the template or upload handler.
 * getTemplate(String) and getResult read the cached copies back without any network call. A
 * successful upload also broadcasts the score data parsed from the server reply.
 */
package net.zenvotro.wincrm.frame.document;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.zenvotro.component.Project;
import net.zenvotro.component.usermgr.BaUserInfo;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentFormManager {
	
	private static final String TAG = DocumentFormManager.class.getSimpleName();
	
	/**
	 * Local result codes passed to DocumentFormListener.onProgress, each one above the previous,
	 * so they are 0, 1, 2 and 3; on upload failure the server's own Response.mError is passed
	 * through the same parameter instead.
	 */
	public final static int ERROR_OK = 0;
	public final static int ERROR_UNKNOWN = ERROR_OK + 1;
	public final static int ERROR_WRONG_CONTENT = ERROR_UNKNOWN + 1;
	public final static int ERROR_AWARDED = ERROR_WRONG_CONTENT + 1;
	public final static int ERROR_REWARD_SUCSS = 43010;
	public final static int ERROR_REWARD_FAILED = 43011;
	public final static int ERROR_NO_REWARD = 43012;
	
	public static final String USERID 		= "userId";
	public static final String OBJID 		= "objId";
	public static final String SACVT_CODE 	= "acvtcode";
	public static final String SACVT_MODE 	= "acvtmode";
	public static final String SACVT_NAME 	= "acvtname";
	public static final String SACVT_PARAM 	= "params";
	public static final String SACVT_DATA 	= "data";
	public static final String SACVT_NUM 	= "num";
	public static final String TREECODE 	= "treecode";
	public static final String VIDEOID 		= "videoid";
	
	public static final int ACVT_MODE_SIMPLE = 0;
	public static final int ACVT_MODE_COMPLEX = 1;
	
	/**
	 * These request types serve both as keys into mDocumentFormListener and as the type
	 * ParserManager passes back to onResult, so each must stay distinct.
	 */
	private static final int GET_TYPE_GET_DOCUMENT_FORM_TEMPLATE = 394;
	private static final int POST_TYPE_UPLOAD_DOCUMENT_FORM = 430;
	
	/** document template store **/
	private final static String STORE_DIRECT_DOCUMENT_FORM_TEMPLATE = "document_form_template";
	
	/** document result store **/
	private final static String STORE_DIRECT_DOCUMENT_FORM_RESULT = "document_form_result";
	
	/**
	 * Holds one pending request per type. Entries are not removed after their response is handled;
	 * they are only replaced by the next request of the same type, so a repeated response still
	 * reaches the last listener.
	 */
	private SparseArray<DocumentFormReqInfo> mDocumentFormListener;
	
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static DocumentFormManager sDocumentManager;
	
	private Context mContext;
	
	private NaviHelper mNaviHelper;
	
	private ParserManager mParserManager;

	/**
	 * Obtained once in the constructor; every request is sent under this code so its response
	 * returns to mListener.
	 */
	private int mReqCode;
	
	private IParserListener mListener;
	
	public interface DocumentFormListener {
		
		public void onProgress(int error, String message);
		
	}
	
	/**
	 * Pairs a request's parameters with its listener; onPostDocumentForm reads the "id" and
	 * "result" entries back from mInfos after a successful upload.
	 */
	public static class DocumentFormReqInfo {
		
		public Map<String, Object> mInfos;
		
		public DocumentFormListener mListener;
		
		public DocumentFormReqInfo(Map<String, Object> infos, DocumentFormListener listener) {
			mInfos = infos;
			mListener = listener;
			
		}
		
	}
	
	/**
	 * Forwards every ParserManager callback to the outer onResult.
	 */
	private class PersonalInfoParserListener implements IParserListener {

		@Override
		public void onResult(int type, int reqCode, Response response, String message) 
		{
			DocumentFormManager.this.onResult(type, reqCode, response, message);
		}
		
	}

	/**
	 * If a request of this type is pending, a non-null message means failure and is reported as
	 * ERROR_UNKNOWN; otherwise the response is routed by type. If no entry matches but others
	 * exist, every pending listener receives response.mError and the message. Any exception is
	 * logged and not rethrown.
	 */
	private void onResult(int type, int reqCode, Response response, String message) {
		
		try {
			
			DocumentFormReqInfo info = mDocumentFormListener.get(type);
			
			if (info != null) {
				
				if (message != null) {

					info.mListener.onProgress(ERROR_UNKNOWN, message);
					
				} else {
					
					onResposne(type, response);
					
				}
				
			} else if (!UtilsCollections.isEmpty(mDocumentFormListener)) {
				
				int n = mDocumentFormListener.size();
				
				for (int i = 0; i < n; i++) {
					
					info = mDocumentFormListener.valueAt(i);
					
					if (info != null) {
						
						info.mListener.onProgress(response.mError, message);
						
					}
					
				}
				
			}
		} catch (Exception e) {
			WinLog.e(e);
		}
	}
	
	/**
	 * Synchronized so only one instance is built; the context and ver of later calls have no
	 * effect.
	 */
	public static synchronized DocumentFormManager getInstance(Context context, String ver) {
		
		if (sDocumentManager == null) {
			sDocumentManager = new DocumentFormManager(context, ver);
		}
		
		return sDocumentManager;
		
	}
	
	/**
	 * mContext is the application context, while the caller's context is used only to obtain
	 * ParserManager and NaviHelper. The listener is registered here, before any request can be
	 * sent.
	 */
	private DocumentFormManager(Context context, String ver) {
		mContext = WinBase.getApplication();
		mParserManager = ParserManager.getInstance(context);
		mReqCode = ParserManager.getReqCode();
		mListener = new PersonalInfoParserListener();
		mParserManager.addListener(mReqCode, mListener);
		mDocumentFormListener = new SparseArray<>();
		mNaviHelper = NaviHelper.getInstance(context);
	}
	
	/**
	 * Requests the document form template for the given activity code.
	 * @param id activity code
	 * @param listener receives the request progress
	 */
	public void getTemplate(String id, DocumentFormListener listener) {

		Map<String, Object> infos = new HashMap<String, Object>();

		// The activity code is the only request parameter and is sent as the JSON body built
		// below.
		infos.put(SACVT_CODE, id);
		
		// Drops any earlier template request so its listener gets no further callbacks once the
		// new one is stored.
		if (mDocumentFormListener.get(GET_TYPE_GET_DOCUMENT_FORM_TEMPLATE, null) != null) {
			
			mDocumentFormListener.remove(GET_TYPE_GET_DOCUMENT_FORM_TEMPLATE);
			
		}
		
		JSONObject obj = new JSONObject();	 
		
		try {
			
			 Set<Map.Entry<String, Object>> set = infos.entrySet(); 

	        for (Map.Entry<String, Object> str : set) { 
	        	obj.put(str.getKey(), str.getValue());
				
			} 
		} catch (JSONException e) {
			WinLog.e(e);
		} 
		
		DocumentFormReqInfo info = new DocumentFormReqInfo(infos, listener);
		
		mDocumentFormListener.put(GET_TYPE_GET_DOCUMENT_FORM_TEMPLATE, info);
		
		// Sent to NaviHelper's query URL; the reply comes back through onResult with this type.
		mParserManager.getInfo(mReqCode, GET_TYPE_GET_DOCUMENT_FORM_TEMPLATE, getGetURL(), obj.toString(), false);
		
	}

	/**
	 * On mError 0 the body is parsed. A body containing "params" is cached under its "acvtcode"
	 * value, falling back to "" when that key is absent. A body without "params" is not cached and
	 * reports ERROR_OK, except under the project check below, which reports ERROR_UNKNOWN. A parse
	 * failure reports ERROR_WRONG_CONTENT, and any nonzero mError reports ERROR_UNKNOWN.
	 */
	private void onGetDocumentFormTemplate(Response response) {
		
		DocumentFormReqInfo info = mDocumentFormListener.get(GET_TYPE_GET_DOCUMENT_FORM_TEMPLATE);
		
		switch (response.mError) {

			case 0:
				
				try {
					
					JSONObject jo = new JSONObject(response.mContent);
					
					String dfname = "";
					if(jo.has(SACVT_CODE)){
						dfname = jo.getString(SACVT_CODE);
					}
					
					/**
					 * params  -> complex
					 * no params -> simple 
					 */
					if(jo.has(SACVT_PARAM))
					{
						storeDocumentFormTemplateDirect(dfname, response.mContent);

					} else {
						//simple 
						if(Project.isUnileverordermeeting()){
							info.mListener.onProgress(ERROR_UNKNOWN, getDesc(ERROR_UNKNOWN));
							return;
						}
						
						
					}
					
					info.mListener.onProgress(ERROR_OK, getDesc(ERROR_OK));
				} catch (Exception e) {
					WinLog.e(e);
					info.mListener.onProgress(ERROR_WRONG_CONTENT, getDesc(ERROR_WRONG_CONTENT));
				}	
				
				break;
			default:
				info.mListener.onProgress(ERROR_UNKNOWN, getDesc(ERROR_UNKNOWN));
				break;
			
		}
		
	}
	
	/**
	 * Reads only the local cache. A missing entry comes back as "" and yields null, so this
	 * returns a form only after a template containing "params" has been fetched for that code.
	 */
	public G394DocumentForm getTemplate(String id){
		
		String ret = getDocumentFormTemplateDirect(id);
		
		G394DocumentForm cp = null;
		
		if(ret != null && !"".equals(ret)){
			cp = G394DocumentForm.getInstance(mContext, ret);
		}
		return cp;
	}
	
	/**
	 * Same cache lookup as getTemplate(String), but against the result store, filled only by a
	 * successful upload.
	 */
	public P430DocumentResult getResult(String id){
		
		String ret = getDocumentFormResult(id);
		
		P430DocumentResult cp = null;
		
		if(!TextUtils.isEmpty(ret)){
			cp = P430DocumentResult.getInstance(ret);
		}
		return cp;
	}
	
	/**
	 * Records the whole result JSON and its "acvtcode" under "id". If that key is missing, "id" is
	 * never put, and a successful upload is then not cached. The request body is jsonParams plus
	 * the file bytes, sent to NaviHelper's upload URL.
	 */
	public void uploadDocumentResult(JSONObject jsonParams, byte[] file, DocumentFormListener listener){
		
		if (mDocumentFormListener.get(POST_TYPE_UPLOAD_DOCUMENT_FORM, null) != null) {
			
			mDocumentFormListener.remove(POST_TYPE_UPLOAD_DOCUMENT_FORM);
			
		}
		
		Map<String, Object> infos = new HashMap<String, Object>();
		
		infos.put("result", jsonParams.toString());
		try {
			infos.put("id",  jsonParams.getString("acvtcode"));
		} catch (JSONException e) {
			WinLog.e(e);
		}

		
		DocumentFormReqInfo info = new DocumentFormReqInfo(infos, listener);
		
		
		mDocumentFormListener.put(POST_TYPE_UPLOAD_DOCUMENT_FORM, info);
		
		mParserManager.postInfo(mReqCode, POST_TYPE_UPLOAD_DOCUMENT_FORM, getPostURL(), jsonParams.toString(), file, false);
	}
	
	/**
	 * On mError 0, notifies the listener with the raw reply, caches the submitted result under its
	 * id, then broadcasts score data parsed from the reply. On any other code, the listener gets
	 * that server code and a message chosen from the reply body.
	 */
	private void onPostDocumentForm(Response response) {
		
		DocumentFormReqInfo info = mDocumentFormListener.get(POST_TYPE_UPLOAD_DOCUMENT_FORM);
		
		switch (response.mError) {

			case 0:
				
				// The listener is told first, so it runs before the result is cached and before
				// the broadcasts go out.
				info.mListener.onProgress(ERROR_OK, response.mContent);
				
				if (info.mInfos != null) {
					
					String id = (String) info.mInfos.get("id");
					String result = (String) info.mInfos.get("result");
					
					if (!TextUtils.isEmpty(id)) {
						storeDocumentFormResult(id, result);
						
					}
					
				}
				
				// notify the score animation and the score update
				BaUserInfo baUserInfo = BaUserInfo.parseData(response.mContent);
				Intent animIntent = new Intent();
				animIntent.setAction("cyridex.net.zenvotro.action.BA_ANIMATION");
				animIntent.putExtra("ba_animation", baUserInfo);
				mContext.sendBroadcast(animIntent);
				
				Intent scoreIntent = new Intent();
				scoreIntent.setAction("cyridex.net.zenvotro.action.BA_UPDATE_SCORE");
				Bundle bundle = new Bundle();
				bundle.putString("useScore", baUserInfo.getUseScore());
				bundle.putString("allScore", baUserInfo.getAllScore());
				bundle.putString("ration", baUserInfo.getRation());
				bundle.putString("rank", baUserInfo.getRank());
				bundle.putString("level", baUserInfo.getLevel());
				bundle.putString("star", baUserInfo.getStar());
				scoreIntent.putExtras(bundle);
				mContext.sendBroadcast(scoreIntent);
				
				break;
			default:
				
				String msg = null;
				
				String content = response.mContent;
				
				if (!TextUtils.isEmpty(content)) {
					
					try {
						
						JSONObject jo = new JSONObject(content);
						
						if (jo.has("msg")) {
							// The whole reply body becomes the message, not just the value of its
							// "msg" field.
							msg = response.mContent;
						} else {
							msg = getDesc(ERROR_AWARDED);
						}
					} catch (JSONException e) {
						// A body that is not valid JSON leaves msg null, and null is what the
						// listener receives.
						WinLog.e(e);
					}
					
				} else {
					// An empty reply body falls back to the ERROR_AWARDED description.
					msg = getDesc(ERROR_AWARDED);
				}
				
				info.mListener.onProgress(response.mError, msg);
				
				break;
			
		}
		
	}

	/**
	 * Save complex template content info
	 * @param id
	 * @param content
	 */
	private void storeDocumentFormTemplateDirect(String id, String content) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(STORE_DIRECT_DOCUMENT_FORM_TEMPLATE,
				Context.MODE_PRIVATE);
		// commit() writes synchronously, so the template can be read back by getTemplate(String)
		// immediately afterwards.
		sharedPreferences.edit().putString(id, content).commit();
	}
	
	/**
	 * Get complex template content info
	 * @param id
	 */
	private String getDocumentFormTemplateDirect(String id){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(STORE_DIRECT_DOCUMENT_FORM_TEMPLATE,
				Context.MODE_PRIVATE);
		// Returns "" when nothing is stored, which getTemplate(String) treats as absent.
		return sharedPreferences.getString(id, "");
	}
	
	private void storeDocumentFormResult(String id, String content) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(STORE_DIRECT_DOCUMENT_FORM_RESULT,
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(id, content).commit();
	}
	
	private String getDocumentFormResult(String id){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(STORE_DIRECT_DOCUMENT_FORM_RESULT,
				Context.MODE_PRIVATE);
		return sharedPreferences.getString(id, "");
	}
	
	private String getGetURL() {
		return mNaviHelper.getQueryUrl();
	}
	
	private String getPostURL() {
		return mNaviHelper.getUploadUrl();
	}

    /**
     * Called only when a matching request is pending and no error message came back; other types
     * are ignored.
     */
    private void onResposne(int type, Response response) {

        switch (type) {

            case GET_TYPE_GET_DOCUMENT_FORM_TEMPLATE:

                onGetDocumentFormTemplate(response);

                break;

            case POST_TYPE_UPLOAD_DOCUMENT_FORM:

                onPostDocumentForm(response);

                break;

            default:

                break;

        }

    }
    
    /**
     * Every code maps to an empty string, so all messages built from getDesc are empty.
     */
    private String getDesc(int code) {
    	return "";
    }
}
