/*
 * Supplies autocomplete proposals for mentioning users in rich text. getActions splits the typed
 * key at its first "@" and resolves a Deferred at once with actions built from the contributors
 * affiliated with the editor's working copy. Each contributor that matches becomes an action that
 * completes the text as prefix, user id and a trailing space. A final "More Users..." action opens
 * a contributor dialog and completes the text the same way with the first user chosen there.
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

/**
 * Proposal provider for user mentions
 *
 */
public class ContributorProposalProvider extends ProposalProvider<String> {

    /**
     * May be null, in which case no known users are listed and only the "More Users..." action is
     * offered.
     */
    private WorkItemEditorContext _context;


    public ContributorProposalProvider(final WorkItemEditorContext context) {
    	this._context = context;
    }

	/**
	 * Key "ab@jo" gives prefix "ab@" and filter "jo"; key "jo" has no "@", so it keeps the default
	 * prefix "@" and the whole key as filter.
	 */
	public Deferred<AutoCompleteAction[]> getActions(final IAutoCompleteTarget<String> target, String key, final int limit) {
    	String prefix = "@";
    	String filter = key;
    	int index = JSStrings.indexOf(filter, "@");
    	if (index != -1) {
    		prefix = filter.substring(0, index+1);
    		filter = filter.substring(index + 1);
    	}

        // Resolved before it is returned, so callers get an already computed list even though the
        // API is asynchronous.
        Deferred<AutoCompleteAction[]> result = new Deferred<AutoCompleteAction[]>();
        result.resolve(_createActions(target, prefix, filter, limit));
        return result;
    }

    private AutoCompleteAction[] _createActions(final IAutoCompleteTarget<String> target, final String prefix, final String filter, final int limit) {
    	AutoCompleteAction[] result = JSArrays.create();
    	IList<Contributor> contributors = _getKnownUsers();

    	for (int idx = 0; idx < contributors.size(); ++idx) {
    	    Contributor contributor = contributors.at(idx);
    	    // Contributors without a label or user id are skipped, because both values are
    	    // lowercased when matching and shown in the label.
    	    if (contributor.getLabel() != null && contributor.getUserId() != null) {
				if (_matches(contributor, filter)) {
					// Keeps at most limit minus one contributor actions to leave room for "More
					// Users...": with limit 5, pushes happen at lengths 0 to 3, giving 4 users
					// plus the extra action; a limit of 1 or less yields users none.
					if (limit > result.length + 1) {
						JSArrays.push(result, _createAction(target, contributor, prefix, filter));
					}
				}
			}
		}

    	// Always appended, even when no contributor matched, so a user can still be found through
    	// the dialog.
    	AutoCompleteAction moreAction = new AutoCompleteAction("More Users...", new CallBacks.INoArgsCallback() {
			public void invokeCallback() {
				ContributorDialog dialog = new ContributorDialog(
								(ContributorDialog.ContributorDialogParameters) new ContributorDialog.ContributorDialogParameters().
												filter(JSStrings.replace(filter, new JSRegExp("^@"), "")).
												useOkCancel(true).allowMultiple(false)
								);
				// The OK handler is set as a property on the dialog object after construction
				// rather than through the parameters.
				Properties.setProperty(dialog, "onOK", new TeamContributorSelectionDialog.IOnOkCallback() {
					public void onOk(TeamContributorSelectionDialog.SelectedUsers[] users) {
						// Only the first selected user is used; an empty selection completes
						// nothing.
						if (users.length > 0) {
							TeamContributorSelectionDialog.SelectedUsers user = users[0];
							target.complete(prefix + _getUserIdWithSpaces(user.userId) + " ", false);
						}
					};
				});
			}
		});

        JSArrays.push(result, moreAction);
    	return result;
    }

    private AutoCompleteAction _createAction(final IAutoCompleteTarget<String> target, final Contributor user, final String prefix, final String filter) {

        AutoCompleteAction action = new AutoCompleteAction(
            _getLabel(user), new CallBacks.INoArgsCallback() {
            	public void invokeCallback() {
                    String finalUserId = prefix;
                    finalUserId += _getUserIdWithSpaces(user.getUserId());
                    finalUserId += " ";
            		target.complete(finalUserId, false);
        		}
        	},
        	new MatchInformation(_getLabel(user), filter));

        return action;
    }

    /**
     * Quotes ids that contain a space so the mention stays one token: "a b" becomes "\"a b\"",
     * while "ab" is returned as is.
     */
    private String _getUserIdWithSpaces(String userId) {
    	if (userId.indexOf(" ") > -1) {
    		return "\"" + userId + "\"";
    	}

    	return userId;
    }

    /**
     * Case-insensitive substring test against both user id and label; a null filter becomes "",
     * which matches every contributor.
     */
    private boolean _matches(Contributor workItem, String filter) {
        filter = filter != null ? JSStrings.toLocaleLowerCase(filter) : "";
        if (JSStrings.indexOf(JSStrings.toLocaleLowerCase(workItem.getUserId()), filter) == -1 && JSStrings.indexOf(JSStrings.toLocaleLowerCase(workItem.getLabel()), filter) == -1) {
            return false;
        }
        return true;
    }
	/**
     * returns true if a newly entered character triggers a refresh of the available content proposals
     * @param character the character typed into the text widget
     * @return true to trigger the creation of content proposals
     */
    public boolean isTrigger(String character){
    	if (character == "@") {
    		return true;
    	}
        return false;
    }

    private IList<Contributor> _getKnownUsers() {
    	return  (_context != null ? _context.workingCopy.getAffiliatedContributors(): new ArrayList<Contributor>());
    }

	private String _getLabel(Contributor con){
		return NLS.bind("@${0} (${1})", con.getUserId(),  con.getLabel());
	}


	public String getName() {
		return "user";
	}
}
