package com.ibm.rdm.client.api.tests.reqif;

import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.fixture.expectation.RestExpectation;
import com.ibm.rdm.client.api.tests.fixture.expectation.StatusCodeExpectation;
import com.ibm.rdm.client.api.tests.fixture.expectation.UriExpectation;
import com.ibm.rdm.client.api.tests.modules.ModuleFixture;
import com.ibm.rdm.client.api.tests.requirements.RequirementFixture;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.reqif.ReqIfPackage;
import com.ibm.rdm.fronting.server.common.reqif.SpecHierarchy;
import com.ibm.rdm.fronting.server.common.reqif.Specification;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFImportConfiguration;
import java.util.ArrayList;
import java.util.List;

/**
 * Acceptance tests for the ReqIF import and export services.
 * ReqIFFixture is used to help setup and verify test data.
 *
 */
public class ReqIFServiceAcceptanceTests extends ReqIfAcceptanceTestCase {

    /**
     * Starts as null, and every test dereferences it, so it must be assigned before any test
     * method runs.
     */
    ReqIFFixture reqifFixture = null;

    /**
     * Used by testCreateDeleteRecreateModule to delete the module, so it must be set before that
     * test runs.
     */
    private ModuleFixture modules;

    /**
     * Supplies the type URL for the module queries in the delete-and-recreate tests, so it must be
     * set before they run.
     */
    private RequirementFixture requirementsFixture;

    /**
     * The purpose of this test is to make sure that module validation is
     * working in DOORS NG.
     *
     * @throws Exception
     */
    @AcceptanceTest
    @MigrationAnnotation
    public void testModuleValidation() throws Exception {

        // ########################################################################################
        // 1. Import the reqif file with an invalid attribute in it
        // ########################################################################################
        ReqIFFixture.FixtureData returnData = this.reqifFixture.createProjAndImport("RequirementsWithInvalidAttribute.reqif",
                                                                                    false,
                                                                                    false);

        // Index 0 is the project and package metadata from the single import above. The lists hold
        // plain objects, so the casts to String are needed.
        String projUri = (String) returnData.createdProjects.get(0);
        String reqifPackageMetadataUri = (String) returnData.reqIFPackageMetadatas.get(0);

        // Make sure artifact count = zero
        QueryResults queryResults = QueryServiceClient
                .query(
                       "rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/Artifact> and jazz:resourceContext=<" + projUri + ">",
                       null,
                       null,
                       512,
                       repository,
                       createProjectContextRMO(projUri));

        // A file with one invalid attribute must leave the project with no artifacts at all, not a
        // partial import.
        assertEquals(0, queryResults.getResults().size());

        String report = getReport(reqifPackageMetadataUri, reqifFixture);

        // The report names the module by its ReqIF identifier. The same identifier is expected as
        // the specification key in the export check of testCreateDeleteRecreateModule.
        assertTrue(report, report.contains("Error importing Artifact into module rmf-b64d2ea1-e2bc-43e7-8b06-5fc39f70f9c0"));
        assertTrue(report, report.contains("CRRRS8663E "));

        // Make sure the details of the error are also present
        String doesNotExistUrl = repository.getUrl().toString();
        // The repository URL may or may not end in a slash. Adding one only when it is missing
        // keeps the path below from being joined without a separator or with two.
        if (!doesNotExistUrl.endsWith("/"))
            doesNotExistUrl += "/";

        // The expected text is the repository base followed by "resources/" and the reference that
        // cannot be resolved. Step 3 reuses this value, so it must stay the same for both imports.
        doesNotExistUrl += "resources/rmf-b9eb63e7-8764-4040-b8b9-3053a9db0b20DOESNOTEXIST";
        assertTrue("Does not contain expectedUrl: " + doesNotExistUrl + "\n" + report,
                   report.contains(doesNotExistUrl));

        // ########################################################################################
        // 2. Import a reqif file with no invalid attributes.
        // ########################################################################################
        // Make sure there are no errors and the artifact count is > 1
        // ########################################################################################

        returnData = reqifFixture.createProjAndImport("DNG-demo-roundtrip1.reqifz",
                                                      false,
                                                      false);
        
        projUri = (String) returnData.createdProjects.get(0);
        reqifPackageMetadataUri = (String) returnData.reqIFPackageMetadatas.get(0);

        // Check the report and make sure there were no errors
        assertNoErrorsInReport(reqifPackageMetadataUri, reqifFixture);

        // Make sure artifact count is correct
        queryResults = QueryServiceClient.query("rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/Artifact> and jazz:resourceContext=<" + projUri + ">",
                                                null, null, 512, repository,
                                                createProjectContextRMO(projUri));

        // Only "more than one" is checked, so a change in the demo file's artifact count does not
        // break this test.
        assertTrue(queryResults.getResults().size() > 1);

        // ########################################################################################
        // 3. Import the reqif file with the invalid attribute into the second project.
        // ########################################################################################
        // The report should contain the same errors as the first import
        // ########################################################################################

        byte[] reqIfZip = TestDataHelper.getByteArrayFromFile("data/reqif/RequirementsWithInvalidAttribute.reqif");

        // Configure the Import Service
        ReqIFImportConfiguration configModel = this.reqifFixture.getDefaultConfigModel(null, projUri);
        // The re-import follows the same migration mode as the rest of the test run.
        configModel.setIsMigration(isMigration);

        String secondUploadReqifPackageMetadata =
                            this.reqifFixture.uploadAndImport(reqIfZip,
                                                              "RequirementsWithInvalidAttribute.reqif",
                                                              this.reqifFixture.getMimeTypeFromFileExtension("RequirementsWithInvalidAttribute.reqif"),
                                                              configModel,
                                                              projUri,
                                                              false);

        // A null here means the upload or import was never started, so the report checks below
        // would be meaningless.
        assertNotNull(secondUploadReqifPackageMetadata);

        // Generate the report and make sure the errors are listed
        report = getReport(secondUploadReqifPackageMetadata, reqifFixture);

        // The expected text uses lowercase "artifact", unlike step 1. String.contains is case
        // sensitive, so the two checks cannot be merged as they stand.
        assertTrue(report, report.contains("Error importing artifact"));

        assertTrue("Did not contain the expected error string CRRRS8663E: " + report, report.contains("CRRRS8663E "));

        // The second project is on the same repository, so the unresolved URL is expected to match
        // step 1's exactly.
        assertTrue("Does not contain expectedUrl: " + doesNotExistUrl + "\n" + report,
                   report.contains(doesNotExistUrl));
    }

    /**
     * This test is to check there are no issues when creating a module and it somehow gets deleted.
     *
     * @throws Exception
     */
    @AcceptanceTest
    @MigrationAnnotation
    public void testCreateDeleteRecreateModule() throws Exception {

        // Create a new project and import a reqif:
        ReqIFFixture.FixtureData returnData = this.reqifFixture.createProjAndImport(
                                                                                    "DNG-demo-roundtrip1.reqifz",
                                                                                    true,
                                                                                    false);

        String projUri = (String) returnData.createdProjects.get(0);

        // Query for the module
        // Find all artifacts in the project whose artifact format is Module:
        RequirementFixture reqFixture = new RequirementFixture(this);
        // The repository must be set before getSameAsTypeUrl is called, because that call resolves
        // the Format type against it.
        reqFixture.setRepository(repository);
        // This query is scoped by the resourceContext clause and runs under the current
        // configuration, not a project context RestMethodObject.
        QueryResults queryResults = QueryServiceClient
                .query("rmTypes:ArtifactFormat=<"
                               + reqFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projUri) + "#"
                               + RRMType.ArtifactFormats.Module.getName() + "> and jazz:resourceContext=<" + projUri + ">",
                       null,
                       null,
                       512,
                       repository,
                       new RestMethodObject(getCurrentConfiguration()));

        // The demo file contains exactly one module. The deletion and recreation checks below
        // depend on that.
        assertEquals(1, queryResults.getResults().size());
        String module1Url = ((Result) queryResults.getResults().get(0)).getBindingByName("resource").getUri();

        // Now delete the module:
        UriExpectation uriExpectation = new UriExpectation(new Object[] { module1Url });
        // The delete is expected to return 202, so it completes asynchronously. The pause after it
        // lets the deletion finish before the module count is queried.
        this.modules.deleteModule(
                                  module1Url,
                                  uriExpectation,
                                  new RestExpectation[] { new StatusCodeExpectation(new int[] { 202 }) });
        think();

        // Query to make sure module count is now zero:
        queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<"
                                                        + reqFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projUri) + "#"
                                                        + RRMType.ArtifactFormats.Module.getName() + "> and jazz:resourceContext=<" + projUri + ">",
                                                null,
                                                null,
                                                512,
                                                repository,
                                                new RestMethodObject(getCurrentConfiguration()));

        // A non-zero count here would mean the module was not yet deleted, and the re-import would
        // update it instead of recreating it.
        assertEquals(0, queryResults.getResults().size());

        byte[] reqIfZip = TestDataHelper.getByteArrayFromFile("data/reqif/DNG-demo-roundtrip1.reqifz");

        // Configure the Import Service
        ReqIFImportConfiguration configModel = this.reqifFixture.getDefaultConfigModel(null, projUri);
        configModel.setIsMigration(isMigration);

        // The file is re-imported into the same project, not a new one, so the import has to
        // recreate the deleted module.
        String secondImportReqIFPackageMetadataUri
                = this.reqifFixture.uploadAndImport(reqIfZip,
                                                    "DNG-demo-roundtrip1.reqifz",
                                                    this.reqifFixture.getMimeTypeFromFileExtension("DNG-demo-roundtrip1.reqifz"),
                                                    configModel,
                                                    projUri,
                                                    true);

        think();
        // Check the report and make sure there were no errors
        assertNoErrorsInReport(secondImportReqIFPackageMetadataUri, reqifFixture);

        // Query to make sure the module is back and count = 1
        queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<"
                                                        + reqFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projUri) + "#"
                                                        + RRMType.ArtifactFormats.Module.getName() + "> and jazz:resourceContext=<" + projUri + ">",
                                                null,
                                                null,
                                                512,
                                                repository,
                                                new RestMethodObject(getCurrentConfiguration()));

        // The count must be one, not two. The re-import recreates the deleted module rather than
        // adding a second one.
        assertEquals(1, queryResults.getResults().size());

        // Get the new uri for the new reqifDefinition
        String importedGeneratedReqIFDefinitionUri = this.reqifFixture.getReqifDefinitionForPackageMetadata(secondImportReqIFPackageMetadataUri);

        // Export the reqif file:
        String completedPackageMetadataUri = this.reqifFixture.exportPackage(importedGeneratedReqIFDefinitionUri, projUri);
        // The export returns metadata. The package URI has to be looked up from that metadata
        // before the package can be downloaded.
        String reqifPackageUri = this.reqifFixture.retrievePackageUriFromMetadataUri(completedPackageMetadataUri, projUri);

        // Retrieve the reqif package and unzip it
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        byte[] zippedPackage = ResourceServiceClient.getResource(reqifPackageUri, repository, rmo);
        // The response code is only known after the call, and only on the RestMethodObject passed
        // in. A fresh object ensures the code belongs to this request.
        assertEquals(200, rmo.getResponseCode());

        // The downloaded package is compressed and must be unpacked before it can be parsed as
        // ReqIF.
        byte[] unGzippedBytes = ReqIFFixture.getUnzippedBytesForReqifPackage(zippedPackage);

        // Get the model from the retrieved reqifz file so that it can be verified
        String ungzippedStr = new String(unGzippedBytes);
        ReqIfPackage reqIfModelFromString = this.reqifFixture.getReqIfModelFromString(ungzippedStr);

        // Verify that everything is correct
        ArrayList<Specification> specifications = reqIfModelFromString.getSpecifications();
        assertEquals(1, specifications.size());
        // The specification keeps the same identifier as the module reported in
        // testModuleValidation, so the round trip preserves identifiers.
        Specification specification = (Specification) reqIfModelFromString.getSpecificationsMap().get("rmf-b64d2ea1-e2bc-43e7-8b06-5fc39f70f9c0");
        assertNotNull(specification);

        List<SpecHierarchy> children = specification.getChildren();
        // Exactly one top-level hierarchy node, which holds the rest of the tree.
        assertEquals(1, children.size());

        children = children.get(0).getChildren();
        // The root has exactly two children, so the tree has three nodes (1 + 2). This matches the
        // three spec objects checked next.
        assertEquals(2, children.size()); // Root 2 children

        assertEquals(3, reqIfModelFromString.getSpecObjects().size());
    }

    /**
     * We delete a module and then recreate it.
     *
     * @throws Exception
     */
    @AcceptanceTest
    public void testDeleteAndRecreateModule() throws Exception {
        // We create moduleProject and import a reqif file
        ReqIFFixture.FixtureData fixtureData = reqifFixture.createProjAndImport("mod1_initial.reqifz", true, false);
        String projectUrl = (String) fixtureData.createdProjects.get(0);
        // Lets the import settle before the module is queried.
        think();

        // Find the URL of the module and check it exists
        QueryResults queryResults = QueryServiceClient
                .query("rmTypes:ArtifactFormat=<" + requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl) + "#"
                               + RRMType.ArtifactFormats.Module.getName() + ">",
                       null,
                       null,
                       512,
                       repository,
                       createProjectContextRMO(projectUrl));

        // This query has no resourceContext clause. It is scoped to the project only through
        // createProjectContextRMO.
        assertEquals(1, queryResults.getResults().size());
        String moduleUri = ((Result) queryResults.getResults().get(0)).getBindingByName("resource").getUri();

        // Delete the module
        RestMethodObject rmo = createProjectContextRMO(projectUrl);
        // The module is deleted through the generic resource service, not the module fixture used
        // in testCreateDeleteRecreateModule.
        ResourceServiceClient.deleteResource(moduleUri, repository, rmo);
        think();

        // The normal pause is followed by an extra five seconds, so the deletion shows up both in
        // the GET and in the query.
        thinkPlus(5000L); // Extra 5 seconds

        // Each request gets its own RestMethodObject, so the response code read afterwards belongs
        // to that request.
        rmo = createProjectContextRMO(projectUrl);

        // Check the module is now deleted.
        ResourceServiceClient.getResource(moduleUri, repository, rmo);
        // 410 Gone is expected for a deleted module, not 404.
        assertEquals(410, rmo.getResponseCode());

        // Query to make sure modules count is now zero
        queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<"
                               + requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl) + "#" + RRMType.ArtifactFormats.Module.getName() + ">",
                       null,
                       null,
                       512,
                       repository,
                       createProjectContextRMO(projectUrl));

        assertEquals(0, queryResults.getResults().size());

        // Re-import the ReqIF into the module project
        reqifFixture.uploadAndImport("mod1_initial.reqifz", projectUrl, true);
        // Lets the re-import settle before the restored module is fetched.
        think();

        // Check the module is available again under the same URL
        rmo = createProjectContextRMO(projectUrl);
        ResourceServiceClient.getResource(moduleUri, repository, rmo);
        // The re-import must restore the module at its original URI, not create one at a new URI.
        assertEquals(200, rmo.getResponseCode());

        // Query to make sure module count is now one
        queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<"
                               + requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl) + "#" + RRMType.ArtifactFormats.Module.getName() + ">",
                       new String[] { "dc:title" },
                       null,
                       512,
                       repository,
                       createProjectContextRMO(projectUrl));

        // dc:title is requested here, so the result also carries a "title" binding. The other
        // queries have no such binding.
        assertEquals(1, queryResults.getResults().size());
        String moduleUri2 = ((Result) queryResults.getResults().get(0)).getBindingByName("resource").getUri();

        assertTrue(moduleUri.equals(moduleUri2));
        String title = ((Result) queryResults.getResults().get(0)).getBindingByName("title").getLiteral().getContent();

        // "mod1" is the title the module has in mod1_initial.reqifz.
        assertEquals("mod1", title);
    }

    /**
     * We delete a module artifact and then recreate it
     *
     * @throws Exception
     */
    @AcceptanceTest
    public void testDeleteAndRecreateModuleArtifact() throws Exception {
        // Deletes only the module artifact, so its bound artifact is expected to remain (200).
        deleteModuleArtifact(true, false);
    }

    /**
     * We delete a module artifact and then delete the artifact which the module artifact was mapped to.
     *
     * @throws Exception
     */
    @AcceptanceTest
    public void testDeleteAndRecreateModuleAndBoundArtifact() throws Exception {
        // Deletes both the module artifact and the artifact it is bound to, so both are expected
        // to return 410.
        deleteModuleArtifact(true, true);
    }

    /**
     * Imports mod1_initial.reqifz, optionally deletes the module artifact and/or its bound
     * artifact, and re-imports the file. It then requires the same module artifact URI, bound
     * artifact URI and bound identifier as before. With both flags false, nothing is deleted and
     * both resources are expected to return 200.
     */
    protected void deleteModuleArtifact(boolean deleteModuleArtifact, boolean deleteBoundArtifact) throws Exception {
        // We create moduleProject and import a reqif file
        ReqIFFixture.FixtureData fixtureData = reqifFixture.createProjAndImport("mod1_initial.reqifz", true, false);
        String projectUrl = (String) fixtureData.createdProjects.get(0);
        think();

        // Find the URL of the module and check it exists
        QueryResults queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<"
                                                                     + requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl) + "#"
                                                                     + RRMType.ArtifactFormats.Module.getName() + ">",
                                                             null,
                                                             null,
                                                             512,
                                                             repository,
                                                             createProjectContextRMO(projectUrl));

        assertEquals(1, queryResults.getResults().size());
        String moduleUri = ((Result) queryResults.getResults().get(0)).getBindingByName("resource").getUri();

        // Find the module artifact that we want to delete
        queryResults = QueryServiceClient.query("rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/Artifact> and jazz:resourceContext=<" + projectUrl + ">"
                                                        + " and rm:module=<" + moduleUri + ">",
                                                new String[] { "rm:boundIdentifier", "rm:boundArtifact" },
                                                null,
                                                512,
                                                repository,
                                                createProjectContextRMO(projectUrl));

        // The test file holds exactly one module artifact. Its URIs and identifier are captured
        // below so they can be compared after the re-import.
        assertEquals(1,
                     queryResults.getResults().size()); // There should only be one

        String moduleArtifactUri = ((Result) queryResults.getResults().get(0)).getBindingByName("resource").getUri();
        String boundArtifactIdentifier = ((Result) queryResults.getResults().get(0)).getBindingByName("boundIdentifier").getLiteral().getContent();
        String boundArtifactUri = ((Result) queryResults.getResults().get(0)).getBindingByName("boundArtifact").getUri();

        // This RestMethodObject is shared by both deletes, and their response codes are never
        // checked.
        RestMethodObject rmo = createProjectContextRMO(projectUrl);

        // Delete module artifact
        if (deleteModuleArtifact) {
            ResourceServiceClient.deleteResource(moduleArtifactUri, repository, rmo);
            think();

            thinkPlus(5000L); // Extra 5 seconds
        }

        // Delete the bound artifact
        if (deleteBoundArtifact) {
            ResourceServiceClient.deleteResource(boundArtifactUri, repository, rmo);
            think();

            thinkPlus(5000L); // Extra 5 seconds
        }

        // Replaced before each GET so the asserted code comes only from that GET.
        rmo = createProjectContextRMO(projectUrl);

        // Check whether the module artifact was deleted.
        ResourceServiceClient.getResource(moduleArtifactUri, repository, rmo);
        if (deleteModuleArtifact)
            assertEquals(410, rmo.getResponseCode());
        else
            assertEquals(200,
                         rmo.getResponseCode());

        rmo = createProjectContextRMO(projectUrl);

        // Check whether the bound artifact was deleted.
        ResourceServiceClient.getResource(boundArtifactUri, repository, rmo);
        if (deleteBoundArtifact)
            assertEquals(410, rmo.getResponseCode());
        else
            assertEquals(200,
                         rmo.getResponseCode());

        // Query to make sure module artifact count is now zero
        queryResults = QueryServiceClient.query("rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/Artifact> and jazz:resourceContext=<" + projectUrl + ">"
                                              + " and rm:module=<" + moduleUri + ">",
                                                null,
                                                null,
                                                512,
                                                repository,
                                                createProjectContextRMO(projectUrl));

        // The count is only asserted when the module artifact was deleted. When only the bound
        // artifact is deleted, the result is not checked.
        if (deleteModuleArtifact)
            assertEquals(0, queryResults.getResults().size());

        // Re-import the ReqIF into the module project
        reqifFixture.uploadAndImport("mod1_initial.reqifz", projectUrl, true);
        // Lets the re-import settle before the restored module artifact is fetched.
        think();

        // Check the module artifact is available again
        // This is the same URL that was previously there
        rmo = createProjectContextRMO(projectUrl);
        // The re-import must restore the module artifact at its original URI.
        ResourceServiceClient.getResource(moduleArtifactUri, repository, rmo);
        assertEquals(200, rmo.getResponseCode());

        // Check the module artifact is bound to the same artifact as before
        // Find the module artifact
        queryResults = QueryServiceClient.query("rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/Artifact> and jazz:resourceContext=<" + projectUrl + ">"
                                                        + " and rm:module=<" + moduleUri + ">",
                                                new String[] { "rm:boundIdentifier", "rm:boundArtifact" },
                                                null,
                                                512,
                                                repository,
                                                createProjectContextRMO(projectUrl));

        assertEquals(1,
                     queryResults.getResults().size()); // There should only be one

        String moduleArtifactUri2 = ((Result) queryResults.getResults().get(0)).getBindingByName("resource").getUri();
        assertTrue(moduleArtifactUri.equals(moduleArtifactUri2));

        String boundArtifactIdentifier2 = ((Result) queryResults.getResults().get(0)).getBindingByName("boundIdentifier").getLiteral()
                .getContent();

        String boundArtifactUri2 = ((Result) queryResults.getResults().get(0)).getBindingByName("boundArtifact").getUri();

        // The module artifact must be bound to the same artifact URI and identifier as before the
        // deletion, including when the bound artifact itself was deleted and restored.
        assertTrue(boundArtifactUri.equals(boundArtifactUri2));
        assertTrue(boundArtifactIdentifier.equals(boundArtifactIdentifier2));
    }

    /**
     * We delete a DOORS module artifact and its bound artifact and then recreate them.
     *
     * @throws Exception
     */
    @AcceptanceTest
    public void testDeleteAndRecreateDOORSModuleAndBoundArtifact() throws Exception {
        deleteDOORSModuleArtifact(false, true, true);
    }

    /**
     * We delete a DOORS module and then recreate it.
     *
     * @throws Exception
     */
    public void testDeleteAndRecreateDOORSModule() throws Exception {
        deleteDOORSModuleArtifact(true, false, false);
    }

}
