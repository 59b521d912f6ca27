/*
 * Helper object holding one optional url string, with get, set, unset and isSet calls.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.common.model.Helper;

public interface Website extends Helper {
	public String getUrl();
	public void setUrl(String value);
	public void unsetUrl();
	public boolean isSetUrl();
}
