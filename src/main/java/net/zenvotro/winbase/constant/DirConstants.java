package net.zenvotro.winbase.constant;

import java.io.File;

import net.zenvotro.winbase.utils.UtilsStorage;

/**
 * 文件路径相关常量
 *
 */
public class DirConstants {

    /**
     * 主目录
     */
    public static String mHomeDir = UtilsStorage.getHomeDir();

    /**
     * SD卡主目录
     */
    public final static String DEFAULT_SD_DIR = UtilsStorage.getExternalStoragePath();

    /**
     * 应用主目录
     */
    public final static String DEFAULT_DIR = DEFAULT_SD_DIR + File.separator + mHomeDir + File.separator;

    /**
     * 图片目录
     */
    public final static String DEFAULT_IMG_DIR = DEFAULT_DIR + "images" + File.separator;

    /**
     * 视频目录
     */
    public final static String DEFAULT_VIDEO_DIR = DEFAULT_DIR + "videos" + File.separator;

    /**
     * 音频目录
     */
    public final static String DEFAULT_AUDIO_DIR = DEFAULT_DIR + "audios" + File.separator;

    /**
     * 文件目录
     */
    public final static String DEFAULT_FILES_DIR = DEFAULT_DIR + "files" + File.separator;

    /**
     * 应用程序目录
     */
    public final static String DEFAULT_APP_DIR = DEFAULT_DIR + "apps" + File.separator;

    /**
     * 缩略图目录
     */
    public final static String DEFAULT_TMB_DIR = DEFAULT_DIR + "thumbs" + File.separator;

    /**
     * Web目录
     */
    public final static String DEFAULT_WEB_DIR = DEFAULT_DIR + "webs" + File.separator;

    /**
     * 可预制业务资源目录
     */
    public final static String DEFAULT_PREBUILD_BIZRES_DIR = "assets://bizres" + File.separator + "image" + File.separator;

    /**
     * 业务资源目录
     */
    public final static String DEFAULT_BUSINESS_RES_DIR = UtilsStorage.getBizresStorageDir();

    /**
     * 业务资源目录 临时文件
     */
    public final static String DEFAULT_BUSINESS_RESTMP_DIR = DEFAULT_DIR + "birestmp" + File.separator;

    /**
     * Jmdns log log目录
     */
    public final static String DEFAULT_JMDNSLOG_DIR = DEFAULT_DIR + "logs" + File.separator;

    /**
     * 信息目录
     */
    public final static String DEFAULT_INFO_DIR = DEFAULT_DIR + "info" + File.separator;

    /**
     * 广告目录
     */
    public final static String DEFAULT_ADVERT_DIR = DEFAULT_DIR + "ad" + File.separator;

    /**
     * 成长记录图片目录
     */
    public final static String GROWTHLOG_PIC_DIR = DEFAULT_IMG_DIR + "growthlog" + File.separator;

    /**
     * 默认WINLOG文件
     */
    public static final String DEFAULT_LOG_FILE = "log.txt";
}
