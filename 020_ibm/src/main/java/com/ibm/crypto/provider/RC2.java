package com.ibm.crypto.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

public final class RC2 extends CipherSpi implements KeyedCipher {


  // use to buffer partial blocks
  private byte[] buffer = null;

  // the number of bytes the current mode processes at a time
  private int blockSize = 0;

  //bufferedLength indicate the amount of data buffered
  private int bufferedLength = 0;

  //holdback is the amount of data kept back in the buffer by engineUpdate
  private int holdback = 0;

  //padRemaining is used to keep track of how much padding to remove
  private int padRemaining = 8;

  // to build padding schemes
  private Padding padding = null;

  // to access core code
  private SymmetricCipher engine = null;

  //keep track of the mode the variable
  private int modeId;

  // true while decrypting or unwrapping
  private boolean decrypting = false;

  //used to keep track of the mode

  private static final int MODE_ECB  = 0;
  private static final int MODE_CBC  = 1;
  private static final int MODE_CFB  = 2;
  private static final int MODE_OFB  = 3;
  private static final int MODE_CFB64= 4;
  private static final int MODE_CFB1 = 5;
  private static final int MODE_CTS  = 6;


  // core code
  private SymmetricCipher core;


  public RC2() {
    if (!IBMJCE.verifyClass(this.getClass()))
      throw new SecurityException(STRINGS[16]);
    try {
      createCore();
      blockSize = 8;
      this.buffer = new byte[2*(blockSize)];


	modeId = MODE_ECB;
	ECBMode ecb = new ECBMode();
        ecb.initCipher(core);
        engine = ecb;
	padding = new NoPadding();
      }
    catch(NoSuchAlgorithmException e) {
    }
  }



  public RC2(String mode, String padding) throws NoSuchAlgorithmException, NoSuchPaddingException {
      if (!IBMJCE.verifyClass(this.getClass()))
	  throw new SecurityException(STRINGS[16]);
    createCore();
    blockSize = 8;
    buffer = new byte[2*blockSize];

      if (mode.equalsIgnoreCase(STRINGS[11])) {
	  modeId = MODE_ECB;
	  ECBMode ecb = new ECBMode();
        ecb.initCipher(core);
        engine = ecb;
    }
      else { 
	  this.engineSetMode(mode);
      }

    if(padding.equalsIgnoreCase(STRINGS[15]))
    {
      this.padding = new NoPadding();
    }
    else {
	this.engineSetPadding(padding);
    }
  }



  private void createCore() {
    core = new RC2Core();
  }



  protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
    if (mode == null)
      throw new NoSuchAlgorithmException(STRINGS[7]);
    String upperMode = mode.toUpperCase(Locale.ENGLISH);

    if (upperMode.equals(STRINGS[11]))
    {
      // the current mode is left unchanged
      return;
    }

   else if (upperMode.equals(STRINGS[4])) {
      modeId = MODE_CBC;

        FeedbackCipherBase cbc = new FeedbackCipherBase();
        cbc.initCipher(core);
        engine = cbc;
    }
    else if (upperMode.equals(STRINGS[10]))
    {
      modeId = MODE_CTS;

      // this mode handles partial blocks itself, so no padding is used
      engine = new CipherFeedback(core);
      holdback = 9;
      padding = null;
    }

    else if (upperMode.startsWith(STRINGS[6]))
    {
	modeId = MODE_CFB;

      blockSize = parseBitsSuffix(mode, STRINGS[6].length(), 8);

      CipherFeedbackParamMode ecfb = new CipherFeedbackParamMode(blockSize);
      ecfb.initCipher(core);
      engine = ecfb;
    }
    else if (upperMode.startsWith(STRINGS[12]))
    {
	modeId = MODE_OFB;

      blockSize = parseBitsSuffix(mode, STRINGS[12].length(), 8);

      OFBMode oe = new OFBMode(blockSize);
      oe.initCipher(core);
      engine = oe;
    }
    else if (upperMode.equals(STRINGS[5]))
    {
	modeId = MODE_CFB64;

      CFB64Mode cfb64 = new CFB64Mode();
      cfb64.initCipher(core);
      engine = cfb64;
    }
    else if (upperMode.equals(STRINGS[8]))
    {
	modeId = MODE_CFB1;

      CFB1Mode cfb1 = new CFB1Mode();
      cfb1.initCipher(core);
      engine = cfb1;

      blockSize = 1;
      padding = null;
    }
    else throw new NoSuchAlgorithmException(STRINGS[9]+mode+STRINGS[13]);
  }



  /* parseBitsSuffix is provided as a static method - specify the mode string name,
		       where the number of bits will be, and a default value; the
		       return value is a number of bytes for the mode, or the
		       default value if the name has no suffix */
  private static int parseBitsSuffix(String name, int where, int defaultValue)
      throws NoSuchAlgorithmException
  {
    int retvalue;
    int retvalBytes;
    if (name.length() <= where)
    {
      retvalue = defaultValue;
      return (retvalue);
    }

    try
    {
      retvalue = Integer.valueOf(name.substring(where));
      retvalBytes = (int) (retvalue >> 3);
      if ((retvalue % 8 != 0) || (retvalBytes > defaultValue))
      {
        throw new NoSuchAlgorithmException(STRINGS[0] + name);
      }
    }
    catch(NumberFormatException e)
    {
      throw new NoSuchAlgorithmException(STRINGS[1] + name + STRINGS[2]);
    }

    return (retvalBytes);
  }



  protected void engineSetPadding(String padding) throws NoSuchPaddingException {

    if (padding == null)
    {
      throw new NoSuchPaddingException(STRINGS[30]);
    }

    if (padding.equalsIgnoreCase(STRINGS[31]))
      this.padding = null;
    else if (padding.equalsIgnoreCase(STRINGS[33]))
    {
      ISO10126PaddingScheme isoPad = new ISO10126PaddingScheme(8);
      this.padding = isoPad;
    } else if (padding.equalsIgnoreCase(STRINGS[15]))
    {
      if (engine != null)
      {
        if (modeId == MODE_CFB1 || modeId == MODE_CTS)
        {

          this.padding = null;

          throw new NoSuchPaddingException((modeId == MODE_CFB1 ? STRINGS[8]:STRINGS[10]) + STRINGS[34]);
        }
      }
    }
    else throw new NoSuchPaddingException(STRINGS[32] + padding + STRINGS[2]);
  }



  protected int engineGetBlockSize() {
    return 8;
  }



  protected int engineGetOutputSize(int inputLen) {
	int min = bufferedLength + inputLen;
	if (padding == null) return min;
	if (decrypting) return min;  // decrypted text will be shorter
	if ( blockSize != 8 ) {
		if ( min < padRemaining ) return padRemaining;
        return min + 8 - ((min - padRemaining) % 8);
	}
	// Otherwise figure out the pad bytes type and length...
	int pad = padding.padLength(min);   // This is how much to pad by...
	return min + pad;  // buffered + input + pad is the size of all the data we will need.
  }





  protected byte[] engineGetIV() {
    if (modeId == MODE_ECB) return null;
    return ((FeedbackCipher) engine).getIV();
  }



  protected int getEffectiveBits() {
	  return ( (RC2Core) core ).getEffectiveKeyBits();
  }


  /*
   * Returns RC2 parameters holding the effective key bits and the IV,
   * or null in ECB mode or when there is no IV.
   */
  protected AlgorithmParameters engineGetParameters() {
	if ( modeId == MODE_ECB ) return null;   // No params
	byte[] iv = engineGetIV(); if (iv == null) return null;  // No iv
	RC2ParameterSpec params = new RC2ParameterSpec( getEffectiveBits(), iv );
	AlgorithmParameters apms = null;
        // get algorithm params for RC2
        try {
          apms = AlgorithmParameters.getInstance(STRINGS[29], STRINGS[27]);
        } catch (NoSuchAlgorithmException e) {
		throw new RuntimeException( STRINGS[28] );
	} catch (NoSuchProviderException e) {
		throw new RuntimeException( STRINGS[28] );
	}

	// initialize the params with the parameter spec
	try {
	   apms.init(params);
	} catch (InvalidParameterSpecException e) {
		throw new RuntimeException( STRINGS[26] );
	}

	// return the parameters
	return apms;
  }


  protected void engineInit(int opmode, Key key, SecureRandom random)
	throws InvalidKeyException {


      if (opmode == Cipher.ENCRYPT_MODE ||
	  opmode == Cipher.WRAP_MODE ) {
	  decrypting = false;
      } else if (opmode == Cipher.DECRYPT_MODE ||
		 opmode == Cipher.UNWRAP_MODE) {
	  if ( modeId != MODE_ECB )
	      throw new InvalidKeyException(STRINGS[25]);
	  decrypting = true;
      } else {

	  decrypting = false;
      }

      //if there is no key defined - throw an exception
      if (key == null)
      throw new InvalidKeyException(STRINGS[24]);


      //reset the values for this to dispose of any partial buffering that may have taken place
      bufferedLength = 0;
      padRemaining = 8;
    if (modeId == MODE_ECB)
    {
      engine.init(key);
      return;
    } else if (modeId == MODE_CFB1) {
	// cfb1 encryption only allowed
	decrypting = false;

    }

    byte[] iv = new byte[8];
    if (random == null) random = new SecureRandom();
    random.nextBytes(iv);
    IvParameterSpec params = new IvParameterSpec(iv);
    try {
      engine.init(key, params);
    } catch (InvalidAlgorithmParameterException e) {
    }
  }



  protected void engineInit(int opmode, Key key,
		  AlgorithmParameterSpec spec, SecureRandom random)
	throws InvalidKeyException, InvalidAlgorithmParameterException {


      if (opmode == Cipher.ENCRYPT_MODE ||
	  opmode == Cipher.WRAP_MODE) {
	  decrypting = false;
      } else if (opmode == Cipher.DECRYPT_MODE ||
		 opmode == Cipher.UNWRAP_MODE) {

	  // decrypting in a mode other than ECB needs the parameters
	  if (modeId != MODE_ECB && spec == null)
	      throw new InvalidAlgorithmParameterException(STRINGS[25]);
	  decrypting = true;
      } else {

	  decrypting = false;
      }




    if (key == null)
      throw new InvalidKeyException(STRINGS[24]);

    //reset the values for this to dispose of any partial buffering that may have taken place
    bufferedLength = 0;
    padRemaining = 8;

    if (modeId == MODE_ECB)
    {
      if (spec != null) {
        engine.init(key, spec);
      } else {
        engine.init(key);
      }
      return;
    }


    if (modeId == MODE_CFB1) decrypting = false; // cfb1 encryption only allowed

    if (spec != null) {
	if (spec instanceof RC2ParameterSpec)
          engine.init(key, spec);
        else if (spec instanceof IvParameterSpec)
          engine.init(key, spec);
	else throw new InvalidAlgorithmParameterException(STRINGS[14]);
      } else {
	  if (random == null)
          engine.init(key);
	  else {
	      byte [] iv = new byte[8];
	      random.nextBytes (iv);
	      IvParameterSpec params = new IvParameterSpec (iv);
	      engine.init(key, params);
	  }
    }
  }


  protected void engineInit(int opmode, Key key, AlgorithmParameters params,
			    SecureRandom ran) throws InvalidKeyException,
	InvalidAlgorithmParameterException {


	RC2ParameterSpec apms = null;
        if ( params != null ) {
		try
		  {
		    apms = params.getParameterSpec( RC2ParameterSpec.class );
		  }
		catch (InvalidParameterSpecException e)
                  {
		    throw new InvalidAlgorithmParameterException( STRINGS[14] );
		  }
	}

	engineInit(opmode, key, apms, ran);  // invoke standard engineInit
  }


  /**
   * engineUpdate...
   *
   */
  protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {

    byte[] output = null;
    try   {
        byte[] obuf = new byte[engineGetOutputSize(inputLen)];
        int outlen = engineUpdate(input,inputOffset,inputLen,obuf,0);
        if ( outlen == obuf.length )
            output = obuf;
        else {
            output = new byte[outlen];
            System.arraycopy(obuf,0,output,0,outlen);
            if (decrypting) Arrays.fill( obuf, 0, outlen, (byte) 0 );
        }
    }
    catch (ShortBufferException e) {
    }
    return output;
  }



  /*
   * @param input = input byte array
   * @param inputOffset = where to start in the input array
   * @param inputLen = how much data available for use
   * @param output = the output array
   * @param outputOffset = where to start in the output array
   */
  protected int engineUpdate(byte[]input, int inputOffset, int inputLen,
			     byte[]output, int outputOffset)
                  throws ShortBufferException {

        int rc;
	int offs=0;
	int block = blockSize;
        byte [] [] toBeWiped = new byte [5] [];
        int toBeWipedNum = 0;
        int sol;

        try {
        // If the input and output arrays are the same and the regions overlap, the input is copied first
        // so that writing the output cannot trash input that is still needed.
        if ( input == output ) {
            sol = inputOffset - outputOffset;
		    if ( (sol<0 && sol>-inputLen) ||  (sol>=0 && sol < (bufferedLength + engineGetBlockSize() )) ) {
                    byte [] nin = new byte [inputLen];
                    System.arraycopy(input,inputOffset,nin,0,inputLen);
                    input = nin;
                    inputOffset = 0;
                    if ( !decrypting ) toBeWiped[toBeWipedNum++] = nin;
		    }
        }

        // How many bytes are we going to process?  (Hold a block back...)
        if(((rc = bufferedLength + inputLen - holdback) > 0) &&
           ((padding != null) && (decrypting == true)) )
            //keep the last block back for unpadding
            rc = rc - 8;

	rc = (rc > 0) ? (rc - (rc%block)) : 0;

	if ((output == null) || ((output.length - outputOffset) < rc))
	{
	    throw new ShortBufferException(STRINGS[17] + rc + STRINGS[18]);
	}


	if (rc != 0) {
	    int offi=0, lenb=bufferedLength;
            byte [] tbuf = new byte [ rc ]; // We are going to dump everything into this array (immed.).
            offs = rc - lenb;
            if ( offs < 0 ) {
                // rc < lenb, so only buffered data is processed
                offs = 0;
                offi = 0;
                lenb = rc;
            }
	    if (bufferedLength != 0) { System.arraycopy(buffer,0,tbuf,offi,lenb); }
            if ( offs > 0 ) System.arraycopy(input,inputOffset,tbuf,lenb,offs);
            if ( !decrypting ) toBeWiped[toBeWipedNum++] = tbuf;
            try {
		    if(decrypting)
                    engine.decrypt(tbuf,0,rc,output,outputOffset);
                else
                    engine.encrypt(tbuf,0,rc,output,outputOffset);
            } catch (IllegalBlockSizeException e) {
            }

            // calculate padRemaining
            if ( blockSize != 8 ) { //not 8 byte block
		if ( rc < padRemaining )
                padRemaining = padRemaining - rc;
		else padRemaining = 8 -
                    ((rc-padRemaining) % 8);
            }
            inputLen -= offs;
            inputOffset += offs;
            outputOffset += rc;
            bufferedLength -= lenb;
            if (bufferedLength > 0) {
                System.arraycopy(buffer, lenb, buffer, 0, bufferedLength);
            }
	}

	//here either
	//1:  there was no initial data to encrypt
	//2:  there was some initial data and it was an exact match - no leftovers yet
	//3:  there was initial data to process and some left over because there wasnt enough to process

	if(inputLen > 0)
	    System.arraycopy(input,inputOffset, buffer, bufferedLength, inputLen);
        bufferedLength += inputLen;
        if ( rc < 0 ) rc = 0;
        return rc;
        } finally {
            // Blank all locally allocated buffers
            if ( toBeWiped != null ) {
                for (int i = 0; i < toBeWipedNum; i++)
                    Arrays.fill( toBeWiped[i], (byte) 0 );
            }
        }
    }

  /*
   * This is the single-part finish operation. It encrypts
   * any input data that is provided based on the modeId
   * and the padType.
   * @param byte[] input - input data to encrypt
   * @param inputOffset - offset into the input data
   * @param inputLen - the amount of input data
   */
  protected byte[] engineDoFinal(byte[]input,int inputOffset,
                                 int inputLen)
                  throws IllegalBlockSizeException, BadPaddingException {
    byte[] output = null;
        try   {
            byte [] obuf = new byte [engineGetOutputSize(inputLen)];
            int outlen =  engineDoFinal(input,inputOffset,inputLen,obuf,0);
            if (outlen < obuf.length)
            {
                output = new byte[outlen];
                if (outlen!=0) {
                  System.arraycopy(obuf,0,output,0,outlen);
                  if (decrypting) Arrays.fill( obuf, 0, outlen, (byte) 0 );
            }
            }
        else
                output = obuf;
        }
	catch ( ShortBufferException e ) {}

	return output;
  }



  protected int engineDoFinal(byte[]input,int inputOffset,
                              int inputLen, byte[]output, int outputOffset)
		  throws IllegalBlockSizeException, ShortBufferException,
			 BadPaddingException {

        byte[] tbuf, work=null;
	int opadLength;
	int doFinalLength;
	int outputLength;
    int rc=0;
        byte [] [] toBeWiped = new byte [5] [];
        int toBeWipedNum = 0;
        int mb;

        try {
        // If the input and output arrays are the same and the regions overlap, the input is copied first
        // so that writing the output cannot trash input that is still needed.
        if ( input == output ) {
            mb = inputOffset - outputOffset;
            if ( (mb<0 && mb>-inputLen) || (mb>=0 && mb < (bufferedLength + engineGetBlockSize() )) ) {
                byte [] nin = new byte [inputLen];
                System.arraycopy(input,inputOffset,nin,0,inputLen);
                input = nin;
                inputOffset = 0;
                if ( !decrypting ) toBeWiped[toBeWipedNum++] = nin;
            }
        }


    doFinalLength = bufferedLength + inputLen; // length of the data that will be processed
    outputLength = doFinalLength;

    if ( blockSize != 8 ) { //not 8 byte block
      // padRemaining is updated here for the final data
      if ( doFinalLength < padRemaining )
        padRemaining = padRemaining - doFinalLength;
      else padRemaining = 8 - ((doFinalLength-padRemaining) % 8);
      opadLength = padRemaining;
    }
    else {
	if (padding != null)
        opadLength = padding.padLength(doFinalLength);   // This is how much to pad by...
      else opadLength = 0;
    }
    if ( (padRemaining > 0) && (padRemaining != 8) && (padding != null) && (decrypting == true) ) {
      throw new IllegalBlockSizeException(STRINGS[21]);
    }
    if ( decrypting == false && padding != null ) outputLength += opadLength;   // encrypted output includes the padding
    //  Unless padding is removed afterwards, the output better be large enough to handle it all!
    if ( output == null || ((output.length - outputOffset) < outputLength) &&
	 (decrypting == false || padding == null) ) {
      // failure due to short buffer
      throw new ShortBufferException(STRINGS[20] + (output.length - outputOffset) + STRINGS[19] + outputLength + STRINGS[23]);
    }

    // When encrypting with padding, the data is copied into a new buffer and padded there, so the
    // internal buffer and the input are left untouched. Otherwise the data is processed directly,
    // through a work buffer when the padding has to be removed after decrypting.
    byte [] use = null;
    tbuf = null;
	if ( padding != null && decrypting == false ) {
        use = new byte[outputLength];
        if (bufferedLength != 0)
          System.arraycopy(buffer,0,use,0,bufferedLength);// Old buffered data
        if (inputLen != 0)
          System.arraycopy(input,inputOffset,use,bufferedLength,inputLen);// New buffered data
        toBeWiped[toBeWipedNum++] = use;
            padding.padWithLen(use,doFinalLength,opadLength);    // Add the padding after the data
        rc = cryptBlocks( use, 0, output, outputOffset, outputLength);
    }
	else {  // We are decrypting, or we are encrypting without using padding...
	    use = output;
	    mb = outputOffset;
        if ( padding != null ) { // work buffer only exists for padding...
	        work = new byte[doFinalLength];
	        use = work;
		mb = 0; // work buffer offset
		if ( decrypting ) toBeWiped[toBeWipedNum++] = work;
	}
	if ( bufferedLength == 0 )
            rc = cryptBlocks( input, inputOffset, use, mb, inputLen );
	else {
            tbuf = new byte[doFinalLength];
          System.arraycopy(buffer,0,tbuf,0,bufferedLength); // Old buffered data
          if (inputLen != 0)
            System.arraycopy(input,inputOffset,tbuf,bufferedLength,
                             inputLen);// New buffered data
          if ( !decrypting ) toBeWiped[toBeWipedNum++] = tbuf;
          rc = cryptBlocks( tbuf, 0, use, mb, doFinalLength );
	}
    }

    // Finish up.
    if ( decrypting && padding != null ) {
        // work holds the decrypted bytes, the padding is removed from them
        int nl;
        if ( (nl=padding.unpad(work,0,rc)) < 0 ) { // Finishing up bad data exception
            throw new BadPaddingException( STRINGS[22] );
	} else rc = nl;
        if ( (output.length - outputOffset) < rc ) {
      throw new ShortBufferException(STRINGS[20] + (output.length - outputOffset) + STRINGS[19] + rc + STRINGS[23]);
        }
        for (int i=0; i<rc; i++) output[i+outputOffset]=work[i]; // copy the decrypted text that we found, into the output buffer
    }
    bufferedLength = 0;
    padRemaining = 8;
    if (modeId != MODE_ECB)
        ((FeedbackCipher)engine).reset(); // reset the mode
    if ( !decrypting && buffer != null )
        toBeWiped[toBeWipedNum++] = buffer;
    return rc;
        } finally {
            // Blank all locally allocated buffers
            if ( toBeWiped != null ) {
                for (int i = 0; i < toBeWipedNum; i++)
                    Arrays.fill( toBeWiped[i], (byte) 0 );
            }
        }
  }

  private int cryptBlocks( byte [] ibuf, int ioffset, byte [] obuf, int ooffset, int bytes ) throws IllegalBlockSizeException
  {
        if ( ibuf == null || bytes == 0 ) return 0;
        // ECB, CBC and CFB64 need whole blocks; the other modes accept any length
        if ( modeId != MODE_CFB && modeId != MODE_OFB && modeId != MODE_CFB1 &&
             modeId != MODE_CTS &&
             (bytes % blockSize) != 0 )
          if (padding != null) {
            throw new IllegalBlockSizeException(STRINGS[35] + blockSize + STRINGS[37]);
          } else {
            throw new IllegalBlockSizeException (STRINGS[36] + blockSize + STRINGS[37]);
          }

        if (decrypting) {
            engine.decryptFinal(ibuf,ioffset,bytes,obuf,ooffset);
        }
        else {
            engine.encryptFinal(ibuf,ioffset,bytes,obuf,ooffset);
        }
        return bytes;
  }

  /**
   * Returns the key size of the given key object in bits.
   * @param cipherKey Key that encapsulates the cryptography key
   * @return key size in bits.
   */
  protected int engineGetKeySize(Key cipherKey) throws InvalidKeyException {
    return cipherKey.getEncoded().length * 8;
  }
  /**
   * Wraps the given key by encrypting its encoded form.
   * @param cipherKey the key to wrap
   * @return the wrapped key
   */
  protected byte[] engineWrap(Key cipherKey)
	throws IllegalBlockSizeException,InvalidKeyException {
          byte[] out = null;
	
	try {
		byte [] in = cipherKey.getEncoded();
		if (in==null || in.length==0)
			throw new InvalidKeyException(STRINGS[3]);
                out = engineDoFinal(in,0,in.length);
	} catch (BadPaddingException e) {}
		return out;
  }

  protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm,
                            int wrappedKeyType)
     throws InvalidKeyException,NoSuchAlgorithmException {
     Key key = null;
     byte []in;

        try {
          in = engineDoFinal(wrappedKey,0,wrappedKey.length);
        } catch (BadPaddingException e) {
            throw new InvalidKeyException();
        } catch (IllegalBlockSizeException e) {
            throw new InvalidKeyException();
        }
        switch (wrappedKeyType)
        {
        case Cipher.PUBLIC_KEY:
                key = ConstructKeys.constructPublicKey(in, wrappedKeyAlgorithm);
                 break;
        case Cipher.PRIVATE_KEY:
                key = ConstructKeys.constructPrivateKey(in, wrappedKeyAlgorithm);
                 break;
        case Cipher.SECRET_KEY :
                key = ConstructKeys.constructSecretKey(in, wrappedKeyAlgorithm);
                 break;
	}
     return key;
  }




  private static final String STRINGS[];
  // decodes the message table
  static {
    String strs[] = new String[38];
    int i = 0;

    String str = "";
    boolean flag = false;
    do
    {
      char ac1[] = str.toCharArray();
      for(int l = 0; l < ac1.length; l++)
          ac1[l] ^= l % 5 == 0 ? 22 : l % 5 == 1 ? 37 : l % 5 == 2 ? 108 : l % 5 == 3 ? 116 : 45;

      String s1 = (new String(ac1)).intern();
      strs[i++] = s1;
      str = "";
      if (i == strs.length)
        flag = true;
    } while(!flag);
    STRINGS = strs;
  }
}
