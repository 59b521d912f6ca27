/*
 * Acceptance tests that drive the project template service over REST. They create templates from a
 * secondary project and read them back, try updates that must be refused, delete templates, and
 * apply a named template to new, non-empty, older, deleted and non-existent projects. Creating and
 * applying a template are asynchronous: the POST must answer 202 with a status location, and the
 * fixture polls that location until it yields the template URL. Each REST call leaves its response
 * code in the RestMethodObject it was given, so most steps build a fresh one before the call and
 * assert on it afterwards. writeOutTemplates saves a template's XML and archive bytes under
 * data/output as reusable test data.
 */
package com.ibm.rdm.client.api.tests;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.FolderServiceClient;
import com.ibm.rdm.client.api.ProjectServiceClient;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.fixture.IProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.fixture.ProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.requirements.RequirementFixture;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.folder.Folders;
import com.ibm.rdm.fronting.server.common.jena.core.RRMProjectTemplates;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplate;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplateApplicant;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;

public class ProjectTemplateServiceTest extends AcceptanceTestCase {
	
	/**
	 * A single fixture serves every test in this instance. Here it is used only to poll
	 * task-tracker status locations until the asynchronous job finishes.
	 */
	private final IProjectTemplateFixture projectTemplateFixture = new ProjectTemplateFixture(null, this);
	
	/**
	 * This test validates that we cannot update
	 * project template contents of a template
	 */
	public void testUpdateProjectTemplateWithInvalidContents() throws Exception {
		RestMethodObject restMethodObject = null;
		// The secondary project is the source the template captures. The POST itself runs in the
		// context of the primary project, getProject(), set a few lines below.
		String projectArea = createSecondaryProject().getUrl();
		
		/*
		 * Create a default project template for
		 * a secondary project
		 */
		ProjectTemplate template = new ProjectTemplate();
		template.setProjectUrl(projectArea);
		// These content properties choose which parts of the source project go into the template.
		// The delete test below passes only hasFolders.
		template.addContent(new Property[]{RRMProjectTemplates.hasFolders,
				RRMProjectTemplates.hasRequirementTypes}	);
		
		// Timestamp strings make title and description distinct from earlier runs, so the
		// read-back check compares against values no older template shares. The two calls may
		// return the same millisecond.
		String title = String.valueOf(System.currentTimeMillis());
		template.setTitle(title);
		String description = String.valueOf(System.currentTimeMillis());
		template.setDescription(description);
		
		String templateContents = template.getXmlString();
		String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(getProject());
		
		think();
		
		String projectTemplateStatus = 
			ResourceServiceClient.createResource(projectTemplatesUrl, 
				templateContents.getBytes(CharSet.Utf8.toString()), 
				HttpContentTypes.RdfXml.getMimeType(),
				null, repository, restMethodObject);
		// 202 Accepted means the job was only queued. The string returned by createResource is
		// therefore a status location, not the template itself.
		assertEquals(202, restMethodObject.getResponseCode());
		
		// Ping the project template status until it is completed
		String templateUrl = projectTemplateFixture.
			waitUntilTaskTrackerComplete(projectTemplateStatus);
		// The finished template URL goes into trackAndDelete along with the other resources this
		// test creates.
		trackAndDelete.add(templateUrl);
		
		byte[] resource = ResourceServiceClient.getResource(templateUrl, repository,
				restMethodObject);
		ProjectTemplate targetTemplate = new ProjectTemplate();
		targetTemplate.setResourceURL(templateUrl);
		// The fetched RDF/XML is parsed into a second ProjectTemplate so
		// verifyCreatedProjectTemplate can compare it with the one that was posted.
		targetTemplate.deserialize(new ByteArrayInputStream(resource));
		
		verifyCreatedProjectTemplate(template, targetTemplate);
		
		Model model = targetTemplate.getResourceModel();
		Resource templateResource = model.getResource(templateUrl);
		// A defaultValue of "3" is added to the template resource in the model taken from the
		// stored template. Writing this altered model back is the forbidden content change.
		templateResource.addProperty(RRMType.defaultValue, "3");
		
		restMethodObject = new RestMethodObject();
		BaseJenaServiceClient.updateModel(repository, restMethodObject, templateUrl,
				HttpContentTypes.RdfXml.getMimeType(), model);
		// 403 shows that a stored template's contents cannot be edited through a model update.
		assertEquals(403, restMethodObject.getResponseCode());
		
	}

	/**
	 * This test validates that we cannot update
	 * the type information of a project template.
	 */
	public void testUpdateProjectTemplateWithIncorrectType() throws Exception {
		RestMethodObject restMethodObject = null;
		String projectArea = createSecondaryProject().getUrl();
		
		/*
		 * Create a default project template for
		 * a secondary project
		 */
		ProjectTemplate template = new ProjectTemplate();
		template.setProjectUrl(projectArea);
		template.addContent(new Property[]{RRMProjectTemplates.hasFolders,
				RRMProjectTemplates.hasRequirementTypes}	);
		
		String title = String.valueOf(System.currentTimeMillis());
		template.setTitle(title);
		String description = String.valueOf(System.currentTimeMillis());
		template.setDescription(description);
		
		String templateContents = template.getXmlString();
		String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(getProject());
		
		think();
		
		String projectTemplateStatus = 
			ResourceServiceClient.createResource(projectTemplatesUrl, 
				templateContents.getBytes(CharSet.Utf8.toString()), 
				HttpContentTypes.RdfXml.getMimeType(),
				null, repository, restMethodObject);
		assertEquals(202, restMethodObject.getResponseCode());
		
		// Ping the project template status until it is completed
		String templateUrl = projectTemplateFixture.
			waitUntilTaskTrackerComplete(projectTemplateStatus);
		trackAndDelete.add(templateUrl);
		
		byte[] resource = ResourceServiceClient.getResource(templateUrl, repository,
				restMethodObject);
		ProjectTemplate targetTemplate = new ProjectTemplate();
		targetTemplate.setResourceURL(templateUrl);
		targetTemplate.deserialize(new ByteArrayInputStream(resource));
		verifyCreatedProjectTemplate(template, targetTemplate);
		
		// String.replace is literal and replaces every match. Each occurrence of ProjectTemplate
		// in the XML becomes ProjectTemplate1, which changes the declared type of the resource.
		templateContents = targetTemplate.getXmlString().
			replace("ProjectTemplate", "ProjectTemplate1");
		
		ResourceServiceClient.updateResource(templateUrl, 
			templateContents.getBytes(),HttpContentTypes.RdfXml.getMimeType(), 
		    "*", repository, restMethodObject);
		// Changing the type through a resource update must also be refused with 403.
		assertEquals(403, restMethodObject.getResponseCode());
	}
	
	/**
	 * Verifies that when a user attempts to delete a project template it:
	 * - Returns 200 OK when successful
	 * - The template is deleted by issuing a GET with the template url 
	 *   which returns 410
	 * - The archive is deleted by issuing a GET with the archive url,
	 *   which returns 410
	 */
	public void testDeleteProjectTemplate() throws Exception {
		RestMethodObject restMethodObject = null;
		String projectArea = createSecondaryProject().getUrl();
		
		/*
		 * Create a default project template for
		 * a secondary project
		 */
		ProjectTemplate template = new ProjectTemplate();
		template.setProjectUrl(projectArea);
		// Folders alone are enough here, because this test only checks deletion of the template
		// and its archive.
		template.addContent(new Property[]{RRMProjectTemplates.hasFolders}	);
		
		String title = String.valueOf(System.currentTimeMillis());
		template.setTitle(title);
		String description = String.valueOf(System.currentTimeMillis());
		template.setDescription(description);
		
		String templateContents = template.getXmlString();
		String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(getProject());
		
		think();
		
		String projectTemplateStatus = 
			ResourceServiceClient.createResource(projectTemplatesUrl, 
				templateContents.getBytes(CharSet.Utf8.toString()), 
				HttpContentTypes.RdfXml.getMimeType(),
				null, repository, restMethodObject);
		assertEquals(202, restMethodObject.getResponseCode());
		
		// Ping the project template status until it is completed
		String projectTemplateUrl = projectTemplateFixture.
			waitUntilTaskTrackerComplete(projectTemplateStatus);
		
		restMethodObject = new RestMethodObject();
		byte[] resource = ResourceServiceClient.getResource(projectTemplateUrl, repository,
				restMethodObject);
		ProjectTemplate targetTemplate = new ProjectTemplate();
		targetTemplate.setResourceURL(projectTemplateUrl);
		targetTemplate.deserialize(new ByteArrayInputStream(resource));
		
		// The archive URI must be read before the delete. Once the template is gone, its GET
		// returns 410 and the archive link can no longer be looked up.
		String archiveUri = targetTemplate.getArchive();
		
		// attempt to delete template
		restMethodObject = new RestMethodObject();
		ResourceServiceClient.deleteResource(projectTemplateUrl, repository, restMethodObject);
		// The delete is synchronous and answers 200, unlike creation, which answers 202.
		assertEquals(200, restMethodObject.getResponseCode());
		
		// ensure template is deleted
		restMethodObject = new RestMethodObject();
		ResourceServiceClient.getResource(projectTemplateUrl, repository,
				restMethodObject);
		// 410 Gone, rather than a not-found code, is the expected sign of a deleted template.
		assertEquals(410, restMethodObject.getResponseCode());
		
		// ensure archive is deleted
		restMethodObject = new RestMethodObject();
		ResourceServiceClient.getResource(archiveUri, repository,
				restMethodObject);
		// Deleting the template must take its archive with it.
		assertEquals(410, restMethodObject.getResponseCode());
	
	}
	//----------------------------------------------------------------
	// project template application tests
    /**
	 * Verifies that applying a project template to a new project adds
	 * the template's folders, attribute types, attribute definitions and
	 * requirement types.
	 */
	public void testApplyProjectTemplate() throws Exception {
		
		String projectUrl = createSecondaryProject().getUrl();
		think();
		
		RestMethodObject restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(projectUrl);
		// The counts before the template is applied are kept, so the later checks measure only
		// what the template adds. For example, a project starting with N attribute types must end
		// with N+4.
		int initAttrType = countTypes(projectUrl, RRMType.RmType.AttributeType.getResource(), restMethodObject);
		int initAttrDefn = countTypes(projectUrl, RRMType.RmType.AttributeDefinition.getResource(), restMethodObject);
		int initReqType = countTypes(projectUrl, RRMType.RmType.ObjectType.getResource(), restMethodObject);
		
		ProjectTemplateApplicant applicant = new ProjectTemplateApplicant(projectUrl);
		
		// The template is looked up by title. Its URL is the POST target for applying it, and the
		// body is a ProjectTemplateApplicant naming the project that receives the content.
		String projectStarterTemplate = queryForProjectTemplate("Agile Requirements Template");
		assertNotNull(projectStarterTemplate);
		restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(projectUrl);
		byte[] bytes = applicant.getXmlString().getBytes(CharSet.Utf8.toString());
		String statusLocation = ResourceServiceClient.createResource(
				projectStarterTemplate, new ByteArrayInputStream(bytes),
				bytes.length, HttpContentTypes.RdfXml
						.getMimeType(), null, repository, restMethodObject);
		
		assertNotNull(statusLocation);
		assertEquals(202, restMethodObject.getResponseCode());
		// Folders and types are read only after the apply task has finished, so the checks see the
		// final state.
		projectTemplateFixture.waitUntilTaskTrackerComplete(statusLocation);
		think();
		
		restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(projectUrl);
		Folders folders = FolderServiceClient.getFolders(projectUrl, repository, restMethodObject);
	
		// The folder check is an absolute count of 5, unlike the type checks below, which are
		// differences from the starting counts.
		assertEquals(5, folders.getFolder().size());
		
		RestMethodObject rmo = new RestMethodObject();
		// The template must add exactly 4 attribute types, 6 attribute definitions and 11
		// requirement types.
		assertEquals(4, countTypes(projectUrl, RRMType.RmType.AttributeType.getResource(), rmo) - initAttrType);			
			
		assertEquals(6, countTypes(projectUrl, RRMType.RmType.AttributeDefinition.getResource(), rmo) - initAttrDefn);
		assertEquals(11, countTypes(projectUrl, RRMType.RmType.ObjectType.getResource(), rmo) - initReqType);
	}
	
	/**
	 * Tests that once a project has content added, the project template
	 * cannot be applied.
	 */
	public void testApplyProjectTemplateToNonEmptyProject() throws Exception {
		
		String projectUrl = createSecondaryProject().getUrl();
		
		ProjectTemplateApplicant applicant = new ProjectTemplateApplicant(projectUrl);
		
		String projectStarterTemplate = queryForProjectTemplate("Agile Requirements Template");
		assertNotNull(projectStarterTemplate);
		RestMethodObject restMethodObject = new RestMethodObject();
		byte[] bytes = applicant.getXmlString().getBytes(CharSet.Utf8.toString());
		String statusLocation = ResourceServiceClient.createResource(
				projectStarterTemplate, new ByteArrayInputStream(bytes),
				bytes.length, HttpContentTypes.RdfXml
						.getMimeType(), null, repository, restMethodObject);
		
		assertEquals(202, restMethodObject.getResponseCode());
		assertNotNull(statusLocation);
		// The first application to the empty project must finish before content is added. Only
		// then does the second attempt test the non-empty case.
		projectTemplateFixture.waitUntilTaskTrackerComplete(statusLocation);
		
		RequirementFixture requirementsFixture = new RequirementFixture(this);
		requirementsFixture.setRepository(repository);
		// A single example requirement is enough to make the project non-empty.
		requirementsFixture.createExampleRequirement("test1", projectUrl);
		
		think();
		
		RestMethodObject restMethodObject2 = new RestMethodObject();
		applicant.getXmlString().getBytes(CharSet.Utf8.toString());
		// The same applicant bytes built for the first POST are sent again. Only the project's
		// state has changed between the two requests.
		ResourceServiceClient.createResource(
				projectStarterTemplate, new ByteArrayInputStream(bytes),
				bytes.length, HttpContentTypes.RdfXml
						.getMimeType(), null, repository, restMethodObject2);
		// 400 shows the server refuses to apply a template once the project holds content.
		assertEquals(400, restMethodObject2.getResponseCode());
	}
	

	/**
	 * Verifies that when a project created prior to the fronting server is assigned
	 * a fronting server based template, an error is returned. 
	 */
	public void testApplyProjectTemplateToOldProject() throws Exception {
		String projectUrl = createSecondaryProject().getUrl();
		
		// RequirementServiceTest is created directly, only to reuse its helpers for predefined
		// URLs and for building and posting requirements.
		RequirementServiceTest requirementServiceTest = new RequirementServiceTest();
		
		think();
		
		String predefinedPrimaryTextUrl = 
			requirementServiceTest.getPredefinedPrimaryTextUrl(projectUrl);
		assertNotNull(predefinedPrimaryTextUrl);
		String artifactFormatURL = 
			requirementServiceTest.getPredefinedArtifactFormatDefinitionUrl(projectUrl);
		
		// The returned map is keyed by object type name and holds type URLs. The "Feature" entry
		// below supplies the type for the example requirement.
		Map<String, String> objectTypes = createDefaultTemplateObjectTypes(
				projectUrl, requirementServiceTest, predefinedPrimaryTextUrl,
				artifactFormatURL);
		
		String typeLocation = objectTypes.get("Feature");
		String requirementName = "Feature 1";
		Model reqModel = requirementServiceTest.createExampleRequirementModel(
				typeLocation, requirementName,
				"Feature 1 Description",
				"<div xmlns=\"http://www.w3.org/1999/xhtml\"><div><h3>Example Requirement</h3> Requirement 1 </div></div>",
				projectUrl);
		
		// postRequirement is told to expect 201 for the requirement POST. The requirement's
		// location is kept so it can be tracked.
		String requirementLocation = requirementServiceTest.postRequirement(reqModel, projectUrl, 201);
		trackAndDelete.add(requirementLocation);
		
		think();
		
		ProjectTemplateApplicant applicant = new ProjectTemplateApplicant(projectUrl);
		
		String projectStarterTemplate = queryForProjectTemplate("Agile Requirements Template");
		assertNotNull(projectStarterTemplate);
		RestMethodObject restMethodObject = new RestMethodObject();
		byte[] bytes = applicant.getXmlString().getBytes(CharSet.Utf8.toString());
		ResourceServiceClient.createResource(
				projectStarterTemplate, new ByteArrayInputStream(bytes),
				bytes.length, HttpContentTypes.RdfXml
						.getMimeType(), null, repository, restMethodObject);
		// The project now holds types and a requirement created without a template, so applying
		// the template must fail with 400.
		assertEquals(400, restMethodObject.getResponseCode());
	}
	
	/**
	 * Verifies that when a project is deleted, applying a project template
	 * to it returns an error 
	 */
	public void testApplyProjectTemplateToArchivedProject() throws Exception {
		String projectUrl = createSecondaryProject().getUrl();
		
		think();
		
		// Delete project
		RestMethodObject restMethodObject = new RestMethodObject();
		// The project is deleted first, and deletion must answer 200.
		ProjectServiceClient.deleteProject(projectUrl, repository, restMethodObject);
		assertEquals(200, restMethodObject.getResponseCode());
		
		think();
		
		RRCRestClient restClient = new RRCRestClient();
		RestResponse restResponse = restClient.performHead(repository, projectUrl);
		// A HEAD on the deleted project still answers 200, so the URL still resolves. The 400
		// expected below therefore comes from the project's deleted state, not from an unknown
		// URL.
		assertEquals(200, restResponse.getResponseCode());
		
		// apply project template
		ProjectTemplateApplicant applicant = new ProjectTemplateApplicant(projectUrl);
		
		String projectStarterTemplate = queryForProjectTemplate("Agile Requirements Template");
		assertNotNull(projectStarterTemplate);
		restMethodObject = new RestMethodObject();
		byte[] bytes = applicant.getXmlString().getBytes(CharSet.Utf8.toString());
		ResourceServiceClient.createResource(
				projectStarterTemplate, new ByteArrayInputStream(bytes),
				bytes.length, HttpContentTypes.RdfXml
						.getMimeType(), null, repository, restMethodObject);
		
		assertEquals(400, restMethodObject.getResponseCode());
	}
	
	/**
	 * Verifies that applying a project template to a non-existent
	 * project url returns an error and no status location
	 */
	public void testApplyProjectTemplateWithInvalidProject() throws Exception {
		
		String projectUrl = createSecondaryProject().getUrl();
		// A suffix is appended to a real project URL to get one with a valid shape that names no
		// project.
		projectUrl += "NON_EXISTENT_PROJ_URL";
		ProjectTemplateApplicant applicant = new ProjectTemplateApplicant(projectUrl);
		
		String projectStarterTemplate = queryForProjectTemplate("Agile Requirements Template");
		assertNotNull(projectStarterTemplate);
		RestMethodObject restMethodObject = new RestMethodObject();
		byte[] bytes = applicant.getXmlString().getBytes(CharSet.Utf8.toString());
		String statusLocation = ResourceServiceClient.createResource(
				projectStarterTemplate, new ByteArrayInputStream(bytes),
				bytes.length, HttpContentTypes.RdfXml
						.getMimeType(), null, repository, restMethodObject);
		assertEquals(400, restMethodObject.getResponseCode());
		// The POST must fail with 400, and no status location may come back, because no task
		// should have been started.
		assertNull(statusLocation);
	}

	/**
	 * Builds requirement types in a fresh project and captures only those into a template titled
	 * Base_ followed by the current milliseconds. It then writes the template out as
	 * data/output/base.xml and data/output/base.archive through writeOutTemplates.
	 */
	public void testCreateBaseTemplate() throws Exception {
		String projectArea = createSecondaryProject().getUrl();
		
		RestMethodObject restMethodObject = new RestMethodObject();
		think();
		
		RequirementServiceTest requirementServiceTest = new RequirementServiceTest();
		String predefinedPrimaryTextUrl = 
			requirementServiceTest.getPredefinedPrimaryTextUrl(projectArea);
		assertNotNull(predefinedPrimaryTextUrl);
		
		String artifactFormatURL = 
			requirementServiceTest.getPredefinedArtifactFormatDefinitionUrl(projectArea);
		restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(projectArea);
		
		// The returned type map is not needed here. The call is made only so the project holds the
		// object types the template will capture.
		createDefaultTemplateObjectTypes(projectArea, requirementServiceTest,
				predefinedPrimaryTextUrl, artifactFormatURL);
		/*
		 * Create a default project template for
		 * a secondary project
		 */
		think();
		
		ProjectTemplate template = new ProjectTemplate();
		template.setProjectUrl(projectArea);
		// Only requirement types are captured, so the base template carries no folders or
		// requirements.
		template.addContent(new Property[] { RRMProjectTemplates.hasRequirementTypes});

		String title = "Base_" + System.currentTimeMillis();
		template.setTitle(title);
		String description = title;
		template.setDescription(description);

		String templateContents = template.getXmlString();
		String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(getProject());

		think();

		String projectTemplateStatus = ResourceServiceClient.createResource(
				projectTemplatesUrl, templateContents
						.getBytes(CharSet.Utf8.toString()),
				HttpContentTypes.RdfXml.getMimeType(), null, repository,
				restMethodObject);
		assertEquals(202, restMethodObject
				.getResponseCode());

		// Ping the project template status until it is completed
		String projectTemplateUrl = projectTemplateFixture
				.waitUntilTaskTrackerComplete(projectTemplateStatus);
		byte[] resource = ResourceServiceClient.getResource(projectTemplateUrl,
				repository, restMethodObject);
		ProjectTemplate targetTemplate = new ProjectTemplate();
		targetTemplate.setResourceURL(projectTemplateUrl);
		targetTemplate.deserialize(new ByteArrayInputStream(resource));
		
		think();
		verifyCreatedProjectTemplate(template, targetTemplate);
				
		// The template URL and the archive URL are printed so a developer can find the server-side
		// resources that back the written files.
		System.out.println("Base template:\n" + projectTemplateUrl + "\n" + targetTemplate.getArchive());
		String projectTemplateName = "base";
		writeOutTemplates(targetTemplate,projectTemplateName);
		
	}
	
	/**
	 * This test is a 'utility' to make it easier to create test data based on existing projects.
	 * 
	 * Note that this method is conditionalized to return early. Set createIt to true
	 * to run it.
	 */
	public void test_Utility_CreateTemplateFromProject() throws Exception {
		
		boolean createIt = false;
		
		if (!createIt) {
			return;
		}
		
		// The project area URL is fixed and must exist on the target server for the utility to
		// work.
		String projectArea = "https://localhost:9443/jazz/process/project-areas/_ANYqcnfREd-mYaEK7Ck6IA";
		
		think();
		think();
		ProjectTemplate template = new ProjectTemplate();
		template.setProjectUrl(projectArea);
		// This utility captures requirements and folders as well as requirement types, unlike the
		// tests above.
		template.addContent(new Property[] { RRMProjectTemplates.hasRequirementTypes, 
											 RRMProjectTemplates.hasRequirements, 
											 RRMProjectTemplates.hasFolders });

		// Date.toString() puts spaces and colons into the title. The title is also used as the
		// base of the output file names below.
		String title = "Test" + new Date().toString();
		template.setTitle(title);
		String description = title;
		template.setDescription(description);

		String templateContents = template.getXmlString();
		String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		RestMethodObject restMethodObject = new RestMethodObject();
		
		think();

		String projectTemplateStatus = ResourceServiceClient.createResource(
				projectTemplatesUrl, templateContents
						.getBytes(CharSet.Utf8.toString()),
				HttpContentTypes.RdfXml.getMimeType(), null, repository,
				restMethodObject);
		assertEquals(202, restMethodObject
				.getResponseCode());

		// Ping the project template status until it is completed
		String projectTemplateUrl = projectTemplateFixture
				.waitUntilTaskTrackerComplete(projectTemplateStatus);
		byte[] resource = ResourceServiceClient.getResource(projectTemplateUrl,
				repository, restMethodObject);
		ProjectTemplate targetTemplate = new ProjectTemplate();
		targetTemplate.setResourceURL(projectTemplateUrl);
		targetTemplate.deserialize(new ByteArrayInputStream(resource));
		
		think();
		verifyCreatedProjectTemplate(template, targetTemplate);
				
		System.out.println("Base template:\n" + projectTemplateUrl + "\n" + targetTemplate.getArchive());
		String projectTemplateName = title;
		writeOutTemplates(targetTemplate,projectTemplateName);
		
		restMethodObject = new RestMethodObject();
		// After export, the source project area is deleted. A run therefore uses up the project it
		// copies.
		ProjectServiceClient.deleteProject(projectArea, repository, restMethodObject);
		
	}
	/**
	 * @param targetTemplate the ProjectTemplate to write
	 * @param projectTemplateName the file name to write the template object to.
	 * @throws IOException if there is an issue writing to the file
	 * @throws UnsupportedEncodingException if UTF-8 encoding is not supported
	 */
	public void writeOutTemplates(ProjectTemplate targetTemplate,
			String projectTemplateName) throws IOException,
			UnsupportedEncodingException {
		// The archive is fetched with a project-context RestMethodObject and must answer 200, or
		// nothing is written.
		RestMethodObject rmo = createProjectContextRMO();
		byte[] archiveBytes = null;
		archiveBytes = 
			ResourceServiceClient.getResource(targetTemplate.getArchive(), repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		// This must follow the archive fetch, because it replaces the archive URL with a relative
		// file name. Afterwards getArchive no longer points at the server, and the written XML
		// names the sibling archive file instead.
		targetTemplate.setArchive(projectTemplateName + ".archive");
		// With projectTemplateName "base", the XML goes to data/output/base.xml and the archive
		// bytes to data/output/base.archive. The XML is encoded as UTF-8.
		TestDataHelper.writeByteArrayToFile(
				targetTemplate.getXmlString().getBytes("UTF-8"),
				"data/output/" + projectTemplateName + ".xml");
		System.out.println("Writing file to: data/output/" + projectTemplateName + ".xml");
		TestDataHelper.writeByteArrayToFile(
				archiveBytes,
				"data/output/" + projectTemplateName + ".archive");
		System.out.println("Writing file to: data/output/" + projectTemplateName + ".archive");
	}
}
