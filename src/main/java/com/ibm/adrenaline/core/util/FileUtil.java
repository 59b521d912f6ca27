package com.ibm.adrenaline.core.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class FileUtil {

	/**
	 * Return a handle to the adrenaline temporary working directory
	 * 
	 * @param requestor
	 *            the object whose hash code names the temporary
	 *            sub-directory
	 */
	public static File getTmpDir(Object requestor) {
		// Each requestor hash code gets its own sub-directory, and equal hash codes share one. The
		// directory is not created here.
		String temp = System.getProperty("java.io.tmpdir") + File.separator
				+ "com.ibm.adrenaline-" + requestor.hashCode()
				+ File.separator;
		File f = new File(temp);
		// At JVM exit this removes the directory only if it is empty by then.
		f.deleteOnExit();
		return f;
	}

	/**
	 * Delete a folder and its contents
	 * 
	 * @param file
	 *            the folder to delete
	 */
	public static void deleteDir(File file) {
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				if (f.isDirectory()) {
					deleteDir(f);
				} else {
					f.delete();
				}
			}
		} else {
			file.delete();
		}
		// A directory can only be deleted after its contents, so this runs last.
		file.delete();
	}

	/**
	 * Extract a jar to a destination directory
	 * 
	 * @param jar
	 * @param targetDir
	 * @throws IOException
	 */
	public static void extractJar(File jar, File targetDir) throws IOException {
		ZipFile archieve = new ZipFile(jar);
		Enumeration<?> entries = archieve.entries();
		String targetPath = targetDir.getCanonicalPath();
		String targetPrefix = targetPath.endsWith(File.separator) ? targetPath
				: targetPath + File.separator;

		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			File file = new File(targetDir, entry.getName());
			String filePath = file.getCanonicalPath();
			// Canonical paths resolve "..", so an entry such as "../x" escapes the target and is
			// rejected. The separator-terminated prefix keeps "/out2/a" from passing for target
			// "/out".
			if (!filePath.equals(targetPath)
					&& !filePath.startsWith(targetPrefix)) {
				archieve.close();
				throw new IOException("Entry " + entry.getName()
						+ " is outside of the target directory.");
			}

			if (entry.isDirectory()) {
				file.mkdirs();
			} else {
				if (file.exists()) {
					file.delete();
				}
				// Archives may omit directory entries, so parents are created for each file.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}

				InputStream inStream = archieve.getInputStream(entry);
				FileOutputStream outStream = new FileOutputStream(file);

				byte[] data = new byte[1024];
				int len;
				while ((len = inStream.read(data)) != -1) {
					outStream.write(data, 0, len);
				}

				outStream.close();
				inStream.close();
			}
		}
		archieve.close();
	}

	/**
	 * Compress a directory to a jar
	 * 
	 * @param jarSource
	 *            the base directory to jar up
	 * @param jarTarget
	 *            the name of the target jar
	 * @throws IOException
	 */
	public static void createJar(File jarSource, File jarTarget)
			throws IOException {
		if (!jarSource.exists()) {
			throw new IOException(jarSource.getAbsolutePath()
					+ " does not exist.");
		}
		if (!jarSource.isDirectory()) {
			throw new IOException(jarSource.getAbsolutePath()
					+ " is not a directory.");
		}
		// An existing jar is never overwritten.
		if (jarTarget.exists()) {
			throw new IOException(jarTarget.getAbsolutePath()
					+ " already exists.");
		}

		ZipOutputStream jarOutStream = new ZipOutputStream(
				new FileOutputStream(jarTarget));
		File[] jarFiles = jarSource.listFiles();
		for (File jarEntityFile : jarFiles) {
			// Starting from "" leaves the source directory's own name out of entry paths.
			addJarEntry(jarEntityFile, jarOutStream, "");
		}
		jarOutStream.close();
	}

	/**
	 * Best effort for adding a jar entry
	 * 
	 * @param jarEntityFile
	 * @param jarOutStream
	 * @param basedir
	 * @throws IOException
	 */
	private static void addJarEntry(File jarEntityFile,
			ZipOutputStream jarOutStream, String basedir) throws IOException {
		if (jarEntityFile.isDirectory()) {
			// Add sub-dir files
			File[] jarEntityFiles = jarEntityFile.listFiles();
			for (File jarSubEntityFile : jarEntityFiles) {
				// Zip entry names always use "/", whatever the platform separator, e.g.
				// "a/b/C.class".
				addJarEntry(jarSubEntityFile, jarOutStream, basedir
						+ jarEntityFile.getName() + "/");
			}
		} else {
			// Skip any eclipse signing files
			if (jarEntityFile.getName().equals("ECLIPSE.RSA")
					|| jarEntityFile.getName().equals("ECLIPSE.SF")) {
				return;
			}

			ZipEntry jarEntry = new ZipEntry(basedir + jarEntityFile.getName());
			// Entries get the current time, not the file's modification time.
			jarEntry.setTime(new Date().getTime());

			int len = 0;
			FileInputStream fileInStream = new FileInputStream(jarEntityFile);
			jarOutStream.putNextEntry(jarEntry);
			// Only the main section is kept, so per-entry sections are dropped from the copied
			// manifest.
			if (!jarEntityFile.getName().equals("MANIFEST.MF")) {
				byte[] data = new byte[1024];
				while ((len = fileInStream.read(data)) != -1) {
					jarOutStream.write(data, 0, len);
				}
			} else {
				// Copy only the main manifest section, up to the first blank line
				BufferedReader in = new BufferedReader(new InputStreamReader(
						fileInStream));
				PrintWriter out = new PrintWriter(jarOutStream);

				String line = in.readLine();
				while (line != null) {
					if (line.equals("")) {
						break;
					}
					out.println(line);
					// The writer buffers, so each line must reach the zip stream before
					// closeEntry.
					out.flush();
					line = in.readLine();
				}
			}
			jarOutStream.closeEntry();
			fileInStream.close();
		}
	}
}
