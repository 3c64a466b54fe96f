/*
 * Builds a GET HttpURLConnection from a base URL, optional query parameters and optional headers,
 * and returns it before any network traffic; the caller reads and disconnects it, as UpdateManager
 * does.
 */
package com.drarivel.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequestUtil
{
    // Opens a GET of url with params URL-encoded in its query and headers (either may be null) set.
    public static URLConnection sendGetRequest(String url, Map<String, String> params, Map<String, String> headers) throws IOException
    {
        StringBuilder query = new StringBuilder(url);
        if (params != null)
        {
            // A base of p?x=1 with {a: "b c"} becomes p?x=1&a=b+c, while a base of p with the same
            // map becomes p?a=b+c.
            char separator = url.contains("?") ? '&' : '?';
            for (Map.Entry<String, String> param : params.entrySet())
            {
                query.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                separator = '&';
            }
        }
        // openConnection does not connect; that happens when the caller asks for the response.
        HttpURLConnection con = (HttpURLConnection) new URL(query.toString()).openConnection();
        con.setRequestMethod("GET");
        if (headers != null)
        {
            for (Map.Entry<String, String> header : headers.entrySet())
            {
                con.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return con;
    }
}
