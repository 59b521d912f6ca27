/*
 * Adapts objects to the team navigator's menu operation target, handing back one shared
 * IterationPlanRecordMenuOperationTarget; getAdapter ignores the adaptable object itself.
 */
package com.ibm.team.apt.internal.ide.ui;

import com.ibm.team.apt.internal.ide.ui.navigator.IterationPlanRecordMenuOperationTarget;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import org.eclipse.core.runtime.IAdapterFactory;

public class APTAdapterFactory implements IAdapterFactory {
	
	/**
	 * Created once at class load and shared by every caller, so it holds no per-object state.
	 */
	private static IterationPlanRecordMenuOperationTarget fMenuOperationTarget = new IterationPlanRecordMenuOperationTarget();

	/**
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Uses equals, so subtypes and any other adapter type get null.
		if (IMenuOperationTarget.class.equals(adapterType)) {
			return fMenuOperationTarget;
		}
		return null;
	}

	/**
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	@Override
	public Class[] getAdapterList() {
		// Must stay in step with the check in getAdapter.
		return new Class[] { IMenuOperationTarget.class };
	}

}
