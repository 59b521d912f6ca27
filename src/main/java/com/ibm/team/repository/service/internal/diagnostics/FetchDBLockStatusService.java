/*
 * Builds a text report of current database locks by running every lock-table query that the
 * current database provider supplies. fetchDBLockStatus opens a repository transaction and hands
 * that transaction's JDBC connection to showLockTable. showLockTable runs the queries in order and
 * joins one formatted message per query into one string.
 */
package com.ibm.team.repository.service.internal.diagnostics;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.db.util.JdbcDB;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.sql.SQLException;

public class FetchDBLockStatusService extends AbstractService implements IFetchDBLockStatusService {
    public String fetchDBLockStatus() throws TeamRepositoryException {
        return getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<String>() {
            public String run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // The cast requires the transaction mediator to be the relational kind, because
                // showLockTable needs its transaction connection. Any other mediator type fails
                // here with ClassCastException.
                IRdbRepositoryDataMediator rdbMediator = (IRdbRepositoryDataMediator) txMediator;
                return showLockTable(new JdbcDB(rdbMediator.getTxConnection()));
            }
        });
    }
    
    private IInternalTransactionService getInternalTransactionService() {
        return getService(IInternalTransactionService.class);
    }
    
    private String showLockTable(JdbcDB jdbc) throws TeamRepositoryException {
        IDbProvider provider = RepositoryDatabase.getCurrentDatabase().getDbProvider();
        String[] lockQueries = provider.getLockTableQueries();
        // A provider with no lock queries gives a single not-available message rather than an
        // empty report.
        if (lockQueries.length == 0)
            return Messages.getServerString("FetchDBLockStatusService.InfoNotAvailable");

        StringBuilder builder = new StringBuilder(1000);
        for (String query : lockQueries) {
            try {
                String lockTable = jdbc.executeQuery(query);
                // An empty query result is replaced by a no-locks message, so each query still
                // gets a readable entry.
                if (lockTable.length() == 0)
                    lockTable = Messages.getServerString("FetchDBLockStatusService.InfoNoLocks");
                // The localized template is filled with the query text and its result, so each
                // section of the report names the query that produced it.
                String msg = NLS.bind(
                        Messages.getServerString("FetchDBLockStatusService.InfoQueryLockMessage"), 
                        query, new Object[] {lockTable});
                builder.append(msg);
            } catch (SQLException e) {
                // The first failing query aborts the whole report, and anything built from earlier
                // queries is discarded along with the builder.
                throw TeamRepositoryExceptionHelper.wrapException(Messages.getServerString("FetchDBLockStatusService.ErrorLockTableCreate"), e);
            }
        }
        return builder.toString();
    }
}
