package com.ibm.team.scm.common.dto;

/**
 * A read scope that could not be told.
 */
public interface IUnknownScope extends IReadScope {
}
