package com.ibm.team.apt.api.common.planning;

/**
 * Tab contributions are configuration elements; ties on ID are settled by priority.
 */
public interface IPlanEditorTabContribution extends IConfigurationElement {

	/**
	 * 
	 * @return a priority for this contribution.  Highest priority wins
	 * if there are two contributions with the same ID.  If the priority
	 * is the same, then the ordering is unpredictable.
	 */
	public int getPriority();
}
