package com.ibm.rqm.xml.tests;
import com.ibm.rqm.common.xml.XMLParsers;
import com.ibm.rqm.xml.bind.Approvals;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.Owner;
import com.ibm.rqm.xml.bind.Request;
import com.ibm.rqm.xml.bind.Variables;
import com.ibm.rqm.xml.tests.client.ConfigAwareJRSHttpsClient;
import com.ibm.rqm.xml.tests.client.IConfigAwareConstants;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import junit.framework.Assert;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Base for tests of JAXB-bound resources of type T. The unmarshaller, the HTTP client and
 * CONTRIBUTOR_BASE_URL are static, so every subclass and test in the JVM shares them, and they
 * must be set before any helper below runs.
 */
public abstract class AbstractJaxbHelperTest<T> {
	protected static Unmarshaller unmarshaller;

	protected static ConfigAwareJRSHttpsClient httpclient;

	/**
	 * Prefix for user resource URIs. The builders below pass it through String.valueOf, so while
	 * it is still null a user "user1" gets the resource "nulluser1" and no error is raised.
	 */
	protected static String CONTRIBUTOR_BASE_URL = null;

	/**
	 * Returns the named property as {@link XMLGregorianCalendar}.
	 * 
	 * @param jaxbObject
	 *            The JAXB object that holds the property.
	 * @param name
	 *            The name of the property being accessed.
	 * @return Returns the named property as {@link XMLGregorianCalendar}.
	 * @throws Exception
	 *             When something goes wrong accessing the property.
	 */
	protected XMLGregorianCalendar getXMLGregorianCalendarProperty(Object jaxbObject, String name) throws Exception {
		Object property = getProperty(jaxbObject, name);
		// Null when the property is missing, is null, or is not a calendar.
		return property instanceof XMLGregorianCalendar ? (XMLGregorianCalendar) property : null;
	}

	/**
	 * Returns the named property as {@link List}.
	 * 
	 * @param jaxbObject The JAXB object that holds the property.
	 * @param name The name of the property being accessed.
	 * 
	 * @return Returns the named property as {@link List}.
	 * 
	 * @throws Exception When something goes wrong accessing the property.
	 */
	protected List<?> getListProperty(Object jaxbObject, String name) throws Exception {
		Object property = getProperty(jaxbObject, name);
		// Null when the property is missing, is null, or is not a List.
		return property instanceof List<?> ? (List<?>) property : null;
	}

	/**
	 * Returns the named property if an accessor for it is found in the given type.
	 * 
	 * @param jaxbObject
	 *            The JAXB object that holds the property.
	 * @param name
	 *            The name of the property being accessed.
	 * @return Returns the named property if an accessor for it is found in the given type.
	 * @throws Exception
	 *             When something goes wrong accessing the property.
	 */
	protected Object getProperty(Object jaxbObject, String name) throws Exception {
		Object property = null;

		try {
			// The getter name is the property name with its first character upper-cased under
			// Locale.ROOT, so the result does not depend on the default locale. For example
			// "owner" becomes "getOwner". A null parameter-type array looks up the no-argument
			// overload.
			Method getter = jaxbObject.getClass().getMethod(
					new StringBuilder("get").append(name.substring(0, 1).toUpperCase(Locale.ROOT)).append(
							name.substring(1)).toString(), null);
			property = getter.invoke(jaxbObject, (java.lang.Object[]) null);
		} catch (Exception e) {
		}

		// Every failure is swallowed here: no such getter, an empty name, or an exception thrown
		// by the getter. Null is therefore returned both for an absent accessor and for a property
		// whose value is null.
		return property;
	}

	/**
	 * Only subclasses whose resource has an owner reach setOwner(Owner), which is reset to null.
	 */
	protected void removeOwner(T resource) throws Exception {
		if (supportsOwner()) {
			removeProperty(resource, "owner", Owner.class);
		}
	}

	/**
	 * Resets the named property to the default value of its type (false, '\0' or 0 for primitives, null otherwise).
	 * 
	 * @param jaxbObject
	 *            The JAXB object that holds the property.
	 * @param name
	 *            The name of the property being reset.
	 * @param type
	 *            The type of the property's setter parameter.
	 * @throws Exception
	 *             When something goes wrong accessing the property.
	 */
	protected void removeProperty(Object jaxbObject, String name, Class<?> type) throws Exception {
		// Class.isPrimitive is also true for void.class, which is excluded here. The literal 0 is
		// boxed as an Integer, and Method.invoke unboxes and widens it for int, long, float and
		// double setters.
		if (type.isPrimitive()) {
			if (type != void.class) {
				if (type == boolean.class) {
					setProperty(jaxbObject, name, type, false);
				} else if (type == char.class) {
					setProperty(jaxbObject, name, type, '\0');
				} else {
					setProperty(jaxbObject, name, type, 0);
				}
			}
		} else {
			setProperty(jaxbObject, name, type, null);
		}
	}

	/**
	 * Unlike getProperty, failures propagate. getMethod matches the declared parameter type
	 * exactly, so the type passed in must be the setter's own parameter type, for example
	 * int.class and not Integer.class.
	 */
	private void setProperty(Object jaxbObject, String name, Class<?> type, Object value) throws Exception {
		name = new StringBuilder(String.valueOf(name.substring(0, 1).toUpperCase(Locale.ROOT)))
				.append(name.substring(1)).toString();
		Method setter = jaxbObject.getClass().getMethod(new StringBuilder("set").append(name).toString(), type);
		setter.invoke(jaxbObject, value);
	}
	
	protected Creator getCreator(String userId) {
		Creator creator = new Creator();

		creator.setResource(new StringBuilder(String.valueOf(CONTRIBUTOR_BASE_URL)).append(userId).toString());
		creator.setContent(userId);

		return creator;
	}

	protected void assertCreator(Creator expectedCreator, Creator actualCreator) throws Exception {
		// Both must be non-null. Only resource and content are compared.
		Assert.assertNotNull(expectedCreator);
		Assert.assertNotNull(actualCreator);
		
		Assert.assertEquals(expectedCreator.getResource(), actualCreator.getResource());
		Assert.assertEquals(expectedCreator.getContent(), actualCreator.getContent());
	}
	
	protected Owner getOwner(String userId) {
	    Owner owner = new Owner();

	    owner.setResource(new StringBuilder(String.valueOf(CONTRIBUTOR_BASE_URL)).append(userId).toString());
	    owner.setContent(userId);

		return owner;
	}
	
	/**
	 * Returns the last path segment, for example ".../users/user1" gives "user1". A trailing slash
	 * yields "". A null or blank URI, or one with no slash, yields null.
	 */
	protected String getUserId(String userUri) {
		if (userUri != null && !userUri.trim().isEmpty() && userUri.contains("/")) {
			return userUri.substring(userUri.lastIndexOf("/") + 1);
		}
		return null;
	}
	
	protected Request.Requester getRequester(String userId) {
	    Request.Requester requester = new Request.Requester();

	    requester.setResource(new StringBuilder(String.valueOf(CONTRIBUTOR_BASE_URL)).append(userId).toString());
	    requester.setContent(userId);

		return requester;
	}
	
	protected Request.Fulfiller getFulfiller(String userId) {
	    Request.Fulfiller fulfiller = new Request.Fulfiller();

	    fulfiller.setResource(new StringBuilder(String.valueOf(CONTRIBUTOR_BASE_URL)).append(userId).toString());
	    fulfiller.setContent(userId);

		return fulfiller;
	}
	
	public Approvals.ApprovalDescriptor.Approval.ApprovalOwner getApprovalOwner(String userId) {
	    Approvals.ApprovalDescriptor.Approval.ApprovalOwner approvalOwner = new Approvals.ApprovalDescriptor.Approval.ApprovalOwner();

	    approvalOwner.setResource(new StringBuilder(String.valueOf(CONTRIBUTOR_BASE_URL)).append(userId).toString());
	    approvalOwner.setContent(userId);

		return approvalOwner;
	}

	protected void assertApprovalOwner(Approvals.ApprovalDescriptor.Approval.ApprovalOwner expectedApprovalOwner,
			Approvals.ApprovalDescriptor.Approval.ApprovalOwner actualApprovalOwner) throws Exception {
		Assert.assertNotNull(expectedApprovalOwner);
		Assert.assertNotNull(actualApprovalOwner);

		Assert.assertEquals(expectedApprovalOwner.getResource(), actualApprovalOwner.getResource());
		Assert.assertEquals(expectedApprovalOwner.getContent(), actualApprovalOwner.getContent());
	}

	/**
	 * Checks that the status code of the given HTTP method that has just been executed is equal to 200.
	 * 
	 * @param httpMethod
	 *            The HTTP method that has just been executed.
	 */
	protected static void checkStatusCode(HttpMethod httpMethod) {
		checkStatusCode(httpMethod, 200);
	}

	/**
	 * Checks that the status code of the given HTTP method that has just been executed is equal to the given status code.
	 * 
	 * @param httpMethod
	 *            The HTTP method that has just been executed.
	 * @param expectedStatusCode
	 *            The expected status code of the given HTTP method.
	 * 
	 */
	protected static void checkStatusCode(HttpMethod httpMethod, int expectedStatusCode) {
		checkStatusCode(httpMethod, expectedStatusCode, false);
	}

	/**
	 * Checks that the status code of the given HTTP method that has just been executed is equal to the given status code.
	 * 
	 * @param httpMethod
	 *            The HTTP method that has just been executed.
	 * @param expectedStatusCode
	 *            The expected status code of the given HTTP method.
	 * @param isUpperBound
	 *            Whether expectedStatusCode is considered to be upper bound; i.e. assure actual status code to less than expectedStatusCode.
	 * 
	 */
	protected static void checkStatusCode(HttpMethod httpMethod, int expectedStatusCode, boolean isUpperBound) {
		int actualStatusCode = httpMethod.getStatusCode();

		/* Special handling for HTTP 303 Status code Response. Checks whether the content-location header has been returned. */
		if(actualStatusCode == 303) {
			// This check runs before the code comparison, so a 303 must carry Content-Location
			// even when 303 is the expected code.
			Assert.assertNotNull(httpMethod.getResponseHeader("Content-Location").getValue());
		}
		
		// In upper-bound mode any code below the bound passes. For example, a bound of 300 accepts
		// every 2xx and 1xx code, and rejects 300 itself.
		if ((isUpperBound && actualStatusCode >= expectedStatusCode)
				|| (!isUpperBound && actualStatusCode != expectedStatusCode)) {
			statusCodeFailure(httpMethod, expectedStatusCode, actualStatusCode);
		}
	}

	/**
	 * Checks that the status code of the given HTTP method that has just been executed is equal to one of the given status codes.
	 * 
	 * @param httpMethod The HTTP method that has just been executed.
	 * @param allowedStatusCodes The allowed status codes of the given HTTP method.
	 */
	protected static void checkStatusCode(HttpMethod httpMethod, int[] allowedStatusCodes) {
		int actualStatusCode = httpMethod.getStatusCode();

		/* Special handling for HTTP 303 Status code Response. Checks whether the content-location header has been returned. */
		if(actualStatusCode == 303) {
			Assert.assertNotNull(httpMethod.getResponseHeader("Content-Location").getValue());
		}

		for (int allowedCode : allowedStatusCodes) {
			if (allowedCode == actualStatusCode) {
				return;
			}
		}

		// When none of the codes match, the first allowed code is reported as the expected one. An
		// empty array throws ArrayIndexOutOfBoundsException here instead of failing the assertion.
		statusCodeFailure(httpMethod, allowedStatusCodes[0], actualStatusCode);
	}

	/**
	 * Fails the test with a message describing the unexpected status code and the response of the given HTTP method.
	 * 
	 * @param httpMethod
	 *            The HTTP method that has just been executed.
	 * @param expectedStatusCode
	 *            The expected status code of the given HTTP method.
	 * @param actualStatusCode
	 *            The status code the given HTTP method returned.
	 */
	protected static void statusCodeFailure(HttpMethod httpMethod, int expectedStatusCode, int actualStatusCode) {
		StringBuilder errorBuffer = new StringBuilder();

		try {
			// Bodies of responses below 400 are shown raw. Bodies of 400 and above are read as an
			// error document. A non-XML body, or a root that is not that error type
			// (ClassCastException), falls through to the catch block, which appends the raw body
			// and the stack trace.
			if (actualStatusCode < 400) {
				errorBuffer.append(new StringBuilder("Message: Unexpected HTTP response code ").append(actualStatusCode)
						.append(" returned, expecting ").append(expectedStatusCode).toString());
				errorBuffer
						.append(new StringBuilder(" Original response content: ")
						.append(httpMethod.getResponseBodyAsString()).toString());
			} else {
				/* Attempt to unmarshal the error and display the message. */
				String responseBody = httpMethod.getResponseBodyAsString();
				com.ibm.rqm.xml.bind.Error error = (com.ibm.rqm.xml.bind.Error) unmarshaller.unmarshal(XMLParsers.getSAXSource(responseBody));

				errorBuffer.append("Message: ");

				/* Append the error message. */
				String message = error.getMessage();
	
				if (message != null && message.trim().length() > 0) {
					errorBuffer.append(message);
				} else {
					errorBuffer.append("[none]");
				}
	
				/* Append the error trace. */
				String trace = error.getTrace();
	
				if (trace != null && trace.trim().length() > 0) {
					errorBuffer.append(" Error: ");
					errorBuffer.append(trace);
				}
			}
		} catch (Exception e) {
			errorBuffer.append("Could not parse error from response. Response: ");
	
			/* Append the HTTP method's response body. */
			try {
				errorBuffer.append(httpMethod.getResponseBodyAsString());
			} catch (IOException i) {
				errorBuffer.append(new StringBuilder("[Could not resolve response due to ").append(i.getMessage()).append("]").toString());
			}
	
			/* Print the failure stack trace. */
			StringWriter stringWriter = new StringWriter();
	
			e.printStackTrace(new PrintWriter(stringWriter));
	
			errorBuffer.append(" Reason: ");
			errorBuffer.append(stringWriter.toString());
		}

		/* Add hints for things that might have gone wrong. */
		if (errorBuffer.indexOf("CategoryType limit exceeded") != -1) {
			errorBuffer
					.append(" Cause: Each resource type within a project area can have only a maximum of 50 category types. Solution: Change com.ibm.rqm.xml.tests.AbstractJaxbHelperTest.CATEGORY_TYPE_SCOPE to another test resource that supports categories and/or delete/recreate/reconfigure the project area.");
		}

		// The request payload is added only for entity-enclosing methods such as POST and PUT, and
		// only when they carry a non-empty StringRequestEntity.
		if (httpMethod instanceof EntityEnclosingMethod) {
			RequestEntity requestEntity = ((EntityEnclosingMethod) httpMethod).getRequestEntity();

			if (requestEntity instanceof StringRequestEntity) {
				String content = ((StringRequestEntity) requestEntity).getContent();

				if (content != null && content.length() > 0) {
					errorBuffer.append(" Request Entity: ");
					errorBuffer.append(content);
				}
			}
		}

		// This always fails. Example message: "Unexpected status code (expected 200 but was 404).
		// Message: ...".
		Assert.fail(new StringBuilder("Unexpected status code (expected ").append(expectedStatusCode).append(" but was ")
				.append(actualStatusCode).append("). ").append(errorBuffer.toString()).toString());
	}

	/**
	 * Builds a one-entry map that binds a project-level execution variable and value under the
	 * given names.
	 */
	public static Variables getProjectExecVariableMap(Variables.Variable.Executionvariable var,
			Variables.Variable.Executionvariablevalue val, String projectVarName, String projectValName) {
		Variables execVariableMap = new Variables();
		Variables.Variable projectVariable = new Variables.Variable();
		projectVariable.setExecutionvariable(var);
		projectVariable.setName(projectVarName);
		projectVariable.setExecutionvariablevalue(val);
		projectVariable.setValue(projectValName);
		execVariableMap.getVariable().add(projectVariable);
		return execVariableMap;
	}

	public static Variables getExecVariableMap() {
		Variables.Variable variable = new Variables.Variable();
		variable.setName("variable1");
		variable.setValue("Howdy Howdy Howdy");
		Variables execVariableMap = new Variables();
		execVariableMap.getVariable().add(variable);
		return execVariableMap;
	}

	protected abstract String getResourceName();

	protected abstract String getResourceUiName();

	protected String getOslcResourceName() {
		throwUnsupportedOperationException("getOslcResourceName");
		return null;
	}

	protected String getFeedUrl(String base) {
		return getResourceUrl(base);
	}

	protected String getResourceUrl(String base) {
		return new StringBuilder(String.valueOf(base)).append(getHandlerPath()).toString();
	}

	protected String getBaseUrl(String resourceUrl) {
		return resourceUrl.substring(0, resourceUrl.indexOf(getHandlerPath()));
	}

	/**
	 * Fetches the name of a Contributor.
	 * 
	 * @param contributorUrl
	 *            The URL of the contributor.
	 * @return The name of the contributor
	 * @throws Exception
	 */
	protected static String resolveContributorName(String contributorUrl) throws Exception {
		// Text/XML is requested because the name is read with an XPath over the Contributor
		// element. Any status other than 200 fails the test through checkStatusCode.
		GetMethod getMethod = new GetMethod(contributorUrl);
		getMethod.setRequestHeader("Accept", "text/xml");

		httpclient.executeMethod(getMethod);

		checkStatusCode(getMethod);

		Document document = XMLParsers.createDocumentBuilder(false).parse(getMethod.getResponseBodyAsStream());

		XPath xPath = XPathFactory.newInstance().newXPath();

		XPathExpression xPathExpression = xPath.compile("/Contributor/name");

		// A string XPath evaluation returns "" rather than null when no node matches, which is why
		// the emptiness check follows.
		String contributorName = (String) xPathExpression.evaluate(document);

		Assert.assertNotNull(contributorName);
		Assert.assertFalse(contributorName.isEmpty());

		return contributorName;
	}
	
	protected static String getProjectUrlStr(final String project) throws HttpException, IOException, SAXException, ParserConfigurationException, XPathExpressionException {
		/* GET project-areas collection */
        URL projectsCollectionUrl = new URL(CONTEXTROOT_URL + "process/project-areas");
        GetMethod get = new GetMethod(projectsCollectionUrl.toString());
        int status = httpclient.executeMethod(get);
        // Java assert statements run only when the JVM has assertions enabled. Without them, a
        // non-200 response body goes straight to the parser. The same applies to the other status
        // asserts below.
        assert status == 200;
        
        /* Find project area of the given name.*/
        String projectName = URLDecoder.decode(project, "UTF-8");
        
        /* Parses an XML Document */
        Document document = XMLParsers.createDocumentBuilder(false).parse(get.getResponseBodyAsStream());
		XPath xpath = XPathFactory.newInstance().newXPath();

		// The project name is URL-decoded before this lookup, so "My%20Project" and "My+Project"
		// both match "My Project". It is placed inside single quotes in the XPath literal.
		XPathExpression xpathExpr = xpath.compile("/project-areas/project-area[@name='" + projectName + "']/url");
		
		String projectUrl = (String) xpathExpr.evaluate(document);

		if (projectUrl.length() == 0) { // empty if not found
			projectUrl = null;
		}

		return projectUrl;
	}
	
	protected static String getProjectUuid(final String project) throws HttpException, IOException, SAXException, ParserConfigurationException, XPathExpressionException {
		String projectUrl = getProjectUrlStr(project);
		// Returns the last segment of the project area URL. Returns null when no project area of
		// that name exists.
		if (projectUrl != null && !projectUrl.trim().isEmpty() && projectUrl.contains("/")) {
			return projectUrl.substring(projectUrl.lastIndexOf('/') + 1);
		}
		return null;
	}
	
	protected static URL getTeamAreaUrl(final String project) throws HttpException, IOException, SAXException, ParserConfigurationException, XPathExpressionException {
		/* GET project-areas collection */
        URL projectsCollectionUrl = new URL(CONTEXTROOT_URL + "process/project-areas");
        GetMethod get = new GetMethod(projectsCollectionUrl.toString());
        int status = httpclient.executeMethod(get);
        assert status == 200;
        
        /* Find URL of the team areas collection of the given project area */
        String projectName = URLDecoder.decode(project, "UTF-8");
        
        /* Parses an XML Document */
        Document document = XMLParsers.createDocumentBuilder(false).parse(get.getResponseBodyAsStream());
		XPath xpath = XPathFactory.newInstance().newXPath();

		XPathExpression xpathExpr = xpath.compile("/project-areas/project-area[@name='" + projectName + "']/team-areas-url");
		// When no project area matches, the evaluation yields "", and new URL("") throws
		// MalformedURLException.
		URL teamAreaCollectionUrl = new URL(xpathExpr.evaluate(document));

		/* GET teamarea collection */
		get = new GetMethod(teamAreaCollectionUrl.toString());
	    status = httpclient.executeMethod(get);
	    assert status == 200;

	    /* Parses an XML Document */
	    document = XMLParsers.createDocumentBuilder(false).parse(get.getResponseBodyAsStream());
		xpath = XPathFactory.newInstance().newXPath();

		// XPath positions start at 1, so this selects only the first team area of the collection.
		xpathExpr = xpath.compile("/team-areas/team-area[1]/url");
		URL teamAreaUrl = new URL(xpathExpr.evaluate(document));

		return teamAreaUrl;
	}

	protected static URL getProjectDevelopmentTimelineParentIterationUrl(final String project, boolean isProjectTimeline) throws HttpException, IOException, SAXException,
	ParserConfigurationException, XPathExpressionException {
		URL projectDevelopmentTimelineParentIterationUrl = null;

		/* GET project-areas collection */
		URL projectsCollectionUrl = new URL(CONTEXTROOT_URL + "process/project-areas");
		GetMethod get = new GetMethod(projectsCollectionUrl.toString());
		int status = httpclient.executeMethod(get);
		assert status == 200;


		String projectName = URLDecoder.decode(project, "UTF-8");
		Document document = XMLParsers.createDocumentBuilder(false).parse(get.getResponseBodyAsStream());
		XPath xpath = XPathFactory.newInstance().newXPath();


		/* Find URL of Timelines Collection of the given project area */
		XPathExpression xpathExpr = xpath.compile("/project-areas/project-area[@name='" + projectName + "']/timelines-url");
		URL timelineCollectionUrl = new URL(xpathExpr.evaluate(document));

		/* GET Timelines Collection of Project area*/
		get = new GetMethod(timelineCollectionUrl.toString());
		status = httpclient.executeMethod(get);
		assert status == 200;


		/* Find URL of the iterations collection of the matching non-archived timeline */
		document = XMLParsers.createDocumentBuilder(false).parse(get.getResponseBodyAsStream());
		xpath = XPathFactory.newInstance().newXPath();
		
		// The boolean is written as the text "true" or "false" and compared to the element's
		// value. A string evaluation returns the first matching timeline in document order.
		xpathExpr = xpath.compile("/timelines/timeline[project-timeline='" + isProjectTimeline + "' and archived='false']/iterations-url");
		String projectDevelopmentTimelineUrlString = xpathExpr.evaluate(document);

		// When no non-archived timeline matches, null is returned.
		if (projectDevelopmentTimelineUrlString != null && !projectDevelopmentTimelineUrlString.trim().isEmpty())
		{
			URL projectDevelopmentTimelineUrl = new URL(projectDevelopmentTimelineUrlString);

			get = new GetMethod(projectDevelopmentTimelineUrl.toString());
			status = httpclient.executeMethod(get);
			assert status == 200;


			document = XMLParsers.createDocumentBuilder(false).parse(get.getResponseBodyAsStream());
			xpath = XPathFactory.newInstance().newXPath();

			xpathExpr = xpath.compile("/iterations/iteration[archived='false']/url");
			// This takes the first non-archived iteration of that timeline. If there is none, the
			// empty result makes new URL throw.
			projectDevelopmentTimelineParentIterationUrl = new URL(xpathExpr.evaluate(document));
		}

		return projectDevelopmentTimelineParentIterationUrl;
	}
	
	protected static IConfigAwareConstants.Configuration get1stRootWorkspaceConfig(final String project) throws HttpException, IOException, SAXException,
	ParserConfigurationException, XPathExpressionException {
		/* GET configurations of the project area */
		URL configurationURL = new URL(CONTEXTROOT_URL
				+ "service/com.ibm.rqm.configmanagement.service.rest.IConfigurationManagementRestService/configurations?projectArea="
				+  getProjectUuid(project));
        
		GetMethod get = new GetMethod(configurationURL.toString());
        int status = httpclient.executeMethod(get);
        assert status == 200;
        
        /* Find 1st config if exists */
        IConfigAwareConstants.Configuration config = new IConfigAwareConstants.Configuration();
        
        /* Parses an XML Document */
        Document document = XMLParsers.createDocumentBuilder(false).parse(get.getResponseBodyAsStream());
		XPath xpath = XPathFactory.newInstance().newXPath();

		// values[1] is the first configuration returned for the project area. Only itemId is
		// required to be non-empty; id and name may be "".
		XPathExpression xpathExpr = xpath.compile("/Envelope/Body/response/returnValue/values[1]/itemId");
		config.configItemId = (String) xpathExpr.evaluate(document);
		
		xpathExpr = xpath.compile("/Envelope/Body/response/returnValue/values[1]/id");
		config.configIdURL = (String)xpathExpr.evaluate(document);
		
		xpathExpr = xpath.compile("/Envelope/Body/response/returnValue/values[1]/name");
		config.name = (String)xpathExpr.evaluate(document);
		
		Assert.assertTrue("The 1st configuration returned does not have ItemId UUID set", config.configItemId.length() > 0);
		
		return config;
	}
	
	private static IConfigAwareConstants.Configuration getDefaultWorkspaceConfig(final String project) throws Exception {
		return null;
	}
}
