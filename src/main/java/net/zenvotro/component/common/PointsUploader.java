/*
 * Keeps point records waiting to be uploaded as JSON strings in a shared SerialSet table and sends
 * all of them in one WinProtocol429 request. addUploadTask and removeTask edit the queue, and
 * count reads its size. uploadAllTasks snapshots the queue and builds the request; its result
 * callback removes the sent strings and updates scan status records. How success is judged and
 * which records are updated depends on Project.isGskedp().
 */
package net.zenvotro.component.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.db.ScanDBOperator;
import net.zenvotro.component.protocol.datamodle.M429ResponseItem;
import net.zenvotro.component.protocol.datamodle.M429Result;
import net.zenvotro.component.protocol.datamodle.M429UserPoint;
import net.zenvotro.component.protocol.p4xx.WinProtocol429;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.sql.SerialSet;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.winif.SyncCallback;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointsUploader {

    public final static String DB = "points";
    public final static String TAB_TASK = "points_task";
    private static final String SCAN_CODE_STATUS_SUCESS="0";
   
    /**
     * One instance serves every static method; each method selects TAB_TASK before use, so none
     * relies on whichever table the shared set last used.
     */
    public static final SerialSet taskSet = new SerialSet(WinBase.getApplication(), DB, TAB_TASK);
    
    public static void addUploadTask(M429UserPoint p) {
        taskSet.useTable(TAB_TASK);
        // Points are stored as their toJson string, and removeTask passes the same form.
        taskSet.add(p.toJson());
    }
    
    public static void removeTask(M429UserPoint p) {
        taskSet.useTable(TAB_TASK);
        taskSet.remove(p.toJson());
    }
    
    public static int count() {
        taskSet.useTable(TAB_TASK);
        // Loads every stored entry just to count them.
        List<String> all = taskSet.getAll();
        return all.size();
    }
    
    public static void uploadAllTasks(final SyncCallback callback, final Context context) {
        
        
        taskSet.useTable(TAB_TASK);
        List<String> all = taskSet.getAll();
        
        // With nothing queued, no request is made and the callback still reports success with an
        // empty string.
        if (all.isEmpty()) {
            WinLog.t("no points need sync.");
            if (callback != null) {
                callback.onResult(true, "");
            }
            
            return;
        }
        
        final WinProtocol429 proto = new WinProtocol429();
        // The request carries exactly the entries read into all. Points queued while it is in
        // flight are not in it, and they stay queued after the callback removes the sent strings.
        for (String s : all) {
            M429UserPoint p = new M429UserPoint();
            p.fromJson(s);
            proto.addPoint(p);
        }
        
        proto.setCallback(new WinProtocolBase.onResultCallback() {
            
            @Override
            public void onProtocolResult(int code, Response response, String userData) {
                M429Result result = proto.getResult();
                WinLog.t("sync points result ", Boolean.toString(result.success));
                if(Project.isGskedp()){
                	// For this project success follows response.mError rather than the parsed
                	// result, so the flag is overwritten here.
                	if(response.mError == 0){
	                	try {
	                		result.success = true;
	                		ArrayList<M429ResponseItem> resultList = new ArrayList<M429ResponseItem>();
	                		JSONObject jobj = new JSONObject(response.mContent);
	                		JSONArray jary = jobj.getJSONArray("items");
	                		if(jary != null){
	                		int len = jary.length();
	                			for (int i = 0; i < len; i++) {
	        						JSONObject jobj_item = jary.getJSONObject(i);
	        						M429ResponseItem item = new M429ResponseItem();
	        						// Fields that are absent or null in the reply stay at their
	        						// defaults.
	        						if(!jobj_item.isNull("actid")){
	        							item.actid = jobj_item.optString("actid");
	        						}
	        						
	        						if(!jobj_item.isNull("itemid")){
	        							item.itemid= jobj_item.optString("itemid");
	        						}
	        						
	        						if(!jobj_item.isNull("status")){
	        							item.status = jobj_item.optString("status");
	        						}
	        						
	        						if(!jobj_item.isNull("userid")){
	        							item.userid = jobj_item.optString("userid");
	        						}
	        						// Duplicate items are dropped using M429ResponseItem's equals.
	        						if(!resultList.contains(item)){
	        							resultList.add(item);
	        						}	
	        					}
	                		}
	                		// The sent entries are removed from the queue before any scan record is updated.
	                		taskSet.useTable(TAB_TASK);
	                		for (String s : all) {
	                			taskSet.remove(s);
	                		}
	                		if(!UtilsCollections.isEmpty(resultList)){
	                			ScanDBOperator mDBOperator = ScanDBOperator.getInstance(WinBase.getApplication());
								for(M429ResponseItem item : resultList){
									// Records whose stored state is already "0" keep it; others
									// take the status the server returned for that item id.
									if(!SCAN_CODE_STATUS_SUCESS.equals(
											mDBOperator.getRecordStateByCode(item.itemid))){
										mDBOperator.updateRecord(item.itemid, item.status);
									}
								}
				            }
	                	} catch (Exception ex) {
	                		// Any failure is logged and success stays true. Sent entries are
	                		// removed only if the failure came after the removal loop.
	                		WinLog.e(ex);
	                	}
                	}else{
                		result.success = false;
                	}
                }else{
                	// For other projects, a successful upload removes the sent entries from the queue and
                	// marks each sent point's content as "0".
                	if (result.success) {
    		            taskSet.useTable(TAB_TASK);
    		            for (String s : all) {
    		            	taskSet.remove(s);
    		            }
    		            for (M429UserPoint p : proto.points) {
    		            	// Points without a content id have no scan record to update.
    		            	if(TextUtils.isEmpty(p.contentId)){
    		            		continue;
    		            	}
    		            	// Each record object opens the current user's scan table.
    		            	ScanResultRecod recod = new ScanResultRecod(context);
    		            	recod.scanRecoderToDB(p.contentId, SCAN_CODE_STATUS_SUCESS);
    		            }
    		        }
                }
                
                if (callback != null) {
                    // The callback gets the final flag and the userData passed back by the
                    // protocol.
                    callback.onResult(result.success, userData);
                }
            }
        });
        
        proto.sendRequest(true);
    }
}
