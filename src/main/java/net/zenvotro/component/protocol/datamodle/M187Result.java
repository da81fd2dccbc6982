/*
 * Parses one article list page from raw JSON text in the constructor: the total stays the server's
 * text, and each array element is read as text and passed to the Article constructor. A JSON error
 * is logged and stops parsing, leaving whatever was set before it.
 */
package net.zenvotro.component.protocol.datamodle;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Article list page of protocol 187: {"count":"&lt;total&gt;","articles":[Article...]}. count is
 * the server's total, kept as text; articles stays null when the key is missing.
 */
public class M187Result {

    private static final String COUNT    = "count";
    private static final String ARTICLES = "articles";

    private String              count;
    private List<Article>       articles;

    public M187Result(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // Defaults to "0" when the key is absent; if the text is not a JSON object at all,
            // count stays null.
            count = obj.optString(COUNT, "0");
            JSONArray array = obj.optJSONArray(ARTICLES);
            if (array != null) {
                articles = new ArrayList<Article>();
                for (int i = 0; i < array.length(); i++) {
                    // An error on a later element leaves articles holding the entries added before
                    // it.
                    articles.add(new Article(array.getString(i)));
                }
            }
        } catch (JSONException e) {
            WinLog.e(e);
        }
    }

    public String getCount() {
        return count;
    }

    public List<Article> getArticles() {
        return articles;
    }
}
