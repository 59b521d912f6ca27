/*
 * Integration test for execution work item resources, run over HTTP on top of a generic base test
 * typed on Executionworkitem. The inner context class derives per-project resource URLs from a
 * base URL. Its setup PUTs the test case, plan, script and phase that a work item will point to,
 * and getJaxbResource then builds the JAXB work item that links to them. setUp builds one context
 * per project, registers both with the shared context manager and only then runs their setup. The
 * overrides tell the base test which properties, category scope and names apply. Two extra tests
 * check how the server keeps result links and a runsOnDeployment link added through RDF.
 */
package com.ibm.rqm.xml.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ReifiedStatement;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.rqm.xml.bind.Category;
import com.ibm.rqm.xml.bind.Configuration;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.Executionresult;
import com.ibm.rqm.xml.bind.Executionworkitem;
import com.ibm.rqm.xml.bind.State;
import com.ibm.rqm.xml.bind.Testcase;
import com.ibm.rqm.xml.bind.Testphase;
import com.ibm.rqm.xml.bind.Testplan;
import com.ibm.rqm.xml.bind.Testscript;
import com.ibm.rqm.xml.bind.executionworkitem.Priority;
import com.ibm.rqm.xml.bind.jazz.process.TeamArea;

import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import junit.framework.AssertionFailedError;

import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.junit.Before;
import org.junit.Test;

/**
 * Every override below reports to the base test what the execution work item resource looks like;
 * the two test methods add checks that apply only to this type.
 */
public class ExecutionworkitemJaxbHelperTest extends AbstractJaxbHelperTest<Executionworkitem> {
	/**
	 * One instance exists per project base URL. The URL fields are fixed at construction, and
	 * setup must run before any work item built by getJaxbResource is PUT, because that work item
	 * links to the resources setup creates.
	 */
	protected class URLEWIContext implements IURLContext
	{
		String EWI_TESTSCRIPT_URL = null;
		String EWI_TESTPLAN_URL = null;
		String EWI_TESTCASE_URL = null;
		String EWI_REQUIREMENT_URL = null;
		String EWI_TESTPHASE_URL = null;		
		String EWI_CONFIGURATION_URL = null;
		
		/**
		 * Kept so getJaxbResource can derive the team area URL from the same base URL the other
		 * links use.
		 */
		String baseUrl = null;
		
		protected URLEWIContext(String baseUrl) {
			// Each of the five linked URLs gets its own getUniqueString suffix; with base
			// "…/proj/", the first becomes "…/proj/testscript/ewi" followed by the suffix. The
			// configuration URL gets no suffix here, because getConfiguration appends one on every
			// call.
			EWI_TESTSCRIPT_URL = baseUrl + "testscript/ewi" + getUniqueString();
			EWI_TESTPLAN_URL = baseUrl + "testplan/ewi" + getUniqueString();
			EWI_TESTCASE_URL = baseUrl + "testcase/ewi" + getUniqueString();
			EWI_REQUIREMENT_URL = baseUrl + "requirement/ewi" + getUniqueString();
			EWI_TESTPHASE_URL = baseUrl + "testphase/ewi" + getUniqueString();
			EWI_CONFIGURATION_URL = baseUrl + "configuration/providername/providerinstance/ewi";
			this.baseUrl = baseUrl;
		}
		
		/**
		 * Builds a new work item on each call, but the call is not side-effect free:
		 * getConfiguration PUTs a fresh configuration to the server, so each call needs a working
		 * client and a reachable server.
		 */
		public Executionworkitem getJaxbResource() throws Exception{
			Executionworkitem ewi = new Executionworkitem();
			
			ewi.setCreator(getCreator(ADMINUSER));
			ewi.setDescription("test ewi");
			ewi.setFrequency("Weekly");
			ewi.setOwner(getOwner(ADMINUSER));
			Priority priority = new Priority();
			// The expected priority content; assertPriority checks the server returns exactly this
			// string.
			priority.setContent("literal.priority.130");
			ewi.setPriority(priority);
			ewi.setRegression(false);
			ewi.setTags("1,2,3");
			ewi.setTitle("test ewi");
			ewi.setWeight(1);
			
			Executionworkitem.Testcase testcase = new Executionworkitem.Testcase();
			testcase.setHref(EWI_TESTCASE_URL);
			ewi.setTestcase(testcase);
			
			Executionworkitem.Testplan testplan = new Executionworkitem.Testplan();
			testplan.setHref(EWI_TESTPLAN_URL);
			ewi.setTestplan(testplan);	
			
			Executionworkitem.Testscript testscript = new Executionworkitem.Testscript();
			testscript.setHref(EWI_TESTSCRIPT_URL);
			ewi.setTestscript(testscript);
			
			Executionworkitem.Testphase testphase = new Executionworkitem.Testphase();
			testphase.setHref(EWI_TESTPHASE_URL);
			ewi.setTestphase(testphase);
			
			ewi.setConfiguration(getConfiguration());
			
			ewi.setCustomAttributes(getCustomAttributes());
			
			// addCategory returns the list's add result, so a false here means the category list
			// refused the entry. resolveCategories later expects exactly these two categories.
			assertTrue(addCategory(ewi, "junitCategoryTerm1", "junitCategoryValue1"));
			assertTrue(addCategory(ewi, "junitCategoryTerm2", "junitCategoryValue2"));
			
			TeamArea teamArea = new TeamArea();
			// The team area is resolved from the context's base URL, so each project's work item
			// points at that project's team area.
			teamArea.setUrl(resolveTeamAreaUrlFromResourceUrl(baseUrl));
			ewi.setTeamArea(teamArea);
			
			return ewi;
		}
		/**
		 * Four PUTs, each checked against status 200 or 201. The phase goes last because its
		 * testplan link carries EWI_TESTPLAN_URL, which the plan PUT just above has already
		 * stored.
		 */
		public void setup() throws Exception {
			Testcase testcase = new Testcase();
			testcase.setTitle("junit testcase");
			State state = new State();
			// Test case, plan and script are all stored in this same initial state; the phase
			// carries no state.
			state.setContent("com.ibm.rqm.planning.common.new");
			testcase.setState(state);
			
			PutMethod put = new PutMethod(EWI_TESTCASE_URL);
			StringWriter sw = new StringWriter();
			// The shared marshaller turns each bound object into the XML body, sent as UTF-8
			// application/xml.
			marshaller.marshal(testcase, sw);
			StringRequestEntity xml = new StringRequestEntity(sw.toString(),"application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put,200, 201);

			Testplan testplan = new Testplan();
			testplan.setTitle("junit testplan");
			state = new State();
			state.setContent("com.ibm.rqm.planning.common.new");
			testplan.setState(state);
			
			put = new PutMethod(EWI_TESTPLAN_URL);
			sw = new StringWriter();
			marshaller.marshal(testplan, sw);
			xml = new StringRequestEntity(sw.toString(),"application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put,200, 201);
			
			Testscript testscript = new Testscript();
			testscript.setTitle("junit testscript");
			state = new State();
			state.setContent("com.ibm.rqm.planning.common.new");
			testscript.setState(state);
			
			put = new PutMethod(EWI_TESTSCRIPT_URL);
			sw = new StringWriter();
			marshaller.marshal(testscript, sw);
			xml = new StringRequestEntity(sw.toString(),"application/xml","UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put,200, 201);
			
			Testphase testphase = new Testphase();
			testphase.setTitle("junit testphase");
			Testphase.Testplan tplink = new Testphase.Testplan();
			tplink.setHref(EWI_TESTPLAN_URL);
			testphase.setTestplan(tplink);
			
			put = new PutMethod(EWI_TESTPHASE_URL);
			sw = new StringWriter();
			marshaller.marshal(testphase, sw);
			xml = new StringRequestEntity(sw.toString(),"application/xml","UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put,200, 201);
		}
		/**
		 * Each call appends a new suffix, so two calls create two separate configurations. When
		 * isServerRenamed is set, the URL is passed through rename before the PUT, and the
		 * returned href is that same renamed URL, so the link matches what was stored.
		 */
		private Executionworkitem.Configuration getConfiguration()
				throws Exception {
			Configuration auxconf = new Configuration();
			auxconf.setTitle("junit configuration");
			String unique_ewi_configuration_url = EWI_CONFIGURATION_URL + getUniqueString();
			if (isServerRenamed)
			{
				unique_ewi_configuration_url = rename(unique_ewi_configuration_url);
			}
			PutMethod put = new PutMethod(unique_ewi_configuration_url);
			StringWriter sw = new StringWriter();
			marshaller.marshal(auxconf, sw);
			StringRequestEntity xml = new StringRequestEntity(sw.toString(),"application/xml","UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put,200, 201);
			
			Executionworkitem.Configuration configuration = new Executionworkitem.Configuration();
			configuration.setHref(unique_ewi_configuration_url);
			return configuration;
		}
	}
	

	/**
	 * The base setUp runs first. Both contexts are registered as first and second with the shared
	 * manager, and then each one's setup PUTs its referenced resources into its own project.
	 */
	@Before
	public void setUp () throws Exception {
		super.setUp();
		
		URLEWIContext proj1Parms = new URLEWIContext(baseUrlProj1);
		URLEWIContext proj2Parms = new URLEWIContext(baseUrlProj2);
		URIContextMgr mgr = URIContextMgr.getInstance();
		mgr.registerFirst(proj1Parms);
		mgr.registerSecond(proj2Parms);
		proj1Parms.setup();
		proj2Parms.setup();		
	}
	
	/**
	 * Capability flags read by the base test; all four return true for this resource type.
	 */
	boolean supportsCategories(){
		return true;
	}
	
	boolean supportsArchivedHistory(){
		return true;
	}

	boolean supportsResourceHistory(){
		return true;
	}

	boolean supportsOslc(){
		return true;
	}
	
	/**
	 * The same scope literal is repeated in resolveCategories, so the two must be changed
	 * together.
	 */
	protected String getCategoryTypeScope(){
		return "TestcaseExecutionRecord";
	}
	
	/**
	 * Adds a term/value pair to the resource's own category list and returns what the list's add
	 * reports, which getJaxbResource asserts to be true.
	 */
	@Override
	protected boolean addCategory(Executionworkitem resource, String term, String value) throws Exception{
		Executionworkitem.Category category = new Executionworkitem.Category();
		category.setTerm(term);
		category.setValue(value);
		return resource.getCategory().add(category);
	}
	
	/**
	 * Resolves each category against the "TestcaseExecutionRecord" scope. It then asserts the
	 * count is 2, matching the two categories getJaxbResource adds. A resource carrying one or
	 * three categories fails here instead of being returned.
	 */
	@Override
	protected List<Category> resolveCategories(Executionworkitem resource) throws Exception{
		List<Category> categories = new ArrayList<Category>();
		for(Executionworkitem.Category category : resource.getCategory())
		{
			categories.add(resolveCategory(category.getTerm(), "TestcaseExecutionRecord", category.getValue()));
		}
		assertEquals(2, categories.size());
		return categories;
	}
	
	@Override
	protected void clearAllCategories(Executionworkitem resource) throws Exception{
		resource.getCategory().clear();
	}
	
	/**
	 * Term and value each get a separate getUniqueString call. For example, "junitCategoryTerm1"
	 * gains one suffix and "junitCategoryValue1" gains another.
	 */
	@Override
	protected void makeAllCategoriesUnique(Executionworkitem resource) throws Exception{
		for(Executionworkitem.Category category : resource.getCategory())
		{
			category.setTerm(category.getTerm()+getUniqueString());
			category.setValue(category.getValue()+getUniqueString());
		}
	}
	
	/**
	 * The creator is checked against the admin user's expected creator, not against the local
	 * object, on both content and resource. It is then removed from the property set so the base
	 * comparison skips it. A set passed in by the caller is modified in place and loses its
	 * creator entry.
	 */
	@Override
	protected void assertResourceEquals(Executionworkitem local, Executionworkitem remote, Set<FullTagName> compProperties) throws AssertionFailedError {
		Creator expectedCreator = getCreator(ADMINUSER);
		Creator actualCreator = remote.getCreator();
		assertEquals(expectedCreator.getContent(), actualCreator.getContent());
		assertEquals(expectedCreator.getResource(), actualCreator.getResource());
		if (compProperties == null)
		{
			compProperties = getComparisonProperties();
		}
		compProperties.remove(new FullTagName("http://purl.org/dc/elements/1.1/", "creator"));
		super.assertResourceEquals(local, remote, compProperties);
	}

	/**
	 * Starts from the base set and adds the tags this resource type carries, grouped by namespace.
	 * Creator is listed as supported, but assertResourceEquals takes it out before the generic
	 * comparison.
	 */
	@Override
	protected Set<FullTagName> getSupportedProperties() {
		Set<FullTagName> properties = super.getSupportedProperties();
		properties.add(new FullTagName("http://galbenia.net/xmlns/prod/jazz/process/0.6/","team-area"));
		properties.add(new FullTagName("http://purl.org/dc/elements/1.1/", "title"));
		properties.add(new FullTagName("http://purl.org/dc/elements/1.1/", "description"));
		properties.add(new FullTagName("http://purl.org/dc/elements/1.1/", "creator"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/v0.1/", "owner"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/executionworkitem/v0.1", "frequency"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/executionworkitem/v0.1", "regression"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/executionworkitem/v0.1", "priority"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/executionworkitem/v0.1", "weight"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/executionworkitem/v0.1", "tags"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testcase"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testscript"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testphase"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "configuration"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "customAttributes"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "runsOnDeployment"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "category"));
		return properties;
	}
	
	/**
	 * Adds reference tags to the base set. Testplan and remotescript appear here but not in
	 * getSupportedProperties, and testcase appears only there.
	 */
	@Override
	protected Set<FullTagName> getOptionalReferenceProperties()
	{
		Set<FullTagName> properties = super.getOptionalReferenceProperties();
		properties.add(new FullTagName("http://galbenia.net/xmlns/prod/jazz/process/0.6/","team-area"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testplan"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testscript"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "remotescript"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testphase"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "configuration"));
		return properties;
	}
	
	/**
	 * Returns the static "executionworkitem", which the feed filter query in
	 * testRunsOnDeploymentLink also uses as the element name.
	 */
	protected String getResourceName() {
		return resourceName;
	}
	
	protected String getResourceUiName() {
		return "Test Case Execution Record";
	}
	
	protected String getOslcResourceName() {
		return "com.ibm.rqm.execution.TestcaseExecutionRecord";
	}
	
	/**
	 * Requires the returned priority to keep the content set in getJaxbResource and to carry a
	 * resource reference as well, even though the local priority sets none.
	 */
	@Override
	protected void assertPriority(Executionworkitem resource) {
		assertNotNull(resource.getPriority());
		assertNotNull(resource.getPriority().getContent());
		assertEquals(resource.getPriority().getContent(), "literal.priority.130");
		assertNotNull(resource.getPriority().getResource());
	}
	
	/**
	 * Runs three rounds, each creating a new execution result in project 1 and then reading the
	 * work item that result links to. Trace: after the first round, current = first and there is
	 * no last passed or failed. After the second (passed), last passed = current = second. After
	 * the third (failed), last failed = current = third and last passed stays second. The result
	 * count grows 1, 2, 3.
	 */
	@Test
	public void testReferencedExecutionResults() throws Exception {
		if(!supportsPut() && !FAIL_IF_NOT_IMPLEMENTED){
			return;
		}
		
		ExecutionresultJaxbHelperTest executionResultJaxbHelperTest = new ExecutionresultJaxbHelperTest();
		// An inner-class context needs an outer instance, hence the separate helper test object.
		// Its setup creates the resources that the execution result refers to.
		ExecutionresultJaxbHelperTest.URLERContext executionResultContext = executionResultJaxbHelperTest.new URLERContext(baseUrlProj1);
		executionResultContext.setup();
		Executionresult localExecutionResult = executionResultContext.getJaxbResource();
		
		String executionResultId = generateId();
		PutMethod putMethod = getPutMethod(baseUrlProj1 + executionResultJaxbHelperTest.getHandlerPath(), executionResultId);
		putMethod.setRequestEntity(createRequestEntity(localExecutionResult));
		
		int responseCode = httpclient.executeMethod(putMethod);
		checkStatusCode(putMethod,201,303);

		GetMethod getMethod;
		// A 303 means the server placed the result elsewhere, so the Content-Location header is
		// followed; a 201 means it is read back by the generated id.
		if(responseCode == 303){
			getMethod = new GetMethod(putMethod.getResponseHeader("Content-Location").getValue());
		}else{
			getMethod = getGetMethod(baseUrlProj1 + executionResultJaxbHelperTest.getHandlerPath(), executionResultId);
		}
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod,200);
		List<String> remoteExecutionResultUrls = new ArrayList<String>();
		Executionresult remoteExecutionResultFirst = (Executionresult) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
		remoteExecutionResultUrls.add(remoteExecutionResultFirst.getIdentifier());
		
		// The same GET is repeated with oslclinks=true. Its identifier goes into a second list
		// that the final block compares against the work item's OSLC view.
		appendQueryString(getMethod, "oslclinks=true");
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod,200);
		List<String> remoteExecutionResultOslcUrls = new ArrayList<String>();
		Executionresult remoteExecutionResultFirstOslc = (Executionresult) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
		remoteExecutionResultOslcUrls.add(remoteExecutionResultFirstOslc.getIdentifier());

		
		
		// The work item is reached through the result's own link. All three results come from the
		// same local object, so each round lands on the same work item and its result count grows.
		getMethod = new GetMethod(remoteExecutionResultFirst.getExecutionworkitem().getHref());
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod,200);
		Executionworkitem remoteExecutionWorkItem = (Executionworkitem)unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
		assertNull(remoteExecutionWorkItem.getLastpassedexecutionresult());
		assertNull(remoteExecutionWorkItem.getLastfailedexecutionresult());
		assertEquals(remoteExecutionResultFirst.getIdentifier(), remoteExecutionWorkItem.getCurrentexecutionresult().getHref());
		List<Executionworkitem.Executionresult> executionResults = remoteExecutionWorkItem.getExecutionresult();
		assertEquals(1, executionResults.size());
		assertEquals(remoteExecutionResultFirst.getIdentifier(), executionResults.get(0).getHref());
		
		
		// Passed round: weight 100, 100 points attempted and 100 passed, every other bucket 0,
		// state passed.
		localExecutionResult.setWeight(100);
		localExecutionResult.setPointsattempted(localExecutionResult.getWeight());
		localExecutionResult.setPointspassed(localExecutionResult.getWeight());
		localExecutionResult.setPointsblocked(0);
		localExecutionResult.setPointsfailed(0);
		localExecutionResult.setPointspermfailed(0);
		localExecutionResult.setPointsinconclusive(0);
		localExecutionResult.setPointsdeferred(0);
		State state = new State();
		state.setContent("com.ibm.rqm.execution.common.state.passed");
		localExecutionResult.setState(state);
		
		// A new id makes this a second result rather than an overwrite of the first.
		executionResultId = generateId();
		putMethod = getPutMethod(baseUrlProj1 + executionResultJaxbHelperTest.getHandlerPath(), executionResultId);
		putMethod.setRequestEntity(createRequestEntity(localExecutionResult));
		
		responseCode = httpclient.executeMethod(putMethod);
		checkStatusCode(putMethod,201,303);
		
		if(responseCode == 303){
			getMethod = new GetMethod(putMethod.getResponseHeader("Content-Location").getValue());
		}else{
			getMethod = getGetMethod(baseUrlProj1 + executionResultJaxbHelperTest.getHandlerPath(), executionResultId);
		}
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod,200);
		Executionresult remoteExecutionResultSecond = (Executionresult) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
		remoteExecutionResultUrls.add(remoteExecutionResultSecond.getIdentifier());
		
		appendQueryString(getMethod, "oslclinks=true");
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod,200);
		Executionresult remoteExecutionResultSecondOslc = (Executionresult) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
		remoteExecutionResultOslcUrls.add(remoteExecutionResultSecondOslc.getIdentifier());

		getMethod = new GetMethod(remoteExecutionResultSecond.getExecutionworkitem().getHref());
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod,200);
		remoteExecutionWorkItem = (Executionworkitem)unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
		assertEquals(remoteExecutionResultSecond.getIdentifier(), remoteExecutionWorkItem.getLastpassedexecutionresult().getHref());
		assertNull(remoteExecutionWorkItem.getLastfailedexecutionresult());
		assertEquals(remoteExecutionResultSecond.getIdentifier(), remoteExecutionWorkItem.getCurrentexecutionresult().getHref());
		executionResults = remoteExecutionWorkItem.getExecutionresult();
		assertEquals(2, executionResults.size());
		List<String> executionResultUrls = new ArrayList<String>();
		for (Executionworkitem.Executionresult executionresult : executionResults) {
			executionResultUrls.add(executionresult.getHref());
		}
		// The work item's result hrefs must match the collected identifiers as a set; their order
		// is not checked.
		assertEqualUnorderedLists(remoteExecutionResultUrls, executionResultUrls);			
		
		
		// Failed round: 100 attempted and 100 failed. Passed points are reset to 0 because the
		// same local object still holds the 100 passed points from the previous round.
		localExecutionResult.setWeight(100);
		localExecutionResult.setPointsattempted(localExecutionResult.getWeight());
		localExecutionResult.setPointsfailed(localExecutionResult.getWeight());
		localExecutionResult.setPointsblocked(0);
		localExecutionResult.setPointspassed(0);
		localExecutionResult.setPointspermfailed(0);
		localExecutionResult.setPointsinconclusive(0);
		localExecutionResult.setPointsdeferred(0);
		state = new State();
		state.setContent("com.ibm.rqm.execution.common.state.failed");
		localExecutionResult.setState(state);
		
		executionResultId = generateId();
		putMethod = getPutMethod(baseUrlProj1 + executionResultJaxbHelperTest.getHandlerPath(), executionResultId);
		putMethod.setRequestEntity(createRequestEntity(localExecutionResult));
		
		responseCode = httpclient.executeMethod(putMethod);
		checkStatusCode(putMethod,201,303);

		if(responseCode == 303){
			getMethod = new GetMethod(putMethod.getResponseHeader("Content-Location").getValue());
		}else{
			getMethod = getGetMethod(baseUrlProj1 + executionResultJaxbHelperTest.getHandlerPath(), executionResultId);
		}
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod,200);
		Executionresult remoteExecutionResultThird = (Executionresult) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
		remoteExecutionResultUrls.add(remoteExecutionResultThird.getIdentifier());
		
		appendQueryString(getMethod, "oslclinks=true");
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod,200);
		Executionresult remoteExecutionResultThirdOslc = (Executionresult) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
		remoteExecutionResultOslcUrls.add(remoteExecutionResultThirdOslc.getIdentifier());
		
		getMethod = new GetMethod(remoteExecutionResultThird.getExecutionworkitem().getHref());
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod,200);
		remoteExecutionWorkItem = (Executionworkitem)unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
		assertEquals(remoteExecutionResultThird.getIdentifier(), remoteExecutionWorkItem.getLastfailedexecutionresult().getHref());
		assertEquals(remoteExecutionResultSecond.getIdentifier(), remoteExecutionWorkItem.getLastpassedexecutionresult().getHref());
		assertEquals(remoteExecutionResultThird.getIdentifier(), remoteExecutionWorkItem.getCurrentexecutionresult().getHref());
		executionResults = remoteExecutionWorkItem.getExecutionresult();
		assertEquals(3, executionResults.size());
		executionResultUrls = new ArrayList<String>();
		for (Executionworkitem.Executionresult executionresult : executionResults) {
			executionResultUrls.add(executionresult.getHref());
		}
		assertEqualUnorderedLists(remoteExecutionResultUrls, executionResultUrls);			
		
		// Repeats the work item GET with oslclinks=true; its links must now match the identifiers
		// gathered from the OSLC views of the three results.
		appendQueryString(getMethod, "oslclinks=true");
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod,200);
		Executionworkitem remoteExecutionWorkItemOslc = (Executionworkitem)unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
		assertEquals(remoteExecutionResultThirdOslc.getIdentifier(), remoteExecutionWorkItemOslc.getLastfailedexecutionresult().getHref());
		assertEquals(remoteExecutionResultSecondOslc.getIdentifier(), remoteExecutionWorkItemOslc.getLastpassedexecutionresult().getHref());
		assertEquals(remoteExecutionResultThirdOslc.getIdentifier(), remoteExecutionWorkItemOslc.getCurrentexecutionresult().getHref());
		executionResults = remoteExecutionWorkItemOslc.getExecutionresult();
		assertEquals(3, executionResults.size());
		executionResultUrls = new ArrayList<String>();
		for (Executionworkitem.Executionresult executionresult : executionResults) {
			executionResultUrls.add(executionresult.getHref());
		}
		assertEqualUnorderedLists(remoteExecutionResultOslcUrls, executionResultUrls);			
	}
	
	
	/**
	 * Runs three rounds. Each round creates a work item, reads its OSLC URI, loads its RDF, adds a
	 * titled runsOnDeployment link and PUTs the RDF back, then checks the XML view shows the link.
	 * After the loop, id and linkUri hold the last round's values, which the feed filter uses.
	 */
	@Test
	public void testRunsOnDeploymentLink() throws Exception{
		GetMethod get;
		String linkUri = null;
		String id = null;
		for(int counter = 0; counter < 3; counter++){
			id = generateId();
			PutMethod put = getPutMethod(getResourceUrl(baseUrlProj1),id);			
	
			Executionworkitem local = getFirstJaxbResource();
			modifyResources(local);
	
			RequestEntity requestEntity = createRequestEntity(local);
			put.setRequestEntity(requestEntity);
	
			int responseCode = httpclient.executeMethod(put);
			checkStatusCode(put,201,303);
	
			if(responseCode == 303){
				get = new GetMethod(put.getResponseHeader("Content-Location").getValue());
			}else{
				get = getGetMethod(getResourceUrl(baseUrlProj1),id);
			}		
	
			// With oslclinks=true the returned identifier is the URI used for the RDF GET and PUT
			// below.
			appendQueryString(get, "oslclinks=true");		
			httpclient.executeMethod(get);
			checkStatusCode(get,200);
			Executionworkitem remote = (Executionworkitem)unmarshaller.unmarshal(get.getResponseBodyAsStream());
			String oslcEwiUri = remote.getIdentifier();
			
			assertNotNull(oslcEwiUri);
			
			get = getGetMethod(oslcEwiUri);
			prepareOSLCHTTPCallHeaders(get);
			
			httpclient.executeMethod(get);
			checkStatusCode(get, 200);
			
			// The response is parsed into a Jena model, using the request URI as the base for
			// relative references.
			Model model = readResourceModel(get.getResponseBodyAsStream(), get.getURI().toString(), null, true);
			
			Property p = model.createProperty("http://galbenia.net/ns/qm/rqm#", "runsOnDeployment");
			linkUri = "http://auto-deploy-provider/automationPlan/" + getUniqueString();
			Resource resource = model.createResource(linkUri);
			Resource terType = model.getResource("http://open-services.net/ns/qm#TestExecutionRecord");
			Property type = model.getProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
			// Only the first subject typed as a test execution record gets the link. If none is
			// found, the model is PUT back unchanged and the link assertions below do not find the
			// new link.
			StmtIterator stmtIter = model.listStatements(null, type, terType);
	
			String linkSummary = "junit runsOnDeployment " + getUniqueString();
	
			if (stmtIter.hasNext()) {
				Resource ter = stmtIter.next().getSubject();
				Statement linkStatement = model.createStatement(ter, p, resource);
				model.add(linkStatement);
				
				// The link statement is reified, and the reified node carries a dc terms title.
				// The XML view later reports that title as the link summary.
				ReifiedStatement reified = linkStatement.createReifiedStatement();
				Property titleProperty = model.createProperty("http://purl.org/dc/terms/", "title");
				reified.addProperty(titleProperty, linkSummary);
			}
			
			put = getPutMethod(oslcEwiUri);
			prepareOSLCHTTPCallHeaders(put);
			// Set after prepareOSLCHTTPCallHeaders, so this RDF content type replaces any
			// Content-Type that call may have set.
			put.setRequestHeader("Content-Type", "application/rdf+xml");
			put.setRequestEntity(createRequestEntityByRDF(model));			
			
			responseCode = httpclient.executeMethod(put);
			checkStatusCode(put, 200);
	
			// The work item is re-read by the generated id in its XML form with oslclinks=true, to
			// check href and summary against the values just written.
			get = getGetMethod(getResourceUrl(baseUrlProj1),id);
			appendQueryString(get, "oslclinks=true");		
			httpclient.executeMethod(get);
			checkStatusCode(get,200);
	
			remote = (Executionworkitem)unmarshaller.unmarshal(get.getResponseBodyAsStream());
			
			assertNotNull(remote.getRunsOnDeployment());
			assertEquals(remote.getRunsOnDeployment().getHref(), linkUri);
			assertEquals(remote.getRunsOnDeployment().getSummary(), linkSummary);
		}
		
		// Feed query keeping only entries whose runsOnDeployment link points to the last link URI
		String feedFilterQuery = "fields=" + URLEncoder.encode("feed/entry/content/" + resourceName + "/(*|" + PROPERTY_RUNS_ON_DEPLOYMENT + "[@href='" + linkUri + "'])", "UTF-8");	
		get = getGetMethod(getResourceUrl(baseUrlProj1));
		appendQueryString(get, feedFilterQuery);
		// Requires the work item created in the last round to appear among the filtered feed
		// entries.
		assertNotNull(findEntry(id, get, true, true));
	}


	/**
	 * Shared by getResourceName and the feed filter path.
	 */
	private static String resourceName = "executionworkitem";
	
	/**
	 * Element name placed into the feed filter path, next to the href predicate.
	 */
	private static final String PROPERTY_RUNS_ON_DEPLOYMENT = "runsOnDeployment";
	
	private static final String PROPERTY_TITLE = "title";
	
	private static final String TEST_EXECUTION_RECORD = "TestExecutionRecord";
}
