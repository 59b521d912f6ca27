/*
 * Offers user mentions for rich-text autocompletion. getActions splits the typed text at its first
 * '@' and matches the rest against the working copy's affiliated contributors. It resolves a
 * Deferred at once with one action per matching user, capped by the limit, plus a final "More
 * Users..." action. Each user action completes the target with the prefix, the user id and a
 * trailing space. The final action opens a single-selection contributor dialog that completes the
 * same way with the chosen user.
 */
package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.autocompletematchers;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.process.web.ui.internal.TeamContributorSelectionDialog;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.NLS;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.api.model.Contributor;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.AutoCompleteAction;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.IAutoCompleteTarget;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.MatchInformation;
import com.ibm.team.workitem.web.ui.internal.view.autocomplete.ProposalProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.WorkItemEditorContext;

public class ContributorProposalProvider extends ProposalProvider<String> {

	private WorkItemEditorContext _context;

	public ContributorProposalProvider(WorkItemEditorContext context) {
		this._context = context;
	}

	@Override
	public Deferred<AutoCompleteAction[]> getActions(
			final IAutoCompleteTarget<String> target, String filter, final int limit) {
		// Everything up to and including the first '@' becomes the prefix. For "see @jo", the
		// prefix is "see @" and the filter is "jo". Without an '@', the prefix is "@" and the
		// whole text is the filter.
		String prefix = "@";
		int index = JSStrings.indexOf(filter, prefix);
		if (index != -1) {
			prefix = filter.substring(0, index + 1);
			filter = filter.substring(index + 1);
		}
		
		final String __prefix = prefix;
		final String __filter = filter;
		
		Deferred<AutoCompleteAction[]> result = new Deferred<AutoCompleteAction[]>();
		// The result is resolved before being returned, so callers get an already-settled
		// Deferred.
		result.resolve(_createActions(target, __prefix, __filter, limit));
		return result;
	}

	private AutoCompleteAction[] _createActions(
			final IAutoCompleteTarget<String> target, final String prefix, final String filter,
			int limit) {
		AutoCompleteAction[] result = JSArrays.create();
		IList<Contributor> contributors = _getKnownUsers();
		for (int idx = 0; idx < contributors.size(); idx++) {
			Contributor contributor = contributors.at(idx);
			// Users with a null label or id are skipped before _matches, which lowercases both
			// values.
			if (contributor.getLabel() != null && contributor.getUserId() != null &&
					_matches(contributor, filter)) {
				// one slot stays reserved for the "More Users..." entry
				if (limit > result.length + 1) {
					AutoCompleteAction action = 
							_createAction(target, contributor, prefix, filter);
					JSArrays.push(result, action);
				}
			}
		}
		final AutoCompleteAction moreAction = 
				new AutoCompleteAction("More Users...", 
						new CallBacks.INoArgsCallback() {
							@Override
							public void invokeCallback() {
								ContributorDialog dialog = 
										new ContributorDialog(
												(ContributorDialog.ContributorDialogParameters) new ContributorDialog.ContributorDialogParameters().
												filter(JSStrings.replace(filter, new JSRegExp("^@"), "")).
												useOkCancel(true).allowMultiple(false));
								Properties.setProperty(dialog, "onOK", new TeamContributorSelectionDialog.IOnOkCallback() {
									
									@Override
									public void onOk(TeamContributorSelectionDialog.SelectedUsers[] users) {
										// Confirming with nothing selected completes nothing.
										if (users.length > 0) {
											TeamContributorSelectionDialog.SelectedUsers user = users[0];
											target.complete(prefix + user.userId + " ", false);
										}
									}
								});
							}
						});
		JSArrays.push(result, moreAction);
		return result;
	}

	private AutoCompleteAction _createAction(final IAutoCompleteTarget<String> target,
			final Contributor user, final String prefix, final String filter) {
		AutoCompleteAction action = 
				new AutoCompleteAction(_getLabel(user), 
						new CallBacks.INoArgsCallback() {
							@Override
							public void invokeCallback() {
								target.complete(prefix + user.getUserId() + " ", false);
							}
						},
						new MatchInformation(_getLabel(user), filter));
		return action;
	}

	private boolean _matches(Contributor user, String filter) {
		// A null filter becomes the empty string, which every id and label contains, so all users
		// match. Matching is a case-insensitive substring test on the id, then on the label.
		filter = filter != null ? JSStrings.toLocaleLowerCase(filter) : "";
		if (JSStrings.indexOf(JSStrings.toLocaleLowerCase(user.getUserId()), filter) != -1) {
			return true;
		}
		if (JSStrings.indexOf(JSStrings.toLocaleLowerCase(user.getLabel()), filter) != -1) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isTrigger(String filter) {
		if (filter == "@") {
			return true;
		}
		return false;
	}

	private IList<Contributor> _getKnownUsers() {
		// Without a context, the list is empty and only the "More Users..." action is offered.
		return _context != null ? _context.workingCopy.getAffiliatedContributors() : new ArrayList<Contributor>();
	}

	private String _getLabel(Contributor user) {
		// Produces text of the form "@u1 (Label)", which is also the text MatchInformation
		// highlights the filter in.
		return NLS.bind("@${0} (${1})", user.getUserId(), user.getLabel());
	}
	
	@Override
	public String getName() {
		return "user";
	}

}
