/*
 * Reads and writes the framing header of a GSS token: an outer tag and DER length, then the
 * mechanism OID, then the mechanism-specific body. The parsing constructors call parseHeader,
 * which checks the tag, decodes the length with readLength and decodeLength, reads the OID and
 * subtracts its size to get mechTokenLen. readMechToken can then pull exactly that many body
 * bytes. The (Oid, byte[]) constructor feeds asn1Encode instead, which wraps the OID and body
 * together and records encodedLen.
 */
package com.ibm.security.jgss;

import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

public class TokenHeader
{

  private static final byte ZERO_BYTE = 0;
  private static final byte GSS_TOKEN_TAG = 0x60;
  /**
   * Set by parseHeader or the encoding constructor; parsing fails before this is left null, so a
   * parsed header always has a mechanism.
   */
  private Oid mechanism = null;
  /**
   * Stays null after parsing unless readMechToken is requested, so getMechToken returns null in
   * that case.
   */
  private byte[] mechToken = null;
  /**
   * Only parsing sets this; a header built from (Oid, byte[]) reports 0 here even when its token
   * is non-empty.
   */
  private int mechTokenLen = 0;
  /**
   * Stays 0 until one of the asn1Encode methods succeeds.
   */
  private int encodedLen = 0;
  private Debug debug = new Debug();
 private static final String[] strings;

  static {
    // The message table is built once at class load; every entry is run through decode and
    // referred to only by index below.
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", ""
    };
    String[] strs = new String[22];
    for (int i = 0; i < encoded.length; i++) {
      strs[i] = decode(encoded[i]);
    }
    strings = strs;
  }

  // undo the XOR masking applied to the message strings
  private static String decode(String s)
  {
    // Each character is XORed with one of five masks chosen by its index modulo 5, and the result
    // is interned.
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 83;
          break;
        case 1:
          mask = 1;
          break;
        case 2:
          mask = 50;
          break;
        case 3:
          mask = 105;
          break;
        default:
          mask = 126;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }


  /**
   * The null check runs first, because ByteArrayInputStream would fail on a null array outside the
   * GSSException path.
   */
  public TokenHeader(byte[] buf)
       throws GSSException
  {
     if (buf == null)
      {
	I18NException.throwGSSException(GSSException.FAILURE,
					ZERO_BYTE, strings[9]);
      }

    parse(new ByteArrayInputStream(buf), false);
  }


  public TokenHeader(byte[] buf, boolean readMechToken)
       throws GSSException
  {
        if (buf == null)
      {
	I18NException.throwGSSException(GSSException.FAILURE,
					ZERO_BYTE, strings[3]);
      }

    parse(new ByteArrayInputStream(buf), readMechToken);
  }


  /**
   * No null check is done here; parseHeader rejects a null stream as a defective token.
   */
  public TokenHeader(InputStream is)
       throws GSSException
  {
     parse(is, false);
  }


  public TokenHeader(InputStream is, boolean readMechToken)
       throws GSSException
  {

    parse(is, readMechToken);
  }


  /**
   * The header is always consumed first, since readMechToken needs the mechTokenLen that
   * parseHeader computes.
   */
  private void parse(InputStream is, boolean readMechToken)
       throws GSSException
  {

      parseHeader(is);
      if (readMechToken) {
	  readMechToken(is);
      }
  }

    /**
     * The references are stored as given and nothing is checked until asn1Encode runs.
     */
    public TokenHeader(Oid mech, byte[] token) throws GSSException {
	mechanism = mech;
	mechToken = token;
    }

    public void asn1Encode(OutputStream os) throws GSSException {
	if(os == null) {
	    I18NException.throwGSSException(GSSException.FAILURE,
					    ZERO_BYTE, strings[8]);
	}
	byte[] bytes = asn1Encode();
	if(bytes != null) {
	    try {
		// Set before the write, so it holds the encoded size even if the write then fails.
		encodedLen = bytes.length;		
		os.write(bytes);
		os.flush();
	    } catch(Exception e) {
		I18NException.throwGSSException(GSSException.FAILURE,
						ZERO_BYTE, strings[7],
						new String[] {e.toString()});
	    }
	}
    }

    /**
     * Both fields must be non-null; the result is the OID's DER bytes followed by the token body,
     * framed under one outer tag and length.
     */
    public byte[] asn1Encode() throws GSSException {
	byte[] result = null;

	if (mechanism == null) {
	    throw new GSSException(GSSException.FAILURE, ZERO_BYTE, 
				   strings[20]);
	}
	
	if (mechToken == null) {
	    throw new GSSException(GSSException.FAILURE, ZERO_BYTE,
				   strings[19]);
	}

	try {
	    byte[] mechBytes = mechanism.getDER();
	    debug.out(6, strings[18]);
	    debug.out(6, mechBytes);
	    debug.out(6, strings[17]);
	    debug.out(6, mechToken);

	    // With an 11-byte OID encoding and a 100-byte token this array is 111 bytes, the OID
	    // first.
	    byte[] bytes = new byte[mechToken.length + mechBytes.length];
	    System.arraycopy(mechBytes, 0, bytes, 0, mechBytes.length);
	    System.arraycopy(mechToken, 0, bytes, mechBytes.length, 
			     mechToken.length);
	    
	    DerOutputStream out = new DerOutputStream();
	    // The outer constructed tag is placed in front of the combined bytes and its length covers
	    // both the OID and the body.
	    out.write(DerValue.createTag((byte) 64, true, 
					 (byte) 0), bytes);
	    result = out.toByteArray();
	    debug.out(6, strings[16]);
	    debug.out(6, result);
	    encodedLen = result.length;
	} catch(Exception e) {
	    I18NException.throwGSSException(GSSException.FAILURE,
			    ZERO_BYTE, strings[21],
			    new String[] {e.toString()});
	}
	return result;
    }

  public Oid getMechanism()
  {

    return mechanism;
  }


  public int getMechTokenLen()
  {

    return mechTokenLen;
  }

  public byte[] getMechToken()
  {
      return mechToken;
  }

  // estimate token length for a given mechToken length
  static int computeTokenLength(Oid oid, int bodySize)
    throws GSSException
  {
      // For a 200-byte body and an 11-byte OID, dataSize is 211, which needs a 2-byte length
      // field, giving 1 + 2 + 211 = 214.
      int dataSize = bodySize + oid.getDER().length;
      int sizeFieldLen = lengthFieldSize(dataSize);
      return 1 + sizeFieldLen + dataSize;
  }

    // compute the size of a length field given the data size
    static private int lengthFieldSize(int length) {
	// for body size up to 127, 1 byte is enough
	if (length < (1<<7)) 
	    return 1;
	// for body size up to 255, 2 bytes are enough
	else if (length < (1<<8))
	    return 2;
	// for body size up to 65535, 3 bytes are enough
	else if (length < (1<<16))
	    return 3;
	// for body size up to some 16,000,000, 4 bytes are enough
	else if (length < (1<<24))
	    return 4;
	// for everything else, 5 bytes is the max
	return 5;
    }
    
  private void parseHeader(InputStream is)
       throws GSSException
  {

    if(is == null) {

      I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, ZERO_BYTE, strings[14]);
    }

    try {

      // At end of stream read returns -1, which never matches the tag, so an empty input is
      // reported as defective here.
      int type = is.read();
      if (type != GSS_TOKEN_TAG) {

	I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, ZERO_BYTE, strings[13], new String[] { Byte.toString(((byte) type))});
      }

      int len = readLength(is);

      debug.out(10, strings[11] + len);

      // These bytes include the OID's own tag and length, so subtracting them below leaves only
      // the body size.
      byte[] mechBytes = new DerValue(is).toByteArray();
      mechanism = new Oid(mechBytes);

      debug.out(10, strings[12] + mechanism);

      // With an outer length of 113 and 11 OID bytes, the body is 102 bytes.
      mechTokenLen = len - mechBytes.length;

      // A negative result means the outer length cannot even hold the OID.
      if (len < 0 || mechTokenLen < 0) {
	I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, ZERO_BYTE, strings[10], new String[] { Integer.toString(len) });
      }

      debug.out(10, strings[15] + mechTokenLen);
    } catch(GSSException ge) {

      throw ge;
    } catch(Exception e) {

      I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, ZERO_BYTE, strings[10], new String[] { e.toString()});
    }
  }


  private void readMechToken(InputStream is)
       throws GSSException
  {
      int r = 0;
      if (mechTokenLen < 0) {
	  I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN,
			 ZERO_BYTE, strings[1],
			  new Integer[] {new Integer(mechTokenLen), new Integer(r)});
      }
      // read in bounded chunks so that storage grows only with data actually present
      int chunkSize = Math.min(mechTokenLen, 8192);
      // For mechTokenLen 20000 the buffer starts at 8192 and reads take 8192, 8192 and 3616 bytes;
      // for 0 the loop never runs and the token is empty.
      ByteArrayOutputStream collected = new ByteArrayOutputStream(chunkSize);
      try {
	  byte[] chunk = new byte[chunkSize];
	  while (r < mechTokenLen) {
	      int n = is.read(chunk, 0, Math.min(chunk.length, mechTokenLen - r));
	      if (n <= 0) {
		  // When the very first read hits end of stream, r becomes -1 so the error reports that
		  // nothing could be read.
		  if (r == 0 && n < 0) {
		      r = n;
		  }
		  break;
	      }
	      collected.write(chunk, 0, n);
	      r += n;
	  }
      } catch (Exception e) {
	  I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN,
		     ZERO_BYTE, strings[0], new String[] { e.toString() });
      }
      // A short stream stops the loop early, and the count mismatch is raised here rather than
      // returning a truncated token.
      if (r != mechTokenLen) {
	  I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN,
			 ZERO_BYTE, strings[1],
			  new Integer[] {new Integer(mechTokenLen), new Integer(r)});
      }
      mechToken = collected.toByteArray();
      
      debug.out(6, strings[2]);
      debug.out(6, mechToken);
  }

    private int readLength(InputStream in) throws GSSException
    {
	// The first byte is read here and handed to decodeLength, which reads any further length bytes
	// from the same stream.
	try { return decodeLength(in.read(), in);
	}
	catch (GSSException e) { throw e; }
	catch (Exception e) 
	    {
		I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, ZERO_BYTE, strings[4], new String[] {e.toString() } );
	    }
	return(-1);}
    
    private int decodeLength(int lf,InputStream in) throws GSSException
	{        int llen = -1;
	int length = -1;

        // short form?   If top bit is zero, then this is the length.
        if ((lf & 0x80) == 0)
            length = lf;
        else
            {
            //
            // long form.  Low order seven bits contain length of the length.
            // we support from 0 to 4 bytes, to permit lengths from 0 to
            // (2^31 - 1) and to reject a 5 byte encoding with value of
            // 2^31, which is not representable as an integer.
            //
            llen = lf & 0x7f;
	    try{
            if (llen == 0)
                return(-1);                 // indefinite length -- not supp.
	    } catch (Exception e) { throw e;}

            // At most four length bytes are accepted, keeping the value within an int; for example
            // 0x82 followed by 0x01 0x2C gives llen 2 and length 300.
            if (llen < 0 || llen > 4)
                I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, ZERO_BYTE, strings[6],
			  new Integer[] { new Integer ( llen ) } );
	    
	    try {
            length = 0;
            // Each pass shifts the value one byte left and adds the next byte, most significant
            // first.
            while (llen-- > 0)
                {
                length <<= 8;
                int value = in.read();
                length += (((int) value) & 0xFF);
                }
	    } catch (Exception e) {
	     I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, ZERO_BYTE, strings[5],
                            new String[] { e.toString()});
	    }
	    
	    }
	return(length);
	}



    /**
     * Returns the size from the last successful asn1Encode, or 0 if none has run.
     */
    public int getEncodedLength() {
	return encodedLen;
    }



}
