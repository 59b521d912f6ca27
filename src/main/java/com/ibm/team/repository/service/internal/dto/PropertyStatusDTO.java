package com.ibm.team.repository.service.internal.dto;

/**
 * The outcome of validating one configuration property: the property's name, the class that
 * validated it, a code (OK, error or warning), a message and a numeric id.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getPropertyStatusDTO()
 */
public interface PropertyStatusDTO {

	public String getMessage();
	public void setMessage(String value);

	public String getName();
	public void setName(String value);

	public StatusCode getCode();
	public void setCode(StatusCode value);

	public String getImplementationClassName();
	public void setImplementationClassName(String value);

	public int getId();
	public void setId(int value);

}
