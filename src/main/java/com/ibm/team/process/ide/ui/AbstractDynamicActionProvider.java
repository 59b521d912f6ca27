package com.ibm.team.process.ide.ui;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Abstract superclass for dynamic action providers.
 * 
 */
public abstract class AbstractDynamicActionProvider {
	
	/**
	 * Immutable class representing data for a menu item
	 */
	public class DynamicAction {
		private final String fId;
		private final String fLabel;
		private final String fDescription;
		
		public DynamicAction(String id, String label, String description) {
			fId = id;
			fLabel = label;
			fDescription = description;
		}
		
		public String getId() {
			return fId;
		}
		
		public String getLabel() {
			return fLabel;
		}
		
		public String getDescription() {
			return fDescription;
		}
	}
	
	/**
	 * Process container associated with the selected element
	 */
	private IProcessContainerWorkingCopy fProcessContainer;
	
	/**
	 * Called when the action provider is
	 * initialized, prior to any calls to
	 * <code>computeActions(IPath, IProgressMonitor)</code>.
	 * Subclasses may override this method, but must be sure to call
	 * the superclass method as well.
	 * 
	 * @param processContainerWorkingCopy
	 *            the process container associated with this provider
	 */
	public void initialize(IProcessContainerWorkingCopy processContainerWorkingCopy) {
		// Anything other than a project area or process definition working copy, including null,
		// throws and leaves the previous container in place.
		if (!(processContainerWorkingCopy instanceof IProjectAreaWorkingCopy)
				&& !(processContainerWorkingCopy instanceof IProcessDefinitionWorkingCopy)) {
			throw new IllegalArgumentException(
					"Process container must be an instance of either IProjectAreaWorkingCopy or IProcessDefinitionWorkingCopy"); //$NON-NLS-1$
		}
		fProcessContainer = processContainerWorkingCopy;
	}

	/**
	 * Null until initialize has been called.
	 */
	protected IProcessContainerWorkingCopy getProcessContainer() {
		return fProcessContainer;
	}
	
	protected ITeamRepository getTeamRepository() {
		// Valid only after initialize, and only when the item's origin is an ITeamRepository.
		return (ITeamRepository) fProcessContainer.getUnderlyingProcessItem().getOrigin();
	}
	
	/**
	 * Computes the dynamic actions for the given path.
	 * 
	 * @return dynamic actions
	 */
	public abstract DynamicAction[] computeActions(IPath path, IProgressMonitor monitor)
			throws TeamRepositoryException;
}
