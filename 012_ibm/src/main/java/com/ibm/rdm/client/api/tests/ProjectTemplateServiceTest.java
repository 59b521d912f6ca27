/*
 * Acceptance tests for the project-template REST service: creating templates from a project with
 * chosen content flags, reading the template collection and single templates, uploading template
 * archives by multipart and direct POST, renaming, building a project from a template, and
 * deleting. Each call gets a fresh RestMethodObject, and status codes and Location headers are
 * read from it or from a RestResponse. Several tests re-read the project templates collection into
 * a Jena model and scan its typed resources to check whether a template URI is present. think() is
 * called between writes and the reads that check them. The fixture field handles template
 * creation, retrieval and project creation by template title.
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
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.folder.Folders;
import com.ibm.rdm.fronting.server.common.jena.core.RRMProjectTemplates;
import com.ibm.rdm.fronting.server.common.jena.core.RRMReqIF;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplate;
import com.ibm.rdm.fronting.server.common.query.QueryResults;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses repository, tracer, isAcceptanceTest and the helper methods it calls from
 * AcceptanceTestCase, none of which are declared here.
 */
public class ProjectTemplateServiceTest extends AcceptanceTestCase {

	public ProjectTemplateServiceTest() {
		super();
	}

	/**
	 * Passes the test name through to the base case.
	 */
	public ProjectTemplateServiceTest(String name) {
		super(name);
	}

	/**
	 * Title used to pick one template out of the collection in the two read tests; a match ends
	 * the scan, so only the first template with this title is checked.
	 */
	public static final String AGILE_REQUIREMENTS_TEMPLATE = "Agile Requirements Template";
	public static final int AGILE_REQUIREMENTS_TEMPLATE_DEFAULT_FOLDER_COUNT = 5;
	public static final int REQUIREMENTS_TEMPLATE_FOR_TESTERS_FOLDER_COUNT = 1;
	/**
	 * One fixture per test instance, shared by its test methods and built with this test case as
	 * its second argument.
	 */
	private final IProjectTemplateFixture projectTemplateFixture = 
		new ProjectTemplateFixture(null, this);

	/**
	 * @see com.ibm.rdm.client.api.tests.AcceptanceTestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();

		// The query-path filter is installed only on acceptance runs and is given the context root
		// plus the four listed path segments.
		if (isAcceptanceTest) {
			tracer.setQueryPathFilterIn(getContextRoot(),
					new String[] { "projects", "projectTemplates",
							"taskTracker", "projectTemplate" });
		}
	}
	
	/*********************************************
	 * Project Template tests
	 *********************************************/
	
	@AcceptanceTest
	public void testPostProjectTemplate_Options() throws Exception {
		// This project's URL is the source for all four templates created in this test.
		String projectArea = createSecondaryProject().getUrl();
		// Requests all nine content properties; the read-back below must report each of them.
		ProjectTemplate template = this.projectTemplateFixture.createProjectTemplate(
				projectArea, 
				new Property[] { RRMProjectTemplates.hasRequirementTypes, RRMProjectTemplates.hasRequirements, 
						RRMProjectTemplates.hasFolders, RRMProjectTemplates.hasTags, RRMProjectTemplates.hasLinks, 
						RRMProjectTemplates.hasLinkTypes, RRMProjectTemplates.hasViews, 
						RRMProjectTemplates.hasTemplates, RRMProjectTemplates.hasModuleTemplates }); 
		assertNotNull(template);
		// URL, title and description are captured so the re-fetched copy can be compared with what
		// creation returned.
		String projectTemplateUrl = template.getResourceURL();
		String title = template.getTitle();
		String description = template.getDescription();
				
		template = this.projectTemplateFixture.getProjectTemplate(projectTemplateUrl);
		assertNotNull(template);
		assertEquals(title, template.getTitle());
		assertEquals(description, template.getDescription());
		// The archive value must point under the project templates path.
		assertTrue(template.getArchive().contains("/projectTemplates/"));
		List<Property> contents = template.getContents();
		assertTrue(contents.contains(RRMProjectTemplates.hasFolders));
		assertTrue(contents.contains(RRMProjectTemplates.hasLinks));
		assertTrue(contents.contains(RRMProjectTemplates.hasLinkTypes));
		assertTrue(contents.contains(RRMProjectTemplates.hasRequirements));
		assertTrue(contents.contains(RRMProjectTemplates.hasRequirementTypes));
		assertTrue(contents.contains(RRMProjectTemplates.hasTags));
		assertTrue(contents.contains(RRMProjectTemplates.hasTemplates));
		assertTrue(contents.contains(RRMProjectTemplates.hasModuleTemplates));
		assertTrue(contents.contains(RRMProjectTemplates.hasViews));
		
		// The project name appends the current millisecond time to the test name so repeated runs
		// get distinct names; the template is chosen by title, not URL.
		String projectFromTemplate = this.projectTemplateFixture.createProjectWithTemplate(getName() + " " + System.currentTimeMillis(), title);
		assertNotNull(projectFromTemplate);
		
		// An empty property array must yield a template whose contents hold none of the nine
		// properties.
		template = this.projectTemplateFixture.createProjectTemplate(
				projectArea, 
				new Property[] {}); 
		projectTemplateUrl = template.getResourceURL();

		template = this.projectTemplateFixture.getProjectTemplate(projectTemplateUrl);
		contents = template.getContents();
		assertFalse(contents.contains(RRMProjectTemplates.hasFolders));
		assertFalse(contents.contains(RRMProjectTemplates.hasLinks));
		assertFalse(contents.contains(RRMProjectTemplates.hasLinkTypes));
		assertFalse(contents.contains(RRMProjectTemplates.hasRequirements));
		assertFalse(contents.contains(RRMProjectTemplates.hasRequirementTypes));
		assertFalse(contents.contains(RRMProjectTemplates.hasTags));
		assertFalse(contents.contains(RRMProjectTemplates.hasTemplates));
		assertFalse(contents.contains(RRMProjectTemplates.hasModuleTemplates));
		assertFalse(contents.contains(RRMProjectTemplates.hasViews));

		// Same empty request through the overload with an extra true argument; the assertions
		// expect the same empty contents.
		template = this.projectTemplateFixture.createProjectTemplate(
				projectArea, true, new Property[] {}); 
		projectTemplateUrl = template.getResourceURL();

		template = this.projectTemplateFixture.getProjectTemplate(projectTemplateUrl);
		contents = template.getContents();
		assertFalse(contents.contains(RRMProjectTemplates.hasFolders));
		assertFalse(contents.contains(RRMProjectTemplates.hasLinks));
		assertFalse(contents.contains(RRMProjectTemplates.hasLinkTypes));
		assertFalse(contents.contains(RRMProjectTemplates.hasRequirements));
		assertFalse(contents.contains(RRMProjectTemplates.hasRequirementTypes));
		assertFalse(contents.contains(RRMProjectTemplates.hasTags));
		assertFalse(contents.contains(RRMProjectTemplates.hasTemplates));
		assertFalse(contents.contains(RRMProjectTemplates.hasModuleTemplates));
		assertFalse(contents.contains(RRMProjectTemplates.hasViews));

		// Only hasModuleTemplates is requested, yet the assertions require hasRequirements and
		// hasRequirementTypes to appear as well, while the other six stay absent.
		template = this.projectTemplateFixture.createProjectTemplate(
				projectArea, new Property[] { RRMProjectTemplates.hasModuleTemplates }); 
		projectTemplateUrl = template.getResourceURL();

		template = this.projectTemplateFixture.getProjectTemplate(projectTemplateUrl);
		contents = template.getContents();
		assertFalse(contents.contains(RRMProjectTemplates.hasFolders));
		assertFalse(contents.contains(RRMProjectTemplates.hasLinks));
		assertFalse(contents.contains(RRMProjectTemplates.hasLinkTypes));
		assertTrue(contents.contains(RRMProjectTemplates.hasRequirements));
		assertTrue(contents.contains(RRMProjectTemplates.hasRequirementTypes));
		assertFalse(contents.contains(RRMProjectTemplates.hasTags));
		assertFalse(contents.contains(RRMProjectTemplates.hasTemplates));
		assertTrue(contents.contains(RRMProjectTemplates.hasModuleTemplates));
		assertFalse(contents.contains(RRMProjectTemplates.hasViews));
}

	/**
	 * Reads the collection body once, with one retry, then for each URI from
	 * queryForProjectTemplates parses that same body into a ProjectTemplate whose resource URL is
	 * that URI, so each pass reads that URI's resource out of the collection model.
	 */
	public void testGetDefaultProjectTemplates() throws Exception {
		String projectTemplatesUrl = this.repository.getProjectTemplatesUrl(); 
		
    	RestMethodObject restMethodObject = new RestMethodObject();
    	byte[] contents = ResourceServiceClient.getResource(projectTemplatesUrl,
    			this.repository, restMethodObject);
    	
    	// retry once if the first read returned nothing
    	if (contents == null) {
    		// A new RestMethodObject for the retry means the failure message reports the second
    		// response, not the first.
    		think();
        	restMethodObject = new RestMethodObject();
    		contents = ResourceServiceClient.getResource(projectTemplatesUrl,
    				this.repository, restMethodObject);
    		if (contents == null) {
    			fail("Contents returned null when attempting to get projectTemplates entity: Response: " + restMethodObject.toString());
    		}
    	}
    	
		List<String> projectTemplateUris = queryForProjectTemplates();
    	
    	for (String projectTemplateUri:projectTemplateUris) {
    		ProjectTemplate projectTemplate = new ProjectTemplate();
    		projectTemplate.setResourceURL(projectTemplateUri);
    		// A new ByteArrayInputStream over the same bytes is made each pass, since the previous
    		// pass's stream has been read.
    		projectTemplate.deserialize(new ByteArrayInputStream(contents));
        	// Only the template with the agile title gets its flags asserted; when no template has
        	// that title the loop ends without any assertion.
        	if (projectTemplate.getTitle().equals(AGILE_REQUIREMENTS_TEMPLATE)) {
        		Model model = projectTemplate.getResourceModel();
        		Resource resource = model.getResource(projectTemplateUri);
        		// Expected for this template: title matches, folders, requirement types and tags
        		// true, requirements false, and an archive property present.
        		assertEquals(AGILE_REQUIREMENTS_TEMPLATE, resource.getProperty(RRMProjectTemplates.title).getObject().toString());
        		assertEquals(true, resource.getProperty(RRMProjectTemplates.hasFolders).getBoolean());
        		assertEquals(false, resource.getProperty(RRMProjectTemplates.hasRequirements).getBoolean());
        		assertEquals(true, resource.getProperty(RRMProjectTemplates.hasRequirementTypes).getBoolean());
        		assertEquals(true, resource.getProperty(RRMProjectTemplates.hasTags).getBoolean());
        		assertNotNull(resource.getProperty(RRMProjectTemplates.archive));
        		break;
        	}
    	}
	}
	
	/**
	 * Same checks as the collection test, but each template's model is fetched on its own by URI
	 * through getProjectTemplate instead of being parsed from the collection body.
	 */
	public void testGetDefaultProjectTemplate() throws Exception {
		List<String> projectTemplateUris = queryForProjectTemplates();

    	for (String projectTemplateUri:projectTemplateUris) {
    		Model model = getProjectTemplate(projectTemplateUri);
    		Resource resource = model.getResource(projectTemplateUri);
    		if (resource.getProperty(RRMProjectTemplates.title).getObject().toString().equals(AGILE_REQUIREMENTS_TEMPLATE)) {
        		assertEquals(AGILE_REQUIREMENTS_TEMPLATE, resource.getProperty(RRMProjectTemplates.title).getObject().toString());
        		assertEquals(true, resource.getProperty(RRMProjectTemplates.hasFolders).getBoolean());
        		assertEquals(false, resource.getProperty(RRMProjectTemplates.hasRequirements).getBoolean());
        		assertEquals(true, resource.getProperty(RRMProjectTemplates.hasRequirementTypes).getBoolean());
        		assertEquals(true, resource.getProperty(RRMProjectTemplates.hasTags).getBoolean());
        		assertNotNull(resource.getProperty(RRMProjectTemplates.archive));
        		break;
        	}
    	}
	}
	
	/**
	 * Uploads an archive with no metadata file, then walks the template's lifecycle: defaults,
	 * listing, rename, project creation, folders and artifacts, deletion and recount.
	 */
	public void testUploadTemplateWithNoMetadataFile() throws Exception
	{
		byte[] uploadBytes = TestDataHelper.getByteArrayFromFile("data/TraditionalRequirementsNoMetadataFile.archive");
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		// The header names the owning project for the upload, and userMimeType marks the
		// attachment as a jar.
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", getProject());
		Map<String, String> keyValuePairs = new HashMap<String, String>();
		keyValuePairs.put("userMimeType", HttpContentTypes.Jar.getMimeType());

		RestResponse restResponse = makeHttpPostRequestWithAttachement(this.repository.getProjectTemplatesUrl(),
				keyValuePairs, requestHeaderAttributes,
				"UseCaseRequirementsDownload.archive", uploadBytes);

		// The Location header carries the new template's URI; creation must answer 201.
		String projectTemplateUri = (String)restResponse.getResponseHeaders().get("Location");
		assertEquals(201, restResponse.getResponseCode());
		assertNotNull(projectTemplateUri);
		ProjectTemplate projectTemplatePojo = getProjectTemplatePojo(projectTemplateUri);
		assertNotNull(projectTemplatePojo);
		assertTrue(projectTemplatePojo.getTitle().length() > 1);
		// Without metadata, the assertions expect a generated title starting with "Uploaded
		// Project Template", a non-null description and all nine content properties.
		assertTrue(projectTemplatePojo.getTitle().startsWith("Uploaded Project Template"));
		assertNotNull(projectTemplatePojo.getDescription());
	   
		List<Property> contents = projectTemplatePojo.getContents();
		assertTrue(contents.contains(RRMProjectTemplates.hasFolders));
		assertTrue(contents.contains(RRMProjectTemplates.hasLinks));
		assertTrue(contents.contains(RRMProjectTemplates.hasLinkTypes));
		assertTrue(contents.contains(RRMProjectTemplates.hasRequirements));
		assertTrue(contents.contains(RRMProjectTemplates.hasRequirementTypes));
		assertTrue(contents.contains(RRMProjectTemplates.hasTags));
		assertTrue(contents.contains(RRMProjectTemplates.hasTemplates));
		assertTrue(contents.contains(RRMProjectTemplates.hasModuleTemplates));
		assertTrue(contents.contains(RRMProjectTemplates.hasViews));
		
		// verify that the uploaded project template appears in the project templates resource
		think();
		String projectTemplatesUrl = this.repository.getProjectTemplatesUrl(); 
		RestMethodObject restMethodObject = new RestMethodObject();
    	InputStream in = ResourceServiceClient.getResourceAsStream(projectTemplatesUrl,
    			this.repository, restMethodObject);
		Model changeLogResourceModel = RRMReqIF.initialiseRRMModel();
		// The collection body is parsed into a model from RRMReqIF.initialiseRRMModel; the string
		// is the base URI for relative references and a null language selects Jena's default
		// RDF/XML reader.
		changeLogResourceModel.read(in, "EMPTY_URL_WORKAROUND", null); 
		int count = 0;
		boolean found = false;
	    // Counts every resource carrying rdf:type and sets found when one has the uploaded URI;
	    // count is kept for the comparison after deletion.
	    ResIterator resourceIter = changeLogResourceModel.listResourcesWithProperty(RDF.type);
	    while (resourceIter.hasNext()) {
	    	Resource resource = resourceIter.next();
	    	String value = resource.getURI();
	    	if (projectTemplateUri.equals(value)) {
	    		found = true;
	    	}
	    	count++;
	    }
		assertTrue(found);
		
		// update the title
		restMethodObject = new RestMethodObject();
		// Appending the millisecond time keeps the new title unique across runs, which matters
		// because the project below is created by title.
		String newName = projectTemplatePojo.getTitle() + "_" + System.currentTimeMillis();
		projectTemplatePojo.setTitle(newName);
		// The whole resource model, now holding the new title, is sent as RDF/XML; 200 is required
		// and a fresh read must return the same title.
		BaseJenaServiceClient.updateModel(this.repository, restMethodObject,
				projectTemplateUri,
				HttpContentTypes.RdfXml.getMimeType(),
				projectTemplatePojo.getResourceModel());
		assertEquals(200, restMethodObject.getResponseCode());
		ProjectTemplate updatedProjectTemplatePojo = getProjectTemplatePojo(projectTemplateUri);
		assertNotNull(updatedProjectTemplatePojo);
		assertEquals(projectTemplatePojo.getTitle(), updatedProjectTemplatePojo.getTitle());
		
		// make project
		String projectFromTemplate = this.projectTemplateFixture.createProjectWithTemplate(getName() + " " + System.currentTimeMillis(), projectTemplatePojo.getTitle());
		assertNotNull(projectFromTemplate);
		
		// verify folders created correctly
		think();
		restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(projectFromTemplate);
		// Folders are read with the new project as resource context; more than three are required,
		// and a root folder must then resolve.
		Folders templateFolders = FolderServiceClient.getFolders(projectFromTemplate, this.repository, restMethodObject);
		assertTrue(templateFolders.getFolder().size() > 3);
		String rootFolder = getRootFolder(repository, projectFromTemplate);
		assertNotNull(rootFolder);

		// verify artifacts created correctly
		restMethodObject = new RestMethodObject();
		// Selects artifacts whose rdf:type is the RM object type and whose resource context is the
		// new project; more than three results are required.
		QueryResults results = QueryServiceClient.query(
				"rdf:type=<" + RRMType.RmType.ObjectType.getResource() + "> and jazz:resourceContext=<" + projectFromTemplate + ">",
				null, null, this.repository, restMethodObject);

		assertTrue(results.getResults().size() > 3);
		
		// now check that delete works
		RestMethodObject rmo = new RestMethodObject();
		// After a 200 delete the collection is re-read and counted the same way as before.
		BaseResourceServiceClient.deleteResource(projectTemplateUri, this.repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		think();
		restMethodObject = new RestMethodObject();
    	in = ResourceServiceClient.getResourceAsStream(projectTemplatesUrl,
    			this.repository, restMethodObject);
		changeLogResourceModel = RRMReqIF.initialiseRRMModel();
		changeLogResourceModel.read(in, "EMPTY_URL_WORKAROUND", null); 
		int newCount = 0;
		found = false;
	    resourceIter = changeLogResourceModel.listResourcesWithProperty(RDF.type);
	    while (resourceIter.hasNext()) {
	    	Resource resource = resourceIter.next();
	    	String value = resource.getURI();
	    	if (projectTemplateUri.equals(value)) {
	    		found = true;
	    	}
	    	newCount++;
	    }
		assertFalse(found);
		// Deletion must remove exactly one typed resource: a count of 8 before the delete must
		// become 7, with the template URI no longer found.
		assertTrue(newCount == (count - 1));

		// delete the project created from the template
		restMethodObject = new RestMethodObject();
		// The project built from the template is deleted last and its response code is not
		// checked.
		ProjectServiceClient.deleteProject(projectFromTemplate,  this.repository, restMethodObject);
		restMethodObject = new RestMethodObject();
	}
	
	/**
	 * Uploads the same archive twice, first as a multipart attachment and then as a direct jar
	 * body; after each upload it must be listed in the collection, then it is deleted and a later
	 * GET must answer 410.
	 */
	public void testUploadDirectAndMultipart() throws Exception
	{
		byte[] uploadBytes = TestDataHelper.getByteArrayFromFile("data/UseCaseRequirementsDownload.archive");
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", getProject());
		Map<String, String> keyValuePairs = new HashMap<String, String>();
		keyValuePairs.put("userMimeType", HttpContentTypes.Jar.getMimeType());

		// Multipart request
		RestResponse restResponse = makeHttpPostRequestWithAttachement(this.repository.getProjectTemplatesUrl(),
				keyValuePairs, requestHeaderAttributes,
				"UseCaseRequirementsDownload.archive", uploadBytes);

		// Location from the multipart response is the template URI that the listing scan and the
		// delete use.
		String projectTemplateUri = (String)restResponse.getResponseHeaders().get("Location");
		assertEquals(201, restResponse.getResponseCode());
		assertNotNull(projectTemplateUri);
		think();
		ProjectTemplate projectTemplatePojo = getProjectTemplatePojo(projectTemplateUri);
		assertNotNull(projectTemplatePojo);
	   
		// verify that the uploaded project template appears in the project templates resource
		String projectTemplatesUrl = this.repository.getProjectTemplatesUrl(); 
		RestMethodObject restMethodObject = new RestMethodObject();
    	InputStream stream = ResourceServiceClient.getResourceAsStream(projectTemplatesUrl,
    			this.repository, restMethodObject);
		Model changeLogResourceModel = RRMReqIF.initialiseRRMModel();
		changeLogResourceModel.read(stream, "EMPTY_URL_WORKAROUND", null); 
		int count = 0;
		boolean found = false;
	    ResIterator resourceIter = changeLogResourceModel.listResourcesWithProperty(RDF.type);
	    while (resourceIter.hasNext()) {
	    	Resource resource = resourceIter.next();
	    	String value = resource.getURI();
	    	// Same scan as in the no-metadata test; here only found is asserted.
	    	if (projectTemplateUri.equals(value)) {
	    		found = true;
	    	}
	    	count++;
	    }
		assertTrue(found);

		// now delete it
		RestMethodObject rmo = new RestMethodObject();
		// Deleting must answer 200 before the URI is read again.
		BaseResourceServiceClient.deleteResource(projectTemplateUri, this.repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		think();
		
		restMethodObject = new RestMethodObject();
    	ResourceServiceClient.getResource(projectTemplateUri,
    			this.repository, restMethodObject);
    	// A GET on the deleted template must answer 410, not 404 or 200.
    	assertEquals(410, restMethodObject.getResponseCode());
    	
    	// Direct request
    	String contentType = HttpContentTypes.Jar.getMimeType();
		// The direct request sends the raw bytes with the jar content type and the byte length,
		// and the new URI comes from the RestMethodObject's response header attributes instead of
		// a RestResponse.
		ResourceServiceClient.createResourceReturnBody(this.repository.getProjectTemplatesUrl(), 
				new ByteArrayInputStream(uploadBytes) , uploadBytes.length, contentType, null, repository, restMethodObject);
		assertEquals(201, restMethodObject.getResponseCode());
		projectTemplateUri = (String)restMethodObject.getResponseHeaderAttributes().get("Location");
		assertNotNull(projectTemplateUri);
		think();
		projectTemplatePojo = getProjectTemplatePojo(projectTemplateUri);
		assertNotNull(projectTemplatePojo);
	   
		// verify that the uploaded project template appears in the project templates resource
		projectTemplatesUrl = this.repository.getProjectTemplatesUrl(); 
		restMethodObject = new RestMethodObject();
    	stream = ResourceServiceClient.getResourceAsStream(projectTemplatesUrl,
    			this.repository, restMethodObject);
		changeLogResourceModel = RRMReqIF.initialiseRRMModel();
		changeLogResourceModel.read(stream, "EMPTY_URL_WORKAROUND", null); 
		// count and found are reset so this scan judges only the directly uploaded template; only
		// found is asserted.
		count = 0;
		found = false;
	    resourceIter = changeLogResourceModel.listResourcesWithProperty(RDF.type);
	    while (resourceIter.hasNext()) {
	    	Resource resource = resourceIter.next();
	    	String value = resource.getURI();
	    	if (projectTemplateUri.equals(value)) {
	    		found = true;
	    	}
	    	count++;
	    }
		assertTrue(found);

		// now delete it
		rmo = new RestMethodObject();
		// The second template is deleted the same way and must also answer 410 afterwards.
		BaseResourceServiceClient.deleteResource(projectTemplateUri, this.repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		think();
		
		restMethodObject = new RestMethodObject();
		ResourceServiceClient.getResource(projectTemplateUri, this.repository, restMethodObject);
    	assertEquals(410, restMethodObject.getResponseCode());
	}
}
