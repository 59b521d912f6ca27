package com.ibm.compat;

import com.ibm.jsse2.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.InvalidMarkException;

/**
 * An InputStream that reads from a ByteBuffer.
 * This class will move the "position" attribute of the ByteBuffer.
 */
public class ByteBufferInputStream extends InputStream {

  /** The ByteBuffer */
  protected ByteBuffer buffer;

  /**
   * Creates a ByteBufferInputStream that uses a ByteBuffer to fulfill reads.
   * @param b ByteBuffer to use for reading
   */
  public ByteBufferInputStream(ByteBuffer b) {
    buffer = b;
  }
  
  public long skip(long n) {
    long pos = 0;
    if (n >= buffer.remaining()) {
      pos = buffer.limit();
    } else {
      pos = buffer.position() + n;
    }
    
    buffer.position((int)pos);
    
    return pos;
  }

  public int available() {
    return buffer.remaining();
  }
  
  public int read() {
    int rc;
    try {
      rc = buffer.get();
    } catch (BufferUnderflowException e) {
      rc = EOF;
    }
    return rc;
  }

  public int read(byte b[], int off, int len) {
    int remaining = buffer.remaining();
    if (remaining > 0) {
      int count = len;
      if (len > remaining) {
        count = remaining;
      }
  
      buffer.get(b, off, count);
  
      return count;
    }

    if (debug != null && Debug.isOn(strings[0])) {
        debug.println(strings[1]);
    }
    
    return EOF;
  }
  
  public void reset() {
    try {
      buffer.reset();
    } catch (InvalidMarkException e) {
      // no mark has been set: emulate one at the start of the buffer
      // find the current position
      int pos = buffer.position();
      // move the position to the start of the buffer
      buffer.position(0);
      // set a mark, which is at the beginning of the underlying ByteBuffer.
      buffer.mark();
      // we now set the position back to where we were.
      // NOTE: if a later reset occurs before another mark
      // we go to the beginning of the buffer.
      buffer.position(pos);
    }
  }
  
  public void close() throws IOException {
  }
  
  public boolean markSupported() {
    return true;
  }
  
  public void mark(int readLimit) {
    // we remember our position
    int pos = buffer.position();
    //we set the mark at readLimit
    buffer.position(readLimit);
    buffer.mark();
    // we reset position back to where we were.
    buffer.position(pos);
  }
  
  public int read(byte[] sink) throws IOException {
    return BufferSlice.readInto(buffer, sink).length;
  }
  
  public int hashCode() {
    return buffer.hashCode();
  }
  
  public boolean equals(Object o) {
    return buffer.equals(o);
  }
  
  public String toString() {
    return buffer.toString();
  }
  
  private static final int EOF = -2;

  /**
   * Debug output, or null if not available.
   */
  private static final Debug debug;

  /**
   * Contains debug string constants.
   */
  private static final String[] strings;
  
  static {
    String[] s = new String[2];
    {
      s[0] = decodeString(maskSingleChar(""));
      s[1] = decodeString(maskSingleChar(""));
    }
    strings = s;
    debug = Debug.getInstance(s[0], decodeString(maskSingleChar("")));
    
  }
  
  /**
   * 'Deobfuscates' a single-character string constant; longer ones are left as they are.
   */
  private static char[] maskSingleChar(String x) {
      char[] y = x.toCharArray();

      if (y.length == 1) {
          y[0] ^= 0x49;
      }
      
      return y;
  }

  /**
   * Fully deobfuscates a string constant.
   */
  private static String decodeString(char[] c) {
      for (int k = 0; k < c.length; ++k) {
          switch (k % 5) {
              case 0: c[k] ^= 'y'; break;
              case 1: c[k] ^= 28; break;
              case 2: c[k] ^= 99; break;
              case 3: c[k] ^= 17; break;
              default: c[k] ^= 'I'; break;
          }
      }
      return new String(c).intern();
  }
}
