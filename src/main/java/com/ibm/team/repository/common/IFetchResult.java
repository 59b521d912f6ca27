package com.ibm.team.repository.common;

import java.util.List;

/**
 * What a fetch of several items gave: the items retrieved, and the handles of those that were not
 * found, that the caller may not read, or that are missing for another reason.
 */
public interface IFetchResult {

	List getRetrievedItems();

	List getNotFoundItems();

	List getPermissionDeniedItems();

	boolean hasNotFoundItems();

	boolean hasPermissionDeniedItems();

	List getMissingItems();
}
