/*
 * Provides single-shot AES-GCM encryption and decryption as a JCE CipherSpi, passing the key, IV,
 * tag and AAD to a GCMEngine and doing all the cipher work in one doFinal call. One of the three
 * engineInit overloads must run first: it sets the direction, records the GCM parameters in params
 * and initialises the engine. For encryption without a caller-supplied IV, nextIv builds 12-byte
 * IVs from a random 4-byte prefix and a counting-down invocation counter, and doFinal moves on to
 * the next IV after each message. Decryption reads the tag length from params and takes the tag
 * from the last bytes of the input.
 */
package com.ibm.crypto.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.Cipher;

public class AESGCMCipherInHardware extends javax.crypto.CipherSpi
	implements CipherHardwareSupport, GCMConstants
	{

	/*
	 * AES context
	 */
	private GCMEngine engine = null;
	private boolean decrypting = false;
	/**
	 * Counts down by one for each generated IV; nextIv refuses to produce an IV once it reaches
	 * zero.
	 */
	private java.math.BigInteger invocationCounter = null;
	private byte[] ivPrefix = null; //4-bytes
	/**
	 * True only when this object generates IVs itself, so doFinal advances to the next sequential
	 * IV after each encryption.
	 */
	private boolean generateIv = false;

	/**
	 * Describes the current IV and tag length; the sizing in doFinal, engineGetOutputSize and
	 * decryption reads the tag length from here, so it must be set by an init first.
	 */
	private java.security.AlgorithmParameters params = null;


	public AESGCMCipherInHardware()
	{
		super();
		// The class check comes before the engine is created, so a failed check leaves no usable
		// instance.
		if(!IBMJCE.isClassVerified(getClass()))
			throw new SecurityException(strings[6]);
		engine = new GCMEngine();
	}

	@Override
	protected byte[] engineDoFinal(byte[] in, int inOff, int inLen)
		throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException, javax.crypto.AEADBadTagException 
	{
		try 
		{
			javax.crypto.spec.GCMParameterSpec gcmParams = params.getParameterSpec(javax.crypto.spec.GCMParameterSpec.class);
			byte[] out = null;
			if (!decrypting)
				out = new byte[inLen + gcmParams.getTLen()/8];	//add size of auth tag
			else
				{
				// Decryption input must hold at least the whole tag; 116 input bytes with a
				// 16-byte tag give 100 plaintext bytes.
				if(inLen < gcmParams.getTLen()/8)
					throw new javax.crypto.AEADBadTagException(strings[11]);
				
				out = new byte[inLen - gcmParams.getTLen()/8]; 
				}
			
			engineDoFinal(in, inOff, inLen, out, 0);
			
			return out;
		} 
		catch (java.security.spec.InvalidParameterSpecException e) 
		{
			throw new javax.crypto.IllegalBlockSizeException(e.getMessage());
		}
		catch (javax.crypto.ShortBufferException e) 
		{
			throw new javax.crypto.IllegalBlockSizeException(e.getMessage());
		}
	}

	@Override
	protected int engineDoFinal(byte[] in, int inOff, int inLen, byte[] out, int outOff)
		throws javax.crypto.ShortBufferException,
				javax.crypto.IllegalBlockSizeException, 
				javax.crypto.BadPaddingException,
				javax.crypto.AEADBadTagException,
				IllegalStateException 
	{
		if(!decrypting) 
		{
			engine.encrypt( in, inOff, inLen, out, outOff );
			// The spec is captured before the IV advances, so params afterwards reports the IV
			// that was actually used, while engineGetIV reports the next one.
			javax.crypto.spec.GCMParameterSpec gcmSpec = new javax.crypto.spec.GCMParameterSpec( engine.getTag().length * 8, engine.getIv());
			if( generateIv )
				engine.setIv( nextIv( false ) );	//next sequential iv
				
			// This check runs after engine.encrypt has already written into out.
			if( out.length - outOff < inLen + engine.getTag().length )
				throw new javax.crypto.ShortBufferException( strings[13] );
			try {
				params = AlgorithmParameters.getInstance(strings[3]);
				params.init(gcmSpec);
				}
			catch(NoSuchAlgorithmException nsae)
				{
				throw new RuntimeException(nsae.getMessage());
				}
			catch(InvalidParameterSpecException ipse)
				{
				throw new RuntimeException(ipse.getMessage());
				}
			// Returns the plaintext length plus the tag length in bytes.
			return inLen + gcmSpec.getTLen()/8;
		}
		else 
		{ //decrypt
			javax.crypto.spec.GCMParameterSpec gcmSpec = null;
			try 
			{
				gcmSpec = params.getParameterSpec(javax.crypto.spec.GCMParameterSpec.class);
				
				if( inLen < gcmSpec.getTLen()/8 )
					throw new javax.crypto.AEADBadTagException( strings[11] );
				
				if( out.length - outOff < inLen - gcmSpec.getTLen()/8 )
					throw new javax.crypto.ShortBufferException( strings[14] );

				// Set tag to be verified.
				byte[] tag = new byte[gcmSpec.getTLen()/8];
				// The tag is the final tLen/8 bytes of the input and must be set on the engine
				// before decrypt verifies it.
				System.arraycopy(in, inOff + inLen - gcmSpec.getTLen()/8, tag, 0, tag.length);
				
				engine.setTag(tag);
				engine.decrypt(in, inOff, inLen, out, outOff);
			} 
			catch (java.security.spec.InvalidParameterSpecException e) 
			{
				throw new RuntimeException(e.getMessage());
			}
			
			// Only the plaintext part is counted; the trailing tag is not written to out.
			return inLen - gcmSpec.getTLen()/8;
		}
	}

	@Override
	protected int engineGetBlockSize()
	{
		return 16;
	}

	@Override
	protected byte[] engineGetIV() 
	{
		return engine.getIv();
	}

	@Override
	protected int engineGetOutputSize(int inputLen) 
	{	
		try 
		{
			if (!decrypting)
				return inputLen + params.getParameterSpec(javax.crypto.spec.GCMParameterSpec.class).getTLen()/8;
			else 
				return inputLen - params.getParameterSpec(javax.crypto.spec.GCMParameterSpec.class).getTLen()/8;
		}
		catch (java.security.spec.InvalidParameterSpecException e) 
		{
			// Any failure to read the GCM spec from params is reported as a ProviderException
			// rather than a checked exception.
			throw new java.security.ProviderException(strings[10]);
		}
	}

	@Override
	protected java.security.AlgorithmParameters engineGetParameters()
	{
		return params;
	}

	@Override
	protected void engineInit(int opmode, java.security.Key key, java.security.SecureRandom random)
		throws java.security.InvalidKeyException, IllegalStateException 
	{
		// Without a supplied IV there is nothing to decrypt against, so decrypt and unwrap modes
		// are rejected here.
		if(opmode == javax.crypto.Cipher.DECRYPT_MODE || opmode == javax.crypto.Cipher.UNWRAP_MODE)
			{
			decrypting = true;
			throw new RuntimeException( strings[4] );
			}
		decrypting = false;
		// Entering through this overload makes every later encryption draw a fresh sequential IV.
		generateIv = true;
		if(key == null) 
			throw new java.security.InvalidKeyException(strings[5]);
			
		// generate a new iv
		byte[] iv = nextIv( true );	//init
		// A self-generated IV always pairs with a 128-bit tag.
		javax.crypto.spec.GCMParameterSpec gcmSpec = new javax.crypto.spec.GCMParameterSpec(128, iv);
		
		
		try {
			params = AlgorithmParameters.getInstance(strings[3]);
			params.init(gcmSpec);
			}
		catch(NoSuchAlgorithmException nsae)
			{
			throw new RuntimeException(nsae.getMessage());
			}
		catch(InvalidParameterSpecException ipse)
			{
			throw new RuntimeException(ipse.getMessage());
			}
		try {
			// params is set before engine.init, and an InvalidAlgorithmParameterException from the
			// engine is not passed on.
			engine.init( key, gcmSpec );
			}
		catch(java.security.InvalidAlgorithmParameterException iape)
			{
			// ignored
			}			
	}
	
	/**
	 * Obtain an 12-byte iv with a 32-bit random prefix and a unique, decreasing invocation counter.
	 * @param init	True if initializing the PRNG and the invocation counter, e.g. encrypting.
	 * @return	The next iv
	 * @throws IllegalStateException
	 */
	private byte[] nextIv( boolean init ) throws IllegalStateException
	{
		// With init true, a new random prefix and counter replace any earlier state; with false,
		// the existing counter continues.
		if( init )
		{	//create a random prefix for the iv and initialize the invocation counter
			java.security.SecureRandom random = null;
			try {
				random = java.security.SecureRandom.getInstance( strings[7] );
				}
			catch( java.security.NoSuchAlgorithmException nsae ){
				// Falls back to the platform default SecureRandom when the named algorithm is
				// unavailable.
				random = new java.security.SecureRandom();	//use the default
				}
			ivPrefix = new byte[4];
			random.nextBytes( ivPrefix );
			invocationCounter = new java.math.BigInteger( strings[8] );
		}
	
		if( !invocationCounter.equals( java.math.BigInteger.ZERO ) )
		{
			byte[] iv = new byte[12];
			System.arraycopy( ivPrefix, 0, iv, 0, 4 );
			// The counter bytes are right-aligned in bytes 4 to 11; a counter of 258 gives the
			// bytes 0x01 0x02 in the last two positions, with zeros before them.
			byte[] ica = stripSignByte( invocationCounter.toByteArray() );
			System.arraycopy( ica, 0, iv, 12 - ica.length, ica.length );
			invocationCounter = invocationCounter.subtract( java.math.BigInteger.ONE );
            return iv;
		}
		else
			throw new IllegalStateException( strings[9] );
	}

	@Override
	protected void engineInit(int opmode, java.security.Key key, java.security.spec.AlgorithmParameterSpec params,
		java.security.SecureRandom random) throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {

		if( opmode == Cipher.DECRYPT_MODE || opmode == Cipher.UNWRAP_MODE )
		{
			decrypting = true;
		}
		else
		{
			decrypting = false;
			generateIv = false;
		}

		if(key == null)
			throw new java.security.InvalidKeyException(strings[5]);

		if( params != null ){
			if( !(params instanceof javax.crypto.spec.GCMParameterSpec) ) 
				throw new java.security.InvalidAlgorithmParameterException(strings[2]);

			// An empty IV in an encryption spec means a generated IV should be used together with
			// the caller's tag length.
			if(((javax.crypto.spec.GCMParameterSpec)params).getIV().length == 0){
				if( decrypting )
					throw new InvalidAlgorithmParameterException(strings[4]);
				// no iv was provided; generate one and nextIV during engineDoFinal
				// invoke first engineInit without spec to get a fresh iv
				engineInit( opmode, key, random );
				byte[] iv = engine.getIv();	//get the fresh iv
				int tLen = ((javax.crypto.spec.GCMParameterSpec)params).getTLen();
				// now init with proper spec containing iv
				javax.crypto.spec.GCMParameterSpec gcmSpec = new javax.crypto.spec.GCMParameterSpec(tLen, iv);
				try {
					this.params = AlgorithmParameters.getInstance(strings[3]);
					this.params.init(gcmSpec);
					}
				catch(NoSuchAlgorithmException nsae)
					{
					throw new RuntimeException(nsae.getMessage());
					}
				catch(InvalidParameterSpecException ipse)
					{
					throw new InvalidAlgorithmParameterException(ipse.getMessage());
					}

				engine.init( key, gcmSpec );
				}
			else {
					// With an explicit IV, generateIv stays false and every doFinal reuses that
					// same IV.
					try {
						this.params = AlgorithmParameters.getInstance(strings[3]);
						this.params.init(params);
						}
					catch(NoSuchAlgorithmException nsae)
						{
						throw new RuntimeException(nsae.getMessage());
						}
					catch(InvalidParameterSpecException ipse)
						{
						throw new InvalidAlgorithmParameterException(ipse.getMessage());
						}
					engine.init(key, params);
				}
			}
		else
			{
			// no spec or iv was provided; generate one and nextIV during
			// engineDoFinal
			if( decrypting )
				throw new InvalidAlgorithmParameterException(strings[4]);
			engineInit(opmode, key, random);
			}
	}

	@Override
	protected void engineInit(int opmode, java.security.Key key, java.security.AlgorithmParameters params, java.security.SecureRandom random) 
		throws java.security.InvalidKeyException,	java.security.InvalidAlgorithmParameterException {

		if( opmode == Cipher.DECRYPT_MODE || opmode == Cipher.UNWRAP_MODE )
			decrypting = true;
		else
		{
			decrypting = false;
			generateIv = false;
		}

		if(key == null)
			throw new java.security.InvalidKeyException(strings[5]);
		if(params != null) 
		{
			javax.crypto.spec.GCMParameterSpec gcmSpec = null;
			try {
				gcmSpec = params.getParameterSpec(javax.crypto.spec.GCMParameterSpec.class);
				}
			catch(InvalidParameterSpecException ipse)
				{
				throw new java.security.InvalidAlgorithmParameterException(strings[2]);
				}

			// Extracts the GCM spec from the parameters object and takes the spec-based path,
			// including its empty-IV handling.
			engineInit(opmode, key, gcmSpec, random);
		}
		else {
			// no spec was provided; generate one and nextIV during engineDoFinal
			if( decrypting )
				throw new InvalidAlgorithmParameterException(strings[4]);
			// No parameters for encryption falls through to the random-IV path.
			engineInit(opmode, key, random);
		}
	}

	@Override
	protected void engineSetMode(String arg0) throws java.security.NoSuchAlgorithmException
	{
		// nop: GCM mode is assured
	}

	@Override
	protected void engineSetPadding(String arg0) throws javax.crypto.NoSuchPaddingException
	{
		// nop: there will be no padding
	}

	@Override
	protected byte[] engineUpdate(byte[] in, int inOff, int inLen) 
	{
		// Incremental updates are not supported; all data must be passed to doFinal in one call.
		throw new java.security.ProviderException(strings[12]);
	}

	@Override
	protected int engineUpdate(byte[] in, int inOff, int inLen, byte[] out, int outOff) 
		throws javax.crypto.ShortBufferException 
	{
		throw new java.security.ProviderException(strings[12]);
	}

	@Override
	protected void engineUpdateAAD(byte[] aad, int offset, int len)
	{
		byte[] add = new byte[len];
		// Copies exactly len bytes so the engine receives an array holding only the AAD.
		System.arraycopy(aad, offset, add, 0, len);
		engine.updateAad(add);
	}

	@Override
	protected void engineUpdateAAD(java.nio.ByteBuffer aad)
	{
		byte[] add = new byte[aad.remaining()];
		// Consumes every remaining byte, advancing the buffer's position to its limit.
		aad.get(add, 0, add.length);
		engine.updateAad(add);
	}

	@Override
	protected int engineGetKeySize(java.security.Key arg0) throws java.security.InvalidKeyException 
	{
		byte[] rawKey = arg0.getEncoded();

		// Rejects keys whose encoded length AESCrypt does not accept.
		if(!AESCrypt.isValidKeySize(rawKey.length)) 
			throw new java.security.InvalidKeyException(strings[1] + rawKey.length + strings[0]);
		
		// Converts bytes to bits, for example a 32-byte key gives 256.
		return rawKey.length << 3; // in bits
	}
	
	private byte[] stripSignByte(byte[] val)
	{
		byte[] rval = val;
		// Strips a leading zero sign byte only for odd lengths above one when the next byte has
		// its top bit set; 2^63 encodes as nine bytes 0x00 0x80 ... and becomes eight.
		if( rval != null &&  rval.length > 1 && ( rval.length % 2 == 1 )
			&& rval[0] == (byte)0 && ((rval[1] & 0x80) == 0x80) )
		{ 
			rval = new byte[val.length - 1];
			System.arraycopy(val, 1, rval, 0, rval.length);
		}
		return rval;
	}

	/**
	 * Message texts for the exceptions in this class, filled once when the class loads.
	 */
	private static final String[] strings;
	static
	{
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++)
		{
			// each character is XORed with a repeating 5-value key
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++)
			{
				int key;
				switch (pos % 5)
				{
				case 0:
					key = 56;
					break;
				case 1:
					key = 93;
					break;
				case 2:
					key = 107;
					break;
				case 3:
					key = 122;
					break;
				default:
					key = 70;
					break;
				}
				// Each character is XORed with a key chosen by its position modulo 5, and the
				// result is interned.
				chars[pos] = (char) (chars[pos] ^ key);
			}
			strings[index] = new String(chars).intern();
		}
	}
}
