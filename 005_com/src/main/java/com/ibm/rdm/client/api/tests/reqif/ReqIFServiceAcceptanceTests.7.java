/*
 * Acceptance tests for importing and exporting ReqIF packages through the repository's REST
 * services. Each import is a two-step exchange: a multipart POST uploads a gzipped package and
 * returns its metadata URI in the Location header, then an RDF/XML import configuration naming
 * that URI is POSTed to the same import URL and returns a status location that the fixture polls
 * until the task completes. testFoldersComplete imports into a secondary project and walks the
 * resulting folder tree level by level with folder and query service calls. It then exports the
 * module found on that walk, unzips the package and walks the exported folder hierarchy to check
 * it has the same shape. The private verify helpers resolve hierarchy references against the
 * parsed package's maps and assert on names.
 */
package com.ibm.rdm.client.api.tests.reqif;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.FolderServiceClient;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.folder.ContainedFolder;
import com.ibm.rdm.fronting.server.common.folder.ContainedResource;
import com.ibm.rdm.fronting.server.common.folder.ContainedResources;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.reqif.CoreSpecObject;
import com.ibm.rdm.fronting.server.common.reqif.Folder;
import com.ibm.rdm.fronting.server.common.reqif.FolderHierarchy;
import com.ibm.rdm.fronting.server.common.reqif.ReqIfPackage;
import com.ibm.rdm.fronting.server.common.reqif.SpecObject;
import com.ibm.rdm.fronting.server.common.reqif.SpecObjectValue;
import com.ibm.rdm.fronting.server.common.reqif.Specification;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFDefinition;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFImportConfiguration;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFPackageDescriptor;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReqIFServiceAcceptanceTests extends ReqIfAcceptanceTestCase {
	
	/**
	 * Shared fixture for building configuration models, polling tasks and parsing packages; it is
	 * null here, so it must be assigned before either upload method runs or they fail with a
	 * NullPointerException.
	 */
	ReqIFFixture reqifFixture = null;

	//***********************************************************************************************************************
	//Utility Functions
	//***********************************************************************************************************************	

	@MigrationAnnotation
	public void UTIL_Upload_Zip() throws Exception {
		
		// The same import URL takes both the package upload and the later configuration POST; the
		// server tells them apart by request type.
		String reqIfImportURI = repository.getReqIfImportUrl();


		// Uses the folder-export3 variant of the data rather than the package imported by
		// testFoldersComplete.
		byte[] reqIfZip = TestDataHelper.getByteArrayFromFile(
				"data/reqif/folder-export3.xml.gz");


		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();

		// Sets the owning context header so the uploaded package belongs to the current project.
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context",	//$NON-NLS-1$
				getProject());
			
		// Form fields sent alongside the attachment: the declared MIME type of the gzipped file
		// and the configuration the upload is made in.
		Map<String,String> keyValuePairs = new HashMap<String, String>();
		keyValuePairs.put( "userMimeType", HttpContentTypes.GZip.getMimeType());
		keyValuePairs.put( "vvc.configuration", getCurrentConfiguration());

		RestResponse restResponse = makeHttpPostRequestWithAttachement( reqIfImportURI, keyValuePairs, requestHeaderAttributes, "folder-export.xml.gz", reqIfZip);
		// The Location header is read before the status is asserted; if it is missing the value is
		// null and the assertNotNull below fails the test.
		String reqIFPackageMetadataUri = restResponse.getResponseHeaders().get( "Location" );
		assertEquals( 201, restResponse.getResponseCode());
		assertNotNull( reqIFPackageMetadataUri );
		
		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		// Fetching the metadata confirms the uploaded package is readable before an import
		// configuration points at it.
		ResourceServiceClient.getResource( reqIFPackageMetadataUri, repository, rmo );
		assertEquals( 200, rmo.getResponseCode());

		// The default configuration model references the uploaded package by its metadata URI; the
		// migration flag comes from the inherited isMigration setting.
		ReqIFImportConfiguration configModel = reqifFixture.getDefaultConfigModel(reqIFPackageMetadataUri, getProject());
		configModel.setIsMigration( isMigration );

		RestMethodObject restMethodObject = new RestMethodObject(getCurrentConfiguration());
		// The model is serialised twice, once for the stream and once for the length; both use
		// UTF-8 so the declared length is the byte count, which would differ from the character
		// count for any non-ASCII text.
		String statusLocation = ResourceServiceClient.createResource( reqIfImportURI, 
		        new ByteArrayInputStream(  configModel.toModelString().getBytes("UTF-8")),
		        configModel.toModelString().getBytes("UTF-8").length,
		        HttpContentTypes.RdfXml.getMimeType(),
		        null,
		        repository, restMethodObject);
		
		// 202 means the import was queued, not finished; the returned status location is what
		// waitUntilTaskComplete polls.
		assertEquals( 202, restMethodObject.getResponseCode() );

		// Blocks until the queued import completes; the return value is not needed here.
		reqifFixture.waitUntilTaskComplete(statusLocation);
	}	
	

    /**
     * Imports a ReqIF package that contains folders, empty folders, specifications and spec objects
     * (folder-export.xml.gz) into a secondary project, checks the resulting folder tree, then exports
     * the module again and checks the folder hierarchy of the exported package.
     */
    @AcceptanceTest
    @MigrationAnnotation
	public void testFoldersComplete() throws Exception
	{
    	
		// Requirements are imported into a separate project
		String project2Url = createSecondaryProject().getUrl();
		
		// Same two-step import as the utility method, but every request carries the secondary
		// project's default configuration instead of the current one.
		String reqIfImportURI = repository.getReqIfImportUrl();


		// read in the reqif export xml
		byte[] reqIfZip = TestDataHelper.getByteArrayFromFile(
				"data/reqif/folder-export.xml.gz");

		// The package is uploaded as a multi-part post
		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();

		// The secondary project owns the upload, so the imported artifacts are expected to carry
		// it as their process area.
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context",	//$NON-NLS-1$
				project2Url);
			
		Map<String,String> keyValuePairs = new HashMap<String, String>();
		keyValuePairs.put( "userMimeType", HttpContentTypes.GZip.getMimeType());
		keyValuePairs.put( "vvc.configuration", getDefaultConfiguration(repository, project2Url));

		RestResponse restResponse = makeHttpPostRequestWithAttachement( reqIfImportURI, keyValuePairs, requestHeaderAttributes, "folder-export.xml.gz", reqIfZip);
		String reqIFPackageMetadataUri = restResponse.getResponseHeaders().get( "Location" );
		assertEquals( 201, restResponse.getResponseCode());
		assertNotNull( reqIFPackageMetadataUri );
		

        RestMethodObject rmo = new RestMethodObject(getDefaultConfiguration(repository, project2Url));
		byte[] resource = ResourceServiceClient.getResource( reqIFPackageMetadataUri, repository, rmo );
		// A non-200 code only prints a message; the test continues and relies on the later
		// assertions to catch a broken import.
		if (rmo.getResponseCode() == 200)
		{
			// Parses the metadata into a package descriptor; the result is not kept.
			ReqIFPackageDescriptor.initializeFromModel(reqifFixture.getModel( new ByteArrayInputStream(resource)));
		} else {
			System.out.print("ReqIFPackageDescriptor not retrieved:  code == "+ rmo.getResponseCode());
		}

		
		think();
		String projectUrl = project2Url;
		// The project's root folder is looked up before the import so the tree walk below can
		// start from it.
		String rootFolder = getRootFolder(repository, projectUrl);
		ReqIFImportConfiguration configModel = reqifFixture.getDefaultConfigModel(reqIFPackageMetadataUri, project2Url);
		configModel.setIsMigration( isMigration );
				
        // This project-context request object is reused for every folder query during the walk and
        // is replaced before the export.
        RestMethodObject restMethodObject = createProjectContextRMO( projectUrl );

        
        String statusLocation = ResourceServiceClient.createResource( reqIfImportURI, 
                new ByteArrayInputStream( configModel.toModelString().getBytes("UTF-8")),
                configModel.toModelString().getBytes("UTF-8").length,
                HttpContentTypes.RdfXml.getMimeType(),
                null,
                repository, restMethodObject);
        
        // 202 means the import task was queued; its status location is polled next.
        assertEquals( 202, restMethodObject.getResponseCode() );

        reqifFixture.waitUntilTaskComplete(statusLocation);


		think();

		// Get the task result from the status location
		rmo = new RestMethodObject(getDefaultConfiguration(repository, project2Url));
		// After completion the status location returns the task result, which must be readable
		// (200).
		resource = ResourceServiceClient.getResource(statusLocation, repository, rmo );
		assertEquals( 200, rmo.getResponseCode());

		Model model = RRMModel.initialiseRRMModel();

		// Reads the result body into a freshly initialised RRM model, using the status location as
		// the base URI.
		BaseJenaServiceClient.readStreamIntoModel(statusLocation, model, new ByteArrayInputStream( resource ));
		thinkPlus(1000);


		// Filled in when M1 is found during the walk and then used as the only module in the
		// export definition.
		String moduleUrl = null;
		//verify...
		
		ContainedResources containedResources = FolderServiceClient.getContainedResources(rootFolder, requirementsRepository, restMethodObject);
		// The root holds exactly one artifact (R5) and exactly one folder (f1); each level below
		// is checked the same way: count, then title via describe.
		List<ContainedResource> containedResource = containedResources.getContainedResource();	// 1 resource
		assertEquals(1, containedResource.size());
		String url = containedResource.get(0).getResource();
		// describe returns artifact properties keyed by name; only title and processArea are read
		// in this test.
		Map<String, String> describe = QueryServiceClient.describe( url, repository,
		        new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		String name = describe.get("title");
		assertEquals("R5", name);
		

		List<ContainedFolder> containedFolder = containedResources.getContainedFolder();
		// 1 container
		assertEquals(1, containedFolder.size());	
		url = containedFolder.get(0).getResource();
		describe = QueryServiceClient.describe( url, repository,
		        new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertEquals("f1", name);
		
		// Descends into f1, whose single artifact is the module M1 and whose single subfolder is
		// f2.
		containedResources = FolderServiceClient.getContainedResources(url, requirementsRepository, restMethodObject);
		containedResource = containedResources.getContainedResource();
		assertEquals(1, containedResource.size());
		url = containedResource.get(0).getResource();
		describe = QueryServiceClient.describe( url, repository,
		        new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertEquals("M1", name);
		moduleUrl = url;
		// The resource belongs to the secondary project
		String processArea = describe.get("processArea");
		assertNotNull(processArea);
		assertEquals(project2Url, processArea);
			
		containedFolder = containedResources.getContainedFolder();
		assertEquals(1, containedFolder.size());
		url = containedFolder.get(0).getResource();
		describe = QueryServiceClient.describe( url, repository,
		        new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertEquals("f2", name);
		// The folder belongs to the secondary project
		processArea = describe.get("processArea");
		assertNotNull(processArea);
		assertEquals(project2Url, processArea);
		
		// Descends into f2, which holds R1 and the folder f3.
		containedResources = FolderServiceClient.getContainedResources(url, requirementsRepository, restMethodObject);
		containedResource = containedResources.getContainedResource();
		assertEquals(1, containedResource.size());
		url = containedResource.get(0).getResource();
		describe = QueryServiceClient.describe( url, repository,
		        new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertEquals("R1", name);
		
		// The resource belongs to the secondary project
		processArea = describe.get("processArea");
		assertNotNull(processArea);
		assertEquals(project2Url, processArea);


		containedFolder = containedResources.getContainedFolder();
		assertEquals(1, containedFolder.size());
		url = containedFolder.get(0).getResource();
		describe = QueryServiceClient.describe( url, repository,
		        new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertEquals("f3", name);
		
		// Descends into f3, which holds R2 and the folder f3_sub_empty.
		containedResources = FolderServiceClient.getContainedResources(url, requirementsRepository, restMethodObject);
		containedResource = containedResources.getContainedResource();
		assertEquals(1, containedResource.size());
		url = containedResource.get(0).getResource();
		describe = QueryServiceClient.describe( url, repository,
		        new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertEquals("R2", name);
		
		containedFolder = containedResources.getContainedFolder();
		assertEquals(1, containedFolder.size());
		url = containedFolder.get(0).getResource();
		describe = QueryServiceClient.describe( url, repository,
		        new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertEquals("f3_sub_empty", name);

		// Two nested folders f4 and f5
		containedResources = FolderServiceClient.getContainedResources(url, requirementsRepository, restMethodObject);
		containedResource = containedResources.getContainedResource();
		assertEquals(0, containedResource.size());
		containedFolder = containedResources.getContainedFolder();
		assertEquals(2, containedFolder.size());  // f4 and f5
		url = containedFolder.get(0).getResource();
		describe = QueryServiceClient.describe( url, repository,
		        new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		// The folder service does not fix the order of f4 and f5, so each entry is accepted under
		// either title and its URL is recorded under the name it actually carries.
		assertTrue((name.equals("f4") || name.equals("f5")));
		String f5Url = null;
		String f4Url = null;
		if ( name.equals("f5")) {
			f5Url = url;
		} else {
			if ( name.equals("f4")) {		
				f4Url = url;
			}
		}
			
		// Second entry, classified the same way; if both entries had the same title, one of the
		// URLs would stay null.
		url = containedFolder.get(1).getResource();
		describe = QueryServiceClient.describe( url, repository,
			new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
			name = describe.get("title");
		assertTrue((name.equals("f4") || name.equals("f5")));
		if ( name.equals("f5")) {
			f5Url = url;
		} else {
			if ( name.equals("f4")) {		
				f4Url = url;
			}
		}
		// Both must be set, which proves one entry is f4 and the other is f5.
		assertNotNull(f4Url);
		assertNotNull(f5Url);
		
		// f4 is a leaf holding only R3.
		containedResources = FolderServiceClient.getContainedResources(f4Url, requirementsRepository, restMethodObject);
		containedResource = containedResources.getContainedResource();
		assertEquals(1, containedResource.size());
		url = containedResource.get(0).getResource();
		describe = QueryServiceClient.describe( url, repository,
		        new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertEquals("R3", name);
		
		containedFolder = containedResources.getContainedFolder();
		assertEquals(0, containedFolder.size());
		
		// f5 holds no artifacts and a single folder, f6.
		containedResources = FolderServiceClient.getContainedResources(f5Url, requirementsRepository, restMethodObject);
		containedResource = containedResources.getContainedResource();
		assertEquals(0, containedResource.size());

		containedFolder = containedResources.getContainedFolder();
		assertEquals(1, containedFolder.size());
		url = containedFolder.get(0).getResource();
		describe = QueryServiceClient.describe( url, repository,
		        new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertEquals("f6", name);

		// f6 is a leaf holding only R4, completing the expected tree.
		containedResources = FolderServiceClient.getContainedResources(url, requirementsRepository, restMethodObject);
		containedResource = containedResources.getContainedResource();

		assertEquals(1, containedResource.size());
		url = containedResource.get(0).getResource();
		describe = QueryServiceClient.describe( url, repository,
		        new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertEquals("R4", name);

		containedFolder = containedResources.getContainedFolder();
		assertEquals(0, containedFolder.size());
		
		
		// ReqIF formal define export
		ReqIFDefinition defaultReqIFDefinition = reqifFixture.getDefaultReqIFDefinitionModules(new String[] {moduleUrl});

		String reqIfExportURI = repository.getReqIfExportUrl();
        restMethodObject = createProjectContextRMO( projectUrl );

		// Exports go through the separate export URL, but with the same queued-task pattern as
		// import.
		statusLocation = ResourceServiceClient.createResource( reqIfExportURI, 
                new ByteArrayInputStream(  defaultReqIFDefinition.toModelString().getBytes("UTF-8")),
                defaultReqIFDefinition.toModelString().getBytes("UTF-8").length,
                HttpContentTypes.RdfXml.getMimeType(),
                null,
                repository, restMethodObject);
		assertEquals( 202, restMethodObject.getResponseCode());
		
		// The request should be queued
		String completedPackageMetadataUri = reqifFixture.waitUntilTaskComplete(statusLocation);

		think();
		
		// Resolves the metadata URI to the URI of the package content for the project.
		String reqifPackageUri = reqifFixture.retrievePackageUriFromMetadataUri( completedPackageMetadataUri, projectUrl);
		rmo = new RestMethodObject(getDefaultConfiguration(repository, project2Url));
		byte[] zippedPackage = ResourceServiceClient.getResource( reqifPackageUri, 
																  repository, 
																  rmo );
 		assertEquals( 200, rmo.getResponseCode());
        // The downloaded package is compressed and must be unpacked before it can be parsed as
        // ReqIF XML.
        byte[] unGzippedBytes = ReqIFFixture.getUnzippedBytesForReqifPackage(zippedPackage);
 		// Decodes the bytes with the platform default charset.
 		final String ungzippedStr = new String(unGzippedBytes);
 		ReqIfPackage reqIfModelFromString = reqifFixture.getReqIfModelFromString(ungzippedStr);
 		// The tree walk below finds R1 to R5 as spec objects and M1 as the single specification.
 		assertEquals(8, reqIfModelFromString.getFolder().size());
 		assertEquals(5, reqIfModelFromString.getSpecObjects().size());
 		assertEquals(1, reqIfModelFromString.getSpecifications().size());
 		// Root folder hierarchy
 		FolderHierarchy folderHierarchy = reqIfModelFromString.getRootFolderHierarchy();
		List<String> childrenSpecObjs = folderHierarchy.getChildrenSpecObjs();
		List<FolderHierarchy> childrenFolder = folderHierarchy.getChildrenFolder();
		assertEquals(1, childrenSpecObjs.size());
		assertEquals(1, childrenFolder.size());	 
		// ROOT->R5
		verifySpecObjName(reqIfModelFromString,childrenSpecObjs, "R5");
		// Each verify helper checks only the first entry of the list, so the size assertions just
		// above guarantee that entry is the only one.
		verifyFolderName(reqIfModelFromString,childrenFolder, "f1");
		// ROOT->f1
		folderHierarchy = folderHierarchy.getChildrenFolder().get(0);
		childrenSpecObjs = folderHierarchy.getChildrenSpecObjs();
		childrenFolder = folderHierarchy.getChildrenFolder();
		assertEquals(1, childrenSpecObjs.size());
		assertEquals(1, childrenFolder.size());
		// ROOT->f1->M1
		verifySpecName(reqIfModelFromString,childrenSpecObjs, "M1");
		verifyFolderName(reqIfModelFromString,childrenFolder, "f2");
		// ROOT->f1->f2
		folderHierarchy = folderHierarchy.getChildrenFolder().get(0);
		childrenSpecObjs = folderHierarchy.getChildrenSpecObjs();
		childrenFolder = folderHierarchy.getChildrenFolder();
		assertEquals(1, childrenSpecObjs.size());
		assertEquals(1, childrenFolder.size());
		// ROOT->f1->f2->R1
		verifySpecObjName(reqIfModelFromString,childrenSpecObjs,"R1");
		verifyFolderName(reqIfModelFromString,childrenFolder,"f3");
		// ROOT->f1->f2->f3
		folderHierarchy = folderHierarchy.getChildrenFolder().get(0);
		childrenSpecObjs = folderHierarchy.getChildrenSpecObjs();
		childrenFolder = folderHierarchy.getChildrenFolder();
		assertEquals(1, childrenSpecObjs.size());
		assertEquals(1, childrenFolder.size());	
		// ROOT->f1->f2->f3->R2
		verifySpecObjName(reqIfModelFromString,childrenSpecObjs,"R2");
		verifyFolderName(reqIfModelFromString,childrenFolder,"f3_sub_empty");
		// ROOT->f1->f2->f3->f3_sub_empty
		folderHierarchy = folderHierarchy.getChildrenFolder().get(0);
		childrenSpecObjs = folderHierarchy.getChildrenSpecObjs();
		childrenFolder = folderHierarchy.getChildrenFolder();
		// Same shape as after import: f3_sub_empty has no spec objects but two child folders.
		assertEquals(0, childrenSpecObjs.size());
		assertEquals(2, childrenFolder.size());
		// ROOT->f1->f2->f3->f3_sub_empty->f4
		// ROOT->f1->f2->f3->f3_sub_empty->f5
		String folderRef = childrenFolder.get(0).getFolderRef();
		Folder folder = reqIfModelFromString.getFolder().get(folderRef);
		String longName = folder.getLongName();
		assertTrue((longName.equals("f4") || longName.equals("f5")));
		FolderHierarchy f5 = null;
		FolderHierarchy f4 = null;
		if (longName.equals("f5")) {
			f5 = childrenFolder.get(0);
		} else {
			if (longName.equals("f4")) {
				f4 = childrenFolder.get(0);
			}
		}
		folderRef = childrenFolder.get(1).getFolderRef();
		folder = reqIfModelFromString.getFolder().get(folderRef);
		longName = folder.getLongName();
		assertTrue((longName.equals("f4") || longName.equals("f5")));
		if (longName.equals("f5")) {
			f5 = childrenFolder.get(1);
		} else {
			if (longName.equals("f4")) {
				f4 = childrenFolder.get(1);
			}
		}
        // Both set means the two child folders are exactly f4 and f5.
        assertNotNull(f4);
        assertNotNull(f5);
        folderHierarchy = f4;
		childrenSpecObjs = folderHierarchy.getChildrenSpecObjs();
		childrenFolder = folderHierarchy.getChildrenFolder();
		assertEquals(1, childrenSpecObjs.size());
		assertEquals(0, childrenFolder.size());
		// ROOT->f1->f2->f3->f3_sub_empty->f4->R3
		verifySpecObjName(reqIfModelFromString,childrenSpecObjs,"R3");
        folderHierarchy = f5;
		childrenSpecObjs = folderHierarchy.getChildrenSpecObjs();
		childrenFolder = folderHierarchy.getChildrenFolder();
		assertEquals(0, childrenSpecObjs.size());
		assertEquals(1, childrenFolder.size());
		// ROOT->f1->f2->f3->f3_sub_empty->f5->f6
		verifyFolderName(reqIfModelFromString,childrenFolder,"f6");
		folderHierarchy = folderHierarchy.getChildrenFolder().get(0);
		childrenSpecObjs = folderHierarchy.getChildrenSpecObjs();
		childrenFolder = folderHierarchy.getChildrenFolder();
		assertEquals(1, childrenSpecObjs.size());
		assertEquals(0, childrenFolder.size());
		// ROOT->f1->f2->f3->f3_sub_empty->f5->f6->R4
		verifySpecObjName(reqIfModelFromString,childrenSpecObjs,"R4");
	}

	/**
	 * Asserts that the first referenced spec object carries expectedName as one of its values. If
	 * the reference is not a spec object key, it is treated as a core spec object id, and the spec
	 * object whose extended metadata points at that core id is searched instead. In that form a
	 * value also matches when it is XHTML starting with the div wrapper followed by the name, so
	 * "R1" matches "<div xmlns=...>R1 text</div>". Because that prefix has no closing "<", it
	 * would also match "<div xmlns=...>R10...".
	 */
	private void verifySpecObjName(ReqIfPackage reqIfModelFromString, List<String> childrenSpecObjs, String expectedName) {
		String specOb = childrenSpecObjs.get(0);
		SpecObject specObject = reqIfModelFromString.getSpecObjectsMap().get(specOb);
		boolean found = false;
		if (specObject != null) {			
			ArrayList<SpecObjectValue> specObjectValues = specObject.getSpecObjectValues();
			for (SpecObjectValue specObjectValue : specObjectValues) {
				if (specObjectValue.getValue() != null && specObjectValue.getValue().equals(expectedName)) {
					found = true;
					break;
				}
			}
			assertTrue(found);
		} else {
			// It can be extended format!
			CoreSpecObject coreSpecObject = reqIfModelFromString.getCoreSpecObject().get(specOb);
			assertNotNull(coreSpecObject);
			
			ArrayList<SpecObject> specObjects = reqIfModelFromString.getSpecObjects();
			for (SpecObject specObject2 : specObjects) {
				if (specObject2.getExtendedMetadata() != null) {
					String coreSpecObjectRef = specObject2.getExtendedMetadata().getCoreSpecObjectRef();
					if (coreSpecObjectRef.equals(specOb)) {
						ArrayList<SpecObjectValue> specObjectValues = specObject2.getSpecObjectValues();
						for (SpecObjectValue specObjectValue : specObjectValues) {
							if (specObjectValue.getValue() !=null && 
								(specObjectValue.getValue().equals(expectedName) ||
								specObjectValue.getValue().startsWith("<div xmlns=\"http://www.w3.org/1999/xhtml\">"+expectedName))) {
								found = true;
								break;
							}
						}
						// Stops at the first spec object that references the core id, whether or
						// not one of its values matched.
						break;
					}
				}
					
			}
			assertTrue(found);
		}
	}
	
	
	/**
	 * Asserts that the first reference names a specification with expectedName as a plain value,
	 * or as XHTML whose div wrapper is followed by the name and then "<". For example, "M1"
	 * matches "<div xmlns=...>M1</div>" but not "<div xmlns=...>M10</div>".
	 */
	private void verifySpecName(ReqIfPackage reqIfModelFromString, List<String> childrenSpecObjs, String expectedName) {
		String specOb = childrenSpecObjs.get(0);
		boolean found = false;
		Specification spec = reqIfModelFromString.getSpecificationsMap().get(specOb);
		ArrayList<SpecObjectValue> specObjectValues = spec.getSpecObjectValues();
		for (SpecObjectValue specObjectValue : specObjectValues) {
			if (specObjectValue.getValue() != null && 
				(specObjectValue.getValue().equals(expectedName) ||
				specObjectValue.getValue().startsWith("<div xmlns=\"http://www.w3.org/1999/xhtml\">"+expectedName+"<"))) {
					found = true;
					break;
				}
		}		
		assertTrue(found);
	}

	/**
	 * Resolves the first child folder's reference through the package folder map and asserts its
	 * long name equals expectedName exactly.
	 */
	private void verifyFolderName(ReqIfPackage reqIfModelFromString, List<FolderHierarchy> childrenFolders, String expectedName) {

		String folderRef = childrenFolders.get(0).getFolderRef();
		Folder folder = reqIfModelFromString.getFolder().get(folderRef);
		assertEquals(expectedName, folder.getLongName());
	}


}
