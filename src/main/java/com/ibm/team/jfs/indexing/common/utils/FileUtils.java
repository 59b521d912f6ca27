package com.ibm.team.jfs.indexing.common.utils;

import com.ibm.team.jfs.indexing.common.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class FileUtils {

	/**
	 * Get the contents of the file as a string.
	 *
	 * @param file -
	 *            The file to read.
	 * @return String the contents of the file
	 */
	public static String getFileContents(File file) throws IOException {

		// Resolves to an absolute path and decodes as UTF-8.
		return getFileContents(file.getAbsolutePath());

	}

	/**
	 * Get the contents of a file as a string.  The content will be decoded as a UTF-8
	 * string
	 *
	 * @param sFileName -
	 *            The filename.
	 * @return String the contents of the file
	 */
	public static String getFileContents(String sFileName) throws IOException {

		return getFileContents(sFileName, "UTF-8");

	}

	/**
	 * Get the contents of the file as a String.
	 *
	 * @param sFileName -
	 *            The filename.
	 * @param sEncoding -
	 *            The encoding to use when decoding the file contents.
	 * @return The file contents.
	 * @throws java.io.IOException -
	 */
	public static String getFileContents(String sFileName, String sEncoding) throws IOException {

		FileInputStream fin = new FileInputStream(sFileName);

		// The whole file is buffered in memory, read in 8 KB chunks.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
		byte buf[] = new byte[8192];

		int iLength = 0;

		try {
			iLength = fin.read(buf);

			while (iLength != -1) {
				baos.write(buf, 0, iLength);
				iLength = fin.read(buf);
			}

		} finally {
			// clean up
			fin.close();
		}

		// Decoding happens once, after all bytes are read, so multibyte characters split across
		// chunk boundaries decode correctly. An unknown encoding name throws
		// UnsupportedEncodingException.
		return baos.toString(sEncoding);
	}

	/**
	 * Write a string to a file using a UTF-8 encoding.
	 *
	 * @param str
	 *            The text to write.
	 * @param destFile
	 *            The file to write to.
	 * @throws java.io.IOException
	 */
	public static void writeToFile(String str, File destFile)
			throws IOException {

		OutputStreamWriter w = null;
		try {

			// Creates the file or truncates an existing one.
			w = new OutputStreamWriter(new FileOutputStream(destFile), "UTF-8");
			w.write(str);

		} finally {

			if (w != null)
				w.close();

		}
	}

	/**
	 * Tries a rename first. If that fails, an existing destination is deleted, the bytes are
	 * copied, and then the source is deleted. Failure to delete either file throws IOException
	 * with the FileUtils.0 message.
	 */
	public static void move(File fsrc, File fdest) throws IOException {
		boolean success = fsrc.renameTo(fdest);
		if (!success) {
			// rename fails e.g. when moving to a different file system,
			// so fall back to copying the file and deleting the source
			if (fdest.exists() && !fdest.delete()) {
				throw new IOException(NLS.bind(Messages.getString("FileUtils.0"), fdest.getName())); //$NON-NLS-1$;
			}

			InputStream is = new FileInputStream(fsrc);
			OutputStream os = new FileOutputStream(fdest);
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) > 0) {
				os.write(buf, 0, len);
			}
			is.close();
			os.close();

			if (!fsrc.delete()) {
				throw new IOException(NLS.bind(Messages.getString("FileUtils.0"), fsrc.getName())); //$NON-NLS-1$
			}
		}

	}

}
