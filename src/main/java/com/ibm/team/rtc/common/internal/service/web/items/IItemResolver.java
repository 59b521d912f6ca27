/*
 * Contract for reading items of the item type ids it lists, given their handles, the requested
 * attributes and an includeAll flag.
 */
package com.ibm.team.rtc.common.internal.service.web.items;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.List;

public interface IItemResolver<T> {

	public Collection<String> getApplicableItemTypeIds();

	public List<T> readItems(List<Handle> handles, Collection<AttributeInfo> attributes, boolean includeAll) throws TeamRepositoryException;

}
