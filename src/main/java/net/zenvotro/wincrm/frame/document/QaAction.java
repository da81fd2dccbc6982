package net.zenvotro.wincrm.frame.document;

/**
 * A jump a form offers after it was sent, read from the node's long description
 * {"action":[{"to", "share"}]}: to is the tree code to open.
 */
public class QaAction {

    public String to;

    public String share;
}
