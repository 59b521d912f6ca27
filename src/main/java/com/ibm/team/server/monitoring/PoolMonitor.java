/*
 * Tracks database connection pools and their connections for JMX by weaving advice into
 * RdbMediatorPool and JDBCConnectionPool. When a constructor of either pool type or a subclass
 * returns, a pool resource is created, stored in the pools map under the pool's name and
 * registered as a bean with SmarterServerJMX. Later JDBC connection events (creation, acquisition,
 * release, discard) look the resource up by that same name and do nothing when no entry exists.
 * Each around advice runs the pool's own method first and updates monitoring state only after it
 * returns normally, and any failure passes through unchanged.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.rdb.IConnectionFactory;
import com.ibm.team.repository.service.internal.rdb.IConnectionLeakWrapper;
import com.ibm.team.repository.service.internal.rdb.JDBCConnectionPool;
import com.ibm.team.repository.service.internal.rdb.RdbMediatorPool;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.management.IResourceManagedMonitor;
import com.ibm.team.server.monitoring.management.ManagedMonitorFactory;
import com.ibm.team.server.monitoring.resources.IDBConnectionResource;
import com.ibm.team.server.monitoring.resources.IJDBCPoolResource;
import com.ibm.team.server.monitoring.resources.IPoolResource;
import com.ibm.team.server.monitoring.resources.IRdbPoolResource;
import com.ibm.team.server.monitoring.resources.impl.DBConnectionResource;
import com.ibm.team.server.monitoring.resources.impl.JDBCPoolResource;
import com.ibm.team.server.monitoring.resources.impl.ResourceFactory;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressAjWarnings("adviceDidNotMatch")
@Aspect public class PoolMonitor extends AbstractMonitor<IResourceManagedMonitor> {
    /**
     * Pool resources keyed by pool name and shared by all advice. RDB and JDBC pools go into the
     * same map, and a later pool with an equal name replaces the earlier entry.
     */
    private Map<String, IPoolResource> pools = new HashMap<String, IPoolResource>();
    
    /**
     * Matches every RdbMediatorPool constructor, subclasses included, whose arguments fit these
     * five bound types in order, and binds the new pool.
     */
    @Pointcut(value = "(execution(com.ibm.team.repository.service.internal.rdb.RdbMediatorPool+.new(..)) && (args(cmpms, maxEntires, maxWaitMs, counterService, distributedOperationService) && this(pool)))", argNames = "pool,cmpms,maxEntires,maxWaitMs,counterService,distributedOperationService")
    protected void constructRDBConnectionPool(final RdbMediatorPool pool, final IComponentMetadataProviderManagerService cmpms, final int maxEntires, final int maxWaitMs, final ICounterService counterService, final IDistributedOperationService distributedOperationService) {
    }

    @Pointcut(value = "(execution(* com.ibm.team.repository.service.internal.rdb.RdbMediatorPool+.getMediator()) && this(pool))", argNames = "pool")
    protected void rdbMediator(final RdbMediatorPool pool) {
    }

    /**
     * Runs only when the constructor returns normally. It has no monitor-enabled condition, so
     * pools are registered whether or not monitoring is on.
     */
    @AfterReturning(pointcut = "constructRDBConnectionPool(pool, cmpms, maxEntires, maxWaitMs, counterService, distributedOperationService)", returning = "", argNames = "pool,cmpms,maxEntires,maxWaitMs,counterService,distributedOperationService")
    public void onRdbPoolConstructed(final RdbMediatorPool pool, final IComponentMetadataProviderManagerService cmpms, final int maxEntires, final int maxWaitMs, final ICounterService counterService, final IDistributedOperationService distributedOperationService) {
        registerRdbPool(pool, cmpms, maxEntires, maxWaitMs, counterService, distributedOperationService);
    }

    private void registerRdbPool(final RdbMediatorPool pool, final IComponentMetadataProviderManagerService cmpms, final int maxEntires, final int maxWaitMs, final ICounterService counterService, final IDistributedOperationService distributedOperationService) {
        IRdbPoolResource bean = ResourceFactory.newRDBPoolResource(pool);
        pools.put(pool.getPoolName(), bean);
        // Registration goes through the SmarterServerJMX aspect instance that aspectOf returns.
        SmarterServerJMX.aspectOf().registerBean(bean);
    }
    
    /**
     * Matches the no-argument getConnection on JDBCConnectionPool and its subclasses, and binds
     * the executing pool.
     */
    @Pointcut(value = "(execution(* com.ibm.team.repository.service.internal.rdb.JDBCConnectionPool+.getConnection()) && this(pool))", argNames = "pool")
    protected void jdbcConnection(final JDBCConnectionPool pool) {       
    }

    /**
     * Fires only after getConnection returns normally and while the monitor condition holds. The
     * returned Connection is bound as connection.
     */
    @AfterReturning(pointcut = "(jdbcConnection(jdbcConnectionPool) && monitorEnabled())", returning = "connection", argNames = "jdbcConnectionPool,connection")
    public void onJdbcConnectionAcquired(final JDBCConnectionPool jdbcConnectionPool, final Connection connection) {
      // The lookup expects the resource that registerJdbcPool stored under this pool name. If
      // there is none, the acquisition is ignored.
      JDBCPoolResource poolResource = (JDBCPoolResource) pools.get(jdbcConnectionPool.getPoolName());
      if (poolResource != null) {
        // The connection resource this returns is not used here.
        poolResource.getConnection(connection);
      }
    }
    
    /**
     * Matches createEntry only where its declared return type is IConnectionLeakWrapper.
     */
    @Pointcut(value = "(execution(com.ibm.team.repository.service.internal.rdb.IConnectionLeakWrapper com.ibm.team.repository.service.internal.rdb.JDBCConnectionPool+.createEntry()) && this(pool))", argNames = "pool")
    protected void createJdbcConnection(final JDBCConnectionPool pool) {       
    }

    @Around(value = "(createJdbcConnection(jdbcConnection) && monitorEnabled())", argNames = "jdbcConnection,ajc$aroundClosure")
    public IConnectionLeakWrapper aroundJdbcConnectionCreated(final JDBCConnectionPool jdbcConnection, final AroundClosure ajc$aroundClosure) {
      // Proceeds first. If createEntry throws, the exception propagates and no resource or bean is
      // created.
      IConnectionLeakWrapper conn = proceedCreateJdbcConnection(jdbcConnection, ajc$aroundClosure);
      JDBCPoolResource poolResource = (JDBCPoolResource) pools.get(jdbcConnection.getPoolName());
      if (poolResource != null) {
        // With the monitor on and the pool in the map, the new wrapper gets a connection resource.
        // If createConnection returns null, no bean is registered.
        IDBConnectionResource connResource = poolResource.createConnection(conn);
        if (connResource != null) {
          SmarterServerJMX.aspectOf().registerBean(connResource);
        }
      }
      // The wrapper from the pool's own createEntry is returned as is, so the pool gets exactly
      // what it built.
      return conn;
    }
    
    /**
     * Runs the advised createEntry through the closure with the pool as its only argument and
     * casts the result back to the wrapper type.
     */
    static IConnectionLeakWrapper proceedCreateJdbcConnection(final JDBCConnectionPool jdbcConnection, final AroundClosure ajc$aroundClosure) {
      IConnectionLeakWrapper connection;
      try {
        connection = (IConnectionLeakWrapper) ajc$aroundClosure.run(new Object[] { jdbcConnection });
      }
      catch (Throwable e) {
        // rethrow never returns. This throw only satisfies the compiler, and the original
        // Throwable escapes unwrapped.
        throw rethrow(e);
      }
      return connection;
    }
    
    /**
     * Matches void releaseConnection with a single argument. args binds that argument as
     * connection and limits matches to calls where it is a Connection.
     */
    @Pointcut(value = "(execution(void com.ibm.team.repository.service.internal.rdb.JDBCConnectionPool+.releaseConnection(..)) && (args(connection) && this(pool)))", argNames = "pool,connection")
    protected void releaseJdbcConnection(final JDBCConnectionPool pool, final Connection connection) {
    }

    @Around(value = "(releaseJdbcConnection(jdbcConnection, connection) && monitorEnabled())", argNames = "jdbcConnection,connection,ajc$aroundClosure")
    public void aroundJdbcConnectionReleased(final JDBCConnectionPool jdbcConnection, final Connection connection, final AroundClosure ajc$aroundClosure) {
        JDBCPoolResource poolResource;
        IDBConnectionResource dbConnection;
        // The pool's release runs first. If it throws, the tracked connection keeps its owner
        // resource.
        proceedReleaseJdbcConnection(jdbcConnection, connection, ajc$aroundClosure);
        poolResource = (JDBCPoolResource) pools.get(jdbcConnection.getPoolName());
        if (poolResource != null) {
             dbConnection = poolResource.getConnection(connection);
             if (dbConnection != null) {
               // Only the owner is cleared; the connection resource stays registered with JMX.
               dbConnection.setOwnerResource(null);
             }
        }
    }

    /**
     * The closure takes the pool and then the connection, the order in which the pointcut binds
     * them. The void result goes through Conversions.voidValue and is dropped.
     */
    static void proceedReleaseJdbcConnection(final JDBCConnectionPool jdbcConnection, final Connection connection, final AroundClosure ajc$aroundClosure) {
        try {
          Conversions.voidValue(ajc$aroundClosure.run(new Object[] { jdbcConnection, connection }));
        }
        catch (Throwable e) {
          throw rethrow(e);
        }
    }
    
    @Pointcut(value = "(execution(void com.ibm.team.repository.service.internal.rdb.JDBCConnectionPool+.discardConnection(..)) && (args(connection) && this(pool)))", argNames = "pool,connection")
    protected void discardJdbcConnection(final JDBCConnectionPool pool, final Connection connection) {
    }

    /**
     * There is no monitor-enabled condition here, so discarded connections are removed from
     * tracking and deregistered even while the monitor is off.
     */
    @Around(value = "discardJdbcConnection(jdbcConnection, connection)", argNames = "jdbcConnection,connection,ajc$aroundClosure")
    public void aroundJdbcConnectionDiscarded(final JDBCConnectionPool jdbcConnection, final Connection connection, final AroundClosure ajc$aroundClosure) {
      JDBCPoolResource poolResource;
      IDBConnectionResource dbConnection;
      DBConnectionResource removed;
      proceedDiscardJdbcConnection(jdbcConnection, connection, ajc$aroundClosure);
      poolResource = (JDBCPoolResource) pools.get(jdbcConnection.getPoolName());
      if (poolResource != null) {
        // If the pool resource returns null for this connection, the discard is not tracked at
        // all.
        dbConnection = poolResource.getConnection(connection);
        if (dbConnection != null) {
          // The owner is cleared before removal, so the connection is detached even if
          // discardConnection then returns null.
          dbConnection.setOwnerResource(null);
          removed = poolResource.discardConnection(connection);
          if ( removed != null) {
            // A bean is deregistered from JMX only when the pool resource actually removed a
            // connection resource.
            SmarterServerJMX.aspectOf().deregisterBean(removed);
          }
        }
      }
    }

    /**
     * Follows the same pattern as proceedReleaseJdbcConnection, applied to discardConnection.
     */
    static void proceedDiscardJdbcConnection(final JDBCConnectionPool jdbcConnection, final Connection connection, final AroundClosure ajc$aroundClosure) {
        try {
          Conversions.voidValue(ajc$aroundClosure.run(new Object[] { jdbcConnection, connection }));
        }
        catch (Throwable e) {
          throw rethrow(e);
        }
    }
    
    /**
     * Matches JDBCConnectionPool constructors, subclasses included, whose arguments fit these five
     * bound types, and binds the new pool.
     */
    @Pointcut(value = "(execution(com.ibm.team.repository.service.internal.rdb.JDBCConnectionPool+.new(..)) && (args(connectionFactory, maxEntries, maxWaitMs, aDbProvider, connectionConfigurationProvider) && this(pool)))", argNames = "pool,connectionFactory,maxEntries,maxWaitMs,aDbProvider,connectionConfigurationProvider")
    protected void constructJDBCConnectionPool(final JDBCConnectionPool pool, final IConnectionFactory<IConnectionLeakWrapper> connectionFactory, final int maxEntries, final int maxWaitMs, final IDbProvider aDbProvider, final JDBCConnectionPool.IConnectionConfigurationProvider connectionConfigurationProvider) {
    }
    
    /**
     * Not gated by the monitor check, so every matching JDBC pool is registered once construction
     * succeeds. These are the entries the connection advice later looks up.
     */
    @AfterReturning(pointcut = "constructJDBCConnectionPool(pool, connectionFactory, maxEntries, maxWaitMs, aDbProvider, connectionConfigurationProvider)", returning = "", argNames = "pool,connectionFactory,maxEntries,maxWaitMs,aDbProvider,connectionConfigurationProvider")
    public void onJdbcPoolConstructed(final JDBCConnectionPool pool, final IConnectionFactory<IConnectionLeakWrapper> connectionFactory, final int maxEntries, final int maxWaitMs, final IDbProvider aDbProvider, final JDBCConnectionPool.IConnectionConfigurationProvider connectionConfigurationProvider) {
        registerJdbcPool(pool, connectionFactory, maxEntries, maxWaitMs, aDbProvider, connectionConfigurationProvider);
    }

    private void registerJdbcPool(final JDBCConnectionPool pool, final IConnectionFactory connectionFactory, final int maxEntries, final int maxWaitMs, final IDbProvider aDbProvider, final JDBCConnectionPool.IConnectionConfigurationProvider connectionConfigurationProvider) {
      // Unlike the RDB resource, this one is given the connection factory, database provider and
      // configuration provider as well as the pool.
      IJDBCPoolResource bean = ResourceFactory.newJDBCPoolResource(pool, connectionFactory, aDbProvider, connectionConfigurationProvider);
      pools.put(pool.getPoolName(), bean);
      SmarterServerJMX.aspectOf().registerBean(bean);
    }

    // Matches only while the DB connection pool monitor is enabled.
    @Pointcut(value = "if()", argNames = "")
    public static boolean isDBConnectionPoolMonitorEnabled() {
      // An if() pointcut is evaluated at each join point it guards, so enabling or disabling the
      // monitor takes effect on the next matched call.
      return ManagedMonitorFactory.INSTANCE.getDBConnectionPoolMonitor().isEnabled();
    }

    /**
     * Named pointcut that reuses the if() test above so that it can be combined with other
     * pointcuts.
     */
    @Pointcut("isDBConnectionPoolMonitorEnabled()")
    protected void isMonitorEnabled() {
    }

    /**
     * Returns the same monitor whose isEnabled result isDBConnectionPoolMonitorEnabled reports.
     */
    @Override
    public IResourceManagedMonitor doGetManagedMonitor() {
        return ManagedMonitorFactory.INSTANCE.getDBConnectionPoolMonitor();
    }

    // Rethrows the failure of the advised call unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown unchanged.
        // Callers let T be inferred as RuntimeException, which lets checked exceptions out without
        // a throws clause.
        throw (T) thrown;
    }
}
