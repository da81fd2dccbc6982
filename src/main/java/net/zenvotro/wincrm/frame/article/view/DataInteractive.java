package net.zenvotro.wincrm.frame.article.view;

import android.content.Intent;

import net.zenvotro.winbase.parser.Response;

/**
 * An article view inside ArticleListActivity: the activity hands it the replies of the requests it
 * sends for the view, and the results of the screens the view opened.
 */
public interface DataInteractive {

    void onProtocolResult(int type, Response response, String message);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
