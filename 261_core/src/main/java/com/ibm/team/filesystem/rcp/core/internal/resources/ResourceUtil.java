package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.internal.patch.CommonContentUtil;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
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
 * Utility class for working with resources.
 */
public class ResourceUtil {
    /**
     * Compared by exact, case-sensitive string equality in isFolder.
     */
    public static final String FOLDER_TYPE = "inode/directory"; //$NON-NLS-1$

    /**
     * Returns a content properties from the given file. Returns
     * default binary content properties if the file does not exist.
     * 
     * @param file the file to get properties from.
     * @return the file's content properties, or default properties (never <code>null</code>)
     * @exception CoreException if obtaining the file properties encounters an error.
     */
    public static ContentProperties getContentPropertiesNotNull(IFile file) throws CoreException {
        // Null only when the file does not exist.
        ContentProperties result = getContentProperties(file);
        if (result == null) {
            // A missing file is reported as binary with no content type, an unknown encoding and
            // no line delimiter, flagged as default binary.
            return new ContentProperties(null, CommonContentUtil.CHARACTER_ENCODING_UNKNOWN, "application/unknown", //$NON-NLS-1$
                            LineDelimiter.LINE_DELIMITER_NONE, false, true);
        }
        
        return result;
    }

    /**
     * Returns a content properties from the given file, <code>null</code> if local file does not exist.
     * Possibly throws an exception if the text properties cannot be retrieved.
     * 
     * @param file
     *            the file to get properties from.
     * @return the file's content properties, or <code>null</code> if the file does not exist.
     * @exception CoreException
     *                if obtaining the file properties encounters an error.
     */
	public static ContentProperties getContentProperties(IFile file) throws CoreException {
        // Nothing is derived for a file that is not there; callers must handle null.
        if (!file.exists())
           return null;
        
        // determine encoding for the file
        CoreException encodingException = null;
        String encoding = null;
        try {
            encoding = file.getCharset(true);
        } catch (CoreException e) {
            // The charset failure is held back: it is rethrown below only if the file turns out to
            // be text, otherwise the encoding stays null.
            encodingException = e;
        }
        
        // determine mime type and line delimiter from the model
        IShareable shareable = new ShareableResource(file);
        // Values stored in the model win; the preference lookup below only fills in what these
        // leave null.
        String mimeType = shareable.getContentType();
        LineDelimiter lineDelimiter = shareable.getLineDelimiter();
        
        // Use the IContentTypeManager to look up the content type
        IContentType contentType = getContentTypeFor(file);

        // get extension information
        ContentPropertiesPreferenceManager pdManager = new ContentPropertiesPreferenceManager();
        // The preference is matched by content type and file name and supplies the fallback MIME
        // type, delimiter and whether any preference exists.
        ContentPropertiesPreference pref = pdManager.get(contentType, file.getName());

        // determine the mime type and line delimiter if not specified in the model
        if (mimeType == null)
            mimeType = pref.getMimeType();

        if (lineDelimiter == null)
            lineDelimiter = pref.getLineDelimiter();

        // determine if it is text
        boolean isText = isText(mimeType, contentType);
        // Default binary is true only for a non-text file that has no preference anywhere in its
        // hierarchy.
        boolean defaultBinary = isText ? false : !pref.preferenceHeiarchyExists();

        // Throw the original exception if it is a text file
        // because we could not get all the properties.
        // If it is a binary file then we continue with the a
        //  null encoding.
        if (isText && encodingException != null)
            throw encodingException;

        // construct the object
        return new ContentProperties(contentType, encoding, mimeType, lineDelimiter, isText, defaultBinary);
    }

    /**
     * Returns a content properties for the given file contents and name. The stream is closed
     * by this method.
     * 
     * @param is
     *            the file stream.
     * @param fileName
     *            the filename.
     * @return the file's content properties (never <code>null</code>).
     */
    public static ContentProperties getContentProperties(InputStream is, String fileName){
        
    	// determine encoding and content type
        IContentType contentType = null;
        String encoding = null;
        try
        {
	        // The stream is read here to sniff the charset and byte order mark, so it cannot be
	        // reused afterwards.
	        IContentDescription description = Platform.getContentTypeManager().getDescriptionFor(is, fileName,
	        		new QualifiedName[]{IContentDescription.CHARSET, IContentDescription.BYTE_ORDER_MARK});
	        encoding = getEncoding(description);
	        // With no description, the content type stays null and the preference is matched on
	        // the file name alone.
	        if(description != null)
	        	contentType = description.getContentType();
        } 
        catch (IOException e) 
        {
        	//ignore
		} finally {
			// The stream is closed on every path, as the contract promises; close failures are
			// ignored, and a read failure leaves type and encoding unset.
			try {is.close();} catch (IOException e) {}
		}

        ContentPropertiesPreferenceManager pdManager = new ContentPropertiesPreferenceManager();
        ContentPropertiesPreference pref = pdManager.get(contentType, fileName);
        // Unlike the IFile overload, every property here, text-ness included, comes from the
        // preference and not from the sniffed content type.
        String mimeType = pref.getMimeType();
        LineDelimiter lineDelimiter = pref.getLineDelimiter();

        // determine if it is text
        boolean isText = pref.isText();

        // default
        if (isText && encoding == null) {
            // Text with no detected encoding falls back to the JVM's default charset.
            encoding = System.getProperty("file.encoding"); //$NON-NLS-1$
        }
        
        boolean defaultBinary = isText ? false : !pref.preferenceHeiarchyExists();
        
        // construct the object
        return new ContentProperties(contentType, encoding, mimeType, lineDelimiter, isText, defaultBinary);
    }

    /**
     * The content type is guessed from the file name only; the contents are never read.
     */
    public static boolean isText(String mimeType, String fileName) {
        IContentType contentType = getContentTypeFor(fileName);
        return isText(mimeType, contentType);
    }

    /**
     * Decides if a resource is of text type based on the content type or the MIME type. This method should only
     * be called for resources that represent files. It should not be called for folders.
     * 
     * @param mimeType
     *            the MIME type, may be <code>null</code>
     * @param contentType
     *            the content type, may be <code>null</code>
     * @return <code>true</code> if mimeType starts with "text" or the content type is a kind of text, <code>false</code> otherwise.
     */
    public static boolean isText(String mimeType, IContentType contentType) {
        // A plain prefix test: "text/plain" and "text/html" both match, as does any string
        // beginning with "text".
        if ((mimeType != null) && mimeType.startsWith("text")) { //$NON-NLS-1$
            return true;
        }
        // Covers types that inherit from the text content type, whatever MIME type was given.
        if ((contentType != null) && contentType.isKindOf(ContentPropertiesPreferenceManager.ICONTENT_TYPE_TEXT)) {
            return true;
        }
        return false;
    }
    
    /**
	 * <p>Create the container and all of its missing parents.</p>
	 * 
	 * @param container Container to be created.
	 * @param monitor Progress monitor.
	 * @throws CoreException if a problem occurs in creating the workspace
	 * resources that correspond to the path.
	 */
	public static void createPath(IContainer container, IProgressMonitor monitor) throws CoreException {
		// 100 ticks: half for creating this container or its parents, half for creating or opening
		// it.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		// The root always exists and ends the recursion up the parent chain.
		if (container.exists() || container instanceof IWorkspaceRoot)
			return;

		if (container instanceof IProject) {
		    IProject project = (IProject) container;
			// A new project is closed; it is opened so folders can be created inside it.
			project.create(progress.newChild(50));
			project.open(progress.newChild(50));
		} else if (container instanceof IFolder) {
		    IFolder folder = (IFolder) container;
			// Parents are created first, so a folder in a missing project creates the project too.
			createPath(folder.getParent(), progress.newChild(50));
			folder.create(false, true, progress.newChild(50));
		}
	}
	
	/**
	 * Any exception from the workspace lookup is swallowed and turned into null.
	 */
	public static IFile getFile(IPath targetPath) {
	    try {
	    	return ResourcesPlugin.getWorkspace().getRoot().getFile(targetPath);
	    } catch (Exception e) {
	    	// ignore
	    }
	    return null;
	}

	public static IContainer getContainer(org.eclipse.core.runtime.IPath targetPath) {
		IContainer target;
	    // No segments means the root, one the project, more a folder; the handle need not exist.
	    if (targetPath.segmentCount() == 0)
	    	target =  ResourcesPlugin.getWorkspace().getRoot();
	    else if (targetPath.segmentCount() == 1)
	    	target = ResourcesPlugin.getWorkspace().getRoot().getProject(targetPath.segment(0));
	    else 
	    	target = ResourcesPlugin.getWorkspace().getRoot().getFolder(targetPath);
	    return target;
	}

	public static IResource getResource(IPath targetPath) {
		// A path of two or more segments may be a file or a folder. The file wins unless only the
		// folder exists; when neither exists, the file handle is returned.
		if (targetPath.segmentCount() >= 2) {
		    IContainer ws = ResourcesPlugin.getWorkspace().getRoot();
			IFile file = ws.getFile(targetPath);
		    if (!file.exists()) {
		    	IContainer container = getContainer(targetPath);
		    	if (container.exists()) {
		    		return container;
		    	}
		    }
		    return file;
		} else {
	    	// Zero or one segment can only be the root or a project.
	    	return getContainer(targetPath);
	    }
	}
	
    /**
     * Returns the content type for the given (existing) file in the local workspace. Returns <code>null</code> if couldn't
     * determine content type, for example: if file does not exist.
     * 
     * @param resource
     *            the file
     * @return the content type or <code>null</code>
     * @exception CoreException
     *                if there is a problem accessing the file content and/or attributes
     */
    public static IContentType getContentTypeFor(IFile resource) throws CoreException {
        if (!resource.exists()) {
            return null;
        }
        // The description can be null when no content type matches the file.
        IContentDescription contentDescription = resource.getContentDescription();
        if (contentDescription == null) {
            return null;
        }
        return contentDescription.getContentType();
    }

    /**
     * Returns the content type for the given file. Return <code>null</code> if platform does not know about the type.
     * 
     * @param fileName
     *            the name of the file
     * @return the content type or <code>null</code> if it does not exist.
     */
    public static IContentType getContentTypeFor(String fileName) {
        return Platform.getContentTypeManager().findContentTypeFor(fileName);
    }
    
    private static String getEncoding(IContentDescription description)
    {
        if(description != null)
        {
            // A byte order mark, when present, takes precedence over the declared charset.
            byte[] bom = (byte[]) description.getProperty(IContentDescription.BYTE_ORDER_MARK);
            if(bom == null)
            	return (String)description.getProperty(IContentDescription.CHARSET);
            
            if(bom == IContentDescription.BOM_UTF_8)
            	return "UTF-8"; //$NON-NLS-1$
            if(bom == IContentDescription.BOM_UTF_16BE)
            	return "UTF-16BE"; //$NON-NLS-1$
            if(bom == IContentDescription.BOM_UTF_16LE)
            	return "UTF-16LE"; //$NON-NLS-1$
        }
        
        // With no description the result is an empty string, not null.
        return ""; //$NON-NLS-1$
    }

    public static IContentType getContentTypeFor(InputStream is, String fileName) 
    {
	    // Detection from the stream comes first. A null stream, a read failure or no match falls
	    // back to the name alone. A given stream is always closed.
	    IContentType contentType = null;
	    if(is != null)
	    {
	    	try {
	    		contentType = Platform.getContentTypeManager().findContentTypeFor(is, fileName);
	    	} catch (IOException e) {
	    		StatusUtil.log(ResourceUtil.class, e);
	    	} finally {
				try {is.close();} catch (IOException e) {}
			}
	    }
	    
	    if(contentType == null)
	    	contentType = Platform.getContentTypeManager().findContentTypeFor(fileName);	    	
	   
	    return contentType;
    }
    
	/**
	 * Helper method for converting from a filename to an "Open with" style
	 * extension. This method takes the part of the filename after the last dot,
	 * makes it lower case and prefixes it with "*." (such as asdf.Java to *.java).
	 * 
	 * @param filename Filename to get extension for.
	 * @return Simple "Open with" style extension, or <code>null</code> if there is none.
	 */
	public static String getFileExtension(String filename) {
	    // Only the last dot counts: "a.tar.GZ" gives "*.gz", and ".project" gives "*.project".
	    int index = filename.lastIndexOf('.');
	    if (index == -1)
	    	return null; // No extension
	    else if (index == filename.length() - 1)
	    	return null; // A trailing dot
	    return "*." + filename.substring(index + 1).toLowerCase(); //$NON-NLS-1$
	}
	
	/**
	 * <p>Check if the given content type is that of a folder.</p>
	 * @param contentType Content type.
	 * @return <code>true</code> if the given content type is that of a folder.
	 */
	public static boolean isFolder(String contentType) {
		// Throws NullPointerException for a null argument.
		return contentType.equals(FOLDER_TYPE);
	}
	
	public static boolean validMimeType(String mime) {
		// Each side is word characters with a single "+" or "-" allowed between them:
		// "image/svg+xml" matches, but "application/vnd.ms-excel" and "text/plain; charset=UTF-8"
		// do not.
		return mime.matches("\\w((\\+|-)?\\w)*/\\w((\\+|-)?\\w)*"); //$NON-NLS-1$
	}
}
