/*
 * Wraps a work-location DTO, held in a public field, and returns its time zone string and zone
 * offset unchanged, reading the DTO on every call.
 */
package com.ibm.team.apt.web.client.internal.items.rm;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.common.rm.IWorkLocationDefinition;
import com.ibm.team.apt.web.client.internal.dto.WorkLocationDefinitionDTO;

public class WorkLocationDefinition extends DojoObject implements IWorkLocationDefinition {

	public WorkLocationDefinitionDTO fSource;

	public WorkLocationDefinition(WorkLocationDefinitionDTO dto) {
		fSource = dto;
	}

	public String getTimeZone() {
		return fSource.timezone;
	}
	
	public int getZoneOffset() {
		return fSource.zoneOffset;
	}
}
