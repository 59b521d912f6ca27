/*
 * Caches, per repository and change set id, which workspaces, streams, snapshots and baselines
 * were found to contain or lack each selected change set, and turns that cache into per-target
 * counts, icons and column text for the locate change sets editor. computeResults is the entry
 * point. It creates an empty cached result for each new change set and decides which change sets
 * still need a search. It then either fills the target entries straight from the cache or enqueues
 * a repository operation that calls locateChangeSets in bounded chunks. Each chunk's answers pass
 * through updateResultCache and mergeCachedChangeSetSearchResult into the cache, and
 * addCachedResultsToEachEntry then writes counts onto each SearchTargetEntry's result entry, which
 * the image and text methods read. Registered ISearchResultsListener objects hear of partial
 * results between target chunks and of completion at the end.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorChangeSetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetBaselineEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetComponentEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetContributorEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetProjectAreaEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetRepositoryWorkspaceEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetResultEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetSnapshotEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetStreamEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetTeamAreaEntry;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.ImageDataImageDescriptor;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.ILocateChangeSetsSearchCriteria;
import com.ibm.team.scm.common.dto.ILocateChangeSetsSearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

/**
 * The cache-mutating public methods and updateResultCache are synchronized on this instance, so
 * the search operation and other callers take the same lock when they change the cache.
 */
public class LocateChangeSetsResultManager {

	/**
	 * The outer key is the repository the change set was selected from and the inner key is the
	 * change set's item id. A repository's inner map is only stored once it holds an entry, and
	 * addCachedChangeSetSearchResult keeps the first entry for an id.
	 */
	private Map<ITeamRepository, Map<UUID, CachedChangeSetSearchResult>> fCachedChangeSetSearchResults;
	/**
	 * Holds listeners to be told about partial and completed searches; the notify methods skip any
	 * registered object that is not an ISearchResultsListener.
	 */
	private ListenerList fSearchTargetsResultListenerList;
	
	/**
	 * Starts with an empty cache and no listeners.
	 */
	public LocateChangeSetsResultManager() {
    	this(null);
    }
	
	/**
	 * A non-null map is used as is rather than copied, so results already held in it are reused
	 * and later searches add to that same map object.
	 */
	public LocateChangeSetsResultManager(Map<ITeamRepository, Map<UUID, CachedChangeSetSearchResult>> changeSetSearchResults) {
		fSearchTargetsResultListenerList = new ListenerList();
		if (changeSetSearchResults != null)
			fCachedChangeSetSearchResults = changeSetSearchResults;
		else
			fCachedChangeSetSearchResults =  new HashMap<ITeamRepository, Map<UUID, CachedChangeSetSearchResult>>();
    }
	
	/**
	 * Registers a listener for both newResultsCalculated and resultsCalculationComplete events.
	 */
	public void addListener(ISearchResultsListener listener) {
		fSearchTargetsResultListenerList.add(listener);
	}
	
	public void removeListener(ISearchResultsListener listener) {
		fSearchTargetsResultListenerList.remove(listener);
	}
	
	/**
	 * Returns the live cache map, not a copy; once this call returns, changes a caller makes to it
	 * are not guarded by this instance's lock.
	 */
	public synchronized Map<ITeamRepository, Map<UUID, CachedChangeSetSearchResult>> getChangeSetSearchResults(){
		return fCachedChangeSetSearchResults;
	}
	
	/**
	 * An entry whose change set id is already present in that repository's map is dropped and the
	 * existing one is kept, so earlier search results survive when the same change set is selected
	 * again.
	 */
	public synchronized void addCachedChangeSetSearchResult(CachedChangeSetSearchResult changeSetSearchResult) {
		ITeamRepository repo = changeSetSearchResult.getRepository();
		Map<UUID, CachedChangeSetSearchResult> results = fCachedChangeSetSearchResults.get(repo);
		if (results == null) {
			// A newly created inner map only becomes part of the cache when an entry is put into
			// it below.
			results = new HashMap<UUID, CachedChangeSetSearchResult>();
		}		
		if (!results.containsKey(changeSetSearchResult.getChangeSetID())) {
			results.put(changeSetSearchResult.getChangeSetID(), changeSetSearchResult);
			fCachedChangeSetSearchResults.put(repo, results);
		}
	}
	
	/*
	 * Update the cached result based on the ILocateChangeSetsSearchResult returned for the search targets
	 */
	public synchronized void mergeCachedChangeSetSearchResult(CachedChangeSetSearchResult cachedResult, ITeamRepository repo, 
			Set<SearchTargetEntry> searchTargetsSearchedIn, ILocateChangeSetsSearchResult result, List<ILocateChangeSetsSearchResult> linkedChangeSets) {
		// Builds the with/without split for this one search result. The result's own workspace,
		// snapshot and baseline lists give the 'with' maps for repo. Each target of the searched
		// chunk that is absent from those maps goes into a 'without' map keyed by the target's
		// repository. For example, a chunk of workspaces A, B and C with a result listing only B
		// gives with={B} and without={A, C}.
		Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> workspacesWithChangeSet = getWorkspacesMap(repo, result.getWorkspaces());
		Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> workspacesWithoutChangeSet = getWorkspacesWithoutChangeSet(searchTargetsSearchedIn, workspacesWithChangeSet);
		Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> snapshotsWithChangeSet = getSnapshotsMap(repo, result.getSnapshots());
		Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> snapshotsWithoutChangeSet = getSnapshotsWithoutChangeSet(searchTargetsSearchedIn, snapshotsWithChangeSet);
		Map<ITeamRepository, Map<UUID, IBaselineHandle>> baselinesWithChangeSet = getBaselinesMap(repo, result.getBaselines());
		Map<ITeamRepository, Map<UUID, IBaselineHandle>> baselinesWithoutChangeSet = getBaselinesWithoutChangeSet(searchTargetsSearchedIn, baselinesWithChangeSet);
		
		// The 'with' and 'without' maps built above never share an id, so the order of the two
		// merges does not matter. Each merge moves a target out of the opposite map, so a newer
		// search overrides an older classification of the same target.
		mergeWorkspaceResults(cachedResult, workspacesWithChangeSet, true);
		mergeWorkspaceResults(cachedResult, workspacesWithoutChangeSet, false);

		mergeSnapshotResults(cachedResult, snapshotsWithChangeSet, true);
		mergeSnapshotResults(cachedResult, snapshotsWithoutChangeSet, false);

		mergeBaselineResults(cachedResult, baselinesWithChangeSet, true);
		mergeBaselineResults(cachedResult, baselinesWithoutChangeSet, false);
		
		// Replaces rather than appends the linked change sets with those grouped for this result;
		// a null list becomes an empty one.
		cachedResult.setLinkedChangeSets(linkedChangeSets);
	}
	
	/*
	 * Add search results for these ChangeSets in these search targets to the current result cache
	 */
	public void computeResults(final Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> selectedChangeSets, 
			Set<SearchTargetEntry> searchTargetsToSearchIn, boolean refresh, IOperationRunner runner) {
		
		// Must run before getChangeSetsRequiringSearch and the search operation, both of which
		// look up the cached result of each selected change set. Change sets that are already
		// cached keep their earlier results.
		createNewCachedChangeSetSearchResults(selectedChangeSets);
		
		/* Need to create new search criteria for the call to "locateChangeSets()". Limitations are:
		 * - 256 change sets per call
		 * - 512 targets per call, comprised of workspaces, snapshots, and baselines.
		 * So we need to formulate searches that do not reach these limits.
		 */
		
		Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> changeSetsToSearch;
		
		// A refresh searches every selected change set again. Otherwise only change sets whose
		// cached result lacks a with or without record for at least one target are searched.
		if (refresh) {
			changeSetsToSearch = selectedChangeSets;
		} else {
			changeSetsToSearch = getChangeSetsRequiringSearch(selectedChangeSets, searchTargetsToSearchIn);
		}
		
		// When nothing needs searching, the target entries are filled straight from the cache on
		// the calling thread and completion is signalled at once. No operation is enqueued and no
		// newResultsCalculated event is sent.
		if (changeSetsToSearch.size() == 0 || searchTargetsToSearchIn.size() == 0) {
			addCachedResultsToEachEntry(selectedChangeSets, searchTargetsToSearchIn);
			notifyResultsCalculationCompletedListeners();
		}
		else {
			// The search is handed to the runner as a repository operation, so this method can
			// return before it finishes; callers learn the outcome through the listener
			// notifications.
			runner.enqueue(Messages.LocateChangeSetsResultManager_ComputeResultsJobName, new RepositoryOperation() {
				@Override
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
					/*
					 * The result calculation completed listeners must be notified even if
					 * an exception occurs, so keep a try/finally block around all code.
					 */
					try {
						// Flattens the change sets of every repository into one list, so each
						// locateChangeSets call below sends change sets from all selected
						// repositories against the targets of a single repository.
						List<IChangeSetHandle> selectedChangeSetHandles = new ArrayList<IChangeSetHandle>();
						
						for (Map.Entry<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> changeSetList : changeSetsToSearch
								.entrySet()) {
							for (Map.Entry<UUID, LcsEditorChangeSetEntry> changeSet : changeSetList.getValue().entrySet()) {
								selectedChangeSetHandles.add(changeSet.getValue().getChangeSet());
							}
						}
						
						/*
						 * Search each logged-in repository of the search targets separately. The search
						 * is paginated over chunks of search targets and change sets.
						 * See the limitations at the top of the method.
						 */
						Set<ITeamRepository> allSearchTargetRepos = new HashSet<ITeamRepository>();
						// Collects each distinct repository among the targets; each one is
						// searched separately through its own workspace manager.
						for (SearchTargetEntry entry : searchTargetsToSearchIn) {
							allSearchTargetRepos.add(entry.getRepository());
						}
						
						for (ITeamRepository repo : allSearchTargetRepos) {
							// Targets in repositories that are not logged in are skipped, so their
							// result entries are left unchanged by this operation.
							if (repo.loggedIn()) {
								IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
								List<SearchTargetEntry> workspacesAndStreamsInRepo = new ArrayList<SearchTargetEntry>();
								List<SearchTargetEntry> snapshotsInRepo = new ArrayList<SearchTargetEntry>();
								List<SearchTargetEntry> baselinesInRepo = new ArrayList<SearchTargetEntry>();
								// Streams and repository workspaces share one list because both
								// are sent to the search as IWorkspaceHandle. Entries of any other
								// kind, such as owner entries, are not put into a chunk and so are
								// never searched.
								for (SearchTargetEntry entry : searchTargetsToSearchIn) {
									if (entry.getRepository().equals(repo)) {
										if (entry instanceof SearchTargetStreamEntry) {
											workspacesAndStreamsInRepo.add(entry);
										} else if (entry instanceof SearchTargetRepositoryWorkspaceEntry) {
											workspacesAndStreamsInRepo.add(entry);
										} else if (entry instanceof SearchTargetSnapshotEntry) {
											snapshotsInRepo.add(entry);
										} else if (entry instanceof SearchTargetBaselineEntry) {
											baselinesInRepo.add(entry);
										}
									}
								}
								
								// Counts of targets of each kind already placed into a chunk; the
								// outer loop ends when their sum reaches the total number of
								// targets in this repository.
								int workspacesSearched = 0;
								int snapshotsSearched = 0;
								int baselinesSearched = 0;
								
								// Each pass builds one chunk of at most 512 targets, filling it
								// with workspaces and streams first, then snapshots, then
								// baselines. For example, 600 workspaces and 100 snapshots give a
								// first chunk of 512 workspaces. The second chunk holds the
								// remaining 88 workspaces plus all 100 snapshots, since 512 - 88 =
								// 424 slots are free.
								while ((workspacesSearched + snapshotsSearched + baselinesSearched) < 
										(workspacesAndStreamsInRepo.size() + snapshotsInRepo.size() + baselinesInRepo.size())) {
									List<SearchTargetEntry> workspacesChunk = new ArrayList<SearchTargetEntry>();
									if (workspacesSearched < workspacesAndStreamsInRepo.size()) {
										// subList returns a view over the list, and the backing
										// list is not modified while the chunks are in use.
										workspacesChunk = workspacesAndStreamsInRepo.subList(workspacesSearched, 
												Math.min(workspacesSearched + 512, workspacesAndStreamsInRepo.size()));
										workspacesSearched += workspacesChunk.size();					
									}
									
									List<SearchTargetEntry> snapshotsChunk = new ArrayList<SearchTargetEntry>();
									// Snapshots only get the slots the workspace chunk left free;
									// a full workspace chunk of 512 leaves them for a later pass.
									if (workspacesChunk.size() < 512 && snapshotsSearched < snapshotsInRepo.size()) {
										snapshotsChunk = snapshotsInRepo.subList(snapshotsSearched, Math.min(
												snapshotsSearched + 512 - workspacesChunk.size(), snapshotsInRepo.size()));
										snapshotsSearched += snapshotsChunk.size();
									}
									
									List<SearchTargetEntry> baselinesChunk = new ArrayList<SearchTargetEntry>();
									// Baselines get whatever remains of the 512 slots after
									// workspaces and snapshots; with 500 workspaces and 10
									// snapshots, at most 2 baselines fit.
									if (workspacesChunk.size() + snapshotsChunk.size() < 512 && baselinesSearched < baselinesInRepo.size()) {
										baselinesChunk = baselinesInRepo.subList(baselinesSearched, Math.min(
												baselinesSearched + (512 - workspacesChunk.size() - snapshotsChunk.size()), 
												baselinesInRepo.size())); 
										baselinesSearched += baselinesChunk.size();
									}
																	
									// Converts the chunk entries into item handles for the search
									// criteria. The instanceof checks mirror the sorting above, so
									// each entry in a chunk yields exactly one handle.
									List<IWorkspaceHandle> workspaceHandlesChunk = new ArrayList<IWorkspaceHandle>(workspacesChunk.size());
									for (SearchTargetEntry entry : workspacesChunk) {
										if (entry instanceof SearchTargetStreamEntry) {
											workspaceHandlesChunk.add((IWorkspaceHandle)((SearchTargetStreamEntry) entry).getStream().getItemHandle());
										} else if (entry instanceof SearchTargetRepositoryWorkspaceEntry) {
											workspaceHandlesChunk.add((IWorkspaceHandle)((SearchTargetRepositoryWorkspaceEntry) entry).getRepositoryWorkspace().getItemHandle());
										}
									}
									
									List<IBaselineSetHandle> snapshotHandlesChunk = new ArrayList<IBaselineSetHandle>(snapshotsChunk.size());
									for (SearchTargetEntry entry : snapshotsChunk) {
										if (entry instanceof SearchTargetSnapshotEntry) {
											snapshotHandlesChunk.add((IBaselineSetHandle)((SearchTargetSnapshotEntry) entry).getSnapshot().getItemHandle());
										}
									}
									
									List<IBaselineHandle> baselineHandlesChunk = new ArrayList<IBaselineHandle>(baselinesChunk.size());
									for (SearchTargetEntry entry : baselinesChunk) {
										if (entry instanceof SearchTargetBaselineEntry) {
											baselineHandlesChunk.add((IBaselineHandle)((SearchTargetBaselineEntry) entry).getBaseline().getItemHandle());
										}
									}

									// This set tells the merge which targets were searched in this
									// call and so which ones lack a change set. It must hold
									// exactly the targets sent in this chunk, or targets not
									// searched would be recorded as lacking the change set.
									Set<SearchTargetEntry> searchTargetsSearchIn = new HashSet<SearchTargetEntry>(
											workspacesChunk.size() + snapshotsChunk.size() +  baselinesChunk.size());
									searchTargetsSearchIn.addAll(workspacesChunk);
									searchTargetsSearchIn.addAll(snapshotsChunk);
									searchTargetsSearchIn.addAll(baselinesChunk);
									
									int changeSetsSearched = 0;
									// For each target chunk, change sets are sent in slices of at
									// most 256. For example, 300 change sets go in two calls of
									// 256 and 44, both against the same target chunk.
									while (changeSetsSearched < selectedChangeSetHandles.size()) {
										Map<ITeamRepository, List<ILocateChangeSetsSearchResult>> resultsPerRepo = new HashMap<ITeamRepository, List<ILocateChangeSetsSearchResult>>();
										List<IChangeSetHandle> changeSetChunk = selectedChangeSetHandles.subList(changeSetsSearched, 
												Math.min(changeSetsSearched + 256, selectedChangeSetHandles.size()));
										changeSetsSearched += changeSetChunk.size();
																				
										ILocateChangeSetsSearchCriteria searchScope = ILocateChangeSetsSearchCriteria.FACTORY.create(changeSetChunk, 
												workspaceHandlesChunk, snapshotHandlesChunk, baselineHandlesChunk, true);
										// A new single-entry map is built for each call because
										// updateResultCache walks results per repository.
										List<ILocateChangeSetsSearchResult> result = wm.locateChangeSets(searchScope, monitor);
										resultsPerRepo.put(repo, result);
										
										// The cache is updated after every call, so if a later
										// slice throws, the answers of earlier slices are already
										// in the cache.
										updateResultCache(changeSetsToSearch, searchTargetsSearchIn, resultsPerRepo);
									}
									
									// Once all change set slices are done, only the targets of
									// this chunk have their result entries recomputed from the
									// cache.
									addCachedResultsToEachEntry(selectedChangeSets, searchTargetsSearchIn);
									
									// Partial-result listeners are told only when more targets
									// remain in this repository. After the last chunk, completion
									// is signalled by the finally block instead.
									if ((workspacesSearched + snapshotsSearched + baselinesSearched) < 
											(workspacesAndStreamsInRepo.size() + snapshotsInRepo.size() + baselinesInRepo.size())) {
										notifyResultsUpdatedListeners();
									}
								}	
							}
						}		
					}
					finally {
						// Runs whether the search succeeds or throws, so each enqueued search ends
						// with one completion notification.
						notifyResultsCalculationCompletedListeners();
					}
				}
			});
		}
	}
	
	/**
	 * Chooses a status icon from the share of change sets found directly or through equivalence.
	 * With 3 found of 4, the found count exceeds 4 / 2.0 and the three-quarter icon is used.
	 * Likewise 2 of 4 gives half, 1 of 4 gives quarter, 4 of 4 gives all, and 0 found gives the
	 * none icon. A result state of 0 leaves null, so no icon is shown, and a logged-out repository
	 * gives the error icon.
	 */
	public ImageDescriptor getSearchTargetResultImage(SearchTargetEntry searchTarget) {
		ImageDescriptor image = null;
		
		if (searchTarget.getRepository().loggedIn()) {
			if (searchTarget.getResultEntry().getResultState() != 0) {
				SearchTargetResultEntry result = searchTarget.getResultEntry();
				int numIncluded = result.getNumChangeSetsIncluded();
				int numWithEquivlanceIncluded = result.getNumChangeSetsWithEquivalenceIncluded();
				int numNotIncluded = result.getNumChangeSetsNotIncluded();
				int totalChangeSets = numIncluded + numWithEquivlanceIncluded + numNotIncluded;
				// A total of zero is treated as nothing found, which also keeps the half
				// comparisons below from running with a zero total.
				if (totalChangeSets <= 0 || (numIncluded <= 0 && numWithEquivlanceIncluded <= 0)) {
					image = ImagePool.NO_CHANGE_SETS_FOUND_ICON;
				} else {
					if ((numIncluded + numWithEquivlanceIncluded) == totalChangeSets) {
						image = ImagePool.ALL_CHANGE_SETS_FOUND_ICON;
					} else if ((numIncluded + numWithEquivlanceIncluded) > (totalChangeSets / 2.0)) {
						image = ImagePool.THREEQUARTER_CHANGE_SETS_FOUND_ICON;
					} else if ((numIncluded + numWithEquivlanceIncluded) == (totalChangeSets / 2.0)) {
						image = ImagePool.HALF_CHANGE_SETS_FOUND_ICON;
					} else if ((numIncluded + numWithEquivlanceIncluded) < (totalChangeSets / 2.0)) {
						image = ImagePool.QUARTER_CHANGE_SETS_FOUND_ICON;
					}
				}
			}
		} else {
			image = ImagePool.ERROR_OBJ;
		}	
		
		return image;
	}
	
	/**
	 * Returns a decorator carrying a type code: 0 none found, 1 under half, 2 exactly half, 3 over
	 * half, 4 all found, and 5 for a repository not logged in. Leaf entries use the same
	 * thresholds as getSearchTargetResultImage. Null is returned for a null base image, for a leaf
	 * whose result state is 0, and for an owner whose children yield no decorators.
	 */
	public SearchTargetDecorationImageDescriptor getDecoratedSearchTargetEntryImage(Image baseImage, SearchTargetEntry searchTarget) {
		SearchTargetDecorationImageDescriptor image = null;

		if (baseImage != null) {
			if (searchTarget.getRepository().loggedIn()) {
				if (searchTarget instanceof SearchTargetStreamEntry || searchTarget instanceof SearchTargetRepositoryWorkspaceEntry 
						|| searchTarget instanceof SearchTargetSnapshotEntry || searchTarget instanceof SearchTargetBaselineEntry) {
					if (searchTarget.getResultEntry().getResultState() != 0) {
						int numIncluded = searchTarget.getResultEntry().getNumChangeSetsIncluded();
						int numEquivalentIncluded = searchTarget.getResultEntry().getNumChangeSetsWithEquivalenceIncluded();
						int numNotIncluded = searchTarget.getResultEntry().getNumChangeSetsNotIncluded();
						int totalIncluded = numIncluded + numEquivalentIncluded + numNotIncluded;
						if (totalIncluded <= 0 || (numIncluded <= 0 && numEquivalentIncluded <= 0)) {
							image = new SearchTargetDecorationImageDescriptor(ImageDataImageDescriptor.createFromImage(baseImage), 
									0);
						} else {
							if ((numIncluded + numEquivalentIncluded) == totalIncluded) {
								image = new SearchTargetDecorationImageDescriptor(ImageDataImageDescriptor.createFromImage(baseImage), 
										4);
							} else if ((numIncluded + numEquivalentIncluded) > (totalIncluded / 2.0)) {
								image = new SearchTargetDecorationImageDescriptor(ImageDataImageDescriptor.createFromImage(baseImage), 
										3);
							} else if ((numIncluded + numEquivalentIncluded) == (totalIncluded / 2.0)) {
								image = new SearchTargetDecorationImageDescriptor(ImageDataImageDescriptor.createFromImage(baseImage), 
										2);
							} else if ((numIncluded + numEquivalentIncluded) < (totalIncluded / 2.0)) {
								image = new SearchTargetDecorationImageDescriptor(ImageDataImageDescriptor.createFromImage(baseImage), 
										1);
							}
						}
					}
				} else if (searchTarget instanceof SearchTargetProjectAreaEntry || searchTarget instanceof SearchTargetTeamAreaEntry 
						|| searchTarget instanceof SearchTargetContributorEntry || searchTarget instanceof SearchTargetComponentEntry) {
					// Owner entries are decorated from their children's decorators, computed
					// recursively; children that yield null, such as unsearched leaves, are left
					// out.
					Set<SearchTargetEntry> children = searchTarget.getChildren();
					if (children != null && children.size() > 0) {
						Set<SearchTargetDecorationImageDescriptor> childDecorators = new HashSet<SearchTargetDecorationImageDescriptor>(children.size());
						for (SearchTargetEntry childEntry : children) {
							SearchTargetDecorationImageDescriptor descriptor = getDecoratedSearchTargetEntryImage(baseImage, childEntry);
							if (descriptor != null) {
								childDecorators.add(descriptor);
							}
						}
						
						// The flags reduce the child types to one value: all 0 gives 0, all 4
						// gives 4, and anything else gives 2. For children of types 0 and 4, the
						// first child sets the image to type 0. The second clears allEmpty and
						// sets type 2, and the next pass stops at the break because neither flag
						// holds.
						if (childDecorators.size() > 0) {		
							boolean allNew = true;
							boolean allEmpty = true;
							boolean allFull = true;
							for (SearchTargetDecorationImageDescriptor decoratedImage : childDecorators) {
								if (allEmpty || allFull) {
									if (decoratedImage != null) {
										int type = decoratedImage.getType();
										
										switch (type) {
										case 0:
											allNew = false;
											allFull = false;
											break;
										case 1:
											allNew = false;
											allEmpty = false;
											allFull = false;
											break;
										case 2:
											allNew = false;
											allEmpty = false;
											allFull = false;
											break;
										case 3:
											allNew = false;
											allEmpty = false;
											allFull = false;
											break;
										case 4:
											allNew = false;
											allEmpty = false;
											break;
										// A type outside 0 to 4, such as 5 for a logged-out child,
										// clears allFull but not allEmpty, so a logged-out child
										// among empty children leaves the owner at type 0.
										default:
											allNew = false;
											allFull = false;
										}
									} else {
										allFull = false;
									}
									
									if (allNew) {
										return null;
									} else if (allEmpty) {
										image = new SearchTargetDecorationImageDescriptor(ImageDataImageDescriptor.createFromImage(baseImage),
												0);
									} else if (allFull) {
										image = new SearchTargetDecorationImageDescriptor(ImageDataImageDescriptor.createFromImage(baseImage), 
												4);
									} else {
										image = new SearchTargetDecorationImageDescriptor(ImageDataImageDescriptor.createFromImage(baseImage), 
												2);
									}
								} else {
									// Once neither allEmpty nor allFull holds, the image already
									// has type 2 and can no longer change, so the remaining
									// children are skipped.
									break;
								}
							}
						}					
					}
				}
			} else {
				// A logged-out repository gives type 5 for every entry kind, without looking at
				// results or children.
				image = new SearchTargetDecorationImageDescriptor(ImageDataImageDescriptor.createFromImage(baseImage),
						5);
			}
		}
		
		return image;
	}
	
	/**
	 * Only owner entries get summary text while their repository is logged in; leaf entries return
	 * null. State 0, meaning no child has been searched, also returns null. Every state other than
	 * 0, 3 and 4 maps to the none-included message.
	 */
	public String getOwnerResultSummaryText(SearchTargetEntry ownerEntry) {
		String ownerResultSummaryTxt = null;
		ITeamRepository repo = ownerEntry.getRepository();
		
		if (repo.loggedIn()) {
			if (ownerEntry instanceof SearchTargetProjectAreaEntry || ownerEntry instanceof SearchTargetTeamAreaEntry 
					|| ownerEntry instanceof SearchTargetContributorEntry || ownerEntry instanceof SearchTargetComponentEntry) {
				int resultState = getNodeResultSummaryState(ownerEntry);
				
				switch (resultState) {
				case 0:
					break;
				case 2:
					ownerResultSummaryTxt = Messages.LocateChangeSetsResultManager_NoneIncluded;
					break;
				case 3:
					ownerResultSummaryTxt = Messages.LocateChangeSetsResultManager_SomeIncluded;
					break;
				case 4:
					ownerResultSummaryTxt = Messages.LocateChangeSetsResultManager_AllIncluded;
					break;
				default:
					ownerResultSummaryTxt = Messages.LocateChangeSetsResultManager_NoneIncluded;
				}
			}
		} else {
			// A logged-out repository is reported by its label for every entry kind.
			ownerResultSummaryTxt = NLS.bind(Messages.LocateChangeSetsResultManager_DisconnectedRepoLabel, RepositoryUtils.getLabel(repo));
		}		
		return ownerResultSummaryTxt;
	}
	
	/*
	 * Calculates and returns the result state for owner search target entry based on all the child search target entries
	 */
	public int getNodeResultSummaryState(SearchTargetEntry searchTarget) {
		// 2 is the result for a leaf without a result entry, an owner without children, and an
		// entry of any other kind.
		int nodeState = 2;
		
		if (searchTarget instanceof SearchTargetStreamEntry || searchTarget instanceof SearchTargetRepositoryWorkspaceEntry 
				|| searchTarget instanceof SearchTargetSnapshotEntry || searchTarget instanceof SearchTargetBaselineEntry) {
			if (searchTarget.getResultEntry() != null)
				nodeState = searchTarget.getResultEntry().getResultState();
		} else if (searchTarget instanceof SearchTargetProjectAreaEntry || searchTarget instanceof SearchTargetTeamAreaEntry 
				|| searchTarget instanceof SearchTargetContributorEntry || searchTarget instanceof SearchTargetComponentEntry) {
			Set<SearchTargetEntry> children = searchTarget.getChildren();
			if (children != null && children.size() > 0) {
				// Child states are collected first, recursing so that nested owner entries are
				// summarised before their parent.
				int[] childStates = new int[children.size()];
				int i = 0;
				for (SearchTargetEntry childEntry : children) {
					int childState = getNodeResultSummaryState(childEntry);
					childStates[i] = childState;
					i++;
				}
				
				// The flags reduce the child states. All 0 gives 0; all in 0 to 2 with at least
				// one 1 or 2 gives 2; all 4 gives 4; any other mix gives 3. For children {0, 4},
				// the 0 clears allFull and leaves state 0. The 4 then clears allNew and allEmpty,
				// so the state becomes 3, and the next pass breaks.
				boolean allNew = true;
				boolean allEmpty = true;
				boolean allFull = true;
				for (int state : childStates) {
					if (allEmpty || allFull) {
						switch (state) {
						// Unlike the decorator reduction, a 0 here leaves allNew set, so an owner
						// whose children are all unsearched reports 0 rather than 2.
						case 0:
							allFull = false;
							break;
						case 1:
							allNew = false;
							allFull = false;
							break;
						case 2:
							allNew = false;
							allFull = false;
							break;
						case 3:
							allNew = false;
							allEmpty = false;
							allFull = false;
							break;
						case 4:
							allNew = false;
							allEmpty = false;
							break;
						default:
							allFull = false;
						}
						
						if (allNew) {
							nodeState = 0;
						} else if (allEmpty) {
							nodeState = 2;
						} else if (allFull) {
							nodeState = 4;
						} else {
							nodeState = 3;
						}
						
					} else {
						// Once neither allEmpty nor allFull holds, the state is 3 and cannot
						// change, so the remaining children are skipped.
						break;
					}
				}
			}
		}
		
		return nodeState;
	}
	
	/**
	 * Shows found-of-total through the ResultText message. For example, 3 direct, 1 equivalent and
	 * 2 not included bind the values 4 and 6. State 0 gives an empty string, and a logged-out
	 * repository gives its label.
	 */
	public String getResultColumnText(SearchTargetEntry searchTarget) {
		String text = null;
		ITeamRepository repo = searchTarget.getRepository();
		
		if (repo.loggedIn()) {
			SearchTargetResultEntry result = searchTarget.getResultEntry();
			if (result.getResultState() == 0) {
				text = ""; //$NON-NLS-1$
			} else {
				int numIncluded = result.getNumChangeSetsIncluded();
				int numWithEquivlanceIncluded = result.getNumChangeSetsWithEquivalenceIncluded();
				int numNotIncluded = result.getNumChangeSetsNotIncluded();
				int totalChangeSets = numIncluded + numWithEquivlanceIncluded + numNotIncluded;
				text = NLS.bind(Messages.LocateChangeSetsResultManager_ResultText, (numIncluded + numWithEquivlanceIncluded), totalChangeSets);
			}
		} else {
			text = NLS.bind(Messages.LocateChangeSetsResultManager_DisconnectedRepoLabel, RepositoryUtils.getLabel(repo));
		}
		
		return text;
	}
	
	/**
	 * Only the count of change sets found directly; empty while the target is unsearched or its
	 * repository is logged out.
	 */
	public String getIncludedDirectlyColumnText(SearchTargetEntry searchTarget) {
		String text = ""; //$NON-NLS-1$
		ITeamRepository repo = searchTarget.getRepository();
		if (repo.loggedIn()) {
			SearchTargetResultEntry result = searchTarget.getResultEntry();
			if (result.getResultState() != 0) {
				int numIncluded = result.getNumChangeSetsIncluded();
				text = Integer.toString(numIncluded);
			}		
		}
		return text;
	}
	
	/**
	 * Only the count of change sets found through a linked (equivalent) change set; empty while
	 * unsearched or logged out.
	 */
	public String getIncludedViaPortingColumnText(SearchTargetEntry searchTarget) {
		String text = ""; //$NON-NLS-1$
		ITeamRepository repo = searchTarget.getRepository();
		if (repo.loggedIn()) {
			SearchTargetResultEntry result = searchTarget.getResultEntry();
			if (result.getResultState() != 0) {
				int numIncluded = result.getNumChangeSetsWithEquivalenceIncluded();
				text = Integer.toString(numIncluded);
			 }
		}
		return text;
	}
	
	/**
	 * Produces the same text as getResultColumnText from the same counts.
	 */
	public String getResultCombinedText(SearchTargetEntry searchTarget) {
		String text = null;
		ITeamRepository repo = searchTarget.getRepository();
		if (repo.loggedIn()) {
			SearchTargetResultEntry result = searchTarget.getResultEntry();
			if (result.getResultState() == 0) {
				text = ""; //$NON-NLS-1$
			} else {
				int numIncluded = result.getNumChangeSetsIncluded();
				int numWithEquivlanceIncluded = result.getNumChangeSetsWithEquivalenceIncluded();
				int numNotIncluded = result.getNumChangeSetsNotIncluded();
				int totalChangeSets = numIncluded + numWithEquivlanceIncluded + numNotIncluded;
				text = NLS.bind(Messages.LocateChangeSetsResultManager_ResultText, (numIncluded + numWithEquivlanceIncluded), totalChangeSets);
			}
		} else {
			text = NLS.bind(Messages.LocateChangeSetsResultManager_DisconnectedRepoLabel, RepositoryUtils.getLabel(repo));
		}
		return text;
	}
	
	/**
	 * Folds one batch of locateChangeSets results into the cache. Each result updates every cached
	 * entry whose change set id matches, whichever repository that change set was selected from.
	 */
	private synchronized void updateResultCache(Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> selectedChangeSets, 
			Set<SearchTargetEntry> searchTargetsSearchedIn, Map<ITeamRepository, List<ILocateChangeSetsSearchResult>> resultsPerRepo) {
		for (Entry<ITeamRepository, List<ILocateChangeSetsSearchResult>> entry : resultsPerRepo.entrySet()) {
			ITeamRepository repo = entry.getKey();
			List<ILocateChangeSetsSearchResult> results = entry.getValue();
			
			// Results whose copy data share an original source id form one group. A result with
			// copy data is in its own group as well, which is why addCachedResultsToEachEntry
			// checks for direct inclusion before counting equivalence.
			Map<UUID, List<ILocateChangeSetsSearchResult>> portGroups = new HashMap<UUID, List<ILocateChangeSetsSearchResult>>();

			/* Group the ported results by their original source */
			for (ILocateChangeSetsSearchResult result : results) {
				if (result.getCopyData() != null) {
					List<ILocateChangeSetsSearchResult> ports = portGroups.get(result.getCopyData().getOriginalSourceId());
					if (ports == null) {
						ports = new ArrayList<ILocateChangeSetsSearchResult>();
						portGroups.put(result.getCopyData().getOriginalSourceId(), ports);
					}
					ports.add(result);
				}
			}
			
			for (ILocateChangeSetsSearchResult result : results) {
				IChangeSetHandle changeSetHandle = result.getChangeSet();
				List<ILocateChangeSetsSearchResult> ports = null;
				// A result without copy data gets a null group, which setLinkedChangeSets turns
				// into an empty list, clearing any linked results recorded earlier.
				if (result.getCopyData() != null) {
					ports = portGroups.get(result.getCopyData().getOriginalSourceId());
				}
				// Matches by item id across every repository's cache, so a change set selected in
				// two repositories is updated in both entries.
				List<CachedChangeSetSearchResult> matchingResults = findResultsMatchingHandle(changeSetHandle);
				for (CachedChangeSetSearchResult cachedResult : matchingResults) {
					mergeCachedChangeSetSearchResult(cachedResult, repo, searchTargetsSearchedIn, result, ports);
				}
			}
		}
	}
	
	/**
	 * For each repository, moves the given workspace ids into 'with' and out of 'without' when
	 * containsChangeSet is true, or the reverse when false. The per-repository maps are then
	 * stored back, or removed when empty, so the cache holds no empty inner maps. For example,
	 * workspace W cached as without and now reported with ends up only in the 'with' map.
	 */
	private void mergeWorkspaceResults(CachedChangeSetSearchResult cachedResult, 
			Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> workspacesWithChangeSet, boolean containsChangeSet) {
		for (Entry<ITeamRepository, Map<UUID, IWorkspaceHandle>> entry : workspacesWithChangeSet.entrySet()) {
			ITeamRepository repo = entry.getKey();
			Map<UUID, IWorkspaceHandle> with = cachedResult.getWorkspacesWithChangeSet().get(repo);
			if (with == null)
				with = new HashMap<UUID, IWorkspaceHandle>();
			Map<UUID, IWorkspaceHandle> without = cachedResult.getWorkspacesWithoutChangeSet().get(repo);
			if (without == null)
				without = new HashMap<UUID, IWorkspaceHandle>();
			
			for (Entry<UUID, IWorkspaceHandle> workspaceEntry : entry.getValue().entrySet()) {
				if (containsChangeSet) {
					with.put(workspaceEntry.getKey(), workspaceEntry.getValue());
					without.remove(workspaceEntry.getKey());
				} else {
					with.remove(workspaceEntry.getKey());
					without.put(workspaceEntry.getKey(), workspaceEntry.getValue());
				}
			}
			
			// A fresh map created above is only stored once it has entries, and an emptied map is
			// dropped from the cache.
			if (with.size() > 0)
				cachedResult.getWorkspacesWithChangeSet().put(repo, with);
			else
				cachedResult.getWorkspacesWithChangeSet().remove(repo);
			
			if (without.size() > 0)
				cachedResult.getWorkspacesWithoutChangeSet().put(repo, without);
			else
				cachedResult.getWorkspacesWithoutChangeSet().remove(repo);
		}
	}
	
	/**
	 * Same move-between-maps logic as mergeWorkspaceResults, applied to snapshots, including
	 * dropping emptied per-repository maps.
	 */
	private void mergeSnapshotResults(CachedChangeSetSearchResult cachedResult, 
			Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> snapshotsWithChangeSet, boolean containsChangeSet) {
		for (Entry<ITeamRepository, Map<UUID, IBaselineSetHandle>> entry : snapshotsWithChangeSet.entrySet()) {
			ITeamRepository repo = entry.getKey();
			Map<UUID, IBaselineSetHandle> with = cachedResult.getSnapshotsWithChangeSet().get(repo);
			if (with == null)
				with = new HashMap<UUID, IBaselineSetHandle>();
			Map<UUID, IBaselineSetHandle> without = cachedResult.getSnapshotsWithoutChangeSet().get(repo);
			if (without == null)
				without = new HashMap<UUID, IBaselineSetHandle>();
			
			for (Entry<UUID, IBaselineSetHandle> snapshotEntry : entry.getValue().entrySet()) {
				if (containsChangeSet) {
					with.put(snapshotEntry.getKey(), snapshotEntry.getValue());
					without.remove(snapshotEntry.getKey());
				} else {
					with.remove(snapshotEntry.getKey());
					without.put(snapshotEntry.getKey(), snapshotEntry.getValue());	
				}
			}
			
			if (with.size() > 0)
				cachedResult.getSnapshotsWithChangeSet().put(repo, with);
			else
				cachedResult.getSnapshotsWithChangeSet().remove(repo);
			
			if (without.size() > 0)
				cachedResult.getSnapshotsWithoutChangeSet().put(repo, without);
			else
				cachedResult.getSnapshotsWithoutChangeSet().remove(repo);
		}
	}
	
	/**
	 * Same move-between-maps logic as mergeWorkspaceResults, applied to baselines, including
	 * dropping emptied per-repository maps.
	 */
	private void mergeBaselineResults(CachedChangeSetSearchResult cachedResult, 
			Map<ITeamRepository, Map<UUID, IBaselineHandle>> baselinesWithChangeSet, boolean containsChangeSet) {
		for (Entry<ITeamRepository, Map<UUID, IBaselineHandle>> entry : baselinesWithChangeSet.entrySet()) {
			ITeamRepository repo = entry.getKey();
			Map<UUID, IBaselineHandle> with = cachedResult.getBaselinesWithChangeSet().get(repo);
			if (with == null)
				with = new HashMap<UUID, IBaselineHandle>();
			Map<UUID, IBaselineHandle> without = cachedResult.getBaselinesWithoutChangeSet().get(repo);
			if (without == null)
				without = new HashMap<UUID, IBaselineHandle>();
			
			for (Entry<UUID, IBaselineHandle> baselineEntry : entry.getValue().entrySet()) {
				if (containsChangeSet) {
					with.put(baselineEntry.getKey(), baselineEntry.getValue());
					without.remove(baselineEntry.getKey());
				} else {
					with.remove(baselineEntry.getKey());
					without.put(baselineEntry.getKey(), baselineEntry.getValue());
				}
			}
			
			if (with.size() > 0)
				cachedResult.getBaselinesWithChangeSet().put(repo, with);
			else
				cachedResult.getBaselinesWithChangeSet().remove(repo);
			
			if (without.size() > 0)
				cachedResult.getBaselinesWithoutChangeSet().put(repo, without);
			else
				cachedResult.getBaselinesWithoutChangeSet().remove(repo);
		}
	}
	
	/*
	 * Creates an empty cached result for each selected change set that does not have one yet.
	 */
	private void createNewCachedChangeSetSearchResults(Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> selectedChangeSets) { 
		// Going through addCachedChangeSetSearchResult means a change set that already has a
		// cached entry keeps it, with all its earlier with/without records.
		for (Entry<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> changeSetsInRepo : selectedChangeSets.entrySet()) {
			ITeamRepository repo = changeSetsInRepo.getKey();
			for (Entry<UUID, LcsEditorChangeSetEntry> changeSetEntry : changeSetsInRepo.getValue().entrySet()) {
				addCachedChangeSetSearchResult(new CachedChangeSetSearchResult(repo, changeSetEntry.getValue()));
			}
		}
	}
	
	/**
	 * A linear scan over every cached entry of every repository, comparing the cache key with the
	 * handle's item id.
	 */
	private List<CachedChangeSetSearchResult> findResultsMatchingHandle(IChangeSetHandle changeSetHandle) {
		List<CachedChangeSetSearchResult> results = new ArrayList<CachedChangeSetSearchResult>();
		for (Entry<ITeamRepository, Map<UUID, CachedChangeSetSearchResult>> entry : fCachedChangeSetSearchResults.entrySet()) {
			for (Entry<UUID, CachedChangeSetSearchResult> resultEntry : entry.getValue().entrySet()) {
				if (resultEntry.getKey().equals(changeSetHandle.getItemId())) {
					results.add(resultEntry.getValue());
				}
			}
		}
		return results;
	}
	
	/**
	 * Looks up each selected change set's cached result in its own repository; selected change
	 * sets without a cached entry are skipped.
	 */
	private List<CachedChangeSetSearchResult> findResultsForChangeSets(Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> changeSets) {
		List<CachedChangeSetSearchResult> results = new ArrayList<CachedChangeSetSearchResult>();
		for (Entry<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> changeSetsInRepo : changeSets.entrySet()) {
			Map<UUID, CachedChangeSetSearchResult> resultsInRepo = fCachedChangeSetSearchResults.get(changeSetsInRepo.getKey());
			if (resultsInRepo != null) {
				for (Entry<UUID, LcsEditorChangeSetEntry> changeSetEntry : changeSetsInRepo.getValue().entrySet()) {
					CachedChangeSetSearchResult result = resultsInRepo.get(changeSetEntry.getKey());
					if (result != null) {
						results.add(result);
					}
				}
			} 
		}
		return results;
	}
	
	/**
	 * Indexes the result's handles by item id under the single repository being searched. An empty
	 * list gives an empty outer map, so the 'with' merge changes nothing.
	 */
	private Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> getWorkspacesMap(ITeamRepository repo, List<IWorkspaceHandle> workspaceHandles) {
		Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> workspacesPerRepoMap = new HashMap<ITeamRepository, Map<UUID, IWorkspaceHandle>>();
		Map<UUID, IWorkspaceHandle> workspacesMap = new HashMap<UUID, IWorkspaceHandle>();
		for (IWorkspaceHandle handle : workspaceHandles) {
			workspacesMap.put(handle.getItemId(), handle);
		}
		if (workspacesMap.size() > 0)
			workspacesPerRepoMap.put(repo, workspacesMap);
		
		return workspacesPerRepoMap;
	}
	
	/**
	 * Indexes snapshot handles by item id under repo; an empty list gives an empty outer map.
	 */
	private Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> getSnapshotsMap(ITeamRepository repo, List<IBaselineSetHandle> snapshotHandles) {
		Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> snapshotsPerRepoMap = new HashMap<ITeamRepository, Map<UUID, IBaselineSetHandle>>();
		Map<UUID, IBaselineSetHandle> snapshotsMap = new HashMap<UUID, IBaselineSetHandle>();
		for (IBaselineSetHandle handle : snapshotHandles) {
			snapshotsMap.put(handle.getItemId(), handle);
		}
		if (snapshotsMap.size() > 0)
			snapshotsPerRepoMap.put(repo, snapshotsMap);
		
		return snapshotsPerRepoMap;
	}
	
	/**
	 * Indexes baseline handles by item id under repo; an empty list gives an empty outer map.
	 */
	private Map<ITeamRepository, Map<UUID, IBaselineHandle>> getBaselinesMap(ITeamRepository repo, List<IBaselineHandle> baselineHandles) {
		
		Map<ITeamRepository, Map<UUID, IBaselineHandle>> baselinesPerRepoMap = new HashMap<ITeamRepository, Map<UUID, IBaselineHandle>>();
		Map<UUID, IBaselineHandle> baselinesMap = new HashMap<UUID, IBaselineHandle>();
		for (IBaselineHandle handle : baselineHandles) {
			baselinesMap.put(handle.getItemId(), handle);
		}
		if (baselinesMap.size() > 0)
			baselinesPerRepoMap.put(repo, baselinesMap);
		return baselinesPerRepoMap;
	}
	
	/*
	 * Return a map of workspaces/streams that do not contain the change set per repository. This is
	 * done by removing all workspace/stream handles that have change sets from all the workspace/streams
	 * that were searched in.
	 */
	private Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> getWorkspacesWithoutChangeSet(Set<SearchTargetEntry> allSearchTargetsSearchedIn,
			Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> workspacesWithChangeSet) {
		Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> workspacesWithoutChangeSet = new HashMap<ITeamRepository, Map<UUID, IWorkspaceHandle>>();
		
		for (SearchTargetEntry searchTargetEntry : allSearchTargetsSearchedIn) {
			ITeamRepository repo = searchTargetEntry.getRepository();
			IWorkspaceHandle workspace = null;
			if (searchTargetEntry instanceof SearchTargetStreamEntry) {
				workspace = (IWorkspaceHandle)((SearchTargetStreamEntry) searchTargetEntry).getStream().getItemHandle();
			} else if (searchTargetEntry instanceof SearchTargetRepositoryWorkspaceEntry) {
				workspace = (IWorkspaceHandle)((SearchTargetRepositoryWorkspaceEntry) searchTargetEntry).getRepositoryWorkspace().getItemHandle();
			}
			if (repo != null && workspace != null) {
				boolean found = false;
				Map<UUID, IWorkspaceHandle> workspacesWithChangeSetInRepo = workspacesWithChangeSet.get(repo);
				if (workspacesWithChangeSetInRepo == null)
					workspacesWithChangeSetInRepo = new HashMap<UUID, IWorkspaceHandle>();
					
				found = workspacesWithChangeSetInRepo.containsKey(workspace.getItemId());
				
				if (!found) {
					Map<UUID, IWorkspaceHandle> workspacesWithoutChangeSetsInRepo = workspacesWithoutChangeSet.get(repo);
					if (workspacesWithoutChangeSetsInRepo == null)
						workspacesWithoutChangeSetsInRepo = new HashMap<UUID, IWorkspaceHandle>();
					
					workspacesWithoutChangeSetsInRepo.put(workspace.getItemId(), workspace);
					workspacesWithoutChangeSet.put(repo, workspacesWithoutChangeSetsInRepo);
				}
			}
		}
		
		return workspacesWithoutChangeSet;
	}
	
	/*
	 * Return a map of snapshots that do not contain the change set per repository. This is
	 * done by removing all snapshot handles that have change sets from all the snapshots that were
	 * searched in.
	 */
	private Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> getSnapshotsWithoutChangeSet(Set<SearchTargetEntry> searchTargetsSearchedIn,
			Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> snapshotsWithChangeSet) {
		
		// Only snapshot targets are considered. A snapshot whose repository has no 'with' map is
		// checked against an empty map, so it counts as lacking the change set.
		Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> snapshotsWithoutChangeSet = new HashMap<ITeamRepository, Map<UUID, IBaselineSetHandle>>();
		
		for (SearchTargetEntry searchTargetEntry : searchTargetsSearchedIn) {
			if (searchTargetEntry instanceof SearchTargetSnapshotEntry) {
				ITeamRepository repo = searchTargetEntry.getRepository();
				IBaselineSetHandle snapshotHandle = (IBaselineSetHandle)((SearchTargetSnapshotEntry) searchTargetEntry).getSnapshot().getItemHandle();
				
				boolean found = false;
				Map<UUID, IBaselineSetHandle> snapshotsWithChangeSetInRepo = snapshotsWithChangeSet.get(repo);
				if (snapshotsWithChangeSetInRepo == null)
					snapshotsWithChangeSetInRepo = new HashMap<UUID, IBaselineSetHandle>();
					
				found = snapshotsWithChangeSetInRepo.containsKey(snapshotHandle.getItemId());
				
				if (!found) {
					Map<UUID, IBaselineSetHandle> snapshotsWithoutChangeSetsInRepo = snapshotsWithoutChangeSet.get(repo);
					if (snapshotsWithoutChangeSetsInRepo == null)
						snapshotsWithoutChangeSetsInRepo = new HashMap<UUID, IBaselineSetHandle>();
					
					snapshotsWithoutChangeSetsInRepo.put(snapshotHandle.getItemId(), snapshotHandle);
					snapshotsWithoutChangeSet.put(repo, snapshotsWithoutChangeSetsInRepo);
				}
			}
		}
		return snapshotsWithoutChangeSet;
	}
	
	/*
	 * Return a map of baselines that do not contain the change set per repository. This is
	 * done by removing all baseline handles that have change sets from all the baselines that were
	 * searched in.
	 */
	private Map<ITeamRepository, Map<UUID, IBaselineHandle>> getBaselinesWithoutChangeSet(Set<SearchTargetEntry> searchTargetsSearchedIn,
			Map<ITeamRepository, Map<UUID, IBaselineHandle>> baselinesWithChangeSet) {
		
		// Only baseline targets are considered. A baseline whose repository has no 'with' map is
		// checked against an empty map, so it counts as lacking the change set.
		Map<ITeamRepository, Map<UUID, IBaselineHandle>> baselinesWithoutChangeSet = new HashMap<ITeamRepository, Map<UUID, IBaselineHandle>>();
		
		for (SearchTargetEntry searchTargetEntry : searchTargetsSearchedIn) {
			if (searchTargetEntry instanceof SearchTargetBaselineEntry) {
				ITeamRepository repo = searchTargetEntry.getRepository();
				IBaselineHandle baselineHandle = (IBaselineHandle)((SearchTargetBaselineEntry) searchTargetEntry).getBaseline().getItemHandle();
				
				boolean found = false;
				Map<UUID, IBaselineHandle> baselinesWithChangeSetInRepo = baselinesWithChangeSet.get(repo);
				if (baselinesWithChangeSetInRepo == null)
					baselinesWithChangeSetInRepo = new HashMap<UUID, IBaselineHandle>();
					
				found = baselinesWithChangeSetInRepo.containsKey(baselineHandle.getItemId());
				
				if (!found) {
					Map<UUID, IBaselineHandle> baselinesWithoutChangeSetsInRepo = baselinesWithoutChangeSet.get(repo);
					if (baselinesWithoutChangeSetsInRepo == null)
						baselinesWithoutChangeSetsInRepo = new HashMap<UUID, IBaselineHandle>();
					
					baselinesWithoutChangeSetsInRepo.put(baselineHandle.getItemId(), baselineHandle);
					baselinesWithoutChangeSet.put(repo, baselinesWithoutChangeSetsInRepo);
				}
			}
		}
		return baselinesWithoutChangeSet;
	}
	
	/*
	 * Find the change sets that require a search to be made: those whose cached result does not
	 * yet cover one of the search targets. Results of previously searched change sets are reused
	 * from the cache.
	 */
	private Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> getChangeSetsRequiringSearch(Map<ITeamRepository, 
			Map<UUID, LcsEditorChangeSetEntry>> selectedChangeSets, Set<SearchTargetEntry> searchTargetsToSearchIn) {
		// A change set is added once some target has neither a 'with' nor a 'without' record for
		// it in the target's repository. Targets whose model instance is not a workspace, snapshot
		// or baseline are never recorded, so they always count as unsearched. Adding the same
		// change set for several targets is harmless because addChangeSetToMap keys by item id.
		Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> changeSetsToSearch = new HashMap<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>>();
		
		for (Entry<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> changeSetsInRepo : selectedChangeSets.entrySet()) {
			Map<UUID, CachedChangeSetSearchResult> resultsInRepo = fCachedChangeSetSearchResults.get(changeSetsInRepo.getKey());
			if (resultsInRepo == null) {
				for (Entry<UUID, LcsEditorChangeSetEntry> changeSetToAdd : changeSetsInRepo.getValue().entrySet()) {
					addChangeSetToMap(changeSetsToSearch, changeSetsInRepo.getKey(), changeSetToAdd.getValue());
				}
			}
			for (Entry<UUID, LcsEditorChangeSetEntry> selectedChangeSetEntry : changeSetsInRepo.getValue().entrySet()) {
				CachedChangeSetSearchResult result = resultsInRepo.get(selectedChangeSetEntry.getKey());
				
				if (result == null) {
					addChangeSetToMap(changeSetsToSearch, changeSetsInRepo.getKey(), selectedChangeSetEntry.getValue());
				}
				
				Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> allWorkspacesWith = result.getWorkspacesWithChangeSet();
				Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> allWorkspacesWithout = result.getWorkspacesWithoutChangeSet();
				Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> allSnapshotsWith = result.getSnapshotsWithChangeSet();
				Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> allSnapshotsWithout = result.getSnapshotsWithoutChangeSet();
				Map<ITeamRepository, Map<UUID, IBaselineHandle>> allBaselinesWith = result.getBaselinesWithChangeSet();
				Map<ITeamRepository, Map<UUID, IBaselineHandle>> allBaselinesWithout = result.getBaselinesWithoutChangeSet();
				
				// for every search target check if this change set was searched in it
				for (SearchTargetEntry searchTarget : searchTargetsToSearchIn) {
					ITeamRepository searchTargetRepo = searchTarget.getRepository();
					Object searchTargetModelInstance = searchTarget.getModelInstance();
					boolean found = false;
					
					// The 'with' map is checked first and the 'without' map only when needed;
					// being in either means this change set was already searched in this target.
					if (searchTargetModelInstance instanceof IWorkspace) {
						IWorkspace workspaceToFind = (IWorkspace)searchTargetModelInstance;
						Map<UUID, IWorkspaceHandle> workspacesWith = allWorkspacesWith.get(searchTargetRepo);
						if (workspacesWith != null) {
							if (workspacesWith.containsKey(workspaceToFind.getItemId())) {
								found = true;
							}
						}
						if (!found) {
							Map<UUID, IWorkspaceHandle> workspacesWithout = allWorkspacesWithout.get(searchTargetRepo);
							if (workspacesWithout != null) {
								if (workspacesWithout.containsKey(workspaceToFind.getItemId())) {
									found = true;
								}
							}
						}
					} else if (searchTargetModelInstance instanceof IBaselineSet) {
						IBaselineSet snapshotToFind = (IBaselineSet)searchTargetModelInstance;
						Map<UUID, IBaselineSetHandle> snapshotsWith = allSnapshotsWith.get(searchTargetRepo);
						if (snapshotsWith != null) {
							if (snapshotsWith.containsKey(snapshotToFind.getItemId())) {
								found = true;
							}
						}
						if (!found) {
							Map<UUID, IBaselineSetHandle> snapshotsWithout = allSnapshotsWithout.get(searchTargetRepo);
							if (snapshotsWithout != null) {
								if (snapshotsWithout.containsKey(snapshotToFind.getItemId())) {
									found = true;
								}
							}
						}
					} else if (searchTargetModelInstance instanceof IBaseline) {
						IBaseline baselineToFind = (IBaseline)searchTargetModelInstance;
						Map<UUID, IBaselineHandle> baselinesWith = allBaselinesWith.get(searchTargetRepo);
						if (baselinesWith != null) {
							if (baselinesWith.containsKey(baselineToFind.getItemId())) {
								found = true;
							}
						}
						if (!found) {
							Map<UUID, IBaselineHandle> baselinesWithout = allBaselinesWithout.get(searchTargetRepo);
							if (baselinesWithout != null) {
								if (baselinesWithout.containsKey(baselineToFind.getItemId())) {
									found = true;
								}
							}
						}
					}
					if (!found) {
						addChangeSetToMap(changeSetsToSearch, changeSetsInRepo.getKey(), selectedChangeSetEntry.getValue());
					}
				}
			}
		}
		return changeSetsToSearch;
	}
	
	
	/*
	 * Sets the result of each searched search target entry based on the cached results.
	 */
	private void addCachedResultsToEachEntry(Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> selectedChangeSets,
			Set<SearchTargetEntry> searchTargetsSearchedIn) {
		
		// Recomputes every given target's counts from the cache and replaces them through
		// setResults. A target whose model instance is not a workspace, snapshot or baseline gets
		// four empty maps.
		for (SearchTargetEntry searchTarget : searchTargetsSearchedIn) {
			Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> included = new HashMap<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>>();
			Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> notIncluded = new HashMap<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>>();
			Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> equivalentIncluded = new HashMap<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>>();
			Map<ITeamRepository, Map<UUID, IChangeSetHandle>> changeSetToEquivalence = new HashMap<ITeamRepository, Map<UUID, IChangeSetHandle>>();
			// The cached results are looked up again for each target; the list is the same on
			// every pass.
			List<CachedChangeSetSearchResult> results = findResultsForChangeSets(selectedChangeSets);
			
			ITeamRepository searchTargetRepo = searchTarget.getRepository();
			Object searchTargetModelInstance = searchTarget.getModelInstance();
			
			if (searchTargetModelInstance instanceof IWorkspace) {
				IWorkspace workspace = (IWorkspace)searchTargetModelInstance;
				for (CachedChangeSetSearchResult result : results) {
					Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> allWorkspacesWith = result.getWorkspacesWithChangeSet();
					Map<UUID, IWorkspaceHandle> with = allWorkspacesWith.get(searchTargetRepo);
					if (with != null) {
						if (with.containsKey(workspace.getItemId())) {
							// The classification maps are keyed by the change set's own
							// repository, while the with/without lookups use the target's
							// repository.
							addChangeSetToMap(included, result.getRepository(), result.getChangeSetEntry());
						}
					}
					Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> allWorkspacesWithout = result.getWorkspacesWithoutChangeSet();
					Map<UUID, IWorkspaceHandle> without = allWorkspacesWithout.get(searchTargetRepo);
					if (without != null) {
						if (without.containsKey(workspace.getItemId())) {
							addChangeSetToMap(notIncluded, result.getRepository(), result.getChangeSetEntry());
						}
					}
					// A linked result listing this workspace counts the selected change set as
					// included through equivalence, unless it was already counted as directly
					// included. The linked list holds the change set's own result too, so without
					// this check a direct hit would also be counted as equivalent.
					for (ILocateChangeSetsSearchResult equiv : result.getLinkedChangeSets()) {
						for (IWorkspaceHandle workspaceHandle : equiv.getWorkspaces()) {
							if (workspaceHandle.sameItemId(workspace)) {
								boolean alreadyIncluded = false;
								Map<UUID, LcsEditorChangeSetEntry> uuidToIncluded = included.get(result.getRepository());
								if (uuidToIncluded != null) {
									if (uuidToIncluded.containsKey(result.getChangeSetID())) {
										alreadyIncluded = true;
									}
								}
								
								if (!alreadyIncluded) {
									addChangeSetToMap(equivalentIncluded, result.getRepository(), result.getChangeSetEntry());
									addEntryToChangeSetToEquivalenceMap(changeSetToEquivalence, result.getRepository(), result.getChangeSetEntry(),
											equiv.getChangeSet());
									// Equivalence wins over a 'without' record. The change set is
									// removed from notIncluded, and an emptied repository map is
									// dropped, so it is not counted twice in the totals the
									// display methods add up.
									Map<UUID, LcsEditorChangeSetEntry> uuidToNotIncluded = notIncluded.get(result.getRepository());
									if (uuidToNotIncluded != null) {
										uuidToNotIncluded.remove(result.getChangeSetID());
										if (uuidToNotIncluded.size() == 0) {
											notIncluded.remove(result.getRepository());
										}
									}
								}
							}
						}
					}
				}
			} else if (searchTargetModelInstance instanceof IBaselineSet) {
				IBaselineSet snapshot = (IBaselineSet)searchTargetModelInstance;
				for (CachedChangeSetSearchResult result : results) {
					Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> allSnapshotsWith = result.getSnapshotsWithChangeSet();
					Map<UUID, IBaselineSetHandle> with = allSnapshotsWith.get(searchTargetRepo);
					if (with != null) {
						if (with.containsKey(snapshot.getItemId())) {
							addChangeSetToMap(included, result.getRepository(), result.getChangeSetEntry());
						}
					}
					Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> allSnapshotsWithout = result.getSnapshotsWithoutChangeSet();
					Map<UUID, IBaselineSetHandle> without = allSnapshotsWithout.get(searchTargetRepo);
					if (without != null) {
						if (without.containsKey(snapshot.getItemId())) {
							addChangeSetToMap(notIncluded, result.getRepository(), result.getChangeSetEntry());
						}
					}
					// Same classification as the workspace branch, matched against the snapshots
					// listed by linked results.
					for (ILocateChangeSetsSearchResult equiv : result.getLinkedChangeSets()) {
						for (IBaselineSetHandle snapshotHandle : equiv.getSnapshots()) {
							if (snapshotHandle.sameItemId(snapshot)) {
								boolean alreadyIncluded = false;
								Map<UUID, LcsEditorChangeSetEntry> uuidToIncluded = included.get(result.getRepository());
								if (uuidToIncluded != null) {
									if (uuidToIncluded.containsKey(result.getChangeSetID())) {
										alreadyIncluded = true;
									}
								}
								
								if (!alreadyIncluded) {
									addChangeSetToMap(equivalentIncluded, result.getRepository(), result.getChangeSetEntry());
									addEntryToChangeSetToEquivalenceMap(changeSetToEquivalence, result.getRepository(), result.getChangeSetEntry(),
											equiv.getChangeSet());
									Map<UUID, LcsEditorChangeSetEntry> uuidToNotIncluded = notIncluded.get(result.getRepository());
									if (uuidToNotIncluded != null) {
										uuidToNotIncluded.remove(result.getChangeSetID());
										if (uuidToNotIncluded.size() == 0) {
											notIncluded.remove(result.getRepository());
										}
									}
								}
							}
						}
					}
				}
			} else if (searchTargetModelInstance instanceof IBaseline) {
				IBaseline baseline = (IBaseline)searchTargetModelInstance;
				for (CachedChangeSetSearchResult result : results) {
					Map<ITeamRepository, Map<UUID, IBaselineHandle>> allBaselinesWith = result.getBaselinesWithChangeSet();
					Map<UUID, IBaselineHandle> with = allBaselinesWith.get(searchTargetRepo);
					if (with != null) {
						if (with.containsKey(baseline.getItemId())) {
							addChangeSetToMap(included, result.getRepository(), result.getChangeSetEntry());
						}
					}
					Map<ITeamRepository, Map<UUID, IBaselineHandle>> allBaselinesWithout = result.getBaselinesWithoutChangeSet();
					Map<UUID, IBaselineHandle> without = allBaselinesWithout.get(searchTargetRepo);
					if (without != null) {
						if (without.containsKey(baseline.getItemId())) {
							addChangeSetToMap(notIncluded, result.getRepository(), result.getChangeSetEntry());
						}
					}
					// Same classification as the workspace branch, matched against the baselines
					// listed by linked results.
					for (ILocateChangeSetsSearchResult equiv : result.getLinkedChangeSets()) {
						for (IBaselineHandle baselineHandle : equiv.getBaselines()) {
							if (baselineHandle.sameItemId(baseline)) {
								boolean alreadyIncluded = false;
								Map<UUID, LcsEditorChangeSetEntry> uuidToIncluded = included.get(result.getRepository());
								if (uuidToIncluded != null) {
									if (uuidToIncluded.containsKey(result.getChangeSetID())) {
										alreadyIncluded = true;
									}
								}
								
								if (!alreadyIncluded) {
									addChangeSetToMap(equivalentIncluded, result.getRepository(), result.getChangeSetEntry());
									addEntryToChangeSetToEquivalenceMap(changeSetToEquivalence, result.getRepository(), result.getChangeSetEntry(),
											equiv.getChangeSet());
									Map<UUID, LcsEditorChangeSetEntry> uuidToNotIncluded = notIncluded.get(result.getRepository());
									if (uuidToNotIncluded != null) {
										uuidToNotIncluded.remove(result.getChangeSetID());
										if (uuidToNotIncluded.size() == 0) {
											notIncluded.remove(result.getRepository());
										}
									}
								}
							}
						}
					}
				}
			}
			
			// setResults replaces the entry's earlier counts, which the image and text methods
			// then read.
			searchTarget.getResultEntry().setResults(included, equivalentIncluded, changeSetToEquivalence, notIncluded);
		}
	}
	
	/**
	 * Puts the entry under its change set item id, replacing any entry with that id. The inner map
	 * is stored again every time, so a newly created one is kept.
	 */
	private void addChangeSetToMap(Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> changeSetsMap, 
			ITeamRepository repo, LcsEditorChangeSetEntry changeSetEntry) {
		Map<UUID, LcsEditorChangeSetEntry> changeSetsInRepo = changeSetsMap.get(repo);
		if (changeSetsInRepo == null)
			changeSetsInRepo = new HashMap<UUID, LcsEditorChangeSetEntry>();
		changeSetsInRepo.put(changeSetEntry.getChangeSet().getItemId(), changeSetEntry);
		changeSetsMap.put(repo, changeSetsInRepo);
	}
	
	/*
	 * Adds the mapping from the selected change set to its equivalent change set for the repository
	 * to the changeSetToEquivlanceMap.
	 */
	private void addEntryToChangeSetToEquivalenceMap(Map<ITeamRepository, Map<UUID, IChangeSetHandle>> changeSetToEquivlanceMap, 
			ITeamRepository repo, LcsEditorChangeSetEntry selectedChangeSetEntry, IChangeSetHandle equivalentChangeSet) {
		// A later call for the same selected change set overwrites the earlier equivalent handle,
		// so only the last matching linked change set is recorded.
		Map<UUID, IChangeSetHandle> changeSetsInRepo = changeSetToEquivlanceMap.get(repo);
		if (changeSetsInRepo == null)
			changeSetsInRepo = new HashMap<UUID, IChangeSetHandle>();
		changeSetsInRepo.put(selectedChangeSetEntry.getChangeSet().getItemId(), equivalentChangeSet);
		changeSetToEquivlanceMap.put(repo, changeSetsInRepo);
	}
	
	private void notifyResultsUpdatedListeners() {
		// Called between target chunks of a search, when more targets in the same repository
		// remain to be searched.
		Object[] listeners= fSearchTargetsResultListenerList.getListeners();
		for (int i= 0; i < listeners.length; i++) {
			if (listeners[i] instanceof ISearchResultsListener) {
				ISearchResultsListener listener = (ISearchResultsListener) listeners[i];
				listener.newResultsCalculated();
			}
		}
	}
	
	private void notifyResultsCalculationCompletedListeners() {
		// Called once per computeResults call: either directly when nothing needs searching, or
		// from the search operation's finally block.
		Object[] listeners= fSearchTargetsResultListenerList.getListeners();
		for (int i=0; i < listeners.length; i++) {
			if (listeners[i] instanceof ISearchResultsListener) {
				ISearchResultsListener listener = (ISearchResultsListener) listeners[i];
				listener.resultsCalculationComplete();
			}
		}
	}
		
	/**
	 * The cache record for one selected change set. Six maps, each repository to item id to
	 * handle, record which workspaces and streams, snapshots and baselines were found with or
	 * without the change set, plus the linked search results used for equivalence. The merge
	 * methods keep each target id in only one map of each with/without pair.
	 */
	public class CachedChangeSetSearchResult {
		private LcsEditorChangeSetEntry fChangeSetEntry;
		private Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> fWorkspacesWithChangeSet, fWorkspacesWithoutChangeSet;
		private Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> fSnapshotsWithoutChangeSet, fSnapshotsWithChangeSet;
		private Map<ITeamRepository, Map<UUID, IBaselineHandle>> fBaselinesWithoutChangeSet, fBaselinesWithChangeSet;
		private List<ILocateChangeSetsSearchResult> fLinkedChangeSets;
		
		public CachedChangeSetSearchResult(ITeamRepository repo, LcsEditorChangeSetEntry changeSet) {
			// All maps and the linked list start empty; getRepository reads the repository from
			// the change set entry.
			this(changeSet, null, null, null, null, null, null, null);
		}
		
		public CachedChangeSetSearchResult(LcsEditorChangeSetEntry changeSet,
				Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> workspacesWithChangeSet,
				Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> workspacesWithoutChangeSet,
				Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> snapshotsWithChangeSet,
				Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> snapshotsWithoutChangeSet,
				Map<ITeamRepository, Map<UUID, IBaselineHandle>> baselinesWithChangeSet,
				Map<ITeamRepository, Map<UUID, IBaselineHandle>> baselinesWithoutChangeSet,
				List<ILocateChangeSetsSearchResult> linkedChangeSets) {
			this.fChangeSetEntry = changeSet;
			
			// Null arguments are replaced by empty collections, so the merge and lookup code can
			// read these maps without null checks.
			if (workspacesWithChangeSet != null)
				this.fWorkspacesWithChangeSet = workspacesWithChangeSet;
			else
				this.fWorkspacesWithChangeSet = new HashMap<ITeamRepository, Map<UUID, IWorkspaceHandle>>();
			
			if (workspacesWithoutChangeSet != null)
				this.fWorkspacesWithoutChangeSet = workspacesWithoutChangeSet;
			else
				this.fWorkspacesWithoutChangeSet = new HashMap<ITeamRepository, Map<UUID, IWorkspaceHandle>>();
			
			if (snapshotsWithChangeSet != null)
				this.fSnapshotsWithChangeSet = snapshotsWithChangeSet;
			else
				this.fSnapshotsWithChangeSet = new HashMap<ITeamRepository, Map<UUID, IBaselineSetHandle>>();
			
			if (snapshotsWithoutChangeSet != null)
				this.fSnapshotsWithoutChangeSet = snapshotsWithoutChangeSet;
			else
				this.fSnapshotsWithoutChangeSet = new HashMap<ITeamRepository, Map<UUID, IBaselineSetHandle>>();
			
			if (baselinesWithChangeSet != null)
				this.fBaselinesWithChangeSet = baselinesWithChangeSet;
			else
				this.fBaselinesWithChangeSet = new HashMap<ITeamRepository, Map<UUID,IBaselineHandle>>();
			
			if (baselinesWithoutChangeSet != null)
				this.fBaselinesWithoutChangeSet = baselinesWithoutChangeSet;
			else
				this.fBaselinesWithoutChangeSet = new HashMap<ITeamRepository, Map<UUID,IBaselineHandle>>();
			
			if (linkedChangeSets != null)
				this.fLinkedChangeSets = linkedChangeSets;
			else
				this.fLinkedChangeSets = new ArrayList<ILocateChangeSetsSearchResult>();
		}
		
		/**
		 * Used as the outer cache key and as the repository key of the included, equivalent and
		 * not-included maps.
		 */
		public ITeamRepository getRepository() {
			return fChangeSetEntry.getRepository();
		}
		
		public LcsEditorChangeSetEntry getChangeSetEntry() {
			return fChangeSetEntry;
		}
		
		/**
		 * Returns the live map, which the merge methods modify in place.
		 */
		public Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> getWorkspacesWithChangeSet() {
			return fWorkspacesWithChangeSet;
		}
		
		public Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> getWorkspacesWithoutChangeSet() {
			return fWorkspacesWithoutChangeSet;
		}
		
		public Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> getSnapshotsWithChangeSet() {
			return fSnapshotsWithChangeSet;
		}
		
		public Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> getSnapshotsWithoutChangeSet() {
			return fSnapshotsWithoutChangeSet;
		}
		
		public Map<ITeamRepository, Map<UUID, IBaselineHandle>> getBaselinesWithChangeSet() {
			return fBaselinesWithChangeSet;
		}
		
		public Map<ITeamRepository, Map<UUID, IBaselineHandle>> getBaselinesWithoutChangeSet() {
			return fBaselinesWithoutChangeSet;
		}
		
		public List<ILocateChangeSetsSearchResult> getLinkedChangeSets() {
			return fLinkedChangeSets;
		}
		
		/**
		 * A null list becomes empty, so getLinkedChangeSets never returns null to the loops in
		 * addCachedResultsToEachEntry.
		 */
		public void setLinkedChangeSets(List<ILocateChangeSetsSearchResult> linkedChangeSets) {
			if (linkedChangeSets != null)
				this.fLinkedChangeSets = linkedChangeSets;
			else
				this.fLinkedChangeSets = new ArrayList<ILocateChangeSetsSearchResult>();
		}

		/**
		 * The cache's inner key, compared with the item ids of change set handles returned by the
		 * search.
		 */
		public UUID getChangeSetID() {
			return fChangeSetEntry.getChangeSet().getItemId();
		}
	}
}
