/*
 * Computes a 16-byte MD5 digest through the MessageDigestSpi interface. engineUpdate gathers input
 * in a 64-byte buffer and hands each full block to transformBlocks, which runs the four rounds and
 * folds the result into state. The fifth slot of state counts the bytes already compressed.
 * engineDigest runs transformBlocks once more over the partial buffer, this time with an output
 * array. That call appends the 0x80 marker, zero fill and bit length, writes the four state words
 * little-endian and leaves state as it was; init then resets everything for the next message.
 */
package com.ibm.crypto.provider;

import java.security.DigestException;
import java.security.MessageDigestSpi;

/**
 * MD5 MessageDigest implementation.
 */
public final class MD5old
extends MessageDigestSpi
implements Cloneable
{
  /**
   * Pad values XORed in turn over each character by the static initializer.
   */
  private static final int _sPad[] =
  { 69, 30, 76, 87, 21 };

  /**
   * Builds two strings (indexes 0 and 1), which serve as the DigestException messages.
   */
  static
  {
    final int stringCount=2;
    String[] sa = new String[stringCount];
    String[] ss = sa; int fp=0;
    String str = "";
    int state = -1;
     for(;;){
      char[] ca = str.toCharArray();
      for( int ctr = 0, len = ca.length; ctr < len; ctr++) {
        ca[ctr] = (char) (ca[ctr] ^ _sPad[ctr%5]);
      }
      str = new String(ca).intern();
      switch(state) {
        default: ss[fp]=str; ss=sa; fp=1;   str=""; state=0; continue;
        case 0:  ss[fp]=str;             strings=sa;         break;
      }  break;
    }
  }

  /**
   * Words 0 to 3 are the chaining values a, b, c, d; word 4 counts the bytes fed through full
   * blocks.
   */
  private int[] state;

  /**
   * Holds the bytes of the current incomplete block: bufferLength bytes are in use and bufferSpace
   * is 64 minus that.
   */
  private byte[] buffer;
  private int bufferLength;
  private int bufferSpace;

  private static final int SIXTEEN=16, SIXTY_FOUR=64;

  private static final int digestLength = SIXTEEN;
  private static final int blockLength = SIXTY_FOUR;
  
  private static final String[] strings;

  public MD5old(){

    super();
    state = new int[5];
    init();
  }

  /**
   * this() allocates fresh arrays, and the copies of the source's arrays then replace them.
   */
  private MD5old( MD5old md5 ) {
    this();
    state = (int[])md5.state.clone();
    buffer = (byte[])md5.buffer.clone();
    bufferLength = md5.bufferLength;
    bufferSpace = md5.bufferSpace;
  }

  public void init() {

    state[0] = 0x67452301;
    state[1] = 0xefcdab89;
    state[2] = 0x98badcfe;
    state[3] = 0x10325476;
    state[4] = 0;  // count
    // A new buffer each time, so a finished or reset digest drops any partial block.
    buffer = new byte[blockLength];
    bufferLength = 0;
    bufferSpace = blockLength;
  }

  @Override
  protected void engineReset() {
    init();
  }

  @Override
  protected int engineGetDigestLength(){
    return digestLength;
  }

  @Override
  protected synchronized void engineUpdate(byte b) {
    // Routes the single byte through the array form, so both paths share the buffering logic.
    byte[] one = new byte[1];
    one[0] = b;
    engineUpdate(one,0,one.length);
  }

  @Override
  protected synchronized void engineUpdate(byte[] b, int offset, int length) {
    int ofs = 0;
    // Recomputed from bufferLength, so the loop always starts from the true free space.
    bufferSpace = blockLength - bufferLength;
    while( ofs<length ) {
      // Enough input remains to complete the block. For example, with 60 bytes buffered and 10 new
      // bytes, 4 bytes fill the block, it is compressed, and the other 6 go to the start of the
      // emptied buffer.
      if( bufferSpace<= length-ofs ) {
        System.arraycopy( b, ofs+offset, buffer, bufferLength,
			  bufferSpace);
        // A null output makes transformBlocks update state and the byte count instead of finishing
        // the digest.
        transformBlocks( buffer, 0, buffer.length, null, 0);
        ofs += bufferSpace;
        bufferLength = 0;
        bufferSpace = blockLength;
      } else {
        System.arraycopy(b, ofs+offset, buffer, bufferLength,
			 length-ofs);
        bufferLength += length-ofs;
        bufferSpace = blockLength - bufferLength;
        ofs = length;
        break;
      }
    }
  }

  @Override
  protected byte[] engineDigest() {
    byte[] output = new byte[digestLength];
    // Finishes from the running state without changing it; only the init call that follows clears
    // it.
    transformBlocks( buffer, 0, bufferLength, output, 0);
    init();
    return output;
  }

  @Override
  protected int engineDigest(byte[] buf, int offset, int len) throws DigestException {
    byte[] myDigest = new byte[digestLength];
    // The digest is computed before the size checks, and state is reset only after they pass, so a
    // thrown DigestException leaves the pending data in place.
    transformBlocks(buffer, 0, bufferLength, myDigest, 0);
    if (len < digestLength)
      throw new DigestException(strings[1]);
    if (buf.length - offset < digestLength)
      throw new DigestException(strings[0]);
    System.arraycopy(myDigest, 0, buf, offset, digestLength);
    init();
    return digestLength;
  }

  @Override
  public Object clone() {
    MD5old md5 = null;
    try {
      md5 = (MD5old) super.clone();
      // The arrays are copied, so updates to the clone do not reach this instance.
      md5.state = (int[])state.clone();
      md5.buffer = (byte[])buffer.clone();
      md5.bufferLength = bufferLength;
      md5.bufferSpace = bufferSpace;
    } catch ( CloneNotSupportedException ex ) { }
    return md5;
  }

  private static int roundF(
			    int a, int b, int c, int d, int x, int s, int t) {
    // F step: chooses bits of c or d by b, adds the word and constant, rotates left by s and adds
    // b.
    a += ( ((b&c)|(~b&d)) + x + t );
    a = ((a<<s)|(a>>>(32-s)));
    a += b;
    return a;
  }

  private static int roundG(
			    int a, int b, int c, int d, int x, int s, int t) {
    // G step: chooses bits of b or c by d.
    a += ( ((b&d)|(c&~d)) + x + t );
    a = ((a<<s)|(a>>>(32-s)));
    a += b;
    return a;
  }

  private static int roundH(
			    int a, int b, int c, int d, int x, int s, int t) {
    // H step: XOR of b, c and d.
    a += ( (b^c^d) + x + t );
    a = ((a<<s)|(a>>>(32-s)));
    a += b;
    return a;
  }

  private static int roundI(
			    int a, int b, int c, int d, int x, int s, int t) {
    a += ( (c^(b|~d)) + x + t );
    a = ((a<<s)|(a>>>(32-s)));
    a += b;
    return a;
  }

  /**
   * Reads input as 32-bit little-endian words. With a null output it stops once fewer than 16
   * words remain, so callers pass whole blocks, and it stores the result in state and the byte
   * count. With an output it pads, compresses and writes the digest there, leaving state
   * untouched.
   */
  void transformBlocks(
		       byte[] input,
		       int offset,
		       int length,
		       byte[] output,
		       int outofs) {
    int a, b, c, d;
    a = state[0]; b = state[1]; c = state[2]; d = state[3];
    int dta[] = new int[16];
    final int S11=7,S12=12,S13=17,S14=22,S21=5,S22=9,S23=14,S24=20;
    final int S31=4,S32=11,S33=16,S34=23,S41=6,S42=10,S43=15,S44=21;
    // done is set only once a block carrying the length words has been built.
    for( int numWords = length / 4, done = 0, copied = 0; done==0;) {
      int fillTo = 0;
      while( fillTo<16 && numWords>0)
      {
        dta[fillTo++] = readWord(input, offset);
        numWords--;
        offset += 4;
      }
      if (fillTo<16) {
        if (output==null)
          break;
        else if (copied==0)
        {
          // append the trailing bytes followed by the 0x80 padding marker
          int nbytes = length % 4;
          // Puts the marker right after the last data byte. For 3 trailing bytes the word is
          // 0x80<<24 OR those bytes; with none left it is just 0x80.
          dta[fillTo++] = (nbytes!=0 ?
                           ((0x80<<(8*nbytes))|
			    readPartialWord(input,offset,nbytes))
                           : 0x80);
          // If the marker fills word 14 there is no room for the length, for example with 56 bytes
          // buffered. Word 15 is then zeroed and this block is compressed, and the next pass
          // builds an all-zero block holding the length, with copied stopping a second marker.
          if (fillTo==15)
            dta[15] = 0;
          copied = 1;
        }
        if( fillTo<=14) {
          while( fillTo < 14 )
            dta[fillTo++] = 0;
          // Adds the bytes compressed earlier, so the length covers the whole message.
          if( state != null )
            length += state[4];
          // message length in bits
          dta[14] = (length << 3);
          // Word 14 takes the low 32 bits of length*8 and word 15 the top 3 bits; a 3-byte message
          // gives 24 and 0.
          dta[15] = (length >>> 29);
          done = 1;
        }
      }

      // Saved for the feed-forward addition after the rounds.
      int aa = a, bb = b, cc = c, dd = d;

      // Round 1 takes words 0 to 15 in order, with shifts 7, 12, 17 and 22 cycling over a, d, c,
      // b.
      a = roundF( a, b, c, d, dta[ 0], S11,0xd76aa478);
      d = roundF( d, a, b, c, dta[ 1],S12,0xe8c7b756);
      c = roundF( c, d, a, b, dta[ 2],S13,0x242070db);
      b = roundF( b, c, d, a, dta[ 3],S14,0xc1bdceee);
      a = roundF( a, b, c, d, dta[ 4], S11,0xf57c0faf);
      d = roundF( d, a, b, c, dta[ 5],S12,0x4787c62a);
      c = roundF( c, d, a, b, dta[ 6],S13,0xa8304613);
      b = roundF( b, c, d, a, dta[ 7],S14,0xfd469501);
      a = roundF( a, b, c, d, dta[ 8], S11,0x698098d8);
      d = roundF( d, a, b, c, dta[ 9],S12,0x8b44f7af);
      c = roundF( c, d, a, b, dta[10],S13,0xffff5bb1);
      b = roundF( b, c, d, a, dta[11],S14,0x895cd7be);
      a = roundF( a, b, c, d, dta[12], S11,0x6b901122);
      d = roundF( d, a, b, c, dta[13],S12,0xfd987193);
      c = roundF( c, d, a, b, dta[14],S13,0xa679438e);
      b = roundF( b, c, d, a, dta[15],S14,0x49b40821);

      // Round 2 takes words from 1, stepping by 5 modulo 16.
      a = roundG( a, b, c, d, dta[ 1], S21,0xf61e2562);
      d = roundG( d, a, b, c, dta[ 6],S22,0xc040b340);
      c = roundG( c, d, a, b, dta[11],S23,0x265e5a51);
      b = roundG( b, c, d, a, dta[ 0],S24,0xe9b6c7aa);
      a = roundG( a, b, c, d, dta[ 5], S21,0xd62f105d);
      d = roundG( d, a, b, c, dta[10],S22,0x02441453);
      c = roundG( c, d, a, b, dta[15],S23,0xd8a1e681);
      b = roundG( b, c, d, a, dta[ 4],S24,0xe7d3fbc8);
      a = roundG( a, b, c, d, dta[ 9], S21,0x21e1cde6);
      d = roundG( d, a, b, c, dta[14],S22,0xc33707d6);
      c = roundG( c, d, a, b, dta[ 3],S23,0xf4d50d87);
      b = roundG( b, c, d, a, dta[ 8],S24,0x455a14ed);
      a = roundG( a, b, c, d, dta[13], S21,0xa9e3e905);
      d = roundG( d, a, b, c, dta[ 2],S22,0xfcefa3f8);
      c = roundG( c, d, a, b, dta[ 7],S23,0x676f02d9);
      b = roundG( b, c, d, a, dta[12],S24,0x8d2a4c8a);

      // Round 3 takes words from 5, stepping by 3 modulo 16.
      a = roundH( a, b, c, d, dta[ 5], S31,0xfffa3942);
      d = roundH( d, a, b, c, dta[ 8],S32,0x8771f681);
      c = roundH( c, d, a, b, dta[11],S33,0x6d9d6122);
      b = roundH( b, c, d, a, dta[14],S34,0xfde5380c);
      a = roundH( a, b, c, d, dta[ 1], S31,0xa4beea44);
      d = roundH( d, a, b, c, dta[ 4],S32,0x4bdecfa9);
      c = roundH( c, d, a, b, dta[ 7],S33,0xf6bb4b60);
      b = roundH( b, c, d, a, dta[10],S34,0xbebfbc70);
      a = roundH( a, b, c, d, dta[13], S31,0x289b7ec6);
      d = roundH( d, a, b, c, dta[ 0],S32,0xeaa127fa);
      c = roundH( c, d, a, b, dta[ 3],S33,0xd4ef3085);
      b = roundH( b, c, d, a, dta[ 6],S34,0x04881d05);
      a = roundH( a, b, c, d, dta[ 9], S31,0xd9d4d039);
      d = roundH( d, a, b, c, dta[12],S32,0xe6db99e5);
      c = roundH( c, d, a, b, dta[15],S33,0x1fa27cf8);
      b = roundH( b, c, d, a, dta[ 2],S34,0xc4ac5665);

      // Round 4 takes words from 0, stepping by 7 modulo 16.
      a = roundI( a, b, c, d, dta[ 0], S41,0xf4292244);
      d = roundI( d, a, b, c, dta[ 7],S42,0x432aff97);
      c = roundI( c, d, a, b, dta[14],S43,0xab9423a7);
      b = roundI( b, c, d, a, dta[ 5],S44,0xfc93a039);
      a = roundI( a, b, c, d, dta[12], S41,0x655b59c3);
      d = roundI( d, a, b, c, dta[ 3],S42,0x8f0ccc92);
      c = roundI( c, d, a, b, dta[10],S43,0xffeff47d);
      b = roundI( b, c, d, a, dta[ 1],S44,0x85845dd1);
      a = roundI( a, b, c, d, dta[ 8], S41,0x6fa87e4f);
      d = roundI( d, a, b, c, dta[15],S42,0xfe2ce6e0);
      c = roundI( c, d, a, b, dta[ 6],S43,0xa3014314);
      b = roundI( b, c, d, a, dta[13],S44,0x4e0811a1);
      a = roundI( a, b, c, d, dta[ 4], S41,0xf7537e82);
      d = roundI( d, a, b, c, dta[11],S42,0xbd3af235);
      c = roundI( c, d, a, b, dta[ 2],S43,0x2ad7d2bb);
      b = roundI( b, c, d, a, dta[ 9],S44,0xeb86d391);

      a += aa; b += bb; c += cc; d += dd;
    }
    if( output==null ) {
      state[0] = a; state[1] = b; state[2] = c; state[3] = d;
      // Adds only this call's byte count.
      state[4] += length;
    } else {
      // Writes little-endian: a becomes bytes 0 to 3, d becomes bytes 12 to 15.
      writeWord( a, output, outofs, 4);
      writeWord( b, output, outofs+4, 4);
      writeWord( c, output, outofs+8, 4);
      writeWord( d, output, outofs+12, 4);
    }
  }

  /**
   * Reads nbytes bytes little-endian into the low end of an int; the loop body runs before the
   * count test, so at least one byte is read.
   */
  static int readPartialWord( byte buf[], int ofs, int nbytes) {
    int result = 0;
    for( int i = 0; ; ) {
      result |= (buf[ofs+i] & 0xff)<<(i*8);
      if( ++i < nbytes ) ; else break;
    }
    return result;
  }

  /**
   * Assembles four bytes little-endian: buf[offset] becomes the low 8 bits.
   */
  private static int readWord( byte buf[], int offset) {
    return ( (buf[offset] & 0xff) | ((buf[offset+1] & 0xff) << 8) |
	     ((buf[offset+2] & 0xff) << 16) |
	     ((buf[offset+3] & 0xff) << 24) );
  }

  /**
   * Writes the low nbytes bytes of value little-endian, always writing at least one.
   */
  private static void writeWord( int value, byte outbuf[], int ofs, int nbytes) {
    for( int i = 0; ; ) {
      outbuf[ofs+i] = (byte)(value>>>(8*i));
      if (++i < nbytes) ; else break;
    }
  }

}
