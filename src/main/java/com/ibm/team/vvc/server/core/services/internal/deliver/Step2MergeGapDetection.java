package com.ibm.team.vvc.server.core.services.internal.deliver;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.TreeMultimap;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.cfunction.ConfPoint;
import com.ibm.team.vvc.server.core.services.internal.MappingService;
import com.ibm.team.vvc.server.core.services.internal.deliver.Step1ChangesetCalculation.ChangesetUnit;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.deliver.DeliverSession;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups delta changesets by the concept of each mapping they change. For each resource, it
 * records which changesets must be delivered along with another to avoid gaps.
 */
public final class Step2MergeGapDetection implements RunnableWithContext {

    Step1ChangesetCalculation step1;
    
    /**
     * Mapping concept -> delta source units, in the order of step 1's sorted list.
     */
    Multimap<String, ChangesetUnit> deltaSourceChangesetResourcesMap;
    
    /**
     * Resource URI -> {@link List} of {@link ChangesetUnit}
     */
    Multimap<String, ChangesetUnit> deltaTargetChangesetResourcesMap;
    
    /**
     * Resource URI -> {@link List} of common {@link ChangesetUnit}
     */
    Multimap<String, ChangesetUnit> deltaCommonChangesetResourcesMap;
    
    /**
     * Changesets (UUID) that create a gap in order for delta source or delta target to be 
     * propagated. 
     * 
     * Changeset UUID -> ChangesetUnit 
     */
    Multimap<String, ChangesetUnit> gapDependentChangesets;
    
    /**
     * Changesets (sorted UUIDs) that create a gap in order for delta source 
     * to be applied on target.
     * 
     * Changeset UUID -> Sorted ChangesetUnit
     */
    Multimap<String, ChangesetUnit> gapDependentChangesetsForSource;
    
    /**
     * Changesets (sorted UUIDs) that create a gap in order for delta target 
     * to be applied on source.
     * 
     * Changeset UUID -> Sorted ChangesetUnit
     */
    Multimap<String, ChangesetUnit> gapDependentChangesetsForTarget;
    
    public Step2MergeGapDetection(Step1ChangesetCalculation step1) {
        this.step1 = step1;
    }
    
    @Override
    public void run(RequestContext context) {
        MappingService mappingService = (MappingService) context.getService(MappingService.class);
        // ArrayListMultimap keeps insertion order and stores List values.
        // calculateGapDependentChangesets relies on both: it casts to List and assumes the
        // greatest-first order from step 1.
        deltaSourceChangesetResourcesMap = ArrayListMultimap.create();
        deltaTargetChangesetResourcesMap = ArrayListMultimap.create();
        deltaCommonChangesetResourcesMap = ArrayListMultimap.create();
        
        mapResources(mappingService, deltaSourceChangesetResourcesMap, step1.deltaSourceChangesets);
        mapResources(mappingService, deltaTargetChangesetResourcesMap, step1.deltaTargetChangesets);
        
        // Common changesets are grouped only for compare. Otherwise that map stays empty.
        if(step1.deliverOperation == DeliverSession.DeliverOperation.compare){
	        mapResources(mappingService, deltaCommonChangesetResourcesMap, step1.getCommonChangesets());
        }
        
        // TreeMultimap orders each key's values by ChangesetUnit.compareTo, greatest point first.
        // Units that compare equal under one key collapse into one.
        gapDependentChangesetsForSource = TreeMultimap.create();
        gapDependentChangesetsForTarget = TreeMultimap.create();
        
        calculateGapDependentChangesets(deltaSourceChangesetResourcesMap.asMap().values(), gapDependentChangesetsForSource);
        calculateGapDependentChangesets(deltaTargetChangesetResourcesMap.asMap().values(), gapDependentChangesetsForTarget);
        
        // Source-side gaps apply unless swapSourceAndTarget switches to the target side.
        gapDependentChangesets = gapDependentChangesetsForSource;
    }
    
    /**
     * Calculates if applying a changeset will result in gaps for any changes that 
     * are dependent on the changeset.
     * 
     * @param changesetMaps the changesets grouped per resource
     * @param gapChangesets Type of {@link TreeMultimap} recommended such that
     *                      the changesets are sorted based on their sort order
     *                      metric.
     *                       
     */
    private void calculateGapDependentChangesets(Collection<Collection<ChangesetUnit>> changesetMaps, Multimap<String, ChangesetUnit> gapChangesets) {
        for (Iterator<Collection<ChangesetUnit>> iterator = changesetMaps.iterator(); iterator.hasNext();) {
            Collection<ChangesetUnit> changesetValues = iterator.next();
            
            int lastIndex = changesetValues.size() - 1;
            if (lastIndex <= 0) {
                //Changeset either empty or has a single changeset in which case
                //since our gap definition is strict all dependents are already covered.
                continue;
            }
            
            List<ChangesetUnit> changesets = (List<ChangesetUnit>) changesetValues;
            // Each list is greatest point first, so every j below i sorts before the subject. For
            // units A, B, C this checks C against A and B, then B against A: three pairs.
            for (int i = lastIndex; i > 0; --i) {
                ChangesetUnit subject = changesets.get(i);
                
                for (int j = 0; j < i; ++j) {
                    ChangesetUnit dependant = changesets.get(j);
                    
                    //See if the changeset j (dependant) is bound by changeset i's points
                    if (areFullyOrdered(subject.cPoint, dependant.cPoint)) {
                        // Keyed by the subject's concept. If the subject is selected, every unit
                        // filed under it must be selected too.
                        gapChangesets.put(subject.changeset.getChangesetConcept(), dependant);
                    }
                }
            }
            
        }
    }

    /**
     * See if all dimension values are {@link Comparable ordered} between 
     * p1 and p2.
     * 
     * @param p1
     * @param p2
     * 
     * @return <code>true</code> if all of the {@link ConfDimension} of
     *         the {@link ConfPoint ConfPoints} are ordered.
     */
    public static boolean areFullyOrdered(ConfPoint p1, ConfPoint p2) {
        // True only when exactly one side holds: the points differ and every dimension agrees in
        // one direction. Equal points give false, as do points with any unordered dimension or
        // with both greater and lesser values.
        return p1.hasGreaterOrUnorderedValues(p2) ^ p1.hasLesserOrUnorderedValues(p2);
    }


    /**
     * Replaces each unit's mappings and files the unit under every mapping concept it changes. A
     * unit with no changes is filed nowhere. If two mappings share a concept, the unit is filed
     * twice but mappings keeps only the last one.
     */
    public static void mapResources(MappingService mappingService, Multimap<String,ChangesetUnit> map, List<ChangesetUnit> changesets) {
        for (Iterator<ChangesetUnit> iterator = changesets.iterator(); iterator.hasNext();) {
            ChangesetUnit changesetUnit = iterator.next();
            
            List<String> mappingUris = changesetUnit.changeset.getChanges();
            
            List<Mapping> mappings = mappingService.get(mappingUris);
            changesetUnit.mappings = new HashMap<String, Mapping>();
            for (Mapping m : mappings) {
                String concept = m.getConcept();
                map.put(concept, changesetUnit);
                changesetUnit.mappings.put(concept, m);
            }
        }
    }
    
    void swapSourceAndTarget() {
        step1.swapSourceAndTarget();
        
        Multimap<String, ChangesetUnit> tempDeltaSourceChangesetResourcesMap = deltaSourceChangesetResourcesMap;
        deltaSourceChangesetResourcesMap = deltaTargetChangesetResourcesMap;
        deltaTargetChangesetResourcesMap = tempDeltaSourceChangesetResourcesMap;
        
        // Target-side gaps take over and both per-side maps are nulled, so only one swap is
        // supported. The common resources map is not swapped.
        gapDependentChangesets = gapDependentChangesetsForTarget;
        gapDependentChangesetsForSource = null; 
        gapDependentChangesetsForTarget = null;
    }

    /**
     * Applies only the selected changesets and removes any other changeset from the internal objects.
     * 
     * Removes any mapping information from changesets that are applicable only to the source (or
     * target).
     * 
     * @param selectedChangesets the selectedChangesets to apply
     * @param canApplyPartialChanges whether overlapping changesets can be applied. 
     */
    void applySelectedChangesets(Set<String> selectedChangesets, boolean canApplyPartialChanges) {
        // All checks run before anything is removed, so a gap exception leaves step 1 and the maps
        // unchanged. With canApplyPartialChanges set, the check is skipped entirely.
        if (!canApplyPartialChanges) {
            for (Iterator<String> selectedCsIt = selectedChangesets.iterator(); selectedCsIt.hasNext();) {
                String selectedCs = selectedCsIt.next();
                
                Collection<ChangesetUnit> dependentChangesets = gapDependentChangesets.get(selectedCs);
                if(dependentChangesets != null && dependentChangesets.size() > 0){
                    for (Iterator<ChangesetUnit> dependentChangesetIt = dependentChangesets.iterator(); dependentChangesetIt.hasNext();) {
                        ChangesetUnit dependentCs = dependentChangesetIt.next();
                        
                        if (selectedChangesets.contains(dependentCs.changeset.getChangesetConcept())) {
                            continue;
                        }
                        
                        //Gap condition. Delivering the selected changesets is going to result in the destination
                        //having wrong history. i.e. Gaps.
                        //
                        //Disallow it at this stage.
                        throw new ServerRuntimeException("Delivering the selected changesets will introduce gaps. " +
                                    "Please select all applicable outgoing changesets.");
                        
                    }
                }
            }
        }
        
        //Eliminate the non-selected ones from changesets
        for (Iterator<ChangesetUnit> itr = step1.deltaSourceChangesets.iterator(); itr.hasNext();) {
            final ChangesetUnit dsc = itr.next();
            // Removes from step 1's own list, so step 1's getter views reflect the selection.
            if (!selectedChangesets.contains(dsc.changeset.getChangesetConcept())) {
                itr.remove();
            }
        }
        
        //Eliminate mappings of non-applicable changesets 
        for (Iterator<ChangesetUnit> itr = deltaSourceChangesetResourcesMap.values().iterator(); itr.hasNext();) {
            // Only the source side is filtered. The delta target list and map keep all their
            // units.
            final ChangesetUnit dsc = itr.next();
            if (!selectedChangesets.contains(dsc.changeset.getChangesetConcept())) {
                itr.remove();
            }
        }
        
        //Remove the gaps
        for (Iterator<Map.Entry<String, ChangesetUnit>> gapItr = gapDependentChangesets.entries().iterator(); gapItr.hasNext();) {
            Map.Entry<String, ChangesetUnit> entry = gapItr.next();
            // A gap entry survives only when both its key and its dependant are selected.
            if (!selectedChangesets.contains(entry.getKey()) || 
                        !selectedChangesets.contains(entry.getValue().changeset.getChangesetConcept())) {
                gapItr.remove();
            }
        }
    }
    
    public Multimap<String, ChangesetUnit> getDeltaSourceChangesetResourcesMap() {
        return Multimaps.unmodifiableMultimap(deltaSourceChangesetResourcesMap);
    }
    
    public Multimap<String, ChangesetUnit> getDeltaTargetChangesetResourcesMap() {
        return Multimaps.unmodifiableMultimap(deltaTargetChangesetResourcesMap);
    }
    
    public Multimap<String, ChangesetUnit> getGapDependentChangesets() {
        return Multimaps.unmodifiableMultimap(gapDependentChangesets);
    }
}
