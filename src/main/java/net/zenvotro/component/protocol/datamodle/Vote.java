package net.zenvotro.component.protocol.datamodle;

import java.io.Serializable;

/**
 * One entry of an article's voter list: a voter's header image, or (entry 0) this user's voted
 * flag with the other fields null.
 */
public class Vote implements Serializable {

    private static final long serialVersionUID = 1L;

    public String  userid;
    public String  username;
    public String  header;
    public boolean voted;

    public Vote(String userid, String username, String header, boolean voted) {
        this.userid = userid;
        this.username = username;
        this.header = header;
        this.voted = voted;
    }
}
