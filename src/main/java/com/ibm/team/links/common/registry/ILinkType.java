package com.ibm.team.links.common.registry;

/**
 * A registered type of link, with its source and target end points.
 */
public interface ILinkType {

	/**
	 * @return the id of the link type
	 */
	String getLinkTypeId();

	/**
	 * @return the descriptor of the source end
	 */
	IEndPointDescriptor getSourceEndPointDescriptor();

	/**
	 * @return the descriptor of the target end
	 */
	IEndPointDescriptor getTargetEndPointDescriptor();

	/**
	 * @return true when links of this type are constrained to their declared item types
	 */
	boolean isConstrained();

	/**
	 * @return true when the link type is internal and not shown to users
	 */
	boolean isInternal();

	/**
	 * @return the id of the component that declares the link type
	 */
	String getComponentId();
}
