/*
 * Acceptance tests that drive a ReqIF service over REST: a ReqIF definition is created, updated,
 * read and deleted, malformed and RIF-format uploads are rejected, and packages are exported,
 * downloaded and deleted to check how package metadata and package content depend on each other.
 * setUp builds the fixtures each test shares. Each request gets a fresh RestMethodObject, and its
 * response code is read after the call returns. Export and import are asynchronous: the create
 * call returns a status location, the fixture waits on it for the package metadata URI, and the
 * package content URI is then read from that metadata.
 */
package com.ibm.rdm.client.api.tests.reqif;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.modules.ModuleFixture;
import com.ibm.rdm.client.api.tests.requirements.RequirementFixture;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMReqIF;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.reqif.ReqIfPackage;
import com.ibm.rdm.fronting.server.common.reqif.service.ContentConfiguration;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFDefinition;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFImportConfiguration;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFPackageDescriptor;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import junit.framework.Test;
import junit.framework.TestSuite;

public class ReqIFServiceAcceptanceTests extends ReqIfAcceptanceTestCase {
	
	/**
	 * Prefix joined to each data file name passed to getXML, so test data paths resolve relative
	 * to this directory.
	 */
	private static final String REQIF_DATA_DIR = "data/reqif/";
	private static final String RIF_TESTS_XML_FILE = "RifTestsAa-small.xml";

	ReqIFFixture reqifFixture = null;
	private ModuleFixture modules;
	private RequirementFixture requirementsFixture;
	
	
	
	/**
	 * Builds a suite by method name, and addTest order is the run order. Each entry is a separate
	 * instance whose name JUnit 3 uses to find the test method by reflection.
	 */
	public static Test _suite() {
		TestSuite suite = new TestSuite();
		suite.addTest(new ReqIFServiceAcceptanceTests("testDefinitionCRUD"));
		suite.addTest(new ReqIFServiceAcceptanceTests("testDeletePackageMetadataCascade"));
		suite.addTest(new ReqIFServiceAcceptanceTests("testIncludeLinksFoldersOption"));
		suite.addTest(new ReqIFServiceAcceptanceTests("testCollections"));
		suite.addTest(new ReqIFServiceAcceptanceTests("testUploadAndImport"));
		suite.addTest(new ReqIFServiceAcceptanceTests("testDOORSOLE_Embeds"));
		suite.addTest(new ReqIFServiceAcceptanceTests("testImportIntoDefaultFolder"));
		suite.addTest(new ReqIFServiceAcceptanceTests("testPackagesFeed"));
		suite.addTest(new ReqIFServiceAcceptanceTests("testHeadings"));
		suite.addTest(new ReqIFServiceAcceptanceTests("testModuleWithSharedBoundArtifacts"));
		suite.addTest(new ReqIFServiceAcceptanceTests("testFoldersComplete"));
		suite.addTest(new ReqIFServiceAcceptanceTests("testModuleLinks"));
		
		
		suite.addTest(new ReqIFServiceAcceptanceTests("testTags"));
		
		return suite;
	}

	public ReqIFServiceAcceptanceTests() {
	}

	/**
	 * The name picks which test method this instance runs when it is added to a suite.
	 */
	public ReqIFServiceAcceptanceTests(String name) {
		super(name);
	}


	@Override
	protected void setUp() throws Exception {
		// The base setUp runs first, so the repository handed to the requirement fixture is the
		// one the base class leaves after its own setup.
		super.setUp();
		requirementsFixture = new RequirementFixture(this);
		requirementsFixture.setRepository(repository);
		reqifFixture = new ReqIFFixture(this);
		modules = new ModuleFixture(this);
	}

	@Override
	public void tearDown() throws Exception {
		// Clears the project name so the next test does not run in this test's project context.
		this.setCurrentProjectName(null);
	}

	/**
	 * Tests that a definition is generated on import and that the imported package is listed in its history feed
	 * @throws Exception
	 */
	@AcceptanceTest
	@MigrationAnnotation
	public void _testGenerateDefinitionOnImport_INTERMITTENT_FAILURE() throws Exception {
		// upload xml without a module
		String reqIfXML = this.getXML(REQIF_DATA_DIR + "RifTestsAa_nomodule.xml");
		// Default import configuration for the current project, with null as the first argument.
		// The migration flag is copied from the test case before the upload.
		ReqIFImportConfiguration configModel = reqifFixture.getDefaultConfigModel(null, getProject());
		configModel.setIsMigration(isMigration);
		// Uploads the XML and imports it, returning the URI of the package metadata whose
		// descriptor should name the generated definition.
		final String reqIFPackageMetadataUri = reqifFixture.uploadAndImportReqIF(reqIfXML, configModel, getProject());
		
		// Waits for the server to finish the asynchronous import before the metadata is read.
		thinkPlus(1000);
		
		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		byte[] resource = ResourceServiceClient.getResource(reqIFPackageMetadataUri, repository, rmo);
		String importedGeneratedReqIFDefinitionUri = null;
		// The descriptor is parsed only on a 200 response. On any other code the definition URI
		// stays null and the assertNotNull below fails the test.
		if(rmo.getResponseCode() == 200) {
			ReqIFPackageDescriptor packageDescriptor = ReqIFPackageDescriptor.initializeFromModel(reqifFixture.getModel(new ByteArrayInputStream(resource)));
			importedGeneratedReqIFDefinitionUri = packageDescriptor.getReqIFDefinitionUri();
		}
		
		assertNotNull(importedGeneratedReqIFDefinitionUri);
		
		thinkPlus(1000);
		
		// An extra fixed two-second pause on top of thinkPlus, giving the generated definition
		// time to become readable.
		Thread.sleep(2000);
		
		resource = ResourceServiceClient.getResource(importedGeneratedReqIFDefinitionUri, repository, rmo);
		
		ReqIfPackage reqIFModel = reqifFixture.getReqIfModelFromString(reqIfXML);
		// The expected artifact count comes from parsing the same uploaded XML locally, so it
		// tracks whatever the data file contains.
		int totalNumOfSpecObjects = reqIFModel.getSpecObjects().size();
		
		// rmo is reused from the metadata fetch, so this checks the status of the definition fetch
		// just above.
		assertEquals(200, rmo.getResponseCode());
		ReqIFDefinition def = ReqIFDefinition.initializeFromModel(reqifFixture.getModel(new ByteArrayInputStream(resource)));
		List<ContentConfiguration> contentConfigurations = def.getContentConfigurations();
		// there should only be one ContentConfiguration
		assertEquals(1, contentConfigurations.size());
		
		// Each spec object in the uploaded package should be included
		assertEquals(totalNumOfSpecObjects, contentConfigurations.get(0).getArtifacts().size());
		assertNotNull(def.getPackageHistory());
		
		rmo = new RestMethodObject(getCurrentConfiguration());
		resource = ResourceServiceClient.getResource(def.getPackageHistory(), repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		Model model = reqifFixture.getModel(new ByteArrayInputStream(resource));
		// check the history feed contains the package that was used to generate the ReqIFDefinition
		Resource pkgResourceFromHistoryFeed = model.getResource(reqIFPackageMetadataUri);
		assertNotNull(pkgResourceFromHistoryFeed);
		// getProperty returns null when the history entry has no definition link, and the next
		// line then throws a NullPointerException instead of failing the assertion.
		Statement property = pkgResourceFromHistoryFeed.getProperty(RRMReqIF.reqIFDefinitionURI);
		assertEquals(importedGeneratedReqIFDefinitionUri, property.getResource().getURI());
	}
	
	@AcceptanceTest
	public void testDefinitionCRUD() throws IOException {
		ReqIFDefinition def = reqifFixture.getDefaultReqIFDefinition();
		// The identifier is set only before creation and never changed afterwards, so the
		// read-back further down must still show this value.
		def.setIdentifier("INITIAL_IDENTIFIER");
		String modelString = def.toModelString();
		// Bytes are produced in UTF-8, and the byte length, not the string length, is sent as the
		// content length. The two differ when the model holds non-ASCII text.
		byte[] bytes = modelString.getBytes(CharSet.Utf8.toString());
		String reqIfDefinitionsUrl = repository.getReqIfDefinitionsUrl();

		RestMethodObject restMethodObject = this.createProjectContextRMO();
		// 201 Created is expected. The returned location is the definition's own URI, used for the
		// update, the read and the delete that follow.
		String location1 = ResourceServiceClient.createResource(reqIfDefinitionsUrl, new ByteArrayInputStream(bytes), bytes.length, HttpContentTypes.RdfXml.getMimeType(), null, repository,restMethodObject);
		assertEquals(201, restMethodObject.getResponseCode()); 
		// Only the title changes. The description is sent unchanged, which is why the read-back
		// checks it does not contain the suffix.
		def.setTitle(def.getTitle() + "_MODIFIED");
		
		// update ReqIFDefinition
		restMethodObject = this.createProjectContextRMO();
		byte[] bytes2 = def.toModelString().getBytes("UTF-8");
		// The whole re-serialized model is sent to the created location, and 200 is expected.
		ResourceServiceClient.updateResource(location1, new ByteArrayInputStream(bytes2), bytes2.length, HttpContentTypes.RdfXml.getMimeType(), null, repository,restMethodObject);
		assertEquals(200, restMethodObject.getResponseCode());
		
		// get ReqIFDefinition
		RestMethodObject rmo = this.createProjectContextRMO();
		byte[] resource = ResourceServiceClient.getResource(location1, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		ReqIFDefinition retDef = ReqIFDefinition.initializeFromModel(reqifFixture.getModel(new ByteArrayInputStream(resource)));
		
		// ensure that updated values were set.
		assertEquals(def.getTitle(), retDef.getTitle());
		assertTrue(retDef.getTitle().contains("_MODIFIED"));
		assertEquals(def.getDescription(), retDef.getDescription());
		assertFalse(retDef.getDescription().contains("_MODIFIED"));
		// this hasn't been updated
		assertEquals("INITIAL_IDENTIFIER", retDef.getIdentifier());
		// The server attaches a package history link to the definition even though the client
		// never set one. The fetch below checks that the link resolves.
		assertNotNull(retDef.getPackageHistory());
		
		// ensure history exists
		rmo = this.createProjectContextRMO();
		resource = ResourceServiceClient.getResource(retDef.getPackageHistory(), repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		
		// delete ReqIFDefinition
		rmo = this.createProjectContextRMO();
		ResourceServiceClient.deleteResource(location1, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		
		// attempt to get deleted ReqIFDefinition (should now report it as gone)
		rmo = this.createProjectContextRMO();
		resource = ResourceServiceClient.getResource(location1, repository, rmo);
		// A deleted definition must answer 410 Gone rather than 404. A 404 here would fail the
		// test.
		assertEquals(410, rmo.getResponseCode());
		
	}

	public void testInvalidPackage() throws Exception {
		String reqIfImportURI = repository.getReqIfImportUrl();
		
		String reqIfXML = this.getXML(REQIF_DATA_DIR+"tempAway.xml");
		// Removes the last closing ENUM-VALUE tag to make the XML malformed. For example,
		// "<ENUM-VALUE>a</ENUM-VALUE></X>" becomes "<ENUM-VALUE>a</X>". If the file has no such
		// tag, lastIndexOf returns -1 and substring(0, -1) throws.
		int lastIndexOf = reqIfXML.lastIndexOf("</ENUM-VALUE>");
		reqIfXML = reqIfXML.substring(0, lastIndexOf) + reqIfXML.substring(lastIndexOf+"</ENUM-VALUE>".length());
		byte[] bytes = reqIfXML.getBytes(CharSet.Utf8.toString());
		
		RestMethodObject restMethodObject = new RestMethodObject(getCurrentConfiguration());
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		// Puts the project in the owning-context request header so the import is addressed to that
		// project.
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", getProject());
		restMethodObject.setRequestHeaderAttributes(requestHeaderAttributes);
		ResourceServiceClient.createResourceReturnBody(
				reqIfImportURI, 
				new ByteArrayInputStream(bytes), bytes.length, 
				HttpContentTypes.ApplicationXml.getMimeType(), null, 
				repository,
				restMethodObject);
		// A malformed package must be refused with 400 Bad Request.
		assertEquals(400, restMethodObject.getResponseCode());
	}
	
	public void testInvalidRIFPackage() throws Exception {
		String reqIfImportURI = repository.getReqIfImportUrl();
		
		String reqIfXML = this.getXML(REQIF_DATA_DIR+"RIF.xml");
		byte[] bytes = reqIfXML.getBytes(CharSet.Utf8.toString());
		
		RestMethodObject restMethodObject = new RestMethodObject(getCurrentConfiguration());
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", getProject());
		restMethodObject.setRequestHeaderAttributes(requestHeaderAttributes);
		// The response body is kept even on an error status, so the server's explanation can be
		// checked below.
		InputStream createResourceReturnBody = 
			ResourceServiceClient.createResourceReturnBody(
					reqIfImportURI, 
					new ByteArrayInputStream(bytes), bytes.length, 
					HttpContentTypes.ApplicationXml.getMimeType(), null, 
					repository,
					restMethodObject);
		assertEquals(400, restMethodObject.getResponseCode());
		String responseText = StreamUtil.readStream(createResourceReturnBody);
		// The upload must fail with this specific message that names RIF as the rejected format,
		// not just with any 400.
		assertTrue(responseText.contains("The file appears to be in RIF format. Only ReqIF format is supported"));
	}
	
	
	@AcceptanceTest
	public void testDeletePackageMetadataCascade() throws Exception {
		//get a requirement resource
		String jkeProjectUrl = reqifFixture.getSmallestProject();
		
		RestMethodObject restMethodObject = this.createProjectContextRMO(jkeProjectUrl);
		// get a resource that we can create a reqIFDefinition from.
		// This artifact doesn't need to be a Requirement. Any arbitrary locally created artifact will do
		QueryResults queryResults = QueryServiceClient.query
			(null, "rdf:type=<"+RRMRequirements.artifactType+"> and jazz:resourceContext=<"+jkeProjectUrl+"> /limit=1", null, null, 1, repository, new RestMethodObject(getCurrentConfiguration()));
		String uri = ((Result) queryResults.getResults().get(0)).getBindingByName("resource").getUri();
		
		// The definition wraps the single artifact URI found by the query.
		ReqIFDefinition def = reqifFixture.getDefaultReqIFDefinition(new String[]{uri});
		String reqIfExportURI = repository.getReqIfExportUrl();
		
		// export a package from the ReqIFDefinition
		String statusLocation = ResourceServiceClient.createResource(reqIfExportURI, new ByteArrayInputStream(def.toModelString().getBytes("UTF-8")), def.toModelString().getBytes("UTF-8").length, HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
		// Wait until the export completes
		String completedPackageMetadataUri = reqifFixture.waitUntilTaskComplete(statusLocation);
		// assert metadata and package exists
		RestMethodObject rmo1 = new RestMethodObject(getCurrentConfiguration());
		String reqIFPackageUri = null;
		byte[] resource = ResourceServiceClient.getResource(completedPackageMetadataUri, getRepository(), rmo1);
		assertEquals(200, rmo1.getResponseCode());
		if(rmo1.getResponseCode() == 200) {
			ReqIFPackageDescriptor packageDescriptor = ReqIFPackageDescriptor.initializeFromModel(reqifFixture.getModel(new ByteArrayInputStream(resource)));
			// The package content URI comes from the metadata, so content is deleted or checked
			// through the URI the metadata reports.
			reqIFPackageUri = packageDescriptor.getReqIFPackageContentUri();
		}
		rmo1 = new RestMethodObject(getCurrentConfiguration());
		resource = ResourceServiceClient.getResource(reqIFPackageUri, getRepository(), rmo1);
		assertEquals(200, rmo1.getResponseCode());
		
		// wait and then delete the Package Metadata
		think();
		// Deletion goes through the storage form of the metadata URI. The same converted value is
		// then used for the gone check.
		completedPackageMetadataUri = convertPackageDescriptorUriToStorageForm(completedPackageMetadataUri);
		restMethodObject = new RestMethodObject(getCurrentConfiguration());
		ResourceServiceClient.deleteResource(completedPackageMetadataUri,repository, restMethodObject);
		assertEquals(200, restMethodObject.getResponseCode());
		think();
		
		// verify that the metadata is now gone.
		rmo1 = new RestMethodObject(getCurrentConfiguration());
		resource = ResourceServiceClient.getResource(completedPackageMetadataUri, getRepository(), rmo1);
		// Deleted metadata answers 410, while its package content answers 404 in the check below.
		// Each resource kind has its own expected code.
		assertEquals(410, rmo1.getResponseCode());
		
		think();
		
		// verify that the package is now gone.
		rmo1 = new RestMethodObject(getCurrentConfiguration());
		resource = ResourceServiceClient.getResource(reqIFPackageUri, getRepository(), rmo1);
		// Deleting the metadata alone must also remove the package content it pointed to.
		assertEquals(404, rmo1.getResponseCode());
		
		
		// generate another package and metadata
		restMethodObject = this.createProjectContextRMO(jkeProjectUrl);
		statusLocation = ResourceServiceClient.createResource(reqIfExportURI, new ByteArrayInputStream(def.toModelString().getBytes("UTF-8")), def.toModelString().getBytes("UTF-8").length, HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
		// Wait until the export completes
		completedPackageMetadataUri = reqifFixture.waitUntilTaskComplete(statusLocation);
		// Looks up the content URI of the new package through its metadata within the project.
		reqIFPackageUri = reqifFixture.retrievePackageUriFromMetadataUri(completedPackageMetadataUri, jkeProjectUrl);
		
		// verify that the package exists.
		rmo1 = new RestMethodObject(getCurrentConfiguration());
		resource = ResourceServiceClient.getResource(reqIFPackageUri, getRepository(), rmo1);
		assertEquals(200, rmo1.getResponseCode());
		
		// verify that the metadata references the package.
		rmo1 = new RestMethodObject(getCurrentConfiguration());
		Model model1 = BaseJenaServiceClient.getModel(completedPackageMetadataUri, getRepository(), rmo1);
		assertEquals(200, rmo1.getResponseCode());
		ReqIFPackageDescriptor packageDescriptor = ReqIFPackageDescriptor.initializeFromModel(model1);
		assertEquals(reqIFPackageUri, packageDescriptor.getReqIFPackageContentUri());
		
		// delete the package resource directly
		restMethodObject = new RestMethodObject(getCurrentConfiguration());
		// Deletes only the package content, leaving the metadata in place to check the reverse
		// direction of the cascade.
		ResourceServiceClient.deleteResource(reqIFPackageUri, repository, restMethodObject);
		assertEquals(200, restMethodObject.getResponseCode());
		think();
		// verify that the metadata still exists but no longer references the package.
		rmo1 = new RestMethodObject(getCurrentConfiguration());
		model1 = BaseJenaServiceClient.getModel(completedPackageMetadataUri, getRepository(), rmo1);
		assertEquals(200, rmo1.getResponseCode());
		packageDescriptor = ReqIFPackageDescriptor.initializeFromModel(model1);
		// The metadata survives the content delete, but its content URI must now be null.
		assertNull(packageDescriptor.getReqIFPackageContentUri());
		
		// verify that the package is now gone.
		rmo1 = new RestMethodObject(getCurrentConfiguration());
		resource = ResourceServiceClient.getResource(reqIFPackageUri, getRepository(), rmo1);
		assertEquals(404, rmo1.getResponseCode());
		
		// now delete the metadata
		completedPackageMetadataUri = convertPackageDescriptorUriToStorageForm(completedPackageMetadataUri);
		restMethodObject = new RestMethodObject(getCurrentConfiguration());
		ResourceServiceClient.deleteResource(completedPackageMetadataUri,repository, restMethodObject);
		assertEquals(200, restMethodObject.getResponseCode());
		
		// verify that the metadata is gone.
		rmo1 = new RestMethodObject(getCurrentConfiguration());
		resource = ResourceServiceClient.getResource(completedPackageMetadataUri, getRepository(), rmo1);
		assertEquals(410, rmo1.getResponseCode());
		
		// verify that the package is still gone
		rmo1 = new RestMethodObject(getCurrentConfiguration());
		resource = ResourceServiceClient.getResource(reqIFPackageUri, getRepository(), rmo1);
		rmo1.getResponseCode();
		// Deleting metadata that no longer has content must not bring the package back, so the
		// code stays 404.
		assertEquals(404, rmo1.getResponseCode());
		
	}

	
	@AcceptanceTest
	public void testExportReferencedArtifacts() throws Exception {
		String jkeProjectUrl = reqifFixture.getJKEProjectCreateIfNotExist();
	
		// Looks the artifact up by its exact title within the JKE project, with up to 512 results
		// allowed. The assertion then requires exactly one match, so a duplicate title fails the
		// test.
		QueryResults queryResults = QueryServiceClient.query("dc:title=\"Home page frame\" and jazz:resourceContext=<"+jkeProjectUrl+">" + " and rdf:type=<"+RRMRequirements.artifactType+">", null, null, 512, repository, new RestMethodObject(this.getDefaultConfiguration(repository, jkeProjectUrl)));
		final int resultsSize = queryResults.getResults().size();
		assertEquals("Should only have one query result", 1, resultsSize);
		
		// get a requirement resource that we can create a reqIFDefinition from
		String sketchUri = ((Result) queryResults.getResults().get(0)).getBindingByName("resource").getUri();
		
		ReqIFDefinition def = reqifFixture.getDefaultReqIFDefinition(new String[]{sketchUri});
		String reqIfExportURI = repository.getReqIfExportUrl();
		
		// export a package from the ReqIFDefinition
		RestMethodObject restMethodObject = this.createProjectContextRMO(jkeProjectUrl);
		String statusLocation = ResourceServiceClient.createResource(reqIfExportURI, new ByteArrayInputStream(def.toModelString().getBytes("UTF-8")), def.toModelString().getBytes("UTF-8").length, HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);

		// 202 Accepted is expected because export runs as a background task. The returned location
		// is a status resource, not the package itself.
		assertEquals(202, restMethodObject.getResponseCode());
		
		// Wait until the export completes
		String completedPackageMetadataUri = reqifFixture.waitUntilTaskComplete(statusLocation);
		String reqifPackageUri = reqifFixture.retrievePackageUriFromMetadataUri(completedPackageMetadataUri, jkeProjectUrl);
		
		RestMethodObject rmo = new RestMethodObject(getDefaultConfiguration(repository, jkeProjectUrl));
		byte[] zippedPackage = ResourceServiceClient.getResource(reqifPackageUri, repository,rmo);
		assertEquals(200, rmo.getResponseCode());
		// The downloaded package is compressed, so it is unpacked before it is parsed as ReqIF
		// XML.
		byte[] unGzippedBytes = ReqIFFixture.getUnzippedBytesForReqifPackage(zippedPackage);
		// Decoded with the platform default charset, so non-ASCII content depends on the JVM's
		// encoding.
		String ungzippedStr = new String(unGzippedBytes);
		ReqIfPackage  reqIfModelFromString = reqifFixture.getReqIfModelFromString(ungzippedStr);
		
		// The definition names one artifact, yet eight spec objects are expected, so the exported
		// package must also carry the artifacts that one references.
		assertEquals(8, reqIfModelFromString.getSpecObjects().size());

	}
	

}
