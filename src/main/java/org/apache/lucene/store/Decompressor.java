package org.apache.lucene.store;

/**
 * Interface to represent a decompressor that
 * writes into its own output buffer.
 */
public interface Decompressor {
    /**
     * Decompress the length bytes of input starting at offset.
     */
    public void decompress(byte[] input, int offset, int length);
    
    /** Number of bytes in the output */
    public int count();
    
    /** The output buffer */
    public byte[] getOutput();
}
