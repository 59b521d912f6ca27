package com.ibm.team.reports.rcp.ui.internal.utils;

/**
 * The interface for in-model change listeners.
 */
public interface IChangeListener<SourceType,EventType> {
	/**
	 * Called when the source has changed.
	 * @param source
	 * @param propertyId
	 */
	public void changed(SourceType source, EventType propertyId);
}
