/*
 * The SDK's downloader: each posted task downloads its URL, on the SDK's threads, into a ".part"
 * file that becomes the target file once complete, and tells the task's listener of its start,
 * progress, success or failure.
 */
package com.galnotra.sdk.base.downloader;

import com.galnotra.sdk.base.manager.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each posted task downloads on the shared background pool: postDownloadTask hands out an id and
 * returns at once, while download streams the response into a ".part" file beside the target,
 * renames it to the target once complete, and reports each stage to the task's listener on that
 * worker thread. The id counter is the only state the tasks share.
 */
public class DownloadManager {

    private static final DownloadManager instance = new DownloadManager();

    private final AtomicInteger lastId = new AtomicInteger();

    public static DownloadManager getInstance() {
        return instance;
    }

    /** Starts the task and gives its download id. */
    public String postDownloadTask(final DownloadTask task) {
        // Ids start at "1" and go up by one per task, and the atomic counter keeps them distinct
        // when tasks are posted from several threads.
        final String id = String.valueOf(lastId.incrementAndGet());
        ThreadManager.getExecutor().execute(() -> download(id, task));
        return id;
    }

    private void download(String id, DownloadTask task) {
        DownloadTask.Listener listener = task.listener;
        File part = new File(task.targetFile + ".part");
        long size = -1;
        long done = 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(task.url).openConnection();
            int status = connection.getResponseCode();
            // Any status outside 200 to 299, such as 404, fails with that status as the code
            // before any file is made, with size still -1.
            if (status / 100 != 2) {
                listener.onDownloadFail(id, task.targetFile, size, 0, status, "HTTP " + status);
                return;
            }
            // This is -1 when the server sends no length, and progress then stays 0.
            size = connection.getContentLengthLong();
            listener.onDownloadStart(id, task.targetFile, size, 0);
            part.getParentFile().mkdirs();
            long start = System.nanoTime();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Elapsed time is at least 1 ns, so speed in bytes per second never divides by
                    // zero: 8192 bytes after 0.5 s gives 16384.
                    double seconds = Math.max(System.nanoTime() - start, 1) / 1e9;
                    listener.onDownloadProgress(id, task.targetFile, size, size > 0 ? (double) done / size : 0, done / seconds);
                }
            }
            if (!part.renameTo(new File(task.targetFile))) {
                throw new IOException("cannot write " + task.targetFile);
            }
            listener.onDownloadSuccess(id, task.targetFile, done, null);
        } catch (IOException e) {
            // Only a partial ".part" file is dropped here; a target from a complete rename is not
            // touched.
            part.delete();
            listener.onDownloadFail(id, task.targetFile, size, size > 0 ? (double) done / size : 0, -1, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
