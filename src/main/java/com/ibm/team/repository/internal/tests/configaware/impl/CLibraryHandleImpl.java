/*
 * Configuration-aware auditable handle that adds no state or behaviour of its own and only reports
 * its own EMF class, leaving everything else to ConfigurationAwareAuditableHandleImpl.
 */
package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.common.model.impl.ConfigurationAwareAuditableHandleImpl;
import com.ibm.team.repository.internal.tests.configaware.CLibraryHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;

import org.eclipse.emf.ecore.EClass;

public class CLibraryHandleImpl extends ConfigurationAwareAuditableHandleImpl implements CLibraryHandle
{

    protected int ALL_FLAGS = 0;
    

    protected CLibraryHandleImpl()
    {
        super();
    }


    /**
     * EMF reflection resolves features against this metaclass.
     */
    protected EClass eStaticClass()
    {
        return ConfigawarePackage.Literals.CLIBRARY_HANDLE;
    }

}
