/*
 * Two server tests run a CSV export round trip. Each test builds a type system with the shared
 * mixed attributes plus one enum and one specialised string attribute, and creates four artifacts
 * of that type in a new folder. It reads the type's RDF to collect one column per attribute and
 * wraps those columns and the artifact URLs in a grid view definition. It posts that definition to
 * the export endpoint and parses the CSV reply with the same delimiters. Each data row's Artifact
 * Type cell must equal the type title, there must be four rows, and the folder must list every
 * artifact. The two tests differ only in the extra columns and in how the artifacts are attached
 * to the view.
 */
package com.ibm.rdm.client.api.tests.importer;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.rdm.client.api.FolderServiceClient;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.ServerTestCase;
import com.ibm.rdm.client.api.tests.util.ProjectTypeSystemBuilder;
import com.ibm.rdm.client.api.tests.util.TestProjectTypeSystem;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.folder.ContainedResources;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.common.views.GridViewState;
import com.ibm.rdm.fronting.server.rrs.importer.IField;
import com.ibm.rdm.fronting.server.rrs.importer.csv.CsvStreamParser;
import com.ibm.rdm.rql.expr.Params;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExportServiceTest extends ImporterTestBase {

	/**
	 * Extra columns here are the well-known ArtifactFormat and ModifiedOn definitions, and
	 * artifacts are attached through setExportOptions with an empty first array.
	 */
	public void testArtifactsExportWithRdfColumns() throws Exception {
		String serviceUrl = getProject();
		TestProjectTypeSystem projectTypeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, serviceUrl);
		String folderUrl = createFolder(null);
		// The millisecond prefix keeps titles distinct between runs. With prefix P-, a shared
		// attribute titled X becomes P--X and the type becomes P-CsvTestObjectType.
		String TITLE_PREFIX = "" + System.currentTimeMillis() + "-";
		// The array has two slots beyond the shared attributes, for the enum and the specialised
		// columns added below, so idx ends equal to its length.
		ServerTestCase.AttributeTypeValueObject [] attributes = new ServerTestCase.AttributeTypeValueObject[ImportServiceTest.MIXED_TYPESYSTEM.length + 2];
		int idx = 0;
		for (ServerTestCase.AttributeTypeValueObject atvo : ImportServiceTest.MIXED_TYPESYSTEM) {
			atvo.title = TITLE_PREFIX + "-" + atvo.title;
			attributes[idx++] = atvo;
		}
		
		ServerTestCase.AttributeTypeValueObject atvo = 
			new ServerTestCase.EnumAttributeTypeValueObject();
		atvo.title = TITLE_PREFIX + "EnumColumn1";
		atvo.rangeType = "String";
		((ServerTestCase.SpecialisedAttributeTypeValueObject) atvo).valueType = RRMType.WellKnownAttributeType.String.getResource();
		
		// Each row is an enum literal triple. The third entries, apples, pears and oranges, are
		// the strings used as cell values in the values table below.
		String[][] enumValues = {
			{"1","app","apples"},{"2","pea","pears"},{"3","ora","oranges"}
		};
		((ServerTestCase.EnumAttributeTypeValueObject) atvo).values = enumValues;
		attributes[idx++] = atvo;
		atvo = new ServerTestCase.SpecialisedAttributeTypeValueObject();
		atvo.title = TITLE_PREFIX + "SpecialColumn1";
		atvo.rangeType = "String";
		((ServerTestCase.SpecialisedAttributeTypeValueObject) atvo).valueType = RRMType.WellKnownAttributeType.String.getResource();
		attributes[idx++] = atvo;
		
		String objectTypeTitle = TITLE_PREFIX + "CsvTestObjectType";
		String objectTypeUrl = createSimpleObjectType(projectTypeSystem, objectTypeTitle, attributes,"zu");
		
		Thread.sleep(4000);

		// Four rows give four artifacts, which is why the record count and the folder count are
		// both asserted as 4. Each row sets only its fifth entry, to an enum label.
		String[][] values = {
				{null,null,null,null,"pears",null},
				{null,null,null,null,"oranges",null},
				{null,null,null,null,"oranges",null},
				{null,null,null,null,"apples",null},
		};
		
		// The code treats the last entry of each returned row as the artifact's URL; both the
		// export list and the folder check read that entry.
		String[][] createdValues = createSomeRequirements(folderUrl,objectTypeTitle,attributes,values);
		
		Thread.sleep(2000);
		
		RRCRestClient client = new RRCRestClient();
		RestResponse bulkArtifactCreationResponse = client.performGet(repository,objectTypeUrl, new HashMap<String, String>());
		// The object type's RDF is parsed into a fresh model with the type URL as base, then
		// printed to standard output.
		Model model = RRMModel.initialiseRRMModel();
		model.read(bulkArtifactCreationResponse.getStream(),objectTypeUrl);
		model.getWriter().write(model, System.out,"RDF/XML-ABBREV");
		// Every object of an RRMType.hasAttribute statement becomes one export column. Each column
		// gets width "50" and type code "a", so the three lists stay the same length and
		// index-aligned.
		ResIterator it = model.listResourcesWithProperty(RRMType.hasAttribute);
		
		List<String> columnURIList = new ArrayList<String>();
		List<String> widthList = new ArrayList<String>();
		List<String> typeList = new ArrayList<String>();
		while (it.hasNext()) {
			Resource resource = it.next();
			StmtIterator it2 = resource.listProperties(RRMType.hasAttribute);
			while (it2.hasNext()) {
				Statement typeStmt = it2.next();
				
				columnURIList.add(((Resource) typeStmt.getObject()).getURI());
				widthList.add("50");
				typeList.add("a");
			}
		}
		
		// Two well-known definitions are appended after the type's own attributes, keeping the
		// three lists aligned.
		Resource artifactFormatDefinition = 
			getWellKnownDefinitionUrl(RRMType.WellKnownAttributeDefinition.ArtifactFormat);
		columnURIList.add(artifactFormatDefinition.getURI());
		widthList.add("50");
		typeList.add("a");

		Resource modifiedOnDefinition = 
			getWellKnownDefinitionUrl(RRMType.WellKnownAttributeDefinition.ModifiedOn);
		columnURIList.add(modifiedOnDefinition.getURI());
		widthList.add("50");
		typeList.add("a");
		
		GridViewState gridViewState = new GridViewState();
		Params params = gridViewState.getParams();
		GridView view = buildGridView(gridViewState, "", null);

		List<String> artifactCollectionUrls = new ArrayList<String>();
		for (String[] vals : createdValues) {
			// The id is the text after the last '/' of the artifact URL, so a value ending in
			// /res/ab12 gives ab12. The export list uses repository.getUrlString() + "resources/"
			// + id.
			String id = vals[vals.length -1].substring(vals[vals.length -1].lastIndexOf('/') + 1);
			String artifactUrl = repository.getUrlString() + "resources/" + id; 
			artifactCollectionUrls.add(artifactUrl);
		}
		view.setExportOptions(new String[0], artifactCollectionUrls.toArray(new String[0]));
		
		// The column, type and width arrays are passed together, one entry per column in the order
		// collected above.
		view.setClientData(columnURIList.toArray(new String[0]),typeList.toArray(new String[0]),widthList.toArray(new String[0]));
		view.addParams(params);
		
		// The view is serialised to RDF/XML, and getBytes uses the platform default charset. The
		// same text is sent below as the viewDefinition form field.
		byte[] viewDef= view.toRdfXml().getBytes();
		String viewDefStr = new String(viewDef);

		String exportURI = repository.getUrlString() + "export";
		Map<String,String> headers = newRequestHeaderAttributes();
		Map<String, String> formParams = new HashMap<String, String>();
		// '@' is the field delimiter and a single quote the text delimiter. The parser below is
		// built with the same two characters, so changing one side breaks parsing.
		formParams.put("delimiter", "@");
		formParams.put("textDelimiter", "'");
		formParams.put("exportFormat", "text/csv");
		formParams.put("viewDefinition", new String(viewDef));
		// The owning-context header carries the project URL returned by getProject().
		headers.put("net.galbenia.jfs.owning-context", getProject());
		RestResponse rsp = client.performMultipartFormPost(repository,exportURI,formParams, headers);
		String contentType = rsp.getResponseHeaders().get("Content-Type");
		// The header must match exactly, media type followed by ";charset=UTF-8" with no space.
		String expectedContentType = HttpContentTypes.TextCsv.getMimeType() + ";charset=UTF-8";
		this.assertEquals(expectedContentType ,contentType);
		byte[] bytes = StreamUtil.toBytes(rsp.getStream());
		String data = new String(bytes);
		System.out.println("-->" + data + "<--");
		CsvStreamParser parser = new CsvStreamParser(new ByteArrayInputStream(bytes),CharSet.Utf8,'@','\'');
        
        // The first record holds the column labels. Each data field is matched to its label by
        // position j, so every data row must have no more fields than the header.
        CsvStreamParser.Record headerRecord = parser.nextRecord();
        CsvStreamParser.Record record = parser.nextRecord();
        int i = 0;
        while (record != null) {
            List<String> recordList = Arrays.asList(createdValues[i]);
            Iterator<? extends IField> rec =  record.iterator();

            int j = 0;
            while (rec.hasNext()) {
            	IField field = rec.next();
            	String headerLabel = headerRecord.getField(j).getValue(CharSet.Utf8);
            	j++;
            	// Only the artifact type column is checked; the others are skipped.
            	if (headerLabel.equals("Created On")) {
            		
            	}
            	else if (headerLabel.equals("Creator")) {
            		
            	}
            	else if (headerLabel.equals("Contributor")) {
            		
            	}
            	else if (headerLabel.equals("Modified On")) {
            		
            	}
            	else if (headerLabel.equals("Primary Text")) {
            		
            	}
            	else if (headerLabel.equals("Identifier")) {
            		
            	}
            	else if (headerLabel.equals("Artifact Type")) {
	            	String title = field.getValue(CharSet.Utf8);
	            	assertEquals(objectTypeTitle,title);
            	}
            }
        
            record = parser.nextRecord();
            i++;
        }

		// Every parsed data row increments i, so this asserts that exactly four data rows followed
		// the header.
		assertEquals(4,i);
		
		// The folder's contents are fetched separately to confirm each created artifact was placed
		// in the folder.
		ContainedResources containedResources = FolderServiceClient.getContainedResources(folderUrl, repository, new RestMethodObject());
		
		int count = 0;
		for (String [] v : createdValues) {
			String resourceUrl = v[v.length -1];
			// The folder check builds the id from repository.getResourcesUrl() plus "/" plus the
			// last path segment, which is not the same prefix as the export URLs built above.
			String id = repository.getResourcesUrl() + "/" + resourceUrl.substring(resourceUrl.lastIndexOf('/')+1);
			assertTrue(containedResources.containsResource(id));
			count++;
		}
		this.assertEquals(4,count);
	}
	
	/**
	 * This test has the same setup and checks as the one above. Its extra columns are Identifier
	 * and PrimaryText with type code "s" instead of "a", and artifacts are attached through
	 * setArtifactsToExportOptions.
	 */
	public void testRdfArtifactsExportWithRdfColumns() throws Exception {
		String serviceUrl = getProject();
		TestProjectTypeSystem projectTypeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, serviceUrl);
		String folderUrl = createFolder(null);
		String TITLE_PREFIX = "" + System.currentTimeMillis() + "-";
		ServerTestCase.AttributeTypeValueObject [] attributes = new ServerTestCase.AttributeTypeValueObject[ImportServiceTest.MIXED_TYPESYSTEM.length + 2];
		int idx = 0;
		for (ServerTestCase.AttributeTypeValueObject atvo : ImportServiceTest.MIXED_TYPESYSTEM) {
			atvo.title = TITLE_PREFIX + "-" + atvo.title;
			attributes[idx++] = atvo;
		}
		
		ServerTestCase.AttributeTypeValueObject atvo = 
			new ServerTestCase.EnumAttributeTypeValueObject();
		atvo.title = TITLE_PREFIX + "EnumColumn1";
		atvo.rangeType = "String";
		((ServerTestCase.SpecialisedAttributeTypeValueObject) atvo).valueType = RRMType.WellKnownAttributeType.String.getResource();
		
		String[][] enumValues = {
			{"1","app","apples"},{"2","pea","pears"},{"3","ora","oranges"}
		};
		((ServerTestCase.EnumAttributeTypeValueObject) atvo).values = enumValues;
		attributes[idx++] = atvo;
		atvo = new ServerTestCase.SpecialisedAttributeTypeValueObject();
		atvo.title = TITLE_PREFIX + "SpecialColumn1";
		atvo.rangeType = "String";
		((ServerTestCase.SpecialisedAttributeTypeValueObject) atvo).valueType = RRMType.WellKnownAttributeType.String.getResource();
		attributes[idx++] = atvo;
		
		String objectTypeTitle = TITLE_PREFIX + "CsvTestObjectType";
		String objectTypeUrl = createSimpleObjectType(projectTypeSystem, objectTypeTitle, attributes,"zu");
		
		// The same four-second pause as the first test separates type creation from artifact
		// creation.
		Thread.sleep(4000);

		String[][] values = {
				{null,null,null,null,"pears",null},
				{null,null,null,null,"oranges",null},
				{null,null,null,null,"oranges",null},
				{null,null,null,null,"apples",null},
		};
		
		String[][] createdValues = createSomeRequirements(folderUrl,objectTypeTitle,attributes,values);
		
		Thread.sleep(2000);
		
		RRCRestClient client = new RRCRestClient();
		RestResponse bulkArtifactCreationResponse = client.performGet(repository,objectTypeUrl, new HashMap<String, String>());
		Model model = RRMModel.initialiseRRMModel();
		model.read(bulkArtifactCreationResponse.getStream(),objectTypeUrl);
		model.getWriter().write(model, System.out,"RDF/XML-ABBREV");
		ResIterator it = model.listResourcesWithProperty(RRMType.hasAttribute);
		
		List<String> columnURIList = new ArrayList<String>();
		List<String> widthList = new ArrayList<String>();
		List<String> typeList = new ArrayList<String>();
		while (it.hasNext()) {
			Resource resource = it.next();
			StmtIterator it2 = resource.listProperties(RRMType.hasAttribute);
			while (it2.hasNext()) {
				Statement typeStmt = it2.next();
				
				columnURIList.add(((Resource) typeStmt.getObject()).getURI());
				widthList.add("50");
				typeList.add("a");
			}
		}
		// These two columns are appended after the attribute columns, so they come last in the
		// view. Each gets width "50" and type "s" to keep the lists aligned.
		columnURIList.add(RRMType.WellKnownAttributeDefinition.Identifier.getResource().getURI());
		widthList.add("50");
		typeList.add("s");
		columnURIList.add(RRMType.WellKnownAttributeDefinition.PrimaryText.getResource().getURI());
		widthList.add("50");
		typeList.add("s");
		
		
		GridViewState gridViewState = new GridViewState();
		Params params = gridViewState.getParams();
		GridView view = buildGridView(gridViewState, "", null);

		List<String> artifactCollectionUrls = new ArrayList<String>();
		for (String[] vals : createdValues) {
			String id = vals[vals.length -1].substring(vals[vals.length -1].lastIndexOf('/') + 1);
			String artifactUrl = repository.getUrlString() + "resources/" + id; 
			artifactCollectionUrls.add(artifactUrl);
		}
		// Here the client data is set before the artifact list; the first test sets export options
		// first.
		view.setClientData(columnURIList.toArray(new String[0]),typeList.toArray(new String[0]),widthList.toArray(new String[0]));
		// The artifact URLs are passed as a single array, with no separate empty-array argument as
		// in setExportOptions.
		view.setArtifactsToExportOptions(artifactCollectionUrls.toArray(new String[0]));
		view.addParams(params);
		
		byte[] viewDef= view.toRdfXml().getBytes();
		String viewDefStr = new String(viewDef);

		String exportURI = repository.getUrlString() + "export";
		Map<String,String> headers = newRequestHeaderAttributes();
		Map<String, String> formParams = new HashMap<String, String>();
		formParams.put("delimiter", "@");
		formParams.put("textDelimiter", "'");
		formParams.put("exportFormat", "text/csv");
		formParams.put("viewDefinition", new String(viewDef));
		headers.put("net.galbenia.jfs.owning-context", getProject());
		// The request matches the first test's request: same form fields, delimiters and
		// owning-context header.
		RestResponse rsp = client.performMultipartFormPost(repository,exportURI,formParams, headers);
		String contentType = rsp.getResponseHeaders().get("Content-Type");
		String expectedContentType = HttpContentTypes.TextCsv.getMimeType() + ";charset=UTF-8";
		this.assertEquals(expectedContentType ,contentType);
		byte[] bytes = StreamUtil.toBytes(rsp.getStream());
		String data = new String(bytes);
		System.out.println("-->" + data + "<--");
		CsvStreamParser parser = new CsvStreamParser(new ByteArrayInputStream(bytes),CharSet.Utf8,'@','\'');
        
        // The header row is read once and indexed by position for each data row, as in the first
        // test.
        CsvStreamParser.Record headerRecord = parser.nextRecord();
        CsvStreamParser.Record record = parser.nextRecord();
        int i = 0;
        while (record != null) {
            List<String> recordList = Arrays.asList(createdValues[i]);
            Iterator<? extends IField> rec =  record.iterator();

            int j = 0;
            while (rec.hasNext()) {
            	IField field = rec.next();
            	String headerLabel = headerRecord.getField(j).getValue(CharSet.Utf8);
            	j++;
            	// Only the artifact type column is checked; the others are skipped.
            	if (headerLabel.equals("Created On")) {
            		
            	}
            	else if (headerLabel.equals("Creator")) {
            		
            	}
            	else if (headerLabel.equals("Contributor")) {
            		
            	}
            	else if (headerLabel.equals("Modified On")) {
            		
            	}
            	else if (headerLabel.equals("Primary Text")) {
            		
            	}
            	else if (headerLabel.equals("Identifier")) {
            		
            	}
            	else if (headerLabel.equals("Artifact Type")) {
	            	String title = field.getValue(CharSet.Utf8);
	            	assertEquals(objectTypeTitle,title);
            	}
            }
        
            record = parser.nextRecord();
            i++;
        }

		// Four data rows are expected, one per row of the values table.
		assertEquals(4,i);
		
		ContainedResources containedResources = FolderServiceClient.getContainedResources(folderUrl, repository, new RestMethodObject());
		
		int count = 0;
		for (String [] v : createdValues) {
			String resourceUrl = v[v.length -1];
			String id = repository.getResourcesUrl() + "/" + resourceUrl.substring(resourceUrl.lastIndexOf('/')+1);
			// Each artifact id must be listed in the folder contents, and count must reach 4 to
			// match the four created rows.
			assertTrue(containedResources.containsResource(id));
			count++;
		}
		this.assertEquals(4,count);
	}
}
