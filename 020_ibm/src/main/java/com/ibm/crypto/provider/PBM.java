/*
 * Implements a MAC service whose key is derived from a secret key and parameters. engineInit
 * checks the key and a PBMParameterSpec, picks a digest and a MAC from two accepted names each,
 * hashes the key bytes followed by the salt the requested number of times, and keys the MAC with
 * the result. The update, final and reset calls are forwarded to that MAC, so engineInit must run
 * before them; the mac field is the only per-instance state. Message texts, accepted names and the
 * preferred provider name come from a static table built when the class loads.
 */
package com.ibm.crypto.provider;

import com.ibm.security.x509.AlgorithmId;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based MAC: the MAC key is derived by repeatedly hashing
 * the password followed by the salt.
 *
 */

public final class PBM extends MacSpi implements Cloneable {

    // PBMAC/MAC output block length
    private static final int macLength = 20;

    // PBMAC/MAC block length
    private static final int blockSize = 64;

    // name of our provider
    private static final String providerName;

    // MAC keyed with the derived key
    private Mac mac;

    /**
     * Construction fails with a SecurityException unless IBMJCE reports this class as verified.
     */
    public PBM() throws NoSuchAlgorithmException {
        // refuse to run unless the provider has verified this class
        if (!IBMJCE.isVerified(this.getClass())) {
            throw new SecurityException(strings[0]);
        }
    }

    protected int engineGetMacLength() {
        // Fixed at 20 bytes whichever of the accepted MACs engineInit chose.
        return macLength;
    }

    protected void engineInit(Key key, AlgorithmParameterSpec params)
    throws InvalidKeyException, InvalidAlgorithmParameterException {
        if ((key == null) || !(key instanceof SecretKey)) {
            throw new InvalidKeyException(strings[11]);
        }
        byte[] encoded = key.getEncoded();
        // The key's encoded bytes act as the password; a missing or empty encoding is rejected.
        if ((encoded == null) || (encoded.length == 0)) {
            throw new InvalidKeyException(strings[13]);
        }

        // A null params also fails here, since instanceof is false for null.
        if (!(params instanceof PBMParameterSpec)) {
            throw new InvalidAlgorithmParameterException(strings[10]);
        }
        byte[] salt = ((PBMParameterSpec)params).getSalt();
        if ((salt == null) || (salt.length == 0)) {
           throw new InvalidAlgorithmParameterException(strings[4]);
        }
        int iterCnt = ((PBMParameterSpec)params).getIterationCount();
        // At least one iteration is required because the do-while below hashes once before it
        // tests the count.
        if (iterCnt < 1) {
            throw new InvalidAlgorithmParameterException(strings[14]);
        }
        // Get the OWF
        AlgorithmId owf = ((PBMParameterSpec)params).getOwf();
        if (owf == null) {
            throw new InvalidAlgorithmParameterException(strings[3]);
        }
        String algName = owf.getName();
        // Only two digest names, compared ignoring case, pass; any other name is rejected before
        // any lookup is tried.
        if (!algName.equalsIgnoreCase(strings[15]) &&
            !algName.equalsIgnoreCase(strings[5])) {
            throw new InvalidAlgorithmParameterException(strings[8] +
                                                         algName + strings[7]);
        }
        MessageDigest dig = null;
        try {
            // The digest is first requested from the named provider; if that provider is not
            // installed, any provider supplying the algorithm is used, and only a missing
            // algorithm becomes an InvalidAlgorithmParameterException.
            try {
                dig = MessageDigest.getInstance(algName, providerName);
            } catch (NoSuchProviderException e) {
                dig = MessageDigest.getInstance(algName);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidAlgorithmParameterException(strings[8] +
                                                         algName + strings[7]);
        }

        // Get the MAC
        AlgorithmId macId = ((PBMParameterSpec)params).getMac();
        if (macId == null) {
            throw new InvalidAlgorithmParameterException(strings[9]);
        }
        algName = macId.getName();
        // The MAC name is checked against its own two accepted names the same way, and looked up
        // below with the same provider fallback.
        if (!algName.equalsIgnoreCase(strings[1]) &&
            !algName.equalsIgnoreCase(strings[6])) {
            throw new InvalidAlgorithmParameterException(strings[12] +
                                                         algName + strings[7]);
        }
        try {
            try {
                mac = Mac.getInstance(algName, providerName);
            } catch (NoSuchProviderException e) {
                mac = Mac.getInstance(algName);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidAlgorithmParameterException(strings[12] +
                                                         algName + strings[7]);
        }
        // derive the MAC key by hashing password || salt iterCnt times
        byte[] temp = new byte[encoded.length + salt.length];
        // Lays out key bytes followed by salt, e.g. 8 key bytes and 16 salt bytes give a 24-byte
        // input.
        System.arraycopy(encoded, 0, temp, 0, encoded.length);
        System.arraycopy(salt, 0, temp, encoded.length, salt.length);
        // Each pass hashes the previous result; with iterCnt 3 the combined input is hashed once
        // and its digest twice more, and the last digest becomes the MAC key.
        do {
            temp = dig.digest(temp);
        } while (--iterCnt > 0);
        // The final digest is wrapped under a fixed name from the table and used to initialize the
        // MAC.
        SecretKeySpec spec = new SecretKeySpec(temp, strings[2]);
        mac.init(spec);
        // Once the MAC is keyed, the key and salt arrays obtained above are overwritten with
        // zeros.
        for (int i = 0; i < encoded.length; i++) {
            encoded[i] = 0;
        }
        for (int i = 0; i < salt.length; i++) {
            salt[i] = 0;
        }
        encoded = null;
        salt = null;

    }
    protected void engineUpdate(byte b) {
        mac.update(b);
    }
    protected void engineUpdate(byte[] input, int start, int len) {
        mac.update(input, start, len);
    }
    protected byte[] engineDoFinal() {
        return mac.doFinal();
    }

    /**
     * Clears the running MAC but keeps the derived key, so another message can be processed
     * without deriving again.
     */
    protected void engineReset() {
        mac.reset();
    }

private static final String[] strings;
static {
	// Fills sixteen slots plus the provider name: each pass XORs every character of s1 with a
	// five-character key repeating by position, then the switch on j stores the result and selects
	// the next slot.
	String s[] = new String[16];
	String provider = null;
	String s1 = "";
	int i = 0;
	int j = 15;
	decode:
	do
	{
		char ac[] = s1.toCharArray();
		int l = 0;
		while(l < (s1 = new String(ac)).length()) 
		{
			// Position modulo 5 picks the key character, so positions 0, 5 and 10 use the same
			// one.
			int l1 = l % 5;
			char c;
			switch(l1)
			{
			case 0: // '\0'
				c = ' ';
				break;

			case 1: // '\001'
				c = '+';
				break;

			case 2: // '\002'
				c = '\007';
				break;

			case 3: // '\003'
				c = ';';
				break;

			default:
				c = '\003';
				break;
			}
			ac[l] = (char)(s1.charAt(l) ^ c);
			l++;
		}
		String s2 = s1.intern();
		// j starts at 15, so the first value becomes the provider name; j then becomes -1, sending
		// the next value to s[0] through default, and cases 0 to 13 fill s[1] to s[14] in turn.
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
			s1 = "";
			i = 4;
			j = 3;
			break;
		case 3: // '\003'
			s[i] = s2;
			s1 = "";
			i = 5;
			j = 4;
			break;
		case 4: // '\004'
			s[i] = s2;
			s1 = "";
			i = 6;
			j = 5;
			break;
		case 5: // '\005'
			s[i] = s2;
			s1 = "";
			i = 7;
			j = 6;
			break;
		case 6: // '\006'
			s[i] = s2;
			s1 = "";
			i = 8;
			j = 7;
			break;
		case 7: // '\007'
			s[i] = s2;
			s1 = "";
			i = 9;
			j = 8;
			break;
		case 8: // '\b'
			s[i] = s2;
			s1 = "";
			i = 10;
			j = 9;
			break;
		case 9: // '\t'
			s[i] = s2;
			s1 = "";
			i = 11;
			j = 10;
			break;
		case 10: // '\n'
			s[i] = s2;
			s1 = "";
			i = 12;
			j = 11;
			break;
		case 11: // '\013'
			s[i] = s2;
			s1 = "";
			i = 13;
			j = 12;
			break;
		case 12: // '\f'
			s[i] = s2;
			s1 = "";
			i = 14;
			j = 13;
			break;
		case 13: // '\r'
			s[i] = s2;
			s1 = "";
			i = 15;
			j = 14;
			break;
		// With j at 14 the value goes to s[15] and the loop ends.
		case 14: // '\016'
			s[i] = s2;
			break decode;
		case 15: // '\017'
			provider = s2;
			s1 = "";
			j = -1;
			i = 0;
			break;

		default:
			s[i] = s2;
			s1 = "";
			i = 1;
			j = 0;
			break;
		}
	} while(true);
	// The static fields are assigned only after every slot has been filled.
	strings = s;
	providerName = provider;
}
}
