package com.ibm.team.apt.shared.ui.internal.gantt;

import com.ibm.team.apt.api.common.ITimespan;

/**
 * Holds the time range that a part of the gantt chart shows (the overview, or the selection in
 * it) and tells its listeners when the range changes, so that the header, the zoom actions and the
 * other range follow.
 */
public interface IRangeMediator {

	/**
	 * Told of each change of the range.
	 */
	public interface IRangeListener {

		public void rangeChanged(ITimespan range);
	}

	public ITimespan getRange();

	public void setRange(ITimespan timespan);

	/**
	 * Sets the range to the default one, worked out from what the chart holds, and tells the
	 * listeners.
	 */
	public void setDefault();

	public void addRangeListener(IRangeListener listener);

	public void removeRangeListener(IRangeListener listener);
}
