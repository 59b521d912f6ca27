/*
 * Wraps the reply to an operation: a StatusDTO outcome, an untyped data payload and a message
 * string, each with isSet and unset.
 */
package com.ibm.team.dashboard.common.internal.dto;

public interface ResponseDTO {

	StatusDTO getStatus();
	void setStatus(StatusDTO value);
	void unsetStatus();
	boolean isSetStatus();

	Object getData();
	void setData(Object value);
	void unsetData();
	boolean isSetData();

	String getMsg();
	void setMsg(String value);
	void unsetMsg();
	boolean isSetMsg();
}
