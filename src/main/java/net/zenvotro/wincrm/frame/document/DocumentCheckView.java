/*
 * Renders a form item as a titled group of check boxes, one per option, and converts the selection
 * to and from the item JSON that DocumentContainer collects and restores. Each box carries its
 * option id as a tag. The box's change listener adds or removes that id in mValues, so the list
 * follows what is checked. setValue and clearValue only toggle boxes and rely on that listener to
 * update mValues. getValue reads mValues and looks each id up in the item's options to build the
 * result.
 */
package net.zenvotro.wincrm.frame.document;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentCheckView extends DocumentBaseView<DocumentFormItem> {

    @SuppressWarnings("unused")
    private static final String TAG = DocumentCheckView.class.getSimpleName();

    private TextView mNameLabel;

    private LinearLayout mCheckPanel;

    /**
     * Boxes keyed by option position 0 to n-1, so clearValue and setValue can fetch them with
     * get(i); it is left unset when the item has no options.
     */
    private SparseArray<CheckBox> mOptionsArray;

    /**
     * Ids of the checked options in the order they were checked, without duplicates; getValue
     * builds its answer from this list.
     */
    private ArrayList<String> mValues;

    public DocumentCheckView(Activity context, DocumentFormItem obj) {
        super(context, obj);
    }

    @Override
    protected void initView() {
        mInflater = LayoutInflater.from(getContext());
        mLayoutView = mInflater.inflate(R.layout.component_wgt_dcmt_check_layout, this);
        mNameLabel = (TextView) mLayoutView.findViewById(R.id.label_name);
        mCheckPanel = (LinearLayout) mLayoutView.findViewById(R.id.checkpanel);

        mNameLabel.setText(mObj.getName());
        this.mValues = new ArrayList<String>();

        List<DocumentFormItem.OptionItem> options = mObj.getOptions();
        if (!UtilsCollections.isEmpty(options)) {
            mOptionsArray = new SparseArray<CheckBox>();
            int n = options.size();
            for (int i = 0 ; i < n ; i++) {
                DocumentFormItem.OptionItem option = options.get(i);
                CheckBox cb = (CheckBox) mInflater.inflate(R.layout.component_wgt_dcmt_checkbox_layout, null);
                cb.setText(option.mName);
                // The tag holds the option id; the listener and setValue read it back to tie a box
                // to its option.
                cb.setTag(option.mId);
                // mValues was just created empty, so every box starts unchecked here; saved
                // answers are applied later through setValue.
                cb.setChecked(this.mValues.contains(option.mId));
                cb.setEnabled(!mObj.isReadOnly());
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        WinLog.t("the cb is checked: " + isChecked);
                        String id = (String)buttonView.getTag();
                        if (isChecked) {
                            addValue(id);
                        } else {
                            removeValue(id);
                        }
                    }
                });
                mCheckPanel.addView(cb);
                mOptionsArray.put(i, cb);
            }
        }

        // The boxes are still built and wired as usual, and are disabled with the panel when read-only.
        if (mObj.isReadOnly()) {
            mCheckPanel.setEnabled(false);
        }
    }

    private void addValue(String id) {
        // The check keeps mValues free of duplicates if the same id is reported checked twice.
        if (!this.mValues.contains(id)) {
            this.mValues.add(id);
        }
    }

    private void removeValue(String id) {
        if (this.mValues.contains(id)) {
            this.mValues.remove(id);
        }
    }

    @Override
    protected JSONObject getValue() {
        // validate the data.
        JSONObject json = new JSONObject();
        try {
            // A required item with nothing checked yields null, which DocumentContainer.getValues
            // treats as unanswered.
            if (this.isRequired() && mValues.size() == 0) {
                json = null;
            }else {
                // For the LoreadBA project the ids are first reduced to distinct non-empty ones;
                // if none remain, null is returned even for an optional item, e.g. mValues holding
                // only "" gives null.
                if(Project.isLoreadBA()) {
                    List<String> interimDatas = new ArrayList<String>();
                    for (String item:mValues) {
                        if(!TextUtils.isEmpty(item) && !interimDatas.contains(item)) {
                            interimDatas.add(item);
                        }
                    }

                    if(interimDatas.size()<= 0) {
                        interimDatas.clear();
                        return null;
                    }
                }

                JSONArray jsa = new JSONArray();
                // One entry per checked id, filled from the option with that id. Example: with
                // options a=Red and b=Blue and only b checked, itemoptions is [{itemkey b,
                // itemname Blue, itemdesc of b, itemvalue b}]. An id with no matching option adds
                // an empty object.
                for (String value:mValues) {
                    JSONObject opt = new JSONObject();
                    if (!UtilsCollections.isEmpty(mObj.getOptions())) {
                        for (int i = 0 ; i < mObj.getOptions().size() ; i++) {
                            DocumentFormItem.OptionItem item = mObj.getOptions().get(i);
                            if (item.mId.equals(value)) {
                                opt.put("itemkey", value);
                                opt.put("itemname", item.mName);
                                opt.put("itemdesc", item.mDesc);
                                opt.put("itemvalue", value);
                            }
                        }
                    }
                    jsa.put(opt);
                }

                json.put("itemkey", mObj.getKey());
                json.put("itemname", mObj.getName());
                json.put("itemtype", mObj.getTypeString(mObj.getType()));
                json.put("itemdatatype", mObj.getDataTypeString(mObj.getDatatype()));
                json.put("itemoptions", jsa);
            }
        } catch (JSONException e) {
            // On a JSON error the partly filled object is still returned.
            WinLog.e(e);
        }

        return json;
    }

    @Override
    protected boolean isRequired() {
        return mObj.getRequired();
    }

    @Override
    protected void clearValue() {
        // Unchecking each box fires its listener, which removes the id, so mValues is emptied as
        // well.
        if (!UtilsCollections.isEmpty(mOptionsArray)) {
            int n = mOptionsArray.size();
            for (int i = 0 ; i < n ; i++) {
                mOptionsArray.get(i).setChecked(false);
            }
        }
    }

    @Override
    protected void setValue(JSONObject js) {
        // Each itemvalue in itemoptions checks the box whose tag matches, and the listener adds
        // that id to mValues. Ids with no box are ignored, and boxes not named stay as they were
        // rather than being cleared.
        if (js.has("itemoptions")) {
            JSONArray jsa = js.optJSONArray("itemoptions");
            if (jsa != null && jsa.length() > 0) {
                try {
                    int m = jsa.length();
                    for (int k = 0 ; k < m ; k++) {
                        JSONObject option = jsa.getJSONObject(k);
                        if (option != null) {
                            String id = option.optString("itemvalue");
                            if (!UtilsCollections.isEmpty(mOptionsArray)) {
                                int n = mOptionsArray.size();
                                for (int i = 0 ; i < n ; i++) {
                                    CheckBox cb = mOptionsArray.get(i);
                                    String tag = (String)cb.getTag();
                                    if (tag.equals(id)) {
                                        cb.setChecked(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
        }
    }

    @Override
    protected String getQuestionLable() {
        // The label text is the item name; the container puts it into its missing-answer messages.
        return this.mNameLabel.getText().toString();
    }

}
