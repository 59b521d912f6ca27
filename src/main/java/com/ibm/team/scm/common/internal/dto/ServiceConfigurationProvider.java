package com.ibm.team.scm.common.internal.dto;

/**
 * Names a configuration that the SCM service reads from: a component in a workspace or stream,
 * or a baseline.
 */
public interface ServiceConfigurationProvider {
}
