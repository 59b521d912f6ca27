/*
 * Wraps one state-change operation and applies its end state to a resource without checking the
 * resource against the expected before state. Every state and stream query goes straight to the
 * wrapped operation. autoResolve reads the before and after states, properties and after content
 * from it, then deletes, overwrites or creates the file. Verification adds no checks, and the op
 * cannot be saved.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.IFileOptions;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A patch operation that does no matching, and just directly applies a target operation.
 */
public class ResolveWithProposedOp extends PatchOp {
	/**
	 * The wrapped operation supplies every state, property and content answer, and it is disposed
	 * and copied along with this op.
	 */
	private AbstractStateChangeOp fileOp;

	public ResolveWithProposedOp(AbstractStateChangeOp fileOp) {
		this.fileOp = fileOp;
	}
	
	/**
	 * Always throws, so an op of this type exists only in memory.
	 */
	public void save(SerializationContext whereToSave, IProgressMonitor monitor) throws CoreException {
		throw new UnsupportedOperationException("The op type cannot be saved");
	}

	@Override
	public void autoResolve(MovableResource resource, IProgressMonitor monitor) throws FileSystemException, PatchConflictException, TeamRepositoryException {
		// The 100 units are split by branch: a delete uses 1+1+98, a rewrite uses 15 in total
		// (1+1+1+1+5+1+4), and a create uses 30 (1+1+1+1+5+20).
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		StateId beforeState = getBeforeState();
		StateId afterState = getAfterState();
		ResourceType resourceType = resource.getResourceType(progress.newChild(1));
		// Only file-typed resources are touched; for any other type the method returns without
		// doing any work.
		if (fileOp.isFile(resourceType)) {
			try {
				// An unknown after state is never treated as a delete. A deleted after state
				// removes the resource only if it still exists, so a file that is already missing
				// is not an error.
				if (!afterState.equals(ParsedFilePatch.UNKNOWN_STATE) && afterState.isDeleted()) {
					// delete it
					if (resource.exists(progress.newChild(1))) {
						resource.delete(progress.newChild(98));
					}
				} else {
					Map<String, String> beforeProperties = fileOp.getBeforeProperties(progress.newChild(1));
					// A missing before-property map is treated as empty so the property delta can
					// still be applied to it.
					if (beforeProperties == null) {
						beforeProperties = new HashMap<String, String>();
					}
					// The final properties are the wrapped op's property delta laid over the
					// before properties, then passed through filteredProperties before the file
					// options are built.
					Map<String, String> properties = filteredProperties(fileOp.getPropertyDelta(progress.newChild(1)).applyToLocal(beforeProperties));
					IFileOptions options = CoreShareablesUtil.getFileOptions(false,
						resource.getShareable(progress.newChild(1)), properties, progress.newChild(1));
					// An unknown or non-deleted before state means the file is there and its
					// contents are replaced. A deleted before state means the file is created from
					// the after stream at the op's known path segments.
					if (beforeState.equals(ParsedFilePatch.UNKNOWN_STATE) || !beforeState.isDeleted()) {
						// update after state
						IInputStreamProvider isp = getAfterStream(progress.newChild(5));
						InputStream input = isp.getInputStream(progress.newChild(1));
						// The stream is closed in finally so it is released even when setContents
						// throws.
						try {
							resource.setContents(options, input, new Shed(null), progress.newChild(4));
						} finally {
							input.close();
						}
					} else {
						resource.createFile(getAfterStream(progress.newChild(5)), options, fileOp.getKnownPathSegments(), progress.newChild(20));
					}
				}
			} catch (IOException e) {
				// I/O failures from reading or closing the stream are rethrown as a file-system
				// status exception.
				throw new FileSystemStatusException(FileSystemStatusUtil.getStatusFor(e));
			}
		} else {
			// do nothing for folders
		}
	}

	@Override
	protected void doVerify(MovableResource resource, IProgressMonitor monitor) throws PatchConflictException, FileSystemException {
		// nothing to verify
	}

	@Override
	public void dispose() {
		fileOp.dispose();
	}

	@Override
	public PatchOp copy() {
		return new ResolveWithProposedOp((AbstractStateChangeOp)fileOp.copy());
	}

	/**
	 * These accessors forward to the wrapped op, so this op reports the same states, kind and
	 * streams as the operation it applies.
	 */
	@Override
	public StateId getBeforeState() {
		return fileOp.getBeforeState();
	}

	@Override
	public StateId getAfterState() {
		return fileOp.getAfterState();
	}

	@Override
	public boolean isModify() {
		return fileOp.isModify();
	}

	@Override
	public boolean isDelete() {
		return fileOp.isDelete();
	}

	@Override
	public boolean isCreate() {
		return fileOp.isCreate();
	}

	@Override
	public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws FileSystemException {
		return fileOp.getBeforeStream(monitor);
	}

	@Override
	public IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws FileSystemException {
		return fileOp.getAfterStream(monitor);
	}

	/**
	 * Returns the wrapped operation itself, not a copy.
	 */
	public PatchOp getFileOp() {
		return fileOp;
	}

}
