/*
 * One node of a view model that wraps an element of type T. It knows its model, its place among
 * siblings and ancestors, its tags, and whether it is visible or disposed. It can also be given a
 * resolver for children that are not yet loaded.
 */
package com.ibm.team.rtc.foundation.api.ui.model;

import com.ibm.jdojo.util.IMappable;

import java.util.List;

public interface IViewEntry<T> extends IMappable {
	
	public IViewModel getModel();
	public boolean isRootEntry();
	public boolean isVisible();
	public boolean isDisposed();
	
	public T getElement();
	public boolean isAddedExplicitly();
	
	public boolean hasTag(IViewEntryTag<?> tag);
	public <S extends IViewEntryTag<?>> List<S> getTags(Class<S> clazz);
	
	public int getOwnIndex();
	public boolean isMyParent(IViewEntry<?> entry);
	public boolean isMyAncestor(IViewEntry<?> target);
	
	public void setChildrenResolver(Object childrenLoader);
	public boolean hasUnloadedChildren();
}
