/*
 * Runs one HTTP or HTTPS request, or one file download, for Lua and reports the outcome through
 * native callbacks. The constructor opens the connection and attaches stored cookies, and callers
 * then set method, headers and body before start. start sends requests that have a file name to
 * the SDK download manager and all others to start_general. start_general connects, writes the
 * body and reads the response on its own thread while a restartable timer watches for stalls.
 * Every outcome is posted to the Unity thread and passed to jniCallLuaCallback, and isFinished and
 * isTimeout keep one request from reporting twice. init must run before any instance is made.
 */
package com.vellavia.engine;

import android.os.Bundle;
import android.util.Log;

import com.galnotra.sdk.base.downloader.DownloadManager;
import com.galnotra.sdk.base.downloader.DownloadTask;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class ExtHttpConnection {
    private final static String TAG = "ExtHttpConnection";
    //这个是connecton的名字，因为多个connection会同时请求
    public String connectionName = "";

    /**
     * Opened in the constructor and used by every setter, so setRequestMethod has to come before
     * setBody, which reads the method.
     */
    private HttpURLConnection mConnection = null;

    private String m_url;
    private String m_body = "";

    /**
     * Set by setFilename. A value longer than two characters sends start down the download-manager
     * path.
     */
    private String localPath;

    //标记该connection是否已经做过了回调了，不要重复回调了
    private volatile boolean isFinished = false;

    /**
     * Stall limit in milliseconds: the timer fires if it is not restarted within this time. Zero
     * or less turns the timer off.
     */
    private int timeoutMillisecs = 15000;
    private Timer timeoutTimer = null;
    private TimerTask timeoutTask = null;
    /**
     * Set only by the timer task. Once true, the read loop stops and the worker thread no longer
     * reports, since the timer already has.
     */
    private volatile boolean isTimeout = false;

    /**
     * Stays 0 if the request fails before a response code is read, and that 0 is what the error
     * callback then carries.
     */
    private int m_statusCode = 0;

    /**
     * Delegates to the platform's default hostname verifier, so HTTPS host names are still checked
     * against the certificate as usual.
     */
    public static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Call once before any connection is constructed: it creates the cookie manager that the
     * constructor and reader use, and sets up the native side.
     */
    public static void init()
    {
        cookieManager = new HttpCookieManager();
        initJNI();
    }

    /**
     * Any URL or open error is reported to Lua on the Unity thread with status 200, empty text and
     * the exception message, and no connection is kept, so the header, method and body setters and
     * start do nothing.
     */
    public ExtHttpConnection(String url, String _connectionName)
    {
        m_url = formatUrl(url);
        Log.d(TAG, m_url);
        // Assigned first, so that an error report below carries the name too.
        connectionName = _connectionName;
        try {
            // The scheme check is case-insensitive. Only HTTPS connections get the hostname
            // verifier set.
            URL myurl = new URL(m_url);
            //区分请求是http还是https的
            if(myurl.getProtocol().toUpperCase().equals("HTTPS"))
            {
                HttpsURLConnection httpsConnection = (HttpsURLConnection)(myurl.openConnection());
                //这时候需要仍然使用固定的host verify
                httpsConnection.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
                mConnection = httpsConnection;
            }
            else
            {
                mConnection = (HttpURLConnection)(myurl.openConnection());
            }
            //设置不使用cache
            mConnection.setUseCaches(false);

            //直接把cookie放到这个连接的里面
            cookieManager.setCookies(mConnection);

            //现在让connection在完成后都断开
            mConnection.setRequestProperty("Connection", "close");
        } catch (MalformedURLException e) {
            //出错都得通知lua
            CallLuaCallback(HttpURLConnection.HTTP_OK, "", e.getMessage());
        }catch (IOException e) {
            mConnection = null;
            CallLuaCallback(HttpURLConnection.HTTP_OK, "", e.getMessage());
        }

    }

    private static String formatUrl(String url)
    {
        if(!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("market://"))
            url = String.format("https://%s", url);
        return url;
    }

    public void setHeaderValue(String name, String value)
    {
        if (mConnection == null) return;
        mConnection.setRequestProperty(name, value);
    }

    /* GET POST PUT DELETE HEAD*/
    public void setRequestMethod(String method)
    {
        if (mConnection == null) return;
        try {
            // Upper-cased so that lower-case names from Lua work. An unsupported method is only
            // printed, and the previous method (GET by default) stays.
            mConnection.setRequestMethod(method.toUpperCase());
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only m_url, which the download branch of start reads. The general branch uses the
     * connection opened in the constructor.
     */
    public void setUrl(String url)
    {
        m_url = url;
    }

    public void setBody(String body)
    {
        // Only a POST enables output and fixes the streaming length to the body's byte count.
        // Other methods never send the body.
        m_body = body;
        if (mConnection == null) return;
        if (mConnection.getRequestMethod().equals("POST")) {
            mConnection.setDoOutput(true);
            mConnection.setFixedLengthStreamingMode(m_body.getBytes().length);
        }
    }

    public void setFilename(String filePath) {
        localPath = filePath;
    }

    public boolean isFinished()
    {
        return isFinished;
    }

    //有文件名时走sdk下载，否则走普通连接
    public void start()
    {
        // A connection that failed in the constructor has already reported.
        if (mConnection == null) return;
        // The file lands under AndroidUtils.GetDocPath(), but success reports the relative
        // localPath, which is the name the caller gave.
        if(localPath!=null&&localPath.length()>2){
            DownloadTask.Listener listener = new DownloadTask.Listener() {

                /**
                 *
                 * @param downloadId 下载器分配的下载任务 id
                 * @param filePath 下载文件的存储路径
                 * @param allSize 下载文件的大小
                 * @param progress 下载进度比例
                 * @param speed 下载速度 bytes/s
                 */
                @Override
                public void onDownloadProgress(final String downloadId,final String filePath, final long allSize,final double progress, final double speed) {
                    // Bytes done so far: a 2,000,000-byte file at progress 0.25 reports 500000.
                    // The int cast wraps for sizes past 2^31-1.
                    int sizelength = (int)(allSize*progress);
                    Log.d(TAG, "file downing size:"+sizelength);
                    CallLuaProgressCallback(sizelength);
                }

                /**
                 *
                 * @param downloadId 下载器分配的下载任务 id
                 * @param filePath 下载文件的存储路径
                 * @param fileSize 下载文件的大小
                 * @param userData
                 */
                @Override
                public void onDownloadSuccess(final String downloadId,final String filePath,final long fileSize,final Bundle userData) {
                    Log.d(TAG, "file succes1111s:"+downloadId+"  localPath:"+filePath);
                    Log.d(TAG, "file success:"+AndroidUtils.GetDocPath()+localPath);
                    CallLuaCallback(HttpURLConnection.HTTP_OK, localPath, "");
                }

                /**
                 *
                 * @param downloadId 下载器分配的下载任务 id
                 * @param filePath 下载文件的存储路径
                 * @param code 下载状态/错误码
                 * @param error 错误原因
                 */
                @Override
                public void onDownloadFail(final String downloadId,final String filePath,final long allSize,final double progress, final int code, final String error) {
                    Log.d(TAG, "file failed:"+filePath+"_"+error);
                    // The download manager's own error code is sent as the status code, with the
                    // file path as text.
                    CallLuaCallback(code, filePath, "error:"+error);
                }

                /**
                 *
                 * @param downloadId 下载器分配的下载任务 id
                 */
                @Override
                public void onDownloadStart(final String downloadId ,final String filePath, final long allSize,final double progress) {
                }
            };


            // 创建一个下载任务。
            DownloadTask task = new DownloadTask.Builder()
                    .setURL(m_url) // 设置下载地址。
                    .setTargetFile(AndroidUtils.GetDocPath()+"/"+localPath) // 设置下载的存储文件名以及路径。
                    .setListener(listener) // 设置下载回调。
                    .applyConfig(new DownloadTask.Config()
                            .setAllowUseMobile(true))
                    .build();
            // The download manager drives the listener. This path never starts the timeout timer
            // or the worker thread.
            DownloadManager.getInstance().postDownloadTask(task);

        }else{
            start_general();
        }
    }
    public void start_general()
    {
        // The timer first covers the connect phase. It is restarted after the body is sent, after
        // headers if they took over three seconds, and about every four seconds while data
        // arrives, so it limits gaps rather than total time.
        startTimoutTimer();

        new Thread(connectionName) {
            public void run() {

                try {
                    mConnection.connect();

                    // Output is on only after setBody on a POST, and an empty body is skipped even
                    // then.
                    if (mConnection.getDoOutput()) {
                        if(m_body.length()>0){
                            //封装请求body
                            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(mConnection.getOutputStream(), "UTF-8"));
                            out.write(m_body);
                            out.close();
                        }
                    }
                    long connectTime = System.currentTimeMillis();

                    // Gives the wait for the response its own window, unless the timer already
                    // fired while connecting.
                    if (!isTimeout) {
                        startTimoutTimer();
                    }
                    int contentSize =  mConnection.getContentLength();
                    m_statusCode = mConnection.getResponseCode();

                    //在请求返回的时候把cookie存起来
                    if(null!=mConnection.getHeaderField("Set-Cookie")){
                        // Cookies are stored only when the response sets one.
                        cookieManager.storeCookies(mConnection);
                    }

                    // For an HTTP error status, getInputStream throws, and the catch below reports
                    // with the status code already stored.
                    InputStream inputStream = mConnection.getInputStream();
                    if (inputStream == null) {
                        throw new RuntimeException("Connection Content Null");
                    }

                    String encoding = mConnection.getContentEncoding();
                    // Gzip bodies are unwrapped here when the Content-Encoding header says so.
                    if (encoding != null && encoding.toLowerCase().contains("gzip")) {
                        inputStream = new GZIPInputStream(inputStream);
                    }
                    //利用流从body里面读取内容

                    BufferedInputStream responseStream = new BufferedInputStream(inputStream);

                    long downLoadTime = System.currentTimeMillis();

                    long duration = downLoadTime - connectTime;
                    // If status and headers took over three seconds, the timer is restarted so
                    // that reading starts with a full window.
                    if (duration > 3000) {
                        if (!isTimeout) {
                            startTimoutTimer();
                        }
                    }
                    dealNormalModeConnection(contentSize, responseStream);


                } catch (Throwable e) {
                    // If the timer already fired, it has reported the timeout, so only the stack
                    // trace is printed. Otherwise the timer is stopped, the connection is marked
                    // finished, and the error goes out with the last status code.
                    synchronized (ExtHttpConnection.this) {
                        if (!isTimeout) {
                            cancelTimeOut(true);
                            CallLuaCallback(m_statusCode, "", e.getMessage());
                        }
                    }
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Reads to end of stream. contentSize is not used, so missing or wrong Content-Length values
     * do not matter.
     */
    private void dealNormalModeConnection(int contentSize, InputStream responseStream) throws IOException {
        //就算connect之后size没有了，这个是直接读取buffer
        ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int bytesRead;
        long lastRestart = System.currentTimeMillis();
        while ((bytesRead = responseStream.read(buf)) != -1 && !isTimeout) {
            long now = System.currentTimeMillis();

            // Restarts the timer at most every four seconds while bytes arrive, so a slow but
            // steady body never trips the 15-second limit.
            if (bytesRead > 0 && (now - lastRestart) > 4000) {
                startTimoutTimer();
                lastRestart = now;
            }

            //这里把读取的放到stream里面，这个方法是把buf从零到bytesRead的部分追加到stream里面
            outputBuffer.write(buf, 0, bytesRead);
        }

        // After a timeout the timer has already reported, so the partial data is dropped.
        synchronized (this) {
            if (!isTimeout) {
                cancelTimeOut(true);
                dealWithContent(outputBuffer.toByteArray());
            }
        }

        try {
            outputBuffer.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            responseStream.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces any running timer with a new daemon timer. When it fires, it does nothing if the
     * request has finished; otherwise it marks the timeout, disconnects and reports status 200
     * with a timeout message.
     */
    private void startTimoutTimer() {
        if (timeoutMillisecs > 0) {
            cancelTimeOut(false);
            try {
                timeoutTimer = new Timer(connectionName+"_timeroutTimer", true);
                timeoutTask = new TimerTask() {

                    @Override
                    public void run() {
                        synchronized (ExtHttpConnection.this) {
                            if (isFinished) {
                                return;
                            }

                            isTimeout = true;
                        }
                        mConnection.disconnect();
                        CallLuaCallback(HttpURLConnection.HTTP_OK, "", "Connection Timout");
                    }
                };

                timeoutTimer.schedule(timeoutTask, timeoutMillisecs);
            } catch (Exception e) {
            }
        }

    }

    /**
     * true marks the connection finished, so a late timer task returns without reporting. false
     * only stops the timer ahead of a restart.
     */
    private void cancelTimeOut(boolean markFinished) {
        if (markFinished) {
            //标记该connection已结束
            isFinished = true;
        }

        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    /**
     * The response has now been downloaded, do something with it.
     *
     * @param content
     */
    private void dealWithContent(byte[] content)
    {
        // An empty response body, such as a 204's, reaches Lua as empty text.
        String resultInfo;
        try {
            resultInfo = new String(content, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            resultInfo = new String(content);
        }
        CallLuaCallback(HttpURLConnection.HTTP_OK, resultInfo, "");
    }

    /**
     * Every Lua report passes through here. The native call runs later on the Unity thread, with
     * the final parameters captured.
     */
    private void CallLuaCallback(final int statusCode, final String text, final String errorstr) {
        Log.i("CallLuaCallback", statusCode + ":" + text + ":" + errorstr);

        AndroidUtils.AddUnityThread(new Runnable() {
            @Override
            public void run() {
                jniCallLuaCallback(statusCode, text, errorstr);
            }
        });

    }

    private void CallLuaProgressCallback(final int sizelength) {
        AndroidUtils.AddUnityThread(new Runnable() {
            @Override
            public void run() {
                jniCallLuaProgressCallback(sizelength);
            }
        });

    }

    /**
     * The native side is released later on the Unity thread, while the cookie manager is dropped
     * at once. init is needed again before another connection.
     */
    public static void purge()
    {
        AndroidUtils.AddUnityThread(new Runnable() {
            @Override
            public void run() {
                releaseJNI();
            }
        });
        cookieManager = null;

    }

    //这个函数是使用https协议的时候需要调用
    //该函数为https连接设置默认的SSLContext，证书使用系统默认的方式校验
    public static void trustAllHosts() {
        // Null key and trust managers make TLS use the system defaults, so certificates are
        // checked the normal way. The resulting socket factory becomes the default for HTTPS
        // connections created afterwards.
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public native void jniCallLuaCallback(int statusCodeCallback, String textCallback, String errorstrCallback);

    public native void jniCallLuaProgressCallback(int sizelength);


    private static native void initJNI();
    private static native void releaseJNI();

    /**
     * Shared by all connections. It is created by init and cleared by purge.
     */
    private static HttpCookieManager cookieManager;

}
