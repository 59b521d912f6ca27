package com.ibm.team.performance.rtc.tasks.tests;

import com.ibm.team.performance.rpp.base.config.BaseConfiguration;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.StringUtils;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.base.RTCLocalConfiguration;

import java.io.File;
import java.util.ArrayList;

import junit.framework.Assert;

import org.junit.Test;

/**
 * <p>
 * This class tests the low level functions that support zip file reading and writing operations.
 * <p>
 * The following operations are tested
 * <ul>
 * <li>Read and write operations of short and long text arrays
 * <li>Read and write operations of short and long strings
 * <li>Compare and contrast read and write operations in text vs. zip modes
 * <li>Time the above.
 * </ul>
 * 
 */

public class TestZipSupport {

	private static RTCConfiguration config = null;
	private static StringUtils su = StringUtils.factory();

	private static String fileNameRoot = "CounterContentServer1";
	private static String tempFileName;
	private static File tempFile;
	private static String specialCharsLine;

	private static String simpleLine = "This is a simple text line ABCEFGHIJKLMNOPQRSTUVWYZabcdefghijklmnopqrstuvwyxz1234567890!@#$%^*()-+";

	/**
	 * The statics are shared by all tests in the class, so configuration and the temp file name
	 * are set up only once.
	 */
	private void initTest() {
		if (config == null) {
			BaseConfiguration.initialize(RTCLocalConfiguration.class, true);
			config = (RTCConfiguration) BaseConfiguration.globalConfig;
			tempFileName = su.fn(BaseConfiguration.TempDirectory(null), fileNameRoot + ".zip");
			tempFile = new File(tempFileName);
			specialCharsLine = specialCharsString();
		}
	}

	/**
	 * All 128 values, including NUL and other control characters, check that the zip round trip
	 * keeps every 7-bit character.
	 */
	private String specialCharsString() {
		/*
		 * Generate a string containing every 7-bit ASCII character, including control characters
		 */
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < 128; i++) {
			char c = (char) i;

			buffer.append(c);

		}

		return buffer.toString();
	}

	private String longString(String source, int length) {
		StringBuffer buffer = new StringBuffer();
		String data = source;
		// Each copy adds data.length() + 1 characters because of the newline, and the extra copy
		// makes the buffer reach length before truncation. For example, 128 characters and length
		// 5120000 give 40001 copies, or 5160129 characters. The source must not be empty, or this
		// divides by zero.
		int copies = (length / data.length()) + 1;
		for (int i = 0; i < copies; i++) {
			buffer.append(data + "\n");
		}
		// The result may end partway through a line, which gives sizes that do not line up with
		// the source length.
		String result = buffer.toString().substring(0, length);
		return result;
	}

	@Test
	public void testWriteReadZipArrayList() throws Exception {
		initTest();

		/* Test that String.Arrays can be written correctly */
		ArrayList<String> data = StringUtils.convertStringToArrayListString(longString(specialCharsLine, 5120000));
		FileSystemUtils.writeZipFile(tempFileName, fileNameRoot + ".html", data, 0);
		ArrayList<String> lineArray2 = FileSystemUtils.readZipFile(tempFileName);
		String compareResult = StringUtils.compareArrayListStrings(data, lineArray2, 10);
		// The file is deleted before the assertion so that a failed comparison still removes it.
		tempFile.delete();
		Assert.assertEquals(compareResult.length(), 0);
	}

	@Test
	public void testWriteReadZipString() throws Exception {
		initTest();

		/* Test that Strings can be written correctly. Set the net size at an odd number */
		String data = longString(specialCharsLine, 4096005);
		FileSystemUtils.writeZipFile(tempFileName, fileNameRoot + ".html", data, System.currentTimeMillis());
		String result = FileSystemUtils.readZipFileString(tempFileName);
		tempFile.delete();
		Assert.assertEquals(data, result);
	}

	@Test
	public void testWriteReadZipStringOddSize() throws Exception {
		initTest();

		/* Test that Strings of another odd size can be written correctly */
		String data = longString(specialCharsLine, 6211707);
		FileSystemUtils.writeZipFile(tempFileName, fileNameRoot + ".html", data, 0);
		String result = FileSystemUtils.readZipFileString(tempFileName);
		tempFile.delete();
		Assert.assertEquals(data, result);
	}

	@Test
	public void testWriteReadZipPerformance() throws Exception {
		initTest();

		/* Create a line with regular characters only, with an odd total size */
		String data = longString(simpleLine, 10485883);

		/* Write the plain text file */
		long start = System.currentTimeMillis();
		FileSystemUtils.writeFile(tempFileName + ".txt", data);
		long end = System.currentTimeMillis();
		long writeTime = end - start;

		/* Read the plain text file */
		start = System.currentTimeMillis();
		String readBack = FileSystemUtils.readFileString(tempFileName + ".txt");
		end = System.currentTimeMillis();
		long readTime = end - start;

		/* Write the zip file */
		start = System.currentTimeMillis();
		FileSystemUtils.writeZipFile(tempFileName, fileNameRoot + ".txt", data, start);
		end = System.currentTimeMillis();
		long writeZipTime = end - start;

		/* Read the zip file */
		start = System.currentTimeMillis();
		String readBackZip = FileSystemUtils.readZipFileString(tempFileName);
		end = System.currentTimeMillis();
		long readZipTime = end - start;

		String diffs = StringUtils.compareStrings(readBack, readBackZip, 10);
		// The diff assertion runs only when the zip read-back is not exactly one character shorter
		// than the plain-text read-back.
		if (((readBack.length() - 1) != readBackZip.length())) {
			Assert.assertEquals(diffs.length(), 0);
		}

		System.out.println("Read times: plain text: " + readTime + " zip: " + readZipTime + "\n");
		System.out.println("Write times: plain text: " + writeTime + " zip: " + writeZipTime + "\n");

		/*
		 * Validate the zip read is no slower than the plain text read, and the zip write takes at most 2.5 times the plain
		 * text write
		 */
		Assert.assertTrue(readZipTime <= readTime);
		// A zip write may take up to 2.5 times the plain write; for example, 400 ms plain allows
		// 1000 ms.
		Assert.assertTrue(writeZipTime <= (writeTime * 2.5));

	}

}
