package net.zenvotro.wincrm.frame.document;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONObject;

/**
 * One item of a document form. Subclasses build their views in initView, which the constructor
 * calls, and give the answer as the JSON that the container uploads and keeps as a draft.
 */
public abstract class DocumentBaseView<T extends DocumentFormItem> extends LinearLayout {

    protected LayoutInflater mInflater;

    protected View mLayoutView;

    protected T mObj;

    public DocumentBaseView(Activity context, T obj) {
        super(context);
        setOrientation(VERTICAL);
        mObj = obj;
        initView();
    }

    protected abstract void initView();

    /**
     * @return the answer, or null when there is none
     */
    protected abstract JSONObject getValue();

    /**
     * Restores an answer that getValue gave before.
     */
    protected abstract void setValue(JSONObject js);

    protected abstract String getQuestionLable();

    protected abstract boolean isRequired();

    protected abstract void clearValue();

    public int getDocumentType() {
        return mObj.getType();
    }
}
