/*
 * Acceptance tests that run ReqIF files through a fixture that creates a project and imports the
 * file, and sometimes exports it back into ReqIfPackage objects, then inspect the result. One
 * group checks exported attribute values, their XHTML or string value types and the data types
 * their definitions reference. Another group deletes imported artifacts or a folder tree, confirms
 * they are gone with HTTP 410 and an empty query, reimports the same file, and checks that the
 * original artifact URI answers 200 again. Every query string is scoped to the created project
 * with jazz:resourceContext, and every test works through the shared reqifFixture field and the
 * inherited repository.
 */
package com.ibm.rdm.client.api.tests.reqif;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.ibm.rdm.client.api.FolderServiceClient;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.fixture.folders.FoldersFixture;
import com.ibm.rdm.client.api.tests.fixture.folders.IFoldersFixture;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
import com.ibm.rdm.fronting.server.common.folder.Folders;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.reqif.AttributeDefinition;
import com.ibm.rdm.fronting.server.common.reqif.DataType;
import com.ibm.rdm.fronting.server.common.reqif.ReqIfPackage;
import com.ibm.rdm.fronting.server.common.reqif.SpecObject;
import com.ibm.rdm.fronting.server.common.reqif.SpecObjectType;
import com.ibm.rdm.fronting.server.common.reqif.SpecObjectValue;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFImportConfiguration;
import java.util.ArrayList;
import java.util.List;

public class ReqIFServiceAcceptanceTests extends ReqIfAcceptanceTestCase {

	/**
	 * Shared fixture that every test here calls to create projects, upload and import ReqIF files,
	 * export packages and read attribute values from spec objects.
	 */
	ReqIFFixture reqifFixture = null;

	/**
	 * Imports and re-exports a package that mixes XHTML and plain string attributes, then checks
	 * that each value keeps its markup or escaping. It also checks that the value types, data
	 * types and attribute definition type references survive the round trip.
	 */
	public void testXHTML() throws Exception {
		
		// The first exported package and its first spec object are assumed to be the ones from the
		// test file; the test does not search by identifier.
		ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImportThenExport("XHTML Test.reqifz");
		ReqIfPackage reqifPackage = returnData.reqIFPackages.get(0);
		
		SpecObject specObject = reqifPackage.getSpecObjects().get(0);
		
		//check value
		String value = reqifFixture.getValueForSpecObjectAttribute(specObject, "_3c2fad46-1a37-4733-9cb9-c6fe76be492b");
		// Carriage returns and line feeds are stripped before comparing, so the check does not
		// depend on how the export wraps XHTML lines. For example, "<p>a</p>\r\n<p>b</p>" compares
		// as "<p>a</p><p>b</p>".
		assertEquals("<div xmlns=\"http://www.w3.org/1999/xhtml\"><p id=\"_1347284481523\">For comparison here is the primary text:</p><p id=\"_1347284481524\">My &lt;OTHER&gt; Stinkin' Test!! &amp; Schtuff<br/></p></div>", value.replaceAll("\r","").replaceAll("\n", ""));
		
		//check type is XHTML
		value = reqifFixture.getValueForSpecObjectAttribute(specObject, "_4aa795b9-d2d9-46af-b3e5-f087682116d8");
		assertEquals("<div xmlns=\"http://www.w3.org/1999/xhtml\">My &lt;OTHER&gt; Stinkin' Test!! &amp; Schtuff</div>",value);
		// The value type is not exposed by the fixture helper, so the loop scans the spec object's
		// values for the first one whose type reference matches the attribute. If none matches,
		// type stays null and the assertion below fails.
		String type = null;
		for (SpecObjectValue specObjectValue : specObject.getSpecObjectValues()) {
			if (specObjectValue.getTypeRef().equals("_4aa795b9-d2d9-46af-b3e5-f087682116d8")) {
				type = specObjectValue.getType();
				break;
			}
		}
		assertEquals("ATTRIBUTE-VALUE-XHTML",type);
		
		value = reqifFixture.getValueForSpecObjectAttribute(specObject, "_53d5b951-b271-4935-8ae4-9df5afc76b42");
		assertEquals("<div xmlns=\"http://www.w3.org/1999/xhtml\">This is 100% my &lt;b&gt; String description</div>",value);
		
		
		value = reqifFixture.getValueForSpecObjectAttribute(specObject, "_941ab00b-4089-4e53-b7f1-4fac23f11811");
		// This attribute uses the plain string data type, so its angle brackets and ampersand come
		// back unescaped, unlike the XHTML values above.
		assertEquals("My <ORIGINAL> Stinkin' STRING!! & Schtuff",value);
		
		//Check data types
		DataType dataType = reqifPackage.getDataTypesMap().get("_02362a4b-a353-4107-a061-853d3fc856c9");
		assertNotNull(dataType);
		assertEquals("String", dataType.getLongName());
		// Both the string and the XHTML string data types declare the XSD string URI as their
		// sameAs, so only the long name tells them apart.
		assertEquals(XSDDatatype.XSDstring.getURI(), dataType.getExtendedMetadata().getSameAs());
		dataType = reqifPackage.getDataTypesMap().get("_4cedb1d2-ef9a-4619-ace2-b287ba998123");
		assertNotNull(dataType);
		assertEquals("XHTMLString", dataType.getLongName());
		assertEquals(XSDDatatype.XSDstring.getURI(), dataType.getExtendedMetadata().getSameAs());

		// Three of the four attribute definitions must point at the XHTML string data type and the
		// fourth at the plain string one, which matches the value formats asserted above.
		SpecObjectType specObjectType = reqifPackage.getSpecObjectTypes().get(0);
		AttributeDefinition attributeDefinition = specObjectType.getAttributeDefinitionsMap().get("_53d5b951-b271-4935-8ae4-9df5afc76b42");
		assertEquals("_4cedb1d2-ef9a-4619-ace2-b287ba998123", attributeDefinition.getTypeRef());
		attributeDefinition = specObjectType.getAttributeDefinitionsMap().get("_4aa795b9-d2d9-46af-b3e5-f087682116d8");
		assertEquals("_4cedb1d2-ef9a-4619-ace2-b287ba998123", attributeDefinition.getTypeRef());
		attributeDefinition = specObjectType.getAttributeDefinitionsMap().get("_3c2fad46-1a37-4733-9cb9-c6fe76be492b");
		assertEquals("_4cedb1d2-ef9a-4619-ace2-b287ba998123", attributeDefinition.getTypeRef());
		attributeDefinition = specObjectType.getAttributeDefinitionsMap().get("_941ab00b-4089-4e53-b7f1-4fac23f11811");
		assertEquals("_02362a4b-a353-4107-a061-853d3fc856c9", attributeDefinition.getTypeRef());
		

		
	}
	
	/**
	 * Deletes an imported artifact, reimports the file and checks that the artifact comes back with its original URI.
	 * @throws Exception
	 */
	@AcceptanceTest
	@MigrationAnnotation
	public void testDeleteAndRecreateArtifact() throws Exception{
		
		// Imports a single-artifact XML file. The project URI from the fixture data scopes every
		// later query and request.
		ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImport("URD-failing-att2fixedReqifName.xml", true, false);
		String projUri = returnData.createdProjects.get(0);
		// Lists all artifacts in the project, with a page size of 512. Exactly one is expected, so
		// its URI can be taken from the first result's "resource" binding.
		QueryResults queryResults = QueryServiceClient.query("rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/Artifact> and jazz:resourceContext=<" + projUri + ">", null, null, 512, repository, createProjectContextRMO(projUri));
		assertEquals(1, queryResults.getResults().size());
		
		//we have 1 artifact
		String requirementUri = queryResults.getResults().get(0).getBindingByName("resource").getUri();
		
		//delete the artifact then query again to find no requirements
		RestMethodObject rmo = createProjectContextRMO(projUri);
		// A fresh RestMethodObject is created for each request because the response code is read
		// from the object after the call.
		ResourceServiceClient.deleteResource(requirementUri, repository, rmo);
		
		think();
		rmo = createProjectContextRMO(projUri);
		ResourceServiceClient.getResource(requirementUri,repository,rmo);
		// HTTP 410 Gone confirms the resource is recorded as deleted rather than never existing.
		assertEquals(410,rmo.getResponseCode());
		
		queryResults = QueryServiceClient.query("rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/Artifact> and jazz:resourceContext=<" + projUri + ">", null, null, 512, repository, createProjectContextRMO(projUri));
		assertEquals(0, queryResults.getResults().size());
		
		//then re-import
		byte[] reqIfZip = TestDataHelper.getByteArrayFromFile("data/reqif/URD-failing-att2fixedReqifName.xml");
		// The reimport builds the default configuration for the same project and copies the test's
		// migration flag into it, so the migration variant of this test also reimports in
		// migration mode.
		ReqIFImportConfiguration configModel = reqifFixture.getDefaultConfigModel(null, projUri);
		configModel.setIsMigration(isMigration);
		reqifFixture.uploadAndImport(reqIfZip, "data/reqif/URD-failing-att2fixedReqifName.xml", reqifFixture.getMimeTypeFromFileExtension("data/reqif/URD-failing-att2fixedReqifName.xml"), configModel, projUri, true);
		
		think();
		//check that the original uri is still there
		rmo = createProjectContextRMO(projUri);
		ResourceServiceClient.getResource(requirementUri,repository,rmo);
		// A 200 on the URI taken before deletion shows that the reimport restored the same
		// resource rather than creating a new one.
		assertEquals(200,rmo.getResponseCode());
		
		//then requery and check that its now there by looking up on another attribute
		queryResults = QueryServiceClient.query("rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/Artifact> and jazz:resourceContext=<" + projUri + ">", new String[]{"dc:title"}, null, 512, repository, createProjectContextRMO(projUri));
		assertEquals(1, queryResults.getResults().size());
		String requirementUri2 = queryResults.getResults().get(0).getBindingByName("resource").getUri();
		
		assertTrue(requirementUri.equals(requirementUri2));
		
		String title = queryResults.getResults().get(0).getBindingByName("title").getLiteral().getContent();
		// The file gives the artifact no title, so a generated placeholder title is expected.
		assertEquals("[untitled artifact 1]", title);
	}
	

	/**
	 * Same delete-and-reimport cycle as the previous test, but for a loose artifact in a .reqifz
	 * archive, using the fixture's shorter uploadAndImport overload that takes the file name and
	 * project.
	 */
	public void testDeleteAndRecreateLooseArtifact() throws Exception{
		
		ReqIFFixture.FixtureData fixtureData = reqifFixture.createProjAndImport("a1(16).reqifz", true, false);
		
		String projectUrl = fixtureData.createdProjects.get(0);
		
		think();
		
		QueryResults queryResults = QueryServiceClient.query("rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/Artifact> and jazz:resourceContext=<" + projectUrl + ">", null, null, 512, repository, createProjectContextRMO(projectUrl));
		assertEquals(1, queryResults.getResults().size());
		
		//we have 1 artifact
		String requirementUri = queryResults.getResults().get(0).getBindingByName("resource").getUri();
		
		//delete the artifact then requery to find no requirements
		RestMethodObject rmo = createProjectContextRMO(projectUrl);
		ResourceServiceClient.deleteResource(requirementUri, repository, rmo);
		
		// thinkPlus(5000L) and think() both run between the delete and the status check.
		thinkPlus(5000L);
		
		think();
		rmo = createProjectContextRMO(projectUrl);
		ResourceServiceClient.getResource(requirementUri,repository,rmo);
		assertEquals(410,rmo.getResponseCode());
		
		queryResults = QueryServiceClient.query("rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/Artifact> and jazz:resourceContext=<" + projectUrl + ">", null, null, 512, repository, createProjectContextRMO(projectUrl));
		assertEquals(0, queryResults.getResults().size());
		
		//then re-import
		reqifFixture.uploadAndImport("a1(16).reqifz", projectUrl, true);
		
		//check that the original uri is still there
		rmo = createProjectContextRMO(projectUrl);
		ResourceServiceClient.getResource(requirementUri,repository,rmo);
		assertEquals(200,rmo.getResponseCode());
		
		//then requery and check that its there by looking up on another attribute
		queryResults = QueryServiceClient.query("rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/Artifact> and jazz:resourceContext=<" + projectUrl + ">", new String[]{"dc:title"}, null, 512, repository, createProjectContextRMO(projectUrl));
		assertEquals(1, queryResults.getResults().size());
		String requirementUri2 = queryResults.getResults().get(0).getBindingByName("resource").getUri();
		
		assertTrue(requirementUri.equals(requirementUri2));
		
		String title = queryResults.getResults().get(0).getBindingByName("title").getLiteral().getContent();
		// Here the artifact keeps its own title from the file instead of a generated one.
		assertEquals("art1", title);
	}
	
	@AcceptanceTest
	@MigrationAnnotation
	public void testDeleteAndRecreateFolders() throws Exception{
		FoldersFixture fixture = new FoldersFixture(this);
		
		ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImport("Folders.reqifz", true, false);
		
		String projUri = returnData.createdProjects.get(0);
		
		String folderUri = null;
		// Folder listings use a RestMethodObject built from the current configuration rather than
		// the project-context one used for queries.
		Folders folders = FolderServiceClient.getFolders(projUri, repository, new RestMethodObject(getCurrentConfiguration()));
		
		//find the JKE folder
		for(com.ibm.rdm.fronting.server.common.folder.Folder f : folders.getFolder()){
			// Picks the first folder whose title starts with "JKE". If none matches, folderUri
			// stays null and is passed as-is to the recursive delete.
			if(f.getTitle().startsWith("JKE")){
				folderUri = f.getAbout();
				break;
			}
		}
		
		// The folder count is captured before the delete so the final assertion can require the
		// reimport to recreate exactly as many folders.
		int originalFoldersSize = folders.getFolder().size(); 
		
		QueryResults queryResults = QueryServiceClient.query("rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/Artifact> and jazz:resourceContext=<" + projUri + ">", null, null, 512, repository, createProjectContextRMO(projUri));
		assertEquals(2, queryResults.getResults().size());
		
		// Only the first artifact's URI is kept; its 410 and then 200 status stand in for both
		// artifacts.
		String requirementUri = queryResults.getResults().get(0).getBindingByName("resource").getUri();
		
		//recursively delete the folder then query again to find no requirements and only one folder left
		((IFoldersFixture) fixture).doRecursiveDelete(folderUri, createProjectContextRMO(projUri));
		
		think();
		
		folders = FolderServiceClient.getFolders(projUri, repository, new RestMethodObject(getCurrentConfiguration()));
		// After the delete, one folder is expected to remain; with the original count of, say, 3,
		// that means the deleted subtree held 2 folders.
		assertEquals(1, folders.getFolder().size());
		queryResults = QueryServiceClient.query("rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/Artifact> and jazz:resourceContext=<" + projUri + ">", null, null, 512, repository, createProjectContextRMO(projUri));
		assertEquals(0, queryResults.getResults().size());
		
		RestMethodObject rmo = createProjectContextRMO(projUri);
		ResourceServiceClient.getResource(requirementUri,repository,rmo);
		assertEquals(410,rmo.getResponseCode());
		
		//then re-import
		byte[] reqIfZip = TestDataHelper.getByteArrayFromFile("data/reqif/Folders.reqifz");
		ReqIFImportConfiguration configModel = reqifFixture.getDefaultConfigModel(null, projUri);
		configModel.setIsMigration(isMigration);
		// The MIME type is derived from the bare file name's extension, while the path argument
		// carries the data directory prefix.
		reqifFixture.uploadAndImport(reqIfZip, "data/reqif/Folders.reqifz", reqifFixture.getMimeTypeFromFileExtension("Folders.reqifz"), configModel, projUri, true);
		
		think();
		//check that the original uri is still there
		rmo = createProjectContextRMO(projUri);
		ResourceServiceClient.getResource(requirementUri,repository,rmo);
		assertEquals(200,rmo.getResponseCode());
		
		//then requery and check that its there and folders are there.
		queryResults = QueryServiceClient.query("rdf:type=<http://www.ibm.com/xmlns/rdm/rdf/Artifact> and jazz:resourceContext=<" + projUri + ">", new String[]{"dc:title"}, null, 512, repository, createProjectContextRMO(projUri));
		assertEquals(2, queryResults.getResults().size());
		
		folders = FolderServiceClient.getFolders(projUri, repository, new RestMethodObject(getCurrentConfiguration()));
		// Asks for more than one folder before searching, so the JKE folder is expected to be back
		// alongside the remaining one.
		assertTrue(folders.getFolder().size()>1);
		
		folderUri = null;
		for(com.ibm.rdm.fronting.server.common.folder.Folder f : folders.getFolder()){
			if(f.getTitle().startsWith("JKE")){
				folderUri = f.getAbout();
				break;
			}
		}
		assertNotNull(folderUri);
		// Equality with the count taken before deletion ensures the reimport neither misses nor
		// duplicates folders.
		assertEquals(originalFoldersSize,folders.getFolder().size());
	}
	
	/**
	 * Round-trips a reference file and checks that the common ReqIF.Name and ReqIF.Text attributes
	 * keep XHTML definitions and values, and that ReqIF.Text is linked to the XHTML string data
	 * type.
	 */
	public void testCommonAttributesRememberAssociations() throws Exception {

		ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImportThenExport("TC1100_E0000_S10_Reference.reqif");
		ReqIfPackage reqifPackage = returnData.reqIFPackages.get(0);

		//check types on ReqIF Type attribute
		SpecObjectType specObjectType = reqifPackage.getSpecObjectTypesMap().get("ID_TC1100_SpecObjectType");
		// The ReqIF.Name definition is looked up under two possible identifiers; the second is
		// tried only when the first is absent from the type's definitions map.
		AttributeDefinition attributeDefinition = specObjectType.getAttributeDefinitionsMap().get("ID_TC1100_SpecObjectTypeAttributeDefinitionXhtml_ReqIF.Name");
		if (attributeDefinition == null) {
			attributeDefinition = specObjectType.getAttributeDefinitionsMap().get("ID_TC1100_SpecificationTypeAttributeDefinitionXHTML_ReqIF.Name");
		}
		String typeRef = attributeDefinition.getTypeRef();
		assertEquals("ID_TC18xx_DatatypeDefinitionXhtml", typeRef);
		assertEquals("ATTRIBUTE-DEFINITION-XHTML", attributeDefinition.getType());
		
		AttributeDefinition reqifTextAttDef = null;
		List<AttributeDefinition> attributeDefinitions = specObjectType.getAttributeDefinitions();
		for (AttributeDefinition attributeDefinition2 : attributeDefinitions) {
			// ReqIF.Text has no fixed identifier to look up, so it is found by long name. Its
			// identifier is then used to match values below.
			if ("ReqIF.Text".equals(attributeDefinition2.getLongName())) {
				reqifTextAttDef = attributeDefinition2;
				break;
			}
		}
		assertNotNull(reqifTextAttDef);

		//Check data types
		DataType dataType = reqifPackage.getDataTypesMap().get("ID_TC18xx_DatatypeDefinitionXhtml");
		assertNotNull(dataType);
		DataType xhtmlStringDataType = null;
		ArrayList<DataType> dataTypes = reqifPackage.getDataTypes();
		for (DataType dataType2 : dataTypes) {
			if ("XHTMLString".equals(dataType2.getLongName())) {
				xhtmlStringDataType = dataType2;
				break;
			}
		}
		assertNotNull(xhtmlStringDataType);
		// ReqIF.Text must reference the XHTML string data type by identifier, not the XHTML data
		// type checked just above.
		assertEquals(xhtmlStringDataType.getIdentifier(), reqifTextAttDef.getTypeRef());

		//Get spec object and check the value types of ReqIF.Name and ReqIF.Text
		SpecObject specObject = reqifPackage.getSpecObjectsMap().get("ID_TC1100_SpecObject1");
		ArrayList<SpecObjectValue> specObjectValues = specObject.getSpecObjectValues();
		boolean foundReqIFName = false;
		boolean foundReqIFText = false;
		for (SpecObjectValue specObjectValue : specObjectValues) {
			// A value counts as ReqIF.Name if its type reference matches either of the two
			// identifiers tried for the definition. Both flags must be set after the loop, so each
			// attribute needs at least one XHTML value.
			if ("ID_TC1100_SpecObjectTypeAttributeDefinitionXhtml_ReqIF.Name".equals(specObjectValue.getTypeRef()) ||
			"ID_TC1100_SpecificationTypeAttributeDefinitionXHTML_ReqIF.Name".equals(specObjectValue.getTypeRef())) {
				assertEquals("ATTRIBUTE-VALUE-XHTML", specObjectValue.getType());
				foundReqIFName = true;
			}else if(reqifTextAttDef.getIdentifier().equals(specObjectValue.getTypeRef())){
				assertEquals("ATTRIBUTE-VALUE-XHTML", specObjectValue.getType());
				foundReqIFText = true;
			}
		}
		assertTrue(foundReqIFName);
		assertTrue(foundReqIFText);
	}
	
	/**
	 * Checks that attribute definitions and values whose names start with "Foreign" are not exported,
	 * while the "ReqIF.Foreign" attribute definitions are.
	 * @throws Exception
	 */
	public void testCommonAttributesForeignNames() throws Exception {
		// Uses the same reference file to check that Foreign attribute types are imported and hold
		// data on the server, but are left out of the export.
		ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImportThenExport("TC1100_E0000_S10_Reference.reqif");
		ReqIfPackage reqifPackage = returnData.reqIFPackages.get(0);
		String proj = returnData.createdProjects.get(0);

		//check that the foreign attribute types were imported
		QueryResults queryResults = QueryServiceClient.query("dc:isPartOf=<" + repository.getTypesUrl() + "> and jazz:resourceContext=<" + proj + "> and dc:title=\"Foreign*\"", 
				new String[]{"dc:title","rm:matchingProperty"}, null, 10, repository, new RestMethodObject(getCurrentConfiguration()));
		assertTrue(queryResults.getTotalResults() == 4);
		
		String foreignCreatedByMatchingProperty = null;
		List<Result> results = queryResults.getResults();
		for (Result result : results) {
			String name = result.getBindingByName("title").getLiteral().getContent();
			// Only the ForeignCreatedBy type's matchingProperty URI is kept. If no result has that
			// title, the variable stays null.
			if(name.equals("ForeignCreatedBy")){
				foreignCreatedByMatchingProperty = result.getBindingByName("matchingProperty").getUri();
			}
		}
		// The local name is the text after the last slash. For example, ".../attributeuris/abc"
		// gives "abc", which is used both as the selected property under the attUri prefix and as
		// the binding name read below.
		String matchingPropertyValue = foreignCreatedByMatchingProperty.substring(foreignCreatedByMatchingProperty.lastIndexOf('/')+1);
		// This query overload takes a prefix definition that maps attUri to the attribute URI
		// namespace, so "attUri:abc" expands to that namespace plus "abc". Its page size is 1, and
		// the assertion requires exactly one matching artifact.
		queryResults = QueryServiceClient.query(null, "rdf:type=<" + RRMRequirements.artifactType + "> and jazz:resourceContext=<" + proj + ">  and dc:title=\"Obj1.1.1*\"", 
				new String[]{"attUri:"+matchingPropertyValue}, new String[]{"attUri=http://www.ibm.com/xmlns/rdm/attributeuris/"}, 1, repository, new RestMethodObject(getCurrentConfiguration()));
		assertEquals("Should only have one query result", 1, queryResults.getResults().size());
		// The expected creator value shows that the foreign attribute's data was imported onto the
		// artifact.
		assertEquals("Fulanito", queryResults.getResults().get(0).getBindingByName(matchingPropertyValue).getLiteral().getContent());
		
		//check that the exported ReqIF.Foreign* attribute defs are there but the Foreign* ones are not
		boolean foundDNGExportedReqifForeign = false;
		boolean foundOrignatingForignVals = false;
		SpecObjectType specObjectType = reqifPackage.getSpecObjectTypesMap().get("ID_TC1100_SpecObjectType");
		List<AttributeDefinition> attributeDefinitions = specObjectType.getAttributeDefinitions();
		for (AttributeDefinition attributeDefinition : attributeDefinitions) {
			String longName = attributeDefinition.getLongName();
			if (longName.startsWith("ReqIF.Foreign")) {
				foundDNGExportedReqifForeign = true;
			}
			// "ReqIF.Foreign..." names do not start with "Foreign", so the two checks are
			// disjoint. The first must find an exported ReqIF.Foreign definition, and the second
			// must find no plain Foreign one.
			if (longName.startsWith("Foreign")) {
				foundOrignatingForignVals = true;
			}
		}
		assertTrue(foundDNGExportedReqifForeign);
		assertFalse(foundOrignatingForignVals);

		//Also check that the foreign matching value is not on the attributes in the spec objects 
		SpecObject specObject = reqifPackage.getSpecObjectsMap().get("ID_TC1100_SpecObject1");
		ArrayList<SpecObjectValue> specObjectValues = specObject.getSpecObjectValues();
		boolean foundReqifForeignVal = false;
		for (SpecObjectValue specObjectValue : specObjectValues) {
			// Scans every value of the first spec object for the imported creator string. Finding
			// it anywhere would mean the foreign value leaked into the export.
			if ("Fulanito".equals(specObjectValue.getValue())) {
				foundReqifForeignVal = true;
			}
		}
		assertFalse(foundReqifForeignVal);
	}
}
