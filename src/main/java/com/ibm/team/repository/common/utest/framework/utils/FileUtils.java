package com.ibm.team.repository.common.utest.framework.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Static file, stream and zip helpers. The private constructor prevents instances.
 */
public class FileUtils {

	/**
	 *Filename filter that accepts names ending with the given extension.
	 * 
	 * @see java.io.FilenameFilter
	 */
	public static final class ExtensionFilenameFilter implements FilenameFilter {
		public ExtensionFilenameFilter(String sExt){
			this.sExt = sExt;
		}
	
		
		/**
		 * Tests if a specified file should be included in a file list.
		 *
		 * @param	dir	 the directory in which the file was found.
		 * @param	name	the name of the file.
		 * @return  <code>true</code> if and only if the name should be
		 * included in the file list; <code>false</code> otherwise.
		 */	
		public boolean accept(File dir, String name) {
			boolean bAccept = false;
			// The suffix match is case sensitive and needs no dot, so "txt" also accepts
			// "notes.mytxt".
			if (name.endsWith(sExt)){
				bAccept = true;	
			}
			return bAccept;
		}
		
		private String sExt;
	}
	
	/**
	 *Filename filter that will verify that a file ends with any of the
	 *designated names
	 * 
	 * @see java.io.FilenameFilter
	 */
	public static final class MultiExtensionFilenameFilter implements FilenameFilter {
		public MultiExtensionFilenameFilter(String[] aExts){
			this.aExts = aExts;
		}
	
		
		/**
		 * Tests if a specified file should be included in a file list.
		 *
		 * @param	dir	 the directory in which the file was found.
		 * @param	name	the name of the file.
		 * @return  <code>true</code> if and only if the name should be
		 * included in the file list; <code>false</code> otherwise.
		 */	
		public boolean accept(File dir, String name) {
			boolean bAccept = false;
			// Stops at the first matching suffix. An empty array accepts no names.
			for (int index=0;index<aExts.length; index++){
				if (name.endsWith(aExts[index])){
					bAccept = true;	
					break;
				}
			}
			return bAccept;
		}
		
		private String[] aExts;
	}

	/**
	 * return the bytes of the specified file
	 * 
	 * @param f the file that will be read
	 * @return the bytes of the file as an array
	 * @throws IOException
	 */
	public static byte[] loadBytes(File f) throws IOException {
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		try {
			fis = new FileInputStream(f);
			baos = new ByteArrayOutputStream();
			
			copyBytes(fis, baos);
			return baos.toByteArray();
		} finally {
			if (fis!=null)
				fis.close();
			if (baos!=null)
				baos.close();
		}
	}
	
	/**
	 * copy bytes from the input stream to the output stream
	 * @param is InputStream
	 * @param os OuputStream
	 * @throws IOException
	 */
	public static void copyBytes(InputStream is, OutputStream os) throws IOException {
		// Reads until read reports end of stream. Neither stream is closed here, so the caller
		// owns both.
		byte[] temp = new byte[1024];
		int bytesRead = is.read(temp);
		while (bytesRead>0) {
			os.write(temp, 0, bytesRead);
			bytesRead = is.read(temp);
		}
	}
	
	/**
	 * Copies the contents of the source directory to the destination directory.
	 * 
	 * @param fSource the source directory
	 * @param fDest the destination directory
	 * @throws IOException thrown if there is an exception copying
	 */
	public static void copyDir(File fSource, File fDest) throws IOException {
		// listFiles returns null for a non-directory or an I/O error, which is reported with the
		// source path. fDest must already exist.
		File[] children = fSource.listFiles();
		if (children==null) {
			throw new IOException(fSource.toString());
		}
		for (int i=0; i<children.length; i++) {
			if (children[i].isDirectory()) {
					File fNewDir = new File(fDest, children[i].getName());
					fNewDir.mkdirs();
					copyDir(children[i], fNewDir);
			} else {
				// Files land directly in fDest under their own names, replacing existing files.
				copyFile(children[i], fDest);
			}
		}
	}
	
	/**
	 *copy the file to the output directory
	 * 
	 * @param f input file
	 * @param fDir the root directory of the copy destination
	 * @throws IOException
	 */
	public static void copyFile(File f, File fDir) throws IOException {
		copyFile(f, fDir, f.getName());
	}
	
	/**
	 *copy the file to the destination directory with the new name
	 * @param f input file
	 * @param fDir output location
	 * @param sName new name for the copied file
	 * @throws IOException there is an error copying the file
	 */
	public static void copyFile(File f, File fDir, String sName) throws IOException {
		File fNewFile = new File(fDir, sName);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(f);
			fos = new FileOutputStream(fNewFile);
			copyBytes(fis, fos);
		} finally {
			if (fis!=null){
				fis.close();
			}
			if (fos!=null){
				fos.close();
			}
		}
	}

	
	/**
	 *retrieve the file extension from the file name
	 * @param sFileName the <b>full</b> name of the file
	 * @return the extension of the file without the period
	 */
	public static String getExtention(String sFileName){
		String sExt = null;
		// Uses the last dot: "a.tar.gz" gives "gz", "name." gives "", and a name with no dot gives
		// null.
		int iIndex = sFileName.lastIndexOf(DOT_LIT);
		if (iIndex!=-1){
			sExt = sFileName.substring(iIndex+1);
		}
		return sExt;
	}
	
	/**
	 *retrieve the file extension from the file
	 * @param fFileName the file that extension will be returned 
	 * @return the extension of the file without the period
	 */
	public static String getExtention(File fFileName){
		return getExtention(fFileName.getAbsolutePath());
	}
	
	/**
	 *remove all of the characters after the extension dot
	 * @param sFileName the name of the file to be parsed
	 * @return the non-extension part of the file name
	 */
	public static String stripExtention(String sFileName){
		// "a.tar.gz" becomes "a.tar". A name with no dot is returned unchanged.
		int idx = sFileName.lastIndexOf(DOT_LIT);
		if (idx!=-1){
			sFileName= sFileName.substring(0, idx);
		}
		return sFileName;
	}

	
//-----------------------------------------
// Utilities for retrieving a short name from a long name
//------------------------------------------
	/**
	 * Returns the name of a file without directory information
	 * @param sFile the source file name
	 * @return a short file name
	 */
	public static String shortName(String sFile){
		return shortName(sFile,FILE_SEPARATOR_CHAR);
	}

	/**
	 * Returns the name of a file without directory information
	 * @param sFile the source file name
	 * @param cSep the separator character
	 * @return a short file name
	 */
	public static String shortName(String sFile,char cSep){
		// "/x/y/z.txt" gives "z.txt". Without the separator, the whole string is returned.
		int idx = sFile.lastIndexOf(cSep);
		return (idx==-1) ?  sFile : sFile.substring(idx+1);
	}

	/**
	 * return the source of the given text file as a single string
	 * @param f the file of interest
	 * @return the contents as a string
	 * @throws IOException
	 */
	public static String loadTextFile(File f) throws IOException {
		// Lines are rejoined with EOL, the first character of the platform separator, and every
		// line, including the last, gets one. Original line endings are therefore not preserved.
		StringBuffer sb = new StringBuffer((int)f.length());
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			String sLine = null;
			while((sLine=br.readLine())!=null) {
				sb.append(sLine).append(EOL);
			}
		} finally {
			if (br!=null){
				br.close();
			}
		}
		return sb.toString();
	}
	
	/**
	 * Reads back one object written by store through Java serialization.
	 */
	public static final Object load(File f) throws IOException, ClassNotFoundException{
		return fromInputStream(new FileInputStream(f));
	}
	public static final void store(File f, Object o) throws IOException {
		// Creates missing parent directories so the output stream can be opened.
		if (f.getParentFile()!=null){
			f.getParentFile().mkdirs();
		}
		toOutputStream(new FileOutputStream(f), o);
	}
	
	
	/**
	 * Maps each zipped file to the entry name it is stored under.
	 */
	public static interface IEntryNameLookup {
		public String getEntryName(File file);
	}
	
	
	/**
	 * Children are deleted before the directory because File.delete fails on a non-empty
	 * directory. Failed deletes are ignored.
	 */
	public static void rmdir(File dir) {
		// recursively deletes a dir and all of its contents
		File[] files = dir.listFiles();
		for(int i=0; files!=null && i<files.length; i++) {
			if (files[i].isDirectory())
				rmdir(files[i]);
			 else
				files[i].delete();
		}
		dir.delete();
	}
	
	/**
	 * The result is false if the directory could not be recreated, including when deletion left it
	 * in place.
	 */
	public static final boolean clearDir(File file) {
		rmdir(file);		//delete the directory and all of its contents
		return file.mkdirs();
	}
	
	private static final Object fromInputStream(InputStream is) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(is);
			return ois.readObject();
		} finally {
			try {
				// Close failures are swallowed so they do not replace the result or the original
				// exception.
				ois.close();	//close the stream we have opened
			} catch (Exception e) {
				// NO OP
			}			
		}
	}
	
	private static final void toOutputStream(OutputStream os, Object o) throws IOException {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(os);
			oos.writeObject(o);
		} finally {
			try {
				oos.close();	//close the stream we have opened
			} catch (Exception e) {
				// NO OP
			}			
		}
	}
	
	
	public static URL getParentURL(URL url) throws MalformedURLException {
		String sPath = url.toExternalForm();
		// "file:/a/b/c.txt" gives "file:/a/b". A URL without '/' is returned unchanged.
		int iIdx = sPath.lastIndexOf('/');
		return (iIdx==-1) ? url : new URL(sPath.substring(0, iIdx));
	}

	/*
	 * Make a zip from bytes of this File
	 */

	public static void zip(ZipOutputStream zos, File file, IEntryNameLookup lookup, IFilterCriteria filter) throws IOException {
		// Directories get no entries of their own. The filter is applied only to files, each of
		// which is read fully into memory.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i=0; files!=null && i<files.length; i++){
				zip(zos, files[i], lookup, filter);
			}
		}else if (filter.satisfies(file)) {
			byte[] bytes = loadBytes(file);
			ZipEntry zen = new ZipEntry(lookup.getEntryName(file));
			zos.putNextEntry(zen);
			zos.write(bytes, 0, bytes.length);
			zos.closeEntry();
		}	
	}

	

	public static void unzip(File fZip, File fBase, IFilterCriteria entryFilter) throws ZipException, IOException {
		// The filter receives the ZipEntry itself, not a File. Existing files at the target path
		// are overwritten.
		ZipFile zip = new ZipFile(fZip);
		// loop through all the entries and write them to the list
		for (Enumeration< ? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
			ZipEntry entry = e.nextElement();
			FileOutputStream fos = null;
			if (entryFilter.satisfies(entry)){
				try {
					File file = new File(fBase, entry.getName());
					// refuse entries that would be written outside of the base directory
					if (!file.getCanonicalPath().startsWith(fBase.getCanonicalPath() + File.separator)) {
						throw new IOException(entry.getName());
					}
					file.getParentFile().mkdirs();	//make dirs to file paths
					fos = new FileOutputStream(file);
					copyBytes(zip.getInputStream(entry), fos);
				} finally {
					if (fos!=null){
						fos.close();
					}
				}
			}
		}
	}

	/**
	 * A plain text prefix test on absolute paths: ".." and links are not resolved. "/a/bc" also
	 * counts as under "/a/b".
	 */
	public static final boolean isSubPath(File parent, File child) {
		return child.getAbsolutePath().startsWith(parent.getAbsolutePath());
	}

	/**
	 * {"a", "b"} gives parent/a/b. Nothing is created on disk, and an empty array returns parent.
	 */
	public static final File createFile(File parent, String[] path) {
		File f = parent;
		for (int i = 0; i < path.length; i++) {
			f = new File(f, path[i]);
		}
		return f;
	}

	private FileUtils() {}
	
	public static final String FILE_SEPARATOR = File.separator;
	public static final String FILE_URL_SEPARATOR = "/";
	public static final String CURRENT_DIR = ".";
	public static final String DOT_SEPARATOR = ".";
	/**
	 * Only the first character of the separator, which is '\r' where the separator is "\r\n".
	 */
	public static final char EOL = System.getProperty("line.separator").charAt(0);
	public static final String EOLS = System.getProperty("line.separator");
	public static final char DOT_SEPARATOR_CHAR = DOT_SEPARATOR.charAt(0);
	public static final char FILE_SEPARATOR_CHAR = FILE_SEPARATOR.charAt(0);
	private static final String DOT_LIT = ".";
}
