/*
 * Models a named set of result columns for one repository, with sort settings. The columns as
 * given are kept in fOriginalColumns. fColumns holds the same column objects in display order,
 * which setColumnOrder rearranges by attribute id, and getColumns and every index lookup use this
 * display order. Sort criteria are either set directly or derived from each column's sorting flag
 * and sort order. Column and order changes are forwarded to an optional delegate view, and a null
 * UUID marks an unsaved, ad hoc view.
 */
package com.ibm.team.workitem.rcp.core.internal.queries;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class QueryView {

	private ITeamRepository fRepository;
	private String fName;
	private QueryViewColumn[] fColumns;
	/**
	 * fColumns shares these column objects, so sorting changes made through fColumns also change
	 * the originals.
	 */
	private QueryViewColumn[] fOriginalColumns;
	private UUID fId;
	/**
	 * When non-null, this overrides the sorting derived from the columns.
	 */
	private SortCriteria[] fSortCriteria;
	private String fIdentifier;
	
	private QueryView fDelegate;
	
	/**
	 * columns must be non-null, because updateOrderedColumns reads its length. The initial display
	 * order equals the given order.
	 */
	public QueryView(ITeamRepository repository, UUID id, String name, QueryViewColumn[] columns) {
		fRepository = repository;
		fId = id;
		fName = name;
		fOriginalColumns = columns;
		updateOrderedColumns(null);
	}
	
	public QueryView(ITeamRepository repository, String name, QueryViewColumn[] columns) {
		this(repository, UUID.generate(), name, columns);
	}
	
	public QueryView(ITeamRepository repository, String name, QueryViewColumn[] columns, SortCriteria[] sortCriteria) {
		this(repository, UUID.generate(), name, columns);
		fSortCriteria = sortCriteria;
	}

	/**
	 * A null id makes the view ad hoc, and a null name makes getName report the unsaved-view label
	 * instead.
	 */
	public QueryView(ITeamRepository repository, QueryViewColumn[] columns) {
		this(repository, null, null, columns);
	}
	
	public boolean isAdhocView() {
		if (fId == null) {
			return true;
		}
		return false;
	}
	
	public ITeamRepository getTeamRepository() {
		return fRepository;
	}
	
	public UUID getId() {
		return fId;
	}
	
	public void setIdentifier(String identifier) {
		this.fIdentifier = identifier;
	}

	public String getIdentifier() {
		return fIdentifier;
	}
	
	public String getName() {
		if (isAdhocView()) {
			return Messages.QueryView_UNSAVED_VIEW;
		}
		return fName;
	}
	
	public QueryViewColumn [] getColumns() {
		return fColumns;
	}
	
	public void setName(String name) {
		this.fName = name;
	}
	
	public void setUpdateDelegate(QueryView delegate) {
		fDelegate = delegate;
	}
	
	public void setColumns(QueryViewColumn [] columns) {
		this.fOriginalColumns = columns;
		updateOrderedColumns(null);
		if (fDelegate != null) {
			fDelegate.setColumns(columns);
		}
	}
	
	@Override
	public boolean equals(Object object) {
		// An ad hoc argument is never equal, even to itself. A saved view equals another only by
		// UUID, whatever the names or columns.
		if (object instanceof QueryView && ! ((QueryView) object).isAdhocView()) {
			return ((QueryView) object).fId.equals(fId);
		}
		return false;
	}
	
	/**
	 * With no explicit criteria, sorted columns are ranked by ascending sort order. Arrays.sort is
	 * stable, so ties keep display order. For example, State ascending with order 2 and ID
	 * descending with order 1 gives [ID descending, State ascending]. If no column is sorted, the
	 * result is ID descending.
	 */
	public SortCriteria[] getSortCriteria() {
		if (this.fSortCriteria != null) {
			return fSortCriteria;
		}
		QueryViewColumn[] viewColumns = getColumns();
		ArrayList sortColumns = new ArrayList();
		for (int i = 0; i < viewColumns.length; i++) {
			if (viewColumns[i].getSorting() != QueryViewColumn.SORT_NONE) {
				sortColumns.add(viewColumns[i]);
			}
		}
		QueryViewColumn[] orderedSortColumns = (QueryViewColumn[])sortColumns.toArray(new QueryViewColumn[sortColumns.size()]);
		Arrays.sort(orderedSortColumns, new Comparator() {
			public int compare(Object o1, Object o2) {
				int c1 = ((QueryViewColumn)o1).getSortOrder();
				int c2 = ((QueryViewColumn)o2).getSortOrder();
				return c1 == c2 ? 0 : c1 < c2 ? -1 : 1;
			}
		});
		
		// default work item sorting
		if (orderedSortColumns.length == 0) {
			return new SortCriteria[] { new SortCriteria(IWorkItem.ID_PROPERTY, false) };
		}
		SortCriteria[] sortCriteria = new SortCriteria[orderedSortColumns.length];
		for (int i = 0; i < orderedSortColumns.length; i++) {
			sortCriteria[i] = new SortCriteria(orderedSortColumns[i].getAttributeIdentifier(), orderedSortColumns[i].getSorting() == QueryViewColumn.SORT_ASC);
		}
		return sortCriteria;
	}
	
	// Makes the column the primary sort column with the given sorting.
	public void setSorting(String attributeIdentifier, int sorting) {
		QueryViewColumn column = getColumn(attributeIdentifier);
		if (column != null) {
			// MAX_VALUE means no column is sorted yet. When some order is already 1 or lower,
			// every sorted column is shifted up by one so the target alone holds 1: orders 1 and 2
			// become 2 and 3. When the minimum is 3, the target simply gets 2.
			int minSortOrder = getMinSortOrder();
			if (minSortOrder == Integer.MAX_VALUE) {
				column.setSortOrder(1);
			} else if (minSortOrder <= 1) {
				for (int i = 0; i < fColumns.length; i++) {
					if (fColumns[i].getSorting() != QueryViewColumn.SORT_NONE) {
						fColumns[i].setSortOrder(fColumns[i].getSortOrder() +  1);
					}
				}
				column.setSortOrder(1);
			} else {
				column.setSortOrder(minSortOrder - 1);
			}
			column.setSorting(sorting);
		}
	}
	
	public void removeSorting(String attributeIdentifier) {
		QueryViewColumn column = getColumn(attributeIdentifier);
		if (column != null) {
			column.setSorting(QueryViewColumn.SORT_NONE);
			// The order is reset to 0 so a later setSorting does not treat a stale rank as the
			// minimum.
			column.setSortOrder(0);
		}
	}	

	/**
	 * Unsorted columns are left alone, and the column's rank does not change.
	 */
	public void toggleSorting(String attributeIdentifier) {
		QueryViewColumn column = getColumn(attributeIdentifier);
		if (column != null && column.getSorting() != QueryViewColumn.SORT_NONE) {
			column.setSorting((column.getSorting() == QueryViewColumn.SORT_ASC) ? QueryViewColumn.SORT_DESC : QueryViewColumn.SORT_ASC);
		}
	}	
	
	public QueryViewColumn getColumn(int index) {
		return (index >= 0 && index < fColumns.length) ? fColumns[index] : null;
	}
	
	public QueryViewColumn getColumn(String attributeIdentifier) {
		int index = getColumnIndex(attributeIdentifier);
		if (index > -1) {
			return getColumn(index);
		}
		return null;
	}

	/**
	 * The index is a position in display order, and -1 means no match.
	 */
	public int getColumnIndex(String attributeIdentifier) {
		for (int i = 0; i < fColumns.length; i++) {
			if (fColumns[i].getAttributeIdentifier().equals(attributeIdentifier)) {
				return i;
			}
		}
		return -1;
	}

	
	private int getMinSortOrder() {
		int sortOrder = Integer.MAX_VALUE;
		for (int i = 0; i < fColumns.length; i++) {
			if (fColumns[i].getSorting() != QueryViewColumn.SORT_NONE) {
				if (fColumns[i].getSortOrder() < sortOrder) {
					sortOrder = fColumns[i].getSortOrder();
				}
			}
		}
		return sortOrder;
	}
	
	/**
	 * The copy gets a fresh UUID, so it is never equal to this view and is not ad hoc even when
	 * this one is. Its name is the raw field, its columns are deep copies in current display
	 * order, and its identifier and delegate are not copied.
	 */
	public QueryView getCopy() {
		return new QueryView(fRepository, fName, getCopy(fColumns), getCopy(fSortCriteria));
	}

	/**
	 * Null stays null, so the copy still derives its sorting from its columns.
	 */
	private SortCriteria[] getCopy(SortCriteria[] sortCriteria) {
		if (sortCriteria != null) {
			SortCriteria[] copy = new SortCriteria[sortCriteria.length];
			for (int i = 0; i < sortCriteria.length; i++) {
				copy[i] = sortCriteria[i].copy();
			}
			return copy;
		}
		return null;
	}
	
	private QueryViewColumn[] getCopy(QueryViewColumn[] columns) {
		if (columns != null) {
			QueryViewColumn[] copy = new QueryViewColumn[columns.length];
			for (int i = 0; i < columns.length; i++) {
				QueryViewColumn column = columns[i];
				copy[i] = new QueryViewColumn(column.getAttributeIdentifier(), column.isVisible(), column.getSorting(), column.getSortOrder(), column.getWidth());
			}
			return copy;
		}
		return null;
	}

	public void setColumnOrder(List<String> columnOrder) {
		updateOrderedColumns(columnOrder);
		if (fDelegate != null) {
			fDelegate.setColumnOrder(columnOrder);
		}
	}
	
	/**
	 * The array is reallocated only when the column count changes. A null or empty order restores
	 * the original sequence. Unknown ids are skipped, and slots past the last match keep their
	 * earlier contents: with originals [Type, ID, State] and order ["State", "Foo", "Type"], slot
	 * 0 is State, slot 1 is Type, and slot 2 is unchanged.
	 */
	private void updateOrderedColumns(List<String> columnOrder) {
		if (fColumns == null || fColumns.length != fOriginalColumns.length) {
			fColumns = new QueryViewColumn[fOriginalColumns.length];
		}
		if (columnOrder == null || columnOrder.isEmpty()) {
			for (int i = 0; i < fOriginalColumns.length; i++) {
				fColumns[i] = fOriginalColumns[i];
			}
			return;
		}
		int k = 0;
		for (int i = 0; i < columnOrder.size(); i++) {
			QueryViewColumn column = getOriginalColumn(columnOrder.get(i));
			if (column != null && k < fColumns.length) {
				fColumns[k] = column;
				k++;
			}
		}
	}

	private QueryViewColumn getOriginalColumn(String columnId) {
		for (QueryViewColumn column : fOriginalColumns) {
			if (columnId.equals(column.getAttributeIdentifier())) {
				return column;
			}
		}
		return null;
	}

	public void setSortCriteria(SortCriteria[] sortCriteria) {
		this.fSortCriteria = sortCriteria;
	}
	
}
