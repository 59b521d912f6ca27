/*
 * Reports the LAST_SCAN_RESULT_HANDLE class from the package as its EMF type and otherwise
 * inherits all handle behaviour from SimpleItemHandleImpl; its own ALL_FLAGS starts at zero and
 * nothing here changes it.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.internal.common.model.LastScanResultHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class LastScanResultHandleImpl extends SimpleItemHandleImpl implements LastScanResultHandle {

	protected LastScanResultHandleImpl(){
		super();

	}

	@Override
	protected EClass eStaticClass() {
		return ScdPackage.Literals.LAST_SCAN_RESULT_HANDLE;
	}	
	
	protected int ALL_FLAGS = 0;

}
