package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.List;

/**
 * A configuration element (view mode, grouping, sorting, filter, bar or column) as the REST services hand it to the
 * web client: its id, name, description, the id of its implementation, a deprecation note and its parameters.
 */
public interface ConfigurationDTO extends UIItemDTO {
	String getId();

	void setId(String value);

	String getName();

	void setDeprecated(String value);

	List getParameters();
}
