package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * What the planning REST services send the web client: link type id, link name, service document url, has selection dialog, has creation dialog.
 */
public interface CALMServiceProviderDTO extends UIItemDTO {
	String getLinkTypeId();
}
