/*
 * Provides AES encryption and decryption of byte arrays with a secret key kept in a JCEKS key
 * store file. The single instance is built on the first getInstance call, which opens the store at
 * the given path or creates a new one, then loads the named key or generates, stores and saves it;
 * the key is then held in an alias map. encryptData and decryptData pick a key by explicit alias
 * or by getDefaultKeyAlias, and both pass data through unchanged when the system property turns
 * encryption off. Setup failures surface as RuntimeException, cipher failures as
 * DataEncryptionException.
 */
package com.ibm.team.integration.core.common.util;

import com.ibm.team.integration.core.common.error.DataEncryptionException;
import com.ibm.team.integration.core.common.nls.Messages;
import com.ibm.team.integration.serviceability.common.localization.IMessage;
import com.ibm.team.integration.serviceability.common.localization.MessageBundle;
import com.ibm.team.integration.serviceability.common.logging.ILog;
import com.ibm.team.integration.serviceability.common.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * Utility class for handling symmetric encryption
 * 
 */
public class SymmetricEncryptionUtil
{
  /** 
   * This system property allows disabling the encryption.
   */
	private static final String PROPERTY_ENCRYPTION_ENABLED = "com.ibm.team.integration.core.encryption.enabled";
	
	/**
	 * Message keys looked up in the shared bundle when logging failures; the load and create
	 * messages take the store path and, for keys, the alias as arguments.
	 */
	private static final String NLS_ERROR_CANNOT_LOAD_KEYSTORE = "SymmetricEncryptionUtil.ErrorCannotLoadKeystore";
	private static final String NLS_ERROR_CANNOT_LOAD_KEY = "SymmetricEncryptionUtil.ErrorCannotLoadKey";
	private static final String NLS_ERROR_CANNOT_CREATE_KEYSTORE = "SymmetricEncryptionUtil.ErrorCannotCreateKeystore";
	private static final String NLS_ERROR_CANNOT_CREATE_KEY = "SymmetricEncryptionUtil.ErrorCannotCreateKey";
	private static final String NLS_ERROR_CANNOT_SAVE_KEYSTORE = "SymmetricEncryptionUtil.ErrorCannotSaveKeystore";
	
	private static final String NLS_ERROR_DATA_ENCRYPTION = "SymmetricEncryptionUtil.ErrorDataEncryption";
	private static final String NLS_ERROR_DATA_DECRYPTION = "SymmetricEncryptionUtil.ErrorDataEncryption";
	
	private static final ILog _logger = Log.getLogger(SymmetricEncryptionUtil.class);
	protected static final MessageBundle _messages = Messages.bundle;
	
	/**
	 * JCEKS is used because it can hold secret key entries such as the AES key created here.
	 */
	private static final String STORETYPE = "JCEKS";
	private static final String KEY_ALGORITHM = "AES";
	private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
	
	/**
	 * Passed to KeyGenerator.init as the key size in bits, giving a 128-bit AES key.
	 */
	private static final int ENCRYPT_BYTES=128;
	
	/**
	 * Filled only while the constructor loads or creates the single alias it was given, so after
	 * construction it holds exactly one entry.
	 */
	private Map<String, Key> _symmetricKeyMap = new HashMap<String, Key>(); 	
	private String _defaultAlias;
	private KeyStore _keyStore;
	
	private static SymmetricEncryptionUtil _instance;
	
	private SymmetricEncryptionUtil(String storePath, char[] storePass, String keyAlias,
                                                           char[] keyPass)
	{
	  loadKeyStore(storePath, storePass, keyAlias, keyPass);
	}
	
	/**
	 * Singleton by definition
	 */
	public static SymmetricEncryptionUtil getInstance(String storePath, char[] storePass, String keyAlias,
                                                                             char[] keyPass)
	{
    // Once an instance exists, later calls return it and ignore all their arguments, so a
    // different store path or alias passed later has no effect.
    if (_instance == null)
    {
      synchronized(SymmetricEncryptionUtil.class)
      {
        if (_instance == null)
        {
          _instance = new SymmetricEncryptionUtil(storePath, storePass, keyAlias, keyPass);
        }
      }
    }
    return _instance;
	}
	
	/**
	 * Obtains the encryption state from a system property. By default encryption is enabled.
	 * 
	 */
	public static boolean isEncryptionEnabled()
	{
    String value = System.getProperty(PROPERTY_ENCRYPTION_ENABLED, Boolean.TRUE.toString());
    // parseBoolean is true only for "true" in any case, so a value such as "yes" or "1" turns
    // encryption off, while an unset property keeps it on.
    return Boolean.parseBoolean(value);
	}
	
	/**
	 * Sets the default key alias used when encrypting data
	 * @param keyAlias
	 */
	public void setDefaultKeyAlias(String keyAlias)
	{
		// No check is made here; an alias absent from the key map makes later encrypt and decrypt
		// calls throw IllegalStateException.
		_defaultAlias = keyAlias;
	}
	
	/**
	 * Encrypts the provided data
	 * @param data
	 * @return the encrypted data (byte[] format)
	 * @throws DataEncryptionException
	 */
	public byte[] encryptData(byte[] data) throws DataEncryptionException
	{
	  return encryptData(data, getDefaultKeyAlias());
	}

	/**
	 * Encrypts the provided data
	 * @param data
	 * @param keyAlias the key alias to be used when encrypting the data
	 * @return the encrypted data (byte[] format)
	 * @throws DataEncryptionException
	 */
	public byte[] encryptData(byte[] data, String keyAlias) throws DataEncryptionException
	{
	  if (!isEncryptionEnabled())
	  {
	    // The input array itself is returned, so with the property off nothing is encrypted, and
	    // data encrypted earlier with it on is no longer decrypted by decryptData.
	    return data;
	  }

	  Key symmetricKey = _symmetricKeyMap.get(keyAlias);

	  if (symmetricKey == null)
	  {
	    throw new IllegalStateException("Keystore doesn't contain keyAlias");
	  }

	  byte[] enc = null;

	  try
	  {
	    // ECB mode takes no IV, so init needs only the key; PKCS5 padding adds 1 to 16 bytes, so
	    // 20 input bytes give 32 and exactly 16 also give 32.
	    Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
	    SecretKeySpec skeySpec = new SecretKeySpec(symmetricKey.getEncoded(), KEY_ALGORITHM);

	    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
	    enc = cipher.doFinal(data);
	  }
	  catch (Exception cause)
	  {
	    // Any failure, including a bad key or cipher setup, is logged and rethrown wrapped in
	    // DataEncryptionException.
	    IMessage message = _messages.message(NLS_ERROR_DATA_ENCRYPTION);
	    _logger.error(message, cause);
	    throw new DataEncryptionException(cause);
	  }

	  return enc;
	}
	
	/**
	 * Decrypts the provided data
	 * @param data
	 * @return the decrypted data (byte[] format)
	 * @throws DataEncryptionException
	 */
	public byte[] decryptData(byte[] data) throws DataEncryptionException
	{
	  return decryptData(data, getDefaultKeyAlias());
	}

	/**
	 * Decrypts the provided data
	 * @param data
	 * @param keyAlias the key alias to be used when decrypting the data
	 * @return the decrypted data (byte[] format)
	 * @throws DataEncryptionException
	 */
	public byte[] decryptData(byte[] data, String keyAlias) throws DataEncryptionException
	{
	  if (!isEncryptionEnabled())
	  {
	    return data;
	  }
	  
	  Key symmetricKey = _symmetricKeyMap.get(keyAlias);

	  if (symmetricKey == null)
	  {
	    throw new IllegalStateException("Keystore doesn't contain keyAlias");
	  }

	  byte[] dec = null;

	  try
	  {
	    Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
	    SecretKeySpec skeySpec = new SecretKeySpec(symmetricKey.getEncoded(), KEY_ALGORITHM);

	    cipher.init(Cipher.DECRYPT_MODE, skeySpec);
	    // Input whose length is not a multiple of 16 makes doFinal throw, and input encrypted
	    // under another key usually fails the padding check; either way the catch below wraps it.
	    dec = cipher.doFinal(data);
	  }
	  catch (Exception cause)
	  {
	    IMessage message = _messages.message(NLS_ERROR_DATA_DECRYPTION);
	    _logger.error(message, cause);
	    throw new DataEncryptionException(cause);
	  }

	  return dec;
	}
	
	/**
	 * Returns the key store used for encryption
	 * @return the key store
	 */
	public KeyStore getKeyStore()
	{
		return _keyStore;
	}
	
	private void loadKeyStore(String storePath, char[] storePass, String keyAlias, char[] keyPass)
	{
		File keyStoreFile = new File(storePath);
		
		// The file's existence chooses the path: an existing file is opened with storePass, a
		// missing one leads to a new store being created and written to storePath.
		if (keyStoreFile.exists()) {
			loadKeyStoreAndKeys(storePath, storePass, keyAlias, keyPass);
		}else{
		  createKeystoreAndKeys(storePath, storePass, keyAlias, keyPass);
		}
	}
	
	private void loadKeyStoreAndKeys(String storePath, char[] storePass, String keyAlias, char[] keyPass)
	{
		Key symmetricKey;
		try
		{
			_keyStore = loadKeyStore(storePath, storePass);
		}
		catch (Exception cause)
		{
		  IMessage message = _messages.message(NLS_ERROR_CANNOT_LOAD_KEYSTORE, storePath);
		  _logger.error(message, cause);
		  throw new RuntimeException(cause);
		}		
		
		try
    {
		  // getKey returns null when the alias is absent and throws when keyPass does not match;
		  // the null case falls through to key creation below.
		  symmetricKey = _keyStore.getKey(keyAlias, keyPass);
    }
		catch (Exception cause)
		{
		  IMessage message = _messages.message(NLS_ERROR_CANNOT_LOAD_KEY, keyAlias, storePath);
		  _logger.error(message, cause);
		  throw new RuntimeException(cause);
		}
		
		if (symmetricKey == null)
		{
			// A store lacking the alias gets a new key added and is written back to the same file,
			// replacing its contents.
			createKey(_keyStore, storePath, storePass, keyAlias, keyPass);
		}
		else
		{
		  _symmetricKeyMap.put(keyAlias, symmetricKey);
		  _logger.info("The symmetric key %s has been loaded.", keyAlias);
		}
	}
		
	private void createKeystoreAndKeys(String storePath, char[] storePass, String keyAlias, char[] keyPass)
	{
    _logger.info("Creating keystore %s.", storePath);
		try
		{
		  _keyStore = createKeyStore(storePath, storePass);
		}
		catch (Exception cause)
		{
		  IMessage message = _messages.message(NLS_ERROR_CANNOT_CREATE_KEYSTORE, storePath);
		  _logger.error(message, cause);
		  throw new RuntimeException(cause);
		}
		
		createKey(_keyStore, storePath, storePass, keyAlias, keyPass);
	}
	
	private KeyStore createKeyStore(String storePath, char[] storePass) throws
	  KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException
	{
	  KeyStore keyStore = KeyStore.getInstance(STORETYPE);
	  // Loading from a null stream initializes an empty store rather than reading a file; nothing
	  // is written until createKey saves it.
	  keyStore.load(null, storePass);
	  return keyStore;
	}
	
	private void createKey(KeyStore keyStore, String storePath, 
	                                        char[] storePass, String keyAlias, char[] keyPass)
	{
    _logger.info("Creating symmetric key %s.", keyAlias);
	  Key symmetricKey;
	  try
	  {
      symmetricKey = generateKey();
      // A secret key entry takes no certificate chain, hence null; the entry is protected by
      // keyPass, while the file as a whole is protected by storePass.
      _keyStore.setKeyEntry(keyAlias, symmetricKey, keyPass, null);
	  }
	  catch (Exception cause)
	  {
      IMessage message = _messages.message(NLS_ERROR_CANNOT_CREATE_KEY,keyAlias, storePath);
      _logger.error(message, cause);
      throw new RuntimeException(cause);
	  }
	  
	  _logger.info("Saving keystore %s.", storePath);
	  try
	  {
      saveKeyStore(_keyStore, storePath, storePass);
	  }
	  catch (Exception cause)
	  {
	    IMessage message = _messages.message(NLS_ERROR_CANNOT_SAVE_KEYSTORE, storePath);
	    _logger.error(message, cause);
	    throw new RuntimeException(cause);
	  }
	  
	  // The key joins the map only after the store is saved, so a save failure leaves no usable
	  // key and the constructor fails.
	  _symmetricKeyMap.put(keyAlias, symmetricKey);
	  _logger.info("The key %s from keystore %s has been created.", keyAlias, storePath);
	}
	
	private KeyStore loadKeyStore(String storePath, char[] storePass)
	  throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException
	{
	  KeyStore keyStore = KeyStore.getInstance(STORETYPE);
	  FileInputStream fis = new FileInputStream(storePath);
	  try
	  {
	    keyStore.load(fis, storePass);
	  }
	  finally
	  {
	    // Closed in finally so the file handle is released even when load fails on a wrong
	    // password or a corrupt store.
	    fis.close();
	  }
	  return keyStore;
	}
	
	private void saveKeyStore(KeyStore keyStore, String storePath, char[] storePass)
	  throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException
	{
	  // Opening the stream truncates any existing file, so the whole store is rewritten from
	  // memory.
	  FileOutputStream fos = new FileOutputStream(storePath);
	  
	  try
	  {
	    keyStore.store(fos, storePass);
	  }
	  finally
	  {
	    fos.close();
	  }
	}
	
  private Key generateKey() throws NoSuchAlgorithmException, UnsupportedEncodingException
  {
    KeyGenerator kgen = KeyGenerator.getInstance(KEY_ALGORITHM);
    kgen.init(ENCRYPT_BYTES);
    SecretKey skey = kgen.generateKey();
    return skey;
  }

  private String getDefaultKeyAlias()
  {
    // An explicitly set alias wins; otherwise the sole map entry is used, which is the
    // constructor's alias since the map holds one entry.
    if (_defaultAlias != null)
    {
        return _defaultAlias;
    }

    if (_symmetricKeyMap.size() == 1)
    {
        return _symmetricKeyMap.keySet().iterator().next();
    }

    throw new IllegalStateException("No default key alias has been specified");
  }
	
}
