/*
 * Marks a value slot that holds null, and adds no members to ValueDTO.
 */
package com.ibm.team.reports.common.internal.dto;

public interface NullValueDTO extends ValueDTO {

    //marker interface.

}
