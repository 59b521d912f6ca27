/*
 * Represents a patch operation that moves a file from one stored state to another. On top of the
 * state ids and path kept by ApplyStateChangeOp, it carries a before and an after content stream,
 * plus each side's charset and line delimiter. An op is built either directly from streams, taking
 * its own reference on each, or from a SerializationContext that save wrote. In the saved form,
 * charsets and delimiters live in preferences and stream bodies live in the context's file store
 * under returned handles. The op holds its stream references until dispose releases them, and copy
 * gives the copy separate references to the same streams.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.preferences.StreamStore;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.core.utils.StreamReference;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.Preferences;

public class ApplyFileStateChangeOp extends ApplyStateChangeOp {
	/**
	 * Preference keys for the saved form; the two state-file keys hold file-store handles returned
	 * by saveStream, not the content itself.
	 */
	private static final String ATTR_AFTER_CHARSET = "afterCharset"; //$NON-NLS-1$
	private static final String ATTR_BEFORE_CHARSET = "beforeCharset"; //$NON-NLS-1$
	private static final String ATTR_BEFORE_STATE_FILE = "beforeFile"; //$NON-NLS-1$
	private static final String ATTR_AFTER_STATE_FILE = "afterFile"; //$NON-NLS-1$
	private static final String ATTR_AFTER_LINE_DELIMITER = "afterLineDelimiter"; //$NON-NLS-1$
	private static final String ATTR_BEFORE_LINE_DELIMITER = "beforeLineDelimiter"; //$NON-NLS-1$

	/**
	 * Stream references owned by this op; either may be null when the direct constructor receives
	 * null, which every user here checks before touching them.
	 */
	private StreamReference beforeStream;
	private StreamReference afterStream;
	private final String beforeCharset;
	private final String afterCharset;
	/**
	 * Defaults to true and is changed only by the constructor taking the extra flag; save does not
	 * write it, so an op rebuilt from saved state reports true.
	 */
	private boolean hasContentChange = true;
	private final FileLineDelimiter beforeLineDelimiter;
	private final FileLineDelimiter afterLineDelimiter;
	
	public ApplyFileStateChangeOp(StateId beforeState, StateId afterState,
			StreamReference beforeStream, String beforeCharset, FileLineDelimiter beforeLineDelimiter,
			StreamReference afterStream, String afterCharset, FileLineDelimiter afterLineDelimiter, VersionablePath knownPathSegments) {
		super(beforeState, afterState, knownPathSegments);
		// incRef gives this op its own reference, so the caller keeps and releases its reference
		// independently of dispose here.
		this.beforeStream = beforeStream != null ? beforeStream.incRef() : null;
		this.afterStream = afterStream != null ? afterStream.incRef() : null;
		this.beforeCharset = beforeCharset;
		this.afterCharset = afterCharset;
		this.beforeLineDelimiter = beforeLineDelimiter;
		this.afterLineDelimiter = afterLineDelimiter;
	}
	
	public ApplyFileStateChangeOp(SerializationContext ctxt, IProgressMonitor monitor)
	throws FileSystemException {
		super(ctxt);
		// The 100 ticks are split evenly between the two stream loads.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Preferences savedState = ctxt.getPrefs();
		StreamStore fileStore = ctxt.getFileStore();
		try {
			beforeCharset = PreferencesUtil.getString(savedState, ATTR_BEFORE_CHARSET);
			afterCharset = PreferencesUtil.getString(savedState, ATTR_AFTER_CHARSET);
			String beforeStateFile = PreferencesUtil.getString(savedState, ATTR_BEFORE_STATE_FILE);
			String afterStateFile = PreferencesUtil.getString(savedState, ATTR_AFTER_STATE_FILE);
			
			// The reference created around each loaded stream belongs to this op, so no incRef is
			// taken here.
			beforeStream = StreamReference.create(fileStore.loadStream(beforeStateFile, progress.newChild(50)));
			afterStream = StreamReference.create(fileStore.loadStream(afterStateFile, progress.newChild(50)));
		} catch (CoreException e) {
			// Read failures surface as FileSystemStatusException and stream IO failures as
			// FileSystemException, matching the constructor's single declared exception.
			throw FileSystemStatusException.fromCoreException(null, e);
		} catch (IOException e) {
			throw new FileSystemException(e);
		}
		// Delimiter keys are written by save only when non-null, so a missing key restores null;
		// fromString reads back the toString form save stored.
		String bld = savedState.get(ATTR_BEFORE_LINE_DELIMITER, null);
		if (bld == null) {
			beforeLineDelimiter = null;
		} else {
			beforeLineDelimiter = FileLineDelimiter.fromString(bld);
		}
		
		String ald = savedState.get(ATTR_AFTER_LINE_DELIMITER, null);
		if (ald == null) {
			afterLineDelimiter = null;
		} else {
			afterLineDelimiter = FileLineDelimiter.fromString(ald);
		}
	}
	
	public ApplyFileStateChangeOp(StateId beforeState, StateId afterState,
			StreamReference beforeStream, String beforeCharset, FileLineDelimiter beforeLineDelimiter,
			StreamReference afterStream, String afterCharset, FileLineDelimiter afterLineDelimiter, VersionablePath knownPathSegments,
			boolean hasContentChange) {
		// Delegating first makes the streams incRef'd the same way as the nine-argument form
		// before the flag is overridden.
		this(beforeState, afterState, beforeStream, beforeCharset, beforeLineDelimiter, afterStream, afterCharset, afterLineDelimiter, knownPathSegments);
		this.hasContentChange = hasContentChange;
	}

	public void save(SerializationContext context, IProgressMonitor monitor) throws CoreException {
		// 110 ticks: 10 for the base state, 50 for each stream written to the file store.
		SubMonitor progress = SubMonitor.convert(monitor, 110);
		super.save(context, progress.newChild(10));
		Preferences whereToSave = context.getPrefs();
		whereToSave.put(ATTR_BEFORE_CHARSET, beforeCharset);
		whereToSave.put(ATTR_AFTER_CHARSET, afterCharset);
		try {
			// Each handle returned here is what the saved-state constructor passes back to
			// loadStream.
			String beforeHandle = context.getFileStore().saveStream(beforeStream, progress.newChild(50));
			String afterHandle = context.getFileStore().saveStream(afterStream, progress.newChild(50));
	
			whereToSave.put(ATTR_BEFORE_STATE_FILE, beforeHandle);
			whereToSave.put(ATTR_AFTER_STATE_FILE, afterHandle);
		} catch (IOException e) {
			throw new CoreException(FileSystemStatusUtil.getStatusFor(e));
		}
		// Only present delimiters are written, so null round-trips as an absent key.
		if (beforeLineDelimiter != null) {
			whereToSave.put(ATTR_BEFORE_LINE_DELIMITER, beforeLineDelimiter.toString());
		}
		if (afterLineDelimiter != null) {
			whereToSave.put(ATTR_AFTER_LINE_DELIMITER, afterLineDelimiter.toString());
		}
	}

	/**
	 * Returns the held reference itself without incRef; the monitor is not used.
	 */
	public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) {
		return beforeStream;
	}

	public IInputStreamProvider getAfterStream(IProgressMonitor monitor) {
		return afterStream;
	}

	/**
	 * Get the character set encoding in the original file
	 * @return The character set of the data returned by {@link #getBeforeStream(IProgressMonitor)}
	 */
	public String getBeforeCharset() {
		return beforeCharset;
	}

	/**
	 * Get the character set encoding in the modified file
	 * @return The character set of the data returned by {@link #getAfterStream(IProgressMonitor)}
	 */
	public String getAfterCharset() {
		return afterCharset;
	}

	/**
	 * Same values as the no-argument getters; the monitor is ignored.
	 */
	public String getAfterCharset(IProgressMonitor monitor) throws TeamRepositoryException {
		return afterCharset;
	}

	public String getBeforeCharset(IProgressMonitor monitor) throws TeamRepositoryException {
		return beforeCharset;
	}
	
	public PatchOp copy() {
		// Passing the streams through the incRef'ing constructor lets original and copy each be
		// disposed on its own; the delta is not a constructor argument, so it is set afterwards.
		ApplyFileStateChangeOp op = new ApplyFileStateChangeOp(getBeforeState(), getAfterState(), beforeStream, beforeCharset, beforeLineDelimiter, afterStream, afterCharset, afterLineDelimiter, getKnownPathSegments(), hasContentChange);
		op.setDelta(getDelta());
		return op;
	}
	
	public void dispose() {
		// Disposal failures are logged rather than thrown, so dispose never propagates an
		// IOException.
		try {
			if (beforeStream != null) {
				beforeStream.dispose();
			}
			if (afterStream != null) {
				afterStream.dispose();
			}
		} catch (IOException e) {
			StatusUtil.log(this, e);
		}
	}

	public int hashCode() {
		final int prime = 31;
		// Uses exactly the fields equals compares (base state, both charsets, both streams),
		// keeping the hash consistent with equality; delimiters and the content-change flag are
		// left out of both.
		int result = super.hashCode();
		result = prime * result
				+ ((afterCharset == null) ? 0 : afterCharset.hashCode());
		result = prime * result
				+ ((afterStream == null) ? 0 : afterStream.hashCode());
		result = prime * result
				+ ((beforeCharset == null) ? 0 : beforeCharset.hashCode());
		result = prime * result
				+ ((beforeStream == null) ? 0 : beforeStream.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ApplyFileStateChangeOp other = (ApplyFileStateChangeOp) obj;
		if (afterCharset == null) {
			if (other.afterCharset != null)
				return false;
		} else if (!afterCharset.equals(other.afterCharset))
			return false;
		if (afterStream == null) {
			if (other.afterStream != null)
				return false;
		} else if (!afterStream.equals(other.afterStream))
			return false;
		if (beforeCharset == null) {
			if (other.beforeCharset != null)
				return false;
		} else if (!beforeCharset.equals(other.beforeCharset))
			return false;
		if (beforeStream == null) {
			if (other.beforeStream != null)
				return false;
		} else if (!beforeStream.equals(other.beforeStream))
			return false;
		return true;
	}

	@Override
	public int getStartLine(IProgressMonitor monitor) {
		return 0;
	}

	@Override
	public boolean hasContentChange(SubMonitor progress)
	throws TeamRepositoryException {
		return hasContentChange;
	}

	public IItemType getItemType() {
		// Falls back to the file item type when the base class has none recorded.
		IItemType itemType = super.getItemType();
		if (itemType == null)
			return IFileItem.ITEM_TYPE;
		return itemType;
	}

	@Override
	protected FileLineDelimiter getBeforeLineDelimiter(IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Null when no delimiter was supplied or none was saved.
		return beforeLineDelimiter;
	}

	@Override
	protected FileLineDelimiter getAfterLineDelimiter(IProgressMonitor monitor)
			throws TeamRepositoryException {
		return afterLineDelimiter;
	}
}
