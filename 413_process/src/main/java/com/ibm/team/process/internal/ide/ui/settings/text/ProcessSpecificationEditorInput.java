package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.client.workingcopies.ProjectAreaWorkingCopy;
import com.ibm.team.process.internal.common.enterprise.IProcessProvider;
import com.ibm.team.process.internal.ide.ui.editors.AbstractItemEditorInput;
import com.ibm.team.repository.client.ITeamRepository;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.osgi.util.NLS;

/**
 * An editor input that represents a process configuration element.
 */
public class ProcessSpecificationEditorInput extends AbstractItemEditorInput {

	/**
	 * Set only in the constructor. It decides whether the editor edits the shared working copy or
	 * a read-only private one, and it affects naming and equality.
	 */
	private boolean fConnectToWorkingCopy;
	private IProjectAreaWorkingCopy fProcessProviderProjectAreaWorkingCopy;
	private IProcessProvider fProcessProvider;

	/**
	 * Creates a process specification editor input
	 * @param processContainer the complete process container
	 * @param connectToWorkingCopy whether association with a working copy is required
	 */
	public ProcessSpecificationEditorInput(IProcessContainer processContainer, boolean connectToWorkingCopy) {
		super(processContainer);
		// Only complete containers are accepted; an incomplete one throws
		// IllegalArgumentException.
		if (! processContainer.isComplete()) throw new IllegalArgumentException(Messages.ProcessSpecificationEditorInput_0); 
		fConnectToWorkingCopy = connectToWorkingCopy;
	}

	/**
	 * Set the process provider for this editor input
	 * @param processProvider The process provider
	 */
	public void setProcessProvider(IProcessProvider processProvider) {
		// Only project-area providers get a working copy. It is created privately and initialized
		// asynchronously, so its content may not be ready when this returns.
		fProcessProvider = processProvider;
		fProcessProviderProjectAreaWorkingCopy = null;
		if ((fProcessProvider instanceof IProjectArea) && (fProcessProvider!=null) && (fProcessProviderProjectAreaWorkingCopy == null) ) {
			fProcessProviderProjectAreaWorkingCopy = (ProjectAreaWorkingCopy)getWorkingCopyManager().createPrivateWorkingCopy(fProcessProvider);
			fProcessProviderProjectAreaWorkingCopy.asyncInitialize(null);
		}
	}

	private IProcessItemService getProcessService() {
		return (IProcessItemService) getRepository().getClientLibrary(IProcessItemService.class);
	}

	/**
	 * @return the repository for the process container
	 */
	public ITeamRepository getRepository() {
		// The repository is the origin of the container handle.
		return (ITeamRepository) getProcessContainer().getOrigin();
	}

	/**
	 * @return working copy manager for this input
	 */
	public IWorkingCopyManager getWorkingCopyManager() {
		return getProcessService().getWorkingCopyManager();
	}

	/**
	 * @return true if input should update associated working copy on change
	 *         and false if a private (prunable) working copy is to be created.
	 */
	public boolean connectToWorkingCopy() {
		return fConnectToWorkingCopy;
	}

	/**
	 * @return associated process container
	 */
	public IProcessContainer getProcessContainer() {
		return (IProcessContainer) getItemHandle();
	}

	public String getName() {
		String containerName = getProcessContainer().getName();
		Date modified = getProcessContainer().modified();
		// Connected inputs and containers without a modification date show just the name. A static
		// snapshot also shows its modification time in the default locale format.
		if (fConnectToWorkingCopy || modified == null) {
			return NLS.bind(Messages.ProcessSpecificationEditorInput_2, containerName);
		}else{
			return NLS.bind(Messages.ProcessSpecificationEditorInput_1, containerName, DateFormat.getInstance().format(modified));
		}
	}

	public String getToolTipText() {
		return getName();
	}

	protected boolean isEquivalentInputClass(Class theClass) {
		// A future always builds a connected input, so only a connected input counts as equivalent
		// to one.
		return this.getClass().equals(theClass) || (ProcessSpecificationEditorInputFuture.class.equals(theClass) && connectToWorkingCopy());
	}

	public boolean equals(Object object) {
		if (object == this) return true;
		// Two inputs of the same class must also share a state id, which keeps snapshots of
		// different states of one container distinct. An accepted object of another class counts
		// as equal.
		if (super.equals(object)) {
			if (this.getClass().equals(object.getClass())) {
				return getItemHandle().sameStateId(((AbstractItemEditorInput)object).getItemHandle());
			}else{
				return true;
			}
		}
		return false;
	}

	/**
	 * Retrieve the process provider project area working copy. This will create a 
	 * private copy if one does not exist.
	 * @return the process provider project area working copy.
	 */
	public IProjectAreaWorkingCopy getProcessProviderProjectAreaWorkingCopy() {
		// Created lazily here, without the asynchronous initialization that setProcessProvider
		// starts. Returns null for providers that are not project areas.
		if (fProcessProvider instanceof IProjectArea && fProcessProviderProjectAreaWorkingCopy == null) {
			fProcessProviderProjectAreaWorkingCopy = (ProjectAreaWorkingCopy)getWorkingCopyManager().createPrivateWorkingCopy(fProcessProvider);
		} 
		return fProcessProviderProjectAreaWorkingCopy;
	}

	protected void clear() {
		// The provider working copy belongs to this input and is disposed before the base class
		// clears.
		if (fProcessProviderProjectAreaWorkingCopy != null) {
			fProcessProviderProjectAreaWorkingCopy.dispose();
			fProcessProviderProjectAreaWorkingCopy = null;
		}
		super.clear();
	}
	
}
