package com.ibm.team.process.common;

import com.ibm.team.repository.common.IItemType;

/**
 * A project link: a link of a project area to a project of another application.
 */
public interface IProjectLink extends IProcessItem, IProjectLinkHandle {

	/**
	 * The item type of project links.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ProjectLink", ProcessCommon.NAMESPACE_URI); //$NON-NLS-1$

	String getLinkType();

	void setLinkType(String linkType);

	String getLabel();

	void setLabel(String label);

	String getTargetUrl();

	void setTargetUrl(String url);

	String getTargetServicesUrl();

	void setTargetServicesUrl(String url);

	String getTargetConsumerRegistryUrl();

	void setTargetConsumerRegistryUrl(String url);

	IProjectAreaHandle getProjectArea();

	void setProjectArea(IProjectAreaHandle projectArea);
}
