/*
 * Packs a directory tree into a zip archive and unpacks an archive into a directory. It also
 * writes a string as UTF-8, derives a file name from a title and copies one stream into another.
 * Zipping recurses through writeFileToZip, naming entries relative to the zipped directory.
 * Unzipping checks the target path of every entry before writing any file, and copies each entry
 * through transferStreams.
 */
package com.ibm.team.process.internal.authoring.common.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

public class FileUtil {

	/**
	 * Create a zip file
	 * 
	 * @param directory
	 *            the folder to be zipped
	 * @param zipFile
	 *            the name of the zip file
	 * @return the zipped file
	 * @throws IOException
	 */
	public static File createZip(final File directory, final File zipFile)
			throws IOException {
		OutputStream out = new BufferedOutputStream(new FileOutputStream(
				zipFile));
		ZipOutputStream zout = new ZipOutputStream(out);
		try {
			// The zipped directory itself is the root, so entry names are relative to it and the
			// directory's own name does not appear in the archive.
			writeFileToZip(directory, zout,
					new Path(directory.toString()));
		} finally {
			zout.close();
		}
		return zipFile;
	}
	
	private static void writeFileToZip(File file, ZipOutputStream zout,
			IPath root) throws IOException {
		// Directories only recurse and never get an entry of their own, so an empty folder is not
		// kept in the archive.
		if (file.isDirectory()) {
			File ioFiles[] = file.listFiles();
			for (int i = 0; i < ioFiles.length; i++) {
				writeFileToZip(ioFiles[i], zout, root);
			}
			return;
		}
		final IPath path = new Path(file.toString());
		final int matchingCount = path.matchingFirstSegments(root);
		// Only files strictly below root get an entry. For example, root /tmp/p and file
		// /tmp/p/a/b.txt share two segments, leaving the entry name a/b.txt; setDevice(null)
		// removes a drive letter from the name.
		if (matchingCount > 0 && path.segmentCount() > matchingCount) {
			final IPath relative = path.removeFirstSegments(matchingCount)
					.setDevice(null);
			final String entryName = relative.toString();
			ZipEntry zipEntry = new ZipEntry(entryName);
			zout.putNextEntry(zipEntry);
			FileInputStream fin = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int readCount = fin.read(buffer);
				while (readCount > 0) {
					zout.write(buffer, 0, readCount);
					readCount = fin.read(buffer);
				}
			} finally {
				try {
					fin.close();
				} catch (IOException e) {
					// do nothing
				}
			}
			zout.flush();
			zout.closeEntry();
		}
	}
	
	public static void writeToFile(String contents, File outputFile) throws IOException {
		OutputStreamWriter fileWriter = null;
		try {
			// Writes UTF-8 whatever the platform default is, and replaces any existing file.
			fileWriter = new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8"); //$NON-NLS-1$
			fileWriter.write(contents);
		}
		finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (Exception e) {
					// do nothing
				}
			}
		}
	}
	
	/**
	 * Keeps at most the first 40 characters of the trimmed title and replaces the listed
	 * characters; title must not be null. For example, " a.b c<d>? " becomes a-b_c[d]-.
	 */
	public static final String toFileName(String title) {
		title = title.trim();
		int maxLen = Math.min(40, title.length());
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < maxLen; i++) {
			char c = title.charAt(i);
			switch (c) {
			default:
				break;
			case '.':
			case '\\':
			case '/':
			case ':':
			case '*':
			case '?':
			case '"':
			case '|':
				c = '-';
				break;
			case '<':
				c = '[';
				break;
			case '>':
				c = ']';
				break;
			case ' ':
				c = '_';
				break;
			}
			b.append(c);
		}
		return b.toString();
	}
	
	public static void unzip(File zipFileLocation, File destination, IProgressMonitor aMonitor) throws IOException {
		IProgressMonitor monitor = aMonitor;
		if (monitor == null)
			monitor = new NullProgressMonitor();
		
		destination.mkdirs();
			
		ZipFile zip = new ZipFile(zipFileLocation);
		monitor.beginTask(NLS.bind(Messages.getClientString("FileUtil.0"), zip.getName()), zip.size()); //$NON-NLS-1$
		try {
			// Reject entries that would resolve outside the destination directory
			String cannonicalPathPrefix = destination.getCanonicalPath() + File.separator;
			
			// This first pass checks every entry before any file is written, so an entry named
			// ../x makes the call fail with an IOException and nothing is extracted. The separator
			// appended to the prefix stops a sibling such as /dest2 from passing as inside /dest.
			for (Enumeration<?> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry ze = (ZipEntry) e.nextElement();
				File f = new File(destination, ze.getName());
				if (!f.getCanonicalPath().startsWith(cannonicalPathPrefix))
					throw new IOException(NLS.bind(Messages.getClientString("FileUtil.1"), ze.getName())); //$NON-NLS-1$
			}
			
			for (Enumeration<?> e = zip.entries(); e.hasMoreElements();) {
				// Adds one unit of progress per entry, matching the zip.size() total passed to
				// beginTask.
				monitor.worked(1);
				ZipEntry ze = (ZipEntry) e.nextElement();
				File f = new File(destination, ze.getName());
				if (ze.isDirectory())
					f.mkdirs();
				else if (!f.exists()) {
					f.getParentFile().mkdirs();

					FileOutputStream out = new FileOutputStream(f);
					InputStream in = zip.getInputStream(ze);
					// transferStreams closes both streams, so they are not closed here.
					transferStreams(in, out);
				}
			}
		} finally {
			monitor.done();
			zip.close();
		}
	}
	
	/**
	 * Copies in 8 KB chunks until end of stream, then closes the source and then the destination,
	 * ignoring an IOException from either close. The nested finally still closes the destination
	 * if closing the source fails.
	 */
	public static void transferStreams(InputStream source, OutputStream destination) throws IOException {
		byte[] buffer = new byte[8 * 1024];
		int bytes = -1;
		
		try {
			while ((bytes = source.read(buffer)) != -1) {
				destination.write(buffer, 0, bytes);
			}
		} finally {
			try {
				source.close();
			} catch (IOException e) {
				//ignore
			} finally {
				try {
					destination.close();
				} catch (IOException e) {
					//ignore
				}
			}
		}
	}

}
