package com.ibm.team.filesystem.ui.views;

import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;

/**
 * A tree provider that provides basic filtering capability through the ability
 * to pass in filter text and set the maximum number of results to show at the
 * root node of the tree.
 * 
 */
public interface IFilteredTreeProvider extends ITreeProvider {

	/**
	 * The maximum number of results (top level nodes) shown in the tree
	 * 
	 * @param maxResults
	 */
	public void setMaxResults(int maxResults);

	/**
	 * Flag and filter text to refine results shown at the top level of the tree
	 * 
	 * @param filterText
	 */
	public void setFilterText(String filterText);
}
