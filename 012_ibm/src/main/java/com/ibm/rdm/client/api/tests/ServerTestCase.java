/*
 * Drives a requirements server over REST for integration tests and asserts on its replies, as a
 * base class that tests extend. Most helpers build a RestMethodObject or header map, set the
 * owning project context (getProject() unless the caller supplies one), call a service client,
 * assert the expected HTTP status and return the Location header or the response. Folder creation
 * registers the new folder in trackAndDelete, and the folder, tag and tagging helpers pass the
 * server's X-Last-Modified-XSD stamp to think before returning. The type helpers chain their
 * steps: an attribute type is created, then a definition over it, then an object type listing
 * those definitions. The static repository and requirementsRepository fields hold the shared
 * connection; switchToUser swaps them and switchToDefaultUser puts the saved pair back.
 */
package com.ibm.rdm.client.api.tests;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.BaselineServiceClient;
import com.ibm.rdm.client.api.ClientFactory;
import com.ibm.rdm.client.api.ClientResource;
import com.ibm.rdm.client.api.FolderServiceClient;
import com.ibm.rdm.client.api.IClientResource;
import com.ibm.rdm.client.api.IRequirementsRepository;
import com.ibm.rdm.client.api.Project;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.Repository;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.TagServiceClient;
import com.ibm.rdm.client.api.comments.ClientComments;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.fixture.BaselineFixture;
import com.ibm.rdm.client.api.tests.fixture.IResourceFixture;
import com.ibm.rdm.client.api.tests.fixture.ResourceFixture;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
import com.ibm.rdm.client.api.tests.util.TestProjectTypeSystem;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.comment.CommentEntry;
import com.ibm.rdm.fronting.server.common.discovery.JFSProjectAreaResource;
import com.ibm.rdm.fronting.server.common.discovery.JFSRoleResource;
import com.ibm.rdm.fronting.server.common.discovery.SAXJfsProjectAreaResourceHandler;
import com.ibm.rdm.fronting.server.common.discovery.SAXJfsRoleResourceHandler;
import com.ibm.rdm.fronting.server.common.folder.ContainedResource;
import com.ibm.rdm.fronting.server.common.folder.ContainedResources;
import com.ibm.rdm.fronting.server.common.folder.Folder;
import com.ibm.rdm.fronting.server.common.folder.Parent;
import com.ibm.rdm.fronting.server.common.jena.core.OSLCModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMWrapperResource;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.QueryResultsParser;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.tag.Scope;
import com.ibm.rdm.fronting.server.common.tag.Tag;
import com.ibm.rdm.fronting.server.common.tag.TaggedResource;
import com.ibm.rdm.fronting.server.common.tag.TaggedResources;
import com.ibm.rdm.fronting.server.common.types.AttributeDefinition;
import com.ibm.rdm.fronting.server.common.types.AttributeType;
import com.ibm.rdm.fronting.server.common.types.ListItem;
import com.ibm.rdm.fronting.server.common.types.ObjectType;
import com.ibm.rdm.fronting.server.common.util.DateFormatUtil;
import com.ibm.rdm.fronting.server.common.util.RdfXmlConv;
import com.ibm.rdm.fronting.server.common.util.RelativeUriUtil;
import com.ibm.rdm.fronting.server.common.util.SAXParserUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLDocumentBuilderUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.util.Formatter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.SAXParser;

import org.apache.commons.io.IOUtils;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ServerTestCase extends ServerSetupTestCase {
	/**
	 * Default content types for the upload helpers; createResource(String, String) falls back to
	 * XML_CONTENT_TYPE when no type is given.
	 */
	public static final String XML_CONTENT_TYPE = "application/xml";
	public static final String RDF_CONTENT_TYPE = "application/rdf+xml";
	
	public static enum HttpMethod {GET, HEAD, POST, PUT, DELETE} 
 
    static {
        //use the commons-logging SimpleLog implementation
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
    }
    
    public ServerTestCase() {
    }

    public ServerTestCase(String name) {
        super(name);
    }

    /**
     * Empty hooks that a subclass may override.
     */
    protected void stopPerformanceCounters() {}

    protected void startPerformanceCounters() {}

    /**
     * Passes when any result binds the variable named "resource" to exactly this URI.
     */
    protected static void assertResultFound(String location, QueryResults queryResults) {
    	assertResultFound(location, queryResults, "resource");
    }
    

    /**
     * Scans the results for a binding named varName whose URI equals location by string equality
     * and stops at the first match. An empty result list fails. Example: results binding .../r1
     * and .../r2 pass for location .../r2 and fail for .../r3.
     */
    protected static void assertResultFound(String location, QueryResults queryResults, String varName) {
        boolean found = false;
        List<Result> results = queryResults.getResults();
        for (Result result : results) {
            Binding b = result.getBindingByName(varName);
            if ((b != null) && (b.getUri() != null)
                    && b.getUri().equals(location)) {
                found = true;
                break;
            }
        }
        assertTrue(found);
    }

    /**
     * Inverse of assertResultFound for the "resource" binding: fails if any result binds it to
     * location, and passes on an empty result list.
     */
    protected void assertResultNotFound(String location, QueryResults queryResults) {
        boolean found = false;
        List<Result> results = queryResults.getResults();
        for (Result result : results) {
            Binding b = result.getBindingByName("resource");
            if ((b != null) && (b.getUri() != null)
                    && b.getUri().equals(location)) {
                found = true;
                break;
            }
        }
        assertFalse(found);
    }


    /**
     * Compares two xsd:time strings as instants. Both null passes; exactly one null fails, because
     * the non-null side is then asserted to be null.
     */
    protected void assertXsdTimesEqual(String t1, String t2) {
    	if (t1 == null) {
    		assertNull(t2);
    		return;
    	}
    	if (t2 == null) {
    		assertNull(t1);
    		return;
    	}
    	// A fixed calendar date is prefixed so that a time-only value parses as a full
    	// xsd:dateTime, and equality is then on epoch milliseconds. Example: "10:00:00Z" and
    	// "12:00:00+02:00" compare equal. An unparsable string throws from parse rather than
    	// failing the assertion.
    	long ms1 = ((XSDDateTime)XSDDatatype.XSDdateTime.parse("2012-09-28T" + t1)).asCalendar().getTimeInMillis();
    	long ms2 = ((XSDDateTime)XSDDatatype.XSDdateTime.parse("2012-09-28T" + t2)).asCalendar().getTimeInMillis();
    	assertEquals("Expected '" + t1 + "' and '" + t2 + "' to be equal", ms1, ms2);
    }
    
    /**
     * Same null rules as assertXsdTimesEqual, but both strings must already be full xsd:dateTime
     * values. Different zone offsets for the same instant compare equal, since only epoch
     * milliseconds are compared.
     */
    protected void assertXsdDateTimesEqual(String dt1, String dt2) {
    	if (dt1 == null) {
    		assertNull(dt2);
    		return;
    	}
    	if (dt2 == null) {
    		assertNull(dt1);
    		return;
    	}
    	long ms1 = ((XSDDateTime)XSDDatatype.XSDdateTime.parse(dt1)).asCalendar().getTimeInMillis();
    	long ms2 = ((XSDDateTime)XSDDatatype.XSDdateTime.parse(dt2)).asCalendar().getTimeInMillis();
    	assertEquals("Expected '" + dt1 + "' and '" + dt2 + "' to be equal", ms1, ms2);
    }

    /**
     * GETs url through the shared requirements repository, asserting HTTP 200, and hands back the
     * body stream for the caller to read. doGetResource below behaves identically.
     */
    public static InputStream getResource(String url) throws Exception {
        RestResponse response = getResourceResponse(url);
        return response.getStream();
    }

    public static InputStream doGetResource(String url) throws Exception {
        RestResponse response = getResourceResponse(url);
        return response.getStream();
    }

   /**
    * Returns the URL of the ReqIF import or export service, or null for any other service name.
    * 
    * @param serviceName
    */
    @Deprecated
    public String getServiceUrlFromRootServices(String serviceName) throws Exception {
        // Both URLs are formed by appending a fixed path to repository.getUrlString(); no request
        // is sent.
        if (serviceName.equals("reqif-import")) {
            return repository.getUrlString() + "reqif/import";
        }

        if (serviceName.equals("reqif-export")) {
            return repository.getUrlString() + "reqif/export";
        }
        return null;
    }

    //test that str contains prefix , then a value then suffix and return the value
    public String getStringInBetween(String str, String prefix, String postFix) {
    	// Finds the first prefix, then the first postFix after it, and returns the text between
    	// them, or null when either is missing. Example: str "a[xyz]b", prefix "[", postFix "]":
    	// prefixIndex is 1, the search starts at 2 and finds "]" at 5, and substring(2, 5) is
    	// "xyz". The input "[]" yields the empty string.
    	String inBetweenString = null;
        int prefixIndex = str.indexOf(prefix);
        if (prefixIndex > -1) {
        	// Searching only past the end of the prefix keeps a postFix that lies before or inside
        	// the prefix from matching.
        	int lastIndex = str.indexOf(postFix, prefixIndex + prefix.length());
        	if (lastIndex > -1) {
     			inBetweenString = str.substring(prefixIndex + prefix.length(), lastIndex);
        	}
        }
        return inBetweenString;
    }

    /**
     * GETs url on the given repository, adding If-Modified-Since only when a value is given. An
     * expectedStatus of -1 disables the status check; any other value must match the response
     * code.
     */
    public static RestResponse getResourceResponse(IRequirementsRepository repository, String url, int expectedStatus,
            String ifModifiedSince) throws Exception {
        Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
        if (ifModifiedSince != null) {
            requestHeaderAttributes.put("If-Modified-Since", ifModifiedSince);
        }
        RRCRestClient client = new RRCRestClient();
        RestResponse response = client.performGet(repository, url, requestHeaderAttributes);

        // On an unexpected status other than 304, the status text and body are printed before the
        // assertion below fails. Printing reads the body stream, but this branch only runs when
        // the test is about to fail anyway. A 304 mismatch is not printed, yet still fails the
        // assertion.
        if (expectedStatus != -1 && expectedStatus != response.getResponseCode() && 304 != response.getResponseCode()) {
            System.out.println(response.getStatusText());
            System.out.println(inputStreamToString(response.getStream()));
        }

        if (expectedStatus != -1) {
            assertEquals(expectedStatus, response.getResponseCode());
        }
        return response;
    }

    /**
     * Unlike getResourceResponse, performs no status check and passes the caller's header map
     * straight to the client.
     */
    public static RestResponse getPrivateResourceResponse(String url, Map<String, String> requestHeaderAttributes) throws Exception {
        RRCRestClient client = new RRCRestClient();
        RestResponse response = client.performGet(repository, url, requestHeaderAttributes);
        return response;
    }

    /**
     * POSTs contents as given without checking the status; the caller inspects the returned
     * response.
     */
    public static RestResponse postPrivateResourceResponse(String url, InputStream contents, String contentType, Map<String, String> requestHeaderAttributes) throws Exception {
        RRCRestClient client = new RRCRestClient();
        RestResponse response = client.performPost(repository, url, contents, contentType, requestHeaderAttributes);
        return response;
    }


    /**
     * Delegates to the repository-taking overload with the shared requirementsRepository.
     */
    public static RestResponse getResourceResponse(String url, int expectedStatus, String ifModifiedSince) throws Exception {
        return getResourceResponse(requirementsRepository, url, expectedStatus, ifModifiedSince);
    }

    /**
     * Conditional GET that sends ifModifiedSince in the X-If-Modified-Since-XSD header rather than
     * the standard If-Modified-Since. An expectedStatus of -1 skips both the diagnostic printing
     * and the assertion.
     */
    public static RestResponse getResourceResponseXSD(String url, int expectedStatus, String ifModifiedSince) throws Exception {
        Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
        if (ifModifiedSince != null) {
            requestHeaderAttributes.put("X-If-Modified-Since-XSD", ifModifiedSince);
        }
        RRCRestClient client = new RRCRestClient();
        RestResponse response = client.performGet(requirementsRepository, url, requestHeaderAttributes);
        if (expectedStatus != -1) {
            if (expectedStatus != response.getResponseCode() && 304 != response.getResponseCode()) {
                System.out.println(response.getStatusText());
                System.out.println(inputStreamToString(response.getStream()));
            }

            assertEquals(expectedStatus, response.getResponseCode());
        }
        return response;
    }


    public static RestResponse getResourceResponse(String url, int expectedStatus) throws Exception {
        return getResourceResponse(url, expectedStatus, null);
    }

    /**
     * Plain GET with no conditional header, asserting HTTP 200.
     */
    public static RestResponse getResourceResponse(String url) throws Exception {
        return getResourceResponse(url, HttpURLConnection.HTTP_OK);
    }

    public void updateResource(String url, String content, String contentType) throws Exception {
        updateResource(url, content, contentType, null);
    }

    /**
     * PUTs content, sending eTag as If-Match when it is given, and asserts HTTP 200. The failure
     * message is built before assertEquals runs, so the response body is read on every call,
     * including successful ones.
     */
    public void updateResource(String url, String content, String contentType, String eTag) throws Exception {
        RestResponse response = updateResourceInternal(url, content, contentType, eTag);
        assertEquals(String.format("Failed to update resource: url=<%s>, responsePayload=<%s>", url, IOUtils.toString(response.getStream())), HttpURLConnection.HTTP_OK, response.getResponseCode());
    }


    /**
     * Same PUT as updateResource, but the response is returned without checking its status.
     */
    public RestResponse updateResourceWithResponse(String url, String content, String contentType, String eTag) throws Exception {
        RestResponse response = updateResourceInternal(url, content, contentType, eTag);
        return response;
    }


    public ClientResource createResource(String resourceXML, String parentFolderUri) throws Exception {
        // Default the resource content type as XML
    	return createResource(resourceXML, XML_CONTENT_TYPE, parentFolderUri);
    }

    /**
     * The XML text is encoded as UTF-8 bytes before upload.
     */
    public ClientResource createResource(String resourceXML, String contentType, String parentFolderUri) throws Exception {
    	return createResource(resourceXML.getBytes("UTF-8"), contentType, parentFolderUri);
    }

    // Create a resource from the passed byte data and return a Client wrapper object
    public ClientResource createResource(byte[] resourceBytes, String contentType,
            String parentFolderUri) throws Exception {
    	return createResource(resourceBytes, contentType, parentFolderUri, null);
    }


    /**
     * Creates the resource in the named project (the current project when null) and asserts HTTP
     * 201 and a non-null URL. It then adds the resource to parentFolderUri, which
     * moveResourceToFolder resolves to that project's root folder when null, and asserts HTTP 200
     * for the move.
     */
    public ClientResource createResource(byte[] resourceBytes, String contentType,
            String parentFolderUri, String projectName) throws Exception {
        if (projectName == null) {
    		projectName = getProjectPojo().getName();
    	}
        IClientResource clientResource = ClientFactory.INSTANCE.createClientResource(repository, null, resourceBytes,
                contentType, projectName);
        assertEquals(HttpURLConnection.HTTP_CREATED, clientResource.create());
        assertNotNull(clientResource.getResourceUrl());
        String projectUrl = repository.getProject(projectName).getUrl();
        // The project URL is looked up from the project name, so the folder move runs in the same
        // project context as the creation.
        assertEquals(HttpURLConnection.HTTP_OK, moveResourceToFolder(clientResource.getResourceUrl(), parentFolderUri, projectUrl));
        return (ClientResource) clientResource;
    }

    // Create a resource from the passed byte data and return a Client wrapper object.  Don't add this to a
    // folder.
    public ClientResource createResourceNoMove(byte[] resourceBytes, String contentType) throws Exception {
        return createResourceNoMove(resourceBytes, contentType, null);
    }

    /**
     * Same creation and assertions as createResource, without the folder step.
     */
    public ClientResource createResourceNoMove(byte[] resourceBytes, String contentType,
            String projectName) throws Exception {
        if (projectName == null) {
    		projectName = getProjectPojo().getName();
    	}
        IClientResource clientResource = ClientFactory.INSTANCE.createClientResource(repository, null, resourceBytes,
                contentType, projectName);
        assertEquals(HttpURLConnection.HTTP_CREATED, clientResource.create());
        assertNotNull(clientResource.getResourceUrl());
        return (ClientResource) clientResource;
    }

    // Create a fixture resource at the binary resource URL, move it to the folder and return the response object
    public RestMethodObject createResourceAndReturnRMO(String parentFolderUri, String projectUrl) throws Exception {
        return createResourceAndReturnRMO(repository.getBinaryResourceUrl(), parentFolderUri, projectUrl);
    }

    // Create a fixture resource, move it to the folder and return the response object
    public RestMethodObject createResourceAndReturnRMO(String serviceFrontingUrl, String parentFolderUri, String projectUrl) throws Exception {
        // The content comes from ResourceFixture and is posted as RDF/XML with projectUrl as the
        // resource context. The returned RestMethodObject keeps the creation response headers,
        // because the folder move uses its own object.
        IResourceFixture fixture = new ResourceFixture(this);
        String xml = fixture.createResourceContent();
        
        RestMethodObject restMethodObject = new RestMethodObject();
        restMethodObject.setResourceContext(projectUrl);
        ResourceServiceClient.createResource(serviceFrontingUrl, xml.getBytes(CharSet.Utf8.getJavaNioCanonicalForm()),
            "application/rdf+xml", null, repository, restMethodObject);
        assertEquals(HttpURLConnection.HTTP_CREATED, restMethodObject.getResponseCode());
        // A missing Location header fails here, before any folder move is attempted.
        String resourceUrl = (String) restMethodObject.getResponseHeaderAttributes().get("Location");
        assertNotNull(resourceUrl);
        assertEquals(HttpURLConnection.HTTP_OK, moveResourceToFolder(resourceUrl, parentFolderUri, projectUrl));
        return restMethodObject;
    }


    /**
     * Wraps the single URL in a ContainedResources list and adds it to the folder; a null folder
     * means the root folder of the current project. The context comes from
     * setResourceContextHeader, which sets getProject() unless an owning-context header is already
     * present. Returns the raw status code for the caller to assert.
     */
    public int moveResourceToFolder(String resourceUrl, String folderUrl) throws Exception {
    	ContainedResources containedResources = new ContainedResources();
    	ContainedResource containedResource = new ContainedResource();
    	containedResource.setResource(resourceUrl);
    	containedResources.getContainedResource().add(containedResource);
    	RestMethodObject restMethodObject = new RestMethodObject();
    	if (folderUrl == null) {
    		folderUrl = getRootFolder(ServerSetupTestCase.repository);
    	}
    	setResourceContextHeader(restMethodObject);
		FolderServiceClient.addContainedResources(folderUrl, containedResources, requirementsRepository, restMethodObject);
    	return restMethodObject.getResponseCode();
    }

    /**
     * A null projectUrl means getProject(), and a null folder is resolved to that project's root
     * folder, so the lookup and the add run in one project context.
     */
    public int moveResourceToFolder(String resourceUrl, String folderUrl, String projectUrl) throws Exception {
        if (projectUrl == null) {
    		projectUrl = getProject();
    	}
    	ContainedResources containedResources = new ContainedResources();
    	ContainedResource containedResource = new ContainedResource();
    	containedResource.setResource(resourceUrl);
    	containedResources.getContainedResource().add(containedResource);
    	RestMethodObject restMethodObject = new RestMethodObject();
    	if (folderUrl == null) {
    		folderUrl = getRootFolder(ServerSetupTestCase.repository, projectUrl);
    	}
    	restMethodObject.setResourceContext(projectUrl);
		FolderServiceClient.addContainedResources(folderUrl, containedResources, requirementsRepository, restMethodObject);
    	return restMethodObject.getResponseCode();
    }

    /**
     * POSTs with the slug sent as the Name header and returns the Location header, which is null
     * if the server sent none. The status check inside runs before the header is read.
     */
    public String postResource(String url, String content, String contentType, String slug,
            int expectedResponseCode) throws Exception {
        RestResponse response = postResourceReturnResponse(url, content, contentType, slug, expectedResponseCode);
        Map<String, String> responseHeaderAttributes = response.getResponseHeaders();
        return responseHeaderAttributes.get("Location");
    }

    /**
     * Extra headers in atts are merged into the request; see doPostResourceBytesReturnResponse for
     * which defaults they can replace.
     */
    public String postResource(String url, String content, String contentType, String slug,
            int expectedResponseCode, Map<String, String> atts) throws Exception {
        RestResponse response = doPostResourceBytesReturnResponse(requirementsRepository, url, content.getBytes("UTF-8"), contentType, slug, getProject(), expectedResponseCode, true, true, atts);
        Map<String, String> responseHeaderAttributes = response.getResponseHeaders();
        return responseHeaderAttributes.get("Location");
    }

    /**
     * Sends a multipart upload through performDojoStylePost with the test user id header. Caller
     * headers are copied next and the owning-context header is written last, so it holds
     * getProject() whatever the caller passed.
     */
    public RestResponse postDojoStyle(String url, String fileName, byte[] content,
    		String contentType, Map<String, String> headers) throws Exception {
        RRCRestClient client = new RRCRestClient(true);
        HashMap<String, String> requestHeaderAttributes = new HashMap<String, String>();
        requestHeaderAttributes.put("X-com-ibm-team-userid", testProperties.getUser());
        if (headers != null) {
        	for (String key : headers.keySet()) {
	            requestHeaderAttributes.put(key, headers.get(key));
        	}
        }
        requestHeaderAttributes.put("net.galbenia.jfs.owning-context", getProject());
		return client.performDojoStylePost(repository, url, fileName, content, contentType, requestHeaderAttributes);
    }

    /**
     * The content is encoded as UTF-8; a null projectUrl becomes getProject() in
     * postResourceBytesReturnResponse.
     */
    public RestResponse postResourceWithProjectContextReturnResponse(String url, String content, String contentType, String slug, String projectUrl,
            int expectedResponseCode) throws Exception {
        byte[] contentBytes = content.getBytes(CharSet.Utf8.toString());
        return postResourceBytesReturnResponse(url, contentBytes, contentType, slug, projectUrl, expectedResponseCode, true);
    }

    public RestResponse postResourceReturnResponse(String url, String content, String contentType, String slug,
            int expectedResponseCode) throws Exception {
        return postResourceWithProjectContextReturnResponse(url, content, contentType, slug, null, expectedResponseCode);
    }

    /**
     * ensureProjectContext decides whether the owning-context header is sent at all.
     */
    public RestResponse postResourceBytesReturnResponse(String url, byte[] bytes, String contentType, String slug,
            String projectUrl, int expectedResponseCode, boolean ensureProjectContext) throws Exception {
        return doPostResourceBytesReturnResponse(requirementsRepository, url, bytes, contentType, slug, projectUrl == null ? getProject() : projectUrl, expectedResponseCode, ensureProjectContext);
    }

    public static RestResponse doPostResourceBytesReturnResponse(IRequirementsRepository requirementsRepository, String url, byte[] bytes,
            String contentType, String slug, String projectUrl, int expectedResponseCode, boolean ensureProjectContext) throws Exception {
    	return doPostResourceBytesReturnResponse(requirementsRepository, url, bytes, contentType, slug,
                projectUrl, expectedResponseCode, ensureProjectContext, true);
    }

    public static RestResponse doPostResourceBytesReturnResponse(IRequirementsRepository requirementsRepository, String url, byte[] bytes,
                                                          String contentType, String slug, String projectUrl, int expectedResponseCode, boolean ensureProjectContext, boolean privateHeader) throws Exception {
        return doPostResourceBytesReturnResponse(requirementsRepository, url, bytes, contentType, slug, projectUrl, expectedResponseCode, ensureProjectContext, privateHeader, null);
    }


    /**
     * Builds the header map in a fixed order, so later writes win. Content-Type, user id and
     * Referer go in first, and the caller's atts can replace them. Owning-context follows when
     * ensureProjectContext is set, and Name follows when slug is non-null, so atts cannot override
     * those two. privateHeader goes to the RRCRestClient constructor.
     */
    public static RestResponse doPostResourceBytesReturnResponse(IRequirementsRepository requirementsRepository, String url, byte[] bytes,
            String contentType, String slug, String projectUrl, int expectedResponseCode, boolean ensureProjectContext, boolean privateHeader, Map<String, String> atts) throws Exception {
        RRCRestClient client = new RRCRestClient(privateHeader);
        Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
        requestHeaderAttributes.put("Content-Type", contentType);
        requestHeaderAttributes.put("X-com-ibm-team-userid", testProperties.getUser());
        requestHeaderAttributes.put("Referer", url);
        if (atts != null) {
        	for (String key : atts.keySet()) {
	            requestHeaderAttributes.put(key, atts.get(key));
        	}
        }

        if (ensureProjectContext) {
            requestHeaderAttributes.put("net.galbenia.jfs.owning-context", projectUrl);
        }
        if (slug != null) {
            requestHeaderAttributes.put("Name", slug);
        }
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        RestResponse response = client.performPost(requirementsRepository, url, inputStream, contentType, requestHeaderAttributes);
        // An expectedResponseCode below zero (callers pass -1) skips the check. On a mismatch, the
        // response body is read and used as the failure message.
        if (expectedResponseCode > -1 && expectedResponseCode != response.getResponseCode()) {
            failNotEquals(getErrorText(response), expectedResponseCode, response.getResponseCode());
        }
        return response;
    }
    
    /**
     * Reads the whole body, which consumes the response stream.
     */
    private static String getErrorText(RestResponse response) throws IOException {
    	return StreamUtil.readStream(response.getStream());
    }
    
    public void headResource(String url) throws Exception {
        headResource(url, HttpURLConnection.HTTP_OK);
    }

    /**
     * HEAD with no extra headers; only the status code is checked, and the response is discarded.
     */
    public void headResource(String url, int expectedStatusCode) throws Exception {
        RRCRestClient client = new RRCRestClient();
        RestResponse response = client.performHead(requirementsRepository, url, null);
        assertEquals(expectedStatusCode, response.getResponseCode());
    }

    /**
     * Same HEAD, but asserts 200 and returns the response so the caller can read its headers.
     */
    public RestResponse headResourceResponse(String url) throws Exception {
        RRCRestClient client = new RRCRestClient();
        RestResponse response = client.performHead(requirementsRepository, url, null);
        assertEquals(HttpURLConnection.HTTP_OK, response.getResponseCode());
        return response;
    }

    /**
     * The default POST expects HTTP 201 Created.
     */
    public String postResource(String url, String content, String contentType, String slug) throws Exception {
        return postResource(url, content, contentType, slug, HttpURLConnection.HTTP_CREATED);
    }

    public RestResponse updateResourceInternal(String url, String content, String contentType, String eTag) throws Exception {
    	return updateResourceInternal(url, content, contentType, eTag, null);
    }

    /**
     * Builds the PUT headers in requestHeaderAttributes, creating a new map when it is null. A
     * caller's map is changed in place: If-Match (when eTag is given) and Content-Type are always
     * overwritten. Owning-context is added only when absent, so a caller can target another
     * project. The body is sent as UTF-8.
     */
    public RestResponse updateResourceInternal(String url, String content, String contentType, String eTag,
    		Map<String, String>requestHeaderAttributes)
    		throws UnsupportedEncodingException, IOException {
    	if (requestHeaderAttributes == null) {
    		requestHeaderAttributes = new HashMap<String, String>();
    	}
        RRCRestClient client = new RRCRestClient();
        if (eTag != null) {
            requestHeaderAttributes.put("If-Match", eTag);
        }
        requestHeaderAttributes.put("Content-Type", contentType);
        byte[] bytes = content.getBytes(CharSet.Utf8.toString());
        if (!requestHeaderAttributes.containsKey("net.galbenia.jfs.owning-context")) {
            requestHeaderAttributes.put("net.galbenia.jfs.owning-context", getProject());
        }
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        RestResponse response = client.performPut(requirementsRepository, url, inputStream, contentType, requestHeaderAttributes);
        return response;
    }


    protected String createFolder(String parentFolder, String name) throws Exception {
    	return createFolder(parentFolder, name, null);
    }
    
    protected String createFolderAndContainedResources(List<String> resources) {
    	return createFolderAndContainedResources(resources, null);
    }

    /**
     * Creates a folder named with the current time in milliseconds under the project root,
     * registers it for deletion and fills it with the given resource URLs. An exception from
     * createFolder is printed and swallowed, which leaves folderLocation null for the calls that
     * follow.
     */
    protected String createFolderAndContainedResources(List<String> resources, String projectUrl) {
    	if (projectUrl == null) {
    		projectUrl = getProject();
    	}
    	String folderLocation = null;
		try {
			folderLocation = createFolder(null, String.valueOf(System.currentTimeMillis()), projectUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		trackAndDelete.add(folderLocation);
		return addContainedResources(resources, folderLocation, projectUrl);
    }

    /**
     * Same as createFolderAndContainedResources with a folder name chosen by the caller. Here a
     * null projectUrl means the repository's first project, not getProject().
     */
    protected String createFolderWithNameAndContainedResources(List<String> resources, String projectUrl, String folderName) {
    	if (projectUrl == null) {
    		projectUrl = repository.getProjects()[0].getUrl();
    	}
    	String folderLocation = null;
		try {
			folderLocation = createFolder(null, folderName, projectUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		trackAndDelete.add(folderLocation);
		return addContainedResources(resources, folderLocation, projectUrl);
    }

    public String addContainedResources(List<String> resources, String folderLocation) {
    	return addContainedResources(resources, folderLocation, null);    	
    }
    
    /**
     * A null projectUrl means getProject(). Delegates to the static form with the shared
     * repository and think enabled.
     */
    public String addContainedResources(List<String> resources, String folderLocation, String projectUrl) {
    	if (projectUrl == null) {
    		projectUrl = getProject();
    	}
    	return addContainedResources(resources, folderLocation, projectUrl, repository);    	
    }

    public static String addContainedResources(List<String> resources, String folderLocation, String projectUrl, Repository repository) {
    	return addContainedResources(resources, folderLocation, projectUrl, repository, true);
    }

    /**
     * Adds all resource URLs to the folder in one request, with projectUrl as the context, and
     * returns folderLocation unchanged. When thinkEnabled is true and the reply carries
     * X-Last-Modified-XSD, that stamp is passed to think with the shared
     * ServerSetupTestCase.repository rather than the repository argument. The response code is not
     * asserted.
     */
    public static String addContainedResources(List<String> resources, String folderLocation, String projectUrl, Repository repository, boolean thinkEnabled) {
    	ContainedResources containedResources = new ContainedResources();
    	for (String resource : resources) {
	    	ContainedResource containedResource = new ContainedResource();
	    	containedResource.setResource(resource);
	    	containedResources.getContainedResource().add(containedResource);
    	}
    	RestMethodObject restMethodObject = new RestMethodObject();
    	restMethodObject.setResourceContext(projectUrl);
		FolderServiceClient.addContainedResources(folderLocation, containedResources, repository, restMethodObject);
		String xLastModified = (String) restMethodObject.getResponseHeaderAttributes().get("X-Last-Modified-XSD");
		if (xLastModified != null && thinkEnabled) {
			think(xLastModified, false, ServerSetupTestCase.repository);
		}
		return folderLocation;
    }

    /**
     * Don't use this method as is unless you know why you're creating a folder somewhere other than the project root;
     * go with the simpler createFolder(String), unless you need the folder to be a child of something.
     * @param parentFolder
     * @param name
     * @param projectUrl
     */
    public final String createFolder(String parentFolder, String name, String projectUrl) throws Exception {
    	return createFolder(parentFolder, name, projectUrl, null);
    }

    /**
     * Creates a folder whose title and description are both name. A null projectUrl becomes
     * getProject(), and a null parentFolder becomes that project's root folder. The parent URL is
     * rewritten relative to SAMPLE_FOLDER_URL before it goes into the Folder body. Asserts 201,
     * records the Location in trackAndDelete and passes X-Last-Modified-XSD to think before
     * returning the folder URL.
     */
    public final String createFolder(String parentFolder, String name, String projectUrl, String processArea) throws Exception {
    	if (projectUrl == null) {
    		projectUrl = getProject();
    	}
        if (parentFolder == null) {
        	parentFolder = getRootFolder(repository, projectUrl);
        }
        parentFolder = RelativeUriUtil.getRelativeUri(parentFolder, SAMPLE_FOLDER_URL);

        Folder folder = new Folder();
        folder.setTitle(name);
        folder.setDescription(name);
        Parent parent = new Parent();
        parent.setResource(parentFolder);
        folder.setParent(parent);
        folder.setProcessArea(processArea);
        RestMethodObject restMethodObject = new RestMethodObject();
        // projectUrl can be null here only if getProject() returned null above;
        // setResourceContextHeader then tries getProject() again.
        if (projectUrl == null) {
        	setResourceContextHeader(restMethodObject);
        } else {
        	restMethodObject.setResourceContext(projectUrl);
        }
     	FolderServiceClient.createFolder(folder, requirementsRepository, restMethodObject);
        assertEquals(HttpURLConnection.HTTP_CREATED, restMethodObject.getResponseCode());
        String location = (String)restMethodObject.getResponseHeaderAttributes().get(
            "Location");
        // The folder is registered for cleanup right after the 201 check, before its URL reaches
        // the caller.
        trackAndDelete.add(location);
		think((String)restMethodObject.getResponseHeaderAttributes().get("X-Last-Modified-XSD"));
        return location;
    }

    /**
     * The name is the current time in milliseconds, so two calls within the same millisecond
     * produce the same title.
     */
    public final String createFolder(String parentFolder) throws Exception {
    	String name = String.valueOf(System.currentTimeMillis());
    	return createFolder(parentFolder, name, null);
    }

    /**
     * Public scope in the current project.
     */
    protected final String createTag(String name, String description) 
    throws IOException	{
		return createTag(name, description, Scope.PUBLIC, getProject());
	}

	public final String createTag(String name, String description, Scope scope)
		throws IOException {
		return createTag(name, description, scope, getProject());
	}
	
	protected final String createTag(String name, String description, Scope scope, String projectUrl)
	throws IOException {
		return createTag(name, description, scope, projectUrl, requirementsRepository);
	}
	
	/**
	 * Static core of the tag helpers. A null projectUrl sends the repository's first project as
	 * the context, through the static setResourceContextHeader. Asserts 201, passes
	 * X-Last-Modified-XSD to think and returns the Location URL.
	 */
	public static String createTag(String name, String description, Scope scope, String projectUrl, IRequirementsRepository requirementsRepo)   
	throws IOException {
	    Tag tagPojo = new Tag();
	    tagPojo.setTitle(name);
	    tagPojo.setDescription(description);
	    tagPojo.setScope(scope);
	    RestMethodObject restMethodObject = new RestMethodObject();
	    if (projectUrl == null) {
	    	setResourceContextHeader(restMethodObject, projectUrl);
	    } else {
	    	restMethodObject.setResourceContext(projectUrl);
	    }
	    TagServiceClient.createTag(tagPojo, requirementsRepo, restMethodObject);
	    assertEquals(HttpURLConnection.HTTP_CREATED, restMethodObject.getResponseCode());
	    String location = (String) restMethodObject.getResponseHeaderAttributes().get("Location");
	    String xLastModifiedXSD = (String) restMethodObject.getResponseHeaderAttributes().get("X-Last-Modified-XSD");
	    think(xLastModifiedXSD, false, repository);
	    return location;
	}

	/**
	 * Same steps as createTag, but returns the RestMethodObject so the caller can read its
	 * Location and timestamp headers, for example as input to
	 * createBaselineBasedOnPreviousResponse. Here a null projectUrl means getProject(), not the
	 * first project.
	 */
	protected final RestMethodObject createTagAndReturnRMO(String name, String description, Scope scope, String projectUrl)
	throws IOException {
	    Tag tagPojo = new Tag();
	    tagPojo.setTitle(name);
	    tagPojo.setDescription(description);
	    tagPojo.setScope(scope);
	    RestMethodObject restMethodObject = new RestMethodObject();
	    if (projectUrl == null) {
	    	setResourceContextHeader(restMethodObject);
	    } else {
	    	restMethodObject.setResourceContext(projectUrl);
	    }
	    TagServiceClient.createTag(tagPojo, requirementsRepository, restMethodObject);
	    assertEquals(HttpURLConnection.HTTP_CREATED, restMethodObject.getResponseCode());
	    String xLastModifiedXSD = (String) restMethodObject.getResponseHeaderAttributes().get("X-Last-Modified-XSD");
	    think(xLastModifiedXSD, false, repository);
	    return restMethodObject;
	}

	/**
	 * Uses the caller's RestMethodObject. With a null projectUrl, an owning-context header the
	 * caller already set on it is kept; otherwise getProject() is used. The response headers stay
	 * on that object after the call returns.
	 */
	protected final String createTag(String name, String description, Scope scope, String projectUrl, RestMethodObject restMethodObject)
	throws IOException {
	    Tag tagPojo = new Tag();
	    tagPojo.setTitle(name);
	    tagPojo.setDescription(description);
	    tagPojo.setScope(scope);
	    if (projectUrl == null) {
	    	setResourceContextHeader(restMethodObject);
	    } else {
	    	restMethodObject.setResourceContext(projectUrl);
	    }
	    TagServiceClient.createTag(tagPojo, requirementsRepository, restMethodObject);
	    assertEquals(HttpURLConnection.HTTP_CREATED, restMethodObject.getResponseCode());
	    String xLastModifiedXSD = (String) restMethodObject.getResponseHeaderAttributes().get("X-Last-Modified-XSD");
	    think(xLastModifiedXSD, false, repository);
	    String location = (String) restMethodObject.getResponseHeaderAttributes().get("Location");
	    return location;
	}



	public final String createBaseline() throws Exception {
		return createBaseline(getProject());
	}

	/**
	 * Uses the fixed title "1" and description "2".
	 */
	public final String createBaseline(String projectUrl) throws Exception {
		return createBaseline(projectUrl, "1", "2");
	}

	/**
	 * The baseline date is the indexer's last processed date, read after a two-second sleep. Both
	 * indexing flags are read first and are used only to explain a failure in the assertion
	 * message. The create status is not asserted here; a failed create shows up as a null
	 * baselineLocation.
	 */
	public final String createBaseline(String projectUrl, String title, String description) throws Exception {
		boolean indexingInProgress = isIndexingInProgress(false);
		boolean indexingTextInProgress = isIndexingInProgress(true);
		Thread.sleep(2000); //wait 2 secs past last indexed date
		Date dateTime = getLastProcessedIndexingDate();

		RestMethodObject rmo = new RestMethodObject();
		BaselineServiceClient.createBaseline(projectUrl, dateTime, title, description, repository, rmo);

		//wait for the task tracker to deliver the baseline
        String trackerLocation = (String)rmo.getResponseHeaderAttributes().get("Location");
        // The tracker URL from the Location header is handed to BaselineFixture, which returns the
        // baseline URL, or null when no baseline is delivered.
        String baselineLocation = new BaselineFixture(this).waitForTaskTracker(trackerLocation);

		assertNotNull(
				"Indexing status: query: " + indexingInProgress +
				" text: " + indexingTextInProgress, baselineLocation);
		baselineThink(baselineLocation);
		return baselineLocation;
	}

	/**
	 * Baselines at the time carried by an earlier response's headers; getDateTimeFromHeaders
	 * chooses which header is used.
	 */
	protected String createBaselineBasedOnPreviousResponse(String name, String description, String projectUrl,
			RestMethodObject lastResponse) throws Exception {
		Date dateTime = getDateTimeFromRMO(lastResponse);
		return createBaseline(name, description, projectUrl, dateTime);
	}


	/**
	 * Same, but sleeps two seconds after reading the date and before the create call.
	 */
	protected String createBaselineBasedOnPreviousResponseDate(String name, String description, String projectUrl,
			RestMethodObject lastResponse) throws Exception {
		Date dateTime = getDateTimeFromRMO(lastResponse);
		Thread.sleep(2000);
		return createBaseline(name, description, projectUrl, dateTime);
	}

	/**
	 * Unlike the three-argument createBaseline, this asserts HTTP 202 Accepted for the create
	 * request before waiting on the tracker, and it does not call baselineThink.
	 */
	protected String createBaseline(String name, String description, String projectUrl, Date dateTime) throws Exception {
		RestMethodObject restMethodObject = new RestMethodObject();
		BaselineServiceClient.createBaseline(projectUrl, dateTime, name, description, repository, restMethodObject);
		assertEquals(HttpURLConnection.HTTP_ACCEPTED, restMethodObject.getResponseCode());
		String trackerUrl =
				(String)restMethodObject.getResponseHeaderAttributes().get("Location");
		String baselineUrl = new BaselineFixture(this).waitForTaskTracker(trackerUrl);
		assertNotNull(baselineUrl);
		return baselineUrl;
	}

	protected Date getDateTimeFromRMO(RestMethodObject restMethodObject) {
		return getDateTimeFromHeaders(restMethodObject.getResponseHeaderAttributes());
	}

	/**
	 * Picks the timestamp header in priority order. X-Last-Modified-XSD is parsed with an ISO
	 * pattern ending in a literal Z, in BaselineServiceClient.BASELINE_TIME_ZONE, and keeps its
	 * milliseconds. Otherwise Last-Modified, then Date, is parsed with the HTTP date pattern,
	 * which has one-second resolution.
	 */
	protected Date getDateTimeFromHeaders(Map<String, String> responseHeaderAttributes) {
		String lastMod = responseHeaderAttributes.get("X-Last-Modified-XSD");
		Date dateTime = null;
		if (lastMod == null) {
			lastMod = responseHeaderAttributes.get("Last-Modified");
			if (lastMod == null) {
				lastMod = responseHeaderAttributes.get("Date");
			}
			dateTime = DateFormatUtil.parse("EEE, dd MMM yyyy kk:mm:ss z", lastMod);
		} else {
			dateTime = DateFormatUtil.parse("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", lastMod, BaselineServiceClient.BASELINE_TIME_ZONE);
		}
		return dateTime;
	}

	/**
	 * Prefers the Date header, falls back to X-Last-Modified-XSD, and returns null when both are
	 * missing. One second is added to the parsed time; example: a header time of 10:15:30 yields
	 * 10:15:31. The method also sleeps two seconds before returning, and an interrupt during the
	 * sleep is printed and ignored.
	 */
	protected Date getDateTimeFromDateRMO(RestMethodObject restMethodObject) {
		String lastMod =
				(String)restMethodObject.getResponseHeaderAttributes().get("Date");
		if (lastMod == null) {
			lastMod =
					(String)restMethodObject.getResponseHeaderAttributes().get("X-Last-Modified-XSD");
			if (lastMod == null) {
				return null;
			}
		}
		Date dateTime = DateFormatUtil.parse("EEE, dd MMM yyyy kk:mm:ss z", lastMod);
		Calendar instance = Calendar.getInstance();
		instance.setTime(dateTime);
		instance.add(Calendar.SECOND, 1);

		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return instance.getTime();
	}

    /**
     * Return the resource representing the given well known attribute definition in the given project
     */
    public Resource getWellKnownDefinitionUrl(RRMType.WellKnownAttributeDefinition wellAttributeDefinition, String project) {
        String uri = wellAttributeDefinition.getResource().getURI();
        return getWellKnownUrl(uri, project);
    }

    /**
     * Return the resource representing the given well known attribute definition in the current project
     */
    protected Resource getWellKnownDefinitionUrl(RRMType.WellKnownAttributeDefinition wellAttributeDefinition) {
        String uri = wellAttributeDefinition.getResource().getURI();
        return getWellKnownUrl(uri, getProject());
    }

    /**
     * Return the resource representing the given well known attribute type in the given project
     */
    protected Resource getWellKnownTypeUrl(RRMType.WellKnownAttributeType wellAttributeType, String project) {
        return getWellKnownUrl(wellAttributeType.getResource().getURI(), project);
    }

    /**
     * Return the resource representing the given well known attribute type in the current project
     */
    protected Resource getWellKnownTypeUrl(RRMType.WellKnownAttributeType wellAttributeType) {
        return getWellKnownUrl(wellAttributeType.getResource().getURI(), getProject());
    }

    /**
     * Runs a query service search in the given project for the resource in the types collection
     * whose owl:sameAs is wellKnownUrl. Returns null when the total result count is zero.
     * Otherwise returns the first result's resource URI, wrapped in a Resource from a freshly
     * initialised RRM model.
     */
    protected Resource getWellKnownUrl(String wellKnownUrl, String project) {
        RestMethodObject rmo = new RestMethodObject();
        QueryResults queryResults = QueryServiceClient.query("resourceContext = <"+project+"> and dc:isPartOf = <"+ repository.getTypesUrl() +"> and owl:sameAs = <"+wellKnownUrl+">", null, null, repository, rmo);
        if ( queryResults.getTotalResults() == 0)
        {
            return null;
        }
        return RRMModel.initialiseRRMModel().createResource(queryResults.getResults().get(0).getUri("resource"));
    }

    /**
     * Asks the SPARQL endpoint for the range of the definition at uri and returns the URI of the
     * first binding in the first row, or null when no results are parsed. Any exception along the
     * way is rethrown wrapped in a RuntimeException.
     */
    public String getAttributeDefinitionRangeType(String uri) {
        String queryString = "SELECT ?range\n" +
        "WHERE { \n" +
        "  <"+ uri +"> <" + RRMType.range + "> ?range\n" +
        "}";
        try {
            String queryUrl = buildQuery(queryString);
            InputStream inputStream = getResource(queryUrl);
            QueryResultsParser qp = new QueryResultsParser(inputStream);
            QueryResults queryResults = qp.getQueryResults();
            if ((queryResults == null) || (queryResults.getResults().size() == 0)) {
                return null;
            }
            // The query selects a single variable, so the first binding of the row is ?range.
            return queryResults.getResults().get(0).getBindings().iterator().next().getUri();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The full SPARQL text is URL-encoded as UTF-8 into the query parameter of the SPARQL
     * endpoint. Example: "SELECT ?r" becomes query=SELECT+%3Fr.
     */
    public String buildQuery(String sparql) throws UnsupportedEncodingException {
        StringBuffer buf = new StringBuffer();
        buf.append(repository.getSparqlQueryUrl());
        buf.append("?query=");
        buf.append(URLEncoder.encode(sparql, "UTF-8"));
        return buf.toString();
    }
    
    /**
     * Also adds the project URL, URL-encoded, as the context parameter.
     */
    public String buildQueryWithContext(String sparql, String project) throws UnsupportedEncodingException {
        StringBuffer buf = new StringBuffer();
        buf.append(repository.getSparqlQueryUrl());
        buf.append("?query=");
        buf.append(URLEncoder.encode(sparql, "UTF-8"));
        buf.append("&context=");
        buf.append(URLEncoder.encode(project, "UTF-8"));
        return buf.toString();
    }
    
    /**
     * Targets the query service rather than the SPARQL endpoint, and appends each non-null part
     * URL-encoded in the order query, properties, namespaces.
     */
    protected String buildQuery(String query, String properties, String namespaces)
            throws UnsupportedEncodingException {
        StringBuffer buf = new StringBuffer();
        buf.append(repository.getQueryUrl());
        if (query != null) {
            buf.append("?query=");
            buf.append(URLEncoder.encode(query, "UTF-8"));
        }
        if (properties != null) {
            buf.append("&properties=");
            buf.append(URLEncoder.encode(properties, "UTF-8"));
        }
        if (namespaces != null) {
            buf.append("&namespaces=");
            buf.append(URLEncoder.encode(namespaces, "UTF-8"));
        }
        return buf.toString();
    }

    /**
     * Runs a SPARQL DESCRIBE for url, prints the reply to standard output and returns it as a
     * string.
     */
    protected String getDescribe(String url) throws Exception {
        String describe = "DESCRIBE <" + url + ">\n";
        InputStream inputStreamD = getResource(buildQuery(describe));

        String queryResponseD = inputStreamToString(inputStreamD);
        System.out.println(queryResponseD);
        return queryResponseD;
    }

    /**
     * Parses the stream as query results, asserts exactly expected rows and returns the parsed
     * results for further checks.
     */
    protected QueryResults assertResults(int expected, InputStream inputStream) {
        assertNotNull(inputStream);
        QueryResultsParser qp = new QueryResultsParser(inputStream);
        QueryResults queryResults = qp.getQueryResults();
        assertEquals(expected, queryResults.getResults().size());
        return queryResults;
    }

    public static String inputStreamToString(InputStream in) throws IOException {
        return StreamUtil.inputStreamToString(in);
    }


    public String getXML(String fileName) {
    	return TestDataHelper.getXML(fileName);
    }

    public InputStream getInputStreamFromFile(String fileName) {
    	return TestDataHelper.getInputStreamFromFile(fileName);
    }

    public byte[] getByteArrayFromFile(String fileName) {
    	return TestDataHelper.getByteArrayFromFile(fileName);
    }

    protected void describe(String url) throws UnsupportedEncodingException, Exception {
        String sparql = "DESCRIBE <" + url + ">\n";
        InputStream inputStream = getResource(buildQuery(sparql));
        System.out.println(inputStreamToString(inputStream));
    }

    protected void printQueryResults(String sparql) throws Exception {
        InputStream inputStream = getResource(buildQuery(sparql));
        System.out.println(inputStreamToString(inputStream));
    }

    public String getRootFolder(Repository repository) throws Exception {
    	return getRootFolder(repository, null);
    }

    /**
     * Finds the project's root folder as the first query result whose nav:parent is the project
     * URL. If nothing comes back, think() is called and the same query runs once more. Null is
     * returned when the retry also finds nothing. Both loops return on their first element, so
     * only the first result is ever used.
     */
    public String getRootFolder(Repository repository, String projectUrl) throws Exception {
    	if (projectUrl == null) {
    		projectUrl = getProject();
    	}
        RestMethodObject restMethodObject = new RestMethodObject();
        QueryResults queryResults =
            QueryServiceClient.query("nav:parent=<" + projectUrl + ">", null, null, repository,
                restMethodObject);

        if (queryResults!=null) {
            for (Iterator iter = queryResults.getResults().iterator(); iter.hasNext();) {
            	Result result = (Result) iter.next();
            	return result.getBindingByName("resource").getUri();
			}
        }

        System.err.println("ROOT FOLDER NOT FOUND - INITIALIZNG!");
        RRCRestClient client = new RRCRestClient();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("net.galbenia.jfs.owning-context", projectUrl);
        restMethodObject = new RestMethodObject();

        think();
        queryResults =
            QueryServiceClient.query("nav:parent=<" + projectUrl + ">", null, null, repository,
                restMethodObject);

        if (queryResults!=null) {
            for (Iterator iter = queryResults.getResults().iterator(); iter.hasNext();) {
            	Result result = (Result) iter.next();
            	return result.getBindingByName("resource").getUri();
			}
        }

        return null;
    }

    /**
     * True when any result's "resource" binding equals resourceUrl. Calling resourceUrl.equals
     * means a binding with a null URI simply fails to match.
     */
    protected boolean containsResource(QueryResults results, String resourceUrl) {
        for (Iterator iter = results.getResults().iterator(); iter.hasNext();) {
        	Result result = (Result) iter.next();
            Binding binding = result.getBindingByName("resource");
            
            if (binding != null && resourceUrl.equals(binding.getUri())) {
            	return true;
            }
        }
        return false;
    }


    /**
     * Sets the owning project only when the request has no owning-context header yet, so a context
     * the caller set earlier is kept.
     */
    public void setResourceContextHeader(RestMethodObject restMethodObject) { 
    	if (restMethodObject.getRequestHeaderAttributes().get("net.galbenia.jfs.owning-context") == null) {
    		restMethodObject.setResourceContext(getProject());
    	}
    }

    /**
     * Static form: the fallback is projectUrl, or the shared repository's first project when
     * projectUrl is null.
     */
    protected static void setResourceContextHeader(RestMethodObject restMethodObject, String projectUrl) { 
    	if (restMethodObject.getRequestHeaderAttributes().get("net.galbenia.jfs.owning-context") == null) {
    		restMethodObject.setResourceContext(projectUrl == null ? repository.getProjects()[0].getUrl() : projectUrl);
    	}
    }
    
	/**
	 * Tags every resource in one request, with each resource URL made relative to the tag URL in
	 * the body. The context defaults to getProject() unless the caller already set one on
	 * restMethodObject. The reply's X-Last-Modified-XSD is passed to think, and the status is left
	 * on restMethodObject for the caller to check.
	 */
	public void tagResources(String tagUrl, String[] resources, RestMethodObject restMethodObject) throws IOException {
    	TaggedResources taggedResources = new TaggedResources();
		for (String resource : resources) {
			TaggedResource taggedResource = new TaggedResource();
			taggedResource.setResource(RelativeUriUtil.getRelativeUri(resource, tagUrl));
			taggedResources.getTaggedResource().add(taggedResource);
		}
		setResourceContextHeader(restMethodObject);
		TagServiceClient.addTaggedResources(tagUrl, taggedResources, requirementsRepository, restMethodObject);
		String xLastModifiedXSD = (String) restMethodObject.getResponseHeaderAttributes().get("X-Last-Modified-XSD");
		think(xLastModifiedXSD, false, repository);
	}

	/**
	 * Builds a failure message from the server's request correlation header; when that header is
	 * absent, the message ends in "null".
	 */
	protected String getCorrelationIDMessage(RestMethodObject restMethodObject) {
        String correlationId = (String) restMethodObject.getResponseHeaderAttributes().get("X-com-ibm-rdm-request-correlation-id");
        return "failure associated with id "+correlationId;
    }

	/**
	 * Builds a members XML document that assigns roleUrl to each user in turn. Each user URL is
	 * the repository users URL plus "/" plus the id. With no users, the result is an empty members
	 * element.
	 */
	public String getMembersContent(Repository repository, String roleUrl, String... users) {
		StringBuffer buf = new StringBuffer();
	    buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	    buf.append("<members xmlns=\"http://galbenia.net/xmlns/prod/jazz/process/0.6/\">\n");
	    for (String user : users) {
		    buf.append("<member>\n");
			buf.append("<user-url>" + repository.getUsersUrl() + "/" + user + "</user-url>\n");
			buf.append("<role-assignments>\n");
		    buf.append("<role-assignment>\n");
		    buf.append("<role-url>" + roleUrl + "</role-url>\n");
		    buf.append("</role-assignment>\n");
		    buf.append("</role-assignments>\n");
		    buf.append("</member>\n");
	    }
	    buf.append("</members>\n");
		return buf.toString();
	}

    /**
     * GETs the roles listing and SAX-parses it only when a stream came back with HTTP 200. Returns
     * the URL of the first role whose id equals id, otherwise null. A reply other than 200 returns
     * null rather than failing.
     */
    public static String getJFSRoleResource(Repository repository, String rolesUrl, String id) 
    throws IOException, SAXException {
    	RRCRestClient client = new RRCRestClient();
        RestResponse restResponse = client.performGet(repository, rolesUrl, null);
        if (restResponse != null && restResponse.getStream()!=null) {
        	if (restResponse.getResponseCode()==HttpURLConnection.HTTP_OK) {

	            InputStream inputStream = restResponse.getStream();

	            SAXParser saxParser = SAXParserUtil.getSAXParser();

	            SAXJfsRoleResourceHandler rolesHandler = new SAXJfsRoleResourceHandler();

	            saxParser.parse(inputStream, rolesHandler);

	            List<JFSRoleResource> roles = rolesHandler.getParsedMembers();
	            for (Iterator iterator = roles.iterator(); iterator.hasNext();) {
					JFSRoleResource jfsRole = (JFSRoleResource) iterator.next();
					if (jfsRole.getId().equals(id)) {
						return jfsRole.getUrl();
					}
				}
        	}
        }
        return null;
    }

    /**
     * Same GET-and-parse pattern for a project area document. On HTTP 200 it returns the first
     * parsed project area, so an empty parse throws IndexOutOfBoundsException. Any other status,
     * or a missing stream, returns null.
     */
    public static JFSProjectAreaResource getJFSProjectAreaResource(Repository repository, String location) 
            throws IOException, SAXException {
        	RRCRestClient client = new RRCRestClient();
            RestResponse restResponse = client.performGet(repository, location, null);
            if (restResponse != null && restResponse.getStream()!=null) {
            	if (restResponse.getResponseCode()==HttpURLConnection.HTTP_OK) {

    	            InputStream inputStream = restResponse.getStream();

    	            SAXParser saxParser = SAXParserUtil.getSAXParser();

    	            SAXJfsProjectAreaResourceHandler projectAreasHandler = new SAXJfsProjectAreaResourceHandler();

    	            saxParser.parse(inputStream, projectAreasHandler);

    	            List<JFSProjectAreaResource> projectAreas = projectAreasHandler.getParsedProjectAreas();
    	            
    	            return projectAreas.get(0);
                }
            }
            return null;
    }

    /**
     * Convenience overload with fixed body text and location id, priority Low, an unresolved state
     * and a fixed review id, directed at the current user through the comment-relative user URL.
     */
    protected RestResponse  createComment(String resourceUrl, String commentTitle) throws Exception {
    	String text = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title></title></head><body><div>We Go Deeper DivingCo.<br></br><a href=\"https://localhost:9444/rdm/requirements/rrc475\">A link</a></div></body></html>";
        String directedTo = getRelURLForCurrentJFSUser();
        String locationId = "_gRTG4efxEd2rGbkiqBFy3Q";
        String priority = "Low";
        String isResolved = "false";
        String reviewId = "someReviewId";
        return createComment(resourceUrl, commentTitle, text, directedTo, locationId, priority, isResolved, reviewId);
    }


    public RestResponse createComment(String resourceUrl, String commentTitle, String text, String directedToUser, String locationId, String priority, String isResolved, String reviewId) throws Exception {
    	return createComment(repository, resourceUrl, commentTitle, text, new String[] {directedToUser}, locationId, priority, isResolved, reviewId);
    }

    protected RestResponse createComment(Repository repository, String resourceUrl, String commentTitle, String text, String[] directedToUser, String locationId, String priority, String isResolved, String reviewId) throws Exception {
    	return createComment(repository, getProjectPojo(), resourceUrl, commentTitle, text, directedToUser, locationId, priority, isResolved, reviewId);
    }

    /**
     * Initialises ClientComments with the repository and project before each create. The resource
     * URL is made relative to COMMENT_URL, and a null directedToUser array becomes an empty list.
     * CommentsServiceTest.buildComment builds the entry with its two other optional fields null.
     * Asserts HTTP 201 and returns the response.
     */
    public RestResponse createComment(Repository repository, Project projectPojo, String resourceUrl, String commentTitle, String text, String[] directedToUser, String locationId, String priority, String isResolved, String reviewId) throws Exception {
        ClientComments.init(repository, projectPojo);
        List<String> resources = new ArrayList<String>();
        String resourceRelUri = RelativeUriUtil.getRelativeUri(resourceUrl, COMMENT_URL);
        resources.add(resourceRelUri);

        List<String> directedTo = new ArrayList<String>();
        if (directedToUser != null) {
        	directedTo.addAll(Arrays.asList(directedToUser));
        }
        CommentEntry commentEntry = CommentsServiceTest.buildComment(commentTitle, resources, directedTo, text, locationId, priority,
                isResolved, null, null, reviewId);
        RestResponse restResponse = ClientComments.createCommentWithRestResponse(commentEntry);
        assertEquals(HttpURLConnection.HTTP_CREATED, restResponse.getResponseCode());
        return restResponse;
    }
    
    /**
     * Relative to COMMENT_URL, the same base createComment uses for resource references.
     */
    protected static String getRelURLForCurrentJFSUser() {
        return getRelURLForJFSUser(repository.getUserName());
    }

    protected static String getRelURLForJFSUser(String userName) {
        return RelativeUriUtil.getRelativeUri(getJFSUserUrl(repository, userName), COMMENT_URL);
    }

    public static String getJFSUserUrl(Repository repository, String userName) {
        return repository.getUsersUrl() + "/" + userName;
    }

    /**
     * Fetches the user document and reads the display name from the first name element under
     * /RDF/Person, or under /RDF/Description when no Person node exists. Any IOException from the
     * GET, and any parse or XPath failure, is swallowed and leaves "*Unknown*". The
     * DocumentBuilder is handed back to XMLDocumentBuilderUtil in the finally block whether or not
     * parsing succeeded.
     */
    public static String getUserDisplayNameForJFSUserUrl(Repository repository, String jfsUserUrl) {
        String userDisplayName = "*Unknown*";
    	try {
			RestResponse restResponse = RRCRestClient.INSTANCE.performGet(repository, jfsUserUrl, null);
			DocumentBuilder newDocumentBuilder = XMLDocumentBuilderUtil.getDocumentBuilder(false);
			try {
				Document xmlDoc = newDocumentBuilder.parse(restResponse.getStream());
				
				String NodeName = "/RDF/Person";
				NodeList nodes = XPathParser.findNodes(NodeName, xmlDoc);
				if (nodes.getLength() == 0) {
					NodeName = "/RDF/Description";
				}
				// Example: for a Person document the path is /RDF/Person/name; without a Person
				// node it is /RDF/Description/name.
				nodes = XPathParser.findNodes(NodeName + "/name", xmlDoc);
				if (nodes.getLength() > 0)	{
					Node node = nodes.item(0);
					userDisplayName = node.getTextContent();
				}
			}
			catch(Exception e) {
			} finally {
				XMLDocumentBuilderUtil.returnDocumentBuilder(newDocumentBuilder);
			}
		} catch (IOException e) {
		}
    	return userDisplayName;
    }

    /**
     * Internal class used to create attribute definitions quickly
     */
    public static class AttributeTypeValueObject {
           public String title;
           /**
            * A type URL. When it is null, createSimpleAttributeDefinition creates a type from
            * valueType, minValue and maxValue and writes the new URL back into this field.
            */
           public String rangeType;
           /**
            * The Resource-typed valueType in SpecialisedAttributeTypeValueObject hides this field.
            * Code that holds a subclass instance through this type still reads this XSDDatatype
            * field.
            */
           public XSDDatatype valueType;
           public String minValue;
           public String maxValue;
    }

    /**
     * Internal class used to create specialised attribute definitions quickly
     */
    public static class SpecialisedAttributeTypeValueObject extends AttributeTypeValueObject{
           /**
            * Hides the parent's XSDDatatype valueType. createSpecialisedAttributeDefinition reads
            * this Resource, while createSimpleAttributeDefinition sees only the parent field.
            */
           public Resource valueType;
           /**
            * Its URI becomes the definition's default value; when it is null, the default is the
            * empty string.
            */
           public Resource defaultValue;
           /**
            * Copied to the definition's multiValued flag.
            */
           public boolean multiValued = false;
    }

    /**
     * Internal class used to create enumerated attribute definitions quickly
     */
    public static class EnumAttributeTypeValueObject extends SpecialisedAttributeTypeValueObject{
           /**
            * Each row becomes one list item on the attribute type; a row with fewer than three
            * entries throws ArrayIndexOutOfBoundsException.
            */
           public String[][] values; //value, id, title
    }

    /**
     * Alternative explicit type creation method
     */
    protected String createSimpleAttributeDefinition(Map<String, String>headers, AttributeTypeValueObject attributeTypeValueObject, String locale) throws Exception {
        // Creates objects in two steps against the types collection. When only a datatype is
        // given, an attribute type is created first; then comes the attribute definition that
        // ranges over it. Both models are printed as RDF/XML to standard output before they are
        // posted. Returns the definition's Location on 201, otherwise null. If the type create
        // fails, rangeType stays null for the definition.
        String typesUrl = repository.getUrlString()+"types";

        AttributeDefinition attributeDefinition = new AttributeDefinition();
        attributeDefinition.setTitle(attributeTypeValueObject.title);
        attributeDefinition.setUrl("");
        attributeDefinition.setMandatory(false);
        attributeDefinition.setMultiValued(false);

        // A type is created only when no range was supplied; a supplied rangeType is used as it
        // is.
        if ((attributeTypeValueObject.rangeType == null) && (attributeTypeValueObject.valueType != null)) {
            AttributeType attributeType = new AttributeType();
            attributeType.setTitle(attributeTypeValueObject.title + "Type");
            attributeType.setUrl("");
            Model model = RRMModel.initialiseRRMModel();
            attributeType.setValueType(model.createResource(attributeTypeValueObject.valueType.getURI()));
            if (attributeTypeValueObject.minValue != null) {
                attributeType.setMinValue(attributeTypeValueObject.minValue);
            }
            if (attributeTypeValueObject.maxValue != null) {
                attributeType.setMaxValue(attributeTypeValueObject.maxValue);
            }
            attributeType.getModel().getWriter().write(attributeType.getModel(), System.out, "RDF/XML-ABBREV");
            RestMethodObject restMethodObject = new RestMethodObject();
            restMethodObject.setResourceContext(getProject());
            BaseJenaServiceClient.createModel(repository, restMethodObject,  typesUrl, attributeType.getModel(), HttpContentTypes.RdfXml.getMimeType());
            if (HttpURLConnection.HTTP_CREATED == restMethodObject.getResponseCode()) {
                Map<String, String> responseHeaderAttributes = restMethodObject.getResponseHeaderAttributes();
                // Writes the new type URL back into the value object, so passing the same object
                // again skips type creation.
                attributeTypeValueObject.rangeType = responseHeaderAttributes.get("Location");
            }
        }

        // If the range matches a well-known type, the definition ranges over that type's
        // project-scoped copy, found by owl:sameAs in the current project. It also gets a default
        // value from makeRandomValue.
        RRMType.WellKnownAttributeType wellAttributeType = RRMType.WellKnownAttributeType.findWellKnownAttributeType(attributeTypeValueObject.rangeType);
        if (wellAttributeType != null) {
            String defaultValue = makeRandomValue(wellAttributeType);
            attributeDefinition.setDefaultValue(defaultValue);
            // the well known type is used as the range
            Resource rangeResource = getWellKnownTypeUrl(wellAttributeType);
            attributeDefinition.setRange(rangeResource.getURI());
        } else {
            attributeDefinition.setRange(attributeTypeValueObject.rangeType);
        }


        RestMethodObject restMethodObject = new RestMethodObject();
        restMethodObject.setResourceContext(getProject());

        attributeDefinition.getModel().getWriter().write(attributeDefinition.getModel(), System.out, "RDF/XML-ABBREV");
        BaseJenaServiceClient.createModel(repository, restMethodObject,  typesUrl, attributeDefinition.getModel(), HttpContentTypes.RdfXml.getMimeType());
        if (HttpURLConnection.HTTP_CREATED == restMethodObject.getResponseCode()) {
            Map<String, String> responseHeaderAttributes = restMethodObject.getResponseHeaderAttributes();
            String attrDefUrl= responseHeaderAttributes.get("Location");
            return attrDefUrl;
        }

        return null;
     }

    /**
     * Produces default-value text for a well-known type. Integer gives a whole number from 0 to
     * 99, and Float gives the raw Math.random() value in [0, 1). Boolean gives "true" or "false"
     * from the parity of a 0 to 99 number. Any type without a case gives the empty string.
     */
    protected String makeRandomValue(RRMType.WellKnownAttributeType wellAttributeType) {
        String value;
        switch (wellAttributeType) {
            case String:
                value = "foobar";
            case Integer:
                value = String.valueOf((int)Math.floor(Math.random()*100.0));
                break;
            case Float:
                value = String.valueOf(Math.random());
                break;
            case Boolean:
                value = (((int)Math.floor(Math.random()*100.0))%2 == 0) ? "true" : "false";
                break;
            default:
                value = "";
        }
        return value;
    }


    /**
     * Alternative explicit type creation method
     */
    protected String createSpecialisedAttributeDefinition(Map<String, String> headers, SpecialisedAttributeTypeValueObject specialisedValueObject, String locale) throws Exception {
        // Creates the attribute type, with list items for enumerated objects, then an attribute
        // definition whose range is the new type's URL. The type carries a fixed non-empty about
        // URL and is printed to standard output first. Both posts reuse one RestMethodObject and
        // run in getProject(). Null is returned unless both report 201.
        String typesUrl = repository.getUrlString()+"types";

        AttributeType attributeType = new AttributeType();
        attributeType.setUrl("http://emptyAboutUrlWorkaround");
        attributeType.setTitle(specialisedValueObject.title + "Type");
        attributeType.setDescription("");
        attributeType.setValueType(specialisedValueObject.valueType);

        // An enumerated object contributes one ListItem per values row, in array order.
        if (specialisedValueObject instanceof EnumAttributeTypeValueObject) {
        	for (int i=0; i<((EnumAttributeTypeValueObject)specialisedValueObject).values.length; i++) {
        		ListItem listItem = new ListItem();
        		listItem.setId(((EnumAttributeTypeValueObject)specialisedValueObject).values[i][1]);
        		listItem.setTitle(((EnumAttributeTypeValueObject)specialisedValueObject).values[i][2]);
        		listItem.setValue(((EnumAttributeTypeValueObject)specialisedValueObject).values[i][0]);
        		attributeType.addListItems(listItem);
        	}
        }

        RestMethodObject restMethodObject = new RestMethodObject();
        restMethodObject.setResourceContext(getProject());
        RDFWriter rdfWriter = attributeType.getModel().getWriter("RDF/XML-ABBREV");
        rdfWriter.write(attributeType.getModel(), System.out, "RDF/XML-ABBREV");
        BaseJenaServiceClient.createModel(repository, restMethodObject,  typesUrl, attributeType.getModel(), HttpContentTypes.RdfXml.getMimeType());
        if (HttpURLConnection.HTTP_CREATED == restMethodObject.getResponseCode()) {
            Map<String, String> responseHeaderAttributes = restMethodObject.getResponseHeaderAttributes();
            String attrTypeUrl = responseHeaderAttributes.get("Location");

	        AttributeDefinition attributeDefinition = new AttributeDefinition();
	        attributeDefinition.setTitle(specialisedValueObject.title);
	        attributeDefinition.setUrl("");
	        attributeDefinition.setDefaultValue("");
	        if (specialisedValueObject.defaultValue != null) {
	        	attributeDefinition.setDefaultValue(specialisedValueObject.defaultValue.getURI());
	        }
	        attributeDefinition.setMandatory(false);
	        attributeDefinition.setMultiValued(specialisedValueObject.multiValued);
	        attributeDefinition.setRange(attrTypeUrl);
	        if (specialisedValueObject instanceof EnumAttributeTypeValueObject && specialisedValueObject.multiValued) {
	        	attributeDefinition.setMultiValued(true);
	        }
	
	        BaseJenaServiceClient.createModel(repository, restMethodObject,  typesUrl, attributeDefinition.getModel(), HttpContentTypes.RdfXml.getMimeType());
	        if (HttpURLConnection.HTTP_CREATED == restMethodObject.getResponseCode()) {
	            Map<String, String> responseHeaderAttributes1 = restMethodObject.getResponseHeaderAttributes();
	            String attrDefUrl= responseHeaderAttributes1.get("Location");
	            return attrDefUrl;
	        }
        }

        return null;
     }

    /**
     * Alternative explicit type creation method
     */
    protected String createSimpleObjectType(TestProjectTypeSystem typeSystem, String objectTypeName, AttributeTypeValueObject[] attributes, String locale) throws Exception {
        // Defaults: no owl:sameAs and the Text artifact format.
        return createSimpleObjectType(typeSystem, objectTypeName, attributes, locale, null, RRMType.ArtifactFormats.Text);
}

    /**
     * Alternative explicit type creation method
     */
    protected String createSimpleObjectType(TestProjectTypeSystem typeSystem, String objectTypeName, AttributeTypeValueObject[] attributes, String locale, RRMType.ArtifactFormats artifactFormats) throws Exception {
        return createSimpleObjectType(typeSystem, objectTypeName, attributes, locale, null, artifactFormats);
}


    /**
     * Alternative explicit type creation method
     */
    protected String createSimpleObjectType(TestProjectTypeSystem typeSystem, String objectTypeName, AttributeTypeValueObject[] attributes, String locale, String sameAs, RRMType.ArtifactFormats artifactFormats) throws Exception {
        // Builds an object type in the types collection. The creator, created, contributor,
        // modified and identifier system attributes, plus the primary text attribute, are resolved
        // to project-scoped URLs through typeSystem. Then one definition is created for each entry
        // in attributes. attributeOrdering collects every attribute as "../" plus its last path
        // segment, comma-separated, in the order added. On 201 the Location is returned and
        // X-Last-Modified-XSD is kept; otherwise null.
        String typesUrl = repository.getUrlString()+"types";

        ObjectType objectType = new ObjectType();
        StringBuffer attributeOrdering = new StringBuffer();

        String projectScopedCreatorUrl = typeSystem.getWellKnownType(RRMType.getDcTermsUrlFor(DC.creator)).getURI();
        String projectScopedCreatedUrl = typeSystem.getWellKnownType(RRMType.getDcTermsUrlFor(DCTerms.created)).getURI();
        String projectScopedContributorUrl = typeSystem.getWellKnownType(RRMType.getDcTermsUrlFor(DC.contributor)).getURI();
        String projectScopedModifiedUrl = typeSystem.getWellKnownType(RRMType.getDcTermsUrlFor(DCTerms.modified)).getURI();

        String projectScopedIdentifierStringUrl = typeSystem.getWellKnownType(RRMType.getDcTermsUrlFor(DC.identifier)).getURI();
        String projectScopedPrimaryTextUrl = typeSystem.getWellKnownType(RRMType.WellKnownAttributeDefinition.PrimaryText).getURI();

        objectType.setTitle(objectTypeName);
        objectType.setUrl("");

        if (sameAs != null) {
            objectType.setSameAs(sameAs);
        }

        objectType.addHasSystemAttributes(projectScopedCreatorUrl);
        // Example: a creator URL ending in /types/_a1 contributes "../_a1" to the ordering.
        attributeOrdering.append("../" + projectScopedCreatorUrl.substring(projectScopedCreatorUrl.lastIndexOf('/')+1));
        attributeOrdering.append(',');
        objectType.addHasSystemAttributes(projectScopedCreatedUrl);
        attributeOrdering.append("../" + projectScopedCreatedUrl.substring(projectScopedCreatedUrl.lastIndexOf('/')+1));
        attributeOrdering.append(',');
        objectType.addHasSystemAttributes(projectScopedContributorUrl);
        attributeOrdering.append("../" + projectScopedContributorUrl.substring(projectScopedContributorUrl.lastIndexOf('/')+1));
        attributeOrdering.append(',');
        objectType.addHasSystemAttributes(projectScopedModifiedUrl);
        attributeOrdering.append("../" + projectScopedModifiedUrl.substring(projectScopedModifiedUrl.lastIndexOf('/')+1));
        attributeOrdering.append(',');
        objectType.addHasSystemAttributes(projectScopedIdentifierStringUrl);
        attributeOrdering.append("../" + projectScopedIdentifierStringUrl.substring(projectScopedIdentifierStringUrl.lastIndexOf('/')+1));
        attributeOrdering.append(',');
        objectType.addHasAttributes(projectScopedPrimaryTextUrl);
        attributeOrdering.append("../" + projectScopedPrimaryTextUrl.substring(projectScopedPrimaryTextUrl.lastIndexOf('/')+1));

        // The identifier is the current time in milliseconds.
        objectType.setIdentifier(String.valueOf(System.currentTimeMillis()));

        attributeOrdering.append(',');
        int c=0;
        for (AttributeTypeValueObject attributeTypeValueObject : attributes) {
            String attrDefUrl = null;
            // Enumerated and other specialised objects both go to
            // createSpecialisedAttributeDefinition, and plain objects go to
            // createSimpleAttributeDefinition. The enum test comes first because an enum object is
            // also a specialised one.
            if (attributeTypeValueObject instanceof EnumAttributeTypeValueObject) {
                 attrDefUrl = createSpecialisedAttributeDefinition(new HashMap(), (SpecialisedAttributeTypeValueObject)attributeTypeValueObject, locale);
            } else if (attributeTypeValueObject instanceof SpecialisedAttributeTypeValueObject) {
                 attrDefUrl = createSpecialisedAttributeDefinition(new HashMap(), (SpecialisedAttributeTypeValueObject)attributeTypeValueObject, locale);
            } else {
                attrDefUrl = createSimpleAttributeDefinition(new HashMap(), attributeTypeValueObject, locale);
            }
            // Only the last path segment of the returned definition URL is kept and rejoined to
            // typesUrl. Example: a URL ending in /types/_x9 gives newId _x9 and the attribute
            // typesUrl/_x9.
            String newId = attrDefUrl.substring(attrDefUrl.lastIndexOf('/')+1);
            objectType.addHasAttributes(typesUrl+'/' + newId);
            attributeOrdering.append("../");
            attributeOrdering.append(newId);
            if (c<attributes.length) {
            	attributeOrdering.append(',');
            }
        }

        objectType.setAttributeOrdering(attributeOrdering.toString());
        // The default format is the project's well-known artifact format resource plus "#" and the
        // format name; a null lookup result makes this line throw NullPointerException.
        Resource resource = getWellKnownUrl(RRMType.WellKnownTypes.ArtifactFormat.getNamespace(), getProject());
        objectType.setDefaultFormat(resource.getURI() + "#" + artifactFormats.getName());
        RestMethodObject restMethodObject = new RestMethodObject();
        restMethodObject.setResourceContext(getProject());
        BaseJenaServiceClient.createModel(repository, restMethodObject, typesUrl, objectType.getModel(), HttpContentTypes.RdfXml.getMimeType());
        String location = null;
        if (HttpURLConnection.HTTP_CREATED == restMethodObject.getResponseCode()) {
            Map<String, String> responseHeaderAttributes = restMethodObject.getResponseHeaderAttributes();
            location = responseHeaderAttributes.get("Location");
            // Stored in xLastModifiedXsd, which getXLastModifiedXsd returns.
            xLastModifiedXsd = responseHeaderAttributes.get("X-Last-Modified-XSD");
        }
        return location;
    }

    /**
     * Passes true for usePrivateHeader.
     */
    public RestResponse makeHttpPostRequestWithAttachement(String uri, Map<String, String> keyValuePairs,
            Map<String, String> requestHeaderAttributes,
            String attachmentName,
            byte[] attachment) {
    	return makeHttpPostRequestWithAttachement(uri, keyValuePairs, requestHeaderAttributes, attachmentName,
                attachment, true);
    }


    /**
     * Call the server with a post request containing an attachment
     */
    protected RestResponse makeHttpPostRequestWithAttachement(String uri, Map<String, String> keyValuePairs,
                                                           Map<String, String> requestHeaderAttributes,
                                                           String attachmentName,
                                                           byte[] attachment,
                                                           boolean usePrivateHeader){
        // Multipart form post with keyValuePairs as form fields and the attachment wrapped in a
        // ByteArrayBody named attachmentName. An IOException is printed and null is returned, so
        // callers get a null response instead of an exception.
        RRCRestClient client = new RRCRestClient(usePrivateHeader);
        try {
            RestResponse restResponse = client.performFormPostWithAttachment(requirementsRepository, uri, keyValuePairs, requestHeaderAttributes, attachmentName, new ByteArrayBody(attachment, attachmentName));

            return restResponse;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * remove all resources of the given RDF type
     */
     protected void deleteItemsOfGivenRdfTypeFromRepo(String rdfTypeUri) throws Exception {
    	 // No project context is given, so the query and the deletes span every project;
    	 // deleteResourcesWhere prints a warning in this case.
    	 deleteResourcesWhere("rdf:type=<" + rdfTypeUri + ">", false, null);
     }

     protected void deleteItemsOfGivenRdfTypeFromRepo(String rdfTypeUri, String projectContext) throws Exception {
    	 deleteResourcesWhere("rdf:type=<" + rdfTypeUri + ">", false, projectContext);
     }

     /**
      * Selects by dc:isPartOf. Without a context this also covers all projects, and it stops at
      * the first failed delete.
      */
     protected void deleteItemsWherePartOfGivenNamespaceFromRepo(String namespace) throws Exception {
    	 deleteResourcesWhere("dc:isPartOf=<" + namespace + ">", false, null);
     }
     
     protected void deleteItemsWherePartOfGivenNamespaceFromRepo(String namespace, boolean ignoreFailedDeletes) throws Exception {
    	 deleteResourcesWhere("dc:isPartOf=<" + namespace + ">", ignoreFailedDeletes, null);    	 
     }
     
     protected void deleteItemsWherePartOfGivenNamespaceFromRepo(String namespace, boolean ignoreFailedDeletes, String projectContext) throws Exception {
    	 deleteResourcesWhere("dc:isPartOf=<" + namespace + ">", ignoreFailedDeletes, projectContext);    	 
     }
     
     /**
      * Calls think(), queries for matching resources (scoped to projectContext when given),
      * deletes each result's "resource" URI in turn and prints a summary. A failed delete surfaces
      * as an AssertionError. It is rethrown at once unless ignoreFailedDeletes is set; in that
      * case it is counted and the loop continues. Results without a resource binding or URI are
      * skipped.
      */
     private void deleteResourcesWhere(String query, boolean ignoreFailedDeletes, String projectContext) throws Exception {
    	 think();
         RestMethodObject rmo = new RestMethodObject();
         if (projectContext != null) {
        	 rmo.setResourceContext(projectContext);
         }
         QueryResults queryResults = QueryServiceClient.query(query, null, null, repository, rmo);
         List<Result> results = queryResults.getResults();
         int deletedResourceCount = 0;
         int deletedResourceCountFailures = 0;
         ArrayList<String> deleteUrls = new ArrayList<String>();
         for (Result result : results) {
                 Binding b = result.getBindingByName("resource");
                 if ((b != null) && (b.getUri() != null)) {
                	 try {
                		 deleteUrls.add(b.getUri());  // Do this first - before the delete, in case delete fails by assertion
             			 deleteResource(b.getUri());
             			 deletedResourceCount++;
                	 } catch (AssertionError ex) {
                		 if (!ignoreFailedDeletes) {
                			 throw ex;
                		 } else {
                			 deletedResourceCountFailures++;
                		 }
                	 }
                 }
         }
         if (projectContext == null) {
        	 // Warning - resources were deleted without a project context
        	 System.err.println("***** WARNING ***** ServerTestCase.deleteResourcesWhere() called without a project. This was probably not intended by the test as it would delete resources not involved with the test in unrelated projects.");
         }
         String msgSuffix = (projectContext == null) ? " across all projects." : " in project " + projectContext + ".";
         if (deletedResourceCountFailures == 0) {
        	 System.out.println("Deleted " + deletedResourceCount + " resources for query ["+query+"]" + msgSuffix);
         } else {
        	 System.out.println("Deleted " + deletedResourceCount + " resources for query ["+query+"], with " + deletedResourceCountFailures + " failures (but ignored), " + msgSuffix);        	 
         }
         // The printed list holds every URL attempted, including deletes that failed and were
         // ignored.
         if (deleteUrls.size() > 0) {
        	 System.out.println("    Full list of deleted resources:");
        	 for (String url : deleteUrls) {
        		 System.out.println("        " + url);
        	 }
         }
         
     }

     /**
      * Compares two RDF/XML documents as graphs; isomorphism ignores statement order,
      * serialization details and blank node labels.
      */
     public void assertRdfXmlIsomporphic(String xml1, String xml2){
         assertTrue(rdfXmlIsomorphic(xml1, xml2));
     }

     /**
      * Each string is parsed into its own Jena model through RdfXmlConv, and
      * Model.isIsomorphicWith decides the result.
      */
     protected boolean rdfXmlIsomorphic(String xml1, String xml2) {
     	Model model1 = RdfXmlConv.getInstance().toModel(new ByteArrayInputStream(xml1.getBytes()));
     	Model model2 = RdfXmlConv.getInstance().toModel(new ByteArrayInputStream(xml2.getBytes()));
     	return model1.isIsomorphicWith(model2);
     }

	// Constructs a simple rdf link resource
    public String buildSimpleLinkModelAsBytes(String linkUrl, String subjectUrl, String objectUrl, String predicateUrl, Map<String, String> attributes) throws Exception {
    	return buildSimpleLinkModelAsBytes(linkUrl, subjectUrl, objectUrl, predicateUrl, null, attributes);
    }
	/**
	 * Builds one link resource typed as RRS30.linkClass, with rdf:subject, rdf:object and
	 * rdf:predicate. It may also carry a subjectElementId literal and has one blank node per
	 * attributes entry, each with rdf:value and hasAttrDef. The model is serialised as
	 * RDF/XML-ABBREV in UTF-8 and returned as a string, not as bytes.
	 */
	protected String buildSimpleLinkModelAsBytes(String linkUrl,
            String subjectUrl, String objectUrl, String predicateUrl, String contentCorrelationId, Map<String, String> attributes) throws Exception {
        Model linkModel = RRS30.createModel();
        // the link is written under a placeholder URL that is removed from the output
        String urlForWrite = repository.getLinks20Url() + "/" + "PLACEHOLDER";
        com.hp.hpl.jena.rdf.model.Resource linkResource = linkModel.createResource(urlForWrite, RRS30.linkClass)
            .addProperty(RDF.type, RRS30.linkClass)
            .addProperty(RDF.subject, linkModel.createResource(subjectUrl))
            .addProperty(RDF.object, linkModel.createResource(objectUrl))
            .addProperty(RDF.predicate, linkModel.createResource(predicateUrl));
        if (contentCorrelationId != null) {
        	linkResource.addLiteral(RRS30.subjectElementId, contentCorrelationId);
        }
        if (attributes != null) {
            for (String attrDefUrl : attributes.keySet()) {
            	String attrValue = attributes.get(attrDefUrl);
            	linkResource.addProperty(RRS30.hasAttrVal, 
                		linkModel
                            .createResource()
                        	.addProperty(RDF.value, attrValue)
                        	.addProperty(RRS30.hasAttrDef, linkModel.createResource(attrDefUrl)));
            }
        }
        ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
        linkModel.write(byteArrayOut, "RDF/XML-ABBREV", "");
        
        String linkXml = new String(byteArrayOut.toByteArray(), CharSet.Utf8.toString());
        // Every occurrence of the placeholder URL in the text becomes the empty string. Example:
        // an about value equal to the placeholder URL ends up empty.
        return linkXml.replace(urlForWrite, "");
    }

    // Maps the OSLC implementedBy/validatedBy predicates to their 2.0 forms and
    // returns the URL of the project type that is owl:sameAs the given type.
    public String getSameAsTypeUrl(String sameAsType, String projectUrl) {
    	String typeURL;
        if (OSLCModel.implementedBy.getURI().equals(sameAsType)) {
        	sameAsType = OSLCModel.implementedBy20.getURI();
        } else if (OSLCModel.validatedBy.getURI().equals(sameAsType)) {
        	sameAsType = OSLCModel.validatedBy20.getURI();
        }
       	typeURL = getSameAsTypeUrl(sameAsType, repository, projectUrl);
    	return typeURL;
    }

    /**
     * Finds the resource in projectUrl whose owl:sameAs is sameAsType, declaring the owl prefix
     * for the query service. It takes the first result, so an empty result list throws
     * IndexOutOfBoundsException.
     */
    public static String getSameAsTypeUrl(String sameAsType, Repository repository, String projectUrl) {
        RestMethodObject rmo = new RestMethodObject();
        QueryResults queryResults =
            QueryServiceClient.query("owl:sameAs=<" + sameAsType + "> and jazz:resourceContext=<" + projectUrl + ">", null, new String[] {
                "owl=" + XmlNamespaces.OWL.getURL() }, repository, rmo);

            Result result = queryResults.getResults().get(0);
            Binding bindingByName = result.getBindingByName("resource");
            String requirementTypeURL = bindingByName.getUri();
        return requirementTypeURL;
    }

    public String getCurrentJFSUserUrl() {
    	return getJFSUserUrl(repository.getUserName(), false);
    }

    protected String getCurrentJFSUserUrl(boolean isRelativeURL) {
    	return getJFSUserUrl(repository.getUserName(), isRelativeURL);
    }

    protected String getJFSUserUrl(String userName) {
    	return getJFSUserUrl(userName, false);
    }

    /**
     * The relative form is computed as seen from a member URL of the comments collection whose
     * last segment is arbitrary.
     */
    protected String getJFSUserUrl(String userName, boolean isRelative) {
        String absoluteUrl = repository.getUsersUrl() + "/" + userName;
        if (isRelative) {
        	return RelativeUriUtil.getRelativeUri(absoluteUrl, repository.getUrlString() + "comments" + "/" + "abcd");
        }
        return absoluteUrl;
    }

    /**
     * Checks each given user id with UserStore.verifyUserExists, in order.
     */
    public static void verifyUsersExist(User... userIds) {
        for (User userId : userIds) {
            UserStore.verifyUserExists(userId.getUserId());
        }
    }

    /**
     * Verifies the user first, then opens a new repository on the test server, passing userId as
     * both the user name and the password. The shared repository fields are not changed; compare
     * switchToUser.
     */
    protected Repository getAlternateRepository(String userId) throws Exception {
        UserStore.verifyUserExists(userId);
        return ClientFactory.INSTANCE.createRepository("repo name", testProperties.getServer(), userId, userId);
    }

    /**
     * Adds a request-type header with the value "public 1.0" before reading the document.
     */
    public Resource getRootServicesResourceFromServer() throws Exception {
        Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
        requestHeaderAttributes.put("DoorsRP-Request-Type", "public 1.0");
        return getRootServicesResourceFromServer(requestHeaderAttributes);
    }

    /**
     * Uses a client without the private header and asserts HTTP 200. The body is parsed into an
     * RRS30 model with the root services URL as its base, and that URL's resource in the model is
     * returned.
     */
    public Resource getRootServicesResourceFromServer(Map<String, String> requestHeaderAttributes) throws Exception {
        RRCRestClient client = new RRCRestClient(false);
        String rootServicesUrl = getRootServicesUrl();
        RestResponse restResponse = client.performGet(requirementsRepository, rootServicesUrl, requestHeaderAttributes);
        assertNotNull(restResponse);
        assertEquals(HttpURLConnection.HTTP_OK, restResponse.getResponseCode());

        Model rootServicesModel = RRS30.createModel();
        rootServicesModel.read(restResponse.getStream(), rootServicesUrl);
        Resource rootServicesResource = rootServicesModel.getResource(rootServicesUrl);
        return rootServicesResource;
    }

    protected String getRootServicesUrl() {
        return repository.getUrl() + "rootservices";
    }

    /**
     * Returns the first attribute value on the artifact whose definition equals
     * attributeDefinition, with its datatype removed by Formatter.removeDataType, or null when
     * none matches.
     */
    protected String getAttribute(String projectUrl, String attributeDefinition, String resourceUrl)
            throws Exception {
        Artifact aritifact = getArtifact(resourceUrl);
        for (Attribute att : aritifact.getAttrValList()) {
            String attrDef = att.getAttrDef();
            if (attrDef.equals(attributeDefinition)) {
                return Formatter.removeDataType(att.getAttrValue());
            }
        }
        return null;
    }

    /**
     * Reads the resource's model through TypeServiceTest.getType on the current repository and
     * converts it with Artifact.fromModel.
     */
    protected Artifact getArtifact(String resourceUrl) throws Exception {
        Model model = TypeServiceTest.getType(resourceUrl, getRepository());
        return Artifact.fromModel(model, resourceUrl);
    }

	/**
	 * Read and cleared by isForcedTimeout.
	 */
	protected boolean forcedTimeout = false;
	
	/**
	 * Returns true at most once for each time forcedTimeout is set: the first call after it is set
	 * resets it to false.
	 */
	public boolean isForcedTimeout() {
		if (forcedTimeout) {
			forcedTimeout = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates a resource holding count wrapped resource URIs to give the indexer work.
	 * @param count
	 * @param createdResourceUrl 
	 * @return last modified date of the holding resource
	 */
	protected String keepIndexerBusy(int count, String[] createdResourceUrl) throws Exception {
        // Builds an artifact whose root resource lists count wrappedResourceURI values, each the
        // resources URL plus the loop index; for count 3 these end in 0, 1 and 2. It is posted to
        // the resources collection in the current project and must return 201. createdResourceUrl
        // works as an out parameter: when it is non-null, its first slot receives the new URL.
        // Returns the X-Last-Modified-XSD value, which may be null.
        Artifact artifact = new Artifact();
        Model rdfModel = artifact.getModel();
        Resource resource = rdfModel.getResource("");
    	for (int i = 0; i < count; i++) {
            resource.addProperty(RRMWrapperResource.wrappedResourceURI, rdfModel.createResource(repository.getResourcesUrl() + i));
		}
        String resourcesUrl = repository.getResourcesUrl();
        RestMethodObject rmo = new RestMethodObject();
        rmo.setResourceContext(getProject());
        BaseJenaServiceClient.createModel(repository, rmo, resourcesUrl, rdfModel, HttpContentTypes.RdfXml.getMimeType());
        if(HttpURLConnection.HTTP_CREATED != rmo.getResponseCode()) {
            fail ("Failed to create big resource to keep indexer busy");
        }
        Map<String, String> responseHeaderAttributes = rmo.getResponseHeaderAttributes();
        String bigResourceUrl = responseHeaderAttributes.get("Location");
        String lastModified = responseHeaderAttributes.get("X-Last-Modified-XSD");
        System.out.println("Created large resource, X_LAST_MODIFIED_XSD = " + lastModified + ", url = " + bigResourceUrl);
    	if (createdResourceUrl != null) {
    		createdResourceUrl[0] = bigResourceUrl;
    	}
        return lastModified;
	 }

	public String getXLastModifiedXsd() {
		return xLastModifiedXsd;
	}

	/**
	 * The original user's connections, captured by the first switchToUser call and restored by
	 * switchToDefaultUser.
	 */
	private static Repository defaultRepository;
	private static IRequirementsRepository defaultRequirementsRepository;

	/**
	 * Saves the original connections only on the first switch, so after several switches
	 * switchToDefaultUser still returns to the original user. Both static fields then point at a
	 * new repository with the same name and URL and the given credentials. Every helper that uses
	 * them runs as that user until switched back.
	 */
	protected void switchToUser(String user, String password) {
		if (defaultRepository == null) {
			defaultRepository = repository;
			defaultRequirementsRepository = requirementsRepository;
		}
		Repository user2Repository = ClientFactory.INSTANCE.createRepository(
				repository.getName(),
				repository.getUrl().toString(),
				user, password);
		repository = user2Repository;
		requirementsRepository = user2Repository;
	}

	/**
	 * Does nothing if switchToUser was never called; the saved pair is kept rather than cleared.
	 */
	protected void switchToDefaultUser() {
		if (defaultRepository != null) {
			repository = defaultRepository;
			requirementsRepository = defaultRequirementsRepository;
		}
	}
}
