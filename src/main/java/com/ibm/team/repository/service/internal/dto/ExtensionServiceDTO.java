package com.ibm.team.repository.service.internal.dto;

/**
 * An extension service of a component as the server reports it: its implementation class.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getExtensionServiceDTO()
 */
public interface ExtensionServiceDTO {

	public String getImplementationClassName();
	public void setImplementationClassName(String value);

}
