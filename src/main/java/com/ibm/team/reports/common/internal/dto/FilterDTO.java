package com.ibm.team.reports.common.internal.dto;

/**
 * A placeholder interface to abstract the interface type of the query filters.
 */
public interface FilterDTO {
}
