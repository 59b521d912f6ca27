/*
 * Keeps only plan items whose due date is on the same calendar day as the plan's reference time,
 * and passes all other entries. Both instants go through trimToDay, so the time of day is ignored.
 * Items without a due date are hidden.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.Calendar;
import java.util.Date;

public class NotDueTodayFilterDescriptor extends OutlineFilterDescriptor {

	private static final String ID = "FILTER_NOT_DUE_TODAY"; //$NON-NLS-1$

	public NotDueTodayFilterDescriptor() {
		super(ID, Messages.NotDueTodayFilterDescriptor_LABEL, Messages.NotDueTodayFilterDescriptor_DESCRIPTION);
	}

	@Override
	public boolean select(IViewEntry<?> entry, IViewModelReader readAccessor) {

		if (!EntryUtils.isType(entry, PlanItem.class))
			return true;

		PlanItem item = (PlanItem) entry.getElement();

		Date dueDate = item.getDueDate();
		if (dueDate != null && trimToDay(dueDate.getTime()) == trimToDay(item.getPlan().getReferenceTime().getTime())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns midnight at the start of the day containing date, in the default time zone. For
	 * example, 14:20 and 09:05 on one day map to the same value.
	 */
	private long trimToDay(long date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);
	    cal.set(Calendar.HOUR_OF_DAY, 0);
	    cal.set(Calendar.MINUTE, 0);
	    cal.set(Calendar.SECOND, 0);
	    cal.set(Calendar.MILLISECOND, 0);
	    return cal.getTimeInMillis();
    }


	@Override
	public boolean isFilterType(FilterType filterType) {
		if (filterType == FilterType.REGULAR)
			return true;
		return false;
    }

	@Override
	public boolean isFilterProperty(IViewEntry<?> entry, String property) {
		return PlanItem.DUE_DATE.getId().equals(property);
    }
}
