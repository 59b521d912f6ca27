package com.ibm.compat;

import com.ibm.jsse2.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.InvalidMarkException;

/**
 * An InputStream that reads from an array of ByteBuffer.
 * This class will move the "position" attribute of the ByteBuffers.
 */
public class ByteBufferArrayInputStream extends InputStream {

  /** The ByteBuffers */
  protected ByteBuffer[] buffers;

  /**
   * Creates a ByteBufferArrayInputStream that uses an array of ByteBuffer to fulfill reads.
   * @param b ByteBuffers to use for reading
   */
  public ByteBufferArrayInputStream(ByteBuffer[] b) {
    buffers = b;
  }
  
  public long skip(long n) {
    long pos = 0;
    
    for (int i = index; i < buffers.length; i++) {
      if (n <= buffers[i].remaining()) {
        pos += n + buffers[i].position();
        buffers[i].position(buffers[i].position() + (int)n);
        index = i;
        break;
      }
      
      n -= buffers[i].remaining();
      pos += buffers[i].limit();
      buffers[i].position(buffers[i].limit());
    }
    
    return pos;
  }

  public int available() {
    int available = 0;
    // fetch the remaining bytes from each buffer
    for (int i = index; i < buffers.length; i++) {
      available += buffers[i].remaining();
    }
    return available;
  }
  
  public int read() {
    int rc = 0;

    for (int i = index; i < buffers.length; i++) {
      try {
        rc = buffers[i].get();
        
        index = i;
        break;
      } catch (BufferUnderflowException e) {
        if (i == buffers.length - 1) {
          rc = EOF;

          index = i;
        }
      }
    }
    
    return rc;
  }

  public int read(byte b[], int off, int len) {
    int total = 0;
    
    if (index == buffers.length - 1) {
      int remaining = buffers[index].remaining();
      if (remaining > 0) {
        int count = len;
        if (len > remaining) {
          count = remaining;
        }

        buffers[index].get(b, off, count);

        return count;
      } else {
        if (debug != null && Debug.isOn(strings[1])) {
            debug.println(strings[0]);
        }
        return EOF;
      }
    }

    // read across the remaining buffers
    for (int i = index; i < buffers.length; i++) {
      int remaining = buffers[i].remaining();

      if (len <= remaining) {
        buffers[i].get(b, off, len);

        index = i;

        total += len;
        
        break;
      }

      // if the current buffer is exhausted, go to the next one.
      if (remaining == 0) {

        // unless there are no more left, then we're at end of stream
        if (i == buffers.length - 1) {
          index = i;
          break;
        }

        // go to next buffer in array
        continue;
      }

      // this buffer only partly satisfies the request: drain it
      buffers[i].get(b, off, remaining);

      // remember to still fill the rest of the array
      off += remaining;
      // the number of bytes read in total up to this point
      total += remaining;
      // we still have this many bytes left
      len -= remaining;
    }

    return total;
  }
  
  public void reset() {
    for (int i = 0; i < buffers.length; i++) {
      try {
        buffers[i].reset();
      } catch (InvalidMarkException e) {
        if (i == buffers.length - 1) {
          // no mark has been set: emulate one at the start of the current buffer
          // find the current position
          int pos = buffers[index].position();
          // move the position to the start of the buffer
          buffers[index].position(0);
          // set a mark, which is at the beginning of the underlying ByteBuffer.
          buffers[index].mark();
          // we now set the position back to where we were.
          // NOTE: if a later reset occurs before another mark
          // we go to the beginning of the buffer.
          buffers[index].position(pos);
        }
      }
    }
  }
  
  public void close() throws IOException {
  }
  
  public boolean markSupported() {
    return true;
  }
  
  public void mark(int readLimit) {
    // we remember our position
    int pos = buffers[index].position();
    //we set the mark at readLimit
    buffers[index].position(readLimit);
    buffers[index].mark();
    // we reset position back to where we were.
    buffers[index].position(pos);
  }
  
  public int read(byte[] sink) throws IOException {
    return read(sink, 0, sink.length);
  }
  
  public int hashCode() {
    return buffers.hashCode();
  }
  
  public boolean equals(Object o) {
    return buffers.equals(o);
  }
  
  public String toString() {
    return buffers.toString();
  }
  
  private int index = 0;
  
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
    debug = Debug.getInstance(s[1], decodeString(maskSingleChar("")));
    
  }
  
  /**
   * 'Deobfuscates' a single-character string constant; longer ones are left as they are.
   */
  private static char[] maskSingleChar(String x) {
      char[] y = x.toCharArray();

      if (y.length == 1) {
          y[0] ^= 0x18;
      }
      
      return y;
  }

  /**
   * Fully deobfuscates a string constant.
   */
  private static String decodeString(char[] c) {
      for (int k = 0; k < c.length; ++k) {
          switch (k % 5) {
              case 0: c[k] ^= 31; break;
              case 1: c[k] ^= '\003'; break;
              case 2: c[k] ^= '\u0068'; break;
              case 3: c[k] ^= '-'; break;
              default: c[k] ^= 24; break;
          }
      }
      return new String(c).intern();
  }
}
