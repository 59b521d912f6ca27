package com.ibm.team.repository.client.tests.rest;

import com.ibm.team.repository.client.tests.RestTest;
import com.ibm.team.repository.client.util.FormBasedAuth;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IRepositoryRestService;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.HttpUtil.CharsetEncoding;
import com.ibm.team.repository.common.transport.HttpUtil.MediaType;
import com.ibm.team.repository.common.utils.DateUtils;

import java.io.BufferedReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.sql.Timestamp;

public class RepositoryRestTests extends RestTest {
	/**
	 * The service path segment is the fully qualified interface name.
	 */
	private static final String serviceName = IRepositoryRestService.class.getName();
	
	public RepositoryRestTests(String name) throws URISyntaxException {
		super(name, serviceName);
	}
	
	/**
	 * Get the repository UUID from a REST call, verify certain aspects of the
	 * response, in particular that similar as well as differentiable responses
	 * are delivered for varying accept:-headers.
	 */
	public void testGetRepoUUID01() throws Exception {
        // Relative path of the endpoint; the JSON key read below has the same name.
        String relUri = "repositoryId";

        // Issue REST request (json)
        HttpURLConnection conn = openConnection(HttpMethod.GET, relUri);
        // Applied before connect(), since a connection can't be reconfigured once connected.
        FormBasedAuth.setupLazySSLSupport(conn);        	
        conn.addRequestProperty("Accept", MediaType.JSON.toString());
        // Asks for UTF-8 so that the reader created below with the same charset decodes the body
        // correctly.
        conn.addRequestProperty("Accept-Charset", CharsetEncoding.UTF8.toString());
        conn.setDoInput(true);
        conn.connect();
        assertEquals(HttpURLConnection.HTTP_OK, conn.getResponseCode());

        // Get response (json)
        JSONObject obj = (JSONObject)JSONObject.parseAny(HttpUtil.createReader(conn.getInputStream(), CharsetEncoding.UTF8));
        // Disconnect only after the whole body has been parsed from the stream.
        conn.disconnect();

        // Verify response (json)
        String response = (String) obj.get("repositoryId");
        assertNotNull(response);
        assertTrue(response.length() > 0);
        // This value must equal the one parsed from the plain-text variant below.
        UUID uuid1 = UUID.valueOf(response);
        
        // Issue REST request (plain text)
        conn = openConnection(HttpMethod.GET, relUri);
        FormBasedAuth.setupLazySSLSupport(conn);        	
        conn.addRequestProperty("Accept", MediaType.TEXT.toString());
        conn.addRequestProperty("Accept-Charset", CharsetEncoding.UTF8.toString());
        conn.setDoInput(true);
        conn.connect();
        assertEquals(HttpURLConnection.HTTP_OK, conn.getResponseCode());

        // Get response (plain text)
        BufferedReader reader = new BufferedReader(HttpUtil.createReader(conn.getInputStream(), CharsetEncoding.UTF8));
        // Only the first line of the plain-text body is read; null means the body was empty.
        response = reader.readLine();
        conn.disconnect();

        // Verify response (plain text)
        assertNotNull(response);
        assertTrue(response.length() > 0);
        UUID uuid2 = UUID.valueOf(response);
        
        // Verify that the response (uuid) values are the same for the json and text variants
        assertEquals(uuid1,uuid2);
	}
	
	/**
	 * Get the repository UUID from a REST call, verify certain aspects of the
	 * response, in particular that a request keyed to the returned value in an
	 * if-none-match header returns a not-modified response.
	 */
	public void testGetRepoUUID02() throws Exception {
        String relUri = "repositoryId";

        // Issue REST request (json)
        HttpURLConnection conn = openConnection(HttpMethod.GET, relUri);
        FormBasedAuth.setupLazySSLSupport(conn);        	
        conn.addRequestProperty("Accept", MediaType.JSON.toString());
        conn.addRequestProperty("Accept-Charset", CharsetEncoding.UTF8.toString());
        conn.setDoInput(true);
        conn.connect();
        assertEquals(HttpURLConnection.HTTP_OK, conn.getResponseCode());

        // Get response (json)
        JSONObject obj = (JSONObject)JSONObject.parseAny(HttpUtil.createReader(conn.getInputStream(), CharsetEncoding.UTF8));
        conn.disconnect();

        // Verify response (json)
        String response = (String) obj.get("repositoryId");
        assertNotNull(response);
        assertTrue(response.length() > 0);
        
        // Issue REST request (plain text), keying off of the previous returned UUID
        conn = openConnection(HttpMethod.GET, relUri);
        FormBasedAuth.setupLazySSLSupport(conn);        	
        conn.addRequestProperty("Accept", MediaType.TEXT.toString());
        conn.addRequestProperty("Accept-Charset", CharsetEncoding.UTF8.toString());
        // Entity tags are sent quoted, so a repository id abc becomes "abc" in the header. The 304
        // below therefore requires the id from the JSON variant to match the tag of the text
        // variant.
        conn.addRequestProperty("If-None-Match", String.format("\"%s\"", response));
        conn.setDoInput(true);
        conn.connect();
        // 304 means the server matched the tag and sent no body, so nothing is read.
        assertEquals(HttpURLConnection.HTTP_NOT_MODIFIED, conn.getResponseCode());

        // Disconnect from REST server.
        conn.disconnect();
	}
	
	/**
	 * Get the server time from a REST call, verify certain aspects of the
	 * response, in particular that similar as well as differentiable responses
	 * are delivered for varying accept:-headers.
	 */
	public void testGetTime01() throws Exception {
        String relUri = "time";

        // Issue REST request (json)
        HttpURLConnection conn = openConnection(HttpMethod.GET, relUri);
        FormBasedAuth.setupLazySSLSupport(conn);        	
        conn.addRequestProperty("Accept", MediaType.JSON.toString());
        conn.addRequestProperty("Accept-Charset", CharsetEncoding.UTF8.toString());
        conn.setDoInput(true);
        conn.connect();
        assertEquals(HttpURLConnection.HTTP_OK, conn.getResponseCode());

        // Get response (json)
        JSONObject obj = (JSONObject)JSONObject.parseAny(HttpUtil.createReader(conn.getInputStream(), CharsetEncoding.UTF8));
        conn.disconnect();

        // Verify response (json)
        String response = (String) obj.get("time");
        assertNotNull(response);
        assertTrue(response.length() > 0);
        // Both variants must parse with parseTimeRFC3339.
        Timestamp date1 = DateUtils.parseTimeRFC3339(response);
        
        // Issue REST request (plain text)
        conn = openConnection(HttpMethod.GET, relUri);
        FormBasedAuth.setupLazySSLSupport(conn);        	
        conn.addRequestProperty("Accept", MediaType.TEXT.toString());
        conn.addRequestProperty("Accept-Charset", CharsetEncoding.UTF8.toString());
        conn.setDoInput(true);
        conn.connect();
        assertEquals(HttpURLConnection.HTTP_OK, conn.getResponseCode());

        // Get response (plain text)
        BufferedReader reader = new BufferedReader(HttpUtil.createReader(conn.getInputStream(), CharsetEncoding.UTF8));
        // As with the repository id, only the first line of the body is read.
        response = reader.readLine();
        conn.disconnect();

        // Verify response (plain text)
        assertNotNull(response);
        assertTrue(response.length() > 0);
        Timestamp date2 = DateUtils.parseTimeRFC3339(response);
        
        // Verify that the json and text variants yield distinct timestamp objects
        assertNotSame(date1,date2);
	}

	/**
	 * Get the product version from a REST call, verify certain aspects of the
	 * response, in particular that similar as well as differentiable responses
	 * are delivered for varying accept:-headers.
	 */
	public void testGetVersion01() throws Exception {
        // Same request pattern as testGetTime01; the relative path and the JSON key are both
        // productVersion.
        String relUri = "productVersion";

        // Issue REST request (json)
        HttpURLConnection conn = openConnection(HttpMethod.GET, relUri);
        FormBasedAuth.setupLazySSLSupport(conn);        	
        conn.addRequestProperty("Accept", MediaType.JSON.toString());
        conn.addRequestProperty("Accept-Charset", CharsetEncoding.UTF8.toString());
        conn.setDoInput(true);
        conn.connect();
        assertEquals(HttpURLConnection.HTTP_OK, conn.getResponseCode());

        // Get response (json)
        JSONObject obj = (JSONObject)JSONObject.parseAny(HttpUtil.createReader(conn.getInputStream(), CharsetEncoding.UTF8));
        conn.disconnect();

        // Verify response (json)
        String response = (String) obj.get("productVersion");
        assertNotNull(response);
        assertTrue(response.length() > 0);
        String version1 = response;
        
        // Issue REST request (plain text)
        conn = openConnection(HttpMethod.GET, relUri);
        FormBasedAuth.setupLazySSLSupport(conn);        	
        conn.addRequestProperty("Accept", MediaType.TEXT.toString());
        conn.addRequestProperty("Accept-Charset", CharsetEncoding.UTF8.toString());
        conn.setDoInput(true);
        conn.connect();
        assertEquals(HttpURLConnection.HTTP_OK, conn.getResponseCode());

        // Get response (plain text)
        BufferedReader reader = new BufferedReader(HttpUtil.createReader(conn.getInputStream(), CharsetEncoding.UTF8));
        response = reader.readLine();
        conn.disconnect();

        // Verify response (plain text)
        assertNotNull(response);
        assertTrue(response.length() > 0);
        String version2 = response;
        
        // Verify that the json and text variants yield distinct product version objects
        assertNotSame(version1,version2);
	}
	
	/**
	 * Get the buildId from a REST call, verify certain aspects of the
	 * response, in particular that similar as well as differentiable responses
	 * are delivered for varying accept:-headers.
	 */
	public void testGetBuildId01() throws Exception {
        // Same request pattern as testGetTime01; the relative path and the JSON key are both
        // buildId.
        String relUri = "buildId";

        // Issue REST request (json)
        HttpURLConnection conn = openConnection(HttpMethod.GET, relUri);
        FormBasedAuth.setupLazySSLSupport(conn);        	
        conn.addRequestProperty("Accept", MediaType.JSON.toString());
        conn.addRequestProperty("Accept-Charset", CharsetEncoding.UTF8.toString());
        conn.setDoInput(true);
        conn.connect();
        assertEquals(HttpURLConnection.HTTP_OK, conn.getResponseCode());

        // Get response (json)
        JSONObject obj = (JSONObject)JSONObject.parseAny(HttpUtil.createReader(conn.getInputStream(), CharsetEncoding.UTF8));
        conn.disconnect();

        // Verify response (json)
        String response = (String) obj.get("buildId");
        assertNotNull(response);
        assertTrue(response.length() > 0);
        String buildId1 = response;
        
        // Issue REST request (plain text)
        conn = openConnection(HttpMethod.GET, relUri);
        FormBasedAuth.setupLazySSLSupport(conn);        	
        conn.addRequestProperty("Accept", MediaType.TEXT.toString());
        conn.addRequestProperty("Accept-Charset", CharsetEncoding.UTF8.toString());
        conn.setDoInput(true);
        conn.connect();
        assertEquals(HttpURLConnection.HTTP_OK, conn.getResponseCode());

        // Get response (plain text)
        BufferedReader reader = new BufferedReader(HttpUtil.createReader(conn.getInputStream(), CharsetEncoding.UTF8));
        response = reader.readLine();
        conn.disconnect();

        // Verify response (plain text)
        assertNotNull(response);
        assertTrue(response.length() > 0);
        String buildId2 = response;
        
        // Verify that the json and text variants yield distinct buildId objects
        assertNotSame(buildId1,buildId2);
	}
	
}
