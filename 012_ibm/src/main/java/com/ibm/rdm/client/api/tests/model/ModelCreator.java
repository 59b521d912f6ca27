/*
 * Builds user URLs by concatenating the JFS server from TestProperties, then users/, then a name,
 * and reads the display name from the same singleton; all other IModelCreator methods stay
 * abstract.
 */
package com.ibm.rdm.client.api.tests.model;

import com.ibm.rdm.client.api.tests.TestProperties;

public abstract class ModelCreator implements IModelCreator  {

	@Override
	public String getUser() {
		return TestProperties.getInstance().getJfsServer()+"users/"+ TestProperties.getInstance().getUser();
	}

	@Override
	public String getUserDisplayName() {
		return TestProperties.getInstance().getUserDisplayName();
	}

	@Override
	public String getUserUrl(String userName) {
		return TestProperties.getInstance().getJfsServer()+"users/"+ userName;
	}

}
