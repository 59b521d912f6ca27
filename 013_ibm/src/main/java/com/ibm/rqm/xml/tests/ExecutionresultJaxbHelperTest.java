/*
 * Drives create, read and link tests for the execution-result REST resource, built on a generic
 * JAXB helper test base that is specialised through overrides. Before each test, setUp builds one
 * URL context per project, registers both with the shared context manager, and PUTs the test case,
 * script, configuration, work item and channel. The result from getJaxbResource can then link to
 * them. The property sets, category hooks and names feed the inherited comparisons. The local
 * tests cover null timestamps, nested step results, the Atom entry returned on create, and an OSLC
 * link round-trip, and assertResourceEquals checks variables itself before handing the remaining
 * properties to the base.
 */
package com.ibm.rqm.xml.tests;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ReifiedStatement;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.rqm.xml.bind.Approvals;
import com.ibm.rqm.xml.bind.Approvalstate;
import com.ibm.rqm.xml.bind.Category;
import com.ibm.rqm.xml.bind.Channel;
import com.ibm.rqm.xml.bind.Configuration;
import com.ibm.rqm.xml.bind.Executionresult;
import com.ibm.rqm.xml.bind.Executionworkitem;
import com.ibm.rqm.xml.bind.Richtext;
import com.ibm.rqm.xml.bind.State;
import com.ibm.rqm.xml.bind.StepResult;
import com.ibm.rqm.xml.bind.StepResults;
import com.ibm.rqm.xml.bind.Testcase;
import com.ibm.rqm.xml.bind.Testscript;
import com.ibm.rqm.xml.bind.Variables;
import com.ibm.rqm.xml.bind.jazz.process.TeamArea;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import junit.framework.AssertionFailedError;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Document;
import org.apache.abdera.model.Entry;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
* Test cases for Test case result resource.
*/
public class ExecutionresultJaxbHelperTest extends
		AbstractJaxbHelperTest<Executionresult> {

	// JAXB helper context class
	protected class URLERContext implements IURLContext {
		/**
		 * Each URL is built once in the constructor from baseUrl, a resource kind, "er" and a
		 * unique string, so every context instance points at fresh locations; setup only PUTs the
		 * test case, script, configuration, work item and channel, while test plan, test phase and
		 * datapool URLs are only used as link targets.
		 */
		String ER_TESTSCRIPT_URL = null;
		String ER_TESTPLAN_URL = null;
		String ER_TESTCASE_URL = null;
		String ER_REQUIREMENT_URL = null;
		String ER_TESTPHASE_URL = null;
		String ER_CONFIGURATION_URL = null;
		String ER_EWI_URL = null;
		String JUNIT_CHANNEL_URL = null;
		String ER_DATAPOOL_URL = null;
		String baseUrl = null;

		/**
		 * No separator is added between baseUrl and the kind segment, so the URLs only form proper
		 * paths when baseUrl ends with the path delimiter.
		 */
		protected URLERContext(String baseUrl) {
			ER_EWI_URL = baseUrl + "executionworkitem/er"
					+ getUniqueString();
			ER_TESTSCRIPT_URL = baseUrl + "testscript/er"
					+ getUniqueString();
			ER_TESTPLAN_URL = baseUrl + "testplan/er"
					+ getUniqueString();
			ER_TESTCASE_URL = baseUrl + "testcase/er"
					+ getUniqueString();
			ER_REQUIREMENT_URL = baseUrl + "requirement/er"
					+ getUniqueString();
			ER_TESTPHASE_URL = baseUrl + "testphase/er"
					+ getUniqueString();
			// Unlike the other URLs, the configuration location carries the two extra path
			// segments providername/providerinstance before the unique name.
			ER_CONFIGURATION_URL = baseUrl + "configuration/providername/providerinstance/er"
					+ getUniqueString();
			// The channel URL is the only one PUT by setup that getJaxbResource adds to a list
			// rather than to a single link field.
			JUNIT_CHANNEL_URL = baseUrl + "channel/er" + getUniqueString();
			ER_DATAPOOL_URL = baseUrl + "datapool/er" + getUniqueString();
			this.baseUrl = baseUrl;
		}

		/**
		 * Creates the prerequisite resources by PUT to the context's own URLs in a set order: test
		 * case, script and configuration first, then the work item that links to all three, then
		 * the channel. Each PUT passes 200 and 201 as the accepted status codes, because a PUT to
		 * a client-chosen URL may create or replace. This must run before getJaxbResource's result
		 * is stored, since that result links to these URLs.
		 */
		public void setup() throws Exception {
			Testcase testcase = new Testcase();
			testcase.setTitle("junit testcase");
			State state = new State();
			state.setContent("com.ibm.rqm.planning.common.new");
			testcase.setState(state);
			// Each prerequisite is marshalled to an XML string with the shared marshaller and sent
			// as an application/xml UTF-8 entity; the StringWriter and entity are rebuilt per
			// resource so bodies never mix.
			PutMethod put = new PutMethod(ER_TESTCASE_URL);
			StringWriter sw = new StringWriter();
			marshaller.marshal(testcase, sw);
			StringRequestEntity xml = new StringRequestEntity(sw.toString(),
					"application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] { HttpURLConnection.HTTP_OK,
					HttpURLConnection.HTTP_CREATED });

			Testscript testscript = new Testscript();
			testscript.setTitle("junit testscript");
			state = new State();
			state.setContent("com.ibm.rqm.planning.common.new");
			testscript.setState(state);
			put = new PutMethod(ER_TESTSCRIPT_URL);
			sw = new StringWriter();
			marshaller.marshal(testscript, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml",
					"UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] { HttpURLConnection.HTTP_OK,
					HttpURLConnection.HTTP_CREATED });

			Configuration configuration = new Configuration();
			configuration.setTitle("junit configuration");
			// The configuration body is a JSON document held as a plain string and sent unchanged
			// inside the XML.
			configuration
					.setConfiguration("{\"Assets\":{\"AssetInstance\":{\"AssetType\":{\"type\":\"Machine\",\"name\":\"Machine\",\"Attributes\":\"\"}}}}");
			Richtext richtext = new Richtext();
			richtext.getContent().add("configuration");
			configuration.setDescription(richtext);

			// Empties this list before marshalling so the configuration is sent without any of
			// those entries.
			configuration.getComIbmRationalTestLmConfigLrdid().clear();

			put = new PutMethod(ER_CONFIGURATION_URL);
			sw = new StringWriter();
			marshaller.marshal(configuration, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml",
					"UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] { HttpURLConnection.HTTP_OK,
					HttpURLConnection.HTTP_CREATED });

			// The work item links to the test plan and test phase URLs too, although setup never
			// creates those two resources.
			Executionworkitem ewi = new Executionworkitem();
			ewi.setTitle("junit ewi");
			Executionworkitem.Testcase tclink = new Executionworkitem.Testcase();
			tclink.setHref(ER_TESTCASE_URL);
			ewi.setTestcase(tclink);
			Executionworkitem.Testplan tplink = new Executionworkitem.Testplan();
			tplink.setHref(ER_TESTPLAN_URL);
			ewi.setTestplan(tplink);
			Executionworkitem.Testscript tslink = new Executionworkitem.Testscript();
			tslink.setHref(ER_TESTSCRIPT_URL);
			ewi.setTestscript(tslink);
			Executionworkitem.Testphase testphaselink = new Executionworkitem.Testphase();
			testphaselink.setHref(ER_TESTPHASE_URL);
			ewi.setTestphase(testphaselink);
			Executionworkitem.Configuration conflink = new Executionworkitem.Configuration();
			conflink.setHref(ER_CONFIGURATION_URL);
			ewi.setConfiguration(conflink);

			put = new PutMethod(ER_EWI_URL);
			sw = new StringWriter();
			marshaller.marshal(ewi, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml",
					"UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] { HttpURLConnection.HTTP_OK,
					HttpURLConnection.HTTP_CREATED });

			Channel channel = new Channel();
			channel.setTitle("junit channel");

			put = new PutMethod(JUNIT_CHANNEL_URL);
			sw = new StringWriter();
			marshaller.marshal(channel, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml",
					"UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] { HttpURLConnection.HTTP_OK,
					HttpURLConnection.HTTP_CREATED });
		}

		/**
		 * Gets the Executionresult resource from this context.
		 */
		@Override
		public Executionresult getJaxbResource() throws Exception {
			// Builds a new result object on every call, so callers may change it freely without
			// affecting later calls. Permanently failed points are copied from failed points, so
			// both are 3.
			Executionresult er = new Executionresult();
			er.setLog("log");
			er.setMachine("machine");
			er.setOwner(getOwner(ADMINUSER));
			er.setPointsblocked(2);
			er.setPointsfailed(3);
			er.setPointspermfailed(er.getPointsfailed());
			er.setPointsinconclusive(4);
			er.setPointspassed(5);
			er.setPointsdeferred(6);
			er.setPointsattempted(15);
			er.setWeight(100);
			// Start is the current date and end a future date, so the end time always follows the
			// start time.
			er.setStarttime(getCurrentDate());
			er.setEndtime(getFutureDate());

			State state = new State();
			state.setContent("com.ibm.rqm.execution.common.state.perm_failed");
			er.setState(state);

			er.setTitle("test er");

			Approvalstate approvalstate = new Approvalstate();
			approvalstate.setContent("com.ibm.rqm.planning.common.underreview");
			er.setApprovalstate(approvalstate);

			er.setIterations(3);

			// Custom attributes and variables come from base-class helpers; assertResourceEquals
			// later compares the variables by name.
			er.setCustomAttributes(getCustomAttributes());

			// All link hrefs point at this context's URLs, so a result built by the second context
			// links only to second-project resources.
			Executionresult.Configuration configuration = new Executionresult.Configuration();
			configuration.setHref(ER_CONFIGURATION_URL);
			er.setConfiguration(configuration);
			er.setVariables(getExecVariableMap());
			Executionresult.Executionworkitem ewilink = new Executionresult.Executionworkitem();
			ewilink.setHref(ER_EWI_URL);
			er.setExecutionworkitem(ewilink);
			Executionresult.Testcase tclink = new Executionresult.Testcase();
			tclink.setHref(ER_TESTCASE_URL);
			er.setTestcase(tclink);
			Executionresult.Testscript tslink = new Executionresult.Testscript();
			tslink.setHref(ER_TESTSCRIPT_URL);
			er.setTestscript(tslink);
			Executionresult.Datapool dplink = new Executionresult.Datapool();
			dplink.setHref(ER_DATAPOOL_URL);
			er.setDatapool(dplink);

			/*
			 * Create some step results
			 */
			StepResults stepResults = new StepResults();
			// For each of the 3 data rows (2, 4, 6) three top-level steps are made, giving 9 in
			// order; within a row, index 1 is a keyword step holding 3 embedded execution steps
			// and indexes 0 and 2 are plain execution steps. For example t=1, index=1 yields the
			// keyword step for row 4. testStepResults checks exactly this layout, so any change
			// here must be mirrored there.
			for (int t = 0; t < testDataRows.length; t++) {
				for (int index = 0; index < 3; index++) {
					// The keyword step is created with null expected and actual results, so
					// createStepResult leaves both unset, and assertStepResult later checks that
					// they come back null.
					if (index == 1) {
						// Create a step result with a sub step results
						StepResult subStepResult = createStepResult("com.ibm.rqm.execution.common.elementtype.keyword",
								"com.ibm.rqm.execution.common.state.passed",
								"step result " + index, "perform step " + index,
								null, null, testDataRows[t]);
						StepResults subStepResults = new StepResults();
						for (int subIndex = 0; subIndex < 3; subIndex++) {
							subStepResults.getStepResult().add(
									createStepResult("com.ibm.rqm.execution.common.elementtype.execution",
											"com.ibm.rqm.execution.common.state.passed",
											"embedded step result "
													+ subIndex,
											"perform embedded step "
													+ subIndex,
											"expected result for embedded step "
													+ subIndex, "actual result for embedded step "
													+ subIndex, testDataRows[t]));
						}
						// Embedded steps carry the same data row number as their parent keyword
						// step.
						subStepResult.setStepResults(subStepResults);
						stepResults.getStepResult().add(subStepResult);
					} else {
						stepResults.getStepResult().add(
								createStepResult("com.ibm.rqm.execution.common.elementtype.execution",
										"com.ibm.rqm.execution.common.state.passed",
										"step result " + index,
										"perform step " + index,
										"expected result for step " + index,
										"actual result for step " + index, testDataRows[t]));
					}
				}
			}
			er.setStepResults(stepResults);

			// Categories
			Assert.assertTrue(addCategory(er, "junitCategoryTerm1", "junitCategoryValue1"));
			Assert.assertTrue(addCategory(er, "junitCategoryTerm2", "junitCategoryValue2"));

			// team area attribute
			TeamArea teamArea = new TeamArea();
			// The team area URL is derived from the context's base URL, so each project gets its
			// own team area.
			teamArea.setUrl(resolveTeamAreaUrlFromResourceUrl(baseUrl));
			er.setTeamArea(teamArea);

			Approvals approvals = createApprovalsResourceHelper();
			er.setApprovals(approvals);
			Executionresult.Channel channel = new Executionresult.Channel();
			channel.setHref(JUNIT_CHANNEL_URL);
			er.getChannel().add(channel);
			return er;
		}
	}

	// static data
	private static String resourceName = "executionresult";
	/**
	 * The namespace is the RQM 2007 schema base joined to the resource name after '#';
	 * testCreateHttpResponseContent expects the create response to bind it to the "rqm" prefix.
	 */
	private static String resourceNamespace = "http://schema.ibm.com/rqm/2007#" +
			resourceName;
	private static final String PROPERTY_EXECUTED_ON_DEPLOYMENT = "executedOnDeployment";
	private static final String PROPERTY_TITLE = "title";
	private static final String TEST_RESULT = "TestResult";
	/**
	 * Both getJaxbResource and testStepResults iterate over these row numbers; the array length
	 * sets the step count (3 rows times 3 steps makes 9), and each value becomes a step's test
	 * data row number.
	 */
	private static final Integer[] testDataRows = { 2, 4, 6 };

	/**
	 * @see com.ibm.rqm.xml.tests.AbstractJaxbHelperTest#setUp()
	 */
	@Override
	@Before
	public void setUp() throws Exception {
		// Runs the inherited setup first, before baseUrlProj1 and baseUrlProj2 are read.
		super.setUp();

		// register the JAXB helper context
		URLERContext proj1Parms = new URLERContext(baseUrlProj1);
		URLERContext proj2Parms = new URLERContext(baseUrlProj2);
		URIContextMgr mgr = URIContextMgr.getInstance();
		mgr.registerFirst(proj1Parms);
		mgr.registerSecond(proj2Parms);

		// setup test data
		proj1Parms.setup();
		proj2Parms.setup();
	}

	/**
	 * These flags all return true, enabling the inherited tests for any-element content,
	 * categories, archived and resource history, OSLC, and lock/unlock for this resource.
	 */
	boolean supportsXmlAnyElement() {
		return true;
	}

	boolean supportsCategories() {
		return true;
	}

	boolean supportsArchivedHistory() {
		return true;
	}

	boolean supportsResourceHistory() {
		return true;
	}

	boolean supportsOslc() {
		return true;
	}

	/**
	 * The scope string is the same literal that resolveCategories passes when resolving each
	 * category.
	 */
	protected String getCategoryTypeScope() {
		return "ExecutionResult";
	}

	/**
	 * @see com.ibm.rqm.xml.tests.AbstractJaxbHelperTest#addCategory
	 */
	@Override
	protected boolean addCategory(Executionresult resource, String term, String value) throws Exception {
		Executionresult.Category category = new Executionresult.Category();
		category.setTerm(term);
		category.setValue(value);
		// Returns the list's add result, which getJaxbResource asserts true.
		return resource.getCategory().add(category);
	}

	/**
	 * @see com.ibm.rqm.xml.tests.AbstractJaxbHelperTest#resolveCategories
	 */
	@Override
	protected List<Category> resolveCategories(Executionresult resource) throws Exception {
		// Resolves each category of the resource by term and value in the "ExecutionResult" scope.
		// It then asserts exactly two results, matching the two categories getJaxbResource adds,
		// so a resource with any other count fails here.
		List<Category> categories = new ArrayList<Category>();
		for (Executionresult.Category category : resource.getCategory()) {
			categories.add(resolveCategory(category.getTerm(), "ExecutionResult", category.getValue()));
		}
		Assert.assertEquals(2, categories.size());
		return categories;
	}

	/**
	 * @see com.ibm.rqm.xml.tests.AbstractJaxbHelperTest#clearAllCategories
	 */
	@Override
	protected void clearAllCategories(Executionresult resource) throws Exception {
		resource.getCategory().clear();
	}

	/**
	 * @see com.ibm.rqm.xml.tests.AbstractJaxbHelperTest#makeAllCategoriesUnique
	 */
	@Override
	protected void makeAllCategoriesUnique(Executionresult resource) throws Exception {
		// Appends output of separate getUniqueString calls to both term and value of every
		// category, so repeated stores do not reuse earlier category terms.
		for (Executionresult.Category category : resource.getCategory()) {
			category.setTerm(category.getTerm() + getUniqueString());
			category.setValue(category.getValue() + getUniqueString());
		}
	}

	/** {@inheritDoc} */
	@Override
	protected Set<FullTagName> getSupportedProperties() {
		// Extends the base set with every element the comparisons may check: team area in the
		// process namespace, title in Dublin Core, state and owner in the alm namespace, links and
		// shared fields in the qm namespace, and the result-specific fields in the executionresult
		// sub-namespace.
		Set<FullTagName> properties = super.getSupportedProperties();

		properties.add(new FullTagName("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "team-area"));
		properties.add(new FullTagName("http://purl.org/dc/elements/1.1/", PROPERTY_TITLE));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/v0.1/", "state"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/v0.1/", "owner"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "variables"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "pointspermfailed"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "pointsdeferred"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testcase"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testscript"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "executionworkitem"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "approvals"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "customAttributes"));
		// The executedOnDeployment element is the link that testExecutedOnDeploymentLink writes
		// through OSLC and reads back.
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", PROPERTY_EXECUTED_ON_DEPLOYMENT));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "category"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/executionresult/v0.1", "approvalstate"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/executionresult/v0.1", "machine"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/executionresult/v0.1", "iterations"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/executionresult/v0.1", "log"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/executionresult/v0.1", "starttime"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/executionresult/v0.1", "endtime"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/executionresult/v0.1", "weight"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/executionresult/v0.1", "pointspassed"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/executionresult/v0.1", "pointsfailed"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/executionresult/v0.1", "pointsattempted"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/executionresult/v0.1", "pointsblocked"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/executionresult/v0.1", "pointsinconclusive"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "channel"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "configuration"));

		return properties;
	}

	/** {@inheritDoc} */
	@Override
	protected Set<FullTagName> getOptionalReferenceProperties() {
		// Adds link elements to the base set of optional reference properties; test plan, remote
		// script and test phase appear here but not in the supported set.
		Set<FullTagName> properties = super.getOptionalReferenceProperties();

		properties.add(new FullTagName("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "team-area"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testcase"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testplan"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testscript"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "remotescript"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testphase"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "configuration"));

		return properties;
	}

	boolean supportsLockAndUnlock() {
		return true;
	}

	protected String getResourceName() {
		return resourceName;
	}

	protected String getResourceUiName() {
		return "Test Case Result";
	}

	/**
	 * The OSLC resource name is the same text that testCreateHttpResponseContent searches for as a
	 * path segment in the OSLC identifier.
	 */
	protected String getOslcResourceName() {
		return "com.ibm.rqm.execution.ExecutionResult";
	}

	/**
	 * Stores a result whose start and end times are null, reads it back, and compares all
	 * supported properties except the special ones and the two timestamps, since the local copy
	 * carries no times to compare against.
	 */
	@Test
	public void testLongTimeStamps() throws Exception {
		// Skips the test when PUT is unsupported, unless FAIL_IF_NOT_IMPLEMENTED forces it to run
		// and fail.
		if (!supportsPut() && !FAIL_IF_NOT_IMPLEMENTED) {
			return;
		}

		Executionresult executionResult = (Executionresult) getFirstJaxbResource();
		executionResult.setStarttime(null);
		executionResult.setEndtime(null);

		// PUT to a newly generated id must answer exactly 201, so the id must not exist yet.
		String resourceId = generateId();

		// store resource
		PutMethod put = getPutMethod(getResourceUrl(baseUrlProj1), resourceId);
		put.setRequestEntity(createRequestEntity(executionResult));

		httpclient.executeMethod(put);
		checkStatusCode(put, HttpURLConnection.HTTP_CREATED);

		// get resource
		GetMethod get = getGetMethod(getResourceUrl(baseUrlProj1), resourceId);
		httpclient.executeMethod(get);
		checkStatusCode(get, HttpURLConnection.HTTP_OK);

		// compare
		Set<FullTagName> comparisonProperties = getSupportedProperties();
		// The comparison set comes from getSupportedProperties and is then trimmed here, and
		// assertResourceEquals trims the same set further.
		comparisonProperties.removeAll(getSpecialProperties());
		comparisonProperties.remove(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/executionresult/v0.1", "starttime"));
		comparisonProperties.remove(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/executionresult/v0.1", "endtime"));
		assertResourceEquals(executionResult, (Executionresult) unmarshaller.unmarshal(get
				.getResponseBodyAsStream()), comparisonProperties);
	}

	@Test
	public void testStepResults() throws Exception {
		if (!supportsPost() && !FAIL_IF_NOT_IMPLEMENTED) {
			return;
		}
		// POSTs the standard result, reads it back and checks the 9 step results built by
		// getJaxbResource, including the 3 embedded steps under each keyword step.
		PostMethod postMethod = getPostMethod(getResourceUrl(baseUrlProj1));
		postMethod.setRequestEntity(createRequestEntity(getFirstJaxbResource()));
		int responseCode = httpclient.executeMethod(postMethod);
		checkStatusCode(postMethod, new int[] { HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_SEE_OTHER });

		GetMethod getMethod = null;
		// On 303 the Content-Location header is used as a full URL; on 201 it is treated as an id
		// and appended to the project's resource URL.
		if (responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
			getMethod = new GetMethod(postMethod.getResponseHeader("Content-Location").getValue());
		} else {
			getMethod = getGetMethod(getResourceUrl(baseUrlProj1), postMethod.getResponseHeader("Content-Location")
					.getValue());
		}
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod, HttpURLConnection.HTTP_OK);

		Executionresult executionresult = (Executionresult) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
		List<StepResult> stepResults = executionresult.getStepResults().getStepResult();
		Assert.assertEquals(9, stepResults.size());

		for (int t = 0; t < testDataRows.length; t++) {
			for (int index = 0; index < 3; index++) {
				// Verify the step result
				StepResult stepResult = stepResults.get(index + t * 3);
				if (index == 1) {
					assertStepResult(stepResult, "com.ibm.rqm.execution.common.elementtype.keyword",
							"com.ibm.rqm.execution.common.state.passed",
							"step result " + index, "perform step " + index, index + 1, null, null, testDataRows[t]);

					// Verify the sub step results
					List<StepResult> subStepResults = stepResult.getStepResults().getStepResult();
					Assert.assertEquals(3, subStepResults.size());
					for (int subIndex = 0; subIndex < 3; subIndex++) {
						assertStepResult(subStepResults.get(subIndex),
								"com.ibm.rqm.execution.common.elementtype.execution",
								"com.ibm.rqm.execution.common.state.passed",
								"embedded step result " + subIndex,
								"perform embedded step " + subIndex, subIndex + 1, "expected result for embedded step "
										+ subIndex, "actual result for embedded step " + subIndex, testDataRows[t]);
					}
				} else {
					assertStepResult(stepResult, "com.ibm.rqm.execution.common.elementtype.execution",
							"com.ibm.rqm.execution.common.state.passed",
							"step result " + index, "perform step " + index, index + 1, "expected result for step "
									+ index, "actual result for step " + index, testDataRows[t]);
		}
	}
	}
	}

	/**
	 * Creates a StepResult resource object and sets the given data fields.
	 * 
	 * @param type The step type.
	 * @param result The step result.
	 * @param comment The step comment.
	 * @param description The step description.
	 * @param expectedResult The expected result.
	 * @param actualResult The actual result.
	 * @param testDataRow The test data row identifier.
	 * 
	 * @return The resulting StepResults object.
	 */
	private StepResult createStepResult(String type, String result, String comment, String description,
		String expectedResult, String actualResult, Integer testDataRow) {
		// Always sets row number, type, result, comment and a single-entry description; expected
		// and actual results are attached only when non-null, so a null argument leaves the
		// element absent. No step index is set here.
		StepResult stepResult = new StepResult();
		stepResult.setTestdatarownumber(testDataRow);
		stepResult.setStepType(type);
		stepResult.setResult(result);
		stepResult.setComment(comment);
		StepResult.Description stepResultDescription = new StepResult.Description();
		stepResultDescription.getContent().add(description);
		stepResult.setDescription(stepResultDescription);
		if (expectedResult != null) {
			StepResult.ExpectedResult stepResultExpectedResult = new StepResult.ExpectedResult();
			stepResultExpectedResult.getContent().add(expectedResult);
			stepResult.setExpectedResult(stepResultExpectedResult);
		}
		if (actualResult != null) {
			StepResult.ActualResult stepResultActualResult = new StepResult.ActualResult();
			stepResultActualResult.getContent().add(actualResult);
			stepResult.setActualResult(stepResultActualResult);
		}

		return stepResult;
	}

	/**
	 * Verifies the values of the given step result.
	 * 
	 * @param stepResult The step result to verify.
	 * @param type The expected step type.
	 * @param result The expected step result.
	 * @param comment The expected step comment.
	 * @param description The expected step description.
	 * @param stepIndex The expected step index.
	 * @param expectedResult The expected result, or <code>null</code> if no expected result exists.
	 * @param actualResult The actual result, or <code>null</code> if no actual result exists.
	 * @param testDataRow The test data row identifier.
	 * 
	 * @throws Exception Thrown if an error occurs.
	 */
	private void assertStepResult(StepResult stepResult, String type, String result, String comment,
		String description, int stepIndex, String expectedResult, String actualResult, Integer testDataRow)
		throws Exception {
		// The step index checked below is never set by createStepResult, so it must be assigned by
		// the server before the result is returned.
		Assert.assertEquals(testDataRow, stepResult.getTestdatarownumber());
		Assert.assertEquals(type, stepResult.getStepType());
		Assert.assertEquals(result, stepResult.getResult());
		Assert.assertEquals(comment, stepResult.getComment());
		assertPlainTextContent(description, stepResult.getDescription().getContent());
		Assert.assertEquals(stepIndex, stepResult.getStepIndex().intValue());
		// A null expected or actual argument means the element must be absent, not empty, which
		// matches how createStepResult omits it.
		if (expectedResult != null) {
			assertPlainTextContent(expectedResult, stepResult.getExpectedResult().getContent());
		} else {
			Assert.assertNull(stepResult.getExpectedResult());
		}
		if (actualResult != null) {
			assertPlainTextContent(actualResult, stepResult.getActualResult().getContent());
		} else {
			Assert.assertNull(stepResult.getActualResult());
		}
	}

	/**
	 * Test POST by creating a new resource and validate the return status code.
	 * 
	 * @throws Exception
	 */
	@Test
	public void testPostResource() throws Exception {
			// Only checks that the create succeeds with 201 or 303 and returns a Content-Location
			// header.
			if (!supportsPost() && !FAIL_IF_NOT_IMPLEMENTED) {
				return;
			}

			// create the document via POST in the root collection
			PostMethod post = getPostMethod(getResourceUrl(baseUrlProj1));
			RequestEntity reqEntity = createRequestEntity(getFirstJaxbResource());
			post.setRequestEntity(reqEntity);
			httpclient.executeMethod(post);

			// check the status code
			checkStatusCode(post, new int[] { HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_SEE_OTHER });
			String externalid = post.getResponseHeader("Content-Location").getValue();
			Assert.assertNotNull(externalid);
	}

	/**
	 * Test POST HTTP response to ensure that the expected content is returned.
	 * 
	 * @throws Exception
	 */
	@Test
	public void testPostHttpResponseContent() throws Exception {
		if (!supportsPost() && !FAIL_IF_NOT_IMPLEMENTED) {
			return;
		}

		// create the resource via POST in the root collection
		testCreateHttpResponseContent(getPostMethod(getResourceUrl(baseUrlProj1)));
	}

	/**
	 * Test PUT HTTP response to ensure that the expected content is returned.
	 * 
	 * @throws Exception
	 */
	@Test
	public void testPutHttpResponseContent() throws Exception {
		if (!supportsPut() && !FAIL_IF_NOT_IMPLEMENTED) {
			return;
		}

		// create the resource via PUT with a generated id
		testCreateHttpResponseContent(getPutMethod(getResourceUrl(baseUrlProj1), generateId()));
	}

	/**
	 * Tests the create HTTP response content (used by the specified HTTP method).
	 * 
	 * @param createHttpMethod The HTTP method used to create the resource (requires more input than a GetMethod).
	 * 
	 * @throws Exception
	 */
	private void testCreateHttpResponseContent(EntityEnclosingMethod createHttpMethod) throws Exception {
		// Creates the standard result with the given method, then parses the response body as an
		// Atom entry. It checks that the default namespace is Atom and the "rqm" prefix is bound
		// to resourceNamespace. It then compares three extension elements against values fetched
		// separately: resultExternalId against the id from Content-Location, resultId against the
		// stored result's web id, and resultItemId against the tail of the OSLC identifier.
		createHttpMethod.setRequestEntity(createRequestEntity(getFirstJaxbResource()));
		int responseCode = httpclient.executeMethod(createHttpMethod);
		checkStatusCode(createHttpMethod, new int[] { HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_SEE_OTHER });

		Document<Entry> entryDocument = Abdera.getNewParser().parse(
			createHttpMethod.getResponseBodyAsStream());
		Entry entry = entryDocument.getRoot();

		// Check namespaces to verify that they are as expected
		Map<String, String> namespaces = entry.getNamespaces();
		Assert.assertEquals("http://www.w3.org/2005/Atom", namespaces.get(""));
		Assert.assertEquals(resourceNamespace, namespaces.get("rqm"));

		// Verify the ID of the newly created resource
		String resourceExternalId = null;
		Header contentLocationHeader = createHttpMethod.getResponseHeader("Content-Location");
		// On 303 the header is a URL and the id is resolved from it; on 201 the header value is
		// used as the id directly. Without the header the expected id stays null.
		if (contentLocationHeader != null) {
			if (responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
				resourceExternalId = resolveResourceIdFromResourceUrl(contentLocationHeader.getValue());
			} else {
				resourceExternalId = contentLocationHeader.getValue();
			}
		}
		Assert.assertEquals(resourceExternalId, entry.getExtension(new QName(resourceNamespace, "resultExternalId")).getText());

		GetMethod getMethod = getGetMethod(getResourceUrl(baseUrlProj1), resourceExternalId);
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod, HttpURLConnection.HTTP_OK);
		Executionresult executionresult = (Executionresult) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());

		// Verify the web id of the newly created resource
		String resourceId = executionresult.getWebId().toString();
		Assert.assertEquals(resourceId, entry.getExtension(new QName(resourceNamespace, "resultId")).getText());

		// Verify the OSLC ID of the newly created resource
		String resourceIdentifierProperty = resolveResourceStringProperty(baseUrlProj1, resourceExternalId,
				"identifier",
				true);
		String oslcResourceSegment = "/com.ibm.rqm.execution.ExecutionResult/";
		// Takes everything after the OSLC resource segment; for an identifier ending in that
		// segment followed by "abc", the item id is "abc".
		String resourceItemId = resourceIdentifierProperty.substring(resourceIdentifierProperty.indexOf(
			oslcResourceSegment) + oslcResourceSegment.length());
		Assert.assertEquals(resourceItemId, entry.getExtension(new QName(resourceNamespace, "resultItemId")).getText());
	}

	/**
	 * Runs three rounds. Each round creates a result by PUT and reads it with oslclinks=true to
	 * get its OSLC identifier. It then fetches the OSLC RDF model, adds an executedOnDeployment
	 * link with a titled reified statement, PUTs the model back, and checks the stored result has
	 * exactly that one link. A feed filtered by the last round's link must then contain the last
	 * round's result.
	 */
	@Test
	public void testExecutedOnDeploymentLink() throws Exception {
		String id = null;
		String linkUri = null;

		for (int counter = 0; counter < 3; counter++) {
			id = generateId();
	
			// use put to store the resource under the generated id
			PutMethod put = getPutMethod(getResourceUrl(baseUrlProj1), id);
			Executionresult local = (Executionresult) getFirstJaxbResource();
			modifyResources(local);
	
			// execute Method
			RequestEntity requestEntity = createRequestEntity(local);
			put.setRequestEntity(requestEntity);
			int responseCode = httpclient.executeMethod(put);
			checkStatusCode(put, new int[] { HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_SEE_OTHER });
			GetMethod get;
			// On 303 the Content-Location URL is read directly; on 201 the result is read by the
			// generated id.
			if (responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
				get = new GetMethod(put.getResponseHeader("Content-Location").getValue());
			} else {
				get = getGetMethod(getResourceUrl(baseUrlProj1), id);
			}
			appendQueryString(get, "oslclinks=true");
			httpclient.executeMethod(get);
			checkStatusCode(get, HttpURLConnection.HTTP_OK);
	
			// assert
			Executionresult remote = (Executionresult) unmarshaller.unmarshal(get.getResponseBodyAsStream());
	
			// validate the oslc execution result 
			String oslcErUri = remote.getIdentifier();
			Assert.assertNotNull(oslcErUri);
			
			get = getGetMethod(oslcErUri);
			prepareOSLCHTTPCallHeaders(get);
			httpclient.executeMethod(get);
			checkStatusCode(get, HttpURLConnection.HTTP_OK);
			Model model = readResourceModel(get.getResponseBodyAsStream(), get.getURI().toString(), null, true);
			Property p = model.createProperty("http://galbenia.net/ns/qm/rqm#", "executedOnDeployment");
			// A fresh link target under a localhost stub path each round, so every round's href is
			// unique and the final feed filter can only match the last result.
			linkUri = "http://localhost:9080/oslcstubs/rest/autoResults/" + getUniqueString();
			Resource resource = model.createResource(linkUri);
			Resource erType = model.getResource("http://open-services.net/ns/qm#" + TEST_RESULT);
			Property type = model.getProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
			// Finds subjects typed as an OSLC QM TestResult; only the first gets the link. If none
			// is found, the model goes back unchanged and the later one-link assertion fails.
			StmtIterator stmtIter = model.listStatements(null, type, erType);
			String linkSummary = "junit " + PROPERTY_EXECUTED_ON_DEPLOYMENT + " " + getUniqueString();
			if (stmtIter.hasNext()) {
				Resource er = stmtIter.next().getSubject();
				Statement linkStatement = model.createStatement(er, p, resource);
				model.add(linkStatement);
				// The link's summary is stored as a Dublin Core terms title on a reification of
				// the link statement, and the re-read checks it comes back as the link's summary.
				ReifiedStatement reified = linkStatement.createReifiedStatement();
		        Property titleProperty = model.createProperty("http://purl.org/dc/terms/", "title");
		        reified.addProperty(titleProperty, linkSummary);
			}
	
			// update resource's executedOnDeployment link
			put = getPutMethod(oslcErUri);
			prepareOSLCHTTPCallHeaders(put);
	        put.setRequestHeader("Content-Type", "application/rdf+xml");
	        put.setRequestEntity(createRequestEntityByRDF(model));
			responseCode = httpclient.executeMethod(put);
			checkStatusCode(put, new int[] { HttpURLConnection.HTTP_OK });
	
			// get resource and verify the link has been stored
			get = getGetMethod(getResourceUrl(baseUrlProj1), id);
			appendQueryString(get, "oslclinks=true");
			httpclient.executeMethod(get);
			checkStatusCode(get, HttpURLConnection.HTTP_OK);
			remote = (Executionresult) unmarshaller.unmarshal(get.getResponseBodyAsStream());
			Assert.assertTrue(remote.getExecutedOnDeployment().size() == 1);
			Assert.assertEquals(remote.getExecutedOnDeployment().get(0).getHref(), linkUri);
			Assert.assertEquals(remote.getExecutedOnDeployment().get(0).getSummary(), linkSummary);
		}
		
		// verify that the feed can be filtered by the link
		String feedFilterQuery = "fields="
				+ URLEncoder
						.encode("feed/entry/content/" + resourceName + "/(*|"
								+ PROPERTY_EXECUTED_ON_DEPLOYMENT + "[@href='"
								+ linkUri + "'])",
								"UTF-8");
		GetMethod get = getGetMethod(getResourceUrl(baseUrlProj1));
		appendQueryString(get, feedFilterQuery);
		Assert.assertNotNull(findEntry(id, get, true, true));
	}

	/**
	 * Compares variables by name before delegating. Local variables are mapped by name, so a
	 * duplicate name keeps only the last. Each remote variable must be RQM_TESTCASE_RESULT_NAME
	 * matching the local title, RQM_TESTCASE_RESULT_WEBID matching the remote web id, or a local
	 * name with an equal value; anything else fails. Every local variable must appear remotely.
	 */
	@Override
	protected void assertResourceEquals(Executionresult local, Executionresult remote,
			Set<FullTagName> compProperties) throws AssertionFailedError {
		// Ensure that the variables have been passed off to the remote ER resource correctly (might include extra)
		try {
			Map<String, Variables.Variable> localVariables = new HashMap<String, Variables.Variable>();
			for (Variables.Variable localVariable : local.getVariables().getVariable()) {
				localVariables.put(localVariable.getName(), localVariable);
			}

			for (Variables.Variable remoteVariable : remote.getVariables().getVariable()) {
				String remoteVariableName = remoteVariable.getName();
				String remoteVariableValue = remoteVariable.getValue();
				if ("RQM_TESTCASE_RESULT_NAME".equals(remoteVariableName)) {
					Assert.assertEquals(local.getTitle(), remoteVariableValue);
				} else if ("RQM_TESTCASE_RESULT_WEBID".equals(remoteVariableName)) {
					Assert.assertEquals(String.valueOf(remote.getWebId()), remoteVariableValue);
				} else if (localVariables.containsKey(remoteVariableName)) {
					Assert.assertEquals(localVariables.get(remoteVariableName).getValue(), remoteVariableValue);
				} else {
					Assert.fail("The remote execution result resource contains invalid variable '" + remoteVariableName + "'.");
				}
				// Removing each matched name leaves only local variables the server did not
				// return, which the check below reports.
				localVariables.remove(remoteVariableName);
			}
			if (!localVariables.isEmpty()) {
				Assert.fail("The remote execution result resource does not contain the following variables: "
						+ localVariables.keySet().toString());
			}
		} catch (AssertionFailedError failure) {
			// An AssertionFailedError caught here is rethrown with both resources marshalled to
			// XML and URL-normalised in the message, keeping the original stack trace; if
			// marshalling fails, the original failure is thrown instead.
			try {
				StringWriter localXml = new StringWriter();
				StringWriter remoteXml = new StringWriter();
		
		
				marshaller.marshal(local, localXml);
				marshaller.marshal(remote, remoteXml);
				AssertionFailedError assertionFailedError = new AssertionFailedError(failure.getMessage()
						+ " local XML: "
						+ normalizeUrls(localXml.toString()) + " remote XML: " + normalizeUrls(remoteXml.toString()));
				assertionFailedError.setStackTrace(failure.getStackTrace());
				throw assertionFailedError;
			} catch (JAXBException e) {
				throw failure;
			}
		} catch (Exception e) {
			// Any other exception is turned into an AssertionFailedError whose message includes
			// the full stack trace text.
			StringWriter stackTrace = new StringWriter();
			e.printStackTrace(new PrintWriter(stackTrace));
			throw new AssertionFailedError("Error comparing local and remote execution result resources.  Reason: "
					+ stackTrace.toString());
		}

		// If the comparison properties are not defined, use the default comparison properties
		if (compProperties == null) {
			// Falls back to the default comparison properties only when the caller passes null.
			compProperties = getComparisonProperties();
		}
		// Variables were already compared above, so they are removed from the set before the base
		// comparison; this also changes the set the caller passed in.
		compProperties.remove(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "variables"));
		super.assertResourceEquals(local, remote, compProperties);
	}
}
