package com.ibm.team.repository.service.tests.repodebug;

import com.ibm.juno.client.RestCallException;
import com.ibm.juno.client.RestClient;
import com.ibm.juno.client.jazz.JazzRestClient;
import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.core.utils.IOUtils;
import com.ibm.team.repository.common.internal.util.InternalTeamPlatform;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.common.tests.TestRunMode;
import com.ibm.team.repository.common.tests.utils.TestMode;
import com.ibm.team.repository.service.tests.AbstractRemoteServiceTestCase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.junit.Test;

/**
 * Tests for the repodebug executeJar REST service.
 */
@TestRunMode(mode=TestMode.JTS)
public class ExecuteJarTest extends AbstractRemoteServiceTestCase {
	
	/**
	 * Server-side switches. The tests expect the executeJar service to answer only when both are
	 * "true"; either one "false" gives 403.
	 */
	static final String SP_debugMode = "com.ibm.team.repository.debugMode";
	static final String SP_executeJarServiceEnabled =	"com.ibm.team.repository.debug.executeJarServiceEnabled";

	/**
	 * The constructor runs for each test, so the platform is started only on the first one.
	 */
	public ExecuteJarTest(String name) throws Exception {
		super(name);
		if (!InternalTeamPlatform.getDefault().isStarted()) {
			InternalTeamPlatform.getDefault().start(false);
		}
	}
	
	
	/**
	 * Test case where debug mode is disabled.
	 */
	@Test @Secure
	public void testDisabled1() throws Exception {
		
		// Returns the previous remote value, which the finally block writes back so later tests
		// see the original settings.
		String debugModeOrig = setRemoteSystemProperty(SP_debugMode, "false");
		String executeJarEnabledOrig = setRemoteSystemProperty(SP_executeJarServiceEnabled, "true");
		
		// Construct a multipart message from the test JAR resource.
		MultipartEntity entity = getJarPostEntity("ExecuteJarTest.jar");
		
		try {
		// Get the REST client (admin), and the REST URL.
		RestClient client = getClient();
		String restURL = getExecuteJarUrl();
		
		// Execute post.  Should be a failure.
		client.doPost(restURL, entity)
				.setHeader(entity.getContentType())
				.getResponseAsString();
		// fail() throws an AssertionError, not a RestCallException, so it passes through the catch
		// and fails the test.
		fail("Request should have failed with a 403 error.");
		} catch (RestCallException e) {
			// Debug mode off must block the service even though the service itself is enabled.
			assertEquals(403, e.getResponseCode());
		} finally {
			// Restore settings.
			setRemoteSystemProperty(SP_debugMode, debugModeOrig);
			setRemoteSystemProperty(SP_executeJarServiceEnabled, executeJarEnabledOrig);
		}
	}
	
	/**
	 * Test case where execute debug service is disabled.
	 */
	@Test @Secure
	public void testDisabled2() throws Exception {
		String debugModeOrig = setRemoteSystemProperty(SP_debugMode, "true");
		String executeJarEnabledOrig = setRemoteSystemProperty(SP_executeJarServiceEnabled, "false");
		
		// Construct a multipart message from the test JAR resource.
		MultipartEntity entity = getJarPostEntity("ExecuteJarTest.jar");
		
		try {
		// Get the REST client (admin), and the REST URL.
		RestClient client = getClient();
		String restURL = getExecuteJarUrl();
		
		// Execute post.  Should be a failure.
		client.doPost(restURL, entity)
				.setHeader(entity.getContentType())
				.getResponseAsString();
		// fail() throws an AssertionError, not a RestCallException, so it is not caught below.
		fail("Request should have failed with a 403 error.");
		} catch (RestCallException e) {
			// The service flag off must block the request even with debug mode on.
			assertEquals(403, e.getResponseCode());
		} finally {
			// Restore settings.
			setRemoteSystemProperty(SP_debugMode, debugModeOrig);
			setRemoteSystemProperty(SP_executeJarServiceEnabled, executeJarEnabledOrig);
		}
	}
	
	/**
	 * Test case where debug mode and execute debug service are enabled.
	 */
	@Test @Secure
	public void testEnabled() throws Exception {
		String debugModeOrig = setRemoteSystemProperty(SP_debugMode, "true");
		String executeJarEnabledOrig = setRemoteSystemProperty(SP_executeJarServiceEnabled, "true");
		
		try {
		// Construct a multipart message from the test JAR resource.
		MultipartEntity entity = getJarPostEntity("ExecuteJarTest.jar");
		
		// Get the REST client (admin), and the REST URL.
		RestClient client = getClient();
		String restURL = getExecuteJarUrl();
		
		// Execute post.  Should succeed.
		String responseText = client.doPost(restURL, entity)
				.setHeader(entity.getContentType())
				.getResponseAsString();
		// The response is JSON, so the expected text is a quoted JSON string.
		assertEquals(
				"\"com.ibm.team.repository.service.tests.internal.ExecuteJarRestServiceTest testString\"", 
				responseText);
		} finally {
			// Restore settings.
			setRemoteSystemProperty(SP_debugMode, debugModeOrig);
			setRemoteSystemProperty(SP_executeJarServiceEnabled, executeJarEnabledOrig);
		}
	}
	
	// ------------------------------------------------------------------------
	// Methods
	// ------------------------------------------------------------------------
	
	/**
	 * Convenience method to create a {@link MultipartEntity}, from an input JAR file
	 * 
	 * @param jarFileName the file name for the jar file
	 * @return a MultipartEntity for the input jar file
	 * @throws IOException
	 */
	private MultipartEntity getJarPostEntity(String jarFileName) throws IOException {
		// Get the JAR file resource as a byte array.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The name is resolved relative to this class's package.
		InputStream is = getClass().getResourceAsStream(jarFileName);
		IOUtils.pipe(is,baos);
		byte[] bytes = baos.toByteArray();
		
		// The JAR name is sent as the part's file name.
		ByteArrayBody bodyPart = new ByteArrayBody(bytes, jarFileName);
		// A random UUID is the multipart boundary; setHeader(entity.getContentType()) passes the
		// same boundary to the server.
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, UUID.randomUUID().toString(), Charset.forName("UTF-8"));
		// The JAR travels in the form field named "contents".
		entity.addPart("contents", bodyPart);
		return entity;
	}
	
	/**
	 * Construct a JazzRestClient for the REST user for this test.
	 */
	private RestClient getClient() throws Exception {
		String publicURI = getJazzServerUrl();
		// Admin user, with the same string used as name and password.
		return new JazzRestClient(publicURI, "TestJazzAdmin1", "TestJazzAdmin1", JsonSerializer.class, JsonParser.class);
	}
	
	/* 
	 * Get the REST URL for the executeJar service
	 */
	private String getExecuteJarUrl() {
		// No separator is added, so getJazzServerUrl() must end with '/'.
		StringBuilder restURL = new StringBuilder().append(getJazzServerUrl()).append("repodebug/executeJar");
		return restURL.toString();
	}
	
}
