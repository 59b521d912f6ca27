package com.ibm.team.build.internal.toolkit.mstest;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * Publishing an MSTest results file: the test run becomes one contribution of the build result,
 * named by its test settings, its results grouped by test class.
 */
public class MSTestLogPublisherTest {

	@Test
	public void aTestRunBecomesAContributionOfTheBuildResult() throws Exception {
		File log = File.createTempFile("results", ".trx"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			Files.write(log.toPath(), ("<?xml version='1.0' encoding='UTF-8'?>" //$NON-NLS-1$
					+ "<TestRun><TestSettings name='Local'/>" //$NON-NLS-1$
					+ "<ResultSummary><Counters error='0' failed='0' timeout='0'/></ResultSummary>" //$NON-NLS-1$
					+ "<TestDefinitions><UnitTest><Execution id='e1'/>" //$NON-NLS-1$
					+ "<TestMethod className='Money.Tests.MoneyTest, Money.Tests' name='Add'/></UnitTest></TestDefinitions>" //$NON-NLS-1$
					+ "<Results><UnitTestResult executionId='e1' testName='Add'/></Results>" //$NON-NLS-1$
					+ "</TestRun>").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			ITeamRepository repository = mock(ITeamRepository.class);
			when(repository.getClientLibrary(ITeamBuildClient.class)).thenReturn(mock(ITeamBuildClient.class));

			MSTestLogPublisher publisher = new MSTestLogPublisher();
			publisher.publish(mock(IBuildResult.class), log.getAbsolutePath(), null, repository, null);

			IBuildResultContribution[] published = publisher.getPublishedContributions();
			assertEquals(1, published.length);
			assertEquals("Local", published[0].getLabel()); //$NON-NLS-1$
			assertEquals(BuildStatus.OK, published[0].getStatus());
			IJUnitTestSuiteContribution suite = (IJUnitTestSuiteContribution) published[0].getExtendedContribution();
			assertEquals(1, suite.getTestCount());
			IJUnitTestClass testClass = (IJUnitTestClass) suite.getTestClasses().get(0);
			assertEquals("Money.Tests.MoneyTest", testClass.getClassName()); //$NON-NLS-1$
			assertEquals("Add", testClass.getTestCases().get(0).getName()); //$NON-NLS-1$
		} finally {
			log.delete();
		}
	}
}
