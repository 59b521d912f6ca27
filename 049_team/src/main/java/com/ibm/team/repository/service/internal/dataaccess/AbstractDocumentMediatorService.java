package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * AbstractDocumentMediatorService is a base class containing common definitions and 
 * helper functions for document mediator services such as {@link DocumentMediatorService}.
 * 
 */
public class AbstractDocumentMediatorService {

    final static String    UTF8_NAME                                   = "UTF-8";
    
    final static String    ERROR_PREPARING_MSG                         = Messages.getServerString("AbstractDocumentMediatorService.errorPreparingStatement");
    final static String    ERROR_SETTING_PARM_MSG                      = Messages.getServerString("AbstractDocumentMediatorService.errorSettingParm");

    protected final static Marshaller eObjectMarshaller                = new DocumentMarshaller();
    
    /**
     * This charset is used when items are marshalled to bytes for storage.
     */
    final static Charset UTF8 = Charset.forName(UTF8_NAME);
    
    public AbstractDocumentMediatorService() {
        super();
    }

    /**
     * @param sqlQuery The query to prepare
     * @param parameters The parameters to set.  Each parameter must be a legal parameter
     *   value (i.e. not null) for {@link PreparedStatement#setObject}.  Null parameters
     *   are not permitted.
     * @return A PreparedStatement for querying the database.
     * @throws InternalRepositoryException  Thrown if the query can not be prepared or a parameter can not be set.
     */
    public PreparedStatement prepareQuery(Connection conn, String sqlQuery, Object parameters[]) throws InternalRepositoryException {
            PreparedStatement ps;
            // The index lives outside the loop so the error message can report the 1-based
            // position of the parameter that failed.
            int i=0;
            try {
                // If preparing fails there is no statement yet, so nothing needs closing.
                ps = conn.prepareStatement(sqlQuery);
            } catch (SQLException e1) {
                String message = NLS.bind(ERROR_PREPARING_MSG, new Object[] { sqlQuery });
                throw new InternalRepositoryException(message, e1);
            }

            // A null array means the statement is returned with no parameters bound.
            if (parameters != null) {
                try {
                    // JDBC parameter indices start at 1, so parameters[0] binds to index 1. For
                    // example, three values bind to indices 1 to 3.
                    for (i = 1; i <= parameters.length; i++) {
                        Object parameter = parameters[i - 1];
                        ps.setObject(i, parameter);
                    }
                } catch (SQLException e) {
                    // We want to close what we opened.
                    closePreparedStatement(ps);
                    String message = NLS.bind(ERROR_SETTING_PARM_MSG, new Object[] { i, sqlQuery });
                    throw new InternalRepositoryException(message, e);
                }
            }

            // The caller owns the returned statement and must close it.
            return ps;
    }


    /**
     * Close the result set, and ignore any returned SQLExceptions (since we have nothing better to do).
     */
    protected static void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            }
            catch (SQLException e) {
                // Don't care - there's nothing we can do.
                rs = null;
            }
        }
    }

    /**
     * Close the prepared statement, and ignore any returned SQLExceptions (since we have nothing better to do).
     */

    protected static void closePreparedStatement(PreparedStatement preparedStatement) {
        if (preparedStatement != null) {
            try {
                preparedStatement.close();
            }
            catch (SQLException e) {
                // Don't care - there's nothing we can do.
                preparedStatement = null;
            }
        }
    }
    
    // SQL and helper methods. 

    protected static boolean canEnterDirtyReadMode(Connection connection) throws InternalRepositoryException {
        try {
            // An auto-commit connection is always allowed to switch.
            if (connection.getAutoCommit()) {
                return true;
            }
            // A writable connection that is inside a transaction never switches.
            if (!connection.isReadOnly()) {
                return false;
            }

            // A read-only connection may only switch to dirty reads from the read committed level.
            int ti = connection.getTransactionIsolation();
            if (ti != RepositoryDatabase.getCurrentDatabase().getDbProvider().readCommitted()) {
                return false;
            }
            return true;
        } catch (SQLException e) {
            // Any failure while probing the connection counts as "cannot switch" and is not
            // propagated.
            return false;
        }
    }

    /**
     * Returns false instead of throwing when the isolation level cannot be changed, so callers
     * must check the result.
     */
    protected static boolean startDirtyRead(Connection connection) throws InternalRepositoryException {
        try {
            connection.setTransactionIsolation(RepositoryDatabase.getCurrentDatabase().getDbProvider().readUncommitted());
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    protected static void endDirtyRead(Connection connection) throws InternalRepositoryException {
        try {
            // This always sets read committed, whatever level the connection had before
            // startDirtyRead. A failure here is thrown, unlike in startDirtyRead.
            connection.setTransactionIsolation(RepositoryDatabase.getCurrentDatabase().getDbProvider().readCommitted());
        } catch (SQLException e) {
            throw new InternalRepositoryException(e);
        }
    }

}
