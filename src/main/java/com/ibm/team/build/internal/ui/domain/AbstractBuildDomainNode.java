package com.ibm.team.build.internal.ui.domain;

/**
 * Abstract base class for all domain nodes.
 */
public abstract class AbstractBuildDomainNode {
	/**
	 * @return the label to display for this node
	 */
	public abstract String getLabel();

	/**
	 * @return true if the node represents a thing that could be added to a category

	 * overridden by subclasses that are categorizable
	 */
	public boolean isCategorizable() {
		// Nodes are not categorizable by default, so validateDrop in BuildDomain refuses to drop
		// them.
		return false;
	}

}
