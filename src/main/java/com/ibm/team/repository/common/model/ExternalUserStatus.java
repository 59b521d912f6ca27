package com.ibm.team.repository.common.model;

/**
 * Whether the details of a user of an external registry are valid, and if not, why.
 */
public interface ExternalUserStatus extends Virtual {
	boolean isValid();

	void setValid(boolean value);

	void unsetValid();

	boolean isSetValid();

	String getMessage();

	void setMessage(String value);

	void unsetMessage();

	boolean isSetMessage();

}
