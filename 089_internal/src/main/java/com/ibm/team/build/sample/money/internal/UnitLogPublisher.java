/*
 * Parses a test log shipped as a class-path resource under /data/ and publishes one build result
 * contribution per parsed test suite. Subclasses choose the log name from the build status and
 * supply the parser; publishFile drives both, then turns each suite into a contribution that
 * carries a JUnit test suite contribution with its test classes and cases. Test classes and suite
 * contributions are saved through the build service before all contributions are attached to the
 * build result in one call. Stack traces go to the content service as plain text, and the parser's
 * non-fatal errors are handed back to the caller.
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
import com.ibm.team.build.sample.money.internal.parser.UnitLogParser;
import com.ibm.team.build.sample.money.internal.parser.data.JUnitParserTestCaseData;
import com.ibm.team.build.sample.money.internal.parser.data.JUnitParserTestClassData;
import com.ibm.team.build.sample.money.internal.parser.data.JUnitParserTestSuiteData;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXException;

/**
 * Publishes JUnit-like test results to a build result.
 */
public abstract class UnitLogPublisher {
	/**
	 * Grows with every publish call on this instance, so it holds the contributions of all logs
	 * published so far, not only the last one.
	 */
	private List<IBuildResultContribution> fPublishedContributions = new ArrayList<IBuildResultContribution>();
	/**
	 * Created once per publisher and handed to subclasses through getLogFileExtension.
	 */
	private LogFileExtension fLogFileExtension = new LogFileExtension();
	
	/**
	 * @return an array of Strings, each describing a parse error, if any
	 * @throws TeamRepositoryException
	 */
	public String[] publishTestResults(IBuildResult buildResult, ITeamBuildService buildService, 
			IContentService contentService, BuildStatus status) throws TeamRepositoryException {
		return publishFile(buildResult, buildService, contentService, status);
	}
	
	/**
	 * Called once per publish, before the resource stream is parsed; the returned parser also
	 * supplies the suites and parse errors that publishFile reads afterwards.
	 */
	protected abstract UnitLogParser createUnitLogParser(final File logFile);
	
	/**
	 * The returned name is used twice: as the resource path below /data/ and as the File given to
	 * the parser.
	 */
	protected abstract String getTestFile(BuildStatus status);

	private String[] publishFile(IBuildResult buildResult, ITeamBuildService buildService,
			IContentService contentService, BuildStatus status) throws TeamRepositoryException {

		final String testFile = getTestFile(status);
		
		// For example, a returned name of "tests.xml" becomes the resource path "/data/tests.xml".
		final String relativeFile = "/data/" + testFile; //$NON-NLS-1$
		// The stream is looked up through the class loader of JUnitTestPublisher, so the log comes
		// from the bundled classes rather than from the build's working directory.
		final InputStream is = JUnitTestPublisher.class.getClassLoader().getResourceAsStream(relativeFile);
		UnitLogParser parser = null;
		try {
			parser = createUnitLogParser(new File(testFile));
			parser.parse(is);
		} catch (SAXException exception) {
			// SAX and IO failures are both wrapped in a TeamBuildException naming the resource
			// path, so callers only deal with TeamRepositoryException.
			throw new TeamBuildException(NLS.bind("Exception parsing \"{0}\".", relativeFile), exception); //$NON-NLS-1$
		} catch (IOException exception) {
			throw new TeamBuildException(NLS.bind("Exception parsing \"{0}\".", relativeFile), exception); //$NON-NLS-1$
		}

		final JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();

		// One slot per suite; with no suites the empty array is still passed on to
		// addBuildResultContributions.
		IBuildResultContribution[] contributions = new IBuildResultContribution[testSuites.length];
		for (int i = 0; i < testSuites.length; i++) {
			contributions[i] = createBuildResultContribution(buildResult, testSuites[i], buildService, contentService);
			// Each extended suite contribution is saved before the whole batch is attached to the
			// build result below.
			buildService.save((IJUnitTestSuiteContribution)contributions[i].getExtendedContribution());
		}

		// All contributions are added in a single call, flagged with PROPERTIES_COMPLETE.
		buildService.addBuildResultContributions(buildResult, contributions, IBuildResult.PROPERTIES_COMPLETE);
		
		// keep track of the results written out
		fPublishedContributions.addAll(Arrays.asList(contributions));

		// Parse errors are returned only after every suite has been published, so reported errors
		// do not stop publishing.
		return parser.getParseErrors();
	}

	/**
	 * Converts an JUnit-like parser data into IBuildResultContribution
	 * 
	 * @throws TeamRepositoryException 
	 */
	private IBuildResultContribution createBuildResultContribution(IBuildResult buildResult,
			JUnitParserTestSuiteData testSuiteData,
			ITeamBuildService buildService, IContentService contentService) throws TeamRepositoryException {

		IBuildResultContribution buildResultContribution = BuildItemFactory.createBuildResultContribution();
		IJUnitTestSuiteContribution testSuiteContribution = BuildItemFactory.createJUnitTestSuiteContribution();

		// A missing suite name falls back to a placeholder, which is used both as the label and as
		// the test suite class name.
		final String testSuiteName = testSuiteData.getTestSuiteName() == null ? "<unknown test suite name>" : testSuiteData.getTestSuiteName(); //$NON-NLS-1$
		buildResultContribution.setLabel(testSuiteName);
		buildResultContribution.setTimeTaken(testSuiteData.getTimeTaken());
		
		// every test suite impacts the primary result of the build
		// and consequently, the build status calculation
		buildResultContribution.setImpactsPrimaryResult(true);
		
		// set the extended contribution type ID with the ID from IJUnitTestSuiteContribution
		buildResultContribution.setExtendedContributionTypeId(IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID);
		
		// store the JUnit test suite contribution into the build result contribution
		buildResultContribution.setExtendedContribution(testSuiteContribution);

		// Any error or failure marks the whole suite ERROR. For example, 0 errors and 2 failures
		// give ERROR, and only 0 and 0 give OK.
		if (testSuiteData.getErrorCount() != 0 || testSuiteData.getFailureCount() != 0) {
			buildResultContribution.setStatus(BuildStatus.ERROR);
		} else {
			buildResultContribution.setStatus(BuildStatus.OK);
		}

		// add info to the JUnit test suite contribution 
		testSuiteContribution.setTestSuiteClassName(testSuiteName);
		testSuiteContribution.setErrorCount(testSuiteData.getErrorCount());
		testSuiteContribution.setFailureCount(testSuiteData.getFailureCount());
		testSuiteContribution.setTestCount(testSuiteData.getTestCount());
		
		testSuiteContribution.setBuildResult(buildResult);				
		
		// Suite-level stack traces are stored as text/plain content only when error data exists,
		// so the content service is not called otherwise.
		if (testSuiteData.getErrorData() != null) {
			final IContent stackTrace = contentService.storeText("text/plain", testSuiteData.getErrorData().getStackTrace(), null); //$NON-NLS-1$
			testSuiteContribution.setErrorData(stackTrace);
		}

		// Each test class is filled with its cases and saved here one by one. The suite
		// contribution that lists them is saved later by publishFile.
		for (JUnitParserTestClassData testClassData : testSuiteData.getTestClasses()) {
			IJUnitTestClass testClass = BuildItemFactory.createJUnitTestClass();
			testClass.setClassName(testClassData.getTestClassName());
			testClass.setErrorCount(testClassData.getErrorCount());
			testClass.setFailureCount(testClassData.getFailureCount());
			testClass.setTestCount(testClassData.getTestCount());
			testClass.setTimeTaken(testClassData.getTimeTaken());
			testClass.setOrdinal(testClassData.getOrdinal());

			testClass.setBuildResult(buildResult);
									
			for (JUnitParserTestCaseData testCaseData : testClassData.getTestCases()) {
				IJUnitTestCase testCase = BuildItemFactory.createJUnitTestCase();
				testCase.setName(testCaseData.getName());
				testCase.setClassName(testCaseData.getTestClassName());
				testCase.setTimeTaken(testCaseData.getTimeTaken());
				testCase.setOrdinal(testCaseData.getOrdinal());

				// The error flag is copied as reported by the parser, independently of whether
				// error data is present.
				testCase.setError(testCaseData.isError());
				if (testCaseData.getErrorData() != null) {
					IContent testCaseError = contentService.storeText("text/plain", testCaseData.getErrorData().getStackTrace(), null); //$NON-NLS-1$
					testCase.setErrorData(testCaseError);
				}
				
				// The failure flag is also copied on its own, so a test case keeps whatever
				// combination of error and failure the parser reported.
				testCase.setFailure(testCaseData.isFailure());
				if (testCaseData.getFailureData() != null) {
					IContent testCaseFailure = contentService.storeText("text/plain", testCaseData.getFailureData().getStackTrace(), null); //$NON-NLS-1$
					testCase.setErrorData(testCaseFailure);
				}
				
				testClass.getTestCases().add(testCase);
			}
			
			testSuiteContribution.getTestClasses().add(testClass);
			// save the test class
			buildService.save(testClass);
		}

		return buildResultContribution;
	}

	protected LogFileExtension getLogFileExtension() {
		return fLogFileExtension;
	}
}
