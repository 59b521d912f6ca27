/*
 * Plain error holding a fixed message; subclasses reuse the protected field as a bind template.
 */
package com.ibm.team.enterprise.build.common.promotion.report.info;

public class ErrorInfo implements IErrorInfo {
    protected String errorMessage;

    public ErrorInfo(String errorMessage){
        this.errorMessage=errorMessage;
    }

    @Override
    public String getErrorMessage() {
        return this.errorMessage;
    }

}
