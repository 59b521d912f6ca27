package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.patches.MovableResource;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedFilePatch;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.preferences.IPrefSerializable;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Abstract base class for all patch operations.
 */
public abstract class PatchOp implements IPrefSerializable {
	/**
	 * Copy and filter properties to discard properties not affected by patch operations
	 * @param properties the properties
	 * @return a copied and filtered map of properties
	 */
	protected static Map<String, String> filteredProperties(Map<String, String> properties) {
		// Works on a copy, so the caller's map is left unchanged.
		Map<String, String> filteredProperties = new HashMap<String, String>(properties);
		
		// Remove content type, as it is basically orthogonal to the operations
		filteredProperties.remove(" content_type");
		// Executable, dito to the above
		filteredProperties.remove(" executable_bit");
		// Operations don't use line delimiters, so they don't need to be changed.
		filteredProperties.remove(" line_delimiter");
		
		return filteredProperties;
	}
	
	/**
	 * Automatically resolve and re-model
	 * patches given a resource, so the
	 * resulting operations apply cleanly.
	 * 
	 * @param resource The resource to resolve on
	 * @param monitor Accepting a monitor to track progress
	 * 
	 * @throws FileSystemException
	 * @throws PatchConflictException
	 * @throws TeamRepositoryException 
	 */
	public abstract void autoResolve(MovableResource resource, IProgressMonitor monitor) throws FileSystemException, PatchConflictException, TeamRepositoryException;
	
	/**
	 * Check, whether the operation applies to the given resource 
	 * @param resource The resource to verify against
	 * @param monitor Accepting a monitor to track progress
	 * @return {@link IStatus} indicating the result of the validation
	 */
	public final IStatus verify(MovableResource resource, IProgressMonitor monitor) {
		try {
			doVerify(resource, monitor);
		} catch (PatchConflictException e) {
			// A conflict is an expected outcome, so it becomes a status without being logged.
			return StatusUtil.newStatus(this, e);
		} catch (FileSystemException e) {
			// Other failures are logged as well as returned.
			StatusUtil.log(this, e);
			return StatusUtil.newStatus(this, e);
		} catch (TeamRepositoryException e) {
			StatusUtil.log(this, e);
			return StatusUtil.newStatus(this, e);
		}
		
		// OK only when doVerify returns without throwing.
		return Status.OK_STATUS;
	}
	
	/**
	 * Implemented by subclasses to verify an operation. Throws a {@link PatchConflictException}
	 * if the operation does not apply cleanly.
	 * @param resource The resource to verify against
	 * @param monitor Accepting a monitor to track progress
	 */
	protected abstract void doVerify(MovableResource resource, IProgressMonitor monitor) throws PatchConflictException, FileSystemException, TeamRepositoryException;
	
	/**
	 * Retrieve the content of the affected file after the operation was applied.
	 * <p>
	 * The default implementation returns an empty stream provider.
	 * 
	 * @param monitor
	 * @return A provider for the content after the operation was applied
	 * @throws FileSystemException In case of errors
	 */
	public IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws FileSystemException { 
		// Subclasses that carry content override this; the default provides no bytes.
		return EmptyInputStreamProvider.getDefault();
	}
		
	/**
	 * Retrieve the content of the affected file prior to the operation being applied.
	 * <p>
	 * The default implementation returns an empty stream provider.
	 * 
	 * @param monitor
	 * @return A provider for the content prior to the operation being applied
	 * @throws FileSystemException In case of errors during retrieval of the stream
	 */
	public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws FileSystemException {
		return EmptyInputStreamProvider.getDefault();
	}
	
	/**
	 * @return <code>true</code> if represents a patch adding a new file or directory (i.e. not overwriting an existing file or directory)
	 */
	public boolean isCreate() {
		return false;
	}
	
	/**
	 * @return <code>true</code> if represents a patch removing a file or directory
	 */
	public boolean isDelete() {
		return false;
	}
	
	/**
	 * Dispose of all superflous resources, such as lines and similar.
	 */
	public abstract void dispose();

	/**
	 * @return <code>true</code> if represents modification of an existing file, not changing the file's type
	 */
	public boolean isModify() {
		return false;
	}

	/**
	 * Copy list of ops
	 * @param toClone the list of ops
	 * @return the copied list of ops
	 */
	public static List<PatchOp> copyOps(List<PatchOp> toClone) {
		List<PatchOp> result = new ArrayList<PatchOp>();
		for (PatchOp next : toClone) {
			// Each op is copied; the caller owns the copies and must dispose them, for example
			// with disposeOps.
			result.add(next.copy());
		}
		return result;
	}

	/**
	 * Create a copy of this op
	 * @return the copy
	 */
	public abstract PatchOp copy();

	/**
	 * Dispose list of ops
	 * @param toDispose the list of ops to dispose
	 */
	public static void disposeOps(Collection<PatchOp> toDispose) {
		for (PatchOp next : toDispose) {
			next.dispose();
		}
	}

	/**
	 * @return the earliest start line affected by this operation in a 0-based representation
	 * @throws FileSystemException 
	 */
	public int getStartLine(IProgressMonitor monitor) throws FileSystemException {
		// Default start line when a subclass reports none.
		return 0;
	}

	/**
	 * @return file state or {@link ParsedFilePatch#UNKNOWN_STATE} if unknown
	 */
	public StateId getBeforeState() {
		return ParsedFilePatch.UNKNOWN_STATE;
	}

	/**
	 * @return file state or {@link ParsedFilePatch#UNKNOWN_STATE} if unknown
	 */
	public StateId getAfterState() {
		return ParsedFilePatch.UNKNOWN_STATE;
	}

	/**
	 * @return the item type of this patch file, or null if not known
	 */
	public IItemType getItemType() {
		StateId beforeState = getBeforeState();
		// The before state is preferred. Unknown or deleted states are skipped, so a delete
		// reports its before type and a create its after type. Null is returned only when neither
		// state has a type.
		if (!beforeState.equals(ParsedFilePatch.UNKNOWN_STATE) && !beforeState.isDeleted()) {
			return beforeState.getItemType();
		}
		StateId afterState = getAfterState();
		if (!afterState.equals(ParsedFilePatch.UNKNOWN_STATE) && !afterState.isDeleted()) {
			return afterState.getItemType();
		}
		return null;
	}
}
