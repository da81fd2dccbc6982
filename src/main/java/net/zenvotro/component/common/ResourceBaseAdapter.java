/*
 * Abstract list adapter whose rows are the child tree codes of one ResourceObject. Subclasses
 * build views from getItemTitle, getItemTreeCode and getLoadedImage, which resolve a child through
 * ResourceObject.get and the image loader. When built from an activity, it takes the loader, data
 * and image type from there and rereads the type before every image fetch.
 */
package net.zenvotro.component.common;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.image.ResourceImageHelper;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;

public abstract class ResourceBaseAdapter extends BaseAdapter
{
    private ResourceImageLoader mImageLoader;
    private ResourceImageHelper.ResourceImageType mLoadType;
    protected ResourceObject mResObj;
    private ResourceDownloaderBaseActivity mActivity;

    public ResourceBaseAdapter(ResourceObject resobj, 
                               ResourceImageLoader imageloader, 
                               ResourceImageHelper.ResourceImageType loadtype)
    {
        mImageLoader = imageloader;
        mResObj = resobj;
        mLoadType = loadtype;
    }
    
    /**
     * Keeping the activity makes getLoadedImage refresh mLoadType from it on every call, which
     * replaces any value set through setLoadImageType.
     */
    public ResourceBaseAdapter(ResourceDownloaderBaseActivity activity)
    {
        mActivity = activity;
        mImageLoader = mActivity.getResourceImageLoader();
        mResObj = mActivity.getResourceObj();
        mLoadType = mActivity.getLoadImageType();
    }

    /**
     * Passing null empties the list, since getCount then returns 0.
     */
    public void setDataSource(ResourceObject resobj)
    {
        mResObj = resobj;
        notifyDataSetChanged();
    }
    
    public void setLoadImageType(ResourceImageHelper.ResourceImageType loadType)
    {
        mLoadType = loadType;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() 
    {
        return mResObj != null ? mResObj.getChildCount() : 0;
    }

    @Override
    public Object getItem(int position) 
    {
        // Returns the child's tree code string, or null when there is no data or no child list.
        return (mResObj != null && mResObj.getAllChilds() != null) ? mResObj.getChild(position) : null;
    }

    @Override
    public long getItemId(int position) 
    {
        return position;
    }

    /**
     * Returns null when there is no data or the child cannot be resolved. Otherwise the loader
     * maps the child and the current type to a URL and returns whatever bitmap it holds for it.
     */
    public Bitmap getLoadedImage(int pos)
    {
        WinLog.t();
        if (mActivity != null)
        {
            mLoadType = mActivity.getLoadImageType();
        }
        
        if (mResObj == null)
        {
            WinLog.t();
            return null;
        }
        
        String tc = mResObj.getChild(pos);
        
        try 
        {
            ResourceObject ro = ResourceObject.get(tc);
            String uri = mImageLoader.getImageUrl(ro, mLoadType);
            WinLog.t(uri);
            return mImageLoader.getLoadedImage(uri);
        } 
        catch (TreeCodeRecord.NotExistInDBException e) 
        {
            WinLog.e(e);
        } 
        catch (JSONException e) 
        {
            WinLog.e(e);
        }
        WinLog.t();
        return null;
    }

    /**
     * Returns null for positions at or past the count but an empty string when there is no data or
     * the lookup fails; negative positions are not checked.
     */
    protected String getItemTitle(int pos)
    {
        if (pos >= getCount())
        {
            return null;
        }
        
        if (mResObj != null)
        {
            String tc = mResObj.getChild(pos);
        
            try 
            {
                ResourceObject ro = ResourceObject.get(tc);
                return ro.getResData().getName();
            } 
            catch (TreeCodeRecord.NotExistInDBException e) 
            {
                WinLog.e(e);
            } 
            catch (JSONException e) 
            {
                WinLog.e(e);
            }
        }
        return "";
    }
    
    /**
     * Uses the same bounds rule as getItemTitle and returns null for any position past the data.
     */
    protected String getItemTreeCode(int pos)
    {
        if (pos < getCount() && mResObj != null)
        {
            return  mResObj.getChild(pos);
        }
        else 
        {
            return null;
        }

    }


}
