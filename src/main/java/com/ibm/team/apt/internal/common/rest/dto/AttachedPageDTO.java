package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * A data transfer object of the planning REST services.
 */
public interface AttachedPageDTO extends UIItemDTO {
	String getPageContent();

	void setPageContent(String value);

	String getWikiSource();

	void setWikiSource(String value);

	String getWikiId();

	void setWikiId(String value);

	String getOwner();

	void setOwner(String value);
}
