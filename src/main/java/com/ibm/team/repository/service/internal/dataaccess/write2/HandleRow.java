package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;

/**
 * An extension of {@link AbstractRow} that handles persisting of a {@link IHandle} object.
 *
 */
class HandleRow extends AbstractRow {

	/**
	 * These strings are column labels passed to the AbstractRow setters alongside each value, not
	 * SQL column names.
	 */
	final static String PARENT = "parent"; //$NON-NLS-1$
	final static String TARGET_ITEMID = "target itemId"; //$NON-NLS-1$
	final static String TARGET_TYPE_DBID = "target type dbid"; //$NON-NLS-1$
	final static String POSITION = "position"; //$NON-NLS-1$
	final static String ROOT = "root"; //$NON-NLS-1$
	final static String FAILED_SETTING_PARM_MSG = Messages.getServerString("HandleRowGenerator.faildSettingParm"); //$NON-NLS-1$;
	final static String FAILED_INSERT_MSG = Messages.getServerString("HandleRowGenerator.faildInsert"); //$NON-NLS-1$;

	private final EObject dataSource;
	private final HandleRowGenerator saver;
	private final UUID parentUUID;
	private final UUID rootUUID;
	private final int position;

	static final EAttribute ITEM_ID_ATTR = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();

	/**
	 * Create an instance of this class to save Handle to the appropriate table
	 * 
	 * @param dataSource - an eObject to be saved
	 * @param saver - the generator responsible for saving dataSource
	 * @param parentUUID - the id of the parent item to which the external item is attached
	 */
	public HandleRow(EObject dataSource, HandleRowGenerator saver, UUID parentUUID, UUID rootUUID, int position) {
		super(dataSource);
		this.dataSource = dataSource;
		this.saver = saver;
		this.parentUUID = parentUUID;
		this.rootUUID = rootUUID;
		this.position = position;
	}

	/**
	 * Get the SQL statement that might be executed
	 */
	public String getSQL() {
		return saver.insertStmt;
	}

	/**
	 * Binds parent, then root (only if the generator uses a root id), then position (only if
	 * ordered), then target type dbid (only if not concrete), then target item id. Example:
	 * ordered, no root, concrete gives parent=1, position=2, item id=3.
	 */
	public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
		int parameterIndex = 1;
		try {

// Data Type: UUID Notnull: true Unique: false
			super.setUUID(ps, PARENT, parameterIndex++, parentUUID);

// Data Type: UUID Notnull: true Unique: false
			if (saver.usesRootId()) {
				// This IllegalStateException is not an InternalRepositoryException, so it escapes
				// the catch below unwrapped and carries no handle data.
				if (rootUUID == null || rootUUID.equals(parentUUID)) {
					throw new IllegalStateException(
							"The root UUID should not be null and should be distinct from the parent id."); //$NON-NLS-1$
				}
				super.setUUID(ps, ROOT, parameterIndex++, rootUUID);
			}
			// POSITION
			if (saver.isOrdered()) {
				super.setInt(ps, POSITION, parameterIndex++, position);
			}
			// TARGET_TYPE_DBID
			if (!saver.isConcrete()) {
				// poly - need to store the type
				Integer type = ItemTypesToDBIDs.INSTANCE.getDBID(dataSource.eClass());
				super.setInt(ps, TARGET_TYPE_DBID, parameterIndex++, type);
			}
			// TARGET_ITEMID
			UUID itemId = (UUID) dataSource.eGet(ITEM_ID_ATTR);
			super.setUUID(ps, TARGET_ITEMID, parameterIndex++, itemId);
		} catch (InternalRepositoryException e) {
			// The wrapped error names the position and feature path and carries the handle, so the
			// failing handle can be identified.
			InternalRepositoryException ex = new InternalRepositoryException(NLS.bind(FAILED_SETTING_PARM_MSG,
					parameterIndex, position, saver.featurePath()), e);
			ex.setData(this.getHandle());
			throw ex;
		}
	}

	/**
	 * Validate that the operation resulted in one row being updated.
	 */
	public void validateResult(int result) throws InternalRepositoryException {
		// Any count other than exactly one, including zero, is treated as a failed insert.
		if (result == 1) { // success -- one row updated
			return;
		}
		InternalRepositoryException ex = new InternalRepositoryException(NLS.bind(FAILED_INSERT_MSG, position, saver
				.featurePath()));
		ex.setData(this.getHandle());
		throw ex;
	}

	/**
	 * Called when a SQL exception occurs when persisting the external item to the repository. Create and throw a
	 * InternalRepositoryException containing the root cause exception.
	 * 
	 * @param ex - Created from exception from the persistent storage.
	 * @throws TeamRepositoryException - wraps the persistent storage exception
	 */
	public void handleExecuteException(SQLException ex) throws TeamRepositoryException {
		InternalRepositoryException ex2 = new InternalRepositoryException(NLS.bind(FAILED_INSERT_MSG, position, saver
				.featurePath()), ex);
		ex2.setData(this.getHandle());
		throw ex2;
	}

}
