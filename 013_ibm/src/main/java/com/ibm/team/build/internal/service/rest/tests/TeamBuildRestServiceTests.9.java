/*
 * Exercises the build REST endpoints over HTTP and then checks the repository and build service
 * directly to confirm what each request changed. Request tests post JSON to the requests resource
 * and count stored build requests. Contribution tests save a fresh build result, may upload raw
 * content first to get a content id, then post a log, artifact or link description and read the
 * contributions back. JUnit tests attach test-suite contributions to the shared result and compare
 * the summary and per-component JSON against known counts. Every test reads the shared definition
 * and result fields, and two of them replace those fields with newly saved copies.
 */
package com.ibm.team.build.internal.service.rest.tests;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.IContentService;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Tests are independent public methods, so any state one of them relies on must come from the two
 * fields below or be created inside the test itself.
 */
public class TeamBuildRestServiceTests extends AbstractBuildRemoteServiceTestCase {

    /**
     * Holds a saved build definition whose id names the target of each build request; must be
     * non-null when a test starts, since getId() is called on it directly.
     */
    private IBuildDefinition fDefinition;
	/**
	 * Holds a saved build result whose item id forms the path of the contribution and JUnit URIs;
	 * the JUnit tests replace it with the copy returned by save.
	 */
	private IBuildResult fResult;

	public void testCreateRequestPersonal() throws Exception {
		// The count must start at zero so that the later assertion of exactly one request proves
		// this post created it.
		assertEquals(0, fetchAllItemsOfType(IBuildRequest.ITEM_TYPE).length);

		String uri = getUri("build/requests");

		JSONObject requestJSON = new JSONObject();
		requestJSON.put("definition", fDefinition.getId());

		// Test that the returned request is a personal build
		requestJSON.put("personalBuild", Boolean.TRUE);
		// The post is expected to answer 201 Created, with a Location header pointing at the new
		// request resource.
		HttpURLConnection connection = post(uri, requestJSON);
		assertEquals(HttpURLConnection.HTTP_CREATED, connection.getResponseCode());
		assertTrue(connection.getHeaderField("Location").contains("build/request"));

		IItem[] allRequests = fetchAllItemsOfType(IBuildRequest.ITEM_TYPE);
		assertEquals(1, allRequests.length);

		// Only one request exists, so index 0 is the one just created; its definition id must
		// match the id that was sent.
		IBuildRequest request = (IBuildRequest) allRequests[0];
		assertEquals(fDefinition.getId(), request.getBuildDefinitionInstance().getBuildDefinitionId());

		// The personal flag is checked on the build result linked to the request, not on the
		// request itself, so the current copy of that result is fetched.
		IBuildResult result = (IBuildResult) fetchCurrent(request.getBuildResult());

		assertTrue(result.isPersonalBuild());
	}

	public void testCreateRequestDuplicates() throws Exception {
		// Starting from zero requests lets the loop assert an absolute count of one after every
		// identical post.
		assertEquals(0, fetchAllItemsOfType(IBuildRequest.ITEM_TYPE).length);

		String uri = getUri("build/requests");

		JSONObject requestJSON = new JSONObject();
		requestJSON.put("definition", fDefinition.getId());

		// Test that duplicate requests are not added by default
		int numCalls = 3;
		// Three identical posts each return 201 Created, yet the stored count stays at one, which
		// shows that a repeated request without the flag reuses the pending request.
		for (int i = 0; i < numCalls; i++) {
			HttpURLConnection connection = post(uri, requestJSON);
			assertEquals(HttpURLConnection.HTTP_CREATED, connection.getResponseCode());
			assertTrue(connection.getHeaderField("Location").contains("build/request"));

			IItem[] allRequests = fetchAllItemsOfType(IBuildRequest.ITEM_TYPE);
			assertEquals(1, allRequests.length);
		}

		// Now test that duplicate flag is respected
		for (int i = 2; i <= 6; i++) {
			requestJSON.put("allowDuplicateRequests", (i % 2 == 0));

			HttpURLConnection connection = post(uri, requestJSON);
			assertEquals(HttpURLConnection.HTTP_CREATED, connection.getResponseCode());
			assertTrue(connection.getHeaderField("Location").contains("build/request"));

			IItem[] allRequests = fetchAllItemsOfType(IBuildRequest.ITEM_TYPE);
			assertEquals((i / 2) + 1, allRequests.length);
		}
	}

	public void testCreateRequestWithProperties() throws Exception {
		assertEquals(0, fetchAllItemsOfType(IBuildRequest.ITEM_TYPE).length);

		// Set up some properties on the build definition
		IBuildDefinition definition = (IBuildDefinition) fDefinition.getWorkingCopy();
		IBuildProperty prop1 = createBuildProperty(getTestName(), 1);
		IBuildProperty prop2 = createBuildProperty(getTestName(), 2);
		definition.getProperties().add(prop1);
		definition.getProperties().add(prop2);
		fDefinition = (IBuildDefinition) save(definition);

		String uri = getUri("build/requests");

		JSONObject requestJSON = new JSONObject();
		requestJSON.put("definition", fDefinition.getId());
		// One array carries both a new property (prop3) and a changed value for an existing one
		// (prop1); the service tells them apart by name only.
		JSONArray newOrModifiedProperties = new JSONArray();
		IBuildProperty prop3 = createBuildProperty(getTestName(), 3);
		JSONObject newPropertyJSON = new JSONObject();
		newPropertyJSON.put("name", prop3.getName());
		newPropertyJSON.put("value", prop3.getValue());
		newOrModifiedProperties.add(newPropertyJSON);

		JSONObject modifiedPropertyJSON = new JSONObject();
		modifiedPropertyJSON.put("name", prop1.getName());
		// Appending a suffix guarantees the sent value differs from the stored one, so a match
		// below proves the override was applied.
		String modifiedValue = prop1.getValue() + ".modified";
		modifiedPropertyJSON.put("value", modifiedValue);
		newOrModifiedProperties.add(modifiedPropertyJSON);

		// The deleted list carries only the name of prop2, so no value is sent for it.
		JSONArray deletedProperties = new JSONArray();
		JSONObject deletedPropertyJSON = new JSONObject();
		deletedPropertyJSON.put("name", prop2.getName());
		deletedProperties.add(deletedPropertyJSON);

		requestJSON.put("newOrModifiedProperties", newOrModifiedProperties);
		requestJSON.put("deletedProperties", deletedProperties);

		HttpURLConnection connection = post(uri, requestJSON);
		assertEquals(HttpURLConnection.HTTP_CREATED, connection.getResponseCode());
		assertTrue(connection.getHeaderField("Location").contains("build/request"));

		IItem[] allRequests = fetchAllItemsOfType(IBuildRequest.ITEM_TYPE);
		assertEquals(1, allRequests.length);

		// Make sure the new or modified properties show up in the build request
		IBuildRequest request = (IBuildRequest) allRequests[0];
		assertEquals(fDefinition.getId(), request.getBuildDefinitionInstance().getBuildDefinitionId());

		// The map is expected to hold exactly the two entries for prop3 and the modified prop1;
		// with a size of 2 and both names present, prop2 cannot be among them.
		Map properties = request.getBuildDefinitionProperties();
		assertEquals(2, properties.size());

		// new property
		String newProperty = (String) properties.get(prop3.getName());
		assertNotNull(newProperty);
		assertEquals(prop3.getValue(), newProperty);

		// modified property
		String modifiedProperty = (String) properties.get(prop1.getName());
		assertNotNull(modifiedProperty);
		assertEquals(modifiedValue, modifiedProperty);

		IBuildResult result = (IBuildResult) fetchCurrent(request.getBuildResult());
		// No personalBuild key was sent, so the linked result must not be a personal build.
		assertFalse(result.isPersonalBuild());
	}

	public void testCreateRequestDefinitionNotSpecified() throws Exception {
		assertEquals(0, fetchAllItemsOfType(IBuildRequest.ITEM_TYPE).length);

		String uri = getUri("build/requests");

		// A null body means no definition is named; the service answers with HTTP 501 rather than
		// a 4xx code, and the error text names the missing property.
		HttpURLConnection connection = post(uri, null);
		assertEquals(HttpURLConnection.HTTP_NOT_IMPLEMENTED, connection.getResponseCode());

		String error = getResponseErrorContents(connection);
		assertTrue(error, error.contains("Missing required property"));
	}

	public void testCreateRequestDefinitionNotFound() throws Exception {
		assertEquals(0, fetchAllItemsOfType(IBuildRequest.ITEM_TYPE).length);

		String uri = getUri("build/requests");

		JSONObject requestJSON = new JSONObject();
		// The id string matches no saved definition, so the service replies 404 and echoes the
		// unknown id in its message.
		requestJSON.put("definition", "noDefinition");

		HttpURLConnection connection = post(uri, requestJSON);
		assertEquals(HttpURLConnection.HTTP_NOT_FOUND, connection.getResponseCode());

		String error = getResponseErrorContents(connection);
		assertTrue(error, error.contains("was not found"));
		assertTrue(error, error.contains("noDefinition"));
	}

	public void testCreateRequestDefinitionItemNotFound() throws Exception {
		assertEquals(0, fetchAllItemsOfType(IBuildRequest.ITEM_TYPE).length);

		String uri = getUri("build/requests");

		JSONObject requestJSON = new JSONObject();
		// A freshly generated UUID under the definitionUUID key matches no stored item, so the
		// lookup by item id fails with 404. The message must contain the literal code string and
		// the type name BuildDefinition.
		requestJSON.put("definitionUUID", UUID.generate().getUuidValue());

		HttpURLConnection connection = post(uri, requestJSON);
		assertEquals(HttpURLConnection.HTTP_NOT_FOUND, connection.getResponseCode());

		String error = getResponseErrorContents(connection);
		assertTrue(error, error.contains("CRJAZ0215E"));
		assertTrue(error, error.contains("BuildDefinition"));
	}

	public void testCreateLogContribution() throws Exception {
		// A separate result is saved for this test, so its log contributions start at zero
		// regardless of anything attached to the shared result.
		IBuildResult result = BuildItemFactory.createBuildResult();
		result.setLabel(getTestName());
		result.setBuildDefinition(fDefinition);
		result.setStatus(BuildStatus.WARNING);
		result = (IBuildResult) save(result);

		// Upload content
		byte[] content = "test content".getBytes();
		String uri = getContentUri(content);
		HttpURLConnection connection = post(uri, content, "text/plain", "UTF-8");
		assertEquals(HttpURLConnection.HTTP_CREATED, connection.getResponseCode());
		String location = connection.getHeaderField("Location");
		// Splitting an absolute URL on "/" gives the scheme, an empty piece from the double slash,
		// the host, then path pieces. Eight pieces put "content" at index 6 and the content UUID
		// at index 7, which is then normalised through UUID.valueOf.
		String[] segments = location.split("/");
		assertEquals(8, segments.length);
		assertEquals("content", segments[6]);
		String contentId = UUID.valueOf(segments[7]).getUuidValue();

		// No log contribution may exist beforehand, so the count of one afterwards is caused by
		// this post alone.
		assertEquals(0, getBuildService().getBuildResultContributions(result,
						new String[] { IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID }).length);

		// The path carries the shared result's id, while the body's buildResultItemId names the
		// new result; the checks below read contributions from the new result.
		uri = getUri("build/result") + "/" + fResult.getItemId().getUuidValue() + "/"
				+ "logs";

		// Create log contribution
		JSONObject fileContributionDTO = new JSONObject();
		fileContributionDTO.put("label", "a build log");
		// The status is sent as the enum constant name and must come back as BuildStatus.ERROR on
		// the stored contribution.
		fileContributionDTO.put("status", BuildStatus.ERROR.name());
		fileContributionDTO.put("contentId", contentId);
		fileContributionDTO.put("componentName", "core");
		fileContributionDTO.put("filename", "build.log");
		fileContributionDTO.put("contributionType", IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID);
		fileContributionDTO.put("buildResultItemId", result.getItemId().getUuidValue());
		connection = post(uri, fileContributionDTO);
		assertEquals(HttpURLConnection.HTTP_CREATED, connection.getResponseCode());
		assertTrue(connection.getHeaderField("Location").contains("log"));

		// Check that contribution was added to the result
		IBuildResultContribution[] contributions = getBuildService().getBuildResultContributions(result,
				new String[] { IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID });
		assertEquals(1, contributions.length);
		assertEquals("a build log", contributions[0].getLabel());
		assertEquals(BuildStatus.ERROR, contributions[0].getStatus());
		// The stored contribution must point at the same content item that the upload created,
		// compared by UUID string.
		assertEquals(contentId, contributions[0].getExtendedContributionData().getContentId().getUuidValue());
		assertEquals("core", contributions[0].getComponentName());
		// The filename is not a direct field; it is read from the extended contribution properties
		// under the file-name key.
		String filename = (String) contributions[0]
				.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
		assertEquals("build.log", filename);

		// Check that the content was correctly stored
		contributions[0].getExtendedContributionData();
		IContentService contentService = (IContentService) getService(IContentService.class);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Streaming the referenced content back and comparing it with the uploaded bytes shows
		// that the contribution links to the uploaded data, not just to a matching id.
		contentService.retrieveContent(contributions[0].getExtendedContributionData(), outputStream);
		assertEquals(new String(content), new String(outputStream.toByteArray()));
	}

	public void testCreateArtifactContribution() throws Exception {
		IBuildResult result = BuildItemFactory.createBuildResult();
		result.setLabel(getTestName());
		result.setBuildDefinition(fDefinition);
		result.setStatus(BuildStatus.WARNING);
		result = (IBuildResult) save(result);

		// Upload content
		byte[] content = "test content".getBytes();
		String uri = getContentUri(content);
		// The same upload flow as the log test, but with a generic media type, which the content
		// endpoint still accepts with 201 Created.
		HttpURLConnection connection = post(uri, content, "application/unknown", "UTF-8");
		assertEquals(HttpURLConnection.HTTP_CREATED, connection.getResponseCode());
		String location = connection.getHeaderField("Location");
		String[] segments = location.split("/");
		assertEquals(8, segments.length);
		assertEquals("content", segments[6]);
		String contentId = UUID.valueOf(segments[7]).getUuidValue();

		assertEquals(0, getBuildService().getBuildResultContributions(result,
						new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID }).length);

		// Artifacts are posted to the artifacts sub-resource of the shared result's path, with the
		// owning result again named in the body.
		uri = getUri("build/result") + "/" + fResult.getItemId().getUuidValue() + "/"
				+ "artifacts";

		// Create artifact contribution
		JSONObject fileContributionDTO = new JSONObject();
		fileContributionDTO.put("label", "a build artifact");
		// No status is sent for an artifact, so the checks below leave status untested.
		fileContributionDTO.put("contentId", contentId);
		fileContributionDTO.put("componentName", "core");
		fileContributionDTO.put("filename", "download.txt");
		fileContributionDTO.put("contributionType", IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID);
		fileContributionDTO.put("buildResultItemId", result.getItemId().getUuidValue());
		connection = post(uri, fileContributionDTO);
		assertEquals(HttpURLConnection.HTTP_CREATED, connection.getResponseCode());
		assertTrue(connection.getHeaderField("Location").contains("artifact"));

		// Check that contribution was added to the result
		IBuildResultContribution[] contributions = getBuildService().getBuildResultContributions(result,
				new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID });
		assertEquals(1, contributions.length);
		assertEquals("a build artifact", contributions[0].getLabel());
		assertEquals(contentId, contributions[0].getExtendedContributionData().getContentId().getUuidValue());
		assertEquals("core", contributions[0].getComponentName());
		String filename = (String) contributions[0]
				.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
		assertEquals("download.txt", filename);

		// Check that the content was correctly stored
		contributions[0].getExtendedContributionData();
		IContentService contentService = (IContentService) getService(IContentService.class);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		contentService.retrieveContent(contributions[0].getExtendedContributionData(), outputStream);
		assertEquals(new String(content), new String(outputStream.toByteArray()));
	}

	/**
	 * An artifact given by an external link instead of uploaded content, so no upload step happens
	 * and no contentId is sent.
	 */
	public void testCreateArtifactUriContribution() throws Exception {
		IBuildResult result = BuildItemFactory.createBuildResult();
		result.setLabel(getTestName());
		result.setBuildDefinition(fDefinition);
		result.setStatus(BuildStatus.WARNING);
		result = (IBuildResult) save(result);

		assertEquals(0, getBuildService().getBuildResultContributions(result,
						new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID }).length);

		String uri = getUri("build/result") + "/" + fResult.getItemId().getUuidValue() + "/"
				+ "artifacts";

		// Create artifact contribution
		JSONObject fileContributionDTO = new JSONObject();
		fileContributionDTO.put("label", "a build artifact link");
		fileContributionDTO.put("componentName", "core");
		// With no contentId, the linkUri must be kept as the URL property of the contribution.
		fileContributionDTO.put("linkUri", "http://example.com/download.zip");
		fileContributionDTO.put("contributionType", IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID);
		fileContributionDTO.put("buildResultItemId", result.getItemId().getUuidValue());
		HttpURLConnection connection = post(uri, fileContributionDTO);
		assertEquals(HttpURLConnection.HTTP_CREATED, connection.getResponseCode());
		assertTrue(connection.getHeaderField("Location").contains("artifact"));

		// Check that contribution was added to the result
		IBuildResultContribution[] contributions = getBuildService().getBuildResultContributions(result,
				new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID });
		assertEquals(1, contributions.length);
		assertEquals("a build artifact link", contributions[0].getLabel());
		assertEquals("core", contributions[0].getComponentName());
		// The URL is read back from the extended properties under the URL key, the same key the
		// link-contribution test uses.
		String linkUri = (String) contributions[0].getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL);
		assertEquals("http://example.com/download.zip", linkUri);
	}

	/**
	 * Same flow as the artifact link, posted to the links sub-resource with the link contribution
	 * type.
	 */
	public void testCreateLinkContribution() throws Exception {
		IBuildResult result = BuildItemFactory.createBuildResult();
		result.setLabel(getTestName());
		result.setBuildDefinition(fDefinition);
		result.setStatus(BuildStatus.WARNING);
		result = (IBuildResult) save(result);

		assertEquals(0, getBuildService().getBuildResultContributions(result,
						new String[] { IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID }).length);

		String uri = getUri("build/result") + "/" + fResult.getItemId().getUuidValue() + "/"
				+ "links";

		// Create link contribution
		JSONObject linkContributionDTO = new JSONObject();
		linkContributionDTO.put("label", "a link");
		linkContributionDTO.put("componentName", "core");
		linkContributionDTO.put("linkUri", "http://example.com/example.html");
		linkContributionDTO.put("contributionType", IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID);
		linkContributionDTO.put("buildResultItemId", result.getItemId().getUuidValue());
		HttpURLConnection connection = post(uri, linkContributionDTO);
		assertEquals(HttpURLConnection.HTTP_CREATED, connection.getResponseCode());
		// The Location header only has to contain "link", which is enough to tell it apart from
		// the log and artifact resources.
		assertTrue(connection.getHeaderField("Location").contains("link"));

		// Check that contribution was added to the result
		IBuildResultContribution[] contributions = getBuildService().getBuildResultContributions(result,
				new String[] { IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID });
		assertEquals(1, contributions.length);
		assertEquals("a link", contributions[0].getLabel());
		assertEquals("core", contributions[0].getComponentName());
		String linkUri = (String) contributions[0].getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL);
		assertEquals("http://example.com/example.html", linkUri);
	}

	public void testGetJUnitSummary() throws Exception {
		// Every suite gets the same counts, so each expected summary total is the per-suite count
		// times three: 75 tests, 21 failures and 18 errors.
		int numTestSuites = 3;
		int numErrors = 6;
		int numFailures = 7;
		int numTests = 25;

		// Create contributions with JUnit test suites containing given
		// test metrics and add to result
		IBuildResultContribution[] contributions = new IBuildResultContribution[numTestSuites];
		for (int i = 0; i < numTestSuites; i++) {
			IJUnitTestSuiteContribution testSuite = BuildItemFactory.createJUnitTestSuiteContribution();
			testSuite.setBuildResult(fResult);
			testSuite.setErrorCount(numErrors);
			testSuite.setFailureCount(numFailures);
			testSuite.setTestCount(numTests);
			// The suite number in the class name keeps the three suites distinct.
			testSuite.setTestSuiteClassName(getTestName() + "_suite" + i);
			testSuite = (IJUnitTestSuiteContribution) save(testSuite);

			IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
			contribution.setExtendedContribution(testSuite);
			// The type id marks each wrapper as a JUnit suite contribution, which lets the summary
			// endpoint find them.
			contribution.setExtendedContributionTypeId(IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID);
			contributions[i] = contribution;
		}

		// The result is saved again and the field takes the returned copy before contributions are
		// attached, so the service receives the current state of the result.
		fResult = (IBuildResult) save(fResult);

		// The null third argument is passed as given; the three contributions are attached in one
		// call.
		getBuildService().addBuildResultContributions(fResult, contributions, null);

		String uri = getUri("build/junit");
		uri += "/" + fResult.getItemId().getUuidValue();
		uri += "/" + "summary";
		JSONObject summaryObject = getJsonObject(uri);

		assertNotNull(summaryObject);
		// The build-result property only has to contain the result's UUID string, since it is
		// compared through toString rather than parsed.
		assertTrue(summaryObject.get(IJUnitTestSuiteContribution.PROPERTY_BUILD_RESULT).toString().contains(
				fResult.getItemId().getUuidValue()));
		assertEquals(numTests * numTestSuites, getInt(summaryObject, IJUnitTestSuiteContribution.PROPERTY_TEST_COUNT));
		assertEquals(numFailures * numTestSuites,
				getInt(summaryObject, IJUnitTestSuiteContribution.PROPERTY_FAILURE_COUNT));
		assertEquals(numErrors * numTestSuites,
				getInt(summaryObject, IJUnitTestSuiteContribution.PROPERTY_ERROR_COUNT));
	}

	public void testGetJUnitSummaryUUIDNotFound() throws Exception {
		String uri = getUri("build/junit");
		// A random UUID names no result, so the summary lookup must answer 404 without any body
		// checks.
		uri += "/" + UUID.generate().getUuidValue();
		uri += "/" + "summary";

		HttpURLConnection connection = get(uri);
		assertEquals(HttpURLConnection.HTTP_NOT_FOUND, connection.getResponseCode());
	}

	public void testGetJUnitComponents() throws Exception {
		int numTestSuites = 3;
		int numErrors = 6;
		int numFailures = 7;
		int numTests = 25;

		// Create contributions with JUnit test suites containing given
		// test metrics and add to result
		IBuildResultContribution[] contributions = new IBuildResultContribution[numTestSuites];
		for (int i = 0; i < numTestSuites; i++) {
			// Each suite gets the same counts and a distinct suffix, and each wrapper gets a
			// distinct component suffix, so every component should report one suite's totals, not
			// a sum.
			IJUnitTestSuiteContribution testSuite = createNewIJUnitTestSuiteContribution(numTests, numFailures,
					numErrors, "_suite" + i);
			contributions[i] = createNewIBuildResultContribution("_component" + i, testSuite, true);
		}

		fResult = (IBuildResult) save(fResult);

		getBuildService().addBuildResultContributions(fResult, contributions, null);

		String uri = getUri("build/junit");
		uri += "/" + fResult.getItemId().getUuidValue();
		uri += "/" + "components";
		// The components endpoint returns a JSON array, read with getJsonArray instead of the
		// object reader used for the summary.
		JSONArray componentsArray = getJsonArray(uri);

		assertNotNull(componentsArray);
		assertEquals(numTestSuites, componentsArray.size());
		// The array is expected in creation order, since entry i must carry the name built from
		// the test name and the suffix "_component" plus i.
		for (int i = 0; i < numTestSuites; i++) {
			JSONObject component = (JSONObject) componentsArray.get(i);
			assertEquals(getTestName() + "_component" + i, component.get("name"));
			// Each component holds one suite, so its counts equal the per-suite values 25, 7 and
			// 6, not the totals checked in the summary test.
			assertEquals(numTests, getInt(component, IJUnitTestSuiteContribution.PROPERTY_TEST_COUNT));
			assertEquals(numFailures, getInt(component, IJUnitTestSuiteContribution.PROPERTY_FAILURE_COUNT));
			assertEquals(numErrors, getInt(component, IJUnitTestSuiteContribution.PROPERTY_ERROR_COUNT));
		}
	}

}
