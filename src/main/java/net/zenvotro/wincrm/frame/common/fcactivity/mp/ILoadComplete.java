package net.zenvotro.wincrm.frame.common.fcactivity.mp;

/**
 * Told when a home row with a carousel (pager or headline) has been built.
 */
public interface ILoadComplete {

    void loadImageComplete();
}
