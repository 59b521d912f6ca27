/*
 * Applies one patch hunk to a file. A Hunk passed to the constructor is read once: the line count
 * of its patched contents and its create and delete flags are recorded, and the hunk is serialized
 * as UTF-8 into a stream reference. Saved state is read either in the current form (flags, count
 * and a file-store key) or in a legacy form holding hunk text, which is parsed and run through the
 * same initialize. Every later use parses the hunk again from the stored bytes. computeResolve
 * hands it to the MovableResource, and autoResolve passes that result back to the resource to
 * apply.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.InternalPreferencesUtil;
import com.ibm.team.filesystem.rcp.core.internal.streams.HunkInputStream;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.core.utils.StreamReference;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.Preferences;

public class ApplyHunkOp extends PatchOp {
	
	private static final String ITEM_ID = "itemId"; //$NON-NLS-1$
	/**
	 * Legacy key holding the whole hunk as text; save never writes it.
	 */
	private static final String ATTR_HUNK = "hunk"; //$NON-NLS-1$
	/**
	 * Key under which the file store's id for the serialized hunk is kept.
	 */
	private static final String ATTR_HUNKDATA = "hunkdata"; //$NON-NLS-1$
	private static final String ATTR_LINE_COUNT = "linecount"; //$NON-NLS-1$
	private static final String ATTR_IS_DELETION = "deletion"; //$NON-NLS-1$
	private static final String ATTR_IS_CREATION = "creation"; //$NON-NLS-1$

	private static final String VERSIONABLE_PATH_ID = "versionablePath"; //$NON-NLS-1$
	/**
	 * Number of items Hunk.parseAsText returns for the patched contents, taken as the hunk's line
	 * count.
	 */
	private int patchedLineCount;
	private boolean isCreation;
	private boolean isDeletion;

	/**
	 * UTF-8 bytes written by Hunk.store; copies share them through incRef, and dispose releases
	 * this op's reference.
	 */
	private StreamReference hunkData;
	/**
	 * May be an unresolved path built from a bare item id when older saved state is loaded.
	 */
	private VersionablePath versionablePath;

	/**
	 * Constructor for creating a hunk with an optional itemId for resolving
	 * hunks in new files.
	 * 
	 * @param toApply
	 * @param optionalItemId
	 *            this is the itemId of the resource that this hunk will act on.
	 * @param monitor
	 *            The progress monitor to use
	 * @throws CoreException
	 *             when inputs are invalid.
	 */
	public ApplyHunkOp(Hunk toApply, VersionablePath optionalItemId, IProgressMonitor monitor) throws CoreException {
		versionablePath = optionalItemId;
		initialize(toApply, monitor);
	}
	
	private void initialize(Hunk toApply, IProgressMonitor monitor) throws CoreException {
		InputStream input = toApply.getPatchedContents();
		try {
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			try {
				// The patched contents stream is closed before the flags are computed, even if
				// parsing fails.
				patchedLineCount = Hunk.parseAsText(Hunk.getCharset(toApply), input, progress.newChild(50)).size();
			} finally {
				input.close();
			}
			isCreation = Hunk.isCreation(toApply, progress.newChild(30));
			isDeletion = Hunk.isDeletion(toApply, progress.newChild(30));

			// saved hunk data
			TemporaryOutputStream outputStream = TemporaryOutputStream.getEstimatedSizeTemporaryOutputStream(-1);
			// Must stay UTF-8 because getHunk decodes the stored bytes as UTF-8.
			OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8"); //$NON-NLS-1$
			Hunk.store(toApply, writer, progress.newChild(40));
			// The writer is closed first so its buffered characters reach outputStream before that
			// is closed and wrapped.
			writer.close();
			outputStream.close();
			hunkData = StreamReference.create(outputStream);
		} catch (Exception e) {
			// Every failure, including I/O and parse errors, is reported as one CoreException.
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
	}
	
	/**
	 * Used only by copy; the caller passes a reference already counted for the new op.
	 */
	private ApplyHunkOp(int patchedLineCount, boolean isCreation, boolean isDeletion, StreamReference hunkData, VersionablePath optionalItemId) {
		this.patchedLineCount = patchedLineCount;
		this.isCreation = isCreation;
		this.isDeletion = isDeletion;
		this.hunkData = hunkData;
		this.versionablePath = optionalItemId;
	}
	
	public ApplyHunkOp(SerializationContext savedState, IProgressMonitor monitor) throws CoreException {
		Preferences prefs = savedState.getPrefs();
		String hunkData = prefs.get(ATTR_HUNK, ""); //$NON-NLS-1$
		// An empty legacy value means the current format, where count and flags are stored
		// directly and the hunk lives in the file store.
		if (hunkData.equals("")) { //$NON-NLS-1$
	 		// use new serialization
			isCreation = prefs.getBoolean(ATTR_IS_CREATION, false);
			isDeletion = prefs.getBoolean(ATTR_IS_DELETION, false);
			patchedLineCount = prefs.getInt(ATTR_LINE_COUNT, 0);
			this.hunkData = StreamReference.create(savedState.getFileStore().loadStream(prefs.get(ATTR_HUNKDATA, ""), monitor)); //$NON-NLS-1$
		} else {
			StringReader reader = new StringReader(hunkData);
			Hunk theHunk = parseHunk(reader, monitor);
			// Legacy hunks are re-parsed, and initialize recomputes count and flags and stores a
			// fresh stream, so a later save writes the current format.
			initialize(theHunk, monitor);
		}
		
		versionablePath = InternalPreferencesUtil.getVersionablePath(prefs, VERSIONABLE_PATH_ID, VersionablePath.getNullPath());
		// no versionable path was saved, so fall back to the older item id reference
		if (versionablePath.getItemId().isNull()) {
			ItemId itemId = InternalPreferencesUtil.getItemId(prefs, ITEM_ID, ItemId.getNullItem(IFileItem.ITEM_TYPE));
			versionablePath = VersionablePath.getUnresolvedPath(itemId);
		}

	}

	/**
	 * Does not close the reader; callers own the underlying stream.
	 */
	private static Hunk parseHunk(Reader reader, final IProgressMonitor monitor) throws CoreException {
		// wrap the reader in a buffered reader.
		BufferedReader bufferedReader = new BufferedReader(reader);
		try {
			
			final Hunk theHunk = Hunk.load(bufferedReader, monitor);
			return theHunk;
			 
		} catch (IOException e) {
			throw new CoreException(StatusUtil.newStatus(ApplyHunkOp.class, e));
		}
	}

	public int getPatchedLineCount() {
		return patchedLineCount;
	}

	@Override
	public void autoResolve(MovableResource moveResource, IProgressMonitor monitor)
			throws FileSystemClientException, PatchConflictException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);	
		// Half the work computes the result; the other half applies it through the same resource.
		FilePatchResult result = computeResolve(moveResource, progress.newChild(50));
		moveResource.autoResolve(result, versionablePath, isDeletion, isCreation, progress.newChild(50));
	}

	public FilePatchResult computeResolve(MovableResource moveResource,  IProgressMonitor monitor) throws PatchConflictException,
			FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Hunk hunk;
		try {
			// The hunk is rebuilt from hunkData on each call, so no parsed hunk is held between
			// operations.
			hunk = getHunk(progress.newChild(30));
		} catch (CoreException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		}
		// The resource decides whether the hunk fits its content and throws PatchConflictException
		// when it does not.
		return moveResource.computeResolve(hunk, versionablePath, isDeletion, isCreation, progress.newChild(70));
	}

	public Hunk getHunk(final IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor, 40);
		try {
			InputStream inputStream = hunkData.getInputStream(progress.newChild(20));
			try {
				InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8"); //$NON-NLS-1$
				return parseHunk(reader, progress.newChild(20));
			} finally {
				// Closing the raw stream is enough; the reader wrapping it holds no other
				// resource.
				inputStream.close();
			}
		} catch (IOException e) {
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
	}

	@Override
	public IStatus verify(MovableResource path, IProgressMonitor monitor) {
		try {
			
			// The result is discarded: conflicts return their own status without logging, while
			// other failures are logged and wrapped.
			computeResolve(path, monitor);
		} catch (PatchConflictException e) {
			return e.getStatus();
		} catch (FileSystemClientException e) {
			StatusUtil.log(this, e);
			return StatusUtil.newStatus(this, e);
		}
		return Status.OK_STATUS;
	}

	public void save(SerializationContext context, IProgressMonitor monitor) throws CoreException {
		Preferences whereToSave = context.getPrefs();
		// save the hunk
		whereToSave.put(ATTR_HUNKDATA, context.getFileStore().saveStream(hunkData, monitor));
		whereToSave.putBoolean(ATTR_IS_CREATION, isCreation);
		whereToSave.putBoolean(ATTR_IS_DELETION, isDeletion);
		whereToSave.putInt(ATTR_LINE_COUNT, patchedLineCount);
		InternalPreferencesUtil.putVersionablePath(whereToSave, VERSIONABLE_PATH_ID, versionablePath);
		
	}

	@Override
	public boolean isCreate() {
		return isCreation;
	}

	@Override
	public boolean isDelete() {
		return isDeletion;
	}

	@Override
	public boolean isModify() {
		return !isCreation && !isDeletion;
	}

	@Override
	public PatchOp copy() {
		// incRef gives the copy its own reference, so disposing either op leaves the other's hunk
		// data readable.
		return new ApplyHunkOp(patchedLineCount, isCreation, isDeletion, hunkData.incRef(),
		versionablePath);
	}

	@Override
	public void dispose() {
		try {
			// I/O errors on release are logged, not thrown.
			hunkData.dispose();
		} catch (IOException e) {
			StatusUtil.log(this, e);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((hunkData == null) ? 0 : hunkData.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false.
		result = prime * result + (isCreation ? 1231 : 1237);
		result = prime * result + (isDeletion ? 1231 : 1237);
		result = prime * result
				+ ((versionablePath == null) ? 0 : versionablePath.hashCode());
		result = prime * result + patchedLineCount;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ApplyHunkOp other = (ApplyHunkOp) obj;
		// Compares the same five fields that hashCode mixes, so equal ops hash equally.
		if (hunkData == null) {
			if (other.hunkData != null)
				return false;
		} else if (!hunkData.equals(other.hunkData))
			return false;
		if (isCreation != other.isCreation)
			return false;
		if (isDeletion != other.isDeletion)
			return false;
		if (versionablePath == null) {
			if (other.versionablePath != null)
				return false;
		} else if (!versionablePath.equals(other.versionablePath))
			return false;
		if (patchedLineCount != other.patchedLineCount)
			return false;
		return true;
	}

	@Override
	public StateId getAfterState() {
		// A hunk carries no state ids, so both states are reported as unknown.
		return ParsedFilePatch.UNKNOWN_STATE;
	}

	@Override
	public StateId getBeforeState() {
		return ParsedFilePatch.UNKNOWN_STATE;
	}

	@Override
	public IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws FileSystemClientException {
		Hunk hunk;
		try {
			hunk = getHunk(monitor);
		} catch (CoreException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		}
		// The flag is true for the after stream and false for the before stream at 520; both are
		// built from a freshly parsed hunk.
		return new HunkInputStream(hunk, true);
	}
	
	@Override
	public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws FileSystemClientException {
		Hunk hunk;
		try {
			hunk = getHunk(monitor);
		} catch (CoreException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		}
		return new HunkInputStream(hunk, false);
	}

	@Override
	public int getStartLine(IProgressMonitor monitor) throws FileSystemClientException {
		Hunk hunk;
		try {
			hunk = getHunk(monitor);
		} catch (CoreException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		}
		// Start position of the freshly parsed hunk.
		return hunk.getStartPosition();
	}
}
