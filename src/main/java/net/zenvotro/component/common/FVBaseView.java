/*
 * Abstract base for FV views that adds title-bar handling and a change-notification channel to
 * AbstractFVView. onCreate keeps a weak reference to the host, which must be a
 * ResourceDownloaderBaseActivity or the cast throws ClassCastException. Subclasses implement
 * initView and updateView and must assign totalView before calling initTitleBar or getTitleHeight,
 * since both look up the title bar inside it. FVCallbackListener, set through setFvCallback, is
 * how the view tells its FC that data changed.
 */
package net.zenvotro.component.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.lang.ref.WeakReference;

import net.zenvotro.component.R;
import net.zenvotro.component.fvview.AbstractFVView;
import net.zenvotro.component.resmgr.object.ResourceObjTitle;
import net.zenvotro.component.widget.TitleBarView;

public abstract class FVBaseView extends AbstractFVView{
	protected FVCallbackListener mFvCallback;
	public WeakReference<ResourceDownloaderBaseActivity> mResourceDownloaderBaseActivity;
	public View totalView;

	@Override
	public void onCreate(Activity acvt, Bundle fcData) {
		super.onCreate(acvt, fcData);
		// Held weakly so a view outliving its activity does not keep it alive; every use checks
		// get() for null.
		mResourceDownloaderBaseActivity = new WeakReference<ResourceDownloaderBaseActivity>((ResourceDownloaderBaseActivity)acvt);
	}
	
	public abstract void updateView();
	public abstract void initView();
    /**
     * set the callback for fv use to inform the fc that the data has changed
     */
	public void setFvCallback(FVCallbackListener fvCallback) {
		mFvCallback = fvCallback;
	}

	/**
	 * init before onCreateView
	 */
	public void initBeforeCreate(Object... params) {
	}
	
	/**
	 * set titlebar title
	 */
	public void initTitleBar(ResourceObjTitle titleRes) {
		TitleBarView titlebarview = (TitleBarView) totalView.findViewById(R.id.title_bar);
		// A null centre title leaves the bar's current title as it is.
		if (titleRes.getCenterTitle() != null) {
			titlebarview.setTitle(titleRes.getCenterTitle());
		}
		String lefttitle=titleRes.getLeftTitle();
		// The back button is wired only for a non-null, non-empty left title; clicking it finishes
		// the activity if it still exists.
		if (lefttitle!=null&&!lefttitle.equals("")) {
			View.OnClickListener leftListener = new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	ResourceDownloaderBaseActivity activity = mResourceDownloaderBaseActivity.get();
			    	if(activity != null){
			    		activity.finish();
			    	}
			    }
			};
			titlebarview.setBackListener(leftListener);
			titlebarview.setBackTitle(titleRes.getLeftTitle());
		}
	}
	
	/**
	 * get TitleBar Height
	 */
	public int getTitleHeight() {
		TitleBarView titlebarview = (TitleBarView) totalView.findViewById(R.id.title_bar);	
		// View.getHeight returns 0 until the title bar has been laid out, so call this after
		// layout.
		return titlebarview.getHeight();
	}
	
	/**
	 * inform the Fc that the fv has changed, and Fc should do somethings
	 *
	 */
	public interface FVCallbackListener {
		
		public void onUpdatedView(boolean status);
	}
}
