package com.ibm.team.workitem.web.mvvm.model.providers;

/**
 * Options of a request to an {@link IFilteredDataProvider}: the term the values are searched for.
 * The setters return the options, so a request can be built in one chain, e.g.
 * <code>new FilterOptions().searchTerm(filter)</code>. Providers that need more options extend it.
 */
public class FilterOptions {

	public String searchTerm;

	public FilterOptions searchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
		return this;
	}
}
