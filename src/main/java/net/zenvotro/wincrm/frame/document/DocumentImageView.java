/*
 * Shows a fixed image item in a document form. When the view is built, it asks ResourceImageLoader
 * for the URL held in the item's value, requesting the screen width in pixels. When the loader
 * reports job 162, it fetches the bitmap for that URL and displays it on the UI thread. The item
 * adds no answer, label or required flag to the form.
 */
package net.zenvotro.wincrm.frame.document;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.widget.LoadProgressImageView;
import net.zenvotro.winbase.utils.UtilsThread;

import org.json.JSONObject;

public class DocumentImageView extends DocumentBaseView<DocumentFormItem> implements ResourceImageLoader.ImageLoaderCallback{
    
    private LoadProgressImageView mImageView;
    private String mImageUrl;
    private ResourceImageLoader mResourceImageLoader;

    public DocumentImageView(Activity context, DocumentFormItem item) {
        super(context, item);
    }
    
    @Override
    protected void initView() {
        mInflater = LayoutInflater.from(getContext());
        mImageView = new LoadProgressImageView(getContext());
        addView(mImageView);
        
        // mLayoutView points at the image itself, so the image view serves as this item's layout.
        mLayoutView = mImageView;
        
        mResourceImageLoader = new ResourceImageLoader(getContext());
        mResourceImageLoader.setImageLoaderCallback(this);
        
        // The item's value is used as the image URL and is kept so the load callback can look the
        // bitmap up again.
        mImageUrl = mObj.getValue();
        
        ArrayList<String> arraylist = new ArrayList<String>();
        arraylist.add(mImageUrl);
        
        ImageSize imagesize = new ImageSize(getResources().getDisplayMetrics().widthPixels, 0);
        mResourceImageLoader.loadImageByUrl(arraylist, imagesize, null);
    }
    
    /**
     * Returns null, so the form collects nothing from this item.
     */
    @Override
    protected JSONObject getValue() {
        
        return null;
    }
    
    @Override
    protected void setValue(JSONObject js) {
    }
    
    @Override
    protected String getQuestionLable() {
        return null;
    }
    
    @Override
    protected boolean isRequired() {
        return false;
    }
    
    @Override
    protected void clearValue() {
    }

    /**
     * Per-image results are ignored; the image is shown only once the whole job completes.
     */
    @Override
    public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
    }

    @Override
    public void onLoadJobComplete(int job) {
        // 162: the load job has finished
        if (job == 162) {
            // Posted to the UI handler because the bitmap is set on a view, which must happen on
            // the main thread.
            UtilsThread.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    Bitmap bmp = mResourceImageLoader.getLoadedImage(mImageUrl);
                    mImageView.displayImage(bmp);
                }});
        }
    }

}
