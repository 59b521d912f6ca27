/*
 * Acceptance tests for the ReqIF import and export REST services, run against a live repository.
 * The import tests make two POSTs to the same import URL. The first sends raw ReqIF XML and gets
 * back 201 with a Location header for the package metadata. The second sends an RDF/XML import
 * configuration that points at that metadata, and gets back 202 with a status URI for an
 * asynchronous task. After waiting on the task, the tests read the status resource into a Jena
 * model, follow its taskResult link to the HTML report, and query the project to check where
 * modules and requirements were placed. The reqifFixture and requirementsFixture fields are shared
 * by the tests but are not assigned in any method here, so they must be set before a test runs.
 */
package com.ibm.rdm.client.api.tests.reqif;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.FolderServiceClient;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.requirements.RequirementFixture;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.folder.ContainedFolder;
import com.ibm.rdm.fronting.server.common.folder.ContainedResource;
import com.ibm.rdm.fronting.server.common.folder.ContainedResources;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.reqif.ReqIfPackage;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFDefinition;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFImportConfiguration;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFPackageDescriptor;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.ProjectTemplateProgress;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import junit.framework.AssertionFailedError;

public class ReqIFServiceAcceptanceTests extends ReqIfAcceptanceTestCase{

	/**
	 * Starts as null, and every test except testImportInvalidContentType's setup path dereferences
	 * it, so it has to be assigned before those tests run.
	 */
	ReqIFFixture reqifFixture = null;
	/**
	 * Used only by testImportIntoInvalidFolder. testImportIntoDefaultFolder builds its own local
	 * RequirementFixture instead.
	 */
	private RequirementFixture requirementsFixture;

	/**
	 * Imports into a default folder whose URI resolves to nothing. Expects the task status to be
	 * ERROR and the report to name the missing folder. Expects the modules and requirements to
	 * land in the project root folder instead, with none under the bogus URI.
	 */
	@AcceptanceTest
	@MigrationAnnotation
	public void testImportIntoInvalidFolder() throws Exception
	{
		// A freshly created project keeps the resourceContext-scoped queries below counting only
		// what this import produced.
		String project2Url = createSecondaryProject().getUrl();
		String reqIfImportURI = repository.getReqIfImportUrl();
		String reqIfXML = getXML("data/reqif/RifTestsAa-small.xml");
		RestMethodObject restMethodObject = createProjectContextRMO(project2Url);

		// The XML is encoded once, and the same array supplies both the stream and the length
		// argument, so the two always agree.
		byte[] bytes = reqIfXML.getBytes(CharSet.Utf8.toString());

		// The body returned by this call is not read. The response code and Location header are
		// taken from restMethodObject, which records them.
		ResourceServiceClient.createResourceReturnBody(
				reqIfImportURI, new ByteArrayInputStream(bytes), bytes.length,
				HttpContentTypes.ApplicationXml.getMimeType(), null,
				repository, restMethodObject);

		assertEquals(HttpServletResponse.SC_CREATED,
				restMethodObject.getResponseCode());

		// The Location header gives the package metadata URI. It is passed into the import
		// configuration, and later to getReport.
		String reqIFPackageMetadataUri = (String) restMethodObject
				.getResponseHeaderAttributes().get("Location");

		assertEquals(HttpServletResponse.SC_CREATED,
				restMethodObject.getResponseCode());
		assertNotNull(reqIFPackageMetadataUri);

		think();

		RestMethodObject rmo = new RestMethodObject(getDefaultConfiguration(repository,project2Url));
		// Confirms the metadata resource can be read under project2's configuration before the
		// import is configured.
		byte[] resource = ResourceServiceClient.getResource(
				reqIFPackageMetadataUri, repository, rmo);
		assertEquals(HttpServletResponse.SC_OK, rmo.getResponseCode());

		String projectUrl = project2Url;
		String rootFolder = getRootFolder(repository,projectUrl);
		// The real folder is created first so that the suffixed URI below looks like a folder in
		// the project but resolves to nothing.
		String folder1 = createFolder(rootFolder, "folder1",projectUrl);
		// point the default folder at a folder that does not exist
		folder1 += "NON_EXISTENT_URI";

		//SET CONFIG
		ReqIFImportConfiguration configModel = reqifFixture.getDefaultConfigModel(reqIFPackageMetadataUri,project2Url);
		// isMigration comes from the base class, and the configuration carries it to the server.
		configModel.setIsMigration(isMigration);

		configModel.setDefaultFolderForNewResources(folder1);

		RestMethodObject imortRmo = createProjectContextRMO(projectUrl);
		// The configuration string is serialised twice, once for the stream and once for the
		// length. Both come from the same model, so the bytes match. The returned value is the
		// status URI of the asynchronous import.
		String statusLocation = ResourceServiceClient.createResource(
				reqIfImportURI,
				new ByteArrayInputStream(configModel.toModelString().getBytes("UTF-8")),
				configModel.toModelString().getBytes("UTF-8").length,
				HttpContentTypes.RdfXml.getMimeType(), null, repository,
				imortRmo);

		assertEquals(HttpServletResponse.SC_ACCEPTED,
				imortRmo.getResponseCode());

		// Here waitUntilTaskComplete signals the failed task by throwing AssertionFailedError.
		// fail() also throws AssertionFailedError and lands in the same catch, but its message
		// lacks "taskCompletionStatus", so the assertTrue there still fails the test.
		try{
			reqifFixture.waitUntilTaskComplete(statusLocation);
			fail("Tracker should have reported a failure");
		}
		catch(AssertionFailedError e)
		{
			//Got expected exception
			assertTrue(e.getMessage().contains("taskCompletionStatus"));
		}

		think();

		//get the status report to find out where the actual report is
		RestMethodObject statusRmo = new RestMethodObject(getDefaultConfiguration(repository,project2Url));
		byte[] statusResponse = ResourceServiceClient.getResource(statusLocation,
				repository, statusRmo);

		assertEquals(HttpServletResponse.SC_OK, statusRmo.getResponseCode());

		// The status response is parsed into a model keyed by the status URI. taskResult, in the
		// RRS30 namespace, links to the report resource, and taskCompletionStatus holds the
		// outcome string.
		Model m = RRMModel.initialiseRRMModel();
		BaseJenaServiceClient.readStreamIntoModel(statusLocation, m, new ByteArrayInputStream(statusResponse));
		Resource statusResource = m.getResource(statusLocation);

		Property taskResult = m.createProperty(RRS30.getURI(), "taskResult");
		Statement resultStatement = statusResource.getProperty(taskResult);
		Statement completionStatus = statusResource.getProperty(ProjectTemplateProgress.taskCompletionStatus);

		assertEquals("ERROR", completionStatus.getString());

		// Jena's getProperty returns null when the property is absent. A status without taskResult
		// would therefore throw here rather than fail an assertion.
		String reportUri = resultStatement.getResource().getURI();

		getReport(reqIFPackageMetadataUri, reqifFixture);

		RestMethodObject reportRmo = new RestMethodObject(getDefaultConfiguration(repository,project2Url));
		byte[] reportContent = ResourceServiceClient.getResource(reportUri,
				repository, reportRmo);

		assertEquals(HttpServletResponse.SC_OK, reportRmo.getResponseCode());

		// The report is HTML decoded as UTF-8, and the check is a plain substring match on the
		// error text.
		String reportHtmlContent = new String(reportContent, "UTF-8");
		assertTrue(reportHtmlContent.contains("Specified default folder could not be found"));

		// Parsing the same XML locally supplies the expected counts of specifications and spec
		// objects used by the asserts below.
		ReqIfPackage reqIFModel = reqifFixture.getReqIfModelFromString(reqIfXML);

		//Try getting contained objects from folder 1
		requirementsFixture.setRepository(repository);

		// The module type URL is the sameAs format type plus "#" plus the Module format name.
		// Filtering on nav:parent equal to the bogus folder must find nothing.
		QueryResults queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<"
				+ requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(),repository,project2Url) + "#"
						+ RRMType.ArtifactFormats.Module.getName() + "> and jazz:resourceContext=<"
						+ project2Url + "> and nav:parent=<"+folder1+">",null, null,
						512, repository, new RestMethodObject(getDefaultConfiguration(repository, project2Url)));

		assertEquals(0,queryResults.getResults().size());

		//test for requirements as well
		queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<"
				+ requirementsFixture.getPredefinedFormatRequirementTypeUrl(repository, project2Url, getDefaultConfiguration(repository, project2Url)) + "> "
				+ " and jazz:resourceContext=<"
				+ project2Url + "> and nav:parent=<"+folder1+">",null, null,
				repository, new RestMethodObject(getDefaultConfiguration(repository, project2Url)));

		assertEquals(0,queryResults.getResults().size());

		thinkPlus(1000);

		//Only try querying on default dest folder
		queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<"
		        + requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(),repository,project2Url) + "#"
		                + RRMType.ArtifactFormats.Module.getName() + "> and jazz:resourceContext=<"
		                + project2Url + "> and nav:parent=<"+rootFolder+">",null, null,
		                512, repository, new RestMethodObject(getDefaultConfiguration(repository, project2Url)));

		assertEquals(reqIFModel.getSpecifications().size(),queryResults.getResults().size());

		// Any module from the results works here, because the check below only needs one
		// requirement stored under that module's asset folder.
		String module1Url = queryResults.getResults().get(0).getBindingByName("resource").getUri();

		//test for requirements as well
		queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<"
				+ requirementsFixture.getPredefinedFormatRequirementTypeUrl(repository, project2Url, getDefaultConfiguration(repository, project2Url)) + "> "
				+ " and jazz:resourceContext=<"
				+ project2Url + ">", new String[]{"nav:parent"},null,
				repository, new RestMethodObject(getDefaultConfiguration(repository, project2Url)));

		assertEquals(reqIFModel.getSpecObjects().size(),queryResults.getResults().size());

		//check the assets are correct

		RestMethodObject rmo1 = new RestMethodObject(getDefaultConfiguration(repository, project2Url));

		Model model = BaseJenaServiceClient.getModel(module1Url, repository, rmo1);

		Resource moduleResource = model.getResource(module1Url);
		// The module's assetFolder property names the folder that holds its requirements. The test
		// passes if at least one imported requirement has that folder as its parent.
		Statement assetFolderStatement = moduleResource.getProperty(RRMModules.assetFolder);
		String moudule1CreatedAssetFolder = assetFolderStatement.getResource().getURI();

		boolean foundResourceWithParentModuleAssetFolder = false;
		for (Result r : queryResults.getResults()) {
			if (r.getBindingByName("parent").getUri().equals(moudule1CreatedAssetFolder)) {
				foundResourceWithParentModuleAssetFolder = true;
				break;
			}
		}
		assertTrue(foundResourceWithParentModuleAssetFolder);
	}

	/**
	 * Posts a configuration with the Atom XML content type to the import URL and expects the
	 * server to refuse it with 403 Forbidden.
	 */
	@AcceptanceTest
	@MigrationAnnotation
	public void testImportInvalidContentType() throws Exception
	{
		String reqIfImportURI = repository.getReqIfImportUrl();

		//SET CONFIG
		ReqIFImportConfiguration configModel = reqifFixture.getDefaultConfigModel(repository.getRepoPath(),getProject());
		configModel.setIsMigration(isMigration);

		RestMethodObject restMethodObject = createProjectContextRMO();
		ResourceServiceClient.createResource(
				reqIfImportURI,
				new ByteArrayInputStream(configModel.toModelString().getBytes("UTF-8")),
				configModel.toModelString().getBytes("UTF-8").length,
				HttpContentTypes.AtomXml.getMimeType(), null, repository,
				restMethodObject);

		assertEquals(HttpServletResponse.SC_FORBIDDEN,
				restMethodObject.getResponseCode());

	}

	/**
	 * Manual helper that exports one fixed requirement URL. The resource must exist on the target
	 * server. Its project is read from the resourceContext entry of describe, and the export
	 * definition is posted as RDF/XML to the export URL.
	 */
	public void UTIL_testExportFolder() throws Exception
	{
		String requirementLocation = "https://rm-server.example:9444/rdm/resources/_wC0q4ULNEeGpf7xmvI0Upw";

		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		Map<String,String> describe = QueryServiceClient.describe(requirementLocation, repository, rmo);

		String project = describe.get("resourceContext");
		ReqIFDefinition defaultReqIFDefinition = reqifFixture.getDefaultReqIFDefinition(new String[]{requirementLocation});

		String reqIfExportURI = repository.getReqIfExportUrl();
		RestMethodObject restMethodObject = createProjectContextRMO(project);

		String statusLocation = ResourceServiceClient.createResource(reqIfExportURI,
				new ByteArrayInputStream(defaultReqIFDefinition.toModelString().getBytes("UTF-8")),
				defaultReqIFDefinition.toModelString().getBytes("UTF-8").length,
				HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);

		// The export is asynchronous, like the import: 202 here, then a wait on the returned
		// status URI.
		assertEquals(HttpServletResponse.SC_ACCEPTED, restMethodObject.getResponseCode());

		reqifFixture.waitUntilTaskComplete(statusLocation);
	}

	/**
	 * Exports two fixed module URLs in one definition. The project context comes from describing
	 * the first module alone.
	 */
	public void UTIL_testExportModule() throws Exception
	{
		String moduleLocation = "https://rm-server.example:9444/rdm/resources/_YAesYECBEeGop5WSFlFlUg";
		String moduleLocation2 = "https://rm-server.example:9444/rdm/resources/_dSqXsECBEeGop5WSFlFlUg";

		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		Map<String,String> describe = QueryServiceClient.describe(moduleLocation, repository, rmo);

		String project = describe.get("resourceContext");
		ReqIFDefinition defaultReqIFDefinition = reqifFixture.getDefaultReqIFDefinitionModules(new String[]{moduleLocation, moduleLocation2});

		String reqIfExportURI = repository.getReqIfExportUrl();
		RestMethodObject restMethodObject = createProjectContextRMO(project);

		String statusLocation = ResourceServiceClient.createResource(reqIfExportURI,
				new ByteArrayInputStream(defaultReqIFDefinition.toModelString().getBytes("UTF-8")),
				defaultReqIFDefinition.toModelString().getBytes("UTF-8").length,
				HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);

		assertEquals(HttpServletResponse.SC_ACCEPTED, restMethodObject.getResponseCode());

		reqifFixture.waitUntilTaskComplete(statusLocation);
	}

	/**
	 * Runs without the server: it parses a sample package locally and requires each listed section
	 * to be non-empty and a header to be present.
	 */
	public void testParse() throws Exception
	{
		String reqIfXML = getXML("data/sample-reqif.xml");
		ReqIfPackage reqIFModel = reqifFixture.getReqIfModelFromString(reqIfXML);

		assertFalse(reqIFModel.getSpecObjects().isEmpty());
		assertFalse(reqIFModel.getSpecObjectTypes().isEmpty());
		assertFalse(reqIFModel.getSpecRelations().isEmpty());
		assertFalse(reqIFModel.getDataTypes().isEmpty());
		assertFalse(reqIFModel.getAttributeDefinitionExtension().isEmpty());
		assertNotNull(reqIFModel.getHeader());
	}

	/**
	 * Imports a zipped .reqifz package sent as application/zip. The configuration's first argument
	 * is null here, and no assertion is made in this method, so all checking happens inside
	 * uploadAndImport.
	 */
	@MigrationAnnotation
	public void testFormattedTextModule() throws Exception
    {
        byte[] reqIfZip = TestDataHelper
                .getByteArrayFromFile("data/reqif/formattedTextModule.reqifz");

        //SET CONFIG
        ReqIFImportConfiguration configModel = reqifFixture.getDefaultConfigModel(null, getProject());
        configModel.setIsMigration(isMigration);

        reqifFixture.uploadAndImport(reqIfZip, "formattedTextModule.reqifz",
                HttpContentTypes.ApplicationZip.getMimeType(), configModel, getProject(), true);
    }

	/**
	 * Imports with a valid nested default folder. Expects every module, one asset folder per
	 * module, and all requirements to be created under that folder.
	 */
	@AcceptanceTest
	@MigrationAnnotation
	public void testImportIntoDefaultFolder() throws Exception
	{
		String project2Url = createSecondaryProject().getUrl();
		String reqIfImportURI = repository.getReqIfImportUrl();
		String reqIfXML = getXML("data/reqif/RifTestsAa-small.xml");
		RestMethodObject restMethodObject = createProjectContextRMO(project2Url);

		byte[] bytes = reqIfXML.getBytes(CharSet.Utf8.toString());

		InputStream input = ResourceServiceClient.createResourceReturnBody(
				reqIfImportURI, new ByteArrayInputStream(bytes), bytes.length,
				HttpContentTypes.ApplicationXml.getMimeType(), null,
				repository, restMethodObject);

		assertEquals(HttpServletResponse.SC_CREATED,
				restMethodObject.getResponseCode());

		String reqIFPackageMetadataUri = (String) restMethodObject
				.getResponseHeaderAttributes().get("Location");

		// The creation response body, unlike in testImportIntoInvalidFolder, is read into a model
		// and passed to ReqIFPackageDescriptor.
		ReqIFPackageDescriptor.initializeFromModel(reqifFixture.getModel(input));

		assertEquals(HttpServletResponse.SC_CREATED,
				restMethodObject.getResponseCode());
		assertNotNull(reqIFPackageMetadataUri);

		RestMethodObject rmo = new RestMethodObject(getDefaultConfiguration(repository,project2Url));
		byte[] resource = ResourceServiceClient.getResource(
				reqIFPackageMetadataUri, repository, rmo);

		String projectUrl = project2Url;
		String rootFolder = getRootFolder(repository,projectUrl);
		String folder1 = createFolder(rootFolder, "folder1",projectUrl);
		// The target is two levels below root, so finding the modules under it shows the import
		// honoured the configured folder and did not fall back to root.
		String subfolder = createFolder(folder1,"subfolder",projectUrl);

		//SET CONFIG
		ReqIFImportConfiguration configModel = reqifFixture.getDefaultConfigModel(reqIFPackageMetadataUri,project2Url);
		configModel.setIsMigration(isMigration);

		configModel.setDefaultFolderForNewResources(subfolder);

		RestMethodObject imortRmo = createProjectContextRMO(projectUrl);
		String statusLocation = ResourceServiceClient.createResource(
				reqIfImportURI,
				new ByteArrayInputStream(configModel.toModelString().getBytes("UTF-8")),
				configModel.toModelString().getBytes("UTF-8").length,
				HttpContentTypes.RdfXml.getMimeType(), null, repository,
				imortRmo);

		assertEquals(HttpServletResponse.SC_ACCEPTED,
				imortRmo.getResponseCode());

		// In this test the task must complete normally, so an AssertionFailedError from the wait
		// fails the test.
		reqifFixture.waitUntilTaskComplete(statusLocation);

		//get the status report to find out where the actual report is
		RestMethodObject statusRmo = new RestMethodObject(getDefaultConfiguration(repository,project2Url));
		byte[] statusResponse = ResourceServiceClient.getResource(statusLocation,
				repository, statusRmo);

		assertEquals(HttpServletResponse.SC_OK, statusRmo.getResponseCode());

		Model m = RRMModel.initialiseRRMModel();
		BaseJenaServiceClient.readStreamIntoModel(statusLocation, m, new ByteArrayInputStream(statusResponse));
		Resource statusResource = m.getResource(statusLocation);

		Property taskResult = m.createProperty(RRS30.getURI(), "taskResult");
		Statement resultStatement = statusResource.getProperty(taskResult);

		String reportUri = resultStatement.getResource().getURI();

		getReport(reqIFPackageMetadataUri, reqifFixture);

		think();

		RestMethodObject reportRmo = new RestMethodObject(getDefaultConfiguration(repository,project2Url));
		byte[] reportContent = ResourceServiceClient.getResource(reportUri,
				repository, reportRmo);
		assertEquals(HttpServletResponse.SC_OK, reportRmo.getResponseCode());

		ReqIfPackage reqIFModel =  reqifFixture.getReqIfModelFromString(reqIfXML);

		//Try getting contained objects from the subfolder

		RequirementFixture reqFixture = new RequirementFixture(this);
		reqFixture.setRepository(repository);

		QueryResults queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<"
		        + reqFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(),repository,project2Url) + "#"
		        + RRMType.ArtifactFormats.Module.getName() + "> and jazz:resourceContext=<"
		        + project2Url + "> and nav:parent=<"+subfolder+">",null, null,
		        512, repository, new RestMethodObject(getDefaultConfiguration(repository, project2Url)));

		// The module count under the subfolder must match the number of specifications in the
		// parsed package.
		assertEquals(reqIFModel.getSpecifications().size(),queryResults.getResults().size());

		String module1Url = queryResults.getResults().get(0).getBindingByName("resource").getUri();

		// The folder listing uses requirementsRepository and reuses imortRmo. The subfolder must
		// hold as many resources and as many folders as there are specifications, so each module
		// comes with one sibling folder.
		ContainedResources containedResources = FolderServiceClient.getContainedResources(subfolder, requirementsRepository, imortRmo);
		List<ContainedResource> containedResource = containedResources.getContainedResource();
		assertEquals(reqIFModel.getSpecifications().size(),containedResource.size());
		List<ContainedFolder> containedFolders = containedResources.getContainedFolder();

		assertEquals(reqIFModel.getSpecifications().size(),containedFolders.size());

		// This requirement query spans the whole project and includes the parent binding, so
		// requirements are counted wherever they were placed.
		queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<"
				+ reqFixture.getPredefinedFormatRequirementTypeUrl(repository, project2Url, getDefaultConfiguration(repository, project2Url)) + "> "
				+ " and jazz:resourceContext=<"
				+ project2Url + ">", new String[]{"nav:parent"},null,
				repository, new RestMethodObject(getDefaultConfiguration(repository, project2Url)));

		assertEquals(reqIFModel.getSpecObjects().size(),queryResults.getResults().size());

		//check the assets are correct

		RestMethodObject rmo1 = new RestMethodObject(getDefaultConfiguration(repository, project2Url));


		Model model = BaseJenaServiceClient.getModel(module1Url, repository, rmo1);

		Resource moduleResource = model.getResource(module1Url);
		Statement assetFolderStatement = moduleResource.getProperty(RRMModules.assetFolder);
		String module1CreatedAssetFolder = assetFolderStatement.getResource().getURI();

		boolean containedFoldersContainsModuleAssetFolder = false;
		// The module's asset folder must be one of the folders listed directly under the
		// configured default folder.
		for (ContainedFolder containedFolder : containedFolders) {
			String folderUri = containedFolder.getResource();
			if(folderUri.equals(module1CreatedAssetFolder))
			{
				containedFoldersContainsModuleAssetFolder = true;
				break;
			}
		}
		assertTrue(containedFoldersContainsModuleAssetFolder);

		boolean foundResourceWithParentModuleAssetFolder = false;
		// At least one requirement must have module1's asset folder as its parent, which ties the
		// imported requirements to that module's folder.
		for (Result r : queryResults.getResults()) {
			if (r.getBindingByName("parent").getUri().equals(module1CreatedAssetFolder)) {
				foundResourceWithParentModuleAssetFolder = true;
				break;
			}
		}
		assertTrue(foundResourceWithParentModuleAssetFolder);

	}

}
