/*
 * Reports the SCAN_CONFIGURATION_HANDLE class from the package as its EMF type and otherwise
 * inherits all handle behaviour from SimpleItemHandleImpl; its own ALL_FLAGS starts at zero and
 * nothing here changes it.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.internal.common.model.ScanConfigurationHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class ScanConfigurationHandleImpl extends SimpleItemHandleImpl implements ScanConfigurationHandle {

	protected ScanConfigurationHandleImpl(){
		super();

	}

	@Override
	protected EClass eStaticClass() {
		return ScdPackage.Literals.SCAN_CONFIGURATION_HANDLE;
	}	
	
	protected int ALL_FLAGS = 0;

}
