package com.ibm.team.apt.internal.ide.ui.actions;

import java.util.List;

/**
 * Registry for recently used tags.
 */
public interface IRecentlyUsedTagsRegistry {

	/**
	 * Returns at most maxCount recently used tags.
	 */
	public List<String> getTags(int maxCount);

	/**
	 * Records tag as recently used.
	 */
	public void registerRecentlyUsedTag(String tag);

}
