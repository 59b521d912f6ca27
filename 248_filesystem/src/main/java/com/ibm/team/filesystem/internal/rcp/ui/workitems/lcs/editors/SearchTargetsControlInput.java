/*
 * Models the search targets of a change-set search: streams, repository workspaces, snapshots and
 * baselines, plus the project areas, team areas, contributors and components that own them. Adding
 * a target puts an entry in its per-kind set and calls createOwners. That method links the entry
 * to an owner already cached, or enqueues a repository operation on the supplied runner to load
 * one. Each operation caches what it loaded and calls createOwners again, so the owner tree grows
 * one level per pass, and listeners get ownersFetched when links change. Removal goes the other
 * way: it clears results and unlinks owners that have no children and are not active targets
 * themselves.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.client.internal.snapshot.BaselineId;
import com.ibm.team.filesystem.client.internal.snapshot.BaselineSetId;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorChangeSetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.ScmWorkItemUi;
import com.ibm.team.filesystem.ui.inputs.RepositoryFilesViewInput;
import com.ibm.team.filesystem.ui.item.ISnapshotProvider;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;

public class SearchTargetsControlInput {
	/**
	 * The four initial maps are copies of the outer maps given to the constructor. This class only
	 * hands them back through the getInitial accessors and never turns them into entries itself.
	 */
	private Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> fInitialStreams;
	private Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> fInitialWorkspaces;
	private Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> fInitialSnapshots;
	private Map<ITeamRepository, Map<UUID, IBaselineHandle>> fInitialBaselines;
	/**
	 * Snapshot providers passed to the constructor, copied into a fresh set and only read back
	 * through getInitialSnapshotProviders.
	 */
	private Set<ISnapshotProvider> fSearchTargetProviders;
	private StructuredSelection fLastSelection;
	/**
	 * Always 0 or 1 when set through the constructor or setSearchTargetViewMode. Any other value
	 * falls back to LocateChangeSetsEditorInput.getDefaultViewMode().
	 */
	private int fSearchTargetViewMode;
	/**
	 * Always 0 or 1 when set through setTableSortColumn, which maps any other value to 0.
	 */
	private int fTableSortColumn;
	private boolean fTableSortReverse;
	/**
	 * Per-kind sets of search-target entries. Every read or write goes through a synchronized
	 * block on the set itself, because owner lookups and additions also run inside operations
	 * enqueued on a runner.
	 */
	private Set<SearchTargetStreamEntry> fStreams;
	private Set<SearchTargetRepositoryWorkspaceEntry> fRepositoryWorkspaces;
	private Set<SearchTargetSnapshotEntry> fSnapshots;
	private Set<SearchTargetBaselineEntry> fBaselines;
	/**
	 * Caches of owner entries, filled by createOwners and the fetch handlers and looked up through
	 * the getCached methods. The remove methods only walk the children of these entries and leave
	 * the entries themselves cached.
	 */
	private Set<SearchTargetProjectAreaEntry> fProjectAreas;
	private Set<SearchTargetTeamAreaEntry> fTeamAreas;
	private Set<SearchTargetContributorEntry> fContributors;
	private Set<SearchTargetComponentEntry> fComponents;
	/**
	 * Created once in the constructor and returned as is by getSearchResultManager.
	 */
	private LocateChangeSetsResultManager fSearchResultManager;
	/**
	 * Repository set explicitly through setDefaultRepository. While it is null,
	 * getDefaultRepository works one out from the targets or the preference store.
	 */
	private ITeamRepository fDefaultRepository;

	/**
	 * Preference key whose value is the UUID string of the repository last used, written by
	 * addSearchTarget and getDefaultRepository.
	 */
	public static final String PREFERENCE_KEY_PREVIOUSLY_USED_REPOSITORY = "com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.previouslyUsedRepository";
	/**
	 * Change sets to look for, keyed by repository and then by change-set UUID.
	 * setChangeSetsToSearchFor replaces the whole map reference.
	 */
	private Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> fChangeSetsToSearchFor = new HashMap<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>>();
	/**
	 * Holds ISearchTargetsControlModelListener objects. notifyOwnersFetchedListeners calls them
	 * after owner links are added.
	 */
	private ListenerList fModelChangeListenerList = new ListenerList();
	
	/**
	 * Each null argument leaves its collection empty. putAll and addAll copy only the outer
	 * collections, so the inner per-repository maps are still the caller's objects.
	 */
	public SearchTargetsControlInput(Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> streams, Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> repositoryWorkspaces, Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> snapshots, Map<ITeamRepository, Map<UUID, IBaselineHandle>> baselines, Set<ISnapshotProvider> snapshotProviders, int searchTargetViewMode) {
		fInitialStreams = new HashMap<ITeamRepository, Map<UUID, IWorkspaceHandle>>();
		fInitialWorkspaces = new HashMap<ITeamRepository, Map<UUID, IWorkspaceHandle>>();
		fInitialSnapshots = new HashMap<ITeamRepository, Map<UUID, IBaselineSetHandle>>();
		fInitialBaselines = new HashMap<ITeamRepository, Map<UUID, IBaselineHandle>>();
		fSearchTargetProviders = new HashSet<ISnapshotProvider>();
		fTableSortColumn = 0;
		fTableSortReverse = false;
		fStreams = new HashSet<SearchTargetStreamEntry>();
		fRepositoryWorkspaces = new HashSet<SearchTargetRepositoryWorkspaceEntry>();
		fSnapshots = new HashSet<SearchTargetSnapshotEntry>();
		fBaselines = new HashSet<SearchTargetBaselineEntry>();
		fProjectAreas = new HashSet<SearchTargetProjectAreaEntry>();
		fTeamAreas = new HashSet<SearchTargetTeamAreaEntry>();
		fContributors = new HashSet<SearchTargetContributorEntry>();
		fComponents = new HashSet<SearchTargetComponentEntry>();
		if(streams != null) {
			fInitialStreams.putAll(streams);
		}
		if(repositoryWorkspaces != null) {
			fInitialWorkspaces.putAll(repositoryWorkspaces);
		}
		if(snapshots != null) {
			fInitialSnapshots.putAll(snapshots);
		}
		if(baselines != null) {
			fInitialBaselines.putAll(baselines);
		}
		if(snapshotProviders != null) {
			fSearchTargetProviders.addAll(snapshotProviders);
		}
		// Only modes 0 and 1 are kept. For example 2 or -1 is replaced by the editor input's
		// default view mode.
		if(searchTargetViewMode == 0 || searchTargetViewMode == 1) {
			fSearchTargetViewMode = searchTargetViewMode;
		} else {
			fSearchTargetViewMode = LocateChangeSetsEditorInput.getDefaultViewMode();
		}
		// One result manager per model, living as long as the input does.
		fSearchResultManager = new LocateChangeSetsResultManager();
	}
	
	/**
	 * Attempts to add the provided search target to the model.
	 * 
	 * @param repo
	 * @param searchTarget
	 * @return <code>true</code> if the provided search target was successfully added.
	 */
	public boolean addSearchTarget(ITeamRepository repo, Object searchTarget, IOperationRunner runner) {
		// Dispatches on the runtime type of searchTarget. An IWorkspace goes to addStream or
		// addRepositoryWorkspace depending on isStream. A bare IBaseline is not handled here, only
		// a BaselineWrapper, so any other type leaves added false.
		boolean added = false;
		if(repo != null && searchTarget != null) {
			if(searchTarget instanceof IWorkspace) {
				IWorkspace workspace = (IWorkspace) searchTarget;
				if(workspace.isStream()) {
					added = addStream(repo, workspace, runner);
				} else {
					added = addRepositoryWorkspace(repo, workspace, runner);
				}
			}
			else if(searchTarget instanceof IBaselineSet) {
				IBaselineSet snapshot = (IBaselineSet) searchTarget;
				added = addSnapshot(repo, snapshot, runner);
			}
			else if(searchTarget instanceof BaselineWrapper) {
				BaselineWrapper baseline = (BaselineWrapper) searchTarget;
				// The wrapper supplies both the baseline and its component.
				// SearchTargetBaselineEntry rejects a null component, so a plain IBaseline would
				// not carry enough to build the entry.
				added = addBaseline(repo, baseline.getBaseline(), baseline.getComponent(), runner);
			}
		}
		// The preference is written only when something was actually added. A duplicate target
		// makes the add method return false and leaves the stored repository unchanged.
		if(added) {
			IPreferenceStore store = ScmWorkItemUi.getDefault().getPreferenceStore();
			store.setValue(PREFERENCE_KEY_PREVIOUSLY_USED_REPOSITORY, repo.getId().getUuidValue());
		}
		return added;
	}
	
	/**
	 * Looks up the existing entry without adding one. Unlike addSearchTarget it accepts both a
	 * bare IBaseline and a BaselineWrapper. It returns null for a null or unrecognised target, or
	 * when nothing equivalent is stored.
	 */
	public SearchTargetEntry getSearchTarget(ITeamRepository repo, Object searchTarget) {
		SearchTargetEntry searchTargetEntry = null;
		if(searchTarget instanceof IWorkspace) {
			IWorkspace workspace = (IWorkspace) searchTarget;
			if(workspace.isStream()) {
				searchTargetEntry = getStreamEntry(repo, workspace);
			} else {
				searchTargetEntry = getRepositoryWorkspaceEntry(repo, workspace);
			}
		} else if(searchTarget instanceof IBaselineSet) {
			IBaselineSet snapshot = (IBaselineSet) searchTarget;
			searchTargetEntry = getSnapshotEntry(repo, snapshot);
		}
		else if(searchTarget instanceof IBaseline) {
			IBaseline baseline = (IBaseline) searchTarget;
			searchTargetEntry = getBaselineEntry(repo, baseline);
		}
		else if(searchTarget instanceof BaselineWrapper) {
			BaselineWrapper baseline = (BaselineWrapper) searchTarget;
			searchTargetEntry = getBaselineEntry(repo, baseline.getBaseline());
		}
		return searchTargetEntry;
	}
	
	/**
	 * Target kinds delegate to their own remove method. Owner kinds (project area, team area,
	 * contributor, component) are never search targets themselves. For them a non-recursive
	 * request returns an empty set at once, and a recursive one removes every target beneath them.
	 * An unknown type also yields an empty set.
	 */
	public Set<SearchTargetEntry> removeSearchTargetEntry(SearchTargetEntry entry, boolean recursive) {
		Set<SearchTargetEntry> removed = new HashSet<SearchTargetEntry>();
		if(entry instanceof SearchTargetStreamEntry) {
			removed = removeStream((SearchTargetStreamEntry) entry, recursive);
		} else if(entry instanceof SearchTargetRepositoryWorkspaceEntry) {
			removed = removeRepositoryWorkspace((SearchTargetRepositoryWorkspaceEntry) entry, recursive);
		} else if(entry instanceof SearchTargetSnapshotEntry) {
			removed = removeSnapshot((SearchTargetSnapshotEntry) entry, recursive);
		} else if(entry instanceof SearchTargetBaselineEntry) {
			removed = removeBaseline((SearchTargetBaselineEntry) entry, recursive);
		} else if(entry instanceof SearchTargetProjectAreaEntry) {
			if(!recursive) return removed;
			removed = removeProjectAreaEntry((SearchTargetProjectAreaEntry) entry);
		} else if(entry instanceof SearchTargetTeamAreaEntry) {
			if(!recursive) return removed;
			removed = removeTeamAreaEntry((SearchTargetTeamAreaEntry) entry);
		} else if(entry instanceof SearchTargetContributorEntry) {
			if(!recursive) return removed;
			removed = removeContributorEntry((SearchTargetContributorEntry) entry);
		} else if(entry instanceof SearchTargetComponentEntry) {
			if(!recursive) return removed;
			removed = removeComponentEntry((SearchTargetComponentEntry) entry);
		}
		return removed;
	}
	
	/** 
	 * Returns <code>SearchTargetStreamEntry</code>, <code>SearchTargetRepositoryWorkspaceEntry</code>,
	 * <code>SearchTargetSnapshotEntry</code>, and <code>SearchTargetBaselineEntry</code> objects.
	 */
	public Set<SearchTargetEntry> getAllSearchTargets() {
		// Builds a new set holding the union of the four target sets, sized to their combined
		// count. Owner-only entries such as project areas are not included.
		Set<SearchTargetStreamEntry> streams = getStreams();
		Set<SearchTargetRepositoryWorkspaceEntry> workspaces = getRepositoryWorkspaces();
		Set<SearchTargetSnapshotEntry> snapshots = getSnapshots();
		Set<SearchTargetBaselineEntry> baselines = getBaselines();
		Set<SearchTargetEntry> allSearchTargets = new HashSet<SearchTargetEntry>(streams.size() + workspaces.size() + snapshots.size() + baselines.size());
		allSearchTargets.addAll(streams);
		allSearchTargets.addAll(workspaces);
		allSearchTargets.addAll(snapshots);
		allSearchTargets.addAll(baselines);
		return allSearchTargets;
	}
	
	public Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> getInitialStreams() {
		return fInitialStreams;
	}

	public Set<SearchTargetStreamEntry> getStreams() {
		return fStreams;
	}

	/**
	 * Does nothing and returns false for a null repository or stream, for a workspace that is not
	 * a stream, or when an equivalent stream entry is already active.
	 */
	public boolean addStream(ITeamRepository repo, IWorkspace stream, IOperationRunner runner) {
		boolean added = false;
		if(repo != null && stream != null && stream.isStream()) {
			SearchTargetStreamEntry newStream = null;
			if(getStreamEntry(repo, stream) == null) {
				// The stream may already exist as the inactive owner of a snapshot, created by
				// fetchAndUpdateSnapshotOwner. Reusing that instance and marking it active keeps
				// the snapshot's owner link and the stream's children, instead of creating a
				// second equivalent entry that nothing points to.
				SearchTargetEntry existingOwner = getKnownSnapshotOwner(repo, stream);
				if(existingOwner instanceof SearchTargetStreamEntry) {
					newStream = (SearchTargetStreamEntry) existingOwner;
					newStream.setActiveSearchTarget(true);
				}
				if(newStream == null) {
					newStream = new SearchTargetStreamEntry(repo, stream, true);
				}
				// Added to the set before createOwners runs, so any later lookup, including one
				// made inside a fetch operation, finds the active entry.
				synchronized(fStreams) {
					fStreams.add(newStream);
				}
				added = true;
				// A reused owner entry may already have its own owner. In that case createOwners
				// returns without fetching anything.
				createOwners(newStream, runner);
			}
		}
		return added;
	}
	
	/**
	 * Linear scan that returns the first entry with the same repository and item id. Returns null
	 * when either argument is null or nothing matches.
	 */
	public SearchTargetStreamEntry getStreamEntry(ITeamRepository repo, IWorkspaceHandle streamHandle) {
		SearchTargetStreamEntry streamInModel = null;
		if(repo != null && streamHandle != null) {
			synchronized(fStreams) {
				for(SearchTargetStreamEntry entry: fStreams) {
					if(entry.isEquivalentTo(repo, streamHandle)) {
						streamInModel = entry;
						break;
					}
				}
			}
		}
		return streamInModel;
	}
	
	/**
	 * Removes the provided search target from the model along with any owners that
	 * are no longer required.
	 * 
	 * @param repo
	 * @param stream
	 * @param recursive
	 * @return Returns the <code>SearchTargetEntry</code> objects that were removed from the model.
	 * When <code>recursive == true</code>, this will likely be more than one object.
	 */
	public Set<SearchTargetEntry> removeStream(ITeamRepository repo, IWorkspaceHandle stream, boolean recursive) {
		Set<SearchTargetEntry> removed = new HashSet<SearchTargetEntry>();
		SearchTargetEntry streamNode = getStreamEntry(repo, stream);
		// A stream that was only ever an implicit snapshot owner is not in fStreams. The
		// snapshot-owner lookup still finds it, so its results and links can be cleared.
		if(streamNode == null) {
			//stream node may not exist if it is removed implicitly.
			//lets see if we have the implied stream handle in the owner cache...
			streamNode = getKnownSnapshotOwner(repo, stream);
		}
		if(streamNode != null) {
			streamNode.getResultEntry().clearResults();
			// removeOwner unlinks the node only if it has no children. A stream that still owns
			// snapshots therefore stays attached to its project or team area.
			removeOwner(streamNode.getOwner(), streamNode);
			synchronized(fStreams) {
				fStreams.remove(streamNode);
			}
			// Only an active entry is reported as removed. An implicit owner is cleaned up but not
			// returned, because it was never a target. For example, a recursive removal of active
			// stream S with snapshots A and B returns {S, A, B}.
			if(streamNode.isActiveSearchTarget()) {
				streamNode.setActiveSearchTarget(false);
				removed.add(streamNode);
			}
			// Each snapshot removal replaces this node's children set through removeOwner rather
			// than changing it in place, so this loop keeps iterating the original set. After the
			// last snapshot goes, the now inactive and childless stream is unlinked from its owner
			// too.
			if(recursive) {
				for(SearchTargetEntry child : streamNode.getChildren()) {
					if(child instanceof SearchTargetSnapshotEntry) {
						removed.addAll(removeSnapshot((SearchTargetSnapshotEntry) child, recursive));
					}
				}
			}
		}
		return removed;
	}
	
	/**
	 * Removes the provided search target from the model along with any owners that
	 * are no longer required.
	 * 
	 * @param stream
	 * @param recursive
	 * @return Returns the <code>SearchTargetEntry</code> objects that were removed from the model.
	 * When <code>recursive == true</code>, this will likely be more than one object.
	 */
	public Set<SearchTargetEntry> removeStream(SearchTargetStreamEntry stream, boolean recursive) {
		// Convenience overload that unpacks the entry's repository and stream and runs the
		// handle-based removal.
		Set<SearchTargetEntry> removed = removeStream(stream.getRepository(), stream.getStream(), recursive);
		return removed;
	}

	public Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> getInitialRepositoryWorkspaces() {
		return fInitialWorkspaces;
	}

	public Set<SearchTargetRepositoryWorkspaceEntry> getRepositoryWorkspaces() {
		return fRepositoryWorkspaces;
	}

	/**
	 * Mirror of addStream for non-stream workspaces. It is refused for a null argument, for a
	 * stream, or when an equivalent active entry exists.
	 */
	public boolean addRepositoryWorkspace(ITeamRepository repo, IWorkspace workspace, IOperationRunner runner) {
		boolean added = false;
		if(repo != null && workspace != null && !workspace.isStream()) {
			SearchTargetRepositoryWorkspaceEntry newWorkspace = null;
			if(getRepositoryWorkspaceEntry(repo, workspace) == null) {
				// A workspace already known as the inactive owner of a snapshot is reused and made
				// active. The snapshot keeps pointing at the same instance that is now in
				// fRepositoryWorkspaces.
				SearchTargetEntry existingOwner = getKnownSnapshotOwner(repo, workspace);
				if(existingOwner instanceof SearchTargetRepositoryWorkspaceEntry) {
					newWorkspace = (SearchTargetRepositoryWorkspaceEntry) existingOwner;
					newWorkspace.setActiveSearchTarget(true);
				}
				if(newWorkspace == null) {
					newWorkspace = new SearchTargetRepositoryWorkspaceEntry(repo, workspace, true);
				}
				synchronized(fRepositoryWorkspaces) {
					fRepositoryWorkspaces.add(newWorkspace);
				}
				added = true;
				// When the reused entry is already linked to its contributor, createOwners returns
				// without doing anything.
				createOwners(newWorkspace, runner);
			}
		}
		return added;
	}

	/**
	 * First entry with the same repository and item id, or null when either argument is null or
	 * nothing matches.
	 */
	public SearchTargetRepositoryWorkspaceEntry getRepositoryWorkspaceEntry(ITeamRepository repo, IWorkspaceHandle workspaceHandle) {
		SearchTargetRepositoryWorkspaceEntry workspaceInModel = null;
		if(repo != null && workspaceHandle != null) {
			synchronized(fRepositoryWorkspaces) {
				for(SearchTargetRepositoryWorkspaceEntry entry: fRepositoryWorkspaces) {
					if(entry.isEquivalentTo(repo, workspaceHandle)) {
						workspaceInModel = entry;
						break;
					}
				}
			}
		}
		return workspaceInModel;
	}
	
	/**
	 * Removes the provided search target from the model along with any owners that
	 * are no longer required.
	 * 
	 * @param repo
	 * @param workspace
	 * @param recursive
	 * @return Returns the <code>SearchTargetEntry</code> objects that were removed from the model.
	 * When <code>recursive == true</code>, this will likely be more than one object.
	 */
	public Set<SearchTargetEntry> removeRepositoryWorkspace(ITeamRepository repo, IWorkspaceHandle workspace, boolean recursive) {
		Set<SearchTargetEntry> removed = new HashSet<SearchTargetEntry>();
		SearchTargetEntry workspaceNode = getRepositoryWorkspaceEntry(repo, workspace);
		// A workspace that only served as an implicit snapshot owner is found through the snapshot
		// owners instead of fRepositoryWorkspaces.
		if(workspaceNode == null) {
			//workspace node may not exist if it is removed implicitly.
			//lets see if we have the implied workspace handle in the owner cache...
			workspaceNode = getKnownSnapshotOwner(repo, workspace);
		}
		if(workspaceNode != null) {
			workspaceNode.getResultEntry().clearResults();
			// Unlinks from the contributor only when this workspace owns no snapshots. Otherwise
			// the link stays until the recursive snapshot removals empty it.
			removeOwner(workspaceNode.getOwner(), workspaceNode);
			synchronized(fRepositoryWorkspaces) {
				fRepositoryWorkspaces.remove(workspaceNode);
			}
			// The entry is reported only if it was an active target. It is marked inactive so that
			// later removeOwner calls from its snapshots can climb past it.
			if(workspaceNode.isActiveSearchTarget()) {
				workspaceNode.setActiveSearchTarget(false);
				removed.add(workspaceNode);
			}
			// As with streams, removeSnapshot swaps in a new children set, so iterating the old
			// one stays valid. The last removal then unlinks this workspace from its contributor.
			if(recursive) {
				for(SearchTargetEntry child : workspaceNode.getChildren()) {
					if(child instanceof SearchTargetSnapshotEntry) {
						removed.addAll(removeSnapshot((SearchTargetSnapshotEntry) child, recursive));
					}
				}
			}
		}
		return removed;
	}
	
	/**
	 * Removes the provided search target from the model along with any owners that
	 * are no longer required.
	 * 
	 * @param workspace
	 * @param recursive
	 * @return Returns the <code>SearchTargetEntry</code> objects that were removed from the model.
	 * When <code>recursive == true</code>, this will likely be more than one object.
	 */
	public Set<SearchTargetEntry> removeRepositoryWorkspace(SearchTargetRepositoryWorkspaceEntry workspace, boolean recursive) {
		// Overload taking the entry, delegating with its repository and workspace.
		Set<SearchTargetEntry> removed = removeRepositoryWorkspace(workspace.getRepository(), workspace.getRepositoryWorkspace(), recursive);
		return removed;
	}
	
	public Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> getInitialSnapshots() {
		return fInitialSnapshots;
	}

	public Set<SearchTargetSnapshotEntry> getSnapshots() {
		return fSnapshots;
	}

	/**
	 * Snapshot entries are always created active and always sit at the bottom of the tree: the
	 * shown code never uses one as another entry's owner. That is why, unlike streams and
	 * workspaces, no existing owner instance is looked for.
	 */
	public boolean addSnapshot(ITeamRepository repo, IBaselineSet snapshot, IOperationRunner runner) {
		boolean added = false;
		if(repo != null && snapshot != null) {
			SearchTargetSnapshotEntry newSnapshot = new SearchTargetSnapshotEntry(repo, snapshot);
			// An equivalent snapshot already present leaves the model unchanged and returns false.
			// The entry built just above is then dropped.
			if(getSnapshotEntry(repo, snapshot) == null) {
				synchronized(fSnapshots) {
					fSnapshots.add(newSnapshot);
				}
				added = true;
				createOwners(newSnapshot, runner);
			}
		}
		return added;
	}

	/**
	 * First stored snapshot with the same repository and item id, or null when either argument is
	 * null or nothing matches.
	 */
	public SearchTargetSnapshotEntry getSnapshotEntry(ITeamRepository repo, IBaselineSetHandle snapshotHandle) {
		SearchTargetSnapshotEntry snapshotInModel = null;
		if(repo != null && snapshotHandle != null) {
			synchronized(fSnapshots) {
				for(SearchTargetSnapshotEntry entry: fSnapshots) {
					if(entry.isEquivalentTo(repo, snapshotHandle)) {
						snapshotInModel = entry;
						break;
					}
				}
			}
		}
		return snapshotInModel;
	}
	
	/**
	 * Removes the provided search target from the model along with any owners that
	 * are no longer required.
	 * 
	 * @param repo
	 * @param snapshot
	 * @param recursive
	 * @return Returns the <code>SearchTargetEntry</code> objects that were removed from the model.
	 */
	public Set<SearchTargetEntry> removeSnapshot(ITeamRepository repo, IBaselineSetHandle snapshot, boolean recursive) {
		// Finds the snapshot only in fSnapshots. The snapshot itself is always reported when
		// found, since snapshot entries are active.
		Set<SearchTargetEntry> removed = new HashSet<SearchTargetEntry>();
		SearchTargetSnapshotEntry snapshotInModel = getSnapshotEntry(repo, snapshot);
		if(snapshotInModel != null) {
			// If the owning stream or workspace is inactive and this was its last child,
			// removeOwner unlinks that owner as well and keeps climbing while owners are inactive
			// and empty.
			removeOwner(snapshotInModel.getOwner(), snapshotInModel);
			snapshotInModel.getResultEntry().clearResults();
			synchronized(fSnapshots) {
				fSnapshots.remove(snapshotInModel);
			}
			removed.add(snapshotInModel);
		}
		return removed;
	}
	
	/**
	 * Removes the provided search target from the model along with any owners that
	 * are no longer required.
	 * 
	 * @param snapshot
	 * @param recursive
	 * @return Returns the <code>SearchTargetEntry</code> objects that were removed from the model.
	 */
	public Set<SearchTargetEntry> removeSnapshot(SearchTargetSnapshotEntry snapshot, boolean recursive) {
		// Overload taking the entry, delegating with its repository and snapshot.
		Set<SearchTargetEntry> removed = removeSnapshot(snapshot.getRepository(), snapshot.getSnapshot(), recursive);
		return removed;
	}
	
	/**
	 * Attempts to locate a <code>SearchTargetStreamEntry</code> or <code>SearchTargetRepositoryWorkspaceEntry</code>
	 * object that is the owner of the provided <code>IWorkspace</code>.
	 * 
	 * @param repo
	 * @param ownerHandle
	 * @return A <code>SearchTargetStreamEntry</code> or <code>SearchTargetRepositoryWorkspaceEntry</code>
	 * owner object or <code>null</code> if not found.  Note that if no result is found a new entry will
	 * not be created here.
	 */
	private SearchTargetEntry getKnownSnapshotOwner(ITeamRepository repo, IWorkspaceHandle ownerHandle) {
		SearchTargetEntry ownerEntry = null;
		// Active streams are checked first, then active workspaces. An owner that is also a target
		// is always the instance stored in the target sets.
		ownerEntry = getStreamEntry(repo, ownerHandle);
		if(ownerEntry == null) {
			ownerEntry = getRepositoryWorkspaceEntry(repo, ownerHandle);
		}
		// Falls back to the owners hanging off stored snapshots. This is the only place inactive
		// stream and workspace entries can be reached, since they are never added to fStreams or
		// fRepositoryWorkspaces.
		if(ownerEntry == null) {
			synchronized(fSnapshots) {
				// The loop does not break on a match, so when several snapshots share an
				// equivalent owner, the one seen last in the set's iteration order is returned.
				for(SearchTargetSnapshotEntry existingSnapshotEntry: fSnapshots) {
					SearchTargetEntry existingSnapshotOwner = existingSnapshotEntry.getOwner();
					if(existingSnapshotOwner != null
							&& existingSnapshotOwner.isEquivalentTo(repo, ownerHandle)) {
						ownerEntry = existingSnapshotOwner;
					}
				}
			}
		}
		return ownerEntry;
	}

	public Map<ITeamRepository, Map<UUID, IBaselineHandle>> getInitialBaselines() {
		return fInitialBaselines;
	}

	public Set<SearchTargetBaselineEntry> getBaselines() {
		return fBaselines;
	}

	/**
	 * The component is handed to SearchTargetBaselineEntry, whose constructor throws
	 * IllegalArgumentException for a null component. So a baseline with a non-null repository but
	 * no component raises an exception here rather than returning false.
	 */
	public boolean addBaseline(ITeamRepository repo, IBaseline baseline, IComponent component, IOperationRunner runner) {
		boolean added = false;
		if(repo != null && baseline != null) {
			SearchTargetBaselineEntry newBaseline = new SearchTargetBaselineEntry(repo, baseline, component);
			// Baselines, like snapshots, are leaves. An equivalent one already present makes the
			// call return false without touching the model.
			if(getBaselineEntry(repo, baseline) == null) {
				synchronized(fBaselines) {
					fBaselines.add(newBaseline);
				}
				added = true;
				createOwners(newBaseline, runner);
			}
		}
		return added;
	}

	/**
	 * First stored baseline with the same repository and item id, or null when either argument is
	 * null or nothing matches.
	 */
	public SearchTargetBaselineEntry getBaselineEntry(ITeamRepository repo, IBaselineHandle baselineHandle) {
		SearchTargetBaselineEntry baselineInModel = null;
		if(repo != null && baselineHandle != null) {
			synchronized(fBaselines) {
				for(SearchTargetBaselineEntry entry: fBaselines) {
					if(entry.isEquivalentTo(repo, baselineHandle)) {
						baselineInModel = entry;
						break;
					}
				}
			}
		}
		return baselineInModel;
	}
	
	/**
	 * Removes the provided search target from the model along with any owners that
	 * are no longer required.
	 * 
	 * @param repo
	 * @param baseline
	 * @param recursive
	 * @return Returns the <code>SearchTargetEntry</code> objects that were removed from the model.
	 */
	public Set<SearchTargetEntry> removeBaseline(ITeamRepository repo, IBaselineHandle baseline, boolean recursive) {
		// The baseline is always reported when found. Its component entry, which is inactive, is
		// unlinked by removeOwner once its last baseline is gone, but stays in fComponents.
		Set<SearchTargetEntry> removed = new HashSet<SearchTargetEntry>();
		SearchTargetBaselineEntry baselineInModel = getBaselineEntry(repo, baseline);
		if(baselineInModel != null) {
			removeOwner(baselineInModel.getOwner(), baselineInModel);
			baselineInModel.getResultEntry().clearResults();
			synchronized(fBaselines) {
				fBaselines.remove(baselineInModel);
			}
			removed.add(baselineInModel);
		}
		return removed;
	}
	
	/**
	 * Removes the provided search target from the model along with any owners that
	 * are no longer required.
	 * 
	 * @param baseline
	 * @param recursive
	 * @return Returns the <code>SearchTargetEntry</code> objects that were removed from the model.
	 */
	public Set<SearchTargetEntry> removeBaseline(SearchTargetBaselineEntry baseline, boolean recursive) {
		// Overload taking the entry, delegating with its repository and baseline.
		Set<SearchTargetEntry> removed = removeBaseline(baseline.getRepository(), baseline.getBaseline(), recursive);
		return removed;
	}
	
	/**
	 * Cache lookup by repository and item id. It never fetches, and returns null when either
	 * argument is null.
	 */
	public SearchTargetProjectAreaEntry getCachedProjectAreaEntry(ITeamRepository repo, IProjectAreaHandle projectAreaHandle) {
		SearchTargetProjectAreaEntry projectAreaEntry = null;
		if(repo != null && projectAreaHandle != null) {
			synchronized(fProjectAreas) {
				for(SearchTargetProjectAreaEntry entry: fProjectAreas) {
					if(entry.isEquivalentTo(repo, projectAreaHandle)) {
						projectAreaEntry = entry;
						break;
					}
				}
			}
		}
		return projectAreaEntry;
	}
	
	/**
	 * No equivalence check is made here. Callers check getCachedProjectAreaEntry first so the same
	 * project area is not cached twice.
	 */
	public void addProjectAreaEntry(SearchTargetProjectAreaEntry projectAreaEntry) {
		synchronized(fProjectAreas) {
			fProjectAreas.add(projectAreaEntry);
		}
	}
	
	/**
	 * Removes the search targets below the provided project area from the model along with
	 * any owners that are no longer required.
	 * 
	 * @param repo
	 * @param projectArea
	 * @return Returns the <code>SearchTargetEntry</code> objects that were removed from the model.
	 */
	public Set<SearchTargetEntry> removeProjectAreaEntry(ITeamRepository repo, IProjectAreaHandle projectArea) {
		// The project area's children can be top-level team areas and streams owned directly by
		// the project area. Both are removed recursively, so streams take their snapshots with
		// them. The project area itself stays in the cache.
		Set<SearchTargetEntry> removed = new HashSet<SearchTargetEntry>();
		SearchTargetProjectAreaEntry projectAreaInModel = getCachedProjectAreaEntry(repo, projectArea);
		if(projectAreaInModel != null) {
			for(SearchTargetEntry child : projectAreaInModel.getChildren()) {
				if(child instanceof SearchTargetTeamAreaEntry) {
					removed.addAll(removeTeamAreaEntry((SearchTargetTeamAreaEntry) child));
				} else if(child instanceof SearchTargetStreamEntry) {
					removed.addAll(removeStream((SearchTargetStreamEntry) child, true));
				}
			}
		}
		return removed;
	}
	
	/**
	 * Removes the search targets below the provided project area from the model along with
	 * any owners that are no longer required.
	 * 
	 * @param projectArea
	 * @return Returns the <code>SearchTargetEntry</code> objects that were removed from the model.
	 */
	public Set<SearchTargetEntry> removeProjectAreaEntry(SearchTargetProjectAreaEntry projectArea) {
		// Overload taking the entry, delegating with its repository and project area handle.
		Set<SearchTargetEntry> removed = removeProjectAreaEntry(projectArea.getRepository(), projectArea.getProjectArea());
		return removed;
	}
	
	/**
	 * Cache lookup for team areas by repository and item id, or null when nothing matches or
	 * either argument is null.
	 */
	public SearchTargetTeamAreaEntry getCachedTeamAreaEntry(ITeamRepository repo, ITeamAreaHandle teamAreaHandle) {
		SearchTargetTeamAreaEntry teamAreaEntry = null;
		if(repo != null && teamAreaHandle != null) {
			synchronized(fTeamAreas) {
				for(SearchTargetTeamAreaEntry entry: fTeamAreas) {
					if(entry.isEquivalentTo(repo, teamAreaHandle)) {
						teamAreaEntry = entry;
						break;
					}
				}
			}
		}
		return teamAreaEntry;
	}
	
	/**
	 * Callers check getCachedTeamAreaEntry first, so the same team area is not added twice.
	 */
	public void addTeamAreaEntry(SearchTargetTeamAreaEntry teamAreaEntry) {
		synchronized(fTeamAreas) {
			fTeamAreas.add(teamAreaEntry);
		}
	}
	
	/**
	 * Removes the search targets below the provided team area from the model along with
	 * any owners that are no longer required.
	 * 
	 * @param repo
	 * @param teamArea
	 * @return Returns the <code>SearchTargetEntry</code> objects that were removed from the model.
	 */
	public Set<SearchTargetEntry> removeTeamAreaEntry(ITeamRepository repo, ITeamAreaHandle teamArea) {
		// A team area's children are sub team areas, linked while createOwners walks the
		// hierarchy, and streams. Recursing into sub team areas removes every stream at any depth
		// below this team area.
		Set<SearchTargetEntry> removed = new HashSet<SearchTargetEntry>();
		SearchTargetTeamAreaEntry teamAreaInModel = getCachedTeamAreaEntry(repo, teamArea);
		if(teamAreaInModel != null) {
			for(SearchTargetEntry child : teamAreaInModel.getChildren()) {
				if(child instanceof SearchTargetTeamAreaEntry) {
					removed.addAll(removeTeamAreaEntry((SearchTargetTeamAreaEntry) child));
				} else if(child instanceof SearchTargetStreamEntry) {
					removed.addAll(removeStream((SearchTargetStreamEntry) child, true));
				}
			}
		}
		return removed;
	}
	
	/**
	 * Removes the search targets below the provided team area from the model along with
	 * any owners that are no longer required.
	 * 
	 * @param teamArea
	 * @return Returns the <code>SearchTargetEntry</code> objects that were removed from the model.
	 */
	public Set<SearchTargetEntry> removeTeamAreaEntry(SearchTargetTeamAreaEntry teamArea) {
		// Overload taking the entry, delegating with its repository and team area.
		Set<SearchTargetEntry> removed = removeTeamAreaEntry(teamArea.getRepository(), teamArea.getTeamArea());
		return removed;
	}
	
	/**
	 * Cache lookup for contributors by repository and item id, or null when nothing matches or
	 * either argument is null.
	 */
	public SearchTargetContributorEntry getCachedContributorEntry(ITeamRepository repo, IContributorHandle contributorHandle) {
		SearchTargetContributorEntry contributorEntry = null;
		if(repo != null && contributorHandle != null) {
			synchronized(fContributors) {
				for(SearchTargetContributorEntry entry: fContributors) {
					if(entry.isEquivalentTo(repo, contributorHandle)) {
						contributorEntry = entry;
						break;
					}
				}
			}
		}
		return contributorEntry;
	}
	
	/**
	 * Callers check getCachedContributorEntry first, so each contributor is cached once.
	 */
	public void addContributorEntry(SearchTargetContributorEntry contributorEntry) {
		synchronized(fContributors) {
			fContributors.add(contributorEntry);
		}
	}
	
	/**
	 * Removes the search targets below the provided contributor from the model along with
	 * any owners that are no longer required.
	 * 
	 * @param repo
	 * @param contributor
	 * @return Returns the <code>SearchTargetEntry</code> objects that were removed from the model.
	 */
	public Set<SearchTargetEntry> removeContributorEntry(ITeamRepository repo, IContributorHandle contributor) {
		// A contributor's children are the repository workspaces it owns. Each is removed
		// recursively together with its snapshots, and the contributor entry stays cached.
		Set<SearchTargetEntry> removed = new HashSet<SearchTargetEntry>();
		SearchTargetContributorEntry contributorInModel = getCachedContributorEntry(repo, contributor);
		if(contributorInModel != null) {
			for(SearchTargetEntry child : contributorInModel.getChildren()) {
				if(child instanceof SearchTargetRepositoryWorkspaceEntry) {
					removed.addAll(removeRepositoryWorkspace((SearchTargetRepositoryWorkspaceEntry) child, true));
				}
			}
		}
		return removed;
	}
	
	/**
	 * Removes the search targets below the provided contributor from the model along with
	 * any owners that are no longer required.
	 * 
	 * @param contributor
	 * @return Returns the <code>SearchTargetEntry</code> objects that were removed from the model.
	 */
	public Set<SearchTargetEntry> removeContributorEntry(SearchTargetContributorEntry contributor) {
		// Overload taking the entry, delegating with its repository and contributor.
		Set<SearchTargetEntry> removed = removeContributorEntry(contributor.getRepository(), contributor.getContributor());
		return removed;
	}
	
	/**
	 * Cache lookup for components by repository and item id, or null when nothing matches or
	 * either argument is null.
	 */
	public SearchTargetComponentEntry getCachedComponentEntry(ITeamRepository repo, IComponentHandle componentHandle) {
		SearchTargetComponentEntry componentEntry = null;
		if(repo != null && componentHandle != null) {
			synchronized(fComponents) {
				for(SearchTargetComponentEntry entry: fComponents) {
					if(entry.isEquivalentTo(repo, componentHandle)) {
						componentEntry = entry;
						break;
					}
				}
			}
		}
		return componentEntry;
	}
	
	/**
	 * createOwners checks getCachedComponentEntry before calling this, so each component is cached
	 * once.
	 */
	public void addComponentEntry(SearchTargetComponentEntry componentEntry) {
		synchronized(fComponents) {
			fComponents.add(componentEntry);
		}
	}
	
	/**
	 * Removes the search targets below the provided component from the model along with
	 * any owners that are no longer required.
	 * 
	 * @param repo
	 * @param component
	 * @return Returns the <code>SearchTargetEntry</code> objects that were removed from the model.
	 */
	public Set<SearchTargetEntry> removeComponentEntry(ITeamRepository repo, IComponentHandle component) {
		// A component's children are baselines, each removed through removeBaseline. The component
		// entry itself stays cached.
		Set<SearchTargetEntry> removed = new HashSet<SearchTargetEntry>();
		SearchTargetComponentEntry componentInModel = getCachedComponentEntry(repo, component);
		if(componentInModel != null) {
			for(SearchTargetEntry child : componentInModel.getChildren()) {
				if(child instanceof SearchTargetBaselineEntry) {
					removed.addAll(removeBaseline((SearchTargetBaselineEntry) child, true));
				}
			}
		}
		return removed;
	}
	
	/**
	 * Removes the search targets below the provided component from the model along with
	 * any owners that are no longer required.
	 * 
	 * @param component
	 * @return Returns the <code>SearchTargetEntry</code> objects that were removed from the model.
	 */
	public Set<SearchTargetEntry> removeComponentEntry(SearchTargetComponentEntry component) {
		// Overload taking the entry, delegating with its repository and component.
		Set<SearchTargetEntry> removed = removeComponentEntry(component.getRepository(), component.getComponent());
		return removed;
	}
	
	public Set<ISnapshotProvider> getInitialSnapshotProviders() {
		return fSearchTargetProviders;
	}

	public StructuredSelection getLastSelection() {
		return fLastSelection;
	}

	/**
	 * Stores the selection as given. getLastSelection returns the same reference.
	 */
	public void setLastSelectedEntry(StructuredSelection lastSelection) {
		fLastSelection = lastSelection;
	}

	public int getSearchTargetViewMode() {
		return fSearchTargetViewMode;
	}

	/**
	 * Same rule as the constructor: only 0 and 1 are kept, and anything else becomes the editor
	 * input's default view mode.
	 */
	public void setSearchTargetViewMode(int searchTargetViewMode) {
		if(searchTargetViewMode == 0 || searchTargetViewMode == 1) {
			fSearchTargetViewMode = searchTargetViewMode;
		} else {
			fSearchTargetViewMode = LocateChangeSetsEditorInput.getDefaultViewMode();
		}
	}

	public int getTableSortColumn() {
		return fTableSortColumn;
	}

	public void setTableSortColumn(int tableSortColumn) {
		// Out-of-range columns become 0. For example setTableSortColumn(2) or
		// setTableSortColumn(-1) both store 0.
		if(tableSortColumn < 0 || tableSortColumn > 1) tableSortColumn = 0;
		fTableSortColumn = tableSortColumn;
	}

	public boolean isTableSortReverse() {
		return fTableSortReverse;
	}

	public void setTableSortReverse(boolean tableSortReverse) {
		fTableSortReverse = tableSortReverse;
	}

	/**
	 * Resolution order is: the explicit default, then a repository of a current target, then the
	 * repository whose UUID is stored in the preferences.
	 */
	public ITeamRepository getDefaultRepository() {
		ITeamRepository repository = fDefaultRepository;
		IPreferenceStore store = ScmWorkItemUi.getDefault().getPreferenceStore();
		if(repository == null) {
			// the default repository has not been explicitly set.
			// Lets see if we have it implicitly...
			Set<SearchTargetEntry> allSearchTargets = getAllSearchTargets();
			// Scans the targets and stops at the first one whose repository is logged in. If none
			// is logged in, the repository of the last target visited is used. Set iteration order
			// decides which one that is.
			if(!allSearchTargets.isEmpty()) {
				// Use the repository of a search target, preferring one that is logged in
				for(SearchTargetEntry entry : allSearchTargets) {
					repository = entry.getRepository();
					if(repository.loggedIn()) {
						break;
					}
				}
			} else {
				// The repository to use is the last one stored in the preferences...
				String repoUUIDString = store.getString(PREFERENCE_KEY_PREVIOUSLY_USED_REPOSITORY);
				if(repoUUIDString != null) {
					ITeamRepositoryService service = TeamPlatform.getTeamRepositoryService();
					for(ITeamRepository connectedRepo : service.getTeamRepositories()) {
						if(connectedRepo.getId().getUuidValue().equals(repoUUIDString)) {
							repository = connectedRepo;
							break;
						}
					}
				}
			}
		}
		// Whatever is returned is written back to the preference. This includes an explicitly set
		// default, so the next empty model starts from it.
		if(repository != null) {
			store.setValue(PREFERENCE_KEY_PREVIOUSLY_USED_REPOSITORY, repository.getId().getUuidValue());
		}
		return repository;
	}

	public void setDefaultRepository(ITeamRepository defaultRepository) {
		fDefaultRepository = defaultRepository;
	}
	
	/**
	 * Returns the live map. Changes made through it change this model's search set.
	 */
	public Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> getChangeSetsToSearchFor() {
		return fChangeSetsToSearchFor;
	}

	public void setChangeSetsToSearchFor(Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> changeSetsToSearchFor) {
		// Replaces the map reference with the caller's map, without copying.
		fChangeSetsToSearchFor = changeSetsToSearchFor;
	}
	
	public void addModelChangeListener(ISearchTargetsControlModelListener listener) {
		fModelChangeListenerList.add(listener);
	}
	
	public void removeModelChangeListener(ISearchTargetsControlModelListener listener) {
		fModelChangeListenerList.remove(listener);
	}
	
	/**
	 * Iterates over the array from getListeners, so a listener that adds or removes listeners
	 * during the callback does not disturb this pass. Non-listener objects in the list are
	 * skipped.
	 */
	private void notifyOwnersFetchedListeners() {
		Object[] listeners = fModelChangeListenerList.getListeners();
		for(int i = 0; i < listeners.length; i ++) {
			if(listeners[i] instanceof ISearchTargetsControlModelListener) {
				ISearchTargetsControlModelListener listener = (ISearchTargetsControlModelListener) listeners[i];
				listener.ownersFetched();
			}
		}
	}
	
	/**
	 * Attempts to create the owners of the provided <code>searchTargetEntry</code>.
	 * Only entries whose <code>getOwner() == null</code> are handled.
	 * 
	 * @param searchTargetEntry The entry that is used to determine the owner to create.
	 */
	private void createOwners(SearchTargetEntry searchTargetEntry, IOperationRunner runner) {
		// Does nothing for an entry that already has an owner. Also does nothing for contributors,
		// project areas and components, which are the roots of the owner tree. A team area passed
		// in matches none of the branches below.
		boolean modelUpdated = false;
		if(searchTargetEntry.getOwner() == null
				&& !(searchTargetEntry instanceof SearchTargetContributorEntry)
				&& !(searchTargetEntry instanceof SearchTargetProjectAreaEntry)
				&& !(searchTargetEntry instanceof SearchTargetComponentEntry)) {
			ITeamRepository repo = searchTargetEntry.getRepository();
			if(searchTargetEntry instanceof SearchTargetStreamEntry) {
				// get the project area hierarchy
				SearchTargetStreamEntry streamEntry = (SearchTargetStreamEntry) searchTargetEntry;
				// A stream's owner handle is either a project area or a team area, and each needs
				// a different chain of owner entries.
				IAuditableHandle owner = streamEntry.getStream().getOwner();
				if(owner instanceof IProjectAreaHandle) {
					IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) owner;
					// A cached project area can be linked immediately and the work finishes
					// synchronously.
					SearchTargetProjectAreaEntry projectAreaEntry = getCachedProjectAreaEntry(repo, projectAreaHandle);
					if(projectAreaEntry != null) {
						// update the owner and this operation is done.
						addOwner(projectAreaEntry, searchTargetEntry);
						modelUpdated = true;
					} else {
						// we must fetch the hierarchy of this project area.
						fetchAndUpdateProjectArea(repo, projectAreaHandle, streamEntry, runner);
					}
				} else if(owner instanceof ITeamAreaHandle) {
					ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) owner;
					boolean requiresFetch = false;
					SearchTargetTeamAreaEntry teamAreaEntry = getCachedTeamAreaEntry(repo, teamAreaHandle);
					// The stream is linked to its cached team area straight away. After that the
					// code tries to build the team-area chain up to the project area from the
					// cache alone.
					if(teamAreaEntry != null) {
						addOwner(teamAreaEntry, searchTargetEntry);
						// lets see if we have the full hierarchy cached...
						SearchTargetProjectAreaEntry projectAreaEntry = getCachedProjectAreaEntry(repo, teamAreaEntry.getTeamArea().getProjectArea());
						if(projectAreaEntry != null) {
							ITeamAreaHierarchy hierarchy = projectAreaEntry.getProjectArea().getTeamAreaHierarchy();
							SearchTargetTeamAreaEntry childTeamAreaEntry = teamAreaEntry;
							// Example: the stream is owned by T2, T2's parent is T1, and T1 has no
							// parent. With T2, T1 and project area P all cached, the links made
							// are stream→T2, T2→T1 and then T1→P. If T1 were not cached, the walk
							// stops with requiresFetch set.
							ITeamAreaHandle parentTeamAreaHandle = hierarchy.getParent(childTeamAreaEntry.getTeamArea());
							while(parentTeamAreaHandle != null) {
								SearchTargetTeamAreaEntry parentTeamAreaEntry = getCachedTeamAreaEntry(repo, parentTeamAreaHandle);
								if(parentTeamAreaEntry != null) {
									addOwner(parentTeamAreaEntry, childTeamAreaEntry);
									childTeamAreaEntry = parentTeamAreaEntry;
									parentTeamAreaHandle = hierarchy.getParent(childTeamAreaEntry.getTeamArea());
								} else {
									// more team area data is required.
									requiresFetch = true;
									break;
								}
							}
							// The project area is linked only when every parent along the chain
							// was found in the cache.
							if(!requiresFetch) {
								// we could navigate the entire team area hierarchy so update the owner model
								addOwner(projectAreaEntry, childTeamAreaEntry);
							}
						} else {
							requiresFetch = true;
						}
					} else {
						// parent area required.
						requiresFetch = true;
					}
					// Notification is sent only when the whole chain came from the cache.
					// Otherwise the hierarchy is loaded in an enqueued operation.
					if(requiresFetch) {
						fetchAndUpdateTeamAreaHierarchy(repo, teamAreaHandle, searchTargetEntry, runner);
					} else {
						modelUpdated = true;
					}
				}
			} else if(searchTargetEntry instanceof SearchTargetRepositoryWorkspaceEntry) {
				// just get the contributor object...
				SearchTargetRepositoryWorkspaceEntry workspaceEntry = (SearchTargetRepositoryWorkspaceEntry) searchTargetEntry;
				// Only a contributor owner is handled for a repository workspace. Any other owner
				// type leaves the entry unlinked and modelUpdated false.
				IAuditableHandle ownerHandle = workspaceEntry.getRepositoryWorkspace().getOwner();
				if(ownerHandle instanceof IContributorHandle) {
					IContributorHandle contributorHandle = (IContributorHandle) ownerHandle;
					SearchTargetContributorEntry contributorEntry = getCachedContributorEntry(repo, contributorHandle);
					// A cached contributor is linked at once. Otherwise the contributor is
					// fetched, and handleContributorFetched calls createOwners again.
					if(contributorEntry != null) {
						// update the owner model and this operation is done.
						addOwner(contributorEntry, searchTargetEntry);
						modelUpdated = true;
					} else {
						// we must fetch the contributor that owns the provided workspace.
						fetchAndUpdateRepositoryWorkspaceOwner(repo, contributorHandle, workspaceEntry, runner);
					}
				}
			} else if(searchTargetEntry instanceof SearchTargetSnapshotEntry) {
				// Just get the owner object.  
				// This is potentially a stream or repository workspace and the owner runnable
				// will fetch the complete workspace object.
				SearchTargetSnapshotEntry snapshotEntry = (SearchTargetSnapshotEntry) searchTargetEntry;
				
				// Before we fetch check the cache...
				SearchTargetEntry ownerEntry = getKnownSnapshotOwner(snapshotEntry.getRepository(), snapshotEntry.getSnapshot().getOwner());
				// The lookup covers active streams and workspaces and the owners of other
				// snapshots. Two snapshots of the same stream therefore end up under one shared
				// owner entry.
				if(ownerEntry != null) {
					// The owner was found.  Update the model accordingly.
					addOwner(ownerEntry, searchTargetEntry);
					modelUpdated = true;
				} else {
					// Owner is unknown Require a fetch
					fetchAndUpdateSnapshotOwner(repo, snapshotEntry, runner);
				}
			} else if(searchTargetEntry instanceof SearchTargetBaselineEntry) {
				// just get the component object...
				SearchTargetBaselineEntry baselineEntry = (SearchTargetBaselineEntry) searchTargetEntry;
				// A BaselineWrapper already holds the full IComponent, so the component entry is
				// created locally without a fetch. This branch therefore always finishes
				// synchronously and notifies listeners.
				SearchTargetComponentEntry componentEntry = getCachedComponentEntry(repo, baselineEntry.getWrapper().getComponent());
				if(componentEntry == null) {
					componentEntry = new SearchTargetComponentEntry(baselineEntry.getRepository(), baselineEntry.getWrapper().getComponent());
					addComponentEntry(componentEntry);
				}
				modelUpdated = true;
				addOwner(componentEntry, searchTargetEntry);
			}
		} else if(searchTargetEntry.getOwner() instanceof SearchTargetTeamAreaEntry) {
			// TODO: what do we do here when the team area ends up without any owners?
			// Remove the team area?
		}
		// Notification is sent here only for links made synchronously. The enqueued operations
		// notify on their own or through their nested createOwners call.
		if(modelUpdated) {
			notifyOwnersFetchedListeners();
		}
	}
	
	/**
	 * Fetches the owner of the provided <code>SearchTargetRepositoryWorkspaceEntry</code>
	 * and updates the model accordingly.
	 * 
	 * @param repo The <code>ITeamRepository</code> that houses the provided search target entry.
	 * @param contributorHandle The handle of the contributor that is the next owner to fetch.
	 * @param workspaceEntry The entry to update the model for.
	 */
	private void fetchAndUpdateRepositoryWorkspaceOwner(final ITeamRepository repo, final IContributorHandle contributorHandle, final SearchTargetRepositoryWorkspaceEntry workspaceEntry, IOperationRunner runner) {
		// The work runs later inside a RepositoryOperation on the runner, so all arguments are
		// captured as final. The runner decides when and where it executes.
		String jobTitle = Messages.SearchTargetsControlInput_FetchWorkspaceOwnerJobName;
		runner.enqueue(jobTitle, new RepositoryOperation(repo) {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
				// All 100 progress units go to the single contributor fetch.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				IContributor contributor = null;
				// The cache is checked again because another operation may have cached this
				// contributor between enqueueing and running.
				SearchTargetContributorEntry contributorEntry = getCachedContributorEntry(repo, contributorHandle);
				if(contributorEntry != null) {
					contributor = contributorEntry.getContributor();
				} else {
					try {
						// A missing contributor marks the workspace's owner as deleted, and a
						// permission failure marks it private. In both cases contributor stays
						// null and no owner link is made. Any other TeamRepositoryException leaves
						// repositoryRun.
						contributor = (IContributor) repo.itemManager().fetchCompleteItem(contributorHandle, 0, progress.newChild(100));
					} catch (ItemNotFoundException e) {
						workspaceEntry.setOwnerDeleted(true);
					} catch (PermissionDeniedException e) {
						workspaceEntry.setOwnerPrivate(true);
					}
					// Cancellation is checked after the fetch. Throwing stops the operation before
					// any model update.
					if(progress.isCanceled()) throw new OperationCanceledException();
				}
				if(contributor != null) {
					// Caches the contributor and calls createOwners again, which now takes the
					// cached branch and links the workspace.
					handleContributorFetched(repo, contributor, workspaceEntry, runner);
				}
			}
		});
	}
	
	/**
	 * Fetches the owner of the provided <code>SearchTargetSnapshotEntry</code>
	 * and updates the model accordingly.
	 * 
	 * @param repo The <code>ITeamRepository</code> that houses the provided search target entry.
	 * @param snapshotEntry The entry to update the model for.
	 */
	private void fetchAndUpdateSnapshotOwner(final ITeamRepository repo, final SearchTargetSnapshotEntry snapshotEntry, IOperationRunner runner) {
		String jobTitle = Messages.SearchTargetsControlInput_FetchSnapshotOwnerJobName;
		runner.enqueue(jobTitle, new RepositoryOperation(repo) {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
				// Progress is split the same way as the contributor fetch: all 100 units go to the
				// one fetch.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				IWorkspaceHandle workspaceHandle = snapshotEntry.getSnapshot().getOwner();
				// The cache is checked again when the operation runs, since an earlier operation
				// may already have built an owner entry for the same workspace.
				SearchTargetEntry workspaceEntry = getKnownSnapshotOwner(repo, workspaceHandle);
				if(workspaceEntry == null) {
					// Still no owner identified, fetch the complete workspace
					IWorkspace workspace = null;
					try {
						// Not-found and permission errors only set a flag on the snapshot entry,
						// and no owner entry is created.
						workspace = (IWorkspace) repo.itemManager().fetchCompleteItem(workspaceHandle, 0, progress.newChild(100));
					} catch (ItemNotFoundException e) {
						snapshotEntry.setOwnerDeleted(true);
					} catch (PermissionDeniedException e) {
						snapshotEntry.setOwnerPrivate(true);
					}
					if(progress.isCanceled()) throw new OperationCanceledException();
					// The new owner entry is inactive and is not added to fStreams or
					// fRepositoryWorkspaces. It is reachable only as this snapshot's owner, which
					// lets removeOwner unlink it when its last snapshot goes.
					if(workspace != null) {
						if(workspace.isStream()) {
							workspaceEntry = new SearchTargetStreamEntry(repo, workspace, false);
						} else {
							workspaceEntry = new SearchTargetRepositoryWorkspaceEntry(repo, workspace, false);
						}
					}
				}
				// Listeners hear about the snapshot link first. createOwners on the workspace
				// entry then continues up to its project area, team area or contributor.
				if(workspaceEntry != null) {
					// Lets update the owner model and fetch the next level.
					addOwner(workspaceEntry, snapshotEntry);
					notifyOwnersFetchedListeners();
					createOwners(workspaceEntry, runner);
				}
			}
		});
	}
	
	/**
	 * Fetches the project area that owns the provided <code>SearchTargetStreamEntry</code>
	 * and updates the model accordingly.
	 * 
	 * @param repo The <code>ITeamRepository</code> that houses the provided search target entry.
	 * @param projectAreaHandle The handle of the project area that is the next owner to fetch.
	 * @param streamEntry The entry to update the model for.
	 */
	private void fetchAndUpdateProjectArea(final ITeamRepository repo, final IProjectAreaHandle projectAreaHandle, final SearchTargetStreamEntry streamEntry, IOperationRunner runner) {
		String jobTitle = Messages.SearchTargetsControlInput_FetchProjectAreaJobName;
		runner.enqueue(jobTitle, new RepositoryOperation(repo) {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
				// One progress child of 100 units covers the project area fetch.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				IProjectArea projectArea = null;
				// check the cache first...
				SearchTargetProjectAreaEntry projectAreaEntry = getCachedProjectAreaEntry(repo, projectAreaHandle);
				if(projectAreaEntry != null) {
					// got it from the cache
					projectArea = projectAreaEntry.getProjectArea();
				} else {
					// Not got it from the cache.  Fetch the project area
					try {
						// On not-found or permission errors the stream entry is flagged,
						// projectArea stays null, and nothing is cached.
						projectArea = (IProjectArea) repo.itemManager().fetchCompleteItem(projectAreaHandle, 0, progress.newChild(100));
					} catch (ItemNotFoundException e) {
						streamEntry.setOwnerDeleted(true);
					} catch (PermissionDeniedException e) {
						streamEntry.setOwnerPrivate(true);
					}
					if(progress.isCanceled()) throw new OperationCanceledException();
				}
				if(projectArea != null) {
					// An empty team-area set is passed because the stream hangs directly off the
					// project area.
					handleProcessAreaHierarchyFetched(repo, projectArea, new HashSet<ITeamArea>(), streamEntry, runner);
				}
			}
		});
	}
	
	/**
	 * Fetches the team area hierarchy that owns the provided <code>SearchTargetEntry</code>
	 * and updates the model accordingly.
	 * 
	 * @param repo The <code>ITeamRepository</code> that houses the provided search target entry.
	 * @param teamAreaHandle The handle of the team area that is the next owner to fetch.
	 * @param searchTargetEntry The entry to update the model for.
	 */
	private void fetchAndUpdateTeamAreaHierarchy(final ITeamRepository repo, final ITeamAreaHandle teamAreaHandle, final SearchTargetEntry searchTargetEntry, IOperationRunner runner) {
		String jobTitle = Messages.SearchTargetsControlInput_FetchProcessAreaHierarchyJobName;
		runner.enqueue(jobTitle, new RepositoryOperation(repo) {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
				// Unlike the other fetch operations, each fetch here is given the whole progress
				// monitor rather than a child of it.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				ITeamArea teamArea;
				// lets see if we have this team area cached...
				SearchTargetTeamAreaEntry teamAreaEntry = getCachedTeamAreaEntry(repo, teamAreaHandle);
				if(teamAreaEntry != null) {
					// got the team area from the cache...
					teamArea = teamAreaEntry.getTeamArea();
				} else {
					// did not get the team area from the cache...
					// fetch the team area:
					try {
						// A missing or inaccessible team area flags the target entry and ends the
						// operation at once. Nothing is cached.
						teamArea = (ITeamArea) repo.itemManager().fetchCompleteItem(teamAreaHandle, 0, progress);
					} catch (ItemNotFoundException e) {
						searchTargetEntry.setOwnerDeleted(true);
						return;
					} catch (PermissionDeniedException e) {
						searchTargetEntry.setOwnerPrivate(true);
						return;
					}
					if(progress.isCanceled()) throw new OperationCanceledException();
				}
				if(teamArea != null) {
					// succesfully got the team area
					// Now lets get the project area that owns this team area
					IProjectArea projectArea;
					// The owning project area is needed so its team-area hierarchy can be asked
					// for parents.
					SearchTargetProjectAreaEntry projectAreaEntry = getCachedProjectAreaEntry(repo, teamArea.getProjectArea());
					if(projectAreaEntry != null) {
						// Got the project area from the cache.
						projectArea = projectAreaEntry.getProjectArea();
					} else {
						try {
							// Errors fetching the project area flag the target entry and stop,
							// just like team-area errors.
							projectArea = (IProjectArea) repo.itemManager().fetchCompleteItem(teamArea.getProjectArea(), 0, progress);
						} catch (ItemNotFoundException e) {
							searchTargetEntry.setOwnerDeleted(true);
							return;
						} catch (PermissionDeniedException e) {
							searchTargetEntry.setOwnerPrivate(true);
							return;
						}
						if(progress.isCanceled()) throw new OperationCanceledException();
					}
					if(projectArea != null) {
						// successfully got the project area too.
						// lets get the full team area hierarchy...
						Set<ITeamArea> teamAreas = new HashSet<ITeamArea>();
						teamAreas.add(teamArea);
						ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
						ITeamArea currentTeamArea = teamArea;
						boolean hierarchyComplete = true;
						// Walks up until a team area with no parent is reached. Each parent is
						// taken from the cache when present and fetched otherwise.
						while(currentTeamArea != null && hierarchy.getParent(currentTeamArea) != null) {
							ITeamAreaHandle parentTeamAreaHandle = hierarchy.getParent(currentTeamArea);
							SearchTargetTeamAreaEntry parentTeamAreaEntry = getCachedTeamAreaEntry(repo, parentTeamAreaHandle);
							ITeamArea parentTeamArea;
							if(parentTeamAreaEntry != null) {
								parentTeamArea = parentTeamAreaEntry.getTeamArea();
							} else {
								try {
									parentTeamArea = (ITeamArea) repo.itemManager().fetchCompleteItem(parentTeamAreaHandle, 0, progress);
								} catch (ItemNotFoundException e) {
									searchTargetEntry.setOwnerDeleted(true);
									return;
								} catch (PermissionDeniedException e) {
									searchTargetEntry.setOwnerPrivate(true);
									return;
								}
								if(progress.isCanceled()) throw new OperationCanceledException();
							}
							// A null parent ends the walk with hierarchyComplete false, so nothing
							// is cached for an incomplete chain.
							if(parentTeamArea == null) {
								// something went wrong so lets leave before we go into an infinite loop.
								// Break this condition because we have no complete hierarchy:
								hierarchyComplete = false;
								break;
							} else {
								teamAreas.add(parentTeamArea);
								currentTeamArea = parentTeamArea;
							}
						}
						// Only a complete chain is handed on to be cached and linked.
						if(hierarchyComplete) {
							handleProcessAreaHierarchyFetched(repo, projectArea, teamAreas, searchTargetEntry, runner);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Caches the contributor unless an equivalent entry exists, then calls createOwners. The
	 * target's owner is still null, so the cached contributor branch links it.
	 */
	private void handleContributorFetched(final ITeamRepository repo, final IContributor contributor, final SearchTargetEntry searchTargetEntry, IOperationRunner runner) {
		if(getCachedContributorEntry(repo, (IContributorHandle) contributor.getItemHandle()) == null) {
			SearchTargetContributorEntry contributorEntry = new SearchTargetContributorEntry(repo, contributor);
			addContributorEntry(contributorEntry);
		}
		createOwners(searchTargetEntry, runner);
	}
	
	/**
	 * Caches the project area and each team area in the set, skipping any already cached, and then
	 * calls createOwners for the target so it can be linked from the cache.
	 */
	private void handleProcessAreaHierarchyFetched(final ITeamRepository repo, final IProjectArea projectArea, final Set<ITeamArea> teamAreas, final SearchTargetEntry searchTargetEntry, IOperationRunner runner) {
		if(getCachedProjectAreaEntry(repo, (IProjectAreaHandle) projectArea.getItemHandle()) == null) {
			SearchTargetProjectAreaEntry projectAreaEntry = new SearchTargetProjectAreaEntry(repo, projectArea);
			addProjectAreaEntry(projectAreaEntry);
		}
		for(ITeamArea teamArea : teamAreas) {
			if(getCachedTeamAreaEntry(repo, (ITeamAreaHandle) teamArea.getItemHandle()) == null) {
				SearchTargetTeamAreaEntry teamAreaEntry = new SearchTargetTeamAreaEntry(repo, teamArea);
				addTeamAreaEntry(teamAreaEntry);
			}
		}
		createOwners(searchTargetEntry, runner);
	}
	
	/**
	 * Sets the child's owner and gives the owner a new children set instead of changing the
	 * current one. Loops already iterating an older getChildren() result therefore stay valid.
	 */
	private void addOwner(SearchTargetEntry owner, SearchTargetEntry child) {
		child.setOwner(owner);
		// At most one equivalent child is swapped out. For example, an earlier entry for the same
		// stream is replaced by the instance passed in, so the owner always points at the resolved
		// object.
		Set<SearchTargetEntry> newChildren = new HashSet<SearchTargetEntry>(owner.getChildren());
		// Replace any equivalent child instance with the provided one so that the
		// owner's children refer to the instance that was resolved.
		Iterator itr = newChildren.iterator();
		while(itr.hasNext()) {
			Object next = itr.next();
			if(next instanceof SearchTargetEntry) {
				SearchTargetEntry childEntry = (SearchTargetEntry) next;
				if(childEntry.isEquivalentTo(child)) {
					itr.remove();
					break;
				}
			}
		}
		newChildren.add(child);
		owner.setChildren(newChildren);
	}
	
	/**
	 * Only a childless node is unlinked. A stream that still owns snapshots keeps its owner, and
	 * its owner keeps it.
	 */
	private void removeOwner(SearchTargetEntry owner, SearchTargetEntry child) {
		if(child.getChildren().size() == 0) {
			child.setOwner(null);
			if(owner != null) {
				Set<SearchTargetEntry> newChildren = new HashSet<SearchTargetEntry>(owner.getChildren());
				Iterator itr = newChildren.iterator();
				while(itr.hasNext()) {
					Object next = itr.next();
					if(next instanceof SearchTargetEntry) {
						SearchTargetEntry childEntry = (SearchTargetEntry) next;
						// An equivalent child that still has children of its own is left in the
						// owner's set.
						if(childEntry.isEquivalentTo(child) && childEntry.getChildren().size() == 0) {
							itr.remove();
							break;
						}
					}
				}
				owner.setChildren(newChildren);
				// The climb continues only through inactive owners. An active target that owns
				// other entries stops it, so that target stays attached to its own owner.
				if(!owner.isActiveSearchTarget()) {
					removeOwner(owner.getOwner(), owner);
				}
			}
		}
	}
	
	/**
	 * Returns the manager created in the constructor.
	 */
	public LocateChangeSetsResultManager getSearchResultManager() {
		return fSearchResultManager;
	}
	
	// 
	// Model Items
	//
	
	public abstract class SearchTargetEntry extends PlatformObject implements IModelAccessor, IAdaptable {
		/**
		 * Base of every node in the tree. Each node holds its repository, whether it is an active
		 * search target, the flags set when its owner could not be loaded, one owner link, a
		 * children set, and its own result entry.
		 */
		private ITeamRepository fRepo;
		private SearchTargetResultEntry fResultEntry;
		private boolean fIsActiveSearchTarget;
		private boolean fOwnerDeleted;
		private boolean fOwnerPrivate;
		/**
		 * Owner and children are replaced as whole references by addOwner and removeOwner.
		 * volatile makes each replacement visible to code running in enqueued operations.
		 */
		private volatile SearchTargetEntry fOwner;
		private volatile Set<SearchTargetEntry> fChildren;
		
		/**
		 * A null repository throws IllegalArgumentException. Every node, including owner-only
		 * nodes, gets its own result entry bound to it.
		 */
		public SearchTargetEntry(ITeamRepository repo, boolean isActiveSearchTarget) {
			fIsActiveSearchTarget = false;
			fOwnerDeleted = false;
			fOwnerPrivate = false;
			fChildren = new HashSet<SearchTargetEntry>();
			if(repo == null) throw new IllegalArgumentException();
			fRepo = repo;
			fIsActiveSearchTarget = isActiveSearchTarget;
			fResultEntry = new SearchTargetResultEntry(this);
		}
		
		public ITeamRepository getRepository() {
			return fRepo;
		}
		
		public SearchTargetResultEntry getResultEntry() {
			return fResultEntry;
		}

		public boolean isActiveSearchTarget() {
			return fIsActiveSearchTarget;
		}

		/**
		 * Flipped to true when an implicit owner becomes a target, and to false on removal.
		 * removeOwner reads it to decide whether to keep climbing.
		 */
		public void setActiveSearchTarget(boolean activeSearchTarget) {
			fIsActiveSearchTarget = activeSearchTarget;
		}
		
		public boolean isOwnerDeleted() {
			return fOwnerDeleted;
		}

		/**
		 * Set by the fetch operations when the owner item is not found. Cleared again by any later
		 * non-null setOwner.
		 */
		public void setOwnerDeleted(boolean ownerDeleted) {
			fOwnerDeleted = ownerDeleted;
		}

		public boolean isOwnerPrivate() {
			return fOwnerPrivate;
		}

		/**
		 * Set when fetching the owner is refused for lack of permission. Cleared by any later
		 * non-null setOwner.
		 */
		public void setOwnerPrivate(boolean ownerPrivate) {
			fOwnerPrivate = ownerPrivate;
		}

		public SearchTargetEntry getOwner() {
			return fOwner;
		}

		/**
		 * Linking to a real owner clears both failure flags, because the owner is then known.
		 * Setting null leaves the flags as they are.
		 */
		public void setOwner(SearchTargetEntry owner) {
			if(owner != null) {
				setOwnerDeleted(false);
				setOwnerPrivate(false);
			}
			fOwner = owner;
		}

		public Set<SearchTargetEntry> getChildren() {
			return fChildren;
		}

		/**
		 * A null set is replaced by an empty one, so getChildren never returns null to the removal
		 * loops.
		 */
		public void setChildren(Set<SearchTargetEntry> children) {
			if(children == null) {
				children = new HashSet<SearchTargetEntry>();
			}
			fChildren = children;
		}

		@Override
		public Object getModelInstance() {
			return null;
		}
		
		/**
		 * Subclasses define identity as the same repository plus the same item id. Every lookup
		 * and removal in the model uses these checks.
		 */
		public abstract UUID getUUID();
		public abstract boolean isEquivalentTo(Object other);
		public abstract boolean isEquivalentTo(ITeamRepository repo, IItemHandle handle);
	}
	
	public abstract class AbstractSearchTargetWorkspaceEntry extends SearchTargetEntry {
		/**
		 * Shared base for streams and repository workspaces. The place wrapper is created once
		 * from the workspace by AbstractPlaceWrapper.newWrapper.
		 */
		private IWorkspace fWorkspace;
		private AbstractPlaceWrapper fWrapper;
		
		public AbstractSearchTargetWorkspaceEntry(ITeamRepository repo, IWorkspace workspace, boolean isActiveSearchTarget) {
			super(repo, isActiveSearchTarget);
			// A null workspace throws after the base constructor has already run.
			if(workspace == null) throw new IllegalArgumentException();
			fWorkspace = workspace;
			fWrapper = AbstractPlaceWrapper.newWrapper(workspace);
		}
		
		public IWorkspace getWorkspace() {
			return fWorkspace;
		}
		
		public AbstractPlaceWrapper getWrapper() {
			return fWrapper;
		}

		@Override
		public Object getModelInstance() {
			return fWorkspace;
		}
		
		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public Object getAdapter(Class adapter) {
			if(adapter == AbstractPlaceWrapper.class) return fWrapper;
			if(adapter == IWorkspace.class) return fWorkspace;
			if(adapter == IItemHandle.class) return fWorkspace.getItemHandle();
			if(adapter == RepositoryFilesViewInput.class) return new RepositoryFilesViewInput(WorkspaceId.create(getRepository(), fWorkspace));
			return null;
		}
		
		@Override
		public UUID getUUID() {
			// Item id of the workspace.
			return fWorkspace.getItemId();
		}
	}
	
	public class SearchTargetStreamEntry extends AbstractSearchTargetWorkspaceEntry {
		
		/**
		 * The base constructor runs first, so a null workspace is rejected there before isStream
		 * is called. A non-stream workspace then throws IllegalArgumentException.
		 */
		public SearchTargetStreamEntry(ITeamRepository repo, IWorkspace stream, boolean isActiveSearchTarget) {
			super(repo, stream, isActiveSearchTarget);
			if(!stream.isStream()) throw new IllegalArgumentException();
		}
		
		public IWorkspace getStream() {
			return getWorkspace();
		}
		
		/**
		 * Returns null when the wrapper from newWrapper is not a TeamPlaceWrapper.
		 */
		public TeamPlaceWrapper getStreamWrapper() {
			if(super.getWrapper() instanceof TeamPlaceWrapper) {
				return (TeamPlaceWrapper) super.getWrapper();
			} else {
				// super not an instanceof TeamPlaceWrapper (should never happen)
				return null;
			}
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public Object getAdapter(Class adapter) {
			// Serves TeamPlaceWrapper when available and falls back to the workspace adapters for
			// everything else.
			if(adapter == TeamPlaceWrapper.class && getStreamWrapper() != null) return getStreamWrapper();
			return super.getAdapter(adapter);
		}

		@Override
		public boolean isEquivalentTo(Object other) {
			// Only another stream entry can match. It is then compared by its repository and item
			// handle.
			boolean equivalent = true;
			if(!(other instanceof SearchTargetStreamEntry)) {
				equivalent = false;
			}
			else {
				SearchTargetStreamEntry otherStream = (SearchTargetStreamEntry) other;
				equivalent = isEquivalentTo(otherStream.getRepository(), otherStream.getStream().getItemHandle());
			}
			return equivalent;
		}

		@Override
		public boolean isEquivalentTo(ITeamRepository otherRepo, IItemHandle otherHandle) {
			// Both tests must pass: the repositories are equal and the handle has the same item id
			// as this stream.
			boolean equivalent = true;
			if(!otherRepo.equals(getRepository())) {
				equivalent = false;
			}
			if(!otherHandle.sameItemId(getStream().getItemHandle())) {
				equivalent = false;
			}
			return equivalent;
		}
	}
	
	public class SearchTargetRepositoryWorkspaceEntry extends AbstractSearchTargetWorkspaceEntry {
		
		/**
		 * A workspace that is a stream throws IllegalArgumentException, so streams and repository
		 * workspaces never share an entry type.
		 */
		public SearchTargetRepositoryWorkspaceEntry(ITeamRepository repo, IWorkspace workspace, boolean isActiveSearchTarget) {
			super(repo, workspace, isActiveSearchTarget);
			if(workspace.isStream()) throw new IllegalArgumentException();
		}

		public IWorkspace getRepositoryWorkspace() {
			return getWorkspace();
		}
		
		/**
		 * Returns null when the wrapper from newWrapper is not a ContributorPlaceWrapper.
		 */
		public ContributorPlaceWrapper getRepositoryWorkspaceWrapper() {
			if(super.getWrapper() instanceof ContributorPlaceWrapper) {
				return (ContributorPlaceWrapper) super.getWrapper();
			} else {
				// super not an instanceof ContributorPlaceWrapper (should never happen)
				return null;
			}
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public Object getAdapter(Class adapter) {
			// Serves ContributorPlaceWrapper when available and otherwise uses the shared
			// workspace adapters.
			if(adapter == ContributorPlaceWrapper.class && getRepositoryWorkspaceWrapper() != null) return getRepositoryWorkspaceWrapper();
			return super.getAdapter(adapter);
		}

		@Override
		public boolean isEquivalentTo(Object other) {
			// Only another repository workspace entry can match, by repository and item id.
			boolean equivalent = true;
			if(!(other instanceof SearchTargetRepositoryWorkspaceEntry)) {
				equivalent = false;
			}
			else {
				SearchTargetRepositoryWorkspaceEntry otherWorkspace = (SearchTargetRepositoryWorkspaceEntry) other;
				equivalent = isEquivalentTo(otherWorkspace.getRepository(), otherWorkspace.getRepositoryWorkspace().getItemHandle());
			}
			return equivalent;
		}

		@Override
		public boolean isEquivalentTo(ITeamRepository otherRepo, IItemHandle otherHandle) {
			// Equivalent only when the repositories are equal and the handle refers to the same
			// workspace item id.
			boolean equivalent = true;
			if(!otherRepo.equals(getRepository())) {
				equivalent = false;
			}
			if(!otherHandle.sameItemId(getWorkspace().getItemHandle())) {
				equivalent = false;
			}
			return equivalent;
		}
	}
	
	public class SearchTargetSnapshotEntry extends SearchTargetEntry {
		private IBaselineSet fSnapshot;
		private RawSnapshotWrapper fWrapper;
		
		/**
		 * Snapshot entries are always created active. A null snapshot throws
		 * IllegalArgumentException.
		 */
		public SearchTargetSnapshotEntry(ITeamRepository repo, IBaselineSet snapshot) {
			super(repo, true);
			if(snapshot == null) throw new IllegalArgumentException();
			fSnapshot = snapshot;
			fWrapper = new RawSnapshotWrapper(fSnapshot);
		}

		public IBaselineSet getSnapshot() {
			return fSnapshot;
		}
		
		public RawSnapshotWrapper getWrapper() {
			return fWrapper;
		}

		@Override
		public Object getModelInstance() {
			return fSnapshot;
		}
		
		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public Object getAdapter(Class adapter) {
			if(adapter == RawSnapshotWrapper.class) return fWrapper;
			if(adapter == IBaselineSet.class) return fSnapshot;
			if(adapter == IItemHandle.class) return fSnapshot.getItemHandle();
			if(adapter == RepositoryFilesViewInput.class) return new RepositoryFilesViewInput(BaselineSetId.create(getRepository(), fSnapshot));
			return null;
		}
		
		@Override
		public UUID getUUID() {
			return fSnapshot.getItemId();
		}

		@Override
		public boolean isEquivalentTo(Object other) {
			// Only another snapshot entry can match, by repository and snapshot item id.
			boolean equivalent = true;
			if(!(other instanceof SearchTargetSnapshotEntry)) {
				equivalent = false;
			}
			else {
				SearchTargetSnapshotEntry otherSnapshot = (SearchTargetSnapshotEntry) other;
				equivalent = isEquivalentTo(otherSnapshot.getRepository(), otherSnapshot.getSnapshot().getItemHandle());
			}
			return equivalent;
		}

		@Override
		public boolean isEquivalentTo(ITeamRepository otherRepo, IItemHandle otherHandle) {
			// Equivalent when the repositories are equal and the handle has the same item id as
			// the snapshot.
			boolean equivalent = true;
			if(!otherRepo.equals(getRepository())) {
				equivalent = false;
			}
			if(!otherHandle.sameItemId(fSnapshot.getItemHandle())) {
				equivalent = false;
			}
			return equivalent;
		}
	}
	
	public class SearchTargetBaselineEntry extends SearchTargetEntry {
		private IBaseline fBaseline;
		private BaselineWrapper fWrapper;
		
		/**
		 * Baseline entries are always active, and both the baseline and its component are
		 * required. The component is kept only inside the wrapper, which createOwners reads to
		 * find the component entry.
		 */
		public SearchTargetBaselineEntry(ITeamRepository repo, IBaseline baseline, IComponent component) {
			super(repo, true);
			if(baseline == null || component == null) throw new IllegalArgumentException();
			fBaseline = baseline;
			fWrapper = new BaselineWrapper(repo, baseline, component);
		}
		
		public IBaseline getBaseline() {
			return fBaseline;
		}
		
		public BaselineWrapper getWrapper() {
			return fWrapper;
		}

		@Override
		public Object getModelInstance() {
			return fBaseline;
		}
		
		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public Object getAdapter(Class adapter) {
			if(adapter == BaselineWrapper.class) return fWrapper;
			if(adapter == IBaseline.class) return fBaseline;
			if(adapter == IItemHandle.class) return fBaseline.getItemHandle();
			if(adapter == RepositoryFilesViewInput.class) return new RepositoryFilesViewInput(BaselineId.create(getRepository(), fBaseline));
			return null;
		}
		
		@Override
		public UUID getUUID() {
			return fBaseline.getItemId();
		}
		
		@Override
		public boolean isEquivalentTo(Object other) {
			// Only another baseline entry can match, by repository and baseline item id.
			boolean equivalent = true;
			if(!(other instanceof SearchTargetBaselineEntry)) {
				equivalent = false;
			}
			else {
				SearchTargetBaselineEntry otherBaseline = (SearchTargetBaselineEntry) other;
				equivalent = isEquivalentTo(otherBaseline.getRepository(), otherBaseline.getBaseline().getItemHandle());
			}
			return equivalent;
		}
		
		@Override
		public boolean isEquivalentTo(ITeamRepository otherRepo, IItemHandle otherHandle) {
			// Equivalent when the repositories are equal and the handle has the same item id as
			// the baseline.
			boolean equivalent = true;
			if(!otherRepo.equals(getRepository())) {
				equivalent = false;
			}
			if(!otherHandle.sameItemId(fBaseline.getItemHandle())) {
				equivalent = false;
			}
			return equivalent;
		}
	}
	
	public class SearchTargetProjectAreaEntry extends SearchTargetEntry {
		private IProjectArea fProjectArea;

		/**
		 * Project areas are created inactive: they exist only as owners and can be unlinked once
		 * childless.
		 */
		public SearchTargetProjectAreaEntry(ITeamRepository repo, IProjectArea projectArea) {
			super(repo, false);
			if(projectArea == null) throw new IllegalArgumentException();
			fProjectArea = projectArea;
		}
		
		public IProjectArea getProjectArea() {
			return fProjectArea;
		}

		@Override
		public Object getModelInstance() {
			return fProjectArea;
		}
		
		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public Object getAdapter(Class adapter) {
			if(adapter == IProjectArea.class) return fProjectArea;
			if(adapter == IProcessArea.class) return fProjectArea;
			if(adapter == IItemHandle.class) return fProjectArea;
			return super.getAdapter(adapter);
		}
		
		@Override
		public UUID getUUID() {
			return fProjectArea.getItemId();
		}

		@Override
		public boolean isEquivalentTo(Object other) {
			// Only another project area entry can match, by repository and item id.
			boolean equivalent = true;
			if(!(other instanceof SearchTargetProjectAreaEntry)) {
				equivalent = false;
			}
			else {
				SearchTargetProjectAreaEntry otherProjectArea = (SearchTargetProjectAreaEntry) other;
				equivalent = isEquivalentTo(otherProjectArea.getRepository(), otherProjectArea.getProjectArea().getItemHandle());
			}
			return equivalent;
		}
		
		@Override
		public boolean isEquivalentTo(ITeamRepository otherRepo, IItemHandle otherHandle) {
			// Equivalent when the repositories are equal and the handle has the project area's
			// item id.
			boolean equivalent = true;
			if(!otherRepo.equals(getRepository())) {
				equivalent = false;
			}
			if(!otherHandle.sameItemId(fProjectArea.getItemHandle())) {
				equivalent = false;
			}
			return equivalent;
		}
	}
	
	public class SearchTargetTeamAreaEntry extends SearchTargetEntry {
		private ITeamArea fTeamArea;

		/**
		 * Team areas are inactive owner nodes. They may have sub team areas and streams as
		 * children.
		 */
		public SearchTargetTeamAreaEntry(ITeamRepository repo, ITeamArea teamArea) {
			super(repo, false);
			if(teamArea == null) throw new IllegalArgumentException();
			fTeamArea = teamArea;
		}
		
		public ITeamArea getTeamArea() {
			return fTeamArea;
		}

		@Override
		public Object getModelInstance() {
			return fTeamArea;
		}
		
		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public Object getAdapter(Class adapter) {
			if(adapter == ITeamArea.class) return fTeamArea;
			if(adapter == IProcessArea.class) return fTeamArea;
			if(adapter == IItemHandle.class) return fTeamArea;
			return super.getAdapter(adapter);
		}
		
		@Override
		public UUID getUUID() {
			return fTeamArea.getItemId();
		}

		@Override
		public boolean isEquivalentTo(Object other) {
			// Only another team area entry can match, by repository and item id.
			boolean equivalent = true;
			if(!(other instanceof SearchTargetTeamAreaEntry)) {
				equivalent = false;
			}
			else {
				SearchTargetTeamAreaEntry otherTeamArea = (SearchTargetTeamAreaEntry) other;
				equivalent = isEquivalentTo(otherTeamArea.getRepository(), otherTeamArea.getTeamArea().getItemHandle());
			}
			return equivalent;
		}
		
		@Override
		public boolean isEquivalentTo(ITeamRepository otherRepo, IItemHandle otherHandle) {
			// Equivalent when the repositories are equal and the handle has the team area's item
			// id.
			boolean equivalent = true;
			if(!otherRepo.equals(getRepository())) {
				equivalent = false;
			}
			if(!otherHandle.sameItemId(fTeamArea.getItemHandle())) {
				equivalent = false;
			}
			return equivalent;
		}
	}
	
	public class SearchTargetContributorEntry extends SearchTargetEntry {
		private IContributor fContributor;

		/**
		 * Contributors are inactive root owners whose children are repository workspaces.
		 */
		public SearchTargetContributorEntry(ITeamRepository repo, IContributor contributor) {
			super(repo, false);
			if(contributor == null) throw new IllegalArgumentException();
			fContributor = contributor;
		}
		
		public IContributor getContributor() {
			return fContributor;
		}

		@Override
		public Object getModelInstance() {
			return fContributor;
		}
		
		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public Object getAdapter(Class adapter) {
			if(adapter == IContributor.class) return fContributor;
			if(adapter == IItemHandle.class) return fContributor;
			return super.getAdapter(adapter);
		}
		
		@Override
		public UUID getUUID() {
			return fContributor.getItemId();
		}

		@Override
		public boolean isEquivalentTo(Object other) {
			// Only another contributor entry can match, by repository and item id.
			boolean equivalent = true;
			if(!(other instanceof SearchTargetContributorEntry)) {
				equivalent = false;
			}
			else {
				SearchTargetContributorEntry otherContributor = (SearchTargetContributorEntry) other;
				equivalent = isEquivalentTo(otherContributor.getRepository(), otherContributor.getContributor().getItemHandle());
			}
			return equivalent;
		}
		
		@Override
		public boolean isEquivalentTo(ITeamRepository otherRepo, IItemHandle otherHandle) {
			// Equivalent when the repositories are equal and the handle has the contributor's item
			// id.
			boolean equivalent = true;
			if(!otherRepo.equals(getRepository())) {
				equivalent = false;
			}
			if(!otherHandle.sameItemId(fContributor.getItemHandle())) {
				equivalent = false;
			}
			return equivalent;
		}
	}
	
	public class SearchTargetComponentEntry extends SearchTargetEntry {
		private IComponent fComponent;
		private ComponentWrapper fWrapper;

		/**
		 * Components are inactive root owners whose children are baselines. A wrapper is built
		 * once from the repository and component.
		 */
		public SearchTargetComponentEntry(ITeamRepository repo, IComponent component) {
			super(repo, false);
			if(component == null) throw new IllegalArgumentException();
			fComponent = component;
			fWrapper = new ComponentWrapper(repo, component);
		}
		
		public IComponent getComponent() {
			return fComponent;
		}
		
		public ComponentWrapper getWrapper() {
			return fWrapper;
		}

		@Override
		public Object getModelInstance() {
			return fComponent;
		}
		
		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public Object getAdapter(Class adapter) {
			if(adapter == ComponentWrapper.class) return fWrapper;
			if(adapter == IComponent.class) return fComponent;
			if(adapter == IItemHandle.class) return fComponent;
			return super.getAdapter(adapter);
		}
		
		@Override
		public UUID getUUID() {
			return fComponent.getItemId();
		}

		@Override
		public boolean isEquivalentTo(Object other) {
			// Only another component entry can match, by repository and item id.
			boolean equivalent = true;
			if(!(other instanceof SearchTargetComponentEntry)) {
				equivalent = false;
			}
			else {
				SearchTargetComponentEntry otherContributor = (SearchTargetComponentEntry) other;
				equivalent = isEquivalentTo(otherContributor.getRepository(), otherContributor.getComponent().getItemHandle());
			}
			return equivalent;
		}
		
		@Override
		public boolean isEquivalentTo(ITeamRepository otherRepo, IItemHandle otherHandle) {
			// Equivalent when the repositories are equal and the handle has the component's item
			// id.
			boolean equivalent = true;
			if(!otherRepo.equals(getRepository())) {
				equivalent = false;
			}
			if(!otherHandle.sameItemId(fComponent.getItemHandle())) {
				equivalent = false;
			}
			return equivalent;
		}
	}

	/**
	 * Holds one target's search outcome. Three maps, keyed by repository and then change-set UUID,
	 * hold the change sets included, included through an equivalent, and not included. A fourth
	 * map links each change set to its equivalent handle. A state constant is derived from the
	 * sizes of the three maps.
	 */
	public class SearchTargetResultEntry {
		/**
		 * The state is NEW until setResults runs, and again after clearResults. The other four
		 * values come from updateResultState.
		 */
		public static final int RESULT_STATE_NEW = 0;
		public static final int RESULT_STATE_EMPTY = 1;
		public static final int RESULT_STATE_NONE_INCLUDED = 2;
		public static final int RESULT_STATE_SOME_INCLUDED = 3;
		public static final int RESULT_STATE_ALL_INCLUDED = 4;
		private SearchTargetEntry fSearchTarget;
		private int fResultState;
		private Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> fChangeSetsIncluded;
		private Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> fChangeSetsNotIncluded;
		private Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> fChangeSetsWithEquivalenceIncluded;
		private Map<ITeamRepository, Map<UUID, IChangeSetHandle>> fChangeSetToEquivalenceMap;
		
		public SearchTargetResultEntry(SearchTargetEntry searchTarget) {
			fChangeSetsIncluded = new HashMap<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>>();
			fChangeSetsNotIncluded = new HashMap<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>>();
			fChangeSetsWithEquivalenceIncluded = new HashMap<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>>();
			fChangeSetToEquivalenceMap = new HashMap<ITeamRepository, Map<UUID, IChangeSetHandle>>();
			fSearchTarget = searchTarget;
			fResultState = RESULT_STATE_NEW;
		}
		
		public SearchTargetEntry getSearchTarget() {
			return fSearchTarget;
		}

		public Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> getChangeSetsIncluded() {
			return fChangeSetsIncluded;
		}
		
		/**
		 * Sums the inner map sizes across all repositories. For example 2 change sets in one
		 * repository and 3 in another give 5.
		 */
		public int getNumChangeSetsIncluded() {
			int num = 0;
			for(Entry<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> repoEntry : getChangeSetsIncluded().entrySet()) {
				num += repoEntry.getValue().size();
			}
			return num;
		}

		public Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> getChangeSetsWithEquivalenceIncluded() {
			return fChangeSetsWithEquivalenceIncluded;
		}
		
		public Map<ITeamRepository, Map<UUID, IChangeSetHandle>> getChangeSetToEquivalenceMap() {
			return fChangeSetToEquivalenceMap;
		}
		
		public int getNumChangeSetsWithEquivalenceIncluded() {
			int num = 0;
			for(Entry<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> repoEntry : getChangeSetsWithEquivalenceIncluded().entrySet()) {
				num += repoEntry.getValue().size();
			}
			return num;
		}

		public Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> getChangeSetsNotIncluded() {
			return fChangeSetsNotIncluded;
		}
		
		public int getNumChangeSetsNotIncluded() {
			int num = 0;
			for(Entry<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> repoEntry : getChangeSetsNotIncluded().entrySet()) {
				num += repoEntry.getValue().size();
			}
			return num;
		}

		/**
		 * A null argument keeps the current map for that category, so callers can update some
		 * categories only. The state is recomputed after all replacements.
		 */
		public void setResults(Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> changeSetsIncluded, Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> changeSetsWithEquivalenceIncluded, Map<ITeamRepository, Map<UUID, IChangeSetHandle>> changeSetToEquivalenceMap, Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> changeSetsNotIncluded) {
			if(changeSetsIncluded != null) {
				fChangeSetsIncluded = changeSetsIncluded;
			}
			if(changeSetsWithEquivalenceIncluded != null) {
				fChangeSetsWithEquivalenceIncluded = changeSetsWithEquivalenceIncluded;
			}
			if(changeSetToEquivalenceMap != null) {
				fChangeSetToEquivalenceMap = changeSetToEquivalenceMap;
			}
			if(changeSetsNotIncluded != null) {
				fChangeSetsNotIncluded = changeSetsNotIncluded;
			}
			updateResultState();
		}
		
		/**
		 * Example with included, equivalent and not-included counts: 0,0,0 gives EMPTY and 0,0,4
		 * gives NONE_INCLUDED. 2,1,0 gives 3 against 3, so ALL_INCLUDED, and 0,3,0 is also
		 * ALL_INCLUDED. 2,0,1 gives 2 against 3, so SOME_INCLUDED.
		 */
		private void updateResultState() {
			if(getNumChangeSetsIncluded() == 0
			&& getNumChangeSetsWithEquivalenceIncluded() == 0
			&& getNumChangeSetsNotIncluded() == 0) {
				fResultState = RESULT_STATE_EMPTY;
			} else if(getNumChangeSetsIncluded() == 0
					&& getNumChangeSetsWithEquivalenceIncluded() == 0
					&& getNumChangeSetsNotIncluded() > 0) {
				fResultState = RESULT_STATE_NONE_INCLUDED;
			} else if(getNumChangeSetsIncluded() + getNumChangeSetsWithEquivalenceIncluded() == getNumChangeSetsIncluded() + getNumChangeSetsWithEquivalenceIncluded() + getNumChangeSetsNotIncluded()) {
				fResultState = RESULT_STATE_ALL_INCLUDED;
			} else {
				fResultState = RESULT_STATE_SOME_INCLUDED;
			}
		}
		
		public int getResultState() {
			return fResultState;
		}
		
		/**
		 * Replaces the three result maps with empty ones and resets the state to NEW. The
		 * equivalence map is left as it was.
		 */
		public void clearResults() {
			fChangeSetsIncluded = new HashMap<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>>();
			fChangeSetsWithEquivalenceIncluded = new HashMap<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>>();
			fChangeSetsNotIncluded = new HashMap<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>>();
			fResultState = RESULT_STATE_NEW;
		}
	}
}
