package com.ibm.team.build.extensions.internal.client;

import com.ibm.team.repository.common.util.ObfuscationHelper;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

/**
 * Turns a password into the encrypted text that build extensions keep in properties (an Ant
 * property, a packaging project's settings). The text is the program's obfuscation of
 * settings values (ObfuscationHelper), so the same password always gives the same text.
 */
public class Password {

	/**
	 * @param password the clear password; must not be null
	 * @return the encrypted text of the password
	 * @throws GeneralSecurityException if the cipher cannot be used
	 * @throws UnsupportedEncodingException if UTF-8 is not supported
	 */
	public String getEncryptedPassword(String password) throws GeneralSecurityException, UnsupportedEncodingException {
		return ObfuscationHelper.encryptString(password);
	}
}
