/*
 * Serves as the base for IBM i system definition editors, adding a history page and a way to
 * reopen the newest version of the edited definition. addHistoryPage builds the page, binds it to
 * this editor and hands it the current working copy; setWorkingCopyForHistory passes later copies
 * to it. openLatestSysDefinition runs a user job that looks up the latest version through the
 * editor's cache and opens it in an editor.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors;

import com.ibm.team.enterprise.ibmi.internal.definitions.ui.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PartInitException;

/**
 * Abstract system definition editor for IBMi 
 *
 */
public abstract class AbstractSystemDefinitionEditorIBMi extends
        AbstractSystemDefinitionEditor {
    
    /**
     * Stays null until addHistoryPage creates it, which is why setWorkingCopyForHistory checks for
     * null.
     */
    protected AbstractSystemDefinitionEditorPage historyEd;
    
    protected void addHistoryPage() {
        try {
            historyEd = new LangDefHistoryPageAdapter("history", //$NON-NLS-1$
                    Messages.SystemDefinitionHistoryPage_Title);
            historyEd.initialize(this);
            historyEd.setWorkingCopy(fSystemDefinition);
            addPage(historyEd);
        } catch (PartInitException exception) {
            Activator.log(exception);
        }
    }
    
    protected void setWorkingCopyForHistory(){
        if(historyEd != null)
            historyEd.setWorkingCopy(fSystemDefinition);
    }
    

    public void openLatestSysDefinition() {    	
    	Job job = new Job("") { //$NON-NLS-1$
    		
    		private ISystemDefinition latestSysDef = null;
    		ISystemDefinitionCache cache;
    		{
    			// The cache is read when the job object is created, on the calling thread, rather
    			// than inside run.
    			this.cache = getSystemDefinitionCache();
    		}

    		@Override
    		protected IStatus run(IProgressMonitor monitor) {
    			monitor.beginTask("", 2); //$NON-NLS-1$
    			try {
    				latestSysDef = cache.getSystemDefinition((ISystemDefinition)getSystemDefinition(), null); 
    				return Status.OK_STATUS;
    			} catch (TeamRepositoryException tException) {
    				Activator.log(tException);
    				return new Status(IStatus.ERROR, Activator.getUniqueIdentifier(),
    						Messages.SystemDefinition_RETRIEVE_CURRENT_VERSION_ERROR, 
    						tException);
    			} finally {
    				// Nothing to open when the latest version could not be retrieved.
    				if (latestSysDef != null) {
    					// The editor opens only when the lookup produced a definition. The opening
    					// runs in the finally block, before the OK status is returned.
    					EditSystemDefinitionActionDelegate.run(
    							latestSysDef, 
    							latestSysDef.getProjectArea(), 
    							getSite().getPage(),
    							true, true);
    				}
    				monitor.done();
    			}
    		}
    	};
    	// Marking the job as a user job makes its progress visible to the user.
    	job.setUser(true);
    	job.schedule();
    }
}
