/*
 * Gives a computer handle the COMPUTER_HANDLE model class; everything else comes from
 * CapitalHandleImpl.
 */
package com.ibm.team.repository.internal.tests.readaccess.impl;

import com.ibm.team.repository.internal.tests.readaccess.ComputerHandle;
import com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage;

import org.eclipse.emf.ecore.EClass;

public class ComputerHandleImpl extends CapitalHandleImpl implements ComputerHandle {
	@Override
	protected EClass eStaticClass() {
		return ReadaccessPackage.Literals.COMPUTER_HANDLE;
	}
	protected ComputerHandleImpl() {
		super();
	}
}
