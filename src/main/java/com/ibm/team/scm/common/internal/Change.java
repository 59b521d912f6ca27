package com.ibm.team.scm.common.internal;

import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.scm.common.IChange;

/**
 * One change of a change set, as the change set contains it.
 */
public interface Change extends Helper, IChange {
}
