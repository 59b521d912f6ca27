/*
 * Abstract contract requiring load items to report item counts by state, remaining work time and
 * summed estimates.
 */
package com.ibm.team.apt.internal.client.teamload;

public abstract class AbstractLoadItem {

	public abstract long getNumberOfOpenItems();

	public abstract long getNumberOfClosedItems();

	public abstract long getNumberOfEstimatedItems();

	public abstract long getWorkTimeLeft();

	public abstract long getSumOfEstimates();
}
