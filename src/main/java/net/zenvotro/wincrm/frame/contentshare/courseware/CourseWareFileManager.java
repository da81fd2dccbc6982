package net.zenvotro.wincrm.frame.contentshare.courseware;

import android.content.Context;

import java.io.File;

import net.zenvotro.winbase.utils.UtilsStream;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.frame.contentshare.courseware.model.CourseWareModel;
import net.zenvotro.wincrm.frame.contentshare.webcontent.WebContentFileManager;

import org.json.JSONObject;

/**
 * Course ware packs (.zpt): a web content pack (index.html at the root) whose "courseware.json"
 * ({"title": ...}) names it; without one the file name is the title. Unpacked like web content.
 */
public class CourseWareFileManager {

    private static final String MANIFEST = "courseware.json";

    private static CourseWareFileManager sInstance;

    private Context mContext;

    public interface IOpsListener {
        /**
         * @param courseWareCacheKey names the unpacked course ware: its folder name
         * @param dst                the folder of the pages, ending with a separator
         */
        void onSuccess(String courseWareCacheKey, String dst, CourseWareModel wareModel);

        void onFail(String dst);
    }

    private CourseWareFileManager(Context context) {
        mContext = context;
    }

    public static synchronized CourseWareFileManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CourseWareFileManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getFileDstPath(String path) {
        return WebContentFileManager.getInstance(mContext).getFileDstPath(path);
    }

    public void openFile(final String path, final IOpsListener listener) {
        WebContentFileManager.getInstance(mContext).openFile(path, new WebContentFileManager.IOpsListener() {
            @Override
            public void onSuccess(String zip, String dst) {
                String key = new File(dst).getName();
                listener.onSuccess(key, dst, new CourseWareModel(readTitle(dst, key)));
            }

            @Override
            public void onFail(String zip) {
                listener.onFail(getFileDstPath(zip));
            }
        });
    }

    private String readTitle(String dst, String name) {
        File manifest = new File(dst, MANIFEST);
        byte[] data = manifest.exists() ? UtilsStream.fileToBytes(manifest) : null;
        if (data == null) {
            return name;
        }
        try {
            return new JSONObject(new String(data, "UTF-8")).optString("title", name);
        } catch (Exception e) {
            WinLog.e(e);
            return name;
        }
    }
}
