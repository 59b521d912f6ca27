/*
 * Drives a CSV import service end to end over HTTP in two steps. A multipart POST of the CSV to
 * importUrl stages the data and answers with a column-mapping report and a location. A form POST
 * that passes that location as importedDataSet then creates artifacts in the chosen folder,
 * answering 200 when the import succeeds and 403 with an XML body of createErrors when it does
 * not. Each test first builds the server-side setup it needs (project area, type system, folder,
 * artifact type) and only then builds headers, because getProject() must already return the new
 * project. The shared helper primTestValidationErrorScenario runs the whole flow and maps reported
 * record numbers back to CSV data rows.
 */
package com.ibm.rdm.client.api.tests.importer;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.ProjectTemplateServiceTest;
import com.ibm.rdm.client.api.tests.ServerTestCase;
import com.ibm.rdm.client.api.tests.fixture.IProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.fixture.ProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.util.ProjectTypeSystemBuilder;
import com.ibm.rdm.client.api.tests.util.TestProjectTypeSystem;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplateApplicant;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.rrs.importer.csv.CsvStreamParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tests of the CSV import service. Each test creates its own project, stores it in projectUrl and
 * sends it as the net.galbenia.jfs.owning-context request header.
 */
public class ImportServiceTest extends ImporterTestBase {
    /**
     * Null until a test assigns it, so any call that reads getProject() must come after
     * createProject() or createProjectWithTemplateApplied() in the same test.
     */
    private String projectUrl;	

    public ImportServiceTest () {}

    /**
     * The name is handed to the base class, and getName() later uses it to build unique project
     * names in createProject().
     */
    public ImportServiceTest(String name) {
        super(name);
    }
	
    /**
     * Overrides the base-class hook so that base helpers see the project of the running test
     * rather than a fixed one.
     */
    @Override
	public String getProject() {
        return projectUrl;
    }
    /**
     * Makes the name unique per run by appending the current time in milliseconds, giving for
     * example "testImportScenario:<millis>", so repeated runs do not collide on one project name.
     */
    private String createProject(){
        return createProjectArea(getName() + ":" + System.currentTimeMillis());
    }

    /**
     * Asynchronous import: the staged upload is the same as in the synchronous tests, but the
     * second POST sets async=true and the result is read from a task resource instead of the
     * response body.
     */
    public void testAsynchronousInvocation() throws Exception {
        projectUrl =createProject();
        TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, projectUrl);

        String folderLocation = createFolder(null);

        createSimpleObjectType(typeSystem, "CsvTestObjectType", MIXED_TYPESYSTEM, "zu");

        // The owning-context header is built from getProject(), so it has to come after projectUrl
        // is set two steps earlier.
        Map<String,String> requestHeaderAttributes = newRequestHeaderAttributes();
        requestHeaderAttributes.put("net.galbenia.jfs.owning-context", getProject());

        Map<String, String> keyValuePairs = new HashMap<String, String>();
        keyValuePairs.put("folderLocationUrl", folderLocation);
        keyValuePairs.put("delimiter", ",");
        keyValuePairs.put("importFormat", HttpContentTypes.TextCsv.getMimeType());

        String attachmentName = "dataStream";
        String attachment = "Primary Text, Artifact Type\r\n" +
                "foo bar, CsvTestObjectType\r\n";
        // First step: the multipart upload stages the CSV under the part name dataStream, and the
        // folder, delimiter and format travel as form fields; getLocation then extracts the staged
        // data set for the second step.
        RestResponse restResponse = makeHttpPostRequestWithAttachement(importUrl, keyValuePairs, 
                requestHeaderAttributes, attachmentName, attachment.getBytes());    
        assertEquals(HttpURLConnection.HTTP_OK, restResponse.getResponseCode());
        String location = getLocation(restResponse);

        // Second step: the staged location from the upload is the only link between the two
        // requests, and async=true makes the server answer 202 Accepted with the task URI in the
        // Location header.
        Map<String, String> formValuePairs = new HashMap<String, String>();
        formValuePairs.put("importedDataSet", location);
        formValuePairs.put("importFormat", HttpContentTypes.TextCsv.getMimeType());
        formValuePairs.put("async", "true");      
        RestResponse formResponse = client.performFormPost(repository, importUrl, formValuePairs, requestHeaderAttributes);
        assertEquals(HttpURLConnection.HTTP_ACCEPTED, formResponse.getResponseCode());
        // If the server omits the Location header, taskUri is null and the first getModel call in
        // the loop fails.
        String taskUri = formResponse.getResponseHeaders().get("Location");

        // Polls the task resource at most 10 times and stops as soon as any resource carries a
        // taskResult property, so the worst case is 10 fetches with a thinkPlus(2000) call after
        // each.
        int i = 0;
        boolean resultNotFound = true;
        while (i < 10 && resultNotFound){
            Model result = BaseJenaServiceClient.getModel(taskUri, repository, new RestMethodObject());
            ResIterator resIterator = result.listResourcesWithProperty(RRMType.taskResult);
            if ( resIterator.hasNext() ){
                resultNotFound = false;
            }

            i++;
            // thinkPlus runs after every poll, including the one that found the result, so a
            // success still costs one extra call.
            thinkPlus(2000);    
        }

        // Fails only when none of the 10 polls showed a taskResult; the content of the result is
        // not checked.
        assertFalse(resultNotFound);
    }

    /**
     * Rows are numbered from 1 after the header: row 2 has a bad integer, row 3 a bad float and
     * row 4 a bad boolean. Only rows 2 and 3 are asserted as errors; row 1 and row 4 are not
     * checked because validRows is empty.
     */
    public void testValidationErrorScenario () throws Exception {
        primTestValidationErrorScenario(MIXED_TYPESYSTEM, "Primary Text, Artifact Type, StringColumn1, IntegerColumn1, FloatColumn1, BooleanColumn1\r\n" +
                "\"some text\", CsvTestObjectType , \"some string\", 323, 45.45, false\r\n" +
                "\"some text\", CsvTestObjectType , \"some string\", INVALID INTEGER, 45.45, false\r\n" +
                "\"some text\", CsvTestObjectType , \"some string\", 323, INVALID_FLOAT, false\r\n" +
                "\"some text\", CsvTestObjectType , \"some string\", 323, 45.45, INVALID_BOOLEAN\r\n",
                new int[] {}, new int[] {3,2}
        );
    }

    /**
     * Row 1 holds a non-numeric integer and must be reported, and no error may name record 0, the
     * header. Row 2 leaves the integer cell empty, and it is not listed in either array, so its
     * outcome is not asserted.
     */
    public void testEmptyValueErrorScenario () throws Exception {
        primTestValidationErrorScenario(MIXED_TYPESYSTEM, "Primary Text, Artifact Type, IntegerColumn1\r\n" +
                "\"some text\", CsvTestObjectType ,INVALID INTEGER\r\n" +
                "\"some text\", CsvTestObjectType ,\r\n",
                new int[] {0}, new int[] {1});
    }

    /**
     * No errors are expected, so the helper only asserts HTTP 200 and never looks at validRows.
     * The case checks that a space before an opening quote still lets the quoted artifact type
     * name match.
     */
    public void testLeadingSpaceHandling () throws Exception {
        primTestValidationErrorScenario(MIXED_TYPESYSTEM, "Primary Text, Artifact Type\n" + 
                "\"some text\", \"CsvTestObjectType\"", 
                new int[] {0,1}, new int[] {}    
        );
    }

    /**
     * Same as the leading-space case, but with a tab before the quoted type name; again only the
     * 200 status is asserted.
     */
    public void testLeadingTabHandling () throws Exception {
        primTestValidationErrorScenario(MIXED_TYPESYSTEM, "Primary Text, Artifact Type\n" + 
                "\"some text\", \t\"CsvTestObjectType\"", 
                new int[] {0,1}, new int[] {}    
        );
    }

    /**
     * Multi-valued enumeration whose value strings contain commas, so values must be quoted inside
     * an already quoted CSV cell.
     */
    public void testMultiValueAttributesWithCommasScenario () throws Exception {
        ServerTestCase.EnumAttributeTypeValueObject attr = new ServerTestCase.EnumAttributeTypeValueObject();
        // The timestamp prefix keeps the attribute title unique per run, and the same title is
        // reused as the CSV header.
        attr.title = System.currentTimeMillis() + "MultiValueColumn1";
        attr.rangeType = "String";
        attr.multiValued = true;
        attr.valueType = RRMType.WellKnownAttributeType.String.getResource() ;
        attr.values = new String[][] {
                {"1", "GSV_0_1", "GSV,0.1"},
                {"2", "GSV_0_2", "GSV,0.2"},
                {"3", "GSV_root", "GSV-root"},
        };

        // By standard CSV unquoting, the cell """GSV,0.1""" becomes "GSV,0.1", a single value. The
        // cell """GSV,0.1"",""GSV,0.2""" becomes "GSV,0.1","GSV,0.2", two values whose inner
        // quotes protect the commas. Row 3 mixes a quoted value with the bare GSV-root. Row 4 adds
        // INVALID, which is not one of the defined values, so it is expected as the only error.
        String rowCentent = "\"some text\", CsvTestObjectType ,\"\"\"GSV,0.1\"\"\"\r\n" +
                "\"some text\", CsvTestObjectType ,\"\"\"GSV,0.1\"\",\"\"GSV,0.2\"\"\"\r\n" +
                "\"some text\", CsvTestObjectType ,\"\"\"GSV,0.1\"\",GSV-root\"\r\n" +
                "\"some text\", CsvTestObjectType ,\"\"\"GSV,0.1\"\",INVALID\"\r\n";

        primTestValidationErrorScenario(new ServerTestCase.AttributeTypeValueObject[] {attr}, 
                "Primary Text, Artifact Type, " + attr.title + "\r\n" +
                rowCentent,
                new int[] {1,2,3}, new int[] {4});
    }

    /**
     * Multi-valued user attribute whose cells name users by display name.
     */
    public void testMultiValueUserAttributes () throws Exception {
        ServerTestCase.SpecialisedAttributeTypeValueObject userAttr = new ServerTestCase.SpecialisedAttributeTypeValueObject();
        userAttr.title = System.currentTimeMillis() + "MultiValueUserColumn1";
        userAttr.rangeType = "String";
        userAttr.multiValued = true;
        userAttr.valueType = RRMType.WellKnownAttributeType.User.getResource() ;
        // The default value is a resource for the current user's URL, created in the model that
        // owns the User type resource.
        userAttr.defaultValue = RRMType.WellKnownAttributeType.User.getResource().getModel().createResource(repository.getUserUrl());

        // The display name is looked up from the server so that the CSV carries a name that really
        // resolves. Rows 1 and 2 use only that name, once and then twice. Row 3 adds
        // SomeUnknownUser and is the only expected error.
        String currentLoggueduser = getUserDisplayNameForJFSUserUrl(repository, repository.getUserUrl());
        primTestValidationErrorScenario(new ServerTestCase.AttributeTypeValueObject[] {userAttr}, 
                "Primary Text, Artifact Type, " + userAttr.title + "\r\n" +
                "\"some text\", CsvTestObjectType ," + currentLoggueduser + "\r\n" + 
                "\"some text\", CsvTestObjectType ,\"" + currentLoggueduser + ", " + currentLoggueduser + "\"\r\n" +
                "\"some text\", CsvTestObjectType ,\"" + currentLoggueduser + ", SomeUnknownUser\"\r\n",
                new int[] {1,2}, new int[] {3});            
    }

    /**
     * A plain multi-valued enumeration whose values have no commas, so an unquoted list inside one
     * quoted cell is enough. Only row 3, which holds a value not in the list, is expected to fail.
     */
    public void testInvalidMultiValueAttributeScenario () throws Exception {
        ServerTestCase.EnumAttributeTypeValueObject attr = new ServerTestCase.EnumAttributeTypeValueObject();
        attr.title = System.currentTimeMillis() + "MultiValueColumn1";
        attr.rangeType = "String";
        attr.multiValued = true;
        attr.valueType = RRMType.WellKnownAttributeType.String.getResource() ;
        attr.values = new String[][] {
                {"1", "app", "apples"},
                {"2", "pea", "pears"},
                {"3", "ora", "oranges"},
        };

        // The cells use the third string of each triple in attr.values (apples, pears). "apples,
        // INVALID FRUIT" mixes one known value with one unknown value.
        String rowCentent = "\"some text\", CsvTestObjectType ,apples\r\n" +
                "\"some text\", CsvTestObjectType ,\"apples, pears\"\r\n" +
                "\"some text\", CsvTestObjectType ,\"apples, INVALID FRUIT\"\r\n";    

        primTestValidationErrorScenario( new ServerTestCase.AttributeTypeValueObject[] {attr},
                "Primary Text, Artifact Type, " + attr.title + "\r\n" +
                rowCentent,
                new int[]  {1,2}, new int[] {3});
    }


    /**
     * Runs the whole import for one CSV body and checks the outcome by record number. When errRows
     * is empty it asserts only HTTP 200 and ignores validRows. Otherwise it expects 403 and reads
     * the XML body. It collects the record attribute of every element under any createErrors child
     * of the document's first node. Each errRows entry must then appear in that list and no
     * validRows entry may. Record numbers count data rows from 1.
     */
    private void primTestValidationErrorScenario(ServerTestCase.AttributeTypeValueObject[] attrs, String content, int[] validRows, int[] errRows) throws Exception {
        System.out.println(">>>" + content + "<<<");

        projectUrl =createProject();
        TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, projectUrl);
        String folderLocation = createFolder(null);
        createSimpleObjectType(typeSystem, "CsvTestObjectType", attrs, "zu");
        // Called after the type system changes and before the upload, so the import sees the new
        // artifact type and attributes.
        think(xLastModifiedXsd, false, repository);
        
        Map<String,String> requestHeaderAttributes = newRequestHeaderAttributes();
        requestHeaderAttributes.put("net.galbenia.jfs.owning-context", getProject());

        Map<String, String> keyValuePairs = new HashMap<String, String>();
        keyValuePairs.put("folderLocationUrl", folderLocation);
        keyValuePairs.put("delimiter", ",");
        keyValuePairs.put("importFormat", HttpContentTypes.TextCsv.getMimeType());

        String attachmentName = "dataStream";
        think();
        // The CSV is encoded with getBytes(), which uses the platform default charset, so
        // non-ASCII content depends on the JVM's encoding.
        RestResponse restResponse = makeHttpPostRequestWithAttachement(importUrl, keyValuePairs, 
                requestHeaderAttributes, attachmentName, content.getBytes());    
        assertEquals(HttpURLConnection.HTTP_OK, restResponse.getResponseCode());
        String location = getLocation(restResponse);

        // Calls thinkPlus(4000) between staging and the import request; the form POST only follows
        // after it returns.
        thinkPlus(4000);    

        Map<String, String> formValuePairs = new HashMap<String, String>();
        formValuePairs.put("importedDataSet", location);
        formValuePairs.put("importFormat", HttpContentTypes.TextCsv.getMimeType());      
        RestResponse formResponse = client.performFormPost(repository, importUrl, formValuePairs, requestHeaderAttributes);
        // An empty errRows means the whole import must succeed.
        if ( errRows.length == 0 ){
            assertEquals(HttpURLConnection.HTTP_OK, formResponse.getResponseCode());
        } else {
            // The body stream is taken before the status assertion, so the bytes are available to
            // print even if the status differs.
            InputStream inputStream = formResponse.getStream();
            assertEquals(HttpURLConnection.HTTP_FORBIDDEN, formResponse.getResponseCode());
    
            byte[] bs= StreamUtil.toBytes(inputStream);
            System.out.println("-->" + new String(bs) + "<--");
            Document document = XMLUtil.parse(new ByteArrayInputStream(bs), false);
            // item(0) is the document's first child node, assumed to be the root element. A
            // leading comment or processing instruction would make this look at the wrong node.
            NodeList children = document.getChildNodes().item(0).getChildNodes();
            List<Integer> failureList = new ArrayList<Integer>();
            for ( int i = 0; i < children.getLength(); i++ ){
                Node item = children.item(i);
                if ( item.getNodeType() == Node.ELEMENT_NODE && "createErrors".equals(item.getNodeName()) ){
                    NodeList cols = item.getChildNodes();
                    for ( int j = 0; j < cols.getLength(); j++ ){
                        Node col = cols.item(j);
                        if ( col.getNodeType() == Node.ELEMENT_NODE ){
                            // An error element without a record attribute gives null from
                            // getNamedItem and throws, and a non-numeric record throws
                            // NumberFormatException; either way the test ends with an exception.
                            Integer num = Integer.parseInt(col.getAttributes().getNamedItem("record").getNodeValue());
                            failureList.add(num);
                        }
                    }                
                }
            }   
            // Each expected row is boxed to Integer before contains, so it is compared with the
            // parsed record numbers by value. The full response body is included in the message to
            // show what the server reported.
            for (int i : validRows) {
                assertFalse("Expected no error for row " + i + ", but was one \n" + new String(bs), failureList.contains((Integer)i));
            }
            for (int i : errRows) {
                assertTrue("Expected error for row " + i + ", but was none \n" + new String(bs), failureList.contains((Integer)i));
            }
        }
    }

    /**
     * Expects a type whose artifact format is Collection to be refused for import, with the
     * refusal tied to record 1, the only data row.
     */
    public void testInvalidArtifactFormat() throws Exception {
        projectUrl =createProject();
        String folderLocation = createFolder(null);
        TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, projectUrl);

        // The timestamp suffix keeps the type name unique per run, because this test does not
        // reuse the fixed CsvTestObjectType name.
        String myObjectType = "CsvTestObjectType" + System.currentTimeMillis();
        createSimpleObjectType(typeSystem, myObjectType, SIMPLE_TYPESYSTEM, "zu", RRMType.ArtifactFormats.Collection);
        
        thinkPlus(1000);

        Map<String,String> requestHeaderAttributes = newRequestHeaderAttributes();
        requestHeaderAttributes.put("net.galbenia.jfs.owning-context", getProject());

        Map<String, String> keyValuePairs = new HashMap<String, String>();
        keyValuePairs.put("folderLocationUrl", folderLocation);
        keyValuePairs.put("delimiter", ",");
        keyValuePairs.put("importFormat", HttpContentTypes.TextCsv.getMimeType());

        String attachmentName = "dataStream";
        // Artifact Type is the first column here, which relies on columns being matched by header
        // name rather than by position.
        String attachment = "Artifact Type, Primary Text\r\n" +
        myObjectType + " , " + "\"some text\"\r\n";
        RestResponse restResponse = makeHttpPostRequestWithAttachement(importUrl, keyValuePairs, 
                requestHeaderAttributes, attachmentName, attachment.getBytes());    
        assertEquals(HttpURLConnection.HTTP_OK, restResponse.getResponseCode());
        String location = getLocation(restResponse);

        thinkPlus(1000);
        Map<String, String> formValuePairs = new HashMap<String, String>();
        formValuePairs.put("importedDataSet", location);
        formValuePairs.put("importFormat", HttpContentTypes.TextCsv.getMimeType());

        RestResponse formResponse = client.performFormPost(repository, importUrl, formValuePairs, requestHeaderAttributes);
        // Unlike the shared helper, this check keeps only errors whose message contains the
        // artifact format text, so a record that fails for another reason does not satisfy the
        // assertion.
        assertEquals(HttpURLConnection.HTTP_FORBIDDEN, formResponse.getResponseCode());
        InputStream inputStream = formResponse.getStream();

        byte[] bs= StreamUtil.toBytes(inputStream);
        System.out.println("-->" + new String(bs) + "<--");
        Document document = XMLUtil.parse(new ByteArrayInputStream(bs), false);
        NodeList children = document.getChildNodes().item(0).getChildNodes();
        List<Integer> failureList = new ArrayList<Integer>();
        for ( int i = 0; i < children.getLength(); i++ ){
            Node item = children.item(i);
            if ( item.getNodeType() == Node.ELEMENT_NODE && "createErrors".equals(item.getNodeName()) ){
                NodeList cols = item.getChildNodes();
                for ( int j = 0; j < cols.getLength(); j++ ){
                    Node col = cols.item(j);
                    // The first child of each error element is read as its text. An error element
                    // with no children makes item(0) null and the test throws.
                    if ( col.getNodeType() == Node.ELEMENT_NODE && col.getChildNodes().item(0).getNodeValue().contains("Artifact Format not permitted \"Collection\"")  ){
                        Integer num = Integer.parseInt(col.getAttributes().getNamedItem("record").getNodeValue());
                        failureList.add(num);
                    }
                }                
            }
        }
        assertTrue(failureList.contains(1));
    }

    /**
     * Full round trip: it imports two rows, fetches each created artifact as RDF, checks its
     * attribute set, and then shows that a PUT carrying system-maintained values is refused while
     * the same PUT without them is accepted.
     */
    public void testImportScenario() throws Exception {
        projectUrl =createProject();
        String folderLocation = createFolder(null);
        TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, projectUrl);

        createSimpleObjectType(typeSystem, "CsvTestObjectType", SIMPLE_TYPESYSTEM, "zu");

        Map<String,String> requestHeaderAttributes = newRequestHeaderAttributes();
        requestHeaderAttributes.put("net.galbenia.jfs.owning-context", getProject());

        Map<String, String> keyValuePairs = new HashMap<String, String>();
        keyValuePairs.put("folderLocationUrl", folderLocation);
        keyValuePairs.put("delimiter", ",");
        keyValuePairs.put("importFormat", HttpContentTypes.TextCsv.getMimeType());

        String attachmentName = "dataStream";
        // The header includes ID and a column named "Does not exist". The first row's last cell
        // has a trailing space before the line break.
        String attachment = "Artifact Type, Primary Text, StringColumn1, ID, " + "Does not exist\r\n" +
        "CsvTestObjectType" + " , " + "\"some text\", " + "\"some string\"," + " 43242, " + "fiction \r\n" + 
        "CsvTestObjectType" + " , " + "\"some text\"," + "\"some string\"," + " 94599, " + "fiction\r\n";
        RestResponse restResponse = makeHttpPostRequestWithAttachement(importUrl, keyValuePairs, 
                requestHeaderAttributes, attachmentName, attachment.getBytes());    
        assertEquals(HttpURLConnection.HTTP_OK, restResponse.getResponseCode());

        String location = getLocation(restResponse);
        Map<String, String> formValuePairs = new HashMap<String, String>();
        formValuePairs.put("importedDataSet", location);
        formValuePairs.put("importFormat", HttpContentTypes.TextCsv.getMimeType());

        thinkPlus(2000);

        RestResponse formResponse = client.performFormPost(repository, importUrl, formValuePairs, requestHeaderAttributes);

        assertEquals(HttpURLConnection.HTTP_OK, formResponse.getResponseCode());
        Document document = XMLUtil.parse(formResponse.getStream(), false);

        // Looks up the project-scoped definitions of the five system-maintained attributes and of
        // primary text. These URIs, not the global vocabulary terms, are what the artifacts'
        // hasAttrDef links point at.
        String projectScopedCreatorUrl = typeSystem.getWellKnownType(RRMType.getDcTermsUrlFor(DC.creator)).getURI();
        String projectScopedCreatedUrl = typeSystem.getWellKnownType(RRMType.getDcTermsUrlFor(DCTerms.created)).getURI();
        String projectScopedContributorUrl = typeSystem.getWellKnownType(RRMType.getDcTermsUrlFor(DC.contributor)).getURI();
        String projectScopedModifiedUrl = typeSystem.getWellKnownType(RRMType.getDcTermsUrlFor(DCTerms.modified)).getURI();
        String projectScopedIdentifierStringUrl = typeSystem.getWellKnownType(RRMType.getDcTermsUrlFor(DC.identifier)).getURI();
        String projectScopedPrimaryTextUrl = typeSystem.getWellKnownType(RRMType.WellKnownAttributeDefinition.PrimaryText).getURI();

        int actionCount = 0;
        // Takes the second child node of the root, counting whitespace text nodes, as the
        // container of create elements, so this depends on the exact layout of the response XML.
        NodeList children = document.getChildNodes().item(0).getChildNodes().item(1).getChildNodes();
        for ( int i = 0; i < children.getLength(); i++ ){
            Node item = children.item(i);
            String tagName = item.getNodeName();
            if ( "create".equals(tagName) ){
                String resourceUrl = item.getAttributes().getNamedItem("uri").getNodeValue();

                RestResponse getResponse = null;
                RestMethodObject restMethodObject = new RestMethodObject();
                restMethodObject.setResourceContext(getProject());

                RRCRestClient client = new RRCRestClient();
                getResponse = client.performGet(repository, resourceUrl, requestHeaderAttributes);

                // The artifact is read into an RRM-initialised model in the RDF/XML-ABBREV syntax;
                // later the same model is written back out in that syntax for the PUTs.
                Model requirement = RRMModel.initialiseRRMModel();
                requirement.read(getResponse.getStream(), "RDF/XML-ABBREV");

                ResIterator resIteraor = requirement.listResourcesWithProperty(RRMType.hasAttrDef);
                Map<String, Statement> valueMap = new HashMap<>();
                Map<String, Resource> typeMap = new HashMap<>();
                // Builds two maps keyed by attribute definition URI: one to the RDF.value
                // statement (null if the value node has none) and one to the definition resource,
                // which the removal loop later uses for matching.
                while ( resIteraor.hasNext() ){
                    Resource next = resIteraor.next();
                    Statement prop = next.getProperty(RRMType.hasAttrDef );
                    String attrTypeUri = prop.getObject().asResource().getURI();

                    // Each definition may appear only once per artifact; a second value node for
                    // the same definition fails here.
                    assertFalse(valueMap.keySet().contains(attrTypeUri));

                    valueMap.put(attrTypeUri, next.getProperty(RDF.value));
                    typeMap.put(attrTypeUri, prop.getObject().asResource());
                }   
                assertTrue(valueMap.keySet().contains(projectScopedCreatorUrl));
                assertTrue(valueMap.keySet().contains(projectScopedCreatedUrl));
                assertTrue(valueMap.keySet().contains(projectScopedContributorUrl));
                assertTrue(valueMap.keySet().contains(projectScopedModifiedUrl));   
                assertTrue(valueMap.keySet().contains(projectScopedIdentifierStringUrl));
                assertTrue(valueMap.keySet().contains(projectScopedPrimaryTextUrl));
                // Besides the six checked definitions, the artifact must carry exactly 12 distinct
                // attribute definitions in total.
                assertEquals(12, valueMap.size());

                Statement primaryTextStatemnet = valueMap.get(projectScopedPrimaryTextUrl);
                String newText = "<div xmlns=\"" + XmlNamespaces.XHTML.getURL() +"\">FOOBAR</div>";
                // Replaces the primary-text value with an XHTML div. The true flag asks Jena for a
                // well-formed XML literal rather than a plain string.
                primaryTextStatemnet.changeObject(requirement.createLiteral(newText, true));

                ByteArrayOutputStream os = new ByteArrayOutputStream();
                requirement.write(os, "RDF/XML-ABBREV");

                // still carries the system maintained attribute values, so the update is refused
                RestResponse putResponse = client.performPut(repository, resourceUrl, new ByteArrayInputStream(os.toByteArray()), HttpContentTypes.RdfXml.getMimeType(), requestHeaderAttributes);
                assertEquals(HttpURLConnection.HTTP_FORBIDDEN, putResponse.getResponseCode());

                // Collects the hasAttrVal statements whose value node links through hasAttrDef to
                // one of the five system-maintained definitions. Primary text is not in the list,
                // so the FOOBAR edit is kept.
                ResIterator attrValResIteraor = requirement.listResourcesWithProperty(RRMType.hasAttrVal);
                List<Statement> stmtsToRemove = new ArrayList<Statement>();
                while ( attrValResIteraor.hasNext() ){
                    Resource next = attrValResIteraor.next();
                    StmtIterator listProperties = next.listProperties(RRMType.hasAttrVal);

                    while ( listProperties.hasNext() ){
                        Statement stmt = listProperties.next();
                        Resource attrDef = stmt.getObject().asResource();
                        // The array is rebuilt for every statement and holds exactly the five
                        // system-maintained URIs; every one of them is in typeMap because of the
                        // assertions above.
                        String [] uris = new String [] {
                                projectScopedCreatorUrl, 
                                projectScopedCreatedUrl, 
                                projectScopedContributorUrl, 
                                projectScopedModifiedUrl,   
                                projectScopedIdentifierStringUrl
                        };
                        for ( String uri : uris ){
                            // Matches on the value node's hasAttrDef pointing at the stored
                            // definition resource. If more than one URI matched, the same
                            // statement would be added twice, which the later remove call
                            // tolerates.
                            StmtIterator si = requirement.listStatements(attrDef, RRMType.hasAttrDef, typeMap.get(uri));
                            if ( si.hasNext() ){
                                stmtsToRemove.add(stmt);
                            }
                        }
                    }
                }   
                // Removal happens only after both iterators are finished, because changing a Jena
                // model while iterating over it can throw a concurrent modification error.
                requirement.remove(stmtsToRemove);

                os = new ByteArrayOutputStream();
                requirement.write(os, "RDF/XML-ABBREV");

                // without the system maintained attribute values the update is accepted
                putResponse = client.performPut(repository, resourceUrl, new ByteArrayInputStream(os.toByteArray()), HttpContentTypes.RdfXml.getMimeType(), requestHeaderAttributes);
                assertEquals(HttpURLConnection.HTTP_OK, putResponse.getResponseCode());

                actionCount++;
            }
        }
        // One create element is expected for each of the two data rows.
        assertEquals(2, actionCount);
    }

    /**
     * Sends a header-only CSV and checks the column-mapping report of the upload response rather
     * than the import itself.
     */
    public void testMatchedColumns() throws Exception {
        projectUrl =createProject();
        TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, projectUrl);
        String folderLocation = createFolder(null);

        List<ServerTestCase.AttributeTypeValueObject> lst = new ArrayList<>();
        lst.addAll(Arrays.asList(SIMPLE_TYPESYSTEM));

        ServerTestCase.AttributeTypeValueObject specialStringCharactersAttribute = new ServerTestCase.AttributeTypeValueObject();
        // The title mixes punctuation, a double quote, a comma, a tab and accented letters, so the
        // header cell has to be quoted and escaped to survive CSV parsing.
        specialStringCharactersAttribute.title = "a ? ) ( \\ / ? \"  % $ \u00a3 | _ + - = { } ' , * \t & \u00c7\u00e0\u00e2 r";
        specialStringCharactersAttribute.valueType = XSDDatatype.XSDstring;
        lst.add(specialStringCharactersAttribute);

        createSimpleObjectType(typeSystem, "CsvTestObjectType", lst.toArray(new ServerTestCase.AttributeTypeValueObject[]{}), "zu");

        Map<String,String> requestHeaderAttributes = newRequestHeaderAttributes();
        requestHeaderAttributes.put("net.galbenia.jfs.owning-context", getProject());

        Map<String, String> keyValuePairs = new HashMap<String,String>();
        keyValuePairs.put("folderLocationUrl", folderLocation);
        keyValuePairs.put("delimiter", ",");
        keyValuePairs.put("importFormat", HttpContentTypes.TextCsv.getMimeType());

        // A parser field using '"' as its quote character supplies the escaping, so the header
        // cell is built exactly as the server's parser expects to read it.
        CsvStreamParser.Field specialStringCharactersColumn = new CsvStreamParser.Field(specialStringCharactersAttribute.title, '"');

        String attachmentName = "dataStream";
        // Header cells test case-insensitive matching (sTrInGcOLuMn1, PrImaRy tExT, ArtiFact
        // tYpe); NAME and name collide as duplicates. The four system-maintained columns and "not
        // found" must be reported, while the escaped special title must match silently.
        byte attachment[] = ("sTrInGcOLuMn1, PrImaRy tExT" +        /*Wrong case*/
                ", ArtiFact tYpe, NAME" +           /*Wrong case for NAME*/
                ", name" +                          /*Duplicate of NAME*/
                ", Created By, Date Created, Last Modified Date, Last Modified By" + /*Sys maintained*/ 
                ", not found" +                     /*Does not exist*/
                "," + specialStringCharactersColumn.escape(specialStringCharactersAttribute.title, ',') +
                "\r\n").getBytes();

        System.out.println(new String(attachment ));

        thinkPlus(2000);

        RestResponse restResponse = makeHttpPostRequestWithAttachement(importUrl, keyValuePairs, 
                requestHeaderAttributes, attachmentName, attachment);    
        assertEquals(HttpURLConnection.HTTP_OK, restResponse.getResponseCode());

        InputStream inputStream = restResponse.getStream();
        byte[] bs = StreamUtil.toBytes(inputStream);
        System.out.println("-->" + new String(bs ) + "<--");
        Document document = XMLUtil.parse(new ByteArrayInputStream(bs ), false);
        // Groups reported column names by kind and code under keys such as "error-DUPLICATE" or
        // "warning-NOT_FOUND"; a column with both an error and a warning lands in both lists.
        NodeList children = document.getChildNodes().item(0).getChildNodes();
        Map<String, List<String>> reportMap = new HashMap<String, List<String>>();
        for ( int i = 0; i < children.getLength(); i++ ){
            Node item = children.item(i);
            if ( item.getNodeType() == Node.ELEMENT_NODE && "columnTypeMapping".equals(item.getNodeName()) ){
                NodeList cols = item.getChildNodes();
                for ( int j = 0; j < cols.getLength(); j++ ){
                    Node col = cols.item(j);
                    // getAttributes() is called on every child without a node-type check. It
                    // returns null for text nodes, so this relies on columnTypeMapping having only
                    // element children.
                    if ( col.getAttributes().getNamedItem("error") != null ){
                        List<String> foundColumns = reportMap.get("error-" + col.getAttributes().getNamedItem("error").getNodeValue() );
                        if ( foundColumns == null ){
                            foundColumns = new ArrayList<String>();
                            reportMap.put("error-" + col.getAttributes().getNamedItem("error").getNodeValue(), foundColumns);
                        }
                        foundColumns.add(col.getAttributes().getNamedItem("name").getNodeValue());
                    }
                    if ( col.getAttributes().getNamedItem("warning") != null ){
                        List<String> foundColumns = reportMap.get("warning-" + col.getAttributes().getNamedItem("warning").getNodeValue());
                        if ( foundColumns == null ){
                            foundColumns = new ArrayList<String>();
                            reportMap.put("warning-" + col.getAttributes().getNamedItem("warning").getNodeValue(), foundColumns);
                        }
                        foundColumns.add(col.getAttributes().getNamedItem("name").getNodeValue());
                    }
                }
            }
        }

        // Both NAME and name are expected to resolve to one report entry under the canonical
        // "Name", so the duplicate list has size 1 rather than 2.
        assertTrue(reportMap.get("error-DUPLICATE").contains("Name"));
        assertTrue(reportMap.get("warning-NOT_FOUND").contains("not found"));

        assertEquals(1, reportMap.get("error-DUPLICATE").size());
        assertEquals(1, reportMap.get("warning-NOT_FOUND").size());
        assertTrue(reportMap.get("warning-SYSTEM_MAINTAINED").contains("Date Created"));
        assertTrue(reportMap.get("warning-SYSTEM_MAINTAINED").contains("Created By"));
        assertTrue(reportMap.get("warning-SYSTEM_MAINTAINED").contains("Last Modified By"));
        assertTrue(reportMap.get("warning-SYSTEM_MAINTAINED").contains("Last Modified Date"));
        // Exactly three keys are expected: error-DUPLICATE, warning-NOT_FOUND and
        // warning-SYSTEM_MAINTAINED. Any report for the wrong-case columns or for the
        // special-character title would add a key and fail here.
        assertEquals(3, reportMap.keySet().size());
    }

    /**
     * Runs without building a type system or artifact type, so the report here reflects the
     * project's defaults only.
     */
    public void testUnmatchedColumns() throws Exception {
        projectUrl =createProject();
        String folderLocation = createFolder(null);

        Map<String,String> requestHeaderAttributes = newRequestHeaderAttributes();
        requestHeaderAttributes.put("net.galbenia.jfs.owning-context", getProject());

        Map<String, String> keyValuePairs = new HashMap<String,String>();
        keyValuePairs.put("folderLocationUrl", folderLocation);
        keyValuePairs.put("delimiter", ",");
        keyValuePairs.put("importFormat", HttpContentTypes.TextCsv.getMimeType());

        String attachmentName = "dataStream";
        // The header has six columns while each data row has five values; the assertions only look
        // at the header report.
        byte attachment[] = ("Primary Text, ID, Artifact Type, Date Created, Last Modified By, XXX\r\n" +
                "12, 34 , 11, 12, 56\r\n" + 
                "34, 12, 11, 12, 56\r\n").getBytes();

        RestResponse restResponse = makeHttpPostRequestWithAttachement(importUrl, keyValuePairs, 
                requestHeaderAttributes, attachmentName, attachment);    
        assertEquals(HttpURLConnection.HTTP_OK, restResponse.getResponseCode());

        InputStream inputStream = restResponse.getStream();
        Document document = XMLUtil.parse(inputStream, false);
        NodeList children = document.getChildNodes().item(0).getChildNodes();
        List<String> unknownColumns = new ArrayList<String>();
        List<String> systemColumns = new ArrayList<String>();
        for ( int i = 0; i < children.getLength(); i++ ){
            Node item = children.item(i);
            if ( item.getNodeType() == Node.ELEMENT_NODE && "columnTypeMapping".equals(item.getNodeName()) ){
                NodeList cols = item.getChildNodes();
                // The scan starts at index 1, so the first child node of columnTypeMapping is
                // never inspected.
                for ( int j = 1; j < cols.getLength(); j++ ){
                    Node col = cols.item(j);
                    Node warningAttr = col.getAttributes().getNamedItem("warning");
                    if ( warningAttr != null ){
                        if ( "NOT_FOUND".equals( warningAttr.getNodeValue()) ){
                            unknownColumns.add(col.getAttributes().getNamedItem("name").getNodeValue());
                        } else if ( "SYSTEM_MAINTAINED".equals( warningAttr.getNodeValue() ) ){
                            systemColumns.add(col.getAttributes().getNamedItem("name").getNodeValue());
                        }
                    }
                }
            }
        }

        assertTrue(unknownColumns.contains("XXX"));
        assertEquals(1, unknownColumns.size());
        // Two system-maintained columns are expected, Date Created and Last Modified By. Only the
        // count is checked, not the names.
        assertEquals(2, systemColumns.size());
    }

    /* An artifact type whose name ends with a space is imported without errors */
    public void testImportColumnContainingTypeWithTrailingSpace() throws Exception {
        // Project, folder and type are each added to trackAndDelete so the base class can remove
        // them later.
        projectUrl =createProject();
        trackAndDelete.add(projectUrl);
        TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, projectUrl);

        String folderLocation = createFolder(null);
        trackAndDelete.add(folderLocation);

        // The type name keeps its trailing space, and the returned URI is tracked for deletion.
        String myObjectTypeTrailingSpace = createSimpleObjectType(typeSystem, "Trailing Space ", MIXED_TYPESYSTEM, "zu");
        trackAndDelete.add(myObjectTypeTrailingSpace);

        Map<String,String> requestHeaderAttributes = newRequestHeaderAttributes();
        requestHeaderAttributes.put("net.galbenia.jfs.owning-context", getProject());

        Map<String, String> keyValuePairs = new HashMap<String, String>();
        keyValuePairs.put("folderLocationUrl", folderLocation);
        keyValuePairs.put("delimiter", ",");
        keyValuePairs.put("importFormat", HttpContentTypes.TextCsv.getMimeType());

        String attachmentName = "dataStream";
        // There is no space after the comma, so the cell is exactly "Trailing Space " with the
        // same trailing space as the type name.
        byte[] attachment = ("Primary Text, Artifact Type\r\n" +
                "foo bar,Trailing Space \r\n").getBytes();
        RestResponse restResponse = makeHttpPostRequestWithAttachement(importUrl, keyValuePairs, 
                requestHeaderAttributes, attachmentName, attachment);    
        assertEquals(HttpURLConnection.HTTP_OK, restResponse.getResponseCode());

        String location = getLocation(restResponse);
        Map<String, String> formValuePairs = new HashMap<String, String>();
        formValuePairs.put("importedDataSet", location);
        formValuePairs.put("importFormat", HttpContentTypes.TextCsv.getMimeType());

        RestResponse formResponse = client.performFormPost(repository, importUrl, formValuePairs, requestHeaderAttributes);

        assertEquals(HttpURLConnection.HTTP_OK, formResponse.getResponseCode());
    }


    /**
     * Uses a project with a named template applied, so the Feature artifact type comes from the
     * template rather than from createSimpleObjectType. Only the 200 statuses of the two requests
     * are asserted.
     */
    public void testImportEmptyDefaultEnumValue() throws Exception {
        String projectTemplateName = "Use Case Requirements Template";
        projectUrl = createProjectWithTemplateApplied(projectTemplateName);
        String folderLocation = createFolder(null);
        trackAndDelete.add(folderLocation);

        Map<String, String> requestHeaderAttributes = newRequestHeaderAttributes();
        requestHeaderAttributes.put("net.galbenia.jfs.owning-context", getProject());

        Map<String, String> keyValuePairs = new HashMap<String, String>();
        keyValuePairs.put("folderLocationUrl", folderLocation);
        keyValuePairs.put("delimiter", ",");
        keyValuePairs.put("importFormat", HttpContentTypes.TextCsv.getMimeType());

        String attachmentName = "dataStream";
        String attachment = "Name,Artifact Type\r\nFeature Name,Feature\r\n";

        RestResponse restResponse = makeHttpPostRequestWithAttachement(importUrl, keyValuePairs, 
                requestHeaderAttributes, attachmentName, attachment.getBytes());    
        assertEquals(HttpURLConnection.HTTP_OK, restResponse.getResponseCode());

        String location = getLocation(restResponse);
        Map<String, String> formValuePairs = new HashMap<String, String>();
        formValuePairs.put("importedDataSet", location);
        formValuePairs.put("importFormat", HttpContentTypes.TextCsv.getMimeType());

        RestResponse formResponse = client.performFormPost(repository, importUrl, formValuePairs, requestHeaderAttributes);

        assertEquals(HttpURLConnection.HTTP_OK, formResponse.getResponseCode());
    }

    /**
     * Creates and tracks a fresh project, then applies the named template and waits for it to
     * finish. It returns only after the task tracker reports completion, so callers can rely on
     * the template's types being present.
     */
    private String createProjectWithTemplateApplied(String projectTemplate) throws Exception{
        String projectUrlWithTemplateApplied = createProject();
        trackAndDelete.add(projectUrlWithTemplateApplied);

        think();

        RestMethodObject restMethodObject = new RestMethodObject();
        restMethodObject.setResourceContext(projectUrlWithTemplateApplied);

        ProjectTemplateApplicant projectTemplateApplicant = new ProjectTemplateApplicant(projectUrlWithTemplateApplied);
        String projectTemplateUrl = ProjectTemplateServiceTest.queryForProjectTemplate(projectTemplate);
        assertNotNull(projectTemplateUrl);

        // The applicant's XML is encoded as UTF-8, and the byte count, not the character count, is
        // passed as the content length.
        final byte[] ptdata = projectTemplateApplicant.getXmlString().getBytes(CharSet.Utf8.toString());
        // The template application is posted to the template resource and runs as a task. 202
        // Accepted plus a non-null status location is the precondition for waiting on it.
        String statusLocation = ResourceServiceClient.createResource(projectTemplateUrl, new ByteArrayInputStream(ptdata), ptdata.length, HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);
        assertEquals(HttpURLConnection.HTTP_ACCEPTED, restMethodObject.getResponseCode());
        assertNotNull(statusLocation);

        IProjectTemplateFixture projectTemplateFixture = new ProjectTemplateFixture(null, this);
        // Blocks until the tracked task completes; the fixture is given this test case and no
        // other context.
        projectTemplateFixture.waitUntilTaskTrackerComplete(statusLocation);

        think();
        return projectUrlWithTemplateApplied;
    }

    /**
     * Fills the first size slots with 1..size, for example size 3 gives {1,2,3}. size must not
     * exceed the array length, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public void initialiseTestArray(int size, int[] theArray)
    {
        // Values start at 1 to match the server's record numbering of data rows.
        for (int i=0;i<size;i+=1)
            theArray[i] = i+1;
    }

    /* Imports 1000 rows which are all expected to succeed */
    public void testBasicPerformanceLoad() throws Exception {
        // The file is decoded with the platform default charset, and the helper later re-encodes
        // it the same way.
        final int perfTestSize = 1000;
        String  perfContent = new String(getByteArrayFromFile("data/CSVImportFiles/csv_1000Rows.txt"));

        int[] successRowArray = new int[perfTestSize];
        initialiseTestArray(perfTestSize,successRowArray);

        // errRows is empty, so the helper only asserts HTTP 200. The 1..1000 list in
        // successRowArray is not consulted on that path.
        primTestValidationErrorScenario(MIXED_TYPESYSTEM, perfContent, successRowArray, new int[] {});
    }
}
