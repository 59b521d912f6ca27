/*
 * Renames every ValidityContext item whose name is the empty string to DEFAULT_CONTEXT, then
 * records a timestamp marker so the work is not repeated. runValidityContextNamesRepair queries
 * for the matching items and saves a renamed working copy of each through the item service before
 * writing the marker. hasRepairBeenDone reads that marker. Both use the marker methods inherited
 * from Repairer.
 */
package com.ibm.team.repository.service.internal.repair;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.internal.validitymodel.ValidityContext;
import com.ibm.team.repository.service.internal.validitymodel.query.BaseValidityContextQueryModel;

import java.sql.Timestamp;

public class Defect377049Repairer extends Repairer {

	private static final String DEFAULT_CONTEXT_NAME = "DEFAULT_CONTEXT";

	private static final String REPAIR_DONE_MARKER = "com.ibm.team.repository.defect377049.repairDone";

	private static JazzLog log = JazzLog.getLog(Defect377049Repairer.class);

	private final IServerQueryService queryService;

	private final IRepositoryItemService itemService;

	public Defect377049Repairer(IServerQueryService queryService,
			IRepositoryItemService itemService,
			IInternalTransactionService transactionService,
			IPersistentMappingService persistentMappingService) {
		super(transactionService, persistentMappingService);
		this.queryService = queryService;
		this.itemService = itemService;
	}

	/**
	 * The repair counts as done exactly when some timestamp is stored under REPAIR_DONE_MARKER.
	 * The stored value itself is never checked.
	 */
	public boolean hasRepairBeenDone() throws TeamRepositoryException {
		Timestamp ts = getTimestampMarker(REPAIR_DONE_MARKER);
		if (ts != null) {
			return true;
		} else {
			return false;
		}
	}

	public void runValidityContextNamesRepair() throws TeamRepositoryException {
		// Checked again here, so a caller that skips hasRepairBeenDone still cannot run the repair
		// twice.
		if (hasRepairBeenDone()) {
			return;
		}

		BaseValidityContextQueryModel.ValidityContextQueryModel model = BaseValidityContextQueryModel.ValidityContextQueryModel.ROOT;
		IPredicate predicate = model.name()._eq("");
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		query.filter(predicate);
		IItemQueryResult queryResult = queryService.queryItems(query,
				IServerQueryService.EMPTY_PARAMETERS);
		IItemHandle[] itemHandles = (IItemHandle[]) queryResult
				.toHandleArray();

		IItem[] items = itemService.fetchItems(itemHandles, null);
		// With nothing to rename, the method returns before writing the marker, so every later
		// call runs the query again.
		if (items.length <= 0) {
			return;
		}

		log.infoMsg(
				NLS_FOUND_INVALID_VALIDITY_ITEMS,
				new Object[] { items.length });

		// Each item is saved on its own. If a save or the name check fails, items already saved
		// keep the new name and the marker stays unset. A later run then finds only the items that
		// still have an empty name.
		for (int i = 0; i < items.length; i++) {
			ValidityContext item = (ValidityContext) items[i]
					.getWorkingCopy();
			// A fetched item whose name is not empty aborts the whole run with
			// InvalidEmptyStringNameItemException.
			if (item.getName().equals(""))
				item.setName(DEFAULT_CONTEXT_NAME);
			else
				throw new InvalidEmptyStringNameItemException();
			itemService.saveItem(item);
		}

		// Reached only after every matched item has been saved.
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		setTimestampMarker(REPAIR_DONE_MARKER, ts);
	}

	private static final String NLS_FOUND_INVALID_VALIDITY_ITEMS = "Defect377049Repairer.FoundInvalidValidityContextNames";

}
