/*
 * Contract for aspects whose children may be computed on demand, reporting progress to a monitor.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ILazyProcessAspect {
	public boolean isInitialized();
	public AbstractProcessAspect[] computeChildren(IProgressMonitor monitor);
}
