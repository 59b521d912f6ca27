/*
 * Works out a MIME type and content description for a file, as used when a photo is uploaded.
 * getContentDescription reads the file through the platform content type manager. getMIMEType then
 * maps the detected content type, walking up its base types, to text/plain or text/xml. When there
 * is no description or no match, it falls back to the file-name suffix: jpg, gif or png, and
 * otherwise application/unknown.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;

public class ContentTypeUtilities
{

	public static IContentDescription getContentDescription(File file) throws IOException
	{
		InputStream stream = null;
		try
		{
			stream = new FileInputStream(file);
			// ALL asks for every description property, including the charset that the caller
			// reads; the result is null when no content type matches.
			IContentDescription contentDescription = Platform.getContentTypeManager().getDescriptionFor(stream, file.getName(), IContentDescription.ALL);
			return contentDescription;
		}
		finally
		{
			if (stream != null)
				try
				{
					// A close failure is ignored, since the description has already been read by
					// then.
					stream.close();
				} catch (IOException e)
				{
				}
		}
	}
	
	public static String getMIMEType(File file, IContentDescription contentDescription)
	{
		if (contentDescription == null)
			return getMIMEType(file.getName());
		return getMIMEType(file.getName(), contentDescription.getContentType());
	}

	private static String getMIMEType(String filename, IContentType contentType) 
	{
		if (contentType == null)
			return getMIMEType(filename);
		if ("org.eclipse.core.runtime.text".equals(contentType.getId())) //$NON-NLS-1$
			return "text/plain"; //$NON-NLS-1$
		if ("org.eclipse.core.runtime.xml".equals(contentType.getId())) //$NON-NLS-1$
			return "text/xml"; //$NON-NLS-1$
		// Recurses through base types until one matches or none is left, so a type derived from
		// plain text maps to "text/plain".
		return getMIMEType(filename, contentType.getBaseType());
	}

	private static String getMIMEType(String filename) 
	{
		if (filename == null)
			return "application/unknown"; //$NON-NLS-1$
		// Suffix checks are case-sensitive and exact, so "photo.JPG" and "photo.jpeg" both give
		// "application/unknown".
		if (filename.endsWith(".jpg")) //$NON-NLS-1$
			return "image/jpeg"; //$NON-NLS-1$
		if (filename.endsWith(".gif")) //$NON-NLS-1$
			return "image/gif"; //$NON-NLS-1$
		if (filename.endsWith(".png")) //$NON-NLS-1$
			return "image/png"; //$NON-NLS-1$
		return "application/unknown"; //$NON-NLS-1$
	}
}
