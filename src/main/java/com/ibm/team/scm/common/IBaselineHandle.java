package com.ibm.team.scm.common;

/**
 * A handle to a baseline: a named state of a component.
 */
public interface IBaselineHandle extends IContextHandle {
}
