package com.ibm.team.apt.internal.common.util;

import java.util.Map;

/**
 * A map whose keys are matched by item id: any handle or state of an item finds the value put for
 * that item.
 */
public interface ItemMap<K, V> extends Map<K, V> {

	ItemSet<K> keySet();

	ItemCollection<V> values();
}
