/*
 * Parses sample ReqIF files from data/reqif/ into a ReqIfPackage through ReqIFFixture, then checks
 * the parsed structure. The checks cover the number of folders under the root folder, the asset
 * folder each specification maps to, and the attribute-definition extensions of system attributes.
 * The duplicated-attribute files must still yield an extension whose sameAs is the ArtifactFormat
 * type URI. setUp creates the fixtures, so it has to run before any test method.
 */
package com.ibm.rdm.client.api.tests.reqif;

import com.google.common.base.Optional;
import com.ibm.rdm.client.api.tests.requirements.RequirementFixture;
import com.ibm.rdm.fronting.server.common.reqif.AttributeDefinitionExtension;
import com.ibm.rdm.fronting.server.common.reqif.FolderHierarchy;
import com.ibm.rdm.fronting.server.common.reqif.ReqIfPackage;

import java.util.List;
import java.util.Map;

public class ReqIfPackageTests extends ReqIfAcceptanceTestCase {

  /**
   * Relative path prefixed to each sample file name before it is loaded with getXML.
   */
  public final static String REQIF_DATA_DIR = "data/reqif/";

  private ReqIFFixture reqifFixture = null;
  
  private RequirementFixture requirementsFixture = null;

  
  public ReqIfPackageTests() {
    super();
  }

  public ReqIfPackageTests(String name) {
    super(name);
  }
  
  @Override
  protected void setUp() throws Exception {
    super.setUp();
    
    requirementsFixture = new RequirementFixture(this);
    // The requirement fixture receives the repository from the inherited setup, so this line must
    // follow super.setUp().
    requirementsFixture.setRepository(repository);
    reqifFixture = new ReqIFFixture(this);
  }
  
  public void verifySpecificationAssetFolder(ReqIfPackage reqIfPackage, String specificationIdentifier, String expectedFolderIdentifier ){
     // An absent Optional makes the first assertion fail before get() is reached.
     Optional<String> assetFolderIdentifier = reqIfPackage.getAssetFolderForSpecification(specificationIdentifier);
     
     assertTrue( assetFolderIdentifier.isPresent() );
     assertTrue( assetFolderIdentifier.get().equals( expectedFolderIdentifier ) );
  }
  
 
  public void testPackageParse_parseFolderHierarchy() throws Exception{
    String reqIfXML = this.getXML(REQIF_DATA_DIR + "D9_MultiModule_NestedFolder.reqif");
    ReqIfPackage reqIfPackage = this.reqifFixture.getReqIfModelFromString(reqIfXML);
    // assert number of child folders under the root folder
    FolderHierarchy hierarchy = reqIfPackage.getRootFolderHierarchy();
    List<FolderHierarchy> childHierarchy = hierarchy.getChildrenFolder();
    // The root folder of the nested-folder sample is expected to have exactly three direct child
    // folders.
    assertEquals(childHierarchy.size(),3);
  }
  
  public void testPackageParse_retrieveAssetFoldersForSpecifications_DOORS9() throws Exception{
    String reqIfXML = this.getXML(REQIF_DATA_DIR + "D9_MultiModule_NestedFolder.reqif");
    ReqIfPackage reqIfPackage = this.reqifFixture.getReqIfModelFromString(reqIfXML);
    
    // Each call pairs a specification identifier in the sample file with the identifier of the
    // folder it is expected to map to.
    verifySpecificationAssetFolder(reqIfPackage, "_23830fcd-9c2b-4392-ad38-fddce7c8b3d2", "_187c6290-65e3-4f5a-81ab-813719b319e8");  
    verifySpecificationAssetFolder(reqIfPackage, "_5586b61b-0756-4297-8f1b-25355af701a3", "_2a658e26-84fc-474b-a39a-eda850b769dc");
    verifySpecificationAssetFolder(reqIfPackage, "_4adb9b75-bc8c-4733-9a2e-82cf5dc96fdc", "_29cc7c31-e93d-445b-9546-2c2b634f8388");
    verifySpecificationAssetFolder(reqIfPackage, "_3d52a74c-72a3-414e-89bb-cf22f12c1ac4", "_6f458735-c416-40d9-9ffb-e7204cb3ed69");  
  }
  
  // this test case fails
  public void XtestPackageParse_retrieveAssetFoldersForSpecifications_DNG_FAILS() throws Exception{
    String reqIfXML = this.getXML(REQIF_DATA_DIR + "DNG_MultiModule_NestedFolder.reqif");
    ReqIfPackage reqIfPackage = this.reqifFixture.getReqIfModelFromString(reqIfXML);
    
    verifySpecificationAssetFolder(reqIfPackage, "_6cb3c2e5-e6bb-4337-8f34-3f04ac375926", "_20e80382-2a7c-4288-9a02-aaa3e249d8ef");
    verifySpecificationAssetFolder(reqIfPackage, "_9197ba8b-1dda-4e31-adc4-6529fb891791", "_abab2b9f-741d-4ead-b331-b02bfcc85bf1");  
    verifySpecificationAssetFolder(reqIfPackage, "_e64f5d97-0fe2-4349-9504-9ec0f98a7718", "_54f8c736-f3b7-4034-be95-d889793536a6");
    verifySpecificationAssetFolder(reqIfPackage, "_4e96f21f-b5fd-4855-95f7-de56abc1890f", "_d9523dea-688e-4f97-9348-6d59433d7fda");
  }

  /**
   * This test verifies that duplicated system attributes are not parsed.
   * 2 system attributes are duplicated in the reqif file, but only the first one should be parsed
   * and added into reqifpackage
   * @throws Exception
   */
  public void  testPackageParse_systemAttributesNotDup() throws Exception {
    String reqIfXML = this.getXML(REQIF_DATA_DIR + "DupSysAttr.reqif");
    ReqIfPackage reqIfPackage = this.reqifFixture.getReqIfModelFromString(reqIfXML);
    
    // The map is keyed by attribute definition identifier; a missing key returns null, and the
    // chained getSameAs call then fails the test with an exception rather than an assertion.
    Map<String, com.ibm.rdm.fronting.server.common.reqif.AttributeDefinitionExtension> attrDefExts = reqIfPackage.getAttributeDefinitionExtension();
    
    // The null check comes first, so a missing sameAs fails here instead of throwing inside equals
    // on the next line.
    assertTrue(attrDefExts.get("_de7b06a2-c957-4502-a8e9-e8478b04e07e").getSameAs()!=null);
    assertTrue(attrDefExts.get("_de7b06a2-c957-4502-a8e9-e8478b04e07e").getSameAs().equals("http://www.ibm.com/xmlns/rdm/types/ArtifactFormat"));

  }


  /**
   * This test verifies that duplicated system attributes are not parsed.
   * 2 system attributes are duplicated in the reqif file, but the duplicated system attributes 
   * does not look identical (not same extended metadata). But one of the sysattr still should 
   * be parsed and added into reqifpackage
   * @throws Exception
   */
  public void testPackageParse_systemAttributesNotDup_NoDupMetaData () throws Exception{
      // In this sample the duplicated system attributes differ in their extended metadata, yet an
      // extension with the expected sameAs must still be present.
      String reqIfXML = this.getXML(REQIF_DATA_DIR + "DupSysAttr_NoDupExtMeta.reqif");
      ReqIfPackage reqIfPackage = this.reqifFixture.getReqIfModelFromString(reqIfXML);
      
      Map<String, com.ibm.rdm.fronting.server.common.reqif.AttributeDefinitionExtension> attrDefExts = reqIfPackage.getAttributeDefinitionExtension();
      
      assertTrue(attrDefExts.get("_de7b06a2-c957-4502-a8e9-e8478b04e07e").getSameAs()!=null);
      assertTrue(attrDefExts.get("_de7b06a2-c957-4502-a8e9-e8478b04e07e").getSameAs().equals("http://www.ibm.com/xmlns/rdm/types/ArtifactFormat"));
    

    }
  
  public void testPackageParse_systemAttributesNoDuplicate_LegacyDNGPackage () throws Exception{
    String reqIfXML = this.getXML(REQIF_DATA_DIR + "LegacySharedAttributeDefinitionsPackage.reqif");
    ReqIfPackage reqIfPackage = this.reqifFixture.getReqIfModelFromString(reqIfXML);
    
    Map<String, com.ibm.rdm.fronting.server.common.reqif.AttributeDefinitionExtension> attrDefExts = reqIfPackage.getAttributeDefinitionExtension();
    
    assertTrue(attrDefExts.get("_9775aeb0-f452-46e4-8477-e42b2da22e85").getSameAs()!=null);
    assertTrue(attrDefExts.get("_9775aeb0-f452-46e4-8477-e42b2da22e85").getSameAs().equals("http://www.ibm.com/xmlns/rdm/types/ArtifactFormat"));
    
    // For these two identifiers only the presence of an extension is checked, not its sameAs
    // value.
    assertTrue(attrDefExts.get("_f13d9f80-6459-4723-ac32-0fd18b4e5f75")!=null);
    assertTrue(attrDefExts.get("_952eb9c2-82cd-436f-bb03-dbe8a92b5604")!=null);
  
  }
}
