/*
 * Integration tests for the test suite log REST resource, driven by the generic checks inherited
 * from AbstractJaxbHelperTest. Before each test, setUp builds one TestsuitelogContext per project
 * base URL and registers them with URIContextMgr as first and second. It then calls each context's
 * setup(), which PUTs every resource a log links to and POSTs an adapter task. getJaxbResource
 * then assembles a Testsuitelog whose hrefs point at those resources. The remaining overrides
 * describe the resource to the base class: feature flags, category handling and the XML tags it
 * compares. testLongTimeStamps checks that a log sent without start and end times still
 * round-trips.
 */
package com.ibm.rqm.xml.tests;

import com.ibm.rqm.xml.bind.Adaptertask;
import com.ibm.rqm.xml.bind.Approvals;
import com.ibm.rqm.xml.bind.Category;
import com.ibm.rqm.xml.bind.Channel;
import com.ibm.rqm.xml.bind.Configuration;
import com.ibm.rqm.xml.bind.Executionresult;
import com.ibm.rqm.xml.bind.Executionworkitem;
import com.ibm.rqm.xml.bind.Richtext;
import com.ibm.rqm.xml.bind.State;
import com.ibm.rqm.xml.bind.Suiteexecutionrecord;
import com.ibm.rqm.xml.bind.Testcase;
import com.ibm.rqm.xml.bind.Testphase;
import com.ibm.rqm.xml.bind.Testplan;
import com.ibm.rqm.xml.bind.Testscript;
import com.ibm.rqm.xml.bind.Testsuite;
import com.ibm.rqm.xml.bind.Testsuitelog;
import com.ibm.rqm.xml.bind.jazz.process.TeamArea;
import com.ibm.rqm.xml.bind.testsuitelog.Suiteelements;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.junit.Before;
import org.junit.Test;

public class TestsuitelogJaxbHelperTest extends AbstractJaxbHelperTest<Testsuitelog> {

	/**
	 * Per-project URL context: the constructor derives the resource URLs, setup() creates the
	 * resources behind them on the server, and getJaxbResource() builds a log that links to them,
	 * so setup() must have finished before a built log can be stored.
	 */
	protected class TestsuitelogContext implements IURLContext{
		String JUNIT_TESTPLAN_URL = null;
		String JUNIT_TESTPHASE_URL = null;
		String JUNIT_SUITEEXECUTIONRECORD_URL_CONTEXT = null;
		String JUNIT_EWI_URL_CONTEXT = null;
		String JUNIT_CONFIGURATION_URL_CONTEXT = null;
		String JUNIT_EXECUTIONRESULT_URL_CONTEXT = null;
		/**
		 * The constructor never sets this field; it stays null until the last step of setup()
		 * stores the identifier the server returns for the posted adapter task.
		 */
		String JUNIT_TASKS_URL_CONTEXT = null;
		/**
		 * BASE_URL and baseUrl are both set to the constructor argument; the code below reads them
		 * interchangeably.
		 */
		String BASE_URL = null;
		String JUNIT_CHANNEL_URL = null;
		String baseUrl = null;
		
		protected TestsuitelogContext(String baseUrl){
			BASE_URL = baseUrl;
			
			 // Each URL appends its own getUniqueString() call. The test case, test script and
			 // test suite URLs are not stored here: they are built inline with fixed names, and
			 // setup() and getJaxbResource() must spell them the same way.
			 JUNIT_TESTPLAN_URL = baseUrl + "testplan/junit" + getUniqueString();
			 JUNIT_TESTPHASE_URL = baseUrl + "testphase/junit" + getUniqueString();
			 JUNIT_SUITEEXECUTIONRECORD_URL_CONTEXT = baseUrl + "suiteexecutionrecord/junit" + getUniqueString();
			 JUNIT_EWI_URL_CONTEXT = baseUrl + "executionworkitem/junit" + getUniqueString();
			 // The configuration URL carries two extra path segments before the junit name, unlike
			 // the other resource URLs.
			 JUNIT_CONFIGURATION_URL_CONTEXT = baseUrl + "configuration/providername/providerinstance/junit" + getUniqueString();
			 JUNIT_EXECUTIONRESULT_URL_CONTEXT = baseUrl + "executionresult/junit" + getUniqueString();
			 JUNIT_CHANNEL_URL = baseUrl + "channel/junit" + getUniqueString();
			 
			this.baseUrl = baseUrl;


		}
		
		/**
		 * Builds a fully populated log for the base-class tests; every href refers to a resource
		 * that setup() PUTs or POSTs, except the tasks href, which is whatever setup() stored.
		 */
		@Override  
		public Testsuitelog getJaxbResource() throws Exception { 
			// Create a new Testsuitelog Object
			Testsuitelog testsuitelog = new Testsuitelog();
			
			// Creator property
 	   	    testsuitelog.setCreator(getCreator(ADMINUSER));
 	   	    
 	   	    // Owner property
 		    testsuitelog.setOwner(getOwner(ADMINUSER));

 		    // Start is the current date and end a future date, so the end falls after the start.
 		    testsuitelog.setStarttime(getCurrentDate());
 		    testsuitelog.setEndtime(getFutureDate());
 		    
 		    // Title property
 		    testsuitelog.setTitle("test suite log");
	        
	        State state = new State();
	        state.setContent("com.ibm.rqm.execution.common.state.inprogress");
	        testsuitelog.setState(state);
	        
	        // The point counts agree with each other: 5 attempted equals 5 passed plus 0 failed, 0
	        // blocked and 0 inconclusive, and they match the linked execution result created in
	        // setup().
	        testsuitelog.setWeight(100);
	        
	        testsuitelog.setPointspassed(5);
	        testsuitelog.setPointsattempted(5);
	        testsuitelog.setPointsfailed(0);
	        testsuitelog.setPointsblocked(0);
	        testsuitelog.setPointsinconclusive(0);
	        
	        testsuitelog.setPassVariables(true);
	        testsuitelog.setHaltOnFailure(true);
	        testsuitelog.setSequentialExecution(true);
	        
	        testsuitelog.setCustomAttributes(getCustomAttributes());
	        testsuitelog.setVariables(getExecVariableMap());
	        
	        // Execution result, tasks and channel are list properties, so they are appended to the
	        // live list; the single-valued links below use setters.
	        Testsuitelog.Executionresult executionresult = new Testsuitelog.Executionresult();
	        executionresult.setHref(JUNIT_EXECUTIONRESULT_URL_CONTEXT);
	        testsuitelog.getExecutionresult().add(executionresult);
	        
	        Testsuitelog.Tasks tasks = new Testsuitelog.Tasks();
	        tasks.setHref(JUNIT_TASKS_URL_CONTEXT);
	        testsuitelog.getTasks().add(tasks);
	        
	        Testsuitelog.Suiteexecutionrecord tser = new Testsuitelog.Suiteexecutionrecord();
	        tser.setHref(JUNIT_SUITEEXECUTIONRECORD_URL_CONTEXT);
	        testsuitelog.setSuiteexecutionrecord(tser);
	        
	        Testsuitelog.Testplan testplan = new Testsuitelog.Testplan();
	        testplan.setHref(JUNIT_TESTPLAN_URL);
	        testsuitelog.setTestplan(testplan);
	        
	        Testsuitelog.Testsuite testsuite = new Testsuitelog.Testsuite();
	        // Unsuffixed path, identical to the one setup() PUTs the test suite to.
	        testsuite.setHref(BASE_URL + "testsuite/junit");
	        testsuitelog.setTestsuite(testsuite);
	        
	        Testsuitelog.Testphase testphase = new Testsuitelog.Testphase();
	        testphase.setHref(JUNIT_TESTPHASE_URL);
	        testsuitelog.setTestphase(testphase);
	        
	        // One suite element at index 1 pairs the execution work item with the test script
	        // junit_1, both created in setup().
	        Suiteelements suiteelements = new Suiteelements();
	        Suiteelements.Suiteelement suiteelement = new Suiteelements.Suiteelement();
	        suiteelement.setIndex(1);
	        Suiteelements.Suiteelement.Executionworkitem suiteelement_ewi = new Suiteelements.Suiteelement.Executionworkitem();
	        suiteelement_ewi.setHref(JUNIT_EWI_URL_CONTEXT);
	        suiteelement.setExecutionworkitem(suiteelement_ewi);
	        Suiteelements.Suiteelement.Testscript suiteelement_ts = new Suiteelements.Suiteelement.Testscript();
	        suiteelement_ts.setHref(BASE_URL + "testscript/junit_1");
	        suiteelement.setTestscript(suiteelement_ts);
	        suiteelements.getSuiteelement().add(suiteelement);
	        testsuitelog.setSuiteelements(suiteelements);
	        
	        TeamArea teamArea = new TeamArea();
	        // The team area URL is derived from this context's base URL, so each project's log
	        // points at its own team area.
	        teamArea.setUrl(resolveTeamAreaUrlFromResourceUrl(baseUrl));
	        testsuitelog.setTeamArea(teamArea);

	        Approvals approvals = createApprovalsResourceHelper();
	        testsuitelog.setApprovals(approvals); 
	        
	        // getCategory().add returns the List.add result, so each assert fails the build of the
	        // resource if an entry is not added; exactly two are added, the count
	        // resolveCategories expects.
	        Assert.assertTrue(addCategory(testsuitelog, "junitCategoryTerm1", "junitCategoryValue1"));
	        Assert.assertTrue(addCategory(testsuitelog, "junitCategoryTerm2", "junitCategoryValue2"));
	        
	        Testsuitelog.Channel channel = new Testsuitelog.Channel();
	        channel.setHref(JUNIT_CHANNEL_URL);
	        testsuitelog.getChannel().add(channel);
	        
	        Testsuitelog.Configuration configuration = new Testsuitelog.Configuration();
	        configuration.setHref(JUNIT_CONFIGURATION_URL_CONTEXT);
	        testsuitelog.setConfiguration(configuration);
	        
	        return testsuitelog;
		}

		/**
		 * Creates, in dependency order, every resource the log links to: the test plan before the
		 * test phase that links it, and plan, phase, test case and configuration before the work
		 * item and suite execution record. Each PUT accepts 200 or 201, so a resource that already
		 * exists at the URL is updated rather than failing. Any other status is left to
		 * checkStatusCode.
		 */
		public void setup() throws Exception {
			
			Testcase testcase = new Testcase();
			testcase.setTitle("junit testcase");
			State state = new State();
			state.setContent("com.ibm.rqm.planning.common.new");
			testcase.setState(state);
			// Fixed name under this context's base URL; the execution work item below links to the
			// same path.
			PutMethod put = new PutMethod(BASE_URL + "testcase/junit");
			StringWriter sw = new StringWriter();
			// Each resource is marshalled into a StringWriter and wrapped as a UTF-8
			// application/xml request entity; the same pattern repeats for every resource below.
			marshaller.marshal(testcase, sw);
			StringRequestEntity xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[]{200,201});
			
			Testscript testscript = new Testscript();
			testscript.setTitle("junit testscript");
			state = new State();
			state.setContent("com.ibm.rqm.planning.common.new");
			testscript.setState(state);
			put = new PutMethod(BASE_URL + "testscript/junit_1");
			sw = new StringWriter();
			marshaller.marshal(testscript, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[]{200,201});
			
			Testplan testplan = new Testplan();
			testplan.setTitle("junit testplan");
			state = new State();
			state.setContent("com.ibm.rqm.planning.common.new");
			testplan.setState(state);
			put = new PutMethod(JUNIT_TESTPLAN_URL);
			sw = new StringWriter();
			marshaller.marshal(testplan, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[]{200,201});
			
			Testphase testphase = new Testphase();
			testphase.setTitle("junit testphase");
			Testphase.Testplan tplink = new Testphase.Testplan();
			tplink.setHref(JUNIT_TESTPLAN_URL);
			testphase.setTestplan(tplink);
			put = new PutMethod(JUNIT_TESTPHASE_URL);
			sw = new StringWriter();
			marshaller.marshal(testphase, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[]{200,201});
			
			Configuration configuration = new Configuration();
			configuration.setTitle("junit configuration");
			configuration.setConfiguration("{\"Assets\":{\"AssetInstance\":{\"AssetType\":{\"type\":\"Machine\",\"name\":\"Machine\",\"Attributes\":\"\"}}}}");
			Richtext richtext = new Richtext();
			richtext.getContent().add("configuration");
			configuration.setDescription(richtext);
			
			// Empties this list before marshalling, so no entries of that element are sent. This
			// PUT uses the getPutMethod helper rather than constructing the method directly.
			configuration.getComIbmRationalTestLmConfigLrdid().clear();
			put = getPutMethod(JUNIT_CONFIGURATION_URL_CONTEXT);
			sw = new StringWriter();
			marshaller.marshal(configuration, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[]{200,201});
			
			// The work item links the plan, test case, phase and configuration created above, so
			// it must come after them.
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
			ewi_config.setHref(JUNIT_CONFIGURATION_URL_CONTEXT);
			ewi.setConfiguration(ewi_config);
			
			put = new PutMethod(JUNIT_EWI_URL_CONTEXT);
			sw = new StringWriter();
			marshaller.marshal(ewi, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[]{200,201});
			
			Testsuite testsuite = new Testsuite();
			testsuite.setTitle("junit testsuite");
			put = new PutMethod(BASE_URL + "testsuite/junit");
			sw = new StringWriter();
			marshaller.marshal(testsuite, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[]{200,201});
			
			// The suite execution record links the test suite PUT just before it, as well as the
			// plan, phase and configuration.
			Suiteexecutionrecord tser = new Suiteexecutionrecord();
			tser.setTitle("junit tser");
			Suiteexecutionrecord.Testplan tser_tp = new Suiteexecutionrecord.Testplan();
			tser_tp.setHref(JUNIT_TESTPLAN_URL);
			tser.setTestplan(tser_tp);
			Suiteexecutionrecord.Testsuite tser_ts = new Suiteexecutionrecord.Testsuite();
			tser_ts.setHref(BASE_URL + "testsuite/junit");
			tser.setTestsuite(tser_ts);
			Suiteexecutionrecord.Testphase tser_phase = new Suiteexecutionrecord.Testphase();
			tser_phase.setHref(JUNIT_TESTPHASE_URL);
			tser.setTestphase(tser_phase);
			Suiteexecutionrecord.Configuration tser_config = new Suiteexecutionrecord.Configuration();
			tser_config.setHref(JUNIT_CONFIGURATION_URL_CONTEXT);
			tser.setConfiguration(tser_config);
			
			put = new PutMethod(JUNIT_SUITEEXECUTIONRECORD_URL_CONTEXT);
			sw = new StringWriter();
			marshaller.marshal(tser, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[]{200,201});
			
			// Passed result with 5 of 5 points, linked to the work item above; the log's
			// executionresult href points here.
			Executionresult executionresult = new Executionresult();
			executionresult.setTitle("junit executionresult");
			state = new State();
			state.setContent("com.ibm.rqm.execution.common.state.passed");
			executionresult.setState(state);
			executionresult.setPointspassed(5);
			executionresult.setPointsattempted(5);
			executionresult.setWeight(100);
			executionresult.setStarttime(getCurrentDate());
			executionresult.setEndtime(getFutureDate());
			Executionresult.Executionworkitem er_ewi = new Executionresult.Executionworkitem();
			er_ewi.setHref(JUNIT_EWI_URL_CONTEXT);
			executionresult.setExecutionworkitem(er_ewi);
			
			put = new PutMethod(JUNIT_EXECUTIONRESULT_URL_CONTEXT);
			sw = new StringWriter();
			marshaller.marshal(executionresult, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[]{200,201});
			
			Channel channel = new Channel();
			channel.setTitle("junit channel" + getUniqueString());
			put = new PutMethod(JUNIT_CHANNEL_URL);
			sw = new StringWriter();
			marshaller.marshal(channel, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[]{200,201});
			
			// The adapter task ties together the work item, test script, suite execution record
			// and execution result created above, so it is built last.
			State inProgressState = new State();
	        inProgressState.setContent("com.ibm.rqm.execution.common.state.inprogress");

	        Adaptertask.Executionworkitem tasksExecutionworkitem = new Adaptertask.Executionworkitem();
	        tasksExecutionworkitem.setHref(JUNIT_EWI_URL_CONTEXT);
	        Adaptertask.Testscript tasksTestscript = new Adaptertask.Testscript();
	        tasksTestscript.setHref(BASE_URL + "testscript/junit_1");
	        Adaptertask.Suiteexecutionrecord tasksSuiteexecutionrecord = new Adaptertask.Suiteexecutionrecord();
	        tasksSuiteexecutionrecord.setHref(JUNIT_SUITEEXECUTIONRECORD_URL_CONTEXT);
	        Adaptertask.Executionresult tasksExecutionresult = new Adaptertask.Executionresult();
	        tasksExecutionresult.setHref(JUNIT_EXECUTIONRESULT_URL_CONTEXT);

	        Adaptertask adapterTask = new Adaptertask();
	        adapterTask.setCreator(getCreator(ADMINUSER));
	        adapterTask.setOwner(getOwner(ADMINUSER));
	        
	        adapterTask.setTitle("junit tasks");
	        adapterTask.setState(inProgressState);
	        adapterTask.setType("EXECUTE");
	        adapterTask.setProgress(20);
	        adapterTask.setTaken(true);
	        adapterTask.setVariables(getExecVariableMap());
	        adapterTask.setManagedbyadapter(false);
	        adapterTask.setExecutionworkitem(tasksExecutionworkitem);
	        adapterTask.setTestscript(tasksTestscript);
	        adapterTask.setSuiteexecutionrecord(tasksSuiteexecutionrecord);
	        adapterTask.setExecutionresult(tasksExecutionresult);
	        
	        // POST to the tasks collection instead of a PUT: the server chooses the task's
	        // location, which is read back below.
	        PostMethod postMethod = new PostMethod(baseUrl + TasksJaxbHelperTest.TASKS_RESOURCE_NAME);
	        sw = new StringWriter();
	        marshaller.marshal(adapterTask, sw);
	        xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
	        postMethod.setRequestEntity(xml);
	        
	        int responseCode = httpclient.executeMethod(postMethod);
	        
	        // 201 means created and 303 means redirect; the branch below handles both.
	        checkStatusCode(postMethod, new int[]{201, 303});
	        
	        GetMethod getMethod;
	        // On 303 the Content-Location header is used as the full URL to GET. On 201 its value
	        // is passed with the collection URL to getGetMethod. Both branches read that header,
	        // and if it is absent getResponseHeader returns null and getValue throws.
	        if (responseCode == 303) {
	            getMethod = new GetMethod(postMethod.getResponseHeader("Content-Location").getValue());
	        } else {
	            getMethod = getGetMethod(baseUrl + TasksJaxbHelperTest.TASKS_RESOURCE_NAME, 
	                    postMethod.getResponseHeader("Content-Location").getValue());
	        }

	        httpclient.executeMethod(getMethod);

	        checkStatusCode(getMethod);
	        
	        // The stored task is read back so that its server-assigned identifier, not a URL built
	        // here, becomes the tasks href used by getJaxbResource().
	        adapterTask = (Adaptertask) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
	        
	        JUNIT_TASKS_URL_CONTEXT = adapterTask.getIdentifier();
			
		}
		
	}
   
	/**
	 * Resource segment returned by getResourceName(); getResourceUrl in testLongTimeStamps builds
	 * from it.
	 */
	private static String resourceName = "testsuitelog";
      
    @Override
    @Before
    public void setUp() throws Exception {

    	// Runs first, before baseUrlProj1 and baseUrlProj2 are read to build the two contexts.
    	super.setUp();
    	
    	TestsuitelogContext proj1Parms = new TestsuitelogContext(baseUrlProj1);
		TestsuitelogContext proj2Parms = new TestsuitelogContext(baseUrlProj2);
    	
		// Both contexts are registered before either setup() runs; the second project's resources
		// are created only after the first project's have all succeeded.
		URIContextMgr mgr = URIContextMgr.getInstance();
		
		mgr.registerFirst(proj1Parms);
		mgr.registerSecond(proj2Parms);
		
		proj1Parms.setup();
		proj2Parms.setup();
    }


    /**
     * Each supports* override returns true, telling the base class that this resource offers that
     * feature.
     */
    @Override
    boolean supportsLockAndUnlock() {
        return true;
    }

    @Override
    protected String getResourceName() {
        return resourceName;
    }

    @Override
    protected String getResourceUiName() {
        return "Test Suite Result";
    }

	@Override
	boolean supportsXmlAnyElement() {
		return true;
	}


	@Override
	boolean supportsCategories() {
		return true;
	}
	
	@Override
	boolean supportsArchivedHistory() {
		return true;
	}
	
	@Override
	boolean supportsResourceHistory() {
		return true;
	}
	
	/**
	 * Same scope string that resolveCategories passes literally, so the two must change together.
	 */
	@Override
	protected String getCategoryTypeScope() {
		return "ExecutionResultGroup";
	}  
    
	
	/**
	 * Adds a term/value pair to the live category list and returns the list's add result, which
	 * getJaxbResource asserts.
	 */
	@Override
	protected boolean addCategory(Testsuitelog resource, String term, String value) throws Exception {
		Testsuitelog.Category category = new Testsuitelog.Category();
    	category.setTerm(term);
    	category.setValue(value);
    	return resource.getCategory().add(category);
	}

	
	/**
	 * Resolves each category on the resource under the ExecutionResultGroup scope, then asserts
	 * there are exactly two. A resource carrying any other number of categories, such as after
	 * clearAllCategories, fails that assertion.
	 */
	@Override
	protected List<Category> resolveCategories(Testsuitelog resource) throws Exception {
		List<Category> categories = new ArrayList<Category>();
    	for (Testsuitelog.Category category : resource.getCategory()) {
    		categories.add(resolveCategory(category.getTerm(), "ExecutionResultGroup", category.getValue()));
    	}
		Assert.assertEquals(2, categories.size());
		return categories;
	}


	@Override
	protected void clearAllCategories(Testsuitelog resource) throws Exception {
		// Clears the live list, so the resource afterwards serializes with no category elements.
		resource.getCategory().clear();
	}


	/**
	 * Term and value each get a separate getUniqueString() suffix, e.g. junitCategoryTerm1 becomes
	 * junitCategoryTerm1 followed by one suffix and its value gets another.
	 */
	@Override
	protected void makeAllCategoriesUnique(Testsuitelog resource) throws Exception {
		for (Testsuitelog.Category category : resource.getCategory()) {
			category.setTerm(category.getTerm() + getUniqueString());
			category.setValue(category.getValue() + getUniqueString());
    	}
	}

    /**
     * Extends the base class's set with the tags this resource is expected to store and return;
     * adding a tag the base already holds leaves the set unchanged.
     */
    @Override
    protected Set<FullTagName> getSupportedProperties() {
		Set<FullTagName> properties = super.getSupportedProperties();
		properties.add(new FullTagName("http://purl.org/dc/elements/1.1/", "title"));
		properties.add(new FullTagName("http://purl.org/dc/elements/1.1/", "creator"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/v0.1/", "state"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/v0.1/", "owner"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "variables"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "sequentialExecution"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "passVariables"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "haltOnFailure"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "executionresult"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "tasks"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "suiteexecutionrecord"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testsuite"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testplan"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testphase"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "approvals"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "category"));
		// Boolean.parseBoolean yields true only for the text true in any letter case, and false
		// for null or anything else. So endtime is listed unless ISPRODUCTION reads as true, while
		// starttime is always listed.
		if (!Boolean.parseBoolean(ISPRODUCTION)) {
			properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/tsl/v0.1/", "endtime"));
		}
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/tsl/v0.1/", "weight"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/tsl/v0.1/", "pointspassed"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/tsl/v0.1/", "pointsfailed"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/tsl/v0.1/", "pointsattempted"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/tsl/v0.1/", "pointsblocked"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/tsl/v0.1/", "pointsinconclusive"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/tsl/v0.1/", "starttime"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/tsl/v0.1/", "suiteelements"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "customAttributes"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "channel"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "configuration"));
	
		return properties;
	}
    
    /**
     * Adds the five reference tags testplan, testphase, executionresult, tasks and configuration
     * to the base class's set of optional references.
     */
    @Override
	protected Set<FullTagName> getOptionalReferenceProperties() {
		Set<FullTagName> properties = super.getOptionalReferenceProperties();
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testplan"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testphase"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "executionresult"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "tasks"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "configuration"));
		return properties;
	}


	/*******************************************************
	 * Regression Tests
	 *******************************************************/
    @Test
	public void testLongTimeStamps() throws Exception {
		// Runs only if the resource supports PUT or FAIL_IF_NOT_IMPLEMENTED is set; otherwise the
		// test passes without doing anything.
		if (supportsPut() || FAIL_IF_NOT_IMPLEMENTED) {
			Testsuitelog testsuitelog = getFirstJaxbResource();
			// Both time fields are sent as null; the PUT to a freshly generated id must then
			// answer 201 Created, and the GET must answer 200.
			testsuitelog.setStarttime(null);
			testsuitelog.setEndtime(null);
			String resourceId = generateId();
			PutMethod put = getPutMethod(getResourceUrl(baseUrlProj1), resourceId);
			put.setRequestEntity(createRequestEntity(testsuitelog));
			httpclient.executeMethod(put);
			checkStatusCode(put, 201);
			GetMethod get = getGetMethod(getResourceUrl(baseUrlProj1), resourceId);
			httpclient.executeMethod(get);
			checkStatusCode(get, 200);
			// Compares all supported properties except the special ones and the two time tags,
			// since those were sent as null and are not part of the round-trip check.
			Set<FullTagName> comparisonProperties = getSupportedProperties();
			comparisonProperties.removeAll(getSpecialProperties());
			comparisonProperties.remove(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/tsl/v0.1/","starttime"));
			comparisonProperties.remove(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/tsl/v0.1/","endtime"));
			assertResourceEquals(testsuitelog, (Testsuitelog) unmarshaller.unmarshal(get.getResponseBodyAsStream()), comparisonProperties);
		}
	}

	/**
	 * Reports field support to the base class, like the other supports* flags above.
	 */
	@Override
	 boolean supportsFields() {
			return true;
	}
}
