package com.ibm.crypto.provider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.SecretKey;

class DESKey implements javax.crypto.SecretKey {
  static final long serialVersionUID = 3275551846378258804L;
  private byte[] key;

  static private final String[] strings;

  static {
    byte data0[] = {};
    byte data1[] = {};
    byte data2[] = {};
    byte data3[] = {};
    String tmp[] = new String[4];
    int j = 0;

    for (byte[] data : new byte[][] { data0, data1, data2, data3 }) {
      char chars[] = new char[data.length];
      for (int ctr = 0; ctr < data.length; ctr++) {
        int k;

        switch (ctr % 5) {
          case 0:
            k = 63;
            break;

          case 1:
            k = 123;
            break;

          case 2:
            k = 30;
            break;

          case 3:
            k = 56;
            break;

          default:
            k = 22;
            break;
        }
        chars[ctr] = (char) (data[ctr] ^ k);
      }
      tmp[j++] = new String(chars).intern();
    }

    strings = tmp;
  }

  // -------------------------------------------------------------------------
  // PUBLIC METHODS
  // -------------------------------------------------------------------------
  /**
   * Returns the name of the encoding format for this key.
   * 
   * @return the name of the encoding format for this key.
   */
  public String getFormat() {
    return strings[3];
  }

  /**
   * Returns the name of the algorithm for this key
   * 
   * @return the name of the algorithm for this key as a String
   */
  public String getAlgorithm() {
    return strings[1];
  }

  /**
   * Returns the key value as a byte array.
   * 
   * @return the key value as a byte array
   */
  public synchronized byte[] getEncoded() {
    return key.clone();
  }

  /**
   * Computes a basic hash code for this DES key.
   * 
   * @return the hash code value for this key.
   */
  public int hashCode() {
    int code = 0;

    for (int i = 1; i < key.length; i++) {
      code = code + key[i] * i;
    }

    return (code ^ strings[2].hashCode());
  }

  /**
   * Compares two objects for equality.
   * 
   * @param obj
   *          the reference object with which to compare
   * @return true if this object is the same as the obj argument; false
   *         otherwise
   */
  public boolean equals(Object obj) {
    byte encKey[];

    if (this == obj)
      return true;

    if (!(obj instanceof SecretKey)) // Not a SecretKey
    {
      return false;
    }

    if (!((SecretKey) obj).getAlgorithm().equalsIgnoreCase(strings[1])) // Different
    // algorithm
    {
      return false;
    }

    encKey = ((SecretKey) obj).getEncoded();
    if (java.security.MessageDigest.isEqual(key, encKey)) {
      java.util.Arrays.fill(encKey, (byte) 0);
      return true;
    }

    java.util.Arrays.fill(encKey, (byte) 0);
    return false;
  }

  private void readObject(ObjectInputStream is)
      throws IOException, ClassNotFoundException {
    is.defaultReadObject();
    key = (byte[]) key.clone();
  }

  protected void finalize() {
    if (key == null)
      return;
    Arrays.fill(key, (byte) 0);
    key = null;
  }

  /**
   * Constructs a DESKey from the first 8 bytes of a byte array.
   * 
   * @param keyBytes
   *          the key bytes
   * 
   * @exception InvalidKeyException
   *              if the keyBytes are not the right length
   */
  DESKey(byte[] keyBytes) throws InvalidKeyException {
    this(keyBytes, 0);
  }

  /**
   * Constructs a DESKey from 8 bytes of a byte array, starting at the given
   * offset. The bytes are copied.
   * 
   * @param keyBytes
   *          the key bytes
   * 
   * @exception InvalidKeyException
   *              if the keyBytes are not the right length
   */
  DESKey(byte[] keyBytes, int offset) throws InvalidKeyException {
    // Check the number of key bytes
    if (keyBytes == null || (keyBytes.length - offset) < 8) {
      throw new InvalidKeyException(strings[0]);
    }

    key = new byte[8];
    System.arraycopy(keyBytes, offset, key, 0, key.length);

    DESKeyGenerator.setParityBits(key, 0);
  }
}
