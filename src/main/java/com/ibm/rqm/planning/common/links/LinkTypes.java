package com.ibm.rqm.planning.common.links;

/**
 * Each constant is a link type id, and ids are compared as exact strings, so prefix and case must
 * be copied as written. The prefixes vary and do not follow this package. RELATED_SUITE uses an
 * execution prefix, the requirement and CALM ids use "linkType" with a capital T, and the approval
 * ids use a process prefix. The planning ids use "linktype" in lower case. Some names also differ
 * from their ids: TESTSCRIPT_APPROVAL maps to "executionScriptApproval" and TESTRESULT_APPROVAL to
 * "testcaseResultApproval". CALM_REQUIREMENT_TEST_STEP_FOR_SNAPSHOT is the CALM test step id with
 * ".for.snapshot" appended. The data pool link type used by TestscriptProxy is not among these
 * constants.
 */
public class LinkTypes {

    /**
     * Link id for relation between Plans and other Plans
     */
    public static final String RELATED_PLAN = "com.ibm.rqm.planning.linktype.relatedplan";

    /**
     * Link id for relation between TestCase and other TestCases
     */
    public static final String RELATED_CASE = "com.ibm.rqm.planning.linktype.relatedcase";

    /**
     * Link id for relation between TestCase and Test Scripts
     */
    public static final String RELATED_SCRIPT = "com.ibm.rqm.planning.linktype.relatedscript";

    /**
     * Link id for relation between Environments and other Environments
     */
    public static final String CONFIGURATION_LINK = "com.ibm.rqm.planning.environments";

    /**
     * Link id for relation between Plans and referenced Plans
     */
    public static final String REFERENCED_PLAN = "com.ibm.rqm.planning.linktype.referencedplan";

    /**
     * Link id for relation to the Test Case that tests an item
     */
    public static final String TESTEDBY_TESTCASE = "com.ibm.rqm.planning.linktype.testedByTestCase";

    /**
     * Link id for relation to the Test Script Step that tests an item
     */
    public static final String TESTEDBY_TESTSCRIPTSTEP = "com.ibm.rqm.planning.linktype.testedByTestScriptStep";

    /**
     * link id for relation between Test Plans to Test Suites
     */
    public static final String RELATED_SUITE = "com.ibm.rqm.execution.linktype.relatedsuite";

    /**
     * link id for relation between Test Plans to Requirements
     */
    public static final String REQUIREMENT_PLAN = "com.ibm.rqm.requirement.linkType.testPlan";

    /**
     * link id for relation between Test Case to Requirements
     */
    public static final String REQUIREMENT_CASE = "com.ibm.rqm.requirement.linkType.testCase";

    /**
     * link id for relation between Test Case and CALM requirements
     */
    public static final String CALM_REQUIREMENT_CASE = "com.ibm.rqm.calmrequirement.linkType.testCase";

    /**
     * link id for relation between Test Step and CALM requirements
     */
    public static final String CALM_REQUIREMENT_TEST_STEP = "com.ibm.rqm.calmrequirement.linkType.testStep";

    /**
     * link id for relation between Test Step Result and CALM requirements
     */
    public static final String CALM_REQUIREMENT_TEST_RESULT_STEP = "com.ibm.rqm.calmrequirement.linkType.testResultStep";

    /**
     * link id for relation between Test Step and CALM requirements in a snapshot
     */
    public static final String CALM_REQUIREMENT_TEST_STEP_FOR_SNAPSHOT = "com.ibm.rqm.calmrequirement.linkType.testStep.for.snapshot";

    /**
     * Link ID for linking a test case to the requirement it validates.
     */
    public static final String TESTCASE_VALIDATES_REQUIREMENT = "com.ibm.rqm.planning.linktype.testcase.validatesRequirement";

    /**
     * Link ID for linking a test plan to the requirement set it validates.
     */
    public static final String TESTPLAN_VALIDATES_REQUIREMENT_SET = "com.ibm.rqm.planning.linktype.testplan.validatesRequirementSet";

    /**
     * Link ID for linking a test plan to the development plan that it tests.
     */
    public static final String TESTPLAN_TESTS_DEVELOPMENT_PLAN = "com.ibm.rqm.planning.linktype.testplan.testsDevelopmentPlan";

    /**
     * link id for associating 1 test plan to 1 approval
     */
    public static final String TESTPLAN_APPROVAL = "com.ibm.rqm.process.linktype.testPlanApproval";

    /**
     * link id for associating 1 test case to 1 approval
     */
    public static final String TESTCASE_APPROVAL = "com.ibm.rqm.process.linktype.testCaseApproval";

    /**
     * link id for associating 1 test suite to 1 approval
     */
    public static final String TESTSUITE_APPROVAL = "com.ibm.rqm.process.linktype.testSuiteApproval";

    /**
     * link id for associating 1 test script to 1 approval
     */
    public static final String TESTSCRIPT_APPROVAL = "com.ibm.rqm.process.linktype.executionScriptApproval";

    /**
     * link id for associating 1 test result to 1 approval
     */
    public static final String TESTRESULT_APPROVAL = "com.ibm.rqm.process.linktype.testcaseResultApproval";

    /**
     * link id for associating 1 test suite result to 1 approval
     */
    public static final String SUITERESULT_APPROVAL = "com.ibm.rqm.process.linktype.suiteResultApproval";
}
