/*
 * Acceptance tests for an artifact-template REST service. Each test builds source requirements
 * through helper service tests, adding links, types or folders where needed, then posts a template
 * graph whose dc:source names one of them and goes on to query, apply, update, import or delete
 * templates. Creation, update and apply answer 202 with a task-tracker Location;
 * pollTaskTrackerForResult keeps reading that tracker until it names a result URL. Created
 * resources go into the inherited trackAndDelete list for cleanup unless a test deletes them
 * itself. The typeSystem field is filled lazily by getDefaultTypeSystem and then shared by helpers
 * that look up title and description attribute definitions.
 */
package com.ibm.rdm.client.api.tests;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.fixture.OperationsFixture;
import com.ibm.rdm.client.api.tests.util.ProjectTypeSystemBuilder;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
import com.ibm.rdm.client.api.tests.util.TestProjectTypeSystem;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMOperation;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMTrackerStatus;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.common.util.RdfXmlConv;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

@AcceptanceTest
@AcceptanceTestTopHeadline("Artifact Templates Service")
@AcceptanceTestQueryPathFilterIn("templates,taskTracker,links,resources,folders")
public class TemplateServiceTest extends AcceptanceTestCase {

	/**
	 * Title and description of the main source requirement; the update and import tests reuse them
	 * for their first artifact.
	 */
	private static final String SOURCE_REQ_TITLE = "Source Requirement";

	private static final String SOURCE_REQ_DESC = "This requirement will be templated";

	/**
	 * Cached project type system, set on the first call to either getDefaultTypeSystem overload
	 * and reused afterwards. Code that reads this field directly, such as
	 * testCreateApplyDeleteTemplate and updateArtifactTitleAndDesc, depends on an earlier call
	 * having filled it, for example the five-argument link helper or the discarded
	 * getDefaultTypeSystem() calls in the tests.
	 */
	private TestProjectTypeSystem typeSystem;


	/**
	 * Default constructor for service test.
	 */
	public TemplateServiceTest() {
		super();
	}

	/**
	 * Constructor for service test.
	 * 
	 * @param testName
	 */
	public TemplateServiceTest(final String testName) {
		super(testName);
	}

	/**
	 * Builds two requirement types and four requirements that alternate between them, makes one
	 * template per requirement, then lists all templates in the project and expects exactly four.
	 */
	public void testQueryAllTemplatesInProject() throws Exception {
		String defaultProjectUrl = getProject();
		// STEP 1: Create 2 Requirement types
		RequirementServiceTest requirementsTest = new RequirementServiceTest();
		String type1 = requirementsTest
				.createExampleRequirementType(defaultProjectUrl);
		String type2 = requirementsTest
				.createExampleRequirementType(defaultProjectUrl);

		// STEP 2: Create 2 Requirements of each type for 4 source Reqs.
		Map<String, String> sourceArtifactURLs = buildSourceArtifactsAlternateTypes(
				defaultProjectUrl, type1, type2);

		// STEP 3: Create an artifact template from each of the 4 Source Reqs
		// created in STEP 2
		createTemplatesFromArtifacts(defaultProjectUrl, sourceArtifactURLs);

		// STEP 4: Query Templates REST service to verify each template is
		// returned
		String templateQueryUrl = repository
				.getTemplatesUrl();
		// The project URL is percent-encoded as UTF-8 so that its ':' and '/' characters reach the
		// server as part of the resourceContext value and do not split the query string.
		templateQueryUrl = templateQueryUrl + "?resourceContext="
				+ URLEncoder.encode(defaultProjectUrl, CharSet.Utf8
						.getJavaNioCanonicalForm());

		RRCRestClient client = new RRCRestClient();
		RestResponse templatesQueryResponse = client.performGet(
				repository, templateQueryUrl,
				new HashMap<String, String>());
		assertNotNull(templatesQueryResponse);
		assertEquals(200, templatesQueryResponse.getResponseCode());

		// The response body is parsed into a Jena model with an empty base URI, so only absolute
		// URIs in the reply name resources.
		Model resultsModel = RRS30.createModel();
		resultsModel.read(templatesQueryResponse.getStream(), "");

		// Assert that we can find all 4 of the templates that exist for the 4
		// source artifacts
		ResIterator templateResources = resultsModel
				.listResourcesWithProperty(RDF.type,
						RRS30.ArtifactTemplateGraphClass);
		int count = 0;
		// The message gathers each template's title and URI as the loop runs, so a wrong count
		// shows exactly which templates the server returned.
		String errorMessage = "Did not find expected number of templates. Query Found: ";
		while (templateResources.hasNext()) {
			Resource nextResource = templateResources.nextResource();
			String title = resultsModel.getProperty(nextResource, DCTerms.title)
					.getString();
			errorMessage += title + " [" + nextResource.getURI() + "], ";
			count++;
		}
		// The exact count of 4 holds only when the project has no other templates; unlike the
		// ofType test, this test does not clear existing templates first.
		assertEquals(errorMessage, 4, count);
	}
	
	/**
	 * Makes four templates as in the previous test, then queries with the artifact parameter for
	 * one source requirement and checks that exactly that requirement's template comes back.
	 */
	public void testQueryAllTemplatesAssociatedWithArtifactInProject() throws Exception {
		String defaultProjectUrl = getProject();
		// STEP 1: Create 2 Requirement types
		RequirementServiceTest requirementsTest = new RequirementServiceTest();
		String type1 = requirementsTest
				.createExampleRequirementType(defaultProjectUrl);
		String type2 = requirementsTest
				.createExampleRequirementType(defaultProjectUrl);
		
		// STEP 2: Create 2 Requirements of each type for 4 source Reqs.
		Map<String, String> sourceArtifactURLs = buildSourceArtifactsAlternateTypes(
				defaultProjectUrl, type1, type2);

		// STEP 3: Create an artifact template from each of the 4 Source Reqs
		// created in STEP 2
		Map<String, String> artifactTemplateURLs = createTemplatesFromArtifacts(defaultProjectUrl, sourceArtifactURLs);

		// STEP 4: Query the REST service with the "artifact" parameter set
		// to return those templates associated with a particular artifact
		String expectedSourceReqTitle = (String) sourceArtifactURLs.keySet().toArray()[0];
		// sourceArtifactURLs is a HashMap, so the first key of its keySet is whichever of the four
		// titles the hash order puts first; the test works for any of them.
		String expectedSourceReqUrl = sourceArtifactURLs.get(expectedSourceReqTitle);
		
		String templateQueryUrl = repository.getTemplatesUrl();
		templateQueryUrl = templateQueryUrl + "?resourceContext=" + URLEncoder.encode(defaultProjectUrl, CharSet.Utf8.getJavaNioCanonicalForm());
		// Adding the artifact parameter narrows the project query to templates whose source is
		// this requirement URL, again UTF-8 encoded.
		templateQueryUrl = templateQueryUrl + "&artifact=" + URLEncoder.encode(expectedSourceReqUrl, CharSet.Utf8.getJavaNioCanonicalForm());
		RRCRestClient client = new RRCRestClient();
		RestResponse templatesQueryResponse = client.performGet(
				repository, templateQueryUrl,
				new HashMap<String, String>());
		assertNotNull(templatesQueryResponse);
		assertEquals(200, templatesQueryResponse.getResponseCode());

		Model resultsModel = RRS30.createModel();
		resultsModel.read(templatesQueryResponse.getStream(), "");

		// Assert that the REST service returns the correct template associated with the queried artifact URL
		ResIterator templateResources = resultsModel.listResourcesWithProperty(RDF.type,	RRS30.ArtifactTemplateGraphClass);
		// hasNext is checked before and after taking the first resource, so zero templates and
		// more than one template each fail with their own message.
		assertTrue("Did not find a template resource in the response", templateResources.hasNext());
		Resource templateResource = templateResources.nextResource();
		assertFalse("Only one template was expected to be returned", templateResources.hasNext());
		// getRequiredProperty throws if the template has no dc:source, which fails the test before
		// the map lookup.
		String sourceArtifactUrl = templateResource.getRequiredProperty(DCTerms.source).getResource().getURI();
		// createTemplatesFromArtifacts keys its map by source artifact URL, so this lookup gives
		// the template URL created for that artifact.
		String expectedAssociatedTemplate = artifactTemplateURLs.get(sourceArtifactUrl);
		assertEquals("Expected source artifact <" + sourceArtifactUrl + "> to be associated with the correct template.", expectedAssociatedTemplate, templateResource.getURI());
		assertEquals("Source artifact <" + sourceArtifactUrl + "> must correspond to the URL given in the query.", expectedSourceReqUrl, sourceArtifactUrl);
	}
	

	/**
	 * Clears the project's templates, makes four templates over two types, then queries with
	 * ofType set to the first type and applies each returned template.
	 */
	public void testQueryAllTemplatesOfAGivenTypeInProject() throws Exception {
		String defaultProjectUrl = getProject();
		
		// Existing templates in the project are removed first so that the expected count of 2 is
		// not inflated by templates left by other tests.
		deleteItemsWherePartOfGivenNamespaceFromRepo(repository.getTemplatesUrl(), true, defaultProjectUrl);

		// STEP 1: Create 2 Requirement types
		RequirementServiceTest requirementsTest = new RequirementServiceTest();
		String type1 = requirementsTest
				.createExampleRequirementType(defaultProjectUrl);
		String type2 = requirementsTest
				.createExampleRequirementType(defaultProjectUrl);
		
		// STEP 2: Create 2 Requirements of each type for 4 source Reqs.
		Map<String, String> sourceArtifactURLs = buildSourceArtifactsAlternateTypes(
				defaultProjectUrl, type1, type2);

		// STEP 3: Create an artifact template from each of the 4 Source Reqs
		// created in STEP 2
		Map<String, String> artifactTemplateURLs = createTemplatesFromArtifacts(defaultProjectUrl, sourceArtifactURLs);
		think();

		// STEP 4: Query the REST service with the "ofType" parameter set
		// to return those templates associated with a particular artifact type
		String templateQueryUrl = repository.getTemplatesUrl();
		templateQueryUrl = templateQueryUrl + "?resourceContext=" + URLEncoder.encode(defaultProjectUrl, CharSet.Utf8.getJavaNioCanonicalForm());
		// type1 is the type of Source Requirement_1 and Source Requirement_3, so the filtered
		// query should return exactly those two templates.
		templateQueryUrl = templateQueryUrl + "&ofType=" + URLEncoder.encode(type1, CharSet.Utf8.getJavaNioCanonicalForm());
		RRCRestClient client = new RRCRestClient();
		RestResponse templatesQueryResponse = client.performGet(
				repository, templateQueryUrl,
				new HashMap<String, String>());
		assertNotNull(templatesQueryResponse);
		assertEquals(200, templatesQueryResponse.getResponseCode());

		Model resultsModel = RRS30.createModel();
		resultsModel.read(templatesQueryResponse.getStream(), "");

		// Assert that we can find all 2 of the templates that exist for each source artifact of the specified type
		// apply each template and assert that the correct artifact is created.
		ResIterator templateResources = resultsModel.listResourcesWithProperty(RDF.type, RRS30.ArtifactTemplateGraphClass);
		
		// Counts templates returned; each one is also checked for its source mapping and ofType,
		// and applied.
		int resourceCount = 0;
		while (templateResources.hasNext()) {
			Resource templateResource = templateResources.nextResource();			
			String sourceArtifactUrl = templateResource.getRequiredProperty(DCTerms.source).getResource().getURI();
			String expectedAssociatedTemplate = artifactTemplateURLs.get(sourceArtifactUrl);
			assertEquals("Source artifact <" + sourceArtifactUrl + "> is not associated with the correct template.", expectedAssociatedTemplate, templateResource.getURI());
			
			// verify that the metadata about the ofType of the Source Artifact
			// is also in the returned model.
			String actualOfTypeUrl = templateResource.getRequiredProperty(RRMRequirements.ofType).getResource().getURI();
			// The template must report the filtered type through rm ofType, not only match it on
			// the server side.
			assertEquals("Artifact Type = <" + type1 + "> is not associated with the correct template.", type1, actualOfTypeUrl);
			
			//Now apply the template and wait for the created artifact
			Map<String, String> applyTemplateFormParams = new HashMap<String, String>();
			Map<String, String> applyTemplateHeaders = new HashMap<String, String>();
			// Requests that act inside the project send the project URL in the owning-context
			// header; the same pattern appears in every helper below.
			applyTemplateHeaders.put("net.galbenia.jfs.owning-context", defaultProjectUrl);		
			// Apply is a form POST with no parameters to the template URL plus "?apply", sent
			// through requirementsRepository; the server must answer 202 with a task-tracker
			// Location.
			RestResponse applyTemplateResponse = client.performFormPost(
					requirementsRepository, templateResource.getURI()+ "?apply", applyTemplateFormParams,
					applyTemplateHeaders);		
			assertNotNull(applyTemplateResponse);
			assertEquals(202, applyTemplateResponse.getResponseCode());
			String taskTrackerUrl = applyTemplateResponse.getLocation().toExternalForm();
			assertNotNull(taskTrackerUrl);			
			think();

			// A null result means the tracker never named a created artifact within the polling
			// window of pollTaskTrackerForResult.
			String createdArtifactUrl = pollTaskTrackerForResult(taskTrackerUrl);			
			assertNotNull(
					"Task Tracker for template application operation did not complete in the alloted time",
					createdArtifactUrl);		

			resourceCount++;
		}
		// Two templates exist for type1, so exactly two loop passes are expected.
		assertEquals("Did not get the correct number of templates", 2, resourceCount); 		
	}

	/**
	 * Full template lifecycle: create a requirement with six links, create a template from it,
	 * read it back, apply it and check the new artifact got matching links, then delete the
	 * template and expect 410 Gone.
	 */
	public void testCreateApplyDeleteTemplate() throws Exception {
		String defaultProjectUrl = getProject();
		String sourceRequirementURL = buildSourceRequirement(defaultProjectUrl,
				SOURCE_REQ_TITLE, SOURCE_REQ_DESC);
		// Six links follow: the source requirement is the subject of the first, third, fourth and
		// sixth and the object of the second and fifth, with correlation ids on some. These give
		// the 4 and 2 link counts checked after apply.
		trackAndDelete.add(sourceRequirementURL);

		// Create a bunch of linkage for the source requirement.
		postAndAssertTestLinkWithProjectContext(sourceRequirementURL,
				"http://someOtherResource1", null, defaultProjectUrl, "AAA");

		postAndAssertTestLinkWithProjectContext(
				"http://someOtherResource2", sourceRequirementURL, null,
				defaultProjectUrl, null);

		postAndAssertTestLinkWithProjectContext(sourceRequirementURL,
				"http://someOtherResource3", null, defaultProjectUrl, "BBB");

		postAndAssertTestLinkWithProjectContext(sourceRequirementURL,
				"http://someOtherResource4", null, defaultProjectUrl, null);

		postAndAssertTestLinkWithProjectContext(
				"http://someOtherResource5", sourceRequirementURL, null,
				defaultProjectUrl, "CCC");

		postAndAssertTestLinkWithProjectContext(sourceRequirementURL,
				"http://someOtherResource6", null, defaultProjectUrl, null);
		
		think();
		String expectedTemplateTitle = "TestTemplate Title";
		String expectedTemplateDesc = "TestTemplate Description";
		// shouldTrackAndDelete is false because this test deletes the template itself further
		// down.
		String createdTemplateUrl = createTemplate(defaultProjectUrl, sourceRequirementURL, expectedTemplateTitle,
				expectedTemplateDesc, false);
		
		RRCRestClient client = new RRCRestClient();
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", defaultProjectUrl);		
		//Now perform GET to check we can find it...
		RestResponse artifactTemplateGETResponse = client.performGet(
				repository, createdTemplateUrl,
				requestHeaderAttributes);
		Model artifactTemplateModel = RRS30.createModel();
		// The template URL is used as base URI so relative references in the reply resolve to the
		// template resource read on the next line.
		artifactTemplateModel.read(artifactTemplateGETResponse.getStream(), createdTemplateUrl);
		Resource artifactTemplateResource = artifactTemplateModel.getResource(createdTemplateUrl);
		assertTrue(artifactTemplateResource.hasProperty(RDF.type, RRS30.ArtifactTemplateGraphClass));
		assertTrue("Template must have correct dc:title" + expectedTemplateTitle,
				artifactTemplateResource.hasProperty(DCTerms.title, expectedTemplateTitle));
		assertTrue("Template must have correct dc:description" + expectedTemplateDesc,
				artifactTemplateResource.hasProperty(DCTerms.description, expectedTemplateDesc));
		assertTrue("Template must have correct dc:source" + sourceRequirementURL,
				artifactTemplateResource.hasProperty(DCTerms.source, artifactTemplateModel.createResource(sourceRequirementURL)));
		
		Property formatProperty = RRMType.WellKnownAttributeDefinition.ArtifactFormat.asProperty();
		// typeSystem is already filled here by the link helper above, which called
		// getDefaultTypeSystem(projectUrl); the template must carry the Text artifact format from
		// that type system.
		String formatValue = typeSystem.getWellKnownArtifactFormatsValue(RRMType.ArtifactFormats.Text);
		assertTrue("Template must have correct rm:ArtifactFormat" + sourceRequirementURL,
				artifactTemplateResource.hasProperty(formatProperty, artifactTemplateModel.createResource(formatValue)));

		
		//Now perform GET to check we can get it "members=true"...
		String templateWithMembersURL = createdTemplateUrl+"?members=true";
		// Reading the template with members=true must also succeed with 200; its body is not
		// inspected here.
		RestResponse templateWithMembersGETResponse = client.performGet(
				repository, templateWithMembersURL,
				requestHeaderAttributes);
		assertNotNull(templateWithMembersGETResponse);
		assertEquals(200, templateWithMembersGETResponse.getResponseCode());
		
		//Now perform APPLY POST to check we correctly apply the template and 
		//we get back a task tracker for the operation in progress. the results
		//of the operation will become availble when the task is complete.
		String applyTemplateUrl = createdTemplateUrl+"?apply";
		// An empty form means no title, description or folder overrides, so the created artifact
		// takes its values from the template.
		Map<String, String> applyTemplateFormParams = new HashMap<String, String>();
		RestResponse applyTemplateResponse = client.performFormPost(
				requirementsRepository, applyTemplateUrl, applyTemplateFormParams,
				requestHeaderAttributes);		
		assertNotNull(applyTemplateResponse);
		assertEquals(202, applyTemplateResponse.getResponseCode());
		// The Location header of the 202 is the task tracker for the apply operation, and it is
		// polled for the created artifact URL.
		String taskTrackerUrl = applyTemplateResponse.getLocation().toExternalForm();
		think();

		String createdArtifactUrl = pollTaskTrackerForResult(taskTrackerUrl);			
		assertNotNull(
				"Task Tracker did not complete in the alloted time",
				createdArtifactUrl);		

		
		// Now check the output model that we are in fact the result from the
		// tracker.
		RestResponse newArtifactGETResponse = client.performGet(
				repository, createdArtifactUrl,
				requestHeaderAttributes);
		assertNotNull(newArtifactGETResponse);
		assertEquals(200, newArtifactGETResponse.getResponseCode());	
		
		// Now check the links: of the 6 links on the source artifact, 4 had
		// it as SUBJECT and 2 as OBJECT; the created artifact should match.
		String linksUrl = repository.getLinks20Url();
		// The links service is queried for any link with the created artifact as source or target.
		linksUrl += "?sourceOrTarget="
			+ URLEncoder.encode(createdArtifactUrl, CharSet.Utf8
					.getJavaNioCanonicalForm());

		RestResponse associatedLinksGETResponse = client.performGet(
			repository, linksUrl,
				requestHeaderAttributes);
		assertNotNull(associatedLinksGETResponse);
		assertEquals(200, associatedLinksGETResponse.getResponseCode());
		Model associatedLinksModel = RRS30.createModel();
		associatedLinksModel.read(associatedLinksGETResponse.getStream(), "");
		ResIterator linkResources = associatedLinksModel
			.listResourcesWithProperty(RDF.type, RRS30.linkClass);		
		
		// Each link counts once: as a subject link if the created artifact is its subject,
		// otherwise as an object link if it is the object.
		int actualSubjectLinkCount = 0;
		int actualObjectLinkCount = 0;
		while (linkResources.hasNext()) {
			Resource linkResource = linkResources.nextResource();
			String subjectUrI = linkResource
			.getPropertyResourceValue(RDF.subject).getURI();					
			String objectUrI = linkResource
			.getPropertyResourceValue(RDF.object).getURI();
			// A link whose subject and object are both the artifact would count only as a subject
			// link because of this if/else order.
			if (subjectUrI.equals(createdArtifactUrl)) {
				actualSubjectLinkCount++;
			} else {
				if (objectUrI.equals(createdArtifactUrl))
					actualObjectLinkCount++;
			}			
		}
		// The copied links must match the source requirement's six: four with the artifact as
		// subject and two with it as object.
		assertEquals("The expected number of links were created with artifact as subject.", 4, actualSubjectLinkCount);
		assertEquals("The expected number of links were created with artifact as object.", 2, actualObjectLinkCount);
		
		
		// Deleting the template must return 200, after which a GET on the same URL must return
		// 410.
		RestResponse templateDELETEResponse = client
				.performDelete(repository, createdTemplateUrl, requestHeaderAttributes);

		assertNotNull(templateDELETEResponse);
		assertEquals(200, templateDELETEResponse.getResponseCode());

		artifactTemplateGETResponse = client.performGet(
				repository, createdTemplateUrl,
				requestHeaderAttributes);

		assertNotNull(artifactTemplateGETResponse);
		assertEquals(410,
				artifactTemplateGETResponse.getResponseCode());
	}
	
	/**
	 * Creates a template whose description is a long multi-sentence text and checks that the
	 * description comes back unchanged, both from a direct GET and from the project template
	 * query.
	 */
	public void testCreateTemplateLargeDescription() throws Exception {
		String defaultProjectUrl = getProject();		

		// The URI is discarded; the call fills the typeSystem field and fails early if the title
		// definition cannot be found.
		getDefaultTypeSystem().getWellKnownType(
				RRMType.WellKnownAttributeDefinition.Title).getURI();

		// The source artifact has its own object type with a user-defined string attribute, built
		// by createArtifactWithUserDefinedAttribute.
		String artifactUrl = createArtifactWithUserDefinedAttribute(
				defaultProjectUrl, "Artifact title", "Artifact desc");
		
		String expectedTemplateTitle = "Template with Large Description";			

		// large body of text
	    String expectedTemplateDesc = 
	      "Template Description: 2 lorem ipsum paragraphs..."
	    + " (Lorem ipsum dolor sit amet, consectetur adipiscing elit. Proin vitae sapien nulla. "
	    + "Praesent id augue non odio facilisis rhoncus ut sed sem. Aenean sollicitudin tellus ac "
	    + "tellus scelerisque varius. Nunc aliquam vehicula risus sit amet euismod. Sed mattis "
	    + "sollicitudin risus, a dictum purus mollis non. Fusce nisl enim, commodo nec sollicitudin "
	    + "quis, porta ut odio. Mauris arcu augue, lobortis vitae aliquet id, posuere pharetra urna. "
	    + "Pellentesque massa enim, euismod vel malesuada congue, euismod et ipsum. Suspendisse "
	    + "non tortor diam. Vestibulum id est libero. " 
	    + " Ut posuere mollis vulputate. Ut velit metus, laoreet non vulputate ac, ultricies nec "
	    + "quam. Praesent in arcu quis dui auctor bibendum. Nunc arcu lectus, venenatis eu "
	    + "mattis vel, fringilla quis ipsum. Pellentesque nisi urna, vehicula et viverra quis, egestas "
	    + "vitae massa. Praesent convallis lobortis elementum. Sed sodales lorem ut magna dignissim in "
	    + "molestie nunc tempus. Nulla sapien mauris, vestibulum ut lacinia at, congue eget tellus. "
	    + "Donec egestas nibh sit amet arcu ornare aliquam sollicitudin purus gravida.)";
	    
		
		// Tracked for cleanup because nothing later in this test deletes it.
		String createdTemplateUrl = createTemplate(defaultProjectUrl, artifactUrl, expectedTemplateTitle,
				expectedTemplateDesc, true);
		
		//create request with created template URL to get the model back
		Resource templateResource = getTemplateResource(defaultProjectUrl, createdTemplateUrl);
		
		// Get the returned template and verify with the expected one  
		Statement statement = templateResource
				.getProperty(DCTerms.description);
		// The direct GET must return a dc:description; the string is then compared in full.
		assertNotNull(statement);
		if (statement != null) {
			String actualDescription = statement.getLiteral().getString();
			assertEquals(expectedTemplateDesc, actualDescription);
		}
		
	
		// The same description must also come back through the project-wide template listing.
		String templateQueryUrl = repository
				.getTemplatesUrl();
		templateQueryUrl = templateQueryUrl + "?resourceContext="
				+ URLEncoder.encode(defaultProjectUrl, CharSet.Utf8
						.getJavaNioCanonicalForm());

		RRCRestClient client = new RRCRestClient();
		RestResponse templatesQueryResponse = client.performGet(
				repository, templateQueryUrl,
				new HashMap<String, String>());
		assertNotNull(templatesQueryResponse);
		assertEquals(200, templatesQueryResponse.getResponseCode());
		
		
		Model model = RRS30.createModel();
		model.read(templatesQueryResponse.getStream(), "");
		
		templateResource = model.getResource(createdTemplateUrl);
		assertNotNull(templateResource);
		
		// Verify by querying for templates 
		
		statement = templateResource
				.getProperty(DCTerms.description);
		// This second comparison runs only when the listing includes a dc:description for the
		// template.
		if (statement != null) {
			String actualDescription = statement.getLiteral().getString();
			assertEquals(expectedTemplateDesc, actualDescription);
		}		
		
	}
	

	/**
	 * Creates a template from one artifact, then repeatedly updates it to point at a second
	 * artifact and applies it, changes the second artifact and deletes its links, and finally
	 * updates with overrideSource and checks the member copy holds the new title and description.
	 */
	public void testUpdateExistingArtifactTemplate() throws Exception {
		String defaultProjectUrl = getProject();

		// Fills the typeSystem field, which updateArtifactTitleAndDesc and the member checks later
		// read directly.
		getDefaultTypeSystem().getWellKnownType(
				RRMType.WellKnownAttributeDefinition.Title).getURI();
		final String OTHER_REQ_TITLE = "Other Source Req";
		final String OTHER_REQ_DESC = "Other Source Desc";

		// artifact1 is the first template source and receives three links, two of them with
		// correlation ids.
		String artifact1 = createArtifactWithUserDefinedAttribute(
				defaultProjectUrl, SOURCE_REQ_TITLE, SOURCE_REQ_DESC);

		// Create a bunch of linkage for the source requirement.
		postAndAssertTestLinkWithProjectContext(artifact1,
				"http://someOtherResource1", null, defaultProjectUrl, "AAA");

		postAndAssertTestLinkWithProjectContext(
				"http://someOtherResource2", artifact1, null,
				defaultProjectUrl, null);

		postAndAssertTestLinkWithProjectContext(artifact1,
				"http://someOtherResource3", null, defaultProjectUrl, "BBB");

		// artifact2 becomes the template source in every update; its three link URLs are kept so
		// the test can delete them by hand.
		String artifact2 = buildSourceRequirement(defaultProjectUrl,
				OTHER_REQ_TITLE, OTHER_REQ_DESC);

		// Create a bunch of linkage for the different requirement
		String artifact2Link1 = postAndAssertTestLinkWithProjectContext(artifact2,
				"http://someOtherResource4", null, defaultProjectUrl, null);

		String artifact2Link2 = postAndAssertTestLinkWithProjectContext(artifact2,
				"http://someOtherResource5", null, defaultProjectUrl, "CCC");

		String artifact2Link3 = postAndAssertTestLinkWithProjectContext(artifact2,
				"http://someOtherResource6", null, defaultProjectUrl, null);
		
		// These links are deleted explicitly later in this test.
		trackAndDelete.remove(artifact2Link1);
		trackAndDelete.remove(artifact2Link2);
		trackAndDelete.remove(artifact2Link3);

		think();
		String expectedTemplateTitle = "TestTemplate Title";
		String expectedTemplateDesc = "TestTemplate Description";
		// The template starts with artifact1 as its source and is tracked for cleanup.
		String createdTemplateUrl = createTemplate(defaultProjectUrl, artifact1,
				expectedTemplateTitle, expectedTemplateDesc, true);
		
		think();
		// This resource's model is edited in place by every updateAndAssertTemplate call, so each
		// later scenario starts from the graph already changed by the one before it.
		Resource createdArtifactTemplateResource = getTemplateResource(defaultProjectUrl, createdTemplateUrl);
		
		// Scenario 1: Update existing template and apply
		String updatedTemplateUrl = updateAndAssertTemplate(defaultProjectUrl, artifact2,
				createdTemplateUrl, createdArtifactTemplateResource,
				"newTemplateTitle", "newTemplateDesc");
		
		think();
		// Now apply the template and assert that an artifact is created
		applyTemplateAndAssertCreatedArtifact(defaultProjectUrl, updatedTemplateUrl);
				
		// Scenario 1.5: Update existing template and apply again to capture changes immediately
		String updatedTemplateAgainUrl = updateAndAssertTemplate(defaultProjectUrl, artifact2,
				createdTemplateUrl, createdArtifactTemplateResource,
				"newTemplateTitleAgain", "newTemplateDescAgain");

		// Applying straight after the second update checks that the change is usable without
		// waiting for anything else.
		applyTemplateAndAssertCreatedArtifact(defaultProjectUrl, updatedTemplateAgainUrl);
				
		// Short new values for artifact2's title and description; the overrideSource update below
		// must pick these up.
		String updatedTitle = "UT";
		String updatedDesc = "UD";	
		//Update source artifact
		updateArtifactTitleAndDesc(defaultProjectUrl, artifact2, updatedTitle, updatedDesc);
		think();
		
		//delete link
		RRCRestClient deleteClient = new RRCRestClient();
		// The link deletes send an empty header map, with no owning-context header, and each must
		// return 200.
		Map<String, String> deleteRequestHeaderAttributes = new HashMap<String, String>();
		RestResponse deleteResponse = deleteClient.performDelete(repository, artifact2Link1,
				deleteRequestHeaderAttributes);
		assertNotNull(deleteResponse);
		assertEquals(deleteResponse.getResponseCode(), 200);
		
		deleteResponse = deleteClient.performDelete(repository, artifact2Link2,
				deleteRequestHeaderAttributes);
		assertNotNull(deleteResponse);
		assertEquals(deleteResponse.getResponseCode(), 200);
		
		deleteResponse = deleteClient.performDelete(repository, artifact2Link3,
				deleteRequestHeaderAttributes);
		assertNotNull(deleteResponse);
		assertEquals(deleteResponse.getResponseCode(), 200);
		
		think();
		// Scenario 2: Update existing template and change the source of the
		// template.
		String templateUrlWithOverrideSource = createdTemplateUrl
				+ "?overrideSource";
		// With "?overrideSource" on the PUT URL, the update takes the source again from artifact2,
		// whose title, description and links have changed since the last update.
		updatedTemplateUrl = updateAndAssertTemplate(defaultProjectUrl, artifact2,
				templateUrlWithOverrideSource, createdArtifactTemplateResource,
				"newTemplateTitle", "newTemplateDesc");
		
		think();
		// Check that titles and descs match the updated source artifact
		String templateWithMembersUrl = createdTemplateUrl + "?members" + "=" + "true";		
		// members=true makes the reply include the template's member graph, listed through
		// rdfs:member.
		Resource updatedArtifactTemplateResource = getTemplateResource(
				defaultProjectUrl, templateWithMembersUrl);
		StmtIterator members = updatedArtifactTemplateResource
				.listProperties(RDFS.member);
		int actualMemberCount = 0;
		while (members.hasNext()) {
			Resource memberResource = members.nextStatement().getResource();
			Resource rdfType = memberResource
					.getPropertyResourceValue(RDF.type);
			// Each member must be typed as ArtifactTemplateClass, which is a different class from
			// the ArtifactTemplateGraphClass of the template itself.
			assertEquals("Member should be an ArtifactTemplate",
					RRS30.ArtifactTemplateClass, rdfType);
			// do some assertions on the title/desc
			String titleAttrDef = typeSystem.getWellKnownType(
					RRMType.WellKnownAttributeDefinition.Title).getURI();
			String descAttrDef = typeSystem.getWellKnownType(
					RRMType.WellKnownAttributeDefinition.Description).getURI();
			// assertAtributeValueOnModel scans the whole returned model, not just this member, so
			// any title or description attribute value in the reply must equal "UT" and "UD".
			assertAtributeValueOnModel(
					updatedArtifactTemplateResource.getModel(),
					updatedTitle,
					titleAttrDef);
			assertAtributeValueOnModel(
					updatedArtifactTemplateResource.getModel(),
					updatedDesc,
					descAttrDef);
			actualMemberCount++;
		}
		// Exactly one member is expected, so both zero and several members fail.
		assertEquals("Should be only 1 ArtifactTemplate member", 1,
				actualMemberCount);		
	}

	/**
	 * Reads an artifact, rewrites the rdf:value of its title and description attribute-value nodes
	 * in the local model, strips system properties and PUTs the graph back. It needs the
	 * typeSystem field to be filled, and the PUT response is not checked.
	 */
	private void updateArtifactTitleAndDesc(String projectUrl, String artifactUrl,
			String updatedTitle, String updatedTDesc) throws IOException, Exception {
		
		RRCRestClient client = new RRCRestClient();
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context",
				projectUrl);
		
		RestResponse artifactGETResponse = client.performGet(
				repository, artifactUrl,
				requestHeaderAttributes);
		
		Model artifactGETModel = RRS30.createModel();		
		// On a non-200 reply the body is decoded as UTF-8 and used as the failure message, so the
		// server's error text appears in the test report.
		if (artifactGETResponse.getResponseCode() != 200) {
		  String msg = new String(StreamUtil.toBytes(artifactGETResponse.getStream()), "UTF8");
			Assert.assertEquals(msg, 200, artifactGETResponse.getResponseCode());
		}
		artifactGETModel.read(artifactGETResponse.getStream(), ""); 
		
		Resource artifactGetResource = artifactGETModel.getResource(artifactUrl);
																	
		// The title and description attribute definitions are looked up in the cached type system
		// and turned into resources so they can be compared with each node's hasAttrDef.
		String dcTitleDefinition = typeSystem.getWellKnownType(RRMType.WellKnownAttributeDefinition.Title).getURI();
		String dcDescDefinition = typeSystem.getWellKnownType(RRMType.WellKnownAttributeDefinition.Description).getURI();
				
		Resource dcDescriptionDefResource = artifactGETModel.createResource(dcDescDefinition);
		Resource dcTitleDefResource = artifactGETModel.createResource(dcTitleDefinition);
		
		// Each hasAttrVal object is an attribute-value node that has a hasAttrDef, saying which
		// attribute it holds, and an rdf:value holding the value.
		StmtIterator attrValNodes = artifactGetResource.listProperties(RRMRequirements.hasAttrVal);
	   // go through the attr nodes and update the ones for the title and
	   // description definitions
	   
	   while (attrValNodes.hasNext()) {
	     Statement attrValStmt = attrValNodes.nextStatement();
	     Resource attrValNode = attrValStmt.getResource();
	     Resource attrDefResource = attrValNode.getPropertyResourceValue(RRMRequirements.hasAttrDef);
	     
	      // The value is replaced with a plain string literal, where false means it is not marked
	      // as well-formed XML; getRequiredProperty throws if the node has no rdf:value.
	      if (attrDefResource.equals(dcDescriptionDefResource)) {
			  	Statement rdfValueStmt = attrValNode.getRequiredProperty(RDF.value);
			  	//update desc
			  	rdfValueStmt.changeObject(updatedTDesc, false);
			  }

	      if (attrDefResource.equals(dcTitleDefResource)) {
			  	Statement rdfValueStmt = attrValNode.getRequiredProperty(RDF.value);
			  	//update title
			  	rdfValueStmt.changeObject(updatedTitle, false);
			  }
	   }
	   
	   // System-managed properties are removed by the requirement test helper before the graph is
	   // sent back with the PUT.
	   Model termArtifactGetModelNoSysAttrs = RequirementServiceTest
				.removeSystemPropertiesInOrderToUpdate(artifactGetResource.getModel(),
						artifactUrl, typeSystem);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		termArtifactGetModelNoSysAttrs.write(bos, "RDF/XML-ABBREV");	
		
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		
		requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context",
				projectUrl);
		
		// The edited artifact is sent back as RDF/XML with the owning-context header.
		client.performPut(repository, artifactUrl,
				bis, HttpContentTypes.RdfXml.getMimeType(),
				requestHeaderAttributes);		
	}	

	/**
	 * Exports a template graph with its members, posts it back to the templates URL with
	 * "?import", and expects an immediate 201 with a template Location and an imported graph
	 * isomorphic to the original.
	 */
	public void testCreateArtifactTemplateImportMode() throws Exception {
		String defaultProjectUrl = getProject();
		String artifact1 = createArtifactWithUserDefinedAttribute(
				defaultProjectUrl, SOURCE_REQ_TITLE, SOURCE_REQ_DESC);

		// Create a bunch of linkage for the source requirement.
		postAndAssertTestLinkWithProjectContext(artifact1,
				"http://someOtherResource1", null, defaultProjectUrl, "AAA");

		postAndAssertTestLinkWithProjectContext(artifact1,
				"http://someOtherResource2", null, defaultProjectUrl, null);

		think();
		String expectedTemplateTitle = "TestTemplate Title";
		String expectedTemplateDesc = "TestTemplate Description";
		String createdTemplateUrl = createTemplate(defaultProjectUrl, artifact1,
				expectedTemplateTitle, expectedTemplateDesc, true);

		// members=true is needed so the exported graph includes the member content as well as the
		// template node.
		String fullTemplateURl = createdTemplateUrl + "?members=true";
		Resource originalArtifactTemplateResource = getTemplateResource(
				defaultProjectUrl, fullTemplateURl);
		Model originalTemplateModel = originalArtifactTemplateResource
				.getModel();

		RRCRestClient createTemplateClient = new RRCRestClient();
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context",
				defaultProjectUrl);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Written as plain RDF/XML with an empty base, giving a string that can be edited and
		// posted.
		originalTemplateModel.write(bos, "RDF/XML", "");
		String templateGraphAsString = new String(bos.toByteArray(),
				CharSet.Utf8.getJavaNioCanonicalForm());
		
		//simulate POSTing the imported template graph....
		
		//CHANGE# 1 - remove the placeholder template identifier.
		String placeHolderUrl = repository.getTemplatesUrl() + "/foo";
		// Any occurrence of the placeholder URL used by createTemplate is removed; replaceAll
		// reads it as a regular expression, in which a '.' matches any character.
		templateGraphAsString = templateGraphAsString.replaceAll(
				placeHolderUrl, "");
		
		String templateCreationUrl = repository
				.getTemplatesUrl();		
		//CHANGE# 2 - add an "?import" to indicate we are importing the template....
		String templateImportUrl = templateCreationUrl + "?import";
		
		
		// Unlike a normal create, the import request must return 201 directly rather than 202 with
		// a task tracker.
		RestResponse templateCreationResponse = createTemplateClient.performPost(
				repository, templateImportUrl,
				new ByteArrayInputStream(templateGraphAsString.getBytes()),
				HttpContentTypes.RdfXml.getMimeType(), requestHeaderAttributes);
		assertNotNull(templateCreationResponse);
		// importedTemplateLocation must start with the templates URL, which tells a template
		// Location apart from a task-tracker Location.
		assertEquals(201, templateCreationResponse.getResponseCode());
		
		// Get the Model from the imported template
		String importedTemplateLocation = templateCreationResponse.getLocation().toExternalForm();

		// We want to assert that a template was returned immediately instead of
		// a task tracker because we used the "?import" keyword in the url.		
		assertTrue("<"+importedTemplateLocation+"> is the Location of a Template - not a task tracker.", importedTemplateLocation.startsWith(templateCreationUrl));
		
		String fullImportedTemplateUrl = importedTemplateLocation
				+ "?members=true";
		Resource importedArtifactTemplateResource = getTemplateResource(
				defaultProjectUrl, fullImportedTemplateUrl);
		Model importedTemplateModel = importedArtifactTemplateResource
				.getModel();
		// assert isomorphism between imported and original template Model
		boolean modelsHaveSameContent = originalTemplateModel.isIsomorphicWith(importedTemplateModel);
		// Jena's isomorphism check compares the graphs allowing for different blank-node labels,
		// so the import must reproduce every statement of the original export.
		assertTrue("The original Jena Model should be equal to the imported Jena Model", modelsHaveSameContent);
							
	}	
	
	/**
	 * Applies a template with title and description form overrides and checks that the created
	 * artifact carries the override values instead of the template's.
	 */
	public void testApplyTemplateWithTitleDescOverrides() throws Exception {
		String defaultProjectUrl = getProject();
		String sourceRequirementURL = createArtifactWithUserDefinedAttribute(
				defaultProjectUrl, SOURCE_REQ_TITLE, SOURCE_REQ_DESC);
		trackAndDelete.add(sourceRequirementURL);
		
		// A local variable hides the typeSystem field, so this test does not depend on whether the
		// field was set.
		TestProjectTypeSystem typeSystem = getDefaultTypeSystem();
		
		think();
		String createdTemplateUrl = createTemplate(defaultProjectUrl,
				sourceRequirementURL, "TT1", "TD1", false);
		
		// createTemplate was called with shouldTrackAndDelete false, so the template is tracked
		// here.
		trackAndDelete.add(createdTemplateUrl);
		final String OVERRIDE_TITLE = "OT";
		final String OVERRIDE_DESC = "OD";
		Map<String, String> applyTemplateFormParams = new HashMap<String, String>();
		// The form fields "title" and "description" replace the values copied from the template on
		// apply.
		applyTemplateFormParams.put("title", OVERRIDE_TITLE);
		applyTemplateFormParams.put("description", OVERRIDE_DESC);
		RRCRestClient client = new RRCRestClient();

		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context",
				defaultProjectUrl);	
		
		// Here the apply flag is sent as "?apply=true", whereas other tests send a bare "?apply".
		RestResponse applyTemplateResponse = client.performFormPost(
				requirementsRepository,
				createdTemplateUrl + "?apply=true", applyTemplateFormParams,
				requestHeaderAttributes);
		assertNotNull(applyTemplateResponse);
		assertEquals(202, applyTemplateResponse.getResponseCode());
		
		String taskTrackerUrl = applyTemplateResponse.getLocation()
				.toExternalForm();

		think();

		// After POST expect a TaskTracker containing the URLs of the created
		// resources.
		String createdArtifactUrl = pollTaskTrackerForResult(taskTrackerUrl);
		assertNotNull("Task Tracker did not complete in the alloted time",
				createdArtifactUrl);

		// Check the output model
		requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context",
				defaultProjectUrl);		
		RestResponse artifactTemplateGETResponse = client.performGet(
				repository, createdArtifactUrl,
				requestHeaderAttributes);
		Model artifactTemplateGETModel = RRS30.createModel();
		artifactTemplateGETModel.read(artifactTemplateGETResponse.getStream(),
				"");
		// The title and description attribute definitions come from the project type system; the
		// created artifact's values for them must be "OT" and "OD".
		String titleAttrDef = typeSystem.getWellKnownType(
				RRMType.WellKnownAttributeDefinition.Title).getURI();
		String descAttrDef = typeSystem.getWellKnownType(
				RRMType.WellKnownAttributeDefinition.Description).getURI();
				
		// Now iterate through the created output model and try to find the "dc title"
		// and "dc description" text nodes...
		assertAtributeValueOnModel(artifactTemplateGETModel, OVERRIDE_TITLE,
				titleAttrDef);
		assertAtributeValueOnModel(artifactTemplateGETModel, OVERRIDE_DESC,
				descAttrDef);
		
	}
	
	/**
	 * Applies a template with a target folder override and checks that the created artifact
	 * reports that folder in its Parent-Folder header and the folder's team area as its process
	 * area.
	 */
	public void testApplyTemplateWithFolderOverride() throws Exception {
		String defaultProjectUrl = getProject();
		String sourceRequirementURL = createArtifactWithUserDefinedAttribute(
				defaultProjectUrl, SOURCE_REQ_TITLE, SOURCE_REQ_DESC);
		
		trackAndDelete.add(sourceRequirementURL);
		
		OperationsFixture ops = new OperationsFixture(this);		
		
		// A folder URL is needed to override the target folder on apply template. 
		String rootFolder = getRootFolder(repository,
				defaultProjectUrl);
		
		// A team area is created and then a folder "F1" under the project root, owned by that team
		// area; createFolder is told to expect 201.
		String teamAreaUrl = ops.createTeamArea(defaultProjectUrl, "TA1");
		
		String targetFolder = ops.createFolder(repository, defaultProjectUrl, rootFolder, 
				"F1", teamAreaUrl, 201);
		
		trackAndDelete.add(targetFolder);
		
				
		think();
		String createdTemplateUrl = createTemplate(defaultProjectUrl,
				sourceRequirementURL, "TT1", "TD1", false);
		trackAndDelete.add(createdTemplateUrl);
		Map<String, String> applyTemplateFormParams = new HashMap<String, String>();
		// The "assetFolder" form field names the folder in which the created artifact should be
		// placed.
		applyTemplateFormParams.put("assetFolder", targetFolder);
		RRCRestClient client = new RRCRestClient();

		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context",
				defaultProjectUrl);
		
		RestResponse applyTemplateResponse = client.performFormPost(
				requirementsRepository,
				createdTemplateUrl + "?apply=true", applyTemplateFormParams,
				requestHeaderAttributes);
		assertNotNull(applyTemplateResponse);
		assertEquals(202, applyTemplateResponse.getResponseCode());
		String taskTrackerUrl = applyTemplateResponse.getLocation()
				.toExternalForm();

		think();

		String createdArtifactUrl = pollTaskTrackerForResult(taskTrackerUrl);
		assertNotNull("Task Tracker did not complete in the alloted time",
				createdArtifactUrl);

		requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context",
				defaultProjectUrl);
		
		RestResponse artifactTemplateGETResponse = client.performGet(
				repository, createdArtifactUrl,
				requestHeaderAttributes);
		// verify the Parent-Folder Response Header is present.
		String parentFolderHeader = artifactTemplateGETResponse.getResponseHeaders().get("Parent-Folder");
		// The created artifact's GET response must carry the target folder URL in its
		// Parent-Folder header.
		assertEquals("Parent Folder Response Header must match submitted target folder", targetFolder, parentFolderHeader);
		
		Model artifactTemplateGETModel = RRS30.createModel();
		artifactTemplateGETModel.read(artifactTemplateGETResponse.getStream(),
				"");
		
		// now scan the model for the processArea information
		ResIterator resources = artifactTemplateGETModel.listResourcesWithProperty(RRMOperation.processArea);
		assertTrue("The returned model must contain a resource with a defined rm:processArea", resources.hasNext());
		// The first resource that has an rm processArea must be the created artifact itself.
		Resource artifactResource = resources.next();
		assertEquals("The returned Artifact in the Model must have the same URL as the tracker result", createdArtifactUrl, artifactResource.getURI());
		
		String artifactProcessArea = artifactResource.getPropertyResourceValue(RRMOperation.processArea).getURI();
		// The process area is compared with the team area that owns the target folder.
		assertEquals("Artifact process area must match the project process area", teamAreaUrl, artifactProcessArea);
	}	

	/**
	 * Checks that every attribute-value node in the model whose hasAttrDef is attrDef has an
	 * rdf:value equal to expectedValue; if no node uses attrDef the check passes without asserting
	 * anything.
	 */
	private void assertAtributeValueOnModel(Model artifactTemplateGETModel,
			String expectedValue, String attrDef) {
		NodeIterator hasAttrValNodes = artifactTemplateGETModel
				.listObjectsOfProperty(RRMRequirements.hasAttrVal);

		while (hasAttrValNodes.hasNext()) {
			// Objects of hasAttrVal are cast to Resource, so each must be a node and not a
			// literal.
			Resource nextAttrValNode = (Resource) hasAttrValNodes.nextNode();
			Statement hasAttrDefStmt = nextAttrValNode
					.getRequiredProperty(RRMRequirements.hasAttrDef);
			
			if (hasAttrDefStmt.getResource().getURI().equals(attrDef)) {
				// hasAttrDefStmt's subject is the attribute-value node itself, so this reads the
				// value from the same node.
				String actualAttrVal = hasAttrDefStmt.getSubject()
						.getRequiredProperty(RDF.value).getObject().toString();
				// The full model dump as RDF/XML is built only on a mismatch and included in the
				// failure message.
				if (!expectedValue.equals(actualAttrVal)) {
					String msg = "In model:\n"
						+ RdfXmlConv.getInstance().fromModel(artifactTemplateGETModel);
					assertEquals(msg, expectedValue, actualAttrVal);
				}
			}
		}
	}
	
	/**
	 * GETs a template URL that may carry a query such as "?members=true" and returns the template
	 * resource from the parsed reply.
	 */
	private Resource getTemplateResource(String defaultProjectUrl, String artifactTemplateUrl)
			throws Exception {
		
		Model artifactTemplateModel = RRS30.createModel();
		RRCRestClient client = new RRCRestClient();
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context",
				defaultProjectUrl);
		
		RestResponse artifactTemplateGETResponse = client.performGet(
				repository, artifactTemplateUrl,
				requestHeaderAttributes);
		artifactTemplateModel.read(artifactTemplateGETResponse.getStream(),
				artifactTemplateUrl);
		
		// The resource is looked up by the URL without its query part, for example
		// ".../templates/T?members=true" gives ".../templates/T".
		String artifactTemplateBaseUrl = artifactTemplateUrl.split("\\?")[0];
		Resource artifactTemplateResource = artifactTemplateModel
				.getResource(artifactTemplateBaseUrl);
		return artifactTemplateResource;
	}
	
	/**
	 * PUTs the model owning artifactTemplateResource to templateUrl and polls the returned tracker
	 * for the updated template URL; 202 is required.
	 */
	private String updateTemplate(String defaultProjectUrl, Resource artifactTemplateResource,
			String templateUrl) throws Exception {
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		artifactTemplateResource.getModel().write(bos, "RDF/XML-ABBREV", "");
		String templateGraphAsString = new String(bos.toByteArray(), CharSet.Utf8
				.getJavaNioCanonicalForm());
		
		// Every occurrence of the template URI is removed from the serialized graph, so the
		// template node is sent with an empty about reference in the PUT body.
		templateGraphAsString = templateGraphAsString.replaceAll(artifactTemplateResource.getURI(), "");		
		
		RRCRestClient updateTemplateClient = new RRCRestClient();
		
		Map<String, String> updateRequestHeaderAttributes = new HashMap<String, String>();
		updateRequestHeaderAttributes.put("net.galbenia.jfs.owning-context",
				defaultProjectUrl);
		
		RestResponse templateCreationResponse = updateTemplateClient.performPut(
				repository, templateUrl,
				new ByteArrayInputStream(templateGraphAsString.getBytes()),
				HttpContentTypes.RdfXml.getMimeType(), updateRequestHeaderAttributes);
		
		assertNotNull(templateCreationResponse);
		// An update, like a create, is asynchronous; the tracker's result is the URL of the
		// updated template.
		assertEquals(202, templateCreationResponse.getResponseCode());
		String taskTrackerUrl = templateCreationResponse.getLocation().toExternalForm();		
		String updatedTemplateUrl = pollTaskTrackerForResult(taskTrackerUrl);			
		assertNotNull(
				"Task Tracker did not complete in the alloted time",
				updatedTemplateUrl);
		
		return updatedTemplateUrl;
	}

	/**
	 * Builds a template graph on a placeholder URI with type, title, description and dc:source,
	 * posts it to the templates URL and waits for the tracker to give the created template URL.
	 * The template is tracked for cleanup only when shouldTrackAndDelete is true.
	 */
	public String createTemplate(String defaultProjectUrl,
			String sourceRequirementURL, String expectedTemplateTitle,
			String expectedTemplateDesc, boolean shouldTrackAndDelete) throws Exception {
		RRCRestClient createTemplateClient = new RRCRestClient();
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context",
				defaultProjectUrl);
		Model templateGraphModel = RRS30.createModel();
		// A real URI is needed to build the Jena resource; the placeholder text is removed after
		// serialization.
		String placeHolderUrl = repository.getTemplatesUrl()
				+ "/foo";
		Resource templateResource = templateGraphModel.createResource(placeHolderUrl);
		templateResource.addProperty(RDF.type, RRS30.ArtifactTemplateGraphClass);
		templateResource.addLiteral(DCTerms.title, expectedTemplateTitle);
		templateResource.addLiteral(DCTerms.description,
				expectedTemplateDesc);
		Resource sourceRequirementAsResource = templateGraphModel.createResource(sourceRequirementURL);
		templateResource.addProperty(DCTerms.source, sourceRequirementAsResource);				
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		templateGraphModel.write(bos, "RDF/XML-ABBREV", "");
		String templateGraphAsString = new String(bos.toByteArray(), CharSet.Utf8
				.getJavaNioCanonicalForm());
		// Stripping the placeholder from the serialized RDF/XML leaves the template node with an
		// empty about reference in the request body.
		templateGraphAsString = templateGraphAsString.replaceAll(
				placeHolderUrl, "");

		String templateCreationUrl = repository
				.getTemplatesUrl();
		
		// The create POST must return 202; its Location is a task tracker, not the template.
		RestResponse templateCreationResponse = createTemplateClient.performPost(
				repository, templateCreationUrl,
				new ByteArrayInputStream(templateGraphAsString.getBytes()),
				HttpContentTypes.RdfXml.getMimeType(), requestHeaderAttributes);
		assertNotNull(templateCreationResponse);
		assertEquals(202, templateCreationResponse.getResponseCode());
		String taskTrackerUrl = templateCreationResponse.getLocation().toExternalForm();
		String createdTemplateUrl = pollTaskTrackerForResult(taskTrackerUrl);			
		assertNotNull(
				"Task Tracker did not complete in the alloted time",
				createdTemplateUrl);
		// Callers that delete the template themselves pass false so it is not deleted twice.
		if (shouldTrackAndDelete) {
		  trackAndDelete.add(createdTemplateUrl);
		}
		
		return createdTemplateUrl;
	}
	
		
	/**
	 * Reads the tracker every 2 seconds and returns the URI of its task result as soon as one
	 * appears, failing at once if a progress message contains "error". The loop sleeps 38 times,
	 * giving about 76 seconds in total, before returning null.
	 */
	public String pollTaskTrackerForResult(String taskTrackerUrl)
			throws Exception {
		RRCRestClient client = new RRCRestClient();
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		
		String taskTrackerResultUrl = null;		
		// elapsedTime counts only the sleeps, not request time: after 37 sleeps it is 74000, still
		// below 75000, and after the 38th it is 76000, which ends the loop.
		int elapsedTime = 0;
		int pollInterval = 2000;
		int timeOut = 75000;
		do {	  		    	
			RestResponse taskTrackerGETResponse = client.performGet(
					repository, taskTrackerUrl,
					requestHeaderAttributes);
			assertEquals(200, taskTrackerGETResponse.getResponseCode());
			Model taskTrackerModel = RRS30.createModel();
			taskTrackerModel.read(taskTrackerGETResponse.getStream(),
					taskTrackerUrl);
			Resource taskTrackerResource = taskTrackerModel.getResource(taskTrackerUrl);
			
	    // If the task result contains a "progress/error message" then display that
	    // in the exception...	  		     
			if( taskTrackerResource.hasProperty( RRMType.taskProgress ) ) {
				 // Progress text is checked for "error" ignoring case; the stack trace and error
				 // message, when present, are added to the failure message.
				 Statement stmt = taskTrackerResource.getProperty(RRMType.taskProgress);
				 String progress = stmt.getString();
				 String msg = "Task Tracker resource contains an error progress: " + progress;
				 if( taskTrackerResource.hasProperty( RRMTrackerStatus.stackTrace ) ) {
					 stmt = taskTrackerResource.getProperty(RRMTrackerStatus.stackTrace);
					 String stackTrace = stmt.getString();
					 msg += ", stack trace: " + stackTrace;
				 }
				 if( taskTrackerResource.hasProperty( RRMTrackerStatus.errorMessage ) ) {
					 stmt = taskTrackerResource.getProperty(RRMTrackerStatus.errorMessage);
					 String errorMessage = stmt.getString();
					 msg += ", error message: " + errorMessage;
				 }
				 assertTrue(msg, !progress.toLowerCase().contains("error"));
			}
			
			// A task result with no URI, such as a blank node, does not end the loop; polling goes
			// on until a named result appears.
			if (taskTrackerResource.hasProperty(RRMType.taskResult)) {
				Resource taskResultResource = taskTrackerResource.getPropertyResourceValue(RRMType.taskResult);
				taskTrackerResultUrl = taskResultResource.getURI();
				if (taskTrackerResultUrl != null) {
					return taskTrackerResultUrl;					
				}
			}
			
			// The sleep runs only while no result has been found; a found result returns before
			// reaching it.
			Thread.sleep(pollInterval);
			elapsedTime += pollInterval;
		} while (elapsedTime < timeOut);
		// Reached only on timeout, in which case no result URI was seen and the value is null.
		return taskTrackerResultUrl;
	}

	/**
	 * Creates one requirement of the project's predefined requirement type with the given title,
	 * description and example primary text, and returns its URL without tracking it.
	 */
	private String buildSourceRequirement(String projectUrl, String title,
			String desc) throws Exception {
		RequirementServiceTest requirementsTest = new RequirementServiceTest();
		String requirementTypeURL = RequirementServiceTest
				.getPredefinedRequirementTypeUrl(projectUrl);

		String sourceRequirementURL = requirementsTest
				.createExampleRequirement(requirementTypeURL, title, desc,
						TestDataHelper.examplePrimaryText, projectUrl);
		return sourceRequirementURL;
	}

	/**
	 * Creates four requirements, Source Requirement_1 to _4, whose types alternate type1, type2,
	 * type1, type2, and returns a title-to-URL map. Two of the four therefore have each type,
	 * which the ofType test relies on.
	 */
	public Map<String, String> buildSourceArtifactsAlternateTypes(
			String projectUrl, String type1, String type2) throws Exception {
		Map<String, String> titleToUrlMap = new HashMap<String, String>();
		createRequirementWithSpecifiedType(projectUrl, titleToUrlMap, type1,
				"Source Requirement_1");
		createRequirementWithSpecifiedType(projectUrl, titleToUrlMap, type2,
				"Source Requirement_2");
		createRequirementWithSpecifiedType(projectUrl, titleToUrlMap, type1,
				"Source Requirement_3");
		createRequirementWithSpecifiedType(projectUrl, titleToUrlMap, type2,
				"Source Requirement_4");
		return titleToUrlMap;
	}

	/**
	 * Creates a requirement with an empty description, tracks it for cleanup and records it under
	 * its title.
	 */
	private void createRequirementWithSpecifiedType(
			String projectUrl, Map<String, String> titleToUrlMap,
			String requirementTypeURL, String title)
			throws Exception {
		RequirementServiceTest requirementsTest = new RequirementServiceTest();

		String sourceRequirementURL = requirementsTest
				.createExampleRequirement(requirementTypeURL, title, "",
						TestDataHelper.examplePrimaryText, projectUrl);
		trackAndDelete.add(sourceRequirementURL);
		// A repeated title would replace the earlier URL in the map, though the earlier
		// requirement stays tracked.
		titleToUrlMap.put(title, sourceRequirementURL);
	}

	/**
	 * Posts a link of the type system's default Link type; this call also fills the typeSystem
	 * field if it is still empty.
	 */
	private String postAndAssertTestLinkWithProjectContext(
			String sourceUrl, String targetUrl,
			Map<String, String> attributes, String projectUrl, String contentCorrelationId)
			throws Exception {
		
        // The project argument only matters on the first call; once typeSystem is set it is
        // returned as is.
        String linkTypeUrl = getDefaultTypeSystem(projectUrl).getWellKnownType(RRMType.WellKnownLinkType.Link).getURI();		
	
		return postAndAssertTestLinkWithProjectContext(sourceUrl, targetUrl,
				attributes, projectUrl, contentCorrelationId, linkTypeUrl);
	}
				

	/**
	 * Posts a link between two URLs with the given link type, correlation id and attributes,
	 * expecting 201, and returns the Location URL or null when the status differs.
	 */
	public String postAndAssertTestLinkWithProjectContext(
			String sourceUrl, String targetUrl,
			Map<String, String> attributes, String projectUrl, String contentCorrelationId, String linkTypeUrl)
			throws Exception {

		
		// The link model is built with an empty about reference, so its URL comes from the
		// server's Location header.
		String linkXml = buildSimpleLinkModelAsBytes("", sourceUrl,
				targetUrl, linkTypeUrl, contentCorrelationId, attributes);
		String url = repository.getLinks20Url();
		RestResponse response = postResourceBytesReturnResponse(url, linkXml
				.getBytes(CharSet.Utf8.toString()),
				HttpContentTypes.RdfXml.getMimeType(), null,
				projectUrl, 201, true);

		String location = null;
		// Only a 201 reply yields a link URL; it is added to trackAndDelete at once, so callers
		// that delete the link themselves must remove it from that list.
		if (201 == response.getResponseCode()) {
			Map<String, String> responseHeaderAttributes = response
					.getResponseHeaders();
			location = responseHeaderAttributes.get("Location");
			
			trackAndDelete.add(location);
	
		}
		return location;
	}

	/**
	 * Builds the type system for the test's project on first use and caches it in typeSystem.
	 */
	protected TestProjectTypeSystem getDefaultTypeSystem()
			throws Exception {
		if (typeSystem == null) {
			typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(
					repository,
					getProject());
		}
		return typeSystem;
	}
	
	/**
	 * Builds the type system for the given project only while none is cached; after that it
	 * returns the cached one, whatever project is passed.
	 */
	protected TestProjectTypeSystem getDefaultTypeSystem(String project)
	throws Exception {
if (typeSystem == null) {
	typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(
			repository,
			project);
}
return typeSystem;
}
	
	/**
	 * Creates one tracked template per entry, titled "<title> Template" with description
	 * "Description for <title>", for example "Source Requirement_1 Template", and returns a map
	 * from source artifact URL to template URL.
	 */
	public Map<String,String> createTemplatesFromArtifacts(String defaultProjectUrl, Map<String, String> sourceRequirementURLs) throws Exception {
		Map<String,String> artifactTemplateURls = new HashMap<String, String>();
		for(Map.Entry<String,String> entry : sourceRequirementURLs.entrySet()) {
			String title = entry.getKey() + " Template";
			String desc = "Description for " + entry.getKey();
			String sourceArtifactUrl = entry.getValue();
			String templateUrl = createTemplate(defaultProjectUrl, sourceArtifactUrl, title, desc, true);
			artifactTemplateURls.put(sourceArtifactUrl, templateUrl);
		}	
		return artifactTemplateURls;
	}	
	
	/**
	 * Applies a template with no form overrides and asserts that the tracker yields a created
	 * artifact URL; the created artifact is neither returned nor tracked.
	 */
	private void applyTemplateAndAssertCreatedArtifact(String defaultProjectUrl,
			String updatedTemplateUrl) throws IOException,
			MalformedURLException, Exception {
		String applyTemplateUrl = updatedTemplateUrl + "?apply";
		Map<String, String> applyTemplateFormParams = new HashMap<String, String>();
		RRCRestClient client = new RRCRestClient();
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context",
				defaultProjectUrl);		
		RestResponse applyTemplateResponse = client.performFormPost(
				requirementsRepository, applyTemplateUrl, applyTemplateFormParams,
				requestHeaderAttributes);		
		assertNotNull(applyTemplateResponse);
		assertEquals(202, applyTemplateResponse.getResponseCode());
		
		String taskTrackerUrl = applyTemplateResponse.getLocation().toExternalForm();
		assertNotNull(taskTrackerUrl);					
		think();
	
		String createdArtifactUrl = pollTaskTrackerForResult(taskTrackerUrl);			
		assertNotNull(
				"Task Tracker did not complete in the alloted time",
				createdArtifactUrl);		
	
	}
	
	/**
	 * Changes the template's source to artifact2, its title and description to the new values and
	 * its artifact format to another URI, all in the given resource's model; then PUTs the graph
	 * and checks that the updated template has the new title, description and source.
	 */
	private String updateAndAssertTemplate(String defaultProjectUrl, String artifact2,
			String createdTemplateUrl, Resource createdArtifactTemplateResource,
			String newTemplateTitle, String newTemplateDesc) throws Exception {
		Resource artifact2AsResource = createdArtifactTemplateResource.getModel().createResource(artifact2);
		// getRequiredProperty throws if the template lacks any of these properties, so the model
		// must come from a full GET of the template.
		createdArtifactTemplateResource.getRequiredProperty(DCTerms.source).changeObject(artifact2AsResource);
		createdArtifactTemplateResource.getRequiredProperty(DCTerms.title).changeObject(newTemplateTitle);
		createdArtifactTemplateResource.getRequiredProperty(DCTerms.description).changeObject(newTemplateDesc);
		Property artifactFormat = RRMType.WellKnownAttributeDefinition.ArtifactFormat.asProperty();
		// The format is replaced, but the checks below do not look at the format of the updated
		// template.
		Resource someOtherFormat = createdArtifactTemplateResource.getModel().createResource("http://someOtherFormat");
		createdArtifactTemplateResource.getRequiredProperty(artifactFormat).changeObject(someOtherFormat);
		String updatedTemplateUrl = updateTemplate(defaultProjectUrl, createdArtifactTemplateResource,
				createdTemplateUrl);
		Resource updatedArtifactTemplateResource = getTemplateResource(defaultProjectUrl, updatedTemplateUrl);
		assertTrue(updatedArtifactTemplateResource.hasProperty(RDF.type, RRS30.ArtifactTemplateGraphClass));
		assertTrue("Template should have dc:title=" + newTemplateTitle,
				updatedArtifactTemplateResource.hasProperty(DCTerms.title, newTemplateTitle));
		assertTrue("Template should have dc:description=" + newTemplateDesc,
				updatedArtifactTemplateResource.hasProperty(DCTerms.description, newTemplateDesc));
		assertTrue("Template should have dc:source=" + artifact2AsResource.getURI(),
				updatedArtifactTemplateResource.hasProperty(DCTerms.source, artifact2AsResource));
		return updatedTemplateUrl;
	}
	
	/**
	 * Creates a string primitive type, an attribute definition of that type and an object type
	 * "OT1" using it, then posts an artifact of that type with the Text format and returns its
	 * URL.
	 */
	private String createArtifactWithUserDefinedAttribute(String projectUrl, String title, String desc) throws Exception{
		TypeServiceTest typeServiceTest = new TypeServiceTest();
		RequirementServiceTest requirementServiceTest = new RequirementServiceTest();
		RestMethodObject rmo = createProjectContextRMO(projectUrl);
		String typeUrl = typeServiceTest.createPrimitiveType(XSD.xstring,
				rmo);
		String definitionUrl = typeServiceTest.createAttributeDefinition(
				typeUrl, rmo);
		String attrFormat = requirementServiceTest.getPredefinedFormatTypeUrl(projectUrl);		
		String typeLocation = TypeServiceTest.createObjectType(
				"OT1", repository, rmo, attrFormat, null,
				new String[] { definitionUrl });
		// Resources that the helper test instances tracked are moved into this test's list so that
		// they are cleaned up as well.
		trackAndDelete.addAll(typeServiceTest.trackAndDelete);

		// The format value is the predefined format type URL followed by "#" and the Text constant
		// of ArtifactFormats.
		String attrFormatValue = attrFormat + "#"
		+ RRMType.ArtifactFormats.Text;

		Model reqModel = requirementServiceTest
				.createExampleArtifactModel(attrFormatValue,
						typeLocation, title,
						desc, TestDataHelper.exampleShortPrimaryText, projectUrl);

		String artifact1 = requirementServiceTest.postRequirement(reqModel,
				projectUrl, 201);
		
		// The requirement helper's tracked resources and the new artifact are both added for
		// cleanup.
		trackAndDelete.addAll(requirementServiceTest.trackAndDelete);
		trackAndDelete.add(artifact1);
		return artifact1;
	}
}
