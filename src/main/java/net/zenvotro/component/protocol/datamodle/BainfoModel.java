/*
 * Holds one user profile parsed from a JSON object string and can write it back to JSON under the
 * same keys. The parsing constructor fills fields key by key, turns the counters array into
 * Counters objects, and on success records itself in a static slot that getInstance returns, so
 * the most recently parsed profile is shared process-wide. toJsonObj mirrors the parsed keys, so
 * feeding its output back into the constructor rebuilds the same field values, apart from null
 * fields and an empty counters list, which are left out of the output.
 */
package net.zenvotro.component.protocol.datamodle;

import android.content.Context;

import java.util.ArrayList;

import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BainfoModel {
	
	private static final String TAG = BainfoModel.class.getSimpleName();
	/**
	 * Last profile whose parsing constructor ran to the end without a JSONException; null until
	 * then, and each later successful parse replaces it. Neither the no-argument constructor nor
	 * the setters change it.
	 */
	private static BainfoModel mBainfoModel = null;
    private String name;
    private String userid;
    private String mPhotourl;//头像地址
    private ArrayList<Counters> counters;//柜台
    private String supervisor;//主管
    private String entry_time;//入职时间
    private String region;//地点
    private String city;//城市
    private String level;
    private String star;
    private String useScore;
    private String allScore;
    private String ration;
    private String rank;
    private String superior;//上级
    private String trainer;//培训师
    private String contact;//联系方式
    private String address;//地址
    private String telephone; //电话号码
    private String roleCode; //职能
    private String sex; //性别
    private String birthday; //出生日期
    private String created; //注册时间
    private String hxUsername;//环信用户名
    private String hxPwd; //环信账号密码
    
    /**
     * Leaves every field null and does not register itself with getInstance.
     */
    public BainfoModel(){
    	
    }
    
    /**
     * Parses a JSON object string. All reads sit in one try: a JSONException, such as unparsable
     * text or a counters element that is not an object, logs and ends parsing early, keeping the
     * fields set so far and skipping the static registration at the end.
     */
    public BainfoModel(String jsonstr, Context context){
    	
    	try{
    		JSONObject json = new JSONObject(jsonstr);
    		if (!json.isNull("baid")) {
                this.userid = json.getString("baid");
            }
    		
    		if (!json.isNull("name")) {
                this.name = json.getString("name");
            }
    		
            if (!json.isNull("avator")) {
                mPhotourl = json.getString("avator");
            }
            
            // Each counters entry becomes a Counters built from counterID and counterName; a
            // missing or null key passes null for that part. The new list replaces counters as a
            // whole, and an empty array yields an empty list rather than null.
            if (!json.isNull("counters")) {
            	JSONArray jsonarray=json.getJSONArray("counters");
            	ArrayList<Counters> aryCounters=new ArrayList<Counters>();

            	for(int i=0;i<jsonarray.length();i++){
            		
            		String counterID=null;
                    String counterName=null;
            		JSONObject  jsonobject = jsonarray.getJSONObject(i);
                    if (!jsonobject.isNull("counterID")) {
                    	counterID = jsonobject.getString("counterID");
                    }

                    if (!jsonobject.isNull("counterName")) {
                    	counterName = jsonobject.getString("counterName");
                    }
                    Counters counter = new Counters(counterID, counterName);
                    aryCounters.add(counter);  
            	}
            	setCounters(aryCounters);
    	     }
            
            if (!json.isNull("supervisor")) {
                 supervisor = json.getString("supervisor");
            }
            
            if (!json.isNull("entry_time")) {
                entry_time = json.getString("entry_time");
           }
            
            if (!json.isNull("region")) {
                region = json.getString("region");
           }
            
            if (!json.isNull("city")) {
                city = json.getString("city");
           }
            
            if (!json.isNull("level")) {
                level = json.getString("level");
           }
            
            if (!json.isNull("star")) {
                star = json.getString("star");
           }
            
            // From here keys are tested with has rather than isNull, so a present key is read even
            // when its value is JSON null, while an absent key leaves the field unchanged.
            if (json.has("useScore")) {
                setUseScore(json.getString("useScore"));
           }
            
            if (json.has("allScore")) {
                setAllScore(json.getString("allScore"));
            }
            
            if (json.has("ration")) {
               setRation(json.getString("ration"));
            }
            
            if (json.has("rank")) {
                setRank(json.getString("rank"));
            }
            
            if (json.has("superior")) {
                setSuperior(json.getString("superior"));
            }
            
            if (json.has("trainer")) {
                setTrainer(json.getString("trainer"));
            }
            
            if (json.has("contact")) {
                setContact(json.getString("contact"));
            }
            
            if (json.has("address")) {
                setAddress(json.getString("address"));
            }
            
            // These fields are never left null by a parse: a missing key stores an empty string.
            telephone = json.optString("telephone", "");
            roleCode = json.optString("roleCode", "");
            birthday = json.optString("birthday", "");
            sex = json.optString("sex", "");
            created = json.optString("created", "");
            hxUsername = json.optString("hxUsername", "");
            hxPwd = json.optString("hxPwd", "");
    		// Registration comes last, so only a parse that reached this point becomes the shared
    		// instance.
    		mBainfoModel = this;
    	} catch (JSONException e){
    		WinLog.e(e);
    	}
    }
    
    /**
     * Builds JSON with the keys the constructor reads. In org.json, putting a null value drops the
     * key, so unset fields are absent from the output, and counters is written only when
     * non-empty. Any exception is logged and the object built so far is returned.
     */
    public JSONObject toJsonObj() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("baid", userid);
            jsonObject.put("name", name);
            jsonObject.put("avator", mPhotourl);
            if (counters != null && !counters.isEmpty()) {
            	JSONArray jsonArray = new JSONArray();
            	for (Counters counter :counters) {
            		JSONObject jO = new JSONObject();
            		jO.put("counterID", counter.getCounterID());
            		jO.put("counterName", counter.getCounterName());
            		jsonArray.put(jO);
            	}
            	jsonObject.put("counters", jsonArray);
            }
            jsonObject.put("supervisor", supervisor);
            jsonObject.put("entry_time", entry_time);
            jsonObject.put("region", region);
            jsonObject.put("city", city);
            jsonObject.put("level", level);
            jsonObject.put("star", star);
            jsonObject.put("useScore", useScore);
            jsonObject.put("allScore", allScore);
            jsonObject.put("ration", ration);
            jsonObject.put("rank", rank);
            jsonObject.put("superior", superior);
            jsonObject.put("trainer", trainer);
            jsonObject.put("contact", contact);
            jsonObject.put("address", address);
            jsonObject.put("telephone", telephone);
            jsonObject.put("roleCode", roleCode);
            jsonObject.put("birthday", birthday);
            jsonObject.put("sex", sex);
            jsonObject.put("created", created);
            jsonObject.put("hxUsername", hxUsername);
            jsonObject.put("hxPwd", hxPwd);
       } catch (Exception e) {
            WinLog.e(e);
        }
        return jsonObject;
   }
    
    /**
     * Returns the profile from the last completed parse, or null if none has completed, so callers
     * must handle null.
     */
    public static BainfoModel getInstance(){
    	
    	return mBainfoModel;
    }
    
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getmPhotourl() {
		return mPhotourl;
	}
	public ArrayList<Counters> getCounters() {
		return counters;
	}
	public void setCounters(ArrayList<Counters> counters) {
		this.counters = counters;
	}
	public void setmPhotourl(String mPhotourl) {
		this.mPhotourl = mPhotourl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * These accessors read and write supervisor, entry_time, region and city under other names;
	 * they are the only accessors for those four fields.
	 */
	public String getZhuguan() {
		return supervisor;
	}
	public void setZhuguan(String zhuguan) {
		this.supervisor = zhuguan;
	}
	public String getRuzhishijian() {
		return entry_time;
	}
	public void setRuzhishijian(String ruzhishijian) {
		this.entry_time = ruzhishijian;
	}
	public String getDidian() {
		return region;
	}
	public void setDidian(String didian) {
		this.region = didian;
	}
	public String getChenshi() {
		return city;
	}
	public void setChenshi(String chenshi) {
		this.city = chenshi;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	
	public String getStar() {
		return star;
	}
	public void setStar(String star) {
		this.star = star;
	}
	
	 public String getUseScore() {
			return useScore;
		}
		public void setUseScore(String useScore) {
			this.useScore = useScore;
		}
		public String getAllScore() {
			return allScore;
		}
		public void setAllScore(String allScore) {
			this.allScore = allScore;
		}
		public String getRation() {
			return ration;
		}
		public void setRation(String ration) {
			this.ration = ration;
		}
		public String getRank() {
			return rank;
		}
		public void setRank(String rank) {
			this.rank = rank;
		}
		public String getSuperior() {
			return superior;
		}
		public void setSuperior(String superior) {
			this.superior = superior;
		}
		public String getTrainer() {
			return trainer;
		}
		public void setTrainer(String trainer) {
			this.trainer = trainer;
		}
		public String getContact() {
			return contact;
		}
		public void setContact(String contact) {
			this.contact = contact;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
        public String getTelephone() {
             return telephone;
        }
         public void setTelephone(String telephone) {
            this.telephone = telephone;
         }
        public String getRoleCode() {
             return roleCode;
        }
        public void setRoleCode(String roleCode) {
           this.roleCode = roleCode;
       }
        /**
         * sex and birthday have getters only; they change solely through the parsing constructor.
         */
        public String getSex() {
            return sex;
       }
        public String getBirthday() {
            return birthday;
        }
        public String getCreated() {
           return created;
       }
       public void setCreated(String created) {
          this.created = created;
      }
        public String getHxUsername() {
            return hxUsername;
        }
         public void setHxUsername(String hxUsername) {
            this.hxUsername = hxUsername;
         }
        public String getHxPwd() {
            return hxPwd;
        }
        public void setHxPwd(String hxPwd) {
            this.hxPwd = hxPwd;
        }
	
}
