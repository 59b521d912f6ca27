package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * What the planning REST services send the web client: page content, wiki source, wiki id, owner.
 */
public interface AttachedPageDTO extends UIItemDTO {
	String getOwner();

	void setOwner(String value);
}
