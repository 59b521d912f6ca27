package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A handle to a language definition: how the files of one language are built.
 */
public interface ILanguageDefinitionHandle extends ISystemDefinitionHandle {
}
