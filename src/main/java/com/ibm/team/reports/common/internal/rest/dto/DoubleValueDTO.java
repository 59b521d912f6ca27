/*
 * Empty ValueDTO subtype, used as the double value class's instance class.
 */
package com.ibm.team.reports.common.internal.rest.dto;

public interface DoubleValueDTO extends ValueDTO {
}
