package com.ibm.team.apt.internal.common.util;

import java.util.Set;

/**
 * A set that holds each item once, however many handles or states of it are added.
 */
public interface ItemSet<T> extends ItemCollection<T>, Set<T> {
}
