/*
 * Reads a license policy from a signed JAR stream. It scans the entries for policy.xml, buffers
 * that entry's bytes, and checks that a signer's certificate key equals a built-in RSA public key.
 * Only then does it hand the bytes to a parser. The two public read methods differ only in the
 * PolicyParser callback they supply, which turns the buffered bytes into a contributor or server
 * policy. Every read goes through one static lock, and security, I/O and missing-entry failures
 * all surface as TeamRepositoryException.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.CodeSigner;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public class PolicyJarReader {
    /**
     * Entry names are compared exactly, so a policy stored under a directory path or in a
     * different case is not found.
     */
    private static final String POLICY_FILENAME = "policy.xml";
    //synchronize to ensure one reader at a time
    private static final Object LOCK = new Object();
    
	/**
	 * Turns the verified policy bytes into a typed policy; it receives a fresh in-memory stream,
	 * not the JAR stream.
	 */
	interface PolicyParser<T> {
		T parse(InputStream input) throws TeamRepositoryException, IOException;
	}
	
	public ContributorLicensePolicy readContributorPolicy(InputStream input) throws TeamRepositoryException {
		// Parsing runs only after parsePolicyEntry has confirmed the signature.
		return readPolicy(new PolicyParser<ContributorLicensePolicy>() {
			@Override
			public ContributorLicensePolicy parse(InputStream input)
					throws TeamRepositoryException, IOException {
				PolicyFileParser parser = new PolicyFileParser();
				ContributorLicensePolicy parsedPolicy = parser.parseContributorPolicy(input);
				return parsedPolicy;
			}			
		}, input);
	}
	
	public ServerLicensePolicy readServerPolicy(InputStream input) throws TeamRepositoryException {
		return readPolicy(new PolicyParser<ServerLicensePolicy>() {
			@Override
			public ServerLicensePolicy parse(InputStream input)
					throws TeamRepositoryException, IOException {
				PolicyFileParser parser = new PolicyFileParser();
				ServerLicensePolicy parsedPolicy = parser.parseServerPolicy(input);
				return parsedPolicy;
			}			
		}, input);
	}

	/**
	 * The lock is static, so calls on different reader instances still run one after another.
	 */
	private <T> T readPolicy(PolicyParser<T> parser, InputStream input) throws TeamRepositoryException {
		synchronized(LOCK) {
			return readPolicyImpl(parser, input);
		}
	}
	
	private <T> T readPolicyImpl(PolicyParser<T> parser, InputStream input) throws TeamRepositoryException {
        try {
        	JarInputStream jarStream = null;
        	try {
        		// The second argument turns verification on, so reading an entry to its end makes
        		// JarInputStream check its signature. A tampered entry then raises
        		// SecurityException, which is mapped to the security message below.
        		jarStream = new JarInputStream(input, true);
        		JarEntry jarEntry;
        		//read entries until we can't read anything else
            	while ((jarEntry = jarStream.getNextJarEntry()) != null) {
            		try {
            			if (jarEntry.getName().equals(POLICY_FILENAME)) {
            				// Returns on the first entry named policy.xml, and later entries are
            				// never read.
            				return parsePolicyEntry(parser, jarEntry, jarStream);
            			}
            		} finally {
            			// Runs for the matching entry too, after parsing, and moves the stream
            			// past the rest of the current entry.
            			jarStream.closeEntry();
            		}
            	}
            	// Reached when the stream ends without a policy.xml entry, including a stream with
            	// no entries at all.
            	throw new TeamRepositoryException(NLS.bind(Messages.getClientString("PolicyJarReader.PolicyEntryMissing"), new Object[] { POLICY_FILENAME })); //$NON-NLS-1$
        	} finally {
        		if (jarStream != null) {
        			// Closing the JarInputStream also closes the caller's stream.
        			jarStream.close();
        		}
        	}
        	
        } catch (GeneralSecurityException e) {
        	// Key-construction failures and signature-check failures share one security message
        	// and keep the cause.
        	throw createSecurityException(e);
        } catch (SecurityException e) {
        	throw createSecurityException(e);
        } catch (IOException e) {
        	throw new TeamRepositoryException(Messages.getClientString("PolicyJarReader.ProcessingFailure"),e); //$NON-NLS-1$
        }
	}

	/**
	 * The entry is read to its end before getCodeSigners is asked, because JarInputStream knows
	 * the signers only after the full content is read. This also means the parser sees exactly the
	 * bytes that were verified.
	 */
	private <T> T parsePolicyEntry(PolicyParser<T> parser, JarEntry jarEntry, InputStream input) throws TeamRepositoryException, IOException, GeneralSecurityException {
		//this ensures we read the stream only once, even if unsigned
		byte[] entryBytes = extractEntryBytes(jarEntry, input);
		
    	PublicKey expectedPublicKey = getPublicKey();
    	
    	CodeSigner[] codeSigners = jarEntry.getCodeSigners();
    	// Null means the entry had no signature, so an unsigned policy is rejected with the entry
    	// name in the message.
    	if (codeSigners == null) {
    		throw new TeamRepositoryException(NLS.bind(Messages.getClientString("PolicyJarReader.FileWasNotSigned"), new Object[] { jarEntry.getName() })); //$NON-NLS-1$
    	}
    	
    	boolean signedByExpectedKey = false;
    	// One signer whose certificate key matches is enough, and other signers do not matter. The
    	// flag stays false when no signer's path holds an X509 certificate.
    	for (CodeSigner signer : codeSigners) {
    		CertPath cp = signer.getSignerCertPath();
    		List<? extends Certificate> certificates = cp.getCertificates();
    		for (Certificate cert : certificates) {
    			if (cert instanceof X509Certificate) {
    				// The key compared is taken from the first certificate of the signer's path.
    				X509Certificate x509Cert = (X509Certificate)certificates.get(0);
    				PublicKey publicKey = x509Cert.getPublicKey();
    				if (publicKey.equals(expectedPublicKey)) {
    					signedByExpectedKey = true;
    				}
    			}
    		}
    	}
    	
    	if (!signedByExpectedKey) {
    		// Passing null gives this exception no cause.
    		throw createSecurityException(null);
    	}
    	
    	// The parser reads the buffered copy, since the entry's part of the JAR stream is already
    	// consumed.
    	InputStream modifiedInput = new ByteArrayInputStream(entryBytes);
    	return parser.parse(modifiedInput);
	}

	/**
	 * Builds the expected RSA key from a fixed modulus and the public exponent 65537, making a new
	 * key object on each call.
	 */
	public static PublicKey getPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey expectedPublicKey = keyFactory.generatePublic(new RSAPublicKeySpec(new BigInteger("136447813379312944827464299104233427814608393377214330325608816531035697892847775856247292563532771888541505528673968699662179070810840207398645227302124689717410201842654292564324850934136419982958248635724833065629065241139231470662091107095075361034044288587189879443804386729446759820158431131073198931861"),  //$NON-NLS-1$
				new BigInteger("65537"))); //$NON-NLS-1$
		return expectedPublicKey;
	}

	private TeamRepositoryException createSecurityException(Throwable t) {
		return new TeamRepositoryException(Messages.getClientString("PolicyJarReader.SecurityProblem"),t); //$NON-NLS-1$
	}

	/**
	 * Reads the rest of the current entry into memory; read returns -1 at the end of this entry,
	 * not of the whole JAR. getSize gives -1 when the size is unknown, so 100 is used as the
	 * starting capacity and the buffer grows as needed. For example, a 2,300-byte entry of known
	 * size starts with a 2,300-byte buffer and takes at least five reads of up to 500 bytes.
	 */
	static byte[] extractEntryBytes(JarEntry jarEntry, InputStream input)
			throws IOException {
		int initialSize = (int)jarEntry.getSize();
		if (initialSize == -1) {
			initialSize = 100;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(initialSize);
        byte[] buf= new byte[500];
        int numRead;
        while ((numRead=input.read(buf, 0, buf.length)) != -1) {
        	out.write(buf, 0, numRead);
        }
		byte[] entryBytes = out.toByteArray();
		return entryBytes;
	}
}
