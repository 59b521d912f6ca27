/*
 * A process area item whose equality needs another ProcessArea and then follows Item's item id and
 * label comparison.
 */
package com.ibm.team.workitem.shared.common;

public class ProcessArea extends Item {
	
	public ProcessArea(String itemId, String label) {
		super(itemId, label);
	}
    
	public boolean equals(Object o) {
		if (o == null || !(o instanceof ProcessArea)) {
			return false;
		} else {
			return super.equals(o);
		}
	}
}
