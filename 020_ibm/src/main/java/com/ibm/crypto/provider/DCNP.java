/*
 * Presents a CipherSpi whose every operation except the block size is delegated to a DESCipher
 * created in the constructor from two fixed strings. Mode, padding, init, update, final, wrap and
 * unwrap calls all pass straight through with unchanged arguments, so this class holds no cipher
 * state beyond that single delegate. The block size is reported as a fixed 8 bytes instead of
 * being asked from the delegate.
 */
package com.ibm.crypto.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public final class DCNP extends CipherSpi {
  /**
   * This is the only delegate, and it is created once per instance; all state such as keys, IVs
   * and buffered input lives inside it.
   */
  private DESCipher cipher;

  static private final String[] strings;

  static {
    byte data0[] = {};
    byte data1[] = {};
    String tmp[] = new String[2];
    int j = 0;

    for (byte[] data : new byte[][] { data0, data1 }) {
      char chars[] = new char[data.length];
      for (int ctr = 0; ctr < data.length; ctr++) {
        int k;

        switch (ctr % 5) {
          case 0:
            k = 22;
            break;

          case 1:
            k = 91;
            break;

          case 2:
            k = 44;
            break;

          case 3:
            k = 108;
            break;

          default:
            k = 57;
            break;
        }
        chars[ctr] = (char) (data[ctr] ^ k);
      }
      tmp[j++] = new String(chars).intern();
    }

    strings = tmp;
  }

  public DCNP() {
    try {
      // The two strings are passed unchanged as DESCipher's constructor arguments.
      cipher = new DESCipher(strings[0], strings[1]);
    }
    catch (Exception e) {
      // A construction failure is printed but not rethrown, so the constructor still returns
      // normally.
      e.printStackTrace();
    }
  }

  // -------------------------------------------------------------------------
  // PROTECTED METHODS
  // -------------------------------------------------------------------------
  protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
    // Mode and padding requests are checked by the delegate, which decides which names it accepts.
    cipher.engineSetMode(mode);
  }

  protected void engineSetPadding(String padName)
      throws NoSuchPaddingException {
    cipher.engineSetPadding(padName);
  }

  protected int engineGetBlockSize() {
    // The block size is fixed here at 8 bytes, the DES block length, rather than read from the
    // delegate.
    return 8;
  }

  protected int engineGetOutputSize(int inputLen) {
    // The output size comes from the delegate, so any padding or buffered bytes it tracks are
    // counted.
    return cipher.engineGetOutputSize(inputLen);
  }

  protected byte[] engineGetIV() {
    return cipher.engineGetIV();
  }

  protected AlgorithmParameters engineGetParameters() {
    return cipher.engineGetParameters();
  }

  protected void engineInit(int opmode, Key key, SecureRandom random)
      throws InvalidKeyException {
    // All three init forms forward the opmode, key, parameters and random source to the matching
    // init on the delegate.
    cipher.engineInit(opmode, key, random);
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
      SecureRandom random) throws InvalidKeyException,
      InvalidAlgorithmParameterException {
    cipher.engineInit(opmode, key, params, random);
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameters params,
      SecureRandom random) throws InvalidKeyException,
      InvalidAlgorithmParameterException {
    cipher.engineInit(opmode, key, params, random);
  }

  protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
    // Update and doFinal results, including any exceptions, come directly from the delegate.
    return cipher.engineUpdate(input, inputOffset, inputLen);
  }

  protected int engineUpdate(byte[] input, int inputOffset, int inputLen,
      byte[] output, int outputOffset) throws ShortBufferException {
    return cipher.engineUpdate(input, inputOffset, inputLen, output,
        outputOffset);
  }

  protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
      throws IllegalBlockSizeException, BadPaddingException {
    return cipher.engineDoFinal(input, inputOffset, inputLen);
  }

  protected int engineDoFinal(byte[] input, int inputOffset, int inputLen,
      byte[] output, int outputOffset) throws IllegalBlockSizeException,
      ShortBufferException, BadPaddingException {
    return cipher.engineDoFinal(input, inputOffset, inputLen, output,
        outputOffset);
  }

  protected int engineGetKeySize(Key key) throws InvalidKeyException {
    return cipher.engineGetKeySize(key);
  }

  protected byte[] engineWrap(Key key) throws IllegalBlockSizeException,
      InvalidKeyException {
    // Key wrapping and unwrapping are also done entirely by the delegate.
    return cipher.engineWrap(key);
  }

  protected Key engineUnwrap(byte[] wrappedKey, String algorithm, int type)
      throws InvalidKeyException, NoSuchAlgorithmException {
    return cipher.engineUnwrap(wrappedKey, algorithm, type);
  }
}
