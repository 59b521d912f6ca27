package com.ibm.team.scm.web.ui.internal.view.search;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.scm.web.ui.internal.page.ScmPageController;

/** 
 * View that displays search results.
 */
@Stub
public class SearchResultPage extends _Widget {
	/**
	 * Argument object for the constructor, declared as a class so callers set a typed controller
	 * field instead of passing an untyped map.
	 */
	public static class SearchResultPageParams {
		/**
		 * The page controller this view is created for.
		 */
		public ScmPageController controller;
	}
	/** Template path. */
	public Object templatePath;
	
	/** A dijit._Widget.ctor() override created to get a type hint. */
	public SearchResultPage(SearchResultPageParams args) {
	}
	
	/** Initialization. */
	@Override
	public native void postCreate();

	/** Unloads all the resources created immediately after postCreate() and invokes base method. */
	public native void destroy();
	
	/** Renders this view with the given search results. */
	public native void setContent(Object content);
	
	/** Adds available values for number of matches to show per page. */
	protected native void _populateItemsPerPageSelect(Object select);

	/** Performs user-requested search. */
	protected native void _doFilter(Object evt);
	
	/** Runs search query with the query properties from the _search object. */
	protected native void _runQuery();

	/** Shows result and stats rows. Callback for _runQuery(). */
	protected native void _renderResults(Object searchResponse);
	
	/** Updates the less, more, reload buttons based on current query properties. */
	protected native void _updatePaging(Object result);

	/** Appends a row to the results table. */
	protected native void _appendRow(Object tBody, Object name, Object url, Object matchingFields, Object stylePrefix);

	/** Helper for _appendRow(). */
	protected native void _appendRowElement(Object row, Object cellWidth, Object cellStyle, Object valueText);
	
	/**
	 * Builds the message row placed in the given results table body when there are no matches to
	 * list.
	 */
	protected native Object _createNoneMessage(Object tBody);
}
