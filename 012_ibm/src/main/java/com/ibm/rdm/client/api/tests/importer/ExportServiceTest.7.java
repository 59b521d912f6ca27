/*
 * Two server tests that create an object type in a new folder, create artifacts of that type, and
 * export them through the export endpoint as CSV. testContentEscaping makes its artifacts by a
 * two-step CSV import and exports them with a query on the type. testArtifactsExport makes them
 * with createSomeRequirements and exports a fixed list of resource URLs. In both tests the type is
 * read back to collect its attribute definition URIs, which become the export columns of a
 * GridView sent as RDF/XML. The CSV that comes back is parsed with '@' as the delimiter and a
 * single quote as the text delimiter.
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
 * Tests that export artifacts through the export service and check the
 * resulting CSV and the contained resources.
 */
public class ExportServiceTest extends ImporterTestBase {

    /**
     * Imports two CSV rows, checks that both land in the folder, then exports every artifact of
     * the type and expects exactly two data records after the header.
     */
    public void testContentEscaping() throws Exception {
        String projectUrl=getProject();

        TestProjectTypeSystem ts = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, projectUrl);
        String folderLocation = createFolder(null);
        // A millisecond timestamp prefix keeps the type name unique on each run, so the query on
        // the type only matches artifacts made in this run.
        String t=System.currentTimeMillis()+"-";
        final String objectTypeName = t + "CsvTestObjectType";

        //
        // create an object type with some attribute definitions
        //

        String objectTypeUrl = createSimpleObjectType(ts, objectTypeName, ImportServiceTest.SIMPLE_TYPESYSTEM , "zu");
        // Waits two seconds after creating the type and before the import refers to it by name.
        Thread.sleep(2000);

        //
        // prepare for importing some CSV content
        //

        Map<String, String> headers = newRequestHeaderAttributes();
        // The owning-context header is the project URL; the same headers map is reused for the
        // change-set request and, after a second put of the same key, for the export.
        headers.put ( "net.galbenia.jfs.owning-context", getProject() );
        Map<String, String> parts = new HashMap<String, String>();
        parts.put("folderLocationUrl", folderLocation);
        parts.put("delimiter", ",");
        parts.put("textDelimiter", "\"");
        parts.put("importFormat", HttpContentTypes.TextCsv.getMimeType());
        String attachmentName = "dataStream";

        // A header row plus two data rows with CRLF endings; the comma and double quote match the
        // delimiter and textDelimiter parts sent with it.
        String attachment = 
            "Primary Text, Artifact Type, StringColumn1\r\n" +
            "\"some text\", "+objectTypeName+" , \"some string\"\r\n" +
            "\"some text\", "+objectTypeName+" , \"some string\"\r\n";
        // The first post uploads the data; its Location header, read below, names the imported
        // data set.
        RestResponse importResponse = makeHttpPostRequestWithAttachement(importUrl, parts, headers, attachmentName,
				attachment.getBytes());
        assertEquals(200, importResponse.getResponseCode());

        //
        // check the changeset that is returned by the import service
        //
        
        String location = getLocation(importResponse);

        // The second post sends that data set back as importedDataSet, and the response is a
        // change set whose resource URLs are read by getResourceUrls.
        parts = new HashMap<String, String>();
        parts.put("importedDataSet", location);
        parts.put("importFormat", HttpContentTypes.TextCsv.getMimeType() );
        RestResponse changeSetResponse = client.performFormPost(repository, importUrl, parts, headers);
        assertEquals(200, changeSetResponse.getResponseCode());
        String changeSet = new String(StreamUtil.toBytes(changeSetResponse.getStream()));
        List<String> urls= getResourceUrls(changeSet);

        //
        // ensure that the resources have been added to the folder
        // 
        ContainedResources containedResources = FolderServiceClient.getContainedResources(
                folderLocation, repository, new RestMethodObject());
        for (String url: urls) {
            // Only the last path segment of each change-set URL is kept and joined to the
            // repository resources URL, so it has the form containsResource is checked against;
            // for a URL ending in "/abc" the check uses resourcesUrl + "/abc".
            url=repository.getResourcesUrl()+"/"+url.substring(url.lastIndexOf('/')+1);
            assertTrue(containedResources.containsResource(url));
        }
        Thread.sleep(2000);        

        //
        // read the object type back from the server
        //

        RRCRestClient client = new RRCRestClient();
        // A new RRCRestClient here shadows the inherited client field from this point on.
        RestResponse rc = client.performGet(repository, objectTypeUrl, new HashMap<String, String>());
        Model m = RRMModel.initialiseRRMModel();
        m.read(rc.getStream(), objectTypeUrl);

        // extract all attribute definitions from the object type
        ResIterator it = m.listResourcesWithProperty(RRMType.hasAttribute);
        List<String> attributes = new ArrayList<String>();
        while (it.hasNext()) {
            Resource r = it.next();
            StmtIterator statements = r.listProperties(RRMType.hasAttribute);
            while (statements.hasNext()) {
                Statement statement = statements.next();
                // The cast assumes each hasAttribute value is a resource node; a literal value
                // would throw ClassCastException.
                Resource resource = (Resource) statement.getObject();
                attributes.add(resource.getURI());
            }
        }
        // add the attributes we want to export to CSV
        Resource attr = getWellKnownDefinitionUrl(RRMType.WellKnownAttributeDefinition.PrimaryText );
        attributes.add(attr.getURI());
        attr = getWellKnownDefinitionUrl(RRMType.WellKnownAttributeDefinition.Creator);
        attributes.add(attr.getURI());
        attr = getWellKnownDefinitionUrl(RRMType.WellKnownAttributeDefinition.ArtifactFormat);
        attributes.add(attr.getURI());

        //
        // prepare the export
        //

        GridViewState gridState=new GridViewState();
        Params params = gridState.getParams();
        // Selects every resource whose type is the new object type, which limits the export to
        // this run's artifacts.
        String rql = 
        	"select R1\n" +
        	"where\n" +
        	"R1 is <"+objectTypeUrl+">\n";
        GridView grid = ImporterTestBase.buildGridView(gridState, rql, null);
        // The attribute URIs become the export columns, in list order.
        grid.setExportOptions(attributes.toArray(new String[0]));
        grid.addParams(params);
        byte[] data = grid.toRdfXml().getBytes();
        
        String urlString = repository.getUrlString()+"export"; 

        parts = new HashMap<String, String>();
        // The export deliberately uses '@' and a single quote, unlike the import; the parser below
        // must be built with the same two characters or the records would split wrongly.
        parts.put("delimiter", "@");
        parts.put("textDelimiter", "'");
        parts.put("exportFormat", "text/csv");
        parts.put("viewDefinition", new String(data));
        headers.put("net.galbenia.jfs.owning-context", getProject());
        RestResponse rrs=client.performMultipartFormPost(repository, urlString, parts, headers);

        String contentType = rrs.getResponseHeaders().get("Content-Type");
        // The content type must match exactly, including the ";charset=UTF-8" suffix, which is
        // also why the bytes are parsed as UTF-8.
        assertEquals(HttpContentTypes.TextCsv.getMimeType()+";charset=UTF-8", contentType);

        //
        // parse the exported CSV and count its records
        //

        byte[] bytes = StreamUtil.toBytes(rrs.getStream());
        System.out.println("-->"+new String(bytes)+"<--");
        CsvStreamParser csvParser = new CsvStreamParser(new ByteArrayInputStream(bytes), CharSet.Utf8,'@','\'');
        
        // skip the headers
        CsvStreamParser.Record record = (CsvStreamParser.Record)csvParser.nextRecord();
        
        // Counting starts at the first data record: with two rows, the loop fetches row two and
        // sets i to 1, then fetches null and sets i to 2, so i equals the number of data records.
        record = (CsvStreamParser.Record)csvParser.nextRecord();
        int i = 0;
        while (record != null) {
            record = (CsvStreamParser.Record)csvParser.nextRecord();
            i++;
        }
        assertEquals(2, i);
    }

    
    /**
     * Builds a type from MIXED_TYPESYSTEM plus an enum and a specialised string attribute, creates
     * four requirements, exports them by explicit URL, and checks the Artifact Type column of each
     * record and the folder contents.
     */
    public void testArtifactsExport() throws Exception {
    	String projectUrl=getProject();

        TestProjectTypeSystem ts = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, projectUrl);
        String folderLocation = createFolder(null);
        String t=System.currentTimeMillis()+"-";

        // The two extra slots hold the enum and specialised definitions appended after the copied
        // entries.
        ServerTestCase.AttributeTypeValueObject[] attributeDefValueObj = new ServerTestCase.AttributeTypeValueObject[ImportServiceTest.MIXED_TYPESYSTEM.length + 2];
        int j = 0;
        for(ServerTestCase.AttributeTypeValueObject atvo : ImportServiceTest.MIXED_TYPESYSTEM) {
        	// The prefix is written into the MIXED_TYPESYSTEM entries themselves, not into copies,
        	// so the shared objects keep the new title afterwards.
        	atvo.title = t + "-" + atvo.title;
        	attributeDefValueObj[j] = atvo;
            j++;
        }

        // The enum gets three values, each given as a three-string row of number, short form and
        // full text.
        attributeDefValueObj[j] = new ServerTestCase.EnumAttributeTypeValueObject();
        attributeDefValueObj[j].title = t + "EnumColumn1";
        attributeDefValueObj[j].rangeType = "String";
        ((ServerTestCase.SpecialisedAttributeTypeValueObject) attributeDefValueObj[j]).valueType = RRMType.WellKnownAttributeType.String.getResource();
        ((ServerTestCase.EnumAttributeTypeValueObject) attributeDefValueObj[j]).values = new String[][]{
                {"1","app","apples"},
                {"2","pea","pears"},
                {"3","ora","oranges"},
        };
        j++;

    	attributeDefValueObj[j] = new ServerTestCase.SpecialisedAttributeTypeValueObject();
        attributeDefValueObj[j].title = t + "SpecialColumn1";
        attributeDefValueObj[j].rangeType = "String";
        ((ServerTestCase.SpecialisedAttributeTypeValueObject) attributeDefValueObj[j]).valueType = RRMType.WellKnownAttributeType.String.getResource();
    	
        final String objectTypeName = t + "CsvTestObjectType";
        String objectTypeUrl = createSimpleObjectType(ts, objectTypeName, attributeDefValueObj , "zu");
        // A longer four-second pause follows the creation of this larger type.
        Thread.sleep(4000);

        // One row per requirement to create; four rows are why four exported records and four
        // contained resources are expected below.
        String[][] attributeValues = new String[][]{
        		{null,null,null,null,"pears",null},
        		{null,null,null,null,"oranges",null},
        		{null,null,null,null,"oranges",null},
        		{null,null,null,null,"",null},
                };
        
        // Each returned row ends with the URL of a created requirement, which the element list and
        // the folder check both depend on.
        String[][] counts = createSomeRequirements(folderLocation, objectTypeName, attributeDefValueObj, attributeValues);
        Thread.sleep(2000);        

        //
        // read the object type back from the server
        //

        RRCRestClient client = new RRCRestClient();
        RestResponse rc = client.performGet(repository, objectTypeUrl, new HashMap<String, String>());
        Model m = RRMModel.initialiseRRMModel();
        m.read(rc.getStream(), objectTypeUrl);

		// Prints the type model as abbreviated RDF/XML to standard output for inspection.
		m.getWriter().write(m, System.out,"RDF/XML-ABBREV");

		
        // extract all attribute definitions from the object type
        ResIterator it = m.listResourcesWithProperty(RRMType.hasAttribute);
        List<String> attributes = new ArrayList<String>();
        while (it.hasNext()) {
            Resource r = it.next();
            StmtIterator statements = r.listProperties(RRMType.hasAttribute);
            while (statements.hasNext()) {
                Statement statement = statements.next();
                Resource resource = (Resource) statement.getObject();
                attributes.add(resource.getURI());
            }
        }
        // add the attributes we want to export to CSV
        Resource attr = getWellKnownDefinitionUrl(RRMType.WellKnownAttributeDefinition.PrimaryText );
        attributes.add(attr.getURI());
        attr = getWellKnownDefinitionUrl(RRMType.WellKnownAttributeDefinition.ArtifactFormat);
        attributes.add(attr.getURI());
      
        // Appends the second and third collected URIs again, so those entries appear twice in the
        // column list.
        attributes.add(attributes.get(1));
        attributes.add(attributes.get(2));

        //
        // prepare the export
        //

        GridViewState gridState=new GridViewState();
        Params params = gridState.getParams();
        String rql = 
        	""; // we don't need anything here as we provide a detailed specification with the exportOptions 
        GridView grid = ImporterTestBase.buildGridView(gridState, rql, null);
        List<String> elements = new ArrayList<String>();
        for(String[] s : counts) {
        	// Takes the text after the last '/' of the row's final element as the resource id; a
        	// URL ending in "/x1" yields "x1", which is joined to the repository's resources path.
        	String id = s[s.length-1].substring(s[s.length-1].lastIndexOf("/")+1);
        	String url = repository.getUrlString()+"resources/"+id;
        	elements.add(url);
        }
        
        // With element URLs given, the export covers exactly these resources instead of the
        // results of a query.
        grid.setExportOptions(attributes.toArray(new String[0]), elements.toArray(new String[0]));
        grid.addParams(params);
        byte[] data = grid.toRdfXml().getBytes();
        new String(data);

        String urlString = repository.getUrlString()+"export"; 
        Map<String, String> headers = newRequestHeaderAttributes();
        Map<String, String> parts = new HashMap<String, String>();
        parts.put("delimiter", "@");
        parts.put("textDelimiter", "'");
        parts.put("exportFormat", "text/csv");
        parts.put("viewDefinition", new String(data));
        headers.put("net.galbenia.jfs.owning-context", getProject());
        RestResponse rrs=client.performMultipartFormPost(repository, urlString, parts, headers);

        String contentType = rrs.getResponseHeaders().get("Content-Type");
        assertEquals(HttpContentTypes.TextCsv.getMimeType()+";charset=UTF-8", contentType);

        //
        // check the exported records and their artifact type column
        //

        byte[] bytes = StreamUtil.toBytes(rrs.getStream());
        System.out.println("-->"+new String(bytes)+"<--");
        
        CsvStreamParser csvParser = new CsvStreamParser(new ByteArrayInputStream(bytes), CharSet.Utf8,'@','\'');

        // The first record is the header; its fields give each column's name by position x as the
        // data fields are walked.
        IRecord header = (IRecord)csvParser.nextRecord();
        IRecord record = (IRecord)csvParser.nextRecord();
        
        int i = 0;
        while (record != null) {
        	Arrays.asList(counts[i]);
    		Iterator<IField> itx = record.iterator();
    		int x = 0;
        	while(itx.hasNext()) {
        		IField field = itx.next();
            	 String name = header.getField(x).getValue(CharSet.Utf8);
            	 x++;
                 
            	 // Columns whose value varies by server or by artifact are skipped; of the rest,
            	 // only Artifact Type is asserted, and every record must carry the new type's name
            	 // there.
            	 if(name.equals("Created On") ||
                    name.equals("Creator") ||
                    name.equals("Contributor") ||
                    name.equals("Modified On") ||
                    name.equals("Primary Text") ||
                    name.equals("Identifier")) {
                 	// these columns are not checked
                 } else {
	            	 if(name.equals("Artifact Type")) {
	            		 assertEquals(objectTypeName,field.getValue(CharSet.Utf8));
	            	 }
                 }
        	}
            
            record = (CsvStreamParser.Record)csvParser.nextRecord();
            i++;
        }
        // Four records parsed after the header, one per requirement row.
        assertEquals(4, i);
        
        //
        // ensure that the resources have been added to the folder
        // 
        ContainedResources containedResources = FolderServiceClient.getContainedResources(
                folderLocation, repository, new RestMethodObject());
        for(i = 0; i < counts.length; i++) {
        	String[] s = counts[i];
            String url= s[s.length-1];
            url=repository.getResourcesUrl()+"/"+url.substring(url.lastIndexOf('/')+1);
            assertTrue(containedResources.containsResource(url));
        }
        // After the loop i equals counts.length, so this asserts that createSomeRequirements
        // returned four rows.
        assertEquals(4, i);
    }
    
}
