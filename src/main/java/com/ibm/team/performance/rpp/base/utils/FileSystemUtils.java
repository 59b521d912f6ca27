/*
 * Static helpers for the local file system: relative paths, separator fixing, recursive delete,
 * copy and move, line-based text reads and writes, single-entry zip files, a one-line-per-element
 * XML scan and tree listings. Copying and moving build on copyFile and deleteDir, and the list
 * variants of writeFile and writeZipFile join lines and hand off to their string variants.
 * describeTree is the only instance method: it resets four counters, lets describeTreeWalker fill
 * them during a recursive walk, then formats them. An instance therefore holds the state of one
 * report at a time.
 */
package com.ibm.team.performance.rpp.base.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class FileSystemUtils {
	private static StringUtils stringUtils = StringUtils.factory();
	/**
	 * Counters that describeTreeWalker fills and describeTree resets and reads; they only mean
	 * something right after a describeTree call.
	 */
	private long fileCount;
	private long totalFileSize;
	private long maxFileSize;
	private long dirCount;
	
	public static String relativePath(IPath sandbox, String item) {
		IPath itemPath = new Path(item);
		// Drops as many leading segments as the sandbox has, so sandbox /a/b (two segments) and
		// item /a/b/c/d give c/d; the item's segments are not compared with the sandbox's.
		IPath relativePath = itemPath.removeFirstSegments(sandbox.segmentCount());
		if (!relativePath.isEmpty()) {
			String relativePathString = relativePath.toOSString();
			String device = relativePath.getDevice();
			// If the shortened path still carries a device prefix such as C:, it is cut off the
			// front of the OS string.
			if (device != null && !"".equals(device)) {
			    // On Windows, remove the device from the relative path.
			    return relativePathString.substring(device.length());
			} else {
			    return relativePathString;
			}
		} else {
			// When nothing is left, for example when the item equals the sandbox, the sandbox path
			// itself is returned rather than an empty string.
			return sandbox.toOSString();
		}
	}
	
	/*******************************************************************
	 * Delete a directory and its contents.
	 ******************************************************************/
	public static boolean deleteDir(File dir) {
		// Children are deleted depth-first, and the first failure stops the walk and returns
		// false, leaving the rest in place; a plain file skips the loop and is just deleted.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// The directory is now empty so delete it
		return dir.delete();
	}
	
	public static File initializeFile(String path) throws Exception {
	    File file = new File(path);
	    // Deleting first makes the call always end with an empty file, because createNewFile
	    // leaves an existing file alone.
	    if (file.exists()) {
	    	file.delete();
	    }
	    File parentDir = file.getParentFile();
	    if (parentDir != null && !parentDir.exists()) {
	    	parentDir.mkdirs();
	    }
		file.createNewFile();
	    // createNewFile's own result is not used, so this existence check is what turns a failed
	    // create into an exception.
	    if (!file.exists()) {
	    	throw new Exception("Unable to create file " + path);
	    }
	    return file;
	}
	
	public static String fileSeps(String value) {
	    String sep = File.separator;
	    String result;
	    // Only the separator that is foreign to this platform is rewritten, so on Unix "a\b/c"
	    // becomes "a/b/c" and on Windows "a/b\c" becomes "a\b\c".
	    if (sep.equals("/")) {
	        result = value.replace("\\", sep);
	    } else {
	        result = value.replace("/", sep);
	    }
	    return result;
	}
	
	public static void copyDirectory(File source, File destination, boolean deleteDestination) throws Exception {
		// If we've been told to, delete any previous data that may already be there
		if (destination.exists() && deleteDestination) {
			// deleteDestination only acts at this top level, because the recursive calls below
			// pass false.
			deleteDir(destination);
		}
		
		// Copy the files
		if (source.isDirectory()) {
			// A source that is not a directory copies nothing and raises no error.
			if (!destination.exists()) {
				destination.mkdirs();
			}
			
			File[] sourceChildren = source.listFiles();
			String destPath = destination.getAbsolutePath();
			for (int i=0; i<sourceChildren.length; i++) {
				File dest = new File(destPath + File.separator + sourceChildren[i].getName());
				if (sourceChildren[i].isDirectory()) {
					// Depth-first copy
					copyDirectory(sourceChildren[i], dest, false);
				} else {
					// Plain files go through copyFile, so each copy keeps its source's
					// last-modified time.
					copyFile(sourceChildren[i], dest);
				}
			}
		}
	}
	
	public static void copyFile(File in, File out) throws Exception {
	    FileChannel inChannel = null;
	    FileChannel outChannel = null;
	    try {
	        inChannel = new FileInputStream(in).getChannel();
	        outChannel = new FileOutputStream(out).getChannel();
	        long inTime = in.lastModified();
	        inChannel.transferTo(0, inChannel.size(), outChannel);
	        // The time is read before the transfer and set afterwards, so the copy keeps the
	        // source's modification time.
	        out.setLastModified(inTime);
	    } catch (Exception e) {
	    	SharedLogWriter.output("copyFile exception" +
	    			": in=" + in.getCanonicalPath() +
	    			"\n out=" + out.getCanonicalPath() +
	    			"\n error= " + e.getMessage());
	        // The failure is logged with both canonical paths and then rethrown, so callers still
	        // see it.
	        throw e;
	    }
	    finally {
	        if (inChannel != null) inChannel.close();
	        if (outChannel != null) outChannel.close();
	    }
	}
	
    public static ArrayList<String> readFile(String filename) throws IOException {
        ArrayList<String> buffer = new ArrayList<String>();
	    // The name's separators are normalised, and the bytes are decoded with the platform's
	    // default charset.
	    filename = fileSeps(filename);
	    
	    FileInputStream inStream = new FileInputStream(filename);
	    BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
	    String line;
	    Boolean done = false;
	    
	    while (!done) {
	        // readLine splits at \n, \r or \r\n and drops the terminator, so line endings are not
	        // kept in the list.
	        line = in.readLine();
	        if (line != null) {
	            buffer.add(line);
	        }
	        else {
	            done = true;
	        }
	    }
	    in.close();
	    return buffer;
	}
    
    public static String readFileString(String filename) throws IOException {
        ArrayList<String> input = readFile(filename);
        
        StringBuffer buffer = new StringBuffer();
        
        for (int i = 0; i < input.size(); i++) {
            // Every line, the last included, gets "\n", so a file without a final newline comes
            // back with one and \r\n endings come back as \n.
            buffer.append(input.get(i) + "\n");
        }
        
        return buffer.toString();
    }
	
	/**
	 * Writes the lines as readFile reads them: each line, the last included, ends with "\n".
	 */
	public static void writeFile(String filename, ArrayList<String> lines) throws IOException {
		StringBuffer contents = new StringBuffer();
		for (String line : lines) {
			contents.append(line).append("\n");
		}
		writeFile(filename, contents.toString());
	}

	public static void writeFile(String filename, String contents) throws IOException {
	    // The output stream truncates an existing file; like readFile, this uses the platform's
	    // default charset, unlike the UTF-8 zip methods.
	    filename = fileSeps(filename);
	    FileOutputStream outStream = new FileOutputStream(filename);
	    OutputStreamWriter out = new OutputStreamWriter(outStream);
	    out.write(contents);
	    out.close();
	}
	
	/*************************************************************************
	 * Appends to a file, which differs from writeFile, which creates one.
	 * @throws IOException
	 ************************************************************************/
	public static void appendFile(String filename, String contents) throws IOException {
	    // The true flag opens in append mode, and a missing file is created; unlike writeFile,
	    // separators in the name are not normalised.
	    FileWriter fileWriter = new FileWriter(filename, true);
	    BufferedWriter outWriter = new BufferedWriter(fileWriter);
	    outWriter.write(contents);
	    outWriter.close();
	}
	
	/**
	 * Moves a file or directory the way mv does: into destination when that is an existing
	 * directory, else to the destination path. Where a rename is not possible (another file
	 * system) the tree is copied and the source deleted.
	 */
	public static void moveFile(File source, File destination) throws Exception {
		File target = destination.isDirectory() ? new File(destination, source.getName()) : destination;
		if (source.renameTo(target)) {
			return;
		}
		if (source.isDirectory()) {
			// A directory falls back to a copy that merges into any existing target, and deleteDir
			// below removes the source tree in both cases.
			copyDirectory(source, target, false);
		} else {
			copyFile(source, target);
		}
		if (!deleteDir(source)) {
			throw new Exception("Unable to move " + source.getPath() + " to " + target.getPath());
		}
	}

	/**
	 * Writes contents as the one entry entryName of the zip file zipFileName, in UTF-8. A time
	 * above 0 is given to the entry as its modification time; otherwise it takes the time of
	 * writing.
	 */
	public static void writeZipFile(String zipFileName, String entryName, String contents, long time) throws IOException {
		// An existing zip file of this name is overwritten, so the result always holds exactly
		// this one entry.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(fileSeps(zipFileName)));
		try {
			ZipEntry entry = new ZipEntry(entryName);
			if (time > 0) {
				entry.setTime(time);
			}
			out.putNextEntry(entry);
			out.write(contents.getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		} finally {
			out.close();
		}
	}

	/**
	 * Writes the lines as the one entry of a zip file, each line, the last included, ending with
	 * "\n" (as readZipFile reads them back).
	 */
	public static void writeZipFile(String zipFileName, String entryName, ArrayList<String> lines, long time) throws IOException {
		StringBuffer contents = new StringBuffer();
		for (String line : lines) {
			contents.append(line).append("\n");
		}
		writeZipFile(zipFileName, entryName, contents.toString(), time);
	}

	/**
	 * The text of the first entry of a zip file, read as UTF-8; empty when the zip has no entry.
	 */
	public static String readZipFileString(String zipFileName) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(fileSeps(zipFileName)));
		try {
			// Only the first entry is read; any later entries are ignored.
			if (in.getNextEntry() == null) {
				return "";
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[65536];
			int count;
			// The entry is read in 64 KiB chunks until read reports its end, and all bytes are
			// gathered before the single UTF-8 decode, so a multi-byte character split between
			// chunks still decodes correctly.
			while ((count = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, count);
			}
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/**
	 * The lines of the first entry of a zip file, split at "\n" only (see
	 * StringUtils.convertStringToArrayListString).
	 */
	public static ArrayList<String> readZipFile(String zipFileName) throws IOException {
		return StringUtils.convertStringToArrayListString(readZipFileString(zipFileName));
	}

	public static TreeMap<String,String> quickParseXML(String filename) throws Exception {
        TreeMap<String,String> values = new TreeMap<String,String>();
	    ArrayList<String> lines = FileSystemUtils.readFile(filename);
	    // Each line is matched on its own, so an element only counts when its opening tag, text
	    // and closing tag sit on one line.
	    for (int i = 0; i < lines.size(); i++) {
	        ArrayList<String> tokens;
	        if ((tokens = stringUtils.match(lines.get(i), "\\<(\\S*)\\>(.*)\\</(\\S*)\\>")) != null) {
	            // A pair is stored only when tokens 1 and 3 are equal; a key seen again on a later
	            // line replaces the earlier value.
	            if (tokens.get(1).equals(tokens.get(3))) {
	                values.put(tokens.get(1), tokens.get(2));
	            }
	        }
	    }
	    return values;
	}
	
	public String describeTree(File root, boolean tabularOutput) throws Exception {
        final String []tags = {"DirName", "Folders", "Files", "AvgSize", "TotalSize", "MaxSize"};
        String report = "";
		
		// The counters are reset so that one instance can produce several reports one after
		// another.
		dirCount = 0;
		fileCount = 0;
		totalFileSize = 0;
		maxFileSize = 0;
		
		if(root == null){
			// A null root gives the tab-joined header row, which matches the columns of the
			// tabular output.
			report = stringUtils.join("\t", tags);
		} else {

			describeTreeWalker(root);

			// Setup the output as the proper type to meet the request 
			Double avgSize = fileCount == 0 ? 0.0 : ((1.0 * totalFileSize) / (1.0 * fileCount));
			String []results ={root.getName(), stringUtils.bigFmt.format(dirCount), stringUtils.bigFmt.format(fileCount), stringUtils.bigFmt.format(avgSize), 
					stringUtils.bigFmt.format(totalFileSize), stringUtils.bigFmt.format(maxFileSize)};
			
			if(tabularOutput){
				report = stringUtils.join("\t", results);			
			} else {
				for(int i = 0; i < tags.length; i++){
					// The non-tabular form reads like DirName(src) Folders(4) Files(12) ..., with
					// a space after each pair.
					report += tags[i] + "(" + results[i] + ") ";
				}
			}
		}
		return report;
	}
	
	private void describeTreeWalker(File root) throws Exception {
	    String rootName = root.getAbsolutePath();
	    // The root is counted as well, so a directory with no subfolders reports Folders as 1.
	    dirCount++;
	    if (root.isDirectory()) {
	        String []children = root.list();
	        int numChildren = (children != null ? children.length : 0);
	        for (int i = 0; i < numChildren; i++) {
	            String childName = stringUtils.fn(rootName, children[i]);
	            File child = new File(childName);
	            if(child.isDirectory()){
	            	// A child directory whose full path contains "bin" anywhere is neither counted
	            	// nor walked, so its files are left out of every total.
	            	if(!childName.contains("bin")){
	            		describeTreeWalker(child);
	            	}
	            } else {
	            	// The sizes of plain files at every visited level add up to one total and one
	            	// maximum for the whole tree.
	            	long size = child.length();
	            	fileCount++;
	            	totalFileSize += size;
	            	if (size > maxFileSize) {
	            		maxFileSize = size;
	            	}
	            }
	        }
	    }
	 }
	
	public static String printTreeWalker(File root) throws Exception {
	    String rootName = root.getAbsolutePath();
	    // Every entry gets its own line with its absolute path, and each directory's path comes
	    // before its contents, listed in the order that list returns them.
	    StringBuffer buf = new StringBuffer(rootName + "\n");
	    
	    if (root.isDirectory()) {
	        String []children = root.list();
	        int numChildren = (children != null ? children.length : 0);
	        for (int i = 0; i < numChildren; i++) {
	            String childName = stringUtils.fn(rootName, children[i]);
	            File child = new File(childName);
	            if(child.isDirectory()){
	                buf.append(printTreeWalker(child));
	            } else {
	                buf.append(childName + "\n");
	            }
	        }
	    }
	    return buf.toString();
	 }


}
