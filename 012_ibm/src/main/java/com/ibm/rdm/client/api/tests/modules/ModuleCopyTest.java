package com.ibm.rdm.client.api.tests.modules;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.WrappedResourceServiceClient;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.AcceptanceTestCategory;
import com.ibm.rdm.client.api.tests.fixture.expectation.ResponseHeaderExpectation;
import com.ibm.rdm.client.api.tests.fixture.expectation.RestExpectation;
import com.ibm.rdm.client.api.tests.fixture.expectation.StatusCodeExpectation;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMCopy;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMWrapperResource;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.modules.ModuleCopyPolicy;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.requirements.Attribute.Type;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestProjectTypeModel.ArtifactProperty;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestProjectTypeModel.AttributeType;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.views.GridView;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@AcceptanceTest
public class ModuleCopyTest extends ModuleServiceTestCase {

    // Standard Inclusion criteria
    private String STORED_REUSE_FILTER_RQL(){
         // These are methods rather than constants because the query text depends on the instance
         // call getAttrDef.
         return
         "select R1\n" +
         "where\n" +
         "R1.<"+m.getAttrDef(ArtifactProperty.DaysWork)+"> = 3\n" +
         "order by R1.<"+RRS30.getURI()+"bookOrder> asc\n";
    }
    private String STORED_REUSE_FILTER_RQL_NOT_EXISTS_MODULE(){
        return
        "select R1\n" +
        "where\n" +
        "R1.<"+m.getAttrDef(ArtifactProperty.DaysWork)+"> = 3\n" +
        " and not exists R1.<"+RRMModules.module.getURI()+">\n" +
        "order by R1.<"+RRS30.getURI()+"bookOrder> asc\n";
   }
    // R2 from Layout1
    private String EMBEDDED_REUSE_FILTER_RQL_1(){
         return
         "select R1\n" +
         "where\n" +
         "R1.<"+m.getAttrDef(ArtifactProperty.DaysWork)+"> = 2\n" +
         "order by R1.<"+RRS30.getURI()+"bookOrder> asc\n";
    }
	public ModuleCopyTest(String name) throws Exception {
        super(name);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
        // Tracing is narrowed to these query paths only when running as an acceptance test.
        if (isAcceptanceTest)
            tracer.setQueryPathFilterIn(getContextRoot(), "resources", "views","folders","taskTracker","links");
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }
    
    /**
     * Expands the structure binding and makes it the module's root. getRoot().findByBookOrder
     * depends on this, so it is called again after every server-side change.
     */
    private void getStructureAndSetAsRoot(Module m) throws Exception{
        Binding structure = modules.getBindingExpanded(m.getStructure().getUrl(), new StatusCodeExpectation(200));
        m.setRoot(structure);
    }
    
    /**
     * Test that copying a module without policy rules will copy folders, attributes, and bindings. 
     */
    @AcceptanceTestCategory("Regression") 
    public void testCopyModuleWithPresetDuplicateAllPolicy() throws Exception{

        Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());

        // Create Multi-Part Wrapper Resource
        byte[] byteArray = getByteArrayFromFile("data/image1.jpg");
        String folder = mX.getAssetFolder();
        // With no asset folder on the module, one is created so the wrapper has a folder to be
        // created in.
        if(folder == null) // force an asset folder to be created
            folder = createFolder(null);
        // This is stored on mX so the wrapper and the module refer to the same asset folder.
        mX.setAssetFolder(folder); // set for later

        String type = m.getObjectType(1);
        RestMethodObject restMethodObject = createProjectContextRMO();
        String binarycontentType = "image/jpeg";
        WrappedResourceServiceClient.createWrappedResourceInFolder(byteArray, binarycontentType, repository, folder, getProject(), type, restMethodObject);
        String wrapperLocation = (String)restMethodObject.getResponseHeaderAttributes().get("Location");
        assertEquals(201, restMethodObject.getResponseCode());
        assertNotNull(wrapperLocation);
        
        // Ensure the data got copied
        Artifact wrapperArtifact = getArtifact(wrapperLocation);
        assertTrue(wrapperArtifact.isWrapperAtifact());
        wrapperArtifact.getWrappedResourceContentType();
        wrapperArtifact.getWrappedResourceUrl();
        wrapperArtifact.getWrappedResourceRevisionUrl();
        

        // Now update the Wrapper with Attributes
        String etag1 = (String)restMethodObject.getResponseHeaderAttributes().get("ETag"); 
        // Removing the description first leaves it with the single value added next instead of an
        // extra one.
        wrapperArtifact.removeAttribute(m.getAttrDef(ArtifactProperty.Description));        
        wrapperArtifact.addAttrVal(m.getAttrDef(ArtifactProperty.Description), "M100_r100");
        wrapperArtifact.addAttrVal(m.getAttrDef(ArtifactProperty.PrimaryText), "<div xmlns=\"http://www.w3.org/1999/xhtml\">Primary Text for Wrapper</div>", Type.LITERAL);
        wrapperArtifact.addAttrVal(m.getAttrDef(ArtifactProperty.Priority), m.getAttrType(AttributeType.Priority) + "#low", Type.RESOURCE);
        wrapperArtifact.addAttrVal(m.getAttrDef(ArtifactProperty.MultiValueEnum), m.getAttrType(1, AttributeType.MultiValueEnum) + "#mv2", Type.RESOURCE);
        wrapperArtifact.addAttrVal(m.getAttrDef(ArtifactProperty.MultiValueUser), m.getUser(1), Type.RESOURCE);
        wrapperArtifact.addAttrVal(m.getAttrDef(ArtifactProperty.DaysWork), "0", XSDDatatype.XSDint);
        wrapperArtifact.addAttrVal(m.getAttrDef(ArtifactProperty.Started), "false", XSDDatatype.XSDboolean);
        // Each value is sent as a typed literal, so its lexical form must be valid for its XSD
        // type.
        wrapperArtifact.addAttrVal(m.getAttrDef(ArtifactProperty.ExpectedCompletionDate), "1972-02-02T01:01:01.101Z", XSDDatatype.XSDdateTime);
        wrapperArtifact.addAttrVal(m.getAttrDef(ArtifactProperty.DiscussionTime), "02:02:02.101Z", XSDDatatype.XSDtime);
        // P1Y2M10D is a duration of one year, two months and ten days.
        wrapperArtifact.addAttrVal(m.getAttrDef(ArtifactProperty.EstimatedDuration), "P1Y2M10D", XSDDatatype.XSDduration);
        wrapperArtifact.addAttrVal(m.getAttrDef(ArtifactProperty.HoursWork), "1.3", XSDDatatype.XSDfloat);
        wrapperArtifact.addAttrVal(m.getAttrDef(ArtifactProperty.ExternalTester), m.getUser(1), Type.RESOURCE);
        // Every PUT in this class is preceded by this call on the object being sent.
        modules.removeSystemAttributes(m.getProject(1), wrapperArtifact); 
        modules.putCoreArtifact(wrapperArtifact, etag1, null, new RestExpectation[] { new StatusCodeExpectation(200) });
        
        // Now bind it
        Binding mX_w1 = new Binding();
        mX_w1.setBoundArtifact(wrapperLocation);
        modules.postModuleArtifact(mX.getStructure().getUrl(), mX_w1, null, "uncontrolled", null, null);

        // refresh mX
        mX = modules.getModule(mX.getUrl(), mX.getId());
        
        Binding mXStructure = modules.getBindingExpanded(mX.getStructure().getUrl(), new StatusCodeExpectation(200));
        
        // First binding of Layout1
        Binding binding1_1 = modules.getBinding(mXStructure.getChildren().get(0).getChildren().get(0).getUrl(), new RestExpectation[0]);
        
        // Reuse the artifact of the first binding in a new binding
        Binding binding4_reusing1_1 = new Binding();
        // Sharing binding 1's artifact means the module has seven bindings but only six distinct
        // artifacts.
        binding4_reusing1_1.setBoundArtifact(binding1_1.getBoundArtifact());
        modules.postModuleArtifact(mX.getStructure().getUrl(), binding4_reusing1_1, new RestExpectation[]{new StatusCodeExpectation(201)});

        // Refresh mX - it now has 6 artifacts
        mX = modules.getModule(mX.getUrl(), mX.getId());
        
        getStructureAndSetAsRoot(mX);

        // Verify the CopyPolicy Rule
        ModuleCopyPolicy copyPolicy = mX.getCopyPolicy();
        // The policy lives at a fixed sub-path of the module: module URL, "/", then the well-known
        // segment.
        assertEquals(mX.getUrl() + "/"+ModuleCopyPolicy.WELL_KNOWN_COPY_POLICY_SEGMENT, copyPolicy.getUrl());
        // A module whose policy was never set reports duplicateAll with no embedded RQL.
        assertEquals(RRMCopy.duplicateAll.getURI(), copyPolicy.getReuseOnCopyFilterURL().toExternalForm());
        assertNull(copyPolicy.getReuseOnCopyFilterRQL());

        String targetFolderUrl = createFolder(null, "Target1", m.getProject(1));

        // Execute the module copy policy
        String copiedModuleUrl = modules.executeCopyPolicy(copyPolicy, targetFolderUrl, null, null, m.getProject(1), false, new StatusCodeExpectation(202));
        Module mXCopy = modules.getModule(copiedModuleUrl, null);
        
        getStructureAndSetAsRoot(mXCopy);
        
        // Verify module has momento-copy() metadata
        Attribute srcAttr = mX.getAttributeIfExists(m.getAttrDef(ArtifactProperty.Title));
        assertNotNull(srcAttr);
        // With no title override, the copy's title is "Copy of " followed by the source title.
        verifyModuleCopy(mX, null, mXCopy, "Copy of " + srcAttr.getAttrValue(), null); // NO reused artifacts
        
        // Verify folder target usage
        queryArtifactsInFolder(targetFolderUrl);
        viewExec.assertGridRowCountEquals(1);
        viewExec.assertGridRowUriEquals(mXCopy.getUrl(), 1, "R1");

        // Verify asset folder usage 
        queryArtifactsInFolder(mXCopy.getAssetFolder());

        // There are six rows, not seven, because the seventh binding shares its artifact with
        // binding 1. Only distinct artifacts are duplicated into the asset folder.
        viewExec.assertGridRowCountEquals(6);
        // Grid row i is expected to be the copied artifact at bookOrder i. A change in the folder
        // query's ordering would break these row checks.
        viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(1).getBoundArtifact(), 1, "R1");
        viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(2).getBoundArtifact(), 2, "R1");
        viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(3).getBoundArtifact(), 3, "R1");
        viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(4).getBoundArtifact(), 4, "R1");
        viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(5).getBoundArtifact(), 5, "R1");
        viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(6).getBoundArtifact(), 6, "R1");
       
        // query for wrapper artifact in copied module and verify
        viewExec.executeView(
                "select R1,\n" +
                "R1.<"+RRS30.getURI()+"section>,\n" +
                "R1.<"+RRS30.getURI()+"depth>,\n" +
                "R1.<"+RRS30.getURI()+"childNumber>,\n" +
                "R1.<"+RRS30.getURI()+"bookOrder>,\n" +
                "R1.<"+RRS30.getURI()+"module>,\n" +
                "R1.<"+RRS30.getURI()+"parentBinding>,\n" +
                "R1.<"+RRS30.getURI()+"boundArtifact>\n" +
                "where\n" +
                "R1.<"+RRS30.getURI()+"module> = <" + mXCopy.getUrl() +">\n" +
                "order by R1.<"+RRS30.getURI()+"bookOrder> asc\n"
				);
		// There are seven bindings: the five from Layout1, the wrapper binding, and the binding
		// that reuses the first artifact.
		viewExec.assertGridRowCountEquals(7);
		
		// Index 5 is the sixth row in ascending bookOrder. The test relies on the wrapper's
		// binding landing there: after the five Layout1 bindings and before the reusing binding,
		// which was posted later.
		String wrapperResourceCopy = ((Result) viewExec.getQueryResults().getResults().get(5)).getBindingByName("R1.<"+RRS30.getURI()+"boundArtifact>").getUri();
		assertNotNull(wrapperResourceCopy);
				    
	    // query wrap artifact and ensure we are refering to a different wrapped resource 
        String origWrappedResourceURI = loadWrappedResourceURI(wrapperLocation);
        String wrapperResourceCopyURI = loadWrappedResourceURI(wrapperResourceCopy);
	    assertNotNull(wrapperResourceCopyURI);
        assertNotSame(origWrappedResourceURI, wrapperResourceCopyURI);

		// Compare orig wrapped content with wrapped content of wrapper artifact copy.
        InputStream response = getResource(origWrappedResourceURI);
        byte[] origContent = StreamUtil.toBytes(response);
        
        response = getResource(wrapperResourceCopyURI);
        byte[] contentFromWrapper = StreamUtil.toBytes(response);

        // Byte-for-byte comparison of the original and copied wrapped content.
        assertTrue(Arrays.equals(origContent, contentFromWrapper));
	}

	 
    private String loadWrappedResourceURI(String wrapperLocation)
            throws Exception {
                
        InputStream response = getResource(wrapperLocation);
        Model wrapperResourceModel = RRMWrapperResource.initialiseRRMModel();
        BaseJenaServiceClient.readStreamIntoModel(wrapperLocation, wrapperResourceModel, response);
        // Prints the fetched wrapper model to standard output before it is read.
        RRMRequirements.getUpdateWriter(wrapperResourceModel).write(wrapperResourceModel, System.out, null);
        Resource resource = wrapperResourceModel.getResource(wrapperLocation);
        // If the wrapper has no wrappedResourceURI property, the next line fails.
        Statement prop = resource.getProperty(RRMWrapperResource.wrappedResourceURI);
        String wrappedResourceURI = prop.getResource().getURI();
        return wrappedResourceURI;
    }

	
	/**
	 * Test that copying a module with the reuse-all policy will copy folders and reference original artifacts 
	 */
	public void testCopyModuleWithReuseAllPolicy() throws Exception{
	    Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
	    mX = modules.getModule(mX.getUrl(), mX.getId());
	    // The ETag is read right after this fetch for the PUT below. An earlier value would be
	    // stale after the re-read.
	    String mX_etag = modules.getETag();
	    
	    // Update URLs on the copy policy
	    ModuleCopyPolicy storedFilterCopyPolicy = new ModuleCopyPolicy(new URL(mX.getUrl()), new URL(RRMCopy.reuseAll.getURI()));
	    mX.setCopyPolicy(storedFilterCopyPolicy);
	    modules.removeSystemAttributes(m.getProject(1), mX); 

	    // After the PUT, the module is fetched again so the policy checked below is the one the
	    // server stored.
	    modules.putModule(mX, mX_etag);
	    mX = modules.getModule(mX.getUrl(), mX.getId());
	    getStructureAndSetAsRoot(mX);
	    ModuleCopyPolicy copyPolicy = mX.getCopyPolicy();
	    assertEquals(mX.getUrl()+ "/"+ ModuleCopyPolicy.WELL_KNOWN_COPY_POLICY_SEGMENT, copyPolicy.getUrl());
	    assertEquals(RRMCopy.reuseAll.getURI(), copyPolicy.getReuseOnCopyFilterURL().toExternalForm());
	    assertNull(copyPolicy.getReuseOnCopyFilterRQL());
	    
	    String targetFolderUrl = createFolder(null, "Target1", m.getProject(1));
	    
        // Execute the module copy policy
	    String copiedModuleUrl = modules.executeCopyPolicy(copyPolicy, targetFolderUrl, null, null, m.getProject(1), false, new StatusCodeExpectation(202));
	    Module mXCopy = modules.getModule(copiedModuleUrl, null);
	    getStructureAndSetAsRoot(mXCopy);
	    
	    // Verify module has momento-copy() metadata
	    Attribute srcAttr = mX.getAttributeIfExists(m.getAttrDef(ArtifactProperty.Title));
	    assertNotNull(srcAttr);
	    verifyModuleCopy(mX, null, mXCopy, "Copy of " + srcAttr.getAttrValue(), null); // ALL reused artifacts
	    
	    // Verify folder target usage
	    queryArtifactsInFolder(targetFolderUrl);
	    viewExec.assertGridRowCountEquals(1);
	    viewExec.assertGridRowUriEquals(mXCopy.getUrl(), 1, "R1");
	    
	    // Verify asset folder usage (should be empty)
	    queryArtifactsInFolder(mXCopy.getAssetFolder()); 
	    // The row count is read directly here because the expected result set is empty.
	    assertEquals("Expected no results", 0, viewExec.getQueryResults().getResults().size());  
	    
	    // Five rows, one per Layout1 binding, whatever mix of reused and duplicated artifacts
	    // backs them.
	    assertRowCountOnCopiedModuleView(mXCopy, 5); // check the row count on a default view (ensure copy happened for correct toc etc)
	    
	}


	/**
	 *
	 * Test that copying a module with policy rules of duplicating headers will duplicate root bindings with and without children 
	 */
	public void testCopyModuleWithDuplicateHeadersPolicy() throws Exception{
	    Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
	    mX = modules.getModule(mX.getUrl(), mX.getId());
	    String mX_etag = modules.getETag();
	    
	    // Update URLs on the copy policy
	    ModuleCopyPolicy storedFilterCopyPolicy = new ModuleCopyPolicy(new URL(mX.getUrl()), new URL(RRMCopy.duplicateHeadings.getURI()));
	    mX.setCopyPolicy(storedFilterCopyPolicy);
	    modules.removeSystemAttributes(m.getProject(1), mX); 

	    modules.putModule(mX, mX_etag);
	    mX = modules.getModule(mX.getUrl(), mX.getId());
	    getStructureAndSetAsRoot(mX);

	    // set headings
	    setBindingAsHeader(mX.getStructure().findByBookOrder(1));
	    // Bindings 1, 3 and 5 become headings. Under duplicateHeadings these three are duplicated
	    // and 2 and 4 are reused.
	    setBindingAsHeader(mX.getStructure().findByBookOrder(3));
	    setBindingAsHeader(mX.getStructure().findByBookOrder(5));
	    // The structure is reloaded because the heading changes were made on the server after the
	    // last read.
	    getStructureAndSetAsRoot(mX);
	    
	    // verify the copy policy on the source module
	    ModuleCopyPolicy copyPolicy = mX.getCopyPolicy();
	    assertEquals(mX.getUrl() + "/" + ModuleCopyPolicy.WELL_KNOWN_COPY_POLICY_SEGMENT, copyPolicy.getUrl());
	    assertEquals(RRMCopy.duplicateHeadings.getURI(), copyPolicy.getReuseOnCopyFilterURL().toExternalForm());
	    assertNull(copyPolicy.getReuseOnCopyFilterRQL());
	    
	    String targetFolderUrl = createFolder(null, "Target1", m.getProject(1));
	    
        // Execute the module copy policy
	    String copiedModuleUrl = modules.executeCopyPolicy(copyPolicy, targetFolderUrl, null, null, m.getProject(1), false, new StatusCodeExpectation(202));
	    Module mXCopy = modules.getModule(copiedModuleUrl, null);
	    getStructureAndSetAsRoot(mXCopy);
	    
	    // Verify module has momento-copy() metadata
	    Attribute srcAttr = mX.getAttributeIfExists(m.getAttrDef(ArtifactProperty.Title));
	    assertNotNull(srcAttr);
	    verifyModuleCopy(mX, null, mXCopy, "Copy of " + srcAttr.getAttrValue(), null);
	    
	    // Verify folder target usage
	    queryArtifactsInFolder(targetFolderUrl);
	    viewExec.assertGridRowCountEquals(1);
	    viewExec.assertGridRowUriEquals(mXCopy.getUrl(), 1, "R1");
	    
	    // Verify asset folder usage (should contain R1, R3 and R5)
	    queryArtifactsInFolder(mXCopy.getAssetFolder()); 
	    
	    // Rows follow bookOrder, so the duplicated headings 1, 3 and 5 appear as rows 1, 2 and 3.
	    viewExec.assertGridRowCountEquals(3);
	    viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(1).getBoundArtifact(), 1, "R1");
	    viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(3).getBoundArtifact(), 2, "R1");
	    viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(5).getBoundArtifact(), 3, "R1");
	    
	    assertRowCountOnCopiedModuleView(mXCopy, 5); // check the row count on a default view (ensure copy happened for correct toc etc)
	}

	/**
	 * Test that copying a module that has a folder target and copies links
	 */
	public void testCopyModuleWithReuseHeadersPolicyAndCopyLinksEnabled() throws Exception{
	    Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
	    mX = modules.getModule(mX.getUrl(), mX.getId());
	    String mX_etag = modules.getETag();
	    
	    // Update URLs on the copy policy
	    ModuleCopyPolicy storedFilterCopyPolicy = new ModuleCopyPolicy(new URL(mX.getUrl()), new URL(RRMCopy.reuseHeadings.getURI()));
	    mX.setCopyPolicy(storedFilterCopyPolicy);
	    modules.removeSystemAttributes(m.getProject(1), mX); 

	    modules.putModule(mX, mX_etag);
	    mX = modules.getModule(mX.getUrl(), mX.getId());
	    getStructureAndSetAsRoot(mX);

	    // set headings
	    setBindingAsHeader(mX.getStructure().findByBookOrder(1));
	    // Under reuseHeadings the roles flip: headings 1, 3 and 5 are reused, and only 2 and 4 are
	    // duplicated.
	    setBindingAsHeader(mX.getStructure().findByBookOrder(3));
	    setBindingAsHeader(mX.getStructure().findByBookOrder(5));
	    getStructureAndSetAsRoot(mX);
	    
	    // Create links between bindings - binding to other source and target.
	    createLinksForBindingsIn(mX, true, 1,2,3,4,5);  
	    createLinksForBindingsIn(mX, false, 1,2,3,4,5);  
	    
	    // Create links on artifacts - artifact to other source and target 
	    createLinksOnCoreArtifacts(mX, true, 2,4);
	    createLinksOnCoreArtifacts(mX, false, 2,4);
	    
	    // Create links between module and other source and target
	    modules.createLink(mX.getUrl(), "http://mX/target", m.getProject(1));  
	    modules.createLink("http://mX/source", mX.getUrl(), m.getProject(1)); 
	    
	    String targetFolderUrl = createFolder(null, "Target1", m.getProject(1));
	    
        // Execute the module copy policy
	    ModuleCopyPolicy copyPolicy = mX.getCopyPolicy();
	    // The true argument turns link copying on. Without it none of the link assertions below
	    // would hold.
	    String copiedModuleUrl = modules.executeCopyPolicy(copyPolicy, targetFolderUrl, null, null, m.getProject(1), true, new StatusCodeExpectation(202));
	    Module mXCopy = modules.getModule(copiedModuleUrl, null);
	    getStructureAndSetAsRoot(mXCopy);
	    
	    // Verify module has momento-copy() metadata
	    Attribute srcAttr = mX.getAttributeIfExists(m.getAttrDef(ArtifactProperty.Title));
	    assertNotNull(srcAttr);
	    verifyModuleCopy(mX, null, mXCopy, "Copy of " + srcAttr.getAttrValue(), null);
	    
	    // Verify folder target usage
	    queryArtifactsInFolder(targetFolderUrl);
	    viewExec.assertGridRowCountEquals(1);
	    viewExec.assertGridRowUriEquals(mXCopy.getUrl(), 1, "R1");
	    
	    // Verify asset folder usage (should contain R2 and R4)
	    queryArtifactsInFolder(mXCopy.getAssetFolder()); 
	    
	    viewExec.assertGridRowCountEquals(2);
	    viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(2).getBoundArtifact(), 1, "R1");
	    viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(4).getBoundArtifact(), 2, "R1");
	    
	    // Verify links between bindings in copied module
	    assertCopiedLinksForBindingsIn(mXCopy);
	    
	    // Verify links to R2 target and source
	    modules.assertLink("http://R2/target", mXCopy.getStructure().findByBookOrder(2).getBoundArtifact(), true, 1);
	    modules.assertLink("http://R2/source", mXCopy.getStructure().findByBookOrder(2).getBoundArtifact(), false, 1);
	    
	    // Verify links to R4 target and source
	    modules.assertLink("http://R4/target", mXCopy.getStructure().findByBookOrder(4).getBoundArtifact(), true, 1);
	    modules.assertLink("http://R4/source", mXCopy.getStructure().findByBookOrder(4).getBoundArtifact(), false, 1);
	    
	    // Module link duplicated on the Copied Module
	    modules.assertLink("http://mX/target", mXCopy.getUrl(), true, 1);
	    modules.assertLink("http://mX/source", mXCopy.getUrl(), false, 1);
	    
	    assertRowCountOnCopiedModuleView(mXCopy, 5); // check the row count on a default view (ensure copy happened for correct toc etc)
	}

    /**
     * Test that copying a module that has a folder target and copies links, only the intra-module links are duplicated 
     */
    public void testCopyModuleWithReuseHeadersPolicyAndCopyLinksBetweenBindings() throws Exception{
        Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
        mX = modules.getModule(mX.getUrl(), mX.getId());
        String mX_etag = modules.getETag();
        
        // Update URLs on the copy policy
        ModuleCopyPolicy storedFilterCopyPolicy = new ModuleCopyPolicy(new URL(mX.getUrl()), new URL(RRMCopy.reuseHeadings.getURI()));
        mX.setCopyPolicy(storedFilterCopyPolicy);
        modules.removeSystemAttributes(m.getProject(1), mX); 

        modules.putModule(mX, mX_etag);
        mX = modules.getModule(mX.getUrl(), mX.getId());
        getStructureAndSetAsRoot(mX);

        // set headings
        setBindingAsHeader(mX.getStructure().findByBookOrder(1));
        setBindingAsHeader(mX.getStructure().findByBookOrder(3));
        setBindingAsHeader(mX.getStructure().findByBookOrder(5));
        getStructureAndSetAsRoot(mX);
        
        
        // #1 -> #5 (intra module link) -> same direction between copied bindings
        createLinksWithinModule(mX, true, 1,5);   // #1 -> #5
        
        String targetFolderUrl = createFolder(null, "Target1", m.getProject(1));
        
        // Execute the module copy policy
        ModuleCopyPolicy copyPolicy = mX.getCopyPolicy();
        String copiedModuleUrl = modules.executeCopyPolicy(copyPolicy, targetFolderUrl, null, null, m.getProject(1), true, new StatusCodeExpectation(202));
        Module mXCopy = modules.getModule(copiedModuleUrl, null);
        getStructureAndSetAsRoot(mXCopy);
        
        // Verify module has momento-copy() metadata
        Attribute srcAttr = mX.getAttributeIfExists(m.getAttrDef(ArtifactProperty.Title));
        assertNotNull(srcAttr);
        verifyModuleCopy(mX, null, mXCopy, "Copy of " + srcAttr.getAttrValue(), null);
        
        // Verify folder target usage
        queryArtifactsInFolder(targetFolderUrl);
        viewExec.assertGridRowCountEquals(1);
        viewExec.assertGridRowUriEquals(mXCopy.getUrl(), 1, "R1");
        
        // Verify asset folder usage (should contain R2 and R4)
        queryArtifactsInFolder(mXCopy.getAssetFolder()); 
        
        viewExec.assertGridRowCountEquals(2);
        viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(2).getBoundArtifact(), 1, "R1");
        viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(4).getBoundArtifact(), 2, "R1");
        
        String firstBindingUrl = mXCopy.getStructure().findByBookOrder(1).getUrl();
        String fifthBindingUrl = mXCopy.getStructure().findByBookOrder(5).getUrl();
        
        // These two assertions check the same link from each end, with the direction flag flipped.
        modules.assertLink(firstBindingUrl, fifthBindingUrl, false, 1);  // #1 -> #5
        modules.assertLink(fifthBindingUrl, firstBindingUrl, true, 1);   // #5 <- #1
        
        assertRowCountOnCopiedModuleView(mXCopy, 5); // check the row count on a default view (ensure copy happened for correct toc etc)
        
    }

    /**
     * Test that copying a module with the default policy uses the supplied asset folder override 
     */
    public void testCopyModuleWithDefaultPolicyAndAssetFolderOverride() throws Exception {
        Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
        mX = modules.getModule(mX.getUrl(), mX.getId());
        getStructureAndSetAsRoot(mX);
        
        ModuleCopyPolicy copyPolicy = mX.getCopyPolicy();
        assertEquals(mX.getUrl() + "/"+ModuleCopyPolicy.WELL_KNOWN_COPY_POLICY_SEGMENT, copyPolicy.getUrl());
        assertEquals(RRMCopy.duplicateAll.getURI(), copyPolicy.getReuseOnCopyFilterURL().toExternalForm());
        assertNull(copyPolicy.getReuseOnCopyFilterRQL());
        
        String targetFolderUrl = createFolder(null, "Target1", m.getProject(1));
        String assetFolderUrl = createFolder(null, "Asset Folder Override", m.getProject(1));
        // The third argument is the asset folder override. Duplicated artifacts go there instead
        // of into a newly created folder.
        String copiedModuleUrl = modules.executeCopyPolicy(copyPolicy, targetFolderUrl, assetFolderUrl, null, m.getProject(1), false, new StatusCodeExpectation(202));
        Module mXCopy = modules.getModule(copiedModuleUrl, null);
        getStructureAndSetAsRoot(mXCopy);
        
        // Verify the copy metadata and the asset folder override
        Attribute srcAttr = mX.getAttributeIfExists(m.getAttrDef(ArtifactProperty.Title));
        assertNotNull(srcAttr);
        verifyModuleCopy(mX, null, mXCopy, "Copy of " + srcAttr.getAttrValue(), null); 
        assertEquals("The copied Module was initialised with the suppplied asset folder override.", assetFolderUrl, mXCopy.getAssetFolder());
        
        // Verify folder target usage
        queryArtifactsInFolder(targetFolderUrl);
        viewExec.assertGridRowCountEquals(1);
        viewExec.assertGridRowUriEquals(mXCopy.getUrl(), 1, "R1");
        
        // Verify asset folder usage 
        queryArtifactsInFolder(mXCopy.getAssetFolder()); 
        // The default policy is duplicateAll, so all five Layout1 artifacts appear in the override
        // folder.
        viewExec.assertGridRowCountEquals(5);
        viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(1).getBoundArtifact(), 1, "R1");
        viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(2).getBoundArtifact(), 2, "R1");
        viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(3).getBoundArtifact(), 3, "R1");
        viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(4).getBoundArtifact(), 4, "R1");
        viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(5).getBoundArtifact(), 5, "R1");
        
        assertRowCountOnCopiedModuleView(mXCopy, 5); // check the row count on a default view (ensure copy happened for correct toc etc)
        
    }
    
    public void testCopyModuleWithDefaultPolicyAndTitlerOverride() throws Exception {
        Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
        mX = modules.getModule(mX.getUrl(), mX.getId());
        getStructureAndSetAsRoot(mX);
        
        String targetFolderUrl = createFolder(null, "Target1", m.getProject(1));
        String titleOverride = "TITLE OVERRIDE";
        // The fourth argument is the title override. It replaces the "Copy of " prefix rule.
        String copiedModuleUrl = modules.executeCopyPolicy(mX.getCopyPolicy(), targetFolderUrl, null, titleOverride, m.getProject(1), false, new StatusCodeExpectation(202));
        Module mXCopy = modules.getModule(copiedModuleUrl, null);
        getStructureAndSetAsRoot(mXCopy);
        
        // Verify the module title is overriden for the copy
        verifyModuleCopy(mX, null, mXCopy, titleOverride, null); 
        
        assertRowCountOnCopiedModuleView(mXCopy, 5); // check the row count on a default view (ensure copy happened for correct toc etc)
    }
    
    public void testCopyModuleWithServerGeneratedTitles() throws Exception {
        // SETUP - Need a RRM module with an artifact with a title that needs to be generated on copy
        String project = m.getProject(1);
        String moduleId = m.getNextModuleId();
        
        Module mX 		= modelGenerator.createModuleObject();
        Binding b1 = modules.buildBinding(project, moduleId, "r0", "artifact title", "desc");
        // The empty title on this second binding is the case the copy has to fill in.
        Binding b2 = modules.buildBinding(project, moduleId, "r1", "", "desc");
        mX.addChild(b1);
        mX.addChild(b2);
        modules.createModuleInTestModel(project, moduleId, mX);
        getStructureAndSetAsRoot(mX);
        
        // TEST - Copy the module and tell the API to use the server to generate the copy titles for the module copy
        ModuleCopyPolicy copyPolicy = mX.getCopyPolicy();
        String copiedModuleUrl = modules.executeCopyPolicy(copyPolicy, m.getFolder(1), null, "title", project, 
        		false, new StatusCodeExpectation(202));
        Module mXCopy = modules.getModule(copiedModuleUrl, null);
        getStructureAndSetAsRoot(mXCopy);
        
        // VERIFY - The module has an RRM title and the untitled artifact has been copied with the title used in the structure section
        verifyModuleCopy(mX, null, mXCopy, "title", null);
        // There are two rows, one for each binding created above.
        assertRowCountOnCopiedModuleView(mXCopy, 2);
    }

    public void testModuleCopyWithStoredFilterCopyPolicy() throws Exception{
        
        viewExec.setReuseEnabled(true);
        viewExec.setFetchLargeEnabled(false);
        viewExec.setFullObjectEnabled(false);

        Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId(), null, true);
        // This ETag comes from the create call and must still be current when the PUT below runs.
        String mX_etag = modules.getETag();

        // The expectations below rely on bookOrder 3 being the only Layout1 artifact with DaysWork
        // = 3. That artifact is the one the copy duplicates; all others are reused.
        String REUSE_FILTER_URL = viewPersist.createPublicView(STORED_REUSE_FILTER_RQL(), "Re-use Filter", mX);
        
        // Update URLs on the copy policy
        ModuleCopyPolicy storedFilterCopyPolicy = new ModuleCopyPolicy(new URL(mX.getUrl()), new URL(REUSE_FILTER_URL));
        mX.setCopyPolicy(storedFilterCopyPolicy);
        modules.removeSystemAttributes(m.getProject(1), mX); 

        modules.putModule(mX, mX_etag);
        mX = modules.getModule(mX.getUrl(), mX.getId());
        getStructureAndSetAsRoot(mX);

        // Verify the CopyPolicy Rule
        storedFilterCopyPolicy = mX.getCopyPolicy();
        assertEquals("Stored Filter URL was persisted correctly.", REUSE_FILTER_URL, storedFilterCopyPolicy.getReuseOnCopyFilterURL().toExternalForm());
        
        String targetFolderUrl = createFolder(null,  "Target1", m.getProject(1));
        String copiedModuleUrl = modules.executeCopyPolicy(storedFilterCopyPolicy, targetFolderUrl, null, null, m.getProject(1), false, new StatusCodeExpectation(202));
        Module mXCopy = modules.getModule(copiedModuleUrl, null);
        
        getStructureAndSetAsRoot(mXCopy);
        
        // Populate the momento-copy metadata before using it in the verify in the next step:
        List<String> expectedDuplicateUrls = new ArrayList<String>();     // filter in core tells us which artifacts to expect to duplicate
        // The binding URL is recorded, not its bound artifact URL.
        expectedDuplicateUrls.add(mX.getRoot().findByBookOrder(3).getUrl());
        // The expected duplicates are added to mX's policy before verifyModuleCopy, which checks
        // the copy against them.
        mX.getCopyPolicy().addDuplicatedArtifacts(expectedDuplicateUrls);
        // Now we can verify the copy has all the correct metadata which also means exists statements are correct:
        Attribute srcAttr = mX.getAttributeIfExists(m.getAttrDef(ArtifactProperty.Title));
        assertNotNull(srcAttr);
        verifyModuleCopy(mX, null, mXCopy, "Copy of " + srcAttr.getAttrValue(), null);  // same as expectedDuplicateUrls
        
        // Verify folder target usage
        queryArtifactsInFolder(targetFolderUrl);
        viewExec.assertGridRowUriEquals(mXCopy.getUrl(), 1, "R1");
        viewExec.assertGridRowCountEquals(1);
        
        // Verify asset folder usage 
        queryArtifactsInFolder(mXCopy.getAssetFolder()); 
        viewExec.assertGridRowCountEquals(1);
        viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(3).getBoundArtifact(), 1, "R1");
        
        assertRowCountOnCopiedModuleView(mXCopy, 5); // check the row count on a default view (ensure copy happened for correct toc etc)
    }
	
    public void testModuleCopyWithCoreStoredFilterCopyPolicy_FilterWhereNoModuleExists() throws Exception{
        
        viewExec.setReuseEnabled(true);
        viewExec.setFetchLargeEnabled(false);
        viewExec.setFullObjectEnabled(false);

        Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId(), null, true);
        String mX_etag = modules.getETag();

        // This view has no associated module, and its query also requires R1 to lack the module
        // property. The expected outcome is still only bookOrder 3 duplicated.
        String REUSE_FILTER_URL = viewPersist.createPublicView(STORED_REUSE_FILTER_RQL_NOT_EXISTS_MODULE(), "Core Filter Not Exists Module", new Module[0]);
        
        // Update URLs on the copy policy
        ModuleCopyPolicy storedFilterCopyPolicy = new ModuleCopyPolicy(new URL(mX.getUrl()), new URL(REUSE_FILTER_URL));
        mX.setCopyPolicy(storedFilterCopyPolicy);
        modules.removeSystemAttributes(m.getProject(1), mX); 

        modules.putModule(mX, mX_etag);
        mX = modules.getModule(mX.getUrl(), mX.getId());
        getStructureAndSetAsRoot(mX);

        // Verify the CopyPolicy Rule
        storedFilterCopyPolicy = mX.getCopyPolicy();
        assertEquals("Stored Filter URL was persisted correctly.", REUSE_FILTER_URL, storedFilterCopyPolicy.getReuseOnCopyFilterURL().toExternalForm());
        
        String targetFolderUrl = createFolder(null,  "Target1", m.getProject(1));
        String copiedModuleUrl = modules.executeCopyPolicy(storedFilterCopyPolicy, targetFolderUrl, null, null, m.getProject(1), false, new StatusCodeExpectation(202));
        Module mXCopy = modules.getModule(copiedModuleUrl, null);
        
        getStructureAndSetAsRoot(mXCopy);
        
        // Populate the momento-copy metadata before using it in the verify in the next step:
        List<String> expectedDuplicateUrls = new ArrayList<String>();     // filter in core tells us which artifacts to expect to duplicate
        expectedDuplicateUrls.add(mX.getRoot().findByBookOrder(3).getUrl());
        mX.getCopyPolicy().addDuplicatedArtifacts(expectedDuplicateUrls);
        // Now we can verify the copy has all the correct metadata which also means exists statements are correct:
        Attribute srcAttr = mX.getAttributeIfExists(m.getAttrDef(ArtifactProperty.Title));
        assertNotNull(srcAttr);
        verifyModuleCopy(mX, null, mXCopy, "Copy of " + srcAttr.getAttrValue(), null);  // same as expectedDuplicateUrls
        
        // Verify folder target usage
        queryArtifactsInFolder(targetFolderUrl);
        viewExec.assertGridRowUriEquals(mXCopy.getUrl(), 1, "R1");
        viewExec.assertGridRowCountEquals(1);
        
        // Verify asset folder usage 
        queryArtifactsInFolder(mXCopy.getAssetFolder()); 
        viewExec.assertGridRowCountEquals(1);
        viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(3).getBoundArtifact(), 1, "R1");
        
        assertRowCountOnCopiedModuleView(mXCopy, 5); // check the row count on a default view (ensure copy happened for correct toc etc)
    }

    public void testCopyModuleWithEmbeddedFilterPolicy() throws Exception{

        Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId(), null, true);
        String mX_etag = modules.getETag();
        
        GridView embeddedView = buildGridView(null, EMBEDDED_REUSE_FILTER_RQL_1(), null);
        
        // The filter is stored inline as the view's RDF/XML instead of a URL. That is why the
        // assertion below reads the RQL side of the policy.
        ModuleCopyPolicy embeddedFilterCopyPolicy = new ModuleCopyPolicy(new URL(mX.getUrl()), embeddedView.toRdfXml());
        mX.setCopyPolicy(embeddedFilterCopyPolicy);
        modules.removeSystemAttributes(m.getProject(1), mX); 

        modules.putModule(mX, mX_etag);
        mX = modules.getModule(mX.getUrl(), mX.getId());
        getStructureAndSetAsRoot(mX);

        // Verify the CopyPolicy Rule
        embeddedFilterCopyPolicy = mX.getCopyPolicy();
        // This is an exact string comparison with a fresh toRdfXml call, so the serialisation of
        // the embedded view must be the same on both calls.
        assertEquals("Stored Filter URL was persisted correctly.", embeddedView.toRdfXml(), embeddedFilterCopyPolicy.getReuseOnCopyFilterRQL());
        
        String targetFolderUrl = createFolder(null,  "Target1", m.getProject(1));
        String copiedModuleUrl = modules.executeCopyPolicy(embeddedFilterCopyPolicy, targetFolderUrl, null, null, m.getProject(1), false, new StatusCodeExpectation(202));
        Module mXCopy = modules.getModule(copiedModuleUrl, null);
        
        getStructureAndSetAsRoot(mXCopy);
        
        // Populate the momento-copy metadata before using it in the verify in the next step:
        List<String> expectedDuplicateUrls = new ArrayList<String>();     // filter in core tells us which artifacts to expect to duplicate
        // The embedded filter selects DaysWork = 2, which the expectations tie to the artifact at
        // bookOrder 2.
        expectedDuplicateUrls.add(mX.getRoot().findByBookOrder(2).getUrl());
        mX.getCopyPolicy().addDuplicatedArtifacts(expectedDuplicateUrls);
        // Now we can verify the copy has all the correct metadata which also means exists statements are correct:
        Attribute srcAttr = mX.getAttributeIfExists(m.getAttrDef(ArtifactProperty.Title));
        assertNotNull(srcAttr);
        verifyModuleCopy(mX, null, mXCopy, "Copy of " + srcAttr.getAttrValue(), null);  // same as expectedDuplicateUrls
        
        // Verify folder target usage
        queryArtifactsInFolder(targetFolderUrl);
        viewExec.assertGridRowUriEquals(mXCopy.getUrl(), 1, "R1");
        viewExec.assertGridRowCountEquals(1);
        
        // Verify asset folder usage 
        queryArtifactsInFolder(mXCopy.getAssetFolder()); 
        viewExec.assertGridRowCountEquals(1);
        viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(2).getBoundArtifact(), 1, "R1");
        
        assertRowCountOnCopiedModuleView(mXCopy, 5); // check the row count on a default view (ensure copy happened for correct toc etc)
        
    }

    public void testCopyModuleWithReuseHeadersPolicyAndCopyLinksEnabled_ArtifactPage2_LinkCreateBatchSize3() throws Exception{
        // Five bindings paged by 2 gives pages of 2, 2 and 1. A link batch of 3 then does not line
        // up with the page boundaries either.
        testCopyModuleWithReuseHeadersPolicyAndCopyLinksEnabled_Internal(2, 3);
    }

    public void testCopyModuleWithReuseHeadersPolicyAndCopyLinksEnabled_ArtifactPage3_LinkCreateBatchSize2() throws Exception{
        // Five bindings paged by 3 gives pages of 3 and 2. A link batch of 2 splits each page
        // unevenly.
        testCopyModuleWithReuseHeadersPolicyAndCopyLinksEnabled_Internal(3, 2);
    }
    
    /**
     * Views associated with the source module stay associated with it and not with the copy:
     * 2 public
     * 2 private
     * 1 module private
     */
    public void testCopyAssociatedModuleViews() throws Exception{

        viewExec.setReuseEnabled(true);
        viewExec.setFetchLargeEnabled(true);
        viewExec.setFullObjectEnabled(false);

        String moduleSourceFolderUrl = createFolder(null,  "moduleSource", m.getProject(1));
        // The views are attached to a fresh copy returned by copyModule rather than to the module
        // it was copied from.
        Module MS = copyModule(m.getModule(1),moduleSourceFolderUrl);
        
        final String PUBLIC_VIEW_1 = viewPersist.createPublicView(ModuleAssociatedViewsTest.STANDARD_ROW_QUERY_WITH_TITLE, "Public View 1", MS);
        final String PUBLIC_VIEW_2 = viewPersist.createPublicView(ModuleAssociatedViewsTest.STANDARD_ROW_QUERY_WITH_TITLE, "Public View 2", MS);
        final String PRIVATE_VIEW_1 = viewPersist.createPrivateView(ModuleAssociatedViewsTest.STANDARD_ROW_QUERY_WITH_TITLE, "Private View 1", MS);
        final String PRIVATE_VIEW_2 = viewPersist.createPrivateView(ModuleAssociatedViewsTest.STANDARD_ROW_QUERY_WITH_TITLE, "Private View 2", MS);
        final String MODULE_PRIVATE_VIEW_1 = viewPersist.createModulePrivateView(ModuleAssociatedViewsTest.STANDARD_ROW_QUERY_WITH_TITLE, "Module Private View", MS);
        
        ModuleCopyPolicy copyPolicy = MS.getCopyPolicy();

        String moduleCopyTargetFolderUrl = createFolder(null,  "ModuleCopyTarget", m.getProject(1));
        String targetModuleUrl = modules.executeCopyPolicy(copyPolicy, moduleCopyTargetFolderUrl, null, null, m.getProject(1), false, new StatusCodeExpectation(202));

        // verify the views stay linked to the source module and not to the copied module
        assertViewModuleAssociations(PUBLIC_VIEW_1, MS.getUrl());
        // The copy must not inherit any of the source module's view associations.
        assertViewModuleAssociations(true, PUBLIC_VIEW_1, targetModuleUrl);

        assertViewModuleAssociations(PUBLIC_VIEW_2, MS.getUrl());
        assertViewModuleAssociations(true, PUBLIC_VIEW_2, targetModuleUrl);

        assertViewModuleAssociations(PRIVATE_VIEW_1, MS.getUrl());
        assertViewModuleAssociations(true, PRIVATE_VIEW_1, targetModuleUrl);

        assertViewModuleAssociations(PRIVATE_VIEW_2, MS.getUrl());
        assertViewModuleAssociations(true, PRIVATE_VIEW_2, targetModuleUrl);

        // The module-private view is only checked for not being associated with the copy. Its
        // association with the source module is not asserted here.
        assertViewModuleAssociations(true, MODULE_PRIVATE_VIEW_1, targetModuleUrl);
    }
	

    /*
     * VERIFY that the view is indeed associated with the passed in modules
     */
    private void assertViewModuleAssociations(String viewUrl, String...expectedAssociatedModules) throws Exception {
        assertViewModuleAssociations(false, viewUrl, expectedAssociatedModules);
    }
    /*
     * VERIFY that the view is (or, with testExclusion, is NOT) associated with the passed in modules
     */
    private void assertViewModuleAssociations(boolean testExclusion, String viewUrl, String...expectedAssociatedModules) throws Exception {
        GridView view = modules.getView(viewUrl, new StatusCodeExpectation(200), new ResponseHeaderExpectation("Content-Type", HttpContentTypes.RdfXml.getMimeType()));
        // The size check applies in both modes. In exclusion mode with one URL, the view must have
        // exactly one associated module, and that module must not be the URL given.
        assertEquals(expectedAssociatedModules.length, view.getAssociatedModules().size());
        
        for(int i = 0 ; i < expectedAssociatedModules.length ; i++){
            if (!testExclusion){
                assertTrue(view.getAssociatedModules().contains(expectedAssociatedModules[i]));
            }else{
                assertFalse(view.getAssociatedModules().contains(expectedAssociatedModules[i]));
            }
        }
    }

    /*********************************************************************************************************
     * ================================= INTERNAL/PRIVATE methods ======================================== * 
     *********************************************************************************************************/
    private void testCopyModuleWithReuseHeadersPolicyAndCopyLinksEnabled_Internal(Integer linkCopyArtifactPageSize, Integer linkCreationBatchSize) throws Exception, MalformedURLException{
        // Shared body for the page and batch size variants. It uses the same setup and checks as
        // the reuse-headings link test, minus the module-level links.
        Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
        mX = modules.getModule(mX.getUrl(), mX.getId());
        String mX_etag = modules.getETag();
        
        // Update URLs on the copy policy
        ModuleCopyPolicy storedFilterCopyPolicy = new ModuleCopyPolicy(new URL(mX.getUrl()), new URL(RRMCopy.reuseHeadings.getURI()));
        mX.setCopyPolicy(storedFilterCopyPolicy);
        modules.removeSystemAttributes(m.getProject(1), mX); 

        modules.putModule(mX, mX_etag);
        mX = modules.getModule(mX.getUrl(), mX.getId());
        getStructureAndSetAsRoot(mX);
        // set headings
        setBindingAsHeader(mX.getStructure().findByBookOrder(1));
        setBindingAsHeader(mX.getStructure().findByBookOrder(3));
        setBindingAsHeader(mX.getStructure().findByBookOrder(5));
        getStructureAndSetAsRoot(mX);
        
        // Create links between bindings - binding to other source and target.
        createLinksForBindingsIn(mX, true, 1,2,3,4,5);  
        createLinksForBindingsIn(mX, false, 1,2,3,4,5);  
        
        // Create links on artifacts - artifact to other source and target 
        createLinksOnCoreArtifacts(mX, true, 2,4);
        createLinksOnCoreArtifacts(mX, false, 2,4);

        String targetFolderUrl = createFolder(null, "Target1", m.getProject(1));
        
        // Execute the module copy policy with the given link page and batch sizes
        ModuleCopyPolicy copyPolicy = mX.getCopyPolicy();
        // The link copy page size and link creation batch size are passed through to the copy
        // request.
        String copiedModuleUrl = modules.executeCopyPolicy(copyPolicy, targetFolderUrl, null, null, m.getProject(1), true, linkCopyArtifactPageSize, linkCreationBatchSize, new StatusCodeExpectation(202));
        Module mXCopy = modules.getModule(copiedModuleUrl, null);
        getStructureAndSetAsRoot(mXCopy);
        
        // Verify module has momento-copy() metadata
        Attribute srcAttr = mX.getAttributeIfExists(m.getAttrDef(ArtifactProperty.Title));
        assertNotNull(srcAttr);
        verifyModuleCopy(mX, null, mXCopy, "Copy of " + srcAttr.getAttrValue(), null);
        
        // Verify folder target usage
        queryArtifactsInFolder(targetFolderUrl);
        viewExec.assertGridRowCountEquals(1);
        viewExec.assertGridRowUriEquals(mXCopy.getUrl(), 1, "R1");
        
        // Verify asset folder usage (should contain R2 and R4)
        queryArtifactsInFolder(mXCopy.getAssetFolder()); 
        
        viewExec.assertGridRowCountEquals(2);
        viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(2).getBoundArtifact(), 1, "R1");
        viewExec.assertGridRowUriEquals(mXCopy.getRoot().findByBookOrder(4).getBoundArtifact(), 2, "R1");
        
        // Verify links between bindings in copied module
        assertCopiedLinksForBindingsIn(mXCopy);
        
        // Verify link #1
        modules.assertLink("http://R2/target", mXCopy.getStructure().findByBookOrder(2).getBoundArtifact(), true, 1);
        modules.assertLink("http://R2/source", mXCopy.getStructure().findByBookOrder(2).getBoundArtifact(), false, 1);
        
        // Verify link #2
        modules.assertLink("http://R4/target", mXCopy.getStructure().findByBookOrder(4).getBoundArtifact(), true, 1);
        modules.assertLink("http://R4/source", mXCopy.getStructure().findByBookOrder(4).getBoundArtifact(), false, 1);
        
        assertRowCountOnCopiedModuleView(mXCopy, 5); // check the row count on a default view (ensure copy happened for correct toc etc)
        
    }

    /**
     * Copies MS with its own policy into the given folder, with no overrides and no link copying.
     * Returns the copy with its structure loaded as root.
     */
    private Module copyModule(Module MS, String targetFolderUrl) throws Exception {
        
        String copiedModuleUrl = modules.executeCopyPolicy(MS.getCopyPolicy(), targetFolderUrl, null, null, m.getProject(1), false, new StatusCodeExpectation(202));
        Module MT = modules.getModule(copiedModuleUrl, m.getNextModuleId(), new StatusCodeExpectation(200)); 
        getStructureAndSetAsRoot(MT);

        return MT;
    }

    /**
     * Each of the five copied bindings must carry exactly one link to its target URL and one to
     * its source URL.
     */
    private void assertCopiedLinksForBindingsIn(Module targetModule) throws Exception {
        for (int i = 1; i <= 5; i++) {
            String bindingUrl = targetModule.getStructure().findByBookOrder(i).getUrl();
            String otherTargetUrl = "http://mX_R" + i +"/target";
            String otherSourceUrl = "http://mX_R" + i +"/source";
            modules.assertLink(otherTargetUrl, bindingUrl, true, 1);
            modules.assertLink(otherSourceUrl, bindingUrl, false, 1);
        }
    }
}
