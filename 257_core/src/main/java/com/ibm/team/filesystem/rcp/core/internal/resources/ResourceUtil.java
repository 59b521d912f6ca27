/*
 * Static helpers that connect Eclipse workspace resources with the team file system. They work out
 * a file's content properties (charset, MIME type, line delimiter, content type), create missing
 * project and folder chains, and resolve workspace paths to files or containers. They also copy
 * file contents into temporary storage and let a UTF byte-order mark override a declared non-UTF
 * encoding. getContentProperties takes values from the file's IShareable adapter first and uses
 * content-type preferences only to fill what it leaves null. The getEncoding overloads all rely on
 * getUTFEncoding, which reads at most three bytes and closes the stream it is given.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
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

public class ResourceUtil
{
	/**
	 * Base text content type; a content type that is a kind of it counts as text in isText and
	 * createContentProperties.
	 */
	private static final IContentType ICONTENT_TYPE_TEXT = Platform.getContentTypeManager().getContentType("org.eclipse.core.runtime.text"); //$NON-NLS-1$

	/**
	 * Byte-order marks compared with the first bytes read by getUTFEncoding; the UTF-8 mark needs
	 * three bytes, the two UTF-16 marks only two.
	 */
	private static final byte[] UTF_8_BOM = new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
	private static final byte[] UTF_16_BE_BOM = new byte[] { (byte) 0xFE, (byte) 0xFF };
	private static final byte[] UTF_16_LE_BOM = new byte[] { (byte) 0xFF, (byte) 0xFE };

	/**
	 * Never returns null: a file that does not exist yields ContentProperties.UNKNOWN.
	 */
	public static IContentProperties getContentPropertiesNotNull(IFile file, IProgressMonitor monitor) throws CoreException
	{
		IContentProperties result = getContentProperties(file, monitor);
		if (result == null)
		{
			return ContentProperties.UNKNOWN;
		}
		return result;
	}

	private static IContentProperties getContentProperties(IFile file, IProgressMonitor monitor) throws CoreException
	{
		if (!file.exists())
			return null;

		// A charset failure is held rather than thrown here, because it only matters once the
		// properties are known to need a charset.
		CoreException encodingException = null;
		String encoding = null;
		try
		{
			encoding = file.getCharset(true);
		}
		catch (CoreException e)
		{
			encodingException = e;
		}

		String mimeType = null;
		FileLineDelimiter lineDelimiter = null;

		IShareable shareable = (IShareable) file.getAdapter(IShareable.class);
		if (shareable != null)
		{
			// Progress is split evenly between the two shareable queries.
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			mimeType = shareable.getContentType(progress.newChild(50));
			lineDelimiter = shareable.getLineDelimiter(progress.newChild(50));
		}

		IContentType contentType = getContentTypeFor(file);

		// Preferences are consulted only when the shareable is absent or left a value null, and
		// each value is replaced only if it is still null.
		if (mimeType == null || lineDelimiter == null)
		{
			ContentPropertiesPreferenceManager manager = new ContentPropertiesPreferenceManager();
			ContentPropertiesPreference pref = manager.get(contentType, file.getName());

			if (mimeType == null)
				mimeType = pref.getMimeType();

			if (lineDelimiter == null)
				lineDelimiter = pref.getLineDelimiter();
		}
		IContentProperties properties = createContentProperties(contentType, encoding, mimeType, lineDelimiter);

		// The held charset error is rethrown only for text content or content whose line delimiter
		// is not NONE; other content is returned with a null encoding.
		if (encodingException != null && (properties.isText() || lineDelimiter != FileLineDelimiter.LINE_DELIMITER_NONE))
		{
			throw encodingException;
		}

		return properties;
	}

	private static ContentProperties createContentProperties(IContentType contentType, String encoding, String mimeType, FileLineDelimiter lineDelimiter)
	{
		// The text flag and the content type id used for merging both come from the content type,
		// so a null content type gives false and null.
		boolean isContentTypeText = (contentType != null && contentType.isKindOf(ICONTENT_TYPE_TEXT));
		String contentTypeForMerge = (contentType == null) ? null : contentType.getId();

		ContentProperties properties = new ContentProperties(encoding, mimeType, lineDelimiter, contentTypeForMerge, isContentTypeText);
		return properties;
	}

	/**
	 * Determines whether or not the file should be considered text or not.  If no mime type
	 * is specified, then the content type will be checked if specified.
	 * @param mimeType
	 * @param contentType
	 * @return
	 */
	public static boolean isText(String mimeType, IContentType contentType)
	{
		// Either signal is enough: a text MIME type, or a content type derived from the base text
		// type.
		return (mimeType != null && ContentPropertyUtil.isText(mimeType)) || (contentType != null && contentType.isKindOf(ICONTENT_TYPE_TEXT));
	}

	/**
	 * Creates the folder hierarchy, recursively up to the root of the workspace, if
	 * one of the parents is a project.
	 * @param toCreate
	 * @param monitor
	 * @throws CoreException
	 */
	public static void createPath(IContainer toCreate, IProgressMonitor monitor) throws CoreException
	{
		createPath(toCreate, false, true, monitor);
	}

	/**
	 * Builds the chain from the top down by recursing to the parent before creating toCreate;
	 * recursion stops at an existing container or the workspace root.
	 */
	public static void createPath(IContainer toCreate, boolean force, boolean keepHistory,
			IProgressMonitor monitor) throws CoreException
	{
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		if (toCreate.exists() || toCreate instanceof IWorkspaceRoot)
		{
			return;
		}
		if (toCreate instanceof IFolder)
		{
			// Half the budget goes to the parents, and setWorkRemaining then resets it to 100 so
			// the shallow create below gets a full share.
			createPath(toCreate.getParent(), force, keepHistory, progress.newChild(50));
			progress.setWorkRemaining(100);
		}
		ResourceUtil.createShallow(toCreate, force, keepHistory, progress.newChild(100));
	}

	private static void createShallow(IContainer toCreate, boolean force, boolean keepHistory, IProgressMonitor monitor) throws CoreException
	{
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// A new project is opened right after creation so that folders can be created in it; force
		// and keepHistory are used only for folders.
		if (toCreate instanceof IProject)
		{
			IProject project = (IProject) toCreate;
			project.create(progress.newChild(50));
			project.open(progress.newChild(50));
		}
		else if (toCreate instanceof IFolder)
		{
			IFolder folder = (IFolder) toCreate;

			folder.create(force, keepHistory, progress.newChild(100));
		}
	}

	/**
	 * Returns the IFile  object associated with the targetPath into the workspace
	 * @param targetPath the path to a potential file in the workspace
	 * @return the IFile or null if an Exception occurs.  Note it may not exist.
	 */
	public static IFile getFile(IPath targetPath)
	{
		// Any exception from the workspace lookup gives null instead of propagating.
		try
		{
			return ResourcesPlugin.getWorkspace().getRoot().getFile(targetPath);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Returns the container associated with the targetPath in the workspace: the workspace
	 * root, a project or a folder, depending on the number of segments.
	 * @param targetPath the path to a potential container in the workspace
	 * @return the container.  Note it may not exist.
	 */
	public static IContainer getContainer(IPath targetPath)
	{
		// Zero segments give the root, one gives a project, two or more give a folder; for example
		// /p is project p and /p/src is folder src inside p.
		return targetPath.segmentCount() == 0 //
				? ResourcesPlugin.getWorkspace().getRoot() //
				: targetPath.segmentCount() == 1 //
						? (IContainer) ResourcesPlugin.getWorkspace().getRoot().getProject(targetPath.segment(0)) //
						: ResourcesPlugin.getWorkspace().getRoot().getFolder(targetPath);
	}

	public static IResource getResource(IPath targetPath)
	{
		// With two or more segments, an existing file wins, then an existing folder, and otherwise
		// the file handle is returned even though it does not exist.
		if (targetPath.segmentCount() >= 2)
		{
			IContainer root = ResourcesPlugin.getWorkspace().getRoot();
			IResource file = root.getFile(targetPath);

			if (!file.exists())
			{
				// Check if the path is a folder next.
				IContainer container = ResourceUtil.getContainer(targetPath);

				if (container.exists())
				{
					return container;
				}
			}

			return file;
		}
		else
		{
			return getContainer(targetPath);
		}
	}

	/**
	 * Delete all resources for the container.  The container itself will NOT be deleted.
	 */
	public static void deleteAllMembers(IContainer container, IProgressMonitor monitor) throws CoreException
	{
		// Each member is deleted without force and takes one unit of progress.
		IResource[] members = container.members();

		SubMonitor progress = SubMonitor.convert(monitor, members.length);

		for (int i = 0; i < members.length; i++)
		{
			IResource next = members[i];
			next.delete(false, progress.newChild(1));
		}
	}

	/**
	 * Get the associated content type from the content description of the specified file.
	 * Will not leverage any heuristics provided by Platform.
	 *
	 * @param resource
	 * @return the content type or <code>null</code> if none is found
	 * @throws CoreException
	 */
	public static IContentType getContentTypeFor(IFile resource) throws CoreException
	{
		if (!resource.exists())
			return null;

		IContentDescription contentDescription = resource.getContentDescription();
		if (contentDescription == null)
			return null;

		return contentDescription.getContentType();
	}

	/**
	 * @param fileName
	 * @return the content type or <code>null</code> if none is found
	 */
	public static IContentType getContentTypeFor(String fileName)
	{
		return Platform.getContentTypeManager().findContentTypeFor(fileName);
	}

	public static IContentType getContentTypeFor(InputStream contents, String fileName)
	{
		IContentType type = null;
		// A non-null stream is closed here whether or not detection succeeds, so the caller cannot
		// reuse it.
		if (contents != null)
		{
			try
			{
				type = Platform.getContentTypeManager().findContentTypeFor(contents, fileName);
			}
			catch (IOException e)
			{
				// A read failure is logged, and detection falls back to the file name alone below.
				StatusUtil.log(ResourceUtil.class, e);
			}
			finally
			{
				try
				{
					contents.close();
				}
				catch (IOException e1)
				{
				}
			}
		}
		if (type == null)
		{
			// Try again, this time just by the filename
			type = Platform.getContentTypeManager().findContentTypeFor(fileName);
		}
		return type;
	}

	public static String getFileExtension(String filename)
	{
		// Example: "Report.TXT" gives "*.txt", while "README" and "name." give null.
		int index = filename.lastIndexOf('.');

		if (index == -1)
			return null;
		if (index == filename.length() - 1)
			return null;

		return "*." + filename.substring(index + 1).toLowerCase(); //$NON-NLS-1$
	}

	public static boolean validMimeType(String mime)
	{
		// Type and subtype are runs of word characters, optionally joined by single + or - signs:
		// "text/plain" and "image/svg+xml" match, but anything with a dot or a doubled sign does
		// not.
		return (mime.matches("\\w((\\+|-)?\\w)*/\\w((\\+|-)?\\w)*")); //$NON-NLS-1$
	}

	public static DisposableInputStreamProvider getCurrentFileContents(IPath targetPath) throws CoreException
	{
		try
		{
			IFile _theFile = getFile(targetPath);
			if (_theFile == null)
			{
				// A path that getFile could not resolve yields an empty provider instead of an
				// error.
				return new EmptyInputStreamProvider();
			}

			// Default estimate of 1 MiB, kept when the store info cannot be fetched.
			long _estimatedLength = 1024 * 1024;

			try
			{
				IFileStore theStore = EFS.getStore(_theFile.getLocationURI());
				IFileInfo info = theStore.fetchInfo();

				_estimatedLength = info.getLength();
			}
			catch (CoreException e)
			{
				// Keep the default estimate if the file info cannot be fetched
			}

			// This temporary stream is the value returned, so the caller owns it once the copy
			// succeeds.
			TemporaryOutputStream _outputStream = TemporaryOutputStream.getEstimatedSizeTemporaryOutputStream(_estimatedLength);

			InputStream _currentInputStream = null;

			// Until this flag is set, the finally block treats the copy as failed and disposes the
			// partial temporary storage.
			boolean _success = false;

			try
			{
				_currentInputStream = _theFile.getContents();

				byte[] _buffer = new byte[1024 * 4];
				int count;

				// Copies in 4 KB chunks until read returns -1; reads that return zero bytes write
				// nothing.
				do
				{
					count = _currentInputStream.read(_buffer);
					if (count > 0)
					{
						_outputStream.write(_buffer, 0, count);
					}
				}
				while (count != -1);

				_currentInputStream.close();
				// Cleared so the finally block does not close the stream a second time.
				_currentInputStream = null;

				_success = true;
			}
			finally
			{
				if (_currentInputStream != null)
				{
					try
					{
						_currentInputStream.close();
					}
					catch (IOException e)
					{
					}
				}

				// Release the temporary storage if the copy failed
				if (!_success)
				{
					try
					{
						_outputStream.dispose();
					}
					catch (IOException e)
					{
					}
				}
			}

			return _outputStream;
		}
		catch (IOException e)
		{
			throw new CoreException(StatusUtil.newStatus(InputStreamUtil.class, e));
		}
	}

	public static IStorage getStorageForPath(IPath targetPath)
	{
		IStorage _storage;
		IFile _file = getFile(targetPath);
		// The real file is used only when it exists and its project is open; otherwise reads see
		// an empty storage instead of failing.
		if (_file != null && _file.exists() && _file.getProject().isOpen())
		{
			_storage = _file;
		}
		else
		{
			// The file is missing or its project is closed
			_storage = new InputStreamStorage(new EmptyInputStreamProvider());
		}

		return _storage;
	}

	/**
	 * A BOM in the content overrides a declared non-UTF encoding; for example, declared ISO-8859-1
	 * with content starting with the UTF-8 mark gives "UTF-8". The stream opened here is closed by
	 * getUTFEncoding.
	 */
	public static String getEncoding(String encoding, DisposableInputStreamProvider buffer, IProgressMonitor monitor) throws IOException
	{
		String charset = encoding;

		if (requiresCheckForBom(charset))
		{
			InputStream stream = new BufferedInputStream(buffer.getInputStream(monitor));
			String _testCharSet = getUTFEncoding(stream);
			if (_testCharSet != null)
			{
				charset = _testCharSet;
			}
		}

		return charset;
	}

	/**
	 * Returns null when no mark matches, including for content shorter than two bytes, and closes
	 * the stream on every path.
	 */
	private static String getUTFEncoding(InputStream stream)
	{
		try
		{
			byte[] bom = new byte[3];
			int offset = 0, count = 0;
			// Loops because a single read may return fewer than the bytes asked for; it stops at
			// three bytes or end of stream.
			while (offset < 3 && count != -1)
			{
				count = stream.read(bom, offset, 3 - offset);
				if (count != -1)
				{
					offset += count;
				}
			}
			// UTF-8 is tested first because its mark is the only one needing three bytes; the
			// UTF-16 marks need just the first two.
			if (offset == 3 && isBytesEqual(bom, ResourceUtil.UTF_8_BOM, 3))
			{
				return "UTF-8"; //$NON-NLS-1$
			}
			else if (offset >= 2 && isBytesEqual(bom, ResourceUtil.UTF_16_BE_BOM, 2))
			{
				return "UTF-16BE"; //$NON-NLS-1$
			}
			else if (offset >= 2 && isBytesEqual(bom, ResourceUtil.UTF_16_LE_BOM, 2))
			{
				return "UTF-16LE"; //$NON-NLS-1$
			}
		}
		catch (IOException e)
		{
			// Just use what we got from above
			StatusUtil.log(ResourceUtil.class, e);
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				// Ignore
			}
		}
		return null;
	}

	/**
	 * Compares only the first length bytes, so both arrays must hold at least that many.
	 */
	private static boolean isBytesEqual(byte[] b1, byte[] b2, int length)
	{
		for (int index = 0; index < length; index++)
		{
			if (b1[index] != b2[index])
				return false;
		}
		return true;
	}

	private static boolean requiresCheckForBom(String encoding)
	{
		// Case-insensitive prefix test: "utf-8" and "UTF-16LE" skip the BOM check, while
		// "ISO-8859-1" does not.
		return !(encoding.toUpperCase().startsWith("UTF")); //$NON-NLS-1$
	}

	public static String getEncoding(IFile file) throws CoreException
	{
		// The declared charset is the starting point, and a BOM found in the contents replaces it.
		String encoding = file.getCharset();

		if (requiresCheckForBom(encoding))
		{
			InputStream stream = new BufferedInputStream(file.getContents());
			String testCharSet = getUTFEncoding(stream);
			if (testCharSet != null)
			{
				encoding = testCharSet;
			}
		}
		return encoding;
	}

	public static String getEncoding(IFileStorage file, IProgressMonitor progress) throws FileSystemClientException
	{
		// Starts from the encoding that the sharing manager's content examiner reports for the
		// storage's shareable, then applies the same BOM override.
		String encoding = FileSystemCore.getSharingManager().getContentExaminer().getEncoding(file.getShareable(), progress);

		if (requiresCheckForBom(encoding))
		{
			// Check the contents for an encoding
			InputStream stream = new BufferedInputStream(file.getContents());
			String testCharSet = getUTFEncoding(stream);
			if (testCharSet != null)
			{
				encoding = testCharSet;
			}
		}

		return encoding;
	}
}
