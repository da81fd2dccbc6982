/*
 * Holds page view-type names as public static final String fields whose values equal their field
 * names exactly; for example, FV_MixView holds "FV_MixView". The class has no methods.
 * WinFcConstant.isPropertiesValue scans only WinFcConstant's own fields, so none of these values
 * counts as a function code there unless WinFcConstant declares the same string.
 */
package net.zenvotro.winbase.constant;

import net.zenvotro.winbase.proguard.WinUnProguard;

/**
 * winchannel常数，用于页面类别名称
 *
 */
public class WinFvConstant extends WinUnProguard {

    /**
     * Prefixes vary: FC, FV, FV_, Fv_ and none at all (AdvertMp4View, DectorActivityView) all
     * appear. Values keep the exact case of the name, so any comparison must use the string
     * exactly as written.
     */
    public static final String FCBeaconAttendanceFVView = "FCBeaconAttendanceFVView";

    public static final String FCA000PoiView = "FCA000PoiView";

    public static final String FCBeaconMgrFVView = "FCBeaconMgrFVView";

    public static final String FCA210PoiView = "FCA210PoiView";

    public static final String FCIBeaconTreasureFindFVView = "FCIBeaconTreasureFindFVView";

    public static final String FVDectorActivityBlank = "FVDectorActivityBlank";

    public static final String FVContactList = "FVContactList";

    public static final String FVMoreListView = "FVMoreListView";

    public static final String FVNoticeList = "FVNoticeList";

    public static final String FVMemberCenterListView = "FVMemberCenterListView";

    public static final String FVMemberCenterGridView = "FVMemberCenterGridView";

    public static final String FV_BrandEntranceView = "FV_BrandEntranceView";

    public static final String FVGroupDepartmentList = "FVGroupDepartmentList";

    public static final String FV_RfdsmedicalInfo = "FV_RfdsmedicalInfo";

    public static final String FV_MixView = "FV_MixView";

    public static final String AdvertMp4View = "AdvertMp4View";

    public static final String Fv_HomeListView = "Fv_HomeListView";

    public static final String FVCSSchoolView = "FVCSSchoolView";

    public static final String DectorActivityView = "DectorActivityView";

    public static final String Fv_UserInfoView = "Fv_UserInfoView";

    public static final String FV_2300 = "FV_2300";

    public static final String DocumentFVView = "DocumentFVView";

    public static final String FV_1W00_ListView = "FV_1W00_ListView";

    public static final String FV_1002_ListView = "FV_1002_ListView";

    public static final String FV_1P02_ListView = "FV_1P02_ListView";

    public static final String FV_CanvasView = "FV_CanvasView";

    public static final String FV_2000_GridViewHunting = "FV_2000_GridViewHunting";

    public static final String FV_5100_PictureBrower = "FV_5100_PictureBrower";

    public static final String FV_5200_Gallery = "FV_5200_Gallery";

    public static final String FV3000TabContainer = "FV3000TabContainer";

    public static final String FV3200TabContainer = "FV3200TabContainer";

    public static final String FV_5001_HorizontalImgFVView = "FV_5001_HorizontalImgFVView";

    public static final String FV_5000_HorizontalView = "FV_5000_HorizontalView";

    /**
     * This shares the 2000 number with FV_2000_GridViewHunting but is a separate string, so the
     * number alone does not identify a view type.
     */
    public static final String FV_2000_GridFVView = "FV_2000_GridFVView";

    public static final String FV_4630_PhotoWallFVView = "FV_4630_PhotoWallFVView";

    public static final String FV1000ScanView = "FV1000ScanView";

    public static final String FV_1000_ListView = "FV_1000_ListView";

    public static final String FV_1000_HuntingTreasure = "FV_1000_HuntingTreasure";

    public static final String FV_1000_ScheduleManager = "FV_1000_ScheduleManager";

    public static final String FV_1000_LiveBroadcast = "FV_1000_LiveBroadcast";

    public static final String FV_1000_AwardsQuestionView = "FV_1000_AwardsQuestionView";

    public static final String FV_1000_PrizeProcess = "FV_1000_PrizeProcess";

    public static final String FV_2100_Online_GridView = "FV_2100_Online_GridView";

    public static final String FV_2100_GridFVView = "FV_2100_GridFVView";

    public static final String FV_2200_GridFVView = "FV_2200_GridFVView";

    public static final String FV_2001_GridFVView = "FV_2001_GridFVView";

    public static final String FV_1P00_ListView = "FV_1P00_ListView";

    public static final String FV_1003_ListView = "FV_1003_ListView";

    public static final String FV_1M01_ListView = "FV_1M01_ListView";

    public static final String FV_1M02_ListView = "FV_1M02_ListView";

    public static final String FV_5000_CouponListView = "FV_5000_CouponListView";

    /**
     * These FC_-prefixed names are declared in this view-type class, not in WinFcConstant, so
     * WinFcConstant.isPropertiesValue returns false for "FC_4600_PhotoWallMainFVView" and its
     * neighbours.
     */
    public static final String FC_4600_PhotoWallMainFVView = "FC_4600_PhotoWallMainFVView";

    public static final String FC_4610_PhotoWallShowFVView = "FC_4610_PhotoWallShowFVView";

    public static final String FC_4611_PhotoWallPhotoDetailFVView = "FC_4611_PhotoWallPhotoDetailFVView";

    public static final String FC_4620_UploadPhotoFVView = "FC_4620_UploadPhotoFVView";

    public static final String FC_SalesPromotionActivity = "FC_SalesPromotionActivity";

    public static final String FC_AcvtFeedbackView = "FC_AcvtFeedbackView";

    public static final String FC_BA_2000_View = "FC_BA_2000_View";

    public static final String FCBeaconHardwareInfoMgrFVView = "FCBeaconHardwareInfoMgrFVView";

    public static final String AdvertImgView = "AdvertImgView";

    public static final String ArticlesListBaseFVView = "ArticlesListBaseFVView";

    public static final String FCChallengeActivity = "FCChallengeActivity";

    public static final String FC_CHECKIN_DaySignView = "FC_CHECKIN_DaySignView";

    /**
     * This joins the function code FC_B000 and the view name FV_1000_ListView into one value of
     * its own. It equals neither part, so comparing it against "FC_B000" or "FV_1000_ListView"
     * does not match.
     */
    public static final String FC_B000_FV_1000_ListView = "FC_B000_FV_1000_ListView";

}
