package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A handle to a translator for z/OS.
 */
public interface IZosTranslatorHandle extends ITranslatorHandle {
}
