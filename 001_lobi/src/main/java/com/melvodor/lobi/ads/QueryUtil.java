/*
 * Converts between URL query strings and maps: parsing splits on & and on the first =, decoding
 * both sides when asked, and building percent-encodes values only.
 */
package com.melvodor.lobi.ads;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class QueryUtil {
    /**
     * @see #parseQuery(String, boolean)
     */
    public final static Map parseQuery(final Uri uri) {
        return parseQuery(uri, true);
    }

    /**
     * @see #parseQuery(String, boolean)
     */
    public final static Map parseQuery(final Uri uri, final boolean decode) {
        final String query = uri.getEncodedQuery();
        return parseQuery(query, decode);
    }

    /**
     * クエリを解析する(decode指定時はkey, valueどちらもデコードする)
     */
    public final static Map parseQuery(final String query, final boolean decode) {
        final Map result = new HashMap();
        // A null query yields an empty map.
        final String[] params = query == null ? new String[0] : query.split("&");
        for (String param : params) {
            // Limit 2 keeps any later = in the value, so a=b=c gives key a and value b=c; a pair
            // with no = is dropped.
            final String[] pair = param.split("=", 2);
            if (pair.length == 2) {
                // A repeated key keeps its last value.
                result.put(decode ? Uri.decode(pair[0]) : pair[0], decode ? Uri.decode(pair[1]) : pair[1]);
            }
        }

        return result;
    }

    /**
     * クエリにexpandする
     */
    public final static String buildQuery(final Map params) {
        final StringBuffer buffer = new StringBuffer();

        for (Object object : params.entrySet()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) object;
            // Keys are written as given; for a map holding q to "a b" this emits q=a%20b&.
            buffer.append(String.format("%s=%s&", entry.getKey(), Uri.encode(entry.getValue(), "UTF-8")));
        }

        if (buffer.length() >= 1) {
            // Drops the trailing &, so an empty map gives an empty string; pair order follows the
            // map's iteration order.
            buffer.deleteCharAt(buffer.length() - 1);
        }

        return buffer.toString();
    }
}
