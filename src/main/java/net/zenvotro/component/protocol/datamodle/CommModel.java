package net.zenvotro.component.protocol.datamodle;

import java.io.Serializable;

/**
 * Fields shared by the content models (Article, UgcGoods): this user's vote and collection flags,
 * the share link, the collection count and the form label.
 */
public class CommModel implements Serializable {

    private static final long serialVersionUID = 1L;

    protected boolean is_voted;
    protected boolean is_collection;
    protected String  sc_count;
    protected String  share_link;
    protected String  formLabel;

    public boolean isVoted() {
        return is_voted;
    }

    public void setIs_voted(boolean voted) {
        this.is_voted = voted;
    }

    public void setIs_collection(boolean collection) {
        this.is_collection = collection;
    }

    public void setSc_count(String count) {
        this.sc_count = count;
    }

    public String getShare_link() {
        return share_link;
    }

    public void setShare_link(String link) {
        this.share_link = link;
    }

    public String getFormLabel() {
        return formLabel;
    }

    public void setFormLabel(String formLabel) {
        this.formLabel = formLabel;
    }
}
