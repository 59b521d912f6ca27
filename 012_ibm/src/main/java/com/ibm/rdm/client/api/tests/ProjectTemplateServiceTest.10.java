/*
 * Acceptance tests for project templates, run against a live repository. Most tests build content
 * in a project, such as object and attribute types, folders and a requirement. They then serialize
 * a ProjectTemplate naming which kinds of content to capture and post it to the repository's
 * project templates URL. The server answers 202 with a status URL, which the fixture waits on
 * until it yields the final template URL. Other tests check that a second user can find or create
 * a template, that an unknown template id is refused, and that a project built from an uploaded
 * archive template holds a wrapper resource whose revision URI carries a revision parameter.
 */
package com.ibm.rdm.client.api.tests;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.rdm.client.api.Project;
import com.ibm.rdm.client.api.ProjectServiceClient;
import com.ibm.rdm.client.api.Repository;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.fixture.IProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.fixture.ProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMProjectTemplates;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMWrapperResource;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplate;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplateApplicant;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.types.AttributeDefinition;
import com.ibm.rdm.fronting.server.common.types.AttributeType;
import com.ibm.rdm.fronting.server.common.types.ListItem;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public class ProjectTemplateServiceTest extends AcceptanceTestCase {

	
	/**
	 * Shared fixture that turns an asynchronous task status URL into the finished template URL and
	 * creates projects from a template title; it is built with null and this test.
	 */
	private final IProjectTemplateFixture projectTemplateFixture = new ProjectTemplateFixture(null,this);

	/**
	 * Exports requirement types and folders, but no requirements, from a fresh secondary project,
	 * then fetches the result and compares it with what was posted.
	 */
	public void testCreateProjectStarterTemplate() throws Exception
	{
		String projectArea = createSecondaryProject().getUrl(); 
		think();
		//Create object types and a bunch of folders
		RequirementServiceTest requirementServiceTest = new RequirementServiceTest();
		// Both predefined URLs are passed on so that the Feature object type created below
		// includes the primary text and artifact format definitions.
		String predefinedPrimaryTextUrl = requirementServiceTest.getPredefinedPrimaryTextUrl(projectArea);
		assertNotNull(predefinedPrimaryTextUrl);
		String artifactFormatURL = requirementServiceTest.getPredefinedArtifactFormatDefinitionUrl(projectArea);
		
		RestMethodObject rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		
		createDefaultTemplateObjectTypes(projectArea, requirementServiceTest, predefinedPrimaryTextUrl, artifactFormatURL);
		
		createDefaultTemplateFolders(projectArea);
		think();
		// The millisecond suffix keeps titles unique across runs, which matters because a title
		// lookup returns only the first template that matches.
		String title = "Agile Requirements Template_"+System.currentTimeMillis();
		String description = title;
		ProjectTemplate template = new ProjectTemplate();
		template.setProjectUrl(projectArea);
		// These properties select the content the export captures; only types and folders are
		// included here.
		template.addContent(new Property[]{RRMProjectTemplates.hasRequirementTypes, RRMProjectTemplates.hasFolders});
		template.setTitle(title);
		template.setDescription(description);
		
		String templateContents = template.getXmlString();
		String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		RestMethodObject restMethodObject = new RestMethodObject(); 
		// The request context is the main test project, while the project being exported is the
		// one given to setProjectUrl above.
		restMethodObject.setResourceContext(super.getProject());
		think();
		// Template creation is asynchronous: the call returns a status location, and the response
		// code recorded on restMethodObject must be 202.
		String projectTemplateStatus = ResourceServiceClient.createResource(projectTemplatesUrl, templateContents.getBytes(CharSet.Utf8.toString()), HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
		assertEquals(HttpURLConnection.HTTP_ACCEPTED, restMethodObject.getResponseCode());
		
		// Blocks until the server task ends and returns the URL of the created template, which the
		// GET below depends on.
		String projectTemplateUrl = projectTemplateFixture.waitUntilTaskTrackerComplete(projectTemplateStatus);
		think();
		byte[] resource = ResourceServiceClient.getResource(projectTemplateUrl, repository, restMethodObject);
		// The template is rebuilt from the fetched RDF bytes, with its URL set before
		// deserializing, so it can be checked against the template that was posted.
		ProjectTemplate templateWithImages = new ProjectTemplate();
		templateWithImages.setResourceURL(projectTemplateUrl);
		templateWithImages.deserialize(new ByteArrayInputStream(resource));
		verifyCreatedProjectTemplate(template, templateWithImages);
		System.out.println("Project Starter template:\n" + projectTemplateUrl+"\n"+templateWithImages.getArchive());
		String projectTemplateName = "project-starter";
		// Passes the fetched template and its archive to writeOutTemplates under the name
		// "project-starter".
		writeOutTemplates(templateWithImages, projectTemplateName);
	}
	
	/**
	 * Like the starter template test, but it also exports requirements: one Feature requirement is
	 * created and moved into the Requirements folder before export.
	 */
	public void testCreateCDClassicsTemplate() throws Exception
	{
		// given a created project, create some init content & a hierarchy of folders 
		String projectArea = createSecondaryProject().getUrl();
		
		RestMethodObject rmo = new RestMethodObject();
		think();
		//Create requirement and create a bunch of folders
		RequirementServiceTest requirementServiceTest = new RequirementServiceTest();
		String predefinedPrimaryTextUrl = requirementServiceTest.getPredefinedPrimaryTextUrl(projectArea);
		assertNotNull(predefinedPrimaryTextUrl);
		String artifactFormatURL = requirementServiceTest.getPredefinedArtifactFormatDefinitionUrl(projectArea);
		
		rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		
		Map<String,String> objectTypeMap = createDefaultTemplateObjectTypes(projectArea, requirementServiceTest, predefinedPrimaryTextUrl, artifactFormatURL);
		// The "Feature" key holds the object type URL returned by
		// createDefaultTemplateObjectTypes.
		String typeLocation = (String)objectTypeMap.get("Feature");
	
		String requirementName = "Feature 1";
		Model reqModel = requirementServiceTest.createExampleRequirementModel(typeLocation, requirementName, requirementName+" Description", "<div xmlns=\"http://www.w3.org/1999/xhtml\"><div><h3>Example Requirement</h3> Requirement 1 </div></div>", projectArea);
		// A 201 is expected; the requirement URL is queued on trackAndDelete.
		String reqLoc1 = requirementServiceTest.postRequirement(reqModel, projectArea,  HttpURLConnection.HTTP_CREATED);
		trackAndDelete.add(reqLoc1);
		
		Map<String,String> folderMap = createDefaultTemplateFolders(projectArea);
		String requirementsFolderName = "Requirements";
		// The "Requirements" key comes from createDefaultTemplateFolders, which maps each folder
		// name to its created location.
		String requirementsFolderLocation = (String)folderMap.get(requirementsFolderName);
		think();
		// Placing the requirement inside a folder means the export must keep the requirement
		// together with its folder placement.
		this.moveResourceToFolder(reqLoc1, requirementsFolderLocation, projectArea);
		
		// When I export the project as a template
		think();
		ProjectTemplate template = new ProjectTemplate();
		template.setProjectUrl(projectArea);
		template.addContent(new Property[]{RRMProjectTemplates.hasRequirementTypes, RRMProjectTemplates.hasRequirements, RRMProjectTemplates.hasFolders});
		
		String title = "CD Classics_"+System.currentTimeMillis();
		template.setTitle(title);
		String description = "Sample CD Classics Web Application";
		template.setDescription(description);
		
		String templateContents = template.getXmlString();
				
		String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		RestMethodObject restMethodObject = new RestMethodObject(); 
		restMethodObject.setResourceContext(super.getProject());
		think();
		String projectTemplateStatus = ResourceServiceClient.createResource(projectTemplatesUrl, templateContents.getBytes(CharSet.Utf8.toString()), HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
		assertEquals(HttpURLConnection.HTTP_ACCEPTED, restMethodObject.getResponseCode());
				
		String projectTemplateUrl = projectTemplateFixture.waitUntilTaskTrackerComplete(projectTemplateStatus);
		// Reads X-Last-Modified-XSD from the response to the create request, the last call made
		// with restMethodObject, and passes it to think.
		String lmx = (String)restMethodObject.getResponseHeaderAttributes().get("X-Last-Modified-XSD");
		think(lmx, false, repository);
		byte[] resource = ResourceServiceClient.getResource(projectTemplateUrl, repository, restMethodObject);
		ProjectTemplate templateWithImages = new ProjectTemplate();
		templateWithImages.setResourceURL(projectTemplateUrl);
		templateWithImages.deserialize(new ByteArrayInputStream(resource));
		verifyCreatedProjectTemplate(template, templateWithImages);
		System.out.println("CD Classics template:\n" + projectTemplateUrl+"\n"+templateWithImages.getArchive());
		String projectTemplateName = "cd-classics";
		
		writeOutTemplates(templateWithImages, projectTemplateName);			
		think();
	}
	
	/**
	 * Creates seven top-level folders, each with a null parent, plus an Images subfolder under
	 * Storyboards, and returns eight name-to-location entries. All the names differ, so no entry
	 * is overwritten.
	 */
	private Map<String, String> createDefaultTemplateFolders(String projectArea) throws Exception
	{
		Map<String, String> result = new HashMap<>();
		String folderName = "";
		String folderLocation = "";
		String[] defaultTemplateFolders = {"Features", "Glossaries","Processes","Requirements","Storyboards", "Supplementary", "Use Cases"};
		for(String folderN:defaultTemplateFolders)
		{
			folderName = folderN;
			folderLocation = this.createFolder(null, folderName, projectArea);
			result.put(folderName, folderLocation);
			// The subfolder is created right after its parent, while folderLocation still holds
			// the Storyboards location.
			if(folderName.equals("Storyboards"))
			{
				String subfoldername = "Images";
				String subfolderlocation = this.createFolder(folderLocation, subfoldername, projectArea);
				result.put(subfoldername, subfolderlocation);
			}
		}
		return result;
	}
	
	/**
	 * Creates the types in dependency order and returns their URLs under the keys PriorityType,
	 * Contact, Priority and Feature. The attribute type comes first because the Priority
	 * definition refers to its URL, and the definitions come before the Feature type because that
	 * type lists them.
	 */
	public Map<String, String> createDefaultTemplateObjectTypes(String projectArea, RequirementServiceTest requirementServiceTest, String predefinedPrimaryTextUrl, String artifactFormatURL) throws Exception
	{
		Map<String, String> result = new HashMap<>();
		String objectLocation = "";
		RestMethodObject rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		TypeServiceTest typeServiceTest = new TypeServiceTest();
		String attributeTypeName = "PriorityType";
		//create an attribute type 
		String aboutUrl = "http://emptyAboutUrlWorkaround";
		AttributeType attrType = new AttributeType();
		attrType.setUrl(aboutUrl);
		attrType.setTitle(attributeTypeName);
		attrType.setDescription("A list of predefined priority values");
		// The list is typed as xsd int, which the item values "1" to "4" below must fit.
		attrType.setValueType(XSD.xint);
		String[] priorityValues = {"1","2","3","4"};
		String[] priorityIdValues = {"Must_ID","Should_ID","Could_ID","Won't_ID"};
		String[] listTitles = {"Must","Should","Could","Won't"};
		
		// Parallel arrays read by the same index, so they must stay the same length; for example,
		// i=1 gives id Should_ID, title Should and value 2.
		for(int i=0; i<priorityValues.length; i++)
		{
			ListItem li = new ListItem();
			li.setId(priorityIdValues[i]);
			li.setTitle(listTitles[i]);
			li.setValue(priorityValues[i]);
			// Each item is added as a one-element array as soon as it is built.
			attrType.addListItems(new ListItem[]{li});
		}
	
		Model rdfmodel = attrType.getModel();
		String attributeTypeLocation = typeServiceTest.postType(rdfmodel, rmo);
		// Confirms that the posted resource is typed as an attribute type before its URL is used.
		typeServiceTest.assertType(attributeTypeLocation, RRMType.RmType.AttributeType.getResource().toString());
		result.put(attributeTypeName, attributeTypeLocation);
		this.trackAndDelete.add(attributeTypeLocation);
		
		// Looks up the project's sameAs type for XSD string, which serves as the value type of the
		// Contact definition.
		String stringSameAsTypeUrl = requirementServiceTest.getSameAsTypeUrl("http://www.w3.org/2001/XMLSchema#string", projectArea);
		// Each request gets a fresh RestMethodObject scoped to the project, so the response code
		// and headers from one call never show up as another's.
		rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		String attributeDefinitionLocation = typeServiceTest.createAttributeDefinition("Contact", stringSameAsTypeUrl, false, false, null, rmo);
		result.put("Contact", attributeDefinitionLocation);
		this.trackAndDelete.add(attributeDefinitionLocation);
		
		rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		// The default points at a list item by fragment: with the type at .../T1, the default
		// becomes .../T1#Should_ID, which is the Should item's id set above.
		String attrDefObjectLocation = typeServiceTest.createAttributeDefinition("Priority", attributeTypeLocation, false, false, new AttributeDefinition.DefaultValue(attributeTypeLocation+"#Should_ID",  null), rmo);
		result.put("Priority", attrDefObjectLocation);
		this.trackAndDelete.add(attrDefObjectLocation);
			
		//create the object type
		rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		String objectTypeName = "Feature";
		// Feature takes four definitions: Contact, Priority, and the two predefined URLs supplied
		// by the caller.
		objectLocation = typeServiceTest.createObjectType(objectTypeName, rmo, null, new String[]{attributeDefinitionLocation, attrDefObjectLocation, artifactFormatURL, predefinedPrimaryTextUrl});
		result.put(objectTypeName, objectLocation);
		this.trackAndDelete.add(objectLocation);
		
		think();
		
		return result;
	}
	
	/**
	 * Fetches a project template and returns its resource model.
	 */
	private Model getProjectTemplate(String projectTemplateUrl) throws Exception
	
	{	
		ProjectTemplate ptObject = getProjectTemplatePojo(projectTemplateUrl);
		return ptObject.getResourceModel();
	}
	/**
	 * Fetches a template with a new RestMethodObject that has no resource context and deserializes
	 * the bytes into a ProjectTemplate whose URL is already set.
	 */
	private ProjectTemplate getProjectTemplatePojo(String projectTemplateUrl) throws Exception
	
	{	
		ProjectTemplate ptObject = new ProjectTemplate();
		ptObject.setResourceURL(projectTemplateUrl);
		RestMethodObject rmo = new RestMethodObject();		
		byte[] bytespt = ResourceServiceClient.getResource(projectTemplateUrl, repository, rmo);
		ptObject.deserialize(new ByteArrayInputStream(bytespt));
		
		return ptObject;
	}
	
	/**
	 * Lists the URL of every template inside the repository's templates container, read from each
	 * result's "resource" binding; the list is empty when none match.
	 */
	private List<String> queryForProjectTemplates() throws Exception
	{
		
		RestMethodObject rmo = new RestMethodObject();		
		QueryResults rs = QueryServiceClient.query("rdf:type=<"+ RRMProjectTemplates.projectTemplateType + "> and dc:isPartOf=<" + this.repository.getProjectTemplatesUrl() + ">",null, null, this.repository, rmo);
		List<String> urls = new ArrayList<String>();
		for(Iterator<Result> it = rs.getResults().iterator(); it.hasNext();)
		{
			Result hit = it.next();
			String uri = hit.getBindingByName("resource").getUri();
			urls.add(uri);
		}
		
		return urls;
	}
	
	/**
	 * Queries for a project template by title.
	 * @param name the template title
	 * @return the template URL, or null if none is found
	 * @throws Exception
	 */
	public static String queryForProjectTemplate(String name) throws Exception
	{
		// Delegates to the two-argument overload using the shared repository field.
		return queryForProjectTemplate(repository,name);
	}
	/**
	 * Adds an exact title match, with the title placed between double quotes, to the type and
	 * container query. It returns the first hit's URL, or null when nothing matches.
	 */
	public static String queryForProjectTemplate(Repository repo, String name) throws Exception
	{
		
		RestMethodObject rmo = new RestMethodObject();		
		QueryResults rs = QueryServiceClient.query("rdf:type=<"+ RRMProjectTemplates.projectTemplateType + "> and dc:isPartOf=<" + repo.getProjectTemplatesUrl() + "> and dc:title=\""  + name +"\"",null, null, repo, rmo);
		String uri = null;
		for(Iterator<Result> it = rs.getResults().iterator(); it.hasNext();)
		{
			Result hit = it.next();
			 uri = hit.getBindingByName("resource").getUri();
			break;
		}
		
		return uri;
	}
	/**
	 * Counts the resources of the given type in the project's context; the caller supplies the
	 * RestMethodObject used for the query.
	 */
	private int countTypes(String projectArea, Resource type, RestMethodObject rmo)
	{
		QueryResults qr = QueryServiceClient.query("rdf:type=<" + type + "> and jazz:resourceContext=<"+projectArea+">", null, null, repository, rmo);
		int initialAttributeTypes = qr.getResults().size();
		return initialAttributeTypes;
	}
	
	/**
	 * Checks that a user outside of the originating project can find a project template.
	 * @throws Exception
	 */
	public void testGlobalAccessToProjectTemplates() throws Exception{
		
		// Starts as null and is assigned a project-scoped object before the create call.
		RestMethodObject rmo = null;
		Project p = createSecondaryProject();
		String projectArea = p.getUrl();
		
		// Timestamps give the folder, title and description values that are unique to this run.
		String folderName = String.valueOf(System.currentTimeMillis());
		String folderLocation = this.createFolder(null, folderName, projectArea);
		trackAndDelete.add(folderLocation);
		
		ProjectTemplate template = new ProjectTemplate();
		template.setProjectUrl(projectArea);
		
		
		template.addContent(new Property[]{RRMProjectTemplates.hasFolders});
		String title = String.valueOf(System.currentTimeMillis());
		
		template.setTitle(title);
		String description = String.valueOf(System.currentTimeMillis());;
		template.setDescription(description);
		
		String templateContents = template.getXmlString();
				
		String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		// The template is created through the main repository with the secondary project as
		// context.
		String projectTemplateStatus = ResourceServiceClient.createResource(projectTemplatesUrl, templateContents.getBytes(CharSet.Utf8.toString()), HttpContentTypes.RdfXml.getMimeType(), null, this.repository, rmo);
		assertEquals(HttpURLConnection.HTTP_ACCEPTED, rmo.getResponseCode());
		String projectTemplateUrl = projectTemplateFixture.waitUntilTaskTrackerComplete(projectTemplateStatus);
		trackAndDelete.add(projectTemplateUrl);
		
		//query for the project template as another user, and be sure to find it.
		think();
		
		// Searches by title through a second repository logged in as user1, who is not added to
		// the project in this test, so a hit shows the template is visible outside its project.
		Repository alternateRepository = getAlternateRepository("user1");
		String templateUrl = ProjectTemplateServiceTest.queryForProjectTemplate(alternateRepository, template.getTitle());
		assertNotNull("Expected that a user outside of project "+p.getName() + " could see template "+ template.getTitle(),templateUrl);
	}
	
	/**
	 * Adds user1 as a member of the project, then creates the template through user1's repository
	 * and expects 202 and a finished task.
	 */
	public void testNonAdminCanCreateProjectTemplate() throws Exception{
		RestMethodObject rmo = null;
		Project p = createSecondaryProject();
		String projectArea = p.getUrl();
		String folderName = String.valueOf(System.currentTimeMillis());
		String folderLocation = this.createFolder(null, folderName, projectArea);
		trackAndDelete.add(folderLocation);
		
		ProjectTemplate template = new ProjectTemplate();
		template.setProjectUrl(projectArea);
		template.addContent(new Property[]{RRMProjectTemplates.hasFolders});
		String title = String.valueOf(System.currentTimeMillis());
		
		template.setTitle(title);
		String description = String.valueOf(System.currentTimeMillis());;
		template.setDescription(description);
		
		String templateContents = template.getXmlString();
				
		String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		
		Repository alternateRepository = getAlternateRepository("user1");
		
		// Membership is granted before the post because user1 sends the request with this project
		// as its context.
		ProjectServiceClient.addMember(this.repository, p.getName(), "user1");
		String projectTemplateStatus = ResourceServiceClient.createResource(projectTemplatesUrl, templateContents.getBytes(CharSet.Utf8.toString()), HttpContentTypes.RdfXml.getMimeType(), null, alternateRepository, rmo);
		assertEquals(HttpURLConnection.HTTP_ACCEPTED, rmo.getResponseCode());
		String projectTemplateUrl = projectTemplateFixture.waitUntilTaskTrackerComplete(projectTemplateStatus);
		assertNotNull(projectTemplatesUrl);
		trackAndDelete.add(projectTemplateUrl);
	}
	
	public void testCreateProjectWithInvalidTemplateID() throws Exception{
		RestMethodObject rmo = new RestMethodObject();
		// Creating a project with BAD_TEMPLATE_ID as the template argument must fail with 400.
		ProjectServiceClient.createProject(ServerSetupTestCase.repository, "PROECT_NAME44", "Project summary","Project description", "RRSTemplateID", "BAD_TEMPLATE_ID", "en_US", rmo);
		Assert.assertEquals(HttpURLConnection.HTTP_BAD_REQUEST, rmo.getResponseCode());
	}
	

	/**
	 * Uploads an archive template if it is absent, creates a project from it, and checks that the
	 * project's single wrapper resource names a revision of the wrapped resource.
	 */
	public void testApplyProjectTemplateValidateRevisionParamExists() throws Exception
	{
		// given a project template, create a new project with this template,
		// then check that its wrapper resource points at a revision of the wrapped resource
		String primaryProjectURL = super.getProject();
		trackAndDelete.add(primaryProjectURL);
		think();
		
		RestMethodObject rmo = new RestMethodObject();
		rmo.setResourceContext(primaryProjectURL);
		new ProjectTemplateApplicant(primaryProjectURL);
		
		// The archive bytes come from a test data file and are posted as a multipart attachment.
		byte[] bytes = TestDataHelper.getByteArrayFromFile("data/SmallTemplateWithAFile.archive");
		Map<String, String> rh = new HashMap<>();
	
		// The request header carries the owning project URL, and the userMimeType parameter marks
		// the upload with the Jar MIME type.
		rh.put("net.galbenia.jfs.owning-context", super.getProject());
		Map<String, String> params = new HashMap<>();
		params.put("userMimeType", HttpContentTypes.Jar.getMimeType());
		// only upload the project template if it is not already there
		String projectTemplateUri = queryForProjectTemplate("SmallTemplateWithAFile");
		// The upload happens only when the title lookup returns null or blank; an existing
		// template is reused without checking any upload response.
		if(projectTemplateUri==null || projectTemplateUri.trim().length()<=0){
		
			RestResponse response = this.makeHttpPostRequestWithAttachement(repository.getProjectTemplatesUrl(), params, rh, "SmallTemplateWithAFile.archive" , bytes);
	
			// On upload, the new template URL is taken from the Location header, and 201 is
			// expected.
			projectTemplateUri = (String)response.getResponseHeaders().get("Location");
			 assertEquals(HttpURLConnection.HTTP_CREATED, response.getResponseCode());
			
			 assertNotNull(projectTemplateUri);	
		}
		trackAndDelete.add(projectTemplateUri);
		ProjectTemplate projectTemplate = this.getProjectTemplatePojo(projectTemplateUri);
		
		assertNotNull(projectTemplate);
		// The title must be non-trivial because it is the key used to create the project from this
		// template.
		assertTrue(projectTemplate.getTitle().length() > 1);
		
		// The project name is the test name plus a timestamp, which keeps it unique per run.
		String projectNewWithTemplateApplied = projectTemplateFixture.createProjectWithTemplate(this.getName() + " " + System.currentTimeMillis(), projectTemplate.getTitle());
		trackAndDelete.add(projectNewWithTemplateApplied);
		Assert.assertNotNull(projectNewWithTemplateApplied);
		think();
		
		rmo = new RestMethodObject();
		rmo.setResourceContext(projectNewWithTemplateApplied);
		// Exactly one wrapper resource is expected in the new project, which matches the archive's
		// single file.
		QueryResults qr = queryForWrapperResources(rmo, projectNewWithTemplateApplied);
		assertTrue(qr.getResults().size()==1);
		Result aResult = qr.getResults().get(0);
		String wrapperResourceURL  = aResult.getBindingByName("resource").getUri();
		//Get the revision URI of the wrapped resource
		rmo = new RestMethodObject();
		rmo.setResourceContext(projectNewWithTemplateApplied);
		// Fetches the wrapper resource and parses it as UTF-8 RDF to read its properties.
		InputStream htmlStream = ResourceServiceClient.getResourceAsStream(wrapperResourceURL, repository, rmo);
		Model aModel = RDFWriterUtil.deserializeModelFromUTF8Stream(htmlStream);
		
		Resource aResource = aModel.getResource(wrapperResourceURL);
		// The wrapped resource revision URI is read as the object of that property on the wrapper
		// resource.
		String url = aResource.getProperty(RRMWrapperResource.wrappedResourceRevisionURI).getObject().toString();
		
		// The test passes only when the URI contains the substring "revision=".
		Assert.assertTrue("Revision param is missing.", url.contains("revision="));
		trackAndDelete.add(projectNewWithTemplateApplied);
		
		
	}
}
