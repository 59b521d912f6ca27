package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A handle to a language definition for IBM i.
 */
public interface IIBMiLanguageDefinitionHandle extends ILanguageDefinitionHandle {
}
