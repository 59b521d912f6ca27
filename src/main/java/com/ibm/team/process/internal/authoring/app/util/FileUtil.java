/*
 * Copies file trees into and out of zip archives and writes text files. createZip walks a
 * directory recursively through writeFileToZip, naming each entry by its path relative to the
 * source root. unzip reads every entry of an archive back under a destination directory, copying
 * bytes with transferStreams. writeToFile writes a string as UTF-8, and toFileName turns arbitrary
 * text into a short name usable as a file name. The methods are static and share no state.
 */
package com.ibm.team.process.internal.authoring.app.util;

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

/**
 * Various file related utilities.
 */
public class FileUtil {

	/**
	 * Closing zOut in finally also closes the buffered and file streams beneath it, so the target
	 * is closed even when writing fails; the source path itself serves as the root that entry
	 * names are made relative to.
	 */
	public static File createZip(File source, File target) throws IOException {

		OutputStream out = new BufferedOutputStream(new FileOutputStream(target));

		ZipOutputStream zOut = new ZipOutputStream(out);

		try {
			writeFileToZip(source, zOut, new Path(source.toString()));
		} finally {
			zOut.close();
		}
		return target;
	}

	private static void writeFileToZip(File source, ZipOutputStream zOut, IPath parentPath) throws IOException {
		// Directories add no entries of their own, so empty directories are left out of the
		// archive.
		if (source.isDirectory()) {
			File[] files = source.listFiles();
			for (int i=0; i<files.length; i++) {
				File file = files[i];
				writeFileToZip(file, zOut, parentPath);
			}
		} else {
			Path path = new Path(source.toString());
			// Example: with root /w/proj and file /w/proj/a/b.txt, matching is 2 and segmentCount
			// is 4, so the entry is a/b.txt; a lone file passed as the source matches all of its
			// segments and is written as no entry.
			int matching = path.matchingFirstSegments(parentPath);
			if (matching > 0 && path.segmentCount() > matching) {
				// setDevice(null) drops a drive prefix such as C: so entry names stay relative.
				String streamPath = path.removeFirstSegments(matching).setDevice(null).toString();
				ZipEntry entry = new ZipEntry(streamPath);
				zOut.putNextEntry(entry);
				InputStream in = new FileInputStream(source);		
				try {
					byte[] buffer = new byte[8192];
					int count = in.read(buffer);
							while (count > 0) {
								zOut.write(buffer, 0, count);
								count = in.read(buffer);
							}
				} finally {
					try {
						if (in != null) 
							in.close();
					} catch (IOException ex) {
					}
				}
				zOut.flush(); 
				zOut.closeEntry();
			}
		}	
	}

	public static void writeToFile(String string, File file) throws IOException {
		OutputStreamWriter out = null;
		try {
			// The file is replaced, not appended to, and an error on close is ignored so that an
			// error from write is the one that propagates.
			out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8"); //$NON-NLS-1$
			out.write(string);
		} finally {
			if (out != null)
				try {
					out.close();
				} catch( Exception ex) {
				}
		}
	}

	public static final String toFileName(String name) {
		// Example: "  Plan: A/B <v1> " is trimmed, cut to at most 40 characters and becomes
		// Plan-_A-B_[v1].
		name = name.trim();
		int length = Math.min(40, name.length());
		StringBuilder buffer = new StringBuilder();
		for (int i=0; i<length; i++) {
			char c = name.charAt(i);
			switch (c) {
			case '.':
			case ':':
			case '/':
			case '?':
			case '\\':
			case '*':
			case '|':
			case '\"':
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
			buffer.append(c);
		}
		return buffer.toString();
	}

	public static void unzip(File archiveFile, File destinationDir, IProgressMonitor monitor) throws IOException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		destinationDir.mkdirs();

		ZipFile zipFile = new ZipFile(archiveFile);

		// Total work is the entry count; each entry, skipped or extracted, adds one unit.
		monitor.beginTask(NLS.bind("Extracting archive: ''{0}''", zipFile.getName()), zipFile.size());   
		try {
			// The trailing separator keeps a sibling such as /out2 from passing the prefix check
			// for /out.
			String destinationPath = destinationDir.getCanonicalPath() + File.separator;
			for(Enumeration<?> e = zipFile.entries(); e.hasMoreElements();){
				monitor.worked(1);
				ZipEntry zipEntry = (ZipEntry)e.nextElement();
				File entryFile = new File(destinationDir, zipEntry.getName());
				// skip entries that would resolve outside the destination directory
				if (!entryFile.getCanonicalPath().startsWith(destinationPath)) {
					continue;
				}
				if(zipEntry.isDirectory()) {
					entryFile.mkdirs();
				} else {
					// Files already present are left untouched rather than overwritten.
					if (!entryFile.exists()) {
						// Parent folders are created here because a file entry may come before, or
						// without, the entry for its directory.
						entryFile.getParentFile().mkdirs();
						FileOutputStream fileOutputStream = new FileOutputStream(entryFile);
						InputStream inputStream = zipFile.getInputStream(zipEntry);
						transferStreams(inputStream, fileOutputStream);
					}
				}
			}
		} finally {
			// Runs on success or failure, so the monitor is always ended and the archive closed.
			monitor.done();         
			zipFile.close();
		} 
	}

	/**
	 * Copies until read returns -1, then closes both streams; close errors are ignored, and the
	 * nested finally still closes destination if closing source throws.
	 */
	private static void transferStreams(InputStream source, OutputStream destination) throws IOException {
		byte[] buffer = new byte[8192];
		int bytesRead = -1;
		try {
			while((bytesRead = source.read(buffer)) != -1) {
				destination.write(buffer, 0, bytesRead);
			}   
		} finally {
			try {
				source.close();
			} catch(IOException e) {
			} finally {
				try {
					destination.close();
				} catch(IOException e) {
				}
			}
		}
	}	
}
