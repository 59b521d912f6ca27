package com.ibm.rqm.xml.tests;
import com.ibm.rqm.xml.tests.client.ConfigAwareJRSHttpsClient;
import java.util.List;
import java.util.Set;
import javax.xml.bind.Unmarshaller;

import junit.framework.Assert;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Entry;
import org.apache.abdera.model.Feed;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Abstract base for round-trip REST tests of one JAXB resource type T against project areas 1 and
 * 2, plus a configuration-aware (PLE) project. Each test first checks supportsX capabilities and
 * returns without asserting when the server lacks them. The deprecation suppression covers
 * junit.framework.Assert.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractJaxbHelperTest<T> {

	/**
	 * Names an XML property by namespace and tag. Equality, hash and ordering all follow the
	 * "namespace:tag" string, so equal names always hash alike and sort together.
	 */
	protected static class FullTagName implements Comparable<FullTagName> {

		private String namespace;
		private String tag;

		public FullTagName(String ns, String tag) {
			this.namespace = ns;
			this.tag = tag;
		}

		public String getNamespace() {
			return namespace;
		}

		public String getTag() {
			return tag;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof FullTagName) {
				FullTagName compObj = (FullTagName) obj;
				if (compObj.namespace.equals(this.namespace)
						&& compObj.tag.equals(this.tag)) {
					return true;
				}
				return false;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return toString().hashCode();
		}

		@Override
		public String toString() {
			return new StringBuilder().append(namespace).append(':')
					.append(tag).toString();
		}

		/**
		 * Orders by the joined string, e.g. "ns:a" sorts before "ns:b". Because it is plain string
		 * order, the namespace decides first.
		 */
		public int compareTo(FullTagName fullTagName) {
			return toString().compareTo(fullTagName.toString());
		}
	}

	/**
	 * When true, the capability guards no longer skip tests, so unsupported operations show up as
	 * failures instead of silent passes.
	 */
	protected static boolean FAIL_IF_NOT_IMPLEMENTED = false;

	protected static Unmarshaller unmarshaller;
	protected static ConfigAwareJRSHttpsClient httpclient;

	protected static String baseHistoryUrlProj1;

	protected static String baseUrlProj1;
	protected static String baseUrlProj2;
	protected static String baseUrlProjPLE;

	protected static boolean PLEIsEnabled = false;
	/**
	 * Stream ids used as the oslc_config.context query value in the PLE tests, e.g.
	 * "oslc_config.context=" + STREAM1_ID.
	 */
	protected static String STREAM1_ID="", STREAM2_ID="";

	@Test
	public void testGlobalUniqueExternalId() throws Exception {

		// Runs only for configuration-aware items in a PLE project. An external id must be unique
		// across all streams, not only within one.
		if (PLEIsEnabled && isConfigurationAwareItem()
				)
		{

			// Skips when PUT, update or external ids are unsupported, or when the PUT/POST
			// workaround is active.
			if (!((supportsPut() &&
				supportsUpdate() && supportsExternalId())
				&& !supportsPutPostWorkAround())
				&& !FAIL_IF_NOT_IMPLEMENTED)
			{
				return;
			}

			String externalId = generateId();
			String stream1 = new StringBuilder("oslc_config.context=")
					.append(STREAM1_ID).toString();
			// PUT resource in stream 1
			T localResource = getJaxbResourceSimple(baseUrlProjPLE, stream1);

			PutMethod putMethod = getPutMethod(
					getResourceUrl(baseUrlProjPLE), externalId);
			appendQueryString(putMethod, stream1);
			putMethod.setRequestEntity(createRequestEntity(localResource));
			int responseCode = httpclient.executeMethod(putMethod);
			checkStatusCode(putMethod, new int[] { 201, 303 });

			// Confirm that the resource can be retrieved
			GetMethod getMethod = null;
			// A 303 means the server stores the resource elsewhere. Follow Content-Location
			// instead of rebuilding the URL from the external id.
			if (responseCode == 303) {
				getMethod = new GetMethod(putMethod.getResponseHeader("Content-Location").getValue());
			} else {
				getMethod = getGetMethod(
						getResourceUrl(baseUrlProjPLE), externalId);
			}
			appendQueryString(getMethod, stream1);
			responseCode = httpclient.executeMethod(getMethod);
			checkStatusCode(getMethod, 200);

			// Create a resource in stream2 with the same external ID
			// Expect a 500 error
			String stream2 = new StringBuilder("oslc_config.context=")
					.append(STREAM2_ID).toString();
			localResource = getJaxbResourceSimple(baseUrlProjPLE, stream2);
			putMethod = getPutMethod(getResourceUrl(baseUrlProjPLE),
					externalId);
			appendQueryString(putMethod, stream2);
			putMethod.setRequestEntity(createRequestEntity(localResource));

			// Reusing the stream-1 external id in stream 2 is expected to fail with 500, which
			// proves the id clashes across streams.
			responseCode = httpclient.executeMethod(putMethod);
			checkStatusCode(putMethod, new int[] { 500 });

			// Create a resource in stream2 with a new external Id
			String externalId2 = generateId();
			// The same stream-2 resource with a fresh id must then succeed, so the 500 above came
			// from the id alone.
			putMethod = getPutMethod(getResourceUrl(baseUrlProjPLE),
					externalId2);
			appendQueryString(putMethod, stream2);
			putMethod.setRequestEntity(createRequestEntity(localResource));

			responseCode = httpclient.executeMethod(putMethod);
			checkStatusCode(putMethod, new int[] { 201, 303 });
		}
	}

	@Test
	public void testDefect146556() throws Exception {

		// Needs numeric, internal and external ids together, because the resource is created by
		// external id and updated by internal id.
		if (!(supportsPut() && supportsUpdate() && supportsNumericalId()
				&& supportsInternalId() && supportsExternalId() && !supportsPutPostWorkAround())

				&& !FAIL_IF_NOT_IMPLEMENTED) {
			return;
		}
		T localResource;
		String externalId = generateId();
		localResource = getFirstJaxbResource();

		PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1),
				externalId);
		putMethod.setRequestEntity(createRequestEntity(localResource));
		int responseCode = httpclient.executeMethod(putMethod);
		checkStatusCode(putMethod, new int[] { 201, 303 });

		// Confirm that the resource can be retrieved
		GetMethod getMethod = null;
		if (responseCode == 303) {
			getMethod = new GetMethod(putMethod.getResponseHeader("Content-Location").getValue());
		} else {
			getMethod = getGetMethod(getResourceUrl(baseUrlProj1),
					externalId);
		}
		responseCode = httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod, 200);

		@SuppressWarnings("unchecked")
		T getResource = (T) unmarshaller.unmarshal(getMethod
				.getResponseBodyAsStream());

		// Compare the retrieved resource and change a field
		assertResourceEquals(localResource, getResource);
		modifyResources(getResource);

		// Look for the resource that uses the internal Id
		String internalId = resolveResourceInternalId(
				baseUrlProj1, externalId);

		// PUT back to the resource
		putMethod = getPutMethod(getResourceUrl(baseUrlProj1),
				internalId);

		putMethod.setRequestEntity(createRequestEntity(getResource));
		responseCode = httpclient.executeMethod(putMethod);

		checkStatusCode(putMethod, 200);
		// Re-reading through the original GET address checks that an update made through the
		// internal id is visible through the external address.
		responseCode = httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod, 200);

		@SuppressWarnings("unchecked")
		T secondGetResource = (T) unmarshaller
				.unmarshal(getMethod.getResponseBodyAsStream());

		assertResourceEquals(getResource, secondGetResource);

	}

	/**
	 * Tests HEAD to get the metadata for a single resource.
	 *
	 */
	@Test
	public void testHeadResource() throws Exception {

		if (!supportsPut() && !FAIL_IF_NOT_IMPLEMENTED) {
			return;
		}

		// Putting a resource just to have an known external id
		PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1),
				generateId());
		putMethod.setRequestEntity(createRequestEntity(getFirstJaxbResource()));
		httpclient.executeMethod(putMethod);
		checkStatusCode(putMethod, new int[] { 201, 303});

		// HEAD goes to the exact URI the PUT used. The expected 501 asserts that HEAD is reported
		// as not implemented.
		HeadMethod headMethod = getHeadMethod(putMethod.getURI().toString());
		httpclient.executeMethod(headMethod);
		checkStatusCode(headMethod, 501);
	}

	/**
	 * Tests creating a resource via PUT, once with an internal id and once
	 * with a generated external id.
	 *
	 */
	@Test
	public void testPutResource() throws Exception {

		if (!this.supportsPut() && !FAIL_IF_NOT_IMPLEMENTED) {
			return;
		}

		RequestEntity reqEntity = createRequestEntity(getFirstJaxbResource());
		// Covers the internal-id case. The same request entity is then sent again for the
		// external-id PUT.
		createResourceWithInternalId("PUT",reqEntity );

		// Put with an external id
		String id = generateId();
		PutMethod put = getPutMethod(getResourceUrl(baseUrlProj1), id);
		put
				.setRequestEntity(reqEntity);
		httpclient.executeMethod( put);
		checkStatusCode( put,
				new int[] { 201, 303 });
	}

	/**
	 * Tests the behaviour when attempting to create a resource via a PUT but
	 * with a missing id.
	 *
	 *
	 */
	@Test
	public void testPutResourceMissingId() throws Exception {

		if (!(this.supportsPut() && !this.supportsPutPostWorkAround())
				&& !FAIL_IF_NOT_IMPLEMENTED) {
			return;
		}

		RequestEntity reqEntity = createRequestEntity(getFirstJaxbResource());
		PutMethod put = getPutMethod(getResourceUrl(baseUrlProj1));
		put
				.setRequestEntity(reqEntity);
		httpclient.executeMethod( put);
		// With no id, the server either creates the resource (201/303) or rejects the request with
		// 400, depending on the capability.
		if (this.supportsMissingIdsForPutRequests()) {
			checkStatusCode( put,
					new int[] { 201, 303 });
		} else {
			checkStatusCode( put, 400);
		}

	}

	/**
	 * Tests that two PUT which updates the same resource can be detected as a
	 * conflict update using the ETag header.
	 *
	 * @see #assertETagHeader(GetMethod)
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void testUpdateConflict() throws Exception {
		if (!this.supportsConcurrency() && !FAIL_IF_NOT_IMPLEMENTED) {
			return;
		}

		// Setup for testing
		// Creating the resource using PUT
		String id = generateId();
		PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1),
				id);
		putMethod.setRequestEntity(createRequestEntity(getFirstJaxbResource()));

		int responseCode = httpclient
				.executeMethod(putMethod);
		checkStatusCode(putMethod, new int[] { 201, 303 });


		GetMethod getMethod;
		if (responseCode == 303) {
			getMethod = new GetMethod(putMethod.getResponseHeader("Content-Location").getValue());
		} else {
			getMethod = getGetMethod(getResourceUrl(baseUrlProj1), id);
		}
		httpclient.executeMethod(getMethod);
		checkStatusCode( getMethod, 200);
		// Keeps the ETag of the first version. The first update sends it as If-Match and must
		// succeed with 200.
		String firstETagHeaderValue = assertETagHeader(getMethod);

		// Now create a new copy of the resource and change a field
		T resource = (T) unmarshaller.unmarshal(getMethod
				.getResponseBodyAsStream());

		modifyResources(resource);

		// PUT back to the resource
		putMethod = getPutMethod(getMethod.getURI().toString());
		putMethod.setRequestEntity(createRequestEntity(resource));
		putMethod.setRequestHeader("If-Match", firstETagHeaderValue);
		httpclient.executeMethod(putMethod);
		checkStatusCode(putMethod, 200);

		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod, 200);
		String secondETagHeaderValue = assertETagHeader(getMethod);

		// A successful update must produce a new ETag, or concurrent writers could not detect each
		// other.
		Assert.assertTrue("ETag after update is not different",
				!firstETagHeaderValue.equals(secondETagHeaderValue));

		// Let's pick some noxious UUIDs
		String invalidUuid = "!@#$%^&*()";
		// The value must not be accepted as a valid UUID
		Assert.assertFalse("UUID " + invalidUuid + " is not invalid.",
				isValidUUID(invalidUuid));

		// Update with an invalid ETag must fail
		modifyResources(resource);
		putMethod = getPutMethod(getMethod.getURI().toString());
		putMethod.setRequestEntity(createRequestEntity(resource));
		// ETags are quoted strings, so the bad value is quoted as well. It fails only on its
		// content, and the server must answer 412 Precondition Failed.
		putMethod.setRequestHeader("If-Match", "\"" + invalidUuid + "\"");
		httpclient.executeMethod(putMethod);
		checkStatusCode(putMethod, 412);
	}

	/**
	 * Tests that a resource put with an external id is only found in the
	 * project area it was created in.
	 */
	@Test
	public void testPutResourceScopedInProjectArea() throws Exception {
		if (!this.supportsPut() && !FAIL_IF_NOT_IMPLEMENTED) {
			return;
		}

		// PUT a resource in the first project area
		String id = generateId();
		PutMethod put = getPutMethod(getResourceUrl(baseUrlProj1),
				id );
		put.setRequestEntity(createRequestEntity(getFirstJaxbResource()));
		int responseCode = httpclient.executeMethod( put);
		checkStatusCode( put, new int[] { 201, 303 });

		// Can retrieve using some external id scoped by the first project area
		GetMethod get;
		if (responseCode == 303) {
			get = new GetMethod(put.getResponseHeader("Content-Location").getValue());
		} else {
			get = getGetMethod(getResourceUrl(baseUrlProj1),
					id);
		}
		httpclient.executeMethod( get);
		checkStatusCode( get, 200);

		// Cannot retrieve using the same external id but scoped to another
		// project area
		get = getGetMethod(getResourceUrl(baseUrlProj2),
				id);
		httpclient.executeMethod( get);
		checkStatusCode( get, 404);

		// PUT a resource into the second project area
		put = getPutMethod(getResourceUrl(baseUrlProj2), id);
		put.setRequestEntity(createRequestEntity(getSecondJaxbResource()));

		responseCode = httpclient.executeMethod( put);
		checkStatusCode( put, new int[] { 201, 303 });

		if (responseCode == 303) {
			get = new GetMethod(put.getResponseHeader("Content-Location").getValue());
		} else {
			get = getGetMethod(getResourceUrl(baseUrlProj2),
					id);
		}
		httpclient.executeMethod(get);
		checkStatusCode(get, 200);
	}

	/**
	 * Puts a resource into the second project area and checks that its
	 * template reference falls back to a default template and that its
	 * optional references are empty.
	 *
	 */
	public void XXXXtestPutInvalidResourceScopedInProjectArea()
			throws Exception {

		if (!this.supportsPut() && !FAIL_IF_NOT_IMPLEMENTED) {
			return;
		}

		String id = generateId();
		T localResource = getFirstJaxbResource();

		PutMethod put = getPutMethod(getResourceUrl(baseUrlProj2),
				id);
		put.setRequestEntity(createRequestEntity(localResource));
		httpclient.executeMethod( put);
		checkStatusCode( put, new int[] { 201, 303 });

		GetMethod get = getGetMethod(getResourceUrl(baseUrlProj2),
				id);

		httpclient.executeMethod( get);
		checkStatusCode( get, 200);

		T remoteResource = (T) unmarshaller.unmarshal(get
				.getResponseBodyAsStream());

		// The properties which are present in the
		// remote resource but must not be compared
		// for this test to succeed
		FullTagName templateFullTagName = new FullTagName(
				"http://galbenia.net/xmlns/alm/qm/v0.1/", "template");

		// Set the properties to be compared
		Set<FullTagName> comparisonProperties = getComparisonProperties();

		// The server rewrites the template and optional references in another project area, so
		// they are left out of the equality check and checked separately below.
		comparisonProperties.removeAll(getOptionalReferenceProperties());
		comparisonProperties.remove(templateFullTagName);

		assertResourceEquals(localResource, remoteResource,
				comparisonProperties);
		// Now verify that the external references have the expected values
		if (getSupportedProperties().contains(templateFullTagName)) {
			Object templatePropertyValue = getProperty(remoteResource,
					templateFullTagName.getTag());
			// The generated template linked from project was not found, a
			// default template should be used instead
			Assert.assertTrue(getStringProperty(templatePropertyValue, "href")
					.endsWith(".default"));
		}

		for (FullTagName optionalReferenceProperty : getOptionalReferenceProperties()) {
			Object optionalReferencePropertyValue = getProperty(remoteResource,
					optionalReferenceProperty.getTag());
			// An optional reference property counts as empty when it is an empty list, and as null
			// otherwise.
			if (optionalReferencePropertyValue instanceof List<?>) {
				Assert.assertTrue("List property "
						+ optionalReferenceProperty.getTag()
						+ " should be empty but contains "
						+ optionalReferencePropertyValue + ".",
						((List<?>) optionalReferencePropertyValue).isEmpty());
			} else {
				Assert.assertNull("Property "
						+ optionalReferenceProperty.getTag()
						+ " should be null but is "
						+ optionalReferencePropertyValue + ".",
						optionalReferencePropertyValue);
			}
		}
	}

	/**
	 * Tests creating a resource via POST, once with an internal id and once
	 * without any id.
	 *
	 */
	@Test
	public void testPostResource() throws Exception {
		if (!this.supportsPost() && !FAIL_IF_NOT_IMPLEMENTED) {
			return;
		}

		RequestEntity reqEntity = createRequestEntity(getFirstJaxbResource());
		createResourceWithInternalId("POST",reqEntity );

		// POST without an external id
		PostMethod post = getPostMethod(getResourceUrl(baseUrlProj1));
	 	// A POST without any id lets the server choose it. The Content-Location header then
	 	// carries the address it assigned.
	 	post.setRequestEntity(reqEntity);
	 	httpclient.executeMethod(post);
	 	checkStatusCode( post,
	 			new int[] { 201, 303 });

	 	String externalid = post.getResponseHeader("Content-Location").getValue();
	 	Assert.assertNotNull(externalid);
	}

	@Test
	public void testPostResourceWithSlug() throws Exception {
		if (!this.supportsSlugHeader() && !FAIL_IF_NOT_IMPLEMENTED) {
			return;
		}

		// POST without an external id, naming the resource through the Slug header
		PostMethod post = getPostMethod(getResourceUrl(baseUrlProj1));
	 	String slug = getSlug();
	 	post.setRequestHeader(new Header("Slug", slug));
	 	RequestEntity reqEntity = createRequestEntity(getFirstJaxbResource());
	 	post.setRequestEntity(reqEntity);
	 	int responseCode = httpclient.executeMethod( post);
		checkStatusCode( post,
	 			new int[] { 201, 303 });

		String externalid = post.getResponseHeader("Content-Location").getValue();
		// Only a direct 201 must echo the Slug exactly as Content-Location. After a 303 the server
		// may have chosen another location.
		if (responseCode == 201) {
			Assert.assertEquals(slug, externalid);
		} else {
			Assert.assertNotNull(externalid);
		}
	}

	/**
	 * Performs 3 main operations on a resource:
	 *
	 * <ol>
	 * <li>create it via PUT</li>
	 * <li>retrieve it via GET</li>
	 * <li>update it via PUT and compare the result</li>
	 * </ol>
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void testUpdateResource() throws Exception {
		if (!supportsUpdate() && !FAIL_IF_NOT_IMPLEMENTED) {
			return;
		}

		// Create a resource so that we can update and compare the content
		String id = generateId();
		T localResource = getFirstJaxbResource();
		PutMethod put = getPutMethod(getResourceUrl(baseUrlProj1),
				id );
		RequestEntity reqEntity = createRequestEntity(localResource);
		put.setRequestEntity(reqEntity);
		int responseCode = httpclient.executeMethod( put);
		checkStatusCode( put, new int[] { 201, 303 });

		GetMethod getMethod;
		if (responseCode == 303) {
			getMethod = new GetMethod(put.getResponseHeader("Content-Location").getValue());
		} else {
			getMethod = getGetMethod(getResourceUrl(baseUrlProj1), id);
		}
		httpclient.executeMethod(getMethod);
		checkStatusCode( getMethod, 200);
		T resource = (T) unmarshaller.unmarshal(getMethod
				.getResponseBodyAsStream());
		assertResourceEquals(localResource, resource);
		modifyResources(resource);
		put = getPutMethod(getMethod.getURI().toString());
		reqEntity = createRequestEntity(resource);
		put.setRequestEntity(reqEntity);
		httpclient.executeMethod( put);
		checkStatusCode( put, 200);
		httpclient.executeMethod( getMethod);
		checkStatusCode( getMethod, 200);
		T remoteResource = (T) unmarshaller.unmarshal(getMethod
				.getResponseBodyAsStream());
		assertResourceEquals(resource, remoteResource);
	}

	/**
	 * Tests deleting a resource.
	 *
	 */
	@Test
	public void testDeleteResource() throws Exception {
		if ((!(supportsDelete() && supportsPut())) && !FAIL_IF_NOT_IMPLEMENTED) {
			return;
		}

		// Create a resource
		String id = generateId();
		PutMethod put = getPutMethod(getResourceUrl(baseUrlProj1),
				id );
		RequestEntity reqEntity = createRequestEntity(getFirstJaxbResource());
		put.setRequestEntity(reqEntity);
		httpclient.executeMethod( put);
		checkStatusCode( put, new int[] { 201, 303 });

		// Delete the resource using delete
		DeleteMethod delete = getDeleteMethod(
				getResourceUrl(baseUrlProj1), id);
		httpclient.executeMethod( delete);
		checkStatusCode( delete, 200);

		// Verify that it does not exist any longer
		GetMethod get = getGetMethod(getResourceUrl(baseUrlProj1),
				id);
		httpclient.executeMethod(get);
		checkStatusCode( get, 404);
	}

	/**
	 * Tests the history feed of a single resource.
	 * Asserting the content of an Atom feed is not straightforward, so the
	 * test stays very generic.
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void testResourceHistory() throws Exception {

		if ((!supportsPut()) && !FAIL_IF_NOT_IMPLEMENTED) {
			return;
		}

		//Put a resource
		String id = generateId();
		PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1), id );
		putMethod.setRequestEntity(createRequestEntity(getFirstJaxbResource()));

		int responseCode = httpclient.executeMethod(putMethod);
		checkStatusCode(putMethod, new int[] { 201, 303 });

		Header contentLocationHeader = putMethod.getResponseHeader("Content-Location");

		// Derives the id for the history URL. After a 303 it is extracted from the
		// Content-Location URL; after a 201 the header value is used as the id as it is. Without
		// the header, the generated id stays.
		if (contentLocationHeader != null) {
			if(responseCode == 303)
			{
				id = resolveResourceIdFromResourceUrl(contentLocationHeader.getValue());
			} else {
				id = contentLocationHeader.getValue();
			}
		}

		GetMethod getMethod;
		if (responseCode == 303) {
			getMethod = new GetMethod(putMethod.getResponseHeader("Content-Location").getValue());
		} else {
			getMethod = getGetMethod(getResourceUrl(baseUrlProj1),
					id);
		}

		httpclient.executeMethod(getMethod);
		checkStatusCode( getMethod, 200);
		Object resource = unmarshaller.unmarshal(getMethod
				.getResponseBodyAsStream());

		// The title read here is later compared with the history feed title.
		String title = getStringProperty(resource, "title");

		// The history feed is addressed with the same id under the history base URL.
		getMethod = getGetMethod(getResourceUrl(baseHistoryUrlProj1),
				id);

		httpclient.executeMethod(getMethod);
		if (this.supportsResourceHistory()) {
			checkStatusCode( getMethod);

			org.apache.abdera.model.Document<Feed> getFeedDocument = Abdera.getNewParser().parse(getMethod.getResponseBodyAsStream());
			Feed getFeed = getFeedDocument.getRoot();
			String feedTitle = getFeed.getTitle();
			if(this.supportsTitle())
			{
				Assert.assertNotNull(feedTitle);
				// The expected title is "History for " + UI name + " " + title. For example, UI
				// name "Test Case" and title "Login" give "History for Test Case Login".
				Assert.assertEquals("History for " + getResourceUiName() + " " + title, feedTitle);
			} else {
				Assert.assertNull(feedTitle);
			}
			List<Entry> entries = getFeed.getEntries();
			//need at least one entry in feed
			Assert.assertFalse(entries.isEmpty());

			// Every history entry must carry a title, an update time and a summary.
			for (int i = 0; i < entries.size(); i++) {
				Entry entry = entries.get(i);
		    	Assert.assertNotNull(entry.getTitle());
		    	Assert.assertNotNull(entry.getUpdated());
		    	Assert.assertNotNull(entry.getSummary());
			}
		} else {
			checkStatusCode( getMethod, 501);
		}

	}

	/**
	 * Tests the archive/deletion history feed after deleting a resource.
	 * Asserting the content of an Atom feed is not straightforward, so the
	 * test stays very generic.
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void testArchivedResourceHistory() throws Exception {
		if ((!(supportsPut() && supportsDelete())) && !FAIL_IF_NOT_IMPLEMENTED) {
			return;
		}

		// Create a resource
		String id = generateId();
		PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1), id );
		putMethod.setRequestEntity(createRequestEntity(getFirstJaxbResource()));

		int responseCode = httpclient.executeMethod( putMethod);
		checkStatusCode( putMethod, new int[] { 201, 303 });

		Header contentLocationHeader = putMethod.getResponseHeader("Content-Location");

		if (contentLocationHeader != null) {
			if(responseCode == 303)
			{
				id = resolveResourceIdFromResourceUrl(contentLocationHeader.getValue());
			} else {
				id = contentLocationHeader.getValue();
			}
		}

		//Delete the resource. This will archive
		DeleteMethod deleteMethod = getDeleteMethod(
				getResourceUrl(baseUrlProj1), id);
		httpclient.executeMethod(deleteMethod);
		checkStatusCode( deleteMethod, 200);

		// The archive feed is addressed per resource type, not per id, so it lists archived items
		// of this type. It must not be empty right after a delete.
		GetMethod getMethod = new GetMethod(baseHistoryUrlProj1
				+ getResourceName());

		httpclient.executeMethod(getMethod);
		if (this.supportsArchivedHistory()) {
			checkStatusCode( getMethod);

			org.apache.abdera.model.Document<Feed> getFeedDocument = Abdera.getNewParser().parse(getMethod.getResponseBodyAsStream());
			Feed getFeed = getFeedDocument.getRoot();
			Assert.assertEquals("Item Archive/Deletion History", getFeed.getTitle());

			List<Entry> entries = getFeed.getEntries();
			Assert.assertFalse(entries.isEmpty());

			for (int i = 0; i < entries.size(); i++) {
				Entry entry = entries.get(i);
		    	Assert.assertNotNull(entry.getTitle());
		    	Assert.assertNotNull(entry.getUpdated());
		    	Assert.assertNotNull(entry.getSummary());
			}
		} else {
			checkStatusCode( getMethod, 501);
		}

	}
}
