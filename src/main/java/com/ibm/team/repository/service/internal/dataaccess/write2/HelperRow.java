package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EObject;

/**
 * An extension of {@link AbstractRow} that handles persisting of helper objects.
 * 
 * 
 */
class HelperRow extends AbstractRow {

	final static String PARENT = "parent"; //$NON-NLS-1$
	final static String POSITION = "position"; //$NON-NLS-1$
	final static String ROOT = "root"; //$NON-NLS-1$
	final static String FAILED_SETTING_PARM_MSG = Messages.getServerString("HelperRowGenerator.failedSettingParm"); //$NON-NLS-1$;
	final static String FAILED_INSERT_MSG = Messages.getServerString("HelperRowGenerator.failedInsert"); //$NON-NLS-1$;

	/**
	 * The generator supplies each column index; -1 means the table has no such column.
	 */
	private final EObject dataSource;
	private final HelperRowGenerator saver;
	final UUID parentUUID;
	final UUID rootUUID;
	final UUID myUUID;
	final int position;

	/**
	 * Create an instance of this class to save HelperObj to the appropriate table
	 * 
	 * @param dataSource - an eObject to be saved
	 * @param saver - the generator responsible for saving dataSource
	 * @param parentUUID - the id of the parent item to which the helper item is attached
	 */
	public HelperRow(EObject dataSource, HelperRowGenerator saver, UUID parentUUID, UUID rootUUID, UUID myUUID,
			int position) {
		super(dataSource);
		this.dataSource = dataSource;
		this.saver = saver;
		this.parentUUID = parentUUID;
		this.rootUUID = rootUUID;
		this.myUUID = myUUID;
		this.position = position;
	}

	/**
	 * Get the SQL statement that might be executed
	 */
	public String getSQL() {
		return saver.insertStmt;
	}

	/**
	 * Fixed columns are bound by index first. Then every save feature binds its own values in
	 * array order.
	 */
	public void setParameters(PreparedStatement ps) throws InternalRepositoryException {

		try {

			// PARENT - UUID
			super.setUUID(ps, PARENT, saver.getParentColumnIndex(), parentUUID);

			// ROOT UUID
			int rootIndex = saver.getRootIdIndex();
			// A root column means the helper hangs below a nested item, so its root must be set
			// and must differ from the parent.
			if (rootIndex != -1) {
				if (rootUUID == null || rootUUID.equals(parentUUID)) {
					throw new IllegalStateException(
							"The root UUID should not be null and should be distinct from the parent id."); //$NON-NLS-1$
				}
				super.setUUID(ps, ROOT, rootIndex, rootUUID);
			}
			// POSITION
			int positionIndex = saver.getPositionIndex();
			if (positionIndex != -1) {
				super.setInt(ps, POSITION, positionIndex, position);
			}
		} catch (InternalRepositoryException e) {
			// Unlike the other error paths, this one does not attach the handle. Failures from the
			// save features below are not wrapped with this message.
			throw new InternalRepositoryException(NLS.bind(FAILED_SETTING_PARM_MSG, position, saver.getFeaturePath()), e);
		}

		// These run outside the try, so their exceptions propagate unchanged.
		for (int i = 0; i < saver.saveFeatures.length; i++) {
			ISaveFeature element = saver.saveFeatures[i];
			element.save(ps, dataSource);
		}
	}

	/**
	 * Validate that the operation resulted in one row being updated.
	 */
	public void validateResult(int result) throws InternalRepositoryException {
		if (result == 1) { // success -- one row updated
			return;
		}
		InternalRepositoryException ire = new InternalRepositoryException(NLS.bind(FAILED_INSERT_MSG, position, saver
				.getFeaturePath()));
		ire.setData(this.getHandle());
		throw ire;
	}

	/**
	 * Called when a SQL exception occurs when persisting the helper object to the repository. Create and throw a
	 * InternalRepositoryException containing the root cause exception.
	 * 
	 * @param ex - Created from exception from the persistent storage.
	 * @throws TeamRepositoryException - wraps the persistent storage exception
	 */
	public void handleExecuteException(SQLException ex) throws TeamRepositoryException {
		InternalRepositoryException ire = new InternalRepositoryException(NLS.bind(FAILED_INSERT_MSG, position, saver
				.getFeaturePath()), ex);
		ire.setData(this.getHandle());
		throw ire;
	}

	/**
	 * Uses the same fields as equals. The generator counts only through its insert statement, so
	 * rows from different generators with identical SQL and values are equal. Assumes saver is
	 * never null.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dataSource == null) ? 0 : dataSource.hashCode());
		result = prime * result + ((myUUID == null) ? 0 : myUUID.hashCode());
		result = prime * result + ((parentUUID == null) ? 0 : parentUUID.hashCode());
		result = prime * result + position;
		result = prime * result + ((rootUUID == null) ? 0 : rootUUID.hashCode());
		result = prime * result + ((saver.insertStmt == null) ? 0 : saver.insertStmt.hashCode());
		return result;
	}

	/**
	 * Field-by-field equality matching hashCode; null fields equal only null.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final HelperRow other = (HelperRow) obj;
		if (dataSource == null) {
			if (other.dataSource != null) {
				return false;
			}
		} else if (!dataSource.equals(other.dataSource)) {
			return false;
		}
		if (myUUID == null) {
			if (other.myUUID != null) {
				return false;
			}
		} else if (!myUUID.equals(other.myUUID)) {
			return false;
		}
		if (parentUUID == null) {
			if (other.parentUUID != null) {
				return false;
			}
		} else if (!parentUUID.equals(other.parentUUID)) {
			return false;
		}
		if (position != other.position) {
			return false;
		}
		if (rootUUID == null) {
			if (other.rootUUID != null) {
				return false;
			}
		} else if (!rootUUID.equals(other.rootUUID)) {
			return false;
		}
		if (saver.insertStmt == null) {
			if (other.saver.insertStmt != null) {
				return false;
			}
		} else if (!saver.insertStmt.equals(other.saver.insertStmt)) {
			return false;
		}
		return true;
	}
}
