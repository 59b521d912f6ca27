/*
 * Generic single-row statement whose parameter binding is delegated to an ISetParameters strategy,
 * given the data source. It never opts out of batching, skipping or rewriting, and it expects each
 * execution to affect exactly one row. Building the execution exception is left to the
 * IRowReceiver.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EObject;

public class Row implements IRow {

    static final String FAILED_INSERT_MSG = Messages.getServerString("Row.failedInsert"); //$NON-NLS-1$

    static final String SQL_STMT_FAILED_MSG = Messages.getServerString("Row.statementFailed"); //$NON-NLS-1$

    private final EObject dataSource;

    private final ISetParameters setter;

    private final String sql;

    /**
     * The saver argument becomes the setter that setParameters invokes; sql is returned by getSQL
     * unchanged.
     */
    public Row(EObject dataSource, ISetParameters saver, String sql) {
        this.dataSource = dataSource;
        this.setter = saver;
        this.sql = sql;
    }

    @Override
    public boolean doNotBatch() {
        return false;
    }

    @Override
    public boolean skipRow() {
        return false;
    }

    @Override
    public String getSQL() {
        return sql;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
        setter.setParameters(dataSource, ps);
    }

    @Override
    public void validateResult(int result) throws InternalRepositoryException {
        if (result == 1) {
            return;
        }
        // Any count other than 1 fails, with a message built from the data source's toString.
        throw new InternalRepositoryException(NLS.bind(FAILED_INSERT_MSG,
            new Object[] { dataSource.toString() }));
    }

    @Override
    public void handleExecuteException(SQLException ex, IRowReceiver reciever)
            throws TeamRepositoryException {
        throw reciever.createIRE(SQL_STMT_FAILED_MSG, getSQL(), this, ex);
    }

    @Override
    public ItemHandle getHandle() {
        // Walks up the EMF containment chain and returns the first object that is an ItemHandle,
        // starting with the data source itself. It returns null when none is found, including when
        // dataSource is null.
        EObject tmp = dataSource;

        while (tmp != null) {
            if (tmp instanceof ItemHandle) {
                ItemHandle handle = (ItemHandle)tmp;
                return handle;
            }
            tmp = tmp.eContainer();
        }
        return null;
    }

    @Override
    public boolean needsRewrite() {
        return false;
    }
}
