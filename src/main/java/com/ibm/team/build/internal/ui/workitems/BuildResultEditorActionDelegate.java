/*
 * Base editor action delegate that records the active editor's site and, when that editor shows a
 * build result, the result itself, for subclasses to read in run and in their jobs.
 */
package com.ibm.team.build.internal.ui.workitems;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorInput;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPartSite;

public abstract class BuildResultEditorActionDelegate implements IEditorActionDelegate {

	protected IWorkbenchPartSite fSite;
	
	protected IBuildResult fBuildResult;
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction, org.eclipse.ui.IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// A null editor clears both fields. An editor whose input is not a BuildResultEditorInput
		// updates fSite but leaves fBuildResult as it was.
		if (targetEditor != null) {
			fSite= targetEditor.getSite();
			IEditorInput in= targetEditor.getEditorInput();
			if (in instanceof BuildResultEditorInput) {
				fBuildResult= ((BuildResultEditorInput)in).getResult();
			}
		} else {
			fSite= null;
			fBuildResult= null;			
		}
	}
}
