package com.ibm.team.repository.service.internal.dto;

/**
 * The status a service reports to a REST client: a code (OK, error or warning), a message, the
 * service interface it concerns, the stack trace of a failure and a numeric id.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getStatusDTO()
 */
public interface StatusDTO {

	public String getMessage();
	public void setMessage(String value);

	public StatusCode getCode();
	public void setCode(StatusCode value);

	public String getInterfaceName();
	public void setInterfaceName(String value);

	public String getStacktrace();
	public void setStacktrace(String value);

	public long getId();
	public void setId(long value);

	/**
	 * Makes this an error status for the given error: its code, interface name and stack trace.
	 */
	public void setErrorStatus(Throwable error);

}
