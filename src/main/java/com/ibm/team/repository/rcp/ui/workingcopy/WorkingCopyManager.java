/*
 * Shares one working copy per factory among callers by counting references. allocate creates the
 * copy through the factory on first request and counts each call. deallocate decrements the count
 * and, at zero, disposes the copy and drops the entry. The map is keyed by factory, so equal
 * factories share one copy, and the single instance is created on first use.
 */
package com.ibm.team.repository.rcp.ui.workingcopy;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;

class WorkingCopyManager implements IWorkingCopyManager {

	private static WorkingCopyManager instance;
	
	private static final class WorkingCopyStruct {
		IWorkingCopy copy;
		int refcount;
		
		public WorkingCopyStruct(IWorkingCopy copy, int refcount) {
			this.copy = copy;
			this.refcount = refcount;
		}
	}
	
	private HashMap/*<IWorkingCopyFactory,WorkingCopyStruct>*/ mapFactoryToWorkingCopyStruct = new HashMap();
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopyManager#allocate(com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopyFactory)
	 */
	public IWorkingCopy allocate(IWorkingCopyFactory factory) throws CoreException {
		WorkingCopyStruct struct = (WorkingCopyStruct) mapFactoryToWorkingCopyStruct.get(factory);
		if (struct == null) {
			struct = new WorkingCopyStruct(factory.createWorkingCopy(), 0);
			mapFactoryToWorkingCopyStruct.put(factory, struct);
		}
		// Two allocate calls need two deallocate calls before dispose, since the count goes 2 to 1
		// to 0.
		struct.refcount ++;
		
		return struct.copy;
	}
	
	public void deallocate(IWorkingCopyFactory factory) {
		WorkingCopyStruct struct = (WorkingCopyStruct) mapFactoryToWorkingCopyStruct.get(factory);
		// Deallocating a factory that has no entry does nothing.
		if (struct == null) return;
		struct.refcount --;
		if (struct.refcount == 0) {
			struct.copy.dispose();
			mapFactoryToWorkingCopyStruct.remove(factory);
		}
	}
	
	public static WorkingCopyManager getInstance() {
		if (instance == null) {
			instance = new WorkingCopyManager();
		}
		return instance;
	}

}
