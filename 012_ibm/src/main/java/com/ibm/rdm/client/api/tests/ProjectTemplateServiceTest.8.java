/*
 * Acceptance tests that drive a running requirements server through its REST client to create,
 * apply and update project templates. One test fills a project with attribute types, attribute
 * definitions, object types, link types and link preferences, captures them in a template, and
 * applies that template to a fresh project. It then counts, by query and by SPARQL, what the fresh
 * project gained. The other tests create a folder-content template, then PUT a changed RDF model
 * back and check the status code: 200 for a title and description edit, 403 for a changed archive,
 * project or content set. Creation is asynchronous in every test: the POST answers 202 with a task
 * tracker, and the fixture must wait for that tracker before the template URL can be used. Each
 * test registers what it creates in the inherited trackAndDelete list and uses the inherited
 * repository.
 */
package com.ibm.rdm.client.api.tests;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.Repository;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.fixture.IProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.fixture.ProjectTemplateFixture;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMLinkPreferences;
import com.ibm.rdm.fronting.server.common.jena.core.RRMProjectTemplates;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplate;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplateApplicant;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.QueryResultsParser;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class ProjectTemplateServiceTest extends AcceptanceTestCase {
	/**
	 * Shared by all tests. It creates a template from a project and blocks until a task tracker
	 * finishes; it is built with a null first argument and this test case as its owner.
	 */
	private final IProjectTemplateFixture projectTemplateFixture = new ProjectTemplateFixture(null, this);
	
	/**
	 * Builds a source project with two base types (a string primitive and a string enum), each
	 * wrapped in an attribute definition. On those it builds ten object types and three link
	 * types, and sets link preferences on the first three object types. It captures requirement
	 * types, link types and link preferences in a template, applies the template to a new project,
	 * and asserts how many of each kind were added there.
	 */
	public void testCreateProjectTemplateLinkPreferences(){
		try {
			String projectArea = createSecondaryProject().getUrl();
			think();
			// rmo gets no resource context here and is reused for every count, query and SPARQL
			// call; restMethodObject is rebuilt with projectArea as its context before each create
			// call.
			RestMethodObject rmo = new RestMethodObject();
			RestMethodObject restMethodObject = new RestMethodObject();
			restMethodObject.setResourceContext(projectArea);
			// Both test classes are instantiated only to reuse their helpers for creating types
			// and for reading and writing link preferences.
			TypeServiceTest typeServiceTest = new TypeServiceTest();
			LinkPreferencesServiceTest linkPreferencesServiceTest = new LinkPreferencesServiceTest();
			
			String baseTypeLoc = typeServiceTest.createPrimitiveType(XSD.xstring, restMethodObject);
			// The primitive type's resource is kept so findMatchingAttrTypes can later recognise
			// its copy in the target project.
			Resource baseType = typeServiceTest.getType(baseTypeLoc).getResource(baseTypeLoc);
			trackAndDelete.add(baseTypeLoc);
			
			restMethodObject = new RestMethodObject();
			restMethodObject.setResourceContext(projectArea);
			// baseTypeLoc is reused: it now holds the attribute definition wrapping the primitive
			// type, whose own location was already registered for deletion.
			baseTypeLoc = typeServiceTest.createAttributeDefinition(baseTypeLoc, restMethodObject);
			Resource baseTypeDef = typeServiceTest.getType(baseTypeLoc).getResource(baseTypeLoc);
			assertNotNull(baseTypeDef);
			trackAndDelete.add(baseTypeLoc);
			
			restMethodObject = new RestMethodObject();
			restMethodObject.setResourceContext(projectArea);
			baseTypeLoc = typeServiceTest.createEnumType(XSD.xstring, restMethodObject);
			Resource anotherBaseType = typeServiceTest.getType(baseTypeLoc).getResource(baseTypeLoc);
			trackAndDelete.add(baseTypeLoc);
			
			restMethodObject = new RestMethodObject();
			restMethodObject.setResourceContext(projectArea);
			baseTypeLoc = typeServiceTest.createAttributeDefinition(baseTypeLoc, restMethodObject);
			Resource anotherBaseTypeDef = typeServiceTest.getType(baseTypeLoc).getResource(baseTypeLoc);
			assertNotNull(anotherBaseTypeDef);
			trackAndDelete.add(baseTypeLoc);
			
			restMethodObject = new RestMethodObject();
			restMethodObject.setResourceContext(projectArea);
			// Object and link types reference the attribute definition URIs, not the base type
			// URIs.
			String baseTypeDefUri = baseTypeDef.getURI();
			String objTypeLoc1 = typeServiceTest.createObjectType(restMethodObject, new String[] { baseTypeDefUri });
			trackAndDelete.add(objTypeLoc1);
			
			restMethodObject = new RestMethodObject();
			restMethodObject.setResourceContext(projectArea);
			String anotherBaseTypeDefUri = anotherBaseTypeDef.getURI();
			String objTypeLoc2 = typeServiceTest.createObjectType(restMethodObject, new String[] { anotherBaseTypeDefUri });
			trackAndDelete.add(objTypeLoc2);
			
			restMethodObject = new RestMethodObject();
			restMethodObject.setResourceContext(projectArea);
			// The third object type uses both definitions, so the copy must keep a type that spans
			// two attribute definitions.
			String objTypeLoc3 = typeServiceTest.createObjectType(restMethodObject, new String[] { baseTypeDefUri, anotherBaseTypeDefUri });
			trackAndDelete.add(objTypeLoc3);
			
			// Seven more object types on the first definition bring the object type total to 3 + 7
			// = 10, the number later asserted as copied.
			for(int i=0; i<7; i++){
				restMethodObject = new RestMethodObject();
				restMethodObject.setResourceContext(projectArea);
				trackAndDelete.add(typeServiceTest.createObjectType(restMethodObject, new String[] { baseTypeDefUri }));
			}
			
			restMethodObject = new RestMethodObject();
			restMethodObject.setResourceContext(projectArea);
			// The three link types mirror the first three object types: first definition, second
			// definition, then both.
			String linkLoc1 = typeServiceTest.createLinkType(restMethodObject, new String[] { baseTypeDefUri });
			trackAndDelete.add(linkLoc1);
			
			restMethodObject = new RestMethodObject();
			restMethodObject.setResourceContext(projectArea);
			String linkLoc2 = typeServiceTest.createLinkType(restMethodObject, new String[] {anotherBaseTypeDefUri });
			trackAndDelete.add(linkLoc2);
			
			restMethodObject = new RestMethodObject();
			restMethodObject.setResourceContext(projectArea);
			String linkLoc3 = typeServiceTest.createLinkType(restMethodObject, new String[] { baseTypeDefUri, anotherBaseTypeDefUri });
			trackAndDelete.add(linkLoc3);
			
			// Link preferences are set by read-modify-write: GET the current model for the object
			// type in this project, add one triple on its resource, PUT the whole model back.
			String putLpUri = LinkPreferencesServiceTest.buildRequestUriWithArtifactAndProjectUrls(projectArea, objTypeLoc1);
			Model putLinkPreferencesModel = linkPreferencesServiceTest.getLinkPreferencesModel(putLpUri);
			Resource lprResource = LinkPreferencesServiceTest.getURIResourceFromModel(putLinkPreferencesModel);
			putLinkPreferencesModel.add(lprResource, RRMLinkPreferences.canBeObjectOf, putLinkPreferencesModel.createResource(linkLoc1));
			linkPreferencesServiceTest.putLinkPreferences(putLpUri, putLinkPreferencesModel, projectArea);
			
			putLpUri = LinkPreferencesServiceTest.buildRequestUriWithArtifactAndProjectUrls(projectArea, objTypeLoc2);
			putLinkPreferencesModel = linkPreferencesServiceTest.getLinkPreferencesModel(putLpUri);
			lprResource = LinkPreferencesServiceTest.getURIResourceFromModel(putLinkPreferencesModel);
			// The second object type is allowed as the subject of linkLoc2; the first and third
			// are allowed as objects of their link types.
			putLinkPreferencesModel.add(lprResource, RRMLinkPreferences.canBeSubjectOf, putLinkPreferencesModel.createResource(linkLoc2));
			linkPreferencesServiceTest.putLinkPreferences(putLpUri, putLinkPreferencesModel, projectArea);
			
			putLpUri = LinkPreferencesServiceTest.buildRequestUriWithArtifactAndProjectUrls(projectArea, objTypeLoc3);
			putLinkPreferencesModel = linkPreferencesServiceTest.getLinkPreferencesModel(putLpUri);
			lprResource = LinkPreferencesServiceTest.getURIResourceFromModel(putLinkPreferencesModel);
			putLinkPreferencesModel.add(lprResource, RRMLinkPreferences.canBeObjectOf, putLinkPreferencesModel.createResource(linkLoc3));
			linkPreferencesServiceTest.putLinkPreferences(putLpUri, putLinkPreferencesModel, projectArea);

			// The template captures only requirement types, link types and link preferences from
			// projectArea; no folders are included.
			ProjectTemplate template = this.projectTemplateFixture.createProjectTemplate(projectArea, new Property[] { RRMProjectTemplates.hasRequirementTypes,
					RRMProjectTemplates.hasLinkTypes, RRMProjectTemplates.hasLinkPreferences });
			
			String projectTemplateUrl = template.getResourceURL();
			
			// The stored template is read back as raw bytes and deserialized into a new
			// ProjectTemplate with the same URL, so it can be compared with the one the fixture
			// returned.
			byte[] resource = ResourceServiceClient.getResource(projectTemplateUrl, repository, restMethodObject);
			ProjectTemplate targetTemplate = new ProjectTemplate();
			targetTemplate.setResourceURL(projectTemplateUrl);
			targetTemplate.deserialize(new ByteArrayInputStream(resource));
			verifyCreatedProjectTemplate(template, targetTemplate); 
			
			// The target project may already hold default types, so every kind is counted before
			// the template is applied and the assertions compare differences.
			String secondaryProject = createSecondaryProject().getUrl();
			think();
			
			int initialAttributeTypeCount = countTypes(secondaryProject, RRMType.RmType.AttributeType.getResource(), rmo);
			int initialAttributeDefinitionCount = countTypes(secondaryProject, RRMType.RmType.AttributeDefinition.getResource(), rmo);
			int initialObjectTypeCount = countTypes(secondaryProject, RRMType.RmType.ObjectType.getResource(), rmo);
			int initialLinkTypeCount = countTypes(secondaryProject, RRMType.RmType.LinkType.getResource(), rmo);
			// Link preferences are counted by their own class resource rather than by an RmType
			// entry.
			int initialLinkPreferenceCount = countTypes(secondaryProject, RRMLinkPreferences.LinkPreferences, rmo);
			
			// The applicant's RDF body names the target project; POSTing it to the template URL,
			// not to the templates collection, applies the template.
			ProjectTemplateApplicant applicant = new ProjectTemplateApplicant(secondaryProject);
			
			restMethodObject = new RestMethodObject();
			// The body is encoded to UTF-8 once, and the byte array's length is sent as the
			// content length, so multibyte characters are counted correctly.
			byte[] bytes = applicant.getXmlString().getBytes(CharSet.Utf8.toString());
			String tracker = ResourceServiceClient.createResource(projectTemplateUrl, new ByteArrayInputStream(bytes), bytes.length, HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
			// 202 means the application runs asynchronously and a tracker URL comes back instead
			// of the result.
			assertEquals(202, restMethodObject.getResponseCode());
			assertNotNull(tracker);
			
			// Queries run only after the tracker reports completion and a further 3000 ms pause,
			// so the counts are taken after the copy has finished.
			this.projectTemplateFixture.waitUntilTaskTrackerComplete(tracker);
			thinkPlus(3000);
			
			// The query language filters by rdf:type and by jazz:resourceContext, which limits
			// results to the target project.
			String queryString = "rdf:type=<" + RRMType.RmType.AttributeType.getResource() + "> and jazz:resourceContext=<" + secondaryProject + ">";
			QueryResults results = QueryServiceClient.query(queryString, null, null, repository, rmo);
			
			//Verify that two attribute types have been copied over
			assertEquals(2, results.getResults().size()-initialAttributeTypeCount);
			// Matching forms a chain: the copied attribute types identify the copied definitions,
			// and those identify the copied object and link types.
			List<String> copiedAttrTypes = findMatchingAttrTypes(results, typeServiceTest, baseType, anotherBaseType);
			assertEquals(2, copiedAttrTypes.size());
			
			queryString = "rdf:type=<" + RRMType.RmType.AttributeDefinition.getResource() + "> and jazz:resourceContext=<" + secondaryProject + ">";
			results = QueryServiceClient.query(queryString, null, null, repository, rmo);
			
			//Verify that two attribute definitions have been copied over
			assertEquals(2, results.getResults().size()-initialAttributeDefinitionCount);
			List<String> copiedAttrDefns = findMatchingAttrDefns(results, typeServiceTest, copiedAttrTypes);
			assertEquals(2, copiedAttrDefns.size());
						
			queryString = "rdf:type=<" + RRMType.RmType.ObjectType.getResource() + "> and jazz:resourceContext=<" + secondaryProject + ">";
			results = QueryServiceClient.query(queryString, null, null, repository, rmo);
			
			//Verify that ten object types have been copied over
			assertEquals(10, results.getResults().size()-initialObjectTypeCount);
			List<String> copiedReqTypes = findMatchingReqTypes(results, typeServiceTest, copiedAttrDefns);
			assertEquals(10, copiedReqTypes.size());
			
			queryString = "rdf:type=<" + RRMType.RmType.LinkType.getResource() + "> and jazz:resourceContext=<" + secondaryProject + ">";
			results = QueryServiceClient.query(queryString, null, null, repository, rmo);
			
			//Verify that three link types have been copied over
			assertEquals(3, results.getResults().size()-initialLinkTypeCount);
			// Link types are matched with the same helper as object types, against the copied
			// attribute definitions they were built on.
			List<String> copiedLinkTypes = findMatchingReqTypes(results, typeServiceTest, copiedAttrDefns);
			assertEquals(3, copiedLinkTypes.size());
			
			// Link preferences are found by named graph: a LinkPreferences resource counts when
			// the version whose resourceLocation is that graph has the target project as its
			// resourceContext.
			String sparql = "PREFIX dc: <http://purl.org/dc/terms/>\n" +
							"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +
							"PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n" +
							"PREFIX rmTypes: <http://www.ibm.com/xmlns/rdm/types/>\n" +
							"SELECT ?resource\n" +
							"WHERE {\n" +
							"  GRAPH ?g {\n" +
							"    ?resource rdf:type <http://www.ibm.com/xmlns/rdm/rdf/LinkPreferences> .\n" +
							"    ?version jazz:resourceLocation ?g .\n" +
							"    ?version jazz:resourceContext <" + secondaryProject + "> .\n" +
							"  }\n" +
							"}\n";
			
			results = runSparql(rmo, sparql);
			
			// The difference must be 10, the number of object types, while exactly 3 must match
			// copied link types, one for each object type given a preference.
			assertEquals(10, results.getResults().size()-initialLinkPreferenceCount);
			List<String> copiedLinkPref = findMatchingLinkPreferences(results, typeServiceTest, copiedLinkTypes);
			assertEquals(3, copiedLinkPref.size());
		
			
		} catch (Exception e) {
			// Any exception prints its stack trace and turns into a test failure carrying its
			// message.
			e.printStackTrace();
			fail(e.getMessage());
		}
	}
	
	/**
	 * Sends the SPARQL text as a GET to the repository's SPARQL endpoint with rmo's request
	 * headers, asserts 200 and parses the response stream into QueryResults.
	 */
	private QueryResults runSparql(RestMethodObject rmo, String sparql)
			throws Exception {
		 
	 
        Map<String, String> headers = rmo.getRequestHeaderAttributes();
     
        Repository repo = getRepository();

        // URL encoding is required because the query holds spaces, newlines, angle brackets and
        // braces.
        String queryParams = URLEncoder.encode(sparql, "UTF-8");
        String queryUrl = repo.getSparqlQueryUrl();
  
        RRCRestClient restClient  = new RRCRestClient();
        // The size parameter is sent as 1024 next to the encoded query.
        RestResponse couteResponse = restClient.performGet(repo, queryUrl + "?query=" + queryParams + "&size=1024", headers);
        assertEquals(HttpURLConnection.HTTP_OK, couteResponse.getResponseCode());
        
        QueryResultsParser qp = new QueryResultsParser(couteResponse.getStream());
        QueryResults qr = qp.getQueryResults();
        
		return qr;
	}

	/**
	 * Creates a folder template from a secondary project, appends CHANGED to its title and
	 * description in the fetched model, PUTs the model back, expects 200, and then re-reads the
	 * model to check that both values persisted.
	 */
	public void testUpdateProjectTemplate() throws Exception{
		String projectUrl = createSecondaryProject().getUrl();
		ProjectTemplate template = new ProjectTemplate();
		template.setProjectUrl(projectUrl);
		template.addContent(new Property [] { RRMProjectTemplates.hasFolders });
		// Millisecond timestamps make the title and description differ between runs, so the later
		// equality checks are unlikely to pass on leftover data.
		String title = String.valueOf(System.currentTimeMillis());
		template.setTitle(title);
		String description = String.valueOf(System.currentTimeMillis());
		template.setDescription(description);
		String body = template.getXmlString();
		
		// The template is POSTed to the templates collection with the primary project as resource
		// context, while its content comes from projectUrl.
		String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		RestMethodObject restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(getProject());
		think();
		String tracker = ResourceServiceClient.createResource(projectTemplatesUrl, body.getBytes(CharSet.Utf8.toString()), HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
		assertEquals(202, restMethodObject.getResponseCode());
		// The fixture returns the new template's URL once the tracker completes; only then can the
		// template be fetched.
		String projectTemplateUrl = projectTemplateFixture.waitUntilTaskTrackerComplete(tracker);
		trackAndDelete.add(projectTemplateUrl);
		
		restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(getProject());
		
		Model model  = BaseJenaServiceClient.getModel(projectTemplateUrl, repository, restMethodObject);
		
		Resource resource = model.getResource(projectTemplateUrl);
		Statement statement = resource.getProperty(RRMProjectTemplates.title);
		String targetTitle = title + "CHANGED";
		// changeObject replaces the literal in the fetched model in place, so the PUT sends the
		// whole model with just these two values changed.
		statement.changeObject(targetTitle);
		
		statement = resource.getProperty(RRMProjectTemplates.description);
		String targetDesc = description + "CHANGED";
		statement.changeObject(targetDesc);
		
		restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(getProject());

		// Prints the outgoing model as abbreviated RDF/XML to standard output.
		model.write(System.out, "RDF/XML-ABBREV");
		
		BaseJenaServiceClient.updateModel(repository, restMethodObject, projectTemplateUrl, HttpContentTypes.RdfXml.getMimeType(), model);
		assertEquals(HttpURLConnection.HTTP_OK, restMethodObject.getResponseCode());
		
		// The same RestMethodObject from the update is reused for the verifying GET.
		Model model2  = BaseJenaServiceClient.getModel(projectTemplateUrl, repository, restMethodObject);
		resource = model2.getResource(projectTemplateUrl);
		statement = resource.getProperty(RRMProjectTemplates.title);
		assertEquals(targetTitle, statement.getString());		
		statement = resource.getProperty(RRMProjectTemplates.description); 
		assertEquals(targetDesc, statement.getString());		


	}	
	

	/**
	 * Creates a folder in the source project, builds a folder template, then points the template's
	 * archive property at the template's own URL and expects the server to reject the PUT with
	 * 403.
	 */
	public void testUpdateProjectTemplateWithNewArchiveUrl() throws Exception{
		String projectUrl = createSecondaryProject().getUrl();
		String folderUrl = createFolder(null, String.valueOf(System.currentTimeMillis()), projectUrl);
		trackAndDelete.add(folderUrl);
		
		ProjectTemplate template = new ProjectTemplate();
		template.setProjectUrl(projectUrl);
		template.addContent(new Property [] { RRMProjectTemplates.hasFolders });
		String title = String.valueOf(System.currentTimeMillis());
		template.setTitle(title);
		String description = String.valueOf(System.currentTimeMillis());
		template.setDescription(description);
		String body = template.getXmlString();
		
		String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		RestMethodObject restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(getProject());
		think();
		String tracker = ResourceServiceClient.createResource(projectTemplatesUrl, body.getBytes(CharSet.Utf8.toString()), HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
		assertEquals(202, restMethodObject.getResponseCode());
		String projectTemplateUrl = projectTemplateFixture.waitUntilTaskTrackerComplete(tracker);
		trackAndDelete.add(projectTemplateUrl);
		
		// The GET reuses the RestMethodObject from the create call, which still carries the
		// primary project as context.
		Model model  = BaseJenaServiceClient.getModel(projectTemplateUrl, repository, restMethodObject);
		
		Resource resource = model.getResource(projectTemplateUrl);
		Statement statement = resource.getProperty(RRMProjectTemplates.archive);
		// A resource for the template's own URL is used as a value that differs from the current
		// archive.
		Resource differentResource = model.createResource(projectTemplateUrl);
		statement.changeObject(differentResource);
		
		
		restMethodObject = new RestMethodObject();
		// The update goes out with a fresh RestMethodObject that has no resource context set.
		BaseJenaServiceClient.updateModel(repository, restMethodObject, projectTemplateUrl, HttpContentTypes.RdfXml.getMimeType(), model);
		assertEquals(HttpURLConnection.HTTP_FORBIDDEN, restMethodObject.getResponseCode());
		
	}	
	
	/**
	 * Same flow as the archive test, but it rewrites the project property to the template's own
	 * URL and expects 403.
	 */
	public void testUpdateProjectTemplateWithNewProjectUrl() throws Exception{
		String projectUrl = createSecondaryProject().getUrl();
		String folderUrl = createFolder(null, String.valueOf(System.currentTimeMillis()), projectUrl);
		trackAndDelete.add(folderUrl);
		
		ProjectTemplate template = new ProjectTemplate();
		template.setProjectUrl(projectUrl);
		template.addContent(new Property [] { RRMProjectTemplates.hasFolders });
		String title = String.valueOf(System.currentTimeMillis());
		template.setTitle(title);
		String description = String.valueOf(System.currentTimeMillis());
		template.setDescription(description);
		String body = template.getXmlString();
		
		String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		RestMethodObject restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(getProject());
		think();
		String tracker = ResourceServiceClient.createResource(projectTemplatesUrl, body.getBytes(CharSet.Utf8.toString()), HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
		assertEquals(202, restMethodObject.getResponseCode());
		String projectTemplateUrl = projectTemplateFixture.waitUntilTaskTrackerComplete(tracker);
		trackAndDelete.add(projectTemplateUrl);
		
		Model model  = BaseJenaServiceClient.getModel(projectTemplateUrl, repository, restMethodObject);
		
		Resource resource = model.getResource(projectTemplateUrl);
		Statement statement = resource.getProperty(RRMProjectTemplates.projectProperty);
		Resource differentResource = model.createResource(projectTemplateUrl);
		statement.changeObject(differentResource);
		
		restMethodObject = new RestMethodObject();
		BaseJenaServiceClient.updateModel(repository, restMethodObject, projectTemplateUrl, HttpContentTypes.RdfXml.getMimeType(), model);
		assertEquals(HttpURLConnection.HTTP_FORBIDDEN, restMethodObject.getResponseCode());
		
	}
	
	
	/**
	 * Creates a template holding folders and requirement types, checks the stored copy, then
	 * removes the folders content and PUTs the model back, expecting 403 when the content set is
	 * changed.
	 */
	public void testUpdateProjectTemplateWithChangedContents() throws Exception{
		String projectUrl = createSecondaryProject().getUrl();
		ProjectTemplate template = new ProjectTemplate();
		template.setProjectUrl(projectUrl);
		template.addContent(new Property [] { RRMProjectTemplates.hasFolders, RRMProjectTemplates.hasRequirementTypes });
		String title = String.valueOf(System.currentTimeMillis());
		template.setTitle(title);
		String description = String.valueOf(System.currentTimeMillis());
		template.setDescription(description);
		String body = template.getXmlString();
		
		String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		RestMethodObject restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(getProject());
		think();
		String tracker = ResourceServiceClient.createResource(projectTemplatesUrl, body.getBytes(CharSet.Utf8.toString()), HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
		assertEquals(202, restMethodObject.getResponseCode());
		String projectTemplateUrl = projectTemplateFixture.waitUntilTaskTrackerComplete(tracker);
		trackAndDelete.add(projectTemplateUrl);
		
		// The create call's RestMethodObject is reused to fetch the raw template bytes.
		byte[] resource = ResourceServiceClient.getResource(projectTemplateUrl, repository, restMethodObject);
		ProjectTemplate targetTemplate = new ProjectTemplate();
		targetTemplate.setResourceURL(projectTemplateUrl);
		targetTemplate.deserialize(new ByteArrayInputStream(resource));
		verifyCreatedProjectTemplate(template, targetTemplate); 
		
		// Only the local deserialized template changes; the server copy still lists folders until
		// the PUT below.
		targetTemplate.removeContent(new Property [] { RRMProjectTemplates.hasFolders });
		
		restMethodObject = new RestMethodObject();
		// The model sent is the deserialized template's resource model with hasFolders removed.
		BaseJenaServiceClient.updateModel(repository, restMethodObject, projectTemplateUrl, HttpContentTypes.RdfXml.getMimeType(), targetTemplate.getResourceModel());
		assertEquals(HttpURLConnection.HTTP_FORBIDDEN, restMethodObject.getResponseCode());
		
	}
}
