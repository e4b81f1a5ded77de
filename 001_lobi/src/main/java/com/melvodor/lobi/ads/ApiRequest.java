/*
 * Runs the SDK's HTTP calls and reports each outcome as an integer code plus JSON. Public entry
 * points such as postScore and getRanking only queue a Runnable on the shared executor. That
 * Runnable checks the stored login with ensureLoggedIn, then drives a chain of callback objects in
 * which each step starts the next request or forwards a failure to the caller's callback. request
 * sends a GET or a POST (form or multipart) and reads a JSON body that may be gzipped. It maps the
 * result to codes: 0 success, 100 URL or I/O failure, 101 server error or unparsable body, 102
 * client error or missing token.
 */
package com.melvodor.lobi.ads;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.melvodor.lobi.state.AdPlatformInfo;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.sdk.ranking.LobiRankingAPI;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiRequest {

    /**
     * Returns at once; the login check and its failure report happen inside ScoreRunnable on an
     * executor thread.
     */
    public final static void postScore(final String rankingKey, final long score, final LobiCoreAPI.APICallback callback) {
        executor.execute(new ScoreRunnable(callback, score, rankingKey));
    }

    /**
     * Precondition: a current user exists, because TokenOnlyParams reads its token; in the score
     * chain ScoreRunnable has already passed ensureLoggedIn.
     */
    static final void fetchTokenInfo(LobiCoreAPI.APICallback callback) {
        executor.execute(new TokenInfoRunnable(callback));
    }

    /**
     * Queues NonceRunnable, a GET to the ping URL that carries only the common params.
     */
    private final static void fetchNonce(ResultCallback callback) {
        executor.execute(new NonceRunnable(callback));
    }

    // Lets the callbacks outside this class reach the private fetchNonce.
    static void callFetchNonce(ResultCallback callback) {
        fetchNonce(callback);
    }

    /**
     * Builds a new map on every call, so callers can putAll their own fields without affecting
     * other requests; lang is the device's default language code, e.g. "en".
     */
    static Map commonParams() {
        return new HashMap<String, String>() {
            {
                put("lang", Locale.getDefault().getLanguage());
                put("error_flavor", "json2");
            }
        };
    }

    /**
     * request's method argument indexes this array: 0 is GET and 1 is POST; any other value throws
     * ArrayIndexOutOfBoundsException, which none of request's catch clauses handle.
     */
    static final String[] HTTP_METHODS = {
        "GET",
        "POST",
    };

    public static void request(final int method, final String url, Map params, final ResponseCallback callback) {
        request(method, url, params, null, callback);
    }

    /**
     * Passing -1 for offset, length and total makes writeMultipart copy each file whole.
     */
    public static void request(final int method, final String url, Map params, Map files, final ResponseCallback callback) {
        request(method, url, params, files, -1, -1, -1, callback);
    }

    /**
     * Blocks for the whole exchange and runs the callbacks on the calling thread, so it must not
     * run on Android's main thread. params are sent only for POST; GET callers put them in the url
     * themselves. Callbacks fire as onStatus, then onSuccess or onUnauthorized, then onResult2; a
     * failure before the body parses skips onStatus.
     */
    static void request(final int method, final String url, Map params, Map files, long offset, long length, long total,
            final ResponseCallback callback) {

        HttpURLConnection con = null;
        OutputStream ostream = null;
        BufferedReader reader = null;
        BufferedWriter writer = null;

        try {
            // The url passes through ApiUrls.applyServerSetting first; a malformed result ends in
            // code 100.
            URL urlobj = new URL(ApiUrls.applyServerSetting(url));
            con = (HttpURLConnection) urlobj.openConnection();
            con.setRequestMethod(HTTP_METHODS[method]);
            // Because Accept-Encoding is set by hand, the body may arrive compressed, so the
            // Content-Encoding check below decides whether to wrap it in GZIPInputStream.
            con.setRequestProperty("Accept-Encoding", "gzip");
            con.setDoInput(true);

            // Only POST writes a body: without files it is the string from QueryUtil.buildQuery,
            // with files a multipart body.
            if (method == 1) {
                con.setDoOutput(true);

                if (files == null) {
                    writer = new BufferedWriter(
                            new OutputStreamWriter(new BufferedOutputStream(con.getOutputStream()), "UTF-8")
                    );
                    String query = QueryUtil.buildQuery(params);
                    writer.write(query);
                    // Closing finishes the body before the response is read; nulling the field
                    // keeps finally from closing it a second time.
                    writer.close();
                    writer = null;

                } else {
                    String boundary = generateBoundary();
                    // The same boundary string must appear here and in every part marker written
                    // by writeMultipart, or the parts cannot be split.
                    con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    ostream = new BufferedOutputStream(con.getOutputStream());
                    writeMultipart(ostream, params, files, offset, length, total, boundary);
                    ostream.close();
                    ostream = null;
                }
            }

            // For POST, getOutputStream has already opened the connection, so this call has an
            // effect only for GET.
            con.connect();

            int status = con.getResponseCode();

            boolean gzip = false;
            List<String> encodings = con.getHeaderFields().get("Content-Encoding");
            if (encodings != null) {
                for (int i = 0; i < encodings.size(); i++) {
                    // The match is exact and case-sensitive: a value of "gzip" sets the flag, but
                    // "GZIP" or "gzip, deflate" does not.
                    if (encodings.get(i).equals("gzip")) {
                        gzip = true;
                        break;
                    }
                }
            }

            // Error statuses make getInputStream throw, so the error stream is read instead. Its
            // JSON body still supplies the error details; without a body there is no error stream,
            // and the empty body is not a JSON object.
            if (gzip) {
                try {
                    reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(con.getInputStream()), "UTF-8"));
                } catch (IOException e) {
                    // With gzip and no error stream, the empty stream has no gzip header, so
                    // GZIPInputStream throws and the outer catch reports 100.
                    reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(con.getErrorStream() != null
                            ? con.getErrorStream() : new ByteArrayInputStream(new byte[0])), "UTF-8"));
                }

            } else {
                try {
                    reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                } catch (IOException e) {
                    reader = new BufferedReader(new InputStreamReader(con.getErrorStream() != null
                            ? con.getErrorStream() : new ByteArrayInputStream(new byte[0]), "UTF-8"));
                }
            }

            StringBuffer sbuffer = new StringBuffer();
            String line;
            // readLine drops line breaks, and JSON needs none between tokens, so the joined text
            // parses the same.
            while ((line = reader.readLine()) != null) {
                sbuffer.append(line);
            }

            String result = sbuffer.toString();
            // Parsing comes before any callback: a body that is not an object, even with status
            // 200, throws JSONException and yields only onResult2(101, null).
            JSONObject jsonResult = new JSONObject(result);

            reader.close();
            reader = null;
            callback.onStatus(status);
            if (status == 200) {
                callback.onSuccess(jsonResult);
                callback.onResult2(0, jsonResult);

            } else if (status == 401) {
                // The callback can react to the 401 first (DefaultCallback starts a signup), then
                // onResult2 gets 102 with {"error":["invalid token."]} in place of the server's
                // body.
                callback.onUnauthorized(jsonResult);
                JSONObject errorObj = new JSONObject();
                errorObj.put("error", new JSONArray(new ArrayList() {
                    {
                        add("invalid token.");
                    }
                }));
                callback.onResult2(102, errorObj);

            } else if (status >= 500) {
                // Every status from 500 up gives 101 with null data, and the parsed body is
                // dropped.
                callback.onResult2(101, null);

            } else {
                // Other statuses, e.g. 404 or a 3xx, become 102. A body like
                // {"error":{"message":"bad key"}} is reshaped to {"error":["bad key"]}.
                if (jsonResult.has("error")
                        && jsonResult.optJSONObject("error").has("message")) {
                    JSONObject errObj = new JSONObject();
                    JSONArray errArray = new JSONArray();
                    errArray.put(jsonResult.optJSONObject("error").optString("message"));
                    errObj.put("error", errArray);
                    callback.onResult2(102, errObj);

                } else {
                    JSONObject errObj = new JSONObject();
                    // org.json removes a key that is put with null, so this branch passes an empty
                    // JSON object.
                    errObj.put("error", null);
                    callback.onResult2(102, errObj);
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.onResult2(100, null);

        } catch (IOException e) {
            e.printStackTrace();
            callback.onResult2(100, null);

        } catch (JSONException e) {
            e.printStackTrace();
            callback.onResult2(101, null);

        } finally {
            // Streams still open after an exception are closed here; the normal path nulls them
            // after closing. disconnect runs in every case once a connection exists.
            if (reader != null) {
                try {
                    reader.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (ostream != null) {
                try {
                    ostream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (writer != null) {
                try {
                    writer.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * On a missing user or an empty token it reports onResult(102, {"error":["token not set"]}) to
     * the caller's callback and returns false, and callers must stop there, as the Runnables do.
     */
    public static boolean ensureLoggedIn(LobiCoreAPI.APICallback callback) {
        UserValue user = AccountDatastore.getCurrentUser();
        if (user == null || user.getToken().length() == 0) {
            try {
                JSONObject result = new JSONObject();
                result.put("error", new JSONArray(new ArrayList() {
                    {
                        add("token not set");
                    }
                }));
                callback.onResult(102, result);
                return false;

            } catch (JSONException e) {
                // If building the JSON fails, the code is still 102 but data is null.
                callback.onResult(102, null);
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public final static void getRanking(final String rankingKey, LobiRankingAPI.Range range,
            LobiRankingAPI.CursorOrigin cursorOrigin, int cursorOffset, int limit, final LobiCoreAPI.APICallback callback) {
        // Cursor and limit values are passed through unchecked; the login check happens later on
        // the pool thread.
        RankingRunnable runner = new RankingRunnable(callback, range, cursorOrigin, cursorOffset, limit, rankingKey);
        executor.execute(runner);
    }

    public final static void getRankingForCurrentUser(LobiRankingAPI.Range range, final LobiCoreAPI.APICallback callback) {
        UserValue user = AccountDatastore.getCurrentUser();
        // Without a user the worker reports 102 "token not set", as every other call does.
        getRankingForUser(range, user == null ? null : user.getUid(), callback);
    }

    public final static void getRankingForUser(LobiRankingAPI.Range range, final String userId,
            final LobiCoreAPI.APICallback callback) {
        // A null userId leaves the uid field out of the request (see TokenParams).
        UserRankingRunnable runner = new UserRankingRunnable(callback, range, userId);
        executor.execute(runner);
    }

    /**
     * Text fields come first, then one part per file, then the closing boundary line. Each part is
     * the boundary line, headers, a blank line, the content, then CRLF. Param values must be
     * Strings and file values must be Files.
     */
    private static void writeMultipart(OutputStream ostream, Map params, Map files, long offset, long length, long total, String boundary) throws IOException {

        for (Iterator iter = params.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iter.next();
            ostream.write(String.format("--%s", boundary).getBytes());
            ostream.write("\r\n".getBytes());
            ostream.write(String.format("Content-Disposition: form-data; name=\"%s\"", entry.getKey()).getBytes());
            ostream.write("\r\n".getBytes());
            ostream.write("\r\n".getBytes());
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            ostream.write(((String) entry.getValue()).getBytes());
            ostream.write("\r\n".getBytes());
        }

        for (Iterator iter = files.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iter.next();
            String url = ((File) entry.getValue()).getAbsolutePath();
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            String type = "";
            if (extension != null) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                type = mime.getMimeTypeFromExtension(extension);
            }
            // The MIME type comes from the file path's extension; an unknown one, e.g. "data.xyz",
            // gives null, and the header falls back to application/octet-stream.
            String contentType = "Content-Type: " + (TextUtils.isEmpty(type) ? "application/octet-stream" : type);

            ostream.write(String.format("--%s", boundary).getBytes());
            ostream.write("\r\n".getBytes());
            ostream.write(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"",
                    entry.getKey(), ((File) entry.getValue()).getName()).getBytes());
            ostream.write("\r\n".getBytes());
            ostream.write(contentType.getBytes());
            ostream.write("\r\n".getBytes());
            ostream.write("\r\n".getBytes());

            byte[] buffer = new byte[1024];
            BufferedInputStream istream = null;
            try {
                istream = new BufferedInputStream(new FileInputStream((File) entry.getValue()));
                int len = 0;
                // If all three are negative, the whole file is copied. Otherwise offset bytes are
                // skipped, then at most length bytes are copied in 1024-byte reads. Example:
                // length 2500 reads 1024, 1024, 452. End of file stops the copy early.
                if (offset < 0 && length  < 0 && total < 0) {
                    while ((len = istream.read(buffer, 0, buffer.length)) != -1) {
                        ostream.write(buffer, 0, len);
                    }
                } else {
                    // Example: offset 4096 with length 2500 sends file bytes 4096 through 6595 as
                    // this part's content.
                    istream.skip(offset);
                    for (int remains = 0; remains < length; remains += len) {
                        len = istream.read(buffer, 0,
                                (int) (length - remains < buffer.length ? length - remains : buffer.length));
                        if (len == -1) {
                            break;
                        }
                        ostream.write(buffer, 0, len);
                    }
                }

            } finally {
                if (istream != null) {
                    try {
                        istream.close();

                    } catch (IOException e) {
                    }
                }
            }
            // CRLF ends the file content before the next boundary line.
            ostream.write("\r\n".getBytes());
        }

        // The closing marker is the boundary followed by two dashes, written after all the parts.
        ostream.write(String.format("--%s--", boundary).getBytes());
        ostream.write("\r\n".getBytes());
    }

    /**
     * Each of the 32 characters is base.charAt(rnd.nextInt(32)), an index from 0 to 31, so only a
     * to z and A to F appear.
     */
    private static String generateBoundary() {
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

        StringBuffer sbuffer = new StringBuffer(32);
        SecureRandom rnd = new SecureRandom(SecureRandom.getSeed(32));
        for (int i = 0; i < 32; i++) {
            sbuffer.append(base.charAt(rnd.nextInt(32)));
        }
        return sbuffer.toString();
    }

    public interface ResultCallback {

        /**
         * From request, res is 0, 100, 101 or 102, and data is always null for 100 and 101.
         */
        void onResult2(int res, JSONObject data);
    }

    /**
     * The extra hooks see the raw HTTP status and parsed body before onResult2 receives the mapped
     * code.
     */
    public interface ResponseCallback extends ResultCallback {

        void onResult2(int res, JSONObject data);

        void onStatus(int status);

        void onSuccess(JSONObject data);

        void onUnauthorized(JSONObject data);
    }

    /**
     * Subclasses implement only onResult2; the status and success hooks do nothing, and a 401
     * starts a signup.
     */
    public abstract static class DefaultCallback implements ResponseCallback {

        public void onStatus(int status) {
        }

        public void onSuccess(JSONObject data) {
        }

        public void onUnauthorized(JSONObject data) {
            // Calls signupWithBaseName with the stored user's name, or with the platform account
            // name when there is no user or the name is empty. It ignores the signup's result, and
            // request still delivers the 102 once this returns.
            UserValue user = AccountDatastore.getCurrentUser();
            String baseName;
            if (user != null && !TextUtils.isEmpty(user.getName())) {
                baseName = user.getName();
            } else {
                baseName = AdPlatformInfo.getInstance().getAccountName();
            }
            LobiCoreAPI.signupWithBaseName(baseName, new LobiCoreAPI.APICallback() {

                @Override
                public void onResult(int result, JSONObject data) {
                }
            });
        }

    }

    /**
     * Shared by every queued call: at most four tasks run at once and the rest wait. Chain steps
     * submit their next task here too, e.g. ScoreCallback through fetchTokenInfo.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(4);
}
