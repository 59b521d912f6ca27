package com.ibm.team.repository.service.internal.util;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Convenience class for converting a string to a PublicKey
 * 
 */
public class PublicKeyParser {
	/** Pattern for extracting a PEM encoded certificate */
	private static final Pattern CERTIFICATE_PATTERN = Pattern.compile("-----BEGIN CERTIFICATE-----([^-]*)-----END CERTIFICATE-----"); //$NON-NLS-1$
	
	/** Pattern for extracting a PEM encoded public key */
	private static final Pattern PUBLIC_KEY_PATTERN = Pattern.compile("-----BEGIN PUBLIC KEY-----([^-]*)-----END PUBLIC KEY-----"); //$NON-NLS-1$

	/**
	 * Return the public key from an encoded string
	 * 
	 * @param publicKeyString The public key as a string.
	 * 
	 * @return The public key from the string.
	 * 
	 * @throws TeamRepositoryException If there's a problem getting the key.
	 */
	public PublicKey getPublicKeyFromString(String publicKeyString) throws TeamRepositoryException {
		// A certificate block is tried first. Without one, a public key block is tried. If neither
		// is found, the whole string is treated as bare Base64.
		boolean isCertificate = false;
		
		// Strip the PEM begin and end lines if present.
		Matcher matcher = CERTIFICATE_PATTERN.matcher(publicKeyString);
		if (matcher.find()) {
			// Group 1 is the body between the markers. The body may not contain '-', so the first
			// dash ends the match.
			publicKeyString = matcher.group(1);
			
			isCertificate = true;
		} else {
			matcher = PUBLIC_KEY_PATTERN.matcher(publicKeyString);
			
			if (matcher.find()) {
				publicKeyString = matcher.group(1);
			}
		}

		// remove whitespace
		publicKeyString = publicKeyString.replaceAll("\\s", ""); //$NON-NLS-1$ //$NON-NLS-2$

		try {
			byte[] b64Encoded = publicKeyString.getBytes("ASCII"); //$NON-NLS-1$
			byte[] derEncodedKey = Base64.decode(b64Encoded);

			// For a certificate, the key is whatever the X.509 certificate holds, of any
			// algorithm.
			if (isCertificate) {
				CertificateFactory certFactory = getCertificateFactory();

				Certificate certificate;
				try {
					certificate = certFactory.generateCertificate(new ByteArrayInputStream(derEncodedKey));
				} catch (CertificateException e) {
					throw new TeamRepositoryException(Messages.getClientString("PublicKeyParser.CertificateNotDecoded"), e); //$NON-NLS-1$
				}

				return certificate.getPublicKey();
			}

			// A bare key must be DER-encoded SubjectPublicKeyInfo for an RSA key. Any other
			// algorithm fails to decode.
			KeyFactory keyFactory = getKeyFactory();

			KeySpec keySpec = new X509EncodedKeySpec(derEncodedKey);

			try {
				return keyFactory.generatePublic(keySpec);
			} catch (InvalidKeySpecException e) {
				throw new TeamRepositoryException(Messages.getClientString("PublicKeyParser.PublicKeyNotDecoded"), e); //$NON-NLS-1$
			}
		} catch (UnsupportedEncodingException e) {
			throw new TeamRepositoryException("Could not get ASCII encoding", e); //$NON-NLS-1$
		}
	}

	/**
	 * Gets a certificate factory instance
	 * 
	 * @return A certificate factory instance
	 * 
	 * @throws InternalRepositoryException If an X509 certificate factory cannot be created.
	 */
	private CertificateFactory getCertificateFactory() throws InternalRepositoryException {
		try
		{
		    CertificateFactory certFactory = CertificateFactory.getInstance("X509"); //$NON-NLS-1$
		    return certFactory;
		}
		catch (CertificateException exp)
		{
		    throw new InternalRepositoryException("The X509 certificate factory could not be created, make sure that a supported JVM is being used.", exp);
		}
	}

	/**
	 * Gets a key factory instance.
	 * 
	 * @return A key factory instance.
	 * 
	 * @throws InternalRepositoryException If an RSA key factory cannot be created.
	 */
	private KeyFactory getKeyFactory() throws InternalRepositoryException {
		try
		{
		    KeyFactory keyFactory = KeyFactory.getInstance("RSA"); //$NON-NLS-1$
		    return keyFactory;
		}
		catch (NoSuchAlgorithmException exp)
		{
		    throw new InternalRepositoryException("The RSA algorithm could not be found, make sure that a supported JVM is being used.", exp);
		}
	}

}
