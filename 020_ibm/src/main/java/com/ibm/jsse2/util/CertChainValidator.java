package com.ibm.jsse2.util;

import com.ibm.jsse2.Debug;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;
import com.ibm.security.x509.NetscapeCertTypeExtension;
import com.ibm.security.x509.X509CertImpl;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Validates a certificate chain against a collection of trusted
 * certificates.
 *
 * The trusted certificates are indexed by subject so that a chain which does
 * not already contain one of them can be completed with a trusted issuer of
 * its last certificate. Every certificate above the end-entity certificate is
 * then checked for chaining, validity, signature and CA usage.
 */
public final class CertChainValidator extends ValidatorBase {

    static final String basicConstraintsOid;

    static final String netscapeCertTypeOid;

    static final String keyUsageOid;

    static final String extendedKeyUsageOid;

    static final String keyCertSignUsage;

    static final ObjectIdentifier netscapeCertTypeId;

    /** Usage required in the NetscapeCertType extension for server variants. */
    private static final String sslServerUsage;

    /** Usage required in the NetscapeCertType extension for client variants. */
    private static final String sslClientUsage;

    private static final Debug debug;

    /** Map from certificate Subject (X500Principal) to List of X509Certificate. */
    private Map certsBySubject;

    /**
     * The trusted X509Certificates that are used to complete and validate
     * certificate chains.
     */
    private Collection certs;

    /**
     * Create a CertChainValidator object.
     * 
     * @param aVariant the specific JSSE variant
     * @param certs a <code>Collection<X509Certificate></code> of trusted
     *            certificates used to complete and validate certificate
     *            chains.
     */
    CertChainValidator(String aVariant, Collection certs) {
        super(strings[11], aVariant);
        this.certs = certs;

        // organize certificates by Subject name to allow lookup later
        certsBySubject = new HashMap();
        for (Iterator t = certs.iterator(); t.hasNext();) {
            X509Certificate cert = (X509Certificate)t.next();
            X500Principal subject = cert.getSubjectX500Principal();
            Collection subjectCerts = (Collection)certsBySubject.get(subject);
            if (subjectCerts == null) {
                subjectCerts = new ArrayList(2);
                certsBySubject.put(subject, subjectCerts);
            }
            subjectCerts.add(cert);
        }

    }

    /**
     * Get the trusted certificates given to this validator.
     * 
     * @return <code>Collection</code> of X509Certificates provided.
     *  
     */
    @Override
    public Collection getCertificates() {
        return certs;
    }

    /**
     * Validate the given certificate chain and return a chain of
     * X509Certificate that is considered valid.
     * 
     * @param certChain the certificate chain to validate.
     * @param authTypes
     * @param ignored
     * @return the certificate chain determined valid by building a chain from
     *         the provided chain and the trusted certificates.
     * @throws CertificateException if problems on this certificate chain
     */
    @Override
    X509Certificate[] validate(X509Certificate[] certChain,
                               Collection authTypes, Object ignored)
            throws CertificateException {
        if (certChain == null || certChain.length == 0) {
            throw new CertificateException(strings[2]);
        }

        // Use the configured validationDate, or the current time if none is set
        Date now = validationDate;
        if (now == null) {
            now = new Date();
        }
        X509Certificate[] newCertChain = buildChain(certChain, now);
        for (int j = newCertChain.length - 2; j >= 0; j--) {
            X509Certificate childCert = newCertChain[j + 1];
            X509Certificate parentCert = newCertChain[j];

            try {
                parentCert.checkValidity(now);
            } catch (CertificateExpiredException e) {
                throw new ChainValidationException(ChainValidationException.EXPIRED, parentCert);
            } catch (CertificateNotYetValidException e) {
                throw new ChainValidationException(ChainValidationException.NOT_YET_VALID, parentCert);
            }

            // check subject/issuer name chaining
            X500Principal issuer = parentCert.getIssuerX500Principal();
            if (!issuer.equals(childCert.getSubjectX500Principal())) {
                throw new ChainValidationException(ChainValidationException.ISSUER_MISMATCH, parentCert);
            }

            // check cryptographic signature
            try {
                parentCert.verify(childCert.getPublicKey());
            } catch (GeneralSecurityException e) {
                throw new ChainValidationException(ChainValidationException.BAD_SIGNATURE, parentCert, e);
            }
            if (j != 0) {
                // every cert except the end-entity cert must be usable as a CA
                checkCertificate(parentCert, j);
            }
        }
        X509Certificate finalCert = newCertChain[newCertChain.length - 1];
        try {
            finalCert.checkValidity(now);
        } catch (CertificateExpiredException e) {
            throw new ChainValidationException(ChainValidationException.EXPIRED, finalCert);
        } catch (CertificateNotYetValidException e) {
            throw new ChainValidationException(ChainValidationException.NOT_YET_VALID, finalCert);
        }
        if (newCertChain.length - 1 != 0 && finalCert.getVersion() == 3) {
            // the final cert is checked as a CA too if it is v3
            checkCertificate(finalCert, newCertChain.length - 1);
        }
        return newCertChain;
    }

    /**
     * Check that the specified certificate is valid for the specified position
     * in the certificate chain.
     * 
     * Checks the BasicConstraints extension to verify the certificate is a CA
     * with a sufficient path length, the KeyUsage extension for the
     * keyCertSign flag, and the NetscapeCertType extension for the usage
     * required by the variant.
     * 
     * @param x509Cert to validate
     * @param position of the certificate in the certificate chain.
     * @throws CertificateException if the cert not valid in the described
     *             position.
     */
    private void checkCertificate(X509Certificate x509Cert, int position)
            throws CertificateException {

        Set criticalSet = x509Cert.getCriticalExtensionOIDs();
        if (criticalSet == null) {
            criticalSet = Collections.EMPTY_SET;
        }

        // Check that the BASIC_CONSTRAINTS has path length >= (position - 1)
        checkBasicConstraints(x509Cert, criticalSet, position);

        // Check that the KEY USAGE has the keyCertSign flag.
        checkKeyUsage(x509Cert, criticalSet);

        // Check the NetscapeCertType extension for the variant's usage.
        checkNetscapeCertType(x509Cert, criticalSet);

    }

    /*
     * Check that the certificate's NetscapeCertType allows the usage required
     * by the variant; one variant skips the check.
     */
    private void checkNetscapeCertType(X509Certificate x509Cert,
                                       Set criticalSet) throws CertificateException {
        if (!variant.equals(strings[19])) {
            if (variant.equals(strings[18]) || variant.equals(strings[17])) {
                if (!hasNetscapeUsage(x509Cert, sslServerUsage)) {
                    throw new ChainValidationException(strings[16], ChainValidationException.INVALID_EXTENSION, x509Cert);
                }
                criticalSet.remove(netscapeCertTypeOid);
            } else if (variant.equals(strings[15]) || variant.equals(strings[14])) {
                if (!hasNetscapeUsage(x509Cert, sslClientUsage)) {
                    throw new ChainValidationException(strings[13], ChainValidationException.INVALID_EXTENSION, x509Cert);
                }
                criticalSet.remove(netscapeCertTypeOid);
            } else {
                throw new CertificateException(strings[12] + variant);
            }
        }
    }

    /**
     * Utility method to verify that the certificate's NetscapeCertType extension
     * includes a specified usage.
     * 
     * If the certificate does not have a NetscapeCertType extension, we allow
     * it.
     * @param x509Cert
     * @param usage
     * @return true if Cert has usage, else false.
     */
    static boolean hasNetscapeUsage(X509Certificate x509Cert, String usage) {
        try {
            NetscapeCertTypeExtension extn;
            if (x509Cert instanceof X509CertImpl) {
                Object e = ((X509CertImpl)x509Cert).getExtension(netscapeCertTypeId);
                if (e == null) {
                    // Cert does not have the extension.
                    return true;
                }
                extn = (NetscapeCertTypeExtension)e;
            } else {
                byte[] extdata = x509Cert.getExtensionValue(netscapeCertTypeOid);
                if (extdata == null) {
                    return true;
                }
                DerInputStream in = new DerInputStream(extdata);
                extdata = in.getOctetString();
                byte[] bitdata = new DerValue(extdata)
                        .getUnalignedBitString().toByteArray();
                extn = new NetscapeCertTypeExtension(bitdata);
            }

            return ((Boolean)extn.get(usage)).booleanValue();
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Utility method to evaluate the specified BasicConstraints extension.
     * @param x509Cert certificate being checked.
     * @param criticalSet a set of certificate extensions that are marked
     *            critical.
     * @param position in the certification chain.
     */
    private void checkBasicConstraints(X509Certificate x509Cert,
                                       Set criticalSet, int position) throws CertificateException {
        criticalSet.remove(basicConstraintsOid);

        // Check that the BASIC_CONSTRAINTS has path length >= (position - 1)
        int constraintLength = x509Cert.getBasicConstraints();

        if (constraintLength < 0) {
            // x509Cert is not a certificate authority
            throw new ChainValidationException(strings[1],
                        ChainValidationException.INVALID_EXTENSION, x509Cert);
        }
        if ((position - 1) > constraintLength) {
            // Certificate chain has too many intermediate certificates.
            throw new ChainValidationException(strings[0],
                        ChainValidationException.INVALID_EXTENSION, x509Cert);
        }
    }

    /**
     * Checks that the certificate's KeyUsage, if present, includes the
     * keyCertSign flag.
     * @param x509Cert
     * @param criticalSet
     */
    private void checkKeyUsage(X509Certificate x509Cert,
                               Set criticalSet) throws CertificateException {
        // Check that the KEY USAGE has the keyCertSign flag.
        criticalSet.remove(keyUsageOid);
        criticalSet.remove(extendedKeyUsageOid);
        boolean[] usageFlags = x509Cert.getKeyUsage();
        if (usageFlags != null
            // Index 5 is keyCertSign
            && (usageFlags.length < 6 || !usageFlags[5])) {
                // Certificate may not sign other certificates.
                throw new ChainValidationException(strings[3],
                            ChainValidationException.INVALID_EXTENSION, x509Cert);
        }

    }

    /**
     * Builds a chain from the provided certificates. If any of them is one of
     * the trusted certificates, the provided array is returned unchanged.
     * Otherwise a trusted certificate that is currently valid and has signed
     * the last provided certificate is appended.
     * 
     * @param certs the certificates to validate
     * @param now the date on which validation is being done
     * @return validated chain to a trust anchor
     * @throws CertificateException if no trusted certificate can be found
     */
    private X509Certificate[] buildChain(X509Certificate[] certs, Date now)
            throws CertificateException {
        List chain = new ArrayList(certs.length);
        // If certs already contains a trusted certificate, return them as is.
        for (int i = 0; i < certs.length; i++) {
            X509Certificate trustedCert = findTrustedCert(certs[i]);
            if (trustedCert != null) {
                if (debug != null && Debug.isOn(strings[4])) {
                    System.out.println(strings[9]);
                    System.out.println(trustedCert);
                }
                return certs;
            }
        }
        // Start chain with the certs provided
        for (int i = 0; i < certs.length; i++) {
            chain.add(certs[i]);
            if (debug != null && Debug.isOn(strings[4])) {
                System.out.println(strings[7] + certs[i].toString());
            }
        }
        X509Certificate cert = certs[certs.length - 1];
        X500Principal subject = cert.getSubjectX500Principal();
        X500Principal issuer = cert.getIssuerX500Principal();
        // append the first trusted cert that issued the last cert
        if (!subject.equals(issuer)) {
            List subjectCerts = (List)certsBySubject.get(issuer);
            if (subjectCerts != null) {
                for (Iterator j = subjectCerts.iterator(); j.hasNext();) {
                    X509Certificate subCert = (X509Certificate)j.next();
                    // check expiration and signature chaining
                    try {
                        subCert.checkValidity(now);
                        cert.verify(subCert.getPublicKey());
                        chain.add(subCert);
                        if (debug != null && Debug.isOn(strings[4])) {
                            System.out.println(strings[9]);
                            System.out.println(subCert);
                        }
                        return (X509Certificate[])chain
                                .toArray(certArrayTemplate);
                    } catch (CertificateExpiredException e) {
                        if (debug != null && Debug.isOn(strings[4])) {
                            System.out.println(strings[6]);
                            System.out.println(subCert);
                        }
                    } catch (CertificateNotYetValidException e) {
                        if (debug != null && Debug.isOn(strings[4])) {
                            System.out.println(strings[5]);
                            System.out.println(subCert);
                        }
                    } catch (GeneralSecurityException e) {
                        if (debug != null && Debug.isOn(strings[4])) {
                            System.out.println(strings[10]);
                            System.out.println(subCert);
                        }
                    }
                }
            }
        }

        if (debug != null && Debug.isOn(strings[4])) {
            System.out.println(strings[8]);
        }
        throw new ChainValidationException(ChainValidationException.NO_PATH);
    }

    /**
     * Check if the given certificate is in the set of trusted certificates and
     * returns the trusted certificate if found. Otherwise, return null.
     */
    private X509Certificate findTrustedCert(X509Certificate cert) {
        X500Principal subject = cert.getSubjectX500Principal();
        List subjectCerts = (List)certsBySubject.get(subject);
        if (subjectCerts == null) {
            return null;
        }
        for (Iterator t = subjectCerts.iterator(); t.hasNext();) {
            X509Certificate tcert = (X509Certificate)t.next();
            if (tcert.equals(cert)) {
                return cert;
            }
        }
        return null;
    }

    // Masks the first character of strings shorter than two characters.
    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

    // Reverses the rotating XOR mask and interns the result.
    private static String unmask(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    // Decodes the constants and messages used by this class.
    static {
        keyUsageOid = unmask(toMaskedChars(""));
        basicConstraintsOid = unmask(toMaskedChars(""));
        sslClientUsage = unmask(toMaskedChars(""));
        netscapeCertTypeOid = unmask(toMaskedChars(""));
        sslServerUsage = unmask(toMaskedChars(""));
        keyCertSignUsage = unmask(toMaskedChars(""));
        extendedKeyUsageOid = unmask(toMaskedChars(""));
        String[] decoded = new String[20];
        decoded[0] = unmask(toMaskedChars(""));
        decoded[1] = unmask(toMaskedChars(""));
        decoded[2] = unmask(toMaskedChars(""));
        decoded[3] = unmask(toMaskedChars(""));
        decoded[4] = unmask(toMaskedChars(""));
        decoded[5] = unmask(toMaskedChars(""));
        decoded[6] = unmask(toMaskedChars(""));
        decoded[7] = unmask(toMaskedChars(""));
        decoded[8] = unmask(toMaskedChars(""));
        decoded[9] = unmask(toMaskedChars(""));
        decoded[10] = unmask(toMaskedChars(""));
        decoded[11] = unmask(toMaskedChars(""));
        decoded[12] = unmask(toMaskedChars(""));
        decoded[13] = unmask(toMaskedChars(""));
        decoded[14] = unmask(toMaskedChars(""));
        decoded[15] = unmask(toMaskedChars(""));
        decoded[16] = unmask(toMaskedChars(""));
        decoded[17] = unmask(toMaskedChars(""));
        decoded[18] = unmask(toMaskedChars(""));
        decoded[19] = unmask(toMaskedChars(""));
        strings = decoded;
        netscapeCertTypeId = NetscapeCertTypeExtension.NetscapeCertType_Id;
        debug = Debug.getInstance(unmask(toMaskedChars("")));
    }

    private static final String[] strings;
}
