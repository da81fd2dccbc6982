/*
 * Stores incoming type-507 actions in the action table with a priority and an expiry date taken
 * from the action's extras. The expiry counts "period" days from today, or, for the two Pfizer
 * project variants, from the first child's birthday. For those variants, all 507 records are
 * deleted when there is no user, no child record or an empty child list. An action already run is
 * not stored again; only its unrun copies are removed.
 */
package net.zenvotro.wincrm.frame.action;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zenvotro.component.Project;
import net.zenvotro.component.usermgr.UserInfoWithChilds;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.winbase.action.ActionProcess;
import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.WinCRMApp;

import org.json.JSONException;
import org.json.JSONObject;

public class Action507Process extends ActionProcess {

    private static final String TAG = Action507Process.class.getSimpleName();

    private BaseDBOperator mBaseDBOperator;

    private WinUserManager mUserMgr;

    public Action507Process() {
        mBaseDBOperator = BaseDBOperator.getInstance(WinCRMApp.getApplication());
        mUserMgr = WinUserManager.getUserManager(WinCRMApp.getApplication());
    }

    @Override
    public int getType() {
        return 507;
    }

    @Override
    public boolean processAction(int actionType,
			ActionItemModel actionItem, Object data) {

    	boolean result = true;

        // Only type 507 is handled; any other type returns false without touching the table.
        if (actionType != getType()) {
            return false;
        }

        Calendar c = Calendar.getInstance();

        // for special projects: pfizer, the period starts at the first child's birthday
        if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
        	if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
                WinUserInfo user = mUserMgr.getUserInfo();
                if (user == null) {
                    deleteAll(actionType);
                    return result;
                }
                
                UserInfoWithChilds uwc = mUserMgr.getUserChild();
                if (uwc == null) {
                    deleteAll(actionType);
                    return result;
                }
                
                List<UserInfoWithChilds.Child> childs = uwc.getChilds();
                if (childs != null && !childs.isEmpty()) {
                    // Only the first child's birthday, parsed as yyyy-MM-dd, starts the period.
                    UserInfoWithChilds.Child child = childs.get(0);
                    c.setTime(UtilsDate.stringtoDate(child.getBirthday(), "yyyy-MM-dd"));
                    doProcess(actionItem, actionType, c);
                } else {
                    deleteAll(actionType);
                }
            }
        } else {
        	doProcess(actionItem, actionType, c);
        }

        return result;
    }

    private void doProcess(ActionItemModel actionItem, int actionType, Calendar c) {
        // An action already run (exe > 0) is not saved again; only its unrun rows are removed, so
        // the run history is kept.
        if (isActionExed(actionType, actionItem.mActionId)) {
            String where = "type=? and actionId=? and exe=0";
            String[] args = {Integer.toString(actionType), actionItem.mActionId};
            mBaseDBOperator.deleteActionRecord(where, args);
        } else {
            String where = "type=? and actionId=?";
            String[] args = {Integer.toString(actionType), actionItem.mActionId};
            // Any earlier rows for this action id are removed first, so saving leaves a single
            // record.
            mBaseDBOperator.deleteActionRecord(where, args);

            if (!TextUtils.isEmpty(actionItem.mStringExtras)) {
                try {
                    // Each key of the JSON extras string is copied into mExtras as a string, and a
                    // parse error is logged without stopping the save.
                    JSONObject obj = new JSONObject(actionItem.mStringExtras);
                    Iterator<?> iter = obj.keys();
                    while (iter.hasNext()) {
                        String key = (String)iter.next();
                        actionItem.mExtras.put(key, obj.getString(key));
                    }
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }

            Map<String, String> extras = actionItem.mExtras;
            if (extras != null) {
                if (extras.containsKey("order")) {
                    actionItem.mPriority = Integer.parseInt(extras.get("order"));
                }
                if (extras.containsKey("period")) {
                    // With a period of 30, the calendar moves 30 days past the start date before
                    // it is formatted as yyyyMMdd for mExpiryDate.
                    int period = Integer.parseInt(extras.get("period"));
                    c.add(Calendar.DATE, period);
                    actionItem.mExpiryDate = UtilsDate.getyyyyMMdd(c.getTimeInMillis());
                }
            }

            saveAction(actionItem);
        }
    }

    private void deleteAll(int actionType) {
        String where = "type=?";
        String[] args = {Integer.toString(actionType)};
        mBaseDBOperator.deleteActionRecord(where, args);
    }

    private void saveAction(ActionItemModel model) {
        mBaseDBOperator.addActionRecord(model);
    }

    /**
     * True when any row for this type and id has exe > 0. Query errors are logged and count as not
     * run, and the cursor is closed in every case.
     */
    private boolean isActionExed(int type, String id) {
        Cursor cs = null;
        try {
            String selection = "type=? and actionId=? and exe>0";
            String[] selectionArgs = {Integer.toString(type), id};
            cs = mBaseDBOperator
                    .getActionRecord(null, selection, selectionArgs, null, null, null);
            if (cs.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            WinLog.e(getClass().getSimpleName(), "getAction error:" + e.getMessage());
        } finally {
        	UtilsClose.close(cs);
        }
        return false;
    }

    @Override
    public int getPriority() {
        return 50;
    }
}
