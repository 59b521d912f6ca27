/*
 * Provides a javax.crypto CipherSpi that runs an AESCrypt2 core through one chosen mode engine
 * (EcbMode, CbcMode, CtsMode, CfbMode, OfbMode, CtrMode or BitFeedbackMode) with optional padding.
 * A constructor, or engineSetMode and engineSetPadding, picks the engine and padding. One of the
 * engineInit overloads then hands the key and IV to the engine and expands the key in the shared
 * core. engineUpdate processes only whole units of blockSize and keeps the remainder, plus any
 * held-back tail, in an internal buffer. On success, engineDoFinal joins that buffer with the last
 * input, pads or unpads, and resets the buffering state so the object can be used again.
 */
package com.ibm.crypto.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

public final class AESCipherInHardware extends CipherSpi implements CipherHardwareSupport {
  /**
   * Holds input bytes received by engineUpdate but not yet processed; bufferedLength says how many
   * of them are valid, starting at index 0.
   */
  private byte[] buffer = null;
  /**
   * Unit that engineUpdate rounds down to: 16 by default, the CFB/OFB segment size in bytes from
   * parseBits, or 1 for mode id 5.
   */
  private int blockSize = 0;
  private int bufferedLength = 0;
  /**
   * Bytes that engineUpdate always leaves in the buffer for engineDoFinal; set to 17 only for mode
   * id 6, otherwise 0.
   */
  private int reserveLength = 0;
  /**
   * For block sizes other than 16, counts the bytes still needed to reach the next 16-byte
   * boundary of processed data; 16 means aligned.
   */
  private int padRemaining = 16;
  private Padding padding = null;
  private SymmetricCipher modeEngine = null;
  /**
   * One of the MODE_* values below; it chooses the IV handling, the block-size checks and whether
   * modeEngine can be cast to FeedbackCipher.
   */
  private int modeId;
  private boolean decrypting = false;
  private static final int MODE_ECB = 0;
  private static final int MODE_CBC = 1;
  private static final int MODE_CFB = 2;
  private static final int MODE_OFB = 3;
  private static final int MODE_CTR = 4;
  private static final int MODE_BIT_FEEDBACK = 5;
  private static final int MODE_CTS = 6;
  /**
   * Single AES core shared by every mode engine created here; each engine receives it through
   * initCipher or its constructor.
   */
  private AESCrypt2 core;
  private static final String[] strings;
  
  public AESCipherInHardware() {
    // Construction fails with a SecurityException unless IBMJCE reports this class as verified.
    if (!IBMJCE.isClassVerified(getClass())) throw new SecurityException(strings[0]);
    try {
      // Defaults to an EcbMode engine with PaddingPkcs5 over 16-byte blocks; a
      // NoSuchAlgorithmException during setup is caught and not rethrown.
      createCore();
      this.blockSize = 16;
      this.buffer = new byte[32];
      this.modeId = 0;
      EcbMode ecbMode = new EcbMode();
      ecbMode.initCipher(this.core);
      this.modeEngine = ecbMode;
      this.padding = new PaddingPkcs5(16);
    } catch (NoSuchAlgorithmException nsae) {}
  }
  
  public AESCipherInHardware(String transform, String pad) throws NoSuchAlgorithmException, NoSuchPaddingException {
    if (!IBMJCE.isClassVerified(getClass()))
      throw new SecurityException(strings[0]); 
    createCore();
    this.blockSize = 16;
    this.buffer = new byte[32];
    // The mode is set before the padding so that engineSetPadding can reject padding for mode ids
    // 5 and 6 after they have been selected.
    if (transform.equalsIgnoreCase(strings[13])) {
      this.modeId = 0;
      EcbMode ecbMode = new EcbMode();
      ecbMode.initCipher(this.core);
      this.modeEngine = ecbMode;
    } else {
      engineSetMode(transform);
    } 
    if (pad.equalsIgnoreCase(strings[31])) {
      this.padding = new PaddingPkcs5(16);
    } else {
      engineSetPadding(pad);
    } 
  }
  
  private void createCore() {
    this.core = new AESCrypt2();
  }
  
  protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
    if (mode == null) throw new NoSuchAlgorithmException(strings[5]); 
    // Uppercasing with Locale.ENGLISH keeps the comparisons below independent of the default
    // locale's case rules.
    String temp = mode.toUpperCase(Locale.ENGLISH);
    if (temp.equals(strings[13])) {
      // A match on strings[13] keeps the engine that is already installed.
      return;
    } else if (temp.equals(strings[7])) {
      this.modeId = 1;
      CbcMode tempCbc = new CbcMode();
      tempCbc.initCipher(this.core);
      this.modeEngine = tempCbc;
    } else if (temp.equals(strings[4])) {
      this.modeId = 6;
      this.modeEngine = new CtsMode(this.core);
      // With 17 bytes always held back, engineUpdate never consumes the final block and a byte
      // beyond it, so CtsMode sees them in encryptFinal or decryptFinal.
      this.reserveLength = 17;
      this.padding = null;
    } else if (temp.startsWith(strings[9])) {
      this.modeId = 2;
      // The text after the prefix, if any, gives the segment size in bits. parseBits converts it
      // to bytes, so a suffix of 64 yields a blockSize of 8.
      this.blockSize = parseBits(mode, strings[9].length(), 16);
      CfbMode tempCfb = new CfbMode(this.blockSize);
      tempCfb.initCipher(this.core);
      this.modeEngine = tempCfb;
    } else if (temp.startsWith(strings[6])) {
      this.modeId = 3;
      this.blockSize = parseBits(mode, strings[6].length(), 16);
      OfbMode tempOfb = new OfbMode(this.blockSize);
      tempOfb.initCipher(this.core);
      this.modeEngine = tempOfb;
    } else if (temp.equals(strings[8])) {
      this.modeId = 4;
      CtrMode ctrMode = new CtrMode();
      ctrMode.initCipher(this.core);
      this.modeEngine = ctrMode;
    } else if (temp.equals(strings[10])) {
      this.modeId = 5;
      BitFeedbackMode tempBf = new BitFeedbackMode();
      tempBf.initCipher(this.core);
      this.modeEngine = tempBf;
      // Bit feedback processes any byte count, so no buffering for alignment is needed and padding
      // is dropped.
      this.blockSize = 1;
      this.padding = null;
    } else {
      throw new NoSuchAlgorithmException(strings[11] + mode + strings[12]);
    } 
  }
  
  /**
   * Returns defSize when nothing follows pos. Otherwise the suffix must be a multiple of 8 bits
   * and at most defSize bytes: "64" gives 8, "12" fails the multiple-of-8 check, and "256" gives
   * 32, which exceeds 16 and is rejected.
   */
  private static int parseBits(String origMode, int pos, int defSize) throws NoSuchAlgorithmException {
    int res = defSize;
    if (origMode.length() > pos)
      try {
        int bits = Integer.valueOf(origMode.substring(pos)).intValue();
        res = bits >> 3;
        if (bits % 8 != 0 || res > defSize)
          throw new NoSuchAlgorithmException(strings[2] + origMode); 
      } catch (NumberFormatException nfe) {
        throw new NoSuchAlgorithmException(strings[1] + origMode + strings[3]);
      }  
    return res;
  }
  
  protected void engineSetPadding(String padName) throws NoSuchPaddingException {
    if (padName == null)
      throw new NoSuchPaddingException(strings[27]); 
    // A match on strings[29] removes padding, strings[26] installs ISO 10126 padding, and any name
    // other than strings[31] is rejected.
    if (padName.equalsIgnoreCase(strings[29])) {
      this.padding = null;
    } else if (padName.equalsIgnoreCase(strings[26])) {
      this.padding = new PaddingIso10126(16);
    } else if (!padName.equalsIgnoreCase(strings[31])) {
      throw new NoSuchPaddingException(strings[28] + padName + strings[3]);
    } else if (this.modeEngine != null && (this.modeId == 5 || this.modeId == 6)) {
      this.padding = null;
      throw new NoSuchPaddingException(((this.modeId == 5) ? strings[10] : strings[4]) + strings[30]);
    } 
  }
  
  protected int engineGetBlockSize() {
    // Reports the AES block length of 16 bytes even when a CFB or OFB segment size has changed the
    // internal blockSize.
    return 16;
  }
  
  protected int engineGetOutputSize(int in) {
    int total = this.bufferedLength + in;
    if (this.padding == null)
      return total; 
    // Decryption output is bounded by the ciphertext length, so the buffered count plus the new
    // input is returned unchanged.
    if (this.decrypting)
      return total; 
    // Segment modes pad up to the next 16-byte boundary tracked by padRemaining. With padRemaining
    // 16, total 5 gives 16, and total 20 gives 20 + 16 - 4 = 32.
    if (this.blockSize != 16) {
      if (total < this.padRemaining)
        return this.padRemaining; 
      return total + 16 - (total - this.padRemaining) % 16;
    } 
    return total + this.padding.padLength(total);
  }
  
  protected byte[] engineGetIV() {
    if (this.modeId == 0)
      return null; 
    // Every non-ECB engine created in engineSetMode is treated as a FeedbackCipher here.
    return ((FeedbackCipher)this.modeEngine).getIV();
  }
  
  protected AlgorithmParameters engineGetParameters() {
    AlgorithmParameters algp = null;
    if (this.modeId == 0)
      return null; 
    byte[] iv;
    if ((iv = engineGetIV()) == null)
      return null; 
    IvParameterSpec spec = new IvParameterSpec(iv);
    try {
      // The algorithm name and the provider name both come from the message table; a lookup or
      // init failure is turned into a RuntimeException.
      algp = AlgorithmParameters.getInstance(strings[23], strings[24]);
    } catch (NoSuchAlgorithmException nsae) {
      throw new RuntimeException(strings[22]);
    } catch (NoSuchProviderException nse) {
      throw new RuntimeException(strings[22]);
    } 
    try {
      algp.init(spec);
    } catch (InvalidParameterSpecException ipse) {
      throw new RuntimeException(strings[25]);
    } 
    return algp;
  }
  
  protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
    // Opmodes 2 and 4 are Cipher.DECRYPT_MODE and Cipher.UNWRAP_MODE. Without parameters, only ECB
    // can decrypt, because a feedback mode would need the IV used for encryption.
    if (opmode == 2 || opmode == 4) {
      if (this.modeId == 0) {
        this.decrypting = true;
      } else {
        throw new InvalidKeyException(strings[20]);
      } 
    } else {
      this.decrypting = false;
    } 
    if (key == null)
      throw new InvalidKeyException(strings[21]); 
    // Any partial data from an earlier operation is discarded, and segment alignment restarts.
    this.bufferedLength = 0;
    this.padRemaining = 16;
    if (this.modeId == 0) {
      this.modeEngine.initKey(key);
      // expandKey is always called after the engine has received the key.
      this.core.expandKey();
    } else {
      // Mode id 5 always runs its engine in the encrypt direction.
      if (this.modeId == 5)
        this.decrypting = false; 
      byte[] bytes = new byte[16];
      SecureRandom randomBytese;
      // A fresh 16-byte IV is drawn from the caller's SecureRandom, or from a new SecureRandom
      // when none is given. An InvalidAlgorithmParameterException from the engine is caught and
      // not rethrown.
      if (random == null) {
        randomBytese = new SecureRandom();
      } else {
        randomBytese = random;
      } 
      randomBytese.nextBytes(bytes);
      IvParameterSpec spec = new IvParameterSpec(bytes);
      try {
        this.modeEngine.initWithParams(key, spec);
        this.core.expandKey();
      } catch (InvalidAlgorithmParameterException iape) {}
    } 
  }
  
  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec spec, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
    if (opmode == 2 || opmode == 4) {
      // Decrypting in any feedback mode requires an explicit parameter spec that carries the IV.
      if (this.modeId != 0 && spec == null)
        throw new InvalidAlgorithmParameterException(strings[20]); 
      this.decrypting = true;
    } else {
      this.decrypting = false;
    } 
    if (key == null)
      throw new InvalidKeyException(strings[21]); 
    this.bufferedLength = 0;
    this.padRemaining = 16;
    if (this.modeId == 0) {
      this.modeEngine.initKey(key);
      this.core.expandKey();
    } else {
      if (this.modeId == 5)
        this.decrypting = false; 
      if (spec != null) {
        // Only IvParameterSpec is accepted as a spec; any other spec type is rejected.
        if (spec instanceof IvParameterSpec) {
          this.modeEngine.initWithParams(key, (IvParameterSpec)spec);
          this.core.expandKey();
        } else {
          throw new InvalidAlgorithmParameterException(strings[14]);
        } 
      } else if (random == null) {
        this.modeEngine.initKey(key);
        this.core.expandKey();
      } else {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        IvParameterSpec ivSpec = new IvParameterSpec(bytes);
        this.modeEngine.initWithParams(key, ivSpec);
        this.core.expandKey();
      } 
    } 
  }
  
  protected void engineInit(int opmode, Key key, AlgorithmParameters algp, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
    IvParameterSpec spec = null;
    if (algp != null)
      try {
        // A null AlgorithmParameters becomes a null spec, so the spec overload then decides
        // between initKey and a random IV.
        spec = algp.getParameterSpec(IvParameterSpec.class);
      } catch (InvalidParameterSpecException ipse) {
        throw new InvalidAlgorithmParameterException(strings[14]);
      }  
    engineInit(opmode, key, spec, random);
  }
  
  protected byte[] engineUpdate(byte[] in, int inOff, int inLen) {
    byte[] out = null;
    try {
      // engineGetOutputSize may overestimate, so the result is copied into an array of exactly n
      // bytes. When decrypting, the plaintext left in the oversized array is zeroed. A
      // ShortBufferException is caught, which leaves null as the result.
      byte[] temp = new byte[engineGetOutputSize(inLen)];
      int n = engineUpdate(in, inOff, inLen, temp, 0);
      if (n == temp.length) {
        out = temp;
      } else {
        out = new byte[n];
        System.arraycopy(temp, 0, out, 0, n);
        if (this.decrypting)
          Arrays.fill(temp, 0, n, (byte)0); 
      } 
    } catch (ShortBufferException shbe) {}
    return out;
  }
  
  protected int engineUpdate(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws ShortBufferException {
    byte[][] pendingWipe = new byte[5][];
    int nextWipe = 0;
    try {
      // When input and output share an array and the input range overlaps the output range, the
      // input is copied first so that writing output cannot overwrite unread input. The copy is
      // wiped afterwards only when encrypting, because only then is it plaintext.
      if (in == out && (
        inOff == outOff || (inOff < outOff && outOff < inOff + inLen) || (inOff > outOff && inOff < outOff + 
        
        engineGetOutputSize(inLen)))) {
        byte[] copy = new byte[inLen];
        System.arraycopy(in, inOff, copy, 0, inLen);
        in = copy;
        inOff = 0;
        if (!this.decrypting)
          pendingWipe[nextWipe++] = copy; 
      } 
      // The held-back tail is excluded, and padded decryption keeps one more 16-byte block back so
      // that engineDoFinal can strip the padding.
      int tbufLen = this.bufferedLength + inLen - this.reserveLength;
      if (this.padding != null && this.decrypting)
        tbufLen -= 16; 
      // Rounds down to whole units. With blockSize 16, 5 buffered bytes and 30 new bytes: tbufLen
      // is 35 and resLen is 32, so 27 bytes come from the input and 3 are buffered.
      int resLen = (tbufLen > 0) ? (tbufLen - tbufLen % this.blockSize) : 0;
      if (out == null || out.length - outOff < resLen)
        throw new ShortBufferException(strings[16] + resLen + strings[15]); 
      if (resLen != 0) {
        byte[] tbuf = new byte[resLen];
        int ninl = resLen - this.bufferedLength;
        int nbuf = this.bufferedLength;
        // The buffer alone may hold more than resLen. For padded decryption with 30 buffered and
        // 10 new bytes, resLen is 16, so 16 buffered bytes are processed and the other 14 shift to
        // the front.
        if (ninl < 0) {
          ninl = 0;
          nbuf = resLen;
        } 
        if (this.bufferedLength != 0)
          System.arraycopy(this.buffer, 0, tbuf, 0, nbuf); 
        if (ninl > 0)
          System.arraycopy(in, inOff, tbuf, nbuf, ninl); 
        if (!this.decrypting)
          pendingWipe[nextWipe++] = tbuf; 
        try {
          if (this.decrypting) {
            this.modeEngine.decrypt(tbuf, 0, resLen, out, outOff);
          } else {
            this.modeEngine.encrypt(tbuf, 0, resLen, out, outOff);
          } 
        } catch (IllegalBlockSizeException ibse) {}
        // Advances the 16-byte boundary tracker. From padRemaining 16, processing 5 bytes leaves
        // 11; then processing 20 bytes (25 in total) leaves 16 - 9 = 7 to reach 32.
        if (this.blockSize != 16)
          if (resLen < this.padRemaining) {
            this.padRemaining -= resLen;
          } else {
            this.padRemaining = 16 - (resLen - this.padRemaining) % 16;
          }  
        inLen -= ninl;
        inOff += ninl;
        outOff += resLen;
        this.bufferedLength -= nbuf;
        if (this.bufferedLength > 0)
          System.arraycopy(this.buffer, nbuf, this.buffer, 0, this.bufferedLength); 
      } 
      if (inLen > 0)
        System.arraycopy(in, inOff, this.buffer, this.bufferedLength, inLen); 
      this.bufferedLength += inLen;
      return (resLen < 0) ? 0 : resLen;
    } finally {
      // Plaintext copies registered above are zeroed even when an exception leaves the method.
      if (pendingWipe != null)
        for (int i = 0; i < nextWipe; i++)
          Arrays.fill(pendingWipe[i], (byte)0);  
    } 
  }
  
  protected byte[] engineDoFinal(byte[] in, int inOff, int inLen) throws IllegalBlockSizeException, BadPaddingException {
    byte[] out = null;
    try {
      byte[] temp = new byte[engineGetOutputSize(inLen)];
      int n = engineDoFinal(in, inOff, inLen, temp, 0);
      if (n < temp.length) {
        out = new byte[n];
        if (n != 0) {
          System.arraycopy(temp, 0, out, 0, n);
          if (this.decrypting)
            Arrays.fill(temp, 0, n, (byte)0); 
        } 
      } else {
        out = temp;
      } 
    } catch (ShortBufferException shbe) {}
    return out;
  }
  
  protected int engineDoFinal(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
    byte[][] pendingWipe = new byte[5][];
    int nextWipe = 0;
    try {
      if (in == out && (
        inOff == outOff || (inOff < outOff && outOff < inOff + inLen) || (inOff > outOff && inOff < outOff + 
        
        engineGetOutputSize(inLen)))) {
        byte[] copy = new byte[inLen];
        System.arraycopy(in, inOff, copy, 0, inLen);
        in = copy;
        inOff = 0;
        if (!this.decrypting)
          pendingWipe[nextWipe++] = copy; 
      } 
      // The final operation processes everything still buffered plus the new input.
      int totalLen = this.bufferedLength + inLen;
      int olen = totalLen;
      int padlen = 0;
      // Segment modes pad to the next 16-byte boundary: from padRemaining 16, totalLen 5 gives
      // padlen 11, while totalLen 16 gives a whole extra 16 bytes.
      if (this.blockSize != 16) {
        if (totalLen < this.padRemaining) {
          this.padRemaining -= totalLen;
        } else {
          this.padRemaining = 16 - (totalLen - this.padRemaining) % 16;
        } 
        padlen = this.padRemaining;
      } else if (this.padding != null) {
        padlen = this.padding.padLength(totalLen);
      } 
      // For padded decryption in a segment mode, data that does not end on a 16-byte boundary
      // cannot carry valid padding.
      if (this.padRemaining > 0 && this.padRemaining != 16)
        if (this.padding != null && this.decrypting)
          throw new IllegalBlockSizeException(strings[34]);  
      if (!this.decrypting && this.padding != null)
        olen += padlen; 
      // Padded decryption skips this size check because the unpadded length is only known after
      // unpad; it is checked again below.
      if (out == null || (
        out.length - outOff < olen && (!this.decrypting || this.padding == null)))
        throw new ShortBufferException(strings[36] + (out.length - outOff) + strings[35] + olen + strings[33]); 
      int doflen;
      byte[] ubuf = null;
      // Encryption with padding builds one array of buffered bytes, new input and pad bytes, and
      // processes it in a single call.
      if (this.padding != null && !this.decrypting) {
        byte[] pbuf = new byte[olen];
        if (this.bufferedLength != 0)
          System.arraycopy(this.buffer, 0, pbuf, 0, this.bufferedLength); 
        if (inLen != 0)
          System.arraycopy(in, inOff, pbuf, this.bufferedLength, inLen); 
        pendingWipe[nextWipe++] = pbuf;
        this.padding.padWithLen(pbuf, totalLen, padlen);
        doflen = processBlocks(pbuf, 0, out, outOff, olen);
      } else {
        byte[] obuf = out;
        int oofs = outOff;
        // Padded decryption writes into the private ubuf so that pad bytes never reach the
        // caller's array; ubuf holds plaintext and is wiped.
        if (this.padding != null) {
          ubuf = new byte[totalLen];
          obuf = ubuf;
          oofs = 0;
          if (this.decrypting)
            pendingWipe[nextWipe++] = ubuf; 
        } 
        if (this.bufferedLength == 0) {
          doflen = processBlocks(in, inOff, obuf, oofs, inLen);
        } else {
          byte[] inbuf = new byte[totalLen];
          System.arraycopy(this.buffer, 0, inbuf, 0, this.bufferedLength);
          if (inLen != 0)
            System.arraycopy(in, inOff, inbuf, this.bufferedLength, inLen); 
          if (!this.decrypting)
            pendingWipe[nextWipe++] = inbuf; 
          doflen = processBlocks(inbuf, 0, obuf, oofs, totalLen);
        } 
      } 
      if (this.decrypting && this.padding != null) {
        int outoff;
        // unpad returns the unpadded length, or a negative value when the padding is invalid.
        if ((outoff = this.padding.unpad(ubuf, 0, doflen)) < 0)
          throw new BadPaddingException(strings[37]); 
        doflen = outoff;
        if (out.length - outOff < doflen)
          throw new ShortBufferException(strings[36] + (out.length - outOff) + strings[35] + doflen + strings[33]); 
        for (int i = 0; i < doflen; i++)
          out[outOff + i] = ubuf[i]; 
      } 
      // The buffer, the boundary tracker and any feedback state are reset, so the next call begins
      // a new message. When encrypting, the internal buffer is wiped because it held plaintext.
      this.bufferedLength = 0;
      this.padRemaining = 16;
      if (this.modeId != 0)
        ((FeedbackCipher)this.modeEngine).reset(); 
      if (!this.decrypting)
        if (this.buffer != null)
          pendingWipe[nextWipe++] = this.buffer;  
      return doflen;
    } finally {
      if (pendingWipe != null)
        for (int i = 0; i < nextWipe; i++)
          Arrays.fill(pendingWipe[i], (byte)0);  
    } 
  }
  
  private int processBlocks(byte[] in, int inOff, byte[] out, int outOff, int len) throws IllegalBlockSizeException {
    // A null input or zero length returns 0 without calling the engine.
    if (in == null || len == 0)
      return 0; 
    // Only CFB, OFB, bit feedback and CTS (ids 2, 3, 5, 6) accept lengths that are not a multiple
    // of blockSize; the error text differs depending on whether padding is set.
    if (this.modeId != 2 && this.modeId != 3 && this.modeId != 5 && this.modeId != 6 && 
      len % this.blockSize != 0) {
      if (this.padding != null)
        throw new IllegalBlockSizeException(strings[18] + this.blockSize + strings[19]); 
      throw new IllegalBlockSizeException(strings[17] + this.blockSize + strings[19]);
    } 
    if (this.decrypting) {
      this.modeEngine.decryptFinal(in, inOff, len, out, outOff);
    } else {
      this.modeEngine.encryptFinal(in, inOff, len, out, outOff);
    } 
    // The output length is reported as equal to the input length.
    return len;
  }
  
  protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
    byte[] result = null;
    try {
      byte[] encoded = key.getEncoded();
      // A key without an encoding cannot be wrapped. A BadPaddingException from the final step is
      // caught and not rethrown, leaving null as the result.
      if (encoded == null || encoded.length == 0)
        throw new InvalidKeyException(strings[32]); 
      result = engineDoFinal(encoded, 0, encoded.length);
    } catch (BadPaddingException bpe) {}
    return result;
  }
  
  protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType) throws InvalidKeyException, NoSuchAlgorithmException {
    byte[] key = null;
    try {
      key = engineDoFinal(wrappedKey, 0, wrappedKey.length);
    } catch (BadPaddingException bpe) {
      // Both padding and block-size failures surface as an InvalidKeyException with no message.
      throw new InvalidKeyException();
    } catch (IllegalBlockSizeException ibse) {
      throw new InvalidKeyException();
    } 
    Key result = null;
    // Types 1, 2 and 3 are Cipher.PUBLIC_KEY, PRIVATE_KEY and SECRET_KEY; any other type returns
    // null.
    switch (wrappedKeyType) {
      case 1:
        result = ConstructKeys.constructPublicKey(key, wrappedKeyAlgorithm);
        break;
      case 2:
        result = ConstructKeys.constructPrivateKey(key, wrappedKeyAlgorithm);
        break;
      case 3:
        result = ConstructKeys.constructSecretKey(key, wrappedKeyAlgorithm);
        break;
      default:
        result = null;
        break;
    } 
    return result;
  }
  
  protected int engineGetKeySize(Key key) throws InvalidKeyException {
    byte[] encoded = key.getEncoded();
    // AESCrypt2 decides which encoded lengths are valid; a 32-byte key is reported as 256 bits.
    if (!AESCrypt2.isValidKeySize(encoded.length))
      throw new InvalidKeyException(strings[38] + encoded.length + strings[19]); 
    return encoded.length * 8;
  }
  
  // Message strings are stored masked with a repeating five-value XOR key.
  static {
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", ""
    };
    // Message lookups use indexes 0 through 38, matching the 39 entries built here.
    String[] tmp = new String[39];
    for (int idx = 0; idx < encoded.length; idx++) {
      char[] chars = encoded[idx].toCharArray();
      for (int pos = 0; pos < chars.length; pos++) {
        int mask;
        // The mask depends only on a character's position within its own string, so each string
        // restarts the cycle at position 0.
        switch (pos % 5) {
          case 0:
            mask = 5;
            break;
          case 1:
            mask = 10;
            break;
          case 2:
            mask = 9;
            break;
          case 3:
            mask = 62;
            break;
          default:
            mask = 116;
            break;
        } 
        chars[pos] = (char)(chars[pos] ^ mask);
      } 
      tmp[idx] = (new String(chars)).intern();
    } 
    strings = tmp;
  }
}
