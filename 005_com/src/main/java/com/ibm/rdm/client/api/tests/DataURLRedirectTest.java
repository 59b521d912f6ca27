/*
 * Acceptance tests for how requirement and component data URLs answer a browser-style request:
 * with the Any content type in the Accept header they redirect to the web client, and without it
 * they return data. Each requirement test creates a requirement, registers its URL in
 * trackAndDelete, and calls assertContentTypeCausesRedirect, which expects a 302 and returns the
 * Location header. It compares that header with a web-client URL built from the repository URL,
 * the fragment constants and URL-encoded resource URLs. It then calls assertContentTypeReturnsData
 * with the plain URL and with accept=* appended, both expecting 200. Component tests build a
 * project and global configuration through fixtures and check the parameters parsed out of the
 * redirect.
 */
package com.ibm.rdm.client.api.tests;

import com.google.common.base.Throwables;
import com.google.common.collect.Maps;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RevisionsServiceClient;
import com.ibm.rdm.client.api.tests.fixture.GlobalConfigurationFixture;
import com.ibm.rdm.client.api.tests.fixture.GlobalConfigurationFixture.LocalContextInfo;
import com.ibm.rdm.client.api.tests.fixture.GlobalConfigurationFixture.ProjectDescriptor;
import com.ibm.rdm.client.api.tests.fixture.IVVCFixture;
import com.ibm.rdm.client.api.tests.fixture.VVCFixture;
import com.ibm.rdm.client.api.tests.util.Results;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.services.vvc.IConfiguration;
import com.ibm.rdm.fronting.server.services.vvc.vvcclasses.GlobalConfiguration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

@AcceptanceTest
@AcceptanceTestQueryPathFilterOut("processProxy,mail")
public class DataURLRedirectTest extends AcceptanceTestCase {

	/**
	 * Web-client page expected whenever a reviewId is on the requested URL, with or without a
	 * revision.
	 */
	private static final String REVISION_REDIRECT_FRAGMENT = "web#action=com.ibm.rdm.web.pages.showArtifactInReviewContext&artifactURI=";
	/**
	 * Already URL-encoded tail that the server adds after the revision value for history
	 * redirects; it is appended verbatim to the expected strings.
	 */
	private static final String REVISION_REDIRECT_POSTFIX = "%26vvc.version%3Dtrue%26&linkURI=true&curr.tab=rev";
	private static final String PROJECT_DASH_REDIRECT_FRAGMENT = "web#action=com.ibm.rdm.web.pages.showProjectDashboard";
	
    /**
     * The redirect's target is not checked here, only that a 302 with a Location comes back and
     * that the data forms answer 200.
     */
    public void testDataRedirection() throws Exception {
    	final String location =
    	    new RequirementServiceTest().createExampleRequirement("R1", getProject(),
    	                    getCurrentConfiguration());
    	trackAndDelete.add(location);
    	assertContentTypeCausesRedirect(location, HttpContentTypes.Any.getMimeType());
    	assertContentTypeReturnsData(location, null);
    	String locationWithQueryParam = location + "?accept=*";
    	assertContentTypeReturnsData(locationWithQueryParam, null);
    }
    
    /**
     * Extra query parameters must not leak into the redirect: assertContentTypeCausesRedirect
     * rejects an encoded '?' in a Location that has no revision.
     */
    public void testDataRedirectionWithQueryString() throws Exception {
    	final String location =
     	    new RequirementServiceTest().createExampleRequirement("R1", getProject(),
     	                    getCurrentConfiguration());
     	trackAndDelete.add(location);
     	String locationWithQS = location + "?foo=bar&munch=biscuit";
     	assertContentTypeCausesRedirect(locationWithQS, HttpContentTypes.Any.getMimeType());
     	assertContentTypeReturnsData(locationWithQS, null);
     	String locationWithQueryParam = locationWithQS + "&accept=*";
     	assertContentTypeReturnsData(locationWithQueryParam, null);
   }
    
    public void testDataRevisionRedirection() throws Exception {
    	final String location =
    	    new RequirementServiceTest().createExampleRequirement("R1", getProject(),
    	                    getCurrentConfiguration());
    	trackAndDelete.add(location);
    	RestMethodObject restMethodObject = new RestMethodObject(getCurrentConfiguration());    	
    	// A new requirement is expected to have exactly one revision, whose URL is the single
    	// title in the results.
    	String revisions = RevisionsServiceClient.getRevisions(location, requirementsRepository, restMethodObject);    	
    	
    	ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(revisions.getBytes("UTF-8")); //$NON-NLS-1$
    	Results results = new Results(byteArrayInputStream);
    	assertEquals(1, results.getTitles().size());
    	String locationWithQS = (String) results.getTitles().get(0);
    	// Takes the text after "?revision=", so a title ending in "?revision=5" gives revision
    	// "5".
    	String revision = locationWithQS.substring(locationWithQS.indexOf("?revision=") + "?revision=".length());
    	String redirect = assertContentTypeCausesRedirect(locationWithQS, HttpContentTypes.Any.getMimeType());
    	// For a revisioned URL the redirect goes to the artifact history page, with the revision
    	// parameter built as the encoded location, an encoded "?revision=", the raw revision and
    	// then the postfix.
    	assertEquals(repository.getUrlString() + "web#action=com.ibm.rdm.web.pages.showArtifactHistory&artifactURI=" + URLEncoder.encode(location, CharSet.Utf8.toString()) + 
    			"&revision=" + URLEncoder.encode(location, CharSet.Utf8.toString()) + "%3Frevision%3D" + revision + REVISION_REDIRECT_POSTFIX, redirect);
    	assertContentTypeReturnsData(locationWithQS, null);
    	String locationWithQueryParam = locationWithQS + "&accept=*";
    	assertContentTypeReturnsData(locationWithQueryParam, null);
    }
    
    public void testDataRevisionRedirectionwithFullURI() throws Exception {
    	final String location =
    	    new RequirementServiceTest().createExampleRequirement("R1", getProject(),
    	                    getCurrentConfiguration());
    	trackAndDelete.add(location);
    	RestMethodObject restMethodObject = new RestMethodObject(getCurrentConfiguration());    	
    	String revisions = RevisionsServiceClient.getRevisions(location, requirementsRepository, restMethodObject);    	
    	
    	ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(revisions.getBytes("UTF-8")); //$NON-NLS-1$
    	Results results = new Results(byteArrayInputStream);
    	assertEquals(1, results.getTitles().size());
    	String locationWithQS = (String) results.getTitles().get(0);
    	// Splices "?revision=" plus the full location in front of the existing "?revision=" part,
    	// so a title "X?revision=5" becomes "X?revision=" + location + "?revision=5".
    	locationWithQS = locationWithQS.substring(0, locationWithQS.indexOf("?revision=")) + "?revision=" + location + locationWithQS.substring(locationWithQS.indexOf("?revision="));
    	// Because indexOf finds the first marker, revision here is the whole full URI, location +
    	// "?revision=5", not just the number.
    	String revision = locationWithQS.substring(locationWithQS.indexOf("?revision=") + "?revision=".length());
    	String redirect = assertContentTypeCausesRedirect(locationWithQS, HttpContentTypes.Any.getMimeType());
    	// Unlike the test above, the revision parameter is the encoded full URI taken as is, not a
    	// location rebuilt with "%3Frevision%3D".
    	assertEquals(repository.getUrlString() + "web#action=com.ibm.rdm.web.pages.showArtifactHistory&artifactURI=" + URLEncoder.encode(location, CharSet.Utf8.toString()) + 
    			"&revision=" + URLEncoder.encode(revision, CharSet.Utf8.toString()) + REVISION_REDIRECT_POSTFIX, redirect);
    	assertContentTypeReturnsData(locationWithQS, null);
    	String locationWithQueryParam = locationWithQS + "&accept=*";
    	assertContentTypeReturnsData(locationWithQueryParam, null);
    	
    }
    
    /**
     * A reviewId on a revisioned URL switches the target to the review page and drops the history
     * postfix, with reviewId appended unencoded at the end.
     */
    public void testRevisionedRedirectionWithReviewId() throws Exception{
    	final String location =
    	    new RequirementServiceTest().createExampleRequirement("R1", getProject(),
    	                    getCurrentConfiguration());
    	trackAndDelete.add(location);

    	RestMethodObject restMethodObject = new RestMethodObject(getCurrentConfiguration());    	
    	String revisions = RevisionsServiceClient.getRevisions(location, requirementsRepository, restMethodObject);    	
    	
    	ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(revisions.getBytes("UTF-8")); //$NON-NLS-1$
    	Results results = new Results(byteArrayInputStream);
    	assertEquals(1, results.getTitles().size());
    	String locationWithQS = (String) results.getTitles().get(0);
    	String revision = locationWithQS.substring(locationWithQS.indexOf("?revision=") + "?revision=".length());
    	final String reviewId = "MY_REVIEW";
    	String locationWithReviewId = locationWithQS+"&reviewId="+reviewId;

    	String actualRedirect = assertContentTypeCausesRedirect(locationWithReviewId, HttpContentTypes.Any.getMimeType());
    	String expectedRedirect = repository.getUrlString() + REVISION_REDIRECT_FRAGMENT + URLEncoder.encode(location, CharSet.Utf8.toString()) + 
    			"&revision=" + URLEncoder.encode(location, CharSet.Utf8.toString()) + "%3Frevision%3D" + revision + "&reviewId="+reviewId;
    	assertEquals(expectedRedirect, actualRedirect);

    	assertContentTypeReturnsData(locationWithReviewId, null);
    	String locationWithQueryParam = locationWithReviewId + "&accept=*";
    	assertContentTypeReturnsData(locationWithQueryParam, null);  	

    }

    /**
     * Without a revision the review redirect carries only artifactURI and reviewId.
     */
    public void testDataRedirectionWithReviewId() throws Exception{
    	final String location =
        	    new RequirementServiceTest().createExampleRequirement("R1", getProject(),
        	                    getCurrentConfiguration());
        	trackAndDelete.add(location);
    	final String reviewId = "MY_REVIEW";
    	String locationWithReviewId = location+"?reviewId="+reviewId;
    	String actualRedirectUrl = assertContentTypeCausesRedirect(locationWithReviewId, HttpContentTypes.Any.getMimeType());
    	String expectedRedirectUrl = repository.getUrlString() + REVISION_REDIRECT_FRAGMENT + URLEncoder.encode(location, CharSet.Utf8.toString()) + 
    			 "&reviewId="+reviewId;
    	assertEquals(expectedRedirectUrl, actualRedirectUrl);
    	assertContentTypeReturnsData(locationWithReviewId, null);
    	String locationWithQueryParam = locationWithReviewId + "&accept=*";
    	assertContentTypeReturnsData(locationWithQueryParam, null);
    }

    
    /**
     * A component URL with no configuration context must redirect to the project dashboard with
     * the owning project's URI as projectURI.
     */
    public void testRedirectComponentNoGcURL() throws Exception {
    	
    	final GlobalConfigurationFixture gcFixture = new GlobalConfigurationFixture(this);
    	
    	final IVVCFixture vvc = new VVCFixture(this);
    	
    	/////////////
    	// Create Components
    	LocalContextInfo localContext = gcFixture.createProject(new ProjectDescriptor("P1_[GC]_" + System.currentTimeMillis()));    	
    	
    	IConfiguration config = vvc.getConfiguration(localContext.localConfigUrl);
    	
    	String actualRedirect = assertContentTypeCausesRedirect(config.getComponent(), HttpContentTypes.Any.getMimeType());
    	String expectedBaseUriWithFragment = repository.getUrlString() + PROJECT_DASH_REDIRECT_FRAGMENT;
    	
    	assertTrue("Correct redirect URI with fragmet", actualRedirect.startsWith(expectedBaseUriWithFragment));
    	
    	Map<String, String> queryParamsMap = paramsFromWebClientUrl(actualRedirect);
    	
    	String actualProjectParameter = queryParamsMap.get("projectURI");
    	
    	// Parameter values arrive URL-encoded in the redirect, so they are decoded before
    	// comparing.
    	assertEquals("Correct Project in redirect", localContext.projectUrl, utf8Decode(actualProjectParameter));
    	
    }

	/**
	 * With oslc_config.context on the component URL, the dashboard redirect must also carry the
	 * local configuration and the global configuration it was given.
	 */
	public void testRedirectComponentWithGcURL() throws Exception {
    	
    	final GlobalConfigurationFixture gcFixture = new GlobalConfigurationFixture(this);
    	
    	final IVVCFixture vvc = new VVCFixture(this);
    	
    	/////////////
    	// Create Components
    	LocalContextInfo localContext = gcFixture.createProject(new ProjectDescriptor("P1_[GC]_" + System.currentTimeMillis()));    	
    	
    	IConfiguration config = vvc.getConfiguration(localContext.localConfigUrl);
    	
    	/////////////
    	// Create Global Configurations
    	GlobalConfiguration gc1 = gcFixture.createGC("GC1");

    	// Set global configuration contributions
    	gc1.getContributionMembers().add(
    			new IConfiguration.Contribution(GlobalConfigurationFixture.generateUniqueContributionUrl(), localContext.localConfigUrl, "0"));
    	
    	// The instance returned by the update replaces gc1 so later reads use the server's copy.
    	gc1 = gcFixture.updateGC(gc1);    	
    	
    	String componentDataUrl = config.getComponent()
    			+ '?'
    			+ "oslc_config.context"
    			+ '='
    			+ utf8Encode(gc1.getUri());  	
    	String actualRedirect = assertContentTypeCausesRedirect(componentDataUrl, HttpContentTypes.Any.getMimeType());
    	String expectedBaseUriWithFragment = repository.getUrlString() + PROJECT_DASH_REDIRECT_FRAGMENT;
    	
    	assertTrue("Correct redirect URI with fragmet", actualRedirect.startsWith(expectedBaseUriWithFragment));
    	
    	Map<String, String> queryParamsMap = paramsFromWebClientUrl(actualRedirect);
    	
    	String actualProjectParameter = queryParamsMap.get("projectURI");
    	String actualLcParameter = queryParamsMap.get("vvc.configuration");
    	String actualGcParameter = queryParamsMap.get("oslc_config.context");
    	
    	assertEquals("Correct Project in redirect", localContext.projectUrl, utf8Decode(actualProjectParameter));
    	assertEquals("Correct LC in redirect", localContext.localConfigUrl, utf8Decode(actualLcParameter));
    	assertEquals("Correct GC in redirect", gc1.getUri(), utf8Decode(actualGcParameter));
    	
    }

	/**
	 * Splits the whole URL on '&' and then '='; the first piece includes the base URL and
	 * fragment, so its key is everything before the first '='. A parameter with no '=' maps to "",
	 * a value containing a raw '=' is cut at it, and a repeated key keeps its last value.
	 */
	private Map<String, String> paramsFromWebClientUrl(String actualRedirect) {
    	final Map<String, String> queryParamsMap = Maps.newHashMap();
    	for (final String param : actualRedirect.split("&")) {
    		String[] paramKeyValue = param.split("=");
    		if (paramKeyValue.length > 0) {
    			queryParamsMap.put(paramKeyValue[0], paramKeyValue.length > 1 ? paramKeyValue[1] : "");
    		}
    	}
    	
    	return queryParamsMap;
	}
	
    private String utf8Encode(String uri) {
    	try {
			return URLEncoder.encode(uri, CharSet.Utf8.getJavaNioCanonicalForm());
		} catch (UnsupportedEncodingException e) {
			// Throwables.propagate rethrows the checked exception as unchecked, so callers need no
			// throws clause for it.
			throw Throwables.propagate(e);
		}
    }

    private String utf8Decode(String uri) {
    	try {
			return URLDecoder.decode(uri, CharSet.Utf8.getJavaNioCanonicalForm());
		} catch (UnsupportedEncodingException e) {
			throw Throwables.propagate(e);
		}
    }

    
    /**
     * Sets the Accept header only when a type is given, then requires a 302 with a Location header
     * and returns that header for exact comparison by the caller.
     */
    private String assertContentTypeCausesRedirect(String location, String acceptContentType) throws IOException {
    	RestMethodObject restMethodObject = new RestMethodObject(getCurrentConfiguration());
    	if (acceptContentType != null)
    		restMethodObject.getRequestHeaderAttributes().put("Accept",
                acceptContentType);
    	ResourceServiceClient.getResource(location, repository,
                restMethodObject);
    	assertEquals(302, restMethodObject.getResponseCode());

    	String locationHeaderValue = (String)restMethodObject.getResponseHeaderAttributes().get("Location");
    	assertNotNull(locationHeaderValue);

    	// The encoded form "%3F" marks a query string carried inside an encoded parameter value.
    	String escapedQMark = URLEncoder.encode("?", "UTF-8");
    	
    	// Revision redirects legitimately contain an encoded '?', so only non-revision redirects
    	// are checked. Split drops trailing empty pieces, so a Location ending in "%3F" still
    	// gives length 1, and the second assertion catches that case.
    	if (locationHeaderValue != null && !locationHeaderValue.contains("revision=")){
    		String[] locationQueryStringSplit = locationHeaderValue.split(escapedQMark);
    		assertEquals(1, locationQueryStringSplit.length);
    		assertEquals(locationHeaderValue, locationQueryStringSplit[0]);
    	}
    	return locationHeaderValue;
    }    

    
    /**
     * No Accept header is set, so this checks the plain data response and expects 200 with no
     * redirect.
     */
    private void assertContentTypeReturnsData(String location, String acceptContentType) throws IOException {
    	RestMethodObject restMethodObject = new RestMethodObject(getCurrentConfiguration());
    	ResourceServiceClient.getResource(location, repository,
                restMethodObject);
    	assertEquals(200, restMethodObject.getResponseCode());
    }    
}
