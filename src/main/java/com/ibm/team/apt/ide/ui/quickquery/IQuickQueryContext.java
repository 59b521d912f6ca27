/*
 * Supplies the project area a quick query works in, plus Eclipse adapter lookup.
 */
package com.ibm.team.apt.ide.ui.quickquery;

import com.ibm.team.process.common.IProjectAreaHandle;

import org.eclipse.core.runtime.IAdaptable;

public interface IQuickQueryContext extends IAdaptable {

	public IProjectAreaHandle getProjectArea();

}
