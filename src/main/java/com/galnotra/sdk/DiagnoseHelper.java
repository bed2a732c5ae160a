/*
 * The network diagnosis; its log's upload tells the outcome through UploadCallback.
 */
package com.galnotra.sdk;

public class DiagnoseHelper {

    public interface UploadCallback {
        void onUploadSuccess();

        void onUploadFailed();
    }
}
