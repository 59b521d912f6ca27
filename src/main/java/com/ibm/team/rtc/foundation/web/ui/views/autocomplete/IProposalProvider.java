/*
 * Source of proposals: a name for the help text, deferred actions for the filter text, and a
 * trigger test that opens the popup.
 */
package com.ibm.team.rtc.foundation.web.ui.views.autocomplete;

import com.ibm.jdojo.Deferred;

public interface IProposalProvider<T> {

	public String getName();

	public Deferred<AutoCompleteAction[]> getActions(IAutoCompleteTarget<T> target, String text, int maxCount);

	public boolean isTrigger(String trigger);
}
