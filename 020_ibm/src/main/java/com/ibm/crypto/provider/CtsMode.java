package com.ibm.crypto.provider;

import java.security.NoSuchAlgorithmException;

import javax.crypto.IllegalBlockSizeException;

final class CtsMode extends CbcMode {

    private static final String feedbackName2;
    private static final String blockSizeMessage;

    static {
        char[] chars;
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        blockSizeMessage = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        feedbackName2 = new String(chars).intern();
    }

    /**
     * Constructs a new instance of the specified CTS cipher block mode.
     *
     * @exception NoSuchAlgorithmException for unrecognized cipher
     */
    CtsMode(SymmetricCipher cipher) throws NoSuchAlgorithmException {
        initCipher(cipher);
    }

    /**
     * Gets the canonical name of this CTS cipher block mode.
     *
     * @return the canonical name.
     */
    @Override
    public String getFeedback() {
        return feedbackName2;
    }

    /**
     * Encrypts the last block of plaintext according to the CTS mode.
     *
     * @see com.ibm.crypto.provider.CbcMode#encryptFinal
     */
    @Override
    void encryptFinal(byte[] in,
                      int in_offset,
                      int byte_count,
                      byte[] out,
                      int out_offset)
            throws IllegalBlockSizeException {
        if (byte_count < blockSize) {
            throw new IllegalBlockSizeException(blockSizeMessage);
        }
        if (byte_count == blockSize) {
            // No reordering required, just use standard CBC method.
            encrypt(in, in_offset, byte_count, out, out_offset);
        }
        else {
            int rem = (byte_count % blockSize);
            if (rem == 0) {
                // Perform standard CBC encryption of plaintext.
                encrypt(in, in_offset, byte_count, out, out_offset);
                // Calculate offsets of last two ciphertext blocks.
                int final_block_offset = out_offset + byte_count - blockSize;
                int penultimate_block_offset = final_block_offset - blockSize;
                // Swap ciphertext blocks.
                byte[] temp_block = new byte[blockSize];
                System.arraycopy(out,
                                 final_block_offset,
                                 temp_block,
                                 0,
                                 blockSize);
                System.arraycopy(out,
                                 penultimate_block_offset,
                                 out,
                                 final_block_offset,
                                 blockSize);
                System.arraycopy(temp_block, 0, out, penultimate_block_offset, blockSize);
            }
            else {
                // Calculate number of extra bytes to encrypt before
                // handling final block.
                int extras = byte_count - (blockSize + rem);
                if (extras > 0) {
                    // Encrypt all plaintext up to final block.
                    encrypt(in, in_offset, extras, out, out_offset);
                    in_offset += extras;
                    out_offset += extras;
                }
                // Update plaintext block with IV.
                byte[] temp_block = new byte[blockSize];
                for (int i = 0; i < blockSize; i++) {
                    temp_block[i] = (byte) (in[in_offset + i] ^ iv[i]);
                }
                // Encrypt final block.
                byte[] output_block = new byte[blockSize];
                cipher.encrypt(temp_block, 0, blockSize, output_block, 0);
                // Copy left most bytes of ciphertext into place.
                System.arraycopy(output_block, 0, out, out_offset + blockSize, rem);
                // Update partial final plaintext block.
                for (int i = 0; i < rem; i++) {
                    output_block[i] = (byte) (in[in_offset + blockSize + i] ^ output_block[i]);
                }
                // Encrypt updated second-to-last block.
                cipher.encrypt(output_block, 0, blockSize, out, out_offset);
            }
        }
    }

    /**
     * Decrypts the last block of ciphertext according to the CTS mode.
     *
     * @see com.ibm.crypto.provider.CbcMode#decryptFinal
     */
    @Override
    void decryptFinal(byte[] in,
                      int in_offset,
                      int byte_count,
                      byte[] out,
                      int out_offset)
            throws IllegalBlockSizeException {
        if (byte_count < blockSize) {
            throw new IllegalBlockSizeException(blockSizeMessage);
        }
        if (byte_count == blockSize) {
            // Standard CBC method can be used, no reordering required.
            decrypt(in, in_offset, byte_count, out, out_offset);
        }
        else {
            int rem = (byte_count % blockSize);
            if (rem == 0) {
                // Reorder the final 2 blocks (padded).
                // Calculate offsets of last two blocks of ciphertext.
                int ultimate_block_offset = in_offset + byte_count - blockSize;
                int penultimate_block_offset = in_offset
                        + byte_count - (2 * blockSize);
                // Swap ciphertext blocks.
                byte[] temp_block = new byte[2 * blockSize];
                System.arraycopy(in,
                                 ultimate_block_offset,
                                 temp_block,
                                 0,
                                 blockSize);
                System.arraycopy(in,
                                 penultimate_block_offset,
                                 temp_block,
                                 blockSize,
                                 blockSize);
                // Decrypt data up to last two blocks.
                int extras = byte_count - (2 * blockSize);
                decrypt(in, in_offset, extras, out, out_offset);
                // Decrypt swapped data.
                decrypt(temp_block, 0, (2 * blockSize), out, out_offset + extras);
            }
            else {
                // Calculate number of extra bytes to decrypt before
                // handling final block.
                int extras = byte_count - (blockSize + rem);
                if (extras > 0) {
                    // Decrypt all ciphertext up to final block.
                    decrypt(in, in_offset, extras, out, out_offset);
                    in_offset += extras;
                    out_offset += extras;
                }
                // Decrypt second-to-last padded block.
                byte[] temp_block = new byte[blockSize];
                cipher.decrypt(in, in_offset, blockSize, temp_block, 0);
                // Update final plaintext block.
                for (int i = 0; i < rem; i++) {
                    out[out_offset + blockSize + i] = (byte) (in[in_offset + blockSize + i] ^ temp_block[i]);
                }
                // Copy last block to temp_block and then decrypt.
                System.arraycopy(in, in_offset + blockSize, temp_block, 0, rem);
                cipher.decrypt(temp_block, 0, blockSize, out, out_offset);
                // Update plaintext with IV.
                for (int i = 0; i < blockSize; i++) {
                    out[out_offset + i] = (byte) (out[out_offset + i] ^ iv[i]);
                }
            }
        }
    }
}
