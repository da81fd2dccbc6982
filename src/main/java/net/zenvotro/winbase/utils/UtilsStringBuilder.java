/*
 * Wraps a StringBuilder so several strings can be appended in one call, and calls can be chained
 * because append returns this.
 */
package net.zenvotro.winbase.utils;

/**
 * StringBuilder的简单包装, append可一次追加多段
 */
public class UtilsStringBuilder {

    private final StringBuilder mBuilder;

    public UtilsStringBuilder(int capacity) {
        mBuilder = new StringBuilder(capacity);
    }

    /**
     * StringBuilder appends a null element as the text null.
     */
    public UtilsStringBuilder append(String... strs) {
        for (String s : strs) {
            mBuilder.append(s);
        }
        return this;
    }

    public int length() {
        return mBuilder.length();
    }

    public void setLength(int length) {
        mBuilder.setLength(length);
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }
}
