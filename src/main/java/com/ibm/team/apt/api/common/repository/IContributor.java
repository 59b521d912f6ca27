/*
 * Describes a contributor through its handle, name, user id, email address, archived flag and
 * photo URI, with a test for the unassigned contributor.
 */
package com.ibm.team.apt.api.common.repository;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;

public interface IContributor extends IUIItem {

	/**
	 * Fixed handle for the unassigned contributor, built from the Contributor item type and a
	 * constant item id.
	 */
	public static final IUIItemHandle<IContributor> UNASSIGNED_CONTRIBUTOR_HANDLE =
		UIItemHandle.itemHandleFrom(ItemType.Contributor,
		"_YNh4MOlsEdq4xpiOKg5hvA"); //$NON-NLS-1$

	public IUIItemHandle<IContributor> getHandle();

	public String getName();

	public String getUserId();
	
	public String getEmailAddress();
	
	public boolean isArchived();

	public String getPhotoUri();
	
	public boolean isUnassignedContributor();
}
