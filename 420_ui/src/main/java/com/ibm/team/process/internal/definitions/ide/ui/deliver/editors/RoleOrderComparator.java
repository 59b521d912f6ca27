/*
 * Sorts the Model's IRole array by comparing role IDs with RoleIdComparator, so the "default" ID
 * comes last.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver.editors;

import com.ibm.team.process.common.IRole;

import java.util.Comparator;

/**
 * Compares two roles by their ids, using a RoleIdComparator.
 */
final class RoleOrderComparator implements Comparator {
	/**
	 * Created once per comparator and reused for every comparison.
	 */
	Comparator roleIdComparator;
	private final RequiredWorkItemApprovalAspectEditor.Model model;

	RoleOrderComparator(RequiredWorkItemApprovalAspectEditor.Model model) {
		this.model = model;
		this.roleIdComparator = new RequiredWorkItemApprovalAspectEditor.RoleIdComparator();
	}
	public int compare(Object left, Object right) {
		IRole rLeft = (IRole)left;
		IRole rRight = (IRole)right;
		return roleIdComparator.compare(rLeft.getId(), rRight.getId());
	}
}
