package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A simple item reader.
 */
public class SimpleItemReader extends ItemReader {

	/**
	 * Message used while reporting an error that occurs when a current
	 * simple item is updated while trying to resolve it. 
	 */
	static final String ITEMS_UPDATED_MSG = Messages.getServerString("SimpleItemReader.itemsUpdated"); //$NON-NLS-1$
	
	/**
	 * SQL query for retrieving multiple current states of an item
	 * from the database
	 */
	protected final String selectSomeCurrents;
	
	/**
	 * The current-item query is built once here from all mapped columns. The state queries stay
	 * null because simple items are read by item id, which is why every state-based fetch method
	 * below throws.
	 */
	public SimpleItemReader(ItemTableMap itemTableMap,
							List<ColumnMap> columnMaps, List featureReaders,
							Map singleValuedFeatureReaderMap,
							Map manyValuedFeatureReaderMap, ColumnMap itemIdColumnMap) {
		super(itemTableMap, columnMaps, featureReaders, singleValuedFeatureReaderMap, manyValuedFeatureReaderMap, itemIdColumnMap);
		this.selectSomeCurrents = generateQuery(itemTableMap, columnMaps, itemIdColumnMap);
		this.selectStates = null; // we don't use the states for simple items
		this.selectAllStates = null; // we don't use the states for simple items
	}
	
	@Override
	protected ColumnMap getItemStateQueryColumnFilter() {
		// Simple items are keyed by item id, so the item id column is the filter column in place
		// of a state id.
		return itemIdColumn;
	}

	@Override
	protected void processResult(Object currentResultItem, ResultSet resultSet,
			Map fkToOwner, Map pkToSelf)
			throws InternalRepositoryException {
		Item item = (Item)currentResultItem;
		// Results are keyed by the item id's UUID string, so a second row with the same item id
		// replaces the first. The maps named stateIdToItem below therefore hold item ids, not
		// state ids.
		String key = item.getItemId().getUuidValue();
		pkToSelf.put(key, item);
	}

	@Override
	protected Map postProcessResult(Connection connection, Map pkToSelf) throws InternalRepositoryException {
		return postProcessResult(connection, null, pkToSelf);
	}

	/**
	 * Many-valued features are read in separate queries, so the items are rechecked only when such
	 * a feature is requested. A null feature list means all features of the class. If any item's
	 * state changed since it was read, the whole read fails.
	 */
	@Override
	protected Map postProcessResult(Connection connection, List structuralFeatures, Map pkToSelf) throws InternalRepositoryException {
		// if we don't have many valued features then we're done
		if (!containsManyValuedFeatures(structuralFeatures)) {
			return pkToSelf;
		}
		// validate that the items haven't changed while we were retrieving them
		List simpleItemIdsToValidate = new ArrayList();
		Iterator it = pkToSelf.keySet().iterator();
		while (it.hasNext()) {
			String itemId = (String)it.next();
			simpleItemIdsToValidate.add(itemId);
		}
		// With no items read there is nothing to check, so the extra query is skipped.
		if (simpleItemIdsToValidate.size() == 0) {
			return pkToSelf;
		}
		if (!validateItems(connection, simpleItemIdsToValidate, pkToSelf)) {
			throw new InternalRepositoryException(NLS.bind(ITEMS_UPDATED_MSG, clazz.getName()));
		}
		return pkToSelf;
	}
	
	/**
	 * Returns true if at least one requested feature has a many-valued reader; a null list is
	 * checked against every structural feature of the class.
	 */
	private boolean containsManyValuedFeatures(List structuralFeatures) {
		if (structuralFeatures == null) {
			structuralFeatures = clazz.getEAllStructuralFeatures();
		}
		for (int i = 0; i < structuralFeatures.size(); i++) {
			Object sf = structuralFeatures.get(i);
			if (manyValuedFeatureReaderMap.containsKey(sf)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Re-reads only the item id and state id of each item. Returns true only when every re-read
	 * item keeps the state id already loaded; a null result counts as changed.
	 */
	private boolean validateItems(Connection connection,
			List simpleItemIdsToValidate, Map pkToSelf) throws InternalRepositoryException {
		List features = new ArrayList();
		features.add(RepositoryPackage.eINSTANCE.getItemHandle_ItemId());
		features.add(RepositoryPackage.eINSTANCE.getItemHandle_StateId());
		Item[] newSimpleItems = fetchMultipleItemStatesPartial(connection, features, simpleItemIdsToValidate);
		if (newSimpleItems != null) {
			List simpleItemsToValidate = new ArrayList();
			for (int i = 0; i < newSimpleItems.length; i++) {
				SimpleItem newSimpleItem = (SimpleItem)newSimpleItems[i];
				SimpleItem originalSimpleItem = (SimpleItem)pkToSelf.get(newSimpleItem.getItemId().getUuidValue());
				if (!isSimpleItemCurrent(originalSimpleItem, newSimpleItem)) {
					simpleItemsToValidate.add(newSimpleItem.getItemId().getUuidValue());
				}
			}
			if (simpleItemsToValidate.size() == 0) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * A null on either side counts as not current; otherwise the state id strings must be equal.
	 */
	private boolean isSimpleItemCurrent(SimpleItem originalSimpleItem, SimpleItem newSimpleItem) {
		if (originalSimpleItem != null &&
			newSimpleItem != null &&
			originalSimpleItem.getStateId().getUuidValue().equals(newSimpleItem.getStateId().getUuidValue()))
		{
			return true;
		}
		return false;
	}

	protected Map addFkToOwner() {
		return null;
	}
	
	public Item[] fetchAllStatesOfItemPartial(Connection conn, UUID itemId, List structuralFeatures) throws InternalRepositoryException
	{
		// There is no such thing as partial loading of an item as a whole - only from the state
		throw new UnsupportedOperationException();
	}
	
	public Item[] fetchAllStatesOfItem(Connection conn, UUID itemId) throws InternalRepositoryException
	{
		// this method doesn't make sense for a simple item
		throw new UnsupportedOperationException();
	}
	
	public Item fetchItemState(Connection conn, UUID stateId) throws InternalRepositoryException
	{
		// this method doesn't make sense for a simple item
		throw new UnsupportedOperationException();
	}
	
	public Item fetchItemStatePartial(Connection conn, List structuralFeatures, UUID stateId) throws InternalRepositoryException {		
		// this method doesn't make sense for a simple item
		throw new UnsupportedOperationException();
	}
	
	public Item[] fetchMultipleItemStates(Connection conn, List stateIdValues) throws InternalRepositoryException {
		// this method doesn't make sense for a simple item
		throw new UnsupportedOperationException();
	}

	public Item[] fetchMultipleItemStates(Connection conn, UUID[] stateIds) throws InternalRepositoryException {
		// this method doesn't make sense for a simple item
		throw new UnsupportedOperationException();
	}

	public Item[] fetchMultipleItemStatesPartial(Connection conn, List structuralFeatures, List stateIdValues) throws InternalRepositoryException {
		// this method doesn't make sense for a simple item
		throw new UnsupportedOperationException();
	}

	public Item[] fetchMultipleItemStatesPartial(Connection conn, List structuralFeatures, UUID[] stateIds) throws InternalRepositoryException {
		// this method doesn't make sense for a simple item
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns null when the item id matches no row.
	 */
	public Item fetchCurrent(Connection conn, UUID itemId) throws InternalRepositoryException
	{
		// We require that the item reader be able to return a current state for a valid
		// ItemId. However this method really does not make sense for a simple item because 
		// it does not have a state and hence a concept of a current state. Instead, we 
		// pretend we are returning the current state and look the item up by its id.
		UUID[] itemIds = new UUID[1];
		itemIds[0] = itemId;
		Item[] currents = fetchCurrentMultiple(conn, itemIds);
		if (currents != null && currents.length == 1) {
			return currents[0];
		} else {
			return null;	
		}
	}
	
	public Item fetchCurrentPartial(Connection conn, UUID itemId, List structuralFeaturesToRetrieve) throws InternalRepositoryException {
		UUID[] itemIds = new UUID[1];
		itemIds[0] = itemId;
		Item[] currents = fetchCurrentMultiplePartial(conn, itemIds, structuralFeaturesToRetrieve);
		if (currents != null && currents.length == 1) {
			return currents[0];
		} else {
			return null;	
		}
	}
	
	/**
	 * The result follows HashMap order, not the order of itemIds, and ids with no row are left
	 * out, so the array can be shorter than the input. A null entry in itemIds throws
	 * NullPointerException.
	 */
	public Item[] fetchCurrentMultiple(Connection conn, UUID[] itemIds) throws InternalRepositoryException {

		String[] itemIdValues = new String[itemIds.length];
		for (int i = 0; i < itemIds.length; i++) {
			itemIdValues[i] = itemIds[i].getUuidValue();
		}
		
		Map stateIdToItem = new HashMap();
		super.executeQuery(conn, selectSomeCurrents, itemIdValues, "", null, stateIdToItem); //$NON-NLS-1$
		
		applyCacheToIntermediateResults(stateIdToItem);
		
		// A full fetch returns every feature, so all many-valued readers run.
		fetchManyValuedFeaturesUsingFeatureReaders(conn, manyValuedFeatureReaderMap.values(), stateIdToItem);
			
		// The array is sized to the map, so toArray fills it in place rather than allocating a new
		// one.
		Item[] multipleCurrents = new Item[stateIdToItem.size()];
		return  (Item[])stateIdToItem.values().toArray(multipleCurrents);
	}
	
	/**
	 * Builds the query on each call from only the requested columns; the local selectSomeCurrents
	 * hides the field. Only the requested many-valued features are fetched. Result order and size
	 * follow the same rules as fetchCurrentMultiple.
	 */
	public Item[] fetchCurrentMultiplePartial(Connection conn, UUID[] itemIds, List structuralFeatures) throws InternalRepositoryException {
		
		Map stateIdToItem = new HashMap(); 

		String[] itemIdValues = new String[itemIds.length];
		for (int i = 0; i < itemIds.length; i++) {
			itemIdValues[i] = itemIds[i].getUuidValue();
		}
		List featureReaders = new ArrayList();
		List columnsToSelect = getColumnsAndFeatureReaders(structuralFeatures, featureReaders);
		String selectSomeCurrents = generateQuery(tableMap, columnsToSelect, itemIdColumn);
		
		super.executeQuery(conn, selectSomeCurrents, itemIdValues, "", featureReaders, null, stateIdToItem); //$NON-NLS-1$
		
		fetchManyValuedFeatures(conn, structuralFeatures, stateIdToItem);
			
		Item[] multipleCurrents = new Item[stateIdToItem.size()];
		return  (Item[])stateIdToItem.values().toArray(multipleCurrents);	
	}

}
