/*
 * Acceptance tests for ReqIF round trips: a package is imported into a project and exported again,
 * and the server's results are checked against fixed expected values. testHeadings imports one
 * fixture file and reads heading, primary-text and title values from three spec objects of the
 * exported package. testModuleWithSharedBoundArtifacts uploads a gzipped package to a second
 * project, then posts an import configuration that refers to the metadata URI returned by the
 * upload. It waits on the import task's status location and walks the resulting folder tree
 * through the folder and query services. Finally it exports module M1 and checks that the exported
 * folder hierarchy repeats the same tree. Each step's request depends on a URI returned by the
 * step before it, so the order of the calls cannot change.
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
import com.ibm.rdm.fronting.server.common.reqif.Folder;
import com.ibm.rdm.fronting.server.common.reqif.FolderHierarchy;
import com.ibm.rdm.fronting.server.common.reqif.ReqIfPackage;
import com.ibm.rdm.fronting.server.common.reqif.SpecObject;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFDefinition;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFImportConfiguration;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFPackageDescriptor;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The repository, requirementsRepository and isMigration fields and the helpers used below
 * (createSecondaryProject, getDefaultConfiguration, think, the verify methods and the HTTP
 * helpers) come from the ReqIfAcceptanceTestCase hierarchy and are not declared here.
 */
public class ReqIFServiceAcceptanceTests extends ReqIfAcceptanceTestCase {

	/**
	 * Null when the object is built; both tests dereference it on their first use, so it must be
	 * assigned before either test body runs.
	 */
	ReqIFFixture reqifFixture = null;

	/**
	 * Imports TestHeadings.reqif into a new project and exports it. Only the first returned
	 * package is examined, and the three spec objects are fetched by fixed identifiers from that
	 * package's spec-object map.
	 */
	public void testHeadings() throws Exception {

		// FixtureData carries the exported packages as a list. get(0) throws if the export
		// produced none.
		ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImportThenExport("TestHeadings.reqif");
		ReqIfPackage reqifPackage = returnData.reqIFPackages.get(0);
		// If the identifier is absent, the map lookup yields null, and the attribute lookups below
		// would then receive a null spec object.
		SpecObject specObject = (SpecObject) reqifPackage.getSpecObjectsMap().get("_c08fe311-7e73-4460-82de-f328be689912");
		// each value is looked up under its primary attribute id, then under the alternate one
		String headingvalue = reqifFixture.getValueForSpecObjectAttribute(specObject, "_7080ce2d-a529-41cd-9408-0409fa1c71ac");
		if (headingvalue == null) {
			headingvalue = reqifFixture.getValueForSpecObjectAttribute(specObject,
					"_753ee65c-0a67-4979-a510-bd5086e025ac");
		}

		String primaryTextvalue = reqifFixture.getValueForSpecObjectAttribute(specObject,
				"_1c7b5461-f2e0-4230-8f1c-c6bc56f59fa9");
		if (primaryTextvalue == null) {
			primaryTextvalue = reqifFixture.getValueForSpecObjectAttribute(specObject,
					"_fc7f8af9-05bf-41c8-9db2-d7659a27aa0f");
		}

		String titleValue = reqifFixture.getValueForSpecObjectAttribute(specObject,
				"_23fc0f62-62dd-4796-8783-76b425191e8a");
		if (titleValue == null) {
			titleValue = reqifFixture.getValueForSpecObjectAttribute(specObject,
					"_a46d7215-e24b-4e00-a50b-58cf67b2f9c6");
		}

		// The comparison is literal, so the value must keep its XHTML div wrapper and namespace
		// exactly as written.
		assertEquals("<div xmlns=\"http://www.w3.org/1999/xhtml\">Heading is text and primary Text too!</div>",
				headingvalue);
		// Carriage returns and line feeds are removed before the comparison, so the check does not
		// depend on how the export breaks lines. A null value here throws NullPointerException
		// instead of failing the assertion.
		assertEquals(
				"<div xmlns=\"http://www.w3.org/1999/xhtml\"><p id=\"_1342187659708\">Here's teh primary text<br/></p></div>",
				primaryTextvalue.replaceAll("\r", "").replaceAll("\n", ""));
		assertEquals("<div xmlns=\"http://www.w3.org/1999/xhtml\">Unique Title but still heading</div>", titleValue);

		// The second object reverses the first case: its heading carries inline markup, and it
		// must have no primary text under either id.
		specObject = (SpecObject) reqifPackage.getSpecObjectsMap().get("_18cf6135-1839-417e-8502-5b0ff2f632f8");
		headingvalue = reqifFixture.getValueForSpecObjectAttribute(specObject, "_7080ce2d-a529-41cd-9408-0409fa1c71ac");
		if (headingvalue == null) {
			headingvalue = reqifFixture.getValueForSpecObjectAttribute(specObject,
					"_753ee65c-0a67-4979-a510-bd5086e025ac");
		}

		primaryTextvalue = reqifFixture.getValueForSpecObjectAttribute(specObject,
				"_1c7b5461-f2e0-4230-8f1c-c6bc56f59fa9");
		if (primaryTextvalue == null) {
			primaryTextvalue = reqifFixture.getValueForSpecObjectAttribute(specObject,
					"_fc7f8af9-05bf-41c8-9db2-d7659a27aa0f");
		}

		titleValue = reqifFixture.getValueForSpecObjectAttribute(specObject,
				"_23fc0f62-62dd-4796-8783-76b425191e8a");
		if (titleValue == null) {
			titleValue = reqifFixture.getValueForSpecObjectAttribute(specObject,
					"_a46d7215-e24b-4e00-a50b-58cf67b2f9c6");
		}

		// Inline i and b elements and the paragraph id must survive the round trip unchanged. Only
		// the line breaks are normalised.
		assertEquals(
				"<div xmlns=\"http://www.w3.org/1999/xhtml\"><p id=\"_1342016017273\"><i>Super Sub Heading</i> with <b>XHTML</b><br/></p></div>",
				headingvalue.replaceAll("\r", "").replaceAll("\n", ""));
		// Null here means both the primary and the alternate primary-text ids gave no value.
		assertEquals(null, primaryTextvalue);
		// Besides the null value, the primary-text id itself must be reported as not existing on
		// this object.
		assertFalse(reqifFixture.checkDoesSpecObjectAttributeExist(specObject,
				"_1c7b5461-f2e0-4230-8f1c-c6bc56f59fa9"));
		assertEquals("<div xmlns=\"http://www.w3.org/1999/xhtml\">SubHeading</div>", titleValue);

		// The third object mirrors the second: it has primary text and no heading.
		specObject = (SpecObject) reqifPackage.getSpecObjectsMap().get("_832e6865-129b-477d-a8b4-f0a80d796c52");
		headingvalue = reqifFixture.getValueForSpecObjectAttribute(specObject, "_7080ce2d-a529-41cd-9408-0409fa1c71ac");
		if (headingvalue == null) {
			headingvalue = reqifFixture.getValueForSpecObjectAttribute(specObject,
					"_753ee65c-0a67-4979-a510-bd5086e025ac");
		}

		primaryTextvalue = reqifFixture.getValueForSpecObjectAttribute(specObject,
				"_1c7b5461-f2e0-4230-8f1c-c6bc56f59fa9");
		if (primaryTextvalue == null) {
			primaryTextvalue = reqifFixture.getValueForSpecObjectAttribute(specObject,
					"_fc7f8af9-05bf-41c8-9db2-d7659a27aa0f");
		}

		titleValue = reqifFixture.getValueForSpecObjectAttribute(specObject,
				"_23fc0f62-62dd-4796-8783-76b425191e8a");
		if (titleValue == null) {
			titleValue = reqifFixture.getValueForSpecObjectAttribute(specObject,
					"_a46d7215-e24b-4e00-a50b-58cf67b2f9c6");
		}

		// Both paragraphs, the heading line and then the primary text, must appear in this order
		// inside one div.
		assertEquals(
				"<div xmlns=\"http://www.w3.org/1999/xhtml\"><p id=\"_1342187615539\">This is the heading<br/></p><p id=\"_1342187659708\">Here's teh primary text<br/></p></div>",
				primaryTextvalue.replaceAll("\r", "").replaceAll("\n", ""));
		// The heading must be null after both lookups, and the next assertion also requires that
		// the primary heading id does not exist on the object.
		assertEquals(null, headingvalue);
		assertFalse(reqifFixture.checkDoesSpecObjectAttributeExist(specObject,
				"_7080ce2d-a529-41cd-9408-0409fa1c71ac"));
		assertEquals("<div xmlns=\"http://www.w3.org/1999/xhtml\">NonHeader3</div>", titleValue);
	}

	/**
	 * Imports a gzipped folder export into a second project and checks the imported folder tree
	 * through the services. It then exports module M1 and checks the same tree inside the exported
	 * ReqIF package.
	 */
	@AcceptanceTest
	public void testModuleWithSharedBoundArtifacts() throws Exception {

		// create the second project area
		String project2Url = createSecondaryProject().getUrl();
		// now import the ReqIF Package

		String reqIfImportURI = repository.getReqIfImportUrl();
		// The fixture is read as raw bytes and sent unchanged as the multipart attachment.
		byte[] reqIfZip = TestDataHelper.getByteArrayFromFile("data/reqif/folder-export.xml.gz");

		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		// The upload is bound to the second project through this owning-context header.
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", project2Url);

		Map<String, String> keyValuePairs = new HashMap<String, String>();
		// The form fields declare the attachment as gzip and carry the project's default
		// configuration, which the later requests for this project also use.
		keyValuePairs.put("userMimeType", HttpContentTypes.GZip.getMimeType());
		keyValuePairs.put("vvc.configuration", getDefaultConfiguration(repository, project2Url));

		// Do the multipart upload to an import servlet
		RestResponse restResponse = makeHttpPostRequestWithAttachement(reqIfImportURI,
				keyValuePairs, requestHeaderAttributes, "folder-export.xml.gz", reqIfZip);

		// We should get a response with a response code 201 and a Location
		// header with ReqIfPackagMetadata URI
		String reqIFPackageMetadataUri = restResponse.getResponseHeaders().get("Location");
		// The Location header is read before the status is asserted. Any status other than 201
		// fails here, whatever the header held.
		assertEquals(201, restResponse.getResponseCode());
		assertNotNull(reqIFPackageMetadataUri);

		think();

		// Now retrieve the ReqIfPackage descriptor.
		RestMethodObject rmo = new RestMethodObject(getDefaultConfiguration(repository, project2Url));
		// The package descriptor is fetched from the metadata URI. A non-200 reply is only
		// printed, and the test goes on to the import.
		byte[] resource = ResourceServiceClient.getResource(reqIFPackageMetadataUri, repository, rmo);
		if (rmo.getResponseCode() == 200) {
			ReqIFPackageDescriptor.initializeFromModel(reqifFixture.getModel(new ByteArrayInputStream(resource)));
		} else {
			System.out.println("ReqIFPackageDescriptor not retreived:  code == " + rmo.getResponseCode());
		}

		think();

		String projectUrl = project2Url;
		// The root folder is resolved before the import runs. The containment walk starts from it.
		String rootFolder = getRootFolder(repository, projectUrl);

		// The configuration model points at the uploaded package's metadata URI and at the second
		// project. isMigration is copied from the test case.
		ReqIFImportConfiguration configModel = reqifFixture.getDefaultConfigModel(reqIFPackageMetadataUri,
				project2Url);

		// Set before serialisation, because toModelString below is what carries the flag to the
		// server.
		configModel.setIsMigration(isMigration);

		// Invoke the createResource method which posts the RDF config model
		RestMethodObject restMethodObject = createProjectContextRMO(project2Url);
		// The configuration is posted as RDF/XML in UTF-8. The length argument comes from a second
		// serialisation, so it matches the stream only while toModelString returns the same text
		// on every call.
		String statusLocation = ResourceServiceClient.createResource(reqIfImportURI,
				new ByteArrayInputStream(configModel.toModelString().getBytes("UTF-8")),
				configModel.toModelString().getBytes("UTF-8").length, HttpContentTypes.RdfXml.getMimeType(), null,
				repository, restMethodObject);

		// We should get back a 202 accepted
		assertEquals(202, restMethodObject.getResponseCode());
		// Blocks on the status location until the import task finishes. Its return value is not
		// needed here, unlike the export wait further down.
		reqifFixture.waitUntilTaskComplete(statusLocation);
		think();
		rmo = new RestMethodObject(getDefaultConfiguration(repository, project2Url));
		// The finished task's status document must come back with 200. It is then parsed into an
		// RRM model.
		resource = ResourceServiceClient.getResource(statusLocation, repository, rmo);
		assertEquals(200, rmo.getResponseCode());

		Model model = RRMModel.initialiseRRMModel();
		BaseJenaServiceClient.readStreamIntoModel(statusLocation, model, new ByteArrayInputStream(resource));

		think();

		// check import for modules
		String moduleUrl = null;

		// check root folder contains spec "R5" and folder "f1"
		ContainedResources containedResources = FolderServiceClient.getContainedResources(rootFolder, requirementsRepository, restMethodObject);
		List<ContainedResource> containedResource = containedResources.getContainedResource();
		// Each level asserts exact resource and folder counts before it checks names, so an extra
		// or missing child fails at the count.
		assertEquals(1, containedResource.size());

		String url = containedResource.get(0).getResource();
		Map<String, String> describe = QueryServiceClient.describe(url, repository, new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		// The name is the describe result's "title" entry. A missing entry gives null, and
		// assertEquals then fails.
		String name = describe.get("title");
		assertEquals("R5", name);
		List<ContainedFolder> containedFolder = containedResources.getContainedFolder();
		assertEquals(1, containedFolder.size());
		url = containedFolder.get(0).getResource();
		describe = QueryServiceClient.describe(url, repository, new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertEquals("f1", name);

		// check folder f1 contains module "M1" and folder "f2"
		containedResources = FolderServiceClient.getContainedResources(url, requirementsRepository, restMethodObject);
		containedResource = containedResources.getContainedResource();
		assertEquals(1, containedResource.size());
		url = containedResource.get(0).getResource();
		describe = QueryServiceClient.describe(url, repository, new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertEquals("M1", name);
		// Only this URL is kept, because M1 is the one artifact exported later.
		moduleUrl = url;
		containedFolder = containedResources.getContainedFolder();
		assertEquals(1, containedFolder.size());
		url = containedFolder.get(0).getResource();
		describe = QueryServiceClient.describe(url, repository, new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertEquals("f2", name);

		// check folder f2 contains spec "R1" and folder "f3"
		containedResources = FolderServiceClient.getContainedResources(url,
				requirementsRepository, restMethodObject);
		containedResource = containedResources.getContainedResource();
		assertEquals(1, containedResource.size());
		url = containedResource.get(0).getResource();
		describe = QueryServiceClient.describe(url, repository, new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertEquals("R1", name);
		containedFolder = containedResources.getContainedFolder();
		assertEquals(1, containedFolder.size());
		url = containedFolder.get(0).getResource();
		describe = QueryServiceClient.describe(url, repository, new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertEquals("f3", name);

		// check folder f3 contains spec "R2" and folder "f3_sub_empty"
		containedResources = FolderServiceClient.getContainedResources(url,
				requirementsRepository, restMethodObject);
		containedResource = containedResources.getContainedResource();
		assertEquals(1, containedResource.size());
		url = containedResource.get(0).getResource();
		describe = QueryServiceClient.describe(url, repository, new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertEquals("R2", name);
		containedFolder = containedResources.getContainedFolder();
		assertEquals(1, containedFolder.size());
		url = containedFolder.get(0).getResource();
		describe = QueryServiceClient.describe(url, repository, new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertEquals("f3_sub_empty", name);

		// check folder f3_sub_empty contains no specs and two folders, "f4" and
		// "f5" (in either order).
		containedResources = FolderServiceClient.getContainedResources(url,
				requirementsRepository, restMethodObject);
		containedResource = containedResources.getContainedResource();
		assertEquals(0, containedResource.size());
		containedFolder = containedResources.getContainedFolder();
		// The two children come in no guaranteed order, so each is classified by its title. If
		// get(0) is f5 and get(1) is f4, f5Url is set first and f4Url second.
		assertEquals(2, containedFolder.size());
		url = containedFolder.get(0).getResource();
		describe = QueryServiceClient.describe(url, repository, new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertTrue(name.equals("f4") || name.equals("f5"));
		String f5Url = null;
		String f4Url = null;
		if (name.equals("f5")) {
			f5Url = url;
		} else if (name.equals("f4")) {
			f4Url = url;
		}
		url = containedFolder.get(1).getResource();
		describe = QueryServiceClient.describe(url, repository, new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertTrue(name.equals("f4") || name.equals("f5"));
		if (name.equals("f5")) {
			f5Url = url;
		} else if (name.equals("f4")) {
			f4Url = url;
		}
		// Both must be set. Two children with the same title leave one of them null and fail here.
		assertNotNull(f4Url);
		assertNotNull(f5Url);

		// check folder f4 contains spec "R3" and no folder
		containedResources = FolderServiceClient.getContainedResources(
				f4Url, requirementsRepository, restMethodObject);
		containedResource = containedResources.getContainedResource();
		assertEquals(1, containedResource.size());
		url = containedResource.get(0).getResource();
		describe = QueryServiceClient.describe(url, repository, new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertEquals("R3", name);
		containedFolder = containedResources.getContainedFolder();
		assertEquals(0, containedFolder.size());

		// check folder f5 contains no spec and one folder, "f6"
		containedResources = FolderServiceClient.getContainedResources(
				f5Url, requirementsRepository, restMethodObject);
		containedResource = containedResources.getContainedResource();
		assertEquals(0, containedResource.size());
		containedFolder = containedResources.getContainedFolder();
		assertEquals(1, containedFolder.size());
		url = containedFolder.get(0).getResource();
		describe = QueryServiceClient.describe(url, repository, new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertEquals("f6", name);

		// check folder f6 contains spec "R4"
		containedResources = FolderServiceClient.getContainedResources(url,
				requirementsRepository, restMethodObject);
		containedResource = containedResources.getContainedResource();
		assertEquals(1, containedResource.size());
		url = containedResource.get(0).getResource();
		describe = QueryServiceClient.describe(url, repository, new RestMethodObject(getDefaultConfiguration(repository, project2Url)));
		name = describe.get("title");
		assertEquals("R4", name);
		containedFolder = containedResources.getContainedFolder();
		assertEquals(0, containedFolder.size());

		// The export definition lists only the module URL, so the export starts from M1.
		ReqIFDefinition defaultReqIFDefinition = reqifFixture.getDefaultReqIFDefinitionModules(new String[] {moduleUrl});
		String reqIfExportURI = repository.getReqIfExportUrl();
		restMethodObject = createProjectContextRMO(project2Url);
		statusLocation = ResourceServiceClient.createResource(reqIfExportURI,
				new ByteArrayInputStream(defaultReqIFDefinition.toModelString().getBytes("UTF-8")),
				defaultReqIFDefinition.toModelString().getBytes("UTF-8").length, HttpContentTypes.RdfXml.getMimeType(),
				null, repository, restMethodObject);

		// should get back a 202 accepted
		assertEquals(202, restMethodObject.getResponseCode());

		// The export task's completion yields a package metadata URI. This is turned into the
		// actual package URI before download.
		String completedPackageMetadataUri = reqifFixture.waitUntilTaskComplete(statusLocation);
		think();
		String reqifPackageUri = reqifFixture.retrievePackageUriFromMetadataUri(completedPackageMetadataUri,
				project2Url);

		rmo = new RestMethodObject(getDefaultConfiguration(repository, project2Url));

		byte[] zippedPackage = ResourceServiceClient.getResource(reqifPackageUri, repository, rmo);

		assertEquals(200, rmo.getResponseCode());
		// The download is gzipped. The decompressed bytes are decoded with the platform default
		// charset before parsing.
		byte[] unGzippedBytes = ReqIFFixture.getUnzippedBytesForReqifPackage(zippedPackage);
		String ungzippedStr = new String(unGzippedBytes);

		ReqIfPackage reqIfModelFromString = reqifFixture.getReqIfModelFromString(ungzippedStr);

		// We should have 8 folders, 5 spec objects, and 1 specification
		assertEquals(8, reqIfModelFromString.getFolder().size());
		assertEquals(5, reqIfModelFromString.getSpecObjects().size());
		assertEquals(1, reqIfModelFromString.getSpecifications().size());

		// The exported tree is walked from its root hierarchy in the same order as the service
		// walk above, so both checks cover the same structure.
		FolderHierarchy folderHierarchy = reqIfModelFromString.getRootFolderHierarchy();
		List<String> childrenSpecObjs = folderHierarchy.getChildrenSpecObjs();
		List<FolderHierarchy> childrenFolder = folderHierarchy.getChildrenFolder();
		// check root folder contains spec "R5" and folder "f1"
		assertEquals(1, childrenSpecObjs.size());
		assertEquals(1, childrenFolder.size());
		verifySpecObjName(reqIfModelFromString, childrenSpecObjs, "R5");
		verifyFolderName(reqIfModelFromString, childrenFolder, "f1");

		// check folder f1 contains module "M1" and folder "f2"
		folderHierarchy = childrenFolder.get(0);
		childrenSpecObjs = folderHierarchy.getChildrenSpecObjs();
		childrenFolder = folderHierarchy.getChildrenFolder();
		assertEquals(1, childrenSpecObjs.size());
		assertEquals(1, childrenFolder.size());
		// M1 sits among childrenSpecObjs but is checked with verifySpecName, because in the export
		// it is the package's specification.
		verifySpecName(reqIfModelFromString, childrenSpecObjs, "M1");
		verifyFolderName(reqIfModelFromString, childrenFolder, "f2");

		// check folder f2 contains spec "R1" and folder "f3"
		folderHierarchy = childrenFolder.get(0);
		childrenSpecObjs = folderHierarchy.getChildrenSpecObjs();
		childrenFolder = folderHierarchy.getChildrenFolder();
		assertEquals(1, childrenSpecObjs.size());
		assertEquals(1, childrenFolder.size());
		verifySpecObjName(reqIfModelFromString, childrenSpecObjs, "R1");
		verifyFolderName(reqIfModelFromString, childrenFolder, "f3");

		// check folder f3 contains spec "R2" and folder "f3_sub_empty"
		folderHierarchy = childrenFolder.get(0);
		childrenSpecObjs = folderHierarchy.getChildrenSpecObjs();
		childrenFolder = folderHierarchy.getChildrenFolder();
		assertEquals(1, childrenSpecObjs.size());
		assertEquals(1, childrenFolder.size());
		verifySpecObjName(reqIfModelFromString, childrenSpecObjs, "R2");
		verifyFolderName(reqIfModelFromString, childrenFolder, "f3_sub_empty");

		// check folder f3_sub_empty contains no specs and two folders, "f4" and
		// "f5" (in either order).
		folderHierarchy = childrenFolder.get(0);
		childrenSpecObjs = folderHierarchy.getChildrenSpecObjs();
		childrenFolder = folderHierarchy.getChildrenFolder();
		assertEquals(0, childrenSpecObjs.size());
		assertEquals(2, childrenFolder.size());

		// Folder names are not held on the hierarchy nodes. Each folderRef is resolved through the
		// package's folder map to get the long name.
		String folderRef = ((FolderHierarchy) childrenFolder.get(0)).getFolderRef();
		Folder folder = (Folder) reqIfModelFromString.getFolder().get(folderRef);
		String longName = folder.getLongName();
		assertTrue(longName.equals("f4") || longName.equals("f5"));
		FolderHierarchy f5 = null;
		FolderHierarchy f4 = null;
		// The same order-independent classification as the service walk: each node is assigned to
		// f4 or f5 by its resolved long name.
		if (longName.equals("f5")) {
			f5 = (FolderHierarchy) childrenFolder.get(0);
		} else if (longName.equals("f4")) {
			f4 = (FolderHierarchy) childrenFolder.get(0);
		}
		folderRef = ((FolderHierarchy) childrenFolder.get(1)).getFolderRef();
		folder = (Folder) reqIfModelFromString.getFolder().get(folderRef);
		longName = folder.getLongName();
		assertTrue(longName.equals("f4") || longName.equals("f5"));
		if (longName.equals("f5")) {
			f5 = (FolderHierarchy) childrenFolder.get(1);
		} else if (longName.equals("f4")) {
			f4 = (FolderHierarchy) childrenFolder.get(1);
		}
		assertNotNull(f4);
		assertNotNull(f5);

		// check folder f4 contains spec "R3" and no folder
		folderHierarchy = f4;
		childrenSpecObjs = folderHierarchy.getChildrenSpecObjs();
		childrenFolder = folderHierarchy.getChildrenFolder();
		assertEquals(1, childrenSpecObjs.size());
		assertEquals(0, childrenFolder.size());
		verifySpecObjName(reqIfModelFromString, childrenSpecObjs, "R3");

		// check folder f5 contains no spec and one folder, "f6"
		folderHierarchy = f5;
		childrenSpecObjs = folderHierarchy.getChildrenSpecObjs();
		childrenFolder = folderHierarchy.getChildrenFolder();
		assertEquals(0, childrenSpecObjs.size());
		assertEquals(1, childrenFolder.size());
		verifyFolderName(reqIfModelFromString, childrenFolder, "f6");

		// check folder f6 contains spec "R4"
		folderHierarchy = childrenFolder.get(0);
		childrenSpecObjs = folderHierarchy.getChildrenSpecObjs();
		childrenFolder = folderHierarchy.getChildrenFolder();
		assertEquals(1, childrenSpecObjs.size());
		assertEquals(0, childrenFolder.size());
		verifySpecObjName(reqIfModelFromString, childrenSpecObjs, "R4");
	}

}
