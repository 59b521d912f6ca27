package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A PolicyJarReader is a wrapper for a policy reader that reads a policy file as a contributed 
 * JAR file.  The actual policy reading is handled by a PolicyParser.  Since the parsing of
 * the client and server license files is similar, most of the common functionality is in this
 * class.  The parsing of specific fields is delegated to the PolicyParser class  
 *
 */
public class PolicyJarReader<T extends LicensePolicy> extends SignedJarReader<T> {
    private static final String POLICY_FILENAME = "policy.xml"; //$NON-NLS-1$
    /**
     * Matches entries such as "license/license_en.txt". The unescaped dot before "txt" matches any
     * character.
     */
    private static final Pattern licensePattern = Pattern.compile("license/license[^\\.]*.txt"); //$NON-NLS-1$
    /**
     * Group 1 takes the notice name up to the first underscore, so "notices/foo_de.txt" and
     * "notices/foo.txt" both yield "foo".
     */
    private static final Pattern noticePattern = Pattern.compile("notices/([^_]+)[^\\.]*.txt"); //$NON-NLS-1$
    

    /**
     * Get a new contributor JAR file reader
     * @param validate if true, the reader will validate the contents of the file.
     * @return
     */
    public static PolicyJarReader<ContributorLicenseKey> getContributorJarReader(boolean validate) {
        return getContributorJarReader(validate, true);
    }
    
    /**
     * Get a new contributor JAR file reader
     * @param validate if true, the reader will validate the contents of the file.
     * @param requireSignedJar if true, the reader will require the jar file to be signed by
     * the jarsigner.  If false it will allow it to be signed without the jarsigner, but it
     * will still verify the signature.
     * @return
     */
    public static PolicyJarReader<ContributorLicenseKey> getContributorJarReader(boolean validate, boolean requireSignedJar) {
        return new PolicyJarReader<ContributorLicenseKey>(new PolicyParser<ContributorLicenseKey>() {
            public ContributorLicenseKey parse(InputStream input) throws TeamRepositoryException, IOException {
                return new ContributorPolicyParser().parse(input);
            }}, requireSignedJar, validate);
    }

    /**
     * Get a new server JAR file reader
     * @param validate if true, the reader will validate the contents of the file.
     * @return
     */
    public static PolicyJarReader<ServerLicensePolicy> getServerJarReader(boolean validate) {
        return new PolicyJarReader<ServerLicensePolicy>(new PolicyParser<ServerLicensePolicy>() {
            public ServerLicensePolicy parse(InputStream input) throws TeamRepositoryException, IOException {
                return new ServerPolicyParser().parse(input);
            }
        }, true, validate);
    }

    /**
     * Can be changed later through setValidating, and takes effect on the next read.
     */
    private boolean validate = false;
    private boolean requireSignedJar;
    
    public PolicyJarReader(PolicyParser<T> parser, boolean requireSignedJar, boolean validate) {
        super(parser);
        this.requireSignedJar = requireSignedJar;
        this.validate = validate;
    }

    @Override
    public T readPolicy(InputStream input) throws TeamRepositoryException {
        return super.readPolicy(input);
    }
    
    /**
     * When present, proof.jar supplies the expected signing key through SigningRulesJarReader. Its
     * stream is closed before returning.
     */
    private IKeySigningRules getKeySigningRules(JarFile jarFile) throws GeneralSecurityException, IOException, TeamRepositoryException {
        // Without a proof.jar entry, fall back to the built-in public key
        JarEntry proofEntry = jarFile.getJarEntry("proof.jar"); //$NON-NLS-1$
        final PublicKey publicKey;
        if (proofEntry == null) {
            publicKey = getPublicKey();
            return new IKeySigningRules() {

                public PublicKey getSigningKey() {
                    return publicKey;
                }
                
            };
        } else {
            SigningRulesJarReader reader = new SigningRulesJarReader();
            InputStream inputStream = jarFile.getInputStream(proofEntry);
            try {
                return reader.readRules(inputStream);
            } finally {
                inputStream.close();
            }
        }
    }

    private boolean isTranslationFile(String entryName) {
        // Only names at the jar root match, such as "messages_de.properties". An entry inside a
        // folder does not start with "messages".
        if (entryName.startsWith("messages") && entryName.endsWith(".properties")) { //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected T readPolicyImpl(JarFile jarFile) throws TeamRepositoryException, GeneralSecurityException, IOException {
        MessageLoadingClassloader classLoader = new MessageLoadingClassloader();
        
        T parsePolicyEntry = null;
        IKeySigningRules signingRule = getKeySigningRules(jarFile);
        JarEntry policyEntry = jarFile.getJarEntry(POLICY_FILENAME);
        if (policyEntry != null) {
            parsePolicyEntry = parsePolicyEntry(getParser(), policyEntry, jarFile, signingRule);
        } else {
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("PolicyJarReader.PolicyEntryMissing"), POLICY_FILENAME)); //$NON-NLS-1$
        }

        // Only translation, notice and license entries are cached, and every other entry is
        // skipped. All cached files become resources of the class loader given to the policy.
        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            if (isTranslationFile(entry.getName())) {
                cacheFileContents(jarFile, classLoader, entry);
            } else if (isNoticeFile(entry.getName())) {
                cacheFileContents(jarFile, classLoader, entry);
                handleNoticeFile(parsePolicyEntry, entry.getName());
            } else if (isLicenseFile(entry.getName())) {
                cacheFileContents(jarFile, classLoader, entry);
                handleLicenseFile(parsePolicyEntry);
            }
        }
        
        // The loader is attached only after every entry is cached, so message lookups see the full
        // set.
        parsePolicyEntry.setMessageLookupSource(classLoader);
        
        // Validation runs after notices and license text are recorded, so it sees the complete
        // policy.
        if (validate) {
            parsePolicyEntry.validate();
        }
        return parsePolicyEntry;
    }

    private boolean isLicenseFile(String name) {
        if (licensePattern.matcher(name).matches()) {
            return true;
        } else {
            return false;
        }
    }
    
    private void handleLicenseFile(T parsePolicyEntry) {
        parsePolicyEntry.setHasLicenseText(true);
    }

    private boolean isNoticeFile(String name) {
        if (noticePattern.matcher(name).matches()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Callers must check isNoticeFile first. A name that does not match is treated as a
     * programming error.
     */
    private void handleNoticeFile(T parsePolicyEntry, String name) {
        Matcher matcher = noticePattern.matcher(name);
        if (matcher.matches()) {
            String noticeName = matcher.group(1);
            parsePolicyEntry.addNoticeName(noticeName);
        } else { 
            throw new IllegalStateException(NLS.bind("The handleNoticeFile method should only be called if the filename matches the notice file pattern, but the \"{0}\" filename was provided.", name)); //$NON-NLS-1$
        }
    }

    private void cacheFileContents(JarFile jarFile, MessageLoadingClassloader classLoader, JarEntry entry) throws IOException {
        InputStream entryStream = jarFile.getInputStream(entry);
        try {
            classLoader.cacheMessagesFile(entry.getName(), entryStream);
        } finally {
            entryStream.close();
        }
    }
    
    
    /**
     * The entry bytes are read before any check. In java.util.jar, jarsigner information for an
     * entry is only available after the entry has been read in full.
     */
    private <T2 extends LicensePolicy> T2 parsePolicyEntry(PolicyParser<T2> parser, JarEntry jarEntry, JarFile jarFile, IKeySigningRules signingRules) throws TeamRepositoryException, IOException, GeneralSecurityException {
        byte[] entryBytes = extractEntryBytes(jarEntry, jarFile);
        
        PublicKey expectedPublicKey = signingRules.getSigningKey();

        // Without requireSignedJar, the entry is checked against a Base64 signature in its own
        // manifest attributes instead of jarsigner data. An entry with no such attribute is
        // rejected.
        if (requireSignedJar) {
            verifySignedEntry(jarEntry, expectedPublicKey);
        } else {
            Signature sig = createPolicySignatureVerifier(expectedPublicKey);
            sig.update(entryBytes);
            
            String signature = jarEntry.getAttributes().getValue(ILicenseConstants.SIGNATURE_ATTRIBUTE); 
            if (signature == null) {
                throw new TeamRepositoryException(
                        NLS.bind(Messages.getClientString("PolicyJarReader.FileWasNotSigned"), jarEntry.getName())); //$NON-NLS-1$
            }

            byte[] signatureBytes = Base64.decode(signature.getBytes("ASCII")); //$NON-NLS-1$
            sig.verify(signatureBytes);
        }
        
        // Parsing uses the same bytes that were checked, not a second read of the jar entry.
        ByteArrayInputStream policyInput = new ByteArrayInputStream(entryBytes);
        return parser.parse(policyInput);
    }
  
    /**
     * Get the public key that corresponds to the private key used to sign the license policy.
     */
    public static PublicKey getPublicKey() throws GeneralSecurityException {
        // A new key object is built on every call from the fixed modulus and exponent.
        KeyFactory keyFactory = KeyFactory.getInstance("RSA"); //$NON-NLS-1$
        PublicKey expectedPublicKey = keyFactory.generatePublic(new RSAPublicKeySpec(
                // Modulus of the signing key
                new BigInteger("136447813379312944827464299104233427814608393377214330325608816531035697892847775856247292563532771888541505528673968699662179070810840207398645227302124689717410201842654292564324850934136419982958248635724833065629065241139231470662091107095075361034044288587189879443804386729446759820158431131073198931861"), //$NON-NLS-1$
                // Public exponent of the same key
                new BigInteger("65537" //$NON-NLS-1$
                )));
        return expectedPublicKey;
    }

    public void setValidating(boolean validate) {
        this.validate = validate;
    }
}
