package net.zenvotro.component.protocol.datamodle;

import java.util.List;

import net.zenvotro.winbase.json.JsonColumn;

/**
 * Answer page of one question (protocol 379 view answer): the question, its answers and related
 * questions. success is set by whoever filled the object (protocol or local table), not read from
 * JSON.
 */
public class Result379ViewAnswer {

    public boolean       success;
    @JsonColumn(opt = true)
    public String        title;
    @JsonColumn(opt = true)
    public String        content;
    @JsonColumn(opt = true)
    public String        created;
    @JsonColumn(opt = true)
    public List<Answer>  answers;
    @JsonColumn(opt = true)
    public List<Item379> relates;

    public static class Answer {
        @JsonColumn(opt = true)
        public String answer;
        @JsonColumn(opt = true)
        public String answerCreated;
    }
}
