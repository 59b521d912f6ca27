package com.ibm.team.repository.common.model;

import java.util.List;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/**
 * An event that changes the URLs the applications are known by, and how far the rename it
 * starts has come.
 */
public interface MappingEvent extends SimpleItem, MappingEventHandle {
	UUID getEventId();

	void setEventId(UUID value);

	void unsetEventId();

	boolean isSetEventId();

	AppRenameStatus getAppRenameStatus();

	void setAppRenameStatus(AppRenameStatus value);

	void unsetAppRenameStatus();

	boolean isSetAppRenameStatus();

	List<URLChangeEvent> getURLChanges();

	void unsetURLChanges();

	boolean isSetURLChanges();

	/**
	 * The item type of mapping events.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(RepositoryPackage.eINSTANCE.getMappingEvent().getName(), RepositoryPackage.eNS_URI);

}
