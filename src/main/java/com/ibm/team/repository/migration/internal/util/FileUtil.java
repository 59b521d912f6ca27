/*
 * File-system helpers for export code. They create and delete directory trees, make sure a file's
 * parent directories exist, and open zip and tar output streams. They also write tar entries and
 * copy streams, optionally feeding a CRC32 with every copied byte. All methods are static and keep
 * no state. Except for getFile(String) and ensureFilePath, failures while creating or deleting
 * paths are not reported.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarOutputStream;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipOutputStream;

public class FileUtil {
	
	private static final String NLS_FILE_ALREADY_EXISTS = "FileUtil.FileAlreadyExists"; //$NON-NLS-1$
	private static final String NLS_DIRECTORY_WITH_SAME_NAME_EXISTS = "FileUtil.DirectoryWithSameNameExists"; //$NON-NLS-1$
	private static final String NLS_FILE_MUST_NOT_BE_NULL = "FileUtil.FileMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_CANNOT_FIND_FILE = "FileUtil.CannotFindFile"; //$NON-NLS-1$

	/**
	 * Creates the directory and any missing parents with mkdirs. It returns the File whether or
	 * not creation worked, and returns an existing path unchanged even if it is a plain file. The
	 * boolean parameter is not consulted.
	 */
	public static File createDirectory(String fileUri, boolean overwite) {
		File file = new File(fileUri);
		if (!file.exists())
			file.mkdirs();
		return file;
	}
	
	public static File createDirectory(File parentDir, String dir) {
		File file = new File(parentDir, dir);
		if (!file.exists())
			file.mkdirs();
		return file;
	}
	
	/**
	 * Deletes depth-first, so a directory is emptied before its own delete() call. A missing path
	 * returns at once, and a null argument throws IllegalArgumentException.
	 */
	public static void removeFile(File file) {
		if (file == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_FILE_MUST_NOT_BE_NULL));
		}

		boolean fileExists = file.exists();
		if (!fileExists)
			return;
		// listFiles() returns null for a plain file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				removeFile(child);
			}
		}
		file.delete();
	}


	/**
	 * Creates only the parent directories, never the file itself. For example, "out/a/b.txt"
	 * creates out and out/a and returns a File for b.txt. An IOException is thrown when a parent
	 * cannot be made.
	 */
	public static File getFile(String fileUri) throws IOException {
		boolean ensured = ensureFilePath(fileUri);
		if (ensured) {
			return new File(fileUri);
		}
		String errorMsg = NLS.bind(Messages.getServerString(NLS_CANNOT_FIND_FILE), fileUri, new Object[0]);
		throw new IOException(errorMsg);
	}

	public static File getFile(File parentDir, String fileUri) {
		return new File(parentDir, fileUri);
	}

	/**
	 * Rejects a path that already names a directory. A bare name with no parent needs no
	 * directories and returns true.
	 */
	private static boolean ensureFilePath(String fileUri) throws IOException {
		File file = new File(fileUri);
		if (file.exists() && file.isDirectory()){
			String msg = NLS.bind(Messages.getServerString(NLS_DIRECTORY_WITH_SAME_NAME_EXISTS), fileUri, new Object[0]);
			throw new IOException(msg);
		}
		String fileParent = file.getParent();
		if (fileParent == null) {
			return true;
		}
		return ensureDirExists(fileParent);
	}

	/**
	 * Walks up to the first existing ancestor and then creates each missing level on the way back
	 * down with mkdir. It returns false when an existing ancestor is a plain file or any mkdir
	 * fails.
	 */
	private static boolean ensureDirExists(String fileUri) {
		File file = new File(fileUri);
		if (file.exists()) {
			if (file.isDirectory())
				return true;
			return false;
		}

		String parent = file.getParent();
		if (parent != null) {
			if (!ensureDirExists(parent))
				return false;
		}
		return file.mkdir();
	}




	public static ZipOutputStream createNewZipFile(String fileUri) throws IOException {
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileUri));
		return new ZipOutputStream(bos);
	}

	
	public static TarOutputStream createNewTarFile(String fileUri) throws IOException {

		return new TarOutputStream(fileUri);
	}


	/**
	 * Creates exportDir if needed. When the target file exists it throws an IOException unless
	 * overwrite is set, in which case the file is deleted and recreated empty. Unlike the
	 * one-argument overload, the stream is not buffered.
	 */
	public static ZipOutputStream createNewZipFile(String exportDir,
			String fileUri, boolean overwite) throws IOException {
		createDirectory(exportDir, overwite);
		File zipFile = new File(exportDir, fileUri);
		if (zipFile.exists()) {
			if (!overwite) {
				String errorMsg = NLS.bind(Messages.getServerString(NLS_FILE_ALREADY_EXISTS), fileUri, new Object[0]);
				throw new IOException(errorMsg);
			} else {
				zipFile.delete();
			}
		}

		zipFile.createNewFile();

		FileOutputStream fos = new FileOutputStream(zipFile);
		ZipOutputStream zos = new ZipOutputStream(fos);
		return zos;
	}
	
	/**
	 * The modification time is the current time in whole seconds (milliseconds divided by 1000).
	 */
	public static void addTarEntry(TarOutputStream tarOut, 
			String entryName, InputStream uploadStream) throws IOException {
		TarEntry entry;
	
			entry = new TarEntry(
					entryName, 
					0644,
					0l, 
					0l, 
					0l, 
					System.currentTimeMillis() / 1000,
					
					(byte) 48,
					"", 
					"", 
					"",
					0l, 
					0l, 
					0l,
					0l);
				
			// closeEntry() runs in finally, so the entry is closed even when writing its content
			// from uploadStream fails.
			try
			{
				tarOut.putNextEntry(entry,uploadStream, TarOutputStream.gzipFilter);
			}
			finally
			{
				tarOut.closeEntry();
			}
	}
	
	/**
	 * Writes an entry with no content stream, using the same header values as the overload above.
	 */
	public static void addTarEntry(TarOutputStream tarOut, 
			String entryName) throws IOException {
		TarEntry entry;
		entry = new TarEntry(
				entryName, 
				0644,
				0l, 
				0l, 
				0l, 
				System.currentTimeMillis() / 1000,
				
				(byte) 48,
				"", 
				"", 
				"",
				0l, 
				0l, 
				0l,
				0l);
		
		tarOut.putNextEntry(entry);
		tarOut.closeEntry();
	}

	
	/**
	 * Copies in chunks of up to 1024 bytes and feeds the checksum exactly the bytes written. For
	 * example, a 2500-byte input might be read as 1024, 1024 and 452 bytes. The input is closed
	 * only when close is true; the output is never flushed or closed here.
	 */
	public static void writeBytes(InputStream in, OutputStream out,
			CRC32 checksumAlgorithm, boolean close) throws IOException {
		int len = -1;
		byte[] buf = new byte[1024];
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
			checksumAlgorithm.update(buf, 0, len);
		}
		if (close) {
			in.close();
		}
	}
	
	/**
	 * Same chunked copy without a checksum; neither stream is closed.
	 */
	public static void writeBytes(InputStream in, OutputStream out) throws IOException { 
		int len = -1;
		byte[] buf = new byte[1024];
		while ((len = in.read(buf)) != -1) { 
			out.write(buf, 0, len);
		}
	}
}
