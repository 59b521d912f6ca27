/*
 * Acceptance tests that build requirement types, and in the second test also a requirement, a
 * folder and a tag, in one secondary project, capture them as a project template, then apply that
 * template to a fresh project and check that copies appear there. Each test creates source
 * content, creates the template and waits on its task tracker, reloads the template from the
 * server, and records baseline type counts in the target project. It then posts an applicant
 * document to the template URL, waits again, and queries the target by rdf:type and
 * jazz:resourceContext. The private matchers are chained: attribute types are matched by title,
 * definitions by their range among those types, and object types by their hasAttribute among those
 * definitions, so each needs the previous one's output.
 */
package com.ibm.rdm.client.api.tests;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.FolderServiceClient;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.TagServiceClient;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.fixture.IProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.fixture.ProjectTemplateFixture;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.folder.Folder;
import com.ibm.rdm.fronting.server.common.folder.Folders;
import com.ibm.rdm.fronting.server.common.jena.core.RRMLinkPreferences;
import com.ibm.rdm.fronting.server.common.jena.core.RRMProjectTemplates;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplate;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplateApplicant;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.tag.Scope;
import com.ibm.rdm.fronting.server.common.tag.Tag;
import com.ibm.rdm.fronting.server.common.tag.Tags;
import com.ibm.rdm.fronting.server.common.types.AttributeType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acceptance tests for project templates: templates are created from one project
 * and applied to another, and the applied content is checked.
 */
public class ProjectTemplateServiceTest extends AcceptanceTestCase {

	/**
	 * Shared by both tests: it creates a template from a project and blocks on task-tracker status
	 * URLs until the server task finishes.
	 */
	private final IProjectTemplateFixture projectTemplateFixture = new ProjectTemplateFixture(null, this);
			
	
	/**
	 * Tests that the RM Types (requirement attribute types, attribute
	 * definitions, object types) are extracted from a project and applied into
	 * another project, via a project template.
	 */
	public void testCreateProjectTemplateRequirementTypes() {

		
		// Any exception is printed and turned into fail() with its message, so the test reports a
		// failure; the second test declares throws Exception instead.
		try {
			
			// create a second end-to-end project
			final String projectArea = createSecondaryProject(). getUrl();
			
			think();
			
			// queryRmo carries no resource context and is reused for every query, while rmo is
			// rebuilt for each service call and scoped to the source project.
			RestMethodObject queryRmo = new RestMethodObject();
			RestMethodObject rmo = new RestMethodObject();
			rmo.setResourceContext(projectArea);
			final TypeServiceTest typeServiceTest = new TypeServiceTest();

			// create two attribute types
			final String type1 = typeServiceTest.createPrimitiveType(XSD.xstring, rmo);
			// The created type's Resource is kept because its title is the key
			// findMatchingAttrTypes uses to recognise the copy in the target project.
			final Resource type1Model = typeServiceTest.getType(type1).getResource(type1);

			// Every created URL is added to the inherited trackAndDelete list.
			this.trackAndDelete.add(type1);

			// Each create call gets its own RestMethodObject with the same source-project context.
			rmo = new RestMethodObject();
			rmo.setResourceContext(projectArea);
			final String definition1 = typeServiceTest.createAttributeDefinition(type1, rmo);
			typeServiceTest.getType(definition1).getResource(definition1);
			this.trackAndDelete.add(definition1);

			rmo = new RestMethodObject();
			rmo.setResourceContext(projectArea);
			
			// The enum type also uses xsd:string, which is why findMatchingAttrTypes can assert
			// that value type for both copies.
			final String type2 = typeServiceTest.createEnumType(XSD.xstring, rmo);
			final Resource type2Model = typeServiceTest.getType(type2).getResource(type2);
			this.trackAndDelete.add(type2);

			rmo = new RestMethodObject();
			rmo.setResourceContext(projectArea);
			final String definition2 = typeServiceTest.createAttributeDefinition(type2, rmo);
			typeServiceTest.getType(definition2).getResource(definition2);
			this.trackAndDelete.add(definition2);

			rmo = new RestMethodObject();
			rmo.setResourceContext(projectArea);
			// create a complex object type
			final String location = typeServiceTest.createObjectType(rmo, new String[]{definition1, definition2});
			// The object type references both definitions, so exactly one copied object type
			// should reference copied definitions later.
			this.trackAndDelete.add(location);

			// create a new project template for our first end-to-end project
			ProjectTemplate template = projectTemplateFixture.createProjectTemplate(projectArea, new Property[]{RRMProjectTemplates.hasRequirementTypes});
			// The URL of the created template is both the resource reloaded below and the endpoint
			// the applicant document is posted to.
			final String projectTemplateUrl = template.getResourceURL();
			

			// load the project template.
			byte[] xmlDoc = ResourceServiceClient.getResource(projectTemplateUrl, repository, rmo);
			// The server copy is deserialized into a separate ProjectTemplate so it can be checked
			// against the fixture's template.
			ProjectTemplate targetTemplate = new ProjectTemplate();
			targetTemplate.setResourceURL(projectTemplateUrl);
			targetTemplate.deserialize(new ByteArrayInputStream(xmlDoc));
			
			// Both the fixture's template and the reloaded server copy are passed to
			// verifyCreatedProjectTemplate.
			verifyCreatedProjectTemplate(template, targetTemplate);

			
			// create the project the template is applied to
			final String projectWithTemplateApplied = createSecondaryProject(). getUrl();
			
			
			// capture initial conditions in the target project
			think();
			// Baselines are taken before applying because the new project may already hold types;
			// later checks compare differences, e.g. a baseline of 5 attribute types means the
			// query must then return 7.
			int initialAttributeTypes2 = countTypes(projectWithTemplateApplied, RRMType.RmType.AttributeType.getResource(), queryRmo);
			int initialAttributeDefns2 = countTypes(projectWithTemplateApplied, RRMType.RmType.AttributeDefinition.getResource(), queryRmo);
			int initialObjectTypes2 = countTypes(projectWithTemplateApplied, RRMType.RmType.ObjectType.getResource(), queryRmo);
			
			// The applicant body names the target project; posting it to the template URL applies
			// the template there.
			ProjectTemplateApplicant applicator = new ProjectTemplateApplicant(projectWithTemplateApplied);
			rmo = new RestMethodObject();
			// The length passed to createResource is that of the UTF-8 byte array, not of the
			// string, so multibyte characters are counted correctly.
			final byte[] xmlString = applicator.getXmlString().getBytes(CharSet.Utf8.toString());
			String statusLocation = ResourceServiceClient.createResource(projectTemplateUrl,
					new ByteArrayInputStream(xmlString), xmlString.length, HttpContentTypes.RdfXml.getMimeType(), null,
					repository, rmo);

			// 202 means the apply runs asynchronously; the returned status location is what the
			// next wait polls.
			assertEquals(202, rmo.getResponseCode());
			assertNotNull(statusLocation);

			// Queries must not run until the apply task completes, or the copied types may not
			// exist yet.
			projectTemplateFixture.waitUntilTaskTrackerComplete(statusLocation);
			
			// now check that the new project template was applied in my second end-to-end project
			
			think();

			QueryResults queryResults = QueryServiceClient.query("rdf:type=<" + RRMType.RmType.AttributeType.getResource()
					+ "> and jazz:resourceContext=<" + projectWithTemplateApplied + ">", null, null, repository, queryRmo);

			// Exactly two new attribute types: the primitive and the enum type created above.
			assertEquals(2, queryResults.getResults().size() - initialAttributeTypes2);
						
			// Both reference titles must be found among the target's attribute types, proving the
			// new ones are copies and not unrelated types.
			List<String> attributeTypes = findMatchingAttrTypes(queryResults, typeServiceTest, type1Model, type2Model);	
			assertEquals(2, attributeTypes.size());
			
			queryResults = QueryServiceClient.query("rdf:type=<" + RRMType.RmType.AttributeDefinition.getResource()
					+ "> and jazz:resourceContext=<" + projectWithTemplateApplied + ">", null, null, repository, queryRmo);

			assertEquals(2, queryResults.getResults().size() - initialAttributeDefns2);

			// Only definitions whose range points at the copied attribute types count, which ties
			// the copied definitions to the copied types.
			List<String> attributeDefinitions = findMatchingAttrDefns(queryResults, typeServiceTest, attributeTypes);
			assertEquals(2, attributeDefinitions.size());

			queryResults = QueryServiceClient.query("rdf:type=<" + RRMType.RmType.ObjectType.getResource()
					+ "> and jazz:resourceContext=<" + projectWithTemplateApplied + ">", null, null, repository, queryRmo);

			assertEquals(1, queryResults.getResults().size() - initialObjectTypes2);
				
			// Only object types referencing a copied definition count, so predefined object types
			// in the target are ignored.
			List<String> requirementTypes = findMatchingReqTypes(queryResults, typeServiceTest, attributeDefinitions);

			assertEquals(1, requirementTypes.size());

			
		} catch (Exception e) {
			e.printStackTrace();
			fail(e.getMessage());
		}
	}
	
	/**
	 * Loads each result's type model from the server and keeps its URI if any hasAttribute value
	 * is in attributeDefinitions; an empty result set gives an empty list.
	 */
	private List<String> findMatchingReqTypes(QueryResults queryResults,
			TypeServiceTest typeServiceTest, List<String> attributeDefinitions) throws IOException {
		
		List<String> requirementTypes = new ArrayList<String>();		
		for(Result r : queryResults.getResults())
		{
			String uri = r.getBindingByName("resource").getUri();
			Model model = typeServiceTest.getType(uri);

			Resource type = model.getResource(uri);
			StmtIterator containsAttrStmts = type.listProperties(RRMType.hasAttribute);
			for(Statement s : containsAttrStmts.toList())
			{
				if(attributeDefinitions.contains(s.getObject().asNode().getURI()))
				{
					requirementTypes.add(uri);
					// The break keeps a type from being added more than once when it references
					// several matching definitions.
					break;
				}
			}
		}
		return requirementTypes;
	}

	/**
	 * For each queried definition, reads its single range value and keeps the definition's URI
	 * when that range is one of the given attribute-type URIs.
	 */
	private List<String> findMatchingAttrDefns(QueryResults queryResults,
			TypeServiceTest typeServiceTest, List<String> attributeTypes) throws IOException {
		
		List<String> attributeDefinitions = new ArrayList<String>();
		
		for(Result r : queryResults.getResults())
		{
			String uri = r.getBindingByName("resource").getUri();
			Model model = typeServiceTest.getType(uri);

			Resource type = model.getResource(uri);
			Statement attachedType = type.getProperty(RRMType.range);
			if(attributeTypes.contains(attachedType.getObject().asNode().getURI()))
			{
				attributeDefinitions.add(uri);
			}
		}
		return attributeDefinitions;
	}

	/**
	 * Compares each queried type's title literal with the title of every reference model; on a
	 * match it asserts the value type is xsd:string and records the URI. If two reference models
	 * shared a title, one URI would be recorded twice, so distinct titles are needed for the
	 * counts to hold.
	 */
	private List<String> findMatchingAttrTypes(QueryResults queryResults,
			TypeServiceTest typeServiceTest, Resource...typeModels) throws IOException {
		
		List<String> attributeTypes = new ArrayList<String>();
		
		for(Result r : queryResults.getResults())
		{
			String uri = r.getBindingByName("resource").getUri();
			Model model = typeServiceTest.getType(uri);

			Resource type = model.getResource(uri);
			Statement title = type.getProperty(RRMType.title);
			for(Resource typeModel : typeModels)
			{
				if(title.getLiteral().toString()
						.equals(typeModel.getProperty(RRMType.title).getLiteral().toString()))
				{
					Statement valueType = type.getProperty(RRMType.valueType);
					assertEquals(XSD.xstring.getURI(), valueType.getObject().asNode().getURI());
					attributeTypes.add(uri);
				}
			}
		}
		return attributeTypes;
	}
	
	/**
	 * Keeps a queried preference's URI if any canBeObjectOf or canBeSubjectOf value is in
	 * linkTypes. The two loops add independently, so a preference matching in both lists appears
	 * twice; each break only stops one loop.
	 */
	private List<String> findMatchingLinkPreferences(QueryResults queryResults,
			TypeServiceTest typeServiceTest, List<String> linkTypes) throws IOException {
		
		List<String> linkPreferences = new ArrayList<String>();
		
		for(Result r : queryResults.getResults())
		{
			String uri = r.getBindingByName("resource").getUri();
			Model model = typeServiceTest.getType(uri);

			Resource type = model.getResource(uri);
			
			StmtIterator canBeObjectOf = type.listProperties(RRMLinkPreferences.canBeObjectOf);
			for(Statement s : canBeObjectOf.toList())
			{
				if(linkTypes.contains(s.getObject().asNode().getURI()))
				{
					linkPreferences.add(uri);
					break;
				}
			}
			
			StmtIterator canBeSubjectOf = type.listProperties(RRMLinkPreferences.canBeSubjectOf);
			for(Statement s : canBeSubjectOf.toList())
			{
				if(linkTypes.contains(s.getObject().asNode().getURI()))
				{
					linkPreferences.add(uri);
					break;
				}
			}
			
		}
		return linkPreferences;
	}	
	
	
	/**
	 * Tests that requirements, folders, and tags are created and applied into a
	 * second project from a template in a first end-to-end project.
	 */
	public void testCreateProjectTemplateRequirementsWithTagsAndFolders() throws Exception {

		// Holds the source requirement at first and is later reassigned to the copied requirement
		// in the target project.
		String requirementUrl;
		
		// create a second end-to-end project
		final String projectArea = createSecondaryProject(). getUrl();
		
		think();

		RequirementServiceTest requirementServiceTest = new RequirementServiceTest();
		// The predefined primary-text and artifact-format definitions become attributes of the
		// object type, next to the user-defined one.
		final String predefinedPrimaryTextUrl = requirementServiceTest.getPredefinedPrimaryTextUrl(projectArea);
		assertNotNull(predefinedPrimaryTextUrl);
		
		String artifactFormatURL = requirementServiceTest.getPredefinedArtifactFormatDefinitionUrl(projectArea);

		// create a folder and a tag
		final String folderTitle = "dummy";
		// A root folder (null parent) whose title is later used to find the copied folder in the
		// target.
		final String folderUrl = createFolder(null, folderTitle, projectArea);
		this.trackAndDelete.add(folderUrl);
		
		final String tag1 = "dummy";
		// A public tag; only public tags are fetched from the target later, so the scope matters
		// for the final check.
		String tagUrl = createTag(tag1, tag1, Scope.PUBLIC, projectArea);
		this.trackAndDelete.add(tagUrl);
		
		think();
		
		RestMethodObject queryRmo = new RestMethodObject();
		RestMethodObject rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		final TypeServiceTest typeServiceTest = new TypeServiceTest();

		// create an attribute type
		final String type1 = typeServiceTest.createPrimitiveType(XSD.xstring, rmo);
		final Resource type1Model = typeServiceTest.getType(type1).getResource(type1);
		this.trackAndDelete.add(type1);

		rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		// The object type below needs this definition to exist first, so creation order is type,
		// definition, object type.
		final String definition1 = typeServiceTest.createAttributeDefinition(type1, rmo);
		this.trackAndDelete.add(definition1);
		
		rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		// create a complex object type
		final String location = typeServiceTest.createObjectType(rmo, new String[]{definition1, artifactFormatURL, predefinedPrimaryTextUrl});
		this.trackAndDelete.add(location);

		think();
		
		// The requirement is typed by the new object type and must be created with status 201.
		Model modelData = requirementServiceTest.createExampleArtifactTypeModel(location, requirementServiceTest.getPredefinedFormatRequirementTypeUrl(projectArea), projectArea);
		requirementUrl = requirementServiceTest.postRequirement(modelData, projectArea, 201);
		this.trackAndDelete.add(requirementUrl);

		think();
		
		rmo = new RestMethodObject();
		// query for artifacts of the predefined format
		QueryResults queryResults = QueryServiceClient.query(
				"rmTypes:ArtifactFormat=<" + requirementServiceTest.getPredefinedFormatRequirementTypeUrl(projectArea) + "> " +
				"and jazz:resourceContext=<" + projectArea + ">", null, null, repository, queryRmo);
	
		// move the requirement into the folder and group it with the tag.
		moveResourceToFolder(requirementUrl, folderUrl, projectArea);

		// Tagging uses a fresh RestMethodObject scoped to the source project.
		rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		
		tagResources(tagUrl, new String[]{requirementUrl}, rmo);
		
		// create a new project template for our first end-to-end project
		ProjectTemplate template = new ProjectTemplate();
		// Unlike the first test, the template is built here directly with four content kinds:
		// requirement types, requirements, folders and tags.
		template.setProjectUrl(projectArea);
		template.addContent(new Property[]{RRMProjectTemplates.hasRequirementTypes, RRMProjectTemplates.hasRequirements, RRMProjectTemplates.hasFolders, RRMProjectTemplates.hasTags});
		// Millisecond timestamps give the title and description values that differ from run to
		// run.
		String title = String.valueOf(System.currentTimeMillis());
		template.setTitle(title);
		String description = String.valueOf(System.currentTimeMillis());
		template.setDescription(description);
		
		final String templateContents = template.getXmlString();
		
		final String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		
		rmo = new RestMethodObject();
		// The create request is scoped to the main test project from getProject(), not to the
		// project being captured.
		rmo.setResourceContext(getProject());
		think();
		// Posting to the templates collection starts an asynchronous capture and returns a status
		// location, checked via the 202 code.
		final String projectTemplateStatus = ResourceServiceClient.createResource(
				projectTemplatesUrl, templateContents.getBytes(CharSet.Utf8.toString()), HttpContentTypes.RdfXml
						.getMimeType(), null, repository, rmo);
		assertEquals(202, rmo.getResponseCode());

		// The wait returns the created template's URL once the task completes; it is tracked and
		// then reloaded.
		final String	projectTemplateUrl = projectTemplateFixture.waitUntilTaskTrackerComplete(projectTemplateStatus);
		this.trackAndDelete.add(projectTemplateUrl);
		
		// load the project template.
		byte[] xmlDoc = ResourceServiceClient.getResource(projectTemplateUrl, repository, rmo);
		// The reloaded copy is compared with the locally built template through
		// verifyCreatedProjectTemplate.
		ProjectTemplate targetTemplate = new ProjectTemplate();
		targetTemplate.setResourceURL(projectTemplateUrl);
		targetTemplate.deserialize(new ByteArrayInputStream(xmlDoc));
		
		verifyCreatedProjectTemplate(template, targetTemplate);
		
		// create the project the template is applied to
		final String projectWithTemplateApplied = createSecondaryProject(). getUrl();
		
		// capture initial conditions in the target project
		think();
		// Baseline counts are taken inline by the same query used after applying, so the
		// differences are computed on the same basis.
		queryResults = QueryServiceClient.query("rdf:type=<" + RRMType.RmType.AttributeType.getResource()
				+ "> and jazz:resourceContext=<" + projectWithTemplateApplied + ">", null, null, repository, queryRmo);
		final int initialAttributeTypes2 = queryResults.getResults().size();
		
		queryResults = QueryServiceClient.query("rdf:type=<" + RRMType.RmType.AttributeDefinition.getResource()
				+ "> and jazz:resourceContext=<" + projectWithTemplateApplied + ">", null, null, repository, queryRmo);
		final int initialAttributeDefns2 = queryResults.getResults().size();
		
		queryResults = QueryServiceClient.query("rdf:type=<" + RRMType.RmType.ObjectType.getResource()
				+ "> and jazz:resourceContext=<" + projectWithTemplateApplied + ">", null, null, repository, queryRmo);
		final int initialObjectTypes2 = queryResults.getResults().size();
		
		// The applicant names the target project; it is posted to the template URL like in the
		// first test.
		ProjectTemplateApplicant applicator = new ProjectTemplateApplicant(projectWithTemplateApplied);
		
		rmo = new RestMethodObject();
		final byte[] xmlString = applicator.getXmlString().getBytes(CharSet.Utf8.toString());
		String statusLocation = ResourceServiceClient.createResource(projectTemplateUrl,
				new ByteArrayInputStream(xmlString), xmlString.length, HttpContentTypes.RdfXml.getMimeType(), null,
				repository, rmo);

		// 202 confirms the apply was accepted asynchronously before waiting on its status.
		assertEquals(202, rmo.getResponseCode());
		assertNotNull(statusLocation);

		projectTemplateFixture.waitUntilTaskTrackerComplete(statusLocation);

		// now check that the new project template was applied in my second end-to-end project
		// and that folders, tags, and requirements were created
		
		think();
		// A fixed 5-second sleep follows the task wait and think() before any copied content is
		// queried.
		Thread.sleep(5000);
		
		queryResults = QueryServiceClient.query("rdf:type=<" + RRMType.RmType.AttributeType.getResource()
				+ "> and jazz:resourceContext=<" + projectWithTemplateApplied + ">", null, null, repository, queryRmo);

		// Only one attribute type was created in this test, so exactly one new type is expected.
		assertEquals(1, queryResults.getResults().size() - initialAttributeTypes2);
					
		List<String> attributeTypes = findMatchingAttrTypes(queryResults, typeServiceTest, type1Model);	
		assertEquals(1, attributeTypes.size());
		
		queryResults = QueryServiceClient.query("rdf:type=<" + RRMType.RmType.AttributeDefinition.getResource()
				+ "> and jazz:resourceContext=<" + projectWithTemplateApplied + ">", null, null, repository, queryRmo);

		assertEquals(1, queryResults.getResults().size() - initialAttributeDefns2);

		List<String> attributeDefinitions = findMatchingAttrDefns(queryResults, typeServiceTest, attributeTypes);
		assertEquals(1, attributeDefinitions.size());

		queryResults = QueryServiceClient.query("rdf:type=<" + RRMType.RmType.ObjectType.getResource()
				+ "> and jazz:resourceContext=<" + projectWithTemplateApplied + ">", null, null, repository, queryRmo);

		assertEquals(1, queryResults.getResults().size() - initialObjectTypes2);
			
		List<String> requirementTypes = findMatchingReqTypes(queryResults, typeServiceTest, attributeDefinitions);

		assertEquals(1, requirementTypes.size());
		
		queryResults = queryForRequirements(queryRmo, projectWithTemplateApplied);
		
		// Requirements in the target are filtered to those whose type is one of the copied object
		// types; exactly one must remain.
		List<String> requirements = findMatchingReqs(queryResults, typeServiceTest, requirementTypes);
		assertEquals(1, requirements.size());
		
		requirementUrl = requirements.get(0);
		
		rmo = new RestMethodObject();
		// The copied requirement's full model is fetched so its type and attribute values can be
		// inspected.
		Model model = BaseJenaServiceClient.getModel(requirementUrl, repository, rmo);
		Resource req = model.getResource(requirementUrl);
		
		// The requirement must point at the copied object type in the target, not at the source
		// project's type.
		String reqTypeUri =req.getProperty(RRMRequirements.ofType).getObject().asNode().getURI();
		assertTrue(requirementTypes.contains(reqTypeUri));
		
		// Walks hasAttrVal to hasAttrDef and stops at the first attribute value whose definition
		// is a copied one; null means none was found.
		String attrDefUri = null;
		StmtIterator hasAttrValStmts = req.listProperties(RRMRequirements.hasAttrVal);
		for(Statement s : hasAttrValStmts.toList())
		{
			Resource attrVal = s.getResource();
			StmtIterator hasAttrDefStmts = attrVal.listProperties(RRMRequirements.hasAttrDef);
			for(Statement s2 : hasAttrDefStmts.toList())
			{
				String attrDefUri2 = s2.getObject().asNode().getURI();
				if(attributeDefinitions.contains(attrDefUri2))
				{
					attrDefUri = attrDefUri2;
					break;
				}
			}
			// The inner break only leaves the inner loop, so this check ends the outer loop once a
			// match is found.
			if(attrDefUri != null)
				break;
		}
		
		assertNotNull(attrDefUri);

		// now query for folders
		rmo = new RestMethodObject();
		Folders folders = FolderServiceClient.getFolders(projectWithTemplateApplied, repository, rmo);
	
		// Exactly two folders are expected in the target, and one of them must carry the source
		// folder's title.
		assertEquals(2, folders.getFolder().size());
		
		String verifyFolderUrl = null;
		
		// If several folders had that title, the last one seen would be kept.
		for(Folder f : folders.getFolder())
		{
			if(folderTitle.equals(f.getTitle()))
			{
				verifyFolderUrl = f.getAbout();
			}
		}
		
		assertNotNull(verifyFolderUrl);
		
		// now query for tags
		rmo = new RestMethodObject();
		Tags tags = TagServiceClient.getAllPublicTags(projectWithTemplateApplied, repository, rmo);
	
		// Exactly one public tag is expected, so the first entry is taken as the copy.
		assertEquals(1, tags.getTag().size());
		
		String verifyTagUrl = ((Tag) tags.getTag().get(0)).getAbout();
				
		// now make sure the requirement that we found before is parented to the copied folder
		rmo = new RestMethodObject();
		// The describe result of the copied requirement carries its parent folder and tag entries.
		DescribeResult result = QueryServiceClient.describeResource(requirementUrl, repository, rmo);
		
		// The parent must be the copied folder in the target, not the source folder.
		assertEquals(verifyFolderUrl, result.getFirstDescribeEntry("parent").getValue());
	
		// now make sure the requirement that we found before is also tagged
		assertEquals(verifyTagUrl, result.getFirstDescribeEntry("tag").getValue());
		
	}

	/**
	 * Creates an enum type and renames it by prefixing its title with "New". It appends an entry
	 * titled "Tertius" using the first value from getListValues, then writes the model back with
	 * putType. The project URL is read from a request-header attribute of rmo, so rmo must already
	 * carry the owning context.
	 */
	private String createEnumType(TypeServiceTest typeService, RestMethodObject rmo) throws Exception {
		
		// enumerated value
		String type2 = typeService.createEnumType(XSD.xstring, rmo);
		Model model = typeService.getType(type2);
		
		Resource type2Resource = model.getResource(type2);
		
		// modify the enum type
		Statement prop = type2Resource.getProperty(RRMType.title);
		String def = "New"+prop.getObject();
	    prop.changeObject(def);
		
		Statement enums = type2Resource.getProperty(RRMType.enumEntries);
		Seq seq = enums.getSeq();

		// add another enum value to this type
		String[] params = typeService.getListValues(XSD.xstring, 2);
		
		Resource newItem = model.createResource(String.valueOf(type2) + "#" + "second")
				 .addProperty(RDF.type, RRMType.enumEntry)
				 .addProperty(RRMType.title, "Tertius")
				 .addProperty(RDF.value, params[0], AttributeType.getXSDDatatype(XSD.xstring));
		
		// The new entry takes the next sequence index: with two existing entries it becomes
		// rdf:_3.
		model.add(seq, RDF.li(seq.size() + 1), newItem);
		
		// now update the attribute type
		String projectUrl = (String) rmo.getRequestHeaderAttributes().get("net.galbenia.jfs.owning-context");

		typeService.putType(type2, model, projectUrl);
		return type2;
	}
	

}
