/*
 * Exercises the REST service registered under the encoded name "{default}" by sending raw HTTP
 * GETs to item and virtual paths and checking the status code and Content-Type for XML, JSON,
 * wildcard, missing and unrecognized Accept headers. setUp turns off the JVM-wide automatic
 * following of redirects and tearDown restores the saved setting, so every check sees the server's
 * own reply. The item tests each run a shared private helper twice: once for a freshly created log
 * event and once for a fixed contributor path. Each run is paired with the URI its HTML reply must
 * refresh to, which assertMetaRefresh checks by scanning the body for the first meta refresh line.
 */
package com.ibm.team.repository.client.tests.rest;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.tests.RestTest;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.HttpUtil.MediaType;
import com.ibm.team.repository.internal.tests.LogEvent;
import com.ibm.team.repository.tests.common.ILogRecord;
import com.ibm.team.repository.tests.common.service.ILogService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Basic low-level tests of the default service, "{default}", which
 * just redirects to a web UI cross-parent view, or presents a user 
 * profile page if the location "itemName/{contribId}".
 * <p>
 * To fully test item serving, some item is first saved using the
 * ILogService -- log events are interior items and so do not have
 * a web UI of their own, only a web UI of their top-level parent.
 *
 */
public class DefaultServiceRestTest extends RestTest {
    
    /**
     * Fixed relative item path, requested as is and paired in the web-UI tests with the
     * users/ADMIN refresh target.
     */
    private final String contribUri = "itemName/Contributor/ADMIN";
    
    /**
     * Holds HttpURLConnection's static follow-redirects flag as it was before setUp. The flag is
     * shared by the whole JVM, so tearDown must put it back for later tests.
     */
    private boolean saveFollowRedirects;

    public DefaultServiceRestTest(String name) throws URISyntaxException {
        // %7B and %7D are the percent-encodings of '{' and '}', so this names the "{default}"
        // service in URL-safe form.
        super(name, "%7Bdefault%7D");
    }
    
    /**
     * Casts the repository to IClientLibraryContext to obtain the client ILogService. A repository
     * that is not such a context fails here with ClassCastException.
     */
    private static ILogService getLogService(ITeamRepository repo) {
        return (ILogService) ((IClientLibraryContext) repo).getServiceInterface(ILogService.class);
    }

    @SuppressWarnings("rawtypes")
    private LogEvent newLogEvent() throws TeamRepositoryException {
        ILogService service = getLogService(repo);
        return service.createLogEvent(UUID.generate().getUuidValue());
    }
    
    @SuppressWarnings("rawtypes")
    private static void assertMetaRefresh(HttpURLConnection conn, String expectedUri) throws IOException {
        
        // Capacity one is enough because the loop breaks after storing its first match.
        List<String> metaLines = new ArrayList<String>(1);
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(conn.getInputStream()));
        boolean foundMetaRefresh = false;
        while (reader.ready()) {
            String line = reader.readLine();
            // The match is case-sensitive, so a tag written as META or HTTP-EQUIV would not be
            // found.
            if (line.contains("meta") && (line.contains("http-equiv=\"refresh\""))) {
                metaLines.add(line);
                if (line.contains(expectedUri))
                    foundMetaRefresh = true;
                break; /* only crawl to the first meta refresh */
            }
        }
        reader.close();

        StringBuilder expBuf = new StringBuilder();
        expBuf.append(NLS
                .bind("A HTTP meta line containing \"{0}\" was exepected but only the following were found:\n",
                        expectedUri));
        for (String line : metaLines) {
            expBuf.append("\t" + line + "\n");
        }
        // Fails both when no refresh line exists, leaving the listing under the message empty, and
        // when the first refresh line points to another URI.
        assertTrue(expBuf.toString(), foundMetaRefresh);
        
    }

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Don't auto-follow redirects, so tests can see the response code directly
		this.saveFollowRedirects = HttpURLConnection.getFollowRedirects();
		HttpURLConnection.setFollowRedirects(false);
	}

	@Override
	protected void tearDown() throws Exception {
		// Restore auto-follow of redirects
		HttpURLConnection.setFollowRedirects(this.saveFollowRedirects);
		super.tearDown();
	}

    @SuppressWarnings("rawtypes")
    public void testItemGetNoWebUI() throws IOException {
        // Test XML
        HttpURLConnection conn = openConnection(HttpMethod.GET, contribUri);
        conn.addRequestProperty("Accept", MediaType.XML.toString());
        conn.connect();
        assertResponseStatus(conn, HttpURLConnection.HTTP_OK);

        String contentType = conn.getHeaderField("Content-Type");
        // startsWith allows parameters after the media type, such as a charset, in the returned
        // header.
        assertTrue(contentType.startsWith(MediaType.XML.toString()));       
        conn.disconnect();

        // Test JSON
        conn = openConnection(HttpMethod.GET, contribUri);
        conn.addRequestProperty("Accept", MediaType.JSON.toString());
        conn.connect();
        assertResponseStatus(conn, HttpURLConnection.HTTP_OK);

        contentType = conn.getHeaderField("Content-Type");
        assertTrue(contentType.startsWith(MediaType.JSON.toString()));       
        conn.disconnect();

        // Test unknown media type
        conn = openConnection(HttpMethod.GET, contribUri);
        conn.addRequestProperty("Accept", "garbage/in");
        conn.connect();
        assertResponseStatus(conn, HttpURLConnection.HTTP_NOT_ACCEPTABLE);

        conn.disconnect();

        // Now a wildcard type, which should not be served as JSON
        conn = openConnection(HttpMethod.GET, contribUri);
        conn.addRequestProperty("Accept", MediaType.ANY.toString());
        conn.setDoInput(true);
        conn.connect();
        assertResponseStatus(conn, HttpURLConnection.HTTP_OK);
        
        contentType = conn.getHeaderField("Content-Type");
        assertFalse(contentType.startsWith(MediaType.JSON.toString()));

        conn.disconnect();
    }

    @SuppressWarnings({"rawtypes", "deprecation"})
    public void testItemGetWebUI() throws IOException, TeamRepositoryException {
        LogEvent ev = newLogEvent();

        // The same relative URI serves as the request path and as the location value inside
        // expectedUri, so the two always agree.
        String relUri = Location.itemLocation(ev, null).toRelativeUri().toString();
        String expectedUri = repo.getRepositoryURI() + "web/projects/ProjectAreaNameGoesHere?location=" + relUri;
        doTestItemGetWebUI(relUri, expectedUri);
        
        expectedUri = repo.getRepositoryURI() + "users/ADMIN";
        doTestItemGetWebUI(contribUri, expectedUri);
    }
    
    @SuppressWarnings("rawtypes")
    private void doTestItemGetWebUI(String relUri, String expectedUri) throws IOException {

        // Test XML just to make sure it's actually serving raw item
        HttpURLConnection conn = openConnection(HttpMethod.GET, relUri);
        conn.addRequestProperty("Accept", HttpUtil.MediaType.XML.toString());
        conn.connect();
        assertResponseStatus(conn, HttpURLConnection.HTTP_OK);
        String contentType = conn.getHeaderField("Content-Type");
        assertTrue(contentType.startsWith(HttpUtil.MediaType.XML.toString()));        
        conn.disconnect();
        
        // Test JSON
        conn = openConnection(HttpMethod.GET, relUri);
        conn.addRequestProperty("Accept", HttpUtil.MediaType.JSON.toString());
        conn.connect();
        assertResponseStatus(conn, HttpURLConnection.HTTP_OK);
        contentType = conn.getHeaderField("Content-Type");
        assertTrue(contentType.startsWith(HttpUtil.MediaType.JSON.toString()));
        conn.disconnect();
        
        // Test unknown media type
        conn = openConnection(HttpMethod.GET, relUri);
        conn.addRequestProperty("Accept", "garbage/in");
        conn.connect();
        assertResponseStatus(conn, HttpURLConnection.HTTP_NOT_ACCEPTABLE);

        conn.disconnect();

        // Now a wildcard type, which should fall back to HTML
        conn = openConnection(HttpMethod.GET, relUri);
        conn.addRequestProperty("Accept", MediaType.ANY.toString());
        conn.setDoInput(true);
        conn.connect();
        assertResponseStatus(conn, HttpURLConnection.HTTP_OK);
        contentType = conn.getHeaderField("Content-Type");
        assertTrue(contentType.startsWith(HttpUtil.MediaType.HTML.toString()));
        assertMetaRefresh(conn, expectedUri);
        conn.disconnect();

        // Now with the Accept header removed entirely
        conn = openConnection(HttpMethod.GET, relUri);
        // Confirms that the new connection carries no Accept request property before it connects.
        assertNull(conn.getRequestProperty("Accept"));
        conn.setDoInput(true);
        conn.connect();
        assertResponseStatus(conn, HttpURLConnection.HTTP_OK);
        contentType = conn.getHeaderField("Content-Type");
        assertTrue(contentType.startsWith(HttpUtil.MediaType.HTML.toString()));
        assertMetaRefresh(conn, expectedUri);
        conn.disconnect();
    }

    @SuppressWarnings({"rawtypes", "deprecation"})
    public void testItemGetQueryParms() throws IOException, TeamRepositoryException {
        LogEvent ev = newLogEvent();

        String relUri = Location.itemLocation(ev, null).toRelativeUri().toString();
        String expectedUri = repo.getRepositoryURI() + "web/projects/ProjectAreaNameGoesHere?location=" + relUri;
        doTestItemGetQueryParms(relUri, expectedUri);

        expectedUri = repo.getRepositoryURI() + "users/ADMIN";
        doTestItemGetQueryParms(contribUri, expectedUri);
        
    }
    
    @SuppressWarnings("rawtypes")
    private void doTestItemGetQueryParms(String relUri, String expectedUri) throws IOException {
        // _mediaType=text/xml should override the Accept: json
        HttpURLConnection conn = openConnection(HttpMethod.GET, relUri + "?_mediaType=text/xml");
        conn.addRequestProperty("Accept", MediaType.JSON.toString());
        conn.connect();
        assertResponseStatus(conn, HttpURLConnection.HTTP_OK);

        String contentType = conn.getHeaderField("Content-Type");
        assertTrue(contentType.startsWith(MediaType.XML.toString()));       
        conn.disconnect();
        
        // same, but with */* accept
        conn = openConnection(HttpMethod.GET, relUri + "?_mediaType=text/xml");
        conn.addRequestProperty("Accept", MediaType.ANY.toString());
        conn.connect();
        assertResponseStatus(conn, HttpURLConnection.HTTP_OK);

        contentType = conn.getHeaderField("Content-Type");
        assertTrue(contentType.startsWith(MediaType.XML.toString()));       
        conn.disconnect();
        
        // _webUI should override the Accept: xml
        conn = openConnection(HttpMethod.GET, relUri + "?_webUI");
        conn.addRequestProperty("Accept", MediaType.XML.toString());
        conn.setDoInput(true);
        conn.connect();
        assertResponseStatus(conn, HttpURLConnection.HTTP_OK);
        contentType = conn.getHeaderField("Content-Type");
        assertTrue(contentType.startsWith(HttpUtil.MediaType.HTML.toString()));
        assertMetaRefresh(conn, expectedUri);
        conn.disconnect();        
    }
    
    @SuppressWarnings("deprecation")
    public void testVirtualGet() throws IOException {
        String relUri = "virtualPath/" + ItemUtil.typeToName(ILogRecord.TYPE) + "/" + UUID.generate().getUuidValue();

        // Test JSON
        HttpURLConnection conn = openConnection(HttpMethod.GET, relUri);
        conn.addRequestProperty("Accept", MediaType.JSON.toString());
        conn.connect();
        assertResponseStatus(conn, HttpURLConnection.HTTP_OK);

        String contentType = conn.getHeaderField("Content-Type");
        assertTrue(contentType.startsWith(MediaType.JSON.toString()));
        conn.disconnect();

        // Test unknown media type
        conn = openConnection(HttpMethod.GET, relUri);
        conn.addRequestProperty("Accept", "garbage/in");
        conn.connect();
        assertResponseStatus(conn, HttpURLConnection.HTTP_NOT_ACCEPTABLE);

        conn.disconnect();

        // Now a wildcard type, which should fall back to HTML
        conn = openConnection(HttpMethod.GET, relUri);
        conn.addRequestProperty("Accept", MediaType.ANY.toString());
        conn.setDoInput(true);
        conn.connect();
        assertResponseStatus(conn, HttpURLConnection.HTTP_OK);
        contentType = conn.getHeaderField("Content-Type");
        assertTrue(contentType.startsWith(HttpUtil.MediaType.HTML.toString()));
        // Unlike the item tests, the location value here is the virtual path itself.
        String expectedUri = repo.getRepositoryURI() + "web/projects/ProjectAreaNameGoesHere?location=" + relUri;
        assertMetaRefresh(conn, expectedUri);
        conn.disconnect();
    }
}
