package com.ibm.team.apt.api.client;

/**
 * Indicates a predecessor-successor relationship between two plan elements.
 */
public interface IScheduleLink {
	
	IPlanElement getSource();
	IPlanElement getTarget();
	Relationship getRelationship();
	/**
	 * Four ways the start and finish points of source and target can be tied.
	 */
	public enum Relationship {
		FinishStart,
		FinishFinish,
		StartStart,
		StartFinish
	}
}
