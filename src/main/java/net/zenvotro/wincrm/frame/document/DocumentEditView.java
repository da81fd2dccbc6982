/*
 * A labelled text field for one edit item of a document form, built from a DocumentFormItem when
 * the base constructor calls initView. The item's data type picks the keyboard, its value length
 * caps the text, its value is the starting text, and read-only items are disabled. getValue wraps
 * the trimmed text in a JSON answer carrying the item's key, name, and type and data type names.
 * setValue restores only itemvalue, and clearValue empties the field.
 */
package net.zenvotro.wincrm.frame.document;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text form item. The answer is the trimmed text in "itemvalue"; empty text is no answer.
 */
public class DocumentEditView extends DocumentBaseView<DocumentFormItem> {

    /** Input types by data type: text, number, phone, email. */
    private static final int[] INPUT_TYPES = {InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER,
            InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS};

    private TextView mNameLabel;

    private EditText mEdit;

    /**
     * initView runs inside super, before this class's own field initializers run, so mNameLabel
     * and mEdit must not be given initializers or they would be reset after the views are found.
     */
    public DocumentEditView(Activity context, DocumentFormItem obj) {
        super(context, obj);
    }

    @Override
    protected void initView() {
        mInflater = LayoutInflater.from(getContext());
        mLayoutView = mInflater.inflate(R.layout.component_wgt_dcmt_edit_layout, this);
        mNameLabel = (TextView) mLayoutView.findViewById(R.id.label_name);
        mEdit = (EditText) mLayoutView.findViewById(R.id.edit_value);

        mNameLabel.setText(mObj.getName());
        // getDatatype is never below 0, because an unknown data type reads as text, and it follows
        // the same order as DATA_TYPES; for example, 2 gives the phone keyboard.
        mEdit.setInputType(INPUT_TYPES[mObj.getDatatype()]);
        // A length of 0 or less, which is what a missing itemvaluelen reads as, leaves the field
        // unlimited.
        if (mObj.getValueLen() > 0) {
            mEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mObj.getValueLen())});
        }
        mEdit.setText(mObj.getValue());
        if (mObj.isReadOnly()) {
            mEdit.setEnabled(false);
        }
    }

    @Override
    protected JSONObject getValue() {
        String text = mEdit.getText().toString().trim();
        // Text made only of spaces trims to empty and gives null, the base class's "no answer".
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("itemkey", mObj.getKey());
            json.put("itemname", mObj.getName());
            // Type and data type go back as names; for example, data type 1 is sent as "number".
            json.put("itemtype", mObj.getTypeString(mObj.getType()));
            json.put("itemdatatype", mObj.getDataTypeString(mObj.getDatatype()));
            json.put("itemvalue", text);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return json;
    }

    @Override
    protected void setValue(JSONObject js) {
        // optString gives "" when itemvalue is absent, so such a draft empties the field.
        mEdit.setText(js.optString("itemvalue"));
    }

    @Override
    protected String getQuestionLable() {
        // This returns the label as shown, which initView set from the item name.
        return mNameLabel.getText().toString();
    }

    @Override
    protected boolean isRequired() {
        return mObj.getRequired();
    }

    @Override
    protected void clearValue() {
        mEdit.setText("");
    }
}
