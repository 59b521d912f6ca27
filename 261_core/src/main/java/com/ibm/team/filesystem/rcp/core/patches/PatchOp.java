package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.repository.rcp.core.preferences.IPrefSerializable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * One change to a single file, persisted through IPrefSerializable. Subclasses decide how it is
 * applied and how a manual resolution is checked.
 */
public abstract class PatchOp implements IPrefSerializable {


	/**
	 * Apply this operation to the file referenced by resource.  If the current state of
	 * the file does not match what is expected, throw a PatchConflictException.  
	 * 
	 * @param resource The resource affected by this operation.  This resource
	 * may be refreshed.  If it is then the caller should replace any reference
	 * it has to this resource with the resource returned.
	 * 
	 * @param monitor
	 * @throws FileSystemClientException
	 * @throws PatchConflictException
	 */
	public abstract void autoResolve(MovableResource resource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException;

	/**
	 * Verify that this operation has been resolved by the user.
	 * 
	 * @param resource The resource affected by this operation.  This resource
	 * may be refreshed.  If it is then the caller should replace any reference
	 * it has to this resource with the resource returned.
	 * 
	 * @param monitor
	 */
	public abstract IStatus verify(MovableResource resource, IProgressMonitor monitor);
	
	/**
	 * False by default. Subclasses whose operation creates or deletes the file override these.
	 */
	public boolean isCreate() {
		return false;
	}
	
	public boolean isDelete() {
		return false;
	}

	/**
	 * A no-op by default, for subclasses with nothing to discard.
	 */
	public void delete(IProgressMonitor monitor) {
		// do nothing
	}
}
