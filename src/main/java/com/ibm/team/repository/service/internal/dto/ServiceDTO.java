package com.ibm.team.repository.service.internal.dto;

/**
 * A service of a component as the server reports it: its interface, implementation class, alias
 * and visibility.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getServiceDTO()
 */
public interface ServiceDTO {

	public String getInterfaceName();
	public void setInterfaceName(String value);
	public void setVisibililty(ServiceVisibility value);

	public String getImplementationClassName();
	public void setImplementationClassName(String value);
	public void setAliasName(String value);

}
