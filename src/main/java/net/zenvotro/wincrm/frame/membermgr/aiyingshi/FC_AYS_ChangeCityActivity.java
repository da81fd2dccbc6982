/*
 * Lets the user pick a city from WinProtocol396. onCreate sets up an empty name adapter and calls
 * loadCities, which sends the request with a progress dialog. On a zero error code, loadCities
 * appends each AreaCity and its name to two parallel lists. The row click looks up the tapped city
 * by position and hands it back to the caller.
 */
package net.zenvotro.wincrm.frame.membermgr.aiyingshi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.common.BaseWinstatActivity;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.areas.AreaCity;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocol396;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.wincrm.R;

/**
 * Lists the cities of protocol 396; the one tapped is returned with RESULT_OK as the extra
 * "expandablecitiesactivity.selected.city" (an AreaCity).
 */
public class FC_AYS_ChangeCityActivity extends BaseWinstatActivity {

    /**
     * This list is kept parallel to mAdapter: entry i is the city whose name is row i. The two
     * must always be appended together, or a tap would return the wrong city.
     */
    private final List<AreaCity> mCities = new ArrayList<AreaCity>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_mmbr_ays_city_layout);

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.fc_personal_info_change_city));
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(FC_AYS_ChangeCityActivity.this);
            }
        });

        ListView list = (ListView) findViewById(R.id.ays_city_list);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The city is found by row position, which depends on the parallel order kept in
                // loadCities. putExtra compiles only because AreaCity is Serializable or
                // Parcelable.
                setResult(RESULT_OK, new Intent().putExtra("expandablecitiesactivity.selected.city",
                        mCities.get(position)));
                NaviEngine.doJumpBack(FC_AYS_ChangeCityActivity.this);
            }
        });
        loadCities();
    }

    private void loadCities() {
        showProgressDialog();
        // This is final so the reply handler can read the parsed cities back from the same
        // protocol object.
        final WinProtocol396 protocol = new WinProtocol396(this, false);
        protocol.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int type, final Response response, String msg) {
                new ForeTask() {
                    @Override
                    public void onFore() {
                        hideProgressDialog();
                        // On an error the list stays empty and the page stays open behind the
                        // toast.
                        if (response.mError != 0) {
                            WinToast.show(FC_AYS_ChangeCityActivity.this,
                                    ErrorInfoConstants.getErrMsg(response.mError));
                            return;
                        }
                        // getCities() returns a map, so the rows follow the iteration order of its
                        // values().
                        for (AreaCity city : protocol.getCities().values()) {
                            mCities.add(city);
                            mAdapter.add(city.getName());
                        }
                    }
                }.start();
            }
        });
        protocol.sendRequest(true);
    }
}
