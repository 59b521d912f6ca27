package com.ibm.team.build.internal.toolkit.cppunit;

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
import com.ibm.team.build.common.model.IJUnitTestCase;
import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * Publishing a CppUnit XML log: the run becomes one contribution of the build result, its tests
 * grouped by fixture.
 */
public class CppUnitLogPublisherTest {

	@Test
	public void aTestRunBecomesAContributionOfTheBuildResult() throws Exception {
		File log = File.createTempFile("cppunit", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			Files.write(log.toPath(), ("<?xml version='1.0' encoding='UTF-8'?>" //$NON-NLS-1$
					+ "<TestRun><FailedTests/><SuccessfulTests>" //$NON-NLS-1$
					+ "<Test id='1'><Name>MoneyTest::testAdd</Name></Test>" //$NON-NLS-1$
					+ "<Test id='2'><Name>MoneyTest::testSubtract</Name></Test>" //$NON-NLS-1$
					+ "</SuccessfulTests><Statistics><Tests>2</Tests><FailuresTotal>0</FailuresTotal>" //$NON-NLS-1$
					+ "<Errors>0</Errors><Failures>0</Failures></Statistics></TestRun>").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			ITeamRepository repository = mock(ITeamRepository.class);
			when(repository.getClientLibrary(ITeamBuildClient.class)).thenReturn(mock(ITeamBuildClient.class));

			CppUnitLogPublisher publisher = new CppUnitLogPublisher();
			publisher.publish(mock(IBuildResult.class), log.getAbsolutePath(), null, repository, null);

			IBuildResultContribution[] published = publisher.getPublishedContributions();
			assertEquals(1, published.length);
			assertEquals(BuildStatus.OK, published[0].getStatus());
			IJUnitTestSuiteContribution suite = (IJUnitTestSuiteContribution) published[0].getExtendedContribution();
			assertEquals(2, suite.getTestCount());
			IJUnitTestClass testClass = (IJUnitTestClass) suite.getTestClasses().get(0);
			assertEquals("MoneyTest", testClass.getClassName()); //$NON-NLS-1$
			IJUnitTestCase testCase = testClass.getTestCases().get(0);
			assertEquals("testAdd", testCase.getName()); //$NON-NLS-1$
		} finally {
			log.delete();
		}
	}
}
