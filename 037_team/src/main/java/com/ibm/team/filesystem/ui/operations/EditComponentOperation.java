/*
 * Saves the edits held in a component working copy to the repository: a rename when the name
 * changed, then owner and visibility, then a refresh of the shared component. Progress uses 100
 * units split 30, 30 and 40, and cancellation is checked between the steps. The owner and
 * visibility call is made on every save, with a no-op owner when the owner is unchanged.
 */
package com.ibm.team.filesystem.ui.operations;

import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.ui.editors.component.ComponentWorkingCopy;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.dto.IReadScope;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Edit a component.
 */
public class EditComponentOperation extends RepositoryOperation {

	/**
	 * The working copy whose component wrapper supplies the repository and component; it is
	 * asserted non-null when constructed.
	 */
	private ComponentWorkingCopy fWorkingCopy;

	/**
	 * Constructor.
	 * @param workingCopy A working copy.
	 * @param updateProblemHandler A problem handler for update.
	 */
	public EditComponentOperation(ComponentWorkingCopy workingCopy, UpdateDilemmaHandler updateProblemHandler) {
		// Assert.isNotNull throws an AssertionFailedException, so an operation is never built over
		// a working copy without a component wrapper.
		Assert.isNotNull(workingCopy.getComponentWrapper());
		fWorkingCopy = workingCopy;
	}

	public void repositoryRun(IProgressMonitor monitor, IStatusCollector status) throws TeamRepositoryException, OperationFailedException {
		// Checked again at run time; with no wrapper the operation does nothing.
		if (fWorkingCopy.getComponentWrapper() != null) {
			SubMonitor progress = SubMonitor.convert(monitor, Messages.EditComponentOperation_SavingComponent, 100);
			ITeamRepository repo = fWorkingCopy.getComponentWrapper().getRepository();
			IComponent component = fWorkingCopy.getComponentWrapper().getComponent();
			IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(repo);
			String oldName = fWorkingCopy.getOriginalComponentName();
			String newName = fWorkingCopy.getComponentName();

			// rename
			if (newName != null && ! newName.equals(oldName)) {
				mgr.renameComponent(component, newName, progress.newChild(30));
			}
			// Resetting the remaining work to 70 keeps the later steps' share the same whether or
			// not the rename consumed its 30 units.
			progress.setWorkRemaining(70);
			if (progress.isCanceled())
				throw new OperationCanceledException();
			
			// owner / visibility
			boolean needsOwnerUpdate = false;
			IAuditableHandle oldOwner = fWorkingCopy.getOriginalComponentOwner();
			IAuditableHandle newOwner = fWorkingCopy.getComponentOwner();
			// The owner counts as changed only when a new owner is set and its item id differs
			// from the original owner's.
			if (newOwner != null && ! newOwner.sameItemId(oldOwner)) {
				needsOwnerUpdate = true;
			}
			
			IReadScope newReadScope = fWorkingCopy.getComponentReadScope();
			// With no new read scope chosen, the original scope is passed on, so an unchanged
			// visibility is sent again as it was.
			if (newReadScope == null) {
				newReadScope = fWorkingCopy.getOriginalComponentReadScope();
			}

			if (needsOwnerUpdate) {
				mgr.setComponentOwnerAndVisibility(component, newOwner, newReadScope, progress.newChild(30));
			} else {
				// IScmService.NOOP_OWNER is passed in place of an owner, so the call still applies
				// the read scope without naming a new owner.
				mgr.setComponentOwnerAndVisibility(component, IScmService.NOOP_OWNER, newReadScope, progress.newChild(30));
			}
			progress.setWorkRemaining(40);
			if (progress.isCanceled())
				throw new OperationCanceledException();
			// Refresh
			repo.itemManager().refreshSharedItems(Collections.unmodifiableList(Arrays.asList(new IComponent[] {component})), progress.newChild(40));
			progress.setWorkRemaining(0);
		}
	}
}
