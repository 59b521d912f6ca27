/*
 * Runs the shared JAXB resource tests against test cases. A per-project context derives resource
 * URLs from a project base URL. Its setup PUTs the test script, remote script, execution variable,
 * execution variable value and, when configured, a requirement. Its getJaxbResource then builds a
 * fully populated Testcase that points at those URLs. setUp registers one context per project with
 * the URI context manager and runs both setups, so the referenced resources exist before a test
 * case is built. The remaining overrides answer the inherited tests' questions about supported
 * features, XML property sets, priority and categories.
 */
package com.ibm.rqm.xml.tests;

import com.ibm.rqm.xml.bind.Approvals;
import com.ibm.rqm.xml.bind.Category;
import com.ibm.rqm.xml.bind.Executionvariable;
import com.ibm.rqm.xml.bind.Executionvariablevalue;
import com.ibm.rqm.xml.bind.Priority;
import com.ibm.rqm.xml.bind.Recordselectioncriteria;
import com.ibm.rqm.xml.bind.Remotescript;
import com.ibm.rqm.xml.bind.Requirement;
import com.ibm.rqm.xml.bind.Richtext;
import com.ibm.rqm.xml.bind.State;
import com.ibm.rqm.xml.bind.Testcase;
import com.ibm.rqm.xml.bind.Testscript;
import com.ibm.rqm.xml.bind.Variables;
import com.ibm.rqm.xml.bind.jazz.process.TeamArea;

import java.io.StringWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.junit.Assert;
import org.junit.Before;

public class TestcaseJaxbHelperTest extends AbstractJaxbHelperTest<Testcase> {

	/**
	 * Holds the URLs of the prerequisite resources for one project, all derived from a single base
	 * URL. The requirement URL stays null unless reqproUrlSuffix is non-empty, and every later use
	 * of it sits behind the same check.
	 */
	protected class TestcaseContext implements IURLContext {
		String JUNIT_REQPRO_REQUIREMENT_URL = null;
		String JUNIT_TESTSCRIPT_URL = null;
		String JUNIT_REMOTESCRIPT_URL = null;
		String JUNIT_TEMPLATE_URL = null;
		String JUNIT_EXECUTIONVARIABLE_URL = null;
		String JUNIT_EXECUTIONVARIABLEVALUE_URL = null;
		String baseUrl = null;

		protected TestcaseContext(String baseUrl) {
			// Null and empty suffixes are both treated as having no requirement, so neither the
			// URL, the setup PUT nor the testcase link is produced.
			if (reqproUrlSuffix != null && reqproUrlSuffix.length() > 0) {
				JUNIT_REQPRO_REQUIREMENT_URL = baseUrl + "requirement/reqpro/" + reqproUrlSuffix;
			}
			JUNIT_TESTSCRIPT_URL = baseUrl + "testscript/ts_junit";
			JUNIT_REMOTESCRIPT_URL = baseUrl + "remotescript/rs_junit";
			JUNIT_EXECUTIONVARIABLE_URL = baseUrl + "executionvariable/testcase";
			JUNIT_EXECUTIONVARIABLEVALUE_URL = baseUrl + "executionvariablevalue/testcase";
			// getHandlerPath() is inserted twice. If it returned "x", the URL would be baseUrl +
			// "template/x/com.ibm.rqm.planning.templates.x.default".
			JUNIT_TEMPLATE_URL = baseUrl + "template/" + getHandlerPath() + "/com.ibm.rqm.planning.templates." + getHandlerPath() + ".default";
			this.baseUrl = baseUrl;
		}

		/**
		 * Each step marshals a JAXB object to an XML string and PUTs it to a fixed URL. Both 200
		 * and 201 are accepted, so the call passes whether the resource already existed or was
		 * newly created. A failing status stops setup inside checkStatusCode before later
		 * resources are sent.
		 */
		public void setup() throws Exception {

			// PUT the test script first
			Testscript testscript = new Testscript();
			testscript.setTitle("junit testscript");
			State state = new State();
			state.setContent("com.ibm.rqm.planning.common.new");
			testscript.setState(state);

			PutMethod put = new PutMethod(JUNIT_TESTSCRIPT_URL);
			StringWriter sw = new StringWriter();
			marshaller.marshal(testscript, sw);
			StringRequestEntity xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);

			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] { HttpStatus.SC_OK, HttpStatus.SC_CREATED });

			// PUT the remote script.
			Remotescript remotescript = new Remotescript();
			remotescript.setTitle("junit remotscript");
			remotescript.setType("com.ibm.rqm.adapter.commandline");
			put = new PutMethod(JUNIT_REMOTESCRIPT_URL);
			sw = new StringWriter();
			marshaller.marshal(remotescript, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);

			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] { HttpStatus.SC_OK, HttpStatus.SC_CREATED });

			// PUT the execution variable into the project
			Executionvariable variable = new Executionvariable();
			variable.setTitle("testcase");

			put = new PutMethod(JUNIT_EXECUTIONVARIABLE_URL);
			sw = new StringWriter();
			marshaller.marshal(variable, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);

			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] { HttpStatus.SC_OK, HttpStatus.SC_CREATED });

			// PUT the variable value into the project
			Executionvariablevalue val = new Executionvariablevalue();

			Executionvariablevalue.Executionvariable var = new Executionvariablevalue.Executionvariable();
			var.setHref(JUNIT_EXECUTIONVARIABLE_URL);

			val.setTitle("testcaseval");
			val.setExecutionvariable(var);

			put = new PutMethod(JUNIT_EXECUTIONVARIABLEVALUE_URL);
			sw = new StringWriter();
			marshaller.marshal(val, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);

			httpclient.executeMethod(put);
			checkStatusCode(put, new int[] { HttpStatus.SC_OK, HttpStatus.SC_CREATED });			
			
			// Same guard as the constructor. Without it JUNIT_REQPRO_REQUIREMENT_URL would be null
			// when passed to PutMethod.
			if (reqproUrlSuffix != null && reqproUrlSuffix.length() > 0)
			{
				// PUT the reqpro requirement
				Requirement requirement = new Requirement();
				requirement.setTitle("junit reqpro requirement");

				put = new PutMethod(JUNIT_REQPRO_REQUIREMENT_URL);
				sw = new StringWriter();
				marshaller.marshal(requirement, sw);
				xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
				put.setRequestEntity(xml);

				httpclient.executeMethod(put);
				checkStatusCode(put, new int[] { HttpStatus.SC_OK, HttpStatus.SC_CREATED });
			}
		}

		/**
		 * Builds the test case sent to the server. Its hrefs point at the resources PUT by setup,
		 * so it is meant to be used only after setup has run for this context.
		 */
		@Override
		public Testcase getJaxbResource() throws Exception {
			Testcase testcase = new Testcase();

			testcase.setCreator(getCreator(ADMINUSER));
			testcase.setDescription("testcase");
			testcase.setOwner(getOwner(ADMINUSER));
			State state = new State();
			state.setContent("com.ibm.rqm.planning.common.new");
			testcase.setState(state);
			testcase.setTitle("my testcase");
			testcase.setWeight(100);
			
			Priority priority = new Priority();
			priority.setContent("literal.priority.120");
			testcase.setPriority(priority);

			testcase.setCustomAttributes(getCustomAttributes());
			Variables.Variable.Executionvariable var = new Variables.Variable.Executionvariable();
			var.setHref(JUNIT_EXECUTIONVARIABLE_URL);

			Variables.Variable.Executionvariablevalue val = new Variables.Variable.Executionvariablevalue();
			val.setHref(JUNIT_EXECUTIONVARIABLEVALUE_URL);

			Variables variables = getExecVariableMap();
			Variables projectVariables = getProjectExecVariableMap(var, val, "testcase", "testcaseval");
			// Only the first variable from the project map is appended to the generic map. The
			// title and value passed in match those used in setup.
			variables.getVariable().add(projectVariables.getVariable().get(0));
			testcase.setVariables(variables);

			// addCategory returns the result of List.add, which is true for a list. The assertion
			// therefore only fails if that call itself reports false.
			Assert.assertTrue(addCategory(testcase, "junitCategoryTerm1", "junitCategoryValue1"));
			Assert.assertTrue(addCategory(testcase, "junitCategoryTerm2", "junitCategoryValue2"));

			Approvals approvals = createApprovalsResourceHelper();
			testcase.setApprovals(approvals);

			Testcase.Template template = new Testcase.Template();
			template.setHref(JUNIT_TEMPLATE_URL);
			testcase.setTemplate(template);

			Testcase.Testscript testscript = new Testcase.Testscript();
			testscript.setHref(JUNIT_TESTSCRIPT_URL);
			testcase.getTestscript().add(testscript);

			// The record selection is added to the list returned by the getter and never set back.
			// The testcase relies on that list being its own live list, as JAXB-generated getters
			// return.
			List<Testcase.Testcaserecordselection> lstRecSelections = testcase.getTestcaserecordselection();
			Testcase.Testcaserecordselection recSelection = new Testcase.Testcaserecordselection();
			Testcase.Testcaserecordselection.Executionscript exeScript = new Testcase.Testcaserecordselection.Executionscript();
			exeScript.setHref(JUNIT_TESTSCRIPT_URL);
			recSelection.setExecutionscript(exeScript);

			Recordselectioncriteria recSelCriteria = new Recordselectioncriteria();
			recSelCriteria.setColumnName("Composer");
			recSelCriteria.setValue("Schubert");
			recSelection.setRecordselectioncriteria(recSelCriteria);

			lstRecSelections.add(recSelection);

			Testcase.Remotescript remotescript = new Testcase.Remotescript();
			remotescript.setHref(JUNIT_REMOTESCRIPT_URL);
			testcase.getRemotescript().add(remotescript);
			
			if (reqproUrlSuffix != null && reqproUrlSuffix.length() > 0) {
				// The suffix must split into exactly three slash-separated parts. Part 1 is
				// URL-decoded as the project and part 2 is used raw as the id, while part 0 is not
				// used. For "a/My%20Proj/42", the project becomes "My Proj" and the id becomes
				// "42".
				String[] requirementUrlSuffixParts = reqproUrlSuffix.split("/");
				Assert.assertEquals(3, requirementUrlSuffixParts.length);
	
				Testcase.Requirement reqproRequirement = new Testcase.Requirement();
				reqproRequirement.setHref(JUNIT_REQPRO_REQUIREMENT_URL);
				reqproRequirement.setReqProProject(URLDecoder.decode(requirementUrlSuffixParts[1], "UTF-8"));
				reqproRequirement.setReqProId(requirementUrlSuffixParts[2]);
				// The requirement link is marked suspected and the testcase-level suspect flag is
				// set alongside it. suspect is listed among the special and optional reference
				// properties below.
				reqproRequirement.setIsSuspected(true);
				testcase.getRequirement().add(reqproRequirement);
				testcase.setSuspect(true);
			}
			
			//	set the team area of the resource
			TeamArea teamArea = new TeamArea();
			// The team area is derived from this context's project base URL, so each project's
			// test case refers to its own team area.
			teamArea.setUrl(resolveTeamAreaUrlFromResourceUrl(baseUrl));
			testcase.setTeamArea(teamArea);

			Richtext testCaseDesignRichText = new Richtext();
			// The content is an XHTML div carrying its namespace. This section is declared as rich
			// text in getRichTextProperties.
			testCaseDesignRichText.getContent().add("<div xmlns=\"http://www.w3.org/1999/xhtml\">This is the design of the test case!</div>");
			testcase.setComIbmRqmPlanningEditorSectionTestCaseDesign(testCaseDesignRichText);
			return testcase;
		}
	}

	/**
	 * super.setUp() runs first; the contexts are then registered before their setup is called.
	 * Both projects get the same prerequisite resources, each under its own base URL.
	 */
	@Override
	@Before
	public void setUp() throws Exception {
		super.setUp();

		TestcaseContext proj1Parms = new TestcaseContext(baseUrlProj1);
		TestcaseContext proj2Parms = new TestcaseContext(baseUrlProj2);
		URIContextMgr mgr = URIContextMgr.getInstance();
		mgr.registerFirst(proj1Parms);
		mgr.registerSecond(proj2Parms);

		proj1Parms.setup();
		proj2Parms.setup();
	}

	/**
	 * Public, static and not final. getResourceName returns whatever value it holds at call time.
	 */
	public static String TEST_CASE_RESOURCE_NAME = "testcase";

	/**
	 * This and the other supports* overrides return true to switch on the matching inherited test
	 * paths for test cases.
	 */
	@Override
	boolean supportsLockAndUnlock() {
		return true;
	}

	@Override
	boolean supportsArchivedHistory() {
		return true;
	}

	@Override
	boolean supportsCustomSections() {
		return true;
	}

	@Override
	boolean supportsResourceHistory() {
		return true;
	}

	@Override
	boolean supportsSnapshot() {
		return true;
	}

	@Override
	boolean supportsOslc() {
		return true;
	}

	@Override
	protected Set<FullTagName> getRichTextProperties() {
		// The set comes from the superclass and is added to before being returned. The tag matches
		// the section set in getJaxbResource and also appears in getSupportedProperties.
		Set<FullTagName> richTextProperties = super.getRichTextProperties();
		richTextProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "com.ibm.rqm.planning.editor.section.testCaseDesign"));
		return richTextProperties;
	}

	@Override
	protected Set<FullTagName> getSupportedProperties() {
		// Lists the elements a test case is expected to carry. Most of them correspond to a setter
		// called in getJaxbResource. The requirement element is not listed here even when it is
		// populated.
		Set<FullTagName> properties = super.getSupportedProperties();
		properties.add(new FullTagName("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "team-area"));
		properties.add(new FullTagName("http://purl.org/dc/elements/1.1/", "title"));
		properties.add(new FullTagName("http://purl.org/dc/elements/1.1/", "description"));
		properties.add(new FullTagName("http://purl.org/dc/elements/1.1/", "creator"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/v0.1/", "state"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/v0.1/", "owner"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "weight"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "approvals"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "variables"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testscript"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "remotescript"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "template"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "priority"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testcaserecordselection"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "customAttributes"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "category"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "suspect"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "com.ibm.rqm.planning.editor.section.testCaseDesign"));
		return properties;
	}

	@Override
	protected Set<FullTagName> getSpecialProperties() {
		// Record selection and suspect are also added to the optional reference properties below.
		Set<FullTagName> properties = super.getSpecialProperties();
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testcaserecordselection"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "suspect"));
		return properties;
	}

	@Override
	protected Set<FullTagName> getOptionalReferenceProperties() {
		// The requirement element is included only when reqproUrlSuffix is non-empty, matching
		// when getJaxbResource adds a requirement link.
		Set<FullTagName> properties = super.getOptionalReferenceProperties();
		properties.add(new FullTagName("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "team-area"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testscript"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "remotescript"));
		
		if (reqproUrlSuffix != null && reqproUrlSuffix.length() > 0) {
			properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "requirement"));
		}
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "testcaserecordselection"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "suspect"));
		return properties;
	}

	@Override
	protected String getResourceName() {
		return TEST_CASE_RESOURCE_NAME;
	}

	@Override
	protected String getResourceUiName() {
		return "Test Case";
	}

	@Override
	protected String getOslcResourceName() {
		return "com.ibm.rqm.planning.VersionedTestCase";
	}

	@Override
	protected void assertPriority(Testcase resource) {
		// getJaxbResource sets only the priority content, so the final check passes only for a
		// priority whose resource has been filled in by the time it is checked.
		Assert.assertNotNull(resource.getPriority());
		Assert.assertNotNull(resource.getPriority().getContent());
		Assert.assertEquals(resource.getPriority().getContent(), "literal.priority.120");
		Assert.assertNotNull(resource.getPriority().getResource());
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
	protected String getCategoryTypeScope() {
		// The same scope string is hard-coded again in resolveCategories.
		return "TestCase";
	}

	@Override
	protected boolean addCategory(Testcase resource, String term, String value) throws Exception {
		// Adds a term/value category directly to the testcase's category list. The list is not
		// checked for duplicates.
		Testcase.Category category = new Testcase.Category();
		category.setTerm(term);
		category.setValue(value);
		return resource.getCategory().add(category);
	}

	@Override
	protected List<Category> resolveCategories(Testcase resource) throws Exception {
		// Resolves each category by term, scope and value. The size assertion expects exactly the
		// two categories added in getJaxbResource, so adding or removing one there would fail
		// here.
		List<Category> categories = new ArrayList<Category>();
		for (Testcase.Category category : resource.getCategory()) {
			categories.add(resolveCategory(category.getTerm(), "TestCase", category.getValue()));
		}
		Assert.assertEquals(2, categories.size());
		return categories;
	}

	@Override
	protected void clearAllCategories(Testcase resource) throws Exception {
		resource.getCategory().clear();
	}

	@Override
	protected void makeAllCategoriesUnique(Testcase resource) throws Exception {
		// getUniqueString is called separately for the term and for the value, and the result is
		// appended to the existing text in place.
		for (Testcase.Category category : resource.getCategory()) {
			category.setTerm(category.getTerm() + getUniqueString());
			category.setValue(category.getValue() + getUniqueString());
		}
	}

	@Override
	boolean supportsFields() {
		return true;
	}

	@Override
	boolean supportsRichText() {
		return true;
	}

	@Override
	protected Set<FullTagName> getSelectedNestedProperties() {
		// This description uses the dc terms namespace, unlike the dc elements 1.1 description in
		// getSupportedProperties.
		Set<FullTagName> properties = super.getSelectedNestedProperties();
		properties.add(new FullTagName("http://purl.org/dc/terms/", "description"));
		return properties;
	}
}
