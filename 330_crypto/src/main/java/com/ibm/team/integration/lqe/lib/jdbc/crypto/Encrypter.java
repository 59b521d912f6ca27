/*
 * Encrypts and decrypts one password entry of a FileConfiguration in place, marking encrypted
 * values by wrapping them in square brackets. isEncrypted checks for that wrapping, and
 * encryptPassword stores an AesEncrypter result inside brackets. decryptPassword strips the
 * opening bracket, tries AES first and, if AES fails on block size or padding, tries DesEncrypter
 * on the same text. Each call builds a fresh cipher object, and cipher failures are only logged,
 * which leaves the entry unchanged.
 */
package com.ibm.team.integration.lqe.lib.jdbc.crypto;

import com.ibm.team.integration.lqe.lib.jdbc.nls.Messages;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class Encrypter {
	
	  private final static Log logger = LogFactory.getLog(Encrypter.class.getName());

	  /**
	   * Returns true only when the key is present and its value starts with '[' and ends with ']'.
	   * For example, '[abc]' counts as encrypted but '[abc' does not.
	   */
	  public final static boolean isEncrypted(final FileConfiguration props, final String passwordKey) {
		  if(props==null) {
			  throw new IllegalArgumentException("props can not be null");
		  }
		  if(passwordKey==null) {
			  throw new IllegalArgumentException("passwordKey can not be null");
		  }

		  if(!props.containsKey(passwordKey)) {
			  return false;
		  }

		  final String password = props.getString(passwordKey);
		  
		  //-- probably encrypted
		  if(password.startsWith("[") && password.endsWith("]")) { //$NON-NLS-1$ //$NON-NLS-2$
			  return true;
		  }
		  
		  return false;
	  }

	  /**
	   * @param props
	   * @param passwordKey The Key to use for the passwordKey value
	   */
	  public final static void encryptPassword(final FileConfiguration props, final String passwordKey){
	
	
		  if(props==null) {
			  throw new IllegalArgumentException("props can not be null");
		  }
		  if(passwordKey==null) {
			  throw new IllegalArgumentException("passwordKey can not be null");
		  }
	
		  // Needed even though isEncrypted also returns false for a missing key, because otherwise
		  // a missing entry would go on to be read and encrypted.
		  if(!props.containsKey(passwordKey)) {
			  return;
		  }
	
		  // Skipping values that are already bracketed keeps a second call from encrypting the
		  // ciphertext again.
		  if(Encrypter.isEncrypted(props, passwordKey)) {
			  return;
		  }
	
		  final AesEncrypter encrypter = new AesEncrypter();
	
		  final String password = props.getString(passwordKey);
	
		  try {
			  final String encryptedPassword = encrypter.encrypt(password);
	
			  // Base64 text never contains brackets, so the wrapping that isEncrypted tests for
			  // cannot clash with the payload.
			  props.setProperty(passwordKey, "[" + encryptedPassword + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		  }
		  catch (UnsupportedEncodingException e) {
			  // Failures are only logged, and the property keeps its plain value.
			  Encrypter.logger.error(Messages.getServerString("Encrypter.err.enc"), e);
		  } catch (IllegalBlockSizeException e) {
			  Encrypter.logger.error(Messages.getServerString("Encrypter.err.enc"), e);
		  } catch (BadPaddingException e) {
			  Encrypter.logger.error(Messages.getServerString("Encrypter.err.enc"), e);
		  }
	
	
	  }

	  public final static void decryptPassword(final FileConfiguration props, final String passwordKey) {
	
		  if(props==null) {
			  throw new IllegalArgumentException("props can not be null");
		  }
		  if(passwordKey==null) {
			  throw new IllegalArgumentException("passwordKey can not be null");
		  }
	
		  if(!props.containsKey(passwordKey)) {
			  return;
		  }
	
		  // Values without brackets count as plain text and are left as they are.
		  if(!Encrypter.isEncrypted(props, passwordKey)) {
			  return;
		  }
	
		  final AesEncrypter encrypter = new AesEncrypter();
	
		  String password = props.getString(passwordKey);
	
		  // Removes the first character, the opening bracket, before the text goes to the
		  // decrypters.
		  password = password.substring(1, password.length());
		  // Holds the AES failure so that it is reported only if the DES attempt also fails.
		  GeneralSecurityException ex = null;
		  try {
			  final String decryptedPassword = encrypter.decrypt(password);
	
			  props.setProperty(passwordKey, decryptedPassword);
	
			  return;
		  } catch (IllegalBlockSizeException e) {
			  ex = e;
		  } catch (BadPaddingException e) {
			  ex = e;
		  } catch (UnsupportedEncodingException e) {
			  Encrypter.logger.error(Messages.getServerString("Encrypter.err.dec"), e);
			  // An encoding failure is not a format mismatch, so no DES attempt is made.
			  return;
		  }	 
		  // fall back to the legacy DES format
		  DesEncrypter desEncrypter = new DesEncrypter();
		  try {
			  final String decryptedPassword = desEncrypter.decrypt(password);
			  props.setProperty(passwordKey, decryptedPassword);
			  return;
		  } catch (IllegalBlockSizeException e) {
			  Encrypter.logger.info(Messages.getServerString("Encrypter.info.pass"));
		  } catch (BadPaddingException e) {
			  Encrypter.logger.error(Messages.getServerString("Encrypter.err.dec"), e);
		  } catch (UnsupportedEncodingException e) {
			  Encrypter.logger.error(Messages.getServerString("Encrypter.err.dec"), e);
		  }
		  // ex is set only when AES failed with IllegalBlockSizeException or BadPaddingException.
		  // Rethrowing it locally sends it to the matching catch, so the AES failure is logged the
		  // same way as a DES one. For example, an AES padding failure followed by a DES
		  // block-size failure logs the info message and then the error with the AES exception.
		  if (ex != null) {
			  try {
				throw ex;
			  } catch (IllegalBlockSizeException e) {
				  Encrypter.logger.info(Messages.getServerString("Encrypter.info.pass"));
			  } catch (BadPaddingException e) {
				  Encrypter.logger.error(Messages.getServerString("Encrypter.err.dec"), e);
			  } catch (GeneralSecurityException e) {
				  Encrypter.logger.error(ex.getMessage(),ex);
			  }
		  }
	  }

}
