/*
 * Abstract JUnit base for REST tests that create, read, update and delete XML resources over HTTPS
 * and unmarshal them with JAXB. Static settings come from an apitest.properties file, then system
 * properties, then built-in defaults. `loadProperties` combines them into per-project base URLs.
 * Request helpers check their URL and id arguments, build commons-httpclient methods and run them
 * through the shared static `httpclient`. Package-private `supports*` flags, many derived from one
 * another, tell the shared tests what each resource type allows; subclasses override them.
 * `FullTagName` keys the set of compared XML properties that several of these flags inspect.
 */
package com.ibm.rqm.xml.tests;
import com.ibm.rqm.xml.dc.SimpleLiteral;
import com.ibm.rqm.xml.tests.client.ConfigAwareJRSHttpsClient;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;

import junit.framework.Assert;
import org.apache.abdera.model.Entry;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;

public abstract class AbstractJaxbHelperTest<T> {

	/**
	 * Namespace plus local tag name of an XML element. Equality, hashing and ordering all agree
	 * because each is based on the same namespace and tag. `toString` renders the pair as
	 * namespace:tag, so ("urn:x", "title") becomes "urn:x:title".
	 */
	protected static class FullTagName implements Comparable<FullTagName> {

		private String namespace;

		private String tag;

		public FullTagName(String ns, String tag) {
			this.namespace = ns;
			this.tag = tag;
		}

		public String getNamespace() {
			return this.namespace;
		}

		public String getTag() {
			return this.tag;
		}

		@Override
		public boolean equals(Object obj) {
			// Both parts must match exactly, so two namespaces that differ only by a trailing
			// slash are different keys.
			if (obj instanceof FullTagName) {
				FullTagName compObj = (FullTagName) obj;
				if (compObj.namespace.equals(this.namespace)
						&& compObj.tag.equals(this.tag))
					return true;
				return false;

			}
			return false;
		}

		@Override
		public int hashCode() {
			// Derived from `toString`, so two instances that are equal under `equals` always give
			// the same string and therefore the same hash.
			return this.toString().hashCode();
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(String.valueOf(this.namespace)).append(':')
					.append(this.tag);
			return sb.toString();
		}

		@Override
		public int compareTo(FullTagName fullTagName) {
			// Orders by the rendered namespace:tag string, which sorts first by namespace text.
			return this.toString().compareTo(fullTagName.toString());
		}

	}

	/**
	 * Computed once when the class loads, so every id that `generateId` builds during one run
	 * shares this prefix.
	 */
	public static String ARTIFACT_ID = new StringBuilder("myArtifact/abc/def").append(getUniqueString()).toString();

	/**
	 * Shared JAXB unmarshaller that `getResource` uses to turn response bodies into objects; it
	 * must be assigned before that method runs.
	 */
	protected static Unmarshaller unmarshaller;

	/**
	 * Single HTTP client that every helper here uses to run its requests.
	 */
	protected static ConfigAwareJRSHttpsClient httpclient;

	/**
	 * History-query URLs for the two projects; `loadProperties` builds them, each ending in
	 * resourceId=resources/<project>/.
	 */
	protected static String baseHistoryUrlProj1;
	protected static String baseHistoryUrlProj2;

	protected static String baseUrlProj1;

	protected static String baseUrlProj2;

	protected static String baseUrlProjPLE;

	/**
	 * holds the url that points to the cross project resources
	 * URL_BASE/service/com.ibm.rqm.integration.service.IIntegrationService/resources
	 */
	protected static String baseUrlCrossProj;

	/**
	 * holds base url for process info property for all projects
	 */
	protected static String baseProcessInfoUrl;

	/**
	 * holds base url for process info property for project_area1
	 */
	protected static String baseProcessInfoUrlProj1;

	/**
	 * holds base url for process info property for project_area2
	 */
	protected static String baseProcessInfoUrlProj2;

	/**
	 * Stays null unless the reqproUrlSuffix key is present in the file or in system properties.
	 */
	protected static String reqproUrlSuffix = null;

	/**
	 * Kept as text, like `DELETE_CREATED_RESOURCES` and `TEST_PERFORMANCE`, because it holds the
	 * raw configured value unparsed.
	 */
	protected static String ISPRODUCTION = "false";

	protected static String ADMINUSER = "TestJazzAdmin1";

	protected static String ADMINPASS = "password";

	protected static String APPROVALUSER1 = "qmuser";

	protected static String APPROVALUSER2 = "TestJazzAdmin2";

	protected static String HOST = "localhost";

	/**
	 * second host name, used to build RENAMED_CONTEXTROOT_URL
	 */
	protected static String RENAMED_HOST = "rqm";

	/**
	 * A negative value leaves the port out of the context-root URLs that `loadProperties` builds.
	 */
	protected static int PORT = 9443;

	protected static String CONTEXTROOT = "jazz";

	protected static String DELETE_CREATED_RESOURCES = "false";

	/**
	 * Already URL-encoded, because it is appended unchanged into request paths.
	 */
	protected static String PROJECT1 = "pa1+%28Quality+Management%29";

	protected static String PROJECT2 = "pa2+%28Quality+Management%29";

	protected static String PROJECT_PLE = "PLE";

	protected static String LPAPROJ1 = "lpa1";

	protected static String LPAPROJ2 = "lpa2";

	protected static String TEST_PERFORMANCE = "true";

	/**
	 * Also decides whether `loadProperties` reads the two stream ids.
	 */
	protected static boolean PLEIsEnabled = false;

	/**
	 * Empty unless product-line tests are enabled and a stream1Id or stream2Id value is
	 * configured.
	 */
	protected static String STREAM1_ID = "";

	protected static String STREAM2_ID = "";

	/**
	 * Rejects a null, empty or whitespace-only URL with an assertion failure before any request
	 * object is built.
	 */
	protected PutMethod getPutMethod(String resourceUrl) {
		Assert.assertNotNull(resourceUrl);
		Assert.assertTrue(resourceUrl.trim().length() > 0);
		return new PutMethod(resourceUrl);
	}

	/**
	 * Generates a fresh id under `ARTIFACT_ID` and sends the PUT without a stream parameter.
	 */
	protected String putResource(String resourceUrl, Object resource) throws Exception {
		return this.putResource(resourceUrl, generateId(), resource, null);
	}

	protected String putResource(String resourceUrl, Object resource, String stream) throws Exception {
		return this.putResource(resourceUrl, generateId(), resource, stream);
	}

	/**
	 * Returns where the resource ended up: the request URI, or the Content-Location header value
	 * when the server answers 303.
	 */
	protected String putResource(String resourceUrl, String id, Object resource, String stream) throws Exception {

		PutMethod putMethod = this.getPutMethod(resourceUrl, id);

		// The body is set before the stream query string is added, and both are in place before
		// the request is sent.
		putMethod.setRequestEntity(createRequestEntity(resource));
		if (stream != null) {
			appendQueryString(putMethod, stream);
		}
		int responseCode = httpclient.executeMethod(putMethod);

		// fail unless 200, 201 or 303 (moved, location in Content-Location)
		this.checkStatusCode(putMethod, new int[]{200,201, 303});

		String resourceLocation = putMethod.getURI().toString();
		if (responseCode == 303) {
			// Reads the Content-Location header only on a 303 response.
			resourceLocation = putMethod.getResponseHeader("Content-Location").getValue();
		}
		return resourceLocation; 
	}

	/**
	 * Joins URL and id with a slash, so "base" and "7" give "base/7"; the id must contain a
	 * non-blank character.
	 */
	protected PostMethod getPostMethod(String resourceUrl, String id) {
		Assert.assertNotNull(resourceUrl);
		Assert.assertTrue(resourceUrl.trim().length() > 0);
		Assert.assertNotNull(id);
		Assert.assertTrue(id.trim().length() > 0);

		return this.getPostMethod(new StringBuilder(resourceUrl).append('/').append(id).toString());
	}

	protected PostMethod getPostMethod(String resourceUrl) {
		Assert.assertNotNull(resourceUrl);
		Assert.assertTrue(resourceUrl.trim().length() > 0);
		return new PostMethod(resourceUrl);
	}

	protected GetMethod getGetMethod(String resourceUrl, String id) {
		Assert.assertNotNull(resourceUrl);
		Assert.assertTrue(resourceUrl.trim().length() > 0);
		Assert.assertNotNull(id);
		Assert.assertTrue(id.trim().length() > 0);
		return this.getGetMethod(new StringBuilder(resourceUrl).append('/').append(id).toString());
	}

	/**
	 * Builds url/id?parameters, so "base", "7" and "x=1" give "base/7?x=1". The parameters
	 * argument is not checked and is appended unchanged.
	 */
	protected GetMethod getGetMethod(String resourceUrl, String id, String parameters) {
		Assert.assertNotNull(resourceUrl);
		Assert.assertTrue(resourceUrl.trim().length() > 0);
		Assert.assertNotNull(id);
		Assert.assertTrue(id.trim().length() > 0);
		return this.getGetMethod(new StringBuilder(resourceUrl).append('/').append(id).append("?").append(parameters).toString());
	}

	protected GetMethod getResourceGetMethod(String resourceUrl) {
		return this.getGetMethod(resourceUrl);
	}

	protected GetMethod getGetMethod(String resourceUrl) {
		Assert.assertNotNull(resourceUrl);
		Assert.assertTrue(resourceUrl.trim().length() > 0);
		return new GetMethod(resourceUrl);
	}

	/**
	 * Asks for XML, fails the test on a bad status through `checkStatusCode`, then unmarshals the
	 * response stream with the shared unmarshaller.
	 */
	protected Object getResource(String resourceUrl) throws Exception {
		GetMethod getMethod = this.getGetMethod(resourceUrl);
		getMethod.setRequestHeader("Accept", "application/xml");
		httpclient.executeMethod(getMethod);

		this.checkStatusCode(getMethod);
		return unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
	}

	protected Object getFeed(String feedUrl) throws Exception {
		return this.getFeed(feedUrl, null);
	}

	/**
	 * A null or blank query string is ignored and the feed URL is requested unchanged;
	 * `getEntries` sends the request and reads the entries.
	 */
	protected List<Entry> getFeed(String feedUrl, String queryString) throws Exception {
		GetMethod getMethod = this.getGetMethod(feedUrl);
		getMethod.setRequestHeader("Accept", "application/xml");
		if (queryString != null && !queryString.trim().isEmpty()) {
			getMethod.setQueryString(queryString);
		}

		return this.getEntries(getMethod);
	}

	protected DeleteMethod getDeleteMethod(String resourceUrl, String id) {
		Assert.assertNotNull(resourceUrl);
		Assert.assertTrue(resourceUrl.trim().length() > 0);
		Assert.assertNotNull(id);
		Assert.assertTrue(id.trim().length() > 0);
		return this.getDeleteMethod(new StringBuilder(resourceUrl).append('/').append(id).toString());
	}

	protected DeleteMethod getDeleteMethod(String resourceUrl) {
		Assert.assertNotNull(resourceUrl);
		Assert.assertTrue(resourceUrl.trim().length() > 0);
		return new DeleteMethod(resourceUrl);
	}

	/**
	 * Yields ARTIFACT_ID/<unique string>, so ids from one run share a prefix and differ only in
	 * the last segment.
	 */
	protected String generateId() {
		return new StringBuilder(String.valueOf(ARTIFACT_ID)).append("/").append(getUniqueString()).toString();
	}

	/**
	 * Sends a POST or PUT to a url whose key is an unused internal id of type
	 * urn:com.ibm.rqm:<resourceName>:<IdValue>. A POST is expected to succeed
	 * (201 or 303) when internal ids are supported for POST requests; any
	 * other request is expected to fail with 400.
	 * 
	 * @param methodType
	 *            (POST or PUT)
	 * @param reqEntity
	 *            RequestEntity
	 * @throws Exception
	 */
	protected void createResourceWithInternalId(String methodType, RequestEntity reqEntity) throws Exception {
		// Builds an id of the form urn:com.ibm.rqm:<resourceName>:<next unused id>, which is
		// appended to project 1's resource URL.
		String internalId = new StringBuilder("urn:com.ibm.rqm:").append(this.getResourceName())
				.append(":").append(this.getNextUnavailableInternalId()).toString();
		EntityEnclosingMethod method = null;
		if ("POST".equals(methodType)) {
			method = getPostMethod(new StringBuilder(String.valueOf(this.getResourceUrl(baseUrlProj1))).append("/")
					.append(internalId).toString());
		} else if ("PUT".equals(methodType)) {
			method = getPutMethod(new StringBuilder(String.valueOf(this.getResourceUrl(baseUrlProj1))).append("/")
					.append(internalId).toString());
		} else {
			// Any method type other than the exact strings "POST" or "PUT" is rejected before a
			// request is sent.
			throw new IllegalArgumentException("PUT or POST is required for the methodType");
		}
		method.setRequestEntity(reqEntity);

		// now the assertions
		httpclient.executeMethod(method);
		// With the default flag value of false, both POST and PUT are expected to fail with 400;
		// only a subclass that enables internal ids for POST makes POST expect 201 or 303.
		if (this.supportsInternalIdsForPostRequests() && "POST".equals(methodType)) {
			this.checkStatusCode(method, new int[]{201,303});
		} else {
			this.checkStatusCode(method, HttpStatus.SC_BAD_REQUEST);
		}
	}

	/**
	 * Capability flags are package-private so that test subclasses in this package can override
	 * them. Several flags below are derived from these base ones, so overriding a base flag also
	 * changes every derived flag that is not overridden itself.
	 */
	boolean supportsPost(){
		return true;
	}
	boolean supportsPut(){
		return true;
	}
	boolean supportsDelete(){
		return true;
	}

	/**
	 * Follows `supportsDelete` unless overridden.
	 */
	boolean supportsSoftDelete(){
		return this.supportsDelete();
	}

	String getUnassignedOwnerName(){
		return "unassigned";
	}


	boolean supportsResourceIncludeArchived(){
		return false;
	}

	boolean supportsModifiedSince(){
		return true;
	}

	/**
	 * Follows `supportsPut`, and `supportsConcurrency` in turn follows this flag.
	 */
	boolean supportsUpdate(){
		return this.supportsPut();
	}

	boolean supportsUiEditor(){
		return true;
	}

	/**
	 * Bulk upload, slug header and generated slug ids all follow `supportsPost`.
	 */
	boolean supportsBulkUpload(){
		return this.supportsPost();
	}

	boolean supportsSlugHeader(){
		return this.supportsPost();
	}
	boolean supportsGeneratedSlugId(){
		return this.supportsPost();
	}

	boolean supportsPutPostWorkAround(){
		return false;
	}

	/**
	 * check whether entities support optimistic concurrency control
	 * @return whether entities support optimistic concurrency control
	 */
	boolean supportsConcurrency(){
		return this.supportsUpdate();
	}

	boolean supportsSnapshot() {
		return false;
	}

	boolean supportsLockAndUnlock() {
		return false;
	}

	/**
	 * True only when PUT is supported and the comparison properties contain a priority tag under
	 * either of the two qm namespaces.
	 */
	boolean supportsPriority(){
		Set<FullTagName> comparisonProperties = this.getComparisonProperties();
		if(this.supportsPut()
				&& (comparisonProperties.contains(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/","priority"))
						|| comparisonProperties.contains(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/executionworkitem/v0.1","priority")))
				){
			return true;
		}
		return false;
	}

	boolean supportsScriptStepCount(){
		return false;
	}

	/**
	 * Needs PUT support and an approvals tag in the main qm namespace.
	 */
	boolean supportsApprovals(){
		if(this.supportsPut()
				&& this.getComparisonProperties().contains(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/","approvals"))
				){
			return true;
		}
		return false;
	}
	
	/** 
	 * Returns true if the comparison properties contain a dc or qm title
	 *       
	 * @return whether the resource supports a title
	 */
	boolean supportsTitle() {
		// True if either the Dublin Core title or the qm title is among the compared properties;
		// `modifyResources` depends on this flag.
		Set<FullTagName> comparisonProperties = this.getComparisonProperties();
		if(!comparisonProperties.contains(new FullTagName("http://purl.org/dc/elements/1.1/","title"))
			&& !comparisonProperties.contains(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/","title"))){
			return false;
		}
		return true;
	}

	/**
	 * Returns true if the comparison properties contain a dc or qm description
	 *
	 * @return whether the resource supports a description
	 */
	boolean supportsDescription() {
		Set<FullTagName> comparisonProperties = this.getComparisonProperties();
		if(!comparisonProperties.contains(new FullTagName("http://purl.org/dc/elements/1.1/","description"))
			&& !comparisonProperties.contains(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/","description"))){
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true if the comparison properties contain an owner
	 *       
	 * @return whether the resource supports a owner
	 */
	boolean supportsOwner() {
		Set<FullTagName> comparisonProperties = this.getComparisonProperties();
		// Only the owner tag in the alm namespace is checked; an owner tag in any other namespace
		// is not counted.
		return comparisonProperties.contains(new FullTagName("http://galbenia.net/xmlns/alm/v0.1/","owner"));
	}
	
	boolean supportsXmlAnyElement() {
		return false;
	}

	boolean supportsNumericalId() {
		return true;
	}

	boolean supportsCategories() {
		return false;
	}

	boolean supportsExternalId() {        
		return true;
	}

	boolean supportsInternalId() {
		return true;
	}

	boolean requiresModifiedSinceException() {
		return false;
	}

	/**
	 * Always the opposite of `supportsExternalId`, so overriding that flag also flips this one.
	 */
	boolean hasUniqueResourceId() {
		return !this.supportsExternalId();
	}
	boolean supportsHtml() {
		return true;
	}

	boolean supportsResourceHistory() {
		return false;
	}
	boolean supportsArchivedHistory() {
		return false;
	}

	boolean supportsOslc() {
		return false;
	}

	/**
	 * check whether entities support submitting internal ids with POST requests
	 * @return whether entities support submitting internal ids with POST requests
	 */
	boolean supportsInternalIdsForPostRequests(){
		return false;
	}

	/**
	 * check whether entities support PUT requests with missing ids
	 * @return whether entities support PUT requests with missing ids
	 */
	boolean supportsMissingIdsForPutRequests(){
		return false;
	}

	/**
	 * check whether entities support fields
	 * @return whether entities support fields
	 */
	boolean supportsFields(){
		return false;
	}

	/**
	 * Follows `supportsFields`, which is false by default.
	 */
	boolean supportsUpdatedFieldsFilter(){
		return this.supportsFields();
	}

	/**
	 * check whether entities support application specific data (CustomExtensionType)
	 * @return whether entities support application specific data (CustomExtensionType)
	 */
	boolean supportsCustomSections(){
		return false;
	}

	/**
	 * check whether entities support custom properties with rich text type
	 * @return whether entities support custom properties with rich text type
	 */
	boolean supportsRichText(){
		return false;
	}

	/**
	 * check whether entities support the multi level fetch for the execution
	 * work item
	 * 
	 * @return whether the entity supports multi level fetch
	 */
	boolean supportsNestedPropertiesSelection() {
		return false;
	}

	/**
	 * Custom HTTP verb with no request body. `HttpMethodBase` sends whatever name `getName`
	 * returns as the request method.
	 */
	protected class LockMethod extends HttpMethodBase {

		public LockMethod() {
			super();
		}

		public LockMethod(String uri) throws IllegalArgumentException, IllegalStateException {
			super(uri);
		}

		public String getName() {
			return "LOCK";
		}
	}

	protected class UnlockMethod extends HttpMethodBase {

		public UnlockMethod() {
			super();
		}

		public UnlockMethod(String uri) throws IllegalArgumentException, IllegalStateException {
			super(uri);
		}

		public String getName() {
			return "UNLOCK";
		}
	}

	/**
	 * Extends `EntityEnclosingMethod` rather than `HttpMethodBase`, so a SNAPSHOT request can
	 * carry a request entity.
	 */
	protected class SnapshotMethod extends EntityEnclosingMethod {
		public SnapshotMethod(String uri) throws IllegalArgumentException, IllegalStateException {
			super(uri);
		}

		public String getName() {
			return "SNAPSHOT";
		}
	}

	/**
	 * Each setting is taken from apitest.properties if that file has the key, otherwise from a
	 * system property of the same name, otherwise the default stays in place. If the file cannot
	 * be read, the empty `Properties` object sends every lookup to system properties.
	 */
	private static void loadProperties(){
		String val = null;
		Properties properties = new Properties();
		try {
			properties.load(new FileInputStream("apitest.properties"));
		} catch (IOException e) { 
		}
		if(properties.containsKey("com.ibm.rqm.rest.test.isProduction")) {
			ISPRODUCTION = properties.getProperty("com.ibm.rqm.rest.test.isProduction");
		} else if((val = System.getProperty("com.ibm.rqm.rest.test.isProduction")) != null) {
			ISPRODUCTION = val;
		}

		if(properties.containsKey("Adminuser")) {
			ADMINUSER = properties.getProperty("Adminuser");
		} else if((val = System.getProperty("Adminuser")) != null) {
			ADMINUSER = val;
		}

		if(properties.containsKey("Adminpass")) {
			ADMINPASS = properties.getProperty("Adminpass");
		} else if((val = System.getProperty("Adminpass")) != null) {
			ADMINPASS = val;
		}

		if(properties.containsKey("Approvaluser1")) {
			APPROVALUSER1 = properties.getProperty("Approvaluser1");
		} else if((val = System.getProperty("Approvaluser1")) != null) {
			APPROVALUSER1 = val;
		}

		if(properties.containsKey("Approvaluser2")) {
			APPROVALUSER2 = properties.getProperty("Approvaluser2");
		} else if((val = System.getProperty("Approvaluser2")) != null) {
			APPROVALUSER2 = val;
		}


		if(properties.containsKey("reqproUrlSuffix")) {
			reqproUrlSuffix = properties.getProperty("reqproUrlSuffix");
		} else if((val = System.getProperty("reqproUrlSuffix")) != null) {
			reqproUrlSuffix = val;
		}

		if(properties.containsKey("host")) {
			HOST = properties.getProperty("host");
		} else if((val = System.getProperty("host")) != null) {
			HOST = val;
		}

		if(properties.containsKey("renamedHost")) {
			RENAMED_HOST = properties.getProperty("renamedHost");
		} else if((val = System.getProperty("renamedHost")) != null) {
			RENAMED_HOST = val;
		}
		
		if(properties.containsKey("port")) {
			// `Integer.valueOf` throws `NumberFormatException` on a non-numeric value, which stops
			// the rest of this method from running.
			PORT = Integer.valueOf(properties.getProperty("port"));
		} else if((val = System.getProperty("port")) != null) {
			PORT = Integer.valueOf(val);
		}

		if(properties.containsKey("contextRoot")) {
			CONTEXTROOT = properties.getProperty("contextRoot");
		} else if((val = System.getProperty("contextRoot")) != null) {
			CONTEXTROOT = val;
		}

		if(properties.containsKey("project1")) {
			PROJECT1 = properties.getProperty("project1");
		} else if((val = System.getProperty("project1")) != null) {
			PROJECT1 = val;
		}

		if(properties.containsKey("project2")) {
			PROJECT2 = properties.getProperty("project2");
		} else if((val = System.getProperty("project2")) != null) {
			PROJECT2 = val;
		}

		if(properties.containsKey("projectPLE")) {
			PROJECT_PLE = properties.getProperty("projectPLE");
		} else if((val = System.getProperty("projectPLE")) != null) {
			PROJECT_PLE = val;
		}

		if(properties.containsKey("lpaproject1")) {
			LPAPROJ1 = properties.getProperty("lpaproject1");
		} else if((val = System.getProperty("lpaproject1")) != null) {
			LPAPROJ1 = val;
		}



		if(properties.containsKey("lpaproject2")) {
			LPAPROJ2 = properties.getProperty("lpaproject2");
		} else if((val = System.getProperty("lpaproject2")) != null) {
			LPAPROJ2 = val;
		}


		if(properties.containsKey("enablePLETests")) {
			// Matching ignores case, so "TRUE" enables the tests and any other value disables
			// them.
			PLEIsEnabled = properties.getProperty(("enablePLETests")).equalsIgnoreCase("true");
		} else if((val = System.getProperty("enablePLETests")) != null) {
			PLEIsEnabled = val.equalsIgnoreCase("true");
		}
		// Stream ids are read only after `PLEIsEnabled` has been decided, so with product-line
		// tests disabled they keep their empty defaults.
		if(PLEIsEnabled) {
			if(properties.containsKey("stream1Id")) {
				STREAM1_ID = properties.getProperty("stream1Id");
			} else if((val = System.getProperty("stream1Id")) != null) {
				STREAM1_ID = val;
			}

			if(properties.containsKey("stream2Id")) {
				STREAM2_ID = properties.getProperty("stream2Id");
			} else if((val = System.getProperty("stream2Id")) != null) {
				STREAM2_ID = val;
			}
		}


		CONTEXTROOT_URL = new StringBuilder("https://").append(HOST).append((PORT > -1) ? (new StringBuilder(":").append(PORT).toString()) : ("")).append("/").append(CONTEXTROOT).append("/").toString();
		RENAMED_CONTEXTROOT_URL = new StringBuilder("https://").append(RENAMED_HOST).append((PORT > -1) ? (new StringBuilder(":").append(PORT).toString()) : ("")).append("/").append(CONTEXTROOT).append("/").toString();

		if(properties.containsKey("com.ibm.rqm.rest.test.testPerformance")) {
			TEST_PERFORMANCE = properties.getProperty("com.ibm.rqm.rest.test.testPerformance");
		} else if((val = System.getProperty("com.ibm.rqm.rest.test.testPerformance")) != null) {
			TEST_PERFORMANCE = val;
		}

		if(properties.containsKey("com.ibm.rqm.rest.test.deleteCreatedResources")) {
			DELETE_CREATED_RESOURCES = properties.getProperty("com.ibm.rqm.rest.test.deleteCreatedResources");
		} else if((val = System.getProperty("com.ibm.rqm.rest.test.deleteCreatedResources")) != null) {
			DELETE_CREATED_RESOURCES = val;
		}

		// Every base URL below builds on `CONTEXTROOT_URL` and the project names, so these lines
		// must stay after the lines that set those values.
		baseHistoryUrlProj1 = new StringBuilder(CONTEXTROOT_URL).append("service/com.ibm.rqm.integration.service.IIntegrationService/history?resourceId=resources/").append(PROJECT1).append("/").toString();
		baseHistoryUrlProj2 = new StringBuilder(CONTEXTROOT_URL).append("service/com.ibm.rqm.integration.service.IIntegrationService/history?resourceId=resources/").append(PROJECT2).append("/").toString();
		baseUrlProj1 = new StringBuilder(CONTEXTROOT_URL).append("service/com.ibm.rqm.integration.service.IIntegrationService/resources/").append(PROJECT1).append("/").toString();
		baseUrlProj2 = new StringBuilder(CONTEXTROOT_URL).append("service/com.ibm.rqm.integration.service.IIntegrationService/resources/").append(PROJECT2).append("/").toString();
		baseUrlProjPLE = new StringBuilder(CONTEXTROOT_URL).append("service/com.ibm.rqm.integration.service.IIntegrationService/resources/").append(PROJECT_PLE).append("/").toString();
		baseUrlCrossProj = new StringBuilder(CONTEXTROOT_URL).append("service/com.ibm.rqm.integration.service.IIntegrationService/resources/").toString();
		baseProcessInfoUrl = new StringBuilder(CONTEXTROOT_URL).append("service/com.ibm.rqm.integration.service.IIntegrationService/process-info/").toString();
		// Builds on `baseProcessInfoUrl`, so that value must be assigned on the line before.
		baseProcessInfoUrlProj1 = new StringBuilder(baseProcessInfoUrl).append(PROJECT1).append("/").toString();
		baseProcessInfoUrlProj2 = new StringBuilder(baseProcessInfoUrl).append(PROJECT2).append("/").toString();
	}

	/**
	 * Copies the varargs array into a list and hands it to the overridable list version, so a
	 * subclass only needs to override one of the two.
	 */
	protected final void modifyResources(@SuppressWarnings("unchecked") T... resources) throws Exception{
		List<T> resourcesList = new ArrayList<T>();

		for (T resource : resources) {
			resourcesList.add(resource);
		}

		this.modifyResources(resourcesList);
	}

	/**
	 * modifies the list of passed resources (to be implemented for each one
	 * depending on its xml schema)
	 * 
	 * @param resources
	 *            The resources to be modified
	 * @throws Exception
	 */
	protected void modifyResources(List<T> resources) throws Exception {
		// Every resource gets the same fresh unique title. When titles are not supported, the
		// resources are left unchanged.
		if(supportsTitle()){
			String title = getUniqueString();
			for (T resource : resources) {
				setStringProperty(resource, "title", title);
			}
		}
	}

	protected void setStringProperty(Object jaxbObject, String name, String value) throws Exception {
		// `getProperty` decides the shape of the value: a `JAXBElement` wrapping a `SimpleLiteral`
		// is edited in place, while a plain String is replaced through its setter.
		Object returnObj = getProperty(jaxbObject, name);
		if (returnObj instanceof JAXBElement<?>) {
			@SuppressWarnings("unchecked")
			JAXBElement<SimpleLiteral> element = (JAXBElement<SimpleLiteral>) returnObj;
			// Overwrites only the first content entry, so the literal's content list must already
			// hold at least one item.
			element.getValue().getContent().set(0, value);
		} else if (returnObj instanceof String){ // no JAXBElement
			// `Locale.ROOT` keeps the capital letter the same on every JVM locale, so "title"
			// always becomes setTitle. A property of any other type, or null, leaves the object
			// unchanged.
			name = new StringBuilder(name.substring(0, 1).toUpperCase(Locale.ROOT)).append(name.substring(1)).toString();
			Method setter = jaxbObject.getClass().getMethod(new StringBuilder("set").append(name).toString(), String.class);
			setter.invoke(jaxbObject, value);
		}
	}
	protected String getStringProperty(Object jaxbObject, String name) throws Exception {
		Object property = getProperty(jaxbObject, name);
		// Returns the value only when `getProperty` gives a plain String, so a property wrapped in
		// a `JAXBElement` yields null.
		if(property instanceof String ){
			return (String)property;
		}

		return null;
	}
}
