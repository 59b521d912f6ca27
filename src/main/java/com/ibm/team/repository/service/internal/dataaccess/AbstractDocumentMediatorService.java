/*
 * Gives data-access mediators shared plumbing: access to the database provider, query rewriter,
 * time service and mapping service held in one MediatorDependencies object, plus JDBC helpers.
 * prepareQuery builds a PreparedStatement and binds parameters in order, turning SQL failures into
 * InternalRepositoryException with a localized message. The close helpers swallow close errors.
 * The dirty-read methods form a sequence: canEnterDirtyReadMode checks the connection,
 * startDirtyRead switches it to read-uncommitted, and endDirtyRead puts it back to read-committed.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AbstractDocumentMediatorService
{
    static final String                        UTF8_NAME                            = "UTF-8";                                                                   //$NON-NLS-1$

    static final String                        ERROR_PREPARING_MSG                  = Messages.getServerString("AbstractDocumentMediatorService.errorPreparingStatement");  //$NON-NLS-1$

    static final String                        ERROR_SETTING_PARM_MSG               = Messages.getServerString("AbstractDocumentMediatorService.errorSettingParm");         //$NON-NLS-1$

    /**
     * One marshaller instance shared by every mediator and subclass, created when the class loads.
     */
    protected static final Marshaller          eObjectMarshaller                    = new DocumentMarshaller();

    static final Charset                       UTF8                                 = Charset.forName(UTF8_NAME);

    private final MediatorDependencies dependencies;

    public AbstractDocumentMediatorService(MediatorDependencies dependencies)
    {
        this.dependencies = dependencies;

    }

    protected MediatorDependencies getDependencies(){
        return dependencies;
    }

    protected final IDbProvider getProvider()
    {
        return dependencies.getDbProvider();
    }

    protected final RepositoryQueryRewriter getQueryRewriter()
    {
        return dependencies.getQueryRewriter();
    }

    protected final ITimeService getTimeService()
    {
        return dependencies.getTimeService();
    }

    protected final IJPIMappingService getJPIMappingService() throws InternalRepositoryException
    {
        return dependencies.getJPIMappingService();
    }

    /**
     * Each call asks IRowReceiver.Locator for a receiver bound to this connection and the shared
     * dependencies.
     */
    protected IRowReceiver getRowReciever(Connection connection) throws InternalRepositoryException
    {
        final IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, dependencies);
        return rowReceiver;
    }

    /**
     * The caller owns the returned statement and must close it. A null parameter array means
     * nothing is bound. A SQLException while preparing or binding is wrapped, and the message
     * includes the SQL text.
     */
    public PreparedStatement prepareQuery(Connection conn, String sqlQuery, Object[] nonNullParameters)
            throws InternalRepositoryException
    {
        PreparedStatement ps;
        try
        {
            ps = conn.prepareStatement(sqlQuery);
        }
        catch (SQLException e)
        {
            String message = NLS.bind(ERROR_PREPARING_MSG, sqlQuery);
            throw TeamRepositoryExceptionHelper.wrapInternalException(message, e);
        }
        if (nonNullParameters != null)
        {
            // Declared outside the try so the catch can report which 1-based index failed. With
            // three parameters where binding index 2 throws, the message carries 2.
            int i = 0;
            try
            {
                for (i = 1; i <= nonNullParameters.length; i++)
                {
                    final Object parameter = nonNullParameters[i - 1];
                    ps.setObject(i, parameter);
                }
            }
            catch (SQLException e)
            {
                // The statement is closed before rethrowing because the caller never receives it
                // and could not close it.
                closePreparedStatement(ps);
                String message = NLS.bind(ERROR_SETTING_PARM_MSG, Integer.valueOf(i), sqlQuery);
                throw TeamRepositoryExceptionHelper.wrapInternalException(message, e);
            }
        }
        return ps;
    }

    /**
     * A null result set is ignored. A SQLException on close is swallowed, so this never throws and
     * can sit in cleanup code.
     */
    protected static void closeResultSet(ResultSet rs)
    {
        if (rs != null)
        {
            try
            {
                rs.close();
            }
            catch (SQLException e)
            {
                rs = null;
            }
        }
    }

    protected static void closePreparedStatement(PreparedStatement ps)
    {
        if (ps != null)
        {
            try
            {
                ps.close();
            }
            catch (SQLException e)
            {
                ps = null;
            }
        }
    }

    /**
     * Returns true in autocommit mode, or when the connection is read-only and its isolation
     * equals the provider's read-committed level. Every other case returns false, including a
     * SQLException while inspecting the connection.
     */
    protected static boolean canEnterDirtyReadMode(IDbProvider provider, Connection conn) throws InternalRepositoryException
    {
        try
        {
            if (conn.getAutoCommit())
            {
                // autocommit mode uncommitted corresponds to
                // normal fetch mode
                return true;
            }
            if (!conn.isReadOnly())
            { // not in a read-only transaction
                return false;
            }
            int transactionIsolation = conn.getTransactionIsolation();
            if (transactionIsolation != provider.readCommitted())
            { // not in read-committed txn
                return false;
            }
            return true;
        }
        catch (SQLException e)
        {
            return false;
        }
    }

    /**
     * Returns false instead of throwing when the driver rejects the provider's read-uncommitted
     * level, so callers can carry on at the current isolation.
     */
    protected static boolean startDirtyRead(IDbProvider provider, Connection conn) throws InternalRepositoryException
    {
        try
        {
            conn.setTransactionIsolation(provider.readUncommitted());
            return true;
        }
        catch (SQLException e)
        {
            return false;
        }
    }

    /**
     * Always restores the provider's read-committed level, whatever level was in force before
     * startDirtyRead. Unlike startDirtyRead, a failure here is wrapped and thrown.
     */
    protected static void endDirtyRead(IDbProvider provider, Connection conn) throws InternalRepositoryException
    {
        try
        {
            // put connection back into read committed isolation
            conn.setTransactionIsolation(provider.readCommitted());
        }
        catch (SQLException e)
        {
            throw TeamRepositoryExceptionHelper.wrapInternalException(e);
        }
    }

}
