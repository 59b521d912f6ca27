/*
 * Implements RSA-PSS signing and verification as a JCA signature engine. Message bytes passed to
 * the update methods go into one MessageDigest. Signing finishes that hash, builds the encoded
 * message with a random salt, an MGF1 mask and a trailer byte, then applies the RSA private-key
 * operation. Verification applies the public-key operation, strips the RSAPadding layer, left-pads
 * the result to the encoded length and recomputes the salted hash for comparison. The constructor
 * installs a PSSParameterSpec, and an init call must come before any update because init sets the
 * key, the padding and the length fields.
 */
package com.ibm.crypto.provider;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;
import java.security.DigestException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;

public class RSAPSSSignature extends SignatureSpi
{

  /**
   * Message table filled once by the static initializer; exception texts, algorithm names and the
   * hex alphabet are read from it by index.
   */
  private static final String[] strings;
  /**
   * Bit length of the current key's modulus, set by either init method and read when computing
   * byte lengths.
   */
  double modulusBits = 0.0D;
  /**
   * Source of the salt bytes in encodeSignature; each init method replaces it.
   */
  protected java.security.SecureRandom random;
  /**
   * Only one of privateKey and publicKey is non-null after an init, because each init method
   * clears the other.
   */
  private java.security.interfaces.RSAPrivateKey privateKey;
  private java.security.interfaces.RSAPublicKey publicKey;
  /**
   * Set to false by every update and back to true after the hash is finished or reset.
   */
  private boolean digestEmpty;
  /**
   * Built from the key length by initKeyAndPadding; engineVerify calls its unpad on the raw RSA
   * output.
   */
  private RSAPadding padding;
  /**
   * Hashes both the message and the salted block M' in encode and decode, so the message hash must
   * be finished before either method reuses it.
   */
  private MessageDigest digest;
  /**
   * Replaced on every mgf1 call with an instance for the MGF digest algorithm.
   */
  private MessageDigest mgfDigest;
  /**
   * Supplies the digest name, MGF name and parameters, and the salt length used by encode, decode
   * and mgf1.
   */
  PSSParameterSpec pssSpec;
  /**
   * One less than the modulus bit length; for a 2048-bit key this is 2047.
   */
  private double maxMessageBits;
  /**
   * Byte length of the encoded message, ceil(maxMessageBits / 8); for a 2048-bit key ceil(2047 /
   * 8) = 256.
   */
  private int emLength;

  // Decodes the string table; each entry is XORed with a repeating 5-value key.
  static 
  {
    String decoded[] = new String[20];
    String target[] = decoded;
    int index = 0;
    String s = "";
    // State -1 takes the default branch first, which stores slot 0. Each numbered case then stores
    // the current slot, moves to the next index and takes the next state, so slots 0 to 19 are
    // filled in order.
    int state = -1;
    do
    {
      int current = state;
      char chars[] = s.toCharArray();
      int length = chars.length;
      for(int k = 0; k < length; k++)
      {
        int j = k % 5;
        chars[k] = (char)(chars[k] ^ (j == 4 ? 8 : (j == 3 ? 79 : (j == 2 ? 123 : (j == 1 ? 119 : 103)))));
      }
      // Interning makes entries with equal text share one String instance.
      s = (new String(chars)).intern();
      switch(current)
      {
      case 0:
        target[index] = s;
        target = decoded;
        index = 2;
        s = "";
        state = 1;
        continue;

      case 1:
        target[index] = s;
        target = decoded;
        index = 3;
        s = "";
        state = 2;
        continue;

      case 2:
        target[index] = s;
        target = decoded;
        index = 4;
        s = "";
        state = 3;
        continue;

      case 3:
        target[index] = s;
        target = decoded;
        index = 5;
        s = "";
        state = 4;
        continue;

      case 4:
        target[index] = s;
        target = decoded;
        index = 6;
        s = "";
        state = 5;
        continue;

      case 5:
        target[index] = s;
        target = decoded;
        index = 7;
        s = "";
        state = 6;
        continue;

      case 6:
        target[index] = s;
        target = decoded;
        index = 8;
        s = "";
        state = 7;
        continue;

      case 7:
        target[index] = s;
        target = decoded;
        index = 9;
        s = "";
        state = 8;
        continue;

      case 8:
        target[index] = s;
        target = decoded;
        index = 10;
        s = "";
        state = 9;
        continue;

      case 9:
        target[index] = s;
        target = decoded;
        index = 11;
        s = "";
        state = 10;
        continue;

      case 10:
        target[index] = s;
        target = decoded;
        index = 12;
        s = "";
        state = 11;
        continue;

      case 11:
        target[index] = s;
        target = decoded;
        index = 13;
        s = "";
        state = 12;
        continue;

      case 12:
        target[index] = s;
        target = decoded;
        index = 14;
        s = "";
        state = 13;
        continue;

      case 13:
        target[index] = s;
        target = decoded;
        index = 15;
        s = "";
        state = 14;
        continue;

      case 14:
        target[index] = s;
        target = decoded;
        index = 16;
        s = "";
        state = 15;
        continue;

      case 15:
        target[index] = s;
        target = decoded;
        index = 17;
        s = "";
        state = 16;
        continue;

      case 16:
        target[index] = s;
        target = decoded;
        index = 18;
        s = "";
        state = 17;
        continue;

      case 17:
        target[index] = s;
        target = decoded;
        index = 19;
        s = "";
        state = 18;
        continue;

      case 18:
        // State 18 fills slot 19, the last of the twenty, and the outer break ends the loop.
        target[index] = s;
        break;

      default:
        target[index] = s;
        target = decoded;
        index = 1;
        s = "";
        state = 0;
        continue;
      }
      break;
    } while(true);
    strings = decoded;
  }

  /**
   * pssSpec gets a non-null default before the spec is applied. A rejected spec turns into an
   * unchecked ProviderException, so construction never leaves the digest unset.
   */
  RSAPSSSignature(PSSParameterSpec spec)
  {
    pssSpec = PSSParameterSpec.DEFAULT;
    try
    {
      engineSetParameter(spec);
    }
    catch(InvalidAlgorithmParameterException e)
    {
      throw new ProviderException(e);
    }
  }

  public RSAPSSSignature()
  {
    // The default spec has salt length 20, trailer field 1 and MGF1 parameters for SHA-1.
    this(new PSSParameterSpec(strings[4], strings[1], MGF1ParameterSpec.SHA1, 20, 1));
  }

  @Override
  protected void engineInitVerify(PublicKey key)
    throws InvalidKeyException
  {
    java.security.interfaces.RSAPublicKey rsaKey = (java.security.interfaces.RSAPublicKey)RSAKeyFactory.toRSAKey(key);
    privateKey = null;
    publicKey = rsaKey;
    random = JCAUtil.getSecureRandom();
    // For a 2048-bit modulus, maxMessageBits becomes 2047 and emLength becomes 256.
    modulusBits = rsaKey.getModulus().bitLength();
    maxMessageBits = modulusBits - 1.0D;
    emLength = (int)Math.ceil(maxMessageBits / 8D);
    initKeyAndPadding(rsaKey, random);
  }

  @Override
  protected void engineInitSign(PrivateKey key)
    throws InvalidKeyException
  {
    random = JCAUtil.getSecureRandom();
    engineInitSign(key, random);
  }

  @Override
  protected void engineInitSign(PrivateKey key, java.security.SecureRandom secureRandom)
    throws InvalidKeyException
  {
    java.security.interfaces.RSAPrivateKey rsaKey = (java.security.interfaces.RSAPrivateKey)RSAKeyFactory.toRSAKey(key);
    modulusBits = rsaKey.getModulus().bitLength();
    maxMessageBits = modulusBits - 1.0D;
    emLength = (int)Math.ceil(maxMessageBits / 8D);
    privateKey = rsaKey;
    publicKey = null;
    // Salt generation uses the caller's SecureRandom when one is given and otherwise the default
    // from JCAUtil. The padding receives the argument exactly as passed.
    random = secureRandom != null ? secureRandom : JCAUtil.getSecureRandom();
    initKeyAndPadding(rsaKey, secureRandom);
  }

  /**
   * Builds the padding sized to the key's byte length and resets the digest, so any data hashed
   * before a re-init is discarded. A padding parameter failure is reported as InvalidKeyException.
   */
  private void initKeyAndPadding(RSAKey key, java.security.SecureRandom secureRandom)
    throws InvalidKeyException
  {
    int i = RSACore.getByteLength(key);
    try
    {
      padding = RSAPadding.getInstance(5, i, secureRandom);
    }
    catch(InvalidAlgorithmParameterException e)
    {
      throw new InvalidKeyException(e.getMessage());
    }
    resetDigest();
  }

  private void resetDigest()
  {
    digest.reset();
    digestEmpty = true;
  }

  /**
   * MessageDigest.digest returns the hash and also resets the digest, ready for the next message.
   */
  private byte[] finishDigest()
  {
    digestEmpty = true;
    return digest.digest();
  }

  @Override
  protected void engineUpdate(byte b)
    throws SignatureException
  {
    digest.update(b);
    digestEmpty = false;
  }

  @Override
  protected void engineUpdate(byte data[], int offset, int len)
    throws SignatureException
  {
    digest.update(data, offset, len);
    digestEmpty = false;
  }

  @Override
  protected void engineUpdate(ByteBuffer buffer)
  {
    digest.update(buffer);
    digestEmpty = false;
  }

  @Override
  protected byte[] engineSign()
    throws SignatureException
  {
    // The hash is finished here, before encodeSignature resets the same digest to hash M'.
    byte hash[] = finishDigest();
    try
    {
      // A SecurityException from encodeSignature is unchecked and passes through this catch
      // unchanged. Only GeneralSecurityException is wrapped.
      byte signature[] = RSACore.rsa(encodeSignature(hash), privateKey);
      int i = ((int)modulusBits + 7) / 8;
      return signature;
    }
    catch(GeneralSecurityException e)
    {
      throw new SignatureException(strings[16], e);
    }
  }

  @Override
  protected boolean engineVerify(byte signature[])
    throws SignatureException
  {
    // The signature must be exactly as long as the modulus in bytes, for example 256 for a
    // 2048-bit key.
    if(signature.length != RSACore.getByteLength(publicKey))
      throw new SignatureException(strings[18] + signature.length + strings[17] + RSACore.getByteLength(publicKey));
    int i = ((int)modulusBits + 7) / 8;
    if(signature.length != i)
      throw new SignatureException(strings[18] + signature.length + strings[17] + RSACore.getByteLength(publicKey));
    byte hash[] = finishDigest();
    try
    {
      byte decrypted[] = RSACore.rsa(signature, publicKey);
      // The unpadded output can be shorter than emLength when leading zero bytes are dropped. It
      // is then left-padded. For example, 255 bytes with emLength 256 are copied to offset 1 after
      // one zero byte.
      byte encoded[] = padding.unpad(decrypted);
      if(encoded.length > emLength)
        return false;
      if(encoded.length < emLength)
      {
        byte padded[] = new byte[emLength];
        System.arraycopy(encoded, 0, padded, emLength - encoded.length, encoded.length);
        encoded = padded;
      }
      // SecurityException and SignatureException thrown by decodeSignature are not caught here and
      // reach the caller. The three catches that follow return false.
      return decodeSignature(encoded, hash);
    }
    catch(BadPaddingException e)
    {
      return false;
    }
    catch(InvalidKeyException e)
    {
      return false;
    }
    catch(InvalidAlgorithmParameterException e)
    {
      return false;
    }
    catch(IOException e)
    {
      throw new SignatureException(strings[19], e);
    }
  }

  public byte[] encodeSignature(byte messageHash[])
    throws InvalidKeyException, InvalidAlgorithmParameterException, BadPaddingException
  {
    // The encoded message must hold the hash, the salt and two extra bytes: the 0x01 separator and
    // the trailer. With SHA-1 and a 20-byte salt, emLength must be at least 42.
    if(emLength < messageHash.length + pssSpec.getSaltLength() + 2)
      throw new SecurityException(strings[14]);
    byte salt[] = new byte[pssSpec.getSaltLength()];
    // The salt makes each signature of the same message different. It is drawn from the random
    // field chosen at init.
    random.nextBytes(salt);
    byte zeros[] = {
      0, 0, 0, 0, 0, 0, 0, 0
    };
    byte mPrime[] = new byte[8 + messageHash.length + salt.length];
    // The first eight bytes of mPrime stay zero because a new array is zero-filled. The zeros
    // array is used here only for its length.
    System.arraycopy(messageHash, 0, mPrime, zeros.length, messageHash.length);
    System.arraycopy(salt, 0, mPrime, zeros.length + messageHash.length, salt.length);
    digest.reset();
    digest.update(mPrime);
    byte h[] = digest.digest();
    // For a 256-byte encoding with SHA-1 and a 20-byte salt, psLength = 256 - 20 - 20 - 2 = 214.
    int psLength = emLength - h.length - salt.length - 2;
    byte ps[] = new byte[psLength];
    int k;
    for(k = 0; k < psLength; k++)
      ps[k] = 0;

    // The data block is PS zeros, one 0x01 byte, then the salt. In the example that is 214 + 1 +
    // 20 = 235 bytes, and k is 214 after the fill loop, so the 0x01 byte lands at index 214.
    int dbLength = emLength - h.length - 1;
    byte db[] = new byte[dbLength];
    if(psLength > 0)
      System.arraycopy(ps, 0, db, 0, ps.length);
    db[k++] = 1;
    System.arraycopy(salt, 0, db, k, salt.length);
    // The mask is generated from H and is exactly as long as the data block, 235 bytes in the
    // example.
    byte dbMask[] = mgf1(h, new byte[ps.length + 1 + salt.length].length);
    byte maskedDb[] = new byte[ps.length + 1 + salt.length];
    k = 0;
    byte mask[] = dbMask;
    int maskLength = mask.length;
    for(int m = 0; m < maskLength; m++)
    {
      byte maskByte = mask[m];
      maskedDb[k] = (byte)(maskByte ^ db[k++]);
    }

    // clear the leftmost bits that exceed the encoded message bit length
    int unusedBits = 8 * emLength - (int)maxMessageBits;
    // For a 2048-bit key, unusedBits is 8 * 256 - 2047 = 1, so the first byte is ANDed with 0x7F.
    if(unusedBits > 0)
      maskedDb[0] = (byte)(maskedDb[0] & 255 >>> unusedBits);
    byte em[] = new byte[emLength];
    System.arraycopy(maskedDb, 0, em, 0, maskedDb.length);
    System.arraycopy(h, 0, em, maskedDb.length, h.length);
    // The byte value -68 is 0xBC, the trailer byte that decodeSignature checks.
    em[maskedDb.length + h.length] = -68;
    return em;
  }

  public boolean decodeSignature(byte em[], byte messageHash[])
    throws IOException, SignatureException, InvalidKeyException, InvalidAlgorithmParameterException, BadPaddingException
  {
    // This is the same length requirement as encodeSignature, checked before any bytes are read.
    if(emLength < messageHash.length + 2 + pssSpec.getSaltLength())
      throw new SecurityException(strings[7]);
    int i = emLength - 1;
    if((em[i] & 0xff) != 0xbc)
      throw new SecurityException(strings[7]);
    // The hash H is taken as the messageHash.length bytes just before the trailer, and everything
    // before it is the masked data block.
    int j = emLength - messageHash.length - 1;
    byte maskedDb[] = Arrays.copyOfRange(em, 0, j);
    byte h[] = Arrays.copyOfRange(em, maskedDb.length, emLength - 1);
    // For a 2048-bit key, k is 7 - (2048 - 2047 - 1) = 7, so the mask 0x80 requires the top bit of
    // the first byte to be zero.
    int k = 7 - (8 * emLength - (int)maxMessageBits - 1);
    if(k > 0)
    {
      byte first = maskedDb[0];
      if((first & (byte)(255 << k)) != 0)
        throw new SignatureException(strings[6]);
    }
    // The mask length equals the masked block length, so the XOR loop covers every byte of
    // maskedDb.
    byte dbMask[] = mgf1(h, new byte[emLength - h.length - 1].length);
    byte db[] = new byte[dbMask.length];
    int pos = 0;
    byte mask[] = dbMask;
    int maskLength = mask.length;
    for(int m = 0; m < maskLength; m++)
    {
      byte maskByte = mask[m];
      db[pos] = (byte)(maskByte ^ maskedDb[pos]);
      pos++;
    }

    // The bits cleared during encoding are cleared again after unmasking, so the first byte
    // compares correctly.
    int unusedBits = 8 * emLength - (int)maxMessageBits;
    if(unusedBits > 0)
      db[0] = (byte)(db[0] & 255 >>> unusedBits);
    // The expected zero-run length comes from the configured salt length. Every byte before it
    // must be zero and the next must be 0x01, otherwise decoding stops with an exception.
    int psLength = (emLength - h.length - pssSpec.getSaltLength()) - 2;
    if(psLength > 0)
    {
      for(int n = 0; n < psLength; n++)
        if(db[n] != 0)
          throw new SecurityException(strings[6]);

    }
    if(db[psLength] != 1)
      throw new SecurityException(strings[6]);
    // The salt is taken as all bytes after the 0x01 separator, so its length follows from the
    // layout rather than from the spec.
    byte salt[] = Arrays.copyOfRange(db, psLength + 1, db.length);
    byte mPrime[] = new byte[8 + messageHash.length + salt.length];
    byte zeros[] = {
      0, 0, 0, 0, 0, 0, 0, 0
    };
    System.arraycopy(zeros, 0, mPrime, 0, zeros.length);
    System.arraycopy(messageHash, 0, mPrime, zeros.length, messageHash.length);
    System.arraycopy(salt, 0, mPrime, zeros.length + messageHash.length, salt.length);
    digest.reset();
    digest.update(mPrime);
    byte hPrime[] = digest.digest();
    // MessageDigest.isEqual compares H with the recomputed H'. Only a mismatch here returns false,
    // while layout errors above throw.
    return MessageDigest.isEqual(h, hPrime);
  }

  @Override
  @Deprecated
  protected void engineSetParameter(String s, Object obj)
    throws InvalidParameterException
  {
    // The string-keyed parameter API is not supported, in either direction.
    throw new UnsupportedOperationException(strings[15]);
  }

  @Override
  @Deprecated
  protected Object engineGetParameter(String s)
    throws InvalidParameterException
  {
    throw new UnsupportedOperationException(strings[8]);
  }

  @Override
  protected void engineSetParameter(AlgorithmParameterSpec spec)
    throws InvalidAlgorithmParameterException
  {
    // Only a PSSParameterSpec is accepted. A new MessageDigest replaces the old one, so any data
    // already fed to the old digest is dropped.
    if(!(spec instanceof PSSParameterSpec))
      throw new InvalidAlgorithmParameterException();
    pssSpec = (PSSParameterSpec)spec;
    try
    {
      digest = MessageDigest.getInstance(pssSpec.getDigestAlgorithm());
    }
    catch(NoSuchAlgorithmException e)
    {
      throw new InvalidAlgorithmParameterException(e);
    }
    digestEmpty = true;
  }

  private byte[] mgf1(byte seed[], int maskLength)
    throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException
  {
    String digestAlgorithm = pssSpec.getDigestAlgorithm();
    String mgfAlgorithm = pssSpec.getMGFAlgorithm();
    // Only the MGF name stored in strings[1] is accepted, compared ignoring case. The same entry
    // is the MGF name in the default spec.
    if(!mgfAlgorithm.equalsIgnoreCase(strings[1]))
      throw new InvalidAlgorithmParameterException(strings[0] + mgfAlgorithm);
    String mgfDigestAlgorithm;
    // Without MGF parameters, the mask digest falls back to the PSS digest algorithm.
    if(pssSpec.getMGFParameters() == null)
      mgfDigestAlgorithm = digestAlgorithm;
    else
      mgfDigestAlgorithm = ((MGF1ParameterSpec)pssSpec.getMGFParameters()).getDigestAlgorithm();
    try
    {
      mgfDigest = MessageDigest.getInstance(mgfDigestAlgorithm);
    }
    catch(NoSuchAlgorithmException e)
    {
      throw new InvalidKeyException(strings[3] + digestAlgorithm + strings[2], e);
    }
    byte mask[] = new byte[maskLength];
    int j = mgfDigest.getDigestLength();
    // The block count is rounded up. With a 235-byte mask and SHA-1's 20-byte output, that gives
    // 11 full blocks plus 1, and the last block contributes only 15 bytes.
    int k = maskLength / j;
    if(maskLength % j > 0)
      k++;
    byte counter[] = new byte[4];
    byte block[] = new byte[j];
    for(int l = 0; l < k; l++)
    {
      // The block index is appended to the seed as a 4-byte big-endian counter, starting at 0.
      counter[0] = (byte)(l >>> 24);
      counter[1] = (byte)(l >>> 16);
      counter[2] = (byte)(l >>> 8);
      counter[3] = (byte)l;
      mgfDigest.update(seed, 0, seed.length);
      mgfDigest.update(counter);
      try
      {
        mgfDigest.digest(block, 0, block.length);
        // The bound l * j + n < maskLength trims the last block so the mask never overruns.
        for(int n = 0; n < block.length && l * j + n < maskLength; n++)
          mask[l * j + n] = block[n];

      }
      catch(DigestException e)
      {
        // A digest failure while writing a block is reported as BadPaddingException.
        throw new BadPaddingException(e.toString());
      }
    }

    return mask;
  }

  @Override
  protected AlgorithmParameters engineGetParameters()
    throws InvalidParameterException
  {
    AlgorithmParameters parameters = null;
    if(pssSpec == null)
      return null;
    try
    {
      // The algorithm and provider names for the parameters object come from the message table. A
      // missing algorithm or provider becomes an unchecked RuntimeException.
      parameters = AlgorithmParameters.getInstance(strings[11], strings[9]);
    }
    catch(NoSuchAlgorithmException e)
    {
      e.printStackTrace();
      throw new RuntimeException(strings[12] + e.getMessage());
    }
    catch(NoSuchProviderException e)
    {
      throw new RuntimeException(strings[13]);
    }
    try
    {
      // The current pssSpec is copied into the returned AlgorithmParameters. Unsupported spec
      // contents also become a RuntimeException.
      parameters.init(pssSpec);
    }
    catch(InvalidParameterSpecException e)
    {
      e.printStackTrace();
      throw new RuntimeException(strings[10] + e.getMessage());
    }
    return parameters;
  }

  /**
   * Each byte is split into a high and a low nibble, and each nibble indexes strings[5], which
   * must therefore hold at least 16 characters. For example, byte 0xA3 yields the characters at
   * indices 10 and 3.
   */
  String toHex(byte data[])
  {
    String s = strings[5];
    StringBuffer buffer = new StringBuffer();
    for(int i = 0; i < data.length; i++)
    {
      int j = data[i] & 0xff;
      buffer.append(s.charAt(j >> 4));
      buffer.append(s.charAt(j & 0xf));
    }

    return buffer.toString();
  }

}
