/*
 * Packs a directory tree into a new zip file and extracts a zip file into a folder. Each caught
 * I/O failure becomes a ZipException that keeps only the original message. zip opens the output
 * stream and hands it to the recursive zipDir, which writes one entry per regular file under a
 * caller-chosen root name. unzip writes each entry under the output folder after checking that its
 * resolved path stays inside that folder.
 */
package com.ibm.team.jis.lqe.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ZipUtils {

	private static final Log logger = LogFactory.getLog(ZipUtils.class);

	/**
	 * Only regular files become entries. If the tree holds none, the stream throws ZipException
	 * when closed, because a zip needs at least one entry.
	 */
	public static void zip(File inFolder, File outFile, String name) throws ZipException {

		// validate arguments
		if (inFolder == null) {
			throw new IllegalArgumentException("inFolder can not be null");
		}
		if (outFile == null) {
			throw new IllegalArgumentException("outFolder can not be null");
		}
		if (name == null) {
			throw new IllegalArgumentException("name can not be null");
		}
		if (!inFolder.isDirectory()) {
			throw new IllegalArgumentException("inFolder must be a directory");
		}
		if (outFile.exists()) {
			throw new IllegalArgumentException("outFile can not exist");
		}

		ZipOutputStream zos;
		try {
			zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outFile)));
		} catch (FileNotFoundException e1) {
			logger.debug(e1);
			throw new ZipException(e1.getMessage());
		}
		try {
			try {
				// Entry names come from name, not this path. With name "backup", the file
				// inFolder/a/b.txt becomes backup/a/b.txt.
				zipDir(inFolder.getCanonicalPath(),name, zos);
			} catch (IOException e) {
				logger.debug(e);
				throw new ZipException(e.getMessage());
			}
		} finally {

			// A failure while closing throws from finally and replaces any exception from zipDir.
			try {
				zos.close();
			} catch (IOException e1) {
				logger.debug(e1);
				throw new ZipException(e1.getMessage());
			}
		}
	}

	private static void zipDir(String dir2zip,String archiveRelativePath, ZipOutputStream zos) throws IOException {

		// validate arguments
		if (dir2zip == null) {
			throw new IllegalArgumentException("dir2zip can not be null");
		}
		if (archiveRelativePath == null) {
			throw new IllegalArgumentException("archiveRelativePath can not be null");
		}
		if (zos == null) {
			throw new IllegalArgumentException("zos can not be null");
		}

		// create a new File object based on the directory we have to zip.
		File zipDir = new File(dir2zip);
		// get a listing of the directory content
		String[] dirList = zipDir.list();
		// loop through dirList, and zip the files
		for (int i = 0; i < dirList.length; i++) {
			String fileName = dirList[i];
			String relativePath = archiveRelativePath + "/" + fileName;
			File f = new File(zipDir, fileName);
			// Directories add no entry of their own, so empty subdirectories are absent from the
			// archive.
			if (f.isDirectory()) {
				// if the File object is a directory, call this
				// function again to add its content recursively
				String filePath = f.getPath();
				zipDir(filePath, relativePath, zos);
			} else {
				FileInputStream fis = new FileInputStream(f);
				ZipEntry anEntry = new ZipEntry(relativePath);
				try {
					// putNextEntry closes the previous entry, so no closeEntry call is needed
					// between files.
					zos.putNextEntry(anEntry);
					IOUtils.copyLarge(fis, zos);
				} catch (IOException e) {
					logger.debug(e);
					throw e;
				} finally {
					fis.close();
				}
			}
		}

	}

	public static void unzip(String zipFile, String outputFolder) throws ZipException {
		// Arguments validation
		if (zipFile == null) {
			throw new IllegalArgumentException("zipFile can not be null");
		}
		if (outputFolder == null) {
			throw new IllegalArgumentException("outputFolder can not be null");
		}
		ZipFile zip = null;

		File folder = new File(outputFolder);
		// mkdir creates only the last level; the mkdirs inside the loop covers missing parents.
		if (!folder.exists()) {
			folder.mkdir();
		}

		try {
			zip = new ZipFile( zipFile );

			for (ZipEntry entry : Collections.list(zip.entries()) ) {
				InputStream input = zip.getInputStream(entry);
				try {
					if (!folder.exists()) {
						folder.mkdirs();
					}
					File target = new File(folder, entry.getName());
					// Reject entries that would be written outside the output folder
					if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
						throw new IOException("Zip entry is outside of the target folder: " + entry.getName());
					}
					FileUtils.copyInputStreamToFile(input, target);
				} finally {
					IOUtils.closeQuietly(input);
				}
			}


		} catch (IOException e) {
			logger.debug(e);
			throw new ZipException(e.getMessage());
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					logger.debug(e);
					throw new ZipException(e.getMessage());
				}
			}
		}

	}


}
