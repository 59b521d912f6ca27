package com.ibm.team.reports.common.internal.rest.dto;

/**
 * Common type for all typed value DTOs. It declares no members itself.
 */
public interface ValueDTO {

    //marker interface.

}
