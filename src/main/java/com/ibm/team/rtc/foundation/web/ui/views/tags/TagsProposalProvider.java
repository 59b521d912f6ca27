/*
 * Supplies autocomplete proposals from a settable list of tag strings, matching by
 * case-insensitive substring. getActions returns a Deferred that is already resolved with at most
 * limit matching actions, and isTrigger reports whether any tag matches. Each action, when
 * invoked, completes its target with the chosen tag.
 */
package com.ibm.team.rtc.foundation.web.ui.views.tags;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.AutoCompleteAction;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.IAutoCompleteTarget;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.IProposalProvider;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.MatchInformation;

public class TagsProposalProvider extends DojoObject implements IProposalProvider<String> {

	/**
	 * Starts empty, so every filter yields no proposals until setPossibleTags is called.
	 */
	private String[] _possibleTags = JSArrays.<String>create();
	
	public void setPossibleTags(String[] possibleTags) {
		this._possibleTags = possibleTags;
	}
	
	public Deferred<AutoCompleteAction[]> getActions(IAutoCompleteTarget<String> target, String filter, int limit) {
		Deferred<AutoCompleteAction[]> deferred = new Deferred<AutoCompleteAction[]>();
		deferred.resolve(_createActions(target, filter, limit));
		return deferred;
	}

	/**
	 * Asks for a single match and passes a null target; the target is only used when an action is
	 * invoked, and these actions are discarded.
	 */
	public boolean isTrigger(String filter) {
		AutoCompleteAction[] results = _filter(null, filter, 1);
		if(results.length > 0){
			return true;
		}else{
			return false;
		}
	}
	
	private  AutoCompleteAction[] _createActions(IAutoCompleteTarget<String> target, String filter, int limit) {
		AutoCompleteAction[] actions = _filter(target, filter, limit);
		return actions;
	}
	
	/**
	 * Scans in list order and stops as soon as limit matches are found; a limit of 0 or less never
	 * equals the growing length, so every match is returned.
	 */
	private AutoCompleteAction[] _filter(final IAutoCompleteTarget<String> target, String filter, int limit) {
		final AutoCompleteAction[] autoActions = JSArrays.<AutoCompleteAction>create();
		for (final String tag : this._possibleTags) {
			if (_matches(tag, filter)) {
				JSArrays.push(autoActions, _createAction(target, tag, filter));
				if(autoActions.length == limit){
					return autoActions;
				}
			}
		}
		return autoActions;

	}
	
	private AutoCompleteAction _createAction(final IAutoCompleteTarget<String> target, final String tag, String filter){
		AutoCompleteAction action = new AutoCompleteAction(tag, new CallBacks.INoArgsCallback(){
			public void invokeCallback() {
				target.complete(tag, false);
			}
		}, new MatchInformation(tag, filter));
		return action;
	}
	
	/**
	 * Both sides are lower-cased, so "Bug" matches "debug"; a null filter becomes empty, which
	 * every tag contains, so it matches all tags.
	 */
	private boolean _matches(String data, String filter) {		
		filter = (filter != null) ? JSStrings.toLocaleLowerCase(filter) : "";
		data = JSStrings.toLocaleLowerCase(data);
		if(JSStrings.indexOf(data, filter) != -1){
			return true;
		}
		return false;
	}

	public String getName() {
		return null;
	}
}
