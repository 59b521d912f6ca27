/*
 * Runs the publish feed checks against a live repository by asking PublishFixture for URLs,
 * fetching them through getResourceResponse and saving each body to a file with dumpStreamAsFile.
 * setUp runs before every test and creates the repository first, then the JKE project the fixture
 * needs. The validation test ties the steps together: it writes the static schemas once, then per
 * context downloads the schema, rewrites its imports to local paths, downloads the data and
 * validates it with a PrintErrorHandler that collects errors. The version label test checks each
 * artifact's versionLabel against the etag returned by a describe query.
 */
package com.ibm.rdm.client.api.tests.publish;

import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.publish.PublishFixture.APIContexts;
import com.ibm.rdm.fronting.server.common.jena.core.JFSFoundationVocabulary;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Tests for the publish feed: authentication, version, published schemas and responses.
 */
public class PublishSchemasTest extends ReportTestCase {

    /**
     * Xerces feature URI that makes the schema loader read every schemaLocation given for a
     * namespace, not only the first one; setFeature throws if the factory does not recognize it.
     */
    private static final String FEAT_ALL_SCHEMAS = "http://apache.org/xml/features/honour-all-schemaLocations";

    /**
     * Built with this test case instance, so the fixture works against the same repository and
     * connection that setUp prepares.
     */
    private PublishFixture publish = new PublishFixture(this);

    /**
     * Creates the repository and ensures that we have a JKE test project
     */
    protected void setUp() throws Exception
    {
        // Must come first: the project lookup below runs against the repository created here.
        createRepository();

        //Make sure we have a JKE project
        publish.getJKEProjectCreateIfNotPresent();
    }

    /**
     * Checks that getting the RDF/XML response document from the publish feed
     * does not cause a problem or trigger an authentication challenge.
     */
    public void testAuthentication() throws Exception {
        String url = publish.getPublishUrl();
        assertNotNull(url);
        assertFalse(url.isEmpty());

        System.out.println("Checking authentication by getting " + url);
        RestResponse response = getResourceResponse(url);
        assertEquals(200, response.getResponseCode());
    }

    /**
     * Checks that the publish version document has the expected appId, vMajor
     * and vMinor attributes.
     */
    public void testPublishVersion() throws Exception {
        String url = publish.getPublishVersionUrl();
        assertNotNull(url);
        assertFalse(url.isEmpty());

        System.out.println("Getting publish version");
        RestResponse response = getResourceResponse(url);
        assertEquals(200, response.getResponseCode());

        //Check that the document looks right
        InputStream stream = response.getStream();
        assertNotNull(stream);

        // A dataSource root with appId, vMajor and vMinor attributes is what the checks below
        // expect.
        Document xml = XMLUtil.parse(stream, false);
        assertNotNull(xml);

        Node root = XPathParser.findNode("/dataSource", xml);
        assertNotNull(root);
        assertTrue(root.hasAttributes());
        
        NamedNodeMap attributes = root.getAttributes();
        assertTrue(attributes.getLength() > 0);
        
        //Look for needed attributes
        Node appId = attributes.getNamedItem("appId");
        assertNotNull(appId);
        // For an attribute node getTextContent returns the attribute value.
        String id = appId.getTextContent();
        assertNotNull(id);
        // The value is trimmed first, so " RRC " passes but "rrc" does not.
        assertTrue("RRC".equals(id.trim()));
        System.out.println("App: " + id);
        
        Node major = attributes.getNamedItem("vMajor");
        assertNotNull(major);
        String majorVer = major.getTextContent();
        assertNotNull(majorVer);
        // A non-numeric value such as "7.1" throws NumberFormatException, which ends the test as
        // an error, not a failure.
        int majorN = Integer.parseInt(majorVer);
        assertTrue(majorN > 0);
        System.out.println("vMajor: " + majorN);
        
        Node minor = attributes.getNamedItem("vMinor");
        assertNotNull(minor);
        String minorVer = minor.getTextContent();
        assertNotNull(minorVer);
        int minorN = Integer.parseInt(minorVer);
        // Unlike vMajor, zero is allowed, so vMajor 6 with vMinor 0 passes.
        assertTrue(minorN >= 0);
        System.out.println("vMinor: " + minorN);
    }

    /**
     * Requests and stores all the published schemas
     */
    public void testGetPublishSchemas() throws Exception {
        for (APIContexts context : APIContexts.values()) {
            String schemaUrl = publish.getMetadataUrl(context);
            assertNotNull(schemaUrl);

            System.out.println("Requesting " + schemaUrl);
            RestResponse restResponse = getResourceResponse(schemaUrl);
            InputStream schemaResponse = restResponse.getStream();
            assertNotNull(schemaResponse);
            
            // The file name comes from the enum constant, e.g. resources gives "resources.xsd",
            // the same name the validation test writes.
            File schema = publish.dumpStreamAsFile(schemaResponse, context.name() + ".xsd");
            assertNotNull(schema);
            assertTrue(schema.exists());
            assertTrue(schema.length() > 0);
            
            System.out.println("Schema saved to " + schema.getAbsolutePath());
        }
    }

    /**
     * Downloads the simple response of each context except comments, revisions and reviews into
     * "<name>.xml", checking only that a non-empty file was written, not its content.
     */
    public void testGetPublishResponses() throws Exception {
        for (APIContexts context : APIContexts.values()) {
            // This skip set is repeated in testValidateResponsesAgainstSchemas; change both
            // together.
            if (context == APIContexts.comments || context == APIContexts.revisions || context == APIContexts.reviews) {
                System.out.println("Skipping " + context);
                continue;
            }
            String contextUrl = publish.getContextSimpleUrl(context);
            assertNotNull(contextUrl);

            System.out.println("Requesting " + contextUrl);
            RestResponse restResponse = getResourceResponse(contextUrl);
            InputStream responseStream = restResponse.getStream();
            assertNotNull(responseStream);
            
            File contextResponse = publish.dumpStreamAsFile(responseStream, context.name() + ".xml");
            assertNotNull(contextResponse);
            assertTrue(contextResponse.exists());
            assertTrue(contextResponse.length() > 0);
            
            System.out.println("Contents saved to " + contextResponse.getAbsolutePath());
        }
    }

    /**
     * Validates each context's response against its published schema.
     * <p>
     * Some contexts are skipped, and some are ignored because of known problems.
     */
    public void testValidateResponsesAgainstSchemas() throws Exception {
        System.out.println("Retrieving and saving static schemas...");
        // Runs once, before any context is handled, so every schema fixed below has the static
        // files already on disk.
        publish.dumpStaticSchemas();

        for (APIContexts context : APIContexts.values()) {
            if (context == APIContexts.comments || context == APIContexts.revisions || context == APIContexts.reviews) {
                System.out.println("Skipping " + context);
                continue;
            }
            // A second, separate exclusion list; these contexts are not fetched or validated at
            // all.
            if (context == APIContexts.text || context == APIContexts.terms || context == APIContexts.usecasediagrams || context == APIContexts.processes) {
                System.out.println("Ignoring " + context + " because of known problems");
                continue;
            }

            String schemaUrl = publish.getMetadataUrl(context);
            assertNotNull(schemaUrl);

            System.out.println("Requesting " + schemaUrl);
            RestResponse restResponse = getResourceResponse(schemaUrl);
            InputStream schemaResponse = restResponse.getStream();
            assertNotNull(schemaResponse);
            
            File savedSchema = publish.dumpStreamAsFile(schemaResponse, context.name() + ".xsd");
            assertNotNull(savedSchema);
            assertTrue(savedSchema.exists());
            assertTrue(savedSchema.length() > 0);
            
            System.out.println("Schema saved to " + savedSchema.getAbsolutePath());

            System.out.println("Updating importing schemas to use local paths...");
            // Has to happen before newSchema, because the factory resolves imports while compiling
            // the schema file.
            publish.fixImportedSchemas(savedSchema, false);
            
            String contextUrl = publish.getContextSimpleUrl(context);
            assertNotNull(contextUrl);

            System.out.println("Requesting " + contextUrl);
            restResponse = getResourceResponse(contextUrl);
            InputStream responseStream = restResponse.getStream();
            assertNotNull(responseStream);
            
            File contextResponse = publish.dumpStreamAsFile(responseStream, context.name() + ".xml");
            assertNotNull(contextResponse);
            assertTrue(contextResponse.exists());
            assertTrue(contextResponse.length() > 0);
            
            System.out.println("Contents saved to " + contextResponse);
            
            System.out.println("Validating " + context);
            // A new factory per context; the feature is set before newSchema so it applies to this
            // compile.
            SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            schemaFactory.setFeature(FEAT_ALL_SCHEMAS, true);
            // Loading from a file means relative import locations resolve against the saved
            // schema's directory.
            Schema schema = schemaFactory.newSchema(new File(savedSchema.getAbsolutePath()));
            Validator validator = schema.newValidator();

            // A fresh handler per context, so an error flag from one context never fails the next.
            PrintErrorHandler handler = new PrintErrorHandler();
            validator.setErrorHandler(handler);

            Source source = new StreamSource(contextResponse.getAbsolutePath());
            // Errors reported to the handler do not throw; an exception here, such as an I/O
            // failure or the parser stopping after a fatal error, fails the test with its message.
            try{
                validator.validate(source);                    
            } catch (Exception vex){
                System.err.println(vex.getMessage());
                fail(vex.getMessage());
            }

            // Checked after validate returns, because the handler only records errors; warnings
            // never set the flag and so never fail the test.
            if (handler.hasErrors()) {
                throw new Exception("Validation had errors. Check output.");
            }
        }
    }

    /**
     * Fetches the resources context and, for each artifact that has a non-empty versionLabel, asks
     * the query service to describe its URL and asserts that the etag, with surrounding quotes
     * removed, equals the label.
     */
    public void testVersionLabel() throws Exception {
        APIContexts context = APIContexts.resources;

        String contextUrl = publish.getContextSimpleUrl(context);
        assertNotNull(contextUrl);

        System.out.println("Requesting " + contextUrl);
        RestResponse restResponse = getResourceResponse(contextUrl);
        InputStream responseStream = restResponse.getStream();
        assertNotNull(responseStream);
        
        File contextResponse = publish.dumpStreamAsFile(responseStream, context.name() + ".xml");
        assertNotNull(contextResponse);
        assertTrue(contextResponse.exists());
        assertTrue(contextResponse.length() > 0);
        
        System.out.println("Contents saved to " + contextResponse.getAbsolutePath());
        
        // The saved file is parsed, not the network stream, which dumpStreamAsFile has already
        // consumed.
        FileInputStream stream = new FileInputStream(contextResponse);
        Document xmlDoc = XMLUtil.parse(stream, false);
        stream.close();
        
        //Retrieve artifact nodes
        NodeList nodes = XPathParser.findNodes("/dataSource/artifact", xmlDoc);

        // One RestMethodObject is shared by all describe calls in the loop.
        RestMethodObject restMethodObject = new RestMethodObject(); 
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            ReportResource resource = new ReportResource(node);
            
            String versionLabel = resource.getVersionLabel();
            // Artifacts without a label are skipped; if none have one, the test passes without
            // checking anything.
            if (versionLabel == null || versionLabel.isEmpty())
                continue;

            // Results come back in a map keyed by resource URL, so the same URL is used for the
            // lookup below.
            Map<String, DescribeResult> describeResource = QueryServiceClient.describeResource(resource.getUrl(), null, true, requirementsRepository, restMethodObject);
            DescribeResult describeResultAttr = describeResource.get(resource.getUrl());
            assertNotNull(describeResultAttr);
            DescribeEntry eTagEntry = describeResultAttr.getFirstDescribeEntryNS(JFSFoundationVocabulary.etag.getLocalName(), JFSFoundationVocabulary.etag.getNameSpace());
            assertNotNull(eTagEntry);
            String eTag = eTagEntry.getValue();
            assertNotNull(eTag);
            // Leading and trailing quotes are stripped independently: "\"abc\"" becomes "abc",
            // while a lone quote character becomes empty after the first strip and the second
            // check then finds nothing.
            if (eTag.startsWith("\""))
                eTag = eTag.substring(1);
            if (eTag.endsWith("\""))
                eTag = eTag.substring(0, eTag.length() - 1);
            assertEquals(versionLabel, eTag);
        }
        
    }

    /**
     * Prints every message to stderr and sets the flag on error and fatalError; warnings are only
     * printed. Because no method throws, validation goes on past an error and reports all of them.
     */
    private class PrintErrorHandler implements ErrorHandler
    {
        /**
         * Never reset, which is why a new handler is made for each validation.
         */
        private boolean errors = false;

        public boolean hasErrors() { return errors; }


        @Override
        public void error(SAXParseException exception) throws SAXException
        {
            System.err.println(exception.getMessage());
            errors = true;
        }

        @Override
        public void fatalError(SAXParseException exception) throws SAXException
        {
            System.err.println(exception.getMessage());
            errors = true;
        }

        @Override
        public void warning(SAXParseException exception) throws SAXException
        {
            System.err.println(exception.getMessage());
        }
    }
}
