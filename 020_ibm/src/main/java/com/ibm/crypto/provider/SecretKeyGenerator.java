/*
 * Generates secret keys made of random bytes for the algorithm name given at construction and
 * wraps them in SecretKeySpec. The constructor's size is used directly as a byte count, while
 * engineInit(int, ...) converts a bit count to bytes, and any parameter spec is rejected. The
 * random source is the one passed to an init, and if none was given, one is resolved on the first
 * engineGenerateKey call.
 */
package com.ibm.crypto.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

class SecretKeyGenerator extends KeyGeneratorSpi { private static final String[] strings;
 
 private String algorithm; 
 /**
  * Length of generated keys in bytes, not bits.
  */
 private int keySize;
 private java.security.SecureRandom random = null;

 static 
 { 
   String[] encoded = { "", "", "" };
   strings = new String[encoded.length];
   for (int index = 0; index < encoded.length; index++) {
     strings[index] = decode(encoded[index]);
   }
 }

 // Removes the XOR mask from an entry of the string table.
 private static String decode(String value) {
   char[] chars = value.toCharArray();
   for (int index = 0; index < chars.length; index++) {
     int mask;
     switch (index % 5) {
       case 0:
         mask = 60;
         break;
       case 1:
         mask = 50;
         break;
       case 2:
         mask = 22;
         break;
       case 3:
         mask = 104;
         break;
       default:
         mask = 97;
         break;
     }
     chars[index] = (char) (chars[index] ^ mask);
   }
   return new String(chars).intern();
 }

 public SecretKeyGenerator(String algorithm, int keySize) { this.algorithm = algorithm;
    this.keySize = keySize;

    // Runs for every instance, including subclasses, because getClass() returns the runtime class.
    // A rejected class cannot be constructed.
    if (!IBMJCE.isClassTrusted(getClass()))
      throw new SecurityException(strings[2]);
 }

 protected void engineInit(java.security.SecureRandom random) {
    // Passing null leaves random unset, so engineGenerateKey later chooses its own source.
    this.random = random;
 }

 protected void engineInit(AlgorithmParameterSpec spec, java.security.SecureRandom random) throws InvalidAlgorithmParameterException
 {
    throw new InvalidAlgorithmParameterException(strings[1]);
 }

 protected void engineInit(int keyBits, java.security.SecureRandom random) {
    // Rounds up to whole bytes. For example, 56 bits gives 7 bytes and 57 bits gives 8.
    this.keySize = ((keyBits + 7) / 8);
    engineInit(random);
 }

 protected SecretKey engineGenerateKey() {
    if (this.random == null) {
      try {
        // Tries the algorithm named by strings[0] first and falls back to the platform default
        // SecureRandom.
        this.random = java.security.SecureRandom.getInstance(strings[0]);
      }
      catch (NoSuchAlgorithmException e) {
        this.random = new java.security.SecureRandom();
      } 
    }
    // Every call produces a new array of keySize random bytes, so keys from the same generator
    // share no storage.
    byte[] keyBytes = new byte[this.keySize];
    this.random.nextBytes(keyBytes);
    return new SecretKeySpec(keyBytes, this.algorithm);
 }
}
