/*
 * Adapts enterprise-extensions nodes to IMenuOperationTarget, so the team navigator's generic menu
 * operations, such as delete and open, are handled by SubsetMenuOperationTarget. getAdapterList
 * advertises that one adapter type, and getAdapter returns a new target on each request.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Manages the domain dependent menu items
 */
@SuppressWarnings({ "rawtypes", "nls" })
public class SubsetDomainAdapterFactory implements IAdapterFactory
{
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
     */
    @Override
    public Object getAdapter(Object adaptableObject, Class adapterType)
    {
        if (adapterType == IMenuOperationTarget.class && adaptableObject instanceof AbstractEnterpriseExtensionsNode)
        {
            return new SubsetMenuOperationTarget();
        }
        // Null tells the adapter manager that this factory cannot adapt the object to the
        // requested type.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
     */
    @Override
    public Class[] getAdapterList()
    {
        return new Class[] { IMenuOperationTarget.class, };
    }
}
