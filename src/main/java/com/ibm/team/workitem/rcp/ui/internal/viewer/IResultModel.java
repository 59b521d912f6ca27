/*
 * Tree-shaped model of query results in which items are addressed through their parent item. ROOT
 * is null, so passing null as the item addresses the top level. Children can be sorted, and
 * narrowed by filters registered under string ids. Listeners receive change events.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import java.util.Comparator;

import org.eclipse.jface.viewers.IFilter;

/**
 * A model object used to maintain a list of work items
 */
public interface IResultModel {

	int getChildCount(Object item);

	int getUnfilteredChildCount(Object item);
	
	Object getChild(Object item, int index);
	
	Object[] getChildren(Object item);
	
	Object[] getParents(Object item);
	
	int indexOf(Object item, Object child);

	Object getAnnotation(Object item, Object key);

	static final Object ROOT = null;

	void sort(Comparator<Object> comparator);

	void sort(Object item, Comparator<Object> comparator);

	void setFilter(String id, IFilter filter);

	IFilter getFilter(String filterId);

	void removeFilter(String filterId);

	boolean isFilterSet(String id);
	
	void invalidate(Object item);
	
	int size();

	public void addListener(IResultModelListener resultModelListener);

	public void removeListener(IResultModelListener resultModelListener);
}
