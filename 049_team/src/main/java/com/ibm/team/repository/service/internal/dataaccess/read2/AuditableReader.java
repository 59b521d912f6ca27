/*
 * Reads auditable item states from the database, either every state of one item or the current
 * states of several items. Queries are built from column maps: the constructor prepares
 * full-column statements, while the partial methods build a statement on each call from the
 * requested structural features and their feature readers. Each fetch fills a state-id-to-item map
 * from the result set, then loads many-valued features for all collected states in one extra pass
 * before turning the map into an array. processCurrentColumn reads a state's current flag, and
 * addAuditableStateAdapter stores it on an AuditableStateAdapter, failing when no adapter is
 * obtained.
 */
package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.util.NLS;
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
 * Reader for auditable items and their states, tracking the current flag
 * of each state.
 * 
 */
public class AuditableReader extends HistoriedItemReader {
    
    static final String PROCESSING_RESULT_SET_MSG= Messages.getServerString("AuditableReader.processingResultSet"); //$NON-NLS-1$
    static final String UNABLE_TO_FETCH_CURRENT_MSG= Messages.getServerString("AuditableReader.unableToFetch"); //$NON-NLS-1$
    static final String UNABLE_TO_CREATE_MSG= Messages.getServerString("AuditableReader.unableToCreate"); //$NON-NLS-1$
    /**
     * Alias for the item table in the currents query; generateQueryForFetchingCurrents prefixes
     * each selected column with it.
     */
    static final String A= "A"; //$NON-NLS-1$
    /**
     * Tail appended after the FROM clause; it ends with an open IN, so the item id values follow
     * it.
     */
    static final String QUERY_CHUNK= " REPOSITORY.AUDITABLE_CURRENTS b where a.state_uuid = b.state_uuid and b.item_uuid in "; //$NON-NLS-1$

    /**
     * Built once in the constructor from all column maps; it is null when there are no columns,
     * and fetchCurrentMultiple uses it.
     */
    protected final String selectSomeCurrents;
    
    /**
     * Constructor
     * 
     * @param itemTableMap
     * @param allColumnMaps
     * @param featureReaders
     * @param singleValuedFeatureReaders
     * @param manyValuedFeatureReaders
     * @param itemIdColumnMap
     * @param stateIdColumn
     */
    public AuditableReader(final ItemTableMap itemTableMap, final List<ColumnMap> allColumnMaps, final List featureReaders,
            final Map singleValuedFeatureReaders, final Map manyValuedFeatureReaders, 
            final ColumnMap itemIdColumnMap, final ColumnMap stateIdColumn) {
        super(itemTableMap, allColumnMaps, featureReaders, singleValuedFeatureReaders, manyValuedFeatureReaders, itemIdColumnMap, stateIdColumn);
        // Three statements are prepared: selectStates from the state id column, selectSomeCurrents
        // for current states, and selectAllStates with a null filter and the item id column.
        this.selectStates= generateQuery(itemTableMap, allColumnMaps, stateIdColumn);
        selectSomeCurrents= generateQueryForFetchingCurrents(itemTableMap, allColumnMaps);
        selectAllStates= generateQuery(itemTableMap, allColumnMaps, null, itemIdColumnMap);
    }
    
    /**
     * Each row is first turned into a partial object with the given feature readers, then passed
     * to processResult with the two maps. SQL errors become InternalRepositoryException naming the
     * item class, and the finally block closes the result set in every case.
     */
    protected void executeQuery(final Connection connection, final String sqlBeforeParams, final Object[] params, final String sqlAfterParams, final List featureReaders, Map fkToOwner, final Map pkToSelf) throws InternalRepositoryException {
        
        ResultSet resultSet= null;
        try {
            resultSet= QueryByBlocksFactory.exec(connection, sqlBeforeParams, null, params, sqlAfterParams);
                
            while (resultSet.next()) {
                Object value= transformResultSetToObjectPartial(resultSet, featureReaders);
                processResult(value, resultSet, fkToOwner, pkToSelf);
            }
        } catch (SQLException e) {
            throw new InternalRepositoryException(NLS.bind(PROCESSING_RESULT_SET_MSG, new Object[] { clazz.getName() }), e);
        } finally {
            closeResultSet(resultSet);
        }
    }
    
    /**
     * Returns every state of one item with only the requested features, or null when no state rows
     * exist. The array is built from what applyCacheToIntermediateResults returns rather than from
     * the map.
     */
    public Item[] fetchAllStatesOfItemPartial(Connection conn, UUID itemId, List structuralFeatures) throws InternalRepositoryException {
        Map stateIdToItem= new HashMap();
        
        final String rawItemId= itemId.getUuidValue();
        final String[] params= new String[] { rawItemId };        
        
        final List<IFeatureReader> featureReadersToUse= new ArrayList<IFeatureReader>();
        List<ColumnMap> columnsToSelect= getColumnsAndFeatureReaders(structuralFeatures, featureReadersToUse);
        // Rebuilt on each call because the column list depends on the requested features; this
        // local shadows the selectAllStates field.
        final String selectAllStates= generateQuery(tableMap, columnsToSelect, null, itemIdColumn);
        executeQuery(conn, selectAllStates, params, "", featureReadersToUse, null, stateIdToItem); //$NON-NLS-1$
        
        if (stateIdToItem.size() == 0) {
            // no states found
            return null;
        }
        // apply the cache to minimize duplicate objects
        final List results= applyCacheToIntermediateResults(stateIdToItem);
        
        // and now read the many-valued features for all the item states in one fell swoop

        fetchManyValuedFeatures(conn, structuralFeatures, stateIdToItem);

        Item[] allStates= new Item[results.size()];
        allStates= (Item[])results.toArray(allStates);
        return allStates;
    }
    
    /**
     * Returns null unless exactly one current state came back, so both a missing item and several
     * matches give null.
     */
    public Item fetchCurrent(Connection conn, UUID itemId) throws InternalRepositoryException {
        UUID[] itemIds= new UUID[1];
        itemIds[0]= itemId;
        final Item[] currents= fetchCurrentMultiple(conn, itemIds);
        if (currents != null && currents.length == 1) {
            return currents[0];
        } else {
            return null;
        }
    }
    
    public Item fetchCurrentPartial(Connection conn, UUID itemId, List structuralFeaturesToRetrieve) throws InternalRepositoryException {
        
        UUID[] itemIds= new UUID[1];
        itemIds[0]= itemId;
        
        final Item[] currents= fetchCurrentMultiplePartial(conn, itemIds, structuralFeaturesToRetrieve);
        if (currents != null && currents.length == 1) {
            return currents[0];
        } else {
            return null;
        }
    }
    
    /**
     * One entry per state found, in HashMap iteration order, so the result can be shorter than
     * itemIds and need not follow their order. A null element in itemIds fails at getUuidValue.
     */
    public Item[] fetchCurrentMultiple(Connection conn, UUID[] itemIds) throws InternalRepositoryException {
        
        Map stateIdToItem= new HashMap();
                
        String[] itemIdValues= new String[itemIds.length];
        
        for (int i = 0; i < itemIds.length; i++) {
            itemIdValues[i]= itemIds[i].getUuidValue();
        }

        // Uses the prebuilt all-column selectSomeCurrents, so all many-valued feature readers are
        // loaded afterwards to match.
        super.executeQuery(conn, selectSomeCurrents, itemIdValues, "", null, stateIdToItem); //$NON-NLS-1$  
        // apply the cache to minimize duplicate objects
        applyCacheToIntermediateResults(stateIdToItem);
        
        fetchManyValuedFeaturesUsingFeatureReaders(conn, manyValuedFeatureReaderMap.values(), stateIdToItem);

        Item[] multipleCurrents= new Item[stateIdToItem.size()];
        multipleCurrents= (Item[])stateIdToItem.values().toArray(multipleCurrents);
        return multipleCurrents;
    }
    
    /**
     * @param itemIds
     * @return an Item array containing all the requested partial items
     */
    public Item[] fetchCurrentMultiplePartial(Connection conn, UUID[] itemIds, List structuralFeatures) throws InternalRepositoryException {
        
        Map stateIdToItem= new HashMap();
        
        String[] itemIdValues= new String[itemIds.length];
        
        for (int i = 0; i < itemIds.length; i++) {
            itemIdValues[i]= itemIds[i].getUuidValue();
        }

        List featureReaders= new ArrayList();
        List columnsToSelect= getColumnsAndFeatureReaders(structuralFeatures, featureReaders);
        String selectSomeCurrents= null;
        // getCurrentFilter returns null in this class and is passed to generateQuery with the item
        // id column, so overriding it changes this select.
        String currentFilter= getCurrentFilter();
        selectSomeCurrents= generateQuery(tableMap, columnsToSelect, currentFilter, itemIdColumn);
        
        // Calls super.executeQuery explicitly, so this class's override is bypassed. Unlike
        // fetchCurrentMultiple, the map values are returned without passing through
        // applyCacheToIntermediateResults.
        super.executeQuery(conn, selectSomeCurrents, itemIdValues, "", featureReaders, null, stateIdToItem); //$NON-NLS-1$  
        
        // and now read the many-valued features for all the item states in one fell swoop
        fetchManyValuedFeatures(conn, structuralFeatures, stateIdToItem);
        
        Item[] multipleCurrents= new Item[stateIdToItem.size()];
        multipleCurrents= (Item[])stateIdToItem.values().toArray(multipleCurrents);
        return multipleCurrents;
    }

    protected void processResult(Object value, ResultSet rs, Map attachCurrentFlag, Map pkToSelf) throws InternalRepositoryException {
        super.processResult(value, rs, attachCurrentFlag, pkToSelf);
    }
    
    /**
     * Reads the flag as an int from the given column; a SQL failure becomes
     * InternalRepositoryException naming the item class.
     */
    protected void processCurrentColumn(final Object value, final ResultSet rs, final int currentFlagColumnNumber) throws InternalRepositoryException {
        Auditable item= (Auditable)value;
        int currentFlag;
        try {
            currentFlag= rs.getInt(currentFlagColumnNumber);
        } catch (SQLException e) {
            throw new InternalRepositoryException(NLS.bind(UNABLE_TO_FETCH_CURRENT_MSG, new Object[] { clazz.getName() }), e);
        }
        addAuditableStateAdapter(item, currentFlag);
    }
    
    /**
     * addAuditableStateAdapter
     * @param item 
     * @param currentFlag
     * @throws InternalRepositoryException
     */
    public static void addAuditableStateAdapter(final Auditable item, final int currentFlag) throws InternalRepositoryException {
        // The flag is stored on an adapter of the item's EObject view. A null adapter from the
        // factory becomes InternalRepositoryException naming the EClass.
        EObject eObject= (EObject)item.getAdapter(EObject.class);
        AuditableStateAdapter auditableStateAdapter= (AuditableStateAdapter)AuditableStateAdapterFactory.INSTANCE.adapt(eObject, AuditableStateAdapter.class);
        if (auditableStateAdapter == null) {
            throw new InternalRepositoryException(NLS.bind(UNABLE_TO_CREATE_MSG, new Object[] { eObject.eClass().getName() }));
        }
        auditableStateAdapter.setState(Integer.valueOf(currentFlag));
    }
    
    /**
     * Returns null, so fetchCurrentMultiplePartial passes a null filter to generateQuery unless a
     * subclass overrides this.
     */
    protected String getCurrentFilter() {
        return null;
    }
    /**
     * @param tableMap
     * @param columnsToSelect
     * @return the minimal SQL select statement for retrieving some items.
     */
    protected String generateQueryForFetchingCurrents(final TableMap tableMap, final List<ColumnMap> columnsToSelect) {
        // A null or empty column list gives null instead of a statement.
        if (columnsToSelect == null || columnsToSelect.size() == 0) {
            return null;
        }
        StringBuffer query= new StringBuffer(200);
        query.append("SELECT "); //$NON-NLS-1$
        boolean first= true;
        // Example: columns X and Y give "SELECT A.X, A.Y FROM <qualified table> A " followed by
        // QUERY_CHUNK.
        for (final ColumnMap columnMap : columnsToSelect) {
            if (!first) {
                query.append(", "); //$NON-NLS-1$
            } else {
                first= false;
            }
            query.append(A).append(".").append(columnMap.getDbName()); //$NON-NLS-1$
        }
        query.append(" FROM "); //$NON-NLS-1$
        query.append(tableMap.getQualifiedName()).append(" ").append(A).append(" "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        query.append(QUERY_CHUNK);
        return query.toString();
    }
}
