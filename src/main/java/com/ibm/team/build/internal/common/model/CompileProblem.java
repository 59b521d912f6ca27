package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.ICompileProblem;
import com.ibm.team.repository.common.model.Helper;

/**
 * A compile error or warning as stored, within its compile source.
 */
public interface CompileProblem extends Helper, ICompileProblem {
}
