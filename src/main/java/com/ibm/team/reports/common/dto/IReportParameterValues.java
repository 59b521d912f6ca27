package com.ibm.team.reports.common.dto;

import java.util.List;

/**
 * Choices for one parameter, with optional child choices per value; children index 2 belongs to
 * values index 2.
 */
public interface IReportParameterValues {

	public String getParameterName();

	public void setParameterName(String parameterName);

	public int getFlags();

	public void setFlags(int flags);

	/**
	 * Note that the offset of each item in this list matches up with the offset of the corresponding item in
	 * {@link #getLabels()}.
	 */
	public List<String> getValues();

	/** @return the labels for this list. */
	public List<String> getLabels();

	/**
	 * @return the children arranged by parent value. The offset of each element of this list corresponds with the index
	 *         of a concomitant element of {@link #getValues()}. Not all elements, however, are required to be
	 *         populated in a sparse array.
	 */
	public List<IReportParameterValues> getChildren();

}
