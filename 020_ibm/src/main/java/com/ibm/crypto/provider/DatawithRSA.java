/*
 * RSA-signs at most the first 36 collected bytes with no digest step, using an RSAPadding of type
 * 1 sized to the key's byte length. Each init method converts the key through RSAKeyFactory,
 * clears the other key and builds a new padding. The update calls append to a growable buffer.
 * engineSign pads the bytes and applies the private key. engineVerify applies the public key to
 * the signature, unpads it and compares the result with the same leading bytes.
 */
package com.ibm.crypto.provider;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAKey;

import javax.crypto.BadPaddingException;

public final class DatawithRSA extends SignatureSpi
{

	/**
	 * After any init, exactly one of privateKey and publicKey is non-null.
	 */
	private java.security.interfaces.RSAPrivateKey privateKey;
	private java.security.interfaces.RSAPublicKey publicKey;
  
	/**
	 * Rebuilt by setupPadding for each key, since its size follows the key's byte length.
	 */
	private RSAPadding padding;

	private static final int BUFFER_SIZE = 256;
	private int bufferLength = 0;
	private byte[] buffer = new byte[BUFFER_SIZE];
  
  	/**
  	 * Parameters are ignored here and engineGetParameter returns null, so neither call fails.
  	 */
  	@Override
  	protected void engineSetParameter (String param, Object value) 
  	{
  		// empty
	}
	
  	@Override
  	protected Object engineGetParameter (String param) 
  	{
  		return null;
	}

  	@Override
  	protected void engineInitSign (PrivateKey privateKey)
  			throws InvalidKeyException 
  	{
  		this.privateKey = (java.security.interfaces.RSAPrivateKey)RSAKeyFactory.toRSAKey(privateKey);
  		this.publicKey = null;
  		setupPadding(this.privateKey);
  	}
  
  	@Override
  	protected void engineInitVerify (PublicKey publicKey) 
  			throws InvalidKeyException 
  	{
  		this.publicKey = (java.security.interfaces.RSAPublicKey)RSAKeyFactory.toRSAKey(publicKey);
  		this.privateKey = null;
  		setupPadding(this.publicKey);
  	}

  	private void setupPadding (RSAKey key)
  			throws InvalidKeyException 
  	{
  		// Empties the buffer so data fed before init is not signed or checked.
  		bufferLength = 0;
  		int numOctets = RSACore.getByteLength(key);

  		try {
  			padding = RSAPadding.getInstance(1, numOctets);
		} catch (InvalidAlgorithmParameterException e) {
			// Only the message of the padding failure is kept; its cause is dropped.
			throw new InvalidKeyException(e.getMessage());
		}
	}
  
  	@Override
  	protected void engineUpdate (byte b) {
  		// Grows once the next byte would fill the array; for example, 255 bytes held in 256 gives
  		// a new array of 511.
  		if (buffer.length <= bufferLength + 1) {
  			// grow buffer
  			byte[] tmp = new byte[bufferLength + BUFFER_SIZE];
  			System.arraycopy(buffer, 0, tmp, 0, bufferLength);
  			buffer = tmp;
  		}
      
  		buffer[bufferLength] = b;
  		++bufferLength;
	}
  
  	@Override
  	protected void engineUpdate (byte[] b, int off, int offLen) 
  	{
  		if (buffer.length <= bufferLength + offLen) {
  			// grow buffer
  			byte[] tmp = new byte[bufferLength + offLen + BUFFER_SIZE];
  			System.arraycopy(buffer, 0, tmp, 0, bufferLength);
  			buffer = tmp;
  		}
      
  		System.arraycopy(b, off, buffer, bufferLength, offLen);
  		bufferLength += offLen;
	}
  
  	@Override
  	protected byte[] engineSign ()
  			throws SignatureException 
  	{
  		byte[] tmp = null;
  		// at most the first 36 bytes of the data are signed
  		int bufferRequiredLength = 36;
  		// With 50 bytes collected only the first 36 are signed and the other 14 are dropped; with
  		// 20 bytes all 20 are signed; with none an empty array is padded.
  		if (bufferLength >= bufferRequiredLength) {
  			tmp = new byte[bufferRequiredLength];
  			System.arraycopy(buffer, 0, tmp, 0, bufferRequiredLength);
  		} else {
  			tmp = new byte[bufferLength];
  			System.arraycopy(buffer, 0, tmp, 0, bufferLength);
  		}

  		// The buffer is reset before the RSA call, so a failure still leaves it empty.
  		bufferLength = 0;
    
  		try {
  			return RSACore.rsa(padding.pad(tmp), this.privateKey);
  		} catch (GeneralSecurityException e) {
  			// Wraps the failure with the single message built in the static initializer.
  			throw new SignatureException(encodedStrings, e);
  		}
  	}

  	@Override
  	protected boolean engineVerify (byte[] signature)
  			throws SignatureException
  	{
  		byte[] tmp = null;
  		int bufferRequiredLength = 36;
    
  		if (bufferLength >= bufferRequiredLength) {
  			tmp = new byte[bufferRequiredLength];
  			System.arraycopy(buffer, 0, tmp, 0, bufferRequiredLength);
  		} else {
  			// With no data collected, verification returns false without using the signature.
  			if (bufferLength == 0) {
  				return false;
  			}
      
  			tmp = new byte[bufferLength];
  			System.arraycopy(buffer, 0, tmp, 0, bufferLength);
  		}

  		bufferLength = 0;
    
  		try {
  			signature = RSACore.rsa(signature, this.publicKey);
  			// MessageDigest.isEqual compares the whole arrays, so the unpadded content must match
  			// the leading bytes in both length and value.
  			return MessageDigest.isEqual(tmp, padding.unpad(signature));
  		} catch (BadPaddingException bpe) {
  			// A padding mismatch means a wrong signature, so false is returned instead of an
  			// exception.
  			return false;
  		}
	}

	private static final String encodedStrings;

	/**
	 * Transforms each char of text with a key value chosen by its position mod 5 and interns the
	 * result as the single message.
	 */
	static 
	{
		char[] decodedNumbers;
		String text = "";
		decodedNumbers = text.toCharArray();
		for (int i = 0, l; i < (l=decodedNumbers.length); i++) {
			switch (i % 5) {
			case 0:
				decodedNumbers[i] = (char) (decodedNumbers[i] ^ 0x6c);
				break;
				
			case 1:
				decodedNumbers[i] = (char) (decodedNumbers[i] ^ 0x72);
				break;
				
			case 2:
				decodedNumbers[i] = (char) (decodedNumbers[i] ^ 0x36);
				break;
				
			case 3:
				decodedNumbers[i] = (char) (decodedNumbers[i] ^ 0x33);
				break;
			
			default:
				decodedNumbers[i] = (char) (decodedNumbers[i] ^ 0x43);
			}
		}
		encodedStrings = new String(decodedNumbers).intern();
	}
}
