/*
 * Acceptance tests for the ReqIF export and import services: each test either exports artifacts
 * from a project or loads a stored ReqIF file, imports the package into a freshly created project,
 * and checks the result. The first test drives the REST calls directly. A query finds artifact
 * URIs, and an export definition is posted and polled as an asynchronous task. The package bytes
 * are then downloaded and posted as a zip to the import URL, and an import configuration naming
 * the returned descriptor is posted and polled. The other tests hand that round trip to the
 * fixture and inspect spec objects in the re-exported package. The current configuration is shared
 * state that is switched between source and target projects before the calls that read it, and
 * uploaded packages and descriptors are added to trackAndDelete for removal after the test.
 */
package com.ibm.rdm.client.api.tests.reqif;

import com.ibm.rdm.client.api.FolderServiceClient;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.folder.ContainedFolder;
import com.ibm.rdm.fronting.server.common.folder.ContainedResources;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.reqif.ReqIfPackage;
import com.ibm.rdm.fronting.server.common.reqif.SpecObject;
import com.ibm.rdm.fronting.server.common.reqif.SpecObjectValue;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFDefinition;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFImportConfiguration;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFPackageDescriptor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class ReqIFServiceAcceptanceTests extends ReqIfAcceptanceTestCase {
	
	/**
	 * Fixture supplying project lookup, task polling, export/import round trips and attribute
	 * lookup to every test; each test dereferences it, so it must hold an instance before any test
	 * runs.
	 */
	ReqIFFixture reqifFixture = null;
	
	@AcceptanceTest
	@MigrationAnnotation
	public void testIncludeLinksFoldersOption() throws Exception {
		
		// The smallest project is the export source for both passes of this test.
		String from = reqifFixture.getSmallestProject();

		// Filled with exactly the two artifact URIs found by the two queries below, in query
		// order.
		String[] artifactUris = new String[2];

		//test with folders and links
		//get a couple of artifacts which have links relationships between them
		QueryResults results = QueryServiceClient.query("dc:title=\"" + 
		"SimpleArtifact2" + "\" and jazz:resourceContext=<"
				+ from + ">", null, null, 512, repository,
				new RestMethodObject(getCurrentConfiguration()));
		// The title query is scoped by jazz:resourceContext to the source project, so exactly one
		// match is expected; an empty result fails here before get(0) would throw.
		assertEquals("Should only have one query result", 1, results
				.getResults().size());
		Result artifactResult = (Result) results.getResults().get(0);
		// The "resource" binding of the result row carries the artifact URI that the export
		// definition needs.
		String artifact1 = artifactResult.getBindingByName("resource").getUri();
		artifactUris[0] = artifact1;
		// Same lookup for the second artifact; the two artifacts are expected to be linked to each
		// other, so the link option has something to carry.
		results = QueryServiceClient.query("dc:title=\"" + 
				"SimpleArtifact3" + "\" and jazz:resourceContext=<"
						+ from + ">", null, null, 512, repository,
						new RestMethodObject(getCurrentConfiguration()));
		assertEquals("Should only have one query result", 1, results
				.getResults().size());
		artifactResult = (Result) results.getResults().get(0);
		String artifact2 = artifactResult.getBindingByName("resource").getUri();
		artifactUris[1] = artifact2;
		
		// The same URI array is reused for the second export further down, so any difference
		// between the two imports comes only from the folder and link flags.
		ReqIFDefinition exportModel = reqifFixture.getDefaultReqIFDefinition(artifactUris);
		
		exportModel.setIncludeFolders(true);
		exportModel.setIncludeLinks(true);
		
		String exportUri = repository.getReqIfExportUrl();
		
		// A fresh RMO per request, because the response code asserted after each call is read from
		// the RMO that made it.
		RestMethodObject rmo = createProjectContextRMO(from);
		String toPost = exportModel.toModelString();
			
		InputStream data = new ByteArrayInputStream(toPost.getBytes("UTF-8"));
		// Length is the UTF-8 byte count, not the character count, because that is what the stream
		// delivers; an ASCII-only model of 10 characters gives 10 bytes, while a non-ASCII
		// character adds more.
		int bufferSize = ((String) exportModel.toModelString()).getBytes("UTF-8").length;
		
		// Export runs as a server task: the POST answers 202 Accepted with a task resource rather
		// than the package itself.
		String taskResource = ResourceServiceClient.createResource(exportUri, data, bufferSize, HttpContentTypes.RdfXml.getMimeType(), null, repository, rmo);
		assertEquals(HttpURLConnection.HTTP_ACCEPTED, rmo.getResponseCode());
			
		// Blocks until the task finishes and yields a metadata URI, from which the package URI is
		// then resolved in the source project.
		String resourceMetaDataUri = reqifFixture.waitUntilTaskComplete(taskResource);
		
		String reqifPackage = reqifFixture.retrievePackageUriFromMetadataUri(resourceMetaDataUri, from);
		trackAndDelete.add(reqifPackage);
				
		final String project = from;
		// A separate RMO keeps the download's response code apart from the export request's.
		RestMethodObject getReqIFPackage = new RestMethodObject(getDefaultConfiguration(repository, project));

		// The whole package is held in memory and replayed unchanged as the zip body of the
		// import.
		byte[] bytes = ResourceServiceClient.getResource(reqifPackage, repository, getReqIFPackage);
		assertEquals(HttpURLConnection.HTTP_OK, getReqIFPackage.getResponseCode());
			
		//now import the package into a second project
		String to = createSecondaryProject().getUrl();
		
		final String toProject = to;
		// From here on, calls that use the current configuration act on the target project instead
		// of the source.
		setCurrentConfiguration(getDefaultConfiguration(getRepository(), toProject));

		//prepare the create model
		String postUri = repository.getReqIfImportUrl();
		rmo = createProjectContextRMO(to);
		
		InputStream packageContents = new ByteArrayInputStream(bytes);
		int packageContentSize = bytes.length;
		
		// First import step: uploading the zip answers 201 Created, with the descriptor named in
		// the Location header and a metadata model in the body.
		InputStream metadaModel = ResourceServiceClient.createResourceReturnBody(postUri, packageContents, packageContentSize, HttpContentTypes.ApplicationZip.getMimeType(), null, repository, rmo);
		assertEquals(HttpURLConnection.HTTP_CREATED, rmo.getResponseCode());
		String packageDescriptorLocation = (String) rmo.getResponseHeaderAttributes().get("Location");
			
		// The returned body is parsed into a model here.
		ReqIFPackageDescriptor.initializeFromModel(reqifFixture.getModel(metadaModel));

		// The Location value is converted to storage form before it goes into the import
		// configuration and the deletion list.
		String descriptorUri = convertPackageDescriptorUriToStorageForm(packageDescriptorLocation);
		trackAndDelete.add(descriptorUri); //so the whole package is deleted too
		
		// The configuration ties the uploaded descriptor to the target project; the migration flag
		// is taken from the test class.
		ReqIFImportConfiguration importConfiguration = reqifFixture.getDefaultConfigModel(descriptorUri, to);
		importConfiguration.setIsMigration(isMigration);
		
		rmo = createProjectContextRMO(to);
		
		// Second import step: posting the configuration starts another asynchronous task, again
		// answered with 202 Accepted.
		taskResource = ResourceServiceClient.createResource(postUri, new ByteArrayInputStream(importConfiguration.toModelString().getBytes("UTF-8")), ((String) importConfiguration.toModelString()).getBytes("UTF-8").length, HttpContentTypes.RdfXml.getMimeType(), null, repository, rmo);
		assertEquals(HttpURLConnection.HTTP_ACCEPTED, rmo.getResponseCode());
		
		reqifFixture.waitUntilTaskComplete(taskResource);	
		
		/* the package was exported with folders, so exactly one folder should be created in the root */
		thinkPlus(1000L);
		
		// The target project began empty, so any folder in its root comes from the imported
		// package.
		String rootFolderUri = getRootFolder(repository, toProject);
		
		// The rmo from the import step is reused, so this listing runs in the target project's
		// context.
		ContainedResources contained = FolderServiceClient.getContainedResources(rootFolderUri, requirementsRepository, rmo);
		
		List<ContainedFolder> containedFolders = contained.getContainedFolder();
		// One folder is expected because the package was exported with folders included.
		assertEquals(1, containedFolders.size());
		
		/* the package was exported with links, so the project should contain some */
		int linksCount = reqifFixture.countQueryResults("rdf:type=<"+RRS30.linkClass + "> and jazz:resourceContext=<"+toProject+">");
		// Any link resource inside the target project counts, since the package carried links.
		assertTrue(linksCount > 0);
		
		//now export without folders and links
		exportModel = reqifFixture.getDefaultReqIFDefinition(artifactUris);
		
		// Second pass: same artifacts with both options off.
		exportModel.setIncludeFolders(false);
		exportModel.setIncludeLinks(false);
		
		// The configuration is switched back to the source project before exporting from it again.
		setCurrentConfiguration(getDefaultConfiguration(getRepository(), from));
		rmo = createProjectContextRMO(from);
		toPost = exportModel.toModelString();
			
		data = new ByteArrayInputStream(toPost.getBytes("UTF-8"));
		bufferSize = ((String) exportModel.toModelString()).getBytes("UTF-8").length;
		
		taskResource = ResourceServiceClient.createResource(exportUri, data, bufferSize, HttpContentTypes.RdfXml.getMimeType(), null, repository, rmo);
		assertEquals(HttpURLConnection.HTTP_ACCEPTED, rmo.getResponseCode());
			
		resourceMetaDataUri = reqifFixture.waitUntilTaskComplete(taskResource);
		
		reqifPackage = reqifFixture.retrievePackageUriFromMetadataUri(resourceMetaDataUri, from);
		
		// project still holds the source project URI, so the package is downloaded from where it
		// was exported.
		getReqIFPackage = new RestMethodObject(getDefaultConfiguration(repository, project));

		bytes = ResourceServiceClient.getResource(reqifPackage, repository, getReqIFPackage);
		assertEquals(HttpURLConnection.HTTP_OK, getReqIFPackage.getResponseCode());
		
		// A new project instead of the first target, so folders and links from the first import
		// cannot affect the zero counts checked below.
		String newProject = createSecondaryProject().getUrl();
		setCurrentConfiguration(getDefaultConfiguration(getRepository(), newProject));
		
		rmo = createProjectContextRMO(newProject);
		
		packageContents = new ByteArrayInputStream(bytes);
		packageContentSize = bytes.length;
		
		metadaModel = ResourceServiceClient.createResourceReturnBody(postUri, packageContents, packageContentSize, HttpContentTypes.ApplicationZip.getMimeType(), null, repository, rmo);
		assertEquals(HttpURLConnection.HTTP_CREATED, rmo.getResponseCode());

		// As in the first import, the descriptor location comes from the Location header of the
		// upload response.
		packageDescriptorLocation = (String) rmo.getResponseHeaderAttributes().get("Location");
		
		ReqIFPackageDescriptor.initializeFromModel(reqifFixture.getModel(metadaModel));
		
		descriptorUri = convertPackageDescriptorUriToStorageForm(packageDescriptorLocation);
		trackAndDelete.add(descriptorUri); //delete the whole package after the test
		
		importConfiguration = reqifFixture.getDefaultConfigModel(packageDescriptorLocation, newProject);
		
		rmo = createProjectContextRMO(newProject);
		
		taskResource = ResourceServiceClient.createResource(postUri, new ByteArrayInputStream(importConfiguration.toModelString().getBytes("UTF-8")), ((String) importConfiguration.toModelString()).getBytes("UTF-8").length, HttpContentTypes.RdfXml.getMimeType(), null, repository, rmo);
		// The second import configuration is again started as an asynchronous task and must answer
		// 202 Accepted.
		assertEquals(HttpURLConnection.HTTP_ACCEPTED, rmo.getResponseCode());
		
		reqifFixture.waitUntilTaskComplete(taskResource);	
		
		/* the package was exported without folders, so no folder should be created in the root */
		think();
		
		// Root folder of the new project, where no folder should appear after this import.
		rootFolderUri = getRootFolder(repository, newProject);
		
		contained = FolderServiceClient.getContainedResources(rootFolderUri, requirementsRepository, rmo);
		
		containedFolders = contained.getContainedFolder();
		// Zero folders are expected because folders were excluded from this export.
		assertEquals(0, containedFolders.size());
		
		/* the package was exported without links, so the project should contain none */
		linksCount = reqifFixture.countQueryResults("rdf:type=<"+RRS30.linkClass + "> and jazz:resourceContext=<"+newProject+">");
		// Zero links are expected, since links were excluded from this export.
		assertEquals(0, linksCount);
		
	}
	
	
	@AcceptanceTest
	public void testCollections() throws Exception {
		
		//run against the smallest project
		
		String from = reqifFixture.getSmallestProject();
		// This overload passes null first and caps the result with /limit=1 and a page size of 1,
		// so the count cannot exceed one and the assertion below only proves a match exists.
		QueryResults results = QueryServiceClient.query(null, "dc:title=\"" + 
				"Collection1" + "\" and jazz:resourceContext=<"
						+ from + "> /limit=1", null, null, 1, repository,
						new RestMethodObject(getCurrentConfiguration()));
		assertEquals("Should only have one query result", 1, results
				.getResults().size());
		Result artifactResult = (Result) results.getResults().get(0);
		String artifact = artifactResult.getBindingByName("resource").getUri();
		
		DescribeResult describeResource = QueryServiceClient.describeResource(artifact, repository, new RestMethodObject(getCurrentConfiguration()));
		// The describe entries under "artifact" are the collection's members; their count becomes
		// the expected contained-resource count after the round trip.
		DescribeEntry[] describeEntries = describeResource.getDescribeEntries("artifact");
		int containedArifactsCount = describeEntries.length;
		// A collection with no members would make the later size comparison prove nothing.
		assertTrue(containedArifactsCount > 0);
		
		ReqIFDefinition exportModel = reqifFixture.getDefaultReqIFDefinition(new String[]{artifact});
		
		// Exports only the collection and returns the package URL used for the import below.
		String packageUrl = reqifFixture.exportPackage(exportModel, from);
		
		// Creates a project, imports the exported package into it, re-exports, and returns the
		// resulting packages; only the first is inspected.
		ReqIFFixture.FixtureData fixtureDat = reqifFixture.createProjAndImportExistingPackageThenExport(packageUrl, from, true);
		
		ReqIfPackage reqifPackage = (ReqIfPackage) fixtureDat.reqIFPackages.get(0);
		
		boolean foundCollection = false;
		
		ArrayList<SpecObject> specObjects = reqifPackage.getSpecObjects();
		// The search matches on value text: any spec object with a value containing "Collection1"
		// is treated as the collection.
		for (SpecObject specObject : specObjects) {
			ArrayList<SpecObjectValue> specObjectValues = specObject.getSpecObjectValues();
			for (SpecObjectValue specObjectValue : specObjectValues) {
				if (specObjectValue.getValue() != null && specObjectValue.getValue().contains("Collection1")) {
					foundCollection = true;
					assertEquals(containedArifactsCount, specObject.getExtendedMetadata().getContainedResources().size());
					// The break leaves only the inner loop, so the outer loop continues and every
					// matching spec object must have the full member count.
					break;
				}
			}
		}
		
		assertTrue(foundCollection);

	}
	
	//date time tests
	public void testDateDataTypes() throws Exception {
		// Imports a stored ReqIF file into a new project and re-exports it, so the checked value
		// has passed through both import and export.
		ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImportThenExport("DateTimeTest.reqif");
		ReqIfPackage reqifPackage = (ReqIfPackage) returnData.reqIFPackages.get(0);
		
		SpecObject specObject = reqifPackage.getSpecObjects().get(0);
		
		// The attribute is selected by its definition identifier as written in the stored file.
		String valueForSpecObjectAttribute = reqifFixture.getValueForSpecObjectAttribute(specObject, "_7f0a1b5d-55fd-4831-96c9-272649a81630");

		// Either of two exact strings is accepted; any other formatting of the value fails.
		assertTrue(valueForSpecObjectAttribute.equals("2014-09-03T10:00:00+01:00") || valueForSpecObjectAttribute.equals("2014-09-03T10:30:00+01:00"));
	}
	
	//duration time tests
	public void testDurationDataType() throws Exception {
		// Same import-then-export round trip, using the stored duration file.
		ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImportThenExport("DurationTimeTest.reqif");
		ReqIfPackage reqifPackage = (ReqIfPackage) returnData.reqIFPackages.get(0);
		
		SpecObject specObject = reqifPackage.getSpecObjects().get(0);
		
		String valueForSpecObjectAttribute = reqifFixture.getValueForSpecObjectAttribute(specObject, "_170e349f-b1b0-4591-9e92-6a4662383aae");

		// The exported value must match the ISO 8601 duration string exactly.
		assertEquals("PT15H", valueForSpecObjectAttribute);
	}
	
	//Boolean Attribute tests 
	@AcceptanceTest
	public void testExportAttributeValueBoolean() throws Exception {
		// Round trip of a stored package whose only spec object carries the boolean attribute's
		// default value.
		ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImportThenExport("MyBooleanDefn.reqifz");
		ReqIfPackage reqifPackage = (ReqIfPackage) returnData.reqIFPackages.get(0);
		
		SpecObject specObject = reqifPackage.getSpecObjects().get(0);
		
		//check the default value has been exported
		String value = reqifFixture.getValueForSpecObjectAttribute(specObject, "_4304aeec-8437-4014-b498-6307a2aecc88");
		assertEquals(value, "false");
		
		//check value types
		String type = null;
		// Scans the spec object's values for the one whose type reference equals the attribute
		// identifier and reads its ReqIF value type.
		for (SpecObjectValue specObjectValue : specObject.getSpecObjectValues()) {
			type = specObjectValue.getType();
			if (specObjectValue.getTypeRef().equals("_4304aeec-8437-4014-b498-6307a2aecc88")) {
				type = specObjectValue.getType();
				break;
			}
		}
		// The exported value element must keep the boolean value type.
		assertEquals("ATTRIBUTE-VALUE-BOOLEAN", type);
		
	}
	

	//Integer Attribute tests 
	@AcceptanceTest
	public void testExportAttributeValueInteger() throws Exception {
		// Round trip of a stored package defining an integer attribute with a default.
		ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImportThenExport("MyIntegerDefn.reqifz");
		ReqIfPackage reqifPackage = (ReqIfPackage) returnData.reqIFPackages.get(0);
		
		SpecObject specObject = reqifPackage.getSpecObjects().get(0);
		
		//check the default value has been exported
		String value = reqifFixture.getValueForSpecObjectAttribute(specObject, "_c919455c-b91d-4a64-99ad-e1757ce5a343");
		assertEquals(value, "4");
		
		//check value types
		String type = null;
		// If no value references the attribute, type stays null and the assertion below fails.
		for (SpecObjectValue specObjectValue : specObject.getSpecObjectValues()) {
			if (specObjectValue.getTypeRef().equals("_c919455c-b91d-4a64-99ad-e1757ce5a343")) {
				type = specObjectValue.getType();
				break;
			}
		}
		// The exported value element must keep the integer value type.
		assertEquals("ATTRIBUTE-VALUE-INTEGER", type);
		
	}
	
	
	//Real Attribute tests 
		@AcceptanceTest
		public void testExportAttributeValueReal() throws Exception {
			// Round trip of a stored package defining a real attribute with a default.
			ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImportThenExport("MyRealDefn.reqifz");
			ReqIfPackage reqifPackage = (ReqIfPackage) returnData.reqIFPackages.get(0);
			
			SpecObject specObject = reqifPackage.getSpecObjects().get(0);
			
			//check the default value has been exported
			String value = reqifFixture.getValueForSpecObjectAttribute(specObject, "_69bdf495-7dbf-46b9-9bc6-5228c4dace39");
			assertEquals(value, "4.44");
			
			//check value types
			String type = null;
			// Same type-reference scan as in the integer test; a missing match leaves type null.
			for (SpecObjectValue specObjectValue : specObject.getSpecObjectValues()) {
				if (specObjectValue.getTypeRef().equals("_69bdf495-7dbf-46b9-9bc6-5228c4dace39")) {
					type = specObjectValue.getType();
					break;
				}
			}
			// The exported value element must keep the real value type.
			assertEquals("ATTRIBUTE-VALUE-REAL", type);
			
		}
	
	//String Attribute tests 
			@AcceptanceTest
		public void testExportAttributeValueString() throws Exception {
			// Round trip of a stored package defining a string attribute with a default.
			ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImportThenExport("MyStringDefn.reqifz");
			ReqIfPackage reqifPackage = (ReqIfPackage) returnData.reqIFPackages.get(0);
			
			SpecObject specObject = reqifPackage.getSpecObjects().get(0);
			
			//check the default value has been exported
			String value = reqifFixture.getValueForSpecObjectAttribute(specObject, "_60477518-764f-41aa-9473-61fbbec1bc6a");
			assertEquals(value, "default value for MyString");
			
			//check value types
			String type = null;
			// Same type-reference scan; the first value whose type reference matches decides the
			// type.
			for (SpecObjectValue specObjectValue : specObject.getSpecObjectValues()) {
				if (specObjectValue.getTypeRef().equals("_60477518-764f-41aa-9473-61fbbec1bc6a")) {
					type = specObjectValue.getType();
					break;
				}
			}
			// The exported value element must keep the string value type.
			assertEquals("ATTRIBUTE-VALUE-STRING", type);
			
		}
			

}
