package com.ibm.team.apt.internal.common.util;

import java.util.LinkedHashMap;

/**
 * An item hash set that keeps its elements in the order they were first added.
 */
public class LinkedItemHashSet<T> extends ItemHashSet<T> {

	private static final long serialVersionUID = 1L;

	public LinkedItemHashSet() {
		this(CMode.CURRENT_HANDLEONLY);
	}

	public LinkedItemHashSet(CMode mode) {
		super(new LinkedHashMap<Object, T>(), mode);
	}
}
