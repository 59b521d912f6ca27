package com.ibm.team.jis.lqe.compaction;

/**
 * The schedule of the compactions of a node's datasets: whether they are enabled, on which
 * weekdays and at what time they run.
 */
public interface ICompactionConfig {

	public boolean isSunday();

	public boolean isMonday();

	public boolean isTuesday();

	public boolean isWednesday();

	public boolean isThursday();

	public boolean isFriday();

	public boolean isSaturday();

	/**
	 * @return the hour of the day (0-23) the compactions run at
	 */
	public int getHour();

	/**
	 * @return the minute of the hour the compactions run at
	 */
	public int getMinute();

	public boolean isEnabled();

	/**
	 * @return the id of the node the schedule belongs to
	 */
	public String getNodeId();
}
