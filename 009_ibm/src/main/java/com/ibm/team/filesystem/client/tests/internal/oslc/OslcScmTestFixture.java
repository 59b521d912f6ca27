/*
 * Test helper that sends OSLC SCM HTTP requests to the server behind an ITeamRepository and
 * returns the parsed replies. The constructor pulls the repository's RemoteTeamServer out by
 * reflection and derives the service path prefix and base query from the repository URL. Each
 * request URI is rebuilt under that prefix, with the repository's query merged in. GET calls and
 * POST calls carrying a REPORT override all pass through executeMethod, which adds authentication
 * and identity headers. Response bodies are asserted non-empty, logged to stderr and, for JSON,
 * parsed into JSONObject.
 */
package com.ibm.team.filesystem.client.tests.internal.oslc;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.internal.util.LocationUtil;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.transport.client.ClientHttpUtil;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.scm.common.internal.rest.ResourceProperties;
import com.ibm.team.scm.common.internal.util.XMLUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.Assert;

import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class OslcScmTestFixture  {

	final String name;
	final ITeamRepository repo;
	/**
	 * Read from the repository's private field in the constructor; supplies the repository URL,
	 * the user id and the connection used by executeMethod.
	 */
	final RemoteTeamServer server;
	final URI uriRepoURL;
	/**
	 * Repository URL path with "oslc-scm" appended directly, so a repository path of "/ccm/" gives
	 * "/ccm/oslc-scm".
	 */
	final String oslcScmServicePrefix;
	
	/**
	 * Parsed once from the repository URL; computeQueryString copies it for each request, so
	 * requests never alter it.
	 */
	private Map<String, String[]> uriRepoQuery; // repo URL Query
	
	OslcScmTestFixture(ITeamRepository repo, String name) throws Exception {
		super();

		this.repo = repo;
		this.name = name;
		
		// Checked before reflection so a null repository fails as an assertion instead of a
		// NullPointerException.
		Assert.assertNotNull(repo);
		try {
			// getDeclaredField looks only at fields declared on the runtime class itself, not on
			// its superclasses; a missing field or denied access is rethrown unchecked.
			Field field = repo.getClass().getDeclaredField("teamServer");
			field.setAccessible(true);
			server = (RemoteTeamServer) field.get(repo);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
		
		uriRepoURL = new URI(server.getRepositoryURL());
		
		// Assume that oslc-scm service always has a prefix of
		// uriRepoURL().getPath() + "oslc-scm"
		oslcScmServicePrefix = uriRepoURL.getPath() + "oslc-scm";
		
		uriRepoQuery = LocationUtil.parseQueryParameters(uriRepoURL.getQuery());
	}
	
	public String computeUriString(String path) throws Exception {
		return computeUriString(path, null);
	}
	
	public String computeUriString(String requestPath, Map<String, String[]> requestQuery) throws URISyntaxException {
		
		String query = computeQueryString(requestQuery);
		
		// invoke internal version of this method to perform the actual work
		return computeUriStringWithQueryString(requestPath, query);
	}
	
	/**
	 * The request path may be absolute or relative to the service. With prefix "/ccm/oslc-scm",
	 * "/ccm/oslc-scm/services/WorkspaceService" and "services/WorkspaceService" both become
	 * "/ccm/oslc-scm/services/WorkspaceService".
	 */
	private String computeUriStringWithQueryString(String requestPath, String queryString) throws URISyntaxException {
		
		// path tail is the path that comes after the service name
		// e.g., for /code/oslc-scm/services/WorkspaceService the tail
		// would be services/WorkspaceService
		String oslcScmSlash = oslcScmServicePrefix + "/";
		int start = requestPath.indexOf(oslcScmSlash);
		// Without the prefix the whole request path is kept as the tail and appended after the
		// prefix and slash.
		String tail = (start == -1) ? requestPath : requestPath.substring(start + oslcScmSlash.length());
		
		// put the service prefix back in front of the tail
		String path = (oslcScmSlash + tail);
		
		return computeUriStringWithAbsolutePathAndQueryString(path, queryString);
	}

	private String computeUriStringWithAbsolutePathAndQueryString(String path, String queryString)
			throws URISyntaxException {
		
		String fragment = uriRepoURL.getFragment();
		
		// Null scheme and authority give a relative string of path, query and the repository URL's
		// fragment; this URI constructor quotes characters that are illegal in each part.
		URI uri = new URI(null, null, path, queryString, fragment);
		
		return uri.toString();
	}

	private String computeQueryString(Map<String, String[]> requestQuery) {
		
		// Request entries replace repository entries that have the same key: repository {a:[1]}
		// plus request {a:[2], b:[3]} gives {a:[2], b:[3]}.
		Map<String, String[]> queryMap = new HashMap<String, String[]>(uriRepoQuery);
		
		if (requestQuery != null)
			queryMap.putAll(requestQuery);
		
		String result = LocationUtil.queryString(queryMap);

		return result;
	}
	
	EntityEnclosingMethod createReportMethodTunneledThroughPostMethod(String path) throws Exception {
		return createReportMethodTunneledThroughPostMethod(path, null);
	}

	EntityEnclosingMethod createReportMethodTunneledThroughPostMethod(String path, Map<String, String[]> queryMap) throws Exception {
		String uriString = computeUriString(path, queryMap);
		PostMethod result = new PostMethod(uriString);
		// The request goes out as a POST, and this header asks the server to handle it as REPORT.
		result.addRequestHeader("X-Method-Override", "REPORT");
		return result;
	}

	/**
	 * Only the path and query of the given URI are used; its scheme and host are dropped and its
	 * fragment is replaced by the repository's.
	 */
	public JSONObject getProperties(URI uri) throws Exception {
		String path = uri.getPath();
		System.err.println("path: " + path);
		String query = uri.getQuery();
		System.err.println("query: " + query);
		return doGetPropertiesWithAbsolutePathAndQueryString(path, query);
	}
	
	/**
	 * A null media type means JSON, and it sets the Accept header, so executeMethod does not apply
	 * its own default.
	 */
	public JSONObject get(String path, Map<String, String[]> queryMap, HttpUtil.MediaType mediaType) throws Exception {
		if (mediaType == null)
			mediaType = HttpUtil.MediaType.JSON;
		
		System.err.println("path: " + path);
		if (queryMap != null)
			System.err.println(TestUtils.queryMapToString("queryMap", queryMap));
		 
		String uriString = computeUriString(path, queryMap);
		GetMethod method = new GetMethod(uriString);
		method.addRequestHeader("Accept", mediaType.toString());
		String responseString = doGet(method);
		
		JSONObject result = null;
		
		// For media types other than JSON and XML no branch assigns result, so null is returned.
		switch (mediaType) {
		case JSON:
			result = createResultFromJSONString(responseString);
			break;
			
		case XML:
			result = createResultFromXmlString(responseString);
			break;
			
		default:
		}
		
		return result;
	}

	private JSONObject createResultFromXmlString(String responseString)
			throws Exception {
		// The factory is non-validating and namespace-aware; the parsed root element's name and
		// value are only printed to stderr.
		DocumentBuilderFactory factory = XMLUtil.getSecureDocumentBuilderFactory();
		factory.setValidating(false);
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(new InputSource(new StringReader(responseString)));
		Element docElem = document.getDocumentElement();
		System.err.format("nodeName: %s, nodeValue: %s", docElem.getNodeName(), docElem.getNodeValue());
		JSONObject result = null;
		return result ;
	}
	
	public JSONObject getPropertiesWithQueryMap(String path, Map<String, String[]> queryMap) throws Exception {
		System.err.println("path: " + path);
		if (queryMap != null)
			System.err.println(TestUtils.queryMapToString("queryMap", queryMap));
		 
		String uriString = computeUriString(path, queryMap);
		// A null Accept value lets executeMethod default the header to JSON.
		JSONObject resultObject = doGetPropertiesWithAbsoluteUri(uriString, null);
		return resultObject;
	}
	
	public JSONObject getProperties(String path, JSONObject propertyRequest) throws Exception {
		// A null property request means the REPORT is sent with no body at all.
		JSONObject request = (propertyRequest == null) ? null : TestUtils.propertyRequest("propertyRequest", propertyRequest);
		System.err.println("path: " + path);
		JSONObject resultObject = doReport(path, request);
		return resultObject;
	}
	
	
	public JSONArray getQueryResults(String path, Map<String, String[]> queryMap, JSONObject propertyRequest)
			throws Exception {
		return getQueryResults(path, queryMap, propertyRequest, null);
	}
	
	/**
	 * When timeStamps is given it must have at least two slots; index 0 receives the first
	 * timestamp and index 1 the last timestamp from the reply.
	 */
	public JSONArray getQueryResults(String path, Map<String, String[]> queryMap, JSONObject propertyRequest, Long[] timeStamps)
			throws Exception {
		System.err.println("path: " + path);
		if (queryMap != null)
			System.err.println(TestUtils.queryMapToString("queryMap", queryMap));
		JSONObject request = TestUtils.propertyRequest("propertyRequest", propertyRequest);
		JSONObject resultObject = doPost(path, queryMap, request);
		if (timeStamps != null) {
			timeStamps[0] = TestUtils.getLongField(resultObject, ResourceProperties.PropertyName.JAZZ_SCM_FIRST_TIMESTAMP);
			timeStamps[1] = TestUtils.getLongField(resultObject, ResourceProperties.PropertyName.JAZZ_SCM_LAST_TIMESTAMP);
		}
		JSONArray results = TestUtils.getArrayField(resultObject, ResourceProperties.PropertyName.JAZZ_SCM_RESULTS);
		return results;
	}
	
	public JSONObject doReport(String path, JSONObject requestObject) throws Exception {
		EntityEnclosingMethod method = createReportMethodTunneledThroughPostMethod(path, null);
		if (requestObject != null) {
			System.err.println("request: " + requestObject.toString(true));
		}
		return doMethod(method, requestObject);
	}

	/**
	 * Builds the same REPORT-over-POST request as doReport; the only difference is the extra query
	 * map merged into the URI.
	 */
	public JSONObject doPost(String path, Map<String, String[]> queryMap, JSONObject requestObject) throws Exception {
		EntityEnclosingMethod method = createReportMethodTunneledThroughPostMethod(path, queryMap);
		if (requestObject != null) {
			System.err.println("request: " + requestObject.toString(true));
		}
		return doMethod(method, requestObject);
	}

	/**
	 * The reply is read into a string before the connection is released in finally, so the
	 * connection is released even when execution or the non-empty assertions fail. Parsing then
	 * works on the buffered string.
	 */
	public JSONObject doMethod(EntityEnclosingMethod method, JSONObject requestObject) throws Exception {
		String responseString = null;
		try {
			int code = executeMethod(method, requestObject);
			responseString = computeResultString(method, code);
		} finally {
			method.releaseConnection();
		}
		return createResultFromJSONString(responseString);
	}

	/**
	 * An empty or null body fails the test here, so callers can parse the string without further
	 * checks.
	 */
	private String computeResultString(HttpMethodBase method, int code) throws Exception, IOException {
		String responseString = TestUtils.responseAsString(method, code);
		Assert.assertNotNull("responseString should not be null", responseString);
		Assert.assertTrue("responseString should not be empty", responseString.length() > 0);
		return responseString;
	}

	/**
	 * The tail may be relative to the service or carry the full prefix; acceptHeadersString may be
	 * null to keep the JSON default.
	 */
	JSONObject doGetPropertiesWithQueryString(String tail, String queryString, String acceptHeadersString) throws Exception {
		String uriString = computeUriStringWithQueryString(tail, queryString);
		return doGetPropertiesWithAbsoluteUri(uriString, acceptHeadersString);
	}
	
	private JSONObject doGetPropertiesWithAbsolutePathAndQueryString(String path, String queryString) throws Exception {
		String uriString = computeUriStringWithAbsolutePathAndQueryString(path, queryString);
		return doGetPropertiesWithAbsoluteUri(uriString, null);
	}
	
	private JSONObject doGetPropertiesWithAbsoluteUri(String uriString, String acceptHeadersString) throws Exception {
		GetMethod method = new GetMethod(uriString);
		if (acceptHeadersString != null)
			method.addRequestHeader("Accept", acceptHeadersString);
		String responseString = doGet(method);
		return createResultFromJSONString(responseString);
	}

	/**
	 * Returns the asserted non-empty body as text; the connection is released whether or not
	 * reading succeeds.
	 */
	private String doGet(GetMethod method) throws Exception {
		try {
			int code = executeMethod(method);
			return computeResultString(method, code);
		} finally {
			method.releaseConnection();
		}
	}
	
	/**
	 * Returns the raw body without parsing, for replies in media types that this class does not
	 * parse, such as those named by acceptHeadersString.
	 */
	String get_asString(String path, String acceptHeadersString) throws Exception {
		System.err.println("uriString: " + path);
		String uriString = computeUriString(path);
		GetMethod method = new GetMethod(uriString);
		method.addRequestHeader("Accept", acceptHeadersString);
		String result = doGet(method);
		System.err.println("resultString: " + result);
		return result ;
	}
	
	JSONObject createResultFromJSONString(String responseString) throws IOException {
		Assert.assertNotNull("responseString must not be null", responseString);
		Assert.assertTrue("responseString must not be empty", responseString.length() > 0);
		// The input is already known to be non-empty, so a parse failure here points at malformed
		// JSON, not at a missing body.
		JSONObject resultObject = JSONObject.parse(new StringReader(responseString));
		System.err.println("resultObject: " + resultObject.toString(true));
		return resultObject;
	}
	
	/**
	 * Serializes the request object into a string request entity; with a null request no entity is
	 * set and the body is empty.
	 */
	public int executeMethod(EntityEnclosingMethod method, JSONObject requestObject) throws IOException, TeamServiceException {
		if (requestObject != null) {
			String requestString = null;
			StringWriter sw = new StringWriter();
			requestObject.serialize(sw);
			sw.flush();
			sw.close();
			requestString = sw.toString();
			RequestEntity requestEntity = new StringRequestEntity(requestString);
			method.setRequestEntity(requestEntity );
		}
		
		int code = executeMethod(method);
		return code;
	}

	public int executeMethod(HttpMethodBase method) throws IOException, TeamServiceException {
		method.setDoAuthentication(true);
		// setRequestHeader replaces any earlier value, while Accept is set only when absent so a
		// caller's choice is kept.
		method.setRequestHeader("http.useragent", "com.ibm.team.filesystem.tests.oslc.OslcScmTestFixture");
		if (method.getRequestHeader("Accept") == null)
			method.setRequestHeader("Accept", HttpUtil.MediaType.JSON.toString());
		
		String userid = server.getUserid();
		// The user id header is added only when the server reports a user id; it is appended, not
		// replaced.
		if (userid != null) {
			method.addRequestHeader("X-com-ibm-team-userid", userid);
		}

		// Returns the HTTP status code; TestUtils.responseAsString receives it together with the
		// method when reading the body.
		int code = ClientHttpUtil.executeHttpMethod(server, null, method, false, false);
		return code;
	}
}
