/*
 * A singleton entry tag with no value, reachable through INSTANCE because its constructor is
 * private; toString returns a fixed name.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.ide.ui.common.model.EntryTag;

public class UnfilteredChildrenTag extends EntryTag<Void> {

	public static final UnfilteredChildrenTag INSTANCE = new UnfilteredChildrenTag();
	
	private UnfilteredChildrenTag() {
		super(null);
	}
	
	public String toString() {
		return "UnfilteredChildren";//$NON-NLS-1$
	}

}
