/*
 * Handle class whose only own behaviour is reporting LOG_CONTRIBUTOR_HANDLE as its EClass;
 * everything else comes from PartyHandleImpl.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.internal.tests.LogContributorHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Log Contributor Handle</b></em>'.
 */
public class LogContributorHandleImpl extends PartyHandleImpl implements LogContributorHandle {

	protected LogContributorHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return TestsPackage.Literals.LOG_CONTRIBUTOR_HANDLE;
	}

} //LogContributorHandleImpl
