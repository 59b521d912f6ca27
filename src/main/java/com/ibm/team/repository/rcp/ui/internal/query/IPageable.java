package com.ibm.team.repository.rcp.ui.internal.query;

import org.eclipse.core.databinding.observable.value.IObservableValue;

/**
 * A query whose results are fetched a page at a time.
 */
public interface IPageable {

	/**
	 * Whether there are results not fetched yet.
	 */
	public IObservableValue hasMore();

	/**
	 * How many results have been fetched.
	 */
	public IObservableValue fetchedSize();

	/**
	 * How many results there are in all.
	 */
	public IObservableValue totalSize();

	/**
	 * Fetches the next page of results.
	 */
	public void goMore();
}
