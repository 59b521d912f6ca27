/*
 * Binds the configuration-aware simple item handle base to the package's book handle metaclass
 * through eStaticClass. It declares no features, so reflective access falls entirely to inherited
 * code.
 */
package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.common.model.impl.ConfigurationAwareSimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.configaware.CBookHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;

import org.eclipse.emf.ecore.EClass;

public class CBookHandleImpl extends ConfigurationAwareSimpleItemHandleImpl implements CBookHandle
{

    protected int ALL_FLAGS = 0;

    protected CBookHandleImpl() {
        super();
    }

    protected EClass eStaticClass()  {
        return ConfigawarePackage.Literals.CBOOK_HANDLE;
    }

}
