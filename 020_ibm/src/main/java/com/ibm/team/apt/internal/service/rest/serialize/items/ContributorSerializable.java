/*
 * Builds the web UI transfer object for a contributor. The superclass serialize fills the common
 * item fields first. This class then fetches the contributor with the PROFILE properties and adds
 * the user id, email, archived flag and a photo URL that points at the member photo service.
 * createDTO supplies the empty DTO and getProperties supplies the property list that the
 * superclass machinery works from.
 */
package com.ibm.team.apt.internal.service.rest.serialize.items;

import com.ibm.team.apt.internal.common.rest.dto.ContributorDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.IMemberPhotoService;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.util.Utils;

import java.net.URI;

public class ContributorSerializable extends AbstractItemUIItemSerializable<IContributorHandle, ContributorDTO> {

	/**
	 * Properties fetched for the contributor; serialize reads the user id, email and archived flag
	 * from the fetched item, so each getter it calls needs its property listed here.
	 */
	public final static String[] PROFILE = {IContributor.NAME_PROPERTY,
											IContributor.ITEM_ID_PROPERTY,
											IContributor.USERID_PROPERTY,
											IContributor.EMAIL_ADDRESS_PROPERTY,
											IContributor.ARCHIVED_PROPERTY};

	public ContributorSerializable(IContributorHandle target) {
		super(target);
	}

	@Override
	public ContributorDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		ContributorDTO result = (ContributorDTO) super.serialize(cx);
		IContributor contributor = (IContributor) cx.fetchItem((IItemHandle) fTarget, PROFILE);
				
		// The photo service is queried by the contributor's item UUID, so the URL does not depend
		// on the repository having loaded the photo itself.
		String query = "itemId=" + fTarget.getItemId().getUuidValue();
		Location photoLocation = Location.serviceLocation(
				Utils.getHttpRepositoryUrl(cx.getRepositoryUrl()),
				IMemberPhotoService.class, null, query);
		URI photoUri = photoLocation.toAbsoluteUri();
		// Keeps only the path and query of the absolute URI, dropping scheme and host, so the
		// stored URL is relative to the server root.
		result.setPhotoURL(photoUri.getPath() + "?" + photoUri.getQuery());
		result.setUserId(contributor.getUserId());
		result.setEmailAddress(contributor.getEmailAddress());
		result.setArchived(contributor.isArchived());
		return result;
	}

	@Override
	protected ContributorDTO createDTO() {
		return RestFactory.eINSTANCE.createContributorDTO();
	}

	@Override
	public String[] getProperties() {
		return PROFILE;
	}


}
