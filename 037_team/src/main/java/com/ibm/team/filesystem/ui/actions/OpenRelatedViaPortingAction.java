/*
 * Opens the change explorer on a porting exploration input built from the change sets in the
 * current selection. run adapts the selection to ChangeSetWrapper and unwraps each wrapper to its
 * IChangeSet. It opens the explorer only when at least one change set was found.
 */
package com.ibm.team.filesystem.ui.actions;

import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangeSetPortExplorationInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IChangeSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenRelatedViaPortingAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection ss) {
		List<IChangeSet> changeSets = new ArrayList<IChangeSet>(ss.size());
		
		for (Iterator iterator = AdapterUtil.adaptList(ss.toList(), ChangeSetWrapper.class).iterator(); iterator.hasNext();) {
			ChangeSetWrapper wrapper = (ChangeSetWrapper) iterator.next();
			changeSets.add( wrapper.getChangeSet());
		}
		// A selection that is empty, or that has no adaptable elements, opens nothing.
		if (changeSets.size() > 0) {
			ChangesViewConverter.openChangeExplorer(page, new ChangeSetPortExplorationInput(changeSets));
		}
	}
}
