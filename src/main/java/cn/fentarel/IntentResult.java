package cn.fentarel;

/**
 * The outcome of a scan started by {@link IntentIntegrator}: the decoded text, or null when the
 * scan was cancelled.
 */
public final class IntentResult {

    private final String mContents;

    IntentResult(String contents) {
        mContents = contents;
    }

    public String getContents() {
        return mContents;
    }
}
