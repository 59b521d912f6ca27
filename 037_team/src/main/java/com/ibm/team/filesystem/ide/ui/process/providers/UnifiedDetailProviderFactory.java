/*
 * Supplies detail providers for advice elements: each IAdvisorInfo gets the cached
 * TeamAdvisorViewDetailTransformer for that entry, and any other element gets the default
 * factory's provider.
 */
package com.ibm.team.filesystem.ide.ui.process.providers;

import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.ide.ui.advice.AdviceElementDetailProvider;
import com.ibm.team.process.ide.ui.advice.DefaultDetailProviderFactory;

public class UnifiedDetailProviderFactory extends DefaultDetailProviderFactory {
    
    @Override
	public AdviceElementDetailProvider getDetailProvider(Object element) {
    	if (element instanceof IAdvisorInfo)
    		return TeamAdvisorViewDetailTransformer.newInstanceFor((IAdvisorInfo) element);
    	return super.getDetailProvider(element);
	}

}
