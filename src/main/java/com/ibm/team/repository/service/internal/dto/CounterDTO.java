package com.ibm.team.repository.service.internal.dto;

import java.util.List;

/**
 * A counter as the server reports it: its name and its facets.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getCounterDTO()
 */
public interface CounterDTO {

	public String getName();
	public void setName(String value);
	public void unsetName();
	public boolean isSetName();

	public List getFacets();

}
