/*
 * Declares the accessors of a counter group: its name, which can be set and unset, and its untyped
 * list of counters.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.List;

/**
 * A named group of counters.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getCounterGroupDTO()
 */
public interface CounterGroupDTO {

	public String getName();
	public void setName(String value);
	public void unsetName();
	public boolean isSetName();
	public List getCounters();

}
