/*
 * Hides archived categories from the categories view unless they have unsaved changes, and
 * supplies a comparator that orders category and team-area rows by name. The filter judges each
 * entry through select alone, and isFilterProperty returning true makes every property change
 * relevant to it. The nested comparator orders two elements only when both are categories or both
 * are team areas.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel.CategoryEntry;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel.TeamAreaEntry;

/**
 * Filter out archived categories
 */
public class CategoriesViewModelArchiveFilter extends DojoObject implements
		IViewEntryFilter {

	/**
	 * @see com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter#isFilterProperty(com.ibm.team.rtc.foundation.api.ui.model.IViewEntry, java.lang.String)
	 */
	public boolean isFilterProperty(IViewEntry<?> entry, String property) {
		// Returning true for every property means a change to any property of any entry counts as
		// relevant to this filter.
		return true;
	}

	/**
	 * 
	 * @see com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter#select(com.ibm.team.rtc.foundation.api.ui.model.IViewEntry,com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader)
	 */
	public boolean select(IViewEntry<?> entry, IViewModelReader readAccessor) {
		// A null entry is kept rather than rejected.
		if (entry == null) return true;

		if (entry.getElement() instanceof CategoryEntry) {
			// An entry is hidden only when its category is archived and not dirty; for example,
			// isArchived true and isDirty false gives false, while an archived but dirty category
			// is still shown.
			return !((CategoryEntry)entry.getElement()).fCategory.isArchived || ((CategoryEntry)entry.getElement()).isDirty();
		} else {
			return true;
		}
	}
	
	/**
	 * Sorts rows by display name, with a fixed priority and no dependence on the model input.
	 */
	public static class SortEntriesByNameFilter extends DojoObject implements IViewEntryComparator {
		public static final int DEFAULT_PRIORITY = 75;
		
		public void inputChanged(IViewModel model, Object newInput) {
			// nothing to do
		}

		public int getPriority() {
			return DEFAULT_PRIORITY;
		}

		public boolean isComparatorProperty(String property) {
			return true;
		}

		public int compare(IViewEntry<?> entry1, IViewEntry<?> entry2,
				IViewModelReader readAccessor, boolean forceResort) {
			Object obj1 = entry1.getElement();
			Object obj2 = entry2.getElement();
			if ((obj1 instanceof CategoryEntry) && (obj2 instanceof CategoryEntry)) {
				String name1 = ((CategoryEntry)obj1).fCategory.name;
				String name2 = ((CategoryEntry)obj2).fCategory.name;
				// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha", and a null
				// name would throw a NullPointerException.
				return name1.compareTo(name2);
			} else if ((obj1 instanceof TeamAreaEntry) && (obj2 instanceof TeamAreaEntry)) {
				String name1 = ((TeamAreaEntry)obj1).fTeamArea.name;
				String name2 = ((TeamAreaEntry)obj2).fTeamArea.name;
				return name1.compareTo(name2);
			}
			// Mixed or other element types get no numeric ordering; Undefined.INT() is returned
			// instead of a number.
			return Undefined.INT();
		}		
	}
}
