/*
 * An abstract autocomplete proposal provider that sends the filter text to an
 * IFilteredDataProvider and turns the returned model objects into QueryableComboActions through
 * the subclass hooks _getLabel and _createAction. A static counter numbers every query, so only
 * the newest query resolves or rejects the Deferred it returned.
 */
package com.ibm.team.workitem.web.mvvm.view.queryable.combo.providers;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.AutoCompleteAction;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.IAutoCompleteTarget;
import com.ibm.team.workitem.web.mvvm.model.providers.FilterOptions;
import com.ibm.team.workitem.web.mvvm.model.providers.IFilteredDataProvider;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;
import com.ibm.team.workitem.web.ui.internal.view.autocomplete.ProposalProvider;

public abstract class ValueSetBasedProposalProvider<M> extends
		ProposalProvider<QueryableComboAction> {

	/**
	 * Static, so it is shared by every instance and subclass: a query from one provider makes a
	 * pending query from another stale as well.
	 */
	private static int _queryInProgress = 0;

	protected static final String EMPTY_FILTER = "";
	protected final IFilteredDataProvider<M[]> _valueSetProvider;

	public ValueSetBasedProposalProvider(IFilteredDataProvider<M[]> valueSetProvider) {
		this._valueSetProvider = valueSetProvider;
	}

	@Override
	public Deferred<AutoCompleteAction[]> getActions(
			final IAutoCompleteTarget<QueryableComboAction> target, final String filter, final int limit) {

		// Example: queries 1 and 2 are started; when query 1 answers, the counter is 2, so query
		// 1's Deferred is never settled.
		final int queryId = ++_queryInProgress;

		final Deferred<AutoCompleteAction[]> result = new Deferred<AutoCompleteAction[]>();

		// An empty filter resolves at once with no actions and never calls the data provider.
		if (filter == EMPTY_FILTER) {
			result.resolve(new AutoCompleteAction[0]);
			return result;
		}

		final Deferred<M[]> deferredResult = this._valueSetProvider
				.getValues(new FilterOptions().searchTerm(filter));
		deferredResult.then(new Promise.IDeferredHandler<M[]>() {
			@Override
			public M[] handle(M[] results) {
				if (_queryInProgress == queryId) {
					result.resolve(_createActions(results, target, filter, limit));
				}
				// The results are returned unchanged so that later handlers in the chain still
				// receive them.
				return results;
			}
		}, new Promise.IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				// Errors from stale queries are dropped; the counter only grows, so this matches
				// the success path's equality check.
				if (_queryInProgress > queryId)
					return error;
				result.reject(error);
				return error;
			}
		});
		return result;
	}

	private QueryableComboAction[] _createActions(M[] modelObjects,
			IAutoCompleteTarget<QueryableComboAction> target, final String filter, final int limit) {
		QueryableComboAction[] result = JSArrays.<QueryableComboAction>create();
		for (M modelObject : modelObjects) {
			// Objects with a null label are skipped and do not count toward the limit; with a
			// limit of 2 and five labelled objects, only the first two become actions.
			if (null != _getLabel(modelObject)) {
				if (result.length < limit) {
					JSArrays.push(result, _createAction(target, modelObject,
							filter), new QueryableComboAction[0]);
				}
			}
		}
		return result;
	}

	protected abstract String _getLabel(M modelObject);

	protected abstract QueryableComboAction _createAction(
			IAutoCompleteTarget<QueryableComboAction> target, M modelObject,
			String filter);

	@Override
	public boolean isTrigger(String trigger) {
		// No trigger string is recognized by this provider.
		return false;
	}

}
