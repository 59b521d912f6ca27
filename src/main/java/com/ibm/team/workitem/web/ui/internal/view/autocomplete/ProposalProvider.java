/*
 * Provides a shared base for proposal providers. filterActions lowercases the filter, turning null
 * into an empty string, and hands it to a QueryableActionFilter built over the given actions.
 * isTrigger rejects every suggestion unless a subclass overrides it. NULL_PROVIDER is a shared
 * provider whose getActions never delivers any actions.
 */
package com.ibm.team.workitem.web.ui.internal.view.autocomplete;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.AutoCompleteAction;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.IAutoCompleteTarget;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.IProposalProvider;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableActionFilter;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;

/**
 * Base class for all IProposalProvider implementations which support the
 * common 'actions' paradigm.
 */
public abstract class ProposalProvider<T> extends DojoObject implements IProposalProvider<T> {

	/**
	 * Shared instance of the empty provider; its constructor is private, so outside code can only
	 * use this one.
	 */
	public static ProposalProvider<QueryableComboAction> NULL_PROVIDER = new NullProposalProvider();
	
	public static int DEFAULT_LIMIT = 1000;
	
	public QueryableComboAction[] filterActions(QueryableComboAction[] actionsToFilter, String filter) {
		// Null becomes an empty string so the filter always gets a lowercase string to match
		// against.
		filter = filter != null ? JSStrings.toLocaleLowerCase(filter) : ""; //$NON-NLS-1$
		return new QueryableActionFilter(actionsToFilter).apply(filter);
	}
	
	public boolean isTrigger(String suggestion) {
		return false;
	}
	
	public abstract String getName();

	@SuppressWarnings("serial")
	public static class NullProposalProvider extends ProposalProvider<QueryableComboAction> {

		private NullProposalProvider() {}
		
		@Override
		public Deferred<AutoCompleteAction[]> getActions(IAutoCompleteTarget<QueryableComboAction> target, String filter, int limit) {
			Deferred<AutoCompleteAction[]> deferred = new Deferred<AutoCompleteAction[]>();
			// Do not resolve()
			return deferred;
		}
		
		@Override
		public String getName() {
			return "No Proposals"; //$NON-NLS-1$
		}
	}
}
