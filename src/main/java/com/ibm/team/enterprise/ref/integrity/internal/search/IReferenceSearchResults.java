package com.ibm.team.enterprise.ref.integrity.internal.search;

import java.util.List;

import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.SearchResultEvent;

public interface IReferenceSearchResults extends ISearchResult {

	/**
	 * Returns the references found.
	 * 
	 * @return a list of referents found
	 */
	public List<TreeNode> getResults();

	/**
	 * Set referents found.
	 * 
	 * @param resources
	 */
	public void setResults(List<TreeNode> resources);

	/**
	 * The results changed.
	 * 
	 * @param event
	 */
	public void fireSearchResultsChanged(SearchResultEvent event);

	/**
	 * Label text for a search with no references; getReferencesFoundLabel supplies the one for
	 * found references.
	 */
	public String getNoReferencesFoundLabel();

	public String getReferencesFoundLabel();

}
