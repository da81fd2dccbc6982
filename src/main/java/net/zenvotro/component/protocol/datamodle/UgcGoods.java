/*
 * Carries one user post for display: its id, title and icon, three counters kept as the server's
 * text, and the voter list. All are public fields that can also be read through getters.
 */
package net.zenvotro.component.protocol.datamodle;

import java.util.List;

/**
 * A user post (UGC) shown with the article toolbar: counts as server strings, voter list.
 */
public class UgcGoods extends CommModel {

    private static final long serialVersionUID = 1L;

    public String     id;
    public String     title;
    public String     small_icon;
    /**
     * The counts start at "0", so a post that never receives them still shows a number; vote_list
     * has no default and may be null.
     */
    public String     vote_count    = "0";
    public String     browse_count  = "0";
    public String     comment_count = "0";
    public List<Vote> vote_list;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSmall_icon() {
        return small_icon;
    }

    public String getVote_count() {
        return vote_count;
    }

    public String getBrowse_count() {
        return browse_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    public List<Vote> getVote_list() {
        return vote_list;
    }
}
