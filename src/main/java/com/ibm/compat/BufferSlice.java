package com.ibm.compat;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.ShortBufferException;

/**
 * Utility functions for java.nio.ByteBuffer native buffer
 *
 */
public class BufferSlice {

    /**
     * Start position of buffer slice within underlying byte[]
     */
    public int offset;
    
    /**
     * Length of buffer slice (in bytes)
     */
    public int length;

    /**
     * Underlying byte[] containing slice
     */
    public byte[] data;
    
    public static final int NONE = -1;

    private BufferSlice() {
    }

    /**
     * Updates the digest with the specified input bytes from a byte buffer.
     */
    public void updateDigest(MessageDigest md, ByteBuffer input) {
        BufferSlice slice = asSlice(input);
        md.update(slice.data, slice.offset, slice.length);
    }

    /**
     * Updates the signature with the specified input bytes from a byte buffer.
     * @throws SignatureException upon error
     */
    public void updateSignature(Signature sig, ByteBuffer input) throws SignatureException {
        BufferSlice slice = asSlice(input);
        sig.update(slice.data, slice.offset, slice.length);
    }

    /**
     * Updates cipher with bytes form the specified input, writing the result to the output
     * ByteBuffer.
     * @throws IllegalStateException
     * @throws ShortBufferException
     */
    public void cipherUpdate(Cipher cipher, ByteBuffer input, ByteBuffer output) 
            throws IllegalStateException, ShortBufferException {
        BufferSlice slice = asSlice(input);
        byte[] out = cipher.update(slice.data, slice.offset, slice.length);
        for(int i = 0; i < out.length; i++)
            output.put(out[i]);
    }
    
    /**
     * Updates cipher with bytes from the specified input, writing the result to the output
     * ByteBuffer.
     * @return number of bytes written to the output.
     * @throws IllegalStateException
     * @throws ShortBufferException
     */
    public int cipherUpdateCount(Cipher cipher, ByteBuffer input, ByteBuffer output) 
            throws IllegalStateException, ShortBufferException {
        int start = output.position();
        BufferSlice slice = asSlice(input);
        byte[] out = cipher.update(slice.data, slice.offset, slice.length);
        for(int i = 0; i < out.length; i++)
            output.put(out[i]);
        return output.position() - start;
    }

    /**
     * Updates the MAC with bytes form the specified input.
     * @throws IllegalStateException
     */
    public void updateMac(Mac mac, ByteBuffer input) throws IllegalStateException {
        BufferSlice slice = asSlice(input);
        mac.update(slice.data, slice.offset, slice.length);
    }

    /**
     * Determines the most efficient slice of the buffer: its backing array if accessible,
     * otherwise a copy of its remaining bytes.
     * @return a description of the slice.
     */
    public static BufferSlice asSlice(ByteBuffer buffer) {
        BufferSlice slice = new BufferSlice();
        if (buffer.hasArray()) {
            try {
                slice.data = buffer.array();
                slice.offset = buffer.position();
                slice.length = buffer.remaining();
                
                if (debug) {
                    System.out.println(strings[2] + slice.length);
                    System.out.println(strings[1] + buffer.arrayOffset());
                }
            } catch (Exception e) {
                // fall through to copying
            }
        }

        if (slice.data == null) {
            slice.offset = 0;
            slice.length = buffer.remaining();
            
            if (debug)
                    System.out.println(strings[3] + slice.length);
                
            slice.data = new byte[slice.length];
            if (slice.length > 0) {
                int pos = buffer.position();
                buffer.get(slice.data, 0, slice.length);
                buffer.position(pos);
            }
        }

        return slice;
    }
    
    /**
     * Reads up to length bytes of the buffer into data at offset.
     * @return a description of the slice.
     */
    public static BufferSlice sliceInto(ByteBuffer buffer, byte[] data, int offset, int length) {
        BufferSlice slice = new BufferSlice();
        slice.data = data;
        slice.offset = offset;
        slice.length = buffer.remaining();
        if (slice.length > length)
            slice.length = length;
            
        if (debug)
            System.out.println(strings[0] + slice.length);

        if (slice.length > 0) {
            buffer.get(slice.data, offset, slice.length);
        }
        
        return slice;
    }
    
    /**
     * Reads as many bytes of the buffer as fit into the given array.
     * @return a description of the slice.
     */
    public static BufferSlice readInto(ByteBuffer buffer, byte[] into) {
        return sliceInto(buffer, into, 0, into == null ? 0 : into.length);
    }
    
    public static ByteBuffer toBuffer(byte[] barray, boolean mutable) {
        return copyToBuffer(barray, 0, barray.length, mutable);
    }

    /**
     * Copy the specified range of the array to a new ByteBuffer, direct if requested.
     */
    public static ByteBuffer copyToBuffer(byte[] barray, int offset, int length, boolean mutable) {
        ByteBuffer result = null;

        if (offset >= 0 && offset + length <= barray.length) {
            // sizes are valid  
            if (mutable)
                result = ByteBuffer.allocateDirect(length);
            else
                result = ByteBuffer.allocate(length);
                
            result.put(barray, offset, length);
        }
        else
            throw new IllegalArgumentException();

        return result;
    }
    
    /**
     * Provide ByteBuffer view of whole of barray.
     */
    public static ByteBuffer wrapArray(byte[] barray) {
        return wrapRange(barray, 0, barray.length);
    }
    
    /**
     * Provide ByteBuffer view of indicated range of barray.
     */
    public static ByteBuffer wrapRange(byte[] barray, int offset, int length) {
        return ByteBuffer.wrap(barray, offset, length);
    }
    
    private static boolean debug;
    
    private static final String[] strings;
    
    static {
      String[] s = new String[4];
      {
        s[0] = decodeString("".toCharArray());
        s[1] = decodeString("".toCharArray());
        s[2] = decodeString("".toCharArray());
        s[3] = decodeString("".toCharArray());
      }
      
      strings = s;
      debug = false;
      
    }

    /**
     * Fully deobfuscates a string constant.
     */
    private static String decodeString(char[] c) {
        for (int k = 0; k < c.length; ++k) {
            switch (k % 5) {
                case 0: c[k] ^= 'P'; break;
                case 1: c[k] ^= '('; break;
                case 2: c[k] ^= 8; break;
                case 3: c[k] ^= 17; break;
                default: c[k] ^= 'd'; break;
            }
        }
        return new String(c).intern();
    }
}
