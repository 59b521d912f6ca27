/*
 * Reads Auditable item states from the item table into Item objects and tags each one with its
 * current flag through an AuditableStateAdapter. The constructor builds the state, all-states and
 * currents queries ahead of time. The currents query joins AUDITABLE_CURRENTS and ends in an open
 * IN list, which is filled with raw item ids. Many-valued features are then loaded into the same
 * state-id map. The partial methods build a new query on each call from only the requested
 * features' columns and readers.
 */
package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.dataaccess.AuditableStateAdapter;
import com.ibm.team.repository.service.internal.dataaccess.AuditableStateAdapterFactory;
import com.ibm.team.repository.service.internal.dataaccess.QueryByBlocksFactory;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

/**
 * A Reader for auditable Item objects.
 */
public class AuditableReader extends HistoriedItemReader {

    static final String UNABLE_TO_CREATE_MSG  = Messages.getServerString("AuditableReader.unableToCreate"); //$NON-NLS-1$
    static final String PROCESSING_RSLT_SET_MSG = Messages.getServerString("AuditableReader.processingResultSet"); //$NON-NLS-1$
    static final String UNABLE_TO_FETCH_CURRENT_MSG = Messages.getServerString("AuditableReader.unableToFetch"); //$NON-NLS-1$

    /**
     * Alias for the item table in generateQueryForFetchingCurrents; QUERY_CHUNK refers to it as a
     * and to the currents table as b.
     */
    static final String TABLE_ALIAS = "A"; //$NON-NLS-1$
    /**
     * Joins currents on state_uuid; follows the item table and its alias in the FROM list. The
     * text ends with "in " so the item id parameters are appended as an IN list.
     */
    static final String QUERY_CHUNK = ", REPOSITORY.AUDITABLE_CURRENTS b where a.state_uuid = b.state_uuid and b.item_uuid in "; //$NON-NLS-1$

    /**
     * Built once in the constructor; it is null when the column list is null or empty.
     */
    protected final String selectSomeCurrents;

	public AuditableReader(
		ItemTableMap itemTableMap,
		List<ColumnMap> allColumnMaps,
		List featureReaders,
		Map singleValuedFeatureReaderMap,
		Map manyValuedFeatureReaderMap,
		ColumnMap itemIdColumnMap,
		ColumnMap stateIdColumn) {
		super(itemTableMap, allColumnMaps, featureReaders, singleValuedFeatureReaderMap, manyValuedFeatureReaderMap, itemIdColumnMap, stateIdColumn);
		
	    // selectStates and selectAllStates are inherited fields: the first query is keyed on the
	    // state id column, the second on the item id column with a null filter.
	    selectStates = generateQuery(itemTableMap, allColumnMaps, stateIdColumn);
	    selectSomeCurrents = generateQueryForFetchingCurrents(itemTableMap, allColumnMaps);
	    selectAllStates = generateQuery(itemTableMap, allColumnMaps, null, itemIdColumnMap);	
	}
	
	/**
	 * Runs the query with params placed between the two SQL parts and turns each row into a partly
	 * filled object using only the given feature readers. processResult then files that object in
	 * the maps. A SQLException becomes an internal exception naming the class, and the finally
	 * block closes the result set whether or not the loop failed.
	 */
	protected void executeQuery(Connection connection, String sqlBeforeParams, Object[] params, String sqlAfterParams, List featureReaders, Map fkToOwner, Map pkToSelf) throws InternalRepositoryException {
		ResultSet resultSet = null;
		try {
			resultSet = QueryByBlocksFactory.exec(connection, sqlBeforeParams, null, params, sqlAfterParams);
			while(resultSet.next()){
				Object value = transformResultSetToObjectPartial(resultSet, featureReaders);
				processResult(value, resultSet, fkToOwner, pkToSelf);
			}
		} catch(SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(NLS.bind(PROCESSING_RSLT_SET_MSG, clazz.getName()), e);
		} finally {
			closeResultSet(resultSet);
		}
	}
	
	public Item[] fetchAllStatesOfItemPartial(Connection conn, UUID itemId, List structuralFeatures) throws InternalRepositoryException {
		Map stateIdToItem = new HashMap();
		String rawItemId = itemId.getUuidValue();
		String[] params = new String[]{rawItemId};
		
		List<IFeatureReader> featureReadersToUse = new ArrayList<IFeatureReader>();
		List<ColumnMap> columnsToSelect = getColumnsAndFeatureReaders(structuralFeatures, featureReadersToUse);
		String selectAllStatesString = generateQuery(tableMap, columnsToSelect, null, itemIdColumn);
		
		// The item id is the only parameter, and rows are collected by state id into stateIdToItem
		// with no foreign-key map.
		executeQuery(conn, selectAllStatesString, params, "", featureReadersToUse, null, stateIdToItem); //$NON-NLS-1$
		
		// When the id has no stored state, the method returns null, not an empty array.
		if (stateIdToItem.size() == 0){
			return null;
		}
		
		List results = applyCacheToIntermediateResults(stateIdToItem);
		
		fetchManyValuedFeatures(conn,structuralFeatures,stateIdToItem);
		
		Item[] allStates = new Item[results.size()];
		allStates = (Item[]) results.toArray(allStates);
		return allStates;
	}

	/**
	 * Fetches the current state of the given item, or <code>null</code>
	 * if not exactly one current was found.
	 */
	public Item fetchCurrent(Connection conn, UUID itemId) throws InternalRepositoryException {
		UUID[] itemIds = new UUID[1];
		itemIds[0] = itemId;
		Item[] currents = fetchCurrentMultiple(conn, itemIds);
		// Returns null both when nothing matched and when several currents came back, so callers
		// cannot tell these two cases apart.
		if (currents == null || currents.length != 1) {
		    return null;
		}
		return currents[0];
	}
	
	/**
	 * Fetches the given features of the current state of the given item,
	 * or <code>null</code> if not exactly one current was found.
	 */
	public Item fetchCurrentPartial(Connection conn, UUID itemId, List structuralFeaturesToRetrieve) throws InternalRepositoryException {
		UUID[] itemIds = new UUID[1];
		itemIds[0] = itemId;
		Item[] currents = fetchCurrentMultiplePartial(conn, itemIds, structuralFeaturesToRetrieve);
		if (currents == null || currents.length != 1) {
			return null;
		}
		return currents[0];
	}

	public Item[] fetchCurrentMultiple(Connection conn, UUID[] itemIds) throws InternalRepositoryException {
		
		String itemIdValues[] = new String[itemIds.length];
		for (int i = 0; i < itemIds.length; i++) {
			itemIdValues[i] = itemIds[i].getUuidValue();
		}
		
		Map stateIdToItem = new HashMap();
		// The raw id strings fill the IN list that selectSomeCurrents leaves open, so one query
		// returns all matching currents. An id with no current adds no entry, so the array can be
		// shorter than itemIds. Its order follows the HashMap, not the input.
		super.executeQuery(conn, selectSomeCurrents, itemIdValues, "", null, stateIdToItem); //$NON-NLS-1$
		
		// fetch the many valued features in a single pass
		fetchManyValuedFeaturesUsingFeatureReaders(conn,manyValuedFeatureReaderMap.values(),stateIdToItem);
		
		Item[] multipleCurrents = new Item[stateIdToItem.size()];
		return (Item[]) stateIdToItem.values().toArray(multipleCurrents);
	}

	public Item[] fetchCurrentMultiplePartial(Connection conn, UUID[] itemIds, List structuralFeatures) throws InternalRepositoryException {

		Map stateIdToItem = new HashMap();
		
		String itemIdValues[] = new String[itemIds.length];
		for (int i = 0; i < itemIds.length; i++) {
			itemIdValues[i] = itemIds[i].getUuidValue();
		}
		
		List featureReaders = new ArrayList();
		List<ColumnMap> columnsToSelect = getColumnsAndFeatureReaders(structuralFeatures, featureReaders);
		// Unlike fetchCurrentMultiple, this query comes from generateQuery with
		// getCurrentFilter(). That filter is null in this class, so a subclass narrows the rows by
		// overriding that method.
		String selectSomeCurrentsString = generateQuery(tableMap, columnsToSelect, getCurrentFilter(), itemIdColumn);
		
		// super.executeQuery calls the inherited seven-argument version, not the override in this
		// class.
		super.executeQuery(conn, selectSomeCurrentsString, itemIdValues, "", featureReaders, null, stateIdToItem); //$NON-NLS-1$

		// ::FIXME::cache many valued fetches
		fetchManyValuedFeatures(conn,structuralFeatures,stateIdToItem);
		
		Item[] multipleCurrents = new Item[stateIdToItem.size()];
		return (Item[]) stateIdToItem.values().toArray(multipleCurrents);

	}

	protected void processResult(Object value, ResultSet rs, Map attachCurrentFlag, Map pkToSelf) throws InternalRepositoryException {
		super.processResult(value, rs, attachCurrentFlag, pkToSelf);
	}
	
	protected void processCurrentColumn(Object value, ResultSet rs, int currentFlagColumnNumber) throws InternalRepositoryException {
		Auditable item = (Auditable) value;
		int currentFlag;
		try {
			currentFlag = rs.getInt(currentFlagColumnNumber);
		} catch(SQLException e) {
			// A failed read of the flag column is wrapped with the class name.
			throw TeamRepositoryExceptionHelper.wrapInternalException(NLS.bind(UNABLE_TO_FETCH_CURRENT_MSG, clazz.getName()), e);
		}
		
		addAuditableStateAdapter(item, currentFlag);
	}
	
	/**
	 * Public and static, so an Auditable can be tagged without a reader instance. If the factory
	 * singleton cannot make an adapter for the EObject view, an InternalRepositoryException naming
	 * the EClass is thrown.
	 */
	public static void addAuditableStateAdapter(Auditable item, int currentFlag) throws InternalRepositoryException {
		EObject eObject = (EObject) item.getAdapter(EObject.class);
		AuditableStateAdapter auditableStateAdapter = (AuditableStateAdapter) AuditableStateAdapterFactory.INSTANCE.adapt(eObject, AuditableStateAdapter.class);
		if (auditableStateAdapter == null) {
            throw new InternalRepositoryException(NLS.bind(UNABLE_TO_CREATE_MSG, eObject.eClass().getName()));
		}
		auditableStateAdapter.setState(currentFlag);
	}
	
	/**
	 * Returns the filter used when fetching currents; <code>null</code> here.
	 */
	protected String getCurrentFilter() {
		return null;
	}

	protected String generateQueryForFetchingCurrents(
		TableMap tables,
		List<ColumnMap> columnsToSelect) {
		
		if (columnsToSelect == null || columnsToSelect.size() == 0) {
		    return null;
		}
		StringBuffer query = new StringBuffer(200);

		query.append("SELECT "); //$NON-NLS-1$
                boolean first = true;
		for (ColumnMap columnMap : columnsToSelect) {
				if (!first) {
				    query.append(", "); //$NON-NLS-1$
				} else {
				    first = false;
				}
				query.append(TABLE_ALIAS).append(".").append(columnMap.getDbName()); //$NON-NLS-1$
		}

		query.append(" FROM "); //$NON-NLS-1$
		query.append(tables.getQualifiedName()).append(" ").append(TABLE_ALIAS).append(" "); //$NON-NLS-1$

		// join with the AUDITABLE_CURRENTS table (alias b)
    	query.append(QUERY_CHUNK);
		// Example: columns X and Y on table T give "SELECT A.X, A.Y FROM T A ,
		// REPOSITORY.AUDITABLE_CURRENTS b where a.state_uuid = b.state_uuid and b.item_uuid in ",
		// which waits for the id list.
		return query.toString();
	}
}
