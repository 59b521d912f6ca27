package com.ibm.team.build.internal.publishing;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IJUnitTestCase;
import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.internal.client.util.ContentUtil;
import com.ibm.team.build.internal.common.helper.FileHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.parser.JUnitLogParser;
import com.ibm.team.build.internal.parser.data.JUnitParserTestCaseData;
import com.ibm.team.build.internal.parser.data.JUnitParserTestClassData;
import com.ibm.team.build.internal.parser.data.JUnitParserTestSuiteData;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXException;

/**
 * Publishes JUnit logs in XML format to an {@link IBuildResult}. A single log
 * or a directory of logs may be provided as input.
 * 
 * @see com.ibm.team.build.common.model.IBuildResult
 */
public class JUnitLogPublisher
{
    /**
     * The default component. When a component map file is set, the map lookup replaces it for each
     * suite.
     */
    private String fComponentName;
    private File fComponentMapFile;
    /**
     * Built lazily from fComponentMapFile on the first named suite, then reused for all later
     * suites and publish calls.
     */
    private ComponentMapRegistry fComponentMapRegistry;
    /**
     * Holds only the contributions from the most recent publish call, because publish replaces the
     * list at its start.
     */
    private List<IBuildResultContribution> fPublishedContributions;
    
    /**
     * Construct a JUnitLogPublisher
     *
     */
    public JUnitLogPublisher()
    {
        fPublishedContributions = new ArrayList<IBuildResultContribution>();
    }
    
    /**
     * Set the default component name that identifies the component to which the
     * JUnit logs will be contributed. If a component names map file has been
     * provided, then the appropriate component name for the test suite will be
     * used instead of the default.
     * 
     * @param componentName
     *            the name of a component
     */
    public void setComponentName(String componentName)
    {
        ValidationHelper.validateNotEmpty("componentName", componentName); //$NON-NLS-1$
        fComponentName = componentName;
    }

    /**
     * Set the component names map file. If a component names map file has been
     * provided, then the appropriate component name for the test suite will be
     * used instead of the default.
     * 
     * @param componentMap
     *            the XML file mapping package names to component names
     */
    public void setComponentMap(File componentMap)
    {
        fComponentMapFile = componentMap;
    }

    /**
     * Get the list of contributions that were published to the
     * {@link IBuildResult}
     * 
     * @see #publish(IBuildResult, String, String, ITeamRepository,
     *      IProgressMonitor)
     * @return The list of contributions published
     */
    public IBuildResultContribution[] getPublishedContributions()
    {
        return fPublishedContributions.toArray(new IBuildResultContribution[fPublishedContributions.size()]);
    }
    
    /**
     * Publish a JUnit log or a directory of JUnit logs file to an existing
     * {@link IBuildResult}.
     * 
     * @param buildResult
     *            handle to the build result that will contain the new
     *            contribution
     * @param logFileOrDirectory
     *            the file or directory that contains JUnit XML logs. All files
     *            will be parsed from the directory that have a suffix of "xml".
     * @param mayFailPattern
     *            a text string that, if found in the label of the build result
     *            contribution, will cause the contribution not to affect the
     *            status of the build result. The comparison is case-sensitive.
     * @param teamRepository
     *            the team repository
     * @param monitor
     *            the progress monitor
     * @return the list of non-fatal errors that occurred. These errors are
     *         typically associated with the parsing of the input test logs. See
     *         {@link com.ibm.team.build.internal.parser.JUnitLogParser#getParseErrors()}.
     * 
     * @throws TeamRepositoryException
     *             an exception occurred contacting the team repository
     */
    public String[] publish(IBuildResult buildResult, String logFileOrDirectory, String mayFailPattern, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException 
    {
        // Reset the output list
        fPublishedContributions = new ArrayList<IBuildResultContribution>();

        File fileOrDirectory = new File(logFileOrDirectory);
        String[] returnValue;

        if (fileOrDirectory.isDirectory()) {
            // Only regular files ending in ".xml" directly inside the directory are taken.
            // Subdirectories are not searched, and listFiles gives no fixed order.
            File[] files = fileOrDirectory.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    if(pathname.isFile() && FileHelper.hasFileSuffix(pathname, new String[] {".xml"})) { //$NON-NLS-1$
                        return true;
                    }
                    return false;
                } });
            
            List<String> warnings = new ArrayList<String>();
            // A file that fails to parse throws out of this loop. Contributions from files handled
            // before it stay on the build result.
            for(File file : files) {
                String[] results = publishFile(buildResult, file.getAbsolutePath(),
                        mayFailPattern, teamRepository, monitor);
                for(String warning : results) {
                    // In directory mode each warning is prefixed with its file path. The
                    // single-file branch returns the parser messages unchanged.
                    warnings.add(NLS.bind(PublishingMessages.JUnitLogPublisher_PUBLISH_FILE_AND_WARNING, file.getAbsolutePath(), warning));
                }
            }
            
            returnValue = warnings.toArray(new String[warnings.size()]);
        } else {
            // Any path that is not a directory, including one that does not exist, is treated as a
            // single log file.
            returnValue = publishFile(buildResult, fileOrDirectory.getAbsolutePath(),
                    mayFailPattern, teamRepository, monitor);
        }
        
        return returnValue;
    }
    
    private String[] publishFile(IBuildResult buildResult, String logFile, String mayFailPattern, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException{
        
        // create a parser and parse the log file
        JUnitLogParser parser = null;
        // Parse errors and read errors are both wrapped with the log file path and abort this
        // file.
        try {
            parser = new JUnitLogParser(new File(logFile));
            parser.parse();
        } catch (SAXException exception) {
            throw new TeamBuildException(NLS.bind(PublishingMessages._EXCEPTION_PARSING, logFile), exception);
        } catch (IOException exception) {
            throw new TeamBuildException(NLS.bind(PublishingMessages._EXCEPTION_PARSING, logFile), exception);
        }

        // go through each test suite found in the parsed JUnit document,
        // creating a build result contribution for each
        JUnitParserTestSuiteData testSuites[] = parser.getTestSuites();
        // One contribution is made per test suite. A file with no suites adds an empty batch.
        IBuildResultContribution[] contributions = new IBuildResultContribution[testSuites.length];
        for (int iIndex = 0; iIndex < testSuites.length; iIndex++) {
            contributions[iIndex] = createBuildResultContribution(buildResult, testSuites[iIndex], teamRepository);
            
            // set the component name if specified
            String componentName = null;
            // Errors from reading or parsing the component map are reported with the suite label,
            // or with the unknown-suite text if the suite has no name.
            try
            {
            	componentName = getComponentName(testSuites[iIndex]);
            }
            catch (Exception e)
            {
            	String label;
            	if(testSuites[iIndex].getTestSuiteName() == null) {
            	    label = PublishingMessages.JUnitLogPublisher_UNKNOWN_TEST_SUITE_NAME;
            	} else {
            	    label = testSuites[iIndex].getTestSuiteName();
            	}
            	throw new TeamRepositoryException(NLS.bind(PublishingMessages.JUnitLogPublisher_EXCEPTION_GETTING_COMPONENT, label), e);
            }
            // With no default name and no map, the component is left unset.
            if (componentName != null)
            {
            	contributions[iIndex].setComponentName(componentName);
            }
            
        	// if this contribution is allowed to fail
            if (mayFailPattern != null && mayFailPattern.length() > 0 && 
                    contributions[iIndex].getLabel().indexOf(mayFailPattern) > -1) {
                // The pattern is a case-sensitive substring of the label, e.g. "Slow" matches
                // "pkg.SlowTests". A null or empty pattern never matches, so every suite then
                // affects the primary result.
                contributions[iIndex].setImpactsPrimaryResult(false);
            }
        	
            // save the test suite contribution before adding it to the build result
            ClientFactory.getTeamBuildClient(teamRepository).save((IJUnitTestSuiteContribution)contributions[iIndex].getExtendedContribution(), null);
        }
        
        // Each suite's extended contribution was saved in the loop. All contributions of the file
        // are added in one call, only after every suite has been saved. If a suite fails midway,
        // the suites saved before it are never attached to the build result.
        ClientFactory.getTeamBuildClient(teamRepository).addBuildResultContributions(buildResult, contributions, null);
        
        // add the published contributions to the return list
        fPublishedContributions.addAll(Arrays.asList(contributions)); 
        
        // These are the non-fatal parser messages; fatal problems were thrown above.
        return parser.getParseErrors();
    }

    private String getComponentName(JUnitParserTestSuiteData testSuiteData)
			throws IOException, SAXException, ParserConfigurationException
	{
        String componentName = fComponentName;
        
        // The map is consulted only when both a map file and a suite name exist. Its answer
        // replaces the default name, even when that answer is the map's own default for an
        // unmapped name.
        if ((fComponentMapFile != null) && (testSuiteData.getTestSuiteName() != null))
        {
        	if (fComponentMapRegistry == null)
        	{
        		fComponentMapRegistry = new ComponentMapRegistry(fComponentMapFile.getAbsolutePath());
        	}
        	componentName = fComponentMapRegistry.mapPackageToComponent(testSuiteData.getTestSuiteName());
        }
        
		return componentName;
	}

    
	// parameters needed to create build result contribution:
    // 1. name of test suite (for label)
    // 2. number of tests
    // 3. number of errors
    // 4. number of failures
    // 5. time taken
    // 6. status
    private IBuildResultContribution createBuildResultContribution(IBuildResult buildResult, JUnitParserTestSuiteData testSuiteData, ITeamRepository teamRepository) throws TeamRepositoryException {
        
        // create build result contribution
        IBuildResultContribution buildResultContribution =
            BuildItemFactory.createBuildResultContribution();
        
        // create test suite extended contribution
        IJUnitTestSuiteContribution testSuiteContribution = BuildItemFactory.createJUnitTestSuiteContribution();
        // A missing suite name becomes the unknown-suite text, which is used both as the label and
        // as the test suite class name.
        String testSuiteName = testSuiteData.getTestSuiteName() == null ? PublishingMessages.JUnitLogPublisher_UNKNOWN_TEST_SUITE_NAME : testSuiteData.getTestSuiteName();
        
        // set data on build result contribution
        buildResultContribution.setLabel(testSuiteName);
        buildResultContribution.setTimeTaken(testSuiteData.getTimeTaken());
        buildResultContribution.setImpactsPrimaryResult(true);
        buildResultContribution.setExtendedContributionTypeId(IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID);
        buildResultContribution.setExtendedContribution(testSuiteContribution);
        // Status depends only on errors and failures. A suite with zero tests is OK, while 0
        // errors and 1 failure gives ERROR.
        if(testSuiteData.getErrorCount() == 0 && testSuiteData.getFailureCount() == 0) {
            buildResultContribution.setStatus(BuildStatus.OK);
        } else {
            buildResultContribution.setStatus(BuildStatus.ERROR);
        }
        
        // set data on test suite contribution
        testSuiteContribution.setTestSuiteClassName(testSuiteName);
        testSuiteContribution.setErrorCount(testSuiteData.getErrorCount());
        testSuiteContribution.setFailureCount(testSuiteData.getFailureCount());
        testSuiteContribution.setTestCount(testSuiteData.getTestCount());
        testSuiteContribution.setBuildResult(buildResult);
        // Error output is stored as content only when the parser found some.
        if(testSuiteData.getErrorData() != null) {
            testSuiteContribution.setErrorData(ContentUtil.stringToContent(
                    teamRepository, testSuiteData.getErrorData().getStackTrace()));
        }
        
        // create a test class data object for each test class in the xml
        JUnitParserTestClassData testClassesData[] = testSuiteData.getTestClasses();
        for(JUnitParserTestClassData testClassData : testClassesData) {
            
            // Each test class is saved in this loop, before the caller saves the suite
            // contribution that references it.
            IJUnitTestClass testClass = BuildItemFactory.createJUnitTestClass();
            
            //set data on test class
            testClass.setClassName(testClassData.getTestClassName());
            testClass.setErrorCount(testClassData.getErrorCount());
            testClass.setFailureCount(testClassData.getFailureCount());
            testClass.setTestCount(testClassData.getTestCount());
            testClass.setTimeTaken(testClassData.getTimeTaken());
            testClass.setOrdinal(testClassData.getOrdinal());
            testClass.setBuildResult(buildResult);
            
            //create a test case data object for each test case in the xml
            JUnitParserTestCaseData testCasesData[] = testClassData.getTestCases();
            // Test cases are attached to the class before the class is saved, so that save
            // includes them.
            for(JUnitParserTestCaseData testCaseData : testCasesData) {
                
                IJUnitTestCase testCase = BuildItemFactory.createJUnitTestCase();
                
                //set data on test case
                testCase.setName(testCaseData.getName());
                testCase.setClassName(testCaseData.getTestClassName());
                testCase.setTimeTaken(testCaseData.getTimeTaken());
                testCase.setOrdinal(testCaseData.getOrdinal());
                testCase.setError(testCaseData.isError());
                if(testCaseData.getErrorData() != null) {
                    testCase.setErrorData(ContentUtil.stringToContent(
                            teamRepository, testCaseData.getErrorData().getStackTrace()));
                }
                testCase.setFailure(testCaseData.isFailure());
                if(testCaseData.getFailureData() != null) {
                    testCase.setFailureData(ContentUtil.stringToContent(
                            teamRepository, testCaseData.getFailureData().getStackTrace()));
                }
    
                //add the the test case data to the test class
                testClass.getTestCases().add(testCase);
            }
            
            //add the test class data to the test suite
            testSuiteContribution.getTestClasses().add(testClass);
            
            //save the test class data (and test case data)
            ClientFactory.getTeamBuildClient(teamRepository).save(testClass, null);
        }
        
        return buildResultContribution;
    }
}
