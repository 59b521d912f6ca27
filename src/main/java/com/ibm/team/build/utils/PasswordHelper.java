/*
 * Public entry point that hands password-file reading and creation straight to the internal
 * PasswordHelper, passing arguments, results and exceptions through unchanged.
 */
package com.ibm.team.build.utils;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Helper for working with password files.
 */
public class PasswordHelper {

	public static String getPassword(File passwordFile) throws GeneralSecurityException, IOException {
		return com.ibm.team.build.internal.PasswordHelper.getPassword(passwordFile);
	}

	public static void createPasswordFile(File passwordFile, String password)
			throws IOException, GeneralSecurityException {
		com.ibm.team.build.internal.PasswordHelper.createPasswordFile(passwordFile, password);
	}
}
