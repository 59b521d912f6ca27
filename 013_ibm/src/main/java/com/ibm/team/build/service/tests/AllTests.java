/*
 * Builds one JUnit 3 suite that gathers the build service test classes from the delete, feed,
 * iterator, migration, process, project-move, REST, schedule, sample-data and base service test
 * packages so they run together. The single static suite method adds 43 test classes in a fixed
 * order and returns the combined suite. Nothing is kept between calls, so each call builds a new
 * suite.
 */
package com.ibm.team.build.service.tests;

import com.ibm.team.build.internal.service.delete.participants.tests.CompileContributionDeleteParticipantTests;
import com.ibm.team.build.internal.service.delete.participants.tests.JUnitTestSuiteContributionDeleteParticipantTests;
import com.ibm.team.build.internal.service.delete.tests.BuildActivitiesPrunerTests;
import com.ibm.team.build.internal.service.delete.tests.BuildRequestsPrunerTests;
import com.ibm.team.build.internal.service.delete.tests.BuildResultContributionsPrunerTests;
import com.ibm.team.build.internal.service.delete.tests.BuildResultDeleteParticipantDescriptorTests;
import com.ibm.team.build.internal.service.delete.tests.BuildResultDeleteParticipantRegistryTests;
import com.ibm.team.build.internal.service.delete.tests.BuildResultPrunerTaskTests;
import com.ibm.team.build.internal.service.delete.tests.BuildResultPrunerTests;
import com.ibm.team.build.internal.service.delete.tests.BuildResultPruningCalculatorTests;
import com.ibm.team.build.internal.service.feed.tests.BuildFeedItemQueryTests;
import com.ibm.team.build.internal.service.feed.tests.BuildFeedRendererTests;
import com.ibm.team.build.internal.service.iterator.tests.ItemQueryIteratorTests;
import com.ibm.team.build.internal.service.migration.tests.BuildMigrationHandlerTests;
import com.ibm.team.build.internal.service.migration.tests.BuildMigrationVerifierTests;
import com.ibm.team.build.internal.service.process.advisor.tests.AbandonBuildAdvisorTests;
import com.ibm.team.build.internal.service.process.advisor.tests.CancelPendingRequestAdvisorTests;
import com.ibm.team.build.internal.service.process.advisor.tests.CheckContributorRequestingBuildAdvisorTests;
import com.ibm.team.build.internal.service.process.advisor.tests.CheckNumberOfBuildsAdvisorTests;
import com.ibm.team.build.internal.service.process.event.tests.BuildProcessEventHandlerTests;
import com.ibm.team.build.internal.service.projectmove.tests.BuildEngineURLRewriterTests;
import com.ibm.team.build.internal.service.projectmove.tests.BuildResultContributionsURLRewriterTests;
import com.ibm.team.build.internal.service.rest.tests.BuildCompactRendererTests;
import com.ibm.team.build.internal.service.rest.tests.BuildContentSerializerTests;
import com.ibm.team.build.internal.service.rest.tests.BuildEngineHtmlRendererTests;
import com.ibm.team.build.internal.service.rest.tests.BuildHtmlRendererTests;
import com.ibm.team.build.internal.service.rest.tests.BuildWebUiRedirectorTests;
import com.ibm.team.build.internal.service.rest.tests.InternalTeamBuildMaintenanceRestServiceTests;
import com.ibm.team.build.internal.service.rest.tests.TeamBuildRestServiceTests;
import com.ibm.team.build.internal.service.schedule.tests.BuildSchedulerTaskTests;
import com.ibm.team.build.internal.service.schedule.tests.BuildSchedulerTests;
import com.ibm.team.build.internal.service.schedule.tests.DeprecatedBuildSchedulerTests;
import com.ibm.team.build.internal.service.tests.AbstractTeamBuildServiceTests;
import com.ibm.team.build.internal.service.tests.ChangeEventHelperTests;
import com.ibm.team.build.internal.service.tests.InternalTeamBuildRequestServiceTests;
import com.ibm.team.build.internal.service.tests.InternalTeamBuildServiceTests;
import com.ibm.team.build.internal.service.tests.PropertyVariableHelperTests;
import com.ibm.team.build.internal.service.tests.QueryHelperTests;
import com.ibm.team.build.internal.service.tests.TeamBuildRequestServiceTests;
import com.ibm.team.build.internal.service.tests.TeamBuildScmServiceTests;
import com.ibm.team.build.internal.service.tests.TeamBuildServiceLongRunningTests;
import com.ibm.team.build.internal.service.tests.TeamBuildServiceTests;
import com.ibm.team.build.internal.service.tests.sampledata.ComponentSamplerTests;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The test suite for the build service.
 */
public class AllTests {

    /**
     * JUnit 3 runners look for a public static method named suite that returns Test, so this name
     * and signature must stay as they are for the class to be picked up as a suite.
     */
    public static Test suite() {
        // Runners display this name as the parent node of every class added below.
        TestSuite suite = new TestSuite("Build Service Tests");
        // addTestSuite wraps each class in its own TestSuite, built by reflection from that
        // class's public test methods. The suite runs them in the order they are added, so the
        // order of these lines is the run order. A class left off this list is not run by this
        // suite.
        suite.addTestSuite(QueryHelperTests.class);
        suite.addTestSuite(ItemQueryIteratorTests.class);
        suite.addTestSuite(ChangeEventHelperTests.class);
        // Classes from the base service test package are not all adjacent: the query and
        // change-event helpers open the list, while the property-variable and SCM service tests
        // close it at the bottom.
        suite.addTestSuite(AbstractTeamBuildServiceTests.class);
        suite.addTestSuite(TeamBuildServiceTests.class);
        suite.addTestSuite(TeamBuildServiceLongRunningTests.class);
        suite.addTestSuite(InternalTeamBuildServiceTests.class);
        suite.addTestSuite(TeamBuildRequestServiceTests.class);
        suite.addTestSuite(InternalTeamBuildRequestServiceTests.class);
        // Tests from the delete and delete.participants packages run in two separate stretches,
        // with the three scheduler test classes placed between them.
        suite.addTestSuite(BuildResultPruningCalculatorTests.class);
        suite.addTestSuite(BuildResultDeleteParticipantDescriptorTests.class);
        suite.addTestSuite(BuildResultDeleteParticipantRegistryTests.class);
        suite.addTestSuite(CompileContributionDeleteParticipantTests.class);
        suite.addTestSuite(JUnitTestSuiteContributionDeleteParticipantTests.class);
        suite.addTestSuite(BuildSchedulerTaskTests.class);
        suite.addTestSuite(BuildSchedulerTests.class);
        suite.addTestSuite(DeprecatedBuildSchedulerTests.class);
        suite.addTestSuite(BuildResultPrunerTaskTests.class);
        suite.addTestSuite(BuildResultPrunerTests.class);
        suite.addTestSuite(BuildResultContributionsPrunerTests.class);
        suite.addTestSuite(BuildActivitiesPrunerTests.class);
        suite.addTestSuite(BuildRequestsPrunerTests.class);
        // The four process advisor classes run together, followed by the feed tests and the
        // process event handler test.
        suite.addTestSuite(CancelPendingRequestAdvisorTests.class);
        suite.addTestSuite(CheckContributorRequestingBuildAdvisorTests.class);
        suite.addTestSuite(AbandonBuildAdvisorTests.class);
        suite.addTestSuite(CheckNumberOfBuildsAdvisorTests.class);
        suite.addTestSuite(BuildFeedRendererTests.class);
        suite.addTestSuite(BuildFeedItemQueryTests.class);
        suite.addTestSuite(BuildProcessEventHandlerTests.class);
        // Classes from the rest package run as one block of seven, from the maintenance REST
        // service tests through the compact renderer tests.
        suite.addTestSuite(InternalTeamBuildMaintenanceRestServiceTests.class);
        suite.addTestSuite(TeamBuildRestServiceTests.class);
        suite.addTestSuite(BuildContentSerializerTests.class);
        suite.addTestSuite(BuildHtmlRendererTests.class);
        suite.addTestSuite(BuildEngineHtmlRendererTests.class);
        suite.addTestSuite(BuildWebUiRedirectorTests.class);
        suite.addTestSuite(BuildCompactRendererTests.class);
        suite.addTestSuite(ComponentSamplerTests.class);
        // The migration tests and the project-move URL rewriter tests follow the sample-data test.
        // Two classes from the base service package run last, before the suite is returned.
        suite.addTestSuite(BuildMigrationHandlerTests.class);
        suite.addTestSuite(BuildMigrationVerifierTests.class);
        suite.addTestSuite(BuildResultContributionsURLRewriterTests.class);
        suite.addTestSuite(BuildEngineURLRewriterTests.class);
        suite.addTestSuite(PropertyVariableHelperTests.class);
        suite.addTestSuite(TeamBuildScmServiceTests.class);
        return suite;
    }
}
