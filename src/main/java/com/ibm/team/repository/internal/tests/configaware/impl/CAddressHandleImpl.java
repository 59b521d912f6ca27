/*
 * Binds the configuration-aware auditable handle base to the package's address handle metaclass
 * through eStaticClass. It adds no features, so every reflective call on it lands in inherited
 * code.
 */
package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.common.model.impl.ConfigurationAwareAuditableHandleImpl;
import com.ibm.team.repository.internal.tests.configaware.CAddressHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;

import org.eclipse.emf.ecore.EClass;

public class CAddressHandleImpl extends ConfigurationAwareAuditableHandleImpl implements CAddressHandle
{

    protected int ALL_FLAGS = 0;

    protected CAddressHandleImpl() {
        super();
    }

    protected EClass eStaticClass()  {
        return ConfigawarePackage.Literals.CADDRESS_HANDLE;
    }

}
