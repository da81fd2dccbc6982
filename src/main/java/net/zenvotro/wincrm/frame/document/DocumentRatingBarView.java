/*
 * Shows a rating bar whose star count comes from the item's value length, and reports the chosen
 * whole number of stars as the answer's itemvalue, written as a string. setValue reads that
 * itemvalue back as an int, so a stored "3" shows three stars.
 */
package net.zenvotro.wincrm.frame.document;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.RatingBar;
import android.widget.TextView;

import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rating form item in whole stars (5 unless the item's value length says otherwise). The answer
 * is the number of stars in "itemvalue"; no star is no answer.
 */
public class DocumentRatingBarView extends DocumentBaseView<DocumentFormItem> {

    private TextView mNameLabel;

    private RatingBar mRatingBar;

    public DocumentRatingBarView(Activity context, DocumentFormItem obj) {
        super(context, obj);
    }

    @Override
    protected void initView() {
        mInflater = LayoutInflater.from(getContext());
        mLayoutView = mInflater.inflate(R.layout.component_wgt_dcmt_rating_layout, this);
        mNameLabel = (TextView) mLayoutView.findViewById(R.id.label_name);
        mRatingBar = (RatingBar) mLayoutView.findViewById(R.id.ratingbar);

        mNameLabel.setText(mObj.getName());
        mRatingBar.setNumStars(mObj.getValueLen() > 0 ? mObj.getValueLen() : 5);
        // A step of 1 keeps the rating whole, so the int cast in getValue drops nothing.
        mRatingBar.setStepSize(1);
        // Read-only items become an indicator, which displays the rating but takes no touch input.
        mRatingBar.setIsIndicator(mObj.isReadOnly());
    }

    @Override
    protected JSONObject getValue() {
        int stars = (int) mRatingBar.getRating();
        // Zero stars is reported as no answer, the same as an untouched bar.
        if (stars == 0) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("itemkey", mObj.getKey());
            json.put("itemname", mObj.getName());
            json.put("itemtype", mObj.getTypeString(mObj.getType()));
            json.put("itemdatatype", mObj.getDataTypeString(mObj.getDatatype()));
            json.put("itemvalue", String.valueOf(stars));
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return json;
    }

    @Override
    protected void setValue(JSONObject js) {
        // optInt gives 0 when itemvalue is missing or not a number, which empties the bar, the
        // same as clearValue.
        mRatingBar.setRating(js.optInt("itemvalue"));
    }

    @Override
    protected String getQuestionLable() {
        return mNameLabel.getText().toString();
    }

    @Override
    protected boolean isRequired() {
        return mObj.getRequired();
    }

    @Override
    protected void clearValue() {
        mRatingBar.setRating(0);
    }
}
