package com.ibm.team.repository.common.model;

import java.util.List;

import com.ibm.team.repository.common.IExternalUser;

/**
 * The users an external user registry found, and at most how many it returns.
 */
public interface ExternalUsersDTO extends Virtual {
	List<IExternalUser> getExternalUsers();

	void unsetExternalUsers();

	boolean isSetExternalUsers();

	int getMaxLimitOfReturnedUsers();

	void setMaxLimitOfReturnedUsers(int value);

	void unsetMaxLimitOfReturnedUsers();

	boolean isSetMaxLimitOfReturnedUsers();

}
