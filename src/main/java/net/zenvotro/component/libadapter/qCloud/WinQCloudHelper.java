/*
 * Starts the video player activity for an M286Response item, sending it through NaviEngine instead
 * of calling startActivity directly.
 */
package net.zenvotro.component.libadapter.qCloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.p2xx.modle.M286Response;
import net.zenvotro.winbase.proguard.WinUnProguard;

public class WinQCloudHelper extends WinUnProguard{
    
    public static void toPlayerActivity(M286Response mM286Item, String mPlayRecordId, Activity mActivity) {
        Intent mIntent = new Intent();
        // The player is named by a string, so this class compiles without it. The item travels as
        // a Parcelable under videoItem and the record id under playRecordId.
        mIntent.setClassName(mActivity, "net.zenvotro.qcloudsdk.qvodplayer.QVodPlayerActivity");
        Bundle b = new Bundle();
        b.putParcelable("videoItem", mM286Item);
        b.putString("playRecordId", mPlayRecordId);
        mIntent.putExtras(b);
        NaviEngine.doJumpForward(mActivity, mIntent);
    }
}
