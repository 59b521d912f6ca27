/*
 * Checks that the server answers GETs on alias URIs with the same body as on the full service
 * URIs. Each public test builds a pair of absolute URIs from getRepositoryURI() and passes them to
 * the private testEquivalentGets. That method opens both as GETs and requires status 200 from
 * each. It then compares the first 1024 bytes of the two bodies after blanking the feed timestamps
 * in both.
 */
package com.ibm.team.repository.client.tests.rest;

import com.ibm.team.repository.client.tests.RestTest;
import com.ibm.team.repository.common.internal.IContentRestService;
import com.ibm.team.repository.common.internal.IFeedService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UriAliasRestTest extends RestTest {
    public UriAliasRestTest(String name) throws URISyntaxException { super(name, "NotUsedForThisTest"); }
    public void testEquivalentItemGets() throws IOException {
        String item = "itemName/Contributor/ADMIN";
        // The %7B and %7D are percent-encoded braces, so this path segment reads {default} on the
        // server.
        String serviceAbsUri = getRepositoryURI() + "service/%7Bdefault%7D/com.ibm.team.repository/" + item;
        String resourceAbsUri = getRepositoryURI() + "resource/" + item;
        testEquivalentGets(serviceAbsUri, resourceAbsUri);
    }
    public void testEquivalentContentGets() throws IOException {
        String content = "content/" + ContentRestTest.repoContentId;
        String serviceAbsUri = getRepositoryURI() + "service/" + IContentRestService.class.getName() + "/" + content;
        String resourceAbsUri = getRepositoryURI() + "resource/" + content;
        testEquivalentGets(serviceAbsUri, resourceAbsUri);
    }
    public void testEquivalentGets() throws IOException {
        String query = "?user=ADMIN";
        String serviceAbsUri = getRepositoryURI() + "service/" + IFeedService.class.getName() + query;
        // Both URIs carry the same query string, so only the path differs between the feed service
        // form and the events alias.
        String eventsAbsUri = getRepositoryURI() + "events" + query;
        testEquivalentGets(serviceAbsUri, eventsAbsUri);
    }
    private void testEquivalentGets(String uri1, String uri2) throws IOException {
        HttpURLConnection conn1 = openConnection(HttpMethod.GET, uri1);
        HttpURLConnection conn2 = openConnection(HttpMethod.GET, uri2);
        conn1.setDoInput(true);
        conn2.setDoInput(true);
        conn1.connect();
        conn2.connect();
        try {
            assertEquals(HttpURLConnection.HTTP_OK, conn1.getResponseCode());
            assertEquals(HttpURLConnection.HTTP_OK, conn2.getResponseCode());
            // Only the first 1024 bytes of each body are compared, so any difference beyond that
            // point goes unnoticed.
            assertSameContents(conn1.getInputStream(), conn2.getInputStream(), 1024);
        } finally {
            conn1.disconnect();
            conn2.disconnect();
        }
    }
    
    /**
     * A single read may return fewer bytes than asked, so the offset advances by each count until
     * maxBytes are filled or read returns -1. With maxBytes 1024, reads of 600 and 424 stop on the
     * full buffer, while a read of 300 followed by -1 yields 300 bytes. The bytes are decoded with
     * the platform default charset.
     */
    private static String head(InputStream stream, int maxBytes) throws IOException {
        byte bytes [] = new byte[maxBytes];
        int total = 0;
        int last = 0;
        while (total < maxBytes) {
            last = stream.read(bytes, total, maxBytes-total);
            if (last < 0)
                break;
            total = total + last;
        }
        return new String(bytes, 0, total);
    }
    private static void assertSameContents(InputStream in1, InputStream in2, int maxBytes) throws IOException {
        String s1 = removeDate(head(in1, maxBytes));
        String s2 = removeDate(head(in2, maxBytes));
        assertEquals("streams differ", s1, s2);
    }
    /**
     * Matches an updated element holding a second-precision UTC timestamp in the form
     * yyyy-MM-ddTHH:mm:ssZ. A timestamp with fractional seconds or a numeric offset is left in
     * place.
     */
    private static final String REGEX_PATTERN = "<updated>\\d\\d\\d\\d-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ</updated>";
    private static final String REGEX_REPLACE = "<updated></updated>";
    private static String removeDate(String st) {
        // The pattern is compiled again on every call.
        Pattern p = Pattern.compile(REGEX_PATTERN);
        Matcher m = p.matcher(st);
        return m.replaceAll(REGEX_REPLACE);
    }
}
