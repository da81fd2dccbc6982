package net.zenvotro.winbase.parser;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.UtilsApplication;
import net.zenvotro.winbase.utils.UtilsCrypto;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求/返回数据的加解密及公共参数.
 * <br>加密: 明文UTF-8字节与密钥循环异或(UtilsCrypto.encrypt), 解密相同.
 * <br>navi密钥: NAVI_KEY的UTF-8字节; info密钥: 盐值MD5的32位小写十六进制串的字节.
 * <br>GET的info参数: 密文的URL安全Base64(-和_, 无填充, 不换行), 直接拼在URL后.
 */
public class ParserUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String NAVI_KEY = "zenvotro-navi";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_APPVER = "appver";

    public static byte[] getNaviKey() {
        return NAVI_KEY.getBytes(UTF8);
    }

    public static byte[] getInfoKey(String salt) {
        return UtilsCrypto.hashString(salt).getBytes(UTF8);
    }

    public static String encryptWithBase64(String plain, byte[] key) {
        return Base64.encodeToString(encryptWithoutBase64(plain, key),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static byte[] encryptWithoutBase64(String plain, byte[] key) {
        return UtilsCrypto.encrypt(plain.getBytes(UTF8), key);
    }

    public static String decryptWithoutBase64(byte[] data, byte[] key) {
        return new String(UtilsCrypto.encrypt(data, key), UTF8);
    }

    /**
     * 在请求JSON中加入token(有时)和公共字段: appname, platform, src, group, appver
     *
     * @return 实际发送的明文; info不是JSON对象时原样返回
     */
    public static String setPublicInfo(Context context, int type, String info, String token) {
        try {
            JSONObject json = info == null ? new JSONObject() : new JSONObject(info);
            json.put(KEY_TOKEN, token);
            json.put(WinBaseShared.KEY_APPNAME, WinBase.getAppnameString());
            json.put(WinBaseShared.KEY_PLATFORM, WinBase.getPlatformString());
            json.put(WinBaseShared.KEY_SRC, WinBase.getSrcString());
            json.put(WinBaseShared.KEY_GROUP, WinBase.getGroupString());
            json.put(KEY_APPVER, UtilsApplication.getApplicationVersion(context));
            return json.toString();
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return info;
    }
}
