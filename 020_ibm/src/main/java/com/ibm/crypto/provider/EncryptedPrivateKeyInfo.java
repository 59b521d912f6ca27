package com.ibm.crypto.provider;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgorithmId;

import java.io.IOException;

/**
 * This class implements the EncryptedPrivateKeyInfo type, which is defined
 * in PKCS #8 as follows:
 *
 * <pre>
 * EncryptedPrivateKeyInfo ::= SEQUENCE {
 *   encryptionAlgorithm  AlgorithmIdentifier,
 *   encryptedData        OCTET STRING }
 * </pre>
 */

class EncryptedPrivateKeyInfo {
    /* The ID for the algorithm used for the encryption */
    private AlgorithmId algorithmId;

    /* The encrypted data */
    private byte[] encryptedData;

    /* The ASN.1 encoded contents of this class */
    private byte[] encodedCache;

    /**
     * Constructs (i.e., parses) an EncryptedPrivateKeyInfo from
     * the ASN.1 DER encoding of it. The parsing performed on the DER-encoded
     * bytes below is compliant with PKCS #8. <br>
     *
     * Note that the raw bytes of the OCTET STRING which encloses the encrypted
     * data are NOT parsed and decrypted. <br>
     *
     * @param encoded the DER-encoded bytes of an encrypted PKCS #8
     * @exception IllegalArgumentException if encoded is null.
     * @exception IOException if error occurs when parsing the
     * ASN.1 encoding data.
     */
    public EncryptedPrivateKeyInfo(byte[] encoded) throws IOException {
        if (encoded == null)
            throw new IllegalArgumentException(strings[1]);

        // check if it is in ASN.1 format
        DerValue val = new DerValue(encoded);
        if (val.getTag() != 48)
            throw new IOException(strings[2]);

        algorithmId = AlgorithmId.parse(val.getData().getDerValue());

        // Finally, get the encrypted private key data
        encryptedData = val.getData().getOctetString();

        if (val.getData().available() != 0)
            throw new IOException(strings[0]);

        // We store the encoding, to return in fast subsequent requests from
        // getEncoded
        encodedCache = (byte[])encoded.clone();
    }

    /**
     * Constructs an EncryptedPrivateKeyInfo from the algorithm used
     * to do the encryption and its associated parameters, and the
     * encrypted data itself.
     * <br>
     *
     * @param algid the algorithm for doing the encryption
     * @param encrypted the encrypted data
     */
    public EncryptedPrivateKeyInfo(AlgorithmId algid, byte[] encrypted) {
        this.algorithmId = algid;
        this.encryptedData = (byte[])encrypted.clone();
    }

    /**
     * Returns the algorithm identifier used in this encrypted PKCS #8
     * object, i.e., the algorithm used for encryption.
     * <br>
     *
     * @return the algorithm identifier.
     */
    public AlgorithmId getAlgorithmId() {
        return algorithmId;
    }

    /**
     * Returns the encrypted data of this encrypted PKCS #8 object,
     * i.e., the data encrypted using an algorithm identified by
     * <code>getAlgorithmId</code>. <br>
     *
     * @return the encrypted private key data.
     */
    public byte[] getEncryptedData() {
        return (byte[])encryptedData.clone();
    }

    /**
     * Returns the ASN.1 encoding of this object.
     * @return the ASN.1 encoding.
     * @exception IOException if error occurs when constructing its
     * ASN.1 encoding.
     */
    public byte[] getEncoded() throws IOException {
        if (encodedCache != null)
            return (byte[])encodedCache.clone();

        DerOutputStream out = new DerOutputStream();
        DerOutputStream tmp = new DerOutputStream();

        // encode encryption algorithm
        algorithmId.encode(tmp);

        // encode encrypted data
        tmp.putOctetString(encryptedData);

        // Wrap the result in a SEQUENCE
        out.write((byte) 48, tmp);
        encodedCache = out.toByteArray();

        return (byte[])encodedCache.clone();
    }

    /**
     * Compares this encrypted private key with the argument object.
     * The comparison is done over the encodings.
     *
     * @param other the other object to be compared against.
     * @return true if equal, false otherwise.
     */
    @Override
    public boolean equals(Object other) {
        if (this==other)
            return true;

        if (!(other instanceof EncryptedPrivateKeyInfo))
            return false;

        try {
            byte[] thisBytes = this.getEncoded();
            byte[] otherBytes = ((EncryptedPrivateKeyInfo)other).getEncoded();

            if (thisBytes.length!=otherBytes.length)
                return false;
            for (int i=0; i<thisBytes.length; i++)
                if (thisBytes[i]!=otherBytes[i]) return false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private final static String[] strings;
    static {
        char[] uniqueMask = {'5', 'f', 'A', 'p', 'V'};
        // Masked message literals
        String[] sources = {"", "", ""};
        String[] decoded = new String[sources.length];
        for (int n = 0; n < sources.length; n++) {
            char[] chars = sources[n].toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char) (chars[i] ^ uniqueMask[i%5]);
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
