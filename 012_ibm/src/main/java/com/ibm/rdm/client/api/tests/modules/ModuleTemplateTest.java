/*
 * Acceptance tests, run against a live server, for module templates. They cover creating a
 * template from a module, finding it by object type, deleting it, applying a module template into
 * a folder, and applying an artifact template into an existing module's binding tree. Every test
 * first clears the project's existing templates, then builds its fixtures through the helper test
 * classes and calls the REST services. It then re-reads the server state and asserts either on
 * binding position (book order, parent binding, child number) or on folder contents, read through
 * a view query and checked with viewExec. Artifact-template insertion always goes through
 * applyArtifactTemplateOnModule, which posts the form, expects 202 and polls the task tracker for
 * the new binding's URL.
 */
package com.ibm.rdm.client.api.tests.modules;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.client.api.FolderServiceClient;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.AcceptanceTestCategory;
import com.ibm.rdm.client.api.tests.AcceptanceTestTopHeadline;
import com.ibm.rdm.client.api.tests.RequirementServiceTest;
import com.ibm.rdm.client.api.tests.ServerTestCase;
import com.ibm.rdm.client.api.tests.TemplateServiceTest;
import com.ibm.rdm.client.api.tests.fixture.expectation.RestExpectation;
import com.ibm.rdm.client.api.tests.fixture.expectation.StatusCodeExpectation;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.folder.ContainedFolder;
import com.ibm.rdm.fronting.server.common.folder.ContainedResource;
import com.ibm.rdm.fronting.server.common.folder.ContainedResources;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.modules.ModuleCopyPolicy;
import com.ibm.rdm.fronting.server.common.modules.RelativeBindingTargetPosition;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The acceptance annotations group these tests under one headline; individual methods add a
 * category where they belong to the regression set.
 */
@AcceptanceTest
@AcceptanceTestTopHeadline("Module Template Service")
public class ModuleTemplateTest extends ModuleServiceTestCase {

	/**
	 * The test name is handed unchanged to the superclass.
	 */
	public ModuleTemplateTest(String name) throws Exception {
		super(name);
	}
	
	/**
	 * super.setUp() runs first, so any inherited state the filter below reads (tracer, context
	 * root) is prepared before it is used.
	 */
	@Override
	public void setUp() throws Exception {
		super.setUp();
		
		// In acceptance runs, the tracer's query-path filter is narrowed to the context root plus
		// the services these tests call: resources, export, views, folders, task tracker and
		// templates.
		if ( isAcceptanceTest ) {
			tracer.setQueryPathFilterIn( getContextRoot(), new String[] { "resources", "export", "views", "folders", "taskTracker", "templates" } );
		}
	}
	
	/**
	 * A template made from a module whose copy policy is a stored view that matches nothing must
	 * still be readable with members=true and still apply into a folder, yielding a readable
	 * module.
	 */
	@AcceptanceTestCategory("Regression")
	public void testModuleTemplateWithFilterCopyPolicyThatDoesNotSelectAnything() throws Exception {	
		// Deletes templates already in the project's namespace, so earlier runs cannot leave extra
		// templates behind.
		super.deleteItemsWherePartOfGivenNamespaceFromRepo(repository.getTemplatesUrl(), true, m.getProject(1) );
		
		TemplateServiceTest templateTest = new TemplateServiceTest();
		
		// Create test module in RDT
		Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
		// The ETag is read straight after the module is created, so it belongs to mX; putModule
		// below sends it back for a conditional update.
		String mX_etag = modules.getETag();
		
		// Create empty folder
		String emptyFolder = createFolder(null, "Empty", m.getProject(1));
		
		// Create RE-USE Filter
		String q = "select R\n" + 
				"where\n" + 
				"R1.<"+XmlNamespaces.RRMNavigation.getURL()+"parent> in <"+emptyFolder+">\n" +
				"order by R1.<"+DCTerms.identifier+"> asc\n";
		
		// The view selects artifacts whose parent is the freshly created, empty folder, so the
		// re-use filter selects no artifacts at all.
		String REUSE_FILTER_URL = viewPersist.createPublicView(q, "Re-use Filter");
		
		// Set RE-USE Filter as Module's Copy Policy
		ModuleCopyPolicy storedFilterCopyPolicy = new ModuleCopyPolicy(
				new URL(mX.getUrl()), new URL(REUSE_FILTER_URL)
		);
		
		// The copy policy pairs the module's URL with the stored view's URL. It only takes effect
		// on the server once the module is put back below.
		mX.setCopyPolicy(storedFilterCopyPolicy);
		
		// Remove the system attributes
		modules.removeSystemAttributes(m.getProject(1), mX);

		// Update module
		modules.putModule(mX, mX_etag);
		
		// Create RE-USE Template
		String createdTemplateUrl = templateTest.createTemplate(m.getProject(1), mX.getUrl(), "test title", "test desc", true);
		
		// A null URL here means the template was not created, and every later step would be
		// meaningless.
		assertNotNull( createdTemplateUrl );
		
		// GET the created template
		RRCRestClient client = new RRCRestClient();
		
		// Every GET in this test carries the project as its owning context.
		Map<String, String> requestHeaderAttributes = new HashMap<String,String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", m.getProject(1));
		
		// The result of this plain GET is not checked; only the members=true request below is
		// asserted.
		client.performGet(repository, createdTemplateUrl, requestHeaderAttributes);
		
		// Get module template with members=true
		String templateWithMembersURL = createdTemplateUrl + "?members=true";
		
		// members=true asks for the template together with its members. Even with an empty filter,
		// the response must be 200.
		RestResponse templateWithMembersGETResponse = client.performGet(repository, templateWithMembersURL, requestHeaderAttributes);
		
		assertNotNull( templateWithMembersGETResponse );
		assertEquals(200, templateWithMembersGETResponse.getResponseCode());
		
		// Apply template onto an empty folder (no inclusion hierarchy given)
		String targetFolderUrl = createFolder(null, "Target", m.getProject(1));
	
		// Title and description given here replace the template's own values on the module created
		// in Target.
		String templateTitleOverride=("TemplateTitleOverride");
		String templateDescOverride = ("TemplateDescOverride");
		// Applying into a folder with no inclusion hierarchy returns the new module's URL.
		String createdModuleUrl = this.modules.applyModuleTemplate(createdTemplateUrl, templateTitleOverride, templateDescOverride, targetFolderUrl, m.getProject(1));
		
		assertNotNull( createdModuleUrl );
	
		// Fetching the new module with 200 proves the apply produced a readable resource.
		RestResponse newArtifactGETResponse = client.performGet(repository, createdModuleUrl, requestHeaderAttributes);
		
		assertNotNull( newArtifactGETResponse );
		assertEquals(200, newArtifactGETResponse.getResponseCode());
	}
	
	/**
	 * Uses the default copy directives. It checks that the template is found by the module's
	 * object type, and that applying it twice copies the module correctly, without and with
	 * overrides, into two folders.
	 */
	@AcceptanceTestCategory("Regression")
	public void testModuleTemplateWithDefaultCopyPolicy() throws Exception {

		// Clears the project's existing templates before this test builds its own.
		super.deleteItemsWherePartOfGivenNamespaceFromRepo(repository.getTemplatesUrl(), true, m.getProject(1) );
		TemplateServiceTest templateTest = new TemplateServiceTest();
		RequirementServiceTest requirementsTest = new RequirementServiceTest();
		
		// Two requirement types give source artifacts of different types. Templates made from them
		// share the project with the module template, so the ofType query below must filter them
		// out.
		String type1 = requirementsTest.createExampleRequirementType(m.getProject(1));
		String type2 = requirementsTest.createExampleRequirementType(m.getProject(1));
		
		Map<String, String> sourceArtifactURLs = templateTest.buildSourceArtifactsAlternateTypes(m.getProject(1), type1, type2);
		// Extra templates exist only so that the type query has others to exclude.
		templateTest.createTemplatesFromArtifacts(m.getProject(1), sourceArtifactURLs);
		
		// Create test module layout 1 in RDT
		Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
		{
			// The module is re-read and its structure expanded so mX holds the full binding tree.
			// verifyModuleCopy compares that tree against the copies.
			mX = modules.getModule(mX.getUrl(), mX.getId());

			Binding mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation( 200 ));

			mX.setRoot(mXStructure);
		}
		
		// take Object Type that should be used when fetching via TemplatesService
		String moduleArtifactType = ((String) mX.getOfTypeList().get(0));
		
		// Create RE-USE Template with default copy directives
		String createdTemplateUrl = templateTest.createTemplate(m.getProject(1), mX.getUrl(), "test title", "test desc", true);
		
		// think() is called between creating the template and querying for it, as it is between
		// posting and polling in applyArtifactTemplateOnModule.
		think();
		
		// Fetch templates by object type
		String templateQueryUrl = repository.getTemplatesUrl();
		// Both query values are URLs, so they are UTF-8 URL-encoded before being appended as
		// parameters.
		templateQueryUrl += "?resourceContext=" + URLEncoder.encode( (m.getProject(1)), CharSet.Utf8.getJavaNioCanonicalForm() );
		templateQueryUrl += "&ofType=" + URLEncoder.encode(moduleArtifactType, CharSet.Utf8.getJavaNioCanonicalForm());
		
		// The query result is an RDF model. Templates are picked out of it by their rdf:type
		// below.
		Model templatesQueryResultResource = this.modules.doModuleTemplateQuery(templateQueryUrl);
		
		// Only resources typed as artifact templates are considered; other nodes in the model are
		// ignored.
		ResIterator templateResources = templatesQueryResultResource.listResourcesWithProperty(RDF.type, RRS30.ArtifactTemplateGraphClass);
		assertTrue(templateResources.hasNext());
		
		Resource templateResource = templateResources.nextResource();
		
		// getRequiredProperty fails if the template has no dcterms:source, so a missing source
		// link surfaces as an error rather than a null.
		String actualSourceArtifactUrl = templateResource.getRequiredProperty(DCTerms.source).getResource().getURI();
		
		assertEquals("The source artifact <" + actualSourceArtifactUrl + "> is associated with the correct template.", mX.getUrl(), actualSourceArtifactUrl);
		
		String actualOfTypeUrl = templateResource.getRequiredProperty(RRMRequirements.ofType).getResource().getURI();
		
		// The template's ofType must equal the type taken from mX's first ofType entry.
		assertEquals("The template has Object Type =  <" + moduleArtifactType + "> is associated with the correct template.", moduleArtifactType, actualOfTypeUrl);

		// Exactly one template may match the module's type; any template made from the requirement
		// artifacts appearing here would fail the test.
		assertFalse(templateResources.hasNext());
		
		// Apply template onto an empty folder (no inclusion hierarchy given)
		String targetFolderUrl = createFolder(null, "Target1", m.getProject(1));
	
		// Passing null for title and description applies no override, which is why
		// verifyModuleCopy gets null for both below.
		String createdModuleUrl = this.modules.applyModuleTemplate(createdTemplateUrl, null, null, targetFolderUrl, m.getProject(1));
		
		assertNotNull( createdModuleUrl );
	
		// The new module is fetched and its structure expanded, so verifyModuleCopy can walk the
		// whole copied tree.
		Module createdModule = modules.getModule(createdModuleUrl, null, new StatusCodeExpectation( 200 ));
		{
			Binding createdModuleStructure = modules.getBindingExpanded(createdModule.getStructure().getUrl(), new StatusCodeExpectation( 200 ));
			createdModule.setRoot(createdModuleStructure);
		}
		
		// Verify generated module
		verifyModuleCopy(mX, null, createdModule, null, null);
		
		// Apply template with different target folder and custom attributes
		targetFolderUrl = createFolder(null, "Target2", m.getProject(1));

		// These overrides must reach the second copy, and verifyModuleCopy checks them against it.
		String templateTitleOverride=("TemplateTitleOverride");
		String templateDescOverride = ("TemplateDescOverride");
		
		// createdModuleUrl and createdModule are reused for the second copy. The folder assertions
		// below are therefore about the Target2 copy only.
		createdModuleUrl = this.modules.applyModuleTemplate(createdTemplateUrl, templateTitleOverride, templateDescOverride, targetFolderUrl, m.getProject(1));
			
		assertNotNull( createdModuleUrl );
		
		createdModule = modules.getModule(createdModuleUrl, null, new StatusCodeExpectation( 200 ));
		{
			Binding createdModuleStructure = modules.getBindingExpanded(createdModule.getStructure().getUrl(), new StatusCodeExpectation( 200 ));
			createdModule.setRoot(createdModuleStructure);
		}
		// Verify generated module
		verifyModuleCopy(mX, null, createdModule, templateTitleOverride, templateDescOverride);
		
		// Verify the created module and its artifacts are in the expected folders
		queryArtifactsInFolder(targetFolderUrl);
		
		// Target2 must hold only the new module, at row 1 in column R1; its artifacts live in its
		// asset folder instead.
		viewExec.assertGridRowCountEquals(1);
		viewExec.assertGridRowUriEquals(createdModule.getUrl(), 1, "R1");
		
		// The copy's asset folder is queried next; the module's copied artifacts are expected
		// there, not in Target2.
		queryArtifactsInFolder(createdModule.getAssetFolder());
		
		// Layout 1 yields five bound artifacts. Row n is expected to be the artifact bound at book
		// order n, so rows 1 to 5 follow the copied module's reading order.
		viewExec.assertGridRowCountEquals(5);
		viewExec.assertGridRowUriEquals(createdModule.getRoot().findByBookOrder(1).getBoundArtifact(), 1, "R1");
		viewExec.assertGridRowUriEquals(createdModule.getRoot().findByBookOrder(2).getBoundArtifact(), 2, "R1");
		viewExec.assertGridRowUriEquals(createdModule.getRoot().findByBookOrder(3).getBoundArtifact(), 3, "R1");
		viewExec.assertGridRowUriEquals(createdModule.getRoot().findByBookOrder(4).getBoundArtifact(), 4, "R1");
		viewExec.assertGridRowUriEquals(createdModule.getRoot().findByBookOrder(5).getBoundArtifact(), 5, "R1");
	}

	/**
	 * Creating a template from a module must not add visible entries to the module's folder. The
	 * folder still lists only the module and its asset folder.
	 */
	public void testTemplateDoesNotShowUpInContainedResources() throws Exception {

		super.deleteItemsWherePartOfGivenNamespaceFromRepo(repository.getTemplatesUrl(), true, m.getProject(1) );
		TemplateServiceTest templateTest = new TemplateServiceTest();
		RequirementServiceTest requirementsTest = new RequirementServiceTest();
		
		String type1 = requirementsTest.createExampleRequirementType(m.getProject(1));
		String type2 = requirementsTest.createExampleRequirementType(m.getProject(1));
		
		Map<String, String> sourceArtifactURLs = templateTest.buildSourceArtifactsAlternateTypes(m.getProject(1), type1, type2);
		templateTest.createTemplatesFromArtifacts(m.getProject(1), sourceArtifactURLs);
	
		String targetFolderUrl = createFolder(null, "Target1", m.getProject(1));
		
		// The module is created directly in Target1, so that folder should contain exactly the
		// module and its asset folder.
		Module mX = modules.createModuleDirectlyInFolder(m.getProject(1), m.getNextModuleId(), targetFolderUrl);
		{
			mX = modules.getModule(mX.getUrl(), mX.getId());
			
			Binding mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation( 200 ));
			
			mX.setRoot(mXStructure);
		}
		
		// The returned template URL is not needed; only the folder's contents after creation
		// matter.
		templateTest.createTemplate(m.getProject(1), mX.getUrl(), "test title", "test desc", true);
	
		RestMethodObject rmo = new RestMethodObject();
		// rmo is filled in by the call, so the response code is read from it rather than from the
		// returned object.
		ContainedResources containedResources = FolderServiceClient.getContainedResources( targetFolderUrl, this.requirementsRepository, rmo);
		
		assertEquals("Expected 200 OK", 200, rmo.getResponseCode());
		// A count of exactly one folder and one resource rules out the template appearing as an
		// extra entry of either kind.
		assertEquals("ContainedResources should contain 1 folder (Module Asset Folder)", 1, containedResources.getContainedFolder().size());
		assertEquals("ContainedResources should contain 1 artifact (Module)", 1, containedResources.getContainedResource().size());

		// The lists are untyped, so each entry is cast before its resource URL is compared.
		assertEquals("The contained folder should be the Module's Asset Folder.", mX.getAssetFolder(), ((ContainedFolder) containedResources.getContainedFolder().get(0)).getResource());
		assertEquals("The contained resource should be the Module.", mX.getUrl(), ((ContainedResource) containedResources.getContainedResource().get(0)).getResource());
		
	}
	
	/**
	 * After a successful delete (200), the template URL must answer 410 Gone rather than 404 or
	 * 200.
	 */
	@AcceptanceTestCategory("Regression")
	public void testModuleTemplateDelete() throws Exception {	
		super.deleteItemsWherePartOfGivenNamespaceFromRepo(repository.getTemplatesUrl(), true, m.getProject(1) );
		
		TemplateServiceTest templateTest = new TemplateServiceTest();
		
		// Create test module in RDT
		Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
		
		// Create RE-USE Template
		String createdTemplateUrl = templateTest.createTemplate(m.getProject(1), mX.getUrl(), "test title", "test desc", true);
		
		// Delete the template resource
		RestResponse response = templateTest.deleteResourceAndReturnResponse(createdTemplateUrl, m.getProject(1), true);
		assertEquals(200, response.getResponseCode());
		
		// getResourceResponse is given the expected status, 410, for the deleted template's URL.
		ServerTestCase.getResourceResponse(createdTemplateUrl, 410);
	}

	/**
	 * With only a destination binding and no position or asset folder, the new binding is appended
	 * as the destination's last child. Its artifact goes into the module's own asset folder.
	 */
	public void testApplyArtifactTemplateDirectlyIntoModule_DefaultParams() throws Exception {
		// createArtifactTemplates clears templates and returns source artifact URL mapped to
		// template URL.
		Map<String, String> templateMap = createArtifactTemplates();
		
		// Create Module Folder
		String targetFolderUrl = createFolder(null, "Target1", m.getProject(1));
		
		// Create test Module Layout 1 in RDT Model
		Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId(), targetFolderUrl);
		{
			mX = modules.getModule(mX.getUrl(), mX.getId());
			
			Binding mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation( 200 ));
			
			mX.setRoot(mXStructure);
		}
		// take an Artifact that is associated with a template and instantiate the template into the module
		String artifactUrl = (String) templateMap.keySet().toArray()[0];
		// The artifact is whichever key the map yields first; any source artifact that has a
		// template serves.
		String templateUrl = templateMap.get(artifactUrl);
		String OVERRIDE_TITLE = "OT";
		String OVERRIDE_DESC = "OD";
		Map<String, String> applyTemplateFormParams = new HashMap<String, String>();
		applyTemplateFormParams.put("title", OVERRIDE_TITLE);
		applyTemplateFormParams.put("description", OVERRIDE_DESC);
		// The destination is the binding at book order 1, so the new binding becomes one of its
		// children.
		applyTemplateFormParams.put("destinationBinding", mX.getStructure().findByBookOrder(1).getUrl());
	
		// Returns the URL of the binding created inside mX once the server's task has finished.
		String newBindingUrl = applyArtifactTemplateOnModule(templateUrl, applyTemplateFormParams);
		
		{
			// The local structure is stale after the server-side insert, so it is re-fetched;
			// otherwise find would not see the new binding.
			Binding mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation( 200 ));
			mX.setRoot(mXStructure);
		}
	
		Binding newBinding = mX.getStructure().find(newBindingUrl);
		
		// Worked example: binding 1 already has two children, at book orders 2 and 3. Appending a
		// third child gives child number 3, and since the new binding follows those two in reading
		// order its book order is 4.
		assertEquals(4, newBinding.getBookOrder().intValue());
		assertEquals(mX.getStructure().findByBookOrder(1).getUrl(), newBinding.getParentBinding());
		assertEquals(3, newBinding.getChildNumber().intValue());
		
		// Verify the newBinding's content
		Artifact originalSourceArtifact = modules.getModuleArtifact(artifactUrl, null, new StatusCodeExpectation( 200 ));
		// The binding is read in full so its attributes and bound artifact can be compared with
		// the source.
		Binding newFullBinding = modules.getModuleArtifact(newBindingUrl, null, new StatusCodeExpectation( 200 ));
		
		// Attributes must match the source artifact, except title and description, which must be
		// the overrides.
		verifyAttributeCopy(originalSourceArtifact, newFullBinding, m.getProject(1), OVERRIDE_TITLE, OVERRIDE_DESC);
		assertEquals(originalSourceArtifact.getOfTypeList(), newFullBinding.getOfTypeList());
		
		// assert Artifact was created in module asset folder
		queryArtifactsInFolder(mX.getAssetFolder());
		
		// The asset folder held layout 1's five artifacts. The new one makes six, and it is
		// expected in the last row.
		viewExec.assertGridRowCountEquals(6);
	
		// find the boundArtifact
		viewExec.assertGridRowUriEquals( newFullBinding.getBoundArtifact(), 6, "R1");
	}
	
	/**
	 * Uses the relativeTargetPosition parameter with After, relative to the binding at book order
	 * 2, and a custom asset folder for the new artifact.
	 */
	public void testApplyArtifactTemplateDirectlyIntoModule_CustomFolder_PositionAfter_DEPRECATED() throws Exception {
		Map<String, String> templateMap = createArtifactTemplates();
		
		// Create Module Folder
		String targetFolderUrl = createFolder(null, "Target1", m.getProject(1));
		
		// Create Artifact Asset folder for new artifact
		String customAssetFolder = createFolder(null, "CustomAssetFolder", m.getProject(1));
		
		// Create test Module Layout 1 in RDT Model
		Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId(), targetFolderUrl);
		{
			mX = modules.getModule(mX.getUrl(), mX.getId());
			
			Binding mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation( 200 ));
			
			mX.setRoot(mXStructure);
		}
		
		// take an Artifact that is associated with a template and instantiate a configured template into the module
		String artifactUrl = (String) templateMap.keySet().toArray()[0];
		String templateUrl = templateMap.get(artifactUrl);
		String OVERRIDE_TITLE = "OT";
		String OVERRIDE_DESC = "OD";
		Map<String, String> applyTemplateFormParams = new HashMap<String, String>();
		applyTemplateFormParams.put("title", OVERRIDE_TITLE);
		applyTemplateFormParams.put("description", OVERRIDE_DESC);
		// Here destinationBinding names the reference sibling, not the parent. The new binding is
		// placed after book order 2, under that binding's parent.
		applyTemplateFormParams.put("destinationBinding", mX.getStructure().findByBookOrder(2).getUrl());
		// With assetFolder set, the new artifact goes into this separate folder instead of the
		// module's asset folder.
		applyTemplateFormParams.put("assetFolder", customAssetFolder);
		applyTemplateFormParams.put("relativeTargetPosition", RelativeBindingTargetPosition.After.getResourceUrl());
	
		String newBindingUrl = applyArtifactTemplateOnModule(templateUrl, applyTemplateFormParams);
		{
			Binding mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation( 200 ));
			mX.setRoot(mXStructure);
		}
		Binding newBinding = mX.getStructure().find(newBindingUrl);
		
		// Binding 2 is the first child of binding 1. Placing the new binding right after it makes
		// it child 2 of binding 1 and moves it to book order 3.
		assertEquals(3, newBinding.getBookOrder().intValue());
		assertEquals(mX.getStructure().findByBookOrder(1).getUrl(), newBinding.getParentBinding());
		assertEquals(2, newBinding.getChildNumber().intValue());
		
		// Verify the newBinding's content
		Artifact originalSourceArtifact = modules.getModuleArtifact(artifactUrl, null, new StatusCodeExpectation( 200 ));
		Binding newFullBinding = modules.getModuleArtifact(newBindingUrl, null, new StatusCodeExpectation( 200 ));
		
		verifyAttributeCopy(originalSourceArtifact, newFullBinding, m.getProject(1), OVERRIDE_TITLE, OVERRIDE_DESC);
		assertEquals(originalSourceArtifact.getOfTypeList(), newFullBinding.getOfTypeList());
		
		// assert Artifact was created in custom artifact asset folder
		queryArtifactsInFolder(customAssetFolder);
	 
		// The custom folder was empty before, so it must now hold exactly the one new artifact.
		viewExec.assertGridRowCountEquals(1);
	
		// find the boundArtifact
		viewExec.assertGridRowUriEquals(newFullBinding.getBoundArtifact(), 1, "R1");
	}
	
	/**
	 * Uses relativeTargetPosition Before, relative to the binding at book order 1, which sits
	 * directly under the module's root structure.
	 */
	public void testApplyArtifactTemplateDirectlyIntoModule_PositionBefore_DEPRECATED() throws Exception {
		Map<String, String> templateMap = createArtifactTemplates();
		
		// Create Module Folder
		String targetFolderUrl = createFolder(null, "Target1", m.getProject(1));
		
		// Create Artifact Asset folder for new artifact
		String customAssetFolder = createFolder(null, "CustomAssetFolder", m.getProject(1));
		
		// Create test Module Layout 1 in RDT Model
		Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId(), targetFolderUrl);
		{
			mX = modules.getModule(mX.getUrl(), mX.getId());
			
			Binding mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation( 200 ));
			
			mX.setRoot(mXStructure);
		}
		// take an Artifact that is associated with a template and instantiate a configured template into the module
		String artifactUrl = (String) templateMap.keySet().toArray()[0];
		String templateUrl = templateMap.get(artifactUrl);
		String OVERRIDE_TITLE = "OT";
		String OVERRIDE_DESC = "OD";
		Map<String, String> applyTemplateFormParams = new HashMap<String, String>();
		applyTemplateFormParams.put("title", OVERRIDE_TITLE);
		applyTemplateFormParams.put("description", OVERRIDE_DESC);
		// Book order 1 is the reference sibling. Inserting before it puts the new binding at the
		// top level.
		applyTemplateFormParams.put("destinationBinding", mX.getStructure().findByBookOrder(1).getUrl());
		applyTemplateFormParams.put("assetFolder", customAssetFolder);
		applyTemplateFormParams.put("relativeTargetPosition", RelativeBindingTargetPosition.Before.getResourceUrl());
	
		String newBindingUrl = applyArtifactTemplateOnModule(templateUrl, applyTemplateFormParams);
		
		{
			Binding mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation( 200 ));
			
			mX.setRoot(mXStructure);
		}
		
		Binding newBinding = mX.getStructure().find(newBindingUrl);
		
		// Before the first top-level binding means first in reading order, a direct child of the
		// root structure, and child number 1.
		assertEquals(1, newBinding.getBookOrder().intValue());
		assertEquals(mX.getStructure().getUrl(), newBinding.getParentBinding());
		assertEquals(1, newBinding.getChildNumber().intValue());
		
		// Verify the newBinding's content
		Artifact originalSourceArtifact = modules.getModuleArtifact(artifactUrl, null, new StatusCodeExpectation( 200 ));
		Binding newFullBinding = modules.getModuleArtifact(newBindingUrl, null, new StatusCodeExpectation( 200 ));
		
		verifyAttributeCopy(originalSourceArtifact, newFullBinding, m.getProject(1), OVERRIDE_TITLE, OVERRIDE_DESC);
		assertEquals(originalSourceArtifact.getOfTypeList(), newFullBinding.getOfTypeList());
		
		// assert Artifact was created in custom artifact asset folder
		queryArtifactsInFolder(customAssetFolder);
	 
		// Only the new artifact is in the custom asset folder, at row 1.
		viewExec.assertGridRowCountEquals(1);
		
		// find the boundArtifact
		viewExec.assertGridRowUriEquals(newFullBinding.getBoundArtifact(), 1, "R1");
	}
	
	/**
	 * Clears existing templates, creates two requirement types and source artifacts of alternating
	 * types, and returns the map from each source artifact URL to its template URL.
	 */
	private Map<String, String> createArtifactTemplates() throws Exception {
		super.deleteItemsWherePartOfGivenNamespaceFromRepo(repository.getTemplatesUrl(), true, m.getProject(1) );
		TemplateServiceTest templateTest = new TemplateServiceTest();
		RequirementServiceTest requirementsTest = new RequirementServiceTest();
		
		String type1 = requirementsTest.createExampleRequirementType(m.getProject(1));
		String type2 = requirementsTest.createExampleRequirementType(m.getProject(1));
		
		Map<String, String> sourceArtifactURLs = templateTest.buildSourceArtifactsAlternateTypes(m.getProject(1), type1, type2);
		Map<String, String> templateMap = templateTest.createTemplatesFromArtifacts(m.getProject(1), sourceArtifactURLs);
		return templateMap;
	}
	
	/**
	 * Posts the apply request as form parameters. It asserts that the server accepted it for
	 * asynchronous processing, then polls until the task tracker reports the created URL, which
	 * callers treat as the new binding's URL.
	 */
	private String applyArtifactTemplateOnModule(String templateUrl, Map<String, String> applyTemplateFormParams) throws Exception {
		TemplateServiceTest templateTest = new TemplateServiceTest();
		
		RRCRestClient client = new RRCRestClient();
		
		Map<String, String> requestHeaderAttributes = new HashMap<String,String>();
		// The owning context sent is always the project used by every test here.
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", m.getProject(1));
		
		// The ?apply=true query on the template URL asks for the template to be applied. The form
		// fields choose title, description, destination, folder and position.
		RestResponse applyTemplateResponse = client.performFormPost(this.requirementsRepository, templateUrl + "?apply=true", applyTemplateFormParams, requestHeaderAttributes);
		
		assertNotNull(applyTemplateResponse);
		// 202 means the work was queued, and the Location header then points at the task tracker
		// for it.
		assertEquals(202, applyTemplateResponse.getResponseCode());
		
		String taskTrackerUrl = applyTemplateResponse.getLocation().toExternalForm();
		
		// poll Task Tracker for result
		think();
		
		// Polling blocks until the task reports a result; a null result fails the assertion below.
		String createdArtifactUrl = templateTest.pollTaskTrackerForResult(taskTrackerUrl);
		
		assertNotNull(createdArtifactUrl);
		return createdArtifactUrl;
	}
	
	/**
	 * Uses the afterSibling form parameter instead of relativeTargetPosition. Destination binding
	 * 1 is the parent and binding 2 the sibling, so the expected position matches the After
	 * variant above.
	 */
	public void testApplyArtifactTemplateDirectlyIntoModule_CustomFolder_PositionAfter2() throws Exception {
		Map<String, String> templateMap = createArtifactTemplates();
		
		// Create Module Folder
		String targetFolderUrl = createFolder(null, "Target1", m.getProject(1));
		
		// Create Artifact Asset folder for new artifact
		String customAssetFolder = createFolder(null, "CustomAssetFolder", m.getProject(1));
		
		// Create test Module Layout 1 in RDT Model
		Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId(), targetFolderUrl);
		{
			mX = modules.getModule(mX.getUrl(), mX.getId());
			
			Binding mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation( 200 ));
			
			mX.setRoot(mXStructure);
		}

		// take an Artifact that is associated with a template and instantiate the template into the module
		Binding targetBinding = mX.getStructure().findByBookOrder(1);
		Binding siblingBinding = mX.getStructure().findByBookOrder(2);
		
		String artifactUrl = (String) templateMap.keySet().toArray()[0];
		String templateUrl = templateMap.get(artifactUrl);
		String OVERRIDE_TITLE = "OT";
		String OVERRIDE_DESC = "OD";
		Map<String, String> applyTemplateFormParams = new HashMap<String, String>();
		applyTemplateFormParams.put("title", OVERRIDE_TITLE);
		applyTemplateFormParams.put("description", OVERRIDE_DESC);
		// Unlike the deprecated variant, destinationBinding here is the parent itself and the
		// sibling is named separately.
		applyTemplateFormParams.put("destinationBinding", targetBinding.getUrl());
		applyTemplateFormParams.put("assetFolder", customAssetFolder);
		applyTemplateFormParams.put("afterSibling", siblingBinding.getUrl());
	
		String newBindingUrl = applyArtifactTemplateOnModule(templateUrl, applyTemplateFormParams);
		
		{
			Binding mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation( 200 ));
			mX.setRoot(mXStructure);
		}
		
		Binding newBinding = mX.getStructure().find(newBindingUrl);
		
		// Same arithmetic as the After variant: after child 1 of binding 1 means child number 2
		// and book order 3.
		assertEquals(3, newBinding.getBookOrder().intValue());
		assertEquals(mX.getStructure().findByBookOrder(1).getUrl(), newBinding.getParentBinding());
		assertEquals(2, newBinding.getChildNumber().intValue());
		
		// Verify the newBinding's content
		Artifact originalSourceArtifact = modules.getModuleArtifact(artifactUrl, null, new StatusCodeExpectation( 200 ));
		Binding newFullBinding = modules.getModuleArtifact(newBindingUrl, null, new StatusCodeExpectation( 200 ));

		verifyAttributeCopy(originalSourceArtifact, newFullBinding, m.getProject(1), OVERRIDE_TITLE, OVERRIDE_DESC);
		assertEquals(originalSourceArtifact.getOfTypeList(), newFullBinding.getOfTypeList());
		
		// assert Artifact was created in custom artifact asset folder
		queryArtifactsInFolder(customAssetFolder);
	 
		viewExec.assertGridRowCountEquals(1);
		
		// find the boundArtifact
		viewExec.assertGridRowUriEquals(newFullBinding.getBoundArtifact(), 1, "R1");
	}
	
	/**
	 * Uses the beforeSibling form parameter with the root structure as destination and book order
	 * 1 as sibling. The new binding is expected first at the top level, as in the Before variant.
	 */
	public void testApplyArtifactTemplateDirectlyIntoModule_PositionBefore2() throws Exception {
		Map<String, String> templateMap = createArtifactTemplates();
		
		// Create Module Folder
		String targetFolderUrl = createFolder(null, "Target1", m.getProject(1));
		
		// Create Artifact Asset folder for new artifact
		String customAssetFolder = createFolder(null, "CustomAssetFolder", m.getProject(1));
		
		// Create test Module Layout 1 in RDT Model
		Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId(), targetFolderUrl);
		{
			mX = modules.getModule(mX.getUrl(), mX.getId());
			
			Binding mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation( 200 ));
			
			mX.setRoot(mXStructure);
		}
		
		// take an Artifact that is associated with a template and instantiate the template into the module
		Binding targetBinding = mX.getStructure();
		Binding siblingBinding = mX.getStructure().findByBookOrder(1);
		
		String artifactUrl = (String) templateMap.keySet().toArray()[0];
		String templateUrl = templateMap.get(artifactUrl);
		String OVERRIDE_TITLE = "OT";
		String OVERRIDE_DESC = "OD";
		Map<String, String> applyTemplateFormParams = new HashMap<String, String>();
		applyTemplateFormParams.put("title", OVERRIDE_TITLE);
		applyTemplateFormParams.put("description", OVERRIDE_DESC);
		applyTemplateFormParams.put("destinationBinding", targetBinding.getUrl());
		applyTemplateFormParams.put("assetFolder", customAssetFolder);
		applyTemplateFormParams.put("beforeSibling", siblingBinding.getUrl());
	
		String newBindingUrl = applyArtifactTemplateOnModule(templateUrl, applyTemplateFormParams);
		{
			Binding mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation( 200 ));
			
			mX.setRoot(mXStructure);
		}
		
		Binding newBinding = mX.getStructure().find(newBindingUrl);
		
		// Being before the first top-level binding gives book order 1, parent equal to the root
		// structure, and child number 1.
		assertEquals(1, newBinding.getBookOrder().intValue());
		assertEquals(mX.getStructure().getUrl(), newBinding.getParentBinding());
		assertEquals(1, newBinding.getChildNumber().intValue());
		
		// Verify the newBinding's content
		Artifact originalSourceArtifact = modules.getModuleArtifact(artifactUrl, null, new StatusCodeExpectation( 200 ));
		Binding newFullBinding = modules.getModuleArtifact(newBindingUrl, null, new StatusCodeExpectation( 200 ));
		
		verifyAttributeCopy(originalSourceArtifact, newFullBinding, m.getProject(1), OVERRIDE_TITLE, OVERRIDE_DESC);
		assertEquals(originalSourceArtifact.getOfTypeList(), newFullBinding.getOfTypeList());
		
		// assert Artifact was created in custom artifact asset folder
		queryArtifactsInFolder(customAssetFolder);
	 
		// The custom asset folder holds just the new artifact, at row 1.
		viewExec.assertGridRowCountEquals(1);
		
		// find the boundArtifact
		viewExec.assertGridRowUriEquals(newFullBinding.getBoundArtifact(), 1, "R1");
	}
	
	
}
