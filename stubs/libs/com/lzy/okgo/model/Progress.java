// Stand-in for the OkGo HTTP library: upload/download progress snapshot.
package com.lzy.okgo.model;

public class Progress {
    public final long currentSize;
    /** -1 when unknown. */
    public final long totalSize;
    /** Bytes per second since the start. */
    public final long speed;

    public Progress(long currentSize, long totalSize, long startMillis) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.speed = currentSize * 1000 / Math.max(1, System.currentTimeMillis() - startMillis);
    }
}
