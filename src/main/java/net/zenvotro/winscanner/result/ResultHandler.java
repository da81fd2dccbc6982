package net.zenvotro.winscanner.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Shows one decoded code by its kind: a title naming the kind (with the barcode format when the
 * raw result is kept) and the parsed contents, line by line.
 */
public abstract class ResultHandler {

    private final Activity mActivity;
    private final ParsedResult mResult;
    private final Result mRawResult;
    private final int mTitleId;

    ResultHandler(Activity activity, ParsedResult result, Result rawResult, int titleId) {
        mActivity = activity;
        mResult = result;
        mRawResult = rawResult;
        mTitleId = titleId;
    }

    /**
     * E.g. "电话", or "商品条码 EAN_13" for a handler given the raw result.
     */
    public String getDisplayTitle() {
        String title = mActivity.getString(mTitleId);
        return mRawResult == null ? title : title + " " + mRawResult.getBarcodeFormat();
    }

    public CharSequence getDisplayContents() {
        return mResult.getDisplayResult().replace("\r", "");
    }

    final Activity getActivity() {
        return mActivity;
    }

    final ParsedResult getResult() {
        return mResult;
    }
}
