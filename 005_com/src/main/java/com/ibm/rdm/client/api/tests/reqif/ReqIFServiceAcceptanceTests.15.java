/*
 * Acceptance tests that import ReqIF packages into a project and then check the stored result
 * through query, describe, resource and version calls. Each import test creates a project from one
 * package, may re-import a later package into that same project, and asserts on tag counts,
 * collection membership, enumeration values or on nothing having gained a new version. The
 * re-import check snapshots version URIs of modules and types before the second upload, compares
 * them afterwards and reads each resource's status out of the markup of the import report. A last
 * test renames a folder, exports one requirement and looks for the new folder name in the exported
 * package.
 */
package com.ibm.rdm.client.api.tests.reqif;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.rdm.client.api.FolderServiceClient;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.ServerTestCase;
import com.ibm.rdm.client.api.tests.fixture.IOperationsFixture;
import com.ibm.rdm.client.api.tests.fixture.IVVCFixture;
import com.ibm.rdm.client.api.tests.fixture.OperationsFixture;
import com.ibm.rdm.client.api.tests.fixture.VVCFixture;
import com.ibm.rdm.client.api.tests.modules.ModuleFixture;
import com.ibm.rdm.client.api.tests.requirements.RequirementFixture;
import com.ibm.rdm.client.api.tests.util.ProjectTypeSystemBuilder;
import com.ibm.rdm.client.api.tests.util.TestProjectTypeSystem;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.reqif.Folder;
import com.ibm.rdm.fronting.server.common.reqif.ReqIfPackage;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFDefinition;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ReqIFServiceAcceptanceTests extends ReqIfAcceptanceTestCase
{
	/**
	 * Used by every test to create projects, import, export and parse packages; it starts as null,
	 * so it must be assigned before a test reaches its first call.
	 */
	ReqIFFixture reqifFixture = null;
	private ModuleFixture modules;
	/**
	 * Resolves the project-specific URL of the artifact format type, which each format query joins
	 * with '#' and a format name such as Text, Collection or Module.
	 */
	private RequirementFixture requirementsFixture;

	public void testEnumUpdate() throws Exception
	{
		// Create Project and import packageWithEnum A
		ReqIFFixture.FixtureData fixtureData = reqifFixture.createProjAndImport("enumA.reqifz", true, false);
		// The first created project is the one every later query and re-import targets.
		String projectUrl = (String) fixtureData.createdProjects.get(0);
		think();
		
		// upload and import package with enum B
		reqifFixture.uploadAndImport("enumB.reqifz", projectUrl, true);
		
		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		
		// Find enum Attribute
		QueryResults queryResults = QueryServiceClient.query("resourceContext = <" + projectUrl 
				+ "> and dc:isPartOf = <" + repository.getTypesUrl() + "> and dc:title=\"MyEnumAttr\"", 
				new String[]{"dc:title", "rm:matchingProperty"}, 
				null, repository, rmo);
		
		// Exactly one attribute titled MyEnumAttr must exist among the project's types; its
		// matchingProperty binding names the property that artifacts carry for it.
		assertEquals(1, queryResults.getResults().size());

		String enumAttrMatchingProperty = queryResults.getResults().get(0).getBindingByName("matchingProperty").getUri();
		// Keeps the text after the last '/', so a URI ending in /abc123 gives abc123, the key
		// under which describe entries for this attribute are looked up.
		String matchingPropertyValue = enumAttrMatchingProperty.substring(enumAttrMatchingProperty.lastIndexOf('/')+1);
		
		// find requirement
		queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" + 
				requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl)
				+ "#" + RRMType.ArtifactFormats.Text.getName() + ">"
				+ " and jazz:resourceContext=<" + projectUrl + "> and dc:title=\"r1*\"",
				null, null, 512, repository, new RestMethodObject(getCurrentConfiguration()));
		
		assertEquals(1, queryResults.getResults().size());
		
		// Every query result exposes the matched artifact under the binding named "resource".
		String textResource = queryResults.getResults().get(0).getBindingByName("resource").getUri();
		
		DescribeResult describeResource = QueryServiceClient.describeResource(textResource, repository, new RestMethodObject(getCurrentConfiguration()));
		
		// An enumeration attribute holding a single value yields exactly one entry, whose value is
		// the URI of the chosen enumeration literal.
		DescribeEntry[] describeEntries = describeResource.getDescribeEntries(matchingPropertyValue);
		
		// make sure there is one value
		assertEquals(1, describeEntries.length);
		
		String enumValueUri = describeEntries[0].getValue();
		
		// Enumeration literals are fragments of their type resource, so cutting at the first '#'
		// gives the resource to fetch; for T#v1 this is T.
		String typeUri = enumValueUri.substring(0, enumValueUri.indexOf("#"));
		
		byte[] typeResourceBytes = ResourceServiceClient.getResource(typeUri, repository, new RestMethodObject(getCurrentConfiguration()));

		// The type resource is parsed into an RDF model so the literal can be found by its full
		// URI, fragment included.
		Model model = reqifFixture.getModel(new ByteArrayInputStream(typeResourceBytes));
		
		Resource typeEnumResource = model.getResource(enumValueUri);
		
		String enumValueName = typeEnumResource.getProperty(DCTerms.title).getLiteral().getString();
		
		// After the second import the attribute must hold the literal titled DDDDD.
		assertEquals("DDDDD", enumValueName);
	}
	
	/**
	 * Imports three packages in turn into one project and checks after each: feature1 carries 1,
	 * then 2, then 3 tags, feature2 carries 2 after the third, and collection1 holds 1, then 2,
	 * then 2 artifacts.
	 */
	public void testCollectionTagUpdate() throws Exception
	{
		// Create Project and import collection tag package
		ReqIFFixture.FixtureData fixtureData = reqifFixture.createProjAndImport("collectionTagView.reqifz", true, false);
		String projectUrl = (String) fixtureData.createdProjects.get(0);
		think();

		// find requirement
		QueryResults queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" + 
				requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl)
				+ "#" + RRMType.ArtifactFormats.Text.getName() + ">"
				+ " and jazz:resourceContext=<" + projectUrl + "> and dc:title=\"feature1*\"",
				null, null, 512, repository, new RestMethodObject(getCurrentConfiguration()));
		
		assertEquals(1, queryResults.getResults().size());
		
		String feature1 = queryResults.getResults().get(0).getBindingByName("resource").getUri();
		
		// Verify requirement contains tag
		DescribeResult describeResource = QueryServiceClient.describeResource(feature1, repository, new RestMethodObject());
		
		// Describe entries are keyed by property name, one entry per tag value.
		DescribeEntry[] describeEntries = describeResource.getDescribeEntries("tag");
		
		// make sure there is one value
		assertEquals(1, describeEntries.length);
		
		// find the collection artifact
		queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" + 
				requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl)
				+ "#" + RRMType.ArtifactFormats.Collection.getName() + ">"
				+ " and jazz:resourceContext=<" + projectUrl  + "> and dc:title=\"collection1*\"",
				null, null, 512, repository, new RestMethodObject(getCurrentConfiguration()));
		
		assertEquals(1, queryResults.getResults().size());
		
		// Verify collection contains resource
		
		String collection1;
		
		collection1 = queryResults.getResults().get(0).getBindingByName("resource").getUri();
		
		// A fresh RestMethodObject per fetch keeps the response code check tied to this one call.
		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		byte[] resource = ResourceServiceClient.getResource(collection1, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		
		Model model = reqifFixture.getModel(new ByteArrayInputStream(resource));
		
		// The contained artifacts of the collection artifact are its members, so their count is
		// the collection size.
		Artifact collection1Artifact = Artifact.fromModel(model, collection1);
		int numArtifactsInCollection = collection1Artifact.getContainedArtifacts().size();
		assertEquals(1, numArtifactsInCollection);
		
		// re-import collection tag package with two values
		reqifFixture.uploadAndImport("collectionTagView2.reqifz", projectUrl, true);
		// Every check after an import repeats the queries and reads the URIs again rather than
		// reusing those found earlier.
		think();
		
		// find requirement
		queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" + 
				requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl)
				+ "#" + RRMType.ArtifactFormats.Text.getName() + ">"
				+ " and jazz:resourceContext=<" + projectUrl + "> and dc:title=\"feature1*\"",
				null, null, 512, repository, new RestMethodObject(getCurrentConfiguration()));
		
		assertEquals(1, queryResults.getResults().size());
		
		feature1 = queryResults.getResults().get(0).getBindingByName("resource").getUri();
		
		// Verify requirement contains tag
		describeResource = QueryServiceClient.describeResource(feature1, repository, new RestMethodObject());
		
		describeEntries = describeResource.getDescribeEntries("tag");
		
		// make sure there is two values
		assertEquals(2, describeEntries.length);
		
		// find the collection artifact
		queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" + 
				requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl)
				+ "#" + RRMType.ArtifactFormats.Collection.getName() + ">"
				+ " and jazz:resourceContext=<" + projectUrl  + "> and dc:title=\"collection1*\"",
				null, null, 512, repository, new RestMethodObject(getCurrentConfiguration()));
		
		assertEquals(1, queryResults.getResults().size());
		
		// Verify collection contains two values
		
		collection1 = queryResults.getResults().get(0).getBindingByName("resource").getUri();
		
		rmo = new RestMethodObject(getCurrentConfiguration());
		resource = ResourceServiceClient.getResource(collection1, repository, rmo);
		assertEquals(200, rmo.getResponseCode());

		model = reqifFixture.getModel(new ByteArrayInputStream(resource));
		
		collection1Artifact = Artifact.fromModel(model, collection1);
		numArtifactsInCollection = collection1Artifact.getContainedArtifacts().size();
		// The second package adds one member, raising the count from 1 to 2.
		assertEquals(2, numArtifactsInCollection);
		
		
		// re-import collection tag package
		reqifFixture.uploadAndImport("collectionTagView3.reqifz", projectUrl, true);
		think();
		
		// find requirement
		queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" + 
				requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl)
				+ "#" + RRMType.ArtifactFormats.Text.getName() + ">"
				+ " and jazz:resourceContext=<" + projectUrl + "> and dc:title=\"feature1*\"",
				null, null, 512, repository, new RestMethodObject(getCurrentConfiguration()));
		
		assertEquals(1, queryResults.getResults().size());
		
		feature1 = queryResults.getResults().get(0).getBindingByName("resource").getUri();
		
		// Verify requirement contains tag
		describeResource = QueryServiceClient.describeResource(feature1, repository, new RestMethodObject());
		
		describeEntries = describeResource.getDescribeEntries("tag");
		
		// make sure there is three values
		assertEquals(3, describeEntries.length);
		
		// find feature 2
		queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" + 
				requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl)
				+ "#" + RRMType.ArtifactFormats.Text.getName() + ">"
				+ " and jazz:resourceContext=<" + projectUrl + "> and dc:title=\"feature2*\"",
				null, null, 512, repository, new RestMethodObject(getCurrentConfiguration()));
		
		// feature2 is only checked after the third import, where it must exist once with two tags.
		assertEquals(1, queryResults.getResults().size());
		
		String feature2 = queryResults.getResults().get(0).getBindingByName("resource").getUri();
		
		// Verify feature2 contains two tags
		describeResource = QueryServiceClient.describeResource(feature2, repository, new RestMethodObject());
		
		describeEntries = describeResource.getDescribeEntries("tag");
		
		// make sure there is two values
		assertEquals(2, describeEntries.length);
		
		// find the collection artifact
		queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" + 
				requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl)
				+ "#" + RRMType.ArtifactFormats.Collection.getName() + ">"
				+ " and jazz:resourceContext=<" + projectUrl  + "> and dc:title=\"collection1*\"",
				null, null, 512, repository, new RestMethodObject(getCurrentConfiguration()));
		
		assertEquals(1, queryResults.getResults().size());
		
		// Verify collection contains two values
		
		collection1 = queryResults.getResults().get(0).getBindingByName("resource").getUri();
		
		rmo = new RestMethodObject(getCurrentConfiguration());
		resource = ResourceServiceClient.getResource(collection1, repository, rmo);
		assertEquals(200, rmo.getResponseCode());

		model = reqifFixture.getModel(new ByteArrayInputStream(resource));
		
		collection1Artifact = Artifact.fromModel(model, collection1);
		numArtifactsInCollection = collection1Artifact.getContainedArtifacts().size();
		// The count stays at 2 after the third import even though feature1 gained a third tag.
		assertEquals(2, numArtifactsInCollection);
	}

	/**
	 * Each of these three tests runs the same re-import check on a different package.
	 */
	@AcceptanceTest
	public void testRecreateModule() throws Exception
	{
		uploadSameReqIFTwice("mod1_initial.reqifz");
	}

	@AcceptanceTest
	public void testRecreateModulesAMR() throws Exception
	{
		uploadSameReqIFTwice("amr1.reqifz");
	}

	@AcceptanceTest
	public void testRecreateModulesAndTypesUC() throws Exception
	{
		uploadSameReqIFTwice("uc1.reqifz");
	}

	/**
	 * Imports a package into a new project, records version URIs of modules, object types,
	 * attribute definitions and data types, imports the same file again and requires every
	 * recorded resource to keep its version and be reported as unchanged; the snapshot has to be
	 * taken between the two imports for the comparison to mean anything.
	 */
	private void uploadSameReqIFTwice(String reqifFile) throws Exception
	{
		ReqIFFixture.FixtureData fixtureData = reqifFixture.createProjAndImport(reqifFile, true, false);
		String projectUrl = (String) fixtureData.createdProjects.get(0);
		think();
		
		// Get current versions of the modules in the project, and
		// relevant types.
		Map<String, String> modules = getResources(projectUrl, "rmTypes:ArtifactFormat=<" + 
				requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl)
				+ "#" + RRMType.ArtifactFormats.Module.getName() + ">", null, null);
		// Object types are matched by rdf:type alone, with no results dropped.
		Map<String, String> objectTypes = getResources(projectUrl, "rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/ObjectType>", null, null);
		// Attribute definitions and data types request owl:sameAs optionally and drop every result
		// that has it bound, so only those without a sameAs link are tracked.
		Map<String, String> attributeDefinitions = getResources(projectUrl, "rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/AttributeDefinition>", 
				new String[] {"owl:sameAs", "OPTIONAL owl:sameAs"}, "sameAs");
		Map<String, String> dataTypes = getResources(projectUrl, "rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/AttributeType>", 
				new String[] {"owl:sameAs", "OPTIONAL owl:sameAs"}, "sameAs");
		
		// Upload the ReqIF file again (and get the updated package)
		String reqIFPackageMetadataUri = reqifFixture.uploadAndImport(reqifFile, projectUrl, true);
		
		// Grab the report and verify no objects or modules have changed
		String report = getReport(reqIFPackageMetadataUri, reqifFixture);
		checkReport(report, modules, "Modules", "Specification unchanged; ignoring.");
		checkReport(report, objectTypes, "Object Types", "Type unchanged; ignoring.");
		checkReport(report, attributeDefinitions, "Attribute Definitions", "Type unchanged; ignoring.");
		// Data types also accept the status saying they match an existing global type.
		checkReport(report, dataTypes, "Data Types", "Type unchanged; ignoring.", "Type matches existing global type");
	}
	
	/**
	 * For each tracked resource, asserts its version is unchanged and that its row under the given
	 * report heading shows one of the allowed statuses; an empty map makes the check pass with no
	 * assertions.
	 */
	private void checkReport(String report, Map<String, String> resources, String heading, String ... allowedValues) throws Exception
	{
		IVVCFixture vvcFixture = new VVCFixture(this);
		for (String uri : resources.keySet())
		{
			String versionUri1 = resources.get(uri);
			String versionUri2 = vvcFixture.getVersion(repository, getCurrentConfiguration(), uri);
			// Equal version URIs show the second import did not create a new version of this
			// resource.
			assertEquals(versionUri1, versionUri2);
			
			String reportInfo = getReportStatus(report, heading, uri);
			boolean allowed = false;
			for (String allowedValue : allowedValues)
			{
				if (allowedValue.equals(reportInfo))
				{
					allowed = true;
				}
			}
			
			// A resource missing from the section gives a null status, which matches no allowed
			// value and fails here as "[null] not found in allowed values".
			assertTrue(String.format("[%s] not found in allowed values", reportInfo), allowed);
		}
	}

	/**
	 * Runs the query in the project's context and maps each resource URI to its current version
	 * URI; a URI returned twice keeps the version read last.
	 */
	private Map<String, String> getResources(String project, String query, String[] propertiesToExclude, String propertyToExclude) throws Exception
	{
		IVVCFixture vvcFixture = new VVCFixture(this);
		QueryResults queryResults = QueryServiceClient.query(query, 
				propertiesToExclude, null, 
				512, repository, 
				createProjectContextRMO(project));
		Map<String, String> resources = Maps.newHashMap();
		for (Result result : queryResults.getResults())
		{
			// Results that have the named property bound are skipped, so passing null keeps every
			// result.
			if (propertyToExclude != null && result.getBindingByName(propertyToExclude) != null)
			{
				continue;
			}

			String uri = result.getBindingByName("resource").getUri();
			String versionUri1 = vvcFixture.getVersion(repository, getCurrentConfiguration(), uri);
			resources.put(uri, versionUri1);
		}
		return resources;
	}

	private String getReportStatus(String report, String section, String uri)
	{
		// The section runs from its heading up to the next "groupSectionTitle" after it, or to the
		// end of the report when none follows.
		int start = report.indexOf("<h2>" + section + "</h2>");
		int end = report.indexOf("groupSectionTitle", start);
		String reportSection;
		if (end < 0)
		{
			reportSection = report.substring(start);
		}
		else
		{
			reportSection = report.substring(start, end);
		}

		// Outside the section the URI is ignored, so the same resource under another heading
		// cannot supply the status.
		if (reportSection.contains(uri))
		{
			boolean currentResource = false;
			List<String> lines = Arrays.asList(reportSection.split("\n"));
			// Lines are walked from the end backwards, so the search starts at the URI and moves
			// up toward the line above it that holds the status.
			for (String line : Lists.reverse(lines))
			{
				if (line.contains(uri))
				{
					currentResource = true;
				}

				// For lines [A: "...images URL... class="labelValue">Type unchanged;
				// ignoring.</td></tr>", B: "...uri..."], B sets the flag and A returns "Type
				// unchanged; ignoring.".
				if (currentResource && line.contains(repository.getImagesUrl()))
				{
					int start2 = line.indexOf("class=\"labelValue\">");
					int end2 = line.indexOf("</td></tr>", start2);
					// The status is the text between the labelValue marker and the closing
					// "</td></tr>" on that line.
					return line.substring(start2 + "class=\"labelValue\">".length(), end2);
				}
			}
		}

		return null;
	}
	
	/**
	 * Finds the one resource in the project whose title equals the given name exactly and fails
	 * unless the query returns exactly one result.
	 */
	private String fetchTypeByName(String name, String projectUrl)
	{
		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		QueryResults res = QueryServiceClient.query("dc:title=\"" + name + "\" and " +
				"resourceContext = <" + projectUrl + ">", null, null, repository, rmo);
		assertEquals(1, res.getResults().size());
		String uri = res.getResults().get(0).getBindingByName("resource").getUri();
		return uri;
	}
	
	@SuppressWarnings("unused")
	private String convertPackageDescriptorUriToStorageForm(String descriptorUri)
	{
		return descriptorUri.replace("descriptors/", "");
	}
	
	/**
	 * Creates a folder holding one requirement, renames the folder, exports that requirement and
	 * requires a folder with the new name in the exported package.
	 */
	@AcceptanceTest
	public void testFolderRenameAndExport() throws Exception
	{
		String originalName = "OriginalFolderNameBAD";
		String testFolder = createFolder(null, originalName);
		
		// Create requirement in folder
		think();
		TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(
				repository, getProject(), getCurrentConfiguration());
		String type = createSimpleObjectType(typeSystem, "TestRequirement", 
				new ServerTestCase.AttributeTypeValueObject[0], "en"); 
		IOperationsFixture operationsFixture = new OperationsFixture(this);
		// The requirement is created of the new object type inside the folder, and 201 is the
		// expected response status.
		String newReq = operationsFixture.createRequirementInFolder(repository, getProject(), "Sue", type, testFolder, 201);
		
		// Rename folder
		RestMethodObject restMethodObject = new RestMethodObject(getCurrentConfiguration());
		// The rename is a read, change title, write sequence on the same folder object.
		com.ibm.rdm.fronting.server.common.folder.Folder testFolderFolder = FolderServiceClient.getFolder(testFolder, requirementsRepository, restMethodObject);
		testFolderFolder.setTitle("NewFolderNameGOOD");
		FolderServiceClient.updateFolder(testFolderFolder, requirementsRepository, restMethodObject);
		
		// validate folder rename happened
		testFolderFolder = FolderServiceClient.getFolder(testFolder, requirementsRepository, restMethodObject);
		
		// now export and assert folder has been renamed in the reqifz file
		ReqIFDefinition defaultReqIFDefinition = reqifFixture.getDefaultReqIFDefinition(new String[]{newReq});
		// The export definition lists only the new requirement, so the package contains it and its
		// folder.
		String exportedPackageUri = reqifFixture.exportPackage(defaultReqIFDefinition, getProject());
		
		assertNotNull(exportedPackageUri);
		
		byte[] downloadedGzippedPackage = reqifFixture.downloadPackageContents(exportedPackageUri, getProject());
		
		assertNotNull(downloadedGzippedPackage);
		// Length above 1 only rules out an empty or single-byte download.
		assertTrue(downloadedGzippedPackage.length > 1);
		
		byte[] unzippedBytesForReqifPackage = ReqIFFixture.getUnzippedBytesForReqifPackage(downloadedGzippedPackage);
		
		// The unzipped bytes are turned into text with the platform default charset before being
		// parsed into the package model.
		ReqIfPackage reqIfPackage = reqifFixture.getReqIfModelFromString(new String(unzippedBytesForReqifPackage));
		
		Map<String, Folder> folders = reqIfPackage.getFolder();
		
		boolean foundFolder = false;
		
		// Every folder is checked with no early exit, and any folder whose long name equals the
		// new name makes the test pass.
		for (String s : folders.keySet())
		{
			Folder currFolder = folders.get(s);
			if (currFolder.getLongName().equals("NewFolderNameGOOD"))
			{
				foundFolder = true;
			}
		}
		
		assertTrue(foundFolder);
	}
}
