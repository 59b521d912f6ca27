/*
 * Contract for writing attribute values into a JSONCollection for the listed item types; the
 * registry reader settles clashes between serializers by their class.
 */
package com.ibm.team.rtc.common.internal.service.web.items;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.List;

public interface IAttributeSerializer<T> {

	public String getIdentifier();

	public Collection<ItemType> getApplicableItemTypes();

	public void insertValues(List<T> values, JSONCollection json) throws TeamRepositoryException;
}
