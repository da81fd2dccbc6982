package net.zenvotro.component.xmlparser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.winif.IFVView;
import net.zenvotro.winbase.winlog.WinLog;

import org.xmlpull.v1.XmlPullParser;

/**
 * The fc and fv xml manager: reads the FC/FV map assets/fcfv.xml once, with entries
 * {@code <fc code="FC_2200" class="..."/>} (an Activity, or a LocalFCExecutor for execute nodes)
 * and {@code <fv code="FV_1000_ListView" class="..."/>} (an IFVView).
 */
public class FcFvXMLManager {

    private static final String TAG = FcFvXMLManager.class.getSimpleName();
    private static final String FILE = "fcfv.xml";

    private static FcFvXMLManager sInstance;

    private final HashMap<String, String> mFcMap = new HashMap<String, String>();
    private final HashMap<String, String> mFvMap = new HashMap<String, String>();

    private FcFvXMLManager(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(FILE);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String code = parser.getAttributeValue(null, "code");
                    String cls = parser.getAttributeValue(null, "class");
                    if ("fc".equals(parser.getName())) {
                        mFcMap.put(code, cls);
                    } else if ("fv".equals(parser.getName())) {
                        mFvMap.put(code, cls);
                    }
                }
            }
        } catch (Exception e) {
            WinLog.e(e);
        } finally {
            UtilsClose.close(in);
        }
        WinLog.t(TAG, mFcMap.size() + " fc, " + mFvMap.size() + " fv");
    }

    public static synchronized FcFvXMLManager getInstance() {
        if (sInstance == null) {
            sInstance = new FcFvXMLManager(WinBase.getApplication());
        }
        return sInstance;
    }

    /**
     * @return the class name for the fc code, "" when the code is unknown
     */
    public String getOneFC(String fc) {
        String cls = mFcMap.get(fc);
        return cls == null ? "" : cls;
    }

    /**
     * @return a new view for the fv code, null when the code is unknown or its class is absent
     */
    public IFVView getFC_FV(String fc, String fv) {
        String cls = mFvMap.get(fv);
        if (TextUtils.isEmpty(cls)) {
            WinLog.t(TAG, "no fv " + fv + " for " + fc);
            return null;
        }
        try {
            return (IFVView) Class.forName(cls).newInstance();
        } catch (Exception e) {
            WinLog.e(e);
        }
        return null;
    }
}
