/*
 * Simple item whose only declared property is a settable name.
 */
package com.ibm.team.jrs;

import com.ibm.team.repository.common.model.SimpleItem;

public interface IIndexer extends IIndexerHandle, SimpleItem {

	public abstract String getName();

	public abstract void setName(String name);

}
