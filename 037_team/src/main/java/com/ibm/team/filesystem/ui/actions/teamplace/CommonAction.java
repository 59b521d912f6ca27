/*
 * Groups a structured selection by repository and by workspace, then runs caller-supplied work
 * against workspace connections inside a queued operation. extractWorkspace turns each selected
 * element (a shareable, a place or component wrapper, a loaded configuration descriptor, or
 * something adaptable to a shareable or resource) into a WorkspaceDescriptor.
 * getWorkspacesFromSelection files each element under its repository URI and descriptor, merging
 * URIs that share one repository id. Both runOnSelection variants build that map first and return
 * early when it is empty. Only then do they enqueue an operation that opens a connection per
 * descriptor and hands it, with its selected objects, to the runnable; a status that is not OK
 * ends the run with an OperationFailedException.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.utils.LoadedConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Common class for Actions which works on Repositories.
 * This class converts between workspaces and selection.
 */
public abstract class CommonAction extends AbstractActionDelegate {

	/**
	 * A runnable that is run once per workspace connection in the selection
	 * 
	 */
	public interface ITeamPlaceRunnable {
		/**
		 * Execute a operation
		 * @param teamplace The team place
		 * @param selectedObjects The objects selected in a view
		 * @param monitor The progress monitor
		 * @return The status of the operation
		 */
		public IStatus run(IWorkspaceConnection teamplace,
				Object[] selectedObjects, IProgressMonitor monitor);
	}

	/**
	 * Runs on the selection grouped by repository and workspace connection,
	 * stopping at the first status that is not OK.
	 */
	public static abstract class TeamPlaceRunnable {
		protected TeamPlaceRunnable() {}

		/**
		 * Splits the progress into one unit per repository and walks them in the map's iteration
		 * order, returning the first non-OK status so later repositories are not visited; an empty
		 * map yields OK without calling the abstract run.
		 */
		public IStatus run(Map<ITeamRepository,Map<IWorkspaceConnection,Object[]>> selection, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
			SubMonitor sub = SubMonitor.convert(monitor, selection.size());
			for (Entry<ITeamRepository, Map<IWorkspaceConnection, Object[]>> entry : selection.entrySet()) {
				ITeamRepository repo = entry.getKey();
				Map<IWorkspaceConnection, Object[]> selectionByConnectionMap = entry.getValue();
				IStatus status = run(repo, selectionByConnectionMap, sub.newChild(1));
				if (!status.isOK()) {
					return status;
				}
			}
			return Status.OK_STATUS;
		}

		/**
		 * Same walk one level down: one progress unit per connection, each connection's selected
		 * objects passed to the abstract run, stopping at the first non-OK status.
		 */
		private IStatus run(ITeamRepository repo, Map<IWorkspaceConnection,Object[]> selection, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
			SubMonitor sub = SubMonitor.convert(monitor, selection.size());
			for (Entry<IWorkspaceConnection, Object[]> entry : selection.entrySet()) {
				IWorkspaceConnection workspaceConnection = entry.getKey();
				Object[] selectionByConnection = entry.getValue();
				IStatus status = run(workspaceConnection, selectionByConnection, sub.newChild(1));
				if (!status.isOK()) {
					return status;
				}
			}
			return Status.OK_STATUS;
		}

		/**
		 * Implemented by subclasses; called once per connection with exactly the objects filed
		 * under that connection, and given a child monitor worth one unit of its repository's
		 * share.
		 */
		public abstract IStatus run(IWorkspaceConnection workspaceConnection, Object[] selection, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException;
	}

	/**
	 * @see com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// The superclass records the selection first so isEnabled can read it; the enabled state
		// is then recomputed on every selection change.
		super.selectionChanged(action, selection);
		action.setEnabled(isEnabled());
	}

	/**
	 * Called when the selection changes
	 * @return True if the action should be enabled
	 */
	protected boolean isEnabled() {
		// Default keeps the action enabled for any selection; subclasses override to narrow it.
		return true;
	}

	/**
	 * Gets the workspaces from the current selection
	 * @param selection The current selection, this can be <code>null</code>
	 * @return Map with the repository URI to the workspaces and their selected objects
	 */
	protected Map<String, Map<WorkspaceDescriptor,List<Object>>> getWorkspacesFromSelection(IStructuredSelection selection) {
		// Result map: repository URI to descriptor to the selected objects in that workspace.
		Map<String,Map<WorkspaceDescriptor,List<Object>>> workspaces = new HashMap<String, Map<WorkspaceDescriptor,List<Object>>>();
		// Repository id to the first URI seen for it, which becomes the canonical URI for that id.
		Map<UUID,String> uriMap = new HashMap<UUID, String>();
		// Every URI seen together with an id mapped to its canonical URI; used for descriptors
		// that carry no id.
		Map<String,String> uriTranslationMap = new HashMap<String, String>();
		// A null selection fails this test, so an empty map is returned.
		if (selection instanceof IStructuredSelection) {
			for (Iterator it = selection.iterator(); it.hasNext();) {
				Object element = (Object) it.next();
				// Elements that map to no workspace are skipped.
				WorkspaceDescriptor workspace = extractWorkspace(element);		
				if (workspace!=null) {
					String uri;
					if (workspace.getId()!=null) {
						// when we have the repository id we use the first URL seen for it
						// and move entries filed under other URLs for the same id to it
						uri = uriMap.get(workspace.getId());
						// Example: id X first seen with URI A, then an element with id X and URI
						// B; uriMap gives A, so anything already filed under B is moved under A
						// and this element is filed under A too.
						if (uri==null) {
							uri = workspace.getURI();
							uriMap.put(workspace.getId(),uri);
						} else if (!uri.equals(workspace.getURI())) {
							// Entries under the other URI are re-added one object at a time
							// through addToList so they merge into existing descriptor lists under
							// the canonical URI instead of replacing them.
							Map<WorkspaceDescriptor, List<Object>> descriptors =workspaces.remove(workspace.getURI());
							if (descriptors!=null) {
								for (Entry<WorkspaceDescriptor, List<Object>> e : descriptors.entrySet()) {
									for (Object o : e.getValue()) {
										addToList(workspaces,uri,e.getKey(),o);
									}
								}
							}
						}
						// Recorded for every id-bearing descriptor, including the first, so later
						// descriptors with this URI but no id land under the canonical URI.
						uriTranslationMap.put(workspace.getURI(), uri);
					} else {
						// Without an id only a translation recorded earlier in the iteration
						// applies; a descriptor arriving before any id-bearing one with its URI
						// keeps its own URI.
						uri = uriTranslationMap.get(workspace.getURI());
						if (uri==null) { uri = workspace.getURI(); }							
					}
					// Descriptor equality is by workspace item id, so two elements in the same
					// workspace share one list even when their descriptors are distinct objects.
					addToList(workspaces,uri,workspace,element);
				}
			}
			return workspaces;
		}
		return workspaces;
	}
	
	/**
	 * Flat variant: one handle per element that maps to a workspace, in selection order, with
	 * repeats kept when several elements lie in the same workspace; a null selection gives an
	 * empty list.
	 */
	protected static List<IWorkspaceHandle> getWorkspaceListFromSelection(IStructuredSelection selection) {
		List<IWorkspaceHandle> workspaces = new ArrayList<IWorkspaceHandle>();
		if (selection instanceof IStructuredSelection) {
			for (Iterator it = selection.iterator(); it.hasNext();) {
				Object element = (Object) it.next();
				WorkspaceDescriptor workspace = extractWorkspace(element);		
				if (workspace!=null) {
					workspaces.add(workspace.getWorkspaceHandle());
				}
			}
			return workspaces;
		}
		return workspaces;
	}


	/**
	 * Tries the element's kinds in a fixed order and returns null when none yields a workspace;
	 * the last branch adapts the element to a shareable, directly or through an IResource, and
	 * then recurses once into the first branch.
	 */
	protected static WorkspaceDescriptor extractWorkspace(Object element) {
		if (element instanceof IShareable) {
			IShareable shareable = (IShareable) element;
			try {
				// An element whose share is null maps to no workspace.
				IShare share = shareable.getShare(TempHelper.MONITOR);
				if (share==null) { return null; }
				ISharingDescriptor descriptor = share.getSharingDescriptor();
				if (!descriptor.associatedWithWorkspace()) {
					// doesn't apply
					return null;
				}
				// A null lookup by repository id skips the element.
				ITeamRepository teamRepository = RepositoryUtils.getTeamRepositoryById(descriptor.getRepositoryId());
				if (teamRepository==null) { return null; } 
				
				// The connection handle is cast to a workspace handle; the check above has
				// confirmed the share is associated with a workspace.
				return new WorkspaceDescriptor(teamRepository.getRepositoryURI(), descriptor.getRepositoryId(), (IWorkspaceHandle) descriptor.getConnectionHandle());
			} catch (FileSystemException e) {
				// The exception goes to TempHelper.throwEx; null is returned if that call comes
				// back normally.
				TempHelper.throwEx(e);
				return null;
			}
		} 
		else if (element!=null && Adapters.hasAdapter(element,AbstractPlaceWrapper.class)) {
			AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper) Adapters.getAdapter(element, AbstractPlaceWrapper.class);
			return new WorkspaceDescriptor(wrapper.getRepository().getRepositoryURI(), wrapper.getRepository().getId(), wrapper.getWorkspace());
		} else if (element instanceof WorkspaceComponentWrapper) {
			WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) element;
			return new WorkspaceDescriptor(wrapper.getRepository().getRepositoryURI(), wrapper.getRepository().getId(), wrapper.getWorkspace());
		} else if (element instanceof LoadedConfigurationDescriptor) {
			LoadedConfigurationDescriptor lcd = (LoadedConfigurationDescriptor) element;
			ITeamRepository teamRepository = RepositoryUtils.getTeamRepositoryById(lcd.getRepositoryId());
			if (teamRepository!=null) {
				// The descriptor's id and connectionHandle fields are used directly; the
				// repository lookup only supplies the URI, and a null lookup falls through to
				// return null.
				return new WorkspaceDescriptor(teamRepository.getRepositoryURI(), lcd.id, (IWorkspaceHandle) lcd.connectionHandle);
			}
		} else {
			IShareable shareable = null;
			if (element instanceof IAdaptable) {
				// Plain IAdaptable adaptation first; if it gives nothing, adapt through Adapters
				// to IResource and then ask the resource for a shareable.
				shareable = (IShareable) ((IAdaptable) element).getAdapter(IShareable.class);
			}
			if (shareable==null) {
				IResource resource = (IResource) Adapters.getAdapter(element, IResource.class);
				if (resource!=null) {
					shareable = (IShareable) resource.getAdapter(IShareable.class);
				}
			}
			if (shareable!=null) {
				return extractWorkspace(shareable);
			}
		}
		return null;
	}



	/**
	 * Appends selectedObject to the list for the URI and workspace, creating the per-URI map and
	 * the per-workspace list on first use; the same object added twice appears twice.
	 */
	private void addToList(
			Map<String, Map<WorkspaceDescriptor,List<Object>>> target,
			String uri, WorkspaceDescriptor workspace, Object selectedObject) {
		Map<WorkspaceDescriptor,List<Object>> workspacesPerRepository = target.get(uri);
		List<Object> selectedPerWorkspace;
		if (workspacesPerRepository==null) {
			target.put(uri,workspacesPerRepository = new HashMap<WorkspaceDescriptor,List<Object>>());
			workspacesPerRepository.put(workspace,selectedPerWorkspace = new ArrayList<Object>());			
		} else {
			selectedPerWorkspace = workspacesPerRepository.get(workspace);
			if (selectedPerWorkspace==null) {
				workspacesPerRepository.put(workspace,selectedPerWorkspace = new ArrayList<Object>());
			}
		}
		selectedPerWorkspace.add(selectedObject);
	}


	/**
	 * Converts the items from the selection to a selection on the team place related to a file
	 * @param selection The current selection; nothing is run if it is <code>null</code>
	 * @param runnable
	 */
	protected void runOnSelection(final IStructuredSelection selection,final ITeamPlaceRunnable runnable) {

		// A null selection stops here and nothing is queued.
		if (!(selection instanceof IStructuredSelection)) return;
		final Map<String,Map<WorkspaceDescriptor,List<Object>>> workspaces = getWorkspacesFromSelection(selection);
		// A selection with no workspace-backed element queues no operation.
		if (workspaces.isEmpty()) return;
		
		// The grouped map built above is captured by the queued operation; the runnable is only
		// called from inside Operation.run.
		getOperationRunner().enqueue(getOperationName(), new Operation() {			
			public void run(IProgressMonitor mon, IStatusCollector errors) throws OperationFailedException {
				// Counts descriptors across all URIs to size the progress.
				int size = 0;
				Map<String,ITeamRepository> repositoryMap=new HashMap<String,ITeamRepository>();
				for (Entry<String, Map<WorkspaceDescriptor, List<Object>>> entry : workspaces.entrySet()) {
					String repositoryUri = entry.getKey();
					Map<WorkspaceDescriptor, List<Object>> workspacesForRepo = entry.getValue();
					size+=workspacesForRepo.size();
					// find the most 'logged in' team repository handle (uri translation has already been dealt with by now)
					ITeamRepository repo = null;
					// Picks one repository per URI from the descriptors' ids: any found one is
					// kept, and the loop stops at one that is logged in, so a logged-in handle
					// wins; descriptors without an id or with a null lookup are skipped.
					for (WorkspaceDescriptor desc : workspacesForRepo.keySet()) {
						if (desc.getId()==null) { continue; }
						ITeamRepository newRepo = RepositoryUtils.getTeamRepositoryById(desc.getId());
						if (newRepo==null) { continue; }
						repo = newRepo;
						if (repo.loggedIn()) { break; }						
					}
					if (repo!=null) { repositoryMap.put(repositoryUri,repo); }
				}
				// Ten units per workspace, one for opening the connection and nine for the
				// runnable; for example 3 workspaces give 30 units, 3 for connections and 27 for
				// the runnable.
				SubMonitor loop = SubMonitor.convert(mon,size*10);
				try {
					for (Iterator iter = workspaces.keySet().iterator(); iter.hasNext();) {
						String repositoryUri = (String) iter.next();
						ITeamRepository repoHandle = repositoryMap.get(repositoryUri);
						// URIs whose descriptors gave no repository by id are resolved by URI
						// instead.
						if (repoHandle==null) {
							// fall back
							repoHandle = RepositoryUtils.getTeamRepository(repositoryUri);
						}
						Map workspacesForRepo = workspaces.get(repositoryUri);
						for (Iterator iterator = workspacesForRepo.entrySet().iterator(); iterator.hasNext();) {
							Entry current = (Entry) iterator.next();
							IWorkspaceHandle workspace = ((WorkspaceDescriptor)current.getKey()).getWorkspaceHandle();
							Object[] selectedForWorkspace = ((List)current.getValue()).toArray();
							IWorkspaceConnection teamPlace = SCMPlatform.getWorkspaceManager(repoHandle).getWorkspaceConnection(workspace, loop.newChild(1));						
							// The runnable is called once per workspace with that workspace's
							// connection and only its selected objects.
							IStatus run = runnable.run(teamPlace, selectedForWorkspace, loop.newChild(9));	
							// The first non-OK status stops the remaining workspaces and is
							// reported as the failure.
							if (!run.isOK()) {
								throw new OperationFailedException(run);
							}
						}
					}
				} catch (TeamRepositoryException e) {
					// Repository errors from opening connections are wrapped into a status for the
					// operation runner.
					throw new OperationFailedException(StatusUtil.newStatus(this,e));
				} finally {
					// Marks the monitor done on success and on failure alike.
					mon.done();
				}
			}

		});
	}


	/**
	 * Converts the items from the selection to one or more selections on the corresponding connection(s)
	 * @param selection The current selection; nothing is run if it is <code>null</code>
	 * @param runnable
	 */
	protected void runOnSelection(final IStructuredSelection selection, final TeamPlaceRunnable runnable) {
		// There is no instanceof guard here; a null selection yields an empty map, which the early
		// return below covers.
		final Map<String,Map<WorkspaceDescriptor,List<Object>>> workspaces = getWorkspacesFromSelection(selection);
		if (workspaces.isEmpty()) return;
		// figure out the repositories
		Map<String,ITeamRepository> repositoryMap=new HashMap<String,ITeamRepository>();
		// Total descriptor count across all URIs, used for progress sizing.
		int numDescriptors=0;
		for (Entry<String, Map<WorkspaceDescriptor, List<Object>>> entry : workspaces.entrySet()) {
			String repositoryUri = entry.getKey();
			Map<WorkspaceDescriptor, List<Object>> workspacesForRepo = entry.getValue();
			for (WorkspaceDescriptor desc : workspacesForRepo.keySet()) {
				// Looks up by the descriptor's URI and id first, then falls back to the URI alone;
				// each descriptor overwrites the URI's entry, so the last descriptor's result
				// stands.
				ITeamRepository repo = RepositoryUtils.getTeamRepository(desc.getURI(),4,desc.getId());
				if (repo==null) { repo = RepositoryUtils.getTeamRepository(repositoryUri); }
				repositoryMap.put(repositoryUri,repo);
				numDescriptors++;
			}
		}
		// Copied into a final local so the anonymous operation can read it.
		final int size = numDescriptors;
		// Repositories are resolved here on the calling thread before queuing and handed to the
		// RepositoryOperation constructor.
		getOperationRunner().enqueue(getOperationName(), new RepositoryOperation(repositoryMap.values()) {			

			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				// Eleven units per descriptor: one for each connection opened below and ten kept
				// for the runnable; for example 2 descriptors give 22 units, 2 for connections and
				// 20 passed to runnable.run.
				SubMonitor sub = SubMonitor.convert(monitor, size*11);
				Map<ITeamRepository,Map<IWorkspaceConnection,Object[]>> selection = new HashMap<ITeamRepository,Map<IWorkspaceConnection,Object[]>>();
				for (Entry<String, Map<WorkspaceDescriptor, List<Object>>> descriptors : workspaces.entrySet()) {
					ITeamRepository repo = repositoryMap.get(descriptors.getKey());
					for (Entry<WorkspaceDescriptor, List<Object>> entry : descriptors.getValue().entrySet()) {
						IWorkspaceHandle workspaceHandle = entry.getKey().getWorkspaceHandle();
						Object[] array = entry.getValue().toArray();
						IWorkspaceConnection workspaceConnection = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(workspaceHandle, sub.newChild(1));				
						// Regroups by repository object rather than URI, so URIs that resolved to
						// the same repository merge into one inner map.
						Map<IWorkspaceConnection, Object[]> selectionForWorkspace = selection.get(repo);
						if (selectionForWorkspace==null) {
							selectionForWorkspace = new HashMap<IWorkspaceConnection, Object[]>();
							selection.put(repo, selectionForWorkspace);
						}
						selectionForWorkspace.put(workspaceConnection, array);
					}
				}
				// The runnable receives every connection at once; TeamPlaceRunnable.run stops at
				// the first non-OK status, which is rethrown here as the operation's failure.
				IStatus status = runnable.run(selection, sub.newChild(size*10));
				if (!status.isOK()) {
					throw new OperationFailedException(status);
				}
			}
			
		});
	}

	/**
	 * Name used when queuing; the default is empty and subclasses override it to label the
	 * operation.
	 */
	protected String getOperationName() {
		return ""; //$NON-NLS-1$
	}

	/**
	 * Identifies a selected workspace; URI and repository id are carried for grouping, but
	 * equality and hashing use only the workspace handle's item id, so descriptors from different
	 * URIs for the same workspace compare equal.
	 */
	public static class WorkspaceDescriptor {
		private String uri;
		private UUID repoId;
		private IWorkspaceHandle workspaceHandle;

		public WorkspaceDescriptor(String uri, UUID repoId, IWorkspaceHandle workspaceHandle) {
			this.uri = uri;
			this.repoId = repoId;
			this.workspaceHandle = workspaceHandle;
		}

		public String getURI() {
			return uri;
		}

		public UUID getId() {
			return repoId;
		}

		IWorkspaceHandle getWorkspaceHandle() {
			return workspaceHandle;
		}

		public int hashCode() {
			return workspaceHandle.getItemId().hashCode();
		}

		public boolean equals(Object obj) {
			if (!(obj instanceof WorkspaceDescriptor)) {
				return false;
			}
			return workspaceHandle.sameItemId(((WorkspaceDescriptor)obj).workspaceHandle);
		}

	}

	/**
	 * Partition the shareables by component. 
	 * @param shareables
	 * @param monitor
	 * @return The shareables of each component
	 * @throws FileSystemException
	 */
	protected Map<IComponentHandle,IShareable[]> partitionByComponent(IShareable[] shareables,IProgressMonitor monitor) throws FileSystemException {
		// One progress unit per shareable, each spent on fetching its share.
		SubMonitor progress= SubMonitor.convert(monitor, shareables.length);
		// Both maps are keyed by component item id so different handle objects for one component
		// merge; handleMap keeps the first handle seen, which becomes the result key.
		HashMap<UUID,IComponentHandle> handleMap=new HashMap<UUID, IComponentHandle>();
		HashMap<UUID,List<IShareable>> shareableMap=new HashMap<UUID, List<IShareable>>();
		// sort the shareables by component
		for (IShareable s : shareables) {
			IComponentHandle cmp = getComponent(s, progress.newChild(1));
			// Shareables without a share or sharing descriptor get no component and are left out
			// of the result.
			if (cmp!=null) {
				List<IShareable> sl = shareableMap.get(cmp.getItemId());
				if (sl==null) {
					handleMap.put(cmp.getItemId(),cmp);
					sl = new ArrayList<IShareable>();
					shareableMap.put(cmp.getItemId(),sl);
				}
				sl.add(s);
			}
		}
		Map<IComponentHandle,IShareable[]> result=new HashMap<IComponentHandle, IShareable[]>();
		for (Entry<UUID, IComponentHandle> e : handleMap.entrySet()) {
			UUID id = e.getKey();
			IComponentHandle cmp = e.getValue();
			List<IShareable> sl = shareableMap.get(id);
			// Each component's shareables keep the order they had in the input array.
			result.put(cmp, sl.toArray(new IShareable[sl.size()]));
		}
		return result;
	}

	/**
	 * Returns null when the shareable has no share or the share has no sharing descriptor.
	 */
	private IComponentHandle getComponent(IShareable shareable,IProgressMonitor monitor) throws FileSystemException {
		IShare share = shareable.getShare(monitor);
		if (share!=null) {
			ISharingDescriptor sharingDescriptor = share.getSharingDescriptor();
			if (sharingDescriptor!=null) {
				return sharingDescriptor.getComponent();
			}
		}
		return null;
	}
	
	/**Extract IShareable objects from the given selection.
	 * @param objs An object selection
	 * @return An array of the shareables adapted from the selection.
	 */
	protected IShareable[] extractShareables(Object[] objs){
		// Presized to the input length; the result holds only the elements that adapted, in input
		// order.
		final ArrayList<IShareable> list = new ArrayList<IShareable>(objs.length);
		for (int i = 0; i < objs.length; i++) {
			// Direct adaptation first; otherwise adapt to IResource, then the resource to
			// IShareable.
			IShareable shareable = (IShareable) Adapters.getAdapter(objs[i], IShareable.class);
			if(shareable == null){
				// try adapting through a resource
				final IResource resource = (IResource) Adapters.getAdapter(objs[i], IResource.class);
				shareable = (IShareable) Adapters.getAdapter(resource, IShareable.class);
			}
			
			if(shareable != null){
				list.add(shareable);
			}
		}
		return list.toArray(new IShareable[list.size()]);
	}
}
