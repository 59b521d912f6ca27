/*
 * Signs and checks ECDSA-style signatures over the raw bytes collected by the update calls, with
 * no digest step, so the collected bytes themselves act as the message integer. engineInitSign or
 * engineInitVerify takes an EC key, copies its curve parameters into fields and empties the
 * buffer. The engineUpdate calls append to a growable buffer. engineSign or engineVerify reads
 * that buffer as an unsigned big-endian number, resets it, and writes or parses a DER SEQUENCE of
 * the two INTEGERs r and s. Exception messages come from a table that the static initializer
 * builds.
 */
package com.ibm.crypto.provider;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

public class DatawithECDSA extends SignatureSpi 
{

	// differences from SHA256/ECDSA engines:
    //   * no digest;
    //   * the collected data is signed as is
  
	private final static int STATE_NONE = 0;
	private final static int STATE_SIGN = 1;
	private final static int STATE_VERIFY = 2;
	/**
	 * Set to STATE_SIGN or STATE_VERIFY by the matching init method.
	 */
	private int state = STATE_NONE;
  
	/**
	 * Starting capacity of buffer and the extra room added each time it grows.
	 */
	private final static int BUFFER_SIZE = 256;
	/**
	 * Count of valid bytes at the front of buffer; both init methods and each completed sign or
	 * verify set it back to 0.
	 */
	private int bufferLength = 0;
	private byte[] buffer = new byte[BUFFER_SIZE];
  
	private ECParameterSpec params;

	private EllipticCurve curve;
	private ECPoint generator;
	private BigInteger order;
	private int cofactor;
	/**
	 * Bit size of the curve's field, used as the bit length of each random nonce candidate in
	 * generateSignature.
	 */
	private int fieldBits;
  
	/**
	 * Private scalar, assigned only by engineInitSign.
	 */
	private BigInteger privateS;
	/**
	 * Public point, assigned only by engineInitVerify.
	 */
	private ECPoint publicPoint;
  
	public DatawithECDSA ()
		throws NoSuchAlgorithmException, NoSuchProviderException 
	{
		// nothing
	}
  
	@Override
	protected Object engineGetParameter (String arg0) 
		throws InvalidParameterException 
	{
		// No named parameters exist here, so both getter and setter throw an unchecked exception
		// instead of InvalidParameterException.
		throw new UnsupportedOperationException();
	}
  
	@Override
	protected void engineInitSign (PrivateKey  key) 
		throws InvalidKeyException 
	{
		// A key of any other type is refused before any field is touched, so the engine's earlier
		// setup stays in place.
		if (!(key instanceof java.security.interfaces.ECPrivateKey)) {
			throw new InvalidKeyException(encodedStrings[0] + key);
		}
    
		// The state and key are assigned before the null-params check, so a key without parameters
		// still replaces them before the exception.
		state = STATE_SIGN;
		java.security.interfaces.ECPrivateKey pk = (java.security.interfaces.ECPrivateKey)key;
    
		privateS = pk.getS();
		params = pk.getParams();
      if (params == null) {
        throw new InvalidKeyException(encodedStrings[1]);
      }
    
      curve = params.getCurve();
      generator = params.getGenerator();
      order = params.getOrder();
      cofactor = params.getCofactor();
      fieldBits = curve.getField().getFieldSize();

      // Discards bytes fed before this init, so a signature covers only data supplied after it.
      bufferLength = 0;
    }
    
    @Override
	protected void engineInitVerify (PublicKey  key) 
		throws InvalidKeyException 
	{
      if (!(key instanceof java.security.interfaces.ECPublicKey)) {
        throw new InvalidKeyException(encodedStrings[2] + key);
      }
    
      state = STATE_VERIFY;
      java.security.interfaces.ECPublicKey pk = (java.security.interfaces.ECPublicKey)key;
    
      publicPoint = pk.getW();
      params = pk.getParams();
      if (params == null) {
        throw new InvalidKeyException(encodedStrings[1]);
      }
    
      curve = params.getCurve();
      generator = params.getGenerator();
      order = params.getOrder();
      cofactor = params.getCofactor();
      fieldBits = curve.getField().getFieldSize();

      bufferLength = 0;
    }
    
    @Override
	protected void engineSetParameter (String arg0, Object arg1) 
		throws InvalidParameterException 
	{
      throw new UnsupportedOperationException();
    }
    
    @Override
	protected byte[] engineSign () 
		throws SignatureException 
	{
      // Each signature draws its nonce from a new SecureRandom; generateSignature is protected, so
      // a subclass can pass its own source.
      return generateSignature(new SecureRandom());
    }
    
    /**
     * Copies the buffered bytes, picks a nonce k, and builds r from the x coordinate of
     * ECUtils.b(k, generator, curve) reduced mod order. It then sets s = k^-1 * (alpha + r *
     * privateS) mod order and DER-encodes both values.
     */
    protected byte[] generateSignature (SecureRandom rnd)
		throws SignatureException 
    {
      // Get bytes to sign:
      byte[] commandBuffer = new byte[bufferLength];
      System.arraycopy(buffer, 0, commandBuffer, 0, bufferLength);
    
      // The buffer is emptied before the arithmetic, so it is cleared even if encoding fails
      // later.
      bufferLength = 0;
    
      BigInteger k;
      // Redraws until 1 < k < order; each draw is uniform in [0, 2^fieldBits), so for a 256-bit
      // field the values 0 and 1 and anything at or above order are rejected.
      for (int counter = 0; ; counter++) {
        k = new BigInteger(fieldBits, rnd);
        if ((k.compareTo(order) < 0) && (k.compareTo(BigInteger.ONE) > 0)) {
          break;
        }
      }
    
      ECPoint point = ECUtils.b(k, generator, curve);
      BigInteger x = point.getAffineX();
      BigInteger r = x.mod(order);

      // The whole buffer becomes a non-negative integer with no truncation; for example the bytes
      // 0x01 0x00 give 256.
      BigInteger alpha = new BigInteger(1, commandBuffer);
      // modInverse(k, order) supplies k^-1, which is multiplied by alpha + r*d; the mod on the
      // next line brings the product back below order.
      BigInteger multiplicand = modInverse(k, order)
    	.multiply(alpha.add(r.multiply(privateS)));
    
      BigInteger s = multiplicand.mod(order);

      BigInteger[] signature = new BigInteger[] { r, s };
    
      // Return signature:
      try {
        // Convert to DER notation
        DerOutputStream bout = new DerOutputStream(100);
        bout.putInteger(signature[0]);
        bout.putInteger(signature[1]);
      
        // Tag 0x30 wraps the two encoded INTEGERs as a DER SEQUENCE, giving 30 len 02 r 02 s.
        DerValue out = new DerValue((byte) 0x30, bout.toByteArray());

        return out.toByteArray();
      } catch (IOException iox) {
    	// An encoding IOException surfaces as a SignatureException carrying a message from the
    	// table.
    	throw new SignatureException(encodedStrings[3]);
      }
    }

    @Override
    protected void engineUpdate (byte b) 
    	throws SignatureException 
    {
    	// Grows once the next byte would fill the array exactly; for example, with 255 bytes in a
    	// 256-byte array it is replaced by one of 511 bytes.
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
	protected void engineUpdate (byte[] b, int off, int len) 
    		throws SignatureException 
	{
    	// Grows whenever the new bytes would reach the array's end; for example, 250 held plus 6
    	// new equals 256, so the array becomes 512 bytes long.
    	if (buffer.length <= bufferLength + len) {
    		// grow buffer
    		byte[] tmp = new byte[bufferLength + len + BUFFER_SIZE];
    		System.arraycopy(buffer, 0, tmp, 0, bufferLength);
    		buffer = tmp;
    	}
		
		System.arraycopy(b, off, buffer, bufferLength, len);
		bufferLength += len;
    }
    
    @Override
	protected boolean engineVerify (byte[] sigBytes) 
    	throws SignatureException 
	{
      // Parse signature:
      BigInteger r;
      BigInteger s;
    
      try {
        DerInputStream bin = new DerInputStream(sigBytes, 0, sigBytes.length, false);
        DerValue[] signature = bin.getSequence(2);
      
        // Exactly two elements and no bytes after the sequence are required; anything else is
        // reported as a malformed signature.
        if ((signature.length != 2) || (bin.available() != 0)) {
          throw new IOException(encodedStrings[4]);
        }
      
        r = signature[0].getInteger();
        s = signature[1].getInteger();
      } catch (IOException iox) {
        throw new SignatureException(encodedStrings[4], iox);
      }
    
      // Validate signature components
      if (r.compareTo(BigInteger.ZERO) <= 0) {
        return false;
      }
    
      if (s.compareTo(BigInteger.ZERO) <= 0) {
        return false;
      }
    
      if (r.compareTo(order) >= 0) {
        return false;
      }
    
      if (s.compareTo(order) >= 0) {
        return false;
      }
    
      // Verify signature:
      byte[] commandBuffer = null;
    
      // An empty buffer verifies as false.
      if (bufferLength != 0) {
        commandBuffer = new byte[bufferLength];
        System.arraycopy(buffer, 0, commandBuffer, 0, bufferLength);
      } else {
        return false;
      }
    
      bufferLength = 0;

      BigInteger alpha = new BigInteger(1, commandBuffer);
      // u1 = alpha * s^-1 mod order and u2 = r * s^-1 mod order; the inverse is computed
      // separately for each.
      BigInteger i1 = alpha.multiply(modInverse(s, order)).mod(order);
      BigInteger i2 = r.multiply(modInverse(s, order)).mod(order);
      ECPoint p1 = ECUtils.b(i1, generator, curve);
      ECPoint p2 = ECUtils.b(i2, publicPoint, curve);
    
      // The x coordinate of the point that ECUtils.b builds from p1 and p2, reduced mod order,
      // must equal r for the signature to pass.
      ECPoint p = ECUtils.b(p1, p2, curve);
      BigInteger x = p.getAffineX();
      BigInteger xs = x.mod(order);
      int cmp = xs.compareTo(r);

      return (cmp == 0);
    }
    
    // extended Euclidean algorithm
    private BigInteger modInverse (BigInteger n, BigInteger mod) 
    {
      BigInteger b = mod;
      BigInteger a = n;
      BigInteger p = BigInteger.ZERO;
      BigInteger q = BigInteger.ONE;
      BigInteger tmp;
    
      do {
        BigInteger r = b.divide(a);
        tmp = a;
        a = b.subtract(r.multiply(tmp));
        b = tmp;
        tmp = q;
        q = p.subtract(r.multiply(tmp));
        p = tmp;
      } while (a.compareTo(BigInteger.ZERO) > 0);
    
      return p.mod(mod);
    }

	/**
	 * Messages at indexes 0 to 4, used by the exceptions above.
	 */
	private static final String[] encodedStrings;
	
	/**
	 * Each pass transforms every char of text with a key value chosen by its position mod 5 and
	 * stores the interned result at the next index. It then loads the next text, and after index 4
	 * it publishes the array and leaves the labelled loop.
	 */
	static 
	{
		char[] decodedNumbers;
		String[] strings = new String[5];
		int index = -1;
		String text = "";
		decode:
		do {
			decodedNumbers = text.toCharArray();
			for (int i = 0, l; i < (l=decodedNumbers.length); i++) {
				switch (i % 5) {
				case 0:
					decodedNumbers[i] = (char) (decodedNumbers[i] ^ 0x5f);
					break;
					
				case 1:
					decodedNumbers[i] = (char) (decodedNumbers[i] ^ 0x34);
					break;
					
				case 2:
					decodedNumbers[i] = (char) (decodedNumbers[i] ^ 0x28);
					break;
					
				case 3:
					decodedNumbers[i] = (char) (decodedNumbers[i] ^ 0x40);
					break;
				
				default:
					decodedNumbers[i] = (char) (decodedNumbers[i] ^ 0x5a);
				}
			}
			strings[++index] = new String(decodedNumbers).intern();
			switch (index) {
			case 0:
				text = "";
				break;
			case 1:
				text = "";
				break;
			case 2:
				text = "";
				break;
			case 3:
				text = "";
				break;
			case 4:
				encodedStrings = strings;
				break decode;
			}
		} while (true);
	}
}
