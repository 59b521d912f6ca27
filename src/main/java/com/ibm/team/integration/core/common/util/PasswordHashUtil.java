/*
 * Hashes passwords with a random salt and checks a plain password against a stored hash.
 * computeHash draws a fresh 16-byte salt from a shared SecureRandom, hashes the salt followed by
 * the UTF-8 password bytes with SHA-256, and joins the algorithm, the Base64 salt and the Base64
 * hash with colons. comparePasswords splits that string, decodes the salt and repeats the same
 * computeHashBytes step to compare.
 */
package com.ibm.team.integration.core.common.util;

import com.ibm.team.integration.core.common.error.DataEncryptionException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.apache.commons.codec.binary.Base64;

/**
 * Contains utility method(s) for generating hashes and comparison of passwords
 *
 */
public class PasswordHashUtil {
	private static SecureRandom _secureRandom = new SecureRandom();
	private final static String HASH_FUNCTION = "SHA-256";
	private final static int SALT_LENGTH = 16;
	private final static String DELIMITER = ":";
	
	/**
	 * Returns true if the given plainPassword when hashed matches the given 
	 * hashedPassword
	 * @param plainPassword
	 * @param hashedPassword
	 * @throws DataEncryptionException
	 */
	public static boolean comparePasswords(String plainPassword, String hashedPassword) 
			throws DataEncryptionException {
		//hashedSecret should be in the format SHA-256:<salt>:<hashed value>
		String[] tokens = hashedPassword.split(PasswordHashUtil.DELIMITER);
			
		// split drops trailing empty strings, so a value like "SHA-256:abc:" yields two tokens and
		// is rejected here, as is any value with extra colons.
		if (tokens.length != 3) {
			throw new IllegalArgumentException("The hashedSecret must be a string" +
					" of format <algorithm>:<base64-encoded salt>:<base64-encoded" +
					" hashed value>");
		}
		
		if (!tokens[0].equals(HASH_FUNCTION)) {
			throw new IllegalArgumentException("The hash function is invalid");
		}
		
		byte[] salt = Base64.decodeBase64(tokens[1]);		
		byte[] hashBytes = Base64.decodeBase64(tokens[2]);
		byte[] computedHash = computeHashBytes(plainPassword, salt);		
		// Compares lengths and every byte; a wrong password gives false rather than an exception.
		return MessageDigest.isEqual(computedHash, hashBytes);
	}
	
	/**
	 * Computes a hashed value for the given plainpassword
	 * @param plainPassword
	 * @return <hashfunction>:<salt>:<hashed value>
	 * @throws DataEncryptionException
	 */
	public static String computeHash(String plainPassword) 
			throws DataEncryptionException {
		// A new salt on each call means hashing the same password twice gives different strings,
		// so stored values must be checked with comparePasswords, not string equality.
		byte[] salt = PasswordHashUtil.nextSalt();
		byte[] hashedBytes = PasswordHashUtil.computeHashBytes(plainPassword, salt);		
		StringBuffer sb = new StringBuffer();	
		sb.append(PasswordHashUtil.HASH_FUNCTION);	
		sb.append(PasswordHashUtil.DELIMITER);
		sb.append(Base64.encodeBase64String(salt));
		sb.append(PasswordHashUtil.DELIMITER);
		// In standard Base64 the 16-byte salt takes 24 characters and the 32-byte SHA-256 digest
		// 44.
		sb.append(Base64.encodeBase64String(hashedBytes));
		return sb.toString();		
	}
	
	private static byte[] computeHashBytes(String plainPassword, byte[] salt) throws DataEncryptionException {
		byte[] hashedBytes;
		try {
			MessageDigest md = MessageDigest.getInstance(PasswordHashUtil.HASH_FUNCTION);
			md.reset();
			// The salt is fed before the password, and comparePasswords depends on this same
			// order.
			md.update(salt);
			
			try {
				hashedBytes = md.digest(plainPassword.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new DataEncryptionException(e);
			}
			
			return hashedBytes;
		} catch (NoSuchAlgorithmException e) {
			// SHA-256 is required on every Java platform, so this path is not expected to run.
			throw new RuntimeException(e);
		}
	}
	
	private static byte[] nextSalt() {
        byte[] salt = new byte[SALT_LENGTH];
        _secureRandom.nextBytes(salt);
        return salt;
    }
}
