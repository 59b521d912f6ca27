/*
 * Checks that modules and module bindings can be read and written back through the OSLC 2.0
 * RDF/XML interface without losing data. Each test builds a module in the view test model, adds
 * OSLC links, and does GET and PUT round trips with helpers from OSLCTestCase. The binding test
 * also changes a binding through the module service, then checks that an OSLC PUT keeps its
 * children, heading flag and description. It then runs OSLC view queries and compares each
 * returned modified date with a fresh GET of that artifact. The overrides choose the OSLC 2.0
 * model and project 1 of the test model, and require the OSLC-Core-Version: 2.0 response header.
 */
package com.ibm.rdm.client.api.tests.calm;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.fixture.expectation.RestExpectation;
import com.ibm.rdm.client.api.tests.fixture.expectation.StatusCodeExpectation;
import com.ibm.rdm.client.api.tests.views.model.JazzViewTestModelGenerator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
import com.ibm.rdm.fronting.server.common.jena.core.OSLCModel;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestProjectTypeModel;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;

import java.util.List;
import java.util.Map;

public class OSLCV2ModuleTest extends OSLCTestCase {
        /**
         * The JazzViewTestModelGenerator singleton is passed to the base class as the generator
         * for this test's model.
         */
        public OSLCV2ModuleTest(String name) {
          super(name, JazzViewTestModelGenerator.getInstance());
        }

        /**
         * The RDF/XML MIME type is used for every OSLC GET and PUT in this class.
         */
        public static String contentType = HttpContentTypes.RdfXml.getMimeType();
        
        /**
         * Covers a plain round trip followed by an edited one in which the title, description and
         * links all change.
         */
        @SuppressWarnings("deprecation")
        public void testUpdateModule() throws Exception {
            Module mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
            String resourceLocation = mX.getUrl();
            // Two links are posted before the first GET, so the round trip must carry existing
            // links through a PUT.
            postAndAssertOSLCLink(OSLCLinkType.ImplementedBy, resourceLocation, CALMQueryServiceTest.RTC_1_RESOLVED, "Link1");
            postAndAssertOSLCLink(OSLCLinkType.ValidatedBy, resourceLocation, CALMQueryServiceTest.RTC_2_OPEN, "Link2");
            think();
            // The resource is put back unchanged. A failure here points to the round trip itself,
            // not to an edit.
            Resource res = doOSLCGetAndValidate(resourceLocation, contentType);
            doOSLCPut(resourceLocation, res, contentType);
            think();
            res = doOSLCGetAndValidate(resourceLocation, contentType);

            // The new title and description contain &, <, >, and both quote marks. They are
            // escaped for XML, so the PUT tests how special characters survive.
            changePropertyValue(res, DCTerms.title, XMLUtil.escapeStringForXML("CHANGE Title & > < \" \' End"));
            changePropertyValue(res, DCTerms.description, XMLUtil.escapeStringForXML("CHANGE Description  & > < \" \' End"));
            // The existing links are removed first, so after the PUT the resource should hold only
            // the three links added next. The third link also has a label.
            removeLinks(res);
            addLink(res, OSLCLinkType.ImplementedBy, "https://www.something.com");
            addLink(res, OSLCLinkType.ValidatedBy, "https://www.yahoo.com");
            addLink(res, OSLCLinkType.ElaboratedBy, "https://www.google.com", "google");
            // The edited model is written, then read back and validated against the server's copy.
            doOSLCPut(resourceLocation, res, contentType);
            think();
            res = doOSLCGetAndValidate(resourceLocation, contentType);
            think();
        }
        
            /**
             * Changes a binding through the module service, adds an OSLC link, and round-trips the
             * binding through OSLC. It then checks the result through both module reads and OSLC
             * queries.
             */
            public void testModuleBindingUpdate() throws Exception {
            Module  mX = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
            // The root binding is fetched expanded and set as the module's root, so
            // findByBookOrder can search the whole structure.
            Binding structure = modules.getBindingExpanded(mX.getRoot().getUrl(), new  StatusCodeExpectation(200)); 
      
            mX.setRoot(structure);
            
            // Picks the binding at book order 1 and rereads it as a module artifact; its ETag is
            // captured straight after that read.
            Binding bindingUnderTest = structure.findByBookOrder(1);
            String resourceLocation = bindingUnderTest.getUrl();
             bindingUnderTest = modules.getModuleArtifact(resourceLocation, "resourceLocation");
             String bindingUnderTestEtag = modules.getETag();
            // Set up an update to check the heading flag
            bindingUnderTest.setHeading(true);
            bindingUnderTest.setAttrVal(new Attribute(m.getAttrDef(IRRMTestProjectTypeModel.ArtifactProperty.Description), "Updated Description"));
            // System attributes are removed from the binding before it is sent back in the PUT.
            modules.removeSystemAttributes(m.getProject(1), bindingUnderTest);

            // The PUT is conditioned on the ETag from the read just made and must return 200.
            modules.putModuleArtifact(bindingUnderTest, bindingUnderTestEtag, new StatusCodeExpectation(200));
            // Add an OSLC link to the binding
            postAndAssertOSLCLink(OSLCLinkType.ImplementedBy, resourceLocation, CALMQueryServiceTest.RTC_1_RESOLVED, "Link1");
            think();

             Resource res = doOSLCGetAndValidate(resourceLocation, contentType);
             // The ETag comes from the response headers of the OSLC GET just made, so the OSLC PUT
             // is conditioned on the state that includes the new link.
             String etag = (String)getRmo().getResponseHeaderAttributes().get("ETag");
             RestResponse resp = doOSLCPut(resourceLocation, res, contentType, etag);
             assertEquals(200, resp.getResponseCode());
             think();
             
             // Reading the binding back through the module service shows whether the OSLC PUT
             // dropped children, the heading flag or the description.
             Binding bindingAfterUpdate = modules.getBinding(resourceLocation, new  StatusCodeExpectation(200));
             assertEquals("Binding children are maintained.", bindingUnderTest.getChildren().size(), bindingAfterUpdate.getChildren().size());
             assertTrue("Heading flag is maintained", bindingAfterUpdate.isHeading());
             assertEquals("Description has been updated.", "Updated Description", bindingAfterUpdate.getAttribute(m.getAttrDef(IRRMTestProjectTypeModel.ArtifactProperty.Description)).getAttrValue());
             
             // Queries every artifact of the module. assertGridRowCountEquals expects 4 rows plus
             // the title row. The loop that follows compares each row's modified date with a
             // direct GET.
             viewExec.executeOslcView(new String[] {
                     "oslc.prefix", oslcCommonPrefix() + ",rm_rdf=<http://www.ibm.com/xmlns/rdm/rdf/>", 
                     "oslc.select","rm_rdf:module, dcterms:title, dcterms:modified, dcterms:contributor",
                     "oslc.where","rm_rdf:module=<"+mX.getUrl()+">"});
            viewExec.assertGridRowCountEquals(4+1); // grid including title
            checkSystemQueryMatchesGet(viewExec.getQueryResults().getResults());
            
            // The identifier of requirement 1 is read through OSLC so a where clause can match it
            // exactly; one row plus the title row is expected.
            Resource m1R1 = doOSLCGetModel(m.getReq(1),contentType);
            String m1R1Id = m1R1.getProperty(DCTerms.identifier).getString();
            viewExec.executeOslcView(new String[] {
                     "oslc.prefix", oslcCommonPrefix() + ",rm_rdf=<http://www.ibm.com/xmlns/rdm/rdf/>", 
                     "oslc.select","dcterms:title, dcterms:modified, dcterms:contributor",
                     "oslc.where","dcterms:identifier="+m1R1Id});
            viewExec.assertGridRowCountEquals(1+1); // grid including title
            checkSystemQueryMatchesGet(viewExec.getQueryResults().getResults());
            
            // The same identifier query is run for the binding. It expects two rows plus the title
            // row, and their dates are not compared.
            Resource binding = doOSLCGetModel(resourceLocation,contentType);
            String bindingId = binding.getProperty(DCTerms.identifier).getString();
            viewExec.executeOslcView(new String[] {
                     "oslc.prefix", oslcCommonPrefix() + ",rm_rdf=<http://www.ibm.com/xmlns/rdm/rdf/>", 
                     "oslc.select","dcterms:title, dcterms:modified, dcterms:contributor",
                     "oslc.where","dcterms:identifier="+bindingId});
            
            viewExec.assertGridRowCountEquals(2+1); // grid including title
        }
        
        /**
         * Uses the OSLC 2.0 RRM model for this test's RDF handling.
         */
        protected Model getModel() {
           return OSLCModel.initializeRRMModel20();
        }
        
        /**
         * Returning true makes the base class execute requests as OSLC requests.
         */
        protected boolean getExecuteAsOslc() {
            return true;
        }
        
        /**
         * Uses project 1 of the test model once the model exists and has that project; otherwise
         * falls back to the base class's project.
         */
        @Override
        public String getProject() {
            if (m != null && m.getProject(1) != null) {
                return m.getProject(1);
            }
            return super.getProject();
        }
        
        /**
         * Adds to the base checks the rule that every response must carry the OSLC-Core-Version
         * header with the value 2.0.
         */
        @Override
        protected void validateHeaders(Map<String, String> headers) {
            super.validateHeaders(headers);
            String coreVersion  = headers.get("OSLC-Core-Version");
            assertNotNull("Missing OSLC Core Version Header", coreVersion);
            assertEquals("OSLC-Core-Version header is not correct","2.0", coreVersion);
        }
        
        //--------------------------------------------------------------------------------------------
        // Helpers
        //--------------------------------------------------------------------------------------------
        private void checkSystemQueryMatchesGet(List<Result>results) throws Exception {
            // For each query row, the modified date and contributor read from columns keyed
            // "R1.<property URI>" must be present. Only the modified date is compared with a fresh
            // OSLC GET of the row's R1 artifact. An empty result list asserts nothing.
            for (Result res : results) {
                
                String expectedModifiedDate = res.getString("R1.<"+DCTerms.modified.getURI()+">");
                assertNotNull(expectedModifiedDate);
                String expectedContributor = res.getUri("R1.<"+DCTerms.contributor.getURI()+">");
                assertNotNull(expectedContributor);
                String artifactResourceURi = res.getUri("R1");
                
                Resource artifactResource = doOSLCGetModel(artifactResourceURi, contentType);
                String actualModifiedDate = artifactResource.getProperty(DCTerms.modified).getString();
                // Both dates are normalised first, so a value written with fewer fractional digits
                // still matches.
                assertEquals(normaliseDateTime(expectedModifiedDate), normaliseDateTime(actualModifiedDate));
            }
        }
        
        // Pads the fractional seconds so that both dates compare with the same precision
        private String normaliseDateTime(String dateTime) {
            // The value must contain a '.'; otherwise parts[1] throws
            // ArrayIndexOutOfBoundsException. parts[1] includes the trailing Z, so "12Z" has
            // length 3 for two fraction digits.
            String[] parts = dateTime.split("\\.");
            String ms = parts[1];
            // Each branch pads the fraction to three digits. For example, "10:00:00.5Z" gives
            // parts[1] "5Z" of length 2 and becomes "10:00:00.500Z". Values already ending in
            // three digits and Z, or with an offset other than Z, are returned unchanged.
            if (ms.length() == 3) dateTime = dateTime.replace("Z", "0Z");
            else if (ms.length() == 2) dateTime = dateTime.replace("Z", "00Z");
            else if (ms.length() == 1) dateTime = dateTime.replace("Z", "000Z");
            return dateTime;
        }
    }
