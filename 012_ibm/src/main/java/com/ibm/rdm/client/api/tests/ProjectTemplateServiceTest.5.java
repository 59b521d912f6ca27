/*
 * Acceptance tests for project templates, each run against a live repository. Each test builds
 * content in a fresh project, POSTs a template description to the repository's templates
 * collection and waits on the returned task tracker for the new template's URL. It then reads the
 * template back and compares it field by field with what was sent. Next it applies the template to
 * another new project by POSTing an applicant document to the template URL itself, and queries
 * that project for the copied content. Every created resource URL goes into the inherited
 * trackAndDelete list, and every request uses the inherited repository.
 */
package com.ibm.rdm.client.api.tests;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.FolderServiceClient;
import com.ibm.rdm.client.api.Project;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.ViewServiceClient;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.fixture.IProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.fixture.ProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.util.ProjectTypeSystemBuilder;
import com.ibm.rdm.client.api.tests.util.TestProjectTypeSystem;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.folder.Folder;
import com.ibm.rdm.fronting.server.common.folder.Folders;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMProjectTemplates;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplate;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplateApplicant;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.QueryResultsParser;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.types.AttributeDefinition;
import com.ibm.rdm.fronting.server.common.util.RdfXmlConv;
import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.common.views.ViewNs;
import com.ibm.rdm.rql.expr.RqlQuery;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProjectTemplateServiceTest extends AcceptanceTestCase {

	/**
	 * Shared by all tests. waitUntilTaskTrackerComplete polls a status location until the server's
	 * asynchronous task ends and returns the URL it produced; the template URL is taken from its
	 * result after the creation POST.
	 */
	private final IProjectTemplateFixture projectTemplateFixture = new ProjectTemplateFixture(null, this);
	
	/**
	 * Builds a custom requirement type with a string attribute and an enum attribute. It creates
	 * one requirement of that type, changes both attribute values, and saves the type and the
	 * requirement into a template. After applying the template to a second project, it checks that
	 * the copied requirement belongs to that project and keeps both changed values.
	 */
	public void testCreateProjectTemplateWithRequirementEnum() throws Exception
	{
		// Create a project
		String projectArea = createSecondaryProject().getUrl();
		think();

		// create a requirement type with a string attribute and an enum attribute
		TypeServiceTest typeService = new TypeServiceTest();
		RequirementServiceTest reqTest = new RequirementServiceTest();
		think();
		// These two predefined definitions are attached to the new object type at the
		// createObjectType call together with the two definitions created here.
		String predefinedPrimaryTextUrl = reqTest.getPredefinedPrimaryTextUrl(projectArea);
		assertNotNull(predefinedPrimaryTextUrl);
		String artifactFormatDefinitionURL = reqTest.getPredefinedArtifactFormatDefinitionUrl(projectArea);
		// create two attribute definitions
		RestMethodObject rmo = createProjectContextRMO();
		rmo.setResourceContext(projectArea);
		String type1 = typeService.createPrimitiveType(XSD.xstring, rmo);
		think();
		// Each request gets a fresh RestMethodObject scoped to the project, so the response code
		// read later belongs only to the call that used it.
		rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		String definition1 = typeService.createAttributeDefinition(type1, rmo);
		think();
		rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		String type2 = createEnumType(typeService, rmo);
		think();
		rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		// The default value is the enum type URL plus "#first", so enum literals are addressed as
		// type URL plus fragment; the update below switches it to "#second".
		String definition2 = typeService.createAttributeDefinition(type2, true, false, new AttributeDefinition.DefaultValue(type2+"#first", null), rmo);
		think();
		rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		String typeLocation = typeService.createObjectType(rmo, new String[] {definition1, definition2, predefinedPrimaryTextUrl, artifactFormatDefinitionURL });
		think();

		// The example model combines the new object type with the project's predefined format
		// requirement type, and postRequirement expects a 201 Created response.
		Model model = reqTest.createExampleArtifactTypeModel(typeLocation, reqTest.getPredefinedFormatRequirementTypeUrl(projectArea), projectArea);
		String requirementLocation = reqTest.postRequirement(model, projectArea, 201);
		think();

		// Re-reading the posted requirement gives a model with the server's current statements,
		// which the two attribute updates then edit in place.
		model = BaseJenaServiceClient.getModel(requirementLocation, repository, rmo);
		Resource resource = model.getResource(requirementLocation);
		String newValue1 = "ChangeVal";
		reqTest.updateAttributeValue(model, resource, definition1, newValue1);
		// Only the fragment is kept separately, because after the template is applied the enum
		// value is matched by suffix rather than by full URI.
		String newValue2b = "#second";
		String newValue2 = type2+newValue2b;
		reqTest.updateAttributeValue(model, resource, definition2, newValue2);
		think();
		rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);

		// System properties are stripped using the project's type system before the PUT, and the
		// server must answer 200 for the updated values to be the ones captured in the template.
		TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, projectArea);
		model = RequirementServiceTest.removeSystemPropertiesInOrderToUpdate(model, requirementLocation, typeSystem);
		BaseJenaServiceClient.updateModel(repository, rmo, requirementLocation, HttpContentTypes.RdfXml.getMimeType(), model);
		assertEquals(200, rmo.getResponseCode());
		think();

		ProjectTemplate template = new ProjectTemplate();
		template.setProjectUrl(projectArea);
		// Only requirement types and requirements are captured, so the applied project should
		// receive the custom type and exactly one requirement of the predefined format type.
		template.addContent(new Property[] {RRMProjectTemplates.hasRequirementTypes, RRMProjectTemplates.hasRequirements});
		// Title and description are millisecond timestamps so each run creates a distinct
		// template; verifyCreatedProjectTemplate later compares them with the read-back copy.
		String title = String.valueOf(System.currentTimeMillis());
		template.setTitle(title);
		String description = String.valueOf(System.currentTimeMillis());
		template.setDescription(description);
		String templateContents = template.getXmlString();
		String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		RestMethodObject restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(getProject());
		think();
		
		// The POST answers 202 Accepted with a status location rather than the template itself;
		// the template URL is known only once the task tracker completes.
		String projectTemplateStatus = ResourceServiceClient.createResource(projectTemplatesUrl, templateContents.getBytes(CharSet.Utf8.toString()), HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
		assertEquals(202, restMethodObject.getResponseCode());
		String projectTemplateUrl = projectTemplateFixture.waitUntilTaskTrackerComplete(projectTemplateStatus);
		trackAndDelete.add(projectTemplateUrl);

		// The template is fetched and deserialized into a new object with its resource URL set
		// first, so the comparison uses what the server stored, including the archive.
		byte[] resource1 = ResourceServiceClient.getResource(projectTemplateUrl, repository, restMethodObject);
		ProjectTemplate targetTemplate = new ProjectTemplate();
		targetTemplate.setResourceURL(projectTemplateUrl);
		targetTemplate.deserialize(new ByteArrayInputStream(resource1));

		verifyCreatedProjectTemplate(template, targetTemplate);
		
		String projectWithTemplateApplied = createSecondaryProject().getUrl();
		reqTest.getPredefinedArtifactFormatDefinitionUrl(projectWithTemplateApplied);
		think();
			
		ProjectTemplateApplicant applicant = new ProjectTemplateApplicant(projectWithTemplateApplied);
		
		restMethodObject = new RestMethodObject();		
		byte[] bytes = applicant.getXmlString().getBytes(CharSet.Utf8.toString());
		// Applying a template is a POST of the applicant document, which names the target project,
		// to the template's own URL; it is also asynchronous and returns 202 with a status
		// location.
		String statusLocation = ResourceServiceClient.createResource(projectTemplateUrl, new ByteArrayInputStream(bytes), bytes.length, HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
		assertEquals(202, restMethodObject.getResponseCode());
		
		assertNotNull(statusLocation);
		
		projectTemplateFixture.waitUntilTaskTrackerComplete(statusLocation);
		think();
		
		// A fixed five-second wait follows tracker completion before the new project's content is
		// queried.
		Thread.sleep(5000);

		// validate

		rmo = new RestMethodObject();
		// Exactly one result is expected: the single requirement copied from the source project.
		QueryResults queryResults = queryForRequirements(rmo, projectWithTemplateApplied);
		assertEquals(1, queryResults.getResults().size());
		
		// The "resource" binding holds the URI of the copied requirement, which is then described
		// to inspect its property values.
		String requirement = queryResults.getResults().get(0).getBindingByName("resource").getUri();
		
		Map<String, DescribeResult> describeResource = QueryServiceClient.describeResource(requirement, null, true, repository, restMethodObject);
		DescribeResult describeResult = describeResource.get(requirement);

		boolean attrValue = false;
		String enumValue = null;
		String processArea = null;
		// Scans every describe entry: the "processArea" entry gives the owning project, an entry
		// equal to "ChangeVal" proves the string attribute survived, and one ending in "#second"
		// proves the enum value survived. A variable stays null or false when no entry matches, so
		// the asserts below fail.
		for(DescribeEntry entry : describeResult.getDescribeEntryList())
		{
			if(entry.getName().equals("processArea"))
				processArea = entry.getValue();
			
			if(entry.getValue().equals("ChangeVal"))
				attrValue = true;
			else if(entry.getValue().endsWith(newValue2b))
				enumValue = entry.getValue();
		}

		// Compared without regard to case, so the check accepts a project URL in either letter
		// case.
		assertTrue(processArea.equalsIgnoreCase(projectWithTemplateApplied));
		assertTrue(attrValue);
		assertTrue(enumValue.endsWith(newValue2b));
		
		think();
	}

	/**
	 * Reads the type document into an RRM-initialised model and returns the URI of its
	 * matchingProperty resource, failing the test if the type has none.
	 */
	private String getMatchingProperty(String typeUrl) throws Exception {
		
		InputStream inputStream = getResource(typeUrl);
		Model model = RRMModel.initialiseRRMModel();
		model = model.read(inputStream, typeUrl);
		
		Resource resource = model.getResource(typeUrl);
		assertTrue(resource.hasProperty(RRMType.matchingProperty));
		return resource.getPropertyResourceValue(RRMType.matchingProperty).getURI().toString();
	}
	
	/**
	 * Verify that the resource populated in the TargetTemplate matches whats submitted
	 */
	public void verifyCreatedProjectTemplate(ProjectTemplate sourceTemplate, ProjectTemplate targetTemplate) {
		
		// Verify title
		assertFalse ("Title verify fail", (sourceTemplate.getTitle() == null && targetTemplate.getTitle() != null) ||
										    (!sourceTemplate.getTitle().equals(targetTemplate.getTitle())));
		
		// Verify description
		assertFalse ("Description verify fail", (sourceTemplate.getDescription() == null && targetTemplate.getDescription() != null) ||
												(!sourceTemplate.getDescription().equals(targetTemplate.getDescription())));
		
		// Verify resource content
		assertFalse ("Archive verify fail", targetTemplate.getArchive() == null);
		
		// Verify project
		assertFalse ("Project verify fail", (sourceTemplate.getProjectUrl() == null && targetTemplate.getProjectUrl() != null ) ||
											   (!sourceTemplate.getProjectUrl().equals(targetTemplate.getProjectUrl())));
		
		// Verify terms of contents selections
		assertFalse("Contents verify fail", sourceTemplate.getContents().size() != targetTemplate.getContents().size() ||
				!sourceTemplate.getContents().containsAll(targetTemplate.getContents()));
	}

	/**
	 * Builds an RQL-style filter on artifact format and project. With format F and project P the
	 * query is "rmTypes:ArtifactFormat=<F> and jazz:resourceContext=<P>", sent with no extra query
	 * options.
	 */
	private QueryResults queryForRequirements(RestMethodObject rmo, String projectArea) {
		RequirementServiceTest test = new RequirementServiceTest();
		String predefinedFormatRequirementTypeUrl = test.getPredefinedFormatRequirementTypeUrl(projectArea);
		String query = "rmTypes:ArtifactFormat=<"+predefinedFormatRequirementTypeUrl+"> "+
		               "and jazz:resourceContext=<"+projectArea+">";
		QueryResults queryResults = QueryServiceClient.query(query, null, null, repository, rmo);
		return queryResults;
	}

	/**
	 * Same query shape as queryForRequirements, but filtered on the predefined wrapper format type
	 * instead of the requirement format type.
	 */
	private QueryResults queryForWrapperResources(RestMethodObject rmo, String projectArea) {
		RequirementServiceTest test = new RequirementServiceTest();
		String predefinedFormatWrapperTypeUrl = test.getPredefinedFormatWrapperTypeUrl(projectArea);
		String query = "rmTypes:ArtifactFormat=<"+predefinedFormatWrapperTypeUrl+"> "+
		               "and jazz:resourceContext=<"+projectArea+">";
		QueryResults queryResults = QueryServiceClient.query(query, null, null, repository, rmo);
		return queryResults;
	}

	/**
	 * Keeps the URIs of query results that have an ofType statement pointing at one of the given
	 * requirement types, preserving the query's result order.
	 */
	private List<String> findMatchingReqs(QueryResults queryResults, TypeServiceTest typeServiceTest, List<String> requirementTypes) throws IOException {
		List<String> requirements = new ArrayList<String>();
		nextResult:
		for(Result result : queryResults.getResults())
		{
			String uri = result.getBindingByName("resource").getUri();
			// Each result is fetched separately through the type service so its ofType statements
			// can be listed.
			Model rdfModel = typeServiceTest.getType(uri);
			Resource attributeType = rdfModel.getResource(uri);
			StmtIterator listProperties = attributeType.listProperties(RRMRequirements.ofType);
			for(Statement statement : listProperties.toList())
			{
				if(requirementTypes.contains(statement.getObject().asNode().getURI()))
				{
					requirements.add(uri);
					// The labelled continue moves on to the next result after the first matching
					// ofType statement, so a URI is added at most once even when several of its
					// types are listed.
					continue nextResult;
				}
			}
		}
		return requirements;
	}
	
	/**
	 * Create a folder, save and apply the template, and validate the results.
	 */
	public void testCreateProjectTemplateFolders() {
		
		// Any exception prints its stack trace and fails the test with its message, so a failure
		// in any step ends the test without the cleanup delete below.
		try {
			// Create a project
			Project initialProject = createSecondaryProject();
			String projectArea = initialProject.getUrl();
			
			// Create folder
			String folderName = String.valueOf(System.currentTimeMillis());
			// The folder is named with a timestamp and created with a null parent; after the
			// template is applied, its copy is expected to have this name as title and description
			// and the root folder as parent.
			String folder = createFolder(null, folderName, projectArea);
			trackAndDelete.add(folder);
			
			// POST
			ProjectTemplate template = new ProjectTemplate();
			template.setProjectUrl(projectArea);
			// Only folders are captured in this template.
			template.addContent(new Property[] {RRMProjectTemplates.hasFolders});
			String title = String.valueOf(System.currentTimeMillis());
			template.setTitle(title);
			String description = String.valueOf(System.currentTimeMillis());
			template.setDescription(description);
			String templateContents = template.getXmlString();
			String projectTemplatesUrl = repository.getProjectTemplatesUrl();
			RestMethodObject restMethodObject = new RestMethodObject();
			restMethodObject.setResourceContext(projectArea);

			think();
			
			String projectTemplateStatus = ResourceServiceClient.createResource(projectTemplatesUrl, templateContents.getBytes(CharSet.Utf8.toString()), HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
			assertEquals(202, restMethodObject.getResponseCode());
			String projectTemplateUrl = projectTemplateFixture.waitUntilTaskTrackerComplete(projectTemplateStatus);		
			trackAndDelete.add(projectTemplateUrl);

			// GET to verify
			byte[] resource1 = ResourceServiceClient.getResource(projectTemplateUrl, repository, restMethodObject);
			ProjectTemplate targetTemplate = new ProjectTemplate();
			targetTemplate.setResourceURL(projectTemplateUrl);
			targetTemplate.deserialize(new ByteArrayInputStream(resource1));
			verifyCreatedProjectTemplate(template, targetTemplate);
			
			// Delete initial project
			deleteProject(initialProject);
			
			// Create another project
			Project newProject = createSecondaryProject();
			String newProjectArea = newProject.getUrl();
			
			// Build ProjectTemplateApplicant
			ProjectTemplateApplicant applicant = new ProjectTemplateApplicant(newProjectArea);
			
			// POST ProjectTemplateApplicant
			restMethodObject = new RestMethodObject();
			restMethodObject.setResourceContext(newProjectArea);
			byte[] bytes = applicant.getXmlString().getBytes(CharSet.Utf8.toString());
			String statusLocation = ResourceServiceClient.createResource(projectTemplateUrl, new ByteArrayInputStream(bytes), bytes.length, HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
			assertEquals(202, restMethodObject.getResponseCode());
			assertNotNull(statusLocation);
			projectTemplateFixture.waitUntilTaskTrackerComplete(statusLocation);

			think();
			
			System.out.println("wait another 5s");
			Thread.sleep(5000);

			// Validate
			restMethodObject = new RestMethodObject();
			restMethodObject.setResourceContext(newProjectArea);
			Folders folders = FolderServiceClient.getFolders(newProjectArea, repository, restMethodObject);
			// Two folders are expected in the new project: its root folder and the one copied from
			// the template.
			assertEquals(2, folders.getFolder().size()); // Root folder + one created
			String rootFolder = getRootFolder(repository, newProjectArea);
			Folder newFolder = null;
			// Takes the first folder whose URI differs from the root folder's; with exactly two
			// folders present, that is the copied one.
			for (Folder folder2 : folders.getFolder()) {
				if (!folder2.getAbout().equals(rootFolder))
				{
					newFolder =  folder2;
					break;
				}
			}
			
			assertNotNull(newFolder);
			trackAndDelete.add(newFolder.getAbout());
			assertEquals(folderName, newFolder.getTitle());
			assertEquals(folderName, newFolder.getDescription());
			// endsWith, not equals, because the parent reference may hold only a trailing part of
			// the root folder's full URI.
			assertTrue(rootFolder.endsWith(newFolder.getParent().getResource()));
			
			think();
			// Delete project template
			restMethodObject = new RestMethodObject();
			// The template is deleted explicitly and must return 200, even though its URL is also
			// in trackAndDelete.
			ResourceServiceClient.deleteResource(projectTemplateUrl, repository, restMethodObject);
			assertEquals(200, restMethodObject.getResponseCode());
			
		} catch (Exception e) {
			e.printStackTrace();
			fail(e.getMessage());
		} 
	}
	
	/**
	 * Test that when a project template is applied to a different project
	 * then public views which exist and match the filters of the template
	 * are applied to the different project.
	 */
	public void testCreateProjectTemplateViews(){
		// Like the other tests, any exception becomes a test failure with the exception's message.
		try{
			String projectArea = createSecondaryProject().getUrl();

			// The grid view writes into its own Jena model, so after the setters below the model
			// is serialized to RDF/XML as the request body.
			GridView gridView = new GridView();
			Model viewModel = gridView.getModel();
			ViewNs.setPrefixes(viewModel);

			gridView.setTitle("Grid view 1");
			gridView.setDescription("This is a test grid view for templates..");
			gridView.setOfType("GridView");
			
			//scope at this point is public
			gridView.setScope("public");
			
			// A minimal row query is parsed against the same model, so the view has a valid query
			// to store.
			RqlQuery rowQueryExpr = RqlQuery.parse(viewModel,"select R1 where");
			gridView.setRowQuery(rowQueryExpr);
			
			String viewContent = RdfXmlConv.getInstance().fromModel(viewModel);

			// Create a new public view
			RestMethodObject rmo = createProjectContextRMO(projectArea);
			// The request-type header is sent as "private" on every view request here, including
			// the public view; only the scope field of the content differs between the two posts.
			rmo.getRequestHeaderAttributes().put("DoorsRP-Request-Type", "private");
			ViewServiceClient.post(repository, rmo, "application/rdf+xml", viewContent);
			assertEquals(201, rmo.getResponseCode());
			// The Location response header gives the URL of the created view, which is tracked for
			// deletion.
			String location = (String)rmo.getResponseHeaderAttributes().get("Location"); 
			trackAndDelete.add(location);
			
			//modify the scope of the view to private and add it
			gridView.setScope("private");
			String viewContentPrivate = RdfXmlConv.getInstance().fromModel(viewModel);

			rmo = createProjectContextRMO(projectArea);
			rmo.getRequestHeaderAttributes().put("DoorsRP-Request-Type", "private");
			ViewServiceClient.post(repository, rmo, "application/rdf+xml", viewContentPrivate);
			assertEquals(201, rmo.getResponseCode());
			
			String locationPrivate = (String)rmo.getResponseHeaderAttributes().get("Location"); 
			trackAndDelete.add(locationPrivate);
			
			think();
						
			// Fill out project template
			ProjectTemplate template = new ProjectTemplate();
			template.setProjectUrl(projectArea);
			// All seven content kinds are captured, including views, so the applied project should
			// get the views that the template copies.
			template.addContent(new Property[] {RRMProjectTemplates.hasRequirementTypes,
												RRMProjectTemplates.hasRequirements,
												RRMProjectTemplates.hasFolders,
												RRMProjectTemplates.hasTags,
												RRMProjectTemplates.hasLinks,
												RRMProjectTemplates.hasLinkTypes,
												RRMProjectTemplates.hasViews});
			
			String title = String.valueOf(System.currentTimeMillis());
			template.setTitle(title);
			String description = String.valueOf(System.currentTimeMillis());
			template.setDescription(description);
			String templateContents = template.getXmlString();
			String projectTemplatesUrl = repository.getProjectTemplatesUrl();
			RestMethodObject restMethodObject = new RestMethodObject();
			// This test, like the requirement test, creates the template in the context of the
			// base project, not the source project.
			restMethodObject.setResourceContext(getProject());

			think();
			
			// Do POST to create project template
			String projectTemplateStatus = ResourceServiceClient.createResource(projectTemplatesUrl, templateContents.getBytes(CharSet.Utf8.toString()), HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
			assertEquals(202, restMethodObject.getResponseCode());
			String projectTemplateUrl = projectTemplateFixture.waitUntilTaskTrackerComplete(projectTemplateStatus);		
			trackAndDelete.add(projectTemplateUrl);

			// Do GET to verify creation
			byte[] resource1 = ResourceServiceClient.getResource(projectTemplateUrl, repository, restMethodObject);
			ProjectTemplate targetTemplate = new ProjectTemplate();
			targetTemplate.setResourceURL(projectTemplateUrl);
			targetTemplate.deserialize(new ByteArrayInputStream(resource1));			
			verifyCreatedProjectTemplate(template, targetTemplate);
			
			// Create another project
			String newProjectArea = createSecondaryProject().getUrl();
			
			// Build ProjectTemplateApplicant
			ProjectTemplateApplicant applicant = new ProjectTemplateApplicant(newProjectArea);
			
			// POST ProjectTemplateApplicant
			restMethodObject = new RestMethodObject();
			restMethodObject.setResourceContext(getProject());
			byte[] bytes = applicant.getXmlString().getBytes(CharSet.Utf8.toString());
			String statusLocation2 = ResourceServiceClient.createResource(projectTemplateUrl, new ByteArrayInputStream(bytes), bytes.length, HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
			assertEquals(202, restMethodObject.getResponseCode());
			assertNotNull(statusLocation2);
			projectTemplateFixture.waitUntilTaskTrackerComplete(statusLocation2);

			think();
			
			System.out.println("wait another 5s");
			Thread.sleep(5000);

			// Validate: query the views of the new project
			RestMethodObject restMethodObj = createProjectContextRMO(newProjectArea);
			restMethodObj.getRequestHeaderAttributes().put("DoorsRP-Request-Type", "private");
			
			// The new project's views are queried with no filters; exactly one view with scope
			// "public" is expected, so of the two views posted only the public one is copied.
			RestResponse query = ViewServiceClient.query(repository, restMethodObj, null, null);
			QueryResultsParser parser = new QueryResultsParser(query.getStream());
			QueryResults results = parser.getQueryResults();			
			assertEquals(1, results.getResults().size());
			// The scope comes back as a literal binding named "scope" in the first query result.
			String scope = results.getResults().get(0).getBindingByName("scope").getLiteral().getContent();
			assertEquals("public", scope);
		}
		catch (Exception e){
			e.printStackTrace();
			fail(e.getMessage());
		}
	}
	
}
