package net.zenvotro.wincrm.frame.action;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Started when the network comes back while no account is valid: fetches the navi when none is saved yet,
 * saves it and broadcasts GET_NAVI_COMPLETE, as the start screen does, then stops.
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
            stopSelf(startId);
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
                } else {
                    WinLog.t(TAG, "navi failed: " + errInfo);
                }
                stopSelf(startId);
            }
        });
        parser.getInfo(reqCode, -1, UtilsConfigProperties.getNaviAddress(), null, false);
        return START_NOT_STICKY;
    }
}
