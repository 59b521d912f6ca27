/*
 * Wraps the Watson Analytics REST API for exporting report data: creating a data set, uploading
 * its content in numbered segments, completing, clearing or deleting it, and reading account and
 * data set details. Each instance owns a pooled HTTP client and a bearer token, and adds the same
 * auth headers to every request; unexpected status codes become WaIOException with a localized
 * message key and error code. The static initializer reads timeout, segment size and target
 * environment from AppConfiguration, then registers an OAuth2 service entry. A typical export
 * calls createDataSet, then putSegmentedContent once per segment, then completedSegmentedPut.
 * Static helpers store the returned asset id per user in the report definition's RDF model and
 * build the OAuth redirect when no token exists.
 */
package com.ibm.team.integration.reporting.ui.utils;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.reporting.common.auth.OAuth2ProviderServlet;
import com.ibm.team.integration.reporting.common.auth.OAuth2ProviderServlet.OAuth2Entry;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.http.ssl.SSLUtils;
import com.ibm.team.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.log4j.Logger;

/**
 * Thin client for one user's session, since the bearer token is fixed at construction; callers
 * create one per token.
 */
public class WatsonAnalyticsSDK
{

    /**
     * Socket and connect timeout in seconds, from wa.socketTimeout; the constructor multiplies it
     * by 1000 for the request config.
     */
    private final static int TIMEOUT;

    /**
     * Segment size limit in bytes from wa.max.segment, defaulting to 26214400 (100 MiB divided by
     * 4).
     */
    public static final int MAX_SEGMENT_SIZE;

    private final static String WA_PUBLIC_URL = "https://watson.analytics.ibmcloud.com";

    /**
     * Paths are appended by plain concatenation, and this base ends in a slash, so data set calls
     * resolve under run/data/v1/datasets.
     */
    private final static String WA_PUBLIC_API_URL = "https://api.ibm.com/watsonanalytics/run/";

    private final static String WA_DATA_API_PATH = "data/v1";

    private final static String WA_CLIENT_AUTH_PATH = "clientauth/v1/";

    private final static String WA_STAGING_URL = "https://test-stage.watson.analytics.ibmcloud.com";

    private final static String WA_STAGING_API_URL = WA_STAGING_URL + "/api/v1";

    private final static String WA_DEBUG_URL = "https://test-dev.watson.analytics.ibmcloud.com";

    private final static String WA_DEBUG_API_URL = "https://dev.api.ibm.com/watsonanalytics/development/v1";

    private final static String DATASOURCES_ENDPOINT = "/datasources";

    private final static String DATASETS_ENDPOINT = "/datasets";

    /**
     * Key under which the OAuth2 entry is registered and under which client id, secret and access
     * tokens are looked up; it also forms the oauth2/wa/auth redirect path.
     */
    public final static String WATSON_ANALYTICS__SERVICE_PATH = "wa";

    /**
     * Resolves the browser-facing host from the static connectionType chosen at class load; any
     * value other than DEBUG or STAGE falls through to the public host.
     */
    public static final String getWatsonAnalyticsURL()
    {
        switch (connectionType)
        {
            case DEBUG:
                return WA_DEBUG_URL;
            case STAGE:
                return WA_STAGING_URL;
            case PUBLIC:
            default:
                return WA_PUBLIC_URL;
        }
    }

    /**
     * Same selection as getWatsonAnalyticsURL but for the REST base; the OAuth entry builder uses
     * it while the class is still being initialized.
     */
    public static final String getWatsonAnalyticsAPIURL()
    {
        switch (connectionType)
        {
            case DEBUG:
                return WA_DEBUG_API_URL;
            case STAGE:
                return WA_STAGING_API_URL;
            case PUBLIC:
            default:
                return WA_PUBLIC_API_URL;
        }
    }

    /**
     * Per-instance hosts chosen by the constructor's WaConnection argument, which can differ from
     * the static connectionType.
     */
    final public String WA_URL;

    final private String WA_API_URL;

    private final static Logger logger = Logger.getLogger(WatsonAnalyticsSDK.class.getName());

    public enum WaConnection
    {
        PUBLIC, DEBUG, STAGE
    };

    /**
     * Set once in the static initializer from wa.debug and read by the static URL getters, the
     * two-argument constructor and createDataSet.
     */
    private static WaConnection connectionType;

    private String authToken;

    private CloseableHttpClient client;

    private Locale locale;

    /**
     * IOException that keeps the HTTP status line plus a message key and error code so callers can
     * show a localized, coded error; exists() inspects its status to tell 404 from other failures.
     */
    public final static class WaIOException extends IOException
    {

        private static final long serialVersionUID = -5427192517713289484L;

        public final StatusLine status;

        private String errorCode = null;

        private String msgKey = null;

        public WaIOException(StatusLine status, String msg, String msgKey, String errCode)
        {
            super(msg);
            this.status = status;
            this.msgKey = msgKey;
            this.errorCode = errCode;
        }

        public String getErrCode()
        {
            return errorCode;
        }

        public String getMsgKey()
        {
            return msgKey;
        }

        /**
         * Appends the status line so logged exceptions show what the service answered, e.g. "...;
         * Watson Analytics HTTP Status Line: HTTP/1.1 409 Conflict".
         */
        public String toString()
        {
            StringBuilder sb = new StringBuilder(super.toString());
            sb.append("; Watson Analytics HTTP Status Line: ").append(status);
            return sb.toString();
        }
    }

    /**
     * Result of createDataSet: the new data set id used by every later content call, and the 201
     * status line.
     */
    public final static class CreationResult
    {
        public final String assetId;

        public final StatusLine status;

        public CreationResult(String assetId, StatusLine status)
        {
            this.assetId = assetId;
            this.status = status;
        }
    }

    /**
     * Outcome of getWAAuthenticationToken: authToken is set when a token exists, redirect is set
     * when the user must authorize first, and isWAAvailable is false when no service is
     * registered.
     */
    public final static class WATokenResponse
    {
        public String authToken;

        public String redirect;

        public boolean isWAAvailable = true;
    }

    // default put timeout is 1 minute
    static
    {
        // Any value that fails to parse keeps the 60 second default instead of failing class
        // loading.
        int timeout = 60;
        try
        {
            timeout = Integer.valueOf(AppConfiguration.getInstance().getPropertyValue("wa.socketTimeout", "60"));
        }
        catch (NumberFormatException e)
        {
            // not interested.
        }
        TIMEOUT = timeout;
        // A missing wa.debug selects the public service, "stage" in any case selects staging, and
        // every other value, even an empty string, selects the development host.
        String debugProperty = AppConfiguration.getInstance().getPropertyValue("wa.debug", null);

        if (debugProperty == null)
        {
            connectionType = WaConnection.PUBLIC;
        }
        else if ("stage".equalsIgnoreCase(debugProperty))
        {
            connectionType = WaConnection.STAGE;
        }
        else
        // debug
        {
            connectionType = WaConnection.DEBUG;
        }

        /**
         * <property name="wa.max.segment" description="This property defines the maximum segment size created as part of extract from Operational Reporting and loaded into Watson Analytics."
         * value="26214400"/>
         */
        int size = 100 * 1024 * 1024 / 4;// 25M
        try
        {
            // As with the timeout, an unparsable wa.max.segment leaves the 25 MiB default in
            // place.
            size = Integer.parseInt(AppConfiguration.getInstance().getPropertyValue("wa.max.segment",
                String.valueOf(size)));
        }
        catch (NumberFormatException e)
        {
            // not interested
        }
        MAX_SEGMENT_SIZE = size;

        // Must run after connectionType is set, since the entry's auth and token URIs are built
        // from getWatsonAnalyticsAPIURL; a null entry (no client credentials) leaves the service
        // unregistered, so isWatsonAnalyticsRegistered returns false.
        OAuth2Entry waEntry = createWatsonAnalyticsServiceEntry();
        if (waEntry != null)
            OAuth2ProviderServlet.addService(waEntry);

    }

    /**
     * Builds the OAuth2 entry for this service, or returns null when the client id or secret is
     * not configured or the URI cannot be built.
     */
    private static OAuth2Entry createWatsonAnalyticsServiceEntry()
    {
        final OAuth2Entry watsonAnalytics = new OAuth2Entry(WatsonAnalyticsSDK.WATSON_ANALYTICS__SERVICE_PATH,
            "Watson Analytics")
        {
            // Adds the client id and secret headers only when the base class reports that it added
            // its own authentication header, so they travel with the token calls.
            @Override
            protected boolean addAuthenticationHeader() throws UnsupportedEncodingException
            {
                if (super.addAuthenticationHeader())
                {
                    addTokenHeader("X-IBM-Client-Id", this.getClientId());
                    addTokenHeader("X-IBM-Client-Secret", this.getSecretId());
                    return true;
                }
                return false;
            }
        };

        if (watsonAnalytics.getClientId() != null && watsonAnalytics.getSecretId() != null)
        {
            URIBuilder builder = null;
            try
            {
                // The auth code URI is the API base plus clientauth/v1/auth with
                // response_type=code, scope=userContext and the client id as query parameters.
                builder = new URIBuilder(WatsonAnalyticsSDK.getWatsonAnalyticsAPIURL() + WatsonAnalyticsSDK.WA_CLIENT_AUTH_PATH
                    + "auth");
                builder.setParameter("response_type", "code");
                builder.setParameter("scope", "userContext");
                builder.setParameter("client-id", watsonAnalytics.getClientId());
                watsonAnalytics.setAuthCodeService(builder.build());
                // Clearing the query and replacing the whole path keeps only scheme and host, so
                // the token endpoint is /watsonanalytics/run/oauth2/v1/token on the same host
                // whatever the environment's base path.
                builder.clearParameters();
                builder.setPath("/watsonanalytics/run/oauth2/v1/token");
                watsonAnalytics.setAuthTokenService(builder.build());

                return watsonAnalytics;
            }
            catch (URISyntaxException e)
            {
                logger.error(e);
            }
        }
        return null;
    }

    /**
     * Picks the per-instance hosts from the given connection, then builds a pooled client with
     * TIMEOUT-based timeouts and a TLS context; a constructor that cannot set up TLS still returns
     * a usable client.
     */
    public WatsonAnalyticsSDK(String authToken, WaConnection debug, Locale locale)
    {
        this.authToken = authToken;
        this.locale = locale;
        switch (debug)
        {
            case DEBUG:
                WA_URL = WA_DEBUG_URL;
                WA_API_URL = WA_DEBUG_API_URL;
                break;
            case STAGE:
                WA_URL = WA_STAGING_URL;
                WA_API_URL = WA_STAGING_API_URL;
                break;
            case PUBLIC:
            default:
                WA_URL = WA_PUBLIC_URL;
                WA_API_URL = WA_PUBLIC_API_URL;
                break;
        }
        // TIMEOUT is in seconds and RequestConfig takes milliseconds, so the default 60 becomes
        // 60000 ms for both socket and connect timeouts.
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(TIMEOUT * 1000)
            .setConnectTimeout(TIMEOUT * 1000).setCookieSpec(CookieSpecs.DEFAULT).build();

        // Up to 200 open connections in total and 50 to any single host.
        PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
        cm.setMaxTotal(200);
        cm.setDefaultMaxPerRoute(50);

        SSLContext ssl = null;
        HttpClientBuilder builder = HttpClients.custom().setConnectionManager(cm).setDefaultRequestConfig(requestConfig);

        try
        {
            // The protocol name is "TLSv" plus oauth2.wa.tls, so the default "1.2" requests
            // TLSv1.2; a value the JVM does not know raises NoSuchAlgorithmException.
            ssl = SSLContext.getInstance("TLSv"
                + AppConfiguration.getInstance().getPropertyValue("oauth2.wa.tls", "1.2"));
            // No key managers are given, so no client certificate is presented; server
            // certificates are checked with the default trust manager from SSLUtils.
            ssl.init(null, new TrustManager[] { SSLUtils.getDefaultTrustManager() }, new SecureRandom());
            builder = builder.setSSLContext(ssl);
        }
        catch (KeyManagementException e)
        {
            // On failure the builder was never given the SSL context, so the client falls back to
            // the HttpClient default TLS setup after logging.
            logger.error(SGSMessages.getClientString("oauth2.wa.tls12", locale), e);
        }
        catch (NoSuchAlgorithmException e)
        {
            logger.error(SGSMessages.getClientString("oauth2.wa.tls12", locale), e);
        }

        client = builder.build();
    }

    /**
     * Uses the environment chosen at class load from wa.debug.
     */
    public WatsonAnalyticsSDK(String authToken, Locale locale)
    {
        this(authToken, connectionType, locale);
    }

    /**
     * Closes the pooled client when the instance is collected, because no explicit close method
     * exists on this class.
     */
    protected void finalize() throws Throwable
    {
        super.finalize();
        try
        {
            client.close();
        }
        catch (Exception e)
        {
            logger.warn("Unable to close HttpClient during garbage cleanup", e);
        }
    }

    /**
     * Every service call carries the bearer token plus the configured client id and secret; the
     * token is not checked here, so a null token is sent as "Bearer null".
     */
    private static void addAuthorizationHeader(String authToken, AbstractHttpMessage request)
    {
        request.addHeader("Authorization", "Bearer " + authToken);
        request.addHeader("X-IBM-Client-Id", AppConfiguration.getInstance().getOAuth2ClientId(
            WATSON_ANALYTICS__SERVICE_PATH));
        request.addHeader("X-IBM-Client-Secret", AppConfiguration.getInstance().getOAuth2SecretId(
            WATSON_ANALYTICS__SERVICE_PATH));
    }

    /**
     * create an empty data set
     * 
     * @param name
     * @param description
     * @return the id of the new asset and the response status line.
     */
    public CreationResult createDataSet(String name, String description) throws UnsupportedEncodingException, IOException
    {
        // Attempt count comes from wa.debug.socketRetryCount; a parse failure gives one attempt.
        int tries = 1;
        try
        {
            tries = Integer.parseInt(AppConfiguration.getInstance().getPropertyValue("wa.debug.socketRetryCount", "1"));
        }
        catch (NumberFormatException e)
        {
            tries = 1;
        }

        IOException last = null;

        // Post-decrement runs the body exactly tries times, e.g. 3 gives three attempts and 0 or a
        // negative value gives none and falls to the generic IOException below.
        while (tries-- > 0)
        {
            // A fresh request is built on each attempt because a sent HttpPost with a consumed
            // entity cannot be reused.
            HttpPost httpPost = new HttpPost(WA_API_URL + WA_DATA_API_PATH + DATASETS_ENDPOINT);

            try
            {
                addAuthorizationHeader(authToken, httpPost);
                httpPost.addHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());

                JSONObject json = new JSONObject();

                json.put("name", name);
                // A null description is sent as an empty string so the JSON body always has both
                // fields.
                json.put("description", (description == null ? "" : description));
                httpPost.setEntity(new StringEntity(json.toString(), "UTF-8"));

                HttpResponse response = client.execute(httpPost);

                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // 401 means the token was rejected; it is thrown at once and not retried, because
                // only SocketTimeoutException is caught in this loop.
                if (statusCode == HttpStatus.SC_UNAUTHORIZED)
                {
                    String cause = SGSMessages.getClientString("WASDK_unableToAuthenticateWithWA", locale);
                    String msg = SGSMessages.getClientString("WAExport_WaFailure", locale, cause);
                    WaIOException waIOException = new WaIOException(statusLine, msg, "WAExport_WaFailure",
                        ErrorMsgWithCode.getExceptionCode("WAExport_WaFailure"));

                    logger.error(httpPost + "; Unable to authenticate with Watson Analytics!", waIOException);
                    throw waIOException;
                }
                else if (statusCode == HttpStatus.SC_CONFLICT)
                {
                    String message = "A Data Set with the same name already exists: " + name;
                    WaIOException waIOException = new WaIOException(statusLine, SGSMessages.getClientString(
                        "WASDK_dataSetAlreadyExists", locale, name), "WASDK_dataSetAlreadyExists",
                        ErrorMsgWithCode.getExceptionCode("WASDK_dataSetAlreadyExists"));

                    logger.error(httpPost + "; " + message, waIOException);
                    throw waIOException;

                }
                else if (statusCode != HttpStatus.SC_CREATED)
                {
                    String message = "Failed to create data set: " + name;
                    String msg = SGSMessages.getClientString("WASDK_failedToCreateDataSet", locale, name, statusLine);
                    WaIOException waIOException = new WaIOException(statusLine, msg,
                        "WASDK_failedToCreateDataSet", ErrorMsgWithCode
                            .getExceptionCode("WASDK_failedToCreateDataSet"));
                    logger.error(httpPost + "; " + message, waIOException);
                    throw waIOException;
                }
                // This checks the static connectionType, not the connection passed to the
                // constructor.
                if (connectionType == WaConnection.STAGE) // Staging does not get the asset ID from response
                {
                    String resp = response.getFirstHeader("Location").getValue();
                    // Takes everything after "/datasources/": the index of that marker plus 12 for
                    // "/datasources" plus 1 for the slash, so ".../datasources/abc" yields "abc".
                    String assetId = resp.substring(resp.indexOf(DATASOURCES_ENDPOINT + "/")
                        + DATASOURCES_ENDPOINT.length() + 1);
                    return new CreationResult(assetId, statusLine);
                }
                else
                {
                    // Outside staging the 201 body is JSON whose "id" field is the asset id.
                    json = JSONObject.parse(new InputStreamReader(response.getEntity().getContent()));
                    return new CreationResult((String) json.get("id"), statusLine);
                }
            }
            catch (SocketTimeoutException ste)
            {
                logger.error(httpPost + "; Socket timeout, trying again: ", ste);
                last = ste;
            }
        }
        if (last != null)
            throw last;

        throw new IOException(SGSMessages.getClientString("WASDK_failedToCreateDataSet", locale, name, ""));
    }

    /**
     * write a segment to a pre-existing Watson Analytics data set
     * 
     * @param assetId
     * @param counter - used to track segment ordinals
     * @param toSend
     * @return the response status line
     * @throws IOException
     */
    public StatusLine putSegmentedContent(String assetId, LexicalCounter counter, byte[] toSend) throws IOException
    {
        HttpPut put = new HttpPut(WA_API_URL + WA_DATA_API_PATH + DATASETS_ENDPOINT + "/" + assetId + "/content/"
            + counter.getNextSegment());
        // The byte array is wrapped in a stream so it can be sent with an unknown length (-1), and
        // the stream is closed in finally whatever the outcome.
        InputStream is = new ByteArrayInputStream(toSend);
        try
        {
            InputStreamEntity ise = new InputStreamEntity(is, -1, ContentType.TEXT_PLAIN);
            put.setEntity(ise);
            addAuthorizationHeader(authToken, put);

            HttpResponse response = client.execute(put);

            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // A stored segment answers 204 No Content; any other status, including other 2xx
            // codes, is treated as a failed upload.
            if (statusCode != HttpStatus.SC_NO_CONTENT) // should be no content
            {
                String msg = SGSMessages.getClientString("WASDK_failedToUploadSegment", locale, statusLine);
                WaIOException waIOException = new WaIOException(statusLine, msg, "WASDK_failedToUploadSegment",
                    ErrorMsgWithCode.getExceptionCode("WASDK_failedToUploadSegment"));
                logger.error(put + "; Failure writing content to Watson Analytics data set: " + assetId
                    + ", segment " + counter.getLastReturnedSegment(), waIOException);
                throw waIOException;
            }

            logger.info(put + "; response: " + statusLine + ", " + statusCode);

            return statusLine;
        }
        catch (IOException e)
        {
            // Logged here and rethrown unchanged, so WaIOException keeps its status and message
            // key for the caller.
            logger.error(e);
            throw e;
        }
        finally
        {
            is.close();
        }
    }

    /**
     * write a segment to a pre-existing Watson Analytics data set
     * 
     * @param assetId
     * @param counter - used to track segment ordinals
     * @param is - data to send, closed when done
     * @param contentType - text/plain when null
     * @return the response status line
     * @throws IOException
     */
    public StatusLine putSegmentedContent(String assetId, LexicalCounter counter, InputStream is, ContentType contentType)
        throws IOException
    {
        HttpPut put = new HttpPut(WA_API_URL + WA_DATA_API_PATH + DATASETS_ENDPOINT + "/" + assetId + "/content/"
            + counter.getNextSegment());
        try
        {
            // A null content type defaults to text/plain; the length stays unknown (-1), so the
            // whole stream is sent as one segment.
            InputStreamEntity ise = new InputStreamEntity(is, -1, (contentType == null) ? ContentType.TEXT_PLAIN
                : contentType);
            put.setEntity(ise);
            addAuthorizationHeader(authToken, put);

            HttpResponse response = client.execute(put);

            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode != HttpStatus.SC_NO_CONTENT) // should be no content
            {
                String msg = SGSMessages.getClientString("WASDK_failedToUploadSegment", locale, statusLine);
                WaIOException waIOException = new WaIOException(statusLine, msg, "WASDK_failedToUploadSegment",
                    ErrorMsgWithCode.getExceptionCode("WASDK_failedToUploadSegment"));
                logger.error(put + "; Failure writing content to Watson Analytics data set: " + assetId
                    + ", segment " + counter.getLastReturnedSegment(), waIOException);
                throw waIOException;
            }

            logger.info(put + "; Successful upload of segment: " + counter.getLastReturnedSegment()
                + ", response: " + statusLine + ", " + statusCode);

            return statusLine;
        }
        catch (IOException e)
        {
            logger.error(put + "; " + e);
            throw e;
        }
        finally
        {
            is.close();
        }
    }

    /**
     * Completes a segmented upload by sending a body-less PUT to the content resource through
     * putCSVContent; text/csv is the only accepted type and anything else, null included, throws
     * IllegalArgumentException before any request.
     */
    public StatusLine completedSegmentedPut(String assetId, String contentType) throws IOException
    {
        if ("text/csv".equals(contentType))
            return this.putCSVContent(assetId, null);
        throw new IllegalArgumentException("Unsupported contentType");
    }

    // default is text/csv
    public StatusLine completedSegmentedPut(String assetId) throws IOException
    {
        return this.completedSegmentedPut(assetId, "text/csv");
    }

    /**
     * Put the content of a data set to Watson Analytics
     *
     * @param assetId
     * id of data set to update
     * @param toSend
     * data to send, may be null
     * @return Status line for the HttpPut.
     * @throws IOException
     */
    public StatusLine putCSVContent(String assetId, InputStream toSend) throws IOException
    {
        HttpPut put = new HttpPut(WA_API_URL + WA_DATA_API_PATH + DATASETS_ENDPOINT + "/" + assetId + "/content");
        // The explicit text/csv header is added before the entity, which itself is built with
        // text/plain.
        put.addHeader("Content-Type", "text/csv");
        addAuthorizationHeader(authToken, put);
        if (toSend != null)
        {
            InputStreamEntity ise = new InputStreamEntity(toSend, -1, ContentType.TEXT_PLAIN);
            put.setEntity(ise);
        }
        HttpResponse response = null;
        try
        {
            response = client.execute(put);

            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            logger.info(put + "; response: " + statusLine + ", " + statusCode);
            // The service answers 202 Accepted here, unlike the 204 of a segment upload; anything
            // else becomes a WaIOException.
            if (statusCode != HttpStatus.SC_ACCEPTED)// 202 accepted.
            {
                String msg = SGSMessages.getClientString("WASDK_failedToUploadSegment", locale, statusLine);
                WaIOException waIOException = new WaIOException(statusLine, msg, "WASDK_failedToUploadSegment",
                    ErrorMsgWithCode.getExceptionCode("WASDK_failedToUploadSegment"));
                logger.error(put + "; Watson Responded with: " + statusLine);
                logger.error(put + "; Failure writing content to Watson Analytics data set: " + assetId,
                    waIOException);
                throw waIOException;
            }
        }
        catch (IOException e)
        {
            logger.error(e);
            throw e;
        }
        finally
        {
            // The caller's stream is closed after the request whether it succeeded or not.
            if (toSend != null)
                toSend.close();
        }

        // response cannot be null here, since any failure in execute was rethrown above.
        return response.getStatusLine();
    }

    /**
     * Clears the content of a Watson Analytics data set
     * 
     * @param assetId
     * id of data set to clear
     * @return the response status line
     * @throws IOException
     */
    public StatusLine abortPutContent(String assetId) throws IOException
    {
        HttpDelete delete = new HttpDelete(WA_API_URL + WA_DATA_API_PATH + DATASETS_ENDPOINT + "/" + assetId
            + "/content");

        try
        {
            addAuthorizationHeader(authToken, delete);

            HttpResponse response = client.execute(delete);

            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // A 409 from this call is reported to the user as an unknown asset id; any other
            // status than 204 is a generic deletion failure.
            if (statusCode == HttpStatus.SC_CONFLICT)
            {
                String msg = SGSMessages.getClientString("WaSDK_assetNotFound", locale, assetId);
                WaIOException waIOException = new WaIOException(statusLine, msg, "WaSDK_assetNotFound",
                    ErrorMsgWithCode.getExceptionCode("WaSDK_assetNotFound"));

                logger.error(delete + "; Watson Analytics could not find asset with ID " + assetId, waIOException);
                throw waIOException;
            }
            else if (statusCode != HttpStatus.SC_NO_CONTENT) // should be no content
            {
                String msg = SGSMessages.getClientString("WaSDK_failureDeletingContent", locale, assetId);
                WaIOException waIOException = new WaIOException(statusLine, msg,
                    "WaSDK_failureDeletingContent", ErrorMsgWithCode
                        .getExceptionCode("WaSDK_failureDeletingContent"));
                logger.error(delete + "; Failure deleteing content from asset : " + assetId, waIOException);
                throw waIOException;
            }
            logger.info(delete + "; response: " + statusLine + ", " + statusCode);
            return statusLine;
        }
        catch (IOException e)
        {
            logger.error(e);
            throw e;
        }
    }

    /**
     * Delete a Watson Analytics data set
     * 
     * @param assetId
     * id of data set to delete
     * @return the response status line
     * @throws IOException
     */
    public StatusLine deleteAsset(String assetId) throws IOException
    {
        HttpDelete delete = new HttpDelete(WA_API_URL + WA_DATA_API_PATH + DATASETS_ENDPOINT + "/" + assetId);

        try
        {
            addAuthorizationHeader(authToken, delete);

            HttpResponse response = client.execute(delete);

            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == HttpStatus.SC_CONFLICT)
            {
                String msg = SGSMessages.getClientString("WaSDK_assetNotFound", locale, assetId);
                WaIOException waIOException = new WaIOException(statusLine, msg, "WaSDK_assetNotFound",
                    ErrorMsgWithCode.getExceptionCode("WaSDK_assetNotFound"));

                logger.error(delete + "; Watson Analytics could not find asset with ID " + assetId, waIOException);
                throw waIOException;
            }
            else if (statusCode != HttpStatus.SC_NO_CONTENT) // should be no content
            {
                WaIOException waIOException = new WaIOException(statusLine,
                    SGSMessages.getClientString("WaSDK_failureDeletingAsset", locale, assetId),
                    "WaSDK_failureDeletingAsset", ErrorMsgWithCode
                        .getExceptionCode("WaSDK_failureDeletingAsset"));

                logger.error(delete + "; Unable to delete Watson Analytics asset id: " + assetId, waIOException);
                throw waIOException;
            }

            logger.info(delete + "; response: " + statusLine + ", " + statusCode);

            return statusLine;
        }
        catch (IOException e)
        {
            logger.error(e);
            throw e;
        }
        finally
        {
            // The finally block closes this instance's HTTP client after the request, whatever the
            // result, so later calls on the same instance go through a closed client; make this
            // the last call on an instance.
            client.close();
        }
    }

    /**
     * Fetches the account the token belongs to as JSON, which makes it a quick check that the
     * token is accepted.
     */
    public JSONObject getMe() throws IOException
    {
        HttpGet get = new HttpGet(WA_API_URL + "accounts/v1/me");
        addAuthorizationHeader(authToken, get);
        get.addHeader("Accept", "application/json");
        // Beside the standard auth headers this call also sends the client id under the
        // "client-id" header name.
        get.addHeader("client-id", AppConfiguration.getInstance()
            .getOAuth2ClientId(WATSON_ANALYTICS__SERVICE_PATH));

        HttpResponse response = client.execute(get);
        StatusLine statusLine = response.getStatusLine();
        // Only 200 is accepted; the status line is put into the message so the cause is visible to
        // the user.
        if (statusLine.getStatusCode() != HttpStatus.SC_OK)
        {
            String msg = SGSMessages
                .getClientString("WAExport_WaFailure", locale, statusLine.toString());
            throw new WaIOException(statusLine, msg, "WAExport_WaFailure", ErrorMsgWithCode
                .getExceptionCode("WAExport_WaFailure"));
        }
        JSONObject obj = JSONObject.parse(new InputStreamReader(response.getEntity().getContent()));
        return obj;
    }

    /**
     * True when getDataSet finds the data set; a 404 gives false either as a null result or as a
     * WaIOException with that status, while any other failure propagates to the caller.
     */
    public boolean exists(String assetId) throws IOException
    {
        JSONObject dataSet = null;
        try
        {
            dataSet = this.getDataSet(assetId);
        }
        catch (WaIOException e)
        {
            if (e.status.getStatusCode() == HttpStatus.SC_NOT_FOUND)
                return false;
            throw e;
        }

        if (dataSet != null)
            return true;

        return false;
    }

    /**
     * Returns the data set's JSON on 200 and null on 404, so callers can tell "not there" from an
     * error without catching exceptions.
     */
    public JSONObject getDataSet(String assetId) throws IOException
    {
        HttpGet get = new HttpGet(WA_API_URL + WA_DATA_API_PATH + DATASETS_ENDPOINT + "/" + assetId);
        addAuthorizationHeader(authToken, get);

        HttpResponse response = client.execute(get);
        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        if (statusCode == HttpStatus.SC_NOT_FOUND)
        {
            return null;
        }
        else if (statusCode != HttpStatus.SC_OK)
        {
            String msg = SGSMessages.getClientString("WAExport_WaFailure", locale, statusLine);
            WaIOException waIOException = new WaIOException(statusLine, msg, "WAExport_WaFailure",
                ErrorMsgWithCode.getExceptionCode("WAExport_WaFailure"));
            throw waIOException;
        }
        return JSONObject.parse(new InputStreamReader(response.getEntity().getContent()));
    }

    /**
     * Set the association of the report definition to the provided WA asset id in reportDefintion, using
     * userUrl to refer to the current user
     * 
     * @param servletRequest
     * @param reportDefinition
     * @param userUrl
     * @param assetId
     * @throws Exception
     */
    public static void associateWADataSet(HttpServletRequest servletRequest, ReportDefinitionBean reportDefinition,
        String userUrl, String assetId) throws Exception
    {
        if (assetId == null)
            throw new NullPointerException();

        // Returns early when the user already points at this asset, which avoids rewriting and
        // reparsing the definition.
        if (assetId.equals(getAssociatedWADataSet(reportDefinition, userUrl)))
            return;

        ServletContext servletContext = ServletThreadContext.getCurrent().getServlet().getServletContext();
        // The store is fetched from the servlet context attribute "model2" of the current thread's
        // servlet, so this must run inside a request thread.
        ITDBResourceStore resourceStore = (ITDBResourceStore) servletContext
            .getAttribute("model2");
        Model reportDefinitionModel = reportDefinition.getReportDefinitionModel();

        Resource subject = reportDefinitionModel.getResource(reportDefinition.getReportDefinitionURL());

        // The user's URL is used as the predicate, so one group node can hold a separate asset id
        // for each user.
        Property userProperty = reportDefinitionModel.getProperty(userUrl);

        Statement assetStatement = reportDefinitionModel.getProperty(subject,
            SparqlReporting.watsonAnalyticsAssetId);

        Resource group = null;

        // The first association creates a group node named after the definition plus
        // "#watsonAnalyticsAssetId", typed as an asset item and linked from the definition; later
        // calls reuse the node the definition already points to.
        if (assetStatement == null)
        {
            group = reportDefinitionModel.createResource(reportDefinition.getReportDefinition() + "#"
                + "watsonAnalyticsAssetId");
            group = group.addProperty(RDF.type, SparqlReporting.ReportWatsonAnalyticsAssetItem);
            reportDefinitionModel.add(subject, SparqlReporting.watsonAnalyticsAssetId, group);
        }
        else
        {
            group = assetStatement.getObject().asResource();
        }
        // replace any existing value for this user
        group.removeAll(userProperty);

        // add changes the passed definition's model in place, so that model is already modified
        // even when the checks below throw.
        Model result = reportDefinitionModel.add(group, userProperty, assetId);

        // Round-trips the model through Turtle into a new bean so the stored definition is checked
        // exactly as it would be read back.
        String turtle = ReportDefinitionBean.getTurtle(result);
        ReportDefinitionBean newDefinition = new ReportDefinitionBean(turtle, reportDefinition
            .getReportDefinitionURL());
        newDefinition.setRequest(servletRequest);

        if (newDefinition.getLastParseErrorException() != null)
            throw newDefinition.getLastParseErrorException();

        if (!newDefinition.hasValidModel())
            throw new IOException(ErrorMsgWithCode.getClientExceptionMsg("WaSDK_failureAssociatingDataSet",
                servletRequest));

        // Only a definition that parsed and passed hasValidModel reaches the store.
        TDBReportDefinitionResourceOperations.replaceReportDefinition(resourceStore, servletContext, newDefinition);

    }

    /**
     * Reads the user's asset id written by associateWADataSet, returning null when the definition
     * has no asset group or the user has no entry in it.
     */
    public static String getAssociatedWADataSet(ReportDefinitionBean reportDefinition, String userUrl)
    {
        Model reportDefinitionModel = reportDefinition.getReportDefinitionModel();

        Resource subject = reportDefinitionModel.getResource(reportDefinition.getReportDefinitionURL());
        Property userProperty = reportDefinitionModel.getProperty(userUrl);

        NodeIterator iterator = reportDefinitionModel.listObjectsOfProperty(subject,
            SparqlReporting.watsonAnalyticsAssetId);

        // Only the first group linked from the definition is read; associateWADataSet creates at
        // most one when none exists.
        if (iterator.hasNext())
        {
            Resource next = iterator.next().asResource();
            if (next == null)
                return null;
            Statement statement = next.getProperty(userProperty);
            if (statement == null)
                return null;
            // The asset id is stored as a literal, so its string form is the id passed to the data
            // set calls.
            return statement.getObject().asLiteral().getString();
        }

        return null;
    }

    /**
     * Returns a stored access token when one exists; otherwise either marks the service as
     * unavailable or builds the app-relative URL that starts the OAuth flow and returns to the
     * current page afterwards.
     */
    public static WATokenResponse getWAAuthenticationToken(HttpServletRequest servletRequest)
        throws OAuth2ProviderServlet.InvalidUserException, URISyntaxException, UnsupportedEncodingException,
        SGGeneralException
    {
        WATokenResponse result = new WATokenResponse();
        result.authToken = OAuth2ProviderServlet.getAccessTokenFor(servletRequest, WATSON_ANALYTICS__SERVICE_PATH);
        if (result.authToken != null)
            return result;

        // Without a registered entry, meaning no client id or secret at class load, no redirect is
        // built and callers get isWAAvailable false.
        if (!OAuth2ProviderServlet.isServiceRegistered(WatsonAnalyticsSDK.WATSON_ANALYTICS__SERVICE_PATH))
        {
            // there is no WA endpoint registered. Do not authenticate
            result.isWAAvailable = false;
            return result;
        }

        StringBuilder stringBuilder = new StringBuilder();

        String frontSideUrl = HttpUtil.getAppUrl(servletRequest);
        // A trailing slash is ensured so that appending "oauth2" gives ".../oauth2" and not
        // "...oauth2".
        if (!frontSideUrl.endsWith("/"))
        {
            frontSideUrl += '/';
        }
        URIBuilder builder = new URIBuilder(frontSideUrl);

        // Only the path of the app URL is used, so the redirect is relative to the current host,
        // e.g. "/app/" gives "/app/oauth2/wa/auth?redirect=".
        stringBuilder.append(builder.getPath()).append("oauth2").append('/').append(
            WatsonAnalyticsSDK.WATSON_ANALYTICS__SERVICE_PATH).append('/').append("auth?redirect=");

        StringBuilder sb = new StringBuilder();

        // When the request has no query string, append writes the text null after the question
        // mark.
        sb.append(servletRequest.getRequestURI()).append('?').append(servletRequest.getQueryString());

        // The return target is URL-encoded so its own ? and & stay part of the redirect parameter,
        // e.g. "/app/r?id=5" becomes "%2Fapp%2Fr%3Fid%3D5".
        stringBuilder.append(URLEncoder.encode(sb.toString(), "UTF-8"));

        result.redirect = stringBuilder.toString();

        return result;
    }

    /**
     * Calling this static method loads the class and so runs the static initializer, which
     * performs the registration it checks.
     */
    public static boolean isWatsonAnalyticsRegistered()
    {
        return OAuth2ProviderServlet.isServiceRegistered(WatsonAnalyticsSDK.WATSON_ANALYTICS__SERVICE_PATH);
    }
}
