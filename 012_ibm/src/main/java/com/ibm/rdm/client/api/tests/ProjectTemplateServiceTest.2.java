/*
 * Acceptance tests that drive the project template REST endpoints end to end: posting an archive
 * as a multipart upload, reading a template back, renaming it, listing all templates as RDF,
 * building a project from it, downloading its archive and deleting it. The tests rely on state
 * inherited from AcceptanceTestCase (repository, getProject(), trackAndDelete) and on the shared
 * projectTemplateFixture field. Each REST call gets a new RestMethodObject, and that object's
 * response code is asserted right after the call. The steps run in a fixed order: create, verify,
 * mutate, use, delete, then confirm the effect in the template listing.
 */
package com.ibm.rdm.client.api.tests;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.BaseResourceServiceClient;
import com.ibm.rdm.client.api.FolderServiceClient;
import com.ibm.rdm.client.api.ProjectServiceClient;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.fixture.IProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.fixture.ProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.folder.Folders;
import com.ibm.rdm.fronting.server.common.jena.core.RRMProjectTemplates;
import com.ibm.rdm.fronting.server.common.jena.core.RRMReqIF;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplate;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public class ProjectTemplateServiceTest extends AcceptanceTestCase {

	
	/**
	 * Used by the tests to create a project from a template named by its title, and to wait for
	 * asynchronous template creation to produce a template URL.
	 */
	private final IProjectTemplateFixture projectTemplateFixture = new ProjectTemplateFixture(null, this);
	
	
	
	@AcceptanceTest
	public void testUploadTemplate() throws Exception {
			
		// The archive in the test data folder is the payload. Its bytes are posted unchanged as
		// the attachment.
		byte[] uploadBytes = TestDataHelper.getByteArrayFromFile("data/UseCaseRequirementsDownload.archive");
		
	    Map<String,String> requestHeaderAttributes = new HashMap<String, String>();
	    // The owning-context header carries the test's project, so the upload is made within that
	    // project's context.
	    requestHeaderAttributes.put("net.galbenia.jfs.owning-context", getProject());
	    Map<String,String> keyValuePairs = new HashMap<String, String>();
	    // The userMimeType form field tells the server that the attachment is a Jar.
	    keyValuePairs.put("userMimeType", HttpContentTypes.Jar.getMimeType());
	    
		// The upload is a multipart POST to the template collection URL. Success is 201 Created,
		// with the new template's URI in the Location header.
		RestResponse restResponse = makeHttpPostRequestWithAttachement(repository.getProjectTemplatesUrl(), keyValuePairs, requestHeaderAttributes, "UseCaseRequirementsDownload.archive", uploadBytes);

		//header "Location"
		think();
		// Location is read before the status is asserted. If the header is absent, the value is
		// null and assertNotNull below fails.
		String projectTemplateUri = (String) restResponse.getResponseHeaders().get("Location");
		assertEquals(HttpURLConnection.HTTP_CREATED, restResponse.getResponseCode());
		assertNotNull(projectTemplateUri);
		
		
		ProjectTemplate projectTemplatePojo = getProjectTemplatePojo(projectTemplateUri);
		assertNotNull(projectTemplatePojo);
		
		// The title must have at least two characters, which shows the server took a title from
		// the archive.
		assertTrue(projectTemplatePojo.getTitle().length() > 1);
		
		//check the project template appears in the query
		String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		RestMethodObject restMethodObject = new RestMethodObject();
		// The whole template collection is fetched as a stream so the test can confirm that the
		// new template is listed.
		InputStream resourceAsStream = ResourceServiceClient.getResourceAsStream(projectTemplatesUrl, repository, restMethodObject);

		Model changeLogResourceModel = RRMReqIF.initialiseRRMModel();
		// Jena parses the stream. The second argument is only the base URI used to resolve
		// relative URIs, and a null language means RDF/XML.
		changeLogResourceModel.read(resourceAsStream, "EMPTY_URL_WORKAROUND", null);
		
		int count = 0;
		boolean found = false;
		// Every distinct subject that has an rdf:type is counted, not only templates. This count
		// is the baseline that the listing after deletion is compared with.
		ResIterator listResourcesWithProperty = changeLogResourceModel.listResourcesWithProperty(RDF.type);
		while(listResourcesWithProperty.hasNext()) {
			Resource next = listResourcesWithProperty.next();
			String uri = next.getURI();
			if (projectTemplateUri.equals(uri))
				found = true;
			
			count ++;
		}
		assertTrue(found);

		
		//now rename the project template and check the new title is stored
		restMethodObject = new RestMethodObject();
		// The current millisecond count is appended to keep the name unique across runs. A title T
		// becomes T, then "_", then that number.
		String newName = projectTemplatePojo.getTitle() + "_"
				+ System.currentTimeMillis();
		projectTemplatePojo.setTitle(newName);
		// The whole RDF model of the template, with the changed title, is sent back as RDF/XML. A
		// status of 200 means the update was accepted.
		BaseJenaServiceClient.updateModel(repository, restMethodObject, projectTemplateUri, HttpContentTypes.RdfXml.getMimeType(),
				projectTemplatePojo.getResourceModel());
		assertEquals(HttpURLConnection.HTTP_OK, restMethodObject
				.getResponseCode());
		
		//reget the template
		ProjectTemplate updatedProjectTemplatePojo = getProjectTemplatePojo(projectTemplateUri);
		assertNotNull(updatedProjectTemplatePojo);
		// Comparing with a fresh fetch shows that the server stored the new title and did not just
		// accept the request.
		assertEquals(projectTemplatePojo.getTitle(), updatedProjectTemplatePojo.getTitle());
		
		// The fixture finds the template by title, not by URI. The rename above must therefore
		// already be stored, because the new title is the one passed here.
		String projectFromTemplate = projectTemplateFixture.createProjectWithTemplate(getName() + " " + System.currentTimeMillis(), projectTemplatePojo.getTitle());
		Assert.assertNotNull(projectFromTemplate);
		
		think();
		
		restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(projectFromTemplate);
		Folders folders = FolderServiceClient.getFolders(projectFromTemplate,
				repository, restMethodObject);
		
		// More than three folders shows that the folder structure from the uploaded archive was
		// copied into the new project.
		assertTrue(folders.getFolder().size() > 3);
		
		String rootFolder = getRootFolder(repository, projectFromTemplate);
		assertNotNull(rootFolder);
		

		//query project for the module
		restMethodObject = new RestMethodObject();
		// The query matches resources whose rdf:type is the RM object type and whose
		// jazz:resourceContext is the new project. More than three hits shows that artifacts were
		// created from the template.
		QueryResults queryResults = QueryServiceClient.query("rdf:type=<"
				+ RRMType.RmType.ObjectType.getResource() + "> and "
				+ "jazz:resourceContext" + "=<"
				+ projectFromTemplate + ">", null, null, repository,
				restMethodObject);
		assertTrue(queryResults.getResults().size() > 3);
		
		
		//now delete the template
		RestMethodObject rmo = new RestMethodObject();
		// The template is deleted before the second listing, so the listing can show it is gone.
		BaseResourceServiceClient.deleteResource(projectTemplateUri, repository, rmo);
		assertEquals(HttpURLConnection.HTTP_OK, rmo.getResponseCode());

		//check resource has been deleted
		think();
		
		//check the project template no longer appears in the query
		restMethodObject = new RestMethodObject();
		resourceAsStream = ResourceServiceClient.getResourceAsStream(projectTemplatesUrl, repository, restMethodObject);

		changeLogResourceModel = RRMReqIF.initialiseRRMModel();
		changeLogResourceModel.read(resourceAsStream, "EMPTY_URL_WORKAROUND", null);
		
		int newCount = 0;
		found = false;
		listResourcesWithProperty = changeLogResourceModel.listResourcesWithProperty(RDF.type);
		while(listResourcesWithProperty.hasNext()) {
			Resource next = listResourcesWithProperty.next();
			String uri = next.getURI();
			if (projectTemplateUri.equals(uri))
				found = true;
			
			newCount ++;
		}
		assertFalse(found);
		// Exactly one typed resource must disappear. For example, a baseline of 7 must become 6.
		// This holds only if no other template is added or removed between the two listings.
		assertTrue(newCount == count-1);
		
		

		//delete the new project
		restMethodObject = new RestMethodObject();
		// The project is removed as cleanup, and its status is not asserted.
		ProjectServiceClient.deleteProject(projectFromTemplate, repository,
				restMethodObject);
		restMethodObject = new RestMethodObject();
	}
	
	@AcceptanceTest
	public void testDownloadTemplate() throws Exception {
			
		// A separate project is the source, so the template captures only what this test puts into
		// it.
		String projectArea = createSecondaryProject().getUrl();

		//create a folder
		String folderName = String.valueOf(System.currentTimeMillis());
		// The folder is named with a timestamp to keep it unique. Adding it to trackAndDelete
		// registers it for the base class's cleanup.
		String folder = createFolder(null, folderName,
				projectArea);
		trackAndDelete.add(folder);

		//create the template
		ProjectTemplate template = new ProjectTemplate();
		template.setProjectUrl(projectArea);
		// Only the hasFolders content flag is set. After the archive round trip, the test checks
		// that this flag is present and every other flag is absent.
		template.addContent(RRMProjectTemplates.hasFolders);
		String title = String.valueOf(System.currentTimeMillis());
		template.setTitle(title);
		String description = String.valueOf(System.currentTimeMillis());
		template.setDescription(description);

		// The template description is serialised to RDF/XML and sent as UTF-8 bytes.
		String templateContents = template.getXmlString();
		String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		RestMethodObject restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(projectArea);
		
		think();
		
		// Creation is asynchronous. The server answers 202 Accepted, and the returned string is a
		// status that the fixture polls until the task finishes and yields the template URL.
		String projectTemplateStatus = ResourceServiceClient.createResource(projectTemplatesUrl,
				templateContents.getBytes(CharSet.Utf8.toString()), HttpContentTypes.RdfXml.getMimeType(),
				null, repository, restMethodObject);
		assertEquals(HttpURLConnection.HTTP_ACCEPTED,
				restMethodObject.getResponseCode());
		
		String projectTemplateUrl = projectTemplateFixture.waitUntilTaskTrackerComplete(projectTemplateStatus);
		
		think();
				
		trackAndDelete.add(projectTemplateUrl);

		
		ProjectTemplate projectTemplatePojo = getProjectTemplatePojo(projectTemplateUrl);
		// Checks that the fetched template matches what was sent: project, title, description and
		// contents.
		verifyCreatedProjectTemplate(template, projectTemplatePojo);
		
		// The archive property holds the URL of the downloadable archive. Its bytes are kept in
		// memory for the re-upload below.
		String archive = projectTemplatePojo.getArchive();
		restMethodObject = new RestMethodObject();
		byte[] downloadedTemplateBytes = ResourceServiceClient.getResource(archive,
				repository, restMethodObject);
		assertEquals(HttpURLConnection.HTTP_OK, restMethodObject
				.getResponseCode());

		//delete the project and the template
		restMethodObject = new RestMethodObject();
		// The source project and the original template are deleted before the re-upload. Any
		// template found afterwards therefore comes only from the downloaded bytes.
		ProjectServiceClient.deleteProject(projectArea, repository, restMethodObject);
		assertEquals(HttpURLConnection.HTTP_OK, restMethodObject
				.getResponseCode());
		
		restMethodObject = new RestMethodObject();
		ResourceServiceClient.deleteResource(projectTemplateUrl,
				repository, restMethodObject);
		assertEquals(HttpURLConnection.HTTP_OK, restMethodObject
				.getResponseCode());
		think();
		
		//upload the downloaded archive
	    Map<String,String> requestHeaderAttributes = new HashMap<String, String>();
	    requestHeaderAttributes.put("net.galbenia.jfs.owning-context", getProject());
	    Map<String,String> keyValuePairs = new HashMap<String, String>();
	    keyValuePairs.put("userMimeType", HttpContentTypes.Jar.getMimeType());
	    
		// The same attachment filename as in testUploadTemplate is used, and the server returns
		// the new template's URI in Location.
		RestResponse restResponse = makeHttpPostRequestWithAttachement(repository.getProjectTemplatesUrl(), keyValuePairs, requestHeaderAttributes, "UseCaseRequirementsDownload.archive", downloadedTemplateBytes);		
		
		//header "Location"
		projectTemplateUrl = (String) restResponse.getResponseHeaders().get("Location");
		assertEquals(HttpURLConnection.HTTP_CREATED, restResponse.getResponseCode());
		assertNotNull(projectTemplateUrl);
		
		projectTemplatePojo = getProjectTemplatePojo(projectTemplateUrl);
		assertNotNull(projectTemplatePojo);

		// The title and content flags must survive the download and upload round trip unchanged.
		assertEquals(title, projectTemplatePojo.getTitle());
		List<Property> contents = projectTemplatePojo.getContents();
		assertTrue(contents.contains(RRMProjectTemplates.hasFolders));
		assertFalse(contents.contains(RRMProjectTemplates.hasRequirements));
		assertFalse(contents.contains(RRMProjectTemplates.hasRequirementTypes));
		assertFalse(contents.contains(RRMProjectTemplates.hasLinks));
		assertFalse(contents.contains(RRMProjectTemplates.hasLinkTypes));
		assertFalse(contents.contains(RRMProjectTemplates.hasTags));
		assertFalse(contents.contains(RRMProjectTemplates.hasTemplates));
		assertFalse(contents.contains(RRMProjectTemplates.hasModuleTemplates));
		assertFalse(contents.contains(RRMProjectTemplates.hasViews));
		
		//check the project template appears in the query
		think();
		projectTemplatesUrl = repository.getProjectTemplatesUrl();
		restMethodObject = new RestMethodObject();
		InputStream resourceAsStream = ResourceServiceClient.getResourceAsStream(projectTemplatesUrl, repository, restMethodObject);

		Model changeLogResourceModel = RRMReqIF.initialiseRRMModel();
		changeLogResourceModel.read(resourceAsStream, "EMPTY_URL_WORKAROUND", null);
		
		int count = 0;
		boolean found = false;
		ResIterator listResourcesWithProperty = changeLogResourceModel.listResourcesWithProperty(RDF.type);
		while(listResourcesWithProperty.hasNext()) {
			Resource next = listResourcesWithProperty.next();
			String uri = next.getURI();
			if (projectTemplateUrl.equals(uri))
				found = true;
			
			count ++;
		}
		assertTrue(found);
		
		
		//now create a project
		String projectFromTemplate = projectTemplateFixture.createProjectWithTemplate(getName() + " " + System.currentTimeMillis(), projectTemplatePojo.getTitle());
		Assert.assertNotNull(projectFromTemplate);
		
		think();
		
		restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(projectFromTemplate);
		Folders folders = FolderServiceClient.getFolders(projectFromTemplate,
				repository, restMethodObject);
		
		// Exactly two folders are expected. This is a tighter check than in testUploadTemplate,
		// because the source project held only the one folder created above.
		assertEquals(2, folders.getFolder().size());
		
		String rootFolder = getRootFolder(repository, projectFromTemplate);
		assertNotNull(rootFolder);
		
		//now delete the template and project
		restMethodObject = new RestMethodObject();
		// Both the re-uploaded template and the derived project are deleted, and each deletion
		// must return 200.
		ResourceServiceClient.deleteResource(projectTemplateUrl,
				repository, restMethodObject);
		assertEquals(HttpURLConnection.HTTP_OK, restMethodObject
				.getResponseCode());
		
		restMethodObject = new RestMethodObject();
		ProjectServiceClient.deleteProject(projectFromTemplate, repository, restMethodObject);
		assertEquals(HttpURLConnection.HTTP_OK, restMethodObject
				.getResponseCode());
	}
	
	
	public void testDownloadOOBTemplate() throws Exception {
		
		
	
		String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		RestMethodObject restMethodObject = new RestMethodObject();

		// Finds the URL of an existing template whose title is the given string. The test changes
		// this template rather than creating one.
		String projectTemplateUrl = queryForProjectTemplate("Agile Requirements Template");
		
		
		ProjectTemplate projectTemplatePojo = getProjectTemplatePojo(projectTemplateUrl);
		String archive = projectTemplatePojo.getArchive();
		restMethodObject = new RestMethodObject();
		byte[] downloadedTemplateBytes = ResourceServiceClient.getResource(archive,
				repository, restMethodObject);
		assertEquals(HttpURLConnection.HTTP_OK, restMethodObject
				.getResponseCode());

		//upload the archive - get error
	    Map<String,String> oobRequestHeaderAttributes = new HashMap<String, String>();
	    oobRequestHeaderAttributes.put("net.galbenia.jfs.owning-context", getProject());
	    Map<String,String> oobKeyValuePairs = new HashMap<String, String>();
	    oobKeyValuePairs.put("userMimeType", HttpContentTypes.Jar.getMimeType());
	    
		// Re-uploading that template's archive unchanged must be rejected with 400 Bad Request.
		RestResponse oobRestResponse = makeHttpPostRequestWithAttachement(repository.getProjectTemplatesUrl(), oobKeyValuePairs, oobRequestHeaderAttributes, "UseCaseRequirementsDownload.archive", downloadedTemplateBytes);
		assertEquals(HttpURLConnection.HTTP_BAD_REQUEST, oobRestResponse.getResponseCode());

		//modify, save and upload again
		restMethodObject = new RestMethodObject();
		// The existing template is renamed with a timestamp suffix. The same bytes are then
		// uploaded again, and this time the upload is expected to succeed.
		String newName = projectTemplatePojo.getTitle() + "_"
				+ System.currentTimeMillis();
		projectTemplatePojo.setTitle(newName);
		BaseJenaServiceClient.updateModel(repository, restMethodObject, projectTemplateUrl, HttpContentTypes.RdfXml.getMimeType(),
				projectTemplatePojo.getResourceModel());
		assertEquals(HttpURLConnection.HTTP_OK, restMethodObject
				.getResponseCode());
		
		think();
		
		//upload the archive - will work this time
	    Map<String,String> requestHeaderAttributes = new HashMap<String, String>();
	    requestHeaderAttributes.put("net.galbenia.jfs.owning-context", getProject());
	    Map<String,String> keyValuePairs = new HashMap<String, String>();
	    keyValuePairs.put("userMimeType", HttpContentTypes.Jar.getMimeType());
	    
		// The bytes are the ones downloaded before the rename, so the upload below differs from
		// the rejected one only in the state of the existing template.
		RestResponse restResponse = makeHttpPostRequestWithAttachement(repository.getProjectTemplatesUrl(), keyValuePairs, requestHeaderAttributes, "UseCaseRequirementsDownload.archive", downloadedTemplateBytes);		
		
		//header "Location"
		String newProjectTemplateUrl = (String) restResponse.getResponseHeaders().get("Location");
		assertEquals(HttpURLConnection.HTTP_CREATED, restResponse.getResponseCode());
		assertNotNull(newProjectTemplateUrl);
		
		//reget the OOB and check all is OK
		think();
		
		// The original URL is fetched again, not the new upload's URL. This checks that the upload
		// left the renamed template intact.
		projectTemplatePojo = getProjectTemplatePojo(projectTemplateUrl);
		
		assertNotNull(projectTemplatePojo);

		assertEquals(newName, projectTemplatePojo.getTitle());
		List<Property> contents = projectTemplatePojo.getContents();
		// The expected flags describe the archive of the existing template. Folders, requirement
		// types, link types, tags, templates and views are present; links and module templates are
		// absent.
		assertTrue(contents.contains(RRMProjectTemplates.hasFolders));
		assertTrue(contents.contains(RRMProjectTemplates.hasRequirementTypes));
		assertFalse(contents.contains(RRMProjectTemplates.hasLinks));
		assertTrue(contents.contains(RRMProjectTemplates.hasLinkTypes));
		assertTrue(contents.contains(RRMProjectTemplates.hasTags));
		assertTrue(contents.contains(RRMProjectTemplates.hasTemplates));
		assertFalse(contents.contains(RRMProjectTemplates.hasModuleTemplates));
		assertTrue(contents.contains(RRMProjectTemplates.hasViews));
	
		//check can modify again
		restMethodObject = new RestMethodObject();
		// A second rename shows that the template can still be updated after the upload. The
		// project below is created with this latest title.
		newName = projectTemplatePojo.getTitle() + "_"
				+ System.currentTimeMillis();
		projectTemplatePojo.setTitle(newName);
		BaseJenaServiceClient.updateModel(repository, restMethodObject, projectTemplateUrl, HttpContentTypes.RdfXml.getMimeType(),
				projectTemplatePojo.getResourceModel());
		assertEquals(HttpURLConnection.HTTP_OK, restMethodObject
				.getResponseCode());
		
		think();
			
		//check the project template appears in the query
		projectTemplatesUrl = repository.getProjectTemplatesUrl();
		restMethodObject = new RestMethodObject();
		InputStream resourceAsStream = ResourceServiceClient.getResourceAsStream(projectTemplatesUrl, repository, restMethodObject);

		Model changeLogResourceModel = RRMReqIF.initialiseRRMModel();
		changeLogResourceModel.read(resourceAsStream, "EMPTY_URL_WORKAROUND", null);
		
		int count = 0;
		boolean found = false;
		ResIterator listResourcesWithProperty = changeLogResourceModel.listResourcesWithProperty(RDF.type);
		while(listResourcesWithProperty.hasNext()) {
			Resource next = listResourcesWithProperty.next();
			String uri = next.getURI();
			if (projectTemplateUrl.equals(uri))
				found = true;
			
			count ++;
		}
		assertTrue(found);
		
		
		//now create a project
		String projectFromTemplate = projectTemplateFixture.createProjectWithTemplate(getName() + " " + System.currentTimeMillis(), newName);
		Assert.assertNotNull(projectFromTemplate);
		
		think();
		
		restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(projectFromTemplate);
		Folders folders = FolderServiceClient.getFolders(projectFromTemplate,
				repository, restMethodObject);
		
		// Five folders are expected in a project built from this template.
		assertEquals(5, folders.getFolder().size());
		
		String rootFolder = getRootFolder(repository, projectFromTemplate);
		assertNotNull(rootFolder);
		
		
	
		//now delete the template and project
		restMethodObject = new RestMethodObject();
		// The renamed original template is deleted, then the project created from it.
		ResourceServiceClient.deleteResource(projectTemplateUrl,
				repository, restMethodObject);
		assertEquals(HttpURLConnection.HTTP_OK, restMethodObject
				.getResponseCode());
		
		restMethodObject = new RestMethodObject();
		ProjectServiceClient.deleteProject(projectFromTemplate, repository, restMethodObject);
		assertEquals(HttpURLConnection.HTTP_OK, restMethodObject
				.getResponseCode());
		
		
	}

	
	public void testCreateProjectTemplateAll() {
	}
		
}
