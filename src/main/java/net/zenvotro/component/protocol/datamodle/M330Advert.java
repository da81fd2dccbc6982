/*
 * Builds one advert record from a JSON object text, reading a name, a tree code, an image URL and
 * file name, start and end times, and a display duration. Every key is optional. An empty or null
 * input, or malformed JSON (which is logged), leaves all strings null and the duration at 0. The
 * setters let callers change any value afterwards.
 */
package net.zenvotro.component.protocol.datamodle;

import android.text.TextUtils;

import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

public class M330Advert {

	private static final String TAG = M330Advert.class.getSimpleName();
	
	private static final String NAME = "advertName";
	private static final String TREE_CODE = "advertTreeCode";
	private static final String DURATION = "advertDuration";
	private static final String IMG_URL = "advertImgUrl";
	private static final String FILE_NAME = "advertImgFileName";
	private static final String START_TIME = "advertStartTime";
	private static final String END_TIME = "advertEndTime";
	
	private String advertName;
	private String treeCode;
	/**
	 * Stays 0 when the duration key is absent, and is at least 1 whenever the key is present,
	 * because of the fallback below.
	 */
	private int duration;
	private String imgUrl;
	private String fileName;
	private String startTime;
	private String endTime;
	
	public M330Advert(String jsonString) {
		
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONObject json = new JSONObject(jsonString);
				if(json.has(NAME)) {
					this.advertName = json.getString(NAME);
				}
				if(json.has(TREE_CODE)) {
					this.treeCode = json.getString(TREE_CODE);
				}
				// A blank, non-numeric or non-positive value falls back to 3. For example, "abc"
				// fails parsing and leaves 0, and "-5" parses to -5, so both become 3, while "10"
				// stays 10. The inner catch keeps a bad number from stopping the remaining keys.
				if(json.has(DURATION)) {
					String du = json.getString(DURATION);
					if (!TextUtils.isEmpty(du)) {
						try {
							duration = Integer.parseInt(du);
						} catch (Exception e) {
							WinLog.e(e);
						}
					}
					if (duration <= 0) {
						duration = 3;
					}
				}
				if(json.has(IMG_URL)) {
					this.imgUrl = json.getString(IMG_URL);
				}
				if(json.has(FILE_NAME)) {
					this.fileName = json.getString(FILE_NAME);
				}
				
				if(json.has(START_TIME)) {
					this.startTime = json.getString(START_TIME);
				}
				
				if(json.has(END_TIME)) {
					this.endTime = json.getString(END_TIME);
				}
			} catch (JSONException e) {
				WinLog.e(e);
			}
		}
		
	}

	public String getAdvertName() {
		return advertName;
	}

	public void setAdvertName(String advertName) {
		this.advertName = advertName;
	}

	public String getTreeCode() {
		return treeCode;
	}

	public void setTreeCode(String treeCode) {
		this.treeCode = treeCode;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
