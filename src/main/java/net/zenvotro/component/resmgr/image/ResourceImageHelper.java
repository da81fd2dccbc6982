package net.zenvotro.component.resmgr.image;

import android.text.TextUtils;

import java.io.File;

import net.zenvotro.component.resmgr.object.ResourceObjAction;
import net.zenvotro.component.resmgr.object.ResourceObjData;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.utils.UtilsAssets;
import net.zenvotro.winbase.utils.UtilsFile;

/**
 * Where a node's images come from and where they are kept. Images are found by file name: first
 * among the bundled ones (assets bizres/image/), then among the downloaded ones
 * (DirConstants.DEFAULT_BUSINESS_RES_DIR).
 */
public class ResourceImageHelper {

    /**
     * The order counts: loaders walk the range res..all and size maps use the ordinal.
     */
    public enum ResourceImageType {
        res, ressub, show, show2, action_normal, action_pressed, notype, all
    }

    /**
     * @return the image url of the type, "" when the node has none; null for show2, notype and
     * all, which name no node field
     */
    public static String getImageUrl(ResourceObject resobj, ResourceImageType type) {
        if (resobj == null) {
            return null;
        }
        ResourceObjData data = resobj.getResData();
        ResourceObjAction action = resobj.getAction();
        switch (type) {
            case res:
                return data == null ? null : data.getResUrl();
            case ressub:
                return data == null ? null : data.getResSubUrl();
            case show:
                return data == null ? null : data.getShowUrl();
            case action_normal:
                return action == null ? null : action.getNormalUrl();
            case action_pressed:
                return action == null ? null : action.getPressedUrl();
            default:
                return null;
        }
    }

    /**
     * @return the file a downloaded image is saved to; its directory is created
     */
    public static String getImagePath(String uri) {
        FileHelper.prepareDir(DirConstants.DEFAULT_BUSINESS_RES_DIR);
        return DirConstants.DEFAULT_BUSINESS_RES_DIR + UtilsFile.getFileName(uri);
    }

    /**
     * @return the bundled ("assets://...") or downloaded path of the image, null when it has to be
     * downloaded
     */
    public static String getCachedImagePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String name = UtilsFile.getFileName(url);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (UtilsAssets.isExist(WinBase.getApplication(), "bizres/image/" + name)) {
            return DirConstants.DEFAULT_PREBUILD_BIZRES_DIR + name;
        }
        File file = new File(DirConstants.DEFAULT_BUSINESS_RES_DIR + name);
        return file.length() > 0 ? file.getPath() : null;
    }
}
