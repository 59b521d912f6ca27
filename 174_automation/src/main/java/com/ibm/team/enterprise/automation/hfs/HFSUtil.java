package com.ibm.team.enterprise.automation.hfs;

import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestWriter;
import com.ibm.team.enterprise.automation.manifest.Resource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Move;
import org.apache.tools.ant.taskdefs.Tar;
import org.apache.tools.ant.taskdefs.condition.AntVersion;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import org.apache.tools.tar.TarOutputStream;
import org.eclipse.osgi.util.NLS;

public class HFSUtil {

	/**
	 * The name of the HFS subdirectory.
	 */
	public static final String HFS_SUBDIRECTORY = "HFS"; //$NON-NLS-1$

	private static final String XML_DECLARATION = "<?xml version=\"1.0\"?>\n"; //$NON-NLS-1$
	/**
	 * Checked once from os.name and cached for the rest of the run.
	 */
	private static Boolean IS_Z_OS = null;
	/**
	 * Private and never assigned in this class, so the long file mode is always "gnu" here.
	 */
	private static Boolean POSIX_TAR_FORMAT = false;

	private static final Constructor tarOutputStreamConstructorAnt19x;
	private static final Constructor tarInputStreamConstructorAnt19x;

	static {
		// Looked up once. A constructor is null when the Ant on the classpath has no variant
		// taking an encoding; the streams then use the default-encoding constructor.
		Constructor output;
		try {
			output = TarOutputStream.class.getConstructor(OutputStream.class, String.class);
		} catch (Exception e) {
			output = null;
		}
		Constructor input;
		try {
			input = TarInputStream.class.getConstructor(InputStream.class, String.class);
		} catch (Exception e) {
			input = null;
		}
		tarOutputStreamConstructorAnt19x = output;
		tarInputStreamConstructorAnt19x = input;
	}

	/**
	 * Tests if the operation system is z/OS.
	 *
	 * @return true if the operation system is z/OS.
	 */
	public static boolean isZOS() {
		if (IS_Z_OS == null) {
			IS_Z_OS = "z/OS".equals(System.getProperty("os.name")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return IS_Z_OS;
	}

	/**
	 * Serializes a {@link Manifest} to a {@link File}. If the operation system is z/OS, the resulting file will be
	 * encoded in IBM-1047 and the XML declaration will be written before the serialized output.
	 *
	 * @param manifest the manifest.
	 * @param destFile the output file.
	 * @throws Exception
	 */
	public static void serializeManifest(Manifest manifest, File destFile) throws Exception {
		// The body is written to memory in IBM-1047. The declaration is written ahead of it in the
		// same encoding, so the file reads as one consistent EBCDIC stream.
		if (isZOS()) {
			String encoding = "IBM-1047"; //$NON-NLS-1$
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ManifestWriter.getInstance().write(os, encoding, manifest, true);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(destFile);
				fos.write(XML_DECLARATION.getBytes(encoding));
				fos.write(os.toByteArray());
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		} else {
			ManifestWriter.getInstance().write(destFile, manifest);
		}
	}

	/**
	 * This method takes {@link FileSet}s and generates a TAR with the provided name and subdirectory rooted at the
	 * given directory, and appends the existing destination file if it exist.
	 *
	 * @param fileSets the input files
	 * @param destFile the destination TAR file, if it exists its content is preserved
	 * @param tarSubDirectory the name of the subdirectory into which we move the content of the fileset(s)
	 * @param project the current Ant project
	 * @throws IOException
	 */
	public static void createTar(List<FileSet> fileSets, File destFile, String tarSubDirectory, Project project) throws IOException {
		// Needs at least one file set; null or empty throws IllegalArgumentException.
		if (fileSets == null || fileSets.isEmpty()) {
			throw new IllegalArgumentException();
		}
		String destDir = destFile.getParent();
		// create the temp HFS tar
		File tempTar = new File(destDir, "tempHFS.tar"); //$NON-NLS-1$
		// Removes a leftover temp archive so the tar task builds a fresh one instead of finding an
		// existing file in place.
		tempTar.delete();
		Tar tarTask = (Tar) project.createTask("tar"); //$NON-NLS-1$
		tarTask.setDestFile(tempTar);
		Tar.TarLongFileMode mode = new Tar.TarLongFileMode();
		if (POSIX_TAR_FORMAT) {
			mode.setValue("posix"); //$NON-NLS-1$
		} else {
			mode.setValue("gnu"); //$NON-NLS-1$
		}
		tarTask.setLongfile(mode);
		for (FileSet fileSet : fileSets) {
			tarTask.add(fileSet);
		}
		tarTask.execute();
		// join the temp HFS tar with the outer destFile
		AntVersion version190 = new AntVersion();
		version190.setAtLeast("1.9.0"); //$NON-NLS-1$
		// On Ant 1.9.0 or later the temp tar is always rewritten through joinTarFiles, even when
		// no subdirectory is given.
		boolean createdAsEBCDIC = version190.eval();
		// if we have an existing target tar, append it content
		if (destFile.exists()) {
			File hfsTar = tempTar;
			// Entries already in destFile come first, unchanged and read as UTF-8. The new entries
			// follow under tarSubDirectory. The result is destDir/joined.tar, so the old temp file
			// is deleted.
			tempTar = joinTarFiles(destFile, tempTar, destDir, null, tarSubDirectory, "UTF-8", null); //$NON-NLS-1$
			hfsTar.delete();
		} else if (createdAsEBCDIC || (tarSubDirectory != null && !tarSubDirectory.isEmpty())) {
			// we have to rename the content with the subdirectory prefix if not empty or first convert from EBCDIC
			File hfsTar = tempTar;
			tempTar = joinTarFiles(null, tempTar, destDir, null, tarSubDirectory, null, null);
			hfsTar.delete();
		}
		// Whichever branch ran, tempTar is moved over destFile, replacing it.
		move(tempTar, destFile, project);
	}

	/**
	 * Moves a file using the Ant move task, overwriting the target.
	 * @param sourceFile
	 * @param targetFile
	 * @param project
	 */
	public static void move(File sourceFile, File targetFile, Project project) {
		Move move = (Move) project.createTask("move"); //$NON-NLS-1$
		move.setFile(sourceFile);
		move.setTofile(targetFile);
		move.setOverwrite(true);
		move.execute();
	}

	/**
	 * This method takes two files, {@code file1} and {@code file2}, that are Tar files, and appends
	 * their entries to the file "joined.tar" in {@code tempDir}.
	 *
	 * @param file1 the first tar archive, may be null
	 * @param file2 the second tar archive, may be null
	 * @param tempDir the temporary directory
	 * @param file1TarSubDirectory the final tar subdirectory for tar entries of file 1
	 * @param file2TarSubDirectory the final tar subdirectory for tar entries of file 2
	 * @param tar1Encoding {@code file1} encoding
	 * @param tar2Encoding {@code file2} encoding
	 * @return the joined tar file
	 * @throws IOException
	 */
	public static File joinTarFiles(File file1, File file2, String tempDir, String file1TarSubDirectory, String file2TarSubDirectory, String tar1Encoding, String tar2Encoding) throws IOException {
		// The output is always written with UTF-8 names, whatever the input encodings.
		File tempFile = new File(tempDir, "joined.tar"); //$NON-NLS-1$
		TarOutputStream tos = createTarOutputStream(tempFile, "UTF-8"); //$NON-NLS-1$
		// Must match the long file mode used in createTar so entries from both sources are written
		// alike.
		if (POSIX_TAR_FORMAT) {
			tos.setLongFileMode(TarOutputStream.LONGFILE_POSIX);
		} else {
			tos.setLongFileMode(TarOutputStream.LONGFILE_GNU);
		}
		try {
			if (file1 != null) {
				append(file1, tos, file1TarSubDirectory, tar1Encoding);
			}
			if (file2 != null) {
				append(file2, tos, file2TarSubDirectory, tar2Encoding);
			}
		} finally {
			if (tos != null) {
				try {
					tos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return tempFile;
	}

	public static void append(File tarFile, TarOutputStream out, String tarSubDirectory, String tarEncoding) throws IOException {
		// An empty subdirectory counts as none. Otherwise exactly one separator is appended, so
		// "HFS" and "HFS/" both give "HFS/a.txt" on Unix.
		if (tarSubDirectory != null && tarSubDirectory.isEmpty()) {
			tarSubDirectory = null;
		}
		if (tarSubDirectory != null && !tarSubDirectory.endsWith(File.separator)) {
			tarSubDirectory = tarSubDirectory + File.separator;
		}
		TarInputStream tis = createTarInputStream(tarFile, tarEncoding);
		try {
			// The entry header is reused, so size, mode and times are kept and only the name gets
			// the prefix.
			for (TarEntry next = tis.getNextEntry(); next != null; next = tis.getNextEntry()) {
				if (tarSubDirectory != null) {
					next.setName(tarSubDirectory + next.getName());
				}
				out.putNextEntry(next);
				byte[] buf = new byte[8192];
				int count = 0;
				// The first pass writes zero bytes. The copy ends when read returns -1 at the end
				// of the current entry.
				do {
					out.write(buf, 0, count);
					count = tis.read(buf, 0, buf.length);
				} while (count != -1);
				out.closeEntry();
			}
		} finally {
			if (tis != null) {
				try {
					tis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * This method iterates over the containers (passed by the user) and records its resources, correctly generating
	 * includes/excludes for each resource.
	 *
	 * @param fileSet the file set that receives the includes or excludes.
	 * @param containers the list of containers to process.
	 * @param isInclude if {@code true} generates includes else generates excludes.
	 * @return {@code true} if at least one HFS container was processed.
	 */
	public static boolean addContainersToFileSet(FileSet fileSet, List<Container> containers, boolean isInclude) {
		boolean addedInclude = false;
		List<Container> hfsContainers = getHFSContainers(containers);
		for (Container container : hfsContainers) {
			Iterator<Resource> iter = container.getResourcesIterator();
			while (iter.hasNext()) {
				Resource resource = iter.next();
				String name = getNormalizedPath(container, resource);
				if (isInclude) {
					fileSet.createInclude().setName(name);
				} else {
					fileSet.createExclude().setName(name);
				}
			}
			// getHFSContainers drops containers without resources, so true means at least one
			// include or exclude was added.
			addedInclude = true;
		}
		return addedInclude;
	}

	/**
	 * Returns the normalized path for a given pair of {@link Container} and {@link Resource}. The path is split on the
	 * platform file separator and "." and ".." entries are resolved.
	 *
	 * @param container - The resource's container.
	 * @param resource - The resource, whose name is usually relative to the container.
	 * @return path - The resolved path string.
	 * @throws BuildException
	 *             If the path is no valid relative path.
	 */
	public static String getNormalizedPath(Container container, Resource resource) {
		String path = container.getName() + File.separator + resource.getName();
		String delimiter = File.separator;
		// split takes a regular expression, so a backslash separator has to be escaped.
		if ("\\".equals(delimiter)) { //$NON-NLS-1$
			delimiter = "\\\\"; //$NON-NLS-1$
		}
		// Example: container "a" and resource "b/./../c" give "a/c". Doubled separators collapse,
		// because an empty segment adds nothing. A leading separator is dropped: "/x" gives "x".
		String[] segments = path.split(delimiter);
		LinkedList<String> resolved = new LinkedList<String>();
		// resolve
		for (String segment : segments) {
			if (".".equals(segment)) { //$NON-NLS-1$
				// do nothing
			} else if ("..".equals(segment)) { //$NON-NLS-1$
				// remove last part
				if (resolved.isEmpty()) {
					throw new BuildException(NLS.bind(Messages.HFSUtil_INVALID_RELATIVE_PATH, path));
				}
				resolved.removeLast();
			} else {
				// add part
				resolved.add(segment);
			}
		}
		// join
		StringBuilder buf = new StringBuilder();
		for (String part : resolved) {
			if (buf.length() > 0 && buf.charAt(buf.length() - 1) != File.separatorChar) {
				buf.append(File.separatorChar);
			}
			buf.append(part);
		}
		return buf.toString();
	}

	/**
	 * Records a file as a resource of its directory if it is newer than the given date. Logs a message if the file
	 * does not exist.
	 *
	 * @param baseDir The directory in which the path to relativeFilePath exists.
	 * @param relativeFilePath The relative path to this file.
	 * @param lastModified The current most recent modified date, may be null. If this file is newer, it will be added.
	 * @param directoryToResourceMapping The resources per directory, to which the file's resource is added.
	 * @param project the current Ant project
	 * @param originalResource the resource to copy, may be null
	 */
	public static void collectFileInformation(String baseDir, String relativeFilePath, Date lastModified, HashMap<String, HashSet<Resource>> directoryToResourceMapping, Project project,
			Resource originalResource) {
		// String.valueOf turns a null baseDir into the text "null" instead of throwing.
		File file = new File(new StringBuilder(String.valueOf(baseDir)).append(File.separator).append(relativeFilePath).toString());
		Resource fileResource;
		HashSet<Resource> resources;
		if (file.exists()) {
			// Existing directories are skipped without a log message. Only a missing path is
			// logged.
			if (file.isFile()) {
				Date resourceTimeStamp = new Date(file.lastModified());
				// Only files strictly newer than lastModified are recorded; an equal timestamp is
				// skipped. A null date records every file.
				if ((lastModified == null) || (lastModified.before(resourceTimeStamp))) {
					// The name, timestamp and type are set on a new Resource, never on
					// originalResource itself.
					fileResource = originalResource == null ? new Resource() : new Resource(originalResource);
					fileResource.setName(relativeFilePath);
					fileResource.setLastModifiedTimestamp(Long.toString(resourceTimeStamp.getTime()));
					fileResource.setType("file"); //$NON-NLS-1$
					if (directoryToResourceMapping.containsKey(baseDir)) {
						resources = directoryToResourceMapping.get(baseDir);
					} else {
						resources = new HashSet<Resource>();
						directoryToResourceMapping.put(baseDir, resources);
					}
					resources.add(fileResource);
				}
			}
		} else {
			project.log(NLS.bind(Messages.HFSUtil_FILE_NOT_FOUND_INFO_MSG, baseDir + File.separator + relativeFilePath));
		}
	}

	
	/**
	 * Method documented for {@link #getHFSContainers(List, boolean)}
	 */
	public static List<Container> getHFSContainers(List<Container> containers) {
		return getHFSContainers(containers, false);
	}

	/**
	 * Returns a new list with the containers of type "directory" from the passed list.
	 *
	 * @param containers the containers to filter
	 * @param addEmpty whether containers without resources shall be added
	 *
	 * @return the HFS containers of the passed in list
	 */
	public static List<Container> getHFSContainers(List<Container> containers, boolean addEmpty) {
		List<Container> hfsContainers = new ArrayList<Container>();
		for (Container container : containers) {
			// The type "directory" is matched ignoring case.
			if ("directory".equalsIgnoreCase(container.getType()) && (addEmpty || container.getResourcesIterator().hasNext())) { //$NON-NLS-1$
				hfsContainers.add(container);
			}
		}
		return hfsContainers;
	}

	/**
	 * Creates a {@link TarOutputStream} for z/OS compatibility by using the version 1.9.x of Ant if available.
	 *
	 * @param file the target output file
	 * @param encoding the output encoding
	 * @return a new {@link TarOutputStream}
	 * @throws IOException
	 */
	public static TarOutputStream createTarOutputStream(File file, String encoding) throws IOException {
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		if (tarOutputStreamConstructorAnt19x != null) {
			try {
				// Any reflective failure falls back to the plain constructor, and the given
				// encoding is then not applied.
				return (TarOutputStream) tarOutputStreamConstructorAnt19x.newInstance(bos, encoding);
			} catch (Exception ex) {
				// do nothing
			}
		}
		return new TarOutputStream(bos);
	}

	private static TarInputStream createTarInputStream(File file, String encoding) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
		if (tarInputStreamConstructorAnt19x != null) {
			try {
				return (TarInputStream) tarInputStreamConstructorAnt19x.newInstance(bis, encoding);
			} catch (Exception ex) {
				// do nothing
			}
		}
		return new TarInputStream(bis);
	}
}
