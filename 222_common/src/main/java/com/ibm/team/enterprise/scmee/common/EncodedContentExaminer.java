/*
 * A content examiner that wraps a parent examiner and replaces the encoding with one resolved from
 * the server copy of the file. It takes the stored encoding first, then the JAZZ_LANG environment
 * variable, then UTF-8. Any name the JVM cannot use also becomes UTF-8. Files whose metadata marks
 * them as binary short-circuit to an empty encoding, "application/unknown" and no line delimiter.
 * examine keeps the parent's MIME type, delimiter, merge content type and text flag.
 * findStoredProperties skips the parent and reads those values from the stored file item info, and
 * getEncoding returns that method's encoding.
 */
package com.ibm.team.enterprise.scmee.common;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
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

public class EncodedContentExaminer implements IContentExaminer {

	private static final String cls = EncodedContentExaminer.class.getSimpleName();

	private final IContentExaminer parentExaminer;
	private static final String DEFAULT_SCM_ENCODING = "UTF-8";
	private final IDebugger dbg;
	private final boolean debug; // debug logging
	private final boolean trace; // trace logging (not debug)

	public EncodedContentExaminer(IContentExaminer contentExaminer) {
		this.parentExaminer = contentExaminer;
		dbg = SCMEEStorageManager.getCommonDbg();
		debug = dbg.isDebug();
		trace = dbg.isTrace();
		if (debug) {
			Debug.setup(dbg, cls);
		}
	}

	@Override
	public IContentProperties examine(IShareable shareable,
			IProgressMonitor monitor) throws FileSystemException {
		// The value passed to Debug.enter and leave is built only when the debugger is on;
		// otherwise it stays null.
		String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
		if (debug) {
			Debug.enter(dbg, cls, mnm);
		}
		// Three work units: parent examination, metadata read and file item lookup. The binary
		// path returns after using two of them.
		SubMonitor progress = SubMonitor.convert(monitor, 3);
		IContentProperties properties = parentExaminer.examine(shareable,
				progress.newChild(1));
		// Boolean.valueOf is true only for "true" in any case, so a missing isBinary key (null) or
		// any other value counts as text.
		boolean isBinaryCode = Boolean.valueOf(shareable
				.getMetadataProperties(progress.newChild(1))
				.getCurrentProperties().get(SCMEEConstants.IS_BINARY_FILE_KEY));
		if (isBinaryCode) {
			if (debug) {
				Debug.leave(dbg, cls, mnm, "0");
			}
			return new ContentProperties("",
					"application/unknown",
					FileLineDelimiter.LINE_DELIMITER_NONE);
		}

		// The shareable must be a Shareable here; any other implementation fails the cast with
		// ClassCastException.
		String encoding = retrieveServerEncoding(((Shareable) shareable)
				.getFileItemInfo(progress.newChild(1)));
		if (debug) {
			Debug.leave(dbg, cls, mnm, "1");
		}
		// Only the encoding differs from the parent's result; every other property is carried over
		// unchanged.
		return new ContentProperties(encoding, properties.getMimeType(),
				properties.getLineDelimiter(),
				properties.getContentTypeForMerge(), properties.isText());
	}

	private String retrieveServerEncoding(FileItemInfo info)
			throws FileSystemException {
		String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
		if (debug) {
			Debug.enter(dbg, cls, mnm);
		}		
		String enc = null;
		if (info != null) {
			enc = info.getStoredEncoding();
		}

		// A blank stored value counts as missing. For example, a stored encoding of "  " with
		// JAZZ_LANG unset resolves to "UTF-8".
		if (enc == null || enc.trim().length() < 1) {
			enc = System
					.getenv(SCMEEConstants.JAZZ_LANG_ENVIRONMENT_VARIABLE);
			if (enc == null || enc.trim().length() < 1) {
				enc = DEFAULT_SCM_ENCODING;
			}
		}
		// This also catches a JAZZ_LANG or stored name that the running JVM has no charset for, so
		// callers always get a usable name.
		if (!Charset.isSupported(enc)) {
			enc = DEFAULT_SCM_ENCODING;
		} 	
		if (debug) {
			Debug.leave(dbg, cls, mnm);
		}
		return enc;
	}

	public IContentProperties findStoredProperties(IShareable shareable,
			IProgressMonitor monitor) throws FileSystemException {
		String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
		if (debug) {
			Debug.enter(dbg, cls, mnm);
		}
		// The metadata read is not counted against the caller's monitor.
		boolean isBinaryCode = Boolean.valueOf(shareable
				.getMetadataProperties(new NullProgressMonitor())
				.getCurrentProperties().get(SCMEEConstants.IS_BINARY_FILE_KEY));
		if (isBinaryCode) {
			if (debug) {
				Debug.leave(dbg, cls, mnm, "0");
			}
			return new ContentProperties("",
					"application/unknown",
					FileLineDelimiter.LINE_DELIMITER_NONE);
		}
		// Only 25 of the 100 units are consumed.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		FileItemInfo fileItemInfo = ((Shareable) shareable).getFileItemInfo(progress.newChild(25));
		String mimeType = "application/unknown";
		FileLineDelimiter delimiter = FileLineDelimiter.LINE_DELIMITER_NONE;  
		// With no file item info, the defaults stand, and retrieveServerEncoding(null) falls
		// through to JAZZ_LANG or UTF-8.
		if (fileItemInfo != null) {
			mimeType = fileItemInfo.getContentType();
			delimiter = fileItemInfo.getLineDelimiter();			
		}
		if (debug) {
			Debug.leave(dbg, cls, mnm, "1");		
		}
		return new ContentProperties(retrieveServerEncoding(fileItemInfo),
				mimeType, delimiter);
	}

	public String getEncoding(IShareable shareable, IProgressMonitor monitor)
			throws FileSystemException {
		if (trace) { 
			Debug.inout(dbg, cls, new Mnm(){}.get());
		}
		return findStoredProperties(shareable, monitor).getEncoding();
	}

}
