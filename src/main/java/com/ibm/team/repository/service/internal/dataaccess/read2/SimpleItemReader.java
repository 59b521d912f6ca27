/*
 * Reads only the current state of items, keying each result by its item id string rather than by a
 * state id. fetchCurrent and fetchCurrentPartial wrap one id in an array and delegate to the
 * matching multiple variant. Those variants run a select through the inherited executeQuery,
 * collect items into a map and then load many-valued features for the collected items. Every
 * state-based fetch throws UnsupportedOperationException, and the state queries are left null.
 * postProcessResult can re-check that items are still current when many-valued features were
 * requested.
 */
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

public class SimpleItemReader extends ItemReader {

    static final String ITEMS_UPDATED_MSG = Messages.getServerString("SimpleItemReader.itemsUpdated"); //$NLS-1$

    protected final String selectSomeCurrents;

	public SimpleItemReader(ItemTableMap itemTableMap,
			List<ColumnMap> columnMaps, List featureReaders,
			Map singleValuedFeatureReaderMap,
			Map manyValuedFeatureReaderMap, ColumnMap itemIdColumnMap) {
		super(itemTableMap, columnMaps, featureReaders,
				singleValuedFeatureReaderMap, manyValuedFeatureReaderMap, itemIdColumnMap);
        // Built once from every column map; the partial fetch instead builds a fresh query per
        // call from only the requested columns.
        selectSomeCurrents = generateQuery(itemTableMap, columnMaps, itemIdColumnMap);
        this.selectStates = null; // unsupported
        this.selectAllStates = null; // unsupported
	}
    /**
     * Queries filter on the item id column because this reader is built without a state id column.
     */
    protected ColumnMap getItemStateQueryColumnFilter() {
    	return itemIdColumn;
    }

	/**
	 * Only the item id is used as the key, so two rows for the same item id overwrite each other
	 * and the map keeps the last one; the attach flag map is ignored.
	 */
	protected void processResult(Object value, ResultSet rs, Map attachCurrentFlag, Map pkToSelf) 
			throws InternalRepositoryException{
		Item item = (Item)value;
		String key = item.getItemId().getUuidValue();
		pkToSelf.put(key, item);
	}

    /**
     * A null feature list makes containsManyValuedFeatures check every structural feature of the
     * class.
     */
    protected Map postProcessResult(Connection connection, Map stateIdToItem) 
            throws InternalRepositoryException {
        return postProcessResult(connection, null, stateIdToItem);
    }

    protected Map postProcessResult(Connection connection, List featureList, Map itemIdToItem)
		throws InternalRepositoryException {

        // Validation is only needed when some requested feature has a many-valued reader;
        // otherwise the map is returned as is.
        if (!containsManyValuedFeatures(featureList)) {
            return itemIdToItem;
        }

        // Copies the map's keys, which are item id strings, into the list of ids to validate.
        List simpleItemIdsToValidate = new ArrayList();
        Iterator it = itemIdToItem.keySet().iterator();
        while (it.hasNext()) {
            String itemId = (String)it.next();
            simpleItemIdsToValidate.add(itemId);
        }
        
        // An empty result has nothing to validate.
        if (simpleItemIdsToValidate.size() == 0) {
            return itemIdToItem;
        }

        // A failed check throws, naming the class, instead of returning items whose states may be
        // mixed.
        if (!validateItems(connection, simpleItemIdsToValidate, itemIdToItem)) {
            throw new InternalRepositoryException(
                    NLS.bind(ITEMS_UPDATED_MSG, clazz.getName()));
        }
        
        return itemIdToItem;
    }

    /**
     * Stops at the first requested feature that has a many-valued reader; an empty list returns
     * false.
     */
    private boolean containsManyValuedFeatures(List featureList) {
        if (featureList == null) {
            featureList = clazz.getEAllStructuralFeatures();
        }
        // check whether any of the requested structural features is mapped to a 
        // many valued feature reader
        for (int i = 0; i < featureList.size(); i++) {
        	Object structuralFeature = featureList.get(i);
			if (manyValuedFeatureReaderMap.containsKey(structuralFeature)) {
                return true;
            }
        }
        return false;
    }

    private boolean validateItems(Connection connection,
                                  List simpleItemIdsToValidate, 
                                  Map itemIdToItem)
        throws  InternalRepositoryException 
    {

        // re-reads the item and state ids; fails if any item is no longer current
       
       List features = new ArrayList(); 
       // Only the item id and state id are requested, which is enough to compare states.
       features.add(RepositoryPackage.eINSTANCE.getItemHandle_ItemId());
       features.add(RepositoryPackage.eINSTANCE.getItemHandle_StateId());
       
       // A null result counts as a failed check.
       Item[] newSimpleItems = fetchMultipleItemStatesPartial(connection, features, simpleItemIdsToValidate);
       if (newSimpleItems != null) {
           List simpleItemsToValidate = new ArrayList();
           for (int i=0; i<newSimpleItems.length; i++) {
               // check stateids of itemidtoItem to see if they are match (i.e. still current)
               SimpleItem newSimpleItem = (SimpleItem)newSimpleItems[i];
               // The original item is looked up by the new item's id string, matching how
               // processResult keyed the map.
               SimpleItem originalSimpleItem = (SimpleItem)itemIdToItem.get(newSimpleItem.getItemId().getUuidValue());
               // Any item whose state id differs, or that has no original, makes the check fail.
               // For example, if items A and B were read but A now has a different state id, A is
               // collected and false is returned.
               if (!isSimpleItemCurrent(originalSimpleItem, newSimpleItem)) {
                   simpleItemsToValidate.add(newSimpleItem.getItemId().getUuidValue());
               }
           }
           if (simpleItemsToValidate.size() == 0) {
               return true;
           } else {
               return false;
           }
       } else {
           return false;
       }
    }
    

    /**
     * Current only when both items exist and their state id strings are equal; a missing item on
     * either side counts as not current.
     */
    private boolean isSimpleItemCurrent(SimpleItem originalSimpleItem, SimpleItem newSimpleItem) {

        if (originalSimpleItem != null && newSimpleItem != null && originalSimpleItem.getStateId().getUuidValue().equals(newSimpleItem.getStateId().getUuidValue())) {
            return true;
        } else {
            return false;
        }
    }

    
    protected Map addFkToOwner()
    {
    	return null;
    }


	public Item[] fetchAllStatesOfItemPartial(Connection conn, UUID itemId,
			List structuralFeatures) throws InternalRepositoryException {
			throw new UnsupportedOperationException();
	}

	public Item[] fetchAllStatesOfItem(Connection conn, UUID itemId)
			throws InternalRepositoryException {
			throw new UnsupportedOperationException();

	}

	public Item fetchItemState(Connection conn, UUID stateId)
			throws InternalRepositoryException {
			throw new UnsupportedOperationException();

	}

	public Item fetchItemStatePartial(Connection conn, List structuralFeatures,
			UUID stateId) throws InternalRepositoryException {
			throw new UnsupportedOperationException();

	}

	public Item[] fetchMultipleItemStates(Connection conn, List stateIdValues)
			throws InternalRepositoryException {
			throw new UnsupportedOperationException();

	}

	public Item[] fetchMultipleItemStates(Connection conn, UUID[] stateIds)
			throws InternalRepositoryException {
			throw new UnsupportedOperationException();

	}

	public Item[] fetchMultipleItemStatesPartial(Connection conn,
			List structuralFeatures, List stateIdValues)
			throws InternalRepositoryException {
			throw new UnsupportedOperationException();

	}

	public Item[] fetchMultipleItemStatesPartial(Connection conn,
			List structuralFeatures, UUID[] stateIds)
			throws InternalRepositoryException {
			throw new UnsupportedOperationException();

	}
	@Override
	public Item fetchCurrent(Connection conn, UUID itemId)
			throws InternalRepositoryException {
		// A single-element array lets the multiple variant do the work.
		UUID[] itemIds = new UUID[1];
		itemIds[0] = itemId;
		Item[] currents = fetchCurrentMultiple(conn, itemIds);
		// An empty or larger result yields null, so an unknown id returns null rather than
		// throwing.
		if (currents != null && currents.length == 1) {
			return currents[0];
		}
		return null;
	}

	@Override
	public Item fetchCurrentPartial(Connection conn, UUID itemId,
			List structuralFeaturesToRetrieve) throws InternalRepositoryException {
		UUID[] itemIds = new UUID[1];
		itemIds[0] = itemId;
		Item[] currents = fetchCurrentMultiplePartial(conn, itemIds, structuralFeaturesToRetrieve);
		if (currents != null && currents.length == 1) {
			return currents[0];
		}
		return null;
	}
	
	public Item[] fetchCurrentMultiple(Connection conn, UUID[] itemIds) throws InternalRepositoryException {
        // Ids are passed to the query as their string values.
        String[] itemIdValues = new String[itemIds.length];
        for(int i=0; i<itemIds.length; i++){
        	itemIdValues[i] = itemIds[i].getUuidValue();
        }
        
        // Despite its name, this map is keyed by item id string through processResult.
        Map stateIdToItem = new HashMap();
		super.executeQuery(conn, selectSomeCurrents, itemIdValues, "", null, stateIdToItem); //$NLS-1$
		
		// Every many-valued feature reader runs here, since a full fetch loads all features.
		fetchManyValuedFeaturesUsingFeatureReaders(conn, manyValuedFeatureReaderMap.values(), stateIdToItem);
		// The array has one slot per map entry and follows the map's hash order, not the order of
		// itemIds.
		Item[] multipleCurrents = new Item[stateIdToItem.size()];
		return (Item[]) stateIdToItem.values().toArray(multipleCurrents);
	}
    
	public Item[] fetchCurrentMultiplePartial(Connection conn, UUID[] itemIds,
			List structuralFeatures) throws InternalRepositoryException {

		Map stateIdToItem = new HashMap();
        String[] itemIdValues = new String[itemIds.length];
        for(int i=0; i<itemIds.length; i++){
        	itemIdValues[i] = itemIds[i].getUuidValue();
        }
    
        // Filled by getColumnsAndFeatureReaders with the readers for the requested features,
        // alongside the returned columns.
        List featureReaders = new ArrayList(); 
        List columnsToSelect = getColumnsAndFeatureReaders(structuralFeatures, featureReaders);

        String selectSomeCurrentsString = generateQuery(
        		tableMap,
                columnsToSelect,
                itemIdColumn);

		super.executeQuery(conn, selectSomeCurrentsString, itemIdValues,
				"", featureReaders, null, stateIdToItem); //$NLS-1$
		
		// Only many-valued features in the requested list are loaded.
		fetchManyValuedFeatures(conn, structuralFeatures, stateIdToItem);
		
		Item[] multipleCurrents = new Item[stateIdToItem.size()];
		return (Item[]) stateIdToItem.values().toArray(multipleCurrents);
	}
    
	
}
