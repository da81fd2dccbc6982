/*
 * Holds a parent account with its list of children. It is built either from a JSON string or from
 * a customer id and password, and is written back out with toJsonString. Parsing copies each known
 * key only when present, so absent keys leave fields null. A JSON error stops parsing but keeps
 * the fields already read. Each entry of the items array becomes a nested Child, parsed by the
 * same rules, and the key constants are shared by parsing and writing so both use the same JSON
 * names.
 */
package net.zenvotro.component.usermgr;

import java.io.Serializable;
import java.util.ArrayList;

import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoWithChilds implements Serializable {
    
    private static final long serialVersionUID  = 1L;
    
    /**
     * Keys of the parent-level fields; the private keys below name the fields inside each child
     * entry.
     */
    public static final String ITEMS            = "items";
    public static final String ISOVERDUE        = "isOverdue";
    public static final String PASSWORD         = "password";
    public static final String CUSTOMID         = "customerId";
    public static final String PARENTNAME       = "parentName";
    public static final String PARENTMOBILE     = "parentMobile";
    public static final String PARENTPROVINCEID = "parentProvinceId";
    public static final String PARENTCITYID     = "parentCityId";
    
    private static final String ITEMID          = "itemId";
    private static final String NAME            = "name";
    /**
     * Gender is read and written under the JSON key sex, not gender.
     */
    private static final String GENDER            = "sex";
    private static final String BIRTHDAY        = "birthday";
    private static final String DESCRIPTION     = "description";
    private static final String BLOOD           = "blood";
    private static final String BORN_NUMBER     = "bornNumber";
    private static final String BORN_HOSPITAL   = "bornHospitalName";
    private static final String CREATE_TIME     = "createTime";
    private static final String UPDATE_TIME     = "updateTime";
    
    private String mPcustomerId;
    private String mPpwd;
    private String mPname;
    private String mPmobile;
    private String mPprovinceId;
    private String mPcityId;
    private String mIsOverDue;
    private ArrayList<Child> mChilds;
    private String mPemail;
    
    /**
     * An invalid string leaves every field null. mChilds stays null unless the items key is
     * present, so getChilds can then return null.
     */
    public UserInfoWithChilds(String json) {

        try {
            JSONObject obj = new JSONObject(json);

            if (obj.has(CUSTOMID)) {
                mPcustomerId = obj.getString(CUSTOMID);
            }
            
            if (obj.has(PASSWORD)) {
                mPpwd = obj.getString(PASSWORD);
            }
            
            if (obj.has(PARENTNAME)) {
                mPname = obj.getString(PARENTNAME);
            }
            
            if (obj.has(PARENTMOBILE)) {
                mPmobile = obj.getString(PARENTMOBILE);
            }
            
            if (obj.has(PARENTPROVINCEID)) {
                mPprovinceId = obj.getString(PARENTPROVINCEID);
            }
            if (obj.has(PARENTCITYID)) {
                mPcityId = obj.getString(PARENTCITYID);
            }
            if (obj.has(ISOVERDUE)) {
                mIsOverDue = obj.getString(ISOVERDUE);
            }
            if (obj.has(ITEMS)) {
                JSONArray childs = obj.getJSONArray(ITEMS);
                mChilds = new ArrayList<Child>();
                for (int i = 0; i < childs.length(); i++) {
                    // Each element is turned back into text and reparsed by the Child constructor.
                    // A child with a JSON error keeps only the fields read before it.
                    mChilds.add(new Child(childs.get(i).toString()));
                }
            }
        } catch (JSONException e) {
            WinLog.e(e);
        }

    }
    
    /**
     * Every other field, including the child list, stays null until set.
     */
    public UserInfoWithChilds(String customid, String password) {
        mPcustomerId = customid;
        mPpwd = password;
    }
    
    /**
     * Writes only id, password, province, city and the overdue flag at the parent level, so name,
     * mobile and email are not included. Each child gets only id, name, birthday and gender.
     * Example: a child with a null id and name x becomes {"itemId":"","name":"x"}.
     */
    public String toJsonString() {
        JSONObject obj = new JSONObject();
        try {
            // JSONObject.put with a null value stores nothing, so unset parent fields are simply
            // absent from the output.
            obj.put(CUSTOMID, getPCustomId());
            obj.put(PASSWORD, getPpwd());
            obj.put(PARENTPROVINCEID, getPprovinceId());
            obj.put(PARENTCITYID, getPcityId());
            obj.put(ISOVERDUE, getIsOverDue());
            ArrayList<Child> childs = getChilds();
            // An empty child list leaves out the items key entirely rather than writing an empty
            // array.
            if(!childs.isEmpty()) {
                JSONArray jsonEventItems = new JSONArray();
                for (int i = 0; i < childs.size(); i++) {
                    Child child = childs.get(i);
                    JSONObject itemsObj =  new JSONObject();
                    String itemId = child.getId();
                    // itemId is always written, as an empty string when unknown, while the other
                    // child keys are skipped when null.
                    if(itemId == null) {
                        itemId = "";
                    }
                    itemsObj.put(ITEMID, itemId);
                    if(child.getName() != null) {
                        itemsObj.put(NAME, child.getName());
                    }
                    if(child.getBirthday() != null) {
                        itemsObj.put(BIRTHDAY, child.getBirthday());
                    }
                    
                    if(child.getGender() != null) {
                        itemsObj.put(GENDER, child.getGender());
                    }
                    jsonEventItems.put(itemsObj);
                }
                obj.put(ITEMS, jsonEventItems);
            }
        } catch (Exception e) {
            WinLog.e(e);
        }
        return obj.toString();
    }
    
    public String getIsOverDue() {
        return mIsOverDue;
    }
    
    public void setIsOverDue(String isOverDue) {
        this.mIsOverDue = isOverDue;
    }
    
    public String getPCustomId() {
        return mPcustomerId;
    }
    
    public void setPCustomId(String customId) {
        this.mPcustomerId = customId;
    }
    
    public String getPEmail() {
        return mPemail;
    }
    
    /**
     * The email set here lives only in memory; neither the JSON constructor nor toJsonString reads
     * or writes it.
     */
    public void setPEmial(String email) {
        this.mPemail = email;
    }
    
    public void setPName(String name) {
        this.mPname = name;
    }
    
    public String getPName() {
        return mPname;
    }
    
    public void setPMobile(String mobile) {
        this.mPmobile = mobile;
    }
    
    public void setPprovinceId(String provinceid) {
        this.mPprovinceId = provinceid;
    }
    
    public void setPcityId(String cityid) {
        this.mPcityId = cityid;
    }
    
    public String getPMobile() {
        return mPmobile;
    }
    
    public String getPpwd() {
        return mPpwd;
    }
    
    public void setPpwd(String pwd) {
        this.mPpwd = pwd;
    }
    
    /**
     * Returns the held list itself, so changes to it change this object. It is null unless items
     * was parsed or a child was added.
     */
    public ArrayList<Child> getChilds() {
        return mChilds;
    }
    
    /**
     * Keeps the existing list instance, so after parsing or adding, getChilds returns an empty
     * list rather than null.
     */
    public void clearChildInfo() {
        if (null != mChilds) {
            mChilds.clear();
        }
    }
    
    /**
     * Creates the list on first use, so adding works after the two-argument constructor.
     */
    public void addChildInfo(Child child) {
        if (null == mChilds) {
            mChilds = new ArrayList<Child>();
        }
        
        mChilds.add(child);
    }
    
    /**
     * Returns null when there is no list or the index is past the end. The index must not be
     * negative, since ArrayList.get rejects that.
     */
    public String getChildId(int index) {
        return mChilds != null && mChilds.size() > index ? mChilds.get(index).getId() : null;
    }
    
    public String getPprovinceId() {
        return mPprovinceId;
    }
    
    public String getPcityId() {
        return mPcityId;
    }
    
    /**
     * Only builds the Child; pass it to addChildInfo to make it part of this object.
     */
    public Child createChildInfo(String id, String name, String birthday, String gender) {
        return new Child(id, name, birthday, gender);
        
    }
    
    /**
     * One child entry. The four-argument constructor sets only id, name, birthday and gender; the
     * JSON constructor sets any of the ten keyed fields present.
     */
    public static class Child implements Serializable {
        
        private static final long serialVersionUID = 1L;

        private String mItemId;
        private String mName;
        private String mGender;
        private String mBirthday;
        private String mDescription;
        private String mBlood;
        private String mBornNumber;
        private String mBornHospital;
        private String mCreateTime;
        private String mUpdTime;
        
        public Child(String id, String name, String birthday, String gender) {
            this.mItemId = id;
            this.mName = name;
            this.mBirthday = birthday;
            this.mGender = gender;
        }
        
        /**
         * Missing keys stay null, and a JSON error keeps the fields read before it, as in the
         * parent constructor.
         */
        public Child(String json) {
            
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.has(ITEMID)) {
                    mItemId = obj.getString(ITEMID);
                }
                
                if (obj.has(NAME)) {
                    mName = obj.getString(NAME);
                }
                
                if (obj.has(BIRTHDAY)) {
                    mBirthday = obj.getString(BIRTHDAY);
                }
                
                if (obj.has(GENDER)) {
                    mGender = obj.getString(GENDER);
                }
                
                if (obj.has(DESCRIPTION)) {
                    mDescription = obj.getString(DESCRIPTION);
                }
                
                if (obj.has(BLOOD)) {
                    mBlood = obj.getString(BLOOD);
                }
                
                if (obj.has(BORN_NUMBER)) {
                    mBornNumber = obj.getString(BORN_NUMBER);
                }
                
                if (obj.has(BORN_HOSPITAL)) {
                    mBornHospital = obj.getString(BORN_HOSPITAL);
                }
                
                if (obj.has(CREATE_TIME)) {
                    mCreateTime = obj.getString(CREATE_TIME);
                }
                
                if (obj.has(UPDATE_TIME)) {
                    mUpdTime = obj.getString(UPDATE_TIME);
                }
                
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }
        
        /**
         * May be null, which toJsonString writes as an empty itemId.
         */
        public String getId() {
            return mItemId;
        }
        
        public String getName() {
            return mName;
        }
        
        public String getBirthday() {
            return mBirthday;
        }
        
        public String getGender() {
            return mGender;
        }
        
        public void setName(String name) {
            mName = name;
        }
        
        public void setGender(String gender) {
            mGender = gender;
        }
        
        public void setBirthday(String birthday) {
            mBirthday = birthday;
        }
        
        public void setDescription(String description) {
            mDescription = description;
        }
        
        public String getDescription() {
            return mDescription;
        }
        
        public void setBlood(String blood) {
            mBlood = blood;
        }
        
        public String getBlood() {
            return mBlood;
        }
        
        public void setBornNumber(String bornNumber) {
            mBornNumber = bornNumber;
        }
        
        public String getBornNumber() {
            return mBornNumber;
        }
        
        public void setBornHospital(String bornHospital) {
            mBornHospital = bornHospital;
        }
        
        public String getBornHospital() {
            return mBornHospital;
        }
        
        /**
         * Creation and update times are kept as the raw strings from the JSON, with no date
         * parsing. toJsonString does not write them back.
         */
        public void setCreateTime(String createTime) {
            mCreateTime = createTime;
        }
        
        public String getCreateTime() {
            return mCreateTime;
        }
        
        public void setUpdTime(String updTime) {
            mUpdTime = updTime;
        }
        
        public String getUpdTime() {
            return mUpdTime;
        }
    }
}
