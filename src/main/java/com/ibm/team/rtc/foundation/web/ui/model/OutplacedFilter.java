/*
 * Filters view entries by keeping only those tagged with the primary location tag, while reporting
 * no property as relevant to filtering.
 */
package com.ibm.team.rtc.foundation.web.ui.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryTag;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;

public class OutplacedFilter extends DojoObject implements IViewEntryFilter {
	
	public boolean isFilterProperty(IViewEntry< ? > entry, String property) {
		return false;
	}
	
	public boolean select(IViewEntry< ? > entry, IViewModelReader readAccessor) {
		// An entry without the tag is dropped, whatever the reader would show about it.
		return entry.hasTag((IViewEntryTag) PrimaryLocationTag.INSTANCE);
	}

}
