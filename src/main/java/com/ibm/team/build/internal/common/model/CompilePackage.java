package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.repository.common.model.Auditable;

/**
 * The compile results of one package (or plug-in) as stored.
 */
public interface CompilePackage extends Auditable, CompilePackageHandle, ICompilePackage {
}
