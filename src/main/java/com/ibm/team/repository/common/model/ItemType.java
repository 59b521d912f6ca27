package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IItemType;

/**
 * A kind of item, named by the name of its class and the namespace URI of its package.
 */
public interface ItemType extends Type, IItemType {
	/**
	 * @return the name of the property that identifies items of this type
	 */
	String idPropertyName();

}
