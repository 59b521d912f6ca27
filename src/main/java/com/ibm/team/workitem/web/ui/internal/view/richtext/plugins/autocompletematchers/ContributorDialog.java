/*
 * Shows a team contributor selection dialog that opens already searched: the filter passed in its
 * parameters is kept at construction, then put in the search box and searched once the widget is
 * set up.
 */
package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.autocompletematchers;

import com.ibm.jdojo.process.web.ui.internal.TeamContributorSelectionDialog;

public class ContributorDialog extends TeamContributorSelectionDialog {

	private String _filter;
	
	public static class ContributorDialogParameters extends TeamContributorSelectionDialogParameters{
		
		public String filter;
	
		public native ContributorDialogParameters filter(String filter);
	}
	public ContributorDialog(ContributorDialogParameters args) {
		super(args);
		_filter = args.filter;
	}

	@Override
	public void postCreate() {
		super.postCreate();
		
		// Runs after super.postCreate() so the base setup is done before the field is filled and
		// searched.
		searchText.value = _filter;
		
		_doSearch();
		
		
	}
}
