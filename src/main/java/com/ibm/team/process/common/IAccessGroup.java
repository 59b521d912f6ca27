package com.ibm.team.process.common;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/**
 * An access group: a named set of contributors and process areas that may be given read access.
 */
public interface IAccessGroup extends IAuditable, IAccessGroupHandle {

	/**
	 * The item type of access groups.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("AccessGroup", ProcessCommon.NAMESPACE_URI); //$NON-NLS-1$

	/**
	 * The kinds of read access context a process area has: that of its members, and that of its
	 * whole sub hierarchy.
	 */
	enum ReadAccessContextType {
		MEMBERS, SUB_HIERARCHY
	}

	String getName();

	void setName(String name);

	String getDescription();

	void setDescription(String description);

	boolean isArchived();

	/**
	 * @return the id of the read access context this group stands for
	 */
	UUID getGroupContextId();

	/**
	 * @return the handles of the contributors and process areas in this group
	 */
	IItemHandle[] getItems();

	void add(IContributorHandle contributor);

	void remove(IContributorHandle contributor);

	/**
	 * Adds a process area: the group then holds the contributors of the area's read access
	 * context of that type.
	 */
	void add(IProcessAreaHandle processArea, ReadAccessContextType type);

	void remove(IProcessAreaHandle processArea);
}
