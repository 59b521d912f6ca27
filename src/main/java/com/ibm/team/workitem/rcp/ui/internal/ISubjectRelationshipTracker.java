package com.ibm.team.workitem.rcp.ui.internal;

/**
 * An interface that signifies a subject contains a property that communicates
 * its relationship to another element of the application.
 *
 */
public interface ISubjectRelationshipTracker {
	/**
	 * Returns the subject's relationship
	 * 
	 * @return the subject's relationship
	 */
	public String getRelationship();
}
