package com.ibm.teamz.fileagent.internal.utility;

import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.ObfuscationHelper;
import com.ibm.teamz.fileagent.internal.messages.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helper class to get clear text password from a file.
 * 
 */

public final class PasswordHelper {
	private static final String DES3EncType = "DESede"; //$NON-NLS-1$
	private static final String PasswordTag = "password"; //$NON-NLS-1$
	private static final String VersionTag = "version"; //$NON-NLS-1$
	private static final String DefaultVersion = "0"; //$NON-NLS-1$
	private static final String CurrentVersion = "1"; //$NON-NLS-1$
	/**
	 * Triple DES key (24 bytes) used for version 1 password files.
	 */
	private static final byte[] tripleDESKey =   {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	
	private PasswordHelper() {
	}

	/**
	 * Utility method to get the clear text password if password file is supplied, from a clear text parameter otherwise.
	 * 
	 * @param password
	 *            the password or property file containing the credential information.
	 * @return The clear text password
	 * @throws GeneralSecurityException 
	 */
	public static String getClearPassword(String password) throws GeneralSecurityException {
		String clearPass = null;
		if (password != null) {
			try {
				clearPass = getNewClearPasswordFromFile(new File(password));
			} catch (IOException e) {
				clearPass = getClearPasswordFromString(password);
			}
		}
		return clearPass;
	}
	private static String decryptString(String cipherText, byte[] key) throws UnsupportedEncodingException, GeneralSecurityException {
		if (cipherText == null) {
			throw new IllegalArgumentException("Parameter \"cipherText\" must not be null."); //$NON-NLS-1$
		}
		if (key == null) {
			throw new IllegalArgumentException("Parameter \"key\" must not be null."); //$NON-NLS-1$
		}

		SecretKeySpec keySpec = new SecretKeySpec(key, DES3EncType);
		Cipher cp = Cipher.getInstance(DES3EncType);
		cp.init(Cipher.DECRYPT_MODE, keySpec);
		byte[] clearText = cp.doFinal(Base64.decode(cipherText.getBytes("UTF-8")));
		return new String(clearText, "UTF-8"); //$NON-NLS-1$
	}
	
	public static String getNewClearPasswordFromFile(File passwordFile) throws IOException, GeneralSecurityException {
		if (!passwordFile.exists()) {
			throw new FileNotFoundException(Messages.PasswordHelper_FILE_MISSING);
		}
		if (passwordFile.isDirectory()) {
			throw new FileNotFoundException(Messages.PasswordHelper_FILE_IS_DIRECTORY);
		}
		String password = null;
		FileInputStream inputStream = new FileInputStream(passwordFile);
		try {
			Properties properties = new Properties();
			properties.loadFromXML(inputStream);
			password = properties.getProperty(PasswordTag);
			if (password == null) {
				throw new IOException(Messages.PasswordHelper_INVALID_FORMAT);
			}

			String version = properties.getProperty(VersionTag, DefaultVersion);
			if (version.equals(CurrentVersion)) {
				password = decryptString(password,tripleDESKey);
			} else {
				password = ObfuscationHelper.decryptString(password);
			}
		} catch (InvalidPropertiesFormatException e) {
			// Not in XML form.
			try {
				inputStream.close();
			} catch (IOException ex) {
			}

			inputStream = new FileInputStream(passwordFile);
			StringBuffer fileContent = new StringBuffer();
			byte[] buffer = new byte[256];
			int bytesRead = inputStream.read(buffer);
			while (bytesRead != -1) {
				fileContent.append(new String(buffer, 0, bytesRead));
				bytesRead = inputStream.read(buffer);
			}
			String content = fileContent.toString();
			if (content.length() == 0) {
				throw new IOException(Messages.PasswordHelper_FILE_EMPTY);
			}
			password = new String(ObfuscationHelper.decrypt(content.getBytes()));
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
		return password;
	}
	
	public static String getClearPasswordFromFile(File passwordFile) throws IOException, GeneralSecurityException {
		String clearPass = null;
		FileInputStream inputStream = new FileInputStream(passwordFile);
		try {
			Properties properties = new Properties();			
			properties.loadFromXML(inputStream);
			clearPass = properties.getProperty(PasswordTag);
			if( clearPass == null ){
				throw new IOException();
			}		
			clearPass = ObfuscationHelper.decryptString(clearPass);
		} catch (InvalidPropertiesFormatException e) {
			// This exception can be thrown when we try to load from a xml file, not at correct xml format, try using ObfuscationHelper
			// to decrypt it.
			try {
				inputStream.close();
			} catch (IOException ex) {
			}
			inputStream = new FileInputStream(passwordFile);
			StringBuffer fileContent = new StringBuffer();
			byte[] buffer = new byte[256];
			int bytesRead = inputStream.read(buffer);
			while (bytesRead != -1) {
				fileContent.append(new String(buffer, 0, bytesRead));
				bytesRead = inputStream.read(buffer);
			}
			clearPass = new String(ObfuscationHelper.decrypt(fileContent.toString().getBytes()));
		} finally {
			if (inputStream != null)
				inputStream.close();
		}
		return clearPass;
	}

	/**
	 * Tries to decrypt the given password with {@link ObfuscationHelper#decryptString(String)}. If that fails with a security or
	 * encoding error, {@link ObfuscationHelper#decrypt(byte[])} is tried instead; if the password is not encrypted, it is returned as is.
	 * 
	 * @param password
	 *            the password to try and decrypt
	 * @return the clear-text password
	 */

	public static String getClearPasswordFromString(String password) {
		String clearPass = null;
		try {
			clearPass = ObfuscationHelper.decryptString(password);
		} catch (GeneralSecurityException e) {
			clearPass = internalDecryptPasswaordV3(password);
		} catch (UnsupportedEncodingException e) {
			clearPass = internalDecryptPasswaordV3(password);
		} catch (IllegalArgumentException e) {
			// not encrypted, use as given
			clearPass = password;
		}
		return clearPass;
	}

	private static String internalDecryptPasswaordV3(String password) {
		String clearPass = null;
		try {
			clearPass = new String(ObfuscationHelper.decrypt(password.toString().getBytes()));
		} catch (GeneralSecurityException e1) {
			clearPass = password;
		} catch (IllegalArgumentException e1) {
			clearPass = password;
		}
		return clearPass;
	}
}
