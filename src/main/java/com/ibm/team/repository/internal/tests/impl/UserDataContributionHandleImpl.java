/*
 * Handle implementation for user data contributions. It adds no state and only reports the
 * USER_DATA_CONTRIBUTION_HANDLE EClass, taking all other behavior from
 * LogExContributionHandleImpl.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.internal.tests.TestsPackage;
import com.ibm.team.repository.internal.tests.UserDataContributionHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the handle '<em><b>User Data Contribution Handle</b></em>' item.
 */
public class UserDataContributionHandleImpl extends LogExContributionHandleImpl implements UserDataContributionHandle
{
    private static final long serialVersionUID = 1L;

    protected UserDataContributionHandleImpl()
    {
        super();
    }

    /**
     * EMF uses this EClass as the object's type unless another one is set explicitly.
     */
    protected EClass eStaticClass()
    {
        return TestsPackage.Literals.USER_DATA_CONTRIBUTION_HANDLE;
    }

} // UserDataContributionHandleImpl
