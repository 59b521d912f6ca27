/*
 * Reads the states of versionable items, either one state by state id or every state of one item
 * by item id. The constructor prepares a full-column query for each filter, passing a null
 * argument and then the state id or item id column. fetchAllStatesOfItemPartial builds its own
 * query from the requested columns only, runs it into a map, passes the rows through
 * applyCacheToIntermediateResults and then loads the requested many-valued features. Every fetch
 * of a current item throws UnsupportedOperationException with the auditable message.
 */
package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VersionableReader extends HistoriedItemReader {
	
	static final String FETCH_FOR_AUDITABLE_MSG = Messages.getServerString("VersionableReader.invokeOnAuditable"); //$NLS-1$
	
	public VersionableReader(
			ItemTableMap itemTableMap,
			List<ColumnMap> allSingleValueColumnMaps,
			List featureReaders,
			Map singleValuedFeatureReaderMap,
			Map manyValuedFeatureReaderMap,
			ColumnMap itemIdColumnMap,
			ColumnMap stateIdColumnMap) {
		super(itemTableMap, allSingleValueColumnMaps, featureReaders,
				singleValuedFeatureReaderMap, manyValuedFeatureReaderMap, itemIdColumnMap, stateIdColumnMap);
		
		 this.selectStates = generateQuery(itemTableMap,
	    		 allSingleValueColumnMaps,
				null, stateIdColumnMap); 
		 this.selectAllStates = generateQuery(itemTableMap,
	    		 allSingleValueColumnMaps,
				null, itemIdColumnMap); 
	}
	
	protected Map addFkToOwner() {
		return null;
	}

	@Override
	public Item[] fetchAllStatesOfItemPartial(Connection conn, UUID itemId, List structuralFeatures) throws InternalRepositoryException {
		
		Map stateIdToItem = new HashMap();
		
		String rawItemId = itemId.getUuidValue();
		// The item id string is the only query parameter.
		String[] params = {rawItemId};
		List featureReadersToUse = new ArrayList();		
		// The empty list is filled with the feature readers for the requested features, while the
		// returned columns drive the query.
		List<ColumnMap> columnMapsToSelect = getColumnsAndFeatureReaders(structuralFeatures, featureReadersToUse);
		String selectAllStatesString = generateQuery(tableMap, columnMapsToSelect, null, itemIdColumn);
		
		executeQuery(conn, selectAllStatesString, params,
				"", featureReadersToUse, null, stateIdToItem); //$NLS-1$
		// An item with no states yields null rather than an empty array.
		if (stateIdToItem.size() == 0) {
			return null;
		}
		List results = applyCacheToIntermediateResults(stateIdToItem);
	
		fetchManyValuedFeatures(conn, structuralFeatures, stateIdToItem);
		// The returned array is built from the list produced by applyCacheToIntermediateResults,
		// not from the map, so its length is the size of that list.
		Item[] allStates = new Item[results.size()];
		allStates = (Item[]) results.toArray(allStates);
		return allStates;
	}

	@Override
	public Item fetchCurrent(Connection conn, UUID itemId)
			throws InternalRepositoryException {
		throw new UnsupportedOperationException(FETCH_FOR_AUDITABLE_MSG);
	}

	@Override
	public Item fetchCurrentPartial(Connection conn, UUID itemId,
			List structuralFeaturesToRetrieve) throws InternalRepositoryException {
		throw new UnsupportedOperationException(FETCH_FOR_AUDITABLE_MSG);
	}

	@Override
	public Item[] fetchCurrentMultiple(Connection conn, UUID[] itemIds) throws InternalRepositoryException {
		throw new UnsupportedOperationException(FETCH_FOR_AUDITABLE_MSG);
	}
	
	@Override
	public Item[] fetchCurrentMultiplePartial(Connection conn, UUID[] itemIds,
			List structuralFeatures) throws InternalRepositoryException {
		throw new UnsupportedOperationException(FETCH_FOR_AUDITABLE_MSG);
	}

}
