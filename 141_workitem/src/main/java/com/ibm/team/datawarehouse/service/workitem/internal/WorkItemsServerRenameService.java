/*
 * Rewrites the URL prefix of work item rows in the WORKITEMS table of the local WORKITEMS_SNAPSHOT
 * snapshot, and recomputes each row's MD5_URL to match. updatePublicURI does this inside one write
 * runnable. It selects rows whose URL starts with the old URI, replaces the prefix, and batches
 * updates keyed by WI_ITEMID, committing in chunks. The caller's processedRowIds map, keyed by
 * qualified table name, records the WI_ID values already handled so they are not rewritten again.
 */
package com.ibm.team.datawarehouse.service.workitem.internal;

import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.AbstractServerRenameService;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.IMetaDataService;
import com.ibm.team.datawarehouse.service.ITransactionRunner;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.datawarehouse.service.workitem.internal.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WorkItemsServerRenameService extends AbstractServerRenameService {

	protected void updatePublicURI(final String oldURI, final String newURI, final Map<String, Set<Long>> processedRowIds) throws TeamRepositoryException {

		write(new ITransactionRunner.IRunnable() {

			public Object run(Connection writeConnection) throws TeamRepositoryException {

				try {

					PreparedStatement selectStatement = null;
					PreparedStatement updateStatement = null;
					ResultSet r = null;

					try {

						ITableDescriptor table = getWorkItemsTableDescriptor();

						// A missing set is created and stored back into the shared map, so later
						// re-queries and later callers see the same ids.
						Set<Long> processed = processedRowIds.get(table.getQualifiedDbName());
						if (processed == null) {
							processed = new HashSet<Long>();
							processedRowIds.put(table.getQualifiedDbName(), processed);
						}

						selectStatement = prepareSelect(writeConnection, table);
						updateStatement = prepareUpdate(writeConnection, table);

						// A LIKE pattern of oldURI followed by '%' matches any URL that starts
						// with oldURI. Any '%' or '_' inside oldURI also acts as a wildcard.
						selectStatement.setString(1, oldURI + '%');

						r = selectStatement.executeQuery();

						int count = 0;

						while (r.next()) {

							String itemId = r.getString(1);
							String url = r.getString(2);
							long id = r.getLong(3);

							// After each chunk commits, the query runs again from the start. Rows
							// that were already updated can match again, for example when newURI
							// itself starts with oldURI, and this check stops them being rewritten
							// twice.
							if (processed.contains(id)) {
								continue;
							}

							processed.add(id);

							// replaceFirst reads oldURI as a regular expression and newURI as a
							// replacement string, so '$' and '\' in newURI are treated specially.
							url = url.replaceFirst(oldURI, newURI);

							updateStatement.setString(1, url);
							updateStatement.setString(2, DataWarehouseFunctions.convertToMD5(url));
							updateStatement.setString(3, itemId);

							updateStatement.addBatch();

							count++;

							// Every 50000 queued rows, the batch is flushed, the cursor and both
							// statements are closed, the transaction is committed, and the select
							// is prepared and run again. For example, 120000 matching rows commit
							// here at 50000 and at 100000, and the last 20000 commit at the final
							// flush below.
							if (count == 50000) {
								count = 0;
								updateStatement.executeBatch();
								updateStatement.clearBatch();

								r.close();
								selectStatement.close();
								updateStatement.close();

								writeConnection.commit();

								selectStatement = prepareSelect(writeConnection, table);
								updateStatement = prepareUpdate(writeConnection, table);

								selectStatement.setString(1, oldURI + '%');

								r = selectStatement.executeQuery();
							}
						}

						// Flushes and commits the last partial chunk. Setting the fields to null
						// afterwards keeps the finally block from closing them a second time.
						if (count > 0) {

							updateStatement.executeBatch();
							updateStatement.clearBatch();

							r.close();
							selectStatement.close();
							updateStatement.close();

							r = null;
							selectStatement = null;
							updateStatement = null;

							writeConnection.commit();
						}

						return null;
					} finally {
						// Closes whatever is still open when the runnable ends, either through an
						// exception or when no rows matched and count stayed 0.
						if (r != null) {
							r.close();
						}
						if (updateStatement != null) {
							updateStatement.close();
						}
						if (selectStatement != null) {
							selectStatement.close();
						}
					}
				} catch (SQLException ex) {
					throw new TeamRepositoryException(ex);
				}

			}

			// The column order here, item id then URL then WI_ID, must match the positional reads
			// in the loop.
			private PreparedStatement prepareSelect(Connection writeConnection, ITableDescriptor table) throws SQLException {

				PreparedStatement selectStatement = writeConnection.prepareStatement("SELECT WI_ITEMID, URL, WI_ID FROM " + table.getQualifiedDbName() + " WHERE " + "URL" + " LIKE ?");

				return selectStatement;
			}

			private PreparedStatement prepareUpdate(Connection writeConnection, ITableDescriptor table) throws SQLException {

				PreparedStatement updateStatement = writeConnection.prepareStatement("UPDATE " + table.getQualifiedDbName() + " SET " + "URL" + " = ?, " + "MD5_URL" + " = ?" + " WHERE " + "WI_ITEMID" + " = ?");

				return updateStatement;
			}

		}, false);
	}

	/**
	 * Throws when the local WORKITEMS_SNAPSHOT descriptor is absent, so no rename runs without a
	 * target table.
	 */
	private ITableDescriptor getWorkItemsTableDescriptor() throws TeamRepositoryException {

		IMetaDataService service = getMetaDataService();
		ISnapshotDescriptor snapshot = service.getSnapshotDescriptor(IInternalDataWarehouseService.ProviderType.local, "WORKITEMS_SNAPSHOT");

		if (snapshot != null) {
			return snapshot.getTableDescriptor("WORKITEMS");
		} else {
			throw new TeamRepositoryException(Messages.getString("WorkItemsServerRenameService.0"));
		}
	}

	private IMetaDataService getMetaDataService() {
		return (IMetaDataService) getService(IMetaDataService.class);
	}

}
