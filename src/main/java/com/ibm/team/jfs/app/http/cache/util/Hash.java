/*
 * Turns a non-empty string key into its SHA-1 digest, returned as a String built from the digest
 * bytes.
 */
package com.ibm.team.jfs.app.http.cache.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash {

  public static String hash(String key) {
    if ((key == null) || (key.length() == 0)) {
      throw new IllegalArgumentException("Key must not be null or empty");
    } else {
      try {
        return new String(MessageDigest.getInstance("SHA-1").digest(key.getBytes()));
      } catch (NoSuchAlgorithmException e) {
        // Java platforms must provide SHA-1, so this is treated as an unexpected state.
        throw new IllegalStateException(e);
      }
    }
  }

}
