/*
 * Handles a property difference found while comparing a conflict externally by opening the
 * internal compare editor for the conflict stored at construction, once the stored preference or
 * the user allows it.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.ide.ui.internal.compare.DelegatingSaveableCompareEditorInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IAbstractConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.compare.ComparePropertiesState;
import com.ibm.team.filesystem.ui.changes.actions.OpenInCompareAction;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;

public class WarnOpenConflictInExternalCompare extends WarnOpenInExternalCompare {

	private IAbstractConflictItem conflict;

	public WarnOpenConflictInExternalCompare(UIContext context, IAbstractConflictItem conflict) {
		super(context);
		this.conflict = conflict;
	}

	@Override
	public int differentProperties(ComparePropertiesState comparison, String errorMessage) throws TeamRepositoryException {
	    	// The comparison and error message are not used; 0 is returned at once, before the
	    	// editor opens.
	    	openFilteredConflictCompareEditor();
		return 0;
	}

	private void openFilteredConflictCompareEditor() {
				
		// Passing false means an undecided preference is settled with a plain question, so the
		// answer is not remembered.
		if (doOpenInternalCompare(false)) {
			Display currentDisplay =  Display.getDefault();
			currentDisplay.asyncExec(new Runnable() {
				public void run() {
					IWorkbenchPage workbenchPage = getContext().getPage();
					OpenInCompareAction.openCompareEditor(
							DelegatingSaveableCompareEditorInput.createInput(workbenchPage, conflict, true), workbenchPage);
				}
			});	
		}		
	}
}
