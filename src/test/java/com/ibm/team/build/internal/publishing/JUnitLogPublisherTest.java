package com.ibm.team.build.internal.publishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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
import com.ibm.team.build.common.model.IJUnitTestCase;
import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * Publishing a JUnit XML log: each test suite becomes a contribution of the build result, with its
 * test classes and their test cases; the class and the suite are saved.
 */
public class JUnitLogPublisherTest {

	@Test
	public void aTestSuiteBecomesAJUnitContributionOfTheBuildResult() throws Exception {
		File log = File.createTempFile("TEST-", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			Files.write(log.toPath(), ("<?xml version='1.0' encoding='UTF-8'?>" //$NON-NLS-1$
					+ "<testsuite name='com.example.MoneyTest' tests='2' errors='0' failures='0' time='0.250'>" //$NON-NLS-1$
					+ "<testcase classname='com.example.MoneyTest' name='testAdd' time='0.125'/>" //$NON-NLS-1$
					+ "<testcase classname='com.example.MoneyTest' name='testSubtract' time='0.125'/>" //$NON-NLS-1$
					+ "</testsuite>").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			ITeamRepository repository = mock(ITeamRepository.class);
			ITeamBuildClient buildClient = mock(ITeamBuildClient.class);
			when(repository.getClientLibrary(ITeamBuildClient.class)).thenReturn(buildClient);
			IBuildResult buildResult = mock(IBuildResult.class);

			JUnitLogPublisher publisher = new JUnitLogPublisher();
			publisher.publish(buildResult, log.getAbsolutePath(), null, repository, null);

			IBuildResultContribution[] published = publisher.getPublishedContributions();
			assertEquals(1, published.length);
			assertEquals("com.example.MoneyTest", published[0].getLabel()); //$NON-NLS-1$
			assertEquals(BuildStatus.OK, published[0].getStatus());
			IJUnitTestSuiteContribution suite = (IJUnitTestSuiteContribution) published[0].getExtendedContribution();
			assertEquals(2, suite.getTestCount());
			assertSame(buildResult, suite.getBuildResult());
			IJUnitTestClass testClass = (IJUnitTestClass) suite.getTestClasses().get(0);
			assertEquals("com.example.MoneyTest", testClass.getClassName()); //$NON-NLS-1$
			assertEquals(2, testClass.getTestCases().size());
			IJUnitTestCase testCase = testClass.getTestCases().get(0);
			assertEquals("testAdd", testCase.getName()); //$NON-NLS-1$
			assertEquals(false, testCase.isFailure());
			verify(buildClient).save(same(testClass), isNull());
			verify(buildClient).save(same(suite), isNull());
			verify(buildClient).addBuildResultContributions(same(buildResult), any(IBuildResultContribution[].class), isNull());
		} finally {
			log.delete();
		}
	}
}
