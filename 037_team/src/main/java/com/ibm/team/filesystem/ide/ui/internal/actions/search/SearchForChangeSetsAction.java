/*
 * Change set search: the wizard always starts from a new, empty criteria input, whatever is
 * selected.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.search;

import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.ChangeSetSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.ChangeSetSearchView;

public class SearchForChangeSetsAction extends AbstractSearchAction {

	/**
	 * Also used by SearchForChangeSetsByContributorAction, so both open the same wizard and
	 * results view.
	 */
	public static final AbstractSearchAction.SearchActionArgs ARGS = new AbstractSearchAction.SearchActionArgs(
			ChangeSetSearchCriteriaPart.class,
			Messages.ChangeSetSearchCriteriaPart_searchDialogTitle,
			"com.ibm.team.filesystem.ide.ui.dialog_searchchangesets", //$NON-NLS-1$
			null, ImagePool.CHANGE, ChangeSetSearchView.class);
	
	public SearchForChangeSetsAction() {
		super(ARGS);
	}

	@Override
	protected Object createPartInput(Object firstElement) {
		// The selected element is ignored.
		return new ChangeSetSearchCriteriaPart.Input();
	}
}
