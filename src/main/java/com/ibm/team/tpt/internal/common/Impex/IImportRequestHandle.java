package com.ibm.team.tpt.internal.common.Impex;

import com.ibm.team.repository.common.ISimpleItemHandle;

/**
 * Handle of an import request: the stored body of a plan import or export.
 */
public interface IImportRequestHandle extends ISimpleItemHandle {
}
