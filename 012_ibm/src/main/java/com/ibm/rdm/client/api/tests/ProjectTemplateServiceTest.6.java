/*
 * Acceptance tests for a project-template round trip against a live repository. Each test seeds a
 * new project, posts a project template that lists which kinds of content to capture, and waits on
 * the returned task-tracker status. It then reads the stored template back, compares it with the
 * request, applies it to a second new project, and queries that project to see what was copied.
 * The tests differ in what is seeded and in the content list: a collection-scoped view with views
 * included; a requirement with embedding links plus an artifact template, with templates included;
 * and a public view with views left out. Created URLs go into the inherited trackAndDelete list,
 * and any exception is printed and turned into a test failure.
 */
package com.ibm.rdm.client.api.tests;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.ViewServiceClient;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.fixture.IProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.fixture.ProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMProjectTemplates;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplate;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplateApplicant;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.QueryResultsParser;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.util.RdfXmlConv;
import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.common.views.ViewNs;
import com.ibm.rdm.rql.expr.RqlQuery;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ProjectTemplateServiceTest extends AcceptanceTestCase {
	
	/**
	 * Fixture built with a null first argument and this test. It is used only to wait on a
	 * task-tracker status URL. After the template post, its return value is taken as the new
	 * project template's URL; after the apply post, its return value is ignored.
	 */
	private final IProjectTemplateFixture projectTemplateFixture = new ProjectTemplateFixture(null, this); 


	/**
	 * Seeds a grid view scoped "collectionPublic" and builds a template whose content includes
	 * views. It applies the template to a new project and expects that project to hold exactly one
	 * view with the same scope.
	 */
	public void testCreateProjectTemplateWithCollectionView() {
		try {
			//Create a secondary project
			String projectArea = this.createSecondaryProject().getUrl();
		
			// The view's RDF model is taken from the GridView itself, so the setters below and the
			// parsed row query all write into the model that is later serialized.
			GridView gridView = new GridView();
			Model viewModel = gridView.getModel();
			ViewNs.setPrefixes(viewModel);
			
			gridView.setTitle("Grid view 1");
			gridView.setDescription("This is a test grid view for templates..");
			gridView.setOfType("GridView");
			gridView.setScope("collectionPublic");
			
			// The row query is parsed against the same model it is stored in, so its nodes belong
			// to viewModel when it is serialized.
			RqlQuery rowQueryExpr = RqlQuery.parse(viewModel, "select R1 where");
			gridView.setRowQuery(rowQueryExpr);
			
			String viewContent = RdfXmlConv.getInstance().fromModel(viewModel);
			RestMethodObject rmo = createProjectContextRMO(projectArea);
			// The same "private" request-type header is sent later when the target project's views
			// are queried.
			rmo.getRequestHeaderAttributes().put("DoorsRP-Request-Type", "private");
			ViewServiceClient.post(this.repository, rmo, "application/rdf+xml", viewContent);
		
			// View creation must answer 201, and the new view's URL is read from the Location
			// response header.
			assertEquals(201, rmo.getResponseCode());
			String originalPublicViewUrl = rmo
					.getResponseHeaderAttributes().get(
							"Location");
		    trackAndDelete.add(originalPublicViewUrl);
			think();
			//end of create view
			
			//create a ProjectTemplate
			ProjectTemplate template = new ProjectTemplate();
			template.setProjectUrl(projectArea);
			// hasViews is in this list, which is why the target project is later expected to
			// contain the seeded view.
			template.addContent(RRMProjectTemplates.hasRequirementTypes, RRMProjectTemplates.hasRequirements, RRMProjectTemplates.hasFolders, RRMProjectTemplates.hasTags, RRMProjectTemplates.hasLinks, RRMProjectTemplates.hasLinkTypes, RRMProjectTemplates.hasViews);
			
			// Title and description both come from the clock, so they differ between runs but may
			// be equal to each other within one run.
			String title = String.valueOf(System.currentTimeMillis());
			template.setTitle(title);
			
			String description = String.valueOf(System.currentTimeMillis());
			template.setDescription(description);
			
			String templateContents = template.getXmlString();
			
			//save the project template
			String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		
			RestMethodObject restMethodObject = new RestMethodObject();
			// The template post runs in the context of getProject(), not the seeded projectArea;
			// the second test uses projectArea here instead.
			restMethodObject.setResourceContext(getProject());
					
			think();
			// The body is the template's RDF/XML encoded as UTF-8. A 202 means the server accepted
			// the work for later processing, and the returned string is the status location that
			// the fixture polls.
			String projectTemplateStatus = ResourceServiceClient.createResource(projectTemplatesUrl, templateContents.getBytes(CharSet.Utf8.toString()), HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
			assertEquals(202, restMethodObject.getResponseCode());
			
			//wait for the task tracker to complete - once complete, delete the project template...
			String projectTemplateUrl = this.projectTemplateFixture.waitUntilTaskTrackerComplete(projectTemplateStatus);
			this.trackAndDelete.add(projectTemplateUrl);
			
			//retrieve the actual saved resource
			byte[] resource = ResourceServiceClient.getResource(projectTemplateUrl, repository, restMethodObject);

			//verify resource matches what we asked to save
			ProjectTemplate targetTemplate = new ProjectTemplate();
			// The stored URL is set before deserializing so the read-back template describes the
			// same resource the comparison below is about.
			targetTemplate.setResourceURL(projectTemplateUrl);
			targetTemplate.deserialize(new ByteArrayInputStream(resource));
			
			// Compares the requested template with the one the server stored.
			this.verifyCreatedProjectTemplate(template, targetTemplate);
			
			//Create a secondary project
			String projectWithTemplateApplied = this.createSecondaryProject().getUrl();
	
			// The applicant body names the project that will receive the content. It is posted to
			// the project template's own URL, not to the templates collection.
			ProjectTemplateApplicant applicant = new ProjectTemplateApplicant(projectWithTemplateApplied);
		
			restMethodObject = new RestMethodObject();
			restMethodObject.setResourceContext(getProject());
	
			byte[] bytes = applicant.getXmlString().getBytes(CharSet.Utf8.toString());
	
			
			// This overload takes a stream and an explicit byte length, which is why the body is
			// encoded to a byte array first.
			String statusLocation = ResourceServiceClient.createResource(projectTemplateUrl, new ByteArrayInputStream(bytes), bytes.length,  HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
			assertEquals(202, restMethodObject.getResponseCode());
			assertNotNull(statusLocation);
	
			this.projectTemplateFixture.waitUntilTaskTrackerComplete(statusLocation);
			think();
			System.out.println("wait another 5s");
			// A fixed five-second pause follows the tracker's completion before the target project
			// is queried.
			Thread.sleep(5000);
			
			// now verify.
			RestMethodObject restMethodObj = createProjectContextRMO(projectWithTemplateApplied);
			restMethodObj.getRequestHeaderAttributes().put("DoorsRP-Request-Type", "private");
			// Lists the views in the target project's context; the two null arguments pass no
			// further query options.
			RestResponse query = ViewServiceClient.query(this.repository, restMethodObj, null, null);
			QueryResultsParser parser = new QueryResultsParser(query.getStream());

			//get the query results
			QueryResults results = parser.getQueryResults();
			// Exactly one view is expected: the copy of the seeded view, since the target project
			// was new.
			assertEquals(1, results.getResults().size());
			
			// The "scope" binding is read as a literal; the copy must keep the scope it was
			// created with.
			String scope = results.getResults().get(0).getBindingByName("scope").getLiteral().getContent(); 
			assertEquals("collectionPublic", scope);
		} catch (Exception e) {
			// Any exception, including a failed required-property lookup, ends up here and fails
			// the test with its message.
			e.printStackTrace();
			fail(e.getMessage());
		}

	}
	
	/**
	 * Seeds a requirement with six embedding links and an artifact template made from that
	 * requirement. It applies a template that includes templates and module templates, then checks
	 * that the target project holds one artifact and one artifact template whose source is that
	 * artifact. That template must be appliable.
	 */
	public void testCreateProjectTemplateArtifactTemplates() {
		try {
			//Create a secondary project
			String projectArea = this.createSecondaryProject().getUrl();

			// Other test classes are created here only as helpers for building requirements, links
			// and templates.
			TemplateServiceTest templateService = new TemplateServiceTest();
			
			String defaultProjectUrl = projectArea;
			
			RequirementServiceTest requirementsTest = new RequirementServiceTest();
			String requirementTypeURL = RequirementServiceTest.getPredefinedRequirementTypeUrl(defaultProjectUrl);

			//First create the source requirement
			String sourceRequirementURL = requirementsTest.createExampleRequirement(requirementTypeURL, "Source Requirement", "this will be templated", TestDataHelper.examplePrimaryText, defaultProjectUrl);
			this.trackAndDelete.add(sourceRequirementURL);
			
			//Create 6 embedding links from the source requirement
			String linkTypeUrl = templateService.getDefaultTypeSystem(defaultProjectUrl).getWellKnownType(RRMType.WellKnownLinkType.Embedding).getURI();
			// All six links use the project's well-known Embedding link type. The targets are
			// placeholder URLs, and "AAA", "BBB" and "CCC" alternate with null in the fifth
			// argument.
			templateService.postAndAssertTestLinkWithProjectContext(sourceRequirementURL, "http://someOtherResource1", null, defaultProjectUrl, "AAA", linkTypeUrl);
			templateService.postAndAssertTestLinkWithProjectContext(sourceRequirementURL, "http://someOtherResource2", null, defaultProjectUrl, null, linkTypeUrl);
			templateService.postAndAssertTestLinkWithProjectContext(sourceRequirementURL, "http://someOtherResource3", null, defaultProjectUrl, "BBB", linkTypeUrl);
			templateService.postAndAssertTestLinkWithProjectContext(sourceRequirementURL, "http://someOtherResource4", null, defaultProjectUrl, null, linkTypeUrl);
			templateService.postAndAssertTestLinkWithProjectContext(sourceRequirementURL, "http://someOtherResource5", null, defaultProjectUrl, "CCC", linkTypeUrl);
			templateService.postAndAssertTestLinkWithProjectContext(sourceRequirementURL, "http://someOtherResource6", null, defaultProjectUrl, null, linkTypeUrl);

			think();
			
			String expectedTemplateTitle = "TestTemplate Title";
			String expectedTemplateDesc = "TestTemplate Description";
			//Create Template
			String createdTemplateUrl = templateService.createTemplate(defaultProjectUrl, sourceRequirementURL, expectedTemplateTitle, expectedTemplateDesc, false);
			this.trackAndDelete.add(createdTemplateUrl);
	
			think();
			
			//create a ProjectTemplate
			ProjectTemplate projectTemplate = new ProjectTemplate();
			projectTemplate.setProjectUrl(projectArea);
			// This list adds hasTemplates and hasModuleTemplates to the six kinds of content used
			// in the view tests.
			projectTemplate.addContent(RRMProjectTemplates.hasRequirementTypes, RRMProjectTemplates.hasRequirements, 
					RRMProjectTemplates.hasFolders, RRMProjectTemplates.hasTags, RRMProjectTemplates.hasLinks, 
					RRMProjectTemplates.hasLinkTypes,RRMProjectTemplates.hasViews, RRMProjectTemplates.hasTemplates,
					RRMProjectTemplates.hasModuleTemplates);
			
			String title = String.valueOf(System.currentTimeMillis());
			projectTemplate.setTitle(title);
			
			String description = String.valueOf(System.currentTimeMillis());
			projectTemplate.setDescription(description);
			
			String templateContents = projectTemplate.getXmlString();
			
			//save the project template
			String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		
			RestMethodObject restMethodObject = new RestMethodObject();
			// Unlike the view tests, the template post here runs in the seeded project's own
			// context.
			restMethodObject.setResourceContext(projectArea);
					
			think();
			String projectTemplateStatus = ResourceServiceClient.createResource(projectTemplatesUrl, templateContents.getBytes(CharSet.Utf8.toString()), HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
			assertEquals(202, restMethodObject.getResponseCode());
			
			//wait for the task tracker to complete - once complete, delete the project template...
			String projectTemplateUrl = this.projectTemplateFixture.waitUntilTaskTrackerComplete(projectTemplateStatus);
			this.trackAndDelete.add(projectTemplateUrl);
			
			//retrieve the actual saved resource
			byte[] resource = ResourceServiceClient.getResource(projectTemplateUrl, repository, restMethodObject);

			//verify resource matches what we asked to save
			ProjectTemplate targetTemplate = new ProjectTemplate();
			targetTemplate.setResourceURL(projectTemplateUrl);
			targetTemplate.deserialize(new ByteArrayInputStream(resource));
			
			this.verifyCreatedProjectTemplate(projectTemplate, targetTemplate);
			
			//Create a secondary project
			String projectWithTemplateApplied = this.createSecondaryProject().getUrl();
	
			ProjectTemplateApplicant applicant = new ProjectTemplateApplicant(projectWithTemplateApplied);
		
			restMethodObject = new RestMethodObject();
			restMethodObject.setResourceContext(getProject());
	
			byte[] bytes = applicant.getXmlString().getBytes(CharSet.Utf8.toString());
	
			
			String statusLocation = ResourceServiceClient.createResource(projectTemplateUrl, new ByteArrayInputStream(bytes), bytes.length,  HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
			assertEquals(202, restMethodObject.getResponseCode());
			assertNotNull(statusLocation);
	
			this.projectTemplateFixture.waitUntilTaskTrackerComplete(statusLocation);
			think();
			System.out.println("wait another 5s");
			Thread.sleep(5000);
			
			// now verify.
			StringBuilder queryText = new StringBuilder();
			// Builds a query such as "rmTypes:ArtifactFormat=<F> and jazz:resourceContext=<P>",
			// where F is the target project's predefined format type URL and P is the target
			// project. Only format artifacts and templates copied into P should match.
			queryText.append("rmTypes:ArtifactFormat").append("=<").append(requirementsTest.getPredefinedFormatRequirementTypeUrl(projectWithTemplateApplied)).append("> ");
			queryText.append("and ").append("jazz:resourceContext").append("=<").append(projectWithTemplateApplied).append(">");
			QueryResults queryResults = QueryServiceClient.query(queryText.toString(), null, null, this.repository, new RestMethodObject());
			int artifactCount = 0;
			int templateCount = 0;
			// Each result is counted by URL prefix: under the resources URL it counts as an
			// artifact, under the templates URL as a template, and a URL under neither adds to
			// neither count.
			for (Result result : queryResults.getResults()) {
				Binding b = result.getBindingByName("resource");
				String url = b.getUri();
				if (url.startsWith(repository.getResourcesUrl())){
					artifactCount++;
				}
				if (url.startsWith(repository.getTemplatesUrl())){
					templateCount++;
				}
			}
			
			//There is only 1 Artifact and 1 Template
			assertEquals(2, queryResults.getResults().size());
			
			// With exactly two results, these two checks require one artifact and one template.
			assertEquals("Expected 1 Artifact Resource", 1, artifactCount);  
			assertEquals("Expected 1 Template Resource", 1, templateCount);
			
			
			// The first result's resource URI becomes the expected dcterms:source for each
			// template found below.
			String requirementUri = queryResults.getResults().get(0).getBindingByName("resource").getUri();
			
			// Fetch all the templates for the resource context
			String templateQueryUrl = repository.getTemplatesUrl();
			
			// The project URL is URL-encoded as UTF-8 so it can travel as the resourceContext
			// query parameter.
			templateQueryUrl += "?resourceContext="+URLEncoder.encode(projectWithTemplateApplied, CharSet.Utf8.getJavaNioCanonicalForm());
			RRCRestClient client = new RRCRestClient();
			Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
			// A plain GET with no extra request headers.
			RestResponse templatesQueryResponse = client.performGet(repository, templateQueryUrl, requestHeaderAttributes);
			assertNotNull(templatesQueryResponse);
			assertEquals(200, templatesQueryResponse.getResponseCode());

			Model resultsModel = RRS30.createModel();
			
			// The response is parsed into an RRS30 model with an empty base URI.
			resultsModel.read(templatesQueryResponse.getStream(),"");
			
			// Only resources typed as artifact template graphs are examined; other resources in
			// the response are ignored.
			ResIterator templateResources = resultsModel.listResourcesWithProperty(RDF.type, RRS30.ArtifactTemplateGraphClass);
			int resourceCount = 0;
			while (templateResources.hasNext()) {
			
				Resource templateResource = templateResources.nextResource();
				// getRequiredProperty throws if the template has no dcterms:source, and the catch
				// block turns that into a failure.
				String sourceArtifactUrl = templateResource.getRequiredProperty(DCTerms.source).getResource().getURI();
				assertEquals("The source artifcat <"+sourceArtifactUrl+"> is associated with the correct template.", requirementUri, sourceArtifactUrl);
				// The URI is discarded. The line still throws if the template has no ofType, so it
				// works as a presence check.
				templateResource.getRequiredProperty(RRMRequirements.ofType).getResource().getURI();

				//Now apply the Template
				Map<String,String> applyTemplateFormParams = new HashMap<String,String>();
				Map<String,String> applyTemplateHeaders = new HashMap<String,String>();
				// The target project is passed as the owning-context header so the template is
				// applied inside that project.
				applyTemplateHeaders.put("net.galbenia.jfs.owning-context", projectWithTemplateApplied);
				// Applying is a form POST with no parameters to the template URI plus "?apply",
				// sent to the requirements repository rather than the main one. It must answer
				// 202.
				RestResponse applyTemplateResponse = client.performFormPost(this.requirementsRepository, templateResource.getURI()+"?apply", applyTemplateFormParams, applyTemplateHeaders);
				assertNotNull(applyTemplateResponse);
				assertEquals(202, applyTemplateResponse.getResponseCode());
				// The result is discarded, so the line only requires that a location can be read
				// from the response.
				applyTemplateResponse.getLocation().toExternalForm();

				think();
				
				resourceCount++;
			}
			// Exactly one artifact template is expected in the target project.
			assertEquals("The correct number of results are returned", 1, resourceCount);
			
			think();
		} catch (Exception e) {
			// Any exception, including a failed required-property lookup, ends up here and fails
			// the test with its message.
			e.printStackTrace();
			fail(e.getMessage());
		}

	}
	
	
	/**
	 * Mirrors the collection-view test, except that the view is scoped "public" and the template's
	 * content list omits views. The target project is therefore expected to receive no views.
	 */
	public void testCreateProjectTemplateInverseWithoutViews() {
		try {
			//Create a secondary project
			String projectArea = this.createSecondaryProject().getUrl();
		
			GridView gridView = new GridView();
			Model viewModel = gridView.getModel();
			ViewNs.setPrefixes(viewModel);
			
			gridView.setTitle("Grid view 1");
			gridView.setDescription("This is a test grid view for templates..");
			gridView.setOfType("GridView");
			// Scope "public" here, against "collectionPublic" in the first test.
			gridView.setScope("public");
			
			RqlQuery rowQueryExpr = RqlQuery.parse(viewModel, "select R1 where");
			gridView.setRowQuery(rowQueryExpr);
			
			String viewContent = RdfXmlConv.getInstance().fromModel(viewModel);
			RestMethodObject rmo = createProjectContextRMO(projectArea);
			rmo.getRequestHeaderAttributes().put("DoorsRP-Request-Type", "private");
			ViewServiceClient.post(this.repository, rmo, "application/rdf+xml", viewContent);
		
			assertEquals(201, rmo.getResponseCode());
			String location = rmo
					.getResponseHeaderAttributes().get(
							"Location");
		    trackAndDelete.add(location);
			think();
			//end of create view
			
			//create a ProjectTemplate
			ProjectTemplate template = new ProjectTemplate();
			template.setProjectUrl(projectArea);
			// No hasViews entry, so the seeded view should not be copied.
			template.addContent(RRMProjectTemplates.hasRequirementTypes, RRMProjectTemplates.hasRequirements, RRMProjectTemplates.hasFolders, RRMProjectTemplates.hasTags, RRMProjectTemplates.hasLinks, RRMProjectTemplates.hasLinkTypes);
			
			String title = String.valueOf(System.currentTimeMillis());
			template.setTitle(title);
			
			String description = String.valueOf(System.currentTimeMillis());
			template.setDescription(description);
			
			String templateContents = template.getXmlString();
			
			//save the project template
			String projectTemplatesUrl = repository.getProjectTemplatesUrl();
		
			RestMethodObject restMethodObject = new RestMethodObject();
			restMethodObject.setResourceContext(getProject());
					
			think();
			String projectTemplateStatus = ResourceServiceClient.createResource(projectTemplatesUrl, templateContents.getBytes(CharSet.Utf8.toString()), HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
			assertEquals(202, restMethodObject.getResponseCode());
			
			//wait for the task tracker to complete - once complete, delete the project template...
			String projectTemplateUrl = this.projectTemplateFixture.waitUntilTaskTrackerComplete(projectTemplateStatus);
			this.trackAndDelete.add(projectTemplateUrl);
			
			//retrieve the actual saved resource
			byte[] resource = ResourceServiceClient.getResource(projectTemplateUrl, repository, restMethodObject);

			//verify resource matches what we asked to save
			ProjectTemplate targetTemplate = new ProjectTemplate();
			targetTemplate.setResourceURL(projectTemplateUrl);
			targetTemplate.deserialize(new ByteArrayInputStream(resource));
			
			this.verifyCreatedProjectTemplate(template, targetTemplate);
			
			//Create a secondary project
			String projectWithTemplateApplied = this.createSecondaryProject().getUrl();
	
			ProjectTemplateApplicant applicant = new ProjectTemplateApplicant(projectWithTemplateApplied);
		
			restMethodObject = new RestMethodObject();
			restMethodObject.setResourceContext(getProject());
	
			byte[] bytes = applicant.getXmlString().getBytes(CharSet.Utf8.toString());
	
			
			String statusLocation = ResourceServiceClient.createResource(projectTemplateUrl, new ByteArrayInputStream(bytes), bytes.length,  HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
			assertEquals(202, restMethodObject.getResponseCode());
			assertNotNull(statusLocation);
	
			this.projectTemplateFixture.waitUntilTaskTrackerComplete(statusLocation);
			think();
			System.out.println("wait another 5s");
			Thread.sleep(5000);
			
			// now verify.
			RestMethodObject restMethodObj = createProjectContextRMO(projectWithTemplateApplied);
			restMethodObj.getRequestHeaderAttributes().put("DoorsRP-Request-Type", "private");
			RestResponse query = ViewServiceClient.query(this.repository, restMethodObj, null, null);
			QueryResultsParser parser = new QueryResultsParser(query.getStream());

			//get the query results
			QueryResults results = parser.getQueryResults();
			// Zero views shows that a view is not carried over when views are left out of the
			// template content.
			assertEquals(0, results.getResults().size());
			

			
		} catch (Exception e) {
			// Failures anywhere above are printed and reported through fail with the exception's
			// message.
			e.printStackTrace();
			fail(e.getMessage());
		}
	}

}
