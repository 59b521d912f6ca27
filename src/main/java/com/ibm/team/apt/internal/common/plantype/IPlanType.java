package com.ibm.team.apt.internal.common.plantype;

import java.net.URI;

/**
 * A type of plan: what items its plans hold, the plan modes they offer and the checks they run.
 */
public interface IPlanType extends IConfigurationElement {

	String getId();

	String getDisplayName();

	String getDescription();

	URI getIconURI();

	IPlanItemsDescription getPlanItems();

	IPlanModeDescription[] getPlanModes();

	void setPlanModes(IPlanModeDescription[] planModes);

	/**
	 * @return the id of the plan mode that plans of the type show first
	 */
	String getDefaultPlanMode();

	IPlanCheckDescription[] getPlanChecks();
}
