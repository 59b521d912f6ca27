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
	public void unsetInterfaceName();
	public boolean isSetInterfaceName();

	public ServiceVisibility getVisibililty();
	public void setVisibililty(ServiceVisibility value);
	public void unsetVisibililty();
	public boolean isSetVisibililty();

	public String getImplementationClassName();
	public void setImplementationClassName(String value);
	public void unsetImplementationClassName();
	public boolean isSetImplementationClassName();

	public String getAliasName();
	public void setAliasName(String value);
	public void unsetAliasName();
	public boolean isSetAliasName();

}
