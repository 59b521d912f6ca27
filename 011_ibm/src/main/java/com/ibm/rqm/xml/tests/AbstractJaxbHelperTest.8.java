/*
 * Abstract JUnit base for integration-service REST tests over a resource type T, combining Commons
 * HttpClient requests, Abdera Atom feed parsing and JAXB unmarshalling. Every request here goes
 * through the shared static httpclient and every XML body through the shared static unmarshaller.
 * Both must therefore be set, along with baseUrlProj1 and the project-area maps, before any test
 * method runs. URL helpers use two regexes to split a resource URL into feed URL and resource ID,
 * or a base URL into its project-area alias, which then keys the area maps. Feed helpers follow
 * "next" links page by page, and the resolve helpers chain a GET of one resource with property
 * lookups and fallbacks to yield web IDs and internal URNs.
 */
package com.ibm.rqm.xml.tests;
import com.ibm.rqm.common.xml.XMLParsers;
import com.ibm.rqm.xml.tests.client.ConfigAwareJRSHttpsClient;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.bind.Unmarshaller;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Entry;
import org.apache.abdera.model.Feed;
import org.apache.abdera.model.Link;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.junit.Test;

/**
 * T is the type resource XML unmarshals to; resolveResourceProperty casts the unmarshalled body to
 * it unchecked.
 */
public abstract class AbstractJaxbHelperTest<T> {

	/**
	 * When false, a test whose feature check fails returns early and passes, as testBulkUpload
	 * does when supportsBulkUpload() is false; set true to run it anyway.
	 */
	protected static boolean FAIL_IF_NOT_IMPLEMENTED = false;

	/**
	 * Matches a whole internal URN: the fixed quoted prefix, a letters-only type, a colon, then
	 * either a decimal web ID (group 2) or an underscore plus 22 word or hyphen characters (group
	 * 3). For the prefix followed by "testcase:42", group 2 is "42"; for the underscore form group
	 * 2 is null.
	 */
	public static final Pattern INTERNAL_ID_PATTERN = Pattern.compile(
			Pattern.quote("urn:com.ibm.rqm:") + "[a-zA-Z]+\\:((\\d+)|(_[\\w\\-]{22}))",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Shared for every resource, error and attachment body, so it must know all those bound types.
	 */
	protected static Unmarshaller unmarshaller;

	protected static ConfigAwareJRSHttpsClient httpclient;

	/**
	 * Base URL of the first project area; it is concatenated directly with "attachment", so it is
	 * expected to end with a slash.
	 */
	protected static String baseUrlProj1;

	/**
	 * Read with Boolean.parseBoolean, so only "true" in any letter case turns on the timing pass
	 * in testBulkUpload.
	 */
	protected static String TEST_PERFORMANCE = "true";

	/**
	 * Keyed by project-area alias as captured by BASE_URL_PATTERN group 1; a null or blank value
	 * counts as unresolved.
	 */
	protected static Map<String, String> projectAreasTeamAreasMap;

	/**
	 * Same alias keying, read by resolveProjectDevelopmentLineParentIterationUrlFromResourceUrl.
	 */
	protected static Map<String, String> projectAreasProjectDevelopmentTimelineParentIterationsMap;

	protected static Map<String, String> projectAreasProjectMaintenenceTimelineParentIterationsMap;

	/*
	 * Regex for extract portions of feed, resource, and service URLs.
	 */

	protected static final Pattern INTEGRATION_SERVICE_URL_PATTERN = Pattern
			.compile("(.*" + Pattern.quote("service/com.ibm.rqm.integration.service.IIntegrationService/resources/")
					+ "([^/]*/)?[^/]*)/([^\\?\\#]*)(.*)");

	/**
	 * Matches only a URL ending in the resources path, one alias segment and a trailing slash: for
	 * ".../resources/proj/" group 1 is "proj", while ".../resources/proj/testcase" does not match
	 * at all.
	 */
	protected static final Pattern BASE_URL_PATTERN = Pattern.compile(".*"
			+ Pattern.quote("service/com.ibm.rqm.integration.service.IIntegrationService/resources/") + "([^/]*)/");

	/**
	 * Checks run in order: an empty feed is rejected with 400, then a two-entry feed whose last
	 * entry is bad must fail exactly as posting that entry alone does, for an invalid and then an
	 * empty resource, and finally one- and eight-resource uploads are checked.
	 */
	@Test
	public void testBulkUpload() throws Exception {

		if (!supportsBulkUpload() && !FAIL_IF_NOT_IMPLEMENTED) {
			return;
		}

		// Try posting an empty feed. Should return a 400 Bad Request.
		Feed postFeed = Abdera.getNewFactory().newFeed();
		// A feed with no entries, posted as Atom to the resource feed of the first project area,
		// must be answered with 400 Bad Request.
		PostMethod postMethod = getPostMethod(getResourceUrl(baseUrlProj1));
		postMethod.setRequestEntity(createRequestEntity(postFeed));
		postMethod.addRequestHeader("Content-Type", "application/atom+xml");
		httpclient.executeMethod(postMethod);
		checkStatusCode(postMethod, 400);

		// Create a bulk upload feed with 2 entries for resource processing
		// errors.
		postFeed = createBulkUploadFeed(2);

		// Change the last entry to have a bogus resource.
		Entry lastEntry = postFeed.getEntries().get(1);
		// String.replace swaps every occurrence of getResourceName() in the content, not only the
		// first.
		String lastResourceXml = lastEntry.getContent();
		String invalidResourceXml = lastResourceXml.replace(getResourceName(),
				"invalidResourceName");
		invalidResourceXml = scrubXmlCharacters(invalidResourceXml);
		lastEntry.setContent(invalidResourceXml, "application/xml");

		/*
		 * Try posting a bulk upload with last entry containing a bogus
		 * resource. Should return the same status as posting that resource
		 * alone.
		 */
		String requestUrl = null;
		// These start null and are filled step by step so the catch block can report whatever was
		// reached before an assertion failed.
		String requestXml = null;
		String responseXml = null;
		try {
			int expectedStatusCode;
			requestUrl = getResourceUrl(baseUrlProj1);
			postMethod = getPostMethod(requestUrl);
			postMethod.setRequestEntity(createRequestEntity(invalidResourceXml));
			postMethod.addRequestHeader("Content-Type", "application/xml");
			// Posting the bad resource alone fixes the expected outcome; the bulk post below must
			// then match it rather than a fixed status code.
			expectedStatusCode = httpclient.executeMethod(postMethod);
			requestXml = resolveResourceXml(postFeed);
			postMethod = getPostMethod(requestUrl);
			postMethod.setRequestEntity(createRequestEntity(requestXml));
			postMethod.addRequestHeader("Content-Type", "application/atom+xml");
			httpclient.executeMethod(postMethod);
			responseXml = postMethod.getResponseBodyAsString();
			// At 400 or above the bulk post must fail with that same status and an Error body
			// carrying it; below 400 the bulk post must answer 303 See Other.
			if (expectedStatusCode >= 400) {
				checkStatusCode(postMethod, expectedStatusCode);
				com.ibm.rqm.xml.bind.Error error = (com.ibm.rqm.xml.bind.Error) unmarshaller
						.unmarshal(XMLParsers.getSAXSource(responseXml));
				Assert.assertEquals(expectedStatusCode, error.getStatusCode()
						.intValue());
			} else {
				checkStatusCode(postMethod, 303);
			}

			// Change the last entry to have an empty resource.
			postFeed = createBulkUploadFeed(2);
			lastEntry = postFeed.getEntries().get(1);
			lastResourceXml = lastEntry.getContent();
			// Keeps the root start tag up to the first ">" and everything from the last "<", so
			// "<r a='1'><t>x</t></r>" becomes "<r a='1'></r>", a resource with no children.
			String emptyResourceXml = scrubXmlCharacters(lastResourceXml.substring(0,
					lastResourceXml.indexOf(">") + 1).concat(
					lastResourceXml.substring(lastResourceXml.lastIndexOf("<"))));
			emptyResourceXml = scrubXmlCharacters(emptyResourceXml);
			lastEntry.setContent(emptyResourceXml, "application/xml");

			/*
			 * Try posting a bulk upload with last entry an empty resource.
			 * Should return an error naming the last resource.
			 */
			postMethod = getPostMethod(requestUrl);
			postMethod.setRequestEntity(createRequestEntity(emptyResourceXml));
			postMethod.addRequestHeader("Content-Type", "application/xml");
			expectedStatusCode = httpclient.executeMethod(postMethod);
			requestXml = resolveResourceXml(postFeed);
			postMethod = getPostMethod(requestUrl);
			postMethod.setRequestEntity(createRequestEntity(requestXml));
			postMethod.addRequestHeader("Content-Type", "application/atom+xml");
			httpclient.executeMethod(postMethod);
			responseXml = postMethod.getResponseBodyAsString();
			if (expectedStatusCode >= 400) {
				checkStatusCode(postMethod, expectedStatusCode);
				com.ibm.rqm.xml.bind.Error error = (com.ibm.rqm.xml.bind.Error) unmarshaller
						.unmarshal(XMLParsers.getSAXSource(responseXml));
				Assert.assertEquals(expectedStatusCode, error.getStatusCode()
						.intValue());
				// The test requires the error message to begin with the last entry's Atom ID in
				// square brackets, which ties the failure to that entry.
				Assert.assertTrue("Error message '" + error.getMessage()
						+ "' does not contain resource ID '"
						+ lastEntry.getId().toString() + "'.", error
						.getMessage().startsWith(
								"[" + lastEntry.getId().toString() + "]"));
			} else {
				checkStatusCode(postMethod, 303);
			}

		} catch (AssertionFailedError failure) {
			// Rethrows with the last request URL, request body and response body appended, keeping
			// the original stack trace so the failure still points at the failing assertion.
			AssertionFailedError assertionFailedError = new AssertionFailedError(
					failure.getMessage() + " URL: " + requestUrl + " Request: "
							+ requestXml + " Response: " + responseXml);
			assertionFailedError.setStackTrace(failure.getStackTrace());
			throw assertionFailedError;

		}

		// Time single resource post for time comparison.
		long singleResourcePostTime = -1;
		// Stays -1 when timing is off; that value is what assertBulkUpload receives with the
		// eight-resource case.
		if (Boolean.parseBoolean(TEST_PERFORMANCE)) {
			singleResourcePostTime = resolveSingleResourcePostTime();
		}

		/*
		 * Try posting a bulk upload containing 1 resource
		 */
		assertBulkUpload(1);

		/*
		 * Try posting a bulk upload containing 8 resources
		 */
		assertBulkUpload(8, singleResourcePostTime);
	}

	/**
	 * Returns null when the property is missing or not a String, for example an Integer webId.
	 */
	protected String resolveResourceStringProperty(String base,
			String externalId, String propertyName, boolean isOslc)
			throws Exception {
		Object property = resolveResourceProperty(base, externalId,
				propertyName, isOslc);
		if (property instanceof String) {
			return (String) property;
		}
		return null;
	}

	/**
	 * GETs the resource feed URL with externalId, requires 200, unmarshals the body as T and reads
	 * the named property through getProperty. With isOslc the query gains oslclinks=true after any
	 * existing query.
	 */
	protected Object resolveResourceProperty(String base, String externalId,
			String propertyName, boolean isOslc) throws Exception {
		GetMethod getMethod = getGetMethod(getResourceUrl(base), externalId);
		if (isOslc) {
			appendQueryString(getMethod, "oslclinks=true");
		}
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod, 200);
		T resource = (T) unmarshaller.unmarshal(
				getMethod.getResponseBodyAsStream()
				);
		return getProperty(resource, propertyName);
	}

	/**
	 * When hasUniqueResourceId() is true, the ID comes from the resource's identifier URL through
	 * resolveResourceIdFromResourceUrl; otherwise externalId is returned unchanged.
	 */
	protected String resolveResourceId(String base, String externalId)
			throws Exception {
		if (hasUniqueResourceId()) {
			String identifierProperty = resolveResourceStringProperty(base,
					externalId, "identifier", false);
			return resolveResourceIdFromResourceUrl(identifierProperty);
		}
		return externalId;
	}

	/**
	 * Prefers the URN built from getResourceName() and the numeric web ID, e.g. the prefix plus
	 * "testcase:42"; any Throwable, assertion failures included, switches to the ID segment of the
	 * identifier URL instead.
	 */
	protected String resolveResourceInternalId(String base, String externalId)
			throws Exception {
		try {
			return "urn:com.ibm.rqm:" + getResourceName() + ":"
					+ resolveResourceWebId(base, externalId);
		} catch (Throwable e) {
			return resolveResourceIdFromResourceUrl(resolveResourceStringProperty(
					base, externalId, "identifier", false));
		}
	}

	/**
	 * Any Throwable from the webId lookup is swallowed, and a non-Integer webId also falls
	 * through; either way the web ID is then parsed out of the identifier URL, which costs a
	 * second GET.
	 */
	protected int resolveResourceWebId(String base, String externalId)
			throws Exception {
		try {
			Object webId = resolveResourceProperty(base, externalId, "webId",
					false);
			if (webId instanceof Integer) {
				return (Integer) webId;
			}
		} catch (Throwable e) {
		}
		return resolveResourceWebIdFromResourceUrl(resolveResourceStringProperty(
				base, externalId, "identifier", false));
	}

	/**
	 * The ID segment must be an internal URN in numeric form; an underscore-form URN matches but
	 * leaves group 2 null, so Integer.parseInt throws NumberFormatException, and any non-URN ID
	 * throws the Exception below.
	 */
	protected int resolveResourceWebIdFromResourceUrl(String resourceUrl)
			throws Exception {
		String id = resolveResourceIdFromResourceUrl(resourceUrl);
		Matcher internalIdMatcher = INTERNAL_ID_PATTERN.matcher(id);
		if (internalIdMatcher.matches()) {
			return Integer.parseInt(internalIdMatcher.group(2));
		} else {
			throw new Exception("Invalid internal ID '" + id + "'.");
		}

	}

	/**
	 * Joins with "&" onto an existing query, so "a=1" plus "oslclinks=true" gives
	 * "a=1&oslclinks=true"; a null or blank query is replaced outright. The parameter is used as
	 * given, with no encoding.
	 */
	protected static void appendQueryString(HttpMethod httpMethod,
			String queryParameter) {
		String queryString = httpMethod.getQueryString();
		if (queryString == null || queryString.trim().isEmpty()) {
			queryString = queryParameter;
		} else {
			queryString += "&" + queryParameter;
		}
		httpMethod.setQueryString(queryString);
	}

	/**
	 * The alias from BASE_URL_PATTERN looks up the team area; Assert.fail throws
	 * AssertionFailedError, so the trailing return null is never reached.
	 */
	protected static String resolveTeamAreaUrlFromResourceUrl(String baseUrl) {
		Matcher baseUrlMatcher = BASE_URL_PATTERN.matcher(baseUrl);
		if (baseUrlMatcher.matches()) {
			String projectAreaAlias = baseUrlMatcher.group(1);
			if (projectAreaAlias != null && !projectAreaAlias.trim().isEmpty()) {
				String teamAreaUrl = projectAreasTeamAreasMap
						.get(projectAreaAlias);
				if (teamAreaUrl != null && !teamAreaUrl.trim().isEmpty()) {
					return teamAreaUrl;
				}
			}
		}
		Assert.fail("Cannot resolve the team area URL for base URL '" + baseUrl
				+ "'.");
		return null;
	}

	/**
	 * Same lookup against the development-timeline map; an unmatched URL, blank alias or missing
	 * or blank value fails the test.
	 */
	protected static String resolveProjectDevelopmentLineParentIterationUrlFromResourceUrl(
			String baseUrl) {
		Matcher baseUrlMatcher = BASE_URL_PATTERN.matcher(baseUrl);
		if (baseUrlMatcher.matches()) {
			String projectAreaAlias = baseUrlMatcher.group(1);
			if (projectAreaAlias != null && !projectAreaAlias.trim().isEmpty()) {
				String projectDevelopmentTimelineParentIterationUrl = projectAreasProjectDevelopmentTimelineParentIterationsMap
						.get(projectAreaAlias);
				if (projectDevelopmentTimelineParentIterationUrl != null
						&& !projectDevelopmentTimelineParentIterationUrl.trim()
								.isEmpty()) {
					return projectDevelopmentTimelineParentIterationUrl;
				}
			}
		}
		Assert.fail("Cannot resolve the project development timeline parent iteration URL for base URL '"
				+ baseUrl + "'.");
		return null;
	}

	/**
	 * Same lookup against the maintenance-timeline map, but an unresolved value returns null
	 * instead of failing, so callers must handle null.
	 */
	protected static String resolveProjectMaintenenceLineParentIterationUrlFromResourceUrl(
			String baseUrl) {
		Matcher baseUrlMatcher = BASE_URL_PATTERN.matcher(baseUrl);
		if (baseUrlMatcher.matches()) {
			String projectAreaAlias = baseUrlMatcher.group(1);
			if (projectAreaAlias != null && !projectAreaAlias.trim().isEmpty()) {
				String projectDevelopmentTimelineParentIterationUrl = projectAreasProjectMaintenenceTimelineParentIterationsMap
						.get(projectAreaAlias);
				if (projectDevelopmentTimelineParentIterationUrl != null
						&& !projectDevelopmentTimelineParentIterationUrl.trim()
								.isEmpty()) {
					return projectDevelopmentTimelineParentIterationUrl;
				}
			}
		}
		return null;
	}

	/**
	 * INTEGRATION_SERVICE_URL_PATTERN splits a URL into the feed part (group 1: through the
	 * resources path, an optional alias segment and one more segment), the ID (group 3: everything
	 * after the next slash up to "?" or "#") and the rest. For
	 * ".../resources/proj/testcase/12?x=1", group 1 ends in "proj/testcase" and group 3 is "12".
	 */
	protected String resolveResourceIdFromResourceUrl(String resourceUrl) {
		Matcher integrationServiceUrlMatcher = INTEGRATION_SERVICE_URL_PATTERN
				.matcher(resourceUrl);
		if (integrationServiceUrlMatcher.matches()) {
			// Without an ID, as in ".../resources/proj/testcase", the regex drops the optional
			// alias and group 3 becomes "testcase", so a type name comes back rather than an ID.
			String resourceId = integrationServiceUrlMatcher.group(3);
			if (resourceId != null && !resourceId.trim().isEmpty()) {
				return resourceId;
			}
		}
		Assert.fail("Cannot resolve resource ID for resource URL '"
				+ resourceUrl + "'.");
		return null;
	}

	/**
	 * Returns group 1, so ".../resources/proj/testcase/12" gives ".../resources/proj/testcase".
	 */
	protected static String resolveFeedUrlFromResourceUrl(String resourceUrl) {
		Matcher integrationServiceUrlMatcher = INTEGRATION_SERVICE_URL_PATTERN
				.matcher(resourceUrl);
		if (integrationServiceUrlMatcher.matches()) {
			String feedUrl = integrationServiceUrlMatcher.group(1);
			if (feedUrl != null && !feedUrl.trim().isEmpty()) {
				return feedUrl;
			}
		}
		Assert.fail("Cannot feed URL for resource URL '" + resourceUrl + "'.");
		return null;
	}

	/**
	 * Defaults to abbreviated IDs, which compare against the path of each entry's Atom ID rather
	 * than the unmarshalled identifier.
	 */
	protected Entry findEntry(String id, GetMethod feed) throws Exception {
		return findEntry(id, feed, true);
	}

	protected Entry findEntry(String id, GetMethod feed, boolean isAbbreviated)
			throws Exception {
		return findEntry(id, feed, isAbbreviated, false);
	}

	/**
	 * Because findEntries stops scanning once it has as many matches as IDs, a single ID yields at
	 * most one entry; null means no entry's identifier ends with id.
	 */
	protected Entry findEntry(String id, GetMethod feed,
			boolean isAbbreviated, boolean isStrict) throws Exception {
		List<Entry> entries = new ArrayList<Entry>();
		findEntries(entries, new String[] { id }, feed, isAbbreviated, isStrict);
		if (entries.isEmpty()) {
			return null;
		}
		Assert.assertEquals(1, entries.size());
		return entries.get(0);
	}

	/**
	 * Both the given IDs and each entry's full identifier are URL-decoded as UTF-8 and compared
	 * exactly; with contains true every id must be present, with contains false every id must be
	 * absent.
	 */
	protected void assertFeed(List<Entry> entries, String[] ids,
			boolean contains) throws Exception {
		for (String id : ids) {
			id = URLDecoder.decode(id, "UTF-8");
			boolean found = false;
			for (Entry entry : entries) {
				if (id.equals(URLDecoder.decode(getIdentifierProperty(entry, false),
						"UTF-8"))) {
					found = true;
					break;
				}
			}
			Assert.assertEquals("Resource '" + id
					+ "' was" + (contains ? " not " : " ")
							+ "found." , contains, found);
		}
	}

	protected void findEntries(List<Entry> entries, String[] ids,
			GetMethod feed, boolean isAbbreviated) throws Exception {
		findEntries(entries, ids, feed, isAbbreviated, false);
	}

	/**
	 * Fetches every page of the feed first, then matches by suffix, so "12" also matches an
	 * identifier ending in "112". Matches are appended to the caller's list, whose earlier size
	 * counts toward the stop check. With isStrict, an entry that does not end with the id being
	 * tried fails the test at once.
	 */
	protected void findEntries(List<Entry> entries, String[] ids,
			GetMethod feed, boolean isAbbreviated, boolean isStrict)
			throws Exception {
		for (Entry entry : getEntries(feed)) {
			for (String id : ids) {
				String identifierProperty = getIdentifierProperty(entry,
						isAbbreviated);
				if (identifierProperty.endsWith(id)) {
					entries.add(entry);
					break;
				} else if (isStrict) {
					Assert.fail("Unexpected entry '" + identifierProperty
							+ "' found.");
				}
			}
			if (entries.size() == ids.length) {
				break;
			}
		}
	}

	protected String getIdentifierProperty(Entry entry) throws Exception {
		return getIdentifierProperty(entry, true);
	}

	protected String getTitleProperty(Entry entry) {
		return entry.getTitle();
	}

	/**
	 * The abbreviated form is the path of the entry's Atom ID IRI; the full form unmarshals the
	 * entry content and reads its "identifier" property.
	 */
	protected String getIdentifierProperty(Entry entry, boolean isAbbreviated)
			throws Exception {
		if (isAbbreviated) {
			return entry.getId().getPath();
		} else {
			return getStringProperty(unmarshaller.unmarshal(XMLParsers.getSAXSource(entry
					.getContent())),
					"identifier");
		}
	}

	/**
	 * Follows rel="next" links by re-pointing the same GetMethod, so after return it holds the
	 * last page's URI. Duplicate Atom IDs across all pages fail the test unless the current query
	 * contains includeArchived=true.
	 */
	protected static List<Entry> getEntries(GetMethod request)
			throws Exception {
		List<Entry> entries = new ArrayList<Entry>();
		while (true) {
			
			// Execute method and check response status code.

			httpclient.executeMethod(request);
			checkStatusCode(request);
			String response = request.getResponseBodyAsString();
			try {

				// Skip the duplicate check when archived entries are included.

				boolean checkForDuplicates = true;
				// Re-read for each page because setURI below replaces the query with the next
				// link's, so the skip holds only while next links keep that parameter.
				String queryString = request.getQueryString();
				if (queryString != null && !queryString.trim().isEmpty()) {
					checkForDuplicates = !queryString
							.contains("includeArchived=true");
				}

				// Parse feed, collect entries, and check for duplicates.

				org.apache.abdera.model.Document<Feed> feed = Abdera.getNewParser()
						.parse(new StringReader(response));
				for (Entry entry : feed.getRoot().getEntries()) {
					if (checkForDuplicates) {
						for (Entry existingEntry : entries) {
							Assert.assertFalse("Duplicate entry ID '"
									+ entry.getId().toString() + "' in feed '"
									+ request.getURI().toString() + "'.",
									existingEntry.getId().toString()
											.equals(entry.getId().toString()));
						}
					}
					entries.add(entry);
				}

				// Check for next link. If no next link, then feed iteration is
				// complete. Otherwise, iterate feed.

				Link nextLink = feed.getRoot().getLink("next");
				if (nextLink == null) {
					break;
				}
				// The true flag makes Commons HttpClient treat the href as already escaped, so it
				// is not escaped a second time.
				request.setURI(new URI(nextLink.getAttributeValue("href"), true));
			} catch (Exception e) {
				// Parse and link errors are wrapped with the URI and body; AssertionFailedError is
				// an Error, not an Exception, so duplicate-ID failures pass through unwrapped.
				throw new Exception(
						"Error resolving entries from feed: Request: "
								+ request.getURI().toString() + " Response: "
								+ response, e);
			}
		}
		return entries;
	}

	/**
	 * Same paging as getEntries, but returns each raw response body in page order, with no
	 * duplicate check and no wrapping of parse errors.
	 */
	protected static List<String> getFeedPages(GetMethod request)
			throws Exception {
		List<String> pages = new ArrayList<String>();
		while (true) {

			// Execute method and check response status code.

			httpclient.executeMethod(request);
			checkStatusCode(request);
			String responseContent = request.getResponseBodyAsString();
			pages.add(responseContent);

			// Check for next link. If no next link, then feed iteration is
			// complete.

			org.apache.abdera.model.Document<Feed> feed = Abdera.getNewParser()
					.parse(new StringReader(responseContent));
			Link nextLink = feed.getRoot().getLink("next");
			if (nextLink == null) {
				break;
			}
			request.setURI(new URI(nextLink.getAttributeValue("href"), true));
		}
		return pages;
	}

	/**
	 * Writes a five-row CSV whose header cells use the name:TYPE form; the file is deleted on JVM
	 * exit and the writer is closed even if a write throws.
	 */
	protected File createTemporaryDatapool() throws Exception {
		File temporaryDatapoolFile = File.createTempFile("datapool", ".csv");
		temporaryDatapoolFile.deleteOnExit();
		PrintWriter temporaryDatapoolFileWriter = null;
		try {
			temporaryDatapoolFileWriter = new PrintWriter(
					temporaryDatapoolFile);
			temporaryDatapoolFileWriter
					.println("\"Composer:STRING\",\"Item:STRING\"");
			temporaryDatapoolFileWriter.println("\"Haydn\",\"Violin Concertos 1\"");
			temporaryDatapoolFileWriter.println("\"Bach\",\"Violin Concertos 2\"");
			temporaryDatapoolFileWriter.println("\"Mozart\",\"Violin Concertos 3\"");
			temporaryDatapoolFileWriter.println("\"Beethoven\",\"Violin Concertos 4\"");
			temporaryDatapoolFileWriter.println("\"Schubert\",\"Violin Concertos 5\"");
		} finally {
			if (temporaryDatapoolFileWriter != null) {
				temporaryDatapoolFileWriter.close();
			}
		}
		return temporaryDatapoolFile;
	}

	protected URL postNewDatapool() throws Exception {
		return postNewAttachment(createTemporaryDatapool());
	}

	protected URL postNewAttachment(File file) throws Exception {
		return postNewAttachment(file, null, null);
	}

	/**
	 * A null baseUrl defaults to baseUrlProj1, and stream is appended as a raw query parameter.
	 * The upload must answer 201 with a Content-Location header; if that header is absent
	 * getResponseHeader returns null and a NullPointerException follows. The location is then
	 * fetched as XML, must answer 200, and the Attachment's identifier becomes the returned URL.
	 */
	protected URL postNewAttachment(File file, String baseUrl, String stream)
			throws Exception {
		if (baseUrl == null) {
			baseUrl = baseUrlProj1;
		}
		String attachmentUrlString = baseUrl + "attachment";
		FilePart filePart = new FilePart(file.getName(), file, "ISO-8859-1",
				"UTF-8");
		PostMethod postMethod = getPostMethod(attachmentUrlString);
		postMethod.setRequestEntity(new MultipartRequestEntity(
				new Part[] { filePart }, postMethod.getParams()));
		if (stream != null) {
			appendQueryString(postMethod, stream);
		}
		httpclient.executeMethod(postMethod);
		checkStatusCode(postMethod, 201);
		GetMethod getMethod = getGetMethod(attachmentUrlString, postMethod
				.getResponseHeader("Content-Location").getValue());
		getMethod.addRequestHeader("Accept", "application/xml");
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod, 200);
		com.ibm.rqm.xml.bind.Attachment attachment = (com.ibm.rqm.xml.bind.Attachment) unmarshaller
				.unmarshal(getMethod.getResponseBodyAsStream());
		URL attachmentUrl = new URL(attachment.getIdentifier());
		return attachmentUrl;
	}

	/**
	 * Both parts must be non-null and non-blank, then are joined with one slash, so "feedUrl" and
	 * "12" give "feedUrl/12"; a trailing slash on resourceUrl would give a double slash.
	 */
	protected HeadMethod getHeadMethod(String resourceUrl, String id) {
		Assert.assertNotNull(resourceUrl);
		Assert.assertTrue(resourceUrl.trim().length() > 0);
		Assert.assertNotNull(id);
		Assert.assertTrue(id.trim().length() > 0);
		return getHeadMethod(resourceUrl + '/' + id);
	}

	protected HeadMethod getHeadMethod(String resourceUrl) {
		Assert.assertNotNull(resourceUrl);
		Assert.assertTrue(resourceUrl.trim().length() > 0);
		return new HeadMethod(resourceUrl);
	}

	/**
	 * Same checks and slash joining as getHeadMethod.
	 */
	protected PutMethod getPutMethod(String resourceUrl, String id) {
		Assert.assertNotNull(resourceUrl);
		Assert.assertTrue(resourceUrl.trim().length() > 0);
		Assert.assertNotNull(id);
		Assert.assertTrue(id.trim().length() > 0);
		return getPutMethod(resourceUrl + '/' + id);
	}

}
