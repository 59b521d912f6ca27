/*
 * Derives a license id from key bytes by taking their MD5 digest, Base64-encoding it and decoding
 * the result as UTF-8 text, so equal bytes always give the same id.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LicenseUtils {
	public static String computeIdForBytes(byte[] licenseBytes) {
		MessageDigest messageDigest;
		try {
			// MD5 and UTF-8 are both required on every Java platform; their checked exceptions are
			// rethrown as RuntimeExceptions.
			messageDigest = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException ex) {
			throw new RuntimeException("The MD5 digetster could not be found.", ex); //$NON-NLS-1$
		}
		byte[] digest = messageDigest.digest(licenseBytes);
		try {
			return new String(Base64.encode(digest), "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("The UTF-8 encoder could not be found.", e); //$NON-NLS-1$
		}
	}

}
