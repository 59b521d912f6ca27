/*
 * Background job that reloads the item shown in a BuildItemEditor. Its name is built from the
 * editor's item type name. internalRunProtected delegates the reload to the editor with the job's
 * progress monitor, and internalJobFinished passes the final status back to the editor so the
 * editor can react when the refresh completes.
 */
package com.ibm.team.build.internal.ui.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Job that handles refreshing a build item.
 */
public class RefreshBuildItemJob extends BuildItemEditorJob {
	/**
	 * Constructor
	 * @param editor The owning editor
	 */
	public RefreshBuildItemJob(BuildItemEditor editor) {
		super(NLS.bind(Messages.RefreshBuildItemJob_Name, editor.getBuildItemTypeName()), true, editor);
	}
	
	protected String getShortName() {
		return Messages.RefreshBuildItemJob_Short_Name;
	}

	protected void internalRunProtected(IProgressMonitor monitor)
			throws Exception {
		refreshBuildItem(monitor);		
	}
	
	protected void refreshBuildItem(IProgressMonitor monitor)
			throws Exception {
		getEditor().refreshBuildItem(monitor);
	}
	
	protected void internalJobFinished(IStatus status) {
		getEditor().internalHandleRefreshComplete(status);
	}
}
