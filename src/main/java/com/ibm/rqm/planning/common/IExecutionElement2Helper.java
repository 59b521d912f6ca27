package com.ibm.rqm.planning.common;

import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.UUID;

/**
 * A reference to one state of a script step, as the step lookup of a test script keeps its
 * steps: the step and the state of it that the script's version holds.
 */
public interface IExecutionElement2Helper extends IHelper {

	/**
	 * The helper type of script step references, in the planning model's namespace.
	 */
	public static final IHelperType HELPER_TYPE = IHelperType.IRegistry.INSTANCE.getHelperType("ExecutionElement2Helper", //$NON-NLS-1$
			IntegrationFrameworkConstants.PLANNING_eNS_URI);

	/**
	 * @return the script step
	 */
	public IExecutionElement2Handle getElement2();

	public void setElement2(IExecutionElement2Handle element2);

	/**
	 * @return the state of the script step that is meant
	 */
	public UUID getElement2StateIdentifier();

	public void setElement2StateIdentifier(UUID stateId);
}
