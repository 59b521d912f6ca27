/*
 * Wraps values such as passwords as encrypted text between square brackets, unwraps them, and
 * detects which of two ciphers a bracketed value was encrypted with. encodeValue and decodeValue
 * leave the cipher work to a helper class and only add or strip the brackets. isEncoded tries
 * decrypting with AES and then with DES.
 */
package com.ibm.team.integration.reporting.common.utils;

import org.apache.log4j.Logger;

public class PasswordUtils {
    public enum EncryptionAlgorithm { AES, DES , None};
    public static final EncryptionAlgorithm currentEncryption = EncryptionAlgorithm.AES;
    private static final String OPEN_ENCODING = "[";
    private static final String CLOSE_ENCODING = "]";
    private static final Logger logger = Logger.getLogger(PasswordUtils.class.getName());

	/**
	 * Returns the helper's encrypted text wrapped as [text], or null if encryption throws; the
	 * error is logged, not rethrown.
	 */
	public static String encodeValue(String value) {
		String encodedValue = null;

		try {
	    	String encodedString = ObfuscationHelper.encryptString(value);
	    	encodedValue = String.format("%s%s%s", OPEN_ENCODING, encodedString, CLOSE_ENCODING);
		}
		catch(Exception e) {
        	String msg = String.format("Error in password encryption: %s", e.getMessage());
            logger.error(msg, e);		    
		}
		
		return encodedValue;
	}
	
	/**
	 * Values that are null, unbracketed or just [] come back unchanged, so plain text passes
	 * through. For a bracketed value the brackets are stripped and the inner text is decrypted. If
	 * decryption throws, the stripped but still encrypted inner text is returned.
	 */
	public static String decodeValue(String encodedValue) {
			
		String decodedValue = encodedValue;
		if (encodedValue == null || !encodedValue.startsWith(OPEN_ENCODING) || !encodedValue.endsWith(CLOSE_ENCODING) || 
			encodedValue.length() <= OPEN_ENCODING.length()+CLOSE_ENCODING.length()) {
			return decodedValue;
		}

		try {
			decodedValue = encodedValue.substring(OPEN_ENCODING.length(), encodedValue.length()-CLOSE_ENCODING.length());
				
			decodedValue = ObfuscationHelper.decryptString(decodedValue);
			
		} catch(Exception e) {
			String msg = String.format("Error in password decryption: %s", e.getMessage());
            logger.error(msg, e);	
		}
		
		return decodedValue;
	}
	
	/**
	 * Returns None for null, unbracketed or empty-bracket values. Otherwise AES is tried first and
	 * DES only if AES throws. The algorithm whose decryption succeeds is returned, or None if both
	 * fail; the decrypted text itself is discarded.
	 */
	public static EncryptionAlgorithm isEncoded(String value){
		EncryptionAlgorithm algorithm = EncryptionAlgorithm.None;
		if (value == null)
			return algorithm;

	    if(value.startsWith(OPEN_ENCODING)&&value.endsWith(CLOSE_ENCODING)&&
	    	value.length() > OPEN_ENCODING.length()+CLOSE_ENCODING.length()) {		    
	    	String decodedValue = value.substring(OPEN_ENCODING.length(), value.length()-CLOSE_ENCODING.length());
	    	try{
				algorithm = EncryptionAlgorithm.AES;
				ObfuscationHelper.decrypt(decodedValue, algorithm);
	    	}catch(Exception e1){
	    		try{
	    			algorithm = EncryptionAlgorithm.DES;
	    			ObfuscationHelper.decrypt(decodedValue, algorithm);
	    		}catch(Exception e2){
	    			algorithm = EncryptionAlgorithm.None;
	    		}
	    	}	
	    }
	    return algorithm;
	}
	
	private PasswordUtils() {
	    // do not instantiate utils class
	}
}
