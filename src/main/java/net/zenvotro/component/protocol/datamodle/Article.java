/*
 * Models an article with its title, icons, counts, voter list and first page of comments, filled
 * either value by value through a constructor or by parsing a JSON object string in initJson.
 * initJson copies each present, non-null key through the matching setter, builds Vote and Comment
 * lists from nested arrays, and sets several flags held in inherited CommModel state. Counts are
 * kept as strings defaulting to "0", and equals and hashCode depend only on id.
 */
package net.zenvotro.component.protocol.datamodle;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article extends CommModel {

    private static final String TAG                    = Article.class.getSimpleName();
    private static final long   serialVersionUID       = 6450208931400156216L;

    /**
     * JSON key names read by initJson; lookups are case-sensitive, so each must match the payload
     * spelling exactly.
     */
    private static final String ID                     = "id";
    private static final String TITLE                  = "title";
    private static final String TIME                   = "time";
    private static final String SUMMURY                = "summury";
    private static final String SMALL_ICON             = "small_icon";
    private static final String LARGE_ICON             = "large_icon";
    private static final String VOTE_COUNT             = "vote_count";
    private static final String BROWSE_COUNT           = "browse_count";
    private static final String VOTER_HEADER_LIST      = "voter_header_list";
    private static final String CONTENT                = "content";
    private static final String COMMENT                = "comment";
    private static final String HEADER                 = "header";
    private static final String USERNAME               = "username";
    private static final String SHARECONTENT           = "ShareContent";
    private static final String FORMLABEL              = "formLabel";

    /**
     * Keys inside the nested comment object: the comment total and the array of first-page
     * comments. COUNT is also tried at the top level as a fallback.
     */
    private static final String COMMENT_FIRST_PAGE     = "comment_first_page";
    private static final String COUNT                  = "count";

    /** 该文章ID **/
    public String               id;
    /** 该文章标题 **/
    public String               title;
    public String               formLabel;
    /** 该文章时间 **/
    public String               time;
    /** 该文章概要 **/
    public String               summury;
    /** 该文章小图片 **/
    public String               small_icon;
    /** 该文章大图片 **/
    public String               large_icon;
    /** 该文章投票人数 **/
    public String               vote_count             = "0";
    /** 该文章浏览次数 **/
    public String               browse_count           = "0";
    /** 该文章投票人图片 **/
    public List<Vote>           voter_header_list;
    /** 该文章内容 **/
    public String               content;
    /** 该文章评论 **/
    public List<Comment>        comment;
    /** 该文章评论数目 **/
    public String               comment_count          = "0";
    public String               header;
    public String               username;
    /**
     * Filled from the ShareContent key, which is read whenever the key is present, unlike the
     * isNull checks used for the other keys.
     */
    private String mShareContent;

    public Article() {
        super();
    }

    /**
     * Parses the given JSON during construction; malformed input is logged by initJson and leaves
     * the fields at their defaults.
     */
    public Article(String json) {
        super();
        initJson(json);
    }

    public Article(String id, String title, String time, String summury,
            String small_icon, String large_icon, String vote_count,
            String browse_count, List<Vote> voter_header_list, String content,
            List<Comment> comment, String header, String username) {
        super();
        this.id = id;
        this.title = title;
        this.time = time;
        this.summury = summury;
        this.small_icon = small_icon;
        this.large_icon = large_icon;
        this.vote_count = vote_count;
        this.browse_count = browse_count;
        this.voter_header_list = voter_header_list;
        this.content = content;
        this.comment = comment;
        this.header = header;
        this.username = username;
    }

    /**
     * Fills fields from a JSON object string. All keys are applied in order inside one try, so a
     * JSONException (unparsable text, or a key of the wrong type such as comment not being an
     * object) logs and stops parsing, keeping whatever was set before it. Absent or null keys
     * leave existing values untouched, so calling this on a populated object overwrites only keys
     * present in the input.
     */
    public void initJson(String string) {
        try {
            JSONObject jobj = new JSONObject(string);
            if (!jobj.isNull(ID)) {
                setId(jobj.getString(ID));
            }
            if (!jobj.isNull(TITLE)) {
                setTitle(jobj.getString(TITLE));
            }
            if (!jobj.isNull(TIME)) {
                setTime(jobj.getString(TIME));
            }
            if (!jobj.isNull(SUMMURY)) {
                setSummury(jobj.getString(SUMMURY));
            }
            if (!jobj.isNull(SMALL_ICON)) {
                setSmall_icon(jobj.getString(SMALL_ICON));
            }
            if (!jobj.isNull(LARGE_ICON)) {
                setLarge_icon(jobj.getString(LARGE_ICON));
            }
            if (!jobj.isNull(VOTE_COUNT)) {
                setVote_count(jobj.getString(VOTE_COUNT));
            }
            if (!jobj.isNull(BROWSE_COUNT)) {
                setBrowse_count(jobj.getString(BROWSE_COUNT));
            }
            if (!jobj.isNull(HEADER)) {
                setHeader(jobj.getString(HEADER));
            }
            if (!jobj.isNull(USERNAME)) {
                setUsername(jobj.getString(USERNAME));
            }
            // The first Vote always carries only the is_voted flag: a value other than "0"
            // (ignoring case) is true, a missing or null value false. Voter headers are appended
            // after it, so with is_voted "1" and voter_header_list ["a","b"] the list holds three
            // entries, the flag entry first.
            List<Vote> votes = new ArrayList<Vote>();
            if (!jobj.isNull("is_voted")) {
                setIs_voted(!jobj.getString("is_voted").equalsIgnoreCase("0"));
                votes.add(new Vote(null, null, null, jobj
                        .getString("is_voted").equalsIgnoreCase("0") ? false
                                : true));
            }else{
                setIs_voted(false);
                votes.add(new Vote(null, null, null, false));
            }
            // share
            if (!jobj.isNull("share_link")) {
                setShare_link(jobj.getString("share_link"));
            }
            // The votes list, flag entry included, is stored only when voter_header_list is
            // present; otherwise voter_header_list keeps its prior value and the flag reaches only
            // setIs_voted.
            if (!jobj.isNull(VOTER_HEADER_LIST)) {
                JSONArray jary_vote = jobj.getJSONArray(VOTER_HEADER_LIST);
                int length_vote = jary_vote.length();
                for (int i_vote = 0; i_vote < length_vote; i_vote++) {
                    votes.add(new Vote(null, null, jary_vote
                            .getString(i_vote), false));
                }
                setVoter_header_list(votes);
            }
            if (!jobj.isNull(CONTENT)) {
                setContent(jobj.getString(CONTENT));
            }
            // comment must be a JSON object: its count replaces comment_count, and its
            // comment_first_page array becomes the comment list, each element's string form handed
            // to Comment(String) to parse.
            if (!jobj.isNull(COMMENT)) {
                JSONObject jobj_cm = jobj.getJSONObject(COMMENT);
                if (!jobj_cm.isNull(COUNT)) {
                    comment_count = jobj_cm.getString(COUNT);
                }
                if (!jobj_cm.isNull(COMMENT_FIRST_PAGE)) {
                    JSONArray jary_cm = jobj_cm.getJSONArray(COMMENT_FIRST_PAGE);
                    int jary_cm_length = jary_cm.length();
                    List<Comment> comments = new ArrayList<Comment>();
                    for (int i_cm = 0; i_cm < jary_cm_length; i_cm++) {
                        comments.add(new Comment(jary_cm.getString(i_cm)));
                    }
                    setComment(comments);
                }
            }
            // Falls back to the top-level count only when comment_count is empty. Since it starts
            // at "0", this fires only when comment.count was present as an empty string: comment
            // {"count":""} with top-level count "5" gives "5".
            if (TextUtils.isEmpty(comment_count) && !jobj.isNull(COUNT)) {
                comment_count = jobj.getString(COUNT);
            }
            // Same rule as is_voted, anything but "0" being true; unlike is_voted, a missing key
            // leaves the inherited flag as it was.
            if (!jobj.isNull("is_collection")) {
                setIs_collection(!jobj.getString("is_collection")
                        .equalsIgnoreCase("0"));
            }
            if (!jobj.isNull("sc_count")) {
                setSc_count(jobj.getString("sc_count"));
            }

            if (!jobj.isNull(FORMLABEL)) {
                setFormLabel(jobj.getString(FORMLABEL));
            }

            if(jobj.has(SHARECONTENT)){
                setShareContent(jobj.getString(SHARECONTENT));
            }

        } catch (JSONException e) {
            WinLog.e(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equal when both objects are exactly Article (a subclass instance never matches) and
        // their ids are equal, with two null ids counting as equal.
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Article article = (Article) o;

        return id != null ? id.equals(article.id) : article.id == null;
    }

    /**
     * Hashes id alone so equal articles share a hash; a null id gives 0.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSummury() {
        return this.summury;
    }

    public void setSummury(String summury) {
        this.summury = summury;
    }

    public String getSmall_icon() {
        return this.small_icon;
    }

    public void setSmall_icon(String small_icon) {
        this.small_icon = small_icon;
    }

    public String getLarge_icon() {
        return this.large_icon;
    }

    public void setLarge_icon(String large_icon) {
        this.large_icon = large_icon;
    }

    public String getVote_count() {
        return this.vote_count;
    }

    public void setVote_count(String vote_count) {
        this.vote_count = vote_count;
    }

    public String getBrowse_count() {
        return this.browse_count;
    }

    public void setBrowse_count(String browse_count) {
        this.browse_count = browse_count;
    }

    public List<Vote> getVoter_header_list() {
        return this.voter_header_list;
    }

    public void setVoter_header_list(List<Vote> voter_header_list) {
        this.voter_header_list = voter_header_list;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Comment> getComment() {
        return this.comment;
    }

    public void setComment(List<Comment> comment) {
        this.comment = comment;
    }

    public String getComment_count() {
        return this.comment_count;
    }

    public String getHeader() {
        return this.header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getShareContent() {
        return mShareContent;
    }

    public void setShareContent(String shareContent) {
        mShareContent = shareContent;
    }

    /**
     * Overrides the inherited form-label accessors so the value is held in this class's public
     * formLabel field, which initJson fills from the formLabel key.
     */
    @Override
    public String getFormLabel() {
        return this.formLabel;
    }

    @Override
    public void setFormLabel(String formLabel) {
        this.formLabel = formLabel;
    }
}
