/*
 * Patch operation that applies one Hunk to a file named by a VersionablePath. Construction reads
 * the hunk once to record its patched line count and whether it creates or deletes the file. It
 * then serializes the hunk as UTF-8 text into a temporary stream held by a StreamReference. Every
 * later use parses the hunk back from that stream: resolving, verification, start line and the
 * before and after streams. save writes the stream to the context's file store with the flags,
 * count and path, and copies share the stream through reference counting until dispose.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.InternalPreferencesUtil;
import com.ibm.team.filesystem.rcp.core.internal.streams.HunkInputStream;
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
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.Preferences;

/**
 * An ApplyHunk operation modifies an item so that it has the same contents as
 * {@link Hunk#getPatchedContents() Hunk.getPatchContents()}.
 */
public class ApplyHunkOp extends PatchOp {
	private static final String ITEM_ID = "itemId"; //$NON-NLS-1$
	private static final String ATTR_HUNK = "hunk"; //$NON-NLS-1$
	private static final String ATTR_HUNKDATA = "hunkdata"; //$NON-NLS-1$
	private static final String ATTR_LINE_COUNT = "linecount"; //$NON-NLS-1$
	private static final String ATTR_IS_DELETION = "deletion"; //$NON-NLS-1$
	private static final String ATTR_IS_CREATION = "creation"; //$NON-NLS-1$
	private static final String VERSIONABLE_PATH_ID = "versionablePath"; //$NON-NLS-1$

	/**
	 * Size of the hunk's patched contents parsed as text with the hunk's own charset.
	 */
	private int patchedLineCount;
	private boolean isCreation;
	private boolean isDeletion;
	/**
	 * Owned reference to the UTF-8 serialized hunk; the only place the hunk itself is kept.
	 */
	private StreamReference hunkData;

	private VersionablePath versionablePath;

	/**
	 * Creates an operation that applies the given hunk to the item at the given path.
	 * The hunk is serialized into a temporary stream.
	 */
	public ApplyHunkOp(Hunk toApply, VersionablePath optionalItemId, IProgressMonitor monitor) throws FileSystemException {
		this.versionablePath = optionalItemId;
		initialize(toApply, monitor);
	}
	
	private void initialize(Hunk toApply, IProgressMonitor monitor) throws FileSystemException {
		// The patched-contents stream is closed in the finally block whether or not parsing
		// succeeds.
		InputStream input = toApply.getPatchedContents();
		try {
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			try {
				patchedLineCount = Hunk.parseAsText(Hunk.getCharset(toApply), input, progress.newChild(50)).size();
			} finally {
				input.close();
			}
			
			isCreation = Hunk.isCreation(toApply, progress.newChild(30));
			isDeletion = Hunk.isDeletion(toApply, progress.newChild(30));
			
			TemporaryOutputStream outputStream = TemporaryOutputStream.getEstimatedSizeTemporaryOutputStream(-1);
			OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8"); //$NON-NLS-1$
			Hunk.store(toApply, writer, progress.newChild(40));
			// Closing the writer first flushes its buffered encoded characters into outputStream,
			// so the reference created below wraps the complete hunk text.
			writer.close();
			outputStream.close();
			hunkData = StreamReference.create(outputStream);
		} catch (IOException e) {
			throw new FileSystemException(e);
		}
	}

	public int getPatchedLineCount() {
		return patchedLineCount;
	}

	public ApplyHunkOp(SerializationContext savedState, IProgressMonitor monitor) throws FileSystemException {
		Preferences prefs = savedState.getPrefs();
		// Two saved forms are read: an empty hunk attribute selects the file-store form that save
		// writes. Otherwise the attribute holds hunk text, which is parsed and run through
		// initialize to recompute the count and flags.
		String hunkData = prefs.get(ATTR_HUNK, ""); //$NON-NLS-1$
		if (hunkData.equals("")) { //$NON-NLS-1$
			this.isCreation = prefs.getBoolean(ATTR_IS_CREATION, false);
			this.isDeletion = prefs.getBoolean(ATTR_IS_DELETION, false);
			this.patchedLineCount = prefs.getInt(ATTR_LINE_COUNT, 0);
			try {
				// An absent handle key is passed to loadStream as the empty string.
				this.hunkData = StreamReference.create(savedState.getFileStore().loadStream(prefs.get(ATTR_HUNKDATA, ""), monitor)); //$NON-NLS-1$
			} catch (IOException e) {
				throw new FileSystemException(e);
			}
		} else {
			Reader reader = new StringReader(hunkData);
			Hunk theHunk = parseHunk(reader, monitor);
			initialize(theHunk, monitor);
		}
		// If the saved path has a null item id, the item id attribute is read instead and wrapped
		// as an unresolved path; with neither present, the result is an unresolved path to a null
		// file item.
		versionablePath = InternalPreferencesUtil.getVersionablePath(prefs, VERSIONABLE_PATH_ID, VersionablePath.getNullPath());
		if (versionablePath.getItemId().isNull()) {
			ItemId itemId = InternalPreferencesUtil.getItemId(prefs, ITEM_ID, ItemId.getNullItem(IFileItem.ITEM_TYPE));
			versionablePath = VersionablePath.getUnresolvedPath(itemId);
		}
	}

	private static Hunk parseHunk(Reader reader, IProgressMonitor monitor) throws FileSystemException {
		BufferedReader bufferedReader = new BufferedReader(reader);
		try {
			Hunk theHunk = Hunk.load(bufferedReader, monitor);
			return theHunk;
		} catch (IOException e) {
			throw new FileSystemException(e);
		}
	}

	/**
	 * Stores hunkData as given without incRef, so callers must pass a reference already taken for
	 * the new op, as copy does.
	 */
	private ApplyHunkOp(int patchedLineCount, boolean isCreation, boolean isDeletion, StreamReference hunkData, VersionablePath optionalItemId) {
		this.patchedLineCount = patchedLineCount;
		this.isCreation = isCreation;
		this.isDeletion = isDeletion;
		this.hunkData = hunkData;
		this.versionablePath = optionalItemId;
	}

	public void autoResolve(MovableResource moveResource, IProgressMonitor monitor) throws FileSystemException, com.ibm.team.filesystem.rcp.core.patches.PatchConflictException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Half the work computes the resolution and half hands it to the resource.
		FilePatchResult result = computeResolve(moveResource, progress.newChild(50));
		moveResource.autoResolve(result, versionablePath, isDeletion, isCreation, progress.newChild(50));
	}

	public FilePatchResult computeResolve(MovableResource moveResource, IProgressMonitor monitor) throws com.ibm.team.filesystem.rcp.core.patches.PatchConflictException, FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Hunk hunk = getHunk(progress.newChild(30));
		// The hunk is parsed again from hunkData on each call; the creation and deletion flags
		// recorded at construction are passed along with it.
		return moveResource.computeResolve(hunk, versionablePath, isDeletion, isCreation, progress.newChild(70));
	}

	public Hunk getHunk(IProgressMonitor monitor) throws FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 40);
		try {
			// Only the input stream is closed in the finally block; the reader wrapping it holds
			// no separate resource.
			InputStream inputStream = hunkData.getInputStream(progress.newChild(20));
			try {
				Reader reader = new InputStreamReader(inputStream, "UTF-8"); //$NON-NLS-1$
				return parseHunk(reader, progress.newChild(20));
			} finally {
				inputStream.close();
			}
		} catch (IOException e) {
			throw new FileSystemException(e);
		}
	}

	protected void doVerify(MovableResource path, IProgressMonitor monitor) throws com.ibm.team.filesystem.rcp.core.patches.PatchConflictException, FileSystemException {
		// The computed result is discarded; verification relies on computeResolve throwing
		// PatchConflictException or FileSystemException.
		computeResolve(path, monitor);
	}

	public void save(SerializationContext context, IProgressMonitor monitor) throws CoreException {
		Preferences whereToSave = context.getPrefs();

		try {
			// save writes only the file-store form and never the inline hunk attribute, so
			// reloading takes the first branch of the saved-state constructor.
			whereToSave.put(ATTR_HUNKDATA, context.getFileStore().saveStream(hunkData, monitor));
		} catch (IOException e) {
			throw new CoreException(FileSystemStatusUtil.getStatusFor(e));
		}
		whereToSave.putBoolean(ATTR_IS_CREATION, isCreation);
		whereToSave.putBoolean(ATTR_IS_DELETION, isDeletion);
		whereToSave.putInt(ATTR_LINE_COUNT, patchedLineCount);
		InternalPreferencesUtil.putVersionablePath(whereToSave, VERSIONABLE_PATH_ID, versionablePath);
	}
	
	public boolean isCreate() {
		return isCreation;
	}
	
	public boolean isDelete() {
		return isDeletion;
	}
	
	public boolean isModify() {
		// A hunk that neither creates nor deletes counts as a modification.
		return !isCreation && !isDeletion;
	}

	public PatchOp copy() {
		// incRef gives the copy its own reference, so disposing either op leaves the other's
		// stream usable.
		return new ApplyHunkOp(patchedLineCount, isCreation, isDeletion, hunkData.incRef(), versionablePath);
	}

	public void dispose() {
		try {
			hunkData.dispose();
		} catch (IOException e) {
			StatusUtil.log(this, e);
		}
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((hunkData == null) ? 0 : hunkData.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (isCreation ? 1231 : 1237);
		result = prime * result + (isDeletion ? 1231 : 1237);
		result = prime * result
				+ ((versionablePath == null) ? 0 : versionablePath.hashCode());
		result = prime * result + patchedLineCount;
		return result;
	}

	public boolean equals(Object obj) {
		// Compares all five fields directly, without consulting the superclass.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ApplyHunkOp other = (ApplyHunkOp) obj;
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

	public StateId getAfterState() {
		// A hunk carries no repository states, so both sides report UNKNOWN_STATE.
		return ParsedFilePatch.UNKNOWN_STATE; 
	}

	public StateId getBeforeState() {
		return ParsedFilePatch.UNKNOWN_STATE; 
	}

	public IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws FileSystemException {
		final Hunk hunk = getHunk(monitor);
		// Each call parses the hunk anew; the flag is true here and false in getBeforeStream.
		return new HunkInputStream(hunk, true);
	} 

	public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws FileSystemException {
		final Hunk hunk = getHunk(monitor);
		return new HunkInputStream(hunk, false);
	} 

	public int getStartLine(IProgressMonitor monitor) throws FileSystemException {
		final Hunk hunk = getHunk(monitor);
		// Parses the hunk to read its start position, unlike state-change ops, which report 0.
		return hunk.getStartPosition();
	}
}
