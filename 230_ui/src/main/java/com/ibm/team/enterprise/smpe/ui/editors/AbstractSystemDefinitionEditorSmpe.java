/*
 * Adds two features to the shared system definition editor: a history tab and reopening the newest
 * stored version. addHistoryPage picks the history page class from this editor's runtime type,
 * binds the page to this editor, loads fSystemDefinition into it and registers it as a tab.
 * setWorkingCopyForHistory later pushes the current definition into that same page.
 * openLatestSysDefinition looks up the newest version through the editor's cache in a background
 * job, then opens it in an editor.
 */
package com.ibm.team.enterprise.smpe.ui.editors;

import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PartInitException;

public abstract class AbstractSystemDefinitionEditorSmpe extends AbstractSystemDefinitionEditor {

    /**
     * History page.
     */
    protected AbstractSystemDefinitionEditorPage historyEditor;

    /**
     * Add history page to multi-page editor.
     */
    protected void addHistoryPage() {
    	try {
    		// The page's initialize call must come before setWorkingCopy and addPage, because it
    		// gives the page its parent editor and team repository.
    		if (this instanceof FunctionDefinitionEditor) {
            	historyEditor =	new FunctionDefinitionEditorPageHistory(
    					Messages.FunctionDefinition_EditorHistoryPage_TabId,
    					Messages.FunctionDefinition_EditorHistoryPage_Title); 
            	((AbstractFunctionDefinitionEditorPageItem)historyEditor).initialize(this);
    		} else if (this instanceof VersionDefinitionEditor) {
            	historyEditor = new VersionDefinitionEditorPageHistory(
    					Messages.VersionDefinition_EditorHistoryPage_TabId,
    					Messages.VersionDefinition_EditorHistoryPage_Title); 
            	((AbstractVersionDefinitionEditorPageItem)historyEditor).initialize(this);
    		} else {
            	// Any editor that is neither a function nor a version definition editor falls back
            	// to the version history page.
            	historyEditor = new VersionDefinitionEditorPageHistory(
    					Messages.VersionDefinition_EditorHistoryPage_TabId,
					Messages.VersionDefinition_EditorHistoryPage_Title);
            	((AbstractVersionDefinitionEditorPageItem)historyEditor).initialize(this);
    		}
			// The working copy is set before addPage, so the page already holds the definition
			// when its content is built.
			historyEditor.setWorkingCopy(fSystemDefinition);
            addPage(historyEditor);
        } catch (PartInitException exception) {
          // historyEditor is assigned before addPage runs, so it stays non-null even if this
          // exception is caught.
          SmpeUIPlugin.log(exception);
        }
    }
    	
	/**
	 * Opens the latest version of the system definition in an editor.
	 */
	public void openLatestSysDefinition() {
		Job openLatestJob = new Job("") { //$NON-NLS-1$
			
			private ISystemDefinition latestSystemDefinition = null;
			ISystemDefinitionCache cache;
			
			{
				// The cache reference is taken when the job object is created, on the calling
				// thread, not later inside run.
				cache = getSystemDefinitionCache();
			}
			
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("", 2); //$NON-NLS-1$
				try {
					// The cache is asked for the current version of the definition this editor
					// holds.
					latestSystemDefinition = cache.getSystemDefinition(getSystemDefinition(), null);
					return Status.OK_STATUS;
				} catch (TeamRepositoryException e) {
					SmpeUIPlugin.log(e);
					// On failure latestSystemDefinition stays null, so the finally block opens
					// nothing and the job ends with an ERROR status that carries the exception.
					return new Status(IStatus.ERROR, SmpeUIPlugin.getUniqueIdentifier(),
							Messages.AbstractSystemDefinitionEditorSmpe_Error_CurrentVersion, e); 
				} finally {
					// Nothing to open when the latest version could not be fetched
					if (latestSystemDefinition != null) {
						// This runs from finally but only after a successful fetch, and opens the
						// fetched version on this editor's workbench page.
						EditSystemDefinitionActionDelegate.run( 
								this.latestSystemDefinition,
								latestSystemDefinition.getProjectArea(),
								getSite().getPage(), true);
					}
					monitor.done();
				}
			}
		};
		// A user job shows its progress to the user.
		openLatestJob.setUser(true);
		// schedule returns at once, so the newer version opens only after the job finishes.
		openLatestJob.schedule();
	}
    
    /**
     * Updates the working copy of the history page. This method is called when the 
     * save function is called. The working copy for the history does not get updated 
     * during the save.
     */
    protected void setWorkingCopyForHistory() {
    	// historyEditor is null until addHistoryPage has run.
    	if (historyEditor != null) {
    		historyEditor.setWorkingCopy(fSystemDefinition);
    	}
    }
}
