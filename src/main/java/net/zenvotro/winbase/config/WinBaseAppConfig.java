/*
 * Static feature switches keyed on the application group returned by WinBase. Most checks compare
 * that group against a few fixed names. Some also require a Wi‑Fi connection to a box, detected by
 * BSSID prefix with BoxManager as the fallback. The class also holds timer cycles that a
 * properties file can change, a single switch for all logging, and a helper that turns the login
 * URL into a host-and-port address.
 */
package net.zenvotro.winbase.config;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.box.BoxUtils;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.constant.WinBaseConstant;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.utils.UtilsApplication;
import net.zenvotro.winbase.utils.UtilsResource;
import net.zenvotro.winbase.winlog.WinLog;

public class WinBaseAppConfig {

    /**
     * 整天黑暗,启动cycle定时器，周期11398
     */
    public static int BOX_11398_TIMER_CYCLE = 10;

    /**
     * 黑暗后定时器，周期4210
     */
    public static int FC_4210_TIMER_CYCLE = 60;
    /**
     * 点亮后定时器，周期11433
     */
    public static int BOX_11433_TIMER_CYCLE = 30 * 1000;

    /**
     * 【名字】cycleconfig.properties中4210保存的key
     */
    public static final String CYCLETIME_REFRESHFC4210 = "cycletime_refreshfc4210";

    /**
     * 【名字】cycleconfig.properties中11398保存的key
     */
    public static final String CYCLETIME_BOX11398 = "cycleTime_box11398";

    /**
     * 【名字】定时器的配置文件
     */
    public static final String CYCLECONFIG = "cycleconfig.properties";

    /**
     * 【路径】定时器的配置文件路径
     */
    public static final String CYCLEPATH = DirConstants.DEFAULT_JMDNSLOG_DIR + CYCLECONFIG;

    /**
     * 11433回调实现类的类名
     */
    public static final String WINBOXPROTOCOL11433_NAME = "net.zenvotro.component.usermgr.Box11433CallBackImpl";

    /**
     * 10K下载缓冲区大小
     */
    public static final int DOWNLOADTASK_BUFFER_10K_SIZE = 1024 * 10;
    /**
     * 【浏览模式】生产--此处定义后续的分组
     */
    private final static String RFDSMEDICAL = "rfdsmedical";

    /**
     * 【浏览模式】生产--此处定义后续的分组
     */
    private final static String RFDSPATIENT = "rfdspatient";

    /**
     * This group counts for navigation, auto-download and local file opening, but not for the
     * box-connection requirement.
     */
    private final static String RFDSSHXL = "rfdsshxl";

    /**
     * This group counts only for auto-download and local file opening.
     */
    private final static String RFDSZYTIGA = "rfdszytiga";

    /**
     * 【盒子代理】实验--此处定义后续的分组
     */
    private final static String COLARFDS = "rfdscolar";

    /**
     * 应用的分组
     */
    private final static String GRP = WinBase.getGroupString();

    /**
     * 【启动定时器】实验--启动定时器的开关
     */
    public static boolean sSwitchVariables = true;

    /**
     * 【启动定时器】实验--定时器的时间间隔
     */
    public static int sFc4210TimerCycle = WinBaseAppConfig.FC_4210_TIMER_CYCLE;


    /**
     * 【间隔三种文件类型下载】生产--此处定义后续的分组
     */
    public final static String FILE_IMG_TYPE = "tupian";

    public final static String FILE_DOC_TYPE = "wendang";

    public final static String FILE_VIDEO_TYPE = "shipin";

    /**
     * 【盒子代理】生产--此处定义后续的分组
     */
    public static boolean isBoxPrxoy() {
        // The Wi‑Fi check runs first, so it queries the Wi‑Fi state even for groups that then fail
        // the group test.
        return isConnectBoxByMac() && COLARFDS.equals(GRP);
    }

    /**
     * 【判断用户是否连接到盒子】
     */
    public static boolean isConnectBoxByMac() {
        // Stays false when Wi‑Fi is off or the BSSID lacks the prefix.
        boolean blnIsConnectBoxByWiFiMac = false;
        try {
            WifiManager mWifi = (WifiManager) WinBase.getApplication().getSystemService(Context.WIFI_SERVICE);
            if (mWifi.isWifiEnabled()) {//判断wifi网卡是否打开
                WifiInfo wifiInfo = mWifi.getConnectionInfo();
                String netMac = wifiInfo.getBSSID();
                // An all-zero BSSID is not trusted as an answer; the decision goes to BoxManager
                // instead.
                if (netMac.toLowerCase().equals("00:00:00:00:00:00")) {
                    return BoxManager.getInstance(WinBase.getApplication()).isConnectToBox();
                }
                // Lower-casing first lets an upper-case BSSID match the prefix too.
                if (netMac.toLowerCase().startsWith("9c:03:9e")) {
                    blnIsConnectBoxByWiFiMac = true;
                }
            }
        } catch (Exception ex) {
            // Any exception, such as a null service or a null BSSID, also falls back to
            // BoxManager.
            WinLog.e(ex);
            return BoxManager.getInstance(WinBase.getApplication()).isConnectToBox();
        }
        return blnIsConnectBoxByWiFiMac;
    }

    
    /**
     * 【获取导航信息--doIndex--导航地址】
     */
    public static boolean isNeedGetNaviFromBox() {
        // rfdszytiga is not in this list, unlike the auto-download and local-open checks.
        if (COLARFDS.equals(GRP) || RFDSMEDICAL.equals(GRP) || RFDSPATIENT.equals(GRP) || RFDSSHXL.equals(GRP)) {
            return true;
        }
        return false;
    }

    /**
     * 【birbox的cgi是否需要走ssl】
     */
    public static void boxCgiIsNeedSuportSsl() {
        // Other groups leave the CGI setting in BoxUtils unchanged.
        if (COLARFDS.equals(GRP)) {
            BoxUtils.setBoxAppCgi(BoxUtils.BOX_APP_CGI_SSL);
        }
    }

    /**
     * 【只能盒子自动下载】
     */
    public static boolean isOnlyBoxAutoDownload() {
        if (COLARFDS.equals(GRP) || RFDSPATIENT.equals(GRP) || RFDSMEDICAL.equals(GRP) || RFDSZYTIGA.equals(GRP) ||
                RFDSSHXL.equals(GRP)) {
            return true;
        }
        return false;
    }

    /**
     * 【服务于分组，设置10k的buffer】
     */
    public static void reSetBuffSize() {
        if (COLARFDS.equals(GRP)) {
            WinBaseConstant.setDownloadtaskBufferSize(DOWNLOADTASK_BUFFER_10K_SIZE);
        }
    }

    /**
     * 【分组开启连接盒子时，判断是否连接盒子】
     *
     * @see 有的特殊分组需要连接盒子才能下载文件
     */
    public static boolean isGrpAndConnToBox() {
        // Only these three groups check the connection; any other group returns false without
        // touching Wi‑Fi.
        if (COLARFDS.equals(GRP) || RFDSMEDICAL.equals(GRP) || RFDSPATIENT.equals(GRP)) {
            if (WinBaseAppConfig.isConnectBoxByMac()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 判断该分组是否启动cycle定时器，可连盒子
     */
    public static boolean isStart11398Alarm() {
        if (COLARFDS.equals(GRP)) {
            return true;
        }
        return false;
    }

    /**
     * 判断该分组是否启动点亮定时器，可连盒子
     */
    public static boolean isStart11433Alarm() {
        if (COLARFDS.equals(GRP)) {
            return true;
        }
        return false;
    }

    /**
     * 判断该分组是否判断连接盒子的限制
     *
     * @see 有的特殊分组需要连接盒子才能下载文件
     */
    public static boolean isBoxConnlimit() {
        if (COLARFDS.equals(GRP)) {
            return true;
        }
        return false;
    }

    /**
     * 【本地文件使用部分查看方式】
     *
     * @see 使用外部查看器打开本地文件
     */
    public static boolean isOpenFileByLocal() {
        if (COLARFDS.equals(GRP) || RFDSPATIENT.equals(GRP) || RFDSMEDICAL.equals(GRP) || RFDSZYTIGA.equals(GRP) ||
                RFDSSHXL.equals(GRP)) {
            return true;
        }
        return false;
    }

    /**
     * 从文件中读取黑暗后定时器的周期，以便可以修改周期
     */
    public static boolean isCycleRefreshFC_4210() {
        if (COLARFDS.equals(GRP)) {
            // Overwrites the shared cycle from the key in CYCLEPATH, and uses 60 as text when the
            // key is absent; other groups keep the current cycle.
            sFc4210TimerCycle = Integer.parseInt(UtilsApplication.getProperty(CYCLEPATH, CYCLETIME_REFRESHFC4210,
                    String.valueOf(FC_4210_TIMER_CYCLE)));
            return true;
        }
        return false;
    }

    /**
     * 根据加载不同的文件，定义加载失败图片
     */
    public static int DefineloadDefImg(String filePath, int defImg) {
        if (COLARFDS.equals(GRP)) {
            // The checks run in this order, so a path holding both "tupian" and "wendang" gets
            // "star_empty". A path matching none keeps the caller's defImg, while other groups
            // always get -1.
            if (filePath.contains(FILE_IMG_TYPE)) {
                defImg = UtilsResource.getDrawableResIdByName("star_empty");
            } else if (filePath.contains(FILE_DOC_TYPE)) {
                defImg = UtilsResource.getDrawableResIdByName("star_full");
            } else if (filePath.contains(FILE_VIDEO_TYPE)) {
                defImg = UtilsResource.getDrawableResIdByName("star_half");
            }
        } else {
            defImg = -1;
        }
        return defImg;
    }

    /**
     * 控制所有的输出开关
     *
     * @param flg true 为开启
     */
    public static void logSwither(boolean flg) {
        // One flag drives the overall log switch, system output and file output together.
        WinLog.enableAllLog(flg);
        WinLog.logToSystem(flg);
        WinLog.logToFile(flg);
    }

    /**
     * 返回当前 日志开关参数当前值
     *
     * @return false 日志关闭
     */
    public static boolean logIsOpen() {
        // Reports only the overall switch, not the system or file output settings.
        return WinLog.isEnableAllLog();
    }

    /**
     * 【获取www服务器的IP地址】
     */
    public static String getNavieAddress() {
        String loginurl = NaviHelper.getInstance(WinBase.getApplication()).getLoginUrl();
        Uri uri = Uri.parse(loginurl);
        int port = uri.getPort();
        if (port == -1) {
            port = "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
        }
        return Uri.parse("http://" + uri.getHost() + ":" + port).toString();
    }

}
