/*
 * Base for tests that send raw HTTP to one named service of the repository. The constructor builds
 * the service base URI as the repository URI plus "service/", the service name and a trailing
 * slash. openConnection resolves a location against that base, sets the method, the user id header
 * and any extra headers, and writes a body only for GET, POST or PUT. The static helpers assert on
 * status, error content and headers, and others build an Apache Commons HttpClient for a Location,
 * strip a Location to its path, or read a response body.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;

public abstract class RestTest extends AbstractAutoLoginClientTest {

    /**
     * openConnection passes name() as the request method, so each constant must match the HTTP
     * verb spelling exactly.
     */
    public static enum HttpMethod { OPTIONS, GET, HEAD, POST, PUT, DELETE, TRACE, }

    /**
     * Always ends in a slash, so relative locations resolve beneath the service rather than
     * replacing its last segment.
     */
    private final URI restServiceUri;

    private static String endSlash(String uri) {
        return uri.endsWith("/") ? uri : uri+"/";
    }

    /**
     * Copies byte by byte and then closes both streams, so the caller cannot write more body after
     * this returns.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        int b;
        while ((b = in.read()) != -1)
            out.write(b);
        in.close();
        out.close();
    }

    private static void copyBody(HttpURLConnection conn, InputStream in) throws IOException {
        if (in != null) {
            // doOutput must be true before getOutputStream is called, or HttpURLConnection throws
            // ProtocolException.
            conn.setDoOutput(true);
            copy(in, conn.getOutputStream());
        } else 
            assertFalse(conn.getDoOutput());
    }

    private URL constructUrl(String location) throws MalformedURLException {
        // Resolves per URL rules against the slash-ended base: "items/1" becomes base plus
        // "items/1", while a location starting with "/" replaces the whole base path.
        return new URL(restServiceUri.toURL(), location);
    }

    protected RestTest(String name, String restServiceName) throws URISyntaxException {
        super(name);

        String uri = getRepositoryURI();
        uri = endSlash(uri);
        uri += "service/";
        uri += restServiceName;
        uri = endSlash(uri);
        restServiceUri = new URI(uri);
    }

    protected HttpURLConnection openConnection(HttpMethod method, String location, InputStream bodyIn) 
    throws IOException {
        // Same as the full overload with no extra request headers.
        return openConnection(method, location, bodyIn,null);
    }

    protected HttpURLConnection openConnection(HttpMethod method, String location, InputStream bodyIn, Map<String,String> headers) 
    throws IOException {

        // openConnection does not connect yet, so the method and request properties can still be
        // set below.
        HttpURLConnection conn = (HttpURLConnection) constructUrl(location).openConnection();
        conn.setRequestMethod(method.name());
        // Every request sends the current user name in this header.
        conn.setRequestProperty("X-com-ibm-team-userid", getUsername());

        // Extra headers are applied after the user id header, and setRequestProperty replaces an
        // existing value, so a caller can override that header.
        if( headers != null ) {
            for( Iterator<Entry<String, String>> iter = headers.entrySet().iterator(); iter.hasNext();  ) {
                Entry<String, String> entry = iter.next();
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            
        }

        // This must run after all headers are set: copyBody opens the output stream, which
        // connects, and request properties can no longer change after that. Only GET, POST and PUT
        // may carry a body; the other methods assert that none was given.
        switch(method) {
        case OPTIONS: 
            assertNull(bodyIn);
            break;
        case GET: 
            copyBody(conn, bodyIn); 
            break;
        case HEAD: 
            assertNull(bodyIn);
            break;
        case POST: 
            copyBody(conn, bodyIn);
            break;
        case PUT: 
            copyBody(conn, bodyIn); 
            break;
        case DELETE: 
            assertNull(bodyIn);
            break;
        case TRACE: 
            assertNull(bodyIn);
            break;
        default: 
            break;
        }

        return conn;
    }

    protected HttpURLConnection openConnection(HttpMethod method, String location) 
    throws IOException {

        // No body and no extra headers.
        return openConnection(method, location, null);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public static void assertResponseStatusAndContent(String message, HttpURLConnection conn, 
            int iExpected, String sExpected) throws IOException {
        
        // Status is checked first; if it fails, fail() throws and the content check never runs.
        assertResponseStatus(message, conn, iExpected);
        assertResponseContent(message, conn, sExpected);
    }

    public static void assertResponseStatus(String message, HttpURLConnection conn, int iExpected) throws IOException {

        // A null message becomes an empty prefix instead of the text "null".
        if (message != null)
            message += "; ";
        else
            message = "";
        message += "unexpected response status \"" + conn.getResponseMessage() + "\"; ";
        
        StringBuffer buffer = new StringBuffer(message);
        // getResponseCode sends the request if it has not been sent yet.
        int responseCode = conn.getResponseCode();
        if( iExpected != responseCode ) {
            buffer.append(String.format("Expected Response Code %d but was %d;\n",
                    iExpected, responseCode));
            // On a status mismatch, any error-stream text is added to the failure message to help
            // diagnosis.
            getReturnContent(conn, buffer);
            fail(buffer.toString());
        }
    }
    
    public static void assertResponseContent(String message, HttpURLConnection conn, String sExpected) 
    throws IOException {
        if (message != null)
            message += "; ";
        else
            message = "";
        message += "unexpected response status \"" + conn.getResponseMessage() + "\"; ";

        StringBuffer buffer = new StringBuffer(message);
        // The content comes from the error stream only, which HttpURLConnection gives as null for
        // a successful response, so content is then "". A null sExpected skips the comparison
        // entirely.
        String content = getReturnContent(conn);
        if( sExpected != null && !sExpected.equals(content) ) {
            buffer.append(String.format("Expected Return Content %s \n\nbut was %s\n",
                    sExpected, content));
            fail(buffer.toString());
        }
    }

    /**
     * Append the content of the response's error stream, if there is one
     * @param conn
     * @param buffer
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    private static void getReturnContent(HttpURLConnection conn,
            StringBuffer buffer) throws UnsupportedEncodingException,
            IOException {
        // getErrorStream is null when there was no error response to read, and then the buffer is
        // left unchanged.
        InputStream stream = conn.getErrorStream();
        if( stream != null ) {
            try {
                buffer.append("\nThe response text was:\n");
                // With no Content-Encoding header the platform default charset decodes the bytes;
                // otherwise the header value is passed as the charset name.
                String encoding = conn.getContentEncoding();
                Reader reader;
                if( encoding == null ) {
                    reader = new InputStreamReader(stream);
                } else {
                    reader = new InputStreamReader(stream,encoding);
                }
                // Reads in chunks of up to 5000 chars until end of stream.
                char[] chars = new char[5000];
                // best effort here, read until there is no data
                // the server is not required to send anything
                while( true ) {
                    int len = reader.read(chars);
                    if( len == -1 ) { break; }
                    buffer.append(chars,0,len);
                }
            } finally {
                stream.close();
            }
        }
    }
    
    /**
     * Read the content of the response's error stream, if there is one.
     * @param conn
     * @return return content
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    private static String getReturnContent(HttpURLConnection conn) throws UnsupportedEncodingException,
    IOException {
        // 100 is only the initial capacity; the buffer grows as text is appended.
        StringBuffer buffer = new StringBuffer(100);
        getReturnContent(conn, buffer);
        return buffer.toString();
    }

    /**
     * Asserts that the HTTP response status is as expected.
     * If this assertion fails, then the contents are read and
     * included in the message.
     * 
     * @param conn an HTTP connection
     * @param expected the expected response status
     * @throws IOException if an I/O error occurs while reading
     * the return content.
     */
    public static void assertResponseStatus(HttpURLConnection conn, int expected) throws IOException {

        // Same check with no caller message prefix.
        assertResponseStatus(null, conn, expected);
    }

    /**
     * Asserts that the HTTP response header has no content
     * 
     * @param conn the connection whose response header will be queried
     * @param header the header whose value is to be queried
     */
    public static void assertNoHeader(HttpURLConnection conn, String header) {
        // getHeaderField returns null when the header is absent, which is what this requires.
        String actual = conn.getHeaderField(header);
        assertNull(actual);
    }

    public static void assertHeader(HttpURLConnection conn, String header) {
        String actual = conn.getHeaderField(header);
        assertNotNull(actual);
        // The header must be present and also non-empty.
        assertTrue(actual.length() > 0);
    }

    /**
     * Turns each cased letter into a class of both cases and copies other chars unchanged and
     * unescaped; for example, "ab-1" becomes "[Aa][Bb]-1".
     */
    private static String caseInsensitivePattern(String string) {
        StringBuilder builder = new StringBuilder();
        for ( int i = 0; i < string.length(); i++ ) {
            char ch = string.charAt(i);
            char upper = Character.toUpperCase(ch);
            char lower = Character.toLowerCase(ch);
            if ( upper == lower ) {
                builder.append(upper);
            } else {
                builder.append('[');
                builder.append(upper);
                builder.append(lower);
                builder.append(']');
            }
        }
        return builder.toString();
    }
    
    public static void assertUTF8MediaType(HttpURLConnection conn, HttpUtil.MediaType mediaType) {
        // Every backslash in the built pattern is doubled before it is used as a regular
        // expression.
        String mediaTypePattern = caseInsensitivePattern(mediaType.toString()).replace("\\", "\\\\");
        String encodingParam = caseInsensitivePattern("charset="+HttpUtil.CharsetEncoding.UTF8.toString()).replace("\\", "\\\\");
        // The pattern is anchored at both ends and allows only whitespace around the ';', so any
        // extra parameter or text in the header makes the match fail.
        String wholePattern = "^" + mediaTypePattern + "\\s*;\\s*" + encodingParam + "\\s*$";

        String contentHeader = conn.getHeaderField("Content-Type");
        boolean matches = Pattern.matches(wholePattern, contentHeader);
        assertTrue(NLS.bind("The {0} header should have matched the Regex pattern \"{1}\" but didn't.  The value of the header was \"{2}\"",
                "Content-Type", new Object[]{wholePattern, contentHeader}), matches);
    }

    public static void assertHeaderEquals(HttpURLConnection conn, String header, String expected) {
        String actual = conn.getHeaderField(header);
        assertEquals("unexpected header value; ", expected, actual); //$NON-NLS-1$
    }

    public static void assertHeaderNotEquals(HttpURLConnection conn, String header, String expected) {
        String actual = conn.getHeaderField(header);
        // expected must be non-null because equals is called on it; a missing header (null) counts
        // as not equal and passes.
        assertFalse("unexpected header value; ", expected.equals(actual)); //$NON-NLS-1$
    }

    public static String uniqueName(String prefix) {
        // A null prefix becomes empty, so the result is then just the new UUID value, which
        // differs on each call.
        prefix = (prefix == null ? "" : prefix); //$NON-NLS-1$
        return prefix + UUID.generate().getUuidValue();
    }

    public static String contentType(HttpUtil.MediaType mtype) {
        if ( mtype == null ) {
            // A null type is rejected before the Content-Type value is built with the UTF-8
            // charset.
            throw new IllegalArgumentException("MediaType must not be null");
        }
        return HttpUtil.contentTypeHeader(mtype.toString(), HttpUtil.CharsetEncoding.UTF8.toString());
    }

    public static HttpClient getHttpClient(Location loc) {

        // A relative Location has no host or scheme to connect to, so it is rejected with
        // IllegalStateException.
        if ( !loc.isAbsolute() ) {
            throw new IllegalStateException("loc must be absolute"); //$NON-NLS-1$
        }
        URI uri = loc.toAbsoluteUri();

        String repoProtocol = uri.getScheme();
        String repoHost = uri.getHost();
        // This is -1 when the URI has no explicit port; each Protocol below is given its usual
        // default port (443 or 80) for that case.
        int repoPort = uri.getPort();
        
        HttpConnectionManagerParams connectionManagerParams = new HttpConnectionManagerParams();
        // Allows up to 1000 connections per host and 1000 in total, with stale-connection checks
        // before reuse.
        connectionManagerParams.setDefaultMaxConnectionsPerHost(1000);
        connectionManagerParams.setMaxTotalConnections(1000);
        connectionManagerParams.setTcpNoDelay(true);
        connectionManagerParams.setLinger(-1);
        connectionManagerParams.setStaleCheckingEnabled(true);
        MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        connectionManager.setParams(connectionManagerParams);

        HostConfiguration hostConfiguration = new HostConfiguration();
        // Any scheme other than https, compared without case, is treated as plain HTTP.
        if ( "https".equalsIgnoreCase(repoProtocol) ) { //$NON-NLS-1$
            Protocol httpsProtocol = new Protocol("https", new SSLProtocolSocketFactory(), 443); //$NON-NLS-1$
            hostConfiguration.setHost(repoHost, repoPort, httpsProtocol);
        } else {
            Protocol protocol = new Protocol("http", new DefaultProtocolSocketFactory(), 80); //$NON-NLS-1$
            hostConfiguration.setHost(repoHost, repoPort, protocol);
        }
        
        // The client shares the multithreaded manager, so it can be used from several threads, and
        // the host configuration fixes the target host.
        HttpClient httpClient = new HttpClient(connectionManager);
        httpClient.setHostConfiguration(hostConfiguration);
        
        return httpClient;
    }

    public static URI getPath(Location loc) {
        // These asserts run only when the JVM has assertions enabled.
        assert( loc != null );
        assert( loc.isAbsolute() );
        URI uri = loc.toAbsoluteUri();
        try {
            uri = new URI(null,null,uri.getPath(),uri.getQuery(),uri.getFragment());
        } catch (URISyntaxException e) {
            // not expected; fall back to the absolute URI
        }
        return uri;
    }

    /**
     * Helper method to extract the contents of the HttpResponse
     * @param conn
     * @param sb buffer the content is appended to
     * @throws IOException
     */
    protected static void getResponseContent(HttpURLConnection conn, StringBuffer sb)
            throws IOException {
        
        // getInputStream throws IOException for an error status, so this helper only reads
        // successful bodies.
        InputStream is = conn.getInputStream();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8")); //$NON-NLS-1$
            try {
                String line;
                // readLine strips line terminators, so lines are joined with nothing between them;
                // for example, "a\nb" becomes "ab".
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }        
            } finally {
                in.close();
            }
        } finally {
            is.close();
        }
    }

    /**
     * Helper method to extract the contents of the HttpResponse
     * @param conn
     * @return
     * @throws IOException
     */
    protected static String getResponseContentAsString(HttpURLConnection conn)
            throws IOException {
        // Collects the whole body through getResponseContent, decoded as UTF-8 with line breaks
        // removed.
        StringBuffer sb = new StringBuffer();
        getResponseContent(conn, sb);
        return sb.toString();
    }
}
