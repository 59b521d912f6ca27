/*
 * Lock search: the wizard input holds the repository resolved from the selection.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.search;

import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockSearchView;

public class SearchForLocksAction extends AbstractSearchAction {

	public static final AbstractSearchAction.SearchActionArgs ARGS = new AbstractSearchAction.SearchActionArgs(
			LockSearchCriteriaPart.class,
			Messages.SearchForLocksAction_0,
			"com.ibm.team.filesystem.ide.ui.dialog_searchlocks", //$NON-NLS-1$
			null, ImagePool.LOCK, LockSearchView.class);
	
	public SearchForLocksAction() {
		super(ARGS);
	}

	@Override
	protected Object createPartInput(Object firstElement) {
		// getRepository falls back to the default repository, so this also works with an empty
		// selection.
		return new LockSearchCriteriaPart.Input(getRepository(firstElement));
	}
}
