package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IItemType;

/**
 * The URL a JPI (the public identifier of a resource) is mapped to.
 */
public interface JPIMapping extends SimpleItem, JPIMappingHandle {
	String getUrl();

	void setUrl(String value);

	void unsetUrl();

	boolean isSetUrl();

	String getJpi();

	void setJpi(String value);

	void unsetJpi();

	boolean isSetJpi();

	/**
	 * The item type of JPI mappings.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(RepositoryPackage.eINSTANCE.getJPIMapping().getName(), RepositoryPackage.eNS_URI);

}
