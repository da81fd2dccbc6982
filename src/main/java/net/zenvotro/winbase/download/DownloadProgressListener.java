package net.zenvotro.winbase.download;

/**
 * Told of the progress of one download, about twice a second and once at the end. Called on the
 * download thread.
 */
public interface DownloadProgressListener {

    /**
     * @param speed       bytes per second since the last call
     * @param remainTimes seconds left at that speed, -1 when unknown
     */
    void updateProgress(DownloadRequest request, long bytesTotal, long bytesCompleted, long speed, long remainTimes);
}
