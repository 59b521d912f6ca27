/*
 * A process area for a project. equals needs another ProjectArea and then defers to ProcessArea
 * and Item.
 */
package com.ibm.team.workitem.shared.common;

public class ProjectArea extends ProcessArea {
	
	public ProjectArea(String itemId, String label) {
		super(itemId, label);
	}
	
	public boolean equals(Object o) {
		if (o == null || !(o instanceof ProjectArea)) {
			return false;
		} else {
			return super.equals(o);
		}
	}

}
