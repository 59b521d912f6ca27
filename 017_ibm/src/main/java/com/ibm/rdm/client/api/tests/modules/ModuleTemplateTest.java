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
import com.ibm.rdm.client.api.tests.fixture.expectation.StatusCodeExpectation;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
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
import java.util.List;
import java.util.Map;

/**
 * Tests for RRC Module Template Relationships and Services
 */
@AcceptanceTest
@AcceptanceTestTopHeadline("Module Template Service")
public class ModuleTemplateTest extends ModuleServiceTestCase 
{	
	// Member Variables
    private TemplateServiceTest templateTest;
    private RequirementServiceTest requirementsTest;
    private String currentConfigurationUrl;
    
    /**
     * Constructor for tests.
     * 
     * @param name - The test name.
     * @throws Exception
     */
    public ModuleTemplateTest(String name) throws Exception 
    {
        super(name);
    }
    
    @Override
    public void setUp() throws Exception
    {
        super.setUp();
		
        // Trace filtering is applied only in acceptance runs.
        if (isAcceptanceTest)
        {
            setTraceQueryPathFilter(new String[] { "resources", "export", "views", "folders", "taskTracker", "templates" });
        }
        
        // Every test runs in the root configuration of project 1. The helper test objects are
        // given the same configuration so their requests read and write in it.
        currentConfigurationUrl = m.getRootConfigurationForProject(m.getProject(1));
		setCurrentConfiguration(currentConfigurationUrl);
        this.templateTest = new TemplateServiceTest();
        this.templateTest.setCurrentConfiguration(currentConfigurationUrl);
        this.requirementsTest = new RequirementServiceTest();
        this.requirementsTest.setCurrentConfiguration(currentConfigurationUrl);
    }
    
    /**
	 * Tests the creation of an {@link Module} template and the application of
	 * that template on a module. This verifies the outcome of a {@link ModuleCopyPolicy}
	 * with a Filter Query that finds nothing.
	 * 
     * @throws Exception
	 */
	@AcceptanceTestCategory("Regression")
	public void testModuleTemplateWithFilterCopyPolicyThatDoesNotSelectAnything() throws Exception 
	{
        //
		// Clean Repository from Previous Artifacts
        //
        deleteItemsWherePartOfGivenNamespaceFromRepo(repository.getTemplatesUrl(), true, m.getProject(1), false);
        
    	//
    	// Create an Module with the Custom Copy Policy (Empty Folder)
    	//
    	Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
    	// The ETag is taken right after creating mX and sent with the PUT below.
    	String mX_etag = modules.getETag();
		
		// Create the Folder that will be used for the Filter
        String emptyFolder = this.createFolder(null, "Empty", m.getProject(1));
		
		// Build Filter Query
		String q = "select R\n" +
                   "where\n" +
                   "R1.<" + XmlNamespaces.RRMNavigation.getURL() + "parent> in <" + emptyFolder + ">\n" + 
                   "order by R1.<" + DCTerms.identifier + "> asc\n";
		// The filter selects artifacts whose parent is emptyFolder. That folder was just created
		// and holds nothing, so the copy policy matches no artifacts.
		String REUSE_FILTER_URL = this.viewPersist.createPublicView(q, "Re-use Filter");
        
		// Build Copy Policy
        ModuleCopyPolicy storedFilterCopyPolicy = new ModuleCopyPolicy(new URL(mX.getUrl()), new URL(REUSE_FILTER_URL));
        
        // PUT the Module with the new Copy Policy Attached
        mX.setCopyPolicy(storedFilterCopyPolicy);
        modules.removeSystemAttributes(m.getProject(1), mX);
        // A conditional PUT using the ETag from creation. Any change to mX on the server between
        // these points would make the stored ETag stale.
        modules.putModule(mX, mX_etag);
        
        //
        // Create Template From the Fixture
        //
        String createdTemplateUrl = this.templateTest.createTemplate(m.getProject(1), this.getCurrentConfiguration(), mX.getUrl(), "test title", "test desc", true);
        trackAndDelete.add(createdTemplateUrl);
        assertNotNull(createdTemplateUrl);
        
        //
		// Assert That the New Template and its Members Exist
        //
		RRCRestClient client = new RRCRestClient();
		// The same header map is reused for both GETs below, so both read in project 1 and the
		// current configuration.
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", m.getProject(1));
		requestHeaderAttributes.put("vvc.configuration", this.getCurrentConfiguration());
			
		//
		// Perform the Get
		//
		String templateWithMembersURL = createdTemplateUrl + "?members=true";
		RestResponse templateWithMembersGETResponse = client.performGet(repository, templateWithMembersURL, requestHeaderAttributes);
		
		// Verify non-null
		assertNotNull(templateWithMembersGETResponse);
		assertEquals(200, templateWithMembersGETResponse.getResponseCode());
		
        //
        // Apply the Template On the Module
        //
        String targetFolderUrl = this.createFolder(null, "Target", m.getProject(1));
		
		// Apply the Module That Has Overridden Title and Description
        String templateTitleOverride = "TemplateTitleOverride";
        String templateDescOverride = "TemplateDescOverride";
        // Non-null overrides replace the template's title and description. The default-parameter
        // test passes null instead.
        String createdModuleUrl = modules.applyModuleTemplate(createdTemplateUrl, templateTitleOverride, templateDescOverride, targetFolderUrl, m.getProject(1), this.getCurrentConfiguration());
		assertNotNull(createdModuleUrl);
		
        //
      	// Assert the New Module Can Be Retrieved
      	//
        RestResponse newArtifactGETResponse = client.performGet(repository, createdModuleUrl, requestHeaderAttributes);	
        
        // Verify non-null
        assertNotNull(newArtifactGETResponse);
        assertEquals(200, newArtifactGETResponse.getResponseCode());
	}
	
	/**
	 * Perform a Global Query for Module Templates.
	 * Returns the Resource Graph(s) of the matching templates. 
	 * 
	 * @param projectUrl - The Project URL.
	 * @param moduleArtifactType - The Artifact Type of Module.
	 */
	public Model runModuleTemplatesQuery(String projectUrl, String moduleArtifactType) throws Exception
	{
        // The base templates URL must have no query string, because the parameters are appended
        // starting with "?".
        String templateQueryUrl = repository.getTemplatesUrl();

        // Add resource context and Object Type
        templateQueryUrl = templateQueryUrl + "?resourceContext=" + URLEncoder.encode(projectUrl, CharSet.Utf8.getJavaNioCanonicalForm());
        templateQueryUrl = templateQueryUrl + "&ofType=" + URLEncoder.encode(moduleArtifactType, CharSet.Utf8.getJavaNioCanonicalForm());

		// Returns the RDF graph of matching templates. Callers count the resources typed as
		// artifact template graphs in it.
		return modules.doModuleTemplateQuery(templateQueryUrl);
	}
	
    /**
	 * Tests the creation of an {@link Module} template and the application of
	 * that template on a module. This verifies the outcome of a {@link ModuleCopyPolicy}
	 * with no filter.
	 * 
     * @throws Exception
	 */
	@AcceptanceTestCategory("Regression")
	public void testModuleTemplateWithDefaultCopyPolicy() throws Exception 
	{
        String project1Url = m.getProject(1);
        String retrievedCurrentConfiguration = getCurrentConfiguration();
        
        //- - Clean Repository from Previous Artifacts - - - - - - - - - - - - - - - - -
        deleteItemsWherePartOfGivenNamespaceFromRepo(repository.getTemplatesUrl(), true, project1Url, false);
        
        //- - Create Some Source Artifacts (Requirements) - - - - - - - - - - - - - - - 
        String type1 = requirementsTest.createExampleRequirementType(project1Url, currentConfigurationUrl);
        String type2 = requirementsTest.createExampleRequirementType(project1Url, currentConfigurationUrl);
        Map<String, String> sourceArtifactURLs = templateTest.buildSourceArtifactsAlternateTypes(project1Url, type1, type2);
        
        //- - Create Templates from the Source Artifacts - - - - - - - - - - - - - - - - 
        Map<String, String> sourceTemplateURLs = templateTest.createTemplatesFromArtifacts(project1Url, retrievedCurrentConfiguration, sourceArtifactURLs);
        
        //- - Add the Artifacts and Templates to the Track & Delete - - - - - - - - - - - 
        for(Map.Entry<String, String> e : sourceArtifactURLs.entrySet())
        {
        	// Source artifacts and their templates are both tracked so each is deleted after the
        	// test.
        	trackAndDelete.add(e.getValue());
        }
        
        for(Map.Entry<String, String> e : sourceTemplateURLs.entrySet())
        {
        	trackAndDelete.add(e.getValue());
        }
        
        //- - Create a New Module from a Test Model - - - - - - - - - - - - - - - - - 
        Module mX = modules.createModuleLayout1InTestModel(project1Url, m.getNextModuleId(), m.getFolder(1));
        // Re-read from the server so mX carries the stored state, including its structure URL.
        mX = modules.getModule(mX.getUrl(), mX.getId());
        
        //<START> ------------------------------------------------------------------ Source Module Artifact Set Query ---------------------------------------------------------------------------- 
        //                                                                                                         A - List Of the Module Artifacts From Module Under Test
        Binding mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation(200));
        // The expanded binding tree is attached so findByBookOrder and verifyModuleCopy can walk
        // the module's full structure.
        mX.setRoot(mXStructure);
        //<STOP> ------------------------------------------------------------------- Source Module Artifact Set Query ---------------------------------------------------------------------------- 

        //<START> ------------------------------------------------ Module Template Smart Dashboard Query Verification -------------------------------------------------------------- 
        //                                                                                                         B - The Module Templates Query for the Provisioning Dashboard
    	
		//- - Pick an artifact to query only module templates of same type - - - - - - - 
        String moduleArtifactType = mX.getOfTypeList().get(0);
        
    	// Baseline taken before the template exists. The later query is compared against this
    	// count and list, so it must run before createTemplate below.
    	Model templatesQueryResultResource = runModuleTemplatesQuery(project1Url, moduleArtifactType);
    	// Only resources typed as artifact template graphs are counted. Other nodes in the
    	// returned graph, such as types or sources, are ignored.
    	ResIterator templateResources = templatesQueryResultResource.listResourcesWithProperty(RDF.type, RRS30.ArtifactTemplateGraphClass);
    	// toList drains the iterator. The list is kept so the post-create query can be diffed
    	// against it.
    	List<Resource> initialResources = templateResources.toList();
    	int initialCount = initialResources.size();
        //<STOP> ------------------------------------------------ Module Template Smart Dashboard Query Verification -------------------------------------------------------------- 

        //- - Create Template From the Fixture - - - - - - - - - - - - - - - - - - 
        String createdTemplateUrl = this.templateTest.createTemplate(project1Url, retrievedCurrentConfiguration, mX.getUrl(), "test title", "test desc", true);
        trackAndDelete.add(createdTemplateUrl);
        
        think();
        
        //<START> ------------------------------------------------ Module Template Smart Dashboard Query Verification Successful -------------------------------------------------------------- 
        //                                                                                                  B2 - The Resource Graph Response Includes the Source Artifact When Querying the Module Templates
        templatesQueryResultResource = runModuleTemplatesQuery(project1Url, moduleArtifactType);
    	templateResources = templatesQueryResultResource.listResourcesWithProperty(RDF.type, RRS30.ArtifactTemplateGraphClass);
    	List<Resource> resourcesAfterCreate = templateResources.toList();
    	int afterCreateCount = resourcesAfterCreate.size();
    	// Exactly one new template of this module's type must have appeared since the baseline
    	// query. For example, 2 templates before means 3 after. The cleanup at the start removes
    	// earlier templates in the project, but any other template of the same type created in
    	// between would break this equality.
    	assertTrue(afterCreateCount == initialCount + 1);
    	
    	Resource templateResource = null;
    	// The new template is found by difference against the baseline list. This relies on Jena
    	// resource equality, which compares the underlying RDF node, so the same template URI seen
    	// in both queries counts as already present.
    	for(Resource res : resourcesAfterCreate)
    	{
    		if(!initialResources.contains(res))
    		{
    			templateResource = res;
    			break;
    		}
    	}
    	assertNotNull(templateResource);
    	
    	//- - Verify the Template is Associated With the Right Source Artifact - - - - - - 
    	String actualSourceArtifactUrl = templateResource.getRequiredProperty(DCTerms.source).getResource().getURI();
    	assertEquals("The source artifact <" + actualSourceArtifactUrl + "> is associated with the correct template.", mX.getUrl(), actualSourceArtifactUrl);
    	// - - Verify the Template Has the Module's Object Type - - - - - - - - 
    	String actualOfTypeUrl = templateResource.getRequiredProperty(RRMRequirements.ofType).getResource().getURI();
    	assertEquals("The template has Object Type =  <" + moduleArtifactType + "> is associated with the correct template.", moduleArtifactType, actualOfTypeUrl);
    	
    	// Verify That the Iterator has No Further Elements
    	assertFalse(templateResources.hasNext());
        //<STOP> -------------------------------------------------------------- Module Template Smart Dashboard Query Verification Successful -------------------------------------------------------------- 
    	
		//<START> ----------------------------------------------------------------- Inline Attribute Verification  -------------------------------------------------------------- 
        //                                                                                                         C - The Attributes Copied Across Exactly When Applying a Module Template
        //<START> ------------------------------------- TC C1.1 Default Parameter Handling (Title, Description, Folder)
        //          C2 - The Module Template can be Applied to the Asset Framework and Results in Sensible Defaults
        String targetFolderUrl = this.createFolder(null, "Target1", project1Url);
		
        // Null title and description request the defaults. verifyModuleCopy is given the same
        // nulls so it compares against the source module's values.
        String createdModuleUrl = modules.applyModuleTemplate(createdTemplateUrl, null, null, targetFolderUrl, project1Url, retrievedCurrentConfiguration);
        assertNotNull(createdModuleUrl); // Module was Created From Template
        
        // The created module is fetched with its expanded structure so it can be compared binding
        // by binding with mX.
        Module createdModule = modules.getModule(createdModuleUrl, null, new StatusCodeExpectation(200));
        Binding createdModuleStructure = modules.getBindingExpanded(createdModule.getStructure().getUrl(), new StatusCodeExpectation(200));
        createdModule.setRoot(createdModuleStructure);
        
        //- - Verify the Copied Module, Default Parameter Handling - - - - - - - - - - - 
        verifyModuleCopy(mX, createdModule, null, null);
        
		//<START> ------------------------------------- TC C1.2 Overridden Parameter Handling (Title, Description, Folder)
        //- - Is a Successful Apply of a Module Template When Overriding Module Title - - - -
        targetFolderUrl = this.createFolder(null, "Target2", project1Url);
        String templateTitleOverride = "TemplateTitleOverride";
        String templateDescOverride = "TemplateDescOverride";
        // A second apply of the same template into a fresh folder. This keeps the folder checks
        // below from seeing the module created by the default-parameter case.
        createdModuleUrl = modules.applyModuleTemplate(createdTemplateUrl, templateTitleOverride, templateDescOverride, targetFolderUrl, project1Url, retrievedCurrentConfiguration);
        assertNotNull(createdModuleUrl); // Module was Created From Template
        
        createdModule = modules.getModule(createdModuleUrl, null, new StatusCodeExpectation(200));
        createdModuleStructure = modules.getBindingExpanded(createdModule.getStructure().getUrl(), new StatusCodeExpectation(200));
        createdModule.setRoot(createdModuleStructure);

        //- - Verify the Copied Module, Overridden Parameter Handling - - - - - - - - - - -         
        verifyModuleCopy(mX, createdModule, templateTitleOverride, templateDescOverride);
        
        //- - Verify that the Module Exists in the Destination Folder - - - - - - - - - - - 
        this.queryArtifactsInFolder(targetFolderUrl);
    	// The target folder was created just for this apply, so its only row is the new module.
    	super.viewExec.assertGridRowCountEquals(1);
    	super.viewExec.assertGridRowUriEquals(createdModule.getUrl(), 1, "R1");
        
        //- - Verify the Copied Module Has the Correct Assets Copied to its Asset Folder - - - - - - - - - - - - - - - - - - - - - 
	    this.queryArtifactsInFolder(createdModule.getAssetFolder());
    	// The module's asset folder is expected to hold exactly the 5 bound artifacts. Row n is
    	// checked against book order n, so the folder query must return rows in book order.
    	super.viewExec.assertGridRowCountEquals(5);
    	super.viewExec.assertGridRowUriEquals(createdModule.getRoot().findByBookOrder(1).getBoundArtifact(), 1, "R1");
    	super.viewExec.assertGridRowUriEquals(createdModule.getRoot().findByBookOrder(2).getBoundArtifact(), 2, "R1");
    	super.viewExec.assertGridRowUriEquals(createdModule.getRoot().findByBookOrder(3).getBoundArtifact(), 3, "R1");
    	super.viewExec.assertGridRowUriEquals(createdModule.getRoot().findByBookOrder(4).getBoundArtifact(), 4, "R1");
    	super.viewExec.assertGridRowUriEquals(createdModule.getRoot().findByBookOrder(5).getBoundArtifact(), 5, "R1");
        //<STOP> ------------------------------------- TC C1.2 Overridden Parameter Handling (Title, Description, Folder)
	}
	
	public void testTemplateDoesNotShowUpInContainedResources() throws Exception
	{
		super.deleteItemsWherePartOfGivenNamespaceFromRepo(repository.getTemplatesUrl(), true, m.getProject(1), false);
		
        String type1 = requirementsTest.createExampleRequirementType(m.getProject(1), getCurrentConfiguration());
        String type2 = requirementsTest.createExampleRequirementType(m.getProject(1), getCurrentConfiguration());
		
        Map<String, String> sourceArtifactURLs = this.templateTest.buildSourceArtifactsAlternateTypes(m.getProject(1), type1, type2);
        // Artifact templates are created so the repository holds other templates besides the
        // module template. The contained-resources check then has more than one template to
        // exclude.
        this.templateTest.createTemplatesFromArtifacts(m.getProject(1), this.getCurrentConfiguration(), sourceArtifactURLs);
        
        //
        // Create a Module in a Given Folder
        //
        String targetFolderUrl = this.createFolder(null, "Target1", m.getProject(1));
        
		// The module is created directly in the target folder, so that folder should contain
		// exactly the module and its asset folder.
		Module mX = modules.createModuleDirectlyInFolder(m.getProject(1), m.getNextModuleId(), targetFolderUrl);
		mX = modules.getModule(mX.getUrl(), mX.getId());
		Binding mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation(200));
        mX.setRoot(mXStructure);
		
        //
        // Create a Template from the Module
        //
        this.templateTest.createTemplate(m.getProject(1), this.getCurrentConfiguration(), mX.getUrl(), "test title", "test desc", true);

        // 
        // Verify that the Contained Resources When Inquiring on the Target Module Folder Only Shows the Module as Contained Resource
        //
        RestMethodObject rmo = new RestMethodObject(this.getCurrentConfiguration());
        // The template created from the module must not be listed here. The folder is expected to
        // hold only the module and its asset folder.
        ContainedResources containedResources = FolderServiceClient.getContainedResources( targetFolderUrl, requirementsRepository, rmo);

        // 200 From getContainedResources
        assertEquals("Expected 200 OK", 200, rmo.getResponseCode());

        // One Child Folder (Asset Folder of Module)
        assertEquals("ContainedResources should contain 1 folder (Module Asset Folder)", 1, containedResources.getContainedFolder().size());
        
        // One Child Resource (Module)
        assertEquals("ContainedResources should contain 1 artifact (Module)", 1, containedResources.getContainedResource().size());
        
        // Is the Child Folder the Asset Folder of Module?
        assertEquals("The contained folder should be the Module's Asset Folder.", mX.getAssetFolder(), containedResources.getContainedFolder().get(0).getResource());
        
        // Is the Child Resource the Module?
        assertEquals("The contained resource should be the Module.", mX.getUrl(), containedResources.getContainedResource().get(0).getResource());
	}
	
	/**
	 * Tests the removal/deletion of a ModuleTemplate
	 * @throws Exception
	 */
	@AcceptanceTestCategory("Regression")
	public void testModuleTemplateDelete() throws Exception 
	{
		//
		// Clean Repository from Previous Artifacts
		//
		super.deleteItemsWherePartOfGivenNamespaceFromRepo(repository.getTemplatesUrl(), true, m.getProject(1), false);
		
		//
		// Create an Module and a Template from that Module
		//
		Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
		String createdTemplateUrl = this.templateTest.createTemplate(m.getProject(1), this.getCurrentConfiguration(), mX.getUrl(), "test title", "test desc", true);

		// 
		// Delete the Created Template
		//
		RestResponse response = this.templateTest.deleteResourceAndReturnResponse(createdTemplateUrl, m.getProject(1), true);
		// The delete must return 200 before the 410 check means anything.
		assertEquals(200, response.getResponseCode());
		
		//
		// The Template is Gone
		//
		ServerTestCase.getResourceResponse(createdTemplateUrl, 410, this.getCurrentConfiguration());
	}
	
	public void testApplyArtifactTemplateDirectlyIntoModule_DefaultParams() throws Exception
    {                
    	// Create Artifact Templates for Testing
    	Map<String, String> templateMap = this.createArtifactTemplates();

		//
        // Create a Module in a Target Folder
        //
        String targetFolderUrl = this.createFolder(null, "Target1", m.getProject(1));
        Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId(), targetFolderUrl);
        mX = modules.getModule(mX.getUrl(), mX.getId());
        Binding mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation(200));
        mX.setRoot(mXStructure);
        
        // Grab One of the Templates to Test With
        // Obtain the First Key and Template
        String artifactUrl = (String) templateMap.keySet().toArray()[0];
        String templateUrl = templateMap.get(artifactUrl);
        
        // Create the Apply Template Parameters
        String OVERRIDE_TITLE = "OT";
        String OVERRIDE_DESC = "OD";
        Map<String, String> applyTemplateFormParams = new HashMap<String, String>();
        applyTemplateFormParams.put("title", OVERRIDE_TITLE);
        applyTemplateFormParams.put("description", OVERRIDE_DESC);
        // No position parameter is sent, so the new binding is appended as the last child of the
        // destination. In this layout, book order 1 has two children at book orders 2 and 3, so
        // the new binding becomes child 3 at book order 4.
        applyTemplateFormParams.put("destinationBinding", mX.getStructure().findByBookOrder(1).getUrl());

        //
        // Create an Artifact from this Template, expect it to be created inside the Asset Folder
        //
        String newBindingUrl = this.applyArtifactTemplateOnModule(templateUrl, applyTemplateFormParams);
        
        // The structure is re-read after the apply. The tree attached earlier predates the
        // insertion, and find(newBindingUrl) would not see the new binding in it.
        mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation(200));
        mX.setRoot(mXStructure);
        
        //
      	// Assert the Structure of the New Module Against the Template
      	//
        Binding newBinding = mX.getStructure().find(newBindingUrl);
        
        // Verify Sensible Defaults
        // Adds the element at the end of the list, directly under the parent element
        assertEquals(4, newBinding.getBookOrder().intValue()); // - new artifact should be added in as the fourth item in book order
        // The parent is the destination binding itself, not the root. This differs from the
        // sibling-based cases, where the destination is the parent of the named sibling.
        assertEquals(mX.getStructure().findByBookOrder(1).getUrl(), newBinding.getParentBinding());
        assertEquals(3, newBinding.getChildNumber().intValue());
        
        //
		// Verify the Copied Attributes
		//
        Artifact originalSourceArtifact = modules.getModuleArtifact(artifactUrl, null, new StatusCodeExpectation(200));
        // Fetching by binding URL returns the binding together with the copied artifact, so
        // attributes and types can be compared with the source.
        Binding newFullBinding = modules.getModuleArtifact(newBindingUrl, null /* get the resulting binding plus copy */, new StatusCodeExpectation(200));
        
        verifyAttributeCopy(originalSourceArtifact, newFullBinding, m.getProject(1), OVERRIDE_TITLE, OVERRIDE_DESC);        
        // The applied artifact must keep the source artifact's types even though its title and
        // description were overridden.
        assertEquals(originalSourceArtifact.getOfTypeList(), newFullBinding.getOfTypeList());

        //------------------------------------------------------------------
        // Verify that the asset root contains the right resources
        //------------------------------------------------------------------       
        this.queryArtifactsInFolder(mX.getAssetFolder());
        // The module's asset folder already holds the layout's 5 artifacts. The new artifact makes
        // 6, and it is expected as the last row, row 6.
        super.viewExec.assertGridRowCountEquals(6);
        super.viewExec.assertGridRowUriEquals(newFullBinding.getBoundArtifact(), 6, "R1");
    }
	
	public void testApplyArtifactTemplateDirectlyIntoModule_CustomFolder_PositionAfter_DEPRECATED() throws Exception
    {
    	// Create Artifact Templates for Testing
    	Map<String, String> templateMap = this.createArtifactTemplates();
		
        //
        // Create a Module in a Target Folder
        //
        String targetFolderUrl = this.createFolder(null, "Target1", m.getProject(1));
		String customAssetFolder = this.createFolder(null, "CustomAssetFolder", m.getProject(1));

        Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId(), targetFolderUrl);
        mX = modules.getModule(mX.getUrl(), mX.getId());
        Binding mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation(200));
        mX.setRoot(mXStructure);
        
        // Grab One of the Templates to Test With
        // Obtain the First Key and Template
        String artifactUrl = (String) templateMap.keySet().toArray()[0];
        String templateUrl = templateMap.get(artifactUrl);
        
        // Create the Apply Template Parameters
        String OVERRIDE_TITLE = "OT";
        String OVERRIDE_DESC = "OD";
        Map<String, String> applyTemplateFormParams = new HashMap<String, String>();
        applyTemplateFormParams.put("title", OVERRIDE_TITLE);
        applyTemplateFormParams.put("description", OVERRIDE_DESC);
        // With the relativeTargetPosition After form, the destination binding is the sibling, not
        // the parent. Binding 2 sits under binding 1, so the new binding lands under binding 1 as
        // child 2 at book order 3.
        applyTemplateFormParams.put("destinationBinding", mX.getStructure().findByBookOrder(2).getUrl());
        applyTemplateFormParams.put("assetFolder", customAssetFolder);
        applyTemplateFormParams.put("relativeTargetPosition", RelativeBindingTargetPosition.After.getResourceUrl());
        
        //
        // Create an Artifact from this Template, expect it to be created inside the Asset Folder
        //
        String newBindingUrl = this.applyArtifactTemplateOnModule(templateUrl, applyTemplateFormParams);
        
        mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation(200));
        mX.setRoot(mXStructure);
        
        //
      	// Assert the Structure of the New Module Against the Template
      	//
        Binding newBinding = mX.getStructure().find(newBindingUrl);
        
        // Verify the Position
        assertEquals(3, newBinding.getBookOrder().intValue()); // - new artifact should be after the second previous element
        // Parent is book order 1 because the new binding is placed beside binding 2, which is its
        // first child.
        assertEquals(mX.getStructure().findByBookOrder(1).getUrl(), newBinding.getParentBinding());
        assertEquals(2, newBinding.getChildNumber().intValue());
        
        //
		// Verify the Copied Attributes
		//
        Artifact originalSourceArtifact = modules.getModuleArtifact(artifactUrl, null, new StatusCodeExpectation(200));
        Binding newFullBinding = modules.getModuleArtifact(newBindingUrl, null /* get the resulting binding plus copy */, new StatusCodeExpectation(200));
        
        verifyAttributeCopy(originalSourceArtifact, newFullBinding, m.getProject(1), OVERRIDE_TITLE, OVERRIDE_DESC);        
        assertEquals(originalSourceArtifact.getOfTypeList(), newFullBinding.getOfTypeList());

        //------------------------------------------------------------------
        // Verify that the asset root contains the right resources
        //------------------------------------------------------------------       
        this.queryArtifactsInFolder(customAssetFolder);
        // A custom asset folder was given, so only the new artifact lands there. The module's own
        // asset folder is not checked in this case.
        super.viewExec.assertGridRowCountEquals(1);
        super.viewExec.assertGridRowUriEquals(newFullBinding.getBoundArtifact(), 1, "R1");
    }
	
	public void testApplyArtifactTemplateDirectlyIntoModule_PositionBefore_DEPRECATED() throws Exception
    {
    	// Create Artifact Templates for Testing
    	Map<String, String> templateMap = this.createArtifactTemplates();
		
        //
        // Create a Module in a Target Folder
        //
        String targetFolderUrl = this.createFolder(null, "Target1", m.getProject(1));
		String customAssetFolder = this.createFolder(null, "CustomAssetFolder", m.getProject(1));

        Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId(), targetFolderUrl);
        mX = modules.getModule(mX.getUrl(), mX.getId());
        Binding mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation(200));
        mX.setRoot(mXStructure);
        
        // Grab One of the Templates to Test With
        // Obtain the First Key and Template
        String artifactUrl = (String) templateMap.keySet().toArray()[0];
        String templateUrl = templateMap.get(artifactUrl);
        
        // Create the Apply Template Parameters
        String OVERRIDE_TITLE = "OT";
        String OVERRIDE_DESC = "OD";
        Map<String, String> applyTemplateFormParams = new HashMap<String, String>();
        applyTemplateFormParams.put("title", OVERRIDE_TITLE);
        applyTemplateFormParams.put("description", OVERRIDE_DESC);
        // Before book order 1, which is the first child of the root. The new binding therefore
        // becomes the root's child 1 and takes book order 1, pushing the rest down by one.
        applyTemplateFormParams.put("destinationBinding", mX.getStructure().findByBookOrder(1).getUrl());
        applyTemplateFormParams.put("assetFolder", customAssetFolder);
        applyTemplateFormParams.put("relativeTargetPosition", RelativeBindingTargetPosition.Before.getResourceUrl());
        
        //
        // Create an Artifact from this Template, expect it to be created inside the Asset Folder
        //
        String newBindingUrl = this.applyArtifactTemplateOnModule(templateUrl, applyTemplateFormParams);
        
        mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation(200));
        mX.setRoot(mXStructure);
        
        //
      	// Assert the Structure of the New Module Against the Template
      	//
        Binding newBinding = mX.getStructure().find(newBindingUrl);
        
        //
        // Verify the Position
        //
        assertEquals(1, newBinding.getBookOrder().intValue()); // - new artifact should be added in as the first item under the root (new first object in the module)
        assertEquals(mX.getStructure().getUrl(), newBinding.getParentBinding());
        assertEquals(1, newBinding.getChildNumber().intValue());
        
        //
		// Verify the Copied Attributes
		//
        Artifact originalSourceArtifact = modules.getModuleArtifact(artifactUrl, null, new StatusCodeExpectation(200));
        Binding newFullBinding = modules.getModuleArtifact(newBindingUrl, null /* get the resulting binding plus copy */, new StatusCodeExpectation(200));
        
        verifyAttributeCopy(originalSourceArtifact, newFullBinding, m.getProject(1), OVERRIDE_TITLE, OVERRIDE_DESC);        
        assertEquals(originalSourceArtifact.getOfTypeList(), newFullBinding.getOfTypeList());

        //------------------------------------------------------------------
        // Verify that the asset root contains the right resources
        //------------------------------------------------------------------       
        this.queryArtifactsInFolder(customAssetFolder);
        super.viewExec.assertGridRowCountEquals(1);
        super.viewExec.assertGridRowUriEquals(newFullBinding.getBoundArtifact(), 1, "R1");
    }

	/**
	 * Creates Artifact Templates for a Project
	 * 
	 * @return A Dictionary Where Mapping is Artifact to Template
	 * @throws Exception
	 */
	private Map<String, String> createArtifactTemplates() throws Exception 
	{
		//-- Clean Repository from Previous Artifacts --
        deleteItemsWherePartOfGivenNamespaceFromRepo(repository.getTemplatesUrl(), true, m.getProject(1), false);
        
        //-- Create Some Source Artifacts (Requirements) --
        String type1 = requirementsTest.createExampleRequirementType(m.getProject(1), getCurrentConfiguration());
        String type2 = requirementsTest.createExampleRequirementType(m.getProject(1), getCurrentConfiguration());
        Map<String, String> sourceArtifactURLs = templateTest.buildSourceArtifactsAlternateTypes(m.getProject(1), type1, type2);
        
        //-- Create Templates from the Source Artifacts --
        Map<String, String> templateMap = templateTest.createTemplatesFromArtifacts(m.getProject(1), getCurrentConfiguration(), sourceArtifactURLs);
        
        // Maps each source artifact URL to the template created from it. Callers look up a
        // template by its artifact key.
        return templateMap;
	}
	
	/**
	 * Applies an Artifact Template onto a Module
	 * 
	 * @param templateUrl The Template URL to Apply
	 * @param applyTemplateFormParams The Form Parameters for the POST
	 * @return The URL of the created Artifact (within the Module)
	 * 
	 * @throws Exception
	 */
	private String applyArtifactTemplateOnModule(String templateUrl, Map<String, String> applyTemplateFormParams) throws Exception 
	{
		RRCRestClient client = new RRCRestClient();
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", m.getProject(1));
		requestHeaderAttributes.put("vvc.configuration", this.getCurrentConfiguration());
		
        // Create the Artifact into the Module
		RestResponse applyTemplateResponse = client.performFormPost(this.requirementsRepository, templateUrl + "?apply=true", applyTemplateFormParams, requestHeaderAttributes);
		assertNotNull(applyTemplateResponse);
		// The apply is asynchronous. 202 means the request was accepted, and the Location header
		// carries the task tracker URL polled below rather than the created artifact.
		assertEquals(202, applyTemplateResponse.getResponseCode());

		//
		// Wait for Applying of the Template to Complete
		//
		String taskTrackerUrl = applyTemplateResponse.getLocation().toExternalForm();
		think();
		
		//
		// Poll The Task Tracker
		//
		String createdArtifactUrl = this.templateTest.pollTaskTrackerForResult(taskTrackerUrl);
		assertNotNull(createdArtifactUrl);
		
		return createdArtifactUrl;
	}
	
	public void testApplyArtifactTemplateDirectlyIntoModule_CustomFolder_PositionAfter2() throws Exception
    {
    	// Create Artifact Templates for Testing
    	Map<String, String> templateMap = this.createArtifactTemplates();
		
        //
        // Create a Module in a Target Folder
        //
        String targetFolderUrl = this.createFolder(null, "Target1", m.getProject(1));
		String customAssetFolder = this.createFolder(null, "CustomAssetFolder", m.getProject(1));

        Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId(), targetFolderUrl);
        mX = modules.getModule(mX.getUrl(), mX.getId());
        Binding mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation(200));
        mX.setRoot(mXStructure);
        
        // Both bindings are read from the tree before the apply, while book orders still match the
        // fixture layout. After the insert, the book orders shift.
        Binding targetBinding = mX.getStructure().findByBookOrder(1);
        Binding siblingBinding = mX.getStructure().findByBookOrder(2);
        
        // Grab One of the Templates to Test With
        // Obtain the First Key and Template
        String artifactUrl = (String) templateMap.keySet().toArray()[0];
        String templateUrl = templateMap.get(artifactUrl);
        
        // Create the Apply Template Parameters
        String OVERRIDE_TITLE = "OT";
        String OVERRIDE_DESC = "OD";
        Map<String, String> applyTemplateFormParams = new HashMap<String, String>();
        applyTemplateFormParams.put("title", OVERRIDE_TITLE);
        applyTemplateFormParams.put("description", OVERRIDE_DESC);
        applyTemplateFormParams.put("destinationBinding", targetBinding.getUrl());
        applyTemplateFormParams.put("assetFolder", customAssetFolder);
        // Here destinationBinding names the parent and afterSibling names the sibling. The
        // expected result, child 2 at book order 3, matches the relativeTargetPosition After case
        // above.
        applyTemplateFormParams.put("afterSibling", siblingBinding.getUrl());
        
        //
        // Create an Artifact from this Template, expect it to be created inside the Asset Folder
        //
        String newBindingUrl = this.applyArtifactTemplateOnModule(templateUrl, applyTemplateFormParams);
        
        mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation(200));
        mX.setRoot(mXStructure);

        //
      	// Assert the Structure of the New Module Against the Template
      	//
        Binding newBinding = mX.getStructure().find(newBindingUrl);
        
        // Verify the Position
        assertEquals(3, newBinding.getBookOrder().intValue()); // - new artifact should be after the second previous element
        assertEquals(mX.getStructure().findByBookOrder(1).getUrl(), newBinding.getParentBinding());
        assertEquals(2, newBinding.getChildNumber().intValue());
        
        //
		// Verify the Copied Attributes
		//
        Artifact originalSourceArtifact = modules.getModuleArtifact(artifactUrl, null, new StatusCodeExpectation(200));
        Binding newFullBinding = modules.getModuleArtifact(newBindingUrl, null /* get the resulting binding plus copy */, new StatusCodeExpectation(200));
        
        verifyAttributeCopy(originalSourceArtifact, newFullBinding, m.getProject(1), OVERRIDE_TITLE, OVERRIDE_DESC);        
        assertEquals(originalSourceArtifact.getOfTypeList(), newFullBinding.getOfTypeList());

        //------------------------------------------------------------------
        // Verify that the asset root contains the right resources
        //------------------------------------------------------------------       
        this.queryArtifactsInFolder(customAssetFolder);
        super.viewExec.assertGridRowCountEquals(1);
        super.viewExec.assertGridRowUriEquals(newFullBinding.getBoundArtifact(), 1, "R1");
    }
	
	public void testApplyArtifactTemplateDirectlyIntoModule_PositionBefore2() throws Exception
    {
    	// Create Artifact Templates for Testing
    	Map<String, String> templateMap = this.createArtifactTemplates();
		
        //
        // Create a Module in a Target Folder
        //
        String targetFolderUrl = this.createFolder(null, "Target1", m.getProject(1));
		String customAssetFolder = this.createFolder(null, "CustomAssetFolder", m.getProject(1));
		
        Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId(), targetFolderUrl);
        mX = modules.getModule(mX.getUrl(), mX.getId());
        Binding mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation(200));
        mX.setRoot(mXStructure);
        
        // The root is the parent and its first child is the sibling. The new binding is expected
        // at child 1 and book order 1, the same as the relativeTargetPosition Before case.
        Binding targetBinding = mX.getStructure();
        Binding siblingBinding = mX.getStructure().findByBookOrder(1);
        
        // Grab One of the Templates to Test With
        // Obtain the First Key and Template
        String artifactUrl = (String) templateMap.keySet().toArray()[0];
        String templateUrl = templateMap.get(artifactUrl);
        
        // Create the Apply Template Parameters
        String OVERRIDE_TITLE = "OT";
        String OVERRIDE_DESC = "OD";
        Map<String, String> applyTemplateFormParams = new HashMap<String, String>();
        applyTemplateFormParams.put("title", OVERRIDE_TITLE);
        applyTemplateFormParams.put("description", OVERRIDE_DESC);
        applyTemplateFormParams.put("destinationBinding", targetBinding.getUrl());
        applyTemplateFormParams.put("assetFolder", customAssetFolder);
        applyTemplateFormParams.put("beforeSibling", siblingBinding.getUrl());
        
        //
        // Create an Artifact from this Template, expect it to be created inside the Asset Folder
        //
        String newBindingUrl = this.applyArtifactTemplateOnModule(templateUrl, applyTemplateFormParams);
        
        mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation(200));
        mX.setRoot(mXStructure);

        //
      	// Assert the Structure of the New Module Against the Template
      	//
        Binding newBinding = mX.getStructure().find(newBindingUrl);
        
        // Verify the Position
        assertEquals(1, newBinding.getBookOrder().intValue()); // - new artifact should be added in as the first item under the root
        assertEquals(mX.getStructure().getUrl(), newBinding.getParentBinding());
        assertEquals(1, newBinding.getChildNumber().intValue());
        
        //
		// Verify the Copied Attributes
		//
        Artifact originalSourceArtifact = modules.getModuleArtifact(artifactUrl, null, new StatusCodeExpectation(200));
        Binding newFullBinding = modules.getModuleArtifact(newBindingUrl, null /* get the resulting binding plus copy */, new StatusCodeExpectation(200));
        
        verifyAttributeCopy(originalSourceArtifact, newFullBinding, m.getProject(1), OVERRIDE_TITLE, OVERRIDE_DESC);        
        assertEquals(originalSourceArtifact.getOfTypeList(), newFullBinding.getOfTypeList());

        //------------------------------------------------------------------
        // Verify that the asset root contains the right resources
        //------------------------------------------------------------------       
        this.queryArtifactsInFolder(customAssetFolder);
        super.viewExec.assertGridRowCountEquals(1);
        super.viewExec.assertGridRowUriEquals(newFullBinding.getBoundArtifact(), 1, "R1");
    }
	
}
