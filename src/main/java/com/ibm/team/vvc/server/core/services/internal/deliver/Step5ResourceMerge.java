package com.ibm.team.vvc.server.core.services.internal.deliver;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.services.internal.deliver.Step4DeltaCalculation.DeltaType;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * The final step in the Deliver algorithm.
 * 
 * We provide methods to accept outgoing and resolution for conflicting deltas
 *
 * @see Step3ChangesetPicker
 * @see Step4DeltaCalculation
 */
public final class Step5ResourceMerge implements RunnableWithContext {
	

	/**
	 * ResolvedVersion indicates a specific version of a resource, if version is null it indicates deletion should happen
	 * 
	 * TODO: is this generic enough?
	 */
	public static class ResolvedVersion {
		
		/**
		 * Creates a resolved version with the provided version
		 * @param version - version to put, or null to delete
		 */
		public ResolvedVersion(String version) {
			// A null version means the resource is to be deleted.
			this.version = version;
		}
		
		public String version;
		
		public String toString() {
			return version == null ? "(delete)" : version;
		}
	}
	

	/**
	 * Previous step information
	 */
	Step4DeltaCalculation step4;

	/**
	 * Concepts the caller accepted. run checks Outgoing and Sleeper deltas against this set.
	 */
	Set<String> acceptedOutgoingDeltas;
	/**
	 * The chosen version per conflicting concept. run checks only that the key is present.
	 */
	Map<String, ResolvedVersion> resolvedConflictDeltas;
	
	
	public Step5ResourceMerge(Step4DeltaCalculation step4) {
		this.step4 = step4;

		acceptedOutgoingDeltas = new HashSet<String>();
		resolvedConflictDeltas = new HashMap<String, ResolvedVersion>();
	}
	
	/**
	 * Accepts all outgoing changes by adding them to the <class>acceptedOutgoingDeltas</class> 
	 */
	public void acceptAllOutgoingDeltas() {
		for (Entry<String, DeltaType> entry : step4.deltas.entrySet()) {
			DeltaType deltaType = entry.getValue();
			// Sleeper deltas are accepted together with Outgoing ones. Conflicting, Incoming and
			// CompareOnly are left out because there is no default branch.
			switch (deltaType) {
			case Outgoing:
				// Fall thru
			case Sleeper:
				String concept = entry.getKey();
				acceptedOutgoingDeltas.add(concept);
				break;
			}
		}
	}

	/**
	 * Adds the given concepts to the accepted outgoing deltas
	 * @param conceptResources
	 */
	public void acceptOutgoingDeltas(Set<String> conceptResources) {
		// Concepts are added as given. Nothing checks them against step4's deltas.
		acceptedOutgoingDeltas.addAll(conceptResources);
	}

	/**
	 * Removes the given concepts from the accepted outgoing deltas
	 * @param conceptResources
	 */
	public void rejectOutgoingDeltas(Set<String> conceptResources) {
		acceptedOutgoingDeltas.removeAll(conceptResources);
	}
	

	/**
	 * Records the resolved versions for conflicting deltas
	 * 
	 * @param conceptVsVersionResources
	 */
	public void resolveConflictDeltas(Map<String, ResolvedVersion> conceptVsVersionResources) {
		// A later resolution for the same concept replaces the earlier one.
		resolvedConflictDeltas.putAll(conceptVsVersionResources);
	}

	/**
	 * When partial changes cannot be applied, verifies that every conflicting delta has been resolved
	 * and every outgoing delta has been accepted
	 * 
	 * @param context
	 */
	public void run(RequestContext context) {
		
		// Do we need to block and force the user to select conflicts?
		if (!step4.step3.canApplyPartialChanges) {
			// At this point, we must resolve all conflicts
			for (Entry<String, DeltaType> entry : step4.deltas.entrySet()) {
				// With partial changes allowed, run checks nothing. Otherwise it throws at the
				// first unresolved conflict or unaccepted outgoing or sleeper delta, so accept and
				// resolve calls must come before run.
				DeltaType deltaType = entry.getValue();
				String concept = entry.getKey();
				switch (deltaType) {
				case Conflicting:
					if (!resolvedConflictDeltas.containsKey(concept)) {
						throw new ServerRuntimeException("Need to resolve all conflicting changes when delivering complete changesets."
								+ " You have not resolved conflicting change for resource "+concept, null, "CONFLICTS_REMAIN_NON_PARTIAL_CHANGESETS");
					}
					break;
				case Outgoing:
					// Fall thru
				case Sleeper:
					// This is an outgoing delta
					if (!acceptedOutgoingDeltas.contains(concept)) {
						throw new ServerRuntimeException("Need to accept all outgoing changes when delivering complete changesets."
								+ " You have not accepted outgoing change for resource "+concept);
					}
					break;
				}
			}
		}
	}
	
	public Set<String> getAcceptedOutgoingDeltas() {
		return Collections.unmodifiableSet(acceptedOutgoingDeltas);
	}

	public Map<String, ResolvedVersion> getResolvedConflictDeltas() {
		return Collections.unmodifiableMap(resolvedConflictDeltas);
	}

}
