/*
 * Adapts subclass write logic to the repository transaction runnable: run tries runWithResult,
 * falls back to runWithoutResult when that returns null, and wraps any other exception in
 * TeamRepositoryException.
 */
package com.ibm.team.jfs.sdk.storage.internal;

import com.ibm.team.jfs.resource.IResourceHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;

public class ResourceWriteTransaction implements ITransactionRunnable<IResourceHandle> {

	@Override
	public IResourceHandle run() throws TeamRepositoryException {
		try {
			IResourceHandle handle = runWithResult();
			// If neither method is overridden, handle is null, so runWithoutResult also runs and
			// run returns null.
			if(handle == null) {
				runWithoutResult();
			}
			return handle;
		} catch (TeamRepositoryException e) {
			throw e;
		} catch (Exception e){
			throw new TeamRepositoryException(e);
		}
	}
	
	public void runWithoutResult() throws Exception {
		//Default implementation of runWithoutResult, NOP
	}

	public IResourceHandle runWithResult() throws Exception {
		//Default implementation of runWithResult, NOP
		return null;
	}

}
