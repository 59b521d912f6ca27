package com.ibm.team.apt.internal.common.rcp.dto.impl;

import com.ibm.team.apt.internal.common.rcp.dto.DTO_IterationPlanProgress2;
import com.ibm.team.apt.internal.common.rcp.dto.RcpFactory;
import com.ibm.team.apt.internal.common.rcp.dto.RcpPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Makes the objects of RcpPackage by class id (as a reader of a service's answer asks for them).
 */
public class RcpFactoryImpl extends EFactoryImpl implements RcpFactory {

	/**
	 * The factory registered under the package's namespace URI, else a new one.
	 */
	public static RcpFactory init() {
		Object registered = EPackage.Registry.INSTANCE.getEFactory(RcpPackage.eNS_URI);
		if (registered instanceof RcpFactory)
			return (RcpFactory) registered;
		return new RcpFactoryImpl();
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case RcpPackage.DTO_ITERATION_PLAN_PROGRESS2:
				return createDTO_IterationPlanProgress2();
			case RcpPackage.DTO_WORK_ITEM_PROGRESS:
				return new DTO_WorkItemProgressImpl();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public DTO_IterationPlanProgress2 createDTO_IterationPlanProgress2() {
		return new DTO_IterationPlanProgress2Impl();
	}
}
