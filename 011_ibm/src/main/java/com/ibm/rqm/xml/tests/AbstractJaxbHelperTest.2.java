/*
 * Provides shared fixture state and helpers for JUnit tests that round-trip JAXB-bound resources
 * through a REST server over HTTPS. Class setup loads settings, builds the contributor base URL
 * and one marshaller/unmarshaller pair, and in production mode creates the two project areas when
 * they are absent. Per-test setup then opens a fresh logged-in client and, on the first test only,
 * fills static maps of team areas, timeline iterations and root workspace configurations. Every
 * request from that client carries the root configuration looked up from those maps by project
 * name. All of this state is static, so it is shared by every subclass run in one JVM and guarded
 * by isInitialized.
 */
package com.ibm.rqm.xml.tests;
import com.ibm.rqm.common.tests.integration.util.SystemLogParser;
import com.ibm.rqm.xml.bind.testsuitelog.ObjectFactory;
import com.ibm.rqm.xml.tests.client.ConfigAwareJRSHttpsClient;
import com.ibm.rqm.xml.tests.client.IConfigAwareConstants;
import com.ibm.rqm.xml.tests.client.LPAProject;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

public abstract class AbstractJaxbHelperTest<T> {
	protected static class FullTagName implements Comparable<FullTagName> {
		private String namespace;
		private String tag;

		public FullTagName(String ns, String tag) {
			namespace = ns;
			this.tag = tag;

		}

		public String getNamespace() {
			return namespace;
		}

		public String getTag() {
			return tag;
		}

		/**
		 * Compares both fields directly rather than the joined string, so two names whose joined
		 * strings happen to match stay unequal and merely share a hash code.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof FullTagName) {
				FullTagName compObj = (FullTagName) obj;
				if (compObj.namespace.equals(this.namespace)
						&& compObj.tag.equals(this.tag)) {
					return true;
				} else {
					return false;
				}
			}
			return false;
		}

		@Override
		public int hashCode() {
			return this.toString().hashCode();
		}

		@Override
		public String toString() {
			return new StringBuilder().append(namespace).append(':')
					.append(tag).toString();
		}

		@Override
		public int compareTo(FullTagName o) {
			return this.toString().compareTo(o.toString());
		}
	}

	protected static Marshaller marshaller;
	protected static Unmarshaller unmarshaller;
	protected static ConfigAwareJRSHttpsClient httpclient;
	protected static String baseUrlProj1;
	protected static boolean hasMappings = false;
	/**
	 * Set true at the end of the first setUp, after which later test classes skip the property
	 * loading in setUpBeforeClass and the map building in setUp.
	 */
	protected static boolean isInitialized = false;
	protected static String JUNIT_LABRESOURCE_URL = null;
	protected static String CONTRIBUTOR_BASE_URL = null;
	/**
	 * ISPRODUCTION and DELETE_CREATED_RESOURCES are read through Boolean.parseBoolean, so any
	 * value other than "true", ignoring case, counts as false.
	 */
	protected static String ISPRODUCTION = "false";
	protected static String ADMINUSER = "TestJazzAdmin1";
	protected static String ADMINPASS = "password";
	protected static String APPROVALUSER1 = "qmuser";
	protected static String APPROVALUSER2 = "TestJazzAdmin2";
	protected static String HOST = "localhost";
	protected static int PORT = 9443;
	protected static String CONTEXTROOT = "jazz";
	protected static String DELETE_CREATED_RESOURCES = "false";
	/**
	 * Kept URL-encoded because executeMethod matches these names as substrings of request URIs to
	 * pick the root configuration.
	 */
	protected static String PROJECT1 = "pa1+%28Quality+Management%29";
	protected static String PROJECT2 = "pa2+%28Quality+Management%29";
	protected static String LPAPROJ1 = "lpa1";
	protected static String LPAPROJ2 = "lpa2";
	protected static String TEST_PERFORMANCE = "true";
	protected static Map<String, String> projectAreasTeamAreasMap;
	protected static Map<String, String> projectAreasProjectDevelopmentTimelineParentIterationsMap;
	protected static Map<String, String> projectAreasProjectMaintenenceTimelineParentIterationsMap;
	/**
	 * Captures the path segment right after the integration service's resources/ prefix, e.g.
	 * ".../IIntegrationService/resources/pa1/testcase/x" gives group 1 "pa1"; the leading ".*" is
	 * greedy, so with a repeated prefix the last one wins.
	 */
	protected final static Pattern BASE_URL_PATTERN = Pattern
			.compile(".*"
					+ Pattern
							.quote("service/com.ibm.rqm.integration.service.IIntegrationService/resources/")
					+ "([^/]*)/");
	/**
	 * Splits an OSLC QM URL into context, resource type and remainder:
	 * ".../oslc_qm/contexts/P/resources/T/id" yields groups "P", "T" and "id".
	 * OSLC_URL_MESSAGE_PATTERN rebuilds the same shape, where {0} must be a base URL ending in a
	 * slash.
	 */
	protected final static Pattern OSLC_URL_PATTERN = Pattern.compile(".*"
			+ Pattern.quote("oslc_qm/contexts/") + "([^/]*)/resources/"
			+ "([^/]*)/(.*)");
	protected final static String OSLC_URL_MESSAGE_PATTERN = "{0}oslc_qm/contexts/{1}/resources/{2}/{3}";
	protected static int HOUR_COUNT = 0;
	protected static final String CUSTOM_ATTR1_ID = "Sample_Custom_Attr1";
	protected static final String CUSTOM_ATTR1_NAME = "Sample_Custom_Attr1";
	protected static final String CUSTOM_ATTR1_VALUE = "sample small string custom attr value";
	protected static final String CUSTOM_ATTR1_DESC = "Here goes the sample small string custom attr description";
	protected static final String CUSTOM_ATTR1_TYPE = "SMALL_STRING";

	protected static final String CUSTOM_ATTR2_ID = "Sample_Custom_Attr2";
	protected static final String CUSTOM_ATTR2_NAME = "Sample_Custom_Attr2";
	protected static final String CUSTOM_ATTR2_VALUE = "100";
	protected static final String CUSTOM_ATTR2_DESC = "Here goes the sample integer custom attr description";
	protected static final String CUSTOM_ATTR2_TYPE = "INTEGER";

	protected static final String CUSTOM_ATTR3_ID = "Sample_Custom_Attr3";
	protected static final String CUSTOM_ATTR3_NAME = "Sample_Custom_Attr3";
	protected static final String CUSTOM_ATTR3_VALUE = "sample median string custom attr value";
	protected static final String CUSTOM_ATTR3_DESC = "Here goes the sample median string custom attr description";
	protected static final String CUSTOM_ATTR3_TYPE = "MEDIUM_STRING";

	protected static final String CUSTOM_ATTR4_ID = "Sample_Custom_Attr4";
	protected static final String CUSTOM_ATTR4_NAME = "Sample_Custom_Attr4";
	protected static final String CUSTOM_ATTR4_VALUE = "2012-12-21T02:30:00.000Z";
	protected static final String CUSTOM_ATTR4_DESC = "Here goes the sample timestamp custom attr description";
	protected static final String CUSTOM_ATTR4_TYPE = "TIMESTAMP";
	protected static final String PRIORITY_UNASSIGN = "literal.priority.101";
	protected static final String PRIORITY_LOW = "literal.priority.110";
	protected static final String PRIORITY_MEDIUM = "literal.priority.120";
	protected static final String PRIORITY_HIGH = "literal.priority.130";

	protected static final String UNASSIGNED_CONTRIBUTOR_NAME = "unassigned";
	/**
	 * With MessageFormat, {0} becomes the tag, so "value" gives "<value>([\s\S]*?)</value>"; the
	 * lazy group captures the text of the first such element only, and the server configuration
	 * patterns below are built the same way.
	 */
	protected static final String XML_OPEN_CLOSE_TAGS = "<{0}>([\\s\\S]*?)</{0}>";
	protected static final Pattern OPTION_REST_SERVICE_VALUE_PATTERN = Pattern
			.compile(MessageFormat.format("<{0}>([\\s\\S]*?)</{0}>", "value"),
					Pattern.DOTALL);
	/**
	 * Finds Option items by their xsi:type and captures itemId, which must be an underscore
	 * followed by exactly 22 more characters.
	 */
	protected static final Pattern OPTION_REST_SERVICE_ITEM_ID_PATTERN = Pattern
			.compile("xsi:type=\"lm:Option\"\\s+itemId=\"(_[A-Za-z0-9-_]{22})\"",
					Pattern.DOTALL);

	protected static final String OPTION_REST_SERVICE_DEFAULT_VALUE = "{\"disableApplyAll\":false,\"wiStatus\":true,\"blockOnPlanitems\":false,\"buildStatus\":false,\"assignOwner\":false,"
			+ "\"showChannel\":true,\"createTCERsWithTSER\":true,\"searchAdapterBy\":\"NO_ENVIRONMENT\",\"serachAdapterWithinCell\":true,\"serachAdapterIfAssignedAdapterNotFound\":true,"
			+ "\"doReserveByArtifactCheck\":false,\"disallowMultiUserCheck\":true,"
			+ "\"customSearchSetting\":{\"CPU\":false,\"Browsers\":false,\"Test Adapter\":false,\"DataBase\":false,"
			+ "\"Application Server\":false,\"ManagementAgent\":false,\"OperatingSystem\":false}}";

	protected static final Pattern SERVER_CONFIGURATION_REST_SERVICE_PROPERTIES_PATTERN = Pattern
			.compile(
					MessageFormat.format("<{0}>([\\s\\S]*?)</{0}>",
							"properties"), Pattern.DOTALL);

	protected static final Pattern SERVER_CONFIGURATION_REST_SERVICE_NAME_PATTERN = Pattern
			.compile(
					MessageFormat.format("<{0}>([\\s\\S]*?)</{0}>", "name"),
					Pattern.DOTALL);

	protected static final Pattern SERVER_CONFIGURATION_REST_SERVICE_OVERRIDE_VALUE_PATTERN = Pattern
			.compile(
					MessageFormat.format("<{0}>([\\s\\S]*?)</{0}>",
							"overrideValue"), Pattern.DOTALL);

	protected static SystemLogParser logParser;
	/**
	 * Null until the first setUp fills it; the client built in getHttpClient reads it on every
	 * request.
	 */
	protected static Map<String, IConfigAwareConstants.Configuration> projectAreasRootWSConfigurationMap = null;

	/**
	 * Runs from class setup, before setUp has assigned a client, so it creates and logs in one
	 * itself. A null result from getProjectUrlStr is taken as a missing project: it is created
	 * under the given LPA name, the admin and both approval users get roles, and a team area is
	 * named by appending "+Team", e.g. "pa1+%28Quality+Management%29+Team". Login and creation are
	 * asserted, so a failure aborts class setup.
	 */
	private static void checkProjectExists(String qmProjName, String lpaProjName)
			throws Exception {
		if (httpclient == null) {
			ConfigAwareJRSHttpsClient jrsHttpsClient = new ConfigAwareJRSHttpsClient(
					"https", HOST, PORT, CONTEXTROOT);
			jrsHttpsClient.registerTrustingSSL();
			jrsHttpsClient.login(ADMINUSER, ADMINPASS);
			httpclient = jrsHttpsClient;
		}
		if (getProjectUrlStr(qmProjName) == null) {
			LPAProject lpaProj = new LPAProject(HOST, PORT, CONTEXTROOT,
					ADMINUSER, ADMINPASS);
			Assert.assertTrue(lpaProj.isLoginSuccessful());
			String projLoc = lpaProj.createProject(lpaProjName, qmProjName);
			Assert.assertNotNull(projLoc);
			String[] users = { ADMINUSER, APPROVALUSER1, APPROVALUSER2 };
			lpaProj.addUserRoles(qmProjName, Arrays.asList(users));
			lpaProj.createTeamArea(qmProjName,
					new StringBuilder(String.valueOf(qmProjName)).append("+Team").toString());

		}
	}

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		if (!isInitialized) {

			loadProperties();

			JUNIT_LABRESOURCE_URL = baseUrlProj1 + "labresource/p/pi/junit"
					+ getUniqueString();
			String contribRoot;
			if (CONTEXTROOT.equals("qm")) {
				contribRoot = "jts";
			} else {
				contribRoot = "jazz";
			}
			CONTRIBUTOR_BASE_URL = new StringBuilder().append("https://")
					.append(HOST)
					.append(PORT > -1 ? new StringBuilder().append(":")
							.append(PORT).toString() : "").append("/")
					.append(contribRoot).append("/").append("resource")
					.append("/itemName/com.ibm.team.repository.Contributor/")
					.toString();

			// JAXBContext.newInstance takes a colon-separated list of packages, so both object
			// factories' packages are joined with ':' to bind both sets of types in one context,
			// built only while neither marshaller nor unmarshaller exists.
			if ((marshaller == null) && (unmarshaller == null)) {
				String packages = new StringBuilder()
						.append(com.ibm.rqm.xml.bind.ObjectFactory.class
								.getPackage().getName()).append(":")
						.append(ObjectFactory.class.getPackage().getName())
						.toString();
				JAXBContext jaxbContext = JAXBContext
						.newInstance(packages, AbstractJaxbHelperTest.class
								.getClassLoader());
				marshaller = jaxbContext.createMarshaller();
				unmarshaller = jaxbContext.createUnmarshaller();
			}
			// Project creation is attempted only when ISPRODUCTION parses as true.
			if (Boolean.parseBoolean(ISPRODUCTION)) {
				checkProjectExists(PROJECT1, LPAPROJ1);
				checkProjectExists(PROJECT2, LPAPROJ2);
			}
		}
		// Runs outside the isInitialized guard, so every test class gets a new log parser, which
		// tearDownClass later parses.
		logParser = new SystemLogParser("https", HOST, PORT, CONTEXTROOT,
				ADMINUSER, ADMINPASS);

	}

	@Before
	public void setUp() throws Exception {
		// Resets URIContextMgr before each test; getFirstJaxbResource and getSecondJaxbResource
		// read their resources from it.
		URIContextMgr.getInstance().reset();
		// A new logged-in client replaces the shared one before every test.
		httpclient = getHttpClient();

		if (!isInitialized) {
			hasMappings = !getServerRenameMappings().isEmpty();
			projectAreasTeamAreasMap = new HashMap<String, String>();
			projectAreasTeamAreasMap.put(PROJECT1, getTeamAreaUrl(PROJECT1)
					.toString());
			projectAreasTeamAreasMap.put(PROJECT2, getTeamAreaUrl(PROJECT2)
					.toString());
			projectAreasProjectDevelopmentTimelineParentIterationsMap = new HashMap<String, String>();
			projectAreasProjectMaintenenceTimelineParentIterationsMap = new HashMap<String, String>();
			// The development timeline URLs are converted with toString directly, so they must be
			// non-null for both projects; the lookups with false are stored only when present,
			// leaving that project's key out of the maintenance map otherwise.
			projectAreasProjectDevelopmentTimelineParentIterationsMap
					.put(PROJECT1,
							getProjectDevelopmentTimelineParentIterationUrl(
									PROJECT1, true).toString());
			projectAreasProjectDevelopmentTimelineParentIterationsMap
					.put(PROJECT2,
							getProjectDevelopmentTimelineParentIterationUrl(
									PROJECT2, true).toString());
			URL project1DevelopmentTimelineParentIterationUrl = getProjectDevelopmentTimelineParentIterationUrl(
					PROJECT1, false);
			if (project1DevelopmentTimelineParentIterationUrl != null) {
				projectAreasProjectMaintenenceTimelineParentIterationsMap
						.put(PROJECT1,
								project1DevelopmentTimelineParentIterationUrl
										.toString());
			}
			URL project2DevelopmentTimelineParentIterationUrl = getProjectDevelopmentTimelineParentIterationUrl(
					PROJECT2, false);
			if (project2DevelopmentTimelineParentIterationUrl != null) {
				projectAreasProjectMaintenenceTimelineParentIterationsMap
						.put(PROJECT2,
								project2DevelopmentTimelineParentIterationUrl
										.toString());
			}
			// Filled last in the first setUp; until then the map is null, and from then on every
			// request of the per-test client reads it.
			projectAreasRootWSConfigurationMap = new HashMap<String, IConfigAwareConstants.Configuration>();
			projectAreasRootWSConfigurationMap.put(PROJECT1,
					get1stRootWorkspaceConfig(PROJECT1));
			projectAreasRootWSConfigurationMap.put(PROJECT2,
					get1stRootWorkspaceConfig(PROJECT2));
			enableChannels();

			enableScriptStepCountProjectPreference();

			// The performance flag is switched off when the server reports its database vendor as
			// DERBY, ignoring case; this happens once, before isInitialized is set.
			boolean isDerbyDatabase = getDatabaseVendorServerConfigurationProperty()
					.equalsIgnoreCase("DERBY");
			if (isDerbyDatabase) {
				TEST_PERFORMANCE = "false";
			}
			isInitialized = true;
		}

		// Runs for every test, marking the start of a new test case in the log parser.
		logParser.logNewTestCase();

	}

	@AfterClass
	public static void tearDownClass() throws Exception {
		// Cleanup runs only when DELETE_CREATED_RESOURCES parses as true, and errors are ignored
		// so the remaining deletions and the log parsing still happen.
		if (Boolean.parseBoolean(DELETE_CREATED_RESOURCES)) {
			deleteAllCreatedResources(true);
		}

		if (logParser != null) {
			logParser.parseSystemLog();
		}
	}

	/**
	 * Sends a DELETE for each URL the shared client cached. With ignoreErrors false, a status
	 * other than 200 or any exception is rethrown, stopping the loop before the cache is cleared;
	 * with it true, every URL is tried and the cache is then cleared.
	 */
	protected static void deleteAllCreatedResources(boolean ignoreErrors)
			throws Exception {
		for (String resourceUrl : httpclient.getCachedCreatedResourceUrls()) {
			try {
				DeleteMethod deleteMethod = new DeleteMethod(resourceUrl);
				httpclient.executeMethod(deleteMethod);

				if (!ignoreErrors) {
					checkStatusCode(deleteMethod, 200);
				}
			} catch (Exception e) {
				if (!ignoreErrors) {
					throw e;
				}
			}
		}

		httpclient.clearCachedCreatedResourceUrls();
	}

	protected ConfigAwareJRSHttpsClient getHttpClient() throws Exception {
		return getHttpClient(HOST);
	}

	/**
	 * Fills in protocol "https", PORT, CONTEXTROOT and the admin credentials; the no-argument form
	 * also supplies HOST.
	 */
	protected ConfigAwareJRSHttpsClient getHttpClient(String host)
			throws Exception {
		return getHttpClient("https", host, PORT, CONTEXTROOT, ADMINUSER,
				ADMINPASS);
	}

	/**
	 * Each call builds a new client whose executeMethod attaches the project's root workspace
	 * configuration as a header holding a local URL. It registers SSL handling and logs in before
	 * returning, and caches created resource URLs only when DELETE_CREATED_RESOURCES parses true,
	 * which deleteAllCreatedResources depends on.
	 */
	protected ConfigAwareJRSHttpsClient getHttpClient(String protocol,
			String host, int port, String contextRoot, String user,
			String password) throws Exception {
		ConfigAwareJRSHttpsClient jrsHttpsClient = new ConfigAwareJRSHttpsClient(
				protocol, host, port, contextRoot) {

			// Sends the root workspace configuration of the project area named in the request URI as a header.
			@Override
			public int executeMethod(HttpMethod method)
					throws HttpException, IOException {
				IConfigAwareConstants.Configuration rootWSConfig = null;
				String methodUri = method.getURI().toString();
				// PROJECT1 is checked first, so a URI containing both names gets its
				// configuration; URIs with neither name send a null configuration.
				if (methodUri.contains(PROJECT1)) {
					rootWSConfig = projectAreasRootWSConfigurationMap
							.get(PROJECT1);
				} else if (methodUri.contains(PROJECT2)) {
					rootWSConfig = projectAreasRootWSConfigurationMap
							.get(PROJECT2);
				}
				return super.executeMethod(
						method,
						new IConfigAwareConstants.ConfigurationConfig(IConfigAwareConstants.ConfigRequest.HEADER,
								IConfigAwareConstants.ConfigValueType.LOCAL_URL, rootWSConfig));
			}
		};
		jrsHttpsClient.registerTrustingSSL();
		jrsHttpsClient.login(user, password);
		jrsHttpsClient
				.setIsCacheCreatedResourceUrls(Boolean
						.parseBoolean(DELETE_CREATED_RESOURCES));
		return jrsHttpsClient;
	}

	/**
	 * The cast is unchecked, so a context holding another type only fails where the caller uses
	 * the result as T.
	 */
	protected T getFirstJaxbResource() throws Exception {
		return (T) URIContextMgr.getInstance().getFirst().getJaxbResource();
	}

	/**
	 * Returns null unless a subclass overrides it; the two-argument form ignores its arguments and
	 * delegates here.
	 */
	public T getJaxbResourceSimple() throws Exception {
		return null;
	}

	public T getJaxbResourceSimple(String baseUrl, String stream)
			throws Exception {
		return getJaxbResourceSimple();
	}

	/**
	 * Passes the first resource through modifyResources and returns that same reference.
	 */
	protected T getUniqueFirstJaxbResource() throws Exception {
		T resource = getFirstJaxbResource();
		modifyResources(resource);
		return resource;
	}

	/**
	 * Falls back to the first resource when no second context exists, so both calls may yield the
	 * same object.
	 */
	protected T getSecondJaxbResource() throws Exception {

		IURLContext secondUrlContext = URIContextMgr.getInstance().getSecond();
		if (secondUrlContext != null) {
			return (T) secondUrlContext.getJaxbResource();
		} else {
			return getFirstJaxbResource();
		}
	}

	/**
	 * Each property-set getter returns a new set, so callers may change it freely;
	 * getComparisonProperties relies on this when it removes entries.
	 */
	protected Set<FullTagName> getOptionalReferenceProperties() {
		return new HashSet<FullTagName>();
	}

	protected Set<FullTagName> getSupportedProperties() {
		Set<FullTagName> supportedProperties = new HashSet<FullTagName>();
		supportedProperties.add(new FullTagName(
				"http://purl.org/dc/elements/1.1/", "identifier"));
		supportedProperties.add(new FullTagName(
				"http://galbenia.net/xmlns/alm/v0.1/", "updated"));
		return supportedProperties;
	}

	/**
	 * Supported minus special properties; with the defaults both sets hold the dc identifier and
	 * updated, so the result is empty until a subclass adds supported properties.
	 */
	protected Set<FullTagName> getComparisonProperties() {
		Set<FullTagName> comparisonProperties = getSupportedProperties();
		comparisonProperties.removeAll(getSpecialProperties());
		return comparisonProperties;
	}

	protected Set<FullTagName> getArchivedProperties() {
		Set<FullTagName> properties = new HashSet<FullTagName>();
		properties.add(new FullTagName("http://purl.org/dc/elements/1.1/",
				"identifier"));
		return properties;
	}

	/**
	 * Holds six title, id, date and author terms when supportsOslc is true, and is empty
	 * otherwise.
	 */
	protected Set<FullTagName> getSelectedNestedProperties() {
		Set<FullTagName> properties = new HashSet<FullTagName>();
		if (this.supportsOslc()) {
			properties.add(new FullTagName("http://purl.org/dc/terms/", "title"));
			properties.add(new FullTagName("http://open-services.net/ns/core#",
					"shortId"));
			properties.add(new FullTagName("http://purl.org/dc/terms/",
					"created"));
			properties.add(new FullTagName("http://purl.org/dc/terms/",
					"modified"));
			properties.add(new FullTagName("http://purl.org/dc/terms/",
					"creator"));
			properties.add(new FullTagName("http://purl.org/dc/terms/",
					"contributor"));
		}
		return properties;
	}

	protected Set<NestedSelectPropertyHelper> getNestedSelectPropertyHelpers() {
		return new HashSet<NestedSelectPropertyHelper>();
	}

	protected Set<FullTagName> getXmlAnyElements() {
		return new HashSet<FullTagName>();
	}

	protected Set<FullTagName> getRichTextProperties() {
		Set<FullTagName> richTextProperties = new HashSet<FullTagName>();
		richTextProperties.add(new FullTagName(
				"http://galbenia.net/xmlns/alm/qm/v0.1/", "comment"));
		return richTextProperties;
	}

	protected Set<FullTagName> getSpecialProperties() {
		Set<FullTagName> specialProperties = new HashSet<FullTagName>();
		specialProperties.add(new FullTagName(
				"http://purl.org/dc/elements/1.1/", "identifier"));
		specialProperties.add(new FullTagName(
				"http://galbenia.net/xmlns/alm/v0.1/", "updated"));
		return specialProperties;
	}

	/**
	 * Compares only the archived property set, by default just the dc identifier.
	 */
	protected void assertArchivedResourceEquals(T local, T remote)
			throws AssertionFailedError {
		assertResourceEquals(local, remote, getArchivedProperties());
	}

	/**
	 * Passes null in place of a property set to the three-argument form.
	 */
	protected void assertResourceEquals(T local, T remote)
			throws AssertionFailedError {
		assertResourceEquals(local, remote, null);
	}
}
