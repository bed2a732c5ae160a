/*
 * The network diagnosis: for each host of a config (host[:port] items or URLs, split by commas or
 * spaces; the SDK's hosts when it names none), its addresses and whether a connection to it opens,
 * with the time each took. run does it on a background thread and uploads the log to the SDK's log
 * (component 12, "reportDiagnose"), whose upload tells the outcome through UploadCallback.
 */
package com.galnotra.sdk;

import android.net.Uri;

import com.galnotra.sdk.base.manager.ThreadManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiagnoseHelper {

    public interface UploadCallback {
        void onUploadSuccess();

        void onUploadFailed();
    }

    /** The outcome of a run: its log and whether the SDK's log took it. */
    public interface ResultListener {
        void onResult(String log, boolean uploaded);
    }

    public static void run(String id, String config, ResultListener listener) {
        ThreadManager.getExecutor().execute(() -> {
            String startTime = String.valueOf(System.currentTimeMillis());
            String log = diagnose(hosts(config));
            SdkCore.getInstance().getManager(ComponentCenter.ALI_DIAGNOSE_INDEX).invoke("reportDiagnose", id, startTime, log, new UploadCallback() {
                @Override
                public void onUploadSuccess() {
                    listener.onResult(log, true);
                }

                @Override
                public void onUploadFailed() {
                    listener.onResult(log, false);
                }
            });
        });
    }

    private static List<String> hosts(String config) {
        List<String> hosts = new ArrayList<>();
        for (String item : config == null ? new String[0] : config.split("[,\\s]+")) {
            if (!item.isEmpty()) {
                Uri uri = Uri.parse(item);
                // a URL's host and port; without a port, its scheme's (http 80, else 443)
                hosts.add(item.contains("://") ? uri.getHost() + ":" + (uri.getPort() >= 0 ? uri.getPort() : "http".equalsIgnoreCase(uri.getScheme()) ? 80 : 443) : item);
            }
        }
        return hosts.isEmpty() ? SdkCore.getInstance().getConfig().getSdkHostList() : hosts;
    }

    private static String diagnose(List<String> hosts) {
        StringBuilder log = new StringBuilder();
        for (String host : hosts) {
            log.append("host ").append(host).append('\n');
            int colon = host.lastIndexOf(':');
            String name = colon < 0 ? host : host.substring(0, colon);
            long start = System.currentTimeMillis();
            try {
                int port = colon < 0 ? 443 : Integer.parseInt(host.substring(colon + 1));
                InetAddress[] addresses = InetAddress.getAllByName(name);
                log.append("dns ").append(Arrays.toString(addresses)).append(' ').append(System.currentTimeMillis() - start).append(" ms\n");
                start = System.currentTimeMillis();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(name, port), 5000);
                }
                log.append("connect ok ").append(System.currentTimeMillis() - start).append(" ms\n");
            } catch (IOException | NumberFormatException e) {
                log.append("failed ").append(e).append('\n');
            }
        }
        return log.toString();
    }
}
