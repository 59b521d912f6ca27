package com.ibm.team.workitem.rcp.core.internal;

import com.ibm.team.workitem.client.internal.util.FileContentTypeUtils;
import com.ibm.team.workitem.common.internal.util.InternalContentTypeUtils;

import java.io.File;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;

/**
 * Delegates to <code>FileContentTypeUtils</code> and
 * <code>InternalContentTypeUtils</code>.
 */
public class ContentTypeUtils {

	/**
	 * See {@link FileContentTypeUtils#getContentType(File)}
	 * 
	 * @param file file to determine the content for
	 * @return the content type
	 * @throws CoreException
	 */
	public static IContentType getContentType(File file) throws CoreException {
		// This is a pure pass-through. Any CoreException or result comes unchanged from
		// FileContentTypeUtils.
		return FileContentTypeUtils.getContentType(file);
	}
	
	/**
	 * See {@link FileContentTypeUtils#getContentDescription(IFileStore)}
	 * 
	 * @param file file to determine the content for
	 * @return the content description
	 * @throws CoreException
	 */
	public static IContentDescription getContentDescription(IFileStore file) throws CoreException {
		// This is a pass-through. The argument is an IFileStore here, not a java.io.File as in
		// getContentType.
		return FileContentTypeUtils.getContentDescription(file);
	}
	
	/**
	 * See {@link InternalContentTypeUtils#getMIMEType(String, IContentDescription)}
	 */
	public static String getMIMEType(String filename, IContentDescription contentDescription) {
		// The two getMIMEType overloads differ only in their second parameter. A bare null
		// argument is ambiguous and will not compile, so callers must cast it.
		return InternalContentTypeUtils.getMIMEType(filename, contentDescription);
	}
	
	/**
	 * See {@link InternalContentTypeUtils#getMIMEType(String, IContentType)}
	 */
	public static String getMIMEType(String filename, IContentType contentType) {
		return InternalContentTypeUtils.getMIMEType(filename, contentType);
	}
	
	/**
	 * See {@link InternalContentTypeUtils#guessFileExtension(String)}
	 */
	public static String guessFileExtension(String mimeType) {
		// This maps a MIME type back to an extension, the reverse of getMIMEType, through
		// InternalContentTypeUtils.
		return InternalContentTypeUtils.guessFileExtension(mimeType);
	}
	
	/**
	 * See {@link InternalContentTypeUtils#getCharSet(IContentDescription, String)}
	 */
	public static String getCharSet(IContentDescription contentDescription, String mimeType) {
		return InternalContentTypeUtils.getCharSet(contentDescription, mimeType);
	}

}
