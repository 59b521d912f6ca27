/*
 * Error built from a failed delivery to a target stream; its message is the exception's localized
 * message, read again each time.
 */
package com.ibm.team.enterprise.build.common.promotion.report.info;

import com.ibm.team.scm.common.IWorkspace;

public class DeliverChangeSetsErrorInfo implements IErrorInfo {
    private final IWorkspace targetStream;
    private final Throwable exception;

    public DeliverChangeSetsErrorInfo(IWorkspace targetStream, Throwable exception) {

        this.targetStream = targetStream;
        this.exception = exception;
    }

    @Override
    public String getErrorMessage(){
        // The exception must not be null here.
        return this.exception.getLocalizedMessage();
    }
}
