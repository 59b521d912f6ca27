/*
 * Opens the external compare tool on the structured selection of the active change summary view by
 * passing true to openSelection.
 */
package com.ibm.team.internal.filesystem.ui.handlers;

import com.ibm.team.internal.filesystem.ui.views.ce.ChangeSummaryView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler to open the external compare editor
 */
public class OpenExternalCompareEditorHandler extends AbstractHandler {
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		// The active part is cast to ChangeSummaryView, so invoking this handler from any other
		// part fails with a ClassCastException.
		ChangeSummaryView part = (ChangeSummaryView)HandlerUtil.getActivePartChecked(event);
		
		if (part != null && selection instanceof IStructuredSelection)
			part.openSelection((IStructuredSelection)selection,true);
				
		return null;
	}
}
