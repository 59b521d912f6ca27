package com.ibm.team.repository.common.internal.queryast;

/**
 * The item type of the item at the end of a feature path.
 */
public class ItemTypePseudoVariable extends PseudoVariable {

	public ItemTypePseudoVariable() {
		super();
	}
}
