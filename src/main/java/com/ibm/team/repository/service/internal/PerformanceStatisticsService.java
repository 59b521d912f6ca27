/*
 * Measures a database round trip. It borrows a pooled connection, runs the provider's keep-alive
 * operation on it, and returns the elapsed wall-clock milliseconds as an int. The connection is
 * always handed back to the pool in finally.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdb.IConnectionPool;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;

import java.sql.Connection;
import java.sql.SQLException;

public class PerformanceStatisticsService extends AbstractService implements
        IPerformanceStatisticsService {

    public PerformanceStatisticsService() {
        super();
    }

    @Override
    public int getDatabasePingTime() throws TeamRepositoryException {
        IConnectionPool pool = getConnectionPoolService().getConnectionPool();
        IDbProvider dbProvider = getConnectionPoolService().getProvider();
        
        Connection c = pool.getConnection();
        // Timing starts after getConnection, so waiting for the pool is excluded.
        // releaseConnection runs before the end time is read, so its cost is included.
        long before = System.currentTimeMillis();
        try {
            dbProvider.performKeepAliveOperation(c);
        } catch (SQLException e) {
            // An SQL failure is rethrown as a TeamRepositoryException, and no time is returned.
            throw TeamRepositoryExceptionHelper.wrapException(e);
        } finally {
            pool.releaseConnection(c);
        }
        long after = System.currentTimeMillis();
        return (int)(after - before);
    }

    private IConnectionPoolService getConnectionPoolService() {
        return getService(IConnectionPoolService.class);
    }

}
