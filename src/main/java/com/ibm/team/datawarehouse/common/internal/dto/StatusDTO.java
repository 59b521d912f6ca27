package com.ibm.team.datawarehouse.common.internal.dto;

/**
 * The status of a data warehouse task as the reports service sends it: a code, a message, the id
 * of the state it reports and, for an error, the error's class and stack trace.
 */
public interface StatusDTO {
    void setMessage(String value);

    void setCode(StatusCode value);

    void setId(long value);

    /**
     * Reports the error: the code becomes ERROR, the interface name the error's class and the
     * stack trace its printed trace.
     */
    void setErrorStatus(Throwable error);
}
