/*
 * Acceptance tests that drive the artifact template REST service end to end over HTTP: they create
 * source requirements, links, types and folders, build templates from them, and then query,
 * update, import, apply and delete those templates. Template creation, update and application are
 * asynchronous: the service answers 202 with a task tracker in Location, and
 * pollTaskTrackerForResult reads that tracker until it names the resulting resource. Responses are
 * parsed into Jena models and checked through RDF properties such as dcterms:title,
 * dcterms:source, rdfs:member and the hasAttrVal/hasAttrDef/rdf:value attribute triples. The
 * typeSystem field is filled lazily by getDefaultTypeSystem, and several helpers read it directly,
 * so it must be loaded before them within one test. Created URLs go into the inherited
 * trackAndDelete collection.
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
import com.ibm.rdm.client.api.tests.types.TypeServiceTest;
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

/**
 * Acceptance tests for the artifact templates service: querying, creating, importing, updating,
 * applying and deleting templates. Most requests carry the project in the
 * net.galbenia.jfs.owning-context header and the configuration in vvc.configuration. What a test
 * creates is added to trackAndDelete, and a test that deletes something itself removes it from
 * that list.
 */
@AcceptanceTest
@AcceptanceTestTopHeadline("Artifact Templates Service")
@AcceptanceTestQueryPathFilterIn("templates,taskTracker,links,resources,folders")
public class TemplateServiceTest extends AcceptanceTestCase {

	/**
	 * Title and description for source artifacts built by several tests;
	 * testUpdateExistingArtifactTemplate uses them for its first artifact and gives the second
	 * artifact its own local pair.
	 */
	private static final String SOURCE_REQ_TITLE = "Source Requirement";
	private static final String SOURCE_REQ_DESC = "This requirement will be templated";

	/**
	 * Lazily filled by either getDefaultTypeSystem overload and then reused.
	 * updateArtifactTitleAndDesc, testCreateApplyDeleteTemplate and the member loop of
	 * testUpdateExistingArtifactTemplate read the field directly, so a loader must have run
	 * earlier in the same instance or the field is null. In testCreateApplyDeleteTemplate the
	 * first link post fills it.
	 */
	private TestProjectTypeSystem typeSystem;

	public TemplateServiceTest() {}
	
	public TemplateServiceTest(String name) {
		super(name);
	}

	/**
	 * Builds two requirement types and four requirements that alternate between them, makes one
	 * template per requirement, then queries templates by project alone. It expects exactly four
	 * ArtifactTemplateGraph resources, so any other template already in the project makes the
	 * count differ.
	 */
	public void testQueryAllTemplatesInProject() throws Exception {
		String defaultProjectUrl = getProject();

		RequirementServiceTest requirementsTest = new RequirementServiceTest();

		String type1 = requirementsTest.createExampleRequirementType(defaultProjectUrl, getCurrentConfiguration());
		String type2 = requirementsTest.createExampleRequirementType(defaultProjectUrl, getCurrentConfiguration());

		Map<String, String> sourceArtifactURLs = buildSourceArtifactsAlternateTypes(defaultProjectUrl, type1, type2);

		createTemplatesFromArtifacts(defaultProjectUrl, getCurrentConfiguration(), sourceArtifactURLs);

		String templateQueryUrl = repository.getTemplatesUrl();
		// The project URL holds characters such as ':' and '/', so it is percent-encoded as UTF-8
		// before it goes into the resourceContext query parameter.
		templateQueryUrl += "?resourceContext=" + URLEncoder.encode(defaultProjectUrl, CharSet.Utf8.getJavaNioCanonicalForm());

		think();

		RRCRestClient client = new RRCRestClient();
		RestResponse templatesQueryResponse = client.performGet(repository, templateQueryUrl, new HashMap<String, String>());
		assertNotNull(templatesQueryResponse);
		assertEquals(200, templatesQueryResponse.getResponseCode());

		Model resultsModel = RRS30.createModel();
		// An empty base is enough here: templates are found by their rdf:type, not by resolving a
		// relative URI.
		resultsModel.read(templatesQueryResponse.getStream(), "");

		ResIterator templateResources = resultsModel.listResourcesWithProperty(RDF.type, RRS30.ArtifactTemplateGraphClass);
		int count = 0;
		// Each found template's title and URI are appended to this message. A failed count then
		// shows what the query did return, e.g. "... Query Found: A [u1], B [u2], ".
		String errorMessage = "Did not find expected number of templates. Query Found: ";
		while (templateResources.hasNext()) {
			Resource nextResource = templateResources.nextResource();
			// Each returned template must carry dcterms:title, because getProperty yields null
			// without one and getString would then throw.
			String title = resultsModel.getProperty(nextResource, DCTerms.title).getString();
			errorMessage += title + " ["+ nextResource.getURI() + "], ";
			count++;
		}

		assertEquals(errorMessage, 4, count);
	}

	/**
	 * Filters the template query by one source artifact and expects exactly one template back.
	 * That template's dcterms:source must be the queried artifact, and the template must be the
	 * one createTemplatesFromArtifacts made for it.
	 */
	public void testQueryAllTemplatesAssociatedWithArtifactInProject() throws Exception {
		String defaultProjectUrl = getProject();

		RequirementServiceTest requirementsTest = new RequirementServiceTest();

		String type1 = requirementsTest.createExampleRequirementType(defaultProjectUrl, getCurrentConfiguration());
		String type2 = requirementsTest.createExampleRequirementType(defaultProjectUrl, getCurrentConfiguration());

		Map<String, String> sourceArtifactURLs = buildSourceArtifactsAlternateTypes(defaultProjectUrl, type1, type2);

		Map<String, String> artifactTemplateURLs = createTemplatesFromArtifacts(defaultProjectUrl, getCurrentConfiguration(), sourceArtifactURLs);

		// A HashMap key set has no defined order, so any one of the four titles may be picked
		// here, not necessarily Source Requirement_1. The assertions hold for whichever is chosen.
		String expectedSourceReqTitle = (String) sourceArtifactURLs.keySet().toArray()[0];
		String expectedSourceReqUrl = sourceArtifactURLs.get(expectedSourceReqTitle);

		String templateQueryUrl = repository.getTemplatesUrl();
		templateQueryUrl += "?resourceContext=" + URLEncoder.encode(defaultProjectUrl, CharSet.Utf8.getJavaNioCanonicalForm());
		// The artifact parameter is appended after resourceContext, so both filters apply to the
		// same query.
		templateQueryUrl += "&artifact=" + URLEncoder.encode(expectedSourceReqUrl, CharSet.Utf8.getJavaNioCanonicalForm());

		RRCRestClient client = new RRCRestClient();
		RestResponse templatesQueryResponse = client.performGet(repository, templateQueryUrl, new HashMap<String, String>());
		assertNotNull(templatesQueryResponse);
		assertEquals(200, templatesQueryResponse.getResponseCode());

		Model resultsModel = RRS30.createModel();
		resultsModel.read(templatesQueryResponse.getStream(), "");

		ResIterator templateResources = resultsModel.listResourcesWithProperty(RDF.type, RRS30.ArtifactTemplateGraphClass);
		assertTrue("Did not find a template resource in the response", templateResources.hasNext());
		Resource templateResource = templateResources.nextResource();
		// A second template resource in the response fails the test; only one template was made
		// per source artifact.
		assertFalse("Only one template was expected to be returned", templateResources.hasNext());

		String sourceArtifactUrl = templateResource.getRequiredProperty(DCTerms.source).getResource().getURI();
		// artifactTemplateURLs is keyed by source artifact URL (see createTemplatesFromArtifacts),
		// so the template's dcterms:source looks up the template URL expected for it.
		String expectedAssociatedTemplate = artifactTemplateURLs.get(sourceArtifactUrl);
		assertEquals("Expected source artifact <" + sourceArtifactUrl + "> to be associated with the correct template.",
				expectedAssociatedTemplate, templateResource.getURI());

		assertEquals("Source artifact <" + sourceArtifactUrl + "> must correspond to the URL given in the query.", expectedSourceReqUrl, sourceArtifactUrl);
	}

	/**
	 * Queries templates by artifact type, checks each result's source and ofType, and applies
	 * every matched template, waiting for its tracker. Two matches are expected.
	 */
	public void testQueryAllTemplatesOfAGivenTypeInProject() throws Exception {
		String defaultProjectUrl = getProject();

		// Runs before any type, requirement or template of this test exists, so whatever it
		// removes cannot include this test's own artifacts.
		deleteItemsWherePartOfGivenNamespaceFromRepo(repository.getTemplatesUrl(), true, defaultProjectUrl, false);

		RequirementServiceTest requirementsTest = new RequirementServiceTest();

		String type1 = requirementsTest.createExampleRequirementType(defaultProjectUrl, getCurrentConfiguration());
		String type2 = requirementsTest.createExampleRequirementType(defaultProjectUrl, getCurrentConfiguration());

		Map<String, String> sourceArtifactURLs = buildSourceArtifactsAlternateTypes(defaultProjectUrl, type1, type2);

		Map<String, String> artifactTemplateURLs = createTemplatesFromArtifacts(defaultProjectUrl, getCurrentConfiguration(), sourceArtifactURLs);

		think();

		String templateQueryUrl = repository.getTemplatesUrl();
		templateQueryUrl += "?resourceContext=" + URLEncoder.encode(defaultProjectUrl, CharSet.Utf8.getJavaNioCanonicalForm());
		// type1 backs Source Requirement_1 and _3 (see buildSourceArtifactsAlternateTypes), which
		// is where the expected count of 2 below comes from.
		templateQueryUrl += "&ofType=" + URLEncoder.encode(type1, CharSet.Utf8.getJavaNioCanonicalForm());

		RRCRestClient client = new RRCRestClient();
		RestResponse templatesQueryResponse = client.performGet(repository, templateQueryUrl, new HashMap<String, String>());
		assertNotNull(templatesQueryResponse);
		assertEquals(200, templatesQueryResponse.getResponseCode());

		Model resultsModel = RRS30.createModel();
		resultsModel.read(templatesQueryResponse.getStream(), "");

		ResIterator templateResources = resultsModel.listResourcesWithProperty(RDF.type, RRS30.ArtifactTemplateGraphClass);
		int resourceCount = 0;
		while (templateResources.hasNext()) {
			Resource templateResource = templateResources.nextResource();

			String sourceArtifactUrl = templateResource.getRequiredProperty(DCTerms.source).getResource().getURI();
			String expectedAssociatedTemplate = artifactTemplateURLs.get(sourceArtifactUrl);
			assertEquals("Source artifact <" + sourceArtifactUrl + "> is not associated with the correct template.",
					expectedAssociatedTemplate, templateResource.getURI());

			// Every result must name type1 as its rm:ofType; a template of type2 in the results
			// fails here, not only at the count.
			String actualOfTypeUrl = templateResource.getRequiredProperty(RRMRequirements.ofType).getResource().getURI();
			assertEquals("Artifact Type = <" + type1 + "> is not associated with the correct template.",
					type1, actualOfTypeUrl);

			// Each matched template is applied with no form fields but with the project and
			// configuration headers, and the test waits until its tracker reports the created
			// artifact.
			Map<String, String> applyTemplateFormParams = new HashMap<String, String>();
			Map<String, String> applyTemplateHeaders = new HashMap<String, String>();
			applyTemplateHeaders.put("net.galbenia.jfs.owning-context", defaultProjectUrl);
			applyTemplateHeaders.put("vvc.configuration", getCurrentConfiguration());

			// Apply requests go to requirementsRepository, while reads and template creation use
			// repository.
			RestResponse applyTemplateResponse = client.performFormPost(requirementsRepository, templateResource.getURI() + "?apply", applyTemplateFormParams, applyTemplateHeaders);
			assertNotNull(applyTemplateResponse);
			assertEquals(202, applyTemplateResponse.getResponseCode());

			String taskTrackerUrl = applyTemplateResponse.getLocation().toExternalForm();
			assertNotNull(taskTrackerUrl);

			think();

			String createdArtifactUrl = pollTaskTrackerForResult(taskTrackerUrl);
			assertNotNull("Task Tracker for template application operation did not complete in the alloted time", createdArtifactUrl);

			// A template is counted only after its application succeeded, so the final count also
			// proves both applications completed.
			resourceCount++;
		}
		assertEquals("Did not get the correct number of templates", 2, resourceCount);
	}

	/**
	 * Gives a requirement six links, templates it, reads the template back with and without
	 * members, applies it, and checks that the new artifact carries the same link shape. It then
	 * deletes the template and expects 410 Gone on the next read.
	 */
	public void testCreateApplyDeleteTemplate() throws Exception  {
		String defaultProjectUrl = getProject();

		String sourceRequirementURL = buildSourceRequirement(defaultProjectUrl, SOURCE_REQ_TITLE, SOURCE_REQ_DESC);
		// The source requirement is tracked for cleanup. The template below is created with
		// shouldTrackAndDelete false and is deleted inside this test.
		trackAndDelete.add(sourceRequirementURL);

		// Create some links on the source artifact
		postAndAssertTestLinkWithProjectContext(sourceRequirementURL, "http://someOtherResource1", null, defaultProjectUrl, "AAA");
		// With the call above, links 1, 3, 4 and 6 have the source as subject and links 2 and 5
		// have it as object. That is the 4 and 2 the applied artifact must reproduce below.
		// Attributes are passed as null; the last argument is a content correlation id or null.
		postAndAssertTestLinkWithProjectContext("http://someOtherResource2", sourceRequirementURL, null, defaultProjectUrl, null);
		postAndAssertTestLinkWithProjectContext(sourceRequirementURL, "http://someOtherResource3", null, defaultProjectUrl, "BBB");
		postAndAssertTestLinkWithProjectContext(sourceRequirementURL, "http://someOtherResource4", null, defaultProjectUrl, null);
		postAndAssertTestLinkWithProjectContext("http://someOtherResource5", sourceRequirementURL, null, defaultProjectUrl, "CCC");
		postAndAssertTestLinkWithProjectContext(sourceRequirementURL, "http://someOtherResource6", null, defaultProjectUrl, null);
		think();

		String expectedTemplateTitle = "TestTemplate Title";
		String expectedTemplateDesc = "TestTemplate Description";
		// Passing false keeps the template out of trackAndDelete, because this test issues the
		// DELETE itself.
		String createdTemplateUrl = createTemplate(defaultProjectUrl, getCurrentConfiguration(), sourceRequirementURL, expectedTemplateTitle, expectedTemplateDesc, false);

		// Check that the template was correctly created
		RRCRestClient client = new RRCRestClient();
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", defaultProjectUrl);
		requestHeaderAttributes.put("vvc.configuration", getCurrentConfiguration());
		RestResponse artifactTemplateGETResponse = client.performGet(repository, createdTemplateUrl, requestHeaderAttributes);
		Model artifactTemplateModel = RRS30.createModel();
		// Reading with the template URL as base makes a relative subject in the response resolve
		// to that URL, so getResource below finds it.
		artifactTemplateModel.read(artifactTemplateGETResponse.getStream(), createdTemplateUrl);
		Resource artifactTemplateResource = artifactTemplateModel.getResource(createdTemplateUrl);

		assertTrue(artifactTemplateResource.hasProperty(RDF.type, RRS30.ArtifactTemplateGraphClass));
		assertTrue("Template must have correct dc:title" + expectedTemplateTitle, artifactTemplateResource.hasProperty(DCTerms.title, expectedTemplateTitle));
		assertTrue("Template must have correct dc:description" + expectedTemplateDesc, artifactTemplateResource.hasProperty(DCTerms.description, expectedTemplateDesc));
		assertTrue("Template must have correct dc:source" + sourceRequirementURL, artifactTemplateResource.hasProperty(DCTerms.source, artifactTemplateModel.createResource(sourceRequirementURL)));
		// formatValue comes from the typeSystem field, which the link posts above loaded through
		// getDefaultTypeSystem(projectUrl).
		Property formatProperty = RRMType.WellKnownAttributeDefinition.ArtifactFormat.asProperty();
		String formatValue = typeSystem.getWellKnownArtifactFormatsValue(RRMType.ArtifactFormats.Text);
		assertTrue("Template must have correct rm:ArtifactFormat" + sourceRequirementURL, artifactTemplateResource.hasProperty(formatProperty, artifactTemplateModel.createResource(formatValue)));

		// Check that we can retrieve the template with members
		String templateWithMembersURL = createdTemplateUrl + "?members=true";
		// Only the status is checked for the members form; its content is inspected in other
		// tests.
		RestResponse templateWithMembersGETResponse = client.performGet(repository, templateWithMembersURL, requestHeaderAttributes);
		assertNotNull(templateWithMembersGETResponse);
		assertEquals(200, templateWithMembersGETResponse.getResponseCode());

		// Invoke apply template service
		String applyTemplateUrl = createdTemplateUrl + "?apply";
		Map<String, String> applyTemplateFormParams = new HashMap<String, String>();

		// An apply with an empty form copies the template without overrides; compare
		// testApplyTemplateWithTitleDescOverrides.
		RestResponse applyTemplateResponse = client.performFormPost(requirementsRepository, applyTemplateUrl, applyTemplateFormParams, requestHeaderAttributes);
		assertNotNull(applyTemplateResponse);
		assertEquals(202, applyTemplateResponse.getResponseCode());

		// The 202 Location is a task tracker, not the artifact; its taskResult names the artifact
		// created from the template.
		String taskTrackerUrl = applyTemplateResponse.getLocation().toExternalForm();
		think();

		String createdArtifactUrl = pollTaskTrackerForResult(taskTrackerUrl);
		assertNotNull("Task Tracker did not complete in the alloted time", createdArtifactUrl);

		// GET the Artifact created from the template
		RestResponse newArtifactGETResponse = client.performGet(repository, createdArtifactUrl, requestHeaderAttributes);
		assertNotNull(newArtifactGETResponse);
		assertEquals(200, newArtifactGETResponse.getResponseCode());

		// Check the links of the new artifact: four with the artifact as subject, two with the artifact as object
		String linksUrl = repository.getLinks20Url();
		// sourceOrTarget returns links in either direction, so both incoming and outgoing links of
		// the new artifact are in one response.
		linksUrl += "?sourceOrTarget=" + URLEncoder.encode(createdArtifactUrl, CharSet.Utf8.getJavaNioCanonicalForm());
		RestResponse associatedLinksGETResponse = client.performGet(repository, linksUrl, requestHeaderAttributes);
		assertNotNull(associatedLinksGETResponse);
		assertEquals(200, associatedLinksGETResponse.getResponseCode());
		Model associatedLinksModel = RRS30.createModel();
		associatedLinksModel.read(associatedLinksGETResponse.getStream(), "");
		ResIterator linkResources = associatedLinksModel.listResourcesWithProperty(RDF.type, RRS30.linkClass);
		int actualSubjectLinkCount = 0;
		int actualObjectLinkCount = 0;
		while (linkResources.hasNext()) {
			Resource linkResource = linkResources.nextResource();
			String subjectUrI = linkResource.getPropertyResourceValue(RDF.subject).getURI();
			String objectUrI = linkResource.getPropertyResourceValue(RDF.object).getURI();
			// Because of the if/else, a link whose subject and object are both the artifact counts
			// only as a subject link. Links touching the artifact in neither position are ignored.
			if (subjectUrI.equals(createdArtifactUrl)) {
				actualSubjectLinkCount++;
			} else if (objectUrI.equals(createdArtifactUrl)) {
				actualObjectLinkCount++;
			}
		}
		assertEquals("The expected number of links were created with artifact as subject.", 4, actualSubjectLinkCount);
		assertEquals("The expected number of links were created with artifact as object.", 2, actualObjectLinkCount);

		// DELETE the artifact template
		RestResponse templateDELETEResponse = client.performDelete(repository, createdTemplateUrl, requestHeaderAttributes);
		assertNotNull(templateDELETEResponse);
		assertEquals(200, templateDELETEResponse.getResponseCode());

		// GET on template after delete yields a 410
		artifactTemplateGETResponse = client.performGet(repository, createdTemplateUrl, requestHeaderAttributes);
		assertNotNull(artifactTemplateGETResponse);
		// 410 Gone, not 404, is the expected answer for a deleted template.
		assertEquals(410, artifactTemplateGETResponse.getResponseCode());

		// remove the template from deletion tracker
		trackAndDelete.remove(createdTemplateUrl);
	}

	/**
	 * Creates a template whose description is two paragraphs long and checks that the full text
	 * survives, both on a direct read and in the project-wide query listing.
	 */
	public void testCreateTemplateLargeDescription() throws Exception {
		String defaultProjectUrl = getProject();

		// loads the project type system
		getDefaultTypeSystem().getWellKnownType(RRMType.WellKnownAttributeDefinition.Title).getURI();

		// The helper tracks the artifact and the types it creates, so nothing more is added here.
		String artifactUrl = createArtifactWithUserDefinedAttribute(defaultProjectUrl, "Artifact title", "Artifact desc");

		String expectedTemplateTitle = "Template with Large Description";
		String expectedTemplateDesc = "Template Description: 2 lorem ipsum paragraphs... (Lorem ipsum dolor sit amet, consectetur adipiscing elit. Proin vitae sapien nulla. Praesent id augue non odio facilisis rhoncus ut sed sem. " +
				"Aenean sollicitudin tellus ac tellus scelerisque varius. Nunc aliquam vehicula risus sit amet euismod. Sed mattis sollicitudin risus, a dictum purus" +
				" mollis non. Fusce nisl enim, commodo nec sollicitudin quis, porta ut odio. Mauris arcu augue, lobortis vitae aliquet id, posuere pharetra urna. " +
				"Pellentesque massa enim, euismod vel malesuada congue, euismod et ipsum. Suspendisse non tortor diam. Vestibulum id est libero.  Ut posuere mollis " +
				"vulputate. Ut velit metus, laoreet non vulputate ac, ultricies nec quam. Praesent in arcu quis dui auctor bibendum. Nunc arcu lectus, venenatis eu " +
				"mattis vel, fringilla quis ipsum. Pellentesque nisi urna, vehicula et viverra quis, egestas vitae massa. Praesent convallis lobortis elementum. Sed " +
				"sodales lorem ut magna dignissim in molestie nunc tempus. Nulla sapien mauris, vestibulum ut lacinia at, congue eget tellus. Donec egestas nibh " +
				"sit amet arcu ornare aliquam sollicitudin purus gravida.)";

		// Passing true tracks the template for cleanup, since this test never deletes it.
		String createdTemplateUrl = createTemplate(defaultProjectUrl, getCurrentConfiguration(), artifactUrl, expectedTemplateTitle, expectedTemplateDesc, true);

		Resource templateResource = getTemplateResource(defaultProjectUrl, createdTemplateUrl);
		Statement statement = templateResource.getProperty(DCTerms.description);
		assertNotNull(statement);
		// The direct read asserts the description exists; the guard only keeps a failed assertion
		// from being followed by a null dereference.
		if(statement != null) {
			String actualDescription = statement.getLiteral().getString();
			assertEquals(expectedTemplateDesc, actualDescription);
		}

		String templateQueryUrl = repository.getTemplatesUrl();
		templateQueryUrl += "?resourceContext=" + URLEncoder.encode(defaultProjectUrl, CharSet.Utf8.getJavaNioCanonicalForm());

		RRCRestClient client = new RRCRestClient();
		RestResponse templatesQueryResponse = client.performGet(repository, templateQueryUrl, new HashMap<String, String>());
		assertNotNull(templatesQueryResponse);
		assertEquals(200, templatesQueryResponse.getResponseCode());

		Model model = RRS30.createModel();
		model.read(templatesQueryResponse.getStream(), "");

		// The listing is parsed with an empty base, so the template is looked up by its absolute
		// URL.
		templateResource =  model.getResource(createdTemplateUrl);
		assertNotNull(templateResource);

		// Unlike the direct read, the query listing is not required to carry a description; the
		// comparison runs only when one is present.
		statement = templateResource.getProperty(DCTerms.description);
		if(statement != null) {
			String actualDescription = statement.getLiteral().getString();
			assertEquals(expectedTemplateDesc, actualDescription);
		}
	}

	/**
	 * Templates one artifact, re-points the template twice at a second artifact and applies it
	 * each time, then changes that artifact, deletes its links and updates again with
	 * overrideSource. It finally expects one template member whose title and description
	 * attributes show the second artifact's new values.
	 */
	public void testUpdateExistingArtifactTemplate() throws Exception {
		String defaultProjectUrl = getProject();

		// loads the project type system
		getDefaultTypeSystem().getWellKnownType(RRMType.WellKnownAttributeDefinition.Title).getURI();

		// Title and description for the second source artifact; the template is re-pointed at it
		// by the updates below.
		String OTHER_REQ_TITLE = "Other Source Req";
		String OTHER_REQ_DESC = "Other Source Desc";

		// The type system was loaded just above, which updateArtifactTitleAndDesc and the member
		// checks at the end depend on.
		String artifact1 = createArtifactWithUserDefinedAttribute(defaultProjectUrl, SOURCE_REQ_TITLE, SOURCE_REQ_DESC);

		// Create some links on the source artifact
		postAndAssertTestLinkWithProjectContext(artifact1, "http://someOtherResource1", null, defaultProjectUrl, "AAA");
		postAndAssertTestLinkWithProjectContext("http://someOtherResource2", artifact1, null, defaultProjectUrl, null);
		postAndAssertTestLinkWithProjectContext(artifact1, "http://someOtherResource3", null, defaultProjectUrl, "BBB");

		// The second artifact's three link URLs are kept so they can be deleted explicitly later
		// in the test.
		String artifact2 = buildSourceRequirement(defaultProjectUrl, OTHER_REQ_TITLE, OTHER_REQ_DESC);
		String artifact2Link1 = postAndAssertTestLinkWithProjectContext(artifact2, "http://someOtherResource4", null, defaultProjectUrl, null);
		String artifact2Link2 = postAndAssertTestLinkWithProjectContext(artifact2, "http://someOtherResource5", null, defaultProjectUrl, "CCC");
		String artifact2Link3 = postAndAssertTestLinkWithProjectContext(artifact2, "http://someOtherResource6", null, defaultProjectUrl, null);
		// the links of artifact2 are not tracked for deletion
		trackAndDelete.remove(artifact2Link1);
		trackAndDelete.remove(artifact2Link2);
		trackAndDelete.remove(artifact2Link3);
		
		think();

		String expectedTemplateTitle = "TestTemplate Title";
		String expectedTemplateDesc = "TestTemplate Description";

		// create an artifact template for artf1
		String createdTemplateUrl = createTemplate(defaultProjectUrl, getCurrentConfiguration(), artifact1, expectedTemplateTitle, expectedTemplateDesc, true);

		think();

		// Get the template to change and update (title, desc, sourceArtifactURL)
		Resource createdArtifactTemplateResource = getTemplateResource(defaultProjectUrl, createdTemplateUrl);

		// updateAndAssertTemplate changes createdArtifactTemplateResource in place (source, title,
		// description, format), so every later update sends this same, already modified model. The
		// returned URL is the tracker's result and is what gets applied.
		String updatedTemplateUrl = updateAndAssertTemplate(defaultProjectUrl, artifact2, createdTemplateUrl, createdArtifactTemplateResource, "newTemplateTitle", "newTemplateDesc");
		think();

		// apply the updated template, which is now tied to artifact2
		applyTemplateAndAssertCreatedArtifact(defaultProjectUrl, updatedTemplateUrl);

		// Second update against the same template URL; only the title and description differ from
		// the first, and the source stays on the second artifact.
		String updatedTemplateAgainUrl = updateAndAssertTemplate(defaultProjectUrl, artifact2, createdTemplateUrl, createdArtifactTemplateResource, "newTemplateTitleAgain", "newTemplateDescAgain");
		applyTemplateAndAssertCreatedArtifact(defaultProjectUrl, updatedTemplateAgainUrl);


		// new title and description for artifact2, checked on the template members at the end
		String updatedTitle = "UT";
		// Values are short so they can be matched exactly against the rdf:value of the member's
		// attributes at the end.
		String updatedDesc = "UD";



		// Change the content of the Artf2 that the template points at
		updateArtifactTitleAndDesc(defaultProjectUrl, artifact2, updatedTitle, updatedDesc);
		think();

		// delete the links of artifact2
		RRCRestClient deleteClient = new RRCRestClient();
		Map<String, String> deleteRequestHeaderAttributes = new HashMap<String, String>();
		// The delete requests carry only the configuration header, not the owning context.
		deleteRequestHeaderAttributes.put("vvc.configuration", getCurrentConfiguration());

		// Each link is taken off the tracker before its status is checked, so a non-200 delete
		// still leaves that link untracked.
		RestResponse deleteResponse = deleteClient.performDelete(repository, artifact2Link1, deleteRequestHeaderAttributes);
		assertNotNull(deleteResponse);
		trackAndDelete.remove(artifact2Link1);
		assertEquals(deleteResponse.getResponseCode(), 200);

		deleteResponse = deleteClient.performDelete(repository, artifact2Link2, deleteRequestHeaderAttributes);
		assertNotNull(deleteResponse);
		trackAndDelete.remove(artifact2Link2);
		assertEquals(deleteResponse.getResponseCode(), 200);

		deleteResponse = deleteClient.performDelete(repository, artifact2Link3, deleteRequestHeaderAttributes);
		assertNotNull(deleteResponse);
		trackAndDelete.remove(artifact2Link3);
		assertEquals(deleteResponse.getResponseCode(), 200);

		think();

		// The overrideSource flag goes on the PUT URL only. The model's template URI is still
		// createdTemplateUrl, so updateTemplate strips that base URL from the body.
		String templateUrlWithOverrideSource = createdTemplateUrl+"?overrideSource";
		// now do another update passing the override flag
		updatedTemplateUrl = updateAndAssertTemplate(defaultProjectUrl, artifact2, templateUrlWithOverrideSource, createdArtifactTemplateResource, "newTemplateTitle", "newTemplateDesc");

		// now perform a get via the templates service
		think();
		// getTemplateResource strips the query, so the resource returned is the template itself,
		// with members in the same model.
		String templateWithMembersUrl = createdTemplateUrl+"?members=true";
		Resource updatedArtifactTemplateResource = getTemplateResource(defaultProjectUrl, templateWithMembersUrl);

		// Each rdfs:member must be typed ArtifactTemplate, unlike the template itself, which is
		// typed ArtifactTemplateGraph. Exactly one member is expected, matching the single source
		// artifact.
		StmtIterator members = updatedArtifactTemplateResource.listProperties(RDFS.member);
		int actualMemberCount = 0;
		while (members.hasNext()) {
			Resource memberResource = members.nextStatement().getResource();
			Resource rdfType = memberResource.getPropertyResourceValue(RDF.type);
			assertEquals("Member should be an ArtifactTemplate", RRS30.ArtifactTemplateClass, rdfType);

			// These read the typeSystem field, which getDefaultTypeSystem filled at the start of
			// this test.
			String titleAttrDef = typeSystem.getWellKnownType(RRMType.WellKnownAttributeDefinition.Title).getURI();
			String descAttrDef = typeSystem.getWellKnownType(RRMType.WellKnownAttributeDefinition.Description).getURI();

			// The checks run over the whole returned graph, so any title or description attribute
			// value in it must equal "UT" and "UD". That ties the member snapshot to the artifact
			// change made before the overrideSource update.
			assertAtributeValueOnModel(updatedArtifactTemplateResource.getModel(), updatedTitle, titleAttrDef);
			assertAtributeValueOnModel(updatedArtifactTemplateResource.getModel(), updatedDesc, descAttrDef);

			actualMemberCount++;
		}
		assertEquals("Should be only 1 ArtifactTemplate member", 1, actualMemberCount);
	}

	/**
	 * Performs a read-modify-write of an artifact. It reads the RDF, rewrites the rdf:value of the
	 * title and description attribute values, strips system properties and PUTs the model back.
	 * Requires the typeSystem field to be loaded. The PUT status is not checked, so callers see
	 * the result only through later reads.
	 */
	private void updateArtifactTitleAndDesc(String projectUrl, String artifactUrl, String updatedTitle, String updatedTDesc) throws IOException, Exception{
		// retrieve the artifact
		RRCRestClient client = new RRCRestClient();
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", projectUrl);
		requestHeaderAttributes.put("vvc.configuration", getCurrentConfiguration());

		RestResponse artifactGETResponse = client.performGet(repository, artifactUrl, requestHeaderAttributes);
		Model artifactGETModel = RRS30.createModel();
		// On a non-200 the body is read into the failure message so the server's error text shows
		// in the test report; the assertion then always fails.
		if(artifactGETResponse.getResponseCode() != 200){
			String msg = new String(StreamUtil.toBytes(artifactGETResponse.getStream()),"UTF8");
			Assert.assertEquals(msg, 200, artifactGETResponse.getResponseCode());
		}

		artifactGETModel.read(artifactGETResponse.getStream(), "");

		Resource artifactGetResource = artifactGETModel.getResource(artifactUrl);

		// Reads the typeSystem field directly; without a prior getDefaultTypeSystem call this
		// throws a NullPointerException.
		String dcTitleDefinition = typeSystem.getWellKnownType(RRMType.WellKnownAttributeDefinition.Title).getURI();
		String dcDescDefinition = typeSystem.getWellKnownType(RRMType.WellKnownAttributeDefinition.Description).getURI();

		// The definition URIs are made into resources of the same model so that equals below
		// compares them with the attribute-definition nodes by URI.
		Resource dcDescriptionDefResource = artifactGETModel.createResource(dcDescDefinition);
		Resource dcTitleDefResource = artifactGETModel.createResource(dcTitleDefinition);

		// find all attributeValues
		StmtIterator attrValNodes = artifactGetResource.listProperties(RRMRequirements.hasAttrVal);
		// Each attribute-value node must carry hasAttrDef, and the matching ones must carry
		// rdf:value, because getRequiredProperty throws when the property is absent.
		while (attrValNodes.hasNext()) {
			Statement attrValStmt = attrValNodes.nextStatement();
			Resource attrValNode = attrValStmt.getResource();
			Resource attrDefResource = attrValNode.getPropertyResourceValue(RRMRequirements.hasAttrDef);

			if (attrDefResource.equals(dcDescriptionDefResource)) {
				Statement rdfValueStmt = attrValNode.getRequiredProperty(RDF.value);
				// changeObject with false replaces the value with a plain string literal that is
				// not flagged as well-formed XML; the statement stays on the same attribute-value
				// node.
				rdfValueStmt.changeObject(updatedTDesc, false);
			}

			if (attrDefResource.equals(dcTitleDefResource)) {
				Statement rdfValueStmt = attrValNode.getRequiredProperty(RDF.value);
				rdfValueStmt.changeObject(updatedTitle, false);
			}
		}

		// remove system properties before the update
		Model termArtifactGetModelNoSysAttrs = RequirementServiceTest.removeSystemPropertiesInOrderToUpdate(artifactGetResource.getModel(),
				artifactUrl,  typeSystem);

		// The stripped model is serialized as abbreviated RDF/XML in memory and sent as the PUT
		// body.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		termArtifactGetModelNoSysAttrs.write(bos,  "RDF/XML-ABBREV");
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());

		// put the document back
		requestHeaderAttributes = new HashMap<String, String>();
		// A fresh header map with the same project and configuration values is built for the
		// write.
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", projectUrl);
		requestHeaderAttributes.put("vvc.configuration", getCurrentConfiguration());

		client.performPut(repository, artifactUrl, bis, HttpContentTypes.RdfXml.getMimeType(), requestHeaderAttributes);
	}
	/**
	 * Reads a template with its members, posts that exact graph back through the import endpoint
	 * and expects the imported template's graph, read the same way, to be isomorphic to the
	 * original.
	 */
	public void testCreateArtifactTemplateImportMode() throws Exception {
		String defaultProjectUrl = getProject();
		String artifact1 = createArtifactWithUserDefinedAttribute(defaultProjectUrl, SOURCE_REQ_TITLE, SOURCE_REQ_DESC);

		// Create some links on the source artifact
		postAndAssertTestLinkWithProjectContext(artifact1, "http://someOtherResource1", null, defaultProjectUrl, "AAA");
		postAndAssertTestLinkWithProjectContext(artifact1, "http://someOtherResource2", null, defaultProjectUrl, null);

		think();

		String expectedTemplateTitle = "TestTemplate Title";
		String expectedTemplateDesc = "TestTemplate Description";
		String createdTemplateUrl = createTemplate(defaultProjectUrl, getCurrentConfiguration(), artifact1, expectedTemplateTitle, expectedTemplateDesc, true);

		String fullTemplateURl = createdTemplateUrl+"?members=true";
		// The members form is read so the exported graph includes the member snapshot along with
		// the template.
		Resource originalArtifactTemplateResource = getTemplateResource(defaultProjectUrl, fullTemplateURl);
		Model originalTemplateModel = originalArtifactTemplateResource.getModel();

		RRCRestClient createTemplateClient = new RRCRestClient();
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", defaultProjectUrl);
		requestHeaderAttributes.put("vvc.configuration", getCurrentConfiguration());

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Written with an empty base, so the body carries the URIs from the fetched model.
		originalTemplateModel.write(bos, "RDF/XML", "");
		String templateGraphAsString = new String(bos.toByteArray(), CharSet.Utf8.getJavaNioCanonicalForm());
		String placeHolderUrl = repository.getTemplatesUrl() + "/foo";
		// Removes any occurrence of createTemplate's placeholder URI, the same treatment
		// createTemplate gives its own body.
		templateGraphAsString = templateGraphAsString.replaceAll(placeHolderUrl, "");

		String templateCreationUrl = repository.getTemplatesUrl();
		// The import form of the templates URL is used instead of plain creation.
		String templateImportUrl = templateCreationUrl + "?import";

		RestResponse templateCreationResponse = createTemplateClient.performPost(repository,
				templateImportUrl, new ByteArrayInputStream(templateGraphAsString.getBytes()),
				HttpContentTypes.RdfXml.getMimeType(), requestHeaderAttributes);

		assertNotNull(templateCreationResponse);
		// Import answers 201 directly, unlike plain creation, which answers 202 with a tracker.
		assertEquals(201, templateCreationResponse.getResponseCode());

		String importedTemplateLocation = templateCreationResponse.getLocation().toExternalForm();
		// A Location under the templates URL shows the response points at the template and not at
		// a task tracker.
		assertTrue("<" + importedTemplateLocation + "> is the Location of a Template - not a task tracker.", importedTemplateLocation.startsWith(templateCreationUrl));

		String fullImportedTemplateUrl = importedTemplateLocation+"?members=true";
		Resource importedArtifactTemplateResource = getTemplateResource(defaultProjectUrl, fullImportedTemplateUrl);
		Model importedTemplateModel = importedArtifactTemplateResource.getModel();

		// Isomorphism in Jena compares the graphs up to renaming of blank nodes; URI nodes and
		// literals must match exactly.
		boolean modelsHaveSameContent = originalTemplateModel.isIsomorphicWith(importedTemplateModel);
		assertTrue("The original Jena Model should be equal to the imported Jena Model", modelsHaveSameContent);
	}

	/**
	 * Applies a template with title and description form fields and checks that the new artifact's
	 * title and description attribute values are the overrides, not the source artifact's values.
	 */
	public void testApplyTemplateWithTitleDescOverrides() throws Exception {
		String defaultProjectUrl = getProject();
		String sourceRequirementURL = createArtifactWithUserDefinedAttribute(defaultProjectUrl, SOURCE_REQ_TITLE, SOURCE_REQ_DESC);
		trackAndDelete.add(sourceRequirementURL);

		// This local shadows the field; getDefaultTypeSystem also stores the same object in the
		// field.
		TestProjectTypeSystem typeSystem = getDefaultTypeSystem();

		think();

		String createdTemplateUrl = createTemplate(defaultProjectUrl, getCurrentConfiguration(), sourceRequirementURL, "TT1", "TD1", false);
		// Created with false and added here instead, so the template is tracked once.
		trackAndDelete.add(createdTemplateUrl);

		final String OVERRIDE_TITLE = "OT";
		final String OVERRIDE_DESC = "OD";
		Map<String, String> applyTemplateFormParams = new HashMap<String, String>();
		// The title and description form fields replace, on the created artifact, the values
		// copied from the source; the template's own TT1/TD1 are not what is checked.
		applyTemplateFormParams.put("title", OVERRIDE_TITLE);
		applyTemplateFormParams.put("description", OVERRIDE_DESC);
		RRCRestClient client = new RRCRestClient();
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", defaultProjectUrl);
		requestHeaderAttributes.put("vvc.configuration", getCurrentConfiguration());
		// This test uses the apply=true query form, while other tests send a bare apply.
		RestResponse applyTemplateResponse = client.performFormPost(requirementsRepository, createdTemplateUrl + "?apply=true", applyTemplateFormParams, requestHeaderAttributes);
		assertNotNull(applyTemplateResponse);
		assertEquals(202, applyTemplateResponse.getResponseCode());

		String taskTrackerUrl = applyTemplateResponse.getLocation().toExternalForm();
		think();
		String createdArtifactUrl = pollTaskTrackerForResult(taskTrackerUrl);
		assertNotNull("Task Tracker did not complete in the alloted time", createdArtifactUrl);

		// GET the Artifact created from the template
		requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", defaultProjectUrl);
		requestHeaderAttributes.put("vvc.configuration", getCurrentConfiguration());
		RestResponse artifactTemplateGETResponse = client.performGet(repository, createdArtifactUrl, requestHeaderAttributes);
		Model artifactTemplateGETModel = RRS30.createModel();
		artifactTemplateGETModel.read(artifactTemplateGETResponse.getStream(), "");

		String titleAttrDef = typeSystem.getWellKnownType(RRMType.WellKnownAttributeDefinition.Title).getURI();
		String descAttrDef = typeSystem.getWellKnownType(RRMType.WellKnownAttributeDefinition.Description).getURI();
		// assertAtributeValueOnModel checks only attribute values whose definition matches; if the
		// artifact has none for a definition, that check passes silently.
		assertAtributeValueOnModel(artifactTemplateGETModel, OVERRIDE_TITLE, titleAttrDef);
		assertAtributeValueOnModel(artifactTemplateGETModel, OVERRIDE_DESC, descAttrDef);
	}

	/**
	 * Applies a template with an assetFolder form field that names a new folder owned by a new
	 * team area. It then checks that the created artifact reports that folder in its Parent-Folder
	 * header and carries the team area as its rm:processArea.
	 */
	public void testApplyTemplateWithFolderOverride() throws Exception {
		String defaultProjectUrl = getProject();
		String sourceRequirementURL = createArtifactWithUserDefinedAttribute(defaultProjectUrl, SOURCE_REQ_TITLE, SOURCE_REQ_DESC);
		trackAndDelete.add(sourceRequirementURL);

		OperationsFixture ops = new OperationsFixture(this);
		String rootFolder = getRootFolder(repository, defaultProjectUrl);
		String teamAreaUrl = ops.createTeamArea(defaultProjectUrl, "TA1");
		// The folder is made under the project's root folder, owned by team area "TA1", and must
		// answer 201.
		String targetFolder = ops.createFolder(repository, defaultProjectUrl, rootFolder, "F1", teamAreaUrl, 201);
		trackAndDelete.add(targetFolder);

		think();

		String createdTemplateUrl = createTemplate(defaultProjectUrl, getCurrentConfiguration(), sourceRequirementURL, "TT1", "TD1", false);
		trackAndDelete.add(createdTemplateUrl);

		Map<String, String> applyTemplateFormParams = new HashMap<String, String>();
		// The assetFolder field carries the full folder URL.
		applyTemplateFormParams.put("assetFolder", targetFolder);
		RRCRestClient client = new RRCRestClient();
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", defaultProjectUrl);
		requestHeaderAttributes.put("vvc.configuration", getCurrentConfiguration());
		RestResponse applyTemplateResponse = client.performFormPost(requirementsRepository, createdTemplateUrl + "?apply=true", applyTemplateFormParams, requestHeaderAttributes);
		assertNotNull(applyTemplateResponse);
		assertEquals(202, applyTemplateResponse.getResponseCode());

		String taskTrackerUrl = applyTemplateResponse.getLocation().toExternalForm();
		think();
		String createdArtifactUrl = pollTaskTrackerForResult(taskTrackerUrl);
		assertNotNull("Task Tracker did not complete in the alloted time", createdArtifactUrl);

		// GET the Artifact created from the template
		requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", defaultProjectUrl);
		requestHeaderAttributes.put("vvc.configuration", getCurrentConfiguration());
		RestResponse artifactTemplateGETResponse = client.performGet(repository, createdArtifactUrl, requestHeaderAttributes);

		// The parent folder is reported as a response header, not in the RDF body, so it is read
		// before the body is parsed.
		String parentFolderHeader = artifactTemplateGETResponse.getResponseHeaders().get("Parent-Folder");
		assertEquals("Parent Folder Response Header must match submitted target folder", targetFolder, parentFolderHeader);
		Model artifactTemplateGETModel = RRS30.createModel();
		artifactTemplateGETModel.read(artifactTemplateGETResponse.getStream(), "");
		// The first resource carrying rm:processArea must be the created artifact; a model with
		// another such resource first fails the URL check.
		ResIterator resources = artifactTemplateGETModel.listResourcesWithProperty(RRMOperation.processArea);
		assertTrue("The returned model must contain a resource with a defined rm:processArea", resources.hasNext());
		Resource artifactResource = (Resource) resources.next();
		assertEquals("The returned Artifact in the Model must have the same URL as the tracker result", createdArtifactUrl, artifactResource.getURI());
		String artifactProcessArea = artifactResource.getPropertyResourceValue(RRMOperation.processArea).getURI();
		// The artifact's process area must equal the team area that owns the target folder.
		assertEquals("Artifact process area must match the project process area", teamAreaUrl, artifactProcessArea);
	}

	/**
	 * For every attribute-value node in the model whose hasAttrDef URI equals attrDef, asserts
	 * that its rdf:value equals expectedValue. Nodes of other definitions are skipped, and if no
	 * node matches, nothing is asserted.
	 */
	private void assertAtributeValueOnModel(Model artifactTemplateGETModel, String expectedValue, String attrDef) {
		// Objects are collected across the whole model, from any subject, so values on members or
		// other resources are checked too.
		NodeIterator hasAttrValNodes = artifactTemplateGETModel.listObjectsOfProperty(RRMRequirements.hasAttrVal);
		while(hasAttrValNodes.hasNext()) {
			// Every hasAttrVal object is cast to Resource, so a literal object would throw a
			// ClassCastException.
			Resource nextAttrValNode = (Resource) hasAttrValNodes.nextNode();
			Statement hasAttrDefStmt = nextAttrValNode.getRequiredProperty(RRMRequirements.hasAttrDef);
			if (hasAttrDefStmt.getResource().getURI().equals(attrDef)) {
				// The statement's subject is the attribute-value node itself; its rdf:value is
				// compared by the node's string form.
				String actualAttrVal = hasAttrDefStmt.getSubject().getRequiredProperty(RDF.value).getObject().toString();
				if (!expectedValue.equals(actualAttrVal)) {
					// The whole model is serialized only on a mismatch, to put the full graph into
					// the failure message.
					String msg = "In model:\n" +RdfXmlConv.getInstance().fromModel(artifactTemplateGETModel);
					assertEquals(msg, expectedValue, actualAttrVal);
				}
			}
		}
	}

	/**
	 * GETs a template with the project and configuration headers and returns its resource. The
	 * query part, e.g. "?members=true", is kept for the request and the parse base but dropped
	 * when looking up the resource.
	 */
	private Resource getTemplateResource(String defaultProjectUrl, String artifactTemplateUrl) throws Exception  {
		Model artifactTemplateModel = RRS30.createModel();
		RRCRestClient client = new RRCRestClient();
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", defaultProjectUrl);
		requestHeaderAttributes.put("vvc.configuration", getCurrentConfiguration());

		RestResponse artifactTemplateGETResponse = client.performGet(repository, artifactTemplateUrl, requestHeaderAttributes);
		// The full URL, query included, is the parse base, so relative references in the body
		// resolve against it.
		artifactTemplateModel.read(artifactTemplateGETResponse.getStream(), artifactTemplateUrl);

		// The split pattern escapes '?' because split takes a regex; for ".../t1?members=true"
		// this yields ".../t1".
		String artifactTemplateBaseUrl = artifactTemplateUrl.split("\\?")[0];
		Resource artifactTemplateResource = artifactTemplateModel.getResource(artifactTemplateBaseUrl);
		return artifactTemplateResource;
	}

	/**
	 * Update a template
	 */
	private String updateTemplate(String defaultProjectUrl, Resource artifactTemplateResource, String templateUrl) throws Exception {
		// Serializes the whole model of the resource, not only its own statements, and strips its
		// URI from the text. It then PUTs the result to templateUrl, expects 202 with a tracker
		// and returns the URL the tracker reports.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		artifactTemplateResource.getModel().write(bos, "RDF/XML-ABBREV", "");
		String templateGraphAsString = new String(bos.toByteArray(), CharSet.Utf8.getJavaNioCanonicalForm());
		// Removing the template's URI turns its subject into an empty relative reference in the
		// body. Any other URI that contains this text is shortened the same way.
		templateGraphAsString = templateGraphAsString.replaceAll(artifactTemplateResource.getURI(), "");

		RRCRestClient updateTemplateClient = new RRCRestClient();
		Map<String, String> updateRequestHeaderAttributes = new HashMap<String, String>();
		updateRequestHeaderAttributes.put("net.galbenia.jfs.owning-context", defaultProjectUrl);
		updateRequestHeaderAttributes.put("vvc.configuration", getCurrentConfiguration());

		RestResponse templateCreationResponse = updateTemplateClient.performPut(repository, templateUrl, new ByteArrayInputStream(templateGraphAsString.getBytes()),
				HttpContentTypes.RdfXml.getMimeType(), updateRequestHeaderAttributes);

		assertNotNull(templateCreationResponse);
		// Updates are asynchronous like creation, so the 202 Location is a task tracker.
		assertEquals(202, templateCreationResponse.getResponseCode());

		String taskTrackerUrl = templateCreationResponse.getLocation().toExternalForm();
		// The URL returned is the tracker's result; callers read and apply the template through
		// it.
		String updatedTemplateUrl = pollTaskTrackerForResult(taskTrackerUrl);
		assertNotNull("Task Tracker did not complete in the alloted time", updatedTemplateUrl);
		return updatedTemplateUrl;
	}

	/**
	 * Builds a one-template RDF graph with title, description and dcterms:source pointing at the
	 * source artifact, and POSTs it to the templates URL. Creation is asynchronous: the 202
	 * tracker is polled until it names the new template, whose URL is returned and optionally
	 * tracked.
	 */
	public String createTemplate(String defaultProjectUrl, String configuration, String sourceRequirementURL, String expectedTemplateTitle,
			String expectedTemplateDesc, boolean shouldTrackAndDelete) throws Exception {
		RRCRestClient createTemplateClient = new RRCRestClient();
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", defaultProjectUrl);
		requestHeaderAttributes.put("vvc.configuration", configuration);

		Model templateGraphModel = RRS30.createModel();

		// The template needs a subject URI while the graph is built; this placeholder under the
		// templates URL is removed from the serialized text before posting.
		String placeHolderUrl = repository.getTemplatesUrl() + "/foo";
		Resource templateResource = templateGraphModel.createResource(placeHolderUrl);
		templateResource.addProperty(RDF.type, RRS30.ArtifactTemplateGraphClass);
		templateResource.addLiteral(DCTerms.title, expectedTemplateTitle);
		templateResource.addLiteral(DCTerms.description, expectedTemplateDesc);
		Resource sourceRequirementAsResource = templateGraphModel.createResource(sourceRequirementURL);
		templateResource.addProperty(DCTerms.source, sourceRequirementAsResource);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		templateGraphModel.write(bos, "RDF/XML-ABBREV", "");
		String templateGraphAsString = new String(bos.toByteArray(), CharSet.Utf8.getJavaNioCanonicalForm());
		// After this removal the template subject is an empty relative reference, so the body does
		// not name a URL of its own for the template.
		templateGraphAsString = templateGraphAsString.replaceAll(placeHolderUrl, "");

		String templateCreationUrl = repository.getTemplatesUrl();
		RestResponse templateCreationResponse = createTemplateClient.performPost(repository,
				templateCreationUrl,
				new ByteArrayInputStream(templateGraphAsString.getBytes()), HttpContentTypes.RdfXml.getMimeType(), requestHeaderAttributes);
		assertNotNull(templateCreationResponse);
		// A 202 means creation is queued; the test fails here if the service answers anything
		// else.
		assertEquals(202, templateCreationResponse.getResponseCode());
		String taskTrackerUrl = templateCreationResponse.getLocation().toExternalForm();
		String createdTemplateUrl = pollTaskTrackerForResult(taskTrackerUrl);
		assertNotNull("Task Tracker did not complete in the alloted time", createdTemplateUrl);
		// Callers that delete the template themselves pass false so cleanup does not try to delete
		// it again.
		if(shouldTrackAndDelete){
			trackAndDelete.add(createdTemplateUrl);
		}
		return createdTemplateUrl;
	}

	/**
	 * Polls a task tracker until it names a result resource and returns that URI, or returns null
	 * after the time limit. Every poll must answer 200, and a progress value containing "error"
	 * fails the test at once with any stack trace and error message the tracker holds.
	 */
	public String pollTaskTrackerForResult(String taskTrackerUrl) throws Exception {
		RRCRestClient client = new RRCRestClient();
		// The tracker is read with no request headers.
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		String taskTrackerResultUrl = null;
		int elapsedTime = 0;
		int pollInterval = 2000;
		// 750 * 1000 = 750000 ms; with a 2000 ms interval that allows up to 375 polls.
		int timeOut = 750 * 1000;
		do {
			RestResponse taskTrackerGETResponse = client.performGet(repository, taskTrackerUrl, requestHeaderAttributes);
			// Any non-200 answer from the tracker fails the test on the spot rather than being
			// retried.
			assertEquals(200, taskTrackerGETResponse.getResponseCode());
			Model taskTrackerModel = RRS30.createModel();
			taskTrackerModel.read(taskTrackerGETResponse.getStream(), taskTrackerUrl);
			Resource taskTrackerResource = taskTrackerModel.getResource(taskTrackerUrl);
			// Progress is checked before the result, so a tracker reporting both an error and a
			// result still fails.
			if (taskTrackerResource.hasProperty(RRMType.taskProgress)) {
				Statement stmt = taskTrackerResource.getProperty(RRMType.taskProgress);
				String progress = stmt.getString();
				String msg = "Task Tracker resource contains an error progress: "+progress;
				if (taskTrackerResource.hasProperty(RRMTrackerStatus.stackTrace)) {
					stmt = taskTrackerResource.getProperty(RRMTrackerStatus.stackTrace);
					String stackTrace = stmt.getString();
					msg += ", stack trace: " + stackTrace;
				}
				if (taskTrackerResource.hasProperty(RRMTrackerStatus.errorMessage)) {
					stmt = taskTrackerResource.getProperty(RRMTrackerStatus.errorMessage);
					String errorMessage = stmt.getString();
					msg += ", error message: " + errorMessage;
				}

				// The match is case-insensitive, so "Error", "ERROR" and "error" in the progress
				// all fail.
				assertTrue(msg, !progress.toLowerCase().contains("error"));
			}
			if (taskTrackerResource.hasProperty(RRMType.taskResult)) {
				Resource taskResultResource = taskTrackerResource.getPropertyResourceValue(RRMType.taskResult);
				taskTrackerResultUrl = taskResultResource.getURI();
				// A taskResult with no URI, such as a blank node, does not end the loop; polling
				// continues.
				if (taskTrackerResultUrl != null) {
					return taskTrackerResultUrl;
				}
			}
			// Only sleep time is added to elapsedTime, so the real wait exceeds 750 s by the time
			// spent in requests.
			Thread.sleep(pollInterval);
			elapsedTime += pollInterval;
		} while (elapsedTime < timeOut);
		// This line is reached only when no poll returned a result URI, so the value here is null;
		// callers assert non-null to report the timeout.
		return taskTrackerResultUrl;
	}

	/**
	 * Creates a requirement of the project's predefined requirement type with the example primary
	 * text and returns its URL. It does not add the URL to this test's trackAndDelete; callers
	 * decide whether to track it.
	 */
	private String buildSourceRequirement(String projectUrl, String title, String desc) throws Exception {
		RequirementServiceTest requirementsTest = new RequirementServiceTest();
		String requirementTypeURL = RequirementServiceTest.getPredefinedRequirementTypeUrl(projectUrl, getCurrentConfiguration());
		String sourceRequirementURL = requirementsTest.createExampleRequirement(requirementTypeURL, title, desc, TestDataHelper.examplePrimaryText, projectUrl, getCurrentConfiguration());
		return sourceRequirementURL;
	}

	/**
	 * Creates four requirements titled "Source Requirement_1" to "_4", alternating type1, type2,
	 * type1, type2, and returns a title-to-URL map. Titles are distinct, so no entry is
	 * overwritten.
	 */
	public Map<String, String> buildSourceArtifactsAlternateTypes(String projectUrl, String type1, String type2) throws Exception {
		Map<String, String> titleToUrlMap = new HashMap<String, String>();
		createRequirementWithSpecifiedType(projectUrl, titleToUrlMap, type1, "Source Requirement_1" );
		createRequirementWithSpecifiedType(projectUrl, titleToUrlMap, type2, "Source Requirement_2" );
		createRequirementWithSpecifiedType(projectUrl, titleToUrlMap, type1, "Source Requirement_3" );
		createRequirementWithSpecifiedType(projectUrl, titleToUrlMap, type2, "Source Requirement_4" );
		return titleToUrlMap;
	}

	/**
	 * Each requirement is created with an empty description and is tracked for cleanup before its
	 * title is mapped.
	 */
	private void createRequirementWithSpecifiedType(String projectUrl, Map<String, String> titleToUrlMap, String requirementTypeURL, String title) throws Exception {
		RequirementServiceTest requirementsTest = new RequirementServiceTest();
		// The helper instance is a separate object, so it is given this test's configuration
		// before it creates anything.
		requirementsTest.setCurrentConfiguration(getCurrentConfiguration());
		String sourceRequirementURL = requirementsTest.createExampleRequirement(requirementTypeURL, title, "", TestDataHelper.examplePrimaryText, projectUrl, getCurrentConfiguration());
		trackAndDelete.add(sourceRequirementURL);
		titleToUrlMap.put(title, sourceRequirementURL);
	}

	/**
	 * Posts a link of the project's well-known Link type. Looking that type up goes through
	 * getDefaultTypeSystem(projectUrl), which also fills the typeSystem field if it is still
	 * empty.
	 */
	private String postAndAssertTestLinkWithProjectContext(String sourceUrl, String targetUrl, Map<String, String> attributes, String projectUrl, String contentCorrelationId) throws Exception {
		String linkTypeUrl = getDefaultTypeSystem(projectUrl).getWellKnownType(RRMType.WellKnownLinkType.Link).getURI();
		return postAndAssertTestLinkWithProjectContext(sourceUrl, targetUrl, attributes, projectUrl, contentCorrelationId, linkTypeUrl);
	}

	/**
	 * Create a project scoped link
	 * @param sourceUrl
	 * @param targetUrl
	 * @param attributes
	 * @param projectUrl
	 * @param contentCorrelationId
	 * @param linkTypeUrl
	 * @throws Exception
	 */
	public String postAndAssertTestLinkWithProjectContext(String sourceUrl, String targetUrl, Map<String, String> attributes, String projectUrl, String contentCorrelationId, String linkTypeUrl) throws Exception {
		// The empty first argument means the link is built without a URI of its own; the server
		// assigns one, reported in Location.
		String linkXml = buildSimpleLinkModelAsBytes("", sourceUrl, targetUrl, linkTypeUrl, contentCorrelationId, attributes);
		String url = repository.getLinks20Url();
		// The link model is posted as UTF-8 bytes with the project as context, and 201 is passed
		// as the expected status.
		RestResponse response = postResourceBytesReturnResponse(url, linkXml.getBytes(CharSet.Utf8.toString()), HttpContentTypes.RdfXml.getMimeType(), null, projectUrl, 201, true);
		String location = null;
		// Only a 201 yields a Location to return and track; otherwise the method returns null and
		// tracks nothing.
		if(201 == response.getResponseCode()){
			Map<String, String> responseHeaderAttributes = response.getResponseHeaders();
			location = (responseHeaderAttributes.get("Location"));
			trackAndDelete.add(location);
		}
		return location;
	}

	/**
	 * Builds the type system for getProject() once and caches it in the field; later calls return
	 * the cached object.
	 */
	protected TestProjectTypeSystem getDefaultTypeSystem() throws Exception {
		if (typeSystem == null) {
			typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, getProject(), getCurrentConfiguration());
		}
		return typeSystem;
	}
	/**
	 * The project argument is used only when the cache is empty; after that the cached type system
	 * is returned even for a different project.
	 */
	protected TestProjectTypeSystem getDefaultTypeSystem(String project) throws Exception {
		if (typeSystem == null) {
			typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, project, getCurrentConfiguration());
		}
		return typeSystem;
	}

	/**
	 * Creates one tracked template per source requirement and returns a map from source artifact
	 * URL to template URL. The returned map is keyed by URL even though the input is keyed by
	 * title.
	 */
	public Map<String, String> createTemplatesFromArtifacts(String defaultProjectUrl, String configuration, Map<String, String> sourceRequirementURLs) throws Exception {
		Map<String, String> artifactTemplateURls = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : sourceRequirementURLs.entrySet()) {
			// For "Source Requirement_1" this gives the title "Source Requirement_1 Template" and
			// the description "Description for Source Requirement_1".
			String title = entry.getKey() + " Template";
			String desc = "Description for " + entry.getKey();
			String sourceArtifactUrl = entry.getValue();

			String templateUrl = createTemplate(defaultProjectUrl, configuration, sourceArtifactUrl, title, desc, true);
			artifactTemplateURls.put(sourceArtifactUrl, templateUrl);
		}
		return artifactTemplateURls;
	}

	/**
	 * Applies a template with an empty form to requirementsRepository, expects 202 and waits on
	 * the tracker until it names the created artifact. The artifact URL is only checked to be
	 * non-null, not returned.
	 */
	private void applyTemplateAndAssertCreatedArtifact(String defaultProjectUrl, String updatedTemplateUrl) throws IOException, MalformedURLException, Exception {
		String applyTemplateUrl = updatedTemplateUrl + "?apply";
		Map<String, String> applyTemplateFormParams = new HashMap<String, String>();
		RRCRestClient client = new RRCRestClient();

		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", defaultProjectUrl);
		requestHeaderAttributes.put("vvc.configuration", getCurrentConfiguration());

		RestResponse applyTemplateResponse = client.performFormPost(requirementsRepository, applyTemplateUrl, applyTemplateFormParams, requestHeaderAttributes);
		assertNotNull(applyTemplateResponse);
		assertEquals(202, applyTemplateResponse.getResponseCode());

		String taskTrackerUrl = applyTemplateResponse.getLocation().toExternalForm();
		assertNotNull(taskTrackerUrl);

		think();

		String createdArtifactUrl = pollTaskTrackerForResult(taskTrackerUrl);
		assertNotNull("Task Tracker did not complete in the alloted time", createdArtifactUrl);
	}

	/**
	 * Changes the given template resource in place: source to artifact2, new title and
	 * description, and artifact format to a fixed other URI. It sends the whole model through
	 * updateTemplate, then re-reads the template from the returned URL and checks type, title,
	 * description and source. The format change is sent but not asserted.
	 */
	public String updateAndAssertTemplate(String defaultProjectUrl, String artifact2, String createdTemplateUrl,
			Resource createdArtifactTemplateResource, String newTemplateTitle, String newTemplateDesc)
			throws Exception {
		// now update the title, desc, sourceURL and format
		Resource artifact2AsResource = createdArtifactTemplateResource.getModel().createResource(artifact2);
		// getRequiredProperty throws if the template lacks dcterms:source, title or description,
		// so the resource must come from a full template read.
		createdArtifactTemplateResource.getRequiredProperty(DCTerms.source).changeObject(artifact2AsResource);
		createdArtifactTemplateResource.getRequiredProperty(DCTerms.title).changeObject(newTemplateTitle);
		createdArtifactTemplateResource.getRequiredProperty(DCTerms.description).changeObject(newTemplateDesc);
		Property artifactFormat = RRMType.WellKnownAttributeDefinition.ArtifactFormat.asProperty();
		// The format is replaced by an arbitrary URI resource; only the value sent is changed, and
		// the re-read below does not check it.
		Resource someOtherFormat = createdArtifactTemplateResource.getModel().createResource("http://someOtherFormat");
		createdArtifactTemplateResource.getRequiredProperty(artifactFormat).changeObject(someOtherFormat);

		String updatedTemplateUrl = updateTemplate(defaultProjectUrl, createdArtifactTemplateResource, createdTemplateUrl);

		// The re-read uses the URL reported by the update tracker, not the URL the PUT was sent
		// to.
		Resource updatedArtifactTemplateResource = getTemplateResource(defaultProjectUrl, updatedTemplateUrl);
		assertTrue(updatedArtifactTemplateResource.hasProperty(RDF.type, RRS30.ArtifactTemplateGraphClass));
		assertTrue("Template should have dc:title="+newTemplateTitle, updatedArtifactTemplateResource.hasProperty(DCTerms.title, newTemplateTitle));
		assertTrue("Template should have dc:description="+newTemplateDesc, updatedArtifactTemplateResource.hasProperty(DCTerms.description, newTemplateDesc));
		assertTrue("Template should have dc:source="+artifact2AsResource.getURI(), updatedArtifactTemplateResource.hasProperty(DCTerms.source, artifact2AsResource));
		return updatedTemplateUrl;
	}

	/**
	 * Creates a string primitive type, an attribute definition on it and an object type "OT1" that
	 * uses that definition with the project's predefined format. It then posts an artifact of that
	 * type with the given title and description and returns its URL. Everything the helpers
	 * created is added to trackAndDelete.
	 */
	private String createArtifactWithUserDefinedAttribute(String defaultProjectUrl, String title, String desc) throws Exception {
		TypeServiceTest typeServiceTest = new TypeServiceTest();
		RequirementServiceTest requirementServiceTest = new RequirementServiceTest();
		// All type-service calls share this one request object carrying the project context.
		RestMethodObject rmo = createProjectContextRMO(defaultProjectUrl);
		String typeUrl = typeServiceTest.createPrimitiveType(XSD.xstring, rmo);
		String definitionUrl = typeServiceTest.createAttributeDefinition(typeUrl, rmo);
		String attrFormat = requirementServiceTest.getPredefinedFormatTypeUrl(defaultProjectUrl, getCurrentConfiguration());
		String typeLocation = TypeServiceTest.createObjectType("OT1", repository, rmo, attrFormat, null, new String[]{definitionUrl});
		// The primitive type, attribute definition and object type recorded by the helper are
		// copied into this test's cleanup list.
		trackAndDelete.addAll(typeServiceTest.trackAndDelete);

		// The format value is the format type URL, a '#' and the string form of the Text format
		// constant.
		String attrFormatValue = attrFormat + "#" + RRMType.ArtifactFormats.Text;
		Model reqModel = requirementServiceTest.createExampleArtifactModel(attrFormatValue, typeLocation,
				title, desc, TestDataHelper.exampleShortPrimaryText, defaultProjectUrl, getCurrentConfiguration());

		// The artifact post must answer 201; the helper returns the new artifact's URL.
		String artifact1 = requirementServiceTest.postRequirement(reqModel, defaultProjectUrl, getCurrentConfiguration(), 201);
		trackAndDelete.addAll(requirementServiceTest.trackAndDelete);

		// Whatever the requirement helper tracked is copied into the list above, and the artifact
		// URL is added here as well.
		trackAndDelete.add(artifact1);
		return artifact1;
	}
}
