package com.ibm.team.scm.common.dto;

/**
 * The points in the change histories of a workspace and its components that a client last saw;
 * an operation given them fails where the workspace has changed since.
 */
public interface ISynchronizationTimes {
}
