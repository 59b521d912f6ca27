/*
 * Adapts a contributor DTO to IContributor, passing profile fields straight through from the DTO.
 * Its handle is built once in the constructor from the item id and then reused, and
 * isUnassignedContributor compares that handle's item id with UNASSIGNED_CONTRIBUTOR_HANDLE.
 */
package com.ibm.team.apt.web.client.internal.items.repository;

import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.web.client.internal.dto.ContributorDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class Contributor extends UIItem<ContributorDTO> implements IContributor {

	private IUIItemHandle<IContributor> fHandle;

	public Contributor(ContributorDTO source) {
		super(source);
		// Relies on super(source) having already stored the DTO, because getItemId is called here;
		// the handle is never rebuilt afterwards.
		fHandle = UIItemHandle.itemHandleFrom(ItemType.Contributor, getItemId());
	}
	
	@Override
	public IUIItemHandle<IContributor> getHandle() {
		return fHandle;
	}
	
	@Override
	public boolean isUnassignedContributor() {
		return UNASSIGNED_CONTRIBUTOR_HANDLE.getItemId().equals(fHandle.getItemId());
	}

	@Override
	public String getEmailAddress() {
		return fSource.emailAddress;
	}
	
	public String getName() {
		return fSource.label;
	}
	
	@Override
	public String getUserId() {
		return fSource.userId;
	}
	
	@Override
	public boolean isArchived() {
		return fSource.archived;
	}
	@Override
	public String getPhotoUri() {
		return fSource.photoURL;
	}
}
