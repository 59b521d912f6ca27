package com.ibm.team.process.internal.common.model.settings;

/**
 * An element that holds &lt;action&gt; children: a permitted operation, or an action with the
 * actions below it.
 */
public interface IPermissionActionParent {

	/**
	 * The &lt;action&gt; child of the given id, or null.
	 */
	PermissionActionElement getAction(String id);

	/**
	 * The &lt;action&gt; children, in document order.
	 */
	PermissionActionElement[] getActions();
}
