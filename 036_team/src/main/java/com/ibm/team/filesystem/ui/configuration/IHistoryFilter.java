package com.ibm.team.filesystem.ui.configuration;

/**
 * API to be implemented by history filter providers.
 */
public interface IHistoryFilter {
	
	/**
	 * Answers if this filter contains the given entry.
	 */
	public boolean contains(IHistoryEntry entry);
	
	/**
	 * The filter name. It would be shown to the user.
	 */
	public String getName();
}
