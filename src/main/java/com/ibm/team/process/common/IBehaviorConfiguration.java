package com.ibm.team.process.common;

/**
 * The behavior (advisors and participants) a process configures for an operation, as the process
 * runtime hands it to the operation it runs.
 */
public interface IBehaviorConfiguration {
}
