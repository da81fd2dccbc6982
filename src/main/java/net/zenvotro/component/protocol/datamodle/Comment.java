/*
 * Holds one comment's author name, header, time and content, built either from four values
 * directly or by parsing a JSON object string with those same keys. Article uses the string
 * constructor for each first-page comment it reads.
 */
package net.zenvotro.component.protocol.datamodle;

import java.io.Serializable;

import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Serializable {
    private static final String TAG = Comment.class.getSimpleName();

    private static final long   serialVersionUID = -378176172362714978L;

    private static final String NAME             = "name";
    private static final String HEADER           = "header";
    private static final String TIME             = "time";
    private static final String CONTENT          = "content";

    public static final String  COMMENT          = "0";
    public static final String  PRAISE           = "1";

    /** 该评论人名 **/
    public String               name;

    public String               header;

    /** 该评论时间 **/
    public String               time;

    /** 该评论内容 **/
    public String               content;

    public Comment() {
        super();
    }

    public Comment(String name, String header, String time, String content) {
        super();
        this.name = name;
        this.header = header;
        this.time = time;
        this.content = content;
    }

    /**
     * Parses a JSON object string; a missing or null key leaves its field null, and unparsable
     * input is logged, leaving every field null. For example {"name":"a","time":"t"} gives name
     * "a" and time "t", with header and content null.
     */
    public Comment(String string) {
        super();
        try {
            JSONObject jobj = new JSONObject(string);
            if (!jobj.isNull(NAME)) {
                name = jobj.getString(NAME);
            }
            if (!jobj.isNull(HEADER)) {
                header = jobj.getString(HEADER);
            }
            if (!jobj.isNull(TIME)) {
                time = jobj.getString(TIME);
            }
            if (!jobj.isNull(CONTENT)) {
                content = jobj.getString(CONTENT);
            }
        } catch (JSONException e) {
            WinLog.e(e);
        }
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeader() {
        return this.header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
