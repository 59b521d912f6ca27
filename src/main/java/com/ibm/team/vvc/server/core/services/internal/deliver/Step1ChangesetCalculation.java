/*
 * Computes, for a deliver or compare between two configurations in the same configuration space,
 * which changesets belong only to the source, only to the target, or to both. run opens read
 * access to the metadata model, and doRun does the work. It places each changeset by comparing the
 * ConfPoint of its end point with the source and target ConfPoints, keyed by changeset concept,
 * and sorts each result list by ChangesetUnit.compareTo. The results stay in package-visible
 * fields, which the merge-gap step reads and edits and swapSourceAndTarget can flip; they are null
 * until run has finished.
 */
package com.ibm.team.vvc.server.core.services.internal.deliver;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.query.QOption;
import com.ibm.team.vvc.server.common.services.query.QResult;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.core.cfunction.ConfPoint;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.ConfSpace;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.internal.ChangesetService;
import com.ibm.team.vvc.server.core.services.internal.PointService;
import com.ibm.team.vvc.server.core.util.Queries;
import com.ibm.team.vvc.shared.core.models.ChangeSet;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.Point;
import com.ibm.team.vvc.shared.core.models.deliver.DeliverSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

/**
 * Finds the delta changesets between the source and target specified.
 * 
 * Delta changesets - Changesets that are applicable to ONLY to the source configuration or the target configuration.
 * 
 * Delta source changesets - Changesets that need to be brought in to target from source. 
 * Delta target changesets - Changesets that NEED to get dropped from target in order for success.
 * 
 * 
 */
public final class Step1ChangesetCalculation implements RunnableWithContext {

    /**
     * Changesets found only under the source point, greater points first; the merge-gap step trims
     * this list in place to the selected concepts.
     */
    List<ChangesetUnit> deltaSourceChangesets;
    
    /**
     * Changesets found only under the target point, in the same order; swapSourceAndTarget
     * exchanges it with deltaSourceChangesets.
     */
    List<ChangesetUnit> deltaTargetChangesets;
    
    /**
     * For concepts present on both sides, the unit found through the target point; only
     * swapSourceAndTarget reads it.
     */
    private List<ChangesetUnit> commonChangesetsResolvedAgainstTarget;

    /**
     * For concepts present on both sides, the unit found through the current source point.
     */
    List<ChangesetUnit> commonChangesets;
    
	String sourceUri;
    String targetUri;
    
    /**
     * Not read here; the merge-gap step maps the resources of common changesets only when this is
     * compare.
     */
    DeliverSession.DeliverOperation deliverOperation;
    
    String sourceName; 
    String targetName;
    
    Point sourcePoint;
    Point targetPoint;
    
    /**
     * Reference points in confSpace that every changeset end point is compared against in doRun.
     */
    ConfPoint sourceCPoint;
    ConfPoint targetCPoint;
    
    ConfSpace confSpace;
    
    /**
     * Pairs a loaded changeset with its end point and that point's ConfPoint. The ConfPoint drives
     * sorting and the merge-gap checks, and mappings stays null until the merge-gap step fills it,
     * keyed by mapping concept.
     */
    public static class ChangesetUnit implements Comparable<ChangesetUnit> {

        public ChangeSet changeset;
        public Point vvcPoint;
        public ConfPoint cPoint;
        
        /**
         * Filled in by step 2.
         */
        public Map<String, Mapping> mappings; 
        
        public ChangesetUnit(ChangeSet changeset, Point vvcPoint, ConfPoint cPoint) {
            this.changeset = changeset;
            this.vvcPoint = vvcPoint;
            this.cPoint = cPoint;
        }
        
        /**
         * Compares the sort order of two {@link ChangeSet} based on their {@link ConfPoint}. 
         * 
         * @return -1 if this point is greater than the point of cs2, 0 if they are equal,
         *         1 if this point is lesser.
         * @throws ServerRuntimeException if the points are unordered.
         */
        @Override
        public int compareTo(ChangesetUnit cs2){
            // Any ordering other than the three cases leaves the switch and reaches the exception,
            // so sorting a list that holds two unordered units fails.
            MetadataModel.ORDERING point2ordering = this.cPoint.compare(cs2.cPoint);
            
            switch(point2ordering){
            case LESSER:
                //This Point comes after that point
                return 1;
            case EQUAL:
                return 0;
            case GREATER:
                //This Point comes first
                return -1;
            }
            
            throw new ServerRuntimeException("Step 1 calculated changesets that " +
                    "were unordered.");
        }
            
        @Override
        public String toString() {
            // Renders as the changeset concept, the key used for the maps in doRun.
            return changeset.getChangesetConcept();
        }

    }
    
    public Step1ChangesetCalculation(DeliverSession.DeliverOperation deliverOperation, String sourceUri, String targetUri) {
		this.sourceUri = sourceUri;
		this.targetUri = targetUri;
		this.deliverOperation = deliverOperation;
    }

    @Override
    public void run(final RequestContext context) {
        
        // doRun gets the MetadataModel only through this callback; run ignores what the accessor
        // returns, since the results land in fields.
        MetadataModelManager.readAccess(new MetadataModelManager.Accessor() {

            @Override
            public Object access(MetadataModel metadataModel) {
                doRun(context, metadataModel);
                
                return new Object();
            }
        });
    }
	
	private void doRun(RequestContext context, MetadataModel mm) {
	    Conf sourceConfig = mm.getConf(sourceUri);
	    Conf targetConfig = mm.getConf(targetUri);
	    
	    // Both URIs must resolve in the model; an unknown URI fails the Eclipse Assert before any
	    // field is set.
	    Assert.isNotNull(sourceConfig, "Source configuration cannot be found.");
        Assert.isNotNull(targetConfig, "Target configuration cannot be found.");	    
	    
	    sourceName = sourceConfig.title;
	    targetName = targetConfig.title;
	    
        PointService pService = (PointService) context.getService(PointService.class); 
	    
        sourcePoint = sourceConfig.point;
        targetPoint = targetConfig.point;
        
	    // confSpace is taken from the source point's space and used for both ConfPoints, so a null
	    // space, or a target in another space, stops here.
	    Assert.isTrue(sourcePoint.getConfigurationSpace() != null && 
	            sourcePoint.getConfigurationSpace().equals(targetPoint.getConfigurationSpace()), 
               "Source and target configurations must be within the same configuration space.");
	    
        // Every changeset of the space is fetched, not only those of the two configurations; the
        // point comparisons below do the filtering.
        Iterator<QResult> iterator = context.getQueryService().query(
                Query.of(Queries.getAllChangeSetsInSpace, "space" , sourcePoint.getConfigurationSpace()),
                new QOption[0]).iterator();
	    
	    List<ChangeSet> allChangesets = new ArrayList<ChangeSet>();
	    ChangesetService csService = (ChangesetService) context.getService(ChangesetService.class);

	    List<String> allChangesetUris = new ArrayList<String>();
	    // Rows without a uri value are skipped, and the rest are loaded in one batch call.
	    while (iterator.hasNext()) {
            QResult qResult = (QResult) iterator.next();
            String csUri = (String) qResult.get("uri");
            if (csUri != null) {
                allChangesetUris.add(csUri);
            }
        }
	    allChangesets.addAll(csService.load(allChangesetUris));
        
	    Map<String, ChangesetUnit> deltaSourceChangesetsMap = new HashMap<String, ChangesetUnit>(); 
	    Map<String, ChangesetUnit> deltaTargetChangesetsMap = new HashMap<String, ChangesetUnit>(); 
        Map<String, ChangesetUnit> commonChangesetsMapResolvedAgainstSource = new HashMap<String, ChangesetUnit>();
        Map<String, ChangesetUnit> commonChangesetsMapResolvedAgainstTarget = new HashMap<String, ChangesetUnit>();
	    
	    //Calculate delta source in 1 pass
	    //iterate over delta source and target and remove the corresponding changeset from delta target AND
	    //source. If a changeset is encountered in target, it is not a member of delta source.
	    //Get the intersection of the two delta maps, then deltaSourceChangesetsMap and deltaTargetChangesetsMap will contain
	    //correct delta maps.
	    confSpace = mm.getConfSpace(sourcePoint.getConfigurationSpace());
        sourceCPoint = new ConfPoint(sourcePoint, confSpace);
        targetCPoint = new ConfPoint(targetPoint, confSpace);
	    
	    // With no changesets the loop is skipped, and all four result lists end up empty.
	    if (!allChangesets.isEmpty()) {
    
	        for (ChangeSet changeset : allChangesets) {
	            
	            //Skip changesets without an end point
	            String endPoint = changeset.getEndPoint();
	            if (endPoint == null) {
	                continue;
	            }
	            
                // A changeset whose end point does not load, or lacks the time-order dimension,
                // lands in no list at all.
                Point point = pService.load(endPoint);
                if (point == null || 
                        !point.getDimensionsAndValues().containsKey("http://galbenia.net/ns/vvc#timeOrder")) {
                    //Skip points that have no time order value
                    continue;
                }
                
                String csUri = changeset.getUri();
                //Remove the changeSet property so that it won't be used for indexing
                point.remove("http://galbenia.net/ns/vvc/ootb#changeSet");
                
                // The ConfPoint is built after the removal, and the same trimmed Point is kept as
                // vvcPoint.
                ConfPoint csPoint = new ConfPoint(point, confSpace);
                
                ChangesetUnit changeSetUnit = null;
                
                // Find delta source changesets
                if(!csPoint.hasGreaterOrUnorderedValues(sourceCPoint)) {
                    //Delta Source Changeset.
                    changeset = csService.load(csUri);
                    // A false hasGreaterOrUnorderedValues against the source point puts the
                    // changeset on the source side; it is reloaded by URI first. Keys are
                    // concepts, so a later changeset with the same concept replaces an earlier
                    // one.
                    changeSetUnit = new ChangesetUnit(changeset, point, csPoint);
                    deltaSourceChangesetsMap.put(changeset.getChangesetConcept(), changeSetUnit);
                } 
                
                if(!csPoint.hasGreaterOrUnorderedValues(targetCPoint)) {
                    // Delta Target Changeset.
                    if(changeSetUnit == null){
                        // Avoid creating ChangeSet objects if we don't need.
                        changeset = csService.load(csUri);
                        changeSetUnit = new ChangesetUnit(changeset, point, csPoint);
                    }
                    // When the changeset also matched the source, the same unit object goes into
                    // both maps, so it is treated as common below.
                    deltaTargetChangesetsMap.put(changeSetUnit.changeset.getChangesetConcept(), changeSetUnit);
                } 
	        }
	    }
	    
	    // Example: source map {A, B} and target map {A, C} end as delta source {B}, delta target
	    // {C} and common {A}. The two common maps keep the target's and the source's unit for A,
	    // which can differ when two changesets share concept A.
	    Iterator<Map.Entry<String, ChangesetUnit>> itr = deltaTargetChangesetsMap.entrySet().iterator();
	    while(itr.hasNext()){
	        Map.Entry<String, ChangesetUnit> entry = (Map.Entry<String, ChangesetUnit>) itr.next();
            String csConcept = (String) entry.getKey();
            
            ChangesetUnit sourceChangesetUnit = deltaSourceChangesetsMap.remove(csConcept);
            if(sourceChangesetUnit != null){
                //There is common changeset.
                commonChangesetsMapResolvedAgainstTarget.put(csConcept, (ChangesetUnit) entry.getValue());
                commonChangesetsMapResolvedAgainstSource.put(csConcept, sourceChangesetUnit);
                // Removing through itr changes the HashMap without a
                // ConcurrentModificationException.
                itr.remove();
            }
	    }
	    
	    deltaSourceChangesets = new ArrayList<ChangesetUnit>();
	    deltaSourceChangesets.addAll(deltaSourceChangesetsMap.values());
	    // Comparing two unordered units throws ServerRuntimeException, and doRun stops before
	    // building the later lists.
	    Collections.sort(deltaSourceChangesets);
	    
	    deltaTargetChangesets = new ArrayList<ChangesetUnit>();
        deltaTargetChangesets.addAll(deltaTargetChangesetsMap.values());
        Collections.sort(deltaTargetChangesets);
        
        commonChangesetsResolvedAgainstTarget = new ArrayList<ChangesetUnit>();
        commonChangesetsResolvedAgainstTarget.addAll(commonChangesetsMapResolvedAgainstTarget.values());
        Collections.sort(commonChangesetsResolvedAgainstTarget);
        
        commonChangesets = new ArrayList<ChangesetUnit>();
        commonChangesets.addAll(commonChangesetsMapResolvedAgainstSource.values());
        Collections.sort(commonChangesets);
	}
	
	/**
	 * Swaps the source and target
	 */
    void swapSourceAndTarget() {
        // Exchanges the source and target fields so that later steps treat the old target as the
        // source; confSpace and deliverOperation stay as they are. commonChangesets takes the
        // target-resolved list, and that list is nulled, so a second call would leave
        // commonChangesets null.
        List<ChangesetUnit> tempDeltaSourceChangesets = deltaSourceChangesets;
        deltaSourceChangesets = deltaTargetChangesets;
        deltaTargetChangesets = tempDeltaSourceChangesets;
        
        commonChangesets = commonChangesetsResolvedAgainstTarget;
        commonChangesetsResolvedAgainstTarget = null; 
        
        String temp = sourceUri;
        sourceUri = targetUri;
        targetUri = temp;
        
        temp = sourceName;
        sourceName = targetName;
        targetName = temp;
        
        Point tempSourcePoint = sourcePoint;
        sourcePoint = targetPoint;
        targetPoint = tempSourcePoint;
        
        ConfPoint tempSourceCPoint = sourceCPoint;
        sourceCPoint = targetCPoint;
        targetCPoint = tempSourceCPoint;
    }
    
    public List<ChangesetUnit> getDeltaSourceChangesets() {
        // Read-only views over the live lists, so removals made through the fields by the
        // merge-gap step show through; before run they wrap null and throw NullPointerException.
        return Collections.unmodifiableList(deltaSourceChangesets);
    }
    
    public List<ChangesetUnit> getDeltaTargetChangesets() { 
        return Collections.unmodifiableList(deltaTargetChangesets);
    }
    
    public List<ChangesetUnit> getCommonChangesets() { 
        return Collections.unmodifiableList(commonChangesets);
    }
}
