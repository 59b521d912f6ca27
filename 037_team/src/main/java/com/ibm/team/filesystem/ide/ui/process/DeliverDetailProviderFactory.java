/*
 * Chooses the detail provider for an advice element: a deliver-specific one for operation reports,
 * a team-advisor one for advisor info, and the inherited default otherwise.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.ide.ui.process.providers.TeamAdvisorViewDetailTransformer;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.ide.ui.advice.AdviceElementDetailProvider;
import com.ibm.team.process.ide.ui.advice.DefaultDetailProviderFactory;

public class DeliverDetailProviderFactory extends DefaultDetailProviderFactory {
	@Override
	public AdviceElementDetailProvider getDetailProvider(Object element) {
		// Operation reports are checked first, so an element that also implements IAdvisorInfo
		// gets the deliver provider.
		if (element instanceof IOperationReport) {
			// Open change set provider
			return new DeliverProcessDetailProvider((IOperationReport)element);
		} else if (element instanceof IAdvisorInfo) {
			return TeamAdvisorViewDetailTransformer.newInstanceFor((IAdvisorInfo)element);
		} else {
			return super.getDetailProvider(element);
		}
    }
}
