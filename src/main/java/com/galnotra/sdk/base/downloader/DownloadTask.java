/*
 * One download for the SDK's DownloadManager: the URL, the file to write, the listener that hears
 * how it goes, and its settings. Made with Builder.
 */
package com.galnotra.sdk.base.downloader;

import android.os.Bundle;

public class DownloadTask {

    /** Hears a download on the downloader's thread; progress is the share done (0 to 1). */
    public interface Listener {
        void onDownloadStart(String downloadId, String filePath, long allSize, double progress);

        void onDownloadProgress(String downloadId, String filePath, long allSize, double progress, double speed);

        void onDownloadSuccess(String downloadId, String filePath, long fileSize, Bundle userData);

        /** code: the HTTP status when the server refused, -1 when the download itself failed. */
        void onDownloadFail(String downloadId, String filePath, long allSize, double progress, int code, String error);
    }

    public static class Config {
        public Config setAllowUseMobile(boolean allowUseMobile) {
            return this;
        }
    }

    public static class Builder {
        private final DownloadTask task = new DownloadTask();

        public Builder setURL(String url) {
            task.url = url;
            return this;
        }

        public Builder setTargetFile(String targetFile) {
            task.targetFile = targetFile;
            return this;
        }

        public Builder setListener(Listener listener) {
            task.listener = listener;
            return this;
        }

        public Builder applyConfig(Config config) {
            task.config = config;
            return this;
        }

        public DownloadTask build() {
            return task;
        }
    }

    String url;
    String targetFile;
    Listener listener;
    Config config = new Config();
}
