/*
 * Exposes the list of names carried by a registry search result.
 */
package com.ibm.team.repository.service.jts.internal.userregistry.liberty;

import java.util.List;

public interface ResultProxy {
	public List<String> getList();
}
