/*
 * Contract for turning a JSON array into attribute values for the item types it lists;
 * AttributeRegistryReader allows one per identifier and item type.
 */
package com.ibm.team.rtc.common.internal.service.web.items;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;

import java.util.Collection;
import java.util.List;

public interface IAttributeDeserializer<T> {

	public String getIdentifier();

	public Collection<ItemType> getApplicableItemTypes();

	public void deserializeValues(JSONArray jsonValues, List<T> values) throws TeamRepositoryException;
}
