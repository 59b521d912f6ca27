/*
 * Backfills the creation time of delivered-change items during a repository import, but only when
 * the exported data predates the model version that added that field. postAddTables reads the
 * exported model version and decides whether to run the backfill. Whatever it decides, it returns
 * the superclass's postAddTables result. The backfill queries every delivered change and walks the
 * result in batches, running one transaction per batch. Each item is fetched, copied, given a
 * creation time equal to its modified time, and saved. The query result is closed in a finally
 * block.
 */
package com.ibm.team.repository.service.internal.vvc.migration;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChange;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseDeliveredChangeQueryModel;

import java.sql.Timestamp;

import org.eclipse.core.runtime.IStatus;

public class LocalVersioningMigrationHandler extends AbstractMigrationHandler
{
    private static @SuppressWarnings("hiding") JazzLog Logger = JazzLog.getLog(LocalVersioningMigrationHandler.class);

    /**
     * Model version from which delivered changes carry a creation time; exported data at "8"
     * triggers the backfill, while "9" or above skips it.
     */
    private static final int DeliveredChangeCreationTimeAdded = 9;

    @Override
    protected void initializeMapping()
    {
    }

    @Override
    public IStatus postAddTables() throws TeamRepositoryException
    {
        String currentModelVersionStr = getVersionOfExportedData();
        Logger.info("Current model version: {0}", new Object[] { currentModelVersionStr });
        // With no recorded version the backfill is skipped entirely and only the superclass step
        // runs.
        if (currentModelVersionStr == null) {
            return super.postAddTables();
        }
        // A non-numeric version string makes parseInt throw NumberFormatException before any item
        // is touched.
        int currentModelVersion = Integer.parseInt(currentModelVersionStr);
        if (currentModelVersion >= DeliveredChangeCreationTimeAdded) {
            return super.postAddTables();
        }
        // The backfill finishes before the superclass step runs.
        initializeDeliveredChangeCreationTimes();
        return super.postAddTables();
    }

    private void initializeDeliveredChangeCreationTimes() throws TeamRepositoryException
    {
        IItemQuery query = IItemQuery.FACTORY.newInstance(BaseDeliveredChangeQueryModel.DeliveredChangeQueryModel.ROOT);
        final IItemQueryResult result = getServerQueryService().queryItems(query, IServerQueryService.EMPTY_PARAMETERS);
        try {
            final IRepositoryItemService repositoryItemService = getRepositoryItemService();
            ITransactionService transactionService = getTransactionService();
            while (result.hasNext()) {
                // Batches hold at most 2048 handles, so 5000 items are processed as 2048, 2048 and
                // 904 in three separate transactions.
                final IItemHandle[] handles = result.nextHandles(2048);
                Logger.info("Processing a batch of {0} DeliveredChange items", new Object[] { Integer.valueOf(handles.length) });
                transactionService.runInTransaction(false, new ITransactionRunnable<Void>() {
                    public Void run() throws TeamRepositoryException {
                        IItem[] items = repositoryItemService.fetchItems(handles, IRepositoryItemService.COMPLETE);
                        for (IItem item : items) {
                            // The cast relies on the query root being the delivered-change model;
                            // the modified time becomes the new creation time.
                            Timestamp modified = ((DeliveredChange)item).getModified();
                            Logger.debug("Setting creationTime to {0} for {1}", new Object[] { modified, item });
                            // Changes go to a working copy, and saveItem persists that copy.
                            DeliveredChange workingCopy = (DeliveredChange) item.getWorkingCopy();
                            workingCopy.setCreationTime(modified);
                            repositoryItemService.saveItem(workingCopy);
                        }
                        return null;
                    }
                });
            }
        } finally {
            // Closing in finally releases the query result even when a batch transaction throws.
            result.close();
        }
    }

    private IServerQueryService getServerQueryService()
    {
        return getService(IServerQueryService.class);
    }

    private IRepositoryItemService getRepositoryItemService()
    {
        return getService(IRepositoryItemService.class);
    }

    private ITransactionService getTransactionService()
    {
        return getService(ITransactionService.class);
    }
}
