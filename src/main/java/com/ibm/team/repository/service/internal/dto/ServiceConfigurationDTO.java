/*
 * Holds a service name, an implementation class name and a property list; only the list also
 * offers unset and isSet calls.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.List;

/**
 * The configuration properties of a service.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getServiceConfigurationDTO()
 */
public interface ServiceConfigurationDTO {

	public String getService();
	public void setService(String value);
	public List getProperties();
	public void unsetProperties();
	public boolean isSetProperties();
	public String getImplementationClassName();
	public void setImplementationClassName(String value);

}
