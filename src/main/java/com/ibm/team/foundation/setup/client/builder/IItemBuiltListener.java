package com.ibm.team.foundation.setup.client.builder;

import com.ibm.team.repository.common.IItem;

/*
 * An item builder listener
 */
public interface IItemBuiltListener<T extends IItem> {

    /**
     * Called synchronously, after the item is registered with the setup context.
     */
    void built(T item);

}
