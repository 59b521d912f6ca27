/*
 * Turns a JUnit XML report into test suite data objects by reacting to element start and end
 * events passed in by the base handler. getContextForElement maps each tag name to a context,
 * getValidRootElementContext and getValidChildElementContext decide which nestings are accepted,
 * and startChildElement and endChildElement build and link data for the current context. The
 * current suite, test case, failure and error are held in fields shared between start and end
 * handling. This lets a test case pick up nested error or failure data before it is added to its
 * suite when it closes. Finished suites build up in a list that getTestSuites reads.
 */
package com.ibm.team.build.sample.money.internal.parser;

import com.ibm.team.build.sample.money.internal.parser.data.JUnitParserErrorData;
import com.ibm.team.build.sample.money.internal.parser.data.JUnitParserFailureData;
import com.ibm.team.build.sample.money.internal.parser.data.JUnitParserTestCaseData;
import com.ibm.team.build.sample.money.internal.parser.data.JUnitParserTestSuiteData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The parser implementation for JUnit Format
 */

public class JUnitLogParser extends AbstractParserHandlerBase{
	
	// Store all test suites
	private List<JUnitParserTestSuiteData> fTestSuites = new ArrayList<JUnitParserTestSuiteData>();
	
	// Store the current test suite
	private JUnitParserTestSuiteData fCurrentTestSuite;
	
	// Store the current test case
	private JUnitParserTestCaseData fCurrentTestCase;
	
	// Store the current failure data
	private JUnitParserFailureData fFailureData;
	
	// Store the current Error Data
	private JUnitParserErrorData fErrorData;
	
	public JUnitLogParser(InputStream logFile){
		super(logFile);
	}
	
	public JUnitLogParser(String logString){
		super(logString);
	}
	
	/**
	 * Returns a new array holding the suites in the order their start tags were handled. A suite
	 * whose required attributes failed to read never reaches the list.
	 */
	public JUnitParserTestSuiteData[] getTestSuites(){
		return fTestSuites.toArray(new JUnitParserTestSuiteData[fTestSuites.size()]);
	}
	
	// Start Element
	public static final String TAG_TESTSUITES = "testsuites";
	public static final String TAG_TESTSUITE = "testsuite";
	public static final String TAG_TESTCASE = "testcase";
	public static final String TAG_PROPERTIES = "properties";
	public static final String TAG_SYSTEM_OUT = "system-out";
	public static final String TAG_SYSTEM_ERR = "system-err";
	public static final String TAG_FAILURE = "failure";
	public static final String TAG_ERROR = "error";
	
	// Attributes
	public static final String TAG_TYPE = "type";
	public static final String TAG_MESSAGE = "message";
	public static final String TAG_NAME = "name";
	public static final String TAG_CLASS_NAME = "classname";
	public static final String TAG_ERRORS = "errors";
	public static final String TAG_FAILURES = "failures";
	public static final String TAG_TESTS = "tests";
	public static final String TAG_TIME = "time";
		

	@Override
	protected ContextType getContextForElement(String elementName) {
		if(elementName.equals(TAG_ERROR)){
			return JUnitContextType.PARSING_ERROR;
		} else if(elementName.equals(TAG_FAILURE)){
			return JUnitContextType.PARSING_FAILURE;
		} else if(elementName.equals(TAG_TESTCASE)){
			return JUnitContextType.PARSING_TESTCASE;
		} else if(elementName.equals(TAG_TESTSUITES)){
			return JUnitContextType.PARSING_TESTSUITES;
		} else if(elementName.equals(TAG_TESTSUITE)){
			return JUnitContextType.PARSING_TESTSUITE;
		} else if(elementName.equals(TAG_PROPERTIES)){
			return JUnitContextType.PARSING_PROPERTIES;
		} else if(elementName.equals(TAG_SYSTEM_OUT)){
			return JUnitContextType.PARSING_SYSTEM_OUT;
		} else if(elementName.equals(TAG_SYSTEM_ERR)){
			return JUnitContextType.PARSING_SYSTEM_ERR;
		}
		// Any tag name not listed above has no context and yields null.
		return null;
	}

	@Override
	protected ContextType getValidChildElementContext(ContextType childContext, ContextType parentContext) {
		// Only these pairings return a context: testsuite under testsuites, testcase or error
		// under testsuite, and failure or error under testcase. Properties, system-out and
		// system-err under testsuite map to the ignore context, and every other pairing falls
		// through to null.
		if(parentContext instanceof JUnitContextType){
			switch((JUnitContextType)parentContext){
				case PARSING_TESTSUITES:
					if(childContext == JUnitContextType.PARSING_TESTSUITE){
						return childContext;
					}
					break;
				case PARSING_TESTSUITE:
					switch((JUnitContextType)childContext){
						case PARSING_TESTCASE:
						case PARSING_ERROR:
							return childContext;
						case PARSING_PROPERTIES:
						case PARSING_SYSTEM_OUT:
						case PARSING_SYSTEM_ERR:
							// ignore this element.
							return getIgnoreContext();
					}
					break;
				case PARSING_TESTCASE:
					switch((JUnitContextType)childContext){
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
	protected ContextType getValidRootElementContext(ContextType rootContext) throws SAXParseException {
		// A report may be rooted either at a testsuites wrapper or at a single testsuite.
		if(rootContext == JUnitContextType.PARSING_TESTSUITES || rootContext == JUnitContextType.PARSING_TESTSUITE){
			return rootContext;
		} 
		return null;
	}

	/**
	 * handle start event
	 */
	@Override
	protected void startChildElement(Attributes attributes) throws SAXException, SkipElementException {
		// The testsuites, properties and system output contexts have no case here, so their start
		// tags create no data.
		switch((JUnitContextType)getCurrentContext()){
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
	 * Parse <testsuite> and read all the attributes information from it
	 * @param attributes
	 * @throws SkipElementException
	 */
	private void handleStartTestSuite(Attributes attributes) throws SkipElementException{
		// Cleared before the attributes are read, so if a required attribute throws, no earlier
		// suite stays current.
		fCurrentTestSuite = null;
		String name = getRequiredAttribute(attributes, TAG_NAME, true);
		int errors = (int)getRequiredWholeNumberAttribute(attributes, TAG_ERRORS, true, false, 0);
		int failures = (int)getRequiredWholeNumberAttribute(attributes, TAG_FAILURES, true, false,0);
		int tests = (int)getRequiredWholeNumberAttribute(attributes, TAG_TESTS, true, false, 0);
		// the time is in seconds so conver to milliseconds
		long time = (long)(getRequiredNumericAttribute(attributes, TAG_TIME, true, false, 0)*1000);
		// The report gives time in seconds, so time="1.5" becomes 1500 ms, and the cast truncates,
		// so 0.0004 becomes 0.
		fCurrentTestSuite = new JUnitParserTestSuiteData(name, tests, failures, errors, time);
		// The suite is listed as soon as it starts, and its test cases are attached one by one as
		// each testcase element ends.
		fTestSuites.add(fCurrentTestSuite);
	}
	
	/**
	 * Parse <testcase> and read all the attributes information from it
	 * @param attributes
	 * @throws SkipElementException
	 */
	private void handleStartTestcase(Attributes attributes) throws SkipElementException{
		// If a required attribute throws after this reset, the null test case makes
		// endChildElement drop the element instead of adding the previous one again.
		fCurrentTestCase = null;
		String testcaseName = getRequiredAttribute(attributes, TAG_NAME, true);
		String testcaseClassName = getRequiredAttribute(attributes, TAG_CLASS_NAME, true);
		// time is in seconds so we need to codonvert to milliseconds
		long time = (long)(getRequiredNumericAttribute(attributes, TAG_TIME, true, false, 0)*1000);
		// The test case is held rather than stored, so its nested failure or error can be attached
		// before the end event adds it to the suite.
		fCurrentTestCase = new JUnitParserTestCaseData(testcaseName, testcaseClassName, time);
	}
	
	/**
	 * Parse <Failure> and read the attributes information from it
	 * @param attributes
	 * @throws SkipElementException
	 */
	private void handleStartFailure(Attributes attributes) throws SkipElementException{
		fFailureData = null;
		// Type and message may be absent; the stack trace comes later from the element's text in
		// endChildElement.
		String type = getOptionalAttribute(attributes, TAG_TYPE);
		String message = getOptionalAttribute(attributes, TAG_MESSAGE);
		fFailureData = new JUnitParserFailureData(type, message);		
	}
	
	/**
	 * Parse <Error> and read attributes information from it
	 * @param attributes
	 * @throws SkipElementException
	 */
	private void handleStartError(Attributes attributes) throws SkipElementException{
		fErrorData = null;
		// Same handling as a failure, but stored separately, because an error can belong either to
		// a test case or directly to a suite.
		String type = getOptionalAttribute(attributes, TAG_TYPE);
		String message = getOptionalAttribute(attributes, TAG_MESSAGE);
		fErrorData = new JUnitParserErrorData(type, message);
	}
	
	@Override
	protected void endChildElement() {
		// This depends on the current context still being that of the element now closing, so each
		// case handles the tag being ended.
		switch((JUnitContextType)getCurrentContext()){
			case PARSING_TESTCASE:
				// Error and failure data gathered while inside this test case are attached, and
				// then the case joins the suite that is current at the moment it closes.
				if(fCurrentTestCase != null){
					if(fErrorData != null)
						fCurrentTestCase.setErrorData(fErrorData);
					if(fFailureData != null)
						fCurrentTestCase.setFailureData(fFailureData);
					fCurrentTestSuite.addTestCase(fCurrentTestCase);
				}
				// Reset whether or not the test case was kept, so the next testcase does not
				// inherit this one's error or failure.
				fErrorData = null;
				fFailureData = null;
				break;
			case PARSING_TESTSUITE:
				// An error element placed directly under testsuite is recorded as suite-level
				// error data, then cleared.
				if(fErrorData != null){
					fCurrentTestSuite.setErrorData(fErrorData);
					fErrorData = null;
				}
				break;
			case PARSING_ERROR:
				// Text collected inside the element becomes the stack trace, and an empty or
				// missing body leaves the trace unset.
				if(getCurrentCharacterData() != null && getCurrentCharacterData().length()!=0 ){
					fErrorData.setStackTrace(getCurrentCharacterData().toString());
				}
				break;
			case PARSING_FAILURE:
				if(getCurrentCharacterData() != null && getCurrentCharacterData().length()!=0){
					fFailureData.setStackTrace(getCurrentCharacterData().toString());
				}
				break;
		}
		
	}
	
	/**
	 * Has one constant for each recognised tag, and implementing the base handler's ContextType
	 * lets these values pass through its context methods.
	 */
	enum JUnitContextType implements AbstractParserHandlerBase.ContextType
	{

		PARSING_TESTSUITES,		// Parsing step: in testsuites element
		PARSING_TESTSUITE,		// Parsing step: in testsuite element
		PARSING_PROPERTIES,		// Parsing step: in properties element
		PARSING_TESTCASE,			// Parsing step: in testcase element
		PARSING_FAILURE,			// Parsing step: in failure element
		PARSING_ERROR,			// Parsing step: in error element
		PARSING_SYSTEM_OUT,		// Parsing step: in system-out element
		PARSING_SYSTEM_ERR		// Parsing step: in system-err element
	}
}
