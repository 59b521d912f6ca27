package com.ibm.team.enterprise.internal.common.common;

import com.ibm.team.enterprise.common.common.nls.Messages;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.ObfuscationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class for creating and reading password files
 */
public class PasswordHelper {
	private static final String DES3EncType = "DESede";
	private static final String PasswordTag = "password";
	private static final String VersionTag = "version";
	private static final String DefaultVersion = "0";
	private static final String CurrentVersion = "1";

	// fixed triple des key (placeholder, 24 bytes)
	private static final byte[] tripleDESKey = new byte[24];

	/**
	 * Reads a password from a password file. The file will either be XML form, 
	 * in which case, the password will be read, decrypted and returned or, for
	 * legacy purposes, only the password text (obfuscated/encrypted) will exist
	 * in the file, in which case the password will be read, decrypted and 
	 * returned as well
	 * 
	 * @param passwordFile the file holding the password
	 * @return the clear text password
	 */
	public static String getPassword(File passwordFile) throws GeneralSecurityException, IOException {
		// file does not exist
		if (!passwordFile.exists())
			throw new FileNotFoundException(Messages.PasswordHelper_FILE_MISSING);
		else if (passwordFile.isDirectory())
			throw new FileNotFoundException(Messages.PasswordHelper_FILE_IS_DIRECTORY);
			
		
		String password = null;
		FileInputStream inStream = new FileInputStream(passwordFile);
		try {
			// try to read as xml properties format
			Properties props = new Properties();
			props.loadFromXML(inStream);

			// get password
			password = props.getProperty(PasswordTag);
			if (password == null) {
				throw new IOException(Messages.PasswordHelper_INVALID_FORMAT);
			}
				
			String version = props.getProperty(VersionTag, DefaultVersion);
			if (version.equals(CurrentVersion)) {			
				// decrypt with DES3
				password = decryptString(password, tripleDESKey);
			} else {
				// decrypt with the legacy obfuscation
				password = ObfuscationHelper.decryptString(password);
			}
		} catch (InvalidPropertiesFormatException ex) {
			try {
				inStream.close();
			} catch (IOException e) {
				// ignore
			}
				
			// reopen file
			inStream = new FileInputStream(passwordFile);
			// xml parse failed, treat text only
			StringBuffer fileText = new StringBuffer();
			byte[] buf = new byte[256];
			for (int bn = inStream.read(buf); bn != -1; bn = inStream.read(buf)) {
				fileText.append(new String(buf,0,bn));
			}
			
			String encryptedValue = fileText.toString();
			if (encryptedValue.length()==0) {
				throw new IOException(Messages.PasswordHelper_FILE_EMPTY);
			}
			password = new String(ObfuscationHelper.decrypt(encryptedValue.getBytes()));
		} finally {
			try {
				inStream.close();
			} catch (IOException ex) {
				// ignore
			}
		}
		
		return password;
	}

	/**
	 * Creates a password file in xml properties form
	 * 
	 * @param passwordFile the file to write
	 * @param password the clear text password
	 */
	public static void createPasswordFile(File passwordFile, String password) throws IOException, GeneralSecurityException {
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(passwordFile);
			
			Properties props = new Properties();
			props.put(PasswordTag, encryptString(password, tripleDESKey));
			props.put(VersionTag, CurrentVersion);
			
			props.storeToXML(outStream, "6.0", "UTF-8"); //$NON-NLS-1$
		} finally {
			if (outStream!=null) {
				outStream.close();
			}
		}
	}

	/**
	 * Encrypt the clear text with triple DES
	 * 
	 * @param clearText the clear text string
	 * @param key the encryption key
	 * @return the encrypted string, base 64 encoded
	 */
	private static String encryptString(String clearText, byte[] key) throws UnsupportedEncodingException, GeneralSecurityException {
		if (clearText == null)
			throw new IllegalArgumentException("Parameter \"clearText\" must not be null."); //$NON-NLS-1$
		if (key == null)
			throw new IllegalArgumentException("Parameter \"key\" must not be null."); //$NON-NLS-1$
		
		SecretKeySpec secKey = new SecretKeySpec(key, DES3EncType);
		Cipher cp = Cipher.getInstance(DES3EncType);
		cp.init(Cipher.ENCRYPT_MODE, secKey);
		byte[] cipherTextBytes = cp.doFinal(clearText.getBytes("UTF-8")); //$NON-NLS-1$
		return new String(Base64.encode(cipherTextBytes), "UTF-8"); //$NON-NLS-1$
	}
	
	/**
	 * Decrypt the base 64 encoded triple DES string
	 * 
	 * @param cipherText the base 64 encoded, encrypted string
	 * @param key the decryption key
	 * @return the clear text string
	 */
	private static String decryptString(String cipherText, byte[] key) throws UnsupportedEncodingException, GeneralSecurityException {
		if (cipherText == null)
			throw new IllegalArgumentException("Parameter \"cipherText\" must not be null."); //$NON-NLS-1$
		if (key == null)
			throw new IllegalArgumentException("Parameter \"key\" must not be null."); //$NON-NLS-1$
		
		SecretKeySpec secKey = new SecretKeySpec(key, DES3EncType);
		Cipher cp = Cipher.getInstance(DES3EncType);
		cp.init(Cipher.DECRYPT_MODE, secKey);
		byte[] plainText = cp.doFinal(Base64.decode(cipherText.getBytes("UTF-8"))); //$NON-NLS-1$
		return new String(plainText, "UTF-8"); //$NON-NLS-1$
	}

}
