/*
 * Checked exception raised by the encryption and password hashing utilities when an operation
 * fails; its four constructors pass a message, a cause, both or neither straight to Exception.
 */
package com.ibm.team.integration.core.common.error;

/**
 * 
 * Data Encryption exception
 * 
 */
@SuppressWarnings("serial")
public class DataEncryptionException
	extends Exception
{
  
	public DataEncryptionException()
	{
		super();
	}

	public DataEncryptionException(String message) {
		super(message);
	}

	public DataEncryptionException(Throwable cause) {
		super(cause);
	}

	public DataEncryptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
