package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.common.model.ICompileProblem;

import org.eclipse.jface.action.IAction;

/**
 * Class to implement opening the problem selected in the compile result view.
 * 
 *
 */
public class OpenCompileProblemActionDelegate extends OpenCompileSourceActionDelegate {

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.actions.OpenCompileSourceActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {

		// Only a compile problem as the first selected element is handled; any other selection
		// makes run do nothing.
		if (getSelection().getFirstElement() instanceof ICompileProblem) {

			// get the problem represented by the selected item in the problem
			// list and open it in an editor for editing
			ICompileProblem compileProblem = (ICompileProblem)getSelection().getFirstElement();
			// The editor opens at the problem's own line, whereas the base class always opens a
			// compile source at line 1.
			openCompileSource(compileProblem.getCompileSource(), compileProblem.getLineNumber(), getActivePart().getSite().getPage());
		}

	}
}
