package net.zenvotro.winbase.download;

/**
 * Told of every state change of every download. Called on the download thread.
 */
public interface DownloadEventListener {

    /**
     * @param eventType the new state, one of the DownloadRequest STATE_ values
     * @param result    0, or -1 when the download failed
     */
    void onReceiveDownloadEvent(DownloadRequest request, int eventType, int result);
}
