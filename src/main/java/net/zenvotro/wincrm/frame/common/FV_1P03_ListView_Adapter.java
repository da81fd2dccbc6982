package net.zenvotro.wincrm.frame.common;

import android.content.Context;

import net.zenvotro.wincrm.R;

/**
 * The rows of FV_1P00_ListView_Adapter with the image across the whole row above the texts (the
 * host loads each node's sub image for it).
 */
public class FV_1P03_ListView_Adapter extends FV_1P00_ListView_Adapter {

    public FV_1P03_ListView_Adapter(Context context, BitmapLoader bitmapLoader, BgImageLoader bgImageLoader) {
        super(context, bitmapLoader, bgImageLoader, R.layout.wincrm_item_cmmn_1p03_layout);
    }
}
