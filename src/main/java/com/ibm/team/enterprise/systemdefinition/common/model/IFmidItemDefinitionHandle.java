package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A handle to an FMID item definition: a function module of a packaged version.
 */
public interface IFmidItemDefinitionHandle extends ISystemDefinitionHandle {
}
