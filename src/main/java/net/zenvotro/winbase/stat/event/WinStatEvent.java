/*
 * Mutable event record whose fields are set by callers and read through getters. clone makes a
 * shallow copy, which is enough to keep a copy independent of the original because every field is
 * a primitive or a String.
 */
package net.zenvotro.winbase.stat.event;

/**
 * 一条统计事件(由协议 433 上报). 类型 1 为页面浏览(有开始和结束时间), 2 为点击(只有开始时间).
 * objId 为页面或点击对象的标识, extras 为 JSON 文本.
 */
public class WinStatEvent implements Cloneable {

    /**
     * Set only by the constructors and never changed afterwards, because there is no setter.
     */
    private int mEventType;
    private String mObjId;
    private String mDescription;
    private String mTc;
    private String mPtc;
    private String mExtras;
    /**
     * The shown callers store milliseconds since the epoch here; the end time stays 0 unless
     * setEventEndTime is called.
     */
    private long mEventStartTime;
    private long mEventEndTime;
    private String mLat;
    private String mLot;
    private String mLocDes;
    private String mUserId;

    /**
     * Leaves objId null until setObjId is called.
     */
    public WinStatEvent(int eventType) {
        mEventType = eventType;
    }

    public WinStatEvent(String objId, int eventType) {
        mObjId = objId;
        mEventType = eventType;
    }

    @Override
    public WinStatEvent clone() {
        try {
            // Object.clone copies each field, so later setter calls on the copy or the original do
            // not affect the other.
            return (WinStatEvent) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch cannot be reached. AssertionError
            // wraps the checked exception so that clone declares none.
            throw new AssertionError(e);
        }
    }

    public int getEventType() {
        return mEventType;
    }

    public String getObjId() {
        return mObjId;
    }

    public void setObjId(String objId) {
        mObjId = objId;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getTc() {
        return mTc;
    }

    public void setTc(String tc) {
        mTc = tc;
    }

    public String getPtc() {
        return mPtc;
    }

    public void setPtc(String ptc) {
        mPtc = ptc;
    }

    public String getExtras() {
        return mExtras;
    }

    public void setExtras(String extras) {
        mExtras = extras;
    }

    public long getEventStartTime() {
        return mEventStartTime;
    }

    public void setEventStartTime(long time) {
        mEventStartTime = time;
    }

    public long getEventEndTime() {
        return mEventEndTime;
    }

    public void setEventEndTime(long time) {
        mEventEndTime = time;
    }

    public String getLat() {
        return mLat;
    }

    public void setLat(String lat) {
        mLat = lat;
    }

    public String getLot() {
        return mLot;
    }

    public void setLot(String lot) {
        mLot = lot;
    }

    public String getLocDes() {
        return mLocDes;
    }

    public void setLocDes(String locDes) {
        mLocDes = locDes;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }
}
