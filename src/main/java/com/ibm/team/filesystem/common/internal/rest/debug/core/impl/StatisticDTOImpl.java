/*
 * Stores a statistic's context type, context, name and value in the EMF settings of the statistic
 * EClass, resolving each attribute afresh from the package's shared instance on every access.
 * Context type has a setter but no getter among these methods, so it is read back only through
 * reflective eGet.
 */
package com.ibm.team.filesystem.common.internal.rest.debug.core.impl;

import com.ibm.team.filesystem.common.internal.rest.debug.core.DebugRestClientDTOPackage;
import com.ibm.team.filesystem.common.internal.rest.debug.core.StatisticDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (DebugRestClientDTOPackage.getStatisticDTO()).
 */
public class StatisticDTOImpl extends DynamicEObjectImpl implements StatisticDTO {

	public StatisticDTOImpl() {
		this(DebugRestClientDTOPackage.eINSTANCE.getStatisticDTO());
	}

	protected StatisticDTOImpl(EClass eClass) {
		super(eClass);
	}

	public void setContextType(String value) {
		eSet(DebugRestClientDTOPackage.eINSTANCE.getStatisticDTO_ContextType(), value);
	}

	public String getContext() {
		return (String) eGet(DebugRestClientDTOPackage.eINSTANCE.getStatisticDTO_Context(), true);
	}

	public void setContext(String value) {
		eSet(DebugRestClientDTOPackage.eINSTANCE.getStatisticDTO_Context(), value);
	}

	public String getStatisticName() {
		return (String) eGet(DebugRestClientDTOPackage.eINSTANCE.getStatisticDTO_StatisticName(), true);
	}

	public void setStatisticName(String value) {
		eSet(DebugRestClientDTOPackage.eINSTANCE.getStatisticDTO_StatisticName(), value);
	}

	public long getValue() {
		// value is an ELONG attribute, so eGet yields a boxed Long that is unboxed here.
		return ((Long) eGet(DebugRestClientDTOPackage.eINSTANCE.getStatisticDTO_Value(), true)).longValue();
	}

	public void setValue(long value) {
		// The long is autoboxed to Long before it is stored.
		eSet(DebugRestClientDTOPackage.eINSTANCE.getStatisticDTO_Value(), value);
	}
}
