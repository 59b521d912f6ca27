package com.ibm.rdm.client.api.tests.reqif;

import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.RequirementServiceTest;
import com.ibm.rdm.client.api.tests.fixture.expectation.RestExpectation;
import com.ibm.rdm.client.api.tests.fixture.expectation.StatusCodeExpectation;
import com.ibm.rdm.client.api.tests.modules.ModuleFixture;
import com.ibm.rdm.client.api.tests.requirements.RequirementFixture;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.reqif.ReqIfPackage;
import com.ibm.rdm.fronting.server.common.reqif.SpecObject;
import com.ibm.rdm.fronting.server.common.reqif.SpecObjectExtension;
import com.ibm.rdm.fronting.server.common.reqif.SpecObjectValue;
import com.ibm.rdm.fronting.server.common.reqif.Specification;
import com.ibm.rdm.fronting.server.common.reqif.WrappedResource;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFDefinition;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Acceptance tests for module update, module export within a collection, and 
 * OLE objects with alternate images in ReqIF import and export.
 */
public class ReqIFServiceAcceptanceTests extends ReqIfAcceptanceTestCase
{	

                    
	ReqIFFixture reqifFixture = null;
	private ModuleFixture modules;
	private RequirementFixture requirementsFixture;
		
	
	/**
	 * This test imports twice.  The first import creates a project and a module. 
	 * The second import (import second time) should update the module.
	 */
	public void testUpdateModuleTwice() throws Exception {
		String pathToReqifPackage = "mod1_initial.reqifz";

		// upload and import the ReqIF Package 
		ReqIFFixture.FixtureData fixtureData = reqifFixture.createProjAndImport(pathToReqifPackage, true, false);

		// get the created project such that we can upload and import the new inputfile to the same project
		String projectUrl = fixtureData.createdProjects.get(0);
		
		think();

		// import second version of the package
		pathToReqifPackage = "mod1_second_added.reqifz";
		// pathToReqifPackage now names the second package. The test-data read below uses this
		// value, so the reassignment and the file read must stay in step.
		reqifFixture.uploadAndImport(pathToReqifPackage, projectUrl, true);
		
		RequirementFixture reqFixture = new RequirementFixture(this);
		reqFixture.setRepository(repository);
		
		// get the module from the query
		QueryResults queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" + 
				reqFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl) + "#" + RRMType.ArtifactFormats.Module.getName() + "> and jazz:resourceContext=<" + projectUrl + ">",
				null, null, 512, repository, new RestMethodObject());
		// Only the first query result is used. The project is expected to hold a single module,
		// and an empty result throws here.
		String module1Url = queryResults.getResults().get(0).getBindingByName("resource").getUri();
		String id = "m1";
		Module module = modules.getModule(module1Url, id);

		// expand 'module' with bindings 
		Binding binding;
		Binding structure;
		List<Binding> children;
		binding = modules.getBindingExpanded(( module.getStructure()).getUrl(), new RestExpectation[0]);

		// get the second expanded module; the moduleStructure (root) should have 2 children
		structure = modules.getBinding(module.getStructure().getUrl(), new RestExpectation[]{new StatusCodeExpectation(200)});

		// assert that children count (edges) == 2
		children = structure.getChildren();
		assertEquals(2, children.size());

		// -- get nodes via getBinding			
		Binding binding1 = modules.getBinding(children.get(0).getUrl(), new RestExpectation[]{new StatusCodeExpectation(200)});
		Binding binding2 = modules.getBinding( children.get(1).getUrl(), new RestExpectation[]{new StatusCodeExpectation(200)});

		// Identifiers come from the expanded binding, while the child URLs above come from the
		// separate structure fetch. Both are assumed to list the children in the same order.
		BigInteger b1Identifier = binding.getChildren().get(0).getBoundIdentifier();
		BigInteger b2Identifier = binding.getChildren().get(1).getBoundIdentifier();
		// fail if any of them wasn't true
		assertEquals(true, (b1Identifier.longValue() > 0));
		assertEquals(true, b2Identifier.longValue() > 0);
		
		// calculate the url of the primary text predefined attribut/feature 
		String predefinedPrimaryTextUrl = requirementsFixture.getPredefinedPrimaryTextUrl(projectUrl, getCurrentConfiguration());
		
		// get the primary text (predefined attribute) from each binding
		Attribute b1PrimaryTextAttribute = binding1.getAttribute(predefinedPrimaryTextUrl);
		Attribute b2PrimaryTextAttribute = binding2.getAttribute(predefinedPrimaryTextUrl);

		// read the second ReqIF package file and compare it's values to the second inputfile
		// unzip the ReqIFZ stream and unmarshall the relevant artifacts into model objects
		byte[] byteArrayFromFile = TestDataHelper.getByteArrayFromFile("data/reqif/"+pathToReqifPackage);
		ByteArrayInputStream zippedStream = new ByteArrayInputStream(byteArrayFromFile);
		// Entries are keyed by name inside the archive. A package without "Requirements.reqif"
		// gives null, which fails when the String is built.
		HashMap<String, byte[]> allUnzippedBytesForReqifPackage = ReqIFFixture.getAllUnzippedBytesForReqifPackage(zippedStream);
		// get the content for the Requirements.reqif file
		byte[] secondPackageZipBytes = allUnzippedBytesForReqifPackage.get("Requirements.reqif");
		// unmarshall the xml content into a reqif model object
		ReqIfPackage secondPackage = reqifFixture.getReqIfModelFromString(new String(secondPackageZipBytes));
		
		// compare specObject1 and binding1
		SpecObject specObject = secondPackage.getSpecObjectsMap().get("_a7ad8104-9a7f-407d-be07-f7faa0f96d69");
		// The same attribute identifier is read for both spec objects and in both packages.
		String primaryTextValue = reqifFixture.getValueForSpecObjectAttribute(specObject, "_cbdc2bc0-9ea4-4a09-9fbc-034d20848c4c");
		assertEquals(removeNewLines(primaryTextValue), removeNewLines(b1PrimaryTextAttribute.getAttrValue()));
		
		// compare specObject2 and binding2
		specObject = secondPackage.getSpecObjectsMap().get("_90d0ff8e-87f0-4ce3-9d47-963815079c99");
		primaryTextValue = reqifFixture.getValueForSpecObjectAttribute(specObject, "_cbdc2bc0-9ea4-4a09-9fbc-034d20848c4c");

		// normalize <br/> to <br></br> before comparing
		primaryTextValue = primaryTextValue.replace("<br/>", "<br></br>");
		// Only the second spec object's text is normalized. The first is compared as read.
		assertEquals(removeNewLines(primaryTextValue), removeNewLines(b2PrimaryTextAttribute.getAttrValue()));
		
		// import a 3rd file with updated values
		pathToReqifPackage = "mod1_secondEdit.reqifz";
		// Same project URL as before, so this import is checked as an update of the existing
		// module.
		reqifFixture.uploadAndImport(pathToReqifPackage, projectUrl, true);

		reqFixture = new RequirementFixture(this);
		reqFixture.setRepository(repository);

		// get the module from the query
		queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" + 
				reqFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl) + "#" + RRMType.ArtifactFormats.Module.getName() + "> and jazz:resourceContext=<" + projectUrl + ">",
				null, null, 512, repository, new RestMethodObject());
		// Same query as before. It must still return the module that was updated, not a new one.
		String module2Url = queryResults.getResults().get(0).getBindingByName("resource").getUri();
		module = modules.getModule(module2Url, id);

		// expand 'module' with bindings 
		binding = modules.getBindingExpanded(( module.getStructure()).getUrl(), new RestExpectation[0]);

		// get the second expanded module; the moduleStructure (root) should have 2 children
		structure = modules.getBinding(module.getStructure().getUrl(), new RestExpectation[]{new StatusCodeExpectation(200)});

		// assert that children count (edges) == 2
		children = structure.getChildren();
		assertEquals(2, children.size());

		// -- get nodes via getBinding			
		binding1 = modules.getBinding(children.get(0).getUrl(), new RestExpectation[]{new StatusCodeExpectation(200)});
		binding2 = modules.getBinding( children.get(1).getUrl(), new RestExpectation[]{new StatusCodeExpectation(200)});
		
		// verify that the bindingIdentifier haven't changed
		assertEquals(b1Identifier.longValue(), binding.getChildren().get(0).getBoundIdentifier().longValue());
		assertEquals(b2Identifier.longValue(), binding.getChildren().get(1).getBoundIdentifier().longValue());


		// calculate the url of the primary text predefined attribut/feature 
		predefinedPrimaryTextUrl = requirementsFixture.getPredefinedPrimaryTextUrl(projectUrl, getCurrentConfiguration());
		
		// get the primary text (predefined attribute) from each binding
		b1PrimaryTextAttribute = binding1.getAttribute(predefinedPrimaryTextUrl);
		b2PrimaryTextAttribute = binding2.getAttribute(predefinedPrimaryTextUrl);

		// read the 3rd ReqIF package file and compare it's values to the third inputfile
		// unzip the ReqIFZ stream and unmarshall the relevant artifacts into model objects
		byte[] byteArrayFromFile3 = TestDataHelper.getByteArrayFromFile("data/reqif/"+pathToReqifPackage);
		zippedStream = new ByteArrayInputStream(byteArrayFromFile3);
		allUnzippedBytesForReqifPackage = ReqIFFixture.getAllUnzippedBytesForReqifPackage(zippedStream);
		// get the content for the Requirements.reqif file
		byte[] thirdPackageZipBytes = allUnzippedBytesForReqifPackage.get("Requirements.reqif");
		// unmarshall the xml content into a reqif model object
		ReqIfPackage thirdPackage = reqifFixture.getReqIfModelFromString(new String(thirdPackageZipBytes));
		
		// compare specObject1 and binding1
		specObject = thirdPackage.getSpecObjectsMap().get("_a7ad8104-9a7f-407d-be07-f7faa0f96d69");
		 primaryTextValue = reqifFixture.getValueForSpecObjectAttribute(specObject, "_cbdc2bc0-9ea4-4a09-9fbc-034d20848c4c");
		assertEquals(removeNewLines(primaryTextValue), removeNewLines(b1PrimaryTextAttribute.getAttrValue()));
			
		// compare specObject2 and binding2
		specObject = thirdPackage.getSpecObjectsMap().get("_90d0ff8e-87f0-4ce3-9d47-963815079c99");
		primaryTextValue = reqifFixture.getValueForSpecObjectAttribute(specObject, "_cbdc2bc0-9ea4-4a09-9fbc-034d20848c4c");	

		// normalize <br/> to <br></br> before comparing
		primaryTextValue = primaryTextValue.replace("<br/>", "<br></br>");
		assertEquals(removeNewLines(primaryTextValue), removeNewLines(b2PrimaryTextAttribute.getAttrValue()));
	}
	
	// strip new lines from a string (helper)
	protected static String removeNewLines(String str){
		// Null passes through, so assertEquals compares null with null instead of throwing here.
		if(str == null){
			return str;
		}
		// Both CR and LF are removed, so CRLF and LF line endings compare equal. For example,
		// "a\r\nb" becomes "ab".
		return str.replaceAll("\r", "").replaceAll("\n", "");
	}
	


	
	/**
	 *  Test Exporting a single module in a collection
	 *  
	 * @throws Exception
	*/
	@AcceptanceTest
	public void testExportModuleInACollection() throws Exception {

		String jkeProjectUrl = reqifFixture.getSmallProject();
		
		requirementsFixture.setRepository(repository);
		
		QueryResults queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" + 
				requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, jkeProjectUrl) + "#" + RRMType.ArtifactFormats.Module.getName() + "> and jazz:resourceContext=<" + jkeProjectUrl + ">",
				null, null, 512, repository, new RestMethodObject(getCurrentConfiguration()));

		// An empty result list throws here, before assertNotNull runs. The assertion catches only
		// a null element.
		Result result = queryResults.getResults().get(0);
		assertNotNull(result);

		String moduleUri = result.getBindingByName("resource").getUri();
		
		RequirementServiceTest reqsTest = new RequirementServiceTest();
		reqsTest.setCurrentConfiguration(getCurrentConfiguration());
		//create a collection for one module
		List<String> collectionArtifacts = Arrays.asList(new String[]{moduleUri});
		
		String collectionName = "My Collection";
		
		String collectionResource = reqsTest.createExampleCollection(collectionName, collectionArtifacts, jkeProjectUrl, 
				getCurrentConfiguration());
		
		think();
		
		//export as ReqIF
		ReqIFDefinition defaultReqIFDefinition = reqifFixture.getDefaultReqIFDefinition(new String[]{collectionResource});
		//export in the same project
		String completedPackageMetadataUri1 = reqifFixture.exportPackage(defaultReqIFDefinition, jkeProjectUrl);
		
		//retrieve the exported resource to parse it
		String reqifDefinition = reqifFixture.getReqifDefinitionForPackageMetadata(completedPackageMetadataUri1);

		final byte[] resource = ResourceServiceClient.getResource(reqifDefinition, repository, new RestMethodObject(getCurrentConfiguration()));
		ReqIFDefinition.initializeFromModel(reqifFixture.getModel(new ByteArrayInputStream(resource)));	
		
		think();
		//import the exported file as ReqIF
		ReqIFFixture.FixtureData fixtureData = reqifFixture.createProjAndImportExistingPackageThenExport(completedPackageMetadataUri1, jkeProjectUrl, true);
		ReqIfPackage reqIfPackage = fixtureData.reqIFPackages.get(0);
		String reqifDefinition2 = reqifFixture.getReqifDefinitionForPackageMetadata(fixtureData.reqIFPackageMetadatas.get(0));
		ResourceServiceClient.getResource(reqifDefinition2, repository, new RestMethodObject(getCurrentConfiguration()));
		ReqIFDefinition.initializeFromModel(reqifFixture.getModel(new ByteArrayInputStream(resource)));	
		
		// Taken before the size assertion, so an empty list throws here rather than failing that
		// assertion.
		Specification spec = reqIfPackage.getSpecifications().get(0);
		String specId = spec.getIdentifier();
		//verify that there is 1 collection
		assertEquals(1, reqIfPackage.getSpecifications().size());		
		
		
		HashMap<String, SpecObjectExtension> specObjectExtension = reqIfPackage.getSpecObjectExtension();
		boolean foundCollectionInExtendedMetadata = false;
		// Only the first extension with contained resources is checked before the loop breaks.
		// HashMap order is unspecified, so if several qualify, which one is checked can vary
		// between runs.
		for(String ext : specObjectExtension.keySet()){
			SpecObjectExtension specObjectExtension2 = specObjectExtension.get(ext);
			// Extensions with null or empty contained resources are skipped. The test passes only
			// if at least one extension lists contained resources.
			if(null!=specObjectExtension2.getContainedResources() && !specObjectExtension2.getContainedResources().isEmpty()){
				assertEquals(1, specObjectExtension2.getContainedResources().size());
				// The single contained resource must be the exported specification's identifier,
				// which ties the collection entry to the module.
				assertEquals(specId, specObjectExtension2.getContainedResources().get(0));
				String specObjectRef = specObjectExtension2.getSpecObjectRef();
				// The reference must resolve in the spec object map. A missing entry gives null
				// and fails on the next line.
				SpecObject specObject2 = reqIfPackage.getSpecObjectsMap().get(specObjectRef);
				ArrayList<SpecObjectValue> specObjectValues = specObject2.getSpecObjectValues();
				boolean foundCollectionName = false;
				for(SpecObjectValue specObjectValue : specObjectValues){
					// This is a substring match, so a value with extra text around the collection
					// name still counts.
					if(null !=specObjectValue.getValue() && specObjectValue.getValue().contains(collectionName)){
						foundCollectionName = true;
						break;
					}
				}
				assertTrue(foundCollectionName);
				foundCollectionInExtendedMetadata = true;
				break;
			}
		}
		assertTrue(foundCollectionInExtendedMetadata);
	}

	/**
	 * Test Importing a Module with OLE Object that has an alternate image. Then re-export the module.
	 * ReqIFPackage should have 6 WrappedResources.
	 * The re-exported package should have the OLE and the PNG of the OLE Object
	 * @throws Exception
	 */
	public void testImportExportOLEWithAlternateImage() throws Exception{
		String pathToReqifPackage = "ModuleWithOleAltImages.reqifz";

		// upload and import the ReqIF Package
		ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImportThenExport(pathToReqifPackage);

		String projectUrl = returnData.createdProjects.get(0);
		ReqIfPackage reqifPackage = returnData.reqIFPackages.get(0);

		// Six resources means three OLE objects, each with an .ole file and a .png image, as
		// verified below.
		assertEquals(6, reqifPackage.getWrappedResources().size());

		// verify OLE
		WrappedResource wrappedResource = reqifPackage.getWrappedResources().get("105_Object_Text_0.ole");
		assertNotNull(wrappedResource);
		assertEquals("application/oleobject", wrappedResource.getWrappedResourceContentType());
		
		// verify PNG
		wrappedResource = reqifPackage.getWrappedResources().get("105_Object_Text_0.png");
		assertNotNull(wrappedResource);
		assertEquals("image/png", wrappedResource.getWrappedResourceContentType());
		
		// verify OLE
		wrappedResource = reqifPackage.getWrappedResources().get("98_Object_Text_0.ole");
		assertNotNull(wrappedResource);
		assertEquals("application/oleobject", wrappedResource.getWrappedResourceContentType());
		
		// verify PNG
		wrappedResource = reqifPackage.getWrappedResources().get("98_Object_Text_0.png");
		assertNotNull(wrappedResource);
		assertEquals("image/png", wrappedResource.getWrappedResourceContentType());

		// verify OLE
		wrappedResource = reqifPackage.getWrappedResources().get("114_Object_Text_0.ole");
		assertNotNull(wrappedResource);
		assertEquals("application/oleobject", wrappedResource.getWrappedResourceContentType());

		// verify PNG
		wrappedResource = reqifPackage.getWrappedResources().get("114_Object_Text_0.png");
		assertNotNull(wrappedResource);
		assertEquals("image/png", wrappedResource.getWrappedResourceContentType());

		// verify the OLE Object Family (OLE and PNG) gets imported
		assertEquals(1, reqifPackage.getSpecifications().size());
		SpecObject specObject = reqifPackage.getSpecObjectsMap().get("_41760ffb-fce3-4143-a173-33e422e25678");
		String primaryTextvalue = reqifFixture.getValueForSpecObjectAttribute(specObject, "_87a1d02ec3716c28cf78ea81bca9f931");
		// could be a jazz requirements or an RMC requirement
		if(primaryTextvalue == null){
			// The second attribute identifier is tried only when the first yields null. If both
			// are null, indexOf below throws.
			primaryTextvalue = reqifFixture.getValueForSpecObjectAttribute(specObject, "_18bd4641-a4cf-4f55-a5ee-647204b1bdfe");
		}

		// should contain the ole and should come before the png
		int indexOf = primaryTextvalue.indexOf("<object data=\"114_Object_Text_0.ole\" type=\"application/oleobject\">");
		assertTrue(indexOf > -1);
		int altImgIndexOf = primaryTextvalue.indexOf("<object data=\"114_Object_Text_0.png\" type=\"image/png\">OLE Object</object>");
		assertTrue(altImgIndexOf > -1);
		// The OLE object must precede its alternate image in the exported primary text.
		assertTrue(altImgIndexOf > indexOf); // ole should have been before the png

		RequirementFixture reqFixture = new RequirementFixture(this);
		reqFixture.setRepository(repository);
		
		// get the module from the query
		QueryResults queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" + 
				reqFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl) + "#" + RRMType.ArtifactFormats.Module.getName() + "> and jazz:resourceContext=<" + projectUrl + ">",
				null, null, 512, repository, new RestMethodObject(getCurrentConfiguration()));
		String module1Url = queryResults.getResults().get(0).getBindingByName("resource").getUri();
		
		ModuleFixture moduleFixture = new ModuleFixture(this);
		// get the module without an id
		Module module = moduleFixture.getModule(module1Url, null);

		// expand 'module' with bindings 
		Binding structure = module.getStructure();

		// get the expanded root module node expanded
		Binding bindingExpanded = moduleFixture.getBindingExpanded(structure.getUrl(), new RestExpectation[0]);

		// get the first child
		List<Binding> moduleChildren = bindingExpanded.getChildren();
		// The checks below expect the first child of the module root to hold the embedded image
		// and the OLE link.
		Binding binding = moduleChildren.get(0);

		// get the PrimaryText of the first child
		String url = binding.getUrl();
		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		// Each fetch uses its own RestMethodObject, renewed before each getResource. This way
		// getResponseCode reports that fetch alone.
		RestMethodObject restMethodObject = new RestMethodObject(getCurrentConfiguration());
		byte[] resourceBytes = ResourceServiceClient.getResource(url, repository, rmo);
		
		// Decoded explicitly as UTF-8. The package reads above use the platform default charset.
		String val = new String(resourceBytes, "UTF-8");
		
		// Verify that the primary text has the img
		indexOf = val.indexOf("<img alt=\"Embedded image\" id=\"_");
		assertTrue(indexOf > -1);
		
		// The search starts at the embedded image tag, so this marker must appear in or after that
		// tag, not earlier in the text.
		indexOf = val.indexOf("_ALT_IMG_FOR_", indexOf);
		assertTrue(indexOf > -1);
		indexOf = val.indexOf("src=\"", indexOf);
		assertTrue(indexOf > -1);
		// The closing quote is searched from one character past the start of the src value, so the
		// value taken has at least one character. For `src="abc"` at position p, the substring
		// runs from p+5 up to the quote after "abc".
		int lastIndexOf = val.indexOf("\"", indexOf + "src=\"".length() + 1);
		
		final String imgSrc = val.substring(indexOf + "src=\"".length(), lastIndexOf);
		
		// The src is taken raw from the markup without unescaping, so its query separator is still
		// the entity `&amp;`, and that raw string is what gets fetched below.
		assertTrue(imgSrc.contains("?accept=none&amp;private"));
		
		restMethodObject = new RestMethodObject(getCurrentConfiguration());
		resourceBytes = ResourceServiceClient.getResource(imgSrc, repository, restMethodObject);
		assertNotNull(resourceBytes);
		// The response code is read from the object that was passed to this getResource call.
		assertEquals(200, restMethodObject.getResponseCode());
		
		// now verify the OLE Object
		indexOf = val.indexOf("<a href=\"", lastIndexOf);
		assertTrue(indexOf > -1);
		// lastIndexOf is reused to mark the end of the OLE link's href.
		lastIndexOf = val.indexOf("\">OLE Object</a>", indexOf);
		assertTrue(lastIndexOf > -1);
		
		// This is the text between the href quote and the link label. For `<a href="X">OLE
		// Object</a>` it gives X.
		String oleHref = val.substring(indexOf + "<a href=\"".length(), lastIndexOf);
		
		restMethodObject = new RestMethodObject(getCurrentConfiguration());
		resourceBytes = ResourceServiceClient.getResource(oleHref, repository, restMethodObject);
		assertNotNull(resourceBytes);
		assertEquals(200, restMethodObject.getResponseCode());
	}

	
	
	}
