/*
 * Helper object that holds optional phone and email text and a raw websites list; that list has
 * get, unset and isSet calls but no setter.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.common.model.Helper;

import java.util.List;

public interface CContactInfo extends Helper {
	String getPhone();
	void setPhone(String phone);
	void unsetPhone();
	boolean isSetPhone();

	String getEmail();
	void setEmail(String email);
	void unsetEmail();
	boolean isSetEmail();

	List getWebsites();
	void unsetWebsites();
	boolean isSetWebsites();
}
