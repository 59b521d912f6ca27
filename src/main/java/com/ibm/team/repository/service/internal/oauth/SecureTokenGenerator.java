/*
 * Produces random token strings by drawing a fresh 256-bit AES key, Base64-encoding its bytes as
 * ASCII and deleting every character that is not a letter or digit, so token length can vary from
 * call to call.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

import javax.crypto.KeyGenerator;

/**
 * Generates secure token strings.
 */
public class SecureTokenGenerator {

    private static final String ALGORITHM = "AES";  // $NON-NLS-1$
    private KeyGenerator secretGenerator;

    public SecureTokenGenerator() {
        try {
            secretGenerator = KeyGenerator.getInstance(ALGORITHM);
            secretGenerator.init(256);
        } catch (NoSuchAlgorithmException e) {
            // A missing AES provider fails construction with an unchecked exception, so no
            // instance exists without an initialized key generator.
            throw new RuntimeException(MessageFormat.format("The required cipher algorithm \"{0}\" was not available", ALGORITHM), e);
        }
    }

    public String getNextToken() {
        // KeyGenerator instances are not thread-safe, so the lock keeps concurrent callers from
        // using the shared generator at the same time.
        synchronized (this) {
            String base64EncodedToken = getBase64Encoded(secretGenerator.generateKey().getEncoded());
            return removeNonAlphanumericCharacters(base64EncodedToken);
        }
    }
    private String getBase64Encoded(byte[] bytes) {
        try {
            return new String(Base64.encode(bytes), "ASCII"); // $NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("The ASCII character encoding was not available", e); // $NON-NLS-1$
        }
    }

    private String removeNonAlphanumericCharacters(String originalString) {
        return originalString.replaceAll("[^a-zA-Z0-9]", ""); // $NON-NLS-1$ $NON-NLS-2$
    }

}
