/*
 * Holds the account settings an XMPP provider needs beyond the base account, namely a password and
 * an optional resource, and can keep the password encrypted. With the encrypt flag set, the
 * protected constructor turns a non-empty password into Base64 cipher text. The key for this is
 * derived from the owning user's UUID string, and getPassword reverses the encryption on every
 * call. equals and hashCode compare the stored forms, so two accounts match only when their stored
 * password strings are identical.
 */
package com.ibm.team.collaboration.internal.jabber.core.provider;

import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.jabber.core.JabberCorePlugin;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.eclipse.core.runtime.Assert;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Abstract base for provider account information methods
 * 
 */
public abstract class AbstractJabberAccountInfo extends CollaborationAccountInfo{
	public static final String ATTRIBUTE_PASSWORD = "password";  //$NON-NLS-1$
	public static final String ATTRIBUTE_RESOURCE = "resource";  //$NON-NLS-1$
	

	/* salt */
    private static final byte[] CRYPT_SALT = {
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
        };

    /* iteration count */
    private static final int CRYPT_ITERATION_COUNT = 20;

	protected final String fPassword;
	protected final String fResource;

	/**
	 * Stores the password and resource exactly as given, with no encryption, no null check and no
	 * conversion of an empty resource. getPassword still tries to decrypt the value.
	 */
	AbstractJabberAccountInfo(String providerId, CollaborationUser user, String userId, String password, String resource, boolean isDefault) {
		super(providerId, user, userId, isDefault);
		this.fPassword = password;
		this.fResource = resource;
	}

    protected AbstractJabberAccountInfo(String providerId, CollaborationUser user, String userId, String password, String resource, boolean isDefault, boolean encrypt) {
        super(providerId, user, userId, isDefault);
        Assert.isNotNull(password);
		// encrypt password unless it is the empty string (no password)
        if (encrypt && !"".equals(password))  //$NON-NLS-1$
            this.fPassword = encryptPassword(password);
        else
            this.fPassword = password;

        // An empty resource is stored as null, a case that equals and hashCode handle explicitly.
        this.fResource = !"".equals(resource) ? resource : null; //$NON-NLS-1$
    }

    private String decryptPassword(String password) {
        Assert.isNotNull(password);

        // The key depends on the user's UUID, so cipher text made for one user does not decrypt
        // under another user. encryptPassword builds the same key and parameters.
        PBEKeySpec keySpec = new PBEKeySpec(getUser().getUUID().getUuidValue().toCharArray());
        PBEParameterSpec paramSpec = new PBEParameterSpec(CRYPT_SALT, CRYPT_ITERATION_COUNT);

        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");  //$NON-NLS-1$

            SecretKey key = keyFactory.generateSecret(keySpec);

            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");  //$NON-NLS-1$
            cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

            byte[] input = StringUtils.decodeBase64(password);
            
            byte[] output = cipher.doFinal(input);
            
            return new String(output);

        } catch (Exception e) {
        	// If decoding, key setup or decryption throws, the exception is logged and the stored
        	// text is returned, so a password stored unencrypted comes back unchanged when
        	// decryption fails.
        	JabberCorePlugin.getInstance().log(e);
        }

		return new String(password);
    }
    
    private String encryptPassword(String password) {
        Assert.isNotNull(password);

        PBEKeySpec keySpec = new PBEKeySpec(getUser().getUUID().getUuidValue().toCharArray());
        PBEParameterSpec paramSpec = new PBEParameterSpec(CRYPT_SALT, CRYPT_ITERATION_COUNT);

        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");  //$NON-NLS-1$

            SecretKey key = keyFactory.generateSecret(keySpec);

            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");  //$NON-NLS-1$
            cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);

            // Both getBytes here and new String in decryptPassword use the platform default
            // charset, so a round trip gives back the same text only when both run with the same
            // charset.
            byte[] input = password.getBytes();
            
            byte[] output = cipher.doFinal(input);
            
            return StringUtils.encodeBase64(output);

        } catch (Exception e) {
        	// If encryption fails, the plain password is returned and stored, so fPassword may
        	// hold either form.
        	JabberCorePlugin.getInstance().log(e);
        }

		return password;
    }
    
	@Override
	public boolean equals(Object object) {
		if (object instanceof AbstractJabberAccountInfo) {
			AbstractJabberAccountInfo that = (AbstractJabberAccountInfo) object;
			// The stored forms are compared, so an encrypted password and the same password kept
			// in plain text count as different.
			if (super.equals(that) && fPassword.equals(that.fPassword)) {
				return fResource == null ? that.fResource == null : fResource.equals(that.fResource);
			}
		}
		return false;
	}

	public final String getPassword() {
		return decryptPassword(fPassword);
	}

	public final String getResource() {
		return fResource;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, and a null resource adds 0.
		return super.hashCode() + 17 * fPassword.hashCode() + 31 * (fResource == null ? 0 : fResource.hashCode());
	}
}
