package com.ibm.team.scm.common.internal.dto;

/**
 * Names a change history that the SCM service reads from: a component in a workspace or stream,
 * or a baseline.
 */
public interface ServiceHistoryProvider {
}
