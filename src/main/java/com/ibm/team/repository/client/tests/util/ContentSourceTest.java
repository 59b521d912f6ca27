/*
 * Checks that a FileContentSource returns the bytes written to a temporary file. setUp writes a
 * patterned 160 KiB buffer to the file and opens the source over it. Each test copies blocks of
 * three sizes from offsets stepping by 50 and compares each block with the buffer, and tearDown
 * closes the source.
 */
package com.ibm.team.repository.client.tests.util;

import com.ibm.team.repository.common.internal.content.FileContentSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import junit.framework.TestCase;

public class ContentSourceTest extends TestCase {

	public FileContentSource contentSource;

	public File file;
	
	byte[] testBuffer;
	
	/**
	 * initialisation - creates a temporary file and a FileContentSource that covers it
	 */
	@Override
	public void setUp() {
		try {
			// 163840 bytes, more than the largest block of 32879.
			testBuffer = new byte[10*16*1024];

			//--- fill the test buffer with data		
			for (int i = 0; i < testBuffer.length; i++) {
				// Byte i holds i % 127, so values run 0..126 and repeat; for example, byte 130
				// holds 3. The pattern never yields -1, the fill value used by emptyArray.
				testBuffer[i] = (byte)(i % 127);
			}
			
			//--- take this data and write it out to the file
			file = File.createTempFile("ContentSourceTestFile", ".dat");
			FileOutputStream out = new FileOutputStream(file);
			out.write(testBuffer);
			out.close();

	        file.deleteOnExit();
	        
			contentSource = new FileContentSource(file,true);
			
		} catch (IOException e) {
			throw new RuntimeException("IO Exception setting up file content test", e);
		}
		
	}

	public void testInternalOffsetCopyBytes() {
		// not implemented yet
	}
	
	/**
	 * Compares length bytes starting at each array's own offset; returns false at the first
	 * difference and true when length is 0.
	 */
	public boolean bytesMatch(byte[] someBytes, int sbOffset, byte[] otherBytes, int obOffset, int length) {
		for (int i = 0; i < length; i++) {
			if (someBytes[sbOffset+i] != otherBytes[obOffset+i])
				return false;
		}
		return true;
	}
	
	/**
	 * Fills with -1, which never appears in the written data, so a byte that a copy left untouched
	 * cannot match by chance.
	 */
	public void emptyArray(byte[] target) {
		for (int i = 0; i < target.length; i++)
			target[i] = -1;
	}
	
	/**
	 * Check data retrieved from the content source 
	 */
	public void testCopyBytes() throws Exception {

		//--- test copying from various offsets of the file with various block sizes
		
		int smallSize = 8 * 1024;
		int mediumSize = 16 * 1024;
		int largeSize = 32879;
		
		byte[] smallTest = new byte[smallSize];
		// Offsets stay below length - 8192 so each block fits in the file; with 163840 bytes the
		// limit is 155648 and the last offset tried is 155600.
		for (int offset = 0; offset < contentSource.getLength() - smallSize; offset += 50) {
			emptyArray(smallTest);
			contentSource.copyBytes(smallTest, offset, smallSize);
			assertTrue(bytesMatch(smallTest, 0, testBuffer, offset, smallSize));
		}

		byte[] mediumTest = new byte[mediumSize];
		for (int offset = 0; offset < contentSource.getLength() - mediumSize; offset += 50) {
			emptyArray(mediumTest);
			contentSource.copyBytes(mediumTest, offset, mediumSize);
			assertTrue(bytesMatch(mediumTest, 0, testBuffer, offset, mediumSize));
		}

		byte[] largeTest = new byte[largeSize];
		// With 32879 bytes the offsets run up to 130950, the last multiple of 50 below 163840 -
		// 32879 = 130961.
		for (int offset = 0; offset < contentSource.getLength() - largeSize; offset += 50) {
			emptyArray(largeTest);
			contentSource.copyBytes(largeTest, offset, largeSize);
			assertTrue(bytesMatch(largeTest, 0, testBuffer, offset, largeSize));
		}
	}

	/**
	 * Check data retrieved from the content source. 
	 */
	public void testOffsetCopyBytes() throws Exception {

		//--- test copying from various offsets of the file with various block sizes
		
		int smallSize = 8 * 1024;
		int mediumSize = 16 * 1024;
		int largeSize = 32879;
		
		byte[] smallTest = new byte[smallSize];
		// Destination start for offsetCopyBytes; each call copies size - 28 bytes so the data ends
		// at the array's end, and bytes 0..27 stay -1 and are not compared.
		int baseOffset = 28;
		for (int offset = 0; offset < contentSource.getLength() - smallSize; offset += 50) {
			emptyArray(smallTest);
			contentSource.offsetCopyBytes(smallTest, baseOffset, offset, smallSize-baseOffset);
			assertTrue(bytesMatch(smallTest, baseOffset, testBuffer, offset, smallSize-baseOffset));
		}

		byte[] mediumTest = new byte[mediumSize];
		for (int offset = 0; offset < contentSource.getLength() - mediumSize; offset += 50) {
			emptyArray(mediumTest);
			contentSource.offsetCopyBytes(mediumTest, baseOffset, offset, mediumSize-baseOffset);
			assertTrue(bytesMatch(mediumTest, baseOffset, testBuffer, offset, mediumSize-baseOffset));
		}

		byte[] largeTest = new byte[largeSize];
		for (int offset = 0; offset < contentSource.getLength() - largeSize; offset += 50) {
			emptyArray(largeTest);
			contentSource.offsetCopyBytes(largeTest, baseOffset, offset, largeSize-baseOffset);
			assertTrue(bytesMatch(largeTest, baseOffset, testBuffer, offset, largeSize-baseOffset));
		}
	}

	/**
	 * Automatically invoked following each test.
	 * Closes the ContentSource.
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		
		contentSource.close();
	}
}
