package com.ibm.team.scm.web.ui.internal.view.search;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.scm.web.ui.internal.page.ScmPageController;

/**
 * View that provides search functionality and displays search results.
 */
@Stub
public class SearchPage extends _Widget {
	/**
	 * Argument object for the constructor, declared as a class so callers set a typed controller
	 * field instead of passing an untyped map.
	 */
	public static class SearchPageParams {
		/**
		 * The page controller this view is created for.
		 */
		public ScmPageController controller;
	}
	/** Template path. */
	public Object templatePath;
	
	/** A dijit._Widget.ctor() override created to get a type hint. */
	public SearchPage(SearchPageParams args) {
	}

	/** Initializes the view, which includes creating subviews, loading messages and preparing the default view. */
	@Override
	public native void postCreate();
	
	/** Unloads all the resources created immediately after postCreate() and invokes base method. */
	public native void destroy();
	
	/** Renders this view with the given search results. */
	public native void setContent(Object content);
	
	/**
	 * Returns the name input of the search fields.
	 */
	public native HTMLInputElement getNameInput();
}
