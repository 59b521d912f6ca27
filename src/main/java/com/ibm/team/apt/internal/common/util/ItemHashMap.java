package com.ibm.team.apt.internal.common.util;

import java.util.HashMap;

/**
 * A hash map that matches its keys by item id.
 */
public class ItemHashMap<K, V> extends ItemAwareMap<K, V> {

	public ItemHashMap() {
		this(CMode.CURRENT_HANDLEONLY);
	}

	public ItemHashMap(CMode mode) {
		super(mode, new HashMap<K, V>());
	}

	public ItemHashMap(int initialCapacity) {
		super(CMode.CURRENT_HANDLEONLY, new HashMap<K, V>(initialCapacity));
	}
}
