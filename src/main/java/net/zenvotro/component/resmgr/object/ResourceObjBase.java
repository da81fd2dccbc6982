package net.zenvotro.component.resmgr.object;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.zenvotro.component.common.MainCoreBaseActivity;
import net.zenvotro.component.common.MainTabActivity;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.xmlparser.FcFvXMLManager;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;

/**
 * Base of the resource node classes. The tree hangs from the root node ROOT_NODE; its children
 * are the main tabs.
 */
public class ResourceObjBase {

    /**
     * Tree code of the root node, both in the bundled tree and on the server.
     */
    public static final String ROOT_NODE = "root";

    private static ResourceObject sRootResObj;

    protected Context mContext;

    public ResourceObjBase(Context context) {
        mContext = context;
    }

    public static String getRootTreeCode() {
        return ROOT_NODE;
    }

    public static boolean isRootTreeCodeExistedInDB() {
        return new TreeCodeRecord().isExist(ROOT_NODE);
    }

    /**
     * Reads the stored root, not the cached one, so a reloaded tree is seen at once.
     */
    public static boolean isRootTreeCodeHasChildInDB() {
        try {
            return new ResourceObject(ROOT_NODE).hasChilds();
        } catch (JSONException e) {
            WinLog.e(e);
        } catch (TreeCodeRecord.NotExistInDBException e) {
            WinLog.e(e);
        }
        return false;
    }

    /**
     * Keeps the root that the main screen loaded last.
     */
    public static void setRootResourceObj(ResourceObject root) {
        sRootResObj = root;
    }

    /**
     * The main screen: the class that the FC/FV map gives for the root node's fc (one of the
     * MainCoreBaseActivity screens: MainTabActivity, MainDrawerTabActivity, MainFullTabActivity),
     * MainTabActivity when the root or its fc is unknown. The running main screen is reused.
     */
    public static Intent getMainTabIntent(Context context) {
        ResourceObject root = sRootResObj;
        if (root == null) {
            try {
                root = new ResourceObject(ROOT_NODE);
            } catch (JSONException e) {
                WinLog.e(e);
            } catch (TreeCodeRecord.NotExistInDBException e) {
                WinLog.e(e);
            }
        }
        Class<?> cls = MainTabActivity.class;
        String name = root == null ? null : FcFvXMLManager.getInstance().getOneFC(root.getFCCode());
        if (!TextUtils.isEmpty(name)) {
            try {
                Class<?> c = Class.forName(name);
                if (MainCoreBaseActivity.class.isAssignableFrom(c)) {
                    cls = c;
                }
            } catch (ClassNotFoundException e) {
                WinLog.e(e);
            }
        }
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
