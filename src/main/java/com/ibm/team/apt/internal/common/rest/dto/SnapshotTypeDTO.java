package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * A data transfer object of the planning REST services.
 */
public interface SnapshotTypeDTO extends UIItemDTO {
	String getId();

	void setId(String value);

	String getName();

	void setName(String value);
}
