/*
 * Bundles one workspace update request: arrays of accept, detailed accept, change-set accept and
 * three kinds of replace operations, plus flags and optional nested handler, instruction, result
 * and refresh settings. validate walks each non-null array, requires each element to be present,
 * and then has that element validate itself. It then fills in evaluateRequestOnly and validates
 * whichever nested settings are set, passing each a path extended with its field name and, for
 * arrays, the index.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.filesystem.client.internal.rest.IValidatingParameterWrapper;
import com.ibm.team.filesystem.client.internal.rest.ParmValidation;

public final class ParmsWorkspaceUpdate implements IValidatingParameterWrapper {
	public ParmsWorkspaceAcceptDetailed[] workspaceAcceptDetailed;
	public ParmsAcceptChangeSets[] acceptChangeSets;
	public ParmsWorkspaceAccept[] workspaceAccept;
	public ParmsWorkspaceReplaceWithWorkspace[] workspaceReplaceWithWorkspace;
	public ParmsWorkspaceReplaceWithSnapshot[] workspaceReplaceWithSnapshot;
	public ParmsWorkspaceComponentReplaceWithBaseline[] workspaceReplaceWithBaseline;
	/**
	 * Starts as FALSE, unlike evaluateRequestOnly, which starts null and is set to FALSE only by
	 * validate.
	 */
	public Boolean autoAcquireLocks = Boolean.FALSE;
	public Boolean reportDeleteDeleteConflicts = Boolean.FALSE;
	public Boolean evaluateRequestOnly;
	public ParmsWorkspaceUpdateDilemmaHandler workspaceUpdateDilemmaHandler;
	public ParmsUpdateDilemmaHandler updateDilemmaHandler;
	public ParmsPendingChangesDilemmaHandler pendingChangesDilemmaHandler;
	public ParmsOutOfSyncInstructions outOfSyncInstructions;
	public ParmsSandboxUpdateDilemmaHandler sandboxUpdateDilemmaHandler;
	/**
	 * validate does not look at this field.
	 */
	public ParmsStructuredResultOptions structuredResultOptions;
	public ParmsPreOperationRefresh preoperationRefresh;
	/**
	 * A primitive, so it is false unless set; validate does not touch it.
	 */
	public boolean hierarchicalOperation;
	

	public ParmsWorkspaceUpdate() {
	}

	/**
	 * Arrays are checked in the order below, which is not the declaration order: acceptChangeSets
	 * comes before workspaceAcceptDetailed.
	 */
	public void validate(String requestName, Object... path) {

		if (acceptChangeSets != null)
			for (int i = 0; i < acceptChangeSets.length; ++i) {
				// The required-value check runs before the call on the element, so a null entry
				// meets the parameter check before anything is called on it; element 2 gets the
				// path {path, "acceptChangeSets", 2}.
				ParmValidation.requiredValue(acceptChangeSets[i], requestName, new Object[] { path, "acceptChangeSets", i });
				acceptChangeSets[i].validate(requestName, new Object[] { path, "acceptChangeSets", i });
			}

		if (workspaceAcceptDetailed != null)
			for (int i = 0; i < workspaceAcceptDetailed.length; ++i) {
				ParmValidation.requiredValue(workspaceAcceptDetailed[i], requestName, new Object[] { path, "workspaceAcceptDetailed", i });
				workspaceAcceptDetailed[i].validate(requestName, new Object[] { path, "workspaceAcceptDetailed", i });
			}

		if (workspaceAccept != null)
			for (int i = 0; i < workspaceAccept.length; ++i) {
				ParmValidation.requiredValue(workspaceAccept[i], requestName, new Object[] { path, "workspaceAccept", i });
				workspaceAccept[i].validate(requestName, new Object[] { path, "workspaceAccept", i });
			}

		if (workspaceReplaceWithBaseline != null)
			for (int i = 0; i < workspaceReplaceWithBaseline.length; ++i) {
				ParmValidation.requiredValue(workspaceReplaceWithBaseline[i], requestName, new Object[] { path, "workspaceReplaceWithBaseline", i });
				workspaceReplaceWithBaseline[i].validate(requestName, new Object[] { path, "workspaceReplaceWithBaseline", i });
			}

		if (workspaceReplaceWithSnapshot != null)
			for (int i = 0; i < workspaceReplaceWithSnapshot.length; ++i) {
				ParmValidation.requiredValue(workspaceReplaceWithSnapshot[i], requestName, new Object[] { path, "workspaceReplaceWithSnapshot", i });
				workspaceReplaceWithSnapshot[i].validate(requestName, new Object[] { path, "workspaceReplaceWithSnapshot", i });
			}

		if (workspaceReplaceWithWorkspace != null)
			for (int i = 0; i < workspaceReplaceWithWorkspace.length; ++i) {
				ParmValidation.requiredValue(workspaceReplaceWithWorkspace[i], requestName, new Object[] { path, "workspaceReplaceWithWorkspace", i });
				workspaceReplaceWithWorkspace[i].validate(requestName, new Object[] { path, "workspaceReplaceWithWorkspace", i });
			}
		
		// validate changes the wrapper here, so after it runs a missing evaluateRequestOnly reads
		// as FALSE and later code can unbox it without a null check.
		if (evaluateRequestOnly == null) {
			evaluateRequestOnly = Boolean.FALSE;
		}
		// Each nested setting is optional and is validated only when present, under its own field
		// name on the path.
		if (workspaceUpdateDilemmaHandler != null) {
			workspaceUpdateDilemmaHandler.validate(requestName, new Object[] { path, "workspaceUpdateDilemmaHandler" });
		}
		if (updateDilemmaHandler != null) {
			updateDilemmaHandler.validate(requestName, new Object[] { path, "updateDilemmaHandler" });
		}
		if (pendingChangesDilemmaHandler != null) {
			pendingChangesDilemmaHandler.validate(requestName, new Object[] { path, "pendingChangesDilemmaHandler" });
		}
		if (outOfSyncInstructions != null) {
			outOfSyncInstructions.validate(requestName, new Object[] { path, "outOfSyncInstructions" });
		}
		if (sandboxUpdateDilemmaHandler != null) {
			sandboxUpdateDilemmaHandler.validate(requestName, new Object[] { path, "sandboxUpdateDilemmaHandler" });
		} 
		if (preoperationRefresh != null) {
			preoperationRefresh.validate(requestName, new Object[] { path, "preoperationRefresh" });
		}
	}

}
