/*
 * Holds the string parameters that pick one conflict to resolve and checks them in validate. Both
 * item ids are required, and kind must be conflict, autoresolve or incidental. conflictType must
 * come from the fixed list when kind is conflict, and must be absent for any other kind.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.filesystem.client.internal.rest.ParmValidation;
import com.ibm.team.repository.common.transport.IParameterWrapper;

public final class ParmsConflictsToResolve implements IParameterWrapper {

	public String componentItemId;
	public String versionableItemId;
	public String kind;
	public String conflictType;

	public ParmsConflictsToResolve() {
	}

	/**
	 * Each check gets an array made of the caller's path and the field name, so a reported
	 * parameter is located inside the enclosing request.
	 */
	public void validate(String requestName, Object... path) {
		ParmValidation.requiredValue(componentItemId, requestName,
				new Object[] { path, "componentItemId" }); //$NON-NLS-1$
		ParmValidation.requiredValue(versionableItemId, requestName,
				new Object[] { path, "versionableItemId" }); //$NON-NLS-1$
		ParmValidation.inEnum(kind, requestName, new String[] {
				"conflict", "autoresolve", //$NON-NLS-1$ //$NON-NLS-2$
				"incidental" }, new Object[] { path, "kind" }); //$NON-NLS-1$ //$NON-NLS-2$
		// kind has already passed the inEnum check, so only the three listed values reach this
		// branch; for example, kind "autoresolve" with conflictType "add_add" goes to the else
		// branch and throws.
		if (kind.equals("conflict")) { //$NON-NLS-1$
			ParmValidation.inEnum(conflictType, requestName, new String[] {
					"add_add", "add_delete", //$NON-NLS-1$ //$NON-NLS-2$
					"delete_add", //$NON-NLS-1$
					"delete_modify", //$NON-NLS-1$
					"delete_move", //$NON-NLS-1$
					"move_move", //$NON-NLS-1$
					"move_add", //$NON-NLS-1$
					"move_delete", //$NON-NLS-1$
					"modify_modify", //$NON-NLS-1$
					"modify_delete", //$NON-NLS-1$
					"unknown" }, new Object[] { path, //$NON-NLS-1$
					"conflictType" }); //$NON-NLS-1$
		} else {
			// Conflict type should only be supplied for conflicts
			if (conflictType != null) {
				// The parameter name in the message comes from the same path plus field array used
				// by the other checks.
				throw new IllegalArgumentException(
						ParmValidation
								.getParameterName(new Object[] { path,
										"conflictType" }) + " should only be supplied when the kind is " + "conflict"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
	}
}
