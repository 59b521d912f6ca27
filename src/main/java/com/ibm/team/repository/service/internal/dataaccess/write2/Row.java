/*
 * Generic insert row that holds a data object, a parameter setter and a fixed SQL string, and
 * hands parameter binding to the setter. It is batchable, never skipped or rewritten, and requires
 * exactly one affected row.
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

/**
 * A generic row with parameters set by a visitor
 * 
 *
 */

public class Row implements IRow {

    static final String FAILED_INSERT_MSG = Messages.getServerString("Row.failedInsert"); //$NON-NLS-1$
    static final String SQL_STMT_FAILED_MSG = Messages.getServerString("Row.statementFailed"); //$NON-NLS-1$
	
	private final EObject dataSource;
	private final ISetParameters setter;
	private final String sql;
	
	public Row(EObject dataSource, ISetParameters saver, String sql) {
		this.dataSource = dataSource;
		this.setter = saver;
		this.sql = sql;
	}
	public boolean doNotBatch() {
		return false;
	}

	public boolean skipRow() {
		return false;
	}

	public String getSQL() {
		return sql;
	}

	public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
		setter.setParameters(dataSource,ps);
	}

	public void validateResult(int result) throws InternalRepositoryException {
        // Exactly one row must be affected; zero or more than one is reported as a failed insert
        // naming the data object.
        if (result == 1) {
            return;
        }

        throw new InternalRepositoryException(NLS.bind(FAILED_INSERT_MSG, dataSource.toString()));
    }

    public void handleExecuteException(SQLException ex, IRowReceiver reciever) throws TeamRepositoryException {

        // The receiver builds the exception from the message, the SQL, this row and the cause, and
        // it is thrown here.
        throw reciever.createIRE(SQL_STMT_FAILED_MSG, getSQL(), this, ex);

    }

    public ItemHandle getHandle() {
    	EObject tmp = dataSource;
		// Walks up the containment chain from the data object, which may itself be the handle, and
		// returns the first item handle found; returns null when no object in the chain is a
		// handle.
		while (tmp != null) {
			if (tmp instanceof ItemHandle) {
				ItemHandle handle = (ItemHandle) tmp;
				return handle;
			}
			tmp = tmp.eContainer();
		}
		return null;
    }
	public boolean needsRewrite() {
		return false;
	}
	
}
