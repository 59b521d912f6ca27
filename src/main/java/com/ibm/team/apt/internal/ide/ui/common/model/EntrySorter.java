package com.ibm.team.apt.internal.ide.ui.common.model;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntrySorter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Default implementation of an <code>IViewEntrySorter</code>.
 */
public abstract class EntrySorter implements IViewEntrySorter
{
    /** 
     * @see com.ibm.team.rtc.foundation.api.ui.model.IViewEntrySorter#inputChanged(com.ibm.team.rtc.foundation.api.ui.model.IViewModel, java.lang.Object)
     */
	public void inputChanged(IViewModel viewModel, Object newInput)
    {
    	// no impl
    }
    
	/** 
     * @see com.ibm.team.rtc.foundation.api.ui.model.IViewEntrySorter#isSorterProperty(java.lang.String)
     */
	public boolean isSorterProperty(String propertyId)
    {
    	return false;
    }


	/** 
     * @see com.ibm.team.rtc.foundation.api.ui.model.IViewEntrySorter#sort(java.util.List, com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader, boolean)
     */
	public void sort(List<? extends IViewEntry<?>> entries, final IViewModelReader viewModelReader, final boolean forceResort) {
		// Sorts the list in place. Entries are grouped by category first, then ordered within each
		// category.
		Collections.sort(entries, new Comparator<IViewEntry>() {
			public int compare(IViewEntry e1, IViewEntry e2) {
				int category1 = category(e1, viewModelReader);
				int category2 = category(e2, viewModelReader);
				if (category1 != category2)
					return category1 - category2;
				else {
					// Unless a resort is forced or the category enforces it, entries keep their
					// own index order.
					if (forceResort || enforceElementSort(category1))
						return EntrySorter.this.compare(category1, e1, e2, viewModelReader);
					else
						return e1.getOwnIndex() - e2.getOwnIndex();
				}
			}});
	}
    
    /**
     * A method to compute the category of an entry. The default implementation returns zero
     * as the result which indicates that only one category is used.
     * @param entry in question
     * @param viewModelReader the model reader
     * @return the category
     */
    protected int category(IViewEntry<?> entry, IViewModelReader viewModelReader) {
    	// A single category means only the ordering within it matters.
    	return 0;
    }
    
    /**
     * A predicate to answer whether entries of the given category are always ordered by
     * the {@link #compare} method, even if no resort is forced. Default is <code>false</code>.
     * @param category the category under consideration
     * @return the predicate
     */
    protected boolean enforceElementSort(int category) {
    	return false;
    }

    /**
     * Compare two entries under the given category. The default implementation compares their own indices.
     * @param category to which belong both entries
     * @param thisEntry
	 * @param otherEntry
     * @param viewModelReader the model reader
	 * @return the result of the comparison
     */
    protected <T> int compare(int category, IViewEntry<T> thisEntry, IViewEntry<T> otherEntry, IViewModelReader viewModelReader) {
    	// Lower own index comes first. For example, indices 3 and 5 give -2, so the entry at 3
    	// sorts before the one at 5.
    	return thisEntry.getOwnIndex() - otherEntry.getOwnIndex();
    }
    
}
