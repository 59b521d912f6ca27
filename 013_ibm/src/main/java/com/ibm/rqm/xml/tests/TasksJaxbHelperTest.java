package com.ibm.rqm.xml.tests;

import com.ibm.rqm.xml.bind.Adaptertask;
import com.ibm.rqm.xml.bind.Configuration;
import com.ibm.rqm.xml.bind.Executionresult;
import com.ibm.rqm.xml.bind.Executionworkitem;
import com.ibm.rqm.xml.bind.Labresource;
import com.ibm.rqm.xml.bind.Project;
import com.ibm.rqm.xml.bind.Remotescript;
import com.ibm.rqm.xml.bind.State;
import com.ibm.rqm.xml.bind.Testcase;
import com.ibm.rqm.xml.bind.Testphase;
import com.ibm.rqm.xml.bind.Testplan;
import com.ibm.rqm.xml.bind.Testscript;
import com.ibm.rqm.xml.bind.Testsuite;
import com.ibm.rqm.xml.bind.Tooladapter;
import com.ibm.rqm.xml.bind.Variables;
import com.ibm.rqm.xml.bind.tasks.Ewi;
import com.ibm.rqm.xml.bind.tasks.ResultURL;
import com.ibm.rqm.xml.bind.tasks.SuiteLogURL;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.junit.Before;
import org.junit.Test;

/**
 * example of Unit test for tasks jaxb helper.
 * 
 * 
 */
public class TasksJaxbHelperTest extends AbstractJaxbHelperTest<Adaptertask>{

	protected class TasksContext implements IURLContext
	{

		String JUNIT_TESTSCRIPT_URL = null; 
		String JUNIT_REMOTESCRIPT_URL = null;
		String JUNIT_TESTPLAN_URL = null; 
		String JUNIT_CONFIGURATION_URL = null;
		String JUNIT_TESTPHASE_URL = null; 
		String JUNIT_ADAPTER_URL = null; 
		String JUNIT_EWI_URL = null;
		String JUNIT_EXECUTIONRESULT_URL = null; 
		String JUNIT_LAB_RESOURCE_URL = null; 
		String BASE_URL = null;
	
		/**
		 * Each resource URL, apart from the test case and test suite, gets a unique suffix. This
		 * way each context, and each run, creates resources that do not collide with earlier ones.
		 */
		protected TasksContext(String baseUrl){
			BASE_URL = baseUrl;
			JUNIT_TESTSCRIPT_URL = baseUrl + "testscript/junit" +
					getUniqueString();
			JUNIT_REMOTESCRIPT_URL = baseUrl + "remotescript/junit" +
					getUniqueString();
			JUNIT_TESTPLAN_URL = baseUrl + "testplan/" + getUniqueString();
			JUNIT_CONFIGURATION_URL = baseUrl + "configuration/providername/providerinstance/junit" 
					+ getUniqueString();
			JUNIT_TESTPHASE_URL = baseUrl + "testphase/junit" + 
					getUniqueString();
			JUNIT_ADAPTER_URL =  baseUrl + "adapter/junit" + 
					getUniqueString();
			JUNIT_EWI_URL =  baseUrl + "executionworkitem/junit" + 
					getUniqueString();
			JUNIT_EXECUTIONRESULT_URL = baseUrl + "executionresult/junit" + 
					getUniqueString();
			JUNIT_LAB_RESOURCE_URL = baseUrl + "labresource/p/pi/junit" + 
					getUniqueString();
		}
		
		/**
		 * Creates, in dependency order, every resource the task links to, through PUTs against
		 * this context's base URL. Each PUT must return one of the listed statuses or the check
		 * fails.
		 */
		public void setup() throws Exception {
			Testscript testscript = new Testscript();
			testscript.setTitle("junit testscript");
			//state
			State  state =new  State();
			state.setContent("com.ibm.rqm.planning.common.new");
			testscript.setState(state);
			PutMethod put = new PutMethod(JUNIT_TESTSCRIPT_URL);
			StringWriter sw = new StringWriter();
			marshaller.marshal(testscript, sw);
			StringRequestEntity xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] {HttpStatus.SC_OK, HttpStatus.SC_CREATED});
		//--------------------------------------------------------------------------------------------------------	
	
			Remotescript  remotescript = new Remotescript();
			remotescript.setOwner(getOwner(ADMINUSER));
			remotescript.setOwnerid(RemotescriptJaxbHelperTest.getOwnerid(ADMINUSER));
			remotescript.setTitle("junit remotescript");
			remotescript.setType("com.ibm.rqm.adapter.commandline");
			remotescript.setManageadapter(false);
			put = new PutMethod(JUNIT_REMOTESCRIPT_URL);
			sw = new StringWriter();
			marshaller.marshal( remotescript, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] {HttpStatus.SC_OK, HttpStatus.SC_CREATED});
		//--------------------------------------------------------------------------------------------------------	

			Testcase testcase =new Testcase();
			testcase.setTitle("junit testcase");
			//state
			state =new  State();
			state.setContent("com.ibm.rqm.planning.common.new");
			testcase.setState(state);
			//add links to this testcase
			Testcase.Testscript linkTestScript  = new Testcase.Testscript();
			linkTestScript.setHref(JUNIT_TESTSCRIPT_URL);
			testcase.getTestscript().add(linkTestScript );
			Testcase.Remotescript linkRemoteScript = new Testcase.Remotescript();
			linkRemoteScript.setHref(JUNIT_REMOTESCRIPT_URL);
			testcase.getRemotescript().add(linkRemoteScript);
			// The test case and test suite use a fixed path rather than a unique one, so a later
			// run PUTs over the same resource. This is why 200 OK is accepted as well as 201
			// Created.
			put = new PutMethod(BASE_URL + "testcase/junit");
			sw = new StringWriter();
			marshaller.marshal(testcase, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] {HttpStatus.SC_OK, HttpStatus.SC_CREATED});
		//--------------------------------------------------------------------------------------------------------		
			Testplan testplan = new Testplan();
			testplan.setTitle("junit testplan");
			//state
			state = new  State();
			state.setContent("com.ibm.rqm.planning.common.new");
			testplan.setState(state);
			put = new PutMethod(JUNIT_TESTPLAN_URL);
			sw = new StringWriter();
			marshaller.marshal(testplan, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] {HttpStatus.SC_OK, HttpStatus.SC_CREATED});
			
			// The test phase refers to the test plan created just above.
			Testphase testphase = new Testphase();
			testphase.setTitle("junit testphase");
			Testphase.Testplan tplink = new Testphase.Testplan();
			tplink.setHref(JUNIT_TESTPLAN_URL);
			testphase.setTestplan(tplink);
		//--------------------------------------------------------------------------------------------------------		
			put = new PutMethod(JUNIT_TESTPHASE_URL);
			sw = new StringWriter();
			marshaller.marshal(testphase, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] {HttpStatus.SC_OK, HttpStatus.SC_CREATED});
		//--------------------------------------------------------------------------------------------------------		
			PutMethod configPut;
			Configuration configuration = new Configuration(); 
			configuration.setTitle("junit configuration");
			configPut = new PutMethod(JUNIT_CONFIGURATION_URL);
			sw = new StringWriter();
			marshaller.marshal(configuration, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			configPut.setRequestEntity(xml);
			httpclient.executeMethod(configPut);
			checkStatusCode(configPut, new int[]{HttpStatus.SC_OK, HttpStatus.SC_CREATED});
		//--------------------------------------------------------------------------------------------------------		
			Executionworkitem ewi = new Executionworkitem();
			ewi.setTitle("junit ewi");
			Executionworkitem.Testplan ewi_tp = new Executionworkitem.Testplan();
			ewi_tp.setHref(JUNIT_TESTPLAN_URL);
			ewi.setTestplan(ewi_tp);
			Executionworkitem.Testcase ewi_tc = new Executionworkitem.Testcase();
			ewi_tc.setHref(BASE_URL + "testcase/junit");
			ewi.setTestcase(ewi_tc);
			Executionworkitem.Testphase ewi_phase = new Executionworkitem.Testphase();
			ewi_phase.setHref(JUNIT_TESTPHASE_URL);
			ewi.setTestphase(ewi_phase);
			Executionworkitem.Configuration ewi_config = new Executionworkitem.Configuration();
			ewi_config.setHref(JUNIT_CONFIGURATION_URL);
			ewi.setConfiguration(ewi_config);
			
			Executionworkitem.Testscript linkEWITestScript = new Executionworkitem.Testscript();
			linkEWITestScript.setHref(JUNIT_TESTSCRIPT_URL);
			ewi.setTestscript(linkEWITestScript);
			put = new PutMethod(JUNIT_EWI_URL);
			sw = new StringWriter();
			marshaller.marshal(ewi, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			// The work item PUT also accepts 303 See Other, unlike the other PUTs here.
			checkStatusCode(put, new int[] {HttpStatus.SC_OK, HttpStatus.SC_CREATED, HttpStatus.SC_SEE_OTHER});
		//--------------------------------------------------------------------------------------------------------	
			adapter = new Tooladapter();
			adapter.setCreator(getCreator(ADMINUSER));
			adapter.setDescription("This is a junit Adapter");
			adapter.setFqdn(getUniqueString() + ".labhost.example");
			adapter.setHostname("junitmachine_"+ getUniqueString());
			adapter.setIpaddress(generateRandomIpAddress());
			adapter.setLastheartbeat(0);
			adapter.setMacaddress(generateRandomMacAddress());
			adapter.setPollinginterval(300);
			adapter.setTitle("junit Adapter");
			adapter.setType("com.ibm.rqm.adapter.commandline");
			put = new PutMethod(JUNIT_ADAPTER_URL);
			sw = new StringWriter();
			marshaller.marshal(adapter, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] {HttpStatus.SC_OK, HttpStatus.SC_CREATED});
			
			Labresource machine = new Labresource();
			machine.setName("junit labresource");
			// The lab resource takes the adapter's generated IP address, which ties the machine to
			// that adapter.
			machine.setIpAddress(adapter.getIpaddress());
			put = new PutMethod(JUNIT_LAB_RESOURCE_URL);
			sw = new StringWriter();
			marshaller.marshal(machine, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] {HttpStatus.SC_OK, HttpStatus.SC_CREATED});
		//--------------------------------------------------------------------------------------------------------	
			
			Executionresult executionresult =new Executionresult();
			executionresult.setTitle("junit executionresult");
			//state
			state = new  State();
			state.setContent("com.ibm.rqm.execution.common.state.passed");
			executionresult.setState(state);
			executionresult.setPointspassed(5);
			executionresult.setPointsattempted(5);
			executionresult.setWeight(100);
			Executionresult.Executionworkitem er_ewi = new Executionresult.Executionworkitem();
			er_ewi.setHref(JUNIT_EWI_URL);
			executionresult.setExecutionworkitem(er_ewi);
			Executionresult.Labresource er_lr = new Executionresult.Labresource();
			er_lr.setHref(JUNIT_LAB_RESOURCE_URL);
			executionresult.setLabresource(er_lr);
			put = new PutMethod(JUNIT_EXECUTIONRESULT_URL);
			sw = new StringWriter();
			marshaller.marshal(executionresult, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] {HttpStatus.SC_OK, HttpStatus.SC_CREATED});
	    //--------------------------------------------------------------------------------------------------------				
			Testsuite testsuite =new Testsuite();
			testsuite.setTitle("junit testsuite");
			put = new PutMethod(BASE_URL + "testsuite/junit");
			sw = new StringWriter();
			marshaller.marshal(testsuite, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] {HttpStatus.SC_OK, HttpStatus.SC_CREATED});
		}
		
		@Override
		public Adaptertask getJaxbResource() throws Exception {
			Adaptertask jaxbTask = new Adaptertask();
			jaxbTask.setCreator(getCreator(ADMINUSER));
			jaxbTask.setFullpath(null);
			jaxbTask.setManagedbyadapter(false);
			jaxbTask.setProgress(20);
			jaxbTask.setRelativepath(null );

			// The adapter's web id is assigned by the server, so the adapter created in setup is
			// read back to get it. This only works after setup() has run for this context.
			GetMethod get = new GetMethod(JUNIT_ADAPTER_URL);
			httpclient.executeMethod(get);
			checkStatusCode(get, HttpStatus.SC_OK);
			Tooladapter adapter = (Tooladapter) unmarshaller.unmarshal(get.getResponseBodyAsStream());
			int adapterId = adapter.getWebId();
			jaxbTask.setSelectedAdapterId(String.valueOf(adapterId));
			jaxbTask.setShareprefix(null);
			State state =new  State();
			state.setContent("com.ibm.rqm.executionframework.common.requeststate.nottaken");
			jaxbTask.setState(state);
			jaxbTask.setTaken(true);
			jaxbTask.setType("EXECUTE");
			jaxbTask.setVariables(getExecVariableMap());
			
			Ewi linkEwi = new Ewi();
			linkEwi.setHref(JUNIT_EWI_URL);
			jaxbTask.setEwi(linkEwi);
			Adaptertask.Executionresult linkExecutionResult = new Adaptertask.Executionresult();
			linkExecutionResult.setHref(JUNIT_EXECUTIONRESULT_URL);
			jaxbTask.setExecutionresult(linkExecutionResult);
			Adaptertask.Executionworkitem linkExecutionworkitem = new Adaptertask.Executionworkitem();
			linkExecutionworkitem.setHref(JUNIT_EWI_URL);
			jaxbTask.setExecutionworkitem(linkExecutionworkitem);
			Adaptertask.Testscript linkTestScript = new Adaptertask.Testscript ();
			linkTestScript.setHref(JUNIT_TESTSCRIPT_URL);
			jaxbTask.setTestscript(linkTestScript);
			jaxbTask.setRemotescript(null);
			Adaptertask.Resource linkResource = new Adaptertask.Resource(); 
			linkResource.setHref(BASE_URL + "resource?resourceURN=");
			jaxbTask.setResource(linkResource);
			
			// The suite execution record, test suite log and suite log URL are set to null on the
			// task, which fits their being listed as optional references.
			Adaptertask.Suiteexecutionrecord linkTestSuiteExecutionRecord = new Adaptertask. Suiteexecutionrecord();
			linkTestSuiteExecutionRecord.setHref(BASE_URL + "suiteexecutionrecord/junit");
			jaxbTask.setSuiteexecutionrecord(null);
			Adaptertask.Testsuitelog linkTestsuiteLog = new Adaptertask.Testsuitelog(); 
			linkTestsuiteLog.setHref(BASE_URL + "testsuitelog/junit");
			jaxbTask.setTestsuitelog(null );
			SuiteLogURL linkSuiteLog = new SuiteLogURL();
			linkSuiteLog.setHref(linkTestsuiteLog.getHref());
			jaxbTask.setSuiteLogURL(null);
			ResultURL linkResultUrl = new ResultURL();
			linkResultUrl.setHref(BASE_URL + "executionresult/");
			jaxbTask.setResultURL(linkResultUrl);
			
			return jaxbTask;
		}
		
	}

	public static String TASKS_RESOURCE_NAME = "tasks";

	public static Tooladapter adapter = null;
	
	@Override
	@Before
	public void setUp() throws Exception {
		super.setUp();
		// One context is built per project. Both are registered before their resources are
		// created, and each context's setup() PUTs into its own project.
		TasksContext proj1Parms = new TasksContext(baseUrlProj1);
		TasksContext proj2Parms = new TasksContext(baseUrlProj2);
		URIContextMgr mgr = URIContextMgr.getInstance();
		mgr.registerFirst(proj1Parms );
		mgr.registerSecond(proj2Parms);
		proj1Parms.setup();
		proj2Parms.setup();
	}
	
	@Override
	protected String generateId() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException ignore) {}
		// Only the low 32 bits of the millisecond clock are kept, so the id can be negative. For
		// example, 4294968296 (2^32 + 1000) becomes 1000. The 500 ms sleep above keeps two calls
		// in a row from reading the same millisecond and returning the same id.
		Long longId = System.currentTimeMillis();
		//converts the long to an integer
		int intId = longId.intValue();
		return Integer.toString(intId);
	}

	boolean supportsDelete() {
		return false;
	}

	boolean supportsXmlAnyElement() {
		return true;
	}
	
	boolean hasUniqueResourceId() {
		return true;
	}

	@Test
	public void testPostResourceWithSlug() throws Exception {
		// intentionally empty
	}

	/**
	 * Return the task resource specific set of properties that are
	 * important to check for equality/reference properties.
	 * 
	 * @return properties the set of properties
	 */
	@Override
	protected Set<FullTagName> getSupportedProperties() {
		// Extends the base set with the Dublin Core creator, the state, and the task and quality
		// management elements that a round trip must keep.
		Set<FullTagName> properties = super.getSupportedProperties();

		properties.add(new FullTagName("http://purl.org/dc/elements/1.1/", "creator"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/v0.1/", "state"));
		
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1", "selectedAdapterId"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1", "type"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1", "progress"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1", "taken"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1","managedbyadapter"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1","ewi"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1","updateURL"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1","resultURL"));

		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testscript"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "executionworkitem"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "resource"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "executionresult"));

		return properties;
	}
	

	/**
	 * Return a collection of the qualified property names whose
	 * values require special handling during comparison. By default,
	 * the comparison routine just compares the element content. For
	 * the properties listed here, some special logic is required
	 * to determine equality.
	 * 
	 * @return properties the set of properties
	 */
	@Override
	protected Set<FullTagName> getSpecialProperties() {
		// Variables are listed here, yet assertResourceEquals checks them itself before the base
		// comparison runs.
		Set<FullTagName> properties = super.getSpecialProperties();
		
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1", "ewi"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1", "updateURL"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1", "resultURL"));
		
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testscript"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "executionworkitem"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "executionresult"));
		
		properties.add(new FullTagName ("http://galbenia.net/xmlns/alm/qm/v0.1/", "variables"));

		return properties;
	}

	/**
	 * Returns a collection of qualified tag names which represent
	 * optional references to other resources in our system.
	 *
	 * @return properties the set of properties
	 */
	protected Set<FullTagName> getOptionalReferenceProperties() {
		Set<FullTagName> properties = super.getOptionalReferenceProperties();
		
		// References the comparison may find absent. Remote script, suite execution record and
		// test suite log are set to null on the task that getJaxbResource builds.
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1", "resultURL"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1", "ewi"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testscript"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "remotescript"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "executionworkitem"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "executionresult"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "resource"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "suiteexecutionrecord"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testsuitelog"));
		
		return properties;
	}
	
	/**
	 * Compares the local and remote adapter task resources to ensure that
	 * they are equal.
	 *
	 * @param local The local tasks resource.
	 * @param remote The remote tasks resource.
	 * @param compProperties The properties to compare.
	 */
	@Override
	protected void assertResourceEquals(Adaptertask local, Adaptertask remote, Set<FullTagName> compProperties) throws AssertionFailedError {
		// First compare the variables because we will need to compare them
		// against other resource properties
		try {
			// Every remote variable must either be a known special variable or
			// match a local variable of the same name, and every local variable
			// must be present in the remote.
			Map<String, Variables.Variable> localVariables = new HashMap<String, Variables.Variable>();
			// If two local variables share a name, the later one replaces the earlier, so only the
			// last value is expected in the remote.
			for (Variables.Variable localVariable : local.getVariables().getVariable() ) {
				localVariables.put(localVariable.getName(), localVariable);
			}
			
			// We will need to compare variables against other resource properties
			// so access the associated resources
			Executionworkitem localExecutionworkitem = (Executionworkitem) getResource(local.getExecutionworkitem().getHref());
			Testplan localTestplan = (Testplan) getResource(localExecutionworkitem.getTestplan().getHref());
			Testphase localTestphase = (Testphase) getResource(localExecutionworkitem.getTestphase().getHref());
			Testcase localTestcase = (Testcase) getResource(localExecutionworkitem.getTestcase().getHref());
			Testscript localTestscript = (Testscript) getResource(local.getTestscript().getHref());
			Executionresult localExecutionresult = (Executionresult) getResource(local.getExecutionresult().getHref());
			Configuration localConfiguration = (Configuration) getResource(localExecutionworkitem.getConfiguration().getHref());
			String localProjectAlias = localTestcase.getProjectArea().getAlias();
			// Derives the project URL from the test case identifier by swapping everything from
			// "/testcase/" onward. For example, ".../service/x/testcase/urn:a:7" with alias "P1"
			// becomes ".../service/x/projects/P1".
			Project localProject = (Project) getResource(localTestcase.getIdentifier().replaceAll("/testcase/.*", "/projects/" + localProjectAlias));
			String  localContributorName = resolveContributorName(local.getCreator().getResource());			
			
			// Compare the variables
			for (Variables.Variable remoteVariable : remote.getVariables().getVariable() ) {
				String remoteVariableName = remoteVariable.getName();
				String remoteVariableValue = remoteVariable.getValue();
				
				// Handle the special variables. The values in these variables should match what is in the associated resources
				if ("RQM_TESTCASE_NAME".equals(remoteVariableName)) {
					// The test case name
					Assert.assertEquals(localTestcase.getTitle(), remoteVariableValue);
				} else if ("RQM_CREATEDBY_USER_WEBID".equals(remoteVariableName)) {
					// The web id of the user that requested the execution
					Assert.assertEquals(local.getCreator().getContent(), remoteVariableValue);
				} else if ("RQM_TESTSCRIPT_NAME".equals(remoteVariableName)) {
					// The test script name
					Assert.assertEquals(localTestscript.getTitle(), remoteVariableValue);
				} else if ("RQM_TESTPLAN_NAME".equals(remoteVariableName)) {
					// The test plan name
					Assert.assertEquals(localTestplan.getTitle(), remoteVariableValue);
				} else if ("RQM_TESTPHASE_WEBID".equals(remoteVariableName)) {
					// The web ID of the test phase (hard to verify the value)
					int webId = Integer.parseInt(remoteVariableValue);
					// A value that is not a number throws NumberFormatException here, and the last
					// catch block reports it as an assertion failure. Only a positive web id is
					// accepted.
					Assert.assertTrue(webId > 0);
				} else if ("RQM_TESTCASE_EXECUTIONRECORD_NAME".equals(remoteVariableName)) {
					// The name of the workitem that is doing the execution
					Assert.assertEquals(localExecutionworkitem.getTitle(), remoteVariableValue);
				} else if ("RQM_TESTPHASE_NAME".equals(remoteVariableName)) {
					// The name of the test phase
					Assert.assertEquals(localTestphase.getTitle(), remoteVariableValue);
				} else if ("RQM_TESTCASE_EXECUTIONRECORD_WEBID".equals(remoteVariableName)) {
					// The web ID of the workitem that is doing the execution
					Assert.assertEquals(String.valueOf(localExecutionworkitem.getWebId()), remoteVariableValue);
				} else if ("RQM_PROJECT_NAME".equals(remoteVariableName)) {
					// The name of the project area
					Assert.assertEquals(localProject.getTitle(), remoteVariableValue);
				} else if ("RQM_TESTCASE_RESULT_WEBID".equals(remoteVariableName)) {
					// The web ID of the test result that was requested as part of the execution request
					Assert.assertEquals(String.valueOf(localExecutionresult.getWebId()), remoteVariableValue);
				} else if ("RQM_CREATEDBY_USER_NAME".equals(remoteVariableName)) {
					// The name of the user that requested the exection
					Assert.assertEquals(localContributorName, remoteVariableValue);
				} else if ("RQM_CONFIGURATION_NAME".equals(remoteVariableName)) {
					// The name of the configuration
					Assert.assertEquals(localConfiguration.getName(), remoteVariableValue);
				} else if ("RQM_TESTCASE_RESULT_NAME".equals(remoteVariableName)) {
					// The name of the test result that was used as the basis for this request
					Assert.assertEquals(localExecutionresult.getTitle(), remoteVariableValue);
				} else if ("RQM_PROJECT_ALIAS".equals(remoteVariableName)) {
					// The alias of the project area
					Assert.assertEquals(localProjectAlias, remoteVariableValue);
				} else if ("RQM_TESTPLAN_WEBID".equals(remoteVariableName)) {
					// The web ID of the test plan associated with the test results associated with this
					// automation request
					Assert.assertEquals(String.valueOf(localTestplan.getWebId()), remoteVariableValue);
				} else if ("RQM_TESTCASE_WEBID".equals(remoteVariableName)) {
					// The web ID of the test case associated with the test results associated with this
					// automation request
					Assert.assertEquals(String.valueOf(localTestcase.getWebId()), remoteVariableValue);
				} else if ("RQM_TESTSCRIPT_WEBID".equals(remoteVariableName)) {
					// The web ID of the test script associated with this automation request
					Assert.assertEquals(String.valueOf(localTestscript.getWebId()), remoteVariableValue);
				} else if ("RQM_LABRESOURCE_WEBID".equals(remoteVariableName)) {
					// The web ID of labresource that is to be used by the adapter
					String lrHref = localExecutionresult.getLabresource().getHref();
					// Keeps only the text after the last colon of the href. For example, a href
					// ending in "urn:x:42" gives "42". If the href has no colon, lastIndexOf
					// returns -1 and the whole href is kept.
					String webId = lrHref.substring(lrHref.lastIndexOf(":") + 1);					
					Assert.assertEquals(webId, remoteVariableValue);
				} else if ("RQM_LABRESOURCE_NAME".equals(remoteVariableName)) {
					// The title of labresource that is to be used by the adapter
					GetMethod get = new GetMethod(localExecutionresult.getLabresource().getHref());
					httpclient.executeMethod(get);
					checkStatusCode(get, HttpStatus.SC_OK);
					Labresource machine = (Labresource) unmarshaller.unmarshal(get.getResponseBodyAsStream());
					Assert.assertEquals(machine.getTitle(), remoteVariableValue);
				} else if(localVariables.containsKey(remoteVariableName)) {
					// General variables with unique names must be compared
					Assert.assertEquals(localVariables.get(remoteVariableName).getValue(),
									 remoteVariableValue);
				} else {
					Assert.fail("The remote adapter task resource contains invalid variable '" + 
							remoteVariableName + "'.");
				}
							
				// Remove the variable name because we want to ensure that we are checking
				// all variables
				localVariables.remove(remoteVariableName);
			}

			// Any variables still remaining in the local need to be reported
			if ( !localVariables.isEmpty() ) {
				Assert.fail("The remote adapter task resource does not contain the following variables: "
					+ localVariables.keySet().toString());
			}
		} catch (AssertionFailedError a) {
			// Include XML in error message
			try {
				StringWriter localXml = new StringWriter();
				StringWriter remoteXml = new StringWriter();
				marshaller.marshal(local, localXml);
				marshaller.marshal(remote, remoteXml);
				// Keeps the original message and stack trace, and adds both resources as XML with
				// their URLs normalized so the failure can be read without rerunning the test.
				AssertionFailedError assertionFailedError = new AssertionFailedError(a.getMessage() + 
									" local XML: " + normalizeUrls(localXml.toString()) +
									" remote XML: " + normalizeUrls(remoteXml.toString()));
				assertionFailedError.setStackTrace(a.getStackTrace());
				throw assertionFailedError;
			} catch (JAXBException e) {
				// If either resource cannot be marshalled, the original assertion is rethrown
				// unchanged rather than being hidden by the marshalling error.
				throw a;
			}
		} catch (Exception e) {
			// Convert any other exception to an assertion failure
			StringWriter stackTrace = new StringWriter();
		    e.printStackTrace(new PrintWriter(stackTrace));
			throw new AssertionFailedError("Error comparing local and remote adapter task resources.  Reason: " + 
					stackTrace.toString());
		}

		// Compare the other non-variables properties normally
		if ( compProperties == null ) {
			compProperties = getComparisonProperties();
		}
		// The caller's set is changed in place. Variables were already checked above, so they are
		// taken out here to keep the base comparison from comparing them again as plain element
		// content.
		compProperties.remove(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "variables"));
		super.assertResourceEquals(local, remote, compProperties);
	}
	
	/**
	 * Returns a collection of qualified tag names which represent
	 * xml:any element extensions.
	 *
	 * @return mappings A collection of the xml:any element mapping names
	 * for this resource.
	 */
	@Override
	protected Set<FullTagName> getXmlAnyElements() {
		// These task elements are treated as xml:any extensions rather than fixed properties.
		Set<FullTagName> xmlAnyElements = super.getXmlAnyElements();
		
		xmlAnyElements.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1", "configuration"));
		xmlAnyElements.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1", "testCaseName"));
		
		return xmlAnyElements;
	}	

	/**
	 * Get the resource name associated with this resource.
	 * 
	 * @return name for the resource, for example, 'tasks'
	 */
	protected String getResourceName() {
		return TASKS_RESOURCE_NAME;
	}

	/**
	 * Get a display name to use for the resource type for User Interface messages.
	 * 
	 * @return UI name for the resource, for example, 'Execution Request'
	 */
	protected String getResourceUiName() {
		return "Execution Request";
	}
}
