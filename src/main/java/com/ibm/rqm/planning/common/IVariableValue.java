package com.ibm.rqm.planning.common;

import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IHelperType;

/**
 * The value of an execution variable or of a script's input parameter, kept in the maps of
 * variables of scripts, suites and results.
 */
public interface IVariableValue extends IHelper {

	/**
	 * The helper type of variable values, in the planning model's namespace.
	 */
	public static final IHelperType HELPER_TYPE = IHelperType.IRegistry.INSTANCE.getHelperType("VariableValue", //$NON-NLS-1$
			IntegrationFrameworkConstants.PLANNING_eNS_URI);

	public String getValue();

	public void setValue(String value);
}
