package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

/**
 * A reader of items that keep their states (auditables and versionables): a row is a state,
 * the results are keyed by state id, and the state queries filter on the state id column.
 */
public abstract class HistoriedItemReader extends ItemReader {

	protected final ColumnMap stateIdColumn;

	public HistoriedItemReader(ItemTableMap itemTableMap, List<ColumnMap> allColumnMaps, List featureReaders,
			Map singleValuedFeatureReaderMap, Map manyValuedFeatureReaderMap, ColumnMap itemIdColumnMap,
			ColumnMap stateIdColumnMap) {
		super(itemTableMap, allColumnMaps, featureReaders, singleValuedFeatureReaderMap, manyValuedFeatureReaderMap, itemIdColumnMap);
		this.stateIdColumn = stateIdColumnMap;
	}

	protected ColumnMap getItemStateQueryColumnFilter() {
		return stateIdColumn;
	}

	/**
	 * Keeps the state read under its state id (the key the rows of its many-valued features
	 * refer to).
	 */
	protected void processResult(Object value, ResultSet rs, Map fkToOwner, Map pkToSelf) throws InternalRepositoryException {
		Item item = (Item) value;
		pkToSelf.put(item.getStateId().getUuidValue(), item);
	}
}
