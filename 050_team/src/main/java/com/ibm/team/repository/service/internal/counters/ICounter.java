package com.ibm.team.repository.service.internal.counters;

import java.io.PrintWriter;

/**
 * A counter is identified by group, name and an optional facet.
 */
public interface ICounter
{
	/**
	 * @return the name of the group to which this counter belongs
	 */
	public String getGroup();

	/**
	 * @return the more specific name of this counter 
	 */
	public String getName();

	/**
	 * @return a name applied to this counter as a way to differentiate multiple instances of the same counter;
	 * may be <code>null</code>
	 */
	public String getFacet();

	/**
	 * This is unique per instance, while clones share group, name and facet.
	 */
	public String getId();

	public void writeCounterDataOn(PrintWriter writer);
}
