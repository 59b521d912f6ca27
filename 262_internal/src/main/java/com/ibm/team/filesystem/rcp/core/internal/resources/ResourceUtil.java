package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.IContentProperties;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.magic.ContentProperties;
import com.ibm.team.filesystem.client.internal.magic.ContentPropertyUtil;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.rcp.core.internal.streams.InputStreamStorage;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.internal.repository.rcp.streams.InputStreamUtil;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;

/**
 * Utility methods for workspace resources, content types and encodings.
 */
public class ResourceUtil {

	/**
	 * The platform's text content type
	 */
	private static final IContentType ICONTENT_TYPE_TEXT = Platform.getContentTypeManager().getContentType("org.eclipse.core.runtime.text");

	public static IContentProperties getContentPropertiesNotNull(IFile file, IProgressMonitor monitor) throws FileSystemException {
		IContentProperties props = getContentProperties(file, monitor);
		if (props == null) {
			// Never returns null; a missing file maps to ContentProperties.UNKNOWN.
			return ContentProperties.UNKNOWN;
		}
		return props;
	}
	
	private static IContentProperties getContentProperties(IFile file, IProgressMonitor monitor) throws FileSystemException {
		if (!file.exists())
			return null;
		CoreException encodingException = null;
		String encoding = null;
		try {
			encoding = file.getCharset(true);
		} catch (CoreException e) {
			encodingException = e;
		}

		String mimeType = null;
		FileLineDelimiter lineDelimiter = null;

		IShareable shareable = ((IShareable) file.getAdapter(IShareable.class));
		if (shareable != null) {
			// The content type and line delimiter queries each get half of the caller's progress.
			SubMonitor subMon = SubMonitor.convert(monitor, 100);
			mimeType = shareable.getContentType(subMon.newChild(50));
			lineDelimiter = shareable.getLineDelimiter(subMon.newChild(50));
		}

		IContentType contentType;
		try {
			contentType = ResourceUtil.getContentTypeFor(file);
		} catch (CoreException e) {
			throw FileSystemStatusException.fromCoreException(null, e);
		}

		// Values from the shareable win. The preferences only fill in what it left null or could
		// not give because no shareable adapter exists.
		if (mimeType == null || lineDelimiter == null) {
			ContentPropertiesPreferenceManager c = new ContentPropertiesPreferenceManager();
			ContentPropertiesPreference pref = c.get(contentType, file.getName());

			if (mimeType == null)
				mimeType = pref.getMimeType();
			if (lineDelimiter == null)
				lineDelimiter = pref.getLineDelimiter();
		}

		IContentProperties prop = createContentProperties(contentType, encoding, mimeType, lineDelimiter);

		/* Report encoding problems for text and content type text files */
		if (encodingException != null && (prop.isText() || lineDelimiter != FileLineDelimiter.LINE_DELIMITER_NONE))
			throw FileSystemStatusException.fromCoreException(null, encodingException);

		return prop;
	}

	private static ContentProperties createContentProperties(IContentType contentType, String encoding, String mimeType,
			FileLineDelimiter lineDelimiter) {
		// A null content type counts as not text and gives no id.
		boolean isContentTypeText = contentType != null && contentType.isKindOf(ICONTENT_TYPE_TEXT);
		String contentTypeForMerge = contentType == null ? null : contentType.getId();
		return new ContentProperties(encoding, mimeType, lineDelimiter, contentTypeForMerge, isContentTypeText);
	}

	public static boolean isText(String mimeType, IContentType contentType) {
		// Either the mime type or the content type alone is enough to count as text.
		if ((mimeType != null && ContentPropertyUtil.isText(mimeType))
				|| (contentType != null && contentType.isKindOf(ICONTENT_TYPE_TEXT)))
			return true;
		else
			return false;
	}

	// Creates a subdirectory and any necessary parent subdirectories
	public static void createPath(IContainer toCreate, IProgressMonitor monitor) throws FileSystemException {
		createPath(toCreate, false, true, monitor);
	}

	public static void createPath(IContainer toCreate, boolean force, boolean keepHistory, IProgressMonitor monitor)
			throws FileSystemException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		// Recursion ends at an existing container or at the root. A project is never recursed
		// from, since its parent is the root.
		if (toCreate.exists() || toCreate instanceof IWorkspaceRoot) {
			return;
		}

		if (toCreate instanceof IFolder) {
			createPath(toCreate.getParent(), force, keepHistory, subMonitor.newChild(50));
			// The parent chain has used its 50 ticks, so the remaining share is rescaled to 100
			// and handed entirely to this folder.
			subMonitor.setWorkRemaining(100);
		}
		createShallow(toCreate, force, keepHistory, subMonitor.newChild(100));
	}

	private static void createShallow(IContainer toCreate, boolean force, boolean keepHistory, IProgressMonitor monitor)
			throws FileSystemException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		try {
			if (toCreate instanceof IProject) {
				IProject project = (IProject) toCreate;
				// A new project is opened as well so that folders can be created beneath it.
				project.create(subMonitor.newChild(50));
				project.open(subMonitor.newChild(50));
			} else if (toCreate instanceof IFolder) {
				IFolder folder = (IFolder) toCreate;
				folder.create(force, keepHistory, subMonitor.newChild(100));
			}
		} catch (CoreException e) {
			throw FileSystemStatusException.fromCoreException(null, e);
		}
	}

	public static IFile getFile(IPath pathToEclipseSideFile) {
		// Any exception from the workspace, such as for a path with fewer than two segments,
		// yields null, and callers check for it.
		try {
			return ResourcesPlugin.getWorkspace().getRoot().getFile(pathToEclipseSideFile);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Get the IFolder at the corresponding path in the RCP workspace. Note: Does not create the
	 * folder - to actually create the folder, call {@link IFolder#create(int, boolean,
	 * IProgressMonitor)}
	 * 
	 * @param pathToEclipseSideFile the path to the IFolder to be retrieved from the workspace
	 * @return the folder handle, or <code>null</code> if it could not be obtained
	 */
	public static IFolder getFolder(IPath pathToEclipseSideFile) {
		try {
			return ResourcesPlugin.getWorkspace().getRoot().getFolder(pathToEclipseSideFile);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Get the IContainer at the corresponding path in the RCP workspace.
	 * 
	 * @param path path to the IContainer
	 * @return the corresponding IProject or IFolder, or IWorkspace root if path is empty
	 */
	public static IContainer getContainer(IPath path) {
		// Zero segments map to the root, one to a project, more to a folder. Handles are returned
		// whether or not the resource exists.
		if (path.segmentCount() == 0) {
			return ResourcesPlugin.getWorkspace().getRoot();
		} else if (path.segmentCount() == 1) {
			return ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0));
		} else {
			return ResourcesPlugin.getWorkspace().getRoot().getFolder(path);
		}
	}

	/**
	 * Get an IResource from a path. Tries to smartly pick the correct resource if the SCM path is
	 * ambiguous.
	 * 
	 * @param path path to get a resource for
	 * @return the existing file or container at this path; if neither exists, the file handle for
	 * paths with two or more segments, otherwise the container handle
	 */
	public static IResource getResource(IPath path) {
		// With two or more segments the path could name either a file or a folder. An existing
		// file is preferred, then an existing folder, and a file handle is returned when neither
		// exists.
		if (path.segmentCount() >= 2) {
			IWorkspaceRoot r = ResourcesPlugin.getWorkspace().getRoot();
			IResource file = r.getFile(path);
			if (file.exists())
				return file;
			IContainer container = getContainer(path);
			if (container.exists())
				return container;
			return file;
		} else {
			return getContainer(path);
		}
	}

	public static void deleteAllMembers(IContainer toCleanUp, IProgressMonitor monitor) throws FileSystemException {
		try {
			// TODO use filestore API
			IResource[] members = toCleanUp.members();
			// One tick per member, so an empty container completes at once.
			SubMonitor subMonitor = SubMonitor.convert(monitor, members.length);

			for (int i = 0; i < members.length; i++) {
				IResource next = members[i];
				// Deleting with force false; the first failing delete ends the loop and leaves
				// later members in place.
				next.delete(false, subMonitor.newChild(1));
			}

		} catch (CoreException e) {
			throw FileSystemStatusException.fromCoreException(null, e);
		}
	}

	/**
	 * Get the content type of the supplied resource.
	 * 
	 * @param resource whose content type should be retrieved
	 * @return the content type of the supplied resource
	 * @throws CoreException
	 */
	public static IContentType getContentTypeFor(IFile resource) throws CoreException {
		// A missing file gives null rather than reaching getContentDescription, which needs an
		// existing file.
		if (!resource.exists())
			return null;
		IContentDescription contentDescription = resource.getContentDescription();
		if (contentDescription == null)
			return null;
		// May be null if Content description is broken
		return contentDescription.getContentType();
	}

	public static IContentType getContentTypeFor(String name) {
		return Platform.getContentTypeManager().findContentTypeFor(name);
	}

	/**
	 * <li>Given some contents of an InputStream and a String representing the name of a file.
	 * <li>The format is analyzed in order to determine the most likely content type associated with
	 * the given InputStream. This method will never fail. If no content type could be identified,
	 * this method will return <code>null</code>.</li>
	 * 
	 * @param contents
	 * @param name
	 * @return
	 */
	public static IContentType getContentTypeFor(InputStream contents, String name) {
		/* First try and match the contents */
		IContentType type = null;

		// The stream is consumed and closed here. Matching by name alone is the fallback when the
		// stream is null, unreadable or unmatched.
		if (contents != null) {
			try {
				type = Platform.getContentTypeManager().findContentTypeFor(contents, name);
			} catch (IOException e) {
				StatusUtil.log(ResourceUtil.class, e);
			} finally {
				try {
					contents.close();
				} catch (IOException e) {
				}
			}
		}

		/* Then try again against name alone */
		if (type == null) {
			type = getContentTypeFor(name);
		}
		return type;
	}

	/**
	 * Gets the filename extension from the path for use in a file pattern match
	 * 
	 * @param filename String to take the file extension from
	 * @return file extension represented by the pattern *.extension in lower case <code>null</code>
	 * if no filename extension
	 */
	public static String getFileExtension(String filename) {
		/* Find the file extension */
		int index = filename.lastIndexOf('.');
		// For example "Notes.TXT" gives "*.txt", ".project" gives "*.project", and "README" or
		// "file." give null.
		if (index == -1) {
			return null;
		}

		/* No file extension if '.' is last digit */
		if (index == filename.length() - 1) {
			return null;
		}

		return "*." + filename.substring(index + 1).toLowerCase(); //$NON-NLS-1$
	}

	/**
	 * Gets the current file contents of a file.
	 * 
	 * @param path The file path to read
	 * @return The contents of the file
	 * @throws CoreException Could not obtain the file contents.
	 */
	public static DisposableInputStreamProvider getCurrentFileContents(IPath path) throws CoreException {
		try {
			IFile theFile = getFile(path);

			// A path the workspace cannot map gives empty contents rather than an exception.
			if (theFile == null) {
				return new EmptyInputStreamProvider();
			}

			// Put it in a temporary output stream with an estimated size.

			long estimatedLength = 1024 * 1024;
			// If the store cannot be queried, the 1024 * 1024 byte default remains the size
			// estimate.
			try {
				IFileStore theStore = EFS.getStore(theFile.getLocationURI());
				IFileInfo info = theStore.fetchInfo();
				estimatedLength = info.getLength();
			} catch (CoreException ex) {
				// Ignore any errors, we still have a good estimate for the length
			}
			TemporaryOutputStream outputStream = TemporaryOutputStream.getEstimatedSizeTemporaryOutputStream(estimatedLength);
			InputStream currentInputStream = null;
			boolean success = false;
			try {
				currentInputStream = theFile.getContents();
				byte[] buffer = new byte[4096];
				int read;
				// Only -1 means end of stream; a zero-length read writes nothing and the loop goes
				// on.
				do {
					read = currentInputStream.read(buffer);
					if (read > 0) {
						outputStream.write(buffer, 0, read);
					}
				} while (read >= 0);
				// Closing inside the try and clearing the reference keeps the finally block from
				// closing twice, and a failure of this close surfaces as an IOException.
				currentInputStream.close();
				currentInputStream = null;
				success = true;
			} finally {
				if (currentInputStream != null) {
					try {
						currentInputStream.close();
					} catch (IOException e1) {
						// Do nothing on failure to close this stream
					}
				}
				// success is still false after any exception, so the temporary output is disposed
				// and never returned.
				if (!success) {
					// Don't leave a temp file hanging around if the read fails.
					try {
						outputStream.dispose();
					} catch (IOException e) {
						// Do nothing on failure to dispose this stream
					}
				}
			}
			return outputStream;
		} catch (IOException e) {
			throw new CoreException(StatusUtil.newStatus(InputStreamUtil.class, e));
		}
	}

	public static IStorage getStorageForPath(IPath path) {
		IStorage contents;
		IFile file = getFile(path);
		// A missing file or a closed project gives storage with no content instead of null.
		if (file == null || !file.exists() || !file.getProject().isOpen()) {
			contents = new InputStreamStorage(new EmptyInputStreamProvider());
		} else {
			contents = file;
		}
		return contents;
	}
	
	public static String getEncoding(String asciiEncoding, DisposableInputStreamProvider buffer, IProgressMonitor monitor) throws IOException {
		if (requiresCheckForBom(asciiEncoding)) {
			InputStream stream = new BufferedInputStream(buffer.getInputStream(monitor));
			final String utfEncoding = getUTFEncoding(stream);
			if (utfEncoding != null) {
				return utfEncoding;
			}
		}

		return asciiEncoding;
	}

	private static final byte[] UTF_8_BOM = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
	private static final byte[] UTF_16_BE_BOM = { (byte) 0xFE, (byte) 0xFF };
	private static final byte[] UTF_16_LE_BOM = { (byte) 0xFF, (byte) 0xFE };

	private static String getUTFEncoding(InputStream stream) {
		try {
			byte[] bomBuffer = new byte[3];
			int offset = 0;
			int read = 0;
			// Loop because read may return fewer bytes than asked for. It stops once three bytes
			// are gathered or at end of stream, so a one-byte file leaves offset at 1 and matches
			// no mark.
			while (offset < 3 && read != -1) {
				read = stream.read(bomBuffer, offset, 3 - offset);
				if (read != -1)
					offset += read;
			}
			// The three-byte UTF-8 byte order mark is tested first. The UTF-16 marks need only two
			// bytes, so a two-byte file can still be detected as UTF-16.
			if (offset == 3 && isBytesEqual(bomBuffer, UTF_8_BOM, 3))
				return "UTF-8";
			if (offset >= 2 && isBytesEqual(bomBuffer, UTF_16_BE_BOM, 2))
				return "UTF-16BE";
			if (offset >= 2 && isBytesEqual(bomBuffer, UTF_16_LE_BOM, 2))
				return "UTF-16LE";

			return null;
		} catch (IOException e) {
			StatusUtil.log(ResourceUtil.class, e);
			return null;
		} finally {
			try {
				// The stream passed in is always closed here, so callers hand over a fresh stream
				// and must not read it afterwards.
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	private static boolean isBytesEqual(byte[] b1, byte[] b2, int len) {
		for (int i = 0; i < len; i++) {
			if (b1[i] != b2[i])
				return false;
		}
		return true;
	}

	private static boolean requiresCheckForBom(String asciiEncoding) {
		// Only a non-null charset whose name does not start with "UTF" (case ignored) is probed
		// for a byte order mark. A declared UTF charset is returned unchanged, and null skips the
		// probe.
		return ((asciiEncoding != null) && !asciiEncoding.toUpperCase().startsWith("UTF")); //$NON-NLS-1$
	}

	public static String getEncoding(IFile file) throws FileSystemException {
		try {
			String asciiEncoding = file.getCharset();

			if (!requiresCheckForBom(asciiEncoding))
				return asciiEncoding;

			InputStream stream = new BufferedInputStream(file.getContents());
			final String utfEncoding = getUTFEncoding(stream);
			if (utfEncoding == null)
				return asciiEncoding;
			return utfEncoding;
		} catch (CoreException e) {
			throw FileSystemStatusException.fromCoreException(null, e);
		}
	}

	public static String getEncoding(IFileStorage file, IProgressMonitor progress) throws FileSystemException {
		// The examiner may give null, in which case no probe is made and null is returned.
		String asciiEncoding = FileSystemCore.getSharingManager().getContentExaminer(file.getShareable()).getEncoding(file.getShareable(),
				progress);
		if (requiresCheckForBom(asciiEncoding)) {
			InputStream stream = new BufferedInputStream(file.getContents(null));
			final String utfEncoding = getUTFEncoding(stream);
			if (utfEncoding != null) {
				return utfEncoding;
			}
		}
		return asciiEncoding;
	}
}
