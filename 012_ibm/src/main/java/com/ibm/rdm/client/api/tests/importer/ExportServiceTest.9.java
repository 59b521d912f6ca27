/*
 * Checks the server's CSV export end to end against a live repository. testGridView builds an
 * object type with an enum column, creates four requirements, tags two of them, and reads the type
 * back as RDF to collect its attribute URIs. It then turns those URIs into a grid view, posts the
 * view to the export endpoint and checks every parsed CSV cell against the values used to create
 * the rows. The page-size tests import a known number of rows through the two-step CSV import,
 * then export them with a given page size. They count the rows that come back, so paging must
 * neither drop nor repeat any row.
 */
package com.ibm.rdm.client.api.tests.importer;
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
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.folder.ContainedResources;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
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

/**
 * Helpers and fields used here but not declared in the class, such as repository, importUrl,
 * client and makeHttpPostRequestWithAttachement, are inherited.
 */
public class ExportServiceTest extends ImporterTestBase
{

    /**
     * Each data row of the export is matched by position against the values array, so the export's
     * row order must follow the order in which the requirements were created.
     */
    public void testGridView() throws Exception
    {
        // Neither character is a default CSV separator. The same pair must be sent to the export
        // at 161 and given to the parser at 175, or the fields will split wrongly.
        char delimiter      = '@';
        char textDelimeter  = '\'';
        String projectUrl =
            getProject();
        TestProjectTypeSystem ts =
            ProjectTypeSystemBuilder.buildProjectTypeSystem(repository,
                projectUrl);
           
        String folderLocation = createFolder(null);
        // The millisecond prefix, for example "12345-", keeps type and attribute titles unique
        // across runs against the same repository.
        String runPrefix = new StringBuilder().append(String.valueOf(System.currentTimeMillis())).append("-").toString();
        // The array has two slots beyond the shared mixed type system: one for the enum column and
        // one for the specialised string column added below.
        ServerTestCase.AttributeTypeValueObject[] attrVos =
                new ServerTestCase.AttributeTypeValueObject[ImportServiceTest.MIXED_TYPESYSTEM.length + 2];
        int i = 0;
        for (ServerTestCase.AttributeTypeValueObject vo : ImportServiceTest.MIXED_TYPESYSTEM)
        {
            vo.title = runPrefix + "-" + vo.title;
            attrVos[i++] = vo;
        }
        // Index i now points just past the copied mixed attributes, so the enum column lands in
        // the first extra slot.
        attrVos[i] = new ServerTestCase.EnumAttributeTypeValueObject();
        attrVos[i].title = runPrefix + "EnumColumn1";
        attrVos[i].rangeType = "String";
        ((ServerTestCase.SpecialisedAttributeTypeValueObject) attrVos[i]).valueType = RRMType.WellKnownAttributeType.String.getResource();

        ((ServerTestCase.EnumAttributeTypeValueObject) attrVos[i]).values = new String[][] { { "1", "app", "apples" },
                                                                             { "2", "pea", "pears" },
                                                                             { "3", "ora", "oranges" } };
        // The enum values are triples, and the rows below use the third entry of each triple as
        // the cell value.
        i++;
        attrVos[i] = new ServerTestCase.SpecialisedAttributeTypeValueObject();
        attrVos[i].title = runPrefix+"SpecialColumn1";
        attrVos[i].rangeType = "String";
        ((ServerTestCase.SpecialisedAttributeTypeValueObject) attrVos[i]).valueType = RRMType.WellKnownAttributeType.String.getResource();
                                             
        String objectTypename = runPrefix + "CsvTestObjectType";
        String objectType =
            createSimpleObjectType(ts,
                objectTypename,
                attrVos, "zu");// object type, i.e. a collection of
                               // attributes.
        Thread.sleep(4000);

        String values[][] = {
                { null, null, null, null, "pears", null },
                { null, null, null, null, "oranges", null },
                { null, null, null, null, "oranges", null },
                { null, null, null, null, "apples", null } };

        // The rows are taken from the returned array rather than the input. The last element of
        // each row is read as that requirement's resource URL at 91, 95 and 233.
        values = createSomeRequirements(folderLocation, objectTypename, attrVos, values);

        String tag1 = "tag1" + System.currentTimeMillis();
        String tagDescription = tag1 + " description";
        String tag1Url = createTag(tag1, tagDescription);
        String resource1 = values[0][values[0].length - 1];
        String tag2 = "tag2" + System.currentTimeMillis();
        String tag2Description = tag2 + " description";
        String tag2Url = createTag(tag2, tag2Description);
        String resource2 = values[1][values[0].length - 1];
        // resource1 gets only tag1 and resource2 gets both tags. This is why row 0 expects "tag1"
        // and row 1 expects "tag1,tag2" in the Tags check.
        tagResources(tag1Url, new String[] { resource1, resource2 }, new RestMethodObject());
        tagResources(tag2Url, new String[] { resource2 }, new RestMethodObject());

        Thread.sleep(5000);

        RRCRestClient rrmClient = new RRCRestClient();
        RestResponse response =
            rrmClient.performGet(repository,
                objectType,
                new HashMap<String, String>());

        // The object type's RDF is read into a Jena model with objectType as base URI, so the
        // attribute definitions it references can be listed.
        com.hp.hpl.jena.rdf.model.Model rrmModel =
            RRMModel.initialiseRRMModel();

        rrmModel.read(response.getStream(), objectType);

        // Dumps the type's RDF to standard output only for inspection. No assertion reads it.
        rrmModel.getWriter().write(rrmModel,
                                   System.out,
                                   "RDF/XML-ABBREV");

        // create a gridview definition for the export.
        Iterator it = rrmModel.listResourcesWithProperty(RRMType.hasAttribute);
        // Collects the objects of both hasAttribute and hasSystemAttribute from every resource
        // carrying hasAttribute. Together they become the export's columns.
        List<String> attributeURIs = new ArrayList<String>();
        while (it.hasNext())
        {
            Resource valueObjectType = (Resource)it.next();
            StmtIterator valueProperties =
                valueObjectType.listProperties(RRMType.hasAttribute);
            while (valueProperties.hasNext())
            {
                Statement statement = (Statement)valueProperties.next();
                attributeURIs.add(((Resource) statement.getObject())
                    .getURI());
            }
            
            valueProperties =
                valueObjectType.listProperties(RRMType.hasSystemAttribute);
            while (valueProperties.hasNext())
            {
                Statement statement = (Statement)valueProperties.next();
                attributeURIs.add(((Resource) statement.getObject())
                    .getURI());
            }
        }
        // Adds the tag property to the export options. The row loop expects a matching column
        // headed "Tags".
        attributeURIs.add(XmlNamespaces.RRMNavigation.getURL() + "tag");
        GridViewState gvState = new GridViewState();
        Params params = gvState.getParams();

        StringBuilder sb = new StringBuilder();
        // Selects every instance of the new type, sorted by the Identifier attribute in ascending
        // order. This gives the export the fixed row order that the positional checks rely on.
        sb.append("select R1\n").append("where\nR1 is <").append(objectType).append(">\n")
                                .append("order by R1.<").append(RRMType.WellKnownAttributeDefinition.Identifier.getResource().getURI())
                                .append("> asc\n");
        String rql = sb.toString();
        GridView view = buildGridView(gvState, rql, null);
        // Hands the collected attribute URIs to the view as its export options before the view is
        // serialised to RDF/XML.
        view.setExportOptions(attributeURIs.toArray(new String[] {}));
        view.addParams(params);
        String viewDefn = view.toRdfXml();
        // The round trip through bytes uses the platform default charset on both sides, so the
        // string sent is the serialised view as that charset encodes it.
        byte[] viewDefnAsBytes = viewDefn.getBytes();
        String viewDefnXml = new String(viewDefnAsBytes);

        // try to export using the view defn.
        String exportUrl = repository.getUrlString() + "export";
        Map<String, String> headers = newRequestHeaderAttributes();
        Map<String, String> fields = new HashMap<String, String>();

        // Appending "" turns each char into a one-character string, because form fields are
        // strings.
        fields.put("delimiter", delimiter+"");
        fields.put("textDelimiter", textDelimeter+"");
        fields.put("exportFormat", "text/csv");
        fields.put("viewDefinition", viewDefnXml);
        fields.put("resourceContext", getProject());
        RestResponse rrs = rrmClient.performMultipartFormPost(repository, exportUrl, fields, headers);

        assertEquals(200, rrs.getResponseCode());

        String type = (String)rrs.getResponseHeaders().get("Content-Type");
        // The header must match exactly: the CSV MIME type followed by ";charset=UTF-8" with no
        // space.
        assertEquals(HttpContentTypes.TextCsv.getMimeType()+";charset=UTF-8", type);

        byte[] rResult = StreamUtil.toBytes(rrs.getStream());
        System.out.println("-->" + new String (rResult) + "<--");
        CsvStreamParser csv = new CsvStreamParser(new ByteArrayInputStream(rResult), CharSet.Utf8, delimiter, textDelimeter);

        // The first record is the header. Each data field's column name is found by reading the
        // header field at the same index, fieldCnt.
        CsvStreamParser.Record startRecord = csv.nextRecord();

        CsvStreamParser.Record dataRecord = csv.nextRecord();
        
        int compKey = 0;
        while (dataRecord != null)
        {

            List<String> vals = Arrays.asList(values[compKey]);
            Iterator<IField> dataRecordFields = dataRecord.iterator();
            int fieldCnt = 0;
            while(dataRecordFields.hasNext())
            {
                IField field = dataRecordFields.next();
                String attr = startRecord.getField(fieldCnt++).getValue(CharSet.Utf8);
                // Tag labels are joined with a comma and no space, and rows that were never tagged
                // must give an empty string.
                if (attr.equals("Tags"))
                {
                    String tagsLabels = field.getValue(CharSet.Utf8);
                    if (compKey == 0)
                        assertEquals(tag1, tagsLabels);
                    else
                        if (compKey == 1)
                            assertEquals(tag1+","+tag2, tagsLabels);
                        else
                            assertEquals("", tagsLabels);
                   
                }
                else if (attr.equals("Date Created") ||
                         attr.equals("Created By") ||
                         attr.equals("Last Modified By") ||
                         attr.equals("Last Modified Date") ||
                         attr.equals("Primary Text") ||
                         attr.equals("ID") ||
                         attr.equals(RRMModules.parentBinding.getLocalName()) ||
                         attr.equals(RRMModules.module.getLocalName()) ||
                         attr.equals(RRMModules.isHeading.getLocalName()) ||
                         attr.equalsIgnoreCase("ID") )
                    continue;          
                else if (attr.equals("Artifact Type"))
                    assertEquals(objectTypename, field.getValue(CharSet.Utf8));
                else
                {
                    // Any other cell must equal one of the strings in this row's values array. For
                    // example, row 0 must show "pears" in the enum column.
                    String value = field.getValue(CharSet.Utf8);
                    assertTrue (attr + ": " + value, vals.contains(value));
                }
            }
            dataRecord = csv.nextRecord();
            compKey++;
        }

        // Exactly four data rows must come back, one for each requirement created.
        assertEquals(4, compKey);
        
        ContainedResources containedResources = FolderServiceClient.getContainedResources(folderLocation, repository, new RestMethodObject());
        
        // This loop reuses i from the attribute setup and resets it to 0. The check after it
        // confirms that the values array held four rows.
        for (i= 0; i < values.length; i++)
        {
            String uri = values[i][values[i].length - 1];
            // Only the last path segment of each created URL is kept and put onto the repository's
            // resources URL before checking folder membership.
            uri = repository.getResourcesUrl() + "/" + uri.substring(uri.lastIndexOf('/') + 1);
            assertTrue(containedResources.containsResource(uri));

        }
        assertEquals(4,i);

    }
    
    
    /**
     * Page size 1 forces a separate page for every one of the five rows.
     */
    public void testExportOfSetOfPageSizeOfOne () throws Exception
    {
        doExportPageSize(5,1);
    }
    
    /**
     * Fifty rows fill exactly five pages of ten.
     */
    public void testExportOfSetMultipleOfPageSize () throws Exception
    {
        doExportPageSize(50,10);
    }
    
    
    /**
     * The row count equals the page size, so everything fits on one full page.
     */
    public void testExportOfSetSameAsPageSize () throws Exception
    {
        doExportPageSize(10,10);
    }
    
    /**
     * Eleven rows leave one row alone on a second page.
     */
    public void testExportOfSetOneMoreThanPageSize () throws Exception
    {
        doExportPageSize(11,10);
    }

    /**
     * Nine rows make a single page that is not full.
     */
    public void testExportOfSetOneLessPageSize () throws Exception
    {
        doExportPageSize(9,10);
    }
    
    /**
     * Imports numOfResources rows into a new one-attribute type, then exports them with
     * ?size=pageSize and asserts that the number of exported data rows equals numOfResources.
     */
    private void doExportPageSize(int numOfResources, int pageSize) throws Exception
    {
        
        String projectUrl =
            getProject();
        TestProjectTypeSystem ts =
            ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, projectUrl);
        

        String folderLocation = createFolder(null);      
        
        String runPrefix = String.valueOf(System.currentTimeMillis()) + "-";
        
        ServerTestCase.AttributeTypeValueObject attributes[] =
                new ServerTestCase.AttributeTypeValueObject[1];
        
        ServerTestCase.AttributeTypeValueObject vo = new ServerTestCase.AttributeTypeValueObject();
        vo.title = runPrefix + "StringColumn";
        vo.rangeType = RRMType.WellKnownAttributeType.String.name();
        
        attributes[0] = vo;
        
        String objectTypeName = runPrefix + "CsvTestObjectType";
        String objectType =
            createSimpleObjectType(ts,
                                   objectTypeName,
                                   attributes, "zu");// object type, i.e. a collection of
                               // attributes.

        Thread.sleep(2000);

        Map<String, String> headers = newRequestHeaderAttributes();
        // The owning-context header ties the import to the test project. The export reuses the
        // same header map.
        headers.put("net.galbenia.jfs.owning-context", getProject());
            
        Map<String, String> keyValuePairs = new HashMap<String, String>();
        keyValuePairs.put("folderLocationUrl", folderLocation);
        keyValuePairs.put("delimiter", ",");
        keyValuePairs.put("textDelimiter", "\"");
        keyValuePairs.put("importFormat", HttpContentTypes.TextCsv.getMimeType());
      
        String attachmentField = "dataStream";
        
        StringBuilder sb = new StringBuilder();
        // The header names the Primary Text and Artifact Type columns plus the new attribute. Each
        // data row repeats the type name, so every row becomes an instance of the new type.
        sb.append("Primary Text, Artifact Type, " + vo.title + "\r\n");// csv header.
        for ( int i = 0; i < numOfResources; i++)        
            sb.append("\"some text\", "+ objectTypeName + " , \"some string\"\r\n");// csv content
        // The first post only uploads the CSV as an attachment. Its response Location points to
        // the staged data set, which the second post imports.
        RestResponse restResponse =
            makeHttpPostRequestWithAttachement(importUrl,
                                               keyValuePairs,
                                               headers,
                                               attachmentField,
                                               sb.toString().getBytes());
        
        assertEquals(200, restResponse.getResponseCode());
        
        String location = getLocation(restResponse);
        
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("importedDataSet", location);
        parameters.put("importFormat", HttpContentTypes.TextCsv.getMimeType());
        // Posting importedDataSet performs the actual import, and its body lists the URLs of the
        // created resources.
        restResponse = client.performFormPost(repository, importUrl, parameters, headers);
        String responseString = new String(StreamUtil.toBytes(restResponse.getStream()));
        
        assertEquals(200, restResponse.getResponseCode());
                
        List<String> resourcesUrls = getResourceUrls(responseString);
        ContainedResources containedResources = FolderServiceClient.getContainedResources(folderLocation, repository, new RestMethodObject());
        for (String resUrl : resourcesUrls)
        {
            // Each created URL is rebuilt from its last path segment under the repository's
            // resources URL, then checked against the target folder's contents.
            String resourceUrl = repository.getResourcesUrl() + "/" + resUrl.substring(resUrl.lastIndexOf('/') + 1);
            assertTrue(containedResources.containsResource(resourceUrl));            
        }
               
        Thread.sleep(2000);

        RRCRestClient rrmClient = new RRCRestClient();
        RestResponse response =
            rrmClient.performGet(repository,
                objectType,
                new HashMap<String, String>());

        com.hp.hpl.jena.rdf.model.Model rrmModel =
            RRMModel.initialiseRRMModel();

        rrmModel.read(response.getStream(), objectType);

        // create a gridview definition for the export.
        Iterator it = rrmModel.listResourcesWithProperty(RRMType.hasAttribute);
        List<String> attributeURIs = new ArrayList<String>();
        while (it.hasNext())
        {
            Resource valueObjectType = (Resource)it.next();
            StmtIterator valueProperties =
                valueObjectType.listProperties(RRMType.hasAttribute);
            while (valueProperties.hasNext())
            {
                Statement statement = (Statement)valueProperties.next();
                attributeURIs.add(((Resource) statement.getObject())
                    .getURI());
            }
        }
        
        // Primary text, creator and artifact format are added to the export columns as well as the
        // type's own attribute. The variable is reused for all three.
        Resource pTextResource = getWellKnownDefinitionUrl(RRMType.WellKnownAttributeDefinition.PrimaryText);
        attributeURIs.add(pTextResource.getURI());
        pTextResource = getWellKnownDefinitionUrl(RRMType.WellKnownAttributeDefinition.Creator);
        attributeURIs.add(pTextResource.getURI());
        pTextResource = getWellKnownDefinitionUrl(RRMType.WellKnownAttributeDefinition.ArtifactFormat);
        attributeURIs.add(pTextResource.getURI());
                
        GridViewState gvState = new GridViewState();
        Params params = gvState.getParams();
        StringBuilder stringBuilder = new StringBuilder();
        // There is no order by clause, because this test counts rows and does not compare them by
        // position.
        stringBuilder.append("select R1\n").append("where\nR1 is <").append(objectType).append(">\n");
        String rql = stringBuilder.toString();
        GridView view = buildGridView(gvState, rql, null);
        view.setExportOptions(attributeURIs.toArray(new String[] {}));
        view.addParams(params);
        String viewDefn = view.toRdfXml();
        byte[] viewDefnAsBytes = viewDefn.getBytes();
        String viewDefnXml = new String(viewDefnAsBytes);

        // The page size goes in the export URL's size query parameter, so the server must page
        // through the results to return all of them.
        String exportUrl = repository.getUrlString() + "export" + "?size=" + pageSize;
        Map<String, String> fields = new HashMap<String, String>();

        fields.put("delimiter", '@'+"");
        fields.put("textDelimiter", '\''+"");
        fields.put("exportFormat", "text/csv");
        fields.put("viewDefinition", viewDefnXml);
        headers.put("net.galbenia.jfs.owning-context", getProject());
        RestResponse rrs = rrmClient.performMultipartFormPost(repository, exportUrl, fields, headers);

        String type = (String)rrs.getResponseHeaders().get("Content-Type");
        assertEquals(HttpContentTypes.TextCsv.getMimeType()+";charset=UTF-8", type);

        byte[] rResult = StreamUtil.toBytes(rrs.getStream());
        System.out.println("-->" + new String (rResult) + "<--");
        // The parser's delimiter and text delimiter must match the '@' and '\'' fields sent with
        // the export.
        CsvStreamParser csv = new CsvStreamParser(new ByteArrayInputStream(rResult), CharSet.Utf8,'@', '\'');

        CsvStreamParser.Record startRecord = csv.nextRecord();
        // The header is skipped, and dataRecord starts at the first data row. If there are no data
        // rows it is null and the count stays 0.
        startRecord = csv.nextRecord();
       
        CsvStreamParser.Record dataRecord = startRecord;
        
        int compKey = 0;
        // Each pass reads ahead once and counts the row it held. For example, with two data rows,
        // the first pass reads row 2 and counts 1, and the second pass reads null and counts 2.
        while (dataRecord != null)
        {
            dataRecord = csv.nextRecord();
            compKey++;
        }

        assertEquals(numOfResources, compKey);
                
        
    }
    
}
