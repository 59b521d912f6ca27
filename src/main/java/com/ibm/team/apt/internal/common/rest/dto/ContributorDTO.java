package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * What the planning REST services send the web client: photo url, user id, email address, archived.
 */
public interface ContributorDTO extends UIItemDTO {
	void setPhotoURL(String value);

	String getUserId();

	void setUserId(String value);

	String getEmailAddress();

	void setEmailAddress(String value);

	boolean isArchived();

	void setArchived(boolean value);
}
