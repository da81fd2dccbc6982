/*
 * Takes score results from a Cordova page and sends them on as three broadcasts. Entries from
 * index 1 onward are parsed into ScoreData and sent inside a BaUserInfo for the animation
 * broadcast. An update-complete broadcast carries the host activity's tree code. When the array is
 * non-empty, index 0 supplies six score fields for an update-score broadcast. mActivity is cast to
 * ResourceDownloaderBaseActivity, so the host must be that type.
 */
package net.zenvotro.winwebaction.webaction;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.libadapter.wincordova.CordovaCallback;
import net.zenvotro.component.libadapter.winjsbridge.CallBackFunction;
import net.zenvotro.component.libadapter.winwebaction.BaseWebAction;
import net.zenvotro.component.protocol.datamodle.ScoreData;
import net.zenvotro.component.usermgr.BaUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getBAScoreSuccess extends BaseWebAction {

    private final static String TAG = getBAScoreSuccess.class.getSimpleName();

    @Override
    public boolean cordova (JSONArray args, CordovaCallback cordovacallback)
            throws JSONException {

        BaUserInfo baUserInfo = new BaUserInfo();
        List<ScoreData> scoreDataList = new ArrayList<ScoreData>();
        // Starts at 1 because index 0 holds the summary object read below. An array of one entry
        // yields an empty list.
        for(int i=1;i<args.length();i++){
            scoreDataList.add(ScoreData.parseScoreData(args.getJSONObject(i)));
        }
        baUserInfo.setScoreDataList(scoreDataList);
        //send broadcast to send animation intent
        Intent intent = new Intent();
        intent.setAction("cyridex.net.zenvotro.action.BA_ANIMATION");
        intent.putExtra("ba_animation", baUserInfo);
        mActivity.sendBroadcast(intent);

        //send update complete intent with the current tree code
        Intent it = new Intent();
        it.setAction("cyridex.net.zenvotro.action.BA_UPDATE_COMPLETE");
        // The cast throws ClassCastException if the host activity is not a
        // ResourceDownloaderBaseActivity.
        it.putExtra("treecode", ((ResourceDownloaderBaseActivity) mActivity).getTreeCode());
        mActivity.sendBroadcast(it);

        // An empty array still sends the first two broadcasts, but not this one.
        if(args.length()>0) {
            JSONObject jsonObject = args.getJSONObject(0);

            Intent intent11 = new Intent();
            intent11.setAction("cyridex.net.zenvotro.action.BA_UPDATE_SCORE");
            Bundle bundle = new Bundle();
            // getString throws JSONException if any of the six keys is missing, and by then the
            // first two broadcasts have already gone out.
            bundle.putString("useScore", jsonObject.getString("useScore"));
            bundle.putString("allScore", jsonObject.getString("allScore"));
            bundle.putString("ration", jsonObject.getString("ration"));
            bundle.putString("rank", jsonObject.getString("rank"));
            bundle.putString("level", jsonObject.getString("level"));
            bundle.putString("star", jsonObject.getString("star"));
            intent11.putExtras(bundle);

            mActivity.sendBroadcast(intent11);
        }
        return true;
    }

    @Override
    public boolean jsbridge(String data, CallBackFunction jsbridgecallback) throws Exception {
        return false;
    }
}
