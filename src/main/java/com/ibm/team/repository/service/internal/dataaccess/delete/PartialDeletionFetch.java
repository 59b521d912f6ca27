/*
 * Reads rows of an item UUID string and an item type database id, turns each valid pair into an
 * item handle, and passes it with the transaction status to ItemCleanup.rememberPartialDeletion.
 * Rows with an unparsable UUID are logged and skipped. Rows whose type id cannot be resolved are
 * also skipped, with a warning only once per id for this fetch instance.
 */
package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.dataaccess.FetchRows;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

final class PartialDeletionFetch extends FetchRows {
	/**
	 * Type ids already warned about, so repeated bad ids do not repeat warnings.
	 */
	private final Set<Integer> unknownItemTypeDbIds= new HashSet<Integer>();
	final ItemCleanup.CleanupOnStartup cleanupOnStartup;
	private final ITransactionStatus done;

	PartialDeletionFetch(ItemCleanup.CleanupOnStartup cleanupOnStartup, Connection connection, String sql, Object[] params, ITransactionStatus done)
			throws SQLException {
		super(connection, sql, params);
		this.cleanupOnStartup= cleanupOnStartup;
		this.done= done;
	}

	protected void processRow() throws InternalRepositoryException, SQLException {
		String item_uuid_value= getString(1);
		int item_type_dbid= getInt(2);
		final UUID itemId;
		try {
			itemId= UUID.valueOf(item_uuid_value);
		} catch (IllegalArgumentException ex) {
			ItemCleanup.logger.warn(ex);
			return;
		}
		final ItemType type;
		try {
			type= ItemTypesToDBIDs.INSTANCE.getType(item_type_dbid);
		} catch (TeamRepositoryException ex) {
			handleException(item_type_dbid, ex);
			return;
		} catch (IllegalArgumentException ex) {
			handleException(item_type_dbid, ex);
			return;
		}
		
		final ItemHandle handle= (ItemHandle) type.createItemHandle(itemId, null);
		ItemCleanup.rememberPartialDeletion(handle, done);
	}

	/**
	 * For example, three rows with unknown type id 7 give one warning and no handles.
	 */
	private void handleException(int dbid, Exception ex) {
		Integer i= dbid;
		if (unknownItemTypeDbIds.contains(i)) {
			return;
		}
		
		ItemCleanup.logger.warn(ex);
		unknownItemTypeDbIds.add(i);
	}
}
