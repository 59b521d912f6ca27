package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.repository.common.model.Helper;

/**
 * The compile results of one source as stored, within its compile package.
 */
public interface CompileSource extends Helper, ICompileSource {
}
