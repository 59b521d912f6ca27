/*
 * Base for readers that load a policy object from a signed jar. A stream is copied into a
 * temporary jar file, and the file is opened in verify mode under a lock shared by every reader.
 * The subclass's readPolicyImpl picks entries, reads them fully with extractEntryBytes, checks
 * their signers with verifySignedEntry and parses them with the PolicyParser given at
 * construction. IO and security failures become a TeamRepositoryException with a localized
 * message.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.IOUtils;

public abstract class SignedJarReader<T> {
    private static final Object LOCK = new Object();

    private final PolicyParser<T> parser;

    public SignedJarReader(PolicyParser<T> parser) {
        this.parser = parser;
    }

    protected T readPolicy(InputStream in) throws TeamRepositoryException {
        try {
            // JarFile needs a file, so the stream is copied to disk first. The temp file is
            // deleted in the finally whether reading succeeded or not.
            File tempLicenseFile = File.createTempFile("license", ".jar"); //$NON-NLS-1$
            try {
                FileOutputStream out = new FileOutputStream(tempLicenseFile);
                try {
                    IOUtils.copy(in, out);
                } finally {
                    IOUtils.closeQuietly(out);
                }
                return readPolicy(tempLicenseFile);
            } finally {
                tempLicenseFile.delete();
            }
        } catch(IOException ioe) {
            throw newExceptionFromIOException(ioe);
        }

    }

    protected T readPolicy(File file) throws TeamRepositoryException {
        // Jar files are opened and verified one at a time
        synchronized (LOCK) {
            try {
                // The true flag opens the jar in verify mode. Without it, entries report no code
                // signers and verifySignedEntry would reject them.
                JarFile jar = new JarFile(file, true);
                try {
                    return readPolicyImpl(jar);
                } finally {
                    jar.close();
                }
            } catch(GeneralSecurityException ex) {
                throw createSecurityException(ex);
            } catch(SecurityException ex) {
                // JarFile signals a tampered entry with an unchecked SecurityException while the
                // entry is read, so it is mapped the same way as a GeneralSecurityException.
                throw createSecurityException(ex);
            } catch(IOException ioe) {
                throw newExceptionFromIOException(ioe);
            }
        }
    }

    protected abstract T readPolicyImpl(JarFile jar) throws TeamRepositoryException, GeneralSecurityException, IOException;

    protected void verifySignedEntry(JarEntry entry, PublicKey trustedPublicKey) throws TeamRepositoryException {
        // We require a completely read entry... the JarFile class lazily handles signature calculation and verification
        // but we don't want this to be lazy... we want it to happen inline with out fetching the data.
        // But we also require that the JarFile that hosted this entry be opened in "verify" mode.
        CodeSigner[] codeSigners = entry.getCodeSigners();
        // Null signers means the entry was unsigned, or it was not read to the end before this
        // call.
        if (codeSigners == null) {
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("PolicyJarReader.FileWasNotSigned"), entry.getName())); //$NON-NLS-1$
        }
        boolean foundTrustedPolicyFile = false;
        // One signer with a matching key is enough, and signers that do not match are ignored. The
        // key compared comes from the first certificate of each signer's path, checked once for
        // every X.509 certificate in that path.
        for( CodeSigner codeSigner : codeSigners) {
            CertPath certPath = codeSigner.getSignerCertPath();
            // The signing public key is taken from the X509Certificate objects of the cert path.
            List<? extends Certificate> certs = certPath.getCertificates();
            for( Certificate cert : certs) {
                if (cert instanceof X509Certificate) {
                    X509Certificate x509Cert = (X509Certificate)certs.get(0);
                    PublicKey publicKey = x509Cert.getPublicKey();
                    if (publicKey.equals(trustedPublicKey)) {
                        foundTrustedPolicyFile = true;
                    }
                }
            }
            
        }

        if (!foundTrustedPolicyFile) {
            // If no signer matches, this raises the generic security exception with no cause.
            throw createSecurityException(null);
        }
    }

    protected PolicyParser<T> getParser() {
        return parser;
    }

    protected TeamRepositoryException createSecurityException(Throwable ex) {
        return new TeamRepositoryException(Messages.getClientString("PolicyJarReader.SecurityProblem"), ex); //$NON-NLS-1$
    }

    protected TeamRepositoryException newExceptionFromIOException(IOException ioe) {
        return new TeamRepositoryException(Messages.getClientString("PolicyJarReader.ProcessingFailure"), ioe); //$NON-NLS-1$
    }

    static byte[] extractEntryBytes(JarEntry entry, JarFile jar) throws IOException {
        // The size only sets the buffer's starting capacity. An unknown size of -1 falls back to
        // 100 bytes, and the buffer grows as needed.
        int entrySize = (int)entry.getSize();
        if (entrySize == -1) {
            // If the ZIP/JAR file doesn't have an entry's size the java.util.zip classes reports -1. So just use
            // some default value.
            entrySize = 100;
        }

        InputStream in = jar.getInputStream(entry);
        try {
            ByteArrayOutputStream policyFileBytes = new ByteArrayOutputStream(entrySize);
            byte[] buf = new byte[500];
            int bytesRead;
            // Reading to the end of the stream is what lets the verifying JarFile check the
            // entry's digest and fill in its code signers.
            while (-1 != (bytesRead = in.read(buf, 0, buf.length))) {
                policyFileBytes.write(buf, 0, bytesRead);
            }
            return policyFileBytes.toByteArray();
        } finally {
            in.close();
        }
    }
    
    /**
     * Returns a SHA1withRSA verifier already initialized with the key, ready for update and verify
     * calls.
     */
    public static Signature createPolicySignatureVerifier(PublicKey publicKey) throws GeneralSecurityException {
    	Signature result = Signature.getInstance("SHA1withRSA");
    	result.initVerify(publicKey);
    	return result;
    }

    /**
     * Turns the raw entry bytes into the policy type; subclasses get it back through getParser.
     */
    protected static interface PolicyParser<T> {
        T parse(InputStream in) throws TeamRepositoryException, IOException;
    }
}
