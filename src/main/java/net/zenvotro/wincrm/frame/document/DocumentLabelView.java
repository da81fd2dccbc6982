/*
 * Shows a form item's name and, when it has one, its value, both read once from the item when the
 * view is built. As an answer it contributes nothing: getValue returns null, setValue and
 * clearValue do nothing, and only the name is reported as the question label.
 */
package net.zenvotro.wincrm.frame.document;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.zenvotro.wincrm.R;

import org.json.JSONObject;

/**
 * Read-only form item: a heading and its text. It gives no answer and is never required.
 */
public class DocumentLabelView extends DocumentBaseView<DocumentFormItem> {

    private TextView mNameLabel;

    public DocumentLabelView(Activity context, DocumentFormItem obj) {
        super(context, obj);
    }

    @Override
    protected void initView() {
        mInflater = LayoutInflater.from(getContext());
        mLayoutView = mInflater.inflate(R.layout.component_wgt_dcmt_label_layout, this);
        mNameLabel = (TextView) mLayoutView.findViewById(R.id.label_name);
        TextView value = (TextView) mLayoutView.findViewById(R.id.label_value);

        mNameLabel.setText(mObj.getName());
        value.setText(mObj.getValue());
        // An empty or null value hides the value line entirely, so only the heading takes space.
        value.setVisibility(TextUtils.isEmpty(mObj.getValue()) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected JSONObject getValue() {
        return null;
    }

    @Override
    protected void setValue(JSONObject js) {
    }

    @Override
    protected String getQuestionLable() {
        return mNameLabel.getText().toString();
    }

    @Override
    protected boolean isRequired() {
        return false;
    }

    @Override
    protected void clearValue() {
    }
}
