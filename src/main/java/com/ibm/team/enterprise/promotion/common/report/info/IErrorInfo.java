/*
 * Contract for error records, each yielding the message text to report.
 */
package com.ibm.team.enterprise.promotion.common.report.info;

public interface IErrorInfo {
	public String getErrorMessage();
}
