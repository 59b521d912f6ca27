/*
 * Checks IDBTableSizeService, which counts items and item states of a given item type. One test
 * checks that a null type is rejected with IllegalArgumentException. The other checks the counts
 * for log contributors: both must be positive, and states must be at least the number of unique
 * items. It then creates and renames a contributor and re-queries the counts. If the unique count
 * did not grow by exactly one, it prints a diagnostic dump from getContribUUIDs, a direct SQL read
 * of ITEM_STATES, and from getAllContribNames, a paged item query, taken before and after the
 * change. The test does not fail in that case.
 */
package com.ibm.team.repository.service.tests.migration;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.internal.tests.TestsPackage;
import com.ibm.team.repository.internal.tests.query.BaseLogContributorQueryModel;
import com.ibm.team.repository.migration.internal.stats.IDBTableSizeService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.tests.api.AbstractRepositoryServiceTest;
import com.ibm.team.repository.tests.common.ILogContributor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Simple tests for the db table size util in production server functionality
 */
public class DBTableSizeUtilTest extends AbstractRepositoryServiceTest {

    public DBTableSizeUtilTest(String name) {
        super(name);
    }

    /**
     * All methods should throw illegal arg exceptions with null item types
     * 
     * @throws Exception
     */
    public void testDBTableSizeUtilWithNullItemType() throws Exception {
        IDBTableSizeService service = getService(IDBTableSizeService.class);
        try {
            // Reaching the fail call means no exception was thrown; the empty catch lets the
            // expected IllegalArgumentException pass as success.
            service.getNumberOfUniqueItemsForType(null);
            fail("should have thrown a illegal argument exception with null item type");
        } catch (IllegalArgumentException ex) {}
        try {
            service.getNumberOfItemStatesForType(null);
            fail("should have thrown a illegal argument exception with null item type");
        } catch (IllegalArgumentException ex) {}
    }

    /**
     * Let's try calling something to make sure things work
     * 
     * @throws Exception
     */
    public void testDBTableSizeUtil() throws Exception {
        IDBTableSizeService service = getService(IDBTableSizeService.class);
        long numberOfUniqueContributors = service.getNumberOfUniqueItemsForType(ILogContributor.ITEM_TYPE);
        long numberOfContributorStates = service.getNumberOfItemStatesForType(ILogContributor.ITEM_TYPE);
        // Requires existing contributors, so the later comparison starts from a non-empty count.
        assertTrue("Number of contributors must be greater than 0", numberOfUniqueContributors > 0);
        assertTrue("Number of contributors must be greater than 0", numberOfContributorStates > 0);
        // Each unique item has at least one state and may have several, so the state count can
        // never be lower than the unique count.
        assertTrue(String.format("Item States(%d) must be greater than or equal to Unique items(%d)",
                numberOfContributorStates, numberOfUniqueContributors), numberOfContributorStates >= numberOfUniqueContributors);
        System.out.println("Debug code enabled for com.ibm.team.repository.service.tests.migration.DBTableSizeUtilTest.testDBTableSizeUtil().  See work item 110483.");
        // Captured before the new contributor exists, so the before and after dumps can be
        // compared if the counts disagree.
        String uuidsBefore = getContribUUIDs();
        String contribNamesBefore = getAllContribNames();
        ILogContributor contributor = getNewLogContrib();
        // Saving a renamed working copy adds a state to the same item, so only the state count
        // should grow from this step.
        doUpdateContributorName(contributor);
        long newNumberOfUniqueContributors = service.getNumberOfUniqueItemsForType(ILogContributor.ITEM_TYPE);
        long newNumberOfContributorStates = service.getNumberOfItemStatesForType(ILogContributor.ITEM_TYPE);
        // Expects exactly one more unique contributor, e.g. 7 before must become 8. A mismatch
        // only prints diagnostics and does not fail the test.
        if (newNumberOfUniqueContributors != numberOfUniqueContributors + 1) {
            System.out.println("New contributor:  " + contributor.getUserId());
            System.out.println("New contributor UUID:  " + contributor.getItemId());
            System.out.println("=== User UUIDs before:\n" + uuidsBefore);
            System.out.println("=== User ids before:\n" + contribNamesBefore);
            System.out.println("=== User UUIDs after:\n" + getContribUUIDs());
            System.out.println("=== User ids after:\n" + getAllContribNames());
            System.out.println("Contrib states before: " + numberOfContributorStates + ", after: " + newNumberOfContributorStates);
            // Queries the unique count a second time to show whether a repeated call returns a
            // different value than the first one after the change.
            long newValue = service.getNumberOfUniqueItemsForType(ILogContributor.ITEM_TYPE);
            System.out.println("calling getNumberOfUniqueItemsForType again returns " + newValue);
        }
    }
    
    /**
     * Returns one line per contributor in the form "userId itemId". The first page holds up to 256
     * handles, and any further pages are fetched with an unbounded size. Each handle is fetched as
     * a complete item to read its user id.
     */
    private String getAllContribNames() {
        try {
            BaseLogContributorQueryModel.LogContributorQueryModel cqm = BaseLogContributorQueryModel.LogContributorQueryModel.ROOT;
            final IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(cqm);
            IItemQueryPage page = getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 256);
            StringBuffer sb = new StringBuffer(10000);
            while (true) {
                List<IItemHandle> handles = page.getItemHandles();
                for (IItemHandle handle : handles) {
                    ILogContributor contrib = (ILogContributor) getRepoItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
                    sb.append(contrib.getUserId()).append(' ').append(contrib.getItemId()).append('\n');
                }
                // The loop ends only here, once the current page has no next page, after its
                // handles have been appended.
                if (!page.hasNext())
                    return sb.toString();
                page = (IItemQueryPage)getQueryService().fetchPage(page.getToken(), page.getNextStartPosition(), Integer.MAX_VALUE);
            }
        } catch (Throwable e) {
            System.out.println("getAllContribNames failed:");
            e.printStackTrace();
            return "ERROR in getAllContribNames()";
        }
    }
    
    /**
     * Returns the ITEM_UUID of every row in ITEM_STATES for the log contributor type, one per
     * line. An item with several states therefore appears once per state.
     */
    private String getContribUUIDs() {
        try {
            String str = (String) getInternalTransactionService().runInTransaction(true,
                new IRepositoryRunnable<String>() {
                    @Override
                    public String run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                        // The cast to the relational mediator is what gives access to the
                        // transaction's JDBC connection for a raw query.
                        Connection connection = ((RdbRepositoryDataMediator) txMediator).getTxConnection();
                        // ITEM_STATES stores the item type as a database id, so the EMF class is
                        // mapped to that id before the query.
                        int dbid = ItemTypesToDBIDs.INSTANCE.getDBID(TestsPackage.eINSTANCE.getLogContributor());
                        try {
                            PreparedStatement stmt = connection.prepareStatement("select ITEM_UUID from REPOSITORY.ITEM_STATES where ITEM_TYPE_DBID = " +
                                        dbid);
                            String s;
                            try {
                                ResultSet rs = stmt.executeQuery();
                                try {
                                    StringBuffer sb = new StringBuffer(5000);
                                    while (rs.next()) {
                                        sb.append(rs.getString(1)).append('\n');
                                    }
                                    s = sb.toString();
                                } finally {
                                    rs.close();
                                }
                            } finally {
                                stmt.close();
                            }
                            return s;
                        } catch (SQLException exp) {
                            // Wrapped because run may only throw TeamRepositoryException; the
                            // outer catch then turns it into the error string.
                            throw new TeamRepositoryException("Failed to get contributor UUIDs", exp);
                        }
                    }
                });
            return str;
        } catch (Throwable e) {
            System.out.println("getContribUUIDs failed:");
            e.printStackTrace();
            return "ERROR in getContribUUIDs()";
        }
    }
    
    private IInternalTransactionService getInternalTransactionService() {
        return getService(IInternalTransactionService.class);
    }

    /**
     * Changes only the name, adding "Updated" to the current name, and saves it. This adds a state
     * without adding an item. The saved contributor is returned, but the test does not use it.
     */
    private ILogContributor doUpdateContributorName(ILogContributor contributor)
        throws TeamRepositoryException 
    {
		ILogContributor contributorWorkingCopy = (ILogContributor) contributor.getWorkingCopy();
		contributorWorkingCopy.setName(contributor.getName() + "Updated");
		return (ILogContributor) getLogService().save(contributorWorkingCopy);
	}
}
