/*
 * Holds one activity record as public string fields plus a list of Dealers, exposed through
 * getters and setters and serializable as a whole. Nearly every accessor just reads or writes its
 * field; getModifynum is the exception, turning the stored text into an int. Identity rests on
 * activitiesid alone: equals and hashCode both look only at that field, so two records with the
 * same id match in sets and maps whatever their other fields hold.
 */
package net.zenvotro.component.protocol.datamodle;

import java.io.Serializable;
import java.util.List;

import net.zenvotro.winbase.winlog.WinLog;

public class AcvtDetails implements Serializable {
    private static final long serialVersionUID = 1L;
    public String              acttype;
    public String              modifynum;
    public String              actcode;
    public String              discountreword;
    public String              productname;
    public String              scanpackageform;
    public String              numrequire;
    public String              sku;
    public String              activitiesimg;
    public String              activitiesbgimg;
    public String              shotdesc;
    public String              longdesc;
    public String              activitytime;
    /**
     * Dealers for this activity; getDealers hands back this same list reference, so changes made
     * through the returned list show up here.
     */
    public List<Dealers>       dealers;
    public String              treecode;
    public String              status;

    /**
     * activitiesid is the sole key used by equals and hashCode; while it is null, equals returns
     * false and hashCode returns 0.
     */
    public String              activitiesid;
    public String              activitiesname;
    public String              activitiesdetailimg;
    public String              activitiesscanimg;
    public String              scantime;
    public String              joindealername;
    public String              joinstorename;

    public String              joindealerId;
    public String              joinstoreId;

    public String getActivitiesid() {
        return this.activitiesid;
    }

    public void setActivitiesid(String id) {
        this.activitiesid = id;
    }

    /**
     * @return the activitiesname
     */
    public String getActivitiesname() {
        return this.activitiesname;
    }

    /**
     * @param name
     *            the activitiesname to set
     */
    public void setActivitiesname(String name) {
        this.activitiesname = name;
    }

    /**
     * @return the activitiesimg
     */
    public String getActivitiesimg() {
        return this.activitiesimg;
    }

    /**
     * @param img
     *            the activitiesimg to set
     */
    public void setActivitiesimg(String img) {
        this.activitiesimg = img;
    }

    /**
     * @return the activitiesbgimg
     */
    public String getActivitiesbgimg() {
        return this.activitiesbgimg;
    }

    /**
     * @param bgimg
     *            the activitiesbgimg to set
     */
    public void setActivitiesbgimg(String bgimg) {
        this.activitiesbgimg = bgimg;
    }

    /**
     * @return the shotdesc
     */
    public String getShotdesc() {
        return this.shotdesc;
    }

    /**
     * @param desc
     *            the shotdesc to set
     */
    public void setShotdesc(String desc) {
        this.shotdesc = desc;
    }

    /**
     * @return the longdesc
     */
    public String getLongdesc() {
        return this.longdesc;
    }

    /**
     * @param desc
     *            the longdesc to set
     */
    public void setLongdesc(String desc) {
        this.longdesc = desc;
    }

    /**
     * @return the activitytime
     */
    public String getActivitytime() {
        return this.activitytime;
    }

    /**
     * @param time
     *            the activitytime to set
     */
    public void setActivitytime(String time) {
        this.activitytime = time;
    }

    /**
     * @return the dealers
     */
    public List<Dealers> getDealers() {
        return this.dealers;
    }

    /**
     * @param dealers
     *            the dealers to set
     */
    public void setDealers(List<Dealers> dealers) {
        this.dealers = dealers;
    }

    /**
     * @return the treecode
     */
    public String getTreecode() {
        return this.treecode;
    }

    /**
     * @param treecode
     *            the treecode to set
     */
    public void setTreecode(String treecode) {
        this.treecode = treecode;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return this.status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getActivitiesdetailimg() {
        return this.activitiesdetailimg;
    }

    public void setActivitiesdetailimg(String activitiesdetailimg) {
        this.activitiesdetailimg = activitiesdetailimg;
    }

    public String getActivitiesscanimg() {
        return this.activitiesscanimg;
    }

    public void setActivitiesscanimg(String activitiesscanimg) {
        this.activitiesscanimg = activitiesscanimg;
    }

    public String getSku() {
        return this.sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getScantime() {
        return this.scantime;
    }

    public void setScantime(String scantime) {
        this.scantime = scantime;
    }

    public String getNumrequire() {
        return this.numrequire;
    }

    public void setNumrequire(String numrequire) {
        this.numrequire = numrequire;
    }

    public String getScanpackageform() {
        return this.scanpackageform;
    }

    public void setScanpackageform(String scanpackageform) {
        this.scanpackageform = scanpackageform;
    }

    public String getProductname() {
        return this.productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getDiscountreword() {
        return this.discountreword;
    }

    public void setDiscountreword(String discountreword) {
        this.discountreword = discountreword;
    }

    /**
     * Parses modifynum as a base-10 int, so "12" yields 12. A null, empty or non-numeric value
     * such as "abc", or one beyond int range such as "3000000000", throws inside the try, is
     * logged, and yields 0. A result of 0 may therefore mean either a stored "0" or text that
     * could not be parsed.
     */
    public int getModifynum() {
        int ret = 0;
        try {
            ret = Integer.parseInt(this.modifynum);
        } catch (Exception e) {
            WinLog.e(e);
        }
        return ret;
    }

    /**
     * Stores the raw text unchecked; it is only validated when getModifynum parses it.
     */
    public void setModifynum(String modifynum) {
        this.modifynum = modifynum;
    }

    public String getActtype() {
        return this.acttype;
    }

    public void setActtype(String acttype) {
        this.acttype = acttype;
    }

    public String getJoindealername() {
        return this.joindealername;
    }

    public void setJoindealername(String dealer) {
        this.joindealername = dealer;
    }

    public String getJoinstorename() {
        return this.joinstorename;
    }

    public void setJoinstorename(String store) {
        this.joinstorename = store;
    }

    /**
     * @return actcode
     */
    public String getActcode() {
        return this.actcode;
    }

    /**
     * @param actcode
     */
    public void setActcode(String actcode) {
        this.actcode = actcode;
    }

    public String getJoindealerId() {
        return this.joindealerId;
    }

    public void setJoindealerId(String id) {
        this.joindealerId = id;
    }

    public String getJoinstoreId() {
        return this.joinstoreId;
    }

    public void setJoinstoreId(String id) {
        this.joinstoreId = id;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only activitiesid, using String.equals. A null argument, an argument of another
        // type (failed cast), or a null activitiesid on this object throws inside the try; the
        // exception is logged and false is returned. A null id on the other object simply compares
        // unequal without throwing.
        boolean ret = false;
        try {
            ret = activitiesid
                    .equals(((AcvtDetails) o).getActivitiesid()) ? true : false;
        } catch (Exception e) {
            WinLog.e(e);
        }

        return ret;
    }

    /**
     * Hashes activitiesid alone, matching what equals compares; a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return activitiesid == null ? 0 : activitiesid.hashCode();
    }

}
