/*
 * Holds the state of one deferred file load: fixed inputs (copy file area, shareable,
 * FileAreaUpdate, sharing descriptor) plus results that the download handler writes. These results
 * are the transferred flag, hash, size, failure and deleted flag. Most getters simply read through
 * to the FileAreaUpdate. The encoding comes from an optional alternate encoding that falls back to
 * the content's encoding, and it feeds getFileOptions. Two methods apply one rule to decide
 * whether the repository timestamp should become the local file's modification time, and both are
 * disabled when the JAZZ_CCM_SKIP_MOD_TIME environment variable is "true".
 */
package com.ibm.team.enterprise.scmee.common;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.DebugStack;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.IFileOptions;
import com.ibm.team.filesystem.client.internal.IShareableInternal;
import com.ibm.team.filesystem.client.internal.MetadataProperties;
import com.ibm.team.filesystem.client.internal.api.storage.FileOptionsFactory;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdate;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Collections;
import java.util.Date;

public class DeferredFileLoadInformation {

	// Debug support
	private static final	String					cls							= DeferredFileLoadInformation.class.getSimpleName();
	private final	IDebugger		dbg;
	private final	boolean			debug;
	private final	boolean			trace;
	private final	boolean			items;
		
	/**
	 * Read once when the class loads; only the exact lowercase value "true" enables skipping, so
	 * "TRUE" does not.
	 */
	static final boolean SKIP_MODIFICATION_STAMPS = "true".equals(System.getenv("JAZZ_CCM_SKIP_MOD_TIME")); //$NON-NLS-1$
	public static final String ISO_8859_1 = "ISO-8859-1"; //$NON-NLS-1$

	private final ICopyFileArea cfa;
	private final IShareableInternal shareable;
	private final FileAreaUpdate fileAreaUpdate;
	private final ISharingDescriptor sharingDescriptor;
	/** An alternate encoding to use when writing the file (other than what is returned by the fileAreaUpdate.getContent()) */
	private String alternateEncoding;
	/**
	 * Set by setContentUpdated and cleared by setFailure and reset.
	 */
	private boolean contentTransferred;
	private ContentHash hash;
	private long contentSize;
	private Exception failure;
	/**
	 * May be null; when set, the repository timestamp is applied only if it is strictly later than
	 * this value.
	 */
	private Date existingShareableTimestamp;
	/**
	 * Set only by setContentDeleted; reset does not clear it.
	 */
	private boolean contentDeleted;

	/**
	 * Unlike the shorter constructor, this one seeds the existing timestamp and runs a trace setup
	 * that includes the file name.
	 */
	public DeferredFileLoadInformation (ICopyFileArea cfa,
			IShareableInternal shareable, FileAreaUpdate fileAreaUpdate, 
			ISharingDescriptor	sharingDescriptor, Date existingTimestamp) {
		
		this.cfa = cfa;
		this.shareable = shareable;
		this.fileAreaUpdate = fileAreaUpdate;
		this.sharingDescriptor = sharingDescriptor;
		this.contentTransferred = false;
		this.existingShareableTimestamp = existingTimestamp;
		
		this.dbg = SCMEEStorageManager.getCommonDbg();
		this.debug = dbg.isDebug();
		this.trace = dbg.isTrace();
		this.items = dbg.isItems();
		
		if (debug)
			Debug.setup(dbg, cls);
		
		if (trace)
			Debug.setup(dbg, cls, fileAreaUpdate.getName());
		
		if (items)
			DebugStack.setup(dbg, cls);
	}
	
	/**
	 * Leaves the existing timestamp null, so any past repository timestamp qualifies to be
	 * applied.
	 */
	public DeferredFileLoadInformation (ICopyFileArea cfa,
			IShareableInternal shareable, FileAreaUpdate fileAreaUpdate, 
			ISharingDescriptor	sharingDescriptor) {
		
		this.cfa = cfa;
		this.shareable = shareable;
		this.fileAreaUpdate = fileAreaUpdate;
		this.sharingDescriptor = sharingDescriptor;
		this.contentTransferred = false;
		this.existingShareableTimestamp = null;
		
		this.dbg = SCMEEStorageManager.getCommonDbg();
		this.debug = dbg.isDebug();
		this.trace = dbg.isTrace();
		this.items = dbg.isItems();
		
		if (debug)
			Debug.setup(dbg, cls);
		
		if (items)
			DebugStack.setup(dbg, cls);
	}
	
	public ICopyFileArea getCopyFileArea () {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());
		
		return cfa;
	}
	
	/**
	 * Always true, whatever the state.
	 */
	public boolean isShare () {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());
		
		return true;
	}
	
	public ISharingDescriptor getSharingDescriptor () {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());
		
		return sharingDescriptor;
	}
	
	public boolean contentUpdated() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		return contentTransferred;
	}
	
	public boolean isExecutable() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		return fileAreaUpdate.isExecutable();
	}
	
	public void setContentUpdated(ContentHash hash, long contentSize) {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		contentTransferred = true;
		this.hash = hash;
		this.contentSize = contentSize;
	}
	
	public IFileContent getContent() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		return fileAreaUpdate.getOptionalContent();
	}
	
	public String getContentType() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		return fileAreaUpdate.getContentType();
	}

	public MetadataProperties getMetadataProperties() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		// Wraps the update's metadata with an empty map and an empty set.
		return new MetadataProperties(fileAreaUpdate.getMetadataProperties(), Collections.EMPTY_MAP, Collections.EMPTY_SET);
	}
	
	public String getRemoteName() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		return fileAreaUpdate.getName();
	}
	
	public IFolderHandle getRemoteParent() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		return fileAreaUpdate.getDestinationParent();
	}
	
	public IVersionableHandle getFileItemState() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		return fileAreaUpdate.afterState();
	}
	
	public Date getFileTimestamp() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		return fileAreaUpdate.getFileTimestamp();
	}
	
	public Date getExistingShareableTimestamp() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		return existingShareableTimestamp;
	}
	
	public void setExistingShareableTimestamp(Date timestamp) {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		this.existingShareableTimestamp = timestamp;
	}
	
	public IComponentHandle getComponent() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		return fileAreaUpdate.getComponent();
	}
	
	public ContentHash getHash() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		return hash;
	}
	
	public long getContentSize() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		return contentSize;
	}
	
	/**
	 * Clears the transferred flag but leaves the hash and size from any earlier success in place.
	 */
	public void setFailure(Exception failureCause) {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		this.failure = failureCause;
		this.contentTransferred = false;
	}
	
	public Exception getFailure() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		return failure;
	}
	
	public String getEncoding() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		// Example: an alternate of ISO-8859-1 wins over a content encoding of UTF-8; with no
		// alternate, UTF-8 is used.
		return alternateEncoding == null ? fileAreaUpdate.getOptionalContent().getCharacterEncoding() : alternateEncoding;
	}
	
	public FileLineDelimiter getLineDelimiter() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		return fileAreaUpdate.getOptionalContent().getLineDelimiter();
	}

	public FileAreaUpdate getFileAreaUpdate() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		return fileAreaUpdate;
	}

	public void setAlternateEncoding(String alternateEncoding) {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		this.alternateEncoding = alternateEncoding;
	}
	
	public boolean hasAlternateDownloadDirection() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		// True only when an alternate is set and differs from the content's encoding; an alternate
		// equal to it returns false.
		if (alternateEncoding != null && !alternateEncoding.equals(fileAreaUpdate.getOptionalContent().getCharacterEncoding()))
			return true;
		
		return false;
	}

	public IFileOptions getFileOptions() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		// Builds a new options object on each call from the current delimiter, encoding and
		// repository metadata, so a later setAlternateEncoding takes effect.
		return FileOptionsFactory.getFileOptions(false, getLineDelimiter(), getEncoding(), fileAreaUpdate.getMetadataProperties());
	}
	
	/**
	 * Must precede each transfer attempt; the deleted flag, alternate encoding and existing
	 * timestamp are kept.
	 */
	public void reset() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		failure = null;
		contentTransferred = false;
		hash = null;
		contentSize = 0;
	}
	
	public IShareableInternal getShareable() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		return shareable;
	}
	
	/**
	 * Returns the repository timestamp in milliseconds when it should be applied, otherwise -1.
	 * Example: a timestamp of 5000 with an existing one of 4000 returns 5000, while an existing
	 * 5000 returns -1, because after is strict.
	 */
	public long getModificationStampToProcess() throws FileSystemException {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		if ( ! SKIP_MODIFICATION_STAMPS ) {
			Date timestamp = getFileTimestamp();
			Date now = new Date();
			// The timestamp must not be the -1 sentinel, must lie strictly in the past, and must
			// be newer than the local file's timestamp if one is known.
			if (timestamp.getTime() != -1L && now.after(timestamp)
					&& (getExistingShareableTimestamp() == null || timestamp.after(getExistingShareableTimestamp()))) {
				return timestamp .getTime();
			}
		}
		return -1;
	}
	
	public void setContentDeleted() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		contentDeleted = true;
	}
	
	public boolean contentDeleted() {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		return contentDeleted;
	}
	
	/**
	 * Applies the same rule as getModificationStampToProcess directly to the local storage, and
	 * does nothing if the file does not exist; the two conditions must be kept identical.
	 */
	public void processModificationStamp() throws FileSystemException {
		if (debug)
			Debug.inout(dbg, cls, new Mnm(){}.get());

		if (!getShareable().getFileStorage().exists(null)) 
			return;
		if (!SKIP_MODIFICATION_STAMPS) {
			Date timestamp = getFileTimestamp();
			Date now = new Date();
			if (timestamp.getTime() != -1L && now.after(timestamp)
					&& (getExistingShareableTimestamp() == null || timestamp.after(getExistingShareableTimestamp()))) {
				getShareable().getFileStorage().setLocalTimeStamp(timestamp.getTime(), null);
			}
		}
	}
}
