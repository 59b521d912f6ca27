package com.ibm.team.apt.api.common.planning;

/**
 * Tagging interface of a {@link IProgressService}.
 */
public interface IManagedProgressService extends IProgressService {
}
