/*
 * Lets the user copy a system definition under a new name. Running the action only opens a dialog
 * for the node. The static duplicateSystemDefinition method starts a background job that fetches
 * the full definition, renames a working copy and strips its identity: the predecessor, item id
 * and the internal ids of contained helpers. It also resets language-specific parts and saves the
 * copy as a new item. When the job succeeds, its done callback refreshes the source node's parent
 * in the tree on the UI thread. The job reads the project area handle from a static field that the
 * constructor sets, so an action must be built before any job runs.
 */
package com.ibm.team.enterprise.systemdefinition.ui.editors.actions;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainContentProvider;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.DuplicateSystemDefinitionDialog;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * An action that triggers the duplication of an artifact node
 */
public class DuplicateSystemDefinitionAction extends Action {

	private final IWorkbenchPartSite fPartSite;
	private final AbstractEnterpriseExtensionsSystemDefinitionNode fSystemDef;
	/**
	 * This field is static, so it is shared by every instance and by the nested job; each
	 * construction overwrites it, and a job uses whichever handle was set last.
	 */
	private static IProjectAreaHandle fProjectAreaHandle;
	/**
	 * Create a new duplicate action.
	 * 
	 * @param partSite
	 *            Workbench part site
	 * @param systemDef
	 *            Underlying sys def for the duplicate action
	 */
	public DuplicateSystemDefinitionAction(IWorkbenchPartSite partSite, IProjectAreaHandle projectAreaHandle,
			AbstractEnterpriseExtensionsSystemDefinitionNode systemDef) {
		super(Messages.DuplicateSystemDefinitionAction_ACTION_LABEL);
		fPartSite = partSite;
		fSystemDef = systemDef;
		fProjectAreaHandle = projectAreaHandle;
	}

	/**
	 * Run the action.
	 */
	@Override
	public void run() {
		new DuplicateSystemDefinitionDialog(fSystemDef, fPartSite.getShell()).open();
	}

	/**
	 * Returns as soon as the job is scheduled, before the copy is fetched or saved.
	 */
	public static void duplicateSystemDefinition(AbstractEnterpriseExtensionsSystemDefinitionNode systemDef, String newName){
		DuplicateSystemDefinitionJob job = new DuplicateSystemDefinitionJob(systemDef, newName);
		job.scheduleAndUpdateUI();
	}
	/**
	 * A job to duplicate system definitions.
	 */
	static class DuplicateSystemDefinitionJob extends Job implements IJobChangeListener {
		AbstractEnterpriseExtensionsSystemDefinitionNode systemDef ;
		String newName ;

		public DuplicateSystemDefinitionJob(AbstractEnterpriseExtensionsSystemDefinitionNode systemDef, String newName) {
			super(Messages.DuplicateSystemDefinitionAction_JOB_LABEL);
			this.systemDef = systemDef;
			this.newName = newName;
			// Marks the job as user-initiated, so the platform shows its progress to the user.
			setUser(true);
		}

		public void scheduleAndUpdateUI() {
			// The listener is registered before scheduling so that done() is sure to be notified;
			// done() removes it again.
			addJobChangeListener(this);
			schedule();
		}

		@Override
		protected IStatus run(IProgressMonitor m) {
			ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient((ITeamRepository) fProjectAreaHandle.getOrigin());
			// Two units are declared, but only the save gets a one-unit sub-monitor; the fetch is
			// handed the whole monitor.
			m.beginTask(Messages.DuplicateSystemDefinitionAction_JOB_LABEL, 2);
			try {
				// The complete definition is fetched so that the copy carries all of its contained
				// content, not just the handle's data.
				ISystemDefinition resolvedSystemDef = client.fetchSystemDefinitionComplete(systemDef.getSystemDefinition(), true, m);
				// All edits go to a working copy, so the fetched source definition is left
				// untouched.
				ISystemDefinition workingCopy = (ISystemDefinition) resolvedSystemDef.getWorkingCopy();
				workingCopy.setName(newName);
				
				// Clearing the predecessor stops the copy from pointing at the source's state.
				if (workingCopy instanceof Auditable)
					((Auditable) workingCopy).setWorkingCopyPredecessor(null);
				
				// A duplicated language definition starts with no default patterns.
				if (workingCopy instanceof ILanguageDefinition) {
					ILanguageDefinition ldef=(ILanguageDefinition)workingCopy;
					ldef.getDefaultPatterns().clear();
				}
				
				if (workingCopy instanceof IZosLanguageDefinition) {
					IZosLanguageDefinition zosLanguage = (IZosLanguageDefinition) workingCopy;
					// An existing SMPE packaging item is copied under the new name rather than
					// shared with the source; otherwise the packaging is explicitly set to null.
					if (zosLanguage.hasSmpePackagingItem()) {
						IPackagingItemDefinition oldpackagingItem =(IPackagingItemDefinition) zosLanguage.getSmpePackaging();
						IPackagingItemDefinition newpackagingItem =PackagingFactory.copyLanguagePackagingItemDefinition(oldpackagingItem, newName);
						zosLanguage.setSmpePackaging(newpackagingItem);
					} else {
						zosLanguage.setSmpePackaging(null);
					}
				}
						
				// Fresh ids make the save create a separate item instead of a new state of the
				// source.
				if (workingCopy instanceof Item) {
					updateUUIDs((Item) workingCopy);
				}
					

				
				
				client.saveSystemDefinition(workingCopy, new SubProgressMonitor(m, 1));

				return Status.OK_STATUS;
			} catch (TeamRepositoryException e) {
				// A repository failure becomes an ERROR status with an empty message; done() then
				// sees a result that is not OK and skips the tree refresh.
				return new Status(IStatus.ERROR, Activator.getUniqueIdentifier(), "", e); //$NON-NLS-1$
			} finally {
				m.done();
			}
		}
		
	    /**
	     * Gives the item a new id, then walks every containment reference of its EMF class one
	     * level deep. A single Helper value, and each Helper inside a collection, gets a new
	     * internal id, for example three ids for a list of three helpers. Objects nested inside
	     * those helpers are not visited, and non-Helper values are left alone.
	     */
	    private void updateUUIDs(Item item) {
	        item.setItemId(UUID.generate());

	        if (item instanceof EObject) {
	            EObject eobject = (EObject) item;
	            EClass eclass = eobject.eClass();
	            for (EReference reference : eclass.getEAllContainments()) {
	                Object currentItem = eobject.eGet(reference, true);
	                if (currentItem instanceof Helper) {
	                    ((Helper) currentItem).setInternalId( UUID.generate());
	                } else if (currentItem instanceof Collection<?>) {
	                	if (((Collection<?>)currentItem).isEmpty())
	                		continue;
	                    Iterator<?> it = ((Collection<?>) currentItem).iterator();
	                    while(it.hasNext()) {
	                    	Object listItem = it.next();
		                    if (listItem instanceof Helper) {
		                        ((Helper) listItem).setInternalId( UUID.generate());
		                    }
	                    }
	                }
	            }
	        }
	    }
		
		@Override
		public void aboutToRun(IJobChangeEvent event) {
			// NOP
		}

		@Override
		public void awake(IJobChangeEvent event) {
			// NOP
		}

		@Override
		public void done(IJobChangeEvent event) {
			// Only a successful result triggers a refresh.
			if (getResult().isOK()) {
				// Tree updates must run on the SWT UI thread, while done() may be called from a
				// worker thread, so the refresh is posted with asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// The parent of the source node is refreshed, because the new copy appears
						// as its sibling.
						EnterpriseExtensionsDomainContentProvider cp = (EnterpriseExtensionsDomainContentProvider) systemDef.getDomain().getContentProvider();
						cp.updateTreeViewer((AbstractEnterpriseExtensionsNode) systemDef.getParent());

					}
				});
			}
			removeJobChangeListener(this);
		}

		@Override
		public void running(IJobChangeEvent event) {
			// NOP
		}

		@Override
		public void scheduled(IJobChangeEvent event) {
			// NOP
		}

		@Override
		public void sleeping(IJobChangeEvent event) {
			// NOP
		}
	}

}
