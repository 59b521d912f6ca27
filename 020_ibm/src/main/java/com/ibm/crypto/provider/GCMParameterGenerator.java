/*
 * Builds AlgorithmParameters for GCM, fetched by an algorithm name and provider taken from a small
 * table. Initializing with a size draws a random 16-byte IV and pairs it with a 128-bit tag
 * length. Initializing with a GCMParameterSpec uses that spec as given. engineGenerateParameters
 * returns whatever the last init stored, which is null before any init or when the algorithm is
 * unavailable.
 */
package com.ibm.crypto.provider;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.GCMParameterSpec;

public class GCMParameterGenerator extends AlgorithmParameterGeneratorSpi implements a, GCMConstants
{
	/**
	 * Stays null until an init succeeds and is set back to null when the algorithm cannot be
	 * found.
	 */
	private AlgorithmParameters params;
  
  @Override
  protected AlgorithmParameters engineGenerateParameters() {
    return params;
  }
  
  @Override
  protected void engineInit(int paramInt, SecureRandom paramSecureRandom) {
    byte[] arrayOfByte = new byte[16];
    // With no caller-supplied source, a new SecureRandom fills the IV.
    if (paramSecureRandom == null) {
    	new SecureRandom().nextBytes(arrayOfByte);
    } else {
    	paramSecureRandom.nextBytes(arrayOfByte);
    }
    
    // 128 is the tag length in bits, paired with the 16-byte IV.
    GCMParameterSpec localGCMParameterSpec = new GCMParameterSpec(128, arrayOfByte);
    AlgorithmParameters localAlgorithmParameters;
    try
    {
      localAlgorithmParameters = AlgorithmParameters.getInstance(encodedStrings[0], encodedStrings[1]);
    } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
      // A missing algorithm leaves params null without an exception, while a missing provider
      // throws a RuntimeException.
      params = null;
      return;
    } catch (NoSuchProviderException localNoSuchProviderException) { throw new RuntimeException(localNoSuchProviderException.getMessage()); }
    try
    {
      localAlgorithmParameters.init(localGCMParameterSpec);
    } catch (InvalidParameterSpecException localInvalidParameterSpecException) {
      throw new RuntimeException(localInvalidParameterSpecException.getMessage());
    }
    params = localAlgorithmParameters;
  }
  
  @Override
  protected void engineInit(AlgorithmParameterSpec paramAlgorithmParameterSpec, SecureRandom paramSecureRandom)
    throws InvalidAlgorithmParameterException
  {
    // A spec of any other type is ignored with no exception, so params keeps its earlier value.
    if ((paramAlgorithmParameterSpec instanceof GCMParameterSpec)) {
      AlgorithmParameters localAlgorithmParameters;
      try {
        localAlgorithmParameters = AlgorithmParameters.getInstance(encodedStrings[0], encodedStrings[1]);
      } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
        params = null;
        return;
      } catch (NoSuchProviderException localNoSuchProviderException) { throw new RuntimeException(localNoSuchProviderException.getMessage()); }
      try
      {
        localAlgorithmParameters.init(paramAlgorithmParameterSpec);
      } catch (InvalidParameterSpecException localInvalidParameterSpecException) {
        // A rejected spec is reported with no message or cause.
        throw new InvalidAlgorithmParameterException();
      }
      params = localAlgorithmParameters;
    }
  }
  
  private static final String[] encodedStrings;

  static
  {
    // Fills two slots in turn: each pass transforms the chars of str with a key value chosen by
    // position mod 5, and the loop stops after index 1.
    char[] arrayOfChar;
    String[] arrayOfString = new String[2];
    int i = -1;
    String str = "";
    do {
      arrayOfChar = str.toCharArray();
      for (int j = 0; j < arrayOfChar.length; j++) {
        switch (j % 5) {
        case 0:
          arrayOfChar[j] = (char)(arrayOfChar[j] ^ 0x34);
          break;
        case 1:
          arrayOfChar[j] = (char)(arrayOfChar[j] ^ 0x71);
          break;
        case 2:
          arrayOfChar[j] = (char)(arrayOfChar[j] ^ 0x1F);
          break;
        case 3:
          arrayOfChar[j] = (char)(arrayOfChar[j] ^ 0x68);
          break;
        default:
          arrayOfChar[j] = (char)(arrayOfChar[j] ^ 0x64);
        }
      }
      arrayOfString[(++i)] = new String(arrayOfChar).intern();
    }
    while (i < 1);
    encodedStrings = arrayOfString;
  }
}
