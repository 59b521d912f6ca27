package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.ICompileOutputFile;
import com.ibm.team.repository.common.model.Helper;

/**
 * A file written by the compile of a source as stored, within its compile source.
 */
public interface CompileOutputFile extends Helper, ICompileOutputFile {
}
