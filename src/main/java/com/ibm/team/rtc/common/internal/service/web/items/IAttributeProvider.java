/*
 * Supplies the serializers and deserializers that one attributeProvider extension contributes;
 * AttributeRegistryReader treats a null from either getter as none.
 */
package com.ibm.team.rtc.common.internal.service.web.items;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

public interface IAttributeProvider<T> {

	public Collection<IAttributeSerializer<T>> getSerializers() throws TeamRepositoryException;

	public Collection<IAttributeDeserializer<T>> getDeserializers() throws TeamRepositoryException;

}
