/*
 * Checks whether an X.509 certificate's key usage, extended key usage and Netscape usage allow the
 * purpose the checker was created with, and throws when they do not. create stores a name and a
 * purpose string, and validate compares the purpose with entries of the decoded string table to
 * pick one of four check methods, or returns at once for one entry. Each check fetches the
 * certificate's critical extension set, tests one key-usage bit and then the extended key usage,
 * and finally removes the extension OIDs it handled from that set. A missing key-usage or
 * extended-key-usage extension counts as no restriction in the shared helpers. All constant
 * strings are built in the static initializer when the class loads.
 */
package com.ibm.jsse2.util;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

class CertificateUsageChecker {
   /**
    * OID strings compared against entries from getExtendedKeyUsage or removed from the critical
    * extension set; their values come from the static initializer.
    */
   private static final String keyUsageExtensionOid;
   private static final String serverAuthOid;
   private static final String clientAuthOid;
   private static final String codeSigningOid;
   private static final String emailProtectionOid;
   private static final String anyExtendedKeyUsageOid;
   private static final String secondaryServerAuthOid;
   private static final String tertiaryServerAuthOid;
   private static final String serverNameCheckOid;
   private static final String clientNameCheckOid;
   private static final String codeSigningCheckOid;
   /**
    * Indexes into the boolean array from X509Certificate.getKeyUsage, which follows the RFC 5280
    * KeyUsage bit order: 0 digitalSignature, 2 keyEncipherment, 4 keyAgreement.
    */
   private static final int DIGITAL_SIGNATURE_BIT = 0;
   private static final int KEY_ENCIPHERMENT_BIT = 2;
   private static final int KEY_AGREEMENT_BIT = 4;
   /**
    * Name sets that checkPurposeKeyUsage uses to choose which key-usage bit a named usage
    * requires.
    */
   private static final Collection<String> digitalSignaturePurposes;
   private static final Collection<String> keyEnciphermentPurposes;
   private static final Collection<String> keyAgreementPurposes;
   /**
    * Compared by equals in validate and checkClientAuth to choose the checks, so it must not be
    * null.
    */
   private final String purpose;
   private final String name;
   /**
    * Table of messages and purpose names, read by fixed index; reordering the static initializer's
    * entries changes which text each check uses.
    */
   private static final String[] decodedStrings;
   
   private CertificateUsageChecker(String name, String purpose) {
      this.name = name;
      this.purpose = purpose;
   }
   
   /**
    * Builds a new checker on each call with no validation of either argument; an unknown purpose
    * is only reported when validate runs.
    */
   static CertificateUsageChecker create(String name, String purpose) {
      return new CertificateUsageChecker(name, purpose);
   }
   
   /**
    * The parameter is read only on the key-usage-by-name branch, where it is cast to String, so a
    * non-String there throws ClassCastException. Three different purpose entries all reach
    * checkClientAuth, which then treats entry 10 differently. A purpose that matches none of the
    * entries gives a CertificateException whose message ends with the purpose.
    */
   void validate(X509Certificate certificate, Object parameter) throws CertificateException {
      if (this.purpose.equals(decodedStrings[17])) {
         return;
      } else if (this.purpose.equals(decodedStrings[15])) {
         this.checkPurposeKeyUsage(certificate, (String)parameter);
      } else if (this.purpose.equals(decodedStrings[13])) {
         this.checkServerAuth(certificate);
      } else if (this.purpose.equals(decodedStrings[11])) {
         this.checkClientAuth(certificate);
      } else if (this.purpose.equals(decodedStrings[10])) {
         this.checkClientAuth(certificate);
      } else if (this.purpose.equals(decodedStrings[16])) {
         this.checkClientAuth(certificate);
      } else {
         if (!this.purpose.equals(decodedStrings[14])) {
            throw new CertificateException(decodedStrings[12] + this.purpose);
         }
         
         this.checkEmailProtection(certificate);
      }
   }
   
   /**
    * X509Extension.getCriticalExtensionOIDs returns null when the certificate has no extensions;
    * an empty set is substituted so the callers can call remove without a null check.
    */
   private Set<String> getCriticalExtensions(X509Certificate certificate) {
      Set<String> criticalExtensions = certificate.getCriticalExtensionOIDs();
      if (criticalExtensions == null) {
         criticalExtensions = Collections.emptySet();
      }
      
      return criticalExtensions;
   }
   
   /**
    * Drops one further OID that every check treats as handled, after its own removals.
    */
   private void removeIgnoredCritical(Set<String> criticalExtensions) throws CertificateException {
      criticalExtensions.remove(decodedStrings[7]);
   }
   
   /**
    * A null list means the certificate has no extended key usage extension, which places no
    * restriction, so the result is true. Otherwise the wanted OID or the any-usage OID must
    * appear; for example a list holding only the any-usage OID passes for every usageOid.
    */
   private boolean hasExtendedKeyUsage(X509Certificate certificate, Set<String> criticalExtensions, String usageOid) throws CertificateException {
      List<String> extendedKeyUsage = certificate.getExtendedKeyUsage();
      if (extendedKeyUsage == null) {
         return true;
      } else {
         return extendedKeyUsage.contains(usageOid) || extendedKeyUsage.contains(anyExtendedKeyUsageOid);
      }
   }
   
   /**
    * No key usage extension gives true. An array too short to hold the bit gives false: asking for
    * bit 4 of a three-element array fails rather than throwing.
    */
   private boolean hasKeyUsageBit(X509Certificate certificate, int bit) throws CertificateException {
      boolean[] keyUsage = certificate.getKeyUsage();
      if (keyUsage == null) {
         return true;
      } else if (keyUsage.length <= bit) {
         return false;
      } else {
         return keyUsage[bit];
      }
   }
   
   /**
    * Tests run in order key usage bit 0, extended key usage, then Netscape usage, and the first
    * failure decides the message; each failure carries the certificate in a
    * ChainValidationException.
    */
   private void checkServerAuth(X509Certificate certificate) throws CertificateException {
      Set<String> criticalExtensions = this.getCriticalExtensions(certificate);
      if (!this.hasKeyUsageBit(certificate, 0)) {
         throw new ChainValidationException(decodedStrings[2], ChainValidationException.UNKNOWN_ERROR, certificate);
      } else if (!this.hasExtendedKeyUsage(certificate, criticalExtensions, clientAuthOid)) {
         throw new ChainValidationException(decodedStrings[6], ChainValidationException.UNKNOWN_ERROR, certificate);
      } else if (!CertChainValidator.hasNetscapeUsage(certificate, serverNameCheckOid)) {
         throw new ChainValidationException(decodedStrings[4], ChainValidationException.UNKNOWN_ERROR, certificate);
      } else {
         // Reached only after every test passed, so the handled OIDs are removed only from a
         // certificate that is accepted.
         criticalExtensions.remove(decodedStrings[1]);
         criticalExtensions.remove(keyUsageExtensionOid);
         criticalExtensions.remove(decodedStrings[5]);
         this.removeIgnoredCritical(criticalExtensions);
      }
   }
   
   /**
    * The usage name picks the required bit by set membership, tested in order key encipherment,
    * digital signature, key agreement, so a name found in several sets gets the first bit. A name
    * in none of the sets throws a plain CertificateException before the extended key usage is
    * looked at.
    */
   private void checkPurposeKeyUsage(X509Certificate certificate, String usageName) throws CertificateException {
      Set<String> criticalExtensions = this.getCriticalExtensions(certificate);
      if (keyEnciphermentPurposes.contains(usageName)) {
         if (!this.hasKeyUsageBit(certificate, 2)) {
            throw new ChainValidationException(decodedStrings[22], ChainValidationException.UNKNOWN_ERROR, certificate);
         }
      } else if (digitalSignaturePurposes.contains(usageName)) {
         if (!this.hasKeyUsageBit(certificate, 0)) {
            throw new ChainValidationException(decodedStrings[2], ChainValidationException.UNKNOWN_ERROR, certificate);
         }
      } else {
         if (!keyAgreementPurposes.contains(usageName)) {
            throw new CertificateException(decodedStrings[20] + usageName);
         }
         
         if (!this.hasKeyUsageBit(certificate, 4)) {
            throw new ChainValidationException(decodedStrings[21], ChainValidationException.UNKNOWN_ERROR, certificate);
         }
      }
      
      // Passes if any one of the three OIDs is accepted; a certificate without the extension
      // passes at the first test because hasExtendedKeyUsage returns true for it.
      if (!this.hasExtendedKeyUsage(certificate, criticalExtensions, serverAuthOid) && !this.hasExtendedKeyUsage(certificate, criticalExtensions, tertiaryServerAuthOid) && !this.hasExtendedKeyUsage(certificate, criticalExtensions, secondaryServerAuthOid)) {
         throw new ChainValidationException(decodedStrings[19], ChainValidationException.UNKNOWN_ERROR, certificate);
      } else if (!CertChainValidator.hasNetscapeUsage(certificate, clientNameCheckOid)) {
         throw new ChainValidationException(decodedStrings[18], ChainValidationException.UNKNOWN_ERROR, certificate);
      } else {
         criticalExtensions.remove(decodedStrings[1]);
         criticalExtensions.remove(keyUsageExtensionOid);
         criticalExtensions.remove(decodedStrings[5]);
         this.removeIgnoredCritical(criticalExtensions);
      }
   }
   
   /**
    * Requires key usage bit 0 and the code-signing extended usage for all three purposes routed
    * here; only purpose entry 10 skips the Netscape check.
    */
   private void checkClientAuth(X509Certificate certificate) throws CertificateException {
      Set<String> criticalExtensions = this.getCriticalExtensions(certificate);
      if (!this.hasKeyUsageBit(certificate, 0)) {
         throw new ChainValidationException(decodedStrings[2], ChainValidationException.UNKNOWN_ERROR, certificate);
      } else if (!this.hasExtendedKeyUsage(certificate, criticalExtensions, codeSigningOid)) {
         throw new ChainValidationException(decodedStrings[8], ChainValidationException.UNKNOWN_ERROR, certificate);
      } else {
         // When the Netscape check is skipped, decodedStrings[5] is also left in the critical set
         // rather than removed.
         if (!this.purpose.equals(decodedStrings[10])) {
            if (!CertChainValidator.hasNetscapeUsage(certificate, codeSigningCheckOid)) {
               throw new ChainValidationException(decodedStrings[9], ChainValidationException.UNKNOWN_ERROR, certificate);
            }
            
            criticalExtensions.remove(decodedStrings[5]);
         }
         
         criticalExtensions.remove(decodedStrings[1]);
         criticalExtensions.remove(keyUsageExtensionOid);
         this.removeIgnoredCritical(criticalExtensions);
      }
   }
   
   /**
    * Unlike the other checks, a certificate with no extended key usage extension is rejected here
    * with its own message, since hasExtendedKeyUsage alone would accept it.
    */
   private void checkEmailProtection(X509Certificate certificate) throws CertificateException {
      Set<String> criticalExtensions = this.getCriticalExtensions(certificate);
      if (!this.hasKeyUsageBit(certificate, 0)) {
         throw new ChainValidationException(decodedStrings[2], ChainValidationException.UNKNOWN_ERROR, certificate);
      } else if (certificate.getExtendedKeyUsage() == null) {
         throw new ChainValidationException(decodedStrings[3], ChainValidationException.UNKNOWN_ERROR, certificate);
      } else if (!this.hasExtendedKeyUsage(certificate, criticalExtensions, emailProtectionOid)) {
         throw new ChainValidationException(decodedStrings[0], ChainValidationException.UNKNOWN_ERROR, certificate);
      } else {
         criticalExtensions.remove(decodedStrings[1]);
         criticalExtensions.remove(keyUsageExtensionOid);
         this.removeIgnoredCritical(criticalExtensions);
      }
   }
   
   // First decoding step: single-character literals get their only char XORed with 0x46.
   private static char[] toXorChars(String encoded) {
      char[] chars = encoded.toCharArray();
      int length;
      do {
         length = chars.length;
         // Literals of two or more chars leave this step unchanged; only a one-char literal has
         // its char changed.
         if (length >= 2) {
            return chars;
         }
      } while (length == 0);
      
      chars[0] ^= 0x46;
      return chars;
   }
   
   // Second decoding step: every char is XORed with a five-value rotating key.
   private static String decodeString(char[] chars) {
      // The key repeats every five chars, so for example the char at index 7 uses position 7 % 5 =
      // 2 and key 26. Interning makes equal decoded strings share one instance.
      int index = 0;
      do {
         int key;
         switch(index % 5) {
            case 0:
               key = 90;
               break;
            case 1:
               key = 69;
               break;
            case 2:
               key = 26;
               break;
            case 3:
               key = 18;
               break;
            default:
               key = 70;
         }
         
         chars[index] = (char)(chars[index] ^ key);
         ++index;
      } while (index < chars.length);
      
      return (new String(chars)).intern();
   }
   
   static {
      // The OID fields are assigned first, then the message table, then the purpose name lists.
      emailProtectionOid = decodeString(toXorChars(""));
      serverAuthOid = decodeString(toXorChars(""));
      keyUsageExtensionOid = decodeString(toXorChars(""));
      serverNameCheckOid = decodeString(toXorChars(""));
      clientAuthOid = decodeString(toXorChars(""));
      anyExtendedKeyUsageOid = decodeString(toXorChars(""));
      codeSigningCheckOid = decodeString(toXorChars(""));
      codeSigningOid = decodeString(toXorChars(""));
      clientNameCheckOid = decodeString(toXorChars(""));
      secondaryServerAuthOid = decodeString(toXorChars(""));
      tertiaryServerAuthOid = decodeString(toXorChars(""));
      
      decodedStrings = new String[] {
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars(""))
      };
      
      // Arrays.asList gives fixed-size lists; contains compares by equals in a linear scan.
      digitalSignaturePurposes = Arrays.asList(new String[] {
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars(""))
      });
      keyEnciphermentPurposes = Arrays.asList(new String[] {
         decodeString(toXorChars(""))
      });
      keyAgreementPurposes = Arrays.asList(new String[] {
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars(""))
      });
   }
}
