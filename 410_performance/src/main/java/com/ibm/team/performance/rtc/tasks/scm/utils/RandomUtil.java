package com.ibm.team.performance.rtc.tasks.scm.utils;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.utils.LogLevel;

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

/**
 * Random useful non-repo methods across various tasks. Used primarily to
 * derive random file contents as well as random selection of tasks.
 */
public class RandomUtil {
    public static final int MIN_FILENAME_LENGTH = 0;
    public static final int MAX_FILENAME_LENGTH = 0;
    public static final int MEAN_CHANGE_SET_SIZE = 30;
    public static final int MEAN_CHANGE_SET_DELIVERY = 5;
    public static final double MEAN_FILENAME_LENGTH = 10.0;
    public static final double MEAN_FILE_LENGTH_LINES = 400.0;
    public static final double MEAN_LINE_LENGTH = 80.0;

    //profile for deletes versus creates
    public static final double PROB_DELETE_TREE = .05;
    public static final double PROB_DELETE_FILE = .07;
    public static final double PROB_CREATE_FOLDER = .10;
    public static final double PROB_CREATE_FILE = .30;

    /**
     * Insertion point for text.
     */
    public enum APPEND_LOCATION {
        /**
         * Insert text at the end of a file
         */
        END,
        /**
         * Insert text in to beginning of a file
         */
        BEGINING
    }

    /**
     * Filled once by the static block below: 26 lowercase letters, 26 uppercase letters, then '_',
     * so 53 characters in that order.
     */
    private static char [] FILENAME_CHARS;

    static {
        List<Character> filenameChars = new ArrayList<Character>();
        for (char idx = 'a'; idx <= 'z'; ++idx) {
            filenameChars.add(new Character(idx));
        }
        for (char idx = 'A'; idx <= 'Z'; ++idx) {
            filenameChars.add(new Character(idx));
        }
        filenameChars.add(new Character('_'));
        FILENAME_CHARS = new char [filenameChars.size()];
        int idx = 0;
        for (Iterator iter = filenameChars.iterator(); iter.hasNext();) {
            Character next = (Character) iter.next();
            FILENAME_CHARS[idx++] = next.charValue();
        }
    }

    private RandomUtil() {
        // can't create me, I'm a utility class.
    }
    /**
     * Get a random element from a list.
     *
     * @param randomStream
     * @param elements
     * @return Object some element selected randomly from the list
     */
    public static Object randomElement(Random randomStream, List elements) {
        // nextInt needs a positive bound, so an empty list throws IllegalArgumentException here
        // instead of returning anything.
        int length = randomStream.nextInt(elements.size());
	  BaseTask.taskInfoLog(LogLevel.FINEST, "RandomUtil RANDOM_NUMS " + length);
	      return elements.get(length);
    }
    /**
     * Generate a large string, suitable for a file name.
     *
     * @param stream
     * @param mean_filename_length target length to make path
     * @param max_filename_length maximum allowable length
     * @return String generated filename
     */
    public static String generateFilename(Random stream, double mean_filename_length, int max_filename_length) {
        // A UUID string is 36 characters long, so the length chosen below has to stay at or under
        // 36 for substring to succeed.
        String name = UUID.randomUUID().toString();
        int filename_length = (int) mean_filename_length;
        // When the maximum is below the mean, as with -1, the spread is the mean itself; a mean of
        // 10 gives a spread of 10.
        int max_extra_length = (max_filename_length < filename_length) ? filename_length : max_filename_length - filename_length;
        // Draws evenly from mean - spread to mean + spread - 1, so mean 10 and spread 10 give 0 to
        // 19. nextInt needs a positive bound, so a spread of zero throws.
        filename_length = filename_length - max_extra_length + stream.nextInt(2 * max_extra_length);
        BaseTask.taskInfoLog(LogLevel.FINEST, "RandomUtil RANDOM_NUMS " + filename_length);


        // With mean 10 and max -1 this turns the 0 to 19 draw into a 6 to 19 character name.
        if (filename_length < 6) { // minimum 6
        	filename_length = 6;
        }

        return name.substring(0, filename_length);
    }

    /**
     * Generate a standard length filename.
     *
     * @param randomStream
     * @return String random filename
     */
    public static String generateFilename(Random randomStream) {
        // Passing -1 forces the spread to equal the mean, giving names of 6 to 19 characters.
        return generateFilename(randomStream, MEAN_FILENAME_LENGTH, -1);
    }

    /**
     * Retrieve a fixed amount of random sentences in order to generate a file.
     *
     * @param randomStream
     * @return InputStream randomly selected and generated sentences
     */
    public static InputStream getRandomLines(Random randomStream) {
        return generateRandomLines(randomStream, 5000);
    }
    /**
     * Generate some number of random sentences.
     *
     * @param stream
     * @param sentences
     * @return InputStream that is randomly generated sentence(s)
     */

    public static InputStream generateRandomLines(Random stream, int sentences) {
        return FileUtils.getSentenceRandomContents(sentences);
    }

    /**
     * Generate some number of random sentences.
     *
     * @param sentences
     * @return String that is randomly generated sentence(s)
     */
    public static String generateRandomStringLines(int sentences) throws IOException {
        InputStream in = FileUtils.getSentenceRandomContents(sentences);
        ByteArrayOutputStream fos = new ByteArrayOutputStream();

        try {

            byte[] buffer = new byte[4000];
            int read;

            // All generated text is copied into memory before it is turned into a String.
            while ((read = in.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }
        } finally {
            in.close();
            fos.close();
        }
        // Closing a ByteArrayOutputStream keeps its bytes, so reading it after close works. The
        // conversion uses the platform default charset.
        return fos.toString();

    }

    /**
     * Append string to input,output file.
     *
     * @param file
     * @param location where to append the text
     * @param newContents String to append
     * @throws IOException
     */
    public static void append(File file, APPEND_LOCATION location, String newContents) throws IOException {
        // The whole old file plus the new text is held in memory before the file is rewritten.
        ByteArrayOutputStream content = new ByteArrayOutputStream();

        InputStream in = new FileInputStream(file);

        try {
            byte[] buffer = new byte[4000];
            int read;

            // For BEGINING the new text is written before the old bytes, and for END after them.
            // getBytes uses the platform default charset.
            if (location == APPEND_LOCATION.BEGINING) {
                content.write(newContents.getBytes());
            }
            while ((read = in.read(buffer)) != -1) {
                content.write(buffer, 0, read);
            }
            if (location == APPEND_LOCATION.END) {
                content.write(newContents.getBytes());
            }
        } finally {
            in.close();
        }

        // open for writing only after reading, so the existing contents are kept
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(content.toByteArray());
        } finally {
            fos.close();
        }
    }

    /**
     * Generate an exponential composite distribution for a given
     * mean.
     *
     * @param stream
     * @param mean
     * @return double generated mean
     */
    public static double generateExponential(Random stream, double mean) {
        double randDouble = stream.nextDouble();
	BaseTask.taskInfoLog(LogLevel.FINEST, "RandomUtil RANDOM_NUMS " + randDouble);
	// Inverse-transform sampling. u lies in [0,1), so 1 - u lies in (0,1] and the result is never
	// negative. u = 0.5 with mean 10 gives about 6.93.
	return -Math.log(1 - randDouble) * mean;
    }



}
