/*
 * Unpacks web content zip files into one folder per file and reports the result on the UI thread.
 * openFile works out the folder with getFileDstPath, runs unpack on a BackTask worker, then posts
 * onSuccess or onFail through the UI handler. unpack is synchronized on the single instance, so
 * concurrent opens unpack one after another. It reuses a non-empty folder that is at least as new
 * as the zip. Otherwise it extracts into a sibling .tmp folder that is renamed into place only
 * after every entry is written.
 */
package net.zenvotro.wincrm.frame.contentshare.webcontent;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.task.BackTask;
import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Web content packs: a zip with its pages (index.html at the root), unpacked once into a folder
 * of its own under files/webcontent/, which the web content screen shows. Unpacking runs on a
 * worker thread; the listener is told on the UI thread.
 */
public class WebContentFileManager {

    private static final String TAG = WebContentFileManager.class.getSimpleName();
    /**
     * This is the shared root, and getFileDstPath adds one folder per pack under it.
     */
    private static final String DIR = DirConstants.DEFAULT_FILES_DIR + "webcontent" + File.separator;

    private static WebContentFileManager sInstance;

    public interface IOpsListener {
        /**
         * @param dst the folder of the pages, ending with a separator
         */
        void onSuccess(String path, String dst);

        void onFail(String path);
    }

    /**
     * The context is not used. The instance holds no fields, so what callers share is only the
     * lock that unpack takes.
     */
    public static synchronized WebContentFileManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WebContentFileManager();
        }
        return sInstance;
    }

    /**
     * The folder the pack is unpacked into: its file name without the extension.
     */
    public String getFileDstPath(String path) {
        String name = FileHelper.getNameFromUri(path);
        // Only the last dot is cut: if the name comes back as "lesson.v2.zip", the folder is DIR +
        // "lesson.v2/". A name like ".zip" keeps its dot because dot must be above 0.
        int dot = name.lastIndexOf('.');
        return DIR + (dot > 0 ? name.substring(0, dot) : name) + File.separator;
    }

    /**
     * Unpacks the pack unless its folder is newer than it, then tells the listener.
     */
    public void openFile(final String path, final IOpsListener listener) {
        new BackTask() {
            @Override
            public void onBack() {
                final String dst = getFileDstPath(path);
                final boolean ok = unpack(new File(path), new File(dst));
                UtilsThread.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onSuccess(path, dst);
                        } else {
                            listener.onFail(path);
                        }
                    }
                });
            }
        }.start();
    }

    private synchronized boolean unpack(File zip, File dir) {
        // This is the cache check: a folder modified at or after the zip and holding at least one
        // entry is reused. A zip replaced with a newer time forces a fresh unpack.
        if (dir.isDirectory() && dir.lastModified() >= zip.lastModified() && dir.list().length > 0) {
            return true;
        }
        // Both folders are cleared first, so stale pages or a .tmp left by an earlier failed run
        // cannot mix into the new copy.
        FileHelper.deleteFile(dir.getPath());
        File tmp = new File(dir.getPath() + ".tmp");
        FileHelper.deleteFile(tmp.getPath());
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            // Canonical paths resolve ".." in entry names, so an entry such as "../x" lands
            // outside tmp and is skipped instead of written.
            String root = tmp.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(tmp, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made for each file because a zip may list a file without a
                // separate directory entry for its folder.
                out.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                try {
                    OutputStream os = new FileOutputStream(out);
                    try {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            os.write(buf, 0, n);
                        }
                    } finally {
                        UtilsClose.close(os);
                    }
                } finally {
                    UtilsClose.close(in);
                }
            }
            // renameTo reports failure by returning false, so the failure is turned into an
            // IOException to reach the cleanup below.
            if (!tmp.renameTo(dir)) {
                throw new IOException("cannot move " + tmp + " to " + dir);
            }
            WinLog.t(TAG, "unpacked " + zip + " to " + dir);
            return true;
        } catch (IOException e) {
            WinLog.e(e);
            // Partial output is removed, so the next openFile unpacks again instead of passing the
            // cache check with incomplete pages.
            FileHelper.deleteFile(tmp.getPath());
            FileHelper.deleteFile(dir.getPath());
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    WinLog.e(e);
                }
            }
        }
    }
}
