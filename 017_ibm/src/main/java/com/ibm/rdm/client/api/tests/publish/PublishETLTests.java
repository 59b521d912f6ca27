/*
 * Exercises the publish ETL feed by building feed URLs with the PublishFixture and paging through
 * every result with retrieveAllPages. Some tests first create and then delete requirements or
 * links, so that the feed has changes to report after a recorded time. setUp records that time
 * before the inherited setup runs. The core/binding test is the only one that asserts on feed
 * content: it checks that updating a module core also reports every binding of that core.
 * thinkPlus calls sit between each write phase and the following feed read.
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

public class PublishETLTests extends ReportTestCase {
  
  /**
   * Fixture that supplies the project, the feed URLs and page retrieval; it is built with this
   * test case as its argument.
   */
  private final PublishFixture __publish = new PublishFixture(this);

  private String projectUrl = null;
  private Date start = null;
  
  @Override
  protected void setUp() throws Exception {
    // Taken before super.setUp(), so anything created during setup is newer than start and falls
    // inside the "modified since start" queries.
    start = Calendar.getInstance().getTime();
    // Assigned before super.setUp() runs so that the inherited setup sees it; the project comes
    // from the fixture on the next lines instead.
    shouldCreateProjectArea = false;
    super.setUp();
    
    // projectUrl is shared by every test below as the target for requirements, folders and
    // modules.
    projectUrl = __publish.getJKEProjectCreateIfNotPresent();
  }

  public Project getProjectPojo() {
    return null;
  }
  
  public void testGetAllLinkTypesPages() throws Exception {
    System.out.println("ETL: Getting link types pages...");
    // No assertion: the test passes as long as walking all pages completes without throwing.
    __publish.retrieveAllPages(__publish.getPublishLinkTypesETLUrl());
  }
  
  public void testGetAllResourcesPages() throws Exception {
    System.out.println("ETL: Getting resources pages...");
    // A null date is passed, unlike the start-based variants below, which restrict the feed to
    // changes after setUp.
    __publish.retrieveAllPages(__publish.getPublishResourcesETLUrl(null));
  }

  public void testGetNoLinksResourcesPages() throws Exception {
    System.out.println("ETL: Getting resources pages without link info...");
    __publish.retrieveAllPages(__publish.getPublishResourcesNoLinksETLUrl(null, false));
  }

  public void testGetLinksOnlyResourcesPages() throws Exception {
    System.out.println("ETL: Getting link info for resources pages...");
    __publish.retrieveAllPages(__publish.getPublishResourcesLinksOnlyETLUrl(null));
  }


  public void testGetModifiedResourcesPages() throws Exception {
    System.out.println("ETL: Getting resources pages modified since " + start);
    __publish.retrieveAllPages(__publish.getPublishResourcesETLUrl(start));
  }

  public void testGetModifiedNoLinksResourcesPages() throws Exception {
    System.out.println("ETL: Getting resources pages (without link info) modified since " + start);
    __publish.retrieveAllPages(__publish.getPublishResourcesNoLinksETLUrl(start, false));
  }

  public void testGetModifiedLinksOnlyResourcesPages() throws Exception {
    System.out.println("ETL: Getting resources pages (link info only) modified since " + start);
    __publish.retrieveAllPages(__publish.getPublishResourcesLinksOnlyETLUrl(start));
  }

  public void testGetDeletedResourcesForETL() throws Exception {
    
    // 110 requirements are created so that the resulting deletions are likely to span more than
    // one feed page.
    int numReqs = 110;
    
    System.out.println("ETL: Creating " + numReqs + " requirements ");
    List<String> locations = createRequirements(numReqs, null, projectUrl);

    thinkPlus(10*1000);
    
    System.out.println("ETL: Deleting the newly created requirements");
    
    for(String location : locations) {
      deleteResource(location);
    }

    thinkPlus(15*1000);
    
    // Uses start from setUp, so both the creations and the deletions above fall after the
    // since-date.
    __publish.retrieveAllPages(__publish.getPublishResourcesETLUrl(start));
  }

  
  public void testGetDeletedResourceLinksForETLDefaultConfig() throws Exception {
    doTestGetDeletedResourceLinksForETL();
  }
  
  public void testGetDeletedResourceLinksForETL() throws Exception {
    // Enables configuration use before running the same body as the default-configuration test
    // above.
    __publish.enableConfigurationUseForTests();
    
    doTestGetDeletedResourceLinksForETL();
  }
  
  public void testUpdatedCoreReturnsItsBindingsAsWell() throws Exception	{
	  String configurationUrl = getCurrentConfiguration();
	  RestMethodObject rmo = new RestMethodObject(configurationUrl);
	  rmo.setResourceContext(projectUrl);
	  // The type system is needed later to strip system properties from the core model before it
	  // is written back.
	  TestProjectTypeSystem tTypeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, projectUrl, configurationUrl);
	  
	  WriteAccessTestCase waTestCases = new WriteAccessTestCase("helper");
	  ObjectType moduleType = waTestCases.getModuleType(projectUrl);
	  IOperationsFixture opFixture = new OperationsFixture(this);
	  
	  CoreUpdateEffectsOnBindingsTest.ModuleHelper moduleHelper = new CoreUpdateEffectsOnBindingsTest.ModuleHelper("ModuleHelper");
	  moduleHelper.init(projectUrl, "JKE", configurationUrl);
	  
	  String projectUUID = PublishFixture.getSlug(projectUrl);
	  
	  String folder = "Modules_" + Calendar.getInstance().getTimeInMillis();
	  String folderLocation = createFolder(null, folder, projectUrl);
	  
	  String name = "M1_" + Calendar.getInstance().getTimeInMillis();
	  String moduleUrl = opFixture.createModule(repository, projectUrl, configurationUrl, folderLocation, moduleType, name);
	  
	  Module module = opFixture.getModule(moduleUrl, repository, configurationUrl);
	  
	  thinkPlus(2*1000);

	  String bindingUrl = moduleHelper.createBinding(configurationUrl, module, module.getStructure().getUrl(), null, false);
	  
	  // Taken after the binding exists, so the binding appears in the delta only because the core
	  // update affects it, not because it was created.
	  Date modifiedSince = Calendar.getInstance().getTime();
	  
	  thinkPlus(2*1000);

	  String coreUrl = __publish.getCore(bindingUrl, configurationUrl);
	  Model coreModel = BaseJenaServiceClient.getModel(coreUrl, repository, rmo);
	  // System properties are removed so that the PUT of the modified model is accepted.
	  coreModel = RequirementServiceTest.removeSystemPropertiesInOrderToUpdate(coreModel, coreUrl, tTypeSystem);
	  Resource core = coreModel.getResource(coreUrl);
	  core.addProperty(DCTerms.description, "core description");
	  updateResource(coreUrl, RRMRequirements.serializeModelToString(coreModel), HttpContentTypes.RdfXml.getMimeType());
	  
	  thinkPlus(2*1000);

	  List<Document> delta = __publish.retrieveAllPages(__publish.getPublishResourcesETLUrl(modifiedSince, projectUUID, false));
	  // Only the first page is inspected, so all expected artifacts must fit on it.
	  List<ReportResource> artifacts = __publish.getPageArtifacts(delta.get(0));
	  assertEquals("Expected 2 artifacts: modified core + affected binding", 2, artifacts.size());
	  // Accepts the core and the binding in either order.
	  assertTrue("Expected the returned urls to match the core and the binding", ( (artifacts.get(0).getUrl().equals(coreUrl) && artifacts.get(1).getUrl().equals(bindingUrl)) || (artifacts.get(0).getUrl().equals(bindingUrl) && artifacts.get(1).getUrl().equals(coreUrl)) ) );
	  
	  // Create a core with 2 bindings
	  name = "M2_" + Calendar.getInstance().getTimeInMillis();
	  String module2Url = opFixture.createModule(repository, projectUrl, configurationUrl, folderLocation, moduleType, name);
	  Module module2 = opFixture.getModule(module2Url, repository, configurationUrl);
	  // A second binding on the same core means the next core update should surface two bindings.
	  String binding2Url = moduleHelper.addBinding(getCurrentConfiguration(), module2, coreUrl, module2.getStructure().getUrl(), null);
	  
	  thinkPlus(2*1000);
 
	  modifiedSince = Calendar.getInstance().getTime();
	  
	  thinkPlus(2*1000);

	  // Reuses coreModel from the first update; removing the old description first leaves the core
	  // with a single description value.
	  core.removeAll(DCTerms.description);
	  core.addProperty(DCTerms.description, "core description modified again");
	  updateResource(coreUrl, RRMRequirements.serializeModelToString(coreModel), HttpContentTypes.RdfXml.getMimeType());
	  
	  thinkPlus(2*1000);

	  delta = __publish.retrieveAllPages(__publish.getPublishResourcesETLUrl(modifiedSince, projectUUID, false));
	  artifacts = __publish.getPageArtifacts(delta.get(0));
	  assertEquals("Expected 3 artifacts: modified core + 2 affected bindings", 3, artifacts.size());
	  // Removing each returned URL from the three expected ones leaves the set empty only if all
	  // three were returned. For example, if the core appeared twice and binding2 was missing,
	  // binding2 would remain and the test would fail.
	  Set<String> expected = Sets.newHashSet();
	  expected.add(coreUrl);
	  expected.add(bindingUrl);
	  expected.add(binding2Url);
	  expected.remove(artifacts.get(0).getUrl());
	  expected.remove(artifacts.get(1).getUrl());
	  expected.remove(artifacts.get(2).getUrl());
	  assertTrue("Expected the 3 artifacts to match the core and the 2 bindings", expected.isEmpty());
  }
  
  
  private void doTestGetDeletedResourceLinksForETL() throws Exception {
    // 220 requirements are chained into 219 links.
    int numReqs = 220;
    
    System.out.println("ETL: Creating " + numReqs + " requirements");
    List<String> locations = createRequirements(numReqs, null, projectUrl);
    // Taken after the requirements are created, so the later link creations and deletions fall
    // after modifiedSince.
    Date modifiedSince = Calendar.getInstance().getTime();
    
    thinkPlus(10*1000);

    // 120 is only the initial capacity; the list grows to hold all 219 links.
    List<String> links = new ArrayList<String>(120);
    String linkType = getSameAsTypeUrl("http://www.ibm.com/xmlns/rdm/types/Link", projectUrl);
    
    System.out.println("ETL: Linking the new requirements");
    for(int i=0; i<locations.size(); i++) {
      // The last requirement has no successor, so it gets no outgoing link.
      if(i < locations.size() - 1) {
        String source = locations.get(i);
        String target = locations.get(i + 1);        
        // Passes the fixture's test configuration, which the configuration variant of this test
        // enabled beforehand.
        String link = ResourcesTest.createLink(linkType, source, target, repository, projectUrl, true, __publish.getTestConfiguration());
        System.out.println("Link " + i + " created: " + link);
        links.add(link);
      }
    }

    thinkPlus(15*1000);

    System.out.println("Deleting the new links...");
    
    for(String link : links) {
      deleteResource(link, projectUrl);
    }

    thinkPlus(15*1000);
    __publish.retrieveAllPages(__publish.getPublishResourcesETLUrl(modifiedSince));
  }
}
