/*
 * Exercises the report/ETL publishing feeds of a requirements server by fetching every page of the
 * resource and link-type feeds, either in full or filtered by a modified-since time.
 * PublishFixture builds the feed URLs and pages through the results, while helpers inherited from
 * the base test case create, update and delete artifacts. The mutating tests change data, sleep
 * through thinkPlus so the ETL can catch up, then read the feed back. The core-update test asserts
 * that editing a module core also reports each binding that uses it.
 */
package com.ibm.rdm.client.api.tests.publish;

import com.google.common.collect.Sets;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.Project;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.tests.RequirementServiceTest;
import com.ibm.rdm.client.api.tests.fixture.IOperationsFixture;
import com.ibm.rdm.client.api.tests.fixture.OperationsFixture;
import com.ibm.rdm.client.api.tests.modules.CoreUpdateEffectsOnBindingsTest;
import com.ibm.rdm.client.api.tests.process.WriteAccessTestCase;
import com.ibm.rdm.client.api.tests.util.ProjectTypeSystemBuilder;
import com.ibm.rdm.client.api.tests.util.TestProjectTypeSystem;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.types.ObjectType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * Tests for the REportS/ETL APIs
 */
public class PublishETLTests extends ReportTestCase
{
	/**
	 * Shared by every test for building feed URLs, reading pages and resolving the project and its
	 * configuration.
	 */
	private final PublishFixture __publish = new PublishFixture( this );
	private String projectUrl = null;
	/**
	 * Set at the start of setUp, so the modified-since tests cover whatever changed from that
	 * test's own setup onward.
	 */
	private Date start = null;
	
    @Override
    protected void setUp() throws Exception
    {
    	start = Calendar.getInstance().getTime();
    	// Set before super.setUp() so the flag is already false when the base setup runs; the
    	// project is instead found or created through the fixture on the next line.
    	shouldCreateProjectArea  = false;
    	super.setUp();
    	projectUrl = __publish.getJKEProjectCreateIfNotPresent();
    }
    
	public Project getProjectPojo()
	{
		return null;
	}
    
    public void testGetAllLinkTypesPages() throws Exception 
    {
		System.out.println("ETL: Getting link types pages...");
		// Makes no assertion of its own, so the test only fails if retrieveAllPages throws or
		// asserts.
		__publish.retrieveAllPages( __publish.getPublishLinkTypesETLUrl() );
    }
    
    public void testGetAllResourcesPages() throws Exception 
    {
		System.out.println("ETL: Getting resources pages...");
		// Passing null instead of start is the only difference from testGetModifiedResourcesPages.
		__publish.retrieveAllPages( __publish.getPublishResourcesETLUrl( null ) );
    }
    
    public void testGetNoLinksResourcesPages() throws Exception 
    {
		System.out.println("ETL: Getting resources pages without link info...");
		__publish.retrieveAllPages( __publish.getPublishResourcesNoLinksETLUrl( null, false ) );
    }
    
    public void testGetLinksOnlyResourcesPages() throws Exception 
    {
		System.out.println("ETL: Getting link info for resources pages...");
		__publish.retrieveAllPages( __publish.getPublishResourcesLinksOnlyETLUrl( null ) );
    }
    
    
    //
    // Modified Since approach
    //
    
    public void testGetModifiedResourcesPages() throws Exception 
    {
		System.out.println( "ETL: Getting resources pages modified since " + start );
		// start comes from setUp, so this window holds only what changed during this test's setup
		// and body.
		__publish.retrieveAllPages( __publish.getPublishResourcesETLUrl( start ) );
    }
    
    public void testGetModifiedNoLinksResourcesPages() throws Exception 
    {
		System.out.println( "ETL: Getting resources pages (without link info) modified since " + start );
		__publish.retrieveAllPages( __publish.getPublishResourcesNoLinksETLUrl( start, false ) );
    }
    
    public void testGetModifiedLinksOnlyResourcesPages() throws Exception 
    {
		System.out.println( "ETL: Getting resources pages (link info only) modified since " + start );
		__publish.retrieveAllPages( __publish.getPublishResourcesLinksOnlyETLUrl( start ) );
    }
    
    
    //
    // Deleted resources and links tests for ETL
    //
    

    public void testGetDeletedResourcesForETL() throws Exception {


    	//create
    	final int numReqs = 110;

    	System.out.println( "ETL: Creating " + numReqs + " requirements " );
    	// Keeps the returned locations because the deletion loop below needs them.
    	List<String> locations = createRequirements( numReqs, null, projectUrl );

    	// Waits ten seconds so the creations reach the ETL data before anything is deleted.
    	thinkPlus( 10000L ); //make sure the ETL is consistent

    	//delete all created resources

    	System.out.println( "ETL: Deleting the newly created requirements" );
    	for ( String location : locations ) 
    	{
    		deleteResource( location );
    	}

    	// Waits longer after the deletions so they can show up in the modified-since feed read
    	// next.
    	thinkPlus( 15000L ); //make sure the ETL is consistent

    	//retrieve all deleted resources

    	__publish.retrieveAllPages( __publish.getPublishResourcesETLUrl( start ) );
    }

    public void testGetDeletedResourceLinksForETLDefaultConfig() throws Exception 
    {
    	doTestGetDeletedResourceLinksForETL();
    }
    
    
    public void testGetDeletedResourceLinksForETL() throws Exception 
    {
    	// Enables configuration use before running the same scenario that the default-config test
    	// runs without it.
    	__publish.enableConfigurationUseForTests();
    	doTestGetDeletedResourceLinksForETL();
    }
    
    /**
     * Checks that updating a core also reports its bindings among the changed resources.
     */
    public void testUpdatedCoreReturnsItsBindingsAsWell() throws Exception 
    {
    	String configurationUrl = getCurrentConfiguration();
    	// The configuration and project context set here are used when the core model is read
    	// back.
    	RestMethodObject rmo = new RestMethodObject( configurationUrl);
    	rmo.setResourceContext( projectUrl );

    	// Supplies the type information that removeSystemPropertiesInOrderToUpdate needs further
    	// down.
    	TestProjectTypeSystem tTypeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem( repository, projectUrl, configurationUrl );
    	
      	// A throwaway WriteAccessTestCase is created only to look up the project's module type.
      	final ObjectType moduleType = new WriteAccessTestCase( "helper").getModuleType( projectUrl );
     	IOperationsFixture opFixture = new OperationsFixture( this);
     	
    	CoreUpdateEffectsOnBindingsTest.ModuleHelper moduleHelper = new CoreUpdateEffectsOnBindingsTest.ModuleHelper( "ModuleHelper");
    	moduleHelper.init( projectUrl, "JKE", configurationUrl );
    	
    	// The project slug narrows the ETL query to this project.
    	String projectUUID = PublishFixture.getSlug(projectUrl); 
		//create 1 core 1 binding
		String  folder = "Modules_" + Calendar.getInstance().getTimeInMillis();
		String folderLocation = createFolder( null, folder, projectUrl );
		String  name = "M1_" + Calendar.getInstance().getTimeInMillis();
		String	moduleUrl = opFixture.createModule( repository, projectUrl, configurationUrl, folderLocation, moduleType, name );
		Module module = opFixture.getModule( moduleUrl, repository, configurationUrl );
		thinkPlus( 2000L );
		String bindingUrl = moduleHelper.createBinding( configurationUrl, module, module.getStructure().getUrl(), null, false);
		// Taken after the module and binding exist, with pauses on both sides, so that only the
		// later core edit falls inside the window.
		Date modifiedSince = Calendar.getInstance().getTime();
	 	thinkPlus( 2000L );
    	String coreUrl = __publish.getCore( bindingUrl, configurationUrl );

    	//edit the core binding-impacting content
    	Model coreModel = BaseJenaServiceClient.getModel( coreUrl, repository, rmo);
    	// Strips system-managed properties from the fetched model so the full model can be sent
    	// back as an update.
    	coreModel = RequirementServiceTest.removeSystemPropertiesInOrderToUpdate(coreModel,coreUrl,tTypeSystem);
		Resource core = coreModel.getResource( coreUrl );
		core.addProperty( DCTerms.description, "core description");
		updateResource( coreUrl, RRMRequirements.serializeModelToString( coreModel), HttpContentTypes.RdfXml.getMimeType() );


    	//ensure that the ETL results give 2 artifacts - the core, and the module binding

    	thinkPlus( 2000L );
    	// Only the first page is checked, so both expected artifacts must fit on it.
    	List<Document> delta = __publish.retrieveAllPages( __publish.getPublishResourcesETLUrl( modifiedSince, projectUUID, false ) );
    	List<ReportResource> artifacts = __publish.getPageArtifacts( delta.get( 0 ));
		assertEquals("Expected 2 artifacts: modified core + affected binding", 2, artifacts.size());
		// Accepts the core and the binding in either order.
		assertTrue("Expected the returned urls to match the core and the binding", 
				(artifacts.get( 0 ).getUrl().equals( coreUrl ) && artifacts.get( 1 ).getUrl().equals( bindingUrl ))
				|| 
				(artifacts.get( 0 ).getUrl().equals( bindingUrl ) && artifacts.get( 1 ).getUrl().equals( coreUrl ))
				);
		
		//link another binding
		name = "M2_" + Calendar.getInstance().getTimeInMillis();
		String module2Url = opFixture.createModule( repository, projectUrl, configurationUrl, folderLocation, moduleType, name );
		Module module2 = opFixture.getModule( module2Url, repository, configurationUrl );
		// Attaches module2 to the existing core, so the core now has two bindings.
		String binding2Url = moduleHelper.addBinding( getCurrentConfiguration(), module2, coreUrl, module2.getStructure().getUrl(), null);
		thinkPlus( 2000L );
		// Resets the window so the first edit is not reported again.
		modifiedSince = Calendar.getInstance().getTime();

		//edit the core binding-impacting content
	 	thinkPlus( 2000L );
    	// Reuses the model from the first edit; removeAll replaces the description instead of
    	// adding a second value.
    	core.removeAll( DCTerms.description );
		core.addProperty( DCTerms.description, "core description modified again");
		updateResource( coreUrl, RRMRequirements.serializeModelToString( coreModel), HttpContentTypes.RdfXml.getMimeType() );


    	//ensure that the ETL results give 3 artifacts - the core, and 2 module bindings
		thinkPlus( 2000L );
    	delta = __publish.retrieveAllPages( __publish.getPublishResourcesETLUrl( modifiedSince, projectUUID, false ) );
    	artifacts = __publish.getPageArtifacts( delta.get( 0 ));
		assertEquals("Expected 3 artifacts: modified core + 2 affected bindings", 3, artifacts.size());
		// The size check has already asserted three entries, so an empty set after removing each
		// returned URL means each expected URL was returned exactly once. A duplicate URL would
		// leave one expected URL in the set.
		Set<String> expected = Sets.newHashSet();
		expected.add( coreUrl );
		expected.add( bindingUrl );
		expected.add( binding2Url );
		expected.remove( artifacts.get( 0 ).getUrl() );
		expected.remove( artifacts.get( 1 ).getUrl() );
		expected.remove( artifacts.get( 2 ).getUrl() );
		assertTrue("Expected the 3 artifacts to match the core and the 2 bindings", expected.isEmpty() );
    }

    private void doTestGetDeletedResourceLinksForETL() throws Exception 
    {
    	// With 220 requirements, the chain below creates 219 links.
    	final int numReqs = 220;


    	System.out.println( "ETL: Creating " + numReqs + " requirements");
    	List<String> locations = createRequirements( numReqs, null, projectUrl );

    	// Taken after the requirements are created, so the window covers the link creation and
    	// deletion that follow.
    	final Date modifiedSince = Calendar.getInstance().getTime();

    	thinkPlus( 10000L ); //make sure the ETL is consistent

    	// 120 is only the starting capacity; the list grows to hold all 219 links.
    	List<String> links = new ArrayList<String>( 120 );

    	String linkType = getSameAsTypeUrl( "http://www.ibm.com/xmlns/rdm/types/Link", projectUrl );

    	System.out.println( "ETL: Linking the new requirements" );
    	for ( int i = 0; i < locations.size(); i++ ) 
    	{
    		// Skips the last requirement, so each requirement links to the next one and the links
    		// form a single chain.
    		if ( i < locations.size() - 1 ) 
    		{
    			String source = locations.get( i );
    			String target = locations.get( i+1 );

    			String link = ResourcesTest.createLink( linkType, source, target, repository, projectUrl, true, __publish.getTestConfiguration() );
    			System.out.println( "Link " + i + " created: " + link );
    			links.add( link );
    		}
    	}

    	// Waits so the new links reach the ETL data before they are deleted.
    	thinkPlus( 15000L ); //make sure the ETL is consistent

    	System.out.println( "Deleting the new links...");
    	for ( String link : links ) 
    	{
    		deleteResource( link, projectUrl );
    	}

    	// Waits again so the deletions are visible before every page is read with link validation
    	// turned on.
    	thinkPlus( 15000L ); //make sure the ETL is consistent

    	//check that the retrieved resource pages do not misbehave

    	__publish.retrieveAllPagesWithLinkValidation( __publish.getPublishResourcesETLUrl( modifiedSince ), true );
    }

}
