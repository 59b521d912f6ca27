package com.ibm.team.lpa.common.clients;

/**
 * An exception handler is used to call common logic in the event that an exception is thrown.
 */
public interface ExceptionHandler {
}
