/*
 * Checks that the leaf certificate of a chain may be used for the purpose named by the variant
 * string passed to create. checkCertificate dispatches on the variant to one of four private
 * checks. These checks combine key usage bits, extended key usage entries and sometimes
 * CertificateTypes.permits. Each throws CertificateUsageException on its first failure, then
 * removes handled OIDs from the leaf's critical extension set. Every message, OID and variant name
 * comes from the strings table built by the first static initializer, which must run before the
 * field initializers and the final static block that read it. Registered CertificateCheckObserver
 * listeners are told of each chain that passes a check.
 */
package com.ibm.jsse2.util;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

class CertificateChecker {

    private static final String[] strings;

    // Decodes the string table. It comes in two parts, each XOR-masked with its
    // own seed; every chunk after the first of a part is preceded by a character
    // holding its length.
    static {
        // decodedIndex rises by one per decoded chunk across both parts, so more than 61 chunks
        // would overflow this array.
        String[] decoded = new String[61];
        int decodedIndex = 0;
        String fragment = "";
        int fragmentLength = fragment.length();
        // The first chunk's length comes from this starting value rather than from the fragment;
        // position starts at -1 because the loop increments it before each chunk, which also steps
        // over each later length character.
        char control = '\b';
        int position = -1;
        int seed = 123;
        boolean lastPart = false;

        while (true) {
            position++;
            String string = fragment.substring(position, position + control);

            char[] chars = string.toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0: key = 118; break;
                    case 1: key = 117; break;
                    case 2: key = 58; break;
                    case 3: key = 88; break;
                    case 4: key = 115; break;
                    case 5: key = 87; break;
                    default: key = 32;
                }
                // Each character is XORed with the part's seed combined with one of seven keys
                // picked by its index modulo 7, so the same text decodes differently in each part.
                chars[i] = (char) (chars[i] ^ (seed ^ key));
                i++;
            } while (i < chars.length);

            // Chunks are stored in order of appearance; every fixed index used below depends on
            // that order.
            decoded[decodedIndex++] = new String(chars).intern();
            position += control;
            // When characters remain, the one at position holds the next chunk's length.
            if (position < fragmentLength) {
                control = fragment.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Switches to the second part with its own starting length and seed; lastPart ends the
            // loop once that part is used up.
            fragment = "";
            fragmentLength = fragment.length();
            control = '\t';
            position = -1;
            seed = 25;
            lastPart = true;
        }

        strings = decoded;
    }

    /**
     * Each field takes a fixed table index; these initializers run after the decoding block above,
     * so strings is already filled.
     */
    private static final String extensionOidA = strings[35];
    private static final String extensionOidB = strings[50];
    private static final String extensionOidC = strings[8];
    private static final String extensionOidD = strings[4];
    private static final String extensionOidE = strings[41];
    private static final String extensionOidF = strings[18];
    private static final String extensionOidG = strings[46];
    private static final String extensionOidH = strings[60];
    private static final String extensionOidI = strings[31];
    private static final String extensionOidJ = strings[40];
    private static final String extensionOidK = strings[56];
    private static final String extensionOidL = strings[25];

    /**
     * Indexes into the boolean array from getKeyUsage, matching the X.509 KeyUsage bits
     * digitalSignature, keyEncipherment and keyAgreement.
     */
    private static final int digitalSignatureBit = 0;
    private static final int keyEnciphermentBit = 2;
    private static final int keyAgreementBit = 4;

    /**
     * Key type names grouped in the last static block; checkKeyExchange uses the group a name
     * falls in to choose which key usage bit it requires.
     */
    private static final Collection<String> signatureKeyTypes;
    private static final Collection<String> encipherKeyTypes;
    private static final Collection<String> agreementKeyTypes;

    private final String type;
    private final String variant;

    private CertificateChecker(String type, String variant) {
        this.type = type;
        this.variant = variant;
    }

    static CertificateChecker create(String type, String variant) {
        return new CertificateChecker(type, variant);
    }

    /**
     * Only certificates[0] is examined, so an empty array fails with
     * ArrayIndexOutOfBoundsException. keyTypeOrAuth is read only for the key exchange variant,
     * where it is cast to String. The variant equal to strings[38] returns at once, with no checks
     * and no observer calls. An unknown variant throws CertificateException with the variant
     * appended to the message.
     */
    void checkCertificate(X509Certificate[] certificates, Object keyTypeOrAuth, boolean removeIgnored) throws CertificateException {
        if (variant.equals(strings[38])) {
            return;
        }

        X509Certificate leafCert = certificates[0];
        Set<String> criticalOids = getCriticalExtensionOids(leafCert);

        if (variant.equals(strings[32])) {
            String keyType = (String)keyTypeOrAuth;
            checkKeyExchange(leafCert, keyType, criticalOids);
        } else if (variant.equals(strings[33])) {
            checkSignatureCertificate(leafCert, criticalOids);
        } else if (variant.equals(strings[36])) {
            // Three variants share the key agreement check; inside it only strings[24] changes
            // behaviour.
            checkKeyAgreementCertificate(leafCert, criticalOids);
        } else if (variant.equals(strings[57])) {
            checkKeyAgreementCertificate(leafCert, criticalOids);
        } else if (variant.equals(strings[3])) {
            checkKeyAgreementCertificate(leafCert, criticalOids);
        } else if (variant.equals(strings[17])) {
            checkExtendedUsageCertificate(leafCert, criticalOids);
        } else {
            throw new CertificateException(strings[49] + variant);
        }

        if (removeIgnored) {
            removeIgnoredExtension(criticalOids);
        }

        // Listeners run only after the chosen check returned without throwing, and they receive
        // the whole chain, not just the leaf.
        for (CertificateCheckObserver listener : CertificateCheckObserver.observers) {
            listener.certificatesChecked(variant, certificates);
        }
    }

    private Set<String> getCriticalExtensionOids(X509Certificate certificate) {
        Set<String> criticalExtensionOIDs = certificate.getCriticalExtensionOIDs();
        // getCriticalExtensionOIDs returns null when the certificate has no extensions;
        // substituting an empty set lets the checks call remove without a null test.
        if (criticalExtensionOIDs == null) {
            criticalExtensionOIDs = Collections.emptySet();
        }

        return criticalExtensionOIDs;
    }

    private void removeIgnoredExtension(Set<String> criticalExtensions) throws CertificateException {
        criticalExtensions.remove(strings[48]);
    }

    /**
     * A certificate with no extended key usage extension passes. Otherwise the list must hold oid
     * or strings[54]; for example, a list containing only strings[54] passes for any oid.
     */
    private boolean checkExtendedKeyUsage(X509Certificate certificate, Set<String> criticalExtensions, String oid) throws CertificateException {
        List<String> extendedKeyUsage = certificate.getExtendedKeyUsage();
        if (extendedKeyUsage == null) {
            return true;
        }

        if (!(extendedKeyUsage.contains(oid) || extendedKeyUsage.contains(strings[54]))) {
            return false;
        }

        return true;
    }

    /**
     * A missing KeyUsage extension passes. A bit index beyond the array counts as not set, e.g.
     * index 4 against an array of length 3 returns false.
     */
    private boolean checkKeyUsage(X509Certificate certificate, int index) throws CertificateException {
        boolean[] keyUsage = certificate.getKeyUsage();
        if (keyUsage == null) {
            return true;
        }

        if (index >= keyUsage.length) {
            return false;
        }

        return keyUsage[index];
    }

    /**
     * Requires the digitalSignature bit, the strings[20] extended usage and CertificateTypes
     * approval under strings[15], each failure with its own message, then drops the handled OIDs
     * from the critical set.
     */
    private void checkSignatureCertificate(X509Certificate certificate, Set<String> criticalExtensions) throws CertificateException {
        if (!checkKeyUsage(certificate, digitalSignatureBit)) {
            throw new CertificateUsageException(strings[16], CertificateUsageException.KEY_USAGE_FAILURE, certificate);
        }

        if (!checkExtendedKeyUsage(certificate, criticalExtensions, strings[20])) {
            throw new CertificateUsageException(strings[9], CertificateUsageException.KEY_USAGE_FAILURE, certificate);
        }

        if (!CertificateTypes.permits(certificate, strings[15])) {
            throw new CertificateUsageException(strings[26], CertificateUsageException.KEY_USAGE_FAILURE, certificate);
        }

        criticalExtensions.remove(strings[22]);
        criticalExtensions.remove(strings[35]);
        criticalExtensions.remove(strings[29]);

        removeIgnoredExtension(criticalExtensions);
    }

    /**
     * keyType is looked up in the encipher group first, then signature, then agreement, and only
     * the first match decides the bit; a name in none of them throws CertificateException. For
     * example, strings[14], the single encipher type, needs bit 2.
     */
    private void checkKeyExchange(X509Certificate certificate, String keyType, Set<String> criticalExtensions) throws CertificateException {
        if (encipherKeyTypes.contains(keyType)) {
            if (!checkKeyUsage(certificate, keyEnciphermentBit)) {
                throw new CertificateUsageException(strings[28], CertificateUsageException.KEY_USAGE_FAILURE, certificate);
            }
        } else if (signatureKeyTypes.contains(keyType)) {
            if (!checkKeyUsage(certificate, digitalSignatureBit)) {
                throw new CertificateUsageException(strings[16], CertificateUsageException.KEY_USAGE_FAILURE, certificate);
            }
        } else if (agreementKeyTypes.contains(keyType)) {
            if (!checkKeyUsage(certificate, keyAgreementBit)) {
                throw new CertificateUsageException(strings[12], CertificateUsageException.KEY_USAGE_FAILURE, certificate);
            }
        } else {
            throw new CertificateException(strings[21] + keyType);
        }

        // Passes if any one of three extended usage entries is accepted; since a missing extension
        // passes each call, a certificate without one gets through here.
        if (!(checkExtendedKeyUsage(certificate, criticalExtensions, strings[23])
                || checkExtendedKeyUsage(certificate, criticalExtensions, strings[44])
                || checkExtendedKeyUsage(certificate, criticalExtensions, strings[51]))) {
            throw new CertificateUsageException(strings[27], CertificateUsageException.KEY_USAGE_FAILURE, certificate);
        }

        if (!CertificateTypes.permits(certificate, strings[53])) {
            throw new CertificateUsageException(strings[19], CertificateUsageException.KEY_USAGE_FAILURE, certificate);
        }

        criticalExtensions.remove(strings[22]);
        criticalExtensions.remove(strings[35]);
        criticalExtensions.remove(strings[29]);

        removeIgnoredExtension(criticalExtensions);
    }

    /**
     * Tests the digitalSignature bit rather than keyAgreement, plus the strings[5] extended usage.
     * For the strings[24] variant, the CertificateTypes test and the removal of strings[6] are
     * skipped.
     */
    private void checkKeyAgreementCertificate(X509Certificate certificate, Set<String> criticalExtensions) throws CertificateException {
        if (!checkKeyUsage(certificate, digitalSignatureBit)) {
            throw new CertificateUsageException(strings[16], CertificateUsageException.KEY_USAGE_FAILURE, certificate);
        }

        if (!checkExtendedKeyUsage(certificate, criticalExtensions, strings[5])) {
            throw new CertificateUsageException(strings[7], CertificateUsageException.KEY_USAGE_FAILURE, certificate);
        }

        if (!variant.equals(strings[24])) {
            if (!CertificateTypes.permits(certificate, strings[10])) {
                throw new CertificateUsageException(strings[2], CertificateUsageException.KEY_USAGE_FAILURE, certificate);
            }

            criticalExtensions.remove(strings[6]);
        }

        criticalExtensions.remove(strings[22]);
        criticalExtensions.remove(strings[35]);

        removeIgnoredExtension(criticalExtensions);
    }

    /**
     * Unlike the other checks, a missing extended key usage extension fails here, so the following
     * test passes only when the list holds strings[30] or strings[54].
     */
    private void checkExtendedUsageCertificate(X509Certificate certificate, Set<String> criticalExtensions) throws CertificateException {
        if (!checkKeyUsage(certificate, digitalSignatureBit)) {
            throw new CertificateUsageException(strings[58], CertificateUsageException.KEY_USAGE_FAILURE, certificate);
        }

        if (certificate.getExtendedKeyUsage() == null) {
            throw new CertificateUsageException(strings[52], CertificateUsageException.KEY_USAGE_FAILURE, certificate);
        }

        if (!checkExtendedKeyUsage(certificate, criticalExtensions, strings[30])) {
            throw new CertificateUsageException(strings[47], CertificateUsageException.KEY_USAGE_FAILURE, certificate);
        }

        criticalExtensions.remove(strings[34]);
        criticalExtensions.remove(strings[13]);

        removeIgnoredExtension(criticalExtensions);
    }

    static {
        // Runs after the string table block because static initializers execute in textual order;
        // Arrays.asList gives fixed-size lists whose contains compares with equals.
        signatureKeyTypes = Arrays.asList(new String[] {
                strings[11], strings[37], strings[45],
                strings[59], strings[1], strings[55]
        });
        encipherKeyTypes = Arrays.asList(new String[] { strings[14] });
        agreementKeyTypes = Arrays.asList(new String[] {
                strings[39], strings[42], strings[43], strings[0]
        });
    }
}
