package com.ibm.team.enterprise.build.ant;

import com.ibm.team.repository.common.util.ObfuscationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

/**
 * Helper methods to process encrypted password files.
 */
public final class PasswordHelper {

	/**
	 * Private constructor that prevents class instantiation.
	 */	
    private PasswordHelper() {
    }
	
	/**
	 * Reads the decrypted password from a file that contains the encrypted
	 * password in the file.
	 * 
	 * @param passwordFile contains the encrypted password
	 * @return Decrypted password
	 * @throws IOException          Exception thrown when the file can't be read
	 * @throws GeneralSecurityException Exception thrown when the data can't be
	 *                              decrypted
	 */
    public static String getClearPasswordFromFile(File passwordFile) throws IOException, GeneralSecurityException {
		String password = null;
		
        // The stream is opened before the try, so a missing or unreadable file throws straight to
        // the caller without reaching the fallback.
        FileInputStream fileInputStream = new FileInputStream(passwordFile);

    	try {
	        Properties properties = new Properties();
	        properties.loadFromXML(fileInputStream);
	        password = properties.getProperty("password");
	        // An XML file with no "password" entry fails here and is not read as raw content,
	        // since only a format error triggers the fallback.
	        if (password == null) {
	        	throw new IOException();
	        }
	        password = ObfuscationHelper.decryptString(password);
        }
        catch (InvalidPropertiesFormatException ipfe) {
            // Not an XML properties file: read the raw encrypted content instead
            fileInputStream = new FileInputStream(passwordFile);

            StringBuffer inputBuffer = new StringBuffer();
            byte[] buf = new byte[256];
            int bytesRead = fileInputStream.read(buf);
            while (bytesRead != -1)
            {
                // Each chunk of up to 256 bytes is decoded with the platform default charset.
                inputBuffer.append(new String(buf, 0, bytesRead));
                bytesRead = fileInputStream.read(buf);
            }
            
            // The whole file content, including any trailing line break, goes to decrypt.
            password = new String(ObfuscationHelper.decrypt(inputBuffer.toString().getBytes()));  
        }

        finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
    	}
        
        return password;
    }

}
