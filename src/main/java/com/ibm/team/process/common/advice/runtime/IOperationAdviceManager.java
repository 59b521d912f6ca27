package com.ibm.team.process.common.advice.runtime;

import com.ibm.team.process.common.advice.IOperationReport;

/**
 * Keeps the reports of the operations the process has advised, and tells listeners of them.
 */
public interface IOperationAdviceManager {

	IOperationReport[] getReports();

	void addAdviceListener(IOperationAdviceListener listener);

	void removeAdviceListener(IOperationAdviceListener listener);
}
