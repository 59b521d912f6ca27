/*
 * An RC4-style stream cipher exposed through the CipherSpi interface. engineInit runs a key
 * schedule that shuffles a 256-entry permutation in state, and crypt then steps iIndex and jIndex
 * through that permutation to produce one keystream byte per input byte, XORed into the output.
 * Because the same XOR is used in both directions, opmode is never consulted. Update calls carry
 * the indices forward so the stream continues across calls, while engineDoFinal resets them
 * afterwards. Wrap and unwrap push encoded key bytes through engineDoFinal, and unwrap rebuilds a
 * key object with ConstructKeys.
 */
package com.ibm.crypto.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public final class ARCFOUR extends CipherSpi
{
  /**
   * Permutation of the values 0 to 255, rebuilt on each engineInit; crypt reads it, so engineInit
   * must run before any update or doFinal.
   */
  private int state[];
  /**
   * Keystream positions are kept between calls, so two updates of 5 bytes each give the same
   * output as one update of 10 bytes.
   */
  private short iIndex;
  private short jIndex;

  /**
   * Holds the exception messages and, at index 2, the algorithm name that engineInit checks keys
   * against.
   */
  static private final String[] strings;

  static {
    byte data0[] = {};
    byte data1[] = {};
    byte data2[] = {};
    byte data3[] = {};
    byte data4[] = {};
    byte data5[] = {};
    byte data6[] = {};
    byte data7[] = {};
    byte data8[] = {};
    String tmp[] = new String[9];
    int j = 0;

    for (byte[] data : new byte[][] { data0, data1, data2, data3, data4,
        data5, data6, data7, data8 }) {
      char chars[] = new char[data.length];
      for (int ctr = 0; ctr < data.length; ctr++) {
        int k;

        // The XOR value cycles every five characters by position, so characters 0, 5 and 10 all
        // use 25.
        switch (ctr % 5) {
          case 0:
            k = 25;
            break;

          case 1:
            k = 35;
            break;

          case 2:
            k = 52;
            break;

          case 3:
            k = 36;
            break;

          default:
            k = 92;
            break;
        }
        chars[ctr] = (char) (data[ctr] ^ k);
      }
      tmp[j++] = new String(chars).intern();
    }

    strings = tmp;
  }

  // Public no-argument constructor
  public ARCFOUR() {
    // Construction fails with a SecurityException whenever IBMJCE.isClassAllowed returns false for
    // this class.
    if (!IBMJCE.isClassAllowed(getClass())) {
      throw new SecurityException(strings[6]);
    }
  }

  public void engineSetMode(String mode) throws NoSuchAlgorithmException {
    // A null mode is accepted; any named mode is rejected.
    if (mode != null)
      throw new NoSuchAlgorithmException(strings[5]);
  }

  public void engineSetPadding(String padName)
      throws NoSuchPaddingException {
    // Every padding name is rejected, because a stream cipher has no padding.
    throw new NoSuchPaddingException(strings[7]);
  }

  protected int engineGetBlockSize() {
    // A block size of 0 marks this as a stream cipher.
    return 0;
  }

  protected int engineGetOutputSize(int inputLen) {
    // One output byte is produced per input byte, with nothing buffered.
    return inputLen;
  }

  protected byte[] engineGetIV() {
    return null;
  }

  protected AlgorithmParameters engineGetParameters() {
    return null;
  }

  protected void engineInit(int opmode, Key key, SecureRandom random)
      throws InvalidKeyException {
    short i = 0;
    short j = 0;
    byte[] tempKey = new byte[256];

    if (key == null) {
      throw new InvalidKeyException(strings[1]);
    }

    // The key's algorithm name must match strings[2] exactly, including case.
    if (!key.getAlgorithm().equals(strings[2])) {
      throw new InvalidKeyException(strings[3]);
    }

    byte[] keyValue = key.getEncoded();
    // An empty encoding would make i % len throw ArithmeticException in the loop below.
    int len = keyValue.length;

    state = new int[256];
    for (i = 0; i < 256; i++) {
      state[i] = i;
      // The key repeats to fill 256 bytes; a 5-byte key fills slots 0 to 4, then 5 to 9, and so
      // on.
      tempKey[i] = keyValue[i % len];
    }

    for (i = 0; i < 256; i++) {
      // tempKey bytes are signed, so the sum can be negative; for example j=0, state[0]=0 and a
      // key byte of -16 give -16, which wrapIndex maps to 240.
      j = (short) wrapIndex(j + state[i] + tempKey[i], 256);
      swap(state, i, j);
    }

    // Restarting the indices makes every init begin the keystream from the freshly scheduled
    // permutation.
    iIndex = 0;
    jIndex = 0;
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
      SecureRandom random) throws InvalidKeyException,
      InvalidAlgorithmParameterException {
    // The parameters are ignored because this cipher takes no IV or parameters.
    engineInit(opmode, key, random);
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameters params,
      SecureRandom random) throws InvalidKeyException,
      InvalidAlgorithmParameterException {
    engineInit(opmode, key, random);
  }

  protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
    byte[] output = new byte[inputLen];

    try {
      // The output array is exactly inputLen long, so the length check in the called method
      // passes.
      engineUpdate(input, inputOffset, inputLen, output, 0);
    }
    catch (ShortBufferException e) {
    }
    return output;
  }

  protected int engineUpdate(byte[] input, int inputOffset, int inputLen,
      byte[] output, int outputOffset) throws ShortBufferException {
    if (inputLen > (output.length - outputOffset)) {
      throw new ShortBufferException(strings[4]);
    }

    crypt(input, inputOffset, inputLen, output, outputOffset);
    return inputLen;
  }

  protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
      throws IllegalBlockSizeException, BadPaddingException {
    byte[] output = null;

    try {
      output = new byte[inputLen];
      engineDoFinal(input, inputOffset, inputLen, output, 0);
    }
    catch (ShortBufferException e) {
    }
    return output;
  }

  protected int engineDoFinal(byte[] input, int inputOffset, int inputLen,
      byte[] output, int outputOffset) throws IllegalBlockSizeException,
      ShortBufferException, BadPaddingException {
    if (input == null)
      return 0;

    // Resetting the indices after crypt leaves state as crypt left it, not as engineInit built it.
    if (output.length - outputOffset < inputLen)
      throw new ShortBufferException(strings[0]);
    crypt(input, inputOffset, inputLen, output, outputOffset);
    iIndex = 0;
    jIndex = 0;

    return inputLen;
  }

  // -------------------------------------------------------------------------
  // PRIVATE METHODS
  // -------------------------------------------------------------------------
  private void crypt(byte[] input, int inputOffset, int length, byte[] output,
      int outputOffset) {
    byte[] key = null;

    // When input and output share an array and the ranges overlap, the input is copied first so
    // that writing output does not overwrite unread input; for example, offsets 0 and 4 with
    // length 10 overlap because 0 < 4 < 10.
    if ((input == output)
        && ((inputOffset == outputOffset)
            || ((inputOffset < outputOffset)
                && (outputOffset < inputOffset + length)) || ((inputOffset > outputOffset) && (inputOffset < outputOffset
                + engineGetOutputSize(length))))) // Overlapping buffers
    {
      key = new byte[length];
      System.arraycopy(input, inputOffset, key, 0, length);
      input = key;
      inputOffset = 0;
    }

    for (int s = 0; s < length; s++) {
      // Each byte advances i by one and j by state[i], swaps the two entries, then XORs the input
      // with the entry at (state[i]+state[j]) mod 256.
      iIndex = (short) ((iIndex + 1) % 256);
      jIndex = (short) ((jIndex + state[iIndex]) % 256);
      swap(state, iIndex, jIndex);
      output[outputOffset + s] = (byte) (input[inputOffset + s] ^ state[(short) ((state[iIndex] + state[jIndex]) % 256)]);
    }

    if (key != null) {
      Arrays.fill(key, (byte) 0); // Erase the temporary copy of the input
    }
  }

  private int wrapIndex(int i, int module) {
    // Makes the remainder non-negative: wrapIndex(-16, 256) is -16 + 256 = 240.
    return (i < 0) ? (i % module + module) : i % module;
  }

  private void swap(int[] array, int i1, int i2) {
    int tempInt = array[i1];
    array[i1] = array[i2];
    array[i2] = tempInt;
  }

  protected int engineGetKeySize(Key key) throws InvalidKeyException {
    // The size in bits is the encoded length times 8, so a 16-byte key gives 128.
    int bitLength = key.getEncoded().length * 8;
    return bitLength;
  }

  protected byte[] engineWrap(Key key) throws IllegalBlockSizeException,
      InvalidKeyException {
    byte[] result = null;

    try {
      byte[] keyVal = key.getEncoded();
      if (keyVal == null || keyVal.length == 0)
        throw new InvalidKeyException(strings[8]);

      // Wrapping encrypts the raw key bytes with engineDoFinal, which also resets the keystream
      // indices.
      result = engineDoFinal(keyVal, 0, keyVal.length);
    }
    catch (BadPaddingException bPE) {
    }

    return result;
  }

  protected Key engineUnwrap(byte[] wrappedKey, String algorithm, int type)
      throws InvalidKeyException, NoSuchAlgorithmException {
    byte[] encodedKey;
    Key key = null;

    try {
      encodedKey = engineDoFinal(wrappedKey, 0, wrappedKey.length);
    }
    catch (javax.crypto.BadPaddingException bPE) {
      throw new java.security.InvalidKeyException();
    }
    catch (javax.crypto.IllegalBlockSizeException iBSE) {
      throw new java.security.InvalidKeyException();
    }

    // Decrypted bytes go to the ConstructKeys builder that matches the requested key type.
    switch (type) {
      case Cipher.PUBLIC_KEY:
        key = ConstructKeys.constructPublicKey(encodedKey, algorithm);
        break;

      case Cipher.PRIVATE_KEY:
        key = ConstructKeys.constructPrivateKey(encodedKey, algorithm);
        break;

      case Cipher.SECRET_KEY:
        key = ConstructKeys.constructSecretKey(encodedKey, algorithm);
        break;
    }
    return key;
  }
}
