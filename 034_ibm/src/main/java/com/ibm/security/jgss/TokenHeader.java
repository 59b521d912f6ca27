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

/**
 * This class encapsulates a BER-encoded GSSHeader token, which looks like:
 *
 *       GSSHeader:  0x60 <body length> <oid> <mech token>
 *       where  0x60 is the application tag
 *
 */
public class TokenHeader {
    private static final byte ZERO_BYTE = 0x00;

    //0110 0000
    private static final byte APPLICATION_TAG = 0x60;

    private Oid mechanism = null;
    private byte[] mechToken = null;
    private int mechTokenLen = 0;
    private int encodedLength = 0;
    private Debug debug = new Debug();

    /**
     * @param buffer used to extract the header from. This constructor does neither copy the buffer,
     *                  nor close the stream. Mech token is not read and must be read explicitly
     * @throws GSSException on invalid token
     */
    public TokenHeader(byte[] buffer) throws GSSException {
        if (buffer == null) I18NException.throwGSSException(GSSException.FAILURE, 0, strings[0]);
        readHeader(new ByteArrayInputStream(buffer), false);
    }

    /**
     * @param buffer used to extract the header from. This constructor does neither copy the buffer,
     *                  nor close the stream. If onlyCheckAllExpectedAvailable == true, the mech token is read too,
     *                  otherwise it must be read explicitly
     * @throws GSSException on invalid token
     */
    public TokenHeader(byte[] buffer, boolean onlyCheckAllExpectedAvailable) throws GSSException {
        if (buffer == null) I18NException.throwGSSException(GSSException.FAILURE, 0, strings[0]);
        readHeader(new ByteArrayInputStream(buffer), onlyCheckAllExpectedAvailable);
    }

    /**
     * @param is a stream to read the header from. This constructor does neither copy the stream,
     *                  nor close it. Mech token is not read and must be read explicitly
     * @throws GSSException on invalid token
     */
    public TokenHeader(InputStream is) throws GSSException {
        // Read in the token
        readHeader(is, false);
    }

    /**
     * @param is a stream to read the header from. This constructor does neither copy the stream,
     *                  nor close it. If onlyCheckAllExpectedAvailable == true, the mech token is read too,
     *                  otherwise it must be read explicitly
     * @throws GSSException on invalid token
     */
    public TokenHeader(InputStream is, boolean onlyCheckAllExpectedAvailable) throws GSSException {
        // Read in the token
        readHeader(is, onlyCheckAllExpectedAvailable);
    }

    private void readHeader(InputStream is, boolean onlyCheckAllExpectedAvailable) throws GSSException {
        parseMechanism(is);
        if (onlyCheckAllExpectedAvailable)
            readMechToken(is);
    }

    /**
     * Construct a GSS-API token from the given mechanism oid and
     * mechanism token.
     *
     * @param mechanism oid for this token.
     * @param mechToken mechanism token to encapsulate this token.
     */
    public TokenHeader(Oid mechanism, byte[] mechToken) throws GSSException {
        this.mechanism = mechanism;
        this.mechToken = mechToken;
    }

    /**
     * Write the ASN.1 encoded form of this token, to an output stream.
     *
     * @param out the output stream for output.
     * @exception GSSException may be thrown.
     */
    public void asn1Encode(OutputStream out) throws GSSException
    {
                // Check input
                if (null == out)
                    I18NException.throwGSSException(
                                    GSSException.FAILURE, 
                                    0, 
                                    strings[12]);

                // Get the DER encoding.
                byte[] result = asn1Encode();
                if (null != result) {
                    try {
                        encodedLength = result.length;
                        out.write(result);
                        out.flush();
                    } catch (Exception e) {
                        I18NException.throwGSSException(
                                            GSSException.FAILURE, 
                                            0, 
                                            strings[15],
                                            new String[] {e.toString()});
                    }
                }
    }

   /**
    * Returns the ASN.1 encoded form of this token. ASN.1 tag 0x60 is applied at this point.
    */
    public byte[] asn1Encode() throws GSSException
    {
                if (mechanism == null) throw new GSSException(GSSException.FAILURE, 0, strings[6]);
                if (mechToken == null) throw new GSSException(GSSException.FAILURE, 0, strings[5]);
                try {
                        byte mechOidRaw[] = mechanism.getDER();
                        debug.out(6,strings[4]);
                        debug.out(6,mechOidRaw);
                        debug.out(6,strings[3]);
                        debug.out(6,mechToken);
                        byte[] buf = new byte[mechToken.length + mechOidRaw.length];
                        System.arraycopy(mechOidRaw, 0, buf, 0, mechOidRaw.length);
                        System.arraycopy(mechToken, 0, buf, mechOidRaw.length, mechToken.length);

                        DerOutputStream out = new DerOutputStream();
                        out.write(DerValue.createTag((byte)0x40,true,(byte)0x00), buf);
                        byte[] resultWithAsn1ApplicationTag = out.toByteArray();
                        debug.out(6,strings[1]);
                        debug.out(6,resultWithAsn1ApplicationTag);
                        encodedLength = resultWithAsn1ApplicationTag.length;
                        return resultWithAsn1ApplicationTag;
                } catch (Exception e) {
                        I18NException.throwGSSException(GSSException.FAILURE, 
                                                        0, 
                                                        strings[2],
                                                        new String[] {e.toString()});
                }
                return null; // can't get here but for java compiler
    }

    /**
     * Returns the mechanism oid of this token.
     */
    public Oid getMechanism() {
        return mechanism;
    }

    /**
     * Returns the business part of this header, required to read in the buffer after the header has been read
     */
    public int getMechTokenLen() {
        return mechTokenLen;
    }

    /**
     * Returns the mechanism token.
     */
    public byte[] getMechToken() {
           return mechToken;
    }

    /**
     * Returns the encoded size of a token with the given mechanism and mech token length
     */
    static int computeHeaderLength(Oid mechanism, int mechTokenLen) throws GSSException {
        int oidLen = mechanism.getDER().length;
        int bodyLength = oidLen + mechTokenLen;
        return bodyLength + derLengthSize(bodyLength) + 1 /*app tag*/; 
    }
    private static int derLengthSize(int l) {
        if (l<128) return 1;
        if (l<256) return 2;
        if (l<65536) return 3;
        if (l<16777216) return 4;
        return 5;
    }

    /**
     * Reads the tag, the length and the mechanism oid of the header
     */
    private void parseMechanism(InputStream is) throws GSSException {
        if (is == null)
               I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, 0, strings[12]);

        // read in the type
        try {

            byte tag = (byte) is.read();
            if (tag != APPLICATION_TAG)  I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, 0, strings[10], new String[] {Byte.toString(tag)});
            // read in the length
            int tokenContentLength = readLength(is);
            debug.out(10,strings[14]+tokenContentLength);

            byte[] oidBuff = (new DerValue(is)).toByteArray();
            mechanism = new Oid(oidBuff);

            debug.out(10,strings[13]+mechanism);

            // NB: mechanism token length has the OID already subtracted from it
            mechTokenLen = tokenContentLength - oidBuff.length;  
            debug.out(10,strings[11]+mechTokenLen);
        } catch (GSSException ex) {
            throw ex;
        } catch (Exception e) {
            I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, 0, strings[7], new String[] {e.toString()});
        }
    }

    /**
     * This method will read in the mechanism token.  It assumes that the mechanism header
     * has already been read in from the given buffer.
     */
    private void readMechToken(InputStream is) throws GSSException {

        int read = 0;
        if (mechTokenLen < 0)
            I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, 0, strings[9], new Integer [] {new Integer(mechTokenLen), new Integer(read)});

        // the buffer grows with the bytes actually received, not with the declared length
        byte[] chunk = new byte[Math.min(mechTokenLen, 8192)];
        ByteArrayOutputStream received = new ByteArrayOutputStream(chunk.length);
        try {
            while (read < mechTokenLen) {
                int n = is.read(chunk, 0, Math.min(chunk.length, mechTokenLen - read));
                if (n < 0)
                    break;
                received.write(chunk, 0, n);
                read += n;
            }
        } catch (Exception e) {
            I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, 0, strings[7], new String[] {e.toString()});
        }
        if (read != mechTokenLen)
            I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, 0, strings[9], new Integer [] {new Integer(mechTokenLen), new Integer(read)});
        mechToken = received.toByteArray();

        debug.out(6,strings[3]);
        debug.out(6,mechToken);
     }

     /**
      * This method will read in the byte buffer provided looking for the length
      * of the data.
      */
     private int readLength(InputStream is) throws GSSException {
        try {
            return decodeLength(is.read(), is);
        } catch (GSSException ex) {
           throw ex;
        } catch (Exception e) {
                I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, 0, strings[7], new String[] {e.toString()});
                return -1;
        }
     }

     /**
     * This method will decode the length information.
     */
     private int decodeLength(int firstByte, InputStream is) throws GSSException {
        int length = -1;
        
        int currentByte = firstByte;
        if ((currentByte & 0x00000080) == 0) {
            length = currentByte;
        } else {
            currentByte = currentByte & 0x0000007F;
            if (currentByte == 0)
                return -1;
            if (currentByte < 0 || currentByte > 4)
                I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, 0, strings[8], new Integer [] {new Integer(currentByte)});
            try {
                length = 0;
                while (currentByte>0) {
                    length = length << 8;
                    length += (0x000000FF & is.read());
                    currentByte -= 1;
                }
            } catch (Exception e) {
                I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, 0, strings[7], new String[] {e.toString()});
            }
        }
        return length;
     }

     /**
      * Returns the encoded length of the overall message (header + business), set once the token has been encoded
      */
     public int getEncodedLength() {
         return encodedLength;
     }

     private final static String[] strings =
     {
     decode(""),
     decode(""),
     decode(""),
     decode(""),
     decode(""),
     decode(""),
     decode(""),
     decode(""),
     decode(""),
     decode(""),
     decode(""),
     decode(""),
     decode(""),
     decode(""),
     decode(""),
     decode(""),
     };

     // Strings are stored XOR-masked with a repeating five-char key
     private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
     }
}
