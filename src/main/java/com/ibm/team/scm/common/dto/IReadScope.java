package com.ibm.team.scm.common.dto;

/**
 * Who may read a workspace or stream and the items in it.
 */
public interface IReadScope {
}
