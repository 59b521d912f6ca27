/*
 * Builds one JUnit 3 suite for the package's API tests by asking each test class for its own
 * suite() and adding the results in a fixed order, which is the order JUnit runs them.
 * AllTests.suite() is the entry point runners call, and it just constructs this class, whose
 * constructor does all the assembly. Several of the added suites, such as ClientLibraryTest, hold
 * only placeholder methods that call warnUnimpl.
 */
package com.ibm.team.repository.client.tests.api;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite that includes all tests in this package
 */
public class AllTests extends TestSuite {

    /**
     * Construct this suite of tests
     */
    public AllTests() {
        // The no-argument TestSuite constructor leaves this suite unnamed and empty, so every test
        // comes from the addTest calls that follow.
        super();
        addTest(ClientLibraryTest.suite());
        // EventSourceTest.suite() also nests IEventSourceTest, and EventTest.suite() nests
        // IEventTest, so those interface tests run under these entries as well as under their own
        // entries further down.
        addTest(EventSourceTest.suite());
        addTest(EventTest.suite());
        addTest(ExtensionReaderTest.suite());
        addTest(IAccessProfileTest.suite());
        addTest(IAuditableHistoryTest.suite());
        addTest(IChangeEventHandleTest.suite());
        addTest(IChangeEventTest.suite());
        addTest(IClientLibraryContextTest.suite());
        addTest(IContentManagerTest.suite());
        addTest(IContentTest.suite());
        addTest(IContributorHandleTest.suite());
        addTest(IContributorTest.suite());
        addTest(IEventSourceTest.suite());
        addTest(IEventTest.suite());
        addTest(IExecutableQueryTest.suite());
        addTest(IHistoriedItemHandleTest.suite());
        addTest(IHistoriedItemTest.suite());
        addTest(IItemManagerTest.suite());
        addTest(IItemTypeTest.suite());
        addTest(IItemType_IRegistryTest.suite());
        addTest(IListenerTest.suite());
        addTest(IReconcileReportTest.suite());
        addTest(IRepositoryMonitorTest.suite());
        addTest(IRepositoryOperationTest.suite());
        addTest(IRepositoryRootHandleTest.suite());
        addTest(IRepositoryRootTest.suite());
        addTest(ISharedItemChangeEventTest.suite());
        addTest(ISharedItemChangeListenerTest.suite());
        addTest(ISimpleItemHandleTest.suite());
        addTest(ISimpleItemTest.suite());
        addTest(IStoredQueryHandleTest.suite());
        addTest(IStoredQueryTest.suite());
        addTest(ITeamRepositoryServiceTest.suite());
        addTest(ITeamRepositoryService_IRepositoryServiceListenerTest.suite());
        addTest(ITeamRepositoryTest.suite());
        addTest(ITeamRepository_ILoginHandlerTest.suite());
        addTest(ITeamRepository_ILoginHandler_ILoginInfoTest.suite());
        addTest(ITeamRepository_ILoginParticipantTest.suite());
        addTest(IVerticalAdapterFactoryTest.suite());
        addTest(ItemNotFoundExceptionTest.suite());
        addTest(NotLoggedInExceptionTest.suite());
        addTest(ProgressMonitorAdapterTest.suite());
        addTest(StaleDataExceptionTest.suite());
        addTest(TeamPlatformTest.suite());
        addTest(TeamRepositoryExceptionTest.suite());
        addTest(ThreadCheckTest.suite());
        addTest(UUIDTest.suite());
    }

    /**
     * Create this suite of tests automatically via the JUnit tools
     *
     * @return a suite of tests
     */
    public static Test suite() {
        // Each call builds a new instance, so every runner gets its own freshly assembled tree of
        // suites.
        return new AllTests();
    }

}
