/*
 * Integration tests that drive the server's export endpoint end to end. Each test creates an
 * artifact type and artifacts in the test project, then builds a grid view whose RQL query selects
 * every instance of that type in ascending identifier order. The view is serialized to RDF/XML and
 * posted with CSV options as a multipart form to the repository's export URL. The response must be
 * UTF-8 text/csv and is read back with CsvStreamParser using the same '@' field delimiter and '\''
 * text delimiter that were posted, so parsing only lines up when the two pairs match. One test
 * checks cell values, including multi-valued attributes and tags; the other checks link-type
 * columns and the row count.
 */
package com.ibm.rdm.client.api.tests.importer;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.FolderServiceClient;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.LinkService20Test;
import com.ibm.rdm.client.api.tests.RequirementServiceTest;
import com.ibm.rdm.client.api.tests.ServerTestCase;
import com.ibm.rdm.client.api.tests.TypeServiceTest;
import com.ibm.rdm.client.api.tests.util.ProjectTypeSystemBuilder;
import com.ibm.rdm.client.api.tests.util.TestProjectTypeSystem;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.folder.ContainedResources;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.common.views.GridViewState;
import com.ibm.rdm.fronting.server.rrs.importer.IField;
import com.ibm.rdm.fronting.server.rrs.importer.IRecord;
import com.ibm.rdm.fronting.server.rrs.importer.csv.CsvStreamParser;
import com.ibm.rdm.rql.expr.Params;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Export service tests
 */
public class ExportServiceTest extends ImporterTestBase
{

	/** Create an empty exporter test */
	public ExportServiceTest()
	{
		super();
	}

	/** Create a named exporter test */
	public ExportServiceTest(String name)
	{
		super(name);
	}
	
	/**
	 * Creates an artifact type with the mixed attribute set plus an enum column and a multi-valued
	 * column, makes four artifacts in a new folder and tags two of them. It then exports all
	 * attribute columns plus a tag column as CSV and checks each row in creation order, and
	 * finally checks that the folder holds all four artifacts.
	 */
	public void testMultiValueAttributes() throws Exception {
		// Both characters are posted as export options and reused to parse the reply; '@' also
		// appears inside enum values below, so those values only round-trip if the CSV output
		// quotes them.
		final char delimiter = '@';
		final char textDelimiter = '\'';
		
		final String projectUrl = getProject();		
		final TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository,
				projectUrl);
		
		final String folderLocation = createFolder(null);
		// The millisecond timestamp prefix keeps type and attribute titles distinct between runs
		// on the same server.
		final String uniquePrefix = System.currentTimeMillis() + "-";
		
		// create the artifact type
		final ServerTestCase.AttributeTypeValueObject[] attributeTypeValueObjects = new ServerTestCase.AttributeTypeValueObject[ImportServiceTest.MIXED_TYPESYSTEM.length + 2];
		
		// The array has MIXED_TYPESYSTEM.length + 2 slots; the copied entries fill the front and
		// the enum and multi-value definitions take the last two.
		int valueObjectIndex = 0;
		for(final ServerTestCase.AttributeTypeValueObject attributeTypeValueObject : ImportServiceTest.MIXED_TYPESYSTEM) {
			// Assigns into the MIXED_TYPESYSTEM element itself, not a copy, so the prefixed title
			// stays on that object after this test.
			attributeTypeValueObject.title = uniquePrefix + "-" + attributeTypeValueObject.title;
			attributeTypeValueObjects[valueObjectIndex] = attributeTypeValueObject;
			
			valueObjectIndex++;
		}

		// enum
		attributeTypeValueObjects[valueObjectIndex] = new ServerTestCase.EnumAttributeTypeValueObject();
		// Each enum row is {id, short name, label}; the expected cells below use the labels, e.g.
		// "pears".
		attributeTypeValueObjects[valueObjectIndex].title = uniquePrefix + "EnumColumn1";
		attributeTypeValueObjects[valueObjectIndex].rangeType = RRMType.WellKnownAttributeType.String.getResource().getURI();
		((ServerTestCase.SpecialisedAttributeTypeValueObject)(attributeTypeValueObjects[valueObjectIndex])).valueType = RRMType.WellKnownAttributeType.String.getResource();
		((ServerTestCase.EnumAttributeTypeValueObject)(attributeTypeValueObjects[valueObjectIndex])).values = new String[][]{
			{"1", "app", "apples"},
			{"2", "pea", "pears"},
			{"3", "ora", "oranges"}};
		
		valueObjectIndex++;

		
		// multi value
		attributeTypeValueObjects[valueObjectIndex] = new ServerTestCase.EnumAttributeTypeValueObject();
		// Multi-valued enum whose first label "app@les" contains the field delimiter, exercising
		// quoting of a multi-value cell.
		attributeTypeValueObjects[valueObjectIndex].title = uniquePrefix + "MultiValueColumn1";
		attributeTypeValueObjects[valueObjectIndex].rangeType = RRMType.WellKnownAttributeType.String.getResource().getURI();
		((ServerTestCase.SpecialisedAttributeTypeValueObject)(attributeTypeValueObjects[valueObjectIndex])).multiValued = true;
		((ServerTestCase.SpecialisedAttributeTypeValueObject)(attributeTypeValueObjects[valueObjectIndex])).valueType = RRMType.WellKnownAttributeType.String.getResource();				
		((ServerTestCase.EnumAttributeTypeValueObject)(attributeTypeValueObjects[valueObjectIndex])).values = new String[][]{
			{"1", "app", "app" + delimiter + "les"},
			{"2", "pea", "pears"},
			{"3", "ora", "oranges"}};
		
		((ServerTestCase.SpecialisedAttributeTypeValueObject)(attributeTypeValueObjects[valueObjectIndex])).valueType = RRMType.WellKnownAttributeType.Integer.getResource();		

		final String objectTypeName = uniquePrefix + "CsvTestObjectType";
		// The returned type URL is what the RQL query matches instances against and what is
		// fetched below to list the column URIs.
		final String objectTypeUrl = createSimpleObjectType(typeSystem, objectTypeName, attributeTypeValueObjects, "zu");

		Thread.sleep(4000);
		
		// create some instances

		final String[][] expectedRequirements = new String[][]{
			//0		1		2		3		4			5
			{null,	null,	null,	null,	"pears", "\"oranges" + delimiter + "\"\"app" + delimiter + "les\"\"\""},
			{null,	null,	null,	null,	"oranges", "\"\"\"app" + delimiter + "les\"\"\""},				
			{null,	null,	null,	null,	"oranges", "\"pears" + delimiter +  "oranges\""},
			{null,	null,	null,	null,	"apples", "\"oranges" + delimiter + "pears" + delimiter + "\"\"app" + delimiter + "les\"\"\""}
		};

		// Columns 0-3 of each expected row are left null, column 4 is an enum label and column 5 a
		// multi-valued cell joined by '@' in CSV double-quote escaping. The export loop compares
		// its n-th row with createdRequirements[n], relying on the query's identifier ordering to
		// match creation order.
		final String[][] createdRequirements = createSomeRequirements(folderLocation,
				objectTypeName, attributeTypeValueObjects, expectedRequirements, "" + delimiter);

		Thread.sleep(4000);

		final String tag1Name = "tag1" + System.currentTimeMillis();
		String tag1 = createTag(tag1Name, tag1Name + " description");

		final String tag2Name = "tag2" + System.currentTimeMillis();
		String tag2 = createTag(tag2Name, tag2Name + " description");

		Thread.sleep(2000);

		// tag two of the artifacts
		String r1 = createdRequirements[0][createdRequirements[0].length - 1];
		// Row 1 is indexed with row 0's length, which assumes every created row has the same
		// width; the last entry is the artifact URL.
		String r2 = createdRequirements[1][createdRequirements[0].length - 1];

		// tag1 goes on the first two artifacts and tag2 only on the second, giving the Tags
		// expectations below: row 0 tag1, row 1 tag1,tag2, rows 2 and 3 empty.
		tagResources(tag1, new String[] { r1, r2 }, new RestMethodObject());
		
		tagResources(tag2, new String[] { r2 }, new RestMethodObject());

		Thread.sleep(5000);

		// now configure the exporter etc.
		// export with an HTTP post
		final RRCRestClient client = new RRCRestClient();

		// dump the object type model and collect its attribute URIs as columns
		RestResponse restResponse = client.performGet(repository, objectTypeUrl, new HashMap<String, String>());
		// Parses the type definition into a Jena model and prints it as abbreviated RDF/XML; the
		// model is then scanned for attribute properties.
		Model rrmModel = RRMModel.initialiseRRMModel();
		rrmModel.read(restResponse.getStream(), objectTypeUrl);
		rrmModel.getWriter().write(rrmModel, System.out, "RDF/XML-ABBREV");

		// For every subject with hasAttribute, the objects of both its hasAttribute and
		// hasSystemAttribute statements become export columns by URI; each object is cast to
		// Resource, so a literal value would throw ClassCastException.
		ResIterator hasAttributeResourceIterator = rrmModel.listResourcesWithProperty(RRMType.hasAttribute);
		
		List<String> columns = new ArrayList<String>();
		while(hasAttributeResourceIterator.hasNext()) {
			Resource hasAttributeResource = hasAttributeResourceIterator.next();
		
			StmtIterator hasPropertyStatementIterator = hasAttributeResource.listProperties(RRMType.hasAttribute);
			while(hasPropertyStatementIterator.hasNext()) {
	
				Statement hasPropertyStatement = hasPropertyStatementIterator.next();
				
				columns.add(((Resource)(hasPropertyStatement.getObject())).getURI());
			}
			
			StmtIterator hasSystemPropertyStatementIterator = hasAttributeResource.listProperties(RRMType.hasSystemAttribute);
			while(hasSystemPropertyStatementIterator.hasNext()) {
				Statement hasPropertyStatement = hasSystemPropertyStatementIterator.next();
				
				columns.add(((Resource)(hasPropertyStatement.getObject())).getURI());
			}			
		}
		
		// add a tag column
		columns.add(XmlNamespaces.RRMNavigation.getURL() + "tag");

		final GridViewState state = new GridViewState();
		final Params params = state.getParams();

		// Selects every instance of the new type in ascending Identifier order, so the CSV rows
		// come out in the fixed order the per-row checks below depend on.
		final String rqlQuery = "select R1\nwhere\nR1 is <" + objectTypeUrl + ">\n"
				+ "order by R1.<" + RRMType.WellKnownAttributeDefinition.Identifier.getResource().getURI() + "> asc\n";
		final GridView view = buildGridView(state, rqlQuery, null);
		// The export options list the column URIs in the order gathered above.
		view.setExportOptions(columns.toArray(new String[0]));
		view.addParams(params);
		
		// The view serialized as RDF/XML becomes the viewDefinition form field.
		byte[] contents = view.toRdfXml().getBytes();
		
		String exportContent = new String(contents);
		
		
		// now do the post
		String url = repository.getUrlString() + "export";	

		Map<String, String> requestHeaderAttributes = newRequestHeaderAttributes();

		// create the form
		Map<String, String> formParameters = new HashMap<String, String>();
		formParameters.put("delimiter", "" + delimiter);
		formParameters.put("textDelimiter", "" + textDelimiter);
		formParameters.put("exportFormat", "text/csv");
		formParameters.put("viewDefinition", new String(contents));
		formParameters.put("resourceContext", getProject());

		// Sends the form fields plus the standard request headers; the content type is checked
		// before the body is parsed.
		RestResponse rrs = client.performMultipartFormPost(repository, url, formParameters, requestHeaderAttributes);

		String contentType = (String)rrs.getResponseHeaders().get("Content-Type");
		// The header must match exactly, including ";charset=UTF-8" with no space.
		assertEquals(HttpContentTypes.TextCsv.getMimeType() + ";charset=UTF-8", contentType);

		byte[] bytes = StreamUtil.toBytes(rrs.getStream());
		System.out.println("-->" + new String(bytes) + "<--");

		// Parses with the posted delimiter and text delimiter; the first record is the header,
		// whose field i names column i of every data row.
		CsvStreamParser reader = new CsvStreamParser(new ByteArrayInputStream(bytes), CharSet.Utf8, delimiter, textDelimiter);

		int count = 0;
		CsvStreamParser.Record headerRecord = reader.nextRecord();
		
		CsvStreamParser.Record record = reader.nextRecord();
		
		// count is the data row index, used both to pick the matching createdRequirements row and
		// to choose the per-row expectations.
		while (record != null) {
			List<String> expected = Arrays.asList(createdRequirements[count]);
			
			int fieldCount = 0;
			for (Iterator<IField> iter = record.iterator(); iter.hasNext();) {				
				// The header field is looked up before fieldCount is incremented, so its name
				// belongs to the field read next.
				String column = headerRecord.getField(fieldCount).getValue(CharSet.Utf8);
				
				IField testField = iter.next(); 
				String fieldValue = testField.getValue(CharSet.Utf8);
								
				fieldCount++;
				
				// Multi-value cells are compared with fixed strings per row, values joined by '@';
				// these follow the order the export emits values, e.g. row 0 lists oranges first
				// in expectedRequirements but app@les first here.
				if(column.contains("MultiValueColumn1")) {
					if(count == 0) {
						assertEquals("app@les'@oranges", fieldValue);
					} else if(count == 1) {
						assertEquals("app@les", fieldValue);
					} else if(count == 2) {
						assertEquals("pears@oranges", fieldValue);
					} else if(count == 3) {
						assertEquals("app@les'@pears@oranges", fieldValue);
					}
					continue;
				}
				
				// Tag names are comma-separated in the cell; rows 2 and 3 have no tag, so the cell
				// must be the empty string.
				if(column.equals("Tags")) {
					final String tags = fieldValue;
					if(count == 0) {
						assertEquals(tag1Name, tags);
					} else if (count == 1) {						
						assertEquals(tag1Name + "," + tag2Name, tags);						
					} else {
						assertEquals("", tags);
					}
					continue;
				}	
									
				if(column.equals("Artifact Type")) {
					assertEquals(objectTypeName, fieldValue);
					continue;
				}
				
				// System columns whose values depend on the server and the time of the run are not
				// compared.
				if(column.equals("Created By") || 
					column.equals("Date Created") ||
					column.equals("Last Modified By") ||
					column.equals("Last Modified Date") ||
					column.equals("Primary Text") ||
					column.equals("Identifier") ||
					column.equals(RRMModules.parentBinding.getLocalName()) ||
					column.equals(RRMModules.module.getLocalName()) ||
					column.equals(RRMModules.isHeading.getLocalName()) ||
					column.equalsIgnoreCase("ID")) {
					
					continue;
				}

				System.out.println(testField.getValue(CharSet.Utf8) + " column " + column);
				
				// Any other cell must equal some value in this artifact's createdRequirements row,
				// in any position; the failure message names the column and value.
				assertTrue(column + " => " + testField.getValue(CharSet.Utf8),
						expected.contains(testField.getValue(CharSet.Utf8)));				
			}
			
			record = reader.nextRecord();
			count++;
		}
		
		// Exactly four data rows are expected, one per created artifact; the header is not
		// counted.
		assertEquals(4, count);	
		
		// check that the folder holds the created artifacts
		ContainedResources folderResources = FolderServiceClient.getContainedResources(folderLocation, repository,
			new RestMethodObject());
		
		int i;
		for(i = 0; i < createdRequirements.length; i++) {
			
			String r = createdRequirements[i][createdRequirements[i].length - 1];
			
			// Rebuilds the resource URL from the last path segment of the created URL under the
			// repository's resources URL, the form the folder listing is matched against.
			String testResource = repository.getResourcesUrl() + "/" + r.substring(r.lastIndexOf('/') + 1);
			
			assertTrue(folderResources.containsResource(testResource));
		}
		
		// Confirms the loop ran over all four artifacts.
		assertEquals(4, i);
	}	
	
	
	/**
	 * Exports a view with a column for each link type and checks the CSV
	 * header and row count.
	 * 
	 * @throws Exception
	 *             when things go wrong
	 */
	public void testMixedLinkColumn () throws Exception {

		// The type name is made unique with a millisecond timestamp.
		final String PREFIX = "ObjectType ";
		final String objectTypeName = PREFIX + String.valueOf(System.currentTimeMillis());
		final TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository,
				getProject());
		final String linkServiceUrl = repository.getLinks20Url();
		
		TypeServiceTest typeService = new TypeServiceTest();
		RequirementServiceTest reqTest = new RequirementServiceTest();
		// New Object is new ObjectType + DefaultPrimaryText
		
		think();
		// The new type gets the project's predefined primary text and artifact format definition;
		// the primary text URL is asserted non-null before use.
		String predefinedPrimaryTextUrl = reqTest.getPredefinedPrimaryTextUrl(getProject());
		assertNotNull(predefinedPrimaryTextUrl);
		
		String artifactFormatDefinitionURL = reqTest.getPredefinedArtifactFormatDefinitionUrl(getProject());

		RestMethodObject rmo = createProjectContextRMO();
		
		rmo = new RestMethodObject();
		// This rmo carries the project as resource context and is reused for the later model reads
		// and link posts, whose Location header is read back from it.
		rmo.setResourceContext(getProject());
		String objectTypeUrl = typeService.createObjectType(objectTypeName, rmo, 
				new String[] {predefinedPrimaryTextUrl, artifactFormatDefinitionURL});		

		think();
		
		// create some stub requirements without any attributes
		Model model00 = reqTest.createExampleArtifactTypeModel(
				objectTypeUrl, reqTest.getPredefinedFormatRequirementTypeUrl(getProject()), getProject(), "artifact one");
		// postRequirement expects HTTP 201; model00 is then re-read from the server, and the link
		// endpoints below are created in that model.
		String requirementLocation00 = reqTest.postRequirement(model00,
				getProject(), 201);
		
		think();
		model00 = BaseJenaServiceClient.getModel(requirementLocation00,
				repository, rmo);

		Model model01 = reqTest.createExampleArtifactTypeModel(
				objectTypeUrl, reqTest.getPredefinedFormatRequirementTypeUrl(getProject()), getProject(), "artifact two");
		String requirementLocation01 = reqTest.postRequirement(model01,
				getProject(), 201);
		
		think();

		// run through all the link types		
		List<Resource> linkTypeResources = new ArrayList<Resource>();
		// Every well-known link type that has a resource, except External, is resolved through the
		// project type system; the same filter is repeated when building columns below, so both
		// passes follow enum order.
		for(RRMType.WellKnownLinkType wellKnownLinkType : RRMType.WellKnownLinkType.values()) {
			if(wellKnownLinkType.getResource() == null || RRMType.WellKnownLinkType.External == wellKnownLinkType) {
				continue;
			}
			
			Resource linkTypeResource = typeSystem.getWellKnownType(wellKnownLinkType);
			linkTypeResources.add(linkTypeResource);
		}
		
		// also link with each OSLC link type
		for(OSLCLinkType oslcLinkType : OSLCLinkType.values()) {
			
			// Maps each OSLC link type to its project-specific type URI via getSameAsTypeUrl.
			String oslcLinkTypeInstanceUri = getSameAsTypeUrl(oslcLinkType.getWellKnownURI(),
				getProject());
			Resource linkTypeResource = model00.createResource(oslcLinkTypeInstanceUri); 
			linkTypeResources.add(linkTypeResource);
		}
		
		// Posts one link per type from artifact one to artifact two; after each post the Location
		// header stored on rmo must be set.
		for (Resource linkTypeResource : linkTypeResources) {
						
			model01 = BaseJenaServiceClient.getModel(
				requirementLocation01, repository, rmo);
			
			Resource linkResource = LinkService20Test.makeSimpleLink(
				model00.createResource(requirementLocation00),
				linkTypeResource,
				model00.createResource(requirementLocation01), "");
		
			BaseJenaServiceClient.createModel(repository, rmo,
				linkServiceUrl, linkResource.getModel(), HttpContentTypes.RdfXml
					.getMimeType());
		
			String linkUrl00 = (String)rmo.getResponseHeaderAttributes().get(
				"Location");
		
			assertNotNull(linkUrl00);
		}
		
		think();
		
		// create an export config using the artifacts
		final GridViewState state = new GridViewState();
		
		final Params params = state.getParams();

		final String rqlQuery = "select R1\nwhere\nR1 is <" + objectTypeUrl + ">\n"
				+ "order by R1.<" + RRMType.WellKnownAttributeDefinition.Identifier.getResource().getURI() + "> asc\n";
		final GridView view = buildGridView(state, rqlQuery, null);
		view.addParams(params);
		
		List<String> columnUris = new ArrayList<String>();
		List<String> columnWidths = new ArrayList<String>();
		List<String> columnTypes = new ArrayList<String>();
		// Link columns use the type URI plus "_BI" with client type "l", OSLC columns use the
		// well-known URI with type "s", and all have width "50". The three lists stay parallel,
		// entry i of each describing column i.
		for(RRMType.WellKnownLinkType wellKnownLinkType : RRMType.WellKnownLinkType.values()) {
			if(wellKnownLinkType.getResource() == null || RRMType.WellKnownLinkType.External == wellKnownLinkType) {
				continue;
			}
			
			Resource linkTypeResource = typeSystem.getWellKnownType(wellKnownLinkType);
			columnUris.add(linkTypeResource.getURI() + "_BI");
			columnWidths.add("50");
			columnTypes.add("l");
		}
		
		for(OSLCLinkType oslcLinkType : OSLCLinkType.values()) {
			columnUris.add(oslcLinkType.getWellKnownURI());
			columnWidths.add("50");
			columnTypes.add("s");			
		}
		
		view.setClientData(columnUris.toArray(new String[0]), columnTypes.toArray(new String[0]), columnWidths.toArray(new String[0]));		

		byte[] contents = view.toRdfXml().getBytes();
		
		// now do the post
		String url = repository.getUrlString() + "export";

		Map<String, String> requestHeaderAttributes = newRequestHeaderAttributes();

		// create the form
		Map<String, String> formParameters = new HashMap<String, String>();
		// Same '@' delimiter and '\'' text delimiter as the parser below.
		formParameters.put("delimiter", "@");
		formParameters.put("textDelimiter", "'");			
		formParameters.put("exportFormat", "text/csv");
		formParameters.put("viewDefinition", new String(contents));			
		formParameters.put("resourceContext", getProject());

		RestResponse rrs = client.performMultipartFormPost(repository, url, formParameters, requestHeaderAttributes);

		String contentType = (String)rrs.getResponseHeaders().get("Content-Type");
		assertEquals(HttpContentTypes.TextCsv.getMimeType() + ";charset=UTF-8", contentType);

		byte[] bytes = StreamUtil.toBytes(rrs.getStream());
		System.out.println("-->" + new String(bytes) + "<--");		
		
		CsvStreamParser reader = new CsvStreamParser(new ByteArrayInputStream(bytes), CharSet.Utf8, '@', '\'');
				
		CsvStreamParser.Record headerRecord = reader.nextRecord(); 
		Iterator<IField> fieldIterator = headerRecord.iterator();
		int columnCount = 0;
		Map<String, Integer> columnMap = new HashMap<String, Integer>();		
		while(fieldIterator.hasNext()) {
			final IField field = fieldIterator.next();
			
			// Maps each header name to its zero-based position.
			columnMap.put(field.getValue(CharSet.Utf8), columnCount);
			
			columnCount++;
		}
		
		List<String> cells = new ArrayList<String>();
		// The first data record is read before the loop and each pass reads the next one, so count
		// equals the number of data rows: with two rows, pass one reads row two (count 1) and pass
		// two reads null (count 2).
		IRecord record = reader.nextRecord();
		
		// expect two rows
		int count = 0;		
		while (record != null) {
			
			record = reader.nextRecord();
			count++;
		}

		// The header must have 21 fields, and there must be exactly two data rows, one per
		// artifact.
		assertEquals(21, headerRecord.size());
		assertEquals(2, count);
	}	
}
