/*
 * Unwraps a ContributorWrapper to its contributor, which DelegatingDomainAdapter passes to the
 * contributor's own adapter; other inputs give null.
 */
package com.ibm.team.internal.filesystem.ui.dashboard;

import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;

public class ContributorWrapperDomainAdapter extends DelegatingDomainAdapter{

	
	@Override
	protected Object getDomainElement(Object input) {
		if(input instanceof ContributorWrapper){
			ContributorWrapper cw = (ContributorWrapper) input;
			return cw.getContributor();
		}
		return null;
	}

}
