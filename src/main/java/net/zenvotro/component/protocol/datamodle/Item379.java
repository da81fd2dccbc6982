package net.zenvotro.component.protocol.datamodle;

import android.text.TextUtils;

import java.io.Serializable;

import net.zenvotro.winbase.json.JsonColumn;

/**
 * One question of the Q&amp;A lists (protocol 379): id, title, content, its answer, creation time
 * and like count. Fields map to JSON keys of the same names through Json.
 */
public class Item379 implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonColumn(opt = true)
    public String itemId;
    @JsonColumn(opt = true)
    public String title;
    @JsonColumn(opt = true)
    public String content;
    @JsonColumn(opt = true)
    public String answer;
    @JsonColumn(opt = true)
    public String created;
    @JsonColumn(opt = true)
    public String like;

    public boolean hasAnswer() {
        return !TextUtils.isEmpty(answer);
    }
}
