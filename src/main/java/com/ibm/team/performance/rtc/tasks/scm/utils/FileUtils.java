package com.ibm.team.performance.rtc.tasks.scm.utils;

import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;

import org.eclipse.core.runtime.IPath;

/**
 * Generated contents for the files, attachments and text attributes the tasks create, and paths
 * relative to a file area.
 */
public class FileUtils {

	/** Length of a generated line of text, before its line break. */
	private static final int LINE_LENGTH = 80;

	private static final Random random = new Random(System.nanoTime());

	private FileUtils() {
	}

	/** The path of item relative to the file area root, as FileSystemUtils.relativePath gives it. */
	public static String relativePath(IPath fileAreaPath, String item) {
		return FileSystemUtils.relativePath(fileAreaPath, item);
	}

	/** size random bytes. */
	public static InputStream getRandomContents(int size) {
		byte[] bytes = new byte[Math.max(size, 0)];
		synchronized (random) {
			random.nextBytes(bytes);
		}
		return new ByteArrayInputStream(bytes);
	}

	/** Text of random sentences, size characters long, read as a stream of its UTF-8 bytes. */
	public static InputStream getSentenceRandomContents(int size) {
		return new ByteArrayInputStream(getSentenceRandomContentsString(size).getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/**
	 * Text of random sentences of random lower-case words, exactly size characters long (the last
	 * sentence is cut there), with a line break once a line passes 80 characters.
	 */
	public static String getSentenceRandomContentsString(int size) {
		StringBuilder text = new StringBuilder(Math.max(size, 0) + 16);
		int lineStart = 0;
		synchronized (random) {
			while (text.length() < size) {
				int words = 3 + random.nextInt(10);
				for (int w = 0; w < words; w++) {
					int letters = 1 + random.nextInt(9);
					for (int l = 0; l < letters; l++) {
						char c = (char) ('a' + random.nextInt(26));
						text.append((w == 0 && l == 0) ? Character.toUpperCase(c) : c);
					}
					text.append((w == words - 1) ? "." : " ");
				}
				if (text.length() - lineStart >= LINE_LENGTH) {
					text.append('\n');
					lineStart = text.length();
				} else {
					text.append(' ');
				}
			}
		}
		text.setLength(Math.max(size, 0));
		return text.toString();
	}
}
