/*
 * Turns a content file that may be encrypted into a path that can be opened. decryptFile runs
 * decrypt on a BackTask thread and posts the result to the UI handler, so the listener runs on the
 * main thread. decrypt reads the whole file into memory. It returns the original path when the
 * header is absent, and otherwise writes the plain bytes into the decrypt folder.
 */
package net.zenvotro.component.cryptofile;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.task.BackTask;
import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.utils.UtilsCrypto;
import net.zenvotro.winbase.utils.UtilsDES;
import net.zenvotro.winbase.utils.UtilsStream;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 加密内容包的解密. 加密文件格式: 4 字节 "ZVCF" 开头, 其后是整个原文件的 DES 密文
 * (UtilsDES, 密钥为分组名 MD5 十六进制串的前 8 个字符). 不以 "ZVCF" 开头的文件没有加密, 直接使用.
 * 解密结果放在 files/decrypt/ 下, 与原文件同名.
 * 解密在后台线程进行, 结果在主线程回调.
 */
public class CryptoFileManager {

    private static final byte[] MAGIC = {'Z', 'V', 'C', 'F'};

    private static CryptoFileManager sInstance;

    private Context mContext;

    public interface IOpsListener {
        void onSuccess(String path, String dst);

        void onFail(String cypherText);
    }

    private CryptoFileManager(Context context) {
        mContext = context;
    }

    public static synchronized CryptoFileManager getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the singleton holds no Activity.
            sInstance = new CryptoFileManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void decryptFile(final String path, final IOpsListener listener) {
        new BackTask() {
            @Override
            public void onBack() {
                final String dst = decrypt(path);
                UtilsThread.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (dst != null) {
                            listener.onSuccess(path, dst);
                        } else {
                            // onFail receives the source path.
                            listener.onFail(path);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * @return 可以打开的文件路径, 失败时为 null
     */
    private synchronized String decrypt(String path) {
        // The method is synchronized, so calls run one at a time and never write the same
        // destination name together; a null stream or a failed copy gives null.
        InputStream in = FileHelper.getFileInputStream(mContext, path);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (in == null || !UtilsStream.copy(in, bos)) {
            return null;
        }
        byte[] data = bos.toByteArray();
        // A file shorter than the 4-byte header, or one with different leading bytes, comes back
        // as the same path, with no copy made.
        if (data.length < MAGIC.length || !Arrays.equals(MAGIC, Arrays.copyOf(data, MAGIC.length))) {
            return path;
        }
        File dst = new File(DirConstants.DEFAULT_FILES_DIR + "decrypt", FileHelper.getNameFromUri(path));
        FileOutputStream out = null;
        try {
            byte[] key = UtilsCrypto.hashString(WinBase.getGroupString()).getBytes("UTF-8");
            byte[] plain = UtilsDES.decrypt(Arrays.copyOfRange(data, MAGIC.length, data.length), key);
            // The decrypt folder is created on first use.
            dst.getParentFile().mkdirs();
            out = new FileOutputStream(dst);
            out.write(plain);
            return dst.getAbsolutePath();
        } catch (Exception e) {
            WinLog.e(e);
            // If decryption or the write fails, the partial output is removed and the method
            // returns null.
            dst.delete();
        } finally {
            UtilsClose.close(out);
        }
        return null;
    }
}
