/*
 * Caches the current names of workspaces and components by item id and refreshes them from their
 * repositories in a background Eclipse job. getConnectionName and getComponentName return a cached
 * name, or else queue the descriptor and fall back to its stored name. run drains that queue,
 * fetches items per logged-in repository and records names that differ from the stored ones.
 * Descriptors for absent or logged-out repositories wait per repository until handleLogin requeues
 * them. Item change events also update the cache, and run later writes every recorded change back
 * into the copy file areas' sharing descriptors under a global update lock.
 */
package com.ibm.team.internal.filesystem.ui.decorators;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.Messages;
import com.ibm.team.filesystem.client.internal.SharingDescriptor;
import com.ibm.team.filesystem.client.internal.copyfileareas.AbstractLock;
import com.ibm.team.filesystem.client.internal.copyfileareas.CFALockUtil;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileArea;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This job is responsible for keeping track of the most recent workspace/component names.
 * It works by registering a share item change listener and also fetching names from the repository on demand.
 * 
 */
public class ConnectionComponentNameManager extends Job implements ITeamRepository.ILoginParticipant, ISharedItemChangeListener {
	/**
	 * Created lazily by getInstance; the constructor is public, so other instances can still be
	 * built directly.
	 */
	private static ConnectionComponentNameManager instance;
	
	/**
	 * Item id of a workspace or component mapped to its latest known name; filled by fetchNames
	 * and itemsChanged and guarded by its own monitor.
	 */
	private Map<UUID, String> names = new HashMap<UUID, String>();
	/**
	 * Descriptors waiting for a fetch; its monitor also guards the whole body of each run loop
	 * pass, so requestFetch and handleLogin wait while a fetch is in progress.
	 */
	private List<ISharingDescriptor> updates = new ArrayList<ISharingDescriptor>();
	/**
	 * Repository id mapped to descriptors seen while that repository was unknown or logged out;
	 * deferUpdate keeps each list free of equal duplicates.
	 */
	private Map<UUID, List<ISharingDescriptor>> deferredUpdates = new HashMap<UUID, List<ISharingDescriptor>>();
	/**
	 * Repository id mapped to item id and fetched item whose name differs from what descriptors
	 * hold; drained by updateDescriptorsIfRequired.
	 */
	private Map<UUID, Map<UUID, IItem>> nameChanges = new HashMap<UUID, Map<UUID, IItem>>();
	/**
	 * Repositories on which this job has registered its listeners, keyed by id; read and written
	 * only along the run path.
	 */
	private Map<UUID, ITeamRepository> repositories = new HashMap<UUID, ITeamRepository>();
	
	public static synchronized ConnectionComponentNameManager getInstance() {
		if (instance == null) {
			instance = new ConnectionComponentNameManager();
		}
		
		return instance;
	}
	
	public ConnectionComponentNameManager() {
		super(Messages.ConnectionComponentNameManager_0);
	}
	
	protected IStatus run(IProgressMonitor monitor) {
		// The loop below resets the remaining work to 100 on each pass, so repeated passes don't
		// exhaust the monitor.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		do {
			// If we processed one ISharingDescriptor and there is more work then process it immediately,
			// instead of waiting for 1 second.  Also, if there are name change events then handle those.
			progress.setWorkRemaining(100);

			synchronized(updates) {
				try {
					if (!updates.isEmpty()) {
						// Takes a snapshot and clears the queue so descriptors added while the
						// fetch runs are handled on the next pass.
						List<ISharingDescriptor> toUpdate = new ArrayList<ISharingDescriptor>();
						toUpdate.addAll(updates);
						updates.clear();
						performUpdate(toUpdate, progress.newChild(50));
						
						// Loop to run again immediately
						continue;
					}
					
					// Reached only once the queue is empty, so all names fetched in this run are
					// written back in one batch.
					updateDescriptorsIfRequired(progress.newChild(100));
					
					// Do a check every second
					schedule(1000);
					// Rescheduling every second is cheap when idle because shouldRun rejects the
					// run while both queues are empty.
					return Status.OK_STATUS;
				} catch (TeamRepositoryException e) {
					LoggingHelper.log(FileSystemStatusUtil.getStatusFor(IStatus.WARNING, "An error occurred while attemtping to fetch the latest workspace/component names", e));
				}
			}
		} while (true);
	}

	/**
	 * Collects, per repository, the handles whose names are not cached, plus the descriptor's
	 * stored name for each. Keys are item ids, so a workspace shared by three descriptors is
	 * fetched once; if their stored names differ, the last descriptor's name is the one compared.
	 */
	private void performUpdate(List<ISharingDescriptor> toUpdate, SubMonitor progress) throws TeamRepositoryException {
		Map<UUID, Map<UUID, IItemHandle>> allItemsToFetch = new HashMap<UUID, Map<UUID,IItemHandle>>();
		Map<UUID, String> descriptorNames = new HashMap<UUID, String>();
		
		for (ISharingDescriptor sharingDescriptor : toUpdate) {
			// First, update the list of items we want to fetch 
			// Need to check the names because the ISharingDescriptor may hold a stale name.  
			// The descriptorNames map keeps the old name, to be compared with the fetched one.
			// fetchNames(..) handles the actual fetches to the repos.
			ITeamRepository repo = getRepository(sharingDescriptor);
			// An unknown repository or one that is logged out can't be queried; the descriptor
			// waits in deferredUpdates until handleLogin for that repository id.
			if (repo == null || !repo.loggedIn()) {
				// Repo not logged in, so defer
				deferUpdate(sharingDescriptor);
				continue;
			}
			
			Map<UUID, IItemHandle> itemsToFetch = allItemsToFetch.get(repo.getId());
			if (itemsToFetch == null) {
				itemsToFetch = new HashMap<UUID, IItemHandle>();
				allItemsToFetch.put(repo.getId(), itemsToFetch);
			}

			// Items already cached are skipped, because itemsChanged keeps their names current
			// from change events.
			synchronized (names) {
				if (names.get(sharingDescriptor.getConnectionHandle().getItemId()) == null) {
					itemsToFetch.put(sharingDescriptor.getConnectionHandle().getItemId(), sharingDescriptor.getConnectionHandle());
					descriptorNames.put(sharingDescriptor.getConnectionHandle().getItemId(), sharingDescriptor.getConnectionName());
				}
				if (names.get(sharingDescriptor.getComponent().getItemId()) == null) {
					itemsToFetch.put(sharingDescriptor.getComponent().getItemId(), sharingDescriptor.getComponent());
					descriptorNames.put(sharingDescriptor.getComponent().getItemId(), sharingDescriptor.getComponentName());
				}
			}
		}
		
		// Second, send off a request to fetch the latest names
		progress.setWorkRemaining(repositories.size());
		// Loops over every known repository, but only those that received handles in the first
		// phase fetch anything; each takes one unit of progress.
		for (ITeamRepository repo : repositories.values()) {
			Map<UUID, IItemHandle> itemsToFetch = allItemsToFetch.get(repo.getId());
			if (itemsToFetch != null) {
				Map<UUID, IItem> changed = fetchNames(repo, itemsToFetch, descriptorNames, progress.newChild(1));
				if (!changed.isEmpty()) {
					synchronized(nameChanges) {
						// Merges into any changes not yet written back; a later item with the same
						// id replaces the earlier one.
						Map<UUID, IItem> itemChanges = nameChanges.get(repo.getId());
						if (itemChanges == null) {
							itemChanges = new HashMap<UUID, IItem>();
							nameChanges.put(repo.getId(), itemChanges);
						}
						
						for(IItem item : changed.values()) {
							itemChanges.put(item.getItemId(), item);
						}
					}
				}
			}
		}
	}

	/**
	 * On first lookup of a repository, registers this object as login participant and as listener
	 * for component and workspace items, so change events arrive only from repositories a
	 * descriptor has needed.
	 */
	private ITeamRepository getRepository(ISharingDescriptor sharingDescriptor) {
		ITeamRepository repo = repositories.get(sharingDescriptor.getRepositoryId());
		if (repo == null) {
			repo = RepositoryUtils.getTeamRepositoryById(sharingDescriptor.getRepositoryId());
			if (repo != null) {
				repo.addLoginParticipant(this);
				repo.itemManager().addItemChangeListener(IComponent.ITEM_TYPE, this);
				repo.itemManager().addItemChangeListener(IWorkspace.ITEM_TYPE, this);
				
				repositories.put(repo.getId(), repo);
			}
		}
		
		return repo;
	}

	/**
	 * Fetches all handles in one call and caches each component or workspace name. An item counts
	 * as changed when the descriptor had no stored name or a different one: stored "Comp A" and
	 * fetched "Comp B" caches "Comp B" and returns the component. Other result types are ignored.
	 */
	private Map<UUID, IItem> fetchNames(ITeamRepository repo, Map<UUID, IItemHandle> itemsToFetch, Map<UUID, String> descriptorNames, SubMonitor progress) throws TeamRepositoryException {
		IItemManager im = repo.itemManager();
		List<IItemHandle> handles = new ArrayList<IItemHandle>(itemsToFetch.size());
		handles.addAll(itemsToFetch.values());
		
		progress.setWorkRemaining(2);
		List result = im.fetchCompleteItems(handles, 0, progress.newChild(1));
		Map<UUID, IItem> changed = new HashMap<UUID, IItem>();
		for(Object object : result) {
			if (object instanceof IComponent) {
				IComponent component = (IComponent)object;
				String name = component.getName();
				synchronized (names) {
					names.put(component.getItemId(), name);
				}
				String storedName = descriptorNames.get(component.getItemId());
				if (storedName == null || !storedName.equals(name)) {
					// Name changed
					changed.put(component.getItemId(), component);
				}
			} else if (object instanceof IWorkspace) {
				IWorkspace workspace = (IWorkspace)object;
				String name = workspace.getName();
				synchronized (names) {
					names.put(workspace.getItemId(), name);
				}
				String storedName = descriptorNames.get(workspace.getItemId());
				if (storedName == null || !storedName.equals(name)) {
					// Name changed
					changed.put(workspace.getItemId(), workspace);
				}
			}
		}
		return changed;
	}
	
	private void updateDescriptorsIfRequired(SubMonitor progress) throws FileSystemException {
		// Build a copy, then clear the original
		Map<UUID, Map<UUID, IItem>> changes = new HashMap<UUID, Map<UUID, IItem>>();
		// Copies then clears under the lock so itemsChanged can record new changes while the file
		// areas are rewritten.
		synchronized (nameChanges) {
			for(Map.Entry<UUID, Map<UUID, IItem>> entry : nameChanges.entrySet()) {
				changes.put(entry.getKey(), entry.getValue());
			}
			nameChanges.clear();
		}

		if (changes.isEmpty()) {
			// No changes to perform
			return;
		}
		
		Collection<ICopyFileArea> allCopyFileAreas = ICopyFileAreaManager.instance.getAllCopyFileAreas();
		// One unit goes to each lock, each rewritten descriptor and each endBatching.
		progress.setWorkRemaining(1000);
		// Lock each copy file area while its sharing descriptors are rewritten
		for (ICopyFileArea cfa : allCopyFileAreas) {
			AbstractLock lock = CFALockUtil.lockExistingForGlobalUpdate(cfa.getRoot(), progress.newChild(1));
			// A null lock means the area can't be locked for update, so its shares are left as
			// they are.
			if (lock == null) {
				// CFA isn't valid
				continue;
			}
		
			try {
				Collection<IShare> shares = cfa.allShares();
				for (IShare share : shares) {
					ISharingDescriptor desc = share.getSharingDescriptor();
					// Shares from repositories without recorded changes get null new names and are
					// left unchanged.
					Map<UUID, IItem> repoChanges = changes.get(desc.getRepositoryId());
					String newComponentName = null;
					String newWorkspaceName = null;
					if (repoChanges != null) {
						IItem ci = repoChanges.get(desc.getComponent().getItemId());
						if (ci instanceof IComponent) {
							IComponent component = (IComponent)ci;
							newComponentName = component.getName();
						}
						IItem wi = repoChanges.get(desc.getConnectionHandle().getItemId());
						if (wi instanceof IWorkspace) {
							IWorkspace workspace = (IWorkspace)wi;
							newWorkspaceName = workspace.getName();
						}
					}
					
					// Rewrites only on a real difference; the new descriptor copies the old one
					// and keeps the stored name for whichever of the two names has no new value.
					if (isNameChanged(newComponentName, desc.getComponentName()) || isNameChanged(newWorkspaceName, desc.getConnectionName())) {
						SharingDescriptor newDesc = new SharingDescriptor(desc, newWorkspaceName == null ? desc.getConnectionName() : newWorkspaceName, newComponentName == null ? desc.getComponentName() : newComponentName);
						((CopyFileArea)cfa).setSharingInfo(share.getPath(), newDesc, progress.newChild(1));
					}
				}
			} finally {
				CFALockUtil.endBatching(lock, progress.newChild(1));
			}
		}
	}

	/**
	 * A null new name means nothing was fetched, so it never counts as a change. ("B", "A") and
	 * ("B", null) give true; ("A", "A") gives false.
	 */
	private boolean isNameChanged(String newName, String name) {
		if (newName == null) {
			return false;
		} else {
			return newName != null && (name == null || !newName.equals(name));
		}
	}

	private void deferUpdate(ISharingDescriptor sharingDescriptor) {
		synchronized(deferredUpdates) {
			List<ISharingDescriptor> list = deferredUpdates.get(sharingDescriptor.getRepositoryId());
			if (list == null) {
				list = new ArrayList<ISharingDescriptor>();
				deferredUpdates.put(sharingDescriptor.getRepositoryId(), list);
			}
			
			// contains compares by equals, so the same descriptor deferred twice is kept once.
			if (!list.contains(sharingDescriptor)) {
				list.add(sharingDescriptor);
			}
		}
	}

	/**
	 * Until a fetch completes the caller sees the descriptor's stored name; later calls return the
	 * fetched name from the cache.
	 */
	public String getConnectionName(ISharingDescriptor sharingDescriptor) {
		synchronized (names) {
			String name = names.get(sharingDescriptor.getConnectionHandle().getItemId());
			if (name != null) {
				return name;
			}
		}
		
		// We don't have a name, request a fetch
		requestFetch(sharingDescriptor);
		
		return sharingDescriptor.getConnectionName();
	}
	
	/**
	 * Same lookup as getConnectionName but keyed by the component's item id.
	 */
	public String getComponentName(ISharingDescriptor sharingDescriptor) {
		synchronized (names) {
			String name = names.get(sharingDescriptor.getComponent().getItemId());
			if (name != null) {
				return name;
			}
		}
		
		// We don't have a name, request a fetch
		requestFetch(sharingDescriptor);
		
		return sharingDescriptor.getComponentName();
	}

	/**
	 * A descriptor already queued is neither added again nor rescheduled.
	 */
	private void requestFetch(ISharingDescriptor sharingDescriptor) {
		synchronized(updates) {
			if (!updates.contains(sharingDescriptor)) {
				updates.add(sharingDescriptor);
				
				// Do the fetch in 1 second
				schedule(1000);
			}
		}
	}

	/**
	 * Moves this repository's deferred descriptors into the fetch queue and schedules the job 20
	 * seconds out; a repository with nothing deferred schedules nothing.
	 */
	public void handleLogin(ITeamRepository repository) {
		// Check if there's any work that we can update now
		List<ISharingDescriptor> toUpdate = null;
		synchronized (deferredUpdates) {
			List<ISharingDescriptor> list = deferredUpdates.get(repository.getId());
			if (list != null) {
				toUpdate = list;
				deferredUpdates.remove(repository.getId());
			}
		}
		
		if (toUpdate != null && !toUpdate.isEmpty()) {
			// These will be picked up and processed in the next run
			synchronized (updates) {
				updates.addAll(toUpdate);
				
				// Start in 20 seconds
				schedule(20000);
			}
		}
	}

	/**
	 * Nothing is dropped on logout; descriptors for a logged-out repository are deferred the next
	 * time performUpdate meets them.
	 */
	public void handleLogout(ITeamRepository repository) {
	}

    /** 
	 * @see com.ibm.team.repository.client.ISharedItemChangeListener#itemsChanged(List)
	 */
	public void itemsChanged(List events) {
		// Only items whose name is already cached are compared, so an event for an item not yet
		// fetched is ignored. A renamed item updates the cache and is recorded for write-back, and
		// one run is scheduled per event batch.
		boolean schedule = false;
		for(Object object : events) {
			if (object instanceof ISharedItemChangeEvent) {
				ISharedItemChangeEvent event = (ISharedItemChangeEvent)object;
				IItem item = event.getSharedItem();
				ITeamRepository repo = event.getItemManager().teamRepository();
				String name;
				synchronized (names) {
					name = names.get(item.getItemId());
				}
				
				if (name != null) {
					boolean changed = false;
					if (item instanceof IComponent) {
						IComponent component = (IComponent)item;
						changed = !name.equals(component.getName());
						if (changed) {
							synchronized (names) {
								names.put(item.getItemId(), component.getName());
							}
						}
					} else if (item instanceof IWorkspace) {
						IWorkspace workspace = (IWorkspace)item;
						changed = !name.equals(workspace.getName());
						if (changed) {
							synchronized (names) {
								names.put(item.getItemId(), workspace.getName());
							}
						}
					}
					
					if (changed) {
						schedule = true;
						synchronized (nameChanges) {
							Map<UUID, IItem> changeItems = nameChanges.get(repo.getId());
							if (changeItems == null) {
								changeItems = new HashMap<UUID, IItem>();
								nameChanges.put(repo.getId(), changeItems);
							}
							
							changeItems.put(item.getItemId(), item);
						}
					}
				}
				
			}
		}
		
		if (schedule) {
			schedule(1000);
		}
	}

	/**
	 * The job runs only while fetches or name changes are pending.
	 */
	public boolean shouldRun() {
		if (updates.isEmpty() && nameChanges.isEmpty()) {
			return false;
		}
		
		return true;
	}

	/**
	 * Joins the copy file area manager's job family, so family-wide queries such as join or cancel
	 * on that manager include this job.
	 */
	public boolean belongsTo(Object family) {
		if (family == ICopyFileAreaManager.instance) {
			return true;
		}
		
		return super.belongsTo(family);
	}
	
}
