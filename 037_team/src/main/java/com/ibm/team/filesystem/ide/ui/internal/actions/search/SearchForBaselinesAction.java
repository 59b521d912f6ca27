/*
 * Baseline search: the wizard input is baseline criteria created for the repository resolved from
 * the selection, and results open in BaselineSearchView with the baseline image.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.search;

import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.baseline.BaselineSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.baseline.BaselineSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.baseline.BaselineSearchView;
import com.ibm.team.repository.client.ITeamRepository;

public class SearchForBaselinesAction extends AbstractSearchAction {

	public static final AbstractSearchAction.SearchActionArgs ARGS = new AbstractSearchAction.SearchActionArgs(
			BaselineSearchCriteriaPart.class,
			Messages.BaselineSearchCriteriaPart_searchForBaselinesPartName,
			"com.ibm.team.filesystem.ide.ui.dialog_searchbaselines", //$NON-NLS-1$
			null, ImagePool.BASELINE, BaselineSearchView.class);

	public SearchForBaselinesAction() {
		super(ARGS);
	}

	@Override
	protected Object createPartInput(Object firstElement) {
		// Falls back to the default repository when the selection is neither a repository nor a
		// process area.
		ITeamRepository repository = getRepository(firstElement);
		return BaselineSearchCriteria.create(repository); 	
	}
}
