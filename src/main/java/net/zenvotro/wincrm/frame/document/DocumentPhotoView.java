/*
 * Form item for taking photos. It shows a grid whose first tile is an "add" placeholder. Tapping
 * the placeholder asks the TakePhotoListener for a photo while under the item's limit, and tapping
 * any other tile opens ShowImagePage. addPhoto stamps each photo with a watermark plus the time
 * and location, saves it as a new JPEG and inserts it right after the placeholder. getValue
 * reports the saved paths together with the item's metadata. The location text comes from a
 * service started in initView and is filled in when DocumentFVView reports a fix.
 */
package net.zenvotro.wincrm.frame.document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import net.zenvotro.component.activity.ShowImagePage;
import net.zenvotro.component.libadapter.baidulocation.BaiduMapHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.utils.UtilsBitmap;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片控件
 * */

public class DocumentPhotoView extends DocumentBaseView<DocumentFormItem> implements AdapterView.OnItemClickListener {
	
	private static final String TAG = DocumentPhotoView.class.getSimpleName();
	
	/**
	 * Photo from gallery.
	 */
	public final static String PHOTOFROM_GALLERY = "1";
	
	/**
	 * Photo from photo taking.
	 */
	public final static String PHOTOFROM_PHOTO = "0";
	
	/**
	 * Photo from all, means gallery and photo taking.
	 */
	public final static String PHOTOFROM_ALL = "2"; 
	
	private GridView mGvPhotos;
	
	/**
	 * Index 0 always holds the ADDITEM placeholder (set in initView and clearValue), and real
	 * photos follow it, newest first.
	 */
	private LinkedList<Photo> mListPhotos;
	
	private PhotoAdapter photoAdapter;
	
	/**
	 * A sentinel path that marks the placeholder tile; it is compared with equals wherever tiles
	 * are told apart.
	 */
	private static final String ADDITEM = "addItem";
	
	private TakePhotoListener mTakePhotoListener;
	
	/**
	 * Stays empty until a location fix arrives, so photos taken before then get an empty location
	 * line.
	 */
	private String mLocation = "";

	/**
	 * The take-photo listener must be a DocumentFVView, since it is cast to register the location
	 * callback; any other implementation throws ClassCastException.
	 */
	public DocumentPhotoView(Activity context, DocumentFormItem item, TakePhotoListener takePhotoListener) {
		super(context, item);
		mTakePhotoListener = takePhotoListener;
		((DocumentFVView)mTakePhotoListener).setLocationListener(new DocumentFVView.ILocationLister() {
			
			@Override
			public void locationSuccess() {
				onLocationObtained();
			}
		});
	}

	@Override
	protected void initView() {
		mInflater = LayoutInflater.from(getContext());
		mLayoutView = mInflater.inflate(R.layout.
				component_wgt_dcmt_photo_layout, this);
		mGvPhotos = (GridView) findViewById(R.id.gv_photos);
		mListPhotos = new LinkedList<>();
		mListPhotos.add(new Photo(ADDITEM));
		photoAdapter = new PhotoAdapter(getContext(), mListPhotos);
		mGvPhotos.setAdapter(photoAdapter);
		mGvPhotos.setOnItemClickListener(this);
		loadLocation();
	}
	
	/**
	 * A size below 2 means only the placeholder exists, so nothing is reported. For example, with
	 * the placeholder and two photos, "data" holds the two paths newest first, and the four item
	 * keys are always added.
	 */
	@Override
	protected JSONObject getValue() {
		if (mListPhotos.size() < 2) {
			return null;
		}
		
		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			for (Photo p : mListPhotos) {
				if (!ADDITEM.equals(p.mPath)) {
					jsonArray.put(p.mPath);
				}
			}
			if (jsonArray.length() > 0) {
				json.put("data", jsonArray);
			}
			
			json.put("itemkey", mObj.getKey());
			json.put("itemname", mObj.getName());
			json.put("itemtype", mObj.getTypeString(mObj.getType()));
			json.put("itemdatatype", mObj.getDataTypeString(mObj.getDatatype()));

		} catch (JSONException e) {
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
		// Restores the placeholder at index 0.
		mListPhotos.clear();
		mListPhotos.add(new Photo(ADDITEM));
		photoAdapter.notifyDataSetChanged();
	}

	@Override
	protected void setValue(JSONObject js) {
	}
	
	/**
	 * The item's value length doubles as the photo limit.
	 */
	public int getMaxPhotoCount() {
		return mObj.getValueLen();
	}
	
	public String getPhotoFrom() {
		return mObj.getValue();
	}
	
	/**
	 * Decodes the file, stamps the watermark and the current time and location, then saves under a
	 * time-based name. The bitmap is recycled once saved. The new path goes to index 1, just after
	 * the placeholder.
	 */
	public void addPhoto(String pathPhoto) {
		String name = "";
		Photo ph;
		Bitmap b = BitmapFactory.decodeFile(pathPhoto);
		Bitmap b2 = BitmapFactory.decodeResource(getContext().getResources(), 
				R.drawable.component_winretail_watermark);
		b = createWaterMaskImage(b, b2);
		b = drawTextToBitmap(getContext(), b, UtilsDate.getNow(), mLocation);
		if(b != null){
			name = getImageName();
			UtilsBitmap.saveBitmap(b, DirConstants.DEFAULT_IMG_DIR, name);
			b.recycle();
		}
		ph = new Photo(DirConstants.DEFAULT_IMG_DIR + name);
		mListPhotos.add(1, ph);
		photoAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected String getQuestionLable() {
		return "photo";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions match list indexes because the adapter shares mListPhotos.
		Photo p = mListPhotos.get(position);
		if (ADDITEM.equals(p.mPath)) {
			// add photo clicked;
			if (mListPhotos.size() > getMaxPhotoCount()) {
				WinToast.show(getContext(),
						R.string.doc_photo_maxcount);
			} else {
				if (mTakePhotoListener != null) {
					mTakePhotoListener.takePhoto(this);
				}
			}
		} else {
			// show photo clicked
			Intent it = new Intent(getContext(), ShowImagePage.class);
			it.putExtra("bitmapPath", p.mPath);
			getContext().startActivity(it);
		}
	}
	
	public String getImageName(){
		return "photo"+System.currentTimeMillis()+".jpg";
	}
	
	/**
	 * The result keeps the source size, with the watermark's top-left corner at 53% of the width
	 * and 83% of the height. For a 1000×800 photo, that is (530, 664). A null source gives null.
	 */
	private Bitmap createWaterMaskImage(Bitmap src, Bitmap watermask) {
		if (src == null) {
			return null;
		}

		int w = src.getWidth();
		int h = src.getHeight();

		int ww = w * 53 / 100;
		int wh = h * 83 / 100;

		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb);
		cv.drawBitmap(src, 0, 0, null);

		cv.drawBitmap(watermask, ww, wh, null);

		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();

		return newb;
	}
	
	/**
	 * Draws the time and location text onto a mutable copy of the bitmap.
	 * @param context
	 * @param bitmap
	 * @param timeText
	 * @param areaText
	 * @return
	 */
	
	private Bitmap drawTextToBitmap(Context context, Bitmap bitmap, String timeText, String areaText) {  
        // Text size is 10 scaled pixels, so a scaledDensity of 2 gives 20px. Both lines start at
        // 64% of the width, with baselines at 86% and 90% of the height; for 1000×800, that is x
        // 640 with y 688 and 720.
        Resources resources = context.getResources();  
        float scale = resources.getDisplayMetrics().scaledDensity;  
        Bitmap.Config bitmapConfig =   
            bitmap.getConfig();    
        // set default bitmap config if none  
        if(bitmapConfig == null) {  
            bitmapConfig = Bitmap.Config.ARGB_8888;  
        }  
        // resource bitmaps are imutable,   
        // so we need to convert it to mutable one  
        bitmap = bitmap.copy(bitmapConfig, true);  
  
        Canvas canvas = new Canvas(bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // new antialised Paint  
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#e5e1da"));
        // text size in pixels  
        paint.setTextSize(10 * scale);  
        paint.setDither(true); // Dithering on  
        paint.setFilterBitmap(true);
        
        // draw text near the lower right corner  
        Rect bounds = new Rect();
        paint.getTextBounds(timeText, 0, timeText.length(), bounds);  
        canvas.drawText(timeText, width * 64 / 100, height * 86 / 100,paint);
        
        paint.getTextBounds(areaText, 0, areaText.length(), bounds);
        canvas.drawText(areaText, width * 64 / 100, height * 90 / 100, paint);
          
        return bitmap;  
    } 
	
	/**
	 * Starts the location service only when BaiduMapHelper supplies a service class; otherwise
	 * mLocation stays empty.
	 */
	private void loadLocation() {
		Class<?> cls = BaiduMapHelper.getBdLocationService();
		if (cls != null) {
			Intent it = new Intent(getContext(), cls);
			it.putExtra("bd_coortype", "gcj02");
			getContext().startService(it);
		}
	}

	/**
	 * Formats both coordinates to six decimals, longitude first, separated by two spaces. For
	 * example, 116.4 and 39.9 give "116.400000  39.900000".
	 */
	private void onLocationObtained() {
		Location location = BaiduMapHelper.getLocation(getContext());
		String longitude;
		String latitude;
		DecimalFormat df = new DecimalFormat("###0.000000");
		longitude = df.format(location.getLongitude());
		latitude = df.format(location.getLatitude());
		mLocation = longitude + "  " + latitude;
	}
	
	/**
	 * Called with the requesting view when the add tile is tapped and the photo limit has not been
	 * reached.
	 */
	public static interface TakePhotoListener {
		public void takePhoto(DocumentPhotoView photoView);
	}
	
	
	/**
	 * Holds the same list object as mListPhotos, so changes appear after notifyDataSetChanged.
	 * Each non-placeholder tile decodes its file again whenever getView runs.
	 */
	static class PhotoAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private List<Photo> photoList;

		public PhotoAdapter(Context context, List<Photo> list){
			mInflater = LayoutInflater.from(context);
			photoList = list;
		}
		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Photo getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PhotoHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.component_wgt_dcmt_photo_item_layout, null);
				holder = new PhotoHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (PhotoHolder) convertView.getTag();
			}
			Photo p = getItem(position);
			if (ADDITEM.equals(p.mPath)) {
				holder.mImageView.setImageResource(R.drawable.component_bg_addphoto);
			} else {
				Bitmap bitmap = UtilsBitmap.createBitmap(p.mPath, 0);
				holder.mImageView.setImageBitmap(bitmap);
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches the tile's ImageView lookup so recycled tiles skip findViewById.
	 */
	static class PhotoHolder{
		public PhotoHolder(View convertView) {
			mImageView = (ImageView) convertView.findViewById(R.id.iv_photo);
		}
		public ImageView mImageView;
	}
	
	/**
	 * Holds a tile's file path; the ADDITEM value marks the placeholder.
	 */
	static class Photo {
		public Photo(String path) {
			mPath = path;
		}
		public String mPath;
	}
}
