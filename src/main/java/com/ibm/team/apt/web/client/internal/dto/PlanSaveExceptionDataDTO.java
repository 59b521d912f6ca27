/*
 * Int error code with an array of error reason strings.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class PlanSaveExceptionDataDTO {
    public int errorCode;

    public String[] errorReasons;
}
