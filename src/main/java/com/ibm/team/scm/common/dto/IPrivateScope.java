package com.ibm.team.scm.common.dto;

/**
 * A read scope that lets only the owner read.
 */
public interface IPrivateScope extends IReadScope {
}
