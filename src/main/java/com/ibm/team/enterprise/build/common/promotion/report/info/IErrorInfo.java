/*
 * Common contract for any error whose text is produced on demand.
 */
package com.ibm.team.enterprise.build.common.promotion.report.info;

public interface IErrorInfo {
    public abstract String getErrorMessage();
}
