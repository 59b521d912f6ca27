package com.ibm.team.repository.common.model;

import java.util.List;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.query.IItemQueryPage;

/**
 * A page of the item handles a query found.
 */
public interface ItemQueryPage extends QueryPage, IItemQueryPage {
	List<IItemHandle> getItemHandles();

	void unsetItemHandles();

	boolean isSetItemHandles();

}
