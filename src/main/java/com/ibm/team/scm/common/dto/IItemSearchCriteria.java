package com.ibm.team.scm.common.dto;

/**
 * The criteria of a search for SCM items, as a saved query holds them.
 */
public interface IItemSearchCriteria {
}
