package com.ibm.team.workitem.client;

/**
 * An event of a work item working copy: the copy and the type of what happened to it.
 */
public class WorkingCopyEvent {

	private final WorkItemWorkingCopy fSource;

	private final String fType;

	/**
	 * @param source the working copy
	 * @param type what happened, such as "saved" or "dirtyState"
	 */
	public WorkingCopyEvent(WorkItemWorkingCopy source, String type) {
		fSource= source;
		fType= type;
	}

	/**
	 * @return the working copy
	 */
	public WorkItemWorkingCopy getSource() {
		return fSource;
	}

	/**
	 * @return what happened, such as "saved" or "dirtyState"
	 */
	public String getType() {
		return fType;
	}

	/**
	 * @param type a type of event, such as "saved"
	 * @return whether this event is of the type
	 */
	public boolean hasType(String type) {
		return fType.equals(type);
	}
}
