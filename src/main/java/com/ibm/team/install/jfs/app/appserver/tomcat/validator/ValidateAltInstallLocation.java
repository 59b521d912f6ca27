/*
 * Rejects the web app install location, read from the parameters under one key, unless it is a
 * non-blank string, returning an error status or else OK.
 */
package com.ibm.team.install.jfs.app.appserver.tomcat.validator;

import com.ibm.cic.common.core.model.UserDataValidator;
import com.ibm.team.install.jfs.app.appserver.tomcat.panel.Messages;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ValidateAltInstallLocation extends UserDataValidator {

	private static final String USER_LOCATION_PROPERTY = "user.JazzFoundationServer.NoAppServer.WebApps.InstallLocation";
	
	/**
	 * Returning false means validation is never skipped, whatever the environment holds.
	 */
	@Override
	public boolean shouldSkipValidation(Map environment) {
		return false;
	}

	@Override
	public IStatus validateUserData(Map parameters) {
		Object data = parameters.get(USER_LOCATION_PROPERTY);
		// A missing key gives null, which fails instanceof, so an absent location gets the
		// invalid-type message, not the no-location one.
		if (!(data instanceof String)) {
			 return new Status(IStatus.ERROR, USER_LOCATION_PROPERTY, Messages.getString("WarInstallLocationPage.InvalidDataType"));
		}
		try {
			String str = (String) data;
			// Whitespace-only input such as "   " trims to empty and is rejected.
			if(str == null || str.trim().equals("")){
				return new Status(IStatus.ERROR, USER_LOCATION_PROPERTY, Messages.getString("WarInstallLocationPage.NoLocationSpecifiedErrorMessage"));
			}
		} catch (Exception e) {
			return new Status(IStatus.ERROR, USER_LOCATION_PROPERTY, Messages.getString("WarInstallLocationPage.NoLocationSpecifiedErrorMessage"));
		}
		return Status.OK_STATUS;
	}

}
