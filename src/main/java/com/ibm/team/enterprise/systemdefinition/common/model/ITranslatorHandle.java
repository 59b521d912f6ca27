package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A handle to a translator: one step of a language definition's build.
 */
public interface ITranslatorHandle extends ISystemDefinitionHandle {
}
