/*
 * Identifies which build group the app runs as. Each string constant is a group tag, and the
 * is-methods compare the group string from WinBase, fetched through getGroupName on every call,
 * against one or more tags. Matching is exact and case-sensitive. Because the constant is the
 * receiver of equals, a null group string gives false instead of an exception. Some checks combine
 * tags or call other checks, so one group can satisfy more than one method.
 */
package net.zenvotro.component;

import net.zenvotro.winbase.WinBase;

public class Project {
	/**
	 * Checks compare these values, not the field names, so a field's name need not match its text;
	 * search by value when tracing a group string.
	 */
	public static final String ams = "ams";
	public static final String pgs = "pgs";
	public static final String pg2 = "pg2";
	public static final String loreal = "loreal";
	public static final String beautygenius = "beautygenius";
	public static final String pifzervaccin = "pfizervaccin";
	public static final String pfizercfrc = "pfizercfrc";
	/**
	 * Both of these pass isAmsAwards, while isAms accepts only "ams".
	 */
	public static final String amsawards = "amsawards";
	public static final String amsawardsdemo = "amsawardsdemo";
	public static final String PGDOLF = "pgdolf";
	public static final String GSKEDP = "gskedp";
	public static final String hersheys = "hersheys";
	/**
	 * The mixed case must match the group string exactly; "winb2cen" would not match.
	 */
	public static final String winb2cen = "WinB2CEn";
	public static final String gskmc = "gskmc";
	public static final String ssnh = "ssnh";
	public static final String dihondemo = "dihondemo";
	public static final String starbuckstraining = "starbuckstraining";
	public static final String noodle = "noodle";
	public static final String herborist = "herborist";
	/**
	 * Holds three names, each followed by "#"; the whole value is one tag.
	 */
	public static final String gskdemos = "gskbible#gskbreath#gskforum#";
	public static final String OLAYDEMO = "olaydemo";
	public static final String HOMEDEMO = "homedemo";
	public static final String HERSHEYSPOLY = "hersheyspoly";
	public static final String audiA3 = "audia3";
	public static final String SHFESTIVAL = "shfestival";
	public static final String MECITY = "mecity";
	public static final String DIHONET = "dihonet";
	public static final String SUN100PS = "sun100ps";
	public static final String VGUIDE = "vguide";
	public static final String FATHIONHEALTH = "fashionhealth";
	public static final String STARBUCKSTOUR = "starbuckstour";
	public static final String HERSHEYSXP = "hersheysxp";
	public static final String C4 = "c4";
	public static final String PFIZERVACCIN_CHANGSHA = "pfizervaccinchangsha";
	public static final String PGBPM = "pgbpm";
	public static final String EJOY365 = "ejoy365";
	public static final String LOREALCS = "lorealcs";
	public static final String LOREALBA = "lorealba";
	public static final String CYRIDEX = "cyridex";
	public static final String MAYBELLINEBA = "maybellineba";
	public static final String PGBOOKHSC = "pgbookhsc";
	public static final String PGBOOKDMC = "pgbookdmc";
	public static final String PGBOOKDPSC = "pgbookdpsc";
	public static final String PGBOOKHSC2 = "pgbookhsc2";
	public static final String PGBOOKDMC2 = "pgbookdmc2";
	public static final String PGBOOKDPSC2 = "pgbookdpsc2";
	public static final String NESTLEBABY = "nestlebaby";
	public static final String BAYER_CONSUMBER = "bayerconsumer";
	public static final String EJOY365S = "ejoy365s";
	public static final String STUDENTUNION = "studentunion";
	public static final String CITROEN = "citroen";
	public static final String PROYABA = "proyaba";
	public static final String PROYASHOP = "proyashop";
	public static final String WINRETAILSALER = "winretailsaler";
	public static final String WINRETAILDEALER = "winretaildealer";
	public static final String WINRETAILSR = "winretailsr";
	public static final String AIYINGSHI = "aiyingshi";
	public static final String XIANJANSSEN = "xianJanssen";
	public static final String LURENJIA = "lurenjia";
	public static final String RFDSSHXL = "rfdsshxl";
	public static final String RFDSPATIENT = "rfdspatient";
	public static final String RFDSMEDICAL = "rfdsmedical";
	public static final String COLARFDS = "rfdscolar";
	public static final String UNILEVERORDERMEETING = "unileverordermeeting";
	public static final String RFDSZYTIGA = "rfdszytiga";
	
	/**
	 * Not a group tag: none of the checks in this class compare against it.
	 */
	public static final String POI_TYPE_4S = "4s";
	
	/**
	 * Returns false for every group and does not read the group string.
	 */
	public static boolean isResEncrypted() {
		return false;
	}

	/**
	 * Single-tag pattern used by most methods here: true only when the group string equals this
	 * one tag.
	 */
	public static boolean isNoodle() {
		return noodle.equals(getGroupName());
	}

	public static boolean isHerborist() {
		return herborist.equals(getGroupName());
	}

	/**
	 * Compares against the "#"-joined value as a whole, so it is true only when the group string
	 * is exactly that text, trailing "#" included; the names inside it are not matched one by one.
	 */
	public static boolean isGskDemos() {
		return gskdemos.equals(getGroupName());
	}

	public static boolean isOlayDemo() {
		return OLAYDEMO.equals(getGroupName());
	}

	public static boolean isHomeDemo() {
		return HOMEDEMO.equals(getGroupName());
	}

	public static boolean isHersheyspoly() {
		return HERSHEYSPOLY.equals(getGroupName());
	}

	public static boolean isAudiA3() {
		return audiA3.equals(getGroupName());
	}

	public static boolean isShfestival() {
		return SHFESTIVAL.equals(getGroupName());
	}

	public static boolean isMeCity() {
		return MECITY.equals(getGroupName());
	}

	public static boolean isDihonet() {
		return DIHONET.equals(getGroupName());
	}

	public static boolean isSun100ps() {
		return SUN100PS.equals(getGroupName());
	}

	public static boolean isVguide() {
		return VGUIDE.equals(getGroupName());
	}

	public static boolean isStarbucksTour() {
		return STARBUCKSTOUR.equals(getGroupName());
	}

	public static boolean isFashionHealth() {
		return FATHIONHEALTH.equals(getGroupName());
	}

	public static boolean isHersheysXP() {
		return HERSHEYSXP.equals(getGroupName());
	}

	public static boolean isPgbpm() {
		return PGBPM.equals(getGroupName());
	}

	public static boolean isEjoy365() {
		return EJOY365.equals(getGroupName());
	}

	public static boolean isMaybellineba() {
		return MAYBELLINEBA.equals(getGroupName());
	}

	public static boolean isBayerConsumer() {
		return BAYER_CONSUMBER.equals(getGroupName());
	}

	public static boolean isNestleBaby() {
		return NESTLEBABY.equals(getGroupName());
	}

	/**
	 * True for any of six tags, three base ones and their "2" variants; getGroupName is read up to
	 * six times, stopping at the first match.
	 */
	public static boolean isPGeBook() {
		return (PGBOOKHSC.equals(getGroupName())) || (PGBOOKDMC.equals(getGroupName())) || (PGBOOKDPSC.equals(getGroupName())) || (PGBOOKHSC2.equals(getGroupName())) || (PGBOOKDMC2.equals(getGroupName())) || (PGBOOKDPSC2.equals(getGroupName()));

	}

	public static boolean isEjoy365s() {
		return EJOY365S.equals(getGroupName());
	}

	public static boolean isStudentunion() {
		return STUDENTUNION.equals(getGroupName());
	}

	public static boolean isCitroen() {
		return CITROEN.equals(getGroupName());
	}

	public static boolean isProyaba() {
		return PROYABA.equals(getGroupName());
	}

	public static boolean isProyashop() {
		return PROYASHOP.equals(getGroupName());
	}
	
	public static boolean isAiyingshi() {
		return AIYINGSHI.equals(getGroupName());
	}

	public static boolean isWinretailsaler(){
		return WINRETAILSALER.equals(getGroupName());
	}

	public static boolean isWinretaildealer(){
		return WINRETAILDEALER.equals(getGroupName());
	}
	
	
	/**
	 * One of the three checks combined by isRetail.
	 */
	public static boolean isWinretailsr(){
		return WINRETAILSR.equals(getGroupName());
	}
	
	/**
	 * Combines three single-tag checks, so it is true for the saler, dealer and sr groups.
	 */
	public static boolean isRetail(){
		return (isWinretailsaler() || isWinretaildealer() || isWinretailsr());
	}

	public static boolean isXianJanssen(){
		return XIANJANSSEN.equals(getGroupName());
	}
	
	public static boolean isRfdsMedical() {
		return RFDSMEDICAL.equals(getGroupName());
	}
	
	public static boolean isRfdsPatient() {
		return RFDSPATIENT.equals(getGroupName());
	}
	
	public static boolean isRfdsshxl() {
		return RFDSSHXL.equals(getGroupName());
	}
	
	public static boolean isLurenjia() {
		return LURENJIA.equals(getGroupName());
	}
	
	public static boolean isColarfds() {
		return Project.COLARFDS.equals(getGroupName());
	}
	
	public static boolean isUnileverordermeeting() {
		return UNILEVERORDERMEETING.equals(getGroupName());
	}
	
	public static boolean isRfdszytiga()
	{
		return RFDSZYTIGA.equals(getGroupName());
	}
	
	/**
	 * Also true whenever isCyriDex() holds, so code guarded by this check runs for that group as
	 * well.
	 */
	public static boolean isLoreadBA() {
		//loreadBA的版本融合了winchannelBA的功能
		return LOREALBA.equals(getGroupName()) || isCyriDex();
	}

	public static boolean isLoreadCS() {
		return LOREALCS.equals(getGroupName());
	}

	/**
	 * Feeds isLoreadBA, which also returns true for this group.
	 */
	public static boolean isCyriDex() {
		return CYRIDEX.equals(getGroupName());
	}

	public static boolean isC4() {
		return C4.equals(getGroupName());
	}

	/**
	 * True for either the pg2 or the pgs tag.
	 */
	public static boolean isPgDemo() {
		return (pg2.equals(getGroupName())) || (pgs.equals(getGroupName()));
	}

	public static boolean isLoreal() {
		return loreal.equals(getGroupName());
	}

	public static boolean isBeautyGenius() {
		return beautygenius.equals(getGroupName());
	}

	public static boolean isPfizerVaccin() {
		return pifzervaccin.equals(getGroupName());
	}

	public static boolean isPfizerVaccinChangSha() {
		return PFIZERVACCIN_CHANGSHA.equals(getGroupName());
	}

	public static boolean isAms() {
		return ams.equals(getGroupName());
	}

	/**
	 * True for the awards tag and for its demo tag.
	 */
	public static boolean isAmsAwards() {
		return amsawards.equals(getGroupName()) || amsawardsdemo.equals(getGroupName());
	}

	public static boolean isPgdolf() {
		return PGDOLF.equals(getGroupName());
	}

	public static boolean isGskedp() {
		return GSKEDP.equals(getGroupName());
	}
	public static boolean isHersheys() {
		return hersheys.equals(getGroupName());
	}
	public static boolean isWinB2CEn(){
		return winb2cen.equals(getGroupName());
	}
	
	public static boolean ispfizercfrc() {
		return pfizercfrc.equals(getGroupName());
	}

	public static boolean isGskmc(){
		return gskmc.equals(getGroupName());
	}

	public static boolean isSsnh() {
		return ssnh.equals(getGroupName());
	}
	
	public static boolean isDihonDemo() {
	return dihondemo.equals(getGroupName());
    }
    
	public static boolean isStarbuckstraining() {
	return starbuckstraining.equals(getGroupName());
    }
	
	/**
	 * Each tag comparison in this class goes through this accessor, so the source of the group
	 * string is changed in one place.
	 */
	private static String getGroupName() {
		return WinBase.getGroupString();
	}
}
