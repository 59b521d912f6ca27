/*
 * A deliverable item whose equality needs another Deliverable and then follows Item's item id and
 * label check.
 */
package com.ibm.team.workitem.shared.common;

public class Deliverable extends Item {
	
	public Deliverable(String id, String label) {
		super(id, label);
	}
	
	public boolean equals(Object o) {
		if (o == null || !(o instanceof Deliverable)) {
			return false;
		}

		return super.equals(o);
	}
}
