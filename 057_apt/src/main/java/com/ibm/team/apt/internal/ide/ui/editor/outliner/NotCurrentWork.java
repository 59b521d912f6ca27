/*
 * Hides plan items whose scheduled time falls outside a two-week window around the midnight that
 * starts the plan's reference day, and lets every non-plan-item entry through. The window is
 * rebuilt in select on each call. The filter declares itself a regular filter that reacts to the
 * scheduled-time property.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.common.Timespan;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.Calendar;

/**
 * Filter to show only tasks whose scheduled time overlaps the week before and the week after
 * the plan's reference day.
 */
public class NotCurrentWork extends OutlineFilterDescriptor {

	private static final String ID = "FILTER_NOT_CURRENT_WORK"; //$NON-NLS-1$

	public NotCurrentWork() {
		super(ID, Messages.NotCurrentWork_LABEL, Messages.NotCurrentWork_DESCRIPTION);
	}

	@Override
	public boolean select(IViewEntry<?> entry, IViewModelReader readAccessor) {

		if (!EntryUtils.isType(entry, PlanItem.class))
			return true;

		PlanItem item = (PlanItem) entry.getElement();

		Calendar startDate = Calendar.getInstance();
		startDate.setTime(item.getPlan().getReferenceTime());
		startDate.set(Calendar.HOUR_OF_DAY, 0);
		startDate.set(Calendar.MINUTE, 0);
		startDate.set(Calendar.SECOND, 0);
		startDate.set(Calendar.MILLISECOND, 0);

		// Example: a reference time of Wednesday 15:30 gives a start of the previous Wednesday
		// 00:00. Adding two weeks gives an end of the next Wednesday 00:00, in the default time
		// zone.
		startDate.add(Calendar.WEEK_OF_YEAR, -1);

		Calendar endDate = (Calendar) startDate.clone();
		endDate.add(Calendar.WEEK_OF_YEAR, 2);

		Timespan scheduledTime = item.getScheduledTime();
		// Both comparisons are strict, so a task that ends exactly at the window start, or starts
		// exactly at its end, is hidden. Items with no scheduled time are hidden too.
		if (scheduledTime != null && (scheduledTime.getEnd().getTime() > startDate.getTimeInMillis()) && (scheduledTime.getStart().getTime() < endDate.getTimeInMillis())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isFilterType(FilterType filterType) {
		if (filterType == FilterType.REGULAR)
			return true;
		return false;
    }

	@Override
    public boolean isFilterProperty(IViewEntry<?> entry, String property) {
		return PlanItem.SCHEDULED_TIME.getId().equals(property);
    }
}
