/*
 * Turns strings into Base64 text and back with AES in CBC mode with PKCS5 padding, using a key
 * that each instance derives with PBKDF2 and HMAC-SHA1 from fixed class constants. The constructor
 * derives the key once and sets up one encrypting and one decrypting cipher with the same key and
 * IV, and encrypt and decrypt then reuse those cipher objects on every call. Because the password,
 * salt, iteration count and IV are all constants, every instance produces the same ciphertext for
 * the same input, so text encrypted by one instance decrypts with another.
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

class AesEncrypter {

  private final static Log logger = LogFactory.getLog(AesEncrypter.class.getName());
  /**
   * PBKDF2 iteration count; changing it, the password, the salt or KEY_LENGTH changes the derived
   * key, and values stored earlier would then no longer decrypt.
   */
  private static final int KEY_ITR_COUNT = 21191;
  private static final String UTF8 = "UTF8"; //$NON-NLS-1$
  /**
   * Derived key size in bits, giving a 16-byte AES key.
   */
  private static final int KEY_LENGTH = 128;
  private static final String KEY = "<KEY_PLACEHOLDER>"; //$NON-NLS-1$
  private static final String KEY_ALGORITHM = "PBKDF2WithHmacSHA1"; //$NON-NLS-1$
  private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding"; //$NON-NLS-1$
  private static final String SECRET_ALGORITHM = "AES"; //$NON-NLS-1$
  private static final byte[] KEY_SALT = { 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, };
  /**
   * Used as the CBC IV, which for AES must be exactly 16 bytes, the length of this array.
   */
  private static final byte[] IV_SALT = { 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, };

  private Cipher ecipher;

  private Cipher dcipher;

  /**
   * Setup failures are logged and rethrown as IllegalArgumentException, so construction throws no
   * checked exception.
   */
  AesEncrypter() {
    try {
      PBEKeySpec keySpec = new PBEKeySpec(KEY.toCharArray(), KEY_SALT,
          KEY_ITR_COUNT, KEY_LENGTH);
      SecretKeyFactory keyFactory = SecretKeyFactory
          .getInstance(KEY_ALGORITHM);
      SecretKey secretKey = keyFactory.generateSecret(keySpec);
      // Rewraps the derived bytes under the AES algorithm name so the cipher accepts them as an
      // AES key.
      SecretKey secret = new SecretKeySpec(secretKey.getEncoded(),
          SECRET_ALGORITHM);
      AlgorithmParameterSpec paramSpec = new IvParameterSpec(IV_SALT);
      // create the ciphers
      ecipher = Cipher.getInstance(CIPHER_ALGORITHM);
      dcipher = Cipher.getInstance(CIPHER_ALGORITHM);
      ecipher.init(Cipher.ENCRYPT_MODE, secret, paramSpec);
      dcipher.init(Cipher.DECRYPT_MODE, secret, paramSpec);
    } catch (NoSuchAlgorithmException e) {
      AesEncrypter.logger.error(e.getMessage(), e);
      throw new IllegalArgumentException(e);
    } catch (NoSuchPaddingException e) {
      AesEncrypter.logger.error(e.getMessage(), e);
      throw new IllegalArgumentException(e);
    } catch (InvalidKeyException e) {
      AesEncrypter.logger.error(e.getMessage(), e);
      throw new IllegalArgumentException(e);
    } catch (InvalidKeySpecException e) {
      AesEncrypter.logger.error(e.getMessage(), e);
      throw new IllegalArgumentException(e);
    } catch (InvalidAlgorithmParameterException e) {
      AesEncrypter.logger.error(e.getMessage(), e);
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Encodes str as UTF-8, encrypts it in a single doFinal call, which also resets the cipher for
   * the next call, and returns Base64 text. For example, a 5-byte string pads to one 16-byte
   * block, which encodes to 24 Base64 characters.
   */
  String encrypt(final String str) throws UnsupportedEncodingException,
      IllegalBlockSizeException, BadPaddingException {
    // Encode the string into bytes using utf-8
    byte[] utf8 = str.getBytes(AesEncrypter.UTF8);
    // Encrypt
    byte[] enc = this.ecipher.doFinal(utf8);
    // Encode bytes to base64 to get a string
    return Base64.encodeBase64String(enc);
  }

  /**
   * Reverses encrypt: Base64 decode, decrypt, then UTF-8 decode. Input whose byte count is not a
   * multiple of 16 raises IllegalBlockSizeException, and input made with another key usually fails
   * unpadding with BadPaddingException; Encrypter uses both to decide whether to try another
   * format.
   */
  String decrypt(final String str) throws IllegalBlockSizeException,
      BadPaddingException, UnsupportedEncodingException {
    // Decode base64 to get bytes
    byte[] dec = Base64.decodeBase64(str);
    // Decrypt
    byte[] utf8 = this.dcipher.doFinal(dec);
    // Decode using utf-8
    return new String(utf8, AesEncrypter.UTF8);
  }

}
