/*
 * Encrypts and decrypts strings with AES in CBC mode, turning text into Base64 ciphertext and
 * back. The constructor derives a 128-bit key once with PBKDF2 from the built-in passphrase, salt
 * and iteration count. It then initializes one encrypting and one decrypting Cipher with that key
 * and the same IV. Both methods reuse these ciphers, so the constructor must finish before either
 * is called. Output of encrypt can only be decrypted when the same constants are used.
 */
package com.ibm.team.integration.lqe.lib.jdbc.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class
  AesEncrypter
{
  private final static Log logger = LogFactory.getLog(AesEncrypter.class.getName());

  /**
   * The iteration count, salt and passphrase together fix the derived key, so changing any of them
   * makes strings encrypted earlier undecryptable.
   */
  private static final int KEY_ITR_COUNT = 21191;
  private static final String UTF8 = "UTF8";
  private static final int KEY_LENGTH = 128;
  private static final String KEY = "PLACEHOLDER_KEY";
  private static final String KEY_ALGORITHM = "PBKDF2WithHmacSHA1";
  private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
  private static final String SECRET_ALGORITHM = "AES";

  private static final byte[] KEY_SALT = { 0x00, 0x00,
      0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
      0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
      0x00, 0x00, 0x00, 0x00 };

  private static final byte[] IV_SALT = { 0x00, 0x00, 0x00,
      0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
      0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

  /**
   * Only the constructor creates and initializes both ciphers; doFinal returns each cipher to its
   * initialized state, so one instance can serve repeated calls.
   */
  private Cipher ecipher;
  private Cipher dcipher;

  public
  AesEncrypter()
  {

    try
    {
      final PBEKeySpec keySpec = new PBEKeySpec( KEY.toCharArray(),
            KEY_SALT, KEY_ITR_COUNT, KEY_LENGTH );

      final SecretKeyFactory keyFactory = SecretKeyFactory
            .getInstance( KEY_ALGORITHM );
      final SecretKey secretKey = keyFactory.generateSecret( keySpec );

      // create the AES Key
      final SecretKey secret = new SecretKeySpec( secretKey.getEncoded(),
            SECRET_ALGORITHM );

      // create the IV
      final AlgorithmParameterSpec paramSpec = new IvParameterSpec( IV_SALT );

      // create the Cipher instances
      ecipher = Cipher.getInstance( CIPHER_ALGORITHM );
      dcipher = Cipher.getInstance( CIPHER_ALGORITHM );

      // initialize the Ciphers
      ecipher.init( Cipher.ENCRYPT_MODE, secret, paramSpec );
      dcipher.init( Cipher.DECRYPT_MODE, secret, paramSpec );
    }
    catch ( final NoSuchAlgorithmException e )
    {
      logger.error( e.getMessage(), e );
      // Each setup failure is logged and rethrown unchecked, so construction either yields two
      // ready ciphers or throws IllegalArgumentException.
      throw new IllegalArgumentException( e );
    }
    catch ( final NoSuchPaddingException e )
    {
      logger.error( e.getMessage(), e );
      throw new IllegalArgumentException( e );
    }
    catch ( final InvalidKeyException e )
    {
      logger.error( e.getMessage(), e );
      throw new IllegalArgumentException( e );

    }
    catch ( final InvalidKeySpecException e )
    {
      logger.error( e.getMessage(), e );
      throw new IllegalArgumentException( e );

    }
    catch ( final InvalidAlgorithmParameterException e )
    {
      logger.error( e.getMessage(), e );
      throw new IllegalArgumentException( e );

    }
  }

  /**
   * A null str throws NullPointerException at getBytes. PKCS5 padding always adds 1 to 16 bytes,
   * so "hello" (5 bytes) becomes one 16-byte block and 24 Base64 characters, while a 16-byte input
   * becomes 32 bytes and 44 characters.
   */
  public String
  encrypt( String str )
        throws UnsupportedEncodingException, IllegalBlockSizeException,
        BadPaddingException
  {
    // Encode the string into bytes using utf-8
    final byte[] utf8 = str.getBytes( UTF8 );

    final byte[] enc = ecipher.doFinal( utf8 );

    // Encode bytes to base64 to get a string
    return Base64.encodeBase64String( enc );
  }

  /**
   * Reverses encrypt. Ciphertext whose decoded length is not a multiple of 16 bytes raises
   * IllegalBlockSizeException, and text produced under other key material usually fails the
   * padding check with BadPaddingException.
   */
  public String
  decrypt( String str )
        throws IllegalBlockSizeException, BadPaddingException,
        UnsupportedEncodingException
  {
    // Decode base64 to get bytes
    final byte[] dec = Base64.decodeBase64( str );
    // Decrypt
    final byte[] utf8 = dcipher.doFinal( dec );

    // Decode using utf-8
    return new String( utf8, UTF8 );
  }
}
