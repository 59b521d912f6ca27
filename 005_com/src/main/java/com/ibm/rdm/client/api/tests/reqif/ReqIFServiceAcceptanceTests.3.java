/*
 * Drives a ReqIF import and export service over REST and checks what it produces. Most tests
 * follow the same order. An upload returns 201 with a package metadata URI in its Location header.
 * A configuration or definition is then POSTed, the service answers 202 with a task location,
 * `reqifFixture.waitUntilTaskComplete` polls that task, and the test fetches the task status,
 * report, imported artifacts or exported package to inspect. Exported packages come back zipped
 * and are unzipped and parsed into a `ReqIfPackage`. `getTypes` and `TimeStampedType` take
 * snapshots of type modification timestamps to show whether a re-import touched a type, and
 * `rdfToString` serializes Jena models so that tests can search the text.
 */
package com.ibm.rdm.client.api.tests.reqif;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.reqif.ReqIfPackage;
import com.ibm.rdm.fronting.server.common.reqif.SpecObject;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFDefinition;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFImportConfiguration;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFPackageDescriptor;
import com.ibm.rdm.fronting.server.common.util.RelativeUriUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ReqIF acceptance test cases
 */
public class ReqIFServiceAcceptanceTests extends ReqIfAcceptanceTestCase {
	/**
	 * Declared null here, yet every test dereferences it, so it has to be assigned before any test
	 * method runs; all upload, polling, parsing and query helpers go through it.
	 */
	ReqIFFixture reqifFixture = null;

	/**
	 * Exports a sketch with embedded images and reused parts, imports it into a second project and checks that the
	 * embedded and reused references were rewritten to resolvable, relative resources.
	 * 
	 * @throws Exception
	 */
	@MigrationAnnotation
	public void _testLinkFixupRRCx() throws Exception {

		String jkeProjectUrl = reqifFixture.getJKEProjectCreateIfNotExist();
		// Finds the source sketch by exact title inside the project's resource context, with a
		// result cap of 512.
		QueryResults queryResults = QueryServiceClient.query("dc:title=\"Home page frame\" and jazz:resourceContext=<"
				+ jkeProjectUrl + ">", null, null, 512, repository, new RestMethodObject(getCurrentConfiguration()));
		// Exactly one match is required, so the `get(0)` below picks the sketch without ambiguity.
		assertEquals("Should only have one query result", 1, queryResults.getResults().size());
		// The resource URI comes from the binding named "resource" in the single result row.
		String sketchUri = ((Result) queryResults.getResults().get(0)).getBindingByName("resource").getUri();

		// A fresh RestMethodObject per request keeps the response code checked below tied to this
		// call alone.
		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		byte[] responseBytes = ResourceServiceClient.getResource(sketchUri, repository, rmo);
		assertEquals(HttpURLConnection.HTTP_OK, rmo.getResponseCode());
		// Decoded as UTF-8 so the markup can be searched with plain string operations.
		String resourceContents = new String(responseBytes, "UTF-8");

		// Capture the original embedded image and reuse references
		String searchStr = "ui:UserImage src=\"";
		// Worked example: for text `ui:UserImage src="img1"`, indexOf points at the 'u'. The value
		// starts at indexOf plus the length of `searchStr`, lastIndex is the next quote after
		// that, and substring yields `img1`. The quote search starts one character into the value.
		int indexOf = resourceContents.indexOf(searchStr);
		int lastIndex = resourceContents.indexOf("\"", indexOf + searchStr.length() + 1);
		String embeddedResourceOrig1 = resourceContents.substring(indexOf + searchStr.length(), lastIndex);
		// Starting the search at the previous closing quote skips the first image element, so the
		// second one is captured.
		indexOf = resourceContents.indexOf(searchStr, lastIndex);
		lastIndex = resourceContents.indexOf("\"", indexOf + searchStr.length() + 1);
		String embeddedResourceOrig2 = resourceContents.substring(indexOf + searchStr.length(), lastIndex);

		// Reuse elements are picked out by their fixed key attribute, and only the value of their
		// `ref` attribute is captured.
		searchStr = "part:Reuse key=\"_CwFIITYoEeCe3omoyNRabg\" ref=\"";
		indexOf = resourceContents.indexOf(searchStr);
		lastIndex = resourceContents.indexOf("\"", indexOf + searchStr.length() + 1);
		String reuseResourceOrig1 = resourceContents.substring(indexOf + searchStr.length(), lastIndex);

		searchStr = "part:Reuse key=\"_cqSAUDYoEeCe3omoyNRabg\" ref=\"";
		indexOf = resourceContents.indexOf(searchStr);
		lastIndex = resourceContents.indexOf("\"", indexOf + searchStr.length() + 1);
		String reuseResourceOrig2 = resourceContents.substring(indexOf + searchStr.length(), lastIndex);

		// Export the sketch
		ReqIFDefinition reqIFDefinition = reqifFixture.getDefaultReqIFDefinition(new String[] { sketchUri });
		String reqIfExportURI = repository.getReqIfExportUrl();
		RestMethodObject restMethodObject = createProjectContextRMO(jkeProjectUrl);
		// The model string is encoded twice, once for the body stream and once for the declared
		// length; both must be the same UTF-8 bytes or the declared length would not match the
		// body.
		String resultsLocation = ResourceServiceClient.createResource(reqIfExportURI,
				new ByteArrayInputStream(reqIFDefinition.toModelString().getBytes("UTF-8")),
				reqIFDefinition.toModelString().getBytes("UTF-8").length, HttpContentTypes.RdfXml.getMimeType(),
				null, repository, restMethodObject);
		// Export runs as an asynchronous task: 202 plus a task location in `resultsLocation`.
		assertEquals(HttpURLConnection.HTTP_ACCEPTED, restMethodObject.getResponseCode());

		// Blocks until the task ends and returns the metadata URI, which is then turned into the
		// URI of the downloadable package.
		String completedPackageMetadataUri = reqifFixture.waitUntilTaskComplete(resultsLocation);
		String reqifPackageUri = reqifFixture.retrievePackageUriFromMetadataUri(completedPackageMetadataUri,
				jkeProjectUrl);

		rmo = new RestMethodObject(getCurrentConfiguration());
		byte[] zippedReqifPackage = ResourceServiceClient.getResource(reqifPackageUri, repository, rmo);
		assertEquals(HttpURLConnection.HTTP_OK, rmo.getResponseCode());
		// The package is downloaded zipped and must be unzipped before it can be parsed; the
		// String constructor below uses the platform default charset.
		byte[] unGzippedBytes = ReqIFFixture.getUnzippedBytesForReqifPackage(zippedReqifPackage);
		String ungzippedStr = new String(unGzippedBytes);
		ReqIfPackage reqIfModelFromString = reqifFixture.getReqIfModelFromString(ungzippedStr);
		// The exported package is expected to hold exactly 8 spec objects.
		assertEquals(8, reqIfModelFromString.getSpecObjects().size());

		// Import the package into a second project
		String project2Url = createSecondaryProject().getUrl();
		ReqIFImportConfiguration defaultConfigModel = reqifFixture.getDefaultConfigModel(null, project2Url);
		defaultConfigModel.setIsMigration(isMigration);
		reqifFixture.uploadAndImport(zippedReqifPackage, "refifFile.zip", HttpContentTypes.ApplicationZip.getMimeType(),
				defaultConfigModel, project2Url, true);

		think();
		// The title pattern ends in `*`, so the query is not limited to the exact original title.
		String importedSketchUri = reqifFixture.queryForResource("dc:title=\"Home page frame*\" and jazz:resourceContext=<"
				+ project2Url + ">", project2Url);
		assertNotNull(importedSketchUri);

		rmo = new RestMethodObject(getCurrentConfiguration());
		responseBytes = ResourceServiceClient.getResource(importedSketchUri, repository, rmo);
		assertEquals(HttpURLConnection.HTTP_OK, rmo.getResponseCode());
		resourceContents = new String(responseBytes, "UTF-8");

		// First embedded image must be a new, relative and resolvable resource
		searchStr = "ui:UserImage src=\"";
		indexOf = resourceContents.indexOf(searchStr);
		lastIndex = resourceContents.indexOf("\"", indexOf + searchStr.length() + 1);
		String embeddedResource = resourceContents.substring(indexOf + searchStr.length(), lastIndex);
		// The imported reference must differ from the exported one, showing it was rewritten.
		assertFalse(embeddedResourceOrig1.equals(embeddedResource));
		// The reference is resolved against a base built from the repository resources URL, so a
		// relative value becomes a full URI that can be fetched.
		String resolvedUri = RelativeUriUtil.resolveRelativeUri(repository.getResourcesUrl() + "/RESOURCE_PLACEHOLDER",
				embeddedResource);
		rmo = new RestMethodObject(getCurrentConfiguration());
		responseBytes = ResourceServiceClient.getResource(resolvedUri, repository, rmo);
		// A body longer than one byte, together with 200, shows the reference leads to real
		// content.
		assertTrue(responseBytes.length > 1);
		assertEquals(HttpURLConnection.HTTP_OK, rmo.getResponseCode());
		// The rewritten reference must be relative, not an absolute http URL.
		assertFalse(embeddedResource.startsWith("http"));

		// Second embedded image
		indexOf = resourceContents.indexOf(searchStr, lastIndex);
		lastIndex = resourceContents.indexOf("\"", indexOf + searchStr.length() + 1);
		String embeddedResource2 = resourceContents.substring(indexOf + searchStr.length(), lastIndex);
		assertFalse(embeddedResourceOrig2.equals(embeddedResource2));
		resolvedUri = RelativeUriUtil.resolveRelativeUri(repository.getResourcesUrl() + "/RESOURCE_PLACEHOLDER",
				embeddedResource2);
		rmo = new RestMethodObject(getCurrentConfiguration());
		responseBytes = ResourceServiceClient.getResource(resolvedUri, repository, rmo);
		assertTrue(responseBytes.length > 1);
		assertEquals(HttpURLConnection.HTTP_OK, rmo.getResponseCode());

		// First reused part
		searchStr = "part:Reuse key=\"_CwFIITYoEeCe3omoyNRabg\" ref=\"";
		indexOf = resourceContents.indexOf(searchStr);
		lastIndex = resourceContents.indexOf("\"", indexOf + searchStr.length() + 1);
		String reuseResource1 = resourceContents.substring(indexOf + searchStr.length(), lastIndex);
		assertFalse(reuseResourceOrig1.equals(reuseResource1));
		resolvedUri = RelativeUriUtil.resolveRelativeUri(repository.getResourcesUrl() + "/RESOURCE_PLACEHOLDER",
				reuseResource1);
		// Reuse references carry a fragment after '#', which is cut off so the containing resource
		// can be fetched; a resolved URI without '#' makes `substring(0, -1)` throw
		// StringIndexOutOfBoundsException.
		resolvedUri = resolvedUri.substring(0, resolvedUri.indexOf("#"));
		rmo = new RestMethodObject(getCurrentConfiguration());
		responseBytes = ResourceServiceClient.getResource(resolvedUri, repository, rmo);
		assertEquals(HttpURLConnection.HTTP_OK, rmo.getResponseCode());
		assertTrue(responseBytes.length > 1);

		// Second reused part
		searchStr = "part:Reuse key=\"_cqSAUDYoEeCe3omoyNRabg\" ref=\"";
		indexOf = resourceContents.indexOf(searchStr);
		lastIndex = resourceContents.indexOf("\"", indexOf + searchStr.length() + 1);
		String reuseResource2 = resourceContents.substring(indexOf + searchStr.length(), lastIndex);
		assertFalse(reuseResourceOrig2.equals(reuseResource2));
		// Only this reuse reference is also checked to be relative.
		assertFalse(reuseResource2.startsWith("http"));
		resolvedUri = RelativeUriUtil.resolveRelativeUri(repository.getResourcesUrl() + "/RESOURCE_PLACEHOLDER",
				reuseResource2);
		resolvedUri = resolvedUri.substring(0, resolvedUri.indexOf("#"));
		rmo = new RestMethodObject(getCurrentConfiguration());
		responseBytes = ResourceServiceClient.getResource(resolvedUri, repository, rmo);
		assertEquals(HttpURLConnection.HTTP_OK, rmo.getResponseCode());
		assertTrue(responseBytes.length > 1);
	}

	/**
	 * Snapshot of one type's `title` and `modified` bindings from a query Result; equal timestamps
	 * before and after a re-import mean the type was not rewritten.
	 */
	@SuppressWarnings("unused")
	private class TimeStampedType {
		public static final String keyTitle = "title";
		public static final String keyDescription = "description";
		public static final String keyModified = "modified";

		public String timestamp, title;

		public TimeStampedType(Result result) {
			// The timestamp is compared only as a string with `equals`, so a null here makes that
			// comparison throw.
			timestamp = result.getString(keyModified);
			title = result.getString(keyTitle);
		}
	}

	/**
	 * Queries resources that are in `containerContext` and part of `typesContext`, selecting
	 * `modified`, `title` and optional `description`, with a cap of 500 results. Returns a map
	 * from each resource URI to its snapshot; if a URI appears twice, the later row overwrites the
	 * earlier one.
	 */
	private Map<String, TimeStampedType> getTypes(String containerContext, String typesContext) {

		QueryResults queryResults = QueryServiceClient.query(
				String.format("resourceContext=<%s> and dc:isPartOf=<%s>",
						containerContext, typesContext), new String[] { "dc:modified", "dc:title",
						"OPTIONAL dc:description" }, null, 500, repository,
				new RestMethodObject(getCurrentConfiguration()));

		Map<String, TimeStampedType> projectTypes = new HashMap<String, TimeStampedType>();
		for (Result result : queryResults.getResults()) {
			projectTypes.put(result.getBindingByName("resource").getUri(), new TimeStampedType(result));
		}
		return projectTypes;
	}

	/**
	 * Import the same test data multiple times, types should not be updated.
	 * 
	 * @throws Exception
	 */
	@AcceptanceTest
	public void testReImport() throws Exception {

		// Import type definitions only, should be no new artifacts.
		ReqIFFixture.FixtureData fixtureData = reqifFixture.createProjAndImport("RifTestsAa.xml", true, false);

		// The project created by the fixture import is the first entry in `createdProjects`.
		String projectUrl = (String) fixtureData.createdProjects.get(0);

		think();
		String typesContext = repository.getTypesUrl();
		// Baseline snapshot; both later checks compare against this map, not against each other.
		Map<String, TimeStampedType> projectTypes = getTypes(projectUrl, typesContext);

		// Import the same data, unchanged, types should not be updated.
		reqifFixture.uploadAndImport("RifTestsAa-typesOnly.xml", projectUrl, true);
		Map<String, TimeStampedType> projectTypesAfterSimpleUpdate = getTypes(projectUrl, typesContext);
		int didNotUpdate = 0;
		// Every type seen after the unchanged re-import must already be in the baseline and keep
		// its timestamp; a missing or changed type fails at once.
		for (Map.Entry<String, TimeStampedType> type : projectTypesAfterSimpleUpdate.entrySet()) {
			TimeStampedType prev = projectTypes.get(type.getKey());
			if (prev == null) {
				fail("Re-import type missing from initial import " + type.getKey());
			}
			TimeStampedType cur = type.getValue();
			if (!prev.timestamp.equals(cur.timestamp)) {
				fail("Update of type when all should have been skipped " + cur.title);
			}
			++didNotUpdate;
		}
		// Requiring at least one unchanged type stops an empty query result from passing the loop
		// vacuously.
		assertTrue(didNotUpdate > 0);

		// Import the a new version of the data, some enum types and one property should change
		reqifFixture.uploadAndImport("RifTestsAa-typesOnlyWithChanges.xml", projectUrl, true);
		projectTypesAfterSimpleUpdate = getTypes(projectUrl, typesContext);
		int didUpdate = 0;
		// Counts types whose timestamp now differs from the baseline; types with equal timestamps
		// are skipped by the `continue`.
		for (Map.Entry<String, TimeStampedType> type : projectTypesAfterSimpleUpdate.entrySet()) {
			TimeStampedType prev = projectTypes.get(type.getKey());
			if (prev == null) {
				fail("Re-import type missing from initial import " + type.getKey());
			}
			TimeStampedType cur = type.getValue();
			if (prev.timestamp.equals(cur.timestamp)) {
				continue;
			}
			++didUpdate;
			// these are the only changed types
			if (!cur.title.contains("Booolean") && !cur.title.contains("Type-integer")
					&& !cur.title.contains("TableCellAlign") && !cur.title.contains("Created Thru")) {
				fail("unexpected reimport of " + cur.title);
			}
		}

		// Exactly four types must change. For example, three changed titles with one expected
		// change missing gives 3 and fails, and so does a fifth changed type.
		assertEquals(4, didUpdate);

	}

	/**
	 * Two-step import of a small XML definition into the default project. The upload returns 201,
	 * a metadata Location and a descriptor body. Then an import configuration is POSTed, which
	 * returns 202 and a task location; the task is polled and the task status model is inspected.
	 */
	@AcceptanceTest
	public void testUploadAndImport() throws Exception {

		String reqIfImportURI = repository.getReqIfImportUrl();
		String reqIFDefinitionXML = getXML("data/reqif/RifTestsAa-small.xml");

		RestMethodObject restMethodObject = createProjectContextRMO();
		// Encoded as UTF-8 through the CharSet constant so the declared length matches the bytes
		// sent.
		byte[] data = reqIFDefinitionXML.getBytes(CharSet.Utf8.toString());
		InputStream inputStream = ResourceServiceClient.createResourceReturnBody(reqIfImportURI,
				new ByteArrayInputStream(data), data.length, HttpContentTypes.ApplicationXml.getMimeType(), null,
				repository, restMethodObject);

		assertEquals(HttpURLConnection.HTTP_CREATED, restMethodObject.getResponseCode());
		// The Location header of the upload is the package metadata URI; both the package lookup
		// and the import configuration below need it.
		String reqIFPackageMetadataUri = (String) restMethodObject.getResponseHeaderAttributes().get("Location");
		// Parses the response body into a descriptor only as a check that it reads; the returned
		// value is not kept.
		ReqIFPackageDescriptor.initializeFromModel(reqifFixture.getModel(inputStream));
		assertEquals(HttpURLConnection.HTTP_CREATED, restMethodObject.getResponseCode());

		assertNotNull(reqIFPackageMetadataUri);
		// Retrieve the reqifPackage url from metadata
		reqifFixture.retrievePackageUriFromMetadataUri(reqIFPackageMetadataUri, getProject());

		// ------------------------------------------------
		// POST the reqifImportConfiguration to reqifImport
		// ------------------------------------------------
		String reqifImportConfigAsRdf = reqifFixture.getDefaultConfigModelString(reqIFPackageMetadataUri, getProject());

		restMethodObject = createProjectContextRMO();

		String contentType = HttpContentTypes.RdfXml.getMimeType();
		byte[] bytes = reqifImportConfigAsRdf.getBytes("UTF-8");
		String resultsLocation = ResourceServiceClient.createResource(reqIfImportURI, new ByteArrayInputStream(bytes),
				bytes.length, contentType, null, repository, restMethodObject);
		// The import itself is asynchronous: 202 plus the task location used for polling and for
		// the status GET.
		assertEquals(HttpURLConnection.HTTP_ACCEPTED, restMethodObject.getResponseCode());

		reqifFixture.waitUntilTaskComplete(resultsLocation);

		// Retrieve the resultsModel (RRS:TaskStatus) from GET reqifImport/id?taskStatus=true, this will be a new model
		// with an instance graph rooted at the URI provided in the response above.
		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		byte[] responseBytes = ResourceServiceClient.getResource(resultsLocation, repository, rmo);
		assertEquals(HttpURLConnection.HTTP_OK, rmo.getResponseCode());

		// The status body is read into a Jena model using the task location as base, so the task
		// resource can be looked up by that URI.
		Model model = RRMModel.initialiseRRMModel();
		BaseJenaServiceClient.readStreamIntoModel(resultsLocation, model, new ByteArrayInputStream(responseBytes));
		Resource resultsRes = model.getResource(resultsLocation);
		Property taskResultProperty = model.createProperty(RRS30.getURI(), "taskResult");
		// Jena returns null when the task resource has no taskResult property, so the dereference
		// on the next line fails the test in that case.
		Statement statement = resultsRes.getProperty(taskResultProperty);
		statement.getResource().getURI();

		// The import report is fetched through the package metadata URI.
		getReport(reqIFPackageMetadataUri, reqifFixture);

	}

	/**
	 * Imports a zipped package with OLE attachments into the default project, using the default
	 * configuration and the same upload, configure and wait sequence as the other tests.
	 */
	@AcceptanceTest
	public void testImportZip() throws Exception {
		byte[] bytes = TestDataHelper.getByteArrayFromFile("data/reqif/Water Meter_new-OLE-attachments2.zip");
		ReqIFImportConfiguration defaultConfigModel = reqifFixture.getDefaultConfigModel(null, getProject());
		reqifFixture.uploadAndImport(bytes, "Water Meter_new-OLE-attachments2.zip",
				HttpContentTypes.ApplicationZip.getMimeType(), defaultConfigModel, getProject(), true);
	}

	/**
	 * Imports a zip with two embedded OLE objects into a secondary project. It checks the task
	 * report has no error text and that five artifacts exist. It then exports the project's only
	 * definition and checks that the converted attachment references appear in the exported spec
	 * object.
	 */
	@AcceptanceTest
	public void testDOORSOLE_Embeds() throws Exception {

		String project2Url = createSecondaryProject().getUrl();
		String reqIfImportURI = repository.getReqIfImportUrl();

		// -------------------------------------------------------------
		// Upload the definition to reqifImport and capture the response
		// -------------------------------------------------------------
		byte[] packageBytes = TestDataHelper.getByteArrayFromFile("data/reqif/Water Meter_new-OLE-attachments - SINGLE-two-embedded.zip");
		// Both the upload and the configuration POST carry the secondary project's context, so the
		// package lands there.
		RestMethodObject restMethodObject = createProjectContextRMO(project2Url);
		InputStream inputStream = ResourceServiceClient.createResourceReturnBody(reqIfImportURI,
				new ByteArrayInputStream(packageBytes), packageBytes.length, HttpContentTypes.ApplicationZip.getMimeType(), null,
				repository, restMethodObject);

		assertEquals(HttpURLConnection.HTTP_CREATED, restMethodObject.getResponseCode());
		String reqIFPackageMetadataUri = (String) restMethodObject.getResponseHeaderAttributes().get("Location");
		ReqIFPackageDescriptor.initializeFromModel(reqifFixture.getModel(inputStream));

		assertEquals(HttpURLConnection.HTTP_CREATED, restMethodObject.getResponseCode());
		assertNotNull(reqIFPackageMetadataUri);

		// Retrieve the reqifPackage url from metadata
		String reqifPackageUri = reqifFixture.retrievePackageUriFromMetadataUri(reqIFPackageMetadataUri, project2Url);

		// ------------------------------------------------
		// POST the reqifImportConfiguration to reqifImport
		// ------------------------------------------------
		String reqifImportConfigAsRdf = reqifFixture.getDefaultConfigModelString(reqIFPackageMetadataUri, project2Url);

		restMethodObject = createProjectContextRMO(project2Url);

		byte[] data = reqifImportConfigAsRdf.getBytes("UTF-8");
		String resultsLocation = ResourceServiceClient.createResource(reqIfImportURI, new ByteArrayInputStream(data),
				data.length, HttpContentTypes.RdfXml.getMimeType(), null, repository,
				restMethodObject);

		assertEquals(HttpURLConnection.HTTP_ACCEPTED, restMethodObject.getResponseCode());

		reqifFixture.waitUntilTaskComplete(resultsLocation);

		// Fails the test if the finished import task recorded an error.
		reqifFixture.assertImportCompletedWithoutError(resultsLocation, project2Url);

		// Retrieve the resultsModel (RRS:TaskStatus) from GET reqifImport/id?taskStatus=true, this will be a new model
		// with an instance graph rooted at the URI provided in the response above.
		RestMethodObject rmo = new RestMethodObject(getDefaultConfiguration(repository, project2Url));
		byte[] responseBytes = ResourceServiceClient.getResource(resultsLocation, repository, rmo);
		assertEquals(HttpURLConnection.HTTP_OK, rmo.getResponseCode());

		Model model = RRMModel.initialiseRRMModel();
		BaseJenaServiceClient.readStreamIntoModel(resultsLocation, model, new ByteArrayInputStream(responseBytes));
		Resource resultsRes = model.getResource(resultsLocation);
		Property taskResultProperty = model.createProperty(RRS30.getURI(), "taskResult");
		Statement statement = resultsRes.getProperty(taskResultProperty);
		// The taskResult resource is the report URI fetched below.
		String reportURI = statement.getResource().getURI();

		getReport(reqIFPackageMetadataUri, reqifFixture);

		rmo = new RestMethodObject(getDefaultConfiguration(repository, project2Url));
		responseBytes = ResourceServiceClient.getResource(reportURI, repository, rmo);
		assertEquals(HttpURLConnection.HTTP_OK, rmo.getResponseCode());
		// `contains` is case sensitive, so both capitalizations are checked separately.
		assertFalse(new String(responseBytes).contains("error"));
		assertFalse(new String(responseBytes).contains("Error"));

		// Counts resources of the Artifact RDF type in the secondary project, with a cap of 512
		// results.
		QueryResults queryResults = QueryServiceClient.query(
				"rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/Artifact> and jazz:resourceContext=<" + project2Url
						+ ">", null, null, 512, repository,
				createProjectContextRMO(project2Url));

		// Should have 5 original artifacts
		assertEquals(5, queryResults.getResults().size());

		// -----------------------------------------------
		// Now export one of the definitions in <project2Url>
		// -----------------------------------------------
		think();
		// The import is expected to have created exactly one ReqIF definition in the project, and
		// that definition is exported.
		List<String> reqifDefinitions = reqifFixture.getReqifDefinitionsForProject(project2Url);
		assertEquals(1, reqifDefinitions.size());
		String reqifDefinitionUri = reqifDefinitions.get(0);

		String reqIfExportURI = repository.getReqIfExportUrl();

		restMethodObject = createProjectContextRMO(project2Url);

		// The export body is empty; the definition is passed instead as the `reqIFDataDefinition`
		// query parameter, concatenated without URL encoding.
		byte[] emptyRdf = "".getBytes("UTF-8");
		resultsLocation = ResourceServiceClient.createResource(
				reqIfExportURI + "?reqIFDataDefinition=" + reqifDefinitionUri,
				new ByteArrayInputStream(emptyRdf), emptyRdf.length, HttpContentTypes.RdfXml.getMimeType(),
				null, repository, restMethodObject);

		// -----------------------------------------------
		// Assert that we get a 202 ACCEPTED response code
		// -----------------------------------------------
		assertEquals(HttpURLConnection.HTTP_ACCEPTED, restMethodObject.getResponseCode());

		// ---------------------------------------------------------------------------------
		// Poll the reqifExport url until the task's status = complete or error. If complete,
		// then capture the URI for retrieval of the reqifPackage.
		// ---------------------------------------------------------------------------------
		String statusURI = resultsLocation;
		String completedPackageMetadataUri;
		completedPackageMetadataUri = reqifFixture.waitUntilTaskComplete(statusURI);

		// Retrieve the reqifPackage url from metadata
		reqifPackageUri = reqifFixture.retrievePackageUriFromMetadataUri(completedPackageMetadataUri, project2Url);

		// Download the package...
		responseBytes = ResourceServiceClient.getResource(reqifPackageUri, repository, rmo);
		assertEquals(HttpURLConnection.HTTP_OK, rmo.getResponseCode());
		byte[] zippedReqifPackage = responseBytes;
		byte[] unGzippedBytes = ReqIFFixture.getUnzippedBytesForReqifPackage(zippedReqifPackage);
		String ungzippedStr = new String(unGzippedBytes);

		ReqIfPackage reqIfModelFromString = reqifFixture.getReqIfModelFromString(ungzippedStr);
		int packageSpecObjectSize = reqIfModelFromString.getSpecObjects().size();
		// The export of this definition must yield exactly one spec object.
		assertEquals(1, packageSpecObjectSize);
		ArrayList<SpecObject> specObjects = reqIfModelFromString.getSpecObjects();
		int originalSpecObjectConvertedFromObjectToHrefCount = 0;
		for (int x = 0; x < specObjects.size(); ++x) {
			SpecObject specObject = specObjects.get(x);
			// Each artifact model is serialized to RDF/XML text so its content can be searched as
			// a string.
			String model2String = rdfToString(specObject.getArtifactModel(null).getModel());
			// Selects spec objects that still carry the attachment notice text but contain no
			// `<href ` element.
			if (model2String.contains("Please see the associated attachment") && !model2String.contains("<href ")) {
				// More than one 'wrapped' attachment resource may be referenced.
				for (String r : reqIfModelFromString.getWrappedResources().keySet()) {
					assertTrue(model2String.contains("data=\"" + r + "\""));
					++originalSpecObjectConvertedFromObjectToHrefCount;
				}
			}
		}
		// With one qualifying spec object and two wrapped resources the count is 1 × 2 = 2; a
		// missing key fails earlier, and an extra qualifying object or resource changes the total.
		assertEquals(2, originalSpecObjectConvertedFromObjectToHrefCount);

	}

	/**
	 * Serializes a Jena model as RDF/XML text with XML and DOCTYPE declarations and returns null
	 * for a null model. The result is only used for substring checks.
	 */
	public String rdfToString(Model model) {
		if (model == null) {
			return null;
		}
		// Base URI handed to the writer for the serialized document.
		String base = "https://" + "BASE";
		ByteArrayOutputStream modelBos = new ByteArrayOutputStream();
		RDFWriter rdfWriter = model.getWriter();
		rdfWriter.setProperty("showXmlDeclaration", true);
		rdfWriter.setProperty("showDoctypeDeclaration", true);
		// Lets the writer emit URIs that Jena would otherwise reject as bad.
		rdfWriter.setProperty("allowBadURIs", "true");
		// An empty `relativeURIs` value turns off relative URI output in Jena's RDF/XML writer, so
		// URIs are written in full rather than relative to the base, and the substring checks can
		// match them.
		rdfWriter.setProperty("relativeURIs", "");
		rdfWriter.write(model, new PrintWriter(modelBos), base);
		// `toString` decodes the buffered bytes with the platform default charset.
		String model2String = modelBos.toString();
		return model2String;
	}
}
