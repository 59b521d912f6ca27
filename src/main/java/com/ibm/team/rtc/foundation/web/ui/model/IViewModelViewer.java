/*
 * Declares what a viewer of a view model offers: setting its input, batching changes between
 * beginUpdate and endUpdate, and calls for each entry to refresh, add, remove, update, resort,
 * reveal, link or change state. It also reads and restores expansion hulls.
 */
package com.ibm.team.rtc.foundation.web.ui.model;

import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.api.ui.model.IExpansionHull;
import com.ibm.team.rtc.foundation.api.ui.model.ILinkEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;

public interface IViewModelViewer {

	public void setInput(IViewModel model);

	public void beginUpdate(); // begin accumulation
	public void endUpdate(); // apply

	public void refresh(IViewEntry<? extends IMappable> entry);
	public void add(IViewEntry<? extends IMappable> parent, IViewEntry<? extends IMappable> entry);
	public void remove(IViewEntry<? extends IMappable> entry);
	public void update(IViewEntry<? extends IMappable> entry, String[] properties);
	public void resort(IViewEntry<? extends IMappable> entry);
	public void reveal(IViewEntry<? extends IMappable> entry);

	public void addLink(ILinkEntry linkEntry);
	public void removeLink(ILinkEntry linkEntry);

	public void setExpandedState(IViewEntry<? extends IMappable> entry, boolean expanded);
	public void setLoadingState(IViewEntry<?> entry, boolean loading);
	public void setSelectionState(IViewEntry<? extends IMappable> entry, boolean selected);

	/**
	 * Pairs with setExpansionHull, so a hull read for an entry can later be applied again.
	 */
	public ViewerExpansionHull getExpansionHull(IViewEntry<? extends IMappable> viewEntry);
	public void setExpansionHull(IViewEntry<? extends IMappable> viewEntry, ViewerExpansionHull expansionHull);


	/**
	 * A hull maps string keys to nested hulls, so one hull can describe a tree of child hulls.
	 */
	public static class ViewerExpansionHull implements IExpansionHull {
		public JSMap<ViewerExpansionHull> expandedChildren;
	}
}
