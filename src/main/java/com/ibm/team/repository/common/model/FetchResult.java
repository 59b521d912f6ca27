package com.ibm.team.repository.common.model;

import java.util.List;

import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;

/**
 * The result of fetching items: those retrieved, and those not found or not readable.
 */
public interface FetchResult extends Virtual, IFetchResult {
	List<IItemHandle> getRetrievedItems();

	void unsetRetrievedItems();

	boolean isSetRetrievedItems();

	List<IItemHandle> getNotFoundItems();

	void unsetNotFoundItems();

	boolean isSetNotFoundItems();

	List<IItemHandle> getPermissionDeniedItems();

	void unsetPermissionDeniedItems();

	boolean isSetPermissionDeniedItems();

}
