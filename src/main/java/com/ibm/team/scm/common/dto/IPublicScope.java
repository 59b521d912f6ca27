package com.ibm.team.scm.common.dto;

/**
 * A read scope that lets everyone read.
 */
public interface IPublicScope extends IReadScope {
}
