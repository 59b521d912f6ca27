/*
 * Compares a local and a remote change history to find where they meet, which change sets and
 * baselines exist on only one side, the common baseline, and which change sets are copies of one
 * another. The three-argument populate runs first: it sets commonGraphNode through
 * findCommonGraphNode, has each history fetch its distinct graph nodes, then calls the
 * four-argument populate to fill the change set and baseline lists and, if asked, the copy maps.
 * updateReport then reads that stored state into a ChangeHistorySyncReport. Bits of the int flags
 * choose the work: 1 baselines, 2 keep empty baselines, 4 replaced-basis check, 0x10 hide some
 * local bases, 0x20 copies.
 */
package com.ibm.team.scm.service.internal.compare;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.BaselineHandle;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.dto.ChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.dto2.ComponentEquivalentsEntry;
import com.ibm.team.scm.common.internal.dto2.EquivalentsSet;
import com.ibm.team.scm.common.internal.dto2.ScmDto2Factory;
import com.ibm.team.scm.service.internal.db.metadata.graph.HistoryGraphNode;
import com.ibm.team.scm.service.internal.patch.ChangeSetsWithCopies;
import com.ibm.team.scm.service.internal.utils.Merger;
import com.ibm.team.scm.service.internal.utils.SyncReportUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ChangeHistoryComparisonResult {

    /**
     * Shared immutable empty list that getDistinctBaselines returns when no baselines are left, so
     * callers must not add to what it returns.
     */
    private final static List<BaselineHandle>                            NO_BASELINE_HANDLES = Collections.emptyList();
    private List<ChangeSetHandle>               incomingChanges = new ArrayList<ChangeSetHandle>();
    private List<ChangeSetHandle>               outgoingChanges = new ArrayList<ChangeSetHandle>();
    private List<BaselineHandle>          incomingBaselines = new ArrayList<BaselineHandle>();
    private List<BaselineHandle>          outgoingBaselines = new ArrayList<BaselineHandle>();
    private BaselineHandle                                               commonBaseline;
    private String                                                       commonGraphNode;
    /**
     * Maps an outgoing change set item id to the ids of change sets on the other side that are its
     * copies, its original, or copies of the same original; filled by addCopies in populate and
     * read by updateReport.
     */
    private Map<UUID, Set<UUID>> outgoingCopies = new HashMap<UUID, Set<UUID>>();
    /**
     * Mirror of outgoingCopies, keyed by incoming change set item ids.
     */
    private Map<UUID, Set<UUID>> incomingCopies = new HashMap<UUID, Set<UUID>>();

    /**
     * Orders wrappers by ascending index; the long difference is reduced to -1, 0 or 1 so it fits
     * an int. The TreeSets built with it treat two wrappers with the same index as one element.
     */
    private static Comparator<BaselineWrapper> comparator = new Comparator<BaselineWrapper>() {

        public int compare(BaselineWrapper o1, BaselineWrapper o2) {
            long result = o1.getIndex() - o2.getIndex();
            if (result > 0) {
                return 1;
            } else if (result < 0) {
                return -1;
            }

            return 0;
        }

    };
    
    /**
     * Orders by rank, then by index for equal ranks; for example rank 3 index 5 against rank 3
     * index 2 gives 1, so the index 5 wrapper sorts later.
     */
    private static Comparator<BaselineWrapper> rankComparator = new Comparator<BaselineWrapper>() {

        public int compare(BaselineWrapper o1, BaselineWrapper o2) {
            long result = o1.getRank() - o2.getRank();
            if (result > 0) {
                return 1;
            } else if (result < 0) {
                return -1;
            }

            // same rank: order by index
            result = o1.getIndex() - o2.getIndex();
            if (result > 0) {
                return 1;
            } else if (result < 0) {
                return -1;
            }
            
            return 0;
        }

    };  

    public ChangeHistoryComparisonResult() {
    }

    /**
     * The setters replace the stored list with the caller's list instead of copying into it.
     */
    private void setOutgoingChangeSets(List<ChangeSetHandle> changeSets) {
        outgoingChanges = changeSets;
    }

    private void setIncomingChangeSets(List<ChangeSetHandle> changeSets) {
        incomingChanges = changeSets;
    }

    private void setCommonBaseline(BaselineHandle baseline) {
        commonBaseline = baseline;
    }

    public List<ChangeSetHandle> getIncomingChangeSets() {
        return incomingChanges;
    }

    public List<ChangeSetHandle> getOutgoingChangeSets() {
        return outgoingChanges;
    }

    public List<BaselineHandle> getIncomingBaselines() {
        return incomingBaselines;
    }

    public List<BaselineHandle> getOutgoingBaselines() {
        return outgoingBaselines;
    }

    public BaselineHandle getCommonBaseline() {
        return commonBaseline;
    }

    public String getCommonGraphNode() {
        return commonGraphNode;
    }    
    
    /**
     * Must run after populate, since it only reads the lists, common baseline and copy maps that
     * populate stored. With flag 1 the after-basis change sets of each history are narrowed
     * against the incoming or outgoing list; without it both after-basis lists are empty.
     */
    public void updateReport(ChangeHistorySyncReport report, IComponentHandle component, IComponentData localHistory, IComponentData remoteHistory, int flags)
        throws TeamRepositoryException {
        List<ChangeSetHandle> incomingChangeSets = getIncomingChangeSets();
        List<ChangeSetHandle> outgoingChangeSets = getOutgoingChangeSets();
        
        List<ChangeSetHandle> incomingChangeSetsAfterBasis;
        List<ChangeSetHandle> outgoingChangeSetsAfterBasis;
        if (0 != (flags & 1)) {
            incomingChangeSetsAfterBasis = remoteHistory.getChangeSetsAfterBasis();
            incomingChangeSetsAfterBasis = ConfigUtil.retainAll(incomingChangeSetsAfterBasis, incomingChangeSets);
            outgoingChangeSetsAfterBasis = localHistory.getChangeSetsAfterBasis();
            outgoingChangeSetsAfterBasis = ConfigUtil.retainAll(outgoingChangeSetsAfterBasis, outgoingChangeSets);
        } else {
            incomingChangeSetsAfterBasis = new ArrayList<ChangeSetHandle>();
            outgoingChangeSetsAfterBasis = new ArrayList<ChangeSetHandle>();
        }

        // find out if the basis has been replaced
        boolean isReplaced = false;
        // The replaced-basis check runs only when there are outgoing change sets and flag 4 is
        // set; it reuses the narrowed after-basis list when flag 1 already computed it, and
        // otherwise computes that list here.
        if (!outgoingChangeSets.isEmpty() && (0 != (flags & 4))) {
            BaselineHandle localBasisHandle = localHistory.getBasis();

            List<ChangeSetHandle> outgoingAfterBasis;
            if (0 != (flags & 1)) {
                outgoingAfterBasis = outgoingChangeSetsAfterBasis;
            } else {
                outgoingAfterBasis = localHistory.getChangeSetsAfterBasis();
                outgoingAfterBasis = ConfigUtil.retainAll(outgoingAfterBasis, outgoingChangeSets);
            }

            isReplaced = remoteHistory.isReplacedBasis(localBasisHandle, outgoingChangeSets, outgoingAfterBasis);
        }
        
        SyncReportUtils.appendToSyncReport(report, (ComponentHandle)component, incomingChangeSets, getIncomingBaselines(), incomingChangeSetsAfterBasis, 
                outgoingChangeSets, getOutgoingBaselines(), outgoingChangeSetsAfterBasis, getCommonBaseline(), isReplaced); 

        // SECOND PASS --- find the equivalents.  
        if (incomingCopies.isEmpty() || outgoingCopies.isEmpty()) {
            return;
        }
        
        ComponentEquivalentsEntry entry = ScmDto2Factory.eINSTANCE.createComponentEquivalentsEntry();
        entry.setComponent(component);
        
        // Each incoming change set that has copies is listed as incoming, and its copy ids are
        // merged into the equivalents set under its own item id, which is created on first use.
        for (ChangeSetHandle csh: incomingChangeSets) {
            Set<UUID> copies = incomingCopies.get(csh.getItemId());
            if (copies != null && !copies.isEmpty()) {
                entry.getIncomingChangeSets().add(csh);
                EquivalentsSet set = entry.getEquivalents().get(csh.getItemId());
                if (set == null) {
                    set = ScmDto2Factory.eINSTANCE.createEquivalentsSet();
                    entry.getEquivalents().put(csh.getItemId(), set);
                }
                set.getIds().addAll(copies);
            }
        }

        // Same pass for outgoing change sets; an id that also appeared as incoming reuses the
        // existing EquivalentsSet, so both sides' copy ids end up in one set.
        for (ChangeSetHandle csh: outgoingChangeSets) {
            Set<UUID> copies = outgoingCopies.get(csh.getItemId());
            if (copies != null && !copies.isEmpty()) {
                entry.getOutgoingChangeSets().add(csh);
                EquivalentsSet set = entry.getEquivalents().get(csh.getItemId());
                if (set == null) {
                    set = ScmDto2Factory.eINSTANCE.createEquivalentsSet();
                    entry.getEquivalents().put(csh.getItemId(), set);
                }
                set.getIds().addAll(copies);
            }
        }

        // One entry is added per call for this component, even if neither loop matched a change
        // set.
        report.getEquivalents().add(entry);
    }

    /**
     * Entry point that fills this object; the order of steps matters because both node fetches use
     * commonGraphNode and the four-argument populate reads it too.
     */
    public void populate(IChangeHistoryData localHistory, IChangeHistoryData remoteHistory, int flags)
        throws TeamRepositoryException {
    	EraTracker eraTracker = null;
    	// An era tracker is used only when baselines are wanted (flag 1) and empty baselines are
    	// not kept (flag 2 clear); in that case localHistory is cast to IComponentData, so it must
    	// be one.
    	if (0 == (flags & 2) && 
			0 != (flags & 1)) {
    		eraTracker = ((IComponentData)localHistory).getEraTracker();
    	}

    	// Index 0 holds the outgoing eras and index 1 the incoming eras; the call also sets
    	// commonGraphNode as a side effect.
    	List<String>[] outgoingIncoming = findCommonGraphNode(localHistory, remoteHistory);
        List<String> outgoingEras = outgoingIncoming[0];
        List<String> incomingEras = outgoingIncoming[1];
    	
        // The local fetch runs first with no other history, and the remote fetch then receives
        // localHistory, so the two calls keep this order.
        localHistory.fetchDistinctGraphNodes(outgoingEras, eraTracker, 2, flags, null, commonGraphNode);
        
        remoteHistory.fetchDistinctGraphNodes(incomingEras, eraTracker, 1, flags, localHistory, commonGraphNode);

        populate(localHistory, remoteHistory, flags, eraTracker);
        

        // find the set of copies between my local history and remote history
        if (0 != (flags & 0x20) && 
            (!getIncomingChangeSets().isEmpty() && !getOutgoingChangeSets().isEmpty())) {
            // Copies are looked up only with flag 0x20 and when both sides have distinct change
            // sets.
            ChangeSetsWithCopies localCopies = localHistory.fetchCopies(getOutgoingChangeSets());
            ChangeSetsWithCopies remoteCopies = remoteHistory.fetchCopies(getIncomingChangeSets());
            
            // The overlap holds originals that both sides hold copies of. For each one, local
            // copies map to remote copies in outgoingCopies and the reverse in incomingCopies; for
            // example original O with local copy A and remote copy B gives A to {B} and B to {A}.
            Set<UUID> overlap = new HashSet<UUID>(localCopies.getOriginalSources());
            overlap.retainAll(remoteCopies.getOriginalSources());
            boolean bothHaveCopiesOf = !overlap.isEmpty();
            // merge the local and remote copy sets
            if (bothHaveCopiesOf) {
                for (UUID originalSource: overlap) {
                    Set<UUID> local = localCopies.getCopiesOfOriginal(originalSource);
                    Set<UUID> remote = remoteCopies.getCopiesOfOriginal(originalSource);
                    
                    addCopies(outgoingCopies, local, remote);
                    addCopies(incomingCopies, remote, local);
                }
            }
            
            // An incoming change set may itself be the original of local copies; for incoming X
            // with local copy Y this records X to {Y} in incomingCopies and Y to {X} in
            // outgoingCopies.
            if (!localCopies.isEmpty()) {
                for (ChangeSetHandle handle: getIncomingChangeSets()) {
                    Set<UUID> copies = localCopies.getCopiesOfOriginal(handle.getItemId());
                    if (!copies.isEmpty()) {
                        addCopies(incomingCopies, Collections.singleton(handle.getItemId()), copies);
                        addCopies(outgoingCopies, copies, Collections.singleton(handle.getItemId()));
                    }
                }
            }

            // Mirror case: outgoing change sets that are originals of remote copies.
            if (!remoteCopies.isEmpty()) {
                for (ChangeSetHandle handle: getOutgoingChangeSets()) {
                    Set<UUID> copies = remoteCopies.getCopiesOfOriginal(handle.getItemId());
                    if (!copies.isEmpty()) {
                        addCopies(outgoingCopies, Collections.singleton(handle.getItemId()), copies);
                        addCopies(incomingCopies, copies, Collections.singleton(handle.getItemId()));
                    }
                }
            }
        }
        
    }

    
    /**
     * Computes the distinct change sets on both sides and, if requested,
     * the common baseline and the distinct baselines.
     *  
     * @param localHistoryToSync
     * @param remoteHistoryToSync
     * @param flags
     * @param eraTracker
     * @throws TeamRepositoryException
     */
    public void populate(IChangeHistoryData localHistoryToSync, IChangeHistoryData remoteHistoryToSync, int flags, 
    		EraTracker eraTracker) throws TeamRepositoryException {
    	
		// Each side's distinct change sets are computed against the other side and replace the
		// current lists.
		setOutgoingChangeSets(localHistoryToSync.getDistinctChangeSets(remoteHistoryToSync));
        setIncomingChangeSets(remoteHistoryToSync.getDistinctChangeSets(localHistoryToSync));

        String commonGraphNode = getCommonGraphNode();
        
        // pass the distinct change sets and the common node to the era tracker
        if (null != eraTracker) {
        	// The tracker receives item ids rather than handles, plus the common node, before
        	// shouldIncludeBaseline queries it.
        	eraTracker.setOutgoingChangeSets(ConfigUtil.getItemIds(getOutgoingChangeSets()));
        	eraTracker.setIncomingChangeSets(ConfigUtil.getItemIds(getIncomingChangeSets()));
        	eraTracker.setCommonGraphNode(commonGraphNode);
        }
        
        // Baselines are computed only with flag 1; the wrapper sets are new on each call, but the
        // results are appended to the baseline lists, which are never cleared.
        if (0 != (flags & 1)) {
            // the baselines that are found between the two pretenders
          Set<BaselineWrapper> localBaselines = new HashSet<BaselineWrapper>();
            Set<BaselineWrapper> remoteBaselines = new HashSet<BaselineWrapper>();

            // ----- BASELINE STUFF -----------
            BaselineHandle bh = null;
            // Without a common graph node no baselines are fetched, both sets stay empty, and
            // getDistinctBaselines adds nothing to either list.
            if (commonGraphNode != null) {
            	// CALCULATE THE COMMON BASELINE
            	// -----------------------------------------------------
            	bh = determineCommonBaseline(localHistoryToSync, remoteHistoryToSync, commonGraphNode, localBaselines, remoteBaselines, flags, eraTracker);
            	if (null != bh) {
            		setCommonBaseline(bh);
            	}
	        }

	        // add all the baselines that come after commonbaseline to both the sides
	        getOutgoingBaselines().addAll(getDistinctBaselines(bh, localBaselines, remoteBaselines));
	        // Swapping the two sets gives the incoming baselines, those found only on the remote
	        // side.
	        getIncomingBaselines().addAll(getDistinctBaselines(bh, remoteBaselines, localBaselines));

        }

    }

    /**
     * Fetches the next baselines on both sides until a common baseline is found,
     * and collects the baselines found before it on each side.
     * @param localHistoryToSync
     * @param remoteHistoryToSync
     * @param commonGraphNode
     * @param localBaselines
     * @param remoteBaselines
     * @param flags
     * @param eraTracker
     * @return the common baseline, or <code>null</code> if none was found
     * @throws TeamRepositoryException
     */
    private BaselineHandle determineCommonBaseline(IChangeHistoryData localHistoryToSync, IChangeHistoryData remoteHistoryToSync, 
    		String commonGraphNode, 
    		Set<BaselineWrapper> localBaselines, Set<BaselineWrapper> remoteBaselines, int flags,
    		EraTracker eraTracker)
		throws TeamRepositoryException {


    	// FIND THE COMMON BASELINE
    	// -----------------------------------------------------
        TreeSet<BaselineWrapper> nextLocalBaselines = new TreeSet<BaselineWrapper>(comparator);
        // Both TreeSets keep every baseline fetched so far, sorted by index, and grow with each
        // getNextBaselines call.
        TreeSet<BaselineWrapper> nextRemoteBaselines = new TreeSet<BaselineWrapper>(comparator);
    	BaselineHandle commonBasis = null;

		boolean searchLocal = true;
		boolean searchRemote = true;
		// Each pass pulls more baselines from any side whose previous call returned true and
		// recomputes the intersection from scratch. The loop ends at the first match or when both
		// sides report nothing more, which leaves commonBasis null.
		while (searchLocal || searchRemote) {

		 if (searchLocal) {
                searchLocal = localHistoryToSync.getNextBaselines(nextLocalBaselines);
		 }
		 if (searchRemote) {			
                searchRemote = remoteHistoryToSync.getNextBaselines(nextRemoteBaselines);
		 }

            Set<BaselineWrapper> temp = new HashSet<BaselineWrapper>();
            Iterator<BaselineWrapper> iterator = nextLocalBaselines.descendingIterator();
            while(iterator.hasNext()) {
                temp.add(iterator.next());
            }

            Set<BaselineWrapper> temp2 = new HashSet<BaselineWrapper>();
            iterator = nextRemoteBaselines.descendingIterator();
            while(iterator.hasNext()) {
                temp2.add(iterator.next());
            }

            // Matching relies on BaselineWrapper equality, applied to copies of both sets so the
            // TreeSets keep all their elements.
            temp.retainAll(temp2);

            if (temp.isEmpty()) {
				continue;
			}

			// With several shared baselines the one with the highest index is chosen; for shared
			// indexes 4 and 9 the common basis is the wrapper with index 9.
			if (temp.size() != 1) {
			    /*
			     * Divergent baseline histories exist. The common baseline is computed by finding the baseline with the highest index.
			     */
			    TreeSet<BaselineWrapper> sortedEntries=new TreeSet<BaselineWrapper>(comparator);
			    sortedEntries.addAll(temp);
			    BaselineWrapper first=sortedEntries.last();
			    commonBasis = first.getHandle();
			} else {
				BaselineWrapper first = temp.iterator().next();
				commonBasis = first.getHandle();
			}

            // Both walks go from the highest index down and stop at the common basis, so only
            // baselines newer than it are collected.
            addBaseline(localHistoryToSync, localBaselines, commonBasis, nextLocalBaselines.descendingIterator(), flags, eraTracker, true);
            addBaseline(remoteHistoryToSync, remoteBaselines, commonBasis, nextRemoteBaselines.descendingIterator(), flags, eraTracker, false);
			break;
		}
		
        // With no common baseline every fetched baseline on each side goes through the inclusion
        // test.
        if (commonBasis == null) {
            addBaseline(localHistoryToSync, localBaselines, null, nextLocalBaselines.descendingIterator(), flags, eraTracker, true);
            addBaseline(remoteHistoryToSync, remoteBaselines, null, nextRemoteBaselines.descendingIterator(), flags, eraTracker, false);
        }

		return commonBasis;
    }

    /**
     * The decision for each baseline waits until the next lower one is known, because
     * shouldIncludeBaseline compares a baseline with the one after it. The first wrapper reached,
     * which has the highest index, is treated as the side's current basis.
     */
    private void addBaseline(IChangeHistoryData historyData,  
    					Set<BaselineWrapper> baselines,
    					IBaselineHandle commonBasis,     	
						Iterator<BaselineWrapper> iterator,
						int flags,
						EraTracker eraTracker, boolean local) throws TeamRepositoryException {
    	
    	BaselineWrapper current = null;
    	BaselineWrapper previousEntry = null;
    	BaselineWrapper currentBasis = null;
        while (iterator.hasNext()) {

            current = iterator.next();
			if (current.getHandle().sameItemId(commonBasis)) {
				break;
			}
			// The first wrapper only becomes pending; nothing is decided yet.
			if (previousEntry == null) {
				currentBasis = current;
				previousEntry = current;
				continue;
			}

			// decide on the previous baseline now that the next one is known
			if (shouldIncludeBaseline(previousEntry, current, currentBasis, eraTracker, historyData,flags, local)) {
				baselines.add(previousEntry);
			}
			
			// current is cleared after each decided pair, so after the loop it is set only when
			// the loop broke at the common basis or saw just the first wrapper.
			previousEntry = current;
			current = null;
		}
		
		// if last
		if (previousEntry != null) {
			// A pending baseline left when the iterator ran out is added unconditionally;
			// otherwise it is judged against the wrapper still held in current.
			if(current == null) {
				baselines.add(previousEntry);
			} else if (shouldIncludeBaseline(previousEntry, current, currentBasis, eraTracker, historyData, flags, local)) {
				baselines.add(previousEntry);
			}
		}
	}

	/**
	 * Always true when flag 2 is set or no tracker exists. Otherwise the side's basis is kept
	 * unless flag 0x10 applies to the local side and the basis was not created by the current
	 * user, in which case it takes the walk below like any other baseline.
	 */
	private boolean shouldIncludeBaseline(BaselineWrapper baseline, BaselineWrapper nextBaseline,
			BaselineWrapper currentBasis, EraTracker eraTracker, IChangeHistoryData historyData, int flags, boolean local)
			throws TeamRepositoryException {
		boolean includeEmptyBaselines = 0 != (flags & 2);
		boolean hideOutgoingEmptyBasisByOther = (flags & 0x10)!= 0 && local;
		if (!includeEmptyBaselines && null != eraTracker) {
			
			// make sure the basis is included in the baselines
			if (baseline.equals(currentBasis) && (!hideOutgoingEmptyBasisByOther || historyData.isBasisCreatedByCurrentUser(currentBasis.getHandle()))) {
				return true;
			}			

			
			// Walks back from this baseline's node through tracker predecessors and returns false
			// on reaching the next baseline's node, on a node the tracker lacks, or when the
			// predecessor is null. It returns true on a node with unique changes; for baseline at
			// N3, next at N1, and N2 holding unique changes the walk N3, N2 returns true.
			String graphNodeId = baseline.getNodeHash();
            while (graphNodeId != null) {
				if (nextBaseline.getNodeHash().equals(graphNodeId)) {
					return false;
				}
				
				if (!eraTracker.containsNode(graphNodeId)) {
					// the baseline's node got excluded from the tracker,
					// don't include it
					return false;
				}
				
				if (eraTracker.containsUniqueChanges(graphNodeId)) {
					return true;
				}				
								
				graphNodeId = eraTracker.getPredecessor(graphNodeId);
			}
		} else {
			return true;
		}
		
		return false;
	}
    
	/**
	 * Adds every target id to the set of each source id, creating the set on first use; duplicates
	 * are absorbed by the HashSet, and an empty source adds nothing.
	 */
	private void addCopies(Map<UUID, Set<UUID>> copyMap,Set<UUID> source,Set<UUID> target){
		for (UUID uuid : source) {
			Set<UUID> copies = copyMap.get(uuid);
			if (copies == null) {
				copies = new HashSet<UUID>();
				copyMap.put(uuid,copies);
			}
			copies.addAll(target);
		}
	}
	
    /**
     * Starts from this side's wrappers and removes any also found on the other side, except the
     * common baseline. The rest are sorted by rank and read from the highest down, stopping at the
     * common baseline; for example this side {A rank 5, B rank 3, E}, other side {E} gives [A, B].
     */
    private List<BaselineHandle> getDistinctBaselines(BaselineHandle common, Set<BaselineWrapper> baselines,
			Set<BaselineWrapper> baselines2) {

		Set<BaselineWrapper> temp = new HashSet<BaselineWrapper>(baselines);
		for (BaselineWrapper w : baselines2) {
			if (!w.getHandle().sameItemId(common)) {
				temp.remove(w);
			}
		}
		
		if (temp.size() > 0) {
            List<BaselineWrapper> allWrappers = new ArrayList<BaselineWrapper>(temp);
            Collections.sort(allWrappers, rankComparator);	            
            
            List<BaselineHandle> handles = new ArrayList<BaselineHandle>(temp.size());
            
            // start the list from the end
            ListIterator<BaselineWrapper> iter = allWrappers.listIterator(allWrappers.size());
			while(iter.hasPrevious()) {
				BaselineWrapper wrapper = iter.previous();
                if (common != null && common.sameItemId(wrapper.getHandle())) {
                    break;
                }
				handles.add((wrapper.getHandle()));
			}
			
			return handles;
		}
        
		return NO_BASELINE_HANDLES;
	}

	/**
	 * Keeps graph node hashes in the order added plus each hash's position, so contains is a map
	 * lookup and trim can cut the list at a hash. Adding a hash twice keeps its latest position.
	 */
	private final static class NodeList {

		private Map<String,Integer> indexMap = new HashMap<String, Integer>();
		private List<String> nodeList = new ArrayList<String>();

		/**
		 * Returns the sublist before the hash, a view backed by nodeList, or the whole list when
		 * the hash is absent or null.
		 */
		public List<String> trim(String hash) {
			if (!indexMap.containsKey(hash)) {
				return nodeList;
			}
			int index = indexMap.get(hash);					
			return nodeList.subList(0, index);			
		}

		public boolean contains(String hash) {
			return indexMap.containsKey(hash);
		}
		
		public void add(String hash) {
			int index = nodeList.size();
			nodeList.add(hash);
			indexMap.put(hash, index);
		}
	}
	
	/**
	 * Returns false without adding when the other side already listed the node; the caller then
	 * takes that node as the common graph node.
	 */
	private boolean appendEra(NodeList myEras,String myPredecessor, NodeList otherEras){
		
		if (otherEras.contains(myPredecessor)) {
            return false;
        }

	    // not seen on the other side yet
		myEras.add(myPredecessor);
		
		return true;
		
	}
	
    /**
     * Method to find the common graph node
     * @param localHistory the local history
     * @param remoteHistory the remote history
     * @return returns two lists
     *  - 1st is the outgoing eras, 2nd is the incoming eras
     * 
     */
    private List<String>[] findCommonGraphNode(IChangeHistoryData localHistory, IChangeHistoryData remoteHistory)
        throws TeamRepositoryException {
    	
    	// When both histories are local, the rank-based search is used instead of this alternating
    	// walk.
    	if (localHistory.isLocal() && remoteHistory.isLocal()) {
    		return findCommonGraphNode((ILocalChangeHistoryData) localHistory, (ILocalChangeHistoryData) remoteHistory);
    	}

        // Steps one node on each side in turn; the first node one side reaches that the other
        // already listed becomes commonGraphNode. For local L1, C and remote R1, R2, C, remote
        // finds C already on the local side, giving outgoing [L1] and incoming [R1, R2].
        NodeList outgoingEras = new NodeList();
        NodeList incomingEras = new NodeList();
        
        // walk both histories alternately until a node seen on the other side is found
        Merger.ScmIterator<String> localIterator = localHistory.getGraphNodeIterator();
        try {
            Merger.ScmIterator<String> remoteIterator = remoteHistory.getGraphNodeIterator();
            try {

            	while (localIterator.hasNext(1) || remoteIterator.hasNext(1)) {

            		if (localIterator.hasNext(1)) {
                        String localGN = localIterator.next(1);
                        if (!appendEra(outgoingEras, localGN, incomingEras)) {
                        	commonGraphNode = localGN;
                        	break;
                        }
                    }
                    if (remoteIterator.hasNext(1)) {
                        String remoteGN = remoteIterator.next(1);
                        if (!appendEra(incomingEras, remoteGN, outgoingEras)) {
                            commonGraphNode = remoteGN;
                            break;
                        }
                    }
                }
            } finally {
                // Both iterators are closed in finally blocks, so an exception while walking still
                // releases them.
                remoteIterator.close();
            }
        } finally {
            localIterator.close();
        }

        // Trimming drops the common node and anything added after it. When no shared node is
        // found, commonGraphNode keeps its earlier value, null on a new object, and both lists
        // come back whole unless that value occurs in them.
        List<String> outgoing = outgoingEras.trim(commonGraphNode);
        List<String> incoming = incomingEras.trim(commonGraphNode);
        
        // reverse the list
        Collections.reverse(outgoing);
        Collections.reverse(incoming);
        
        // Index 0 is outgoing and index 1 incoming, matching what populate reads.
        return new List[]{outgoing,incoming};
    }

    /**
     * Finds the common graph node using the ranks of the history graph nodes.
     * First the higher side is traversed until both ranks are equal, then both
     * sides are traversed together until the same node is reached.
     * @param localHistory
     * @param remoteHistory
     * @return the outgoing eras and the incoming eras
     * @throws TeamRepositoryException
     */
    private List<String>[] findCommonGraphNode(ILocalChangeHistoryData localHistory, ILocalChangeHistoryData remoteHistory)
        throws TeamRepositoryException {
        
        List<String> outgoingEras = new ArrayList<String>();
        List<String> incomingEras = new ArrayList<String>();        
        List<String>[] result = new List[]{outgoingEras, incomingEras};
        
        Merger.ScmIterator<HistoryGraphNode> localIterator = localHistory.getHistoryGraphNodeIterator();
        try {
            Merger.ScmIterator<HistoryGraphNode> remoteIterator = remoteHistory.getHistoryGraphNodeIterator();
            try {

                // Each side must yield at least one node, otherwise IllegalStateException is
                // thrown.
                if (!localIterator.hasNext(1) || !remoteIterator.hasNext(1)) {
                    throw new IllegalStateException();
                }
                HistoryGraphNode localNode = localIterator.next(1);
                HistoryGraphNode remoteNode = remoteIterator.next(1);
                
                // Equal heads mean there is nothing distinct, and the immutable empty lists are
                // returned; the finally blocks still close both iterators.
                if (localNode.equals(remoteNode)) {
                    commonGraphNode = localNode.getHashIdentifier();
                    return new List[]{Collections.EMPTY_LIST, Collections.EMPTY_LIST};
                }
                
                // The side with the higher rank first steps one node per unit of difference and
                // records each node it leaves; local rank 7 against remote rank 4 takes three
                // local steps. The loop also stops if that iterator runs out.
                long difference = localNode.getRank() - remoteNode.getRank();
                if (difference > 0 ) {
                    // outgoing is higher. Traverse so the difference comes to 0
                    while (difference > 0 && localIterator.hasNext(20)) {
                        outgoingEras.add(localNode.getHashIdentifier());
                        localNode = localIterator.next(1);
                        difference--;
                    }
                } else if (difference < 0) {
                    // incoming is higher. Traverse so the difference comes to 0
                    while (difference < 0 && remoteIterator.hasNext(20)) {
                        incomingEras.add(remoteNode.getHashIdentifier());
                        remoteNode = remoteIterator.next(1);
                        difference++;
                    }                    
                }
                // If the heads still differ, both sides step together, recording each node they
                // leave, until their hashes match; if either iterator runs out first,
                // commonGraphNode is not set here.
                if (!localNode.getHashIdentifier().equals(remoteNode.getHashIdentifier())) {
                    //same rank but not the same. we need to iterate..
                    while (localIterator.hasNext(10) && remoteIterator.hasNext(10)) {
                        outgoingEras.add(localNode.getHashIdentifier());
                        incomingEras.add(remoteNode.getHashIdentifier());
                        
                        localNode = localIterator.next(1);
                        remoteNode = remoteIterator.next(1);
                        
                        if (localNode.getHashIdentifier().equals(remoteNode.getHashIdentifier())) {
                            commonGraphNode = localNode.getHashIdentifier();
                            break;
                        }
                    }
                } else {
                    commonGraphNode = localNode.getHashIdentifier();
                }
                
            } finally {
                remoteIterator.close();
            }
        } finally {
            localIterator.close();
        }
        
        // reverse the list
        Collections.reverse(outgoingEras);
        Collections.reverse(incomingEras);
        
        return result;
        
    }

	/**
	 * Overrides the value the three-argument populate computes; set it before calling the
	 * four-argument populate directly, since that method reads it.
	 */
	public void setCommonGraphNode(String commonEra) {
		this.commonGraphNode = commonEra;
	}

    /**
     * Only the incoming copy map is checked.
     */
    public boolean hasCopies() {
        return !incomingCopies.isEmpty();
    }    
    
}
