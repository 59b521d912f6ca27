/*
 * Saves the edits held in a component working copy back to the repository. Each edited value is
 * compared with the original recorded in the same working copy. A changed name is sent first with
 * renameComponent, then owner and read scope together in one setComponentOwnerAndVisibility call.
 * Finally the component is refreshed through the repository's item manager. Cancellation is
 * checked between these steps, so a cancel after the rename leaves the rename in place.
 */
package com.ibm.team.filesystem.ui.operations;

import com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentWorkingCopy;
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
import com.ibm.team.scm.common.internal.util.ReadScopeUtils;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Editing a component name, owner, or visibility.
 */
public class EditComponentOperation extends RepositoryOperation {

	/**
	 * Supplies both the edited values and the originals they are compared against; a null edited
	 * value means that property is left alone.
	 */
	private ComponentWorkingCopy fWorkingCopy;

	public EditComponentOperation(ComponentWorkingCopy workingCopy) {
		// The working copy must wrap an existing component, because repositoryRun takes the
		// repository and the component to change from that wrapper.
		Assert.isNotNull(workingCopy.getComponentWrapper());
		// remember the data to write to the server.
		fWorkingCopy = workingCopy;
	}

	@Override
    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
		if( fWorkingCopy.getComponentWrapper()!=null ) {
			// Work is split 30/30/40 across rename, owner and visibility, and refresh.
			// setWorkRemaining after each step rescales what is left, so a skipped rename, whose
			// 30 ticks are never used, still leaves the later steps filling the bar.
			SubMonitor progress = SubMonitor.convert(monitor,Messages.EditComponentOperation_SavingComponent,100);
			ITeamRepository repo = fWorkingCopy.getComponentWrapper().getRepository();
			IComponent component = fWorkingCopy.getComponentWrapper().getComponent();
			IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(repo);
			final String oldName = fWorkingCopy.getOriginalComponentName();
			final String newName = fWorkingCopy.getComponentName();
			// Only a non-null name that differs from the original is sent; a name equal to the
			// original makes no server call.
			if( newName!=null && !newName.equals(oldName)) {
				// rename the component.
				mgr.renameComponent(component,newName,progress.newChild(30));
			}
			
			progress.setWorkRemaining(70);
			if (progress.isCanceled()) {
	            throw new OperationCanceledException();
	        }
			
			// set owner and visibility if they've been changed; make sure to set owner and
			// visibility together: setComponentOwnerAndVisibility(..)!
			boolean needsOwnerUpdate = false;
			IAuditableHandle oldOwner = fWorkingCopy.getOriginalComponentOwner();
			IAuditableHandle newOwner = fWorkingCopy.getComponentOwner();
			// Owners are compared by item id, not by object identity, so a different handle to the
			// same owner does not count as a change.
			if( newOwner!=null
					&& !newOwner.sameItemId(oldOwner))
			{
				needsOwnerUpdate = true;
			}
			boolean needsVisibilityUpdate = false;
			IReadScope newReadScope = fWorkingCopy.getComponentReadScope();
			IReadScope oldReadScope = fWorkingCopy.getOriginalComponentReadScope();
			if( newReadScope!=null && !ReadScopeUtils.equals(newReadScope,oldReadScope)) {
				needsVisibilityUpdate = true;
			}
			else if( needsOwnerUpdate && newReadScope==null ) {
				// no new read scope given, so keep the original one.
				newReadScope = oldReadScope;
			}
			// owner and visibility are changed together.
			if( needsOwnerUpdate ) {
				mgr.setComponentOwnerAndVisibility(component,newOwner,newReadScope,progress.newChild(30));
			}
			else if (needsVisibilityUpdate){
				// Only visibility changed: the NOOP_OWNER constant goes in the owner slot together
				// with the new read scope.
				mgr.setComponentOwnerAndVisibility(component,IScmService.NOOP_OWNER,newReadScope, progress.newChild(30));
			}
			
			progress.setWorkRemaining(40);
			if (progress.isCanceled()) {
	            throw new OperationCanceledException();
	        }
			
			// refresh the component.
			repo.itemManager()
				.refreshSharedItems(Collections.unmodifiableList(Arrays.asList(new IComponent[]{ component })), progress.newChild(40));
			
			progress.setWorkRemaining(0);
		}
	}

}
