/*
 * Exercises the content REST service over plain HTTP, using the RestTest helpers to open
 * connections and assert on status and headers. setUp makes sure one stored content blob exists
 * and keeps its id in a static field. The id is found or created through a contributor with a
 * fixed user id, whose details photo holds the content. The tests cover bad paths, creating
 * content with POST, caching headers on GET, and conditional GETs by ETag and by modification
 * time.
 */
package com.ibm.team.repository.client.tests.rest;

import com.ibm.team.repository.client.tests.RestTest;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IContentRestService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.utils.HashCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

public class ContentRestTest extends RestTest {
	/**
	 * Static because JUnit 3 creates one test instance per test method; the lookup in setUp then
	 * runs once per class load, not before every test.
	 */
	static String repoContentId;
	
	public ContentRestTest(String name) throws URISyntaxException {
		super(name, IContentRestService.class.getName());
	}
	
	/**
	 * Loads the contributor with the fixed user id, or creates and saves it if none exists. If the
	 * contributor has no details, or its details have no photo, it stores a small byte array as
	 * content and saves it as the photo of a new details item. Later runs reuse the existing
	 * photo, so repeated runs do not keep adding content. Returns the photo's content id.
	 */
	private UUID findOrCreateContentId() throws TeamRepositoryException {
		IContributor contrib;
		try {
			contrib = repo.contributorManager().fetchContributorByUserId("contrib-ContentRestTest", null);
		} catch (ItemNotFoundException e1) {
			contrib = (IContributor) IContributor.ITEM_TYPE.createItem();
			contrib.setUserId("contrib-ContentRestTest");
			contrib.setName("contrib-ContentRestTest");
			contrib.setEmailAddress("contrib-ContentRestTest");
			contrib = repo.contributorManager().saveContributor(contrib, null);
		}
		
		// update an existing contributor
		IContributorDetails details;
		try {
			IContributorDetailsHandle h = contrib.getDetails();
			// A contributor without details has a null handle, which is treated the same as
			// details that cannot be found.
			if (h != null) {
				details = (IContributorDetails)repo.itemManager().fetchCompleteItem(h, 0, null);
			} else
				details = null;
		} catch (ItemNotFoundException e) {
			details = null;
		}
		if (details == null || details.getPhoto() == null) {
			byte[] JPEG_HEADER = {-1, -40, -1, -32};
			IContent content = repo.contentManager().storeContent("text/plain", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, new ByteArrayInputStream(JPEG_HEADER), null, null); //$NON-NLS-1$ //$NON-NLS-2$

			// save the updated photo
			details = (IContributorDetails)IContributorDetails.ITEM_TYPE.createItem();
			details.setPhoto(content);
			details = repo.contributorManager().setContributorDetails(contrib, details, null);
		}
		// In both branches details now holds a photo, so this dereference relies on the photo
		// having been set above.
		return details.getPhoto().getContentId();
		
	}
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		if (repoContentId == null) {
			repoContentId = findOrCreateContentId().getUuidValue();
		}
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testGetBogusLocation() throws IOException {
		// An unknown path under the service is expected to get 400 Bad Request.
		HttpURLConnection conn = openConnection(HttpMethod.GET, "no/content/here");
		conn.setRequestProperty("Accept", "text/plain");
		conn.connect();
		assertResponseStatus(conn, 400);
		conn.disconnect();
	}
	
	public void testPostBogusLocation() throws IOException {
		InputStream body = new ByteArrayInputStream("hello world".getBytes());
		HttpURLConnection conn = openConnection(HttpMethod.POST, "can/not/put/content/here", body);
		conn.connect();
		assertResponseStatus(conn, 400);
		// Nothing was created, so no Location header may be returned.
		assertNoHeader(conn, "Location");
		conn.disconnect();
	}
	
	/**
	 * Checks that a Location URI ends with service/<IContentRestService class name>/content/<uuid>
	 * and returns the last segment. For the path "/a/service/X/content/id", split gives ["", "a",
	 * "service", "X", "content", "id"]: length 6, and index length-4 is "service". The length
	 * check keeps those indexes in range.
	 */
	private static String getContentId(String loc) {
		URI uri = URI.create(loc);
		String [] segments = uri.getPath().split("/");
		assertTrue(segments.length > 4);
		assertEquals("service", segments[segments.length-4]);
		assertEquals(IContentRestService.class.getName(), segments[segments.length-3]);
		assertEquals("content", segments[segments.length-2]);
		String id = segments[segments.length-1];
		try {
			// Used only to check the id; UUID.valueOf throws IllegalArgumentException when the
			// text is not a UUID.
			UUID.valueOf(id);
		} catch (IllegalArgumentException e) {
			fail("content id doesn't parse to a uuid");
		}
		
		return id;
	}
	
	public void testPost() throws IOException {
		byte[] bytes = new String("hello world").getBytes();
		InputStream body = new ByteArrayInputStream(bytes);
		// Hashing reads the stream to its end. reset() rewinds the ByteArrayInputStream to its
		// start, so the full body is still sent.
		HashCode contentHashCode = HashCode.createHashCode(body);
		body.reset();
		// The server receives the content hash as a query parameter along with the body.
		String uri = new StringBuilder("content?hashcode=").append(contentHashCode.getValue()).toString();
		HashMap<String, String> requestHeaders = new HashMap<String, String>();
		requestHeaders.put("_charEncoding", HttpUtil.CharsetEncoding.UTF8.toString());
		HttpURLConnection conn = openConnection(HttpMethod.POST, uri, body, requestHeaders);
		conn.connect();
		// The server must answer 201 Created with an absolute Location pointing at the new
		// content.
		assertResponseStatus(conn, 201);
		assertHeader(conn, "Location");
		String loc = conn.getHeaderField("Location");
		assertTrue("Location not absolute", loc.startsWith("http://") || loc.startsWith("https://")); //$NON-NLS-1$ //$NON-NLS-2$
		// Called only for its assertions on the Location path; the id is not used further.
		getContentId(loc);
		conn.disconnect();
	}
	
	public void testGet() throws IOException {
		String relUri = new StringBuilder("content/").append(repoContentId).toString();
		HttpURLConnection conn = openConnection(HttpMethod.GET, relUri);
		conn.connect();
		assertResponseStatus(conn, 200);
		assertHeader(conn, "Cache-Control");
		assertHeader(conn, "ETag");
		assertHeader(conn, "Expires");
		assertHeader(conn, "Last-Modified");
		
		String etag1 = conn.getHeaderField("ETag");
		// The two requests use different fallbacks, -1 here and -2 below. If either response
		// lacked Last-Modified, the final assertEquals would fail instead of passing on matching
		// defaults.
		long lmod1 = conn.getHeaderFieldDate("Last-Modified", -1L);
		conn.disconnect();
		
		try {
			// Waits just over one second, because HTTP dates have one-second resolution. A
			// Last-Modified made up per request would then differ between the two responses.
			Thread.sleep(1001);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		conn = openConnection(HttpMethod.GET, relUri);
		conn.connect();
		assertResponseStatus(conn, 200);
		String etag2 = conn.getHeaderField("ETag");
		long lmod2 = conn.getHeaderFieldDate("Last-Modified", -2L);
		conn.disconnect();
		
		// ETag and Last-Modified should be the same across two different GETs
		// of the same representation, and be in synch with each other
		assertEquals(etag1, etag2);
		assertEquals(lmod1, lmod2);
	}
	
	/**
	 * Each call embeds a new random UUID, so a bogus tag never equals the server's real ETag.
	 */
	private String bogusETag() {
		// keep all test ETags consistently quoted
		return new StringBuilder("\"bogus-").append(UUID.generate().getUuidValue()).append("\"").toString();
	}
	
	public void testConditionalGetETag() throws IOException {
		String relUri = new StringBuilder("content/").append(repoContentId).toString();
		HttpURLConnection conn = openConnection(HttpMethod.GET, relUri);
		conn.connect();
		assertResponseStatus(conn, 200);

		String actualETag = conn.getHeaderField("ETag");
		assertNotNull("No ETag returned by server", actualETag); //$NON-NLS-1$
		assertFalse("Weak ETag returned by server", HttpUtil.isETagWeak(actualETag)); //$NON-NLS-1$
		// The later header values are built by joining this exact string, so it must be a strong,
		// quoted tag.
		assertTrue("Unquoted ETag returned by server", actualETag.startsWith("\"") && actualETag.endsWith("\"")); //$NON-NLS-1$ //$NON-NLS-2$
		conn.disconnect();
				
		String oneBogusETag = bogusETag();
		String listBogusETags = new StringBuilder(bogusETag()).append(", ").append(bogusETag()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		// Puts the real tag in the middle of a list with empty entries (",,", ", , ") and uneven
		// spacing. The server must parse past those entries to find the match.
		String listWithActualETag = new StringBuilder(bogusETag()).append(",").append(bogusETag()) //$NON-NLS-1$
				.append(",,").append(bogusETag()).append(", , ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append(actualETag).append(", ").append(bogusETag()).toString(); //$NON-NLS-1$
		
		//
		// If-Match
		//
		
		conn = openConnection(HttpMethod.GET, relUri);
		// "*" matches any current representation, so the content comes back in full.
		conn.addRequestProperty("If-Match", "*");
		conn.connect();
		assertResponseStatus(conn, 200);
		assertTrue(conn.getContentLength() > 0);
		conn.disconnect();
			
		conn = openConnection(HttpMethod.GET, relUri);
		conn.addRequestProperty("If-Match", actualETag);
		conn.connect();
		assertResponseStatus(conn, 200);
		assertTrue(conn.getContentLength() > 0);
		conn.disconnect();

		conn = openConnection(HttpMethod.GET, relUri);
		conn.addRequestProperty("If-Match", oneBogusETag);
		conn.connect();
		// None of the listed tags match, so the precondition fails with 412 and no body is sent.
		assertResponseStatus(conn, 412);
		assertTrue(conn.getContentLength() <= 0);
		conn.disconnect();
		
		conn = openConnection(HttpMethod.GET, relUri);
		conn.addRequestProperty("If-Match", listWithActualETag);
		conn.connect();
		assertResponseStatus(conn, 200);
		assertTrue(conn.getContentLength() > 0);
		conn.disconnect();
		
		conn = openConnection(HttpMethod.GET, relUri);
		conn.addRequestProperty("If-Match", listBogusETags);
		conn.connect();
		assertResponseStatus(conn, 412);
		assertTrue(conn.getContentLength() <= 0);
		conn.disconnect();

		//
		// If-None-Match
		//
		
		conn = openConnection(HttpMethod.GET, relUri);
		// If-None-Match with the current tag means the client already has it, so the expected
		// answer is 304 with no body.
		conn.addRequestProperty("If-None-Match", actualETag);
		conn.connect();
		assertResponseStatus(conn, 304);
		assertTrue(conn.getContentLength() <= 0);
		conn.disconnect();
	
		conn = openConnection(HttpMethod.GET, relUri);
		conn.addRequestProperty("If-None-Match", oneBogusETag);
		conn.connect();
		// A tag that does not match means the client's copy is out of date, so the full 200
		// response is expected.
		assertResponseStatus(conn, 200);
		assertTrue(conn.getContentLength() > 0);
		conn.disconnect();
		
		conn = openConnection(HttpMethod.GET, relUri);
		conn.addRequestProperty("If-None-Match", listWithActualETag);
		conn.connect();
		assertResponseStatus(conn, 304);
		assertTrue(conn.getContentLength() <= 0);
		conn.disconnect();
		
		conn = openConnection(HttpMethod.GET, relUri);
		conn.addRequestProperty("If-None-Match", listBogusETags);
		conn.connect();
		assertResponseStatus(conn, 200);
		assertTrue(conn.getContentLength() > 0);
		conn.disconnect();
	}
	
	/**
	 * Conditional GETs by date, measured against the Last-Modified the server sent. A date after
	 * the epoch but before lastMod gets 200 with a body. lastMod itself gets 304, since there has
	 * been no change since then. A date ten minutes ahead also gets 304.
	 */
	public void testConditionalGetTime() throws IOException {
		String relUri = new StringBuilder("content/").append(repoContentId).toString();
		HttpURLConnection conn = openConnection(HttpMethod.GET, relUri);
		conn.connect();
		assertResponseStatus(conn, 200);

		long lastMod = conn.getLastModified();
		assertTrue("No Last-Modified returned by server", lastMod > 0); //$NON-NLS-1$
		conn.disconnect();
		
		long pastMod = 1000L; // shortly after the epoch
		// 10 * 60 * 1000 = 600000 ms, the ten-minute offset past the current time.
		long futureMod = System.currentTimeMillis() + 10*60*1000; // 10min in the future
		
		//
		// If-Modified-Since
		//
		
		conn = openConnection(HttpMethod.GET, relUri);
		conn.setIfModifiedSince(pastMod);
		conn.connect();
		assertResponseStatus(conn, 200);
		assertTrue(conn.getContentLength() > 0);
		conn.disconnect();
		
		conn = openConnection(HttpMethod.GET, relUri);
		conn.setIfModifiedSince(lastMod);
		conn.connect();
		assertResponseStatus(conn, 304);
		assertTrue(conn.getContentLength() <= 0);
		conn.disconnect();
	
		conn = openConnection(HttpMethod.GET, relUri);
		conn.setIfModifiedSince(futureMod);
		conn.connect();
		assertResponseStatus(conn, 304);
		assertTrue(conn.getContentLength() <= 0);
		conn.disconnect();
	}

}
