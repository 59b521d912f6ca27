/*
 * Protects and unprotects TLS record payloads with a JCE Cipher, working either in place in a byte
 * array or on a ByteBuffer's position-to-limit window. getInstance builds one box per direction,
 * and a shared instance with no cipher passes data through unchanged. For block ciphers,
 * encryption prepends a random explicit IV (TLS 1.1 and later), appends padding and runs update in
 * place; decryption reverses this and checks the padding. For GCM, every record calls init again
 * with a nonce made of the fixed IV plus a fresh 8-byte explicit part, and with AAD built from a
 * per-box sequence number that each successful GCM call increments.
 */
package com.ibm.jsse2;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.pkcs11.P11Key;

import ibm.security.internal.spec.GCMParameterSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Hashtable;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

final class CipherBox
{
    /**
     * Set last in the static initialiser and may be null; every trace is guarded by a null check
     * plus Debug.isOn.
     */
    final private static Debug debug;
    /**
     * Null only in NULL_INSTANCE; isNull and each encrypt or decrypt entry point test it to pass
     * data through unchanged.
     */
    final private Cipher cipher;
    /**
     * Copied from the bulk cipher description; isValidLength branches on this flag, while the
     * padding paths branch on blockSize.
     */
    final private boolean isBlockCipher;
    /**
     * Source of explicit block IVs and GCM explicit nonces; the constructor falls back to
     * JceUtil's generator when the caller passes null.
     */
    private SecureRandom random;
    /**
     * Block size reported by the cipher, with 1 turned into 0 so that stream ciphers skip all IV
     * and padding handling.
     */
    private int blockSize;
    /**
     * Selects explicit IV handling (TLS 1.1 and later), strict padding checks (TLS 1.0 and later)
     * and the version bytes written into the GCM AAD.
     */
    final private ProtocolVersion protocolVersion;
    /**
     * Kept because the GCM paths call init again with it for every record; dispose calls rm on it
     * when it is a P11Key.
     */
    final private SecretKey key;
    /**
     * The IV given at construction, or a zero IV for decryption; the GCM paths cast it to
     * IvParameterSpec and use its bytes as the fixed leading part of each nonce.
     */
    private AlgorithmParameterSpec parameterSpec;
    /**
     * Per-record counter fed into the GCM AAD; the GCM paths read and increment it, so they rely
     * on the constructor having created it.
     */
    private SequenceNumber sequenceNumber;
    /**
     * GCM tag length in bytes; the length arithmetic in the GCM paths writes the literal 16,
     * matching the 128-bit tag passed to GCMParameterSpec.
     */
    static final int TAG_SIZE = 16;
    /**
     * Zero IVs keyed by size and shared by all instances; Hashtable synchronises each get and put.
     */
    private static Hashtable<Integer,IvParameterSpec> ivCache = null;
    /**
     * Pass-through box that getInstance returns for the null bulk cipher instead of building a new
     * one.
     */
    final private static CipherBox NULL_INSTANCE;
    /**
     * Message and selector texts filled by the static initialiser and read by fixed index
     * throughout the class.
     */
    final private static String[] strings;
    
    /**
     * Builds the pass-through instance: no cipher and no key, so encrypt and decrypt return the
     * input length and the buffer variants only move position to limit.
     */
    private CipherBox() {
        this.protocolVersion = ProtocolVersion.DEFAULT_CLIENT;
        this.cipher = null;
        this.isBlockCipher = false;
        this.key = null;
    }
    
    private CipherBox(final ProtocolVersion protocolVersion, final CipherSuite.BulkCipher bulkCipher, final SecretKey key, IvParameterSpec iv, SecureRandom random, final boolean encrypt) throws NoSuchAlgorithmException {
        try {
            this.protocolVersion = protocolVersion;
            this.cipher = JceUtil.getCipher(bulkCipher.transformation);
            this.key = key;
            // The values 1 and 2 are Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE.
            final int mode = encrypt ? 1 : 2;
            this.isBlockCipher = bulkCipher.isBlockCipher;
            if (random == null) {
                random = JceUtil.getSecureRandom();
            }
            this.random = random;
            // With TLS 1.1 and later the first decrypted block of each record is the explicit IV,
            // which decrypt strips. A decrypting box therefore gets a zero IV when none was
            // supplied, so that init has one to use.
            if (iv == null && bulkCipher.ivSize != 0 && mode == 2 && protocolVersion.code >= ProtocolVersion.TLS11.code) {
                iv = zeroIvSpec(bulkCipher.ivSize);
            }
            this.parameterSpec = iv;
            // GCM is recognised by comparing the cipher's algorithm name; the GCM branch below
            // passes no IvParameterSpec to init.
            if (!this.isGcm(this.cipher)) {
                this.cipher.init(mode, key, iv, random);
                if (CipherBox.debug != null && Debug.isOn(CipherBox.strings[3])) {
                    System.out.println(CipherBox.strings[11] + bulkCipher.transformation + CipherBox.strings[10] + this.cipher.getProvider());
                }
            }
            else {
                // Placeholder parameters; GCM ciphers are initialised again for every record
                final byte[] emptyIv = new byte[0];
                final byte[] placeholderAad = { 1, 1, 1, 1, 1, 1 };
                // 128 bits is the 16-byte tag that the GCM length arithmetic assumes.
                final GCMParameterSpec params = new GCMParameterSpec(128, emptyIv);
                params.setAAD(placeholderAad, 0, placeholderAad.length);
                this.cipher.init(mode, key, params);
            }
            // For example, a 16-byte block cipher keeps 16, while a stream cipher reporting 1 ends
            // up with 0.
            this.blockSize = this.cipher.getBlockSize();
            if (this.blockSize == 1) {
                this.blockSize = 0;
            }
            // This is the only place the sequence number is created, so GCM record processing
            // needs a protocol version of TLS 1.1 or later here.
            if (protocolVersion.code >= ProtocolVersion.TLS11.code && this.isGcm(this.cipher)) {
                this.sequenceNumber = new SequenceNumber();
            }
        }
        catch (NoSuchAlgorithmException ex) {
            // Rethrown as is, so the wrapping below does not nest one NoSuchAlgorithmException
            // inside another.
            throw ex;
        }
        catch (Exception ex) {
            // Any other failure from getCipher or init, such as a bad key or IV, is reported as
            // the single checked type callers already handle.
            throw new NoSuchAlgorithmException(CipherBox.strings[27] + bulkCipher, ex);
        }
        catch (ExceptionInInitializerError exceptionInInitializerError) {
            // An Error is not caught by the Exception clause, so a failed provider class
            // initialisation needs this separate clause to be converted as well.
            throw new NoSuchAlgorithmException(CipherBox.strings[27] + bulkCipher, exceptionInInitializerError);
        }
    }
    
    /**
     * The allowed check runs first, so a disallowed null cipher is rejected rather than mapped to
     * NULL_INSTANCE.
     */
    static CipherBox getInstance(final ProtocolVersion protocolVersion, final CipherSuite.BulkCipher bulkCipher, final SecretKey secretKey, final IvParameterSpec ivParameterSpec, final SecureRandom secureRandom, final boolean encrypt) throws NoSuchAlgorithmException {
        if (!bulkCipher.allowed) {
            throw new NoSuchAlgorithmException(CipherBox.strings[26] + bulkCipher);
        }
        if (bulkCipher == CipherSuite.NULL_CIPHER) {
            return CipherBox.NULL_INSTANCE;
        }
        return new CipherBox(protocolVersion, bulkCipher, secretKey, ivParameterSpec, secureRandom, encrypt);
    }
    
    /**
     * Returns one shared spec per size: the first call for 16 creates 16 zero bytes, and later
     * calls for 16 return that same object.
     */
    private static IvParameterSpec zeroIvSpec(final int size) {
        if (CipherBox.ivCache == null) {
            CipherBox.ivCache = new Hashtable<Integer,IvParameterSpec>(5);
        }
        IvParameterSpec value = CipherBox.ivCache.get(size);
        if (value == null) {
            value = new IvParameterSpec(new byte[size]);
            CipherBox.ivCache.put(size, value);
        }
        return value;
    }
    
    /**
     * Encrypts in place and returns the ciphertext length. buf must have room past offset+length
     * for one block of explicit IV and up to one block of padding. For example, with a 16-byte
     * block under TLS 1.2, 37 bytes grow to 53 with the IV and to 64 with padding, and 64 is
     * returned.
     */
    int encrypt(final byte[] buf, final int offset, int length, final byte contentType) {
        if (this.cipher == null) {
            return length;
        }
        // GCM records take a separate path that adds an 8-byte explicit nonce and a 16-byte tag
        // instead of IV and padding.
        if (this.isGcm(this.cipher)) {
            return this.encryptGcm(buf, offset, length, contentType);
        }
        try {
            if (this.blockSize != 0) {
                if (this.protocolVersion.code >= ProtocolVersion.TLS11.code) {
                    final byte[] explicitIv = new byte[this.blockSize];
                    this.random.nextBytes(explicitIv);
                    // Content is shifted right by one block before the IV is written in front of
                    // it; System.arraycopy handles the overlapping range.
                    System.arraycopy(buf, offset, buf, offset + explicitIv.length, length);
                    System.arraycopy(explicitIv, 0, buf, offset, explicitIv.length);
                    length += explicitIv.length;
                }
                // Padding goes after the IV and content, so the padded length counts the IV block
                // too.
                length = addPadding(buf, offset, length, this.blockSize);
            }
            if (CipherBox.debug != null && Debug.isOn(CipherBox.strings[5])) {
                final HexDumpEncoder hexDumpEncoder = new HexDumpEncoder();
                System.out.println(CipherBox.strings[24] + length);
                dumpByteRange(hexDumpEncoder, buf, offset, length);
            }
            // update runs in place over exactly the padded bytes; a block cipher without its own
            // padding returns the same count, and any other count is treated as a provider fault.
            final int update = this.cipher.update(buf, offset, length, buf, offset);
            if (update != length) {
                throw new RuntimeException(CipherBox.strings[6] + this.cipher.getProvider().getName());
            }
            return update;
        }
        catch (ShortBufferException ex) {
            // ShortBufferException is checked, so it is rethrown as an unchecked exception that
            // carries its text.
            throw new ArrayIndexOutOfBoundsException(ex.toString());
        }
    }
    
    /**
     * Buffer form of encrypt, acting on position to limit. The buffer's capacity must allow the
     * limit to grow by one IV block plus padding. Afterwards position has advanced past the
     * ciphertext, and the padded length is returned.
     */
    int encryptBuffer(final ByteBuffer byteBuffer, final Byte contentType) {
        int remaining = byteBuffer.remaining();
        if (this.cipher == null) {
            // Pass-through still consumes the window, as the cipher path's update does.
            byteBuffer.position(byteBuffer.limit());
            return remaining;
        }
        if (this.isGcm(this.cipher)) {
            return this.encryptAeadBuffer(byteBuffer, contentType);
        }
        try {
            final int position = byteBuffer.position();
            if (this.blockSize != 0) {
                if (this.protocolVersion.code >= ProtocolVersion.TLS11.code) {
                    final byte[] explicitIv = new byte[this.blockSize];
                    this.random.nextBytes(explicitIv);
                    byte[] content = null;
                    final int limit = byteBuffer.limit();
                    // An array-backed buffer is shifted inside its array, with arrayOffset added.
                    // Other buffers have their content copied out and put back one block further
                    // on.
                    if (byteBuffer.hasArray()) {
                        final int arrayOffset = byteBuffer.arrayOffset();
                        content = byteBuffer.array();
                        System.arraycopy(content, position + arrayOffset, content, position + arrayOffset + explicitIv.length, limit - position);
                        byteBuffer.limit(limit + explicitIv.length);
                    }
                    else {
                        content = new byte[limit - position];
                        byteBuffer.get(content, 0, limit - position);
                        byteBuffer.position(position + explicitIv.length);
                        byteBuffer.limit(limit + explicitIv.length);
                        byteBuffer.put(content);
                    }
                    // Writing the IV at the original position completes the layout IV, content;
                    // position is then rewound so padding sees the whole window.
                    byteBuffer.position(position);
                    byteBuffer.put(explicitIv);
                    byteBuffer.position(position);
                }
                // addPaddingBuffer leaves position and limit at the end of the padding, so
                // position is reset to cover IV, content and padding.
                remaining = addPaddingBuffer(byteBuffer, this.blockSize);
                byteBuffer.position(position);
            }
            if (CipherBox.debug != null && Debug.isOn(CipherBox.strings[5])) {
                final HexDumpEncoder hexDumpEncoder = new HexDumpEncoder();
                System.out.println(CipherBox.strings[24] + remaining);
                dumpBuffer(hexDumpEncoder, byteBuffer);
                // encodeBuffer consumes the buffer it reads, so position is restored before
                // encryption.
                byteBuffer.position(position);
            }
            // The duplicate shares content with byteBuffer, so update reads and writes the same
            // bytes in place, and both positions must then advance by the same count.
            final ByteBuffer duplicate = byteBuffer.duplicate();
            final int update = this.cipher.update(duplicate, byteBuffer);
            if (byteBuffer.position() != duplicate.position()) {
                throw new RuntimeException(CipherBox.strings[25]);
            }
            if (update != remaining) {
                throw new RuntimeException(CipherBox.strings[6] + this.cipher.getProvider().getName());
            }
            return update;
        }
        catch (ShortBufferException cause) {
            final RuntimeException ex = new RuntimeException(cause.toString());
            ex.initCause(cause);
            throw ex;
        }
    }
    
    /**
     * Encrypts the window as one GCM record laid out as explicit nonce (8), ciphertext, tag (16).
     * It returns the new limit, position plus record length: for example, position 5 with 100
     * plaintext bytes gives a 124-byte record and returns 129. The buffer's capacity must allow
     * that growth.
     */
    int encryptAeadBuffer(final ByteBuffer byteBuffer, final byte contentType) {
        final int position = byteBuffer.position();
        final int remaining = byteBuffer.remaining();
        final int limit = byteBuffer.limit();
        final byte[] explicitNonce = new byte[8];
        this.random.nextBytes(explicitNonce);
        // The AAD carries the plaintext length and the sequence number before this record's
        // increment.
        final byte[] aad = this.buildAad(this.sequenceNumber.getBytes(), contentType, remaining);
        final byte[] nonce = this.buildNonce(((IvParameterSpec)this.parameterSpec).getIV(), explicitNonce);
        final byte[] plaintext = new byte[limit - position];
        // Absolute gets leave the buffer's position untouched, so the later put can start at the
        // original position.
        for (int i = 0; i < plaintext.length; ++i) {
            plaintext[i] = byteBuffer.get(position + i);
        }
        if (CipherBox.debug != null && Debug.isOn(CipherBox.strings[5])) {
            final HexDumpEncoder hexDumpEncoder = new HexDumpEncoder();
            System.out.println(CipherBox.strings[16]);
            dumpBytes(hexDumpEncoder, nonce);
            System.out.println(CipherBox.strings[15]);
            dumpBytes(hexDumpEncoder, aad);
            System.out.println(CipherBox.strings[14] + remaining);
            dumpBytes(hexDumpEncoder, plaintext);
        }
        final byte[] ciphertext = new byte[limit - position + 16];
        final GCMParameterSpec params = new GCMParameterSpec(128, nonce);
        params.setAAD(aad, 0, aad.length);
        try {
            this.cipher.init(1, this.key, params);
            this.cipher.doFinal(plaintext, 0, plaintext.length, ciphertext, 0);
            if (CipherBox.debug != null && Debug.isOn(CipherBox.strings[5])) {
                final HexDumpEncoder hexDumpEncoder = new HexDumpEncoder();
                System.out.println(CipherBox.strings[30]);
                dumpBytes(hexDumpEncoder, ciphertext);
            }
        }
        catch (Exception cause) {
            // Failures from init or doFinal become unchecked, keeping only the message; the
            // sequence number is then not incremented.
            throw new RuntimeException(CipherBox.strings[13] + cause.getMessage());
        }
        final int recordLength = ciphertext.length + explicitNonce.length;
        final byte[] record = new byte[recordLength];
        System.arraycopy(explicitNonce, 0, record, 0, explicitNonce.length);
        System.arraycopy(ciphertext, 0, record, explicitNonce.length, ciphertext.length);
        // Incremented only after a successful encryption, so the next record's AAD uses the next
        // number.
        this.sequenceNumber.increment();
        final int end = position + recordLength;
        byteBuffer.limit(end);
        byteBuffer.position(position);
        byteBuffer.put(record, 0, recordLength);
        byteBuffer.position(end);
        return end;
    }
    
    /**
     * Decrypts in place and returns the length of content plus MAC, with padding and any explicit
     * IV removed. For example, 64 decrypted bytes ending in 10 drop 11 padding bytes to leave 53;
     * under TLS 1.1 the first 16-byte block is then removed, leaving 37.
     */
    int decrypt(final byte[] buf, final int offset, int length, final int macLength, final byte contentType) throws BadPaddingException {
        if (this.cipher == null) {
            return length;
        }
        if (this.isGcm(this.cipher)) {
            return this.decryptGcm(buf, offset, length, contentType);
        }
        try {
            // The whole record is decrypted before any padding check, so the checks below see
            // plaintext.
            final int update = this.cipher.update(buf, offset, length, buf, offset);
            if (update != length) {
                throw new RuntimeException(CipherBox.strings[6] + this.cipher.getProvider().getName());
            }
            if (CipherBox.debug != null && Debug.isOn(CipherBox.strings[5])) {
                final HexDumpEncoder hexDumpEncoder = new HexDumpEncoder();
                dumpByteRange(hexDumpEncoder, buf, offset, update);
            }
            length = update;
            if (this.blockSize != 0) {
                // checkPadding also rejects records whose padding would leave less than macLength
                // bytes.
                length = checkPadding(buf, offset, length, macLength, this.blockSize, this.protocolVersion);
                if (this.protocolVersion.code >= ProtocolVersion.TLS11.code) {
                    // Guarantees that the shift below has a non-negative length; the explicit IV
                    // block must be present.
                    if (length < this.blockSize) {
                        throw new BadPaddingException(CipherBox.strings[4]);
                    }
                    // Moves the content over the IV block, so the result starts at offset.
                    System.arraycopy(buf, offset + this.blockSize, buf, offset, length - this.blockSize);
                    length -= this.blockSize;
                }
            }
            return length;
        }
        catch (ShortBufferException ex) {
            throw new ArrayIndexOutOfBoundsException(ex.toString());
        }
    }
    
    /**
     * Buffer form of decrypt. On return position equals limit, and for block ciphers the limit has
     * been pulled back so that the bytes before it are content plus MAC with padding and any IV
     * removed.
     */
    int decryptBuffer(final ByteBuffer byteBuffer, final int macLength, final byte contentType) throws BadPaddingException {
        final int remaining = byteBuffer.remaining();
        if (this.cipher == null) {
            byteBuffer.position(byteBuffer.limit());
            return remaining;
        }
        if (this.isGcm(this.cipher)) {
            return this.decryptGcmBuffer(byteBuffer, contentType);
        }
        try {
            final int position = byteBuffer.position();
            final ByteBuffer duplicate = byteBuffer.duplicate();
            // The duplicate shares content, so decryption is in place; update advances
            // byteBuffer's position to its limit.
            final int update = this.cipher.update(duplicate, byteBuffer);
            if (update != remaining) {
                throw new RuntimeException(CipherBox.strings[6] + this.cipher.getProvider().getName());
            }
            if (CipherBox.debug != null && Debug.isOn(CipherBox.strings[5])) {
                try {
                    final HexDumpEncoder hexDumpEncoder = new HexDumpEncoder();
                    System.out.println(CipherBox.strings[33] + update);
                    final ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // A positioned duplicate lets the dump read the decrypted bytes without moving
                    // the real buffer.
                    hexDumpEncoder.encodeBuffer((ByteBuffer)byteBuffer.duplicate().position(position), os);
                    System.out.println(os.toString(CipherBox.strings[0]));
                }
                catch (IOException ex) {}
            }
            int length = update;
            if (this.blockSize != 0) {
                // update left position at limit, so it is rewound before the padding check reads
                // the window.
                byteBuffer.position(position);
                // On success the padding check leaves position and limit both at the end of
                // content plus MAC.
                length = checkPaddingBuffer(byteBuffer, macLength, this.blockSize, this.protocolVersion);
                if (this.protocolVersion.code >= ProtocolVersion.TLS11.code) {
                    if (length < this.blockSize) {
                        throw new BadPaddingException(CipherBox.strings[4]);
                    }
                    byte[] content = null;
                    final int limit = byteBuffer.limit();
                    if (byteBuffer.hasArray()) {
                        final int arrayOffset = byteBuffer.arrayOffset();
                        content = byteBuffer.array();
                        // Uses the limit set by the padding check, so only content and MAC,
                        // without padding, are moved over the IV block.
                        System.arraycopy(content, position + arrayOffset + this.blockSize, content, position + arrayOffset, limit - position - this.blockSize);
                        byteBuffer.limit(limit - this.blockSize);
                    }
                    else {
                        content = new byte[limit - position - this.blockSize];
                        byteBuffer.position(position + this.blockSize);
                        byteBuffer.get(content);
                        byteBuffer.position(position);
                        byteBuffer.put(content);
                        byteBuffer.limit(limit - this.blockSize);
                    }
                    // Leaves the window consumed, matching the cipher and pass-through paths.
                    byteBuffer.position(byteBuffer.limit());
                }
            }
            return length;
        }
        catch (ShortBufferException cause) {
            final RuntimeException ex = new RuntimeException(cause.toString());
            ex.initCause(cause);
            throw ex;
        }
    }
    
    /**
     * Appends TLS-style padding: at least one byte, every byte equal to the pad count minus one.
     * For example, length 32 with block 16 becomes 33, rounded to 48, so 16 bytes of value 15 are
     * written; length 53 gives 64, with 11 bytes of value 10.
     */
    private static int addPadding(final byte[] buf, final int offset, final int length, final int blockSize) {
        int newLength = length + 1;
        if (newLength % blockSize != 0) {
            final int rounded = newLength + (blockSize - 1);
            newLength = rounded - rounded % blockSize;
        }
        final byte padCount = (byte)(newLength - length);
        // The size check comes before any write, so a short buffer is left unchanged.
        if (buf.length < newLength + offset) {
            throw new IllegalArgumentException(CipherBox.strings[28]);
        }
        int index = offset + length;
        for (int i = 0; i < padCount; ++i) {
            buf[index++] = (byte)(padCount - 1);
        }
        return newLength;
    }
    
    /**
     * Same padding rule applied after the window's remaining bytes. Raising the limit needs enough
     * capacity, or ByteBuffer.limit throws IllegalArgumentException. Returns with position and
     * limit both at the end of the padding.
     */
    private static int addPaddingBuffer(final ByteBuffer byteBuffer, final int blockSize) {
        final int remaining = byteBuffer.remaining();
        final int position = byteBuffer.position();
        int newLength = remaining + 1;
        if (newLength % blockSize != 0) {
            final int rounded = newLength + (blockSize - 1);
            newLength = rounded - rounded % blockSize;
        }
        final byte padCount = (byte)(newLength - remaining);
        byteBuffer.limit(newLength + position);
        int index = position + remaining;
        for (int i = 0; i < padCount; ++i) {
            byteBuffer.put(index++, (byte)(padCount - 1));
        }
        byteBuffer.position(index);
        byteBuffer.limit(index);
        return newLength;
    }
    
    // Returns { mismatches, matches } against value, cycling over the range until 257 bytes were checked
    private static int[] countByteMatches(final byte[] buf, final int offset, final int length, final byte value) {
        // An empty range is rejected because the outer loop could never advance the counter.
        if (length <= 0) {
            throw new RuntimeException(CipherBox.strings[31]);
        }
        // Exactly 257 comparisons are made whatever the range length, cycling over short ranges. A
        // range of 11 bytes is scanned 23 full times plus 4 bytes, so counts[0] is non-zero
        // exactly when some byte in it differs.
        final int[] counts = { 0, 0 };
        int checked = 0;
        while (checked <= 256) {
            for (int i = 0; i < length; ++i, ++checked) {
                if (checked > 256) {
                    break;
                }
                if (buf[offset + i] != value) {
                    ++counts[0];
                }
                else {
                    ++counts[1];
                }
            }
        }
        return counts;
    }
    
    /**
     * Buffer form of countByteMatches over position to limit, with the same 257 comparisons. mark
     * and reset bring position back for each pass, so callers pass a duplicate to keep their own
     * buffer unchanged.
     */
    private static int[] countByteMatchesBuffer(final ByteBuffer byteBuffer, final byte value) {
        if (!byteBuffer.hasRemaining()) {
            throw new RuntimeException(CipherBox.strings[29]);
        }
        final int[] counts = { 0, 0 };
        byteBuffer.mark();
        int checked = 0;
        while (checked <= 256) {
            while (byteBuffer.hasRemaining() && checked <= 256) {
                if (byteBuffer.get() != value) {
                    ++counts[0];
                }
                else {
                    ++counts[1];
                }
                ++checked;
            }
            // Reset returns to the mark, so each pass restarts at the window's first byte and the
            // buffer ends at its starting position.
            byteBuffer.reset();
        }
        return counts;
    }
    
    /**
     * Reads the pad length from the last byte and returns the length without padding. For example,
     * length 64 with last byte 10 gives 53 and checks the last 11 bytes against 10.
     */
    private static int checkPadding(final byte[] buf, final int offset, final int length, final int macLength, final int blockSize, final ProtocolVersion protocolVersion) throws BadPaddingException {
        final int padLength = 0xFF & buf[offset + length - 1];
        final int newLength = length - (padLength + 1);
        if (newLength - macLength < 0) {
            // The result is discarded, but the same 257 comparisons run on this failure path
            // before the exception.
            countByteMatches(buf, offset, length, (byte)(padLength & 0xFF));
            throw new BadPaddingException(CipherBox.strings[9] + padLength);
        }
        final int[] counts = countByteMatches(buf, offset + newLength, padLength + 1, (byte)(padLength & 0xFF));
        // From TLS 1.0 every padding byte must equal the pad length. Older versions only require
        // the pad length not to exceed the block size and ignore the byte values.
        if (protocolVersion.code >= ProtocolVersion.TLS10.code) {
            if (counts[0] != 0) {
                throw new BadPaddingException(CipherBox.strings[8]);
            }
        }
        else if (padLength > blockSize) {
            throw new BadPaddingException(CipherBox.strings[7]);
        }
        return newLength;
    }
    
    /**
     * Predicts the length addPadding will produce without writing anything: 47 with block 16 gives
     * 48, 48 gives 64, and stream ciphers keep the length.
     */
    int paddedLength(final int length) {
        int padded;
        if (this.blockSize != 0) {
            padded = length + 1;
            if (padded % this.blockSize != 0) {
                final int rounded = padded + (this.blockSize - 1);
                padded = rounded - rounded % this.blockSize;
            }
        }
        else {
            padded = length;
        }
        return padded;
    }
    
    /**
     * Buffer form of checkPadding over position to limit. On success position and limit both end
     * at position plus the unpadded length.
     */
    private static int checkPaddingBuffer(final ByteBuffer byteBuffer, final int macLength, final int blockSize, final ProtocolVersion protocolVersion) throws BadPaddingException {
        final int remaining = byteBuffer.remaining();
        final int position = byteBuffer.position();
        final int padLength = 0xFF & byteBuffer.get(position + remaining - 1);
        final int newLength = remaining - (padLength + 1);
        if (newLength - macLength < 0) {
            // A duplicate is scanned, so the failure path leaves the caller's buffer as it was.
            countByteMatchesBuffer(byteBuffer.duplicate(), (byte)(padLength & 0xFF));
            throw new BadPaddingException(CipherBox.strings[9] + padLength);
        }
        // The scan covers the pad length plus its own length byte, from the end of the content to
        // the old limit.
        final int[] counts = countByteMatchesBuffer((ByteBuffer)byteBuffer.duplicate().position(position + newLength), (byte)(padLength & 0xFF));
        if (protocolVersion.code >= ProtocolVersion.TLS10.code) {
            if (counts[0] != 0) {
                throw new BadPaddingException(CipherBox.strings[8]);
            }
        }
        else if (padLength > blockSize) {
            throw new BadPaddingException(CipherBox.strings[7]);
        }
        byteBuffer.position(position + newLength);
        byteBuffer.limit(position + newLength);
        return newLength;
    }
    
    /**
     * Runs a single doFinal over the whole input; any failure, such as an authentication failure,
     * yields null instead of an exception.
     */
    byte[] transform(final byte[] input) {
        try {
            return this.cipher.doFinal(input);
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Finishes any cipher operation in progress and, for a P11Key, calls rm. Every exception is
     * swallowed, so dispose does not throw.
     */
    void dispose() {
        try {
            if (this.cipher != null) {
                this.cipher.doFinal();
            }
            if (this.key != null && this.key instanceof P11Key) {
                if (CipherBox.debug != null && Debug.isOn(CipherBox.strings[3])) {
                    System.out.println(CipherBox.strings[2]);
                }
                ((P11Key)this.key).rm();
            }
        }
        catch (Exception ex) {}
    }
    
    boolean isBlockCipher() {
        return this.isBlockCipher;
    }
    
    boolean isNull() {
        return this.cipher == null;
    }
    
    /**
     * Checks a received ciphertext length before decryption. Stream ciphers only need room for the
     * MAC. Block ciphers need a whole number of blocks and at least MAC plus one pad byte, at
     * least one block, and one more block for the explicit IV under TLS 1.1 and later. For
     * example, with block 16 and MAC 20 under TLS 1.2, the minimum is 37, so 48 passes and 32
     * fails.
     */
    boolean isValidLength(final int macLength, final int length) {
        boolean valid;
        if (!this.isBlockCipher) {
            valid = (length >= macLength);
        }
        else if (length % this.blockSize == 0) {
            int minLength = macLength + 1;
            if (minLength < this.blockSize) {
                minLength = this.blockSize;
            }
            int required;
            if (this.protocolVersion.code >= ProtocolVersion.TLS11.code) {
                required = minLength + this.blockSize;
            }
            else {
                required = minLength;
            }
            valid = (length >= required);
        }
        else {
            valid = false;
        }
        return valid;
    }
    
    /**
     * Encrypts length bytes at offset as one GCM record and writes explicit nonce, ciphertext and
     * tag back at offset. buf needs 24 spare bytes past offset+length; for example, 100 bytes of
     * plaintext give 124.
     */
    private int encryptGcm(final byte[] buf, final int offset, final int length, final byte contentType) {
        final byte[] plaintext = new byte[length];
        // The plaintext is copied out first because the record written back starts 8 bytes earlier
        // than the ciphertext would.
        System.arraycopy(buf, offset, plaintext, 0, length);
        final byte[] explicitNonce = new byte[8];
        this.random.nextBytes(explicitNonce);
        final byte[] aad = this.buildAad(this.sequenceNumber.getBytes(), contentType, length);
        final byte[] nonce = this.buildNonce(((IvParameterSpec)this.parameterSpec).getIV(), explicitNonce);
        if (CipherBox.debug != null && Debug.isOn(CipherBox.strings[5])) {
            final HexDumpEncoder hexDumpEncoder = new HexDumpEncoder();
            System.out.println(CipherBox.strings[16]);
            dumpBytes(hexDumpEncoder, nonce);
            System.out.println(CipherBox.strings[15]);
            dumpBytes(hexDumpEncoder, aad);
            System.out.println(CipherBox.strings[14] + length);
            dumpBytes(hexDumpEncoder, plaintext);
        }
        final byte[] ciphertext = new byte[length + 16];
        final GCMParameterSpec params = new GCMParameterSpec(128, nonce);
        params.setAAD(aad, 0, aad.length);
        try {
            // init runs with a new nonce for every record; the same key and nonce pair must not be
            // reused under GCM.
            this.cipher.init(1, this.key, params);
            if (CipherBox.debug != null && Debug.isOn(CipherBox.strings[3])) {
                System.out.println(CipherBox.strings[11] + this.cipher.getAlgorithm() + CipherBox.strings[10] + this.cipher.getProvider());
            }
            this.cipher.doFinal(plaintext, 0, length, ciphertext, 0);
        }
        catch (Exception cause) {
            throw new RuntimeException(CipherBox.strings[13] + cause.getMessage());
        }
        final int recordLength = length + 16 + explicitNonce.length;
        final byte[] record = new byte[recordLength];
        System.arraycopy(explicitNonce, 0, record, 0, explicitNonce.length);
        System.arraycopy(ciphertext, 0, record, explicitNonce.length, ciphertext.length);
        // Overwrites the plaintext with the complete record.
        System.arraycopy(record, 0, buf, offset, record.length);
        if (CipherBox.debug != null && Debug.isOn(CipherBox.strings[5])) {
            final HexDumpEncoder hexDumpEncoder = new HexDumpEncoder();
            System.out.println(CipherBox.strings[12] + ciphertext.length);
            dumpBytes(hexDumpEncoder, ciphertext);
        }
        // Incremented only after a successful encryption, so the AAD sequence stays in step with
        // records actually produced.
        this.sequenceNumber.increment();
        return recordLength;
    }
    
    /**
     * Decrypts a window laid out as explicit nonce, ciphertext and tag. The plaintext is put
     * starting at the original position, position ends just after it, and the limit is trimmed to
     * match; for example, 124 bytes yield 100.
     */
    private int decryptGcmBuffer(final ByteBuffer byteBuffer, final byte contentType) {
        final int position = byteBuffer.position();
        final int limit = byteBuffer.limit();
        final byte[] explicitNonce = new byte[8];
        for (int i = 0; i < 8; ++i) {
            explicitNonce[i] = byteBuffer.get(position + i);
        }
        final byte[] nonce = this.buildNonce(((IvParameterSpec)this.parameterSpec).getIV(), explicitNonce);
        // Subtracts 8 nonce bytes and 16 tag bytes from the window; the AAD must carry this
        // plaintext length to match the sender's AAD.
        final int plaintextLength = limit - position - explicitNonce.length - 16;
        final byte[] aad = this.buildAad(this.sequenceNumber.getBytes(), contentType, plaintextLength);
        final byte[] ciphertext = new byte[plaintextLength + 16];
        final byte[] plaintext = new byte[plaintextLength];
        // Absolute gets keep position at the record start, so the relative put below writes the
        // plaintext there.
        for (int j = 0; j < plaintextLength + 16; ++j) {
            ciphertext[j] = byteBuffer.get(position + 8 + j);
        }
        try {
            final GCMParameterSpec params = new GCMParameterSpec(128, nonce);
            params.setAAD(aad, 0, aad.length);
            this.cipher.init(2, this.key, params);
            if (CipherBox.debug != null && Debug.isOn(CipherBox.strings[3])) {
                System.out.println(CipherBox.strings[11] + this.cipher.getAlgorithm() + CipherBox.strings[10] + this.cipher.getProvider());
            }
            this.cipher.doFinal(ciphertext, 0, ciphertext.length, plaintext, 0);
        }
        catch (Exception cause) {
            // A tag mismatch or other failure becomes unchecked, and the sequence number is not
            // incremented.
            throw new RuntimeException(CipherBox.strings[23] + cause.getMessage());
        }
        if (CipherBox.debug != null && Debug.isOn(CipherBox.strings[5])) {
            final HexDumpEncoder hexDumpEncoder = new HexDumpEncoder();
            System.out.println(CipherBox.strings[21]);
            dumpBytes(hexDumpEncoder, nonce);
            System.out.println(CipherBox.strings[20]);
            dumpBytes(hexDumpEncoder, aad);
            System.out.println(CipherBox.strings[19] + plaintext.length);
            dumpBytes(hexDumpEncoder, plaintext);
        }
        byteBuffer.put(plaintext, 0, plaintextLength);
        byteBuffer.limit(position + plaintextLength);
        this.sequenceNumber.increment();
        return plaintextLength;
    }
    
    /**
     * Array form of decryptGcmBuffer: the plaintext overwrites the record from offset, and the
     * method returns length minus 24, for example 124 giving 100.
     */
    private int decryptGcm(final byte[] buf, final int offset, final int length, final byte contentType) throws BadPaddingException {
        final byte[] record = new byte[length];
        System.arraycopy(buf, offset, record, 0, length);
        final byte[] explicitNonce = new byte[8];
        System.arraycopy(record, 0, explicitNonce, 0, explicitNonce.length);
        final byte[] nonce = this.buildNonce(((IvParameterSpec)this.parameterSpec).getIV(), explicitNonce);
        final byte[] ciphertext = new byte[record.length - explicitNonce.length];
        System.arraycopy(record, explicitNonce.length, ciphertext, 0, ciphertext.length);
        // The AAD length excludes the 16-byte tag, matching what the sender authenticated.
        final byte[] aad = this.buildAad(this.sequenceNumber.getBytes(), contentType, ciphertext.length - 16);
        final byte[] plaintext = new byte[ciphertext.length - 16];
        if (CipherBox.debug != null && Debug.isOn(CipherBox.strings[5])) {
            final HexDumpEncoder hexDumpEncoder = new HexDumpEncoder();
            System.out.println(CipherBox.strings[21]);
            dumpBytes(hexDumpEncoder, nonce);
            System.out.println(CipherBox.strings[20]);
            dumpBytes(hexDumpEncoder, aad);
            System.out.println(CipherBox.strings[18] + ciphertext.length);
            dumpBytes(hexDumpEncoder, ciphertext);
        }
        try {
            final GCMParameterSpec params = new GCMParameterSpec(128, nonce);
            params.setAAD(aad, 0, aad.length);
            this.cipher.init(2, this.key, params);
            if (CipherBox.debug != null && Debug.isOn(CipherBox.strings[3])) {
                System.out.println(CipherBox.strings[11] + this.cipher.getAlgorithm() + CipherBox.strings[10] + this.cipher.getProvider());
            }
            this.cipher.doFinal(ciphertext, 0, ciphertext.length, plaintext, 0);
        }
        catch (Exception cause) {
            throw new RuntimeException(CipherBox.strings[23] + cause.getMessage());
        }
        if (CipherBox.debug != null && Debug.isOn(CipherBox.strings[5])) {
            final HexDumpEncoder hexDumpEncoder = new HexDumpEncoder();
            System.out.println(CipherBox.strings[19] + plaintext.length);
            dumpBytes(hexDumpEncoder, plaintext);
        }
        // Equals plaintext.length: length minus 8 nonce bytes minus the 16-byte tag.
        final int plaintextLength = length - 8 - 16;
        System.arraycopy(plaintext, 0, buf, offset, plaintext.length);
        this.sequenceNumber.increment();
        return plaintextLength;
    }
    
    /**
     * Compares the cipher's full algorithm string, case-insensitively, with one table entry, so
     * only that exact transformation takes the GCM paths.
     */
    private boolean isGcm(final Cipher cipher) {
        return cipher.getAlgorithm().equalsIgnoreCase(CipherBox.strings[32]);
    }
    
    // Sequence number, content type, protocol version and 16-bit length
    private byte[] buildAad(final byte[] seqNum, final byte contentType, final int length) {
        // Layout is 8 sequence bytes at 0 to 7, type at 8, version at 9 and 10, and a big-endian
        // length at 11 and 12. For example, length 300 is written as 0x01 0x2C. seqNum must be at
        // most 8 bytes long, or it overruns the type byte or the array.
        final byte[] aad = new byte[13];
        System.arraycopy(seqNum, 0, aad, 0, seqNum.length);
        aad[8] = contentType;
        aad[9] = this.protocolVersion.major;
        aad[10] = this.protocolVersion.minor;
        aad[aad.length - 2] = (byte)(length >> 8);
        aad[aad.length - 1] = (byte)length;
        return aad;
    }
    
    // Implicit IV followed by the 8-byte explicit part
    private byte[] buildNonce(final byte[] implicitIv, final byte[] explicitNonce) {
        // The fixed IV plus the 8 explicit bytes must fit 12 bytes, so a 4-byte IV fills it
        // exactly; a longer IV makes arraycopy throw.
        final byte[] nonce = new byte[12];
        final int length = implicitIv.length;
        System.arraycopy(implicitIv, 0, nonce, 0, length);
        System.arraycopy(explicitNonce, 0, nonce, length, 8);
        return nonce;
    }
    
    /**
     * Prints a hex dump of the array, or one table entry when the array is null; IOException from
     * the in-memory stream is ignored.
     */
    private static void dumpBytes(final HexDumpEncoder hexDumpEncoder, final byte[] input) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        if (input == null) {
            System.out.println(CipherBox.strings[1]);
        }
        else {
            try {
                hexDumpEncoder.encodeBuffer(input, os);
                System.out.println(os.toString(CipherBox.strings[0]));
                os.reset();
            }
            catch (IOException ex) {}
        }
    }
    
    /**
     * Copies the slice first, because dumpBytes dumps a whole array.
     */
    private static void dumpByteRange(final HexDumpEncoder hexDumpEncoder, final byte[] buf, final int offset, final int length) {
        final byte[] range = new byte[length];
        System.arraycopy(buf, offset, range, 0, length);
        dumpBytes(hexDumpEncoder, range);
    }
    
    /**
     * encodeBuffer consumes the buffer from its position, so callers restore the position
     * afterwards.
     */
    private static void dumpBuffer(final HexDumpEncoder hexDumpEncoder, final ByteBuffer buffer) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The empty test uses the limit, not remaining bytes.
        if (buffer.limit() == 0) {
            System.out.println(CipherBox.strings[1]);
        }
        else {
            try {
                hexDumpEncoder.encodeBuffer(buffer, os);
                System.out.println(os.toString(CipherBox.strings[0]));
                os.reset();
            }
            catch (IOException ex) {}
        }
    }
    
    // First stage of the string table decoding: single characters are masked separately
    private static char[] toChars(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x23;
        }
        return chars;
    }
    
    // Second stage of the string table decoding: XOR with a five-byte repeating key
    private static String decode(final char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 109;
                    break;
                case 1:
                    mask = 48;
                    break;
                case 2:
                    mask = 87;
                    break;
                case 3:
                    mask = 57;
                    break;
                default:
                    mask = 35;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(chars).intern();
    }
    
    static {
        // The table is filled first because the messages and debug selectors index it; debug is
        // set last, and the null guards cover its earlier null value.
        final String[] values = new String[34];
        values[0] = decode(toChars(""));
        values[1] = decode(toChars(""));
        values[2] = decode(toChars(""));
        values[3] = decode(toChars(""));
        values[4] = decode(toChars(""));
        values[5] = decode(toChars(""));
        values[6] = decode(toChars(""));
        values[7] = decode(toChars(""));
        values[8] = decode(toChars(""));
        values[9] = decode(toChars(""));
        values[10] = decode(toChars(""));
        values[11] = decode(toChars(""));
        values[12] = decode(toChars(""));
        values[13] = decode(toChars(""));
        values[14] = decode(toChars(""));
        values[15] = decode(toChars(""));
        values[16] = decode(toChars(""));
        values[17] = decode(toChars(""));
        values[18] = decode(toChars(""));
        values[19] = decode(toChars(""));
        values[20] = decode(toChars(""));
        values[21] = decode(toChars(""));
        values[22] = decode(toChars(""));
        values[23] = decode(toChars(""));
        values[24] = decode(toChars(""));
        values[25] = decode(toChars(""));
        values[26] = decode(toChars(""));
        values[27] = decode(toChars(""));
        values[28] = decode(toChars(""));
        values[29] = decode(toChars(""));
        values[30] = decode(toChars(""));
        values[31] = decode(toChars(""));
        values[32] = decode(toChars(""));
        values[33] = decode(toChars(""));
        strings = values;
        NULL_INSTANCE = new CipherBox();
        // The debug handle is looked up by a name decoded on its own, outside the table.
        debug = Debug.getInstance(decode(toChars("")));
    }
}
