package net.zenvotro.component.resmgr.object;

import android.content.Context;

import java.util.ArrayList;

import net.zenvotro.component.resmgr.image.ResourceImageHelper.ResourceImageType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * How a page lays out its children: {"list":[{"type":"I|T", "data":"resurl|ressuburl|resname|...",
 * "value", "color", "max", "width", ...}]}. "I" is an image element, "T" a text element.
 */
public class ResourceObjParameter {

    public ArrayList<ParaElement> mParameters = new ArrayList<ParaElement>();
    private final String mJson;

    public ResourceObjParameter(JSONObject object, Context context) {
        mJson = object == null ? "" : object.toString();
        JSONArray list = object == null ? null : object.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject elem = list.optJSONObject(i);
            if (elem != null) {
                mParameters.add(new ParaElement(elem));
            }
        }
    }

    /**
     * res without elements; otherwise the first image element showing resurl or ressuburl
     * decides, and notype when there is none.
     */
    public ResourceImageType getLoadImageType() {
        if (mParameters.isEmpty()) {
            return ResourceImageType.res;
        }
        for (ParaElement elem : mParameters) {
            if ("I".equals(elem.getType())) {
                if ("resurl".equals(elem.getData())) {
                    return ResourceImageType.res;
                } else if ("ressuburl".equals(elem.getData())) {
                    return ResourceImageType.ressub;
                }
            }
        }
        return ResourceImageType.notype;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceObjParameter && mJson.equals(((ResourceObjParameter) o).mJson);
    }

    @Override
    public int hashCode() {
        return mJson.hashCode();
    }

    public static class ParaElement {

        private final JSONObject mElem;

        ParaElement(JSONObject elem) {
            mElem = elem;
        }

        /**
         * "I" image or "T" text.
         */
        public String getType() {
            return mElem.optString("type");
        }

        /**
         * The node field shown, e.g. "resurl", "resname".
         */
        public String getData() {
            return mElem.optString("data");
        }

        /**
         * @return null when the element sets no colour
         */
        public String getColor() {
            return getValue("color");
        }

        /**
         * The element's own value, e.g. a fixed text.
         */
        public String getValue() {
            return getValue("value");
        }

        /**
         * @return null when the element has no such key
         */
        public String getValue(String key) {
            return mElem.optString(key, null);
        }
    }
}
