/*
 * Read-only counts of plan items by open and closed status, plus whether an iteration is
 * specified.
 */
package com.ibm.team.apt.internal.client;

public interface IPlanProgress {

	public abstract long getTotalCount();

	public abstract long getOpenCount();

	public abstract long getClosedCount();

	public abstract long getExpectedClosedCount();

	public abstract boolean isIterationSpecified();
}
