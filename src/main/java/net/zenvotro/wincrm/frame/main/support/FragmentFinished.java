package net.zenvotro.wincrm.frame.main.support;

/**
 * Implemented by the activity that hosts the start pages and the advert views: a page calls it
 * when it has ended.
 */
public interface FragmentFinished
{
    /**
     * @param cls     the class of the page that ended; the advert views pass null
     * @param objects extras of the page, none so far
     */
    void onFragmentFinished(Class<?> cls, Object... objects);
}
