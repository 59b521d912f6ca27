/*
 * Removes duplicate view-history entries after the tables are added during migration, unless the
 * exported data is version 2.0. postAddTables decides whether to scrub, and scrubDuplicates does
 * the work. It first runs a grouped count query over uri and user. For each group that needs it,
 * it runs an item query ordered newest first and deletes handles from that array. Both query
 * results are closed in finally blocks. Any repository failure becomes an ERROR status rather than
 * a thrown exception.
 */
package com.ibm.team.dashboard.service.internal.migration;

import com.ibm.team.dashboard.service.internal.Messages;
import com.ibm.team.dashboard.service.markers.query.BaseMarkerQueryModel;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class ViewHistoryMigrationHandler extends AbstractMigrationHandler {


	@Override
	protected void initializeMapping() {
		// No mapping is required
	}

	@Override
	public IStatus postAddTables() throws TeamRepositoryException {

		// The version constant goes first, so a null exported version still leads to a scrub
		// rather than an exception.
		if (!"2.0".equals(getVersionOfExportedData())) { //$NON-NLS-1$
			// scrub for duplicates
			return scrubDuplicates();
		}
		return Status.OK_STATUS;
	}

	private IStatus scrubDuplicates() {

		try {
			IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);

			// first query to find all duplicates
			BaseMarkerQueryModel.MarkerQueryModel queryModel = BaseMarkerQueryModel.MarkerQueryModel.ROOT;
			// One row per distinct uri/user pair, with the number of stored entries for that pair
			// in the count column.
			IDataQuery countQuery = IDataQuery.FACTORY.newInstance(queryModel);
			countQuery.select(queryModel.uri());
			countQuery.select(queryModel.user());
			countQuery.select(countQuery.count());
			countQuery.groupBy(queryModel.uri());
			countQuery.groupBy(queryModel.user());

			IDataQueryResult countQueryResult = queryService.queryData(countQuery, IServerQueryService.EMPTY_PARAMETERS);
			try {

				// we want to keep the most recent entry for each uri and user
				while (countQueryResult.hasNext()) {
					IDataRow dataRow = countQueryResult.nextDataRow();
					// if more than one result
					int count = dataRow.getInt("count(*)");
					String uri = dataRow.getString("uri");
					String user = dataRow.getString("user");

					boolean scrubAll = false;
					// Example: a 300-character uri and a 200-character user give 500, which is
					// over 450, so every entry for that pair is deleted, not just the older ones.
					if (uri == null || user == null ||
							uri.length() + user.length() > 450) {	// this length may slightly over estimate the number of characters in a unicode

						scrubAll = true;
					}
					if (scrubAll || count > 1) {

						// get the items for this uri and user
						IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(queryModel);
						IPredicate pred = queryModel.uri()._eq(itemQuery.newStringArg());

						Object[] parameters = null;
						// A null user is matched with an is-null test instead of a bound argument,
						// so the parameter array holds only the uri.
						if (user == null) {
							parameters = new Object[]{uri};
							pred = pred._and(queryModel.user()._isNull());
						} else {
							parameters = new Object[]{uri, user};
							pred = pred._and(queryModel.user()._eq(itemQuery.newStringArg()));
						}
						itemQuery.filter(pred);
						// Newest first, so index 0 is the entry kept. For example, with a count of
						// 3, indices 1 and 2 are deleted.
						itemQuery.orderByDsc(queryModel.timestamp());
						IItemQueryResult itemQueryResult = queryService.queryItems(itemQuery, parameters);
						IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
						try {
							IItemHandle[] handles = itemQueryResult.toHandleArray();
							int startIndex = scrubAll ? 0 : 1;
							for (int i = startIndex; i < handles.length; i++) {
								try {
									repositoryItemService.deleteItem(handles[i]);
								} catch (TeamRepositoryException e) {
									e.printStackTrace();
									// Returning here skips the remaining deletions; the finally
									// blocks still close both query results.
									return new Status(IStatus.ERROR, getComponentId(), NLS.bind(Messages.getServerString("ViewHistoryMigration_Error1"), e.getMessage())); //$NON-NLS-1$
								}
							}
							} finally {
								itemQueryResult.close();
							}
					}
				}
			} finally {
				countQueryResult.close();
			}
		} catch (TeamRepositoryException tre) {
			return new Status(IStatus.ERROR, getComponentId(), NLS.bind(Messages.getServerString("ViewHistoryMigration_Error1"), tre.getMessage())); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}
}
