// Stand-in for the Facebook SDK's GraphResponse: a request answered on this machine, without error.
package com.facebook;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GraphResponse {
    private final HttpURLConnection connection;

    GraphResponse() {
        try {
            connection = new HttpURLConnection(new URL("http://127.0.0.1/me")) {
                { responseCode = HTTP_OK; }

                @Override
                public void connect() {
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }
            };
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Never an error: the stand-in answers every request. */
    public FacebookException getError() {
        return null;
    }

    /** A connection that is never opened, reporting 200. */
    public HttpURLConnection getConnection() {
        return connection;
    }
}
