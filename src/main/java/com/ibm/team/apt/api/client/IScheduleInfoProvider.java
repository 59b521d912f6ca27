package com.ibm.team.apt.api.client;

public interface IScheduleInfoProvider {
	/**
	 * @return which plan item link provides the scheduling information
	 */
	IPlanningAttributeIdentifier getLinkAttribute();

	IScheduleRenderingHint getScheduleRenderingHint(IPlanElement planElement);
}
