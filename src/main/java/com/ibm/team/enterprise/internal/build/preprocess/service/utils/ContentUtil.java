/*
 * Joins a string array with one delimiter character and stores the result through the repository
 * content service as UTF-8 plain text, returning the stored content. A null service, a null or
 * empty array, or any null or empty element yields null, and then nothing is stored. The private
 * constructor keeps callers from creating instances, so all work goes through the static methods.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ContentUtil {

	static {
		new ContentUtil();
	}

	private ContentUtil() {
		super();
	}
	
	public static IContent stringArrayToContent(final IContentService contentService, final String[] strings,final char delimiter) throws TeamRepositoryException, IOException {
		if (contentService == null || strings == null || strings.length == 0) {
			return null;
		}
		IContent content = null;
		if (contentService != null && strings != null && strings.length > 0) {
			// join the strings, separated by the delimiter
			StringBuffer stringContent = new StringBuffer();
			// The delimiter goes only between elements: {"a","b","c"} with ',' becomes "a,b,c",
			// with no trailing delimiter.
			for (int i = 0; i < strings.length; i++) {
				// One blank element stops the whole join, and no partial content is stored.
				if (strings[i] == null || strings[i].equals("")) { //$NON-NLS-1$
					return null;
				}
				stringContent.append(strings[i]);
				if (i < strings.length - 1) {
					stringContent.append(delimiter);
				}
			}
			content = storeContent(contentService,"text/plain",stringContent.toString());  //$NON-NLS-1$

		}
		return content;
	}
	
	private static synchronized IContent storeContent(IContentService contentService,String contentType,String contentString) throws IOException,
			TeamRepositoryException {
		String charEncode = "UTF-8"; //$NON-NLS-1$

		// The size passed on is the UTF-8 byte count, which can exceed the character count: "é" is
		// one char but two bytes.
		byte[] bytes = contentString.getBytes(charEncode);
		InputStream is = new ByteArrayInputStream(bytes);
		// Hashing reads the stream to its end, so a new stream over the same bytes is built for
		// the store call.
		HashCode hashCode = HashCode.createHashCode(is);
		is = new ByteArrayInputStream(bytes);
		IContent content = contentService.storeContent3("text/plain", charEncode, LineDelimiter.LINE_DELIMITER_NONE, is, //$NON-NLS-1$
				bytes.length, null, hashCode);
		is.close();
		return content;
	}

}
