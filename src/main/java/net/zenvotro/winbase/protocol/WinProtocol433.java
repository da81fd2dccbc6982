/*
 * Posts, as protocol 433, a batch of statistics events from the inherited mEvents list together
 * with device details and the current network class. getRequestInfo calls getBaseContent, then
 * reads the active connection through ConnectivityManager, and may add an organisation filter or a
 * user id depending on configuration and group. Each event becomes an item under items: optional
 * fields are left out when null, and appendExtras folds in the extras. The server response is
 * ignored.
 */
package net.zenvotro.winbase.protocol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.event.WinStatEvent;
import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinProtocol433 extends WinProtocolBase {

    /**
     * Short JSON key names for the top-level object and for each event item.
     */
    private String APPVER = "appver";
    private String ITEMS = "items";
    private String NETWORK = "network";
    private String STARTTIME = "starttime";
    private String ENDTIME = "endtime";
    private String OBJECTID = "objid";
    private String OBJDESP = "objdesp"; 
    private String TC = "tc";
    private String PTC = "ptc";        
    private String OBJEXTRAS = "extras";
    private String RESVER = "resver";
    private String LAT = "lat";
    private String LOT = "lot";
    private String LOC_DESP = "locdesp";
    private String USER_ID = "userId";

    private String appver;

    /**
     * Key under which the stored org code is sent when the POI switch is on.
     */
    private static final String FILTER = "filter";
    
    public WinProtocol433(Context context) {
        super(context);
        this.PROTOCOL_ID = 433;
    }
    
    /**
     * Maps a NetworkInfo subtype code to a generation label. Codes 1, 2, 4, 7 and 11 give 2G, 13
     * gives 4G, the other codes from 3 to 15 give 3G, and any other value, including 0, gives
     * none.
     */
    private String getMobileNet(int subtype) {
        String nts = "none";
        
        
        switch (subtype) {
        case 1:
            nts = "2G";
            break;
            
        case 2:
            nts = "2G";
            break;

        case 3: 
            nts = "3G";
            break;
            
        case 4:
            nts = "2G";
            break;
            
        case 5: 
            nts = "3G";
            break;
            
        case 6:
            nts = "3G";
            break;
            
        case 7:
            nts = "2G";
            break;
            
        case 8:
            nts = "3G";
            break;
            
        case 9: 
            nts = "3G";
            break;
            
        case 10: 
            nts = "3G";
            break;
           
        case 11: 
            nts = "2G";
            break;
            
        case 12:
            nts = "3G";
            break;
            
        case 13:
            nts = "4G";
            break;

        case 14: 
            nts = "3G";
            break;
            
        case 15: 
            nts = "3G";
            break;
           
        default:
            break;
        }
        
        return nts;
    }
    
    /**
     * Connectivity type 0 (mobile) is refined by subtype and 1 gives WIFI; any other type, or no
     * active network (nt stays -1), gives none. info is dereferenced only in case 0, which a null
     * info can never reach.
     */
    private String getNetType() {
        
        ConnectivityManager mng = (ConnectivityManager) this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mng.getActiveNetworkInfo();
        // -1: no active network
        int nt = -1;
        
        if (info != null) {
            nt = info.getType();
        }
        
        String nts = "none";
        
        switch (nt) {
        case 0:
            nts = this.getMobileNet(info.getSubtype());
            break;
            
        case 1: 
            nts = "WIFI";
            break;

        default:
            break;
        }
        
        return nts;
    }
    
    @Override
    public String getRequestInfo() {
        // Runs before the inherited manufacturer, phonetype and osver fields are read.
        getBaseContent();
        
        appver = this.getAppVersion();
        
        JSONObject obj = new JSONObject();
        
        try {
            obj.put(MANUFACTURER, this.manufacturer);
            obj.put(PHONETYPE, this.phonetype);
            obj.put(OSVER, this.osver);
            obj.put(APPVER, this.appver);
            
            obj.put(NETWORK, this.getNetType());
            
            // When the switch is on, the stored org code is sent as filter; if that lookup returns
            // null, put leaves filter out.
            if(UtilsConfigProperties.getPoiSwitch()){    
                obj.put(FILTER, WinBaseShared.getShared(WinBase.getApplication(), "key_org_code"));
            }
            
            
            // A top-level user id is added only for one specific group name, compared without
            // regard to case.
            if ("lorealba".equalsIgnoreCase(WinBase.getGroupString())) {
                obj.put(USER_ID, AccountHelper.getInstance(WinBase.getApplication()).getBaid(null));
            }
            
            if (!this.mEvents.isEmpty()) {
                JSONArray jsonEventItems = new JSONArray();
                for (int i = 0; i < this.mEvents.size(); i++) {
                    // The cast requires every queued event to be a WinStatEvent.
                    WinStatEvent event = (WinStatEvent) this.mEvents.get(i);
                    JSONObject itemsObj = new JSONObject();
                    itemsObj.put(STARTTIME, UtilsDate.getyyyyMMddHHmmss_f2(event.getEventStartTime()));
                    // event type 2 has no end time
                    if (event.getEventType() != 2) {
                        itemsObj.put(ENDTIME, UtilsDate.getyyyyMMddHHmmss_f2(event.getEventEndTime()));
                    }
                    itemsObj.put(OBJECTID, event.getObjId());
                    
                    if (event.getDescription() != null) {
                        itemsObj.put(OBJDESP, event.getDescription());
                    }
                    
                    if(event.getPtc()!= null){
                        itemsObj.put(PTC, event.getPtc());
                    }
                    
                    if(event.getTc()!= null){
                        itemsObj.put(TC, event.getTc());
                    }
                    
                    
                    // When a user id is set, it ends up both inside extras and at item level.
                    appendExtras(itemsObj, event);
                    
                    if(event.getLat()!=null){
                        itemsObj.put(LAT, event.getLat());
                    }
                    
                    if(event.getLot()!=null){
                        itemsObj.put(LOT, event.getLot());
                    }
                    
                    if(event.getLocDes()!=null){
                        itemsObj.put(LOC_DESP, event.getLocDes());
                    }
                    
                    if(event.getUserId()!=null){
                        itemsObj.put(USER_ID, event.getUserId());
                    }
                    
                    jsonEventItems.put(itemsObj);
                }
                obj.put(ITEMS, jsonEventItems);
            }
        } catch (JSONException e) {
            WinLog.e(e);
        }
        
        WinLog.t(obj.toString());
        return obj.toString();
    }
    
    /**
     * When the event carries an extras JSON string, it is parsed, its resver value is copied to
     * the item, and the parsed object, with userId added, is stored under extras. With no extras
     * but a user id, extras holds only userId; with neither, nothing is added. Example: extras
     * {"resver":"3"} with user u1 gives resver "3" plus extras {"resver":"3","userId":"u1"}. A
     * malformed extras string throws JSONException back to getRequestInfo.
     */
    private JSONObject appendExtras(JSONObject json, WinStatEvent event) throws JSONException {
        JSONObject js = null;
        if(event.getExtras() != null) {
            js = new JSONObject(event.getExtras());
            json.put(RESVER, js.opt(RESVER));
        }
        
        if(event.getUserId() != null && js == null) {
            js = new JSONObject();
        }
        
        if(js != null) {
            js.put(USER_ID, event.getUserId());
            json.put(OBJEXTRAS, js);
        }
        
        return js;
    }
    
    @Override
    public int getProtocalType() {
        return POST;
    }

    @Override
    public void onResult(int flag, Response response, String msg) {
       
    }

}
