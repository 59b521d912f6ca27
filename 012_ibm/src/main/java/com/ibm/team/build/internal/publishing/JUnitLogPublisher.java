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
 * The class <code>JUnitLogPublisher</code> allows a build
 * to publish JUnit results
 */
public class JUnitLogPublisher {

	private String fComponentName;
	private File fComponentMapFile;
	private ComponentMapRegistry fComponentMapRegistry;	

	private List<IBuildResultContribution> fPublishedContributions = new ArrayList<IBuildResultContribution>();
	
	/**
	 * Constructor
	 */
	public JUnitLogPublisher() {
	}
	
	/**
	 * Set the name of the component to which the JUnit results belong. 
	 * 
	 * @param componentName The component name
	 */
	public void setComponentName(String componentName) {
		ValidationHelper.validateNotEmpty("componentName", componentName);
		fComponentName = componentName;
	}
	
	/**
	 * Set the component map file that maps packages to components.
	 * If specified, getComponentName(<test_suite_name>) will be used
	 * to dynamically set the component name in the result contribution.
	 * Otherwise, the component name set with setComponentName is used.
	 * 
	 * @param componentMap The component map file
	 **/
	public void setComponentMap(File componentMap) {
		fComponentMapFile = componentMap;
	}
	
	/**
	 * Get the list of successfully published JUnit build result contributions
	 * 
	 * @return build result contributions successfully published
	 **/
	public IBuildResultContribution[] getPublishedContributions() {
		return fPublishedContributions.toArray(new IBuildResultContribution[fPublishedContributions.size()]);
	}
	
	/**
	 * Publish JUnit results to the repository, attached to the given build result.
	 * If a directory is given, all ".xml" files directly within it are published. 
	 * 
	 * @param buildResult The build result to publish the JUnit results to
	 * @param logFileOrDirectory The file path or directory containing JUnit result file(s)
	 * @param mayFailPattern The string pattern that if found in the results label (test suite name), 
	 * 		  will set the impactResult flag to false. Set to null to ignore.
	 * @param teamRepository The team repository used for saving items.
	 * @param monitor The progress monitor
	 * @return An array of parse (warning) messages describing issues encountered while parsing JUnit result file(s), 
	 * 		   which may be empty.
	 * @throws TeamRepositoryException
	 */
	public String[] publish(IBuildResult buildResult, String logFileOrDirectory, 
			String mayFailPattern, 
			final ITeamRepository teamRepository, 
			IProgressMonitor monitor) throws TeamRepositoryException {
		fPublishedContributions = new ArrayList<IBuildResultContribution>();
		
		File fileOrDirectory = new File(logFileOrDirectory);
		if (fileOrDirectory.isDirectory()) {
			File[] files = fileOrDirectory.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					if (pathname.isFile() && FileHelper.hasFileSuffix(pathname, new String[]{".xml"})) {
						return true;
					}
					return false;
				}
			});
			
			List<String> warnings = new ArrayList<String>();
			for (File file : files) {
				String[] results = publishFile(buildResult, file.getAbsolutePath(), 
						mayFailPattern, teamRepository, monitor);
				for (String warning : results) {
					warnings.add(NLS.bind(PublishingMessages.JUnitLogPublisher_PUBLISH_FILE_AND_WARNING, 
							file.getAbsolutePath(), warning));
				}
			}
			return warnings.toArray(new String[warnings.size()]);
		} else {
			return publishFile(buildResult, fileOrDirectory.getAbsolutePath(), 
					mayFailPattern, teamRepository, monitor);
		}		
	}
	
	private String[] publishFile(IBuildResult buildResult, String logFile, 
			String mayFailPattern,
			ITeamRepository teamRepository, 
			IProgressMonitor monitor) throws TeamRepositoryException {
		JUnitLogParser parser = null;
		try {
			parser = new JUnitLogParser(new File(logFile));
			parser.parse();
		} catch (SAXException e) {
			throw new TeamBuildException(NLS.bind(PublishingMessages._EXCEPTION_PARSING, logFile), e);
		} catch (IOException e) {
			throw new TeamBuildException(NLS.bind(PublishingMessages._EXCEPTION_PARSING, logFile), e);
		} catch (ParserConfigurationException e) {
			throw new TeamBuildException(NLS.bind(PublishingMessages._EXCEPTION_PARSING, logFile), e);
		}
		
		JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();
		IBuildResultContribution[] contributions = new IBuildResultContribution[testSuites.length];
		
		for (int i=0; i < testSuites.length; i++) {
			contributions[i] = createBuildResultContribution(buildResult, testSuites[i], teamRepository);
			
			String componentName = null;
			/*
			 * Trap any exceptions related to retrieving the component name and report them
			 * together with the test suite name.
			 */
			try {
				componentName = getComponentName(testSuites[i]);
			} catch (Exception e) {
				String testSuiteName = (testSuites[i].getTestSuiteName() == null) ? 
						PublishingMessages.JUnitLogPublisher_UNKNOWN_TEST_SUITE_NAME : testSuites[i].getTestSuiteName();
				throw new TeamRepositoryException(NLS.bind(PublishingMessages.JUnitLogPublisher_EXCEPTION_GETTING_COMPONENT,  
								testSuiteName ), e);
			}
		
			if (componentName != null) {
				contributions[i].setComponentName(componentName);
			}
			
			if (mayFailPattern != null && mayFailPattern.length() > 0) {
				if (contributions[i].getLabel().indexOf(mayFailPattern) > -1) {
					contributions[i].setImpactsPrimaryResult(false);
				}
			}
			
			ClientFactory.getTeamBuildClient(teamRepository).save((IJUnitTestSuiteContribution)contributions[i].getExtendedContribution(), null);
		}
		
		ClientFactory.getTeamBuildClient(teamRepository).addBuildResultContributions(buildResult, contributions, null);
		fPublishedContributions.addAll(Arrays.asList(contributions));
		
		return parser.getParseErrors();
	}
	
	private String getComponentName(JUnitParserTestSuiteData testSuiteData) throws IOException, SAXException, ParserConfigurationException {
		String componentName = fComponentName;
		if (fComponentMapFile != null && testSuiteData.getTestSuiteName() != null) {
			if (fComponentMapRegistry == null) {
				fComponentMapRegistry = new ComponentMapRegistry(fComponentMapFile.getAbsolutePath());
			}
			componentName = fComponentMapRegistry.mapPackageToComponent(testSuiteData.getTestSuiteName());
		}
		return componentName;
	}
		
	private IBuildResultContribution createBuildResultContribution(IBuildResult buildResult, 
			JUnitParserTestSuiteData testSuiteData, ITeamRepository teamRepository) throws TeamRepositoryException {

		IBuildResultContribution buildResultContribution = 
			BuildItemFactory.createBuildResultContribution();
		IJUnitTestSuiteContribution testSuiteContribution = 
			BuildItemFactory.createJUnitTestSuiteContribution();
		
		String testSuiteName = (testSuiteData.getTestSuiteName() == null) ? 
				PublishingMessages.JUnitLogPublisher_UNKNOWN_TEST_SUITE_NAME : testSuiteData.getTestSuiteName();
				
		buildResultContribution.setLabel(testSuiteName);
		buildResultContribution.setTimeTaken(testSuiteData.getTimeTaken());
		buildResultContribution.setImpactsPrimaryResult(true);
		buildResultContribution.setExtendedContributionTypeId(IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID);
		buildResultContribution.setExtendedContribution(testSuiteContribution);
		
		if (testSuiteData.getErrorCount() == 0 && testSuiteData.getFailureCount() == 0) {
			buildResultContribution.setStatus(BuildStatus.OK);
		} else {
			buildResultContribution.setStatus(BuildStatus.ERROR);
		}
		
		testSuiteContribution.setTestSuiteClassName(testSuiteName);
		testSuiteContribution.setErrorCount(testSuiteData.getErrorCount());
		testSuiteContribution.setFailureCount(testSuiteData.getFailureCount());
		testSuiteContribution.setTestCount(testSuiteData.getTestCount());
		testSuiteContribution.setBuildResult(buildResult);
		if (testSuiteData.getErrorData() != null) {
			testSuiteContribution.setErrorData(ContentUtil.stringToContent(teamRepository, testSuiteData.getErrorData().getStackTrace()));
		}
		
		JUnitParserTestClassData[] testClassesData = testSuiteData.getTestClasses();
		for (JUnitParserTestClassData testClassData : testClassesData) {
						
			IJUnitTestClass testClass = BuildItemFactory.createJUnitTestClass();
			
			testClass.setClassName(testClassData.getTestClassName());
			testClass.setErrorCount(testClassData.getErrorCount());
			testClass.setFailureCount(testClassData.getFailureCount());
			testClass.setTestCount(testClassData.getTestCount());
			testClass.setTimeTaken(testClassData.getTimeTaken());
			testClass.setOrdinal(testClassData.getOrdinal());
			testClass.setBuildResult(buildResult);
			
			JUnitParserTestCaseData[] testCasesData = testClassData.getTestCases();
			for (JUnitParserTestCaseData testCaseData : testCasesData) {
				IJUnitTestCase testCase = BuildItemFactory.createJUnitTestCase();
					
				testCase.setName(testCaseData.getName());
				testCase.setClassName(testCaseData.getTestClassName());
				testCase.setTimeTaken(testCaseData.getTimeTaken());
				testCase.setOrdinal(testCaseData.getOrdinal());
				
				testCase.setError(testCaseData.isError());
				if (testCaseData.getErrorData() != null) {
					testCase.setErrorData(ContentUtil.stringToContent(teamRepository, testCaseData.getErrorData().getStackTrace()));
				}
				testCase.setFailure(testCaseData.isFailure());
				if (testCaseData.getFailureData() != null) {
					testCase.setFailureData(ContentUtil.stringToContent(teamRepository, testCaseData.getFailureData().getStackTrace()));
				}
					
				testClass.getTestCases().add(testCase);
			} 
			
			testSuiteContribution.getTestClasses().add(testClass);
			
			ClientFactory.getTeamBuildClient(teamRepository).save(testClass, null);
		} 
		return buildResultContribution;
	}
}
