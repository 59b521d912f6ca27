package com.ibm.rqm.requirement.common;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;

/**
 * What the requirements that test artifacts link to have in common, whichever tool holds
 * them: their id, their project area and the risks given to them.
 */
public interface IAbstractRequirement extends IAbstractRequirementHandle, IAuditable {

	/**
	 * @return the numeric id of the requirement, unique in the repository
	 */
	public int getId();

	public void setId(int id);

	public IProjectAreaHandle getProjectArea();

	public void setProjectArea(IProjectAreaHandle projectArea);

	/**
	 * Sets the risk that the project gives the requirement.
	 */
	public void setRiskAssessment(String riskAssessment);

	/**
	 * Sets the risk that the community of the project gives the requirement.
	 */
	public void setCommunityRisk(String communityRisk);
}
