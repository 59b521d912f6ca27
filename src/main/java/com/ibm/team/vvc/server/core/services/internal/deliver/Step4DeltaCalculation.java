package com.ibm.team.vvc.server.core.services.internal.deliver;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.core.cfunction.CFunctionService.MappingAndVersion;
import com.ibm.team.vvc.server.core.cfunction.ConfPoint;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.indexer.ConfigurationManager;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationMappingsFinder;
import com.ibm.team.vvc.server.core.services.internal.MappingService;
import com.ibm.team.vvc.server.core.services.internal.PointService;
import com.ibm.team.vvc.server.core.services.internal.deliver.Step1ChangesetCalculation.ChangesetUnit;
import com.ibm.team.vvc.shared.core.models.ChangeSet;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.deliver.DeliverSession.DeliverOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The fourth step of the Deliver algorithm. It involves calculating Source versions, Target versions and Common versions.
 * In presence of three versions, it is easy to identify Incoming, Outgoing, Conflicting or Sleeper deltas.
 */
public final class Step4DeltaCalculation implements RunnableWithContext {

	/**
	 * The Delta types
	 */
	public enum DeltaType {
		/**
		 * When common != mainline (good for source) then the change gets slept
		 */
		Conflicting,

		/**
		 * When common != dest but source == common then the change is permitted
		 */
		Outgoing,

		/**
		 * When source == dest meaning some other stream did the same changes and dest hasn't pulled yet
		 */
		Sleeper,

		/**
		 * When source == common meaning nothing was checked in and we are pulling changes
		 */
		Incoming,

		/**
		 * When doing a compare, we will use this type to set the source and common delta for all the concepts
		 * which shouldn't be considered for delivery and is used only for comparing source and target
		 */ 
		CompareOnly
	}
	
	/**
	 * Container class for mapping and changeset
	 */
	public static class MappingAndChangeset {
		
		/**
		 * The latest <class>Mapping</class>
		 */
		public Mapping mapping; 
		
		/**
		 * The <class>ChangeSet</class>
		 */
		public ChangeSet changeset;

		/**
		 * The MappingAndChangeset constructor
		 * 
		 * @param mapping
		 * @param changeset
		 */
		public MappingAndChangeset(Mapping mapping, ChangeSet changeset) {
			this.mapping = mapping;
			this.changeset = changeset;
		}
	}
	
	/**
	 * The previously executed step
	 */
	Step3ChangesetPicker step3;
	

	/**
	 * The second previous step
	 */
	Step2MergeGapDetection step2;
	
	/**
	 * The set of impacted concepts
	 */
	List<String> concepts;
	
	/**
	 * The impacted concept from target configuration
	 */
	List<String> targetConcepts;
	/**
	 * The calculated types of deltas
	 */
	Map<String, DeltaType> deltas;

	/**
	 * Map between the <class>Mapping</class> URI and the Common <class>HistoryVersion</class>(s)
	 */
	Multimap<String, ChangesetUnit> commonChangesetResourcesMap;
	
	
	/**
	 * The Delta Source versions per resource
	 */
	Map<String, MappingAndChangeset> deltaSourceVersions;

	/**
	 * The Delta Target versions per resource
	 */
	Map<String, Mapping> deltaTargetVersions;

	/**
	 * The common versions per resource
	 */
	Map<String, Mapping> commonVersions;

	
	/**
	 * The constructor
	 * 
	 * @param step3
	 */
	public Step4DeltaCalculation(Step3ChangesetPicker step3) {
		this.step3 = step3;
		this.step2 = step3.step2;

		this.commonChangesetResourcesMap = ArrayListMultimap.create();
		
		this.deltas = new HashMap<String, DeltaType>();

		this.deltaSourceVersions = new HashMap<String, MappingAndChangeset>();
		this.deltaTargetVersions = new HashMap<String, Mapping>();
		this.commonVersions = new HashMap<String, Mapping>();
	}
	
	
	/**
	 * Order matters: concepts come from the source side first, and target, common and delta
	 * lookups all take that list as input.
	 */
	public void run(RequestContext context) {
		MappingService mappingService = (MappingService) context.getService(MappingService.class);
		
		// Common changesets are indexed per concept here so that calculateCommonVersions can read
		// commonChangesetResourcesMap.
		Step2MergeGapDetection.mapResources(mappingService, commonChangesetResourcesMap, step2.step1.commonChangesets);

		concepts = calculateDeltaSourceVersions(context);
		calculateDeltaTargetVersions(context);
		if(step2.step1.deliverOperation ==  DeliverOperation.compare) {
			// Target-only concepts are the ones missing from concepts, so this must run after the
			// source pass. The next call then appends those concepts to concepts.
			calculateIncomingDeltaTargetVersions(context);
			calculateSourceVersionsofIncomingDeltaTargetVersions(context);
		}
		
		// In compare mode, concepts already holds the target-only concepts appended by the
		// previous block.
		calculateCommonVersions(context, concepts);
		if(step2.step1.deliverOperation ==  DeliverOperation.compare) {
			calculateCommonVersions(context, targetConcepts);
		}
		
		// Deltas need all three version maps filled, so this runs last. A later pass overwrites an
		// earlier delta type for the same concept.
		calculateDeltas(context, concepts);
		if(step2.step1.deliverOperation ==  DeliverOperation.compare) {
			calculateDeltas(context, targetConcepts);
		}
	}

	/**
	 * While comparing, we should pick up all the impacted concepts in the target as well 
	 * whether their source counterparts have changed or not, so that the target can be brought into sync
	 * @param context
	 */
	private void calculateSourceVersionsofIncomingDeltaTargetVersions(RequestContext context) {

		// Looks up target-only concepts in the source configuration. Only those found there with
		// both a mapping and a version get a source entry.
		Map<String, MappingAndVersion> mavs = new ConfigurationMappingsFinder(context, MetadataModelManager.getConf(step2.step1.sourceUri))
				.find(this.targetConcepts);
		List<String> mappingUris = new ArrayList<String>();
		for (MappingAndVersion mAndV : mavs.values()) {
			if (mAndV.mapping != null && mAndV.version != null) {
				this.concepts.add(mAndV.mapping);
				mappingUris.add(mAndV.mapping);
			}  
		 
		}
		MappingService mappingService = (MappingService) context.getService(MappingService.class);

		List<Mapping> mappings = mappingService.get(mappingUris);
		for (Mapping mapping : mappings) {

			// These concepts carry no source changeset, so each is paired with an empty ChangeSet.
			MappingAndChangeset mappingAndChangeset = new MappingAndChangeset(mapping,
					new ChangeSet());
			this.deltaSourceVersions.put(mapping.getConcept(), mappingAndChangeset);
		
		}
	}
	

	/**
	 * While comparing, if there are new concepts in the target, we want figure out those and set their source
	 * versions as null which is later used to populate the locations accordingly.
	 * 
	 * 
	 * @param context
	 */
	private void calculateIncomingDeltaTargetVersions(RequestContext context) {
		
		Map<String, Collection<ChangesetUnit>> map = step2.deltaTargetChangesetResourcesMap.asMap();

		// Assigned before the empty check, so targetConcepts is never null once compare mode
		// reaches this point.
		this.targetConcepts = new ArrayList<String>();
		
		for (Entry<String, Collection<ChangesetUnit>> entry : map.entrySet()) {
			String entryConcept = entry.getKey();
			if (!this.concepts.contains(entryConcept)) {
				this.targetConcepts.add(entryConcept);
			}
		}
		
		// With no target-only concepts there is nothing to look up, and no target versions are
		// added.
		if (this.targetConcepts.size() == 0) {
			return;
		}
		
		Map<String, MappingAndVersion> mavs = new ConfigurationMappingsFinder(context, MetadataModelManager.getConf(step2.step1.targetUri))
				.find(this.targetConcepts);
		List<String> mappingUris = new ArrayList<String>();
		for (MappingAndVersion mAndV : mavs.values()) {
			if (mAndV.mapping != null && mAndV.version != null) {
				mappingUris.add(mAndV.mapping);
			} 
			
		}
		
		MappingService mappingService = (MappingService) context.getService(MappingService.class);

		List<Mapping> mappings = mappingService.get(mappingUris);
		for (Mapping mapping : mappings) {

			this.deltaTargetVersions.put(mapping.getConcept(), mapping);
		}
	}
	
	/**
	 * Calculates the <code>deltaSourceVersions</code>
	 * 
	 * @param context
	 *            the <class>RequestContext</class>
	 * @return the list of resources impacted
	 */
	private List<String> calculateDeltaSourceVersions(RequestContext context) {
		Map<String, Collection<ChangesetUnit>> map = step2.deltaSourceChangesetResourcesMap.asMap();
		
		Map<String, Collection<ChangesetUnit>> mapcommon = step2.deltaCommonChangesetResourcesMap.asMap();

		List<String> concepts = new ArrayList<String>();
		for (Entry<String, Collection<ChangesetUnit>> entry : map.entrySet()) {
			String concept = entry.getKey();
			concepts.add(concept);
			List<ChangesetUnit> value = (List<ChangesetUnit>)entry.getValue();
			// The last unit in the list is taken as the most recent source change for this
			// concept.
			ChangesetUnit changesetUnit = value.get(value.size() - 1);
			ConfPoint sourceCPoint = changesetUnit.cPoint; 

			// Find the latest Mapping version in changesets after the common point
			MappingAndChangeset mappingAndChangeset = new MappingAndChangeset(
						changesetUnit.mappings.get(concept),
						changesetUnit.changeset);
			
			// Outside compare, the latest source unit is always used.
			if(step2.step1.deliverOperation != DeliverOperation.compare){
				this.deltaSourceVersions.put(concept, mappingAndChangeset);
				continue;
			}

			List<ChangesetUnit> result = (List<ChangesetUnit>)mapcommon.get(concept);
			if(result != null && result.isEmpty() == false) {
				ChangesetUnit changesetUnitCommon = result.get(result.size() - 1); 
				MappingAndChangeset mappingAndChangesetCommon = new MappingAndChangeset(
						changesetUnitCommon.mappings.get(concept),
						changesetUnitCommon.changeset);
				// Source wins when its point is greater than or unordered with the last common
				// unit's point. Otherwise the common unit's mapping and changeset are recorded.
				if(sourceCPoint.hasGreaterOrUnorderedValues(changesetUnitCommon.cPoint)) {
					this.deltaSourceVersions.put(concept, mappingAndChangeset);
				} else {
					this.deltaSourceVersions.put(concept, mappingAndChangesetCommon);
				}
			} else {
				this.deltaSourceVersions.put(concept, mappingAndChangeset);
			}
			
		}

		return concepts;
	}

	/**
	 * Calculates the <code>deltaTargetVersions</code>
	 * 
	 * @param context
	 *            the <class>RequestContext</class>
	 */
	private void calculateDeltaTargetVersions(RequestContext context) {
		
		// Waits for pending updates of the target configuration before its mappings are read.
		ConfigurationManager.waitForUpdates(step2.step1.targetUri);
		
		Map<String, MappingAndVersion> mavs = new ConfigurationMappingsFinder(context, MetadataModelManager.getConf(step2.step1.targetUri))
				.find(concepts);
		List<String> mappingUris = new ArrayList<String>();
		for (MappingAndVersion mAndV : mavs.values()) {
			// A concept with no target mapping gets no entry, so its dtv is null in
			// calculateDeltas.
			if (mAndV.mapping != null) { // TODO - MappingAndVersion must include
												// version - for now assuming if
												// mapping != null, then version !=
												// null
				mappingUris.add(mAndV.mapping);
			}
		}
		MappingService mappingService = (MappingService) context.getService(MappingService.class);

		List<Mapping> mappings = mappingService.get(mappingUris);
		for (Mapping mapping : mappings) {

			this.deltaTargetVersions.put(mapping.getConcept(), mapping);
		}
	}

	/**
	 * Calculates the <code>commonVersions</code>
	 * 
	 * @param context
	 *            the <class>RequestContext</class>
	 * @param conceptList
	 *            the list of impacted concepts
	 */
	private void calculateCommonVersions(RequestContext context, List<String> conceptList) {
		for (String concept : conceptList) {
			List<ChangesetUnit> changesets = (List<ChangesetUnit>) commonChangesetResourcesMap
					.get(concept);
			// Example: with the full order a-b-c-d, common units at a, b and d, and the first
			// source unit at c, d is skipped and b's mapping becomes the common version. If no
			// unit is lower, the concept gets no common version.
			if (changesets != null && !changesets.isEmpty()) {
				List<ChangesetUnit> sourceChangesets = (List<ChangesetUnit>) step2.deltaSourceChangesetResourcesMap
						.get(concept);
				// sourceCs is the earliest source unit. With no source units every common unit
				// qualifies, so the latest one is taken.
				ChangesetUnit sourceCs = sourceChangesets == null
						|| sourceChangesets.size() <= 0 ? null : sourceChangesets.get(0);

				// Starting from the most recent change to the least recent,
				// lets try and find the most recent <changesetUnit> whose CPOint
				// is lower in the full order (a-b-c-d) than the <sourceCs>
				for (int i = changesets.size() - 1; i >= 0; i--) {
					ChangesetUnit changesetUnit = changesets.get(i);
					boolean lowerThanSource = sourceCs == null ||
							 
						changesetUnit.cPoint
									.isLowerInFullOrder(sourceCs.cPoint);
					if (lowerThanSource) {
						this.commonVersions.put(concept, changesetUnit.mappings.get(concept));
						break; // Do not check any more changeset units
					}
				}

			}
		}
	}

	/**
	 * Compares the <code>deltaSourceVersions</code>, <code>deltaTargetVersions</code> and
	 * <code>commonVersions</code> to calculate the <class>DeltaType</class>
	 * 
	 * @param context
	 *            the <class>RequestContext</class>
	 */
	private void calculateDeltas(RequestContext context, List<String> concepts) {
		// targetConcepts is null unless the compare-only lookups have run.
		if (concepts == null) {
			return;
		}
		for (String concept : concepts) {
			MappingAndChangeset dsv = this.deltaSourceVersions.get(concept);
			Mapping dtv = this.deltaTargetVersions.get(concept);
			Mapping cv = this.commonVersions.get(concept);
 
			// A missing common version never matches the source. A concept absent from both common
			// and target counts as target unchanged.
			boolean sourceAndCommonSame = cv == null ? false :
				areVersionsSame(dsv.mapping.getVersion(), cv.getVersion());

			boolean targetAndCommonSame = (cv == null && dtv == null)
					|| (cv != null && dtv != null && areVersionsSame(cv.getVersion(), dtv.getVersion()));

			boolean sourceAndTargetSame = dtv != null && dsv != null && areVersionsSame(
					dsv.mapping.getVersion(), 
					dtv.getVersion());
			
			// True when the common point is neither lower than nor unordered with the source
			// point. This yields Conflicting even when target still equals common.
			boolean isCommonPointGreaterThanSourcePoint = false;
			if(dsv != null && cv != null) { //Only a non null source version can exist with a common version
				
				PointService service = (PointService) context.getService(PointService.class);
				ConfPoint commonPoint = new ConfPoint(service.load(cv.getPoint()), step2.step1.confSpace);
				ConfPoint sourcePoint = new ConfPoint(service.load(dsv.mapping.getPoint()), step2.step1.confSpace);
				
				isCommonPointGreaterThanSourcePoint = !commonPoint.hasLesserOrUnorderedValues(sourcePoint);
			}
			
			// The branches below are checked in order, so Conflicting takes precedence. A conflict
			// needs a source version that differs from both common and target.
			boolean targetNoSource = dtv != null && dsv == null;

			// If the target resource is identical to the common resource, then the changeset picker will not have picked it up as a conflict even
			// though the target is not at the same configuration.
			if ((!sourceAndCommonSame && (!targetAndCommonSame || isCommonPointGreaterThanSourcePoint)) && !sourceAndTargetSame && dsv != null) {
				// Multiple streams have modified the resource ahead of source
				this.deltas.put(concept, DeltaType.Conflicting);
			} else if(!sourceAndCommonSame && targetAndCommonSame && !sourceAndTargetSame) {
				// Outgoing: source differs from common while target still equals common.
				this.deltas.put(concept, DeltaType.Outgoing);
			} else if (sourceAndTargetSame) {
				// The change is already present in destination
				this.deltas.put(concept, 	DeltaType.Sleeper);
			} else if(step2.step1.deliverOperation ==  DeliverOperation.compare) {
				// Reached only when source and target differ, so in compare mode every remaining
				// concept becomes CompareOnly. Outside compare, such a concept gets no delta
				// entry.
				if((targetNoSource && !targetAndCommonSame) || !sourceAndTargetSame) {
					this.deltas.put(concept, 	DeltaType.CompareOnly);
				}
			} 
			
		}
	}

	/**
	 * Checks if the versions are identical
	 * 
	 * @param version1
	 * @param version2
	 * @return true of false
	 */
	private boolean areVersionsSame(String version1, String version2) {
		// Two nulls match, which marks a deletion on both sides. A single null never matches.
		if ((version1 == null && version2 == null) /*true only on delete*/
				|| (version1 != null && version1.equals(version2))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns an umnodifiable multimap which contains all the common changesequence units
	 * 
	 * @return
	 */
	public Multimap<String, ChangesetUnit> getCommonChangesetResourcesMap() {
		// These read-only views wrap the live collections, so they reflect later changes.
		return Multimaps.unmodifiableMultimap(this.commonChangesetResourcesMap);
	}

	/**
	 * Returns an umnodifiable map which contains the latest common versions
	 * 
	 * @return
	 */
	public Map<String, Mapping> getCommonVersions() {
		return Collections.unmodifiableMap(this.commonVersions);
	}

	
	/**
	 * Returns an umnodifiable list which contains the names/URIs of the impacted concepts
	 * 
	 * @return
	 */
	public List<String> getConcepts() {
		// Throws until run has assigned concepts.
		return Collections.unmodifiableList(this.concepts);
	}

	/**
	 * Returns an umnodifiable map which contains the delta types of the respective impacted concepts
	 * 
	 * @return
	 */
	public Map<String, DeltaType> getDeltas() {
		return Collections.unmodifiableMap(this.deltas);
	}

	/**
	 * Returns an umnodifiable map which contains the delta source versions mapped to the 
	 * respective impacted concepts
	 * 
	 * @return
	 */
	public Map<String, MappingAndChangeset> getDeltaSourceVersions() {
		return Collections.unmodifiableMap(this.deltaSourceVersions);
	}
	
	/**
	 * Returns an umnodifiable map which contains the delta target versions mapped to the 
	 * respective impacted concepts
	 * 
	 * @return
	 */
	public Map<String, Mapping> getDeltaTargetVersions() {
		return Collections.unmodifiableMap(this.deltaTargetVersions);
	}
}
