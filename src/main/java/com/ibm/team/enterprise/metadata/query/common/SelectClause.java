/*
 * Keeps the ordered display columns and sort columns of a Statement. Each add, remove, move or set
 * updates the list and points the affected columns' select clause at this object or clears it. It
 * then reports the columns to the statement through notifyColumnChange or notifySortColumnChange.
 * That back-link lets AttributeSortColumn.setDirection reach the statement. With filterByType,
 * both lists start with the factory's default columns, added without any event.
 */
package com.ibm.team.enterprise.metadata.query.common;

import com.ibm.team.enterprise.internal.metadata.query.common.AttributeProviderFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SelectClause {
	/**
	 * The getters hand out both lists as they are, so edits made on them skip the back-link update
	 * and the notification.
	 */
	List<AttributeColumn> columns = new ArrayList<AttributeColumn>();
	List<AttributeSortColumn> sortColumns = new ArrayList<AttributeSortColumn>();

	private Statement statement;

	public SelectClause(Statement statement, boolean filterByType) {
		super();
		this.statement = statement;
		//Addition of default columns for sort and display 
		if(filterByType){
			columns.addAll(AttributeProviderFactory.getInstance().getDefaultAttributeColumns());
			sortColumns.addAll(AttributeProviderFactory.getInstance().getDefaultAttributeSortColumns());
		}
	}

	public List<AttributeColumn> getColumns() {
		return columns;
	}

	public List<AttributeSortColumn> getSortColumns() {
		return sortColumns;
	}

	/**
	 * A column already present, as judged by its equals, is ignored and raises no event; otherwise
	 * the event lists just this column.
	 */
	public void addColumn(AttributeColumn col) {
		List<AttributeColumn> l = new ArrayList<AttributeColumn>(1);
		if (!columns.contains(col)) {
			col.setSelectClause(this);
			columns.add(col);
			l.add(col);
			statement.notifyColumnChange(MetadataQueryChangeEvent.SubType.COLUMN_ADDED, l);
		}
	}
	
	public void addSortColumn(AttributeSortColumn col) {
		List<AttributeSortColumn> l = new ArrayList<AttributeSortColumn>(1);
		if (!sortColumns.contains(col)) {
			col.setSelectClause(this);
			sortColumns.add(col);
			l.add(col);
			statement.notifySortColumnChange(MetadataQueryChangeEvent.SubType.SORT_COLUMN_ADDED, l);
		}
	}
	
	/**
	 * Only columns not yet present are added, and they are reported in one event; if all are
	 * present, no event is sent. Example: columns [A] and cols [A, B] add B and report [B].
	 */
	public void addColumns(List<AttributeColumn> cols) {
		List<AttributeColumn> addedCols = new ArrayList<AttributeColumn>(cols.size());
		Iterator<AttributeColumn> iter = cols.iterator();
		while (iter.hasNext()) {
			AttributeColumn col = iter.next();
			if (!columns.contains(col)) {
				col.setSelectClause(this);
				columns.add(col);
				addedCols.add(col);
			}
		}
		if (addedCols.size() > 0) 
			statement.notifyColumnChange(MetadataQueryChangeEvent.SubType.COLUMN_ADDED, addedCols);
	}
	
	/**
	 * Same as addColumns for the sort list, reporting SORT_COLUMN_ADDED with only the newly added
	 * columns.
	 */
	public void addSortColumns(List<AttributeSortColumn> cols) {
		List<AttributeSortColumn> sortCols = new ArrayList<AttributeSortColumn>(cols.size());
		Iterator<AttributeSortColumn> iter = cols.iterator();
		while (iter.hasNext()) {
			AttributeSortColumn col = iter.next();
			if (!sortColumns.contains(col)) {
				col.setSelectClause(this);
				sortColumns.add(col);
				sortCols.add(col);
			}
		}
		if (sortCols.size() > 0) 
			statement.notifySortColumnChange(MetadataQueryChangeEvent.SubType.SORT_COLUMN_ADDED, sortCols);
	}

	/**
	 * The back-link is cleared and COLUMN_REMOVED is sent even when the column was not in the
	 * list.
	 */
	public void removeColumn(AttributeColumn col) {
		columns.remove(col);
		col.setSelectClause(null);
		List<AttributeColumn> l = new ArrayList<AttributeColumn>(1);
		l.add(col);
		statement.notifyColumnChange(MetadataQueryChangeEvent.SubType.COLUMN_REMOVED, l);
	}
	
	/**
	 * Same rules as removeColumn, applied to the sort list.
	 */
	public void removeSortColumn(AttributeSortColumn col) {
		sortColumns.remove(col);
		col.setSelectClause(null);
		List<AttributeSortColumn> l = new ArrayList<AttributeSortColumn>(1);
		l.add(col);
		statement.notifySortColumnChange(MetadataQueryChangeEvent.SubType.SORT_COLUMN_REMOVED, l);
	}
	
	/**
	 * removeAll drops every occurrence of each given column; the event then lists all of cols,
	 * whether present or not.
	 */
	public void removeColumns(List<AttributeColumn> cols) {
		columns.removeAll(cols);
		Iterator<AttributeColumn> iter = cols.iterator();
		while (iter.hasNext()) {
			AttributeColumn col = iter.next();
			col.setSelectClause(null);
		}	
		statement.notifyColumnChange(MetadataQueryChangeEvent.SubType.COLUMN_REMOVED, cols);
	}
	
	public void removeSortColumns(List<AttributeSortColumn> cols) {
		sortColumns.removeAll(cols);
		Iterator<AttributeSortColumn> iter = cols.iterator();
		while (iter.hasNext()) {
			AttributeSortColumn col = iter.next();
			col.setSelectClause(null);
		}	
		statement.notifySortColumnChange(MetadataQueryChangeEvent.SubType.SORT_COLUMN_REMOVED, cols);
	}

	/**
	 * The copy is taken before clear() because the event needs the removed columns. On an empty
	 * clause an event is still sent, and its column list is null because the event constructor
	 * skips empty lists.
	 */
	public void removeAllColumns() {
		List<AttributeColumn> removedCols = new ArrayList<AttributeColumn>(columns.size());
		removedCols.addAll(columns);
		columns.clear();
		Iterator<AttributeColumn> iter = removedCols.iterator();
		while (iter.hasNext()) {
			AttributeColumn col = iter.next();
			col.setSelectClause(null);
		}
		statement.notifyColumnChange(MetadataQueryChangeEvent.SubType.COLUMN_REMOVED, removedCols);
	}

	public void removeAllSortColumns() {
		List<AttributeSortColumn> cols = new ArrayList<AttributeSortColumn>(sortColumns.size());
		cols.addAll(sortColumns);
		sortColumns.clear();
		Iterator<AttributeSortColumn> iter = cols.iterator();
		while (iter.hasNext()) {
			AttributeSortColumn col = iter.next();
			col.setSelectClause(null);
		}
		statement.notifySortColumnChange(MetadataQueryChangeEvent.SubType.SORT_COLUMN_REMOVED, cols);
	}

	/**
	 * Shifts each given column by offset positions, with a negative offset moving toward the
	 * front. For a positive offset the list is walked in reverse so neighbours move as a block.
	 * With [A, B, C, D], moving [A, B] by +1 gives [C, A, B, D]. Forward order would move A past B
	 * and then move B back past A, leaving the order unchanged.
	 */
	public void moveColumns(List<AttributeColumn> cols, int offset) {
		List<AttributeColumn> toBeMoved = new ArrayList<AttributeColumn>(cols);
		if (offset>0) {
			Collections.reverse(toBeMoved);
		}
		Iterator<AttributeColumn> iter = toBeMoved.iterator();
		while (iter.hasNext()) {
			AttributeColumn col = iter.next();
			int index = columns.indexOf(col);
			int newIndex = index + offset;
			// Each column is bounds-checked on its own, so a column at an edge stays put while the
			// others move. A column that is not in the list gets index -1, and remove(-1) throws
			// when -1 + offset falls in range.
			if ( (newIndex > -1) && (newIndex < columns.size()) ) {
				columns.remove(index);
				columns.add(newIndex, col);
			}
		}
		// The event carries the caller's list even when nothing moved.
		statement.notifyColumnChange(MetadataQueryChangeEvent.SubType.COLUMN_CHANGED, cols);
	}
	
	/**
	 * Same block-move rules as moveColumns, applied to the sort list and reported as
	 * SORT_COLUMN_REORDERED.
	 */
	public void moveSortColumns(List<AttributeSortColumn> cols, int offset) {
		List<AttributeSortColumn> toBeMoved = new ArrayList<AttributeSortColumn>(cols);
		if (offset>0) {
			Collections.reverse(toBeMoved);
		}
		Iterator<AttributeSortColumn> iter = toBeMoved.iterator();
		while (iter.hasNext()) {
			AttributeSortColumn col = iter.next();
			int index = sortColumns.indexOf(col);
			int newIndex = index + offset;
			if ( (newIndex > -1) && (newIndex < sortColumns.size()) ) {
				sortColumns.remove(index);
				sortColumns.add(newIndex, col);
			}
		}
		statement.notifySortColumnChange(MetadataQueryChangeEvent.SubType.SORT_COLUMN_REORDERED, cols);
	}
	
	public void setColumns(List<AttributeColumn> cols) {
		// Because the list is cleared first, passing this clause's own list from getColumns()
		// leaves the clause empty.
		columns.clear();
		columns.addAll(cols);
		Iterator<AttributeColumn> iter = cols.iterator();
		while (iter.hasNext()) {
			AttributeColumn col = iter.next();
			col.setSelectClause(this);
		}
		// The event carries no columns, so getColumns() on it returns null.
		statement.notifyColumnChange(MetadataQueryChangeEvent.SubType.COLUMN_CHANGED, null);
	}
	
	/**
	 * Same replacement as setColumns for the sort list, raising a SORT_COLUMN_CHANGED event that
	 * holds no columns.
	 */
	public void setSortColumns(List<AttributeSortColumn> cols) {
		sortColumns.clear();
		sortColumns.addAll(cols);
		Iterator<AttributeSortColumn> iter = cols.iterator();
		while (iter.hasNext()) {
			AttributeSortColumn col = iter.next();
			col.setSelectClause(this);
		}
		statement.notifySortColumnChange(MetadataQueryChangeEvent.SubType.SORT_COLUMN_CHANGED, null);
	}

	public Statement getStatement() {
		return statement;
	}

	/**
	 * Gets the column by the attribute name
	 * @param name
	 * @return matching attribute-column
	 */
	
	public AttributeColumn getColumnByName(String name) {
		
		// Searches display columns only, not sort columns, and returns the first whose attribute
		// display name equals name, or null if none does.
		Iterator<AttributeColumn> iterator = columns.iterator();
		while(iterator.hasNext()){
			AttributeColumn column = iterator.next();
			if(column.getAttribute().getDisplayName().equals(name)) return column;
		}
		
		return null;
	}

}
