/*
 * Implements a keyed stream cipher as a JCE CipherSpi. A key of at least 20 bytes fills five SHA-1
 * chaining words, and SHA-1 compressions over counter seeds fill three lookup tables. sealBlock
 * turns a block index and those tables into 1024 bytes of key stream, and both update and doFinal
 * XOR the input with it, refilling the buffer when its read position reaches 1024. Because the
 * stream is only XORed in, encryption and decryption are the same operation and the opmode is
 * ignored. engineInit must run before any other operation, since those read the tables and buffer
 * it creates.
 */
package com.ibm.crypto.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public final class Seal extends CipherSpi {
    /**
     * Index passed to the next sealBlock call; it starts at 0 and grows by 4 for each generated
     * 1024-byte block.
     */
    private int streamState = 0;
    /**
     * Read position in keyStream; 1024 means the buffer is used up, so the next byte needed
     * triggers a fresh sealBlock.
     */
    private int bufferPos = 1024;
    private byte[] keyStream = null;
    /**
     * SHA-1 round constants; generateTable uses the same values as literals.
     */
    private static final int sha1K0 = 1518500249;
    private static final int sha1K1 = 1859775393;
    private static final int sha1K2 = -1894007588;
    private static final int sha1K3 = -899497514;
    /**
     * Masking with 2044 keeps bits 2 to 10 of a word, so dividing by 4 yields a word index from 0
     * to 511 into tableS; sealBlock uses the literal directly.
     */
    private static final int indexMask = 2044;
    /**
     * Five words read little-endian from the first 20 key bytes; every table-generating
     * compression starts from them.
     */
    private int[] hashState = null;
    private int[] tableT = null;
    private int[] tableR = null;
    private int[] tableS = null;
    /**
     * Filled once by the static initializer below and read by index for exception texts and for
     * the required key algorithm name.
     */
    private static final String[] messages;

    /**
     * SHA-1 choose function for rounds 0 to 19: each bit of x picks the bit of y when set and the
     * bit of z when clear.
     */
    private static int ch(int x, int y, int z) {
        return (x & y) | (~x & z);
    }

    /**
     * Parity function for SHA-1 rounds 20 to 39 and 60 to 79.
     */
    private static int parity(int x, int y, int z) {
        return x ^ y ^ z;
    }

    /**
     * SHA-1 majority function for rounds 40 to 59: each result bit is the value held by at least
     * two inputs.
     */
    private static int maj(int x, int y, int z) {
        return (x & y) | (x & z) | (y & z);
    }

    /**
     * The shift count comes first; the unsigned right shift carries the high bits round to the low
     * end, e.g. rotateLeft(1, 0x80000001) gives 3.
     */
    private static int rotateLeft(int n, int x) {
        return x << n | x >>> 32 - n;
    }

    /**
     * Only sealBlock calls this, always rotating by 8, 16, 24 or 9 bits.
     */
    private static int rotateRight(int n, int x) {
        return x >>> n | x << 32 - n;
    }

    public Seal() {
        // Construction fails with SecurityException whenever the static check on this class
        // returns false.
        if (!(IBMJCE.a(this.getClass()))) {
            throw new SecurityException(messages[0]);
        }
    }

    @Override
    public void engineSetMode(String mode) throws NoSuchAlgorithmException {
        // Only a null mode is accepted, since the cipher has no modes.
        if (mode != null) {
            throw new NoSuchAlgorithmException(messages[2]);
        }
    }

    @Override
    public void engineSetPadding(String padding)
        throws NoSuchPaddingException {
        // Any padding string is rejected, since output length always equals input length.
        throw new NoSuchPaddingException(messages[4]);
    }

    @Override
    protected int engineGetBlockSize() {
        // Zero is the JCE convention for a stream cipher, which has no block size.
        return 0;
    }

    @Override
    protected int engineGetOutputSize(int inputLen) {
        // Each input byte yields exactly one output byte.
        return inputLen;
    }

    @Override
    protected byte[] engineGetIV() {
        return null;
    }

    @Override
    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    @Override
    protected void engineInit(int opmode, Key key, SecureRandom random)
        throws InvalidKeyException {
        // State is reset and the buffer allocated before the key is checked, so even a rejected
        // key leaves an empty, restarted stream behind.
        this.streamState = 0;
        this.bufferPos = 1024;
        this.keyStream = new byte[1024];

        if (key == null) {
            throw new InvalidKeyException(messages[7]);
        } else if (!key.getAlgorithm().equals(messages[8])) {
            throw new InvalidKeyException(messages[6]);
        } else {
            // Only the first 20 bytes are used; longer encodings are accepted and their extra
            // bytes ignored.
            byte[] encoded = key.getEncoded();

            if (encoded.length < 20) {
                throw new InvalidKeyException(messages[9]);
            }

            // Example: key bytes 01 02 03 04 give hashState[0] = 0x04030201.
            this.hashState = new int[5];

            for (int i = 0; i < 5; ++i) {
                this.hashState[i] = loadInt(encoded, i * 4);
            }

            // Fresh arrays matter because generateTable adds into the table instead of assigning.
            // Each table depends only on hashState and its own seed: T takes 52 compressions from
            // seed 1638, R takes 52 from seed 819 and S takes 103 from seed 0.
            this.tableT = new int[256];
            this.tableR = new int[256];
            this.tableS = new int[512];
            this.generateTable(this.tableT, 1638);
            this.generateTable(this.tableR, 819);
            this.generateTable(this.tableS, 0);
        }
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
        SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        // Parameters and the random source are ignored; both overloads go straight to the key-only
        // init.
        this.engineInit(opmode, key, random);
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameters params,
        SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        this.engineInit(opmode, key, random);
    }

    @Override
    protected byte[] engineUpdate(byte[] input, int inputOffset,
        int inputLen) {
        // Output is sized exactly to inputLen, so the length check in the five-argument update
        // never throws.
        byte[] output = new byte[inputLen];

        try {
            this.engineUpdate(input, inputOffset, inputLen, output, 0);
        } catch (ShortBufferException e) {
            ;
        }

        return output;
    }

    @Override
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen,
        byte[] output, int outputOffset)
        throws ShortBufferException {
        byte[] tmp = null;
        // Only the space in output is checked; the input range is taken to hold inputLen bytes.
        if (inputLen > output.length - outputOffset) {
            throw new ShortBufferException(messages[3]);
        } else {
            // copy the input first when it overlaps the output region
            if (input == output && (inputOffset == outputOffset || 
                                    inputOffset < outputOffset && outputOffset < inputOffset + inputLen ||
                                    inputOffset > outputOffset && inputOffset < outputOffset + engineGetOutputSize(inputLen))) {
                tmp = new byte[inputLen];
                System.arraycopy(input, inputOffset, tmp, 0, inputLen);
                input = tmp;
                inputOffset = 0;
            }

            int remaining = inputLen;
            int outPos = outputOffset;

            int n;
            for (int inPos = inputOffset; remaining > 0; ) {
                // Refill happens lazily at the top of each pass, so a call that ends exactly at
                // byte 1024 leaves the next block ungenerated until more input arrives.
                if (this.bufferPos >= 1024) {
                    this.bufferPos = 0;
                    this.streamState = this.sealBlock(this.keyStream, this.streamState);
                }

                // Each pass takes whichever is smaller, what is left in the buffer or in the
                // input. Example: with bufferPos at 1024 and inputLen 1500, block 0 is made and
                // 1024 bytes XORed, then block 4 supplies 476 more, leaving bufferPos at 476 for
                // the next call.
                n = Math.min(remaining, 1024 - this.bufferPos);
                remaining -= n;

                while (n-- > 0) {
                    output[outPos++] = (byte)
                        (this.keyStream[this.bufferPos++] ^ input[inPos++]);
                }
            }

            // The private copy of the input is zeroed before returning so it does not linger in
            // memory.
            if (tmp != null) {
                java.util.Arrays.fill(tmp, (byte) 0);
            }

            // The count written always equals inputLen.
            return outPos - outputOffset;
        }
    }

    @Override
    protected byte[] engineDoFinal(byte[] input, int inputOffset,
        int inputLen)
        throws IllegalBlockSizeException, BadPaddingException {
        byte[] output = null;

        try {
            // Sized exactly to inputLen so the inner call has room; a null input leaves this array
            // all zeros.
            output = new byte[inputLen];
            this.engineDoFinal(input, inputOffset, inputLen, output, 0);
        } catch (ShortBufferException e) {
            ;
        }

        return output;
    }

    @Override
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen,
        byte[] output, int outputOffset)
        throws IllegalBlockSizeException, ShortBufferException,
        BadPaddingException {
        byte[] tmp = null;
        
        // A null input returns before the reset further down, so the stream position carries over
        // to the next call.
        if (input == null) {
            return 0;
        } else if (output.length - outputOffset < inputLen) {
            throw new ShortBufferException(messages[5]);
        } else {
            // copy the input first when it overlaps the output region
            if (input == output && (inputOffset == outputOffset || 
                                    inputOffset < outputOffset && outputOffset < inputOffset + inputLen ||
                                    inputOffset > outputOffset && inputOffset < outputOffset + engineGetOutputSize(inputLen))) {
                tmp = new byte[inputLen];
                System.arraycopy(input, inputOffset, tmp, 0, inputLen);
                input = tmp;
                inputOffset = 0;
            }

            int remaining = inputLen;
            int outPos = outputOffset;

            int n;
            // Same XOR loop as engineUpdate, continuing from wherever earlier updates left the key
            // stream.
            for (int inPos = inputOffset; remaining > 0; ) {
                if (this.bufferPos >= 1024) {
                    this.bufferPos = 0;
                    this.streamState = this.sealBlock(this.keyStream, this.streamState);
                }

                n = Math.min(remaining, 1024 - this.bufferPos);
                remaining -= n;

                while (n-- > 0) {
                    output[outPos++] = (byte)
                        (this.keyStream[this.bufferPos++] ^ input[inPos++]);
                }
            }

            // restart the key stream for the next operation
            this.streamState = 0;
            // With bufferPos at 1024, the next byte requested regenerates block 0, so a following
            // operation under the same key reuses the key stream from its start.
            this.bufferPos = 1024;
            if (tmp != null) {
                java.util.Arrays.fill(tmp, (byte) 0);
            }

            return outPos - outputOffset;
        }
    }

    /**
     * Writes val as four little-endian bytes at off, lowest byte first; the inverse of loadInt.
     */
    private static void storeInt(int val, byte[] buf, int off) {
        buf[off] = (byte) val;
        buf[off + 1] = (byte) (val >> 8);
        buf[off + 2] = (byte) (val >> 16);
        buf[off + 3] = (byte) (val >> 24);
    }

    private static int loadInt(byte[] buf, int off) {
        // The top byte needs no mask, since shifting left by 24 discards its sign extension.
        // Example: bytes 78 56 34 12 give 0x12345678.
        return (buf[off] & 255) + ((buf[off + 1] & 255) << 8) +
            ((buf[off + 2] & 255) << 16) + (buf[off + 3] << 24);
    }

    // Fills the table with SHA-1 compression outputs keyed by the hash state
    private void generateTable(int[] table, int seed) {
        // Each compression runs on a one-block message whose first word is the current seed and
        // whose other 15 words are zero; the seed rises by one per block.
        int[] w = new int[80];
        int i = 0;

        while (true) {
            while (i < table.length) {
                w[0] = seed++;

                int j;
                for (j = 1; j < 16; ++j) {
                    w[j] = 0;
                }

                // Standard SHA-1 expansion of the 16 message words to 80.
                for (j = 16; j < 80; ++j) {
                    w[j] = rotateLeft(1,
                        w[j - 3] ^ w[j - 8] ^ w[j - 14] ^ w[j - 16]);
                }

                // The chaining words are copied into locals, so hashState stays the same across
                // all blocks and all three tables.
                int a = this.hashState[0];
                int b = this.hashState[1];
                int c = this.hashState[2];
                int d = this.hashState[3];
                int e = this.hashState[4];

                int temp;
                // The four twenty-round groups use the choose, parity, majority and parity
                // functions; subtracting 1894007588 and 899497514 in the later groups is the same
                // as adding sha1K2 and sha1K3.
                for (j = 0; j < 20; ++j) {
                    temp = rotateLeft(5, a) + ch(b, c, d) + e + w[j] + 1518500249;
                    e = d;
                    d = c;
                    c = rotateLeft(30, b);
                    b = a;
                    a = temp;
                }

                for (j = 20; j < 40; ++j) {
                    temp = rotateLeft(5, a) + parity(b, c, d) + e + w[j] + 1859775393;
                    e = d;
                    d = c;
                    c = rotateLeft(30, b);
                    b = a;
                    a = temp;
                }

                for (j = 40; j < 60; ++j) {
                    temp = rotateLeft(5, a) + maj(b, c, d) + e + w[j] - 1894007588;
                    e = d;
                    d = c;
                    c = rotateLeft(30, b);
                    b = a;
                    a = temp;
                }

                for (j = 60; j < 80; ++j) {
                    temp = rotateLeft(5, a) + parity(b, c, d) + e + w[j] - 899497514;
                    e = d;
                    d = c;
                    c = rotateLeft(30, b);
                    b = a;
                    a = temp;
                }

                // the last block is only partly stored when the table runs out
                try {
                    // The final a to e go into the table as they are, without adding hashState
                    // back. Example: for 256 words, 51 full blocks store 255 words, so the 52nd
                    // block stores only a before the exception ends the fill.
                    table[i++] += a;
                    table[i++] += b;
                    table[i++] += c;
                    table[i++] += d;
                    table[i++] += e;
                } catch (IndexOutOfBoundsException ex) {
                    return;
                }
            }

            return;
        }
    }

    // Produces 1024 bytes of key stream for the given index into buf
    protected int sealBlock(byte[] buf, int index) {
        int r2A = 0;
        int r2B = 0;
        int r2C = 0;
        int r2D = 0;
        // The index splits into a high part n1 and a low offset n2. Example: index 260 gives n1 =
        // 1 and n2 = 4, reading tableT[4] to tableT[7]. Because index steps by 4 from 0, n2 stays
        // a multiple of 4 no higher than 252, so n2 + 3 stays inside the 256 words.
        int n1 = index / 256;
        int n2 = index % 256;
        int r1A = this.tableT[n2 + 0] ^ n1;
        int r1B = this.tableT[n2 + 1] ^ rotateRight(8, n1);
        int r1C = this.tableT[n2 + 2] ^ rotateRight(16, n1);
        int r1D = this.tableT[n2 + 3] ^ rotateRight(24, n1);

        int wi;
        int bufOffset;
        int keyOffset;
        int j;
        // Four setup passes mix the registers through tableS; the third pass instead saves them,
        // permuted, into r2A to r2D, so only passes 0, 1 and 3 change r1A to r1D.
        for (wi = 0; wi < 4; ++wi) {
            if (wi == 2) {
                r2A = r1D;
                r2B = r1B;
                r2C = r1A;
                r2D = r1C;
            } else {
                // Masking with 2044 and dividing by 4 picks a tableS word from bits 2 to 10; e.g.
                // a register ending in 0x5678 gives 0x678 / 4 = 414.
                r1B += this.tableS[(r1A & 2044) / 4];
                r1A = rotateRight(9, r1A);
                r1C += this.tableS[(r1B & 2044) / 4];
                r1B = rotateRight(9, r1B);
                r1D += this.tableS[(r1C & 2044) / 4];
                r1C = rotateRight(9, r1C);
                r1A += this.tableS[(r1D & 2044) / 4];
                r1D = rotateRight(9, r1D);
            }
        }

        wi = 0;
        bufOffset = 0;

        // 32 outer passes of 2 inner rounds, each storing four words (16 bytes), fill exactly 1024
        // bytes and read tableR words 0 to 255 in order.
        for (keyOffset = 0; keyOffset < 32; ++keyOffset) {
            for (j = 0; j < 2; ++j) {
                int p = r1A & 2044;
                r1B += this.tableS[p / 4];
                r1A = rotateRight(9, r1A);
                r1B ^= r1A;
                int q = r1B & 2044;
                r1C ^= this.tableS[q / 4];
                r1B = rotateRight(9, r1B);
                r1C += r1B;
                // p and q carry a running offset, so each lookup depends on the previous table
                // index as well as the current register.
                p = p + r1C & 2044;
                r1D += this.tableS[p / 4];
                r1C = rotateRight(9, r1C);
                r1D ^= r1C;
                q = q + r1D & 2044;
                r1A ^= this.tableS[q / 4];
                r1D = rotateRight(9, r1D);
                r1A += r1D;
                p = p + r1A & 2044;
                r1B ^= this.tableS[p / 4];
                r1A = rotateRight(9, r1A);
                q = q + r1B & 2044;
                r1C += this.tableS[q / 4];
                r1B = rotateRight(9, r1B);
                p = p + r1C & 2044;
                r1D ^= this.tableS[p / 4];
                r1C = rotateRight(9, r1C);
                q = q + r1D & 2044;
                r1A += this.tableS[q / 4];
                r1D = rotateRight(9, r1D);
                // Output words alternate addition and XOR with tableR and are written
                // little-endian.
                storeInt(r1B + this.tableR[wi++], buf, bufOffset);
                bufOffset += 4;
                storeInt(r1C ^ this.tableR[wi++], buf, bufOffset);
                bufOffset += 4;
                storeInt(r1D + this.tableR[wi++], buf, bufOffset);
                bufOffset += 4;
                storeInt(r1A ^ this.tableR[wi++], buf, bufOffset);
                bufOffset += 4;
                // Between rounds the registers absorb r2A and r2B after the first inner round and
                // r2C and r2D after the second.
                if (j == 0) {
                    r1A = r1A + r2A;
                    r1B = r1B + r2B;
                    r1C = r1C ^ r2A;
                    r1D = r1D ^ r2B;
                } else {
                    r1A = r1A + r2C;
                    r1B = r1B + r2D;
                    r1C = r1C ^ r2C;
                    r1D = r1D ^ r2D;
                }
            }
        }

        // The next index is 4 higher, matching the four tableT words each block reads.
        return index + 4;
    }

    @Override
    protected int engineGetKeySize(Key key)
        throws InvalidKeyException {
        // Key size in bits comes from the encoded length; e.g. a 20-byte key gives 160.
        return key.getEncoded().length * 8;
    }

    @Override
    protected byte[] engineWrap(Key key)
        throws IllegalBlockSizeException, InvalidKeyException {
        byte[] encoded = null;
        byte[] wrapped = null;

        try {
            encoded = key.getEncoded();
            // A key with no encoding is refused before any key stream is used.
            if (encoded == null || encoded.length == 0) {
                throw new InvalidKeyException(messages[1]);
            }

            // Wrapping is one doFinal over the encoded key, so it starts from the current key
            // stream position and resets that position afterwards.
            wrapped = this.engineDoFinal(encoded, 0, encoded.length);
        } catch (BadPaddingException e) {
            ;
        }

        return wrapped;
    }

    @Override
    protected Key engineUnwrap(byte[] wrappedKey,
        String wrappedKeyAlgorithm,
        int wrappedKeyType)
        throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] encoded = null;
        Key key = null;

        try {
            // Unwrapping XORs with the same key stream as wrapping, so it recovers the encoding
            // only when it starts from the same stream position that wrap started from.
            encoded = this.engineDoFinal(wrappedKey, 0, wrappedKey.length);
        } catch (BadPaddingException e) {
            throw new InvalidKeyException();
        } catch (IllegalBlockSizeException e) {
            throw new InvalidKeyException();
        }

        // 1, 2 and 3 are the values of Cipher.PUBLIC_KEY, PRIVATE_KEY and SECRET_KEY; each selects
        // one ConstructKeys helper, and any other type returns null.
        switch (wrappedKeyType) {
        case 1:
            key = ConstructKeys.a(encoded, wrappedKeyAlgorithm);
            break;
        case 2:
            key = ConstructKeys.b(encoded, wrappedKeyAlgorithm);
            break;
        case 3:
            key = ConstructKeys.c(encoded, wrappedKeyAlgorithm);
        }

        return key;
    }

    // Decodes the message strings with a repeating five-character XOR key
    static {
        // A small state machine fills ten slots. switchVar starts at -1, so the first pass takes
        // the default branch and stores slot 0. Each following case stores the next slot and moves
        // switchVar on by one, until case 8 stores slot 9, publishes the array as messages and
        // leaves the loop.
        final String[] decodedStrings = new String[10];
        String[] target = decodedStrings;
        int i = 0;
        String str = "";
        int switchVar = -1;
        while (true) {
            int j = switchVar;
            char chars[] = str.toCharArray();
            char decoded[] = chars;
            int len = decoded.length;
            // The key character depends only on the position within the current string, so every
            // string starts again at the first key character.
            for (int pos = 0; pos < len; pos++) {
                decoded[pos] = (char)(decoded[pos] ^
                    (pos % 5 == 0 ? '4' :
                    (pos % 5 == 1 ? 'v' :
                    (pos % 5 == 2 ? '{' :
                    (pos % 5 == 3 ? '}' : 'Z')))));
            }
            str = new String(decoded).intern();
            len = decoded.length;
            switch(j) {
                default:
                    target[i] = str;
                    target = decodedStrings;
                    i = 1;
                    str = "";
                    switchVar = 0;
                    continue;
                case 0:
                    target[i] = str;
                    target = decodedStrings;
                    i = 2;
                    str = "";
                    switchVar = 1;
                    continue;
                case 1:
                    target[i] = str;
                    target = decodedStrings;
                    i = 3;
                    str = "";
                    switchVar = 2;
                    continue;
                case 2:
                    target[i] = str;
                    target = decodedStrings;
                    i = 4;
                    str = "";
                    switchVar = 3;
                    continue;
                case 3:
                    target[i] = str;
                    target = decodedStrings;
                    i = 5;
                    str = "";
                    switchVar = 4;
                    continue;
                case 4:
                    target[i] = str;
                    target = decodedStrings;
                    i = 6;
                    str = "";
                    switchVar = 5;
                    continue;
                case 5:
                    target[i] = str;
                    target = decodedStrings;
                    i = 7;
                    str = "";
                    switchVar = 6;
                    continue;
                case 6:
                    target[i] = str;
                    target = decodedStrings;
                    i = 8;
                    str = "";
                    switchVar = 7;
                    continue;
                case 7:
                    target[i] = str;
                    target = decodedStrings;
                    i = 9;
                    str = "";
                    switchVar = 8;
                    continue;
                case 8:
                    target[i] = str;
                    messages = decodedStrings;
                    break;
            }
            break;
        }
    }
}
