/*
 * Holds ClientProcessProxy, which answers the process framework's questions for SCM operations by
 * querying a client repository. Advice calls first fetch the client process for the operation's
 * process area, then delegate advise or adviseAndExecute to it, splitting progress evenly between
 * the two steps. Other lookups each go to a repository service: development lines to
 * IProcessItemService, full process areas to the item manager, component owners to the workspace
 * manager. The contributor and repository root come from the repository itself.
 */
package com.ibm.team.scm.client.internal.process;

import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.process.ProcessProxy;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ProcessUtils {
	public static class ClientProcessProxy extends ProcessProxy {
		private final IProcessClientService	service;
		private final ITeamRepository		repo;

		/**
		 * Also caches the process client service, which both advice methods reuse.
		 */
		public ClientProcessProxy(ITeamRepository repo) {
			this.repo = repo;
			// Checked before the repository is used, since the very next statement dereferences
			// it.
			if (repo == null)
				throw new IllegalArgumentException();
			service = (IProcessClientService) repo.getClientLibrary(IProcessClientService.class);
		}

		public IOperationReport advise(AdvisableOperation operation, IProgressMonitor monitor)
				throws TeamRepositoryException {
			// Two units of work: one for resolving the client process and one for running the
			// advice.
			SubMonitor progress = SubMonitor.convert(monitor, 2);
			return service.getClientProcess(operation.getProcessArea(), progress.newChild(1)).advise(
					operation, progress.newChild(1));
		}

		public IOperationReport adviseAndExecute(AdvisableOperation operation, IProgressMonitor monitor)
				throws TeamRepositoryException {
			SubMonitor progress = SubMonitor.convert(monitor, 2);
			return service.getClientProcess(operation.getProcessArea(), progress.newChild(1)).adviseAndExecute(
					operation, progress.newChild(1));
		}

		public IDevelopmentLine getDevelopmentLine(ITeamArea teamArea, IProgressMonitor monitor)
				throws TeamRepositoryException {
			// A local IProcessItemService is fetched on each call and shadows the cached process
			// client service field.
			IProcessItemService service = (IProcessItemService) repo
					.getClientLibrary(IProcessItemService.class);
			return service.getDevelopmentLine(teamArea, monitor);
		}

		@Override
		public boolean ignoreProcessCancellationExceptions() {
			return false;
		}

		@Override
		public IContributorHandle getContributor() {
			return repo.loggedInContributor();
		}

		@Override
		public IProcessArea getProcessArea(IItem item, IProgressMonitor monitor)
				throws TeamRepositoryException {
			IItemHandle handle = convert(item);
			// An item that is already a full process area is returned without any fetch.
			if (handle instanceof IProcessArea) {
				return (IProcessArea) handle;
			}

			if (handle instanceof IProcessAreaHandle) {
				// A bare process area handle is resolved into the complete item through the item
				// manager.
				return (IProcessArea) repo.itemManager().fetchCompleteItem(handle,
						0, monitor);
			}
			// Any other kind of item has no process area here.
			return null;
		}

		@Override
		protected IAuditableHandle getComponentOwner(IComponentHandle component) {
			try {
				// Looks up owners for a one-element component list and takes the single result at
				// index 0.
				return (IAuditableHandle) SCMPlatform.getWorkspaceManager(repo).findOwnersForComponents(
						Collections.singletonList(component), null).get(0);
			} catch (TeamRepositoryException e) {
				// A lookup failure is reported as no owner instead of being propagated.
				return null;
			}
		}

		@Override
		public UUID getRepositoryRoot() {
			return repo.getId();
		}
	}
}
