/*
 * Opens the compare editor on the structured selection of the active change summary view, passing
 * false to openSelection where the external handler passes true.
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
 * Handler to open the compare editor
 */
public class OpenCompareEditorHandler extends AbstractHandler {
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		ChangeSummaryView part = (ChangeSummaryView)HandlerUtil.getActivePartChecked(event);
		
		// A selection that is null or not structured is ignored. The handler always returns null.
		if (part != null && selection instanceof IStructuredSelection)
			part.openSelection((IStructuredSelection)selection,false);
				
		return null;
	}
}
