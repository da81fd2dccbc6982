/*
 * Picks, stores and downloads the startup adverts, and builds the view that shows one.
 * loadAdFromNet sends protocol 330 with the current location and user id, then saves the raw JSON
 * reply under the shared-preference key "startpage_ad". For each advert that is new or whose saved
 * file is not usable, it starts a background download into the advert directory.
 * getInitedAdFunctionView later reads the saved JSON back and checks only the first advert. It
 * builds an image view if that advert is a valid jpg or png within its time window, an mp4 view if
 * it is an mp4, and otherwise falls back to the bundled mp4 asset or to null. Both paths share the
 * preference string and the files in DEFAULT_ADVERT_DIR, and mLoadingUrl keeps one URL from
 * downloading twice at the same time.
 */
package net.zenvotro.wincrm.frame.main;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.location.Location;
import android.os.Process;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zenvotro.component.libadapter.baidulocation.BaiduMapHelper;
import net.zenvotro.component.protocol.datamodle.M330Advert;
import net.zenvotro.component.protocol.p3xx.WinProtocol330;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.utils.UtilsFile;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.utils.UtilsTask;
import net.zenvotro.winbase.winif.IFVView;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.WinCRMApp;
import net.zenvotro.wincrm.frame.main.fragment.AdvertImgView;
import net.zenvotro.wincrm.frame.main.fragment.AdvertMp4View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertManager
{
    private final static String TAG = AdvertManager.class.getSimpleName();
    /**
     * The file extensions accepted as image adverts. Keys are matched exactly against what
     * UtilsFile.getExtension returns; the values are not read.
     */
    private HashMap<String,Integer> mValidImgExt = new HashMap<String,Integer>()
            {
                private static final long serialVersionUID = 1L;

                {
                    put("jpg",1);
                    put("png",1);
                }
            };

    private HashMap<String,Integer> mValidMediaExt = new HashMap<String,Integer>()
            {
                private static final long serialVersionUID = 1L;

                {
                    put("mp4",1);
                }
            };
    
    /**
     * The instance is created on the first getInstance call and keeps the application context, not
     * an activity.
     */
    private static AdvertManager mInstance;
    private Context mContext;
    private AdvertManager(){
        mContext = WinCRMApp.getApplication();
    }
    
    public static AdvertManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new AdvertManager();
        }
        return mInstance;
    }

    /**
     * Holds the URLs currently being downloaded. It is synchronized because background tasks add
     * and remove entries at the same time. add returning false means another task already has that
     * URL, so the second task does nothing.
     */
    private Set<String> mLoadingUrl = Collections.synchronizedSet(new HashSet<String>());
    public void loadAdFromNet(){
            if (UtilsNetwork.isNetworkConnected(mContext))
            {
                // The coordinates are sent as decimal strings, longitude before latitude; for
                // example, 116.4 becomes "116.4".
                Location location = BaiduMapHelper.getLocation(WinBase.getApplication());
                double lat =  location.getLatitude();
                double lon =  location.getLongitude();
                String uid = WinUserManager.getUserManager(mContext).getUserInfo().getId();
                WinProtocol330 pt330 = new WinProtocol330(mContext,uid,""+lon,""+lat);
                pt330.setCallback(new WinProtocolBase.onResultCallback(){

                    @Override
                    public void onProtocolResult(int code, Response response,
                            String requestContent) {
                        // Only a reply with error 0 and a non-empty body updates the cache.
                        if (response.mError == 0 && !TextUtils.isEmpty(response.mContent))
                        {
                            try {
                                JSONObject json = new JSONObject(response.mContent);
                                if (json.has("advert"))
                                {
                                    // The old URLs are read before the new reply overwrites
                                    // "startpage_ad" further down. This allows comparing what was
                                    // known before with what arrived.
                                    List<M330Advert> olds = getAdvertsFromSharedPreference();
                                    Set<String> urls =  new HashSet<String>();
                                    if (olds != null && !olds.isEmpty()){
                                        for (M330Advert old:olds) {
                                            urls.add(old.getImgUrl());
                                        }
                                    }
                                    JSONArray jarr = json.getJSONArray("advert");
                                    List<M330Advert> advertList = new ArrayList<M330Advert>();
                                    for (int i=0;i<jarr.length();i++)
                                    {
                                        M330Advert ad = new M330Advert(jarr.getString(i));
                                        // Adverts without an image URL are dropped. A URL not seen
                                        // before is always downloaded. A known URL is downloaded
                                        // again only when its saved file is missing, outside the
                                        // time window, has an unknown extension or fails to decode
                                        // as an image. A known URL whose file already passes those
                                        // checks is skipped.
                                        if (!TextUtils.isEmpty(ad.getImgUrl())){
                                            if (!urls.contains(ad.getImgUrl())){
                                                advertList.add(ad);
                                            } else if(!isHasImageAdvert(ad) && !isHasMediaAdvert(ad)){
                                                advertList.add(ad);
                                            }
                                        }
                                    }
                                    saveTask(advertList);
                                    urls.clear();
                                }
                            } catch (JSONException e) {
                                WinLog.e(e);
                            }
                            // The raw reply is saved after the catch, so it is stored even when
                            // parsing the advert list failed.
                            UtilsSharedPreference.setStringValue(mContext, "startpage_ad", response.mContent);
                        }
                    }
                    
                    private void saveTask(List<M330Advert> list){
                        for (final M330Advert aditem:list) {
                            Runnable runnable = new Runnable(){
                                public void run(){
                                    // Downloads run at background thread priority so they do not
                                    // compete with the UI.
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    if (mLoadingUrl.add(aditem.getImgUrl())){
                                        try {
                                            long t = System.currentTimeMillis();
                                            WinLog.t(TAG,"save ad image started at:" + t);
                                            File tmpFile = new File(getAdFilePath(aditem));
                                            // A file name that resolves outside the advert
                                            // directory is refused. The return still runs the
                                            // finally block, so the URL is released.
                                            if (!isInAdvertDir(tmpFile)){
                                                WinLog.t(TAG,"ad file name rejected:" + aditem.getFileName());
                                                return;
                                            }
                                            // Any old file is deleted first, so the copy writes a
                                            // fresh file instead of adding to a stale one.
                                            if (tmpFile.exists()){
                                                tmpFile.delete();
                                            }
                                            UtilsFile.copyFileFromServer(aditem.getImgUrl(), tmpFile);
                                            long n = System.currentTimeMillis();
                                            WinLog.t(TAG,"save ad image end at:" + n + " used :"+(n-t));
                                        } finally{
                                            // The URL is removed in finally so that a failed or
                                            // refused download can be tried again on a later call.
                                            mLoadingUrl.remove(aditem.getImgUrl());
                                        }
                                    }
                                }
                            };
                            // Each advert gets its own background task.
                            UtilsTask.back(runnable);
                        }
                    }
                });
                pt330.sendRequest(false);
            }
    }
    
    /**
     * Returns null when nothing is saved. It returns an empty list when the JSON has no "advert"
     * array, and only the entries parsed so far if a JSON error occurs partway through. Entries
     * without an image URL are left out.
     */
    public List<M330Advert> getAdvertsFromSharedPreference(){

        String str = UtilsSharedPreference.getStringValue(mContext, "startpage_ad");
        List<M330Advert> adverts = null;
        if (!TextUtils.isEmpty(str))
        {
            try {
                adverts =  new ArrayList<M330Advert>();
                JSONObject json = new JSONObject(str);
                if (json.has("advert"))
                {
                    JSONArray jarr = json.getJSONArray("advert");
                    for (int i=0;i<jarr.length();i++)
                    {
                        M330Advert ad = new M330Advert(jarr.getString(i));
                        if (!TextUtils.isEmpty(ad.getImgUrl())){
                            adverts.add(ad);
                        }
                    }
                }
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }
        return adverts;
    }
    
    /**
     * The file name is appended directly to the directory string, with no separator added here.
     */
    private String getAdFilePath(M330Advert advert){
        String fname = advert.getFileName();
        return DirConstants.DEFAULT_ADVERT_DIR + fname;
    }
    
    public String getAdFileDirectory(){
        return DirConstants.DEFAULT_ADVERT_DIR;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix check. A trailing
     * separator is added so that a sibling such as "/ads2/x" does not pass for base "/ads". An
     * IOException counts as outside.
     */
    private boolean isInAdvertDir(File file){
        try {
            String base = new File(DirConstants.DEFAULT_ADVERT_DIR).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            WinLog.e(e);
            return false;
        }
    }

    /**
     * Returns true as soon as the bundled mp4 asset exists. Otherwise only the first cached advert
     * decides, and it must be a usable image or mp4 file.
     */
    public boolean hasAdvert(){
        boolean result = true;
        if (!AdvertMp4View.isAssetsFileExisted(mContext)){
            List<M330Advert> adverts = getAdvertsFromSharedPreference(); 
            result = (adverts != null && !adverts.isEmpty())?(isHasImageAdvert(adverts.get(0)) || isHasMediaAdvert(adverts.get(0))):false;
        }
        return result;
    }
    
    /**
     * Returns true only when all of these hold: now lies between start and end (both ends
     * inclusive, and a null date leaves that side open); the file exists inside the advert
     * directory; the extension is an image one; and decoding the header gives positive dimensions.
     * For example, start 20240101000000 with a null end is valid from that moment on.
     */
    private boolean isHasImageAdvert(M330Advert advert){
        boolean result = false;
        if (advert != null){
            Date start = UtilsDate.getyyyyMMddHHmmss(advert.getStartTime());
            Date end = UtilsDate.getyyyyMMddHHmmss(advert.getEndTime());
            Date cur = UtilsDate.getNowDate();
            if ((start == null || !start.after(cur)) &&(end == null ||!cur.after(end))){
                if (!TextUtils.isEmpty(advert.getImgUrl())){
                    File f = new File(getAdFilePath(advert)); 
                    if (f.exists() && f.isFile() && isInAdvertDir(f))
                    {
                        String ext = UtilsFile.getExtension(advert.getFileName());
                        if (!TextUtils.isEmpty(ext) && mValidImgExt.containsKey(ext))
                        {
                            try {
                                Options op = new Options();;
                                // inJustDecodeBounds reads only the image header, so no pixel
                                // memory is allocated just to check the file.
                                op.inJustDecodeBounds = true;
                                FileInputStream in = new FileInputStream(f);
                                try {
                                    BitmapFactory.decodeStream(in,null,op);
                                } finally {
                                    in.close();
                                }
                                result = op.outWidth > 0 && op.outHeight > 0;
                            } catch(Exception e){
                                WinLog.e(e);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Uses the same time and file checks as the image check but accepts the mp4 extension, and
     * does not inspect the file contents.
     */
    private boolean isHasMediaAdvert(M330Advert advert){
        boolean result = false;
        if (advert != null){
            Date start = UtilsDate.getyyyyMMddHHmmss(advert.getStartTime());
            Date end = UtilsDate.getyyyyMMddHHmmss(advert.getEndTime());
            Date cur = UtilsDate.getNowDate();
            if ((start == null || !start.after(cur)) &&(end == null ||!cur.after(end))){
                if (!TextUtils.isEmpty(advert.getImgUrl())){
                    File f = new File(getAdFilePath(advert)); 
                    if (f.exists() && f.isFile() && isInAdvertDir(f))
                    {
                        String ext = UtilsFile.getExtension(advert.getFileName());
                        if (!TextUtils.isEmpty(ext) && mValidMediaExt.containsKey(ext))
                        {
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }
    
    public File getAdvertFile(M330Advert advert){
        return new File(getAdFilePath(advert));
    }
    
    /**
     * The order is image first, then mp4, then the bundled asset. The image view receives the
     * whole advert list, while the mp4 view receives only the first advert. The bundled-asset view
     * is built without initBeforeCreate.
     */
    public IFVView getInitedAdFunctionView(){
        WinLog.t();
        IFVView view = null;
        boolean assetsHasMp4 = AdvertMp4View.isAssetsFileExisted(mContext); 
        List<M330Advert> adverts = getAdvertsFromSharedPreference(); 
        M330Advert advert = (adverts != null && adverts.size()>0)? adverts.get(0):null;
        WinLog.t();        
        if (isHasImageAdvert(advert)){
            WinLog.t();
            AdvertImgView imgView = new AdvertImgView();
            view = (IFVView)imgView;
            imgView.initBeforeCreate(adverts);
            WinLog.t();
        }else{
            WinLog.t();
            if (isHasMediaAdvert(advert)){
                AdvertMp4View mp4View = new AdvertMp4View();
                view = (IFVView)mp4View;
                mp4View.initBeforeCreate(advert);
            } else{
                WinLog.t();
                view = assetsHasMp4?new AdvertMp4View():null;
            }
        }
        return view;
    }
    
    static  class Test {
        public static final boolean IGNOREADVERT = false;
    }
}
