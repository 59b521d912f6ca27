/*
 * One block of a compressed file: its number, a buffer three bytes larger than BLOCK_SIZE, and the
 * decompressed length and read offset.
 */
package org.apache.lucene.store;

class CompressBlock
{
    protected static final int BLOCK_SIZE = 512 * 1024;
    protected static final int MAX_INPUT_SIZE = BLOCK_SIZE + 3;

    protected final byte[] buffer;
    protected int bufStart;
    protected int bufLength;
    protected long blockNum;

    protected CompressBlock()
    {
        this.buffer = new byte[MAX_INPUT_SIZE];
    }
}
