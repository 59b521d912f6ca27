package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.internal.patch.CommonContentUtil;
import com.ibm.team.filesystem.rcp.core.internal.streams.InputStreamStorage;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.internal.repository.rcp.streams.InputStreamUtil;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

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
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;

/**
 * Common resource utility methods
 */
public class ResourceUtil {

	/**
	 * Content type string that isFolder matches exactly; any other value, including null from a
	 * caller, is not a folder.
	 */
	public static final String FOLDER_TYPE = "inode/directory"; //$NON-NLS-1$

	/**
	 * Returns {@link ContentProperties} for a file, using default binary properties as a fallback.
	 * 
	 * @param resource
	 *            The file from which to get the content properties
	 * @return The content properties for the given file
	 */
	public static ContentProperties getContentPropertiesNotNull(IFile resource) throws CoreException {
		ContentProperties props = getContentProperties(resource);
		if (props == null) {
			// Binary defaults: no content type, unknown encoding, no line delimiter, not text, and
			// flagged as defaults.
			return new ContentProperties(null, CommonContentUtil.CHARACTER_ENCODING_UNKNOWN, "application/unknown", LineDelimiter.LINE_DELIMITER_NONE, false, true); //$NON-NLS-1$
		}
		return props;
	}
	
	/**
	 * Returns {@link ContentProperties} for a file.
	 * 
	 * @param resource
	 *            The file from which to get the content properties
	 * @return The content properties for the given file
	 * @throws CoreException
	 */
	public static ContentProperties getContentProperties(IFile resource) throws CoreException {
		if(!resource.exists()){
			return null;
		}
		
		//We delay throwing the getCharset exception to keep line delimiter/IContenttype info available.
		CoreException deferredException = null;
		String charSet = null;
		try{
			// A charset failure is held back and rethrown only if the file proves to be text;
			// binary files go on with a null charset.
			charSet = resource.getCharset(true);
		}catch (CoreException ex){
			deferredException = ex;
		}
		
		//Get line deliminator/mime type from shared content
		IShareable shared = new ShareableResource(resource);
		String mime = shared.getContentType();
		LineDelimiter linedel = shared.getLineDelimiter();
		
		//Get preference based on content type.
		IContentType contentType = getContentTypeFor(resource);
		ContentPropertiesPreferenceManager manager = new ContentPropertiesPreferenceManager();
		ContentPropertiesPreference contentPreference = manager.get(contentType, resource.getName());
		
		//Use mime and line del if side file or content is not available.
		if(mime == null)
			mime = contentPreference.getMimeType();
		if(linedel == null)
			linedel = contentPreference.getLineDelimiter();

		boolean isText  = isText(mime, contentType);
		// True only for non-text content with no preference hierarchy behind it.
		boolean isDefaults = !isText && !contentPreference.preferenceHeiarchyExists();

		if(isText && deferredException != null)
			throw deferredException;

		return new ContentProperties(contentType, charSet, mime, linedel, isText, isDefaults);
	}
	
	/**
	 * Returns {@link ContentProperties} for a stream. The stream is closed afterwards.
	 * 
	 * @param resource
	 *            The stream from which to get the content properties
	 * @param path
	 *            The name of the resource
	 * @return The content properties for the given stream
	 */
	public static ContentProperties getContentProperties(InputStream resource, String path) {
		IContentType foundContentType = null;
		String charSet = null;
		try {
			// Detection reads and consumes the stream; an IOException is ignored, leaving the
			// content type null and the charset null.
			IContentDescription desc = Platform.getContentTypeManager().getDescriptionFor(resource, path, new QualifiedName[] {IContentDescription.CHARSET, IContentDescription.BYTE_ORDER_MARK});
			charSet = getEncoding(desc);
			if (desc != null) {
				foundContentType = desc.getContentType();
			}
		} catch (IOException e) {
		} finally {
			try {
				resource.close();
			} catch (IOException e) {
			}
		}
		//Get preference based on content type.
		ContentPropertiesPreferenceManager manager = new ContentPropertiesPreferenceManager();
		ContentPropertiesPreference contentPreference = manager.get(foundContentType, path);
		
		String mime = contentPreference.getMimeType();
		LineDelimiter linedel = contentPreference.getLineDelimiter();
		// Here text-ness comes from the preference alone, not from isText(mime, contentType) as in
		// the file variant.
		boolean isText = contentPreference.isText();
		
		// charSet is null only when a description exists with neither a byte order mark nor a
		// charset; a missing description yields an empty string and skips this fallback.
		if(isText && charSet == null) {
			charSet = System.getProperty("file.encoding"); //$NON-NLS-1$
		}
		boolean isDefaults = !isText && !contentPreference.preferenceHeiarchyExists();

		return new ContentProperties(foundContentType, charSet, mime, linedel, isText, isDefaults);
	}

	
	/**
	 * IsText check based on mime type and the content type found for the file name
	 * 
	 * @param mime
	 *             The mime type, may be null.
	 * @param fileName
	 *             The file name used to look up the {@link IContentType}.
	 * @return true if either the {@link IContentType} or mime type is text based. Otherwise false.
	 */
	public static boolean isText(String mime, String fileName){
		IContentType contentType = getContentTypeFor(fileName);
		return isText(mime, contentType);
	}
	
	/**
	 * IsText check based on mime type and content type
	 * 
	 * @param mime
	 *             The mime type, may be null.
	 * @param contentType
	 *             The {@link IContentType}.
	 * @return true if either the {@link IContentType} or mime type is text based. Otherwise false.
	 */
	public static boolean isText(String mime, IContentType contentType) {
		// Plain prefix test, so "text/plain" and "text/x-java" both count as text.
		if((mime != null && mime.startsWith("text")) || //$NON-NLS-1$ 
				(contentType != null && contentType.isKindOf(ContentPropertiesPreferenceManager.ICONTENT_TYPE_TEXT))){
			return true;
		}
		return false;
	}
	
	/**
	 * Convenience method to create folders with default parameters: do not force and local.
	 * @param toCreate the folder to create
	 * @param monitor
	 * @throws CoreException
	 * @see IFolder#create(boolean, boolean, IProgressMonitor)
	 */
	public static void createPath(IContainer toCreate,
			IProgressMonitor monitor) throws CoreException {
		createPath(toCreate, false, true, monitor);
	}

	/**
	 * Recursively creates folders
	 * @param toCreate the folder to create
	 * @param force 
	 * @param local 
	 * @param monitor
	 * @throws CoreException
	 * @see IFolder#create(boolean, boolean, IProgressMonitor)
	 */
	@SuppressWarnings("boxing")
	public static void createPath(IContainer toCreate,
			boolean force, boolean local, IProgressMonitor monitor)
			throws CoreException {
		SubMonitor progress = SubMonitor.convert(
				monitor, 100);
		if (!toCreate.exists() && !(toCreate instanceof IWorkspaceRoot)) {
			if (toCreate instanceof IFolder) {
				// Create the parents first.
				createPath(toCreate.getParent(), force, local,
						progress.newChild(50));
				// After the parents use half the ticks, the rest is rescaled to 100 so the own
				// create below reports the remaining half.
				progress.setWorkRemaining(100);
			}
			createShallow(toCreate, force, local, progress.newChild(100));
		}
	}

	/**
	 * Does a non recursive shallow create of a folder or project.
	 * Projects will be opened as well.
	 * @param toCreate
	 * @param force
	 * @param local
	 * @param monitor
	 * @throws CoreException
	 */
	@SuppressWarnings("boxing")
	private static void createShallow(IContainer toCreate, boolean force,
			boolean local, IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor
				.convert(monitor, 100);

		if(toCreate instanceof IProject){
			// Create new project.
			final IProject project = (IProject) toCreate;
			// A new project is opened at once, each step taking half the progress; container types
			// other than project and folder do nothing.
			project.create(progress.newChild(50));
			project.open(progress.newChild(50));
		}else if (toCreate instanceof IFolder) {
			// Create folder
			final IFolder newFolder = (IFolder) toCreate;
			newFolder.create(force, local, progress.newChild(100));
		}
	}

	/**
	 * Returns the file corresponding to the given workspace relative path or null if the
	 * file handle could not be obtained
	 * @param targetPath
	 * @return
	 */
	public static IFile getFile(IPath targetPath) {
		try{
			// Invalid paths make the handle lookup throw; any exception becomes null, so callers
			// must test for null.
			return ResourcesPlugin.getWorkspace().getRoot().getFile(targetPath);
		}catch(Exception e){
			// This is allowed to happen
			return null;
		}
	}

	/**
	 * Returns the IContainer corresponding to the given workspace relative path:
	 * the workspace root, a project or a folder depending on the number of segments.
	 * 
	 * @param targetPath
	 * @return the container resource path
	 */
	public static IContainer getContainer(IPath targetPath) {
		IContainer targetContainer = null;
		// Handles only, chosen by depth: 0 segments is the root, 1 a project, more a folder;
		// existence is not checked.
		if (targetPath.segmentCount() == 0) {
			targetContainer = ResourcesPlugin.getWorkspace().getRoot();
		} else if (targetPath.segmentCount() == 1) { // Is a Project
			targetContainer = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(targetPath.segment(0));
		} else { // is a folder
			targetContainer = ResourcesPlugin.getWorkspace().getRoot().getFolder(
					targetPath);
		}
		return targetContainer;
	}
	
	/**
	 * Returns either the {@link IContainer} or {@link IFile} corresponding to the given workspace
	 * relative path.
	 * 
	 * @param targetPath
	 *            The target path.
	 * @return the {@link IResource} for target.
	 */
	public static IResource getResource(IPath targetPath){
		IResource targetResource = null;
		//We expect the path to be /path/to/root/folder1 or /path/to/root/folder1/file.txt
		if(targetPath.segmentCount() >= 2){
			//Ensure that we return a file for the target path if it exists.
			IContainer workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
			targetResource = workspaceRoot.getFile(targetPath);
			// If neither a file nor a folder exists, the non-existent file handle is still
			// returned.
			if(!targetResource.exists()){
				//We return the folder for the target path if it exists.
				IContainer targetParent = ResourceUtil.getContainer(targetPath);
				if(targetParent.exists()){
					targetResource = targetParent;
				}
			}
		}else{
			//We are looking for a project or workspace root.
			targetResource = ResourceUtil.getContainer(targetPath);
		}
		return targetResource;
	}

	/**
	 * Deletes all the members of a directory
	 * @param container
	 * @param monitor
	 * @throws CoreException
	 */
	public static void deleteAllMembers(IContainer container,
			IProgressMonitor monitor) throws CoreException {
		IResource[] members = container.members();
		// One tick per member; the first failing delete ends the loop and leaves later members in
		// place.
		SubMonitor progress = SubMonitor.convert(
				monitor, members.length);
		for (int i = 0; i < members.length; i++) {
			IResource next = members[i];
			next.delete(false, progress.newChild(1));
		}
	}

	/**
	 * Gets the Content Type for a file. Return null if there isn't a defined
	 * content type.
	 * 
	 * @param resource
	 *            The file from which to get the mime type
	 * @return The content type for the given file
	 * @throws CoreException
	 */
	public static IContentType getContentTypeFor(IFile resource) throws CoreException {
		// A missing file or one without a content description gives null.
		if(!resource.exists()){
			return null;
		}
		IContentDescription contentDescription = resource
		.getContentDescription();
		if (contentDescription == null)
			return null;
		return contentDescription.getContentType();
	}
	
	/**
	 * Gets the Content Type for a file. Return null if there isn't a defined
	 * content type.
	 * 
	 * @param fileName
	 *            The name of the file from which to get the mime type
	 * @return The content type for the given file
	 */
	public static IContentType getContentTypeFor(String fileName) {
		return Platform.getContentTypeManager().findContentTypeFor(fileName);
	}

	private static String getEncoding(IContentDescription description) {
		if (description != null) {
			byte[] bom = (byte[]) description.getProperty(IContentDescription.BYTE_ORDER_MARK);
			if (bom == null) {
				return (String) description.getProperty(IContentDescription.CHARSET);
			} else if (bom == IContentDescription.BOM_UTF_8) {
				return "UTF-8"; //$NON-NLS-1$
			} else if (bom == IContentDescription.BOM_UTF_16BE) {
				return "UTF-16BE"; //$NON-NLS-1$
			} else if (bom == IContentDescription.BOM_UTF_16LE) {
				return "UTF-16LE"; //$NON-NLS-1$
			}
		}
		// Never null: an empty string comes back when there is no description or the mark is
		// unknown.
		return ""; //$NON-NLS-1$
	}

	/**
	 * Gets the Content Type for a stream, falling back to the name only. The stream is closed
	 * afterwards. Return null if there isn't a defined content type.
	 * 
	 * @param stream
	 *            The stream from which to get the content type, may be null
	 * @param resourceName
	 *            The name of the resource
	 * @return The content type for the given stream
	 */
	public static IContentType getContentTypeFor(InputStream stream, String resourceName) {
		IContentType foundContentType = null;
		// A null stream or a failed content read falls back to a lookup by name only; read errors
		// are logged, not thrown.
		if (stream != null) {
			try {
				foundContentType = Platform.getContentTypeManager().findContentTypeFor(stream, resourceName);
			} catch (IOException e) {
				StatusUtil.log(ResourceUtil.class, e);
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
		if (foundContentType == null) {
			// Do non content-specific test
			foundContentType = Platform.getContentTypeManager().findContentTypeFor(resourceName);
		}
		return foundContentType;
	}
	
	
	/**
	 * Gets the file extension portion of a file name
	 * @param filename file name with optional relative path
	 * @return the pattern for the file extension of the filename, null if no file extension
	 */
	public static String getFileExtension(String filename){
		// Lower-cased pattern of the last dot's suffix, e.g. "Notes.TXT" gives "*.txt"; "notes"
		// and "notes." give null.
		int index = filename.lastIndexOf('.');
		if(index == -1){ // no extension
			return null;
		} else if (index == filename.length() - 1){ //no extension
			return null;
		} else {
			return "*." + filename.substring(index + 1).toLowerCase(); //$NON-NLS-1$
		}
	}
	
	
	public static boolean isFolder (String contentType) {
		return contentType.equals(FOLDER_TYPE);
	}
	
	/**
	 * Validates that a MIME type is formatted correctly.
	 * 
	 * @param mime MIME to validate 
	 * @return true if the MIME type is valid
	 */
	public static boolean validMimeType(String mime) {
		// One slash between two runs of word characters, joined only by single '+' or '-';
		// "text/plain" passes, "a--b/c" and dotted names fail.
		return mime.matches("\\w((\\+|-)?\\w)*/\\w((\\+|-)?\\w)*"); //$NON-NLS-1$
	}
	
	/**
	 * Gets the current contents of the resource
	 * @param targetPath the target path to load
	 * @return the contents of the resource
	 * @throws CoreException
	 */
	public static DisposableInputStreamProvider getCurrentFileContents(IPath targetPath) throws CoreException {
		try {
			IFile theFile = getFile(targetPath);
			if(theFile == null){
				return new EmptyInputStreamProvider();
			}
			// Size hint of 1024 * 1024 bytes, used when the file size cannot be fetched.
			long estimatedLength = 1048576L;
			try {
				IFileStore theStore = EFS.getStore(theFile.getLocationURI());
				IFileInfo info = theStore.fetchInfo();
				estimatedLength = info.getLength();
			} catch (CoreException e) {
				// Do nothing, we'll use the default estimated length
			}
			TemporaryOutputStream outputStream = TemporaryOutputStream.getEstimatedSizeTemporaryOutputStream(estimatedLength);
			InputStream currentInputStream = null;
			boolean success = false;
			try {
				currentInputStream = theFile.getContents();
				byte[] buffer = new byte[4096];
				int read;
				do {
					// read may return 0; only -1 ends the loop.
					read = currentInputStream.read(buffer);
					if (read > 0) {
						outputStream.write(buffer, 0, read);
					}

				} while (read != -1);
				currentInputStream.close();
				// Cleared so the finally block does not close the stream a second time.
				currentInputStream = null;
				success = true;
			} finally {
				if (currentInputStream != null) {
					try {
						currentInputStream.close();
					} catch (IOException e) {
						//noop
					}
				}
				// The temporary output is disposed on failure; on success the caller owns it and
				// must dispose it.
				if (!success) {
					try {
						outputStream.dispose();
					} catch (IOException e) {
						//noop
					}
				}
			}
			return outputStream;
		} catch (IOException e) {
			// I/O failures reach the caller as a CoreException.
			throw new CoreException(StatusUtil.newStatus(InputStreamUtil.class, e));
		}
	}
	
	public static IStorage getStorageForPath(IPath targetPath){
		IStorage storage;
		IFile file = ResourceUtil.getFile(targetPath);
		// Missing, unresolvable or closed-project files read as empty storage instead of failing.
		if(file == null || !file.exists() || !file.getProject().isOpen()){
			storage = new InputStreamStorage(new EmptyInputStreamProvider());
		}else{
			storage = file;
		}
		return storage;
	}
	
}
