package com.ibm.team.filesystem.common.internal.rest.debug.core;

import org.eclipse.emf.ecore.EObject;

/**
 * One counter of the daemon: what kind of context it counts in (e.g. "Connection", "Received Request",
 * "Notification"), the context, the statistic's name and its value.
 */
public interface StatisticDTO extends EObject {

	public void setContextType(String value);

	public String getContext();

	public void setContext(String value);

	public String getStatisticName();

	public void setStatisticName(String value);

	public long getValue();

	public void setValue(long value);
}
