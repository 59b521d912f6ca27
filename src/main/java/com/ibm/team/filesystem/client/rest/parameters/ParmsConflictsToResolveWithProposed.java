/*
 * Validates a conflict-resolution request that may also propose a new location for the item. The
 * ids, kind and conflictType follow the same rules as ParmsConflictsToResolve. For kind conflict,
 * a non-empty new parent folder id and a non-empty new name each require the other. For the other
 * kinds, neither may be supplied at all.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.filesystem.client.internal.rest.ParmValidation;
import com.ibm.team.repository.common.transport.IParameterWrapper;

public final class ParmsConflictsToResolveWithProposed implements IParameterWrapper {

	public String componentItemId;
	public String versionableItemId;
	public String kind;
	public String conflictType;
    /**
     * Optional; when set, it is paired with newName as the proposed new parentage.
     */
    public String newParentFolderItemId;
    public String newName;

	public ParmsConflictsToResolveWithProposed() {
	}

	public void validate(String requestName, Object... path) {
		ParmValidation.requiredValue(componentItemId, requestName,
				new Object[] { path, "componentItemId" }); //$NON-NLS-1$
		ParmValidation.requiredValue(versionableItemId, requestName,
				new Object[] { path, "versionableItemId" }); //$NON-NLS-1$
		ParmValidation.inEnum(kind, requestName, new String[] {
				"conflict", "autoresolve", //$NON-NLS-1$ //$NON-NLS-2$
				"incidental" }, new Object[] { path, "kind" }); //$NON-NLS-1$ //$NON-NLS-2$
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
			// The pairing is checked in both directions; for example, newParentFolderItemId "x"
			// with newName null goes to requiredValue for newName, while both null or both empty
			// skip these checks.
			if (newParentFolderItemId != null && newParentFolderItemId.length() > 0) {
			    ParmValidation.requiredValue(newName, requestName, new Object[] {path, "newName"});
			}
			if (newName != null && newName.length() > 0) {
			    ParmValidation.requiredValue(newParentFolderItemId, requestName, new Object[] {path, "newParentFolderItemId"});
			}
		} else {
			// Conflict type should only be supplied for conflicts
			if (conflictType != null) {
				throw new IllegalArgumentException(ParmValidation.getParameterName(new Object[] { path, "conflictType" }) +  //$NON-NLS-1$
						" should only be supplied when the kind is " + "conflict"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Any non-null value is rejected here, even an empty string that the conflict branch
			// would have ignored.
			if (newParentFolderItemId != null || newName != null) {
			    throw new IllegalArgumentException("New parentage can only be supplied for conflicts"); //$NON-NLS-1$
			}
		}
	}
}
