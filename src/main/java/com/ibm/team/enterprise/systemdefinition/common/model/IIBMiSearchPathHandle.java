package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A handle to a search path for IBM i.
 */
public interface IIBMiSearchPathHandle extends ISearchPathHandle {
}
