/*
 * Eclipse adapter factory that adapts a ContributorWrapper to the IContributor it holds, and
 * advertises IContributor as its only adapter type.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.repository.common.IContributor;

import org.eclipse.core.runtime.IAdapterFactory;

public class ContributorAdapterFactory implements IAdapterFactory {

    @SuppressWarnings({"unchecked", "rawtypes"})
	public Object getAdapter(Object adaptableObject, Class adapter) {
        // Any other adapter type or adaptable object yields null, meaning no adapter is available.
        if (adapter == IContributor.class && adaptableObject instanceof ContributorWrapper) {
            return ((ContributorWrapper) adaptableObject).getContributor();
        }
        return null;
    }

    public Class[] getAdapterList() {
        return new Class[] { IContributor.class };
    }
}
