/*
 * Reads a JUnit XML report and builds a list of test-suite records, each holding its test cases
 * with any failure or error details. The base handler maps element names to contexts, checks the
 * nesting through the root and child validation methods, and then calls startChildElement and
 * endChildElement for each accepted element. Start handlers read attributes into the current
 * suite, test case, failure or error fields. End handling attaches pending failure and error data
 * to their enclosing test case or suite. Results are read back through getTestSuites once parsing
 * has run.
 */
package com.ibm.team.build.internal.parser;

import com.ibm.team.build.internal.parser.data.JUnitParserErrorData;
import com.ibm.team.build.internal.parser.data.JUnitParserFailureData;
import com.ibm.team.build.internal.parser.data.JUnitParserTestCaseData;
import com.ibm.team.build.internal.parser.data.JUnitParserTestSuiteData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses Junit log files.
 */
public class JUnitLogParser extends AbstractParserHandlerBase {

    /**
     * Suites are appended in document order as each one starts, so test cases added later land in
     * the suite already in this list.
     */
    private List<JUnitParserTestSuiteData> fTestSuites = new ArrayList<>();
    private JUnitParserTestSuiteData fCurrentTestSuite;
    private JUnitParserTestCaseData fCurrentTestCase;
    /**
     * Failure and error records stay pending in these fields until their enclosing element ends;
     * fErrorData is shared by errors under a test case and errors directly under a suite.
     */
    private JUnitParserFailureData fFailureData;
    private JUnitParserErrorData fErrorData;

    /**
     * Element names, matched exactly and case-sensitively by getContextForElement.
     */
    public static final String TAG_TESTSUITES = "testsuites"; //$NON-NLS-1$
    public static final String TAG_TESTSUITE = "testsuite"; //$NON-NLS-1$
    public static final String TAG_TESTCASE = "testcase"; //$NON-NLS-1$
    public static final String TAG_PROPERTIES = "properties"; //$NON-NLS-1$
    public static final String TAG_SYSTEM_OUT = "system-out"; //$NON-NLS-1$
    public static final String TAG_SYSTEM_ERR = "system-err"; //$NON-NLS-1$
    public static final String TAG_FAILURE = "failure"; //$NON-NLS-1$
    public static final String TAG_ERROR = "error"; //$NON-NLS-1$
    /**
     * Attribute names read from failure and error elements.
     */
    public static final String TAG_TYPE = "type"; //$NON-NLS-1$
    public static final String TAG_MESSAGE = "message"; //$NON-NLS-1$

    /**
     * Attribute names read from testsuite and testcase elements.
     */
    public static final String TAG_NAME = "name"; //$NON-NLS-1$
    public static final String TAG_CLASS_NAME = "classname"; //$NON-NLS-1$
    public static final String TAG_ERRORS = "errors"; //$NON-NLS-1$
    public static final String TAG_FAILURES = "failures"; //$NON-NLS-1$
    public static final String TAG_TESTS = "tests"; //$NON-NLS-1$
    public static final String TAG_TIME = "time"; //$NON-NLS-1$

    /**
     * One context per recognised element; PARSING_TESTSUITES only serves as a valid root or parent
     * and triggers no start handling of its own.
     */
    enum JUnitContextType implements ContextType {
        PARSING_TESTSUITES,
        PARSING_TESTSUITE,
        PARSING_PROPERTIES,
        PARSING_TESTCASE,
        PARSING_FAILURE,
        PARSING_ERROR,
        PARSING_SYSTEM_OUT,
        PARSING_SYSTEM_ERR
    }
    

    public JUnitLogParser(File logFile) {
        super(logFile);
    }

    /**
    * Constructor for a JUnit file parser.
    *
    * @param logString
    * The contents of the file that this parser is operating on.
    */
    public JUnitLogParser(String logString) {
        super(logString);
    }


    /**
     * Returns a new array each call, which is empty if no suite has been started.
     */
    public JUnitParserTestSuiteData[] getTestSuites() {
        return fTestSuites.toArray(new JUnitParserTestSuiteData[fTestSuites.size()]);
    }

    @Override
    protected ContextType getContextForElement(String elementName) {
        // Any element name not listed here yields null.
        if (elementName.equals(TAG_ERROR)) {
            return JUnitContextType.PARSING_ERROR;
        } else if (elementName.equals(TAG_FAILURE)) {
            return JUnitContextType.PARSING_FAILURE;
        } else if (elementName.equals(TAG_TESTCASE)) {
            return JUnitContextType.PARSING_TESTCASE;
        } else if (elementName.equals(TAG_TESTSUITES)) {
            return JUnitContextType.PARSING_TESTSUITES;
        } else if (elementName.equals(TAG_TESTSUITE)) {
            return JUnitContextType.PARSING_TESTSUITE;
        } else if (elementName.equals(TAG_PROPERTIES)) {
            return JUnitContextType.PARSING_PROPERTIES;
        } else if (elementName.equals(TAG_SYSTEM_OUT)) {
            return JUnitContextType.PARSING_SYSTEM_OUT;
        } else if (elementName.equals(TAG_SYSTEM_ERR)) {
            return JUnitContextType.PARSING_SYSTEM_ERR;
        }
        return null;
    }

    @Override
    protected ContextType getValidChildElementContext(ContextType childContext, ContextType parentContext) {

        // Allowed nesting is testsuites to testsuite, testsuite to testcase or error, and testcase
        // to failure or error; every other pairing returns null.
        if (parentContext instanceof JUnitContextType) {
            switch ((JUnitContextType)parentContext) {
                case PARSING_TESTSUITES:
                    if (childContext == JUnitContextType.PARSING_TESTSUITE) {
                        return childContext;
                    }
                    break;
                    
                case PARSING_TESTSUITE:
                    switch ((JUnitContextType)childContext) {
                        case PARSING_TESTCASE:
                        case PARSING_ERROR:
                            return childContext;
                        // These children of a testsuite are accepted but mapped to the base
                        // class's ignore context, so no start or end handling here sees their
                        // contents.
                        case PARSING_PROPERTIES:
                        case PARSING_SYSTEM_OUT:
                        case PARSING_SYSTEM_ERR:
                            return getIgnoreContext();
                    }
                    break;
                    
                case PARSING_TESTCASE:
                    switch ((JUnitContextType)childContext) {
                        case PARSING_FAILURE:
                        case PARSING_ERROR:
                            return childContext;
                    }
                    break;
            }
        }

        return null;
    }

    @Override
    protected ContextType getValidRootElementContext(ContextType rootContext)
            throws SAXParseException {

        // A report may be either a testsuites wrapper or a single testsuite at the top level.
        if (rootContext == JUnitContextType.PARSING_TESTSUITES ||
                rootContext == JUnitContextType.PARSING_TESTSUITE) {
            return rootContext;
        }

        return null;
    }

    /* (non-Javadoc)
     * @see AbstractParserHandlerBase#startChildElement(org.xml.sax.Attributes)
     */
    @Override
    protected void startChildElement(Attributes attributes) throws SAXException, SkipElementException {
        // Contexts without a case here, such as testsuites, record nothing when they start.
        switch ((JUnitContextType)getCurrentContext()) {
            case PARSING_TESTSUITE:
                handleStartTestSuite(attributes);
                break;
            case PARSING_TESTCASE:
                handleStartTestcase(attributes);
                break;
            case PARSING_FAILURE:
                handleStartFailure(attributes);
                break;
            case PARSING_ERROR:
                handleStartError(attributes);
                break;
        }
    }

    /**
     * Handles the start of a {@link JUnitContextType#PARSING_TESTSUITE TestSuite}
     * context.
     *
     * @param attributes
     * The attributes of the event.
     * @throws SkipElementException
     */
    private void handleStartTestSuite(Attributes attributes) throws SkipElementException {
        // Cleared first so that, if a required attribute is missing and the exception propagates,
        // the field does not still point at the previous suite.
        fCurrentTestSuite = null;

        String name = getRequiredAttribute(attributes, TAG_NAME, true);
        int errorCount = (int)getRequiredWholeNumberAttribute(attributes, TAG_ERRORS, true, false, 0);
        int failureCount = (int)getRequiredWholeNumberAttribute(attributes, TAG_FAILURES, true, false, 0);
        int testCount = (int)getRequiredWholeNumberAttribute(attributes, TAG_TESTS, true, false, 0);
        // The time attribute is in seconds and is stored in milliseconds; a value of 1.25 becomes
        // 1250, and any fraction of a millisecond is truncated by the cast.
        long timeTaken = (long)(1000 * getRequiredNumericAttribute(attributes, TAG_TIME, true, false, 0.0f));
        fCurrentTestSuite = new JUnitParserTestSuiteData(name, testCount, failureCount, errorCount, timeTaken);

        // The suite is added on start rather than on end, so later test cases are added to this
        // same object.
        fTestSuites.add(fCurrentTestSuite);
    }

    /**
     * Handles the start of a {@link JUnitContextType#PARSING_TESTCASE Testcase}
     * context.
     *
     * @param attributes
     * The attributes of the event.
     * @throws SkipElementException
     */
    private void handleStartTestcase(Attributes attributes) throws SkipElementException {
        // Cleared first so that a test case rejected for a missing name, class name or time leaves
        // null behind, and endChildElement's null check then skips it instead of adding the
        // previous case again.
        fCurrentTestCase = null;

        String testcaseName = getRequiredAttribute(attributes, TAG_NAME, true);
        String testcaseClassName = getRequiredAttribute(attributes, TAG_CLASS_NAME, true);
        long timeTaken = (long)(1000 * getRequiredNumericAttribute(attributes, TAG_TIME, true, false, 0.0f));
        fCurrentTestCase = new JUnitParserTestCaseData(testcaseName, testcaseClassName, timeTaken);
    }

    /**
     * Handles the start of a {@link JUnitContextType#PARSING_FAILURE Failure}
     * context.
     *
     * @param attributes
     * The attributes of the event.
     * @throws SkipElementException
     */
    private void handleStartFailure(Attributes attributes) throws SkipElementException {
        fFailureData = null;

        // Both attributes are optional, so a failure with neither still produces a record.
        String type = getOptionalAttribute(attributes, TAG_TYPE);
        String message = getOptionalAttribute(attributes, TAG_MESSAGE);
        fFailureData = new JUnitParserFailureData(type, message);
    }

    /**
     * Handles the start of a {@link JUnitContextType#PARSING_ERROR Error} context.
     *
     * @param attributes
     * The attributes of the event.
     * @throws SkipElementException
     */
    private void handleStartError(Attributes attributes) throws SkipElementException {
        fErrorData = null;

        String type = getOptionalAttribute(attributes, TAG_TYPE);
        String message = getOptionalAttribute(attributes, TAG_MESSAGE);
        fErrorData = new JUnitParserErrorData(type, message);
    }

    /* (non-Javadoc)
     * @see AbstractParserHandlerBase#endChildElement()
     */
    @Override
    protected void endChildElement() {
        // End handling relies on child elements ending before their parent, so a failure or error
        // is complete by the time its test case or suite closes.
        switch ((JUnitContextType)getCurrentContext()) {
            case PARSING_TESTSUITE:
                // Only an error directly under the suite can be pending here, because each test
                // case's end clears fErrorData.
                if (fErrorData != null) {
                    fCurrentTestSuite.setErrorData(fErrorData);
                    fErrorData = null;
                }
                break;
            case PARSING_TESTCASE:
                if (fCurrentTestCase != null) {
                    if (fErrorData != null) {
                        fCurrentTestCase.setErrorData(fErrorData);
                    }
                    if (fFailureData != null) {
                        fCurrentTestCase.setFailureData(fFailureData);
                    }
                    // The test case is added to whichever suite most recently started.
                    fCurrentTestSuite.addTestCase(fCurrentTestCase);
                }
                // Cleared whether or not the test case was added, so a failure or error cannot
                // carry over to the next test case or to the suite.
                fErrorData = null;
                fFailureData = null;
                break;
            case PARSING_FAILURE:
                // The text content of the failure element is kept as its stack trace; empty text
                // leaves the stack trace unset.
                if (getCurrentCharacterData() != null && getCurrentCharacterData().length() != 0) {
                    fFailureData.setStackTrace(getCurrentCharacterData().toString());
                }
                break;
            case PARSING_ERROR:
                // The text content of an error is stored as its stack trace on the pending error
                // record, whether that record later goes to a test case or to the suite.
                if (getCurrentCharacterData() != null && getCurrentCharacterData().length() != 0) {
                    fErrorData.setStackTrace(getCurrentCharacterData().toString());
                }
                break;
        }
    }


}
