package com.ibm.team.scm.common;

/**
 * Names a history that an SCM operation can start from or compare with: a workspace's component,
 * a baseline, or a past state of a workspace component.
 */
public interface IHistoryReference {
}
