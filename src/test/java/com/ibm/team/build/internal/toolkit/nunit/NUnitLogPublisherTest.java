package com.ibm.team.build.internal.toolkit.nunit;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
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
 * Publishing an NUnit result log: the assembly's test suite becomes a contribution of the build
 * result holding the test cases that were run.
 */
public class NUnitLogPublisherTest {

	@Test
	public void anAssemblySuiteBecomesAContributionOfTheBuildResult() throws Exception {
		File log = File.createTempFile("TestResult", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			Files.write(log.toPath(), ("<?xml version='1.0' encoding='UTF-8'?>" //$NON-NLS-1$
					+ "<test-results><test-suite name='C:\\out\\bin\\Money.Tests.dll' time='0.300'><results>" //$NON-NLS-1$
					+ "<test-case name='Money.Tests.MoneyTest.Add' executed='True' time='0.100'/>" //$NON-NLS-1$
					+ "<test-case name='Money.Tests.MoneyTest.Subtract' executed='True' time='0.200'/>" //$NON-NLS-1$
					+ "<test-case name='Money.Tests.MoneyTest.Divide' executed='False'/>" //$NON-NLS-1$
					+ "</results></test-suite></test-results>").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			ITeamRepository repository = mock(ITeamRepository.class);
			ITeamBuildClient buildClient = mock(ITeamBuildClient.class);
			when(repository.getClientLibrary(ITeamBuildClient.class)).thenReturn(buildClient);
			IBuildResult buildResult = mock(IBuildResult.class);

			NUnitLogPublisher publisher = new NUnitLogPublisher();
			publisher.publish(buildResult, log.getAbsolutePath(), null, repository, null);

			IBuildResultContribution[] published = publisher.getPublishedContributions();
			assertEquals(1, published.length);
			assertEquals("Money.Tests.dll", published[0].getLabel()); //$NON-NLS-1$
			assertEquals(BuildStatus.OK, published[0].getStatus());
			IJUnitTestSuiteContribution suite = (IJUnitTestSuiteContribution) published[0].getExtendedContribution();
			assertEquals(2, suite.getTestCount());
			IJUnitTestClass testClass = (IJUnitTestClass) suite.getTestClasses().get(0);
			assertEquals("Money.Tests.MoneyTest", testClass.getClassName()); //$NON-NLS-1$
			assertEquals(2, testClass.getTestCases().size());
			verify(buildClient).addBuildResultContributions(same(buildResult), any(IBuildResultContribution[].class), isNull());
		} finally {
			log.delete();
		}
	}
}
