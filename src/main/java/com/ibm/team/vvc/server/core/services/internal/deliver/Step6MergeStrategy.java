/*
 * Sixth step of the deliver calculation: turns the resolved conflicts and accepted outgoing deltas
 * from step 5 into merge target changesets and commits their mappings. run first gives each delta
 * source changeset concept a MergeRule. It then maps each concept either to itself or to one
 * shared, newly generated group concept, and creates one merge target changeset per target
 * concept. Next it fills those changesets with bulk mappings by walking the delta source
 * changesets from last to first, and commits them in delta source order. Resolved concepts that no
 * delta source changeset claimed are committed as extra mappings at the target configuration's
 * point. The steps share state through the maps below, so they must run in the order run uses.
 */
package com.ibm.team.vvc.server.core.services.internal.deliver;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.core.bundle.Messages;
import com.ibm.team.vvc.server.core.services.internal.ChangesetHelperService;
import com.ibm.team.vvc.server.core.services.internal.ChangesetService;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationResourceService;
import com.ibm.team.vvc.server.core.services.internal.CounterService;
import com.ibm.team.vvc.server.core.services.internal.MappingService;
import com.ibm.team.vvc.server.core.services.internal.deliver.Step4DeltaCalculation.DeltaType;
import com.ibm.team.vvc.server.core.services.internal.deliver.Step5ResourceMerge.ResolvedVersion;
import com.ibm.team.vvc.shared.core.models.BulkMapping;
import com.ibm.team.vvc.shared.core.models.BulkMappings;
import com.ibm.team.vvc.shared.core.models.ChangeSet;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.Mapping;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;

/**
 * This is the sixth step in the deliver command calculation (the MERGE
 * strategy).
 *
 */
public final class Step6MergeStrategy implements RunnableWithContext {

	// Input
	Step5ResourceMerge step5;
	/**
	 * Earlier steps, reached in the constructor through each step's reference to its predecessor;
	 * only their computed fields are read here.
	 */
	Step4DeltaCalculation step4;
	Step3ChangesetPicker step3;
	Step2MergeGapDetection step2;
	Step1ChangesetCalculation step1;

	// Internals
	private Map<String, Step5ResourceMerge.ResolvedVersion> resolvedandAddlList;
	/**
	 * Rule per delta source changeset concept, filled by getRule and reused as a cache so each
	 * concept is evaluated once.
	 */
	Map<String, MergeRule> mergeRulesForChangesetConcepts;
	/**
	 * Delta source changeset concept to merge target concept: ReuseCC maps a concept to itself,
	 * NewCC maps it to groupChangesetConcept, and None concepts get no entry, so their changesets
	 * are skipped later.
	 */
	Map<String, String> dscConceptsVsMtConcepts;
	/**
	 * Merge target concept to its changeset and pending mappings; commitChangesets removes each
	 * entry as it commits it.
	 */
	Map<String, ChangesetAndBulkMapping> mergeTargetChangesetsMap;
	/**
	 * Shared concept for all NewCC changesets and for duplicated mappings, generated lazily at
	 * most once per run.
	 */
	private String groupChangesetConcept = null;

	// Output/Results
	private boolean shareChangesets = true;

	public static enum MergeRule {
		ReuseCC, NewCC, None // None: there might be no rule for MERGE
	}

	/**
	 * Pairs a loaded merge target changeset with the mappings to commit into it, keyed by resource
	 * concept so each concept gets at most one mapping.
	 */
	public static class ChangesetAndBulkMapping {
		public ChangeSet changeset;
		public Map<String, BulkMapping> conceptToBulkMapping;

		public ChangesetAndBulkMapping(ChangeSet changeset) {
			conceptToBulkMapping = new HashMap<String, BulkMapping>();
			this.changeset = changeset;
		}
	}

	/**
	 * Walks the step chain back from step 5 so every earlier result is reachable without passing
	 * each step in.
	 */
	public Step6MergeStrategy(Step5ResourceMerge step5) {
		this.step5 = step5;
		this.step4 = step5.step4;
		this.step3 = step4.step3;
		this.step2 = step3.step2;
		this.step1 = step2.step1;
		this.mergeRulesForChangesetConcepts = new HashMap<String, MergeRule>();
		this.dscConceptsVsMtConcepts = new HashMap<String, String>();
		this.mergeTargetChangesetsMap = new HashMap<String, ChangesetAndBulkMapping>();
	}

	@Override
	public void run(RequestContext context) {
		// Copy, so that removals in applyMergeTargetFunctionForDSC leave step 5's map intact;
		// whatever remains afterwards are resolved concepts that no delta source changeset holds.
		this.resolvedandAddlList = new HashMap<String, Step5ResourceMerge.ResolvedVersion>(step5.resolvedConflictDeltas);

		// Order matters: concepts need rules, changesets need target concepts, and mappings need
		// the changesets to exist.
		applyRules(context);
		calculateMergeTargetConcepts(context);
		createMergeTargetChangesets(context);
		applyMergeTargetFunctionForAllDSC(context);

		// Check if every resolved resource version matches exactly the existing resource version in the incoming PTH.
		// If true, duplicate those mappings into the group 'Merge Target Concept'.
		if (doMergedVersionsMatchSource(context)) {
			// duplicate the existing/source mappings to the new cs
			this.duplicateMappingsInNewMergeConcept(context);
		}

		// Group changeset entries added by the duplication step are committed here as well.
		commitChangesets(context);
		// Only concepts that were never removed while filling the merge targets are left.
		if (this.resolvedandAddlList.size() > 0) {
			commitAddlMappings(context);
		}
	}

	/**
	 * Puts a mapping for every resolved concept into the group changeset, creating the group
	 * concept and its changeset first if no NewCC rule produced them; an existing mapping for the
	 * same concept is replaced.
	 */
	private void duplicateMappingsInNewMergeConcept(RequestContext context) {
		if (groupChangesetConcept == null) {
			groupChangesetConcept = createNewConcept(context);
		}
		ChangesetAndBulkMapping changesetAndBulkMapping = this.mergeTargetChangesetsMap.get(groupChangesetConcept);
		if (changesetAndBulkMapping == null) {
			String[] names = ((CounterService) context.getService(CounterService.class)).genStringIds("deliver", 1);
			Locale locale = HttpUtils.getLocaleOfRequest(context.getRequest());
			String mergeTargetName = MessageFormat.format(Messages.getClientString("Merge_auto_generated", locale), names[0]);
			changesetAndBulkMapping = createMergeTargetChangeset(groupChangesetConcept, mergeTargetName, context);
			mergeTargetChangesetsMap.put(groupChangesetConcept, changesetAndBulkMapping);
		}
		// Reads step 5's full map, not the copy, so concepts already removed from the copy are
		// duplicated too.
		Map<String, Step5ResourceMerge.ResolvedVersion> resolvedConflictDeltas = step5.getResolvedConflictDeltas();
		Iterator<Map.Entry<String, Step5ResourceMerge.ResolvedVersion>> iterator = resolvedConflictDeltas.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Step5ResourceMerge.ResolvedVersion> entry = iterator.next();
			String resourceConceptUri = entry.getKey();
			String resolvedVersion = ((Step5ResourceMerge.ResolvedVersion)entry.getValue()).version;
			BulkMapping bulkMapping = new BulkMapping(resourceConceptUri, resolvedVersion);
			changesetAndBulkMapping.conceptToBulkMapping.put(resourceConceptUri, bulkMapping);
		}
	}

	/**
	 * Returns true only if every resolved concept has a source version from step 4 and the two
	 * versions are equal. An empty resolved map returns false.
	 */
	private boolean doMergedVersionsMatchSource(RequestContext context) {
		
		Map<String, Step5ResourceMerge.ResolvedVersion> resolvedConflictDeltas = step5.getResolvedConflictDeltas();
		if (resolvedConflictDeltas.size() == 0) {
			return false; // nothing conflicting to resolve
		}
		Map<String, Step4DeltaCalculation.MappingAndChangeset> deltaSourceVersions = step4.deltaSourceVersions;
 		Iterator<Map.Entry<String, Step5ResourceMerge.ResolvedVersion>> iterator = resolvedConflictDeltas.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Step5ResourceMerge.ResolvedVersion> entry = iterator.next();
			String conceptUri = entry.getKey();
			String resolvedVersion = ((Step5ResourceMerge.ResolvedVersion)entry.getValue()).version;
			
			Step4DeltaCalculation.MappingAndChangeset mappingAndChangeset = deltaSourceVersions.get(conceptUri);
			if (mappingAndChangeset == null) {
				return false; // no existing resource version in the incoming PTH, this is the first proposed checkin of this resource
			}
			String sourceVersion = mappingAndChangeset.mapping.getVersion();
			// Two null versions count as a match; a null on one side only does not, so the method
			// returns false.
			boolean bothNull = (sourceVersion==null && resolvedVersion==null);
			if (bothNull || sourceVersion != null && sourceVersion.equals(resolvedVersion)) {
				continue;
			} 
			return false; // if just one resolved resource version does not exactly match existing source version
		}
		return true; // all of the resolved resource versions matched an existing resource version in the incoming PTH
	}

	/**
	 * Removing each entry on commit means a target shared by several changesets, such as the group
	 * concept, is committed once, at the position of the first delta source changeset that maps to
	 * it.
	 */
	private void commitChangesets(RequestContext context) {
		// Commit the changeset in DSC order
		for (Step1ChangesetCalculation.ChangesetUnit dsc : step1.deltaSourceChangesets) {
			String mtConcept = (String) dscConceptsVsMtConcepts.get(dsc.changeset.getChangesetConcept());
			if (mtConcept != null) {
				ChangesetAndBulkMapping mtcAndMappings = (ChangesetAndBulkMapping) mergeTargetChangesetsMap.remove(mtConcept);
				if (mtcAndMappings != null) {
					commitChangeset(mtcAndMappings, context);
				}
			}
		}
		// The group changeset is committed last if no delta source changeset committed it, for
		// instance when only the duplication step created it.
		if (this.mergeTargetChangesetsMap.containsKey(groupChangesetConcept)) {
			ChangesetAndBulkMapping mtcAndMappings = (ChangesetAndBulkMapping) this.mergeTargetChangesetsMap
					.remove(this.groupChangesetConcept);
			if (mtcAndMappings != null) {
				commitChangeset(mtcAndMappings, context);
			}
		}
	}

	/**
	 * Commits the leftover resolved versions as one bulk mapping set at the target configuration's
	 * current point; if the target configuration does not load, nothing is committed.
	 */
	private void commitAddlMappings(RequestContext context) {
		ConfigurationResource targetConfig = ((ConfigurationResourceService) context
				.getService(ConfigurationResourceService.class)).load(step1.targetUri);
		if (targetConfig == null) {
			return;
		}
		BulkMappings bulkMappings = new BulkMappings();
		bulkMappings.commitChangeSet = isShareChangesets();
		bulkMappings.point = targetConfig.getPoint();
		String[] names = ((CounterService) context.getService(CounterService.class)).genStringIds("deliver", 1);
		Locale locale = HttpUtils.getLocaleOfRequest(context.getRequest());
		bulkMappings.description = MessageFormat.format(Messages.getClientString("Delivery_auto_generated", locale), names[0]);
		for (Map.Entry<String, Step5ResourceMerge.ResolvedVersion> entry : this.resolvedandAddlList.entrySet()) {
			bulkMappings.mappings.add(new BulkMapping(entry.getKey(), entry.getValue().version));
		}
		MappingService mappingService = (MappingService) context.getService(MappingService.class);
		mappingService.createMappings(bulkMappings);
	}

	/**
	 * Commits the collected mappings at the point of the configuration the changeset belongs to;
	 * if either lookup yields null, the changeset's mappings are silently dropped.
	 */
	private void commitChangeset(ChangesetAndBulkMapping mtcAndMappings, RequestContext context) {
		String configUri = ((ChangesetService) context.getService(ChangesetService.class))
				.getConfUriFromChangeset(mtcAndMappings.changeset.getUri());
		if (configUri == null) {
			return;
		}
		ConfigurationResource changesetConfig = ((ConfigurationResourceService) context
				.getService(ConfigurationResourceService.class)).load(configUri);
		if (changesetConfig == null) {
			return;
		}
		BulkMappings bulkMappings = new BulkMappings();
		bulkMappings.commitChangeSet = isShareChangesets();
		bulkMappings.point = changesetConfig.getPoint();
		bulkMappings.mappings.addAll(mtcAndMappings.conceptToBulkMapping.values());
		MappingService mappingService = (MappingService) context.getService(MappingService.class);
		mappingService.createMappings(bulkMappings);
	}

	/*
	 * Here we know that all rules have been applied, so we just iterate over
	 * the delta source changesets (last first) and their mappings. Changesets
	 * with the "None" rule have no merge target concept and are skipped.
	 */
	private void applyMergeTargetFunctionForAllDSC(RequestContext context) {
		// Starting at size() and walking backwards means a later changeset claims a concept first;
		// the containsKey check then skips that concept in earlier changesets. For example, if
		// changesets A then B both map concept X to the same target, B's version is kept.
		ListIterator<Step1ChangesetCalculation.ChangesetUnit> iterator = step1.deltaSourceChangesets.listIterator(step1.deltaSourceChangesets
				.size());
		while (iterator.hasPrevious()) {
			Step1ChangesetCalculation.ChangesetUnit dsc = iterator.previous();
			String mtcConcept = (String) dscConceptsVsMtConcepts.get(dsc.changeset.getChangesetConcept());
			if (mtcConcept != null) {
				ChangesetAndBulkMapping mtc = (ChangesetAndBulkMapping) mergeTargetChangesetsMap.get(mtcConcept);
				if (mtc != null) {
					applyMergeTargetFunctionForDSC(context, dsc, mtc);
				}
			}
		}
	}

	// Adds the accepted, resolved or sleeper mappings of the delta source changeset to the merge target changeset
	private void applyMergeTargetFunctionForDSC(RequestContext context, Step1ChangesetCalculation.ChangesetUnit dsc,
			ChangesetAndBulkMapping mtc) {
		// Each resource concept mapped by this delta source changeset is considered once per merge
		// target.
		Iterator<Map.Entry<String, Mapping>> iterator = dsc.mappings.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Mapping> dscEntry = (Map.Entry) iterator.next();
			String concept = (String) dscEntry.getKey();
			
			// Any concept held by a delta source changeset is removed from the leftover list, even
			// if no mapping is added for it below.
			resolvedandAddlList.remove(concept);
			
			if (mtc.conceptToBulkMapping.containsKey(concept)) {
				continue; // has been processed already
			}
			// For a concept with gap-dependent changesets, only the last one in the sorted set
			// receives the resolved or source version; the others keep their own version.
			SortedSet<Step1ChangesetCalculation.ChangesetUnit> gapDependentChangesets = (SortedSet<Step1ChangesetCalculation.ChangesetUnit>) step2.gapDependentChangesets.get(concept);
			if (gapDependentChangesets != null && gapDependentChangesets.size() > 0) {
				if (gapDependentChangesets.last() == dsc) {
					if (step5.resolvedConflictDeltas.containsKey(concept)) {
						ResolvedVersion resolvedVersion = (ResolvedVersion) step5.resolvedConflictDeltas.get(concept);
						// A concept whose resolved value is null is left out of the merge target
						// entirely.
						if (resolvedVersion == null) {
							continue; // skip out
						} else {
							mtc.conceptToBulkMapping.put(concept, new BulkMapping(concept, resolvedVersion.version));
						}
					} else if (step5.acceptedOutgoingDeltas.contains(concept)
							|| DeltaType.Sleeper.equals(step4.deltas.get(concept))) {
						// Step 4's source version wins over the changeset's own mapping; the
						// changeset's version is used only when step 4 has no entry.
						Step4DeltaCalculation.MappingAndChangeset mapping = (Step4DeltaCalculation.MappingAndChangeset) step4.deltaSourceVersions.get(concept);
						if (mapping != null) {
							mtc.conceptToBulkMapping.put(concept, new BulkMapping(concept, ((Mapping) mapping.mapping)
									.getVersion()));
						} else {
							mtc.conceptToBulkMapping.put(concept,
									new BulkMapping(concept, ((Mapping) dscEntry.getValue()).getVersion()));
						}
					}
				} else {
					// Not the last gap-dependent changeset: its own version is written if the
					// concept was accepted, resolved or is a sleeper.
					if (step5.acceptedOutgoingDeltas.contains(concept)
							|| step5.resolvedConflictDeltas.containsKey(concept)
							|| DeltaType.Sleeper.equals(step4.deltas.get(concept))) {
						mtc.conceptToBulkMapping.put(concept,
								new BulkMapping(concept, ((Mapping) dscEntry.getValue()).getVersion()));
					}
				}
			} else if (step5.resolvedConflictDeltas.containsKey(concept)) {
				ResolvedVersion resolvedVersion = step5.resolvedConflictDeltas.get(concept);
				mtc.conceptToBulkMapping.put(concept, new BulkMapping(concept, resolvedVersion.version));
			} else if (step5.acceptedOutgoingDeltas.contains(concept)
					|| DeltaType.Sleeper.equals(step4.deltas.get(concept))) {
				mtc.conceptToBulkMapping.put(concept,
						new BulkMapping(concept, ((Mapping) dscEntry.getValue()).getVersion()));
			}
		}
	}

	/**
	 * Creates one changeset per merge target concept, titled after the first delta source
	 * changeset in order that maps to it; the group changeset therefore takes the title of the
	 * first NewCC changeset.
	 */
	private void createMergeTargetChangesets(RequestContext context) {
		for (Step1ChangesetCalculation.ChangesetUnit dsc : step1.deltaSourceChangesets) {
			String mergeTargetConcept = (String) dscConceptsVsMtConcepts.get(dsc.changeset.getChangesetConcept());
			if (mergeTargetConcept != null) {
				ChangesetAndBulkMapping mtc = (ChangesetAndBulkMapping) mergeTargetChangesetsMap
						.get(mergeTargetConcept);
				if (mtc == null) {
					mtc = createMergeTargetChangeset(mergeTargetConcept, dsc.changeset.getTitle(), context);
					mergeTargetChangesetsMap.put(mergeTargetConcept, mtc);
				}
			}
		}
	}

	/**
	 * The switch has no None case and no default, so None rules add no mapping.
	 */
	private void calculateMergeTargetConcepts(RequestContext context) {
		for (Map.Entry<String, MergeRule> entry : mergeRulesForChangesetConcepts.entrySet()) {
			String changeset = (String) entry.getKey();
			MergeRule rule = (MergeRule) entry.getValue();
			switch (rule) {
			case ReuseCC:
				dscConceptsVsMtConcepts.put(changeset, changeset);
				break;
			case NewCC:
				if (groupChangesetConcept == null) {
					groupChangesetConcept = createNewConcept(context);
				}
				dscConceptsVsMtConcepts.put(changeset, groupChangesetConcept);
			}
		}
	}

	private String createNewConcept(RequestContext context) {
		return ((ChangesetHelperService) context.getService(ChangesetHelperService.class))
				.generateChangesetConceptId();
	}

	/**
	 * Creates the changeset in the target configuration under the given concept, then loads it so
	 * the wrapper holds the full model.
	 */
	private ChangesetAndBulkMapping createMergeTargetChangeset(String changesetConcept, String changesetTitle, RequestContext context) {
		String mergeTargetCsUri = ((ChangesetHelperService) context.getService(ChangesetHelperService.class))
				.createChangesetWithConf(changesetTitle, step1.targetUri, changesetConcept);
		ChangeSet mergeTargetCs = ((ChangesetService) context.getService(ChangesetService.class))
				.load(mergeTargetCsUri);
		return new ChangesetAndBulkMapping(mergeTargetCs);
	}

	/**
	 * The returned rules are discarded; getRule is called only to fill
	 * mergeRulesForChangesetConcepts.
	 */
	private void applyRules(RequestContext context) {
		for (Step1ChangesetCalculation.ChangesetUnit dsc : step1.deltaSourceChangesets) {
			getRule(context, dsc);
		}
	}

	/**
	 * The default is ReuseCC. It becomes NewCC if any gap-dependent changeset of this concept has
	 * a rule other than ReuseCC, found recursively. The delta check then overrides it: 0 gives
	 * None, -1 gives NewCC, and 1 keeps the earlier result. For example, 3 deltas with 2 accepted
	 * give -1, so the rule is NewCC.
	 */
	private MergeRule getRule(RequestContext context, Step1ChangesetCalculation.ChangesetUnit changeset) {
		MergeRule rule = (MergeRule) mergeRulesForChangesetConcepts.get(changeset.changeset.getChangesetConcept());
		if (rule == null) {
			Collection<Step1ChangesetCalculation.ChangesetUnit> gapChangesets = (Collection) step2.gapDependentChangesets
					.get(changeset.changeset.getChangesetConcept());
			rule = MergeRule.ReuseCC;
			if (gapChangesets != null) {
				Iterator<Step1ChangesetCalculation.ChangesetUnit> it = gapChangesets.iterator();
				while (it.hasNext()) {
					Step1ChangesetCalculation.ChangesetUnit gapCs = (Step1ChangesetCalculation.ChangesetUnit) it.next();
					MergeRule gapCsRule = getRule(context, gapCs);
					if (!MergeRule.ReuseCC.equals(gapCsRule)) {
						rule = MergeRule.NewCC;
					}
				}
			}
			// Note: it is possible for there to be no resources to merge for this changeset

	        int areSomeOrAllDeltasAcceptedResolved = areSomeOrAllDeltasAcceptedResolved(changeset);
			if (areSomeOrAllDeltasAcceptedResolved == 0) {
				rule = MergeRule.None; // flag this changeset as no longer being used
			} else if (areSomeOrAllDeltasAcceptedResolved == -1) {
				rule = MergeRule.NewCC;
			}
			System.out.println("Rule: " + rule);
			mergeRulesForChangesetConcepts.put(changeset.changeset.getChangesetConcept(), rule);
		}
		return rule;
	}

	/**
	 * Only mappings with a step 4 delta are counted. With no such mappings both counters stay 0,
	 * so the first test returns 1.
	 */
	private int areSomeOrAllDeltasAcceptedResolved(Step1ChangesetCalculation.ChangesetUnit changeset) {
		// 1 = all (or no) deltas accepted or resolved, -1 = only some
		int acceptedOrResolved = 0;
		int deltas = 0;

		Iterator<String> deltaSourcesIter = changeset.mappings.keySet().iterator();
		while (deltaSourcesIter.hasNext()) {
			String concept = deltaSourcesIter.next();

			DeltaType delta = step4.deltas.get(concept);
			if (delta != null) {
				deltas++; // increment the counter of all deltas for the current
				// changeset
				if (DeltaType.Conflicting.equals(delta)) {
					// A conflicting delta counts as handled only if step 5 resolved it; outgoing
					// and sleeper deltas count only if accepted, and any other delta type counts
					// as a delta but never as handled.
					if (step5.resolvedConflictDeltas.keySet().contains(concept)) {
						acceptedOrResolved++; // increment the counter of resolved deltas for the current changeset
					}
				} else if (DeltaType.Outgoing.equals(delta) || DeltaType.Sleeper.equals(delta)) {
					if (step5.acceptedOutgoingDeltas.contains(concept)) {
						acceptedOrResolved++; // increment the counter of resolved deltas for the current changeset
					}
				}
			}
		}
		if (deltas == acceptedOrResolved) {
			return 1;
		} else if (deltas == 0) {
			return 0;
		}
		return -1;
	}

	/**
	 * Read-only views of the live maps, so callers see later changes but cannot modify them.
	 */
	public Map<String, String> getDscConceptsVsMtConcepts() {
		return Collections.unmodifiableMap(dscConceptsVsMtConcepts);
	}

	public Map<String, MergeRule> getMergeRulesForChangesetConcepts() {
		return Collections.unmodifiableMap(mergeRulesForChangesetConcepts);
	}

	public Map<String, ChangesetAndBulkMapping> getMergeTargetChangesetsMap() {
		return Collections.unmodifiableMap(mergeTargetChangesetsMap);
	}

	/**
	 * Copied into commitChangeSet of every BulkMappings this step creates, so it must be set
	 * before run.
	 */
	public boolean isShareChangesets() {
		return shareChangesets;
	}

	public void setShareChangesets(boolean shareChangesets) {
		this.shareChangesets = shareChangesets;
	}

}
