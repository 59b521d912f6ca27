package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A handle to a language definition for z/OS.
 */
public interface IZosLanguageDefinitionHandle extends ILanguageDefinitionHandle {
}
