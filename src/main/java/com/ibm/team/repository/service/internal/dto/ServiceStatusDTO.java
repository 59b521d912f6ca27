/*
 * Pairs a service with its status, each property settable, clearable and testable for presence.
 */
package com.ibm.team.repository.service.internal.dto;

public interface ServiceStatusDTO {

	public StatusDTO getStatus();
	public void setStatus(StatusDTO value);
	public void unsetStatus();
	public boolean isSetStatus();
	
	public ServiceDTO getService();
	public void setService(ServiceDTO value);
	public void unsetService();
	public boolean isSetService();
	
}
