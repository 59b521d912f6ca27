package com.ibm.rdm.client.api.tests;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.tests.fixture.IProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.fixture.ProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.util.ProjectTypeSystemBuilder;
import com.ibm.rdm.client.api.tests.util.TestProjectTypeSystem;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.OSLCModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMProjectTemplates;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Tests that create project templates and check the templates' contents, including
 * the archive they produce, for removed links and altered object types.
 */
public class ProjectTemplateServiceTest extends AcceptanceTestCase
{
	/** Fixture used to wait until a project template creation task is complete. */
	private final IProjectTemplateFixture  projectTemplateFixture = new ProjectTemplateFixture(null, this);
	
	/**
	 * Assert that the RRMType.WellKnownLinkType.External link type is no 
	 * longer advertised in the project's type system.
	 * @throws Exception
	 */
	public void testExternalLinkTypeRemoved() throws Exception {

		String projectArea = createSecondaryProject().getUrl();
		think();
		
		TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder
				.buildProjectTypeSystem(repository, projectArea);

		Resource externalLinkTypeResource = typeSystem
				.getWellKnownType(RRMType.WellKnownLinkType.External);
		// A null result means the type system no longer advertises the External link type, which
		// is what this test requires.
		assertNull(externalLinkTypeResource);
	}

	/**
	 * Assert that links with deleted endpoints are not included in the created
	 * archive.
	 * @throws Exception
	 */
	public void testCreateProjectTemplateWithDeletedLinkEndpoints()
			throws Exception {

		// create a secondary project
		String projectArea = createSecondaryProject().getUrl();
		think();
		
		TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder
				.buildProjectTypeSystem(repository, projectArea);



		String linkServiceUrl = repository.getLinks20Url();

		// helpers for creating types and requirements
		TypeServiceTest typeService = new TypeServiceTest();
		RequirementServiceTest reqTest = new RequirementServiceTest();

		// Get the predefined primary text attribute
		
		think();
		String predefinedPrimaryTextUrl = reqTest
				.getPredefinedPrimaryTextUrl(projectArea);
		assertNotNull(predefinedPrimaryTextUrl);

		// get the predefined artifact format definition
		String artifactFormatDefinitionURL = reqTest
				.getPredefinedArtifactFormatDefinitionUrl(projectArea);

		// create a project context rmo
		RestMethodObject rmo = createProjectContextRMO();

		// get the predefined link types
		Resource linkTypeResource = typeSystem.getWellKnownType(RRMType.WellKnownLinkType.Link);
		Resource decompositionTypeResource = typeSystem.getWellKnownType(RRMType.WellKnownLinkType.Decomposition);
		// The OSLC link types are looked up per project area rather than taken from the shared
		// type system.
		String oslcImplementedByLinkTypeResource = LinkService20Test.getProjectScopedWellKnownType(OSLCModel.implementedBy20.getURI(), projectArea);
		String oslcValidatedByLinkTypeResource = LinkService20Test.getProjectScopedWellKnownType(OSLCModel.validatedBy20.getURI(), projectArea);
		
		// create one RequirementType
		rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		String typeLocation = typeService.createObjectType(rmo,
				new String[] { predefinedPrimaryTextUrl,
						artifactFormatDefinitionURL });
		think();

		// Create a requirement of the requirement type
		Model model00 = reqTest.createExampleArtifactTypeModel(
				typeLocation,
				reqTest.getPredefinedFormatRequirementTypeUrl(projectArea),
				projectArea);
		// 201 is the status the requirement post is expected to return.
		String requirementLocation00 = reqTest.postRequirement(
				model00, projectArea, 201);
		
		think();
		// The posted model is replaced by the server's representation, so the link below starts
		// from the resource as stored.
		model00 = BaseJenaServiceClient.getModel(requirementLocation00, repository, rmo);
		
		//Create another requirement
		Model model01 = reqTest.createExampleArtifactTypeModel(
				typeLocation,
				reqTest.getPredefinedFormatRequirementTypeUrl(projectArea),
				projectArea);
		String requirementLocation01 = reqTest.postRequirement(
				model01, projectArea, 201);
		
		think();
		model01 = BaseJenaServiceClient.getModel(requirementLocation01, repository, rmo);

		// Make simple link from artifact00 to artifact01
		Resource linkResource = LinkService20Test.makeSimpleLink(
				model00.createResource(requirementLocation00), linkTypeResource,
				model00.createResource(requirementLocation01), "");
		BaseJenaServiceClient.createModel(repository, rmo,
				linkServiceUrl, linkResource.getModel(),
				HttpContentTypes.RdfXml.getMimeType());
		
		// The link URL is taken from the Location header of the create response; it is read
		// straight away because rmo is reused for the next requests.
		String linkUrl00 = rmo.getResponseHeaderAttributes().get("Location");
		
		//Create a requirement
		Model model10 = reqTest.createExampleArtifactTypeModel(
				typeLocation,
				reqTest.getPredefinedFormatRequirementTypeUrl(projectArea),
				projectArea);
		String requirementLocation10 = reqTest.postRequirement(
				model10, projectArea, 201);
		
		think();
		model10 = BaseJenaServiceClient.getModel(requirementLocation10, repository, rmo);
		
		//Create another requirement
		Model model11 = reqTest.createExampleArtifactTypeModel(
				typeLocation,
				reqTest.getPredefinedFormatRequirementTypeUrl(projectArea),
				projectArea);
		String requirementLocation11 = reqTest.postRequirement(
				model11, projectArea, 201);
		
		think();
		model11 = BaseJenaServiceClient.getModel(requirementLocation11, repository, rmo);

		//Make simple link from artifact10 to artifact11
		Resource linkResource1 = LinkService20Test.makeSimpleLink(model10
				.createResource(requirementLocation10), linkTypeResource,
				model10.createResource(requirementLocation11), "");
		BaseJenaServiceClient.createModel(repository, rmo,
				linkServiceUrl, linkResource1.getModel(),
				HttpContentTypes.RdfXml.getMimeType());
		
		String linkUrl10 = rmo.getResponseHeaderAttributes().get("Location");
		
		//Create a requirement
		Model model20 = reqTest.createExampleArtifactTypeModel(
				typeLocation,
				reqTest.getPredefinedFormatRequirementTypeUrl(projectArea),
				projectArea);
		String requirementLocation20 = reqTest.postRequirement(
				model20, projectArea, 201);
		
		think();
		model20 = BaseJenaServiceClient.getModel(requirementLocation20, repository, rmo);
		
		//Create another requirement
		Model model21 = reqTest.createExampleArtifactTypeModel(
				typeLocation,
				reqTest.getPredefinedFormatRequirementTypeUrl(projectArea),
				projectArea);
		String requirementLocation21 = reqTest.postRequirement(
				model21, projectArea, 201);
		
		think();
		model21 = BaseJenaServiceClient.getModel(requirementLocation21, repository, rmo);

		//Make simple link from artifact20 to artifact21
		Resource linkResource2 = LinkService20Test.makeSimpleLink(model20
				.createResource(requirementLocation20), decompositionTypeResource,
				model20.createResource(requirementLocation21), "");
		BaseJenaServiceClient.createModel(repository, rmo,
				linkServiceUrl, linkResource2.getModel(),
				HttpContentTypes.RdfXml.getMimeType());
		
		String linkUrl20 = rmo.getResponseHeaderAttributes().get("Location");
		
		//Create a requirement
		Model model30 = reqTest.createExampleArtifactTypeModel(
				typeLocation,
				reqTest.getPredefinedFormatRequirementTypeUrl(projectArea),
				projectArea);
		String requirementLocation30 = reqTest.postRequirement(
				model30, projectArea, 201);
		
		think();
		model30 = BaseJenaServiceClient.getModel(requirementLocation30, repository, rmo);
		
		String linkUrl30 = rmo.getResponseHeaderAttributes().get("Location");
		
		//Make simple link from artifact30 to external fake resource - implementedBy
		Resource linkResource31 = LinkService20Test.makeSimpleLink(model30
				.createResource(requirementLocation30), model30.createResource(oslcImplementedByLinkTypeResource), 
				model30.createResource("http://foo.bar/12345+abcde"), "");
		BaseJenaServiceClient.createModel(repository, rmo,
				linkServiceUrl, linkResource31.getModel(),
				HttpContentTypes.RdfXml.getMimeType());
		
		String linkUrl31 = rmo.getResponseHeaderAttributes().get("Location");
		
		//Make simple link from artifact30 to external fake resource - validatedBy
		Resource linkResource32 = LinkService20Test.makeSimpleLink(model30
				.createResource(requirementLocation30), model30.createResource(oslcValidatedByLinkTypeResource), 
				model30.createResource("http://foo.bar/12345+abcde"), "");
		BaseJenaServiceClient.createModel(repository, rmo,
				linkServiceUrl, linkResource32.getModel(),
				HttpContentTypes.RdfXml.getMimeType());
		
		String linkUrl32 = rmo.getResponseHeaderAttributes().get("Location");

		// Both external links must have been accepted by the link service, or the archive check
		// below would prove nothing about them.
		assertNotNull(linkUrl31);
		assertNotNull(linkUrl32);

		// Delete the link endpoints
		BaseJenaServiceClient.delete(repository, rmo, requirementLocation00);
		// Each deletion breaks one end of a link made above: requirementLocation00 is the subject
		// of linkUrl00, requirementLocation11 the object of linkUrl10, and the decomposition type
		// the predicate of linkUrl20. The archive loop expects all three links to be left out.
		BaseJenaServiceClient.delete(repository, rmo, requirementLocation11); 
		BaseJenaServiceClient.delete(repository, rmo, decompositionTypeResource.getURI());
				
		// Create a project template
		ProjectTemplate template = new ProjectTemplate();

		template.setProjectUrl(projectArea);
		// Add the project template content
		template
				.addContent(new Property[] { RRMProjectTemplates.hasRequirementTypes,
						RRMProjectTemplates.hasRequirements, RRMProjectTemplates.hasLinkTypes,
						RRMProjectTemplates.hasLinks });

		// Add a plain text template name and description
		String title = String.valueOf(System.currentTimeMillis());
		// A millisecond timestamp keeps titles apart between runs; the title and description may
		// end up with the same value.
		template.setTitle(title);
		String description = String.valueOf(System.currentTimeMillis());
		template.setDescription(description);

		// get the serialized representation of the object to post to the server
		String templateContents = template.getXmlString();

		// get the URL of the project templates collection
		String projectTemplatesUrl = repository.getProjectTemplatesUrl();

		// create the resource
		RestMethodObject restMethodObject = new RestMethodObject();
		// The creation request is made in the context of the main project, while the template
		// itself names the secondary project area.
		restMethodObject.setResourceContext(getProject());
		
		think();
		String projectTemplateStatus = ResourceServiceClient.createResource(
				projectTemplatesUrl,
				templateContents.getBytes(CharSet.Utf8.toString()),
				HttpContentTypes.RdfXml.getMimeType(), null, repository,
				restMethodObject);
		// Template creation is asynchronous; 202 Accepted is returned with a status location, not
		// the template itself.
		assertEquals(HttpURLConnection.HTTP_ACCEPTED,
				restMethodObject.getResponseCode());
	
		// wait for the creation task, then queue up deletion of the created project template resource
		String projectTemplateUrl = projectTemplateFixture
				.waitUntilTaskTrackerComplete(projectTemplateStatus);
		think();
		
		// The created template is queued for removal once the test ends.
		trackAndDelete.add(projectTemplateUrl);
		// fetch the project template as a client would, first by fetching the
		// representation
		byte[] resource = ResourceServiceClient.getResource(projectTemplateUrl,
				repository, restMethodObject);
		ProjectTemplate targetTemplate = new ProjectTemplate();

		targetTemplate.setResourceURL(projectTemplateUrl);
		// deserialize the target representation
		targetTemplate.deserialize(new ByteArrayInputStream(resource));

		// verify the contents of the served project area template against the
		// contents of the input (source) template
		verifyCreatedProjectTemplate(template, targetTemplate);

		// extract the resource, now fetch the archive itself
		byte[] archiveBytes = ResourceServiceClient.getResource(
				targetTemplate.getArchive(), repository, restMethodObject);

		// create a jar input stream from the byte array
		JarInputStream jarInputStream = new JarInputStream(
				new ByteArrayInputStream(archiveBytes));

		boolean linkFound = false;
		JarEntry entry;
		// get each jar entry (file contained in the jar)
		while ((entry = jarInputStream.getNextJarEntry()) != null) {
			String entryName = entry.getName();
			
			// Entry names carry a folder prefix, so links are matched on the last path segment
			// only; "LINK/abc" and ".../links/abc" both reduce to "abc". With no '/', lastIndexOf
			// gives -1 and the whole string is compared.
			if (entryName.startsWith("LINK/")) {
				// Link with deleted rdf:subject
				if(linkUrl00.substring(linkUrl00.lastIndexOf('/') + 1).equals(entryName.substring(entryName.lastIndexOf('/') + 1)))
						fail("Links with a deleted rdf:subject should not be included.");
				//Link with deleted rdf:object
				if(linkUrl10.substring(linkUrl10.lastIndexOf('/') + 1).equals(entryName.substring(entryName.lastIndexOf('/') + 1)))
					fail("Links with a deleted rdf:object should not be included.");
				//Link with deleted rdf:predicate
				if(linkUrl20.substring(linkUrl20.lastIndexOf('/') + 1).equals(entryName.substring(entryName.lastIndexOf('/') + 1)))
					fail("Links with a deleted rdf:predicate should not be included.");
				//Any other link has to be the external link
				if(!linkUrl30.substring(linkUrl30.lastIndexOf('/') + 1).equals(entryName.substring(entryName.lastIndexOf('/') + 1)))
					fail("The only included link should be the external link.");
				// Every LINK/ entry ends in a failure, either from one of the checks above or from
				// the assertFalse below, so this test passes only when the archive holds no link
				// entries at all.
				linkFound = true;
			}

		}
		jarInputStream.close();
		
		//make sure that no link has been found in the archive
		assertFalse(linkFound);
		
	}
	
	/**
	 * Assert that attribute definitions removed from an object type, or whose
	 * attribute type was deleted, are not included in the created archive.
	 * @throws Exception
	 */
	public void testCreateProjectTemplateWithRequirementsContainingAlteredObjectTypes()
			throws Exception {

		// create a secondary project
		String projectArea = createSecondaryProject().getUrl();
		think();
		
		// helpers for creating types and requirements
		TypeServiceTest typeService = new TypeServiceTest();
		RequirementServiceTest reqTest = new RequirementServiceTest();

		// Get the predefined primary text attribute
		
		think();
		String predefinedPrimaryTextUrl = reqTest
				.getPredefinedPrimaryTextUrl(projectArea);
		assertNotNull(predefinedPrimaryTextUrl);

		// get the predefined artifact format definition
		String artifactFormatDefinitionURL = reqTest
				.getPredefinedArtifactFormatDefinitionUrl(projectArea);

		// create a rmo
		RestMethodObject rmo = createProjectContextRMO();
		rmo.setResourceContext(projectArea);
		
		String type1 = typeService.createPrimitiveType(
				XSD.xstring, rmo);
		think();
		
		// create a rmo
		rmo = createProjectContextRMO();
		rmo.setResourceContext(projectArea);
		
		String type2 = typeService.createPrimitiveType(
				XSD.xstring, rmo);
		think();
		
		// create AttributeDefinitons for type1
		rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		// definition1 and definition3 share type1; only definition2 uses type2, which is deleted
		// later.
		String definition1 = typeService.createAttributeDefinition(type1, rmo);
		think();
		
		// create AttributeDefinitons for type2
		rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		String definition2 = typeService.createAttributeDefinition(type2, rmo);
		think();
		
		// create AttributeDefinitons for type1
		rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		String definition3 = typeService.createAttributeDefinition(type1, rmo);
		think();

		// create an ObjectType
		rmo = new RestMethodObject();
		rmo.setResourceContext(projectArea);
		// The object type holds all three new definitions, so each one can be checked for removal
		// in the export.
		String typeLocation = typeService.createObjectType(rmo,
				new String[] { definition1, definition2, definition3,
						predefinedPrimaryTextUrl, artifactFormatDefinitionURL });
		think();

		// Create a requirement of the requirement type
		Model model = reqTest.createExampleArtifactTypeModel(
				typeLocation,
				reqTest.getPredefinedFormatRequirementTypeUrl(projectArea),
				projectArea);
		String requirementLocation = reqTest.postRequirement(
				model, projectArea, 201);
		
		think();
		model = BaseJenaServiceClient.getModel(requirementLocation, repository, rmo);

		// Delete definition3 and the AttributeType type2
		BaseJenaServiceClient.delete(repository, rmo, definition3);
		// Deleting type2 leaves definition2 with a range that no longer exists, while definition3
		// is deleted outright.
		BaseJenaServiceClient.delete(repository, rmo, type2);

		//Remove definition1 from the requirement type
		Model objectTypeModel = BaseJenaServiceClient.getModel(typeLocation, repository, rmo);
		// The fetched type model is printed to standard output to help diagnose failures.
		objectTypeModel.getWriter("RDF/XML-ABBREV").write(objectTypeModel, System.out, "RDF/XML-ABBREV");
		// This takes the first resource that has hasAttribute and expects exactly one; with none,
		// next() throws before anything is removed.
		StmtIterator stmtIterator=objectTypeModel.listResourcesWithProperty(RRMType.hasAttribute).next().listProperties(RRMType.hasAttribute);
		Statement statementToDelete = null;
		while(stmtIterator.hasNext()){
			Statement statement = stmtIterator.next();
			if(definition1.equals(statement.getObject().asResource().getURI()))
				statementToDelete = statement;
		}
		// The code relies on definition1 being among the type's attributes, as it was when the
		// type was created above.
		objectTypeModel.remove(statementToDelete);
		BaseJenaServiceClient.updateModel(repository, rmo, typeLocation, HttpContentTypes.RdfXml.getMimeType(),
				objectTypeModel);
		
		
		// Create a project template
		ProjectTemplate template = new ProjectTemplate();
		template.setProjectUrl(projectArea);
		// Add the project template content
		template
				.addContent(new Property[] { RRMProjectTemplates.hasRequirementTypes,
						RRMProjectTemplates.hasRequirements});

		// Add a plain text template name and description
		String title = String.valueOf(System.currentTimeMillis());
		template.setTitle(title);
		String description = String.valueOf(System.currentTimeMillis());
		template.setDescription(description);

		// get the serialized representation of the object to post to the server
		String templateContents = template.getXmlString();

		// get the URL of the project templates collection
		String projectTemplatesUrl = repository.getProjectTemplatesUrl();

		// create the resource
		RestMethodObject restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(getProject());
		
		think();
		String projectTemplateStatus = ResourceServiceClient.createResource(
				projectTemplatesUrl,
				templateContents.getBytes(CharSet.Utf8.toString()),
				HttpContentTypes.RdfXml.getMimeType(), null, repository,
				restMethodObject);
		assertEquals(HttpURLConnection.HTTP_ACCEPTED,
				restMethodObject.getResponseCode());
	
		// wait for the creation task, then queue up deletion of the created project template resource
		String projectTemplateUrl = projectTemplateFixture
				.waitUntilTaskTrackerComplete(projectTemplateStatus);
		
		trackAndDelete.add(projectTemplateUrl);
		think();
		// fetch the project template as a client would, first by fetching the
		// representation
		byte[] resource = ResourceServiceClient.getResource(projectTemplateUrl,
				repository, restMethodObject);
		ProjectTemplate targetTemplate = new ProjectTemplate();

		targetTemplate.setResourceURL(projectTemplateUrl);
		// deserialize the target representation
		targetTemplate.deserialize(new ByteArrayInputStream(resource));

		// verify the contents of the served project area template against the
		// contents of the input (source) template
		verifyCreatedProjectTemplate(template, targetTemplate);

		// extract the resource, now fetch the archive itself
		byte[] archiveBytes = ResourceServiceClient.getResource(
				targetTemplate.getArchive(), repository, restMethodObject);

		// create a jar input stream from the byte array
		JarInputStream jarInputStream = new JarInputStream(
				new ByteArrayInputStream(archiveBytes));

		boolean artifactFound = false, objectTypeFound = false, attributeDefinitionFound = false;
		JarEntry entry;
		// get each jar entry (file contained in the jar)
		while ((entry = jarInputStream.getNextJarEntry()) != null) {
			String entryName = entry.getName();
			System.out.println(entryName);
			//Assert that the requirement is exported
			if (entryName.startsWith("REQUIREMENT/")) {
				if(requirementLocation.substring(requirementLocation.lastIndexOf('/') + 1).equals(entryName.substring(entryName.lastIndexOf('/') + 1))){
					//Extract the requirement model and assert that it does not contain the removed attributes
					byte[] buffer = new byte[8096];
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					int read;
					while ((read = jarInputStream
							.read(buffer)) != -1) {
						byteArrayOutputStream.write(buffer, 0, read);
					}
					Model requirementModel = RRMModel.initialiseRRMModel();
					// requirementLocation is the base URI for resolving any relative references in
					// the entry.
					requirementModel.read(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()), requirementLocation);
					
					//get the attribute definitions of the requirement
					ResIterator resIterator = requirementModel.listResourcesWithProperty(RRMType.hasAttrDef);
					while(resIterator.hasNext()){
						Resource resource0 = resIterator.next();
						Statement statement = resource0.getProperty(RRMType.hasAttrDef);
						
						// definition1 was taken off the type, so the requirement must not carry a
						// value for it.
						if(definition1.equals(statement.getObject().asResource().getURI()))
							fail("AttributeDefinition deleted from the artifact should not be included.");
						
						// definition2 lost its attribute type when type2 was deleted, so it must
						// be gone from the requirement too.
						if(definition2.equals(statement.getObject().asResource().getURI()))
							fail("AttributeDefinition with a deleted attribute type should be deleted the ObjectType.");
							
					}
					
					artifactFound= true;
				}
			}
			if (entryName.startsWith("REQUIREMENT_TYPE/")) {
				if(typeLocation.substring(typeLocation.lastIndexOf('/') + 1).equals(entryName.substring(entryName.lastIndexOf('/') + 1))){
					//Extract the requirement type and assert that removed attribute definitions and those with a deleted type are not in it
					byte[] buffer = new byte[8096];
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					int read;
					while ((read = jarInputStream
							.read(buffer)) != -1) {
						byteArrayOutputStream.write(buffer, 0, read);
					}
					Model typeModel = RRMModel.initialiseRRMModel();
					typeModel.read(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()), requirementLocation);
					
					//get the attribute definitions of the requirement type
					StmtIterator stmtIterator0 = typeModel.listResourcesWithProperty(RRMType.hasAttribute).next().listProperties(RRMType.hasAttribute);
					
					while(stmtIterator0.hasNext()){
						Statement statement = stmtIterator0.next();
						
						// The exported type must lack all three definitions: one removed from the
						// type, one whose range was deleted, and one deleted outright.
						if(definition1.equals(statement.getObject().asResource().getURI()))
							fail("AttributeDefinition should be deleted the ObjectType. (Deleted in this test)");
						
						if(definition2.equals(statement.getObject().asResource().getURI()))
							fail("AttributeDefinition with a deleted AttributeType should be deleted from the ObjectType.");
						
						if(definition3.equals(statement.getObject().asResource().getURI()))
							fail("Deleted AttributeDefinition should be deleted from the ObjectType.");
					}
					objectTypeFound = true;
				}
			}
			//Assert that attribute definitions with deleted types are not exported
			if (entryName.startsWith("ATTRIBUTE_DEFINITION/")){
				// The entry for definition2 must be absent. Other definitions, such as
				// definition1, may still appear and set the flag.
				if(definition2.substring(definition2.lastIndexOf('/') + 1).equals(entryName.substring(entryName.lastIndexOf('/') + 1)))
					fail("AttributeDefinition with rm:range of deleted AttributeType should not be included.");
				attributeDefinitionFound = true;
			}
		}
		jarInputStream.close();
		
		// These checks stop the test from passing when the export is empty: the requirement, its
		// type and at least one attribute definition must all be present.
		assertTrue(artifactFound);
		assertTrue(objectTypeFound);
		assertTrue(attributeDefinitionFound);

		// delete the requirement type before creating a second template
		BaseJenaServiceClient.delete(repository, rmo, typeLocation);

		// The requirement type is deleted just above. This second template must then leave out
		// both the type and the requirement that used it.
		ProjectTemplate template1 = new ProjectTemplate();

		template1.setProjectUrl(projectArea);
		// Add the project template content
		template1
				.addContent(new Property[] { RRMProjectTemplates.hasRequirementTypes,
						RRMProjectTemplates.hasRequirements});

		// Add a plain text template name and description
		String title1 = String.valueOf(System.currentTimeMillis());
		template1.setTitle(title1);
		String description1 = String.valueOf(System.currentTimeMillis());
		template1.setDescription(description1);

		// get the serialized representation of the object to post to the server
		String templateContents1 = template1.getXmlString();

		// create the resource
		RestMethodObject restMethodObject1 = new RestMethodObject();
		restMethodObject1.setResourceContext(getProject());
		
		think();
		String projectTemplateStatus1 = ResourceServiceClient.createResource(
				projectTemplatesUrl,
				templateContents1.getBytes(CharSet.Utf8.toString()),
				HttpContentTypes.RdfXml.getMimeType(), null, repository,
				restMethodObject1);
		assertEquals(HttpURLConnection.HTTP_ACCEPTED,
				restMethodObject1.getResponseCode());
	
		// wait for the creation task, then queue up deletion of the created project template resource
		String projectTemplateUrl1 = projectTemplateFixture
				.waitUntilTaskTrackerComplete(projectTemplateStatus1);
		trackAndDelete.add(projectTemplateUrl1);
		
		// fetch the project template as a client would, first by fetching the
		// representation
		byte[] resource1 = ResourceServiceClient.getResource(projectTemplateUrl1,
				repository, restMethodObject1);
		ProjectTemplate targetTemplate1 = new ProjectTemplate();

		targetTemplate1.setResourceURL(projectTemplateUrl1);
		// deserialize the target representation
		targetTemplate1.deserialize(new ByteArrayInputStream(resource1));

		// verify the contents of the served project area template against the
		// contents of the input (source) template
		verifyCreatedProjectTemplate(template1, targetTemplate1);

		think();
		// extract the resource, now fetch the archive itself
		byte[] archiveBytes1 = ResourceServiceClient.getResource(
				targetTemplate1.getArchive(), repository, restMethodObject1);

		// create a jar input stream from the byte array
		JarInputStream jarInputStream1 = new JarInputStream(
				new ByteArrayInputStream(archiveBytes1));

		// Both flags start true and are cleared by any entry in the folder, not only the entries
		// for this test's resources. "REQUIREMENT/" does not match "REQUIREMENT_TYPE/", because
		// the character after REQUIREMENT differs.
		boolean artifactRemoved = true, objectTypeRemoved = true;
		JarEntry entry1;
		while ((entry1 = jarInputStream1.getNextJarEntry()) != null) {
			String entryName = entry1.getName();
			//Assert that neither the requirement nor the deleted requirement type are exported
			if (entryName.startsWith("REQUIREMENT/"))
				artifactRemoved = false;
			if (entryName.startsWith("REQUIREMENT_TYPE/"))
				objectTypeRemoved = false;
		}

		assertTrue(artifactRemoved);
		assertTrue(objectTypeRemoved);
	}

}
