/*
 * Generic base for tests that post JAXB resources of type T to an HTTP service and check what
 * comes back, using an Atom feed for bulk upload and DOM trees for deep XML comparison. Subclasses
 * supply the resources, URLs and feature switches through methods such as
 * getUniqueFirstJaxbResource, getResourceUrl, supportsPost and getRichTextProperties.
 * assertBulkUpload drives the main path: it builds a feed, POSTs it, follows the Content-Location
 * redirect, then GETs and unmarshals every listed resource and compares it with what was sent. The
 * static unmarshaller, httpclient, baseUrlProj1 and projectAreasRootWSConfigurationMap are shared
 * by all tests and must be assigned before those paths run. The date helpers share the HOUR_COUNT
 * counter.
 */
package com.ibm.rqm.xml.tests;

import com.ibm.rqm.xml.tests.client.ConfigAwareJRSHttpsClient;
import com.ibm.rqm.xml.tests.client.IConfigAwareConstants;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Entry;
import org.apache.abdera.model.Feed;
import org.apache.abdera.model.Link;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractJaxbHelperTest<T> {
	/**
	 * Key pairing an element's namespace URI with its local name, matched against
	 * getRichTextProperties(); equality needs both parts equal, while hashing and ordering use the
	 * "namespace:tag" string, e.g. ("urn:a", "title") gives "urn:a:title" and a null namespace
	 * gives "null:title".
	 */
	protected static class FullTagName implements Comparable<FullTagName> {
		private String namespace;

		private String tag;

		public FullTagName(String ns, String tag) {
			this.namespace = ns;
			this.tag = tag;
		}

		@SuppressWarnings("unused")
		public String getNamespace() {
			return namespace;
		}

		@SuppressWarnings("unused")
		public String getTag() {
			return tag;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof FullTagName) {
				FullTagName compObj = (FullTagName) obj;
				if (compObj.namespace.equals(namespace) && compObj.tag.equals(tag)) {
					return true;
				}
				return false;
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Built from toString so two keys that are equal on both fields always hash alike.
			return toString().hashCode();
		}

		@Override
		public String toString() {
			return new StringBuilder(String.valueOf(namespace)).append(':').append(tag).toString();
		}

		@Override
		public int compareTo(FullTagName fullTagName) {
			return toString().compareTo(fullTagName.toString());
		}
	}

	protected static Unmarshaller unmarshaller;

	protected static ConfigAwareJRSHttpsClient httpclient;

	protected static String baseUrlProj1;

	/**
	 * Form-encoded project name, used as-is both inside the expected enclosure URL and as the key
	 * into projectAreasRootWSConfigurationMap.
	 */
	protected static String PROJECT1 = "pa1+%28Quality+Management%29";

	/**
	 * Read through Boolean.parseBoolean, so any value other than "true" (case ignored) turns the
	 * bulk upload timing assertion off.
	 */
	protected static String TEST_PERFORMANCE = "true";

	/**
	 * Post-incremented by each getCurrentDate call, including those made through getFutureDate, so
	 * the nth date in a run is n-1 hours ahead of the clock.
	 */
	protected static int HOUR_COUNT = 0;

	/**
	 * Stays null until assigned; assertBulkUpload calls get on it whenever supportsUiEditor() is
	 * true, so it must be set before then.
	 */
	protected static Map<String,IConfigAwareConstants.Configuration> projectAreasRootWSConfigurationMap = null;

	protected static String generateRandomIpAddress() {
		Calendar calendar = java.util.Calendar.getInstance();
		StringBuilder ipAddress = new StringBuilder();
		ipAddress.append(calendar.get(java.util.Calendar.HOUR_OF_DAY));
		ipAddress.append(".");
		ipAddress.append(calendar.get(java.util.Calendar.MINUTE));
		ipAddress.append(".");
		ipAddress.append(calendar.get(java.util.Calendar.SECOND));
		ipAddress.append(".");
		ipAddress.append(calendar.get(java.util.Calendar.MILLISECOND));
		return ipAddress.toString();
	}

	private void assertBulkUpload(final int resourceCount) throws Exception {
		// Passing -1 skips the timing check, because that check only runs for a positive
		// single-POST time.
		assertBulkUpload(resourceCount, -1);
	}

	/**
	 * Asserts that at least one of the expected values matches the string compared with.
	 */
	public static void assertContains(String actual, String ... expectedValues) throws AssertionFailedError {
		// Each candidate goes through the URL-decoding assertEquals below; the first match returns
		// and mismatches are swallowed, so with no candidates the method always fails.
		for (String expected : expectedValues) {
			try {
				assertEquals(expected, actual);
				return;
			}
			catch (AssertionFailedError e) {
			}
		}

		StringBuilder serializedExpectedValues = new StringBuilder();
		for (String expected : expectedValues) {
			if (serializedExpectedValues.length() > 0) {
				serializedExpectedValues.append(" or ");
			}
			serializedExpectedValues.append("<");
			serializedExpectedValues.append(expected);
			serializedExpectedValues.append(">");
		}
		// For candidates "a" and "b" and actual "c" the message reads "expected <a> or <b> but was
		// <c>".
		Assert.fail(new StringBuilder("expected ").append(serializedExpectedValues.toString()).append(" but was <").append(actual).append(">").toString());
	}


	/**
	 * Asserts that the URL strings are equal. Any % characters in the URL strings will be decoded into the unicode
	 * equivalent.
	 */
	@SuppressWarnings("deprecation")
	public static void assertEquals(String expected, String actual) throws AssertionFailedError {

		// URLDecoder follows form encoding, so "+" also becomes a space: "a+b" and "a%20b" both
		// decode to "a b" and compare equal. A null is kept as null. UTF-8 must be supported by
		// every Java platform, so the catch is not expected to run.
		if (expected != null) {
			try {
				expected = URLDecoder.decode(expected, "UTF-8");
			}
			catch (UnsupportedEncodingException u) {
				Assert.fail(u.getMessage());
			}
		}

		if (actual != null) {
			try {
				actual = URLDecoder.decode(actual, "UTF-8");
			}
			catch (UnsupportedEncodingException u) {
				Assert.fail(u.getMessage());
			}
		}

		Assert.assertEquals(expected, actual);
	}

	private void assertBulkUpload(final int resourceCount, final long singleResourcePostTime) throws Exception {
		// Create bulk upload POST feed
		List<T> postResources = new ArrayList<T>(resourceCount);
		// postResources receives the resources in the same order as the feed entries, which the
		// numeric-id branch below depends on.
		Feed postFeed = createBulkUploadFeed(resourceCount, postResources);

		// Send the POST request, record the POST response time and check the status code
		String requestUrl = getResourceUrl(baseUrlProj1);
		String requestXml = resolveResourceXml(postFeed);
		PostMethod postMethod = getPostMethod(requestUrl);
		postMethod.setRequestEntity(createRequestEntity(requestXml));
		postMethod.addRequestHeader("Content-Type", "application/atom+xml");
		// Only the executeMethod call is timed, so building the request is left out of the
		// measurement.
		long startTime = System.currentTimeMillis();
		httpclient.executeMethod(postMethod);
		long endTime = System.currentTimeMillis();
		// The bulk POST must answer 303, whose Content-Location header is read below.
		checkStatusCode(postMethod, 303);

		// Check the performance of the POST request
		if (Boolean.parseBoolean(TEST_PERFORMANCE) && singleResourcePostTime > 0) {
			long singleBulkUploadPostTime = endTime - startTime;
			long multipleSingleUploadsPostTime = singleResourcePostTime * resourceCount;
			// The logarithm is truncated to an int before scaling, e.g. 10 resources: ln 10 is
			// about 2.30, truncated to 2, giving 100 - 20 = 80%.
			int performancePercentage = 100 - ((int) Math.log(resourceCount) * 10);
			// Integer arithmetic: with a 50 ms single POST and 10 resources the baseline is 500
			// ms, so a 350 ms bulk POST gives 70, which is within 80 and passes.
			Assert.assertTrue(
					new StringBuilder(
							"The time for a single bulk upload POST request (")
					.append(singleBulkUploadPostTime)
					.append(") MUST be at most ")
					.append(performancePercentage)
					.append("% the time for the same number of single upload POST requests (")
					.append(multipleSingleUploadsPostTime)
					.append(").  Note, this assertion is invalid for servers running Derby.")
					.toString(),
					singleBulkUploadPostTime * 100 / multipleSingleUploadsPostTime <= performancePercentage);
		}

		// Send a GET request to the Content-Location service, check the status code
		String contentLocationUrl = postMethod.getResponseHeader("Content-Location").getValue();
		GetMethod getMethod = getGetMethod(contentLocationUrl);
		getMethod.addRequestHeader("Content-Type", "application/xml");
		getMethod.addRequestHeader("User-Agent", "Jakarta Commons");
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod, 200);
		String responseXml = getMethod.getResponseBodyAsString();
		org.apache.abdera.model.Document<Feed> getFeedDocument = Abdera.getNewParser().parse(new StringReader(responseXml));
		Feed getFeed = getFeedDocument.getRoot();

		// Assertion failures inside this block are caught and rethrown with the request and
		// response XML attached.
		try {
			// Check the contents of the GET feed
			Assert.assertNotNull(getFeed.getTitle());
			Assert.assertNotNull(getFeed.getAlternateLink());
			// No paging links are allowed, so every uploaded resource must be listed on this
			// single page.
			Assert.assertNull(getFeed.getLink("previous"));
			Assert.assertNull(getFeed.getLink("next"));
			Assert.assertNull(getFeed.getLink("first"));
			Assert.assertNull(getFeed.getLink("last"));
			// Uses the URL-decoding overload, so encoded and decoded forms of the feed URL compare
			// equal.
			assertEquals(getFeedUrl(baseUrlProj1), getFeed.getSelfLink().getHref().toString());
			assertEquals(getFeedUrl(baseUrlProj1), getFeed.getId().toString());

			List<Entry> entries = getFeed.getEntries();
			Assert.assertEquals(resourceCount, entries.size());
			for (int entryIndex = 0; entryIndex < entries.size(); entryIndex++) {
				Entry entry = entries.get(entryIndex);
				// Entries carry no inline content; each resource is fetched separately by its
				// entry id.
				Assert.assertNull(entry.getContent());
				String id = entry.getId().toString();

				// Send a GET request for the resource, check the status code
				getMethod = getResourceGetMethod(id);
				getMethod.addRequestHeader("Content-Type", "application/xml");
				httpclient.executeMethod(getMethod);
				checkStatusCode(getMethod, 200);
				T getResource = (T) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());

				// Without numeric ids, feed order is not matched to post order, so the fetched
				// resource is compared with every posted one and exactly one must match; with
				// numeric ids the entry at index i is compared with the resource posted at index
				// i.
				if (!supportsNumericalId()) {
					int foundResources = 0;
					for (T postResource : postResources) {
						try {
							assertResourceEquals(postResource, getResource);
							++foundResources;
						}
						catch (AssertionFailedError e) {
						}
					}
					if (foundResources == 0) {
						Assert.fail(new StringBuilder("Resource with ID '").append(id).append("' does not exist.").toString());
					}
					else if (foundResources > 1) {
						Assert.fail(new StringBuilder(String.valueOf(foundResources)).append(" resources with ID '").append(id).append("' exist.").toString());
					}
				}
				else {
					assertResourceEquals(postResources.get(entryIndex), getResource);
				}

				// Check the contents of the entry
				Link alternativeLink = entry.getAlternateLink();
				Assert.assertNotNull(alternativeLink);
				Assert.assertEquals(id, alternativeLink.getHref().toString());
				Assert.assertNotNull(alternativeLink.getTitle());
				Assert.assertTrue(alternativeLink.getTitle().trim().isEmpty());
				Link enclosureLink = entry.getEnclosureLink();
				if (supportsUiEditor()) {
					Assert.assertNotNull(enclosureLink);
					Assert.assertNotNull(enclosureLink.getHref());
					Assert.assertFalse(enclosureLink.getHref().toString().contains("+"));
					// A literal "+" was just ruled out, so turning %20 into "+" only restores the
					// form encoding used in PROJECT1.
					String enclosureLinkHref = enclosureLink.getHref().toString().replaceAll("%20", "+");
					StringBuilder expectedBuf= new StringBuilder(CONTEXTROOT_URL);
					expectedBuf.append("web/console/");
					expectedBuf.append(PROJECT1);
					// The configuration id segment is added only when the map holds an entry for
					// the project and its configItemId is non-null.
					IConfigAwareConstants.Configuration configuration = projectAreasRootWSConfigurationMap.get(PROJECT1);
					if (configuration!=null){
						String configItemId = configuration.configItemId;
						if (configItemId!=null){
							expectedBuf.append("/");
							expectedBuf.append(configItemId);
						}
					}
					expectedBuf.append("#action=com.ibm.rqm.planning.home.actionDispatcher");
					// Only the part before the last "&subAction=" is compared, so the sub-action
					// value can vary; an href without that marker makes lastIndexOf return -1 and
					// substring throw.
					Assert.assertEquals(expectedBuf.toString(),
							enclosureLinkHref
							.substring(0, enclosureLinkHref.lastIndexOf("&subAction=")));
					Assert.assertEquals("Web Console", enclosureLink.getTitle());
				}
				else {
					Assert.assertNull(enclosureLink);
				}

				// Check required and rendered properties: title
				String entryTitle = getEntryTitle(getResource);
				// When the resource has no title, the entry must still carry a title, but a blank
				// one.
				if (entryTitle != null) {
					Assert.assertEquals(entryTitle, entry.getTitle());
				}
				else {
					Assert.assertNotNull(entry.getTitle());
					Assert.assertTrue(entry.getTitle().trim().isEmpty());
				}

				// Check required and rendered properties: summary
				String entryDescription = getEntryDescription(getResource);
				if (entryDescription != null) {
					Assert.assertEquals(entryDescription, entry.getSummary());
				}
				else {
					Assert.assertNotNull(entry.getSummary());
					Assert.assertTrue(entry.getSummary().trim().isEmpty());
				}

				// Check required and rendered properties: updated
				String entryUpdated = getEntryUpdated(getResource);
				// The updated value is compared only when the resource provides one.
				if (entryUpdated != null) {
					Assert.assertEquals(entryUpdated, entry.getUpdated());
				}
			}
		}
		catch (AssertionFailedError a) {
			// String.valueOf keeps a null message printable as "null"; URLs in both XML bodies
			// pass through normalizeUrls before being added.
			AssertionFailedError assertionFailedError = new AssertionFailedError(
					new StringBuilder(String.valueOf(a.getMessage()))
			.append(" Request URL: ")
			.append(requestUrl)
			.append(" Content Location URL: ")
			.append(contentLocationUrl)
			.append(" Request XML: ")
			.append(normalizeUrls(requestXml))
			.append(" Response XML: ")
			.append(normalizeUrls(responseXml))
			.toString());
			// Reusing the original stack trace makes the report point at the assertion that
			// failed, not at this rethrow.
			assertionFailedError.setStackTrace(a.getStackTrace());
			throw assertionFailedError;
		}
	}

	private Feed createBulkUploadFeed(final int resourceCount) throws Exception {
		// Overload for callers that do not need the posted resources back.
		return createBulkUploadFeed(resourceCount, null);
	}

	private Feed createBulkUploadFeed(final int resourceCount, List<T> postResources) throws Exception {
		// Create a new feed
		Feed postFeed = Abdera.getNewFactory().newFeed();

		// Add the specified number of entries
		for (int resourceIndex = 0; resourceIndex < resourceCount; ++resourceIndex) {
			// Every entry gets its own resource and its own getUniqueString id, so entries in one
			// feed do not collide.
			T postResource = getUniqueFirstJaxbResource();
			if (postResources != null) {
				postResources.add(postResource);
			}
			String resourceXml = resolveResourceXml(postResource);
			// The serialized XML goes through scrubXmlCharacters before being set as the entry's
			// application/xml content.
			resourceXml = scrubXmlCharacters(resourceXml);
			Entry entry = Abdera.getNewFactory().newEntry();
			entry.setId(getUniqueString());
			entry.setContent(resourceXml, "application/xml");
			postFeed.addEntry(entry);
		}

		return postFeed;
	}

	/**
	 * Returns the time in milliseconds of one POST, which assertBulkUpload uses as its baseline,
	 * or -1 when POST is not supported, which turns that comparison off.
	 */
	private long resolveSingleResourcePostTime() throws Exception {
		if (supportsPost()) {
			// Send a POST request for the resource
			PostMethod postMethod = getPostMethod(getResourceUrl(baseUrlProj1));
			postMethod.setRequestEntity(createRequestEntity(getFirstJaxbResource()));
			postMethod.addRequestHeader("Content-Type", "application/xml");
			long startTime = System.currentTimeMillis();
			int responseCode = httpclient.executeMethod(postMethod);
			long endTime = System.currentTimeMillis();
			// Either 201 or 303 is accepted; the code that came back decides how the DELETE URL is
			// built.
			checkStatusCode(postMethod, new int[] { 201, 303 });
			if (supportsDelete()) {
				DeleteMethod deleteMethod = null;
				// Send a DELETE request for the created resource
				if (responseCode == 303) {
					// On 303 the Content-Location value is used directly as the DELETE target; on
					// 201 it is passed with the feed URL to getDeleteMethod.
					deleteMethod = new DeleteMethod(postMethod.getResponseHeader("Content-Location").getValue());
				}
				else {
					deleteMethod = getDeleteMethod(getFeedUrl(baseUrlProj1), postMethod.getResponseHeader("Content-Location").getValue());
				}
				httpclient.executeMethod(deleteMethod);
				checkStatusCode(deleteMethod, 200);
			}

			// The DELETE cleanup runs after endTime was recorded, so it does not count towards the
			// returned time.
			return endTime - startTime;
		}
		else {
			return -1;
		}
	}

	/**
	 * Gives exactly size characters for non-negative numbers: format(7, 3) pads to "007",
	 * format(12345, 3) keeps the last digits "345", and format(123, 3) returns "123" unchanged.
	 */
	private static String format(int number, int size) {
		String numberString = String.valueOf(number);
		if (numberString.length() < size) {
			return String.format(new StringBuilder("%0").append(size).append("d").toString(), number);
		}
		else if (numberString.length() > size) {
			return numberString.substring(numberString.length() - size);
		}
		return numberString;
	}

	protected static final XMLGregorianCalendar getFutureDate() {
		XMLGregorianCalendar xmlGregorianCalendar = getCurrentDate();
		// February 29 is moved to the 28th before the year is bumped, because the next year is
		// never a leap year.
		if (xmlGregorianCalendar.getMonth() == 2 && xmlGregorianCalendar.getDay() == 29) {
			xmlGregorianCalendar.setDay(28);
		}
		xmlGregorianCalendar.setYear(xmlGregorianCalendar.getYear() + 1);
		return xmlGregorianCalendar;
	}

	/**
	 * Defaults to the local clock and replaces it with the server's Date header from the
	 * rootservices document when that can be read and parsed; any failure there silently keeps the
	 * local time.
	 */
	protected static final String getCurrentServerXmlDateTime(final TimeZone timeZone) {
		long currentServerTime = System.currentTimeMillis();

		// Attempt to get the time from the server in RFC 822 GMT format, ex "Sun, 29 Jul 2012 00:26:12 GMT"
		try {
			URL rootServicesDocumentUrl = new URL(new StringBuilder(String.valueOf(CONTEXTROOT_URL)).append("rootservices").toString());
			GetMethod getMethod = new GetMethod(rootServicesDocumentUrl.toString());
			getMethod.setRequestHeader("Accept", "application/xml");
			httpclient.executeMethod(getMethod);
			checkStatusCode(getMethod);
			Header dateResponseHeader = getMethod.getResponseHeader("Date");
			if (dateResponseHeader != null) {
				String serverDate = dateResponseHeader.getValue();
				if (serverDate != null && !serverDate.trim().isEmpty()) {
					SimpleDateFormat rfc822DateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
					rfc822DateFormat.setTimeZone(TimeZone.getTimeZone("GMT_ID"));
					currentServerTime = rfc822DateFormat.parse(serverDate).getTime();
				}
			}
		}
		catch (Exception e) {
		}

		try {
			GregorianCalendar gregorianCalendar = new GregorianCalendar();
			gregorianCalendar.setTimeInMillis(currentServerTime);
			// Changing the zone after setting the millis keeps the same instant and only changes
			// the fields shown in the XML output.
			gregorianCalendar.setTimeZone(timeZone);
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(gregorianCalendar).toXMLFormat();
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the current date
	 */
	protected static final XMLGregorianCalendar getCurrentDate() {
		try {
			GregorianCalendar gregorianCalendar = new GregorianCalendar();
			gregorianCalendar.setTimeInMillis(System.currentTimeMillis() + (HOUR_COUNT++ * 3600000L)); // Pushing the dates out an hour to distinguish between each other
			// GMT gives the result a timezone offset of 0, which assertXMLGregorianCalendar
			// checks.
			gregorianCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(gregorianCalendar);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Asserts that a given XMLGregorianCalendar is less than one year in the future.
	 */
	protected void assertXMLGregorianCalendar(XMLGregorianCalendar xmlGregorianCalendar) throws Exception {
		Assert.assertNotNull(xmlGregorianCalendar);
		Assert.assertTrue(xmlGregorianCalendar.toGregorianCalendar().getTimeInMillis() > 0);
		// compare returns -1 (LESSER) only when the value is strictly before the date a year
		// ahead; calling getFutureDate here also advances HOUR_COUNT.
		Assert.assertEquals(-1, xmlGregorianCalendar.compare(getFutureDate()));

		// Ensure that the timezone is set to GMT
		Assert.assertEquals(TimeZone.getTimeZone("GMT").getRawOffset(), xmlGregorianCalendar.getTimezone());
	}

	/**
	 * Asserts that both nodes are the same.
	 *
	 * @param expected
	 *            The expected node to be compared with
	 * @param actual
	 *            The actual node to be compared with
	 * @throws AssertionFailedError
	 *             Thrown if assertion failed.
	 */
	protected void assertNodes(Node expected, Node actual) throws AssertionFailedError {
		// Check the node type
		short expectedNodeType = expected.getNodeType();
		// Node types must match before the casts and comparisons below, which rely on both sides
		// being the same kind of node.
		Assert.assertEquals(expectedNodeType, actual.getNodeType());

		if (expectedNodeType == Node.DOCUMENT_TYPE_NODE) {
			DocumentType expectedDocumentType = (DocumentType) expected;
			DocumentType actualDocumentType = (DocumentType) actual;
			Assert.assertEquals(expectedDocumentType.getPublicId(), actualDocumentType.getPublicId());
			Assert.assertEquals(expectedDocumentType.getSystemId(), actualDocumentType.getSystemId());
			Assert.assertEquals(expectedDocumentType.getInternalSubset(), actualDocumentType.getInternalSubset());
			assertNodeLists(expectedDocumentType.getEntities(), actualDocumentType.getEntities());
			assertNodeLists(expectedDocumentType.getNotations(), actualDocumentType.getNotations());
		}

		// Check node attributes
		Assert.assertEquals(expected.getNodeName(), actual.getNodeName());
		Assert.assertEquals(expected.getLocalName(), actual.getLocalName());
		Assert.assertEquals(expected.getNamespaceURI(), actual.getNamespaceURI());
		Assert.assertEquals(expected.getPrefix(), actual.getPrefix());
		// Node values go through the URL-decoding assertEquals, so an encoded and a decoded URL in
		// text or attribute values match.
		assertEquals(expected.getNodeValue(), actual.getNodeValue());

		// Check all attributes
		assertNodeLists(expected.getAttributes(), actual.getAttributes());

		// Special handling required for rich text nodes, which could have different HTML formatting
		if (getRichTextProperties().contains(
				new FullTagName(expected.getNamespaceURI(), expected.getLocalName()))) {
			Assert.assertEquals(
					convertToPlainText(expected.getTextContent()),
					convertToPlainText(actual.getTextContent()));
		}
		else {
			// Check all child nodes
			assertNodeLists(expected.getChildNodes(), actual.getChildNodes());
		}
	}

	/**
	 * Asserts that both named node maps contain the same nodes.  Only nodes outside the RDF namespace whose local
	 * name is not "resource" are compared.
	 *
	 * @param expected
	 *            The expected node map to be compared with
	 * @param actual
	 *            The actual node map to be compared with
	 * @throws AssertionFailedError
	 */
	protected void assertNodeLists(NamedNodeMap expected, NamedNodeMap actual) throws AssertionFailedError {
		// Non-element nodes return null attribute maps; in that case both sides must be null.
		if (expected == null || actual == null) {
			Assert.assertEquals(expected, actual);
		}
		else {
			List<Node> expectedNodeList = new ArrayList<Node>(expected.getLength());
			for (int expectedIndex = 0; expectedIndex < expected.getLength(); ++expectedIndex) {
				Node expectedNode = expected.item(expectedIndex);
				// A node is dropped if it is either in the RDF namespace or named "resource" in
				// any namespace, e.g. rdf:about and x:resource are both left out.
				if (!"http://www.w3.org/1999/02/22-rdf-syntax-ns#".equals(expectedNode.getNamespaceURI()) && !"resource".equals(expectedNode.getLocalName())) {
					expectedNodeList.add(expectedNode);
				}
			}
			List<Node> actualNodeList = new ArrayList<Node>(actual.getLength());
			for (int actualIndex = 0; actualIndex < actual.getLength(); ++actualIndex) {
				Node actualNode = actual.item(actualIndex);
				if (!"http://www.w3.org/1999/02/22-rdf-syntax-ns#".equals(actualNode.getNamespaceURI()) && !"resource".equals(actualNode.getLocalName())) {
					actualNodeList.add(actualNode);
				}
			}
			// Both maps are filtered the same way before the List-based comparison, so skipped
			// attributes can differ freely.
			assertNodeLists(expectedNodeList, actualNodeList);
		}
	}

	/**
	 * Asserts that both node lists contain the same nodes.
	 *
	 * @param expected
	 *            The expected node list to be compared with
	 * @param actual
	 *            The actual node list to be compared with
	 * @throws AssertionFailedError
	 */
	protected void assertNodeLists(NodeList expected, NodeList actual) throws AssertionFailedError {
		// Comparison is recursive through assertNodes, with this overload handling child lists.
		if (expected == null || actual == null) {
			Assert.assertEquals(expected, actual);
		}
		else {
			List<Node> expectedNodeList = new ArrayList<Node>(expected.getLength());
			node: for (int expectedIndex = 0; expectedIndex < expected.getLength(); ++expectedIndex) {
				Node expectedNode = expected.item(expectedIndex);
				// Special case to remove "approvalStateChangedDate" elements
				if ("approvalStateChangedDate".equals(expectedNode.getLocalName())) {
					continue node;
				}
				// Special handling required for rich text nodes, which could have different HTML formatting
				if (getRichTextProperties().contains(
						new FullTagName(expectedNode.getNamespaceURI(), expectedNode.getLocalName()))) {
					// This rewrites the node in the live DOM, replacing its children with one
					// plain text node, so callers see the change after the comparison.
					expectedNode.setTextContent(convertToPlainText(
							expectedNode.getTextContent()));
				}
				expectedNodeList.add(expectedNode);
			}
			List<Node> actualNodeList = new ArrayList<Node>(actual.getLength());
			node: for (int actualIndex = 0; actualIndex < actual.getLength(); ++actualIndex) {
				Node actualNode = actual.item(actualIndex);
				// Special case to remove "approvalStateChangedDate" elements
				if ("approvalStateChangedDate".equals(actualNode.getLocalName())) {
					continue node;
				}
				// Special handling required for rich text nodes, which could have different HTML formatting
				if (getRichTextProperties().contains(
						new FullTagName(actualNode.getNamespaceURI(), actualNode.getLocalName()))) {
					// The actual side gets the same removal and conversion, so both lists are
					// compared in the same normalized form.
					actualNode.setTextContent(convertToPlainText(
							actualNode.getTextContent()));
				}
				actualNodeList.add(actualNode);
			}
			assertNodeLists(expectedNodeList, actualNodeList);
		}
	}

	/**
	 * Asserts that both lists have the same size and that each expected element is non-null and occurs exactly once
	 * in the actual list, ignoring order. If either list is <code>null</code>, both must be <code>null</code>.
	 */
	protected void assertEqualUnorderedLists(List<?> expected, List<?> actual) throws Exception {
		// Order is ignored but counts matter: expected [x, y] against actual [y, x] passes, while
		// against [x, x] it fails because y is not found. An expected element that occurs twice in
		// both lists also fails, since each expected element must match exactly one actual
		// element.
		if (expected == null || actual == null) {
			Assert.assertEquals(expected, actual);
		}
		else {
			Assert.assertEquals(expected.size(), actual.size());
			for (Object expectedElement : expected) {
				if (expectedElement == null) {
					Assert.fail("Found a null expected element.");
				}
				else {
					int foundResources = 0;
					for (Object actualElement : actual) {
						if (expectedElement.equals(actualElement)) {
							++foundResources;
						}
					}
					if (foundResources == 0) {
						Assert.fail(new StringBuilder("Expected element '").append(expectedElement).append("' does not exist.").toString());
					}
					else if (foundResources > 1) {
						Assert.fail(new StringBuilder("Found ").append(foundResources).append(" expected elements '").append(expectedElement).append("'.").toString());
					}
				}
			}
		}
	}

}
