/*
 * Defines a KrbException subtype whose two constructors forward a message key plus either a
 * parameter array or a boolean flag to the superclass, always prefixing the class name that the
 * static initializer builds once at load time.
 */
package com.ibm.security.krb5.internal.crypto;

import com.ibm.security.krb5.KrbException;

public class KrbCryptoException extends KrbException {
   private static final long serialVersionUID = 2197903121180605165L;
   /**
    * Set once by the static initializer and passed as the first superclass argument by both
    * constructors.
    */
   private static final String className;

   public KrbCryptoException(String key, Object[] parameters) {
      super(className, key, parameters);
   }

   public KrbCryptoException(String key, boolean generated) {
      super(className, key, generated);
   }

   static {
      // Decodes the class name: each char is XORed with a key chosen by its position.
      char[] xcary = "".toCharArray();
      int j = 0;

      do {
         int key;
         // The key cycle repeats every five characters, so index 7 gives 7 % 5 = 2 and key 26.
         switch(j % 5) {
         case 0:
            key = 38;
            break;
         case 1:
            key = 41;
            break;
         case 2:
            key = 26;
            break;
         case 3:
            key = 97;
            break;
         default:
            key = 36;
         }

         xcary[j] = (char)(xcary[j] ^ key);
         ++j;
      } while (j < xcary.length);

      // intern() returns the canonical pooled instance of the decoded text.
      className = new String(xcary).intern();
   }
}
