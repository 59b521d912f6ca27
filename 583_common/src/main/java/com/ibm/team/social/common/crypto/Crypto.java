/*
 * Wraps StringEncrypter in two static helpers that turn a string into its encrypted or decrypted
 * form, creating a new encrypter for each call. Both return an empty string for null or empty
 * input, and also when the encrypter throws, after logging the failure at SEVERE. Callers
 * therefore cannot tell a failure apart from empty input.
 */
package com.ibm.team.social.common.crypto;

import com.ibm.team.social.common.JTextUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Crypto
{
    public static String encrypt(String text)
    {
        String           encryptedText = "";
        
        if (JTextUtil.IsNullOrEmpty(text))
            return encryptedText;
        
        try
        {
            StringEncrypter stringEncrypter = new StringEncrypter();
            encryptedText = stringEncrypter.encrypt(text);
        }
        catch (StringEncrypter.EncryptionException ee) 
        {
            // The exception is swallowed, so encryptedText keeps its empty starting value.
            LOG.log(Level.SEVERE, ee.getMessage(), ee);
        }
        
        return encryptedText;
    }

    public static String decrypt(String text)
    {
        String           decryptedText = "";
        
        if (JTextUtil.IsNullOrEmpty(text))
            return decryptedText;
        
        try
        {
            StringEncrypter stringEncrypter = new StringEncrypter();
            decryptedText = stringEncrypter.decrypt(text);
        }
        catch (StringEncrypter.EncryptionException ee) 
        {
            LOG.log(Level.SEVERE, ee.getMessage(), ee);
        }
        
        return decryptedText;
    }
    
    public final static Logger LOG = Logger.getLogger(Crypto.class.getName());
}
