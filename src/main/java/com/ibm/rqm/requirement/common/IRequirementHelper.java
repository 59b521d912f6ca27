package com.ibm.rqm.requirement.common;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IHelperType;

/**
 * What is known of a requirement held by an outside tool: its name, its id and tag there,
 * a short description, its priority and review status, its package and the address that opens
 * it in the tool.
 */
public interface IRequirementHelper extends IHelper {

	/**
	 * The helper type of requirement information, in the requirement model's namespace.
	 */
	public static final IHelperType HELPER_TYPE = IHelperType.IRegistry.INSTANCE.getHelperType("RequirementHelper", //$NON-NLS-1$
			"com.ibm.rqm.requirement"); //$NON-NLS-1$

	public String getName();

	public void setName(String name);

	/**
	 * @return the id of the requirement in its tool
	 */
	public String getSrcId();

	public void setSrcId(String srcId);

	/**
	 * @return the tag of the requirement in its tool
	 */
	public String getSrcTag();

	public void setSrcTag(String srcTag);

	public String getShortDescription();

	public void setShortDescription(String shortDescription);

	/**
	 * @return the address that opens the requirement in its tool
	 */
	public String getLaunchURL();

	public void setLaunchURL(String launchURL);

	public IContributorHandle getOwner();

	public void setOwner(IContributorHandle owner);

	public String getPriority();

	public void setPriority(String priority);

	public String getReviewStatus();

	public void setReviewStatus(String reviewStatus);

	public void setRequirementPackage(String requirementPackage);
}
