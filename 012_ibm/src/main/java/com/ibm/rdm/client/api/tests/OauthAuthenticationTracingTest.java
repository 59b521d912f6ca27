/*
 * Acceptance tests that send authenticated GET requests to the server and expect a 200 response
 * with a non-empty body. Two of them take cookies stored by the first repository connection after
 * its request and replay them as a Cookie header on a second, newly created repository. One copies
 * the JSESSIONIDSSO cookie; the other copies the RM token and token secret cookies. Each test
 * turns off header value decoding in the tracer when there is one, and no project area is created.
 */
package com.ibm.rdm.client.api.tests;

import com.ibm.rdm.client.api.ClientFactory;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.Repository;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.fronting.server.common.RRSConstants;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

@SuppressWarnings("restriction")
public class OauthAuthenticationTracingTest extends AcceptanceTestCase {

    public OauthAuthenticationTracingTest() {
    }
    
    protected void setUp() throws Exception {
        // Set before super.setUp so the base setup already sees false when it runs.
        this.shouldCreateProjectArea = false;
    	super.setUp();
    }
    
    /**
     * Opts out of sharing one project across the tests of this fixture.
     */
    protected boolean isUseOneProjectPerTestFixture() {
		return false;
	}

    @AcceptanceTest
    public void testOAuthAuthenticationTrace() throws IOException {
    	// The tracer may be null, so it is checked before use.
    	if(tracer!=null){
    		tracer.setDecodeHeaderValue(false);
    	}
    	Repository repository=TestProperties.getInstance().getRepository();
    	RRCRestClient client = new RRCRestClient();
        Map<String, String> reqHeaders = new HashMap<String, String>();
        // Appended directly to the repository URL string, so that string is expected to end with a
        // slash.
        String relativeURI = "oslc_rm/catalog";
        RestResponse restResponse = client.performGet(repository, 
        		repository.getUrlString() + relativeURI, reqHeaders); 
        assertEquals(200, restResponse.getResponseCode());
        // Reading the whole body and checking its length only proves the server sent some content,
        // not what it contains.
        String contents = StreamUtil.readStream(restResponse.getStream());
        assertTrue(contents.length() > 0);
    }   
    
    /**
     * Only delegates; no test-specific cleanup is needed.
     */
    public void tearDown() throws Exception {
    	super.tearDown();
    }
   
	@AcceptanceTest
	public void testAuthenticationJustSSOCookie() throws Exception  {
		if(tracer!=null){
    		tracer.setDecodeHeaderValue(false);
    	}
	    Repository repository=TestProperties.getInstance().getRepository();
	    RRCRestClient client = new RRCRestClient();
	    Map<String, String> reqHeaders = new HashMap<String, String>();
	    String relativeURI = "process/project-areas";
	    RestResponse restResponse = client.performGet(repository, 
	            repository.getUrlString() + relativeURI, reqHeaders); 
	    assertEquals(200, restResponse.getResponseCode());
	    String contents = StreamUtil.readStream(restResponse.getStream());
	    assertTrue(contents.length() > 0);
	    
			
		// JSESSIONIDSSO cookie is added
		List<Cookie> cookies = repository.getHttpClient().getCookieStorage().getCookies();
		// Builds a header value of the form name=value; name=value from each cookie named exactly
		// JSESSIONIDSSO. If none was stored, the string stays empty and the second request carries
		// an empty Cookie header.
		String cookieStr = "";
        for (Cookie cookie: cookies) {
            if ((cookie.getName() != null)
            	&& (cookie.getName().equals("JSESSIONIDSSO"))) {
            	if (cookieStr.length() > 0)
            		cookieStr += "; ";
                cookieStr += cookie.getName() + "=" + cookie.getValue();
            }
        }
		
        // Do request with new client with cookie
        Repository repository2 = ClientFactory.INSTANCE.createRepository("repo name", testProperties.getServer(), testProperties.getUser(), testProperties.getUserPassword());
        // A separate client and repository are used, so the second request is only tied to the
        // first through the copied Cookie header.
        RRCRestClient client2 = new RRCRestClient();
        Map<String, String> reqHeaders2 = new HashMap<String, String>();
        reqHeaders2.put("Cookie", cookieStr);
	      RestResponse restResponse2 = client2.performGet(repository2, 
               repository2.getUrlString() + relativeURI, reqHeaders2); 
         assertEquals(200, restResponse2.getResponseCode());
         String contents2 = StreamUtil.readStream(restResponse2.getStream());
         assertTrue(contents2.length() > 0);
        
	}
	
	@AcceptanceTest
	public void testAuthenticationJustRMCookies() throws Exception  {
		if(tracer!=null){
    		tracer.setDecodeHeaderValue(false);
    	}
	    Repository repository=TestProperties.getInstance().getRepository();
	    RRCRestClient client = new RRCRestClient();
	    Map<String, String> reqHeaders = new HashMap<String, String>();
	    String relativeURI = "process/project-areas";
	    RestResponse restResponse = client.performGet(repository, 
	            repository.getUrlString() + relativeURI, reqHeaders); 
	    assertEquals(200, restResponse.getResponseCode());
	    String contents = StreamUtil.readStream(restResponse.getStream());
	    assertTrue(contents.length() > 0);
	    
	    				
		// RM token and token secret cookies are added
		List<Cookie> cookies = repository.getHttpClient().getCookieStorage().getCookies();
		// Cookies are matched with contains, not equals, so any cookie whose name includes either
		// constant, for example with a suffix, is copied.
		String cookieStr = "";
	        for (Cookie cookie: cookies) {
	            if ((cookie.getName() != null)
	            	&& ((cookie.getName().contains(RRSConstants.RRS_TOKEN_COOKIE_NAME)) || (cookie.getName().contains(RRSConstants.RRS_TOKEN_SECRET_COOKIE_NAME)))) {	
	            	if (cookieStr.length() > 0)
	            		cookieStr += "; ";
                    cookieStr += cookie.getName() + "=" + cookie.getValue();
	            }
	        }
			
	        // Do request with new client with cookies
	        Repository repository2 = ClientFactory.INSTANCE.createRepository("repo name", testProperties.getServer(), testProperties.getUser(), testProperties.getUserPassword());
	        RRCRestClient client2 = new RRCRestClient();
	        Map<String, String> reqHeaders2 = new HashMap<String, String>();
	        // Sends only the copied token cookies as the Cookie header; the response must still be
	        // 200 with content.
	        reqHeaders2.put("Cookie", cookieStr);
		    RestResponse restResponse2 = client2.performGet(repository2, 
		    	            repository2.getUrlString() + relativeURI, reqHeaders2); 
	         assertEquals(200, restResponse2.getResponseCode());
	         String contents2 = StreamUtil.readStream(restResponse2.getStream());
	         assertTrue(contents2.length() > 0);
	        
	}
}
