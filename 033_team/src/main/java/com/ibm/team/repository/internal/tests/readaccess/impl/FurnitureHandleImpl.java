/*
 * Gives a furniture handle the FURNITURE_HANDLE model class; everything else comes from
 * CapitalHandleImpl.
 */
package com.ibm.team.repository.internal.tests.readaccess.impl;

import com.ibm.team.repository.internal.tests.readaccess.FurnitureHandle;
import com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage;

import org.eclipse.emf.ecore.EClass;

public class FurnitureHandleImpl extends CapitalHandleImpl implements FurnitureHandle {
	@Override
	protected EClass eStaticClass() {
		return ReadaccessPackage.Literals.FURNITURE_HANDLE;
	}
	protected FurnitureHandleImpl() {
		super();
	}
}
