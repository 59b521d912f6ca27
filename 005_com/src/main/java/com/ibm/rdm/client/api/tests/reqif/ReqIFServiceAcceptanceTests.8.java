/*
 * Runs ReqIF import and export against a live repository through the REST client classes, then
 * reads back what the server stored to check it. Each test uses the shared fixture to upload and
 * import a packaged test file. Some tests also export the result and import it again into a second
 * project. They then check the outcome with resource reads, queries, import reports or the
 * server's debug endpoint. All tests share the reqifFixture field, the repository object and the
 * current configuration held by the base test case. The embedded link and image checks pull values
 * out of the returned UTF-8 content by plain substring search; they do not parse the markup.
 */
package com.ibm.rdm.client.api.tests.reqif;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.RequirementServiceTest;
import com.ibm.rdm.client.api.tests.ServerSetupTestCase;
import com.ibm.rdm.client.api.tests.types.TypeServiceTest;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMAlternateID;
import com.ibm.rdm.fronting.server.common.jena.core.RRMReqIF;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.reqif.service.ContentConfiguration;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFDefinition;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFImportConfiguration;
import com.ibm.rdm.fronting.server.services.RRCConstants;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Acceptance tests for the ReqIF services.
 */
public class ReqIFServiceAcceptanceTests extends ReqIfAcceptanceTestCase {
    /**
     * Every test calls through this fixture for upload, import, export, query and download. It
     * starts as null, so it must be assigned before any test method runs, or the first fixture
     * call throws NullPointerException.
     */
    ReqIFFixture reqifFixture = null;

    /**
     * Imports a file with embedded resource links and images into the project
     * and checks that the embedded links resolve, then exports the artifact,
     * imports the package into a second project and checks that the embedded
     * links and images were given new URIs there.
     * 
     * @throws Exception
     */
    @AcceptanceTest
    @MigrationAnnotation
    public void testLinkFixupComplete() throws Exception {
        // Initial setup
        byte[] reqIfZip = TestDataHelper.getByteArrayFromFile("data/reqif/richtext-embed.xml.gz");
        // The first argument is null and the target is the current project; copying isMigration
        // onto the model makes this first import follow the run's migration setting.
        ReqIFImportConfiguration configModel = reqifFixture.getDefaultConfigModel(null, getProject());
        configModel.setIsMigration(isMigration);
        // Imports the gzipped file with the GZip MIME type into the current project; the title
        // query below looks for an artifact this import created.
        reqifFixture.uploadAndImport(reqIfZip, "richtext-embed.xml.gz", HttpContentTypes.GZip.getMimeType(), configModel, getProject(), true);
        // The trailing asterisk makes the title match a prefix, and jazz:resourceContext limits
        // the match to one project; the same query is reused after the second import with
        // project2Url.
        String artifact1 = reqifFixture.queryForResource("dc:title=\"Artifact1*\" and jazz:resourceContext=<" + getProject() + ">", getProject());
        assertNotNull(artifact1);
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        // The RestMethodObject carries back the response code, so a fresh one is created for each
        // request to keep every status assertion tied to its own call.
        byte resource[] = ResourceServiceClient.getResource(artifact1, repository, rmo);
        assertEquals(200, rmo.getResponseCode());
        String resourceContents = new String(resource, "UTF-8"); //$NON-NLS-1$
        // Get embedded link
        String searchStr = "<a class=\"embedded\" href=\""; //$NON-NLS-1$
        // Finds the start of the first embedded anchor; if the markup is absent this is -1 and the
        // offsets below produce wrong text or a StringIndexOutOfBoundsException, failing the test.
        int indexOf = resourceContents.indexOf(searchStr);
        // The closing-quote search starts one character past the value start, so the value is
        // taken to be at least one character long; for example, with the 26-character search
        // string found at 100, the value starts at 126 and the search starts at 127.
        int lastIndex = resourceContents.indexOf("\"", indexOf + searchStr.length() + 1); //$NON-NLS-1$

        // The substring runs from the first character after the opening quote up to, but not
        // including, the closing quote, leaving only the href URI.
        String embeddedResource = resourceContents.substring(indexOf + searchStr.length(), lastIndex);
        // Describing the extracted URI and finding the title Artifact2 shows that the embedded
        // link resolves to the other artifact from the same import.
        DescribeResult describeResource = QueryServiceClient.describeResource(embeddedResource, repository, new RestMethodObject(getCurrentConfiguration()));
        DescribeEntry firstDescribeEntry = describeResource.getFirstDescribeEntry("title"); //$NON-NLS-1$
        assertEquals("Artifact2", firstDescribeEntry.getValue()); //$NON-NLS-1$
        // Get img source
        searchStr = "<img alt=\"Embedded image\" id=\"_1326998806288\" src=\""; //$NON-NLS-1$
        // Same extraction as for the anchor, applied to the image src; the value is kept for
        // comparison with the copy in the second project.
        indexOf = resourceContents.indexOf(searchStr);
        lastIndex = resourceContents.indexOf("\"", indexOf + searchStr.length() + 1); //$NON-NLS-1$
        String embeddedImg = resourceContents.substring(indexOf + searchStr.length(), lastIndex);

        // Fetch the artifact again
        rmo = new RestMethodObject(getCurrentConfiguration());
        resource = ResourceServiceClient.getResource(artifact1, repository, rmo);
        assertEquals(200, rmo.getResponseCode());
        // Besides the 200 status, the artifact body must be longer than one byte, so an empty or
        // trivial response fails.
        assertTrue(resource != null && resource.length > 1);

        // Export our project to a ReqIF package
        ReqIFDefinition defaultReqIFDefinition = reqifFixture.getDefaultReqIFDefinition(new String[] { artifact1 });
        // The definition lists only artifact1 for export, and the returned URI identifies the
        // exported package for the download step.
        String exportedPackageUri = reqifFixture.exportPackage(defaultReqIFDefinition, getProject());
        assertNotNull(exportedPackageUri);

        // Let's get the contents of the package
        byte[] downloadedGzippedPackage = reqifFixture.downloadPackageContents(exportedPackageUri, getProject());
        assertNotNull(downloadedGzippedPackage);
        assertTrue(downloadedGzippedPackage.length > 1);

        // Create a project
        String project2Url = createSecondaryProject().getUrl();

        // Upload the package to the new project
        configModel = reqifFixture.getDefaultConfigModel(null, project2Url);
        // This configuration comes straight from getDefaultConfigModel for project2Url, and
        // isMigration is not applied to it, so the second import uses the fixture's default
        // setting.
        reqifFixture.uploadAndImport(downloadedGzippedPackage, "reqifFile.zip", HttpContentTypes.ApplicationZip.getMimeType(), configModel, project2Url, true);

        // Re-queries by title within project2Url, because artifact1 must now name the copy in the
        // second project, not the original.
        artifact1 = reqifFixture.queryForResource("dc:title=\"Artifact1*\" and jazz:resourceContext=<" + project2Url + ">", project2Url);
        assertNotNull(artifact1);
        // Requests for the second project are built with getDefaultConfiguration(repository,
        // project2Url), so they resolve in that project rather than through
        // getCurrentConfiguration().
        rmo = new RestMethodObject(getDefaultConfiguration(repository, project2Url));
        resource = ResourceServiceClient.getResource(artifact1, repository, rmo);
        assertEquals(200, rmo.getResponseCode());
        resourceContents = new String(resource, "UTF-8"); //$NON-NLS-1$
        // Get embedded link
        searchStr = "<a class=\"embedded\" href=\""; //$NON-NLS-1$
        indexOf = resourceContents.indexOf(searchStr);
        lastIndex = resourceContents.indexOf("\"", indexOf + searchStr.length() + 1); //$NON-NLS-1$

        // Uses the same offset arithmetic as the first extraction, applied to the content fetched
        // from the second project.
        String embeddedResource2 = resourceContents.substring(indexOf + searchStr.length(), lastIndex);
        // Ensure the embedded resource URI differs in the second project
        assertFalse(embeddedResource.equals(embeddedResource2));

        // The link must be a new URI (checked just above) and still describe Artifact2; together
        // these show that import pointed the link at the copy in project2.
        describeResource = QueryServiceClient.describeResource(embeddedResource2, repository, new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
        firstDescribeEntry = describeResource.getFirstDescribeEntry("title"); //$NON-NLS-1$
        assertEquals("Artifact2", firstDescribeEntry.getValue()); //$NON-NLS-1$

        // Get img source
        searchStr = "<img alt=\"Embedded image\" id=\"_1326998806288\" src=\""; //$NON-NLS-1$
        indexOf = resourceContents.indexOf(searchStr);
        lastIndex = resourceContents.indexOf("\"", indexOf + searchStr.length() + 1); //$NON-NLS-1$
        // The image src is extracted the same way, and it too must differ from the first project's
        // value.
        String embeddedImg2 = resourceContents.substring(indexOf + searchStr.length(), lastIndex);

        // Ensure the image URI differs in the second project
        assertFalse(embeddedImg.equals(embeddedImg2));

        // Fetch the artifact again
        rmo = new RestMethodObject(getDefaultConfiguration(repository, project2Url));
        resource = ResourceServiceClient.getResource(artifact1, repository, rmo);
        assertEquals(200, rmo.getResponseCode());
        // Confirms that the re-imported artifact is still readable and non-trivial after the
        // description query.
        assertTrue(resource != null && resource.length > 1);
    }

    /**
     * Tests that the module links exist in the target project.
     * 
     * @throws Exception
     */
    public void testModuleLinks() throws Exception {
        // The helper creates a project, imports the file, exports it and imports the package into
        // a second project; its returned data lists the created projects in order.
        ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImportThenExportAndImportToSecondProj("ModuleLinkTest.reqif.gz", true); //$NON-NLS-1$

        // Index 1 is the second project, the target of the re-import.
        String proj2 = returnData.createdProjects.get(1);

        // Wait for the query index
        think();

        // Test that the module links exist in the target
        QueryResults queryResults = QueryServiceClient.query("dc:isPartOf=<" + repository.getLinks20Url() + "> and jazz:resourceContext=<" + proj2 + ">", null, null, 10, repository, new RestMethodObject(getCurrentConfiguration())); //$NON-NLS-1$ //$NON-NLS-2$
        // Exactly three link resources in proj2 must be part of the repository's links 2.0 URL;
        // the query passes 10 as a limit, and getTotalResults is compared with 3.
        assertEquals(3, queryResults.getTotalResults());
    }

    /**
     * Tests that importing the same package twice into a project, which
     * updates the module links, reports no errors.
     * 
     * @throws Exception
     */
    @MigrationAnnotation
    public void testUpdateModuleLinksTest() throws Exception {

        // Create a project
        ServerSetupTestCase.ProjectCreationData project1Data = createProjectAreaWithExtendedData("ReqifStep1" + String.valueOf(System.currentTimeMillis())); //$NON-NLS-1$
        // Makes the new project's configuration current, so later calls that use
        // getCurrentConfiguration act in this project.
        setCurrentConfiguration(project1Data.configurationUrl);
        String project1 = project1Data.projectUrl;
        // The project URL is added to trackAndDelete, the collection named for tracking it for
        // deletion.
        trackAndDelete.add(project1);

        // Import the file
        String fileToUpload = "ModuleLinkTest.reqif.gz"; //$NON-NLS-1$
        byte[] reqIfZip = TestDataHelper.getByteArrayFromFile("data/reqif/" + fileToUpload);
        ReqIFImportConfiguration configModel = reqifFixture.getDefaultConfigModel(null, project1);
        configModel.setIsMigration(isMigration);
        // The returned package metadata URI is the handle that assertNoErrorsInReport uses to read
        // the import report.
        String reqIFPackageMetadataUri = reqifFixture.uploadAndImport(reqIfZip, fileToUpload, reqifFixture.getMimeTypeFromFileExtension(fileToUpload), configModel, project1, true);
        think();
        assertNotNull(reqIFPackageMetadataUri);
        assertNoErrorsInReport(reqIFPackageMetadataUri, reqifFixture);

        // Import the file again
        fileToUpload = "ModuleLinkTest.reqif.gz"; //$NON-NLS-1$
        reqIfZip = TestDataHelper.getByteArrayFromFile("data/reqif/" + fileToUpload);
        configModel = reqifFixture.getDefaultConfigModel(null, project1);
        // The second upload brings the same bytes into the same project, so the module links
        // already exist and are updated; this configuration does not get the migration flag.
        reqIFPackageMetadataUri = reqifFixture.uploadAndImport(reqIfZip, fileToUpload, reqifFixture.getMimeTypeFromFileExtension(fileToUpload), configModel, project1, true);

        think();
        assertNotNull(reqIFPackageMetadataUri);
        // The report of the repeat import must also be free of errors, which is the outcome under
        // test.
        assertNoErrorsInReport(reqIFPackageMetadataUri, reqifFixture);
    }

    /**
     * Tests the alternate IDs are created for each element. Imports a file
     * into a new project, creates further elements in it, such as artifact
     * format, artifacts, type, definition, etc..., exports them and checks
     * that all the expected mappings exist.
     */
    public void testAlternateIDPersistence() throws Exception {
        // Creates a project and imports the file; the fixture data supplies both the project URL
        // and the package metadata URI used later.
        ReqIFFixture.FixtureData fixtureData = reqifFixture.createProjAndImport("OLEBinaryUpdatesTest1.reqifz", true, false); //$NON-NLS-1$
        TestDataHelper.getByteArrayFromFile("data/reqif/OLEBinaryUpdatesTest - updatedbinaries.reqifz"); //$NON-NLS-1$

        String projectUrl = fixtureData.createdProjects.get(0);

        //Ensure a couple different elements are created
        RequirementServiceTest reqsTest = new RequirementServiceTest();
        TypeServiceTest typeService = new TypeServiceTest();
        // Each service call gets its own project-context RestMethodObject; only this first one
        // also has the resource context set explicitly.
        RestMethodObject rmo = createProjectContextRMO(projectUrl);
        rmo.setResourceContext(projectUrl);
        // The element creation that follows produces two types, two attribute definitions, an
        // object type and a requirement, and all of them must later appear in the project's
        // alternate ID mappings.
        String type1 = typeService.createPrimitiveType(XSD.xstring, rmo);

        rmo = createProjectContextRMO(projectUrl);
        String definition1 = typeService.createAttributeDefinition(type1, rmo);

        String type2 = typeService.createEnumType(XSD.xstring, createProjectContextRMO(projectUrl));

        rmo = createProjectContextRMO(projectUrl);
        String definition2 = typeService.createAttributeDefinition(type2, rmo);

        String artifactFormat = reqsTest.getPredefinedArtifactFormatDefinitionUrl(projectUrl, getCurrentConfiguration());

        // Create a type
        rmo = createProjectContextRMO(projectUrl);
        // The object type combines both attribute definitions and the predefined artifact format,
        // so it refers to each earlier element.
        String typeLocation = typeService.createObjectType(rmo, new String[] { definition1, definition2, artifactFormat });

        // Create a requirement (artifact)
        Model reqModel = reqsTest.createExampleRequirementModel(typeLocation, projectUrl, getCurrentConfiguration());
        // Posting the requirement must return HTTP 201 Created; the returned location is the URI
        // searched for among the mappings.
        String requirementLocation = reqsTest.postRequirement(reqModel, projectUrl, getCurrentConfiguration(), HttpURLConnection.HTTP_CREATED);

        //Now add the content configuration to the reqif spec
        String reqIFPackageMetadataUri = fixtureData.reqIFPackageMetadatas.get(0);
        // Finds the ReqIF definition that belongs to the package from the first import, so the
        // export reuses that definition.
        String reqifDefinition = reqifFixture.getReqifDefinitionForPackageMetadata(reqIFPackageMetadataUri);

        rmo = new RestMethodObject(getCurrentConfiguration());
        byte[] resource = ResourceServiceClient.getResource(reqifDefinition, repository, rmo);
        // Parses the definition's RDF into a ReqIFDefinition, so a content configuration can be
        // added to it before it is written back.
        ReqIFDefinition updatedDefinition = ReqIFDefinition.initializeFromModel(reqifFixture.getModel(new ByteArrayInputStream(resource)));
        ContentConfiguration config = new ContentConfiguration();
        updatedDefinition.getContentConfigurations().add(config);
        // Listing the new requirement in a new content configuration brings it into the next
        // export.
        config.getArtifacts().add(requirementLocation);

        //Now update the reqifDefinition resource
        RestMethodObject restMethodObject = createProjectContextRMO(projectUrl);
        byte[] bytes2 = updatedDefinition.toModelString().getBytes("UTF-8"); //$NON-NLS-1$
        // Writes back the whole serialized definition as RDF/XML, giving its UTF-8 byte length,
        // with the project-context RestMethodObject; the following assertion requires 200 OK.
        ResourceServiceClient.updateResource(reqifDefinition, new ByteArrayInputStream(bytes2), bytes2.length, HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
        assertEquals(HttpURLConnection.HTTP_OK, restMethodObject.getResponseCode());

        //Now export the package
        String exportedPackageUri = reqifFixture.exportPackage(reqifDefinition, projectUrl);

        //Now we need to extract the content
        byte[] downloadedGzippedPackage = reqifFixture.downloadPackageContents(exportedPackageUri, projectUrl);

        // The export is downloaded gzipped and unpacked to bytes, then converted to a string with
        // the platform default charset.
        byte[] unGzippedBytes = ReqIFFixture.getUnzippedBytesForReqifPackage(downloadedGzippedPackage);

        String ungzippedStr = new String(unGzippedBytes);

        reqifFixture.getReqIfModelFromString(ungzippedStr);

        //Read the alternate ID mappings through the debug URL
        setServerProp("debug.enabled", "true");//This enables the debug URL on the server //$NON-NLS-1$ //$NON-NLS-2$

        rmo = new RestMethodObject(getCurrentConfiguration());
        // The debug URL is the repository URL plus "debug?uri=" plus the alternate ID service URI;
        // for a repository URL R and service name S it is R + "debug?uri=" + R + S +
        // "/alternateIDServices".
        InputStream debugInputStream = ResourceServiceClient.getResourceAsStream(repository.getUrlString() + "debug?uri=" + repository.getUrlString() + RRCConstants.Service.UID.getName() + "/" + //$NON-NLS-1$ //$NON-NLS-2$
                "alternateIDServices", repository, rmo); //$NON-NLS-1$
        Model debugModel = BaseJenaServiceClient.initialiseRRMModel();
        // The stream is read with the service URI as its base, so that same URI can be looked up
        // as a resource in the model.
        BaseJenaServiceClient.readStreamIntoModel(repository.getUrlString() + RRCConstants.Service.UID.getName() + "/" + "alternateIDServices", debugModel, debugInputStream); //$NON-NLS-1$ //$NON-NLS-2$
        Resource projMapping = debugModel.getResource(repository.getUrlString() + RRCConstants.Service.UID.getName() + "/" + "alternateIDServices"); //$NON-NLS-1$ //$NON-NLS-2$
        // Each mapping points to a resource that may carry a resource URI and a project URI;
        // either can be missing, leaving that local value null.
        StmtIterator mappings = projMapping.listProperties(RRMAlternateID.mapping);
        String foundProjMappingUri = null;
        while (mappings.hasNext()) {
            Statement mapping = mappings.next();
            String resourceUri = null;
            String projectUri = null;
            if (mapping.getResource().hasProperty(RRMAlternateID.resource)) {
                resourceUri = mapping.getResource().getProperty(RRMAlternateID.resource).getResource().getURI();
            }
            if (mapping.getResource().hasProperty(RRMAlternateID.project)) {
                projectUri = mapping.getResource().getProperty(RRMAlternateID.project).getResource().getURI();
            }

            // Only a mapping whose project equals this test's project is used; its resource URI is
            // the per-project mapping document, and the loop stops at the first match.
            if (projectUri != null && projectUri.equals(projectUrl)) {
                foundProjMappingUri = resourceUri;
                break;
            }
        }
        // If no mapping names this project, the test fails here before the second debug read.
        assertNotNull(foundProjMappingUri);

        //Read the mappings of the project
        rmo = new RestMethodObject(getCurrentConfiguration());
        // The second debug read fetches the per-project mapping document found above, with that
        // URI as the base for parsing.
        debugInputStream = ResourceServiceClient.getResourceAsStream(repository.getUrlString() + "debug?uri=" + foundProjMappingUri, repository, rmo); //$NON-NLS-1$
        debugModel = BaseJenaServiceClient.initialiseRRMModel();
        BaseJenaServiceClient.readStreamIntoModel(foundProjMappingUri, debugModel, debugInputStream);
        Resource projMapping1 = debugModel.getResource(foundProjMappingUri);
        boolean type1Found = false;
        boolean definition1Found = false;
        boolean type2Found = false;
        boolean definition2Found = false;
        boolean artifactFormatFound = false;
        boolean typeLocationFound = false;
        boolean requirementLocationFound = false;
        //Spec ID, SpecObject ID, SpecType ID
        boolean foundImportedSpecificationId = false;
        boolean foundImportedSpecObjectId = false;
        boolean foundImportedSpecTypeId = false;
        boolean foundImportedAttDefId = false;
        boolean foundImportedDataTypeId = false;

        StmtIterator mappings1 = projMapping1.listProperties(RRMAlternateID.mapping);
        while (mappings1.hasNext()) {
            Statement mapping = mappings1.next();
            String resourceUri = null;
            String id = null;
            if (mapping.getResource().hasProperty(RRMAlternateID.resource)) {
                resourceUri = mapping.getResource().getProperty(RRMAlternateID.resource).getResource().getURI();
            }
            if (mapping.getResource().hasProperty(DCTerms.identifier)) {
                id = mapping.getResource().getProperty(DCTerms.identifier).getString();
            }

            // Every mapping must carry both a resource URI and an identifier; a missing one leaves
            // null, and the startsWith or equals call below throws NullPointerException, failing
            // the test.
            boolean startsWithResources = resourceUri.startsWith(repository.getResourcesUrl());
            boolean startsWithTypes = resourceUri.startsWith(repository.getTypesUrl());
            boolean startsWithLinks = resourceUri.startsWith(repository.getLinksUrl());
            boolean startsWithFolders = resourceUri.startsWith(repository.getFoldersUrl());
            boolean startsWithWrapped = resourceUri.startsWith(repository.getWrappedResourceUrl());
            boolean startsWithXHTMLString = resourceUri.startsWith(RRMReqIF.DATATYPE_XHTML_STRING_WELL_KNOWN_URI);
            boolean startsWithHeading = resourceUri.startsWith(RRMReqIF.ATTRIBUTE_HEADING_WELL_KNOWN_URI);

            // Every mapped resource must lie under one of the repository's resource, type, link,
            // folder or wrapped service URLs, or under one of the two well-known ReqIF URIs.
            assertTrue("Resource URI did not start with expected service URI: " + resourceUri, //$NON-NLS-1$
                    startsWithResources || startsWithTypes || startsWithLinks || startsWithFolders //
                            || startsWithWrapped || startsWithXHTMLString || startsWithHeading);

            // The else-if chain compares each mapping with the created elements in turn, so one
            // mapping sets at most one of these flags.
            if (resourceUri.equals(type1)) {
                type1Found = true;
            } else if (resourceUri.equals(definition1)) {
                definition1Found = true;
            } else if (resourceUri.equals(type2)) {
                type2Found = true;
            } else if (resourceUri.equals(definition2)) {
                definition2Found = true;
            } else if (resourceUri.equals(artifactFormat)) {
                artifactFormatFound = true;
            } else if (resourceUri.equals(typeLocation)) {
                typeLocationFound = true;
            } else if (resourceUri.equals(requirementLocation)) {
                requirementLocationFound = true;
            }

            //Check for the IDs of the imported elements
            if (id.equals("_b45a5398-2e01-4244-9e30-7a2a6d7b6010")) {
                foundImportedSpecificationId = true;
            }
            if (id.equals("_b497c3fc-bf6f-40e3-93c9-7275191e4f6d")) {
                foundImportedSpecObjectId = true;
            }
            if (id.equals("_ed4b946b-b62b-46b2-b080-c43ec0077f23")) {
                foundImportedSpecTypeId = true;
            }
            if (id.equals("_2c2eb377-a9b9-46ab-95b5-86b6f54632a3")) {
                foundImportedAttDefId = true;
            }
            if (id.equals("_53c86dcb-e215-4c50-bc7d-4651ee693a63")) {
                foundImportedDataTypeId = true;
            }
        }

        // All twelve flags must be true: the seven elements created in this test and the five
        // identifiers from the imported file.
        assertTrue(type1Found);
        assertTrue(definition1Found);
        assertTrue(type2Found);
        assertTrue(definition2Found);
        assertTrue(artifactFormatFound);
        assertTrue(typeLocationFound);
        assertTrue(requirementLocationFound);
        assertTrue(foundImportedSpecificationId);
        assertTrue(foundImportedSpecObjectId);
        assertTrue(foundImportedSpecTypeId);
        assertTrue(foundImportedAttDefId);
        assertTrue(foundImportedDataTypeId);
    }

}
