package com.ibm.rqm.planning.common;

import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

import java.util.List;

/**
 * A quality objective of test plans: a measure, the evaluator that computes it, the operator
 * and the target value it is compared with.
 */
public interface IObjective extends IObjectiveHandle, IAuditable {

	/**
	 * The item type of objectives, in the planning model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("Objective", //$NON-NLS-1$
			IntegrationFrameworkConstants.PLANNING_eNS_URI);

	/**
	 * @return the numeric id of the objective, unique in the repository
	 */
	public int getId();

	public String getName();

	public String getDescription();

	/**
	 * @return the id of the objective in the addresses of the integration services
	 */
	public String getExternalId();

	public IContributorHandle getOriginator();

	/**
	 * @return the properties of the objective
	 */
	public List<IPropertyEntry> getProperties();

	public boolean isArchived();
}
