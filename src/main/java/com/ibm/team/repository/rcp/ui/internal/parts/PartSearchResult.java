/*
 * Wraps a PartSearchQuery as a search result, taking the label, image and tooltip from it. The
 * listener methods do nothing, so the result never reports changes, and getQuery and getPartQuery
 * return the same object.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultListener;

public class PartSearchResult implements ISearchResult {

	private PartSearchQuery query;

	public PartSearchResult(PartSearchQuery query) {
		this.query = query;
	}

	public void addListener(ISearchResultListener l) {

	}

	public ImageDescriptor getImageDescriptor() {
		return query.getImage();
	}

	public String getLabel() {
		return query.getLabel();
	}

	public PartSearchQuery getPartQuery() {
		return this.query;
	}

	public ISearchQuery getQuery() {
		return query;
	}

	public void removeListener(ISearchResultListener l) {
	}

	public String getTooltip() {
		return this.query.getTooltip();
	}

}
