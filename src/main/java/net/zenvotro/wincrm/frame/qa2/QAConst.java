package net.zenvotro.wincrm.frame.qa2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.naviengine.NaviExecuteCallback;
import net.zenvotro.component.resmgr.object.ResourceObjTitle;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.winbase.TempData;
import net.zenvotro.wincrm.R;

/**
 * Colours of the Q&amp;A lists, and the title bar of the answer page, taken from the Q&amp;A list
 * node that the list screens put in TempData under "qa_resourceobj" before they open it.
 */
public class QAConst {

    public static final int answeredColor = 0xFF388E3C;

    public static final int noanswerColor = 0xFFF57C00;

    /** Background of every second row. */
    public static final int evenColor = 0xFFF5F5F5;

    private static ResourceObjTitle getQaTitle() {
        Object obj = TempData.get("qa_resourceobj");
        return obj instanceof ResourceObject ? ((ResourceObject) obj).getTitle() : null;
    }

    /**
     * @return the list node's title, or the default Q&amp;A title
     */
    public static String getTitleCenter(Context context) {
        ResourceObjTitle title = getQaTitle();
        String center = title == null ? null : title.getCenterTitle();
        return TextUtils.isEmpty(center) ? context.getString(R.string.qa_title) : center;
    }

    /**
     * @return the title of the list node's right button, "" when it has none
     */
    public static String getTitleRightbtn(Context context) {
        ResourceObjTitle title = getQaTitle();
        return title == null ? "" : title.getRightTitle();
    }

    /**
     * Runs the list node's right button (the node that asks a question, or an execute node whose
     * work callback does) from activity.
     */
    public static void toNewQuestion(Activity activity, NaviExecuteCallback callback) {
        ResourceObjTitle title = getQaTitle();
        ArrayList<ResourceObject> rightObjs = title == null ? null : title.getRightObjs();
        if (rightObjs != null && !rightObjs.isEmpty()) {
            NaviEngine navi = new NaviEngine((ResourceObject) TempData.get("qa_resourceobj"), rightObjs.get(0), activity);
            navi.setNaviExecuteCallback(callback);
            navi.doAction();
        }
    }
}
