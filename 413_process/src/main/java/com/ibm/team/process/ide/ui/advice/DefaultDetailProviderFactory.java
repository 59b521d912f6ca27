/*
 * Picks the built-in detail provider by the element's type: report infos and process reports each
 * get their own provider class.
 */
package com.ibm.team.process.ide.ui.advice;

import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.internal.ide.ui.advice.ProcessReportDetailProvider;
import com.ibm.team.process.internal.ide.ui.advice.ReportInfoDetailProvider;

/**
 * Default factory to return the default detail provider.
 */
public class DefaultDetailProviderFactory implements IDetailProviderFactory {
	
	public AdviceElementDetailProvider getDetailProvider(Object element) {
		if (element instanceof IReportInfo) {
			return new ReportInfoDetailProvider((IReportInfo)element);
		}
		else if (element instanceof IProcessReport) {
			return new ProcessReportDetailProvider((IProcessReport)element);
		}
		// Any other element type yields null, so callers must check the result before using it.
		return null;
	}
}
