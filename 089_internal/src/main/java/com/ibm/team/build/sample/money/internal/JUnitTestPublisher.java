/*
 * Loads one of two bundled JUnit XML logs from the classpath, parses it, and turns each parsed
 * test suite into a build result contribution that carries a JUnit test suite contribution with
 * its test classes and test cases. publishTestResults drives the flow: parse, build each
 * contribution through createBuildResultContribution, save its test suite, then attach every
 * contribution to the build result in one call. Test classes are saved inside
 * createBuildResultContribution, so classes are saved before their suite, and suites before the
 * contributions are published. Stack traces are stored as plain-text content, and the model
 * objects keep the returned references.
 */
package com.ibm.team.build.sample.money.internal;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IJUnitTestCase;
import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.sample.money.internal.parser.JUnitLogParser;
import com.ibm.team.build.sample.money.internal.parser.data.JUnitParserTestCaseData;
import com.ibm.team.build.sample.money.internal.parser.data.JUnitParserTestClassData;
import com.ibm.team.build.sample.money.internal.parser.data.JUnitParserTestSuiteData;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

@SuppressWarnings("restriction")
public class JUnitTestPublisher {
	/**
	 * Chosen only when the status is exactly OK; every other status selects the red file below.
	 */
	private static final String FILE_TEST_GREEN = "jke.core.test.result.GREEN.xml"; //$NON-NLS-1$
	private static final String FILE_TEST_RED = "jke.core.test.result.RED.xml"; //$NON-NLS-1$
	
	public static void publishTestResults(IBuildResult result, ITeamBuildService buildService, IContentService contentService, BuildStatus status) throws IllegalArgumentException, TeamRepositoryException {
		// Example: BuildStatus.OK gives "/data/" plus the green name, while WARNING or ERROR both
		// give "/data/" plus the red name.
		String relativeFile = "/data/" + (status == BuildStatus.OK ? FILE_TEST_GREEN : FILE_TEST_RED); //$NON-NLS-1$
		InputStream is = JUnitTestPublisher.class.getClassLoader().getResourceAsStream(relativeFile);
		
		JUnitLogParser parser = new JUnitLogParser(is);
		// SAX and I/O failures are both rethrown as TeamBuildException with the cause attached, so
		// callers never see the checked parser exceptions.
		try {
			parser.parse();
		} catch(SAXException exception) {
			throw new TeamBuildException("Exception parsing JUnit log file.", exception); //$NON-NLS-1$
		} catch(IOException exception) {
			throw new TeamBuildException("Exception parsing JUnit log file.", exception); //$NON-NLS-1$
		}
		
		JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();
		// One contribution per parsed suite, kept in the parser's order; with zero suites an empty
		// array is published.
		IBuildResultContribution[] contributions = new IBuildResultContribution[testSuites.length];
		
		for(int i=0;i<testSuites.length;i++) {
			  // The contribution is built first because its extended contribution is the test
			  // suite object that must be saved next.
			  contributions[i] = createBuildResultContribution(result, testSuites[i], buildService, contentService);
			  // Save the test suite contributions before publishing them
			  buildService.save((IJUnitTestSuiteContribution)contributions[i].getExtendedContribution());
		}
		
		// publish the build result contributions
        buildService.addBuildResultContributions(result, contributions, IBuildResult.PROPERTIES_COMPLETE);
    }

	/**
	 * Builds the wrapper contribution and its JUnit suite contribution from one parsed suite,
	 * saving each test class as a side effect; the suite itself is left for the caller to save.
	 */
	private static IBuildResultContribution createBuildResultContribution(IBuildResult result, JUnitParserTestSuiteData testSuiteData, ITeamBuildService buildService, IContentService contentService) throws TeamRepositoryException {
		
		IBuildResultContribution buildResultContribution = BuildItemFactory.createBuildResultContribution();
		IJUnitTestSuiteContribution testSuiteContribution = BuildItemFactory.createJUnitTestSuiteContribution();
		
		// A null suite name is replaced by a placeholder, which then serves as both the
		// contribution label and the suite class name.
		String testSuiteName = (testSuiteData.getTestSuiteName() == null ? "<unknown test suite name>" : testSuiteData.getTestSuiteName()); //$NON-NLS-1$
		
		buildResultContribution.setLabel(testSuiteName);
	    buildResultContribution.setTimeTaken(testSuiteData.getTimeTaken());
	    // Marks this suite as counting toward the build's primary result.
	    buildResultContribution.setImpactsPrimaryResult(true);
	    buildResultContribution.setExtendedContributionTypeId(IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID);
	    buildResultContribution.setExtendedContribution(testSuiteContribution);
	    // Only zero errors and zero failures give OK; for example 0 errors and 1 failure, or 2
	    // errors and 0 failures, both give ERROR.
	    if (testSuiteData.getErrorCount() == 0 && testSuiteData.getFailureCount() == 0)
		    buildResultContribution.setStatus(BuildStatus.OK);
	    else
		    buildResultContribution.setStatus(BuildStatus.ERROR);
		    
	    testSuiteContribution.setTestSuiteClassName(testSuiteName);
	    testSuiteContribution.setErrorCount(testSuiteData.getErrorCount());
	    testSuiteContribution.setFailureCount(testSuiteData.getFailureCount());
	    testSuiteContribution.setTestCount(testSuiteData.getTestCount());
	    
	    // Links the suite to the build result being published.
	    testSuiteContribution.setBuildResult(result);
	    
	    // Suite-level error data is optional; when present its stack trace is stored as text and
	    // the suite keeps the returned content handle.
	    if(testSuiteData.getErrorData() != null)
	    	testSuiteContribution.setErrorData(contentService.storeText("text/plain", testSuiteData.getErrorData().getStackTrace(), null)); //$NON-NLS-1$
	    
	    JUnitParserTestClassData[] testClassesData = testSuiteData.getTestClasses();
	    for(JUnitParserTestClassData testClassData : testClassesData) {
	    	IJUnitTestClass testClass = BuildItemFactory.createJUnitTestClass();
	    	testClass.setClassName(testClassData.getTestClassName());
	    	testClass.setErrorCount(testClassData.getErrorCount());
	    	testClass.setFailureCount(testClassData.getFailureCount());
	    	testClass.setTestCount(testClassData.getTestCount());
	    	testClass.setTimeTaken(testClassData.getTimeTaken());
	    	// The parser's ordinal is copied so class order can be kept.
	    	testClass.setOrdinal(testClassData.getOrdinal());
	    	testClass.setBuildResult(result);
	    	
	    	JUnitParserTestCaseData[] testCasesData = testClassData.getTestCases();
	    	for(JUnitParserTestCaseData testCaseData : testCasesData) {
	    		IJUnitTestCase testCase = BuildItemFactory.createJUnitTestCase();
	    		
	    		testCase.setName(testCaseData.getName());
	    		testCase.setClassName(testCaseData.getTestClassName());
	    		testCase.setTimeTaken(testCaseData.getTimeTaken());
	    		testCase.setOrdinal(testCaseData.getOrdinal());
	    		
	    		// The error and failure flags are copied as given; a stack trace is stored only
	    		// when the matching data object is non-null, so a flagged case may have no stored
	    		// trace.
	    		testCase.setError(testCaseData.isError());
	        	if(testCaseData.getErrorData() != null)
	        		testCase.setErrorData(contentService.storeText("text/plain", testCaseData.getErrorData().getStackTrace(), null)); //$NON-NLS-1$
	        	
	    		testCase.setFailure(testCaseData.isFailure());
	        	if(testCaseData.getFailureData() != null)
	        		testCase.setFailureData(contentService.storeText("text/plain", testCaseData.getFailureData().getStackTrace(), null)); //$NON-NLS-1$
	        	
	        	// Cases must be in the class's list before the class is saved below.
	        	testClass.getTestCases().add(testCase);
	    	}
	    	
	    	// Adding the class to the suite does not save the suite; publishTestResults does that
	    	// after this method returns.
	    	testSuiteContribution.getTestClasses().add(testClass);
	        // Save the test class now that the test cases have been added
	        buildService.save(testClass);
	    }
	    
        // The returned contribution is still unsaved; it is published by
        // addBuildResultContributions in the caller.
        return buildResultContribution;
	}

}
