package com.ibm.team.build.internal.client.util;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.internal.common.helper.FileHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Helper methods for managing content.
 */
public class ContentUtil {

	static {
		new ContentUtil();
	}

	/**
	 * Constructor
	 */
	private ContentUtil() { }

	/**
	 * Get content type for file name.
	 *
	 * @param fileName the file name
	 * @return the content type, 
	 * or <code>null</code> if the file suffix is not recognized
	 */
	public static String getContentTypeFromFileName(String fileName) {
		// A null or empty name is rejected. The JDK map is consulted first; ".log" maps to
		// text/plain only when the JDK has no type for it.
		ValidationHelper.validateNotEmpty("fileName", fileName); //$NON-NLS-1$
	    FileNameMap map = URLConnection.getFileNameMap();
	    String contentType = map.getContentTypeFor(fileName);
	    if (contentType == null) {
	    	// check for build log file
	    	if (FileHelper.hasFileSuffix(fileName, new String[] { ".log" })) { //$NON-NLS-1$
	    		contentType = "text/plain"; //$NON-NLS-1$
	    	}
	    }
	    return contentType;
	}
	
	/**
	 * Answers if the content type indicates text based content
	 */
	public static boolean isTextContentType(String contentType) {
		// Trimmed and lower-cased with a fixed locale, so " TEXT/HTML" counts as text. Null gives
		// false.
		return contentType != null && contentType.trim().toLowerCase(Locale.ENGLISH).startsWith("text"); //$NON-NLS-1$
	}
	
	/**
	 * Store the specified string value as plain text content in the specified team repository.
	 * 
	 * @param teamRepository The team repository to use to store the content.
	 * @param stringContent The string value to store.
	 * @return The stored content.
	 * @throws TeamRepositoryException
	 */
	public static IContent stringToContent(ITeamRepository teamRepository, String stringContent)
			throws TeamRepositoryException {
		return stringToContent(teamRepository, stringContent, null);
	}

	/**
	 * Store the specified string value as plain text content in the specified team repository.
	 * 
	 * @param teamRepository The team repository to use to store the content. Can be <code>null</code>.
	 * @param stringContent The string value to store. Can be <code>null</code>, in which case nothing is stored.
	 * @param progressMonitor The progress monitor to use for reporting progress to the user. It is the caller's responsibility to call done() on the given monitor. Accepts <code>null</code>, indicating that no progress should be reported and that the operation cannot be cancelled.
	 * @return The stored content, or <code>null</code> if nothing was stored.
	 * @throws TeamRepositoryException
	 */
	public static IContent stringToContent(ITeamRepository teamRepository, String stringContent, IProgressMonitor progressMonitor)
			throws TeamRepositoryException {

		IContent content = null;
		// A null repository or string stores nothing and returns null. An empty string is still
		// stored.
		if ((teamRepository != null) && (stringContent != null)) {
			// store content
			content = teamRepository.contentManager().storeContent("text/plain", stringContent, progressMonitor); //$NON-NLS-1$
		}
		return content;
	}

	/**
	 * Get content as string
	 * 
	 * @param teamRepository The team repository
	 * @param content The content
	 * @param progressMonitor The progress monitor to use for reporting progress to the user. It is the caller's responsibility to call done() on the given monitor. Accepts <code>null</code>, indicating that no progress should be reported and that the operation cannot be cancelled.
	 * @return String for content. Empty string if no content found.
	 * @throws TeamRepositoryException
	 */
	public static String contentToString(ITeamRepository teamRepository, IContent content, IProgressMonitor progressMonitor)
			throws TeamRepositoryException {
		// Missing content and empty content both produce "", so callers cannot tell them apart.
		String stringContent = ""; //$NON-NLS-1$
		if ((content != null) && (teamRepository != null)) {
			// get the content as a string
			ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream(8192);
			IContentManager contentManager = teamRepository.contentManager();
			contentManager.retrieveContent(content, byteArrayOS, progressMonitor);
			String encoding = content.getCharacterEncoding();
			// Content that records no encoding is decoded as UTF-8.
			if (encoding == null) {
				encoding = "UTF-8"; //$NON-NLS-1$
			}
			try {
				stringContent = byteArrayOS.toString(encoding);
			} catch (UnsupportedEncodingException uee) {
				throw new TeamBuildException(uee);
			}
		}
		return stringContent;
	}

	/**
	 * Copy content in IContent to a file.
	 * 
	 * @param teamRepository The team repository
	 * @param content The content
	 * @param monitor The progress monitor to use for reporting progress to the user. Accepts <code>null</code>, indicating that no progress should be reported and that the operation cannot be cancelled.
	 * @param filePath - path string for location of the file to be created.
	 */
	public static File contentToFile(ITeamRepository teamRepository, IContent content,
			IProgressMonitor monitor, String filePath) throws TeamRepositoryException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		File outFile = null;
		if (content != null && teamRepository != null) {
			FileOutputStream outputStream = null;
			InputStream inputStream = null;
			try {
				outFile = new File(filePath);
				// An existing file is not removed, but FileOutputStream truncates it, so its old
				// contents are replaced.
				if (!outFile.exists()) {
					outFile.createNewFile();
				}
				outputStream = new FileOutputStream(outFile);
				IContentManager contentManager = teamRepository.contentManager();
				inputStream = contentManager.retrieveContentStream(content, monitor);
				// The estimated length, cast to int, becomes the monitor's total work. copyFile
				// calls beginTask and done on the monitor passed in.
				copyFile(inputStream, outputStream, (int) content.getEstimatedConvertedLength(), monitor);
			} catch (IOException ioe) {
				// IO failures are wrapped with the repository set as the origin.
				TeamRepositoryException tre = new TeamRepositoryException(ioe);
				tre.setOrigin(teamRepository);
				throw tre;
			} finally {
				// Close failures are ignored, so they cannot replace an exception already thrown
				// from the try block.
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) { /* ignore */
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) { /* ignore */
					}
				}
			}
		}
		// Null is returned when the content or repository is null; filePath is not checked.
		return outFile;
	}

	/**
	 * Copy the data at the passed-in inputStream to the passed-in output stream.
	 * 
	 * @param inStream
	 * @param outStream
	 * @param length
	 * @param monitor
	 * @throws IOException 
	 */
	private static void copyFile(InputStream inStream, OutputStream outStream, int length,
			IProgressMonitor monitor) throws IOException {
		// Cancellation is checked once per chunk of up to 32000 bytes. done() always runs, even on
		// failure.
		byte[] buffer = new byte[32000];
		monitor.beginTask(Messages.ContentUtil_RETRIEVING_CONTENT_PROGRESS, length);
		try {
			int numbytes = inStream.read(buffer);
			while (numbytes > -1) {
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				outStream.write(buffer, 0, numbytes);
				numbytes = inStream.read(buffer);
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Convert array of strings to content.
	 * 
	 * @param teamRepository The team repository to use to store the content.
	 * @param strings
	 * @param delimiter - character used to separate the strings
	 * @return The stored content.
	 * @throws TeamRepositoryException
	 */
	public static IContent stringArrayToContent(ITeamRepository teamRepository, String[] strings, char delimiter)
			throws TeamRepositoryException {

		// Returns null for a null repository, or for a null or empty array. Line 501 also returns
		// null, storing nothing, if any element is null or empty.
		if (teamRepository == null || strings == null || strings.length == 0) {
			return null;
		}

		IContent content = null;
		if ((teamRepository != null) && (strings != null) && (strings.length > 0)) {
			StringBuffer stringContent = new StringBuffer();
			for (int i = 0; i < strings.length; i++) {
				if (strings[i] == null || strings[i].equals("")) { //$NON-NLS-1$
					return null;
				}
				stringContent.append(strings[i]);
				// The delimiter goes only between entries. For example, {"a","b","c"} with ','
				// becomes "a,b,c". Entries containing the delimiter will not come back intact from
				// contentToStringArray.
				if (i < strings.length - 1) {
					stringContent.append(delimiter);
				}
			}
			// store content
			content = teamRepository.contentManager().storeContent("text/plain", stringContent.toString(), null); //$NON-NLS-1$
			return content;
		}
		return content;
	}

	/**
	 * Get content as array of strings
	 * 
	 * @param teamRepository
	 *            The team repository
	 * @param content
	 *            The content
	 * @param delimiter - delimiter used to separate the strings in a single entry.
	 * @param progressMonitor The progress monitor to use for reporting progress to the user. It is the caller's responsibility to call done() on the given monitor. Accepts <code>null</code>, indicating that no progress should be reported and that the operation cannot be cancelled.
	 * @return Strings for content, or <code>null</code> if the repository or content is <code>null</code>
	 * @throws TeamRepositoryException
	 */
	public static String[] contentToStringArray(ITeamRepository teamRepository, IContent content, char delimiter, IProgressMonitor progressMonitor)
			throws TeamRepositoryException {
		// Null is returned only for a null repository or content. Empty content gives an empty
		// array.
		if (teamRepository == null || content == null) {
			return null;
		}
		ArrayList strings = new ArrayList();
		if ((content != null) && (teamRepository != null)) {
			// get the content as a string
			ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream(8192);
			IContentManager contentManager = teamRepository.contentManager();
			contentManager.retrieveContent(content, byteArrayOS, progressMonitor);
			// the platform default encoding is used
			String stringContent = byteArrayOS.toString();
			if (stringContent.length() > 0) {
				// tokenize the string and add to array list
				String delimiterString = new String(new char[] { delimiter });
				// StringTokenizer merges consecutive delimiters and drops empty tokens. For
				// example, "a,,b" yields {"a","b"}, so empty entries never come back.
				StringTokenizer tokenizer = new StringTokenizer(stringContent, delimiterString);
				while (tokenizer.hasMoreTokens()) {
					strings.add(tokenizer.nextToken());
				}
			}
		}
		// return strings array
		String[] stringArray = (String[]) strings.toArray(new String[strings.size()]);
		return stringArray;
	}
}
