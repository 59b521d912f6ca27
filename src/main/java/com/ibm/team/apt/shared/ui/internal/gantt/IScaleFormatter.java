package com.ibm.team.apt.shared.ui.internal.gantt;

import com.ibm.team.apt.api.common.IInstant;

/**
 * Writes the label of a tick of a {@link Scale}: the tick that starts at the given instant.
 */
public interface IScaleFormatter {

	public String getLabel(IInstant instant);

	/**
	 * @return <code>true</code> when the label also names the larger unit the tick lies in (the
	 *         month of a day, the year of a month), as the upper timeline of the gantt chart shows
	 */
	public boolean hasContext();
}
