/*
 * Builds one radio button per option of the item, in option order, and turns the checked button
 * back into its option by the button's position in the group. getValue and setValue share the
 * option id: getValue writes it as both itemkey and itemvalue of the single entry, and setValue
 * selects the option whose id equals that itemvalue, so a saved answer restores the same choice.
 */
package net.zenvotro.wincrm.frame.document;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-choice form item. The answer has the chosen option as the one entry of "itemoptions",
 * in the shape DocumentCheckView uses. The buttons are the group's children in option order.
 */
public class DocumentRadioView extends DocumentBaseView<DocumentFormItem> {

    private TextView mNameLabel;

    private RadioGroup mRadioGroup;

    public DocumentRadioView(Activity context, DocumentFormItem obj) {
        super(context, obj);
    }

    @Override
    protected void initView() {
        mInflater = LayoutInflater.from(getContext());
        mLayoutView = mInflater.inflate(R.layout.component_wgt_dcmt_radio_layout, this);
        mNameLabel = (TextView) mLayoutView.findViewById(R.id.label_name);
        mRadioGroup = (RadioGroup) mLayoutView.findViewById(R.id.radiogroup);

        mNameLabel.setText(mObj.getName());
        List<DocumentFormItem.OptionItem> options = mObj.getOptions();
        for (int i = 0; i < options.size(); i++) {
            RadioButton rb = new RadioButton(getContext());
            // Each button needs an id of its own so that the group's check and
            // getCheckedRadioButtonId can address it; generated ids keep the buttons from clashing
            // with the layout's ids.
            rb.setId(View.generateViewId());
            rb.setText(options.get(i).mName);
            // Read-only items still show every option, but the user cannot change the choice.
            rb.setEnabled(!mObj.isReadOnly());
            mRadioGroup.addView(rb);
        }
    }

    @Override
    protected JSONObject getValue() {
        int checked = mRadioGroup.getCheckedRadioButtonId();
        if (checked == View.NO_ID) {
            return null;
        }
        // The child index equals the option index because initView added exactly one button per
        // option and nothing else to the group; for example, the third button checked gives
        // options.get(2).
        DocumentFormItem.OptionItem item = mObj.getOptions().get(mRadioGroup.indexOfChild(findViewById(checked)));
        JSONObject json = new JSONObject();
        try {
            JSONObject opt = new JSONObject();
            opt.put("itemkey", item.mId);
            opt.put("itemname", item.mName);
            opt.put("itemdesc", item.mDesc);
            opt.put("itemvalue", item.mId);

            json.put("itemkey", mObj.getKey());
            json.put("itemname", mObj.getName());
            json.put("itemtype", mObj.getTypeString(mObj.getType()));
            json.put("itemdatatype", mObj.getDataTypeString(mObj.getDatatype()));
            json.put("itemoptions", new JSONArray().put(opt));
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return json;
    }

    @Override
    protected void setValue(JSONObject js) {
        JSONArray jsa = js.optJSONArray("itemoptions");
        JSONObject option = jsa == null ? null : jsa.optJSONObject(0);
        if (option != null) {
            List<DocumentFormItem.OptionItem> options = mObj.getOptions();
            for (int i = 0; i < options.size(); i++) {
                // When no option id matches, or the answer has no option, the current selection is
                // left as it is rather than cleared.
                if (options.get(i).mId.equals(option.optString("itemvalue"))) {
                    mRadioGroup.check(mRadioGroup.getChildAt(i).getId());
                    break;
                }
            }
        }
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
        mRadioGroup.clearCheck();
    }
}
