package net.zenvotro.wincrm.frame.newsmsg;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.protocol.p1xx.WinProtocol187;
import net.zenvotro.component.protocol.p4xx.WinProtocol426;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.sql.KvDb;
import net.zenvotro.winbase.sql.Table;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.frame.newsmsg.model.ArticleModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The news: pages of articles from the server (187), and, on the phone, the articles the user
 * collected and the ones read (tables "collected" and "history" of news.db, by article id, each
 * with the time). A collected article is also told to the server (426, vote type "2").
 */
public class NewsManager {

    /** 426 vote type of a collection. */
    private static final String VOTETYPE_COLLECT = "2";

    private static NewsManager sInstance;

    private final Context mContext;
    private final Table mCollected;
    private final Table mHistory;

    /** Told of one page, on the thread of the reply; null when it failed. */
    public interface NewsListener {
        void onNews(int page, List<ArticleModel> news);
    }

    private NewsManager(Context context) {
        mContext = context;
        KvDb db = new KvDb(context, "news.db");
        mCollected = db.tab("collected");
        mHistory = db.tab("history");
    }

    public static synchronized NewsManager getNewsManager(Context context) {
        if (sInstance == null) {
            sInstance = new NewsManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Asks for one page of the articles of a type (187).
     */
    public void getNews(String articleType, final int page, int pageSize, final NewsListener listener) {
        WinUserInfo user = WinUserManager.getUserManager(mContext).getUserInfo();
        WinProtocol187 p = new WinProtocol187(mContext, articleType, String.valueOf(page), String.valueOf(pageSize),
                user == null ? "" : user.getId());
        p.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int type, Response response, String msg) {
                List<ArticleModel> news = null;
                if (response.mError == 0) {
                    try {
                        JSONArray articles = new JSONObject(response.mContent).optJSONArray("articles");
                        news = new ArrayList<ArticleModel>();
                        for (int i = 0; articles != null && i < articles.length(); i++) {
                            news.add(new ArticleModel(articles.getJSONObject(i).toString()));
                        }
                    } catch (Exception e) {
                        WinLog.e(e);
                        news = null;
                    }
                }
                listener.onNews(page, news);
            }
        });
        p.sendRequest(true);
    }

    /**
     * @return above 0 when collected now (the number of collected articles), -2 when it was
     *         collected before, -1 when it could not be stored
     */
    public synchronized long saveArticle(ArticleModel article, String date) {
        if (article.id == null) {
            return -1;
        }
        if (mCollected.get(article.id) != null) {
            return -2;
        }
        mCollected.put(article.id, toJson(article, date));
        if (mCollected.get(article.id) == null) {
            return -1;
        }
        WinUserInfo user = WinUserManager.getUserManager(mContext).getUserInfo();
        if (user != null) {
            new WinProtocol426(mContext, user.getId(), article.id, "0", VOTETYPE_COLLECT, null).sendRequest(true);
        }
        return mCollected.queryAll().size();
    }

    /**
     * Records that the article was read at that time; a read again moves its time.
     */
    public synchronized void saveHistoryRecorderArticle(ArticleModel article, String date) {
        if (article.id != null) {
            mHistory.put(article.id, toJson(article, date));
        }
    }

    private static String toJson(ArticleModel article, String date) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", article.id).put("title", article.title).put("url", article.url)
                    .put("image_url", article.image_url).put("summary", article.summary).put("date", date);
        } catch (Exception e) {
            WinLog.e(e);
        }
        return obj.toString();
    }
}
