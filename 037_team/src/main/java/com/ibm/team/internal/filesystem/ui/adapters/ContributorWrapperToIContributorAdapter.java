/*
 * Unwraps a ContributorWrapper to its contributor, whatever adapter type is requested. Any other
 * adaptable object causes a ClassCastException.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;

public class ContributorWrapperToIContributorAdapter extends EclipseAdapterFactory {

    @Override
    public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
        ContributorWrapper wrapper = (ContributorWrapper) adaptableObject;
        return wrapper.getContributor();
    }

}
