package com.ibm.team.apt.internal.common.util;

import java.util.LinkedHashMap;

/**
 * An item hash map that keeps its entries in the order they were put (in the mode {@link CMode#CURRENT} a new copy
 * of a key puts its entry last).
 */
public class LinkedItemHashMap<K, V> extends ItemAwareMap<K, V> {

	public LinkedItemHashMap(CMode mode) {
		super(mode, new LinkedHashMap<K, V>());
	}
}
