/*
 * Base class for JUnit tests that exercise a REST resource API over HTTP, with JAXB converting the
 * XML bodies to and from bound objects. The static marshaller, unmarshaller, httpclient and
 * baseUrlProj1 start as null and must be assigned before any method here runs.
 * getJaxbResourceSnapshotTest creates a linked set of plan, case, work item, result, suite, record
 * and log resources by PUT, in an order where each resource refers to URLs resolved in earlier
 * steps. It then PUTs the plan back with its new links, and createSnapShot can send the custom
 * SNAPSHOT verb for that plan. testAttachment runs an attachment round trip through overridable
 * hooks and returns at once unless supportsAttachment says otherwise.
 */
package com.ibm.rqm.xml.tests;

import com.ibm.rqm.xml.bind.AbstractExecutionworkitem;
import com.ibm.rqm.xml.bind.AbstractTestplan;
import com.ibm.rqm.xml.bind.Executionresult;
import com.ibm.rqm.xml.bind.Executionworkitem;
import com.ibm.rqm.xml.bind.Snapshot;
import com.ibm.rqm.xml.bind.State;
import com.ibm.rqm.xml.bind.Suiteelements;
import com.ibm.rqm.xml.bind.Suiteexecutionrecord;
import com.ibm.rqm.xml.bind.Testcase;
import com.ibm.rqm.xml.bind.Testplan;
import com.ibm.rqm.xml.bind.Testsuite;
import com.ibm.rqm.xml.bind.Testsuitelog;
import com.ibm.rqm.xml.tests.client.ConfigAwareJRSHttpsClient;
import java.io.IOException;
import java.io.StringWriter;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.junit.Test;

/**
 * T is the resource type handled by the attachment hooks and cast from the unmarshalled GET bodies
 * in testAttachment.
 */
public abstract class AbstractJaxbHelperTest<T> {
	/**
	 * Shared by every instance; createSnapShot marshals with it, and the other methods only use
	 * the unmarshaller, so whichever one a method uses must be set first.
	 */
	protected static Marshaller marshaller = null;
	protected static Unmarshaller unmarshaller = null;
	
	/**
	 * EntityEnclosingMethod lets a request body travel with a verb that HttpClient does not
	 * define, here the snapshot request.
	 */
	protected class SnapshotMethod extends EntityEnclosingMethod {
        public SnapshotMethod( String uri )
            throws IllegalArgumentException, IllegalStateException {
            super ( uri ) ;
        }
        /**
         * HttpClient writes the value returned here as the verb on the request line, so this is
         * the only place the verb is chosen.
         */
        public String getName() {
            return "SNAPSHOT";
	    }

	}

	
	
	/**
	 * Returns the plan as first read back from the server, with a test case link and a test suite
	 * link added locally and then sent in the final PUT. Every step checks the status code against
	 * its accepted set, so an unexpected response ends the sequence partway, with earlier
	 * resources already created.
	 */
	public Testplan getJaxbResourceSnapshotTest(String baseUrl) throws Exception {
		// URLs are built by plain concatenation, so baseUrl needs a trailing slash; a baseUrl
		// ending in "/" plus "testplan/" plus an id gives ".../testplan/<id>". The ten URLs get
		// ten separate generated ids.
		String TESTPLAN_URL = baseUrl + "testplan/" + generateId();
		String TESTCASE_URL = baseUrl + "testcase/" + generateId();
		String EWI_URL = baseUrl + "executionworkitem/" + generateId(); //$NON-NLS-1$
		String ER_URL = baseUrl + "executionresult/" + generateId(); //$NON-NLS-1$
		String SUITE_TESTCASE_URL = baseUrl + "testcase/" + generateId();
		String SUITE_URL = baseUrl + "testsuite/" + generateId();//$NON-NLS-1$
		String TSER_URL = baseUrl + "suiteexecutionrecord/" + generateId();//$NON-NLS-1$
		String SUITERESULT_URL = baseUrl + "testsuitelog/" + generateId();//$NON-NLS-1$
		String SUITE_TCER_URL = baseUrl + "executionworkitem/" + generateId();//$NON-NLS-1$
		String SUITE_ER_URL = baseUrl + "executionresult/" + generateId(); //$NON-NLS-1$
		
		Testplan testplan = new Testplan();
		testplan.setCreator(getCreator(ADMINUSER));
		testplan.setDescription("testplan");
		testplan.setOwner(getOwner(ADMINUSER));
		testplan.setTitle("my testplan");

		{
			PutMethod put = getPutMethod(TESTPLAN_URL);
			RequestEntity requestEntity = createRequestEntity(testplan);
			put.setRequestEntity(requestEntity);
			
			// The PUT targets a fresh id, so creation is expected; 201 keeps the URL, while 303
			// means the resource lives elsewhere.
			httpclient.executeMethod(put);
			
			int responseCode = put.getStatusCode();
			checkStatusCode(put, new int[] {
					HttpStatus.SC_CREATED,
					HttpStatus.SC_SEE_OTHER
			});
			
			// On 303 the URL variable is replaced with the Content-Location header value, so every
			// later href points at the real location; that header has to be present on a 303
			// response.
			if (responseCode == HttpStatus.SC_SEE_OTHER) {
				TESTPLAN_URL = put.getResponseHeader("Content-Location").getValue();
			}
		}
		{
			// The plan is read back so the object sent in the final PUT carries what the server
			// stored, not just the four fields set locally.
			GetMethod get = new GetMethod(TESTPLAN_URL);
			httpclient.executeMethod(get);
			checkStatusCode(get, HttpStatus.SC_OK);
			
			testplan = (Testplan) unmarshaller.unmarshal(get.getResponseBodyAsStream());
			
			
		}
		{
			Testcase tc = new Testcase();
			tc.setTitle("testcase");
			
			PutMethod put = getPutMethod(TESTCASE_URL);
			RequestEntity requestEntity = createRequestEntity(tc);
			put.setRequestEntity(requestEntity);
			
			httpclient.executeMethod(put);
			
			int responseCode = put.getStatusCode();
			checkStatusCode(put, new int[] {
					HttpStatus.SC_CREATED,
					HttpStatus.SC_SEE_OTHER
			});
			
			if (responseCode == HttpStatus.SC_SEE_OTHER) {
				TESTCASE_URL = put.getResponseHeader("Content-Location").getValue();
			}
		}
		
		{
			// This link is only added to the local object; the server sees it when the plan is PUT
			// again at the end.
			AbstractTestplan.Testcase tc = new AbstractTestplan.Testcase();
			tc.setHref(TESTCASE_URL);
			testplan.getTestcase().add(tc);
			
		}
		
		{
			// create EWI  
			Executionworkitem ewi= new Executionworkitem(); 
			ewi.setDescription("test ewi");//$NON-NLS-1$ 
			ewi.setTitle("test ewi");//$NON-NLS-1$ 
			ewi.setCreator(getCreator(ADMINUSER));
			ewi.setOwner(getOwner(ADMINUSER));
			// Weight 1 is set on this work item, as it is on the suite and on the suite's work
			// item.
			ewi.setWeight(1);
			
			{
				// create Testcase for EWI
				AbstractExecutionworkitem.Testcase ewTestcase = new AbstractExecutionworkitem.Testcase();
				ewTestcase.setHref(TESTCASE_URL);
				// The work item refers to the test case and plan by href, so both URLs must
				// already be resolved when this block runs.
				ewi.setTestcase(ewTestcase);
				
			}
			{
				// create Testplan for EWI
				AbstractExecutionworkitem.Testplan ewTestplan = new AbstractExecutionworkitem.Testplan();
				ewTestplan.setHref(TESTPLAN_URL);
				ewi.setTestplan(ewTestplan);
			}
			
			PutMethod put = getPutMethod(EWI_URL);
			RequestEntity requestEntity = createRequestEntity(ewi);
			put.setRequestEntity(requestEntity);
			
			httpclient.executeMethod(put);
			
			int responseCode = put.getStatusCode();
			checkStatusCode(put, new int[] {
					HttpStatus.SC_CREATED,
					HttpStatus.SC_SEE_OTHER
			});
			
			if (responseCode == HttpStatus.SC_SEE_OTHER) {
				EWI_URL = put.getResponseHeader("Content-Location").getValue();
			}
		
		}
		
		{
			// Create execution result  
			 Executionresult er;
			 // The result points at the work item, test case and plan, so it must come after all
			 // three are created; it records one point attempted and one passed.
			 er = new Executionresult(); 		
			
			er.setOwner(getOwner(ADMINUSER));
			
			er.setPointspassed(1);
			er.setPointsattempted(1);
			
			State state = new State();
			// State is carried as a text value inside a State element.
			state.setContent("com.ibm.rqm.execution.common.state.passed");
			
			er.setState(state);
			
			// 	    Set title  
			 er.setTitle("test er");
			{
				//     Set execution work item from resolved value 
				Executionresult.Executionworkitem executionWorkitem = new Executionresult.Executionworkitem();
				executionWorkitem.setHref(EWI_URL);
				
				er.setExecutionworkitem(executionWorkitem);
			}
			{
				//     Set   test case from resolved value
				Executionresult.Testcase testCase = new Executionresult.Testcase();
				testCase.setHref(TESTCASE_URL);
				er.setTestcase(testCase); 
			}
				 
		    {
		    	//   Set   test plan from resolved value 
		    	Executionresult.Testplan testplan2 = new Executionresult.Testplan();
		    	testplan2.setHref(TESTPLAN_URL);
		    	
		    	er.setTestplan(testplan2); 	
		    }
		    
		    PutMethod put = getPutMethod(ER_URL);
			RequestEntity requestEntity = createRequestEntity(er);
			put.setRequestEntity(requestEntity);
			
			httpclient.executeMethod(put);
			
			int responseCode = put.getStatusCode();
			checkStatusCode(put, new int[] {
					HttpStatus.SC_CREATED,
					HttpStatus.SC_SEE_OTHER
			});
			
			if (responseCode == HttpStatus.SC_SEE_OTHER) {
				ER_URL = put.getResponseHeader("Content-Location").getValue();
			}
		}
		
		// create suite Testcase  
		{
			// A second, separate test case is created for the suite, so the suite's work item and
			// result do not share a case with the plan-level ones.
			Testcase tc = new Testcase();
			tc.setTitle("suite testcase");
			
			PutMethod put = getPutMethod(SUITE_TESTCASE_URL);
			RequestEntity requestEntity = createRequestEntity(tc);
			put.setRequestEntity(requestEntity);
			
			httpclient.executeMethod(put);
			
			int responseCode = put.getStatusCode();
			checkStatusCode(put, new int[] {
					HttpStatus.SC_CREATED,
					HttpStatus.SC_SEE_OTHER
			});
			
			if (responseCode == HttpStatus.SC_SEE_OTHER) {
				SUITE_TESTCASE_URL = put.getResponseHeader("Content-Location").getValue();
			}
		}
		
		{
			// The suite holds one element wrapping the suite test case href, and lists the plan
			// among its test plans.
			Testsuite testsuite = new Testsuite();
			testsuite.setDescription("testsuite");
			testsuite.setTitle("junit testsuite");
			testsuite.setCreator(getCreator(ADMINUSER));
			testsuite.setOwner(getOwner(ADMINUSER));
			testsuite.setWeight(1);
			
			{
				// 		Test suite elements  
				Suiteelements.Suiteelement.Testcase testcase = new Suiteelements.Suiteelement.Testcase();
				testcase.setHref(SUITE_TESTCASE_URL);
				
				Suiteelements.Suiteelement suiteElement = new Suiteelements.Suiteelement();
				suiteElement.setTestcase(testcase);
				
				Suiteelements suiteElements = new Suiteelements();
				suiteElements.getSuiteelement().add(suiteElement);
				testsuite.setSuiteelements(suiteElements);
				
			}
			
			{
				Testsuite.Testplan tp = new Testsuite.Testplan();
				tp.setHref(TESTPLAN_URL);
				testsuite.getTestplan().add(tp);
				
			}
			
			PutMethod put = getPutMethod(SUITE_URL);
			RequestEntity requestEntity = createRequestEntity(testsuite);
			put.setRequestEntity(requestEntity);
			
			httpclient.executeMethod(put);
			
			int responseCode = put.getStatusCode();
			checkStatusCode(put, new int[] {
					HttpStatus.SC_CREATED,
					HttpStatus.SC_SEE_OTHER
			});
			
			if (responseCode == HttpStatus.SC_SEE_OTHER) {
				SUITE_URL = put.getResponseHeader("Content-Location").getValue();
			}
		}
		{
			// As with the test case link, this only changes the local plan until the final PUT.
			AbstractTestplan.Testsuite suite = new AbstractTestplan.Testsuite();
			suite.setHref(SUITE_URL);
			testplan.getTestsuite().add(suite);
		}
		
		{
			// The suite execution record ties the resolved suite URL to the plan; the suite log
			// below refers to it by TSER_URL.
			Suiteexecutionrecord tser = new Suiteexecutionrecord();
			tser.setTitle("suite execution record");
			tser.setCreator(getCreator(ADMINUSER));
			tser.setDescription("suite execution record");
			tser.setOwner(getOwner(ADMINUSER));
			
			{
				Suiteexecutionrecord.Testsuite testsuite = new Suiteexecutionrecord.Testsuite();
				testsuite.setHref(SUITE_URL);
				tser.setTestsuite(testsuite);
			}
			{
				Suiteexecutionrecord.Testplan testplan2 = new Suiteexecutionrecord.Testplan();
				testplan2.setHref(TESTPLAN_URL);
				
				tser.setTestplan(testplan2);
			}
			
			
			PutMethod put = getPutMethod(TSER_URL);
			RequestEntity requestEntity = createRequestEntity(tser);
			put.setRequestEntity(requestEntity);
			
			httpclient.executeMethod(put);
			
			int responseCode = put.getStatusCode();
			checkStatusCode(put, new int[] {
					HttpStatus.SC_CREATED,
					HttpStatus.SC_SEE_OTHER
			});
			
			if (responseCode == HttpStatus.SC_SEE_OTHER) {
				TSER_URL = put.getResponseHeader("Content-Location").getValue();
			}
		
		}
		{
			// create EWI  
			Executionworkitem ewi= new Executionworkitem(); 
			ewi.setDescription("suite test ewi");//$NON-NLS-1$ 
			ewi.setTitle("suite test ewi");//$NON-NLS-1$ 
			ewi.setCreator(getCreator(ADMINUSER));
			ewi.setOwner(getOwner(ADMINUSER));
			ewi.setWeight(1);
			
			{
				// create Testcase for EWI
				AbstractExecutionworkitem.Testcase ewTestcase = new AbstractExecutionworkitem.Testcase();
				ewTestcase.setHref(SUITE_TESTCASE_URL);
				ewi.setTestcase(ewTestcase);
				
			}
			{
				// create Testplan for EWI
				AbstractExecutionworkitem.Testplan ewTestplan = new AbstractExecutionworkitem.Testplan();
				ewTestplan.setHref(TESTPLAN_URL);
				ewi.setTestplan(ewTestplan);
			}
			
			PutMethod put = getPutMethod(SUITE_TCER_URL);
			RequestEntity requestEntity = createRequestEntity(ewi);
			put.setRequestEntity(requestEntity);
			
			httpclient.executeMethod(put);
			
			int responseCode = put.getStatusCode();
			checkStatusCode(put, new int[] {
					HttpStatus.SC_CREATED,
					HttpStatus.SC_SEE_OTHER
			});
			
			if (responseCode == HttpStatus.SC_SEE_OTHER) {
				SUITE_TCER_URL = put.getResponseHeader("Content-Location").getValue();
			}
		
		}
		
		{
			// Create execution result  
			 Executionresult er;
			 // The second result mirrors the first but refers to the suite's work item and test
			 // case, and the suite log lists it.
			 er = new Executionresult(); 		
			
			er.setOwner(getOwner(ADMINUSER));
			
			er.setPointspassed(1);
			er.setPointsattempted(1);
			
			State state = new State();
			state.setContent("com.ibm.rqm.execution.common.state.passed");
			
			er.setState(state);
			
			// 	    Set title  
			 er.setTitle("suite test er");
			{
				//     Set execution work item from resolved value 
				Executionresult.Executionworkitem executionWorkitem = new Executionresult.Executionworkitem();
				executionWorkitem.setHref(SUITE_TCER_URL);
				
				er.setExecutionworkitem(executionWorkitem);
			}
			{
				//     Set   test case from resolved value
				Executionresult.Testcase testCase = new Executionresult.Testcase();
				testCase.setHref(SUITE_TESTCASE_URL);
				er.setTestcase(testCase); 
			}
				 
		    {
		    	//   Set   test plan from resolved value 
		    	Executionresult.Testplan testplan2 = new Executionresult.Testplan();
		    	testplan2.setHref(TESTPLAN_URL);
		    	
		    	er.setTestplan(testplan2); 	
		    }
		    
		    PutMethod put = getPutMethod(SUITE_ER_URL);
			RequestEntity requestEntity = createRequestEntity(er);
			put.setRequestEntity(requestEntity);
			
			httpclient.executeMethod(put);
			
			int responseCode = put.getStatusCode();
			checkStatusCode(put, new int[] {
					HttpStatus.SC_CREATED,
					HttpStatus.SC_SEE_OTHER
			});
			
			if (responseCode == HttpStatus.SC_SEE_OTHER) {
				SUITE_ER_URL = put.getResponseHeader("Content-Location").getValue();
			}
		}
		{
			// The suite log is created last because it refers to the suite result, suite,
			// execution record, plan and suite work item, all resolved above.
			Testsuitelog testsuitelog = new Testsuitelog();
			testsuitelog.setCreator(getCreator(ADMINUSER));
			testsuitelog.setOwner(getOwner(ADMINUSER));
			testsuitelog.setTitle("test suite log");
			
			{
				Testsuitelog.Executionresult executionresult = new Testsuitelog.Executionresult();
				executionresult.setHref(SUITE_ER_URL);
				testsuitelog.getExecutionresult().add(executionresult);
				
			}
			
			{
				Testsuitelog.Testsuite testsuite = new Testsuitelog.Testsuite();
				testsuite.setHref(SUITE_URL);
				testsuitelog.setTestsuite(testsuite);
			}
			
			{
				Testsuitelog.Suiteexecutionrecord suiteexecutionrecord = new Testsuitelog.Suiteexecutionrecord();
				suiteexecutionrecord.setHref(TSER_URL);
				testsuitelog.setSuiteexecutionrecord(suiteexecutionrecord);
			}
			
			{
				Testsuitelog.Testplan plan = new Testsuitelog.Testplan();
				plan.setHref(TESTPLAN_URL);
				testsuitelog.setTestplan(plan);
			}
			
			{
				// These Suiteelements types come from a different package than the imported
				// Suiteelements used for the test suite, so they are written out in full.
				com.ibm.rqm.xml.bind.testsuitelog.Suiteelements.Suiteelement suiteelement = new com.ibm.rqm.xml.bind.testsuitelog.Suiteelements.Suiteelement();
				com.ibm.rqm.xml.bind.testsuitelog.Suiteelements.Suiteelement.Executionworkitem  suiteelement_ewi = new com.ibm.rqm.xml.bind.testsuitelog.Suiteelements.Suiteelement.Executionworkitem();
				suiteelement_ewi.setHref(SUITE_TCER_URL);
				
				// The log's one element is given index 1.
				suiteelement.setIndex(1);
				suiteelement.setExecutionworkitem(suiteelement_ewi);
				
				com.ibm.rqm.xml.bind.testsuitelog.Suiteelements suiteelements = new com.ibm.rqm.xml.bind.testsuitelog.Suiteelements();
				suiteelements.getSuiteelement().add(suiteelement);
				
				testsuitelog.setSuiteelements(suiteelements);
			}
			
			PutMethod put = getPutMethod(SUITERESULT_URL);
			RequestEntity requestEntity = createRequestEntity(testsuitelog);
			put.setRequestEntity(requestEntity);
			
			httpclient.executeMethod(put);
			
			int responseCode = put.getStatusCode();
			checkStatusCode(put, new int[] {
					HttpStatus.SC_CREATED,
					HttpStatus.SC_SEE_OTHER
			});
			
			if (responseCode == HttpStatus.SC_SEE_OTHER) {
				SUITERESULT_URL = put.getResponseHeader("Content-Location").getValue();
			}
		}
		
		{
			// The plan now exists, so only 200 is accepted here rather than 201 or 303; it goes to
			// the resolved TESTPLAN_URL, carrying both added links.
			PutMethod put = getPutMethod(TESTPLAN_URL);
			RequestEntity requestEntity = createRequestEntity(testplan);
			put.setRequestEntity(requestEntity);
			
			httpclient.executeMethod(put);
			
			checkStatusCode(put, HttpStatus.SC_OK);
		}
		
		// The local object is returned; it is not read again after the update, so fields the
		// server changes on that PUT are not reflected.
		return testplan;
	}
	
	/**
	 * The plan's identifier is used as the request URI, so it must be a full URL. The body is a
	 * marshalled Snapshot with an empty description. Only 200 is accepted, and the new snapshot's
	 * URL is read from the Content-Location header.
	 */
	public String createSnapShot(Testplan testplan) throws JAXBException, HttpException, IOException {
		
		SnapshotMethod snapshot = new SnapshotMethod(testplan.getIdentifier());
		Snapshot ssdata = new Snapshot(); 
        ssdata.setDescription("");
        ssdata.setTitle("EWI SnapShot");
        

        StringWriter sw = new StringWriter();
        marshaller.marshal(ssdata, sw);
		// The marshalled XML is sent as application/xml in UTF-8.
		StringRequestEntity entity = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
		
		snapshot.setRequestEntity(entity);
		httpclient.executeMethod(snapshot);
        checkStatusCode(snapshot, HttpStatus.SC_OK);
        String snapshotURL = snapshot.getResponseHeader("Content-Location").getValue();
		
		return snapshotURL;
	}

	/**
	 * indicate if we should run the attachment test
	 */
	boolean supportsAttachment(){
		// With false, testAttachment returns before any request; subclasses that support
		// attachments override this and the hooks below.
		return false;
	}
	
	/**
	 * Clear all attachment from <code>local</code>
	 */
	protected void clearAttachment(T local){
		
	}
	
	/**
	 * Add an attachment to <code>local</code>
	 */
	protected T addAttachment(T local) throws Exception{
		// The test keeps the returned object, so an override must return the instance that carries
		// the new attachment; the default returns the input unchanged.
		return local;
	}
	
	/**
	 * Remove the attachment at <code>index</code>
	 */
	protected T removeAttachment(T local, int index){
		// testAttachment passes index 0, expecting the first attachment to be removed and the
		// count to drop by one.
		return local;
	}
	
	/**
	 * Remove all attachment
	 */
	protected T removeAllAttachment(T local){
		// The default leaves the object as is; the test expects a count of zero from the server
		// afterwards.
		return local;
	}
	
	/**
	 * Check the attachment size, the test should remove or add an attachment to the model
	 * according the changed size. So we can check if attachments are correctly updated using
	 * this helper
	 */
	protected void checkAttachmentSize(T local, int size){
		
	}
	
	/**
	 * Each step changes the local copy, checks its count, PUTs it to one id, GETs it back and
	 * checks the server copy. The counts go 0, 1, 2, 1 and then 0.
	 */
	@Test
	public void testAttachment() throws Exception {
		if (!supportsAttachment()){
			return;
		}
		
		{
			// The starting resource comes from getFirstJaxbResource, and its existing attachments
			// are cleared so the counts start at zero.
			T local = getFirstJaxbResource();
			
			clearAttachment(local);
			// A new id makes the first PUT a creation, which is why that PUT alone also accepts
			// 201.
			String id = generateId();
			
			checkAttachmentSize(local, 0);
			
			local = addAttachment(local);
			
			checkAttachmentSize(local, 1);
			
			PutMethod put = getPutMethod(getResourceUrl(baseUrlProj1), id);
			RequestEntity requestEntity = createRequestEntity(local);
			put.setRequestEntity(requestEntity);
			
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] { HttpStatus.SC_OK, HttpStatus.SC_CREATED });
			
			GetMethod get = getGetMethod(getResourceUrl(baseUrlProj1), id);
			httpclient.executeMethod(get);
			checkStatusCode(get, HttpStatus.SC_OK);
			
			// Unchecked cast: the body read from the resource URL must unmarshal to T, otherwise a
			// ClassCastException is thrown.
			@SuppressWarnings("unchecked")
			T t = (T) unmarshaller.unmarshal(get.getResponseBodyAsStream());	
			checkAttachmentSize(t, 1);
			
			local = addAttachment(local);
			checkAttachmentSize(local, 2);
			
			put = getPutMethod(getResourceUrl(baseUrlProj1), id);
			requestEntity = createRequestEntity(local);
			put.setRequestEntity(requestEntity);
			
			httpclient.executeMethod(put);
			// From here on the resource exists, so only 200 is accepted.
			checkStatusCode(put, new int[] { HttpStatus.SC_OK });
			
			get = getGetMethod(getResourceUrl(baseUrlProj1), id);
			httpclient.executeMethod(get);
			checkStatusCode(get, HttpStatus.SC_OK);
			
			@SuppressWarnings("unchecked")
			T t2 = (T) unmarshaller.unmarshal(get.getResponseBodyAsStream());	
			checkAttachmentSize(t2, 2);
			
			local = removeAttachment(local, 0);
			checkAttachmentSize(local, 1);
			
			put = getPutMethod(getResourceUrl(baseUrlProj1), id);
			requestEntity = createRequestEntity(local);
			put.setRequestEntity(requestEntity);
			
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] { HttpStatus.SC_OK });
			
			get = getGetMethod(getResourceUrl(baseUrlProj1), id);
			httpclient.executeMethod(get);
			checkStatusCode(get, HttpStatus.SC_OK);
			
			@SuppressWarnings("unchecked")
			T t3 = (T) unmarshaller.unmarshal(get.getResponseBodyAsStream());	
			checkAttachmentSize(t3, 1);
			
			// No local count is checked after removing everything; only the server copy is
			// checked, against 0.
			local = removeAllAttachment(local);
			
			put = getPutMethod(getResourceUrl(baseUrlProj1), id);
			requestEntity = createRequestEntity(local);
			put.setRequestEntity(requestEntity);
			
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] { HttpStatus.SC_OK });
			
			get = getGetMethod(getResourceUrl(baseUrlProj1), id);
			httpclient.executeMethod(get);
			checkStatusCode(get, HttpStatus.SC_OK);
			
			@SuppressWarnings("unchecked")
			T t4 = (T) unmarshaller.unmarshal(get.getResponseBodyAsStream());	
			checkAttachmentSize(t4, 0);
		}
		
	}
	

	/**
	 * Shared HTTP client used by every request here; it is null until assigned.
	 */
	protected static ConfigAwareJRSHttpsClient httpclient = null;
	
	/**
	 * Project base URL that testAttachment passes to getResourceUrl.
	 */
	protected static String baseUrlProj1 = null;
	
	/**
	 * User passed to getCreator and getOwner for the creator and owner fields of the resources
	 * created here.
	 */
	protected static String ADMINUSER = "TestJazzAdmin1";

}
