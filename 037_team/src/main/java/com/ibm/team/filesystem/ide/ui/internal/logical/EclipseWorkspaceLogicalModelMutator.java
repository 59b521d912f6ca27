/*
 * Makes an update merge its incoming conflicts through logical models instead of overwriting them,
 * for conflicts whose resources belong to enabled model providers. startingUpdates stores the
 * update ordering. folderAddsAndMovesCompleted then builds a synchronization scope from the
 * qualifying conflicts, marks every in-scope move, delete, file modify, add and inaccessible
 * update as skipped for its copy file area, and prepares a model merge operation. updateCompleted
 * runs that merge after the plain updates, and endOperation cleans it up if it did not finish.
 * startingUpdates has to be called before folderAddsAndMovesCompleted because the latter reads the
 * stored ordering once a scope exists.
 */
package com.ibm.team.filesystem.ide.ui.internal.logical;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.client.internal.load.IUpdateInfo;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.client.operations.IDownloadListener;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdate;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdateReport2;
import com.ibm.team.filesystem.rcp.core.internal.resources.EclipseWorkspaceMutator;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IVersionableManager;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IComponentStateSummary;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IItemUpdateReport;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.mapping.IModelProviderDescriptor;
import org.eclipse.core.resources.mapping.ModelProvider;
import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.resources.mapping.ResourceMappingContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.team.core.mapping.provider.SynchronizationScopeManager;

public class EclipseWorkspaceLogicalModelMutator extends EclipseWorkspaceMutator {

	/**
	 * Incoming conflicts of the update; when empty, no scope is built and the update runs without
	 * any logical merge.
	 */
	private final Collection<IItemConflictReport> conflicts;
	/**
	 * Set only when a scope was built, and cleared only after a successful run, so endOperation
	 * cleans up a merge that never ran or failed.
	 */
	private SCMModelMergeOperation mergeOperation;
	/**
	 * Supplied by startingUpdates and read by folderAddsAndMovesCompleted once a scope manager
	 * exists.
	 */
	private IUpdateInfo orderer;
	/**
	 * Also passed to the superclass; used here to locate local resources and shares for
	 * conflicting items.
	 */
	private final Collection<ICopyFileArea> copyFileAreasToUpdate;

	public EclipseWorkspaceLogicalModelMutator(IConnection connection, Collection<IComponentStateSummary> componentStatesBefore,
			Collection<IComponentStateSummary> componentStatesAfter,
			FileAreaUpdateReport2 updates, Collection<IItemUpdateReport> rawUpdates,
			Collection<IItemConflictReport> conflicts, Collection<ICopyFileArea> copyFileAreasToUpdate,
			UpdateDilemmaHandler problemHandler, IDownloadListener downloadMonitor) {
		super(connection, componentStatesBefore, componentStatesAfter, updates, rawUpdates, copyFileAreasToUpdate, problemHandler,
				downloadMonitor);
		this.conflicts= conflicts;
		this.copyFileAreasToUpdate= copyFileAreasToUpdate;
	}

	/**
	 * Signal that we are about to start updating resources. Get the update
	 * information so we can get the details of the logical model conflicts.
	 * 
	 * @param orderer
	 */
	protected void startingUpdates(IUpdateInfo orderer, IProgressMonitor progress) {
		// Only records the ordering; the progress monitor is not used.
		this.orderer= orderer;
	}

	/**
	 * Returns an empty array when there is no scope or the item is a symbolic link, so those
	 * updates are never skipped.
	 */
	private IResource[] getInScopeResources(SynchronizationScopeManager scopeManager, FileAreaUpdate update, IProgressMonitor monitor) {
		if (scopeManager == null)
			return new IResource[0];
		if (update.getItem() instanceof ISymbolicLinkHandle)
			return new IResource[0];
		// The cast holds because createScopeManager builds the scope manager with an
		// SCMResourceMappingContext.
		SCMResourceMappingContext context= (SCMResourceMappingContext)scopeManager.getContext();
		return context.handleUpdate(update, scopeManager.getScope(), copyFileAreasToUpdate, monitor);
	}

	protected void folderAddsAndMovesCompleted(IProgressMonitor progress) throws TeamRepositoryException, FileSystemException {
		SynchronizationScopeManager scopeManager= createScopeManager(progress);
		if (scopeManager == null)
			return;

		// Each loop below skips an update for the copy file area of every in-scope resource it
		// touches, so the later model merge, not the plain update, changes those resources.
		for (FileAreaUpdate update : orderer.getFileMoves()) {
			IResource[] resources= getInScopeResources(scopeManager, update, progress);
			for (IResource resource : resources) {
				ILocation cfa= getCopyFileArea(resource);
				if (cfa != null) {
					skipUpdate(cfa, update, progress);
				}
			}
		}
		for (FileAreaUpdate update : orderer.getOrderedDeletes()) {
			IResource[] resources= getInScopeResources(scopeManager, update, progress);
			for (IResource resource : resources) {
				ILocation cfa= getCopyFileArea(resource);
				if (cfa != null) {
					skipUpdate(cfa, update, progress);
				}
			}
		}
		for (FileAreaUpdate update : orderer.getGroupedModifies()) {
			// Only file modifies are considered; folder modifies are never skipped here.
			if (update.getItem() instanceof IFileItemHandle) {
				IResource[] resources= getInScopeResources(scopeManager, update, progress);
				for (IResource resource : resources) {
					ILocation cfa= getCopyFileArea(resource);
					if (cfa != null) {
						skipUpdate(cfa, update, progress);
					}
				}
			}
		}
		for (FileAreaUpdate update : orderer.getFileAdds()) {
			IResource[] resources= getInScopeResources(scopeManager, update, progress);
			for (IResource resource : resources) {
				ILocation cfa= getCopyFileArea(resource);
				if (cfa != null) {
					skipUpdate(cfa, update, progress);
				}
			}
		}
		// The double cast turns the returned list into a typed list without checking its elements.
		for (FileAreaUpdate update : (List<FileAreaUpdate>)(List)orderer.getInaccessibleUpdates()) {
			IResource[] resources= getInScopeResources(scopeManager, update, progress);
			for (IResource resource : resources) {
				ILocation cfa= getCopyFileArea(resource);
				if (cfa != null) {
					skipUpdate(cfa, update, progress);
				}
			}
		}

		// Uses the mutator's own handler when it is an UpdateDilemmaHandler, otherwise the default
		// one; the casts through Object let the test compile whatever the declared types are.
		UpdateDilemmaHandler updateDilemmaHandler= UpdateDilemmaHandler.getDefault();
		DilemmaHandler problemHandler= this.getDilemmaHandler();
		if ((Object)problemHandler instanceof UpdateDilemmaHandler) {
			updateDilemmaHandler= (UpdateDilemmaHandler)(Object)problemHandler;
		}
		mergeOperation= new SCMModelMergeOperation(scopeManager, updateDilemmaHandler);
		try {
			// A CoreException while preparing the merge context aborts the update as a
			// FileSystemStatusException.
			mergeOperation.initializeContext(progress);
		} catch (CoreException e) {
			throw FileSystemStatusException.fromCoreException(null, e);
		}
	}

	/**
	 * Returns the sandbox root of the share that holds the resource, or null when the resource
	 * does not adapt to IShareable, in which case the update is not skipped.
	 */
	private ILocation getCopyFileArea(IResource resource) {
		Object adapter= resource.getAdapter(IShareable.class);
		if (adapter instanceof IShareable) {
			IShareable shareable= (IShareable)adapter;
			return shareable.getSandbox().getRoot();
		}
		return null;
	}

	/**
	 * The progress monitor is unused; the base class records the component and item to skip under
	 * that copy file area.
	 */
	private void skipUpdate(ILocation cfa, FileAreaUpdate update, IProgressMonitor progress) {
		this.addUpdateToSkip(cfa, update.getComponent(), update.getItem());
	}

	/**
	 * Returns null, meaning no logical merge, when there are no conflicts, the connection is not a
	 * workspace connection, no conflict maps to an enabled provider, no conflicting mappings are
	 * found, or the scope adds nothing beyond them.
	 */
	private SynchronizationScopeManager createScopeManager(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
		if(conflicts.isEmpty() || !(connection instanceof IWorkspaceConnection)) {
			return null;
		}
		// Work is split as 1 unit for filtering conflicts, 50 for building the mapping context and
		// 50 for initializing the scope.
		SubMonitor progress= SubMonitor.convert(monitor, 100);
		Collection<IItemConflictReport> desiredConflicts= getConflictsWithEnabledModelProviders(progress.newChild(1));
		if (desiredConflicts.isEmpty())
			return null;
		SCMResourceMappingContext resourceMappingContext= createResourceMappingContext(desiredConflicts, progress.newChild(50));
		if (resourceMappingContext == null)
			return null;
		Collection<ResourceMapping> mappings= resourceMappingContext.getConflictingResources();
		// The final true makes the scope manager consult model providers, which may add further
		// resources and mappings to the scope.
		SynchronizationScopeManager scopeManager= new SynchronizationScopeManager(Messages.EclipseWorkspaceLogicalModelMutator_ScopeName,
				mappings.toArray(new ResourceMapping[mappings.size()]), resourceMappingContext, true);
		try {
			scopeManager.initialize(progress.newChild(50));
			// Only accept the scope if it contains additional resources or if
			// one of the additional mappings is from an enabled model provider
			if (scopeManager.getScope().hasAdditonalResources() || hasMappingFromEnabledModelProvider(scopeManager)) {
				return scopeManager;
			}
			// A scope that adds nothing is disposed, and a CoreException is logged rather than
			// thrown, so in both cases the update proceeds without a merge.
			SCMModelMergeOperation.dispose(scopeManager);
		} catch (CoreException e) {
			reportException("An error occurred trying to determine the resources involved in a logical conflict", e); //$NON-NLS-1$
			SCMModelMergeOperation.dispose(scopeManager);
		}
		return null;
	}

	/**
	 * True only when the scope gained mappings and at least one enabled provider id has one or
	 * more mappings in it.
	 */
	private boolean hasMappingFromEnabledModelProvider(SynchronizationScopeManager scopeManager) {
		if (scopeManager.getScope().hasAdditionalMappings()) {
			Collection<IModelProviderDescriptor> enabledModelProviders= getEnabledModelProviders();
			for (IModelProviderDescriptor descriptor : enabledModelProviders) {
				if (scopeManager.getScope().getMappings(descriptor.getId()).length > 0)
					return true;
			}
		}
		return false;
	}

	/**
	 * Filters the conflicts to those whose component is shared and whose resource, its siblings or
	 * its component's projects map to an enabled model provider; with no enabled providers the
	 * result is empty.
	 */
	private Collection<IItemConflictReport> getConflictsWithEnabledModelProviders(SubMonitor progress) throws TeamRepositoryException {
		Collection<IItemConflictReport> result= new ArrayList<IItemConflictReport>();
		Collection<IModelProviderDescriptor> enablededDescriptors= getEnabledModelProviders();
		if (enablededDescriptors.isEmpty())
			return result;
		// Each conflict is given 3 units: finding its resource, checking the mapping and, if
		// needed, checking siblings.
		progress.setWorkRemaining(conflicts.size() * 3);
		for (IItemConflictReport conflict : conflicts) {
			if (isComponentShared(conflict.getComponent())) {
				IResource resource= findResource(conflict, progress.newChild(1));
				if (resource == null) {
					// The resource corresponding to the conflict does not exist
					// locally to
					// determine if the conflict maps to one of the model
					// providers.
					// Our best guess is that if the conflict is in a project
					// where we have a mapping
					// from one of the enable model providers, we should
					// consider it part of the model
					// and peform the merge.
					if (hasProjectsInComponentForModelProvider(conflict.getComponent(), enablededDescriptors, progress.newChild(1)))
						result.add(conflict);
				} else {
					if (hasMappingForResource(enablededDescriptors, resource, progress.newChild(1))) {
						result.add(conflict);
					} else if (!resource.exists()) {
						// check to see if a sibling has a model mapping
						IContainer parent= resource.getParent();
						// Resources directly under the workspace root are projects, whose siblings
						// are not checked.
						if (parent.getType() != IResource.ROOT) {
							try {
								for (IResource member : parent.members()) {
									if (hasMappingForResource(enablededDescriptors, member, progress.newChild(1))) {
										result.add(conflict);
										break;
									}
								}
							} catch (CoreException e) {
								// A failure listing the parent's members aborts the filtering
								// instead of being logged.
								throw FileSystemStatusException.fromCoreException(null, e);
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Asks each enabled provider for mappings of the resource in the local context and returns
	 * true on the first non-empty result; a provider that throws is logged and treated as having
	 * no mapping.
	 */
	private boolean hasMappingForResource(Collection<IModelProviderDescriptor> enablededDescriptors, IResource resource,
			SubMonitor progress) {
		progress.setWorkRemaining(enablededDescriptors.size());
		for (IModelProviderDescriptor desc : enablededDescriptors) {
			try {
				ModelProvider prov= desc.getModelProvider();
				ResourceMapping[] mappings= prov.getMappings(resource, ResourceMappingContext.LOCAL_CONTEXT, progress.newChild(1));
				if (mappings.length > 0) {
					return true;
				}
			} catch (CoreException e) {
				// Just log the exception.
				StatusUtil.log(this, e);
			}
		}
		return false;
	}

	/**
	 * Resolves each share of the component in every copy file area to the workspace containers at
	 * its location, and returns true as soon as one of them maps to an enabled provider.
	 */
	private boolean hasProjectsInComponentForModelProvider(IComponentHandle component,
			Collection<IModelProviderDescriptor> enablededDescriptors, SubMonitor monitor) throws FileSystemException {
		monitor.setWorkRemaining(copyFileAreasToUpdate.size());
		for (ICopyFileArea cfa : copyFileAreasToUpdate) {
			Collection<IShare> shares= cfa.allShares(connection.getContextHandle(), component, monitor.newChild(1));
			for (IShare share : shares) {
				IShareable shareable= share.getShareable();
				IContainer[] containers= ResourcesPlugin.getWorkspace().getRoot().findContainersForLocation(
						(IPath)shareable.getFullPath().getAdapter(IPath.class));
				for (IContainer container : containers) {
					if (hasMappingForResource(enablededDescriptors, container, monitor.newChild(1)))
						return true;
				}
			}
		}

		return false;
	}

	/**
	 * Reads the comma-separated preference of provider ids, trims each id and drops ids with no
	 * registered descriptor; the set removes duplicates. Example: " a,b ,a" gives tokens " a", "b
	 * ", "a", which trim to a, b, a and yield the two descriptors for a and b when both are
	 * registered.
	 */
	private Collection<IModelProviderDescriptor> getEnabledModelProviders() {
		Collection<IModelProviderDescriptor> enabled= new HashSet<IModelProviderDescriptor>();
		String providersString= UiPlugin.getDefault().getPluginPreferences().getString("prefs_enabled_model_providers");
		if (providersString != null) {
			StringTokenizer tokenizer= new StringTokenizer(providersString, ",");
			while (tokenizer.hasMoreTokens()) {
				String id= tokenizer.nextToken().trim();
				IModelProviderDescriptor desc= ModelProvider.getModelProviderDescriptor(id);
				if (desc != null) {
					enabled.add(desc);
				}
			}
		}
		return enabled;
	}

	/**
	 * Tries the item's own location first; failing that, it fetches the common ancestor state,
	 * finds that state's parent folder locally and returns a file or folder handle named after the
	 * ancestor, which may not exist yet.
	 */
	private IResource findResource(IItemConflictReport conflict, SubMonitor monitor) throws TeamRepositoryException {
		monitor.setWorkRemaining(2);
		IComponentHandle component= conflict.getComponent();
		IVersionableHandle item= conflict.item();
		IResource resource= findResource(component, item, monitor.newChild(1));
		if (resource != null)
			return resource;

		// try to find the resource by using the common ancestor as well
		monitor.setWorkRemaining(2);
		IVersionableHandle ancestor= conflict.getCommonAncestorState();
		if (ancestor != null) {
			IVersionableManager versionableManager= SCMPlatform.getWorkspaceManager(connection.teamRepository()).versionableManager();
			try {
				IVersionable fullItem= versionableManager.fetchCompleteState(ancestor, monitor.newChild(1));
				if (fullItem != null && fullItem.getParent() != null) {
					resource= findResource(component, fullItem.getParent(), monitor.newChild(1));
					if (resource instanceof IContainer) {
						// Items that are neither files nor folders fall through to null.
						if (item instanceof IFileItemHandle) {
							return ((IContainer)resource).getFile(new Path(fullItem.getName()));
						}
						if (item instanceof IFolderHandle) {
							return ((IContainer)resource).getFolder(new Path(fullItem.getName()));
						}
					}
				}
			} catch (ItemNotFoundException e) {
				// nothing to do
			}
		}
		return null;
	}

	/**
	 * Searches the copy file areas in order and returns the first shareable for the item that
	 * adapts to an IResource, or null when none does.
	 */
	private IResource findResource(IComponentHandle component, IVersionableHandle item, SubMonitor monitor) throws FileSystemException {
		monitor.setWorkRemaining(copyFileAreasToUpdate.size());
		for (ICopyFileArea cfa : copyFileAreasToUpdate) {
			Sandbox sandbox= new Sandbox(cfa);
			IShareable shareable= sandbox.findShareable(connection.getContextHandle(), component, item, monitor.newChild(1));
			if (shareable != null) {
				Object adapter= shareable.getAdapter(IResource.class);
				if (adapter instanceof IResource) {
					IResource resource= (IResource)adapter;
					return resource;
				}
			}
		}
		return null;
	}

	private void reportException(String message, Exception e) {
		StatusUtil.log(this, message, e);
	}

	/**
	 * Disposes the context and returns null when initialization finds no conflicting resource
	 * mappings, so callers either get a context with mappings or nothing.
	 */
	private SCMResourceMappingContext createResourceMappingContext(Collection<IItemConflictReport> conflicts, SubMonitor monitor)
			throws TeamRepositoryException {
		SCMResourceMappingContext context= new SCMResourceMappingContext((IWorkspaceConnection)connection, conflicts, copyFileAreasToUpdate);
		context.initialize(monitor);
		Collection<ResourceMapping> mappings= context.getConflictingResources();
		if (mappings.isEmpty()) {
			context.dispose();
			context= null;
		}
		return context;
	}

	/**
	 * Runs the prepared merge and unwraps failures: repository and file system exceptions are
	 * rethrown as they are, a CoreException is converted, and any other cause is wrapped; an
	 * interrupt becomes a cancellation.
	 */
	protected void updateCompleted(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
		if (mergeOperation != null) {
			try {
				mergeOperation.run();
				// Cleared only on success, so endOperation still cleans up after a failed merge.
				mergeOperation= null;
			} catch (InvocationTargetException e) {
				Throwable cause= e.getCause();
				if (cause instanceof TeamRepositoryException) {
					TeamRepositoryException tre= (TeamRepositoryException)cause;
					throw tre;
				} else if (cause instanceof FileSystemException) {
					FileSystemException fsce= (FileSystemException)cause;
					throw fsce;
				} else if (cause instanceof CoreException) {
					FileSystemStatusException fsse= FileSystemStatusException.fromCoreException(null, (CoreException)cause);
					throw fsse;
				}
				throw new FileSystemException(cause);
			} catch (InterruptedException e) {
				throw new OperationCanceledException();
			}
		}
		// Reached only when the merge is absent or succeeded.
		monitor.done();
	}

	@Override
	protected void endOperation() {
		if (mergeOperation != null) {
			mergeOperation.cleanup();
		}
		super.endOperation();
	}
}
