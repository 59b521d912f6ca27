/*
 * Wraps another content examiner and replaces the encoding it reports with the one stored on the
 * server for the file. examine asks the wrapped examiner first, then reads the shareable's
 * "isBinary" metadata property. Binary files get an empty encoding, an unknown MIME type and no
 * line delimiter; other files keep the wrapped examiner's MIME type, delimiter, merge content type
 * and text flag, paired with the server encoding. findStoredProperties builds properties from the
 * stored file item info alone, getEncoding returns its encoding, and both paths resolve the
 * encoding through retrieveServerEncoding's fallbacks.
 */
package com.ibm.team.enterprise.scmee.common;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IContentExaminer;
import com.ibm.team.filesystem.client.IContentProperties;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.magic.ContentProperties;
import com.ibm.team.filesystem.common.FileLineDelimiter;

import java.nio.charset.Charset;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Decorator for enforcing the correct encoding is returned by content examiners.
 */
public class EncodedContentExaminer implements IContentExaminer {
	
	private static final String DEFAULT_SCM_ENCODING = "UTF-8";
	private final IContentExaminer parentExaminer;

	public EncodedContentExaminer(IContentExaminer contentExaminer) {
		parentExaminer = contentExaminer;
	}

	@Override
	public IContentProperties examine(IShareable shareable, IProgressMonitor monitor) throws FileSystemException {
		
		// Three units of work: the wrapped examine, the metadata read and the file item info
		// fetch, one unit each.
		final SubMonitor progress = SubMonitor.convert(monitor, 3);
		
		// Obtain the content properties info
		IContentProperties properties = parentExaminer.examine(shareable, progress.newChild(1));

		// Boolean.valueOf is true only for "true" in any case, so a missing property (null) leaves
		// the file treated as text.
		boolean isBinaryCode = Boolean.valueOf((String)(shareable.getMetadataProperties(progress.newChild(1)).getCurrentProperties().get("isBinary")));
		
		if(isBinaryCode){
			return new ContentProperties("","application/unknown",FileLineDelimiter.LINE_DELIMITER_NONE);
		}
		
		// For SCM-managed content, force the encoding to the server stored encoding
		final String encoding = retrieveServerEncoding(((Shareable)shareable).getFileItemInfo(progress.newChild(1)));
		return new ContentProperties(encoding, properties.getMimeType(), properties.getLineDelimiter(), 
				properties.getContentTypeForMerge(), properties.isText());
	}
	
	private String retrieveServerEncoding(final FileItemInfo info) throws FileSystemException {
		String enc = null;
		if (info != null){
			enc = info.getStoredEncoding();
		}
		// Fallback order is stored encoding, then the JAZZ_LANG environment variable, then UTF-8,
		// with blank values counted as missing. For example, a stored "  " with JAZZ_LANG unset
		// resolves to UTF-8.
		if (enc == null || enc.trim().length() < 1){
			enc = System.getenv("JAZZ_LANG");
			if (enc == null || enc.trim().length() < 1){
				enc = DEFAULT_SCM_ENCODING;
			}
		}
		// An unsupported name such as one the JVM does not know is replaced by UTF-8, so callers
		// always get a usable charset name.
		if (!Charset.isSupported(enc)){
			enc = DEFAULT_SCM_ENCODING;
		}
		return enc;
	}

	public IContentProperties findStoredProperties(IShareable shareable, IProgressMonitor monitor)
			throws FileSystemException {
			
		// This metadata read happens before progress exists and is not reported to the caller's
		// monitor.
		boolean isBinaryCode = Boolean.valueOf((String)(shareable.getMetadataProperties(new NullProgressMonitor()).getCurrentProperties().get("isBinary")));
		
		if(isBinaryCode){
			return new ContentProperties("","application/unknown",FileLineDelimiter.LINE_DELIMITER_NONE);
		}
			
		final SubMonitor progress = SubMonitor.convert(monitor, 100);
		final FileItemInfo fileItemInfo = ((Shareable)shareable).getFileItemInfo(progress.newChild(25));
		String mimeType = "application/unknown";
		FileLineDelimiter delimiter = FileLineDelimiter.LINE_DELIMITER_NONE;
		// With no file item info, the defaults stay and the encoding comes from the JAZZ_LANG or
		// UTF-8 fallback.
		if (fileItemInfo != null) {
			mimeType = fileItemInfo.getContentType();
			delimiter = fileItemInfo.getLineDelimiter();
		}
		return new ContentProperties(retrieveServerEncoding(fileItemInfo), mimeType,
				delimiter);
	}

	public String getEncoding(IShareable shareable, IProgressMonitor monitor)
			throws FileSystemException {
		// Uses only the stored properties, without the wrapped examiner.
		return findStoredProperties(shareable, monitor)
			.getEncoding();
	}

}
