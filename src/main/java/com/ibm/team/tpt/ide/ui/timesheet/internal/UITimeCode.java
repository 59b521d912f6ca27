package com.ibm.team.tpt.ide.ui.timesheet.internal;

import com.ibm.team.workitem.common.IWorkItemCommon;

/**
 * UI Time Code object that can be set to add a time sheet entry.
 *
 */
public class UITimeCode implements IWorkItemCommon.ITimeCode {

	private final String fID;
	private final String fLabel;


	
	/**
	 * @param id -  The time code ID
	 * @param label - The time code label
	 * Initializes the time code ID and Label
	 */
	public UITimeCode(String id, String label) {
		fID = id;
		fLabel = label;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.common.IWorkItemCommon.ITimeCode#getTimeCodeId()
	 */
	public String getTimeCodeId() {
		return fID;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.common.IWorkItemCommon.ITimeCode#getTimeCodeLabel()
	 */
	public String getTimeCodeLabel() {
		return fLabel;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Both the ID and the label must be non-null, because hashCode and equals dereference both
		// of them.
		final int prime = 31;
		int result = 1;
		result = prime * result + fID.hashCode();
		result = prime * result + fLabel.hashCode();
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class equality means an instance of a subclass never equals a UITimeCode, even if
		// its ID and label match.
		if (getClass() != obj.getClass()) {
			return false;
		}
		UITimeCode other = (UITimeCode) obj;
		if (!fID.equals(other.fID)) {
			return false;
		}
		if (!fLabel.equals(other.fLabel)) {
			return false;
		}
		return true;
	}	
}
