/*
 * Builds a secret key from a password spec: the constructor checks that every password character
 * is printable ASCII, copies the characters into bytes, overwrites the spec's array with spaces
 * and keeps the algorithm name. getEncoded writes the bytes and name as a DER octet string
 * followed by a printable string, and equals compares these encodings between keys whose algorithm
 * names match ignoring case. finalize clears the bytes.
 */
package com.ibm.crypto.provider;

import com.ibm.security.util.DerOutputStream;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * A secret key made from a printable ASCII password.
 *
 */

class PKCS5Key implements SecretKey {

    /**
     * Password bytes, one per character; zeroed and set to null by finalize.
     */
    private byte[] key;
    private String algorithm;

    /**
     * Create a PKCS5Key from the password and algorithm of the given spec.
     */
    public PKCS5Key(PKCS5KeySpec specs) throws InvalidKeySpecException {
        char[] passwd = specs.getPassword();
        if (passwd == null) {
            throw new InvalidKeySpecException(strings[1]);
        }
        for (int i=0; i < passwd.length; i++) {
            // Characters must lie in 0x20 to 0x7E, so a tab or any non-ASCII character is rejected
            // and the 0x7F mask below leaves each value unchanged.
            if ((passwd[i] < 0x20) || (passwd[i] > 0x7E)) {
               throw new InvalidKeySpecException(strings[2]);
            }
        }
        // Convert to bytes
        key = new byte[passwd.length];
        for (int i=0; i < passwd.length; i++) {
            key[i] = (byte)(passwd[i] & 0x7F);
        }
        // Overwrites the array returned by getPassword with spaces once it has been copied.
        Arrays.fill(passwd, (char)0x20);

        String algName = specs.getAlgorithm();
        // The algorithm name is checked only after the password has been copied and blanked.
        if (algName == null) {
            throw new InvalidKeySpecException(strings[0]);
        }
        algorithm = algName;
    }

    protected void finalize() {
        if (key != null) {
            Arrays.fill(key, (byte)0);
            key = null;
        }
    }

    public synchronized byte[] getEncoded() {
        DerOutputStream output = new DerOutputStream();
        try {
            // Writes the key bytes and then the algorithm name; if writing fails, null is returned
            // in place of a partial encoding.
            output.putOctetString(key);
            output.putPrintableString(algorithm);
        } catch (IOException e) {
            return null;
        }
            return output.toByteArray();
    }

    public String getAlgorithm() {
        return new String(algorithm);
    }

    public String getFormat() {
        return strings[3];
    }

    public int hashCode() {
        int	retval = 0;
        byte[] data = key;
        // Sums each byte times its index starting at index 1, e.g. bytes 0x41, 0x42, 0x43 give
        // 66*1 + 67*2 = 200, which is XORed with the hash of the lower-cased algorithm name so
        // case differences do not change the result.
        for (int i = 1; i < data.length; i++)
	        retval += data [i] * i;
        return getAlgorithm().toLowerCase().hashCode() ^ retval;
    }

    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (! (obj instanceof SecretKey))
            return false;

        SecretKey that = (SecretKey)obj;
        // Keys whose algorithm names differ, ignoring case, are unequal before any encoding is
        // computed.
        if (!that.getAlgorithm().equalsIgnoreCase(algorithm))
            return false;

        byte[] thatEncoded = that.getEncoded();
        boolean ret;
        // Compares the two full encodings with MessageDigest.isEqual, then zeros the other key's
        // encoded bytes.
        ret = MessageDigest.isEqual(this.getEncoded(), thatEncoded);
        Arrays.fill(thatEncoded, (byte)0);
        return ret;
    }

    static final long serialVersionUID = -3471069256160399636L;

private static final String[] strings;
static {
	// Same fill loop as the message table: j starting at -1 sends the first value to s[0], cases 0
	// and 1 fill s[1] and s[2], and case 2 stores s[3] and exits.
	String s[] = new String[4];
	String s1 = "";
	int i = 0;
	int j = -1;
	decode:
	do
	{
		char ac[] = s1.toCharArray();
		int l = 0;
		while(l < (s1 = new String(ac)).length()) 
		{
			int l1 = l % 5;
			char c;
			switch(l1)
			{
			case 0: // '\0'
				c = ']';
				break;

			case 1: // '\001'
				c = '[';
				break;

			case 2: // '\002'
				c = 'J';
				break;

			case 3: // '\003'
				c = 'b';
				break;

			default:
				c = ',';
				break;
			}
			ac[l] = (char)(s1.charAt(l) ^ c);
			l++;
		}
		String s2 = s1.intern();
		switch(j)
		{
		case 0: // '\0'
			s[i] = s2;
			s1 = "";
			i = 2;
			j = 1;
			break;
		case 1: // '\001'
			s[i] = s2;
			s1 = "";
			i = 3;
			j = 2;
			break;
		case 2: // '\002'
			s[i] = s2;
			break decode;

		default:
			s[i] = s2;
			s1 = "";
			i = 1;
			j = 0;
			break;
		}
	} while(true);
	strings = s;
}
}
