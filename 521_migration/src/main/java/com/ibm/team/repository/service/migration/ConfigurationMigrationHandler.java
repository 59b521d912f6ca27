/*
 * Stops migration after tables are added if any configuration items exist. It counts configuration
 * rows through the server query service and returns an error status when the count is positive.
 * Otherwise it defers to the base handler's postAddTables.
 */
package com.ibm.team.repository.service.migration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.vvc.query.IBaseConfigurationQueryModel;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConfigurationMigrationHandler extends AbstractMigrationHandler {
    /**
     * Left empty, so this handler adds no mappings of its own.
     */
    protected void initializeMapping() {
        // do nothing
    }

    public IStatus postAddTables() throws TeamRepositoryException {
        IBaseConfigurationQueryModel.IConfigurationQueryModel root = IBaseConfigurationQueryModel.IConfigurationQueryModel.ROOT;
        IDataQuery query = (IDataQuery)IDataQuery.FACTORY.newInstance(root);
        // Selecting only count() yields a single row whose first column is the number of
        // configuration items.
        query.select(query.count());
        IDataQueryResult queryResult = this.getServerQueryService().queryData(query, IServerQueryService.EMPTY_PARAMETERS);
        try {
            IDataRow dataRow = queryResult.nextDataRow();
            int count = dataRow.getInt(0);
            // Any positive count, even 1, returns an ERROR status and skips the base
            // postAddTables; zero falls through to it.
            if (count > 0) {
                return new Status(IStatus.ERROR, "com.ibm.team.repository", "Databases with Configuration items cannot be migrated in 5.0 M3.  Please contact migration.support@mail.example with concerns.");
            }
        } finally {
            // Runs on both the early error return and normal completion, so the result is always
            // released.
            queryResult.close();
        }
        
        return super.postAddTables();
    }

    /**
     * Looks the service up on each call instead of caching it.
     */
    private IServerQueryService getServerQueryService() {
        return (IServerQueryService)getService(IServerQueryService.class);
    }
}
