package net.zenvotro.wincrm.frame.action;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zenvotro.component.protocol.p3xx.WinProtocol301;
import net.zenvotro.winbase.action.ActionProcess;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.protocol.WinProtocol300;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * The sync: started by the sync broadcast (SyncReceiver) and when the network comes back while no account is
 * valid. Fetches the navi when none is saved yet, saves it and broadcasts GET_NAVI_COMPLETE, as the start screen
 * does; then caches the 301 reply for the upgrade check on entry and, with a valid account, hands this account's
 * pending server actions (300) to the process of their type, in priority order; then stops.
 */
public class NaviActionService extends Service {

    private static final String TAG = NaviActionService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final NaviHelper naviHelper = NaviHelper.getInstance(this);
        if (!UtilsCollections.isEmpty(naviHelper.getAllNaviAddrs())) {
            sync(startId);
            return START_NOT_STICKY;
        }
        final ParserManager parser = ParserManager.getInstance(this);
        final int reqCode = ParserManager.getReqCode();
        parser.addListener(reqCode, new IParserListener() {
            @Override
            public void onResult(int type, int code, Response response, String errInfo) {
                parser.removeListener(reqCode);
                if (errInfo == null && response.mError == 0) {
                    naviHelper.saveNaviModel(response.mContent);
                    LocalBroadcastManager.getInstance(NaviActionService.this)
                            .sendBroadcast(new Intent("GET_NAVI_COMPLETE"));
                    sync(startId);
                } else {
                    WinLog.t(TAG, "navi failed: " + errInfo);
                    stopSelf(startId);
                }
            }
        });
        parser.getInfo(reqCode, -1, UtilsConfigProperties.getNaviAddress(), null, false);
        return START_NOT_STICKY;
    }

    private void sync(final int startId) {
        new WinProtocol301(this).sendRequest(false);
        final WinProtocol300 p300 = new WinProtocol300(this);
        p300.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int type, Response response, String msg) {
                process(p300.getActions());
                stopSelf(startId);
            }
        });
        p300.sendRequest(true);
    }

    /** Hands each action to the process registered for its type, the processes of higher priority first. */
    private void process(List<ActionItemModel> actions) {
        final SparseArray<ActionProcess> processes = new SparseArray<ActionProcess>();
        ActionProcess notice = new Action501502503Process();
        for (int type = 501; type <= 503; type++) {
            processes.put(type, notice);
        }
        ActionProcess reminder = new Action507Process();
        processes.put(reminder.getType(), reminder);

        List<ActionItemModel> known = new ArrayList<ActionItemModel>();
        for (ActionItemModel action : actions) {
            if (processes.get(action.mType) != null) {
                known.add(action);
            } else {
                WinLog.t(TAG, "no process for action type " + action.mType);
            }
        }
        Collections.sort(known, new Comparator<ActionItemModel>() {
            @Override
            public int compare(ActionItemModel a, ActionItemModel b) {
                return processes.get(b.mType).getPriority() - processes.get(a.mType).getPriority();
            }
        });
        for (ActionItemModel action : known) {
            processes.get(action.mType).processAction(action.mType, action, null);
        }
    }
}
