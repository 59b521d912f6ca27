package com.ibm.team.links.common;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

/**
 * An auditable link: a typed connection from a source reference to a target reference.
 */
public interface ILink extends IAuditable, ILinkHandle {

	/**
	 * The item type of (auditable) links.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("AuditableLink", "com.ibm.team.links"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * @return the reference at the source end of the link
	 */
	IReference getSourceRef();

	/**
	 * @return the reference at the target end of the link
	 */
	IReference getTargetRef();

	/**
	 * @return the id of the link's type
	 */
	String getLinkTypeId();

	/**
	 * @return the registered type of the link
	 */
	ILinkType getLinkType();

	/**
	 * @param reference the source or the target reference of this link
	 * @return the end point descriptor of the end that the given reference stands at
	 */
	IEndPointDescriptor getThisEndpointDescriptor(IReference reference);

	/**
	 * @param reference the source or the target reference of this link
	 * @return the end point descriptor of the other end
	 */
	IEndPointDescriptor getOtherEndpointDescriptor(IReference reference);

	/**
	 * @param reference the source or the target reference of this link
	 * @return the reference at the other end
	 */
	IReference getOtherRef(IReference reference);
}
