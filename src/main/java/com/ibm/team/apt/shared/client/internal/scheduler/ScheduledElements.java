package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.shared.client.internal.RankingMode;
import com.ibm.team.apt.shared.client.internal.model.attributes.NewRankingAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.RankingAttribute;

/**
 * Orders plan elements so that each comes after its predecessors, using Kahn's algorithm with a
 * rank-sorted candidate list. Elements caught in cycles are appended last. An element counts as
 * ordered once it has a ScheduleInfo entry keyed by its identifier.
 */
public class ScheduledElements extends DojoObject {
    private final TraditionalSchedulerAttribute fScheduler;
    private final JSArray<IPlanElement> fOrderedListOfElements;
    private final JSMap<ScheduleInfo> fCriticalPathItemsMap;
    private IPlanModel fPlanModel;

    // Data Structures used for sorting.
    // Candidate list contains list of items which can be added at the top of
    // orderedlist
    private final JSArray<IPlanElement> fCandidateList;
    // these items are involved in Cycle of data, so they are not harmful.
    // So, put them at the end of LinearizedList.
    private final JSArray<IPlanElement> fInvalidCandidateList;
    
    public ScheduledElements(TraditionalSchedulerAttribute scheduler) {
        fScheduler = scheduler;
        fOrderedListOfElements = JSArray.create();
        fCriticalPathItemsMap = new JSMap<ScheduleInfo>();
        fCandidateList = JSArray.create();
        fInvalidCandidateList = JSArray.create();
    }

    /**
     * Returns null for an element that is not ordered yet; isOrdered relies on this.
     */
    public ScheduleInfo getScheduleInfo(IPlanElement item) {
        ScheduleInfo criticalPathItem = fCriticalPathItemsMap.get(item.getIdentifier());
        return criticalPathItem;
    }
    
    private void putCriticalPathItem(IPlanElement item, ScheduleInfo scheduleInfo) {
        fCriticalPathItemsMap.put(item.getIdentifier(), scheduleInfo);
    }

    public void initialize(IPlanModel planModel) {
        fPlanModel = planModel;
        final IPlanElement[] planItems = fPlanModel.getAllPlanElements();

        orderAllElements(planItems);
    }
   
    /**
     * Order all elements for this project based on kahn's algorithm.
     */
    protected void orderAllElements(final IPlanElement[] planItems) {
        // First, find all indegree == 0 elements.
        for (int i = 0; i < planItems.length; i++) {
            IPlanElement element = planItems[i];
            if (element != null) {
                if (isValidCandidate(element)) {
                    insertIntoCandidatesList(element);
                } else {
                    fInvalidCandidateList.push(element);
                }
            } else {
                Console.log("planModel.getAllPlanElements() returned a null element");
            }
        }
     
        // The candidate list is kept in descending compare order, so pop takes the element that
        // compares lowest. Example: candidates ranked 9, 7, 5, 3 yield 3 first.
        while (fCandidateList.length > 0) {
            IPlanElement highestPriorityElement = fCandidateList.pop();
            ScheduleInfo scheduleInfo = getScheduleInfo(highestPriorityElement);
            if (scheduleInfo != null) {
                // already ordered. skip it.
                continue;
            }

            scheduleInfo = new ScheduleInfo();
            // The entry must be stored before successors are checked. isValidCandidate treats a
            // predecessor as ordered only once it has an entry, so otherwise no successor could
            // become a candidate.
            putCriticalPathItem(highestPriorityElement, scheduleInfo);
            scheduleInfo.clear(highestPriorityElement);
            fOrderedListOfElements.push(highestPriorityElement);

            IPlanElement[] succcessors = fScheduler.getSuccessors(highestPriorityElement);
            if (succcessors != null && succcessors.length > 0) {
                for (IPlanElement successor : succcessors) {
                    if (successor != null && isValidCandidate(successor)) {
                        insertIntoCandidatesList(successor);
                        
                        // Remove this element from invalidCandidateList, as it turns out to be valid.
                        int indexOf = fInvalidCandidateList.indexOf(successor);
                        if (indexOf > -1) {
                            fInvalidCandidateList.splice(indexOf, 1);
                        }
                    }
                }
            }

        }
        
        // Elements still here never had all their predecessors ordered. They are appended in
        // reverse insertion order, not by rank.
        while (fInvalidCandidateList.length > 0) {
            // these items are involved in Cycle of data, so they are not harmful.
            // So, put them at the end of LinearizedList.

            IPlanElement elementFromCycle = fInvalidCandidateList.pop();
            ScheduleInfo scheduleInfo = getScheduleInfo(elementFromCycle);
            if (scheduleInfo != null) {
                // already ordered. skip it.
                continue;
            }
            
            scheduleInfo = new ScheduleInfo();
            putCriticalPathItem(elementFromCycle, scheduleInfo);
            scheduleInfo.clear(elementFromCycle);
            fOrderedListOfElements.push(elementFromCycle);            
        }
    }

    /**
     * Precondition: initialize has run, and every visited element and ancestor has an entry, since
     * entries are dereferenced without a null check. clear runs before the recursion into
     * neighbours, so the isCleared check above is what must stop the walk through mutual links.
     */
    public void markRelationsOfThisElementDirty(IPlanElement planItem) {
        ScheduleInfo scheduleInfo = getScheduleInfo(planItem);
        if (scheduleInfo.isCleared()) {
            // Although this element is clean, its relations can be dirty;
            // more ever, last element in this relations may depend on this
            // clean element. So, we need to fire scheduling of those
            // relations.
            return;
        }
        scheduleInfo.clear(planItem);

        IPlanElement[] predecessors = fScheduler.getPredecessors(planItem);
        if (predecessors != null && predecessors.length > 0) {
            for (IPlanElement pred : predecessors) {
                if (pred != null) {
                    markRelationsOfThisElementDirty(pred);
                }
            }
        }

        IPlanElement[] succcessors = fScheduler.getSuccessors(planItem);
        if (succcessors != null && succcessors.length > 0) {
            for (IPlanElement succ : succcessors) {
                if (succ != null) {
                    markRelationsOfThisElementDirty(succ);
                }
            }
        }

        // Mark ancestors dirty.
        IPlanElement parent = fScheduler.parent(planItem);
        // Every ancestor's rollup is invalidated, up to the point where parent returns null.
        while (parent != null) {
            ScheduleInfo parentScheduleInfo = getScheduleInfo(parent);
            parentScheduleInfo.fRollupCalculated = false;
            parent = fScheduler.parent(parent);
        }
    }

    /**
     * Owners are matched by item id. Both owners are dereferenced, so planItem and every ordered
     * element need an owner.
     */
    public void markSameOwnerdItemsDirty(IPlanElement planItem) {
        IContributor owner = fScheduler.owner(planItem);
        for (int i = 0; i < fOrderedListOfElements.length; i++) {
            IPlanElement orderedElement = fOrderedListOfElements.get(i);
            IContributor orderedElementOwner = fScheduler.owner(orderedElement);

            if (owner.getItemId().equals(orderedElementOwner.getItemId())) {
                markRelationsOfThisElementDirty(orderedElement);
            }
        }
    }
    
    /**
     * Returns the live array, so changes made by callers affect this instance.
     */
    public JSArray<IPlanElement> getOrderedListOfElements() {
        return fOrderedListOfElements;
    }
    
    /**
     * True when there are no predecessors or every non-null predecessor is already ordered; null
     * predecessors are ignored.
     */
    private boolean isValidCandidate(IPlanElement planItem) {
        IPlanElement[] predecessors = fScheduler.getPredecessors(planItem);
        if (predecessors != null && predecessors.length > 0) {
            for (IPlanElement predecessor : predecessors) {
                if (predecessor != null && !isOrdered(predecessor)) {
                    // At least one of the predecessors is not scheduled yet. So, do not add this element as a candidate yet.
                    return false;
                }
            }
            return true;
        }
        // As all predecessors are ordered, this element is good to be inserted in candidate list.
        return true;
    }
    
    private boolean isOrdered(IPlanElement planItem) {
        ScheduleInfo scheduleInfo = getScheduleInfo(planItem);
        if (scheduleInfo != null) {
            return true;
        }
        return false;
    }
    
    private void insertIntoCandidatesList(IPlanElement planItem) {
        int positionToInsert = findPositionToInsert(planItem, 0, fCandidateList.length);
        fCandidateList.splice(positionToInsert, 0, planItem);
    }

    /**
     * Binary search over [low, high) for the index that keeps the list descending; an element
     * comparing equal to the one at mid is placed before it. Example: inserting 6 into 9, 7, 5, 3
     * probes index 2, then 1, then 2 again, and returns 2, giving 9, 7, 6, 5, 3.
     */
    private int findPositionToInsert(IPlanElement planItem, int low, int high) {
        if (high == 0) {
            return 0;
        }
        if (high == 1) {
            IPlanElement elementFromList = fCandidateList.get(0);
            int result = compare(elementFromList, planItem);
            if (result <= 0) {
                return 0;
            }
            return 1;
        }
        
        // mid rounds up, so it lies in (low, high].
        int mid = (int) (low + JSMath.ceil((high - low) / 2.0));
        IPlanElement elementFromList = fCandidateList.get(mid);
        int result = compare(elementFromList, planItem);

        if (high - low > 1 && result != 0) {
            if (result > 0) {
                return findPositionToInsert(planItem, mid, high);
            } else {
                return findPositionToInsert(planItem, low, mid);
            }
        } 

        return mid; 
    }

    /**
     * Uses NEW_RANKING when the plan uses explicit ranking and RANKING otherwise. If either rank
     * is missing or the ranks tie, the result is the ID difference, so IDs must be Integer values.
     * Example: with equal ranks, IDs 12 and 40 give -28, so 12 is popped before 40. A null element
     * on either side gives 0.
     */
    private int compare(IPlanElement left, IPlanElement right) {
        if (left != null && right != null) {
            // The plan model must adapt to IResolvedPlan; the ranking mode is looked up again on
            // every comparison.
            IPlanRecord planRecord = ((IResolvedPlan)fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord();
            boolean isExpRanked = RankingMode.isExplicitRanking(planRecord.getRankingMode());
            Object rightRank, leftRank;
            if (isExpRanked) {
               rightRank = right.getAttributeValue(IPlanItem.NEW_RANKING);
               leftRank = left.getAttributeValue(IPlanItem.NEW_RANKING);
            } else {
                rightRank = right.getAttributeValue(IPlanItem.RANKING);
                leftRank = left.getAttributeValue(IPlanItem.RANKING);
            }
            int result = 0;
            if (leftRank != null && rightRank != null) {
                if (isExpRanked) {
                    result = ((NewRankingAttribute.Value)leftRank).compareTo((NewRankingAttribute.Value)rightRank);
                } else {
                    result = ((RankingAttribute.Value)leftRank).compareTo((RankingAttribute.Value)rightRank);
                }
            }
            if (result == 0) {
                // All these elements are either ranked equally or not ranked at all. In this situation, use the item ID so that order of elements does not
                // change from run to run.
                final int i1 = ((Integer) left.getAttributeValue(IPlanItem.ID)).intValue();
                final int i2 = ((Integer) right.getAttributeValue(IPlanItem.ID)).intValue();
                result = i1 - i2; /* Compare by identifier */
            }
            return result;
        }
        return 0;
    }
}
