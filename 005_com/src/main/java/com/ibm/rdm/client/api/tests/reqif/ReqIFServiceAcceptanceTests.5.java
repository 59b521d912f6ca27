/*
 * Acceptance tests that drive the ReqIF import and package services of a running repository over
 * HTTP and then check the RDF, JSON or ReqIF content that comes back. Most tests post a ReqIF
 * document, either plain XML or gzip, to the import URL. They read the status code from a
 * RestMethodObject, parse returned RDF into a Jena model, and look up resources and properties in
 * it. Other tests pass a packaged file to the shared ReqIFFixture, which imports and re-exports
 * it, and then inspect the parsed ReqIfPackage objects for extensions, links and values. The
 * fixture field is shared by every test that parses a model, builds a configuration, waits on a
 * task or does a round trip.
 */
package com.ibm.rdm.client.api.tests.reqif;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMReqIF;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.common.reqif.ReqIfPackage;
import com.ibm.rdm.fronting.server.common.reqif.SpecObject;
import com.ibm.rdm.fronting.server.common.reqif.SpecObjectTypeExtension;
import com.ibm.rdm.fronting.server.common.reqif.SpecObjectValue;
import com.ibm.rdm.fronting.server.common.reqif.SpecRelation;
import com.ibm.rdm.fronting.server.common.reqif.SpecRelationExtension;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFPackageDescriptor;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.team.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReqIFServiceAcceptanceTests extends ReqIfAcceptanceTestCase {

    /**
     * Shared helper for building models, reading configuration strings, waiting on tracker tasks
     * and running import/export round trips; every test that touches it needs it set before
     * running.
     */
    ReqIFFixture reqifFixture = null;
    
    @AcceptanceTest
    public void testUploadAndImportWithErrors() throws Exception {
        // Uploads a sample document that the server accepts (201) but whose import then fails. The
        // test follows the failure from the tracker to its result resource.
        String reqIfImportURI = repository.getReqIfImportUrl();

        final String reqIfXML = getXML("data/sample-reqif-test.xml");

        RestMethodObject restMethodObject = createProjectContextRMO();
        
        // The byte length, not the character count, is passed as the content length, so a two-byte
        // UTF-8 character such as "é" counts as 2.
        byte[] bytes = reqIfXML.getBytes(CharSet.Utf8.toString()); 
        InputStream returnStream = ResourceServiceClient.createResourceReturnBody(reqIfImportURI, 
                                          new ByteArrayInputStream(bytes), bytes.length, 
                                          HttpContentTypes.ApplicationXml.getMimeType(), null, repository, restMethodObject );
        // we should get back a "created" HTTP code response
        assertEquals(201, restMethodObject.getResponseCode());
        
        // The Location header of the 201 response holds the package metadata URI, which the
        // configuration model and the report below are keyed on.
        final String reqIFPackageMetadataUri = (String) restMethodObject.getResponseHeaderAttributes().get("Location");  
        
        // parse the returned package descriptor
        ReqIFPackageDescriptor.initializeFromModel( reqifFixture.getModel(returnStream));

        assertEquals(201, restMethodObject.getResponseCode());
        
        // verify we have a reference to the package metadata
        assertNotNull(reqIFPackageMetadataUri);
        
        // read back the resource
        RestMethodObject rmo = new RestMethodObject(this.getCurrentConfiguration());
        byte[] fetchedBytes = ResourceServiceClient.getResource(reqIFPackageMetadataUri, repository, rmo) ;
        
        // Grab the initial properties model ...
        String config_string = reqifFixture.getDefaultConfigModelString(reqIFPackageMetadataUri, getProject());

        // Send a post to trigger the import
        restMethodObject = createProjectContextRMO();
        String statusURL = ResourceServiceClient.createResource(reqIfImportURI,
                new ByteArrayInputStream(config_string.getBytes("UTF-8")),
                config_string.getBytes("UTF-8").length,
                HttpContentTypes.RdfXml.getMimeType(),
                null, repository, restMethodObject);
        // 202 means the import was accepted as a background task, and the returned string is the
        // URL of its status tracker.
        assertEquals(202, restMethodObject.getResponseCode());
        
        //MAKE SURE THE TRACKER REPORTED ERROR status
        
        try {
            reqifFixture.waitUntilTaskComplete(statusURL );
            // Only AssertionError is caught, so if waiting completes normally this Exception
            // escapes the try and fails the test.
            throw new Exception("Error should have been reported by tracker"); 
        }catch (AssertionError e) {
            // The failure must mention taskCompletionStatus, which separates a task that reported
            // an error from an assertion failing for some other reason.
            assertTrue("Tracker should have reported error on taskCompletionStatus: " + e.getMessage(), e.getMessage().contains("taskCompletionStatus"));
        }
        
        //GET THE ERROR RESULT URI
        
        rmo = new RestMethodObject(this.getCurrentConfiguration());
        fetchedBytes = ResourceServiceClient.getResource(statusURL, repository, rmo) ;
        assertEquals(200, rmo.getResponseCode());
        Model trackerModel = RRMModel.initialiseRRMModel();
        // The tracker body is read with the status URL as its base, so that URL names the tracker
        // resource in the model.
        BaseJenaServiceClient.readStreamIntoModel( statusURL, trackerModel,  new ByteArrayInputStream(fetchedBytes));

        Resource statusURLResource = trackerModel.getResource( statusURL );
        // The tracker links to its outcome through the taskResult property in the RRS30 namespace.
        // Its object is a resource whose URI is the error result.
        Property taskResultProperty    = trackerModel.createProperty( RRS30.getURI(), "taskResult" );
        
        Statement rs_Statement     = statusURLResource.getProperty( taskResultProperty );
        
        final String resultURI = rs_Statement.getResource().getURI();
        
        //FETCH THE ERROR REPORT - GET THE ERROR RESULT URI - AND REQUEST THE REPORT

        getReport(reqIFPackageMetadataUri, reqifFixture);
        
        rmo = new RestMethodObject(this.getCurrentConfiguration());
        fetchedBytes = ResourceServiceClient.getResource(resultURI, repository, rmo) ;
        assertEquals(200, rmo.getResponseCode());
    }
    
    /**
     * Test the /packages feed
     *  - that we can post and get back the feed of a reqIF package artifact
     * 
     * @throws Exception
     */
    @AcceptanceTest
    public void testPackagesFeed() throws Exception {

        String feedURL;
        // Imports the same document three times. It then checks that the project-scoped packages
        // feed lists all three with their content URI, and that the first also has title,
        // generator and size.
        String reqIfImportURI = repository.getReqIfImportUrl();
        String location1, location2, location3;
        RestMethodObject restMethodObject2 ;

        // Import first reqif document
        final String reqIfXML = getXML("data/reqif/tempAway.xml");
        byte[] bytes = reqIfXML.getBytes(CharSet.Utf8.toString());     
        // This RestMethodObject, with the owning-context header set once, is reused for all three
        // imports. Each 201 assert therefore reads the code of the call just before it.
        RestMethodObject restMethodObject = new RestMethodObject(this.getCurrentConfiguration());

        Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
        requestHeaderAttributes.put("net.galbenia.jfs.owning-context", this.getProject());      
        restMethodObject.setRequestHeaderAttributes(requestHeaderAttributes);
        location1 = ResourceServiceClient.createResource(reqIfImportURI, 
                                          new ByteArrayInputStream(bytes), bytes.length, 
                                          HttpContentTypes.ApplicationXml.getMimeType(), null, repository, restMethodObject );
        
        // we should get back a "created" HTTP code response
        assertEquals(201, restMethodObject.getResponseCode());
        
        // The Location is converted to the form the feed uses for package subjects. The lookups at
        // the end of the test depend on this, since they match these exact URIs.
        location1 = convertPackageDescriptorUriToStorageForm(location1);
    
        // Each created package is registered in the inherited trackAndDelete collection as soon as
        // its location is known.
        trackAndDelete.add(location1);

        // Import second reqif document
        location2 = ResourceServiceClient.createResource(reqIfImportURI, 
                                          new ByteArrayInputStream(bytes), bytes.length, 
                                          HttpContentTypes.ApplicationXml.getMimeType(), null, repository, restMethodObject );

        // we should get back a "created" HTTP code response
        assertEquals(201, restMethodObject.getResponseCode());
        location2 = convertPackageDescriptorUriToStorageForm(location2);
            
        trackAndDelete.add(location2);
        
        // Import Third reqif document
        location3 = ResourceServiceClient.createResource(reqIfImportURI, 
                                          new ByteArrayInputStream(bytes), bytes.length, 
                                          HttpContentTypes.ApplicationXml.getMimeType(), null, repository, restMethodObject );

        // we should get back a "created" HTTP code response
        assertEquals(201, restMethodObject.getResponseCode());
        location3 = convertPackageDescriptorUriToStorageForm(location3);
            
        trackAndDelete.add(location3);

        think(); // wait for the above three to get created
        
        // The resourceContext query parameter limits the feed to packages of the current project.
        feedURL = repository.getReqIfPackagesUrl() + "?resourceContext=" + this.getProject();
        
        restMethodObject2 = new RestMethodObject(this.getCurrentConfiguration());
        byte[] fetchedBytes = ResourceServiceClient.getResource(feedURL, repository, restMethodObject2 ) ;
        assertEquals(200, restMethodObject2.getResponseCode());
        
        Model feedModel = RRMModel.initialiseRRMModel();
        // The feed is read with a fixed base string. Package subjects are then found by the
        // absolute storage-form locations, not relative to this base.
        BaseJenaServiceClient.readStreamIntoModel( "http://emptyAboutUrlWorkaround", feedModel,  new ByteArrayInputStream(fetchedBytes));
        
        // Jena's getResource returns a resource even when the model has no statements about it, so
        // only the hasProperty asserts below prove each package is in the feed.
        Resource p1Rsc = feedModel.getResource( location1 );
        Resource p2Rsc = feedModel.getResource( location2 );
        Resource p3Rsc = feedModel.getResource( location3 );
        
        assertTrue( p1Rsc.hasProperty(RRMReqIF.reqifPackageContentURI) );
        assertTrue( p2Rsc.hasProperty(RRMReqIF.reqifPackageContentURI) );
        assertTrue( p3Rsc.hasProperty(RRMReqIF.reqifPackageContentURI) );
        
        assertTrue(p1Rsc.hasProperty(DCTerms.title) );
        assertTrue(p1Rsc.hasProperty(RRMReqIF.generatedBy) );
        assertTrue(p1Rsc.hasProperty(RRMReqIF.packageSize) );
        
        Statement sm_t1 = p2Rsc.getProperty(RRMReqIF.generatedBy) ;

        // Packages created through the import service name the reqIfPackageImport resource as
        // their generator, and the second package is checked for that.
        assertEquals( RRMReqIF.reqIfPackageImport.getURI(), sm_t1.getResource().getURI());
    }
    
    public void test_TODO_Operations_NOT_IMPLEMENTED() {
        
    }

    /**
     * testInvalidZippedFileUpload : test posting reqif content that does not match the declared type. Should return back an error message
     *                 (within the HTTP response content) to inform the client that their upload has failed
     *  @throws Exception
     */
    public void testInvalidZippedFileUpload()  throws Exception {
        
        String    reqIfImportURI;
        RestResponse   response ;

        // Sends plain ReqIF XML while claiming, through userMimeType and a .gz file name, that it
        // is gzip. The server must report the mismatch in the body of a 200 reply.
        reqIfImportURI = repository.getReqIfImportUrl();

        // upload and import a zipped reqif document
        byte[] reqIfZip = TestDataHelper.getByteArrayFromFile("data/reqif/RifTestsAa.xml.gz");
        // The gzip file is decompressed first, so the bytes sent are uncompressed XML and do not
        // match the declared gzip type.
        byte[] unGzippedBytes = ReqIFFixture.getUnGzippedBytes(reqIfZip);
        
        HashMap<String, String> reqif_headers           = new HashMap<String, String>();
        reqif_headers.put("net.galbenia.jfs.owning-context", this.getProject());
        
        Map<String, String>  requestParameters = new HashMap<String, String>();
        requestParameters.put("userMimeType",  HttpContentTypes.GZip.getMimeType());
        requestParameters.put("vvc.configuration", this.getCurrentConfiguration());

        // pass a file name so the upload looks like the gzipped file
        response =  
            makeHttpPostRequestWithAttachement(reqIfImportURI, requestParameters, reqif_headers,
                                               "latest_REQIF_2011_10_05_B/RifTestsAa.xml.gz", unGzippedBytes);
        
        // The transport call succeeds. The error travels as a status code inside the JSON part of
        // the body, not as the HTTP status.
        assertEquals(200, response.getResponseCode());
            
        InputStream returnBytes = response.getStream();
        String clearText = StreamUtil.readStream(returnBytes); 
        
        //The report will have text followed by JSON
        clearText = clearText.substring(clearText.indexOf("{"), clearText.lastIndexOf("}")+1);
        
        //now go and extract the response (STATUS) code from the returned JSON
        StringReader reader = new StringReader(clearText);
        JSONObject jsonObj = JSONObject.parse(reader);
        
        Object statusObj = jsonObj.get("Status");
        Object statusCode = ((JSONObject)statusObj).get("Code");
        // The code is compared through toString, so the check passes whether the JSON holds 400 as
        // a number or as a string.
        assertTrue(statusCode != null && statusCode.toString().equals("400"));
        
        // Do it from within a project with a configuration
        RestMethodObject restMethodObject = createProjectContextRMO();
        // Second case: the raw gzip bytes are posted as an application zip upload through a
        // project-context request. This time the mismatch must show up as an HTTP 400 status.
        ResourceServiceClient.createResourceReturnBody(reqIfImportURI, 
                                          new ByteArrayInputStream(reqIfZip), reqIfZip.length, 
                                          HttpContentTypes.ApplicationZip.getMimeType(), null, repository, restMethodObject );
        
        assertEquals(400, restMethodObject.getResponseCode());
    }

    /**
     * Test the subject/object element info of the spec relation extensions of the link relations
     * @throws Exception
     */
    public void testLinkElementInfo() throws Exception {

        // The fixture creates a project, imports the named package and exports it again.
        // data.reqIFPackages holds the parsed result, and its first entry is used.
        ReqIFFixture.FixtureData data = reqifFixture.createProjAndImportThenExport("linkObject.reqifz");

        ReqIfPackage reqIFPackage = (ReqIfPackage) data.reqIFPackages.get(0);
        
        HashMap <String, SpecRelationExtension>  specRelationExtension = reqIFPackage.getSpecRelationExtension();
        // Exactly two relation extensions and two relations are expected, keyed by the same
        // identifiers as the relations.
        assertEquals(2, specRelationExtension.size());

        ArrayList<SpecRelation> specRelations = reqIFPackage.getSpecRelations();
        assertEquals(2, specRelations.size());
        boolean foundFirst = false, foundSecond = false;
        // Each relation must match one of the two known identifiers, and any other fails the test.
        // The first relation has subject-side element info only and the second has object-side
        // only. The two flags confirm both were seen.
        for (SpecRelation sre : specRelations )
        {
            if (sre.getIdentifier().equals("_df82e429-4692-4610-97c4-564c0d86cbaf")) {
                SpecRelationExtension sre_df82 = specRelationExtension.get("_df82e429-4692-4610-97c4-564c0d86cbaf");
                assertNotNull(sre_df82);
                assertEquals("_1354044252129", sre_df82.getSubjectElementId());
                assertEquals("Hyperlink", sre_df82.getSubjectElementLabel());
                assertNull(sre_df82.getObjectElementLabel());
                assertNull(sre_df82.getObjectElementId());
                foundFirst = true;
            }
            else if (sre.getIdentifier().equals("_42939486-acfd-4221-88a9-026f8ea39d80")) {
                SpecRelationExtension sre_4293 = specRelationExtension.get("_42939486-acfd-4221-88a9-026f8ea39d80");
                assertNotNull(sre_4293);
                assertEquals("_1354044304821", sre_4293.getObjectElementId());
                assertEquals("Hyperlink", sre_4293.getObjectElementLabel());
                assertNull(sre_4293.getSubjectElementLabel());
                assertNull(sre_4293.getSubjectElementId());
                foundSecond = true;
            }
            else {
                fail("Unexpected spec relation");
            }
        }
        assertTrue(foundFirst);
        assertTrue(foundSecond);
        
    }
    
    /**
     * Test the creation menu flag, default format and icon reference of the spec object type extensions
     * 
     * @throws Exception
     */
    public void testSpecObjectTypeIconRef() throws Exception {

        // Round-trips the same package as the link test and checks the type extensions of its two
        // spec object types.
        ReqIFFixture.FixtureData data = reqifFixture.createProjAndImportThenExport("linkObject.reqifz");

        ReqIfPackage reqIFPackage = (ReqIfPackage) data.reqIFPackages.get(0);
        
        HashMap <String, SpecObjectTypeExtension>  specObjectTypeExtension = reqIFPackage.getSpecObjectTypeExtension();
        
        assertEquals(2, specObjectTypeExtension.size());

        assertEquals(2, reqIFPackage.getSpecObjectTypes().size());

        // Both types must be offered in the creation menu and share one default format, but each
        // has its own icon reference.
        SpecObjectTypeExtension sote = specObjectTypeExtension.get("_c40eb878-09bf-4592-a713-46587d41b00c");
        assertEquals(true, sote.isInCreationMenu());
        assertEquals("_136208e9-47e6-42b7-bcdd-db7748496a24", sote.getDefaultFormat());
        assertEquals("http://www.ibm.com/rdm/images/behavioral-requirement", sote.getIconReference());
       
        sote = specObjectTypeExtension.get("_42aa4951-d0b9-4c19-9c82-5de5582167be");
 
        assertEquals(true, sote.isInCreationMenu());
        assertEquals("_136208e9-47e6-42b7-bcdd-db7748496a24", sote.getDefaultFormat());
        assertEquals("http://www.ibm.com/rdm/images/user-stories", sote.getIconReference());
                    
    }
            
    /**
     * Test that external links are not modified on reqif file import/export
     * 
     * @throws Exception
     */
    public void testExternalLinksNotModified() throws Exception {

        // Round-trips a package whose rich text holds an external hyperlink and an
        // identifier-style internal link. It checks that both href values come back intact.
        ReqIFFixture.FixtureData data = reqifFixture.createProjAndImportThenExport("ExternalLink.reqifz");

        ReqIfPackage reqIFPackage = (ReqIfPackage) data.reqIFPackages.get(0);
        
        // The value list of one spec object is searched for the value whose type reference matches
        // the link attribute.
        SpecObject specRelation = (SpecObject) reqIFPackage.getSpecObjectsMap().get("_ca8cf109-9535-4598-bd67-b29f6fc2abc6");
        
        ArrayList<SpecObjectValue> specObjectValues = specRelation.getSpecObjectValues();
        boolean foundLinks = false;
        for (SpecObjectValue specObjectValue : specObjectValues) {
            if (specObjectValue.getTypeRef().equals("_77295ee6-4c7c-4182-bee3-4090a71edce6")) {
                foundLinks = true;
                // The expected href keeps its &amp; entities. This checks that the link text
                // survives import and export with its escaping unchanged.
                assertTrue(specObjectValue.getValue().contains("<a href=\"https://www.ibm.com/developerworks/mydeveloperworks/blogs/requirementsmanagement/entry/food_for_thought_the_systems_engineering_club_sandwich8?cmp=dw&amp;cpb=dwrat&amp;ct=dwnew&amp;cr=dwnen&amp;ccy=zz&amp;csr=082412&amp;lang=en\""));
                // The second href is an identifier rather than a web address, so internal links
                // are checked alongside the external one.
                assertTrue(specObjectValue.getValue().contains("<a href=\"_83627363-6cd6-4066-9a8e-60d5d9da300b\""));
                // Only the first value with this type reference is checked, and foundLinks proves
                // at least one existed.
                break;
            }        
        }
        assertTrue(foundLinks);
    }
    
        
    /**
     * POST reqif and gzipped reqif files and verify that the returned GZIPPED version matches the not zipped one
     * @throws Exception
     */
    public void testPackagesXMLandGZIP() throws Exception {

        // Posts a plain and then a gzipped ReqIF file. For each, it fetches the package content
        // twice, once by default as gzip and once with an Accept header asking for XML, and
        // requires the decompressed default to equal the plain copy.
        String reqIfImportURI = repository.getReqIfImportUrl();
        RestMethodObject rmo;

        
        // Import a reqif document
        final String reqIfXML = getXML("data/reqif/tempAway.xml");
        byte[] bytes = reqIfXML.getBytes(CharSet.Utf8.toString());
        RestMethodObject restMethodObject = new RestMethodObject(this.getCurrentConfiguration());
        Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
        requestHeaderAttributes.put("net.galbenia.jfs.owning-context", this.getProject());      
        restMethodObject.setRequestHeaderAttributes(requestHeaderAttributes );
        
        InputStream returnStream = ResourceServiceClient.createResourceReturnBody(reqIfImportURI, 
                                          new ByteArrayInputStream(bytes), bytes.length, 
                                          HttpContentTypes.ApplicationXml.getMimeType(), null, repository, restMethodObject );
        // we should get back a "created" HTTP code response
        assertEquals(201, restMethodObject.getResponseCode());
        // The 201 body is a package descriptor in RDF, and its content URI is the address fetched
        // in both forms below.
        ReqIFPackageDescriptor desc = ReqIFPackageDescriptor.initializeFromModel(reqifFixture.getModel(returnStream));
        
        String reqIFPackageUri = desc.getReqIFPackageContentUri(); // the reqif package content uri
        

        // GET gzipped - request to get the XML as compressed GZIP bytestream
        rmo = new RestMethodObject(this.getCurrentConfiguration());
        // No Accept header is set here, so the response is treated as gzip and decompressed before
        // comparison.
        byte[] zippedResource = ResourceServiceClient.getResource(reqIFPackageUri, repository, rmo);
        assertEquals(200, rmo.getResponseCode());
        byte[] unGzippedBytes = ReqIFFixture.getUnGzippedBytes(zippedResource);
        // Both strings are built with the platform default charset, so the comparison at the end
        // of each round uses the same decoding on both sides.
        String ungzippedStr = new String(unGzippedBytes);
        
        // GET not gzipped
        rmo = new RestMethodObject(this.getCurrentConfiguration());
        Map<String, String> hdrs = new HashMap<String, String>();
        // Asking for application XML makes the same content URI return uncompressed bytes.
        hdrs.put("Accept", HttpContentTypes.ApplicationXml.getMimeType());
        rmo.setRequestHeaderAttributes(hdrs);
        byte[] unzippedResource = ResourceServiceClient.getResource(reqIFPackageUri, repository, rmo);
        assertEquals(200, rmo.getResponseCode());
        String unzippedStr = new String(unzippedResource);
        
        assertEquals(ungzippedStr,unzippedStr);
        
        
        //POST a gzipped file to the repository and then get gzipped and ungzipped
        byte[] reqIfZip = TestDataHelper.getByteArrayFromFile("data/reqif/doors9sample.xml.gz");
        
        // The gzip file is posted as-is with the gzip type, reusing restMethodObject and its
        // owning-context header from the first import.
        returnStream = ResourceServiceClient.createResourceReturnBody(reqIfImportURI, 
                                          new ByteArrayInputStream(reqIfZip), reqIfZip.length, 
                                          HttpContentTypes.GZip.getMimeType(), null, repository, restMethodObject );
        // we should get back a "created" HTTP code response
        assertEquals(201, restMethodObject.getResponseCode());
        desc = ReqIFPackageDescriptor.initializeFromModel(reqifFixture.getModel(returnStream));
    
        // read back the uri to the reqif package 
        reqIFPackageUri = desc.getReqIFPackageContentUri(); 
        
        // GET gzipped from the (reqif package uri)
        rmo = new RestMethodObject(this.getCurrentConfiguration());
        zippedResource = ResourceServiceClient.getResource(reqIFPackageUri, repository, rmo) ;
        assertEquals(200, rmo.getResponseCode());
        unGzippedBytes = ReqIFFixture.getUnGzippedBytes(zippedResource);
        ungzippedStr = new String(unGzippedBytes);
       
        // GET not zipped
        rmo = new RestMethodObject(this.getCurrentConfiguration());
        hdrs = new HashMap<String, String>();
        hdrs.put("Accept",HttpContentTypes.ApplicationXml.getMimeType());
        rmo.setRequestHeaderAttributes(hdrs);
        unzippedResource = ResourceServiceClient.getResource(reqIFPackageUri, repository, rmo);
        assertEquals(200, rmo.getResponseCode());
        unzippedStr = new String(unzippedResource);
        
        // The second round applies the same check to the package created from the compressed
        // upload.
        assertEquals(ungzippedStr,unzippedStr);
    }    
    
}
