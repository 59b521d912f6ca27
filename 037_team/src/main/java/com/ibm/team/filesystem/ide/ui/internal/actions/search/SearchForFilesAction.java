/*
 * File search: criteria are built for the repository resolved from the selection, and results open
 * in FileSearchView with the history view image.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.search;

import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.files.FileSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.files.FileSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.files.FileSearchView;
import com.ibm.team.repository.client.ITeamRepository;

public class SearchForFilesAction extends AbstractSearchAction {

	public final static SearchActionArgs args = new SearchActionArgs(
			FileSearchCriteriaPart.class,
			Messages.FileSearchCriteriaPart_searchForFilesDialogTitle,
			"com.ibm.team.filesystem.ide.ui.dialog_searchfiles", //$NON-NLS-1$
			null, ImagePool.HISTORY_VIEW_STATE_INITIAL, FileSearchView.class);
	
	public SearchForFilesAction() {
		super(args);
	}

	@Override
	protected Object createPartInput(Object firstElement) {
		// Falls back to the default repository when the selection is neither a repository nor a
		// process area.
		ITeamRepository repository = getRepository(firstElement);
		return new FileSearchCriteria(repository); 
	}
}
