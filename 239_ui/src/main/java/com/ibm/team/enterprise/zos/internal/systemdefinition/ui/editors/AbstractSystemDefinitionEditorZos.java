/*
 * Extends the shared system definition editor with a version history page and a way to open the
 * newest version of the shown definition. addHistoryPage picks the history page type from this
 * editor's class, initializes it with the editor, gives it the current fSystemDefinition and adds
 * it as a page. setWorkingCopyForHistory later pushes the current definition to that same page.
 * openLatestSysDefinition runs a background user job that asks the editor's cache for the latest
 * definition and opens it in a new editor.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PartInitException;

/**
 * Abstract base class for z/OS system definition editors that adds the
 * version history page.
 * @see AbstractSystemDefinitionEditor
 */
public abstract class AbstractSystemDefinitionEditorZos extends AbstractSystemDefinitionEditor {
	
    /**
     * Stays null until addHistoryPage constructs a page, which is why setWorkingCopyForHistory
     * checks it first.
     */
    protected AbstractSystemDefinitionEditorPage historyEd;
	
    /**
     * Add in the version history page
     */
    protected void addHistoryPage() {
        try {
            // A data set editor needs a page whose initialize accepts a DataSetDefinitionEditor;
            // every other editor gets the language definition page.
            if (this instanceof DataSetDefinitionEditor) {
                // Add the default Version History page
                historyEd = new DataSetHistoryPageAdatper("history", Messages.SystemDefinitionHistoryPage_Title); //$NON-NLS-1$
                ((AbstractDataSetDefinitionEditorPage)historyEd).initialize((DataSetDefinitionEditor) this);
            } else {
                // Add the default Version History page
                historyEd = new LangDefHistoryPageAdapter("history", Messages.SystemDefinitionHistoryPage_Title); //$NON-NLS-1$
                ((AbstractLanguageDefinitionItemEditorPage)historyEd).initialize(this);	
            }

            historyEd.setWorkingCopy(fSystemDefinition);
            addPage(historyEd);
        } catch (PartInitException exception) {
            // If addPage throws, the failure is only logged, yet historyEd still refers to the
            // page that was not added.
            Activator.log(exception);
        }
    }
    
   
	protected void setWorkingCopyForHistory() {
		if (historyEd != null) {
            historyEd.setWorkingCopy(fSystemDefinition);
        }
	}
	
    /**
	 * Open a new window pointing to the latest version
	 * of the current system definition involved.
	 * Implemented in separate job
	 */
	public void openLatestSysDefinition() {
		Job job = new Job(""){ //$NON-NLS-1$
			
			private ISystemDefinition latestSysDef = null;
			ISystemDefinitionCache cache;
			{
				// The initializer runs on the calling thread when the job is built, so the cache
				// is taken before run executes in the background.
				cache = getSystemDefinitionCache();
			}
			
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("", 2); //$NON-NLS-1$
				try {
				    latestSysDef = cache.getSystemDefinition(
				            getSystemDefinition(), null);
					
					return Status.OK_STATUS;
				} catch (TeamRepositoryException tException) {
					ZDefUIPlugin.log(tException);
					return new Status(IStatus.ERROR, ZDefUIPlugin.getUniqueIdentifier(), 
							Messages.SystemDefinition_RETRIEVE_CURRENT_VERSION_ERROR, tException);
				}
				finally {
					// Actually open the new editor
					if (latestSysDef != null) {
						// The finally block opens an editor only when the lookup returned a
						// definition; if it threw, latestSysDef stays null and nothing opens.
						EditSystemDefinitionActionDelegate.run(latestSysDef, latestSysDef.getProjectArea(), getSite().getPage(), true, true);
					}
					monitor.done();
				}
			}
		};
		// Marks the job as user-initiated so the platform shows its progress to the user.
		job.setUser(true);
		job.schedule();
	}
	
}
