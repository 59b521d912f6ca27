/*
 * Rejects null arguments by throwing IllegalArgumentException, whose message binds the parameter's
 * name into the localized text under key ValidationHelper.0.
 */
package com.ibm.team.enterprise.internal.buildablesubset.common.helper;

import org.eclipse.osgi.util.NLS;

public class ValidationHelper {
	static {
		new ValidationHelper();
	}
	
	public static void validateNotNull(String parameterName, Object parameterValue) throws IllegalArgumentException {
		// A null name is checked first and reported under the literal name parameterName, so the
		// value check below always has a name to bind.
		if(parameterName==null) {
			throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), "parameterName")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if(parameterValue==null) {
			throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), parameterName)); //$NON-NLS-1$
		}
	}
}
