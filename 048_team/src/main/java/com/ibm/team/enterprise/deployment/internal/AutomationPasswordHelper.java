/*
 * Reads a whole password file as text and turns it back into the clear password with this
 * package's DES decrypt method, so the file must hold output of the matching encrypt method.
 */
package com.ibm.team.enterprise.deployment.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * This helper class is providing functionality to read obfuscated passwords from a file.
 * 
 */
public class AutomationPasswordHelper {

	public static String getPassword(File passwordFile) throws GeneralSecurityException, IOException {
		StringBuffer fileContent = new StringBuffer();
		FileInputStream inputStream = new FileInputStream(passwordFile);
		byte[] buffer = new byte[64 * 4];

		// Reads in chunks of up to 256 bytes until read returns -1 at end of file.
		int bytesRead = inputStream.read(buffer);
		while (bytesRead != -1) {
			fileContent.append(new String(buffer, 0, bytesRead));
			bytesRead = inputStream.read(buffer);
		}
		inputStream.close();

		return new String(ObfuscationHelper.decrypt(fileContent.toString().getBytes()));
	}
}
