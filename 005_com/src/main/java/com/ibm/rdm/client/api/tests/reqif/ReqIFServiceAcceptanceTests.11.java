package com.ibm.rdm.client.api.tests.reqif;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.TagServiceClient;
import com.ibm.rdm.client.api.WrappedResourceServiceClient;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.ServerSetupTestCase;
import com.ibm.rdm.client.api.tests.requirements.RequirementFixture;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.reqif.ReqIfPackage;
import com.ibm.rdm.fronting.server.common.reqif.Specification;
import com.ibm.rdm.fronting.server.common.reqif.TagAssociation;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFImportConfiguration;
import com.ibm.rdm.fronting.server.common.tag.Scope;
import com.ibm.rdm.fronting.server.common.tag.TaggedResources;
import com.ibm.rdm.fronting.server.common.tag.Tags;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReqIFServiceAcceptanceTests extends ReqIfAcceptanceTestCase {

  ReqIFFixture reqifFixture = null;

  private RequirementFixture requirementsFixture;

  /**
   * Imports a DOORS module holding one artifact, deletes the chosen mix of module, module artifact
   * and bound artifact, and checks for 410 or 200 on each. It then reimports the same file and
   * asserts that the URIs and bound identifier come back unchanged. The fixture must yield exactly
   * one Module-format artifact holding exactly one artifact.
   */
  protected void deleteDOORSModuleArtifact(boolean deleteModule, boolean deleteModuleArtifact, boolean deleteBoundArtifact) throws Exception {
	ReqIFFixture.FixtureData fixtureData = reqifFixture.createProjAndImport("DOORS/DOORS9_5_2_0SimpleModuleOneArtifact.reqif", true,false); //$NON-NLS-1$
	String projectUrl = (String) fixtureData.createdProjects.get(0);
	think();
	// check if there are artifacts with resource format Module
	QueryResults queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" + requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl) + "#"  + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
			RRMType.ArtifactFormats.Module.getName() + ">",null,null,512, repository, createProjectContextRMO(projectUrl)); //$NON-NLS-1$
	// The fixture file holds exactly one Module-format artifact.
	assertEquals(1, queryResults.getResults().size());
	String moduleUri = queryResults.getResults().get(0).getBindingByName("resource").getUri(); //$NON-NLS-1$
	// query for all Artifacts in the module
	queryResults = QueryServiceClient.query("rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/Artifact> and jazz:resourceContext=<" //$NON-NLS-1$
			+ projectUrl + ">"  //$NON-NLS-1$
			+ " and rm:module=<" + moduleUri + ">",new String[] {"rm:boundIdentifier","rm:boundArtifact"},null,512, repository, createProjectContextRMO(projectUrl)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
	assertEquals(1, queryResults.getResults().size());
	String moduleArtifactUri = queryResults.getResults().get(0).getBindingByName("resource").getUri(); //$NON-NLS-1$
	// The identifier and URIs are captured now so the reimported artifact can be compared with
	// them later.
	String boundArtifactIdentifier = queryResults.getResults().get(0).getBindingByName("boundIdentifier").getLiteral().getContent(); //$NON-NLS-1$
	String boundArtifactUri = queryResults.getResults().get(0).getBindingByName("boundArtifact").getUri(); //$NON-NLS-1$
	// One request object serves all the deletes below, and their response codes are not checked.
	// Each later check builds a fresh one so it reads only its own status.
	RestMethodObject rmo = createProjectContextRMO(projectUrl);
	// now delete some combination of the module, contained artifact, and/or bound artifact
	if (deleteModuleArtifact) {
		ResourceServiceClient.deleteResource(moduleArtifactUri, repository, rmo);
		think();
		// give the deferred delete operation time to finish before going on
        thinkPlus(5000);
	}
	if (deleteBoundArtifact) {
		ResourceServiceClient.deleteResource(boundArtifactUri, repository, rmo);
		think();
		// give the deferred delete operation time to finish before going on
        thinkPlus(5000);
	}
	if (deleteModule) {
		ResourceServiceClient.deleteResource(moduleUri, repository, rmo);
		think();
		// give the deferred delete operation time to finish before going on
        thinkPlus(5000);
	}
	// check deleted artifacts to see that they are deleted or not, as required by passed parms specifying deleted resources
	rmo = createProjectContextRMO(projectUrl);
	ResourceServiceClient.getResource(moduleArtifactUri, repository, rmo);
	// if moduleArtifact deleted directly or indirectly module deleted, then artifact should be deleted. Otherwise, artifact should exist
	if (deleteModuleArtifact || deleteModule)
	{
		// Deleting the module also deletes the artifacts it contains, so either flag leads to 410
		// here.
		assertEquals(410, rmo.getResponseCode()); // deleted resources yield a 410 http status
	}
	else
	{
		assertEquals(200, rmo.getResponseCode()); // success
	}
	rmo = createProjectContextRMO(projectUrl);
	ResourceServiceClient.getResource(boundArtifactUri, repository, rmo);
	// if boundArtifact deleted, then that artifact should be deleted. Otherwise, it should exist
	if (deleteBoundArtifact)
	{
		// The bound artifact is separate from the module, so it goes only when deleted directly,
		// even if the module was deleted.
		assertEquals(410, rmo.getResponseCode()); // deleted resources yield a 410 http status
	}
	else
	{
		assertEquals(200, rmo.getResponseCode()); // success
	}
	if (deleteModule) {
		// Make sure moduleArtifact deleted when module deleted
		rmo = createProjectContextRMO(projectUrl);
		ResourceServiceClient.getResource(moduleArtifactUri, repository, rmo);
		assertEquals(410, rmo.getResponseCode()); // deleted resources yield a 410 http status
	}
	// check that there are no artifacts in the module if either it is deleted, or the module's artifacts have been deleted
	queryResults = QueryServiceClient.query("rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/Artifact> and jazz:resourceContext=<" //$NON-NLS-1$
			+ projectUrl + ">"  //$NON-NLS-1$
			+ " and rm:module=<" + moduleUri + ">",null,null,512, repository, createProjectContextRMO(projectUrl)); //$NON-NLS-1$ //$NON-NLS-2$
	// When neither the module nor its artifact was deleted, the count is not checked, because the
	// artifact is still in the module.
	if (deleteModuleArtifact || deleteModule)
	{
		assertEquals(0, queryResults.getResults().size());
	}
	// re-ingest module. Note that file is a DOORs export package
	reqifFixture.uploadAndImport("DOORS/DOORS9_5_2_0SimpleModuleOneArtifact.reqif", projectUrl, true); //$NON-NLS-1$
	think();
	// now validate that the module artifact and its bound artifact are back with their previous urls
	rmo = createProjectContextRMO(projectUrl);
	ResourceServiceClient.getResource(moduleArtifactUri, repository, rmo);
	assertEquals(200, rmo.getResponseCode()); // success
	// check that there is an artifact in the reingested module with the same id as the one deleted
	queryResults = QueryServiceClient.query("rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/Artifact> and jazz:resourceContext=<" //$NON-NLS-1$
			+ projectUrl + ">"  //$NON-NLS-1$
			+ " and rm:module=<" + moduleUri + ">",new String[] {"rm:boundIdentifier","rm:boundArtifact"},null,512, repository, createProjectContextRMO(projectUrl)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
	assertEquals(1, queryResults.getResults().size());
	// Make sure moduleArtifact uri and bound artifact are as expected
	String moduleArtifactUri2 = queryResults.getResults().get(0).getBindingByName("resource").getUri(); //$NON-NLS-1$
	// The reimport must bring the artifact back under its previous URI rather than minting a new
	// one.
	assertTrue(moduleArtifactUri.equals(moduleArtifactUri2));
	String boundArtifactIdentifier2 = queryResults.getResults().get(0).getBindingByName("boundIdentifier").getLiteral().getContent(); //$NON-NLS-1$
	String boundArtifactUri2 = queryResults.getResults().get(0).getBindingByName("boundArtifact").getUri(); //$NON-NLS-1$
	// The bound artifact must also keep its URI and identifier through the delete and reimport
	// cycle.
	assertTrue(boundArtifactUri.equals(boundArtifactUri2));
	assertTrue(boundArtifactIdentifier.equals(boundArtifactIdentifier2));	
}

  
/**
 * Returns the "resource" URI of the first result whose title equals tagName exactly, with case
 * counting. Returns null when no title matches, and a result without a title makes equals throw.
 */
private String getTagUriForName(List<Result> results, String tagName)
{
	for (Result result : results) {
		String title = result.getString("title"); //$NON-NLS-1$
		if (title.equals(tagName)) {
			return result.getUri("resource"); //$NON-NLS-1$
		}
	}
	return null;
}


/**
 * Deleting a wrapped resource must also delete its wrapper. Reimporting the same package must
 * recreate both with their old URIs and the original image title.
 */
@AcceptanceTest 
  public void testDeleteAndRecreateWrappedResources() throws Exception {
	// import reqif with one image
	ReqIFFixture.FixtureData fixtureData = reqifFixture.createProjAndImport("EmbeddedImg.reqifz", true, false); //$NON-NLS-1$
	String projectUrl = (String) fixtureData.createdProjects.get(0);
	think();
	QueryResults queryResults;
    // get uri for wrapper resource
	queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" + requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl) + "#"  + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
			RRMType.ArtifactFormats.WrapperResource.getName() + ">",new String[] {"rm:wrappedResourceURI"},null,512, repository, createProjectContextRMO(projectUrl)); //$NON-NLS-1$ //$NON-NLS-2$
	// EmbeddedImg.reqifz holds exactly one embedded image, so exactly one wrapper resource is
	// expected.
	assertEquals(1, queryResults.getResults().size());
	String wrapperResourceUri = queryResults.getResults().get(0).getBindingByName("resource").getUri(); //$NON-NLS-1$
	String wrappedResourceUri = queryResults.getResults().get(0).getBindingByName("wrappedResourceURI").getUri(); //$NON-NLS-1$
	// now delete wrapped, and then recreate
	RestMethodObject rmo = createProjectContextRMO(projectUrl);
	// Only the wrapped resource is deleted. The wrapper's removal is what the next steps check.
	WrappedResourceServiceClient.deleteResource(wrappedResourceUri, repository, rmo);
	think();
	// now verify that wrapper got deleted too
	rmo = createProjectContextRMO(projectUrl);
	ResourceServiceClient.getResource(wrapperResourceUri, repository, rmo);
	// A 410 rather than a 404 shows the server still knows the URI as a deleted resource.
	assertEquals(410, rmo.getResponseCode()); // deleted resources yield a 410 http status
	queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" + requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl) + "#"  + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
			RRMType.ArtifactFormats.WrapperResource.getName() + ">",new String[] {"rm:wrappedResourceURI"},null,512, repository, createProjectContextRMO(projectUrl));   //$NON-NLS-1$ //$NON-NLS-2$
	// verify that there are no more wrapper resources
	assertEquals(0, queryResults.getResults().size());
	// now recreate wrapped. 
	reqifFixture.uploadAndImport("EmbeddedImg.reqifz", projectUrl, true); //$NON-NLS-1$
	// now validate that
	// 1. an image resource now exists again
	// 2. it is recreated with the same urls as before
	rmo = createProjectContextRMO(projectUrl);
	ResourceServiceClient.getResource(wrapperResourceUri, repository, rmo);
	assertEquals(200, rmo.getResponseCode()); // success 
	queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" + requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl) + "#"  + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
			RRMType.ArtifactFormats.WrapperResource.getName() + ">",new String[] {"rm:wrappedResourceURI","dc:title"},null,512, repository, createProjectContextRMO(projectUrl));   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    assertEquals(1, queryResults.getResults().size());
	String wrapperResourceUri2 = queryResults.getResults().get(0).getBindingByName("resource").getUri(); //$NON-NLS-1$
	String wrappedResourceUri2 = queryResults.getResults().get(0).getBindingByName("wrappedResourceURI").getUri(); //$NON-NLS-1$
	assertTrue(wrapperResourceUri.equals(wrapperResourceUri2));
	assertTrue(wrappedResourceUri.equals(wrappedResourceUri2));
	String title = queryResults.getResults().get(0).getBindingByName("title").getLiteral().getContent(); //$NON-NLS-1$
	assertEquals("ibm_logo_print.png", title); //$NON-NLS-1$
  }
  

  @AcceptanceTest
  public void testImportOfMigratedPicture() throws Exception {
    ReqIFImportConfiguration configModel = reqifFixture.getDefaultConfigModel(null, getProject());
    configModel.setIsMigration(isMigration);
    
    ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImport("MigrationPackage-withPicture.reqifz", false, true); //$NON-NLS-1$
    // Only one package is imported, so its metadata is at index 0.
    String reqifPackageMetadataUri = (String) returnData.reqIFPackageMetadatas.get(0);
    assertNoErrorsInReport(reqifPackageMetadataUri, reqifFixture);
  }
  
  /**
   * Checks the tag-to-resource links created by importing TagsTest.reqifz. It then exports the
   * imported definition and checks that tags and associations survive the round trip.
   */
  public void testTags() throws Exception {
	  // verifies that tags are created and tied to resources as expected upon import.
	ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImport("TagsTest.reqifz", true, false); //$NON-NLS-1$
    String projUri = (String) returnData.createdProjects.get(0);

	
	String reqifPackageMetadataUri = (String) returnData.reqIFPackageMetadatas.get(0);
	assertNoErrorsInReport(reqifPackageMetadataUri, reqifFixture);
	RequirementFixture reqFixture = new RequirementFixture(this);
	reqFixture.setRepository(this.repository);
	
	// get tags of the project
	QueryResults queryResults = QueryServiceClient.query("dc:isPartOf=<" //$NON-NLS-1$
			+ repository.getTagsUrl() + "> and jazz:resourceContext=<" + projUri + ">", //$NON-NLS-1$ //$NON-NLS-2$
			new String[] { "dc:title" }, null, 512, repository, new RestMethodObject(this.getCurrentConfiguration())); //$NON-NLS-1$

	// The query counts every tag under the repository's tags URL scoped to this project, including
	// tags with no resources.
	assertEquals(7, queryResults.getResults().size());		
	// getTagUriForName compares with equals, so a new String instance matches like the literal
	// would.
	String id = getTagUriForName(queryResults.getResults(), new String("Core Functionality")); //$NON-NLS-1$
	TaggedResources tr = TagServiceClient.getTaggedResources(id, repository, new RestMethodObject(this.getCurrentConfiguration()));  
	assertEquals(1, tr.getTaggedResource().size());
	id = getTagUriForName(queryResults.getResults(), new String("Enterprise")); //$NON-NLS-1$
	tr = TagServiceClient.getTaggedResources(id, repository, new RestMethodObject(this.getCurrentConfiguration()));  
	assertEquals(2, tr.getTaggedResource().size()); 
	id = getTagUriForName(queryResults.getResults(), new String("Release 1")); //$NON-NLS-1$
	tr = TagServiceClient.getTaggedResources(id, repository, new RestMethodObject(this.getCurrentConfiguration()));  
	assertEquals(1, tr.getTaggedResource().size()); 
	id = getTagUriForName(queryResults.getResults(), new String("Private Banking & Securities")); //$NON-NLS-1$
	tr = TagServiceClient.getTaggedResources(id, repository, new RestMethodObject(this.getCurrentConfiguration()));  
	assertEquals(1, tr.getTaggedResource().size());
	think();
	// verify tags for resources that are text
	queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" //$NON-NLS-1$
			+ reqFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projUri) + "#" //$NON-NLS-1$
			+ RRMType.ArtifactFormats.Text.getName() + "> and jazz:resourceContext=<" + projUri + ">", //$NON-NLS-1$ //$NON-NLS-2$
			null, null, 512, repository, new RestMethodObject(this.getCurrentConfiguration()));

	assertEquals(3, queryResults.getResults().size());
	
	queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" //$NON-NLS-1$
			+ reqFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projUri) + "#" //$NON-NLS-1$
			+ RRMType.ArtifactFormats.Text.getName() + "> and jazz:resourceContext=<" + projUri + "> and dc:title=\"Tom2*\"", //$NON-NLS-1$ //$NON-NLS-2$
			null, null, 512, repository, new RestMethodObject(this.getCurrentConfiguration()));

	// The title pattern Tom2* must match exactly one of the three text artifacts, which get(0)
	// below relies on.
	assertEquals(1, queryResults.getResults().size());

	String artifactUri = queryResults.getResults().get(0).getUri("resource"); //$NON-NLS-1$

	Tags tags = TagServiceClient.getTagsForResource(artifactUri, repository, new RestMethodObject(this.getCurrentConfiguration()));
	int tagCount = tags.getTag().size();
	assertEquals(2, tagCount);

	String tag0 = tags.getTag().get(0).getTitle();
	String tag1 = tags.getTag().get(1).getTitle();
	 
	// The service does not fix the order of a resource's tags, so the check accepts either order
	// but requires the two titles to differ and both to be among the expected names.
	assertTrue(!tag0.equals(tag1) && ((tag0.equals("Core Functionality")) || (tag0.equals("Enterprise"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			&& ((tag1.equals("Core Functionality")) || (tag1.equals("Enterprise")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$    	
	
	// now check the tag info on export
	String importedGeneratedReqIFDefinitionUri = reqifFixture.getReqifDefinitionForPackageMetadata(reqifPackageMetadataUri);
	
	// generate a reqif package from the imported definition
	String completedPackageMetadataUri = reqifFixture.exportPackage(importedGeneratedReqIFDefinitionUri, projUri);
	assertNoErrorsInReport(completedPackageMetadataUri, reqifFixture);
	String reqifPackageUri = reqifFixture.retrievePackageUriFromMetadataUri(completedPackageMetadataUri, projUri);
	// retrieve the generated reqif package
	RestMethodObject rmo = new RestMethodObject(getDefaultConfiguration(repository, projUri));
	// The request uses the project's default configuration so the generated package is read in
	// that context.
	byte[] zippedPackage = ResourceServiceClient.getResource(reqifPackageUri, repository, rmo);		
	assertEquals(200, rmo.getResponseCode()); // success

	// now validate contents of generated package, unzipping it first

	byte[] unGzippedBytes = ReqIFFixture.getUnzippedBytesForReqifPackage(zippedPackage);
	// The bytes are decoded with the platform default charset.
	String ungzippedStr = new String(unGzippedBytes);
	ReqIfPackage reqIfModelFromString = reqifFixture.getReqIfModelFromString(ungzippedStr);
	ArrayList<Specification> specifications = reqIfModelFromString.getSpecifications();
	
	assertEquals(1, specifications.size());
	// check tag info round trip
	assertEquals(4, reqIfModelFromString.getTags().size());
	assertEquals(4, reqIfModelFromString.getTagAssociations().size());
	int numOfAssociations = 0;
	for (Iterator<TagAssociation> iterator = reqIfModelFromString.getTagAssociations().iterator(); iterator.hasNext();) {
		TagAssociation tagAssociation = iterator.next();
		// make sure assoc references a tag
		String tagRef = tagAssociation.getTagRef();
		// Every association must point to a tag defined in the same package, keyed by its ref.
		assertTrue(reqIfModelFromString.getTags().containsKey(tagRef));
		// collect all spec object references
		List<String> specObjectRefs = tagAssociation.getSpecObjectRefs();
		numOfAssociations += specObjectRefs.size();
	}
	// Worked total: the per-tag counts checked after import are 1 + 2 + 1 + 1 = 5 tagged
	// resources, so the exported associations must reference 5 spec objects in all.
	assertEquals(5, numOfAssociations);

  }

  /**
   * The project already holds tags with the same names as those in TagsTest.reqifz before the
   * import, to show that the import does not merge into existing tags.
   */
  @MigrationAnnotation
  public void testDuplicateTags() throws Exception {
      
      // create a project that already holds two tags, then import a package with tags of the same names
      ServerSetupTestCase.ProjectCreationData projData = createProjectAreaWithExtendedData("ReqifStep1"+String.valueOf(System.currentTimeMillis()));
      String projUri = projData.projectUrl;
      this.setCurrentProjectName(getProjectByUrl(projUri).getName());
      this.setCurrentConfiguration(projData.configurationUrl);
      
      // create tags
      String id1 = this.createTag("Core Functionality", "Core Functionality", Scope.PUBLIC, projUri);
      String id2 = this.createTag("Enterprise", "Enterprise", Scope.PUBLIC, projUri);

      // add to list for cleanup. 
      this.trackAndDelete.add(id1);
      this.trackAndDelete.add(id2);
      
      byte[] reqifZip = TestDataHelper.getByteArrayFromFile("data/reqif/TagsTest.reqifz"); //$NON-NLS-1$
      ReqIFImportConfiguration configModel = reqifFixture.getDefaultConfigModel(null, projUri);
      // The migration flag must be set on the config model before it is passed to the import.
      configModel.setIsMigration(isMigration);
      String reqifPackageMetadataUri = reqifFixture.uploadAndImport(reqifZip,
        "TagsTest.reqifz", reqifFixture.getMimeTypeFromFileExtension("TagsTest.reqifz"), //$NON-NLS-1$ //$NON-NLS-2$
        configModel, projUri, true);
      this.trackAndDelete.add(projUri);
      think();

      assertNoErrorsInReport(reqifPackageMetadataUri, reqifFixture);

      RequirementFixture reqFixture = new RequirementFixture(this);
      reqFixture.setRepository(this.repository);
      
      // get tags of the project
      QueryResults queryResults = QueryServiceClient.query("dc:isPartOf=<" //$NON-NLS-1$
          + repository.getTagsUrl() + "> and jazz:resourceContext=<" + projUri + ">", //$NON-NLS-1$ //$NON-NLS-2$
          new String[] { "dc:title" }, null, 512, repository, new RestMethodObject(this.getCurrentConfiguration())); //$NON-NLS-1$

      // 9 = the 7 tags created by importing TagsTest.reqifz plus the 2 tags created above with the
      // same names.
      assertEquals(9, queryResults.getResults().size());        
      // When a tag name already exists in the project, the import creates a new tag with the
      // suffix " 2" and attaches the imported resources to it.
      String id = getTagUriForName(queryResults.getResults(), "Core Functionality 2");
      TaggedResources tr = TagServiceClient.getTaggedResources(id, repository, new RestMethodObject(this.getCurrentConfiguration()));  
      assertEquals(1, tr.getTaggedResource().size());
      id = getTagUriForName(queryResults.getResults(), "Core Functionality");
      tr = TagServiceClient.getTaggedResources(id, repository, new RestMethodObject(this.getCurrentConfiguration()));  
      // The tags created before the import must stay untouched, with no resources attached.
      assertEquals(0, tr.getTaggedResource().size()); 
      id = getTagUriForName(queryResults.getResults(), "Enterprise 2");
      tr = TagServiceClient.getTaggedResources(id, repository, new RestMethodObject(this.getCurrentConfiguration()));  
      assertEquals(2, tr.getTaggedResource().size()); 
      id = getTagUriForName(queryResults.getResults(), "Enterprise");
      tr = TagServiceClient.getTaggedResources(id, repository, new RestMethodObject(this.getCurrentConfiguration()));  
      assertEquals(0, tr.getTaggedResource().size()); 
      id = getTagUriForName(queryResults.getResults(), "Release 1");
      tr = TagServiceClient.getTaggedResources(id, repository, new RestMethodObject(this.getCurrentConfiguration()));  
      assertEquals(1, tr.getTaggedResource().size()); 
      
      id = getTagUriForName(queryResults.getResults(), "Private Banking & Securities");
      tr = TagServiceClient.getTaggedResources(id, repository, new RestMethodObject(this.getCurrentConfiguration()));  
      assertEquals(1, tr.getTaggedResource().size());

      think();
      queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" //$NON-NLS-1$
          + reqFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projUri) + "#" //$NON-NLS-1$
          + RRMType.ArtifactFormats.Text.getName() + "> and jazz:resourceContext=<" + projUri + ">", //$NON-NLS-1$ //$NON-NLS-2$
          null, null, 512, repository, new RestMethodObject(this.getCurrentConfiguration()));

      assertEquals(3, queryResults.getResults().size());

      queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" //$NON-NLS-1$
          + reqFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projUri) + "#" //$NON-NLS-1$
          + RRMType.ArtifactFormats.Text.getName() + "> and jazz:resourceContext=<" + projUri + "> and dc:title=\"Tom2*\"", //$NON-NLS-1$ //$NON-NLS-2$
          null, null, 512, repository, new RestMethodObject(this.getCurrentConfiguration()));

      assertEquals(1, queryResults.getResults().size());

      String artifactUri = queryResults.getResults().get(0).getUri("resource"); //$NON-NLS-1$

      Tags tags = TagServiceClient.getTagsForResource(artifactUri, repository, new RestMethodObject(this.getCurrentConfiguration()));
      int tagCount = tags.getTag().size();
      assertEquals(2, tagCount);

      String tag0 = tags.getTag().get(0).getTitle();
      String tag1 = tags.getTag().get(1).getTitle();

      // The artifact must carry only the suffixed tags from the import, not the tags that were
      // created first.
      assertTrue(!tag0.equals(tag1) && ((tag0.equals("Core Functionality 2")) || (tag0.equals("Enterprise 2"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          && ((tag1.equals("Core Functionality 2")) || (tag1.equals("Enterprise 2")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$    

  }
}
