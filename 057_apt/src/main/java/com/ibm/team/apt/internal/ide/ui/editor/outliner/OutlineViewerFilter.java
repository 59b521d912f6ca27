/*
 * Combines the active outline filter descriptors into one entry filter, evaluated in three stages:
 * tag filters, then regular filters, then post filters. The constructor registers a settings
 * listener that ignores filter changes, and dispose must be called to unregister it from the
 * settings. With no active filters, every entry is selected.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.common.plantype.IFilterDescription;
import com.ibm.team.apt.internal.ide.ui.common.IOutlineSettingsListener;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryFilter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.ArrayList;
import java.util.List;

public class OutlineViewerFilter extends EntryFilter {

	private List<OutlineFilterDescriptor> fActiveFilters = new ArrayList<OutlineFilterDescriptor>();
	private final IPlanOutlineSettings fSettings;
	private final IOutlineSettingsListener fSettingsListener = new PlanOutlineSettingsListener() {

		@Override
		public void handleFilterChanged(IFilterDescription filter, boolean added) {
			// filter changes are not applied to the active filters
		}
	};


	public OutlineViewerFilter(IPlanOutlineSettings planOutlineSettings) {
		this.fSettings = planOutlineSettings;
		fSettings.addSettingsChangeListener(fSettingsListener);
	}

	public void dispose() {
		fSettings.removeSettingsChangeListener(fSettingsListener);
	}

	@Override
	public boolean isFilterProperty(IViewEntry<?> entry, String property) {
		// An entry property matters if any active filter reacts to it.
		for (int i = 0; i < fActiveFilters.size(); i++) {
			OutlineFilterDescriptor filter = fActiveFilters.get(i);
			if (filter.isFilterProperty(entry, property)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean select(IViewEntry<?> entry, IViewModelReader readAccessor) {

		// filters tags are default on
		boolean isTagSelected = true;

		// if there is a tag filter selected, evaluate if entry is selected
		for (OutlineFilterDescriptor filter : fActiveFilters) {
			// Any active tag filter switches the default to rejected, so the entry must then be
			// accepted by at least one tag filter.
			if (filter.isFilterType(OutlineFilterDescriptor.FilterType.TAGS)) {
				isTagSelected = false;
				break;
			}
		}
		// The loop stops at the first tag filter that accepts, so tag filters combine with OR: if
		// A rejects and B accepts, the entry passes.
		for (int i = 0; !isTagSelected && i < fActiveFilters.size(); i++) {
			OutlineFilterDescriptor filter = fActiveFilters.get(i);
			if (filter.isFilterType(OutlineFilterDescriptor.FilterType.TAGS)) {
				isTagSelected = filter.select(entry, readAccessor);
			}
		}

		if (isTagSelected) {

			// regular filters
			boolean filtersPassed = true;
			for (int i = 0; filtersPassed && i < fActiveFilters.size(); i++) {
				OutlineFilterDescriptor filter = fActiveFilters.get(i);
				// Regular filters combine with AND and stop at the first rejection. A filter that
				// is both regular and post is left to the post stage.
				if (filter.isFilterType(OutlineFilterDescriptor.FilterType.REGULAR) && !filter.isFilterType(OutlineFilterDescriptor.FilterType.POST)) {
					filtersPassed &= filter.select(entry, readAccessor);
				}
			}

			// post filters
			for (int i = 0; filtersPassed && i < fActiveFilters.size(); i++) {
				OutlineFilterDescriptor filter = fActiveFilters.get(i);
				if (filter.isFilterType(OutlineFilterDescriptor.FilterType.POST)) {
					filtersPassed &= filter.select(entry, readAccessor);
				}
			}
			return filtersPassed;
		} else {
			return false;
		}
	}

}
