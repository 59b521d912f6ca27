/*
 * Component search: when the selection is a domain subtree under a process area, the criteria
 * start with that area as owner and its repository. Otherwise they use the repository resolved
 * from the selection and a null team area item as owner.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.search;

import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchView;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.scm.common.internal.util.ItemId;

public class SearchForComponentsAction extends AbstractSearchAction {

	public static final AbstractSearchAction.SearchActionArgs ARGS = new AbstractSearchAction.SearchActionArgs(
			ComponentSearchCriteriaPart.class,
			Messages.ComponentSearchCriteriaPart_searchForComponentsPartName,
			"com.ibm.team.filesystem.ide.ui.dialog_searchcomponents", //$NON-NLS-1$
			null, ImagePool.COMPONENT, ComponentSearchView.class);
	
	public SearchForComponentsAction() {
		super(ARGS);
	}

	@Override
	protected Object createPartInput(Object firstElement) {
		// Null unless the element is a DomainSubtreeRoot whose category is a process area handle.
		AbstractSearchAction.InputFromDomainSubtree ifds = getInputFromDomainSubtree(firstElement);
		ITeamRepository repository = getRepository(firstElement);
		// Default owner, kept when no process area subtree was selected.
		ItemId<? extends IAuditable> owner = ItemId.getNullItem(ITeamArea.ITEM_TYPE);

		// A process area subtree overrides both the repository and the owner computed above.
		if (ifds !=null) {
			repository = ifds.getRepository();
			owner = new ItemId(ifds.getProcessAreaHandle()); 	
		}
		
		return new ComponentSearchCriteriaPart.Input(repository, false, "", owner); 	
	}
}
