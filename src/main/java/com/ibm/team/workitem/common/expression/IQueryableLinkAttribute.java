package com.ibm.team.workitem.common.expression;

import com.ibm.team.links.common.registry.IEndPointDescriptor;

/**
 * A queryable attribute that stands for the links of work items at one end point of a link type.
 */
public interface IQueryableLinkAttribute extends IQueryableAttribute {

	/**
	 * @return the end point whose links the attribute stands for
	 */
	IEndPointDescriptor getEndPointDescriptor();
}
