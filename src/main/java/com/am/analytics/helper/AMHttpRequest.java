/*
 * Sends one HTTP GET or POST, or downloads a file, to a single URL, and can resend it after a
 * failure with a delay. Subclasses call sendGet, sendPost or downloadFile. Each checks
 * connectivity and the URL, records a failure category in the shared error field, then hands the
 * network work to an AsyncTask: Requester uses Apache DefaultHttpClient, and Downloader uses
 * URLConnection. The outcome comes back through onSuccess or onError. Later, retry reads that same
 * error field to decide between waiting and calling request again, counting attempts, or giving up
 * through onRetryAttemptsFinished.
 */
package com.am.analytics.helper;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class AMHttpRequest {

    /**
     * Waits one minute between resends by default. Each send method also restores this value when
     * delay is zero or negative.
     */
    public static final int DEFAULT_DELAY_IN_MILLISECONDS = 60000;
    public static final int DEFAULT_CON_TIMEOUT_IN_MILLISECONDS = 30000;
    public static final int DEFAULT_SO_TIMEOUT_IN_MILLISECONDS = 30000;
    public static final int DEFAULT_READ_TIMEOUT_IN_MILLISECONDS = 30000;

    /**
     * With currentAttempt starting at 1, checkAttempts schedules a resend while the counter is 1
     * or 2. That allows two retries, so three tries in all, for UNKNOWN-class failures.
     */
    public static final int DEFAULT_MAX_RETRY_ATTEMPT_COUNT = 2;

    private int delay;
    private int conTimeOut;
    private int soTimeout;
    private int readTimeout;
    private int maxRetryAttemptsCount;

    /**
     * This counter is 1-based and only checkAttempts increments it. The constructor is the only
     * place that sets it to 1, so the retry budget covers every send made through one instance.
     */
    private int currentAttempt;

    protected String url;
    protected Context context;
    /**
     * Each check sets this before it throws, and it is set to UNKNOWN just before dispatch. The
     * background tasks pass it to onError, and retry switches on it. It stays null until a send
     * method runs, so retry before any send throws NullPointerException at the switch.
     */
    private Error error;

    public enum Error {
        NO_INTERNET_CONNECTION,
        INVALID_PARAMS,
        UNKNOWN
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setConTimeOut(int conTimeOut) {
        this.conTimeOut = conTimeOut;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setMaxRetryAttemptsCount(int maxRetryAttemptsCount) {
        this.maxRetryAttemptsCount = maxRetryAttemptsCount;
    }

    /**
     * A null context skips the connectivity check in every send method, so the request is
     * attempted regardless of network state.
     */
    public AMHttpRequest(Context context, String url) {
        setDelay(DEFAULT_DELAY_IN_MILLISECONDS);
        setConTimeOut(DEFAULT_CON_TIMEOUT_IN_MILLISECONDS);
        setSoTimeout(DEFAULT_SO_TIMEOUT_IN_MILLISECONDS);
        setReadTimeout(DEFAULT_READ_TIMEOUT_IN_MILLISECONDS);
        setMaxRetryAttemptsCount(DEFAULT_MAX_RETRY_ATTEMPT_COUNT);

        this.context = context;
        this.url = url;
        currentAttempt = 1;
    }

    /**
     * Connectivity is checked before the URL, so an empty URL with no network is reported as
     * NO_INTERNET_CONNECTION. Validation failures reach onError synchronously on the caller's
     * thread. On success this method returns as soon as Requester has been started.
     */
    protected void sendGet() {
        if (delay <= 0) {
            delay = DEFAULT_DELAY_IN_MILLISECONDS;
        }

        try {
            if (context != null && !Connectivity.isConnected(context)) {
                error = Error.NO_INTERNET_CONNECTION;
                throw new Exception("NO INTERNET CONNECTION.");
            }

            if (url == null || url.length() == 0) {
                error = Error.INVALID_PARAMS;
                throw new Exception("Couldn't send GET request. Invalid URL: " + url);
            }

            // Marking the error UNKNOWN just before dispatch means any background failure, such as
            // a timeout or a non-200 status, is retried under the attempt limit.
            error = Error.UNKNOWN;

            HttpGet httpGet = new HttpGet(url);
            new Requester().execute(httpGet);

        } catch (Exception ex) {
            onError(error, ex);
        }
    }

    /**
     * These overloads fill in an empty body "" and an empty header map, so only the two-argument
     * form can fail the null checks.
     */
    protected void sendPost() {
        Map<String, String> headers = new HashMap<String, String>();
        sendPost("", headers);
    }

    protected void sendPost(Map<String, String> headers) {
        sendPost("", headers);
    }

    protected void sendPost(String data) {
        Map<String, String> headers = new HashMap<String, String>();
        sendPost(data, headers);
    }

    protected void sendPost(String data, Map<String, String> headers) {
        if (delay <= 0) {
            delay = DEFAULT_DELAY_IN_MILLISECONDS;
        }

        try {
            if (context != null && !Connectivity.isConnected(context)) {
                error = Error.NO_INTERNET_CONNECTION;
                throw new Exception("NO INTERNET CONNECTION.");
            }

            if (url == null || url.length() == 0) {
                error = Error.INVALID_PARAMS;
                throw new Exception("Couldn't send POST request. Invalid URL: " + url);
            }

            HttpPost httpPost = new HttpPost(url);

            if (data == null) {
                error = Error.INVALID_PARAMS;
                throw new Exception("Couldn't send POST request. Data null.");
            }

            if (headers == null) {
                error = Error.INVALID_PARAMS;
                throw new Exception("Couldn't send POST request. Headers null.");
            }

            // A failure to build the body is classed as INVALID_PARAMS, so a later retry ends
            // immediately instead of resending.
            try {
                StringEntity entity = new StringEntity(data, "UTF-8");
                httpPost.setEntity(entity);
            } catch (Exception e) {
                error = Error.INVALID_PARAMS;
                throw new Exception("Couldn't send POST request. Invalid Data: " + data);
            }

            error = Error.UNKNOWN;

            // setHeader replaces any earlier header with the same name. The HashMap supplies
            // entries in no fixed order.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpPost.setHeader(entry.getKey(), entry.getValue());
            }

            new Requester().execute(httpPost);

        } catch (Exception ex) {
            onError(error, ex);
        }
    }

    /**
     * With no content types given, Downloader saves the response whatever its type.
     */
    protected void downloadFile(String destinationFileName) {
        downloadFile(destinationFileName, new String[]{});
    }

    protected void downloadFile(String destinationFileName, String... contentTypes) {
        if (delay <= 0) {
            delay = DEFAULT_DELAY_IN_MILLISECONDS;
        }

        try {
            if (context != null && !Connectivity.isConnected(context)) {
                error = Error.NO_INTERNET_CONNECTION;
                throw new Exception("NO INTERNET CONNECTION.");
            }

            if (url == null || url.length() == 0) {
                error = Error.INVALID_PARAMS;
                throw new Exception("Couldn't download file. Invalid URL: " + url);
            }

            error = Error.UNKNOWN;

            // AsyncTask.execute takes a single varargs type, so the destination is packed at index
            // 0 with the accepted types after it. For example, downloadFile("/a.png", "image/png")
            // executes with ["/a.png", "image/png"].
            List<String> list = new ArrayList<String>();
            list.add(0, destinationFileName);
            if (contentTypes != null && contentTypes.length > 0) {
                Collections.addAll(list, contentTypes);
            }
            String[] params = list.toArray(new String[list.size()]);

            new Downloader().execute(params);

        } catch (Exception ex) {
            onError(error, ex);
        }
    }

    protected void retry() {
        retry(delay);
    }

    /**
     * NO_INTERNET_CONNECTION resends after the delay without using up an attempt, so it can repeat
     * without limit. INVALID_PARAMS stops at once. Any other category goes through the attempt
     * count.
     */
    protected void retry(int delayInMilliseconds) {
        switch (error) {
            case NO_INTERNET_CONNECTION:
                startTimer(delayInMilliseconds);
                break;
            case INVALID_PARAMS:
                onRetryAttemptsFinished();
                break;
            default:
                checkAttempts(delayInMilliseconds);
                break;
        }
    }

    protected int getCurrentAttempt() {
        return currentAttempt;
    }

    /**
     * Trace with the default maximum of 2. After the first failure, 1 <= 2 makes the counter 2 and
     * schedules a resend. After the second, 2 <= 2 makes it 3 and schedules again. After the
     * third, 3 <= 2 is false, so onRetryAttemptsFinished runs.
     */
    private void checkAttempts(int delayInMilliseconds) {
        if (currentAttempt <= maxRetryAttemptsCount) {
            currentAttempt++;
            startTimer(delayInMilliseconds);
        } else {
            onRetryAttemptsFinished();
        }
    }

    /**
     * The callback runs on the Timer's own thread, so the subclass's request() executes there, off
     * the caller's thread.
     */
    private void startTimer(int delayInMilliseconds) {
        final Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer serves this one resend, so its thread ends after it.
                timer.cancel();
                request();
            }
        }, delayInMilliseconds);
    }

    /**
     * Each run builds a new DefaultHttpClient with the connect and socket timeouts from the
     * fields, and shuts its connection manager down in finally. Only status 200 counts as success.
     */
    private class Requester extends AsyncTask<HttpUriRequest, Void, Void> {

        @Override
        protected Void doInBackground(HttpUriRequest... httpMethod) {
            InputStream is = null;
            BufferedReader bReader = null;

            StringBuilder response = new StringBuilder();
            Exception exception = null;
            DefaultHttpClient httpClient = null;

            try {
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, conTimeOut);
                HttpConnectionParams.setSoTimeout(httpParams, soTimeout);

                httpClient = new DefaultHttpClient(httpParams);
                HttpResponse httpResponse = httpClient.execute(httpMethod[0]);

                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode != 200) {
                    throw new Exception("Status code: " + statusCode);
                }

                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();

                bReader = new BufferedReader(new InputStreamReader(is));
                String line;

                // readLine drops line terminators, so a body of "a\nb" reaches onSuccess as "ab".
                while ((line = bReader.readLine()) != null) {
                    response.append(line);
                }

            } catch (Exception ex) {
                exception = ex;

            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ex) {
                    }
                }
                if (bReader != null) {
                    try {
                        bReader.close();
                    } catch (Exception ex) {
                    }
                }
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }

            // Both callbacks are invoked inside doInBackground, so they run on the AsyncTask
            // worker thread, not the UI thread.
            if (exception != null) {
                AMHttpRequest.this.onError(AMHttpRequest.this.error, exception);
            } else {
                AMHttpRequest.this.onSuccess(response.toString());
            }

            return null;
        }

    }

    /**
     * The first connection is used only to read the content type. u.openStream then opens a second
     * connection to fetch the bytes.
     */
    private class Downloader extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            InputStream input = null;
            BufferedOutputStream bufferedOutputStream = null;
            Exception exception = null;

            try {
                URL u = new URL(url);
                URLConnection conn = u.openConnection();
                conn.setReadTimeout(readTimeout);
                conn.setConnectTimeout(conTimeOut);
                conn.connect();

                // strings[0] is the destination file, the rest are accepted content types
                boolean saveContent = false;
                if (strings.length > 1) {
                    for (int i = 1; i < strings.length; i++) {
                        // Types are compared with exact string equality, so "text/html;
                        // charset=UTF-8" does not match "text/html". If getContentType returns
                        // null, the resulting NullPointerException goes to onError.
                        if (conn.getContentType().equals(strings[i])) {
                            saveContent = true;
                            break;
                        }
                    }
                } else {
                    saveContent = true;
                }

                // When no accepted type matches, no file is written, yet the code still reaches
                // onSuccess("downloaded").
                if (saveContent) {
                    int count;
                    input = new BufferedInputStream(u.openStream());

                    File destinationFile = new File(strings[0]);
                    // FileOutputStream truncates any existing file at this path before writing.
                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

                    // Only count bytes are written on each pass, because the last read may fill
                    // just part of the 1024-byte buffer.
                    byte[] data = new byte[1024];
                    while ((count = input.read(data)) != -1) {
                        bufferedOutputStream.write(data, 0, count);
                    }

                    bufferedOutputStream.flush();
                }
            } catch (Exception ex) {
                exception = ex;

            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ex) {
                    }
                }
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                    } catch (IOException ex) {
                    }
                }
            }

            if (exception != null) {
                AMHttpRequest.this.onError(AMHttpRequest.this.error, exception);
            } else {
                AMHttpRequest.this.onSuccess("downloaded");
            }

            return null;
        }
    }

    /**
     * Receives the category recorded at failure time. It may run on the caller's thread for
     * validation failures or on a worker thread for network failures.
     */
    protected abstract void onError(Error code, Exception ex);

    /**
     * Called when retry decides no further resend will be made, either for invalid parameters or
     * because the attempt limit has passed.
     */
    protected abstract void onRetryAttemptsFinished();

    protected abstract void onSuccess(String response);

    /**
     * Called from the retry Timer's thread. The subclass decides which send method to repeat here.
     */
    protected abstract void request();

}
