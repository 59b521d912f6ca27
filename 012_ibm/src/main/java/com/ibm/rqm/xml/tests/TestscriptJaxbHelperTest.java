/*
 * Exercises a REST test-script resource on two projects. For each project, a nested context first
 * creates the server resources a script needs: a datapool attachment and datapool, a keyword that
 * links to a fresh script, and an execution variable with a value. It then builds a full
 * Testscript that references them. The overrides tell the abstract base which XML properties and
 * features this resource has, and how its categories are added, resolved and cleared. The tests
 * here cover draft resources, step round-trips, and linking a task to a script, all through HTTP
 * calls on the shared httpclient.
 */
package com.ibm.rqm.xml.tests;

import com.ibm.rqm.xml.bind.Adaptertask;
import com.ibm.rqm.xml.bind.Approvals;
import com.ibm.rqm.xml.bind.Category;
import com.ibm.rqm.xml.bind.Datapool;
import com.ibm.rqm.xml.bind.Executionvariable;
import com.ibm.rqm.xml.bind.Executionvariablevalue;
import com.ibm.rqm.xml.bind.Keyword;
import com.ibm.rqm.xml.bind.Recordselectioncriteria;
import com.ibm.rqm.xml.bind.State;
import com.ibm.rqm.xml.bind.Step;
import com.ibm.rqm.xml.bind.Testscript;
import com.ibm.rqm.xml.bind.Variables;
import com.ibm.rqm.xml.bind.jazz.process.TeamArea;

import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * The type argument fixes the JAXB resource class that the base test marshals, unmarshals and
 * compares.
 */
public class TestscriptJaxbHelperTest extends AbstractJaxbHelperTest<Testscript>
{
	/**
	 * The value that getResourceName returns.
	 */
	public static String TEST_SCRIPT_RESOURCE_NAME = "testscript";

	/**
	 * Per-project fixture. setup must run before getJaxbResource, because the steps call
	 * attachmentURL.toString(), which throws a NullPointerException while the field is still null.
	 */
	protected class URLTestscriptContext implements IURLContext
	{
		/**
		 * Set by setup from postNewDatapool. It is sent as the datapool attachment and as step 0's
		 * attachment, and doTestSteps expects it back on step 0.
		 */
		private URL attachmentURL;
		/**
		 * Location of the keyword that setup creates. It becomes the link of step 2 and is
		 * expected back on it.
		 */
		private String keywordURL;
		private String baseUrl;
		/**
		 * The URL is a plain concatenation, so baseUrl must end with a slash. For example, "base/"
		 * gives "base/executionvariable/testscript".
		 */
		private String JUNIT_EXECUTIONVARIABLE_URL = null;
		private String JUNIT_EXECUTIONVARIABLEVALUE_URL = null;

		protected URLTestscriptContext(String baseUrl)
		{
			super();
			this.baseUrl = baseUrl;
			this.JUNIT_EXECUTIONVARIABLE_URL = baseUrl + "executionvariable/testscript";
			this.JUNIT_EXECUTIONVARIABLEVALUE_URL = baseUrl + "executionvariablevalue/testscript";
		}

		/**
		 * The steps run in dependency order: the datapool attachment before the datapool, the
		 * script before the keyword that points at it, and the variable before the value that
		 * points at it.
		 */
		public void setup() throws Exception
		{
			attachmentURL = postNewDatapool();

			Datapool datapool = new Datapool();
			datapool.setTitle("junit datapool");
			datapool.setDescription("junit datapool");
			Datapool.Attachment attachment = new Datapool.Attachment();
			attachment.setHref(attachmentURL.toString());
			datapool.setAttachment(attachment);

			// The id is fixed, so later runs update the same datapool. That is why 200 is accepted
			// alongside 201, and getJaxbResource refers to this same "datapool/junit" href.
			PutMethod put = new PutMethod(baseUrl + "datapool/junit");
			StringWriter sw = new StringWriter();
			marshaller.marshal(datapool, sw);
			StringRequestEntity xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, 200, 201);

			State state = new State();
			state.setContent("com.ibm.rqm.planning.common.new");
			Testscript testscript = new Testscript();
			testscript.setTitle("junit testscript");
			testscript.setState(state);
			// A unique id makes each run create a new script, so only 201 or 303 is accepted.
			PutMethod putMethod = new PutMethod(baseUrl + "testscript/junit_1" + getUniqueString());
			putMethod.setRequestEntity(createRequestEntity(testscript));
			int responseCode = httpclient.executeMethod(putMethod);
			checkStatusCode(putMethod, 201, 303);
			String testScriptUrl = putMethod.getURI().toString();
			// On 303 the real location is in the Content-Location header. Otherwise the request
			// URI is used.
			if (responseCode == HttpStatus.SC_SEE_OTHER)
			{
				testScriptUrl = putMethod.getResponseHeader("Content-Location").getValue();
			}

			Keyword.Testscript keywordTestscript = new Keyword.Testscript();
			keywordTestscript.setHref(testScriptUrl);
			Keyword keyword = new Keyword();
			keyword.setTitle("junit keyword");
			keyword.setTestscript(keywordTestscript);

			putMethod = new PutMethod(baseUrl + "keyword/junit" + getUniqueString());
			putMethod.setRequestEntity(createRequestEntity(keyword));
			responseCode = httpclient.executeMethod(putMethod);
			checkStatusCode(putMethod, 201, 303);
			keywordURL = putMethod.getURI().toString();
			// Same URL resolution as for the script above.
			if (responseCode == HttpStatus.SC_SEE_OTHER)
			{
				keywordURL = putMethod.getResponseHeader("Content-Location").getValue();
			}

			//Variables
			Executionvariable variable = new Executionvariable();
			variable.setTitle("testscript");

			// The URL is fixed, so an existing variable from an earlier run is answered with 200
			// instead of 201.
			put = new PutMethod(JUNIT_EXECUTIONVARIABLE_URL);
			sw = new StringWriter();
			marshaller.marshal(variable, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, HttpStatus.SC_OK, HttpStatus.SC_CREATED);

			Executionvariablevalue.Executionvariable var = new Executionvariablevalue.Executionvariable();
			// The value refers to the variable by href, so the variable PUT above must have
			// succeeded first.
			var.setHref(JUNIT_EXECUTIONVARIABLE_URL);
			Executionvariablevalue val = new Executionvariablevalue();
			val.setTitle("testscriptval");
			val.setExecutionvariable(var);

			put = new PutMethod(JUNIT_EXECUTIONVARIABLEVALUE_URL);
			sw = new StringWriter();
			marshaller.marshal(val, sw);
			xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
			put.setRequestEntity(xml);
			httpclient.executeMethod(put);
			checkStatusCode(put, HttpStatus.SC_OK, HttpStatus.SC_CREATED);
		}

		@Override
		public Testscript getJaxbResource() throws Exception
		{
			// Builds the resource that the base tests create, as well as doTestSteps.
			Testscript testscript = new Testscript();
			testscript.setCreator(getCreator(ADMINUSER));
			testscript.setDescription("testscript");
			testscript.setOwner(getOwner(ADMINUSER));
			State state = new State();
			state.setContent("com.ibm.rqm.planning.common.new");
			testscript.setState(state);
			testscript.setTitle("my testscript");
			testscript.setScripttype("com.ibm.rqm.planning.common.scripttype.manual");
			testscript.setCustomAttributes(getCustomAttributes());
			Testscript.Datapool datapool = new Testscript.Datapool();
			datapool.setHref(baseUrl + "datapool/junit");
			testscript.setDatapool(datapool);

			Testscript.Steps steps = new Testscript.Steps();
			// Builds three top-level steps. Step 0 is an execution step with expected result,
			// property and attachment. Step 1 is a group holding three verification sub-steps.
			// Step 2 is a keyword step whose only non-null part is its link to keywordURL.
			for (int i=0; i<3; i++)
			{
				if (i == 1)
				{
					// For i = 1, name, title and comment are all "step 1" and the description is
					// "perform step 1".
					Step subStep = createStep("group", "step " + i, "step " + i, "step " + i, "perform step " + i, null, null, null, null, null);
					for (int j=0; j<3; j++)
					{
						subStep.getStep().add(createStep("verification", "embedded step " + j, "embedded step " + j, "embedded step " + j, "perform embedded step " + j, null, null, null, null, null));
					}
					steps.getStep().add(subStep);
				}
				else if (i == 2)
				{
					steps.getStep().add(createStep("keyword", null, null, null, null, null, null, null, null, keywordURL));
				}
				else
				{
					// For i = 0, this adds the expected result "expected result for step 0" and a
					// property named ".CompareData" with value "dataToCompare". doTestSteps later
					// expects that value from getCompare.
					steps.getStep().add(createStep("execution", "step " + i, "step " + i, "step " + i, "perform step " + i, "expected result for step " + i, ".CompareData", "dataToCompare", attachmentURL.toString(), null));
				}
			}
			testscript.setSteps(steps);

			// No setter is called, so the criterion reaches the resource only through the list
			// this getter returns.
			List<Recordselectioncriteria> recordsSelectionCriteria = testscript.getRecordselectioncriteria();
			Recordselectioncriteria recSelectionCriteria = new Recordselectioncriteria ();
			recSelectionCriteria.setColumnName("Composer");
			recSelectionCriteria.setValue("Schubert");
			recordsSelectionCriteria.add(recSelectionCriteria);
			
			TeamArea teamArea = new TeamArea();
			// The team area is derived from this project's baseUrl, so each context points at its
			// own project.
			teamArea.setUrl(resolveTeamAreaUrlFromResourceUrl(baseUrl));
			testscript.setTeamArea(teamArea);

			// categories is supported by this resource
			Assert.assertTrue(addCategory(testscript,"junitCategoryTerm1","junitCategoryValue1"));
			Assert.assertTrue(addCategory(testscript, "junitCategoryTerm2", "junitCategoryValue2"));
			
			//Variable Value
			com.ibm.rqm.xml.bind.Variables.Variable.Executionvariable execVariable = new com.ibm.rqm.xml.bind.Variables.Variable.Executionvariable();			
			execVariable.setHref(JUNIT_EXECUTIONVARIABLE_URL);
			com.ibm.rqm.xml.bind.Variables.Variable.Executionvariablevalue execVariableValue = new com.ibm.rqm.xml.bind.Variables.Variable.Executionvariablevalue();
			execVariableValue.setHref(JUNIT_EXECUTIONVARIABLEVALUE_URL);

			Variables variables = getExecVariableMap();
			// The titles "testscript" and "testscriptval" match those that setup PUT to the same
			// two hrefs. Only the first project variable is appended to the base map.
			Variables projectVariables = getProjectExecVariableMap(execVariable, execVariableValue, "testscript", "testscriptval");
			variables.getVariable().add(projectVariables.getVariable().get(0));
			testscript.setVariables(variables);
			// approval
			Approvals approvals = createApprovalsResourceHelper();
			testscript.setApprovals(approvals);
			
			return testscript;
		}
	}
	
	/**
	 * super.setUp comes first, because setup uses the inherited client, marshaller and base URLs.
	 * The contexts are registered as first and second before setup runs, and doTestSteps later
	 * reads the first one back.
	 */
	@Override
	@Before
	public void setUp() throws Exception
	{
		super.setUp();
		URLTestscriptContext proj1Parms = new URLTestscriptContext(baseUrlProj1);
		URLTestscriptContext proj2Parms = new URLTestscriptContext(baseUrlProj2);
		URIContextMgr mgr = URIContextMgr.getInstance();
		mgr.registerFirst(proj1Parms);
		mgr.registerSecond(proj2Parms);
		proj1Parms.setup();
		proj2Parms.setup();
	}

	@Override
	protected Set<FullTagName> getSupportedProperties()
	{
		// Adds this resource's namespace and tag pairs to the base set. Steps, record selection
		// criteria and the team area also appear in the special and optional-reference sets below.
		Set<FullTagName> properties = super.getSupportedProperties();
		properties.add(new FullTagName("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "team-area"));
		properties.add(new FullTagName("http://purl.org/dc/elements/1.1/", "title"));
		properties.add(new FullTagName("http://purl.org/dc/elements/1.1/", "description"));
		properties.add(new FullTagName("http://purl.org/dc/elements/1.1/", "creator"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/v0.1/", "state"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/v0.1/", "owner"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "scripttype"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "steps"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "approvals"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "datapool"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "recordselectioncriteria"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "customAttributes"));
		properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "category"));
		return properties;
	}

	@Override
	protected Set<FullTagName> getArchivedProperties()
	{
		// Only title and description are added to the base set for archived resources.
		Set<FullTagName> properties = super.getArchivedProperties();
		properties.add(new FullTagName("http://purl.org/dc/elements/1.1/", "title"));
		properties.add(new FullTagName("http://purl.org/dc/elements/1.1/", "description"));
		return properties;
	}

    @Override
    protected Set<FullTagName> getSpecialProperties()
    {
        // Steps and record selection criteria are added to the special set on top of appearing in
        // the supported set.
        Set<FullTagName> properties = super.getSpecialProperties();
        properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "steps"));
        properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "recordselectioncriteria"));
        return properties;
    }

    @Override
    protected Set<FullTagName> getOptionalReferenceProperties()
    {
        Set<FullTagName> properties = super.getOptionalReferenceProperties();
        properties.add(new FullTagName("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "team-area"));
        return properties;
    }

	@Override
	boolean supportsResourceIncludeArchived()
	{
		// Archived inclusion follows soft-delete support instead of being fixed.
		return supportsSoftDelete();
	}

	@Override
	boolean supportsLockAndUnlock() {
		return true;
	}

	@Override
	boolean supportsSnapshot() {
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
	
	@Override
	boolean supportsOslc() {
		return true;
	}

	@Override
	protected String getCategoryTypeScope() {
		// The same scope literal is passed to resolveCategory in resolveCategories.
		return "ManualExecutionScript";
	}

	@Override
	protected boolean addCategory(Testscript resource, String term, String value) throws Exception {
		Testscript.Category category = new Testscript.Category();
		category.setTerm(term);
		category.setValue(value);
		return resource.getCategory().add(category);
	}

	@Override
	protected List<Category> resolveCategories(Testscript resource) throws Exception {
		List<Category> categories = new ArrayList<Category>();
		for (Testscript.Category category : resource.getCategory()) {
			categories.add(
					resolveCategory(category.getTerm(), "ManualExecutionScript", category.getValue()));
		}
		Assert.assertEquals(2, categories.size());
		return categories;
	}
	
	@Override
	protected void clearAllCategories(Testscript resource) throws Exception {
		resource.getCategory().clear();
	}
	
	@Override
	protected void makeAllCategoriesUnique(Testscript resource) throws Exception {
		for (Testscript.Category category : resource.getCategory()) {
			category.setTerm(category.getTerm() + getUniqueString());
			category.setValue(category.getValue() + getUniqueString());
		}
	}
	
	@Override
	protected String getResourceName() {
		return TEST_SCRIPT_RESOURCE_NAME;
	}

	@Override
	protected String getResourceUiName() {
		return "Test Script";
	}

	@Override
	protected String getOslcResourceName() {
		return "com.ibm.rqm.planning.VersionedExecutionScript";
	}

	@Override
	boolean supportsFields() {
		return true;
	}

	@Override
	boolean supportsRichText() {
		return true;
	}

	@Test
	public void testPutDraftResource() throws Exception
	{
		// Each draft test returns early and passes when the operation is unsupported, unless
		// FAIL_IF_NOT_IMPLEMENTED is set.
		if (!supportsPut() && !FAIL_IF_NOT_IMPLEMENTED)
			return;

		String id = generateId();
		// The draft flag rides in the id string as a query, so the GET must repeat "?draft=true"
		// to address the same draft.
		PutMethod put = getPutMethod(getResourceUrl(baseUrlProj1), id + "?draft=true");
		RequestEntity reqEntity = createRequestEntity(getFirstJaxbResource());
		put.setRequestEntity(reqEntity);
		httpclient.executeMethod(put);
		checkStatusCode(put, HttpStatus.SC_CREATED);

		GetMethod get = getGetMethod(getResourceUrl(baseUrlProj1), id + "?draft=true");
		httpclient.executeMethod(get);
		checkStatusCode(get, HttpStatus.SC_OK);		
	}

	@Test
	public void testUpdateDraftResource() throws Exception
	{
		if (!supportsUpdate() && !FAIL_IF_NOT_IMPLEMENTED)
			return;

		String id = generateId();
		PutMethod put = getPutMethod(getResourceUrl(baseUrlProj1), id + "?draft=true");
		RequestEntity reqEntity = createRequestEntity(getFirstJaxbResource());

		put.setRequestEntity(reqEntity);
		httpclient.executeMethod(put);
		checkStatusCode(put, HttpStatus.SC_CREATED);

		GetMethod get = getGetMethod(getResourceUrl(baseUrlProj1), id + "?draft=true");
		httpclient.executeMethod(get);
		checkStatusCode(get, HttpStatus.SC_OK);
		Testscript testscript = (Testscript)unmarshaller.unmarshal(get.getResponseBodyAsStream());

		modifyResources(new Testscript[] {testscript});

		put = getPutMethod(getResourceUrl(baseUrlProj1), id + "?draft=true");
		reqEntity = createRequestEntity(testscript);
		put.setRequestEntity(reqEntity);
		httpclient.executeMethod(put);
		checkStatusCode(put, HttpStatus.SC_OK);

		get = getGetMethod(getResourceUrl(baseUrlProj1), id + "?draft=true");
		httpclient.executeMethod(get);
		checkStatusCode(get, HttpStatus.SC_OK);			
	}

	@Test
	public void testDeleteDraftResource() throws Exception
	{
		if (!supportsDelete() && !FAIL_IF_NOT_IMPLEMENTED)
			return;

		String id = generateId();
		PutMethod put = getPutMethod(getResourceUrl(baseUrlProj1), id + "?draft=true");
		RequestEntity reqEntity = createRequestEntity(getFirstJaxbResource());

		put.setRequestEntity(reqEntity);
		httpclient.executeMethod(put);
		checkStatusCode(put, HttpStatus.SC_CREATED);

		GetMethod get = getGetMethod(getResourceUrl(baseUrlProj1), id + "?draft=true");
		httpclient.executeMethod(get);
		checkStatusCode(get, HttpStatus.SC_OK);

		DeleteMethod delete = getDeleteMethod(getResourceUrl(baseUrlProj1), id + "?draft=true");
		httpclient.executeMethod(delete);
		checkStatusCode(delete, HttpStatus.SC_OK);

		get = getGetMethod(getResourceUrl(baseUrlProj1), id + "?draft=true");
		httpclient.executeMethod(get);
		checkStatusCode(get, HttpStatus.SC_NOT_FOUND);
	}
	
	@Test
	public void testSteps() throws Exception
	{
		// Non-draft run. The returned URI is not needed here.
		doTestSteps(false);
	}

	@Test
	public void testMTSRBehavior() throws Exception {
		// create and retrieve new test script
		String scriptURI = doTestSteps(true);

		// create new task
		TasksJaxbHelperTest taskTester = new TasksJaxbHelperTest();
		// The task tester needs its own setUp before getFirstJaxbResource can build a task.
		taskTester.setUp();
		Adaptertask local = (Adaptertask) taskTester.getFirstJaxbResource();
		PostMethod post = getPostMethod(taskTester.getResourceUrl(baseUrlProj1));
		RequestEntity requestEntity = createRequestEntity(local);
		post.setRequestEntity(requestEntity);
		httpclient.executeMethod(post);
		checkStatusCode(post, new int[] {HttpStatus.SC_CREATED});

		// retrieve new task
		String id = post.getResponseHeader("Content-Location").getValue();
		GetMethod get = getGetMethod(taskTester.getResourceUrl(baseUrlProj1), id);
		httpclient.executeMethod(get);
		checkStatusCode(get, HttpStatus.SC_OK);
		Adaptertask remote = (Adaptertask) unmarshaller.unmarshal(get.getResponseBodyAsStream());

		// set and update task test script field
		Adaptertask.Testscript linkTestScript = new Adaptertask.Testscript();
		linkTestScript.setHref(scriptURI);
		remote.setTestscript(linkTestScript);
		PutMethod put = getPutMethod(taskTester.getResourceUrl(baseUrlProj1),
				id);
		put.setRequestEntity(createRequestEntity(remote));
		httpclient.executeMethod(put);
		checkStatusCode(put, HttpStatus.SC_OK);

		// retrieve updated task
		get = getGetMethod(taskTester.getResourceUrl(baseUrlProj1), id);
		httpclient.executeMethod(get);
		checkStatusCode(get, HttpStatus.SC_OK);

		// verify task test script field
		remote = (Adaptertask) unmarshaller.unmarshal(get
				.getResponseBodyAsStream());
		linkTestScript = remote.getTestscript();
		assert scriptURI.equals(linkTestScript.getHref());
	}

	/**
	 * @return	URL of test script
	 */
	private String doTestSteps(boolean isDraftResource) throws Exception {
		if (!supportsPost() && !FAIL_IF_NOT_IMPLEMENTED)
			return null;

		// The first registered context belongs to project 1, which matches baseUrlProj1 here.
		URLTestscriptContext urlTestscriptContext = (URLTestscriptContext)URIContextMgr.getInstance().getFirst();
		
		PostMethod postMethod = getPostMethod(getResourceUrl(baseUrlProj1)
				+ (isDraftResource ? "?draft=true" : ""));
		postMethod.setRequestEntity(createRequestEntity(urlTestscriptContext.getJaxbResource()));

		int responseCode = httpclient.executeMethod(postMethod);
		checkStatusCode(postMethod, new int[] {HttpStatus.SC_CREATED});
		GetMethod getMethod = null;
		String resourceURI = null;
		// For a 303 or a draft, Content-Location is taken as the full URI. Otherwise it is
		// appended to the resource URL after a slash.
		if (responseCode == HttpStatus.SC_SEE_OTHER || isDraftResource) {
			resourceURI = postMethod.getResponseHeader("Content-Location")
					.getValue();

		} else {
			resourceURI = getResourceUrl(baseUrlProj1) + "/"
					+ postMethod.getResponseHeader("Content-Location").getValue();
		}

		getMethod = new GetMethod(resourceURI);
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod, HttpStatus.SC_OK);

		Testscript testscript = (Testscript) unmarshaller.unmarshal(getMethod
				.getResponseBodyAsStream());
		// The expected values differ from what was sent. Step 1 was sent as "group" but is
		// expected as "execution" with index 2. Its sub-steps are expected with name and title
		// equal to their description "perform embedded step j", a null comment and a null index.
		List<Step> steps = testscript.getSteps().getStep();
		Assert.assertEquals(3, steps.size());
		for (int i=0; i<3; i++)
		{
			Step step = steps.get(i);
			if (i == 1)
			{
				assertStep(step, "execution", "step " + i, "step " + i, "step " + i, i+1, "perform step " + i, null, null, null, null);
				List<Step> subSteps = step.getStep();
				Assert.assertEquals(3, subSteps.size());
				for (int j=0; j<3; j++)
				{
					Step subStep = subSteps.get(j);
					assertStep(subStep, "execution", "perform embedded step " + j, "perform embedded step " + j, null, null, "perform embedded step " + j, null, null, null, null);
				}
			}
			else if (i == 2)
			{
				// The keyword step, sent with all text null, is expected back with an empty
				// comment, an empty compare value, index 3 and the keyword link.
				assertStep(step, "keyword", null, null, "", i + 1, null, null, "", null, urlTestscriptContext.keywordURL);
			}
			else
			{
				assertStep(step, "execution", "step " + i, "step " + i, "step " + i, i+1, "perform step " + i, "expected result for step " + i, "dataToCompare", urlTestscriptContext.attachmentURL.toString(), null);
			}
		}
		return resourceURI;
	}

	/**
	 * A description is always attached, even when its text is null. Expected result, attachment
	 * and link are added only when non-null, and the property only when both its name and value
	 * are non-null.
	 */
	private Step createStep(String type, String name, String title, String comment, String description,
							String expectedResult, String propertyName, String propertyValue, String attachmentUrl,
							String keywordUrl)
	{
		Step step = new Step();
		step.setType(type);
		step.setName(name);
		step.setTitle(title);
		step.setComment(comment);
		Step.Description stepDescription = new Step.Description();
		stepDescription.getContent().add(description);
		step.setDescription(stepDescription);
		
		if (expectedResult != null)
		{
			Step.ExpectedResult stepExpectedResult = new Step.ExpectedResult();
			stepExpectedResult.getContent().add(expectedResult);
			step.setExpectedResult(stepExpectedResult);
		}
		
		if (propertyName != null && propertyValue != null)
		{
			Step.Property property = new Step.Property();
			property.setName(propertyName);
			property.setValue(propertyValue);
			step.getProperty().add(property);
		}
		
		if (attachmentUrl != null)
		{
			Step.Attachment attachment = new Step.Attachment();
			attachment.setHref(attachmentUrl);
			step.getAttachment().add(attachment);
		}
		
		if (keywordUrl != null)
		{
			Step.Link keywordLink = new Step.Link();
			keywordLink.setHref(keywordUrl);
			step.setLink(keywordLink);
		}
		
		return step;
	}
	
	/**
	 * A null expectation means the part must be absent. For compare, null means null or blank. An
	 * attachment URL means exactly one attachment with that href. stepIndex is compared as an
	 * Integer, so null requires a null index.
	 */
	private void assertStep(Step step, String type, String name, String title, String comment, Integer stepIndex, String description, String expectedResult, String compare, String attachmentUrl, String keywordUrl) throws Exception
	{
		Assert.assertEquals(type, step.getType());
		Assert.assertEquals(name, step.getName());
		Assert.assertEquals(title, step.getTitle());
		Assert.assertEquals(comment, step.getComment());
		if (description != null)
		{
			assertPlainTextContent(description, step.getDescription().getContent());
		}
		else
		{
			Assert.assertNull(step.getDescription());
		}
		Assert.assertEquals(stepIndex, step.getStepIndex());
		if (expectedResult != null)
		{
			assertPlainTextContent(expectedResult, step.getExpectedResult().getContent());
		}
		else
		{
			Assert.assertNull(step.getExpectedResult());
		}
		if (compare != null)
		{
			Assert.assertEquals(compare, step.getCompare());
		}
		else
		{
			String stepCompare = step.getCompare();
			// trim().isEmpty() lets whitespace-only compare values count as absent.
			Assert.assertTrue(stepCompare == null || stepCompare.trim().isEmpty());
		}
		if (attachmentUrl != null)
		{
			List<Step.Attachment> attachments = step.getAttachment();
			Assert.assertEquals(1, attachments.size());
			Step.Attachment attachment = attachments.get(0);
			Assert.assertEquals(attachmentUrl, attachment.getHref());
		}
		else
		{
			Assert.assertEquals(0, step.getAttachment().size());
		}
		if (keywordUrl != null)
		{
			assertEquals(keywordUrl, step.getLink().getHref());
		}
		else
		{
			Assert.assertNull(step.getLink());
		}
	}

	@Override
	protected Set<FullTagName> getSelectedNestedProperties() {
		// Adds the dc terms description tag to the nested properties chosen by the base.
		Set<FullTagName> properties = super.getSelectedNestedProperties();
		properties.add(new FullTagName("http://purl.org/dc/terms/", "description"));
		return properties;
	}
}
