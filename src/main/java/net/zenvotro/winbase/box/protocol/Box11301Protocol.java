/*
 * Parses the JSON reply of box request 11301 and keeps the box id, box type, Wi‑Fi MAC, own number
 * and box time for callers to read through the getters. The request side sends nothing: there is
 * no request body and no file, so the call is identified only by its type code. The box id and
 * number are also written to shared storage. A non-empty number is broadcast with an Intent.
 * clearData resets only the type and the time; the id, MAC and number keep their last values.
 */
package net.zenvotro.winbase.box.protocol;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.box.BoxConstants;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Box11301Protocol extends BoxProtocolBase {
	public static final String SBOXTYPE = "boxtype";
	public static final String SNUM = "num";
	public static final String SMAC = "mac";
	public static final String SID = "id";
	//盒子11301得到的时间（盒子时间）
	public static final String STIME = "time";
	/**
	 * -1 means no type is known yet; clearData puts this value back, and onResult sets it from
	 * "boxtype".
	 */
	private int mBoxType = -1;
    private String mBoxIdString;
    private String mSelfWifiMac;
    private String mSelfNum;
    /**
     * Holds UNLIMITED_TIMEOUT until a response for a type 2 box carries "time".
     */
    private long mTime;
	public Box11301Protocol(Context context) {
		super(context);
		// Seeded from the device MAC and from the stored "self_num", so the getters return usable
		// values before any response arrives.
		this.mSelfWifiMac = WinBase.getWifiMac();
		this.mSelfNum = WinBaseShared.getShared(mContext, "self_num");
		this.mTime =   BoxConstants.UNLIMITED_TIMEOUT;
	}
	
	@Override
	public void clearData() {
		this.mBoxType = -1;
		this.mTime =   BoxConstants.UNLIMITED_TIMEOUT;
	}
	
	public String getBoxIdString(){
		return this.mBoxIdString;
	}
	
	public int getBoxType(){
		return this.mBoxType;
	}
	
    public void setBoxType(int boxType){
        this.mBoxType = boxType;
    }
    
    public String getSelfWifiMac(){
        return this.mSelfWifiMac;
    }
	
    public String getSelfNum() {
        return this.mSelfNum;
    }
    
    public long getTime(){
    	return this.mTime;
    }
	@Override
	public int getType() {
		return 11301;
	}

	@Override
	public String getRequestInfo() {
		return null;
	}

	@Override
	public int getRequestType() {
		return 0;
	}

	@Override
	public byte[] getFile() {
		return null;
	}

	@Override
	public void onResult(int type, int error, String result) {
        // A non-zero error or a null result leaves every field untouched.
        if (result != null && error == 0) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has(SID)) {
                    this.mBoxIdString = json.getString(SID);
                    String oldId = WinBaseShared.getShared(mContext, "box_id");
                    // Writes only when the stored id is empty or differs; for example, stored "A"
                    // and a received "A" cause no write.
                    if (TextUtils.isEmpty(oldId) || !oldId.equals(this.mBoxIdString)) {
                        WinBaseShared.setShared(mContext, "box_id", this.mBoxIdString);
                    }
                }
                
                if(json.has(SBOXTYPE)){
                    // getInt throws JSONException for a non-numeric value; the catch then skips
                    // every later field, while the fields already parsed stay updated.
                    this.mBoxType = json.getInt(SBOXTYPE);
                }
                if (json.has(SMAC)) {
                    this.mSelfWifiMac = json.getString(SMAC);
                }
                if (json.has(SNUM)) {
                    this.mSelfNum = json.getString(SNUM);
                    String oldNum = WinBaseShared.getShared(mContext, "self_num");
                    // An empty "num" still replaces a stored non-empty number, because the stored
                    // value differs from "".
                    if (TextUtils.isEmpty(oldNum) || !oldNum.equals(this.mSelfNum)) {
                        WinBaseShared.setShared(mContext, "self_num", this.mSelfNum);
                    }
                    // Only a non-empty number is announced, with the number carried in
                    // EXTRA_NUMBER.
                    if(!TextUtils.isEmpty(this.mSelfNum)) {
                        Intent i = new Intent();
                        i.setAction(BoxConstants.ACTION_GET_PHONE_NUMBER);
                        i.putExtra(BoxConstants.EXTRA_NUMBER, this.mSelfNum);
                        mContext.sendBroadcast(i);
                    }
                }
                //判断是二类型的盒子就记录盒子时间。
                if(2 == this.mBoxType){
                	// The type check uses mBoxType, which may come from this response or an
                	// earlier one, so a type 2 kept from before also lets "time" through.
                	if(json.has(STIME)){
                		//接口得到最终的时间。
            			this.mTime = json.optLong(STIME, BoxConstants.UNLIMITED_TIMEOUT);
            		}
                }
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }
    }
	
	
}
