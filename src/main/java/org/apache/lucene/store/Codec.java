/*
 * Decompressor that can also compress a byte range of a message.
 */
package org.apache.lucene.store;

public interface Codec extends Decompressor
{
    public void compress(byte[] msg, int off, int len);
}
