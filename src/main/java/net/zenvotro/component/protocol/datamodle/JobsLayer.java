package net.zenvotro.component.protocol.datamodle;

/**
 * A scored task handed to the document screen through TempData (key: the simple class name):
 * isshare "1" means sharing earns share_socre more points on top of question_score.
 */
public class JobsLayer {

    public String treecode;
    public String isshare;
    public String question_score;
    public String share_socre;
}
