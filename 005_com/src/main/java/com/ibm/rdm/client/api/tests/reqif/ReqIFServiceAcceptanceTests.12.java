/*
 * Imports ReqIF packages into newly created projects over HTTP and checks what the server kept by
 * reading it back through the type, query, link-preference, module and resource services, or by
 * exporting the package again and inspecting it. Each test first asks reqifFixture for a project
 * plus an import, or an import followed by an export, and takes the first created project URL from
 * the returned FixtureData. The tests share reqifFixture, the inherited repository and the current
 * configuration, which is passed to every RestMethodObject. Some tests also point the current
 * project name at the imported project and pass the inherited isMigration flag into a new import
 * configuration.
 */
package com.ibm.rdm.client.api.tests.reqif;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.WrappedResourceServiceClient;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.LinkPreferencesServiceTest;
import com.ibm.rdm.client.api.tests.fixture.LinkFixture;
import com.ibm.rdm.client.api.tests.fixture.TypeFixture;
import com.ibm.rdm.client.api.tests.fixture.expectation.RestExpectation;
import com.ibm.rdm.client.api.tests.modules.ModuleFixture;
import com.ibm.rdm.client.api.tests.requirements.RequirementFixture;
import com.ibm.rdm.client.api.tests.types.TypeServiceTest;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMLinkPreferences;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.linkConstraints.LinkConstraints;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.reqif.DataType;
import com.ibm.rdm.fronting.server.common.reqif.DataTypeString;
import com.ibm.rdm.fronting.server.common.reqif.LinkType;
import com.ibm.rdm.fronting.server.common.reqif.ReqIfPackage;
import com.ibm.rdm.fronting.server.common.reqif.SpecObject;
import com.ibm.rdm.fronting.server.common.reqif.SpecObjectTypeExtension;
import com.ibm.rdm.fronting.server.common.reqif.SpecObjectValue;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFImportConfiguration;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Acceptance tests for the ReqIF services. These tests access the services
 * through HTTP.
 * 
 * Note: All test methods should begin with "test". 
 * 
 */
public class ReqIFServiceAcceptanceTests extends ReqIfAcceptanceTestCase {

	/**
	 * Starts as null, yet every test calls methods on it, so it must hold a fixture before any
	 * test method runs.
	 */
	ReqIFFixture reqifFixture = null;

	//===========================================================================
	// test use cases 
	//===========================================================================             
	
	public void testAttDefDefaultValuesSimple() throws Exception {

		// The first entry of createdProjects is the project the package was imported into, and
		// every type lookup below is scoped to it.
		ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImport("DefaultValuesPLESimple.reqifz", true, false);
		String projectUrl = returnData.createdProjects.get(0);

		// fetchTypeByName resolves an attribute type by its title within the project, and
		// verifyDefaultValue then compares that type's stored defaults with the expected text.
		String typeUrl = fetchTypeByName("TestDateTime", projectUrl);
		verifyDefaultValue(typeUrl, "2014-09-04T11:15:00");

		typeUrl = fetchTypeByName("TestDouble", projectUrl);
		verifyDefaultValue(typeUrl, "3.142");

		typeUrl = fetchTypeByName("TestInt", projectUrl);
		verifyDefaultValue(typeUrl, "3");

		typeUrl = fetchTypeByName("TestString", projectUrl);
		verifyDefaultValue(typeUrl, "foobar");

		typeUrl = fetchTypeByName("TestBool", projectUrl);
		verifyDefaultValue(typeUrl, "true");
	}
	
	/**
	 * Enumeration defaults are stored as references to enumeration literals, so they take the
	 * resource branch of verifyDefaultValue rather than the literal branch.
	 */
	public void testAttDefDefaultValuesEnums() throws Exception {

		ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImport("DefaultValuesPLEenums.reqifz", true, false);
		String projectUrl = returnData.createdProjects.get(0);

		String typeUrl = fetchTypeByName("TestEnumMulti", projectUrl);
		// The multi-valued enumeration is expected to carry two defaults, so both literal titles
		// are passed, one per vararg.
		verifyDefaultValue(typeUrl, "Extracting", "Copying");

		typeUrl = fetchTypeByName("TestEnum", projectUrl);
		verifyDefaultValue(typeUrl, "Should");
	}
	
	public void testAttDefDefaultValuesXHTML() throws Exception {

		ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImport("DefaultValuesXhtml.reqif", true, false);
		String projectUrl = returnData.createdProjects.get(0);

		String typeUrl = fetchTypeByName("attr_user_system_string", projectUrl);
		verifyDefaultValue(typeUrl, "i am a string");

		typeUrl = fetchTypeByName("attr_user_user_string", projectUrl);
		verifyDefaultValue(typeUrl, "user defined string attr");

		typeUrl = fetchTypeByName("attr_user_user_text", projectUrl);
		verifyDefaultValue(typeUrl, "user defined text attr");
	}

	/**
	 * The varargs are copied into an ArrayList because the list from Arrays.asList has a fixed
	 * size and its remove would throw. Each rm default-value statement on the type points at a
	 * node whose rdf:value is either a literal, compared as text, or an enumeration literal
	 * resolved through the type's range. Each match removes one entry, so two equal defaults need
	 * two equal arguments. For example, the arguments ("Extracting", "Copying") start as a list of
	 * two, and after both defaults match the list is empty.
	 */
	private void verifyDefaultValue(String typeUrl, String... defaultValues) throws IllegalArgumentException, IOException {
		ArrayList<String> valueList = new ArrayList<String>(Arrays.asList(defaultValues));

		Model typeModel = TypeServiceTest.getType(typeUrl, repository, getCurrentConfiguration());
		Resource typeResource = typeModel.getResource(typeUrl);
		// A type may carry several default-value statements (one per value of a multi-valued
		// enum), so all of them are iterated.
		StmtIterator it = typeResource.listProperties(RRMType.defaultValue);
		while(it.hasNext()){
			Statement rmDefaultValue = it.next();
			assertNotNull(rmDefaultValue);

			Statement valueStatement = rmDefaultValue.getProperty(RDF.value);
			RDFNode defaultValueNode = valueStatement.getObject();
			assertNotNull(defaultValueNode);
			if(defaultValueNode.isLiteral()){
				String value = defaultValueNode.asLiteral().getString();
				assertTrue("Default value '" + value + "' not found in list arguments", valueList.contains(value));
				// Removing the matched entry means a second default with the same text fails the
				// contains check unless it was passed twice.
				valueList.remove(valueList.indexOf(value));
			} else if(defaultValueNode.isResource()){
				String resourceUri = defaultValueNode.asResource().getURI();
				// The enumeration literal is only a URI, and its title lives in the model of the
				// type named by the attribute type's range, so that type is fetched as well.
				String rangeUri = typeResource.getProperty(RRMType.range).getResource().getURI();
				Model rangeModel = TypeServiceTest.getType(rangeUri, repository, getCurrentConfiguration());
				Resource rangeResource = rangeModel.getResource(resourceUri);
				assertNotNull(rangeResource);
				// The literal's dc:title is the display name, which is what the caller passes as
				// the expected value.
				String value =  rangeResource.getProperty(DCTerms.title).getString();
				assertTrue("Default enum value '" + value + "' not found in list arguments", valueList.contains(value));
				valueList.remove(valueList.indexOf(value));
			}
		}
	}
	
	public void testAttStringSizeBeingPersisted() throws Exception{

		// This round trip imports the file, then exports it again, and the first exported package
		// is checked so the test covers persistence rather than parsing alone.
		ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImportThenExport("AttrStringSize.reqif");
		ReqIfPackage reqifPackage = returnData.reqIFPackages.get(0);
		ArrayList<DataType> dataTypeList = reqifPackage.getDataTypes();
		for(DataType dt:dataTypeList) {
			// Only string data types are checked, and each one must come back with a maximum
			// length of 700.
			if (dt instanceof DataTypeString) {
				int stringLenght = ((DataTypeString)(dt)).getMaxLength();
				assertEquals(700,stringLenght);
			}
		}
	}
	
	@MigrationAnnotation
	public void testLinkConstraints() throws Exception{
		ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImportThenExport("ReqIf_LinkConstraints.reqifz");
		// Points the test case's current project at the project the fixture created, looked up by
		// its URL.
		setCurrentProjectName(getProjectByUrl(returnData.createdProjects.get(0)).getName());
		
		String proj = returnData.createdProjects.get(0); 
		
		//
		//Step 1 - identify the types we want to restrict the link type between
		//
		QueryResults queryResults = QueryServiceClient.query("dc:isPartOf=<" + repository.getTypesUrl() + "> and " +
			"jazz:resourceContext=<" + proj + "> and dc:title=\"FEAT01*\"", 
			null, null, 10, repository, new RestMethodObject(getCurrentConfiguration()));
		// The title pattern ends in a wildcard, and exactly one type in the project must match it
		// so its URI can be used as the constraint subject.
		assertEquals(1, queryResults.getResults().size());
		String feature01TypeUri = queryResults.getResults().get(0).getUri("resource");
		
		queryResults = QueryServiceClient.query("dc:isPartOf=<" + repository.getTypesUrl() + "> and " +
			"jazz:resourceContext=<" + proj + "> and dc:title=\"FEAT02*\"", 
			null, null, 10, repository, new RestMethodObject(getCurrentConfiguration()));
		assertEquals(1, queryResults.getResults().size());
		String feature02TypeUri = queryResults.getResults().get(0).getUri("resource");
		
		// The link type is found by owl:sameAs against the well-known Link type URI rather than by
		// title; this call uses the query overload without a page size.
		queryResults = QueryServiceClient.query("resourceContext = <" + proj + "> and dc:isPartOf = <" + 
				repository.getTypesUrl() + "> and owl:sameAs = <http://www.ibm.com/xmlns/rdm/types/Link>", 
				null, null, repository, new RestMethodObject(getCurrentConfiguration()));
		assertEquals(1, queryResults.getResults().size());
		String linkTypeURL = queryResults.getResults().get(0).getUri("resource");
		
		//
		//Step 2 - delete all created links
		//
		queryResults = QueryServiceClient.query("dc:isPartOf=<" + repository.getLinks20Url() + "> and " +
				"jazz:resourceContext=<" + proj + ">", 
				null, null, 10, repository, new RestMethodObject(getCurrentConfiguration()));
		// getTotalResults counts every match on the server, and the first import is expected to
		// have created exactly two links.
		assertEquals(2, queryResults.getTotalResults());

		LinkFixture linkFixture = new LinkFixture(this);
		
		// The links are deleted so that the re-import in step 4 has to create them again, this
		// time with the constraint in place.
		for(Result result: queryResults.getResults()){
			linkFixture.doDelete(result.getUri("resource"));
		}		
		
		//
		//Step 3 - post in a link constraints, verify this worked
		//
		String linkConstraintsUrl = repository.getLinkConstraintsUrl();
		// The constraint is scoped to the project through the resourceContext query parameter.
		linkConstraintsUrl += "?" + "resourceContext" + "=" + proj;
		
		LinkConstraints newLinkConstraints = new LinkConstraints();
			// The single triple names the FEAT01 type as subject, the Link type as predicate and
			// the FEAT02 type as object.
			newLinkConstraints.addSubjectPredicateObjectTriple(feature01TypeUri, 
				linkTypeURL, feature02TypeUri);
		String xml = RDFWriterUtil.serializeModelToString(newLinkConstraints.getModel());
		
		// The call is told to expect status 201, and the response's Location header must name the
		// created constraint.
		RestResponse response = postResourceWithProjectContextReturnResponse(linkConstraintsUrl, xml, 
			HttpContentTypes.RdfXml.getMimeType(), null, null, 201);
		String location = response.getResponseHeaders().get("Location");
		assertTrue("Links Constraints can not be created", response.getResponseCode() == 201);
		assertTrue("Links Constraints can not be created", location != null);
		
		//
		//Step 4 - import the module to recreate a link
		//
		byte[] downloadPackageContents = returnData.reqIFPackageBytes.get(0);
		ReqIFImportConfiguration configModelProj = reqifFixture.getDefaultConfigModel(null,proj);
		configModelProj.setIsMigration(isMigration);
		// The returned package metadata URI is what getReport later uses to read the import
		// report.
		String reqIFPackageMetadataUriProj = reqifFixture.uploadAndImport(downloadPackageContents, 
			"ReqIf_LinkConstraints.reqifz", HttpContentTypes.ApplicationZip.getMimeType(), 
			configModelProj, proj, false);
		
		thinkPlus(1000L);
		
		//
		//Step 5 - verify the report contains the Link Constraints warning
		//
		assertNotNull(reqIFPackageMetadataUriProj);
		String report = getReport(reqIFPackageMetadataUriProj, reqifFixture);
	
		// The report must hold both the CRRRS4510W code and the success text for a link in the
		// same import.
		assertTrue("Did not contain the expected error string CRRRS4510W: " + report, report.contains("CRRRS4510W"));
		assertTrue("Did not contain the expected error string \"Successfully imported Link\" " + report, 
			report.contains("Successfully imported Link"));	
	}
	
	public void testObjectTypeLinkPreferences() throws Exception{

		ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImportThenExport("LinkPrefs.reqifz");
		setCurrentProjectName(getProjectByUrl(returnData.createdProjects.get(0)).getName());
		ReqIfPackage reqifPackage = returnData.reqIFPackages.get(0);
		String proj = returnData.createdProjects.get(0); 

		// The type extension is looked up by the spec object type's ReqIF identifier in the
		// exported package.
		SpecObjectTypeExtension specObjectTypeExtension = reqifPackage.getSpecObjectTypeExtension().get("_83f3ab91-9e16-487d-ae60-b4ea2165fbc9");
		List<String> canBeObjectOfList = specObjectTypeExtension.getCanBeObjectOfList();
		List<String> canBeSubjectOfList = specObjectTypeExtension.getCanBeSubjectOfList();

		assertEquals(1, canBeObjectOfList.size());
		// The counts come from the source package: one link type the type can be the object of,
		// and three it can be the subject of.
		assertEquals(3, canBeSubjectOfList.size());

		// The same link type identifier appears in both lists.
		assertEquals("_edaf698f-9243-4f6e-a35b-64b0185dae4a", canBeObjectOfList.get(0));

		assertTrue(canBeSubjectOfList.contains("_3a00e9c8-8f62-4c20-b357-7c04262edf67"));
		assertTrue(canBeSubjectOfList.contains("_097f7f08-d65a-4d96-8c7c-41ef194ff7bc"));
		assertTrue(canBeSubjectOfList.contains("_edaf698f-9243-4f6e-a35b-64b0185dae4a"));

		QueryResults queryResults = QueryServiceClient.query("dc:isPartOf=<" + repository.getTypesUrl() + "> and " +
			"jazz:resourceContext=<" + proj + "> and dc:title=\"Feature*\"", null, null, 10, repository, new RestMethodObject(getCurrentConfiguration()));
		assertEquals(1, queryResults.getResults().size());
		
		String featureTypeUri = queryResults.getResults().get(0).getUri("resource");

		// doPostLinkType creates a fresh link type in the current project and returns its URI.
		String linkTypeUri = new TypeFixture(this).doPostLinkType();	
		
		think();
		
		// The request URI combines the project URL and the Feature type URI, so the preferences
		// read and written belong to that type in that project.
		String requestUri = LinkPreferencesServiceTest.buildRequestUriWithArtifactAndProjectUrls(proj, featureTypeUri);		
		Model linkPrefsModel = LinkPreferencesServiceTest.getLinkPreferencesModel(requestUri, getCurrentConfiguration());
		assertTrue(!linkPrefsModel.isEmpty());		
		
		// One canBeObjectOf statement pointing at the new link type is added to the fetched model,
		// and the whole model is written back with a PUT.
		linkPrefsModel.add(LinkPreferencesServiceTest.getURIResourceFromModel(linkPrefsModel), RRMLinkPreferences.canBeObjectOf, linkPrefsModel.createResource(linkTypeUri));
		LinkPreferencesServiceTest.putLinkPreferences(requestUri, linkPrefsModel, proj, getCurrentConfiguration());			
		
		// The preferences are read back from the server so the assertion checks what was stored,
		// not the local model.
		linkPrefsModel = LinkPreferencesServiceTest.getLinkPreferencesModel(requestUri, getCurrentConfiguration());
		assertTrue(linkPrefsModel.contains(LinkPreferencesServiceTest.getURIResourceFromModel(linkPrefsModel), RRMLinkPreferences.canBeObjectOf));	
		
		// A second export from the same project, and the second entry of its package list, is the
		// one checked for the added preference.
		ReqIFFixture.FixtureData data2 = reqifFixture.createProjAndImportThenExportInternal(returnData.reqIFPackageMetadatas.get(0), returnData, proj);
		ReqIfPackage reqifPackage2 = data2.reqIFPackages.get(1);
		
	    specObjectTypeExtension = reqifPackage2.getSpecObjectTypeExtension().get("_83f3ab91-9e16-487d-ae60-b4ea2165fbc9");
		canBeObjectOfList = specObjectTypeExtension.getCanBeObjectOfList();
		canBeSubjectOfList = specObjectTypeExtension.getCanBeSubjectOfList();
		
		// The lists hold ReqIF identifiers rather than server URIs, so the new link type is found
		// by matching its server title against each exported LinkType's long name.
		Map<String, String> describe = QueryServiceClient.describe(linkTypeUri,repository,new RestMethodObject(getCurrentConfiguration()));
		String createdLinkTypeTitle = describe.get("title");
		
		// Two entries are expected, the original one plus the link type added above.
		assertEquals(2, canBeObjectOfList.size());
		
		boolean found = false;
		String obj1 = canBeObjectOfList.get(0);
		String obj2 = canBeObjectOfList.get(1);
		
		// Either of the two identifiers can belong to the new link type, so both are compared, and
		// once found is set no later type clears it.
		for (LinkType linkType : reqifPackage2.getLinkTypes()) {
			if ((linkType.getIdentifier().equals(obj1) ||
				linkType.getIdentifier().equals(obj2)) && linkType.getLongName().equals(createdLinkTypeTitle))
				found = true;
		}
		assertTrue("Could not find the newly created LinkType in the list of link types", found);
		
		// The subject list is still expected to hold three entries after the change.
		assertEquals(3, canBeSubjectOfList.size());
	}
	
	/*
	If Embedded Object has had its content updated externally, re-importing the ReqIF Packge that 
	contains the ReqIF Embeded Object updates RRMEO to point to the new content.
	 */
	@AcceptanceTest
	@MigrationAnnotation
	public void testUpdateOle()throws Exception{
		ReqIFFixture.FixtureData fixtureData = reqifFixture.createProjAndImport("OLEBinaryUpdatesTest1.reqifz", true, false);
		// The updated package holds the same embedded objects with new binary content, and it is
		// imported into the project that already holds the first version.
		byte[] reqIfZip = TestDataHelper.getByteArrayFromFile("data/reqif/OLEBinaryUpdatesTest - updatedbinaries.reqifz");
		String projectUrl = fixtureData.createdProjects.get(0);
		ReqIFImportConfiguration configModel = reqifFixture.getDefaultConfigModel(null, projectUrl);
		configModel.setIsMigration(isMigration);
		reqifFixture.uploadAndImport(reqIfZip, "OLEBinaryUpdatesTest - updatedbinaries.reqifz", reqifFixture.getMimeTypeFromFileExtension("OLEBinaryUpdatesTest - updatedbinaries.reqifz")
				, configModel, projectUrl, true);

		think();
		// get the url for the module
		RequirementFixture reqFixture = new RequirementFixture(this);
		reqFixture.setRepository(repository);
		// Module artifacts are found by their format; the first of up to 512 results is taken as
		// the module the import created.
		QueryResults queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" + 
				reqFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl) + "#" + 
				RRMType.ArtifactFormats.Module.getName() + "> and jazz:resourceContext=<" + projectUrl + ">", 
				null,null, 512, repository, new RestMethodObject(getCurrentConfiguration()));
		String module1Url = queryResults.getResults().get(0).getBindingByName("resource").getUri();

		ModuleFixture moduleFixture = new ModuleFixture(this);
		Module module = moduleFixture.getModule(module1Url, null);
		Binding structure = module.getStructure();

		// The expanded structure binding gives the module's children in order; child 0 holds the
		// embedded object itself and child 2 holds text linking to one.
		Binding bindingExpanded = moduleFixture.getBindingExpanded(structure.getUrl(), new RestExpectation[]{});
		List<Binding> moduleChildren = bindingExpanded.getChildren();

		// check  MS OLE was successfully persisted:

		Binding binding = moduleChildren.get(0);
		String url = binding.getUrl();
		
		//get the URI for the OLE and the BLOB content for comparison
		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		RestMethodObject restMethodObject = new RestMethodObject(getCurrentConfiguration());
		
		// The artifact's response is parsed for the URI of its wrapped content, and the bytes
		// fetched from there must equal the updated image file exactly.
		InputStream resourceAsStream = ResourceServiceClient.getResourceAsStream(url, repository, rmo);
		String wrappedResourceURIFromResponse = WrappedResourceServiceClient.getWrappedResourceURIFromResponse(url, resourceAsStream);
		byte[] wrappedResource = WrappedResourceServiceClient.getResource(wrappedResourceURIFromResponse, repository, restMethodObject) ;
		byte[] updatedBinaryFile = TestDataHelper.getByteArrayFromFile("data/reqif/skull_image.jpg");

		assertTrue(Arrays.equals(wrappedResource, updatedBinaryFile));

		// check MS OLE Link was persisted:

		binding = moduleChildren.get(2);
		url = binding.getUrl();
		
		rmo = new RestMethodObject(getCurrentConfiguration());
		restMethodObject = new RestMethodObject(getCurrentConfiguration());
		
		byte[] resource = ResourceServiceClient.getResource(url, repository, rmo);

		String contents = new String(resource);
		// The first anchor's href is cut out of the text. For example, with contents x<a href="u">
		// the anchor starts at 1, the value starts at 1 + 9 = 10, the closing quote and bracket
		// are found at 11, and substring(10, 11) gives "u".
		int indexOf = contents.indexOf("<a href=\"");
		int endIndex = contents.indexOf("\">", indexOf);
		String embeddedObjectUri = contents.substring(indexOf + "<a href=\"".length(), endIndex);
		
		// The linked embedded object goes through the same two steps, and its content must equal
		// the updated binary from the second package.
		resourceAsStream = ResourceServiceClient.getResourceAsStream(embeddedObjectUri, repository, rmo) ;
		wrappedResourceURIFromResponse = WrappedResourceServiceClient.getWrappedResourceURIFromResponse(embeddedObjectUri, resourceAsStream);
		wrappedResource = WrappedResourceServiceClient.getResource(wrappedResourceURIFromResponse, repository, restMethodObject);
		updatedBinaryFile = TestDataHelper.getByteArrayFromFile("data/reqif/OLE_AB_4ffb2d3a65c33da8_23_210000004f_2800000003_ff00000006_00000004_0");

		assertTrue(Arrays.equals(wrappedResource, updatedBinaryFile));
	}

	/**
	 * The package comes from DOORS, and a non-primary text attribute in it holds an embedded
	 * object, which the round trip is expected to mark as simplified.
	 */
	public void testNonPrimaryTextOLEIsSimplified() throws Exception{
		String reqifPackageName = "DOORSNonPrimaryTextOLE-IS-SIMPLIFIED.reqifz";

		// import DOORS ReqIF with non-primary text that contains ReqIFEmbeddedObject - verify it's marked as simplified
		ReqIFFixture.FixtureData fixtureData = reqifFixture.createProjAndImportThenExport(reqifPackageName);
		ReqIfPackage reqIfPackage = fixtureData.reqIFPackages.get(0);

		// The spec object is looked up by its ReqIF identifier in the exported package.
		SpecObject specObject = reqIfPackage.getSpecObjectsMap().get("_3_4912663e-c184-4396-89cd-0e14044ff11c"); //$NON-NLS-1$
		ArrayList<SpecObjectValue> specObjectValues = specObject.getSpecObjectValues();
		boolean xhtmlValueMarkedAsIsSimpflified = false;
		for(SpecObjectValue specObjectValue : specObjectValues) {
			// Only the value for one attribute definition is checked; the loop stops at the first
			// value whose type reference matches.
			if (specObjectValue.getTypeRef().equals("_2621669f-e77d-43e3-b259-073bdc5feb4e")) {
				xhtmlValueMarkedAsIsSimpflified = specObjectValue.isSimplified();
				String val = specObjectValue.getXhtmlValue();
				// The simplified XHTML is expected to be one div whose text starts with "(see
				// artifact " and ends with ")".
				assertTrue(val.startsWith("<div xmlns=\"http://www.w3.org/1999/xhtml\">(see artifact "));
				assertTrue(val.endsWith(")</div>"));
				break;
			}
		}
		// The flag stays false if no value matched the attribute definition, so a missing value
		// fails here as well.
		assertTrue(xhtmlValueMarkedAsIsSimpflified);
	}

 }
