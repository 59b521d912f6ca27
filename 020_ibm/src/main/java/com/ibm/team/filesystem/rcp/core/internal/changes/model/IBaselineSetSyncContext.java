/*
 * A multi-component sync context tied to a local and a remote baseline set.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.scm.common.IBaselineSet;

public interface IBaselineSetSyncContext extends IMultiComponentSyncContext {

	public IBaselineSet getLocal();
	public IBaselineSet getRemote();
}
