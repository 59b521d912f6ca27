/*
 * Derives a secret key from a password-based spec at construction and keeps the derived bytes
 * alongside the password, salt, iteration count, key length and function name. The constructor
 * turns the password into bytes, then picks PBKDF1 or PBKDF2 by comparing the function name
 * against entries of a static string table, and fails if derivation yields null. Accessors,
 * equality and the DER encoding all read those fields, and finalize zeroes the key and password
 * bytes under the object lock.
 */
package com.ibm.crypto.plus.provider;

import com.ibm.crypto.plus.provider.icc.ICCException;
import com.ibm.crypto.plus.provider.icc.PBKDF;
import com.ibm.security.util.DerOutputStream;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.SecretKey;

class PKCS5DerivedKey implements SecretKey {

    /**
     * Derived key bytes; set by the constructor and cleared to null only by finalize.
     */
    private byte[] key;
    private byte[] pwd;
    private byte[] salt;
    private int iCount;
    private int keyLen;
    private String encrFunction;

    static final long serialVersionUID = 463050993315590179L;
    private IBMJCEPlusProvider provider = null;

    public PKCS5DerivedKey(IBMJCEPlusProvider provider, PKCS5DerivedKeySpec keySpec)
	throws InvalidKeySpecException, ICCException {

	this.provider = provider;

	char[] password = keySpec.getPassword();

	pwd = new byte[password.length];

	try {
	    // Each char keeps only its low 7 bits, so 'é' (0xE9) becomes 0x69, and pwd has the same
	    // length as the password.
	    for (int i = 0; i < password.length; i++)
		pwd[i] = (byte)(password[i] & 0x7F);

        } finally {

	    // Runs even if conversion throws, overwriting the array returned by getPassword with
	    // spaces.
	    Arrays.fill(password, ' ');
        }

	salt = keySpec.getSalt();
	iCount = keySpec.getIterationCount();
	keyLen = keySpec.getKeyLength();    // in bytes
	encrFunction = keySpec.getEncryptionFunction();

	// Three table entries select PBKDF1; any other function name goes to PBKDF2.
	if (encrFunction.equals(strings[2])
	    || encrFunction.equals(strings[3])
	    || encrFunction.equals(strings[4])) {
	    key = derivePbkdf1();
	}
	else {
	    key = derivePbkdf2();
	}

	if (key == null)
	    throw new InvalidKeySpecException(strings[1]);
    }

    private byte[] derivePbkdf1() throws ICCException {
	// PBKDF1 takes a whole spec, so the stored byte password is rebuilt into one first.
	PKCS5DerivedKeySpec spec = buildSpec();
	return PBKDF.deriveKeyPBKDF1(provider.a(), spec);
    }

    private byte[] derivePbkdf2() throws InvalidKeySpecException, ICCException {
	// Passes the stored byte password directly, and a 16-byte keyLen goes in as 128.
	return PBKDF.deriveKeyPBKDF2(provider.a(),
				     getEncryptionFunction(),
				     pwd,
				     salt,
				     iCount,
				     keyLen * 8);	// in bits
    }

    protected void finalize() throws Throwable {
	try {
	    // Holds the same monitor as getEncoded and getEncodedKey, so wiping cannot run while they
	    // read the arrays.
	    synchronized (this) {
		if (this.key != null) {
		    Arrays.fill(this.key, (byte)0);
		    this.key = null;
		}
                try {
		    if (this.pwd != null) {
			Arrays.fill(this.pwd, (byte)0);
			this.pwd = null;
		    }
		} finally {
		}
            }
	} finally {
	    // Reached even if wiping throws.
	    super.finalize();
	}
    }


    /**
     * Returns the name of the algorithm associated with this key. For
     * PKCS5DerivedKey it returns <code>null</code>.
     * @return null
     */
    public String getAlgorithm() {
	return null;
    }


    public synchronized byte[] getEncodedKey() {

	// Writes six values in a fixed order: key, password and salt as octet strings, then iteration
	// count and key length as integers, then the function name, so a reader must parse them in
	// that order.
	DerOutputStream out = new DerOutputStream();
	try {
	    out.putOctetString(key);
	    out.putOctetString(pwd);
	    out.putOctetString(salt);
	    out.putInteger(BigInteger.valueOf (iCount));
	    out.putInteger(BigInteger.valueOf (keyLen));
	    out.putPrintableString(encrFunction);
	} catch (IOException e) {
	    // Any write failure yields null instead of a partial encoding.
	    return null;
	}
	return out.toByteArray();
    }


    /**
     * For compatibility with SecretKey interface. Returns a copy of the
     * derived key bytes.
     * @return the derived key
     */
    public synchronized byte[] getEncoded() {
	// Cloned so callers cannot alter the stored key bytes.
	return key.clone();
    }

    /**
     * Returns the encryption function for this key.
     */
    public String getEncryptionFunction() {
	return new String (encrFunction);
    }


    public String getFormat() {
	return strings[0];
    }

    /* Hashcode built from the key and salt bytes, iteration count, key length and function. */
    public int hashCode() {
	// Weighted byte sum starting at index 1: key {5,3,2} adds 3*1 + 2*2 = 7.
	int sum = 0;

	for (int i = 1; i < key.length; i++)
	    sum += key[i] * i;
	for (int i = 1; i < salt.length; i++)
	    sum += salt[i] * i;

	// Lowercasing makes function names that differ only in case hash alike.
	return sum ^ iCount ^ keyLen ^ getEncryptionFunction().toLowerCase().hashCode();
    }


    /**
     * Returns true if the passed in object is the same as this key
     */
    public boolean equals(Object obj) {
	if (obj == this)
	    return true;

	if (! (obj instanceof SecretKey))
	  return false;

	SecretKey that = (SecretKey) obj;
	byte[] thatKey = that.getEncoded();

	// MessageDigest.isEqual compares the two encodings and gives false when the other key's
	// encoding is null.
	boolean equals = MessageDigest.isEqual(getEncoded(), thatKey);

	// Wipes the other key's returned array once compared.
	if (thatKey != null)
	    Arrays.fill(thatKey, (byte)0);
	return equals ;
    }


   private PKCS5DerivedKeySpec buildSpec() {
	char[] password = new char[pwd.length];

	// Stored bytes are 0 to 127 because of the constructor's mask, so widening to char needs no
	// sign handling.
	for (int i = 0; i < password.length; i++)
	    password[i] = (char)pwd[i];
	return new PKCS5DerivedKeySpec(password, salt, iCount,
				       keyLen*8,
				       encrFunction);
    }


    // Scrambled string table, unscrambled once at class load.
    private final static String[] strings =
    {
	unscramble(""),
	unscramble(""),
	unscramble(""),
	unscramble(""),
	unscramble("")
    };


    /**
     * XORs each char with one of five fixed values picked by its position mod 5, so the pattern
     * repeats every five chars.
     */
    private final static String unscramble(String text) {
	char[] chars=text.toCharArray();

	for(int i=0;i<chars.length;i++)
	    switch (i % 5)
	    {
			case 0:
		    chars[i]^=74;
		    break;

				case 1:
		    chars[i]^=90;
		    break;

				case 2:
		    chars[i]^=119;
		    break;

				case 3:
		    chars[i]^=63;
		    break;

				default:
		    chars[i]^=87;
		    break;
	    }

	// Interned, so equal results share one String instance.
	return(new String(chars)).intern();
    }

}
