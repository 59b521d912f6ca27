/*
 * Performs GCM authenticated encryption (gcm_ae) and decryption (gcm_ad) using cipher.encrypt as
 * the block operation and GhashMD for GHASH. Each call first encrypts a zero block to get the hash
 * subkey H and loads it into ghash. It then derives the pre-counter block J0 from the IV and runs
 * counter mode over the data starting at J0+1. Next it GHASHes the AAD, the ciphertext and their
 * bit lengths, and runs counter mode on that hash at J0, cutting the result to the tag length. The
 * ghash field is shared state and is fed and digested in order by computeJ0 and then computeGhash.
 */
package com.ibm.crypto.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.AEADBadTagException;
import javax.crypto.IllegalBlockSizeException;

public class GCTR implements a, GCMConstants
{
  private static final int BLOCK_SIZE = 16;
  /**
   * Tag length in bits; tags are tagLengthBits/8 bytes, for example 16 bytes for 128 or 12 for 96.
   */
  private int tagLengthBits = 128;
  private zb cipher = new ac();
  
  /**
   * Its subkey is reset on every gcm_ae or gcm_ad, and each update run is ended by engineDigest
   * before the next one starts.
   */
  GhashMD ghash = new GhashMD();
  
  public GCTR() {
  }

  public void initKey(Key key) throws InvalidKeyException {
    cipher.a(key);
    ((ac)cipher).a();
  }
  
  public void setT(int t) {
    tagLengthBits = t;
  }
  
  /**
   * ret must hold at least data.length bytes and receives the ciphertext; the tag is returned
   * separately.
   */
  public byte[] gcm_ae(byte[] iv, byte[] data, byte[] aad, byte[] ret) throws IllegalBlockSizeException {
    byte[] zeroBlock = new byte[16];
    byte[] H = new byte[16];
    cipher.encrypt(zeroBlock, 0, zeroBlock.length, H, 0);
    ghash.setupH(H);
    
    int[] J0 = computeJ0(iv);
    // The data is processed from J0+1 so that J0 itself is kept for the tag; a low word of
    // 0xFFFFFFFF wraps to 0 and only that word changes.
    J0[3] += 1;
    


    byte[] CT = ctrTransform(J0, data);
    J0[3] -= 1;
    
    // The hash covers the ciphertext, not the plaintext, which is why gcm_ad hashes its input data
    // directly.
    byte[] S = computeGhash(CT, aad);
    
    byte[] tag = new byte[tagLengthBits / 8];
    // S is one 16-byte block, so a single keystream block masks it; only the first tag.length
    // bytes are kept.
    byte[] out = ctrTransform(J0, S);
    System.arraycopy(out, 0, tag, 0, tag.length);
    
    System.arraycopy(CT, 0, ret, 0, CT.length);
    return tag;
  }
  

  public byte[] gcm_ad(byte[] iv, byte[] data, byte[] aad, byte[] tag) throws IllegalBlockSizeException, InvalidAlgorithmParameterException, AEADBadTagException {
    // The tag must be exactly the configured length; a shorter or longer one is refused before any
    // work is done.
    if (tag.length != tagLengthBits / 8) {
      throw new InvalidAlgorithmParameterException();
    }
    
    byte[] zeroBlock = new byte[16];
    byte[] H = new byte[16];
    cipher.encrypt(zeroBlock, 0, zeroBlock.length, H, 0);
    ghash.setupH(H);
    
    int[] J0 = computeJ0(iv);
    J0[3] += 1;
    byte[] PT = ctrTransform(J0, data);
    J0[3] -= 1;
    
    byte[] S = computeGhash(data, aad);
    
    byte[] computedTag = new byte[tagLengthBits / 8];
    byte[] out = ctrTransform(J0, S);
    System.arraycopy(out, 0, computedTag, 0, computedTag.length);
    
    // The tags are compared with MessageDigest.isEqual; on a mismatch the computed plaintext is
    // discarded and never returned.
    if (!MessageDigest.isEqual(tag, computedTag)) {
      throw new AEADBadTagException();
    }
    
    return PT;
  }
  
  // pre-counter block: IV || 0^31 || 1 for a 96-bit IV, otherwise GHASH of the padded IV and its bit length
  private int[] computeJ0(byte[] iv)
  {
    byte[] t;
    // A 12-byte IV is used directly, followed by a 32-bit counter of 1 in the last byte.
    if (iv.length == 12) {
      t = new byte[16];
      t[15] = 1;
      System.arraycopy(iv, 0, t, 0, iv.length);
    }
    else {
      // Pads the IV up to a multiple of 16 and adds 16 bytes: 8 zero bytes and 8 for the bit
      // length. For example, a 20-byte IV gives 12+20+16 = 48 bytes, with 160 written in the last
      // 4.
      byte[] temp = new byte[16 * (int)Math.ceil(iv.length / 16.0) - iv.length + 8 + iv.length + 8];
      System.arraycopy(iv, 0, temp, 0, iv.length);
      

      temp[(temp.length - 4)] = ((byte)(iv.length * 8 >>> 24));
      temp[(temp.length - 3)] = ((byte)(iv.length * 8 >>> 16));
      temp[(temp.length - 2)] = ((byte)(iv.length * 8 >>> 8));
      temp[(temp.length - 1)] = ((byte)(iv.length * 8));
      
      ghash.engineUpdate(temp, 0, temp.length);
      

      t = ghash.engineDigest();
    }
    
    int[] J0 = new int[4];
    for (int i = 0; i < 4; i++) {
      // Packs each group of four bytes big-endian into one word, so J0[3] is the counter word.
      J0[i] = ((t[(i * 4)] & 0xFF) << 24 | (t[(i * 4 + 1)] & 0xFF) << 16 | (t[(i * 4 + 2)] & 0xFF) << 8 | t[(i * 4 + 3)] & 0xFF);
    }
    return J0;
  }
  
  private byte[] computeGhash(byte[] CT, byte[] aad)
  {
    // Padding up to the next multiple of 16; for example, 20 ciphertext bytes need 12, and an
    // empty AAD needs 0, so temp is 20+12+16 = 48 bytes.
    int CT_pad_len = (int)(16 * (int)Math.ceil(CT.length / 16.0) - CT.length);
    int A_pad_len = 16 * (int)Math.ceil(aad.length / 16.0) - aad.length;
    
    byte[] temp = new byte[aad.length + A_pad_len + CT.length + CT_pad_len + 16];
    System.arraycopy(aad, 0, temp, 0, aad.length);
    System.arraycopy(CT, 0, temp, aad.length + A_pad_len, CT.length);

    writeGhashLengths(temp, aad.length * 8, CT.length * 8);
    

    ghash.engineUpdate(temp, 0, temp.length);
    
    return ghash.engineDigest();
  }
  
  protected byte[] ctrTransform(int[] round0, byte[] input) throws IllegalBlockSizeException {
    // Empty input yields an empty result without calling the cipher, so an empty message still
    // gets a tag computed from the lengths alone.
    if (input.length == 0) {
      return new byte[0];
    }
    byte[] result = new byte[input.length];
    int[] key = new int[round0.length];
    // Works on a copy so the caller's J0 is not moved by the per-block increments.
    System.arraycopy(round0, 0, key, 0, key.length);
    
    int fullBlocks = input.length / 16;
    byte[] keystream;
    for (int i = 0; i < fullBlocks; i++) {
      byte[] outBuffer = intsToBytes(key);
      keystream = new byte[outBuffer.length];
      cipher.encrypt(outBuffer, 0, outBuffer.length, keystream, 0);
      for (int j = 0; j < 16; j++) {
        result[(i * 16 + j)] = ((byte)(input[(i * 16 + j)] ^ keystream[j]));
      }
      // Only the last word is incremented, and it wraps on overflow without carrying into the
      // other words.
      key[3] += 1;
    }
    


    // A partial final block uses only the leading bytes of its keystream; for example, 20 input
    // bytes take one full block and then 4 bytes.
    if (fullBlocks * 16 < input.length) {
      byte[] outBuffer = intsToBytes(key);
      keystream = new byte[outBuffer.length];
      cipher.encrypt(outBuffer, 0, outBuffer.length, keystream, 0);
      for (int j = 0; j < input.length % 16; j++) {
        result[(fullBlocks * 16 + j)] = ((byte)(input[(fullBlocks * 16 + j)] ^ keystream[j]));
      }
    }
    
    return result;
  }
  
  private static byte[] intsToBytes(int[] ints) {
    byte[] bytes = new byte[ints.length * 4];
    for (int i = 0; i < ints.length; i++) {
      bytes[(4 * i)] = ((byte)(ints[i] >>> 24));
      bytes[(4 * i + 1)] = ((byte)(ints[i] >>> 16));
      bytes[(4 * i + 2)] = ((byte)(ints[i] >>> 8));
      bytes[(4 * i + 3)] = ((byte)ints[i]);
    }
    return bytes;
  }
  
  /**
   * Writes the ciphertext bit length into the last 4 bytes and the AAD bit length into bytes -12
   * to -9. Bytes -16 to -13 and -8 to -5 stay zero as the high halves of the two 64-bit fields;
   * for example, a 13-byte AAD puts 104 at data.length-9.
   */
  private static void writeGhashLengths(byte[] data, int A_bitlength, int C_bitlength) {
    data[(data.length - 4)] = ((byte)(C_bitlength >>> 24));
    data[(data.length - 3)] = ((byte)(C_bitlength >>> 16));
    data[(data.length - 2)] = ((byte)(C_bitlength >>> 8));
    data[(data.length - 1)] = ((byte)C_bitlength);
    
    data[(data.length - 12)] = ((byte)(A_bitlength >>> 24));
    data[(data.length - 11)] = ((byte)(A_bitlength >>> 16));
    data[(data.length - 10)] = ((byte)(A_bitlength >>> 8));
    data[(data.length - 9)] = ((byte)A_bitlength);
  }
}
