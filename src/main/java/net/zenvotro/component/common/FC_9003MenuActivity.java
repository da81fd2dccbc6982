package net.zenvotro.component.common;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;

/**
 * FC_9003: the long-press menu that FC_9003MenuHelper opens for a list item. Its rows are the node's children; an
 * execute row is handed back to the helper with the item's key from "bundledata", and the menu closes.
 */
public class FC_9003MenuActivity extends ResourceDownloaderBaseActivity {

    private ListView mListView;

    private final List<ResourceObject> mItems = new ArrayList<ResourceObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListView = new ListView(this);
        setContentView(mListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NaviEngine navi = new NaviEngine(mResObj, mItems.get(position), mActivity);
                navi.setNaviExecuteCallback(mExecutor);
                navi.doAction();
            }
        });
    }

    @Override
    protected void onResourceDownloadSuccess() {
        List<String> names = new ArrayList<String>();
        mItems.clear();
        for (String tc : mResObj.getAllChilds()) {
            try {
                ResourceObject ro = ResourceObject.get(tc);
                mItems.add(ro);
                names.add(ro.getResData().getName());
            } catch (TreeCodeRecord.NotExistInDBException e) {
                WinLog.e(e);
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void updateCurrentView() {
    }

    @Override
    protected void onExecuteAction(ResourceObject obj) {
        Bundle bundle = getIntent().getBundleExtra("bundledata");
        FC_9003MenuHelper.getInstance().onMenuPressed(bundle.getString(FC_9003MenuHelper.INTENT_KEY_KEY),
                obj.getAction().getExecuteType());
        finish();
    }
}
