package com.ibm.team.workitem.web.mvvm.model.providers;

import com.ibm.jdojo.Deferred;

/**
 * Supplies the values that match the given filter options, e.g. the proposals of a queryable
 * combo. The values come asynchronously: the returned deferred resolves with them, or is
 * rejected with the error of the request.
 *
 * @param <T> the type of the values, an array of items
 */
public interface IFilteredDataProvider<T> {

	Deferred<T> getValues(FilterOptions filter);
}
