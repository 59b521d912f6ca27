/*
 * Builds and maintains an in-memory index of every version of one element, from all change sets in
 * the repository that touch its versionable. create() pages through those change sets and files
 * each after state under the change sets that produced it. It also records deletions under their
 * before state and picks one root version per universal selector stored in the version's user
 * properties. Later calls go through that index: update() and remove() keep it in step with import
 * work, and getPathToRoot() walks before and merge states to order the change sets leading to a
 * version, reusing cached paths. The ChangeSetInfo, PathCache and ChangeSetPathGenerator types
 * share the same repository and state-id keyed handles; Gson turns the whole object into pretty
 * JSON for toString().
 */
package com.ibm.team.connector.scm.importer.basecc;

import com.google.gson.GsonBuilder;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.client.JzRepoVersion;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.common.collection.SoftValueMap;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.wvcm.Feedback;
import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.Assert;

public class VersionInfoManager {

	// fields will be serialized by GSon
	
	final String elementUSel;

	// JSON serialized by "changeSetsByAfterStateVersionHandle"
	public static class ChangeSetInfo {

		/**
		 * After-state handle to the change sets that produced it; a key is dropped as soon as its
		 * set becomes empty, so keySet() only yields states that still have at least one change
		 * set.
		 */
		final Map<IVersionableHandle, Set<IChangeSetHandle>> changeSetsByAfterStateVersionHandle = ItemUtil.<Set<IChangeSetHandle>> createStateIdKeyMap();
		
		int size() {
			return changeSetsByAfterStateVersionHandle.size();
		}
		
		/**
		 * The per-state set is created lazily and ordered by item id, so adding the same change
		 * set twice keeps one entry.
		 */
		void add(IVersionableHandle h, IChangeSet cs) {
			if (!changeSetsByAfterStateVersionHandle.containsKey(h)) {
				changeSetsByAfterStateVersionHandle.put(h, new TreeSet<IChangeSetHandle>(ItemUtil.itemIdComparator));				
			}
			changeSetsByAfterStateVersionHandle.get(h).add((IChangeSetHandle) cs.getStateHandle());
		}
		
		void remove(IVersionableHandle h, IChangeSetHandle csHandle) {
			Set<IChangeSetHandle> csets = changeSetsByAfterStateVersionHandle.get(h);
			if (csets != null) { 
				csets.remove(csHandle);
				if (csets.isEmpty()) {
					changeSetsByAfterStateVersionHandle.remove(h);
				}
			}
		}

		public Collection<? extends IVersionableHandle> keySet() {
			return changeSetsByAfterStateVersionHandle.keySet();
		}
		
		/**
		 * Precondition: stateHandle must have at least one change set, else the assertion fails.
		 * Fetches all of them and returns the first whose relevant change is an ADD; if none is an
		 * ADD the second assertion fails instead of returning null.
		 */
		public IChangeSet getCreationChangeSet(IVersionableHandle stateHandle, ITeamRepository repo,
				Feedback f) 
				throws WvcmException {
			IChangeSet result = null;
			Set<IChangeSetHandle> sets = changeSetsByAfterStateVersionHandle.get(stateHandle);
			Assert.isTrue(sets != null && !sets.isEmpty(), NLS.bind("There are no change sets for item: {0}", stateHandle.getItemId().getUuidValue(), new Object[] {}));
				
			List<IChangeSet> fetchedCSets = null;
			try {			
				fetchedCSets = repo.itemManager().fetchCompleteItems(new ArrayList<IChangeSetHandle>(sets), 0,
						JzProvider.getMonitor(f, 20));
			} catch (TeamRepositoryException tre) {
				throw JzProvider.wrapException(tre);
			}
			
			for (IChangeSet cs : fetchedCSets) {
				IChange change = ImporterUtils.getRelevantChange(cs, stateHandle);
				if (change.kind() == IChange.ADD) {
					result = cs;
					break;
				}
			}
			Assert.isNotNull(result, NLS.bind("Could not find the ADD change set for item: {0}", stateHandle.getItemId().getUuidValue(), new Object[] {}));
			return result;
		}
		
		/**
		 * Each change set that produced stateHandle adds its merge states to mergePreds, which
		 * therefore must not be null, and is added to sets when sets is given. The result is the
		 * before state of the last such change set whose before state is non-null and differs from
		 * stateHandle, or null if none qualifies. Example: change sets A (s1 to s3) and B (s3 to
		 * s3) give s1.
		 */
		public IVersionableHandle get(IVersionableHandle stateHandle, Set<IChangeSet> sets, Set<IVersionableHandle> mergePreds,
				ITeamRepository repo, Feedback f) throws WvcmException {
			IVersionableHandle result = null;
			Collection<IChangeSet> fetchedCSets = lookupChangeSetsBy(stateHandle, repo, f);
			Assert.isNotNull(fetchedCSets, NLS.bind(Messages.VersionInfoManager_ERROR_FOUND_NO_CSET, stateHandle.getItemId().getUuidValue(),
					new Object[] { stateHandle.getStateId().getUuidValue() }));
			if (fetchedCSets != null) {
				for (IChangeSet cs : fetchedCSets) {
					if (sets != null) {
						sets.add(cs);
					}
					IChange change = ImporterUtils.getRelevantChange(cs, stateHandle);
					mergePreds.addAll(change.mergeStates());
					IVersionableHandle beforeState = change.beforeState();
					if (beforeState == null || stateHandle.sameStateId(beforeState)) {
						continue;
					}
					result = beforeState;
				}
			}
			return result;
		}		

		/**
		 * Returns null, not an empty collection, when no change set is recorded for stateHandle.
		 */
		public Collection<IChangeSet> lookupChangeSetsBy(IVersionableHandle stateHandle,
				ITeamRepository repo, Feedback f) throws WvcmException {
			List<IChangeSet> fetchedCSets = null;
			Set<IChangeSetHandle> lookup = changeSetsByAfterStateVersionHandle.get(stateHandle);
			if (lookup != null) {
				try {
					fetchedCSets = repo.itemManager().fetchCompleteItems(new ArrayList<IChangeSetHandle>(lookup), 0, 
								JzProvider.getMonitor(f, 20));
					} catch (TeamRepositoryException tre) {
						throw JzProvider.wrapException(tre);
					}
			}
			return fetchedCSets;
		}
	}
	
	// JSON serialized by "statefulHandlesByUSel"
	final Map<String, IVersionableHandle> statefulHandlesByUSel = new HashMap<String, IVersionableHandle>();

	/**
	 * Set either by create() from the versions carrying the creation-state property or by the
	 * first update() whose item carries it; remove() never clears it.
	 */
	IVersionableHandle creationState; // JSON serialized (general "Root" for
										// all versions)

	final ChangeSetInfo changeSets = new ChangeSetInfo(); // JSON serialized

	/**
	 * Only change sets whose relevant change has no after state but a before state end up here,
	 * keyed by that before state and stored as item handles.
	 */
	final Map<IVersionableHandle, IChangeSetHandle> deletionChangeSetsByBeforeStateVersionHandle = ItemUtil
			.<IChangeSetHandle> createStateIdKeyMap(); // JSON serialized

	/**
	 * Caches generated root paths by state id; update() and remove() evict the entry of the state
	 * they touch.
	 */
	final PathCache pathCache = new PathCache(); // JSON serialized

	/**
	 * The item handle passed to create(); it drives the change set search and is used to pick the
	 * relevant change of the oldest ADD.
	 */
	final IVersionableHandle statelessVersionableHandle; // JSON serialized
	
	private final ITeamRepository repo;
	
	/**
	 * Chosen once in create() as the ADD change set with the earliest modified() date; update()
	 * does not change it.
	 */
	private IChangeSetHandle oldestAdd = null;

	private VersionInfoManager(ITeamRepository repo, String elementUSel,
			IVersionableHandle statelessVersionableHandle) {
		this.repo = repo;
		this.elementUSel = elementUSel;
		this.statelessVersionableHandle = statelessVersionableHandle;
	}

	// reads all change sets of the element and indexes its versions by universal selector
	public static VersionInfoManager create(String elementUSel, JzProvider jzProvider, IVersionableHandle h, Feedback f)
			throws WvcmException {
		// The steps below depend on each other in order: collect change sets, index after states,
		// fetch the full states, group them by selector, pick a root per group, then derive the
		// creation state before the versions without a selector are dropped.
		f.notifyActive(NLS.bind(Messages.VersionInfoManager_INFO_READING_CHANGE_SETS, elementUSel, new Object[] {}));

		ITeamRepository repo = jzProvider.getRepo();
		VersionInfoManager result = new VersionInfoManager(repo, elementUSel, h);
		IChangeSetSearchCriteria criteria = IChangeSetSearchCriteria.FACTORY.newInstance();
		criteria.setItem(h);
		criteria.setSearchIntermediatesForItem(false);
		try {
			IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(repo);
			List<IChangeSet> changeSetItems = new ArrayList<IChangeSet>();
			int maxQuerySize = jzProvider.getMaxQuerySize();
			List<IChangeSetHandle> query;
			// Pages through the search: a page shorter than maxQuerySize ends the loop, otherwise
			// the next query is limited to change sets modified before the last fetched one.
			// Example: with maxQuerySize 100, pages of 100, 100 and 40 make three queries.
			do {
				query = manager.findChangeSets(criteria, maxQuerySize, JzProvider.getMonitor(f, 10));
				List<IChangeSet> changeSets = repo.itemManager().fetchCompleteItems(query, 0,
						JzProvider.getMonitor(f, 20));
				changeSetItems.addAll(changeSets);
				if (query.size() < maxQuerySize) {
					break;
				}
				IChangeSet oldestItemRetrieved = changeSets.get(changeSets.size() - 1);
				criteria.setModifiedBefore(new Timestamp(oldestItemRetrieved.getLastChangeDate().getTime()));
			} while (true);
			
			List<IVersionableHandle> roots = new ArrayList<IVersionableHandle>();
			// Change sets with no after state are deletions and are only recorded; those with no
			// before state create the versionable and count as roots, with oldest tracking the
			// earliest modified() among them.
			Collections.reverse(changeSetItems);// put it in increasing timestamp
												// order
			IChangeSet oldest = null;
			for (IChangeSet cs : changeSetItems) {
				IChange relevantChange = ImporterUtils.getRelevantChange(cs, h);
				IVersionableHandle afterState = relevantChange.afterState();
				IVersionableHandle beforeState = relevantChange.beforeState();
				if (afterState == null) {
					if (beforeState != null) {
						result.deletionChangeSetsByBeforeStateVersionHandle.put(beforeState,
								(IChangeSetHandle) cs.getItemHandle());
					}
					continue;
				}
				if (beforeState == null) {
					roots.add(afterState);
					if (oldest == null) {
						oldest = cs;
					} else if (oldest.modified().after(cs.modified())) {
						oldest = cs;
					}
				}
				result.changeSets.add(afterState, cs);
			}
			
			result.oldestAdd = oldest != null ? (IChangeSetHandle) oldest.getItemHandle() : null; 
			
			// At least one creating change set is required; without it no root exists and an
			// IllegalStateException is raised.
			if (roots.size() < 1) {
				throw new IllegalStateException(
						NLS.bind(Messages.VersionInfoManager_ERR_COULD_NOT_FIND_CREATION_CS_WITH_VERSIONABEL_ID_AND_SRC_USEL,
								ImporterUtils.getItemIdValue(h), new Object[] { elementUSel }));
			}
			
			List<IVersionableHandle> versionHandles = new ArrayList<IVersionableHandle>(result.changeSets.keySet());
			// TODO - consider querying for properties only with a special
			// version of fetchCompleteStates()
			List<IVersionable> versions = JzRepoVersion.fetchCompleteStates(jzProvider, versionHandles,
					new SrvcFeedback(f.nest(50)));

			Map<String, Set<IVersionableHandle>> statefulHandleSetByUSel = new HashMap<String, Set<IVersionableHandle>>();
			Set<String> uSelsCreationState = new HashSet<String>();
			// Versions are grouped by their universal selector property, with
			// JzProvider.EMPTY_STRING standing in when it is absent. A version with the
			// creation-state property is kept even without a selector and its group is noted as a
			// creation group; a version with neither is skipped.
			for (Iterator<IVersionable> versionsIter = versions.iterator(); versionsIter.hasNext();) {
				IVersionable v = versionsIter.next();
				IVersionableHandle versionHandle = (IVersionableHandle) v.getStateHandle();
				String uSel = (String) v.getUserProperties().get(ImporterUtils.PN_VERSION_UNIVERSAL_SELECTOR.toString());
				if (uSel == null) {
					uSel = JzProvider.EMPTY_STRING;
				}
				if (ImporterUtils.lookupScmUserProperty(v, ImporterUtils.PN_CREATION_STATE) != null) {
					uSelsCreationState.add(uSel);
				} else if (JzProvider.EMPTY_STRING.equals(uSel)) {
					continue; // no creation state or universal selector
				}
				if (statefulHandleSetByUSel.get(uSel) == null) {
					statefulHandleSetByUSel.put(uSel, new TreeSet<IVersionableHandle>(ItemUtil.stateIdComparator));
				}
				statefulHandleSetByUSel.get(uSel).add(versionHandle);
			}

			// determine a root version within each set of versions sharing a
			// universal selector
			for (String uSel : statefulHandleSetByUSel.keySet()) {
				Set<IVersionableHandle> handleSet = statefulHandleSetByUSel.get(uSel);
				result.statefulHandlesByUSel.put(uSel, getRootInVersionablesSubTree(repo, result, handleSet, f.nest()));
			}

			// With several creation groups the root whose version has the earliest modified() date
			// wins. Example: roots r1 and r2 from groups A and JzProvider.EMPTY_STRING, with r2
			// older, give r2.
			if (uSelsCreationState.size() > 1) {
				List<IVersionableHandle> handles = new ArrayList<IVersionableHandle>();
				for (String usel : uSelsCreationState) {
					handles.add(result.statefulHandlesByUSel.get(usel));
				}
				result.creationState = getOldestModified(jzProvider, handles, f);
			} else if (uSelsCreationState.size() == 1) {
				result.creationState = result.statefulHandlesByUSel.get(uSelsCreationState.iterator().next());
			}

			// Done last so a creation root found among versions without a selector still sets
			// creationState before its entry is removed.
			result.statefulHandlesByUSel.remove(JzProvider.EMPTY_STRING);// drop versions
																			// without a
																			// universal
																			// selector
		} catch (TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}

		return result;
	}

	// returns the state handle of the least recently modified versionable
	private static IVersionableHandle getOldestModified(JzProvider jzProvider, List<IVersionableHandle> handles,
			Feedback f) throws WvcmException {
		// Strict before() keeps the first version met on equal dates; an empty list yields null.
		IVersionableHandle result = null;
		Date oldest = null;
		List<IVersionable> versionables = JzRepoVersion.fetchCompleteStates(jzProvider, handles, new SrvcFeedback(f));
		for (IVersionable versionable : versionables) {
			if (oldest == null || versionable.modified().before(oldest)) {
				oldest = versionable.modified();
				result = (IVersionableHandle) versionable.getStateHandle();
			}
		}
		return result;
	}
	
	/**
	 * A set of one is returned as is. Larger sets become a forest whose links use only
	 * predecessors inside the set, so outside versions cannot become roots, and the item of the
	 * first root listed by the forest is returned.
	 */
	private static IVersionableHandle getRootInVersionablesSubTree(ITeamRepository repo, VersionInfoManager vtree,
			Set<IVersionableHandle> handleSet, Feedback f) throws WvcmException {
		if (handleSet.size() > 1) {
			// create a partial forest spanning handleSet
			Forest<IVersionableHandle> forest = new Forest<IVersionableHandle>(handleSet.size(),
					ItemUtil.stateIdComparator);
			for (IVersionableHandle handle : handleSet) {
				Set<IVersionableHandle> predecessors = getPredecessors(repo, vtree.changeSets, handle, f.nest());

				List<IVersionableHandle> filteredPredList = new ArrayList<IVersionableHandle>();
				for (IVersionableHandle predHandle : predecessors) {
					if (handleSet.contains(predHandle)) {
						filteredPredList.add(predHandle);
					}
				}
				forest.addLinkage(filteredPredList, handle, handle.getStateId().toString());
			}
			return forest.roots().get(0).item;
		} else {
			return handleSet.iterator().next();
		}
	}
	
	/**
	 * Passes null for the change set collector and the result set as mergePreds, so merge states
	 * land in the result directly; the before state is added last, with duplicates removed by
	 * state id.
	 */
	private static Set<IVersionableHandle> getPredecessors(ITeamRepository repo, ChangeSetInfo csetInfo, IVersionableHandle handle, Feedback f)
			throws WvcmException {
		Set<IVersionableHandle> result = new TreeSet<IVersionableHandle>(ItemUtil.stateIdComparator);
		IVersionableHandle beforeState = csetInfo.get(handle, null, result, repo, f);
		if (beforeState != null) {
			result.add(beforeState);
		}
		return result;
	}

	/**
	 * The selector must be known to this manager, otherwise getStateHandle's assertion fails.
	 */
	public List<IChangeSet> getPathToRoot(String versionUSel, Feedback f) throws WvcmException {
		IVersionableHandle versionHandle = getStateHandle(versionUSel);

		List<IChangeSet> result = getPathToRoot(versionHandle, f);
		return result;
	}

	public IVersionableHandle getStateHandle(String versionUSel) {
		IVersionableHandle versionHandle = lookupVersionableHandle(versionUSel);
		Assert.isNotNull(versionHandle, NLS.bind(Messages.VersionInfoManager_ERROR_FOUND_NO_VER_BY_USEL,
				versionUSel, new Object[] {elementUSel}));
		return versionHandle;
	}

	/**
	 * Returns null for an unknown selector, unlike getStateHandle.
	 */
	public IVersionableHandle lookupVersionableHandle(String versionUSel) {
		return statefulHandlesByUSel.get(versionUSel);
	}

	// earliest to latest
	public List<IChangeSet> getPathFromRoot(IVersionableHandle versionHandle, Feedback f) throws WvcmException {
		// Reversing in place is harmless because getPathToRoot always returns a fresh list, never
		// the cached one.
		List<IChangeSet> result = getPathToRoot(versionHandle, f);
		Collections.reverse(result);
		return result;
	}

	/**
	 * @return item.getStateHandle()
	 * @throws WvcmException
	 */
	public IVersionableHandle update(String versionUSel, IVersionable item, IChangeSet changeSet) 
			throws WvcmException {
		// A null state handle is refused because it is the key for the selector map, the change
		// set index and the path cache.
		IVersionableHandle stateHandle = (IVersionableHandle) item.getStateHandle();
		if (stateHandle == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.VersionInfoManager_ERROR_FILE_ITEM_STATE_HANDLE_IS_NULL,
					ImporterUtils.getItemIdValue(item), new Object[] { versionUSel }));
		}
		if (versionUSel != null) {
			statefulHandlesByUSel.put(versionUSel, stateHandle);
		}
		// Only the first version seen with the creation-state property becomes the creation state;
		// later ones leave it unchanged.
		if (this.creationState == null) {
			if (ImporterUtils.lookupScmUserProperty(item, ImporterUtils.PN_CREATION_STATE) != null) {
				this.creationState = stateHandle;
			}
		}
		this.changeSets.add(stateHandle, changeSet);
		// The cached path for this state would miss the new change set, so it is evicted and
		// rebuilt on the next request.
		this.pathCache.removeFromRecentPathsToRoot(stateHandle);
		return stateHandle;
	}

	/**
	 * Undoes update(): the selector mapping and the change set link are removed and the cached
	 * path for the previous state is evicted; a null selector only skips the map removal.
	 */
	public void remove(String versionUSel, IVersionableHandle prevStateHandle, IChangeSetHandle csetHandle) 
		throws WvcmException {
		if (versionUSel != null) {
			statefulHandlesByUSel.remove(versionUSel);
		}
		this.changeSets.remove(prevStateHandle, csetHandle);
		this.pathCache.removeFromRecentPathsToRoot(prevStateHandle);
	}

	@Override
	public String toString() {
		// Each call builds a new Gson instance and serialises the current field values of this
		// manager into pretty-printed JSON.
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}
	
	/**
	 * Pairs a version state with the change set that produced it or, for deletions, removed it.
	 */
	public static class VersionAndChangeSet {
		public final IVersionableHandle versionableHandle;
		public final IChangeSetHandle csHandle;
		public VersionAndChangeSet(IVersionableHandle versionableHandle, IChangeSetHandle csHandle) {
			this.versionableHandle = versionableHandle;
			this.csHandle = csHandle;
		}
	}

	/**
	 * Returns null while no creation state is known; otherwise the change set is the one holding
	 * the ADD for that state, asserted to exist.
	 */
	public VersionAndChangeSet lookupCreationState(Feedback f) throws WvcmException {
		
		VersionAndChangeSet result = null;

		if (creationState != null) {
			IChangeSet cs = changeSets.getCreationChangeSet(creationState, this.repo, f);
			result = new VersionAndChangeSet(creationState,  (IChangeSetHandle) cs.getItemHandle());
		}
		
		return result;
	}

	/**
	 * h must match one of the recorded deletion change sets, else null is returned; the result
	 * carries the before state of the change on vh inside that change set.
	 */
	public VersionAndChangeSet lookupDeletionInfo(IChangeSetHandle h, IVersionableHandle vh, Feedback f) throws WvcmException {
		VersionAndChangeSet result = null;
		IChangeSetHandle csh = (IChangeSetHandle) ItemUtil.findItem(h, deletionChangeSetsByBeforeStateVersionHandle
				.values());
		if (csh != null) {
			try {
				IChangeSet cs = (IChangeSet) repo.itemManager().fetchCompleteItem(csh, 0,
						JzProvider.getMonitor(f.nest(), 100));
				IChange deletion = ImporterUtils.getRelevantChange(cs, vh);
				IVersionableHandle beforeHandle = deletion.beforeState();
				result = new VersionAndChangeSet(beforeHandle, csh);
			} catch (TeamRepositoryException tre) {
				throw JzProvider.wrapException(tre);
			}
		}
		return result;
	}

	/**
	 * Soft-value cache of generated paths keyed by state id; a lookup can miss at any time, and
	 * getPathToRoot then regenerates the path.
	 */
	public static class PathCache {
		private final Map<UUID, List<IChangeSet>> cachedPathsToRoots = new SoftValueMap<UUID, List<IChangeSet>>(); // JSON
																													// serialized

		private List<IChangeSet> lookupRecentPathToRoot(IVersionableHandle handle) {
			@SuppressWarnings("hiding")
			List<IChangeSet> result = null;
			// Callers get a read-only view, so they cannot alter the cached list through it.
			result = cachedPathsToRoots.get(handle.getStateId());
			if (result != null) {
				result = Collections.unmodifiableList(result);
			}
			return result;
		}

		private void addRecentPathToRoot(IVersionableHandle handle, List<IChangeSet> path) {
			// A copy is stored so later changes to the caller's list, such as reversing it, do not
			// reach the cache.
			cachedPathsToRoots.put(handle.getStateId(), new ArrayList<IChangeSet>(path));
		}

		private void removeFromRecentPathsToRoot(IVersionableHandle handle) {
			cachedPathsToRoots.remove(handle.getStateId());
		}
	}

	public List<IChangeSet> getPathToRoot(IVersionableHandle originalState, Feedback f) 
		throws WvcmException {
		
		// A cache hit is copied into a modifiable list; a miss runs discovery and ordering and
		// stores the new path.
		List<IChangeSet> results = this.pathCache.lookupRecentPathToRoot(originalState);
		if (results != null) {
			results = new ArrayList<IChangeSet>(results);
		} else {
			ChangeSetPathGenerator gen = new ChangeSetPathGenerator(originalState);
			gen.initializeMap(this.repo, this.changeSets, this.pathCache, f);
			results = gen.generatePath();

			this.pathCache.addRecentPathToRoot(originalState, results);
		}
		return results;
	}

	/**
	 * Used once per path: initializeMap() collects the change sets behind a state, then
	 * generatePath() orders them so each follows the states it depends on.
	 */
	public static class ChangeSetPathGenerator {

		/**
		 * After-state id to the change sets producing it; the linked map keeps discovery order,
		 * starting with originalState and moving back toward the root.
		 */
		Map<UUID, Set<IChangeSet>> pathAsMap = new LinkedHashMap<UUID, Set<IChangeSet>>();
		final IVersionableHandle originalState;

		public ChangeSetPathGenerator(IVersionableHandle originalState) {
			this.originalState = originalState;
		}

		/**
		 * collects the change sets reachable from originalState through
		 * before and merge states into pathAsMap
		 * 
		 * @throws WvcmException
		 */
		public void initializeMap(ITeamRepository repo, ChangeSetInfo changeSets, PathCache pathCache, Feedback f) 
			throws WvcmException {
			// initialize map
			List<IVersionableHandle> cursors = new ArrayList<IVersionableHandle>();
			// Breadth-first walk back from originalState; each round's predecessor states become
			// the next round's cursors, deduplicated by state id, and the walk stops when a round
			// yields none.
			cursors.add(originalState);
			while (!cursors.isEmpty()) {
				List<IVersionableHandle> nextCursors = new ArrayList<IVersionableHandle>();
				for (IVersionableHandle stateHandle : cursors) {
					Set<IChangeSet> sets = ImporterUtils.createChangeSetStateIdSet();
					Set<IVersionableHandle> mergePreds = ImporterUtils.createStateIdVersionableHandleSet();					
					
					IVersionableHandle beforeState = changeSets.get(stateHandle, sets, mergePreds, repo, f.nest());
					int addedCount = addNewItemsToMap(sets);
					// Following the before state only when new change sets were added stops the
					// walk from revisiting a state already expanded.
					if (addedCount > 0 && beforeState != null) {
						// only add beforeState if this is the first time this
						// state is encountered
						mergePreds.add(beforeState);
					}
					
					for (IVersionableHandle mergePred : mergePreds) {
						// A merge predecessor with a cached path contributes those change sets at
						// once instead of being walked again.
						List<IChangeSet> mergePredResults = pathCache.lookupRecentPathToRoot(mergePred);
						if (mergePredResults != null) {
							addNewItemsToMap(mergePredResults);
						} else {
							if (!ItemUtil.itemInCollection(ItemUtil.stateIdComparator, mergePred, nextCursors)) {
								nextCursors.add(mergePred);
							}
						}
					}
				}
				cursors = nextCursors;
			}
		}

		/**
		 * Each pass moves every change set whose dependencies are met; a pass that moves nothing
		 * throws, so the loop either empties the map or fails rather than spinning.
		 */
		public List<IChangeSet> generatePath() 
			throws WvcmException{
			List<IChangeSet> results = new ArrayList<IChangeSet>();
			Set<IVersionableHandle> availableStates = ImporterUtils.createStateIdVersionableHandleSet();
			while (pathAsMap.size() > 0) {
				int size = results.size();
				List<UUID> keys = new ArrayList<UUID>(pathAsMap.keySet());
				// traverse the hash in reverse order to get to the latest
				// changesets faster before moving to the older ones
				Collections.reverse(keys);
				for (UUID key : keys) {
					// Copied because moveItem removes entries from this set while it is being
					// iterated.
					List<IChangeSet> css = new ArrayList<IChangeSet>(pathAsMap.get(key));
					for (IChangeSet cs : css) {
						if (hasClearDependency(availableStates, cs)) {
							moveItem(results, availableStates, cs);
						}
					}
				}
				if (results.size() == size) {
					// no element moved from the map (i.e pathAsMap) to the
					// result
					// so we have an incoherent pathAsMap
					throw new IllegalStateException("dependency could not be resolved");
				}
			}

			return results;
		}

		/**
		 * Moves the corresponding change set to the result list and the
		 * available state to the current list of available states
		 * 
		 * @param newList
		 * @param states
		 * @param item
		 * @throws WvcmException
		 */
		private void moveItem(List<IChangeSet> newList, Set<IVersionableHandle> states, IChangeSet item) 
			throws WvcmException {
			// Prepending makes the final list run from the last moved change set to the first, so
			// the change sets nearest the root end up last.
			newList.add(0, item);
			IChange change = ImporterUtils.getRelevantChange(item, originalState);
			states.add(change.afterState());
			// only execution path that removes a state from pathAsMap
			UUID state = change.afterState().getStateId();
			Set<IChangeSet> changeSets = pathAsMap.get(state);
			if (changeSets != null) {
				changeSets.remove(item);
				if (changeSets.size() == 0) {
					pathAsMap.remove(state);
				}
			}
		}

		/**
		 * checks that all the dependent states of the corresponding change of
		 * item are available and that none of them other than its after state
		 * still has a key in the map pathAsMap
		 * 
		 * @param states
		 *            the states available so far
		 * @param item
		 * @return true if corresponding change set has NO dependency. false
		 *         otherwise
		 * @throws WvcmException
		 */
		private boolean hasClearDependency(Set<IVersionableHandle> states, IChangeSet item) 
			throws WvcmException {
			// Returns false if any dependent state is not yet available, or if any dependent state
			// other than the after state still has change sets waiting in the map.
			IChange change = ImporterUtils.getRelevantChange(item, originalState);
			Set<IVersionableHandle> dependStates = ImporterUtils.getDependentStates(change);
			if (!states.containsAll(dependStates)) {
				return false;
			}
			dependStates.remove(change.afterState());
			for (IVersionableHandle handle : dependStates) {
				if (pathAsMap.get(handle.getStateId()) != null) {
					return false;
				}
			}
			return true;
		}

		/**
		 * adds if not already present, the items to pathAsMap under key the
		 * corresponding state (changeSet.getChange(originalState).afterState())
		 * 
		 * @param items
		 *            collection of change set
		 * @return the number of added elements (i.e the number of elements that
		 *         were not already in pathAsMap)
		 * @throws WvcmException
		 */
		private int addNewItemsToMap(Collection<IChangeSet> items) 
			throws WvcmException {
			// Entries are keyed by the after state of the change on originalState; the count lets
			// initializeMap tell a state seen before from a new one.
			int result = 0;
			for (IChangeSet item : items) {
				IChange change = ImporterUtils.getRelevantChange(item, originalState);
				UUID state = change.afterState().getStateId();
				Set<IChangeSet> changeSets = pathAsMap.get(state);
				if (changeSets == null) {
					changeSets = new TreeSet<IChangeSet>(ItemUtil.itemIdComparator);
					pathAsMap.put(state, changeSets);
				}
				if (!ItemUtil.itemInCollection(item, changeSets)) {
					changeSets.add(item);
					result++;
				}
			}
			return result;
		}
	}

	/**
	 * Returns null when create() found no ADD change set; otherwise fetches it and returns the
	 * after state of its change on the stateless handle.
	 */
	public VersionAndChangeSet lookupOldestAddState(Feedback f) 
		throws WvcmException {
		VersionAndChangeSet result = null;
		
		if (this.oldestAdd != null) {
			try {
				IChangeSet cs =  (IChangeSet) this.repo.itemManager().fetchCompleteItem(oldestAdd, 0,
						JzProvider.getMonitor(f.nest(), 100));
				IChange relevantChange = ImporterUtils.getRelevantChange(cs, 
						statelessVersionableHandle);			
				result = new VersionAndChangeSet(relevantChange.afterState(), oldestAdd);
			}  catch (TeamRepositoryException tre) {
				throw JzProvider.wrapException(tre);
			}
		}		
		
		return result;
	}

	/**
	 * Returns null when no change set is recorded for the state.
	 */
	public Collection<IChangeSet> lookupChangeSetsBy(IVersionableHandle stateHandle, Feedback f) throws WvcmException {
		return this.changeSets.lookupChangeSetsBy(stateHandle, repo, f);
	}

}
