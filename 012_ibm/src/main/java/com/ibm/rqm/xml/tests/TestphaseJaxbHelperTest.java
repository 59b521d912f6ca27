/*
 * Runs the shared JAXB helper tests against the "testphase" resource in two projects. setUp()
 * calls the parent setup, registers one URL context per project with URIContextMgr, then has each
 * context PUT a test plan that its test phases will point at. getJaxbResource() builds the
 * Testphase sent in the tests, and the property sets and boolean overrides tell the parent which
 * fields and features to expect for this resource.
 */
package com.ibm.rqm.xml.tests;

import com.ibm.rqm.xml.bind.State;
import com.ibm.rqm.xml.bind.Testphase;
import com.ibm.rqm.xml.bind.Testplan;

import java.io.StringWriter;
import java.util.Set;

import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.junit.Before;

public class TestphaseJaxbHelperTest extends
        AbstractJaxbHelperTest<Testphase> {

    // ------------------------------------------------------
    // class level variables
    // ------------------------------------------------------
    private static String resourceName = "testphase";

    // ------------------------------------------------------
    
    protected class URLTestphaseContext implements IURLContext{
        
        /**
         * Each context gets its own URL ending in a unique string, so the two projects never share
         * a test plan; the same value is both the PUT target in setup() and the href in every
         * built test phase.
         */
        String JUNIT_TESTPLAN_URL = null;

        URLTestphaseContext (String baseURL) {
            JUNIT_TESTPLAN_URL = baseURL
                    + "testplan/junit" + getUniqueString();            
        }

        @Override
        public Object getJaxbResource() throws Exception {
        	// A new Testphase is built on each call; the start time and expected dates come from
        	// getCurrentDate(), while the end time comes from getFutureDate().
        	Testphase testphase = new Testphase();
        	testphase.setDescription("testphase test");
        	testphase.setStarttime(getCurrentDate());
        	testphase.setExpectedDefects(1);
        	testphase.setExpectedStartDate(getCurrentDate());
        	testphase.setExpectedEndDate(getCurrentDate());
        	testphase.setExpectedTotalPoints(1);
        	testphase.setExpectedValidityRate(1);
        	testphase.setOwner(getOwner(ADMINUSER));
        	testphase.setEndtime(getFutureDate());
        	testphase.setTitle("testphase1");
        	testphase.setCustom1("custom1");
        	testphase.setCustom2("custom2");
        	testphase.setCustom3("custom3");
        	// Only an href is set on the reference, and it names the plan that setup() writes at
        	// JUNIT_TESTPLAN_URL.
        	Testphase.Testplan ref=new Testphase.Testplan();
        	ref.setHref(JUNIT_TESTPLAN_URL);
            testphase.setTestplan(ref);
            // A single progress entry is added, recording 10 points attempted and 5 completed.
            Testphase.Detail d=new Testphase.Detail();
            d.setComment("comment");
            d.setDate(getCurrentDate());
            d.setPointsAttempted(10);
            d.setPointsCompleted(5);
            testphase.getDetail().add(d);      		

            return testphase;        
        }
        
        /**
         * Marshals a minimal plan holding just a title and a state, then PUTs it to this context's
         * URL; the response must be 200 or 201, which covers a plan being either replaced or
         * created.
         */
        public void setup() throws Exception {
        	Testplan testplan=new Testplan();
        	testplan.setTitle("junit testplan");
        	State s = new State();
        	s.setContent("com.ibm.rqm.planning.common.new");
        	testplan.setState(s);
            PutMethod put = new PutMethod(JUNIT_TESTPLAN_URL);
            StringWriter sw = new StringWriter();
            marshaller.marshal(testplan, sw);

            StringRequestEntity xml = new StringRequestEntity(sw.toString(),
                    "application/xml", "UTF-8");
            put.setRequestEntity(xml);
            httpclient.executeMethod(put);
            checkStatusCode(put, new int[] { 200, 201 });  
            
        }
       
 
    }

    @Override
    @Before
    public void setUp() throws Exception {
        super.setUp();
        // One context per project base URL, so every test can run against both projects.
        URLTestphaseContext proj1Parms = new URLTestphaseContext(baseUrlProj1);
        URLTestphaseContext proj2Parms = new URLTestphaseContext(baseUrlProj2);
        
        URIContextMgr mgr = URIContextMgr.getInstance();
        mgr.registerFirst(proj1Parms);
        mgr.registerSecond(proj2Parms);
        // The test plans are written only after super.setUp() and registration, since setup() uses
        // the inherited marshaller and httpclient.
        proj1Parms.setup();
        proj2Parms.setup();
    }

    @Override
    protected Set<FullTagName> getSupportedProperties() {
        // Extends the parent's set with the Dublin Core title and description and with the qm
        // fields that getJaxbResource() fills in.
        Set<FullTagName> properties = super.getSupportedProperties();
        properties.add(new FullTagName("http://purl.org/dc/elements/1.1/", "title"));
        properties.add(new FullTagName("http://purl.org/dc/elements/1.1/", "description"));
        properties.add(new FullTagName("http://galbenia.net/xmlns/alm/v0.1/", "owner"));
        properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "expectedTotalPoints"));
        properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "expectedDefects"));
        properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "expectedValidityRate"));
        properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "expectedStartDate"));
        properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "expectedEndDate"));
        properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "starttime"));
        // Boolean.parseBoolean is true only for "true" in any case, so a null or any other value
        // of ISPRODUCTION still expects endtime.
        if (!Boolean.parseBoolean(ISPRODUCTION)) {
            properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "endtime"));
        }
        properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "custom1"));
        properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "custom2"));
        properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "custom3"));
        properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testplan"));
        properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "detail"));

        return properties;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.rqm.xml.tests.AbstractJaxbHelperTest#getArchivedProperties()
     */
    @Override
    protected Set<FullTagName> getArchivedProperties() {
        // Only the title and description are added on top of the parent's archived set.
        Set<FullTagName> properties = super.getArchivedProperties();
        properties.add(new FullTagName("http://purl.org/dc/elements/1.1/", "title"));
        properties.add(new FullTagName("http://purl.org/dc/elements/1.1/", "description"));
        return properties;
    }

    @Override
    boolean supportsUiEditor() {
        return false;
    }

    @Override
    boolean supportsConcurrency() {
        return false;
    }

    @Override
    boolean supportsResourceIncludeArchived() {
        // Listing archived resources is expected exactly when soft delete is supported.
        return supportsSoftDelete();
    }

    @Override
    boolean supportsFields() {
        return true;
    }

    @Override
    protected String getResourceName() {
        return resourceName;
    }

    @Override
    protected String getResourceUiName() {
        // The UI label differs from the resource name "testphase" used in URLs.
        return "Test Schedule";
    }

    @Override
    boolean supportsUpdatedFieldsFilter() {
        return false;
    }

    @Override
    boolean supportsHtml() {
        return false;
    }
}
