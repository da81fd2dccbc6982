package net.zenvotro.wincrm.frame.newsmsg.model;

import net.zenvotro.component.protocol.datamodle.Article;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article of the news lists: the 187 article with the fields the rows and the content screen
 * show. url is the article's page ("url", else its share link).
 */
public class ArticleModel extends Article {

    private static final long serialVersionUID = -2714003417626154312L;

    public String url;
    public String image_url;
    public String summary;
    public String like_count;
    public String content_category;

    public ArticleModel(String json) {
        super(json);
        try {
            url = new JSONObject(json).optString("url", getShare_link());
        } catch (JSONException e) {
            WinLog.e(e);
        }
        image_url = getSmall_icon();
        summary = getSummury();
        like_count = getVote_count();
        content_category = getFormLabel();
    }

    /** Number of users who collected the article. */
    public String getSc_count() {
        return sc_count;
    }
}
