/*
 * Callback that receives each item a builder has finished building.
 */
package com.ibm.team.workitem.sample.money.internal.builder;

import com.ibm.team.repository.common.IItem;

public interface IItemBuiltListener<T extends IItem> {
	void built(T item);
}
