/*
 * Implements a triple-DES encryption type for this krb5 package. The usage-based encrypt and
 * decrypt first derive two keys from a 24-byte base key and a key-usage number: one for encryption
 * and one for integrity. Encrypt puts an 8-byte random confounder before the padded data, encrypts
 * that buffer, and appends a 20-byte hmacSha1 tag computed over the unencrypted buffer. Decrypt
 * reverses this and stores the recovered bytes in an instance field, which decryptedData returns
 * afterwards, so a caller must read it from the same object after a successful decrypt. Both
 * deriveKey and stringToKey build keys by encrypting an 8-byte constant with des3encrypt and
 * expanding the result through makeKey. Messages and algorithm names are looked up by index in a
 * table filled by the static initializer.
 */
package com.ibm.security.krb5.internal.crypto;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.krb5.Krb5Debug;
import com.ibm.security.krb5.internal.KrbApErrException;
import com.ibm.security.krb5.internal.util.EncodingSelector;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Des3EType extends EncryptionTypes
{
  /**
   * Key-usage numbers. A caller passes one of these as the int argument of the usage-based encrypt
   * and decrypt, and it becomes the first four bytes of the key-derivation constant.
   */
  public static final int KD_AS_REQ_PA_ENC_TS = 1;

  public static final int KD_KDC_REP_TICKET = 2;

  public static final int KD_AS_REP_ENCPART = 3;

  public static final int KD_TGS_REQ_AD_SESSKEY = 4;

  public static final int KD_TGS_REQ_AD_SUBKEY = 5;

  public static final int KD_TGS_REQ_AUTH_CKSUM = 6;

  public static final int KD_TGS_REQ_AUTH = 7;

  public static final int KD_TGS_REP_ENCPART_SESSKEY = 8;

  public static final int KD_TGS_REP_ENCPART_SUBKEY = 9;

  public static final int KD_AP_REQ_AUTH_CKSUM = 10;

  public static final int KD_AP_REQ_AUTH = 11;

  public static final int KD_AP_REP_ENCPART = 12;

  public static final int KD_KRB_PRIV_ENCPART = 13;

  public static final int KD_KRB_CRED_ENCPART = 14;

  public static final int KD_KRB_SAFE_CKSUM = 15;

  public static final int KD_APP_DATA_ENCRYPT = 16;

  public static final int KD_APP_DATA_CKSUM = 17;

  public static final int KD_KRB_ERROR_CKSUM = 18;

  public static final int KD_AD_KDCISSUED_CKSUM = 19;

  public static final int KD_AD_MTE = 20;

  public static final int KD_AD_ITE = 21;

  public static final int KD_GSS_DES_WRAP = 22;

  public static final int KD_GSS_DES_MIC = 23;

  public static final int KD_GSS_DES_SEQ = 24;

  /**
   * Fifth byte of a derivation constant for a checksum key (0x99). The encrypt and decrypt paths
   * write the literals -86 (0xAA) for the encryption key and 85 (0x55) for the integrity key,
   * which match the next two constants.
   */
  public static final byte KD_CHECKSUM = -103;

  public static final byte KD_ENCRYPTION = -86;

  public static final byte KD_INTEGRITY = 85;

  /**
   * Base and derived keys are 24 bytes, expanded by makeKey from 21 folded bytes, which works on
   * 8-byte cipher blocks; hmacSha1 output must be exactly 20 bytes.
   */
  public static final int KEY_SIZE = 24;
  public static final int NFOLD_SIZE = 21;
  public static final int BLOCK_SIZE = 8;
  public static final int SHA1_DIGEST_SIZE = 20;
  /**
   * Derivation constant used by stringToKey as the final deriveKey input.
   */
  private static final byte[] KERBEROS = { };

  /**
   * Used whenever a caller passes a null IV, so each such operation starts from the same chaining
   * value.
   */
  private static final byte[] ZERO_IV = { 0, 0, 0, 0, 0, 0, 0, 0 };

  private static String DES3;
  /**
   * Holds the last successful result of the usage-based decrypt, with the confounder removed but
   * any zero padding still present; it is overwritten by each later decrypt on this object.
   */
  private byte[] decrypted = null;
  /**
   * Filled once in the static initializer and indexed by number for error messages, debug text and
   * algorithm names.
   */
  private static final String[] strings;

  @Override
  public int eType()
  {
    return 16;
  }

  @Override
  public final byte[] decryptedData(byte[] paramArrayOfByte)
  {
    // Ignores its argument and returns the field set by the last successful decrypt, or null if
    // none has succeeded yet.
    return this.decrypted;
  }

  @Override
  public int confounderSize()
  {
    return 8;
  }

  @Override
  public int minimumPadSize()
  {
    return 0;
  }

  @Override
  public int blockSize()
  {
    return 8;
  }

  @Override
  public byte[] calculateChecksum(byte[] paramArrayOfByte, int paramInt) throws KrbCryptoException
  {
    return null;
  }

  @Override
  public int checksumSize()
  {
    return -1;
  }

  @Override
  public int checksumType()
  {
    return -1;
  }

  @Override
  public int keyType()
  {
    return 16;
  }

  @Override
  public int keySize()
  {
    return 24;
  }

  @Override
  public final byte[] encrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3)
    throws KrbCryptoException
  {
    // Only the variants that take a key-usage number do real work; this form hands an
    // unsupported-operation message to I18NException.
    I18NException.throwUnsupportedOperationException(strings[30]);

    return null;
  }

  @Override
  public final void decrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3)
    throws KrbApErrException, KrbCryptoException
  {
    I18NException.throwUnsupportedOperationException(strings[47]);
  }

  @Override
  public final byte[] encrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) throws KrbCryptoException
  {
    I18NException.throwUnsupportedOperationException(strings[48]);

    return null;
  }

  @Override
  public final void decrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) throws KrbApErrException, KrbCryptoException
  {
    I18NException.throwUnsupportedOperationException(strings[3]);
  }

  @Override
  public final void decrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, int paramInt) throws KrbApErrException, KrbCryptoException
  {
    // Delegates with a null IV, which the four-argument form replaces with ZERO_IV.
    decrypt(paramArrayOfByte1, paramArrayOfByte2, null, paramInt);
  }

  @Override
  public final void decrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3, int paramInt) throws KrbApErrException, KrbCryptoException
  {
    if (Krb5Debug.on(7)) {
      new Krb5Debug(strings[29] + Thread.currentThread().getName() + strings[20]).out(7, DES3 +
        strings[27] + paramInt);
    }
    // The data must be non-null, the key must be exactly 24 bytes, and the IV, if given, must be 8
    // bytes.
    checkInputs(paramArrayOfByte1, paramArrayOfByte2, paramArrayOfByte3, paramInt);
    // The last 20 bytes are the tag, so this check keeps the ciphertext length computed below from
    // going negative.
    if(paramArrayOfByte1.length<SHA1_DIGEST_SIZE)
    {  
    	I18NException.throwIllegalArgumentException(strings[22]);
    }
    
    if (paramArrayOfByte3 == null) {
      paramArrayOfByte3 = ZERO_IV;
    }
    int i;
    
    byte[] arrayOfByte1 = null;
    byte[] arrayOfByte2 = null;

    byte[] arrayOfByte3 = null;
    try
    {
      // Five-byte derivation constant: the usage number in big-endian order followed by one
      // selector byte, which is set below to choose the key.
      byte[] arrayOfByte4 = new byte[5];

      intToBytesMSBF(paramInt, arrayOfByte4);

      // Splits the input into ciphertext and tag. For example, a 44-byte input gives 24 ciphertext
      // bytes followed by a 20-byte tag at offset 24.
      i = paramArrayOfByte1.length - 20;

      arrayOfByte3 = new byte[i];
      System.arraycopy(paramArrayOfByte1, 0, arrayOfByte3, 0, i);

      // 0xAA selects the encryption key; the same array is then reused with 0x55 for the integrity
      // key.
      arrayOfByte4[4] = -86;

      arrayOfByte1 = deriveKey(paramArrayOfByte2, arrayOfByte4);

      // Mode 2 is Cipher.DECRYPT_MODE. The result is the confounder, data and padding, and the tag
      // is checked over exactly these bytes.
      byte[] arrayOfByte5 = des3encrypt(arrayOfByte3, paramArrayOfByte3, arrayOfByte1, 2);

      byte[] arrayOfByte6 = new byte[20];
      System.arraycopy(paramArrayOfByte1, i, arrayOfByte6, 0, arrayOfByte6.length);

      arrayOfByte4[4] = 85;

      arrayOfByte2 = deriveKey(paramArrayOfByte2, arrayOfByte4);

      // Recomputes the tag over the decrypted buffer, matching encrypt, which takes its tag before
      // encryption. A mismatch ends the call with KrbApErrException code 31, and the decrypted
      // field is left unchanged.
      byte[] arrayOfByte9 = hmacSha1(arrayOfByte5, arrayOfByte2);
      if (!MessageDigest.isEqual(arrayOfByte9, arrayOfByte6)) {
        if (Krb5Debug.on(7)) {
          Krb5Debug localKrb5Debug = new Krb5Debug(strings[28] + 
            Thread.currentThread().getName() + strings[19]);
          localKrb5Debug.out(7, DES3 +
            strings[26]);
          localKrb5Debug.out(7, DES3 + strings[18] + 
            new HexDumpEncoder().encodeBuffer(arrayOfByte6));
        }
        throw new KrbApErrException(31);
      }
      // A buffer shorter than the 8-byte confounder has no data to return, so it is rejected with
      // the same error code.
      if((arrayOfByte5.length)<8)
      {
    	  throw new KrbApErrException(31, strings[21], null);
      }
      
      // Drops the leading 8-byte confounder. For example, a 24-byte buffer leaves 16 bytes, which
      // still include any zero padding added by encrypt.
      byte[] arrayOfByte10 = new byte[arrayOfByte5.length - 8];
      System.arraycopy(arrayOfByte5, 8, arrayOfByte10, 0, arrayOfByte10.length);

      this.decrypted = arrayOfByte10;

      if (Krb5Debug.on(7)) {
        Krb5Debug localKrb5Debug = new Krb5Debug(strings[25] + 
          Thread.currentThread().getName() + strings[23]);
        localKrb5Debug.out(7, DES3 +
          strings[24]);
        localKrb5Debug.out(7, this.decrypted);
      }
    }
    catch (KrbCryptoException localKrbCryptoException)
    {
      throw localKrbCryptoException;
    }
    catch (Exception localException)
    {
      throw new KrbCryptoException(localException.toString(), true);
    } finally {
      if (arrayOfByte1 != null)
        Arrays.fill(arrayOfByte1, (byte)0);
      if (arrayOfByte2 != null)
        Arrays.fill(arrayOfByte2, (byte)0);
    }
  }

  @Override
  public final byte[] encrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, int paramInt) throws KrbCryptoException
  {
    // Delegates with a null IV, which the four-argument form replaces with ZERO_IV.
    return encrypt(paramArrayOfByte1, paramArrayOfByte2, null, paramInt);
  }

  @Override
  public final byte[] encrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3, int paramInt)
    throws KrbCryptoException
  {
    if (Krb5Debug.on(7)) {
      new Krb5Debug(strings[12] + Thread.currentThread().getName() + strings[15]).out(7, DES3 +
        strings[13] + paramInt);
    }
    checkInputs(paramArrayOfByte1, paramArrayOfByte2, paramArrayOfByte3, paramInt);

    if (paramArrayOfByte3 == null) {
      paramArrayOfByte3 = ZERO_IV;
    }

    byte[] arrayOfByte1 = null;
    byte[] arrayOfByte2 = null;
    try
    {
      // Same derivation constant layout as in decrypt: four big-endian usage bytes, then 0xAA for
      // the encryption key and 0x55 for the integrity key.
      byte[] arrayOfByte3 = new byte[5];
      intToBytesMSBF(paramInt, arrayOfByte3);

      arrayOfByte3[4] = -86;

      arrayOfByte1 = deriveKey(paramArrayOfByte2, arrayOfByte3);

      arrayOfByte3[4] = 85;

      arrayOfByte2 = deriveKey(paramArrayOfByte2, arrayOfByte3);

      // Pads the data to a multiple of the 8-byte block. For example, 13 data bytes give a
      // remainder of 5 and 3 padding bytes, so the buffer is 8 + 13 + 3 = 24 bytes; 16 data bytes
      // need no padding.
      int i = 0;
      int j = paramArrayOfByte1.length % 8;
      if (j != 0) {
        i = 8 - j;
      }
      byte[] arrayOfByte4 = ConfounderGenerator.generate(8);

      byte[] arrayOfByte5 = new byte[arrayOfByte4.length + paramArrayOfByte1.length + i];
      System.arraycopy(arrayOfByte4, 0, arrayOfByte5, 0, arrayOfByte4.length);
      System.arraycopy(paramArrayOfByte1, 0, arrayOfByte5, arrayOfByte4.length, paramArrayOfByte1.length);
      if (i != 0) {
        // A new Java array is already zero, so this fill writes zeros that are already there.
        Arrays.fill(arrayOfByte5, arrayOfByte4.length + paramArrayOfByte1.length, arrayOfByte5.length, (byte)0);
      }

      // Mode 1 is Cipher.ENCRYPT_MODE.
      byte[] arrayOfByte6 = des3encrypt(arrayOfByte5, paramArrayOfByte3, arrayOfByte1, 1);

      // The tag covers the plaintext buffer, not the ciphertext, which is what decrypt checks
      // after decrypting.
      byte[] arrayOfByte7 = hmacSha1(arrayOfByte5, arrayOfByte2);

      // Output is the ciphertext followed by the 20-byte tag; the 24-byte buffer in the example
      // above gives 44 bytes.
      byte[] arrayOfByte8 = new byte[arrayOfByte6.length + arrayOfByte7.length];
      System.arraycopy(arrayOfByte6, 0, arrayOfByte8, 0, arrayOfByte6.length);
      System.arraycopy(arrayOfByte7, 0, arrayOfByte8, arrayOfByte6.length, arrayOfByte7.length);

      if (Krb5Debug.on(7)) {
        Krb5Debug localKrb5Debug = new Krb5Debug(strings[14] + 
          Thread.currentThread().getName() + strings[16]);
        localKrb5Debug.out(7, DES3 +
          strings[17]);
        localKrb5Debug.out(7, arrayOfByte8);
      }

      byte[] arrayOfByte9 = arrayOfByte8;
      return arrayOfByte9;
    }
    catch (KrbCryptoException localKrbCryptoException)
    {
      throw localKrbCryptoException;
    }
    catch (Exception localException)
    {
      throw new KrbCryptoException(localException.toString(), true);
    } finally {
      if (arrayOfByte1 != null)
        Arrays.fill(arrayOfByte1, (byte)0);
      if (arrayOfByte2 != null)
        Arrays.fill(arrayOfByte2, (byte)0);
    }
  }

  /**
   * Validates in order: data, then key presence, then key length, then IV length. A null IV is
   * allowed because callers replace it with ZERO_IV.
   */
  private void checkInputs(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3, int paramInt) {
    if (paramArrayOfByte1 == null) {
      I18NException.throwIllegalArgumentException(strings[38]);
    }
    if (paramArrayOfByte2 == null) {
      I18NException.throwIllegalArgumentException(strings[39]);
    }
    if (paramArrayOfByte2.length != 24) {
      I18NException.throwIllegalArgumentException(strings[41], new Integer[] {
        new Integer(24), 
        new Integer(paramArrayOfByte2.length) });
    }

    if ((paramArrayOfByte3 != null) && (paramArrayOfByte3.length != 8))
      I18NException.throwIllegalArgumentException(strings[40], new Integer[] {
        new Integer(8), 
        new Integer(paramArrayOfByte3.length) });
  }

  /**
   * The int argument is passed straight to Cipher.init as its mode, so 1 encrypts and 2 decrypts.
   * The transformation and key algorithm names come from the strings table, and any failure is
   * wrapped in KrbCryptoException.
   */
  public static final byte[] des3encrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3, int paramInt)
    throws KrbCryptoException
  {
    try
    {
      Cipher localCipher = Cipher.getInstance(strings[44]);
      SecretKeySpec localSecretKeySpec = new SecretKeySpec(paramArrayOfByte3, strings[45]);
      // deriveKey passes null here, so each of its blocks is encrypted from a zero IV.
      if (paramArrayOfByte2 == null) {
        paramArrayOfByte2 = ZERO_IV;
      }
      localCipher.init(paramInt, localSecretKeySpec, new IvParameterSpec(paramArrayOfByte2), 
        new SecureRandom());

      byte[] arrayOfByte = localCipher.doFinal(paramArrayOfByte1);
      if (Krb5Debug.on(7)) {
        Krb5Debug localKrb5Debug = new Krb5Debug(strings[42] + 
          Thread.currentThread().getName() + strings[43]);
        localKrb5Debug.out(7, DES3 +
          strings[46]);

        localKrb5Debug.out(7, arrayOfByte);
      }
      return arrayOfByte;
    } catch (Exception localException) {
      throw new KrbCryptoException(localException.toString(), true);
    }
  }

  /**
   * Computes a MAC of the data under the given key, using the algorithm named in the strings
   * table. The result must be exactly 20 bytes, so encrypt and decrypt can rely on a fixed tag
   * length.
   */
  static final byte[] hmacSha1(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) throws KrbCryptoException
  {
    byte[] arrayOfByte = null;
    try {
      Mac localMac = Mac.getInstance(strings[10]);
      SecretKeySpec localSecretKeySpec = new SecretKeySpec(paramArrayOfByte2, strings[8]);
      localMac.init(localSecretKeySpec);
      localMac.update(paramArrayOfByte1);
      arrayOfByte = localMac.doFinal();
    } catch (Exception localException) {
      throw new KrbCryptoException(localException.toString(), true);
    }

    if (arrayOfByte.length != 20) {
      throw new KrbCryptoException(strings[11], new Integer[] {
        new Integer(arrayOfByte.length), 
        new Integer(20) });
    }
    if (Krb5Debug.on(7)) {
      Krb5Debug localKrb5Debug = new Krb5Debug(strings[9] + 
        Thread.currentThread().getName() + strings[7]);
      localKrb5Debug.out(7, DES3 +
        strings[6]);
      localKrb5Debug.out(7, arrayOfByte);
    }
    return arrayOfByte;
  }

  /**
   * Writes the value big-endian into the first four bytes only; the usage paths then set index 4
   * themselves. For example, 11 becomes 00 00 00 0B.
   */
  static final void intToBytesMSBF(int paramInt, byte[] paramArrayOfByte)
  {
    paramArrayOfByte[0] = (byte)(paramInt >>> 24);
    paramArrayOfByte[1] = (byte)(paramInt >>> 16);
    paramArrayOfByte[2] = (byte)(paramInt >>> 8);
    paramArrayOfByte[3] = (byte)paramInt;
  }

  /**
   * Same byte order as above, but returns a new 4-byte array, which deriveKey(byte[], int) uses as
   * its constant.
   */
  private static final byte[] intToBytesMSBF(int paramInt)
  {
    byte[] arrayOfByte = new byte[4];

    arrayOfByte[0] = (byte)(paramInt >>> 24);
    arrayOfByte[1] = (byte)(paramInt >>> 16);
    arrayOfByte[2] = (byte)(paramInt >>> 8);
    arrayOfByte[3] = (byte)paramInt;

    return arrayOfByte;
  }

  public static final byte[] stringToKey(String paramString) throws KrbCryptoException {
    if (paramString == null) {
      I18NException.throwIllegalArgumentException(strings[31]);
    }
    // Folds the string to 21 bytes with NFold, expands them to a 24-byte key with makeKey, and
    // then derives the final key from that under the KERBEROS constant.
    return deriveKey(makeKey(new NFold(paramString).fold(21)), 
      KERBEROS);
  }

  public static final byte[] stringToKey(String paramString1, String paramString2) throws KrbCryptoException {
    try {
      // A non-null salt is appended to the password before folding; a null salt folds the password
      // alone.
      if (paramString2 != null) {
        return stringToKey(paramString1 + paramString2);
      }
    } catch (KrbCryptoException localKrbCryptoException) {
      throw localKrbCryptoException;
    }
    return stringToKey(paramString1);
  }

  public static final byte[] deriveKey(byte[] paramArrayOfByte, String paramString) throws KrbCryptoException {
    try {
      if (paramString == null) {
        I18NException.throwIllegalArgumentException(strings[2]);
      }
    } catch (Exception localObject1) {
      throw localObject1;
    }

    byte[] arrayOfByte1 = null;
    Object localObject = null;
    try {
      // EncodingSelector chooses which of two charset names from the table is used; if encoding
      // throws, the platform default charset is used instead.
      if (EncodingSelector.useAlternateEncoding())
        arrayOfByte1 = paramString.getBytes(strings[1]);
      else
        arrayOfByte1 = paramString.getBytes(strings[0]);
    } catch (Exception localException) {
      arrayOfByte1 = paramString.getBytes();
    }

    return deriveKey(paramArrayOfByte, arrayOfByte1);
  }

  public static final byte[] deriveKey(byte[] paramArrayOfByte, int paramInt) throws KrbCryptoException
  {
    return deriveKey(paramArrayOfByte, intToBytesMSBF(paramInt));
  }

  /**
   * Produces 24 key bytes from a 24-byte base key and a constant of any length; a null argument or
   * a wrong key length is passed to I18NException as an illegal-argument error.
   */
  public static final byte[] deriveKey(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) throws KrbCryptoException {
    if (paramArrayOfByte1 == null) {
      I18NException.throwIllegalArgumentException(strings[33]);
    }

    if (paramArrayOfByte2 == null) {
      I18NException.throwIllegalArgumentException(strings[34]);
    }

    if (paramArrayOfByte1.length != 24) {
      I18NException.throwIllegalArgumentException(strings[35], new Integer[]{
        new Integer(24), 
        new Integer(paramArrayOfByte1.length) });
    }

    byte[] arrayOfByte1 = null;
    byte[] arrayOfByte2 = null;
    byte[] arrayOfByte3 = new byte[21];
    // An 8-byte constant is used as is; any other length is n-folded to 8 bytes, so a 5-byte usage
    // constant is folded.
    if (paramArrayOfByte2.length == 8) {
      arrayOfByte2 = new byte[8];
      System.arraycopy(paramArrayOfByte2, 0, arrayOfByte2, 0, 8);
    }
    else {
      arrayOfByte2 = new NFold(paramArrayOfByte2).fold(8);
    }

    // Chains encryptions, each block's output feeding the next: three 8-byte outputs are taken as
    // 8 + 8 + 5 = 21 bytes. Trace: i=0 copies 8 bytes; i=8 copies 8; i=16 leaves j=5, copies 5 and
    // breaks.
    for (int i = 0; i < 21; i += 8)
    {
      arrayOfByte1 = des3encrypt(arrayOfByte2, null, paramArrayOfByte1, 1);
      int j = 21 - i;
      if (j <= 8)
      {
        System.arraycopy(arrayOfByte1, 0, arrayOfByte3, i, j);
        break;
      }
      System.arraycopy(arrayOfByte1, 0, arrayOfByte3, i, 8);
      System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 0, 8);
    }

    // Clears the working block and the last cipher output; only the expanded key leaves this
    // method.
    Arrays.fill(arrayOfByte2, (byte)0);
    Arrays.fill(arrayOfByte1, (byte)0);

    byte[] arrayOfByte4 = makeKey(arrayOfByte3);
    if (Krb5Debug.on(7)) {
      Krb5Debug localKrb5Debug = new Krb5Debug(strings[36] + 
        Thread.currentThread().getName() + strings[32]);
      localKrb5Debug.out(7, DES3 +
        strings[37]); localKrb5Debug.out(7, arrayOfByte4);
    }
    return arrayOfByte4;
  }

  /**
   * Expands 21 bytes to a 24-byte key in three groups. Each 7-byte group fills the first seven
   * bytes of an 8-byte block, and the eighth byte collects the low bit of each of those seven
   * bytes.
   */
  private static final byte[] makeKey(byte[] paramArrayOfByte) {
    if (paramArrayOfByte == null) {
      I18NException.throwIllegalArgumentException(strings[5]);
    }

    if (paramArrayOfByte.length != 21) {
      I18NException.throwIllegalArgumentException(strings[4], new Integer[]{
        new Integer(paramArrayOfByte.length), 
        new Integer(21) });
    }

    byte[] arrayOfByte = new byte[24];
    for (int i = 0; i < 3; i++) {
      System.arraycopy(paramArrayOfByte, i * 7, arrayOfByte, i * 8, 7);
      // Low bit of byte n (0 to 6) goes to bit n+1. For example, if only bytes 0 and 2 are odd,
      // byte 7 is (1<<1)|(1<<3) = 0x0A. DesKeyParity.setParity then processes the 8-byte block at
      // this offset.
      arrayOfByte[(i * 8 + 7)] = (byte)(((arrayOfByte[(i * 8)] & 0xFF & 0x1) << 1) | ((arrayOfByte[(i * 8 + 1)] & 0xFF & 0x1) << 2) | ((arrayOfByte[(i * 8 + 2)] & 0xFF & 0x1) << 3) | ((arrayOfByte[(i * 8 + 3)] & 0xFF & 0x1) << 4) | ((arrayOfByte[(i * 8 + 4)] & 0xFF & 0x1) << 5) | ((arrayOfByte[(i * 8 + 5)] & 0xFF & 0x1) << 6) | ((arrayOfByte[(i * 8 + 6)] & 0xFF & 0x1) << 7));

      DesKeyParity.setParity(arrayOfByte, i * 8);
    }
    return arrayOfByte;
  }

  // Reverses the XOR masking applied to the string constants.
  private static String decode(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    int k = 0;
    do {
      int j;
      switch (k % 5) { case 0:
          j = 120; break;
      case 1:
          j = 66; break;
      case 2:
          j = 75; break;
      case 3:
          j = 10; break;
      default:
          j = 53;
      }
      arrayOfChar[k] = (char)(arrayOfChar[k] ^ j);
      k++;
    } while (k < arrayOfChar.length);
    return new String(arrayOfChar).intern();
  }

  static
  {
    // Fills 49 entries, indexes 0 to 48, which are read by index throughout the class; DES3, set
    // below, prefixes the debug output lines.
    String[] arrayOfString = new String[49];
    arrayOfString[0] = decode("");
    arrayOfString[1] = decode("");
    arrayOfString[2] = decode("");
    arrayOfString[3] = decode("");
    arrayOfString[4] = decode("");
    arrayOfString[5] = decode("");
    arrayOfString[6] = decode("");
    arrayOfString[7] = decode("");
    arrayOfString[8] = decode("");
    arrayOfString[9] = decode("");
    arrayOfString[10] = decode("");
    arrayOfString[11] = decode("");
    arrayOfString[12] = decode("");
    arrayOfString[13] = decode("");
    arrayOfString[14] = decode("");
    arrayOfString[15] = decode("");
    arrayOfString[16] = decode("");
    arrayOfString[17] = decode("");
    arrayOfString[18] = decode("");
    arrayOfString[19] = decode("");
    arrayOfString[20] = decode("");
    arrayOfString[21] = decode("");
    arrayOfString[22] = decode("");
    arrayOfString[23] = decode("");
    arrayOfString[24] = decode("");
    arrayOfString[25] = decode("");
    arrayOfString[26] = decode("");
    arrayOfString[27] = decode("");
    arrayOfString[28] = decode("");
    arrayOfString[29] = decode("");
    arrayOfString[30] = decode("");
    arrayOfString[31] = decode("");
    arrayOfString[32] = decode("");
    arrayOfString[33] = decode("");
    arrayOfString[34] = decode("");
    arrayOfString[35] = decode("");
    arrayOfString[36] = decode("");
    arrayOfString[37] = decode("");
    arrayOfString[38] = decode("");
    arrayOfString[39] = decode("");
    arrayOfString[40] = decode("");
    arrayOfString[41] = decode("");
    arrayOfString[42] = decode("");
    arrayOfString[43] = decode("");
    arrayOfString[44] = decode("");
    arrayOfString[45] = decode("");
    arrayOfString[46] = decode("");
    arrayOfString[47] = decode("");
    arrayOfString[48] = decode("");

    strings = arrayOfString;

    DES3 = decode("");
  }
}
