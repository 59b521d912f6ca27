package com.ibm.crypto.provider;

import com.ibm.security.pkcs8.PrivateKeyInfo;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgIdDSA;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * This class provides an implementation of a DSA private key. The key holds
 * the algorithm parameters P, Q, and G and the private value X.
 */
final class DSAPrivateKey extends PrivateKeyInfo implements
    java.security.interfaces.DSAPrivateKey, Serializable {
  static final long serialVersionUID = 6681063074876594473L;
  private BigInteger x; // the private value
  static final private String prefix;

  static {
    byte data0[] = {};
    char chars[] = new char[data0.length];

    for (int ctr = 0; ctr < data0.length; ctr++) {
      int k;

      switch (ctr % 5) {
        case 0:
          k = 20;
          break;

        case 1:
          k = 64;
          break;

        case 2:
          k = 83;
          break;

        case 3:
          k = 68;
          break;

        default:
          k = 78;
          break;
      }
      chars[ctr] = (char) (data0[ctr] ^ k);
    }
    prefix = new String(chars).intern();
  }

  /**
   * Make a DSA private key out of a private value x, and three numbers p, q
   * and g that are needed in the computations.
   * 
   * @param x
   *          the private key
   * @param p
   *          the prime modulus
   * @param q
   *          the subprime
   * @param g
   *          the base
   */
  public DSAPrivateKey(BigInteger x, BigInteger p, BigInteger q, BigInteger g)
      throws InvalidKeyException {
    this.x = x;
    algid = new AlgIdDSA(p, q, g);

    try {
      key = new DerValue((byte) 2, x.toByteArray()).toByteArray(); // INTEGER tag
      encode();
    }
    catch (IOException e) {
      throw new InvalidKeyException(prefix + e.getMessage());
    }
  }

  /**
   * Construct a Private Key from a byte array.
   */
  public DSAPrivateKey(byte[] data) throws InvalidKeyException {
    try {
      decode(data);
    }
    catch (IOException e) {
      throw new InvalidKeyException(e.getMessage());
    }
  }

  /**
   * Get the DSA parameters. Get the three-tuple P, Q, and G that decide the
   * DSA Math.
   * 
   * @see DSAParameterSpec
   */
  public DSAParams getParams() {
    try {
      if (algid instanceof DSAParams)
        return (DSAParams) algid;
      else {
        AlgorithmParameters params = algid.getAlgParameters();

        return (params == null) ? null : ((DSAParameterSpec) params
            .getParameterSpec(DSAParameterSpec.class));
      }
    }
    catch (InvalidParameterSpecException e) {
      return null;
    }
  }

  /**
   * Get the private key value.
   * 
   * @return the private key.
   */
  public BigInteger getX() {
    return x;
  }

  /**
   * Parse the private value from the key bits.
   */
  protected void parseKeyBits() throws IOException {
    DerInputStream in = new DerInputStream(key);

    try {
      x = in.getInteger();
    }
    catch (IOException iOE) {
      throw new IOException(iOE.getMessage());
    }
  }
}
