/*
 * Empty ValueDTO subtype, used as the long value class's instance class.
 */
package com.ibm.team.reports.common.internal.rest.dto;

public interface LongValueDTO extends ValueDTO {
}
