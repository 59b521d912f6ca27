package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A handle to a translator for IBM i.
 */
public interface IIBMiTranslatorHandle extends ITranslatorHandle {
}
