package com.ibm.team.jis.lqe.compaction;

/**
 * The state of the compactions of a node: whether one is running or waiting to start, when the
 * last one started and how far it went.
 */
public interface ICompactionState {

	public boolean isRunning();

	/**
	 * @return whether a compaction waits for the node to be ready
	 */
	public boolean isPreparing();

	/**
	 * @return the start time of the last compaction, in milliseconds since the epoch
	 */
	public long getLastStartTime();

	/**
	 * @return the progress of the last compaction, as text
	 */
	public String getProgress();

	/**
	 * @return the id of the node the state belongs to
	 */
	public String getNodeId();
}
