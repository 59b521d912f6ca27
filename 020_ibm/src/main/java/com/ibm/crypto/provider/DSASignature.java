/*
 * Creates and checks DSA signatures over the MessageDigest given by the subclass constructor.
 * engineInitSign or engineInitVerify loads p, q, g and either x or y from the key, then resets the
 * digest, and the engineUpdate overloads feed message bytes into it. engineSign draws a nonce k,
 * computes r = (g^k mod p) mod q and s = k^-1(H + x r) mod q, and DER-encodes them as a SEQUENCE
 * of two INTEGERs. engineVerify parses that sequence, checks that r and s lie below q, and
 * compares the recomputed v with r. computeS and computeV call digest(), which finalizes the
 * digest and resets it for the next message.
 */
package com.ibm.crypto.provider;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.DSAParams;
import java.util.Arrays;

abstract class DSASignature extends SignatureSpi {
 private static final boolean DEBUG = false; 
 private static final String[] strings;

 static {
    String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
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
          mask = 26;
          break;
        case 1:
          mask = 99;
          break;
        case 2:
          mask = 63;
          break;
        case 3:
          mask = 14;
          break;
        default:
          mask = 6;
          break;
      }
      chars[index] = (char) (chars[index] ^ mask);
    }
    return new String(chars).intern();
 }
 
 private DSAParams params; 
 private final MessageDigest digest;
 /**
  * After an init, only one of privateKey and publicKey is set, and the other is null.
  */
 private BigInteger privateKey;
 private BigInteger publicKey; 
 private BigInteger prime; 
 private BigInteger subprime;
 private BigInteger generator;
 private java.security.SecureRandom random; 
 /**
  * The digest belongs to this instance. The concrete subclass decides which hash algorithm it
  * uses.
  */
 DSASignature(MessageDigest digest) { this.digest = digest; } 

 // Performs no checks on the key parameters.
 private static void checkParams(DSAParams params, int hashSize, String algorithm) throws InvalidKeyException {
 }

 protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
    if (!(key instanceof java.security.interfaces.DSAPrivateKey)) {
      // Any key that is not a DSAPrivateKey is rejected, and the key's text form is appended to
      // the message.
      throw new InvalidKeyException(strings[14] + key);
    }
    java.security.interfaces.DSAPrivateKey _key = (java.security.interfaces.DSAPrivateKey)key;
    DSAParams _params = _key.getParams();
    if (_params == null) {
      throw new InvalidKeyException(strings[15]);
    }
    
    // The test compares String references. When the digest's algorithm name is not the same object
    // as strings[13], checkParams receives the digest length in bits, so a 20-byte digest gives
    // 160.
    if (digest.getAlgorithm() != strings[13]) { checkParams(_params, digest
          .getDigestLength() * 8, 
          
          digest.getAlgorithm());
      
       }
    
    params = _params;
    privateKey = _key.getX();
    // Clears the verification key, so toString and later operations reflect only the signing key.
    publicKey = null;
    
    prime = params.getP();
    subprime = params.getQ();
    generator = params.getG();
    // Discards any bytes fed into the digest before this init.
    digest.reset();
 }
 
protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
    if (!(key instanceof java.security.interfaces.DSAPublicKey)) {
      throw new InvalidKeyException(strings[12] + key);
    }
    java.security.interfaces.DSAPublicKey _key = (java.security.interfaces.DSAPublicKey)key;
    DSAParams _params = _key.getParams();
    if (_params == null) {
      throw new InvalidKeyException(strings[11]);
    }
    
    params = _params;
    publicKey = _key.getY();
    privateKey = null;
    
    prime = params.getP();
    subprime = params.getQ();
    generator = params.getG();
    digest.reset();
 }
 
 protected void engineUpdate(byte b) {
    digest.update(b);
 }

 protected void engineUpdate(byte[] buffer, int offset, int length) {
    digest.update(buffer, offset, length);
 }

 protected void engineUpdate(ByteBuffer buffer) { digest.update(buffer); }

 /**
  * Requires engineInitSign first, because generateNonce dereferences subprime, which is null until
  * an init sets it.
  */
 protected byte[] engineSign() throws SignatureException { BigInteger k = generateNonce(subprime);
    BigInteger r = computeR(prime, subprime, this.generator, k);
    BigInteger s = computeS(privateKey, subprime, r, k);
    try {
      // Tag 48 is 0x30, the DER tag for a constructed SEQUENCE, wrapping the two encoded INTEGERs
      // r and s.
      DerOutputStream sequence = new DerOutputStream(100); sequence.putInteger(r);
      sequence.putInteger(s);
      DerValue signature = new DerValue((byte) 48, sequence.toByteArray());
      
      return signature.toByteArray();
    } catch (IOException e) {
      throw new SignatureException(strings[10]);
    } 
 }

 protected boolean engineVerify(byte[] signature) throws SignatureException { return engineVerify(signature, 0, signature.length); }

 protected boolean engineVerify(byte[] signature, int offset, int length) throws SignatureException {
    BigInteger r = null;
    BigInteger s = null;
    try {
      DerInputStream data = new DerInputStream(signature, offset, length, 
          false);
      
      DerValue[] values = data.getSequence(2);
      // Rejects the signature unless it has exactly two elements and no trailing bytes after the
      // sequence.
      if (values.length != 2 || data.available() != 0) {
        throw new IOException(strings[8]);
      }

      
      r = values[0].getBigInteger();
      s = values[1].getBigInteger();
    }
    catch (IOException ioe) {
      throw new SignatureException(strings[8], ioe);
    } 
    
    // A negative value is reread as an unsigned magnitude. For example, the single byte 0x80
    // decodes as -128, and this turns it into 128.
    if (r.signum() < 0)
      r = new BigInteger(1, r.toByteArray()); 
    if (s.signum() < 0)
      s = new BigInteger(1, s.toByteArray()); 
    // compareTo returns -1 only when the left side is smaller, so this rejects r >= q or s >= q.
    if (r.compareTo(subprime) != -1 || s.compareTo(subprime) != -1) {
     throw new SignatureException(strings[7]); 
   }
    
    // w = s^-1 mod q. BigInteger.modInverse throws ArithmeticException when s shares a factor with
    // q, for example when s is 0.
    BigInteger w = computeInverse(prime, subprime, this.generator, s);
    return computeV(publicKey, prime, subprime, this.generator, w, r)
      .equals(r);
 }
 

/**
* @deprecated Method engineSetParameter is deprecated
*/
 @Deprecated
 protected void engineSetParameter(String param, Object value) {
    // Setting parameters by name is never supported and always throws.
    throw new InvalidParameterException(strings[9]);
 }
 

/**
* @deprecated Method engineGetParameter is deprecated
*/
 @Deprecated
 protected Object engineGetParameter(String value) {
    return null;
 }

 private BigInteger computeR(BigInteger prime, BigInteger subprime, BigInteger generator, BigInteger k)
  {
    // For example, with p = 23, q = 11, g = 4 and k = 3: 4^3 = 64, 64 mod 23 = 18, and 18 mod 11
    // gives r = 7.
    return generator.modPow(k, prime).mod(subprime);
 }

 private BigInteger computeS(BigInteger privateKey, BigInteger subprime, BigInteger r, BigInteger k) throws SignatureException {

    byte[] dig = null;
    try {
      dig = digest.digest();
    }
    catch (RuntimeException re) {
      throw new SignatureException(re.getMessage());
    } 

    // Keeps the leftmost bitLength/8 bytes of the hash. A 160-bit q gives 20, so a 32-byte digest
    // is cut to its first 20 bytes, while shorter digests stay whole.
    int rawlen = subprime.bitLength() / 8;
    if (rawlen < dig.length) {
      dig = Arrays.copyOfRange(dig, 0, rawlen);
    }
    BigInteger m = new BigInteger(1, dig);
    
    BigInteger i = k.modInverse(subprime);
    
    // Computes s = k^-1 (x r + H) mod q.
    return privateKey.multiply(r).add(m).multiply(i).mod(subprime);
 }

 private BigInteger computeInverse(BigInteger prime, BigInteger subprime, BigInteger generator, BigInteger s)
  {

    return s.modInverse(subprime);
 }

 private BigInteger computeV(BigInteger publicKey, BigInteger prime, BigInteger subprime, BigInteger generator, BigInteger w, BigInteger r) throws SignatureException

  {

    byte[] dig = null;
    try {
      dig = digest.digest();
    }
    catch (RuntimeException re) {
      throw new SignatureException(re.getMessage());
    } 

    // Truncates the hash exactly as computeS does, so signer and verifier derive the same H.
    int rawlen = subprime.bitLength() / 8;
    if (rawlen < dig.length) {
      dig = Arrays.copyOfRange(dig, 0, rawlen);
    }
    BigInteger m = new BigInteger(1, dig);
    
    // u1 = H w mod q and u2 = r w mod q. The signature holds when (g^u1 y^u2 mod p) mod q equals
    // r.
    BigInteger u1 = m.multiply(w).mod(subprime);
    
    BigInteger u2 = r.multiply(w).mod(subprime);
    

    BigInteger v = generator.modPow(u1, prime).multiply(
        publicKey.modPow(u2, prime)).mod(prime).mod(subprime);
    
    return v;
 }

 // Picks k uniformly in [1, q-1]; the extra 8 random bytes keep the modular bias negligible.
 protected BigInteger generateNonce(BigInteger subprime) { java.security.SecureRandom secureRandom = getRandom();
    // Uses 8 bytes beyond the size of q. A 160-bit q gives 20 + 8 = 28 bytes. Reducing modulo q-1
    // and adding 1 puts k in [1, q-1].
    byte[] bytes = new byte[(subprime.bitLength() + 7) / 8 + 8];
    secureRandom.nextBytes(bytes);
    return new BigInteger(1, bytes)
         .mod(subprime.subtract(BigInteger.ONE))
         .add(BigInteger.ONE); }

 /**
  * Chosen on first use and then cached. The SignatureSpi field appRandom, set when a random source
  * is supplied at init, is preferred, and later changes to appRandom are not picked up.
  */
 protected java.security.SecureRandom getRandom() { if (random == null) {
      if (appRandom != null) {
        random = appRandom;
      } else {
        random = JCAUtil.getSecureRandom();
      } 
    }
    return random;
 }

 public String toString() { 
     // Appends p, q and g in hexadecimal when all three are known, the public key when one is set,
     // and a separate table string when neither key is loaded.
     String string = strings[2];
    if (prime == null || subprime == null || generator == null) {
      string = string + strings[0];
    } else {
      
      string = string + strings[5] + prime.toString(16);
      string = string + strings[3] + subprime.toString(16);
      string = string + strings[4] + generator.toString(16);
    } 
    
    if (publicKey != null) {
      string = string + strings[6] + publicKey
        .toString(16);
    }
    if (publicKey == null && privateKey == null) {
      string = string + strings[1];
    }
    return string;
 }

 private static void logMessage(String message) {
 }

 private static void ignoreException(Exception e) {
 }
}
