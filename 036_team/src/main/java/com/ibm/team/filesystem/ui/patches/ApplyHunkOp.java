/*
 * Wraps one patch hunk as a patch operation that creates, deletes or rewrites a single workspace
 * file. Both constructors end in initialize, which counts the patched lines and classifies the
 * hunk: it is a creation when its before side is empty and it starts at position 0, and a deletion
 * when its after side is empty and it starts at position 0. computeResolve checks the target file
 * against those flags, builds a one-hunk file patch on the file's own path and applies it to the
 * file's storage. verify turns the outcome into a status, and autoResolve writes the result. save
 * and the preferences constructor round-trip the hunk text and item id.
 */
package com.ibm.team.filesystem.ui.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.rcp.core.internal.InternalPreferencesUtil;
import com.ibm.team.filesystem.rcp.core.internal.resources.ContentProperties;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.filesystem.rcp.core.internal.streams.ResourceInputStreamProvider;
import com.ibm.team.filesystem.rcp.core.patches.MovableResource;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.streams.HunkInputStream;
import com.ibm.team.internal.filesystem.ui.streams.InputStreamUtil;
import com.ibm.team.internal.filesystem.ui.util.ShareablesUtil;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Date;

import org.eclipse.compare.patch.IFilePatch;
import org.eclipse.compare.patch.IFilePatchResult;
import org.eclipse.compare.patch.IHunk;
import org.eclipse.compare.patch.PatchConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.Preferences;

/**
 * An operation to apply a single hunk to a file.
 * 
 */
public class ApplyHunkOp extends PatchOp {
	
	// Item ID used when the hunk creates a file; may be the null item.
	private static final String ITEM_ID = "itemId"; //$NON-NLS-1$

	/**
	 * Preference key under which save stores the hunk's serialized text and from which the
	 * restoring constructor loads it.
	 */
	private static final String ATTR_HUNK = "hunk"; //$NON-NLS-1$
	
	private IHunk toApply;
	/**
	 * Size of the list that Hunk.parseAsText returns for the patched contents; it is set once by
	 * initialize.
	 */
	private int patchedLineCount;
	private boolean isCreation;
	private boolean isDeletion;
	/**
	 * Passed to ShareablesUtil.createFile when a creation hunk is applied; the restoring
	 * constructor falls back to the null file item when no id was saved.
	 */
	private ItemId optionalItemId;

	public ApplyHunkOp(IHunk toApply, ItemId optionalItemId, IProgressMonitor monitor) throws CoreException{
		this.toApply = toApply;
		this.optionalItemId = optionalItemId;
		// The flags that computeResolve and autoResolve branch on are only valid after this call.
		initialize(toApply, monitor);
	}
	
	/**
	 * A hunk with empty before content that starts at position 0 sets isCreation; one with empty
	 * after content at position 0 sets isDeletion. A hunk with both sides empty at position 0 sets
	 * both flags.
	 */
	private void initialize(IHunk toApply, IProgressMonitor monitor) throws CoreException {
		InputStream input = toApply.getPatchedContents();
		try {
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			try {
				patchedLineCount = Hunk.parseAsText(toApply.getCharset(), input, progress.newChild(50)).size();
			} finally {
				// Closed in finally so the patched-contents stream is released even when parsing
				// fails.
				input.close();
			}
			
			// Check if this is a creation or deletion hunk.
			IInputStreamProvider beforeStream = new HunkInputStream(toApply, false);
			boolean beforeStateEmpty = InputStreamUtil.isEmpty(beforeStream, progress.newChild(50));
			isCreation = beforeStateEmpty && toApply.getStartPosition() == 0;
			
			IInputStreamProvider afterStream = new HunkInputStream(toApply, true);
			boolean afterStateEmpty = InputStreamUtil.isEmpty(afterStream, progress.newChild(50));
			isDeletion = afterStateEmpty && toApply.getStartPosition() == 0;
		} catch (Exception e) {
			// Any failure, including I/O while probing the hunk streams, surfaces to callers as a
			// CoreException.
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
	}

	public ApplyHunkOp(Preferences savedState, IProgressMonitor monitor) throws CoreException {
		String hunkData = savedState.get(ATTR_HUNK, ""); //$NON-NLS-1$
		StringReader reader = new StringReader(hunkData);
		BufferedReader bufferedReader = new BufferedReader(reader);
		IHunk theHunk;
		try {
			// Hunk.load reads back the text that save wrote with Hunk.store.
			theHunk = Hunk.load(bufferedReader, monitor);
		} catch (IOException e) {
			throw new CoreException(StatusUtil.newStatus(this.getClass(), e));
		}
		this.toApply = theHunk;
		this.optionalItemId = InternalPreferencesUtil.getItemId(savedState, ITEM_ID, ItemId.getNullItem(IFileItem.ITEM_TYPE));
	
		initialize(theHunk, monitor);
	}

	public int getPatchedLineCount() {
		return patchedLineCount;
	}
	/**
	 * computeResolve runs first, so every conflict it detects is thrown before the file is
	 * touched.
	 */
	@Override
	public void autoResolve(MovableResource path, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IFilePatchResult result = computeResolve(path, progress);
		
		IFile theFile = (IFile) path.getResource();
		try {
			// Deletion is tested before creation, so a hunk flagged as both deletes the file.
			if(isDeletion) {
				theFile.delete(IFile.KEEP_HISTORY, progress.newChild(40));
			} else if(isCreation) {
				// computeResolve ignores rejects for creation hunks, so they are refused here
				// instead of creating a partly patched file.
				if(result.getRejects().length != 0) {
					throw new FileSystemClientException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_2));
				}
				// Missing parent folders are created before the file, since the file cannot be
				// created without them.
				ResourceUtil.createPath(theFile.getParent(), progress.newChild(20));
				ShareablesUtil.createFile(theFile, result.getPatchedContents(), optionalItemId, progress.newChild(20));
			} else {
				theFile.setContents(result.getPatchedContents(), IFile.KEEP_HISTORY, progress.newChild(40));
			}
		} catch (CoreException e) {
			// Conflicts pass through unchanged so callers can show their status; any other core
			// failure becomes a FileSystemClientException.
			if(e instanceof PatchConflictException) {
				throw (PatchConflictException) e;
			} else {
				throw new FileSystemClientException(StatusUtil.newStatus(this, e));
			}
		}
	}
	
	/**
	 * Computes the patched result without writing it to the file; autoResolve does the writing. It
	 * fails with PatchConflictException when the target does not fit the hunk: it is not a file,
	 * its existence does not match the creation flag, its project is closed, it is a non-empty
	 * non-text file, or a modification hunk leaves rejects.
	 */
	public IFilePatchResult computeResolve(MovableResource path, IProgressMonitor monitor) throws PatchConflictException, FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IResource resource = path.getResource();
		if(!(resource instanceof IFile)) {
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_3));
		}
		
		IFile file = (IFile) resource;
		
		// check if file is empty
		boolean isEmptyFile = true;
		// A file that does not exist counts as empty, so a creation hunk may target it.
		if(file.exists()) {
			try {
				isEmptyFile = InputStreamUtil.isEmpty(new ResourceInputStreamProvider(file), progress.newChild(10));
			} catch (IOException e) {
				throw new FileSystemClientException(StatusUtil.newStatus(this, e));
			}
		} 
		// Resets the remaining work to 100 so that the later steps share the same budget whether
		// or not the emptiness check ran.
		progress.setWorkRemaining(100);
		
		// A creation hunk may only target a missing or empty file;
		// any other hunk needs an existing file.
		if(isCreation) {
			if(resource.exists() && !isEmptyFile) {
				throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_4));
			}
		} else {
			if(!resource.exists()) {
				throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_5));
			}
		}
		// A file in a closed project cannot be patched.
		if(file.getProject().exists() && !file.getProject().isOpen()) {
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_6));
		}
		
		
		// The same path is used as both the old and the new path because the hunk patches the file
		// in place.
		IPath path2 = resource.getFullPath();
		Date theDate = new Date();
		try {
			IFilePatch nextFile = Hunk.createFilePatch(path2, path2, theDate, theDate, Collections.singletonList(toApply), 
													   "", //$NON-NLS-1$
													   progress.newChild(30));
			PatchConfiguration patchConfiguration = new PatchConfiguration();
			patchConfiguration.setFuzz(-1);
			IStorage storage = ApplyPatchUtil.getStorageForPath(file.getFullPath());
			
			IFilePatchResult result = nextFile.apply(storage, patchConfiguration, progress.newChild(30));
			
			ContentProperties contentProperties = ResourceUtil.getContentPropertiesNotNull(file);
            // This check runs after the patch is applied, so binary content is refused even when
            // the hunk itself would have applied.
            if (file.exists() && !contentProperties.isText && !isEmptyFile) {
                throw new PatchConflictException(StatusUtil.newStatus(
                    this, 
                    Messages.ApplyHunkOp_1));
            }
            
            // Rejects are a conflict only for plain modifications. Creation rejects are handled in
            // autoResolve, and deletion rejects are not checked.
            if (!isCreation && !isDeletion && result.getRejects().length != 0) {
					throw new PatchConflictException(StatusUtil.newStatus(this, Messages.ApplyHunkOp_9));
			}
			
			return result;
			
		}  catch (UnsupportedEncodingException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		} catch (IOException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		} catch (CoreException e) {
			if(e instanceof PatchConflictException) {
				throw (PatchConflictException) e;
			} else {
				throw new FileSystemClientException(StatusUtil.newStatus(this, e));
			}
		}
	}

	/**
	 * Conflicts come back as their own status and are not logged; other client failures are logged
	 * and then wrapped in a new status.
	 */
	@Override
	public IStatus verify(MovableResource path, IProgressMonitor monitor) {
		try {
			computeResolve(path, monitor);
			return Status.OK_STATUS;
		} catch (PatchConflictException e) {
			return e.getStatus();
		} catch (FileSystemClientException e) {
			StatusUtil.log(this, e);
			return StatusUtil.newStatus(this, e);
		}
	}
	/**
	 * Writes the hunk text under ATTR_HUNK and the item id under ITEM_ID, the two keys the
	 * restoring constructor reads.
	 */
	public void save(Preferences whereToSave, IProgressMonitor monitor) throws CoreException {
		StringWriter writer = new StringWriter();
		BufferedWriter bw = new BufferedWriter(writer);
		try {
			Hunk.store(toApply, bw, monitor);
			// The buffered writer must be flushed before the StringWriter's buffer is read, or
			// trailing hunk text would be lost.
			bw.flush();
		} catch (IOException e) {
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
		writer.flush();
		whereToSave.put(ATTR_HUNK, writer.getBuffer().toString()); //$NON-NLS-1$
		InternalPreferencesUtil.putItemId(whereToSave, ITEM_ID, optionalItemId);
	}
	
	public IHunk getHunk() {
		return toApply;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.rcp.core.patches.PatchOp#isCreate()
	 */
	@Override
	public boolean isCreate() {
		return isCreation;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.rcp.core.patches.PatchOp#isDelete()
	 */
	@Override
	public boolean isDelete() {
		return isDeletion;
	}
	
}
