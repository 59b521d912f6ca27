/*
 * Publishes unit test results to a build result in the repository. The path given is either one
 * log file or a directory whose files with the configured extension are published one by one. Each
 * file is parsed by a subclass-supplied log parser. Each resulting suite becomes a build result
 * contribution with test classes and test cases, an optional component name, and a primary-result
 * flag. Contributions are saved, attached to the build result and recorded, and the parser's
 * non-fatal errors are returned as warnings.
 */
package com.ibm.team.build.internal.toolkit.unit;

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
import com.ibm.team.build.internal.parser.data.JUnitParserTestCaseData;
import com.ibm.team.build.internal.parser.data.JUnitParserTestClassData;
import com.ibm.team.build.internal.parser.data.JUnitParserTestSuiteData;
import com.ibm.team.build.internal.publishing.ComponentMapRegistry;
import com.ibm.team.build.internal.publishing.PublishingMessages;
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
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXException;

public abstract class UnitLogPublisher {

  private String fComponentName;
  private File fComponentMapFile;
  private ComponentMapRegistry fComponentMapRegistry;

  /**
   * Contributions from the current publish call, filled one file at a time after that file is
   * fully attached to the build result.
   */
  private List<IBuildResultContribution> fPublishedContributions = new ArrayList<IBuildResultContribution>();

  private LogFileExtension fLogFileExtension = new LogFileExtension();

  public UnitLogPublisher() {
    super();
  }

  /**
   * @param componentName
   *            the default component name to use if a component map is not
   *            specified
   */
  public void setComponentName(String componentName) {
    ValidationHelper.validateNotEmpty("componentName", componentName);
    fComponentName = componentName;
  }

  public void setComponentMap(File componentMap) {
    fComponentMapFile = componentMap;
  }

  public IBuildResultContribution[] getPublishedContributions() {
    return fPublishedContributions
        .toArray(new IBuildResultContribution[fPublishedContributions
            .size()]);
  }

  public String[] publish(final IBuildResult buildResult, String logFileOrDirectory, String mayFailPattern, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
    // A fresh list per call, so results from an earlier publish are not reported again.
    fPublishedContributions = new ArrayList<IBuildResultContribution>();

    File f = new File(logFileOrDirectory);
    if (f.isDirectory()) {
      // Only plain files ending in the configured extension are taken, so subdirectories are not
      // searched.
      File[] files = f.listFiles(new FileFilter() {

        public boolean accept(File pathname) {
          if (pathname.isFile()
              && FileHelper.hasFileSuffix(pathname,
                  new String[] { getLogFileExtension()
                      .getFileExtension() })) {
            return true;
          }
          return false;
        }
      });

      List<String> warnings = new ArrayList<String>();
      for (File file : files) {
        for (String warning : publishFile(buildResult,
            file.getAbsolutePath(), mayFailPattern,
            teamRepository, monitor)) {
          // Each warning is prefixed with its file path so the warnings from several files can be
          // told apart.
          warnings
              .add(NLS
                  .bind(
                      PublishingMessages.JUnitLogPublisher_PUBLISH_FILE_AND_WARNING,
                      file.getAbsolutePath(), warning));
        }
      }

      return warnings.toArray(new String[warnings.size()]);
    }

    return publishFile(buildResult, f.getAbsolutePath(), mayFailPattern,
        teamRepository, monitor);
  }

  protected abstract UnitLogParser createUnitLogParser(File logFile);

  private String[] publishFile(final IBuildResult buildResult, String logFile, String mayFailPattern, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {

    // The 100 units are split evenly: half for saving each suite and half for attaching all
    // contributions to the build result.
    SubMonitor progress = SubMonitor.convert(monitor, 100);

    // using the parser, get the test suites
    UnitLogParser parser = null;
    try {
      parser = createUnitLogParser(new File(logFile));
      // Every parse failure is rethrown as a TeamBuildException naming the file, which stops the
      // publish; contributions from files already published stay recorded.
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
    // One unit per suite, so the per-suite saves advance progress evenly across the first half.
    SubMonitor loopProgress = progress.newChild(50).setWorkRemaining(
        contributions.length);

    for (int i = 0; i < testSuites.length; i++) {
      contributions[i] = createBuildResultContribution(buildResult,
          testSuites[i], teamRepository);

      String componentName = null;
      try {
        // Any failure while loading or querying the component map is rethrown with the suite name,
        // or a placeholder when the suite has none.
        componentName = getComponentName(testSuites[i]);
      } catch (Exception e) {
        String testSuiteName = testSuites[i].getTestSuiteName() == null ? PublishingMessages.JUnitLogPublisher_UNKNOWN_TEST_SUITE_NAME
            : testSuites[i].getTestSuiteName();
        throw new TeamRepositoryException(
            NLS
                .bind(
                    PublishingMessages.JUnitLogPublisher_EXCEPTION_GETTING_COMPONENT,
                    testSuiteName), e);
      }
      // With no default name set and no mapping found, the contribution keeps no component name.
      if (componentName != null) {
        contributions[i].setComponentName(componentName);
      }

      // The pattern is a plain substring match on the label, e.g. pattern "Flaky" matches label
      // "FlakySuite", so that suite's status no longer counts toward the overall build status.
      if (mayFailPattern != null && mayFailPattern.length() > 0) {
        // mark the contribution as not part of build status
        // if the pattern matches test suite name
        if (contributions[i].getLabel().indexOf(mayFailPattern) > -1) {
          contributions[i].setImpactsPrimaryResult(false);
        }
      }

      // save the test suite contribution
      ClientFactory.getTeamBuildClient(teamRepository).save(
          (IJUnitTestSuiteContribution) contributions[i]
              .getExtendedContribution(), loopProgress.newChild(1));
    }

    // contributions are stored on the repository
    ClientFactory.getTeamBuildClient(teamRepository)
        .addBuildResultContributions(buildResult, contributions,
            progress.newChild(50));
    // Recorded only after the repository call succeeds, so a failure leaves this file's
    // contributions out of the list.
    fPublishedContributions.addAll(Arrays.asList(contributions));
    // Non-fatal parse errors are returned as warnings instead of failing the publish.
    return parser.getParseErrors();
  }

  private String getComponentName(JUnitParserTestSuiteData testSuiteData)
      throws IOException, SAXException, ParserConfigurationException {
    // Starts from the default name and is replaced only when a component map is set and the suite
    // has a name.
    String componentName = fComponentName;
    if (fComponentMapFile != null
        && testSuiteData.getTestSuiteName() != null) {
      // The map file is loaded on first use and then reused for every later suite and file handled
      // by this publisher.
      if (fComponentMapRegistry == null) {
        fComponentMapRegistry = new ComponentMapRegistry(
            fComponentMapFile.getAbsolutePath());
      }
      componentName = fComponentMapRegistry
          .mapPackageToComponent(testSuiteData.getTestSuiteName());
    }
    return componentName;
  }

  private IBuildResultContribution createBuildResultContribution(
      final IBuildResult buildResult,
      final JUnitParserTestSuiteData testSuiteData,
      final ITeamRepository teamRepository) throws TeamRepositoryException {

    IBuildResultContribution buildResultContribution = BuildItemFactory
        .createBuildResultContribution();
    IJUnitTestSuiteContribution testSuiteContribution = BuildItemFactory
        .createJUnitTestSuiteContribution();

    // A nameless suite gets a placeholder label, so every contribution has a label to show and to
    // match against the may-fail pattern.
    String testSuiteName = testSuiteData.getTestSuiteName() == null ? PublishingMessages.JUnitLogPublisher_UNKNOWN_TEST_SUITE_NAME
        : testSuiteData.getTestSuiteName();

    buildResultContribution.setLabel(testSuiteName);

    buildResultContribution.setTimeTaken(testSuiteData.getTimeTaken());
    // Counts toward the build status by default; publishFile may clear this when the may-fail
    // pattern matches.
    buildResultContribution.setImpactsPrimaryResult(true);
    buildResultContribution
        .setExtendedContributionTypeId(IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID);
    buildResultContribution
        .setExtendedContribution(testSuiteContribution);

    // Status is OK only when the suite has neither errors nor failures; any single one marks the
    // contribution as ERROR.
    if (testSuiteData.getErrorCount() == 0
        && testSuiteData.getFailureCount() == 0) {
      buildResultContribution.setStatus(BuildStatus.OK);
    } else {
      buildResultContribution.setStatus(BuildStatus.ERROR);
    }

    testSuiteContribution.setTestSuiteClassName(testSuiteName);
    testSuiteContribution.setErrorCount(testSuiteData.getErrorCount());
    testSuiteContribution
        .setFailureCount(testSuiteData.getFailureCount());
    testSuiteContribution.setTestCount(testSuiteData.getTestCount());
    testSuiteContribution.setBuildResult(buildResult);

    // Only the stack trace is converted to repository content, here and for test cases, so any
    // message text is not stored.
    if (testSuiteData.getErrorData() != null) {
      testSuiteContribution
          .setErrorData(ContentUtil.stringToContent(teamRepository, testSuiteData.getErrorData().getStackTrace()));
    }

    for (JUnitParserTestClassData testClassData : testSuiteData.getTestClasses()) {
      IJUnitTestClass testClass = BuildItemFactory
          .createJUnitTestClass();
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

      // Each test class is saved here, before publishFile saves the suite contribution that refers
      // to it.
      ClientFactory.getTeamBuildClient(teamRepository).save(testClass,
          null);
    }
    return buildResultContribution;
  }

  /**
   * Set the log file extension that is scanned for.
   * @see LogFileExtension
   * @param logFileExtension
   */
  public void setLogFileExtension(LogFileExtension logFileExtension) {
    // Read by the directory filter in publish, so it must be set before publish is called.
    fLogFileExtension = logFileExtension;
  }

  /**
   * Get the log file extension being scanned for.
   * @see LogFileExtension
   * @return the file extension that will be scanned for
   */
  public LogFileExtension getLogFileExtension() {
    return fLogFileExtension;
  }
}
