/*
 * Handle subclass that keeps all the state and behaviour of CCapitalHandleImpl and changes only
 * the EMF class it reports.
 */
package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.internal.tests.configaware.CFurnitureHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;

import org.eclipse.emf.ecore.EClass;

public class CFurnitureHandleImpl extends CCapitalHandleImpl implements CFurnitureHandle
{
    protected CFurnitureHandleImpl()
    {
        super();
    }

    @Override
    protected EClass eStaticClass()
    {
        // EMF reflection and feature-ID lookups on instances resolve against this metaclass.
        return ConfigawarePackage.Literals.CFURNITURE_HANDLE;
    }

} // CFurnitureHandleImpl
