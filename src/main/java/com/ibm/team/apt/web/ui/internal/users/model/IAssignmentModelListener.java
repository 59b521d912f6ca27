/*
 * Callback through which AssignmentModel reports each added, removed or modified Assignment.
 */
package com.ibm.team.apt.web.ui.internal.users.model;

public interface IAssignmentModelListener {
	/**
	 * Called in registration order, after the model's tree and delta lists already reflect the
	 * change.
	 */
	public void onChange(Assignment assignment);
}
