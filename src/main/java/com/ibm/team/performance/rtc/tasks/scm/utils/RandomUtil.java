/*
 * Provides static helpers that produce random test material: filenames cut from UUID text,
 * sentence content as a stream or string, exponential samples and random list picks. It also
 * offers an in-place prepend or append to a file. The constants hold default means and
 * probabilities, and the private constructor keeps the class from being instantiated.
 */
package com.ibm.team.performance.rtc.tasks.scm.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class RandomUtil {

	public static enum APPEND_LOCATION { END, BEGINING };
	
	public final static int MIN_FILENAME_LENGTH = 0;
	public final static int MAX_FILENAME_LENGTH = 0;
	public final static int MEAN_CHANGE_SET_SIZE = 30;
	public final static int MEAN_CHANGE_SET_DELIVERY = 5;
	public final static double MEAN_FILENAME_LENGTH = 10.0;
	public final static double MEAN_FILE_LENGTH_LINES = 400.0;
	public final static double MEAN_LINE_LENGTH = 80.0;
	public final static double PROB_DELETE_TREE = 0.05;
	public final static double PROB_DELETE_FILE = 0.07;
	public final static double PROB_CREATE_FOLDER = 0.10;
	public final static double PROB_CREATE_FILE = 0.30;

	/**
	 * Seeded once from System.nanoTime, so sequences differ between runs; generateFilename draws
	 * its length from this shared instance.
	 */
	private static final Random random = new Random(System.nanoTime());
	private static char[] FILENAME_CHARS;
	
	static {
		// Fills FILENAME_CHARS with a to z, then A to Z, then underscore, 53 characters in that
		// order.
		List filenameChars = new ArrayList();
		
		for (char c = 'a';c<='z';++c) {
			filenameChars.add(new Character(c));
		}
		
		for (char c = 'A';c<='Z';++c) {
			filenameChars.add(new Character(c));
		}
		
		filenameChars.add(new Character('_'));
		
		
		FILENAME_CHARS = new char[filenameChars.size()];
		int idx = 0;
		for (Iterator iter = filenameChars.iterator(); iter.hasNext();)
		{
			Character next = (Character) iter.next();
			FILENAME_CHARS[idx++]=next.charValue();
		}
	}
	
	/**
	 * Choose a random element from the given list of elements
	 * @param stream
	 * @param elements
	 * @return
	 */
	public static Object randomElement(Random stream, List elements) {
		// nextInt throws IllegalArgumentException when the list is empty, since its bound must be
		// positive.
		int child = stream.nextInt(elements.size());
		return elements.get(child);
	}
	
	/**
	 * Generate a random filename from a UUID prefix, at least 6 characters long
	 * @param stream
	 * @param mean_filename_length
	 * @param maxLength
	 * @return
	 */
	public static String generateFilename(Random stream,  double mean_filename_length, int maxLength) {

		String name = UUID.randomUUID().toString();
		int meanLen = (int) mean_filename_length;
		// Example: mean 10 and maxLength -1 give a deviation of 10, because a maxLength below the
		// mean falls back to the mean. So fileLen is 0 + nextInt(20), 0 to 19, then raised to at
		// least 6. Mean 10 with maxLength 14 gives a deviation of 4 and lengths 6 to 13. A
		// deviation of 0 makes nextInt throw. The UUID text has 36 characters, so a length above
		// 36 makes substring throw.
		int lenDeviation = maxLength < meanLen ? meanLen : maxLength - meanLen;
		int fileLen = (meanLen - lenDeviation) + random.nextInt(2 * lenDeviation);
		fileLen = fileLen < 6 ? 6:fileLen;
		return name.substring(0, fileLen);
	}
	
	/**
	 * Generate a random filename with default mean of 10
	 * @param stream
	 * @return
	 */
	public static String generateFilename(Random randomStream) {
		return generateFilename(randomStream, 10.0, -1);
	}
	
	public static InputStream getRandomLines(Random randomStream) {
		return generateRandomLines(randomStream, 5000);
	}
	
	public static InputStream generateRandomLines(Random stream, int approxSize) {
		return FileUtils.getSentenceRandomContents(approxSize);
	}
	
	public static String generateRandomStringLines(int approxSize) throws IOException {
		InputStream in = FileUtils.getSentenceRandomContents(approxSize);
        ByteArrayOutputStream fos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4000];
            int read;
            while ((read = in.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }            
            // ByteArrayOutputStream.toString decodes with the platform default charset, as
            // getBytes does in append.
            return new String(fos.toString());            
        } finally {
            in.close();
            fos.close();
        }
	}
		
	public static void append(File file, APPEND_LOCATION location, String newContents) throws IOException
	{
		// 1. Read the whole file into a buffer
		// 2. Depending on location add the new contents at the start or the end
		// 3. Write the buffer back to the file
		
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(file);	
        try {
            byte[] buffer = new byte[4000];
            
            int read;
            
            // BEGINING writes the new text before copying the old bytes and END writes it after,
            // so the whole file is buffered in memory.
            if (location == APPEND_LOCATION.BEGINING)
            	content.write(newContents.getBytes());
            
            while ((read = in.read(buffer)) != -1) {
                content.write(buffer, 0, read);
            }

            if (location == APPEND_LOCATION.END)
            	content.write(newContents.getBytes());
            
        } finally {
        	in.close();
        }
        
        // the file is truncated only after its old contents have been read
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(content.toByteArray());
        } finally {
        	fos.close();
        }
	}
	
	public static double generateExponential(Random stream, double mean)
	{
		// Inverse-transform sampling: 1 - nextDouble() lies in (0, 1], so the log stays finite; a
		// draw of 0.5 yields ln 2 times the mean, about 0.693 times the mean.
		return -Math.log(1.0-stream.nextDouble()) * mean;
	}
	
	private RandomUtil(){}
	
}
