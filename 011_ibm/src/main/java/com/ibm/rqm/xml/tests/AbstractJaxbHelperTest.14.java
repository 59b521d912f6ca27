package com.ibm.rqm.xml.tests;

import com.ibm.rqm.common.xml.XMLParsers;
import com.ibm.rqm.xml.tests.client.ConfigAwareJRSHttpsClient;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilder;

import junit.framework.Assert;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Content;
import org.apache.abdera.model.Entry;
import org.apache.abdera.model.Feed;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings({"nls", "rawtypes"})
public abstract class AbstractJaxbHelperTest<T> {
	protected static boolean	confirmTestServerRename		= false;
	protected static boolean	isServerRenamed				= false;
	protected static boolean	hasMappings					= false;

	protected static String	HOST						= "localhost";
	protected static String	RENAMED_HOST				= "rqm";

	protected static Map<String, String> projectAreasTeamAreasMap;


	// The captured id is 23 characters: '_' followed by 22 letters, digits, '-' or '_'. This is
	// the same shape isValidUUID accepts.
	protected static final Pattern	OPTION_REST_SERVICE_ITEM_ID_PATTERN	= Pattern.compile("xsi:type=\"lm:Option\"\\s+itemId=\"(_[A-Za-z0-9-_]{22})\"", Pattern.DOTALL);

	protected static ConfigAwareJRSHttpsClient httpclient;
	
	protected static String baseUrlCrossProj;
	
	// This runs only while the server is not renamed. It blocks on console input unless
	// confirmTestServerRename was already set, and any answer but YES fails the test.
	private void renameServer() throws Exception
	{
		if (!isServerRenamed)
		{
			if (!confirmTestServerRename)
			{
				System.out.println(new StringBuilder("WARNING: Running the server rename tests will permanently change")
						.append(" the RQM public root URI from ")
						.append(CONTEXTROOT_URL)
						.append(" to ")
						.append(RENAMED_CONTEXTROOT_URL)
						.append(".")
						.toString());

				System.out.print("Type \"YES\" to continue: ");
				// With no input line available, nextLine throws NoSuchElementException.
				final Scanner scanner = new Scanner(System.in);
				final String response = scanner.nextLine();
				// Case and surrounding whitespace are ignored, so " yes " is accepted.
				if (response.trim().equalsIgnoreCase("YES"))
				{
					System.out.println("NOTE: Running the server rename tests requires the following hosts file entry:");
					System.out.println(new StringBuilder("<IP address of ")
							.append(HOST)
							.append("> ")
							.append(RENAMED_HOST)
							.toString());
					System.out.print("Press Enter to continue: ");
					scanner.nextLine();

					// The flag is static, so later renames in the same JVM skip the prompt.
					confirmTestServerRename = true;
				}
			}

			if (confirmTestServerRename)
			{
				renameServer(CONTEXTROOT_URL, RENAMED_CONTEXTROOT_URL);
			}
			else
			{
				Assert.fail(new StringBuilder("Running the server rename tests requires permanently changing")
						.append(" the RQM public root URI from ")
						.append(CONTEXTROOT_URL)
						.append(" to ")
						.append(RENAMED_CONTEXTROOT_URL)
						.append(".")
						.toString());
			}
		}
	}

	// This acts only if the last rename targeted the renamed URL.
	private void restoreServer() throws Exception
	{
		if (isServerRenamed)
		{
			renameServer(RENAMED_CONTEXTROOT_URL, CONTEXTROOT_URL);
		}
	}

	/**
	 * Rename the server whose root URL is {@code sourceUrl} to the one whose URL is {@code targetUrl}.
	 *
	 * @param sourceUrl
	 * @param targetUrl
	 * @throws Exception
	 */
	private void renameServer(String sourceUrl, String targetUrl) throws Exception
	{
		StringBuilder mappingFileText = new StringBuilder();
		mappingFileText.append("source=");
		mappingFileText.append(sourceUrl);
		mappingFileText.append("\n");
		mappingFileText.append("target=");
		mappingFileText.append(targetUrl);

		// The body starts with '&' before the single parameter. Encoding turns the newline into
		// %0A and each '=' into %3D, so the two mapping lines stay inside one form value.
		RequestEntity mappingFileTextRequestEntity = new StringRequestEntity(new StringBuilder("&mappingFileText=")
				.append(URLEncoder.encode(mappingFileText.toString(), "UTF-8")).toString(),
				"application/x-www-form-urlencoded", "UTF-8");

		// The path is appended with no separator, so sourceUrl is expected to end with '/'; the
		// same holds for targetUrl below.
		URL serverRenameTestServiceUrl = new URL(new StringBuilder(String.valueOf(sourceUrl))
				.append(
						"service/com.ibm.team.repository.tests.service.mapping.IServerRenameTestService/serverRename")
				.toString());
		PostMethod postMethod = new PostMethod(serverRenameTestServiceUrl.toString());
		postMethod.setRequestEntity(mappingFileTextRequestEntity);
		postMethod.setRequestHeader("Content-Encoding", "UTF-8");
		postMethod.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
		httpclient.executeMethod(postMethod);
		// Both flags are set before the status check, so a failed rename still counts as having
		// mappings. hasMappings is never reset here, so after any rename every later
		// assertETagHeader call expects the compound "<n>_" form.
		isServerRenamed = RENAMED_CONTEXTROOT_URL.equals(targetUrl);
		hasMappings = true;
		checkStatusCode(postMethod);

		// Fetching rootservices from the target URL shows the server answers at its new root.
		URL rootServicesDocumentUrl = new URL(new StringBuilder(String.valueOf(targetUrl)).append("rootservices")
				.toString());
		GetMethod getMethod = new GetMethod(rootServicesDocumentUrl.toString());
		getMethod.setRequestHeader("Accept", "application/xml");
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod);
		DocumentBuilder documentBuilder = XMLParsers.createDocumentBuilder();
		Document rootServicesDocument = documentBuilder.parse(getMethod.getResponseBodyAsStream());
		Assert.assertEquals(rootServicesDocumentUrl.toString(),
				getAttribute(rootServicesDocument.getDocumentElement(), "rdf:about"));

		// assert all other URLs contain the target public root url
		String targetPublicUrl = resolvePublicUrl(targetUrl);
		String targetAuthorityUrl = resolveAuthorityUrl(targetUrl);

		List<String> rootServicesDocumentUrls = getAllUrls(rootServicesDocument);
		for (String url : rootServicesDocumentUrls)
		{
			// The help link at the authority and the two external vocabulary hosts are not
			// expected to carry the public root.
			if (url.equals(new StringBuilder(String.valueOf(targetAuthorityUrl)).append("/clmhelp").toString()) ||
					url.startsWith("http://open-services.net") || url.startsWith("http://galbenia.net"))
			{
				continue;
			}

			Assert.assertTrue(new StringBuilder("URL '")
					.append(url)
					.append("' contains an incorrect public root URI.")
					.toString(),
					url.startsWith(targetPublicUrl));
		}
	}

	// One content element is returned per feed entry, in feed order; an empty feed gives an empty
	// list.
	private static List<Content> getServerRenameMappings() throws Exception {
		List<Content> serverRenameMappings = new ArrayList();

		URL serverRenameMappingsUrl = new URL(new StringBuilder(String.valueOf(CONTEXTROOT_URL))
				.append(
						"urlMappings/prefixes")
				.toString());
		GetMethod getMethod = new GetMethod(serverRenameMappingsUrl.toString());
		getMethod.setRequestHeader("Content-Type", "application/atom+xml");
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod);

		org.apache.abdera.model.Document<Feed> getFeedDocument = Abdera.getNewParser()
				.parse(getMethod.getResponseBodyAsStream());
		Feed getFeed = (Feed) getFeedDocument.getRoot();
		List<Entry> entries = getFeed.getEntries();

		for (int entryIndex = 0; entryIndex < entries.size(); entryIndex++)
		{
			Entry entry = entries.get(entryIndex);
			serverRenameMappings.add(entry.getContentElement());
		}

		return serverRenameMappings;
	}

	// Null passes through. "&nbsp;" becomes an ordinary space.
	public static String unEscapeXml(String escapedXml)
	{
		if (escapedXml != null)
		{
			String unEscapedXml = escapedXml.replaceAll("&nbsp;"," ");
			unEscapedXml = unEscapedXml.replaceAll("&quot;","\"");
			unEscapedXml = unEscapedXml.replaceAll("&amp;","&");
			unEscapedXml = unEscapedXml.replaceAll("&apos;","'");
			unEscapedXml = unEscapedXml.replaceAll("&lt;","<");
			unEscapedXml = unEscapedXml.replaceAll("&gt;",">");
			return unEscapedXml;
		}
		return escapedXml;
	}

	/**
	 * Determines if the title corresponds to one of the Project Areas created by the tests.
	 *
	 * @param title - the title
	 * @throws Exception
	 */
	private boolean isOneOfOurProjectAreas(String title) throws Exception
	{
		Set<String> keys = projectAreasTeamAreasMap.keySet();
		for (Iterator i = keys.iterator(); i.hasNext();)
		{
			String key = (String) i.next();
			// Keys are held URL-encoded, e.g. "My+Project" decodes to "My Project" before
			// comparing. The map must be assigned before this runs.
			String niceName = URLDecoder.decode(key, "UTF-8");
			if (niceName.equals(title))
				return true;
		}

		return false;
	}

	// The UUID metadata lets each entry's identifier be used as the project area item id.
	private List<Entry> getAllProjectAreaEntries() throws Exception
	{
		GetMethod getMethod = new GetMethod(new StringBuilder(String.valueOf(baseUrlCrossProj))
				.append("projects")
				.toString());
		getMethod.addRequestHeader("Accept", "application/xml");
		appendQueryString(getMethod, "metadata=UUID");

		return getEntries(getMethod);
	}
	
	/*
	 * Set the System_Preference project option "enableScriptStepCount" to true so that the input and expected responses match.
	 */
	private void enableScriptStepCountProjectPreference() throws Exception
	{	
		// Unlike enableChannels, this applies to every project area returned, not only those in
		// projectAreasTeamAreasMap.
		List<Entry> projectAreas = getAllProjectAreaEntries();
		for (Entry project : projectAreas)
		{
			// The whole JSON object is sent, so every key of this preference is overwritten with
			// the listed values. The trailing newline is part of the stored value.
			setProjectOption(getIdentifierProperty(project),
					"TESTSCRIPT_SYSTEM_PREFERENCE",
					"{\"useValidateRequirementActivity\":false,\"enablePopulateLink\":false,\"enableSyncReq\":false,\"showInformationStep\":false,\"informationStepDescriptionOnly\":false,\"enableScriptStepCount\":true,\"enableScriptStepCountInformationSteps\":false}\n");
		}
	}
	
 	/**
 	 * Set a Project Option
 	 *
 	 * @param projectUUID - the projectArea UUID
 	 * @param category - the project option
 	 * @param value - the new option value
 	 * @throws Exception
 	 */
 	private void setProjectOption(String projectUUID, String category, String value) throws Exception
 	{
 		String optionUuid = null;
 		
 		GetMethod getMethod = new GetMethod(new StringBuilder(String.valueOf(CONTEXTROOT_URL))
		.append("service/com.ibm.rqm.common.service.rest.IOptionRestService/projectOption")
		.toString());
 		
 		getMethod.addRequestHeader("Accept", "application/xml");
 		appendQueryString(getMethod,new StringBuilder("category=").append(category).toString());
 		appendQueryString(getMethod,new StringBuilder("projectAreaItemId=").append(projectUUID).toString());
 		httpclient.executeMethod(getMethod);
 		String projectOption = getMethod.getResponseBodyAsString();
 		Matcher uuidMatcher = OPTION_REST_SERVICE_ITEM_ID_PATTERN.matcher(projectOption);
 		if (uuidMatcher.find())
 		{
 			// This string is only tested for null below; the parameter actually sent is rebuilt
 			// from the match group.
 			optionUuid = new StringBuilder("optionUuid=").append(uuidMatcher.group(1)).toString();
  		}

 		PostMethod postMethod = null;
 		// An existing option is updated by its item id; otherwise a new one is created. category
 		// and projectAreaItemId are appended on both paths.
 		if (optionUuid!=null)
 		{
 			postMethod = new PostMethod(new StringBuilder(String.valueOf(CONTEXTROOT_URL))
 					.append("service/com.ibm.rqm.common.service.rest.IOptionRestService/updateProjectOption")
 					.toString());
 			appendQueryString(postMethod,new StringBuilder("optionUuid=").append(uuidMatcher.group(1)).toString());
 		}
 		else
 		{
			postMethod = new PostMethod(new StringBuilder(String.valueOf(CONTEXTROOT_URL))
					.append("service/com.ibm.rqm.common.service.rest.IOptionRestService/createProjectOption")
					.toString());
 		}

 		// The JSON value is URL-encoded because of its quotes, braces and colons. category and the
 		// project id are appended as they are.
 		appendQueryString(postMethod,new StringBuilder("value=").append(URLEncoder.encode(value, "UTF-8")).toString());
 		appendQueryString(postMethod,new StringBuilder("category=").append(category).toString());
 		appendQueryString(postMethod,new StringBuilder("projectAreaItemId=").append(projectUUID).toString());
 		httpclient.executeMethod(postMethod);
 		checkStatusCode(postMethod);
}

	private void enableChannels() throws Exception {

		GetMethod getMethod = new GetMethod(new StringBuilder(String.valueOf(baseUrlCrossProj))
				.append("projects")
				.toString());
		getMethod.addRequestHeader("Accept", "application/xml");
		appendQueryString(getMethod, "metadata=UUID");

		for (Entry entry : getEntries(getMethod)) {
			String projectAreaUuid = this.getIdentifierProperty(entry);
			String title = this.getTitleProperty(entry);
			// Only project areas whose title matches a decoded key of projectAreasTeamAreasMap are
			// changed; all others on the server are left alone.
			if (!this.isOneOfOurProjectAreas(title))
			{
				continue;
			}
			// get the current option
			getMethod = new GetMethod(new StringBuilder(String.valueOf(CONTEXTROOT_URL))
			.append("service/com.ibm.rqm.common.service.rest.IOptionRestService/projectOption")
			.toString());
			getMethod.addRequestHeader("Accept", "application/xml");
			appendQueryString(getMethod,"category=EXECUTION_SYSTEM_CONSTRAINTS");
			appendQueryString(getMethod,new StringBuilder("projectAreaItemId=").append(projectAreaUuid).toString());
			httpclient.executeMethod(getMethod);
			checkStatusCode(getMethod);
			String projectOption = getMethod.getResponseBodyAsString();

			// modify(value)
			PostMethod postMethod = null;
	 		Matcher uuidMatcher = OPTION_REST_SERVICE_ITEM_ID_PATTERN.matcher(projectOption);
			if (uuidMatcher.find())
		 	{
	 			postMethod = new PostMethod(new StringBuilder(String.valueOf(CONTEXTROOT_URL))
	 					.append("service/com.ibm.rqm.common.service.rest.IOptionRestService/updateProjectOption")
	 					.toString());
	 			appendQueryString(postMethod,new StringBuilder("optionUuid=").append(uuidMatcher.group(1)).toString());
	 		}
	 		else
	 		{
				 postMethod = new PostMethod(new StringBuilder(String.valueOf(CONTEXTROOT_URL))
						.append("service/com.ibm.rqm.common.service.rest.IOptionRestService/createProjectOption")
						.toString());
				// On update the option is addressed by its item id, so category is only sent when
				// creating.
				appendQueryString(postMethod,"category=EXECUTION_SYSTEM_CONSTRAINTS");
	 		}
			
			appendQueryString(postMethod,new StringBuilder("value=")
				.append(URLEncoder.encode("{\"disableApplyAll\":false,\"wiStatus\":true,\"blockOnPlanitems\":false,\"buildStatus\":false,\"assignOwner\":false,\"showChannel\":true,\"createTCERsWithTSER\":true,\"searchAdapterBy\":\"NO_ENVIRONMENT\",\"serachAdapterWithinCell\":true,\"serachAdapterIfAssignedAdapterNotFound\":true,\"doReserveByArtifactCheck\":false,\"disallowMultiUserCheck\":true,\"customSearchSetting\":{\"CPU\":false,\"Browsers\":false,\"Test Adapter\":false,\"DataBase\":false,\"Application Server\":false,\"ManagementAgent\":false,\"OperatingSystem\":false}}", "UTF-8"))
				.toString());
			appendQueryString(postMethod,new StringBuilder("projectAreaItemId=").append(projectAreaUuid).toString());
	 		httpclient.executeMethod(postMethod);
	 		checkStatusCode(postMethod);

		}
	}

	// Element nodes have a null value, which isValidUrl rejects. The contains checks see only this
	// node's own list, so the same URL found under different nodes can appear more than once.
	protected static List<String> getAllUrls(Node parentNode) throws Exception
	{
		List<String> urls = new ArrayList();

		// check the parent node value
		String value = parentNode.getNodeValue();
		if (isValidUrl(value) && !urls.contains(value))
		{
			urls.add(value);
		}

		// check all the attributes
		NamedNodeMap attributes = parentNode.getAttributes();
		if (attributes != null)
		{
			for (int attributesIndex = 0; attributesIndex < attributes.getLength(); attributesIndex++)
			{
				Node attribute = attributes.item(attributesIndex);
				// Namespace declarations are skipped; otherwise namespace URIs would be checked
				// against the public root.
				if (!"http://www.w3.org/2000/xmlns/".equals(attribute.getNamespaceURI()))
				{
					value = attribute.getNodeValue();
					if (isValidUrl(value) && !urls.contains(value))
					{
						urls.add(value);
					}
				}
			}
		}

		// check the children
		NodeList children = parentNode.getChildNodes();
		if (children != null)
		{
			for (int childrenIndex = 0; childrenIndex < children.getLength(); childrenIndex++)
			{
				urls.addAll(getAllUrls(children.item(childrenIndex)));
			}
		}

		return urls;
	}

	// The test fails if the node, its attribute map (null for non-element nodes) or the named
	// attribute is missing.
	protected static String getAttribute(Node parentNode, String attributeName) throws Exception
	{
		Assert.assertNotNull(parentNode);

		NamedNodeMap attributes = parentNode.getAttributes();
		Assert.assertNotNull(attributes);

		Node attribute = attributes.getNamedItem(attributeName);
		Assert.assertNotNull(attribute);

		return attribute.getNodeValue();
	}

	protected static String resolveAuthorityUrl(String urlString) throws Exception
	{
		String publicUrl = resolvePublicUrl(urlString);
		return publicUrl.substring(0, publicUrl.lastIndexOf('/'));
	}

	protected static String resolvePublicUrl(String urlString) throws Exception
	{
		URL url = new URL(urlString);

		int port = url.getPort();
		String contextRoot = url.getPath();

		int forwardSlashIndex = contextRoot.indexOf('/');
		if (forwardSlashIndex != -1)
		{
			contextRoot = contextRoot.substring(0, forwardSlashIndex);
		}

		return new StringBuilder(String.valueOf(url.getProtocol()))
		.append("://")
		.append(url.getHost())
		.append(port != -1 ? new StringBuilder(":").append(port).toString() : "")
		.append("/")
		.append(contextRoot)
		.toString();
	}

	// Each call takes at least half a second before returning a random UUID; an interruption cuts
	// the wait short.
	public static String getUniqueString()
	{
		try
		{
			Thread.sleep(500);
		}
		catch(InterruptedException ie){}
		return UUID.randomUUID().toString();
	}
	
	public static boolean isValidUUID(String uuid)
	{
		if ((uuid == null) || (uuid.length() != 23))
			return false;
		final Matcher uuidMatcher = Pattern.compile("^_[A-Za-z0-9-_]{22}$").matcher(uuid);
		return uuidMatcher.matches();
	}
	
	// Only java.net.URL parsing is checked. A relative path, or a scheme without a handler such as
	// "urn:", is rejected.
	public static boolean isValidUrl(String url)
	{
		if (url == null || url.trim().isEmpty())
		{
			return false;
		}

		try
		{
			new URL(url);
		}
		catch(MalformedURLException mue)
		{
			return false;
		}

		return true;
	}

	private boolean isValidGeneratedId(String generatedId)
	{
		Assert.assertNotNull(generatedId);
		Assert.assertFalse(generatedId.trim().isEmpty());
		return isValidUUID(generatedId);
	}
	
	// The form is "slug_" plus a 23-character id, so a valid value has a double underscore, e.g.
	// "slug__AbCdEfGhIjKlMnOpQrStUv".
	private boolean isValidGeneratedSlugId(String generatedId)
	{
		Assert.assertNotNull(generatedId);
		Assert.assertFalse(generatedId.trim().isEmpty());
		if (generatedId.startsWith("slug_"))
		{
			if (isValidUUID(generatedId.substring(5)))
				return true;
		}
		return false;
	}

	public boolean isValidInternalId(String internalId)
	{
		return isValidInternalId(internalId, getResourceName());
	}

	public static boolean isValidInternalId(String internalId, String resourceName)
	{
		Assert.assertNotNull(internalId);
		Assert.assertFalse(internalId.trim().isEmpty());

		// resourceName is inserted unquoted, so any regex metacharacters in it act as pattern
		// syntax. The id must end in ':' and one or more digits.
		Pattern internalIdPattern = Pattern.compile(new StringBuilder(String.valueOf(Pattern.quote("urn:com.ibm.rqm:")))
				.append(resourceName)
				.append("\\:\\d+")
				.toString());

		Matcher internalIdMatcher = internalIdPattern.matcher(internalId);
		return internalIdMatcher.matches();
	}

	// An external id is any non-blank id that does not match the internal-id pattern for this
	// resource.
	public boolean isValidExternalId(String externalId)
	{
		Assert.assertNotNull(externalId);
		Assert.assertFalse(externalId.trim().isEmpty());
		return !isValidInternalId(externalId);
	}

	public boolean isConfigurationAwareItem()
	{
		return false;
	}

	/*
	 * Numeric character references (e.g. &#9830;) that decode to characters invalid in XML are
	 * replaced by the decoded character; typographic dashes, primes and quotes are encoded as
	 * numeric character references; invalid characters are dropped, except surrogate pairs,
	 * which are encoded as a numeric character reference of their code point.
	 *
	 * Character Range
	 * [2] Char ::= #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF]
	 * any Unicode character, excluding the surrogate blocks, FFFE, and FFFF.
	 *
	 * @param s
	 * 		the string to be scrubbed
	 * @return
	 * 		the scrubbed string
	 */
	private static String scrubXmlCharacters(String s)
	{
		// Return null or empty as is
		if (s == null || "".equals(s))
		{
			return s;
		}
		// Change escaped characters that are invalid in XML back to the actual character
		Pattern entityEscapePattern = Pattern.compile("&#(\\d+);");
		Matcher matcher = entityEscapePattern.matcher(s);
		// A reference to an invalid character becomes that literal character here, and the loop
		// below then drops it. So "&#1;" disappears from the result. A digit run too large for an
		// int makes Integer.valueOf throw NumberFormatException.
		while (matcher.find())
		{
			int unescaped = Integer.valueOf(matcher.group(1));
			char character = (char)unescaped;
			if (!isValidXmlCharacter(character))
			{
				s = s.replaceAll(matcher.group(), Character.toString(character));
			}
		}

		int len = s.length();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < len; i++)
		{
			char c = s.charAt(i);
			// Typographic dashes, prime and quotes
			if (c == 0x2013 || c == 0x2014 || c == 0x2032 ||
					c == 0x201C || c == 0x201D || c == 0x2018 ||
					c == 0x2019)
			{
				// Encode as a numeric character reference
				builder.append("&#");
				builder.append((int) c);
				builder.append(";");
				continue;
			}
			// Valid
			else if (isValidXmlCharacter(c))
			{
				builder.append(c);
				continue;
			}
			// Surrogate pair: encode the code point as a numeric character reference
			if (Character.isHighSurrogate(c) && i+1 < len)
			{
				char c2 = s.charAt(i+1);
				if (Character.isLowSurrogate(c2))
				{
					builder.append("&#");
					builder.append(Character.toCodePoint(c, c2));
					builder.append(";");
				}
			}
		}
		return builder.toString();
	}

	private static boolean isValidXmlCharacter(char character)
	{
		//[#x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF]
		return (character == 0x9 || // Horizontal tab
				character == 0xA || // Line Feed
				character == 0xD || // Carriage Return
				(character >= 0x20 && character <= 0xD7FF) ||
				(character >= 0xE000 && character <= 0xFFFD) ||
				(character >= 0x10000 && character <= 0x10FFFF)
				);
	}

	protected void assertPriority(T resource) {
	}

	protected void assertScriptStepCount(T resource) {
	}
	
	/**
	 * <p>
	 * Asserts that the {@code ETag} {@link Header} on {@link HttpMethodBase method} matches the given {@code expectedValue}. This verifies that:
	 * </p>
	 * <ul>
	 * <li>there is a non-empty {@code ETag} {@link Header} on {@code method};</li>
	 * <li>the value of the {@code ETag} {@link Header} on {@code method} matches the given {@code expectedValue}; and</li>
	 * <li>the value of the {@code ETag} {@link Header} on {@code method} is valid, as checked by {@link #assertETagHeader(HttpMethod)}.</li>
	 * </ul>
	 *
	 * @param httpMethod
	 *            the HTTP method.
	 * @param expectedValue
	 *            the expected value of the {@code ETag} {@link Header} on {@code method}.
	 * @return the value of the {@code ETag} {@link Header} on {@code method}.
	 * @throws Exception
	 */
	protected static String assertETagHeader(HttpMethodBase httpMethod, String expectedValue) throws Exception
	{
		String eTagHeaderValue = assertETagHeader(httpMethod);
		Assert.assertEquals(expectedValue, eTagHeaderValue);
		return eTagHeaderValue;
	}

	/**
	 * <p>
	 * Asserts that the {@code ETag} {@link Header} on {@link HttpMethod method} is valid. This verifies that:
	 * </p>
	 * <ul>
	 * <li>there is a non-empty {@code ETag} {@link Header} on {@code method}; and</li>
	 * <li>the value of the {@code ETag} {@link Header} on {@code method} is a quoted UUID, prefixed by the
	 * length of the mappings part when server rename mappings exist.</li>
	 * </ul>
	 *
	 * @param httpMethod
	 *            the HTTP method.
	 * @return the value of the {@code ETag} {@link Header} on {@code method}.
	 * @throws Exception
	 */
	protected static String assertETagHeader(HttpMethod httpMethod) throws Exception
	{
		Header eTagHeader = httpMethod.getResponseHeader("ETag");
		Assert.assertNotNull(eTagHeader);

		String eTagHeaderValue = eTagHeader.getValue();
		Assert.assertNotNull(eTagHeaderValue);

		// The value must be wrapped in double quotes, so a value with a leading "W/" does not
		// match.
		Matcher eTagMatcher = Pattern.compile("^\"(.*)\"$").matcher(eTagHeaderValue);
		Assert.assertTrue(eTagMatcher.matches());

		String eTagValue = eTagMatcher.group(1);
		Assert.assertNotNull(eTagValue);

		if (hasMappings)
		{
			// With rename mappings present the quoted value is "<n>_<rest>", and the last part of
			// rest is the id. The first n characters of rest are skipped before checking that id.
			// Example: "5_abcde_AbCdEfGhIjKlMnOpQrStUv" gives n=5 and rest of 28 characters;
			// substring(5) is the 23-character "_AbCdEfGhIjKlMnOpQrStUv".
			Matcher compoundETagMatcher = Pattern.compile("(\\d+)_(.*)").matcher(eTagValue);
			Assert.assertTrue(compoundETagMatcher.matches());

			String mappingsETagLengthValue = compoundETagMatcher.group(1);
			Assert.assertNotNull(mappingsETagLengthValue);

			int mappingsETagLength = Integer.parseInt(mappingsETagLengthValue);
			Assert.assertTrue(mappingsETagLength > 0);

			String compoundETagValue = compoundETagMatcher.group(2);
			Assert.assertNotNull(compoundETagValue);
			Assert.assertTrue(compoundETagValue.length() > 0);

			Assert.assertTrue(mappingsETagLength < compoundETagValue.length());

			Assert.assertTrue(isValidUUID(compoundETagValue.substring(mappingsETagLength)));
		}
		else
		{
			Assert.assertTrue(isValidUUID(eTagValue));
		}
		return eTagHeaderValue;
	}
	
	/*
	 * Returns a string in the format dd:hh:mm:ss:msx:xx that can be used as a unique mac address for adapters in tests.
	 */
	protected static String generateRandomMacAddress()
	{
		// Fields come from the local clock, not a random source. Two calls in the same
		// millisecond, or at the same time on the same day of any month, give the same string.
		Calendar calendar = Calendar.getInstance();
		
		StringBuilder macAddress = new StringBuilder();
		macAddress.append (format(calendar.get(Calendar.DAY_OF_MONTH), 2));
		macAddress.append (":");
		macAddress.append (format(calendar.get(Calendar.HOUR_OF_DAY), 2));
		macAddress.append (":");
		macAddress.append (format(calendar.get(Calendar.MINUTE), 2));
		macAddress.append (":");
		macAddress.append (format(calendar.get(Calendar.SECOND), 2));
		String milliseconds = format(calendar.get(Calendar.MILLISECOND), 4);
		macAddress.append (":");
		macAddress.append (milliseconds.substring(0,2));
		macAddress.append (":");
		macAddress.append (milliseconds.substring(2));

		return macAddress.toString();
		
	}
}
