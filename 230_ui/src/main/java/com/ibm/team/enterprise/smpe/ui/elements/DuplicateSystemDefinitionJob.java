/*
 * Copies a function or version definition into a new item with a caller-supplied name and id, as a
 * background job. scheduleAndUpdateUI registers the job as its own change listener before
 * scheduling it. run fetches the complete source definition, copies it into a freshly created
 * model object, renames it, gives the copy new UUIDs and saves it. done then refreshes the parent
 * tree node on the UI thread when the result is OK, and unregisters the listener.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainContentProvider;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IFmidItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IFmidItemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public class DuplicateSystemDefinitionJob extends Job implements IJobChangeListener {

	/**
	 * Tree node of the source definition; its definition is the one copied, and its parent is
	 * refreshed after a successful save.
	 */
	private final AbstractEnterpriseExtensionsSystemDefinitionNode node;
	private final IProjectAreaHandle projectAreaHandle;
	private final String name;
	private final String id;

	public DuplicateSystemDefinitionJob(AbstractEnterpriseExtensionsSystemDefinitionNode node, IProjectAreaHandle projectAreaHandle, String name, String id) {
		super(Messages.DuplicateSystemDefinitionAction_Dialog_Label_Job);
		
		this.node = node;
		this.projectAreaHandle = projectAreaHandle;
		this.name = name;
		this.id = id;

		// Marks the job as user-initiated, so the workbench may show its progress to the user in a
		// dialog.
		this.setUser(true);
	}

	public void scheduleAndUpdateUI() {
        // The listener is added before schedule, so the done callback is not missed even by a job
        // that finishes quickly.
        this.addJobChangeListener(this);
        this.schedule();
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// The client is bound to the repository that the project area handle comes from.
		ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient((ITeamRepository) this.projectAreaHandle.getOrigin());

		monitor.beginTask(Messages.DuplicateSystemDefinitionAction_Dialog_Label_Job, 2);

		try {
			ISystemDefinition simpleDefinition = this.node.getSystemDefinition();
			// The node's definition is fetched again in complete form, so copy() below works from
			// the full state.
			ISystemDefinition systemDefinition = client.fetchSystemDefinitionComplete(simpleDefinition, true, monitor);
			Object newSystemDefinition = null;
			
			// Any type other than a function or version definition ends the job with an Invalid
			// error status wrapping a TeamRepositoryException, and nothing is saved.
			if (!SystemDefinitionUtil.isTypeOf(systemDefinition.getItemType(), IFunctionDefinition.ITEM_TYPE) &&
				!SystemDefinitionUtil.isTypeOf(systemDefinition.getItemType(), IVersionDefinition.ITEM_TYPE)) {

				return new Status(IStatus.ERROR, SmpeUIPlugin.getUniqueIdentifier(), Messages.DuplicateSystemDefinitionAction_Dialog_Error_Invalid, new TeamRepositoryException(Messages.DuplicateSystemDefinitionAction_Dialog_Error_Invalid));				
			}

			if (systemDefinition instanceof IFunctionDefinition) {
				newSystemDefinition = ModelFactory.eINSTANCE.createFunctionDefinition();

				// A null from the factory ends the job with a Failed status before anything is
				// saved.
				if (newSystemDefinition == null) {
					return new Status(IStatus.ERROR, SmpeUIPlugin.getUniqueIdentifier(), Messages.DuplicateSystemDefinitionAction_Dialog_Error_Failed);
				}
				
				IFunctionDefinition functionDefinition = (IFunctionDefinition)systemDefinition;
				IFunctionDefinition newFunctionDefinition = (IFunctionDefinition)newSystemDefinition;

				newFunctionDefinition.copy(functionDefinition);
				newFunctionDefinition.setName(this.name);
				newFunctionDefinition.setId(this.id);
			}
			
			if (systemDefinition instanceof IVersionDefinition) {
				newSystemDefinition = ModelFactory.eINSTANCE.createVersionDefinition();

				if (newSystemDefinition == null) {
					return new Status(IStatus.ERROR, SmpeUIPlugin.getUniqueIdentifier(), Messages.DuplicateSystemDefinitionAction_Dialog_Error_Failed);
				}
				
				IVersionDefinition versionDefinition = (IVersionDefinition)systemDefinition;
				IVersionDefinition newVersionDefinition = (IVersionDefinition)newSystemDefinition;

				// copy() fills the new object from the fetched source, and the new name and id
				// then override the copied ones.
				newVersionDefinition.copy(versionDefinition);
				newVersionDefinition.setName(this.name);
				newVersionDefinition.setId(this.id);

				// Rename all FMIDs...

				for (IFmidItemDefinitionHandle fmidItemDefinitionHandle : newVersionDefinition.getFmidItemDefinitions()) {
					// Only handles with full state are cast and renamed; the others keep their
					// copied names. Each name is bound into the prefix message, so an FMID named
					// ABC gets that message with ABC substituted for its argument.
					if (fmidItemDefinitionHandle.hasFullState()) {
						IFmidItemDefinition fmidItemDefinition = (IFmidItemDefinition)fmidItemDefinitionHandle;

						fmidItemDefinition.setName(NLS.bind(Messages.DuplicateSystemDefinitionDialog_Dialog_Prefix, fmidItemDefinition.getName()));
					}
				}
			}
			
			// The working copy of the new definition is both the object given fresh UUIDs and the
			// object saved.
			ISystemDefinition newSimpleDefinition = (ISystemDefinition)((ISystemDefinition)newSystemDefinition).getWorkingCopy();

			if (newSimpleDefinition instanceof Item) {
				updateUUIDs((Item)newSimpleDefinition);
			}
			
			client.saveSystemDefinition(newSimpleDefinition, new SubProgressMonitor(monitor, 1));
		} catch (TeamRepositoryException tre) {
			// A repository failure from the fetch or the save becomes a Failed error status
			// carrying the exception; finally ends the monitor on every path, including the early
			// returns.
			return new Status(IStatus.ERROR, SmpeUIPlugin.getUniqueIdentifier(), Messages.DuplicateSystemDefinitionAction_Dialog_Error_Failed, tre);
		} finally {
			monitor.done();
		}
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Gives the item a new item id, then walks only its direct containment references. A single
	 * Helper value gets a new internal id, as does each Helper in a non-empty collection; other
	 * values are left alone, and nested contents are not visited.
	 */
	private void updateUUIDs(Item item) {
		/*
		 * Before saving a duplicated system definition we need to re-generate 
		 * various internal UUIDs of the system definition and all owned 
		 * helpers.
		 */
		
		item.setItemId(UUID.generate());
		
		if (item instanceof EObject) {
			EObject modelObject = (EObject)item;
			
			for (EReference reference : modelObject.eClass().getEAllContainments()) {
				// Passing true to eGet resolves proxies before the value is inspected.
				Object referenceValue = modelObject.eGet(reference, true);
				
				if (referenceValue instanceof Helper) {
					((Helper)referenceValue).setInternalId(UUID.generate());
				}
				else if (referenceValue instanceof Collection<?>) {
					Collection<?> collection = (Collection<?>)referenceValue;
					
					if (!collection.isEmpty()) {
						for (Object listItem : collection) {
							if (listItem instanceof Helper) {
								((Helper)listItem).setInternalId(UUID.generate());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The other job-change callbacks are empty; only done acts.
	 */
	public void aboutToRun(IJobChangeEvent event) {
	}

	public void awake(IJobChangeEvent event) {
	}

	public void done(IJobChangeEvent event) {
		// done runs on a job thread, so the tree refresh is posted to the display thread with
		// asyncExec. The node refreshed is the parent of the source node, and an error result
		// refreshes nothing.
		if (getResult().isOK()) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					((EnterpriseExtensionsDomainContentProvider)node.getDomain().getContentProvider()).updateTreeViewer((AbstractEnterpriseExtensionsNode) node.getParent());
				}
			});
		}
		
		// Remove the change listener again...
		
		this.removeJobChangeListener(this);
	}

	public void running(IJobChangeEvent event) {
	}

	public void scheduled(IJobChangeEvent event) {
	}

	public void sleeping(IJobChangeEvent event) {
	}
}
