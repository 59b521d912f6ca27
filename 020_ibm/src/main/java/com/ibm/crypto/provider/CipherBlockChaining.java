/*
 * Implements cipher-block chaining on top of a block cipher passed to setCipher. Each plaintext
 * block is XORed with a chaining register before it is encrypted, and each ciphertext block
 * becomes the register for the next block. setCipher must run first, because it fixes blockSize
 * and allocates buffer and register. After that, initWithKey or initWithParams loads the register
 * from an IV, and reset reloads it from the same IV. When the wrapped cipher is a
 * CbcCapableCipher, the whole run and the register go to its processCbc, and the block loop is
 * skipped.
 */
package com.ibm.crypto.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;

class CipherBlockChaining extends SymmetricCipher implements FeedbackCipher {
 private static final String feedback; 
 private static final String[] strings;

 static {
   feedback = decode("");
   String[] encoded = { "", "", "", "" };
   strings = new String[encoded.length];
   // Each table entry is unmasked once at class load, so later lookups by index return the plain
   // text directly.
   for (int index = 0; index < encoded.length; index++) {
     strings[index] = decode(encoded[index]);
   }
 }

 // Removes the XOR mask from an entry of the string table.
 private static String decode(String value) {
   char[] chars = value.toCharArray();
   for (int index = 0; index < chars.length; index++) {
     int mask;
     // The mask repeats every five characters. For example, index 7 gives 7 % 5 = 2 and takes the
     // mask of case 2, the same mask as index 2.
     switch (index % 5) {
       case 0:
         mask = 2;
         break;
       case 1:
         mask = 111;
         break;
       case 2:
         mask = 4;
         break;
       case 3:
         mask = 57;
         break;
       default:
         mask = 26;
         break;
     }
     chars[index] = (char) (chars[index] ^ mask);
   }
   // Interning returns the canonical instance, so the result is reference-equal to any other
   // interned string with the same characters.
   return new String(chars).intern();
 }

 protected SymmetricCipher cipher; 
 /**
  * Stays -1 until setCipher accepts a cipher.
  */
 protected int blockSize = -1;
 protected byte[] buffer;
 /**
  * register holds the previous ciphertext block, or the IV before the first block. iv is kept
  * apart from it so that reset can restore the starting state.
  */
 protected byte[] register; private byte[] iv = null;

 public String getFeedback() {
   return feedback;
 }

 void setCipher(SymmetricCipher newCipher) throws NoSuchAlgorithmException {
   // blockSize is assigned inside the condition, so it takes the new cipher's value even when the
   // check fails and the exception is thrown.
   if ((newCipher == null) || ((this.blockSize = newCipher.getBlockSize()) <= 0))
   {
     throw new NoSuchAlgorithmException(strings[1]);
   }
   this.cipher = newCipher;
   this.buffer = new byte[this.blockSize];
   this.register = new byte[this.blockSize];
 }

 int getBlockSize()
 {
   return this.blockSize;
 }

 public byte[] getIV() {
   // Returns the field itself, so changes made by the caller also change what reset restores.
   return this.iv;
 }

 void initWithKey(Key key) throws InvalidKeyException {
   this.cipher.initWithKey(key);

   java.security.SecureRandom random = null;
   try {
     // strings[0] selects a SecureRandom algorithm. If that algorithm is unavailable, the platform
     // default is used.
     random = java.security.SecureRandom.getInstance(strings[0]);
   } catch (NoSuchAlgorithmException e) {
     random = new java.security.SecureRandom();
   }

   // Every initWithKey call draws a fresh IV. Copying it into register leaves iv unchanged while
   // blocks are chained.
   this.iv = new byte[this.blockSize];
   random.nextBytes(this.iv);
   System.arraycopy(this.iv, 0, this.register, 0, this.blockSize);
 }

 void initWithParams(Key key, AlgorithmParameterSpec spec)
   throws InvalidKeyException, InvalidAlgorithmParameterException
 {
   this.cipher.initWithKey(key);
   // Only an IvParameterSpec with exactly 8 bytes passes. A null spec or any other spec type
   // reaches the else branch.
   if ((spec != null) && ((spec instanceof IvParameterSpec)))
   {
     this.iv = ((IvParameterSpec)spec).getIV();
     if ((this.iv == null) || (this.iv.length != 8)) {
       throw new InvalidAlgorithmParameterException(strings[3]);
     }
   } else {
     throw new InvalidAlgorithmParameterException(strings[2]);
   }

   System.arraycopy(this.iv, 0, this.register, 0, this.blockSize);
 }

 public void reset() {
   // Requires a prior init, since iv is null until initWithKey or initWithParams sets it.
   System.arraycopy(this.iv, 0, this.register, 0, this.blockSize);
 }

 void encrypt(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
   throws IllegalBlockSizeException
 {
   int end = inputOffset + inputLen;
   if ((this.cipher instanceof CbcCapableCipher)) {
     ((CbcCapableCipher)this.cipher).processCbc(true, input, inputOffset, inputLen, output, outputOffset, this.register);
   }
   else
   {
     // Steps one whole block at a time with no padding, so inputLen is expected to be a multiple
     // of blockSize. For example, blockSize 8 and inputLen 16 give two passes.
     while (inputOffset < end) {
       for (int j = 0; j < this.blockSize; j++)
         this.buffer[j] = ((byte)(input[(inputOffset + j)] ^ this.register[j]));
       this.cipher.encrypt(this.buffer, 0, this.blockSize, output, outputOffset);
       // The ciphertext just written becomes the register for the next block.
       System.arraycopy(output, outputOffset, this.register, 0, this.blockSize);

       inputOffset += this.blockSize;
       outputOffset += this.blockSize;
     }
   }
 }

 void decrypt(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
   throws IllegalBlockSizeException
 {
   byte[] inputCopy = null;
   int end = inputOffset + inputLen;

   // In-place decryption would overwrite ciphertext still needed for chaining.
   if ((input == output) && (inputOffset >= outputOffset) && (inputOffset - outputOffset < this.blockSize))
   {
     // The whole array is cloned so the same offsets can still be used on the copy. For example,
     // with equal offsets and blockSize 8, the difference is 0, which is less than 8, so a copy is
     // made.
     inputCopy = (byte[])input.clone();
   }

   if ((this.cipher instanceof CbcCapableCipher)) {
     ((CbcCapableCipher)this.cipher).processCbc(false, input, inputOffset, inputLen, output, outputOffset, this.register);
   }
   else
   {
     while (inputOffset < end) {
       // Decrypts into buffer rather than output, so the ciphertext block is still intact when the
       // XOR is done and the register is updated.
       this.cipher.decrypt(input, inputOffset, this.blockSize, this.buffer, 0);
       for (int j = 0; j < this.blockSize; j++) {
         output[(outputOffset + j)] = ((byte)(this.buffer[j] ^ this.register[j]));
       }
       if (inputCopy == null)
         System.arraycopy(input, inputOffset, this.register, 0, this.blockSize);
       else {
         System.arraycopy(inputCopy, inputOffset, this.register, 0, this.blockSize);
       }
       inputOffset += this.blockSize;
       outputOffset += this.blockSize;
     }
   }
 }
}
