/*
 * Defines the kinds of change marked on compare items as fixed instances pairing an int kind with
 * a name. Code compares these by identity, so the two change literals stay distinct even though
 * they share kind 3.
 */
package com.ibm.team.vvc.server.core.services.internal.compare;

public class DeltaType {
	public static final int ADD_DELTA = 1;
	public static final int DELETE_DELTA = 2;
	public static final int CHANGE_DELTA = 3;

	public static final DeltaType ADD_DELTA_LITERAL = new DeltaType(ADD_DELTA, "AddDelta"); //$NON-NLS-1$
	public static final DeltaType DELETE_DELTA_LITERAL = new DeltaType(DELETE_DELTA, "DeleteDelta"); //$NON-NLS-1$
	public static final DeltaType CHANGE_DELTA_LITERAL = new DeltaType(CHANGE_DELTA, "ChangeDelta"); //$NON-NLS-1$
	public static final DeltaType OTHER_CONTRIBUTOR_CHANGE_DELTA_LITERAL = new DeltaType(CHANGE_DELTA, "OtherContributorChangeDelta"); //$NON-NLS-1$

	/**
	 * fromName searches only these three, so "OtherContributorChangeDelta", any unknown name or a
	 * null name returns null.
	 */
	private static DeltaType[] DELTA_TYPES = new DeltaType[] { ADD_DELTA_LITERAL, DELETE_DELTA_LITERAL, CHANGE_DELTA_LITERAL };

	private int kind;

	private String name;

	private DeltaType(int kind, String name) {
		this.kind = kind;
		this.name = name;
	}

	public int getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

	public static DeltaType fromName(String name) {
		for (DeltaType deltaType : DELTA_TYPES) {
			if (deltaType.name.equals(name))
				return deltaType;
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
