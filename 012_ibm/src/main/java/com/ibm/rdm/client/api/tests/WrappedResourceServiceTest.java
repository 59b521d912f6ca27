package com.ibm.rdm.client.api.tests;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.BaseResourceServiceClient;
import com.ibm.rdm.client.api.MultiFetchServiceClient;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.WrappedResourceServiceClient;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.fixture.LinkFixture;
import com.ibm.rdm.client.api.tests.util.ProjectTypeSystemBuilder;
import com.ibm.rdm.client.api.tests.util.TestProjectTypeSystem;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMOperation;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMWrapperResource;
import com.ibm.rdm.fronting.server.common.multifetch.MultiFetchUtil;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.types.AttributeDefinition;
import com.ibm.rdm.fronting.server.core.RDFUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * Test class for Wrapped Resources
 *
 */
@AcceptanceTestQueryPathFilterIn("folders,resources,wrappedResources")
@AcceptanceTestRequestHeaders("net.galbenia.jfs.owning-context,Content-Type")
@AcceptanceTestResponseHeaders("Location")
public class WrappedResourceServiceTest extends AcceptanceTestCase {

	public static final String DEFAULT_EXTERNAL_FILE = "data/image1.jpg";

	/**
	 * This must differ from DEFAULT_EXTERNAL_FILE in content. The update tests assert that the
	 * stored bytes change after an upload.
	 */
	public static final String DEFAULT_EXTERNAL_FILE2 = "data/image2.jpg";

	public static final String DEFAULT_EXTERNAL_CONTENT_TYPE = "image/jpeg";

	private LinkFixture linkFixture;
	
	public static final String RDF_XML_ABBREV = "RDF/XML-ABBREV";

	public static final String EMPTY_URL_PLACEHOLDER = "http://emptyAboutUrlWorkaround";

	public WrappedResourceServiceTest(String name) {
		super(name);
	}

	public WrappedResourceServiceTest() {
		super();
	}

	@Override
	protected void setUp() throws Exception {
		// The link fixture gets this test instance and is created before the base setup runs.
		linkFixture = new LinkFixture(this);
		super.setUp();
	}
	
	/**
	 * Strips at most one leading and one trailing double quote, each only if present. For example,
	 * "\"abc\"" becomes "abc", "abc" is returned unchanged, and a lone "\"" becomes an empty
	 * string. A null argument throws a NullPointerException.
	 */
	public static String trimQuotes(String string) {
		if (string.startsWith("\"")){
			string = string.substring(1);
		}
		if (string.endsWith("\"")){
			string = string.substring(0, string.length()-1);
		}
		return string;
}

	/**
	 * 
	 * This tests all the CRUD (Create, Retrieve, Update, Delete) operations maintain
	 * the integrity of the wrapper resource and wrappedResource
	 * 
	 * @throws Exception
	 */
	public void testCRUD() throws Exception {

		// Create
		// ---------------------------------------------------------------

		// get example image bytes
		byte[] externalFileBytes = getByteArrayFromFile(DEFAULT_EXTERNAL_FILE);

		// folder setup
		String parent = createFolder(null);

		// requirement type
		String OfType = RequirementServiceTest.getPredefinedRequirementTypeUrl(getProject());
		
		RestMethodObject rmo = createProjectContextRMO();

		//upload your binary content		
		String binarycontentType = DEFAULT_EXTERNAL_CONTENT_TYPE;
		InputStream is = WrappedResourceServiceClient.createWrappedResourceInFolder(externalFileBytes, binarycontentType, repository, parent, getProject(),
				OfType, rmo);
		
		// The Location of a create response is the wrapper. The wrapped resource URI is only found
		// in the response body.
		String wrapperLocation = (String) rmo.getResponseHeaderAttributes().get("Location");
		String contentLocation = (String) rmo.getResponseHeaderAttributes().get("Content-Location");

		assertEquals(201, rmo.getResponseCode());
		assertNotNull(wrapperLocation);
		assertTrue(wrapperLocation.contains(repository.getResourcesUrl()));
		// Registered so the wrapper is removed if the test stops early. It is taken off the list
		// again once the delete succeeds.
		trackAndDelete.add(wrapperLocation);

		// Create a Model with the semantic data about the wrapper resource
		Model wrapperResourceModel = RRMWrapperResource.initialiseRRMModel();
		// The wrapper location is used as the base URI, so relative URIs in the response resolve
		// against the wrapper.
		BaseJenaServiceClient.readStreamIntoModel(wrapperLocation, wrapperResourceModel, is);

		RRMRequirements.getUpdateWriter(wrapperResourceModel).write(wrapperResourceModel, System.out, null);

		Resource res = wrapperResourceModel.getResource(wrapperLocation);

		// retrieve the wrapped resource URI
		Statement statement = res.getProperty(RRMWrapperResource.wrappedResourceURI);
		// A missing rm:wrappedResourceURI makes getProperty return null and fails here with an
		// exception rather than an assertion.
		String wrappedResourceURI = statement.getResource().getURI();
		assertNotNull(wrappedResourceURI);
		
		// test that there is a wrapped resource is linked to from the wrapper resource
		
		rmo = createProjectContextRMO();
		BaseResourceServiceClient.getResource(wrappedResourceURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		// The Content-Location of a GET on the wrapped resource is its current revision. It must
		// equal the wrapper's rm:wrappedResourceRevision.
		String wrappedRevision = (String) rmo.getResponseHeaderAttributes().get("Content-Location");

		// rettrieve the wrapped resource version information from the rm:wrappedResourceRevision property
		statement = res.getProperty(RRMWrapperResource.wrappedResourceRevisionURI);
		String wrappedResourceRevisionURI = statement.getResource().getURI();
		assertNotNull(wrappedResourceRevisionURI);
		
		//check that the revision we got above matches the revision in the rm:wrappedResourceRevision property
		assertEquals(wrappedRevision, wrappedResourceRevisionURI);	
		
		rmo = createProjectContextRMO();
		BaseResourceServiceClient.getResource(wrappedResourceRevisionURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		
		//	retrieve the mimeType information from the rm:wrappedResourceMimeType
		statement = res.getProperty(RRMWrapperResource.wrappedResourceMimeType);
		String mimeType = statement.getLiteral().getString();
		assertEquals(binarycontentType, mimeType);
				
		// update
		// ---------------------------------------------------------------
		// new image data
		byte[] updatedBinaryFileBytes = getByteArrayFromFile(DEFAULT_EXTERNAL_FILE2);
	
		//sleep for a bit
		think();

		rmo = createProjectContextRMO();

		//no need to set attributes at this stage.
		WrappedResourceServiceClient.updateWrappedResource(wrappedResourceURI, updatedBinaryFileBytes, binarycontentType, repository, rmo);

		assertEquals(200, rmo.getResponseCode());
		// The revision produced by the update. The wrapper fetched next must point at this one,
		// not the revision read earlier.
		String updatedRevision = (String) rmo.getResponseHeaderAttributes().get("Content-Location");

		
		rmo = createProjectContextRMO();
		Model updatedWrapperResourceModel = BaseJenaServiceClient.getModel(wrapperLocation, repository, rmo);
		res = updatedWrapperResourceModel.getResource(wrapperLocation);

		// confirm the wrapped resource is still there.
		statement = res.getProperty(RRMWrapperResource.wrappedResourceURI);
		wrappedResourceURI = statement.getResource().getURI();
		assertNotNull(wrappedResourceURI);
		rmo = createProjectContextRMO();
		BaseResourceServiceClient.getResource(wrappedResourceURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());

		// rettrieve the wrapped resource version information from the rm:wrappedResourceRevision property
		statement = res.getProperty(RRMWrapperResource.wrappedResourceRevisionURI);
		wrappedResourceRevisionURI = statement.getResource().getURI();
		assertNotNull(wrappedResourceRevisionURI);
		// The wrapper's revision pointer must follow the update of the wrapped content.
		assertEquals(updatedRevision, wrappedResourceRevisionURI);
		rmo = createProjectContextRMO();
		BaseResourceServiceClient.getResource(wrappedResourceRevisionURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());

		// retrieve the mimeType information from the rm:wrappedResourceMimeType
		statement = res.getProperty(RRMWrapperResource.wrappedResourceMimeType);
		mimeType = statement.getLiteral().getString();
		assertEquals(binarycontentType, mimeType);

		// Query for the wrapper resource and the wrapped resource
		// ---------------------------------------------------------------
		think();
		rmo = new RestMethodObject();
		QueryResults qr = QueryServiceClient.query("nav:parent=<" + parent + ">", null, null, repository, rmo);

		// A folder query returns the wrapper as the folder's child. The wrapped resource must
		// never show up as a member of the folder.
		assertResultFound(wrapperLocation, qr);
		assertResultNotFound(wrappedResourceURI, qr);
	
		
		// delete
		// ---------------------------------------------------------------

		// final state of the wrappedResource
		rmo = createProjectContextRMO();
		WrappedResourceServiceClient.deleteResource(wrappedResourceURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());

		// check requesting a deleted resource content returns a 410 gone
		rmo = createProjectContextRMO();
		byte[] deletedContent = WrappedResourceServiceClient.getResource(wrappedResourceURI, repository, rmo);
		assertEquals(410, rmo.getResponseCode());
		assertNull(deletedContent);
		
		// final state of the wrapper resource
		rmo = createProjectContextRMO();
		byte[] deletedWrapperContent = WrappedResourceServiceClient.getResource(wrapperLocation, repository, rmo);
		// Deleting only the wrapped resource also makes the wrapper answer 410. The delete
		// cascades from the wrapped resource to its wrapper.
		assertEquals(410, rmo.getResponseCode());
		assertNull(deletedWrapperContent);
	
		// the wrapperResource and the wrappedResource uri don't exist - remove these from the cleanup list 
		trackAndDelete.remove(wrappedResourceURI);
		trackAndDelete.remove(wrapperLocation);		
		
	}
	
	public void testMultiPartUploadBase64() throws Exception {
		
		RestMethodObject rmo = createProjectContextRMO();

		byte[] fileData = getByteArrayFromFile(DEFAULT_EXTERNAL_FILE2);
		// The file name, mime type and bytes go in a single part. The part is sent under the field
		// name "upload" below.
		WrappedResourceServiceClient.MultiPartData multiPartData = new WrappedResourceServiceClient.MultiPartData("image2.jpg", DEFAULT_EXTERNAL_CONTENT_TYPE, fileData, true, true);
		InputStream is = WrappedResourceServiceClient.createWrappedResourceMultipart(Collections.singletonMap("upload", multiPartData), repository, rmo);

		String wrapperLocation = (String) rmo.getResponseHeaderAttributes().get("Location");
		String contentLocation = (String) rmo.getResponseHeaderAttributes().get("Content-Location");

		assertEquals(201, rmo.getResponseCode());
		assertNotNull(wrapperLocation);
		
		String wrappedResourceURI = WrappedResourceServiceClient.getWrappedResourceURIFromResponse(wrapperLocation, is);
		
		// The rmo from the create call is reused, so its response code is overwritten by this GET.
		byte[] bytes = BaseResourceServiceClient.getResource(wrappedResourceURI, repository, rmo);
		
		Assert.assertTrue("byte[] content doesn't match", Arrays.equals(bytes, fileData));
		
		// The wrapped URI, not the wrapper, is tracked here. Deleting it during cleanup also
		// removes the wrapper.
		trackAndDelete.add(wrappedResourceURI);
	}
	
	public void testDirectUploadBase64() throws Exception {
		
		RestMethodObject rmo = createProjectContextRMO();

		String parent = createFolder(null);
		String type = RequirementServiceTest.getPredefinedRequirementTypeUrl(getProject());

		byte[] fileData = getByteArrayFromFile(DEFAULT_EXTERNAL_FILE2);
		WrappedResourceServiceClient.MultiPartData multiPartData = new WrappedResourceServiceClient.MultiPartData("image2.jpg", DEFAULT_EXTERNAL_CONTENT_TYPE, fileData, true, true);
		
		InputStream is = WrappedResourceServiceClient.createWrappedResourceInFolder(fileData, DEFAULT_EXTERNAL_CONTENT_TYPE, repository, parent, getProject(),
				type, rmo);

		String wrapperLocation = (String) rmo.getResponseHeaderAttributes().get("Location");
		String contentLocation = (String) rmo.getResponseHeaderAttributes().get("Content-Location");

		assertEquals(201, rmo.getResponseCode());
		assertNotNull(wrapperLocation);

		// The wrapped resource URI is read from the create response body, which is why that stream
		// has to be kept.
		String wrappedResourceURI = WrappedResourceServiceClient.getWrappedResourceURIFromResponse(wrapperLocation, is);
		
		byte[] bytes = BaseResourceServiceClient.getResource(wrappedResourceURI, repository, rmo);
		
		Assert.assertTrue("byte[] content doesn't match", Arrays.equals(bytes, fileData));
		
		trackAndDelete.add(wrappedResourceURI);
	}
	

	public void testUploadZeroBytes() throws Exception {
		
		int maxNumberToTest = 10;
		// folder setup
		String parent = createFolder(null);

		// requirement type
		String OfType = RequirementServiceTest.getPredefinedRequirementTypeUrl(getProject());
		
		// Repeated empty uploads into the same folder must each create a separate wrapper whose
		// properties are complete.
		for (int i = 0; i < maxNumberToTest; i++){
			RestMethodObject rmo = createProjectContextRMO();

			// upload zero bytes
			String binarycontentType = DEFAULT_EXTERNAL_CONTENT_TYPE;
			
			// A zero-length body is valid content and must still produce a wrapper, a wrapped
			// resource and a mime type.
			InputStream is = WrappedResourceServiceClient.createWrappedResourceInFolder(new byte[0], binarycontentType, repository, parent, getProject(), OfType, rmo);
			
			assertEquals(201, rmo.getResponseCode());

			String wrapperLocation = (String) rmo.getResponseHeaderAttributes().get("Location");
			String contentLocation = (String) rmo.getResponseHeaderAttributes().get("Content-Location");

			assertNotNull(wrapperLocation);
			assertTrue(wrapperLocation.contains(repository.getResourcesUrl()));
			trackAndDelete.add(wrapperLocation);

			// Create a Model with the semantic data about the wrapper resource
			Model wrapperResourceModel = RRMWrapperResource.initialiseRRMModel();
			BaseJenaServiceClient.readStreamIntoModel(wrapperLocation, wrapperResourceModel, is);

			RRMRequirements.getUpdateWriter(wrapperResourceModel).write(wrapperResourceModel, System.out, null);

			Resource res = wrapperResourceModel.getResource(wrapperLocation);

			// retrieve the wrapped resource URI
			Statement statement = res.getProperty(RRMWrapperResource.wrappedResourceURI);
			String wrappedResourceURI = statement.getResource().getURI();
			assertNotNull(wrappedResourceURI);
			
			// test that there is a wrapped resource is linked to from the wrapper resource
			
			rmo = createProjectContextRMO();
			BaseResourceServiceClient.getResource(wrappedResourceURI, repository, rmo);
			assertEquals(200, rmo.getResponseCode());
			String wrappedRevision = (String) rmo.getResponseHeaderAttributes().get("Content-Location");

			// rettrieve the wrapped resource version information from the rm:wrappedResourceRevision property
			statement = res.getProperty(RRMWrapperResource.wrappedResourceRevisionURI);
			String wrappedResourceRevisionURI = statement.getResource().getURI();
			assertNotNull(wrappedResourceRevisionURI);
			
			//check that the revision we got above matches the revision in the rm:wrappedResourceRevision property
			assertEquals(wrappedRevision, wrappedResourceRevisionURI);	
			
			rmo = createProjectContextRMO();
			BaseResourceServiceClient.getResource(wrappedResourceRevisionURI, repository, rmo);
			assertEquals(200, rmo.getResponseCode());
			
			//	retrieve the mimeType information from the rm:wrappedResourceMimeType
			statement = res.getProperty(RRMWrapperResource.wrappedResourceMimeType);
			String mimeType = statement.getLiteral().getString();
			assertEquals(binarycontentType, mimeType);
					
			
			// remove these from the cleanup list 
			trackAndDelete.remove(wrappedResourceURI);
			trackAndDelete.remove(wrapperLocation);			
			
		}		
		
	}
	
	
	public void testQueryWrapperAndRequirement() throws Exception {

		String projectArea = getProject();
		TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, projectArea);

		// get example image bytes
		byte[] externalFileBytes = getByteArrayFromFile(DEFAULT_EXTERNAL_FILE);

		// The timestamp keeps the title unique to this run, so the title query only matches
		// resources created here.
		String exampleTitleValue = "TEST" + System.currentTimeMillis();

		// folder setup
		String parent = createFolder(null);

		// requirement type
		String OfType = RequirementServiceTest.getPredefinedRequirementTypeUrl(projectArea);
		
		RestMethodObject rmo = createProjectContextRMO();

		//upload your binary content		
		String binarycontentType = DEFAULT_EXTERNAL_CONTENT_TYPE;
		InputStream is = WrappedResourceServiceClient.createWrappedResourceInFolder(externalFileBytes, binarycontentType, repository, parent, projectArea,
				OfType, rmo);
		
		String wrapperLocation = (String) rmo.getResponseHeaderAttributes().get("Location");
		String contentLocation = (String) rmo.getResponseHeaderAttributes().get("Content-Location");

		assertEquals(201, rmo.getResponseCode());
		assertNotNull(wrapperLocation);
		assertTrue(wrapperLocation.contains(repository.getResourcesUrl()));
		
		String wrappedResourceURI = WrappedResourceServiceClient.getWrappedResourceURIFromResponse(wrapperLocation, is);
		
		trackAndDelete.add(wrappedResourceURI);		

		// update the wrapperResource with a title attribute 
		updateNewWrapperResourceWithTitle(wrapperLocation, exampleTitleValue, typeSystem, getProject());
		
		

		// Create a basic requirement
		RequirementServiceTest reqeuirementService = new RequirementServiceTest();
		String requirementLocation = reqeuirementService.createExampleRequirement(exampleTitleValue, getProject());
		
		// move the requirement into the same folder as the wrapper resource
		moveResourceToFolder(requirementLocation, parent);

		// Query for the wrapper resource and the requirement in the parent folder
		// ---------------------------------------------------------------
		think();
		rmo = new RestMethodObject();
		QueryResults qr = QueryServiceClient.query("nav:parent=<" + parent + ">", null, null, repository, rmo);

		assertResultFound(wrapperLocation, qr);
		assertResultFound(requirementLocation, qr);
		assertResultNotFound(wrappedResourceURI, qr);

		String titleAttr = typeSystem.getWellKnownType("http://purl.org/dc/terms/title").getURI();
		String descriptionAttr = typeSystem.getWellKnownType("http://purl.org/dc/terms/description").getURI();

		// query for the title, should return the wrapper and requirement resource.
		rmo = new RestMethodObject();
		qr = QueryServiceClient.query("dc:title=\"" + exampleTitleValue + "\"", null, null, repository, rmo);
		assertResultFound(wrapperLocation, qr);
		assertResultFound(requirementLocation, qr);
		assertResultNotFound(wrappedResourceURI, qr);
		
		
		// Artifact format URIs are the project's predefined format type URL plus "#" and the
		// format name.
		String wrapperArtifactFormat = reqeuirementService.getPredefinedFormatTypeUrl(getProject()) + "#" + RRMType.ArtifactFormats.WrapperResource.getName();
		String textArtifactFormat = reqeuirementService.getPredefinedFormatTypeUrl(getProject()) + "#" + RRMType.ArtifactFormats.Text.getName();
		String wrapperArtifactFormatDefinition = reqeuirementService.getPredefinedArtifactFormatDefinitionUrl(getProject());
		
		/*
		 * Query for the wrapper resource and the requirement in the parent folder,
		 * additionally check that the dc:format is expected mimetype for wrapperResource or Requirement
		 * and that the artifact format is wrapper or text.
		 */
		
		String formatProperty = "dc:format";
		String formatValue = HttpContentTypes.RdfXml.getMimeType();
		String rmTypeFormat = "rmTypes:ArtifactFormat";
		
		rmo = new RestMethodObject();
		// The query has the form "nav:parent=<P> and dc:format = \"<RDF/XML mime type>\" and
		// rmTypes:ArtifactFormat in [ <W>, <T> ]". The wrapper reports the RDF/XML mime type as
		// dc:format, just as a text requirement does.
		qr = QueryServiceClient.query("nav:parent=<" + parent + "> and "+formatProperty+" = "+ "\"" + formatValue + "\" and " + rmTypeFormat + " in [ <" + wrapperArtifactFormat + ">, <"+textArtifactFormat+"> ]", null, null, repository, rmo);
		assertResultFound(wrapperLocation, qr);
		assertResultFound(requirementLocation, qr);
		assertResultNotFound(wrappedResourceURI, qr);
		
		/*
		 * Query for the wrapper resource or a requirement with exampleTitleValue title.
		 * additionally check that the requirement is text and wrapper is of the expected mimetype.
		 * 
		 */
		rmo = new RestMethodObject();
		// The union has two branches. The left one matches the text requirement by title and
		// format, and the right one matches the wrapper by title, format and wrapped mime type.
		// Both must appear in the result.
		qr = QueryServiceClient.query("dc:title=\"" + exampleTitleValue + "\" and " + rmTypeFormat + " =  <" + textArtifactFormat + "> union " 
				+ "dc:title=\"" + exampleTitleValue + "\" and " + rmTypeFormat + " = <" + wrapperArtifactFormat + "> and rm:"+ RRMWrapperResource.wrappedResourceMimeType.getLocalName()+ " = \""+DEFAULT_EXTERNAL_CONTENT_TYPE+"\""  
				, null, null, repository, rmo);
		assertResultFound(wrapperLocation, qr);
		assertResultFound(requirementLocation, qr);
		assertResultNotFound(wrappedResourceURI, qr);
		
		
		/*
		 * Query for the parentFolder and all children of parentFolder in repository namespace
		 */
		String queryString = "parentFolder=<"+ parent + "> and namespace in [<"+repository.getResourcesUrl()+">]"; 
		MultiFetchUtil.MultiFetchSettings queryForAllChildrenSettings = MultiFetchUtil.newMultiFetchSettings(null, queryString, null, MultiFetchUtil.MultiFetchSettings.MODE.EXTENDED, 
				MultiFetchUtil.MultiFetchSettings.CONSTRAINT_CONDITIONS.MAY, MultiFetchUtil.MultiFetchSettings.CONSTRAINT_CONDITIONS.MAY);
		rmo = createProjectContextRMO();
		setResourceContextHeader(rmo);
		Map<String, DescribeResult> result = MultiFetchServiceClient.fetch(queryForAllChildrenSettings, repository, rmo, true);
		// The fetch result is keyed by resource URI. A resource missing from it yields null, and
		// the next call then throws.
		DescribeResult describeResult = result.get(requirementLocation);
		DescribeEntry[] descriptors = describeResult.getDescribeEntries("parent"); //$NON-NLS-1$
		assertTrue(descriptors.length > 0);
		describeResult = result.get(wrapperLocation);
		descriptors = describeResult.getDescribeEntries("title"); //$NON-NLS-1$
		assertTrue(descriptors.length > 0);

	}

	
	
	public void testValidateCannotCreateWrapperDirectly() throws Exception {
		
		RequirementServiceTest reqeuirementService = new RequirementServiceTest();
				
		//craete an artifactModel
		String OfType = RequirementServiceTest.getPredefinedRequirementTypeUrl(getProject());
		String titleString = "my name";
		String description = "my description";
		String format = reqeuirementService.getPredefinedFormatTypeUrl(getProject()) + "#" + RRMType.ArtifactFormats.WrapperResource;
		String content = String.format("<div xmlns=\"http://www.w3.org/1999/xhtml\"><div>We Go Deeper DivingCo. %s </div></div>", "");
		Model wrapperResourceModel = reqeuirementService.createExampleArtifactModel(format, OfType, titleString, description, content, getProject());

		//add property
		Resource wrapperResource = wrapperResourceModel.getResource("");
		wrapperResource.addProperty(RRMWrapperResource.wrappedResourceURI, wrapperResourceModel.createResource("http://foo"));
		wrapperResource.addProperty(RRMWrapperResource.wrappedResourceRevisionURI, wrapperResourceModel.createResource("http://foo?revision=addd"));
		wrapperResource.addProperty(RRMWrapperResource.wrappedResourceMimeType, "image/jpg");
		RRMRequirements.getUpdateWriter(wrapperResourceModel).write(wrapperResourceModel, System.out, null); 
		
		RestMethodObject rmo = createProjectContextRMO();
		BaseJenaServiceClient.createModel(repository, rmo, repository.getResourcesUrl(), wrapperResourceModel, HttpContentTypes.RdfXml.getMimeType());
		// The server must refuse (403) a wrapper created as an ordinary resource, even when it
		// carries all the rm:wrappedResource* properties.
		assertEquals(403, rmo.getResponseCode());
	
	}



	public void testUpdateWrapperDirectly() throws Exception {

		// File setup
		byte[] externalFileBytes = getByteArrayFromFile(DEFAULT_EXTERNAL_FILE);
		
		// Setup the type system model
		// ---------------------------------------------------------------
		String projectArea = getProject();
		TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, projectArea);

		RequirementServiceTest reqeuirementService = new RequirementServiceTest();

		// folder setup
		String parent = createFolder(null);

		// requirement type
		String OfType = RequirementServiceTest.getPredefinedRequirementTypeUrl(getProject());
			
		RestMethodObject rmo = createProjectContextRMO();
		
		// create the wrapper resource
		String binarycontentType = DEFAULT_EXTERNAL_CONTENT_TYPE;
		
		InputStream is = WrappedResourceServiceClient.createWrappedResourceInFolder(externalFileBytes, binarycontentType, repository, parent, getProject(), OfType, rmo);

		String wrapperLocation = (String) rmo.getResponseHeaderAttributes().get("Location");
						
		assertEquals(201, rmo.getResponseCode());
		assertNotNull(wrapperLocation);
		assertTrue(wrapperLocation.contains(repository.getResourcesUrl()));
		
		Model wrapperResourceModel = RRMWrapperResource.initialiseRRMModel();
		BaseJenaServiceClient.readStreamIntoModel(wrapperLocation, wrapperResourceModel, is);
		Resource wrapperResource = wrapperResourceModel.getResource(wrapperLocation);
		
		String dcTitleAttrDefUrl = typeSystem.getWellKnownType(RRMType.WellKnownAttributeDefinition.Title).getURI();
		// The existing title value is removed first so the wrapper ends up with one title, not
		// two.
		reqeuirementService.removeAttribute(wrapperResourceModel, wrapperLocation, dcTitleAttrDefUrl);
		
		Resource reqResource = reqeuirementService.getBaseResource(wrapperResourceModel);
		// The attribute value is an anonymous node linking the attribute definition to its
		// RDF.value.
		Resource hasAttrDefResource = wrapperResourceModel.createResource();
		reqResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
		hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef,
				wrapperResourceModel.createResource(dcTitleAttrDefUrl));
		String NAME = "new title";
		hasAttrDefResource.addProperty(RDF.value, NAME);
		
		// System properties must be removed before the PUT, or the update is not accepted. The
		// returned model replaces the local reference. wrapperResource is still the resource from
		// the earlier model and is only used below to find the statements to remove.
		wrapperResourceModel = RequirementServiceTest.removeSystemPropertiesInOrderToUpdate(wrapperResourceModel, wrapperLocation, getProject());

		//remove indirect properties
		if (wrapperResource.hasProperty(RRMWrapperResource.wrappedResourceURI)){
			wrapperResourceModel.remove(wrapperResource.getProperty(RRMWrapperResource.wrappedResourceURI));
		}
		if (wrapperResource.hasProperty(RRMWrapperResource.wrappedResourceRevisionURI)){
			wrapperResourceModel.remove(wrapperResource.getProperty(RRMWrapperResource.wrappedResourceRevisionURI));
		}
		if (wrapperResource.hasProperty(RRMWrapperResource.wrappedResourceMimeType)){
			wrapperResourceModel.remove(wrapperResource.getProperty(RRMWrapperResource.wrappedResourceMimeType));
		}
		RRMRequirements.getUpdateWriter(wrapperResourceModel).write(wrapperResourceModel, System.out, null);
		
				
		rmo = createProjectContextRMO();
		BaseJenaServiceClient.updateModel(repository, rmo, wrapperLocation, HttpContentTypes.RdfXml.getMimeType(), wrapperResourceModel);
		
		assertEquals(200, rmo.getResponseCode());
		
		//retrieving content to ensure we didn't lose binary content in the update operation and also testing rm:wrappedResource* properties
		
		rmo = createProjectContextRMO();
		Model updatedWrapperResourceModel = BaseJenaServiceClient.getModel(wrapperLocation, repository, rmo);
		Resource updatedResource = updatedWrapperResourceModel.getResource(wrapperLocation);
		
		// ensure wrapped resource still exists
		Statement statement = updatedResource.getProperty(RRMWrapperResource.wrappedResourceURI);
		String wrappedResourceURI = statement.getResource().getURI();
		assertNotNull(wrappedResourceURI);
		
		// check wrapped resource revision URI property
		statement = updatedResource.getProperty(RRMWrapperResource.wrappedResourceRevisionURI);
		String wrappedResourceRevisionURI = statement.getResource().getURI();
		assertNotNull(wrappedResourceRevisionURI);
		
		// test for correct mime type
		statement = updatedResource.getProperty(RRMWrapperResource.wrappedResourceMimeType);
		String mimeType = statement.getLiteral().getString();
		assertEquals(binarycontentType, mimeType);
					

	}
	

	

	public void testValidateCannotDeleteWrapperDirectly() throws Exception {

		
		//create example file
		byte[] externalFileBytes = getByteArrayFromFile(DEFAULT_EXTERNAL_FILE);

		// Create a wrapper and wrappedResource in a folder
		// folder setup
		String parent = createFolder(null);

		// requirement type
		String OfType = RequirementServiceTest.getPredefinedRequirementTypeUrl(getProject());
		RestMethodObject rmo = createProjectContextRMO();
		String binarycontentType = DEFAULT_EXTERNAL_CONTENT_TYPE;
		
		WrappedResourceServiceClient.createWrappedResourceInFolder(externalFileBytes, binarycontentType, repository, parent, getProject(), OfType, rmo);
		
		String wrapperLocation = (String) rmo.getResponseHeaderAttributes().get("Location");
		
		assertEquals(201, rmo.getResponseCode());
		assertNotNull(wrapperLocation);
		assertTrue(wrapperLocation.contains(repository.getResourcesUrl()));
		
		
		// Try and delete the wrapper resource directly
		// ---------------------------------------------------------------
		
		// expecting a forbidden response code, since delete is protected :
		ResourceServiceClient.deleteResource(wrapperLocation, repository, rmo);
		assertEquals(403, rmo.getResponseCode());
		
		
	}
	




	/**
	 * Creates a wrapper for DEFAULT_EXTERNAL_FILE as image/jpeg in the given folder and returns
	 * the wrapper's URI.
	 */
	public String createWrappedResourceInFolder(String projectAreaURI, String folderURI) throws Exception {

		return createWrappedResource(DEFAULT_EXTERNAL_FILE, DEFAULT_EXTERNAL_CONTENT_TYPE, projectAreaURI, folderURI);

	}

	/**
	 * Fetches a new wrapper, sets its dc:title attribute and writes it back, asserting a 200.
	 * System properties are stripped only after the title is added and before the PUT.
	 */
	public void updateNewWrapperResourceWithTitle(String wrapperResourceURI, String title, TestProjectTypeSystem typeSystem, String projectArea)
			throws Exception {

		// 1. Get the new wrapperResource, it is basically empty.
		Model model = BaseJenaServiceClient.getModel(wrapperResourceURI, repository, createProjectContextRMO(projectArea));
		Resource wrapperResource = model.getResource(wrapperResourceURI);
		
		// 2. Add a title attribute and value to the model. Then update the model for the wrapper resource resource identified by uri.
		String dcTitleAttrDefUrl = typeSystem.getWellKnownType(RRMType.WellKnownAttributeDefinition.Title).getURI();
		RequirementServiceTest reqeuirementService = new RequirementServiceTest();
		reqeuirementService.updateAttributeValue(model, wrapperResource, dcTitleAttrDefUrl, title);

		RRMRequirements.getUpdateWriter(model).write(model, System.out, null);

		// remove properties that cannot be updated
		model = RequirementServiceTest.removeSystemPropertiesInOrderToUpdate(model, wrapperResourceURI, typeSystem);
		RestMethodObject rmo = createProjectContextRMO(projectArea);

		RRMRequirements.getUpdateWriter(model).write(model, System.out, null);

		BaseJenaServiceClient.updateModel(repository, rmo, wrapperResourceURI, HttpContentTypes.RdfXml.getMimeType(), model);

		// 3. HTTP should be 200 confirming the resource has been updated.
		assertEquals(200, rmo.getResponseCode());

	}


	/**
	 * Returns only the wrapper URI. The wrapped URI is still registered for cleanup by the called
	 * method.
	 */
	public String createWrappedResource(String filePath, String binaryContentType, String projectArea, String parent) throws IOException {

		return createWrapperAndWrappedResource(filePath, binaryContentType, projectArea, parent, null).wrapper;

	}
	
	/**
	 * Holder for the URIs of one wrapper and its wrapped resource. Either field may be null if the
	 * create response lacked it.
	 */
	public static class WrapperAndWrapped{
		public String wrapper;
		public String wrapped;

		public static WrapperAndWrapped create(String wrapper, String wrapped) {
			WrapperAndWrapped wandw = new WrapperAndWrapped();
			wandw.wrapper = wrapper;
			wandw.wrapped = wrapped;
			return wandw;
		}
	}


	/**
	 * Creates a wrapper and its wrapped resource from a file and returns both URIs. A null OfType
	 * falls back to the project's predefined requirement type. If that lookup throws, the stack
	 * trace is printed and OfType stays null.
	 */
	public WrapperAndWrapped createWrapperAndWrappedResource(String filePath, String binaryContentType, String projectArea, String parent, String OfType) throws IOException {
		byte[] externalFileBytes = getByteArrayFromFile(filePath);

		// default to the predefined requirement type
		if (OfType == null) {
			try {
				OfType = RequirementServiceTest.getPredefinedRequirementTypeUrl(projectArea);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		RestMethodObject rmo = createProjectContextRMO(projectArea);
		InputStream is = WrappedResourceServiceClient.createWrappedResourceInFolder(externalFileBytes, binaryContentType, repository, parent, projectArea,
				OfType, rmo);

		String wrapperLocation = (String) rmo.getResponseHeaderAttributes().get("Location");
		// The create response's X-Last-Modified-XSD value is passed to think below.
		String wrapperLastModifiedXSD = (String) rmo.getResponseHeaderAttributes().get("X-Last-Modified-XSD");
		String wrappedResourceURI = WrappedResourceServiceClient.getWrappedResourceURIFromResponse(wrapperLocation, is);
		
		assertNotNull(wrapperLocation);
		assertNotNull(wrappedResourceURI);
		think(wrapperLastModifiedXSD);
		
		// Only the wrapped resource is tracked for cleanup. Deleting it cascades to the wrapper,
		// as testCRUD asserts.
		trackAndDelete.add(wrappedResourceURI);
		return WrapperAndWrapped.create(wrapperLocation, wrappedResourceURI);

	}



	public void testUploadMaliciousHtmlMultiPartWeb() throws Exception {
		
		String parentUrl = createFolder(null);

		Map<String,String> requestHeaders = new HashMap<String, String>();
		requestHeaders.put("net.galbenia.jfs.owning-context", getProject());
		Map<String,String> parts = new HashMap<String, String>();
		parts.put("userMimeType", "text/html");
		parts.put("userName", "malicious.html");

		String fileFieldName = "Small-Text.txt";

		byte[] fileBytes = getByteArrayFromFile("data/malicious.html");

		//double check if the bytes have the maliciousHTML code
		assertTrue(new String(fileBytes).contains("<script>"));
		assertTrue(new String(fileBytes).contains("javascript:"));

		
		RestResponse r = makeHttpPostRequestWithAttachement(repository.getWrappedResourceUrl(), parts, requestHeaders, fileFieldName, fileBytes);
		
		//check the response code is created
		assertEquals(201, r.getResponseCode());
		
		String wrapperLocation = (String) r.getResponseHeaders().get("Location");
		assertNotNull(wrapperLocation);

		
		// the wrapper now contains wrappedResource information linked to its wrappedResourceURI

		// Create a Model with the semantic data about the wrapper resource
		Model wrapperResourceModel = RRMWrapperResource.initialiseRRMModel();
		BaseJenaServiceClient.readStreamIntoModel(wrapperLocation, wrapperResourceModel, r.getStream());

		RRMRequirements.getUpdateWriter(wrapperResourceModel).write(wrapperResourceModel, System.out, null);

		Resource res = wrapperResourceModel.getResource(wrapperLocation);

		// get the wrappedResource resource
		Statement statement = res.getProperty(RRMWrapperResource.wrappedResourceURI);
		
		String wrappedResourceURI = statement.getResource().getURI();
		assertNotNull(wrappedResourceURI);
		
		//check the content of the wrappedResource 
		
		RestMethodObject rmo = createProjectContextRMO();
		byte[] content = BaseResourceServiceClient.getResource(wrappedResourceURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
	
		// check if there are scripts in content, one expects the content to be be filtered of malicious code.
		assertFalse(new String(content).contains("<script>"));
		assertFalse(new String(content).contains("javascript:"));
		
		// The served content must still contain this text. That way an empty or stripped response
		// cannot pass the script checks above.
		assertTrue(new String(content).contains("Artifact Format"));

			
	}
	
		
	/**
	 * Create wrapper resource, upload malicious.html file to it via wrappedResourceURI, and then update this wrappedResource with the 
	 * malicious.html file again. The content retrieved from the wrappedResourceURI should be sanitised of javaScript.
	 */
	public void testUploadMaliciousHtml() throws Exception {

		
		byte[] externalFileBytes = getByteArrayFromFile("data/malicious.html");

		// folder setup
		String parent = createFolder(null);

		// requirement type
		String OfType = RequirementServiceTest.getPredefinedRequirementTypeUrl(getProject());

		// assert we are looking at bytes that contain script and javascript code
		assertTrue(new String(externalFileBytes).contains("<script>"));
		assertTrue(new String(externalFileBytes).contains("javascript:"));
		
		RestMethodObject rmo = createProjectContextRMO();
		

		//upload your binary content		
		String binarycontentType = "text/html"; // upload html content
		InputStream is = WrappedResourceServiceClient.createWrappedResourceInFolder(externalFileBytes, binarycontentType, repository, parent, getProject(),
				OfType, rmo);

		String wrapperLocation = (String) rmo.getResponseHeaderAttributes().get("Location");

		assertEquals(201, rmo.getResponseCode());
		assertNotNull(wrapperLocation);


		assertTrue(wrapperLocation.contains(repository.getResourcesUrl()));
		
		// the wrapper now contains wrappedResource information linked to its wrappedResourceURI

		// Create a Model with the semantic data about the wrapper resource
		Model wrapperResourceModel = RRMWrapperResource.initialiseRRMModel();
		BaseJenaServiceClient.readStreamIntoModel(wrapperLocation, wrapperResourceModel, is);

		RRMRequirements.getUpdateWriter(wrapperResourceModel).write(wrapperResourceModel, System.out, null);

		Resource res = wrapperResourceModel.getResource(wrapperLocation);

		// get the wrappedResource resource
		Statement statement = res.getProperty(RRMWrapperResource.wrappedResourceURI);
		String wrappedResourceURI = statement.getResource().getURI();
		assertNotNull(wrappedResourceURI);
		
		//check the content of the wrappedResource 
		
		rmo = createProjectContextRMO();
		think();
		byte[] content = BaseResourceServiceClient.getResource(wrappedResourceURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		
		// check if there are scripts in content, one expects the content to be be filtered of malicious code.
		assertFalse(new String(content).contains("<script>"));
		assertFalse(new String(content).contains("javascript:"));
		
		assertTrue(new String(content).contains("Artifact Format"));

		
		
		externalFileBytes = getByteArrayFromFile("data/malicious.html");
		
		//sleep for a bit
		think();
		
		// upload the malicious file again.
		rmo = createProjectContextRMO();

		//no need to set attributes at this stage.
		WrappedResourceServiceClient.updateWrappedResource(wrappedResourceURI, externalFileBytes, binarycontentType, repository, rmo);
		
		assertEquals(200, rmo.getResponseCode());
		String contentLocation = (String) rmo.getResponseHeaderAttributes().get("Content-Location");
	
		//------------------- try and retrieve again -------------------
		think();
		rmo = createProjectContextRMO();
		content = BaseResourceServiceClient.getResource(wrappedResourceURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		
		// in both cases, the content should be the same...
		
		// check if there are scripts in content, one expects the content to be be filtered of malicious code.
		assertFalse(new String(content).contains("<script>"));
		assertFalse(new String(content).contains("javascript:"));
		
		assertTrue(new String(content).contains("Artifact Format"));
			
	}
	
	
	/**
	 * Ten empty multipart uploads in a row must each return 201.
	 */
	public void testMultiPartWebWithSizeZero() throws Exception {
		// upload empty attachments several times, each should be created

		for (int i =0; i< 10; i++){
		
		Map<String,String> requestHeaders = new HashMap<String, String>();
		requestHeaders.put("net.galbenia.jfs.owning-context", getProject());
		Map<String,String> parts = new HashMap<String, String>();
		parts.put("userMimeType", "text/plain");
		parts.put("userName", "Small-Text.txt");
			
		String fileFieldName = "Small-Text.txt";
		byte[] fileBytes = new byte[0];

		
		RestResponse r = makeHttpPostRequestWithAttachement(repository.getWrappedResourceUrl(), parts, requestHeaders, fileFieldName, fileBytes);
		
		//check the response code is created
		assertEquals(201, r.getResponseCode());
		
		}
	}

	public void testNotModifiedGET() throws Exception {
		Map<String,String> headers;
		// folder setup
		String parent = createFolder(null);
		String projectArea = getProject();

		byte[] fileBytes = getByteArrayFromFile(DEFAULT_EXTERNAL_FILE);

		RestMethodObject rmo = createProjectContextRMO() ;
		
		//upload your binary content		
		String binarycontentType = DEFAULT_EXTERNAL_CONTENT_TYPE;
		String OfType = RequirementServiceTest.getPredefinedRequirementTypeUrl(projectArea);
	
		InputStream is = WrappedResourceServiceClient.createWrappedResourceInFolder(fileBytes, binarycontentType, repository, parent, projectArea, OfType, rmo);

		String wrapperLocation = (String) rmo.getResponseHeaderAttributes().get("Location");
		assertEquals(201, rmo.getResponseCode());
		assertNotNull(wrapperLocation);
		assertTrue(wrapperLocation.contains(repository.getResourcesUrl()));

		// Create a Model with the semantic data about the wrapper resource
		Model wrapperResourceModel = RRMWrapperResource.initialiseRRMModel();
		BaseJenaServiceClient.readStreamIntoModel(wrapperLocation, wrapperResourceModel, is);
		Resource res = wrapperResourceModel.getResource(wrapperLocation);

		// get the wrappedResource resource
		Statement statement = res.getProperty(RRMWrapperResource.wrappedResourceURI);
		String wrappedResourceURI = statement.getResource().getURI();
		assertNotNull(wrappedResourceURI);
		trackAndDelete.add(wrappedResourceURI);
	
		//check the content of the wrappedResource 
		
		rmo = createProjectContextRMO();

		byte[] content = BaseResourceServiceClient.getResource(wrappedResourceURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		String contentLocation = (String) rmo.getResponseHeaderAttributes().get("Content-Location");

		// Get the ETag of the wrapped resource response
		String eTag = (String) rmo.getResponseHeaderAttributes().get("ETag");
		headers = new HashMap<String, String>();
		// If-None-Match is only sent when the first response carried an ETag. Without it the GET
		// is unconditional and the 304 asserted below would not be returned.
		if (eTag != null) {
			headers.put("If-None-Match", eTag);
		}
		rmo = new RestMethodObject();
		// perform a get with those headers
		
		RRCRestClient client = new RRCRestClient();
		// This uses a plain client GET so the response status is read directly. The expected 304
		// means the stored content has not changed since the ETag was issued.
		RestResponse response = client.performGet(ServerSetupTestCase.repository, wrappedResourceURI, headers);

		// and we shouldn't get the content in the response (304 is "not modified")
		int statusCode = response.getResponseCode();
		Assert.assertEquals(304, statusCode);

	}
	
	public void testMultiPartWeb() throws Exception {
		// folder setup
		String parent = createFolder(null);

		// upload a small text file via multipart
		Map<String,String> requestHeaders = new HashMap<String, String>();
		requestHeaders.put("net.galbenia.jfs.owning-context", getProject());
		Map<String,String> parts = new HashMap<String, String>();
		parts.put("userMimeType", "text/plain");
		parts.put("userName", "Small-Text.txt");

		String fileFieldName = "Small-Text.txt";

		String content = "This is a file for testing multipart form data.\nThis is a test for uploading files.";
		byte[] fileBytes = content.getBytes();

		//	post the binary content, check all is well 
		RestResponse r = makeHttpPostRequestWithAttachement(repository.getWrappedResourceUrl(), parts, requestHeaders, fileFieldName, fileBytes);
		assertEquals(201, r.getResponseCode());	
				
		// upload another file
		fileBytes = getByteArrayFromFile(DEFAULT_EXTERNAL_FILE);
		int expectedFileSize = fileBytes.length;
		String binaryMimeType = "image/jpeg";
		
		parts = new HashMap<String, String>();
		parts.put("userMimeType", binaryMimeType);
		parts.put("userName", "image1.jpg");
		fileFieldName = "image1.jpg";
		requestHeaders = new HashMap<String, String>();
		// The project is given here as the resourceContext query parameter with empty request
		// headers, not as the owning-context header used for the first upload. Both forms must
		// create a wrapper.
		r = makeHttpPostRequestWithAttachement(repository.getWrappedResourceUrl() + "?resourceContext=" + getProject(), parts, requestHeaders, fileFieldName, fileBytes);
			
		//check the response code is created
		assertEquals(201, r.getResponseCode());
		
		String wrapperLocation = (String) r.getResponseHeaders().get("Location");
		
		// the wrapper resource URI is where the request is directed in order to retrieve the wrappedResource
		assertNotNull(wrapperLocation);
		String wrappedResourceURI = WrappedResourceServiceClient.getWrappedResourceURIFromResponse(wrapperLocation, r.getStream());

		trackAndDelete.add(wrappedResourceURI);

		// Get the wrappedResource
		// --------------------------------------------------------------
		// check if we can get the binary from the wrapperResource
		RestMethodObject rmo = createProjectContextRMO();
		
		BaseResourceServiceClient.getResource(wrappedResourceURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		// The content type must match the mime type given in the upload's userMimeType part, not a
		// type guessed from the bytes.
		String returnedContentType = (String) rmo.getResponseHeaderAttributes().get("Content-Type");
		// strip the charset
		int semiColonPos = returnedContentType.indexOf(";");
		if (semiColonPos != -1)
			returnedContentType = returnedContentType.substring(0, semiColonPos);
		assertEquals(binaryMimeType, returnedContentType);
		
		// get the wrapper resource model
		
		rmo = createProjectContextRMO();
		Model updatedWrapperResourceModel = BaseJenaServiceClient.getModel(wrapperLocation, repository, rmo);
		Resource updatedResource = updatedWrapperResourceModel.getResource(wrapperLocation);
		
		// test for correct mime type
		Statement statement = updatedResource.getProperty(RRMWrapperResource.wrappedResourceMimeType);
		String mimeType = statement.getLiteral().getString();
				
		assertEquals(binaryMimeType, mimeType);

		think();

		// 	update the wrapped resource by posting again to the resource
		
		byte[] updatedFileBytes = getByteArrayFromFile(DEFAULT_EXTERNAL_FILE2);

		parts = new HashMap<String, String>();
		parts.put("userMimeType", binaryMimeType);
		parts.put("userName", "image2.jpg");

		fileFieldName = "image2.jpg";
		
		//sleep for a bit
		think();
		
		requestHeaders = new HashMap<String, String>();

		// Posting multipart data to the wrapped resource URI with PUT=true replaces its content
		// instead of creating a new wrapper. That is why the expected code below is 200, not 201.
		r = makeHttpPostRequestWithAttachement(wrappedResourceURI + "?resourceContext=" + getProject() + "&PUT=true", parts, requestHeaders, fileFieldName, updatedFileBytes);
	
		// The Content-Location header of this update response can come back wrapped in double
		// quotes. It must be unquoted before it is compared with the revision URI read from the
		// wrapper model below.
		String updatedRevision = trimQuotes((String) r.getResponseHeaders().get("Content-Location"));
		
		//check the response code is OK
		assertEquals(200, r.getResponseCode());
		
		think();

		//--------------------------------------------------------------------------------------	
		// perform a GET to the wrapperResource of the multipart data, make sure we see the second version populated
		
		rmo = createProjectContextRMO();
		updatedWrapperResourceModel = BaseJenaServiceClient.getModel(wrapperLocation, repository, rmo);
		updatedResource = updatedWrapperResourceModel.getResource(wrapperLocation);
		
		// ensure wrapped resource still exists
		statement = updatedResource.getProperty(RRMWrapperResource.wrappedResourceURI);
		wrappedResourceURI = statement.getResource().getURI();
		assertNotNull(wrappedResourceURI);

		// binary stream should be different now
		// get the wrapped resource
		rmo = createProjectContextRMO();

		byte[] updatedFileBytesFromWrappedResource = BaseResourceServiceClient.getResource(wrappedResourceURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());

		// length should match the second version
		assertEquals(updatedFileBytes.length, updatedFileBytesFromWrappedResource.length);

		// and the bytes should match too
		for (int i = 0; i < updatedFileBytes.length; i++) {
			assertEquals(updatedFileBytes[i], updatedFileBytesFromWrappedResource[i]);
		}

		// and they shouldn't match the first version
		boolean differs = false;
		for (int i = 0; i < updatedFileBytes.length; i++) {
			if (fileBytes[i] != updatedFileBytesFromWrappedResource[i]) {
				differs = true;
				break;
			}
		}
		assertTrue(differs);
		
		// check wrapped resource revision URI property
		statement = updatedResource.getProperty(RRMWrapperResource.wrappedResourceRevisionURI);
		String wrappedResourceRevisionURI = statement.getResource().getURI();
		assertNotNull(wrappedResourceRevisionURI);
		// The wrapper's revision pointer must equal the Content-Location returned by the multipart
		// update.
		assertEquals(updatedRevision, wrappedResourceRevisionURI);
		
		// get the wrapped resource revision
		rmo = createProjectContextRMO();
		BaseResourceServiceClient.getResource(wrappedResourceRevisionURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
					
		// test for correct mime type
		statement = updatedResource.getProperty(RRMWrapperResource.wrappedResourceMimeType);
		mimeType = statement.getLiteral().getString();
		
		assertEquals(binaryMimeType, mimeType);

		
		
		//--------------------------------------------------------------------------------------
		// perform a GET to the wrappedResourceURI
		
		rmo = createProjectContextRMO();
		BaseResourceServiceClient.getResource(wrappedResourceURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		returnedContentType = (String) rmo.getResponseHeaderAttributes().get("Content-Type");
		// strip the charset
		semiColonPos = returnedContentType.indexOf(";");
		if (semiColonPos != -1)
			returnedContentType = returnedContentType.substring(0, semiColonPos);
		assertEquals(binaryMimeType, returnedContentType);
		
	}

	public void testCopyWrappedResource() throws Exception {
		// folder setup
		String parent = createFolder(null);

		Map<String,String> requestHeaders = new HashMap<String, String>();
		requestHeaders.put("net.galbenia.jfs.owning-context", getProject());
		Map<String,String> parts = new HashMap<String, String>();

		// upload a file
		byte[] fileBytes = getByteArrayFromFile(DEFAULT_EXTERNAL_FILE);
		String binaryMimeType = "image/jpeg";
		
		parts = new HashMap<String, String>();
		parts.put("userMimeType", binaryMimeType);
		parts.put("userName", "image1.jpg");
		String fileFieldName = "image1.jpg";
		requestHeaders = new HashMap<String, String>();
		RestResponse r = makeHttpPostRequestWithAttachement(repository.getWrappedResourceUrl() + "?resourceContext=" + getProject(), parts, requestHeaders, fileFieldName, fileBytes);
			
		//check the response code is created
		assertEquals(201, r.getResponseCode());
		
		String wrapperLocation = (String) r.getResponseHeaders().get("Location");
		
		// the wrapper resource URI is where the request is directed in order to retrieve the wrappedResource
		assertNotNull(wrapperLocation);
		String wrappedResourceURI = WrappedResourceServiceClient.getWrappedResourceURIFromResponse(wrapperLocation, r.getStream());

		trackAndDelete.add(wrappedResourceURI);

		//update the wrapper resource with some OSLC
		String name = "my name " + System.currentTimeMillis();
		TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, getProject());
		updateNewWrapperResourceWithTitle(wrapperLocation, name, typeSystem, getProject());
		
		// create a reference a copy of the wrappedResource
		RestMethodObject rmo = createProjectContextRMO();
		// The existing wrapped resource URI is the source, so the server creates a new wrapper and
		// a new wrapped resource holding a copy of its bytes.
		InputStream is = WrappedResourceServiceClient.createWrappedResourceFromSourceUri(wrappedResourceURI, binaryMimeType, repository, rmo);
		
		assertEquals(201, rmo.getResponseCode());
		
		String copyOfWrapperLocation = (String) rmo.getResponseHeaderAttributes().get("Location");

		assertNotNull(copyOfWrapperLocation);
		String copyOfwrappedResourceURI = WrappedResourceServiceClient.getWrappedResourceURIFromResponse(copyOfWrapperLocation, is);

		trackAndDelete.add(copyOfwrappedResourceURI);

		//update the copy wrapper resource with same oslc
		updateNewWrapperResourceWithTitle(copyOfWrapperLocation, name, typeSystem, getProject());

		//--------------------------------------------------------------------------------------
		// perform a GET to the wrappedResourceURI
		
		rmo = createProjectContextRMO();
		byte[] resource = BaseResourceServiceClient.getResource(wrappedResourceURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		

		//--------------------------------------------------------------------------------------
		// perform a GET to the copyOfwrappedResourceURI and compare it to resource above
		
		rmo = createProjectContextRMO();
		byte[] resourceCopy = BaseResourceServiceClient.getResource(copyOfwrappedResourceURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		// The loop runs over the original's length. Every byte of the original must appear at the
		// same index in the copy.
		for (int i = 0; i < resource.length; i++){
			assertEquals(resource[i], resourceCopy[i]);
		}
	}


	public void testLinkToWrappedResourceCascadeDelete() throws Exception {
		
		Map<String,String> requestHeaders = new HashMap<String, String>();
		requestHeaders.put("net.galbenia.jfs.owning-context", getProject());
		Map<String,String> parts = new HashMap<String, String>();

		// upload an file to wrappedResource
		byte[] fileBytes = getByteArrayFromFile(DEFAULT_EXTERNAL_FILE);
		String binaryMimeType = "image/jpeg";
		
		parts = new HashMap<String, String>();
		parts.put("userMimeType", binaryMimeType);
		parts.put("userName", "image1.jpg");
		String fileFieldName = "image1.jpg";
		requestHeaders = new HashMap<String, String>();
		RestResponse r = makeHttpPostRequestWithAttachement(repository.getWrappedResourceUrl() + "?resourceContext=" + getProject(), parts, requestHeaders, fileFieldName, fileBytes);
			
		//check the response code is created
		assertEquals(201, r.getResponseCode());
		
		String wrapperLocation = (String) r.getResponseHeaders().get("Location");
		
		// the wrapper resource URI is where the request is directed in order to retrieve the wrappedResource
		assertNotNull(wrapperLocation);
		
		// Create links between wrapperLocation and two test link subject and object
		String linkType = getSameAsTypeUrl(RRMType.WellKnownLinkType.Link.getResource().getURI(), getProject());
		// Links are made in both directions, with the wrapper as subject and as object. This
		// checks that the cascade removes links on either side.
		String linkUrlWithWrapperAsSubject = linkFixture.createLink(linkType, wrapperLocation, "http://test_object", "Link where wrapper is subject", getProject()); 
		String linkUrlWithWrapperAsObject = linkFixture.createLink(linkType, "http://test_subject", wrapperLocation, "Link where wrapper is object", getProject());
		
		// Validate links are created
		RestResponse response = getResourceResponse(linkUrlWithWrapperAsSubject);
		assertEquals(200, response.getResponseCode());
		response = getResourceResponse(linkUrlWithWrapperAsObject);
		assertEquals(200, response.getResponseCode());
		
		// Delete wrappedResource to cascade to wrapperResource and links
		
		// get the resource URI
		String wrappedResourceURI = WrappedResourceServiceClient.getWrappedResourceURIFromResponse(wrapperLocation, r.getStream());
		
		// Delete the resource
		response = deleteResourceAndReturnResponse(wrappedResourceURI,repository, getProject(), true);
		assertEquals(200, response.getResponseCode());
		
		// check that links do not exist anymore
		response = getResourceResponse(linkUrlWithWrapperAsSubject, 410);
		response = getResourceResponse(linkUrlWithWrapperAsObject, 410);
	}

	
	/**
	 * The source is fetched from an external host, so this test needs network access to pass.
	 */
	public void testSeedWrapperWithExternalSourceResource_FAILS_WITHOUT_INTERNET_CONNECTION() throws Exception {

		// folder setup
		String parent = createFolder(null);

		Map<String,String> requestHeaders = new HashMap<String, String>();
		requestHeaders.put("net.galbenia.jfs.owning-context", getProject());
		Map<String,String> parts = new HashMap<String, String>();

		String binaryMimeType = "image/jpeg";
		
		RestMethodObject rmo = createProjectContextRMO();
		String sourceUri = "https://galbenia.net/_images/rss-banner-jazz-project.gif"; // fails without internet connection
		InputStream is = WrappedResourceServiceClient.createWrappedResourceFromSourceUri(sourceUri, binaryMimeType, repository, rmo);
		
		assertEquals(201, rmo.getResponseCode());
		
		String copyOfWrapperLocation = (String) rmo.getResponseHeaderAttributes().get("Location");

		assertNotNull(copyOfWrapperLocation);
		String copyOfwrappedResourceURI = WrappedResourceServiceClient.getWrappedResourceURIFromResponse(copyOfWrapperLocation, is);

		trackAndDelete.add(copyOfwrappedResourceURI);

		//update the copy wrapper resource with a title
		TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, getProject());
		updateNewWrapperResourceWithTitle(copyOfWrapperLocation, "Hello", typeSystem, getProject());

		//--------------------------------------------------------------------------------------
		// perform a GET to the source URI
		
		rmo = createProjectContextRMO();
		// The external source is fetched directly as well, so the copy can be compared byte for
		// byte with it.
		byte[] resource = BaseResourceServiceClient.getResource(sourceUri, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		

		//--------------------------------------------------------------------------------------
		// perform a GET to the copyOfwrappedResourceURI and compare it to resource above
		
		rmo = createProjectContextRMO();
		byte[] resourceCopy = BaseResourceServiceClient.getResource(copyOfwrappedResourceURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		for (int i = 0; i < resource.length; i++){
			assertEquals(resource[i], resourceCopy[i]);
		}
	}
	
	public void testCopyWrappedResourceNoContentType() throws Exception {
		// folder setup
		String parent = createFolder(null);

		Map<String,String> requestHeaders = new HashMap<String, String>();
		requestHeaders.put("net.galbenia.jfs.owning-context", getProject());
		Map<String,String> parts = new HashMap<String, String>();

		// upload a file
		byte[] fileBytes = getByteArrayFromFile(DEFAULT_EXTERNAL_FILE);
		String binaryMimeType = "image/jpeg";
		
		parts = new HashMap<String, String>();
		parts.put("userMimeType", binaryMimeType);
		parts.put("userName", "image1.jpg");
		String fileFieldName = "image1.jpg";
		requestHeaders = new HashMap<String, String>();
		RestResponse r = makeHttpPostRequestWithAttachement(repository.getWrappedResourceUrl() + "?resourceContext=" + getProject(), parts, requestHeaders, fileFieldName, fileBytes);
			
		//check the response code is created
		assertEquals(201, r.getResponseCode());
		
		String wrapperLocation = (String) r.getResponseHeaders().get("Location");
		
		// the wrapper resource URI is where the request is directed in order to retrieve the wrappedResource
		assertNotNull(wrapperLocation);
		String wrappedResourceURI = WrappedResourceServiceClient.getWrappedResourceURIFromResponse(wrapperLocation, r.getStream());

		trackAndDelete.add(wrappedResourceURI);

		//update the wrapper resource with some OSLC
		String name = "my name " + System.currentTimeMillis();
		TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, getProject());
		updateNewWrapperResourceWithTitle(wrapperLocation, name, typeSystem, getProject());
		
		// create a reference a copy of the wrappedResource without a content type
		RestMethodObject rmo = createProjectContextRMO();
		// A null content type is passed on purpose. The copy must still be created (201) and its
		// bytes must match the source.
		InputStream is = WrappedResourceServiceClient.createWrappedResourceFromSourceUri(wrappedResourceURI, null , repository, rmo);
		
		assertEquals(201, rmo.getResponseCode());
		
		String copyOfWrapperLocation = (String) rmo.getResponseHeaderAttributes().get("Location");

		assertNotNull(copyOfWrapperLocation);
		String copyOfwrappedResourceURI = WrappedResourceServiceClient.getWrappedResourceURIFromResponse(copyOfWrapperLocation, is);

		trackAndDelete.add(copyOfwrappedResourceURI);

		//update the copy wrapper resource with same oslc
		updateNewWrapperResourceWithTitle(copyOfWrapperLocation, name, typeSystem, getProject());

		//--------------------------------------------------------------------------------------
		// perform a GET to the wrappedResourceURI
		
		rmo = createProjectContextRMO();
		byte[] resource = BaseResourceServiceClient.getResource(wrappedResourceURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		

		//--------------------------------------------------------------------------------------
		// perform a GET to the copyOfwrappedResourceURI and compare it to resource above
		
		rmo = createProjectContextRMO();
		byte[] resourceCopy = BaseResourceServiceClient.getResource(copyOfwrappedResourceURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		for (int i = 0; i < resource.length; i++){
			assertEquals(resource[i], resourceCopy[i]);
		}
	}

	
	
	public void testSecurity_validateSeedWrapperWithImproperSource() throws Exception {

		
		Map<String,String> requestHeaders = new HashMap<String, String>();
		requestHeaders.put("net.galbenia.jfs.owning-context", getProject());
		Map<String,String> parts = new HashMap<String, String>();

		String binaryMimeType = "image/jpeg";

		RestMethodObject rmo = createProjectContextRMO();
		// Each source below must be rejected with 400. The cases are a relative path climbing
		// upward, an absolute server path, a URL climbing out of the wrapped resources service,
		// and a file-scheme URL.
		String sourceUri = "../../../secretRecords.txt"; // bad source URI in attempt to access another file this is NOT allowed
		InputStream is = WrappedResourceServiceClient.createWrappedResourceFromSourceUri(sourceUri, binaryMimeType, repository, rmo);
		
		assertEquals(400, rmo.getResponseCode());
		
		// another example this time using absolute path pointing to the repo service
		rmo = createProjectContextRMO();
		sourceUri = "/resources/RRC1"; // bad source URI in attempt to access repository services
		is = WrappedResourceServiceClient.createWrappedResourceFromSourceUri(sourceUri, binaryMimeType, repository, rmo);
		
		assertEquals(400, rmo.getResponseCode());
		
		
		// another example this time using a path climbing out of the wrapped resources service
		rmo = createProjectContextRMO();
		sourceUri = "https://localhost:9444/rdm/wrappedResources/../../../../../secretRecords.xml"; // bad source URI in attempt to access repository services
		is = WrappedResourceServiceClient.createWrappedResourceFromSourceUri(sourceUri, binaryMimeType, repository, rmo);
		
		assertEquals(400, rmo.getResponseCode());
		
		// absolute path on local system
		rmo = createProjectContextRMO();
		sourceUri = "file://c:/documents/secretRecords.xml"; // bad source URI in attempt to access a local file
		is = WrappedResourceServiceClient.createWrappedResourceFromSourceUri(sourceUri, binaryMimeType, repository, rmo);
		
		assertEquals(400, rmo.getResponseCode());
		
		
	}



 
	/**
	 * Creates a wrapper in folder w externalFile, test will check response code same as normal creation.
	 */
	@AcceptanceTest
	public void testCreateWrappedResourceInFolder() throws Exception {
	
		//	folder setup
		String folderUrl = createFolder(null);
		String projectArea = getProject();
		
		// get example image bytes
		byte[] externalFileBytes = getByteArrayFromFile(DEFAULT_EXTERNAL_FILE); 
				
		RestMethodObject rmo = createProjectContextRMO();
				
		// create the wrapper resource
		String binarycontentType = DEFAULT_EXTERNAL_CONTENT_TYPE;
		String typeUrl = RequirementServiceTest.getPredefinedRequirementTypeUrl(projectArea);
		InputStream is = WrappedResourceServiceClient.createWrappedResourceInFolder(externalFileBytes, binarycontentType, repository, folderUrl, projectArea, typeUrl, rmo);
				
		String wrapperLocation = (String) rmo.getResponseHeaderAttributes().get("Location");
		assertEquals(201, rmo.getResponseCode());
		assertNotNull(wrapperLocation);
		assertTrue(wrapperLocation.contains(repository.getResourcesUrl()));

		// Create a Model with the semantic data about the wrapper resource
		Model wrapperResourceModel = RRMWrapperResource.initialiseRRMModel();
		BaseJenaServiceClient.readStreamIntoModel(wrapperLocation, wrapperResourceModel, is);
		
		//test that the correct projectArea is set
		String processArea1 = wrapperResourceModel.getResource(wrapperLocation).getProperty(RRMOperation.processArea).getResource().getURI();
		// The wrapper must be owned by the project named in the create call.
		assertTrue(processArea1.equals(projectArea));
				
		RRMRequirements.getUpdateWriter(wrapperResourceModel).write(wrapperResourceModel, System.out, null);

		Resource res = wrapperResourceModel.getResource(wrapperLocation);

		// retrieve the wrapped resource URI
		Statement statement = res.getProperty(RRMWrapperResource.wrappedResourceURI);
		String wrappedResourceURI = statement.getResource().getURI();
		assertNotNull(wrappedResourceURI);
		trackAndDelete.add(wrappedResourceURI);
		
		// test that there is a wrapped resource is linked to from the wrapper resource
		
		rmo = createProjectContextRMO();
		BaseResourceServiceClient.getResource(wrappedResourceURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		String wrappedRevision = (String) rmo.getResponseHeaderAttributes().get("Content-Location");

		// rettrieve the wrapped resource version information from the rm:wrappedResourceRevision property
		statement = res.getProperty(RRMWrapperResource.wrappedResourceRevisionURI);
		String wrappedResourceRevisionURI = statement.getResource().getURI();
		assertNotNull(wrappedResourceRevisionURI);
		
		//check that the revision we got above matches the revision in the rm:wrappedResourceRevision property
		assertEquals(wrappedRevision, wrappedResourceRevisionURI);	
		
		rmo = createProjectContextRMO();
		BaseResourceServiceClient.getResource(wrappedResourceRevisionURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		
		//	retrieve the mimeType information from the rm:wrappedResourceMimeType
		statement = res.getProperty(RRMWrapperResource.wrappedResourceMimeType);
		String mimeType = statement.getLiteral().getString();
		assertEquals(binarycontentType, mimeType);
		
	}
	
	
	
	
	/**
	 * Creates a wrapper in folder w externalFile, test will check response code same as normal creation.
	 */
	@AcceptanceTest
	public void testCreateWrappedResourceInFolderWithAllParams() throws Exception {
	
		//	folder setup
		String folderUrl = createFolder(null);
		String projectArea = getProject();
		
		// get example image bytes
		byte[] externalFileBytes = getByteArrayFromFile(DEFAULT_EXTERNAL_FILE); 
				
		RestMethodObject rmo = createProjectContextRMO();
				
		// create the wrapper resource
		String binarycontentType = DEFAULT_EXTERNAL_CONTENT_TYPE;
		String OfType = RequirementServiceTest.getPredefinedRequirementTypeUrl(projectArea);
		// No project argument is passed to this variant. The process area asserted below must
		// still equal the project, so it has to come from the request context set on rmo.
		InputStream is = WrappedResourceServiceClient.createWrappedResourceInFolderWithAllParams(externalFileBytes, binarycontentType, repository, folderUrl, rmo, OfType);
				
		String wrapperLocation = (String) rmo.getResponseHeaderAttributes().get("Location");
		String contentLocation = (String) rmo.getResponseHeaderAttributes().get("Content-Location");

		assertEquals(201, rmo.getResponseCode());
		assertNotNull(wrapperLocation);
		assertTrue(wrapperLocation.contains(repository.getResourcesUrl()));

		// Create a Model with the semantic data about the wrapper resource
		Model wrapperResourceModel = RRMWrapperResource.initialiseRRMModel();
		BaseJenaServiceClient.readStreamIntoModel(wrapperLocation, wrapperResourceModel, is);
		
		//test that the correct projectArea is set
		String processArea1 = wrapperResourceModel.getResource(wrapperLocation).getProperty(RRMOperation.processArea).getResource().getURI();
		assertTrue(processArea1.equals(projectArea));
				
		RRMRequirements.getUpdateWriter(wrapperResourceModel).write(wrapperResourceModel, System.out, null);

		Resource res = wrapperResourceModel.getResource(wrapperLocation);

		// retrieve the wrapped resource URI
		Statement statement = res.getProperty(RRMWrapperResource.wrappedResourceURI);
		String wrappedResourceURI = statement.getResource().getURI();
		assertNotNull(wrappedResourceURI);
		trackAndDelete.add(wrappedResourceURI);
		
		// test that there is a wrapped resource is linked to from the wrapper resource
		
		rmo = createProjectContextRMO();
		BaseResourceServiceClient.getResource(wrappedResourceURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		String wrappedRevision = (String) rmo.getResponseHeaderAttributes().get("Content-Location");

		// rettrieve the wrapped resource version information from the rm:wrappedResourceRevision property
		statement = res.getProperty(RRMWrapperResource.wrappedResourceRevisionURI);
		String wrappedResourceRevisionURI = statement.getResource().getURI();
		assertNotNull(wrappedResourceRevisionURI);
		
		//check that the revision we got above matches the revision in the rm:wrappedResourceRevision property
		assertEquals(wrappedRevision, wrappedResourceRevisionURI);	
		
		rmo = createProjectContextRMO();
		BaseResourceServiceClient.getResource(wrappedResourceRevisionURI, repository, rmo);
		assertEquals(200, rmo.getResponseCode());
		
		//	retrieve the mimeType information from the rm:wrappedResourceMimeType
		statement = res.getProperty(RRMWrapperResource.wrappedResourceMimeType);
		String mimeType = statement.getLiteral().getString();
		assertEquals(binarycontentType, mimeType);
		
	}

	
	/**
	 * Creates a wrapper in folder with a type whose attributes have default values and checks the defaults are set.
	 */
	@AcceptanceTest
	public void testCreateWrappedResourceWithDefaultValueAttribute() throws Exception {

		// folder setup
		String folderUrl = createFolder(null);

		// get example image bytes
		byte[] externalFileBytes = getByteArrayFromFile(DEFAULT_EXTERNAL_FILE);

		RestMethodObject rmo = createProjectContextRMO();

		// upload your binary content
		String binaryContentType = DEFAULT_EXTERNAL_CONTENT_TYPE;
		TypeServiceTest typeService = new TypeServiceTest();

		// create attribute definition of primitive type with default value
		String defaultAttributeStringValue = "DefaultValue";
		List<AttributeDefinition.DefaultValue> values = new ArrayList<AttributeDefinition.DefaultValue>();
		values.add(new AttributeDefinition.DefaultValue(defaultAttributeStringValue, XSDDatatype.XSDstring));
		String attributeDefinitionString = typeService.createAttributeDefinition(typeService.createPrimitiveType(XSD.xstring), true, false, values); //$NON-NLS-1$

		// create attribute definition of enumeration type with default value
		values = new ArrayList<AttributeDefinition.DefaultValue>();
		String enumTypeUri = typeService.createEnumType(XSD.xint, rmo);
		Model enumTypeModel = BaseJenaServiceClient.getModel(enumTypeUri, repository, rmo);
		// RDF.li(1) and RDF.li(2) select the first and second members of the enumeration. If a
		// property has several objects, the loop keeps the last one.
		NodeIterator iter = enumTypeModel.listObjectsOfProperty(RDF.li(1));
		String enumEntry1 = null;
		while (iter.hasNext()) {
			enumEntry1 = iter.next().asResource().getURI();
		}
		iter = enumTypeModel.listObjectsOfProperty(RDF.li(2));
		String enumEntry2 = null;
		while (iter.hasNext()) {
			enumEntry2 = iter.next().asResource().getURI();
		}
		// Two defaults are given for one enumeration attribute. The wrapper must then hold two
		// separate hasAttrVal entries for it, one per enum entry.
		values.add(new AttributeDefinition.DefaultValue(enumEntry1, true));
		values.add(new AttributeDefinition.DefaultValue(enumEntry2, true));
		String attributeDefinitionEnum = typeService.createAttributeDefinition(enumTypeUri, true, true, values); //$NON-NLS-1$

		String OfType = typeService.createObjectType(rmo, new String[] { attributeDefinitionString, attributeDefinitionEnum });
		InputStream is = WrappedResourceServiceClient.createWrappedResourceInFolderWithAllParams(externalFileBytes, binaryContentType, repository, folderUrl, rmo,
				OfType);

		String wrapperLocation = (String) rmo.getResponseHeaderAttributes().get("Location");

		assertEquals(201, rmo.getResponseCode());
		assertNotNull(wrapperLocation);
		assertTrue(wrapperLocation.contains(repository.getResourcesUrl()));

		// Create a Model with the semantic data about the wrapper resource
		Model wrapperResourceModel = RRMWrapperResource.initialiseRRMModel();
		BaseJenaServiceClient.readStreamIntoModel(wrapperLocation, wrapperResourceModel, is);

		// hasAttributeWithDefaultEnumValue is set on any matching enum entry. The numbered flags
		// record which of the two defaults were found.
		boolean hasAttributeWithDefaultStringValue = false;
		boolean hasAttributeWithDefaultEnumValue = false;
		boolean hasAttributeWithDefaultEnumValue1 = false;
		boolean hasAttributeWithDefaultEnumValue2 = false;

		// Each hasAttrVal is a node whose hasAttrDef names the attribute definition and whose
		// RDF.value holds the value.
		StmtIterator wrapperResourceStatements = wrapperResourceModel.getResource(wrapperLocation).listProperties(RRMType.hasAttrVal);
		while (wrapperResourceStatements.hasNext()) {
			Statement hasAttrValStatement = wrapperResourceStatements.nextStatement();
			// check for default value for the attribute of primitive type
			if (attributeDefinitionString
					.equals(hasAttrValStatement.getResource().getProperty(RRMType.hasAttrDef).getResource().getURI())) {
				hasAttributeWithDefaultStringValue = true;
				String wrapperResourceDefaultAttributeValue = RDFUtil.getValue(hasAttrValStatement.getResource(), RDF.value);
				assertNotNull("Default value is not set for attribute \"" + attributeDefinitionString + "\" for wrapper resource \"" + wrapperLocation + "\"",
						wrapperResourceDefaultAttributeValue);
				assertEquals("Default value is incorrect for attribute \"" + attributeDefinitionString + "\" for wrapper resource \"" + wrapperLocation + "\"",
						defaultAttributeStringValue, wrapperResourceDefaultAttributeValue);
			} else if (attributeDefinitionEnum.equals(hasAttrValStatement.getResource().getProperty(RRMType.hasAttrDef).getResource().getURI())) {
				hasAttributeWithDefaultEnumValue = true;
				String wrapperResourceDefaultAttributeValue = RDFUtil.getValue(hasAttrValStatement.getResource(), RDF.value);
				// check that enumeration list contains the enumeration value
				assertNotNull("Default value is not set for attribute \"" + attributeDefinitionEnum + "\" for wrapper resource \"" + wrapperLocation + "\"",
						wrapperResourceDefaultAttributeValue);
				// A default value that is neither enum entry fails at once. Otherwise the flag for
				// whichever entry it matched is set.
				if (!wrapperResourceDefaultAttributeValue.equals(enumEntry1) && !wrapperResourceDefaultAttributeValue.equals(enumEntry2)) {
					fail("Default value is incorrect for attribute \"" + attributeDefinitionEnum + "\" for wrapper resource \"" + wrapperLocation + "\", "
							+ "it should either be \"" + enumEntry1 + "\" or \"" + enumEntry2 + "\"");
				} else {
					// check if default is set to multiple values
					if (wrapperResourceDefaultAttributeValue.equals(enumEntry1)) {
						hasAttributeWithDefaultEnumValue1 = true;
					} else if (wrapperResourceDefaultAttributeValue.equals(enumEntry2)) {
						hasAttributeWithDefaultEnumValue2 = true;
					}
				}
			}
			// check the if the attributes are already found 
			if (hasAttributeWithDefaultStringValue && hasAttributeWithDefaultEnumValue1 && hasAttributeWithDefaultEnumValue2) {
				break;
			}
		}

		assertTrue(
				"Missing attribute \"" + attributeDefinitionString + "\" for wrapper resource \"" + wrapperLocation + "\"", hasAttributeWithDefaultStringValue);
		assertTrue("Missing attribute \"" + attributeDefinitionEnum + "\" for wrapper resource \"" + wrapperLocation + "\"", hasAttributeWithDefaultEnumValue);
		assertTrue("Missing default value \"" + enumEntry1 + "\" for attribute \"" + attributeDefinitionEnum + "\" for wrapper resource \"" + wrapperLocation
				+ "\"", hasAttributeWithDefaultEnumValue1);
		assertTrue("Missing default value \"" + enumEntry2 + "\" for attribute \"" + attributeDefinitionEnum + "\" for wrapper resource \"" + wrapperLocation
				+ "\"", hasAttributeWithDefaultEnumValue2);

		RRMRequirements.getUpdateWriter(wrapperResourceModel).write(wrapperResourceModel, System.out, null);

		Resource res = wrapperResourceModel.getResource(wrapperLocation);

		// retrieve the wrapped resource URI
		Statement statement = res.getProperty(RRMWrapperResource.wrappedResourceURI);
		String wrappedResourceURI = statement.getResource().getURI();
		assertNotNull(wrappedResourceURI);
		trackAndDelete.add(wrappedResourceURI);
		
	}
	
	/**
	 * Serializes a JENA Model into a String
	 *
	 * @param rrmModel
	 *            the Jena model
	 * @return the string representation of the model
	 */
	public static String serializeModelToString(Model rrmModel) {

		// Written as RDF/XML-ABBREV and decoded as UTF-8. Every Java platform supports UTF-8, so
		// the method returns null only if that decoding throws.
		ByteArrayOutputStream newModelContent = new ByteArrayOutputStream();
		rrmModel.write(newModelContent, RDF_XML_ABBREV);
		byte[] newModelBytes = newModelContent.toByteArray();
		String newModelContentString = null;
		try {
			newModelContentString = new String(newModelBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// It should not happen.
			e.printStackTrace();
		}
		return newModelContentString;
	}

	
}
