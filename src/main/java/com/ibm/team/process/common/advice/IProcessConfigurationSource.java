package com.ibm.team.process.common.advice;

/**
 * The source a process configuration was read from, kept with the configuration.
 */
public interface IProcessConfigurationSource {
}
