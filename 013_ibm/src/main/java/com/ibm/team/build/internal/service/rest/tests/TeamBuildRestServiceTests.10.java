/*
 * Tests the REST endpoints that serve JUnit and compile data for a build result. Most tests build
 * model items with BuildItemFactory, save them, attach them to the shared fResult through
 * addBuildResultContributions, then build a URI from item UUIDs. They read the response as JSON or
 * as a raw HttpURLConnection and compare it with the values they stored. Child items are saved
 * before the items that hold them, and fResult is saved before contributions are added. The two
 * not-found tests store nothing and only read fResult's id to build the path.
 */
package com.ibm.team.build.internal.service.rest.tests;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.IJUnitTestCase;
import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.LinkedList;

public class TeamBuildRestServiceTests extends AbstractBuildRemoteServiceTestCase {

    /**
     * The build result every test hangs its contributions on; each test replaces it with the item
     * returned by save so later calls use the stored copy.
     */
    private IBuildResult fResult;

    /**
     * Stores four test suites, three under one component and one under another, then asks for
     * suites filtered by the shared component and checks that only the three are returned.
     */
    public void testGetJUnitTestSuites() throws Exception {
        // Every suite gets the same counts, so each returned suite is checked against these fixed
        // totals rather than per-suite values.
        final int numTestSuites = 4;
        final int numErrors = 6;
        final int numFailures = 7;
        final int numTests = 25;
        IBuildResultContribution[] contributions = new IBuildResultContribution[numTestSuites];

        for (int i = 0; i < numTestSuites; i++) {
            IJUnitTestSuiteContribution testSuite = createNewIJUnitTestSuiteContribution(numTests, numFailures,
                    numErrors, "_suite" + i);

            // set the last contribution's component ID to something other than
            // one specified in the getJUnitTestSuites call and make sure it
            // doesn't show up in the list
            if (i == numTestSuites - 1) {
                // With numTestSuites of 4 only i equal to 3 lands here, giving component suffix
                // "_component3"; suites 0, 1 and 2 all share "_component".
                contributions[i] = createNewIBuildResultContribution("_component" + i, testSuite, true);
            } else {
                contributions[i] = createNewIBuildResultContribution("_component", testSuite, true);
            }
        }

        // fResult must be saved before contributions are added so the service receives a stored
        // item with a valid id.
        fResult = save(fResult);
        getBuildService().addBuildResultContributions(fResult, contributions, null);

        // For example this yields build/junit/<result uuid>/testsuites?component=<test
        // name>_component, which matches only the first three contributions' component.
        String uri = getUri("build/junit");
        uri += "/" + fResult.getItemId().getUuidValue();
        uri += "/testsuites";
        uri += "?component";
        uri += "=" + getTestName() + "_component";

        JSONArray componentsArray = getJsonArray(uri);
        assertNotNull(componentsArray);
        // Four suites stored minus the one under "_component3" gives 3 expected entries.
        assertEquals(numTestSuites - 1, componentsArray.size());

        // check that all test suites were found and have counts equal to the
        // totals set above, and check that the class names of the test suite
        // are properly serialized
        for (int i = 0; i < numTestSuites - 1; i++) {
            JSONObject component = (JSONObject) componentsArray.get(i);
            // Assumes the service returns suites in the order they were added, since index i is
            // compared with suite i's class name.
            assertEquals(getTestName() + "_suite" + i,
                    component.get(IJUnitTestSuiteContribution.PROPERTY_TEST_SUITE_CLASS_NAME));
            assertEquals(numTests, getInt(component, IJUnitTestSuiteContribution.PROPERTY_TEST_COUNT));
            assertEquals(numFailures, getInt(component, IJUnitTestSuiteContribution.PROPERTY_FAILURE_COUNT));
            assertEquals(numErrors, getInt(component, IJUnitTestSuiteContribution.PROPERTY_ERROR_COUNT));
        }
    }

    /*
     * Creates four IJUnitTestClasses and stores two IJUnitTestSuiteContributions in the same component, the first
     * containing the first three IJUnitTestClasses and the second containing the last one. Then adds both test suites
     * to the IBuildResult and requests the test classes of the first test suite. Confirms that the three
     * IJUnitTestClasses belonging to it are correctly listed.
     */
    public void testGetJUnitTestClasses() throws Exception {
        // Four classes are split three and one over two suites in the same component, so the
        // request for the first suite must exclude the fourth class.
        final int numTestSuites = 2;
        final int numTestClasses = 4;
        final int numErrors = 6;
        final int numFailures = 7;
        final int numTests = 25;

        IBuildResultContribution[] contributions = new IBuildResultContribution[numTestSuites];

        // create the test classes and sort the first 3 and the last 1 into 2
        // linkedlists, so they can be added to seperate ITestSuites
        LinkedList<IJUnitTestClass> classes = new LinkedList<IJUnitTestClass>();
        LinkedList<IJUnitTestClass> classes2 = new LinkedList<IJUnitTestClass>();

        // With numTestClasses of 4, classes 0 to 2 go to the first list and class 3 to the second.
        for (int i = 0; i < numTestClasses; i++) {
            if (i == numTestClasses - 1) {
                classes2.add(createNewIJUnitTestSuiteClass(numTests, numFailures, numErrors, "_class" + i));
            } else {
                classes.add(createNewIJUnitTestSuiteClass(numTests, numFailures, numErrors, "_class" + i));
            }
        }

        String[] uuids = new String[numTestSuites];

        // create two ijunittestsuites, one with 3 test classes, and the other
        // with the remaining one, then save them and add references to
        // buildresultcontributions
        for (int i = 0; i < numTestSuites; i++) {
            // Each suite is built by hand rather than with createNewIJUnitTestSuiteContribution
            // because it must carry a chosen set of test classes.
            IJUnitTestSuiteContribution testSuite = BuildItemFactory.createJUnitTestSuiteContribution();
            testSuite.setBuildResult(fResult);
            testSuite.setTestSuiteClassName(getTestName() + "_suite" + i);

            if (i == 0) {
                testSuite.getTestClasses().addAll(classes);
            } else {
                testSuite.getTestClasses().addAll(classes2);
            }

            // The suite's id is read only after save, and uuids keeps it so the first suite can be
            // addressed in the URI later.
            testSuite = save(testSuite);
            uuids[i] = testSuite.getItemId().getUuidValue();
            contributions[i] = createNewIBuildResultContribution("_component", testSuite, true);

        }

        fResult = save(fResult);
        getBuildService().addBuildResultContributions(fResult, contributions, null);

        // set the url and get a list of the test classes associated with the
        // first test suite
        String uri = getUri("build/junit");
        uri += "/" + fResult.getItemId().getUuidValue();
        uri += "/testsuites";
        // Only the first suite is requested, the one holding classes 0 to 2.
        uri += "/" + uuids[0];
        uri += "/testclasses";

        JSONArray classesArray = getJsonArray(uri);
        assertNotNull(classesArray);
        // Four classes minus the one placed in the second suite gives 3.
        assertEquals(numTestClasses - 1, classesArray.size());

        // confirm that the individual class objects are correct
        for (int i = 0; i < numTestClasses - 1; i++) {
            JSONObject testClassObject = (JSONObject) classesArray.get(i);
            // The class name is read by the literal key "className", while the counts use the
            // suite contribution's property constants.
            assertEquals(getTestName() + "_class" + i, testClassObject.get("className"));
            assertEquals(numTests, getInt(testClassObject, IJUnitTestSuiteContribution.PROPERTY_TEST_COUNT));
            assertEquals(numFailures, getInt(testClassObject, IJUnitTestSuiteContribution.PROPERTY_FAILURE_COUNT));
            assertEquals(numErrors, getInt(testClassObject, IJUnitTestSuiteContribution.PROPERTY_ERROR_COUNT));
        }
    }

    /*
     * Stores an IJUnitTestSuiteContribution with no classes and adds it to the IBuildResult. Then requests its test
     * classes and confirms that none are returned.
     */
    public void testGetJUnitTestClassesEmpty() throws Exception {
        // The suite is saved with an empty test-class list, so the endpoint must answer with an
        // empty array rather than an error.
        IJUnitTestSuiteContribution testSuite = BuildItemFactory.createJUnitTestSuiteContribution();
        testSuite.setBuildResult(fResult);
        testSuite.setTestSuiteClassName(getTestName() + "_suite");

        testSuite = save(testSuite);
        IBuildResultContribution[] contributions = { createNewIBuildResultContribution("_component", testSuite, true) };

        fResult = save(fResult);
        getBuildService().addBuildResultContributions(fResult, contributions, null);

        String uri = getUri("build/junit");
        uri += "/" + fResult.getItemId().getUuidValue();
        uri += "/testsuites";
        uri += "/" + testSuite.getItemId().getUuidValue();
        uri += "/testclasses";

        JSONArray classesArray = getJsonArray(uri);
        assertNotNull(classesArray);
        // An empty array, not null, is expected for a suite with no classes.
        assertEquals(0, classesArray.size());
    }

    /*
     * Requests the test classes of a test suite with a random UUID, and confirms that the server returns "404: Not found".
     */
    public void testGetJUnitTestClassesUUIDNotFound() throws Exception {
        // Nothing is saved in this test; fResult only supplies the result id for the path.
        String uri = getUri("build/junit");
        uri += "/" + fResult.getItemId().getUuidValue();
        uri += "/testsuites";
        // A freshly generated UUID names no stored suite, so the service should answer 404.
        uri += "/" + UUID.generate().getUuidValue();
        uri += "/testclasses";

        HttpURLConnection connection = get(uri);
        assertEquals(HttpURLConnection.HTTP_NOT_FOUND, connection.getResponseCode());

    }

    /**
     * Stores two test classes with 6 and 3 test cases, then fetches the first class and checks
     * each case's name, flags, time and ordinal in the JSON.
     */
    public void testGetJUnitTestCases() throws Exception {
        final int numTestClasses = 2;
        final int numErrors = 2;
        final int numFailures = 2;
        final int numTests = 6;
        // Not final because it is lowered to 3 after the first class, so the two classes differ in
        // size.
        int numTestCases = 6;

        LinkedList classes = new LinkedList();
        String[] uuids = new String[numTestClasses];

        for (int j = 0; j < numTestClasses; j++) {
            LinkedList cases = new LinkedList();

            for (int i = 0; i < numTestCases; i++) {
                IJUnitTestCase testCase = BuildItemFactory.createJUnitTestCase();

                testCase.setName(getTestName() + "_test" + i);
                testCase.setClassName(getTestName() + "_class" + j);
                testCase.setTimeTaken(40);
                // With numErrors and numFailures both 2, cases 0 and 1 are errors, cases 2 and 3
                // are failures, and cases 4 and 5 are neither.
                if (i < numErrors) {
                    testCase.setError(true);
                } else if (i < numErrors + numFailures) {
                    testCase.setFailure(true);
                }
                // Ordinals run opposite to creation order: for the first class, case 0 gets 6 and
                // case 5 gets 1.
                testCase.setOrdinal(numTestCases - i); //to test if ordinal is working
                cases.add(testCase);
            }

            IJUnitTestClass testClass = BuildItemFactory.createJUnitTestClass();
            testClass.setBuildResult(fResult);
            testClass.setClassName(getTestName() + "_class" + j);
            testClass.getTestCases().addAll(cases);

            // The class is saved before its id is kept and before it is added to the suite, so the
            // suite refers to stored classes.
            testClass = save(testClass);
            classes.add(testClass);
            // From the second class on each class gets 3 cases; only the first class, with 6
            // cases, is fetched below.
            numTestCases = 3;
            uuids[j] = testClass.getItemId().getUuidValue();

        }

        IJUnitTestSuiteContribution testSuite = BuildItemFactory.createJUnitTestSuiteContribution();
        testSuite.setBuildResult(fResult);
        testSuite.setTestSuiteClassName(getTestName() + "_suite");
        testSuite.getTestClasses().addAll(classes);
        testSuite = save(testSuite);

        IBuildResultContribution[] contributions = {createNewIBuildResultContribution("_component", testSuite, true) };

        fResult = save(fResult);
        getBuildService().addBuildResultContributions(fResult, contributions, null);

        String uri = getUri("build/junit");
        uri += "/" + fResult.getItemId().getUuidValue();
        uri += "/testclasses";
        // Only uuids[0] is requested, so the 6 cases of the first class are expected.
        uri += "/" + uuids[0];

        JSONObject classObject = getJsonObject(uri);
        assertNotNull(classObject);

        // The class JSON carries its test cases as an array under "testCases".
        JSONArray casesArray = (JSONArray)classObject.get("testCases");

        // numTests is 6, equal to the case count of the first class.
        assertEquals(numTests, casesArray.size());

        int fail = 0;
        int error = 0;

        // Response position i is expected to hold case i, whose ordinal is numTests - i, so
        // position 0 has ordinal 6 and position 5 has ordinal 1.
        for (int i = 0; i < numTests; i++) {
            JSONObject test = (JSONObject) casesArray.get(i);
            assertNotNull(test);
            assertEquals(getTestName() + "_test" + i, test.get("name"));
            try {
                if (test.get("failure").toString() == "true") {
                    fail++;
                }
            } catch(NullPointerException e) {
            }
            try {
                if (test.get("error").toString() == "true") {
                    error++;
                }
            } catch(NullPointerException e) {
            }
            // Numbers come back as Long; assertEquals on objects would fail against an Integer 40,
            // hence Long.valueOf.
            assertEquals(Long.valueOf(40), test.get("timeTaken"));
            //test if ordinal is working
            assertEquals(Long.valueOf(numTests-i), test.get("ordinal"));
        }

        // Expects two errors (cases 0 and 1) and two failures (cases 2 and 3).
        assertEquals(numErrors, error);
        assertEquals(numFailures,fail);
    }

    /**
     * A class saved with no test cases must come back as an object whose "testCases" array is
     * empty.
     */
    public void testGetJUnitTestCasesEmpty() throws Exception{

        IJUnitTestClass testClass = BuildItemFactory.createJUnitTestClass();
        testClass.setBuildResult(fResult);
        testClass.setClassName(getTestName() + "_class");

        testClass = save(testClass);

        IJUnitTestSuiteContribution testSuite = BuildItemFactory.createJUnitTestSuiteContribution();
        testSuite.setBuildResult(fResult);
        testSuite.setTestSuiteClassName(getTestName() + "_suite");
        testSuite.getTestClasses().add(testClass);

        testSuite = save(testSuite);

        IBuildResultContribution[] contributions = { createNewIBuildResultContribution("_component", testSuite, true) };

        fResult = save(fResult);
        getBuildService().addBuildResultContributions(fResult, contributions, null);

        String uri = getUri("build/junit");
        uri += "/" + fResult.getItemId().getUuidValue();
        uri += "/testclasses";
        // The class is addressed directly under testclasses by its own UUID, without naming its
        // suite.
        uri += "/" + testClass.getItemId().getUuidValue();

        JSONObject classObject = getJsonObject(uri);
        assertNotNull(classObject);

        JSONArray casesArray = (JSONArray)classObject.get("testCases");

        // Zero cases expected, matching the empty list saved above.
        assertEquals(0, casesArray.size());
    }

    /*
     * Requests a TestClass with a random UUID, and confirms that the server returns "404: Not found".
     */
    public void testGetJUnitTestCasesUUIDNotFound() throws Exception {
        // The random UUID matches no stored class, so the service should return 404 instead of an
        // empty object.
        String uri = getUri("build/junit");
        uri += "/" + fResult.getItemId().getUuidValue();
        uri += "/testclasses";
        uri += "/" + UUID.generate().getUuidValue();

        HttpURLConnection connection = get(uri);
        assertEquals(HttpURLConnection.HTTP_NOT_FOUND, connection.getResponseCode());
    }

    /**
     * Stores one failed test case with text failure data and checks that the failuredata endpoint
     * returns that text as a plain-text attachment.
     */
    public void testGetJUnitTestCaseFailureData() throws Exception {
        String failureString = "This test is a failure.";

        IJUnitTestCase failureTestCase = BuildItemFactory.createJUnitTestCase();
        failureTestCase.setName(getTestName());
        failureTestCase.setClassName(createTestArtifactId("failure"));
        failureTestCase.setFailure(true);
        // The failure text is stored as content first, and the case holds only the returned
        // content reference.
        failureTestCase.setFailureData(storeTextContent(failureString));

        IJUnitTestClass testClass = BuildItemFactory.createJUnitTestClass();
        testClass.setBuildResult(fResult);
        testClass.setClassName("test_class");
        testClass.getTestCases().add(failureTestCase);

        testClass = save(testClass);

        IJUnitTestSuiteContribution testSuite = BuildItemFactory.createJUnitTestSuiteContribution();
        testSuite.setBuildResult(fResult);
        testSuite.setTestSuiteClassName(getTestName() + "_suite");
        testSuite.getTestClasses().add(testClass);

        testSuite = save(testSuite);

        IBuildResultContribution[] contributions = { createNewIBuildResultContribution("_component", testSuite, true) };

        fResult = save(fResult);
        getBuildService().addBuildResultContributions(fResult, contributions, null);

        String uri = getUri("build/junit");
        uri += "/" + fResult.getItemId().getUuidValue();
        uri += "/testclasses";
        uri += "/" + testClass.getItemId().getUuidValue();
        uri += "/testcases";
        // The test case is addressed by its name, set to the test name above, not by a UUID.
        uri += "/" + failureTestCase.getName();
        uri += "/" + "failuredata";

        HttpURLConnection connection = get(uri);
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
        assertContentType("text/plain", "UTF-8", connection);
        // Content-Length is compared with the string's byte count in the platform default
        // encoding, not its character count.
        assertEquals(failureString.getBytes().length, Integer.parseInt(connection.getHeaderField("Content-Length")));
        // The header must be exactly "attachment", with no filename part.
        assertEquals("attachment", connection.getHeaderField("Content-Disposition"));

        // The reader also uses the default charset, matching how the expected byte length is
        // computed above.
        InputStreamReader reader = new InputStreamReader(connection.getInputStream());
        char[] buffer = new char[100];
        // A single read into a 100-character buffer is expected to return the whole body, which
        // requires the text to fit in that buffer.
        int charsRead = reader.read(buffer);
        // The buffer contents are the assertion message, so a failure shows what was actually
        // read.
        assertEquals(String.valueOf(buffer), failureString.length(), charsRead);
        assertEquals(failureString, String.valueOf(buffer, 0, failureString.length()));
    }

    /**
     * Same check as the failure-data test but for an error case, using the error flag, error data
     * and the errordata path.
     */
    public void testGetJUnitTestCaseErrorData() throws Exception {
        String errorString = "This test had an error";

        IJUnitTestCase errorTestCase = BuildItemFactory.createJUnitTestCase();
        errorTestCase.setName(getTestName());
        errorTestCase.setClassName(createTestArtifactId("error"));
        errorTestCase.setError(true);
        // Here the content is built with stringToContent instead of storeTextContent.
        errorTestCase.setErrorData(stringToContent(errorString));

        IJUnitTestClass testClass = BuildItemFactory.createJUnitTestClass();
        testClass.setBuildResult(fResult);
        testClass.setClassName("test_class");
        testClass.getTestCases().add(errorTestCase);

        testClass = save(testClass);

        IJUnitTestSuiteContribution testSuite = BuildItemFactory.createJUnitTestSuiteContribution();
        testSuite.setBuildResult(fResult);
        testSuite.setTestSuiteClassName(getTestName() + "_suite");
        testSuite.getTestClasses().add(testClass);

        testSuite = save(testSuite);

        IBuildResultContribution[] contributions = { createNewIBuildResultContribution("_component", testSuite, true) };

        fResult = save(fResult);
        getBuildService().addBuildResultContributions(fResult, contributions, null);

        String uri = getUri("build/junit");
        uri += "/" + fResult.getItemId().getUuidValue();
        uri += "/testclasses";
        uri += "/" + testClass.getItemId().getUuidValue();
        uri += "/testcases";
        uri += "/" + errorTestCase.getName();
        // The final segment picks the error data rather than the failure data of the same case.
        uri += "/" + "errordata";

        HttpURLConnection connection = get(uri);
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
        assertContentType("text/plain", "UTF-8", connection);
        assertEquals(errorString.getBytes().length, Integer.parseInt(connection.getHeaderField("Content-Length")));
        assertEquals("attachment", connection.getHeaderField("Content-Disposition"));

        InputStreamReader reader = new InputStreamReader(connection.getInputStream());
        char[] buffer = new char[100];
        int charsRead = reader.read(buffer);
        assertEquals(String.valueOf(buffer), errorString.length(), charsRead);
        assertEquals(errorString, String.valueOf(buffer, 0, errorString.length()));
    }

    /**
     * Stores three compile contributions with equal counts and checks that the summary endpoint
     * adds them up for the build result.
     */
    public void testGetCompileSummary() throws Exception {
        final int numContributions = 3;
        final int numErrors = 6;
        final int numWarnings = 7;
        final int numClasses = 25;

        IBuildResultContribution[] contributions = new IBuildResultContribution[numContributions];

        for (int i = 0; i < numContributions; i++) {
            ICompileContribution compileContribution = BuildItemFactory.createCompileContribution();
            compileContribution.setBuildResult(fResult);
            compileContribution.setErrorCount(numErrors);
            compileContribution.setWarningCount(numWarnings);
            compileContribution.setClassCount(numClasses);
            compileContribution.setCompilerName(getTestName() + "_contribution" + i);

            compileContribution = save(compileContribution);
            // Compile contributions are added with an empty component and false as the last
            // argument, unlike the JUnit suites.
            contributions[i] = createNewIBuildResultContribution("", compileContribution, false);
        }

        fResult = save(fResult);
        getBuildService().addBuildResultContributions(fResult, contributions, null);

        String uri = getUri("build/compile");
        uri += "/" + fResult.getItemId().getUuidValue();
        uri += "/summary";

        JSONObject summaryObject = getJsonObject(uri);
        assertNotNull(summaryObject);
        // The build result property is matched by checking that its string form contains the
        // result UUID, not by exact equality.
        assertTrue(summaryObject.get(ICompileContribution.PROPERTY_BUILD_RESULT).toString()
                .contains(fResult.getItemId().getUuidValue()));
        // Expected sums are 25 times 3 equals 75 classes, 7 times 3 equals 21 warnings and 6 times
        // 3 equals 18 errors.
        assertEquals(numClasses * numContributions, getInt(summaryObject, ICompileContribution.PROPERTY_CLASS_COUNT));
        assertEquals(numWarnings * numContributions, getInt(summaryObject, ICompileContribution.PROPERTY_WARNING_COUNT));
        assertEquals(numErrors * numContributions, getInt(summaryObject, ICompileContribution.PROPERTY_ERROR_COUNT));
    }
}
