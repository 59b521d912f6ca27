/*
 * Runs a CSV import and export round trip against a live repository as an HTTP client. The import
 * tests upload '@'-delimited CSV as a multipart attachment and read the Location of the stored
 * data set from the reply. They then post a second form naming that data set to run the import,
 * and fetch each created artifact as RDF to check its attribute values. getExportedViewBytes
 * builds a grid view over a new object type, stores it through postView, reads it back and posts
 * it to the export endpoint, returning the CSV bytes. Type names carry a millisecond timestamp
 * prefix so repeated runs in one project create distinct types.
 */
package com.ibm.rdm.client.api.tests.importer;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.ViewServiceClient;
import com.ibm.rdm.client.api.tests.TypeServiceTest;
import com.ibm.rdm.client.api.tests.util.ProjectTypeSystemBuilder;
import com.ibm.rdm.client.api.tests.util.TestProjectTypeSystem;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.types.AttributeDefinition;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.common.views.GridViewState;
import com.ibm.rdm.fronting.server.rrs.importer.csv.CsvStreamParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * repository, client, importUrl and trackAndDelete are inherited from ImporterTestBase, and every
 * test reuses the project returned by getProject().
 */
public class ExportServiceTest extends ImporterTestBase {
	
	/**
	 * Imports three identical rows whose columns hold user, date-time, date and time attribute
	 * values, and expects three created artifacts with twelve attribute values each.
	 */
	public void testUsersAndDate() throws Exception
	{
		
		String folderLocation = createFolder(null);
		// The timestamp prefix keeps these type names distinct from types created by earlier runs
		// in the same project.
		String seedString = System.currentTimeMillis() + "-";
		String objectTypeName = seedString + "CsvTestObjectType";
		String userTypeName = seedString + "UserType";
		String dateTimeTypeName = seedString + "DateTimeType";
		String dateTypeName = seedString + "DateType";
		String timeTypeName = seedString + "TimeType";
		// The CSV user column holds this display name rather than a URL, so the import must
		// resolve the name back to the current user.
		String userName = getUserDisplayNameForJFSUserUrl(repository, repository.getUserUrl());
		TypeServiceTest typeServiceTest = new TypeServiceTest();
		
		RestMethodObject restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(getProject());
		// The user attribute definition defaults to the current user's URL, the same user whose
		// display name fills the user column.
		String userType = typeServiceTest.createAttributeDefinitionUserType(userTypeName,restMethodObject, 
				new AttributeDefinition.DefaultValue(getCurrentJFSUserUrl(),null));
		
		// Each well-known type is looked up in the project's own type system, so the new attribute
		// definitions are bound to project-scoped base types.
		TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, getProject());
		Resource dateTimeResource = typeSystem.getWellKnownType(RRMType.WellKnownAttributeType.DateTime);
		String dateTimeType = typeServiceTest.createAttributeDefinition(dateTimeTypeName, dateTimeResource.getURI(), true, false,null,restMethodObject); 
		
		Resource dateResource = typeSystem.getWellKnownType(RRMType.WellKnownAttributeType.Date);
		String dateType = typeServiceTest.createAttributeDefinition(dateTypeName, dateResource.getURI(), true, false,null,restMethodObject);
		
		Resource typeResource = typeSystem.getWellKnownType(RRMType.WellKnownAttributeType.Time);
		String timeType = typeServiceTest.createAttributeDefinition(timeTypeName, typeResource.getURI(), true, false,null,restMethodObject); 
		
		// The object type bundles the four new attribute definitions, and each CSV row names it in
		// the Artifact Type column.
		typeServiceTest.createObjectType(objectTypeName, restMethodObject, null, 
				new String[]{userType,dateTimeType,dateType,timeType});
		
		Map<String,String> requestHeaderAttributes = newRequestHeaderAttributes();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context",  getProject()); 
		
		Map<String,String> keyValuePairs = new HashMap<String,String>();
		keyValuePairs.put("folderLocationUrl", folderLocation);
		// The delimiter is '@' rather than a comma, so values such as "November 30, 2010 ..." need
		// no quoting.
		keyValuePairs.put("delimiter", "@");
		keyValuePairs.put("importFormat",HttpContentTypes.TextCsv.getMimeType());
		String dateTimeString = "November 30, 2010 2:55:14 PM EST"; 
		String dateString = "2012-12-12";
		String timeString = "3:09:33 PM EST";
		String attachmentName = "dataStream"; 
		// Header cells for the custom columns are the attribute type names, and each of the three
		// rows supplies one value per header cell, eight in all.
		String headerLine = new String("Identifier@Primary Text@Artifact Type@StringColumn0@"+timeTypeName+"@"+dateTimeTypeName+"@"+dateTypeName+"@"+userTypeName+"\r\n");
		byte[] data = (headerLine+
				"23423@some format@"+objectTypeName+"@string0@"+timeString+"@"+dateTimeString+"@"+dateString+"@"+ userName + "\r\n"+
				"23423@some format@"+objectTypeName+"@string0@"+timeString+"@"+dateTimeString+"@"+dateString+"@"+ userName + "\r\n"+
				"23423@some format@"+objectTypeName+"@string0@"+timeString+"@"+dateTimeString+"@"+dateString+"@"+ userName + "\r\n").getBytes();
		System.out.println(new String(data));
	
		RestResponse restResponse
		= makeHttpPostRequestWithAttachement(importUrl, keyValuePairs, requestHeaderAttributes, attachmentName, data );
		// This first post only stores the uploaded CSV. The Location header of its reply names the
		// stored data set and is required by the second post.
		assertEquals(200, restResponse.getResponseCode());
		String location = getLocation(restResponse);
		
		// Import: 
		Map<String,String> keyValuePairs1 = new HashMap<String,String>();
		keyValuePairs1.put("importedDataSet", location);
		keyValuePairs1.put("importFormat",HttpContentTypes.TextCsv.getMimeType());
		
		// Posting importedDataSet instead of an attachment makes the server run the import on the
		// stored data set.
		RestResponse importResponse= client.performFormPost(repository, importUrl, keyValuePairs1,requestHeaderAttributes);
		
		
		assertEquals(200, importResponse.getResponseCode());
		
		// validate the attributes of the created artifacts
		
		String projectScopedCreatorUrl = typeSystem.getWellKnownType(RRMType.getDcTermsUrlFor(DC.creator)).getURI();
		String projectScopedCreatedUrl = typeSystem.getWellKnownType(RRMType.getDcTermsUrlFor(DCTerms.created)).getURI();
		String projectScopedContributorUrl = typeSystem.getWellKnownType(RRMType.getDcTermsUrlFor(DC.contributor)).getURI();
		String projectScopedModifiedUrl = typeSystem.getWellKnownType(RRMType.getDcTermsUrlFor(DCTerms.modified)).getURI();
		String projectScopedIdentifierStringUrl = typeSystem.getWellKnownType(RRMType.getDcTermsUrlFor(DC.identifier)).getURI();
		String projectScopedPrimaryTextUrl = typeSystem.getWellKnownType(RRMType.WellKnownAttributeDefinition.PrimaryText).getURI();
			
		// There shall be 3 artifact creations.
			
		Document document = XMLUtil.parse(importResponse.getStream(),false);
		// The reply is walked by position: the second child node of the document's first node
		// holds one element per action, and only elements named "create" are counted.
		NodeList nodes = document.getChildNodes().item(0).getChildNodes().item(1).getChildNodes();
		
		int actionCount = 0;
		for (int i = 0; i < nodes.getLength(); i ++){
			if ("create".equals(nodes.item(i).getNodeName())){
				String resourceUrl = nodes.item(i).getAttributes().getNamedItem("uri").getNodeValue();
				RestResponse resourceResponse = null;
				restMethodObject.setResourceContext(getProject());
				// This local client shadows the inherited field of the same name for the body of
				// the if-block.
				RRCRestClient client = new RRCRestClient();
				resourceResponse = client.performGet(repository, resourceUrl, requestHeaderAttributes);
				Model requirement = RRMModel.initialiseRRMModel();
				// Every attribute value is a node carrying hasAttrDef, which points to its
				// definition, and RDF.value, which holds the value itself.
				requirement.read(resourceResponse.getStream(),"RDF/XML-ABBREV");
				ResIterator resIteraor = requirement.listResourcesWithProperty(RRMType.hasAttrDef);
				Map<String, Statement> valueStatements = new HashMap<String, Statement>();
				Map<String, Resource> typeStatements = new HashMap<String, Resource>();
				while (resIteraor.hasNext()){
					Resource resource = resIteraor.next();
					Statement statement = resource.getProperty(RRMType.hasAttrDef);
					String uri = statement.getObject().asResource().getURI();
					// The maps are keyed by attribute definition URI, so a second value for the
					// same definition would silently overwrite the first; this assertion fails
					// instead.
					assertFalse(valueStatements.keySet().contains(uri));
					valueStatements.put(uri,resource.getProperty(RDF.value));
					typeStatements.put(uri,statement.getObject().asResource());
				}
				assertTrue(valueStatements.keySet().contains(projectScopedCreatorUrl));
				assertTrue(valueStatements.keySet().contains(projectScopedCreatedUrl));
				assertTrue(valueStatements.keySet().contains(projectScopedContributorUrl));
				assertTrue(valueStatements.keySet().contains(projectScopedModifiedUrl));
				assertTrue(valueStatements.keySet().contains(projectScopedIdentifierStringUrl));
				assertTrue(valueStatements.keySet().contains(projectScopedPrimaryTextUrl));
				// Twelve counts every attribute value on the artifact: the six well-known ones
				// checked above plus six more.
				assertEquals(12,valueStatements.size());
				actionCount++;
			}
		}
		// Three data rows must yield exactly three create elements; any other element names in the
		// reply are ignored.
		assertEquals(3,actionCount);
	}
	
	// Exports an empty view, appends three artifact rows to the export and imports the result.
	public void testExportThenImport()  throws Exception
	{
		String folderLocation = createFolder(null);
		String seedString = System.currentTimeMillis() + "-";
		String objectTypeName = seedString + "CsvTestObjectType";
		TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, getProject());
		// The new object type has no artifacts, so these bytes are expected to hold only the
		// exported header line.
		byte[] bytes = getExportedViewBytes(objectTypeName);
	
		Map<String,String> requestHeaderAttributes = newRequestHeaderAttributes();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context",  getProject()); 
		
		Map<String,String> keyValuePairs = new HashMap<String,String>();
		keyValuePairs.put("folderLocationUrl", folderLocation);
		keyValuePairs.put("delimiter", "@");
		keyValuePairs.put("importFormat",HttpContentTypes.TextCsv.getMimeType());
		String attachmentName = "dataStream"; 
		String data = new String(bytes);
		data.contains("\r\n");
		
		// Each appended row carries eight '@'-separated fields, matching the eight header columns
		// that testExportViewWithZeroArtifacts asserts for such an export.
		byte[] data2 = (data+
			"string0@string1@string2@string3@string4@23423@some format@"+objectTypeName+"\r\n"+
				"string0@string1@string2@string3@string4@23423@some format@"+objectTypeName+"\r\n"+
				"string0@string1@string2@string3@string4@23423@some format@"+objectTypeName+"\r\n").getBytes();
		System.out.println(new String(data2));
		RestResponse restResponse = makeHttpPostRequestWithAttachement(importUrl, keyValuePairs, requestHeaderAttributes, attachmentName, data2 );
		assertEquals(200, restResponse.getResponseCode());
		String location = getLocation(restResponse);
		
		// Import: 
		Map<String,String> keyValuePairs1 = new HashMap<String,String>();
		keyValuePairs1.put("importedDataSet", location);
		keyValuePairs1.put("importFormat",HttpContentTypes.TextCsv.getMimeType());
		
		RestResponse importResponse= client.performFormPost(repository, importUrl, keyValuePairs1,requestHeaderAttributes);
		
		
		// On failure the status text and whole body are printed first. The "\\A" delimiter makes
		// the Scanner return the entire stream as one token.
		if (200 != importResponse.getResponseCode()){
			System.err.println(importResponse.getStatusText());
			System.err.println(new Scanner(importResponse.getStream()).useDelimiter("\\A").next());
		}
		assertEquals(200, importResponse.getResponseCode());
		
		String projectScopedCreatorUrl = typeSystem.getWellKnownType(RRMType.getDcTermsUrlFor(DC.creator)).getURI();
		String projectScopedCreatedUrl = typeSystem.getWellKnownType(RRMType.getDcTermsUrlFor(DCTerms.created)).getURI();
		String projectScopedContributorUrl = typeSystem.getWellKnownType(RRMType.getDcTermsUrlFor(DC.contributor)).getURI();
		String projectScopedModifiedUrl = typeSystem.getWellKnownType(RRMType.getDcTermsUrlFor(DCTerms.modified)).getURI();
		String projectScopedIdentifierStringUrl = typeSystem.getWellKnownType(RRMType.getDcTermsUrlFor(DC.identifier)).getURI();
		String projectScopedPrimaryTextUrl = typeSystem.getWellKnownType(RRMType.WellKnownAttributeDefinition.PrimaryText).getURI();
			
		// There shall be 3 artifact creations.
			
		Document document = XMLUtil.parse(importResponse.getStream(),false);
		// Same positional walk of the import reply as in testUsersAndDate.
		NodeList nodes = document.getChildNodes().item(0).getChildNodes().item(1).getChildNodes();
		
		int actionCount = 0;
		for (int i = 0; i < nodes.getLength(); i ++){
			if ("create".equals(nodes.item(i).getNodeName())){
				String resourceUrl = nodes.item(i).getAttributes().getNamedItem("uri").getNodeValue();
				RestResponse resourceResponse = null;
				RestMethodObject restMethodObject = new RestMethodObject();
				restMethodObject.setResourceContext(getProject());
				RRCRestClient client = new RRCRestClient();
				resourceResponse = client.performGet(repository, resourceUrl, requestHeaderAttributes);
				Model requirement = RRMModel.initialiseRRMModel();
				requirement.read(resourceResponse.getStream(),"RDF/XML-ABBREV");
				ResIterator resIteraor = requirement.listResourcesWithProperty(RRMType.hasAttrDef);
				Map<String, Statement> valueStatements = new HashMap<String, Statement>();
				Map<String, Resource> typeStatements = new HashMap<String, Resource>();
				while (resIteraor.hasNext()){
					Resource resource = resIteraor.next();
					Statement statement = resource.getProperty(RRMType.hasAttrDef);
					String uri = statement.getObject().asResource().getURI();
					assertFalse(valueStatements.keySet().contains(uri));
					valueStatements.put(uri,resource.getProperty(RDF.value));
					typeStatements.put(uri,statement.getObject().asResource());
				}
				assertTrue(valueStatements.keySet().contains(projectScopedCreatorUrl));
				assertTrue(valueStatements.keySet().contains(projectScopedCreatedUrl));
				assertTrue(valueStatements.keySet().contains(projectScopedContributorUrl));
				assertTrue(valueStatements.keySet().contains(projectScopedModifiedUrl));
				assertTrue(valueStatements.keySet().contains(projectScopedIdentifierStringUrl));
				assertTrue(valueStatements.keySet().contains(projectScopedPrimaryTextUrl));
				// Unlike testUsersAndDate, the total number of attribute values is not checked
				// here, only that the six well-known ones are present.
				actionCount++;
			}
		}
		assertEquals(3,actionCount);
	}
	
	/**
	 * Exports a view over an object type that has no artifacts and checks that the CSV holds only
	 * a header.
	 */
	public void testExportViewWithZeroArtifacts() throws Exception
	{	
		String seedString = System.currentTimeMillis() + "-";
		String objectTypeName = seedString + "CsvTestObjectType";
		byte[] bytes = getExportedViewBytes(objectTypeName);
		// The parser splits on '@', the delimiter requested in getExportedViewBytes, with '"' as
		// the quote character.
		CsvStreamParser csvStreamParser = new CsvStreamParser(new ByteArrayInputStream(bytes),CharSet.Utf8,'@','"');
		CsvStreamParser.Record headerRecord = csvStreamParser.nextRecord();
		CsvStreamParser.Record record =  csvStreamParser.nextRecord();
		
		int count = 0;
		// count ends equal to the number of data records after the header. If the second read
		// returns null the loop never runs and count stays 0; with one data row it runs once and
		// the next read returns null.
		while (record != null){
			record = csvStreamParser.nextRecord();
			count++;
		}
		
		// no artifacts, so only the header record with 8 columns is expected
		assertEquals(8,headerRecord.size());
		assertEquals(0,count);
		
	}
	
	
	/**
	 * Creates an object type named objectTypeName and defines a grid view that selects its
	 * artifacts. Stores the view, then exports it as '@'-delimited CSV and returns the raw
	 * response bytes after checking the content type.
	 */
	private byte[] getExportedViewBytes(String objectTypeName) throws Exception
	{
		GridViewState state = new GridViewState();
		state.getParams();
		TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, getProject());
		// The type is built from ImportServiceTest.SIMPLE_TYPESYSTEM, and its attributes become
		// the view's leading columns.
		String objectTypeUrl = createSimpleObjectType(
				typeSystem, 
				objectTypeName,
				ImportServiceTest.SIMPLE_TYPESYSTEM, 
				"zu");
		RestResponse restResponse = client.performGet(repository, objectTypeUrl, new HashMap<String,String>());
		Model rrmModel = RRMModel.initialiseRRMModel();
		rrmModel.read(restResponse.getStream(),objectTypeUrl);
		rrmModel.getWriter().write(rrmModel, System.out, "RDF/XML-ABBREV");
		// Each hasAttribute value becomes one column with width "50" and type "a". The three lists
		// are added to together, so index i in each describes the same column.
		ResIterator resIterator = rrmModel.listResourcesWithProperty(RRMType.hasAttribute);
		List<String> columnUris = new ArrayList<String>();
		List<String> columnWidths = new ArrayList<String>();
		List<String> columnTypes = new ArrayList<String>();
		while (resIterator.hasNext()){
			Resource hasAttributeResource = resIterator.next();
			StmtIterator stmtIterator = hasAttributeResource.listProperties(RRMType.hasAttribute);
			while (stmtIterator.hasNext()){
				Statement hasPropertyStatement = stmtIterator.next();
				columnUris.add(((Resource) hasPropertyStatement.getObject()).getURI());
				columnWidths.add("50");
				columnTypes.add("a");
			}	
		}
		// The three well-known columns come after the type's own attributes in the view.
		columnUris.add(RRMType.WellKnownAttributeDefinition.PrimaryText.getResource().getURI());
		columnWidths.add("50");
		columnTypes.add("s");
		columnUris.add(RRMType.WellKnownAttributeDefinition.Identifier.getResource().getURI());
		columnWidths.add("50");
		columnTypes.add("s");
		columnUris.add(RRMType.WellKnownAttributeDefinition.ArtifactFormat.getResource().getURI());
		columnWidths.add("50");
		columnTypes.add("s");
		// Selects every artifact of the new type, ascending by Identifier; since none exist yet,
		// the export yields a header only.
		String rqlQuery = "select R1\n"
					 +	"where\n"
					 + "R1 is <"+objectTypeUrl+">\n"
					 + "order by R1.<"+RRMType.WellKnownAttributeDefinition.Identifier.getResource().getURI()+"> asc\n";
		// Construct view:
		
		GridView view = ImporterTestBase.buildGridView(state,rqlQuery,null);
		
		view.setClientData(
							columnUris.toArray(new String[0]),
						    columnTypes.toArray(new String[0]),
						    columnWidths.toArray(new String[0]));
		
		// The view is stored first so that it can be read back in the server's own RDF/XML form,
		// which then becomes the export's view definition.
		String viewContentUri = postView(HttpContentTypes.RdfXml.getMimeType(),view.toRdfXml());
		RestMethodObject restMethodObject = new RestMethodObject();
		restMethodObject.getRequestHeaderAttributes().put("DoorsRP-Request-Type","private");	 
		restMethodObject.setResourceContext(getProject());
		
		// GetView of posted view
		RestResponse response = ViewServiceClient.get(repository, restMethodObject, HttpContentTypes.RdfXml.getMimeType(), viewContentUri);
		InputStream stream = response.getStream();
		byte[] body = (byte[]) null;
		if (stream == null)
			body = (byte[]) null;
		else
			body = StreamUtil.toBytes(stream);

		
		String viewContent = new String(body);
		
		System.out.println();
		
		// The export URL is the repository URL with "export" appended directly, with no separator
		// added.
		String url = new StringBuilder(String.valueOf(repository.getUrlString())).append("export").toString();
		// multi part form posting
		Map<String, String> formParameters = new HashMap<String, String>();
		formParameters.put("delimiter", "@");
		// The text delimiter sent here is a single quote, while the delimiter matches the '@' used
		// by the import tests.
		formParameters.put("textDelimiter", "'");
		formParameters.put("exportFormat", "text/csv");
		formParameters.put("viewDefinition", viewContent);
		
		Map<String, String> requestHeaderAttributes = newRequestHeaderAttributes();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context",  getProject()); 

		RestResponse rrs = client.performMultipartFormPost(repository, url, formParameters,
				requestHeaderAttributes);
		String contentType = (String)rrs.getResponseHeaders().get("Content-Type");
		// The charset suffix is compared exactly, so any other formatting of the Content-Type
		// header fails this check.
		assertEquals(HttpContentTypes.TextCsv.getMimeType()+";charset=UTF-8", contentType);
		byte[] bytes = StreamUtil.toBytes(rrs.getStream());
		return bytes;		
	}
	
	/**
	 * Posts viewContent to the view service in the project context with the private request type.
	 * Requires a 201 reply and returns the new view's Location.
	 */
	public String postView(String contentType,String viewContent)throws Exception
	{
		RestMethodObject restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(getProject());
		restMethodObject.getRequestHeaderAttributes().put("DoorsRP-Request-Type","private");

		// Post the view
		ViewServiceClient.post(repository, restMethodObject,contentType,viewContent);
    	assertEquals(201, restMethodObject.getResponseCode());
    	String location = (String)restMethodObject.getResponseHeaderAttributes().get("Location");
    	// The location is added to the inherited trackAndDelete list before being returned to the
    	// caller.
    	trackAndDelete.add(location);
    	return location;
	}
}
