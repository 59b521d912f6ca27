package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Reads the items of the class of an item table map: one row of the item table per item state,
 * feature by feature through the single-valued feature readers, then the many-valued features
 * from their own tables. The queries end with an IN to which the ids are appended as a parameter
 * list (see QueryByBlocksFactory). Subclasses say how the results are keyed
 * (processResult) and which column the state queries filter on.
 */
public abstract class ItemReader extends EObjectReader implements IItemReader {

	private static final String SELECT = "SELECT "; //$NON-NLS-1$
	private static final String COMMA = ", "; //$NON-NLS-1$
	private static final String FROM = " FROM "; //$NON-NLS-1$
	private static final String WHERE = " WHERE "; //$NON-NLS-1$
	private static final String AND = " AND "; //$NON-NLS-1$
	private static final String IN = " IN "; //$NON-NLS-1$

	protected final ColumnMap itemIdColumn;

	/**
	 * The query of item states by the column of {@link #getItemStateQueryColumnFilter()}, over all
	 * columns; set by the subclasses.
	 */
	protected String selectStates;

	/**
	 * The query of all the states of items by item id, over all columns; set by the subclasses.
	 */
	protected String selectAllStates;

	public ItemReader(ItemTableMap itemTableMap, List<ColumnMap> allColumnMaps, List featureReaders,
			Map singleValuedFeatureReaderMap, Map manyValuedFeatureReaderMap, ColumnMap itemIdColumnMap) {
		super(itemTableMap.getItemClass(), itemTableMap, featureReaders, singleValuedFeatureReaderMap, manyValuedFeatureReaderMap, allColumnMaps);
		this.itemIdColumn = itemIdColumnMap;
	}

	/**
	 * The column the state queries (fetchItemState, fetchMultipleItemStates...) filter on.
	 */
	protected abstract ColumnMap getItemStateQueryColumnFilter();

	protected String generateQuery(TableMap tables, List<ColumnMap> columnsToSelect, ColumnMap filterColumn) {
		return generateQuery(tables, columnsToSelect, null, filterColumn);
	}

	/**
	 * <code>SELECT c1, c2... FROM table WHERE [filter AND] filterColumn IN </code>; the ids follow
	 * as a parameter list.
	 */
	protected String generateQuery(TableMap tables, List<ColumnMap> columnsToSelect, String filter, ColumnMap filterColumn) {
		StringBuffer query = new StringBuffer(200);
		query.append(SELECT);
		boolean first = true;
		for (ColumnMap columnMap : columnsToSelect) {
			if (!first) {
				query.append(COMMA);
			} else {
				first = false;
			}
			query.append(columnMap.getDbName());
		}
		query.append(FROM).append(tables.getQualifiedName()).append(WHERE);
		if (filter != null) {
			query.append(filter).append(AND);
		}
		query.append(filterColumn.getDbName()).append(IN);
		return query.toString();
	}

	/**
	 * Adds to featureReaders the single-valued feature readers of the given features, in the order
	 * of the row, and returns their columns. The item id and state id are always read, since the
	 * results are keyed by them.
	 */
	protected List<ColumnMap> getColumnsAndFeatureReaders(List structuralFeatures, List featureReaders) {
		Set<Object> features = new HashSet<Object>(structuralFeatures);
		features.add(RepositoryPackage.eINSTANCE.getItemHandle_ItemId());
		features.add(RepositoryPackage.eINSTANCE.getItemHandle_StateId());

		List<ColumnMap> columns = new ArrayList<ColumnMap>();
		for (Iterator it = singleValuedFeatureReaders.iterator(); it.hasNext();) {
			ISingleValuedFeatureReader featureReader = (ISingleValuedFeatureReader) it.next();
			if (features.contains(featureReader.getFeature())) {
				featureReaders.add(featureReader);
				columns.addAll(featureReader.getColumns());
			}
		}
		return columns;
	}

	/**
	 * Lets the items read share one instance of each equal string or UUID value of their
	 * single-valued attributes (the states of an item repeat most of them), and returns the items.
	 * The items stay the ones held in the map.
	 */
	protected List applyCacheToIntermediateResults(Map pkToSelf) {
		Map<Object, Object> cache = new HashMap<Object, Object>();
		List results = new ArrayList(pkToSelf.size());
		for (Iterator it = pkToSelf.values().iterator(); it.hasNext();) {
			Object item = it.next();
			EObject eObject = (EObject) item;
			for (Iterator features = singleValuedFeatureReaderMap.keySet().iterator(); features.hasNext();) {
				EStructuralFeature feature = (EStructuralFeature) features.next();
				if (!(feature instanceof EAttribute) || feature.isMany() || !eObject.eIsSet(feature)) {
					continue;
				}
				Object value = eObject.eGet(feature);
				if (!(value instanceof String) && !(value instanceof UUID)) {
					continue;
				}
				Object shared = cache.get(value);
				if (shared == null) {
					cache.put(value, value);
				} else if (shared != value) {
					eObject.eSet(feature, shared);
				}
			}
			results.add(item);
		}
		return results;
	}

	public Item[] fetchAllStatesOfItem(Connection conn, UUID itemId) throws InternalRepositoryException {
		Map stateIdToItem = new HashMap();
		executeQuery(conn, selectAllStates, new Object[] { itemId.getUuidValue() }, "", null, stateIdToItem); //$NON-NLS-1$
		if (stateIdToItem.size() == 0) {
			return null;
		}
		List results = applyCacheToIntermediateResults(stateIdToItem);
		fetchManyValuedFeatures(conn, stateIdToItem);
		return (Item[]) results.toArray(new Item[results.size()]);
	}

	/**
	 * The state, or <code>null</code> if not exactly one was found.
	 */
	public Item fetchItemState(Connection conn, UUID stateId) throws InternalRepositoryException {
		return single(fetchMultipleItemStates(conn, new UUID[] { stateId }));
	}

	public Item fetchItemStatePartial(Connection conn, List structuralFeatures, UUID stateId) throws InternalRepositoryException {
		return single(fetchMultipleItemStatesPartial(conn, structuralFeatures, new UUID[] { stateId }));
	}

	public Item[] fetchMultipleItemStates(Connection conn, UUID[] stateIds) throws InternalRepositoryException {
		return fetchMultipleItemStates(conn, uuidValues(stateIds));
	}

	/**
	 * The states found, in no given order; ids with no row are left out.
	 */
	public Item[] fetchMultipleItemStates(Connection conn, List stateIdValues) throws InternalRepositoryException {
		Map stateIdToItem = new HashMap();
		executeQuery(conn, selectStates, stateIdValues.toArray(), "", null, stateIdToItem); //$NON-NLS-1$
		applyCacheToIntermediateResults(stateIdToItem);
		fetchManyValuedFeatures(conn, stateIdToItem);
		return (Item[]) stateIdToItem.values().toArray(new Item[stateIdToItem.size()]);
	}

	public Item[] fetchMultipleItemStatesPartial(Connection conn, List structuralFeatures, UUID[] stateIds) throws InternalRepositoryException {
		return fetchMultipleItemStatesPartial(conn, structuralFeatures, uuidValues(stateIds));
	}

	public Item[] fetchMultipleItemStatesPartial(Connection conn, List structuralFeatures, List stateIdValues) throws InternalRepositoryException {
		Map stateIdToItem = new HashMap();
		List featureReaders = new ArrayList();
		List<ColumnMap> columnsToSelect = getColumnsAndFeatureReaders(structuralFeatures, featureReaders);
		String query = generateQuery(tableMap, columnsToSelect, getItemStateQueryColumnFilter());
		executeQuery(conn, query, stateIdValues.toArray(), "", featureReaders, null, stateIdToItem); //$NON-NLS-1$
		fetchManyValuedFeatures(conn, structuralFeatures, stateIdToItem);
		return (Item[]) stateIdToItem.values().toArray(new Item[stateIdToItem.size()]);
	}

	private static Item single(Item[] items) {
		if (items != null && items.length == 1) {
			return items[0];
		}
		return null;
	}

	private static List uuidValues(UUID[] ids) {
		List values = new ArrayList(ids.length);
		for (int i = 0; i < ids.length; i++) {
			values.add(ids[i].getUuidValue());
		}
		return values;
	}
}
