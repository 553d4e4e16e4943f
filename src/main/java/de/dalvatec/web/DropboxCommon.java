package de.dalvatec.web;

import com.dropbox.core.DbxAuthInfo;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.json.JsonReader;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Base of the Dropbox helpers: builds the client from the token that DropboxDevice stored in
 * dropbox.auth in the data directory.
 */
public class DropboxCommon {

    protected DbxClientV2 dbxClient;

    /**
     * Reads proppath/dropbox.auth and creates dbxClient with its token. When the file names hosts
     * other than Dropbox's (a stand-in such as "localhost:8093"), the requests go to those hosts
     * over plain HTTP. Without a readable file the client gets an empty token, so that every call
     * fails with a DbxException, which the callers report.
     */
    protected void auth(final String proppath, final String dropboxPath) {
        String userLocale = Locale.getDefault().toString();
        DbxAuthInfo authInfo;
        try {
            // The auth file lies directly in the data directory; the dropboxPath parameter is not
            // used here.
            authInfo = DbxAuthInfo.Reader.readFromFile(proppath + File.separator + "dropbox.auth");
        } catch (JsonReader.FileLoadException ex) {
            System.err.println("Error reading dropbox.auth: " + ex.getMessage());
            authInfo = new DbxAuthInfo("", DbxHost.DEFAULT);
        }
        // Only the default host set goes to Dropbox's own servers over HTTPS.
        if (authInfo.getHost().equals(DbxHost.DEFAULT)) {
            dbxClient = new DbxClientV2(new DbxRequestConfig("examples-authorize", userLocale), authInfo.getAccessToken());
        } else {
            // The SDK builds https://<host>/... and takes no port, so it gets the names of the two
            // roles as hosts, and StandInRequestor puts the hosts of dropbox.auth in their place.
            DbxRequestConfig requestConfig = new DbxRequestConfig("examples-authorize", userLocale, new StandInRequestor(authInfo.getHost()));
            // The role names become the host part of each URL, which is how StandInRequestor tells
            // api requests from content requests.
            dbxClient = new DbxClientV2(requestConfig, authInfo.getAccessToken(), new DbxHost("api", "content", "web", "notify"));
        }
    }

    /**
     * Sends the requests for https://api/... and https://content/... over plain HTTP to the api
     * and content hosts of dropbox.auth.
     */
    private static class StandInRequestor extends HttpRequestor {
        private final DbxHost host;

        StandInRequestor(final DbxHost host) {
            this.host = host;
        }

        private String toStandIn(final String url) {
            // The path starts at the first '/' after the scheme. A URL without a path makes
            // indexOf return -1, and substring throws.
            int pathStart = url.indexOf('/', "https://".length());
            String role = url.substring("https://".length(), pathStart);
            return "http://" + (role.equals("content") ? host.getContent() : host.getApi()) + url.substring(pathStart);
        }

        public Response doGet(final String url, final Iterable<Header> headers) throws IOException {
            // Headers pass through unchanged; only the URL is rewritten.
            return StandardHttpRequestor.INSTANCE.doGet(toStandIn(url), headers);
        }

        public Uploader startPost(final String url, final Iterable<Header> headers) throws IOException {
            return StandardHttpRequestor.INSTANCE.startPost(toStandIn(url), headers);
        }

        public Uploader startPut(final String url, final Iterable<Header> headers) throws IOException {
            return StandardHttpRequestor.INSTANCE.startPut(toStandIn(url), headers);
        }
    }
}
