/*
 * Save step run with a progress monitor; it reports its outcome by calling the given ISaveResult
 * callback.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;

public interface ISaveRunnable extends IJSFunction {
	public void save(IProgressMonitor monitor, ISaveResult finishCallback);
}
