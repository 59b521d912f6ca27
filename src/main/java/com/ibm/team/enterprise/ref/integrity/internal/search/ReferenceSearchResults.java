/*
 * Holds the tree nodes produced by a reference search, the listeners that watch it, and its query,
 * and builds the status label from that query's parameters. Subclasses supply the found and
 * not-found message patterns. setResults marks the search as finished but does not notify
 * listeners; fireSearchResultsChanged must be called for a page to refresh.
 */
package com.ibm.team.enterprise.ref.integrity.internal.search;

import com.ibm.team.enterprise.ref.integrity.internal.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.osgi.util.NLS;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResultListener;
import org.eclipse.search.ui.SearchResultEvent;

/**
 * The Enterprise Extensions Reference Search Results
 *
 */
public abstract class ReferenceSearchResults implements IReferenceSearchResults {

	protected final List<ISearchResultListener> fListeners= new ArrayList<ISearchResultListener>();
	protected List<TreeNode> fResults = new ArrayList<TreeNode>();
	protected String fLabel;
	protected boolean fSearchFinished;
	protected ISearchQuery fQuery;

	public ReferenceSearchResults(ISearchQuery query) {
		fQuery = query;
	}

	/**
	 * Fire a change in the search results
	 *
	 * @param event
	 */
	public void fireSearchResultsChanged(final SearchResultEvent event) {
		// Listeners are called in list order on the caller's thread.
		for (ISearchResultListener l: fListeners)
			l.searchResultChanged(event);
	}

	public List<TreeNode> getResults() {
		return fResults;
	}

	/**
	 * Set the results of this search
	 *
	 * @param results
	 */
	public void setResults(List<TreeNode> results) {
		// Marks the search as finished so that getLabel stops reporting "not complete". A missing
		// or empty "search_label" parameter falls back to the unspecified-label message.
		fSearchFinished = true;
		fResults = results;
		IReferenceSearchQuery query = (IReferenceSearchQuery)fQuery;
		fLabel = (String)query.getSearchParameters().get("search_label");
		if (fLabel == null || fLabel.equals("")) {
			fLabel = Messages.message_unspecified_label;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.search.ui.ISearchResult#addListener(org.eclipse.search.ui.ISearchResultListener)
	 */
	public void addListener(ISearchResultListener l) {
		synchronized (fListeners) {
			// A listener already present is not added twice.
			if (!fListeners.contains(l))
				fListeners.add(l);
		}
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getLabel() {
		String resultsStr = "";
		IReferenceSearchQuery query = (IReferenceSearchQuery) fQuery;
		String targetLabel = (String)query.getSearchParameters().get("search_label");
		// There are three states: not finished, finished with nothing found, and finished with
		// references found. For example, with "search_label" set to X and references found, X is
		// bound into the {0} slot of getReferencesFoundLabel's pattern.
		if (!fSearchFinished) {
			resultsStr = Messages.results_message_search_not_complete;
		}  else if (!query.isReferenceFound()){
			resultsStr = NLS.bind(getNoReferencesFoundLabel(), targetLabel);
		} else {
			resultsStr = NLS.bind(getReferencesFoundLabel(), targetLabel);
		}
		return resultsStr;
	}

	public ISearchQuery getQuery() {
		return fQuery;
	}

	public String getTooltip() {
		return null;
	}

	public void removeListener(ISearchResultListener l) {
		synchronized (fListeners) {
			fListeners.remove(l);
		}
	}



}
