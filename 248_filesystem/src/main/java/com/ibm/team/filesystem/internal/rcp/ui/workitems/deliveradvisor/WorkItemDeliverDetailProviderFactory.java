/*
 * Supplies detail providers to the advisor view, handing every IAdvisorInfo to the team advisor
 * transformer, which picks a provider for it.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor;

import com.ibm.team.filesystem.ide.ui.process.providers.TeamAdvisorViewDetailTransformer;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.ide.ui.advice.AdviceElementDetailProvider;
import com.ibm.team.process.ide.ui.advice.DefaultDetailProviderFactory;

public class WorkItemDeliverDetailProviderFactory extends DefaultDetailProviderFactory {

	@Override
	public AdviceElementDetailProvider getDetailProvider(Object element) {
		if (element instanceof IAdvisorInfo) {
			return TeamAdvisorViewDetailTransformer.newInstanceFor((IAdvisorInfo) element);
		}
		// Any other element gets the default factory's provider.
		return super.getDetailProvider(element);
	}

}
