/*
 * Runs a deliver, compare or rebase between a source and target workspace as six ordered steps,
 * each built from the previous step's object. runStep1andStep2 computes changesets and gap
 * dependencies and fills the session's deliverable list. runStep3andStep4 picks the selected
 * changesets, computes deltas, locks resources outside compare mode and builds a compare result.
 * runStep5andStep6 merges and applies the changes, then releases the locks. Rerunning an earlier
 * step nulls the later steps, so callers must keep this order; locks held locally and on remote
 * services are tracked in fields shared by lockResources and unlockResources.
 */
package com.ibm.team.vvc.server.core.services.internal.deliver;

import com.google.common.base.Joiner;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.services.jfs.JfsUser;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.ExplorerUtils;
import com.ibm.team.vvc.server.core.services.internal.ChangesetService;
import com.ibm.team.vvc.server.core.services.internal.PointLockKeyService;
import com.ibm.team.vvc.server.core.services.internal.PointLockService;
import com.ibm.team.vvc.server.core.services.internal.compare.CompareProviderStorageService;
import com.ibm.team.vvc.server.core.services.internal.compare.CompareService;
import com.ibm.team.vvc.server.core.services.internal.deliver.Step1ChangesetCalculation.ChangesetUnit;
import com.ibm.team.vvc.server.core.services.internal.deliver.Step4DeltaCalculation.DeltaType;
import com.ibm.team.vvc.server.core.services.internal.deliver.Step4DeltaCalculation.MappingAndChangeset;
import com.ibm.team.vvc.server.core.services.internal.deliver.Step5ResourceMerge.ResolvedVersion;
import com.ibm.team.vvc.shared.common.rdf.RdfSerializer;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.ChangeSetInfo.States;
import com.ibm.team.vvc.shared.core.models.CompareProviderList;
import com.ibm.team.vvc.shared.core.models.CompareResult;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.deliver.DeliverSession;
import com.ibm.team.vvc.shared.core.models.deliver.DeliverSession.DeliverOperation;
import com.ibm.team.vvc.shared.core.models.deliver.DeliverableChangeset;
import com.ibm.team.vvc.shared.core.models.deliver.LockableResource;
import com.ibm.team.vvc.shared.core.models.deliver.LockableResourceList;
import com.ibm.team.vvc.shared.core.models.deliver.ResolvedConflict;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class InternalDeliverSession implements Serializable {
	private static final ServerLog log = ServerLog.getLog(InternalDeliverSession.class);
	private static final long serialVersionUID = -3651018119509482621L;
	
	/**
	 * Shared model read and written by every step: operation, source and target URIs, providers,
	 * and deliverable and selected changesets.
	 */
	DeliverSession session;
	/**
	 * Each step object is constructed from the one before it; null means the step has not run or
	 * was invalidated by rerunning an earlier step.
	 */
	Step1ChangesetCalculation step1;
	private Step2MergeGapDetection step2;
	private Step3ChangesetPicker step3;
	private Step4DeltaCalculation step4;
	private Step5ResourceMerge step5;
	private Step6MergeStrategy step6;
	
	
	/**
	 * Set only when CompareService finishes in runStep3andStep4; a failed run leaves the previous
	 * values in place.
	 */
	CompareResult compareResult;
	JSONEntity jsonCompareResult;
	
	/**
	 * Used only when complete changesets are not required; it is copied into a set in
	 * runStep5andStep6, so duplicates collapse.
	 */
	List<String> acceptedOutgoingChanges = new ArrayList<String>();
	/**
	 * Turned into a concept-to-version map in runStep5andStep6, so a later entry for the same
	 * concept overwrites an earlier one.
	 */
	List<ResolvedConflict> resolvedConflicts = new ArrayList<ResolvedConflict>();
	
	/**
	 * Keyed by compare service URI; holds only the concepts that service reported as locked.
	 * postLock fills it and unlockResources drains it.
	 */
	Map<String, Set<String>> lockedResources = new HashMap<String, Set<String>>();
	Set<String> lockedInVVC = new HashSet<String>(); // list of concept URIs you lock for the deliver process so others (e.g. versioning) cannot modify the delivered resources
	
	/**
	 * Null while no local locks are held; unlockResources releases local locks only when it is
	 * set.
	 */
	private String lockKey; // Identifier created and passed to deliver agents to identify resource locks belonging to them
	
	synchronized void runStep1andStep2(RequestContext context, String sourceUri, String targetUri) {
		/*
		 * Invalidate the results of steps 3 to 6 when step 1 is (re)run.
		 */
		step6 = null;
		step5 = null;
		step4 = null;
		step3 = null;
		
		session.getProviders().clear();
		session.setProviders(((CompareProviderStorageService) context.getService(CompareProviderStorageService.class)).getCompareProviders());
		
		// A null URI returns after the providers are refreshed, leaving steps 3 to 6 null and
		// step1/step2 as they were.
		if ((sourceUri == null) || (targetUri == null)) return;
		
		session.setSourceUri(sourceUri);
		session.setTargetUri(targetUri);
		
		step1 = new Step1ChangesetCalculation(session.getOperation(), session.getSourceUri(), session.getTargetUri());
		step1.run(context);
		    
		step2 = new Step2MergeGapDetection(step1);
		step2.run(context);

		// Needs both step1 and step2, because gap dependencies come from step2.
		setDeliverableChangesets(context);
		
		// get complete changesets if only compare requested
		if (session.getOperation() == DeliverSession.DeliverOperation.compare) {
			// Compare mode allows partial changesets, selects every deliverable changeset and runs
			// steps 3 and 4 at once.
			session.setApplyCompleteChangesetsOnly(false);
			// set all deliverable changesets as selected
			for (DeliverableChangeset deliverableChangeset : session.getDeliverableChangesets()) {
				session.getSelectedChangesets().add(deliverableChangeset.changesetConcept);				
			}
			// A copy is passed because runStep3andStep4 clears the session's list before adding
			// the given set; passing the same list would empty it.
			Set<String> selectedChangesets = new HashSet<String>(session.getSelectedChangesets());
			runStep3andStep4(context, selectedChangesets, session.isApplyCompleteChangesetsOnly());
		}
	}
	
	/**
	 * Builds one DeliverableChangeset per delta source changeset of step1, with order equal to its
	 * position in that list (0, 1, 2, ...).
	 */
	private void setDeliverableChangesets(RequestContext context)
	{
		List<ChangesetUnit> dscs = step1.getDeltaSourceChangesets();
		
		session.getDeliverableChangesets().clear();
		// Caches usernames so each creator is looked up once per call; failed lookups are not
		// cached and are retried for later changesets.
		Map<String, String> creatorUriToName = new HashMap<String, String>();
		
		ChangesetService csService = (ChangesetService) (context.getService(ChangesetService.class));
		
		int i = 0;
		for (ChangesetUnit dsc : dscs){
			DeliverableChangeset cs = new DeliverableChangeset();
			cs.changesetConcept = dsc.changeset.getChangesetConcept();
			cs.order = i++;
			
			String creatorUri = dsc.changeset.getCreator();
			// Used when the changeset has no creator or the user lookup throws.
			String creatorName = "Unknown";
			if (creatorUri != null)
			{
				creatorName = creatorUriToName.get(creatorUri);
				if (creatorName == null)
				{
					try {
						JfsUser user = context.getUserService().getUser(creatorUri);
						creatorName = user.getUsername();
						creatorUriToName.put(creatorUri, creatorName);
					} catch (Exception ex)
					{
						// user could not be loaded
						creatorName = "Unknown";
					}
				}
			}
			cs.creator = creatorName;
			cs.title = dsc.changeset.getTitle();
			
			// A changeset with no configuration URI is COMMITTED; one with a configuration URI is
			// COMPLETED.
			String csConfUri = csService.getConfUriFromChangeset(dsc.changeset.getUri().toString());
			if (csConfUri == null){
				cs.state = States.COMMITTED;
			}
			else {
				cs.state = States.COMPLETED;
			}
			
			// In compare mode the gap-dependency list stays empty.
			if (session.getOperation() != DeliverOperation.compare) {
				Collection<ChangesetUnit> gapDependentChangesets = step2.getGapDependentChangesets().get(cs.changesetConcept);
				if (gapDependentChangesets != null) {
					for (ChangesetUnit gapCs : gapDependentChangesets) {
						cs.gapDependentChangesets.add(gapCs.changeset.getChangesetConcept());
					}
				}
			}
			
			session.getDeliverableChangesets().add(cs);
		}
	}
	
	synchronized void runStep3andStep4(RequestContext context, Set<String> selectedChangesets, boolean applyCompleteChangesetsOnly) {
		/*
		 * Invalidate the results of steps 5 and 6 when step 3 is (re)run.
		 */
		step6 = null;
		step5 = null;
		

		
    	// Compare mode accepts an empty selection; every other operation needs at least one
    	// changeset.
    	if (selectedChangesets.isEmpty() && session.getOperation() != DeliverOperation.compare) {
    		throw new ServerRuntimeException(new HttpBadRequestException("You need to select at least one changeset to deliver to the target workspace."));
    	}
		
		// The last argument is true when partial changesets may be applied.
		step3 = new Step3ChangesetPicker(step2, session.getSourceUri(), selectedChangesets, !applyCompleteChangesetsOnly);
		step3.run(context);
		
		step4 = new Step4DeltaCalculation(step3);
		step4.run(context);

		// Stored before lockResources, which reads this flag to choose between partial delivery
		// and failing.
		session.setApplyCompleteChangesetsOnly(applyCompleteChangesetsOnly);
		
		try {
			if (!(session.getOperation() == DeliverOperation.compare)) {
				// not compare mode
				String parentUri = ExplorerUtils.getParentUri(session.getSourceUri());
				// When the target is the source's parent, any incoming changeset from the target
				// blocks delivery.
				if (session.getTargetUri().equals(parentUri)){
					if (!step1.deltaTargetChangesets.isEmpty()) {
						throw new ServerRuntimeException(
								"You have incoming changes from the flow target. You must accept all changes from the flow target first, before you can deliver changes to the flow target.",
								null, "CANNOT_DELIVER_TO_FLOW_TARGET_WITH_CONFLICTS"); //$NON-NLS-1$
					}
				}
				
				/* Lock resources with changes in changeset */
				lockResources(context);
			}
			
			
			// The session's selection is replaced by the set passed in.
			List<String> sessionSelectedChangesets = session.getSelectedChangesets();
			sessionSelectedChangesets.clear();
			sessionSelectedChangesets.addAll(selectedChangesets);

			List<Mapping> commonMappings = new ArrayList<Mapping>();
			List<Mapping> sourceMappings = new ArrayList<Mapping>();
			List<Mapping> targetMappings = new ArrayList<Mapping>();
			Set<Entry<String, DeltaType>> entrySet = step4.deltas.entrySet();
			for (Entry<String, DeltaType> entry : entrySet) {
				String concept = entry.getKey();
				DeltaType type = entry.getValue();
				// Only outgoing, conflicting and compare-only deltas feed the compare; each
				// concept adds at most one mapping to each of the three lists.
				if (type == DeltaType.Outgoing || type == DeltaType.Conflicting || type == DeltaType.CompareOnly) {
				
					Mapping cvMapping = step4.commonVersions.get(concept);
					if (cvMapping != null) {
						commonMappings.add(cvMapping);
					}
					MappingAndChangeset sourceMapping = step4.deltaSourceVersions.get(concept);
					if (sourceMapping != null) {
						sourceMappings.add(sourceMapping.mapping);
					}
					Mapping targetMapping = step4.deltaTargetVersions.get(concept);
					if (targetMapping != null) {
						targetMappings.add(targetMapping);
					}
	
				}
			}
			
			// A comma-separated option list; for example, compare mode without complete changesets
			// gives "lockDeltaResources,includeDisplayName,compareOnly".
			String mergeOptions = "lockDeltaResources,includeDisplayName";
			if (applyCompleteChangesetsOnly) {
				mergeOptions += ",applyCompletedChangesets";
			}
			
			String mergeUri = step1.targetUri;
			if (session.getOperation() == DeliverOperation.compare) {
				mergeOptions += ",compareOnly";
				// Compare mode has no merge target.
				mergeUri = null;
			}
			CompareService compareService = new CompareService(context, commonMappings, sourceMappings, targetMappings, step1.sourceUri, step1.targetUri, step1.sourceName, step1.targetName, mergeUri, mergeOptions, UrlUtils.appendSegmentToUrl(session.getUri(), "resources")); //$NON-NLS-1$
			compareService.run();
			
			compareResult = compareService.getCompareResult();
			jsonCompareResult = compareService.getJsonCompareResult();
		} catch (Exception e) {
			// On any failure, releases locks taken so far and discards steps 3 and 4 before
			// rethrowing, so step 5 cannot run on half-finished results.
			unlockResources(context);
			step3 = null;
			step4 = null;
			ServerRuntimeException.propagate(e);
		}
	}
	
	synchronized void runStep5andStep6(RequestContext context) {
		((PointLockKeyService)context.getService(PointLockKeyService.class)).setKey(lockKey); // the lock key returned by the lock service
		
		// Step5 builds on step4, which runStep3andStep4 must have produced without error.
		step5 = new Step5ResourceMerge(step4);
		
		
		// Complete-changeset mode accepts every outgoing delta; otherwise only those the client
		// listed are accepted.
		if (session.isApplyCompleteChangesetsOnly()) {
			step5.acceptAllOutgoingDeltas();
		} else {
			step5.acceptOutgoingDeltas(new HashSet<String>(acceptedOutgoingChanges));
		}

		Map<String, ResolvedVersion> resolved = new HashMap<String, ResolvedVersion>();
		for (ResolvedConflict conflict : resolvedConflicts) {
			
			ResolvedVersion verrsion = new ResolvedVersion(conflict.version);
			resolved.put(conflict.concept, verrsion );
		}
		// Conflicts with no resolution here are not in the map.
		step5.resolveConflictDeltas(resolved);
		
		step5.run(context);
		
		step6 = new Step6MergeStrategy(step5);
		
		// Shares changesets when the session asks to commit the changeset.
		step6.setShareChangesets(session.isCommitChangeSet());
		step6.run(context);
		
		if (session.getOperation() == DeliverOperation.rebase) {
			// Rebase process finished
		}
		
		// Locks are released only after step6 has run.
		unlockResources(context);
	}
	
	
	
	
	
	/**
	 * Locks resources which should be delivered to target.
	 */
	synchronized void lockResources(RequestContext context) {
		// Concepts with a source-side delta; this is a key view of step4's map.
		Set<String> resourcesToLock = step4.getDeltaSourceVersions().keySet();
		
		/* Lock local repository */
		lockKey = ((PointLockKeyService)context.getService(PointLockKeyService.class)).getOrCreateKey();
		// Locks the concepts locally against the target point and records those actually locked,
		// so unlockResources can release them.
		lockedInVVC.addAll(((PointLockService)context.getService(PointLockService.class)).lockResources(resourcesToLock, step1.targetPoint, context));
		
		/* Lock remote resources */
		CompareProviderStorageService cpService = (CompareProviderStorageService) context.getService(CompareProviderStorageService.class);
		Map<String, CompareProviderList> cps = cpService.getCompareProviderLists();
		Map<String, Set<String>> lockMap = new HashMap<String, Set<String>>();
		Set<String> allLockableConcepts = new HashSet<String>();
		Set<String> orphanConcepts = new HashSet<String>();
		for (String concept : resourcesToLock) {
			// The prefix is normalized and its slashes trimmed so it can match the keys of the
			// compare provider lists.
			String uriPrefix = UrlUtils.getPrefix(concept);
			try {
				uriPrefix = UriUtil.normalize(uriPrefix, false);
				uriPrefix = UriUtil.trimSlashes(uriPrefix);
				CompareProviderList compareProviderList = cps.get(uriPrefix);
				// Concepts whose provider needs explicit locking are grouped by compare service
				// URI; the rest, and URIs that do not parse, are not locked remotely.
				if (compareProviderList != null &&  compareProviderList.requiresExplicitLocking()) {
					String compareServiceUri = compareProviderList.getUri();
					Set<String> set = (Set<String>)lockMap.get(compareServiceUri);
					if (set == null) {
						set = new HashSet<String>();
						lockMap.put(compareServiceUri, set);
					}
					
					set.add(concept);
					allLockableConcepts.add(concept);
				} else {
					orphanConcepts.add(concept);
				}
			} catch (URISyntaxException e) {
				orphanConcepts.add(concept);
			}
		}
		
		// One lock request per compare service.
		for (Map.Entry<String, Set<String>> entry : lockMap.entrySet()) {
			postLock((String)entry.getKey(), (Set<String>)entry.getValue(), context);
		}
		
		/* Filter locked resources */
		Set<String> allLockedConcepts = new HashSet<String>();
		// Unites the locked concepts of every service, including any recorded by earlier calls,
		// since lockedResources is not cleared here.
		Iterator<Set<String>> iter = lockedResources.values().iterator();
		while (iter.hasNext()) {
			allLockedConcepts.addAll(iter.next());
		}
		
		// What remains are concepts that needed a lock but were not reported locked; for example,
		// lockable {a,b,c} with a and c locked leaves {b}.
		allLockableConcepts.removeAll(allLockedConcepts);
		
		/*
		 * This remaining set of concept URIs should be non-empty if any locks failed 
		 */
		if (!allLockableConcepts.isEmpty()) {
			// In partial mode, unlocked concepts are removed from all of step4's maps, so they are
			// neither compared nor merged.
			if (!session.isApplyCompleteChangesetsOnly()) {
				/* Do partial delivery */
				for (String concept: allLockableConcepts) {
					step4.commonChangesetResourcesMap.removeAll(concept);
					step4.commonVersions.remove(concept);
					step4.concepts.remove(concept);
					step4.deltas.remove(concept);
					step4.deltaSourceVersions.remove(concept);
					step4.deltaTargetVersions.remove(concept);
				}
			} else {
				/*
				 * Cancel lock acquisition and report the failure back to the client.
				 */
				unlockResources(context);
				// In complete-changeset mode, one failed lock cancels everything: locks are
				// released, steps 3 and 4 discarded, and an error thrown.
				step3 = null;
				step4 = null;
				DeliverUtility.throwLockedError("Not all resources that need to be delivered could be locked. Please try again later.");
			}
		}
	}
	
	
	/**
	 * Releases remote locks for each service first, then local locks with the stored key; calling
	 * it with nothing locked does nothing but clear state.
	 */
	synchronized void unlockResources(RequestContext context) {
		if (lockedResources != null && !lockedResources.isEmpty()) {
			JfsHttpService httpService = context.getHttpService();
			Iterator<Map.Entry<String, Set<String>>> iterator = lockedResources.entrySet().iterator();
	        while (iterator.hasNext()) {
	        	Map.Entry<String, Set<String>> entry = iterator.next();
	        	Set<String> concepts = entry.getValue();
	            // Each concept is sent with locked set to false.
	            LockableResourceList resourceList = convertConceptsToLockableResources(concepts, false);
	            // Empty sets are skipped here and removed by the clear below.
	            if (resourceList.getResources().isEmpty()) {
	            	continue;
	            }
	            
	            String url = (String)entry.getKey();
	            url = UrlUtils.appendSegmentToUrl(url, "unlock");
	            HttpResponse response = null;
	            try {
	    			response = httpService.postResource(url, null, null, resourceList.serializeToEntity(), "application/rdf+xml", JfsHttpService.Options.NO_CONVERSION, new Header[0]);
	            } catch (Exception e){    			
	    			log.error(e, "An error occurred while calling " + url + " to unlock the following resources:\n" + Joiner.on(",\n").join(concepts));
	            } finally {
	            	// clean up response
	            	httpService.cleanup(response);
	            	// The entry is dropped whether or not the unlock request succeeded; a failure
	            	// is only logged.
	            	iterator.remove();
				}
	        }
	        
	        lockedResources.clear();
		}	
		
		
		/* Unlocking local resources*/
		if (lockKey != null) {			
			((PointLockKeyService)context.getService(PointLockKeyService.class)).setKey(lockKey);
		
			((PointLockService)context.getService(PointLockService.class)).unlockResources(lockedInVVC, step1.targetPoint, context);
			
			// Cleared so that a second call skips the local unlock.
			lockKey = null;
		}
		
		// Cleared even when no lock key was set.
		lockedInVVC.clear();
	}
	
	/**
	 * Posts the concepts with locked set to true to the service's lock URL and records only those
	 * the response marks as locked; errors are logged and swallowed, so lockResources treats those
	 * concepts as failed locks.
	 */
	private void postLock(String application, Set<String> concepts, RequestContext context) {
        LockableResourceList resourceList = convertConceptsToLockableResources(concepts, true);
        
        String url = UrlUtils.appendSegmentToUrl(application, "lock"); //$NON-NLS-1$
        
		HttpResponse response = null;
		JfsHttpService httpService = context.getHttpService();
		try{    			
			response = httpService.postResource(url, null, null, resourceList.serializeToEntity(), "application/rdf+xml", JfsHttpService.Options.NO_CONVERSION, new Header[0]);
			Model rdf = ConverterUtil.toRdf(response);
			// With no RDF in the response, nothing is recorded for this service.
			if (rdf != null){
				resourceList = new LockableResourceList();
				RdfSerializer.load(resourceList, rdf);
				
				Set<String> lockedResourcesSet = (Set<String>)lockedResources.get(application);
				if (lockedResourcesSet == null) {
					lockedResourcesSet = new HashSet<String>();
					lockedResources.put(application, lockedResourcesSet);
				}
				
				List<LockableResource> resources = resourceList.getResources();
				for (LockableResource lockedResource : resources)
				{
					if (lockedResource.isLocked())
					{
						lockedResourcesSet.add(lockedResource.getConcept());
					}
				}
			}
		} catch (Exception e){    			
			log.error(e, "An error occurred while calling " + url + " to lock the following resources:\n" + Joiner.on(",\n").join(concepts));
		} finally {
			httpService.cleanup(response);
		}		
	}
	
	/**
	 * A null set gives an empty list that still carries the target URI.
	 */
	private LockableResourceList convertConceptsToLockableResources(Set<String> concepts, boolean locked) {
        LockableResourceList resourceList = new LockableResourceList();
        resourceList.setTargetUri(session.getTargetUri());
        List<LockableResource> resources = resourceList.getResources();
        
        if (concepts != null){
	        for (String concept : concepts) {
	        	LockableResource lockableResource = new LockableResource();
	        	lockableResource.setConcept(concept);
	        	lockableResource.setLocked(locked);
	        	resources.add(lockableResource);
	        }
        }
        
        return resourceList;
	}
}
