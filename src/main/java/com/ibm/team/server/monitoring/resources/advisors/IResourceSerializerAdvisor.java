package com.ibm.team.server.monitoring.resources.advisors;

import com.ibm.team.server.monitoring.resources.serialize.ISerializer;

/**
 * Serializer advisor interface.
 */
public interface IResourceSerializerAdvisor {
	/**
	 * Returns true, if the serializer should serialize the resource according
	 * to the specified options, otherwise false.
	 * 
	 * @param options the serializer options
	 * @return true, if the serializer should serialize the resource according
	 *         to the specified options, otherwise false
	 */
	public boolean shouldSerialize(ISerializer.Options options);
}
