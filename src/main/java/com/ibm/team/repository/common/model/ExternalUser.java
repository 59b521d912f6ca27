package com.ibm.team.repository.common.model;

import java.util.List;

import com.ibm.team.repository.common.IExternalUser;

/**
 * A user of an external user registry: its user ids, names and e-mail addresses, and whether
 * they are valid.
 */
public interface ExternalUser extends Virtual, IExternalUser {
	List<String> getUserIds();

	void unsetUserIds();

	boolean isSetUserIds();

	List<String> getFullNames();

	void unsetFullNames();

	boolean isSetFullNames();

	List<String> getEmailAddresses();

	void unsetEmailAddresses();

	boolean isSetEmailAddresses();

	ExternalUserStatus getStatus();

	void setStatus(ExternalUserStatus value);

	void unsetStatus();

	boolean isSetStatus();

}
