/*
 * Empty ValueDTO subtype, used as the string value class's instance class.
 */
package com.ibm.team.reports.common.internal.rest.dto;

public interface StringValueDTO extends com.ibm.team.reports.common.internal.rest.dto.ValueDTO {
}
