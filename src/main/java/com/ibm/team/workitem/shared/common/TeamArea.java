/*
 * A process area for a team. equals needs another TeamArea and then defers through ProcessArea to
 * Item.
 */
package com.ibm.team.workitem.shared.common;


public class TeamArea extends ProcessArea {
	
	public TeamArea(String itemId, String label) {
		super(itemId, label);
	}
	
	public boolean equals(Object o) {
		if (o == null || !(o instanceof TeamArea)) {
			return false;
		} else {
			return super.equals(o);
		}
	}
}
