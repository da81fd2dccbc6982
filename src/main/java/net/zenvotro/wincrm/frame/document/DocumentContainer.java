/*
 * Scrollable form that builds one DocumentBaseView per item of a G394DocumentForm, restores
 * earlier answers into them, and collects the answers as JSON. setOwnerActivity and
 * setTakePhotoListener need to be called before setDocumentForm, because the views are created
 * with those values. Answers are saved in shared storage under the group string plus the form
 * code, and restored by item name. getValues builds the submission and picks the zip name for
 * photo items. getUploadZip then zips the photo files under that name, and clearResult deletes the
 * photos and the saved answers.
 */
package net.zenvotro.wincrm.frame.document;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.utils.UtilsFile;
import net.zenvotro.winbase.utils.UtilsStream;
import net.zenvotro.winbase.utils.UtilsZip;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentContainer extends ScrollView {

    private static final String TAG = DocumentContainer.class.getSimpleName();

    private LinearLayout mContainerView;

    private LayoutInflater mInflater;

    private Context mContext;

    private View mLayout;

    private Activity mOwnerActivity;

    /**
     * Saved item JSON keyed by itemname, filled by initDefaultValue; null when nothing is saved.
     */
    private HashMap<String, JSONObject> mResultMap;

    private Button mApplyBtn;

    private G394DocumentForm mForm;

    private TextView mNumTxt;

    /**
     * Every item view added by setDocumentForm; clearAllView removes these from the layout.
     */
    private List<View> views;

    /**
     * Handed to each photo view when it is created, so setting it after setDocumentForm does not
     * reach views already built.
     */
    private DocumentPhotoView.TakePhotoListener takePhotoListener;

    /**
     * Photo file paths gathered by the last getUploadZip call; clearResult deletes these files.
     */
    private ArrayList<String> uploadFilePath;

    /**
     * Zip name chosen by the last getValues call that met an answered photo item; zipUpload and
     * getFileName use it.
     */
    private String mZipName;

    public DocumentContainer(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle);
        this.mContext = context;
        initView();
    }

    public DocumentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.initView();
    }

    public DocumentContainer(Context context) {
        super(context, null);
        this.mContext = context;
        this.initView();
    }

    private void initView() {
        mInflater = LayoutInflater.from(getContext());
        mLayout = mInflater.inflate(R.layout.component_wgt_dcmt_container_layout, this);

        views = new ArrayList<View>();

        mContainerView = (LinearLayout) mLayout.findViewById(R.id.document_container);
        mApplyBtn = (Button)mLayout.findViewById(R.id.applybtn);
        mNumTxt = (TextView)mLayout.findViewById(R.id.numtxt);
    }

    public Button getApplyBtn() {
        return mApplyBtn;
    }

    public void setOwnerActivity(Activity acvt) {
        mOwnerActivity = acvt;
    }

    public void setDocumentForm(G394DocumentForm form) {
        this.mForm = form;
        // Saved answers are loaded before the loop so each new view can be filled from mResultMap
        // as it is created.
        this.initDefaultValue();
        ArrayList<DocumentFormItem> itemList = form.getParams();
        if (!UtilsCollections.isEmpty(itemList)) {
            for (int i = 0 ; i < itemList.size() ; i++) {
                DocumentFormItem dfi = itemList.get(i);
                DocumentBaseView<?> view = null;
                // the item type selects the view
                switch (dfi.getType()) {
                case 0:
                    view = new DocumentEditView(mOwnerActivity, dfi);
                    break;
                case 1:
                    view = new DocumentLabelView(mOwnerActivity, dfi);
                    break;
                case 2:
                    view = new DocumentRadioView(mOwnerActivity, dfi);
                    break;
                case 3:
                    view = new DocumentCheckView(mOwnerActivity, dfi);
                    break;
                case 4:
                    view = new DocumentImageView(mOwnerActivity, dfi);
                    break;
                case 5:
                    view = new DocumentRatingBarView(mOwnerActivity, dfi);
                    break;
                case 6:
                    view = new DocumentPhotoView(mOwnerActivity, dfi, takePhotoListener);
                    break;
                default:
                    view = new DocumentLabelView(mOwnerActivity, dfi);
                    break;
                }

                if (mResultMap != null) {
                    // Saved answers are matched by item name, not key, so two items with the same
                    // name receive the same saved answer.
                    JSONObject js = mResultMap.get(dfi.getName());
                    if (js != null) {
                        view.setValue(js);
                    }
                }
                // Inserting at index i keeps the views in the order of the form's items.
                mContainerView.addView(view, i);
                views.add(view);
            }
        }

        // set the document number.
        String number = form.getNumber();
        this.setNumberString(number);

        this.invalidate();
    }

    private void initDefaultValue() {
        // The key is the group string followed by the form code, the same key saveResult writes
        // and clearResult clears.
        String string = WinBaseShared.getShared(this.mContext, WinBase.getGroupString() + this.mForm.getCode());
        // Reset first so a missing entry leaves no answers from an earlier form.
        this.mResultMap = null;
        if (!TextUtils.isEmpty(string)) {
            this.mResultMap = new HashMap<String, JSONObject>();
            try {
                JSONObject jsobj = new JSONObject(string);
                JSONArray jsa = jsobj.optJSONArray("data");
                if (jsa != null && jsa.length() > 0) {
                    int n = jsa.length();
                    for (int i = 0 ; i < n ; i++) {
                        JSONObject js = jsa.getJSONObject(i);
                        // A later entry with the same itemname replaces an earlier one; if parsing
                        // fails partway, entries read so far stay in the map.
                        this.mResultMap.put(js.optString("itemname"), js);
                    }
                }
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }
    }

    public void clearResult() {
        // Deletes the photo files listed by the last getUploadZip call, then drops the saved
        // answers by storing null under the form's key; mForm must already be set.
        if(uploadFilePath != null && !uploadFilePath.isEmpty()) {
            for(String file : uploadFilePath) {
                // delete all of the pictures.
                UtilsFile.delFile(file);
            }
        }
        WinBaseShared.setShared(this.mContext, WinBase.getGroupString() + this.mForm.getCode(), null);
    }

    public void saveResult() {
        if (this.mForm != null) {
            // getValues(false) skips the required check and never returns null, so partial answers
            // are saved; its data array is what initDefaultValue reads back.
            WinBaseShared.setShared(this.mContext, WinBase.getGroupString() + this.mForm.getCode(), this.getValues(false).toString());
        }
    }

    public void setNumberString(String number) {
        // The number is shown only for the Pgdolf and Pgbpm projects; otherwise mNumTxt keeps its
        // layout state.
        if(Project.isPgdolf() || Project.isPgbpm()) {
            mNumTxt.setVisibility(View.VISIBLE);

            String content = this.getResources().getString(R.string.doc_num_result, number);
            SpannableStringBuilder sb = new SpannableStringBuilder(content);
            // The span covers the first place the number appears in the formatted text. For
            // example, text "No. 42" with number "42" gives start 4 and end 6, and those
            // characters get the colour, bold style and a 40dp size.
            int start = content.indexOf(number);
            int end = start + number.length();
            sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.doc_num_color)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.setSpan(new AbsoluteSizeSpan(40, true), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mNumTxt.setText(sb);
        }
    }

    public JSONObject getValues(boolean checkRequire) {
        // Builds acvtcode and acvtmode, a data array with one entry per answered item view in
        // layout order, then userId, treecode, objId and videoid. With checkRequire true, the
        // first unanswered required item shows a toast and makes the result null. With false,
        // unanswered items are skipped and the result is never null.
        JSONObject json = new JSONObject();
        JSONArray data = new JSONArray();
        try {
            json.put("acvtcode", mForm.getCode());
            json.put("acvtmode", mForm.getMode());

            int n = mContainerView.getChildCount();
            String zipName = null;
            for (int i = 0 ; i < n ; i++) {
                View v = mContainerView.getChildAt(i);
                if (v instanceof DocumentBaseView<?>) {
                    DocumentBaseView<DocumentFormItem> view = (DocumentBaseView<DocumentFormItem>) v;
                    if (view.getValue() != null) {
                        if(view.getDocumentType() == 6) {
                            // All photo items in one call share one name, a millisecond timestamp
                            // plus ".zip", which is kept in mZipName for getUploadZip and
                            // getFileName.
                            if (zipName == null) {
                                zipName = System.currentTimeMillis() + ".zip";
                            }
                            mZipName = zipName;
                            JSONObject jsonItem = view.getValue();
                            // The photo item's file list under data is replaced by the zip name in
                            // itemvalue, so the submission names the archive rather than local
                            // paths.
                            if(jsonItem.has("data")) {
                                jsonItem.put("itemvalue", mZipName);
                                jsonItem.remove("data");
                            }
                            data.put(jsonItem);
                        }else {
                            data.put(view.getValue());
                        }
                    } else {
                        // check to see if this required.
                        if (view.isRequired() && checkRequire) {
                            json = null;

                            String question = view.getQuestionLable();
                            String info = mContext.getString(R.string.doc_no_required);
                            // Edit items ask for input, radio and check items for a choice, rating
                            // items for an evaluation and photo items for an upload; other types
                            // keep the generic required text.
                            switch (view.getDocumentType()) {
                            case 0:
                                info = String.format(mContext.getString(R.string.doc_no_edit), question);
                                break;
                            case 2:
                            case 3:
                                info = String.format(mContext.getString(R.string.doc_no_choice), question);
                                break;
                            case 5:
                                info = String.format(mContext.getString(R.string.doc_no_evaluate), question);
                                break;
                            case 6:
                                info = mContext.getString(R.string.doc_upload_photo);
                                break;
                            }
                            WinToast.show(mOwnerActivity, info);
                            // The loop stops at the first missing required item, so only one toast
                            // is shown.
                            break;
                        }
                    }
                }
            }

            if (json != null) {
                json.put("data", data);

                // The user id is the account helper's Baid for LoreadBA and the stored user's id
                // otherwise; it stays "unknown" when no user info is found.
                String uid = "unknown";
                if (Project.isLoreadBA()) {
                    uid = AccountHelper.getInstance(this.mContext).getBaid(null);
                } else {
                    // get the usermanager.
                    WinUserInfo usr = WinUserManager.getUserInfo(this.mContext);
                    if (usr != null){
                        uid = usr.getId();
                    }
                }

                json.put("userId", uid);
                json.put("treecode", this.mForm.getTreeCode());
                json.put("objId", this.mForm.getObjId());
                json.put("videoid", this.mForm.getVideoId());
            }
        } catch (JSONException e) {
            // A JSON error is logged and whatever was built so far is returned.
            WinLog.e(e);
        }

        return json;
    }

    public void clearAllView (){
        if (views == null || views.size()==0){
            return;
        }

        for (int i=0; i<views.size(); i++){
            mContainerView.removeView(views.get(i));
        }
    }

    public void setTakePhotoListener(DocumentPhotoView.TakePhotoListener listener){
        this.takePhotoListener = listener;
    }

    public String getFileName() {
        return mZipName;
    }

    public byte[] getUploadZip(boolean checkRequire) {
        // Collects the paths under data from each answered photo item, zips them and returns the
        // zip's bytes. The zip file is deleted afterwards, but the photos stay for clearResult.
        // Returns null when no paths are found, when zipping fails, or when a required photo item
        // is empty with checkRequire true. The zip is named from mZipName, so getValues has to run
        // first.
        uploadFilePath = new ArrayList<String>();
        int n = mContainerView.getChildCount();

        for (int i = 0 ; i < n ; i++) {
            View v = mContainerView.getChildAt(i);
            if (v instanceof DocumentBaseView<?>) {
                DocumentBaseView<DocumentFormItem> view = (DocumentBaseView<DocumentFormItem>) v;

                if(view.getDocumentType() == 6) {
                    if (view.getValue() != null) {
                        JSONObject json = view.getValue();
                        if(json.has("data")) {
                            JSONArray jsonArray = json.optJSONArray("data");
                            for(int j = 0; j < jsonArray.length(); j++) {
                                uploadFilePath.add(jsonArray.optString(j));
                            }
                        }
                    }else {
                        // check to see if this required.
                        if (view.isRequired() && checkRequire) {
                            // Clearing the paths makes the method skip zipping and return null,
                            // instead of sending a partial set.
                            uploadFilePath.clear();

                            String question = view.getQuestionLable();
                            String info = mContext.getString(R.string.doc_no_required);
                            switch (view.getDocumentType()) {
                                case 6:
                                    info = String.format(mContext.getString(R.string.doc_upload_photo), question);
                                    break;
                                default:
                                    break;
                            }
                            WinToast.show(mOwnerActivity, info);
                            break;
                        }
                    }
                }
            }
        }

        byte zip[] = null;
        if(uploadFilePath != null && !uploadFilePath.isEmpty()) {
            String zipName = zipUpload(uploadFilePath.toArray(new String[uploadFilePath.size()]));
            if (zipName != null) {
                File zipFile = new File(DirConstants.DEFAULT_IMG_DIR, zipName);
                zip = UtilsStream.fileToBytes(zipFile);
                deletezip(zipName);
            }
        }

        return zip;
    }

    private String zipUpload(String filePaths[]) {
        // Zips the given files into DEFAULT_IMG_DIR under mZipName and returns that name. If
        // zipping throws, it deletes any partial zip and returns null.
        File zipFile = new File(DirConstants.DEFAULT_IMG_DIR, mZipName);
        File uploadPhotoFilePkg[] = new File[filePaths.length];
        for(int i = 0; i < filePaths.length; i++) {
            uploadPhotoFilePkg[i] = new File(filePaths[i]);
        }

        try {
            UtilsZip.zipFiles(zipFile, null, uploadPhotoFilePkg);
        } catch (Exception e) {
            WinLog.e(e);
            deletezip(mZipName);
            return null;
        }

        return mZipName;
    }

    private void deletezip(String file) {
        File zipFile = new File(DirConstants.DEFAULT_IMG_DIR, file);
        // A zip that does not exist is simply ignored.
        if (zipFile != null && zipFile.exists()) {
            zipFile.delete();
        }
    }

}
