/*
 * Receives each item that a builder reports right after building it.
 */
package com.ibm.team.workitem.sample.money.legacy.internal.builder;

import com.ibm.team.repository.common.IItem;

public interface IItemBuiltListener<T extends IItem> {
    void built(T item);
}
