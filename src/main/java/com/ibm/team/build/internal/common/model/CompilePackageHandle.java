package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.ICompilePackageHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * The handle of a compile package.
 */
public interface CompilePackageHandle extends AuditableHandle, ICompilePackageHandle {
}
